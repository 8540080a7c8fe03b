/*
 * Tracks a player's progress on one quest step as an action id, a progress count and a free-form
 * otherInfo string, tied to the quest that owns it. A step is built either from its definition
 * item, where some action types seed count or otherInfo from the current game state, or from a
 * saved JSON object that uses the same keys getActionsAsInfo writes. Game events go to
 * triggerQuestActionOfType, which finds the step's definition through TFQuestHandler by quest id
 * and action id, matches the event type and info against it, and raises the count. When the count
 * reaches the required count, the shared quest listener is told the step is complete; on the
 * folklore screen, progress is also refreshed and logged. getCount, isActionDone and
 * getRequiredCount read the same definition to compare against count.
 */
package com.zaldano.dreamfishseasons.quest.model;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreQuestListener;
import com.zaldano.dreamfishseasons.folklore.QuestListenerFactory;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.quest.common.QuestListenerInterface;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each instance holds the mutable progress of one step, while the step's rules (type, itemInfo,
 * required count) stay in the TFQuestActionItem that is looked up again on every call.
 */
public class TFQuestActionModel {

	/**
	 * Key into the quest store item's actionItems map, written as a decimal string for the lookup.
	 */
	private int actionId;
	/**
	 * Progress so far. Triggers keep adding after completion, so this can exceed the required
	 * count; getCount caps it for display.
	 */
	private int count;
	/**
	 * Extra state whose meaning depends on the type: the starting level, the login base time, the
	 * stored grown-fish count or the festival event counter. Both factories start it at "" rather
	 * than null.
	 */
	private String otherInfo;

	private static final String TAG = "TFQuestActionModel";
	/**
	 * Only its questId is read, to find the step's definition in TFQuestHandler.
	 */
	private TFQuestModel questRef;
	/**
	 * Taken from QuestListenerFactory at construction; completion and progress notifications
	 * happen only when it is non-null.
	 */
	private QuestListenerInterface questListener = null;

	/**
	 * Private, so instances come only from the two getQuestActionModel factories.
	 */
	private TFQuestActionModel(int actionId, int count, String otherInfo,
			TFQuestModel questRef) {
		this.actionId = actionId;
		this.count = count;
		this.otherInfo = otherInfo;
		this.questRef = questRef;
		this.questListener = QuestListenerFactory.getQuestListener();
	}

