/*
 * Represents one purchasable store item with buy prices keyed by string, one sell price,
 * time-limit strings, bucket timing, display flags and a path, plus a link up to its
 * StoreCategoryModel. Its category and store visible ids are not stored but read through that
 * category and the category's store, so setCategory must be called before those getters.
 * parseValue defers to StoreCommonModel, while parseTag ignores every tag.
 */
package com.dalrinor.gapi.gamestore.models;

import java.util.HashMap;

import org.xml.sax.AttributeList;

public class StoreItemModel extends StoreCommonModel implements IStoreItemModel, Comparable<IStoreItemModel> {
	
	/**
	 * Starts null and is set only through setBuyPrice; callers get this same map, not a copy.
	 */
	private HashMap<String, StoreItemPriceModel> buyPrice = null;
	private StoreItemPriceModel sellPrice = null;
	private String limitType = null;
	private String limitStartTime = null;
	private String limitNoOfHours = null;
	private StoreCategoryModel category = null;
	/**
	 * Stays 0 until setBucketEndTime is called.
	 */
	private long bucketEndTime = 0;
	private boolean showExpiry = false;
	private boolean isSoldoutEnabled = false;
	private String path = "";
	
	
	public StoreItemModel() {
	}
	
	/**
	 * @return sellPrice
	 */
	@Override
	public StoreItemPriceModel getSellPrice() {
		return sellPrice;
	}

	/**
	 * @param sellPrice
	 */
	@Override
	public void setSellPrice(StoreItemPriceModel sellPrice) {
		this.sellPrice = sellPrice;
	}

	@Override
	public HashMap<String, StoreItemPriceModel> getBuyPrice() {
		return buyPrice;
	}
	@Override
	public final void parseTag(String tag, AttributeList atts) {
	}
	
	@Override
	public final void parseValue(String buf) {
		super.parseValue(buf);
	}

	/**
	 * @return category
	 */
	@Override
	public StoreCategoryModel getCategory() {
		return category;
	}

	/**
	 * @param category
	 */
	@Override
	public void setCategory(StoreCategoryModel category) {
		this.category = category;
	}

	@Override
	public short getCategorVisibleId() {
		// Throws NullPointerException while no category is set.
		return category.getVisible_id();
	}

	@Override
	public void setCategorVisibleId(short categorVisibleId) {
	}

	@Override
	public short getStoreVisibleId() {
		// Needs both the category and that category's store to be set.
		return this.category.store.getVisible_id();
	}

	@Override
	public void setStoreVisibleId(short storeVisibleId) {	
	}

	@Override
	public void setBuyPrice(HashMap<String, StoreItemPriceModel> buyPrice) {
		this.buyPrice = buyPrice;
	}

	@Override
	public StoreItemModel getModel() {
		// The item serves as its own model, and isModelPresent always answers true for this class.
		return this;
	}

	@Override
	public boolean isModelPresent() {
		return true;
	}

	@Override
	public void setisNew(boolean ifIsNew) {
		this.isnew = ifIsNew;
	}

	@Override
	public void setActiveBucket(String activeBucket) {
		this.active_bucket = activeBucket;	
	}

	@Override
	public boolean getisNew() {
		return this.isnew;
	}

	@Override
	public String getActiveBucket() {
		return this.active_bucket;
	}

	@Override
	public String getLimitNoOfHours() {
		return limitNoOfHours;
	}

	@Override
	public String getLimitStartTime() {
		return limitStartTime;
	}

	@Override
	public String getLimitType() {
		return limitType;
	}

	@Override
	public void setLimitNoOfHours(String limitNoOfHours) {
		this.limitNoOfHours = limitNoOfHours;
	}

	@Override
	public void setLimitStartTime(String limitStartTime) {
		this.limitStartTime = limitStartTime;
	}

	@Override
	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}
	
	@Override
	public String getPath() {
		// Never returns null; a null path reads as an empty string.
		return (this.path == null) ? "" : path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int compareTo(IStoreItemModel another) {
		// Against an item that reports no model, this one always orders after it. Otherwise the
		// order is ascending by position, so 4 against 1 gives 1.
		if (!another.isModelPresent()) {
			return 1;
		}
		int lhsNum = this.position;
		int rhsNum = another.getPosition();
		return lhsNum == rhsNum ? 0 : (lhsNum < rhsNum ? -1 : 1);
	}
	

	@Override
	public long getBucketEndTime() {
		return this.bucketEndTime;
	}
	
	@Override
	public void setBucketEndTime(long bucketEndTime) {
		this.bucketEndTime = bucketEndTime;
	}

	@Override
	public boolean showExpiry() {
		return showExpiry;
	}
	
	@Override
	public void setShowExpiry(String showExpiry) {
		// Only the exact string "1" turns the flag on; "true" or "01" leave it off.
		if(showExpiry.equals("1"))
			this.showExpiry = true;
		else
			this.showExpiry = false;
	}

	@Override
	public boolean isSoldoutEnabled() {
		return isSoldoutEnabled;
	}

	@Override
	public void setSoldoutEnabled(String isSoldoutEnabled) {
		// Same rule as showExpiry: only exactly "1" turns sold-out on.
		if (isSoldoutEnabled.equals("1"))
			this.isSoldoutEnabled = true;
		else
			this.isSoldoutEnabled = false;
	}

}
