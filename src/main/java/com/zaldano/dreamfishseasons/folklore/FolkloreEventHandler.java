/*
 * Runs the end of the folklore event. It builds state tables by name, creates or refills the
 * event's gift tank and selects it, or, on refund with no gift tank, turns every event item into a
 * global reward entry. Each tank-filling step seeds a key set from what the tank already holds,
 * then places event items until the distinct-kind or count limits are hit; anything over a limit
 * becomes a reward entry priced at its selling price. Story-end rewards come from a delimited
 * string: leaderboard points are posted as a score and the rest go to the reward table. All
 * persistent state goes through the TapFishDataHelper singleton, plus the "selected_tank_id"
 * preference.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Point;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.bubblefishevent.state.CollectionsRewardTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.FreeSpecialItemIdTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.database.UserDBHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventClaimedRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The activation, table-init and after-init hooks are empty, so the class only contributes state
 * tables, end-of-event gifting, story-end rewards and the preference reset.
 */
public class FolkloreEventHandler extends EventHandler{

	@Override
	protected Event createEventObject(IStoreItemModel eventVirtualItemModel) {
		// Every event built by this handler is a FolkloreEvent, which getTankBackgroundId relies
		// on when it casts the active event.
		return new FolkloreEvent(eventVirtualItemModel);
	}

	@Override
	public void onActivation() {}

	@Override
	protected void initDatabaseTables() {}

	@Override
	public void afterEventInit() {}

	@Override
	protected EventStateTable<? extends EventStateTuple> createEventStateTable(String tableName) {
		// Only "tutorial_state" is matched ignoring case; the others need an exact match. Any
		// other name goes to createEventExpiryTable, which returns null for names it does not
		// know. A null tableName throws at the first equals.
		EventStateTable<? extends EventStateTuple> eventTable = null;
		if (tableName.equals("collections_reward")) {
			eventTable = new CollectionsRewardTable(tableName);
		}
		else if (tableName.equals("deep_dive_collection_reward_state")) {
			eventTable = new DeepDiveCollectionRewardStateTable(tableName);
		}
		else if (tableName.equalsIgnoreCase("tutorial_state")) {
			eventTable = new TutorialStateTable(tableName);
		}
		else if (tableName.equals("event_statistics")) {
			eventTable = new EventStatistics(tableName);
		}
		else if ( tableName.equals("deep_dive_claimed_rewards") ) {
			eventTable = new EventClaimedRewardsTable(tableName);
		}
		else 
			eventTable = createEventExpiryTable(tableName);
		return eventTable;
	}
	
	@Override
	public void refund(Object appState, String eventID) {
		// The returned helper is not kept. The call and initState both run before the gift-tank
		// query below.
		TapFishDataHelper.getUserDbHelperInstance(
				UserDBHelper.class.getName());
		initState(TapFishDataHelper.getInstance());
		// eventID must parse as an int or NumberFormatException is thrown before anything is
		// gifted. Items go to the reward table only when no gift tank was recorded for this event,
		// so they are not handed out twice.
		boolean result = TapFishDataHelper.getInstance().isFLEventGiftTankAwarded(Integer.parseInt(eventID));
		if(result == false)
		awardEventItemsAsGifts();

		// Runs whether or not items were gifted, so the folklore tables are flushed on every
		// refund.
		FolkloreEvent.flushAllFolkloreTables();
	}
	
	/**
	 * Awards the gift tank for the event (or fills the existing one) and selects it.
	 */
	public void executeFLEventIterationResults(final String eventId) {
		// Three cases overwrite the initial -1: no tank recorded gives a new tank; a recorded tank
		// that still exists is topped up with the event items; a recorded tank missing from the
		// tanks table is replaced by a new one.
		int giftTankId = -1;
		if( !TapFishDataHelper.getInstance().isFLEventGiftTankAwarded(Integer.parseInt(eventId)) )
			giftTankId = awardGiftedTank(eventId);
		else {
			int tankId = TapFishDataHelper.getInstance().getGiftTankID(Integer.parseInt(eventId));
			if(TapFishDataHelper.getInstance().isTankIdExistsInTanksTable(tankId)) {
				addEventItemsToGiftedTank(tankId);
				giftTankId = tankId;
			}
			else{
				giftTankId =awardGiftedTank(eventId);
			}
		}
		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();
		prefs.putInteger("selected_tank_id", giftTankId);
	}
	
