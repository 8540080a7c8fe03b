package com.zaldano.dreamfishseasons.quest.common;

/**
 * This class provides empty implementation of methods defined by the
 * {@link QuestListenerInterface} interface.
 * 
 */
public class DefaultQuestListener implements QuestListenerInterface {

	/**
	 * Subclasses override only the callbacks they need; the rest do nothing.
	 */
	@Override
	public void onQuestComplete(String levelName) {
	}

	@Override
	public void onStepComplete(int stepID, String levelName) {
	}
}
