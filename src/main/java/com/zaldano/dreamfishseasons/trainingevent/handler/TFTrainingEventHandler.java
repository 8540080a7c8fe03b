/*
 * Holds the state of one training event behind a lazily created singleton. initializeEventData
 * reads the event's store entry and checks the current time against the event window. When the
 * event is live, it builds currentEventItem and syncs it with the database. The other methods then
 * read that item and the database to work out reward progress, tab badge counts, fail loot and
 * leaderboard points. They also queue the resources that must be downloaded before the intro or
 * main screen opens, and run one scheduler timer per breeding tank, keyed by tank id. Most
 * accessors read currentEventItem directly, so initializeEventData must first have loaded an item.
 */
package com.zaldano.dreamfishseasons.trainingevent.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.TimedEventScheduler;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.trainingevent.BreedTankTimer;
import com.zaldano.dreamfishseasons.trainingevent.TFTrainingEventStoreParser;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventFailLootModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardFishModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventBreedTab;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventIntroScreen;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventMainScreen;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventTank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFTrainingEventHandler {

	private static final String TAG = "TFBreedingEventHandler";
	/**
	 * Created on first call to the synchronized getInstance and kept for the life of the process;
	 * the event item, scheduler and timer map all live on this one object.
	 */
	private static TFTrainingEventHandler instance = null;
	private boolean isLeaderboardOpen = false;
	private boolean isRewardTabOpen = false;
	/**
	 * UI tank views handed in through setTankUI and handed back unchanged by getTankUIs; nothing
	 * else here reads them.
	 */
	private ArrayList<TrainingEventTank> tanksUIs = null;

	private TFTrainingEventHandler() {

	}

	/**
	 * Returns the data corruption code of the current event.
	 * 
	 * @return the corruption code
	 */
	public byte isEventDataCorrupt() {
		return isEventDataCorrupt;
	}

	/**
	 * True when the last initialization built no event item, either because the store entry was
	 * inactive or missing, or because the time check failed.
	 */
	public boolean isEventItemNull() {
		return currentEventItem == null;
	}

	public ArrayList<TFTrainingEventOffSpringsModel> getOffSpringList() {
		return currentEventItem.getOffSpringList();
	}

	public void setOffSpringList(ArrayList<TFTrainingEventOffSpringsModel> list) {
		currentEventItem.setOff_spring_list(list);
	}

	/**
	 * Collects the non-local items whose main path is still empty, first from the untrained-fish
	 * table and then from the third fish of each training tank. When the untrained lookup returns
	 * null, the method stops there and the tanks are not checked.
	 */
	public ArrayList<StoreVirtualItem> getListOfOffSpringToBeDownloaded() {
		ArrayList<StoreVirtualItem> list = new ArrayList<StoreVirtualItem>();
		// Goes through the singleton even though this is already the instance; the result is the
		// same object.
		HashMap<StoreVirtualItem, Integer> nonTrainedFish = TFTrainingEventHandler
				.getInstance().getTrainingFishListAllNonTrained();
		if (nonTrainedFish != null) {
			for (StoreVirtualItem virtualItem : nonTrainedFish.keySet()) {
				if (virtualItem != null && !virtualItem.isLocal())
					if (virtualItem.getPath().equals(""))
						list.add(virtualItem);
			}
		} else
			return list;

		// Each tank's third fish id is parsed to a short and looked up with store 2, category 0
		// and a trailing true flag.
		ArrayList<BreedingTank> breedingTanks = TapFishDataHelper.getInstance()
				.populateAllTrainingEventTanks();
		if (breedingTanks != null) {
			int len = breedingTanks.size();
			for (int i = 0; i < len; i++) {
				StoreVirtualItem vItem = TapFishUtil.getVirtualItem(
						(short) 2,
						(short) 0,
						TapFishUtil.parseShort(breedingTanks.get(i).getFish3Id()),
						true);
				if (vItem != null && !vItem.isLocal())
					if (vItem.getPath().equals(""))
						list.add(vItem);
			}
		} else
			return list;

		return list;
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot each build a separate
	 * handler.
	 */
	public static synchronized TFTrainingEventHandler getInstance() {
		if (instance == null)
			instance = new TFTrainingEventHandler();
		return instance;
	}

	/**
	 * Store list key "18" selects the event's store model; when it is absent only a log line is
	 * written, and the enabled flag and event item keep their previous values.
	 */
	public void initializeEventData() {

		StoreModel eventStore = GapiConfig.getInstance().storeModelList
				.get("18");

		if (eventStore != null)
			initializeEvent(eventStore);
		else {
			GapiLog.i(TAG, "eventStore null");

		}

	}

	/**
	 * Rebuilds the event state from a store model. The active flag sets isEventEnable, the first
	 * item of store 18, category 1 supplies the time window, and the parsed event item is kept
	 * only when the current time falls inside that window.
	 */
	private void initializeEvent(StoreModel storeModel) {

		isEventEnable = storeModel.isActive();
		currentEventItem = null;
		if (isEventEnable) {
			StoreVirtualItem vi = TapFishUtil.getFirstStoreItemFromCategory(
					(short) 18, (short) 1);
			if (vi != null) {
				// The scheduler starts, and the timer map is created if missing, before the time check.
				// This happens even when the event then turns out to be outside its window.
				startTimedScheduler();
				if (timerEvents == null)
					timerEvents = new HashMap<String, TimedEvent>();
				long eventStartTime = 0;
				long eventEndTime = 0;
				long noOfEventHours = 0;
				// Start time is converted to zone-independent milliseconds and then divided down
				// to seconds, the same unit GameTimeUtil.getCurrentTime is compared against.
				eventStartTime = Util.getZoneIndependentTime(vi
						.getLimitStartTime()) / 1000;
				noOfEventHours = Long.parseLong(vi.getLimitNoOfHours());
				// The window length is given in whole hours; for example, a 48-hour event starting
				// at second S ends at S + 172800.
				eventEndTime = eventStartTime + (3600 * noOfEventHours);

				// Start is inclusive and end is inclusive too, because isEventTimeEnded only
				// reports an end once the current time is strictly past it.
				if (isEventTimeStarted(GameTimeUtil.getInstance()
						.getCurrentTime(), eventStartTime)
						&& !isEventTimeEnded(GameTimeUtil.getInstance()
								.getCurrentTime(), eventEndTime)) {

					currentEventItem = TFTrainingEventStoreParser
							.getEventStoreItem(vi);
				} else
					isEventDataCorrupt = 3;
			} else
				isEventDataCorrupt = 2;

			// When no item was built, a time-window miss keeps code 3 and every other path ends at
			// 1. A successful load resets the code to 0.
			if (currentEventItem == null) {
				if (isEventDataCorrupt != 3)
					isEventDataCorrupt = 1;
				isEventEnable = false;
			} else {
				isEventDataCorrupt = 0;
				initializeTrainingEventDbData();
			}

		}

	}

	/**
	 * Runs the first-time database setup only when no row exists for this event id. That setup
	 * inserts the event, inserts its rewards, resets the training tanks, zeroes the wish progress
	 * and clears each tank's show-name flag. Rewards and event data are then always reloaded, so
	 * stored progress overrides the freshly parsed defaults.
	 */
	public void initializeTrainingEventDbData() {

		if (!isEventExsistInDB()) {
			insertEventIntoDB();
			insertRewardModelToDB(currentEventItem.getReward_list());
			restoreBreedTank();
			TFSharedPreferences prefs = TFPreferencesManager
					.getDefaultSharedPreferences();
			// Wish-list progress starts at zero for a new event, so progress saved from an earlier
			// event is not carried over.
			prefs.putInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
			ArrayList<BreedingTank> tankList = TapFishDataHelper.getInstance()
					.populateAllTrainingEventTanks();
			// Tanks are read after restoreBreedTank has reset them, so every tank that exists gets
			// its show-name flag set to false.
			for (int i = 0; i < tankList.size(); i++) {
				prefs.putBoolean("TRAINING_EVENT_TANK_SHOW_NAME_"
						+ tankList.get(i).getObjId(), false);
			}
		}
		// Reward claim state lives in the database, so this load replaces the reward list that the
		// store parser produced.
		loadRewardModelFromDB();
		getEventDataFromDB();

	}

	/**
	 * True when the start time is at or before the current time; equal values count as started.
	 */
	private boolean isEventTimeStarted(long currentTime, long startTime) {
		if (startTime <= currentTime)
			return true;
		else
			return false;
	}

	private boolean isEventTimeEnded(long currentTime, long endTime) {
		if (endTime < currentTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the isEventEnable
	 */
	public boolean isEventEnable() {
		return isEventEnable;
	}

	/**
	 * Null whenever the event is disabled, missing from the store, or outside its time window; set
	 * again on every initializeEvent call.
	 */
	private TFTrainingEventModel currentEventItem = null;
	private boolean isEventEnable = false;
	/**
	 * Data corrupt code. 0 means no corruption. 1 when the event item could
	 * not be parsed. 2 when the event store item is missing. 3 when the current
	 * time is outside the event period.
	 */
	private byte isEventDataCorrupt = 0;

	/**
	 * Dereferences currentEventItem, so it needs a loaded item.
	 */
	public boolean isEventExsistInDB() {

		return TapFishDataHelper.getInstance().isEventExsits(
				currentEventItem.getObjectId());

	}

	/**
	 * Before the first insert, the tutorial state is raised to at least 1, so a parsed state of 0
	 * is never stored.
	 */
	public boolean insertEventIntoDB() {
		if(currentEventItem.getTutotialState() < 1)
			currentEventItem.setTutotialState(1);
		boolean result = TapFishDataHelper.getInstance()
				.insertTraingingEventData(currentEventItem);
		return result;

	}

	/**
	 * Defaults to expired when there is no item; otherwise expiry means the current time is
	 * strictly past the end time.
	 */
	public boolean isEventExpired() {
		boolean isExpired = true;
		if (currentEventItem != null) {
			if (GameTimeUtil.getInstance().getCurrentTime() > currentEventItem
					.getEndTime())
				isExpired = true;
			else
				isExpired = false;

		}
		return isExpired;
	}

	/**
	 * Defaults to false when there is no item; reaching the start time exactly counts as started.
	 */
	public boolean isEventTimeAchieved() {
		boolean isTimeAchieved = false;
		if (currentEventItem != null) {
			if (GameTimeUtil.getInstance().getCurrentTime() >= currentEventItem
					.getStartTime())
				isTimeAchieved = true;
			else
				isTimeAchieved = false;

		}
		return isTimeAchieved;
	}

	public String getEventName() {
		return currentEventItem.getEventName();
	}

	public String getEventId() {
		return currentEventItem.getObjectId();

	}

	public void setTutotialState(int state) {
		currentEventItem.setTutotialState(state);
	}

	/**
	 * Highest tutorial step seen so far. getEventDataFromDB copies it from the database, and
	 * setTutotialStateWithDB moves it forward only.
	 */
	private int currentTutorialStep = 0;
	
	/**
	 * Only a state greater than the recorded step is applied and persisted. For example, with step
	 * 5 recorded, a call with 4 or 5 does nothing and a call with 6 saves.
	 */
	public void setTutotialStateWithDB(int state) {
		if(currentTutorialStep < state){
			currentTutorialStep = state;
			currentEventItem.setTutotialState(state);
			updateEventDataToDB();
		}
	}
	
	/**
	 * Applies and persists the given state even when it is lower, which is the only way here to
	 * move the tutorial back.
	 */
	public void setTutotialStateWithPreviousStep(int state) {
			currentTutorialStep = state;
			currentEventItem.setTutotialState(state);
			updateEventDataToDB();		
	}
	
	/**
	 * Returns -1 when no event item is loaded, a value the stored tutorial states (at least 1
	 * after insert) do not use.
	 */
	public int getTutotialState() {
		if(currentEventItem != null)
			return currentEventItem.getTutotialState();
		else
			return -1;
	}

	public boolean insertEventFishInDB(StoreVirtualItem fish) {

		return TapFishDataHelper.getInstance().insertTraingingEventFish(fish,
				currentEventItem.getObjectId());
	}

	public HashMap<StoreVirtualItem, Integer> getTrainingFishListAllTrained() {

		return TapFishDataHelper.getInstance().getTrainingFishlist(
				currentEventItem.getObjectId(), true);

	}

	public HashMap<StoreVirtualItem, Integer> getTrainingFishListAllNonTrained() {

		return TapFishDataHelper.getInstance().getTrainingFishlist(
				currentEventItem.getObjectId(), false);
	}

	public boolean updateTraingingFishDataToTrainAble(StoreVirtualItem fish) {

		return TapFishDataHelper.getInstance().updateTraingingFishData(
				currentEventItem.getObjectId(), fish);
	}

	public boolean deleteUntrainedFishData(StoreVirtualItem storeVirtualItem) {
		return TapFishDataHelper.getInstance().deleteUntrainedFishData(
				currentEventItem.getObjectId(), storeVirtualItem);
	}

	public boolean updateEventDataToDB() {

		return TapFishDataHelper.getInstance().updateTraingingEventData(
				currentEventItem);
	}

	/**
	 * Fills currentEventItem in place from its database row. The tutorial step tracker is synced
	 * only when the read succeeds.
	 */
	public boolean getEventDataFromDB() {

		boolean status = TapFishDataHelper.getInstance()
				.getTrainingEventDataFromDB(currentEventItem.getObjectId(),
						currentEventItem);
		if (status) {
			currentTutorialStep = currentEventItem.getTutotialState();
		}
		return status;

	}

	/**
	 * Active needs all four: the item's own enabled flag, the start time reached, the user level
	 * high enough, and the end time not yet passed. With no item it is false.
	 */
	public boolean isTrainingEventActive() {

		boolean isActive = false;
		if (currentEventItem != null) {
			if (currentEventItem.isEnabled() && isEventTimeAchieved()
					&& isEventLevelAchieved() && !isEventExpired())
				isActive = true;
			else
				isActive = false;

		}
		return isActive;
	}

	/**
	 * The user's level must be at least the event's required level; for example, required 10 and
	 * user level 10 passes.
	 */
	private boolean isEventLevelAchieved() {
		boolean isLevelAcheived = false;
		if (currentEventItem != null) {

			if (currentEventItem.getLevelRequired() <= UserManager.getInstance().level)
				isLevelAcheived = true;
			else
				isLevelAcheived = false;

		}
		return isLevelAcheived;
	}

	/**
	 * Reloads from the database when the event row exists; otherwise it runs the full store
	 * initialization, which may insert the row. The badge refresh is then posted to the UI thread.
	 */
	public void loadEventAndRewardFromDB() {

		if (currentEventItem != null) {

			if (isEventExsistInDB()) {
				getEventDataFromDB();
				loadRewardModelFromDB();
			} else {
				initializeEventData();
			}
			
			// The badge is refreshed only when the current context's class is the main activity
			// class, because the cast below needs that activity.
			TapFishActivity.getActivity().runOnUiThread(
					new Runnable() {

						public void run() {
							if (BaseActivity
									.getContext()
									.getClass()
									.getName()
									.equals(
											com.zaldano.dreamfishseasons.TapFishActivity.class
													.getName())) {

								TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
										.getActivity();
								updateMainNotification(activity
										.getEventNotificationText());

							}

						}
					});


		}

	}

	/**
	 * Delegates to the data helper's reset of all training breed tanks; called only during
	 * first-time event setup.
	 */
	private void restoreBreedTank() {
		TapFishDataHelper.getInstance().resetTrainingBreedTanks();

	}

	public boolean checkRewardAchieved(TFTrainingEventRewardModel rewardModel) {

		return checkRewardAchieved(rewardModel, getTrainingFishListAllTrained());

	}

	/**
	 * Reports whether a reward's requirement is met by the given trained-fish counts. "all"
	 * requires every offspring that has a positive trick chance to reach the reward's offspring
	 * count. Otherwise each listed fish must reach its own required number. For example, with a
	 * requirement of 2 each and counts {A: 3, B: 1}, B fails and the result is false.
	 */
	public boolean checkRewardAchieved(TFTrainingEventRewardModel rewardModel,
			HashMap<StoreVirtualItem, Integer> trainedFishList) {

		boolean acheived = true;

		// The fish id list equal to "all", ignoring case, selects the every-offspring rule instead
		// of an explicit fish list.
		if (rewardModel.getFish_id_list().equalsIgnoreCase("all")) {
			ArrayList<TFTrainingEventOffSpringsModel> allOffSpringList = getInstance()
					.getOffSpringList();
			int len = allOffSpringList.size();

			for (int i = 0; i < len; i++) {
				TFTrainingEventOffSpringsModel offSpring = allOffSpringList
						.get(i);
				// Offspring with zero trick chance are skipped, so fish that cannot be trained
				// never block an "all" reward.
				if (offSpring != null && offSpring.getChancesToLearnTrick() > 0) {
					StoreVirtualItem item = offSpring.getItem();
					if (item != null) {
						if (trainedFishList.containsKey(item)) {
							if (trainedFishList.get(item) < rewardModel
									.getRequiredOffspringCount())
								return false;
						} else
							return false;
					} else {
						return false;
					}
				}
			}

		} else {
			// With no fish list the loop is skipped and the reward counts as achieved.
			if (rewardModel.getFishList() != null) {
				ArrayList<TFTrainingEventRewardFishModel> fishList = rewardModel
						.getFishList();
				int len = fishList.size();
				for (int i = 0; i < len; i++) {
					TFTrainingEventRewardFishModel fishModel = fishList.get(i);
					if (fishModel.getFish() != null) {
						if (trainedFishList.containsKey(fishModel.getFish())) {
							Integer count = trainedFishList.get(fishModel
									.getFish());
							if (count < fishModel.getRequiredNumber())
								return false;
						} else
							return false;

					} else {

						return false;
					}

				}
			}

		}
		return acheived;
	}

	/**
	 * Returns false and keeps the current reward list when the database yields no list.
	 */
	public boolean loadRewardModelFromDB() {

		boolean result = true;
		ArrayList<TFTrainingEventRewardModel> list = TapFishDataHelper
				.getInstance().getTrainingEventRewardlist(
						currentEventItem.getObjectId());
		if (list == null)
			result = false;
		else {
			currentEventItem.setReward_list(list);
		}

		return result;

	}

	public ArrayList<TFTrainingEventRewardModel> getReawrdList() {
		return currentEventItem.getReward_list();

	}

	public boolean getEventCompleted() {
		return currentEventItem.isCompleted();

	}

	public void setEventCompleted(boolean isCompleted) {
		currentEventItem.setCompleted(isCompleted);

	}

	public short getParentXId() {
		return (short) currentEventItem.getParentXId();
	}

	public short getParentYId() {
		return (short) currentEventItem.getParentYId();
	}

	public int getTrainingCost() {
		return currentEventItem.getTrainingCost();
	}

	public String getTrainingCostType() {
		return currentEventItem.getTrainingCostType();
	}

	public int getTrainingTankLimit() {
		return currentEventItem.getTrainingTankLimit();
	}

	/**
	 * Inserts rewards in order and stops at the first failed insert, returning false; rewards
	 * after it are not written. An empty list returns true.
	 */
	public boolean insertRewardModelToDB(
			ArrayList<TFTrainingEventRewardModel> rewardModelList) {
		boolean dataSet = true;
		for (int i = 0; i < rewardModelList.size(); i++) {
			dataSet = TapFishDataHelper.getInstance()
					.insertTrainingEventReward(rewardModelList.get(i));
			if (!dataSet)
				break;
		}
		return dataSet;
	}

	/**
	 * Builds a label such as "Train 2 A and 1 B to get:" for a listed reward, or "Train each fish
	 * x3 to get:" for an "all" reward with a count of 3.
	 */
	public String getRewardText(TFTrainingEventRewardModel reward) {

		StringBuilder text = new StringBuilder();
		text.append("Train ");
		if (!reward.getFish_id_list().equalsIgnoreCase("all")) {

			ArrayList<TFTrainingEventRewardFishModel> fishList = reward
					.getFishList();
			for (int i = 0; i < fishList.size(); i++) {

				// Because i is always below the list size, " and " goes before every entry except
				// the first.
				if (i != 0 && i != fishList.size())
					text.append(" and ");

				TFTrainingEventRewardFishModel rewardFishModel = fishList
						.get(i);

				StoreVirtualItem fish = rewardFishModel.getFish();
				int requiredNumber = rewardFishModel.getRequiredNumber();
				text.append(requiredNumber);
				text.append(" ");

				text.append(fish.getName());
			}

			text.append(" to get:");
		} else {
			text.append("each fish x");
			text.append(reward.getRequiredOffspringCount());
			text.append(" to get:");
		}

		return text.toString();
	}

	/**
	 * Updates each reward row in order and stops at the first failure, returning false.
	 */
	public boolean updateRewardModelToDB(
			ArrayList<TFTrainingEventRewardModel> rewardModelList) {
		boolean dataSet = true;
		for (int i = 0; i < rewardModelList.size(); i++) {
			dataSet = TapFishDataHelper.getInstance()
					.updateTraingingRewardEventData(rewardModelList.get(i));
			if (!dataSet)
				break;
		}
		return dataSet;
	}

	/**
	 * Delegates in one call to the data helper, which marks this reward claimed and updates the
	 * user.
	 */
	public boolean updateRewardModelToDB(
			TFTrainingEventRewardModel rewardObject) {

		return TapFishDataHelper.getInstance()
				.setTrainingEventRewardClaimedAndUpdateUser(rewardObject);
	}

	/**
	 * Finds rewards that were not achieved with the earlier counts in oldFishList but are achieved
	 * with the current database counts. Each one is logged as a sub-goal using its one-based
	 * position and added to the unclaimed gifts. The first such reward is returned, or null when
	 * none changed or any input was null.
	 */
	public TFTrainingEventRewardModel rewardModelAcheived(
			HashMap<StoreVirtualItem, Integer> oldFishList) {

		TFTrainingEventRewardModel acheivedRewardModel = null;
		ArrayList<TFTrainingEventRewardModel> rewardModelList = getInstance()
				.getReawrdList();
		HashMap<StoreVirtualItem, Integer> newFishList = TFTrainingEventHandler
				.getInstance().getTrainingFishListAllTrained();
		if (rewardModelList != null && oldFishList != null && newFishList != null) {
			int len = rewardModelList.size();
			for (int i = 0; i < len; i++) {
				TFTrainingEventRewardModel rewardModel = rewardModelList.get(i);
				// Comparing against the earlier snapshot means a reward already met before the
				// action is not logged or gifted again.
				if (!getInstance().checkRewardAchieved(rewardModel, oldFishList)) {
					if (getInstance().checkRewardAchieved(rewardModel,
							newFishList)) {
						logFlurryEventSubGoal(i+1);
						// Only the first newly met reward is returned, but every newly met one is
						// still logged and gifted.
						if (acheivedRewardModel == null) {
							acheivedRewardModel = rewardModel;
						}
						if (rewardModel != null) {
							String rewardType = TFTrainingEventRewardHandler
									.getRewardType(rewardModel.getRewardType());
							PostEventGiftingManager.getInstance()
									.addUnclaimedRewardToActiveEvent(
											rewardModel.getRewardValue(),
											rewardType);
						}
					}
				}
			}

		}
		return acheivedRewardModel;

	}

	/**
	 * Unlike the snapshot version, this logs and gifts every reward that is currently achieved,
	 * whether newly met or not, and returns the first one in list order.
	 */
	public TFTrainingEventRewardModel rewardModelAcheived() {

		TFTrainingEventRewardModel acheivedRewardModel = null;
		ArrayList<TFTrainingEventRewardModel> rewardModelList = getInstance()
				.getReawrdList();
		HashMap<StoreVirtualItem, Integer> fishList = TFTrainingEventHandler
				.getInstance().getTrainingFishListAllTrained();
		if (rewardModelList != null && fishList != null) {
			int len = rewardModelList.size();
			for (int i = 0; i < len; i++) {
				TFTrainingEventRewardModel rewardModel = rewardModelList.get(i);
				if (getInstance().checkRewardAchieved(rewardModel, fishList)) {
					logFlurryEventSubGoal(i+1);
					if (acheivedRewardModel == null) {
						acheivedRewardModel = rewardModel;

					}
					if (rewardModel != null) {
						String rewardType = TFTrainingEventRewardHandler
								.getRewardType(rewardModel.getRewardType());
						PostEventGiftingManager.getInstance()
								.addUnclaimedRewardToActiveEvent(
										rewardModel.getRewardValue(),
										rewardType);
					}

				}
			}
		}
		return acheivedRewardModel;
	}

	/**
	 * Rebuilds the unclaimed gift list from scratch. Rewards are read in list order, and the walk
	 * stops at the first one that is null or not yet achieved. Only achieved rewards that are not
	 * yet claimed are added, so with the sequence [achieved, achieved-claimed, not achieved,
	 * achieved] only the first is added.
	 */
	public void addToUnclaimedRewards() {

		ArrayList<TFTrainingEventRewardModel> rewardModelList = getInstance().getReawrdList();
		HashMap<StoreVirtualItem, Integer> fishList = TFTrainingEventHandler.getInstance().getTrainingFishListAllTrained();
		if (rewardModelList != null && fishList != null) {
			// Clearing first keeps repeated calls from adding the same reward twice.
			PostEventGiftingManager.getInstance().clearUnclaimedReward();
			int len = rewardModelList.size();
			for (int i = 0; i < len; i++) {
				TFTrainingEventRewardModel rewardModel = rewardModelList	.get(i);
				if (rewardModel != null) {
					if (!getInstance().checkRewardAchieved(rewardModel, fishList)) {
						break;
					} else if (!rewardModel.isClaimed()) {
						String rewardType = TFTrainingEventRewardHandler.getRewardType(rewardModel.getRewardType());
						PostEventGiftingManager.getInstance().addUnclaimedRewardToActiveEvent(rewardModel.getRewardValue(),rewardType);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * End time and current time are in seconds; the difference is scaled to milliseconds for the
	 * formatter.
	 */
	public String getEventRemainingTime() {
		return TapFishUtil.getTime((currentEventItem.getEndTime() - GameTimeUtil
				.getInstance().getCurrentTime()) * 1000L);

	}

	public StoreVirtualItem getParentX() {
		return currentEventItem.getParentX();

	}

	public StoreVirtualItem getParentY() {
		return currentEventItem.getParentY();

	}

	/**
	 * Posted to the main looper because the screen must be built on the UI thread. The intro
	 * screen starts from the stored tutorial state.
	 */
	private void openEventIntroUI() {
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {

					public void run() {
						// Resets a flag on the breed tab before the intro opens, so the tab's
						// step-six update can happen again.
						TrainingEventBreedTab.stepUpdatedToSix = false;
						TrainingEventIntroScreen screen = new TrainingEventIntroScreen(currentEventItem.getTutotialState());
						screen.show();

					}
				});

	}
	

	/**
	 * Posted to the main looper; the main screen opens on the current tutorial state, which is -1
	 * if the item is gone.
	 */
	private void openEventMainUI() {
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {

					public void run() {
						TrainingEventMainScreen mainScreen = new TrainingEventMainScreen();
						mainScreen.show(getTutotialState());

					}
				});

	}

	/**
	 * Used by the no-space dialog; OK re-enables the game's operations and closes the dialog
	 * without retrying.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
		@Override
		public void onOk() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();
		}
	};


	/**
	 * Makes sure the intro or main screen opens at most once per showTrainingEvent call, even if
	 * the download success callback fires more than once.
	 */
	private boolean isTutorialDialogShown = false;

	/**
	 * Does nothing when no event is loaded. Otherwise it resets the open-once guard and starts the
	 * download flow, which opens the event UI when done. It then records in preferences that this
	 * event id has been opened.
	 */
	public void showTrainingEvent() {

		if (currentEventItem != null) {
			isTutorialDialogShown = false;
			downloadAllTrainingEventImages(null);
			// The preference key is "TrainingEvent_" followed by the event object id, so each
			// event gets its own first-open flag.
			String eventStartClick = "TrainingEvent_" + currentEventItem.getObjectId(); 
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			boolean isEventStarted = prefs.getBoolean(eventStartClick, false);
			if(!isEventStarted){
				prefs.putBoolean(eventStartClick, true);	
			}
		}

	}

	/**
	 * Offspring items keyed by their position in the offspring list; null entries are left out.
	 * initOffspringItems rebuilds it before each download pass.
	 */
	private HashMap<Integer, StoreVirtualItem> offspringVirtualItems = null;

	/**
	 * Before a retry, blanks the parents' thumbnail paths and the offspring's thumbnail and main
	 * paths, so the next pass requests them all again. Offspring are looked up by keys 0 to
	 * size-1.
	 */
	private void clearPartialDownloadsPath() {

		DialogManager.getInstance().hide();
		getInstance().getParentX().setThumbnailPath("");
		getInstance().getParentY().setThumbnailPath("");
		if (offspringVirtualItems != null) {
			for (int i = 0; i < offspringVirtualItems.size(); i++) {
				if (offspringVirtualItems.get(i) != null) {
					offspringVirtualItems.get(i).setThumbnailPath("");
					offspringVirtualItems.get(i).setPath("");
				}
			}
		}

	}

	/**
	 * Adds thumbnail and zip requests for each non-local reward item whose paths are empty. The
	 * item is named by a reward value of the form store_category_item: "1_3_42" gives store 1,
	 * category 3, item 42. Values without an underscore are skipped.
	 */
	private void trainingEventRewards(ArrayList<ResourceDownloadRequest> list) {

		ArrayList<TFTrainingEventRewardModel> rewardModelList = getInstance()
				.getReawrdList();
		int len = rewardModelList.size();
		for (int i = 0; i < len; i++) {
			TFTrainingEventRewardModel rewardModel = rewardModelList.get(i);
			// The category is the text between the first and last underscores, and the item id is
			// the text after the last underscore.
			if (rewardModel.getRewardValue().contains("_")) {
			short storeID = TapFishUtil.parseShort(rewardModel.getRewardValue().substring(0,
					rewardModel.getRewardValue().indexOf("_")));
			short catID = TapFishUtil.parseShort(rewardModel.getRewardValue().substring(
					rewardModel.getRewardValue().indexOf("_") + 1,
					rewardModel.getRewardValue().lastIndexOf("_")));
			short itemID = TapFishUtil.parseShort(rewardModel.getRewardValue()
					.substring(rewardModel.getRewardValue().lastIndexOf("_") + 1));
			StoreVirtualItem item = TapFishUtil.getVirtualItem(storeID,
					catID, itemID);
			if(!item.isLocal()){
				if (item.getThumbnailPath().equalsIgnoreCase(""))
					list.add(
							new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,
									item));
				if (item.getPath().equalsIgnoreCase("")) {
					list.add(
							new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,
									item));
				}
			}
			}
		}
	}


	/**
	 * Gathers into one list every resource the event UI needs: reward items, offspring thumbnails
	 * and zips, parent thumbnails, type-3 fail-loot items and leaderboard artifacts. When the list
	 * is non-empty, a download dialog fetches them before the UI opens. When it is empty, the UI
	 * opens at once.
	 */
	private void downloadAllTrainingEventImages(final TrainingEventIntroScreen toHide) {  
		initOffspringItems();
		ArrayList<ResourceDownloadRequest> list = new ArrayList<ResourceDownloadRequest>();
		trainingEventRewards(list);
		// Keys are positions in the offspring list and may have gaps, so the loop reads the values.
		for (StoreVirtualItem offspringItem : offspringVirtualItems.values()) {
			if (offspringItem.getThumbnailPath().equalsIgnoreCase("")) {
				list.add(
						new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,
								offspringItem));
			}
			if (offspringItem.getPath().equalsIgnoreCase("")) {
				list.add(
						new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,
								offspringItem));
			}
		}  	   

		// Parents need only a thumbnail here; no zip request is queued for either parent.
		StoreVirtualItem tempItem = getInstance().getParentX();
		if (tempItem.getThumbnailPath().equalsIgnoreCase("")) {
			list.add(
					new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,
							tempItem));
		}
		tempItem = getInstance().getParentY();
		if (tempItem.getThumbnailPath().equalsIgnoreCase("")) {
			list.add(
					new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,
							tempItem));
		}

		ArrayList<TFTrainingEventFailLootModel> lootList = currentEventItem.getLootList();
		if (lootList != null)
			for (int i = 0; i < lootList.size(); i++) {
				TFTrainingEventFailLootModel failLootModel = lootList.get(i);
				// Loot type 3 is a fish item that may need downloading
				if(failLootModel.getType() == 3)	{
					StoreVirtualItem lootItem = TapFishUtil.getStoreVirtualItem(failLootModel.getAmount(), "_");
					if(!lootItem.isLocal()){
						if(lootItem.getThumbnailPath().equalsIgnoreCase(""))
							list.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,lootItem));
						if(lootItem.getPath().equalsIgnoreCase(""))
							list.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,lootItem));
					}
				}
			}
		
		// Artifact requests are built by EventManager from the event's CSV data and appended only
		// when that data has artifacts.
		HashMap<String, Artifact> eventArtifcats = new HashMap<String, Artifact>();
		if (currentEventItem != null && currentEventItem.getCsvDataModel() != null
				&& currentEventItem.getCsvDataModel().getArtifacts() != null) {
			eventArtifcats = currentEventItem.getCsvDataModel().getArtifacts();
			ArrayList<ResourceDownloadRequest> leaderBoardRequestData = EventManager.getInstance().populateLeaderBoardReuestData(eventArtifcats);
			if (leaderBoardRequestData != null && leaderBoardRequestData.size() > 0) {
				list.addAll(leaderBoardRequestData);
			}
		}

		// Any existing download dialog is destroyed first, so a new dialog instance runs this
		// batch.
		if (list!=null && list.size() > 0) {
			DownloadResourcesDialog.destroy();
			DownloadResourcesDialog.getInstance(true).downloadResources(
					new DownloadResourcesListener() {

						public void onDownloadSuccess() {
							DownloadResourcesDialog.destroy();
							// The guard keeps a repeated success callback from opening a second
							// screen.
							if (!isTutorialDialogShown) {
								isTutorialDialogShown = true;
								// Tutorial states up to 2 go to the intro screen; higher states
								// skip straight to the main screen.
								if (currentEventItem.getTutotialState() <= 2) {
									openEventIntroUI();
								} else 
									openEventMainUI();
								
							}

						}

						// Failure handling is posted to the main looper because it shows dialogs.
						// The exact error text "No space left on device", ignoring case, gets its
						// own dialog with no retry. Any other error gets a retry and cancel
						// dialog.
						public void onDownloadFailure(final String error) {
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {

										public void run() {
											if (error != null && error.equalsIgnoreCase("No space left on device"))
											{
												DialogManager
												.getInstance()
												.show("No space left on device, Please either move your application to SD Card " +
												"or uninstall some Third party application","No space left", "OK", "", true, false,
													unableToPreview);
											}
											else 
											{
											DialogNotificationListener connectionListener = new DialogNotificationListener() {

												public void onOk() {  
													TapFishActivity.getActivity()
															.DisableAllOperations();
													DialogManager.getInstance()
															.hide();
													// Paths are cleared before the retry so that files
													// left half-downloaded are requested again rather
													// than treated as present.
													clearPartialDownloadsPath();
													downloadAllTrainingEventImages(null);
												}

												public void onDismiss() {
													TapFishActivity.getActivity()
															.EnableAllOperations();
													DialogManager.getInstance()
															.hide();
												}

												public void onClose() {
													TapFishActivity.getActivity()
															.EnableAllOperations();
													DialogManager.getInstance()
															.hide();

												}

												public void onCancel() {
													TapFishActivity.getActivity()
															.EnableAllOperations();
													DialogManager.getInstance()
															.hide();

												}
											};
											DownloadResourcesDialog
											.getInstance(true).hide();
											DialogManager
													.getInstance()
													.show(
															GapiConfig
																	.getInstance()
																	.getMsgById(
																			"unable_to_download_all_resources"),
															GapiConfig
																	.getInstance()
																	.getMsgById(
																			"no_internet_connection"),
															GapiConfig
																	.getInstance()
																	.getMsgById(
																			"retry"),
															GapiConfig
																	.getInstance()
																	.getMsgById(
																			"cancel"),
															true, true,
															connectionListener);
										}
										}
									});
						}

						@Override
						public void onDownloadStart() {

						}
					}, list, "Downloading Resources ...", true);

		} else if (!isTutorialDialogShown) {
			isTutorialDialogShown = true;
			if (currentEventItem.getTutotialState() <= 2) {
				openEventIntroUI();
			} else 
				openEventMainUI();
			
		}

	}
	
	/**
	 * Downloads the event artifacts through EventManager and lets EventManager open the UI;
	 * nothing happens when the event has no artifact data. Success and start callbacks do nothing
	 * here. A non-space failure offers a retry that runs this whole method again.
	 */
	public void downloadTrainingEventArtifactsAndRewards()
	{
		EventManager eventManager = EventManager.getInstance();
		HashMap<String, Artifact> eventArtifcats = new HashMap<String, Artifact>();
		if (currentEventItem != null && currentEventItem.getCsvDataModel() != null 
				&& currentEventItem.getCsvDataModel().getArtifacts() != null) {
			eventArtifcats = currentEventItem.getCsvDataModel().getArtifacts();
			DownloadResourcesListener downloadListener = new DownloadResourcesListener() {
				
				@Override
				public void onDownloadSuccess() {
				}
				
				@Override
				public void onDownloadStart() {
				}
				
				@Override
				public void onDownloadFailure(final String error) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (error != null && error.equalsIgnoreCase("No space left on device")) {
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card " +
												"or uninstall some Third party application","No space left", "OK", "", true, false,
												new DialogNotificationAdapter() {
													public void onOk() {
														TapFishActivity.getActivity().EnableAllOperations();
														DialogManager.getInstance().hide();
													}
												});
							} else {
								DialogNotificationListener connectionListener = new DialogNotificationListener() {

									public void onOk() {
										TapFishActivity.getActivity().DisableAllOperations();
										DialogManager.getInstance().hide();
										// The retry re-reads the artifacts from the current event
										// item, so changes to that item since the first attempt
										// are picked up.
										downloadTrainingEventArtifactsAndRewards();
									}

									public void onDismiss() {
										TapFishActivity.getActivity().EnableAllOperations();
										DialogManager.getInstance().hide();
									}

									public void onClose() {
										TapFishActivity.getActivity().EnableAllOperations();
										DialogManager.getInstance().hide();

									}

									public void onCancel() {
										TapFishActivity.getActivity().EnableAllOperations();
										DialogManager.getInstance().hide();

									}
								};
								DownloadResourcesDialog.getInstance(true).hide();
								DialogManager.getInstance().show(
															GapiConfig.getInstance().getMsgById("unable_to_download_all_resources" ),
															GapiConfig.getInstance().getMsgById("no_internet_connection" ),
															GapiConfig.getInstance().getMsgById( "retry" ),
															GapiConfig.getInstance().getMsgById( "cancel" ),
															true, true, connectionListener);
							}
						}
					});
				}
			};
			
			eventManager.downloadEventItemsAndOpenUI(downloadListener, eventArtifcats);
		}
	}

	/**
	 * A fresh map is made on every call. When the offspring list is null the map stays empty, so
	 * the download loop adds nothing for offspring.
	 */
	private void initOffspringItems() {
		offspringVirtualItems = new HashMap<Integer, StoreVirtualItem>(100);
		ArrayList<TFTrainingEventOffSpringsModel> list = TFTrainingEventHandler
				.getInstance().getOffSpringList();
		if (list != null) {
			int listLength = list.size();
			for (int i = 0; i < listLength; i++) {
				if (list.get(i) != null)
					offspringVirtualItems.put(i, list.get(i).getItem());
			}
		} else
			return;
	}

	/**
	 * Opens the main screen at the current tutorial state and then hides the intro screen if one
	 * was given, without downloading anything.
	 */
	private void dowloadResourcesForTutorial(
			final TrainingEventIntroScreen toHide) {
		TrainingEventMainScreen screen = new TrainingEventMainScreen();
		screen.show(getTutotialState());
		if (toHide != null)
			toHide.hide();
	}

	public void showTutorialStepThreeOnwards(final TrainingEventIntroScreen toHide) {

		dowloadResourcesForTutorial(toHide);
	}

	/**
	 * Chooses one fail-loot entry at random, weighted by its percentage. For types 1, 2 and 5 with
	 * a non-zero variance, the amount is raised by a random 0 to variance-1. For example, an
	 * amount of "50" with variance 10 becomes 50 to 59. With no loot list, an empty model is
	 * returned.
	 */
	public TFTrainingEventFailLootModel getFailLoot() {
		TFTrainingEventFailLootModel failLoot = new TFTrainingEventFailLootModel();

		ArrayList<TFTrainingEventFailLootModel> lootList = currentEventItem.getLootList();
		// Seeded with the current millisecond time; the same generator gives both the entry pick
		// and the variance roll.
		Random randomGenerator = new Random(System.currentTimeMillis());
		int sumPercentage = 0;
		int listLength = lootList != null ? lootList.size() : 0;
		// When the total is 0, randomInt is 0, so the first non-null entry is picked. When
		// every entry is null, nothing is copied and a blank model is returned.
		if (lootList != null && listLength > 0) {
			for (int i = 0; i < listLength; i++) {
				if (lootList.get(i) != null)
					sumPercentage += lootList.get(i).getPercentage();

			}

			// Pick a loot entry weighted by its percentage
			int randomInt = sumPercentage > 0 ? randomGenerator.nextInt(sumPercentage) + 1 : 0;
			// randomInt comes from 1..sum inclusive, so each entry gets as many slots as its
			// percentage. With percentages 30 and 70, values 1..30 (30 slots) pick the
			// first entry and 31..100 (70 slots) pick the second.
			sumPercentage = 0;
			outerLoop:
			for (int j = 0; j < listLength; j++) {
				if (lootList.get(j) != null) {
					sumPercentage += lootList.get(j).getPercentage();
					if (randomInt <= sumPercentage) {
						failLoot.setAmount(lootList.get(j).getAmount());
						failLoot.setPercentage(lootList.get(j).getPercentage());
						failLoot.setType(lootList.get(j).getType());
						failLoot.setVarience(lootList.get(j).getVarience());
						break outerLoop;
					}
				}
			}

		}
		// Only types 1, 2 and 5 get the variance. The amount is parsed as an integer and written
		// back as text.
		if ((failLoot.getType() == 1
				|| failLoot.getType() == 2 
				|| failLoot.getType() == 5)
				&& failLoot.getVarience() != 0) {
			failLoot.setAmount(String.valueOf(TapFishUtil.parseInt(failLoot
					.getAmount())
					+ randomGenerator.nextInt(failLoot.getVarience())));

		}
		return failLoot;

	}

	/**
	 * Matches by reference identity, not equality, so vi must be the same object held in the
	 * offspring list. Returns the first non-zero chance found, or 0.
	 */
	public int getChancesToLearnTrick(StoreVirtualItem vi) {
		int chances = 0;
		ArrayList<TFTrainingEventOffSpringsModel> offSpringList = getOffSpringList();
		int listLength = offSpringList != null ? offSpringList.size() : 0;
		if (offSpringList != null && listLength > 0) {
			for (int i = 0; i < listLength; i++) {
				// Entries with zero chance are passed over, so a later matching entry with a
				// non-zero chance can still be returned.
				if (offSpringList.get(i).getItem() == vi
						&& offSpringList.get(i).getChancesToLearnTrick() != 0) {
					chances = offSpringList.get(i).getChancesToLearnTrick();
					break;
				}
			}
		} else
			return chances;
		return chances;
	}

	// This function returns active training tanks for Breeding Event in DB.

	private ArrayList<TFTrainingEventBreedingTank> parseTanksData() {
		ArrayList<TFTrainingEventBreedingTank> eventTanksDB = new ArrayList<TFTrainingEventBreedingTank>(4);

		ArrayList<BreedingTank> tanksDB = TapFishDataHelper.getInstance().populateAllTrainingEventTanks();
		for (int i = 0; i < tanksDB.size(); i++) {
			TFTrainingEventBreedingTank tank = new TFTrainingEventBreedingTank(tanksDB.get(i));

			tank.setFish1Id(TFTrainingEventHandler.getInstance().getParentXId());
			tank.setFish1Item(TFTrainingEventHandler.getInstance().getParentX());

			tank.setFish2Id(TFTrainingEventHandler.getInstance().getParentYId());
			tank.setFish2Item(TFTrainingEventHandler.getInstance().getParentY());

			parseTankAttributesData(tank);
			eventTanksDB.add(i, tank);

		}
		return eventTanksDB;
	}

	/**
	 * Reads the tank's breed time from its store attributes, or 120 minutes when the attribute is
	 * absent. The initial breed cost and speed-up cost come from the first object of each JSON
	 * array attribute. Nothing is set when the tank has no store item.
	 */
	private void parseTankAttributesData(TFTrainingEventBreedingTank tank) {

		if (tank != null) {
			tank.setStoreBreedingTank(TapFishUtil
					.getTrainingTankVirtualItem(tank.getObjId()));
			StoreVirtualItem storeBreedingTank = tank.getStoreBreedingTank();
			if (storeBreedingTank != null) {
				if (storeBreedingTank
						.getAttribute("_trainingevent_tank_time") != null)
					tank
							.setTankBreedTimeInMins(TapFishUtil
									.parseInt(storeBreedingTank
											.getAttribute("_trainingevent_tank_time")));
				else
					tank
							.setTankBreedTimeInMins(120);

				// Both cost parses share one try block. A JSONException on the initial cost
				// therefore also skips the speed-up cost, and that tank keeps its default cost
				// fields.
				try {
					String json = storeBreedingTank
							.getAttribute("_trainingevent_initial_breed_costs");
					JSONArray jsonArray = new JSONArray(json);
					JSONObject cost = jsonArray.getJSONObject(0);
					if (cost != null) {
						tank.setInitialBreedCost(TapFishUtil
								.parseInt(cost.getString("default_amount")));

						tank.setInitialBreedCostType(cost
								.getString("currency_type"));
						tank.setInitialBreedCostSale(TapFishUtil
								.parseInt(cost.getString("sale_amount")));
					}

					String jsonSpeedUp = storeBreedingTank
							.getAttribute("_trainingevent_speed_up_costs");
					JSONArray jsonArraySpeedUp = new JSONArray(jsonSpeedUp);
					JSONObject costSpeedUp = jsonArraySpeedUp.getJSONObject(0);
					if (costSpeedUp != null) {
						tank.setSpeedUpCost(TapFishUtil
								.parseInt(costSpeedUp
										.getString("default_amount")));

						tank.setSpeedUpCostType(costSpeedUp
								.getString("currency_type"));

						tank.setSpeedUpCostSale(TapFishUtil
								.parseInt(costSpeedUp.getString("sale_amount")));
					}
				} catch (JSONException e) {
					GapiLog.e(this.getClass().getName(), e);
				}
			}
		}
	}

	/**
	 * A tank counts as hatched when its status is 705, or when its status is 704 with both fish
	 * ids set and at least the breed time passed since its stored time. For example, a 120-minute
	 * tank needs 7200 seconds.
	 */
	private boolean checkIfHatched(TFTrainingEventBreedingTank breedDB) {
		boolean isHatched = false;
		if (breedDB != null) {
			// Minutes converted to seconds, the unit used by GameTimeUtil and the tank's stored
			// time.
			long timeBetweenBreed = breedDB.getTankBreedTimeInMins() * 60;
			int tankStatus = breedDB.getAviaryStatus();
			if (tankStatus == 704
					&& breedDB.getFish1Id() != 0 && breedDB.getFish2Id() != 0) {

				if (GameTimeUtil.getInstance().getCurrentTime()
						- breedDB.getTime() >= timeBetweenBreed)
					isHatched = true;

			} else if (tankStatus == 705)
				isHatched = true;
		}
		return isHatched;
	}

	/**
	 * Sum of the home, breed and train tab badges, the same total updateMainNotification shows
	 * once the tutorial reaches state 13.
	 */
	public int getTotalNotificationCount() {
		return (getHomeTabNotificationCount()+getBreedTabNotificationCount()+getTrainTabNotificationCount());
		
	}

	/**
	 * One count per tank that checkIfHatched reports ready.
	 */
	public int getBreedTabNotificationCount() {
		int notifications = 0;
		ArrayList<TFTrainingEventBreedingTank> eventTanksDB = parseTanksData();
		if (eventTanksDB != null) {
			int len = eventTanksDB.size();
			for (int i = 0; i < len; i++) {
				if (checkIfHatched(eventTanksDB.get(i)))
					notifications++;
			}
		} else
			return notifications;
		return notifications;
	}

	/**
	 * Adds up the counts stored against every untrained fish, so a fish held three times counts
	 * three.
	 */
	public int getTrainTabNotificationCount() {
		int count = 0;
		HashMap<StoreVirtualItem, Integer> nonTrainedList = getInstance()
				.getTrainingFishListAllNonTrained();
		if (nonTrainedList != null) {
			for (StoreVirtualItem key : nonTrainedList.keySet()) {
				count += nonTrainedList.get(key);
			}
		} else
			return count;
		return count;
	}

	/**
	 * Counts achieved but unclaimed rewards. It walks rewards in order and stops at the first
	 * unachieved one, the same tier rule addToUnclaimedRewards uses.
	 */
	public int getHomeTabNotificationCount() {
		int count = 0;
		ArrayList<TFTrainingEventRewardModel> rewardModelList = getReawrdList();
		int len = rewardModelList.size();
		HashMap<StoreVirtualItem, Integer> trainedFishList = getTrainingFishListAllTrained();
		for (int i = 0; i < len; i++) {
			TFTrainingEventRewardModel rewardModel = rewardModelList.get(i);
			if (!getInstance().checkRewardAchieved(rewardModel,
					trainedFishList)) {
				break;
			}
			if(!rewardModel.isClaimed()) {
				count++;
			}				
		}

		return count;
	}

	/**
	 * Hides the badge and sets "0" when the event is not active. While the tutorial is not at
	 * state 13, the badge shows "1". At state 13 it shows the tab total, or is hidden when that
	 * total is 0. The typeface is applied in every case.
	 */
	public void updateMainNotification(TextView eventNotification) {
		if (eventNotification != null) {
			if (isTrainingEventActive()) {
				if(getTutotialState() == 13){
					int count = getTrainTabNotificationCount() +
							getBreedTabNotificationCount() +
							getHomeTabNotificationCount();
					if (count > 0) {
						eventNotification.setText(String.valueOf(count));
						eventNotification.setVisibility(View.VISIBLE);
					} else {
						eventNotification.setVisibility(View.GONE);
						eventNotification.setText("0");
					}
				}
				else{
					eventNotification.setText("1");
					eventNotification.setVisibility(View.VISIBLE);
				}
			} else {
				eventNotification.setVisibility(View.GONE);
				eventNotification.setText("0");
			}
			GameUIManager gameUIManager = new GameUIManager();
			gameUIManager.setTypeFace(eventNotification);
		}
	}

	/**
	 * Shows a count computed by the caller, under the same state-13 rule. It acts only when the
	 * current context is the main activity, and does not check whether the event is active.
	 */
	public void updateMainNotification(int count) {
		if (BaseActivity.getContext().getClass().getName().equals(
				TapFishActivity.class.getName())) {
			TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
					.getActivity();
			TextView notificationText = activity.getEventNotificationText();

			if (notificationText != null) {
				if(getTutotialState() == 13){
					if (count > 0) {
						notificationText.setText(String.valueOf(count));
						notificationText.setVisibility(View.VISIBLE);
					} else {
						notificationText.setVisibility(View.GONE);
						notificationText.setText("0");
					}
				}
				else{
					notificationText.setText("1");
					notificationText.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	
	
	/**
	 * Logs only when the event id, the event name and the step text are all non-null.
	 */
	public void logFlurryEventTutorialProgress(String stepProgress) {
		String eventId = getEventId();
		String eventName = getEventName();
		if (eventId != null && eventName != null && stepProgress != null)
			FlurryHandler.logFlurryEventTrainingFestivalTutorialProgress(
					eventId, eventName, stepProgress	);
	}

	/**
	 * Reward numbers are one-based positions in the reward list; 0 or below is not logged.
	 */
	private void logFlurryEventSubGoal(int rewardNumber) {
		String eventId = getEventId();
		String eventName = getEventName();
		if (eventId != null && eventName != null && rewardNumber > 0)
			FlurryHandler.logFlurryEventTrainingFestivalSubgoal(eventId,
					eventName, Integer.toString(rewardNumber));
	}

	/**
	 * Walks rewards in order up to the one with the given database id and returns false if any
	 * earlier reward is unclaimed. When the id is not in the list, the whole list is checked.
	 */
	public boolean isPreviousAllClaimed(TFTrainingEventRewardModel rewardModel) {
		ArrayList<TFTrainingEventRewardModel> list = getReawrdList();
		boolean previousNotClaimed = true;
		for (int i = 0; i < list.size(); i++) {
			if (rewardModel.getDbId() == list.get(i).getDbId()) {
				break;
			}
			if (!list.get(i).isClaimed()) {
				previousNotClaimed = false;
				break;
			}
		}

		return previousNotClaimed;
	}
	
	/**
	 * Adds points to the user's leaderboard score only while the event is live and its CSV data
	 * turns the leaderboard on. It then stores the updated user, and submits the score with the
	 * event's XML id and version when the leaderboard is on.
	 */
	public void addPointsAndInsertToLeaderBoard(int extraPoints) {
		LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard();
		if (leaderBoard != null && !isEventExpired() && currentEventItem != null
				&& currentEventItem.getCsvDataModel() != null && currentEventItem.getCsvDataModel().isEventLeaderBoardOn()) {
			LeaderBoardCurrentUserModel userModel = leaderBoard.getCurrentUserDetails();
			if (userModel != null) {
				int savedPoints = (int) userModel.getScore();
				savedPoints = savedPoints + extraPoints;
				// Nothing is saved or submitted unless a maximum score greater than 0 is
				// configured.
				if (currentEventItem != null && currentEventItem.getCsvDataModel() != null
						&& currentEventItem.getCsvDataModel().getMaxLeaderboardScore() > 0) {
					int maxLeaderBoardScore = (int) currentEventItem.getCsvDataModel().getMaxLeaderboardScore();
					TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
					// setScore gets the maximum along with the new total; the maximum-points
					// message is shown only when setScore returns true and the preference flag is
					// set.
					if (userModel.setScore(savedPoints, maxLeaderBoardScore, leaderBoard.getLbDelegate(),
							leaderBoard.getLeaderBoardId()) && pref.getBoolean("SHOW_MAXIMUM_POINT_MSG", false)) {
						TapFishUtil.showMaximumPointsMsg();
					}
					String eventID = getTrainingEventXmlId();
					int eventVersion = getTrainingEventVersion();
					if(UserManager.getInstance().userInformation != null) {
						userModel.setName(UserManager.getInstance().userInformation.name);
					}
					leaderBoard.setCurrentUserDetails(userModel);
					if (leaderBoard.isLeaderboardOn()) {
						Gapi.getInstance().getLeaderBoard().insertPlayer((int) userModel.getScore(), userModel.getName(),
								GameTimeUtil.getInstance().getCurrentTime(),String.valueOf(eventVersion) ,eventID);
					}
				}
			}
		}		
	}

	public int getTrainingCostSaleValue() {
		return currentEventItem.getTrainingCostSaleValue();
	}
	public String getTrainingCostSaleType() {
		return currentEventItem.getTrainingCostSaleType();
	}
	public boolean isSaleOn() {
		return currentEventItem.isSaleOn();
	}
	public int maxFishWishListBar() {
		return currentEventItem.getFishWishListBar();
	}
	public String getFishWishText() {
		return currentEventItem.getFishWishText();
	}
	public boolean isWishListActive() {
		return currentEventItem.isFishWishEnabled();
	}
	public String getTrainingEventXmlId() {
		return currentEventItem.getEventXmlIdForPosting();
	}
	public int getTrainingEventVersion() {
		return currentEventItem.getEventVersion();
	}
	public void setLeaderboarderOpen(boolean isleaderboardopen) {
		isLeaderboardOpen = isleaderboardopen;	
	}
	public boolean isLeaderboardOpen() {
		return isLeaderboardOpen;
	}
	public void setRewardTabOpen(boolean isrewardTab) {
		isRewardTabOpen = isrewardTab;	
	}
	public boolean isRewardTabOpen() {
		return isRewardTabOpen;
	}
	
	public void setTankUI(ArrayList<TrainingEventTank> tanksUIs) {
		this.tanksUIs = tanksUIs;		
	}
	public String getLeaderBoardWarningString(){
		return currentEventItem.getLeaderBoardOffWarningMsg(); 
	}
	public ArrayList<TrainingEventTank> getTankUIs() {
		return tanksUIs;
	}

	public TFTrainingEventModel getCurrentEventItem() {
		return currentEventItem;
	}

	public void setCurrentEventItem(TFTrainingEventModel currentEventItem) {
		this.currentEventItem = currentEventItem;
	}

	/**
	 * Created by startTimedScheduler and set to null by killTimedScheduler. The timer methods
	 * check it for null before using it.
	 */
	private TimedEventScheduler timedScheduler = null;
	/**
	 * Maps each tank id, as a string, to its scheduled timer, so that a tank has at most one timer
	 * in the scheduler at a time.
	 */
	private HashMap<String, TimedEvent> timerEvents = null;

	/**
	 * Starts the scheduler if needed and schedules a timer for each tank that is not yet hatched;
	 * hatched tanks get no timer.
	 */
	public void startBreedTankTimers() {

		if (timedScheduler == null)
			startTimedScheduler();

		ArrayList<TFTrainingEventBreedingTank> eventTanksDB = parseTanksData();

		if (eventTanksDB != null) {
			int len = eventTanksDB.size();
			for (int i = 0; i < len; i++) {
				if (!checkIfHatched(eventTanksDB.get(i))) {
					scheduleTimerEvent(eventTanksDB.get(i));
				}
			}
		} else
			return;

	}

	/**
	 * Remaining time is the breed time less the time already passed. For example, a 120-minute
	 * tank bred 1000 seconds ago has 7200 - 1000 = 6200 seconds left. Any old timer for the same
	 * tank is removed before the new one is added.
	 */
	private void scheduleTimerEvent(TFTrainingEventBreedingTank breedDB) {
		long timeBetweenBreed = breedDB.getTankBreedTimeInMins() * 60;
		long remainingTimeToBreed = 0;

		remainingTimeToBreed = (GameTimeUtil.getInstance().getCurrentTime() - breedDB
				.getTime());
		remainingTimeToBreed = (timeBetweenBreed - remainingTimeToBreed);
		if (getTimedScheduler() != null) {
			try {
				// Exceptions during removal are only logged, so the new timer is still scheduled.
				if (getTimerEvents().containsKey(
						breedDB.getObjId() + ""
								)) {
					GapiLog.i("BreedingTag", "Removing Scheduler entry");
					TimedEvent breedTimeEvent = getTimerEvents().remove(
							breedDB.getObjId() + ""
									);
					getTimedScheduler().removeTimedEvent(breedTimeEvent);
				}
			} catch (Exception e) {
				GapiLog.e("Breeding Statud", e);
			}
			// The remaining seconds are cast to int and the current time is passed as the timer's
			// start point.
			BreedTankTimer tankTimer = new BreedTankTimer(1,
					(int) remainingTimeToBreed, GameTimeUtil.getInstance()
							.getCurrentTime(), null, breedDB);
			getTimedScheduler().addTimedEvent(tankTimer);
			getTimerEvents()
					.put(breedDB.getObjId() + "", tankTimer);
		}
	}

	/**
	 * Finishes a tank at once. It enables the main screen's close button, cancels the tank's
	 * notification, marks the tank status 705 and saves it, then refreshes the tank title and
	 * view. When asked, it finally removes the tank's scheduled timer.
	 */
	public void speedUpBreedTankOnOk(TrainingEventBreedTab breedTabView,
			final TFTrainingEventBreedingTank breedDB,
			TrainingEventTank tank, final boolean endTimerThread) {

		if (breedTabView != null) {
			breedTabView.enableTrainingEventMainScreenCloseButton();
		}

		// The notification is cancelled before the status change so no completion alert fires for
		// a tank already finished.
		TFNotificationManager
				.getInstance()
				.unscheduleTrainingEventBreedingTankNotification(
						breedDB);
		breedDB
				.setAviaryStatus(705);
		TapFishDataHelper.getInstance()
				.updateTrainingEventBreedFishTime(breedDB.getObjId(),
						breedDB);

		if (breedTabView != null) {
			breedTabView.getTankTitleText(breedDB.getTankBreedTimeInMins());
		}

		if (breedTabView != null && tank != null)
			breedTabView.rePopulateTank(tank);
		final int tankId = breedDB.getObjId();
		if (endTimerThread) {
			// run() is called directly, so the removal happens at once on the calling thread. The
			// map entry stays until scheduleTimerEvent or clearTimers replaces or removes it.
			new Runnable() {

				public void run() {
					getTimedScheduler().removeTimedEvent(
							getTimerEvents().get(
									tankId + ""
									));
				}

			}.run();
		}

	}

	public TimedEventScheduler getTimedScheduler() {
		return timedScheduler;
	}

	/**
	 * Reuses the existing scheduler if there is one, and calls start on it in either case.
	 */
	private void startTimedScheduler() {
		if (timedScheduler == null) {
			timedScheduler = new TimedEventScheduler();
		}
		timedScheduler.start();
	}

	/**
	 * Cancels and drops the scheduler, so the next startTimedScheduler builds a new one.
	 */
	public void killTimedScheduler() {

		if (timedScheduler != null) {
			timedScheduler.cancel();
			timedScheduler = null;
		}

	}

	/**
	 * Removes the tank's timer from both the map and the scheduler; errors are logged and
	 * swallowed.
	 */
	public void clearTimers(TFTrainingEventBreedingTank breedDB) {

		if (getTimedScheduler() != null) {
			try {
				if (getTimerEvents().containsKey(
						breedDB.getObjId() + ""
								)) {
					GapiLog.i("BreedingTag", "Removing Scheduler entry");
					TimedEvent breedTimeEvent = getTimerEvents().remove(
							breedDB.getObjId() + ""
									);
					getTimedScheduler().removeTimedEvent(breedTimeEvent);
				}
			} catch (Exception e) {
				GapiLog.e("Breeding Statud", e);
			}
		}

	}

	public HashMap<String, TimedEvent> getTimerEvents() {
		return timerEvents;
	}

	private boolean isBreedTabShowing = false;
	private TFTrainingEventBreedManager breedHandler = null;

	public boolean isBreedTabShowing() {
		return isBreedTabShowing;
	}

	public void setBreedTabShowing(boolean isBreedTabShowing) {
		this.isBreedTabShowing = isBreedTabShowing;
	}

	public TFTrainingEventBreedManager getBreedHandler() {
		return breedHandler;
	}

	public void setBreedHandler(TFTrainingEventBreedManager breedHandler) {
		this.breedHandler = breedHandler;
	}

	/**
	 * Parses the store item again to get a fresh reward list with none claimed; returns null when
	 * the store item is missing.
	 */
	public ArrayList<TFTrainingEventRewardModel> getOrignalRewardList() {
		StoreVirtualItem vi = TapFishUtil.getFirstStoreItemFromCategory(
				(short) 18, (short) 1);
		if (vi != null) {

			TFTrainingEventModel trainingModel = TFTrainingEventStoreParser
					.getEventStoreItem(vi);

			return trainingModel.getReward_list();
		}
		return null;
	}

	/**
	 * Once every reward has been claimed, swaps in a fresh reward list that reuses the old
	 * database ids. It saves those rows, deletes the trained-fish data so counts restart, and
	 * tells the player the rewards have been reset.
	 */
	public void checkAndResetTrainingEventRewardModel() {

		int totalRewards = currentEventItem.getReward_list().size();
		int claimedRewardCount = TapFishDataHelper.getInstance()
				.getTrainingEventClaimedRewardCount(
						TFTrainingEventHandler.getInstance().getEventId());

		// Compares the in-memory reward count with the database's count of claimed rewards for
		// this event id.
		if (totalRewards == claimedRewardCount) {

			ArrayList<TFTrainingEventRewardModel> orignalRewardList = getOrignalRewardList();

			if (orignalRewardList != null) {

				// Database ids are copied by position so the updates below overwrite the existing
				// reward rows instead of targeting new ones.
				copyDbIds(currentEventItem.getReward_list(), orignalRewardList);

				currentEventItem.setReward_list(orignalRewardList);
				for (int i = 0; i < orignalRewardList.size(); i++) {
					TapFishDataHelper.getInstance()
							.updateTraingingRewardEventData(
									orignalRewardList.get(i));
				}

				// Trained counts are cleared so the reset rewards must be earned again from zero.
				TapFishDataHelper.getInstance().deleteTrainedFishData(
						currentEventItem.getObjectId());
				DialogManager
						.getInstance()
						.show(
								"Reset Training Event Collection Rewards. You've claimed all rewards. Keep playing event to win collection rewards again and Earn more scores on Leader board.",
								null, "OK", null, true, false,
								new DialogNotificationAdapter() {

									public void onOk() {
										DialogManager.getInstance().hide();

									}

									public void onDismiss() {
										DialogManager.getInstance().hide();
									}

								});

			}
		}
	}

	/**
	 * Copies ids by index only when both lists are the same length; otherwise the out list keeps
	 * the ids it already has.
	 */
	private void copyDbIds(ArrayList<TFTrainingEventRewardModel> in,
			ArrayList<TFTrainingEventRewardModel> out) {

		if (in.size() == out.size()) {
			for (int i = 0; i < in.size(); i++)
				out.get(i).setDbId(in.get(i).getDbId());

		}

	}

}
