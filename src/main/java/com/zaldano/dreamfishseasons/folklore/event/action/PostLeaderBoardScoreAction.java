/*
 * Event action that posts the event score through a fresh EventPointsManager and always reports
 * success, whatever happens with the post.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.folklore.EventPointsManager;

public class PostLeaderBoardScoreAction extends TFAction{

	public PostLeaderBoardScoreAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		EventPointsManager pointsManager = new EventPointsManager();
		pointsManager.postScore();
		return true;
	}

}
