/*
 * Groups the quest enums: the action types that quest steps track, quest statuses, and reward
 * kinds.
 */
package com.zaldano.dreamfishseasons.quest.common;

/**
 * @class :TFQuestUtil
 * Description :Holds the enumerations used by the quest code.
 * */
public class TFQuestUtil
{
	/**
	 * Each constant carries a numeric code in status, from 1 to 37 in declaration order and -1 for
	 * the invalid type. The code is not ordinal(): kQuestActionTypeFeedFish has ordinal 1 but
	 * status 2.
	 */
	public enum kQuestActionType {
		kQuestActionTypeBuyVirtualItem(1),
		kQuestActionTypeFeedFish(2),
		kQuestActionTypeSellVirtualItem(3),
		kQuestActionTypeBreedFish(4),
		kQuestActionTypeVisitNeighbor(5),
		kQuestActionTypeSendGift(6),
		kQuestActionTypeCompleteTrophy(7),
		kQuestActionTypeLevelUp(8),
		kQuestActionTypeTankBuy(9),
		kQuestActionTypeCleanTank(10),
		kQuestActionTypeFishSpeedup(11),
		kQuestActionTypeBreedSpeedup(12),
		kQuestActionTypeDailyLogin(13),
		kQuestActionTypeLoveFish(14),
		kQuestActionTypeCoinsCollected(15),
		kQuestActionTypeMoveToInventory(16),
		kQuestActionReviveFriendFish(17),
		kQuestActionSendEmail(18),
		kQuestActionCompleteFestivalGoal(19),
		kQuestActionTypeFindSpecificFishXTimes(20),
		kQuestActionGrowFish(21),
		kQuestActionBreedXFishNTimes(22),
		kQuestActionBreedFishMysteryLab(23),
		kQuestActionFindSpecificTrainableFishXTimes(24),
		kQuestActionAcceptXInvites(25),
		kQuestActionInviteXUsers(26),
		kQuestActionIncreaseHappiness(27),
		kQuestActionMoveDecoration(28),
		kQuestActionBuyFoodBrick(29),
		kQuestActionTapItem(30),
		kQuestActionTapFish(31),
		kQuestActionEvolveFish(32),
		kQuestActionDoubleTap(33),
		kQuestPlayMiniGame(34),
		kQuestIdentifyDress(35),
		kQuestBreedResult(36),
		kQuestBuyFishOrMysteryEgg(37),
		kQuestActionTypeInvalid(-1);

		/**
		 * Holds the action code passed to the constructor, even though the field is named status.
		 */
		public int status = 0;
		kQuestActionType(int sts) {
			this.status = sts;
		}
	};
	
	/**
	 * The codes start at 1, so status is one more than ordinal(); kQuestStatusRewarded has ordinal
	 * 1 and status 2.
	 */
	public enum kQuestStatus
	{
		kQuestStatusActive(1),
		kQuestStatusRewarded(2);
		
		public int status = 0;
		kQuestStatus(int s)
		{
			this.status = s;
		}
	}

	/**
	 * These constants carry no codes, so only ordinal() or name() can identify a reward type, and
	 * reordering the constants changes their ordinals.
	 */
	public enum kRewardType
	{
		REWARD_VIRTUAL_ITEM, 
		REWARD_BUCKS,  
		REWARD_COINS,  
		REWARD_XP,  
		REWARD_EVENT_PTS
	}

}
