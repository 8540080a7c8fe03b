package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import java.util.ArrayList;

/**
 * Every method catches its own exceptions, logs them through GapiLog and reports failure in its
 * return value instead of throwing.
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
	private SQLiteDatabase db = null;


	
	/**
	 * Writes every mapped field except the key onto the row whose primaryKey matches. Returns true
	 * only when at least one row changed, so a missing row, a closed db or an exception all give
	 * false.
	 */
	public boolean updateDecoration(Decoration decoration)
	{
		boolean updated = false;
		try
		{
			if(db != null && db.isOpen())
			{
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);
				ContentValues contentValues = new ContentValues();
				contentValues.put("positionx",decorationDb.getPositionX());
				contentValues.put("positiony",decorationDb.getPositionY());
				contentValues.put("direction",decorationDb.getDirection());
				contentValues.put("tank_id",decorationDb.getTankID());
				contentValues.put("store_id",decorationDb.getStoreID());
				contentValues.put("category_id",decorationDb.getCategoryID());
				contentValues.put("virtualitem_id",decorationDb.getVirtualItemID());
				contentValues.put("is_shower_able",decorationDb.isShowerAble());
				contentValues.put("z_index",decorationDb.getZIndex());
				contentValues.put("scaledx", decorationDb.getScaledX());
				contentValues.put("scaledy", decorationDb.getScaledY());
				int rowsEffected  = db.update("Decoration", contentValues, "primaryKey = "+ decorationDb.getPrimaryKey(), null);
				if(rowsEffected > 0)
				updated = true;
			}
		}
		catch (Exception e)  
		{
			GapiLog.e("NeighborDBHelper",e);
			updated = false;
		}
		return updated;
	}

	/**
	 * Same rules as updateDecoration. Food bricks store creation_time but have no direction,
	 * z_index or shower flag.
	 */
	public boolean updateFoodBrick(FoodBrick foodbrick)
	{
		boolean updated = false;
		try
		{
			if(db != null && db.isOpen())
			{
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodbrick);
				ContentValues contentValues = new ContentValues();
				contentValues.put("positionx",foodBrickDb.getPositionX());
				contentValues.put("positiony",foodBrickDb.getPositionY());
				contentValues.put("creation_time", foodBrickDb.getCreationTime());
				contentValues.put("tank_id",foodBrickDb.getTankID());
				contentValues.put("store_id",foodBrickDb.getStoreID());
				contentValues.put("category_id",foodBrickDb.getCategoryID());
				contentValues.put("virtualitem_id",foodBrickDb.getVirtualItemID());
				contentValues.put("scaledx", foodBrickDb.getScaledX());
				contentValues.put("scaledy", foodBrickDb.getScaledY());
				int rowsEffected  = db.update("FoodBrick", contentValues, "primaryKey = "+ foodBrickDb.getPrimaryKey(), null);
				if(rowsEffected > 0)
				updated = true;
			}
		}
		catch (Exception e)  
		{
			GapiLog.e("NeighborDBHelper",e);
			updated = false;
		}
		return updated;
	}
	public boolean deleteFish(Fish fish)
	{
		boolean deleted = false;
		try
		{
			if(db != null && db.isOpen())
			{
				FishDB fishDB = FishDB.FishToFishDB(fish);
				deleted = deleteFishDb(fishDB);
			}
		}
		catch (Exception e)  
		{
			GapiLog.e("NeighborDBHelper",e);
			deleted = false;
		}
		return deleted;
	}
	/**
	 * There is no open check here. A null db surfaces as an exception and gives false. The result
	 * is true even when no row has that key.
	 */
	public boolean deleteFishDb(FishDB fishDb)
	{
		boolean retVal = true;
		try{
			db.delete("Fish", "primaryKey = ?", new String[]{String.valueOf(fishDb.primaryKey)});
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Converts bubble fish of one store and category into normal fish, first in Fish and then in
	 * Inventory. val_Visibl_ids is placed as-is inside IN (...), so it must already read as a SQL
	 * list such as 3,7,12. The method returns true whenever no exception is thrown, even if no row
	 * matched.
	 */
	public boolean updateBubbleFishToNormalFishByStoreId(short storeID,short categoryID,String val_Visibl_ids,long curTime,long birthTime,long lastFedTime)
	{
		boolean retVal = true;
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_bubble_fish",0);
			contentValues.put("birth_time", birthTime);
			contentValues.put("last_fed_time", lastFedTime);
			int i = db.update("Fish", contentValues, 
				"store_id" +" = "+ String.valueOf(storeID)+" and "+
				"category_id" +" = "+ String.valueOf(categoryID)+" and "+
				"virtualitem_id"+" IN ("+val_Visibl_ids+")" +" and "+
				"is_bubble_fish" +" = "+String.valueOf(1),null);
			// i is the number of Fish rows turned into normal fish by the update above.
			GapiLog.i("No. of Special Items Deleted",String.valueOf(i)+"  "+val_Visibl_ids);
			 contentValues = new ContentValues();
			contentValues.put("is_bubble_fish",0);
			contentValues.put("last_fed_time", lastFedTime);
			contentValues.put("object_created",birthTime );
			contentValues.put("inventory_created",birthTime );
			// This runs only after the Fish update succeeds. If it throws, the Fish rows stay
			// converted and false is returned. Here birthTime fills object_created and
			// inventory_created, while in Fish it fills birth_time.
			db.update("Inventory", contentValues, 
					"store_id" +" = "+ String.valueOf(storeID)+" and "+
					"category_id" +" = "+ String.valueOf(categoryID)+" and "+
					"virtualitem_id"+" IN ("+val_Visibl_ids+")" +" and "+
					"is_bubble_fish" +" = "+String.valueOf(1),null);
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			retVal = false;
		}
		return retVal;
	}
	
	
	/**
	 * The result is true once the delete runs, whether or not a row with that key existed. The
	 * same holds for deleteDecoration and deleteFoodBrick.
	 */
	public boolean deletePlant(Plant plant)
	{
		boolean deleted = false;
		try
		{
			if(db != null && db.isOpen())
			{
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);
				db.delete("Plant", "primaryKey = ?", new String[]{String.valueOf(plantDb.getPrimaryKey())});
				deleted = true;
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			deleted = false;
		}
		return deleted;
	}
	

	
	public boolean deleteDecoration(Decoration decoration)
	{
		boolean deleted = false;
		try
		{
			if(db != null && db.isOpen())
			{
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decoration);
				db.delete("Decoration", "primaryKey = ?", new String[]{String.valueOf(decorationDB.getPrimaryKey())});
				deleted = true;
			}
		}
		catch (Exception e)  
		{
			GapiLog.e("NeighborDBHelper",e);
			deleted = false;
		}
		return deleted;
	}
	
	public boolean deleteFoodBrick(FoodBrick foodBrick)
	{
		boolean deleted = false;
		try
		{
			if(db != null && db.isOpen())
			{
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);
				db.delete("FoodBrick", "primaryKey = ?", new String[]{String.valueOf(foodBrickDb.getPrimaryKey())});
				deleted = true;
			}
		}
		catch (Exception e)  
		{
			GapiLog.e("NeighborDBHelper",e);
			deleted = false;
		}
		return deleted;
	}
	
	public ArrayList<FishDB> getFishes(int tankID)
	{
		ArrayList<FishDB> fisharray = null;
		Cursor cursor = null;
		FishDB f;
		try{
			if(db != null && db.isOpen())
			{
				String sql =  "select * from Fish where   tank_id = ? ";
				cursor = db.rawQuery(sql, new String[]{String.valueOf(tankID)});
				// The list exists only once the query has run. A null or closed db returns null,
				// while an exception during mapping returns the rows added so far.
				fisharray = new ArrayList<FishDB>(cursor.getCount()+1);
	
				if(cursor.moveToFirst())
				{
					do{
						f = new FishDB();
						// Columns are read by position from select *, so this mapping follows the
						// Fish table's column order.
						f.primaryKey = cursor.getInt(0);
						f.name = cursor.getString(1);
						f.birthTime = cursor.getLong(2);
						f.lastFedTime = cursor.getLong(3);
						f.isBreedable = cursor.getInt(4);
						f.tankID = cursor.getInt(5);
						f.storeID = cursor.getShort(6);
						f.categoryID = cursor.getShort(7);
						f.virtualItemID = cursor.getShort(8);
						// Column 9 is read in its own try, so a failure there still adds the fish.
						// isBubbleFish then keeps whatever the FishDB constructor set.
						try{
							f.isBubbleFish = cursor.getInt(9);
						}catch(Exception e)
						{
							GapiLog.e("NeighborDBHelper",e);
						}
						fisharray.add(f);
					}while(cursor.moveToNext());
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
		}
		finally{
			// The cursor is closed in finally so that it is released even when mapping a row
			// throws.
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return fisharray;
	}
	
	/**
	 * Unlike the other readers, this always returns a list. It is empty when db is closed, and it
	 * holds the rows read before any failure.
	 */
	public ArrayList<EventGiftRewardItem> getGlobalGiftRewardItems()
	{
		
		ArrayList<EventGiftRewardItem> giftrewardsItems = new ArrayList<EventGiftRewardItem>();
		EventGiftRewardItem item;
		
		Cursor cursor = null;
		try{
		if(db!=null && db.isOpen())
		{
			StringBuilder query = new StringBuilder();
			query.append("select * from ");
			query.append("gifitng_rewards_table");

			cursor = db.rawQuery(query.toString(),null);
			if(cursor.moveToFirst())
				do{
					item = new EventGiftRewardItem();
					item.setTuplePrimarykey(cursor.getInt(0));
					item.setRewardType(cursor.getString(1));
					item.setUnusedItemPrimaryKey(cursor.getInt(2));
					item.setCurrencyValue(cursor.getInt(3));
					item.setStoreId(cursor.getInt(4));
					item.setCatId(cursor.getInt(5));
					item.setVirtualItemId(cursor.getInt(6));
					item.setSenderName(cursor.getString(7));
					item.setRefundedItemName(cursor.getString(8));
					item.setPercentage(cursor.getString(9));
					giftrewardsItems.add(item);
				}while(cursor.moveToNext());
			}
		}
		catch(Exception e)
		{
				GapiLog.e("NeighborDBHelper",e);
		}
		finally{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return giftrewardsItems;
	
	}

	public ArrayList<PlantDB> getPlants(int tankID)
	{
		ArrayList<PlantDB> plantList = null;
		PlantDB p;
		Cursor cursor = null;
		String sql;
		try
		{
			if(db != null && db.isOpen())
			{
				// Columns 1 and 2 are never read. Scaled values come from columns 9 and 10, so the
				// mapping depends on the Plant column order. Rows come back ordered by primaryKey.
				sql =  "select * from Plant where  " + "tank_id" +"="+ tankID + " order by "+"primaryKey";
				cursor = db.rawQuery(sql, null);
	
				plantList = new ArrayList<PlantDB>(cursor.getCount()+1);
				if(cursor.moveToFirst())
				{
					do{
						p = new PlantDB();
						p.setPrimaryKey(cursor.getInt(0));
						p.setScaledX( cursor.getInt(9));
						p.setScaledY(cursor.getInt(10));
						p.setDirection(cursor.getInt(3));
						p.setTankID(cursor.getInt(4));
						p.setStoreID(cursor.getShort(5));
						p.setCategoryID(cursor.getShort(6));
						p.setVirtualItemID(cursor.getShort(7));
						p.setZIndex(cursor.getShort(8));
						plantList.add(p);
					}while(cursor.moveToNext());
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return plantList;
	}

	public ArrayList<PlantDB> getPlantsFromFlEventPlantsTable()
	{

		ArrayList<PlantDB> plantList = null;
		PlantDB p;
		Cursor cursor = null;
		String tableName = "fl_event_plant_";
		try
		{
			if(db != null && db.isOpen())
			{
				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append(tableName);
				query.append(" order by primaryKey");
				cursor = db.rawQuery(query.toString(), null);

				// As in getPlants, this maps by position and relies on the event table having the
				// Plant column layout.
				plantList = new ArrayList<PlantDB>(cursor.getCount()+1);
				if(cursor.moveToFirst())
				{
					do{
						p = new PlantDB();
						p.setPrimaryKey(cursor.getInt(0));
						p.setScaledX( cursor.getInt(9));
						p.setScaledY(cursor.getInt(10));
						p.setDirection(cursor.getInt(3));
						p.setTankID(cursor.getInt(4));
						p.setStoreID(cursor.getShort(5));
						p.setCategoryID(cursor.getShort(6));
						p.setVirtualItemID(cursor.getShort(7));
						p.setZIndex(cursor.getShort(8));
						plantList.add(p);
					}while(cursor.moveToNext());
				}
			}

		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}

		return plantList;
	
	}

	public ArrayList<FoodBrickDB> getFoodBricksFromFlEventFoodBrickTable()
	{
		ArrayList<FoodBrickDB> foodbricks = null;
		FoodBrickDB f;
		Cursor cursor = null;
		String tableName = "fl_event_foodbrick_";
		try
		{
			if(db != null && db.isOpen())
			{
				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append(tableName);
				cursor = db.rawQuery(query.toString() , null);

				foodbricks = new ArrayList<FoodBrickDB>(cursor.getCount());
				if(cursor.moveToFirst())
				{
					do
					{
						f = new FoodBrickDB();
						f.setPrimaryKey(cursor.getInt(0));
						// Scaled values sit at columns 8 and 9 here. This differs from the plant
						// tables, which use 9 and 10.
						f.setScaledX(cursor.getInt(8));
						f.setScaledY(cursor.getInt(9));
						f.setCreationTime(cursor.getInt(3));
						f.setTankID(cursor.getInt(4));
						f.setStoreID(cursor.getShort(5));
						f.setCategoryID(cursor.getShort(6));
						f.setVirtualItemID(cursor.getShort(7));
						foodbricks.add(f);
					}while(cursor.moveToNext());
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}

		return foodbricks;
	}

	
	/**
	 * Returns the primaryKey of the first matching row, or -1 when nothing matches, db is closed
	 * or the query throws. With several matches the query sets no order, so which row comes first
	 * is not fixed.
	 */
	public int getPlant(int storeID,int categoryID,int virtualItemID,int tankID)
	{ 
		Cursor cursor = null;
		int PlantID = -1 ;
		try{ 
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select primaryKey from Plant where " +
														"store_id" + " = "+storeID+ " AND " + "category_id" + " = "+categoryID+
														" AND "+ "virtualitem_id" +" = "+virtualItemID+" AND "+
														"tank_id"+" = "+tankID,null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					PlantID = cursor.getInt(0);
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			return -1;
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
			
		return PlantID;
	}
	
	/**
	 * Like getPlant, but it does not filter by tank, so a match may come from any tank.
	 */
	public int getBrick(int storeID,int categoryID,int virtualItemID)
	{ 
		Cursor cursor = null;
		int BrickID = -1 ;
		try{ 
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select primaryKey from FoodBrick where " +
														"store_id" + " = "+storeID+ " AND " + "category_id" + " = "+categoryID+
														" AND "+ "virtualitem_id" +" = "+virtualItemID, null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			return -1;
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return BrickID;
	}
	/**
	 * Matches on store_id only. Any brick from that store can be returned, or -1 if there is none.
	 */
	public int getBrick(int storeID)
	{
		Cursor cursor = null;
		int BrickID = -1 ;
		try{
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select primaryKey from FoodBrick where " +"store_id" + " = "+storeID,null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			return -1;
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
			
		return BrickID;
	}
	
	/**
	 * Same return rules as getPlant: the first primaryKey found, or -1.
	 */
	public int getDecoration(int storeID,int categoryID,int virtualItemID,int tankID)
	{ 
		Cursor cursor = null;
		int DecorationID = -1 ;
		try{ 
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select primaryKey from Decoration where "
													+ "store_id" + " = " + storeID + " AND " + "category_id" + " = "+ categoryID + " AND "
													+ "virtualitem_id" +" = " + virtualItemID + " AND "
													+ "tank_id"+" = " + tankID,null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					DecorationID = cursor.getInt(0);
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			return -1;
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return DecorationID;
	}

}
