/*
 * Defines the event state table for gift reward rows. Each row describes one item by its price,
 * currency type, store, category, item id, event name and item name. createTuple hands a JSON
 * object to EventGiftRewardsTuple, whose init reads eight keys in a fixed order, and
 * getJSONRepresentation writes the same eight keys back as a fragment without braces. Field names
 * differ from their JSON keys: unusedItemPrimaryKey is stored under special_item_type,
 * currencyValue under price, rewardType under currency_type, virtualItemId under item_id and
 * refundedItemName under item_name.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class EventGiftRewardsTable extends
		EventStateTable<EventGiftRewardsTable.EventGiftRewardsTuple> {

	private static final long serialVersionUID = 1930426401606330244L;

	public EventGiftRewardsTable(String tableId) {
		// Registers with table code 8 and the given table id.
		super((short) 8, tableId);
	}

	@Override
	public EventGiftRewardsTuple createTuple(JSONObject jsonObject) {
		return new EventGiftRewardsTuple(jsonObject);
	}

	public static class EventGiftRewardsTuple extends EventStateTuple {

		// The state variables that we provide specific methods for setting.
		private int unusedItemPrimaryKey;
		private int currencyValue;
		private String rewardType;

		private int storeId;
		private int catId;
		private int virtualItemId;
		private String eventName;
		private String refundedItemName;

		// Construction and initialization.
		public EventGiftRewardsTuple(int unusedItemPrimaryKey,
				float currencyValue, String rewardType, int storeId, int catId,
				int virtualItemId, String eventName, String refundedItemName) {
			super(null);
			this.unusedItemPrimaryKey = unusedItemPrimaryKey;
			// The cast drops the fraction toward zero, so a price of 12.9 is stored as 12 and -0.5
			// as 0.
			this.currencyValue = (int) currencyValue;
			this.rewardType = rewardType;
			this.storeId = storeId;
			this.catId = catId;
			this.virtualItemId = virtualItemId;
			this.eventName = eventName;
			this.refundedItemName = refundedItemName;
		}

		public EventGiftRewardsTuple(JSONObject json) {
			super(json);
		}

		@Override
		protected void init(JSONObject json) {
			try {
				// Each number goes through String.valueOf and then Integer.parseInt, so the key
				// may hold either a JSON number or a numeric string. Both 42 and "42" give 42,
				// while 4.5 or "abc" throw NumberFormatException.
				unusedItemPrimaryKey = Integer.parseInt(String.valueOf(json
						.get("special_item_type")));
				currencyValue = Integer.parseInt(String.valueOf(json
						.get("price")));
				rewardType = String.valueOf(json.get("currency_type"));
				storeId = Integer
						.parseInt(String.valueOf(json.get("store_id")));
				catId = Integer.parseInt(String.valueOf(json.get("cat_id")));
				virtualItemId = Integer.parseInt(String.valueOf(json
						.get("item_id")));
				eventName = String.valueOf(json.get("event_name"));
				refundedItemName = String.valueOf(json.get("item_name"));

			} catch (NumberFormatException e) {
				GapiLog.e("init(EventGiftRewardsTuple)", e);
				GapiLog.e(getClass().getName(), e);
			} catch (JSONException j) {
				GapiLog.e("init(EventGiftRewardsTuple)", j);
				GapiLog.e(getClass().getName(), j);
			}
		}

		@Override
		protected String getJSONRepresentation() {
			// The numeric fields are put between quotes directly. The three strings pass through
			// JSONObject.quote, which escapes quotes and backslashes. A null string first becomes
			// the text null through String.valueOf, so it reads back as that text rather than as
			// null.
			return "\"special_item_type\":" + "\"" + unusedItemPrimaryKey
					+ "\"" + ", " + "\"price\":" + "\"" + currencyValue + "\""
					+ ", " + "\"currency_type\":" + JSONObject.quote(String.valueOf(rewardType))
					+ ", " + "\"event_name\":" + JSONObject.quote(String.valueOf(eventName)) + ", "
					+ "\"store_id\":" + "\"" + storeId + "\"" + ", "
					+ "\"cat_id\":" + "\"" + catId + "\"" + ", "
					+ "\"item_id\":" + "\"" + virtualItemId + "\"" + ", "
					+ "\"item_name\":" + JSONObject.quote(String.valueOf(refundedItemName));
		}

		public int getUnusedItemPrimaryKey() {
			return unusedItemPrimaryKey;
		}

		public void setUnusedItemPrimaryKey(int unusedItemPrimaryKey) {
			this.unusedItemPrimaryKey = unusedItemPrimaryKey;
		}

		public int getCurrencyValue() {
			return currencyValue;
		}

		public void setCurrencyValue(int currencyValue) {
			this.currencyValue = currencyValue;
		}

		public String getRewardType() {
			return rewardType;
		}

		public void setRewardType(String rewardType) {
			this.rewardType = rewardType;
		}

		public int getStoreId() {
			return storeId;
		}

		public void setStoreId(int storeId) {
			this.storeId = storeId;
		}

		public int getCatId() {
			return catId;
		}

		public void setCatId(int catId) {
			this.catId = catId;
		}

		public int getVirtualItemId() {
			return virtualItemId;
		}

		public void setVirtualItemId(int virtualItemId) {
			this.virtualItemId = virtualItemId;
		}

		public String getEventName() {
			return eventName;
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}

		public String getRefundedItemName() {
			return refundedItemName;
		}

		public void setRefundedItemName(String refundedItemName) {
			this.refundedItemName = refundedItemName;
		}
	}

}
