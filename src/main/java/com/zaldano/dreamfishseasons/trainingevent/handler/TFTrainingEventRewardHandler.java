/*
 * Builds a training event's reward list from a JSON array of objects that hold a required fish
 * count, a reward type and value, a fish id list and a hidden flag. Each entry goes first through
 * parseReward, which checks the value against the type, and then through parseFishList, which
 * resolves the required fish; the first failure, or malformed JSON, makes the whole result null.
 * Accepted rewards are given the event id and start unclaimed. getRewardType maps the numeric
 * codes back to names.
 */
package com.zaldano.dreamfishseasons.trainingevent.handler;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardFishModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFTrainingEventRewardHandler {

	public static final int COINS = 1;
	public static final int BUCKS = 2;
	public static final int ITEMS = 3;
	public static final int XP = 4;

	public static ArrayList<TFTrainingEventRewardModel> initializedRewardList(String reward_list, int eventId) {
		ArrayList<TFTrainingEventRewardModel> rewards;
		try {
			rewards = new ArrayList<TFTrainingEventRewardModel>();
			JSONArray main = new JSONArray(reward_list);
			JSONObject obj;
			int len = main.length();
			for (int i = 0; i < len; i++) {
				obj = main.getJSONObject(i);
				int requiredFishNumber = TapFishUtil.parseInt(TapFishUtil.getValue(obj, "each_fish_required", ""));
				String rewardType = TapFishUtil.getValue(obj, "reward_type", "");
				String rewardValue = TapFishUtil.getValue(obj, "reward_value", "");
				String fishIdList = TapFishUtil.getValue(obj, "fish_id_list", "");
				// Only the text "True", in any letter case, makes a reward hidden; a missing flag
				// means the reward is visible.
				boolean isHidden = TapFishUtil.getValue(obj, "is_hidden", "").equalsIgnoreCase("True");

				if (rewardType.equalsIgnoreCase("") || rewardValue.equalsIgnoreCase("")
						|| fishIdList.equalsIgnoreCase("")) {
					return null;
				}
				TFTrainingEventRewardModel reward = new TFTrainingEventRewardModel();

				if (!parseReward(rewardValue, rewardType, reward)) {
					return null;
				}

				if (!parseFishList(fishIdList, requiredFishNumber, reward)) {
					return null;
				}

				reward.setHidden(isHidden);
				reward.setEventId(eventId);
				reward.setClaimed(false);
				reward.setRequiredOffspringCount(requiredFishNumber);
				rewards.add(reward);
			}

		} catch (JSONException e) {
			GapiLog.e("initializedRewardList(TFTrainingEventRewardHandler)", e);
			rewards = null;
		}
		return rewards;
	}

	/**
	 * Parses "all" or a comma separated list of "a_b_fishId" or
	 * "a_b_fishId_count" entries.
	 */
	public static boolean parseFishList(String fish_id_list, int requiredFishNumber, TFTrainingEventRewardModel reward) {
		boolean result = true;

		// "all", in any letter case, adds no fish entries and keeps just the text.
		if (!fish_id_list.equalsIgnoreCase("all")) {
			String[] fish_id = fish_id_list.split(",");
			for (int i = 0; i < fish_id.length; i++) {
				if (result) {
					String[] IdList = fish_id[i].split("_");
					switch (IdList.length) {
					case 3:
						StoreVirtualItem item = TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(IdList[2]));
						if (item != null) {
							TFTrainingEventRewardFishModel fish = new TFTrainingEventRewardFishModel();
							fish.setFish(item);
							fish.setRequiredNumber(1);
							reward.getFishList().add(fish);
						} else {
							result = false;
						}

						break;
					case 4:
						StoreVirtualItem item1 = TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(IdList[2]));
						if (item1 != null) {
							if (TapFishUtil.parseInt(IdList[3]) != 0) {
								TFTrainingEventRewardFishModel fish = new TFTrainingEventRewardFishModel();
								fish.setFish(item1);
								fish.setRequiredNumber(TapFishUtil.parseInt(IdList[3]));
								reward.getFishList().add(fish);

							} else {
								result = false;
							}

						} else {
							result = false;
						}
						break;
					default:
						result = false;
						break;
					}
				}

			}

			if (result) {
				reward.setFish_id_list(fish_id_list);
			}

		} else {
			reward.setFish_id_list(fish_id_list);
		}

		return result;
	}

	/**
	 * The raw value is stored before it is checked, so a reward that fails here still carries it.
	 */
	private static boolean parseReward(String rewardValue, String rewardType, TFTrainingEventRewardModel reward) {
		boolean result = true;

		if (rewardValue.equalsIgnoreCase("")) {
			result = false;
		} else {
			reward.setRewardValue(rewardValue);
		}

		if (rewardType.equalsIgnoreCase("coins") && verifyReward(rewardValue, COINS)) {
			reward.setRewardType(COINS);
		} else if (rewardType.equalsIgnoreCase("bucks") && verifyReward(rewardValue, BUCKS)) {
			reward.setRewardType(BUCKS);
		} else if (rewardType.equalsIgnoreCase("item") && verifyReward(rewardValue, ITEMS)) {
			reward.setRewardType(ITEMS);
		} else if (rewardType.equalsIgnoreCase("xp") && verifyReward(rewardValue, XP)) {
			reward.setRewardType(XP);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Coins, bucks and XP accept any text whose parsed value is not 0, and take no ranges, unlike
	 * fail loot; items must be "store_category_item" with an existing virtual item.
	 */
	private static boolean verifyReward(String rewardString, int type) {
		boolean result = false;
		switch (type) {
		case COINS:
			if (TapFishUtil.parseInt(rewardString) != 0 && rewardString != null) {
				result = true;
			}
			break;
		case BUCKS:
			if (TapFishUtil.parseInt(rewardString) != 0 && rewardString != null) {
				result = true;
			}
			break;
		case ITEMS:
			if (rewardString.indexOf("_") == rewardString.lastIndexOf("_")) {
				break;
			}
			short storeID = TapFishUtil.parseShort(rewardString.substring(0, rewardString.indexOf("_")));
			short catID = TapFishUtil
					.parseShort(rewardString.substring(rewardString.indexOf("_") + 1, rewardString.lastIndexOf("_")));
			short itemID = TapFishUtil.parseShort(rewardString.substring(rewardString.lastIndexOf("_") + 1));
			if (TapFishUtil.getVirtualItem(storeID, catID, itemID) != null) {
				result = true;
			}
			break;
		case XP:
			if (TapFishUtil.parseInt(rewardString) != 0 && rewardString != null) {
				result = true;
			}
			break;
		}

		return result;
	}

	/**
	 * Code 4 maps to "xps", and any unrecognized code gives an empty string.
	 */
	public static String getRewardType(int type) {
		String rewardType = "";

		switch (type) {
		case COINS:
			rewardType = "coins";
			break;
		case BUCKS:
			rewardType = "bucks";
			break;
		case ITEMS:
			rewardType = "item";
			break;
		case XP:
			rewardType = "xps";
			break;
		}

		return rewardType;
	}
}
