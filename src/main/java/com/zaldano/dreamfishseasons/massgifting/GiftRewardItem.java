/*
 * Base record for a gift reward: store, category and virtual item ids, a reward type, a currency
 * amount, a refunded item name and a sender name. It is the common element type when the handler
 * merges event gifts and mass gifts into one list. Int fields default to 0 and strings to empty.
 */
package com.zaldano.dreamfishseasons.massgifting;

public class GiftRewardItem {

	private int storeId;
	private int catId;
	private int VirtualItemId;
	private String rewardType = "";
	private int currencyValue;
	private String refundedItemName = "";
	private String senderName = "";
	
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}



	public int getStoreId() {
		return storeId;
	}



	public void setCatId(int catId) {
		this.catId = catId;
	}



	public int getCatId() {
		return catId;
	}



	public void setVirtualItemId(int virtualItemId) {
		VirtualItemId = virtualItemId;
	}



	public int getVirtualItemId() {
		return VirtualItemId;
	}



	public String getRewardType() {
		return rewardType;
	}



	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}



	public int getCurrencyValue() {
		return currencyValue;
	}



	public void setCurrencyValue(int currencyValue) {
		this.currencyValue = currencyValue;
	}



	public String getRefundedItemName() {
		return refundedItemName;
	}



	public void setRefundedItemName(String refundedItemName) {
		this.refundedItemName = refundedItemName;
	}



	public String getSenderName() {
		return senderName;
	}



	/**
	 * The parameter is named eventName, but its value is stored as the sender name.
	 */
	public void setSenderName(String eventName) {
		this.senderName = eventName;
	}
	
}
