/*
 * Store item whose game properties are read on demand from the inherited string attribute map and
 * price maps, not kept in fields. Flag getters treat only "1" as true, and numeric getters return
 * 0 when their key is absent. Price getters build a key from a bucket prefix plus a currency
 * suffix and look it up in the buy-price map. showLimitedTimeFish parses nested JSON to set stock
 * limits and resets the in-store count, which callers then read or change through getCountInStore
 * and setCountInStore.
 */
package com.zaldano.bean;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreItemPriceModel;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.AttributeList;

public class StoreVirtualItem extends StoreItemModel {	
	
	private int downloadRetryCount = 0;

	/**
	 * Reads "_time_between_breed" through the util helpers; any exception along the way is logged
	 * and the method returns 0.
	 */
	public int getBreedTimeInMinutes() {
		int timeInMin = 0;
		try {			
			String breedTime = TapFishUtil.strVal(this.getAttribute("_time_between_breed"), null);
			timeInMin = TapFishUtil.parseInt(breedTime);			
		} catch (Exception e) {
			GapiLog.e("BreedTimeInMinutes(StoreVirtualItem)", e);
		}
		return timeInMin;
	}

	public void setDownloadRetryCount( int retryCount) {
		this.downloadRetryCount = retryCount;
	}

	public int getDownloadRetryCount() {
		return this.downloadRetryCount;
	}
	
