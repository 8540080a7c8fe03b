/*
 * Event action whose parameter is an integer score; it passes the parsed value to a fresh
 * EventPointsManager's updateScore and returns true.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.folklore.EventPointsManager;

public class UpdateLeaderboardScoreAction extends TFAction{

	public UpdateLeaderboardScoreAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		EventPointsManager pointsManager = new EventPointsManager();
		pointsManager.updateScore(Integer.parseInt(getActionParams()));
		return true;
	}

}
