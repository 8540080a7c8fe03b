/*
 * Gives the game one entry point for its local database work, forwarding each call either to the
 * player's own database helper or to a helper opened on a neighbor's database. One lazily created
 * static instance holds both helpers. The neighbor helper is used only while SocialManager reports
 * a neighbor showing and openNeighborInstance has created it, so most methods test isAtNeighbor
 * first and otherwise fall back to the user helper. Some methods always target the player's
 * database, some refuse to act at a neighbor and return false, zero, null or an empty string, and
 * the folklore methods act only when the user helper is exactly a FolkloreUserDBHelper. On
 * creation the instance registers itself with the default shared preferences, which then store
 * values through the db_ preference methods near the end.
 */
package com.zaldano.dreamfishseasons.database;

import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.event.NewEventState;
import com.dalrinor.gapi.leaderboard.LeaderBoardDataObject;
import com.dalrinor.gapi.preferences.ISharedPreferencesManager;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.amazoninapp.AmazonPurchaseOrderInfo;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemDB;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFDBModelBaseClass;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.CollectedItemDB;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItem;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.googleinapp.InAppLogger;
import com.zaldano.googleinappbilling.InAppTransactionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Implements the exception-log, event-state and preferences handler interfaces, so one object can
 * be handed to all three subsystems. insertExceptionLog, fetchEventState, insertOrUpdateEventState
 * and the five db_ preference methods are those implementations, and each follows its own routing
 * rule described where it is declared.
 */
public class TapFishDataHelper implements IExceptionDbHandler,IEventStateDatabaseHandler, ISharedPreferencesManager {

	public final static int DATABASE_VERSION = 30;
	public final static String DATABASE_NAME = "tapfish.sqlite";

	public static final String tempDatabaseName = "temp.sqlite";

	/**
	 * Shared instance set by getInstance or getUserDbHelperInstance. onDestroy and
	 * setTapfishDataHelperToNull clear it, so the next getInstance call builds and registers a new
	 * one.
	 */
	private static TapFishDataHelper tapFishDataHelper = null;

	/**
	 * Helper for the player's own database, used by every method that does not route to the
	 * neighbor. onDestroy sets it to null; after that only the methods that null-check it return
	 * defaults, and the rest throw NullPointerException.
	 */
	private UserDBHelper userDBHelper = null;

	/**
	 * Helper for a visited neighbor's database. It stays null until openNeighborInstance and goes
	 * back to null in closeNeighborInstance or resetNeighborDBHelperState; while it is null,
	 * isAtNeighbor is false.
	 */
	private NeighborDBHelper neighborDBHelper = null;

	
	/**
	 * Picks the helper from the class name passed in. Exactly UserDBHelper's class name gives a
	 * newly built UserDBHelper(true); any other string, including an empty one, gives a
	 * FolkloreUserDBHelper. Unlike the boolean constructor, this one never takes
	 * UserDBHelper.getInstance.
	 */
	private TapFishDataHelper(String dbHelperName) {

		if (dbHelperName.equals(UserDBHelper.class.getName())) {
			userDBHelper = new UserDBHelper(true);
		} else {
			userDBHelper = new FolkloreUserDBHelper();
		}
	}

	/**
	 * Picks the helper from the activity that BaseActivity.getContext holds at the moment the
	 * singleton is built. When that activity's class is exactly TapFishFolkloreActivity, a
	 * FolkloreUserDBHelper is made; otherwise the shared UserDBHelper instance is taken with the
	 * given validation flag. Because the choice is fixed at construction, moving between
	 * activities later does not change it.
	 */
	private TapFishDataHelper(boolean validateDb) {

		if (BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
			userDBHelper = new FolkloreUserDBHelper();
		} else {
			userDBHelper = UserDBHelper.getInstance(validateDb);
		}
	}

	/**
	 * Both conditions are needed. The flag can be true before openNeighborInstance runs, and the
	 * helper can remain after the neighbor screen is hidden. For example, neighborShowing true
	 * with a null helper gives false, so the call goes to the player's database instead of
	 * throwing.
	 */
	private boolean isAtNeighbor() {

		return (SocialManager.getInstance().neighborShowing && (neighborDBHelper != null));
	}

	/**
	 * Returns the connection of whichever database is active, so raw SQL run on it follows the
	 * same neighbor routing as the wrapper methods.
	 */
	public SQLiteDatabase getDatabaseConnection() {
	
		SQLiteDatabase returnValue;
		if(isAtNeighbor()){
			returnValue = neighborDBHelper.getDatabaseConnection();
		}else{
			returnValue = userDBHelper.getDatabaseConnection();
		}
		return returnValue;
	}
	
	/**
	 * Always the player's connection, even while a neighbor is showing. Use it when data must come
	 * from or go to the user's own file.
	 */
	public SQLiteDatabase getOwnDatabaseConnection() {
		
		return userDBHelper.getDatabaseConnection();
	}
	
	/**
	 * Builds the singleton with database validation on the first time it is called, then hands it
	 * to the default shared preferences as their DB manager. The class-level lock stops two
	 * threads from creating two instances. Later calls return the existing object unchanged.
	 */
	public synchronized static TapFishDataHelper getInstance() {

		if (tapFishDataHelper == null) {

			tapFishDataHelper = new TapFishDataHelper(true);
			// Set DB Manager reference in the default shared preferences.
			TFSharedPreferences pref = TFPreferencesManager
					.getDefaultSharedPreferences();
			pref.setDBManager(tapFishDataHelper);
		}

		return tapFishDataHelper;
	}

	/**
	 * Same as getInstance, but the validation flag only takes effect when no instance exists yet.
	 * Once one has been built, the argument is ignored.
	 */
	public synchronized static TapFishDataHelper getInstance(boolean validateDb) {

		if (tapFishDataHelper == null) {

			tapFishDataHelper = new TapFishDataHelper(validateDb);
			// Set DB Manager reference in the default shared preferences.
			TFSharedPreferences pref = TFPreferencesManager
					.getDefaultSharedPreferences();
			pref.setDBManager(tapFishDataHelper);
		}
		return tapFishDataHelper;
	}

	/**
	 * Swaps the singleton for one built from a helper class name. getInstance is called first and
	 * may create an instance only so that onDestroy can close its helper. The new instance is then
	 * registered with the shared preferences in place of the old one, so preference reads and
	 * writes move to the new helper's database.
	 */
	public synchronized static TapFishDataHelper getUserDbHelperInstance(
			String dbHelperName) {

		getInstance().onDestroy();
		tapFishDataHelper = null;

		tapFishDataHelper = new TapFishDataHelper(dbHelperName);

		// Set DB Manager reference in the default shared preferences.
		TFSharedPreferences pref = TFPreferencesManager
				.getDefaultSharedPreferences();
		pref.setDBManager(tapFishDataHelper);

		return tapFishDataHelper;
	}

	/**
	 * Drops the static reference without calling onDestroy. The old helpers stay as they are, and
	 * the preferences keep pointing at the old object until a later getInstance registers a new
	 * one.
	 */
	public static void setTapfishDataHelperToNull() {

		tapFishDataHelper = null;
	}

	/**
	 * Stores a freshly built neighbor helper, replacing any earlier one. Routing switches to it
	 * only once SocialManager's neighborShowing flag is also true.
	 */
	public void openNeighborInstance(String databasePath) {

		neighborDBHelper = new NeighborDBHelper();

	}

	/**
	 * Same as the one-argument form, except the neighbor helper is built for the given file name.
	 */
	public void openNeighborInstance(String databasePath, String fileName) {
		neighborDBHelper = new NeighborDBHelper(fileName);

	}

	public void openUserFromNeighborInstance(String databasePath) {
	}

	/**
	 * Destroys and forgets the neighbor helper, so routing returns to the player's database even
	 * if neighborShowing is still true. When no neighbor is open, nothing happens.
	 */
	public void closeNeighborInstance() {
		if (neighborDBHelper != null) {
			neighborDBHelper.onDestroy();
			neighborDBHelper = null;
		}
	}

	/**
	 * The three default-content inserts always go to the player's database, whatever screen is
	 * showing.
	 */
	public void insertDefaultFishInTank() {

		userDBHelper.insertDefaultFishInTank();
	}

	public void insertDefaultDecorationsInTank() {

		userDBHelper.insertDefaultDecorationsInTank();
	}

	public void insertDefaultPlantInTank() {

		userDBHelper.insertDefaultPlantInTank();
	}

	/**
	 * Closes only the active helper's connection; the other helper's connection is left as it is.
	 */
	public void closeConnection() {
		if (isAtNeighbor()) {
			neighborDBHelper.closeConnection();
		} else {
			userDBHelper.closeConnection();
		}
	}

	/**
	 * Routes to the active helper, the pattern that most of the methods below follow.
	 */
	public void FixInstallationTimeProblem() {
		if (isAtNeighbor()) {
			neighborDBHelper.FixInstallationTimeProblem();
		} else {
			userDBHelper.FixInstallationTimeProblem();
		}
	}

	/**
	 * Calls the neighbor helper without the isAtNeighbor test, so openNeighborInstance must
	 * already have run or this throws NullPointerException.
	 */
	public void FixRestoreTimeProblem() {

		neighborDBHelper.FixTimeProblem();

	}

	/**
	 * Acts on the player's own helper whatever the neighbor state.
	 */
	public void FixNeighborDBTimeProblem() {

		userDBHelper.FixTimeProblem();
	}

	/**
	 * Training-event writes and reads follow the neighbor routing. While a neighbor is showing,
	 * they touch that neighbor's training tables, not the player's.
	 */
	public boolean insertTraingingEventData(TFTrainingEventModel event) {
		if (isAtNeighbor())
			return neighborDBHelper.insertTraingingEventData(event);
		return userDBHelper.insertTraingingEventData(event);
	}

	public boolean insertTraingingEventFish(StoreVirtualItem item, String eventID) {
		if (isAtNeighbor()) {
			return neighborDBHelper.insertTraingingEventFish(item, eventID);
		}
		return userDBHelper.insertTraingingEventFish(item, eventID);
	}

	public boolean deleteTrainingEventData() {
		if (isAtNeighbor()) {
			return neighborDBHelper.deleteTrainingEventData();
		}
		return userDBHelper.deleteTrainingEventData();
	}

	public HashMap<StoreVirtualItem, Integer> getTrainingFishlist(
			String eventID, boolean isTrained) {
		if (isAtNeighbor()) {
			return neighborDBHelper.getTrainingFishlist(eventID, isTrained);
		}
		return userDBHelper.getTrainingFishlist(eventID, isTrained);
	}

	/**
	 * Resetting training fish and deleting trained fish touch only the player's data. At a
	 * neighbor they do nothing and report false.
	 */
	public boolean resetTraingingFishData(String eventID) {
		if (!isAtNeighbor()) {
			return userDBHelper.resetTraingingFishData(eventID);
		}
		return false;

	}

	public boolean deleteTrainedFishData(String eventID) {
		if (!isAtNeighbor()) {
			return userDBHelper.deleteTrainedFishData(eventID);
		}
		return false;

	}

	public boolean updateTraingingFishData(String eventID,
			StoreVirtualItem item) {
		if (isAtNeighbor()) {
			return neighborDBHelper.updateTraingingFishData(eventID, item);
		}
		return userDBHelper.updateTraingingFishData(eventID, item);
	}

	public boolean deleteUntrainedFishData(String eventID,
			StoreVirtualItem item) {
		if (isAtNeighbor()) {
			return neighborDBHelper.deleteUntrainedFishData(eventID, item);
		}
		return userDBHelper.deleteUntrainedFishData(eventID, item);
	}

	public boolean updateTraingingEventData(TFTrainingEventModel event) {
		if (isAtNeighbor())
			return neighborDBHelper.updateTraingingEventData(event);
		return userDBHelper.updateTraingingEventData(event);
	}

	public boolean getTrainingEventDataFromDB(String eventID,
			TFTrainingEventModel eventModel) {

		if (isAtNeighbor())
			return neighborDBHelper.getTrainingEventDataFromDB(eventID,
					eventModel);
		return userDBHelper.getTrainingEventDataFromDB(eventID, eventModel);
	}

	/**
	 * Returns 0 at a neighbor, which a caller cannot tell apart from a player who has claimed no
	 * rewards.
	 */
	public int getTrainingEventClaimedRewardCount(
			String trainingEventId) {
		if (!isAtNeighbor())
			return userDBHelper.getTrainingEventClaimedRewardCount(trainingEventId);
		return 0;
	}