	/**
	 * Two items are equal when both their visible ids and their store visible ids compare equal
	 * with ==. A non-StoreVirtualItem argument makes the cast throw ClassCastException, which is
	 * caught and logged, so the result is false, as it is for null.
	 */
	@Override
	public boolean equals( Object item) {
		boolean result = false;
		
		try {
			if( item != null) {
				StoreVirtualItem store_item = (StoreVirtualItem)item;
				
				if( this.getVisible_id() == store_item.getVisible_id() && this.getStoreVisibleId() == store_item.getStoreVisibleId())
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("StoreVirtualItem", e);
		}
		
		return result;
	}

	@Override
	public void parseCustomTag(String qName, AttributeList attributes) {
	}

	@Override
	public void parseCustomValue(String qName, String value) {
	}	

	/**
	 * Truncates the float sell price toward zero, so 12.9 becomes 12; with no sell price set the
	 * result is 0.
	 */
	public int getSellingPrice() {
		return (int) getSell2Price("coins");
	}
		
	private float getSell2Price(String currency) {
		StoreItemPriceModel price = this.getSellPrice();
		float val = 0;
		if (price != null){
			val = price.getValue();
			if (val == 0f)
				val = 0f;
		}
		return val;
	}
	
	/**
	 * The util call gets "0" as the fallback for a missing key; any exception is logged and the
	 * result stays false.
	 */
	public boolean isLimitedBreedable() {
		boolean limitedBreedable = false;
		try {
			String limittedtimefish = TapFishUtil.strVal(attributeMap.get("_is_limited_breedable"), "0");
			limitedBreedable = limittedtimefish.equals("1");
		} catch (Exception e) {
			GapiLog.e("isLimitedBreedable(StoreVirtualItem)", e);
		}
		return limitedBreedable;
	}
	
	/**
	 * Only the exact value "1" means true; a missing key or any other text, including "true",
	 * gives false. isPremium, isAnimatable, getCanBreeded and getIsLimitedTimeFish follow the same
	 * rule.
	 */
	public boolean isShowerable(){
		boolean isshowerbale = false;
		String showerable =  attributeMap.get("_isshowerable");
		if(showerable!=null){
		isshowerbale =	showerable.equals("1");
		}
		return isshowerbale;
	}
	

	public boolean isPremium() {
		boolean premium =  false;
		String Premium =  attributeMap.get("_is_premium");
		if(Premium!=null){
			premium =	Premium.equals("1");
			}
		return premium;
	}

	public float getUSD() {
		return getPrice("default_USD");
	}

	/**
	 * Builds the price key from the active bucket, e.g. bucket "sale" looks up "sale_fishbucks"; a
	 * null or empty bucket falls back to "default_fishbucks". getCoins and getInapp do the same
	 * with their own suffixes.
	 */
	public float getBucks() {
		String key = getActiveBucket();
		String s = "default_fishbucks";

		if (key != null && !key.equals("")) {
			s = key + "_fishbucks";
		}
		
		return getPrice(s);	
	}

	

	
	public float getCoins() {
		String key = getActiveBucket();
		String s = "default_coins";

		if (key != null && !key.equals("")) {
			s = key + "_coins";
		}

		return getPrice(s);	
	}
	public float getInapp() {
		String key = getActiveBucket();
		String s = "default_inapp";

		if (key != null && !key.equals("")) {
			s = key + "_inapp";
		}
		
		return getPrice(s);	
	}
	/**
	 * These overloads use the given prefix with no fallback; string concatenation turns a null
	 * code into the key "null_fishbucks".
	 */
	public float getBucks(String defaultCurrencyCode) {
		String key = defaultCurrencyCode;

			String s = key + "_fishbucks";
		
		return getPrice(s);	
	}

	public float getCoins(String defaultCurrencyCode) {	
		String key = defaultCurrencyCode;

			String s = key + "_coins";
		
		return getPrice(s);	
	}
	public float getInapp(String defaultCurrencyCode) {	
		String key = defaultCurrencyCode;

			String s = key + "_inapp";
		
		return getPrice(s);	
	}
  /**
   * Returns 0 when there is no buy-price map or no entry under the exact key, so a stored price of
   * 0 looks the same as a missing one.
   */
  public float  getPrice(String startsWith)
  {
	  HashMap<String, StoreItemPriceModel> priceMap =	 getBuyPrice();
	    if (priceMap == null) 
	    	return  0; 

		String s = startsWith;

		StoreItemPriceModel price = priceMap.get(s);
		float price_val = 0f;
		if(price != null)
		{
			price_val = price.getValue();
		}
		return price_val;
	  }

	  /**
	   * Lowercases the name, then removes spaces and underscores, e.g. "Gold Fish_2" becomes
	   * "goldfish2"; a null name throws NullPointerException.
	   */
	  public String getSourceName() {
			return getName().toLowerCase().replace(" ", "").replace("_", "");
		  }
	  
	/**
	 * Short.parseShort throws NumberFormatException when visible_id is null, non-numeric or
	 * outside -32768 to 32767.
	 */
	public short getVirtualItemId(){
		return Short.parseShort(visible_id);
	}

	public boolean isAnimatable() {
		
		boolean isAnimatable = false;
		try {
			String animateable = attributeMap.get("_animateable");
			if ((animateable != null) && animateable.equals("1") ){
				isAnimatable = true;
			}
		} catch (Exception e) {
			GapiLog.e("isAnimatable(StoreVirtualItem)", e);
		}
		return isAnimatable;

	}

	/**
	 * Walks from the category to its store; a null category or store throws NullPointerException.
	 */
	public String getStoreName() {
		return this.getCategory().store.getName();
	}
	
	/**
	 * Returns 0 when "_happiness" is absent, but a present non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, which nothing here catches; the integer
	 * getters below follow the same pattern with their own keys.
	 */
	public int getHappiness(){
		int happiness = 0;
		if (attributeMap.get("_happiness") != null)
			happiness = Integer.parseInt(attributeMap.get("_happiness"));
		return happiness;
	}


	public boolean getCanBreeded() {
		
		boolean breeded = false;
		String canbeBreeded = attributeMap.get("_canbebreeded");
		
		if ((canbeBreeded !=null) && (canbeBreeded.equals("1")))
			breeded = true;
		return breeded;
	}

	public boolean getIsLimitedTimeFish() {
		
		boolean is_limitedtime_fish = false;
		String islimitedtimefish = attributeMap.get("_islimitedtimefish");
		
		if ((islimitedtimefish !=null) && (islimitedtimefish.equals("1")))
			is_limitedtime_fish = true;
		return is_limitedtime_fish;
	}
	

	public int getTimeAdulthood(){
		int time = 0;
		if (attributeMap.get("_timetoadulthood") != null)
			time = Integer.parseInt(attributeMap.get("_timetoadulthood"));
		return time;
	}

	public int getTimeToBreed() {
		int time = 0;
		if (attributeMap.get("_timetobreed") != null)
			time = Integer.parseInt(attributeMap.get("_timetobreed"));
		return time;
	}

	public int getFishBuyXPs() {
		int fishXP = 0;
		if (attributeMap.get("_fish_buy_xp") != null)
			fishXP = Integer.parseInt(attributeMap.get("_fish_buy_xp"));
		return fishXP;
	}


	public String getParentX() {
		String parentX  =  "";
		if (attributeMap.get("_parentx") != null)
			parentX = attributeMap.get("_parentx");
		return parentX;
	}	
	public String getParentY() {
		String parentY  =  "";
		if (attributeMap.get("_parenty") != null)
			parentY = attributeMap.get("_parenty");
	    return parentY;
	}
	
	public int getXp() {
		int xp  = 0;
		if (attributeMap.get("_xp") != null)
			xp = Integer.parseInt(attributeMap.get("_xp"));
		return xp;
	}

	public int getFoodBrickTime() {
		int time = 0;
		if (attributeMap.get("_foodbricktime") != null)
			time = Integer.parseInt(attributeMap.get("_foodbricktime"));		
		return time;
	}
	
	public int getLevel() {
		int level = 0;
		if (attributeMap.get("_levelrequired") != null)
			level = Integer.parseInt(attributeMap.get("_levelrequired"));		
		return level;
	}
	
	public int getRewardPoints() {
		int rewardpoints = 0;
		if (attributeMap.get("_rewardpoints") != null)
			rewardpoints = Integer.parseInt(attributeMap.get("_rewardpoints"));		
		return rewardpoints;
	}
	
	public int getBonusPoints() {
		int bonuspoint = 0;
		if (attributeMap.get("_bonuspoint") != null)
			bonuspoint = Integer.parseInt(attributeMap.get("_bonuspoint"));		
		return bonuspoint;
	}
	
	public int getAnimationCount() {
		int animationCount = 0;
		if (attributeMap.get("_animationsetcount") != null)
			animationCount = Integer.parseInt(attributeMap.get("_animationsetcount"));		
		return animationCount;
	}
	
	/**
	 * Defaults used until showLimitedTimeFish replaces them from parsed data.
	 */
	private int maxStock = 1;
	private int reStockIn = 1;
	/**
	 * Reads the limit data from the item argument but writes into this object's fields. The
	 * attribute text, with "&#x0A;" entities stripped, must be a JSON array whose first object has
	 * a "Value" string that itself parses to a JSON object.
	 */
	public void showLimitedTimeFish(StoreVirtualItem item) {		
		String itemAttribute = item.getAttribute("_limitedtime_item_attributes");

		if (itemAttribute != null && itemAttribute.length() > 0) {
			itemAttribute = itemAttribute.replaceAll("&#x0A;", "");
			if (itemAttribute != null) {				
				JSONObject jsonObject = null;
				JSONArray jsonArray = null;

				// A parse error is logged and leaves jsonObject null; the finally block still runs
				// and then skips every stock update.
				try {
					jsonArray = new JSONArray(itemAttribute);					
					jsonObject = new JSONObject(jsonArray.getJSONObject(0).getString("Value"));
					
				} catch (JSONException e) {
					GapiLog.e("init(SpecialItem)", e);
					GapiLog.i("SpecialItem", e.toString());
				} finally {
					if (jsonObject != null) {
						if (jsonObject.has("sub_attributes")) {
							JSONArray subAttributes = null;
							JSONObject subAttr = null;
													
							try {
								// "sub_attributes" holds a JSON array as a string; only its first
								// element is read, and it is parsed again as an object.
								subAttributes = new JSONArray(jsonObject.getString("sub_attributes"));
								subAttr = new JSONObject(subAttributes.getString(0));
								
							} catch (JSONException e) {
								GapiLog.e("init(SpecialItem)", e);
								GapiLog.i("SpecialItem", e.toString());
							}
							
							if (subAttr != null) {
								String MaxStock = TapFishUtil.getValue(subAttr, "Max_stock", "");
								// This local shadows the field, hence the this. prefix when
								// assigning. The parse falls back to -1; both -1 and 0 become 1,
								// and any other value, other negatives included, is kept, e.g. "5"
								// gives a stock of 5.
								int maxStock = TapFishUtil.parseInt(MaxStock, -1); 
								if (maxStock == -1) {
									this.maxStock = 1;
								} else if (maxStock == 0) {
									this.maxStock = 1;
								}  else {
									this.maxStock = maxStock;
								}
								 							
								String reStockAfter = TapFishUtil.getValue(subAttr, "Re_Stock_After", "");
								// The restock value follows the same rule: "0" or unparsable text
								// yields 1.
								int restockAfter = TapFishUtil.parseInt(reStockAfter, -1); 
								if (restockAfter == -1) {
									this.reStockIn = 1;
								} else if (restockAfter == 0) {
									this.reStockIn = 1;
								}  else {
									this.reStockIn = restockAfter;
								}							
								String restockIn = "Restock in " + TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer(reStockIn*60*1000);
							}
						}
					}
				}
			}
		}
		
		// Runs on every path, so the in-store count is reset to maxStock even when nothing was
		// parsed; in that case the previous value stays, which is 1 on a new item.
		this.countInStore = maxStock;
    }
	 public int getMaxStock() {
		return maxStock;
	}
	
	public int getReStockIn() {
		return reStockIn;
	}
	
	/**
	 * Overwrites the count set by showLimitedTimeFish with no bounds check, so it can go below 0
	 * or above maxStock.
	 */
	public void setCountInStore(int countInStore) {
		this.countInStore = countInStore;
	}
	
	private int countInStore;	
	public int getCountInStore() {
		return countInStore;
	}
	
	
	StoreVirtualItem item;
	
	public StoreVirtualItem getItem() {
		return item;
	}
	

}
