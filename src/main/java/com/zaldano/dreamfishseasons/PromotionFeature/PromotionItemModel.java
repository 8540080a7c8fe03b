/*
 * Carries one promotion's values as get/set pairs; each setter stores its argument as given and
 * each getter returns it, with no checks and no derived values.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

public class PromotionItemModel {

	private int promotionId = 0;
	private int promotionType = 0;
	/**
	 * Null until set, while the numeric fields start at 0.
	 */
	private String itemId = null;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * A float, so part hours fit; timeInMinToDisplay is a separate int and is not computed from
	 * this value here.
	 */
	private float totalTimeInHours = 0;
	private int timeInMinToDisplay = 0;
	/**
	 * Kept as text, not a number, and null until set.
	 */
	private String salePercentage = null;
	/**
	 * Null until setPromotionItemDB runs; the getter returns the same reference that was stored.
	 */
	private PromotionItemDB promotionItemDB = null;

	public int getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getTotalTimeInHours() {
		return totalTimeInHours;
	}

	public void setTotalTimeInHours(float totalTimeInHours) {
		this.totalTimeInHours = totalTimeInHours;
	}

	public int getTimeInMinToDisplay() {
		return timeInMinToDisplay;
	}

	public void setTimeInMinToDisplay(int timeInMinToDisplay) {
		this.timeInMinToDisplay = timeInMinToDisplay;
	}

	public String getSalePercentage() {
		return salePercentage;
	}

	public void setSalePercentage(String salePercentage) {
		this.salePercentage = salePercentage;
	}

	public PromotionItemDB getPromotionItemDB() {
		return promotionItemDB;
	}

	public void setPromotionItemDB(PromotionItemDB promotionItemDB) {
		this.promotionItemDB = promotionItemDB;
	}

}
