/*
 * Stands in for a store item, keeping its id, name, category, visibility, sell price and expiry
 * flags itself while the rest of the item's data lives in a StoreItemModel loaded only on demand.
 * Getters for that data call getModel, which on first use opens the database of the category's
 * store, fetches the item by id and caches it; setModel can supply the model instead. Setters for
 * model data write through only once a model is present. compareTo orders items by model position
 * and uses isModelPresent to place unloaded items.
 */
package com.dalrinor.gapi.gamestore.models;

import android.annotation.SuppressLint;

import com.dalrinor.gapi.database.StoreDatabaseManager;

import java.util.HashMap;
import java.util.Set;

public class StoreItemProxy implements  IStoreItemModel,Comparable<IStoreItemModel>{
    /**
     * Item id used as the lookup key when the model is fetched, so it must be set before the first
     * getModel call that has to load.
     */
    private String id="";
	/**
	 * Parsed from text by setVisible_id; stays 0 until a non-empty value is given.
	 */
	private short visible_id=0;
	/**
	 * Backing item, null until getModel fetches it or setModel supplies it; isModelPresent reports
	 * exactly this.
	 */
	protected StoreItemModel model=null;
	/**
	 * Its store's visible id names the database file, so it must be set before a load is needed.
	 */
	private StoreCategoryModel category=null;
	private String visibleTo=null;
	private long bucketEndTime=0;
	private boolean showExpiry=false;
	private boolean isSoldoutEnabled=false;
	/**
	 * The sell price is kept on the proxy and is never read from or written to the model.
	 */
	private StoreItemPriceModel sellPrices=null;
	private String name="";
	@Override
    @SuppressLint("SdCardPath")
	public StoreItemModel getModel() {
		
		// A load happens only while model is null; if the fetch yields null, the next call tries
		// again because nothing records a failed attempt.
		if(model==null)
		{
			// lazily load the item from the store's database
			String dbPath="/data/data/com.zaldano.dreamfishseasons/download/stores/";
			// One database file per store, named by the store's visible id: store 7 opens "7.db"
			// in that directory.
			StoreDatabaseManager db=new StoreDatabaseManager(category.getStore().getVisible_id()+".db",dbPath);
			
			// The fetch result is cast to StoreItemModel, so it must be that class or null.
			model=(StoreItemModel) db.fetchStoreItemModel(category, id);
			
		}
		return model;
	}
	
	/**
	 * Supplying a model here skips the database load entirely.
	 */
	public void setModel(StoreItemModel model) {
		this.model=model;
		
	}

	/**
	 * Attributes are not stored by the proxy, so getAttribute returns null for every name.
	 */
	@Override
	public void addAttribute(String attributeName, String attributeValue) {
		System.out.println("");
		
	}
	

	@Override
	public String getAttribute(String attributeName) {
		System.out.println("");
		return null;
	}


	@Override
	public HashMap<String, StoreItemPriceModel> getBuyPrice() {
		// Buy prices come from the model, while the sell price lives on the proxy; this call loads
		// the model if needed.
		return getModel().getBuyPrice();
		
	}

	@Override
	public short getCategorVisibleId() {
		return getModel().getCategorVisibleId();
	}

	@Override
	public StoreCategoryModel getCategory() {
		return category;
	}

	

	@Override
	public StoreItemPriceModel getSellPrice() {
		return sellPrices;
	}

	@Override
	public short getStoreVisibleId() {
		System.out.println("");
		return getModel().getStoreVisibleId();
	}

	@Override
	public void setBuyPrice(HashMap<String, StoreItemPriceModel> buyPrice) {
		// Write-through setters like this one change nothing until a model exists; values set
		// earlier are discarded, not queued.
		if(model!=null){
			model.setBuyPrice(buyPrice);
		}
		
		
	}

	@Override
	public void setCategorVisibleId(short categorVisibleId) {
		System.out.println("");
		if(model!=null){
		    model.setCategorVisibleId(categorVisibleId);
		}
		
	}

	@Override
	public void setCategory(StoreCategoryModel category) {
		this.category=category;
		
	}


	@Override
	public void setSellPrice(StoreItemPriceModel sellPrice) {
		this.sellPrices=sellPrice;
		
	}

	@Override
	public void setStoreVisibleId(short storeVisibleId) {
		System.out.println("");
		if(model!=null){
			model.setStoreVisibleId(storeVisibleId);
		}
		
	}

	@Override
	public String getId() {
		System.out.println("");
		return id;
	}

	@Override
	public void setId(String id) {
		System.out.println("");
		this.id=id;
		
	}

	@Override
	public String getActiveBucket() {
		System.out.println("");
		return getModel().getActiveBucket();
	}

	@Override
	public String getDescription() {
		System.out.println("");
		return getModel().getDescription();
	}

	@Override
	public float getVersion_max() {
		System.out.println("");
		return getModel().getVersion_max();
	}

	@Override
	public float getVersion_min() {
		System.out.println("");
		return getModel().getVersion_min();
	}

	@Override
	public String getVisibleTo() {
		System.out.println("");
		return visibleTo;
	}

	@Override
	public boolean isLocal() {
		System.out.println("");
		return getModel().isLocal();
	}

	@Override
	public void setDescription(String description) {
		System.out.println("");
		if(model!=null){
			model.setDescription(description);
		}
		
		
	}

	@Override
	public void setLocal(boolean local) {
		System.out.println("");
		
		if(model!=null){
			model.setLocal(local);
		}
		
		
	}

	@Override
	public void setVersion_min(float version_min) {
		System.out.println("");
		if(model!=null){
			model.setVersion_min(version_min);
		}
		
		
	}

