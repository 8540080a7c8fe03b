/*
 * Builds the list of loot given on a failed training from a JSON array whose objects hold "type",
 * "amount" and "percentage" strings. For each entry, parseReward picks the type code, and
 * verifyReward checks the amount and writes the amount and variance into the model. The whole list
 * becomes null as soon as any entry lacks a field, has a zero percentage or an invalid reward, or
 * when the JSON fails to parse; a null input also gives null.
 */
package com.zaldano.dreamfishseasons.trainingevent.handler;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventFailLootModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFTrainingEventFailLootHandler {

	/**
	 * Type codes stored in the model; they are separate from TFTrainingEventRewardHandler's codes,
	 * where 4 means XP, not nothing.
	 */
	private static final int COINS = 1;
	private static final int BUCKS = 2;
	private static final int ITEM = 3;
	private static final int NOTHING = 4;
	private static final int XP = 5;

	public static ArrayList<TFTrainingEventFailLootModel> initializedFailLootList(String fail_loot_list) {
		if (fail_loot_list == null) {
			return null;
		}
		ArrayList<TFTrainingEventFailLootModel> loot_list = new ArrayList<TFTrainingEventFailLootModel>();
		try {

			JSONArray main = new JSONArray(fail_loot_list);
			JSONObject obj;
			int len = main.length();
			for (int i = 0; i < len; i++) {
				obj = main.getJSONObject(i);

				String type = TapFishUtil.getValue(obj, "type", "");
				String amount = TapFishUtil.getValue(obj, "amount", "");
				String percentage = TapFishUtil.getValue(obj, "percentage", "");

				// An empty string marks a missing field, since "" is the default passed to
				// getValue.
				if (type.equalsIgnoreCase("") || amount.equalsIgnoreCase("") || percentage.equalsIgnoreCase("")) {
					return null;
				}

				TFTrainingEventFailLootModel failLoot = new TFTrainingEventFailLootModel();

				// A zero percentage discards the entire list, including entries already accepted.
				if (TapFishUtil.parseInt(percentage) == 0) {
					loot_list = null;
					break;
				} else {
					failLoot.setPercentage(TapFishUtil.parseInt(percentage));
				}

				if (!parseReward(type, amount, failLoot)) {
					loot_list = null;
					break;
				} else {
					loot_list.add(failLoot);
				}
			}

		} catch (JSONException e) {
			GapiLog.e("initializedFailLootList(TFTrainingEventFailLootHandler)", e);
			loot_list = null;
		}
		return loot_list;
	}

	/**
	 * Matches the type name ignoring case, and runs verifyReward only for the matching name; a
	 * known name with an invalid amount falls to the else branch and fails just like an unknown
	 * name.
	 */
	private static boolean parseReward(String type, String amount, TFTrainingEventFailLootModel fail_loot) {
		boolean result = true;

		if (type.equalsIgnoreCase("coins") && verifyReward(amount, COINS, fail_loot)) {
			fail_loot.setType(COINS);
		} else if (type.equalsIgnoreCase("bucks") && verifyReward(amount, BUCKS, fail_loot)) {
			fail_loot.setType(BUCKS);
		} else if (type.equalsIgnoreCase("item") && verifyReward(amount, ITEM, fail_loot)) {
			fail_loot.setType(ITEM);
		} else if (type.equalsIgnoreCase("nothing") && verifyReward(amount, NOTHING, fail_loot)) {
			fail_loot.setType(NOTHING);
		} else if (type.equalsIgnoreCase("xp") && verifyReward(amount, XP, fail_loot)) {
			fail_loot.setType(XP);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * A range "min-max" is stored as the lower bound in the amount and the
	 * spread in the variance.
	 */
	private static boolean verifyReward(String rewardString, int type, TFTrainingEventFailLootModel fail_loot) {
		// Coins, bucks and XP accept a "min-max" range in either order: "50-20" stores amount "20"
		// and variance 30, while a bound of 0 rejects the range.
		boolean result = false;
		switch (type) {
		case COINS:
			if (rewardString != null && rewardString.contains("-")) {
				int value1 = TapFishUtil.parseInt(rewardString.substring(0, rewardString.indexOf("-")));
				int value2 = TapFishUtil.parseInt(rewardString.substring(rewardString.indexOf("-") + 1));

				if (value1 == 0 || value2 == 0) {
					break;
				} else {
					if (value1 > value2) {
						fail_loot.setAmount(String.valueOf(value2));
					} else {
						fail_loot.setAmount(String.valueOf(value1));
					}
					fail_loot.setVarience(Math.abs(value1 - value2));
					result = true;
				}
			} else {
				// A single value is stored as the original text, and the variance is not set here.
				if (rewardString != null && TapFishUtil.parseInt(rewardString) != 0) {
					fail_loot.setAmount(rewardString);
					result = true;
				}
			}

			break;
		case BUCKS:
			if (rewardString != null && rewardString.contains("-")) {
				int value1 = TapFishUtil.parseInt(rewardString.substring(0, rewardString.indexOf("-")));
				int value2 = TapFishUtil.parseInt(rewardString.substring(rewardString.indexOf("-") + 1));

				if (value1 == 0 || value2 == 0) {
					break;
				} else {
					if (value1 > value2) {
						fail_loot.setAmount(String.valueOf(value2));
					} else {
						fail_loot.setAmount(String.valueOf(value1));
					}
					fail_loot.setVarience(Math.abs(value1 - value2));
					result = true;
				}
			} else {
				if (rewardString != null && TapFishUtil.parseInt(rewardString) != 0) {
					fail_loot.setAmount(rewardString);
					result = true;
				}
			}

			break;
		case ITEM:
			// An item needs at least two underscores, as in "store_category_item"; with more,
			// everything between the first and last underscore is parsed as the category. It is
			// accepted only when getVirtualItem finds that item.
			if (rewardString.indexOf("_") == rewardString.lastIndexOf("_")) {
				break;
			}
			short storeID = TapFishUtil.parseShort(rewardString.substring(0, rewardString.indexOf("_")));
			short catID = TapFishUtil
					.parseShort(rewardString.substring(rewardString.indexOf("_") + 1, rewardString.lastIndexOf("_")));
			short itemID = TapFishUtil.parseShort(rewardString.substring(rewardString.lastIndexOf("_") + 1));
			if (TapFishUtil.getVirtualItem(storeID, catID, itemID) != null) {
				result = true;
				fail_loot.setAmount(rewardString);
				fail_loot.setVarience(0);
			}

			break;
		// The amount text is ignored entirely, so this type always succeeds, with amount "0" and
		// no variance.
		case NOTHING:
			fail_loot.setAmount("0");
			fail_loot.setVarience(0);
			result = true;
			break;
		case XP:
			// XP first tries the whole text as one number and falls back to parsing a range only
			// when that gives 0.
			if (TapFishUtil.parseInt(rewardString) != 0 && rewardString != null) {
				result = true;
				fail_loot.setAmount(rewardString);
			} else {
				if (rewardString.contains("-")) {
					int value1 = TapFishUtil.parseInt(rewardString.substring(0, rewardString.indexOf("-")));
					int value2 = TapFishUtil.parseInt(rewardString.substring(rewardString.indexOf("-") + 1));

					if (value1 == 0 || value2 == 0) {
						break;
					} else {
						if (value1 > value2) {
							fail_loot.setAmount(String.valueOf(value2));
						} else {
							fail_loot.setAmount(String.valueOf(value1));
						}
						fail_loot.setVarience(Math.abs(value1 - value2));
						result = true;
					}
				}

			}
			break;
		}

		return result;
	}
}
