package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler
{
	/**
	 * Set outside this class. Every method checks it is non-null and open, and returns its default
	 * value otherwise.
	 */
	protected SQLiteDatabase db = null;

	// Orders fish by name, descending and case-insensitive
	public class Comparetor implements Comparator<Object>
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			// Both arguments must be FishDB, or the cast throws.
			FishDB e1 = (FishDB) o1;
			FishDB e2 = (FishDB) o2;

			// A null name on either fish throws. Example: "bob" against "Alice" gives -1, so bob
			// sorts first.
			if (e1.name.compareToIgnoreCase(e2.name) > 0)
				return -1;
			else if (e1.name.compareToIgnoreCase(e2.name) < 0)
				return 1;
			return 0;
		}
	}

	public boolean db_isPartOfEventRecording(TapFishConstant.eventAttractionItemType iType,
			String id)
	{
		Cursor cur = null;
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				String query = "SELECT * FROM tp_events_record WHERE item_type="
						+ iType.eventType()
						+ " AND item_id=?";
				cur = db.rawQuery(query, new String[] { id });
				// Any matching row counts. Columns are not read.
				if (cur.moveToFirst())
				{
					status = true;
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return status;

	}

	public int db_addEventRecordItem(String id)
	{
		int iIDFromDb = -1;
		try
		{
			if (db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("item_id", id);
				long result = db.insert("tp_events_item_record", null, values);
				// insert returns the new row id, or -1 on failure. The row id is narrowed to int.
				// A closed database also returns -1.
				iIDFromDb = (int) result;
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			iIDFromDb = -1;
		}
		return iIDFromDb;
	}

	public boolean db_insertRecordEvent(TapFishConstant.eventAttractionItemType iType, String id)
	{
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("item_id", id);
				values.put("item_type", iType.eventType());
				values.put("item_count", 0);
				status = (int) db.insert("tp_events_record", null, values) > 1;
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		}
		return status;
	}

	public boolean db_isVirtualItemPresentInGameState(int virtualItemID,
			int storeID)
	{
		String sqlStatmt = "";
		// Only the low byte picks the table, while the query filters on the full id. Example:
		// storeID 257 casts to 1, so it searches Background with store_id=257. Stores 2 and 5 both
		// live in the Fish table.
		switch ((byte) storeID)
		{
		case (byte) 0x01:
			sqlStatmt = "SELECT * FROM Background"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;

		case (byte) 0x02:
			sqlStatmt = "SELECT * FROM Fish"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;

		case (byte) 0x04:
			sqlStatmt = "SELECT * FROM Decoration"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;

		case (byte) 0x05:
			sqlStatmt = "SELECT * FROM Fish"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;

		case (byte) 0x06:
			sqlStatmt = "SELECT * FROM Plant"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;
		case (byte) 0x07:
			sqlStatmt = "SELECT * FROM FoodBrick"
					+ " WHERE virtualitem_id=" + virtualItemID + " AND "
					+ "store_id" + "=" + storeID;
			break;

		}
		Cursor cur = null;
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				cur = db.rawQuery(sqlStatmt, null);
				if (cur.moveToFirst())
				{
					status = true;
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper",e);
			return false;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return status;
	}

	public boolean db_isVitemPresentInInventory(int virtualItemID, int storeID)
	{
		boolean status = false;
		Cursor cur = null;
		try
		{
			if (db != null && db.isOpen())
			{
				String query = "SELECT * FROM "
						+ "Inventory" + " WHERE "
						+ "virtualitem_id" + "="
						+ virtualItemID + " AND " + "store_id"
						+ " = " + storeID;
				cur = db.rawQuery(query, null);
				if (cur.moveToFirst())
				{
					status = true;
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper",e);
			return false;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return status;
	}

	public boolean db_setEventTutorialDoneFor(String eventId)
	{
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("is_tutorial_done", 1);
				int updateStatus = db.update(
						"tp_events_info", values,
						" current_event_id = ?", new String[] { eventId });
				// True only when exactly one row changed. No match, or several rows updated,
				// returns false even though the several rows are still written.
				status = updateStatus == 1;
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		}
		return status;
	}

	public boolean db_isCurrentEventTutorialDone(String eventId)
	{
		Cursor cur = null;
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				String query = "SELECT * FROM "
						+ "tp_events_info" + " WHERE "
						+ "current_event_id" + " = ?";
				cur = db.rawQuery(query, new String[] { eventId });
				if (cur.moveToFirst())
				{
					// Reads column index 4 of SELECT *, so this depends on the column order of
					// tp_events_info. Only the first matching row counts.
					if (cur.getInt(4) == 1)
					{
						status = true;
					} else
					{
						status = false;
					}
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}

		return status;
	}

	public boolean db_getPrimaryFishType(String eventId)
	{
		Cursor cur = null;
		boolean status = false;
		try
		{
			if (db != null && db.isOpen())
			{
				String query = "SELECT * FROM "
						+ "tp_events_info" + " WHERE "
						+ "current_event_id" + " = ?";
				cur = db.rawQuery(query, new String[] { eventId });
				if (cur.moveToFirst())
				{
					// Reads column index 3 of SELECT *, so this depends on the column order of
					// tp_events_info.
					if (cur.getInt(3) == 1)
					{
						status = true;
					} else
					{
						status = false;
					}
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}

		return status;
	}

	public int db_getEventCountFor(TapFishConstant.eventAttractionItemType eType,
			String fishId)
	{
		// A missing record, a closed database and an error all return 0, so callers cannot tell
		// them apart.
		int count = 0;
		Cursor cur = null;
		try
		{
			if (db != null && db.isOpen())
			{
				String query = "SELECT item_count FROM tp_events_record WHERE item_type = "
						+ eType.eventType()
						+ " AND item_id = ?";
				cur = db.rawQuery(query, new String[] { fishId });

				if (cur.moveToFirst())
				{
					count = cur.getInt(0);
				}
			}
		} catch (Exception e)
		{
			GapiLog.e("TapFishDataHelper", e);
			return 0;
		} finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return count;
	}

	public void setEventRewardClaimedAndUpdateUser(
			TapFishConstant.eventAttractionItemType eType, String item_id, int reward)
	{
		if (db != null)
		{
			try
			{

				if (db.isOpen())
				{
					// The reward update and the user update commit together. If updateUser throws,
					// setTransactionSuccessful is skipped and endTransaction rolls the reward
					// back.
					db.beginTransaction();
					setEventRewardClaimed(eType,item_id,reward);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} catch (Exception e)
			{
				GapiLog.e("UserDBHelper", e);
			} finally
			{
				if (db.isOpen())
					db.endTransaction();
			}
		}
	}

	/**
	 * No try here: exceptions reach the caller so its transaction can roll back.
	 */
	private void setEventRewardClaimed(TapFishConstant.eventAttractionItemType eType, String item_id,int reward)
	{
		if (db != null && db.isOpen())
		{
		    String query = "UPDATE tp_events_record SET item_count = item_count+"+reward+" WHERE item_id=? AND item_type="+eType.eventType();
			db.execSQL(query, new Object[] { item_id });
		}
	}
	
	public void db_incrementEventCountFor(TapFishConstant.eventAttractionItemType eType
			, String item_id,int reward)
	{
		try
		{

			if (db != null && db.isOpen())
			{
				// Adds reward to the stored count, so a negative reward lowers it. With no
				// matching record nothing changes. Errors are logged and swallowed, and there is
				// no transaction.
				String query = "UPDATE tp_events_record SET item_count = item_count+"+reward+" WHERE item_id=? AND item_type="+eType.eventType();
				db.execSQL(query, new Object[] { item_id });
			}
		} catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
	}

	public boolean deleteCompleteTankbyID(int iTankID)
	{
		boolean status = false;
		if (db != null)
		{
			try
			{
			    if (db.isOpen()) {
			        // Child rows are removed before the Tank row, all in one transaction. Any
			        // failure rolls every delete back and returns false. Deletes that match
			        // nothing still succeed, so a tank id that does not exist also returns true.
			        db.beginTransaction();
			        db.delete("Fish", "tank_id" + " = ?", new String[]{String.valueOf(iTankID)});
			        db.delete("Decoration", "tank_id" + " = ?", new String[]{String.valueOf(iTankID)});
			        db.delete("Plant", "tank_id" + " = ?", new String[]{String.valueOf(iTankID)});
			        db.delete("FoodBrick", "tank_id" + " = ?", new String[]{String.valueOf(iTankID)});
			        db.delete("Tank", "primaryKey" + " = ?", new String[]{String.valueOf(iTankID)});
			        status = true;
			        db.setTransactionSuccessful();

			    }
			} 
			catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				status = false;
			}
			finally
			{
				if (db.isOpen())
					db.endTransaction();
			}
		}
		return status;
	}
	
	public ArrayList<FishDB> populateMysteryBreedAbleFish(){
	    // Stays null unless the database is open and the query runs. No rows gives an empty list.
	    ArrayList<FishDB> fishArrayList = null;
	    Cursor cursor = null;
	    try
	    {
	        if (db != null && db.isOpen())
	        {
	            fishArrayList = null;
	            StringBuilder query = new StringBuilder("select * from ");
	            // Grouping gives one row per store, category and item. Other columns come from
	            // whichever row SQLite picks within the group, so primaryKey, name and times
	            // belong to one arbitrary fish of that kind.
	            query.append( "Fish" ).append(" group by ").append("store_id").append(",").append("category_id").append(",").append("virtualitem_id");
	            
	            cursor = db.rawQuery(query.toString(), null);
	            fishArrayList = new ArrayList<FishDB>(cursor.getCount()+1);
	            
	            if(cursor.moveToFirst())
	            {
	                FishDB fishDb;
	                int primaryKeyIndex = cursor.getColumnIndex("primaryKey");
	                int fishNameIndex = cursor.getColumnIndex("name");
	                int birthTimeIndex = cursor.getColumnIndex("birth_time");
	                int lastFeedTimeIndex = cursor.getColumnIndex("last_fed_time");
	                int isBreedableIndex = cursor.getColumnIndex("is_breedable");
	                int tankIdIndex = cursor.getColumnIndex("tank_id");
	                int storeIdIndex = cursor.getColumnIndex("store_id");
	                int categoryIdIndex = cursor.getColumnIndex("category_id");
	                int vItemIdIndex = cursor.getColumnIndex("virtualitem_id");
	                int isBubbleFishIndex = cursor.getColumnIndex("is_bubble_fish");

	                do
	                {
	                    fishDb = new FishDB();
	                    fishDb.primaryKey = cursor.getInt(primaryKeyIndex);
	                    fishDb.name = cursor.getString(fishNameIndex);
	                    fishDb.birthTime = cursor.getLong(birthTimeIndex);
	                    fishDb.lastFedTime = cursor.getLong(lastFeedTimeIndex);
	                    fishDb.isBreedable = cursor.getInt(isBreedableIndex);
	                    fishDb.tankID = cursor.getInt(tankIdIndex);
	                    // Ids are narrowed to short.
	                    fishDb.storeID = cursor.getShort(storeIdIndex);
	                    fishDb.categoryID = cursor.getShort(categoryIdIndex);
	                    fishDb.virtualItemID = cursor.getShort(vItemIdIndex);
	                    // Guarded on its own so an unreadable is_bubble_fish column leaves the
	                    // default and the fish is still kept.
	                    try
	                    {
	                        fishDb.isBubbleFish = cursor.getInt(isBubbleFishIndex);
	                    } 
	                    catch (Exception e) 
	                    {
	                        GapiLog.e("UserDBHelper", e);
	                    }
	                    // Only kinds the store marks as limited breedable are kept. Kinds with no
	                    // store entry are dropped.
	                    StoreVirtualItem vItem = TapFishUtil.getVirtualItem(fishDb.storeID,
                                fishDb.categoryID, fishDb.virtualItemID);
	                    if(vItem != null){
	                        if(vItem.isLimitedBreedable()){
	                            fishArrayList.add(fishDb);
	                        }
	                    }
	                }
	                while (cursor.moveToNext());
	            }
	            // On an exception mid-loop the catch skips this sort, so the caller gets a
	            // partial, unsorted list. A null return means the database was closed or the query
	            // failed.
	            Collections.sort(fishArrayList, new Comparetor());
	        }
	    }
	    catch (Exception e)
	    {
	        GapiLog.e("UserDBHelper", e);
	    } 
	    finally
	    {
	        if (cursor != null && !cursor.isClosed())
	            cursor.close();
	    }

	    return fishArrayList;
	    
	}
	
	public ArrayList<FishDB> populateMysteryBreedAbleFishofCurrentTank(int tankID){

	    ArrayList<FishDB> fishArrayList = null;
        Cursor cursor = null;
        try
        {
            if (db != null && db.isOpen())
            {
                fishArrayList = null;
                StringBuilder query = new StringBuilder("select * from ");
                // Reads from fl_event_fish_, not Fish, and only the given tank. Grouping picks one
                // row per kind as above.
                query.append( "fl_event_fish_" ).append(" where ").append("tank_id").append(" == ");
                query.append(tankID).append(" group by ").append("store_id").append(",").append("category_id").append(",").append("virtualitem_id");
                
                cursor = db.rawQuery(query.toString(), null);
                fishArrayList = new ArrayList<FishDB>(cursor.getCount()+1);
                
                if(cursor.moveToFirst())
                {
                    FishDB fishDb;
                    int primaryKeyIndex = cursor.getColumnIndex("primaryKey");
                    int fishNameIndex = cursor.getColumnIndex("name");
                    int birthTimeIndex = cursor.getColumnIndex("birth_time");
                    int lastFeedTimeIndex = cursor.getColumnIndex("last_fed_time");
                    int isBreedableIndex = cursor.getColumnIndex("is_breedable");
                    int tankIdIndex = cursor.getColumnIndex("tank_id");
                    int storeIdIndex = cursor.getColumnIndex("store_id");
                    int categoryIdIndex = cursor.getColumnIndex("category_id");
                    int vItemIdIndex = cursor.getColumnIndex("virtualitem_id");
                    int isBubbleFishIndex = cursor.getColumnIndex("is_bubble_fish");

                    do
                    {
                        fishDb = new FishDB();
                        fishDb.primaryKey = cursor.getInt(primaryKeyIndex);
                        fishDb.name = cursor.getString(fishNameIndex);
                        fishDb.birthTime = cursor.getLong(birthTimeIndex);
                        fishDb.lastFedTime = cursor.getLong(lastFeedTimeIndex);
                        fishDb.isBreedable = cursor.getInt(isBreedableIndex);
                        fishDb.tankID = cursor.getInt(tankIdIndex);
                        fishDb.storeID = cursor.getShort(storeIdIndex);
                        fishDb.categoryID = cursor.getShort(categoryIdIndex);
                        fishDb.virtualItemID = cursor.getShort(vItemIdIndex);
                        try
                        {
                            fishDb.isBubbleFish = cursor.getInt(isBubbleFishIndex);
                        } 
                        catch (Exception e) 
                        {
                            GapiLog.e("UserDBHelper", e);
                        }
                        StoreVirtualItem vItem = TapFishUtil.getVirtualItem(fishDb.storeID,
                                fishDb.categoryID, fishDb.virtualItemID);
                        if(vItem != null){
                            if(vItem.isLimitedBreedable()){
                                fishArrayList.add(fishDb);
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
                Collections.sort(fishArrayList, new Comparetor());
            }
        }
        catch (Exception e)
        {
            GapiLog.e("UserDBHelper", e);
        } 
        finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return fishArrayList;
	}
	public int[] getMysteryBreedsWithParent(ArrayList<FishDB> filteredFish,int inheritedFishID, boolean allMysteryBreeds){
	    int[] ar = null;
        String dbPath = "/data/data/com.zaldano.dreamfishseasons/download/stores/";
       // This local handle opens the store's own database file and hides the db field, so the user
       // database is neither used nor closed here.
       SQLiteDatabase db = null;
       Cursor cur = null;
       try
       {
           if(filteredFish != null)
           {
               ar = new int[filteredFish.size()];
               for(int i = 0; i < filteredFish.size(); i++){
                   FishDB fishDB = filteredFish.get(i);
                   ar[i] = fishDB.virtualItemID;
               }
           }
           String query = null;
           StoreModel model = GapiConfig.getInstance().getStoreModel((short) 2);
           String values = getInValues(ar);
           // The result is rebuilt from the query, so clearing it here makes any later failure
           // return null rather than the input ids.
           ar = null;
           // The store file is named by the visible id of store model 2.
           String fileName = dbPath+model.getVisible_id()+".db";
           
           

           if(allMysteryBreeds == true)
           {
               // Each matching row pairs the inherited fish with one other parent, so the parent
               // sum minus the inherited id leaves that other parent. Example: _parentx 12,
               // _parenty 30, inheritedFishID 12 gives 42 - 12 = 30.
               query = "select distinct (_parentx + _parenty) - "+inheritedFishID+" as py "+" from store_item where (_parentx = "+inheritedFishID+" or _parenty = "+inheritedFishID+") ";
               db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
           }
           else
           {
               // Restricts matches to breeds whose other parent is among the filtered fish ids,
               // joined by getInValues into an IN list.
               query = "select distinct (_parentx + _parenty) - "+inheritedFishID+" as py "+" from store_item where (_parentx = "+inheritedFishID+" or _parenty = "+inheritedFishID+") " +
                   " and ( _parentx in( "+values+" ) "+"or _parenty in("+values+") "+")";
               db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
           }
           
           if (db != null && db.isOpen())
           {
               cur = db.rawQuery(query.toString(), null);
               ar = new int[cur.getCount()];
               // The cursor starts before the first row, so this first move lands on row 0. The
               // array is sized by getCount, so each row is read exactly once, and an empty result
               // gives a zero-length array.
               cur.moveToNext();
               for(int i=0; i<ar.length; i++)
               {
                   ar[i] = cur.getInt(cur.getColumnIndex("py"));
                   cur.moveToNext();
               }
           }
       }
       catch(Exception e)
       {
           GapiLog.e("UserDBHelper", e);
       }
       finally
       {
           if(db!= null && db.isOpen()){
               db.close();
           }
           
           if(cur!= null && !cur.isClosed()){
               cur.close();
           }
       }
       return ar;
   }
	public String getInValues(int[] ar)
	{
	    String values = "";
	    for(int i=0; i<ar.length;i++){
	        values = values +ar[i];
	        if(i != ar.length-1){
	            values = values + ",";
	        }
	    }
	    return values;
	}
	public ArrayList<BreedingTank> populateAllMysteryCages()
    {
       return populateAllCages("mysteryBreedTanks");
    }
	
	public boolean getMysteryBreededFish(short fishAStoreID, short fishBStoreID, int mysteryStoreFishID)
	{
	    return getBreededFish(fishAStoreID, fishBStoreID, mysteryStoreFishID);
	}
}
