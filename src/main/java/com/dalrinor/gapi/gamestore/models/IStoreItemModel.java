package com.dalrinor.gapi.gamestore.models;

import java.util.HashMap;

/**
 * Interface to represent a store item model.
 * All store item 's representing class is expected to
 * follow this interface.
 */
public interface IStoreItemModel extends ICommonModel {
	
	/**
	 * Buy prices are a map from string keys to price models. Sell price is a single model.
	 */
	public abstract void setBuyPrice(HashMap<String,StoreItemPriceModel> map);
	
	public abstract HashMap<String,StoreItemPriceModel> getBuyPrice();
	
	/**
	 * Getter for Sell price.
	 * 
	 * @return	{@link StoreItemPriceModel}
	 * 
	 * @see		{@link IStoreItemModel#setSellPrice}
	 */
	public abstract StoreItemPriceModel getSellPrice();
	
	/**
	 * Setter for sell price model.
	 * 
	 * @param	{@link StoreItemPriceModel}
	 */
	public abstract void setSellPrice(StoreItemPriceModel  map);
	
	/**
	 * Sets active bucket, indicating current item is on which bucket.
	 * 
	 * @param	{@link String}
	 */
	void setActiveBucket(String bucket);
	
	/**
	 * Determines whether current item is on buy bucket or 
	 * on sell bucket.
	 * 
	 * @return	{@link String} value of buy or exchange.
	 */
	public abstract String getActiveBucket();
	
	/**
	 * Redeclared so the factory can call setId on any IStoreItemModel, proxy or full model.
	 */
	public abstract String getId();
	
	public abstract void setId(String id);

	/**
	 * This is the visible id, provided by the user.
	 * This is not unique across the store and will have 
	 * duplication across categories.
	 * 
	 * @return visible_id
	 */
	public abstract short getStoreVisibleId();
	
	/**
	 * @param visible_id
	 */
	public abstract void setStoreVisibleId(short visible_id);
	
	/**
	 * @return {@link Short} 
	 */
	public abstract short getCategorVisibleId();
	
	/**
	 * @param categorVisibleId
	 */
	public abstract void setCategorVisibleId(short categorVisibleId);
	
	/**
	 * {@link StoreCategoryModel}
	 * @return
	 */
	public abstract StoreCategoryModel getCategory();
	
	/**
	 * {@link StoreCategoryModel} setter method.
	 * 
	 * @param category
	 */
	public abstract void setCategory(StoreCategoryModel category);
	
	
	/**
	 * Method to determite wether this proxy has corresponding StoreItemModel
	 * unmarshalled.
	 * 
	 * @return
	 */
	public abstract boolean isModelPresent();
	
	/**
	 * @return {@link StoreItemModel}
	 */
	public abstract StoreItemModel getModel();
	
	/**
	 * Method for finding the current item is new or not.
	 * @return {@link Boolean}
	 */
	public abstract boolean getisNew();
	
	/**
	 * Method for setting if the current item is new or not.
	 * @param isNew
	 */
	public abstract void setisNew(boolean isNew);
	
	/**
	 * Limit values are kept as strings. GapiModelFactory stores the hour count as the decimal text
	 * of an int column, e.g. "24".
	 */
	public abstract String getLimitType();
	
	public abstract void setLimitType(String limit_type);
	
	public abstract String getLimitStartTime();
	
	public abstract void setLimitStartTime(String start_time);
	
	public abstract String getLimitNoOfHours();
	
	public abstract void setLimitNoOfHours(String no_of_hours);
	
	public abstract void setBucketEndTime(long time);
	
	public abstract long getBucketEndTime(); 
	
	/**
	 * Lets a path be set on, and read back from, a proxy as well as a full model.
	 */
	public void setPath(String path);
	//	提供从Proxy获取Path的接口
	public String getPath();
	
	/**
	 * The value arrives as a string. isSoldoutEnabled reports it as a boolean, and implementations
	 * decide the conversion.
	 */
	public void setSoldoutEnabled(String soldout_enabled);
	
	public abstract boolean isSoldoutEnabled();
	
	/**
	 * Method determine if the conteo is valid or not.
	 * @return !expired
	 */
	public boolean showExpiry();
	
	/**
	 * Sets the show expiry value
	 * @param {@link String} 
	 */
	public void setShowExpiry(String showExpiry);
	
}
