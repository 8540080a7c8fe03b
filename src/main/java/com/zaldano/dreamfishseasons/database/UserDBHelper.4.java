package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

/**
 * Thin wrapper over one SQLiteDatabase. Every method checks that db is non-null and open first,
 * and returns false, null, 0 or an empty list when it is not.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler
{
	/**
	 * Shared instance, reset to null by onDestroy.
	 */
	protected static UserDBHelper userDBHelper = null;

	protected SQLiteDatabase db = null;
	
	public boolean updateActiveEvent(ActiveEventDB activeEvent) 
	{
		boolean isUpdated = false;

		try 
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues values = new ContentValues();
				values.put("event_version", Integer.valueOf(activeEvent.getEventVersion()));
				values.put("event_instance_no", Integer.valueOf(activeEvent.getEventInstance()));
				values.put("event_status", Integer.valueOf(activeEvent.getEventStatusOfRefundedItems()));
				values.put("event_leaderboard_version", activeEvent.getLeaderBoardVersion());
				values.put("event_rewards", activeEvent.getEventRewards());
				values.put("event_name", activeEvent.getEventName());
				values.put("event_end_time", Long.valueOf(activeEvent.getEndTime()));
				values.put("event_gifting_delay", Long.valueOf(activeEvent.getGiftsDelayTime()));
				values.put("event_rewards_tier_version", Short.valueOf(activeEvent.getRewardTierVersion()));
				values.put("event_specific_data", activeEvent.getEventSpecificData());
				values.put("event_unclaimed_rewards", activeEvent.getEventUnclaimedRewardsString());
				values.put("is_active", Integer.valueOf(activeEvent.getIsActive()));
				
				// Returns true only when a row with this primaryKey matched. A missing row gives
				// false, not an error.
				int numberOfUpdatedRows = db.update("active_event_table", values,
						"primaryKey=" + activeEvent.getPrimaryKey(), null);
				
				if (numberOfUpdatedRows > 0)
				{
					isUpdated = true;
				}
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isUpdated = false;
		} 
		
		return isUpdated;
	}
	
	public boolean insertGlobalRewardItem(EventGiftRewardItem eventGiftRewardItem) 
	{
		boolean isInserted = false;

		try
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues values = new ContentValues();
				values.put("reward_type", eventGiftRewardItem.getRewardType());
				values.put("unused_reward_primary_key", Integer.valueOf(eventGiftRewardItem.getUnusedItemPrimaryKey()));
				values.put("reward_value", Integer.valueOf(eventGiftRewardItem.getCurrencyValue()));
				values.put("reward_item_store_id", Integer.valueOf(eventGiftRewardItem.getStoreId()));
				values.put("reward_item_cat_id", Integer.valueOf(eventGiftRewardItem.getCatId()));
				values.put("reward_item_virtual_id", Integer.valueOf(eventGiftRewardItem.getVirtualItemId()));
				values.put("event_name", eventGiftRewardItem.getSenderName());
				values.put("refund_item_name", eventGiftRewardItem.getRefundedItemName());
				values.put("percentage", eventGiftRewardItem.getPercentage());
				
				// insert returns -1 on failure. Otherwise the new row id is stored back on the
				// item, because deleteEventGiftRewardItem later deletes by that key.
				int primaryKey = (int) db.insert("gifitng_rewards_table", null, values);
				
				if (primaryKey != -1) 
				{
					eventGiftRewardItem.setTuplePrimarykey(primaryKey);
					isInserted = true;
				}
			}
		}
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isInserted = false;
		}
		
		return isInserted;
	}
	
	public boolean deleteActiveEvent(ActiveEventDB activeEvent) 
	{
		boolean isDeleted = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				int rowsDeleted = db.delete("active_event_table", "primaryKey = ?", 
						new String[] { String.valueOf(activeEvent.getPrimaryKey()) });
				
				if (rowsDeleted > 0) 
				{
					isDeleted = true;
				}
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isDeleted = false;
		}
		
		return isDeleted;
	}

	/**
	 * Writes only is_active. Unlike its neighbours, this method has no try/catch, so exceptions
	 * from update reach the caller.
	 */
	public boolean markEventInActive(ActiveEventDB activeEvent) 
	{
		boolean isUpdated = false;
		
		if(db != null && db.isOpen()) 
		{
			ContentValues contentValues = new ContentValues();
			
			contentValues.put("is_active", Integer.valueOf(activeEvent.getIsActive()));
			
			int rowsEffected = db.update("active_event_table", contentValues, 
					"primaryKey = ?", new String[] { String.valueOf(activeEvent.getPrimaryKey()) });
			
			if (rowsEffected > 0) 
			{
				isUpdated = true;
			}
		}
		return isUpdated;
	}
	
	public boolean deleteNewEventTableRecords(int currentEventUniqueId) 
	{
		boolean deleted = false;
		try 
		{
			if(db != null && db.isOpen()) 
			{
				// Removes every row belonging to any other event, keeping only rows whose event_id
				// equals currentEventUniqueId.
				String query = "event_id <> ?";
				String[] queryArguments = {String.valueOf(currentEventUniqueId)};
				
				db.delete("tf_new_event_1", query, queryArguments);
				
				// True as soon as the delete runs, even when no rows matched.
				deleted = true;
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			deleted = false;
		} 
		
		return deleted;
	}

	public boolean deleteEventGiftRewardItem(EventGiftRewardItem eventGiftRewardItem) 
	{
		boolean deleted = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				// Reports true whether or not a row with this key existed.
				db.delete("gifitng_rewards_table", "primaryKey = ?", 
						new String[] { String.valueOf(eventGiftRewardItem.getTuplePrimarykey()) });
				
				deleted = true;
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			deleted = false;
		}
		
		return deleted;
	}
	
	
	public LevelDB retrieveLevelInfo(int lvl)
	{
		LevelDB levelDB = null;
		Cursor cursor = null;
		
		try
		{
			if(db != null && db.isOpen()) 
			{
				// Returns null when no row has this lid. The columns are read by position 0 to 4,
				// so the Level table must keep the order lid, required_xp, title, reward_coins,
				// reward_bucks.
				String query = "select * from Level where  lid=" + lvl;
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return levelDB;
	}
	
	
	/**
	 * Returns an empty list, never null, when the database is unavailable or the query fails.
	 * Columns are looked up by name here.
	 */
	public ArrayList<LevelDB> retrieveLevelDetailsFromDB()
	{
		LevelDB levelDB;
		String query;
		Cursor cursor = null;
		ArrayList<LevelDB> levelDetails = new ArrayList<LevelDB>();
				
		try
		{
			if(db != null && db.isOpen()) 
			{
				query = "select * from " + "Level";
				cursor = db.rawQuery(query, null);
				
				while(cursor.moveToNext()) 
				{
					levelDB = new LevelDB();
					
					levelDB.setLid(cursor.getInt(cursor.getColumnIndex("lid")));
					levelDB.setRequiredXp(cursor.getInt(cursor.getColumnIndex("required_xp")));
					levelDB.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					levelDB.setReward_coins(cursor.getInt(cursor.getColumnIndex("reward_coins")));
					levelDB.setReward_bucks(cursor.getInt(cursor.getColumnIndex("reward_bucks")));
					
					levelDetails.add(levelDB);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}

		return levelDetails;
	}	
		
	
	public LevelDB getLevelByXp( long xp )
	{
		LevelDB levelDB = null;
		Cursor cursor = null;
		
		try
		{
			if(db != null && db.isOpen()) 
			{
				// Picks the highest lid whose required_xp is at most xp. For example, with levels
				// 1, 2 and 3 needing 0, 100 and 250 xp, an xp of 180 yields level 2. Returns null
				// when xp is below every threshold.
				String query = "select * from Level where  required_xp <= " + xp + " order by lid desc limit 1";
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return levelDB;
	}

	public ArrayList<BreedingTank> populateAllCages() 
	{
		return populateAllCages("breedfish");
	}
	
	/**
	 * Returns null, not an empty list, when the database is unavailable. If a row fails partway,
	 * the rows read before it are still returned. Columns are read by position 0 to 8.
	 */
	protected ArrayList<BreedingTank> populateAllCages(String tanksTableName) 
	{
		BreedingTank breedDB;
		StoreVirtualItem fish1Item;
		StoreVirtualItem fish2Item;
		Cursor cursor = null;
		ArrayList<BreedingTank> breedDBs = null;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				cursor = db.rawQuery("select * from " + tanksTableName, null);
				// Sized from the row count so the list does not grow while rows are added.
				breedDBs = new ArrayList<BreedingTank>(cursor.getCount() + 1);
				
				if (cursor.moveToFirst()) 
				{
					do 
					{
						breedDB = new BreedingTank();
						breedDB.setObjId(cursor.getInt(0));
						breedDB.setAviaryStatus(cursor.getInt(1));
						breedDB.setPrice(cursor.getInt(2));
						breedDB.setPriceType(cursor.getInt(3));
						
						final short fish1Id = cursor.getShort(4);
						final short fish2Id = cursor.getShort(5);
						
						breedDB.setFish1Id(fish1Id);
						breedDB.setFish2Id(fish2Id);
						breedDB.setFish3Id(cursor.getString(6));

						// Each fish id is resolved to its store item once, while the row is
						// loaded.
						fish1Item = TapFishUtil.getFishVirtualItemByID(fish1Id);
						fish2Item = TapFishUtil.getFishVirtualItemByID(fish2Id);
						
						breedDB.setFish1Item(fish1Item);
						breedDB.setFish2Item(fish2Item);
						
						breedDB.setTime(cursor.getLong(7));
						breedDB.setIsSpeedupValid(cursor.getInt(8));
						
						breedDBs.add(breedDB);
					} 
					while (cursor.moveToNext() == true);
				}
			}
		}
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		} 
		finally 
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		return breedDBs;
	}
	
	/**
	 * Counts rows by stepping through the cursor. Returns 0 for an empty table, an unavailable
	 * database or an error.
	 */
	public int getTrainingEventTanksCount() 
	{
		int noOfTanks = 0;
		Cursor cursor = null;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				String query = "select * from " + "tf_train_event_tanks";
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					do 
					{
						++noOfTanks;
					} 
					while (cursor.moveToNext() == true);
				}
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		} 
		finally 
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return noOfTanks;
	}
		
	/**
	 * The tank update and the user update share one transaction. If updateUser throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls the tank row back, and the method
	 * returns false.
	 */
	public boolean setBreedingCageUnlockedAndUpdateUser(int id, BreedingTank breedDB) 
	{
		boolean unlocked = false;
		
		if(db != null)
		{
			try 
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					unlocked = setBreedingCageUnlocked("breedfish", id, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} 
			catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				unlocked = false;
			}
			finally
			{
				// endTransaction is only called while the database is still open, so a connection
				// closed mid-call does not throw again from finally.
				if(db.isOpen())
				{
					db.endTransaction();
				}
			}
		}
		return unlocked;
	}
	
	/**
	 * This method has no try/catch of its own, so exceptions reach the caller;
	 * setBreedingCageUnlockedAndUpdateUser catches them and rolls back. Returns true only when a
	 * row with this obj_id exists.
	 */
	protected boolean setBreedingCageUnlocked(String tankTableName, int id, BreedingTank breedDB) 
	{
		boolean unlocked = false;
		
		if(db != null && db.isOpen())
		{
			ContentValues contentValues = new ContentValues();
			
			contentValues.put("aviary_status", Integer.valueOf(breedDB.getAviaryStatus()));
			contentValues.put("price", Integer.valueOf(breedDB.getPrice()));
			contentValues.put("price_type", Integer.valueOf(breedDB.getPriceType()));
			contentValues.put("fish1_id", Short.valueOf(breedDB.getFish1Id()));
			contentValues.put("fish2_id", Short.valueOf(breedDB.getFish2Id()));
			contentValues.put("fish3_id", breedDB.getFish3Id());
			contentValues.put("time", Long.valueOf(breedDB.getTime()));
			contentValues.put("is_speedup_valid", Integer.valueOf(breedDB.getIsSpeedupValid()));
			int rowsEffected = db.update(tankTableName, contentValues, " obj_id= ?", new String[] { String.valueOf(id) });
			
			if (rowsEffected > 0)
			{
				unlocked = true;
			}
		}
		
		return unlocked;
	}
	
	public boolean updateBreedFishTime(int id, BreedingTank breedDB) 
	{
		return updateBreedTank("breedfish", id, breedDB);
	}

	/**
	 * Writes the same columns as setBreedingCageUnlocked, but catches its own exceptions and
	 * returns false instead of throwing.
	 */
	protected boolean updateBreedTank(String tableName, int id, BreedingTank breedDB) 
	{
		boolean isUpdated = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues contentValues = new ContentValues();
				
				contentValues.put("aviary_status", Integer.valueOf(breedDB.getAviaryStatus()));
				contentValues.put("price", Integer.valueOf(breedDB.getPrice()));
				contentValues.put("price_type", Integer.valueOf(breedDB.getPriceType()));
				contentValues.put("fish1_id", Short.valueOf(breedDB.getFish1Id()));
				contentValues.put("fish2_id", Short.valueOf(breedDB.getFish2Id()));
				contentValues.put("fish3_id", breedDB.getFish3Id());
				contentValues.put("time", Long.valueOf(breedDB.getTime()));
				contentValues.put("is_speedup_valid", Integer.valueOf(breedDB.getIsSpeedupValid()));
				
				int rowsEffected = db.update(tableName, contentValues, " obj_id= ?", 
						new String[] { String.valueOf(id) });
				
				if (rowsEffected > 0) 
				{
					isUpdated = true;
				}
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isUpdated = false;
		}
		
		return isUpdated;
	}
	
	/**
	 * All four tank rows are reset in one transaction, so either all commit or none do. The result
	 * is true even if some obj_id rows are absent, because the update counts are not checked.
	 */
	public boolean resetTrainingBreedTanks() 
	{
		boolean reset = false;
		
		if(db != null)
		{
			try 
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					
					cv.put("aviary_status", Integer.valueOf(701));
					cv.put("price", Integer.valueOf(0));
					cv.put("price_type", Integer.valueOf(0));
					// The fish ids are stored as the string "0", while updateBreedTank stores them
					// as shorts.
					cv.put("fish1_id", "0");
					cv.put("fish2_id", "0");
					cv.put("fish3_id", "0");
					cv.put("time", Integer.valueOf(0));
					cv.put("is_speedup_valid", Integer.valueOf(1));
					
					// Reset the four training tanks to the same default values
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "1" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "2" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "3" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "4" });
					
					reset = true;
					db.setTransactionSuccessful();
				}
			} 
			catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				reset = false;
			}
			finally 
			{
				if(db.isOpen())
				{
					db.endTransaction();
				}
			}
		}
		return reset;
	}
	
	public boolean removeFromInventory(InventoryDB inventorydb)
	{
		boolean removedFromInventory = false;
		
		try
		{
			if(db != null && db.isOpen())
			{
				// Reports true whether or not a matching Inventory row existed.
				db.delete("Inventory", "primaryKey = ?",
						new String[] { String.valueOf(inventorydb.getPrimaryKey()) });
				
				removedFromInventory = true;
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			removedFromInventory = false;
		}
		
		return removedFromInventory;
	}
	
	/**
	 * Clears both the connection and the shared static reference. After this call, every method
	 * here takes its unavailable-database path.
	 */
	public void onDestroy()
	{
		closeConnection();
		db = null;
		userDBHelper = null;
	}
}
