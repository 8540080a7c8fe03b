/*
 * Holds a quest reward's type, store item, value string and an int rewarded flag. Only the flag
 * can change after construction, through setIsRewarded.
 */
package com.zaldano.dreamfishseasons.quest.model;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kRewardType;

public class TFQuestReward {
    private kRewardType rewardType;
    private StoreVirtualItem rewardItem;
    private String rewardValue;
    /**
     * Stored and returned as the int given, with no check on its range.
     */
    private int rewarded;

    public TFQuestReward(kRewardType type, StoreVirtualItem item,
                         String rewardVal, int isRewarded) {
        rewardType = type;
        rewardItem = item;
        rewardValue = rewardVal;
        rewarded = isRewarded;
    }

    public kRewardType getRewardType() {
        return rewardType;
    }

    public StoreVirtualItem getRewardItem() {
        return rewardItem;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public int getIsRewarded() {
        return rewarded;
    }

    public void setIsRewarded(int isRewarded) {
        rewarded = isRewarded;
    }

}
