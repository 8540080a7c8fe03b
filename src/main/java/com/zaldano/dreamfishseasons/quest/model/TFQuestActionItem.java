/*
 * Describes one action a quest asks for: a numeric type code, a count, an info string, a thumbnail
 * key and an id string. The constructor stores the count, info, thumbnail key and id as given,
 * then turns the type code into a kQuestActionType through a fixed switch. Only that enum is kept,
 * not the raw code. Instances sort by the numeric value of their id, which allows a quest's
 * actions to be put in id order.
 */
package com.zaldano.dreamfishseasons.quest.model;

import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kQuestActionType;

public class TFQuestActionItem implements Comparable<TFQuestActionItem> {

    /**
     * Compared as a number in compareTo, not as text.
     */
    private String actionId_;
    private kQuestActionType actionType_;
    private int actionCount_;
    private String itemInfo_;
    private String thumbnailKey_;

    /**
     * Fields are set before validateData runs; validateData only writes actionType_, so this order
     * does not matter for the result.
     */
    public TFQuestActionItem(int type, int count, String info, String thumb,
                             String id) {
        actionCount_ = count;
        itemInfo_ = info;
        thumbnailKey_ = thumb;
        actionId_ = id;
        validateData(type);

    }

    /**
     * Maps codes 1 to 37 one-to-one onto enum constants, so 9 gives kQuestActionTypeTankBuy and 37
     * gives kQuestBuyFishOrMysteryEgg. Any other value, including 0, negative numbers or 38, falls
     * to the default and becomes kQuestActionTypeInvalid. Nothing is thrown, so callers must check
     * for the invalid type themselves.
     */
    private void validateData(int type) {
        switch (type) {
            case 1:
                actionType_ = kQuestActionType.kQuestActionTypeBuyVirtualItem;
                break;

            case 2:
                actionType_ = kQuestActionType.kQuestActionTypeFeedFish;
                break;

            case 3:
                actionType_ = kQuestActionType.kQuestActionTypeSellVirtualItem;
                break;

            case 4:
                actionType_ = kQuestActionType.kQuestActionTypeBreedFish;
                break;

            case 5:
                actionType_ = kQuestActionType.kQuestActionTypeVisitNeighbor;
                break;

            case 6:
                actionType_ = kQuestActionType.kQuestActionTypeSendGift;
                break;

            case 7:
                actionType_ = kQuestActionType.kQuestActionTypeCompleteTrophy;
                break;

            case 8:
                actionType_ = kQuestActionType.kQuestActionTypeLevelUp;
                break;

            case 9:
                actionType_ = kQuestActionType.kQuestActionTypeTankBuy;
                break;
            case 10:
                actionType_ = kQuestActionType.kQuestActionTypeCleanTank;
                break;
            case 11:
                actionType_ = kQuestActionType.kQuestActionTypeFishSpeedup;
                break;
            case 12:
                actionType_ = kQuestActionType.kQuestActionTypeBreedSpeedup;
                break;

            case 13:
                actionType_ = kQuestActionType.kQuestActionTypeDailyLogin;
                break;
            case 14:
                actionType_ = kQuestActionType.kQuestActionTypeLoveFish;
                break;

            case 15:
                actionType_ = kQuestActionType.kQuestActionTypeCoinsCollected;
                break;

            case 16:
                actionType_ = kQuestActionType.kQuestActionTypeMoveToInventory;
                break;

            case 17:
                actionType_ = kQuestActionType.kQuestActionReviveFriendFish;
                break;

            case 18:
                actionType_ = kQuestActionType.kQuestActionSendEmail;
                break;

            case 19:
                actionType_ = kQuestActionType.kQuestActionCompleteFestivalGoal;
                break;

            case 20:
                actionType_ = kQuestActionType.kQuestActionTypeFindSpecificFishXTimes;
                break;

            case 21:
                actionType_ = kQuestActionType.kQuestActionGrowFish;
                break;

            case 22:
                actionType_ = kQuestActionType.kQuestActionBreedXFishNTimes;
                break;

            case 23:
                actionType_ = kQuestActionType.kQuestActionBreedFishMysteryLab;
                break;
            case 24:
                actionType_ = kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes;
                break;
            case 25:
                actionType_ = kQuestActionType.kQuestActionAcceptXInvites;
                break;
            case 26:
            	actionType_ = kQuestActionType.kQuestActionInviteXUsers;
            	break;
            case 27:
            	actionType_ = kQuestActionType.kQuestActionIncreaseHappiness;
            	break;
            case 28:
            	actionType_ = kQuestActionType.kQuestActionMoveDecoration;
            	break;
            case 29:
            	actionType_ = kQuestActionType.kQuestActionBuyFoodBrick;
            	break;
            case 30:
            	actionType_ = kQuestActionType.kQuestActionTapItem;
            	break;
            case 31:
            	actionType_ = kQuestActionType.kQuestActionTapFish;
            	break;
            case 32:
            	actionType_ = kQuestActionType.kQuestActionEvolveFish;
            	break;
            case 33:
            	actionType_ = kQuestActionType.kQuestActionDoubleTap;
            	break;
            case 34:
            	actionType_ = kQuestActionType.kQuestPlayMiniGame;
            	break;
            case 35:
            	actionType_ = kQuestActionType.kQuestIdentifyDress;
            	break;
            case 36:
            	actionType_ = kQuestActionType.kQuestBreedResult;
            	break;
            case 37:
            	actionType_ = kQuestActionType.kQuestBuyFishOrMysteryEgg;
            	break;
            // Catches every unknown code, so actionType_ is never left null after construction.
            default:
                actionType_ = kQuestActionType.kQuestActionTypeInvalid;
                break;
        }

    }

    public kQuestActionType getActionType() {
        return actionType_;
    }

    public int getActionCount() {
        return actionCount_;
    }

    public String getItemInfo() {
        return itemInfo_;
    }

    public String getThumbnailKey() {
        return thumbnailKey_;
    }

    public String getActionId() {
        return actionId_;
    }

    /**
     * Both ids are parsed with TapFishUtil.parseInt and compared as integers, so ordering is
     * numeric rather than lexical. For example, "10" against "9" gives 10 > 9 and returns 1, while
     * a plain string compare would put "10" first. Equal numbers return 0 even if the strings
     * differ, such as "7" and "07" when both parse to 7.
     */
    @Override
    public int compareTo(TFQuestActionItem another) {
        int lhsIdNumber = TapFishUtil.parseInt(actionId_);
        int rhsIdNumber = TapFishUtil.parseInt(another.actionId_);

        if (lhsIdNumber == rhsIdNumber) {
            return 0;
        } else if (lhsIdNumber < rhsIdNumber) {
            return -1;
        } else {
            return 1;
        }
    }

}