	public boolean isEventExsits(String eventID) {
		if (isAtNeighbor()) 
			return neighborDBHelper.isEventExsits(eventID);
		return userDBHelper.isEventExsits(eventID);
	}

	public boolean insertTrainingEventReward(TFTrainingEventRewardModel reward) {
		if (isAtNeighbor())
			return neighborDBHelper.insertTrainingEventReward(reward);
		return userDBHelper.insertTrainingEventReward(reward);
	}

	public ArrayList<TFTrainingEventRewardModel> getTrainingEventRewardlist(
			String eventID) {
		if (isAtNeighbor())
			return neighborDBHelper.getTrainingEventRewardlist(eventID);
		return userDBHelper.getTrainingEventRewardlist(eventID);
	}

	/**
	 * The reward claim and the user update are both left to one helper call. At a neighbor, both
	 * land in the neighbor's database.
	 */
	public boolean setTrainingEventRewardClaimedAndUpdateUser(
			TFTrainingEventRewardModel reward) {
		if (isAtNeighbor())
			return neighborDBHelper.setTrainingEventRewardClaimedAndUpdateUser(reward);
		return userDBHelper
				.setTrainingEventRewardClaimedAndUpdateUser(reward);
	}

	public boolean updateTraingingRewardEventData(TFTrainingEventRewardModel reward) 
    {

	 if (isAtNeighbor())
		return neighborDBHelper.updateTraingingRewardEventData(reward);
	 return userDBHelper.updateTraingingRewardEventData(reward);
	}

	/**
	 * Passes currentSize unchanged to the active helper's upgrade script. The mystery-lab variant
	 * below does the same for that lab.
	 */
	public void runUpgradeBreedingLabScript(
			int currentSize) {
		if (isAtNeighbor())
			neighborDBHelper.runUpgradeBreedingLabScript(currentSize);
		else
			userDBHelper.runUpgradeBreedingLabScript(currentSize);
	}

	public void runUpgradeMysteryBreedingLabScript(
			int currentSize) {
		if (isAtNeighbor())
			neighborDBHelper.runUpgradeMysteryBreedingLabScript(currentSize);
		else
			userDBHelper.runUpgradeMysteryBreedingLabScript(currentSize);
	}

	/**
	 * Trophy insert, lookup and claim all use the same active database, so a trophy claimed at a
	 * neighbor is recorded in the neighbor's file.
	 */
	public boolean insertTrophy(String visibleId) {
		if (isAtNeighbor())
			return neighborDBHelper.insertTrophy(visibleId);
		return userDBHelper.insertTrophy(visibleId);
	}

	public boolean doesTrophyRecordExist(String visibleId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.doesTrophyRecordExist(visibleId);
		return userDBHelper.doesTrophyRecordExist(visibleId);
	}

	public boolean setTrophyClaimedAndUpdateUser(String visibleId) {
		if (isAtNeighbor())
			return neighborDBHelper.setTrophyClaimedAndUpdateUser(visibleId);
		return userDBHelper.setTrophyClaimedAndUpdateUser(visibleId);
	}

	public boolean isTrophyClaimed(String visibleId) {
		if (isAtNeighbor())
			return neighborDBHelper.isTrophyClaimed(visibleId);
		return userDBHelper.isTrophyClaimed(visibleId);
	}

	/**
	 * Minigame chances are kept per minigame id in the active database. setChancesMinigame stores
	 * the awarded count, postConsumedChances stores the played count, and the getters and
	 * areChancesConsumed read them back.
	 */
	public boolean setChancesMinigame(String minigameId,
			int chancesAwarded) {
		if (isAtNeighbor())
			return neighborDBHelper.setChancesMinigame(minigameId,
					chancesAwarded);
		return userDBHelper.setChancesMinigame(minigameId, chancesAwarded);
	}

	public int getAwardedChances(String minigameId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getAwardedChances(minigameId);
		return userDBHelper.getAwardedChances(minigameId);
	}

	public int getConsumedChances(String minigameId) {
		if (isAtNeighbor())
			return neighborDBHelper.getConsumedChances(minigameId);
		return userDBHelper.getConsumedChances(minigameId);
	}

	public boolean postConsumedChances(String minigameId,
			int currentPlayChances) {
		if (isAtNeighbor())
			return neighborDBHelper.postConsumedChances(minigameId,
					currentPlayChances);
		return userDBHelper.postConsumedChances(minigameId, currentPlayChances);
	}

	public boolean areChancesConsumed(String minigameId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.areChancesConsumed(minigameId);
		return userDBHelper.areChancesConsumed(minigameId);
	}

	/**
	 * Returns the helper's count of how many of the given store items are already present in the
	 * active database.
	 */
	public int countAllExistingVirtualItems(
			ArrayList<StoreVirtualItem> virtualItemsArray) {
		if (isAtNeighbor())
			return neighborDBHelper
					.countAllExistingVirtualItems(virtualItemsArray);
		return userDBHelper.countAllExistingVirtualItems(virtualItemsArray);
	}

	public boolean virtualItemExists(String storeId, String categoryId,
			String virtualItemId) {
		if (isAtNeighbor())
			return neighborDBHelper.virtualItemExists(storeId, categoryId,
					virtualItemId);
		return userDBHelper.virtualItemExists(storeId, categoryId, virtualItemId);
	}

	/**
	 * These existence checks are synchronized on this instance, so two threads cannot run them at
	 * once. The static getInstance locks the class object instead, so the two locks do not block
	 * each other.
	 */
	public synchronized boolean fishExists(String storeId,
			String categoryId, String virtualItemId) {
		if (isAtNeighbor())
			return neighborDBHelper.fishExists(storeId, categoryId,
					virtualItemId);
		return userDBHelper.fishExists(storeId, categoryId, virtualItemId);
	}

	public synchronized boolean decorationExists(String storeId,
			String categoryId, String virtualItemId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.decorationExists(storeId, categoryId,
					virtualItemId);
		return userDBHelper.decorationExists(storeId, categoryId, virtualItemId);
	}

	public synchronized boolean plantExists(String storeId, String categoryId,
			String virtualItemId) {
		if (isAtNeighbor())
			return neighborDBHelper.plantExists(storeId, categoryId,
					virtualItemId);
		return userDBHelper.plantExists(storeId, categoryId, virtualItemId);
	}

	public synchronized boolean backgroudExists(String storeId,
			String categoryId, String virtualItemId) {
		if (isAtNeighbor())
			return neighborDBHelper.backgroudExists(storeId, categoryId,
					virtualItemId);
		return userDBHelper.backgroudExists(storeId, categoryId, virtualItemId);
	}

	public synchronized boolean isInInventory(String storeId,
			String categoryId, String virtualItemId) {
		if (isAtNeighbor())
			return neighborDBHelper.isInInventory(storeId, categoryId,
					virtualItemId);
		return userDBHelper.isInInventory(storeId, categoryId, virtualItemId);
	}

	/**
	 * The four timestamps are passed on as strings exactly as given; nothing is parsed or checked
	 * here.
	 */
	public boolean insertConnectLog(String request_recieved_time,
			String response_sent_time, String device_received_time,
			String device_sent_time) {

		if (isAtNeighbor())
			return neighborDBHelper.insertConnectLog(request_recieved_time,
					response_sent_time,
					device_received_time,
					device_sent_time);

		return userDBHelper.insertConnectLog(request_recieved_time,
				response_sent_time,
				device_received_time,
				device_sent_time);

	}

	/**
	 * Exception-log handler. It writes into whichever database is active, so an error raised while
	 * a neighbor is showing is logged in the neighbor's file.
	 */
	@Override
	public boolean insertExceptionLog(String time, String exceptionStackTrace) {

		if (isAtNeighbor()) 
			return neighborDBHelper.insertExceptionLog(time,
					exceptionStackTrace);
		return userDBHelper.insertExceptionLog(time, exceptionStackTrace);

	}

