/*
 * Splits a store item's "_promotion_items" JSON into back-to-back in-app sale slots and picks the
 * slot that holds the current server time. It then tracks how many display seconds that sale has
 * left. Construction parses the slots, restores or creates the slot's stored record, shows the
 * sale popup and timer button, and starts a one-second Timer. The Timer's RemindTask keeps
 * currentItem, the record and the timer button in step. The timer thread and the UI runnables
 * share currentItem, and promotionItemDBs caches records between database writes, being cleared
 * after each insert or update so the next lookup rereads.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.InAppSalePopUp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppPromotionManager extends PromotionManager {

	/**
	 * The sale being counted down; null when no slot is active, its display time is used up, or a
	 * neighbor view is showing.
	 */
	private PromotionItemModel currentItem = null;
	private ArrayList<PromotionItemModel> inAppPromotionItems = null;
	private long timeInSecToShow = 0;
	/**
	 * Records keyed by itemId + "_" + promotionId, filled only by RemindTask lookups.
	 */
	private Hashtable<String, PromotionItemDB> promotionItemDBs = null;

	public InAppPromotionManager(StoreVirtualItem userItem) {
		super(userItem);
		inAppPromotionItems = new ArrayList<PromotionItemModel>();
		promotionItemDBs = new Hashtable<String, PromotionItemDB>();
		// initData leads to setCurrentInAppItem, so the timer is already running when the
		// constructor returns.
		initData();
	}

	@Override
	protected void initData() {
		setCurrentInAppItem();
	}

	private void setCurrentInAppItem() {
		PromotionItemModel pItem = null;
		try {

			// Converted to seconds to match slot lengths, which are built from hours * 60 * 60.
			long baseTime = Util.getZoneIndependentTime(userItem.getLimitStartTime()) / 1000;

			String itemAttrValue = userItem.getAttribute("_promotion_items");

			// Nothing is parsed while a neighbor is showing, which leaves the list empty so
			// RemindTask finds no slot either.
			if (itemAttrValue != null && !SocialManager.getInstance().neighborShowing) {
				// Each promotion slot starts where the previous one ends
				JSONArray jArray = new JSONArray(itemAttrValue);
				if (jArray.length() > 0) {
					long startTime = baseTime;
					for (int i = 0; i < jArray.length(); i++) {
						PromotionItemModel item = new PromotionItemModel();
						item.setPromotionId(jArray.getJSONObject(i).getInt("promotion_id"));
						item.setItemId(jArray.getJSONObject(i).getString("item_id"));
						item.setStartTime(startTime);
						// Example: base 1000 with slots of 2 and 0.5 hours gives [1000, 8200) and
						// [8200, 10000); fractional results are truncated to whole seconds after
						// the addition.
						long endTime = (long) (startTime + (jArray.getJSONObject(i).getDouble("total_time_in_hours") * 60 * 60));
						item.setEndTime(endTime);
						item.setTimeInMinToDisplay(jArray.getJSONObject(i).getInt("time_in_min_to_display"));
						item.setSalePercentage(jArray.getJSONObject(i).getString("sale_percentage"));

						inAppPromotionItems.add(item);

						startTime = endTime;
					}
				}
				// Only the first slot that contains now and passes isValidSlot is used; the break
				// below ends the search.
				for (PromotionItemModel item : inAppPromotionItems) {
					if (item.getStartTime() <= GameTimeUtil.getInstance().getCurrentServerTime()
							&& GameTimeUtil.getInstance().getCurrentServerTime() < item.getEndTime()) {
						if (isValidSlot(item)) {
							pItem = item;
							PromotionItemDB pItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(item.getItemId(), 1, item.getPromotionId());
							// First visit to this slot: a fresh record gets the full display time
							// (30 minutes becomes 1800 seconds), and the cache is cleared after
							// the insert.
							if (pItemDB == null) {
								pItemDB = new PromotionItemDB();
								pItemDB.setPromotionState(2);
								pItemDB.setPromotionType(1);
								pItemDB.setRemainingTimeToShow(item.getTimeInMinToDisplay() * 60);
								pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
								pItemDB.setPromotionId(item.getPromotionId());
								TapFishDataHelper.getInstance().insertPromotionItem(item.getItemId(), pItemDB);
								promotionItemDBs.clear();
							} else {
								if (pItemDB.getRemainingTimeToShow() > 0) {
									// Charges the time since the last save: 1800 left and saved
									// 500 s ago leaves 1300, kept in memory only; an exhausted
									// record is written back as 0.
									long diffBetweenTime = GameTimeUtil.getInstance().getCurrentServerTime() - pItemDB.getLastDbSaveTime();
									long remTime = pItemDB.getRemainingTimeToShow() - diffBetweenTime;
									if (remTime <= 0) {
										pItemDB.setRemainingTimeToShow(0);
										pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
										TapFishDataHelper.getInstance().updatePromotionItem(item.getItemId(), pItemDB);
										promotionItemDBs.clear();
									} else {
										pItemDB.setRemainingTimeToShow(remTime);
										pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
									}
								}
							}
							item.setPromotionItemDB(pItemDB);

							// An exhausted record leaves currentItem null while pItem is set,
							// which leads to the else branch further down.
							if (pItemDB.getRemainingTimeToShow() > 0) {
								currentItem = item;
							}

							break;
						}
					}
				}
			}
		} catch (JSONException e) {

			// Slots parsed before the failure stay in the list, and the timer below is still
			// started.
			currentItem = null;
			GapiLog.e("Exception in Promotions getCurrentUserItem() ", e);
		}
		timer = new Timer();
		// First run is immediate, then every second; each run takes one second off the active
		// sale.
		timer.scheduleAtFixedRate(new RemindTask(), 0, 1000); // 1 sec or 1000 msec

		if (pItem != null) {

			if (currentItem != null) {
				final PromotionItemModel saleItem = currentItem;
				// Defaults to true, so the tutorial popup appears the first time a sale is shown;
				// after that the flag is stored as false.
				final boolean notificationsFirstRun = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("inappSaleTutorialFirstRun", true);
				StoreVirtualItem vItem = TapFishUtil.getStoreVirtualItem(saleItem.getItemId(), "_");

				if (vItem != null) {
					String perVlue = saleItem.getSalePercentage();
					float price = vItem.getInapp("default");
					// sale_percentage must parse as an integer; e.g. price 4.99 at 20 gives 4.99 -
					// 20 * 4.99 / 100 = 3.992, formatted as "3.992" for the analytics event.
					float discPrice = price - Integer.parseInt(perVlue) * price / 100;
					NumberFormat nf = new DecimalFormat("##.###");

					String finalDiscountPrice = nf.format(discPrice);

					TapFishActivity.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							InAppSalePopUp inappSale = new InAppSalePopUp();
							if (notificationsFirstRun) {
								inappSale.show(saleItem, "", true);
								TFPreferencesManager.getDefaultSharedPreferences().putBoolean("inappSaleTutorialFirstRun", false);
							}
						}
					});

					((TapFishActivity) TapFishActivity.getActivity()).showInAppSaleTimerButton(saleItem.getPromotionItemDB().getRemainingTimeToShow() * 1000);

					FlurryHandler.logFlurryEventInAppPromotion("INAPP_PROMO", "ViewedByUsers", vItem.getName(), finalDiscountPrice);
				}
			} else {
				// A slot was found but its display time is used up, so the flag is removed and the
				// tutorial shows again for a later sale.
				TFPreferencesManager.getDefaultSharedPreferences().removeKeyValue("inappSaleTutorialFirstRun");
			}

		}
	}

	/**
	 * Slot length in seconds must cover the display time: a 1-hour slot (3600 s) fits 60 minutes
	 * but not 61.
	 */
	private boolean isValidSlot(PromotionItemModel item) {

		boolean isValid = false;
		long diff = item.getEndTime() - item.getStartTime();

		if (diff >= item.getTimeInMinToDisplay() * 60) {
			isValid = true;
		}

		return isValid;
	}

	@Override
	protected void endPromotion() {
		currentItem = null;
		if (timer != null) {
			timer.cancel();
		}

		// Nulling after cancel lets a repeated endPromotion skip the cancel through the null
		// check.
		timer = null;
	}

	public PromotionItemModel getCurrentItem() {
		return currentItem;
	}

	public long getTimeInSecToShow() {
		return timeInSecToShow;
	}

	public void setTimeInSecToShow(long timeInSecToShow) {
		this.timeInSecToShow = timeInSecToShow;
	}

	/**
	 * Runs on the Timer thread once per second; every UI change is posted with runOnUiThread.
	 */
	private class RemindTask extends TimerTask {

		@Override
		public void run() {
			PromotionItemModel item = null;

			if (!SocialManager.getInstance().neighborShowing) {

				// Takes the first slot containing now before checking validity, so an invalid
				// first match means nothing happens this tick.
				for (PromotionItemModel pItem : inAppPromotionItems) {
					if (pItem.getStartTime() <= GameTimeUtil.getInstance().getCurrentServerTime()
							&& GameTimeUtil.getInstance().getCurrentServerTime() < pItem.getEndTime()) {
						item = pItem;
						break;
					}
				}

				if (item != null && isValidSlot(item)) {

					// The usual tick takes one second off the in-memory count without touching
					// lastDbSaveTime; only reaching 0 writes to the database.
					if (currentItem != null && item == currentItem) {

						long remTime = currentItem.getPromotionItemDB().getRemainingTimeToShow() - 1;

						currentItem.getPromotionItemDB().setRemainingTimeToShow(remTime);

						if (remTime <= 0) {
							currentItem.getPromotionItemDB().setRemainingTimeToShow(0);
							currentItem.getPromotionItemDB().setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
							TapFishDataHelper.getInstance().updatePromotionItem(currentItem.getItemId(), currentItem.getPromotionItemDB());
							promotionItemDBs.clear();
							currentItem = null;
							TapFishActivity.getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();
								}
							});

						}
					} else {

						PromotionItemDB pItemDB = null;
						// A cache hit avoids a database read every tick for a slot whose record
						// exists, including an exhausted one.
						String cacheKey = item.getItemId() + "_" + item.getPromotionId();
						if (promotionItemDBs.containsKey(cacheKey)) {
							pItemDB = promotionItemDBs.get(cacheKey);
						} else {

							pItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(item.getItemId(), 1, item.getPromotionId());
							if (pItemDB != null) {
								promotionItemDBs.put(cacheKey, pItemDB);
							}
						}

						if (pItemDB == null) {
							// Reached when no record exists for this slot: the new record gets the
							// full display time, becomes currentItem and is inserted.
							TapFishDataHelper.getInstance().removePromotionDataForType(1);
							pItemDB = new PromotionItemDB();
							pItemDB.setPromotionState(2);
							pItemDB.setPromotionType(1);
							pItemDB.setRemainingTimeToShow(item.getTimeInMinToDisplay() * 60);
							pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
							pItemDB.setPromotionId(item.getPromotionId());
							item.setPromotionItemDB(pItemDB);
							currentItem = item;
							TapFishDataHelper.getInstance().insertPromotionItem(currentItem.getItemId(), currentItem.getPromotionItemDB());
							promotionItemDBs.clear();

							// Hide then show restarts the button at the new countdown; the
							// runnable rechecks currentItem because the timer thread may have
							// cleared it.
							TapFishActivity.getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();

									if (!SocialManager.getInstance().neighborShowing && currentItem != null && currentItem.getPromotionItemDB() != null) {
										((TapFishActivity) TapFishActivity.getActivity()).showInAppSaleTimerButton(currentItem.getPromotionItemDB().getRemainingTimeToShow() * 1000);
									}

								}
							});

						} else {
							if (pItemDB.getRemainingTimeToShow() > 0) {
								long diffBetweenTime = GameTimeUtil.getInstance().getCurrentServerTime() - pItemDB.getLastDbSaveTime();
								// Same catch-up as at startup: 600 left and saved 700 s ago gives
								// -100, which is clamped to 0 and stored below.
								pItemDB.setRemainingTimeToShow(pItemDB.getRemainingTimeToShow() - diffBetweenTime);
								pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
								item.setPromotionItemDB(pItemDB);
								currentItem = item;
								if (currentItem.getPromotionItemDB().getRemainingTimeToShow() <= 0) {
									currentItem.getPromotionItemDB().setRemainingTimeToShow(0);
									currentItem.getPromotionItemDB().setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
									currentItem.getPromotionItemDB().setPromotionId(item.getPromotionId());
									TapFishDataHelper.getInstance().updatePromotionItem(currentItem.getItemId(), currentItem.getPromotionItemDB());
									promotionItemDBs.clear();
									currentItem = null;

									TapFishActivity.getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();

										}
									});
								} else {
									TapFishActivity.getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();
											// currentItem is read once into a local, so a clear
											// from the timer thread between the check and the call
											// cannot lead to a null access.
											PromotionItemModel shownItem = currentItem;
											if (shownItem != null) {
												((TapFishActivity) TapFishActivity.getActivity()).showInAppSaleTimerButton(shownItem.getPromotionItemDB().getRemainingTimeToShow() * 1000);
											}

										}
									});
								}

							} else {
								// Exhausted record: no sale for this slot, and this branch repeats
								// each tick until the slot ends.
								currentItem = null;

								TapFishActivity.getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();

									}
								});
							}
						}

					}
				}
			} else {

				// While a neighbor view is showing, the sale is dropped and the button hidden on
				// every tick.
				currentItem = null;
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((TapFishActivity) TapFishActivity.getActivity()).hideInAppSaleTimerButton();

					}
				});

			}

		}
	}

}
