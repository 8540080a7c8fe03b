package com.zaldano.dreamfishseasons.quest.common;

/**
 * The QuestListenerInterface defines callback methods for when
 * a quest is completed and any step of the currently running quest is completed
 * 
 * **/
public interface QuestListenerInterface {
	
	/**
    This callback will be received when a quest associated with the passed
    questID is completed.
    **/
	public void onQuestComplete(String questID);

	/**
    This callback will be received when the step with the stepID is completed
    of a quest associated with the questID
    **/
	public void onStepComplete(int stepID, String questID);

}
