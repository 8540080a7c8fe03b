/*
 * Describes one special deep-dive store item. It combines values passed in with stock and evolve
 * settings read from the matching store virtual item's JSON attributes. The main constructor looks
 * up the item, parses the first entry's Value object and its first sub_attributes entry, and takes
 * Max_stock, Re_Stock_After and Evolve_Time from it with fallbacks. countInStore then starts at
 * maxStock. The shorter constructor delegates with zero probability and zero assignment time, then
 * sets the evolvable flag.
 */
package com.zaldano.dreamfishseasons.deepdive.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialItem {
	
	private long primaryKey;
	private int itemId;
	private String itemName;
	private int storeId;
	private int categoryId;
	private int points;
	/**
	 * Defaults to 1 and stays 1 when the store item, its attributes or its sub-attributes are
	 * missing or fail to parse.
	 */
	private int maxStock = 1;
	private int countInStore;
	private int reStockIn = 1;
	private long automaticTicketAssignmentTimeInSec;
	/**
	 * Unlike the two stock settings, this stays 0 when no sub-attributes are parsed.
	 */
	private int evolveTimeInMin;
	private boolean isEvolvable = false;
	private float probabilityForTicket;
	/**
	 * Set only when sub-attributes were parsed, so it is null for items without them.
	 */
	private StoreVirtualItem item;

	public SpecialItem(int itemId, String itemName, float percentageForOpen, int storeId, int categoryId, int points
			, long automaticRewardAssignment) {
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.probabilityForTicket = percentageForOpen;
		this.storeId = storeId;
		this.categoryId = categoryId;
		this.points = points;
		this.automaticTicketAssignmentTimeInSec = automaticRewardAssignment;
		// The store, category and item ids are narrowed to short for the lookup, so values outside
		// the short range wrap around.
		StoreVirtualItem item = TapFishUtil.getVirtualItem((short) storeId, (short) categoryId, (short) itemId);

		if (item != null) {
			String attributes = item.getAttribute("_special_item_attributes");

			if (attributes != null && attributes.length() > 0) {
				// Removes every occurrence of that sequence from the attribute text before it is
				// parsed as a JSON array.
				attributes = attributes.replaceAll("&#x0A;", "");

				if (attributes != null) {

					JSONObject rootJsonItem = null;

					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(attributes);
						// The first array element's Value field is itself a JSON string, so it is
						// parsed a second time into an object.
						rootJsonItem = new JSONObject(jsonArray.getJSONObject(0).getString("Value"));
					} catch (JSONException e) {
						GapiLog.e("init(SpecialItem)", e);
						GapiLog.i("SpecialItem", e.toString());
					} finally {
						// Runs in finally, so it continues from whatever rootJsonItem holds. After
						// a failed parse it is still null and nothing more is read.
						if (rootJsonItem != null) {
							JSONObject subAttributes = null;
							if (rootJsonItem.has("sub_attributes")) {
								try {
									jsonArray = new JSONArray(rootJsonItem.getString("sub_attributes"));
									subAttributes = new JSONObject(jsonArray.getString(0));
								} catch (JSONException e) {
									GapiLog.e("init(SpecialItem)", e);
									GapiLog.i("SpecialItem", e.toString());
								}
								if (subAttributes != null) {
									// Missing or non-numeric text parses to -1. Both -1 and 0 fall
									// back to 1, and any other value is kept: a stock of 5 stays
									// 5, while 0 becomes 1.
									int res = TapFishUtil.parseInt(TapFishUtil.getValue(subAttributes, "Max_stock", ""), -1);

									if (res == -1) {
										this.maxStock = 1;
									} else if (res == 0) {
										this.maxStock = 1;
									} else {
										this.maxStock = res;
									}
									res = TapFishUtil.parseInt(TapFishUtil.getValue(subAttributes, "Re_Stock_After", ""), -1);
									if (res == -1) {
										this.reStockIn = 1;
									} else if (res == 0) {
										this.reStockIn = 1;
									} else {
										this.reStockIn = res;
									}
									
									// Only -1 falls back to 1 here. An explicit 0 is kept as an
									// evolve time of zero minutes.
									res = TapFishUtil.parseInt(TapFishUtil.getValue(subAttributes, "Evolve_Time", ""), -1);
									if (res == -1) {
										this.evolveTimeInMin = 1;
									} else {
										this.evolveTimeInMin = res;
									}
									
									this.item = item;
								}
							}
						}
					}
				}
			}
		}

		// Stock starts full: 1 when there are no attributes, otherwise the parsed Max_stock.
		countInStore = maxStock;
	}
	

	public SpecialItem(int id, String name, int storeId, int catId, int points,
			boolean isEvolable) {
		// Passes 0 for the ticket probability and for the automatic assignment time.
		this(id, name, 0, storeId, catId, points, 0);
		this.isEvolvable = isEvolable;
		
	}


	public int getItemId() {
		return itemId;
	}

	public boolean isEvolvable() {
		return isEvolvable;
	}
	
	public void setEvolvable(boolean isEvolvable) {
		this.isEvolvable = isEvolvable;
	}

	public String getItemName() {
		return itemName;
	}

	/**
	 * Returns the probabilityForTicket value that was given to the constructor as
	 * percentageForOpen.
	 */
	public float getPercentageForOpen() {
		return probabilityForTicket;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getStoreId() {
		return storeId;
	}

	public int getCategoryId() {
		return categoryId;
	}


	public int getMaxStock() {
		return maxStock;
	}

	public int getReStockIn() {
		return reStockIn;
	}

	public StoreVirtualItem getItem() {
		return item;
	}
	
	public void setCountInStore(int countInStore) {
		this.countInStore = countInStore;
	}

	public int getCountInStore() {
		return countInStore;
	}

	public int getEvolveTimeInMin() {
		return evolveTimeInMin;
	}

	public void setEvolveTimeInMin(int evolveTimeInMin) {
		this.evolveTimeInMin = evolveTimeInMin;
	}

	public long getAutomaticTicketAssignmentTimeInSec() {
		return automaticTicketAssignmentTimeInSec;
	}

	public void setAutomaticTicketAssignmentTimeInSec(long automaticTicketAssignmentTimeInSec) {
		this.automaticTicketAssignmentTimeInSec = automaticTicketAssignmentTimeInSec;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}
}
