/*
 * Turns a comma-separated list of gifts into a store item, and wraps the gift-record database
 * calls. One entry is chosen at random from the list and split on underscores into store, category
 * and item ids. The item is looked up only if there are exactly three ids. All database work goes
 * through the shared TapFishDataHelper instance. showGiftButton reads the stored gifts and shows
 * or hides the gift button on the main activity, with a count badge.
 */
package com.zaldano.dreamfishseasons.popup.GoogleInappGifts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;

import java.util.ArrayList;
import java.util.Random;

public class GoogleInappUtil {

	public LayoutInflater mInflator = null;

	/**
	 * Returns null unless the array passes isGiftValid. For example, {"2","5","11"} is parsed into
	 * three shorts and passed to TapFishUtil.getVirtualItem.
	 */
	public static StoreVirtualItem getInAppGiftVirtualItem(Context context,
			String virtualItemInfo[]) {
		StoreVirtualItem vi = null;
		if (isGiftValid(virtualItemInfo)) {
			// info is store id, category id and item id
			Short storeVisibleId = TapFishUtil
					.parseShort(virtualItemInfo[0]);
			Short categoryVisbileId = TapFishUtil
					.parseShort(virtualItemInfo[1]);
			Short virtualItemVisibleId = TapFishUtil
					.parseShort(virtualItemInfo[2]);
			vi = TapFishUtil.getVirtualItem(storeVisibleId,
					categoryVisbileId, virtualItemVisibleId);
		}
		return vi;
	}

	/**
	 * Only checks for a non-null array of exactly three entries. Their contents are not checked,
	 * so non-numeric parts still pass here.
	 */
	public static boolean isGiftValid(String virtualItemInfo[]) {
		boolean isValid = false;

		if (virtualItemInfo != null
				&& virtualItemInfo.length == 3) {
			isValid = true;
		}
		return isValid;
	}

	public static String[] getSplittedVirtualItemInfo(
			String concatVirtualItemInfo) {
		String virtualItem[] = null;
		try {
			// For example, "1_4_7" becomes {"1","4","7"}. String.split drops trailing empty
			// strings, so "1_4_" gives only two parts and later fails isGiftValid. A null input is
			// logged and null is returned.
			virtualItem = concatVirtualItemInfo.split("_");
		} catch (NullPointerException nullExp) {
			GapiLog
					.e(
							"getSplittedVirtualItemInfo(GoogleInappUtil)",
							nullExp);
		}
		return virtualItem;
	}

	public static String[] getVirtualItemGiftList(
			String csvListofGifts) {
		String giftList[] = null;
		try {
			// For example, "a,b,c" becomes three entries. A null input is logged and null is
			// returned.
			giftList = csvListofGifts.split(",");
		} catch (NullPointerException nullExp) {
			GapiLog.e("getVirtualItemGiftList(GoogleInappUtil)", nullExp);
		}
		return giftList;
	}

	public static String getRandomGiftInformationFromList(
			String[] giftList) {
		// Returned unchanged for a null or empty list. Splitting "" on underscores gives {""},
		// which has one entry and fails isGiftValid.
		String concatVirtualItemInfo = "";
		if (giftList != null && giftList.length > 0) {
			Random random = new Random(System.currentTimeMillis());
			// nextInt returns a value from 0 to length minus 1, so the range check below always
			// holds. For example, with three gifts the index is 0, 1 or 2.
			int randomIndex = random.nextInt(giftList.length);
			if (randomIndex >= 0 && randomIndex < giftList.length) {
				concatVirtualItemInfo = giftList[randomIndex];
			}
		}
		return concatVirtualItemInfo;
	}

	public static boolean insertGiftRecordintoDataBase(Context context,
			GoogleInappGiftInfo gift) {
		// A null gift returns false without any database call, and the same holds for the two
		// methods below. The context argument is not used.
		boolean isGiftRecordAdded = false;
		if (gift != null) {
			isGiftRecordAdded = TapFishDataHelper.getInstance()
					.insertGoogleInAppPurchaseGiftRecord(gift);
		}
		return isGiftRecordAdded;
	}

	public static boolean insertGoogleInAppPurchaseGiftRecordFromNeigbor(
			Context context, GoogleInappGiftInfo gift) {
		boolean isGiftRecordAdded = false;
		if (gift != null) {
			isGiftRecordAdded = TapFishDataHelper.getInstance()
					.insertGoogleInAppPurchaseGiftRecordFromNeigbor(gift);
		}
		return isGiftRecordAdded;
	}

	public static boolean deleteGiftRecordFromDatabase(Context context,
			GoogleInappGiftInfo gift) {
		boolean isGiftDeletd = false;
		if (gift != null) {
			isGiftDeletd = TapFishDataHelper.getInstance()
					.deleteGoogleInAppPurchase(gift);
		}
		return isGiftDeletd;
	}

	public static ArrayList<GoogleInappGiftInfo> getAllGiftsFromDatabase(
			Context context) {
		return TapFishDataHelper.getInstance()
				.getAllGoogleInAppPurchaseGift();
	}

	public static void showGiftButton(Context context) {
		// Does nothing while the current activity is TapFishFolkloreActivity. Otherwise the button
		// is shown only if there are stored gifts and no neighbor view is showing.
		if (!TapFishBaseActivity.getActivity().getClass().getName().
				equals(TapFishFolkloreActivity.class.getName())) {
			ArrayList<GoogleInappGiftInfo> gifts = TapFishDataHelper
					.getInstance().getAllGoogleInAppPurchaseGift();

			if (gifts != null && gifts.size() > 0) {
				if (!SocialManager.getInstance().neighborShowing) {
					RelativeLayout giftButton = TapFishActivity.getActivity().giftButtonLayout;
					if (giftButton != null) {
						TextView giftnumber = (TextView) giftButton
								.findViewById(R.id.giftcount);
						if (giftnumber != null) {
							// The badge shows the number of stored gifts as text, for example "3"
							// for three records.
							giftnumber.setText(gifts.size() + "");
						}
						giftButton.setVisibility(View.VISIBLE);
						giftButton.bringToFront();
						// Runs the option button's click handler twice in a row, so a handler that
						// toggles ends in its starting state.
						TapFishActivity.getActivity()
								.findViewById(R.id.optionButton).performClick();
						TapFishActivity.getActivity()
								.findViewById(R.id.optionButton).performClick();
					}
				} else {
					// A neighbor view is showing, so the button is hidden. INVISIBLE keeps its
					// layout space.
					if (TapFishActivity.getActivity().giftButtonLayout != null) {
						TapFishActivity.getActivity().giftButtonLayout
								.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// A null or empty gift list also hides the button.
				if (TapFishActivity.getActivity().giftButtonLayout != null) {
					TapFishActivity.getActivity().giftButtonLayout
							.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
