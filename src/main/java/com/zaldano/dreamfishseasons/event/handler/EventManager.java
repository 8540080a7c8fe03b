/*
 * Runs the breeding event and loads the newer store-driven events. It builds an EventModel from
 * the first active item of a store and keeps per-event counters in the local database. It answers
 * the UI's questions about progress, rewards, catch attempts and time left. One lazily created
 * instance holds the shared state: the parsed model, the notification badge count, tutorial flags
 * and retry settings read from server config. initializeEventData must run before most getters,
 * which read the model directly. Progress rows use the keys "objectId-storeId" for rewards and
 * attractions and "fish1Id-fish2Id" for breeding, so the reset, update, increment and query
 * methods must all build keys the same way.
 */
package com.zaldano.dreamfishseasons.event.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.EventHandlerFactory;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveStartMessage;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.EventAttractionItem;
import com.zaldano.dreamfishseasons.event.model.EventBreedResult;
import com.zaldano.dreamfishseasons.event.model.EventModel;
import com.zaldano.dreamfishseasons.event.model.EventReward;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventHandler;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.ReviveFishPopup;
import com.zaldano.dreamfishseasons.popup.TapFishPopupListener;
import com.zaldano.dreamfishseasons.popup.listener.FishPopupListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {

	public static int FIRST_SCREEN = 0;
	public static int SECOND_SCREEN = 1;
	public static int THIRD_SCREEN = 2;
	/**
	 * Created by getInstance on first use and never cleared, so every caller shares the same event
	 * state.
	 */
	private static EventManager _eventManager = null;
	public boolean isClamAnimationDone = true;
	
	public boolean neighborInProgress = false;
	
	/**
	 * Changed only through setHasEventOneExpired; no method here sets it on its own.
	 */
	private boolean hasEventOneExpired = false;

	/**
	 * Store last passed to initializeEvent, whose active flag and categories produced the current
	 * model.
	 */
	private StoreModel store = null;
	/**
	 * Mirrors the store's active flag. Both initializeEvent and isAnyEventAvailable write it, and
	 * isEventActive and the live checks require it.
	 */
	private boolean eventEnable = false;
	/**
	 * Stays null until an active store item is found. Later loads refill the same object rather
	 * than replacing it.
	 */
	private EventModel _eventData = null;
	/**
	 * Reward virtual items in reward order, built by downloadRewards the first time getRewards is
	 * called and reused after that.
	 */
	private ArrayList<StoreVirtualItem> rewards = null;
	int breedCount = 0;
	private short tutorialStep = 0;
	private boolean tutorialRunning = false;
	private boolean isTutorialInProgress = false;
	public boolean showDeepDiveTutorial = false;
 
	/**
	 * Message text built by the move-to-inventory helpers and shown by showEventOneMessage.
	 * addEventParentFishToTank empties it first so an old message is not shown again.
	 */
	String eventOneMessage = "";
	
	public boolean isSubReadyToUnload = false;
	/**
	 * Attempts allowed in one retry window. Read from config in the constructor, falling back to
	 * 4.
	 */
	private int eventMaxTryCount = 0;
	/**
	 * Length of a retry window. It is added to and compared with GameTimeUtil's current time,
	 * which the time methods treat as seconds, so the fallback of 6000 is 100 minutes.
	 */
	private long eventNextTryTime = 0;
	

	/**
	 * Badge count of rewards that have been reached but not yet claimed.
	 * initializeNotificationCount rebuilds it from zero; the claim and breed methods step it down
	 * or up by one.
	 */
	private int notificationCount = 0;
	
	
	
	/**
	 * Cached copy of the database tutorial-done flag for the current event id.
	 */
	private boolean tutorialDone = false;
	private boolean parentFishDownloadInstantiated = false;
	

	/**
	 * Replaced with an empty map on each initializeEventData call.
	 */
	HashMap<String, Bitmap> virtualItemBitmapHashMap = null;

	
	/**
	 * Reads both retry settings from the custom attributes of the server config. A missing key, an
	 * unparsable value or an unloaded config makes that read throw, and each setting then falls
	 * back to its own default on its own.
	 */
	private EventManager() {
		
		try{
			int _eventTryMaxCount = Integer.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("eventMaxTryCount"));
			eventMaxTryCount = _eventTryMaxCount;
		}catch(Exception e){
			GapiLog.e("EventManager", e);
			eventMaxTryCount = 4;
		}
		
		
		
		try{
			long _eventNextTryTime = Long.parseLong( GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("eventNextTryTime"));
			eventNextTryTime = _eventNextTryTime;
		}catch (Exception e) {
			GapiLog.e("EventManager", e);
			eventNextTryTime = 6000L;
		}
		
	}

	/**
	 * Returns object of event manager
	 * 
	 * @return
	 */
	public static EventManager getInstance() {
		// The first call runs the constructor and so reads config; every later call returns the
		// same object.
		if (_eventManager == null) {
			_eventManager = new EventManager();
		}
		return _eventManager;
	}

	/**
	 * Get raw event data
	 * 
	 * @return
	 */
	public EventModel getRawEventData() {

		return _eventData;

	}
	
	/**
	 * Get raw event data of fish1
	 * 
	 * @return
	 */
	public StoreVirtualItem getRawEventDataFish1() {

		// Raw fish1 as configured in the store item, unlike getFirstEventFish, which may return
		// fish2 depending on the stored primary flag.
		return (_eventData != null) ? _eventData.getFish1() : null;

	}
	
	/**
	 * Get raw event data fish2
	 * 
	 * @return
	 */
	public StoreVirtualItem getRawEventDataFish2() {

		return (_eventData != null) ? _eventData.getFish2(): null;

	}

	/**
	 * Set the event data
	 * 
	 * @param vi
	 *            , event virtual item
	 */
	private void setEventData(StoreVirtualItem vi) {
		// The model is created once and then refilled, so code holding it from getRawEventData
		// sees the new values.
		if (_eventData == null) {
			_eventData = new EventModel();
		}
		

		_eventData.setId(vi.getId());
		_eventData.setEventName(vi.getName());
		_eventData.setMinLevel("" + vi.getLevel());
		// Missing fish attributes become "0". getfish cannot split that into three parts, so the
		// fish ends up null and isEventDataValid reports the event as invalid.
		String fishOne = TapFishUtil.strVal(
				vi.getAttribute("_event_fish_one"), "0");
		String fishTwo = TapFishUtil.strVal(
				vi.getAttribute("_event_fish_two"), "0");
		// The start is kept as a string of milliseconds. The time methods parse it back and divide
		// by 1000 to compare it with game seconds.
		String startTime = ""
				+ Util.getZoneIndependentTime(vi.getLimitStartTime());
		String eventTrophyId = TapFishUtil.strVal(
				vi.getAttribute("_trophy_id"), "0");
		// Lifetime is a count of hours as a string; the time methods multiply it by 3,600,000 to
		// get milliseconds.
		String lifeTime = vi.getLimitNoOfHours();
		String message = TapFishUtil.strVal(
				vi.getAttribute("_messages"), "");
		String breedResults = TapFishUtil.strVal(
				vi.getAttribute("_breeding_resultss"), "");
		String rewards = TapFishUtil.strVal(
				vi.getAttribute("_rewardss"), "");
		String[] messages;

		_eventData.setFish1Id(fishOne);
		_eventData.setFish2Id(fishTwo);

		_eventData.setFish1(getfish(fishOne));
		_eventData.setFish2(getfish(fishTwo));
		_eventData.setEventStartTime(startTime);
		_eventData.setEventTrophyId(eventTrophyId);
		_eventData.setEventLifeTime(lifeTime);

		messages = getMessagesText(message);
		// getMessagesText leaves a slot null when that message failed to parse, so each of the
		// first two messages falls back to an empty string.
		_eventData.setMsg1((messages[0] != null) ? messages[0] : "");
		_eventData.setMsg2((messages[1] != null) ? messages[1] : "");

		_eventData.setBreedingResult(getBreedingResult(breedResults));
		_eventData.setRewards(getRewards(rewards));
		// The version of the events store is saved on the model so checkEventStatus can write it
		// to the database for this event id.
		_eventData.setEventVersion((int)GapiConfig.getInstance().responseObject.getStoreVersionForKey("Events"));

	}
	

	/**
	 * Get the Fish from the saved string
	 * 
	 * @param fishId
	 *            , string for a fish
	 * @return StoreVirtualItem
	 */
	protected StoreVirtualItem getfish(String fishId) {

		// Expects three comma-separated numbers, passed in that order to getVirtualItem. For
		// example, "5,2,17" looks up the shorts 5, 2 and 17. A number that fails to parse or a
		// missing part is logged, and null is returned.
		StoreVirtualItem virtualItem = null;

		try {
			String viInfo[] = TapFishUtil.getSplitedStringwithDelimeter(
					fishId, ",");
			virtualItem = TapFishUtil.getVirtualItem(
					Short.parseShort(viInfo[0]), Short.parseShort(viInfo[1]),
					Short.parseShort(viInfo[2]));
		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}

		return virtualItem;
	}

	/**
	 * Set event rewards
	 * 
	 * @param attribute
	 */

	private ArrayList<EventReward> getRewards(String attribute) {
		ArrayList<EventReward> rewards = null;
		try {

			// The attribute holds a bare JSON array, so it is wrapped as the value of an object to
			// parse it with JSONObject. For example, [{"BreedCount":"3",...}] becomes
			// {"_rewardss":[...]}.
			JSONObject jObject = new JSONObject();
			String json = "{\"_rewardss\":" + attribute + "}";
			jObject = new JSONObject(json);
			JSONArray jArray = jObject.getJSONArray("_rewardss");
			int size = jArray.length();
			// The list exists before the loop, so if one entry fails, the entries parsed so far
			// are still returned. Only a failure to parse the whole text gives null.
			rewards = new ArrayList<EventReward>(size);
			for (int i = 0; i < size; i++) {
				EventReward reward = new EventReward();
				JSONObject tempJson = jArray.getJSONObject(i);
				reward.setBreedCount(tempJson.getString("BreedCount"));
				reward.setPosition(tempJson.getString("RewardItem"));
				// Resolves the reward's virtual item at once; isEventDataValid later rejects the
				// event if any reward stayed unresolved.
				reward.evaluateVirtualItem();
				rewards.add(reward);
			}

		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}
		return rewards;
	}

	/**
	 * Set breeding results for breed event
	 * 
	 * @param string
	 */

	private ArrayList<EventBreedResult> getBreedingResult(String string) {

		ArrayList<EventBreedResult> bredItems = null;
		try {

			JSONObject jObject = new JSONObject();
			// Same wrapping as for rewards: the bare array becomes the value of
			// "_breeding_resultss" so JSONObject can parse it.
			String wrappedJson = "{\"_breeding_resultss\":" + string + "}";
			jObject = new JSONObject(wrappedJson);
			JSONArray jArray = jObject.getJSONArray("_breeding_resultss");
			int size = jArray.length();
			// Allocated before the loop, so a bad entry cuts the list short instead of discarding
			// it; a whole-text parse failure returns null.
			bredItems = new ArrayList<EventBreedResult>(size);
			for (int i = 0; i < size; i++) {
				EventBreedResult tempBreed = new EventBreedResult();
				JSONObject tempJson = jArray.getJSONObject(i);
				tempBreed
						.setFishResultCount(tempJson.getString("FishResultCount"));
				tempBreed.setFishId(tempJson.getString("FishID"));
				// Each result resolves its offspring virtual item now, so isEventBreed and
				// isEventDataValid can read object ids and items without parsing again.
				tempBreed.evaluateVirtualItem();
				bredItems.add(tempBreed);
			}

		} catch (Exception e) {
			GapiLog.e("EventManger", e);
		}
		return bredItems;
	}

	/**
	 * Set messages texts
	 * 
	 * @param attribute
	 */


	private String[] getMessagesText(String attribute) {
		String[] messages = null;
		try {

			JSONObject jObject = new JSONObject();
			// The message array is wrapped the same way, and each entry's "Message" field is read.
			String wrappedJson = "{\"_messages\":" + attribute + "}";
			jObject = new JSONObject(wrappedJson);
			JSONArray jArray = jObject.getJSONArray("_messages");
			int size = jArray.length();
			// The array is sized before filling, so a failing entry leaves its slot and all later
			// slots null. setEventData turns those into empty strings.
			messages = new String[size];
			for (int i = 0; i < size; i++) {
				messages[i] = jArray.getJSONObject(i).getString("Message");
			}

		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}
		return messages;

	}
	
	/**
	 * Check is event enables
	 * 
	 * @return
	 */
	public boolean isEventEnable() {
		return eventEnable;
	}

	/**
	 * Returns the event data, or an empty model if there is none
	 * 
	 * @return
	 */
	public EventModel getEventData() {
		// Returns a fresh empty model when none is loaded, so callers can read fields without a
		// null check. That empty model is not stored, and each call makes a new one.
		return (_eventData == null) ? new EventModel() : _eventData;
	}

	public void setBreedCount(int value) {
		breedCount = value;
	}

	public int getBreedCount() {
		return breedCount;
	}

	/**
	 * Collect the reward virtual items of the event
	 * 
	 * @return
	 */
	private ArrayList<StoreVirtualItem> downloadRewards() {
		// Copies each reward's resolved virtual item in reward order; a reward that failed to
		// resolve adds a null entry.
		rewards = new ArrayList<StoreVirtualItem>(_eventData.getRewards()
				.size());

		for (EventReward rd : _eventData.getRewards()) {
			StoreVirtualItem viDownload = rd.getRewardVirtualItem();
			rewards.add(viDownload);

		}
		return rewards;
	}

	/**
	 * Get rewards for event
	 * 
	 * @return
	 */
	public ArrayList<StoreVirtualItem> getRewards() {
		// Built only on the first call, then the same list is returned.
		if (rewards == null) {
			downloadRewards();
		}
		return rewards;
	}

	/**
	 * Check whether event is active or not
	 * 
	 * @return
	 */
	public boolean isEventActive() {
		boolean result = false;

		try {

			// The start time and the lifetime must both be set; otherwise the result is false and
			// no level or time check runs.
			if (_eventData != null && _eventData.getEventStartTime() != null
					&& _eventData.getEventLifeTime() != null) {

				int userLevel = TapFishUtil.parseInt(getEventData()
						.getMinLevel());
				long eventStartTime = TapFishUtil.parseLong(getEventData()
						.getEventStartTime());
				// Game time is in seconds, so it is scaled to milliseconds to match the stored
				// start. For example, second 1,700,000 becomes 1,700,000,000 ms.
				long currentTime = GameTimeUtil.getInstance().getCurrentTime()
						* 1000L;

				// Active needs three things: the user's level at least the minimum, the start
				// reached and the store enabled. The end of the lifetime is not tested here, so
				// callers add getEventTimeRemainingString, which returns null once the event has
				// ended.
				if (UserManager.getInstance().level >= userLevel) {
					if (currentTime >= eventStartTime && isEventEnable()) {
						result = true;
					}
				}

			}

		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}

		return result;
	}

	/***************************** Fetch Event Data ****************************/
	/**
	 * Initialize the event data from the event store
	 */
	public void initializeEventData() {

		// The event store is looked up under the key "15" in the config's store list.
		StoreModel eventStore = GapiConfig.getInstance().storeModelList.get("15");
		
		initializeEvent(eventStore);
		
		// Loads the tutorial-done flag for the event just chosen, so it needs initializeEvent to
		// have produced a model.
		tutorialDone = TapFishDataHelper.getInstance().db_isCurrentEventTutorialDone(_eventData.getId());

		virtualItemBitmapHashMap = new HashMap<String, Bitmap>();

	}

	/**
	 * 
	 * @param storeModel
	 */
	private void initializeEvent(StoreModel storeModel) {

		store = storeModel;

		// The store's active flag gates everything; a disabled store leaves the model as it was.
		eventEnable = store.isActive();

		if (eventEnable && store.categoryList != null) {
			StoreCategoryModel category = store.categoryList
					.get("1");

			// Items are copied out of the map and sorted by StoreItemModel's natural order, so the
			// choice does not depend on map order.
			if (category.items != null) {

				/*
				 * For sorting the items
				 */
				ArrayList<StoreItemModel> sortedItems = new ArrayList<StoreItemModel>((java.util.Collection) category.items.values());
				
				Collections.sort(sortedItems);

				int size = sortedItems.size();

				// Only the first active item in sorted order becomes the event. If none is active,
				// the model from an earlier load is kept.
				for (int i = 0; i < size; i++) {

					StoreVirtualItem vi = (StoreVirtualItem) sortedItems.get(i);

					if (vi.isActive()) {
						setEventData(vi);
						break;
					}
				}

			}
		}

	}

	/**
	 * @return
	 */
	public boolean isAnyEventAvailable() {
		// Only checks whether any item in category "1" is active, in map order and without
		// sorting, and loads no model. It still updates eventEnable as a side effect.
		try {

			StoreModel storeModel = GapiConfig.getInstance().storeModelList.get("15");

			if (storeModel == null) {
				return false;
			} else {
				StoreModel store = storeModel;

				eventEnable = store.isActive();

				if (eventEnable && store.categoryList != null) {
					StoreCategoryModel category = store.categoryList.get("1");

					if (category.items != null) {

						Set<String> itemsList = category.items.keySet();

						for (String item : itemsList) {

							StoreVirtualItem vi = (StoreVirtualItem) category.items.get(item);

							if (vi.isActive()) {

								return true;

							}
						}

					}
				}

			}

		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}
		// A missing store, inactive store, missing categories or an exception all end here as
		// false.
		return false;

	}

	/**
	 * Checks whether event data has changed or not.
	 */
	public void checkEventStatus() {
		try {
			if (_eventData != null) {
				String eventId = _eventData.getId();
				String currentEventId = TapFishDataHelper.getInstance()
						.db_getCurrentEventId();

				// A saved id that differs from the loaded one means a new event, so all progress
				// is wiped and reseeded. The same id only adds records that are new in the config
				// and saves the current store version.
				if (TapFishUtil.parseInt(currentEventId) != TapFishUtil
						.parseInt(eventId)) {
					resetEventData();
				} else {
					updateEventData();
					TapFishDataHelper.getInstance().db_setEventVersion(
							_eventData.getEventVersion(), _eventData.getId());
				}
			}
		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}

	}

	/**
	 * Reset event data
	 */
	public void resetEventData() {

		TapFishDataHelper dbHelper = TapFishDataHelper.getInstance();

		// reset event data contained in the tables
		dbHelper.db_emptyTableWithName("tp_events_info");

		boolean maleOrFemale = false;
		Random random = new Random(System.currentTimeMillis());
		// nextInt(1999) gives 0 to 1998, and dividing by 1000 maps 0-999 to 0 and 1000-1998 to 1.
		// This picks which parent is primary for the new event.
		int randNum = random.nextInt(1999) / 1000; // Will be a random number
													// 0 or 1
		if (randNum == 1) {
			maleOrFemale = true;
		}

		// add new event fish record to counts
		dbHelper.db_setNewEventData(_eventData.getId(),
				_eventData.getEventVersion(), maleOrFemale);
		// add reward item to counts
		for (EventReward rewardData : _eventData.getRewards()) {
			// Each reward gets a claim counter keyed "objectId-storeId", the same key that
			// isRewardAlreadyClaimed and incrementEventRecordForClaimedReward use.
			TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_CLAIMED;
			String itemId = rewardData.getObjectId() + "-"
					+ rewardData.getStoreId();

			dbHelper.db_insertRecordEvent(type, itemId);
			// add item list to parent fish
			dbHelper.db_addEventRecordItem(itemId);
		}

		// add breed count of both parent fish to counts
		TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE;
		// The breeding counter is keyed by both parent id strings joined with "-", matching
		// getBreedEventCount and incrementBreedEventRecord.
		String eventKeyString = _eventData.getFish1Id() + "-"
				+ _eventData.getFish2Id();

		dbHelper.db_insertRecordEvent(type, eventKeyString);
		// add item list to parent fish
		dbHelper.db_addEventRecordItem(_eventData.getFish1Id() + "-0");
		dbHelper.db_addEventRecordItem(_eventData.getFish2Id() + "-0");

		// Clearing both intro-step flags lets the intro screens run again for the new event.
		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();
		prefs.putBoolean(
				"eventIntroScreenStep5Finished",
				false);
		prefs.putBoolean(
				"eventIntroScreenStep5Reached",
				false);
	}

	/**
	 * Update event data
	 */
	private void updateEventData() {
		TapFishDataHelper dbHelper = TapFishDataHelper.getInstance();
		/*
		 * instantiate and update rewards in counts depending on whether they
		 * have not already been added
		 */
		for (EventReward rewardItem : _eventData.getRewards()) {
			TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_CLAIMED;
			String itemId = rewardItem.getObjectId() + "-"
					+ rewardItem.getStoreId();

			// The membership check prevents duplicate rows, so this can run on every start. It
			// adds only rewards or parent pairs that are new in the config, and existing counts
			// are left as they are.
			if (!dbHelper.db_isPartOfEventRecording(type, itemId)) {
				// add to counts
				dbHelper.db_insertRecordEvent(type, itemId);
				// add to items master
				dbHelper.db_addEventRecordItem(itemId);
			}

		}

		String eventKeyString = _eventData.getFish1Id() + "-"
				+ _eventData.getFish2Id();
		// Same guard for the breeding counter. If the parent pair in the config changes, a new
		// counter is created under the new key and the old one stays as it was.
		if (!dbHelper
				.db_isPartOfEventRecording(
						TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE,
						eventKeyString)) {

			dbHelper.db_insertRecordEvent(
					TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE,
					eventKeyString);
			// add item list to parent fish
			dbHelper.db_addEventRecordItem(_eventData.getFish1Id() + "-0");
			dbHelper.db_addEventRecordItem(_eventData.getFish2Id() + "-0");
		}
	}

	/**
	 * Check whether event data is valid or not
	 * 
	 * @return
	 */
	public boolean isEventDataValid() {

		boolean result = false;

		// Valid means a nonzero id, both parents resolved, and every reward and breed result
		// resolved to a virtual item. The first unresolved entry returns false at once. Needs a
		// loaded model.
		if (TapFishUtil.parseInt(_eventData.getId()) != 0
				&& _eventData.getFish1() != null
				&& _eventData.getFish2() != null) {

			for (EventReward eventReward : _eventData.getRewards()) {

				if (eventReward.getRewardVirtualItem() == null) {
					return result;
				}

			}

			for (EventBreedResult bredOffspring : _eventData
					.getBreedingResult()) {
				if (bredOffspring.getBredOffspringVirtualItem() == null) {
					return result;
				}
			}

		} else {
			return result;
		}

		result = true;
		return result;
	}

	/***************************** Check if parents exist ****************************/

	public boolean haveFirstEventFish() {

		// Owned means present in the tank's game state or in the inventory. A null parent throws
		// inside the try and is reported as false.
		boolean result = false;
		try {

			StoreVirtualItem firstFish = getFirstEventFish();

			if (TapFishDataHelper.getInstance()
					.db_isVirtualItemPresentInGameState(
							firstFish.getVisible_id(),
							firstFish.getStoreVisibleId())
					|| TapFishDataHelper.getInstance()
							.db_isVitemPresentInInventory(
									firstFish.getVisible_id(),
									firstFish.getStoreVisibleId())) {
				result = true;
			}

		} catch (Exception e) {
			GapiLog.e("haveFirstEventFish(EventManager)", e);
		}

		return result;
	}

	public boolean haveSecondEventFish() {

		boolean result = false;
		try {

			// Despite the local name, this holds the second parent chosen by the primary flag.
			StoreVirtualItem firstFish = getSecondEventFish();

			if (TapFishDataHelper.getInstance()
					.db_isVirtualItemPresentInGameState(
							firstFish.getVisible_id(),
							firstFish.getStoreVisibleId())
					|| TapFishDataHelper.getInstance()
							.db_isVitemPresentInInventory(
									firstFish.getVisible_id(),
									firstFish.getStoreVisibleId())) {
				result = true;
			}

		} catch (Exception e) {
			GapiLog.e("haveSecondEventFish(EventManager)", e);
		}

		return result;

	}

	private boolean haveFirstEventDataFish() {
		// Same ownership test as haveFirstEventFish, but on raw fish1 without the primary swap.
		// The tank placement helpers match items against fish1 and fish2 directly, so they use
		// this form.
		boolean result = false;
		try {

			if (_eventData != null) {

				StoreVirtualItem firstFish = _eventData.getFish1();

				if (TapFishDataHelper.getInstance()
						.db_isVirtualItemPresentInGameState(
								firstFish.getVisible_id(),
								firstFish.getStoreVisibleId())
						|| TapFishDataHelper.getInstance()
								.db_isVitemPresentInInventory(
										firstFish.getVisible_id(),
										firstFish.getStoreVisibleId())) {
					result = true;
				}

			}
		} catch (Exception e) {
			GapiLog.e("haveFirstEventDataFish(EventManager)", e);
		}
		return result;
	}

	private boolean haveSecondEventDataFish() {
		// Ownership test on raw fish2, the counterpart of haveFirstEventDataFish.
		boolean result = false;
		try {

			if (_eventData != null) {

				StoreVirtualItem firstFish = _eventData.getFish2();

				if (TapFishDataHelper.getInstance()
						.db_isVirtualItemPresentInGameState(
								firstFish.getVisible_id(),
								firstFish.getStoreVisibleId())
						|| TapFishDataHelper.getInstance()
								.db_isVitemPresentInInventory(
										firstFish.getVisible_id(),
										firstFish.getStoreVisibleId())) {
					result = true;
				}

			}
		} catch (Exception e) {
			GapiLog.e("haveSecondEventDataFish(EventManager)", e);
		}
		return result;
	}

	/**
	 * Check whether first event fish exist in game state of the user or not from game state table
	 * 
	 * @return
	 */
	public boolean isFirstEventFishInGameState() {

		boolean result = false;
		try {

			StoreVirtualItem firstFish = getFirstEventFish();

			// Only the tank's game state counts here; a copy in the inventory does not.
			if (TapFishDataHelper.getInstance()
					.db_isVirtualItemPresentInGameState(
							firstFish.getVisible_id(),
							firstFish.getStoreVisibleId())) {
				result = true;
			}

		} catch (Exception e) {
			GapiLog.e("isFirstEventFishInGameState(EventManager)", e);
		}

		return result;
	}

	/**
	 * Check whether second event fish exist in game state of the user or not from game state table
	 * 
	 * @return
	 */
	public boolean isSecondEventFishInGameState() {

		boolean result = false;

		try {

			StoreVirtualItem firstFish = getSecondEventFish();

			if (TapFishDataHelper.getInstance()
					.db_isVirtualItemPresentInGameState(
							firstFish.getVisible_id(),
							firstFish.getStoreVisibleId())) {
				result = true;
			}

		} catch (Exception e) {
			GapiLog.e("isSecondEventFishInGameState(EventManager)", e);
		}

		return result;
	}

	/**
	 * Reinitialize tutorial done flag
	 */
	public void reInitializeTutorialDoneFlag() {
		// Refreshes the cached flag from the database for the current event id.
		tutorialDone = TapFishDataHelper.getInstance()
				.db_isCurrentEventTutorialDone(_eventData.getId());
	}

	/**
	 * Sets event tutorial done in table
	 */
	public void setEventTutorialDone() {
		// Persists first, then updates the cache. The analytics event is logged only while the
		// event is active and has time left, and only when both id and name are set.
		TapFishDataHelper.getInstance().db_setEventTutorialDoneFor(
				_eventData.getId());
		tutorialDone = true;

		if (getInstance() != null && getInstance().isEventActive()
				&& getInstance().getEventTimeRemainingString() != null) {
			String eventId = getInstance().getEventData().getId();
			String eventName = getInstance().getEventData().getEventName();
			if (eventId != null && eventName != null) {
				FlurryHandler.logFlurryF1BreedingEventCompleteTutorial(eventId, eventName);
			}
		}
	}

	/**
	 * Check whether event tutorial is done
	 * 
	 * @return
	 */
	public boolean isEventTutorialDone() {
		return tutorialDone;
	}

	/***************************** Custom Getters ****************************/

	/**
	 * Return all rewards of the event
	 * 
	 * @return
	 */
	public ArrayList<EventReward> getAllEventRewardsList() {

		return _eventData.getRewards();

	}

	/**
	 * This fetches the first parent of breeding event
	 * 
	 * @return
	 */
	public StoreVirtualItem getFirstEventFish() {
		// The primary flag was drawn at random in resetEventData. True makes fish1 the first
		// parent, false makes fish2 first, and getSecondEventFish always returns the other one.
		boolean primary =TapFishDataHelper.getInstance().db_getPrimaryFishType(_eventData.getId()); 

		return primary  ? _eventData.getFish1() : _eventData
				.getFish2();

	}
	
	/**
	 * Return all fish parents of breeding event
	 * 
	 * @return
	 */
	public ArrayList<StoreVirtualItem> getAllFish(){
		return _eventData.getAllFish();
	}

	/**
	 * This fetches the second parent of breeding event
	 * 
	 * @return
	 */
	public StoreVirtualItem getSecondEventFish() {

		return (!TapFishDataHelper.getInstance().db_getPrimaryFishType(_eventData.getId())) ? _eventData
				.getFish1() : _eventData.getFish2();

	}

	/**
	 * Returns whether event is started
	 * 
	 * @return
	 */
	public boolean isEventStarted() {

		// Started when the user meets the minimum level, or already owns the first parent even
		// below that level.
		return (UserManager.getInstance().level >= TapFishUtil
				.parseInt(_eventData.getMinLevel())) || haveFirstEventFish();
	}

	// returning in %

	/**
	 * Returns actual success percentage of the event
	 * 
	 * @return
	 */
	public float getEventSuccessPercentageForUI() {
		// Adds the UI percentage of each completed attraction item and clamps the sum to 0..100.
		// For example, completed items worth 40 and 70 give 110, returned as 100.
		float totalSuccessPercentageForUI = 0;
		for (EventAttractionItem item : _eventData.getAttractionItems()) {
			if (hasCompletedAttractionItem(item)) {
				totalSuccessPercentageForUI += TapFishUtil.parseInt(item
						.getPercentageUI());
			}
		}

		if (totalSuccessPercentageForUI < 0) {
			totalSuccessPercentageForUI = 0;
		}
		if (totalSuccessPercentageForUI > 100) {
			totalSuccessPercentageForUI = 100;
		}
		return totalSuccessPercentageForUI;

	}

	/**
	 * Returns the calcualated success percentage of the event
	 * 
	 * @return
	 */
	public float getEventSuccessPercentageForCalculations() {

		// Same sum as the UI version but built from each item's actual percentage;
		// catchOtherEventFish uses it as the catch chance.
		float totalSuccessPercentageForUI = 0;
		for (EventAttractionItem item : _eventData.getAttractionItems()) {
			if (hasCompletedAttractionItem(item)) {
				totalSuccessPercentageForUI += TapFishUtil.parseInt(item
						.getPercentageActual());
			}
		}

		if (totalSuccessPercentageForUI < 0) {
			totalSuccessPercentageForUI = 0;
		}
		if (totalSuccessPercentageForUI > 100) {
			totalSuccessPercentageForUI = 100;
		}
		return totalSuccessPercentageForUI;
	}

	/**
	 * Returns whether attraction is completed. ie, specified count reached or not
	 * 
	 * @param attraction
	 * @return
	 */
	public boolean hasCompletedAttractionItem(EventAttractionItem attraction) {
		// Giftable items count gifts sent and other items count purchases. Both counters use the
		// key "objectId-storeId".
		TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BOUGHT;
		if (attraction.isGiftable()) {
			type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_SENT;
		}
		String itemId = attraction.getObjectId() + "-"
				+ attraction.getStoreId();
		int eventCount = TapFishDataHelper.getInstance().db_getEventCountFor(
				type, itemId);

		// Complete once the count reaches the required number. For example, 5 sent with 5 required
		// is complete, and 4 is not.
		return (eventCount >= TapFishUtil.parseInt(attraction.getCountRequired()));
	}

	public int gitSentCountForItem(EventAttractionItem attraction) {
		TapFishConstant.eventAttractionItemType type;
		// Reads the same counter as hasCompletedAttractionItem.
		if (attraction.isGiftable()) {
			type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_SENT;
		} else {
			type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BOUGHT;
		}
		String itemId = attraction.getObjectId() + "-"
				+ attraction.getStoreId();
		int eventCount = TapFishDataHelper.getInstance().db_getEventCountFor(
				type, itemId);

		// The count is capped at the required number so progress never shows past the target. For
		// example, 7 sent with 5 required returns 5.
		if (eventCount >= TapFishUtil.parseInt(attraction.getCountRequired())) {
			eventCount = TapFishUtil.parseInt(attraction.getCountRequired());
		}

		return eventCount;
	}

	/**
	 * Return the number of breeds done, capped at the maximum breed count of the rewards
	 * 
	 * @return
	 */
	public int getBreedEventCount() {
		// Finds the highest reward threshold, then returns the smaller of that and the recorded
		// breeds. For thresholds 3, 5 and 10, 12 breeds return 10 and 7 breeds return 7. With no
		// rewards, -1 is returned.
		int max = -1;
		for (EventReward reward : _eventData.getRewards()) {
			if (TapFishUtil.parseInt(reward.getBreedCount()) > max) {
				max = TapFishUtil.parseInt(reward.getBreedCount());
			}
		}

		TapFishConstant.eventAttractionItemType attractionType = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE;
		String itemId = _eventData.getFish1Id() + "-" + _eventData.getFish2Id();
		int eventCount = TapFishDataHelper.getInstance().db_getEventCountFor(
				attractionType, itemId);

		if (max >= eventCount) {
			max = eventCount;
		}

		return max;
	}

	/**
	 * Return the maximum breed count required by event
	 * 
	 * @return
	 */
	public int getMaxBreedCount() {
		// Largest BreedCount over all rewards, or -1 when there are none.
		int max = -1;
		for (EventReward reward : _eventData.getRewards()) {
			if (TapFishUtil.parseInt(reward.getBreedCount()) > max) {
				max = TapFishUtil.parseInt(reward.getBreedCount());
			}
		}

		return max;
	}

	/**
	 * Check whether breeding goal is reached
	 * 
	 * @param reward
	 * @return
	 */
	public boolean isRewardClaimable(EventReward reward) {
		// Uses the capped breed count. For thresholds 3, 5 and 10 with 7 breeds, the rewards at 3
		// and 5 are claimable and the one at 10 is not.
		int breedsDone = getBreedEventCount();
		return (breedsDone >= TapFishUtil.parseInt(reward.getBreedCount()));
	}

	/**
	 * Return whether rewards are already claimed for a goal
	 * 
	 * @param reward
	 * @return
	 */
	public boolean isRewardAlreadyClaimed(EventReward reward) {
		// Claimed once the claim counter for the reward's "objectId-storeId" key is at least 1.
		String itemId = reward.getObjectId() + "-" + reward.getStoreId();
		return TapFishDataHelper
				.getInstance()
				.db_getEventCountFor(
						TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_CLAIMED,
						itemId) >= 1;
	}

	/**
	 * Check whether all rewards are claimed or not
	 * 
	 * @return
	 */
	public boolean areAllRewardsClaimed() {
		// Counts claimed rewards and compares that with the total, so an empty reward list counts
		// as all claimed.
		boolean claimed = true;
		int claimedRewardsCount = 0;
		for (EventReward reward : _eventData.getRewards()) {
			if (isRewardAlreadyClaimed(reward)) {
				claimedRewardsCount++;
			}
		}
		if (claimedRewardsCount != _eventData.getRewards().size()) {
			claimed = false;
		}
		return claimed;
	}

	/***************************** Count changes for attraction items ****************************/

	/**
	 * Increase the number of purchases/gifts reached for the specified attraction
	 * 
	 * @param attraction
	 * @param amount
	 */
	public void incrementEventRecordFor(EventAttractionItem attraction,
			int amount) {
		// Chooses the counter type the same way as hasCompletedAttractionItem, so increments here
		// are what that check reads back.
		TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BOUGHT;
		if (attraction.isGiftable()) {
			type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_SENT;
		}
		String itemId = attraction.getObjectId() + "-"
				+ attraction.getStoreId();
		TapFishDataHelper.getInstance().db_incrementEventCountFor(type, itemId,
				amount);
	}

	/* *********** TO SHOW THE NOTIFICATION FOR EVENT *********** */

	/**
	 * Return the notification count
	 * 
	 * @return
	 */
	public int getNotificationCount() {
		return notificationCount;
	}

	/**
	 * Initialize the event notification count
	 */
	public void initializeNotificationCount() {
		// Runs only while the event is active with time left and no neighbor's tank is being
		// shown; otherwise the previous count is kept.
		if ((getInstance().isEventActive())
				&& (getInstance().getEventTimeRemainingString() != null)
				&& !SocialManager.getInstance().neighborShowing) {
			// Recounted from zero: each reward that has been reached but not yet claimed adds one.
			notificationCount = 0;
			ArrayList<EventReward> rewardsArr = _eventData.getRewards();

			for (int i = 0; i < rewardsArr.size(); i++) {
				EventReward reward = rewardsArr.get(i);

				if (isRewardClaimable(reward) && !isRewardAlreadyClaimed(reward)) {
					notificationCount++;
				}
			}

			// The badge is pushed only when the current context is the main TapFishActivity; other
			// screens keep the new count for later reads.
			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishActivity.class.getName())) {
				TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
						.getActivity();

				activity.updateFirstEventNotificationCount(notificationCount);

			}
		}
	}

	/**
	 * This increments the count in database for the claimed reward.
	 * 
	 * @param reward
	 */
	public void incrementEventRecordForClaimedReward(EventReward reward) {

		// The badge drops by one and is pushed to the main activity. Then the claim is written
		// with amount 1, after which isRewardAlreadyClaimed returns true for this reward.
		notificationCount--;

		if (BaseActivity.getContext().getClass().getName()
				.equals(TapFishActivity.class.getName())) {
			TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
					.getActivity();

			activity.updateFirstEventNotificationCount(notificationCount);

		}

		TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_GIFT_CLAIMED;
		String itemId = reward.getObjectId() + "-" + reward.getStoreId();
		TapFishDataHelper.getInstance().setEventRewardClaimedAndUpdateUser(
				type, itemId, 1);
	}

	/**
	 * Function used to increment breed event count
	 * 
	 * @param id
	 * @return
	 */
	public EventReward incrementBreedEventRecord(int id) {

		// Returns null when no model is loaded, when the bred id is not an event offspring, or
		// when the new count matches no threshold.
		EventReward reward = null;
		if (_eventData == null) {
			return reward;
		}

		if (isEventBreed(id)) {

			String keyString = _eventData.getFish1Id() + "-"
					+ _eventData.getFish2Id();
			TapFishDataHelper
					.getInstance()
					.db_incrementEventCountFor(
							TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE,
							keyString, 1);
			// Reads the count back after the increment, so the comparison uses the stored value.
			int currentCount = TapFishDataHelper
					.getInstance()
					.db_getEventCountFor(
							TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE,
							keyString);
			for (EventReward rewardObj : _eventData.getRewards()) {
				// Matches only an exact threshold, so each reward fires once, on the breed that
				// reaches it. With thresholds 3 and 5, the breeds that bring the count to 3 and to
				// 5 return rewards, and the fourth breed returns null.
				if (TapFishUtil.parseInt(rewardObj.getBreedCount()) == currentCount) {

					// The quest log, badge increment and returned reward happen only while the
					// event is active, has time left, is enabled and has started. Otherwise the
					// loop moves on to later rewards.
					if (getInstance().isEventActive()
							&& (getInstance().getEventTimeRemainingString() != null)
							&& isEventEnable() && isEventStarted()) {
						/* Log QuestGoall Completed(All in One) */
						TFQuestHandler
								.getInstance()
								.logQuestActionOfType(
										TFQuestUtil.kQuestActionType.kQuestActionCompleteFestivalGoal,
										"1");

						notificationCount++;

						if (BaseActivity.getContext().getClass().getName()
								.equals(TapFishActivity.class.getName())) {
							TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
									.getActivity();

							activity.updateFirstEventNotificationCount(notificationCount);

						}

						reward = rewardObj;
						break;
					}
				}

			}

		}

		return reward;
	}
	
	
	
	
	/**
	 * Check whether the specified number of breeds will reach an event goal
	 * 
	 * @param id
	 * @return
	 */
	public boolean isGoalWillAcheive(int id , int breedCount) {

		 // Predicts without writing anything. It checks whether the current count plus breedCount
		 // lands exactly on a threshold. For 3 recorded breeds and breedCount 2, a reward at 5
		 // gives true if the event is live.
		 boolean isGoalWillAcheive = false;
		if (_eventData == null) {
			return isGoalWillAcheive;
		}

		if (isEventBreed(id)) {

			String keyString = _eventData.getFish1Id() + "-"
					+ _eventData.getFish2Id();
		
			int currentCount = TapFishDataHelper
					.getInstance()
					.db_getEventCountFor(
							TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BREED_DONE,
							keyString);
			for (EventReward rewardObj : _eventData.getRewards()) {
				if (TapFishUtil.parseInt(rewardObj.getBreedCount()) == currentCount +breedCount) {

					if (getInstance().isEventActive()
							&& (getInstance().getEventTimeRemainingString() != null)
							&& isEventEnable() && isEventStarted()) {
						isGoalWillAcheive = true;
					}
					// The loop stops at the first matching threshold whether or not the event is
					// live, so a later reward with the same count is never looked at.
					break;
				}

			}

		}

		return isGoalWillAcheive;
	}

	/**
	 * Increments event count for specified attraction
	 * 
	 * @param storeId
	 * @param objectId
	 */
	public void recordEventForVirtualItem(int storeId, int objectId) {
		// Counts only items found by isPartOfAttractions. They are always counted as purchases
		// under the "objectId-storeId" key.
		EventAttractionItem item = isPartOfAttractions(storeId, objectId);
		if (item != null) {
			TapFishConstant.eventAttractionItemType type = TapFishConstant.eventAttractionItemType.ATTRACTION_ITEM_TYPE_BOUGHT;
			String itemId = item.getObjectId() + "-" + item.getStoreId();
			TapFishDataHelper.getInstance().db_incrementEventCountFor(type,
					itemId, 1);
		}
	}

	/**
	 * Return the attraction item of specified storeId and object Id
	 * 
	 * @param storeId
	 * @param objectId
	 * @return
	 */
	public EventAttractionItem isPartOfAttractions(int storeId, int objectId) {
		if (_eventData == null) {
			return null;
		}

		return null;
	}

	/***************************** Event Capture Attempts ****************************/

	/**
	 * Check whether can catch other event fiesh
	 * 
	 * @return
	 */
	public boolean catchOtherEventFish() {

		// The calculated percentage is truncated to an int before the draw, so 29.9 becomes 29.
		int currentChance = (int) getEventSuccessPercentageForCalculations();

		// The draw is 0..99 and passes when it is below the percentage. For example, 30
		// passes on 30 of the 100 values.
		Random random = new Random(System.currentTimeMillis());
		int chance = random.nextInt(100);
		return (chance < currentChance);
	}

	/**
	 * Return remaining string for catching event fish
	 * 
	 * @return
	 */
	public String getRemainingTriesString() {
		int numberOfTries = TFPreferencesManager.getDefaultSharedPreferences()
				.getInteger("TF_EVENT_CATCH_TRY_COUNT_KEY", 0);
		// Shows the stored try count over the limit, for example "2/4". The count is not reset
		// here even when the window has passed.
		return numberOfTries + "/" + eventMaxTryCount;
	}

	/**
	 * This function needs to be called for every initiated attempt.
	 * 
	 * @return
	 */
	public boolean canTryToCatchSecondEventFish() {

		boolean result = true;

		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();

		int numberOfTries = prefs.getInteger(
				"TF_EVENT_CATCH_TRY_COUNT_KEY", 0);

		long lastTried = prefs.getLong(
				"TF_EVENT_CATCH_TRY_TIME_KEY", 0);

		long currentTime = GameTimeUtil.getInstance().getCurrentTime();

		// A new window starts once more than eventNextTryTime seconds have passed since the window
		// began. The current time is stored and this attempt counts as 1.
		if (currentTime > eventNextTryTime + lastTried) {
			prefs.putLong("TF_EVENT_CATCH_TRY_TIME_KEY",
					currentTime);
			prefs.putInteger("TF_EVENT_CATCH_TRY_COUNT_KEY", 1);
		} else if (numberOfTries < eventMaxTryCount) {
			numberOfTries++;
			prefs.putInteger("TF_EVENT_CATCH_TRY_COUNT_KEY",
					numberOfTries);
		} else {

			result = false;
		}

		return result;
	}

	/**
	 * Check whether can catch second event fish or not
	 * 
	 * @return
	 */
	public boolean canCatchSecondEventFish() {

		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();

		int numberOfTries = prefs.getInteger(
				"TF_EVENT_CATCH_TRY_COUNT_KEY", 0);

		long lastTried = prefs.getLong(
				"TF_EVENT_CATCH_TRY_TIME_KEY", 0);

		long currentTime = GameTimeUtil.getInstance().getCurrentTime();

		// Read-only form of the same test: true if the window has passed or tries remain, and no
		// attempt is recorded.
		return (currentTime > eventNextTryTime + lastTried || numberOfTries < eventMaxTryCount);

	}

	/***************************** Comparisons (for additional functions) ****************************/

	/**
	 * Check whether current event is same as the specified fish or not
	 * 
	 * @param fishOne
	 * @param fishTwo
	 * @return
	 */
	public boolean isCurrentEventCoupleWith(int fishOne, int fishTwo) {
		boolean result = false;

		if ((_eventData != null) && isEventActive()) {
			try {
				// Compares visible ids in both orders, so the arguments (12, 34) and (34, 12) both
				// match an event stored as "12-34". A missing parent throws and is logged as no
				// match.
				String eventKeyString = _eventData.getFish1().getVisible_id()
						+ "-" + _eventData.getFish2().getVisible_id();
				String firstKeyString = fishOne + "-" + fishTwo;
				String secondKeyString = fishTwo + "-" + fishOne;
				if (eventKeyString.equals(firstKeyString)
						|| eventKeyString.equals(secondKeyString)) {
					result = true;
				}

			} catch (Exception e) {
				GapiLog.e("isCurrentEventCoupleWith(EventManager)", e);
			}
		}

		return result;
	}

	/**
	 * fetch random breed
	 * 
	 * @return
	 */
	public int getRandomResultantBreedFishID() {

		Random rand = new Random(System.currentTimeMillis());

		// Scales the result count by 1000 and divides back down, giving an index from 0 to size-1.
		// For 3 results, the draws 0-2999 map to the indexes 0, 1 and 2, with 1000 values each.
		int range = _eventData.getBreedingResult().size()
				* 1000;
		int result = (rand.nextInt(range) / 1000);

		EventBreedResult bredOffspring = _eventData.getBreedingResult().get(
				result);

		return bredOffspring.getObjectId();

	}

	/**
	 * Check whether ID is in the breeding results or not
	 * 
	 * @param breedFishId
	 * @return
	 */
	public boolean isEventBreed(int breedFishId) {
		boolean result = false;
		// True when the id equals the object id of any breeding result; needs a loaded model.
		for (EventBreedResult bredFish : _eventData.getBreedingResult()) {
			if (bredFish.getObjectId() == breedFishId) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the count of breeding event results
	 * 
	 * @return
	 */
	public int getCountOfBreedingResults() {
		int size = 0;
		try {
			// A missing model or list throws inside the try and is reported as 0.
			size = _eventData.getBreedingResult().size();

		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}

		return size;

	}

	public EventAttractionItem getMostAttractiveAttraction() {
		return null;
	}

	/**
	 * Check whether item required by the event or not
	 * 
	 * @param itemId
	 * @param storeId
	 * @return
	 */
	public boolean isPartOfEventPlan(int itemId, int storeId) {
		boolean result = false;

		// Answers only while the event is active, has time left, has started and is enabled;
		// otherwise the result is false.
		if ((_eventData != null) && getInstance().isEventActive()
				&& (getInstance().getEventTimeRemainingString() != null)
				&& isEventStarted() && isEventEnable()) {
			// For store id 5, the item id is compared with both parents' visible ids, and a match
			// returns true at once. A missing parent ends the check as false.
			if (storeId == 5) {
				try {
					if ((_eventData.getFish1().getVisible_id() == itemId)
							|| (_eventData.getFish2().getVisible_id() == itemId)) {
						return true;
					}
				} catch (Exception e) {
					GapiLog.e("isPartOfEventPlan(EventManager)", e);
					return result;
				}
			}

			// Otherwise the item counts if it is an attraction, or a reward with the same store id
			// and object id.
			if (isPartOfAttractions(storeId, itemId) != null) {
				result = true;
			} else {

				for (EventReward reward : _eventData.getRewards()) {
					if ((reward.getStoreId() == storeId)
							&& (reward.getObjectId() == itemId)) {
						result = true;
						break;
					}
				}
			}

		}

		return result;
	}

	/********************************* For additional functions of event manager ***************************************/

	/**
	 * Return event time remaining string
	 * 
	 * @return
	 */
	public String getEventTimeRemainingString() {
		// returns null if the event has not started yet

		try {
			if (_eventData != null) {
				long eventStartTime = TapFishUtil.parseLong(_eventData
						.getEventStartTime());

				// The stored start is in milliseconds and game time is in seconds, so the start is
				// divided down before the comparison.
				if ((eventStartTime / 1000) > GameTimeUtil.getInstance()
						.getCurrentTime()) {
					return null;
				} else {

					// The lifetime in hours is turned into milliseconds with long arithmetic before
					// it is added to the long start.
					// For example, 24 hours adds 86,400,000 ms.
					long eventEndTime = eventStartTime
							+ (TapFishUtil.parseInt(_eventData
									.getEventLifeTime()) * 60L * 60 * 1000);
					// diff is the milliseconds left. A negative value means the event has ended,
					// and null is returned.
					long diff = eventEndTime
							- (GameTimeUtil.getInstance().getCurrentTime() * 1000);

					if (diff < 0) {
						return null;
					} else {

						long l = TapFishUtil.parseLong(_eventData
								.getEventStartTime())
								+ (TapFishUtil.parseInt(_eventData
										.getEventLifeTime()) * 60 * 60 * 1000);

						// TapFishUtil.getTime formats the milliseconds; only a non-null, non-empty
						// text is returned, otherwise the method falls through to null.
						String time = TapFishUtil.getTime(diff);
						if (time != null
								&& (time == null || !time.equals(""))) {

							return time;
						}
					}

				}
			}

		} catch (Exception e) {
			GapiLog.e("getEventTimeRemainingString(EventManager)", e);
		}
		return null;

	}

	/**
	 * Return time remaining for event in long
	 * 
	 * @return
	 */
	public long getEventTimeRemainingLong() {
		// returns 0 if the event has not started yet

		try {
			if (_eventData != null) {
				long eventStartTime = TapFishUtil.parseLong(_eventData
						.getEventStartTime());

				if ((eventStartTime / 1000) > GameTimeUtil.getInstance()
						.getCurrentTime()) {
					return 0;
				} else {

					// Same end time as the string version, returned as milliseconds and clamped at
					// 0. For a start at 1,000,000 ms and a 2 hour lifetime, the end is 8,200,000
					// ms, so at game second 5,000 it returns 3,200,000.
					long eventEndTime = eventStartTime
							+ (TapFishUtil.parseInt(_eventData
									.getEventLifeTime()) * 60L * 60 * 1000);
					long diff = eventEndTime
							- (GameTimeUtil.getInstance().getCurrentTime() * 1000);

					if (diff < 0) {
						diff = 0;
					}
					return diff;
				}
			}
		} catch (Exception e) {
			GapiLog.e("getEventTimeRemainingLong(EventManager)", e);
		}
		return 0;

	}

	/**
	 * Return the remaining time for catch
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	public String getRemainingTimeToCatchString() {
		String remainingText = null;
		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();

		int numberOfTries = prefs.getInteger(
				"TF_EVENT_CATCH_TRY_COUNT_KEY", 0);

		long lastTried = prefs.getLong(
				"TF_EVENT_CATCH_TRY_TIME_KEY", 0);

		long currentTime = GameTimeUtil.getInstance().getCurrentTime();

		// Text is produced only while the window is still open and all tries are used; otherwise
		// the result is null.
		if ((currentTime <= eventNextTryTime + lastTried && numberOfTries >= eventMaxTryCount)) {
			// the try limit is reached, so the remaining time text is returned
		} else {
			return null;
		}

		// Seconds left in the window, divided by 60 and truncated to whole minutes. With the
		// window started at 1,000, a 6,000 second window and now at 4,000, (7,000 - 4,000) / 60
		// gives "50 minutes".
		int time = ((int) (eventNextTryTime + lastTried - currentTime)) / 60;
		remainingText = time + " minutes";

		return remainingText;
	}

	/**
	 * Download parent fish and reward items of the event from server
	 * 
	 * @param eventDataDownloadlistner
	 */
	public void downloadEventOneParentFish(
			final DownloadResourcesListener eventDataDownloadlistner) {

		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();

		// A resource is requested only when its path is empty and the item is not bundled locally.
		// The thumbnail and the full zip are checked apart, for both parents and for every reward
		// item.
		StoreVirtualItem vItem = _eventData.getFish1();

		if (vItem != null && vItem.getThumbnailPath().equalsIgnoreCase("")
				&& !vItem.isLocal()) {
			requests.add(new ResourceDownloadRequest(
					ResourceDownloader.ResourceType.THUMBNAIL, vItem));
		}

		if (vItem != null && vItem.getPath().equalsIgnoreCase("")
				&& !vItem.isLocal()) {
			requests.add(new ResourceDownloadRequest(
					ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
		}

		vItem = _eventData.getFish2();

		if (vItem != null && vItem.getThumbnailPath().equalsIgnoreCase("")
				&& !vItem.isLocal()) {
			requests.add(new ResourceDownloadRequest(
					ResourceDownloader.ResourceType.THUMBNAIL, vItem));
		}

		if (vItem != null && vItem.getPath().equalsIgnoreCase("")
				&& !vItem.isLocal()) {
			requests.add(new ResourceDownloadRequest(
					ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
		}

		ArrayList<EventReward> eventRewards = _eventData.getRewards();

		for (int i = 0; i < eventRewards.size(); i++) {
			vItem = eventRewards.get(i).getRewardVirtualItem();
			if (vItem != null
					&& vItem.getThumbnailPath().equalsIgnoreCase("")
					&& !vItem.isLocal()) {
				requests.add(new ResourceDownloadRequest(
						ResourceDownloader.ResourceType.THUMBNAIL, vItem));
			}
			if (vItem != null && vItem.getPath().equalsIgnoreCase("")
					&& !vItem.isLocal()) {
				requests.add(new ResourceDownloadRequest(
						ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
			}
		}

		if (requests.size() > 0) {

			final ArrayList<ResourceDownloadRequest> tempRequests = requests;
			// Any open download dialog is destroyed first. The new one is shown from a post to the
			// main looper because building it is UI work.
			DownloadResourcesDialog.destroy();
			Handler uiThreadHandler = new Handler(Looper.getMainLooper());
			uiThreadHandler.post(new Runnable() {
				public void run() {

					DownloadResourcesDialog.getInstance(true)
							.downloadResources(eventDataDownloadlistner,
									tempRequests,
									"Downloading Resources ...", true);
				}
			});

		} else {
			// Nothing to fetch, so the listener's success runs at once on the calling thread.
			DownloadResourcesDialog.destroy();
			eventDataDownloadlistner.onDownloadSuccess();
		}

	}

	/**
	 * Adds first and second event fish dependent on specified boolean
	 * 
	 * @param addFirstParent
	 * @param addSecondParent
	 */
	public void addEventOneParentFish(final boolean addFirstParent,
			final boolean addSecondParent) {

		downloadEventOneParentFish(new DownloadResourcesListener() {
			
			@Override
			public void onDownloadStart() {
				
			}

			@Override
			public void onDownloadSuccess() {

				// Success runs on the UI thread. It enables input again, closes the dialog, then
				// grants whichever parents were asked for through claimReward; the second parent
				// gets false as its fourth flag.
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TapFishActivity.getActivity().EnableAllOperations();
						DownloadResourcesDialog.destroy();
						
						if (addFirstParent) {
							TapFishUtil.claimReward(EventManager.getInstance()
									.getFirstEventFish(), true, true, true, true);
						}
						
						if (addSecondParent) {
							TapFishUtil.claimReward(EventManager.getInstance()
									.getSecondEventFish(), true, true, false,
									true);
						}																
					}
				});

			}

			
			@Override
			public void onDownloadFailure(final String error) {

				Handler uiThreadHandler = new Handler(Looper.getMainLooper());
				uiThreadHandler.post(new Runnable() {

					@Override
					public void run() {

						// A full-disk error shows nothing; any other error offers a retry dialog.
						if (error != null
								&& error.equalsIgnoreCase("No space left on device")) {
							

						} else {
							DialogNotificationListener connectionListener = new DialogNotificationListener() {

								@Override
								public void onOk() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();
									
									// Retry asks for both parents, whatever flags the first call
									// used.
									addEventOneParentFish(true, true);

								}

								@Override
								public void onDismiss() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();

								}

								@Override
								public void onClose() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();

								}

								@Override
								public void onCancel() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();
								}
							};
							
							DownloadResourcesDialog.getInstance(true).hide();
							DialogManager.getInstance().show(
									GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
									GapiConfig.getInstance().getMsgById("no_internet_connection"),
									GapiConfig.getInstance().getMsgById("retry"),
									GapiConfig.getInstance().getMsgById("cancel"), true,
									true, connectionListener);

						}

					}
				});

			}
		});

	}

	public boolean isParentFishDownloadInstantiated() {
		return parentFishDownloadInstantiated;
	}

	public void setParentFishDownloadInstantiated(
			boolean parentFishDownloadInstantiated) {
		this.parentFishDownloadInstantiated = parentFishDownloadInstantiated;
	}

	public void addEventParentFishToTank(final StoreVirtualItem virtualItem1,
			final StoreVirtualItem virtualItem2,
			final boolean isAlreadyPurchased, final boolean show) {

		try {
			FishPopupListener fishListener = new TapFishPopupListener();
			final int x = (int) (GameUIManager.screenWidth) / 2;
			final int y = (int) (GameUIManager.screenHeight) / 2;

			// Free fish places and free species slots in the current tank decide how the parents
			// can be placed.
			int spaceInTank = FishGameConstants.MAXIMUM_FISH_COUNT - TankManager.getInstance().getCurrentTank()
					.getFishCount();
			int distinctFishesCount = FishGameConstants.MAXIMUM_DISTINCT_FISH
					- (TankManager.getInstance().getCurrentTank().fishTypes
							.size());
			eventOneMessage = "";

			// Only items whose store name is "Fish Eggs" or "Breeded" are handled; any other item
			// does nothing.
			if (virtualItem1.getStoreName().equalsIgnoreCase("Fish Eggs")
					|| virtualItem1.getStoreName().equalsIgnoreCase("Breeded")) {

				// With a single species slot left, the tank-full message is shown even when fish
				// places remain.
				if (distinctFishesCount == 1 && spaceInTank > 0) {
					DialogManager
							.getInstance()
							.show(GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message") +". Please make some room for the event fish.",
									"Tank Full", "OK", "", true, false,
									new DialogNotificationAdapter() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();
										}
									});

				} else if ((distinctFishesCount == 1 && spaceInTank == 0)
						|| distinctFishesCount == 0) {
					DialogManager
							.getInstance()
							.show(GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message") +". Please make some room for the event fish.",
									"Tank Full", "OK", "", true, false,
									new DialogNotificationAdapter() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();
										}
									});

				} else if (spaceInTank >= 2) {
					Handler uiThreadHandler = new Handler(Looper
							.getMainLooper());
					uiThreadHandler.post(new Runnable() {
						public void run() {

							// add both parent FISHES to tank and add them to user
							addBothEventFishesToTank(virtualItem1, virtualItem2, x, y, isAlreadyPurchased, show);
						}
					});

				} else if (spaceInTank == 1) {

					// One free place: if the user already owns either parent, only the missing one
					// is added; otherwise one tank fish is moved out first. For example, with 3
					// species slots, 1 place and neither parent owned, moveOneFishToInventory
					// runs.
					if (getInstance().haveFirstEventFish()
							|| getInstance().haveSecondEventFish()) {

						// Add any one parent FISH to tank
						addAnyOneParentFishToTank(virtualItem1, virtualItem2, x, y, isAlreadyPurchased, show, fishListener);
					} else {

						// Move one tank FISH to inventory to make room for the parent FISHes
						moveOneFishToInventory(virtualItem1, virtualItem2, x, y, isAlreadyPurchased, show, fishListener, distinctFishesCount);
						
					}
				}

				else {
					// No free place, zero or less: one fish is moved out if a parent is owned,
					// else two fish are moved out.
					if (getInstance().haveFirstEventFish()
							|| getInstance().haveSecondEventFish()) {
					
						moveOneFishToInventory(virtualItem1, virtualItem2, x, y, isAlreadyPurchased, show, fishListener, distinctFishesCount);

					} else {
						moveTwoFishesToInventory(virtualItem1, virtualItem2, x, y, isAlreadyPurchased, show, fishListener, distinctFishesCount);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("EventManager", e);
		}
	}
	
	

	/**
	 * Adds first parent fish and second parent fish to tank 
	 * 
	 * @param virtualItem1
	 * @param virtualItem2
	 * @param x
	 * @param y
	 * @param isAlreadyPurchased
	 * @param show
	 */
	private void addBothEventFishesToTank(final StoreVirtualItem virtualItem1, final StoreVirtualItem virtualItem2, final int x, final int y, final boolean isAlreadyPurchased, final boolean show) {
		
		// Each argument is matched against raw fish1 and fish2 and added only if the user lacks
		// it. The items may come in either order, and a parent already owned is not added twice.
		if (virtualItem1.equals(getInstance().getRawEventDataFish1())
				&& !getInstance().haveFirstEventDataFish()) {

			TankManager.getInstance().addFish(virtualItem1, x, y,
					isAlreadyPurchased, false, null, new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});

		} else if (virtualItem1.equals(getInstance().getRawEventDataFish2())
				&& !getInstance().haveSecondEventDataFish()) {

			TankManager.getInstance().addFish(virtualItem1, x, y,
					isAlreadyPurchased, false, null, new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});
		}

		if (virtualItem2.equals(getInstance().getRawEventDataFish2())
				&& !getInstance().haveSecondEventDataFish()) {

			TankManager.getInstance().addFish(virtualItem2, x, y,
					isAlreadyPurchased, false, null, new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});

		} else if (virtualItem2.equals(getInstance().getRawEventDataFish1())
				&& !getInstance().haveFirstEventDataFish()) {

			TankManager.getInstance().addFish(virtualItem2, x, y,
					isAlreadyPurchased, false, null, new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});
		}
		
	}
	
	/**
	 * Moves one random tank fish to inventory and then adds the parent fish to tank
	 * 
	 * @param virtualItem1
	 * @param virtualItem2
	 * @param x
	 * @param y
	 * @param isAlreadyPurchased
	 * @param show
	 * @param fishListener
	 * @param distinctFishesCount
	 */
	private void moveOneFishToInventory(final StoreVirtualItem virtualItem1, final StoreVirtualItem virtualItem2, final int x, final int y, final boolean isAlreadyPurchased, final boolean show, FishPopupListener fishListener, int distinctFishesCount) {
		// move any one random FISH to inventory

		final ArrayList<Fish> fishes = getTwoRandomFishesFromTank(
				virtualItem1, virtualItem2, distinctFishesCount);

		// Two candidate fish are picked but only the first is moved. If no pair avoiding the
		// parents was found, nothing happens.
		if (!fishes.isEmpty()) {

			((TapFishPopupListener) fishListener).onInventory(fishes.get(0),
					new Callable<Void>() {

						@Override
						public Void call() throws Exception {

							// Runs once the fish has gone to inventory, then adds each parent the
							// user still lacks.
							if ((virtualItem1
									.equals(getInstance().getRawEventDataFish1()) && !getInstance()
									.haveFirstEventDataFish())
									|| (virtualItem1
											.equals(getInstance().getRawEventDataFish2()) && !getInstance()
											.haveSecondEventDataFish())) { // add parent1 if the
																// user does not
																// have it yet

								TankManager
										.getInstance()
										.addFish(
												virtualItem1,
												x,
												y,
												isAlreadyPurchased,
												false, null,
												new VirtualItemTankListener() {

													@Override
													public void onSuccess() {

													}

													@Override
													public void onFailure() {

													}
												});
							}

							if ((virtualItem2
									.equals(getInstance().getRawEventDataFish2()) && !getInstance()
									.haveSecondEventDataFish())
									|| (virtualItem2
											.equals(getInstance().getRawEventDataFish1()) && !getInstance()
											.haveFirstEventDataFish())) { // add parent2 if the
																// user does not
																// have it yet

								TankManager
										.getInstance()
										.addFish(
												virtualItem2,
												x,
												y,
												isAlreadyPurchased,
												false, null,
												new VirtualItemTankListener() {

													@Override
													public void onSuccess() {

													}

													@Override
													public void onFailure() {

													}
												});

							}

							// The message names the moved fish and both parents. It is shown on
							// the UI thread, and only when show is true.
							eventOneMessage = "The following fish has been placed in your inventory: '"
									+ fishes.get(0).getName()
									+ "' \n This will allow both Event Parent '"
									+ virtualItem1.getName()
									+ "' and Parent '"
									+ virtualItem2.getName()
									+ "' fish to be place in tank";
							
							TapFishActivity.getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showEventOneMessage(show);									
								}
							});							
							return null;

						}
					});
		}
	}

	/**
	 * Adds one of the parent fish to tank 	
	 * 
	 * @param virtualItem1
	 * @param virtualItem2
	 * @param x
	 * @param y
	 * @param isAlreadyPurchased
	 * @param show
	 * @param fishListener
	 */
	private void addAnyOneParentFishToTank(final StoreVirtualItem virtualItem1,
			final StoreVirtualItem virtualItem2, final int x, final int y,
			final boolean isAlreadyPurchased, final boolean show, FishPopupListener fishListener) {
		//  available space in tank is one
		//   Adds any one parent FISH to TAnk
		
		if ((virtualItem1.equals(getInstance().getRawEventDataFish1()) && !getInstance()
						.haveFirstEventDataFish())
				|| (virtualItem1.equals(getInstance().getRawEventDataFish2()) && !getInstance()
						.haveSecondEventDataFish())) { // add parent1 if the user
													// does not have it yet

			TankManager.getInstance().addFish(virtualItem1, x, y,
					isAlreadyPurchased, false, null,
					new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});
		}

		else if ((virtualItem2.equals(getInstance().getRawEventDataFish2()) && !getInstance()
						.haveSecondEventDataFish())
				|| (virtualItem2.equals(getInstance().getRawEventDataFish1()) && !getInstance()
						.haveFirstEventDataFish())) { // otherwise add parent2 if
												// the user does not have it yet

			TankManager.getInstance().addFish(virtualItem2, x, y,
					isAlreadyPurchased, false, null,
					new VirtualItemTankListener() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {

						}
					});
		}
	}
	
	/**
	 * Moves two random tank fish to inventory and adds the parent fish to tank
	 * 
	 * @param virtualItem1
	 * @param virtualItem2
	 * @param x
	 * @param y
	 * @param isAlreadyPurchased
	 * @param show
	 * @param fishListener
	 * @param distinctFishesCount
	 */
	private void moveTwoFishesToInventory(final StoreVirtualItem virtualItem1, final StoreVirtualItem virtualItem2, final int x, final int y, final boolean isAlreadyPurchased, final boolean show, FishPopupListener fishListener, int distinctFishesCount) { 
	//	move two different FISHes to inventory
				final ArrayList<Fish> fishes = getTwoRandomFishesFromTank(
						virtualItem1, virtualItem2, distinctFishesCount);

				((TapFishPopupListener) fishListener).onInventory(fishes
						.get(0), new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						// Runs once the first fish is moved. It adds the first parent if it is
						// missing, then moves the second fish; that fish's callback adds the
						// second parent and builds the message naming both moved fish.
						if ((virtualItem1
								.equals(getInstance().getRawEventDataFish1()) && !getInstance()
								.haveFirstEventDataFish())
								|| (virtualItem1
										.equals(getInstance().getRawEventDataFish2()) && !getInstance()
										.haveSecondEventDataFish())) {

							TankManager
									.getInstance()
									.addFish(
											virtualItem1,
											x,
											y,
											isAlreadyPurchased,
											false,
											null,
											new VirtualItemTankListener() {

												@Override
												public void onSuccess() {

												}

												@Override
												public void onFailure() {

												}
											});
						}

						((TapFishPopupListener) fishListener)
								.onInventory(fishes.get(1), new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										if ((virtualItem2
												.equals(getInstance().getRawEventDataFish2()) && !getInstance()
												.haveSecondEventDataFish())
												|| (virtualItem2
														.equals(getInstance().getRawEventDataFish1()) && !getInstance()
														.haveFirstEventDataFish())) {


											TankManager
													.getInstance()
													.addFish(
															virtualItem2,
															x,
															y,
															isAlreadyPurchased,
															false,
															null,
															new VirtualItemTankListener() {

																@Override
																public void onSuccess() {

																}

																@Override
																public void onFailure() {

																}
															});

											// The message is built and shown only when the second
											// parent was actually added in this callback.
											eventOneMessage = "The following fishes have been placed in your inventory: '"
													+ fishes.get(0)
															.getName()
													+ "', '"
													+ fishes.get(1)
															.getName()
													+ "'. \n This will allow both Event Parent '"
													+ virtualItem1
															.getName()
													+ "' and Parent '"
													+ virtualItem2
															.getName()
													+ "' fish to be place in tank";											
											
											TapFishActivity.getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													showEventOneMessage(show);											
													
												}
											});
										}
										return null;
									}
								});
						return null;
					}
				});
	}

	/**
	 * Show message of event one either success or failure
	 * 
	 * @param show
	 */
	private void showEventOneMessage(boolean show) {
		// Nothing is shown for an empty message or when show is false; only OK closes the dialog.
		if (!eventOneMessage.equals("") && (show)) {
			
			DialogManager.getInstance().show(
					eventOneMessage,
					"",
					"Ok", "",
					true, false,
					new DialogNotificationListener() {
						
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
						}
						
						@Override
						public void onClose() {
							
						}
						
						@Override
						public void onCancel() {
							
						}
						
						@Override
						public void onDismiss() {
							
						}
					});
		
		}
		
	}

	/**
	 * Returns two random fishes from the tank that are not the given parent fish, trying up to 30 times.
	 * 
	 * @param virtualItem1
	 * @param virtualItem2
	 * @param distinctFishesCount
	 * @return
	 */
	private ArrayList<Fish> getTwoRandomFishesFromTank(
			StoreVirtualItem virtualItem1, StoreVirtualItem virtualItem2, int distinctFishesCount) {
		final ArrayList<Fish> fishes = new ArrayList<Fish>();
		ArrayList<Fish> fish;
		final int maximumRetries = 30;
		int retry =0;
		do {

			// With fewer than two species slots left, the pair must be two different species;
			// otherwise any adjacent pair is taken.
			if (distinctFishesCount < 2) {
				fish = getTwoDistinctFishesFromTank();
			} else {
				fish = getAnyTwoFishesFromTank();
			}
			
			retry++;
			
			
			
			// A pair is accepted only if neither fish is one of the two parents. After 30 rejected
			// pairs an empty list is returned.
			if (!virtualItem1.equals(fish.get(0).getVirtualItem())
					&& !virtualItem1.equals(fish.get(1).getVirtualItem())
					&& !virtualItem2.equals(fish.get(0).getVirtualItem())
					&& !virtualItem2.equals(fish.get(1).getVirtualItem())) {

				fishes.add(fish.get(0));
				fishes.add(fish.get(1));
				break;

			}

		} while (retry!= maximumRetries);
		
		return fishes;
	}

	/**
	 * Return two fishes of different id's
	 * 
	 * @return
	 */
	private ArrayList<Fish> getTwoDistinctFishesFromTank() {

		Random rand;
		ArrayList<Fish> fish = new ArrayList<Fish>();

		rand = new Random();

		// Keeps drawing adjacent pairs from the alive-fish list until the two fish have different
		// visible ids.
		while (true) {

			ArrayList<Fish> aliveFishes = TankManager.getInstance()
					.getCurrentTank().getAllAliveFishes();
			if (aliveFishes != null) {

				// the second fish is the next one in the list, so the last index is not picked
				final int index = rand.nextInt(aliveFishes.size() - 1);
				// For 5 alive fish the index runs from 0 to 3, so the pairs (0,1) through (3,4)
				// are possible.
				final Fish firstFish = aliveFishes.get(index);
				final Fish secondFish = aliveFishes.get(index + 1);

				if (firstFish.getVirtualItem().getVisible_id() != secondFish
						.getVirtualItem().getVisible_id()) {

					fish.add(firstFish);
					fish.add(secondFish);
					return fish;
				}
			}
		} // while (loop)
	}
	
	/**
	 * Return any two random fishes from the tank
	 * 
	 * @return
	 */
	private ArrayList<Fish> getAnyTwoFishesFromTank() {
		
		final ArrayList<Fish> fishes = new ArrayList<Fish>();
		Random rand = new Random();
		
		ArrayList<Fish> aliveFishes = TankManager.getInstance().getCurrentTank().getAllAliveFishes();
		// Returns an empty list when the tank gives no alive-fish list. No species check is made
		// here.
		if (aliveFishes != null ){
		
		// the second fish is the next one in the list, so the last index is not picked
		final int index = rand.nextInt(aliveFishes.size() - 1);
		final Fish firstFish = aliveFishes.get(index);
		final Fish secondFish = aliveFishes.get(index+1);
		
					fishes.add(firstFish);
					fishes.add(secondFish);					
		}
		
		return fishes;
	}

	/**
	 * This downloads event items for the leader board
	 * 
	 * @param listner
	 * @param eventArtifacts
	 */
	public void downloadEventItemsAndOpenUI(
			final DownloadResourcesListener listner, HashMap<String, Artifact> eventArtifacts) {

		ArrayList<ResourceDownloadRequest> requests = populateLeaderBoardReuestData(eventArtifacts);

		// A null list means a deep dive or bubble event with no active event object; then neither
		// the download nor the listener runs.
		if (requests != null) {

			if (requests.size() > 0) {

				DownloadResourcesDialog.destroy();
				DownloadResourcesDialog.getInstance(true).downloadResources(
						listner, requests, "Downloading Resources ...", true);

			} else {
				// Nothing missing, so the listener succeeds at once without a dialog.
				listner.onDownloadSuccess();
			}

		}
	}

	/**
	 * @param eventArtifacts
	 * @return
	 */
	public ArrayList<ResourceDownloadRequest> populateLeaderBoardReuestData(HashMap<String, Artifact> eventArtifacts) {
		LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard();

		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();

		HashMap<String, SpecialItem> specialItems = null;
		ArrayList<TargetCollection> targetCollections = null;

		// Event version 4 is read as a DeepDiveEvent and version 5 as a BubbleFishEvent. Other
		// versions leave both the special items and the target collections null.
		if ((EventHandler.getInstance() != null)
				&& (EventHandler.getInstance().getEventVersion() == 4)) {
			DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

			if(activeEvent == null)
			{
				return null;
			}

			specialItems = activeEvent.getSpecialItem();
			targetCollections = activeEvent.getTargetCollection();
		}else if ((EventHandler.getInstance() != null)
				&& (EventHandler.getInstance().getEventVersion() == 5)) {
		
			BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			
			if(activeEvent == null)
			{
				return null;
			}
			
			specialItems = activeEvent.getSpecialItem();
			targetCollections = activeEvent.getTargetCollections();
			
			
		}

		// Each tier's reward artifact ids are looked up in eventArtifacts; only ITEM artifacts
		// carry a virtual item that can be downloaded.
		for (int i = 0; i < leaderBoardBLObj.getTiers().size(); i++) {

			ArrayList<Object> tierRewardItems = ((LeaderBoardTierModel) leaderBoardBLObj
					.getTiers().get(i)).getTierRewardsArtifacts();

			for (int j = 0; j < tierRewardItems.size(); j++) {

				String artifactId = (String) tierRewardItems.get(j);

				Artifact artifact = eventArtifacts.get(artifactId);

				StoreVirtualItem vItem = null;
				if (artifact.getType().equals(Artifact.Types.ITEM)) {
					vItem = (StoreVirtualItem) artifact.getValue();
				}

				if (vItem != null
						&& vItem.getThumbnailPath().equalsIgnoreCase("")
						&& !vItem.isLocal()) {
					requests.add(new ResourceDownloadRequest(
							ResourceDownloader.ResourceType.THUMBNAIL, vItem));
				}

				if (vItem != null && vItem.getPath().equalsIgnoreCase("")
						&& !vItem.isLocal()) {
					requests.add(new ResourceDownloadRequest(
							ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
				}
			}

		}

		// Among the special items, the first in map order that resolves to a store item with a
		// coin price above zero has its zip queued, and the scan stops there.
		if (specialItems != null) {

			String key = null;
			int itemId = 0;
			int storeId = 0;
			int categoryId = 0;

			for (Iterator<String> iterator = specialItems.keySet().iterator(); iterator.hasNext();) {
				key = iterator.next();

				SpecialItem specialItem = specialItems.get(key);
				
				if(specialItem != null)
				{
					itemId = specialItem.getItemId();
					storeId = specialItem.getStoreId();
					categoryId = specialItem.getCategoryId();

					StoreVirtualItem clamItem = TapFishUtil.getVirtualItem(
							(short) storeId, (short) categoryId, (short) itemId);

					

					if (clamItem != null && clamItem.getCoins() > 0.0f) {
						requests.add(new ResourceDownloadRequest(
								ResourceDownloader.ResourceType.DEFAULT_ZIP, clamItem));
						
						break;

					}
				}

			}

		}

		// Version 7 takes collectibles from the folklore event's collections; other versions use
		// the target collections gathered above.
		if ((EventHandler.getInstance() != null)
				&& (EventHandler.getInstance().getEventVersion() == 7)) {
			donwloadFolkloreCollection(requests);
		} else {

			StoreVirtualItem vItem = null;

			if (targetCollections != null) {

				int targetCollectionsSize = targetCollections.size();

				if (targetCollectionsSize > 0) {

					for (int i = 0; i < targetCollectionsSize; i++) {

						TargetCollection collection = targetCollections.get(i);

						if (collection != null) {

							ArrayList<Collectible> collectibles = collection
									.getCollectibles();
							if (collectibles != null) {

								int collectiblesSize = collectibles.size();
								if (collectiblesSize > 0) {

									for (int j = 0; j < collectiblesSize; j++) {

										Collectible collectible = collectibles.get(j);

										if (collectible != null) {

											// Only ITEM collectibles yield a virtual item, whose
											// thumbnail and zip are queued when missing locally.
											if (collectible.getType().equals(Artifact.Types.ITEM)) {
												vItem = (StoreVirtualItem) collectible.getValue();
											}

											if ((vItem != null && vItem
													.getThumbnailPath()
													.equalsIgnoreCase(""))
													&& !vItem.isLocal()) {
												requests.add(new ResourceDownloadRequest(
														ResourceDownloader.ResourceType.THUMBNAIL,vItem));
											}

											if(vItem != null
													&& vItem.getPath().equalsIgnoreCase("")
													&& !vItem.isLocal()) {
												requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,vItem));
											}

										}

									}

								}
							}

						}

					}

				}
			}

		}

		return requests;
	}

	/**
	 * @param requests
	 */
	private void donwloadFolkloreCollection(
			ArrayList<ResourceDownloadRequest> requests) {
		StoreVirtualItem vItem = null;
		// Walks each named collection and queues the missing thumbnail and zip of every ITEM
		// collectible, adding them to the caller's list.
		FolkloreEvent activeEvent = (FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent();
		HashMap<String, ArrayList<Collectible>> collections = activeEvent
				.getCollections();

		if (collections != null && collections.size() > 0) {

			for (String key : collections.keySet()) {

				ArrayList<Collectible> collectibles = collections.get(key);
				if (collectibles != null) {

					for (Collectible collectible : collectibles) {

						if (collectible != null) {

							if (collectible.getType().equals(
									Artifact.Types.ITEM)) {
								vItem = (StoreVirtualItem) collectible
										.getValue();
							}

							if (vItem != null
									&& vItem.getThumbnailPath()
											.equalsIgnoreCase("")
									&& !vItem.isLocal()) {
								requests.add(new ResourceDownloadRequest(
										ResourceDownloader.ResourceType.THUMBNAIL,
										vItem));
							}

							if (vItem != null && vItem.getPath()
											.equalsIgnoreCase("")
									&& !vItem.isLocal()) {
								requests.add(new ResourceDownloadRequest(
										ResourceDownloader.ResourceType.DEFAULT_ZIP,
										vItem));
							}

						}

					}
				}
			}
		}

	}

	/**
	 * Fetch from tapfish data the active events
	 */
	public void getActiveEvent() {
		// Searches only when no handler or active event exists, so an event already loaded is
		// kept.
		if ((EventHandler.getInstance() == null)
				|| (EventHandler.getInstance().getActiveEvent() == null)) {

			boolean isAnyEventAvailable = false;
			String[] eventDbNames = { "22.db",
					"24.db" };

			for (int i = 0; i < eventDbNames.length; i++) {
				// Each event store database is opened from the app's download/stores folder in the
				// order listed. The search stops at the first one that yields an event.
				String destFolder = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores/";
				StoreDatabaseManager storeDbManager = new StoreDatabaseManager(eventDbNames[i], destFolder);
				if (storeDbManager != null) {

					StoreModel model = storeDbManager.fetchStoreModelHierarchy();
					if (model != null) {
						Iterator<StoreCategoryModel> categoryIterator = model.getCategoryList().values().iterator();
						isAnyEventAvailable = getEventItems(categoryIterator,
								isAnyEventAvailable);
						if (isAnyEventAvailable) {
							break;
						}
					}
				}

			}

		}
	}

	/**
	 * Return the event data by items from the category list by iterator
	 * 
	 * @param categoryIterator
	 * @param isAnyEventAvailable
	 * @return
	 */
	private boolean getEventItems(Iterator<StoreCategoryModel> categoryIterator,
			boolean isAnyEventAvailable) {
		// Only the first category from the iterator is examined.
		if (categoryIterator.hasNext()) {
			StoreCategoryModel eventStoreCategory = categoryIterator.next();
			Iterator<IStoreItemModel> iterator = eventStoreCategory.items
					.values().iterator();
			while (iterator.hasNext()) {
				IStoreItemModel eventItem = iterator.next();
				// Each item carries its event version, which selects the handler type through
				// EventHandlerFactory before init.
				int eventVersion = Integer.parseInt(eventItem
						.getAttribute("_event_version"));
				// The first item whose time window holds the current game time becomes the active
				// event.
				if (evaluateEventDates(eventItem)) {
					EventHandlerFactory.setCurrentEventHandler(eventVersion);
					if (EventHandler.getInstance() != null) {
						EventHandler.getInstance().init(eventItem);
						isAnyEventAvailable = true;
						break;
					}
				}
			}
		}
		return isAnyEventAvailable;
	}

	/**
	 * This function check event is expired or not.
	 * 
	 * @param eventVirtualItem
	 * @return
	 */
	private boolean evaluateEventDates(IStoreItemModel eventVirtualItem) {

		long startTime = 0;
		long endTime = 0;

		try {

			// The start is turned from milliseconds into seconds, and the end adds the lifetime in
			// seconds. For a start of 1,000,000 s and 48 hours, the end is 1,172,800 s.
			startTime = (Util.getZoneIndependentTime(eventVirtualItem
					.getLimitStartTime()) / 1000);

			long noOfEventHours = Long.parseLong(eventVirtualItem
					.getLimitNoOfHours());
			long newTime = noOfEventHours * 60 * 60;
			endTime = startTime + newTime;

		} catch (Exception e) {
			GapiLog.e("evaluateEventDates(EventManager)", e);
		}
		// If parsing fails, both times stay 0, so isEventTimeEnded(now, 0) is false and the item
		// is rejected. The non-short-circuit & evaluates both checks.
		return isEventTimeStarted(GameTimeUtil.getInstance().getCurrentTime(),
				startTime)
				& isEventTimeEnded(
						GameTimeUtil.getInstance().getCurrentTime(), endTime);
	}

	/**
	 * This function check event time started or not.
	 * 
	 * @param currentTimeInSeconds
	 * @param startTimeInSeconds
	 * @return
	 */
	public boolean isEventTimeStarted(long currentTimeInSeconds, long startTimeInSeconds) {
		boolean result = false;

		// Inclusive: the event counts as started at exactly its start second.
		if (startTimeInSeconds <= currentTimeInSeconds) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true while the event end time has not been reached.
	 * 
	 * @param currentTimeinSeconds
	 * @param endTimeinSeconds
	 * @return
	 */
	public boolean isEventTimeEnded(long currentTimeinSeconds, long endTimeinSeconds) {
		boolean result = false;

		// Exclusive: at exactly the end second this returns false.
		if (currentTimeinSeconds < endTimeinSeconds) {
			result = true;
		}
		return result;
	}

	/**
	 * This function checks whether any event or trophy has to be unlocked on adding virtual item to tank.
	 * 
	 * @param vItem
	 * @param isAddingFish
	 */
	public void checkForTrophyAndEvent(StoreVirtualItem vItem,boolean isAddingFish) {
		// Runs the trophy check, then the attraction purchase count for the item's store and
		// visible ids.
		TrophyHandler.getInstance().checkIfTrophyUnlocked(vItem, false);
		recordEventForVirtualItem(vItem.getStoreVisibleId(),vItem.getVisible_id());
	}

	/**
	 * on adding the virtual item this function checks trophy and event record for that item.
	 * 
	 * @param vItem
	 * @param isAddingFish
	 * @return
	 */
	public HashMap<String, String> checkTrophyAndEvent(StoreVirtualItem vItem, boolean isAddingFish) {
		HashMap<String, String> trophyUnlocked = null;
		
		// Skipped for folklore (version 7) events and when no event is active, and then null is
		// returned; otherwise the trophy check's map is returned.
		if((EventHandler.getInstance() != null)
				&& (EventHandler.getInstance().getActiveEvent() != null)
				&& (EventHandler.getInstance().getActiveEvent().getEventVersion() != 7))
		{
			trophyUnlocked = TrophyHandler.getInstance().checkTrophyUnlocked(vItem, false);
			recordEventForVirtualItem(vItem.getStoreVisibleId(), vItem.getVisible_id());
		}
		
		return trophyUnlocked;
	}

	/**
	 * It displays the unlocked event pop message and glow the special events
	 * 
	 * @param eventName
	 */
	public void showEventUnlcokMessage(String eventName) {
		TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
		StringBuffer message = new StringBuffer();
		message.append("Congratulations! ");
		message.append(eventName);
		message.append(" event is open for you. Play the event to get exciting rewards.");
		
		// Nothing is shown when the main activity is not available.
		if (!(TapFishActivity.getActivity() == null)) {
			
			// The glow flag is stored in preferences so the event entry keeps glowing until it is
			// cleared. The menu button glows only when there is no minigame manager.
			getInstance().setGlowFlagForEvent(true);							
			
			if (TFQuestHandler.getInstance().getMinigameManager() == null) {
				
				activity.checkMenuButtonToGlow();
			}
			TapFishBubblePopupManager.getInstance().show(message.toString(),new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							
							TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
							if (activity.getClass().getName().equals(TapFishActivity.class.getName())) {
								((TapFishActivity) activity).showEventButton();
							} 
							
							// The popup's callback picks what follows from the activity's event
							// button decision: 4 starts the deep dive tutorial, 5 the bubble
							// tutorial, and 1 the parent fish placement.
							if(activity.getEventButtonDecision() == 4){								
								startDeepDiveTutorial();																			
							}else if(activity.getEventButtonDecision() == 5){								
								startBubbleEventTutorial();

							}else if (activity.getEventButtonDecision() == 1) {								
								
								final int spaceInTank = FishGameConstants.MAXIMUM_FISH_COUNT - TankManager.getInstance().getCurrentTank().getFishCount();												 
												final ArrayList<Fish> deadFishes = TankManager.getInstance().getCurrentTank().getAllDeadFishes();
												
												// The user is asked to revive the first dead fish
												// when three things hold: fewer than two places are
												// free, dead fish exist, and the tank maximum minus
												// the dead count is below 2. Otherwise the parent
												// fish downloads start.
												if(spaceInTank < 2 && deadFishes.size() > 0 && (FishGameConstants.MAXIMUM_FISH_COUNT - deadFishes.size() < 2)){
													
												Handler uiThreadHandler = new Handler(Looper.getMainLooper());
												uiThreadHandler.post(new Runnable() {
													public void run() {
														DialogManager.getInstance().show(
																GapiConfig.getInstance().getMsgById("event1_tankfull_msg"),
																"",
																"Ok", "",
																true, false,
																new DialogNotificationListener() {
																	
																	@Override
																	public void onCancel() {
																		
																	}
																	
																	@Override
																	public void onOk() {
																		DialogManager.getInstance().hide();
																		PopUpManager.getInstance().show(ReviveFishPopup.class, deadFishes.get(0), true, true);													
																	}
																	
																	@Override
																	public void onDismiss() {
																		
																	}
																	
																	@Override
																	public void onClose() {
																		
																	}
																});
														
													}
												});
													
												}else{
													
													Handler uiThreadHandler = new Handler(Looper.getMainLooper());
													uiThreadHandler.post(new Runnable() {
														public void run() {
															TankManager.getInstance().getCurrentTank().downloadEventOneParentFishes();													
														}
													});
																									
												}
								
							}
							
							return null;
						}						
					});		
		}
		
	}

	public void setHasEventOneExpired(boolean expired) {
		hasEventOneExpired = expired;
	}

	public boolean hasEventOneExpired() {
		return hasEventOneExpired;
	}

	/**
	 * @return the isTutorialInProgress
	 */
	public boolean isTutorialInProgress() {
		return isTutorialInProgress;
	}

	/**
	 * @param isTutorialInProgress
	 *            the isTutorialInProgress to set
	 */
	public void setTutorialInProgress(boolean isTutorialInProgress) {
		this.isTutorialInProgress = isTutorialInProgress;
	}

	/**
	 * @return
	 */
	public int getTutorialStep() {
		return tutorialStep;
	}

	/**
	 * @param tutorialStep
	 */
	public void setTutorialStep(short tutorialStep) {
		this.tutorialStep = tutorialStep;
	}

	/**
	 * 
	 */
	public boolean isTutorialRunning() {

		return tutorialRunning;
	}

	/**
	 * 
	 */
	public void setTutorialRunning() {
		tutorialRunning = true;
	}
	
	
	/**
	 * Starts bubble event tutorial 
	 */
	public void startBubbleEventTutorial(){

		// Runs only while EventHandler reports the event active for the user's level at the
		// current game time.
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {			
			
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);																																
				
			// isTutorialInProgress makes sure the tutorial special item is dropped only once until
			// it is cleared.
			if(!isTutorialInProgress){						
		
			TankManager.getInstance().getCurrentTank().dropEventTutorialSpecialItem();																							
																
				isTutorialInProgress = true;
			}						
	
			// Skipped while a neighbor's tank is shown. Otherwise the free-bubble-fish timer and
			// counter are reset, and the configured minutes are passed on in seconds; for example,
			// 5 becomes 300.
			if(!SocialManager.getInstance().neighborShowing){
				
				BubbleFishManager.getInstance().setLastActionTime(GameTimeUtil.getInstance().getCurrentTime());
				BubbleFishManager.getInstance().setCountForFreeBubbleFishZ(0);				
				((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).DropFreeBubbleFishZ((((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).getFreeFishDropTimeInMin()*60));
			}
			
		}
		
	}
	
	/**
	 * Starts deep dive event tutorial
	 */
	public void startDeepDiveTutorial() {

		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
			
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);	
			EventState eventState = EventHandler.getInstance().getCurrentEventState();

			if (eventState != null) {

				// The statistics table and its first tuple are created when missing, so the flags
				// below always have a row to write to.
				EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
				if (stateTable == null) {
					stateTable = new EventStatistics("event_statistics");
					eventState.addStateTable(stateTable);
				}
				EventStatistics.EventStatisticsTuple  tuple;
				if(stateTable.isEmpty()){
				 tuple = new EventStatistics.EventStatisticsTuple(0, 0, false, false, 0, 0L, false);
				 stateTable.add(tuple);
				}else{
					tuple = stateTable.get(0);
				}


				// Marks the tutorial as not completed and removes the submarine if one was
				// recorded. Then the state is saved through updateEventState before any message is
				// shown.
				tuple.setTutorialCompletedState(false);

				if(tuple.isSubmarineStatus()){									
					
					if(TankManager.getInstance().getCurrentTank().getSubmarine() != null){
						TankManager.getInstance().getCurrentTank().removeFromSubLayer(TankManager.getInstance().getCurrentTank().getSubmarine());
					}
					
					TankManager.getInstance().getCurrentTank().setSubmarineExist(false);
					tuple.setSubmarineStatus(false);

				}
				
				EventHandler.getInstance().updateEventState(eventState);


				// The start message is shown once until the flag is cleared. It appears now if
				// neither the About screen nor the loading window is up, otherwise from that
				// window's dismiss callback.
				if (!isTutorialInProgress) {

					if(!TapFishAbout.getInstance().isShowing() && !LoadingWindow.getInstance().isShowing()){
					TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();	
					tfDeepDiveStartMessage.show();	
					}else if(TapFishAbout.getInstance().isShowing()){				
						TapFishAbout.getInstance().dismissCallback(new Callable<Void>() {
							
							@Override
							public Void call() throws Exception {
								TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();	
								tfDeepDiveStartMessage.show();
								return null;
							}
						});
					}else if(LoadingWindow.getInstance().isShowing()){							
												
						LoadingWindow.getInstance().setOnDismissCallback(new Callable<Void>() {
							
							@Override
							public Void call() throws Exception {
								TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();	
								tfDeepDiveStartMessage.show();
								return null;
							}
						});						
						
					}
					isTutorialInProgress = true;				

				}
			}

		}

	}

	
	/**
	 * Returns false if the tutorial state of the active deep dive, bubble or folklore event is missing, true otherwise 
	 * 
	 * @return
	 */
	public boolean hadEventTutorialActivated() {			
		boolean result = false;		
		
		// For deep dive (version 4), a missing or empty statistics table returns false; a missing
		// event state returns true.
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 4) {

			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			
			if (eventState != null) {
				
				EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
				
				if (stateTable == null || (stateTable != null && stateTable.isEmpty())) {										
					
					return result;
				} 
			}

		} else if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {

			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			
			if (eventState != null) {
				
				TutorialStateTable tutorialTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
				
				// For bubble events, a missing or empty tutorial table also clears
				// isTutorialInProgress, so startBubbleEventTutorial will drop the special item
				// again.
				if (tutorialTable == null || (tutorialTable != null && tutorialTable.isEmpty())) {										
					
					isTutorialInProgress = false;
					return result;
				} 
			}

		} else if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 7) {
			
			// For folklore, the stored state is checked only while the folklore activity is
			// current; elsewhere the method returns true.
			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) { // for
																		// folklore
																		// check
																		// the
																		// stored
																		// event
																		// state

				int eventId = FolkloreEventHandler.getInstance()
						.getCurrentEventId();
				FolkLoreEventState state = TapFishDataHelper.getInstance()
						.retrieveEventState(eventId);

				if (state == null) {					 
					
					isTutorialInProgress = false;

					return result;
				}
			}

		} 
		
		// Any other event version, or no active event, returns true.
		return true;
	}


	public void setGlowFlagForEvent(boolean glowFlag) {
		// Kept in the default shared preferences so it survives restarts.
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean(
				"EventSpecialItemGlow", glowFlag);
	}

	public boolean getGlowFlagForEvent() {

		// Defaults to false when the key is absent, so removing the key and storing false read the
		// same.
		Boolean glowFlag = TFPreferencesManager
				.getDefaultSharedPreferences().getBoolean(
						"EventSpecialItemGlow", false);

		return glowFlag;
	}

	public void removeGlowFlagForBubbleEvent() {
		TFPreferencesManager.getDefaultSharedPreferences().removeKeyValue(
				"EventSpecialItemGlow");		
	}
}