	/**
	 * Order records follow the neighbor routing. isOrderExists reads the same active database, so
	 * a check made at a neighbor does not see orders stored in the player's file.
	 */
	public boolean insertGoogleInappOrder(String orderId, String productId,
			int purchaseState, long purchaseTime) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertGoogleInappOrder(orderId, productId,
					purchaseState, purchaseTime);
		return userDBHelper.insertGoogleInappOrder(orderId, productId,
				purchaseState, purchaseTime);
	}

	public boolean isOrderExists(String orderID) {

		if (isAtNeighbor())
			return neighborDBHelper.isOrderExists(orderID);
		return userDBHelper.isOrderExists(orderID);
	}

	/**
	 * Fills the helper's breedable-fish data from the active database; nothing is returned.
	 */
	public void populateBreedAbleFish() {
		if (isAtNeighbor())
			neighborDBHelper.populateBreedAbleFish();
		else
			userDBHelper.populateBreedAbleFish();
	}

	/**
	 * Lists initiated purchase requests from the active database; at a neighbor that is the
	 * neighbor's file.
	 */
	public ArrayList<AmazonPurchaseOrderInfo> getInitiatedAmazonPurchaseReq() {
		if (isAtNeighbor()) 
			return neighborDBHelper.getInitiatedAmazonPurchaseReq();
		return userDBHelper.getInitiatedAmazonPurchaseReq();
	}


	/**
	 * Takes the three ids as ints, unlike the string-based existence checks above, and answers
	 * from the active database.
	 */
	public boolean isVirtualItemPresent(int storeItemType, int categoryItemId,
			int virtualItemId) {

		if (isAtNeighbor())
			return neighborDBHelper.isVirtualItemPresent(storeItemType,
					categoryItemId,
					virtualItemId);
		return userDBHelper.isVirtualItemPresent(storeItemType, categoryItemId,
				virtualItemId);

	}

	/**
	 * Reads through getVirtualIdListFromTank on the player's helper, whatever screen is showing.
	 * tableName is passed on unchanged.
	 */
	public ArrayList<String> getVirtualIdListFromTankFromNeigbour(int tankID,
			String tableName) {
		return userDBHelper.getVirtualIdListFromTank(tankID,
				tableName);
	}

	public int getBackgroundID(int storeID, int categoryID, int virtualItemID) {
		if (isAtNeighbor())
			return neighborDBHelper.getBackgroundID(storeID, categoryID,
					virtualItemID);
		return userDBHelper.getBackgroundID(storeID, categoryID, virtualItemID);
	}

	/**
	 * Breeding counts are keyed by the parent string and read from the active database.
	 */
	public int getCountofUnlocked(String parentx) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getCountofUnlocked(parentx);
		return userDBHelper.getCountofUnlocked(parentx);
	}

	public int getCountofFish(String parentx) {

		if (isAtNeighbor()) 
			return neighborDBHelper.getCountofFish(parentx);
		return userDBHelper.getCountofFish(parentx);
	}

	public boolean isFishBred(String child) {
		if (isAtNeighbor())
			return neighborDBHelper.isFishBred(child);
		return userDBHelper.isFishBred(child);
	}

	/**
	 * parent2Id is an int while the other two ids are shorts. The insert variant below takes all
	 * three as shorts.
	 */
	public boolean getBreededFish(short visibleId, short parent1Id,
			int parent2Id) {
		if (isAtNeighbor())
			return neighborDBHelper.getBreededFish(visibleId,
					parent1Id, parent2Id);
		return userDBHelper.getBreededFish(visibleId, parent1Id, parent2Id);
	}

	public boolean insertBreededFish(short visibleId, short parent1Id,
			short parent2Id) {
		if (isAtNeighbor()) 
			return neighborDBHelper
					.insertBreededFish(visibleId, parent1Id, parent2Id);
		return userDBHelper.insertBreededFish(visibleId, parent1Id, parent2Id);
	}

	public ArrayList<LevelDB> getIntermediateLevelsList(long currentLevel,
			long fishLevel) {
		if (isAtNeighbor())
			return neighborDBHelper.getIntermediateLevelsList(currentLevel,
					fishLevel);
		return userDBHelper.getIntermediateLevelsList(currentLevel, fishLevel);
	}

	/**
	 * Bookmarked friends always live in the player's database, so they can be read and changed
	 * while a neighbor is showing.
	 */
	public ArrayList<FriendDB> getBookMarkFriends() {
		return userDBHelper.getBookMarkFriends();
	}

	public boolean insertBookMarkFriend(FriendDB friend) {
		return userDBHelper.insertBookmarkFriend(friend);
	}

	/**
	 * Active-event insert, update and deactivation return false at a neighbor without touching
	 * either database. deleteActiveEvent below still routes to the neighbor.
	 */
	public boolean insertActiveEvent(ActiveEventDB activeEvent) {
		if (!isAtNeighbor()) {
			return userDBHelper.insertActiveEvent(activeEvent);
		}
		return false;
	}

	public boolean updateActiveEvent(ActiveEventDB currentActiveEvent) {
		if (!isAtNeighbor()) {
			return userDBHelper.updateActiveEvent(currentActiveEvent);
		}
		return false;
	}

	/**
	 * Global event reward items follow the neighbor routing for insert and delete alike.
	 */
	public boolean insertGlobalRewardItem(
			EventGiftRewardItem eventGiftRewardItem) {

		if (isAtNeighbor())
			return neighborDBHelper.insertGlobalRewardItem(eventGiftRewardItem);
		return userDBHelper.insertGlobalRewardItem(eventGiftRewardItem);

	}

	public boolean deleteBookmarkFriend(FriendDB friend) {

		return userDBHelper.deleteBookmarkFriend(friend);
	}

	public boolean deleteActiveEvent(ActiveEventDB activeEvent) {

		if (isAtNeighbor())
			return neighborDBHelper.deleteActiveEvent(activeEvent);
		return userDBHelper.deleteActiveEvent(activeEvent);
	}

	public boolean markEventInActive(ActiveEventDB currentActiveEvent) {
		if (!isAtNeighbor()) {
			return userDBHelper.markEventInActive(currentActiveEvent);
		}
		return false;
	}

	public boolean deleteNewEventTableRecords(int currentEventUniqueId) {
		if (isAtNeighbor()) 
			return neighborDBHelper
					.deleteNewEventTableRecords(currentEventUniqueId);
		return userDBHelper.deleteNewEventTableRecords(currentEventUniqueId);
	}

	public boolean deleteEventGiftRewardItem(
			EventGiftRewardItem eventGiftRewardItem) {
		if (isAtNeighbor()) 
			return neighborDBHelper.deleteEventGiftRewardItem(eventGiftRewardItem);
		return userDBHelper.deleteEventGiftRewardItem(eventGiftRewardItem);
	}

	/**
	 * Level lookups by number or by XP read the level table of the active database.
	 */
	public LevelDB retrieveLevelInfo(int levelInt) {
		if (isAtNeighbor()) 
			return neighborDBHelper.retrieveLevelInfo(levelInt);
		return userDBHelper.retrieveLevelInfo(levelInt);
	}

	public LevelDB getLevelByXp(
			long intermediateLevelXp) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getLevelByXp(intermediateLevelXp);
		return userDBHelper.getLevelByXp(intermediateLevelXp);
	}

	/**
	 * Returns the breeding cages of the active database.
	 */
	public ArrayList<BreedingTank> populateAllCages() {
		if (isAtNeighbor()) 
			return neighborDBHelper.populateAllCages();
		return userDBHelper.populateAllCages();
	}

	public int getTrainingEventTanksCount() {
		if (isAtNeighbor())
			return neighborDBHelper.getTrainingEventTanksCount();
		return userDBHelper.getTrainingEventTanksCount();
	}

	/**
	 * The cage unlock and the user update go to the helper together with the cage id and the
	 * selected cage object.
	 */
	public boolean setBreedingCageUnlockedAndUpdateUser(int cageId,
			BreedingTank selectedCageDB) {

		if (isAtNeighbor())
			return neighborDBHelper.setBreedingCageUnlockedAndUpdateUser(
					cageId, selectedCageDB);
		return userDBHelper.setBreedingCageUnlockedAndUpdateUser(cageId,
				selectedCageDB);
	}

	public boolean updateBreedFishTime(int cageId,
			BreedingTank selectedCageDB) {

		if (isAtNeighbor())
			return neighborDBHelper.updateBreedFishTime(cageId, selectedCageDB);
		return userDBHelper.updateBreedFishTime(cageId, selectedCageDB);
	}

	/**
	 * Resets the training breed tanks of the active database and returns the helper's result.
	 */
	public boolean resetTrainingBreedTanks() {
		if (isAtNeighbor()) {
			return neighborDBHelper.resetTrainingBreedTanks();
		}

		return userDBHelper.resetTrainingBreedTanks();
	}

	/**
	 * Removes the given inventory entry from the active database.
	 */
	public boolean removeFromInventory(InventoryDB selectedInventoryDb) {

		if (isAtNeighbor())
			return neighborDBHelper.removeFromInventory(selectedInventoryDb);

		return userDBHelper.removeFromInventory(selectedInventoryDb);

	}

	/**
	 * Destroys the user helper and clears both the field and the shared instance; the neighbor
	 * helper is left untouched. Any later call on this object that does not null-check
	 * userDBHelper throws, so callers should obtain a new instance through getInstance.
	 */
	public void onDestroy() {
		userDBHelper.onDestroy();
		userDBHelper = null;

		tapFishDataHelper = null;
	}

	/**
	 * Tanks and backgrounds by id come from the active database.
	 */
	public ArrayList<TankDB> getTanks() {
		if (isAtNeighbor()) 
			return neighborDBHelper.getTanks();

		return userDBHelper.getTanks();
	}

	public BackgroundDB getBackgroundByID(int selectedBackroundID) {
		if (isAtNeighbor()) 
			return neighborDBHelper
					.getBackgroundByID(selectedBackroundID);

		return userDBHelper.getBackgroundByID(selectedBackroundID);
	}

	/**
	 * The four getAll lists always come from the player's database, even while a neighbor is
	 * showing.
	 */
	public ArrayList<BackgroundDB> getAllBackgrounds() {
		return userDBHelper.getAllBackgrounds();
	}

	public ArrayList<DecorationDB> getAllDecorations() {
		return userDBHelper.getAllDecorations();
	}

	public ArrayList<PlantDB> getAllPlants() {
		return userDBHelper.getAllPlants();
	}

	public ArrayList<FishDB> getAllFishes() {
		return userDBHelper.getAllFishes();
	}

	/**
	 * Counts backgrounds in the active database.
	 */
	public int getBackgroundCount() {
		if (isAtNeighbor()) 
			return neighborDBHelper.getBackgroundCount();

		return userDBHelper.getBackgroundCount();
	}

	/**
	 * Returns the helper's int result, not the boolean that most inserts here return.
	 */
	public int insertBackground(BackgroundDB newBgBackgroundDB) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertBackground(newBgBackgroundDB);

		return userDBHelper.insertBackground(newBgBackgroundDB);
	}

	/**
	 * Writes the tank to the active database.
	 */
	public boolean updateTank(Tank tankTobeUpdated) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updateTank(tankTobeUpdated);

		return userDBHelper.updateTank(tankTobeUpdated);
	}

	/**
	 * Reads the player's user row even while a neighbor is showing.
	 */
	public UserDB loadUserFromNeighbor() {

		return userDBHelper.loadUser();
	}

	/**
	 * Returns null once onDestroy has cleared the user helper. Otherwise it reads the player's
	 * user row, never the neighbor's.
	 */
	public UserDB loadUser(boolean checkDBHash) {

		UserDB tfUserDB = null;
		if (userDBHelper != null)
			tfUserDB = userDBHelper.loadUser();

		return tfUserDB;
	}

	/**
	 * Opens a separate temporary helper, reads its user row and calls that helper's onDestroy
	 * before returning. The singleton's own helpers are not touched.
	 */
	public UserDB loadUserfromTempConnection() {
		UserDB tfUserDB = null;
		UserDBHelper tempHelper = UserDBHelper.getTempInstance();
		tfUserDB = tempHelper.loadUser();
		tempHelper.onDestroy();
		return tfUserDB;
	}

	/**
	 * Returns null when no neighbor helper exists. Otherwise it asks that helper for its user with
	 * the flag false, whether or not neighborShowing is set.
	 */
	public UserDB loadNeighborUserModel() {

		UserDB tfUserDB = null;

		if (neighborDBHelper != null)
			tfUserDB = neighborDBHelper.loadUser(false);

		return tfUserDB;
	}

	/**
	 * Returns null without a neighbor helper. This check does not look at neighborShowing either.
	 */
	public UserDB loadNeighbor() {

		UserDB tfUserDB = null;
		if (neighborDBHelper != null)
			tfUserDB = neighborDBHelper.loadNeighbor();

		return tfUserDB;
	}

	/**
	 * Writes to the active database, so at a neighbor the neighbor's user row changes.
	 */
	public boolean updateUser(UserDB userdb) {

		if (isAtNeighbor())
			return neighborDBHelper.updateUser(userdb);
		return userDBHelper.updateUser(userdb);
	}

	/**
	 * Always the player's database. Both the user and the transaction id go to
	 * updateUserAndTranStatus in one call.
	 */
	public boolean updateUserAndUpdateTranStatus(UserDB userdb,
			String transiectionID) {

		return userDBHelper.updateUserAndTranStatus(userdb, transiectionID);
	}

	/**
	 * The FromNeighbor writes in this block go to the player's helper regardless of routing. This
	 * lets code running while a neighbor is showing change the player's own data.
	 */
	public boolean updateUserFromNeigbour(UserDB userModel) {
		return userDBHelper.updateUser(userModel);
	}

	public boolean insertInventoryFishFromNeighbor(Fish fish) {

		return userDBHelper.insertInventoryFishFromNeighbor(fish);
	}

	/**
	 * The routed inventory inserts for fish, decorations, plants and food bricks target the active
	 * database.
	 */
	public boolean insertInventoryFish(Fish fish) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertInventoryFish(fish);
		return userDBHelper.insertInventoryFish(fish);
	}

	public boolean insertInventoryDecorationFromNeighbor(Decoration decoration) {

		return userDBHelper.insertInventoryDecorationFromNeighbor(decoration);
	}

	public boolean insertInventoryDecoration(Decoration decoration) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertInventoryDecoration(decoration);
		return userDBHelper.insertInventoryDecoration(decoration);
	}

	public boolean insertInventoryPlantFromNeighbor(Plant plant) {

		return userDBHelper.insertInventoryPlantFromNeighbor(plant);
	}

	public boolean insertInventoryPlant(Plant plant) {
		if (isAtNeighbor())
			return neighborDBHelper.insertInventoryPlant(plant);
		return userDBHelper.insertInventoryPlant(plant);
	}

	public boolean insertInventoryFoodBrick(FoodBrick foodBrick) {
		if (isAtNeighbor())
			return neighborDBHelper.insertInventoryFoodBrick(foodBrick);
		return userDBHelper.insertInventoryFoodBrick(foodBrick);
	}

	/**
	 * Lists inventory items of the active database.
	 */
	public ArrayList<StoreVirtualItem> retrieveInventoryItem() {
		if (isAtNeighbor()) 
			return neighborDBHelper.retrieveInventoryItem();
		return userDBHelper.retrieveInventoryItem();
	}

	public ArrayList<InventoryItem> getList() {
		if (isAtNeighbor())
			return neighborDBHelper.getList();

		return userDBHelper.getList();
	}

	/**
	 * The routed tank and item inserts below write to the active database.
	 */
	public boolean insertTank(Tank tank) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertTank(tank);
		return userDBHelper.insertTank(tank);
	}

	public boolean insertFishFromNeighbor(Fish fish) {
		return userDBHelper.insertFishFromNeighbor(fish);
	}

	public boolean insertFish(Fish fish) {
		if (isAtNeighbor())
			return neighborDBHelper.insertFish(fish);
		return userDBHelper.insertFish(fish);
	}

	public boolean insertPlantFromNeighbor(Plant plant) {
		return userDBHelper.insertPlantFromNeighbor(plant);
	}

	public boolean insertPlant(Plant plant) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertPlant(plant);
		return userDBHelper.insertPlant(plant);
	}

	public boolean insertShowerDecoration(Decoration decoration) {
		if (isAtNeighbor())
			return neighborDBHelper
					.insertShowerDecoration(decoration);
		return userDBHelper.insertShowerDecoration(decoration);

	}

	public void insertTrainingEventTanks() {
		if (isAtNeighbor())
			neighborDBHelper.insertTrainingEventTanks();
		else
			userDBHelper.insertTrainingEventTanks();
	}

	public boolean insertDecorationFromNeighbor(Decoration decoration) {
		return userDBHelper.insertDecorationFromNeighbor(decoration);
	}

	public boolean insertDecoration(Decoration decoration) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertDecoration(decoration);
		return userDBHelper.insertDecoration(decoration);
	}

	/************ FL Methods *******************/

	public ArrayList<FishDB> getFishesFromFlEventFishTable() {
		// Folklore event tables follow the usual routing for reads.
		if (isAtNeighbor())
			return neighborDBHelper.getFishesFromFlEventFishTable();
		return userDBHelper.getFishesFromFlEventFishTable();
	}

	/**
	 * Always the user helper, so at a neighbor it still returns the player's folklore mystery tank
	 * child ids.
	 */
	public ArrayList<Integer> getFolkloreMysteryTanksChildsID() {

		return userDBHelper.getFolkloreMysteryTanksChildsID();

	}

	/**
	 * Clam insert and delete follow the routing.
	 */
	public boolean insertClam(TFClam clam) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertClam(clam);
		return userDBHelper.insertClam(clam);
	}

	public boolean deleteClam(TFClam clam) {
		if (isAtNeighbor()) 
			return neighborDBHelper.deleteClam(clam);
		return userDBHelper.deleteClam(clam);
	}

	public boolean deleteAllClams() {
		if (isAtNeighbor()) 
			return neighborDBHelper.deleteAllClams();
		return userDBHelper.deleteAllClams();
	}

	/**
	 * Of the clam writes, only the update is synchronized on this instance.
	 */
	public synchronized boolean updateClam(TFClam clam) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updateClam(clam);
		return userDBHelper.updateClam(clam);
	}

	public boolean insertFoodBrick(FoodBrick foodBrick) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertFoodBrick(foodBrick);
		return userDBHelper.insertFoodBrick(foodBrick);
	}

	public boolean updateFish(Fish fish) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updateFish(fish);
		return userDBHelper.updateFish(fish);
	}

	public boolean updateFishDb(FishDB fishdb) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updateFishDb(fishdb);
		return userDBHelper.updateFishDb(fishdb);
	}

	/**
	 * The ids to update arrive in one StringBuilder, and a single fedTime value is passed with
	 * them to the active helper.
	 */
	public boolean updateFedTimeOfAllFish(StringBuilder fishId, long fedTime) {

		if (isAtNeighbor())
			return neighborDBHelper.updateFedTimeOfAllFish(fishId, fedTime);
		return userDBHelper.updateFedTimeOfAllFish(fishId, fedTime);

	}

	public boolean updatePlant(Plant plant) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updatePlant(plant);
		return userDBHelper.updatePlant(plant);
	}

	public boolean updateDecoration(Decoration decoration) {

		if (isAtNeighbor())
			return neighborDBHelper.updateDecoration(decoration);
		return userDBHelper.updateDecoration(decoration);
	}

	public boolean updateFoodBrick(FoodBrick foodBrick) {

		if (isAtNeighbor()) 
			return neighborDBHelper.updateFoodBrick(foodBrick);
		return userDBHelper.updateFoodBrick(foodBrick);
	}

	public boolean deleteFish(Fish fish) {

		if (isAtNeighbor()) 
			return neighborDBHelper.deleteFish(fish);
		return userDBHelper.deleteFish(fish);
	}

	public boolean deleteFishDb(FishDB fishdb) {

		if (isAtNeighbor()) 
			return neighborDBHelper.deleteFishDb(fishdb);
		return userDBHelper.deleteFishDb(fishdb);
	}

	/**
	 * The visible ids arrive as one string. The level, birth date and last-fed time are passed
	 * along with the store and category ids to the active helper.
	 */
	public boolean updateBubbleFishToNormalFishByStoreId(short storeId,
			short categoryId, String visibeIds, long fishLevel,
			long fishBirthDate, long lastFedTime) {

		if (isAtNeighbor())
			return neighborDBHelper.updateBubbleFishToNormalFishByStoreId(
					storeId, categoryId, visibeIds, fishLevel,
					fishBirthDate, lastFedTime);
		return userDBHelper.updateBubbleFishToNormalFishByStoreId(
				storeId, categoryId, visibeIds, fishLevel,
				fishBirthDate, lastFedTime);

	}

	public boolean deletePlant(Plant plant) {
		if (isAtNeighbor()) 
			return neighborDBHelper.deletePlant(plant);
		return userDBHelper.deletePlant(plant);
	}

	public boolean deleteDecoration(Decoration decoration) {

		if (isAtNeighbor()) 
			return neighborDBHelper.deleteDecoration(decoration);
		return userDBHelper.deleteDecoration(decoration);
	}

	public boolean deleteFoodBrick(FoodBrick foodBrick) {
		if (isAtNeighbor()) 
			return neighborDBHelper.deleteFoodBrick(foodBrick);
		return userDBHelper.deleteFoodBrick(foodBrick);
	}

	/**
	 * Method to retrieve fishes from specific tank.
	 * 
	 * @param tankID
	 *            Tank ID
	 * @return list of Fish
	 */
	public ArrayList<FishDB> getFishes(int tankID) {
		// Reads the fishes of the given tank from the active database.
		if (isAtNeighbor()) 
			return neighborDBHelper.getFishes(tankID);
		return userDBHelper.getFishes(tankID);
	}

	public ArrayList<FishDB> getFishesOFNormalTank(int tankID) {
		// The normal-tank reads skip the neighbor routing and return null, rather than throwing,
		// once the user helper is cleared.
		if (userDBHelper != null) 
			return userDBHelper.getFishesOfNormalTank(tankID);
		return null;
	}

	public ArrayList<PlantDB> getPlantsOfNormalTank(int tankID) {
		if (userDBHelper != null)
			return userDBHelper.getPlantsOfNormalTank(tankID);
		return null;
	}

	public ArrayList<DecorationDB> getDecorationsOfNormalTank(
			int tankID) {
		if (userDBHelper != null) 
			return userDBHelper.getDecorationsOfNormalTank(tankID);
		return null;
	}

	public ArrayList<FoodBrickDB> getFoodBricksFromNormalTank(
			int tankID) {
		if (userDBHelper != null) 
			return userDBHelper.getFoodBricksFromNormalTank(tankID);
		return null;
	}

	public ActiveEventDB getActiveEventDB() {
		// Returns null at a neighbor, so callers must check for null before reading the event.
		if (!isAtNeighbor()) 
			return userDBHelper.getActiveEventDB();
		return null;
	}

	public ArrayList<ActiveEventDB> getPendingGiftEvents(
			int eventVersion, String eventid) {
		// Returns null at a neighbor instead of an empty list.
		if (!isAtNeighbor()) 
			return userDBHelper.getPendingGiftEvents(
					eventVersion, eventid);
		return null;
	}

	public ArrayList<EventGiftRewardItem> getGlobalGiftRewardItems() {

		// Returns the global gift reward items of the active database.
		if (isAtNeighbor())
			return neighborDBHelper.getGlobalGiftRewardItems();
		return userDBHelper.getGlobalGiftRewardItems();
	}

	public ArrayList<PlantDB> getPlants(int tankID) {
		if (isAtNeighbor())
			return neighborDBHelper.getPlants(tankID);
		return userDBHelper.getPlants(tankID);
	}

	public ArrayList<PlantDB> getPlantsFromFlEventPlantsTable() {
		if (isAtNeighbor())
			return neighborDBHelper.getPlantsFromFlEventPlantsTable();
		return userDBHelper.getPlantsFromFlEventPlantsTable();
	}

	public int getPlant(int storeID, int categoryID, int virtualItemID,
			int tankID) {
		// Returns the helper's int for a plant matched by store, category, item and tank ids.
		if (isAtNeighbor())
			return neighborDBHelper.getPlant(
					storeID, categoryID, virtualItemID, tankID);
		return userDBHelper.getPlant(
				storeID, categoryID, virtualItemID, tankID);
	}

	public int getFoodBrick(int subStoreId, int storeItemId,
			int virtualItemId) {
		// Both getFoodBrick overloads call the helpers' getBrick. This one matches by store ids,
		// the next by brick type.
		if (isAtNeighbor())
			return neighborDBHelper.getBrick(subStoreId,
					storeItemId, virtualItemId);

		return userDBHelper.getBrick(subStoreId, storeItemId,
				virtualItemId);
	}

	public int getFoodBrick(int brickType) {
		if (isAtNeighbor()) {
			return neighborDBHelper.getBrick(brickType);
		}
		return userDBHelper.getBrick(brickType);
	}

	/**
	 * Returns the helper's int for a decoration matched by store, category, item and tank ids.
	 */
	public int getDecoration(int storeID, int categoryID,
			int virtualItemID, int tankID) {
		if (isAtNeighbor())
			return neighborDBHelper.getDecoration(
					storeID, categoryID, virtualItemID, tankID);
		return userDBHelper.getDecoration(
				storeID, categoryID, virtualItemID, tankID);
	}

	public ArrayList<DecorationDB> getDecorations(int tankId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getDecorations(tankId);
		return userDBHelper.getDecorations(tankId);
	}

	public ArrayList<DecorationDB> getAllDecorationsFromFlEventDecorationTable() {

		if (isAtNeighbor()) 
			return neighborDBHelper.getAllDecorationsFromFlEventDecorationTable();
		return userDBHelper.getAllDecorationsFromFlEventDecorationTable();
	}

	public ArrayList<PlantDB> getAllPlantsFromFlEventPlantTable() {

		if (isAtNeighbor()) 
			return neighborDBHelper.getAllPlantsFromFlEventPlantTable();
		return userDBHelper.getAllPlantsFromFlEventPlantTable();
	}

	/**
	 * Clams of all tanks or of one tank come from the active database.
	 */
	public ArrayList<ClamDB> getAllClams() {
		if (isAtNeighbor()) 
			return neighborDBHelper.getAllClams();
		return userDBHelper.getAllClams();
	}

	public ArrayList<ClamDB> getClams(int tankId) {
		if (isAtNeighbor())
			return neighborDBHelper.getClams(tankId);
		return userDBHelper.getClams(tankId);
	}

	public ArrayList<FoodBrickDB> getFoodBricksFromNeighbour(
			int tankId) {
		// Reads the player's food bricks for the tank id even while a neighbor is showing.
		return userDBHelper.getFoodBricks(tankId);
	}

	public ArrayList<FoodBrickDB> getFoodBricks(int tankId) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getFoodBricks(tankId);
		return userDBHelper.getFoodBricks(tankId);
	}

	public void upgradeUser() {
		// Writes a new UserDB with primary key 1 and fixed values: 100000 coins, bucks, offer
		// coins and offer bucks, experience 1520000, level 79 and selected tank 1. Fields not set
		// here keep the UserDB constructor's values, and updateUser routes as usual, so at a
		// neighbor the neighbor's row is written.
		UserDB userd = new UserDB();
		userd.setBucks(100000L);
		userd.setCoins(100000L);
		userd.setExperience(1520000L);
		userd.setSelectedTankID(1);
		userd.setLevel(79);
		userd.setOfferCoins(100000L);
		userd.setOfferBucks(100000L);
		userd.setPrimaryKey(1);
		// Reads the Chowkidar value from the same new object before setting it, so it stays at
		// whatever the constructor gave it.
		userd.setChowkidar(userd.getChowkidar());
		updateUser(userd);
	}

	public ArrayList<StoreVirtualItem> getAllNonDownloadedStoreItems(
			int storeItemType) {
		// Lists store items not yet downloaded, for the given item type, from the active database.
		if (isAtNeighbor()) 
			return neighborDBHelper.getAllNonDownloadedStoreItems(storeItemType);

		return userDBHelper.getAllNonDownloadedStoreItems(storeItemType);
	}

	public ArrayList<StoreVirtualItem> getNeighborItemsToDownload(int neighborTankId , boolean isRestore)
	{
		// Uses the neighbor helper with no routing test, so openNeighborInstance must have run.
		// isRestore is passed through.
		return neighborDBHelper.getNeighborItemsToDownload(neighborTankId , isRestore);
	}

	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(int tankId,boolean isreastore)
	{
		// Routes on the isreastore flag rather than on isAtNeighbor. True reads from the neighbor
		// helper, which must then exist; false reads from the player's database.
		if (isreastore) {
			return neighborDBHelper.getRestoreItemsToDownload(tankId,isreastore);
		}
		return userDBHelper.getRestoreItemsToDownload(tankId,isreastore);
	}

	public ArrayList<StoreVirtualItem> getBreedTanksNondownloadedItems() {
		// Lists non-downloaded items of the breed tanks in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.getBreedTanksNondownloadedItems();
		return userDBHelper
				.getBreedTanksNondownloadedItems();
	}

	// ===============================================================================
	// Current EVENT
	// ===============================================================================

	public void fedFishesInTanks(long currTime) {

		// Passes currTime to the active helper's feeding pass; nothing is returned.
		if (isAtNeighbor())
			neighborDBHelper.fedFishesInTanks(currTime);
		else
			userDBHelper.fedFishesInTanks(currTime);

	}

	public void reviveFishInTanks(HashMap<String, ArrayList<Integer>> updateFishInTank) {
		// The map of tank keys to fish id lists is passed unchanged to the active helper.
		if (isAtNeighbor())
			neighborDBHelper.reviveFishInTanks(updateFishInTank);
		else
			userDBHelper.reviveFishInTanks(updateFishInTank);
	}

	public void cleanTanks(long currTime) {

		// Passes currTime to the active helper's tank-cleaning pass.
		if (isAtNeighbor())
			neighborDBHelper.cleanTanks(currTime);
		else
			userDBHelper.cleanTanks(currTime);


	}

	public String db_getCurrentEventId() {
		// The current event id and version are read and written in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.db_getCurrentEventId();

		return userDBHelper.db_getCurrentEventId();
	}

	public boolean db_setEventVersion(int version, String eventId) {
		if (isAtNeighbor())
			return neighborDBHelper.db_setEventVersion(version, eventId);
		return userDBHelper.db_setEventVersion(version, eventId);
	}

	/**
	 * Empties the named table in the active database. The name goes to the helper unchanged, so at
	 * a neighbor the neighbor's table is cleared.
	 */
	public void db_emptyTableWithName(String tableName) {
		if (isAtNeighbor())
			neighborDBHelper.db_emptyTableWithName(tableName);
		else
			userDBHelper.db_emptyTableWithName(tableName);
	}

	public void db_setNewEventData(String newEventId, int version, boolean maleOrFemale) {
		// Stores the new event id, version and the male-or-female flag in the active database;
		// nothing is returned.
		if (isAtNeighbor())
			neighborDBHelper.db_setNewEventData(newEventId, version, maleOrFemale);
		else
			userDBHelper.db_setNewEventData(newEventId, version, maleOrFemale);
	}

	public boolean db_isPartOfEventRecording(TapFishConstant.eventAttractionItemType type,
			String itemId) {
		// Event recording is keyed by the attraction item type and the item id.
		if (isAtNeighbor())
			return neighborDBHelper.db_isPartOfEventRecording(type, itemId);
		return userDBHelper.db_isPartOfEventRecording(type, itemId);
	}

	public int db_addEventRecordItem(String item) {
		// Returns the helper's int for the added record item.
		if (isAtNeighbor())
			return neighborDBHelper.db_addEventRecordItem(item);
		return userDBHelper.db_addEventRecordItem(item);
	}

	public boolean db_insertRecordEvent(TapFishConstant.eventAttractionItemType type,
			String itemId) {
		if (isAtNeighbor())
			return neighborDBHelper.db_insertRecordEvent(type, itemId);
		return userDBHelper.db_insertRecordEvent(type, itemId);
	}

	public boolean db_isVirtualItemPresentInGameState(
			int objectId, int storeId) {
		// objectId and storeId identify the item in the active game state; the next method checks
		// the inventory instead.
		if (isAtNeighbor())
			return neighborDBHelper.db_isVirtualItemPresentInGameState(objectId, storeId);
		return userDBHelper.db_isVirtualItemPresentInGameState(objectId, storeId);
	}

	public boolean db_isVitemPresentInInventory(int objectId,
			int storeId) {
		if (isAtNeighbor())
		return neighborDBHelper.db_isVitemPresentInInventory(objectId, storeId);
		return userDBHelper.db_isVitemPresentInInventory(objectId, storeId);
	}

	public boolean db_setEventTutorialDoneFor(String eventId) {
		// Tutorial completion is stored per event id in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.db_setEventTutorialDoneFor(eventId);
		return userDBHelper.db_setEventTutorialDoneFor(eventId);
	}

	public boolean db_isCurrentEventTutorialDone(String eventId) {
		if (isAtNeighbor())
			return neighborDBHelper.db_isCurrentEventTutorialDone(eventId);
		return userDBHelper.db_isCurrentEventTutorialDone(eventId);
	}

	public boolean db_getPrimaryFishType(String eventId) {
		// Returns the helper's boolean for the event's primary fish type.
		if (isAtNeighbor())
			return neighborDBHelper.db_getPrimaryFishType(eventId);
		return userDBHelper.db_getPrimaryFishType(eventId);
	}

	public int db_getEventCountFor(TapFishConstant.eventAttractionItemType type,
			String itemId) {
		// Returns the stored count for the type and item; the increment method below raises it by
		// amountToIncrement.
		if (isAtNeighbor())
			return neighborDBHelper.db_getEventCountFor(type, itemId);
		return userDBHelper.db_getEventCountFor(type, itemId);
	}

	public void setEventRewardClaimedAndUpdateUser( 
			TapFishConstant.eventAttractionItemType type,
			String itemId, int amount) {
		// The claim and the user update go through one helper call. Nothing is returned, so a
		// failed claim is not reported here.
		if (isAtNeighbor())
			neighborDBHelper.setEventRewardClaimedAndUpdateUser(type, itemId, amount);
		else
			userDBHelper.setEventRewardClaimedAndUpdateUser(type, itemId, amount);
	}

	public void db_incrementEventCountFor(TapFishConstant.eventAttractionItemType type,
			String itemId, int amountToIncrement) {
		if (isAtNeighbor())
			neighborDBHelper.db_incrementEventCountFor(type, itemId, amountToIncrement);
		else
			userDBHelper.db_incrementEventCountFor(type, itemId, amountToIncrement);
	}

	public boolean deleteCompleteTankbyID(int tankId) {
		// Deletes the tank with this id and returns the helper's result.
		if (isAtNeighbor()) {
			return neighborDBHelper.deleteCompleteTankbyID(tankId);
		} else {
			return userDBHelper.deleteCompleteTankbyID(tankId);
		}
	}

	public ArrayList<FishDB> populateMysteryBreedAbleFish() {
		// Mystery breeding reads for all tanks or for one tank follow the routing.
		if (isAtNeighbor())
			return neighborDBHelper.populateMysteryBreedAbleFish();
		else
			return userDBHelper.populateMysteryBreedAbleFish();
	}

	public ArrayList<FishDB> populateMysteryBreedAbleFishofCurrentTank(int tankId) {
		if (isAtNeighbor())
			return neighborDBHelper.populateMysteryBreedAbleFishofCurrentTank(tankId);
		else
			return userDBHelper.populateMysteryBreedAbleFishofCurrentTank(tankId);
	}

	public int[] getMysteryBreedsWithParent(ArrayList<FishDB> fishesAtCurrentTank, int parentId, boolean getAll) {
		// getAll is passed through, and the helper's int array is returned as is.
		if (isAtNeighbor())
			return neighborDBHelper.getMysteryBreedsWithParent(fishesAtCurrentTank, parentId, getAll);
		else
			return userDBHelper.getMysteryBreedsWithParent(fishesAtCurrentTank, parentId, getAll);
	}

	public ArrayList<BreedingTank> populateAllMysteryCages() {
		// Returns the mystery cages of the active database.
		if (isAtNeighbor()) 
			return neighborDBHelper.populateAllMysteryCages();
		return userDBHelper.populateAllMysteryCages();
	}

	public boolean getMysteryBreededFish(short visibleId, short parent1Id,
			int parent2Id) {

		// parent2Id is an int here, while the insert below takes shorts plus a cage id.
		if (isAtNeighbor()) 
			return neighborDBHelper.getMysteryBreededFish(visibleId, parent1Id, parent2Id);
		return userDBHelper.getMysteryBreededFish(visibleId, parent1Id, parent2Id);
	}

	public boolean insertMysteryBreededFish(short visibleId, short parent1Id,
			short parent2Id, short cageID) {

		if (isAtNeighbor()) 
			return neighborDBHelper.insertMysteryBreededFish(visibleId, parent1Id, parent2Id,cageID);
		return userDBHelper.insertMysteryBreededFish(visibleId, parent1Id, parent2Id,cageID);
	}

	public boolean updateMysteryBreedTank(int cageId, BreedingTank selectedCageDB) {

		// At a neighbor this calls updateMysteryBreedFishTime, while for the player it calls
		// updateMysteryBreedTank. Both receive the cage id and the cage object.
		if (isAtNeighbor()) 
			return neighborDBHelper.updateMysteryBreedFishTime(cageId, selectedCageDB);
		return userDBHelper.updateMysteryBreedTank(cageId, selectedCageDB);
	}

	public boolean setMysteryCageUnlockedAndUpdateUser(int cageId, BreedingTank selectedCageDB) {

		// The unlock and the user update are passed to the active helper together.
		if (isAtNeighbor()) 
			return neighborDBHelper.setMysteryCageUnlockedAndUpdateUser(cageId,selectedCageDB);
		return userDBHelper.setMysteryCageUnlockedAndUpdateUser(cageId,selectedCageDB);
	}

	public HashMap<String, TFBreedingEventRewardModel> 
	db_getDataFromBreedingEventRewardTable() {

		// Both breeding-event reads return maps keyed by string, built by the active helper.
		if (isAtNeighbor())
			return neighborDBHelper.db_getDataFromBreedingEventRewardTable();
		return userDBHelper.db_getDataFromBreedingEventRewardTable();
	}

	public HashMap<String, TFBreedingEventModel> 
	db_getDataFromBreedingEventTable() {

		if (isAtNeighbor())
			return neighborDBHelper.db_getDataFromBreedingEventTable();
		return userDBHelper.db_getDataFromBreedingEventTable();
	}

	public int db_insertDBModel(TFDBModelBaseClass model) {

		// Generic model insert and update take any TFDBModelBaseClass and return the helper's int.
		// Delete below returns nothing.
		if (isAtNeighbor())
			return neighborDBHelper.db_insertDBModel(model);
		return userDBHelper.db_insertDBModel(model);
	}

	public int setBreedingEventRewardClaimedAndUpdateUser(TFDBModelBaseClass model) {

		// Returns the helper's int result for the claim, unlike the boolean claims elsewhere.
		if (isAtNeighbor())
			return neighborDBHelper.setBreedingEventRewardClaimedAndUpdateUser(model);
		return userDBHelper.setBreedingEventRewardClaimedAndUpdateUser(model);
	}

	public int db_updateDBModel(TFDBModelBaseClass model) {

		if (isAtNeighbor())
			return neighborDBHelper.db_updateDBModel(model);
		return userDBHelper.db_updateDBModel(model);
	}

	public void db_deleteDBModel(TFDBModelBaseClass model) {
		if (isAtNeighbor())
			neighborDBHelper.db_deleteDBModel(model);
		else
			userDBHelper.db_deleteDBModel(model);

	}

	public boolean createGoogleInAppPurchaseGiftTable(SQLiteDatabase db){

		// The caller supplies the SQLiteDatabase, which is passed on with the request instead of
		// the helper's own connection being chosen here.
		if (isAtNeighbor()) 
			return neighborDBHelper.createGoogleInAppPurchaseGiftTable(db);
		return userDBHelper.createGoogleInAppPurchaseGiftTable(db);
	}

	public boolean isTableExist(String tableName,SQLiteDatabase db){
		
		// Checks the named table on the connection the caller passes, through the active helper.
		if (isAtNeighbor()) 
			return neighborDBHelper.isTableExist(tableName, db);
		return userDBHelper.isTableExist(tableName, db);
	}

	public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo giftInfo){

		// Writes the gift record through the active helper's own connection. The overload further
		// down takes an explicit connection.
		if (isAtNeighbor()) 
			return neighborDBHelper.insertGoogleInAppPurchaseGiftRecord(giftInfo);
		return userDBHelper.insertGoogleInAppPurchaseGiftRecord(giftInfo);
	}

	public boolean insertGoogleInAppPurchaseGiftRecordFromNeigbor(GoogleInappGiftInfo giftInfo)
	{
		return insertGoogleInAppPurchaseGiftRecordFromNeigbor(giftInfo);
	}
	
	public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo giftInfo,SQLiteDatabase db){

		// Overload that passes a caller-given connection along with the gift record.
		if (isAtNeighbor()) 
			return neighborDBHelper.insertGoogleInAppPurchaseGiftRecord(giftInfo,db);
		return userDBHelper.insertGoogleInAppPurchaseGiftRecord(giftInfo,db);
	}

	public ArrayList<GoogleInappGiftInfo> getAllGoogleInAppPurchaseGift(){

		// Gift records are listed and deleted in the active database.
		if (isAtNeighbor()) 
			return neighborDBHelper.getAllGoogleInAppPurchaseGift();
		return userDBHelper.getAllGoogleInAppPurchaseGift();
	}

	public boolean deleteGoogleInAppPurchase(GoogleInappGiftInfo giftInfo){

		if (isAtNeighbor()) 
			return neighborDBHelper.deleteGoogleInAppPurchase(giftInfo);
		return userDBHelper.deleteGoogleInAppPurchase(giftInfo);
	}
	
	// Quest related methods

	public boolean db_addQuest(int questId, String info,int status) {

		// Adds a quest row with the given info and status to the active database.
		if (isAtNeighbor()) 
			return neighborDBHelper.db_addQuest(questId, info,status);
		return userDBHelper.db_addQuest(questId, info,status);
	}

	public boolean setQuestRewardClaimedAndUpdateUser(int questId, String info,int status,boolean isNeighbor){
		// Routes on the caller's isNeighbor flag, not on isAtNeighbor. Passing true while no
		// neighbor helper is open throws NullPointerException.
		if (isNeighbor) 
			return neighborDBHelper.setQuestRewardClaimedAndUpdateUser(questId, info, status);
		return userDBHelper.setQuestRewardClaimedAndUpdateUser(questId, info, status);
	}


	public boolean db_updateQuest(int questId, String info,int status,boolean isNeighbor){
		// Same caller-chosen routing as the reward claim above.
		if (isNeighbor) 
			return neighborDBHelper.db_updateQuest(questId, info, status);
		return userDBHelper.db_updateQuest(questId, info, status);
	}

	public HashMap<String, TFQuestModel> db_getUserQuestData(){

		// Always reads quest data from the player's database.
		return userDBHelper.db_getUserQuestData();
	}
	
	// InApp logging related methods
	public boolean tfInappLogger_doesRecordExist(String transactionId)
	{
		// In-app log lookups and writes follow the neighbor routing.
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_doesRecordExist(transactionId);
		return userDBHelper.tfInappLogger_doesRecordExist(transactionId);
	}
	
	public int tfInappLogger_Insert(InAppLogger logObject)
	{
		// Returns the helper's int result for the inserted log object.
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_Insert(logObject);
		return userDBHelper.tfInappLogger_Insert(logObject);
	}
	
	// Updates a column for the given transaction id
	public boolean tfInappLogger_Update(String trId, String ColumnName, String columnVal)
	{
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_Update(trId, ColumnName, columnVal);
		return userDBHelper.tfInappLogger_Update(trId, ColumnName, columnVal);
	}
	
	// Updates a column for the given transaction id, given its current status
	public boolean tfInappLogger_Update(String trId, String columnName, String columnVal, String matchingCondition)
	{
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_Update(trId, columnName, columnVal, matchingCondition);
		return userDBHelper.tfInappLogger_Update(trId, columnName, columnVal, matchingCondition);
	}
	
	/**
	 * This functions returns last inserted record in inApp Log
	 */
	public InAppLogger getLastInsertedInAppLogObjectForCurrentTransaction()
	{
	    // Reads from the active database, so at a neighbor it reads the neighbor's in-app log.
	    if (isAtNeighbor())
		return neighborDBHelper.getLastInsertedInAppLogObjectForCurrentTransaction();
	    return userDBHelper.getLastInsertedInAppLogObjectForCurrentTransaction();
	}
	
	// Returns the transaction id of the record whose column matches the value
	public String tfInappLogger_GetTid(String columnName, String columnValue)
	{
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_GetTid(columnName, columnValue);
		return userDBHelper.tfInappLogger_GetTid(columnName, columnValue);
	}
	
	public boolean tfInappLogger_delete(String trId)
	{
		// Deletes the log record for this transaction id in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.tfInappLogger_delete(trId);
		return userDBHelper.tfInappLogger_delete(trId);
	}
	
	public boolean deleteRecordsOnTransactionComplete(String transactionId)
	{
		// Deletes the records tied to the transaction id in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.deleteRecordsOnTransactionComplete(transactionId);
		return userDBHelper.deleteRecordsOnTransactionComplete(transactionId);
	}
	
	public InAppLogger getInAppObjectByField(String columnName, String columnValue)
	{
		// Looks up one log object by a column name and value in the active database.
		if (isAtNeighbor())
			return neighborDBHelper.getInAppObjectByField(columnName, columnValue);
		return  userDBHelper.getInAppObjectByField(columnName, columnValue);
	}
	
	public ArrayList<BreedingTank> populateAllTrainingEventTanks() {
		// Training-event tanks and their breeding records follow the routing, like the mystery
		// ones.
		if (isAtNeighbor()) 
			return neighborDBHelper.populateAllTrainingEventTanks();
		return userDBHelper.populateAllTrainingEventTanks();
	}

	public boolean getTrainingEventBreededFish(short visibileId, short parent1Id, int parent2Id) {
		if (isAtNeighbor()) 
			return neighborDBHelper.getTrainingEventBreededFish(visibileId, parent1Id, parent2Id);
		return userDBHelper.getTrainingEventBreededFish(visibileId, parent1Id, parent2Id);
	}

	public boolean insertTrainingEventBreededFish(short visibileId, short parent1Id, short parent2Id, short cageID) {
		if (isAtNeighbor()) 
			return neighborDBHelper.insertTrainingEventBreededFish(visibileId, parent1Id, parent2Id,cageID);
		return userDBHelper.insertTrainingEventBreededFish(visibileId, parent1Id, parent2Id,cageID);
	}

	public boolean updateTrainingEventBreedFishTime(int cageId, BreedingTank selectedCageDB) {
		if (isAtNeighbor()) 
			return neighborDBHelper.updateTrainingEventBreedFishTime(cageId, selectedCageDB);
		return userDBHelper.updateTrainingEventBreedFishTime(cageId, selectedCageDB);
	}

	public boolean isNotificationIdExists(String id) {
		// The isDiscarded argument of the two writes below is a string handed to the helper as is.
		if (isAtNeighbor())
			return neighborDBHelper.isNotificationIdExists(id);
		return userDBHelper.isNotificationIdExists(id);
	}

	public boolean isNotificationIdDiscardrd(String id) {
		if (isAtNeighbor())
			return neighborDBHelper.isNotificationIdDiscardrd(id);
		return userDBHelper.isNotificationIdDiscardrd(id);
	}

	public boolean updateInappNotificationId(String id, String isDiscarded) {
		if (isAtNeighbor())
			return neighborDBHelper.updateInappNotificationId(id, isDiscarded);
		return userDBHelper.updateInappNotificationId(id, isDiscarded);
	}

	public boolean insertInappNotificationId(String id, String isDiscarded) {

		if (isAtNeighbor())
			return neighborDBHelper.insertInappNotificationId(id, isDiscarded);
		return userDBHelper.insertInappNotificationId(id, isDiscarded);

	
	}

	 @Override
    public NewEventState fetchEventState(int eventId) {
	// Event-state handler. It reads from the active database, so at a neighbor the neighbor's
	// state is returned.
	if(isAtNeighbor())
	    return neighborDBHelper.fetchEventState(eventId);
	else
	    return userDBHelper.fetchEventState(eventId);
    }

    @Override
    public synchronized void insertOrUpdateEventState(NewEventState eventState, boolean update)
    {
	// Writes only to the player's database and is skipped silently at a neighbor or after
	// onDestroy. The update flag is passed to the helper, and the method is synchronized on this
	// instance.
	if(!isAtNeighbor() && userDBHelper!=null)
	    userDBHelper.insertOrUpdateEventState(eventState,update);
    }

	public boolean insertAmazonInappRecord(String requestId, StoreVirtualItem item, String isHardOrSoft) {
		// Stores a purchase request id with its store item and the hard-or-soft marker the caller
		// gives.
		if (isAtNeighbor())
			return neighborDBHelper.insertAmazonInappRecord(requestId,item,isHardOrSoft);
		return userDBHelper.insertAmazonInappRecord(requestId,item,isHardOrSoft);
	}

	public boolean updateAmazonInappRecord(String requestId, String conditon){
		// Updates the record for the request id with the given condition string in the active
		// database.
		if (isAtNeighbor())
			return neighborDBHelper.updateAmazonInappRecord(requestId, conditon);
		return userDBHelper.updateAmazonInappRecord(requestId, conditon);
	}
	
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(
			ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int columnStoreId, int columnCategoryId, int columnVirtualItemId,
			int tankId,boolean isRestore) {
		// Routes on isRestore, like the two-argument overload. True needs an open neighbor helper.
		if (isRestore) {
			return neighborDBHelper
					.getRestoreItemsToDownload(virtualItems, tableName,
							columnStoreId, columnCategoryId,
							columnVirtualItemId, tankId, isRestore);

		}
		
			return userDBHelper.getRestoreItemsToDownload(virtualItems,
					tableName, columnStoreId, columnCategoryId,
					columnVirtualItemId, tankId, isRestore);
		
	}

	public int retreiveSelectedTankId(boolean isNeigbour)
	{
		// Always asks the neighbor helper and passes isNeigbour through, so the helper must be
		// open first.
		return neighborDBHelper.retreiveSelectedTankId(isNeigbour);
	}
	
	public ArrayList<StoreVirtualItem> getBackGroundToDownload(
			ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int columnStoreId, int columnCategoryId, int columnVirtualItemId,
			int tankId, boolean isRestore,int backGroundId) {
		
		// With isRestore true the neighbor helper is asked; with false the player's helper gets
		// the same arguments. Either way backGroundId is passed instead of isRestore.
		if (isRestore) {
			return neighborDBHelper.getBackGroundToDownload(virtualItems,
					tableName, columnStoreId, columnCategoryId,
					columnVirtualItemId, tankId, backGroundId);
		}
		return userDBHelper.getBackGroundToDownload(virtualItems,
				tableName, columnStoreId, columnCategoryId,
				columnVirtualItemId, tankId, backGroundId);
	}
	
	public ArrayList<StoreVirtualItem> getBackGroundToDownload(
			ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int columnStoreId, int columnCategoryId, int columnVirtualItemId,
			int tankId,boolean isRestore) {
		
		// This overload has no background id and passes isRestore on to whichever helper the flag
		// selects.
		if (isRestore) {
			return neighborDBHelper.getBackGroundToDownload(virtualItems,
					tableName, columnStoreId, columnCategoryId,
					columnVirtualItemId, tankId,isRestore);
		}
		
		return userDBHelper.getBackGroundToDownload(virtualItems, tableName,
				columnStoreId, columnCategoryId, columnVirtualItemId,
				tankId, isRestore);
			
	}
	
	public ArrayList<StoreVirtualItem> getBreedableFishesToDownload(
			ArrayList<StoreVirtualItem> virtualItems) {
		// Filters the given items through the active helper's breedable-fish check.
		if (isAtNeighbor())
			return neighborDBHelper.getBreedableFishesToDownload(virtualItems);
		return userDBHelper.getBreedableFishesToDownload(virtualItems);
	}

	public void addInventoryItemToList(InventoryDB inventoryDB) {
		 // Always the player's helper; returns nothing.
		 userDBHelper.addInventoryItemToList(inventoryDB);
	}
	
	public boolean updateLeaderboardLastSuccessScore(long lastSuccessScore, String gameId) {
		// Leaderboard writes act only on the player's database and return false at a neighbor.
		if (!isAtNeighbor())
			return userDBHelper.updateLbLastSuccessScore(lastSuccessScore, gameId);
		return false;
	}
	
	public String getLeaderboardInfo(String gameId) {
		// Returns an empty string at a neighbor rather than null.
		if (!isAtNeighbor())
			return userDBHelper.getLeaderboardInfo(gameId);
		return "";
	}
	
	public boolean updateLbTempLastSuccessScore(long lastScore, String gameId) {
		if (!isAtNeighbor())
			return userDBHelper.updateLbTempLastSuccessScore(lastScore, gameId);
		return false;
	}
	
	public boolean updateLbEventPoints(long eventPoints, String gameId) {
		if (!isAtNeighbor())
			return userDBHelper.updateLbEventPoints(eventPoints, gameId);
		return false;
	}
	
	public boolean updateLeaderboardInfo(String info, String gameId) {
		if (!isAtNeighbor())
			return userDBHelper.updateLeaderboardInfo(info, gameId);
		return false;
	}
	
	public boolean updateLbCurrentTier(String currentTier, String gameId) {
		if (!isAtNeighbor())
			return userDBHelper.updateLbCurrentTier(currentTier, gameId);
		return false;
	}
	
	public void clearLeaderBoardScore(String gameId) {
		// Does nothing at a neighbor.
		if (!isAtNeighbor())
			userDBHelper.clearLeaderBoardScore(gameId);
	}
	
	public LeaderBoardDataObject getLeaderBoardDetail(String gameId) {
		// The leaderboard reads below skip the neighbor test and always read the player's
		// database.
		return userDBHelper.getLeaderBoardData(gameId);
	}
	
	public int getLbTempLastSuccessScore(int gameId) {
		return userDBHelper.getLbTempLastSuccessScore(gameId);
	}
	
	public int getLbEventPoints(int gameId) {
		return userDBHelper.getLbEventPoints(gameId);
	}
	
	public int getLeaderboardInfo(int gameId) {
		// This int overload returns the last success score, unlike the String overload above,
		// which returns the stored info string.
		return userDBHelper.getLbLastSuccessScore(gameId);
	}
	
	public void convertInventoryBubbleFishesToNormal() {
		// Acts on the player's inventory whatever is showing.
		userDBHelper.convertInventoryBubbleFishesToNormal();
	}
	
	public boolean updateLBFirstResponse(String value, String table) {
		// Passes the value and table name unchanged to the player's helper.
		return userDBHelper.updateLBFirstResponse(value, table);
	}

	public Stack<InAppTransactionStatus> getPendingInAppSkusWithStatus(){
		// Pending in-app transactions always live in the player's database. This overload returns
		// all of them as a Stack, and the next looks one up by order id.
		return userDBHelper.getAllPendingTransactions();
	}

	public InAppTransactionStatus getPendingInAppSkusWithStatus(String orderId){
		return userDBHelper.getPendingInAppSkusStatus(orderId);
	}

	public boolean updateStatusPendingInAppSku(String orderId, int status){
		// Status updates, inserts and deletes of pending transactions are keyed by order id.
		return userDBHelper.updateStatusOfPendingInAppTransaction(orderId, status); 
	}

	public boolean insertInAppTransactionStatus(InAppTransactionStatus appTransactionStatus){
		return userDBHelper.insertInAppTransactionStatus(appTransactionStatus);
	}

	public boolean deleteInAppTransactionStatus(String orderId){
		return userDBHelper.deleteInAppTransactionStatus(orderId);
	}
	
	/**
	 * Returns true whenever a neighbor is showing, so a false result always refers to the player's
	 * database.
	 */
	public boolean isUserDBIntegrityOk()
	{
		if(!isAtNeighbor()) {
			return userDBHelper.isUserDBIntegrityOk();
		}
		// the neighbor database is not checked
		else {
			return true;
		}
	}
	
	public TapFishConstant.DBHelperState getUserDBHelperState()
	{
		// Reads the state of the player's helper; throws after onDestroy.
		return userDBHelper.getHelperState();
	}
	
	public boolean checkNeighborDBHelperState()
	{
		// Returns false when no neighbor helper exists, the same value a helper reporting a false
		// state would give.
		return neighborDBHelper != null ? neighborDBHelper.getHelperState(): false;
	}
	
	public void resetNeighborDBHelperState()
	{
		// Resets the neighbor helper's state and drops it without calling its onDestroy, unlike
		// closeNeighborInstance.
		if(neighborDBHelper != null)
		{
			neighborDBHelper.resetHelperState();
			neighborDBHelper = null;
		}
	}
	
	public boolean insertFbCompetitionRecord(FbCompetitionRecord fbRecord){
		// Competition records always use the player's database, whatever is showing.
		return userDBHelper.insertFbCompetitionRecord(fbRecord);
	}
	public boolean updateFbCompetitionRecord(FbCompetitionRecord fbRecord){
		return userDBHelper.updateFbCompetitionRecord(fbRecord);
	}
	public FbCompetitionRecord getFbCompetitionRecord(int eventId, String userId){
		return userDBHelper.getFbCompetitionRecord(eventId, userId);
	}
	public boolean deleteFbCompetitionRecord(String userId){
		return userDBHelper.deleteFbCompetitionRecord(userId);
	}
	public HashMap<String, FbCompetitionRecord> getAllFbCompetitionRecord(int eventId){
		return userDBHelper.getAllFbCompetitionRecord(eventId);
	}
	public boolean deleteFbCompetitionAllRecords(int eventId){
		return userDBHelper.deleteFbCompetitionAllRecords(eventId);
	}

    public boolean insertNeighborDBIdentification()
    {
		// Returns false when no neighbor helper is open. It does not check neighborShowing.
		if(neighborDBHelper != null) {
            return neighborDBHelper.insertNeighborDBIdentification();
		}
		return false;
    }

    public boolean flushFolkLoreEventTables(boolean deleteCompletionStates)
    {
    	// Folklore flushing and lab-table setup run only on the player's database, and are skipped
    	// at a neighbor or after onDestroy.
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		return userDBHelper.flushFolkLoreEventTables(deleteCompletionStates);
    	}
    	return false;
    }
    
    public void insertDefaultDataInFolkloreBreedingTables(int rowCount_mysteryLabTank, int rowCount_breedingLabTankTable)
    {
    	// Both row counts are passed together to the helper's default-data insert.
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.insertDefaultDataInFolkloreBreedingTables(rowCount_mysteryLabTank, rowCount_breedingLabTankTable);
    	}
    }
    public int getMysteryLabTableRowsCount()
    {
    	// Returns 0 at a neighbor or with no helper, the same value as an empty table.
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		return userDBHelper.getMysteryLabTableRowsCount();
    	}
    	return 0;
    }
    
    public int getBreedingLabTableRowsCount()
    {
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		return userDBHelper.getBreedingLabTableRowsCount();
    	}
    	return 0;
    }
    
    public void insertMysteryLabTanksInTable(int startingUnlockId)
    {
    	// The insert and remove methods below pass startingUnlockId unchanged to the player's
    	// helper.
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.insertMysteryLabTanksInTable(startingUnlockId);
    	}
    }
    
    public void insertBreedingLabTanksInTable(int startingUnlockId)
    {
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.insertBreedingLabTanksInTable(startingUnlockId);
    	}
    }
    
    public void removeMysteryLabTankFromTable(int startingUnlockId)
    {
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.removeMysteryLabTankFromTable(startingUnlockId);
    	}
    }
    
    public void unlockAllFolkloreMysteryLabTanksFromTable()
    {
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.unlockAllFolkloreMysteryLabTanksFromTable();
    	}
    }
    
    public void removeBreedingLabTankFromTable(int startingUnlockId)
    {
    	if(!isAtNeighbor() && userDBHelper!=null)
    	{
    		userDBHelper.removeBreedingLabTankFromTable(startingUnlockId);
    	}
    }
    
    
    public ArrayList<FoodBrickDB> getFoodBricksFromFlEventFoodBrickTable()
    {
		// Folklore food bricks follow the normal routing, unlike the folklore-only methods that
		// follow.
		if(isAtNeighbor())
		{
			return neighborDBHelper.getFoodBricksFromFlEventFoodBrickTable();
		}
		return userDBHelper.getFoodBricksFromFlEventFoodBrickTable();
    }
    
    public boolean insertCollectedItems(HashMap<String, ArrayList<Collectible>> clItem)
    {
    	boolean isInserted = false;
    	// Folklore-only. It acts only when the user helper's runtime class is exactly
    	// FolkloreUserDBHelper, compared by name, so a subclass of it would not qualify; otherwise
    	// it returns false. The same test guards the folklore methods below.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isInserted = ((FolkloreUserDBHelper)userDBHelper).insertCollection(clItem);
    	}
    	return isInserted;
    }
    
    public boolean moveFolkloreFishToInventory(ArrayList<FishDB> fishList)
    {
    	boolean isFishMoved = false;
    	// Moves the listed fish through the folklore helper and returns false when that helper is
    	// not in use.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isFishMoved = ((FolkloreUserDBHelper)userDBHelper).moveFishToInventory(fishList);
    	}
    	return isFishMoved;
    }
    
    public boolean movePlantsToInventory(ArrayList<PlantDB> plantList)
    {
    	boolean isPlantMoved = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isPlantMoved = ((FolkloreUserDBHelper)userDBHelper).movePlantsToInventory(plantList);
    	}
    	return isPlantMoved;
    }

    public boolean moveDecorationsToInventory(ArrayList<DecorationDB> decorationList)
    {
    	boolean isDecoMoved = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isDecoMoved = ((FolkloreUserDBHelper)userDBHelper).moveDecorationsToInventory(decorationList);
    	}
    	return isDecoMoved;
    }

    public void moveFoodBricksToInventory()
    {
    	// Returns nothing, so a skipped move is not reported to the caller.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		((FolkloreUserDBHelper)userDBHelper).moveFoodBricksToInventory();
    	}
    }
    
    public ArrayList<CollectedItemDB> getCollections()
    {
    	ArrayList<CollectedItemDB> collection = null;
    	// Returns null when the helper is not the folklore one.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		collection = ((FolkloreUserDBHelper)userDBHelper).getCollections();
    	}
    	return collection;
    }
    
    public boolean updateCollectedItems(int collectionId, int artifactId, int count) {
      	boolean isUpdated = false;
    	// The collection id, artifact id and count go to the folklore helper unchanged.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isUpdated = ((FolkloreUserDBHelper)userDBHelper).updateCollectedItems(collectionId, artifactId, count);
    	}
    	return isUpdated;
	}
    
	public boolean insertCollectionState(int collectionId, int state) {
		boolean isUpdated = false;
    	// Collection states are stored per collection id in the folklore database.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isUpdated = ((FolkloreUserDBHelper)userDBHelper).insertCollectionState(collectionId, state);
    	}
    	return isUpdated;
	}

	public boolean updateCollectionState(int collectionId, int collectionCompletedState) {
		boolean isUpdated = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isUpdated = ((FolkloreUserDBHelper)userDBHelper).updateCollectionState(collectionId, collectionCompletedState);
    	}
    	return isUpdated;
	}

	public int getCollectionState(int collectionId) {
		// Starts at -1, which is returned unchanged when the helper is not the folklore one.
		int state = -1;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		state = ((FolkloreUserDBHelper)userDBHelper).getCollectionState(collectionId);
    	}
    	return state;
	}
	
	public FolkLoreEventState retrieveEventState(int eventID)
	{
		// Returns null when the folklore helper is not in use, so callers must handle a missing
		// state.
		FolkLoreEventState eventState = null;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		eventState = ((FolkloreUserDBHelper)userDBHelper).retrieveEventState(eventID);
    	}
    	return eventState;
	}
	
	public boolean updateEventState(FolkLoreEventState eventState)
	{
		boolean isUpdated = false;
    	// The folklore event-state update and insert return false when the folklore helper is not
    	// in use.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isUpdated = ((FolkloreUserDBHelper)userDBHelper).updateEventState(eventState);
    	}
    	return isUpdated;
	}
	
	public boolean insertEventState(FolkLoreEventState eventState)
	{
		boolean isInserted = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isInserted = ((FolkloreUserDBHelper)userDBHelper).insertEventState(eventState);
    	}
    	return isInserted;
	}
	
	public boolean insertSpecialItems(SpecialItem specialItem)
	{
		// Special items are stored only through the folklore helper; the update calls its
		// updateSpecialItem.
		boolean result = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).insertSpecialItems(specialItem);
    	}
    	return result;
	}
	
	public boolean updateSpecialItems(SpecialItem specialItem)
	{
		boolean result = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).updateSpecialItem(specialItem);
    	}
    	return result;
	}
	
	public SpecialItem getSpecialItem(int id)
	{
		// Returns null both when the folklore helper is not in use and when the helper finds
		// nothing.
		SpecialItem result = null;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).getSpecialItem(id);
    	}
    	return result;
	}
	
	public ArrayList<SpecialItem> getSpecialItems()
	{
		ArrayList<SpecialItem> result = null;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).getSpecialItems();
    	}
    	return result;
	}
    
    public boolean fl_db_addQuest(int questId, String questMetaData, int status) 
	{
	   	boolean result = false;
    	
		// The folklore quest methods call the folklore helper's own quest methods directly, with
		// no neighbor check, unlike db_addQuest above.
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
	    {
			result = ((FolkloreUserDBHelper)userDBHelper).db_addQuest(questId, questMetaData, status);
	    }
	    return result;
   }
    
    public HashMap<String, TFQuestModel> fl_db_getUserQuestData()
	{	   	
	   	HashMap<String, TFQuestModel> result = null;
	   	
	   	// Returns null when the folklore helper is not in use.
	   	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
	   	{
	   		result = ((FolkloreUserDBHelper)userDBHelper).db_getUserQuestData();
	   	}
	   	
		return result;
	}
    
    public boolean fl_db_updateQuest(int questId, String changeableValues, int status, boolean isRanker)
  	{
    	boolean result = false;
    	
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
	   	{
    		result = ((FolkloreUserDBHelper)userDBHelper).db_updateQuest(questId, changeableValues, status);
	   	}
    	
    	return result;
  	}
    
    public boolean fl_setQuestRewardClaimedAndUpdateUser(int questId, String changeableValues, int status, boolean isRanker)
  	{   	
    	boolean result = false;
    	
     	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).setQuestRewardClaimedAndUpdateUser(questId, changeableValues, status);
    	}
     	
     	return result;
   	}
    
    public boolean startDBTransaction()
    {
    	boolean startTransaction = false;
    	
    	// Transaction control exists only for the folklore helper. Each of these three calls
    	// returns false otherwise, so callers should check the result before relying on a
    	// transaction.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		startTransaction = ((FolkloreUserDBHelper)userDBHelper).startDBTransaction();
    	}
    	return startTransaction;
    }
    
	public boolean endDBTransaction()
	{
		boolean endTransaction = false;
		
		// Returns false without ending anything when the folklore helper is not in use.
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
			endTransaction = ((FolkloreUserDBHelper)userDBHelper).endDBTransaction();
    	}
		return endTransaction;
	}

	public boolean markDBTransactionSuccessfull()
	{
		boolean transactionSuccesfull = false;

		// Returns false when the folklore helper is not in use.
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
			transactionSuccesfull = ((FolkloreUserDBHelper)userDBHelper).markDBTransactionSuccessfull();
    	}
		
		return transactionSuccesfull;
	}
	
	public int getNumOfMystryBreedUnlockedTanks()
	{
		int unlockedBreedTankCount = 0;
		// Both unlocked-tank counts return 0 when there is no user helper, and neither applies
		// neighbor routing.
		if(userDBHelper != null)
		unlockedBreedTankCount = userDBHelper.getNumOfMystryBreedUnlockedTanks();
		
		return unlockedBreedTankCount;
	}
	
	public int getNumberOfBreedUnlockedTanks()
	{
		int unlockedBreedTankCount = 0;
		if(userDBHelper != null)
		unlockedBreedTankCount = userDBHelper.getNumberOfBreedUnlockedTanks();
		
		return unlockedBreedTankCount;
	}

	// ====================================================================
	// SHARED PREFERENCES
	// ====================================================================
	 
	@Override
	public void db_addValue(String key, String value, String valueType)
	{
	    // Preference writes go to the player's database only. They are dropped without error once
	    // the helper has been cleared.
	    if (userDBHelper != null)
	    {
		userDBHelper.db_addValue(key, value, valueType);
	    }

	}
	
	@Override
	public void db_createPreferencesTable()
	{
	    // Creates the preferences table through the player's helper when one exists.
	    if (userDBHelper != null)
	    {
		userDBHelper.db_createPreferencesTable();
	    }
	}
	
	@Override
	public HashMap<String, Object> db_loadAllValues()
	{
	    // Never returns null. An empty map comes back when no helper exists or when the helper
	    // returns null, so the preferences can iterate the result directly.
	    HashMap<String, Object> db_values = new HashMap<String, Object>();
	    if (userDBHelper != null)
	    {
		db_values = userDBHelper.db_loadAllValues();
		if (db_values == null)
		{
		    db_values = new HashMap<String, Object>();
		}
	    }
	    return db_values;
	}
	
	@Override
	public void db_removeValue(String key, boolean deletePriorEntries)
	{
	    // deletePriorEntries is passed through with the key; nothing happens without a helper.
	    if (userDBHelper != null)
	    {
		userDBHelper.db_removeValue(key, deletePriorEntries);
	    }
	}
	
	@Override
	public void db_updateValue(String key, String value, String valueType)
	{
	    // Updates the key's value and type through the player's helper when one exists.
	    if (userDBHelper != null)
	    {
		userDBHelper.db_updateValue(key, value, valueType);
	    }
	}

	// Mass gifting
	public boolean insertMassGiftingRewardItem(
			MassGiftRewardItem massGiftRewardItem) {
		// Mass-gift rows live only in the player's database. At a neighbor or after onDestroy,
		// writes return false and reads return null.
		if (!isAtNeighbor() && userDBHelper != null)
		{
			return userDBHelper.insertMassGiftingRewardItem(massGiftRewardItem);
		}
		return false;
	}

	public boolean deleteMassGiftingRewardItem(String giftToDelete)
	{
		if (!isAtNeighbor() && userDBHelper != null) 
		{
			return userDBHelper.deleteMassGiftingRewardItem(giftToDelete);
		}
		return false;
	}
	
	public void deleteAllAckedAndClaimedGiftsFromDB()
	{
		// Does nothing at a neighbor or without a helper.
		if (!isAtNeighbor() && userDBHelper != null) 
		{
			userDBHelper.deleteAllAckedAndClaimedGiftsFromDB();
		}
	}

	public boolean updateMassGiftingRewardItemsAcked(MassGiftRewardItem massGiftRewardItem)
	{
		if (!isAtNeighbor() && userDBHelper != null) {
			return userDBHelper.updateMassGiftingRewardItemsAcked(massGiftRewardItem);
		}
		return false;
	}
	
	public boolean updateMassGiftingRewardItemsClaimed(MassGiftRewardItem massGiftRewardItem)
	{
		if (!isAtNeighbor() && userDBHelper != null) {
			return userDBHelper.updateMassGiftingRewardItemsClaimed(massGiftRewardItem);
		}
		return false;
	}
	
	public HashMap<String, MassGiftRewardItem> getMassGiftingRewardItems()
	{
		if (!isAtNeighbor() && userDBHelper != null) {
			return userDBHelper.getMassGiftingRewardItems();
		}
		return null;
	}

	// FL MiniGame
	
	public boolean insertMiniGameState(MiniGameDB db)
	{
		boolean isInserted = false;
    	// Folklore minigame state is stored through the folklore helper and looked up by game id
    	// and config name.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isInserted = ((FolkloreUserDBHelper)userDBHelper).insertMiniGameState(db);
    	}
    	return isInserted;
	}
	
	public MiniGameDB getMiniGameState(int gameId,String configName)
	{
		MiniGameDB db = null;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		db = ((FolkloreUserDBHelper)userDBHelper).getMiniGameState(gameId,configName);
    	}
    	return db;
	}
	
	public boolean updateMinigameState(MiniGameDB db)
	{
		boolean isUpdated = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isUpdated = ((FolkloreUserDBHelper)userDBHelper).updateMinigameState(db);
    	}
    	return isUpdated;
	}
	
	public boolean deleteMiniGameState(int gameId,String configName)
	{
		boolean isDeleted = false;
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isDeleted = ((FolkloreUserDBHelper)userDBHelper).deleteMiniGameState(gameId,configName);
    	}
    	return isDeleted;
	}
	
	// Event completion status
	
	public boolean updateFLEventCompletionStatus(int eventId,int tankId)
	{
		boolean isCompletionInserted = false;
    	// Passes the event and tank ids to the folklore helper's insert-or-update, so one call
    	// covers both cases.
    	if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		isCompletionInserted = ((FolkloreUserDBHelper)userDBHelper).insertOrUpdateFLEventCompletionStatus(eventId,tankId);
    	}
    	return isCompletionInserted;
	}
	
	public boolean isFLEventGiftTankAwarded(int eventId)
	{
		boolean result = false;
		// Returns false when the folklore helper is not in use, the same value as a gift tank not
		// yet awarded.
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).isGiftTankAwarded(eventId);
    	}
		return result;
	}
	
	public boolean insertGiftTank(Tank giftTank)
	{
		boolean result = false;
		// The gift inserts below write tanks and items only through the folklore helper and return
		// false otherwise.
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
			result = ((FolkloreUserDBHelper)userDBHelper).insertGiftTank(giftTank);
    	}
		return result;
	}
	
	public boolean isTankIdExistsInTanksTable(int tankId)
	{
		// Checks the player's tanks table only; returns false at a neighbor.
		if (!isAtNeighbor() && userDBHelper != null) {
			return userDBHelper.isTankIdExistsInTanksTable(tankId);
		}
		return false;
	}
	
	public int getGiftTankID(int eventId)
	{
		// Returns 0 when the folklore helper is not in use.
		int result = 0;
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).getGiftTankID(eventId);
    	}
		return result;
	}
	
	public boolean insertGiftDecoration(Decoration dbDeco)
	{
		boolean result = false;
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).insertGiftDecoration(dbDeco);
    	}
		return result;
	}
	
	public boolean insertGiftPlant(Plant plantDb)
	{
		boolean result = false;
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).insertGiftPlant(plantDb);
    	}
		return result;
	}
	
	public boolean insertGiftFish(Fish fishdb)
	{
		boolean result = false;
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).insertGiftFish(fishdb);
    	}
		return result;
	}
	
	public boolean insertGiftFoodBrick(FoodBrick fishdb)
	{
		boolean result = false;
		if(userDBHelper != null && userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))
    	{
    		result = ((FolkloreUserDBHelper)userDBHelper).insertGiftFoodBrick(fishdb);
    	}
		return result;
	}
	
	// Pre-added gift items
	
	public int getPreAddedValueFromFLFishTable(int giftValue)
	{
		// The pre-added value lookups return 0 at a neighbor or with no helper; giftValue is
		// passed through unchanged.
		if(!isAtNeighbor() && userDBHelper != null)
		{
			return userDBHelper.getPreAddedValueFromFLFishTable(giftValue);
		}
		return 0;
	}
	
	public int getPreAddedValueFromFLPlantTable(int giftValue)
	{
		if(!isAtNeighbor() && userDBHelper != null)
		{
			return userDBHelper.getPreAddedValueFromFLPlantTable(giftValue);
		}
		return 0;
	}
	
	public int getPreAddedValueFromFLDecorationTable(int giftValue)
	{
		if(!isAtNeighbor() && userDBHelper != null)
		{
			return userDBHelper.getPreAddedValueFromFLDecorationTable(giftValue);
		}
		return 0;
	}
	
	// Promotional feature

	public boolean removePromotionDataForType(int promotionType) {
		boolean result = false;
		// Promotion data uses the reverse of the folklore test. It runs only when the user helper
		// is not exactly FolkloreUserDBHelper, and returns false or null otherwise.
		if (userDBHelper != null && !userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName())) {
			result = userDBHelper.removePromotionDataForType(promotionType);
		}
		return result;
	}

	public boolean updatePromotionItem(String itemId, PromotionItemDB pItemDB) {
		boolean result = false;
		if (userDBHelper != null && !userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName())) {
			result = userDBHelper.updatePromotionItem(itemId, pItemDB);
		}
		return result;
	}

	public PromotionItemDB retrievePromotionItem(String itemId,
			int promotionType, int promotionId) {

		PromotionItemDB result = null;
		// Looks up a promotion item by item id, promotion type and promotion id; the next overload
		// looks up by type alone.
		if (userDBHelper != null && !userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName())) {
			result = userDBHelper.retrievePromotionItem(itemId, promotionType, promotionId);
		}
		return result;
	}

	public PromotionItemDB retrievePromotionItem(int pType) {

		PromotionItemDB result = null;
		if (userDBHelper != null && !userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName())) {
			result = userDBHelper.retrievePromotionItem(pType);
		}
		return result;
	}

	public boolean insertPromotionItem(String itemId, PromotionItemDB pItemDB) {

		boolean result = false;
		// Inserts the promotion item under itemId through the non-folklore helper.
		if (userDBHelper != null && !userDBHelper.getClass().getName().equals(FolkloreUserDBHelper.class.getName())) {
			result = userDBHelper.insertPromotionItem(itemId, pItemDB);
		}
		return result;
	}

	// Level mapping for the user
	
	// Inserts level metadata used for user level mapping
	public void insertLevelMetadata(ArrayList<Integer> levels , 
			ArrayList<Integer> xp, 
			ArrayList<Integer> rewardCoins,
			ArrayList<Integer> rewardBucks) {

		// Level metadata is written to the player's database regardless of neighbor state, and
		// skipped when no helper exists.
		if (userDBHelper != null) {
			userDBHelper.insertLevelMetadata(levels, xp, rewardCoins, rewardBucks);
		}
	}
	
	// Retrieves level metadata from the local database
	public ArrayList<LevelDB> retrieveLevelDetailsFromDB(){
		// Starts with an empty list, so a cleared helper yields an empty list rather than null.
		ArrayList<LevelDB> levels = new ArrayList<LevelDB>();
		if(userDBHelper != null) {
			levels = userDBHelper.retrieveLevelDetailsFromDB();
		}
		return levels;
	}
	
}