	/**
	 * Builds a fresh step from its definition item. actionId is parsed from the item, and count
	 * starts at 0 unless the type's case finds the goal already met in the current game state. Any
	 * exception is logged and yields null, so callers must handle a null result.
	 */
	public static TFQuestActionModel getQuestActionModel(
			TFQuestActionItem aItem, TFQuestModel aModel) {

		int actionId = TapFishUtil.parseInt(aItem.getActionId());
		String otherInfo = "";
		int count = 0;
		TFQuestModel questRef = aModel;

		try {
			switch (aItem.getActionType()) {

			case kQuestActionTypeBuyVirtualItem: {

				// itemInfo is "store-category[-item]". Only a three-part value with store 1, 4 or
				// 6 is checked against what the player already owns; any other shape leaves count
				// at 0.
				if (aItem.getItemInfo() != null
						&& !aItem.getItemInfo().equals("")) {

					String comps[] = TapFishUtil.getSplitedStringwithDelimeter(
							aItem.getItemInfo(), "-");

					int storeId = -1;
					int catId = -1;
					int itemId = -1;

					// Example: "4-2-15" gives storeId 4, catId 2, itemId 15; "4-2" leaves itemId
					// at -1 and then matches none of the three-part branches below.
					if (comps.length == 3) {
						storeId = TapFishUtil.parseInt(comps[0]);
						catId = TapFishUtil.parseInt(comps[1]);
						itemId = TapFishUtil.parseInt(comps[2]);
					} else if (comps.length == 2) {
						storeId = TapFishUtil.parseInt(comps[0]);
						catId = TapFishUtil.parseInt(comps[1]);
					}

					StoreVirtualItem item;

					if (comps != null && comps.length == 3 && storeId == 1) {

						int bgId = TapFishDataHelper.getInstance()
								.getBackgroundID(storeId, catId, itemId);

						if (bgId > 0) {

							// Count becomes the required count, or 1 when that is 1 or less.
							// Either way count is at least the required count, so isActionDone
							// reports true at once.
							if (aItem.getActionCount() > 1) {
								count = aItem.getActionCount();
							} else {
								count = 1;
							}
						}
					} else if (comps != null && comps.length == 3
							&& storeId == 4) {
						// The ids are narrowed to short for the store lookup. A decoration counts
						// only when the item is showerable and the player holds at least one.
						item = TapFishUtil.getVirtualItem((short) storeId,
								(short) catId, (short) itemId);

						if (item != null && item.isShowerable()) {

							int decCount = TapFishDataHelper.getInstance()
									.getDecoration(storeId, catId, itemId, 0);

							if (decCount > 0) {

								if (aItem.getActionCount() > 1) {
									count = aItem.getActionCount();
								} else {
									count = 1;
								}
							}
						}
					} else if (comps != null && comps.length == 3
							&& storeId == 6) {
						item = TapFishUtil.getVirtualItem((short) storeId,
								(short) catId, (short) itemId);

						if (item != null && item.isShowerable()) {

							int plantCount = TapFishDataHelper.getInstance()
									.getPlant(storeId, catId, itemId, 0);

							if (plantCount > 0) {

								if (aItem.getActionCount() > 1) {
									count = aItem.getActionCount();
								} else {
									count = 1;
								}
							}
						}
					}
				}

				break;
			}

			case kQuestActionTypeFeedFish: {
				break;
			}

			case kQuestActionTypeSellVirtualItem: {
				break;
			}

			case kQuestActionTypeBreedFish: {
				break;
			}

			case kQuestActionTypeVisitNeighbor: {
				break;
			}

			case kQuestActionTypeSendGift: {
				break;
			}

			// A trophy that is already complete starts the step at 1.
			case kQuestActionTypeCompleteTrophy: {

				if (aItem.getItemInfo() != null
						&& !aItem.getItemInfo().equals("")) {

					boolean isTrophyComplete = TrophyHandler.getInstance()
							.isTrophyCompletedWithId(aItem.getItemInfo());

					if (isTrophyComplete)
						count = 1;
				}

				break;
			}

			// otherInfo records the level at creation. The count is pre-filled by how far the gap
			// up to 80 falls short of the required jump. Example: level 78, required 5 gives dif 2
			// and count 3, so two more levels reported through the trigger complete it.
			case kQuestActionTypeLevelUp: {
				otherInfo = new StringBuilder().append(
						UserManager.getInstance().level).toString();

				int prevLevel = UserManager.getInstance().level;
				int curLevel = 80;

				int dif = curLevel - prevLevel;
				int reqLevelUp = aItem.getActionCount();

				if (dif < reqLevelUp) {
					count = reqLevelUp - dif;
				}

				break;
			}

			// Same pattern as the level case, using the tank count. Example: 79 tanks, required 3
			// gives dif 1 and count 2. Without a TankManager or tank list, the count stays 0 and a
			// log line is written.
			case kQuestActionTypeTankBuy: {

				if (TankManager.getInstance() != null
						&& TankManager.getInstance().m_gameTanks != null) {
					int prevTankCount = TankManager.getInstance().m_gameTanks
							.size();

					int curTankCount = 80;

					int dif = curTankCount - prevTankCount;
					int reqTankBuy = aItem.getActionCount();

					if (dif < reqTankBuy) {
						count = reqTankBuy - dif;
					}
				} else {
					GapiLog.i("Tank", "Tank instance null or tanks null");
				}

				break;
			}

			case kQuestActionTypeCleanTank: {
				break;
			}

			// The first login counts as day one, and otherInfo stores the current game time as the
			// base from which the trigger measures elapsed days.
			case kQuestActionTypeDailyLogin: {
				count = 1;
				otherInfo = new StringBuilder().append(
						GameTimeUtil.getInstance().getCurrentTime()).toString();
				break;
			}

			case kQuestActionTypeFishSpeedup: {
				break;
			}

			case kQuestActionTypeBreedSpeedup: {
				break;
			}

			case kQuestActionTypeLoveFish: {
				break;
			}

			case kQuestActionReviveFriendFish: {
				break;
			}

			case kQuestActionTypeCoinsCollected: {
				count = 0;
				break;
			}

			case kQuestActionSendEmail: {
				break;
			}

			case kQuestActionTypeFindSpecificFishXTimes: {
				break;
			}

			// otherInfo becomes the number of fish, over all tanks, whose age equals 100 and,
			// unless itemInfo is empty, whose virtual item id equals the third "-" part of
			// itemInfo. The trigger later compares a fresh recount with this stored number.
			case kQuestActionGrowFish: {
				boolean isGeneric = false;

				String[] actionInfo = new String[3];

				if (aItem.getItemInfo() != null
						&& !aItem.getItemInfo().equals(""))
					actionInfo = TapFishUtil.getSplitedStringwithDelimeter(
							aItem.getItemInfo(), "-");
				else
					isGeneric = true;

				ArrayList<Tank> tanks = TankManager.getInstance().m_gameTanks;
				int infantFishCount = 0;

				for (int i = 0, j = tanks.size(); i < j; i++) {
					Tank currentTank = tanks.get(i);
					ArrayList<?> allFishes = currentTank.getAllFishes();
					for (int k = 0, l = allFishes.size(); k < l; k++) {
						Fish currentFish = (Fish) allFishes.get(k);
						// isGeneric is tested first, so actionInfo[2] is parsed only when itemInfo
						// was split. A value without a third part throws here, and the outer catch
						// turns that into a null result.
						if ((isGeneric || (currentFish.getVirtualItemId() == Short
								.parseShort(actionInfo[2])))
								&& currentFish.getAge() == 100L)
							infantFishCount++;
					}
				}

				otherInfo = new StringBuilder().append(infantFishCount)
						.toString();
				break;
			}

			case kQuestActionFindSpecificTrainableFishXTimes: {
				break;
			}

			// A three-part itemInfo with store 7 checks that specific brick. Any other non-empty
			// value falls back to the player's total brick count for store 7. Owning any brick
			// marks the step as done, as in the buy case.
			case kQuestActionBuyFoodBrick: {

				if (aItem.getItemInfo() != null
						&& !aItem.getItemInfo().equals("")) {

					String comps[] = TapFishUtil.getSplitedStringwithDelimeter(
							aItem.getItemInfo(), "-");

					// The category and item parts are read only when present, so a shorter
					// itemInfo reaches the store-7 fallback below.
					int storeId = TapFishUtil.parseInt(comps[0]);
					int catId = comps.length > 1 ? TapFishUtil.parseInt(comps[1]) : -1;
					int itemId = comps.length > 2 ? TapFishUtil.parseInt(comps[2]) : -1;

					if (comps != null && comps.length == 3 && storeId == 7) {

						int foodBricksCount = TapFishDataHelper.getInstance()
								.getFoodBrick(storeId, catId, itemId);

						if (foodBricksCount > 0) {
							if (aItem.getActionCount() > 1) {
								count = aItem.getActionCount();
							} else
								count = 1;
						}
					} else {
						int foodBricksCount = TapFishDataHelper.getInstance()
								.getFoodBrick(7);
						if (foodBricksCount > 0) {
							if (aItem.getActionCount() > 1) {
								count = aItem.getActionCount();
							} else
								count = 1;
						}
					}
				}

				break;
			}

			// "0" starts the per-step event counter that festival 1 increments in the trigger.
			case kQuestActionCompleteFestivalGoal: {
				otherInfo = "0";
				break;
			}

			case kQuestActionBreedXFishNTimes: {
				break;
			}

			case kQuestActionBreedFishMysteryLab: {
				break;
			}
				
			default:
				break;
			}

			// Types with an empty case here (feed, sell, breed and so on) start with count 0 and
			// an empty otherInfo.
			return new TFQuestActionModel(actionId, count, otherInfo, questRef);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Restores a saved step from the keys actionid, count and otherinfo, the same keys
	 * getActionsAsInfo writes. Missing keys keep the defaults 0, 0 and "". Any exception is logged
	 * and yields null.
	 */
	public static TFQuestActionModel getQuestActionModel(JSONObject info,
			TFQuestModel aModel) {
		int actionId = 0;
		int count = 0;
		String otherInfo = "";
		TFQuestModel questRef = aModel;

		try {
			String aActionId = TapFishUtil.getValue(info, "actionid", null);
			String aCount = TapFishUtil.getValue(info, "count", null);
			String aOtherInfo = TapFishUtil.getValue(info, "otherinfo", null);

			if (aActionId != null) {
				actionId = TapFishUtil.parseInt(aActionId);
			}

			if (aCount != null) {
				count = TapFishUtil.parseInt(aCount);
			}

			if (aOtherInfo != null) {
				otherInfo = aOtherInfo;
			}

			return new TFQuestActionModel(actionId, count, otherInfo, questRef);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Applies one game event to this step and returns whether the step accepted it. It returns
	 * false early when the quest definition is gone, the action is missing, or its type differs
	 * from the event type, so a caller can pass each event to every step. The format of info
	 * depends on the type: an item id string, "_"-joined parents or items, or a number.
	 */
	public boolean triggerQuestActionOfType(
			TFQuestUtil.kQuestActionType type, String info) {
		
		boolean isActionTriggered = false;
		TFQuestActionItem questActionItem;
		TFQuestStoreItem questItem = TFQuestHandler.getInstance().getQuestStoreItem(
				new StringBuilder().append(questRef.questId).toString());

		if (questItem == null)
			return false;

		questActionItem = questItem.actionItems().get(
				new StringBuilder().append(actionId).toString());

		if (questActionItem == null
				|| questActionItem.getActionType() != type) {
			return false;
		}

		// The snapshot feeds the sell case and the final check that tells whether this call
		// crossed the required count.
		int countBefore = count;

		switch (type) {

		case kQuestActionTypeBuyVirtualItem: {

			// Matching rule shared with the feed, breed result, fish/egg and food brick cases: an
			// empty itemInfo accepts any event, an exact match is accepted, and otherwise info is
			// reduced to "store-category" and compared again. Example: definition "3-5" and event
			// "3-5-12" reduce to "3-5" and match. An event with fewer than two parts becomes
			// "0-0".
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (info.equals(questActionItem.getItemInfo())) {
				count++;
				isActionTriggered = true;
				break;
			}

			else {
				int gotStoreId = 0;
				int gotCategoryId = 0;

				String[] comps = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

				if (comps.length >= 2) {
					gotStoreId = TapFishUtil.parseInt(comps[0]);
					gotCategoryId = TapFishUtil.parseInt(comps[1]);
				}

				// info is reassigned here, so the reduced string is also what later reaches
				// getMessageOfType.
				info = new StringBuilder().append(gotStoreId).append("-")
						.append(gotCategoryId).toString();

				if (info.equals(questActionItem.getItemInfo())) {
					count++;
					isActionTriggered = true;
					break;
				}
			}

			break;
		}

		case kQuestActionTypeFeedFish: {

			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (info.equals(questActionItem.getItemInfo())) {
				count++;
				isActionTriggered = true;
				break;
			}

			else {
				int gotStoreId = 0;
				int gotCategoryId = 0;

				String[] comps = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

				if (comps.length >= 2) {
					gotStoreId = TapFishUtil.parseInt(comps[0]);
					gotCategoryId = TapFishUtil.parseInt(comps[1]);
				}

				info = new StringBuilder().append(gotStoreId).append("-")
						.append(gotCategoryId).toString();

				if (info.equals(questActionItem.getItemInfo())) {
					count++;
					isActionTriggered = true;
					break;
				}
			}

			break;
		}

		case kQuestActionTypeSellVirtualItem: {
			// info may join several sold items with "_" for a bulk sale. Example:
			// "1-2-3_1-2-3_4-5-6" adds 2 against definition "1-2-3" and adds 3 against an empty
			// definition. A single item adds 1 either way.
			String[] infoArray = TapFishUtil
					.getSplitedStringwithDelimeter(info, "_");
			int bulkSellCount = infoArray.length;

			if (questActionItem.getItemInfo() == null ||
					questActionItem.getItemInfo().equals("")) {

				if (bulkSellCount > 1)
					count += bulkSellCount;
				else
					count++;
			} else {
				for (int i = 0; i < bulkSellCount; i++)
					if (infoArray[i].equals(questActionItem.getItemInfo()))
						count++;
			}

			// Sell reports triggered only when at least one sold item was counted.
			isActionTriggered = count > countBefore;
			break;
		}

		case kQuestActionTypeBreedFish: {

			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			} 
			
			else {
				// info holds the two parents joined by "_", and the definition matches them in
				// either order. Example: "A_B" also matches the definition "B_A". Any other number
				// of parts never matches.
				String[] t = TapFishUtil.getSplitedStringwithDelimeter(info, "_");
				// If there are 2 parents (t.length will be 2)
				if (t != null && t.length == 2){
					String reversedInfo = new StringBuilder().append(t[1]).append("_")
							.append(t[0]).toString();
					
					if (questActionItem.getItemInfo().equals(info)
							|| questActionItem.getItemInfo().equals(reversedInfo)) {
						count++;
						isActionTriggered = true;
						break;
					}
				}
			}
			break;
		}

		case kQuestActionTypeVisitNeighbor: {
			// With no itemInfo any visit counts; otherwise only a visit whose info equals it
			// counts.
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}
			break;
		}

		case kQuestActionTypeSendGift: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeCompleteTrophy: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}
			break;
		}

		// info is the number of levels gained, and it is added as a whole.
		case kQuestActionTypeLevelUp: {
			int levelJump = TapFishUtil.parseInt(info);
			count = count + levelJump;
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeTankBuy: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeCleanTank: {
			count++;
			isActionTriggered = true;
			break;
		}

		// Once the streak is complete, further logins are ignored and return false.
		case kQuestActionTypeDailyLogin: {
			if (isActionDone())
				return false;

			else {
				double time = TapFishUtil.parseLong(otherInfo);
				double currentTime = GameTimeUtil.getInstance().getCurrentTime();

				// days elapsed since the stored login time (86400 seconds per day)
				int currentDay = (int) Math.ceil((currentTime - time)
						/ 86400.0);

				// currentDay is measured from the stored base time, not from the last login.
				// Example: base t and now t plus 1.5 days give ceil(1.5) = 2, so a count of 1
				// becomes 2. If currentDay were 3, the streak would restart at 1 with a new base.
				// If currentDay is at most count (same day), nothing changes and false is
				// returned.
				if (count + 1 == currentDay) {
					count++;
					isActionTriggered = true;
					break;
				}

				else if (currentDay > count + 1) {
					count = 1;
					isActionTriggered = true;
					otherInfo = new StringBuilder().append(
							GameTimeUtil.getInstance().getCurrentTime())
							.toString();
				}
				break;
			}
		}

		case kQuestActionTypeFishSpeedup: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeBreedSpeedup: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeLoveFish: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionReviveFriendFish: {
			count++;
			isActionTriggered = true;
			break;
		}

		// info is the collected amount, added in one step.
		case kQuestActionTypeCoinsCollected: {

			count += TapFishUtil.parseInt(info);
			isActionTriggered = true;
			break;
		}

		case kQuestActionTypeFindSpecificFishXTimes: {

			// equals is called on itemInfo directly, so a definition of this type must carry a
			// non-null itemInfo. The same holds for the trainable-fish, tap, double-tap and
			// mini-game cases.
			if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}

			break;
		}

		// Only events whose info equals itemInfo (or any event when itemInfo is empty) cause a
		// recount. Example: stored "2" and a recount of 3 store "3" and add one to count. A
		// recount of 1 changes nothing and keeps "2". A jump of several fish still adds only one.
		case kQuestActionGrowFish: {
			boolean isGeneric = false;

			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals(""))
				isGeneric = true;

			if (isGeneric
					|| questActionItem.getItemInfo().equals(info)) {
			} else
				break;

			// This relies on otherInfo holding the number that the factory or an earlier trigger
			// stored.
			int prevCount = Integer.parseInt(otherInfo);

			ArrayList<Tank> tanks = TankManager.getInstance().m_gameTanks;
			int currentCount = 0;
			String[] infoArray = new String[3];

			if (!isGeneric)
				infoArray = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

			for (int i = 0, j = tanks.size(); i < j; i++) {
				Tank currentTank = tanks.get(i);
				ArrayList<?> allFishes = currentTank.getAllFishes();
				for (int k = 0, l = allFishes.size(); k < l; k++) {
					Fish currentFish = (Fish) allFishes.get(k);
					if ((isGeneric || (currentFish.getVirtualItemId() == Short
							.parseShort(infoArray[2])))
							&& currentFish.getAge() == 100L)
						currentCount++;
				}
			}

			if (currentCount > prevCount) {
				otherInfo = new StringBuilder().append(currentCount).toString();
				count++;
				isActionTriggered = true;
			}
			break;
		}

		// itemInfo "a-b-c" is compared as "b-c" against either parent in the "_"-joined info.
		// Example: "2-7-31" becomes "7-31", which matches the event "7-31_9-4" through its first
		// parent.
		case kQuestActionBreedXFishNTimes: {

			String breedInfoInput[] = TapFishUtil.getSplitedStringwithDelimeter(info, "_");
			String[] breedInfoInit = TapFishUtil.getSplitedStringwithDelimeter(questActionItem.getItemInfo(), "-");
			String breedInfo = new StringBuilder().append(breedInfoInit[1]).append("-").
					append(breedInfoInit[2]).toString();
						
			if(breedInfoInput != null && breedInfoInput.length == 2){
				if(breedInfo.equals(breedInfoInput[1]) || breedInfo.equals(breedInfoInput[0])){
					count++;
					isActionTriggered = true;
				}
			}
			break;
		}

		// Same two-parent matching as the breed case, applied to mystery-lab breeding.
		case kQuestActionBreedFishMysteryLab: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}
			else {
				String[] t = TapFishUtil.getSplitedStringwithDelimeter(info, "_");
				// If there are 2 parents (t.length will be 2)
				if (t != null && t.length == 2){
					String reversedInfo = new StringBuilder().append(t[1]).append("_")
							.append(t[0]).toString();
					if (questActionItem.getItemInfo().equals(info)
							|| questActionItem.getItemInfo().equals(reversedInfo)) {
						count++;
						isActionTriggered = true;
						break;
					}
				}
			}
			break;
		}

		case kQuestActionFindSpecificTrainableFishXTimes: {

			if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}

			break;
		}

		case kQuestActionSendEmail: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionBuyFoodBrick: {

			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
			}

			else if (info.equals(questActionItem.getItemInfo())) {
				count++;
				isActionTriggered = true;
				break;
			}

			else {
				int gotStoreId = 0;
				int gotCategoryId = 0;

				String[] comps = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

				if (comps.length >= 2) {
					gotStoreId = TapFishUtil.parseInt(comps[0]);
					gotCategoryId = TapFishUtil.parseInt(comps[1]);
				}

				info = new StringBuilder().append(gotStoreId).append("-")
						.append(gotCategoryId).toString();

				if (info.equals(questActionItem.getItemInfo())) {
					count++;
					isActionTriggered = true;
					break;
				}
			}

			break;
		}

		// itemInfo is "festivalId-goal", and info carries the festival id of the event; events for
		// another festival are ignored. Example: "3-4" counts once at least 4 training rewards are
		// achieved.
		case kQuestActionCompleteFestivalGoal: {

			if (questActionItem.getItemInfo() != null
					&& !questActionItem.getItemInfo().equals("")) {

				String info_arr[] = TapFishUtil.getSplitedStringwithDelimeter(
						questActionItem.getItemInfo(), "-");
				int fes_goal = Integer.parseInt(info_arr[1]);
				int fes_id = Integer.parseInt(info_arr[0]);

				if (Integer.parseInt(info) != fes_id)
					break;

				switch (fes_id) {

				// Festival 1 counts its own events in otherInfo. Example: with goal 3, the first
				// two events store "1" and "2", and the third stores "3" and adds to count. Each
				// later event adds again.
				case 1: {
					int num_event = Integer.parseInt(otherInfo);

					num_event++;

					otherInfo = new StringBuilder().append(num_event)
							.toString();

					if (num_event >= fes_goal) {
						count++;
						isActionTriggered = true;
					}

					break;
				}

				// Festival 2 compares the breeding handler's offspring total, read with a null
				// item, to the goal.
				case 2: {
					int catch_fish_count = TFBreedingEventHandler
							.getInstance().getTotalCountForOffspringWithEventVItem(
									null);

					if (catch_fish_count >= fes_goal) {
						count++;
						isActionTriggered = true;
					}

					break;
				}

				case 3: {
					int reward_count = 0;
					ArrayList<TFTrainingEventRewardModel> rList = TFTrainingEventHandler
							.getInstance().getReawrdList();

					if (rList != null && rList.size() > 0) {
						int len = rList.size();
						for (int i = 0; i < len; i++) {
							TFTrainingEventRewardModel rMod = rList.get(i);
							if (rMod.isAchieved())
								reward_count++;
						}

						if (reward_count >= fes_goal) {
							count++;
							isActionTriggered = true;
						}
					}

					break;
				}

				// Festivals 4 and 5 cast the active event to their own event type and compare the
				// completed collection number plus one to the goal. Festival 4 uses at-least and
				// festival 5 uses exact equality. Example: goal 3 and collection number 2 give 3,
				// which counts in both.
				case 4:
					if (EventHandler.getInstance() != null) {

						DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
								.getInstance().getActiveEvent();

						if (deepDiveEvent != null) {
							int completedVolume = deepDiveEvent
									.getCollectionNo();

							if (completedVolume + 1 >= fes_goal) {
								count++;
								isActionTriggered = true;
								break;
							}
						}
					}

					break;

				case 5: {
					if (EventHandler.getInstance() != null) {

						BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler
								.getInstance().getActiveEvent();

						if (bubbleFishEvent != null) {
							int completedCollection = bubbleFishEvent
									.getMostRecentCollectionCompleted();

							if (completedCollection + 1 == fes_goal) {
								count++;
								isActionTriggered = true;
								break;
							}

						}
					}

					break;
				}
				}
			} else {
				// With an empty itemInfo, every festival event counts.
				count++;
				isActionTriggered = true;
			}

			break;
		}
			
		case kQuestActionTapFish: {
			if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}


			break;
		}

		case kQuestActionDoubleTap: {
			if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}

			break;
		}

		// Shared with the move-decoration and evolve cases: a three-part info "a-b-c" matches the
		// definition as given or reversed as "c-b-a". Example: "1-2-3" also matches "3-2-1". Info
		// with any other number of parts never matches a non-empty definition.
		case kQuestActionTapItem: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}
			
			else{
				String[] splitedArr = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
				
				if(splitedArr != null && splitedArr.length == 3){
					
					String reversedInfo = new StringBuilder().append(splitedArr[2]).append("-").
										   append(splitedArr[1]).append("-").
										   append(splitedArr[0]).toString();
										   
					if (questActionItem.getItemInfo().equals(info) ||
							questActionItem.getItemInfo().equals(reversedInfo)) {
						count++;
						isActionTriggered = true;
						break;
					}
				}
			}
			break;
		}

		case kQuestActionMoveDecoration: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}
			
			else{
				String[] splitedArr = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
				
				if(splitedArr != null && splitedArr.length == 3){
					
					String reversedInfo = new StringBuilder().append(splitedArr[2]).append("-").
										   append(splitedArr[1]).append("-").
										   append(splitedArr[0]).toString();
										   
					if (questActionItem.getItemInfo().equals(info) ||
							questActionItem.getItemInfo().equals(reversedInfo)) {
						count++;
						isActionTriggered = true;
						break;
					}
				}
			}

			break;
		}

		case kQuestActionEvolveFish: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}
			else{
				
				String[] splitedArr = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
				
				if(splitedArr != null && splitedArr.length == 3){
					
					String reversedInfo = new StringBuilder().append(splitedArr[2]).append("-").
										   append(splitedArr[1]).append("-").
										   append(splitedArr[0]).toString();
										   
					if (questActionItem.getItemInfo().equals(info) ||
							questActionItem.getItemInfo().equals(reversedInfo)) {
						count++;
						isActionTriggered = true;
						break;
					}
				}
			}

			break;
		}

		// Both values are parsed as integers, and the step counts whenever the reported happiness
		// reaches the target. Example: info "75" against itemInfo "70" adds one.
		case kQuestActionIncreaseHappiness: {
			int valueHappiness = Integer.valueOf(info);
			int valueToAchieve = Integer.valueOf(questActionItem.getItemInfo());
			if(valueHappiness >= valueToAchieve){
				count++;
				isActionTriggered = true;
				break;
			}

			break;
		}

		case kQuestPlayMiniGame: {
			if (questActionItem.getItemInfo().equals(info)) {
				count++;
				isActionTriggered = true;
				break;
			}

			break;
		}

		case kQuestIdentifyDress: {
			count++;
			isActionTriggered = true;
			break;
		}

		case kQuestActionAcceptXInvites: {
			count++;
			isActionTriggered = true;
			break;
		}

		// info is the number of users invited in this batch.
		case kQuestActionInviteXUsers: {
			count = count + TapFishUtil.parseInt(info);
			isActionTriggered = true;
			break;
		}

		case kQuestBreedResult: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (info.equals(questActionItem.getItemInfo())) {
				count++;
				isActionTriggered = true;
				break;
			}

			else {
				int gotStoreId = 0;
				int gotCategoryId = 0;

				String[] comps = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

				if (comps.length >= 2) {
					gotStoreId = TapFishUtil.parseInt(comps[0]);
					gotCategoryId = TapFishUtil.parseInt(comps[1]);
				}

				info = new StringBuilder().append(gotStoreId).append("-")
						.append(gotCategoryId).toString();

				if (info.equals(questActionItem.getItemInfo())) {
					count++;
					isActionTriggered = true;
					break;
				}
			}

			break;
		}

		case kQuestBuyFishOrMysteryEgg: {
			if (questActionItem.getItemInfo() == null
					|| questActionItem.getItemInfo().equals("")) {
				count++;
				isActionTriggered = true;
				break;
			}

			else if (info.equals(questActionItem.getItemInfo())) {
				count++;
				isActionTriggered = true;
				break;
			}

			else {
				int gotStoreId = 0;
				int gotCategoryId = 0;

				String[] comps = TapFishUtil.getSplitedStringwithDelimeter(info,
						"-");

				if (comps.length >= 2) {
					gotStoreId = TapFishUtil.parseInt(comps[0]);
					gotCategoryId = TapFishUtil.parseInt(comps[1]);
				}

				info = new StringBuilder().append(gotStoreId).append("-")
						.append(gotCategoryId).toString();

				if (info.equals(questActionItem.getItemInfo())) {
					count++;
					isActionTriggered = true;
					break;
				}
			}

			break;
		}

		default:
			break;
		}

		// Notifications need both an accepted event and a listener; calls that bring count past
		// the required count again, after completion, hit neither branch below.
		if (isActionTriggered == true) {
			if(questListener != null){
				// onStepComplete fires once, on the call that brings count to or past the
				// required count, including a jump in one call (a bulk sell, a coin total, a
				// level jump or an invite batch).
				if (questActionItem.getActionCount() <= count
						&& countBefore < questActionItem.getActionCount()) {
					// The listener receives an id built from the store item's visible store,
					// category and item ids joined with "_", not questRef.questId.
					String questId = new StringBuilder()
							.append(questItem.getQuestStoreItem_().getStoreVisibleId())
							.append("_").append(questItem.getQuestStoreItem_().getCategorVisibleId())
							.append("_").append(questItem.getQuestStoreItem_().getVisible_id())
							.toString();
	
					// The message is set before onStepComplete so that the listener sees this
					// step's text rather than the previous one.
					if(questListener instanceof FolkloreQuestListener){
						((FolkloreQuestListener)questListener).message = getMessageOfType(type, info);					
					}
						
					questListener.onStepComplete(actionId, questId);
					
					// Only while the folklore activity is the current context: completion is
					// logged with the active episode, the action id and the count, and the
					// screen's quest progress is refreshed. The active event is cast to
					// FolkloreEvent.
					if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
						if(EventHandler.getInstance().getActiveEvent() != null){
							FolkloreEvent activeEvent = (FolkloreEvent)(EventHandler.getInstance().getActiveEvent());
							FlurryHandler.logFlurryEventF7QuestAction(new StringBuilder().append(activeEvent.getCurrentEpisodeId()).toString(), new StringBuilder().append(actionId).toString(), new StringBuilder().append(count).toString(), "F7_QuestActionComplete");
						}
						((TapFishFolkloreActivity)BaseActivity.getContext()).setQuestProgress();
					}
						
				} else if (questActionItem.getActionCount() > count) {
					// A step still short of its target logs a plain step event and refreshes the
					// folklore screen in the same way.
					if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
						if(EventHandler.getInstance().getActiveEvent() != null){
							FolkloreEvent activeEvent = (FolkloreEvent)(EventHandler.getInstance().getActiveEvent());
							FlurryHandler.logFlurryEventF7QuestAction(new StringBuilder().append(activeEvent.getCurrentEpisodeId()).toString(), new StringBuilder().append(actionId).toString(), new StringBuilder().append(count).toString(), "F7_QuestStep");
						}
						((TapFishFolkloreActivity)BaseActivity.getContext()).setQuestProgress();
					}
				}
			}
		}
		return isActionTriggered;
	}

	/**
	 * Returns progress capped at the required count for display. Example: required 5 and count 7
	 * return 5. It returns 0 when the quest definition is no longer available.
	 */
	public int getCount() {
		TFQuestStoreItem tfQuestStoreItem = TFQuestHandler.getInstance().getQuestStoreItem(
				new StringBuilder().append(questRef.questId).toString());

		if (tfQuestStoreItem == null)
			return 0;

		TFQuestActionItem actionItem = tfQuestStoreItem.actionItems().get(
				new StringBuilder().append(actionId).toString());

		if (count > actionItem.getActionCount())
			return actionItem.getActionCount();
		else
			return count;
	}

	/**
	 * True once count reaches the required count. A missing definition, or any exception during
	 * the lookup, gives false. The daily-login trigger relies on this to stop counting.
	 */
	public boolean isActionDone() {

		try {
			TFQuestStoreItem tfQuestStoreItem = TFQuestHandler.getInstance()
					.getQuestStoreItem(
							new StringBuilder().append(questRef.questId)
									.toString());

			if (tfQuestStoreItem == null)
				return false;

			TFQuestActionItem actionItem = tfQuestStoreItem.actionItems().get(
					new StringBuilder().append(actionId).toString());

			if (count >= actionItem.getActionCount())
				return true;
			else
				return false;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return false;
		}
	}

	/**
	 * Writes the step as strings under the keys the JSON factory reads. Values that come out null
	 * or empty are left out: a count of 0 is still written as "0", while an empty otherInfo is
	 * omitted and restores as "" by default.
	 */
	public JSONObject getActionsAsInfo() {
		try {
			JSONObject ans = new JSONObject();

			String actionId = TapFishUtil.strVal(new StringBuilder().append(
					this.actionId).toString(), null);

			String count = TapFishUtil.strVal(new StringBuilder().append(
					this.count).toString(), null);

			String otherInfo = TapFishUtil.strVal(new StringBuilder().append(
					this.otherInfo).toString(), null);

			if (actionId != null && !actionId.equals("")) {
				ans.put("actionid", actionId);
			}

			if (count != null && !count.equals("")) {
				ans.put("count", count);
			}

			if (otherInfo != null && !otherInfo.equals("")) {
				ans.put("otherinfo", otherInfo);
			}

			return ans;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * Maps an action type to a fixed text that the folklore listener receives before
	 * onStepComplete. Several types share one text, types not listed get "", and info is not read.
	 */
	public String getMessageOfType(TFQuestUtil.kQuestActionType type, String info) {
		String message = "";
		switch (type) {
		case kQuestActionTypeFeedFish:
			message = "feed fish quest action";
			break;

		case kQuestActionTypeBuyVirtualItem:
		case kQuestBuyFishOrMysteryEgg:
			message = "buy Item quest action";
			break;
			
		case kQuestActionTypeSellVirtualItem:
			message = "sell Item quest action";
			break;
		
		case kQuestActionTypeBreedFish:
			message = "breed fish quest action";
			break;
			
		case kQuestBreedResult:
			message = "breed to get this fish quest action";
			break;
			
		case kQuestActionTypeVisitNeighbor:
			message = "visit neighbor quest action";
			break;
			
		case kQuestActionTypeSendGift:
			message = "send gift quest action";
			break;
			
		case kQuestActionTypeCompleteTrophy:
			message = "complete trophy quest action";
			break;
			
		case kQuestActionTypeLevelUp:
			message = "level up quest action";
			break;
			
		case kQuestActionTypeTankBuy:
		case kQuestActionTypeCleanTank:
		case kQuestActionTypeFishSpeedup:
		case kQuestActionTypeBreedSpeedup:
			message = "speed up breed quest action";
			break;
			
		case kQuestActionTypeDailyLogin:
			message = "login game quest action";
			break;
			
		case kQuestActionTypeLoveFish:
		case kQuestActionReviveFriendFish:
		case kQuestActionSendEmail:
			message = "send email quest action";
			break;
			
		case kQuestActionTypeCoinsCollected:
			message = "coins collection quest action";
			break;

		case kQuestActionCompleteFestivalGoal:
			message = "completed festival goal quest action";
			break;
			
		case kQuestActionFindSpecificTrainableFishXTimes:
		case kQuestActionTapFish:
		case kQuestActionDoubleTap:	
		case kQuestActionTypeFindSpecificFishXTimes:
			message = "find trainable fish quest action";
			break;
			
		case kQuestActionGrowFish:
			message = "grow fish quest action";
			break;
			
		case kQuestActionAcceptXInvites:
			message = "invite users quest action";
			break;
			
		case kQuestActionInviteXUsers:
			message = "invite users quest action";
			break;
			
		case kQuestActionBreedXFishNTimes:
			message = "breed fish quest action";
			break;

		case kQuestActionBreedFishMysteryLab:
			message = "breed mystry fish quest action";
			break;

		case kQuestActionIncreaseHappiness:
			message = "increase happiness quest action";
			break;
			
		case kQuestPlayMiniGame:
			message = "play mini game quest action";
			break;
			
		case kQuestActionEvolveFish:
		case kQuestActionTapItem:
		case kQuestActionMoveDecoration:
			message = "evolve fish quest action";
			break;
			
		case kQuestActionBuyFoodBrick:
			message = "buy foodbrick quest action";
			break;
						
		case kQuestIdentifyDress:
			message = "play mini game quest action";
			break;
			
		default:
			message = "";
			break;
		}
		return message;
	}
	
	/**
	 * Returns the definition's required count, or 0 when the quest definition is no longer
	 * available; unlike getCount, it ignores progress.
	 */
	public int getRequiredCount(){
		TFQuestStoreItem tfQuestStoreItem = TFQuestHandler.getInstance().getQuestStoreItem(
				new StringBuilder().append(questRef.questId).toString());

		if (tfQuestStoreItem == null)
			return 0;

		TFQuestActionItem actionItem = tfQuestStoreItem.actionItems().get(
				new StringBuilder().append(actionId).toString());
		
		return actionItem.getActionCount();
	}

}
