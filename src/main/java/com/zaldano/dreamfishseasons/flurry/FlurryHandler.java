/*
 * Sends gameplay, purchase and festival analytics to Flurry through FlurryAgent, and forwards
 * every event to ApSalarHandler as well. Each public logFlurry method packs its arguments into a
 * string-keyed HashMap under fixed keys and hands it, with a fixed or composed event name, to one
 * of two private logFlurryEvent overloads. Those two overloads are where the Flurry call, the QA
 * file log and the ApSalar forward all happen. All state is static: a switch that gates Flurry
 * calls, a flag that stops a session from being started twice, a QA flag that picks the session
 * key and turns on a local log file, and a stored JSON string used for festival segmentation.
 * startFlurry is expected before events are logged, and stopFlurry ends the session so that a
 * later start can open a new one.
 */
package com.zaldano.dreamfishseasons.flurry;

import android.content.Context;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.flurry.android.FlurryAgent;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryHandler {

	/**
	 * Master switch for Flurry. When it is false, session calls, user properties, FlurryAgent
	 * event sends and the QA file log are skipped, but logFlurryEvent still forwards each event to
	 * ApSalarHandler. It starts true, so Flurry is on until disableFlurry is called.
	 */
	private static boolean flurrySemapohore = true;
	
	/**
	 * Segmentation JSON set by setEventSegmentation and read by logIfFestivalInfoMatch. It stays
	 * null until set, and a null or empty value makes that check return at once without logging.
	 */
	private static String eventSegmentationJSONString = null; 

	/**
	 * File in app-private storage that logFlurryCalls appends to. It is written only while
	 * isQAuser is true.
	 */
	private static String FLURRYLOG_FILE = "flurryLogs.txt";
	/**
	 * Set only by the two-argument startFlurry, and it keeps its last value after stopFlurry. It
	 * picks the QA session key and is the sole condition that turns on logFlurryCalls.
	 */
	private static boolean isQAuser = false;
	/**
	 * Stops onStartSession from running twice in a row. It is set once a session opens and cleared
	 * by stopFlurry.
	 */
	private static boolean sessionStarted = false;

	/**
	 * Only flips the switch. An earlier stopped or skipped session is not reopened, so startFlurry
	 * must be called again to begin reporting.
	 */
	public static void enableFlurry() {
		flurrySemapohore = true;
	}
	
	/**
	 * Turning Flurry off while a session is open does not end it. A later stopFlurry then skips
	 * onEndSession but still clears sessionStarted.
	 */
	public static void disableFlurry() {
		flurrySemapohore = false;
	}
	
	/**
	 * Opens a session with the regular key only when none is open and Flurry is on. isQAuser is
	 * left untouched, so the QA file log follows whatever the last two-argument call set.
	 */
	public static void startFlurry(Context context) {
		if (!sessionStarted && flurrySemapohore) {
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			// The log line is written after the session call. With isQAuser false it writes
			// nothing.
			logFlurryCalls("Start Flurry Session" + "\n\tcontext: " + context);
			// Marked started only after the SDK call, so a repeated call before stopFlurry is
			// ignored.
			sessionStarted = true;
		}
	}
	
	/**
	 * The QA flag is recorded before the session check. It therefore changes even when a session
	 * is already open and no new one starts, and that open session keeps the key it was opened
	 * with.
	 */
	public static void startFlurry(Context context, boolean isQaUser) {
		FlurryHandler.isQAuser = isQaUser;
		if (!sessionStarted && flurrySemapohore) {
			// QA users report under a separate key. The chosen key is also included in the QA log
			// line below, so a tester can see which key was used.
			String apiKey = isQaUser ? "YOUR_FLURRY_QA_API_KEY" : "YOUR_FLURRY_API_KEY";
			FlurryAgent.onStartSession(context, apiKey);
			logFlurryCalls("Start Flurry Session" + "\n\tcontext: " + context + "\n\tApp ID: " + apiKey);
			sessionStarted = true;
		}
	}

	/**
	 * Ends the Flurry session only while the switch is on, but clears sessionStarted either way,
	 * so the next startFlurry call opens a new session.
	 */
	public static void stopFlurry(Context context) {
		if (flurrySemapohore) {
			FlurryAgent.onEndSession(context);
			logFlurryCalls("End Flurry Session" + "\n\tcontext: " + context);
		}
		sessionStarted = false;
	}

	/**
	 * Like the age and version setters, this passes the value to FlurryAgent only while the switch
	 * is on and sends nothing to ApSalarHandler.
	 */
	public static void setFlurryUserId(String userId) {
		if (flurrySemapohore) {
			FlurryAgent.setUserId(userId);
			logFlurryCalls("userId: " + userId);
		}
	}

	public static void setFlurryUserAge(int age) {
		if (flurrySemapohore) {
			FlurryAgent.setAge(age);
			logFlurryCalls("age: " + age);
		}
	}

	public static void setFlurryAppVersion(String appVersion) {
		if (flurrySemapohore) {
			FlurryAgent.setVersionName(appVersion);
			logFlurryCalls("appVersion: " + appVersion);
		}
	}

	/**
	 * Event without parameters. It reaches FlurryAgent and the QA log only when the switch is on,
	 * then goes to ApSalarHandler unconditionally, so disabling Flurry leaves ApSalar tracking
	 * running.
	 */
	private static void logFlurryEvent(String eventName) {
		if (flurrySemapohore) {
			FlurryAgent.logEvent(eventName);
			logFlurryCalls(eventName);
		}
		// Outside the switch on purpose of the code's structure: every event reaches ApSalar
		// whatever the Flurry state.
		ApSalarHandler.logApSalarEvent(eventName);
	}

	/**
	 * Parameterised form used by most public methods. The same map object is handed to
	 * FlurryAgent, the QA log and ApSalarHandler, in that order.
	 */
	private static void logFlurryEvent(String eventName, HashMap<String, String> params) {
		if (flurrySemapohore) {
			FlurryAgent.logEvent(eventName, params);
			logFlurryCalls(eventName, params);
		}
		// Like the no-parameter form, this forward runs even when Flurry is disabled.
		ApSalarHandler.logApSalarEvent(eventName, params);
	}

	public static void logFlurryEventLiveWallpaperSet() {
		logFlurryEvent("FLURRY_EVENT_SETTING_WALLPAPER");
	}

	/**
	 * The event name comes from the caller. currencyAmount is stored under price and orderPrice
	 * under USD, so those keys carry these values in every report.
	 */
	public static void logFlurryEventBuyCurrency(String eventName,
			String inAppType, String currencyAmount, String orderPrice) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_type", inAppType);
		hashMap.put("price", currencyAmount);
		hashMap.put("USD", orderPrice);

		logFlurryEvent(eventName, hashMap);
	}

	/**
	 * The promotion name becomes the event name itself, so each promotion is reported as its own
	 * event, with the in-app id, name and USD amount as parameters.
	 */
	public static void logFlurryEventInAppPromotion(String promoName,
			String inAppId, String inAppName, String amount) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("inapp_id", inAppId);
		hashMap.put("inapp_name", inAppName);
		hashMap.put("USD", amount);

		logFlurryEvent(promoName, hashMap);
	}

	/**
	 * Same shape as the in-app promotion event, but with item keys and the amount stored under
	 * price instead of USD.
	 */
	public static void logFlurryEventItemPromotion(String promoName,
			String itemId, String itemName, String amount) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("item_id", itemId);
		hashMap.put("item_name", itemName);
		hashMap.put("price", amount);

		logFlurryEvent(promoName, hashMap);
	}

	/**
	 * Records both players' udids and names under one fixed event name, so every bookmark is
	 * counted in the same event.
	 */
	public static void logFlurryEventBookmarkNeihbor(String udid,
			String friendUdid, String userName, String friendName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("user_udid", udid);
		hashMap.put("bookmark_udid", friendUdid);
		hashMap.put("user_name", userName);
		hashMap.put("bookmark_name", friendName);

		logFlurryEvent("FLURRY_EVENT_BOOKMARK_NEIGHBOR", hashMap);
	}

	/**
	 * option must not be null, because getOption is called on it. The option string is stored
	 * under item_id.
	 */
	public static void logFlurryEventMenuMostClicks(MenuOptionsEnum option) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("item_id", option.getOption());
		logFlurryEvent("FLURRY_EVENT_MENU_MOST_CLICKS", paramsMap);
	}

	/**
	 * The day value is passed through unchanged as a string under day.
	 */
	public static void logFlurryEventDailyReward(String option) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("day", option);
		logFlurryEvent("FLURRY_EVENT_DAILY_REWARD", paramsMap);
	}

	public static void logFlurryEventAddFriend(String userUdid,
			String userName, String friendUdid, String friendName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_udid", userUdid);
		map.put("user_name", userName);
		map.put("friend_udid", friendUdid);
		map.put("friend_name", friendName);
		logFlurryEvent("FLURRY_EVENT_ADD_FRIEND", map);
	}

	/**
	 * objectConstant is the event name, and the spent amount is the only parameter.
	 */
	public static void logFlurryEventBucksSpent(String objectConstant,
			String bucksSpent) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("bucksSpent", bucksSpent);
		logFlurryEvent(objectConstant, hashMap);
	}

	/**
	 * Four-string purchase with a caller-chosen event name. It is separate from the
	 * boolean-and-amount overload further down, which logs F4 ticket purchases.
	 */
	public static void logFlurryEventBuyItem(String objectConstant,
			String objectId, String objectName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		hashMap.put("object_price", price);
		logFlurryEvent(objectConstant, hashMap);
	}

	/**
	 * The virtual good, VG coins and VG bucks methods build the same four keys, with storeName
	 * stored under object_type. They differ only in event name.
	 */
	public static void logFlurryEventBuyVirtualItem(String objectId,
			String storeName, String objectName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_id", objectId);
		hashMap.put("object_type", storeName);
		hashMap.put("object_name", objectName);
		hashMap.put("object_price", price);
		logFlurryEvent("FLURRY_EVENT_BUY_VIRTUAL_GOOD", hashMap);
	}

	/**
	 * Same keys as the virtual purchases except that price_type replaces object_type.
	 */
	public static void logFlurryEventBuyFoodBrick(String objectId,
			String objectName, String price, String priceType) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		hashMap.put("object_price", price);
		hashMap.put("price_type", priceType);
		logFlurryEvent("FLURRY_EVENT_BUY_FOOD_BRICK", hashMap);
	}

	public static void logFlurryEventBuyVGCoins(String objectId,
			String storeName, String objectName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_id", objectId);
		hashMap.put("object_type", storeName);
		hashMap.put("object_name", objectName);
		hashMap.put("object_price", price);
		logFlurryEvent("FLURRY_EVENT_BUY_VG_COINS", hashMap);
	}

	public static void logFlurryEventBuyVGBucks(String objectId,
			String storeName, String objectName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("object_id", objectId);
		hashMap.put("object_type", storeName);
		hashMap.put("object_name", objectName);
		hashMap.put("object_price", price);
		logFlurryEvent("FLURRY_EVENT_BUY_VG_BUCKS", hashMap);
	}

	/**
	 * Name and udid of the bookmarked neighbour. These use their own keys, distinct from the plain
	 * neighbour visit, which has none, and the friend visit.
	 */
	public static void logFlurryEventVisitBookmarkedNeighbor(String name,
			String udid) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("bookmarked_neighbor_name", name);
		hashMap.put("bookmarked_neighbor_udid", udid);
		logFlurryEvent("FLURRY_EVENT_VISIT_BOOKMARKED_NEIGHBOR",
				hashMap);
	}

	public static void logFlurryEventVisitNeighbor() {
		logFlurryEvent("FLURRY_EVENT_VISIT_NEIGHBOR");
	}

	public static void logFlurryEventVisitFriend(String name, String udid) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("friend_name", name);
		hashMap.put("friend_udid", udid);
		logFlurryEvent("FLURRY_EVENT_VISIT_FRIEND", hashMap);
	}

	public static void logFlurryEventBreedFish(String objectId,
			String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("breeded_fish_id", objectId);
		hashMap.put("breeded_fish_name", objectName);
		logFlurryEvent("FLURRY_EVENT_BREED_FISH", hashMap);
	}

	/**
	 * The int is turned into its decimal string by concatenation, so 25 becomes "25". The
	 * spin-to-win and jackpot methods do the same under the same bucks_spent key.
	 */
	public static void logFlurryEventBreedingSpeedup(int bucksAmount) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("bucks_spent", bucksAmount
				+ "");
		logFlurryEvent("FLURRY_EVENT_BREED_SPEEDUP", hashMap);
	}

	public static void logFlurryEventSpinToWin(int bucksAmount) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("bucks_spent", bucksAmount
				+ "");
		logFlurryEvent("FLURRY_EVENT_SPIN_TO_WIN", hashMap);
	}

	public static void logFlurryEventJackpotSpin(int bucksAmount) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("bucks_spent", bucksAmount
				+ "");
		logFlurryEvent("FLURRY_EVENT_JACKPOT_SPIN", hashMap);
	}

	/**
	 * The start, action and complete events for this breeding event all report under the
	 * FESTIVAL_MYSTERY event names.
	 */
	public static void logFlurryEventBreedingEventStart(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		logFlurryEvent("FLURRY_EVENT_FESTIVAL_MYSTERY_START",
				hashMap);
	}

	/**
	 * actionId is the only int and is stringified the same way, so 4 becomes "4". info is any
	 * caller text, stored under action_info.
	 */
	public static void logFlurryEventBreedingEventAction(String eventId,
			String eventName, String actionName, int actionId, String info) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("action_name", actionName);
		hashMap.put("action_id", actionId + "");
		hashMap.put("action_info", info);
		logFlurryEvent("FLURRY_EVENT_FESTIVAL_MYSTERY_ACTION",
				hashMap);
	}

	public static void logFlurryEventBreedingEventComplete(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		logFlurryEvent("FLURRY_EVENT_FESTIVAL_MYSTERY_COMPLETE",
				hashMap);
	}

	/**
	 * The three ints are stringified by concatenation. itemId goes under object_id, not item_id,
	 * while itemName goes under item_name.
	 */
	public static void logFlurryEventBuyEventBucksItem(String eventId,
			String eventName, int amount, String itemName, int storeId,
			int catId, int itemId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("amount", amount + "");
		hashMap.put("item_name", itemName);
		hashMap.put("object_id", itemId + "");
		hashMap.put("cat_id", catId + "");
		hashMap.put("store_id", storeId + "");
		logFlurryEvent(
				"FLURRY_EVENT_FESTIVAL_MYSTERY_BUY_BUCK_ITEM",
				hashMap);
	}

	/**
	 * Same seven keys as the bucks variant; only the event name differs.
	 */
	public static void logFlurryEventBuyEventCoinItem(String eventId,
			String eventName, int amount, String itemName, int storeId,
			int catId, int itemId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("amount", amount + "");
		hashMap.put("item_name", itemName);
		hashMap.put("object_id", itemId + "");
		hashMap.put("cat_id", catId + "");
		hashMap.put("store_id", storeId + "");

		logFlurryEvent(
				"FLURRY_EVENT_FESTIVAL_MYSTERY_BUY_COIN_ITEM",
				hashMap);
	}

	/**
	 * Here eventName comes before eventId, unlike the other festival methods. The event name is
	 * composed from eventId and goalIndex: "12" and "3" give FESTIVAL_MYSTERY_12_SUBGOAL_3. As a
	 * result eventId is not sent as a parameter; only eventName and goalInfo are.
	 */
	public static void logFlurryEventBreedingEventSubGoal(String eventName,String eventId,
			String goalIndex, String goalInfo) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_name", eventName);
		hashMap.put("event_sub_goal_info", goalInfo);
		String flurryEventName = "FESTIVAL_MYSTERY_"
				+ eventId + "_SUBGOAL_" + goalIndex;
		logFlurryEvent(flurryEventName, hashMap);
	}

	/**
	 * Called by logIfFestivalInfoMatch with the segment read from the stored JSON. It can also be
	 * called directly with any segment.
	 */
	public static void logFlurryFestivalInfoEventSegmentation(
			String segment, String festivalName, String festivalId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("segment", segment);
		hashMap.put("festival_name", festivalName);
		hashMap.put("festival_id", festivalId);
		logFlurryEvent("FLURRY_EVENT_FESTIVAL_SEGMENTATION",
				hashMap);
	}

	/**
	 * The link index is sent as its decimal string, so 0 becomes "0".
	 */
	public static void logFlurryEventUserMessageGoButtonPressed(int index) {
		String linkNumber = Integer.toString(index);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("link_number", linkNumber);
		logFlurryEvent("FLURRY_EVENT_USERMESSAGE_GO", hashMap);
	}

	public static void logFlurryEventUserMessageCloseButtonPressed() {
		logFlurryEvent("FLURRY_EVENT_USERMESSAGE_CLOSE");
	}
	
	/**
	 * Delegates to the shared helper, which adds only event_id and event_name.
	 */
	public static void logFlurryEventFestivalBreedingStart(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("FESTIVAL_BREEDING_START",
				eventId, eventName);
	}
	
	/**
	 * Builds its own map, unlike the two-key breeding events, because it also carries the item id,
	 * name and amount, all as caller strings.
	 */
	public static void logFlurryEventFestivalBreedingBuyBuckItem(String eventId,
			String eventName, String itemId, String itemName, String amount) {		
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("item_id", itemId);
		hashMap.put("item_name", itemName);
		hashMap.put("amount", amount);
		logFlurryEvent("FESTIVAL_BREEDING_BUY_BUCK_ITEM",
				hashMap);
	}	

	public static void logFlurryEventFestivalBreedingClaimReward(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("FESTIVAL_BREEDING_CLAIM_REWARD_1",
				eventId, eventName);
	}
	
	public static void logFlurryEventFestivalBreedingComplete(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("FESTIVAL_BREEDING_COMPLETE",
				eventId, eventName);
	}
	
	/**
	 * Parameter order is actionInfo then actionName, which is the reverse of the id-then-name
	 * order used by the F3, F4 and F5 action methods.
	 */
	public static void logFlurryEventFestivalBreedingAction(String eventId,
			String eventName,String actionInfo, String actionName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("action_info", actionInfo);
		hashMap.put("action_name", actionName);
		logFlurryEvent("FESTIVAL_BREEDING_ACTION",
				hashMap);
	}
			
	public static void logFlurryEventFestivalBreedingSpeedUp(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("FESTIVAL_BREEDING_SPEEDUP",
				eventId, eventName);
	}
	
	public static void logFlurryEventFestivalMysterySpeedUp(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("FLURRY_EVENT_FESTIVAL_MYSTERY_SPEEDUP",
				eventId, eventName);
	}
	
	/**
	 * Shared helper for festival events that carry only the festival id and name. A fresh map is
	 * built on each call, so one event's parameters never leak into another's.
	 */
	private static void logFlurryEventFestivalWithIdAndName(
			String eventConstant, String eventId, String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		logFlurryEvent(eventConstant, hashMap);		
	} 
	
	/**
	 * Builds the same two-key map as logFlurryEventFestivalWithIdAndName. The F3 training festival
	 * methods use this one.
	 */
	private static void logFlurryEventTrainingFestivalWithIdAndName(
			String eventConstant, String eventId, String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		logFlurryEvent(eventConstant, hashMap);		
	} 

	
	public static void logFlurryEventTrainingFestivalStart(String eventId,
			String eventName) {
		logFlurryEventTrainingFestivalWithIdAndName("F3_Start", eventId, eventName);
	}
	
	public static void logFlurryEventTrainingFestivalOpen(String eventId,
			String eventName) {
		logFlurryEventTrainingFestivalWithIdAndName("F3_Open", eventId, eventName);
	}
	
	/**
	 * Action id and name are stored as the caller passes them, with no conversion.
	 */
	public static void logFlurryEventTrainingFestivalAction(String eventId,
			String eventName, String actionId, String actionName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("action_id", actionId);
		hashMap.put("action_name", actionName);
		logFlurryEvent("F3_Action",  hashMap);
	}
	
	public static void logFlurryEventTrainingFestivalTutorialComplete(String eventId,
			String eventName) {
		logFlurryEventTrainingFestivalWithIdAndName("F3_Tutorial_Complete",  eventId, eventName);
	}
	
	/**
	 * stepProgress is passed through as text under step_progress, next to the festival id and
	 * name.
	 */
	public static void logFlurryEventTrainingFestivalTutorialProgress(String eventId,
			String eventName, String stepProgress) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("step_progress", stepProgress);
		logFlurryEvent("F3_Tutorial_Progress",  hashMap);
	}
	
	/**
	 * The subgoal number becomes part of the event name, so "2" gives F3_Subgoal_2 and each
	 * subgoal is reported as its own event.
	 */
	public static void logFlurryEventTrainingFestivalSubgoal(String eventId,
			String eventName, String subGoalNumber) {
		logFlurryEventTrainingFestivalWithIdAndName("F3_Subgoal_" + subGoalNumber,  eventId, eventName);
	}
	
	public static void logFlurryEventTrainingFestivalFishTrained(String eventId,
			String eventName, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F3_Fish_Trained",  hashMap);
	}
	
	/**
	 * The quest open, start, end and claim methods share the quest_id and quest_name keys and
	 * differ only in event name.
	 */
	public static void logFlurryEventQuestAccepted(String questId,
			String questName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("quest_id", questId);
		hashMap.put("quest_name", questName);
		logFlurryEvent("FLURRY_EVENT_QUEST_START", hashMap);
	}
	
	public static void logFlurryEventQuestCompleted(String questId,
			String questName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("quest_id", questId);
		hashMap.put("quest_name", questName);
		logFlurryEvent("FLURRY_EVENT_QUEST_END", hashMap);
	}
	
	public static void logFlurryEventQuestOpen(String questId,
			String questName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("quest_id", questId);
		hashMap.put("quest_name", questName);
		logFlurryEvent("FLURRY_EVENT_QUEST_OPEN", hashMap);
	}
	
	public static void logFlurryEventQuestClaim(String questId,
			String questName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("quest_id", questId);
		hashMap.put("quest_name", questName);
		logFlurryEvent("FLURRY_EVENT_QUEST_CLAIM", hashMap);
	}
	
	/**
	 * Speed-ups record the tank name instead of an object id and name.
	 */
	public static void logFlurryEventTrainingFestivalSpeedUps(String eventId,
			String eventName, String tankName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("tank_name", tankName);
		logFlurryEvent("F3_SpeedUps", hashMap);
	}
	
	public static void logFlurryEventTrainingFestivalProTraining(String eventId,
			String eventName, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F3_ProTraining", hashMap);
	}
	
	
	
	public static void logFlurryEventTrainingFestivalBuckUser(String eventId,
			String eventName) {
		logFlurryEventTrainingFestivalWithIdAndName("F3_Buck_User",  eventId, eventName);
	}
	

	/**
	 * F4 dive festival events go through the general helper instead of the training one; the two
	 * helpers produce the same two keys.
	 */
	public static void logFlurryEventDiveFestivalStart(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_Start",
				eventId, eventName);
	}
	
	public static void logFlurryEventDiveFestivalOpen(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_Open",
				eventId, eventName);
	}
	
	public static void logFlurryEventDiveFestivalAction(String eventId,
			String eventName, String actionId, String actionName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("action_id", actionId);
		hashMap.put("action_name", actionName);
		logFlurryEvent("F4_Action",  hashMap);
	}
	
	/**
	 * The event name is flurryHook followed directly by collectionNumber with no separator, so a
	 * hook of "F4_Coll_" and a number of "2" give F4_Coll_2.
	 */
	public static void logFlurryEventDiveFestivalCollectionComplete(String eventId,
			String eventName, String collectionNumber, String flurryHook) {
		logFlurryEventFestivalWithIdAndName(flurryHook + collectionNumber,  eventId, eventName);
	}
	
	public static void logFlurryEventDiveFestivalBatteryUsed(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_BatteryUsed",  eventId, eventName);
	}
	
	/**
	 * The buck and coin ticket events share this shape. logFlurryEventBuyItem(boolean, String)
	 * chooses between them.
	 */
	public static void logFlurryEventDiveFestivalBuckTicketItem(String eventId,
			String eventName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("price", price);
		logFlurryEvent("F4_BuckTicketItem",  hashMap);
	}
	
	public static void logFlurryEventDiveFestivalCoinTicketItem(String eventId,
			String eventName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("price", price);
		logFlurryEvent("F4_CoinTicketItem",  hashMap);
	}
	
	/**
	 * The monsterless dive and paid flee methods carry a price. Free flee and opt-out use the
	 * two-key helper.
	 */
	public static void logFlurryEventDiveFestivalMonsterlessDive(String eventId,
			String eventName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("price", price);
		logFlurryEvent("F4_MonsterlessDive",  hashMap);
	}
	
	public static void logFlurryEventDiveFestivalFreeFlee(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_FreeFlee",  eventId, eventName);
	}
	
	public static void logFlurryEventDiveFestivalPaidFlee(String eventId,
			String eventName, String price) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("price", price);
		logFlurryEvent("F4_PaidFlee",  hashMap);
	}
	
	public static void logFlurryEventDiveFestivalDiveOptOut(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_DiveOptOut",  eventId, eventName);
	}
	
	public static void logFlurryEventDiveFestivalFirstDiveComplete(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F4_FirstDiveComplete",  eventId, eventName);
	}
	
	public static void logFlurryEventBubbleFestivalStart(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F5_start",
				eventId, eventName);
	}
	
	public static void logFlurryEventBubbleFestivalOpen(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F5_Open",
				eventId, eventName);
	}
	
	public static void logFlurryEventBubbleFestivalAction(String eventId,
			String eventName, String actionId, String actionName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		hashMap.put("action_id", actionId);
		hashMap.put("action_name", actionName);
		logFlurryEvent("F5_Action",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalFishZPopped(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F5_FishZPopped",  eventId, eventName);
	}
	
	/**
	 * The buck fish, coin fish, speed-up, guarantee and final-stage methods all send the price,
	 * object id and object name under object_price, object_id and object_name.
	 */
	public static void logFlurryEventBubbleFestivalBuckFish(String eventId,
			String eventName, String price, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F5_BuckFish",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalCoinFish(String eventId,
			String eventName, String price, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F5_CoinFish",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalSpeedUp(String eventId,
			String eventName, String price, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F5_SpeedUp",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalGuaranteeEvolve(String eventId,
			String eventName, String price, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F5_Guarantee",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalFinalStage(String eventId,
			String eventName, String price, String objectId, String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F5_FinalStage",  hashMap);
	}
	
	public static void logFlurryEventBubbleFestivalFreeFish(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F5_FreeFish",  eventId, eventName);
	}
	
	/**
	 * times is a string spliced into the name, so "3" gives F5_AllCollComp_3times.
	 */
	public static void logFlurryEventBubbleFestivalAllCollectionsComplete(String eventId,
			String eventName, String times) {
		logFlurryEventFestivalWithIdAndName("F5_AllCollComp_" + times + "times",  eventId, eventName);
	}

	/**
	 * times is an int concatenated straight after the prefix, so 2 gives F4_AllCollComp2times.
	 */
	public static void logFlurryEventDeepDiveFestivalAllCollectionsComplete(String eventId,
			String eventName, int times) {
		logFlurryEventFestivalWithIdAndName("F4_AllCollComp" + times + "times",  eventId, eventName);
	}
	
	public static void logFlurryF1BreedingEventStart(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F1_start",
				eventId, eventName);
	}
	
	public static void logFlurryF1BreedingEventOpen(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F1_Open",
				eventId, eventName);
	}
	
	public static void logFlurryF1BreedingEventCompleteTutorial(String eventId,
			String eventName) {
		logFlurryEventFestivalWithIdAndName("F1_CompleteTutorial",
				eventId, eventName);
	}
	
	public static void logFlurryF1BreedingEventAction(String eventId,
			String eventName,String actionId, String actionName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("action_id", actionId);
		hashMap.put("action_name", actionName);
		logFlurryEvent("F1_Action",  hashMap);
	}
	
	/**
	 * goalNumber is appended to the event name, so "1" gives F1_GoalComplete_1. It is not sent as
	 * a parameter; the goal's object id and name are.
	 */
	public static void logFlurryF1BreedingEventGoalComplete(String eventId,
			String eventName, String objectId,String objectName, String goalNumber) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F1_GoalComplete_" + goalNumber,  hashMap);
	}
	
	public static void logFlurryF1BreedingEventFishBred(String eventId,
			String eventName, String objectId,String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F1_FishBred",  hashMap);
	}
	
	public static void logFlurryF1BreedingEventSpeedUpBreeding(String eventId,
			String eventName, String price,String objectId,String objectName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		hashMap.put("object_price", price);
		hashMap.put("object_id", objectId);
		hashMap.put("object_name", objectName);
		logFlurryEvent("F1_BreedingSpeedUp",  hashMap);
	}
	
	/**
	 * Takes the festival id and name from the active event's virtual item model instead of from
	 * arguments. If the handler, the active event, the model, or its id or name is null, nothing
	 * is logged. Otherwise it records an F4_Action with action id "2".
	 */
	public static void logFlurryEventBuysATicketItem(){
		EventHandler eventHandler = EventHandler.getInstance();
		if (eventHandler != null) {
			Event event = eventHandler.getActiveEvent();
			if (event != null) {
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if (eventModel != null) {
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if (eventId != null && eventName != null) {
						logFlurryEventDiveFestivalAction(eventId, eventName, "2", "BUYS A TICKET ITEM");
					}
				}
			}
		}
		
	}
	
	/**
	 * The F6 methods build the id and name map inline, and the result matches what the two-key
	 * helper would produce.
	 */
	public static void logFlurryf6Start(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_start", hashMap);
	}
	
	public static void logFlurryf6Open(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_open", hashMap);
	}
	
	public static void logFlurryf6PostScreenshot(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_postScreenshot", hashMap);
	}
	
	public static void logFlurryf6Help(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_help", hashMap);
	}
	
	public static void logFlurryf6InvitePressed(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_invite_pressed", hashMap);
	}
	
	public static void logFlurryf6PostonFB(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_post_on_FB", hashMap);
	}
	
	public static void logFlurryf6RateOthers(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_rate_others", hashMap);
	}
	
	public static void logFlurryf6ViewMoreUsers(String eventId,
			String eventName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);	
		logFlurryEvent("F6_view_more_users", hashMap);
	}
	
	// Invite Friends in Menu
	
	public static void logFlurryInviteBtnPressed() {	 
		// Menu invite events carry no parameters. Like every event, they still reach ApSalar when
		// Flurry is off.
		logFlurryEvent("Invite_btn_pressed");
	}
	
	public static void logFlurryInviteAccepted() {	 
		logFlurryEvent("Invite_accepted");
	}
	
	public static void logFlurryInviteSMS() {
		logFlurryEvent("send_invite_sms");
	}
	
	public static void logFlurryInviteEmail() {
		logFlurryEvent("send_invite_email");
	}
	
	//Buy Item
	
	public static void logFlurryEventBuyItem(boolean isBuckItem, String amount) {
		// Resolves the festival the same way as logFlurryEventBuysATicketItem and also requires
		// amount to be non-null. It then picks the buck or coin ticket event from isBuckItem,
		// passing amount as the price.
		EventHandler eventHandler = EventHandler.getInstance();
		if (eventHandler != null) {
			Event event = eventHandler.getActiveEvent();
			if (event != null) {				
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if (eventModel != null) {
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if (eventId != null && eventName != null && amount != null) {
						if (isBuckItem)
						  logFlurryEventDiveFestivalBuckTicketItem(eventId, eventName, amount);
						else 
							logFlurryEventDiveFestivalCoinTicketItem(eventId, eventName, amount);
					}
				}
			}
		}
			
	}  
	
	/**
	 * Only stores the string. Parsing happens on each logIfFestivalInfoMatch call, so malformed
	 * JSON shows up there and not here.
	 */
	public static void setEventSegmentation(String jsonString) {
		eventSegmentationJSONString = jsonString;
	}
	
	/**
	 * Logs a segmentation event only when the stored JSON names this festival: its name and id,
	 * read as strings, must both equal the arguments exactly. For example, a seg of "A", a name of
	 * "Spring" and an id of 7 match festivalName "Spring" and festivalId "7", because toString
	 * turns 7 into "7".
	 */
	public static void logIfFestivalInfoMatch(String festivalId,
			String festivalName) {
		if ((eventSegmentationJSONString == null) || (eventSegmentationJSONString.equals(""))) {
			return;
		}
		// A parse error, or a missing seg, name or id key, raises JSONException. The exception is
		// logged and the method ends without an event.
		try {
			JSONObject json = new JSONObject(eventSegmentationJSONString);
			String festivalSegFromJson = json.get("seg").toString();
			String festivalNameFromJson = json.get("name").toString();
			String festivalIdFromJson = json.get("id").toString();
			// Both comparisons are case-sensitive. A name match with a different id logs nothing.
			if (festivalNameFromJson.equals(festivalName)
					&& festivalIdFromJson.equals(festivalId)) {
				logFlurryFestivalInfoEventSegmentation(festivalSegFromJson,
						festivalName, festivalId);
			}
		} catch (JSONException e) {
			GapiLog.e("EVENT_SEG_LOG", e);
		}
	}
	
	/**
	 * The insufficient-coins and insufficient-bucks events take no parameters.
	 */
	public static void logFlurryInsufficentCoins() {
		logFlurryEvent("FLURRY_EVENT_INSUFFICIENT_COINS_ACTION");		
	}
	
	public static void logFlurryInsufficentBucks() {
		logFlurryEvent("FLURRY_EVENT_INSUFFICIENT_BUCKS_ACTION");		
	}
	
	/**
	 * Appends one entry to the QA log file and does nothing for non-QA users. The entry is "Event:
	 * " plus desc, and when params are given, a second tab-indented line lists only the values,
	 * without keys, joined by ", " in the map's iteration order. For example, day "3" gives
	 * Params: 3. Any exception here is logged and not rethrown to the caller.
	 */
	private static void logFlurryCalls(String desc, HashMap<String,String> params) {
		if (isQAuser == true) {
			try {
				// Convert params to string
				String paramsString = "";
				if (params != null) {
					for (String key : params.keySet()) {
						paramsString += params.get(key) + ", ";
					}
					// Drops the trailing ", " left by the loop, so "a, b, " becomes "a, b".
					paramsString = paramsString.substring(0, paramsString.length() - 2);
				}
				
				// Uses the static BaseActivity context, so no Context argument is needed.
				// MODE_APPEND keeps earlier entries, and the file is opened and closed on every
				// call.
				FileOutputStream fos = BaseActivity.getContext().openFileOutput(FLURRYLOG_FILE, Context.MODE_APPEND);
	
				String fileOutputString = "Event: " + desc;
				if (params != null)
					fileOutputString += "\n\tParams: " + paramsString;
				fileOutputString += "\n";
				
				fos.write(fileOutputString.getBytes());
				fos.close();
			}
			catch (Exception e) {
				GapiLog.e("GapiLog(Log Flurry Calls)", e);
			}
		}
	}
	
	/**
	 * Public entry point for plain lines such as session start and stop. It passes null, so no
	 * Params line is written.
	 */
	public static void logFlurryCalls(String desc) {
		logFlurryCalls(desc, null);
	}

	/**
	 * Pass-through for event names built elsewhere. It goes through the same switch and ApSalar
	 * forward as every other event.
	 */
	public static void logContentCopyFlurryEvent(String eventName) {
		logFlurryEvent(eventName);
	}
	
	public static void logFlurryDFMigrationThroughCopyingResources() {
		logFlurryEvent("DF_Mig_ResCopy_Succ");		
	}
	
	public static void logFlurryDFMigrationThroughMultiResourceDownloader() {
		logFlurryEvent("DF_Mig_ResDL_Succ");			
	}
	
	/**
	 * Also a pass-through: the caller's string is the event name and no parameters are added.
	 */
	public static void logFlurryEventDF_Hapiness(String eventName) {
		logFlurryEvent(eventName);
	}

	/**
	 * Sends the F7 event named by eventKey with only the id and name that getF7Params supplies.
	 */
	public static void logFlurryEventF7LifeCycle(String eventKey) {

		HashMap<String, String> hashMap = getF7Params();
		logFlurryEvent(eventKey, hashMap);
	}
	
	/**
	 * Each F7 method adds its own keys to the fresh map returned by getF7Params, so the festival
	 * id and name always come first.
	 */
	public static void logFlurryEventF7Episode(String episodeId, String eventKey) {
		HashMap<String, String> hashMap = getF7Params();
		hashMap.put("episode_id", episodeId);
		logFlurryEvent(eventKey, hashMap);
	}
	
	public static void logFlurryEventF7MiniGame(String episodeId, String minigameId, String eventKey) {
		HashMap<String, String> hashMap = getF7Params();
		hashMap.put("episode_id", episodeId);
		hashMap.put("minigame_id", minigameId);
		logFlurryEvent(eventKey, hashMap);
	}
	
	public static void logFlurryEventF7QuestAction(String episodeId, String questActionId, String questActionCount, String eventKey) {
		HashMap<String, String> hashMap = getF7Params();
		hashMap.put("episode_id", episodeId);
		hashMap.put("quest_action_id", questActionId);
		hashMap.put("quest_action_count", questActionCount);
		logFlurryEvent(eventKey, hashMap);
	}
	
	/**
	 * Uses the fixed name F7_Action instead of a caller key, with action id and name added to the
	 * F7 base map.
	 */
	public static void logFlurryEventF7Action(String actionId, String actionName) {
		HashMap<String, String> hashMap = getF7Params();
		hashMap.put("action_id", actionId);
		hashMap.put("action_name", actionName);
		logFlurryEvent("F7_Action", hashMap);
	}
	
	/**
	 * Reads the id and name from the active FolkloreEvent when the event handler reports version
	 * 7, and otherwise leaves both as empty strings, so the two keys are always present. The cast
	 * relies on a version-7 active event being a FolkloreEvent. A new map is returned on each
	 * call, so callers can add keys to it.
	 */
	private static HashMap<String, String> getF7Params(){
		String eventId = "";
		String eventName = "";
		
		if (EventHandler.getInstance().getEventVersion() == 7) {			
			FolkloreEvent folkloreEvent = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
			eventId = folkloreEvent.getFlurryEventId();
			eventName = folkloreEvent.getFlurryEventName();
		}
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("event_id", eventId);
		hashMap.put("event_name", eventName);
		return hashMap;
	}

	/**
	 * The step number and name are passed through as strings under the tutorial_step keys.
	 */
	public static void logFlurryTutorialStepComplete(String stepNumber,
 String stepName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tutorial_step_number", stepNumber);
		hashMap.put("tutorial_step_name", stepName);
		logFlurryEvent("Tutorial_Step_Completed", hashMap);
	}
	
	/**
	 * miniGameTag is the event name, not a parameter. The other three arguments become the
	 * parameters.
	 */
	public static void logMiniGameAction(String miniGameTag,
			String minigameType, String miniGameName, String difficultyLevel) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		hashMap.put("minigame_type", minigameType);
		hashMap.put("mini_game_name", miniGameName);
		hashMap.put("difficulty_level", difficultyLevel);
		logFlurryEvent(miniGameTag, hashMap);
	}
	
	/**
	 * The tutorial start, end and exit events take no parameters.
	 */
	public static void logFlurryTutorialStarted() {
		logFlurryEvent("Tutorial_Start");		
	}
	
	public static void logFlurryTutorialEnd() {
		logFlurryEvent("Tutorial_End");		
	}

	public static void logFlurryTutorialExit() {
		logFlurryEvent("Tutorial_Exit");		
	}
	
}
