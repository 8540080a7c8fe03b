/*
 * Runs a timed chest-box sale for the given store item, rotating through promotions parsed from
 * two JSON attributes of that item: one list for the player's own view and one used while a
 * neighbor's tank is showing. When a store item is present, construction parses both lists,
 * restores or chooses a promotion from its stored record, sets the chest box, and starts a
 * one-second timer that repeats the choice. Each promotion's progress lives in a database record
 * holding its state, last save time and seconds left to show. Per-type tables cache these records
 * by item id, and itemDB caches the latest record of one type. currentItem is read and replaced by
 * the timer task, purchases, opening the popup and hiding.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

// Promotion types: 2 = user, 3 = neighbor.
// Promotion states: 1 = opened, 2 = chest box shown, 3 = first item bought, 4 = second item bought.
public class ItemPromotionManager extends PromotionManager {
	/**
	 * The promotion whose chest box is shown, or null when none qualifies; startPromotion and the
	 * timer task replace it, and purchases, hiding and endPromotion clear it.
	 */
	private PromotionItemModel currentItem = null;
	/**
	 * Own-view promotions in JSON order; that order is the rotation order getNextItem walks
	 * through.
	 */
	private ArrayList<PromotionItemModel> userPromotionItemModels = null;
	private ArrayList<PromotionItemModel> neighborPromotionItemModels = null;
	/**
	 * Stored own-view records keyed only by item id, filled lazily by getItemDB and replaced or
	 * evicted whenever a record is written, so reads see the latest saved values.
	 */
	private Hashtable<String, PromotionItemDB> userItemDBs = null;
	private Hashtable<String, PromotionItemDB> neighborItemDBs = null;
	
	/**
	 * Latest stored record of one promotion type, read through getPromotionItemDB; it is set to
	 * null by every put, purchase and hide so the next read goes back to the database.
	 */
	private PromotionItemDB itemDB = null;
	
	
	/**
	 * Lists and tables are created before initData runs, because parsing and startPromotion write
	 * into them.
	 */
	public ItemPromotionManager(StoreVirtualItem userItem) {
		super(userItem);
		userPromotionItemModels = new ArrayList<PromotionItemModel>();
		neighborPromotionItemModels = new ArrayList<PromotionItemModel>();
		userItemDBs = new Hashtable<String, PromotionItemDB>();
		neighborItemDBs = new Hashtable<String, PromotionItemDB>();
		initData();
	}
	
	@Override
	protected void initData() {
		// With no store item nothing is parsed, no promotion is chosen and no timer is started.
		if(userItem != null) {
			// Both lists are filled before startPromotion, which picks one by the current view,
			// while the timer task may later switch to the other.
			setCurrentUserItem();
			setCurrentNeighborItem();
			startPromotion();
		}
	}
	
	private void setCurrentUserItem() {
		try {
			String promotionAttribute = userItem.getAttribute("_promotion_items");
			if(promotionAttribute != null) {
				// Each array entry needs promotion_id, item_id, total_time_in_hours,
				// time_in_min_to_display and sale_percentage. item_id may join two store ids with
				// ':', and sale_percentage may then hold one or two whole percentages joined the
				// same way.
				JSONArray itemJsonArray = new JSONArray(promotionAttribute);
				if(itemJsonArray != null && itemJsonArray.length() > 0) {
					PromotionItemModel pItemModel = null;
					for(int i=0; i < itemJsonArray.length(); i++) {
						pItemModel = new PromotionItemModel();
						pItemModel.setPromotionId(itemJsonArray.getJSONObject(i).getInt("promotion_id"));
						// Type 2 selects the own-view cache and database rows in getItemDB and the
						// record lookups.
						pItemModel.setPromotionType(2);
						pItemModel.setItemId(itemJsonArray.getJSONObject(i).getString("item_id"));
						pItemModel.setTotalTimeInHours((float)itemJsonArray.getJSONObject(i).getDouble("total_time_in_hours"));
						pItemModel.setTimeInMinToDisplay(itemJsonArray.getJSONObject(i).getInt("time_in_min_to_display"));
						pItemModel.setSalePercentage(itemJsonArray.getJSONObject(i).getString("sale_percentage"));
						userPromotionItemModels.add(pItemModel);
					}
				}
			}
		} catch (JSONException e) {
			// Parsing stops at the failing entry; entries already added stay in the list and are
			// still used.
			currentItem = null;
			GapiLog.e("Exception in Promotions setCurrentUserItem() ", e);
		}
	}
	
	/**
	 * Linear search for the first model matching both item id and promotion id; null means the
	 * stored record points at a promotion no longer in the list.
	 */
	private PromotionItemModel getPromotionModel(ArrayList<PromotionItemModel> promotionItemModels, String itemId, int promotionId) {
		if(promotionItemModels != null) {
			for(int i=0;i<promotionItemModels.size();i++) {
				if(promotionItemModels.get(i).getItemId().equals(itemId) && promotionId == promotionItemModels.get(i).getPromotionId()) {
					return promotionItemModels.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Mirror of setCurrentUserItem for the neighbor attribute, giving the models type 3; parsing
	 * likewise stops at the first bad entry and keeps earlier ones.
	 */
	private void setCurrentNeighborItem() {
		try {
			String promotionAttribute= userItem.getAttribute("_neighbor_promotion_items");
			if(promotionAttribute != null) {
				JSONArray itemJsonArray = new JSONArray(promotionAttribute);
				if(itemJsonArray != null && itemJsonArray.length() > 0) {
					PromotionItemModel pItemModel = null;
					for(int i=0; i < itemJsonArray.length(); i++) {
						pItemModel = new PromotionItemModel();
						pItemModel.setPromotionId(itemJsonArray.getJSONObject(i).getInt("promotion_id"));
						pItemModel.setPromotionType(3);
						pItemModel.setItemId(itemJsonArray.getJSONObject(i).getString("item_id"));
						pItemModel.setTotalTimeInHours((float)itemJsonArray.getJSONObject(i).getDouble("total_time_in_hours"));
						pItemModel.setTimeInMinToDisplay(itemJsonArray.getJSONObject(i).getInt("time_in_min_to_display"));
						pItemModel.setSalePercentage(itemJsonArray.getJSONObject(i).getString("sale_percentage"));
						neighborPromotionItemModels.add(pItemModel);
					}
				}
			}
			
		} catch (JSONException e) {
			currentItem = null;
			GapiLog.e("Exception in Promotions setCurrentNeighborItem() ", e);
		}
	}
	
	/**
	 * Picks the promotion for whichever view is showing, restores or rotates its stored record,
	 * sets the chest box and starts the timer. The own-view and neighbor branches follow the same
	 * steps, using type 2 and type 3 respectively.
	 */
	private void startPromotion() {
		if(!SocialManager.getInstance().neighborShowing) {
			// Current user !!
			if (userPromotionItemModels != null && userPromotionItemModels.size() > 0) {
				PromotionItemDB promotionItemDB = TapFishDataHelper.getInstance()
						.retrievePromotionItem(2);
				
				if (promotionItemDB == null) {// No data is present in the database - first time
					// With no record, start from the first listed model, or the first valid one
					// after it, wrapping round the list.
					PromotionItemModel pItemModel = userPromotionItemModels.get(0);
					if(!isValidItem(pItemModel)) {
						pItemModel = getNextItem(userPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
					}
					
					// getNextItem returns null when no model is valid; then nothing is stored and
					// currentItem is left unchanged.
					if(pItemModel != null) {
						PromotionItemDB newItemDB = new PromotionItemDB();
						newItemDB.setItemId(pItemModel.getItemId());
						newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
						newItemDB.setPromotionState(2);
						newItemDB.setPromotionType(2);
						// The display window is stored in seconds, e.g. 30 minutes gives 1800;
						// both it and the total duration count from lastDbSaveTime.
						newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
						newItemDB.setPromotionId(pItemModel.getPromotionId());
						TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
						putUserItemDB(pItemModel.getItemId(), newItemDB);
						currentItem = pItemModel;
					}
				} else { // DB data is present
					PromotionItemModel pItemModel = getPromotionModel(userPromotionItemModels, promotionItemDB.getItemId(), promotionItemDB.getPromotionId());
					
					if(pItemModel == null) {
						// The stored promotion is no longer in the parsed list, so all type-2
						// records are dropped and no chest is shown.
						TapFishDataHelper.getInstance().removePromotionDataForType(2);
						currentItem = null;
					} else {
						// End time in seconds: saved at 1000 with 2 hours gives 1000 + 7200 =
						// 8200. The long cast truncates fractional seconds that come from
						// fractional hours.
						long totalTimeToEnd = (long) (promotionItemDB.getLastDbSaveTime() + 
								(pItemModel.getTotalTimeInHours() * 60 * 60));
						
						if (totalTimeToEnd > GameTimeUtil.getInstance().getCurrentServerTime()) {
							// An unopened chest (state 2) is hidden when too little of the
							// promotion is left to fit its display window; see isValidSlot.
							if(!isValidSlot(pItemModel)) {
								if(promotionItemDB != null && promotionItemDB.getPromotionState() == 2) {
									hideCurrentItem();
								}
							}
							
							// The promotion stays current only while its display window has
							// seconds left. A zeroed window, after hiding or a single-item
							// purchase, leaves no current promotion until the promotion's total
							// time ends.
							if(getRemainingTimeToDisplay(promotionItemDB) > 0) {
								currentItem = pItemModel;
								putUserItemDB(pItemModel.getItemId(), promotionItemDB);
							} else {
								currentItem = null;
							}
						} else 	if (totalTimeToEnd <= GameTimeUtil.getInstance().getCurrentServerTime() || !isValidIfBackgroundItem(pItemModel)) {
								{
								// Reached only after the promotion has ended, since the first test
								// took every earlier time. The next valid model replaces all
								// type-2 records with a fresh state-2 record starting now. If no
								// model is valid, the old record stays.
								pItemModel = getNextItem(userPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
								if(pItemModel != null) {
									TapFishDataHelper.getInstance().removePromotionDataForType(2);
									PromotionItemDB newItemDB = new PromotionItemDB();
									newItemDB.setItemId(pItemModel.getItemId());
									newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
									newItemDB.setPromotionState(2);
									newItemDB.setPromotionType(2);
									newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
									newItemDB.setPromotionId(pItemModel.getPromotionId());
									TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
									currentItem = pItemModel;
									putUserItemDB(pItemModel.getItemId(), newItemDB);
								} 
							}
						}
					}
				}
			}
			
			// Re-reads the chosen promotion's record from the database to decide how the chest box
			// looks.
			if(currentItem != null) {
				PromotionItemDB pItemDB = TapFishDataHelper.getInstance().
						retrievePromotionItem(currentItem.getItemId(), 2, currentItem.getPromotionId());
				if(pItemDB != null) {
					// For an unopened promotion the chest is hidden and shown again without a
					// countdown, and one analytics event is logged per store id in the item, e.g.
					// "a:b" logs two.
					if(pItemDB.getPromotionState() == 2) {
						((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
						((TapFishActivity)TapFishActivity.getActivity()).showChestBox();
						String[] ids = TapFishUtil.getSplitedStringwithDelimeter(currentItem.getItemId(), ":");
						if(ids != null && ids.length > 0) {
							StoreVirtualItem virtualItem;
							for(int i=0;i<ids.length;i++) {
								virtualItem = TapFishUtil.getStoreVirtualItem(ids[i], "_");
								FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", virtualItem.getId(), 
										virtualItem.getName(), virtualItem.getBucks()+"");
							}
						}
					} else if(getRemainingTimeToDisplay(pItemDB) > 0) {
						// Once opened or partly bought, the chest shows a countdown converted from
						// seconds to milliseconds, e.g. 600 s gives 600000.
						long time = getRemainingTimeToDisplay(pItemDB) * 1000;
						((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
						((TapFishActivity)TapFishActivity.getActivity()).showChestBoxWithTime(time);
					}
				}
			}
			
		} else {
			// Neighbor user !!
			if (neighborPromotionItemModels != null && neighborPromotionItemModels.size() > 0) {
				// Same selection as the own-view branch, but with type-3 records and
				// putNeighborItemDB; here only the ended check leads to rotation.
				PromotionItemDB promotionItemDB = TapFishDataHelper.getInstance()
						.retrievePromotionItem(3);
				
				if (promotionItemDB == null) {// no data is present in database
					PromotionItemModel pItemModel = neighborPromotionItemModels.get(0);
					if(!isValidItem(pItemModel)) {
						pItemModel = getNextItem(neighborPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
					}
					if(pItemModel != null) {
						PromotionItemDB newItemDB = new PromotionItemDB();
						newItemDB.setItemId(pItemModel.getItemId());
						newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
						newItemDB.setPromotionState(2);
						newItemDB.setPromotionType(3);
						newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
						newItemDB.setPromotionId(pItemModel.getPromotionId());
						TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
						currentItem = pItemModel;
						putNeighborItemDB(pItemModel.getItemId(), newItemDB);
					}
				} else { // Data is there in database for neighbor user
					PromotionItemModel pItemModel = getPromotionModel(neighborPromotionItemModels, promotionItemDB.getItemId(), promotionItemDB.getPromotionId());
					if(pItemModel == null) {
						TapFishDataHelper.getInstance().removePromotionDataForType(3);
						currentItem = null;
					} else {
						long totalTimeToEnd = (long) (promotionItemDB.getLastDbSaveTime() + 
								(pItemModel.getTotalTimeInHours() * 60 * 60));
						if (totalTimeToEnd > GameTimeUtil.getInstance().getCurrentServerTime()) {
							if(!isValidSlot(pItemModel)) {
								if(promotionItemDB != null && promotionItemDB.getPromotionState() == 2) {
									hideCurrentItem();
								}
							}
							
							if(getRemainingTimeToDisplay(promotionItemDB) > 0) {
								currentItem = pItemModel;
								putNeighborItemDB(pItemModel.getItemId(), promotionItemDB);
							} else {
								currentItem = null;
							}
						} else 	if (totalTimeToEnd <= GameTimeUtil.getInstance().getCurrentServerTime()) {
							pItemModel = getNextItem(neighborPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
							if(pItemModel != null) {
								TapFishDataHelper.getInstance().removePromotionDataForType(3);
								PromotionItemDB newItemDB = new PromotionItemDB();
								newItemDB.setItemId(pItemModel.getItemId());
								newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
								newItemDB.setPromotionState(2);
								newItemDB.setPromotionType(3);
								newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
								newItemDB.setPromotionId(pItemModel.getPromotionId());
								TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
								currentItem = pItemModel;
								putNeighborItemDB(pItemModel.getItemId(), newItemDB);
							}
						}
					}
				}		
			}
			// Unlike the own-view branch, the chest is shown without being hidden first.
			if(currentItem != null) {
				PromotionItemDB pItemDB = TapFishDataHelper.getInstance().
						retrievePromotionItem(currentItem.getItemId(), 3, currentItem.getPromotionId());
				if(pItemDB != null) {
					if(pItemDB.getPromotionState() == 2) {
						((TapFishActivity)TapFishActivity.getActivity()).showChestBox();
						String[] ids = TapFishUtil.getSplitedStringwithDelimeter(currentItem.getItemId(), ":");
						if(ids != null && ids.length > 0) {
							StoreVirtualItem virtualItem;
							for(int i=0;i<ids.length;i++) {
								virtualItem = TapFishUtil.getStoreVirtualItem(ids[i], "_");
									FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", virtualItem.getId(), 
											virtualItem.getName(), virtualItem.getBucks()+"");
							}
						}
					} else if(getRemainingTimeToDisplay(pItemDB) > 0) {
						((TapFishActivity)TapFishActivity.getActivity()).showChestBoxWithTime(getRemainingTimeToDisplay(pItemDB) * 1000);
					}
				}
			}
		}
		
		// The task runs at once and then every 1000 ms on the Timer's background thread, where it
		// reads and replaces currentItem and the caches.
		timer = new Timer();
		timer.scheduleAtFixedRate(new RemindTask(), 0, 1000);
	}
	
	// Checking if promotion is in valid slot !!
	private boolean isValidSlot(PromotionItemModel pItemModel) {
		// True only while the promotion has not ended and, if its chest is still unopened (state
		// 2), enough time remains for a full display window. Example: end 8200, now 7000, window
		// 1800 gives 7000 + 1800 = 8800 > 8200, so an unopened chest is out of its slot, while an
		// opened one stays valid until 8200. A missing record gives false.
		boolean isValid = false;
		if(pItemModel != null) {
			PromotionItemDB promotionItemDB = getItemDB(pItemModel.getItemId(), pItemModel.getPromotionType(), pItemModel.getPromotionId());
			if(promotionItemDB != null) {
				long totalTimeToEnd = (long) (promotionItemDB.getLastDbSaveTime() + 
						(pItemModel.getTotalTimeInHours() * 60 * 60));
				long timeToDisplay = GameTimeUtil.getInstance().getCurrentServerTime() + pItemModel.getTimeInMinToDisplay() * 60;
				if (totalTimeToEnd > GameTimeUtil.getInstance().getCurrentServerTime()) {
					if(promotionItemDB.getPromotionState() == 2) {
						if(totalTimeToEnd >= timeToDisplay) {
							isValid = true;
						} 
					} else {
						isValid = true;
					}
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Reads a record through the per-type cache, falling back to the database and caching only
	 * non-null results. Types other than 2 and 3, or a null item id, give null. The cache key
	 * ignores promotionId, so a cached entry for the item id is returned whatever promotionId is
	 * passed.
	 */
	private PromotionItemDB getItemDB(String itemId, int promotionType, int promotionId) {
		PromotionItemDB pItemDB = null;
		if(itemId != null) {
			switch (promotionType) {
			case 2:
				if(userItemDBs == null) {
					userItemDBs = new Hashtable<String, PromotionItemDB>();
				}
				if(userItemDBs.containsKey(itemId)) {
					pItemDB = userItemDBs.get(itemId);
				} else {
					pItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(itemId, promotionType, promotionId);
					if(pItemDB != null) {
						userItemDBs.put(itemId, pItemDB);
					}
				}
				break;
			case 3:
				if(neighborItemDBs == null) {
					neighborItemDBs = new Hashtable<String, PromotionItemDB>();
				}
				if(neighborItemDBs.containsKey(itemId)) {
					pItemDB = neighborItemDBs.get(itemId);
				} else {
					pItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(itemId, promotionType, promotionId);
					if(pItemDB != null) {
						neighborItemDBs.put(itemId, pItemDB);
					}
				}
				break;
			default:
				break;
			}
		}
		return pItemDB;
	}
	
	/**
	 * Stores or replaces the cached own-view record, and always clears itemDB, even when nothing
	 * is stored, so getPromotionItemDB reads fresh data next time.
	 */
	private void putUserItemDB(String itemId, PromotionItemDB pItemDB) {
		if(itemId != null && pItemDB != null) {
			if(userItemDBs == null) {
				userItemDBs = new Hashtable<String, PromotionItemDB>();
			}
			if(userItemDBs.containsKey(itemId)) {
				userItemDBs.remove(itemId);
			}
			userItemDBs.put(itemId, pItemDB);
		}
		itemDB = null;
	}
	
	/**
	 * Neighbor-view twin of putUserItemDB, also clearing itemDB.
	 */
	private void putNeighborItemDB(String itemId, PromotionItemDB pItemDB) {
		if(itemId != null && pItemDB != null) {
			if(neighborItemDBs == null) {
				neighborItemDBs = new Hashtable<String, PromotionItemDB>();
			}
			if(neighborItemDBs.containsKey(itemId)) {
				neighborItemDBs.remove(itemId);
			}
			neighborItemDBs.put(itemId, pItemDB);
		}
		itemDB = null;
	}
	
	/**
	 * Searches circularly, starting after the given entry, for the first valid model, and returns
	 * null when none is valid. The loop checks size + 1 positions: with 3 models and the given one
	 * at index 1 it checks 2, 0, 1, 2, so the given model itself can be chosen again. If the given
	 * model is not found, the search starts at index 0.
	 */
	private PromotionItemModel getNextItem(ArrayList<PromotionItemModel> promotionItemModels, 
			String itemId, int promotionId) {
		PromotionItemModel promotionItemModel = null;
		if(promotionItemModels != null) {
			int index=0;
			for(int i=0;i<promotionItemModels.size();i++) {
				if(promotionItemModels.get(i).getItemId().equals(itemId) && promotionId == promotionItemModels.get(i).getPromotionId()) {
					index = i+1;
					break;
				}
			}
			
			PromotionItemModel pItemModel;
			
			for(int i=0;i<=promotionItemModels.size();i++) {
				pItemModel = promotionItemModels.get(index%promotionItemModels.size());
				if(isValidItem(pItemModel)) {
					promotionItemModel = pItemModel;
					break;
				}
				index+=1;
			}
		
			return promotionItemModel;
			
		} else {
			return null;
		}
	}
	
	/**
	 * Like isValidItem without the neighbor rules or the event-time limit. A two-id bundle is
	 * always valid. A single id is valid only in the own view and for a known store item, and a
	 * background only if not yet bought. Any other id count is invalid.
	 */
	private boolean isValidIfBackgroundItem(PromotionItemModel pItemModel) {
		boolean valid = true;
		PromotionItemModel promotionItemModel = null;
		String[] ids = TapFishUtil.getSplitedStringwithDelimeter(pItemModel.getItemId(), ":");
		if (ids != null && ids.length == 2) {
			promotionItemModel = pItemModel;
		} else if (ids != null && ids.length == 1) {
			StoreVirtualItem sVirtualItem = TapFishUtil.getStoreVirtualItem(pItemModel.getItemId(), "_");
			if (sVirtualItem != null && !SocialManager.getInstance().neighborShowing) {
				if (sVirtualItem.getStoreName().equals("Backgrounds")) {
					if (!TapFishUtil.isBackgroundAlreadyBought(sVirtualItem
							.getStoreVisibleId(), sVirtualItem.getCategorVisibleId(),
							sVirtualItem.getVisible_id())) {
						promotionItemModel = pItemModel;
					}
				} else {
					promotionItemModel = pItemModel;
				}
			}
		}

		valid = promotionItemModel == null ? false : valid;
		
		return valid;
	}
	
	/**
	 * Decides whether a model may become current. A two-id bundle passes the store check. A single
	 * id must name a known store item: in the own view it must not be an already bought
	 * background, and in the neighbor view backgrounds and food bricks are excluded. Every model
	 * must also fit its full duration into the time left in the store item's event.
	 */
	private boolean isValidItem(PromotionItemModel pItemModel) {
		boolean valid = true;
		PromotionItemModel promotionItemModel = null;
		String[] ids = TapFishUtil.getSplitedStringwithDelimeter(pItemModel.getItemId(), ":");
		if (ids != null && ids.length == 2) {
			promotionItemModel = pItemModel;
		} else if (ids != null && ids.length == 1) {
			StoreVirtualItem sVirtualItem = TapFishUtil.getStoreVirtualItem(pItemModel.getItemId(), "_");
			if (sVirtualItem != null) {
				if (!SocialManager.getInstance().neighborShowing) {
					if (sVirtualItem.getStoreName().equals("Backgrounds")) {
						if (!TapFishUtil.isBackgroundAlreadyBought(sVirtualItem
								.getStoreVisibleId(), sVirtualItem.getCategorVisibleId(),
								sVirtualItem.getVisible_id())) {
							promotionItemModel = pItemModel;
						}
					} else {
						promotionItemModel = pItemModel;
					}
				} else {
					if (SocialManager.getInstance().neighborShowing
							&& (!sVirtualItem.getStoreName().equals("Backgrounds") && !sVirtualItem
									.getStoreName().equals(
											"Food Bricks"))) {
						promotionItemModel = pItemModel;
					}
				}
			}
		}

		// Checking whether the total limit time is less than valid promotion
		// duration
		long totalTimeInSec = (long) (pItemModel.getTotalTimeInHours() * 60 * 60);
		// Example: a 2-hour promotion needs 7200 s, so with 5000 s left in the event it is
		// rejected. With no event start time the remaining time is 0, so any promotion of positive
		// duration is rejected.
		if (totalTimeInSec > getPromotionRemainingTime()) {
			promotionItemModel = null;
		}

		valid = promotionItemModel == null ? false : valid;
		
		return valid;
	}
	
	
	/**
	 * Seconds left in a record's display window: the window minus the time since the last save,
	 * floored at 0. Example: window 1800, saved at 1000, now 2200 gives 1800 - 1200 = 600. A null
	 * record gives 0.
	 */
	private long getRemainingTimeToDisplay(PromotionItemDB promotionItemDB) {
		long remainingTime = 0;
		if(promotionItemDB != null) {
			long diffBetweenTime = GameTimeUtil.getInstance().getCurrentServerTime() - promotionItemDB.getLastDbSaveTime();
			remainingTime = promotionItemDB.getRemainingTimeToShow() - diffBetweenTime;
			if(remainingTime < 0) {
				remainingTime = 0;
			}
		}
		
		return remainingTime;
	}

	/**
	 * Same computation for currentItem through the cache; 0 when there is no current promotion or
	 * no record.
	 */
	public long getRemainingTimeToDisplay() {
		long remainingTime = 0;
		if (currentItem != null) {
			PromotionItemDB promotionItemDB = getItemDB(currentItem.getItemId(), currentItem.getPromotionType(), currentItem.getPromotionId());
			if (promotionItemDB != null) {
				long diffBetweenTime = GameTimeUtil.getInstance().getCurrentServerTime()
						- promotionItemDB.getLastDbSaveTime();
				remainingTime = promotionItemDB.getRemainingTimeToShow() - diffBetweenTime;
				if (remainingTime < 0) {
					remainingTime = 0;
				}
			}
		}
		return remainingTime;
	}
	
	/**
	 * Builds popup data from the model and its record; null when the record is missing or the item
	 * id holds neither one nor two store ids.
	 */
	private PromotionItemUIData getPromotionItem(PromotionItemModel promotionItemModel) {
		PromotionItemDB promotionItemDB = getItemDB(promotionItemModel.getItemId(), 
				promotionItemModel.getPromotionType(), promotionItemModel.getPromotionId());

		PromotionItemUIData promotionItem = null;
		if (promotionItemDB != null) {
			String[] ids = TapFishUtil.getSplitedStringwithDelimeter(promotionItemModel.getItemId(), ":");
			if(ids != null && ids.length == 1) {
				promotionItem = new PromotionItemUIData();
				promotionItem.setItemId(promotionItemModel.getItemId());
				PromotionVirtualItem promotionVirtualItem = new PromotionVirtualItem();
				StoreVirtualItem virtualItem = TapFishUtil.getStoreVirtualItem(ids[0], "_");
				promotionVirtualItem.setStoreVirtualItem(virtualItem);
				// The sale percentage is a whole number, so "25" becomes 0.25; a non-integer
				// string throws NumberFormatException.
				promotionVirtualItem.setPriceSalePercentage((float)(Integer.parseInt(promotionItemModel.getSalePercentage())/100.0));
				promotionVirtualItem.setBought(false);
				
				promotionItem.setFirstPromotionVirtualItem(promotionVirtualItem);
				promotionItem.setRemainingTime(getRemainingTimeToDisplay(promotionItemDB));
			} else if (ids != null && ids.length == 2) {
				promotionItem = new PromotionItemUIData();
				promotionItem.setItemId(promotionItemModel.getItemId());
				PromotionVirtualItem firstProVirtualItem = new PromotionVirtualItem();
				PromotionVirtualItem secondProVirtualItem = new PromotionVirtualItem();
				StoreVirtualItem firstVirtualItem = TapFishUtil.getStoreVirtualItem(ids[0], "_");
				StoreVirtualItem secondVirtualItem = TapFishUtil.getStoreVirtualItem(ids[1], "_");
				firstProVirtualItem.setStoreVirtualItem(firstVirtualItem);
				secondProVirtualItem.setStoreVirtualItem(secondVirtualItem);
				// One value applies to both items and two values such as "20:30" apply to each
				// item in order; any other count leaves both sale percentages unset.
				String[] salePercentages = TapFishUtil.getSplitedStringwithDelimeter(promotionItemModel.getSalePercentage(), ":");
				if(salePercentages != null && salePercentages.length == 1) {
					firstProVirtualItem.setPriceSalePercentage((float)(Integer.parseInt(salePercentages[0])/100.0));
					secondProVirtualItem.setPriceSalePercentage((float)(Integer.parseInt(salePercentages[0])/100.0));
				} else if(salePercentages != null && salePercentages.length == 2) {
					firstProVirtualItem.setPriceSalePercentage((float)(Integer.parseInt(salePercentages[0])/100.0));
					secondProVirtualItem.setPriceSalePercentage((float)(Integer.parseInt(salePercentages[1])/100.0));
				}
				
				// State 3 marks only the first item bought, and state 4 marks only the second.
				if(promotionItemDB.getPromotionState() == 3) {
					firstProVirtualItem.setBought(true);
				} else {
					firstProVirtualItem.setBought(false);
				}
				
				if(promotionItemDB.getPromotionState() == 4) {
					secondProVirtualItem.setBought(true);
				} else {
					secondProVirtualItem.setBought(false);
				}
				
				promotionItem.setFirstPromotionVirtualItem(firstProVirtualItem);
				promotionItem.setSecondPromotionVirtualItem(secondProVirtualItem);
				promotionItem.setRemainingTime(getRemainingTimeToDisplay(promotionItemDB));
			}
		}
		return promotionItem;
	}
	
	/**
	 * Stops the reminder task and drops the current promotion; stored records are left as they
	 * are.
	 */
	@Override
	protected void endPromotion() {
		if(timer != null) {
			timer.cancel();
		}
		currentItem = null;
		timer = null;
	}
	
	/**
	 * Returns the cached record when it matches the requested type; otherwise it reads the latest
	 * record of that type from the database and caches it, which may be null.
	 */
	private PromotionItemDB getPromotionItemDB(int promotionItemType) {
		if(itemDB != null && itemDB.getPromotionType() == promotionItemType) {
			return itemDB;
		} else {
			itemDB = TapFishDataHelper.getInstance()
					.retrievePromotionItem(promotionItemType);
		}
		return itemDB;
	}
	
	/**
	 * Applies a purchase only when itemId is the current promotion, reading its record straight
	 * from the database. In state 1 or 2, a bundle (second item present) moves to the given state
	 * and stops being current, while a single item only has its display window zeroed. In state 3
	 * or 4 the display window is zeroed and the promotion stops being current.
	 */
	public void saleItemPurchased(String itemId, int promotionState) {
		if(currentItem.getItemId().equals(itemId)) {
			PromotionItemDB promotionItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(itemId, 
					currentItem.getPromotionType(), currentItem.getPromotionId());
			if(promotionItemDB != null && itemId.equals(currentItem.getItemId())) {
				switch(promotionItemDB.getPromotionState()) {
					case 1:
					case 2:
						if(getPromotionItem(currentItem).getSecondPromotionVirtualItem() != null) {
							promotionItemDB.setPromotionState(promotionState);
							currentItem = null;
						} else {
							promotionItemDB.setRemainingTimeToShow(0);
						}
						TapFishDataHelper.getInstance().updatePromotionItem(itemId, promotionItemDB);
						if(promotionItemDB.getPromotionType() == 2) {
							// Eviction makes getItemDB reload the updated record on its next call.
							userItemDBs.remove(itemId);
						} else {
							neighborItemDBs.remove(itemId);
						}
						itemDB = null;
						break;
					case 3:
					case 4:
						promotionItemDB.setRemainingTimeToShow(0);
						TapFishDataHelper.getInstance().updatePromotionItem(itemId, promotionItemDB);
						if(promotionItemDB.getPromotionType() == 2) {
							userItemDBs.remove(itemId);
						} else {
							neighborItemDBs.remove(itemId);
						}
						currentItem = null;
						itemDB = null;
						break;
				}
			}
		}
	}
	
	/**
	 * Opens the popup for the current promotion. If the given model is the current item and its
	 * record is unopened, the record moves to state 1 with its save time reset to now, which
	 * restarts both its display window and its total duration. The popup is built from
	 * currentItem, not from the given model.
	 */
	public void openCurrentItem(PromotionItemModel pItemModel) {
		if(currentItem != null) {
			PromotionItemDB pItemDB = getItemDB(pItemModel.getItemId(), pItemModel.getPromotionType(), pItemModel.getPromotionId());
			if(pItemDB != null && pItemDB.getPromotionState() == 2) {
				if (pItemModel.getItemId().equals(currentItem.getItemId())) {
					pItemDB.setPromotionState(1);
					pItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
					TapFishDataHelper.getInstance().updatePromotionItem(pItemModel.getItemId(), pItemDB);
					if(pItemModel.getPromotionType() == 2) {
						putUserItemDB(pItemModel.getItemId(), pItemDB);
					} else {
						putNeighborItemDB(pItemModel.getItemId(), pItemDB);
					}
				}
			}
			
			PromotionItemUIData promotionItemUIData = getPromotionItem(currentItem);
			if(promotionItemUIData != null) {
				new PromotionalItemPopup(promotionItemUIData);
			}
		}
	}
	
	public PromotionItemModel getCurrentItem() {
		return currentItem;
	}
	
	/**
	 * Shows the chest with its countdown in milliseconds, or, once the window has run out, hides
	 * the current promotion and its chest.
	 */
	public void showChestBoxWithTime() {
		if(currentItem != null) {
			PromotionItemDB pItemDB = getItemDB(currentItem.getItemId(), 
					currentItem.getPromotionType(), currentItem.getPromotionId());
			long remTime = getRemainingTimeToDisplay(pItemDB);
			if(remTime > 0) {
				((TapFishActivity)TapFishActivity.getActivity()).showChestBoxWithTime(remTime*1000);
			} else {
				hideCurrentItem();
				((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
			}
		}
	}
	
	/**
	 * Zeroes the current promotion's display window, stores it, evicts its cache entry and clears
	 * currentItem. itemDB is cleared even without a current promotion, and any exception is logged
	 * and not rethrown.
	 */
	public void hideCurrentItem() {
		try {
			if (currentItem != null) {
				PromotionItemDB pItemDB = getItemDB(currentItem.getItemId(),
						currentItem.getPromotionType(), currentItem.getPromotionId());
				pItemDB.setRemainingTimeToShow(0);
				TapFishDataHelper.getInstance().updatePromotionItem(currentItem.getItemId(), pItemDB);
				if (currentItem.getPromotionType() == 2) {
					userItemDBs.remove(currentItem.getItemId());
				} else {
					neighborItemDBs.remove(currentItem.getItemId());
				}
				currentItem = null;
			}
			itemDB = null;
		} catch (Exception e) {
			GapiLog.e("hideCurrentItem()", e);
		}
	}
	
	/**
	 * Repeats startPromotion's selection once a second, switching between the own and neighbor
	 * lists as the view changes.
	 */
	private class RemindTask extends TimerTask {
		@Override
		public void run() {
			// Nothing happens while the current promotion belongs to the showing view and is still
			// within its slot; otherwise the promotion is chosen again and the chest redrawn. A
			// current promotion of the other view's type always fails this test, so switching
			// views forces a new choice.
			if(!SocialManager.getInstance().neighborShowing) {
				if(currentItem != null && currentItem.getPromotionType() == 2 && isValidSlot(currentItem))  {
					
				} else {
					// An unopened chest that no longer fits its window is hidden first, which
					// clears currentItem.
					if(currentItem != null && !isValidSlot(currentItem)) {
						PromotionItemDB pItemDB = getItemDB(currentItem.getItemId(), 
								currentItem.getPromotionType(), currentItem.getPromotionId());
						if(pItemDB != null && pItemDB.getPromotionState() == 2) {
							hideCurrentItem();
						}
					}
					
					if(userPromotionItemModels != null && userPromotionItemModels.size() > 0) {
						// Uses the itemDB single-record cache instead of reading the database
						// directly, unlike the neighbor branch.
						PromotionItemDB promotionItemDB = getPromotionItemDB(2);
						if(promotionItemDB == null) {
							PromotionItemModel pItemModel = userPromotionItemModels.get(0);
							if(!isValidItem(pItemModel)) {
								pItemModel = getNextItem(userPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
							}
							if(pItemModel != null) {
								PromotionItemDB newItemDB = new PromotionItemDB();
								newItemDB.setItemId(pItemModel.getItemId());
								newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
								newItemDB.setPromotionState(2);
								newItemDB.setPromotionType(2);
								newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
								newItemDB.setPromotionId(pItemModel.getPromotionId());
								TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
								putUserItemDB(pItemModel.getItemId(), newItemDB);
								currentItem = pItemModel;
							}
						
						} else { // DB data is present
							PromotionItemModel pItemModel = getPromotionModel(userPromotionItemModels, promotionItemDB.getItemId(), promotionItemDB.getPromotionId());
							
							if(pItemModel == null) {
								TapFishDataHelper.getInstance().removePromotionDataForType(2);
								currentItem = null;
							} else {
								long totalTimeToEnd = (long) (promotionItemDB.getLastDbSaveTime() + 
										(pItemModel.getTotalTimeInHours() * 60 * 60));
								long timeToDisplayPromotion = pItemModel.getTimeInMinToDisplay() * 60;
								// Stricter than startPromotion: the record is kept only if the
								// time left before the end exceeds the display window. Example:
								// end 8200, now 7000, window 1800 gives 1800 < 1200, which fails.
								// Since the promotion has not ended, neither branch runs and
								// currentItem is left as it was.
								if(totalTimeToEnd > GameTimeUtil.getInstance().getCurrentServerTime() &&  
										timeToDisplayPromotion < totalTimeToEnd - GameTimeUtil.getInstance().getCurrentServerTime()) {
									if(getRemainingTimeToDisplay(promotionItemDB) > 0) {
										currentItem = pItemModel;
										putUserItemDB(pItemModel.getItemId(), promotionItemDB);
									} else {
										currentItem = null;
									}
								} else if (totalTimeToEnd <= GameTimeUtil.getInstance().getCurrentServerTime()) {
									// Once the promotion has ended, the next valid model takes
									// over with a fresh state-2 record; with none valid, the old
									// record is kept.
									pItemModel = getNextItem(userPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
									if(pItemModel != null) {
										TapFishDataHelper.getInstance().removePromotionDataForType(2);
										PromotionItemDB newItemDB = new PromotionItemDB();
										newItemDB.setItemId(pItemModel.getItemId());
										newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
										newItemDB.setPromotionState(2);
										newItemDB.setPromotionType(2);
										newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
										newItemDB.setPromotionId(pItemModel.getPromotionId());
										TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
										currentItem = pItemModel;
										putUserItemDB(pItemModel.getItemId(), newItemDB);
									} 
								}
							}
						}
					}
					
					// With no current promotion, the chest is hidden on every tick that reaches
					// this point.
					if(currentItem != null) {
						PromotionItemDB pItemDB = TapFishDataHelper.getInstance().
								retrievePromotionItem(currentItem.getItemId(), 2, currentItem.getPromotionId());
						if(pItemDB != null) {
							if(pItemDB.getPromotionState() == 2) {
								((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
								((TapFishActivity)TapFishActivity.getActivity()).showChestBox();
								String[] ids = TapFishUtil.getSplitedStringwithDelimeter(currentItem.getItemId(), ":");
								if(ids != null && ids.length > 0) {
									StoreVirtualItem virtualItem;
									for(int i=0;i<ids.length;i++) {
										virtualItem = TapFishUtil.getStoreVirtualItem(ids[i], "_");
										FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", virtualItem.getId(), 
												virtualItem.getName(), virtualItem.getBucks()+"");
									}
								}
							} else if(getRemainingTimeToDisplay(pItemDB) > 0) {
								long remTime = getRemainingTimeToDisplay(pItemDB) * 1000;
								((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
								((TapFishActivity)TapFishActivity.getActivity()).showChestBoxWithTime(remTime);
							}
						}
					} else {
						((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
					}
				}
			} else if(SocialManager.getInstance().neighborShowing) {
				if(currentItem != null && currentItem.getPromotionType() == 3 && isValidSlot(currentItem))  {
					
				} else {
					if(currentItem != null && !isValidSlot(currentItem)) {
						PromotionItemDB pItemDB = getItemDB(currentItem.getItemId(), 
								currentItem.getPromotionType(), currentItem.getPromotionId());
						if(pItemDB != null && pItemDB.getPromotionState() == 2) {
							hideCurrentItem();
						}
					}
					
					if(neighborPromotionItemModels != null && neighborPromotionItemModels.size() > 0) {
						// Reads the latest neighbor record straight from the database each time a
						// promotion is chosen.
						PromotionItemDB promotionItemDB = TapFishDataHelper.getInstance().retrievePromotionItem(3);
						if(promotionItemDB == null) {
							PromotionItemModel pItemModel = neighborPromotionItemModels.get(0);
							if(!isValidItem(pItemModel)) {
								pItemModel = getNextItem(neighborPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
							}
							if(pItemModel != null) {
								PromotionItemDB newItemDB = new PromotionItemDB();
								newItemDB.setItemId(pItemModel.getItemId());
								newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
								newItemDB.setPromotionState(2);
								newItemDB.setPromotionType(3);
								newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
								newItemDB.setPromotionId(pItemModel.getPromotionId());
								TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
								currentItem = pItemModel;
								putNeighborItemDB(pItemModel.getItemId(), newItemDB);
							}
						} else { // Data is present
							PromotionItemModel pItemModel = getPromotionModel(neighborPromotionItemModels, promotionItemDB.getItemId(), promotionItemDB.getPromotionId());
							if(pItemModel == null) {
								TapFishDataHelper.getInstance().removePromotionDataForType(3);
								currentItem = null;
							} else {
								long totalTimeToEnd = (long) (promotionItemDB.getLastDbSaveTime() + 
										(pItemModel.getTotalTimeInHours() * 60 * 60));
								long timeToDisplayPromotion = pItemModel.getTimeInMinToDisplay() * 60;
								// Same window test as the own-view branch, applied to type-3
								// records.
								if(totalTimeToEnd > GameTimeUtil.getInstance().getCurrentServerTime() &&  
										timeToDisplayPromotion < totalTimeToEnd - GameTimeUtil.getInstance().getCurrentServerTime()) {
									if(getRemainingTimeToDisplay(promotionItemDB) > 0) {
										currentItem = pItemModel;
										putNeighborItemDB(pItemModel.getItemId(), promotionItemDB);
									} else {
										currentItem = null;
									}
								} else if (totalTimeToEnd <= GameTimeUtil.getInstance().getCurrentServerTime()) {
									pItemModel = getNextItem(neighborPromotionItemModels, pItemModel.getItemId(), pItemModel.getPromotionId());
									if(pItemModel != null) {
										TapFishDataHelper.getInstance().removePromotionDataForType(3);
										PromotionItemDB newItemDB = new PromotionItemDB();
										newItemDB.setItemId(pItemModel.getItemId());
										newItemDB.setLastDbSaveTime(GameTimeUtil.getInstance().getCurrentServerTime());
										newItemDB.setPromotionState(2);
										newItemDB.setPromotionType(3);
										newItemDB.setRemainingTimeToShow(pItemModel.getTimeInMinToDisplay() * 60);
										newItemDB.setPromotionId(pItemModel.getPromotionId());
										TapFishDataHelper.getInstance().insertPromotionItem(pItemModel.getItemId(), newItemDB);
										currentItem = pItemModel;
										putNeighborItemDB(pItemModel.getItemId(), newItemDB);
									} 
								}
							}
						}
					}
					
					if(currentItem != null) {
						PromotionItemDB pItemDB = TapFishDataHelper.getInstance().
								retrievePromotionItem(currentItem.getItemId(), 3, currentItem.getPromotionId());
						if(pItemDB != null) {
							if(pItemDB.getPromotionState() == 2) {
								((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
								((TapFishActivity)TapFishActivity.getActivity()).showChestBox();
								String[] ids = TapFishUtil.getSplitedStringwithDelimeter(currentItem.getItemId(), ":");
								if(ids != null && ids.length > 0) {
									StoreVirtualItem virtualItem;
									for(int i=0;i<ids.length;i++) {
										virtualItem = TapFishUtil.getStoreVirtualItem(ids[i], "_");
										// Store ids with no matching store item are skipped before
										// logging.
										if(virtualItem != null) {
											FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", virtualItem.getId(), 
													virtualItem.getName(), virtualItem.getBucks()+"");	 
										}
									}
								}
							} else if(getRemainingTimeToDisplay(pItemDB) > 0) {
								long remTime = getRemainingTimeToDisplay(pItemDB) * 1000;
								((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
								((TapFishActivity)TapFishActivity.getActivity()).showChestBoxWithTime(remTime);
							}
						}
					} else {
						((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
					}
				}
			}
		}
	}
	
	 // Promotion is valid upto the amount of time specified in current store item!!
	private long getPromotionRemainingTime() {
		// Seconds left in the store item's event: the start time converted to seconds, plus the
		// event hours times 3600, minus now. Example: start 10000 and 48 hours give an end of
		// 10000 + 172800 = 182800, so at now 100000 the result is 82800. The result is negative
		// once the event is over, and 0 without a start time or when parsing fails.
		long remainingTime = 0;
		try {
			if (userItem.getLimitStartTime() != null) {
				long startTime = Util.getZoneIndependentTime(userItem.getLimitStartTime()) / 1000;
				long noOfEventHours = Long.parseLong(userItem.getLimitNoOfHours());
				long endTime = startTime + (noOfEventHours * 3600);
				remainingTime = endTime - GameTimeUtil.getInstance().getCurrentServerTime();
			}
		} catch (Exception e) {
			remainingTime = 0;
			GapiLog.e("getPromotionRemainingTime()", e);
		}

		return remainingTime;
	}
}
