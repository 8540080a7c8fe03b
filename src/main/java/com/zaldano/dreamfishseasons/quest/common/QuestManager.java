package com.zaldano.dreamfishseasons.quest.common;

import java.util.HashMap;

/**
 * This is a singleton class used to manage quests for the user.
 * In addition to the open quests, it tracks the number of
 * quests completed in the first run.
 *
 */

public class QuestManager {

	public static QuestManager getInstance(){
		if (questManager == null){
			questManager = new QuestManager();
		}
		return questManager;
	}


	/**
	 * The counter is a byte, so the 128th increment wraps it to -128.
	 */
	public void incQuestCompletedInFirstRun(){
		questCompletedInFirstRun++;
	}

	public byte getQuestCompletedInFirstRun(){
		return questCompletedInFirstRun;
	}

	/**
	 * Returns the live map, so callers' changes alter the manager's own state.
	 */
	public HashMap<Integer,Boolean> getOpenQuestMap(){
		return openQuests;
	}

    private static QuestManager questManager = null;
    private byte questCompletedInFirstRun = 0;
    private HashMap<Integer, Boolean> openQuests = new HashMap<Integer, Boolean>();

}