	/**
	 * Builds a gift tank row with its own background row, fills it with event items and records it
	 * as this event's gift tank. Returns the tank id that the caller stores as the selected tank.
	 */
	private int awardGiftedTank(final String eventId) {
		StoreVirtualItem backgroundVirtualItem = getBackGiftTankBackground();

		// Falls back to the current tank's dummy background if the lookup yields null, so the
		// background fields below are always read from an object.
		if (backgroundVirtualItem == null) {
			backgroundVirtualItem = TankManager.getInstance().getCurrentTank()
					.getDummyBackgroundItem();
		}

		BackgroundDB backgroundDB = new BackgroundDB();
		backgroundDB.storeID = backgroundVirtualItem.getStoreVisibleId();
		backgroundDB.categoryID = backgroundVirtualItem.getCategorVisibleId();
		backgroundDB.virtualItemID = backgroundVirtualItem.getVirtualItemId();

		// The id returned by the background insert becomes the tank's background id.
		int backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);
		// The localized "new tank" name plus " 1" is only the constructor value; the next lines
		// replace it with the active event item's name.
		Tank tank = new Tank(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + 1, backgroundVirtualItem, 0);
		String tankName = ((FolkloreEventHandler)getInstance()).getActiveEvent().getEventVirtualItem().getName();
		tank.setName(tankName);
		tank.setBackgroundID(backgroundID);
		// Both timestamps are set 24*60*60 = 86400 units of the game clock before now.
		tank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime() - 24*60*60);
		tank.setLastLoveTime(GameTimeUtil.getInstance().getCurrentTime() - 24*60*60);
		tank.setTankType(TankManager.TANK_TYPE.TANK_GIFT.value);

		PannelManager pannelManager = new PannelManager();
		pannelManager.insertGiftTankIntoDatabase(tank);

		// The id is read from the tank object after the insert through PannelManager, and every
		// later step uses that id.
		int tankId = tank.getTankId();

		addEventItemsToGiftedTank(tankId);
		// Stores this tank id against the event id. executeFLEventIterationResults and refund
		// branch on isFLEventGiftTankAwarded for the same event id.
		TapFishDataHelper.getInstance().updateFLEventCompletionStatus(Integer.parseInt(eventId), tankId);
		return tankId;
	}
	
	private String getTankBackgroundId() {
		// Casts the active event to FolkloreEvent; a ClassCastException follows if another event
		// type is active.
		FolkloreEvent event = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
		return event.getGiftBackgroundId();
	}

	/**
	 * Expects the event's gift background id in the form store_category_item, such as "3_12_45",
	 * giving store 3, category 12 and item 45. A null id, or a split into any other number of
	 * parts, keeps the current tank's dummy background. Parts that are not numeric or do not fit
	 * in a short make Short.parseShort throw.
	 */
	private StoreVirtualItem getBackGiftTankBackground() {

		String backId = getTankBackgroundId();
		StoreVirtualItem background = TankManager.getInstance().getCurrentTank()
				.getDummyBackgroundItem();
		if (backId != null) {

			String[] ids = TapFishUtil.getSplitedStringwithDelimeter(backId, "_");
			if (ids != null && ids.length == 3) {
				short storeId = Short.parseShort(ids[0]);
				short catId = Short.parseShort(ids[1]);
				short virtualItemId = Short.parseShort(ids[2]);
				background = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
			}
		}
		return background;
	}

	/**
	 * Decorations, fish, plants, the food brick and mystery-breed children are added in that
	 * order. Each step reads the tank's current contents itself, so the mystery-children step
	 * recounts the tank's fish rather than reusing the fish step's counter.
	 */
	private void addEventItemsToGiftedTank(final int tankId) {

		addDecorationsToGiftingTable(tankId);
		addFishesToGiftingTable(tankId);
		addPlantsToGiftingTable(tankId);
		addFoodBrickToGiftingTable(tankId);
		/*Adding fish child for Mystery tank which tapper got */
		addMysteryTanksChildsToGiftingTable(tankId);
	}

	/**
	 * Keys have the form store_category_item. The set starts with the kinds already in the tank,
	 * and an event decoration's kind is added only while the set is below
	 * MAXIMUM_DISTINCT_DECORATION. A decoration is placed if its kind ends up in the set, whether
	 * already present or newly added; otherwise it becomes a reward entry. For example, with a
	 * limit of 10 and 10 kinds already in the tank, a repeat of an existing kind is placed and a
	 * new kind is sent to rewards. There is no cap on how many decorations of allowed kinds are
	 * placed.
	 */
	private void addDecorationsToGiftingTable(final int tankId) {

		ArrayList<DecorationDB> decorationArray = TapFishDataHelper
				.getInstance().getAllDecorationsFromFlEventDecorationTable();
		ArrayList<DecorationDB> existingDecorations = TapFishDataHelper
				.getInstance().getDecorationsOfNormalTank(tankId);
		HashSet<String> set = new HashSet<String>();
		if(existingDecorations != null) {
			for(DecorationDB decoration : existingDecorations ) {
				short virtualItemId = decoration.getVirtualItemID();
				short catId = decoration.getCategoryID();
				short storeId = decoration.getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				set.add(itemId);
			}
		}
		if(decorationArray != null) {
			for(int i = 0 ; i < decorationArray.size() ; i++ ) {
				short virtualItemId = decorationArray.get(i).getVirtualItemID();
				short catId = decorationArray.get(i).getCategoryID();
				short storeId = decorationArray.get(i).getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				if(set.size() < FishGameConstants.MAXIMUM_DISTINCT_DECORATION) {
					set.add(itemId);
				}
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				if(set.contains(itemId)) {
					// The event row's saved position and z index are reused, so the decoration
					// sits where the player put it during the event.
					Decoration decoration = new Decoration(virtualItem,decorationArray.get(i).getPositionX() ,decorationArray.get(i).getPositionY(), decorationArray.get(i).getZIndex(), false);
					decoration.setTankId(tankId);
					TapFishDataHelper.getInstance().insertGiftDecoration(decoration);
				}
				else {
					// The overflow entry has primary key -1, type "item", sender "FairyTail", an
					// empty refunded name, "EventItem" in the percentage field and the item's
					// selling price as its value.
					EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
					oneRewardItem.setUnusedItemPrimaryKey(-1);
					oneRewardItem.setRewardType("item");
					oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
					oneRewardItem.setStoreId(storeId);
					oneRewardItem.setCatId(catId);
					oneRewardItem.setVirtualItemId(virtualItemId);
					oneRewardItem.setSenderName("FairyTail");
					oneRewardItem.setRefundedItemName("");
					oneRewardItem.setPercentage("EventItem");
					TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
				}
			}
		}
	}

	/**
	 * Works like the decoration step with two limits: distinct kinds below MAXIMUM_DISTINCT_FISH,
	 * and total fish below MAXIMUM_FISH_COUNT. countOfFishAdded starts at the number of fish
	 * already in the tank. For example, with a count limit of 20, 18 fish in the tank and 4 event
	 * fish of allowed kinds, the first two are placed (count 19, then 20) and the last two become
	 * reward entries.
	 */
	private void addFishesToGiftingTable(final int tankId) {
		int countOfFishAdded = 0;
		ArrayList<FishDB> fishesArray = TapFishDataHelper.getInstance().getFishesFromFlEventFishTable();
		ArrayList<FishDB> existingFish = TapFishDataHelper
				.getInstance().getFishesOFNormalTank(tankId);
		HashSet<String> set = new HashSet<String>();
		if(existingFish != null) {
			for(FishDB fish : existingFish ) {
				short virtualItemId = fish.getVirtualItemID();
				short catId = fish.getCategoryID();
				short storeId = fish.getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				set.add(itemId);
				countOfFishAdded++;
			}
		}
		// The point is drawn once, so every fish placed by this call starts at the same spot.
		Point position = getRandomStartPoint();
		if(fishesArray != null) {
			for(int i=0 ; i<fishesArray.size() ; i++) {
				short virtualItemId = fishesArray.get(i).virtualItemID;
				short catId = fishesArray.get(i).categoryID;
				short storeId = fishesArray.get(i).storeID;
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				if(set.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH) {
					set.add(itemId);
				}
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				if(set.contains(itemId) && countOfFishAdded < FishGameConstants.MAXIMUM_FISH_COUNT) {
					Fish fish = new Fish(virtualItem, position.x, position.y, true);
					fish.setTankId(tankId);
					// Birth time is now minus the adult age, so the age computed from it equals
					// the adult age at once. Last feed time is set to now.
					fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
					TapFishDataHelper.getInstance().insertGiftFish(fish);
					countOfFishAdded++;
				}
				else {
					EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
					oneRewardItem.setUnusedItemPrimaryKey(-1);
					oneRewardItem.setRewardType("item");
					oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
					oneRewardItem.setStoreId(storeId);
					oneRewardItem.setCatId(catId);
					oneRewardItem.setVirtualItemId(virtualItemId);
					oneRewardItem.setSenderName("FairyTail");
					oneRewardItem.setRefundedItemName("");
					oneRewardItem.setPercentage("EventItem");
					TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
				}
			}
		}
	}
	
	/**
	 * Each child id is resolved through the mystery breed table. Ids that resolve to null are
	 * skipped entirely, neither placed nor rewarded. Resolved children follow the same
	 * distinct-kind and total-count limits as the fish step, with the count rebuilt from the
	 * tank's fish list.
	 */
	private void addMysteryTanksChildsToGiftingTable(final int tankId) {
		int countOfFishAdded = 0;
		ArrayList<Integer> childIDs = TapFishDataHelper.getInstance().getFolkloreMysteryTanksChildsID();
		ArrayList<FishDB> existingFish = TapFishDataHelper
				.getInstance().getFishesOFNormalTank(tankId);
		HashSet<String> set = new HashSet<String>();
		if(existingFish != null) {
			for(FishDB fish : existingFish ) {
				short virtualItemId = fish.getVirtualItemID();
				short catId = fish.getCategoryID();
				short storeId = fish.getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				set.add(itemId);
				countOfFishAdded++;
			}
		}
		Point position = getRandomStartPoint();
		StoreVirtualItem vItem = null;
		if(childIDs != null) {
			for(int i=0 ; i<childIDs.size() ; i++) {
				vItem = TapFishUtil.getFromMysteryBreedTable(childIDs.get(i));
				if(vItem != null) {
					short virtualItemId = vItem.getVirtualItemId();
					short catId =  vItem.getCategorVisibleId();
					short storeId =  vItem.getStoreVisibleId();
					String itemId = storeId+"_"+catId+"_"+virtualItemId;
					if(set.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH) {
						set.add(itemId);
					}
					if(set.contains(itemId) && countOfFishAdded < FishGameConstants.MAXIMUM_FISH_COUNT) {
						Fish fish = new Fish(vItem, position.x, position.y, true);
						fish.setTankId(tankId);
						fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
						fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
						TapFishDataHelper.getInstance().insertGiftFish(fish);
						countOfFishAdded++;
					}
					else {
						EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
						oneRewardItem.setUnusedItemPrimaryKey(-1);
						oneRewardItem.setRewardType("item");
						oneRewardItem.setCurrencyValue(vItem.getSellingPrice());	
						oneRewardItem.setStoreId(storeId);
						oneRewardItem.setCatId(catId);
						oneRewardItem.setVirtualItemId(virtualItemId);
						oneRewardItem.setSenderName("FairyTail");
						oneRewardItem.setRefundedItemName("");
						oneRewardItem.setPercentage("EventItem");
						TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
					}
				}
			}
		}
	}

	/**
	 * Same scheme as decorations, with MAXIMUM_DISTINCT_PLANT as the limit on distinct kinds and
	 * no cap on the plant count. Plants keep their saved position and z index.
	 */
	private void addPlantsToGiftingTable(final int tankId) {
		
		ArrayList<PlantDB> plantArray = TapFishDataHelper.getInstance().getAllPlantsFromFlEventPlantTable();
		ArrayList<PlantDB> existingPlants = TapFishDataHelper
				.getInstance().getPlantsOfNormalTank(tankId);
		HashSet<String> set = new HashSet<String>();
		if(existingPlants != null) {
			for(PlantDB decoration : existingPlants ) {
				short virtualItemId = decoration.getVirtualItemID();
				short catId = decoration.getCategoryID();
				short storeId = decoration.getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				set.add(itemId);
			}
		}
		if(plantArray != null) {
			for(int i = 0 ; i < plantArray.size() ; i++ ) {
				
				short virtualItemId = plantArray.get(i).getVirtualItemID();
				short catId = plantArray.get(i).getCategoryID();
				short storeId = plantArray.get(i).getStoreID();
				String itemId = storeId+"_"+catId+"_"+virtualItemId;
				if(set.size() < FishGameConstants.MAXIMUM_DISTINCT_PLANT) {
					set.add(itemId);
				}
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				if(set.contains(itemId)) {
					Plant plant = new Plant(virtualItem,plantArray.get(i).getPositionX() ,plantArray.get(i).getPositionY(), plantArray.get(i).getZIndex());
					plant.setTankId(tankId);
					TapFishDataHelper.getInstance().insertGiftPlant(plant);
				}
				else {
					EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
					oneRewardItem.setUnusedItemPrimaryKey(-1);
					oneRewardItem.setRewardType("item");
					oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
					oneRewardItem.setStoreId(storeId);
					oneRewardItem.setCatId(catId);
					oneRewardItem.setVirtualItemId(virtualItemId);
					oneRewardItem.setSenderName("FairyTail");
					oneRewardItem.setRefundedItemName("");
					oneRewardItem.setPercentage("EventItem");
					TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
				}
			}
		}
	}

	/**
	 * At most one food brick is placed. If the tank has none, the first event brick is placed and
	 * the rest, from index 1, become reward entries. If the tank already has one, every event
	 * brick becomes a reward entry. For example, with 3 event bricks and an empty tank, brick 0 is
	 * placed and bricks 1 and 2 are rewarded. A null event list adds nothing.
	 */
	private void addFoodBrickToGiftingTable(final int tankId) {

		int start = 0;
		ArrayList<FoodBrickDB> foodBricksArray = TapFishDataHelper.getInstance().getFoodBricksFromFlEventFoodBrickTable();
		ArrayList<FoodBrickDB> existingFoodBricks = TapFishDataHelper.getInstance().getFoodBricksFromNormalTank(tankId);
		boolean alreadyThere = false;

		if(foodBricksArray != null) {
			if(existingFoodBricks != null && existingFoodBricks.size() > 0)
				alreadyThere = true;

			if(alreadyThere == false && foodBricksArray.size() >= 1) {

				short virtualItemId = foodBricksArray.get(0).getVirtualItemID();
				short catId = foodBricksArray.get(0).getCategoryID();
				short storeId = foodBricksArray.get(0).getStoreID();
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				FoodBrick foodBrick = new FoodBrick(virtualItem, foodBricksArray.get(0).getPositionX(), foodBricksArray.get(0).getPositionY());
				foodBrick.setTankId(tankId);
				TapFishDataHelper.getInstance().insertGiftFoodBrick(foodBrick);
			}

			// start is 1 only when brick 0 was placed above. An empty list still gives start 1,
			// but the loop then runs zero times.
			if(alreadyThere == false)
				start = 1;
			else
				start = 0;
			for(int i = start ; i < foodBricksArray.size() ; i++ ) {
				short virtualItemId = foodBricksArray.get(i).getVirtualItemID();
				short catId = foodBricksArray.get(i).getCategoryID();
				short storeId = foodBricksArray.get(i).getStoreID();
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
				oneRewardItem.setUnusedItemPrimaryKey(-1);
				oneRewardItem.setRewardType("item");
				oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
				oneRewardItem.setStoreId(storeId);
				oneRewardItem.setCatId(catId);
				oneRewardItem.setVirtualItemId(virtualItemId);
				oneRewardItem.setSenderName("FairyTail");
				oneRewardItem.setRefundedItemName("");
				oneRewardItem.setPercentage("EventItem");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
			}
		}
	}

	/**
	 * Called on refund when no gift tank was awarded. Puts all the event items into the global reward table.
	 */
	private void awardEventItemsAsGifts() {
		//user don't have a folklore tanks. So all the items should be awarded to rewardTable.
		postEventGiftingDecorations();
		// Unlike the tank path, these steps apply no distinct-kind or count limits; each event row
		// becomes exactly one reward entry.
		postEvenGiftingForFishes();
		postEventGiftingForPlants();
		postEventGiftingForFoodBrick();
		postEventGiftingForMysteryTanksChilds();
	}

	/**
	 * Writes one reward entry per event decoration row, with the same field values as the tank
	 * path's overflow entries.
	 */
	private void postEventGiftingDecorations() {

		EventGiftRewardItem oneRewardItem = null;
		ArrayList<DecorationDB> decorationArray = TapFishDataHelper
				.getInstance().getAllDecorationsFromFlEventDecorationTable();
		if(decorationArray != null) {
			for(int rewardCount =0;rewardCount<decorationArray.size();rewardCount++) {
				oneRewardItem = new EventGiftRewardItem();
				short virtualItemId = decorationArray.get(rewardCount).getVirtualItemID();
				short catId = decorationArray.get(rewardCount).getCategoryID();
				short storeId = decorationArray.get(rewardCount).getStoreID();
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				oneRewardItem.setUnusedItemPrimaryKey(-1);
				oneRewardItem.setRewardType("item");
				oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
				oneRewardItem.setStoreId(storeId);
				oneRewardItem.setCatId(catId);
				oneRewardItem.setVirtualItemId(virtualItemId);
				oneRewardItem.setSenderName("FairyTail");
				oneRewardItem.setRefundedItemName("");
				oneRewardItem.setPercentage("EventItem");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
			}
		}
	}

	/**
	 * Writes one reward entry per event fish row, reading the ids from the row's fields directly.
	 */
	private void postEvenGiftingForFishes() {

		EventGiftRewardItem oneRewardItem = null;
		ArrayList<FishDB> fishesArray = TapFishDataHelper.getInstance().getFishesFromFlEventFishTable();
		if(fishesArray != null) {
			for(int rewardCount =0;rewardCount < fishesArray.size(); rewardCount++) {
				oneRewardItem = new EventGiftRewardItem();
				short virtualItemId = fishesArray.get(rewardCount).virtualItemID;
				short catId = fishesArray.get(rewardCount).categoryID;
				short storeId = fishesArray.get(rewardCount).storeID;
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				oneRewardItem.setUnusedItemPrimaryKey(-1);
				oneRewardItem.setRewardType("item");
				oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
				oneRewardItem.setStoreId(storeId);
				oneRewardItem.setCatId(catId);
				oneRewardItem.setVirtualItemId(virtualItemId);
				oneRewardItem.setSenderName("FairyTail");
				oneRewardItem.setRefundedItemName("");
				oneRewardItem.setPercentage("EventItem");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
			}
		}
	}
	
	/**
	 * Child ids that do not resolve in the mystery breed table are skipped. For the rest, the
	 * store and category ids are widened to int before they are stored.
	 */
	private void postEventGiftingForMysteryTanksChilds() {

		EventGiftRewardItem oneRewardItem = null;
		ArrayList<Integer> childIDs = TapFishDataHelper.getInstance().getFolkloreMysteryTanksChildsID();
		StoreVirtualItem vItem = null;
		if(childIDs != null) {
			for(int i=0 ; i<childIDs.size() ; i++) {
				vItem = TapFishUtil.getFromMysteryBreedTable(childIDs.get(i));
				if(vItem != null) {
					oneRewardItem = new EventGiftRewardItem();
					oneRewardItem.setUnusedItemPrimaryKey(-1);
					oneRewardItem.setRewardType("item");
					oneRewardItem.setCurrencyValue(vItem.getSellingPrice());	
					oneRewardItem.setStoreId((int) vItem.getStoreVisibleId());
					oneRewardItem.setCatId((int) vItem.getCategorVisibleId());
					oneRewardItem.setVirtualItemId(vItem.getVirtualItemId());
					oneRewardItem.setSenderName("FairyTail");
					oneRewardItem.setRefundedItemName("");
					oneRewardItem.setPercentage("EventItem");
					TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
				}
			}
		}
	}

	/**
	 * Reads the event plants through getPlantsFromFlEventPlantsTable, which is a different query
	 * method from the one the tank path uses.
	 */
	private void postEventGiftingForPlants() {
		EventGiftRewardItem oneRewardItem = null;
		ArrayList<PlantDB> plantsArray = TapFishDataHelper.getInstance().getPlantsFromFlEventPlantsTable();
		if(plantsArray != null) {
			for(int rewardCount =0 ; rewardCount < plantsArray.size(); rewardCount++) {
				oneRewardItem = new EventGiftRewardItem();
				short virtualItemId = plantsArray.get(rewardCount).getVirtualItemID();
				short catId = plantsArray.get(rewardCount).getCategoryID();
				short storeId = plantsArray.get(rewardCount).getStoreID();
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				oneRewardItem.setUnusedItemPrimaryKey(-1);
				oneRewardItem.setRewardType("item");
				oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
				oneRewardItem.setStoreId(storeId);
				oneRewardItem.setCatId(catId);
				oneRewardItem.setVirtualItemId(virtualItemId);
				oneRewardItem.setSenderName("FairyTail");
				oneRewardItem.setRefundedItemName("");
				oneRewardItem.setPercentage("EventItem");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
			}
		}
	}

	/**
	 * Every brick becomes a reward entry here, including the first one that the tank path would
	 * have placed.
	 */
	private void postEventGiftingForFoodBrick () {

		EventGiftRewardItem oneRewardItem = null;
		ArrayList<FoodBrickDB> foodBricksArray = TapFishDataHelper.getInstance().getFoodBricksFromFlEventFoodBrickTable();
		if(foodBricksArray != null) {
			for(int rewardCount =0 ; rewardCount < foodBricksArray.size(); rewardCount++) {
				oneRewardItem = new EventGiftRewardItem();
				short virtualItemId = foodBricksArray.get(rewardCount).getVirtualItemID();
				short catId = foodBricksArray.get(rewardCount).getCategoryID();
				short storeId = foodBricksArray.get(rewardCount).getStoreID();
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, virtualItemId);
				oneRewardItem.setUnusedItemPrimaryKey(-1);
				oneRewardItem.setRewardType("item");
				oneRewardItem.setCurrencyValue(virtualItem.getSellingPrice());	
				oneRewardItem.setStoreId(storeId);
				oneRewardItem.setCatId(catId);
				oneRewardItem.setVirtualItemId(virtualItemId);
				oneRewardItem.setSenderName("FairyTail");
				oneRewardItem.setRefundedItemName("");
				oneRewardItem.setPercentage("EventItem");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
			}
		}
	}
	/**
	 * x is |nextInt| % (screenWidth - 100) + 80, computed in float and truncated, so it lies in
	 * [80, screenWidth - 20). For example, with a width of 800 and a draw of 1234, x = 1234 % 700
	 * + 80 = 614. y follows the same formula with the screen height. A new Random is created on
	 * each call.
	 */
	protected Point getRandomStartPoint() {
		Random coinGenerator = new Random();
		Point position = new Point();
		position.x = (int) (Math.abs(coinGenerator.nextInt()) % (GameUIManager.screenWidth-100.0F) + 80.0F);
		position.y = (int) (Math.abs(coinGenerator.nextInt()) % (GameUIManager.screenHeight-100.0F) + 80.0F);
		return position;
	}
	
	/**
	 * Story-end rewards come from the stored event state. Each "leaderboard_points" reward is
	 * posted at once as a score. Every other reward is rewritten as value_type, such as
	 * "500_coins", or "3_12_45_item" for an item whose value is its ids, and then handed to
	 * refundAndGiftRewards.
	 */
	public void manageStoryEndRewards(int eventId) {
		FolkLoreEventState eventState = TapFishDataHelper.getInstance().retrieveEventState(eventId);
		ArrayList<String> rewards = new ArrayList<String>();
		ArrayList<FolkloreEventEndReward> storyEndRewards = getStoryEndRewardList(eventState.getStoryEndRewards());
		for(FolkloreEventEndReward reward: storyEndRewards) {
			if(reward.getRewardType().equalsIgnoreCase("leaderboard_points")) {
				EventPointsManager pointsManager = new EventPointsManager();
				pointsManager.updateAndPostScore(Integer.parseInt(reward.getRewardValue()));
			}
			else
				rewards.add(new StringBuilder().append(reward.getRewardValue()).append("_").append(reward.getRewardType()).toString());
		}
		// Non-point rewards are passed on only when at least one exists.
		if(rewards.size() > 0)
			refundAndGiftRewards(rewards);
	}
	/**
	 * Splits the string on ":" into entries and each entry on "-" into type then value. For
	 * example, "coins-500:leaderboard_points-20" gives a coins reward of 500 and a points reward
	 * of 20. Entries that do not split into exactly two parts are dropped, including any value
	 * that itself contains "-". A null split result gives an empty list.
	 */
	private ArrayList<FolkloreEventEndReward> getStoryEndRewardList(String rewardString) {
		FolkloreEventEndReward folkloreEventEndReward = null;
		ArrayList<FolkloreEventEndReward> rewards = new ArrayList<FolkloreEventEndReward>();
		String[] itemStrings = TapFishUtil.getSplitedStringwithDelimeter(rewardString, ":");
		if( itemStrings != null) {
			String[] item = null;
			for (int i = 0; i < itemStrings.length; i++) {
				item = TapFishUtil.getSplitedStringwithDelimeter(itemStrings[i], "-");
				if( item != null && item.length == 2) {
					folkloreEventEndReward = new FolkloreEventEndReward();
					folkloreEventEndReward.setRewardType(item[0]);
					folkloreEventEndReward.setRewardValue(item[1]);
					rewards.add(folkloreEventEndReward);
				}
			}
		}
		return rewards;
	}
	/**
	 * Each string is tokenized on "_". If it contains "item" anywhere, it is read as store,
	 * category, item id and type; otherwise as value and type. For example, "3_12_45_item" gives
	 * store 3, category 12, item 45, and "500_coins" gives value 500 with type coins. The four id
	 * and value strings are declared outside the loop with "-1" as their start value, and each
	 * entry overwrites only the ones its form carries.
	 */
	public void refundAndGiftRewards(ArrayList<String> eventUnclaimedRewards) {

		if(eventUnclaimedRewards != null  && eventUnclaimedRewards.size() >0) 
		{
			EventGiftRewardItem rewardItem = null;
			String storeId = "-1";
			String catId = "-1";
			String vId = "-1";
			String currencyValue = "-1";
			String type = null;
			for(String ContestUnclaimedReward: eventUnclaimedRewards) {
				StringTokenizer tokens = new StringTokenizer(ContestUnclaimedReward, "_");
				if(ContestUnclaimedReward.contains("item")) {
					storeId = tokens.nextToken();
					catId = tokens.nextToken();
					vId = tokens.nextToken();
					type = tokens.nextToken();
				}
				else {
					currencyValue = tokens.nextToken();
					type = tokens.nextToken();	
				}

				rewardItem = new EventGiftRewardItem();
				// These entries use sender and event name "Folklore" and "Awarded" in the
				// percentage field, which sets them apart from the "FairyTail"/"EventItem" entries
				// made for event items.
				rewardItem.setSenderName("Folklore");
				rewardItem.setUnusedItemPrimaryKey(-1);
				rewardItem.setRewardType(type);
				rewardItem.setCurrencyValue(TapFishUtil.parseInt(currencyValue));
				rewardItem.setStoreId(TapFishUtil.parseInt(storeId));
				rewardItem.setCatId(TapFishUtil.parseInt(catId));
				rewardItem.setVirtualItemId(TapFishUtil.parseInt(vId));
				rewardItem.setEventName("Folklore");
				rewardItem.setRefundedItemName("");
				rewardItem.setPercentage("Awarded");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(rewardItem);
			}	
		}
	}
	
	@Override
	public void reset() {
		// Removes the folklore bubble-fish love time, drop time, count and reset count, plus the
		// special-item glow flag, from the default preferences.
		TFSharedPreferences defaultPrefences = TFPreferencesManager.getDefaultSharedPreferences();
		defaultPrefences.removeKeyValue("bubbleFishLastLoveTimeFolklore");
		defaultPrefences.removeKeyValue("lastBubbleFishDropTimeFolklore");
		defaultPrefences.removeKeyValue("bubbleFishCountFolklore");
		defaultPrefences.removeKeyValue("EventSpecialItemGlow");
		defaultPrefences.removeKeyValue("bubbleEventResetStateCountFolklore");
	}
	
	/**
	 * Static so it can be used outside a handler instance. It knows exactly two table names and
	 * returns null for any other.
	 */
	public static EventStateTable<? extends EventStateTuple> createEventExpiryTable(String tableName) {
		EventStateTable<? extends EventStateTuple> expiryTable = null;
		if(tableName.equals("free_special_item_key_table")) {
			expiryTable = new FreeSpecialItemIdTable(tableName);
		}
		else if(tableName.equals("event_unused_rewards_table")) {
			expiryTable = new EventGiftRewardsTable(tableName);
		}
		return expiryTable;
	}

	@Override
	public EventState retrieveEventState() {
		// Returns the inherited currentEventState field directly, with no lookup.
		return currentEventState;
	}
}
