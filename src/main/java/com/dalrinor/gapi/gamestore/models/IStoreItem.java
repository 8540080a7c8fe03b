package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.util.GapiStringMap;

/**
 * The interface describing a StoreItem;
 * The class it self does not contians the actual StoreItemModel.
 * Store Item Model is the skinny version of the actual unmarshalled item.
 * 
 * @see StoreItemProxy
 */
public interface IStoreItem extends ICommonModel{
	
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
	 * Prices here are GapiStringMap, while IStoreItemModel uses StoreItemPriceModel maps.
	 */
	public abstract GapiStringMap getBuyPrice();

	public abstract GapiStringMap getSellPrice();
	
	/**
	 * Redeclared so callers holding IStoreItem can set and read the id directly.
	 */
	public abstract String getId();
	
	public abstract void setId(String id);
	
	/**
	 * Redeclares ICommonModel.addAttribute with the same signature and contract.
	 */
	public abstract void addAttribute(String key,String value);
	
	public abstract void setBuyPrice(GapiStringMap buyPrice);

	public abstract void setSellPrice(GapiStringMap sellPrice);
}
