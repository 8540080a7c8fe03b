/*
 * Caches per-trophy answers (claimed, record exists, unlocked, bought item count) and per-fish
 * bred status in maps keyed by visible id. Each answer is read once from the TrophyModel or the
 * data helper, then served from the map. A cached answer stays the same even if the underlying
 * state changes, until clearTrophiesInformation empties the maps. Null models give false or 0 and
 * are never cached.
 */
package com.zaldano.dreamfishseasons.trophies;

import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.HashMap;

public class TrophiesInformation 
{
	
	/**
	 * Key is the trophy visible id; the value is the result of TrophyModel.doesRecordExist at the
	 * first lookup.
	 */
	private HashMap<String, Boolean> trophyRecordStatus			= new HashMap<String, Boolean>();
	private HashMap<String, Boolean> trophyClaimedStatus		= new HashMap<String, Boolean>();
	private HashMap<String, Boolean> trophyUnlockStatus			= new HashMap<String, Boolean>();
	private HashMap<String, Integer> trophiesBoughtItemsCount	= new HashMap<String, Integer>();
	/**
	 * Unlike the four trophy maps, this map is not recreated by a clear, so fish caching stops for
	 * good on this instance once it is cleared.
	 */
	private HashMap<String, Boolean> fishBredStatus			= new HashMap<String, Boolean>();

	/**
	 * Empties the trophy maps and keeps them, and drops the fish-bred map entirely. After this,
	 * isfishBred returns false without querying the database.
	 */
	public void clearTrophiesInformation()
	{
		clearTrophyClaimedStatus();
		clearTrophyRecordStatus();
		clearTrophyUnlockStatus();
		clearTrophiesBoughtItemsCount();
		clearFishBredStatus();
	}

	private void clearFishBredStatus()
	{
		if(fishBredStatus!=null)
		{
			fishBredStatus.clear();
			// From here on fishBredStatus stays null, and the guard in isfishBred skips both the
			// cache and the database.
			fishBredStatus = null;
		}	
	}
	
	private void clearTrophiesBoughtItemsCount()
	{
		if(trophiesBoughtItemsCount!=null)
		{
			trophiesBoughtItemsCount.clear();
			// A fresh map replaces the emptied one, so later lookups cache again rather than
			// failing on a null map.
			trophiesBoughtItemsCount = new HashMap<String, Integer>();
		}	
	}

	private void clearTrophyClaimedStatus()
	{
		if(trophyClaimedStatus!=null)
		{
			trophyClaimedStatus.clear();
			trophyClaimedStatus = new HashMap<String, Boolean>();
		}	
	}

	private void clearTrophyRecordStatus()
	{
		if(trophyRecordStatus!=null)
		{
			trophyRecordStatus.clear();	
			trophyRecordStatus = new HashMap<String, Boolean>();
		}	
	}

	private void clearTrophyUnlockStatus()
	{
		if(trophyUnlockStatus!=null)
		{
			trophyUnlockStatus.clear();
			trophyUnlockStatus = new HashMap<String, Boolean>();
		}	
	}
	
	
	public boolean isTrophyClaimed(TrophyModel trophyModel) 
	{
		boolean isClaimed = false;

		if(trophyModel!=null)
		{
			String visibleId = trophyModel.getVisibleId();

			// containsKey is used rather than a null check on get, so a cached false is served
			// without a new database read.
			if(trophyClaimedStatus.containsKey(visibleId))
			{
				isClaimed = trophyClaimedStatus.get(visibleId);
			}
			else
			{
				// Only a cache miss reaches the model's database-backed claimed check; the result
				// is stored even when false.
				isClaimed = trophyModel.isClaimedDB();
				trophyClaimedStatus.put(visibleId, isClaimed);
			}
		}

		return isClaimed;
	}

	public boolean isTrophyRecordExist(TrophyModel trophyModel)
	{
		boolean isClaimed = false;

		if(trophyModel!=null)
		{
			String visibleId = trophyModel.getVisibleId();

			if(trophyRecordStatus.containsKey(visibleId))
			{
				isClaimed = trophyRecordStatus.get(visibleId);
			}
			else
			{
				isClaimed = trophyModel.doesRecordExist();
				trophyRecordStatus.put(visibleId, isClaimed);
			}
		}

		return isClaimed;
	}
	
	public boolean isTrophyUnlock(TrophyModel trophyModel)
	{
		boolean isClaimed = false;

		if(trophyModel!=null)
		{
			String visibleId = trophyModel.getVisibleId();

			if(trophyUnlockStatus.containsKey(visibleId))
			{
				isClaimed = trophyUnlockStatus.get(visibleId);
			}
			else
			{
				isClaimed = trophyModel.isUnlocked();
				trophyUnlockStatus.put(visibleId, isClaimed);
			}
		}

		return isClaimed;
	}
	
	public int getBoughtItemsCount(TrophyModel trophyModel) 
	{
		int count = 0;

		if(trophyModel!=null)
		{
			String visibleId = trophyModel.getVisibleId();

			if(trophiesBoughtItemsCount.containsKey(visibleId))
			{
				count = trophiesBoughtItemsCount.get(visibleId);
			}
			else
			{
				// The count is computed from the trophy's own required items and then fixed for
				// this visible id until the next clear.
				count = trophyModel.getBoughtItemsCount(trophyModel.getRequiredItems());
				trophiesBoughtItemsCount.put(visibleId, count);
			}
		}

		return count;
	}

	public boolean isfishBred(String fishVisibleId)
	{
		boolean isBred = false;
		
		if(fishBredStatus!=null)
		{
			if(fishBredStatus.containsKey(fishVisibleId))
			{
				isBred = fishBredStatus.get(fishVisibleId);
			}
			else
			{
				// A null map skips this branch, so no database query and no caching happen after a
				// clear.
				isBred = TapFishDataHelper.getInstance().isFishBred(fishVisibleId);
				fishBredStatus.put(fishVisibleId, isBred);
			}
			
		}
		return isBred;
	}
}
