/*
 * Groups the data for one item's promotion display: an id, up to two PromotionVirtualItem entries
 * and a remaining time. The setters store the references they are given. Changes later made to
 * those objects therefore show through the getters.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

public class PromotionItemUIData {

	private String itemId = null;
	private PromotionVirtualItem firstPromotionVirtualItem = null;
	/**
	 * Stays null unless set, so a record may carry only the first entry.
	 */
	private PromotionVirtualItem secondPromotionVirtualItem = null;
	private long remainingTime = 0;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public PromotionVirtualItem getFirstPromotionVirtualItem() {
		return firstPromotionVirtualItem;
	}

	public void setFirstPromotionVirtualItem(
			PromotionVirtualItem firstPromotionVirtualItem) {
		this.firstPromotionVirtualItem = firstPromotionVirtualItem;
	}

	public PromotionVirtualItem getSecondPromotionVirtualItem() {
		return secondPromotionVirtualItem;
	}

	public void setSecondPromotionVirtualItem(
			PromotionVirtualItem secondPromotionVirtualItem) {
		this.secondPromotionVirtualItem = secondPromotionVirtualItem;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

}
