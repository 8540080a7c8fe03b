package com.zaldano.dreamfishseasons.spinforfree;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import org.json.JSONObject;

/**
 * This class will act as model for spinning.It will contain following five
 * constants to represent Reward Type VirtualItem Bucks Coins XPs ERROR.
 * 
 **/
public class SpinForFreeModel {
	/**
	 * ERROR marks an unrecognised type; getModel returns null for it.
	 */
	public enum RewardType {
		VirtualItem, Bucks, Coins, XPs, ERROR
	}

	public int rewardValue = -1;
	public int probability = 0;
	public String description = null;
	public RewardType rewardType;
	public StoreVirtualItem storeVirtualItem;

	private SpinForFreeModel() {

	}

	/**
	 * The description is not copied, so the copy's description stays null.
	 */
	public SpinForFreeModel(SpinForFreeModel toCopy) {

		this.rewardType = toCopy.rewardType;
		this.rewardValue = toCopy.rewardValue;
		this.probability = toCopy.probability;
		this.storeVirtualItem = toCopy.storeVirtualItem;
	}

	/**
	 * This method is used to build a model from a JsonObject which represents
	 * one reward.
	 * 
	 * @param obj
	 * @return SpinForFreeModel
	 * */
	public static SpinForFreeModel getModel(JSONObject obj) {
		SpinForFreeModel toReturn = null;
		RewardType rType = validateRewardType(TapFishUtil.getValue(obj,
				"reward-type", ""));
		if (rType != RewardType.ERROR) {
			int prob = TapFishUtil.parseInt(TapFishUtil.getValue(obj,
					"probability", "0"));
			// A negative weight is flipped rather than rejected, so -5 counts as 5.
			if (prob < 0) {
				prob = prob * -1;
			}
			String rValue = TapFishUtil
					.getValue(
							obj,
							"reward-value",
							null);
			if (rValue != null) {
				int rewardValue = 0;
				StoreVirtualItem item = null;
				if (rType == RewardType.VirtualItem) {
					// A virtual item value has three "_"-separated parts, for example "1_2_3":
					// store, category and item visible ids.
					String[] virtualItemInfo = TapFishUtil
							.getSplitedStringwithDelimeter(rValue, "_");
					item = getStoreVirtualitem(virtualItemInfo);
					if (item == null) {
						return toReturn;
					}
				} else {
					// Only non-item rewards carry a numeric value; virtual items keep rewardValue
					// 0.
					rewardValue = TapFishUtil.parseInt(rValue);
					if (rewardValue < 0) {
						rewardValue = rewardValue * -1;
					}
				}
				String description = TapFishUtil.getValue(obj,
						"desc", "");
				toReturn = new SpinForFreeModel();
				toReturn.probability = prob;
				toReturn.rewardType = rType;
				toReturn.rewardValue = rewardValue;
				toReturn.storeVirtualItem = item;
				toReturn.description = description;
			}
		}
		return toReturn;
	}

	/**
	 * This method is used get store Virtual Items from fetched String.
	 * 
	 * @param virtualitemId
	 * @return StoreVirtualItem
	 * */
	private static StoreVirtualItem getStoreVirtualitem(String virtualitemId[]) {
		StoreVirtualItem toReturn = null;
		// Any other part count yields null. A non-numeric part makes Short.parseShort throw
		// NumberFormatException, which reaches the caller.
		if (virtualitemId != null && virtualitemId.length == 3) {
			toReturn = TapFishUtil.getVirtualItem(
					Short.parseShort(virtualitemId[0]),
					Short.parseShort(virtualitemId[1]),
					Short.parseShort(virtualitemId[2]));
		}
		return toReturn;
	}

	/**
	 * This method is to validate the reward Type. Possible values of rewardType
	 * are "V,C,B and X".
	 * Here V will represent Virtual item,X will represent XPs,C will represent Coins and B will represent Bucks
	 * 
	 * @param rewardType
	 * @return RewardType
	 * **/
	private static RewardType validateRewardType(String rewardType) {
		// Only the first letter is checked, case-insensitively, so "coins" or "C" both map to
		// Coins. An empty string maps to ERROR.
		if (rewardType.startsWith("v")
				|| rewardType.startsWith("V")) {
			return RewardType.VirtualItem;
		}
		if (rewardType.startsWith("c")
				|| rewardType.startsWith("C")) {
			return RewardType.Coins;
		}
		if (rewardType.startsWith("b")
				|| rewardType.startsWith("B")) {
			return RewardType.Bucks;
		}
		if (rewardType.startsWith("x")
				|| rewardType.startsWith("X")) {
			return RewardType.XPs;
		}
		return RewardType.ERROR;
	}

}
