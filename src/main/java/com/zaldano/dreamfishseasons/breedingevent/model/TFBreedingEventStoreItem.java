/*
 * Turns a store StoreVirtualItem that describes a breeding event into a validated in-memory
 * config. Scalar fields come from the item's getters and attributes. Tutorial steps, required
 * fish, trap items and rewards are each parsed from a JSON-array attribute. getEventStoreItem is
 * the only way to build one, and any failed parse or unresolved virtual item makes it return null
 * instead of a partial object. The remaining methods search the parsed reward map by offspring id.
 */
package com.zaldano.dreamfishseasons.breedingevent.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFBreedingEventStoreItem {

	static final String TAG = "TFBreedingEventStoreItem";

	// breeding event setting attribute tags
	static final String EVENT_VERSION = "_event_version";
	static final String EVENT_LIFE_TIME = "_event_life_time";
	static final String EVENT_START_TIME = "_event_start_time";
	static final String EVENT_REQUIRED_FISH = "_event_required_fishs";
	static final String EVENT_TRAP_ITEMS = "_event_trap_itemss";
	static final String EVENT_REWARD_ITEM = "_event_reward_items";
	static final String EVENT_TUTORIAL = "_event_tutorials";
	static final String EVENT_LEVEL_REQUIRED = "_levelrequired";

	private String objectId;
	private String eventName;
	private int eventVersion;
	/**
	 * Seconds, from the item's limit start time divided by 1000.
	 */
	private long startTime;
	private long noOfHours;
	private int levelRequired;
	private boolean isEnabled;

	/**
	 * Tutorial texts, ordered by their sorted keys.
	 */
	private ArrayList<String> tutorial;
	private HashMap<String, StoreVirtualItem> requiredFish;
	private HashMap<String, TFBreedingEventTrapItem> trapItems;
	/**
	 * Keyed by item_id. Each value holds offspring_id, offspring_count, reward_type and
	 * reward_value as strings, plus offspring_vitem, and reward_vitem when the type is
	 * virtualitem.
	 */
	private HashMap<String, HashMap<String, Object>> rewardItems;
	private HashMap<String, String> resourcePackageInfo;// not using as of now

	/**
	 * Sets only the scalar fields; getEventStoreItem attaches the collections after all parsing
	 * succeeds.
	 */
	private TFBreedingEventStoreItem(String aObjectId, String aEventName, int aVersion,
			long aStartTime, long aNoOfHours, int aLevelRequired, boolean aIsEnabled) {

		objectId = aObjectId;
		eventName = aEventName;
		eventVersion = aVersion;
		startTime = aStartTime;
		noOfHours = aNoOfHours;
		levelRequired = aLevelRequired;
		isEnabled = aIsEnabled;
	}

	/**
	 * Parse the event StoreVirtualItem and return TFBreedingEventStoreItem if all parsing operations are successfully executed else it will return null.
	 * */
	public static TFBreedingEventStoreItem getEventStoreItem(StoreVirtualItem aEventItem) {

		try {

			if (aEventItem == null) {
				GapiLog.i(TAG, "event item is null, cannot create breeding event store item");
				return null;
			}
			// get required information
			String objectId = aEventItem.getVisible_id() + "";
			String eventName = aEventItem.getName();
			int eventVersion = TapFishUtil.parseInt(aEventItem
					.getAttribute(EVENT_VERSION));
			// Integer division drops the remainder, for example 1,700,000,123,456 becomes
			// 1,700,000,123.
			long startTime = (Util.getZoneIndependentTime(aEventItem
					.getLimitStartTime())) / 1000;
			long noOfHours = TapFishUtil.parseLong(aEventItem
					.getLimitNoOfHours());
			int levelRequired = TapFishUtil.parseInt(aEventItem
					.getAttribute(EVENT_LEVEL_REQUIRED));
			boolean isEnabled = aEventItem.isActive();

			// check data
			if (objectId == null || eventName == null || eventVersion == 0) {
				GapiLog.i(TAG, "event item is null, cannot create breeding event store item");
				return null;
			}

			// Each parser returns null on any failure. The first null aborts the build, and the
			// later parsers are not run.
			HashMap<String, String> tutorial = TFBreedingEventStoreItem.parseTutorial(aEventItem);
			if (tutorial == null) {
				return null;
			}

			HashMap<String, StoreVirtualItem> requiedFish = TFBreedingEventStoreItem
					.parseRequiredFish(aEventItem);
			if (requiedFish == null) {
				return null;
			}

			HashMap<String, TFBreedingEventTrapItem> trapItems = TFBreedingEventStoreItem
					.parseTrapItems(aEventItem);
			if (trapItems == null) {
				return null;
			}

			HashMap<String, HashMap<String, Object>> rewardItems = TFBreedingEventStoreItem
					.parseRewardItems(aEventItem);
			if (rewardItems == null) {
				return null;
			}

			// everything is good, parsing done successfully.
			TFBreedingEventStoreItem eventItem = new TFBreedingEventStoreItem(objectId, eventName,
					eventVersion, startTime, noOfHours, levelRequired, isEnabled);

			// updating tutorial
			ArrayList<String> keyArray = new ArrayList<String>(tutorial.keySet());
			// Keys are sorted with TapFishUtil's StringNumbersArrayComparator, so step order
			// follows the keys rather than HashMap order. The texts are then copied in that order.
			Collections.sort(keyArray, new TapFishUtil.StringNumbersArrayComparator());
			ArrayList<String> sortedTutorial = new ArrayList<String>(keyArray.size());
			String tempDesc;
			for (String entry : keyArray) {
				tempDesc = tutorial.get(entry);
				sortedTutorial.add(tempDesc);
			}
			eventItem.tutorial = sortedTutorial;

			eventItem.requiredFish = requiedFish;
			eventItem.trapItems = trapItems;
			eventItem.rewardItems = rewardItems;

			return eventItem;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}

	}

	/** It will return null object, if something unexpected has happen. */
	private static HashMap<String, String> parseTutorial(StoreVirtualItem aEventItem) {

		try {

			// The attribute holds a bare JSON array, and wrapping it as {"key": ...} lets
			// JSONObject parse it. If the attribute is null, the concatenation produces the text
			// null, getJSONArray throws, and the catch returns null.
			String aTutorial = "{\"key\" : " + aEventItem.getAttribute(EVENT_TUTORIAL) + " }";
			JSONObject jSONObject = new JSONObject(aTutorial);
			// Getting JSON Array node
			JSONArray jSONObjectArray = jSONObject.getJSONArray("key");

			int eventLength = jSONObjectArray.length();
			HashMap<String, String> tutorials = new HashMap<String, String>(eventLength);

			String key, value;

			for (int i = 0; i < eventLength; i++) {
				JSONObject childObj = jSONObjectArray.getJSONObject(i);
				// org.json getString throws when a field is missing, and the catch turns that into
				// null.
				key = childObj.getString("key");
				value = childObj.getString("value");

				if (key == null || value == null) {
					return null;
				}

				// A repeated key overwrites the earlier text.
				tutorials.put(key, value);
			}

			return tutorials;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}
	}

	/** It will return null object, if something unexpected has happen. */
	private static HashMap<String, StoreVirtualItem> parseRequiredFish(
			StoreVirtualItem aEventItem) {

		try {

			String aRequiredFish = "{\"key\" : " + aEventItem.getAttribute(EVENT_REQUIRED_FISH)
					+ "}";
			JSONObject jSONObject = new JSONObject(aRequiredFish);
			// Getting JSON Array node
			JSONArray jSONObjectArray = jSONObject.getJSONArray("key");

			int eventLength = jSONObjectArray.length();
			HashMap<String, StoreVirtualItem> requiredFish = new HashMap<String, StoreVirtualItem>(
					eventLength);

			String key, itemId;

			for (int i = 0; i < eventLength; i++) {
				JSONObject childObj = jSONObjectArray.getJSONObject(i);
				key = childObj.getString("key");
				itemId = childObj.getString("item_id");

				if (key == null || itemId == null) {
					return null;
				}

				// item_id is split on "_" and resolved through getStoreVirtualitem. An id that
				// resolves to nothing fails the whole parse.
				String[] fishInfo = TapFishUtil.getSplitedStringwithDelimeter(itemId, "_");

				StoreVirtualItem fishObject = TapFishUtil.getStoreVirtualitem(fishInfo);

				if (fishObject == null) {
					return null;
				}

				requiredFish.put(key, fishObject);
			}

			return requiredFish;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}

	}

	/** It will return null object, if something unexpected has happen. */
	private static HashMap<String, TFBreedingEventTrapItem> parseTrapItems(
			StoreVirtualItem aEventItem) {

		try {

			String aTrapItems = "{\"key\" : " + aEventItem.getAttribute(EVENT_TRAP_ITEMS) + "}";
			JSONObject jSONObject = new JSONObject(aTrapItems);
			// Getting JSON Array node
			JSONArray jSONObjectArray = jSONObject.getJSONArray("key");

			int eventLength = jSONObjectArray.length();
			HashMap<String, TFBreedingEventTrapItem> trapItems = new HashMap<String, TFBreedingEventTrapItem>(
					eventLength);

			String itemId;
			String trapId;

			for (int i = 0; i < eventLength; i++) {
				JSONObject childObj = jSONObjectArray.getJSONObject(i);
				itemId = childObj.getString("item_id");
				trapId = childObj.getString("store_id");

				if (itemId == null || trapId == null) {
					return null;
				}

				// Both fields are required; a missing one makes getString throw.
				long freeAfterTime = TapFishUtil.parseLong(childObj.getString("free_after_time"));
				int probability = TapFishUtil.parseInt(childObj.getString("probability"));

				// The constructor resolves store_id to a virtual item, and a null trapItem means
				// the store has no match.
				TFBreedingEventTrapItem trapItem = new TFBreedingEventTrapItem(trapId, probability,
						freeAfterTime);

				if (trapItem.trapItem == null) {
					GapiLog.i(TAG, "one of trap virtual item is not found.");
					return null;
				}

				// Keyed by item_id, not by store_id.
				trapItems.put(itemId, trapItem);
			}

			return trapItems;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}
	}

	/** It will return null object, if something unexpected has happen. */
	private static HashMap<String, HashMap<String, Object>> parseRewardItems(
			StoreVirtualItem aEventItem) {

		try {
			String rewardItems = "{\"key\" : " + aEventItem.getAttribute(EVENT_REWARD_ITEM) + "}";
			JSONObject jSONObject = new JSONObject(rewardItems);
			// Getting JSON Array node
			JSONArray jSONObjectArray = jSONObject.getJSONArray("key");

			int eventLength = jSONObjectArray.length();

			HashMap<String, HashMap<String, Object>> tfRewards = new HashMap<String, HashMap<String, Object>>(
					eventLength);

			String key;
			String offspringId;
			String offspringCount;
			String rewardType;
			String rewardValue;

			HashMap<String, Object> reward;

			for (int i = 0; i < eventLength; i++) {
				JSONObject childObj = jSONObjectArray.getJSONObject(i);
				key = childObj.getString("item_id");

				offspringId = childObj.getString("offspring_id");
				// The count is kept as its raw string and parsed later by
				// getOffspringCountWithOffspringId.
				offspringCount = childObj.getString("offspring_count");
				rewardType = childObj.getString("reward_type");
				rewardValue = childObj.getString("reward_value");

				if (key == null || offspringId == null || rewardType == null || rewardValue == null) {
					GapiLog.i(TAG, "required info is null");
					return null;
				}

				// checking virtual item offspring
				String[] offspringItemInfo = TapFishUtil.getSplitedStringwithDelimeter(offspringId,
						"_");
				StoreVirtualItem offspringVitem = null;

				// The offspring id must split into exactly three parts, each parsed as a short.
				// For example, "1_2_3" calls getVirtualItem(1, 2, 3, true). A non-numeric part
				// throws NumberFormatException, which the catch turns into null.
				if (offspringItemInfo != null && offspringItemInfo.length == 3) {
					offspringVitem = TapFishUtil.getVirtualItem(
							Short.parseShort(offspringItemInfo[0]),
							Short.parseShort(offspringItemInfo[1]),
							Short.parseShort(offspringItemInfo[2]), true);
				}

				if (offspringVitem == null) {
					GapiLog.i(TAG, "offspring virtual item not found");
					return null;
				}

				// checking reward virtual item
				StoreVirtualItem rewardVitem = null;

				// Only the virtualitem type requires reward_value to resolve; other types keep
				// just the string.
				if (rewardType.equals("virtualitem")) {
					rewardVitem = TapFishUtil.getStoreVirtualitem(TapFishUtil
							.getSplitedStringwithDelimeter(rewardValue, "_"));

					if (rewardVitem == null) {
						GapiLog.i(TAG, "one of reward virtual item not found");
						return null;
					}
				}

				reward = new HashMap<String, Object>();

				reward.put("offspring_id", offspringId);
				reward.put("offspring_count", offspringCount);
				reward.put("reward_type", rewardType);
				reward.put("reward_value", rewardValue);

				if (rewardType.equals("virtualitem")) {
					if (rewardVitem != null) {
						reward.put("reward_vitem", rewardVitem);
					}
				}

				if (offspringVitem != null) {
					reward.put("offspring_vitem", offspringVitem);
				}

				// A repeated item_id replaces the earlier reward.
				tfRewards.put(key, reward);
			}

			return tfRewards;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			return null;
		}

	}

	/**
	 * Returns the parsed count of the first reward whose offspring_id matches, in HashMap
	 * iteration order. Returns 0 when there is no match or an exception is logged.
	 */
	public int getOffspringCountWithOffspringId(String aOffspringId) {

		try {

			HashMap<String, Object> reward;
			for (String key : this.rewardItems.keySet()) {
				reward = this.rewardItems.get(key);
				String offspringId = (String) reward.get("offspring_id");

				if (offspringId.equals(aOffspringId)) {
					String offspringCount = (String) reward.get("offspring_count");
					return TapFishUtil.parseInt(offspringCount);
				}
			}

		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Returns the 1-based position, as a string, of the matching reward among keys sorted by the
	 * same comparator as the tutorial. For example, with keys 1, 2 and 3 and a match under 2, it
	 * returns "2". Returns "" when nothing matches.
	 */
	public String getOffspringKeyWithOffspringId(String aOffspringId) {

		List<String> listOfKeys = new ArrayList<String>(rewardItems.keySet());
		Collections.sort(listOfKeys, new TapFishUtil.StringNumbersArrayComparator());
		int counter = 0;

		for (String key : listOfKeys) {
			counter++;
			HashMap<String, Object> reward = this.rewardItems.get(key);
			String offspringId = (String) reward.get("offspring_id");
			if (offspringId.equals(aOffspringId)) {
				return counter + "";
			}
		}

		return "";
	}

	/**
	 * Same linear scan as getOffspringCountWithOffspringId, reporting only whether a match exists.
	 */
	public boolean isValidOffspringWithId(String aOffspringId) {
		HashMap<String, Object> reward;

		try {

			for (String key : this.rewardItems.keySet()) {
				reward = this.rewardItems.get(key);
				String offspringId = (String) reward.get("offspring_id");
				if (offspringId.equals(aOffspringId)) {
					return true;
				}
			}

		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes to it alter this item's rewards.
	 * Returns null when nothing matches.
	 */
	public HashMap<String, Object> getOffspringRewardWith(String aOffspringId) {
		HashMap<String, Object> reward;

		try {
			for (String key : this.rewardItems.keySet()) {
				reward = this.rewardItems.get(key);
				String offspringId = (String) reward.get("offspring_id");
				if (offspringId.equals(aOffspringId)) {
					return reward;
				}
			}

		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}

		return null;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getEventName() {
		return eventName;
	}

	public int getEventVersion() {
		return eventVersion;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getNoOfHours() {
		return noOfHours;
	}

	public int getLevelRequired() {
		return levelRequired;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public HashMap<String, StoreVirtualItem> getRequiredFish() {
		return requiredFish;
	}

	public ArrayList<String> getTutorial() {
		return tutorial;
	}

	public HashMap<String, TFBreedingEventTrapItem> getTrapItems() {
		return trapItems;
	}

	public HashMap<String, HashMap<String, Object>> getRewardItems() {
		return rewardItems;
	}

	public HashMap<String, String> getResourcePackageInfo() {
		return resourcePackageInfo;
	}

}
