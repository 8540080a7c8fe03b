package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Reads and updates a neighbor's game database held in db. Each query first checks that db is
 * open, and exceptions are logged rather than thrown, so callers get empty results or unchanged
 * rows instead of errors.
 */
public class NeighborDBHelper implements IExceptionDbHandler,IEventStateDatabaseHandler {
	private SQLiteDatabase db = null;

	/**
	 * Collects every item the tank, breed and mystery tables refer to that is not bundled locally
	 * and has an empty path, meaning it has not been downloaded yet. The contains check keeps each
	 * item in the list only once.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(int tankId,boolean isFirstTime)
	{
		ArrayList<StoreVirtualItem> virtualItems= new ArrayList<StoreVirtualItem>(10);
		// The Fish table keeps store, category and item ids in columns 6 to 8, the same layout
		// getFishByID reads. The other tables keep them one column earlier, in 5 to 7.
		getRestoreItemsToDownload(virtualItems, "Fish", 6, 7, 8,tankId,isFirstTime);
		getRestoreItemsToDownload(virtualItems, "Plant", 5, 6, 7,tankId,isFirstTime);
		getRestoreItemsToDownload(virtualItems, "Decoration", 5, 6, 7,tankId,isFirstTime);
		getRestoreItemsToDownload(virtualItems, "FoodBrick", 5, 6, 7,tankId,isFirstTime);
		Cursor cursor = null;
		String virtualItemId = "";
		StoreVirtualItem virtualItem;
		try
		{
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select * from BreededFish", null);
				if (cursor.moveToFirst()) 
				{
					do {
						// Column 3 of BreededFish holds the item id within store 2, category 0,
						// the store used for bred fish.
						virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, cursor.getShort(3), true);
						if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
							virtualItems.add(virtualItem);
					} while (cursor.moveToNext());
				}
				// The cursor variable is reused for the next table, so this one is closed here.
				// The finally block closes only the last one.
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
				}
				cursor = db.rawQuery("select * from breedfish", null);
				if (cursor.moveToFirst()) 
				{
					StoreCategoryModel storeCategory=Gapi.getInstance().getStoreModel((short)2).getStoreCatogoryModel((short)0);
					do {
						// In breedfish and mysteryBreedTanks the item id is stored as text in
						// column 6. An empty string means the row has no item and is skipped.
						virtualItemId = cursor.getString(6);
						if(!virtualItemId.equals(""))
						{
							IStoreItemModel storeItem =storeCategory.getStoreItemModel(TapFishUtil.parseShort(virtualItemId));
							if(storeItem != null)
							{
								virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, TapFishUtil.parseShort(virtualItemId), true);
								if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
									virtualItems.add(virtualItem);
							}else
							{
								GapiLog.i("breed", "virtual item null");
							}
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
				}
				cursor = db.rawQuery("select * from mysteryBreedTanks", null);
				if (cursor.moveToFirst()) 
				{
					StoreCategoryModel storeCategory=Gapi.getInstance().getStoreModel((short)2).getStoreCatogoryModel((short)0);
					do {
						virtualItemId = cursor.getString(6);
						if(!virtualItemId.equals(""))
						{
							IStoreItemModel storeItem =storeCategory.getStoreItemModel(TapFishUtil.parseShort(virtualItemId));
							if(storeItem != null)
							{
								StoreVirtualItem vitem =(StoreVirtualItem)storeItem.getModel();
								virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, TapFishUtil.parseShort(virtualItemId));
								if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
									virtualItems.add(virtualItem);
							}else
							{
								GapiLog.i("breed", "virtual item null");
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			GapiLog.e("NeighborDBHelper",ex);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return virtualItems;
	}
	
	/**
	 * Adds the items referenced by the rows of the given table that are neither local
	 * nor downloaded yet.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(ArrayList<StoreVirtualItem> virtualItems,String table_name, int storeCol, int categoryCol, int virtalItemCol)
	{

		Cursor cursor = null;
		StoreVirtualItem virtualItem;
		try
		{
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select * from " + table_name, null);
				if (cursor.moveToFirst()) 
				{
					do {
						virtualItem = TapFishUtil.getVirtualItem(cursor.getShort(storeCol), cursor.getShort(categoryCol), cursor.getShort(virtalItemCol));
						if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
							virtualItems.add(virtualItem);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			GapiLog.e("NeighborDBHelper",ex);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return virtualItems;
	}


	/**
	 * Same breed-table scan as above, except that each breedfish row must resolve to a model
	 * first. Only then is its visible id known.
	 */
	public ArrayList<StoreVirtualItem> getBreedTanksNondownloadedItems()
	{
		ArrayList<StoreVirtualItem> virtualItems= new ArrayList<StoreVirtualItem>();

		Cursor cursor = null;
		String virtualItemId = "";
		StoreVirtualItem virtualItem;
		try
		{
			if(db != null && db.isOpen())
			{
				cursor = db.rawQuery("select * from BreededFish", null);
				if (cursor.moveToFirst()) 
				{
					do {
						virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, cursor.getShort(3));
						if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
							virtualItems.add(virtualItem);
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
				}
				cursor = db.rawQuery("select * from breedfish", null);
				if (cursor.moveToFirst()) 
				{
					StoreModel storeModel =Gapi.getInstance().getStoreModel((short)2);
					StoreCategoryModel storeCategory=storeModel.getStoreCatogoryModel((short)0);
					do {
						virtualItemId = cursor.getString(6);
						if(!virtualItemId.equals(""))
						{
							IStoreItemModel storeItem =storeCategory.getStoreItemModel(TapFishUtil.parseShort(virtualItemId));
							if(storeItem != null)
							{
								String parentX;
								String parentY;
								StoreVirtualItemBreededProxy vitem =null; 
								StoreVirtualItem virtualItem1=null;
								// A loaded model carries its parents as strings. A proxy without
								// one carries them as numbers, so both are turned into strings
								// here to be parsed the same way below.
								if(storeItem.isModelPresent())
								{
									virtualItem1 =(StoreVirtualItem)storeItem.getModel();
									parentX =virtualItem1.getParentX();
									parentY =virtualItem1.getParentY();
								}else
								{
									vitem =(StoreVirtualItemBreededProxy)storeItem;
									parentX=vitem.getParentX()+"";
									parentY=vitem.getParentY()+"";
								}
								// A proxy without a model gets it from the breed combination of its parents
								if(!storeItem.isModelPresent())
								{
									vitem =(StoreVirtualItemBreededProxy)storeItem;
									// Finds the model whose visible id matches the proxy among the
									// offspring of its two parents, and attaches it to the proxy.
									// getModel below depends on this.
									ArrayList<StoreItemModel> models=BreedLabTab.getBreededCombination(Short.parseShort(parentX), Short.parseShort(parentY));
									if(models != null && !models.isEmpty())
									{
										for(int i=0;i<models.size();i++)
										{
											StoreItemModel currentModel =models.get(i);

											if(currentModel.getVisible_id() == vitem.getVisible_id() )
											{
												vitem.setModel(models.get(i));
											}


										}
									}
								}
								virtualItem1 =(StoreVirtualItem)storeItem.getModel();
								virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, virtualItem1.getVisible_id());
								if(virtualItem!=null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem))
									virtualItems.add(virtualItem);
							}else
							{
								GapiLog.i("breed", "virtual item null");
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			GapiLog.e("NeighborDBHelper",ex);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return virtualItems;
	}

	/**
	 * Copies path+name to tapfish-temp.sqlite with header bytes 18 and 19 lowered to 1, deletes
	 * the original, then copies the temp file back under the original name. Names are joined by
	 * plain concatenation, so path must end with a separator.
	 */
	private void changeFile(String path,String name) 
	{
		try
		{
			String inputPath=path,outputPath=path;
			File f1 = new File(inputPath+name);
			File f2 = new File(outputPath+"tapfish-temp.sqlite");
			if (f2.exists()) 
			{
				f2.delete();
			}
			else
			{
				f2.createNewFile();
			}
			InputStream in = new FileInputStream(f1);

			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024];
			int len;
			int counter=0;
			while ((len = in.read(buf)) > 0)
			{
				// Bytes 18 and 19 of the SQLite header hold the write and read format versions
				if (counter == 0) 
				{
					// Only the first 1024-byte chunk holds the 100-byte SQLite header, which is
					// why counter limits this patch to the first read.
					if(buf[18] > 1)
					{
						buf[18] = 1;
					}
					if(buf[19] > 1)
					{
						buf[19] = 1;
					}
				}	    	    	   
				out.write(buf, 0, len);
				counter+=1;
			}
			in.close();
			out.close();
			if(f1.exists())
			{
				f1.delete();
			}
			changeName(path, name);
		} catch (FileNotFoundException ex) {
			GapiLog.e(getClass().getName(), ex);
			// A missing file ends the whole process rather than returning.
			System.exit(0);
		}
		catch (IOException e)
		{
			GapiLog.e(getClass().getName(), e);
		}
	}

	/**
	 * Returns true only when byte 19 of the first chunk is above 1. An empty file or an IO error
	 * gives false.
	 */
	private boolean checkDbChange(String path,String name)
	{
		boolean status=false;
		try
		{
			String inputPath=path;
			File f1 = new File(inputPath+name);

			InputStream in = new FileInputStream(f1);
			byte[] buf = new byte[1024];
			int counter=0;
			// Checks the read format version in the header of the first chunk
			if (in.read(buf) > 0 && counter == 0 && buf[19] > 1)
			{
				status= true;
			}
			in.close();		
		} catch (FileNotFoundException ex) {
			GapiLog.e(getClass().getName(), ex);
			System.exit(0);
		}
		catch (IOException e)
		{
			GapiLog.e(getClass().getName(), e);
		}
		return status;
	}

	/**
	 * Overwrites path+name with the contents of the temp file. The temp file is left on disk.
	 */
	private void changeName(String path,String name) 
	{

		try
		{
			String inputPath=path,outputPath=path;
			File f1 = new File(inputPath+"tapfish-temp.sqlite");
			File f2 = new File(outputPath+name);
			if (f2.exists()) 
			{
				f2.delete();
				f2.createNewFile();
			}
			else
			{
				f2.createNewFile();
			}

			InputStream in = new FileInputStream(f1);

			//For Overwrite the file. 
			OutputStream out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{	    	    	   
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch (FileNotFoundException ex) {
			GapiLog.e(getClass().getName(), ex);
			System.exit(0);
		}
		catch (IOException e)
		{
			GapiLog.e(getClass().getName(), e);
		}
	}

	/**
	 * Times are in seconds: 2 * 24 * 60 * 60 = 172800, or two days. Fish fed before fedTime but
	 * within two days of now get their feed time moved to fedTime. Fish not fed for two days or
	 * more are left as they are.
	 */
	public void fedFishesInTanks(long lastLoggedInTime) {

		try {			

			ArrayList<TankDB> tankDBs = getTanks();
			long fedTime = lastLoggedInTime;
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			int feedCoins = 0;
			int feedXps = 0;
			if (tankDBs != null) {
				for (TankDB tankDb : tankDBs) {
					ArrayList<FishDB> fishDbs = getFishes(tankDb.primarykey);
					if (fishDbs != null) {
						boolean isFishFedInTank = false;
						for (FishDB fishDb : fishDbs) {
							if (fishDb.lastFedTime < fedTime) {
								if (currentTime - fishDb.lastFedTime < 2 * 24 * 60 * 60) {
									// The reward is 1 coin and 1 XP per tank with at least one
									// such fish, not per fish. For example, three tanks with five
									// such fish each give 3 coins and 3 XP.
									if (!isFishFedInTank) {
										isFishFedInTank = true;
										feedXps += 1;
										feedCoins += 1;
									}
									fishDb.lastFedTime = fedTime;
									updateFish(db, fishDb);
								}
							}
						}
					}
				}
			}
			// These assignments replace any previous feed reward instead of adding to it.
			UserManager.getInstance().feedCoins = feedCoins;
			UserManager.getInstance().feedXP = feedXps;
			UserManager.getInstance().updateUser();
		}
		catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}

	/**
	 * Keys are tank ids as decimal strings. A key that does not parse throws, and the outer catch
	 * then skips every tank still left.
	 */
	public void reviveFishInTanks(HashMap<String, ArrayList<Integer>> reviveFishInTanksMapArray) {

		try {

			Set<String> tanksIds = reviveFishInTanksMapArray.keySet();
			for (String tankId : tanksIds) {
				ArrayList<Integer> fishIds = reviveFishInTanksMapArray.get(tankId);
				if (fishIds != null && fishIds.size() > 0) {

					long foodBrickRemaingTime=0;

					// Only the first food brick of a tank is used. Its remaining time pushes the
					// revived fish's feed time into the future.
					ArrayList<FoodBrickDB> foodBrickbDBs = getFoodBricks(Integer.parseInt(tankId));
					if(foodBrickbDBs != null && foodBrickbDBs.size() > 0) {

						FoodBrickDB	foodbrickDb = foodBrickbDBs.get(0);
						StoreVirtualItem foodBrickDBVirtualItem = TapFishUtil.getVirtualItem(foodbrickDb.getStoreID(), foodbrickDb.getCategoryID(), foodbrickDb.getVirtualItemID());
						if(foodBrickDBVirtualItem != null)
						{
							FoodBrick foodbbrick = new FoodBrick(foodBrickDBVirtualItem, foodbrickDb.getPositionX(), foodbrickDb.getPositionY());
							foodbbrick.setCreationTime(foodbrickDb.getCreationTime());
							if(foodbbrick.getRemainingTime() > 0)
								foodBrickRemaingTime = foodbbrick.getRemainingTime();							
						}
					}
					for (Integer fishId : fishIds) {
						// Each fish has its own try, so one failing fish does not stop the rest of
						// the tank.
						try {
							if(db != null && db.isOpen())
							{

								FishDB fishDB = getFishByID(fishId);
								// getFishByID returns null only on an exception. When no row
								// matches it still returns a fresh FishDB.
								if(fishDB != null)
								{
									// The age at the last feeding is kept, plus 60 * 60 * 70 =
									// 252000 s, or 70 hours. For example, birth 0 and last fed
									// 1000 give age 253000, so the new birth time is now - 253000.
									long fishAge = fishDB.lastFedTime- fishDB.birthTime + (60 * 60 * 70);
									fishDB.birthTime = GameTimeUtil.getInstance().getCurrentTime() - fishAge;									
									fishDB.lastFedTime = GameTimeUtil.getInstance().getCurrentTime() + foodBrickRemaingTime;
									ContentValues updateFishValues = new ContentValues();			
									updateFishValues.put("birth_time",fishDB.birthTime);
									updateFishValues.put("last_fed_time",fishDB.lastFedTime);
									db.update("Fish", updateFishValues, "primaryKey = " + fishDB.primaryKey, null);
								}
							}
						} catch (Exception e) {
							GapiLog.e("NeighborDBHelper", e);
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}

	/**
	 * cleanDb is the last login time in seconds. A tank cleaned before it earns 1 XP per full four
	 * hours (14400 s), capped at 9 per tank. For example, 13 hours gives 46800 / 14400 = 3 XP. The
	 * cap of 9 is reached after 36 hours.
	 */
	public void cleanTanks(long cleanDb) 
	{
		try {			

			ArrayList<TankDB> tankDBs = getTanks();
			long lastLoggedInTime = cleanDb;
			int cleanXps = 0;

			if(tankDBs != null)
			{
				for(TankDB tankDb : tankDBs)
				{
					// The tank's clean time is set to the login time, so a second call with the
					// same time finds nothing left to reward.
					if(tankDb.lastCleanTime < lastLoggedInTime ) {
						long oneTankCleanTime = lastLoggedInTime - tankDb.lastCleanTime; 
						int oneTankCleanXps = (int) (oneTankCleanTime / (4 * 60 * 60));
						if(oneTankCleanXps > 9)
							oneTankCleanXps = 9;
						if(oneTankCleanXps < 0)
							oneTankCleanXps = 0;
						cleanXps += oneTankCleanXps;
						tankDb.lastCleanTime = lastLoggedInTime;
						updateTank(tankDb);
					}
				}
			}
			// Coins are five times the clean XP. For example, 7 XP gives 35 coins.
			UserManager.getInstance().cleanCoins = cleanXps * 5;
			UserManager.getInstance().cleanXP = cleanXps;
			UserManager.getInstance().updateUser();
		}
		catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}



	private  void updateFish(SQLiteDatabase db,FishDB fishDB) {
		try {
			if(db != null && db.isOpen())
			{
				ContentValues updateFishValues = new ContentValues();			
				updateFishValues.put("name",fishDB.name);
				updateFishValues.put("birth_time",fishDB.birthTime);
				updateFishValues.put("last_fed_time",fishDB.lastFedTime);
				updateFishValues.put("is_breedable",fishDB.isBreedable);
				updateFishValues.put("tank_id",fishDB.tankID);
				updateFishValues.put("store_id",fishDB.storeID);
				updateFishValues.put("category_id",fishDB.categoryID);
				updateFishValues.put("virtualitem_id",fishDB.virtualItemID);
				
				// is_bubble_fish is wrapped separately so that a failure there is only logged,
				// while the other columns are still written.
				try {
					updateFishValues.put("is_bubble_fish",fishDB.isBubbleFish);
				} catch (Exception e) {
					GapiLog.e("NeighborDBHelper", e);
				}
				
				db.update("Fish", updateFishValues, "primaryKey = ?", new String[] {String.valueOf(fishDB.primaryKey)});
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}

	private  void updateTank(TankDB tankDB)
	{
		try {
			if(db != null && db.isOpen() )
			{

				ContentValues tankValues = new ContentValues();
				tankValues.put("name",tankDB.name);
				tankValues.put("background",tankDB.background);
				tankValues.put("last_cleaned",tankDB.lastCleanTime);
				tankValues.put("last_loved",tankDB.lastLoveTime);
				tankValues.put("last_tapped",tankDB.lastTappedTime);
				tankValues.put("is_locked",tankDB.isLocked);
				tankValues.put("shower_item",tankDB.showerItem);
				tankValues.put("is_shower_enable",tankDB.showerEnable);
				tankValues.put("shower_item_category",tankDB.showerItemCategory);
				tankValues.put("max_z_index",tankDB.maxZIndex);
				tankValues.put("temprature_adjustment",tankDB.temperatureAdjustment);
				tankValues.put("tank_type",tankDB.tankType);
				db.update("Tank", tankValues, "primaryKey = " + tankDB.primarykey, null);

			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}

	private FishDB getFishByID(int fishPrimaryKey) {
		Cursor cursor = null;
		FishDB fishDB =new FishDB();
		try {
			if(db != null && db.isOpen())
			{
				String sql = "select * from Fish where  primaryKey= ?";
				cursor = db.rawQuery(sql, new String[]{String.valueOf(fishPrimaryKey)});
				if (cursor.moveToFirst()) 
				{
					fishDB.primaryKey = cursor.getInt(0);
					fishDB.name = cursor.getString(1);
					fishDB.birthTime = cursor.getLong(2);
					fishDB.lastFedTime = cursor.getLong(3);
					fishDB.isBreedable = cursor.getInt(4);
					fishDB.tankID = cursor.getInt(5);
					fishDB.storeID = cursor.getShort(6);
					fishDB.categoryID = cursor.getShort(7);
					fishDB.virtualItemID = cursor.getShort(8);
					
					try {
						// Column 9 is read separately so that a failure there leaves isBubbleFish
						// unset without losing the rest of the row.
						fishDB.isBubbleFish = cursor.getInt(9);
					} catch (Exception e) {
						GapiLog.e("NeighborDBHelper", e);
					}
				} 
			}
		}catch (Exception ex) {
			GapiLog.e("getFishByID(NeighborDBHelper)",
					ex);
			GapiLog.e(getClass().getName(), ex);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {

				cursor.close();
			}
		}
		return fishDB;
	}
	/**
	 * Returns column 1 of the first row of tp_events_info. It returns null when the table is
	 * empty, db is closed or the query fails.
	 */
	public String db_getCurrentEventId() {

		Cursor cursor = null;
		String eventId = null;
		try {
			if (db != null && db.isOpen()) {
				String sql = "SELECT * FROM tp_events_info";
				cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) 
				{
					eventId = cursor.getString(1);
				}
			}

		}
		catch (Exception ex) {
			GapiLog.e("TapFishDataHelper",
					ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return eventId;
	}

}
