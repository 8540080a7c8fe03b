/*
 * Turns a store virtual item that describes a training event into a TFTrainingEventModel.
 * getEventStoreItem accepts only items whose limit type is time. It reads the timing, level, tank
 * limit, prices and Fish Wish attributes, rejects the item when required values are missing or
 * zero, resolves both parent fish, and builds the reward, fail loot and offspring lists from their
 * attributes. The finished model then receives optional version, gifting delay and leaderboard
 * settings, which also registers and queries a LeaderBoard through Gapi, and a CsvGeneralModel
 * parsed from the event configuration attribute. Failures are logged and give null, except an
 * exception thrown after the model is built, which returns that model.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.leaderboard.LeaderBoardDataDelegate;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventFailLootHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventOffSprings;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventFailLootModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class TFTrainingEventStoreParser {

	private final static String TAG = TFTrainingEventStoreParser.class.getName();
	/**
	 * Keys of the attributes read from the store item.
	 */
	private static final String EVENT_LEVEL_REQUIRED = "_levelrequired";
	private static final String EVENT_PARENT_X = "_parentx";
	private static final String EVENT_PARENT_Y = "_parenty";
	private static final String EVENT_REWARD_ITEMS = "_training_event_rewards";
	private static final String EVENT_FAIL_LOOT = "_fail_loots";
	private static final String EVENT_OFF_SPRINGS = "_off_springss";
	private static final String EVENT_LEADERBOARD_DISABLE_MSG = "_leaderboard_off_warning";
	private static final String EVENT_TRAINING_TANK_LIMIT = "_training_event_tank_limit";
	
	private static final String EVENT_FISH_WISH_BAR = "_trainingevent_fishwish_listbar";
	private static final String EVENT_FISH_WISH_ENABLED = "_trainingevent_fishwish_enabled";
	private static final String EVENT_FISH_WISH_TEXT = "_trainingevent_fishwish_text";

	public static TFTrainingEventModel getEventStoreItem(
			StoreVirtualItem eventItem) {
		TFTrainingEventModel eventStoreItem = null;
		if (eventItem != null) {
			String eventId = eventItem.getVisible_id() + "";
			String name = eventItem.getName();
			if (eventItem.getLimitType() != null
					&& eventItem.getLimitType().equalsIgnoreCase("time")) {
				try {
					// The start time is divided by 1000, and the end time adds hours times 3600,
					// so both are on a seconds scale. For example, 48 hours puts the end 172800
					// after the start.
					long eventStartTime = Util.getZoneIndependentTime(eventItem
							.getLimitStartTime()) / 1000;
					long noOfEventHours = Long.parseLong(eventItem
							.getLimitNoOfHours());
					long eventEndTime = eventStartTime
							+ (noOfEventHours * 3600);
					int eventLevelRequired = TapFishUtil
							.parseInt(eventItem
									.getAttribute(TFTrainingEventStoreParser.EVENT_LEVEL_REQUIRED));
					String leaderboardWarningMsg = eventItem
							.getAttribute(TFTrainingEventStoreParser.EVENT_LEADERBOARD_DISABLE_MSG);
					
					int eventTrainingTankLimit = TapFishUtil.parseInt(eventItem
							.getAttribute(TFTrainingEventStoreParser.EVENT_TRAINING_TANK_LIMIT));

					
					// The default bucket prices feed the regular training cost, and the item's
					// current coin and buck values feed the sale cost.
					int buyCoins = (int) eventItem.getPrice("default_coins");
					int buyBucks = (int) eventItem.getPrice("default_fishbucks");
					
					int getActiveBucketCoins = (int) eventItem.getCoins();
					int getActiveBucketBucks = (int) eventItem.getBucks();

					boolean isSaleOn; 
					// The sale flag is true when the active bucket name contains sale anywhere.
					if(eventItem.getActiveBucket().indexOf("sale") > -1)
						isSaleOn = true;
					else
						isSaleOn = false;
					
					/*
					 * price settings
					 */
					int trainingCost = 25;
					String trainingCostType = "bucks";
					
					// Bucks take precedence over coins, and with neither above zero the cost stays
					// 25 bucks. Example: bucks 0 and coins 500 give a cost of 500 coins.
					if(buyBucks > 0)
					{
						trainingCost = buyBucks;
						trainingCostType = "bucks";
					}
					else
					{
						if(buyCoins > 0)
						{
							trainingCost = buyCoins;
							trainingCostType = "coins";
						}
					}
					
					// The sale price uses the same precedence and stays 20 bucks when neither
					// value is above zero.
					int trainingCostSale = 20;
					String trainingCostSaleType = "bucks";
					
					if(getActiveBucketBucks > 0)
					{
						trainingCostSale = getActiveBucketBucks;
						trainingCostSaleType = "bucks";
					}
					else
					{
						if(getActiveBucketCoins > 0)
						{
							trainingCostSale = getActiveBucketCoins;
							trainingCostSaleType = "coins";
						}
					}
					
					/*
					 * Fish Wish settings
					 */
					int trainingEventFishWishListBar = TapFishUtil.parseInt(eventItem
							.getAttribute(TFTrainingEventStoreParser.EVENT_FISH_WISH_BAR),16);
					String fishWishEnabledValue = TapFishUtil.strVal(eventItem.getAttribute(TFTrainingEventStoreParser.EVENT_FISH_WISH_ENABLED),"1");
					String trainingEventFishWishText = TapFishUtil.strVal(eventItem.getAttribute(TFTrainingEventStoreParser.EVENT_FISH_WISH_TEXT),"Fish Wish");
				boolean trainingEventFishWishEnabled ;
					// Fish Wish is enabled only when the value from strVal equals 1 exactly.
					if(fishWishEnabledValue.equals("1"))
						trainingEventFishWishEnabled = true;
					else
						trainingEventFishWishEnabled = false;
					
					// The event id must also parse to a non-zero number, and both the tank limit
					// and the Fish Wish bar must be positive, or parsing stops with null.
					if (eventId == null || name == null || eventLevelRequired == 0
							|| noOfEventHours == 0 || eventEndTime == 0 || TapFishUtil.parseInt(eventId) == 0
							|| eventTrainingTankLimit <= 0
							|| trainingEventFishWishListBar <= 0) {
						GapiLog.i(TAG,"event item is null, cannot create training Event As Paramters are not complete");
						return eventStoreItem;
					}
					
					String stringParentX = eventItem
							.getAttribute(TFTrainingEventStoreParser.EVENT_PARENT_X);
					// Each parent attribute holds an id after its last underscore, and both ids
					// must resolve to fish store items.
					int parentXItemID = parseParentString(stringParentX);
					StoreVirtualItem parentX1 = getFish(parentXItemID);

					String stringParentY = eventItem
							.getAttribute(TFTrainingEventStoreParser.EVENT_PARENT_Y);
					int parentYItemID = parseParentString(stringParentY);
					StoreVirtualItem parentY1 = getFish(parentYItemID);
					if(parentY1 == null ||  parentX1 == null)
					{
						GapiLog.i(TAG,"cannot create tarining Event As both parents are not there");
						return  eventStoreItem;
						 
					}
					// A null list from any of the three builders aborts the whole event.
					ArrayList<TFTrainingEventRewardModel> event_reward_list = TFTrainingEventRewardHandler
							.initializedRewardList(eventItem
									.getAttribute(TFTrainingEventStoreParser.EVENT_REWARD_ITEMS), TapFishUtil.parseInt(eventId));

					if (event_reward_list == null) {
						GapiLog.i(TAG,"cannot create REward Items");
						return eventStoreItem;
					}
					ArrayList<TFTrainingEventFailLootModel> event_loot_list = TFTrainingEventFailLootHandler
							.initializedFailLootList(eventItem
									.getAttribute(TFTrainingEventStoreParser.EVENT_FAIL_LOOT));
					if (event_loot_list == null) {
						GapiLog.i(TAG,"cannot create Fail Loot Items");
						return eventStoreItem;
					}
					ArrayList<TFTrainingEventOffSpringsModel> event_off_spring_list = TFTrainingEventOffSprings
							.initializedOffSpringsList(eventItem
									.getAttribute(TFTrainingEventStoreParser.EVENT_OFF_SPRINGS));
					if (event_off_spring_list == null){
						GapiLog.i(TAG,"cannot create Event OffSprings");
						return eventStoreItem;
					}
					
					
					// The model is built only after every check above passes, so an earlier return
					// or exception leaves the result null.
					eventStoreItem = new TFTrainingEventModel(eventItem.getId(),
							eventId, name, eventStartTime, noOfEventHours,
							eventEndTime, eventLevelRequired, parentX1, parentY1,
							trainingCost, event_reward_list, event_loot_list,
							event_off_spring_list, 0,false,true,parentXItemID,
							parentYItemID,trainingCostType,eventTrainingTankLimit,trainingCostSale,trainingCostSaleType,isSaleOn,
							trainingEventFishWishListBar,trainingEventFishWishEnabled, trainingEventFishWishText,leaderboardWarningMsg);
					
					// This runs after construction because it writes into the model. An exception
					// from it or from the CSV parse is caught below, and the built model is still
					// returned.
					populateLeaderBoardAndCustomAttributes(eventItem, eventStoreItem);
					String event_configuration = eventItem.getAttribute("_event_configurations");
					// The CSV model is attached only when the configuration attribute exists.
					if (event_configuration != null) {
						TrainingEventCsvParser csvParse = new TrainingEventCsvParser();
						CsvGeneralModel csvModel = csvParse
								.parseEventCsv(event_configuration);
						eventStoreItem.setCsvDataModel(csvModel);
					}
				} catch (Exception e) {
					GapiLog.e("getEventStoreItem(TFTrainingEventStoreParser)", e);
				
				}

			} else {
				GapiLog.i(TAG,"event time limit is not time or return as null");
			}
		} else {
			GapiLog.i(TAG,"event item is null, cannot create training event store item");
		}
		return eventStoreItem;
	}
	
	// Leaderboard data and custom event attributes
	public static void populateLeaderBoardAndCustomAttributes(StoreVirtualItem eventItem , TFTrainingEventModel eventModel) {
		
		// Each optional attribute is applied only when present, and a non-numeric version or delay
		// throws NumberFormatException to the caller.
		if (eventItem.getAttribute("_event_version") != null) {
			eventModel.setEventVersion(Integer.parseInt(eventItem
					.getAttribute("_event_version")));
		}

		if (eventItem.getAttribute("_gifting_delay_time_in_min") != null) {
			eventModel.setGiftingDelayTime(Long.parseLong(eventItem
					.getAttribute("_gifting_delay_time_in_min")));
		}
		if (eventItem.getAttribute("_leaderboardid") != null) {
			eventModel.setLeaderBoardId(eventItem.getAttribute("_leaderboardid"));
		}
		//Initialize the Leaderboard
		boolean isLeaderboardOn = false;
		String leaderBoardURL = null;
		long leaderboardRefreshTimeInSecs = 0l;
		// The leaderboard stays off, with no server URL and a refresh time of 0, unless the config
		// response and its custom attribute map exist.
		if (GapiConfig.getInstance() != null &&
				GapiConfig.getInstance().responseObject != null &&
				GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null) {
			String isOnLeaderBoardStr=
				GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("isLeaderboardOn");
			// Only a case-insensitive true turns the leaderboard on.
			if (isOnLeaderBoardStr != null && isOnLeaderBoardStr.equalsIgnoreCase("true")) {
				isLeaderboardOn = true;
			}
			leaderBoardURL = GapiConfig.getInstance().responseObject.getLeaderBoardServer();
			
			String refreshTimeInSecs =
			GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("leaderboardRefreshTimeInSec");
			if (refreshTimeInSecs != null) {
				leaderboardRefreshTimeInSecs = Long.parseLong(refreshTimeInSecs);
			}
		}
		// A leaderboard is created only when the item set an id. It is registered with Gapi before
		// getLeaderBoard is called, so the info request goes to this new instance.
		if (eventModel.getLeaderBoardId() != null) {
			LeaderBoard leaderBoard = new LeaderBoard(eventModel.getLeaderBoardId(), leaderBoardURL, isLeaderboardOn, leaderboardRefreshTimeInSecs, new LeaderBoardDataDelegate());
			Gapi.getInstance().setLeaderBoard(leaderBoard);
			// The name stays empty when no user information has been loaded.
			String userName = "";
			if (UserManager.getInstance().userInformation != null) {
				userName = UserManager.getInstance().userInformation.name;
			}
			Gapi.getInstance().getLeaderBoard().getLeaderBoardInfo(null,GameTimeUtil.getInstance().getCurrentTime(), userName);
		}
	
	}

	/**
	 * Returns the number after the last underscore, so _1123422 gives 1123422. Without an
	 * underscore the whole string is parsed, an empty string gives 0, and the argument must not be
	 * null.
	 */
	private static int parseParentString(String mainString) {
		// _1123422
		int id = 0;
		if (!mainString.equalsIgnoreCase("")) {
			id = TapFishUtil.parseInt(mainString.substring(mainString.lastIndexOf("_") + 1,
					mainString.length()));
		}
		return id;
	}

	private static StoreVirtualItem getFish(int FishId) {
		return TapFishUtil.getFishVirtualItemByID(FishId);
	}
}
