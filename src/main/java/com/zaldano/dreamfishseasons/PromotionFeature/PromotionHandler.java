/*
 * Builds the active promotion managers once, when the object is constructed. It reads the
 * "Configurations" store model and walks its "Promotions" category. The first "ItemPromotion" item
 * and the first "InAppPromotion" item that are inside their time window and have a non-empty
 * "_promotion_items" attribute each become a manager; later matches are ignored. The getters
 * return null for a manager that was not created, and destroy ends and drops both.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.Iterator;

public class PromotionHandler {

	private ItemPromotionManager itemPromotionManager = null;
	private InAppPromotionManager inAppPromotionManager = null;

	/**
	 * The configuration is read only here, so an item that becomes active later is not picked up
	 * by this instance.
	 */
	public PromotionHandler() {
		initPromotions();
	}

	private void initPromotions() {
		// loading Configuration Model
		StoreModel storeModel = TapFishUtil
				.getStoreModelByName("Configurations");
		if (storeModel != null) {
			Iterator<StoreCategoryModel> iterator = storeModel
					.getCategoryList().values().iterator();
			// No "Configurations" model, or no "Promotions" category, leaves both managers null.
			if (iterator == null)
				return;
			while (iterator.hasNext()) {
				StoreCategoryModel eventStoreCategory = iterator.next();
				if (eventStoreCategory != null
						&& eventStoreCategory.getName().equals(
								"Promotions")) {
					Iterator<IStoreItemModel> iterator1 = eventStoreCategory.items
							.values().iterator();
					while (iterator1.hasNext()) {
						IStoreItemModel promotionItem = iterator1.next();
						// check the ItemPromotion is active &
						// the manager is null we will initialize the
						// itemPromotionManager
						if (promotionItem != null
								&& promotionItem
										.getName()
										.equals("ItemPromotion")
								&& isInPromotionDates(promotionItem)
								&& itemPromotionManager == null) {
							// An empty or missing item list skips only this item, so a later
							// matching item of the same name can still create the manager.
							if (promotionItem
									.getAttribute("_promotion_items") == null
									|| promotionItem
											.getAttribute(
													"_promotion_items")
											.equals(""))
								continue;
							// The item must be a StoreVirtualItem, or the cast throws
							// ClassCastException and construction fails.
							itemPromotionManager = new ItemPromotionManager(
									(StoreVirtualItem) promotionItem);
						}

						// check the InAppPromotion is active & the manager is
						// null we will initialize the inAppPromotionManager
						else if (promotionItem != null
								&& promotionItem
										.getName()
										.equals("InAppPromotion")
								&& isInPromotionDates(promotionItem)
								&& inAppPromotionManager == null) {
							if (promotionItem
									.getAttribute("_promotion_items") == null
									|| promotionItem
											.getAttribute(
													"_promotion_items")
											.equals(""))
								continue;
							inAppPromotionManager = new InAppPromotionManager(
									(StoreVirtualItem) promotionItem);
						}
					}
				}
			}
		}
	}

	/**
	 * Both the start and the end bound are tested, so an item is inactive before its start time. Without
	 * a start time the end stays 0 and the item counts as inactive.
	 */
	private boolean isInPromotionDates(IStoreItemModel promotionItem) {
		long promotionStartTime = 0;
		long promotionEndTime = 0;
		// Dividing the start by 1000 and multiplying the hours by 3600 puts both bounds on one
		// scale; for example a start of 5,000,000 with "2" hours gives start 5000 and end 5000 +
		// 7200 = 12200.
		try {
			if (promotionItem.getLimitStartTime() != null) {
				promotionStartTime = Util.getZoneIndependentTime(promotionItem
						.getLimitStartTime()) / 1000;
				long noOfEventHours = Long.parseLong(promotionItem
						.getLimitNoOfHours());
				promotionEndTime = promotionStartTime + noOfEventHours * 3600;
			}
		} catch (Exception e) {
			// A bad hour count keeps the parsed start but sets the end to 0, so the item is
			// treated as inactive.
			promotionEndTime = 0;
			GapiLog.e("evaluatePromotionDates(promotionItem)", e);
		}
		// true while the current server time is between the promotion start and end times
		long currentTime = GameTimeUtil.getInstance().getCurrentServerTime();
		return isPromotionStarted(currentTime, promotionStartTime)
				&& isPromotionEnded(currentTime, promotionEndTime);
	}

	/**
	 * The start is inclusive, so the item is active at exactly its start time.
	 */
	public boolean isPromotionStarted(long currentTime, long promotionStartTime) {
		return promotionStartTime <= currentTime;
	}

	/**
	 * Returns true while the current time is still strictly before the end, so for an end of 12200
	 * it is false at 12200.
	 */
	public boolean isPromotionEnded(long currentTime, long promotionEndTime) {
		return currentTime < promotionEndTime;
	}

	/**
	 * Null when no active item was configured at construction, so callers must check before use.
	 */
	public ItemPromotionManager getItemPromotionManager() {
		return itemPromotionManager;
	}

	public InAppPromotionManager getInAppPromotionManager() {
		return inAppPromotionManager;
	}

	/**
	 * Each manager is ended before its reference is cleared, and a second call finds both null and
	 * does nothing.
	 */
	public void destroy() {
		if (inAppPromotionManager != null) {
			inAppPromotionManager.endPromotion();
			inAppPromotionManager = null;
		}
		if (itemPromotionManager != null) {
			itemPromotionManager.endPromotion();
			itemPromotionManager = null;
		}
	}

}
