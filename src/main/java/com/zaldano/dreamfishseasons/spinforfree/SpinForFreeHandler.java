/*
 * Reads the free-spin settings from the spinForFree custom attribute of GapiConfig's response,
 * keeping level requirement, prices, sale flag and description. It builds the reward slots only
 * when the feature is switched on. A parse failure or no usable reward leaves it disabled.
 * calculateReward draws a slot by weight, avoiding owned backgrounds, and stores the index for
 * getRewardedSpinForFreeModel.
 */
package com.zaldano.dreamfishseasons.spinforfree;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to validate the spin for free json string and prepare list
 * of items which can be used to show items on spinner.
 **/
public class SpinForFreeHandler {
	public ArrayList<SpinForFreeModel> spinningItems = null;
	private boolean isEnabled = false;
	private boolean isOnSale;
	private int salePrice;
	private int spinPrice, requiredLevel, rewardedItemIndex;
	private String description;
	private JSONObject spinForFreeJson = null;

	public SpinForFreeHandler() {

		initialize();
	}

	public String getSpinForFreeJSON() {

		String toReturn = GapiConfig.getInstance().responseObject
				.getCustomAttributesMap().get("spinForFree");
		return toReturn;
	}

	public void initialize() {

		// Without the attribute every field keeps its default: disabled, and spinningItems stays
		// null.
		String spinForFreeJSON_String = getSpinForFreeJSON();
		if (spinForFreeJSON_String != null) {
			try {
				spinForFreeJson = new JSONObject(spinForFreeJSON_String);
				spinningItems = new ArrayList<SpinForFreeModel>();
				if (spinForFreeJson.has("description")) {
					description = TapFishUtil.getValue(
							spinForFreeJson
									.getJSONObject("description"),
							"en", "");
				}
				requiredLevel = TapFishUtil
						.parseInt(TapFishUtil.getValue(spinForFreeJson,
								"reqLevel",
								"1"), 1);
				JSONObject priceInfo = spinForFreeJson
						.getJSONObject("price-info");
				// Only the exact string "1" turns a flag on.
				isEnabled = (TapFishUtil.getValue(priceInfo,
						"isEnable", "0"))
						.equals("1") ? true : false;
				isOnSale = (TapFishUtil.getValue(priceInfo,
						"isOnSale", "0"))
						.equals("1") ? true : false;
				spinPrice = TapFishUtil.parseInt(TapFishUtil.getValue(
						priceInfo, "spinPrice",
						"12"));
				salePrice = TapFishUtil.parseInt(TapFishUtil.getValue(
						priceInfo, "salePrice",
						"0"));
				if (isEnabled) {
					populateSpinningItems();
				}
			} catch (Exception e) {
				GapiLog.e(SpinForFreeHandler.class.getName(), e);
				isEnabled = false;
			}
		}
	}

	public boolean isOnSale() {
		return isOnSale;
	}

	public int getSalePrice() {
		return salePrice;
	}

	public int getSpinPrice() {
		return spinPrice;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public String getDescription() {
		return description;
	}

	public int getRequiredLevel() {
		return requiredLevel;
	}

	/**
	 * Picks a weighted random item; a background the player already owns is
	 * replaced by the first item that is not an owned background.
	 **/
	public int calculateReward() {

		// Running totals of weights: weights 5, 3, 2 give 5, 8, 10. The draw is nextInt(10)+1,
		// from 1 to 10, and the first total at or above it wins, so 6 picks index 1. Weights must
		// sum above zero, since nextInt rejects a bound of 0.
		ArrayList<Integer> cum = new ArrayList<Integer>();
		int runningTotal = 0;
		for (SpinForFreeModel item : spinningItems) {
			runningTotal += item.probability;
			cum.add(runningTotal);
		}
		Random rand = new Random(System.currentTimeMillis());
		int randomNumber = rand.nextInt(runningTotal);
		int spinningItemIndex = findNearestIndex(cum, randomNumber + 1);
		SpinForFreeModel model = spinningItems.get(spinningItemIndex);
		StoreVirtualItem item = model.storeVirtualItem;
		// Store id 1 is treated as a background; a getBackgroundID of -1 means it is not owned, so
		// the pick stands.
		if (item != null && item.getStoreVisibleId() == 1) {
			if (TapFishDataHelper.getInstance().getBackgroundID(
					item.getStoreVisibleId(), item.getCategorVisibleId(),
					item.getVisible_id()) == -1) {
				rewardedItemIndex = spinningItemIndex;
				return spinningItemIndex;
			}
			// Scan from the start for the first slot that is not a background or is an unowned
			// one. If all are owned backgrounds the original pick is kept.
			int counter = 0;
			for (SpinForFreeModel modelItem : spinningItems) {
				StoreVirtualItem vItem = modelItem.storeVirtualItem;
				if (vItem == null) {
					rewardedItemIndex = counter;
					return counter;
				}
				if (vItem.getStoreVisibleId() != 1) {
					rewardedItemIndex = counter;
					return counter;
				}
				if (TapFishDataHelper.getInstance().getBackgroundID(
						vItem.getStoreVisibleId(), vItem.getCategorVisibleId(),
						vItem.getVisible_id()) == -1) {
					rewardedItemIndex = counter;
					return counter;
				}
				counter++;
			}
		}
		rewardedItemIndex = spinningItemIndex;
		return spinningItemIndex;
	}

	/**
	 * The purpose of this method is to populate spinningItems array list.
	 * 
	 * @throws JSONException
	 **/
	public void populateSpinningItems() throws JSONException {
		JSONObject rewardInfo = spinForFreeJson
				.getJSONObject("reward-info");
		int noOfItems = rewardInfo.length();
		if (noOfItems > 0) {
			// Entries are read under keys "1" to n, n being the key count. A missing key throws,
			// and initialize handles it. Entries that getModel rejects are skipped.
			for (int i = 1; i <= noOfItems; i++) {
				SpinForFreeModel toAdd = SpinForFreeModel.getModel(rewardInfo
						.getJSONObject(String.valueOf(i)));
				if (toAdd != null) {
					spinningItems.add(toAdd);
				}
			}
			// Keeps the first 12 usable rewards, dropping later ones.
			if (spinningItems.size() > 12) {
				while (spinningItems.size() != 12) {
					spinningItems.remove(12);
				}
			}
			if (spinningItems.size() <= 0) {
				isEnabled = false;
			}
		} else {
			isEnabled = false;
		}

	}

	/**
	 * First index whose value is at least desiredNumber, or -1; this relies on the list ascending,
	 * as running totals do.
	 */
	public int findNearestIndex(ArrayList<Integer> array, int desiredNumber) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) == desiredNumber
					|| array.get(i) > desiredNumber) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Order matches spinningItems; coin, buck and XP slots give null entries.
	 */
	public ArrayList<StoreVirtualItem> getSpinnerItemViList() {
		ArrayList<StoreVirtualItem> items = new ArrayList<StoreVirtualItem>();
		int size = spinningItems.size();
		for (int i = 0; i < size; i++) {
			items.add(spinningItems.get(i).storeVirtualItem);
		}
		return items;
	}

	/**
	 * The slot from the latest calculateReward, or index 0 before any draw.
	 */
	public SpinForFreeModel getRewardedSpinForFreeModel() {
		return spinningItems.get(rewardedItemIndex);
	}

}
