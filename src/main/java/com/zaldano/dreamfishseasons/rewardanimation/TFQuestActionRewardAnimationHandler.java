/*
 * Grants the rewards of a quest action as soon as it is built. It claims each inventory item
 * through TapFishUtil.claimReward and starts a floating animation for every bucks, coins, XP or
 * leaderboard-points reward. All animations start at the screen centre except leaderboard points,
 * which start at the supplied x, y unless both are -1.
 */
package com.zaldano.dreamfishseasons.rewardanimation;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;

import java.util.ArrayList;

public class TFQuestActionRewardAnimationHandler {
    /**
     * Start point for the leaderboard-points animation; the pair (-1, -1) means use the screen
     * centre instead.
     */
    private int x = 0, y = 0;

    public TFQuestActionRewardAnimationHandler(ArrayList<Reward> rewards,
                                               ArrayList<StoreVirtualItem> inventoryRewards,
                                               int x, int y) {
        super();
        this.x = x;
        this.y = y;
        // All granting happens here, so creating the handler immediately claims and animates the
        // rewards.
        questRewards(rewards, inventoryRewards);
    }

    private void questRewards(ArrayList<Reward> rewards, ArrayList<StoreVirtualItem> inventoryRewards) {
        Boolean isMovedToInventory = false;
        String rewardList = new String();
        // A null inventory list is skipped, but rewards is iterated without a check and must not
        // be null.
        if (inventoryRewards != null) {
            for (StoreVirtualItem virtualItem : inventoryRewards) {
                rewardList += "You have received a " + virtualItem.getName() + "\n";
                String virtualItemName = virtualItem.getName();
                int rewardClaimStatus = TapFishUtil.claimReward(virtualItem, false, true, false, true);
                // A claim status of 2 is what sets isMovedToInventory.
                if (rewardClaimStatus == 2) {
                    isMovedToInventory = true;
                }
            }
        }

        for (Reward reward : rewards) {
            // Types are matched without regard to case, and a type outside the four below is
            // ignored.
            if (reward.getRewardType().equalsIgnoreCase("bucks")) {
                new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", reward.getRewardValue() + "",
                        GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "bucks");
                rewardList += "You have received " + reward.getRewardValue() + " Fish Bucks!\n";
            } else if (reward.getRewardType().equalsIgnoreCase("coins")) {
                new TFRewardAnimationHandler().awardAnimation("reward_coin", reward.getRewardValue() + "",
                        GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "coins");
                rewardList += "You have received " + reward.getRewardValue() + " Coins!\n";
            } else if (reward.getRewardType().equalsIgnoreCase("xp")) {
                new TFRewardAnimationHandler().awardAnimation("xp_star", reward.getRewardValue() + "",
                        GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "_xp");
                rewardList += "You have received " + reward.getRewardValue() + " XP!\n";
            } else if (reward.getRewardType().equalsIgnoreCase("leaderboard_points")) {
                // Both coordinates must be -1 to fall back to the centre; for (-1, 50) the
                // animation starts at x = -1, y = 50.
                if (x == -1 && y == -1)
                    new TFRewardAnimationHandler().awardAnimation("reward_event_points", reward.getRewardValue() + "",
                            GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "_rewardpoints");
                else
                    new TFRewardAnimationHandler().awardAnimation("reward_event_points", reward.getRewardValue() + "",
                            x, y, "_rewardpoints");
                rewardList += "You have received " + reward.getRewardValue() + " Event Points!\n";
            }
        }
    }
}