	@Override
	public void setVisibleTo(String visibleTo) {
		System.out.println("");
		this.visibleTo=visibleTo;
		
	}

	@Override
	public String getDevices() {
		System.out.println("");
		return getModel().getDevices();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getPosition() {
		System.out.println("");
		return getModel().getPosition();
	}

	@Override
	public StoreResourceModel getResourceForType(String type) {
		System.out.println("");
		return getModel().getResourceForType(type);
	}

	@Override
	public HashMap<String, StoreResourceModel> getResources() {
		System.out.println("");
		return getModel().getResources();
	}

	@Override
	public Set<String> getResourcesKeys() {
		System.out.println("");
		return getModel().getResourcesKeys();
	}

	@Override
	public short getVisible_id() {
		System.out.println("");
		return visible_id;
	}

	@Override
	public boolean isActive() {
		System.out.println("");
		return getModel().isActive();
	}

	@Override
	public void setActive(boolean active) {
		System.out.println("");
		if(model!=null){
			model.setActive(active);
		}
	}

	@Override
	public void setDevices(String devices) {
		System.out.println("");
		if(model!=null){
			model.setDevices(devices);
		}
		
	}

	@Override
	public void setName(String name) {
		System.out.println("");
		this.name=name;
		
	}

	@Override
	public void setPosition(int position) {
		System.out.println("");
		if(model!=null){
			model.setPosition(position);
		}
	}

	@Override
	public void setResources(HashMap<String, StoreResourceModel> resources) {
		System.out.println("");
		if(model!=null){
			model.setResources(resources);
		}
		
	}

	@Override
	public void setVersion_max(float version_max) {
		System.out.println("");
		if(model!=null){
			model.setVersion_max(version_max);
		}
	}

	/**
	 * Null or empty input leaves the current id unchanged; otherwise the text must parse as a
	 * short, so "42" gives 42, while "abc" or "40000" throws NumberFormatException.
	 */
	@Override
	public void setVisible_id(String visible_id) {
		if(visible_id!=null && !visible_id.equals(""))
		{
		this.visible_id = Short.parseShort(visible_id);
		}
	}
	
	@Override
	public int compareTo(IStoreItemModel comp) 
	{
			// Items order by position ascending only when both models are loaded. An unloaded item
			// sorts before a loaded one, as in StoreItemModel, and two unloaded items compare equal.
			// No model is loaded here.
			if(comp.isModelPresent() && this.isModelPresent())
			{
				int lhsNum=this.getPosition();
				int rhsNum=comp.getPosition();
		        // Three-way compare: positions 3 and 5 give -1, and 5 and 5 give 0.
		        return (lhsNum == rhsNum ? 0 : (lhsNum < rhsNum ? -1 : 1));
			}
			if(this.isModelPresent()!=comp.isModelPresent())
			{
				return this.isModelPresent() ? 1 : -1;
			}
			
		return 0;
	}
	
	@Override
	public boolean isModelPresent() {
		
		System.out.println("");
		return (model!=null);
	}

	@Override
	public void setActiveBucket(String val) {
		System.out.println("");
		
	}

	@Override
	public void setisNew(boolean isnew) {
		System.out.println("");
		
	}
	
	/**
	 * Proxy items always report not new, and setisNew does not change that.
	 */
	@Override
	public boolean getisNew(){
	
		return false;
	}


	/**
	 * Limit fields are not held by the proxy: these getters return null and the limit setters
	 * ignore their value.
	 */
	@Override
	public String getLimitNoOfHours() {
		return null;
	}

	@Override
	public String getLimitStartTime() {
		return null;
	}

	@Override
	public String getLimitType() {
		return null;
	}

	@Override
	public void setLimitNoOfHours(String val) {
		System.out.println("");
		
	}

	@Override
	public void setLimitStartTime(String val) {
		System.out.println("");
		
	}

	@Override
	public void setLimitType(String val) {
		System.out.println("");
		
	}
	
	
		
		/**
		 * The bucket end time is kept on the proxy, not in the model, and is returned exactly as
		 * set.
		 */
		@Override
		public long getBucketEndTime() {
			System.out.println("");
			return bucketEndTime;
		}

		@Override
		public void setBucketEndTime(long val) {
			System.out.println("");
			bucketEndTime = val;
		}

		@Override
		public boolean showExpiry() {
			System.out.println("");
			return showExpiry;
		}
		
		@Override
		public void setShowExpiry(String val) {
			System.out.println("");
			// Only the exact string "1" enables expiry; "true", "0" or any other string disables
			// it, and a null value throws NullPointerException.
			if(val.equals("1")){
				showExpiry = true;
			}
			else{
				showExpiry = false;
			}
		}
		
		@Override
		public boolean isSoldoutEnabled() {
			System.out.println("");
			return isSoldoutEnabled;
		}
		
		@Override
		public void setSoldoutEnabled(String val) {
			System.out.println("");
			// Same rule as setShowExpiry: "1" enables, any other string disables.
			if(val.equals("1")){
				isSoldoutEnabled = true;
			}
			else{
				isSoldoutEnabled = false;
			}
		}

		/**
		 * Path, thumbnail path and unlock level are not stored by the proxy: the getters return
		 * null or 0 and the setters discard their argument.
		 */
		@Override
		public String getPath() {
			return null;
		}

		@Override
		public void setPath(String path) {
			
		}

		@Override
		public void setThumbnailPath(String path) {
			System.out.println("");
			
		}

		@Override
		public String getThumbnailPath() {
			return null;
		}

		@Override
		public void setUnlockLevelNo(int level_no) {
			
		}

		@Override
		public int getUnlockLevelNo() {
			return 0;
		}
	
}
