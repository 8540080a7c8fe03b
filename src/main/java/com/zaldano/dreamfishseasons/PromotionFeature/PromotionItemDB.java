/*
 * Holds one item's promotion record as plain fields. The getters and setters have no checks, so
 * the numbers start at 0 and the item id at null until they are set, and any value passed is
 * stored as it is.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

/*
 * this object maps to the promotion item entity in DB each item has his own
 * state.
 */

public class PromotionItemDB {

	private String itemId = null;
	/**
	 * A zero here is the same as a value that was never set; nothing marks a field as loaded.
	 */
	private long remainingTimeToShow = 0;
	private int promotionType = 0;
	private int promotionState = 0;
	private long lastDbSaveTime = 0;
	private int promotionId = 0;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public long getRemainingTimeToShow() {
		return remainingTimeToShow;
	}

	public void setRemainingTimeToShow(long remainingTimeToShow) {
		this.remainingTimeToShow = remainingTimeToShow;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public int getPromotionState() {
		return promotionState;
	}

	public void setPromotionState(int promotionState) {
		this.promotionState = promotionState;
	}

	public long getLastDbSaveTime() {
		return lastDbSaveTime;
	}

	public void setLastDbSaveTime(long lastDbSaveTime) {
		this.lastDbSaveTime = lastDbSaveTime;
	}

	public int getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

}
