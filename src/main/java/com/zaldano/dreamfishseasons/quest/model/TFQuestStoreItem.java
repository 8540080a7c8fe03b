/*
 * Wraps a store virtual item that describes a quest, along with quest settings read from that
 * item's string attributes: required quest id, extra info, level, start time, lifetime in hours, a
 * time-limit flag, rewards and tasks. The static getQuestItem reads the attributes and passes the
 * reward and task JSON arrays to parseRewardList and parseActionItemList. If either parser fails,
 * no quest is built, so an item built there always has a non-null reward list and task map. Expiry
 * and remaining time compare start time plus lifetime against the game clock, and compareTo sorts
 * quests by their store position.
 */
package com.zaldano.dreamfishseasons.quest.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFQuestStoreItem implements Comparable<TFQuestStoreItem> {
    private static final String TAG = "TFQuestStoreItem";

    /**
     * Supplies the quest id, name, description, active flag and position. Each getter returns its
     * default (0, null or false) if a call on it throws, for example with a NullPointerException
     * when this is null.
     */
    private StoreVirtualItem questStoreItem_;

    private String reqQuestId_;//required quest id
    private String otherInfo_;//other info
    private int levelRequired_;//level required
    private ArrayList<TFQuestReward> rewardList_;
    private HashMap<String, TFQuestActionItem> actionItems_;

    /**
     * Treated as seconds: getTimeRemainingInSeconds adds questLife_ hours times 3600 to it and
     * compares the sum with the game clock.
     */
    private long startTime_;//start time
    private int questLife_;

    /**
     * Only when this is true does isQuestExpired look at the clock; quests without a time limit
     * never expire.
     */
    private boolean isTimeLimited_;

    TFQuestStoreItem( StoreVirtualItem item, String reqQuestId,
                      String otherInfo,
                      int levelReq,
                      long startTime,
                      int questLife,
                      boolean isTimeLimited,
                      ArrayList<TFQuestReward> rewardList,
                      HashMap<String, TFQuestActionItem> actionItems) {
        questStoreItem_ = item;

        reqQuestId_ = reqQuestId;
        otherInfo_ = otherInfo;
        levelRequired_ = levelReq;
        startTime_ = startTime;
        questLife_ = questLife;
        isTimeLimited_ = isTimeLimited;
        rewardList_ = rewardList;
        actionItems_ = actionItems;
    }

    public ArrayList<TFQuestReward> rewardList() {
        return rewardList_;
    }

    public HashMap<String, TFQuestActionItem> actionItems() {
        return actionItems_;
    }

    /**
     * The visible id is cast to int. If the store item call throws, the exception is logged and 0
     * is returned.
     */
    public int questId() {
        int id = 0;
        try {

            id = (int) questStoreItem_.getVisible_id();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return id;
    }

    public String questName() {
        String name = null;
        try {
            name = questStoreItem_.getName();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return name;
    }

    public String questRequiredId() {
        String id = null;
        try {
            id = reqQuestId_;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return id;
    }

    public String description() {
        String desc = null;
        try {
            desc = questStoreItem_.getDescription();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return desc;
    }

    public StoreVirtualItem getQuestStoreItem_() {
        return questStoreItem_;
    }

    public boolean isActive() {
        boolean ret = false;
        try {
            ret = questStoreItem_.isActive();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return ret;
    }

    public int levelRequired() {
        int level = 0;
        try {
            level = levelRequired_;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return level;
    }

    public int position() {
        int position = 0;
        try {
            position = questStoreItem_.getPosition();
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return position;
    }

    public boolean isTimeLimited() {
        boolean val = false;
        try {
            val = isTimeLimited_;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return val;
    }

    public String otherInfo() {
        String info = null;
        try {
            info = otherInfo_;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return info;
    }

    //parse store item
    public static TFQuestStoreItem getQuestItem(StoreVirtualItem vItem) {
        TFQuestStoreItem item = null;
        if (vItem == null) {
            return item;
        }

        try {
            String reqQuestId = TapFishUtil.strVal(vItem.getAttribute("_quest_required"), null);
            String otherInfo = TapFishUtil.strVal(vItem.getAttribute("_other_info"), null);
            int levelRequired = TapFishUtil.parseInt(vItem.getAttribute("_levelrequired"));
            long startTime = TapFishUtil.getTimeInSeconds(vItem.getAttribute("_start_time"));
            int questLife = TapFishUtil.parseInt(vItem.getAttribute("_no_of_hours"));

            boolean isTimeLimited = false;
            // Only the exact string "1" marks a quest as time-limited. A null attribute throws
            // here, and the catch below leaves item null, so the method returns null.
            if (vItem.getAttribute("_is_time_limited").equals("1")) {
                isTimeLimited = true;
            }

            String rewardListStr = TapFishUtil.strVal(vItem.getAttribute("_quest_reward_lists"), null);
            String actionItemList = TapFishUtil.strVal(vItem.getAttribute("_quest_task_lists"), null);

            ArrayList<TFQuestReward> rewardList = parseRewardList(rewardListStr);
            HashMap<String, TFQuestActionItem> actionItems = parseActionItemList(actionItemList);

            // A reward list or task list that cannot be parsed rejects the whole quest, not just
            // that part.
            if (rewardList == null) {
                return null;
            } else {
                if (actionItems == null) {
                    return null;
                }
            }

            item = new TFQuestStoreItem(vItem, reqQuestId, otherInfo, levelRequired, startTime, questLife,
                    isTimeLimited, rewardList, actionItems);

        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return item;
    }

    /**
     * All or nothing: any element with a missing field, an unknown type or an unresolved store
     * item makes the whole result null, and nothing is skipped. Parse exceptions are logged and
     * also give null. An empty array gives an empty list.
     */
    public static ArrayList<TFQuestReward> parseRewardList(String list) {
        try {
            ArrayList<TFQuestReward> list1 = new ArrayList<TFQuestReward>();
            // The raw text is wrapped as the value of "key" so that a top-level JSON array can be
            // read through JSONObject. For example, [{"reward_type":"xp","reward_info":"50"}]
            // becomes {"key" : [{...}] }.
            String nList = "{\"key\" : " + list + " }";
            JSONObject rewardsJson = new JSONObject(nList);
            JSONArray rewardsJsonArray = rewardsJson.getJSONArray("key");

            int length = rewardsJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject rewardJSON = rewardsJsonArray.getJSONObject(i);

                String rewardTypeStr = TapFishUtil.strVal(rewardJSON.getString("reward_type"), null);
                String rewardInfoStr = TapFishUtil.strVal(rewardJSON.getString("reward_info"), null);
                TFQuestUtil.kRewardType rewardType;
                if (rewardTypeStr == null || rewardInfoStr == null) {
                    return null;
                }

                // The first four type names must match exactly, while "eventpts" is matched
                // ignoring case, so "EventPts" is accepted but "Coins" returns null.
                if (rewardTypeStr.equals("bucks")) {
                    rewardType = TFQuestUtil.kRewardType.REWARD_BUCKS;
                } else if (rewardTypeStr.equals("coins")) {
                    rewardType = TFQuestUtil.kRewardType.REWARD_COINS;
                } else if (rewardTypeStr.equals("xp")) {
                    rewardType = TFQuestUtil.kRewardType.REWARD_XP;
                } else if (rewardTypeStr.equals("virtualitem")) {
                    rewardType = TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM;
                } else if (rewardTypeStr.equalsIgnoreCase("eventpts")) {
                    rewardType = TFQuestUtil.kRewardType.REWARD_EVENT_PTS;
                } else {
                    return null;
                }

                StoreVirtualItem vItem = null;
                if (rewardType == TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM) {
                    // For item rewards, the info string is split on "-" and the parts are used to
                    // look up a store item. A failed lookup rejects the whole list.
                    String[] rewardInfo = TapFishUtil.getSplitedStringwithDelimeter(rewardInfoStr, "-");

                    vItem = TapFishUtil.getStoreVirtualitem(rewardInfo);
                    if (vItem == null) {
                        return null;
                    }
                }

                // The unsplit reward info string is kept for every reward type, so amounts for
                // bucks, coins, xp and event points are carried in it.
                TFQuestReward reward = new TFQuestReward(rewardType, vItem, rewardInfoStr, 0);
                list1.add(reward);

            }
            return list1;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Uses the same array-wrapping trick as parseRewardList. org.json getString throws when a
     * field is missing, so a task without task_type, task_id, action_count or action_info ends in
     * the catch and gives null.
     */
    public static HashMap<String, TFQuestActionItem> parseActionItemList(String list) {
        try {
            HashMap<String, TFQuestActionItem> map = new HashMap<String, TFQuestActionItem>();
            int length;
            String nList = "{\"key\" : " + list + " }";

            JSONObject resultTask = new JSONObject(nList);
            JSONArray objArray = resultTask.getJSONArray("key");

            JSONObject jsonObj;
            TFQuestActionItem actionItem;
            String actionId;
            int actionType;
            int actionCount;
            String actionInfo;
            length = objArray.length();
            for (int i = 0; i < length; i++) {
                jsonObj = objArray.getJSONObject(i);
                actionType = TapFishUtil.parseInt(jsonObj.getString("task_type"));

                actionId = TapFishUtil.strVal(jsonObj.getString("task_id"), null);
                actionCount = TapFishUtil.parseInt(jsonObj.getString("action_count"));
                actionInfo = TapFishUtil.strVal(jsonObj.getString("action_info"), null);

                // The task id is the map key, so a task without one cannot be stored and fails the
                // whole list.
                if (actionId == null) {
                    return null;
                }

                actionItem = new TFQuestActionItem(actionType, actionCount, actionInfo, null, actionId);
                // Tasks that share an id overwrite earlier ones, so the map can hold fewer entries
                // than the array has.
                map.put(actionId + "", actionItem);
            }

            return map;
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

        return null;
    }

    public boolean isQuestExpired() {
        // Remaining time is clamped at 0, so "< 1" is true exactly when no time is left.
        return isTimeLimited_ && getTimeRemainingInSeconds() < 1;
    }

    /**
     * Worked example: start 1000, lifetime 2 hours, clock 9000. The end time is 1000 + 7200 =
     * 8200, and 8200 - 9000 = -800, which is clamped to 0.
     */
    public long getTimeRemainingInSeconds() {
        long startTime = startTime_;

        long currentTime = GameTimeUtil.getInstance().getCurrentTime();
        long remainingTime = (startTime + questLife_ * 60 * 60) - currentTime;
        if (remainingTime < 0) {
            remainingTime = 0;
        }

        return remainingTime;
    }

    public String timeRemaining() {
        // Converts seconds to milliseconds before passing the value to TapFishUtil.getTime for
        // display.
        return TapFishUtil.getTime(getTimeRemainingInSeconds() * 1000);
    }

    @Override
    public int compareTo(TFQuestStoreItem another) {
        int lhsNum = position();
        int rhsNum = another.position();

        // Sorts in ascending order of position, and equal positions compare as 0. Comparing
        // directly instead of subtracting avoids int overflow for far-apart values. Quests whose
        // position lookup failed read as 0 and sort with position 0.
        return lhsNum == rhsNum ? 0 : (lhsNum < rhsNum ? -1 : 1);
    }
}
