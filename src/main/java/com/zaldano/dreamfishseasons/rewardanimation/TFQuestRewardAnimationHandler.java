/*
 * Claims and animates every reward of a quest store item and then shows one popup summarising
 * them. Virtual items are claimed through TapFishUtil.claimReward, and the returned status is
 * stored on each reward. Currency, XP and event-point rewards start a centred floating animation.
 * The summary is capped at four lines plus "..." and is followed by a second popup when an item
 * was moved to inventory.
 */
package com.zaldano.dreamfishseasons.rewardanimation;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.model.TFQuestReward;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;

import java.util.ArrayList;

public class TFQuestRewardAnimationHandler {


    /**
     * Creating the handler does all the work at once; tfQuestStoreItem must be non-null.
     */
    public TFQuestRewardAnimationHandler(TFQuestStoreItem tfQuestStoreItem) {
        super();
        questRewards(tfQuestStoreItem.rewardList());
    }

    private void questRewards(ArrayList<TFQuestReward> rewards) {
        Boolean isMovedToInventory = false;
        String rewardList = new String();
        int rewardCount = 0;
        // Because the count is raised before the check against 5, at most four lines are appended;
        // six rewards give four lines followed by "...".
        int maxRewardLines = 5;
        String virtualItemName = "";
        for (TFQuestReward reward : rewards) {
            // Fetched for every reward but used only in the virtual-item case.
            StoreVirtualItem virtualItem = reward.getRewardItem();
            switch (reward.getRewardType()) {

                case REWARD_VIRTUAL_ITEM: {
                    rewardCount++;
                    if (rewardCount < maxRewardLines) {
                        rewardList += "You have received a " + virtualItem.getName() + "\n";
                    }
                    // Overwritten on each item, so the inventory notice names the last item
                    // claimed, even if a different item was the one moved.
                    virtualItemName = virtualItem.getName();
                    int rewardClaimStatus = TapFishUtil.claimReward(reward.getRewardItem(),
                            false,
                            true,
                            false, true);
                    // Stores the claim status on the reward so later code can see how it was
                    // granted.
                    reward.setIsRewarded(rewardClaimStatus);
                    if (rewardClaimStatus == 2) {
                        isMovedToInventory = true;
                    }
                    break;
                }
                case REWARD_BUCKS: {
                    new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", reward.getRewardValue() + "",
                            GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "bucks");
                    rewardCount++;
                    if (rewardCount < maxRewardLines) {
                        rewardList += "You have received " + reward.getRewardValue() + " Fish Bucks!\n";
                    }
                    break;
                }
                case REWARD_COINS: {
                    new TFRewardAnimationHandler().awardAnimation("reward_coin", reward.getRewardValue() + "",
                            GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "coins");

                    rewardCount++;
                    if (rewardCount < maxRewardLines) {
                        rewardList += "You have received " + reward.getRewardValue() + " Coins!\n";
                    }
                    break;
                }
                case REWARD_XP: {
                    new TFRewardAnimationHandler().awardAnimation("xp_star", reward.getRewardValue() + "",
                            GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "_xp");
                    rewardCount++;
                    if (rewardCount < maxRewardLines) {
                        rewardList += "You have received " + reward.getRewardValue() + " XP!\n";
                    }
                    break;
                }
                case REWARD_EVENT_PTS: {
                    new TFRewardAnimationHandler().awardAnimation("reward_event_points", reward.getRewardValue() + "",
                            GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "_rewardpoints");
                    rewardCount++;
                    if (rewardCount < maxRewardLines) {
                        rewardList += "You have received " + reward.getRewardValue() + " Event points!\n";
                    }
                    break;
                }
                // An unlisted reward type ends the whole method: later rewards are not processed
                // and no popup is shown, though animations already started keep running.
                default:
                    return;
            }

        }
        // In the capped case the ellipsis follows the last newline, so it appears on its own line.
        if (rewardCount >= maxRewardLines) {
            rewardList += "...";
        } else if (rewardList.length() > 0) {
            // drop the trailing newline
            rewardList = rewardList.substring(0, rewardList.length() - 1);
        }
        // The summary popup needs a live activity; with no rewards it is shown with an empty
        // string.
        if (TapFishBaseActivity.getActivity() != null) {
            TapFishBubblePopupManager.getInstance().show(rewardList);
        }
        // This notice is not guarded by the activity check above.
        if (isMovedToInventory) {
            TapFishBubblePopupManager.getInstance().show(virtualItemName + " moved to inventory!");
        }
    }
}
