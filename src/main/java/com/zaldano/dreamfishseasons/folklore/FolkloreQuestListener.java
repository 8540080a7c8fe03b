/*
 * Passes quest step and quest completion callbacks on to the folklore event that was active when
 * the listener was built. Step callbacks also carry this listener's message.
 */
package com.zaldano.dreamfishseasons.folklore;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.quest.common.QuestListenerInterface;

public class FolkloreQuestListener implements QuestListenerInterface {
	private FolkloreEvent folkloreEvent = null;
	public String message = "";

	public FolkloreQuestListener() {
		// The active event is read only once, so a later change of event is not seen.
		folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
	}

	@Override
	public void onStepComplete(int stepId, String questId) {
		folkloreEvent.onStepComplete(stepId, questId, message);
	}

	@Override
	public void onQuestComplete(String questId) {
		folkloreEvent.onQuestComplete(questId);
	}

}
