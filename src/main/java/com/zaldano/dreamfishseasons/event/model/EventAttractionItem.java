/*
 * Holds one attraction item's settings as given. On evaluateVirtualItem it splits the
 * comma-separated item id into store, category and object ids and looks up the matching
 * StoreVirtualItem. The id getters and getAttractionVirtualItem return 0 and null until
 * evaluateVirtualItem has run.
 */
package com.zaldano.dreamfishseasons.event.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class EventAttractionItem {
	 
	
	/**mobject variables used after parsing the item id from the system defined data.
	 *  As foreseen, store id + cat id + object id is used to resolve and (get/fetch) the virtual item*/
	private int mObjectId ;
	private int mCatId ;
	private int mStoreId ; 	
	private StoreVirtualItem mAttractionVirtualItem;
	
	/**
	 * Expected as store id, category id and object id separated by commas, as in 3,12,45.
	 */
	private String itemId;
	private String percentageUI;
	private String percentageActual;
	private String countRequired;
	private boolean isGiftable;
	private String position;
	
	/**
	 * The last argument is stored as the position.
	 */
	public EventAttractionItem (String itemId, String percentageUI, String percentageActual, String countRequired, boolean isGiftable, String id) {
		this.itemId = itemId;
		this.percentageUI = percentageUI;
		this.percentageActual = percentageActual;
		this.countRequired = countRequired;
		this.isGiftable = isGiftable;
		this.position	= id;
	}
	
	 public int getObjectId () 	
	 						{
	 						return mObjectId ; 
	 						}
	 
	 
	 public int getCatId () 	
	 			 {
	 			 return mCatId; 
	 			} 
	 
	 
	 public int getStoreId () 	
	 						{
	 						return mStoreId ; 	
	 						}
	
	 
	 public StoreVirtualItem getAttractionVirtualItem ()
	 {
		 return mAttractionVirtualItem; 
	 }
	 
	 /**
	  * Any exception, such as a non-number or fewer than three parts, is logged and swallowed. Ids
	  * parsed before the failure keep their new values and the rest keep their old ones; for
	  * example 3,x,45 sets only the store id to 3.
	  */
	 private void resolveIds () 	
	 							{
	 							try {
	 
	 								String [] ids = TapFishUtil.getSplitedStringwithDelimeter ( itemId 
	 											  , "," 
	 											  ) ;
	 
	 								mStoreId 	= Integer.parseInt ( ids [ 0 ] ) ;
	 								mCatId 			= Integer.parseInt ( ids [ 1 ] ) ;
	 								mObjectId 	= Integer.parseInt ( ids [ 2 ] ) ;
	 
	 								} 
	 			 			catch ( Exception e )
	 
	 			 					{
	 			 					GapiLog.e ( "EventAttractionItemData" , e ) ;	
	 			 					}	
	 							}
	 
	 
	 /**
	  * Runs the lookup even when resolveIds failed, using whatever ids it left. Each id is cast to
	  * short, so values above 32767 wrap around.
	  */
	 public void evaluateVirtualItem ()
	 {
		 resolveIds();
		 mAttractionVirtualItem = TapFishUtil.getVirtualItem ( (short) mStoreId
				 , ( short ) 	mCatId
				 , ( short ) 	mObjectId 
				 ) ;
	 }
	
	/**
	 * Leaves every field at its default, so setItemId must be called before evaluateVirtualItem.
	 */
	public EventAttractionItem () {
		super();
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getPercentageUI() {
		return percentageUI;
	}
	public void setPercentageUI(String percentageUI) {
		this.percentageUI = percentageUI;
	}
	public String getPercentageActual() {
		return percentageActual;
	}
	public void setPercentageActual(String percentageActual) {
		this.percentageActual = percentageActual;
	}
	public String getCountRequired() {
		return countRequired;
	}
	public void setCountRequired(String countRequired) {
		this.countRequired = countRequired;
	}
	public boolean isGiftable() {
		return isGiftable;
	}
	public void setGiftable(boolean isGiftable) {
		this.isGiftable = isGiftable;
	}
	public String getPosition() {
		return position;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
}
