/*
 * Keeps a player's saved progress on one quest: its id, start time, status and a map of action
 * models keyed the same way as the store item's action items. One factory starts a new active
 * quest from a store item, stamped with the current game time, and inserts it into the database.
 * The other rebuilds a quest from a saved JSON string, fills in any store actions that string
 * lacks, and writes the result back as an update. Game events reach every action through
 * triggerActionsWithActionType, and the database is written only when something changed. Checks
 * for waiting, expiry and completion look up the quest's store item through TFQuestHandler.
 */
package com.zaldano.dreamfishseasons.quest.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kQuestActionType;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kQuestStatus;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFQuestModel {
    public int questId;
    public long startTime;
    public kQuestStatus questStatus;
    /**
     * Null until a factory assigns it after all action models are built.
     */
    public HashMap<String, TFQuestActionModel> actions;

    private static final String TAG = "TFQuestModel";

    /**
     * Returns null for a null store item, when no action item yields a model, or on any exception,
     * which is logged. The action models receive tModel while its actions field is still null. The
     * database insert is the last step, so a quest without usable actions is never stored.
     */
    public static TFQuestModel getTFQuestModel(TFQuestStoreItem qsi) {
        if (qsi == null)
            return null;
        TFQuestModel tModel = null;
        try {
            HashMap<String, TFQuestActionModel> actions = new HashMap<String, TFQuestActionModel>();
            int questId = qsi.questId();
            // A new quest starts at the current game time and is always active.
            long startTime = GameTimeUtil.getInstance().getCurrentTime();
            kQuestStatus questStatus = kQuestStatus.kQuestStatusActive;
            tModel = new TFQuestModel(questId, startTime, questStatus);
            // Go through the Map for checking keys
            Set<String> keys = qsi.actionItems().keySet();
            for (String key : keys) {
                TFQuestActionItem actionItem = qsi
                        .actionItems().get(key);
                TFQuestActionModel actionModel = TFQuestActionModel
                        .getQuestActionModel(actionItem, tModel);
                if (actionModel != null) {
                    actions.put(key, actionModel);
                }
            }
            // Returns before the insert below, so an empty quest leaves nothing in the database.
            if (actions.size() <= 0)
                return null;
            tModel.actions = actions;
            // Add into DB
            tModel.addModelInDB();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
            tModel = null;
        }
        return tModel;
    }

    /**
     * Rebuilds a quest from the JSON that getQuestAsInfo produces. Returns null for id 0, null or
     * empty info, no resulting actions, or any exception, such as a missing "queststatus",
     * "starttime" or "questactionlist" key.
     */
    public static TFQuestModel getTFQuestModel(int qId, String info) {
        TFQuestModel tModel = null;
        if (qId == 0 || info == null || info.equals(""))
            return null;

        try {
            int questId = qId;
            JSONObject jsonObj = new JSONObject(info);
            String status = jsonObj.getString("queststatus");
            kQuestStatus questStatus;
            // Only the exact string "1" counts as active; any other value, for example "0" or "2",
            // is read as rewarded.
            if (status.equals("1")) {
                questStatus = kQuestStatus.kQuestStatusActive;
            } else {
                questStatus = kQuestStatus.kQuestStatusRewarded;
            }
            // The start time was written as a string ("" + startTime), so it is parsed back here.
            long startTime = TapFishUtil.parseLong(jsonObj
                    .getString("starttime"));

            HashMap<String, TFQuestActionModel> actions = new HashMap<String, TFQuestActionModel>();

            JSONObject questActionList = jsonObj
                    .getJSONObject("questactionlist");
            tModel = new TFQuestModel(questId, startTime, questStatus);

            JSONArray keys = questActionList.names();
            int length = keys.length();
            for (int i = 0; i < length; i++) {
                String key = keys.getString(i);
                JSONObject obj = questActionList.getJSONObject(key);
                TFQuestActionModel actionModel = TFQuestActionModel
                        .getQuestActionModel(obj, tModel);
                if (actionModel != null) {
                    actions.put(key, actionModel);
                }
            }
            // Merges in the store definition. Any action key in the store item that the saved JSON
            // lacks gets a fresh model, while saved entries keep priority for keys present in
            // both. If the store item is not found, only the saved actions are used.
            TFQuestStoreItem storeItem = TFQuestHandler.getInstance()
                    .getQuestStoreItem("" + questId);
            if (storeItem != null) {
                Set<String> storeActionItemKeys = storeItem.actionItems()
                        .keySet();
                for (String key : storeActionItemKeys) {
                    if (actions.get(key) == null) {
                        TFQuestActionItem actionItem = storeItem
                                .actionItems().get(key);
                        TFQuestActionModel actionModel = TFQuestActionModel
                                .getQuestActionModel(actionItem, tModel);
                        if (actionModel != null) {
                            actions.put(key, actionModel);
                        }
                    }

                }
            }

            if (actions.size() <= 0)
                return null;
            tModel.actions = actions;

            // Uses update rather than add, with onNeighbor false.
            tModel.updateModelInDB(false);

        } catch (Exception e) {
            GapiLog.e(TAG, e);
            tModel = null;
        }
        return tModel;
    }

    /**
     * Private, so instances come only from the factories, which are the only places that set
     * actions.
     */
    private TFQuestModel(int qId, long startTime, kQuestStatus status) {
        questId = qId;
        this.startTime = startTime;
        questStatus = status;
    }

    /**
     * The loop has no break, so every action sees the event even after one has matched. The
     * database is written at most once per call, and only if at least one action reports a change.
     * The onNeigbhor flag is passed through to updateModelInDB unchanged.
     */
    public boolean triggerActionsWithActionType(kQuestActionType type,
                                                String info, boolean onNeigbhor) {
        boolean isAnyActionTriggered = false;
        Set<String> keys = actions.keySet();
        for (String key : keys) {
            // Go through all the actions and trigger all of them
            TFQuestActionModel aModel = actions.get(key);
            boolean isActionTriggered = aModel.triggerQuestActionOfType(type,
                    info);
            if (isActionTriggered == true) {
                isAnyActionTriggered = true;
            }
        }
        // Updating model in DB should only happen here
        if (isAnyActionTriggered) {
            // Update the DB
            updateModelInDB(onNeigbhor);
        }

        return isAnyActionTriggered;
    }

    /**
     * Every value is stored as a string, for example {"questid":"12","queststatus":"1",...}, which
     * matches what the JSON factory reads back. Returns "" if serialization fails.
     */
    public String getQuestAsInfo() {
        try {
            // Json the Model for Adding or Updating
            JSONObject obj = new JSONObject();
            obj.put("questid", "" + questId);
            obj.put("queststatus", "" + questStatus.status);
            obj.put("starttime", "" + startTime);
            obj.put("questactionlist", getActionsAsJSONObject());
            return obj.toString();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
        return "";
    }

    /**
     * Actions whose getActionsAsInfo returns null are left out. Returns null on exception;
     * org.json's put with a null value removes the key, so getQuestAsInfo would then have no
     * "questactionlist".
     */
    public JSONObject getActionsAsJSONObject() {

        try {
            JSONObject obj = new JSONObject();
            Set<String> keys = actions.keySet();
            for (String key : keys) {
                TFQuestActionModel actionModel = actions.get(key);
                JSONObject actionStr = actionModel.getActionsAsInfo();
                if (actionStr != null) {
                    obj.put(key, actionStr);
                }
            }
            return obj;

        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
        return null;
    }

    // Method to Add Quest Model in DB
    public void addModelInDB() {
        // The status is passed alongside the JSON, as well as being inside it.
        String questInfo = getQuestAsInfo();
        TapFishDataHelper.getInstance().db_addQuest(questId, questInfo,
                questStatus.status);
    }

    // Method to Update Quest Model in DB
    public void updateModelInDB(boolean onNeighbor) {
        String questInfo = getQuestAsInfo();
        TapFishDataHelper.getInstance().db_updateQuest(questId, questInfo,
                questStatus.status, onNeighbor);
    }

    // Method to Update Quest Model in DB by setting claimed property of the
    // reward for the quest
    public void setRewardClaimedInDB(boolean onNeighbor) {
        // Writes the same JSON as updateModelInDB, but through the reward-claimed path of the data
        // helper.
        String questInfo = getQuestAsInfo();
        TapFishDataHelper.getInstance()
                .setQuestRewardClaimedAndUpdateUser(questId, questInfo,
                        questStatus.status, onNeighbor);
    }

    /**
     * Returns true while the quest named by the store item's questRequiredId is not yet completed,
     * and false once it is. Expects a store item to exist for questId.
     */
    public boolean isWaiting() {
        TFQuestStoreItem qItem;
        TFQuestHandler tfQuestHandlerInstance = TFQuestHandler.getInstance();
        qItem = tfQuestHandlerInstance.getQuestStoreItem("" + questId);
        boolean canDoQuest = !tfQuestHandlerInstance
                .isQuestCompletedWithStoreId(TapFishUtil.parseInt(qItem.questRequiredId()));
        return canDoQuest;

    }

    /**
     * Expiry is decided entirely by the store item; startTime is not consulted here.
     */
    public boolean isExpired() {
        TFQuestStoreItem qItem;
        TFQuestHandler tfQuestHandlerInstance = TFQuestHandler.getInstance();
        qItem = tfQuestHandlerInstance.getQuestStoreItem("" + questId);
        return qItem.isQuestExpired();
    }

    /**
     * Completion is measured against the store item's action keys, not this model's map. A store
     * key with no action model returns false, and extra keys found only in actions are ignored. A
     * store item with no action items gives true.
     */
    public boolean isCompleted() {
        TFQuestStoreItem qItem;
        TFQuestHandler tfQuestHandlerInstance = TFQuestHandler.getInstance();
        qItem = tfQuestHandlerInstance.getQuestStoreItem("" + questId);

        Set<String> keys = qItem.actionItems().keySet();

        for (String key : keys) {
            TFQuestActionModel model = actions.get(key);
            if (model == null) {
                return false;
            }
            if (model != null && model.isActionDone() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the status before writing, so the stored JSON and status argument both carry the
     * rewarded value; onNeighbor is always false here.
     */
    public void setQuestAsRewarded() {
        questStatus = kQuestStatus.kQuestStatusRewarded;
        setRewardClaimedInDB(false);

    }

    public boolean isRewarded() {
        return (questStatus == kQuestStatus.kQuestStatusRewarded);
    }

}
