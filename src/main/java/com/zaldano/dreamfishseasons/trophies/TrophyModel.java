/*
 * Holds one trophy built from a store virtual item's attributes. buildTrophy reads the reward,
 * unlock-list and timing attributes and checks them; it calls the private constructor only if
 * every check passes and returns null otherwise. The constructor turns the comma-separated unlock
 * list into StoreVirtualItem entries and loads the claimed flag and chance counts from
 * TapFishDataHelper once. Unlock, claim and record checks query TapFishDataHelper again on each
 * call. isExpired and getRemainingTime compare the start time plus the hour count with
 * GameTimeUtil's current time, treating both as seconds.
 */
package com.zaldano.dreamfishseasons.trophies;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class TrophyModel
{
	private String visibleId = "";
	private String name = "";
	private ArrayList<StoreVirtualItem> requiredItems;
	private String rewardType = "";
	private String rewardValue = "";
	private boolean isClaimed;
	private boolean timeLimited = false;
	private String trophyType = "";
	/**
	 * Overwritten by every getBoughtItemsCount call, so it holds only the most recent count.
	 */
	private int boughtItemsCount = 0;
	private boolean isPrompted;
	private int numHours;
	/**
	 * Kept in seconds, because the constructor divides the parsed time by 1000; isExpired adds
	 * numHours * 3600 to it.
	 */
	private long startTime;
	private StoreVirtualItem vItem;
	private boolean isMarkedAsUnlocked;
	private boolean markAsSet;
	/**
	 * Both chance counts are clamped by their setters, so they are never negative.
	 */
	private int awardChances;
	private int consumedChances;
	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	public int getConsumedChances()
	{
		return consumedChances;
	}

	/**
	 * Zero or negative input is stored as 0, so -3 becomes 0 while 5 stays 5.
	 */
	public void setConsumedChances(int consumedChances)
	{
		if(consumedChances > 0)
		{
			this.consumedChances = consumedChances;
		}
		else
		{
			this.consumedChances = 0;
		}
	}
	public int getAwardChances()
	{
		return awardChances;
	}
	public void setAwardChances(int awardChances)
	{
		if(awardChances > 0)
		{
			this.awardChances = awardChances;
		}
		else
		{
			this.awardChances = 0;
		}
	}
	public boolean markAsSet()
	{
		return markAsSet;
	}

	public void setMarkAsSet(boolean chancesSet)
	{
		this.markAsSet = chancesSet;
	}
	
	public boolean isMarkedAsUnlocked()
	{
		return isMarkedAsUnlocked;
	}

	public void setMarkedAsUnlocked(boolean isMarkedAsUnlocked)
	{
		this.isMarkedAsUnlocked = isMarkedAsUnlocked;
	}
	public void setClaimed(boolean isClaimed) {
		this.isClaimed = isClaimed;
	}
	public boolean isClaimed()
	{
		return isClaimed;
	}
	/**
	 * Unlike isClaimed, this reads the stored claim state on every call, so it can differ from the
	 * flag cached by the constructor or setClaimed.
	 */
	public boolean isClaimedDB() {
		return TapFishDataHelper.getInstance().isTrophyClaimed(this.visibleId);
	}
	/**
	 * Uses equals against each non-null required item. A null argument gives false, and an
	 * exception during the scan is logged and also gives false.
	 */
	public boolean doesContainsItem(StoreVirtualItem vi)
	{
		boolean doesContain = false;
		try
		{
			if(null != vi)
			{
				for(Iterator<StoreVirtualItem> iterator = requiredItems.iterator(); iterator.hasNext();)
				{
					StoreVirtualItem item = iterator.next();
					if(null != item && item.equals(vi))
					{
						doesContain = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TrophyModel", e);
		}
		return doesContain;
	}
	/**
	 * Returns false only for null input, a string that splits into no parts (such as ","), or an
	 * entry of the form a_b_c whose third part names an id that getStoreItem cannot find. The
	 * store and category parts are not used here. Entries without exactly three parts are skipped,
	 * and a parse error in one entry is logged and ignored. For example, "1_0_15,bad" checks only
	 * id 15.
	 */
	public static boolean checkItems(String items)
	{
		try
		{
			boolean isValid = false;
			String temp[] = items.split(",");
			if(temp.length == 0)
			{
				isValid = false;
			}
			else
			{
				isValid = true;
				for(int i = 0; i < temp.length; i++)
				{
					String[] vids = temp[i].split("_");
					if(vids.length == 3)
					{
						try 
						{
							short itemId = TapFishUtil.parseShort(vids[2]);
							IStoreModel vi = getStoreItem(itemId);
							if(vi == null)return false;
						}
						catch (Exception e)
						{
							GapiLog.e(TrophyModel.class.getName(), e);
						}
					}
				}
			}
			return isValid;
		}
		catch (Exception e)
		{
			GapiLog.e("TrophyModel", e);
			return false;
		}
	}
	/**
	 * Returns null when Gapi has no instance, no stores are loaded, or store 2 or its category 0
	 * is missing or empty; otherwise it returns the item lookup result for itemId.
	 */
	public static IStoreItemModel getStoreItem(short itemId)
	{
		IStoreItemModel item = null;
		if(Gapi.getInstance() != null && 
		   Gapi.getInstance().getStoreModelList() != null && 
		   Gapi.getInstance().getStoreModelList().size() > 0)
		{
			//items are looked up in store no 2
			StoreModel store = Gapi.getInstance().getStoreModel((short)2);
			if(store != null && store.categoryList != null &&
			   store.categoryList.size() > 0)
			{
				//items are looked up in category no 0
				StoreCategoryModel cat = store.getStoreCatogoryModel((short)0);
				if(cat != null && cat.items != null && cat.items.size() > 0)
				{
					item = cat.getStoreItemModel(itemId);
				}
			}
		}
		return item;
	}
	/**
	 * Returns null for a null item or a reward type other than VIRTUALITEM, COINS, BUCKS or XP
	 * (case-insensitive). It also returns null when a VIRTUALITEM reward does not resolve to an
	 * existing item, when the reward value, unlock list or trophy type is missing, or when
	 * checkItems rejects the list. Hours, start time and the time-limited flag default to "0".
	 */
	public static TrophyModel buildTrophy(StoreVirtualItem vi)
	{
		if(vi == null) return null;
		TrophyModel model = null;

		String name = TapFishUtil.strVal(vi.getName(), "");
		String numOfHours = TapFishUtil.strVal(vi.getAttribute("_no_of_hours"), "0");
		String startTime = TapFishUtil.strVal(vi.getAttribute("_start_time"), "0");
		String timeLimited = TapFishUtil. strVal(vi.getAttribute("_time_limited"), "0");
		String visibleId = TapFishUtil.strVal(vi.visible_id, null);
		String itemsToUnlock = TapFishUtil.strVal(vi.getAttribute("_items_to_unlock"), null);
		String trophyType = TapFishUtil.strVal(vi.getAttribute("_trophy_type"), null);
		String rewardType = TapFishUtil.strVal(vi.getAttribute("_reward_type"), null);
		String rewardValue = TapFishUtil.strVal(vi.getAttribute("_reward_value"), null);

		if(rewardType != null &&
		   (rewardType.equalsIgnoreCase("VIRTUALITEM") ||
		   rewardType.equalsIgnoreCase("COINS") ||
		   rewardType.equalsIgnoreCase("BUCKS") ||
		   rewardType.equalsIgnoreCase("XP")))
		{
			if (rewardType.equalsIgnoreCase("COINS") ||
				rewardType.equalsIgnoreCase("BUCKS") ||
				rewardType.equalsIgnoreCase("XP"))
			{
				// Negative amounts are made positive but kept as a string, so a reward value of
				// "-50" becomes "50".
				int value = TapFishUtil.parseInt(rewardValue);
				if (value < 0)
				{
					rewardValue = value * (-1) + "";
				}
			}
			if(rewardType.equalsIgnoreCase("VIRTUALITEM"))
			{
				if(rewardValue == null) return null;
				// A value such as "1_3_42" gives store 1, category 3 and item 42. Tokens after the
				// third are ignored.
				String[] tokens = rewardValue.split("_");
				if(tokens.length < 3) return null;
				short storeId = TapFishUtil.parseShort(tokens[0]);
				short categoryId = TapFishUtil.parseShort(tokens[1]);
				short itemId = TapFishUtil.parseShort(tokens[2]);
				StoreVirtualItem refVItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
				if(refVItem == null) return null;
			}
			if(rewardValue != null && itemsToUnlock != null && trophyType != null && rewardType != null)
			{
				//To validate items for existing 
				boolean isValid = checkItems(itemsToUnlock);
				if(isValid)
				{
					model = new TrophyModel(visibleId, name, numOfHours, startTime, rewardType, rewardValue, timeLimited, trophyType, itemsToUnlock);
				}
			}
		}
		return model;
	}
	public boolean getIsPrompted()
	{
		return isPrompted;
	}
	public void setIsPrompted(boolean isPrompted)
	{
		this.isPrompted = isPrompted;
	}
	/**
	 * The trophy counts as unlocked when the owned count equals the list size. Entries dropped
	 * while the list was parsed therefore do not count toward the target.
	 */
	public boolean isUnlocked()
	{
		return (getBoughtItemsCount(this.requiredItems) == this.requiredItems.size());
	}
	public boolean doesRecordExist()
	{
		return TapFishDataHelper.getInstance().doesTrophyRecordExist(this.visibleId);
	}
	/**
	 * If any step throws, the error is logged and the remaining fields keep their defaults, so the
	 * model is still created.
	 */
	private TrophyModel(	String visible_id,
							String name, 
							String hours,
							String start_time,
							String reward_Type, 
							String reward_value, 
							String time_limitd,  
							String trophy_type, 
							String itemsToUnlock)
	{
		requiredItems = new ArrayList<StoreVirtualItem>();
		isPrompted = false;
		try
		{
			visibleId = visible_id;
			this.name = name;
			numHours = TapFishUtil.parseInt(hours);
			// Converts milliseconds to seconds to match the game clock used in isExpired and
			// getRemainingTime.
			startTime = Util.getZoneIndependentTime(start_time)/1000;
			this.rewardType = reward_Type;
			this.rewardValue = reward_value;
			// Only the exact string "1" marks the trophy as time limited; any other value,
			// including "true", leaves it unlimited.
			this.timeLimited = time_limitd.equals("1")?true:false;
			this.trophyType = trophy_type;
			isPrompted = false;
			if(null != itemsToUnlock)
			{
				String[] items = itemsToUnlock.split(",");
				for(int i = 0; i < items.length; i++)
				{
					addCorrespondingItemToList(items[i]);
				}
			}
			// The claim state and chance counts are read once here; later changes go through the
			// setters or isClaimedDB.
			isClaimed = TapFishDataHelper.getInstance().isTrophyClaimed(this.visibleId);
			setAwardChances(TapFishDataHelper.getInstance().getAwardedChances(this.visibleId));
			setConsumedChances(TapFishDataHelper.getInstance().getConsumedChances(this.visibleId));
		}
		catch (Exception e)
		{
			GapiLog.e("TrophyModel", e);
		}
	}
	/**
	 * Entries that do not split into exactly three underscore parts are dropped. Items from store
	 * 2 come from the GapiConfig category map, keyed by the category id as a string, and the
	 * proxy's clone is what gets stored. Items from other stores come from
	 * TapFishUtil.getVirtualItem, and whatever that returns is added. A failed cast or a missing
	 * category is logged, and the entry is skipped.
	 */
	private void addCorrespondingItemToList(String item)
	{
		String[] vids = item.split("_");
		int length = vids.length;
		try
		{
			StoreVirtualItem vi;
			if(length == 3)
			{
				short storeId = TapFishUtil.parseShort(vids[0]);
				short categoryId = TapFishUtil.parseShort(vids[1]);
				short itemId = TapFishUtil.parseShort(vids[2]);
				if(storeId != 2){
					vi = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
				}else{
					StoreCategoryModel category = GapiConfig.getInstance().getStoreModel(storeId).getCategoryList().get(categoryId+"");
					StoreVirtualItemBreededProxy svi = (StoreVirtualItemBreededProxy)category.getStoreItemModel(itemId);
					vi =  svi.getSVIClone();
				}
				requiredItems.add(vi);
			}
		}
		catch (Exception e)
		{
			GapiLog.e(TrophyModel.class.getName(), e );
		}
	}
	/**
	 * Stores the count in boughtItemsCount as well as returning it.
	 */
	public int getBoughtItemsCount(ArrayList<StoreVirtualItem> itemsToUnlock)
	{
		boughtItemsCount = TapFishDataHelper.getInstance().countAllExistingVirtualItems(itemsToUnlock);
		return boughtItemsCount;
	}

	public String getName()
	{
		return name;
	}

	public String getRewardType()
	{
		return rewardType;
	}

	public String getRewardValue()
	{
		return rewardValue;
	}

	public boolean isTimeLimited()
	{
		return timeLimited;
	}

	public String getTrophyType()
	{
		return trophyType;
	}

	public ArrayList<StoreVirtualItem> getRequiredItems()
	{
		return requiredItems;
	}

	public String getVisibleId()
	{
		return visibleId;
	}

	/**
	 * Claimed, marked-unlocked and non-time-limited trophies never expire. Otherwise the trophy
	 * expires once the current time reaches startTime + numHours * 3600. For example, start 1000
	 * with 2 hours ends at 8200, so it is expired at 8200 and not at 8199.
	 */
	public boolean isExpired()
	{
		boolean isExpired = false;
		
		if(isClaimed)
		{
			isExpired = false;
		}
		else if(isMarkedAsUnlocked)
		{
			isExpired = false;
		}
		else if(!timeLimited)
		{
			isExpired = false;
		}
		else
		{
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			long totalActiveTime_sec = startTime + (numHours * 60 * 60);
			
			if(totalActiveTime_sec > currentTime)
			{
				isExpired = false;
			}
			else
			{
				isExpired = true;
			}
		}
		return isExpired;
	}
	
	/**
	 * Seconds are dropped. 90061000 ms gives 90061 s, which is 1 day, 1 hour and 1 minute,
	 * producing "1 Days, 1 Hours and 1 Minutes Remaining.". Anything under a minute, including
	 * negative input, returns an empty string.
	 */
	public String getTime(long millis)
	{
		long sec = millis/1000;
		int min = (int)((sec%3600)/60);
		int hour = (int)((sec/3600)%24);
		int day = (int)(sec/3600)/24;

		StringBuilder str = new StringBuilder();
		if(day > 0)
		{
			str.append(day);
			str.append(" Days, ");
		}
		if(hour > 0 || day > 0)
		{
			str.append(hour);
			str.append(" Hours and ");
		}
		if(min > 0 || hour > 0 || day > 0)
		{
			str.append(min);
			str.append(" Minutes Remaining.");
		}

		return str.toString();
	}
	
	public String getRemainingTime()
	{
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		// The difference is in seconds and is scaled to milliseconds only because getTime expects
		// milliseconds; after expiry the result is an empty string.
		long totalActiveTime_milliSec = (startTime + (numHours * 60 * 60))-currentTime;
		totalActiveTime_milliSec = totalActiveTime_milliSec * 1000;
		return getTime(totalActiveTime_milliSec);
	}

	public void setvItem(StoreVirtualItem vItem) {
		this.vItem = vItem;
	}

	public StoreVirtualItem getvItem() {
		return vItem;
	}
}
