/*
 * Chooses the quest listener. It returns a FolkloreQuestListener only when an event handler
 * exists, its event version is 7 and the current context is the folklore activity; otherwise it
 * returns a DefaultQuestListener.
 */
package com.zaldano.dreamfishseasons.folklore;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.quest.common.DefaultQuestListener;
import com.zaldano.dreamfishseasons.quest.common.QuestListenerInterface;

public class QuestListenerFactory {
	public static QuestListenerInterface getQuestListener() {
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 7 && BaseActivity.getContext() instanceof TapFishFolkloreActivity) {
			return new FolkloreQuestListener();
		} else {
			return new DefaultQuestListener();
		}
	}
}
