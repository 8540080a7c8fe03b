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
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Reads and writes the user's tank, fish, breeding and event tables. Every method checks that db
 * is open, and most log errors instead of throwing.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {

	protected SQLiteDatabase db = null;

	/**
	 * Collects items from store 2, category 0 that are not local, have an empty path, and are not
	 * already in the list. It reads the BreededFish table first, then breedfish.
	 */
	public ArrayList<StoreVirtualItem> getBreedTanksNondownloadedItems() {
		ArrayList<StoreVirtualItem> virtualItems = new ArrayList<StoreVirtualItem>();
		short storeID=2,categoryID=0;
		Cursor cursor = null;
		try {

			if (db != null && db.isOpen()) {
				String query = "select * from " + "BreededFish";
				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					do {
						StoreVirtualItem virtualItem = null;
						// In BreededFish, column 3 holds the item id.
						short virtualItemID = cursor.getShort(3);
						virtualItem = TapFishUtil.getVirtualItem(storeID,
								categoryID, virtualItemID);
						if (virtualItem != null && !virtualItem.isLocal()
								&& virtualItem.getPath().equals("")
								&& !virtualItems.contains(virtualItem))
							virtualItems.add(virtualItem);
					} while (cursor.moveToNext());
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

				query = "select * from " + "breedfish";

				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					StoreModel breededTank = Gapi.getInstance().getStoreModel(
							storeID);
					StoreCategoryModel categoryModel = breededTank
							.getStoreCatogoryModel((short) categoryID);
					do {
						// In breedfish, column 6 holds the item id as text. Empty values are
						// skipped.
						String resVirtualItem = cursor.getString(6);
						if (resVirtualItem.equals("")) {
							continue;
						}
						IStoreItemModel storeVirtualItem = categoryModel
								.getStoreItemModel(TapFishUtil
										.parseShort(resVirtualItem));
						if (storeVirtualItem == null) {
							GapiLog.i("breed", "virtual item null");
							continue;
						}

						// Parent coordinates come as strings from a loaded model and as shorts
						// from a proxy. Both are held as strings here.
						String itemX, itemY;
						if (storeVirtualItem.isModelPresent()) {
							StoreVirtualItem item = (StoreVirtualItem) storeVirtualItem
									.getModel();
							itemX = item.getParentX();
							itemY = item.getParentY();
						} else {
							StoreVirtualItemBreededProxy item = (StoreVirtualItemBreededProxy) storeVirtualItem;
							itemX = Short.toString(item.getParentX());
							itemY = Short.toString(item.getParentY());
						}

						// A proxy without a model gets one from the breed combination of its
						// parents, matched on visible id. If several match, the last match is
						// kept.
						if (!storeVirtualItem.isModelPresent()) {// breed item
							StoreVirtualItemBreededProxy breedProxy = (StoreVirtualItemBreededProxy) storeVirtualItem;
							ArrayList<StoreItemModel> items = BreedLabTab
									.getBreededCombination(
											Short.parseShort(itemX),
											Short.parseShort(itemY));

							if (items != null && !items.isEmpty()) {
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).getVisible_id() == breedProxy
											.getVisible_id())
										breedProxy.setModel(items.get(i));
								}
							}
						}

						StoreVirtualItem virtualItem = null;
						virtualItem = (StoreVirtualItem) storeVirtualItem
								.getModel();
						// The model is used only for its visible id. The item is fetched through
						// the same call as the first pass, so both passes are checked against the
						// list the same way.
						virtualItem = TapFishUtil.getVirtualItem(storeID,
								categoryID, virtualItem.getVisible_id());
						if (virtualItem != null && !virtualItem.isLocal()
								&& virtualItem.getPath().equals("")
								&& !virtualItems.contains(virtualItem))
							virtualItems.add(virtualItem);
					} while (cursor.moveToNext());

					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		} catch (Exception ex) {
			GapiLog.e("UserDBHelper", ex);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return virtualItems;

	}



	/**
	 * Stamps fedTime on qualifying fish in every tank and stores the per-tank reward count on the
	 * user.
	 */
	public void fedFishesInTanks(long fedTime)
	{
		try
		{
			ArrayList<TankDB> tanks = getTanks();

			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			int coins = 0;
			int xps = 0;
			if(tanks != null)
			{
				for(TankDB tankDb : tanks)
				{
					ArrayList<FishDB> fishes = getFishes(tankDb.primarykey);
					if(fishes != null)
					{
						// The reward counts tanks, not fish: at most one per tank, however many
						// fish in it get fed.
						boolean isAwardedForTank = false;
						for(FishDB fishDb : fishes)
						{
							// only fishes fed within the last 48 hours
							if(fishDb.lastFedTime < fedTime && (currentTime - fishDb.lastFedTime) < 172800L)
							{
								if(!isAwardedForTank)
								{
									isAwardedForTank = true;
									coins++;
									xps++;
								}
								fishDb.lastFedTime = fedTime;
								// updateFish rewrites every column of the row, not only
								// last_fed_time.
								updateFish(db, fishDb);
							}
						}
					}
				}
			}
			UserManager.getInstance().feedCoins = xps;
			UserManager.getInstance().feedXP = xps;
			UserManager.getInstance().updateUser();
		}
		catch(Exception ex)
		{
			GapiLog.e("UserDBHelper", ex);
		}
	}

	/**
	 * Revives dead fishes
	 * @param reviveFishMap reviveFishMap = <KEY(String): TankID, VALUE (ArrayList<Integer>) : Array of fishes to revive in that tank>
	 * */
	public void reviveFishInTanks(HashMap<String, ArrayList<Integer>> reviveFishMap)
	{
		try
		{
			Set<String> tankIds = reviveFishMap.keySet();
			for(String tankId : tankIds)
			{
				ArrayList<Integer> revivedFishes = reviveFishMap.get(tankId);
				if(revivedFishes != null && revivedFishes.size() > 0)
				{
					// The tank keys must parse as int. A bad key throws to the outer catch, which
					// skips every tank after it.
					ArrayList<FoodBrickDB> foodbricks = getFoodBricks(Integer.parseInt(tankId));
					long foodBrickRemainingTime = 0;
					if(foodbricks != null && foodbricks.size() > 0)
					{
						FoodBrickDB foodBrickDb = foodbricks.get(0);
						StoreVirtualItem foodBrickDBVirtualItem = TapFishUtil.getVirtualItem(foodBrickDb.getStoreID(),foodBrickDb.getCategoryID(),foodBrickDb.getVirtualItemID());
						if(foodBrickDBVirtualItem != null)
						{
							FoodBrick foodBrick = new FoodBrick(foodBrickDBVirtualItem, foodBrickDb.getPositionX(), foodBrickDb.getPositionY());
							foodBrick.setCreationTime(foodBrickDb.getCreationTime());
							if(foodBrick.getRemainingTime() > 0)
								foodBrickRemainingTime = foodBrick.getRemainingTime();
						}
					}

					for(Integer fishId : revivedFishes)
					{
						// Each fish has its own try, so one failing fish does not stop the rest of
						// the tank.
						try
						{
							if(db != null && db.isOpen())
							{
								FishDB fishDb = getFishByID(fishId);
								if(fishDb != null)
								{
									// Age is measured up to the last feeding plus 252000, then the
									// birth time is shifted so that age carries over to now. For
									// example, lastFedTime 10000 and birthTime 4000 give 258000,
									// so birthTime becomes now minus 258000.
									long fishAgeTillTimeOfDeath = ( fishDb.lastFedTime - fishDb.birthTime )+ 252000L;

									fishDb.birthTime = GameTimeUtil.getInstance().getCurrentTime() - fishAgeTillTimeOfDeath;
									// The feed time moves ahead by the remaining time of the
									// tank's first food brick. It is 0 when the tank has no brick,
									// the brick's item can't be resolved, or its time has run out.
									fishDb.lastFedTime = GameTimeUtil.getInstance().getCurrentTime() + foodBrickRemainingTime;

									ContentValues contentValues = new ContentValues();
									contentValues.put("birth_time", fishDb.birthTime);
									contentValues.put("last_fed_time", fishDb.lastFedTime);
									db.update("Fish", contentValues, "primaryKey = " + fishDb.primaryKey, null);
								}
							}
						}
						catch(Exception ex)
						{
							GapiLog.e("UserDBHelper", ex);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			GapiLog.e("UserDBHelper", ex);
		}
	}


	/**
	 * Marks every tank cleaned at cleanTime and stores the XP and coins earned from each tank's
	 * dirt time.
	 */
	public void cleanTanks(long cleanTime)
	{
		try
		{
			ArrayList<TankDB> tanks = getTanks();
			long ONE_XP_TIME = 14400L;
			// The caller's cleanTime is the reference clock, not the game clock.
			long currentTime = cleanTime;
			int coins = 0;
			int xps = 0;
			if(tanks != null)
			{
				for(TankDB tankDb : tanks)
				{
					// Tanks already cleaned at or after cleanTime give nothing and are not
					// rewritten.
					if(tankDb.lastCleanTime < currentTime)
					{
						int tankXps = 0;

						long tankTotalDirtTime = (currentTime - tankDb.lastCleanTime);
						// One XP per full 14400 of dirt time, capped at 9 per tank. For example,
						// 50000 gives 3 XP, and the cap is reached at 129600.
						tankXps = (int) (tankTotalDirtTime / ONE_XP_TIME);
						if(tankXps > 9)
							tankXps = 9;
						if(tankXps < 0)
							tankXps = 0;
						xps += tankXps;

						tankDb.lastCleanTime = currentTime;
						updateTank(tankDb);
					}
				}
			}
			// Each XP is worth 5 coins, so one tank gives at most 45.
			coins = xps * 5;
			UserManager.getInstance().cleanCoins = coins;
			UserManager.getInstance().cleanXP = xps;
			UserManager.getInstance().updateUser();
		}
		catch(Exception ex)
		{
			GapiLog.e("UserDBHelper", ex);
		}
	}

	private void updateFish(SQLiteDatabase db,FishDB fishDb)
	{
		try
		{
			if(db != null && db.isOpen())
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("name", fishDb.name);
				contentValues.put("birth_time", fishDb.birthTime);
				contentValues.put("last_fed_time", fishDb.lastFedTime);
				contentValues.put("is_breedable", fishDb.isBreedable);
				contentValues.put("tank_id", fishDb.tankID);
				contentValues.put("store_id", fishDb.storeID);
				contentValues.put("category_id", fishDb.categoryID);
				contentValues.put("virtualitem_id", fishDb.virtualItemID);
				// Kept in its own try so the update below still runs if this put fails.
				try {
					contentValues.put("is_bubble_fish", fishDb.isBubbleFish);
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}
				db.update("Fish", contentValues, "primaryKey = ?", new String [] {String.valueOf(fishDb.primaryKey)});
			}
		}
		catch(Exception aEx)
		{
			GapiLog.e("UserDBHelper", aEx);
		}
	}

	private void updateTank(TankDB tankDb)
	{
		try
		{
			if(db != null && db.isOpen())
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("name", tankDb.name);
				contentValues.put("background", tankDb.background);
				contentValues.put("last_cleaned", tankDb.lastCleanTime);
				contentValues.put("last_loved", tankDb.lastLoveTime);
				contentValues.put("last_tapped", tankDb.lastTappedTime);
				contentValues.put("is_locked", tankDb.isLocked);
				contentValues.put("shower_item", tankDb.showerItem);
				contentValues.put("is_shower_enable", tankDb.showerEnable);
				contentValues.put("shower_item_category", tankDb.showerItemCategory);
				contentValues.put("max_z_index", tankDb.maxZIndex);
				contentValues.put("temprature_adjustment", tankDb.temperatureAdjustment);
				contentValues.put("tank_type", tankDb.tankType);
				db.update("Tank", contentValues, "primaryKey = " + tankDb.primarykey, null);
			}
		}
		catch(Exception ex)
		{
			GapiLog.e("UserDBHelper", ex);
		}
	}

	private FishDB getFishByID(int fishId) {
		// An empty FishDB comes back when the database is closed or no row matches. Null is
		// returned only after an exception.
		FishDB fishDb = new FishDB();
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "select * from " + "Fish"
						+ " where  primaryKey= ?";

				cursor = db.rawQuery(query, new String[] { String
						.valueOf(fishId) });
				if (cursor.moveToFirst()) {
					fishDb.primaryKey = cursor.getInt(0);
					fishDb.name = cursor.getString(1);
					fishDb.birthTime = cursor.getLong(2);
					fishDb.lastFedTime = cursor.getLong(3);
					fishDb.isBreedable = cursor.getInt(4);
					fishDb.tankID = cursor.getInt(5);
					fishDb.storeID = cursor.getShort(6);
					fishDb.categoryID = cursor.getShort(7);
					fishDb.virtualItemID = cursor.getShort(8);
					// Read separately so a failure on column 9 leaves isBubbleFish at its default
					// and keeps the other fields.
					try {
						fishDb.isBubbleFish = cursor.getInt(9);
					} catch (Exception e) {
						GapiLog.e("UserDBHelper", e);
					}
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			GapiLog.e("getFishByID(UserDBHelper)", ex);
			GapiLog.e(getClass().getName(), ex);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return fishDb;
	}

	public ArrayList<Integer> getFolkloreMysteryTanksChildsID(){
		Cursor cursor = null;
		ArrayList<Integer> childFishId = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "select fish3_id from fl_mysteryBreedTanks_";
				cursor = db.rawQuery(query.toString(), null);
				// Null when the database is closed or the query fails, and empty when the table
				// has no rows.
				childFishId = new ArrayList<Integer>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						int fishid = cursor.getInt(0);
						childFishId.add(fishid);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			GapiLog.e("UserDBHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return childFishId;
	}

	public ArrayList<FishDB> getFishesFromFlEventFishTable() {
		Cursor cursor = null;
		ArrayList<FishDB> fishes = null;
		try {
			if (db != null && db.isOpen()) {
				// SQL "!= 1" also drops rows whose pre_added is NULL, since that comparison yields
				// NULL.
				String query = "select * from " + "fl_event_fish_" + " where pre_added !=1";
				cursor = db.rawQuery(query.toString(), null);
				// The list holds FolkloreFishDB rows. It is null when the database is closed or
				// the query fails, and empty when no rows match.
				fishes = new ArrayList<FishDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						FolkloreFishDB fishDb = new FolkloreFishDB();
						fishDb.primaryKey = cursor.getInt(0);
						fishDb.name = cursor.getString(1);
						fishDb.birthTime = cursor.getLong(2);
						fishDb.lastFedTime = cursor.getLong(3);
						fishDb.isBreedable = cursor.getInt(4);
						fishDb.tankID = cursor.getInt(5);
						fishDb.storeID = cursor.getShort(6);
						fishDb.categoryID = cursor.getShort(7);
						fishDb.virtualItemID = cursor.getShort(8);
						fishDb.isBubbleFish = cursor.getInt(9);
						fishDb.isDummyFish = cursor.getInt(10);
						fishDb.isDancingFish = cursor.getInt(11);
						fishDb.isPreAdded = cursor.getInt(12);

						fishes.add(fishDb);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			GapiLog.e("UserDBHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return fishes;
	}

	public int getPreAddedValueFromFLFishTable(int key) {
		Cursor cursor = null;
		int preA = 0;
		try {
			if (db != null && db.isOpen()) {
				String query = "select pre_added from " + "fl_event_fish_" + " where "+ "primaryKey" +" == " + key;
				cursor = db.rawQuery(query.toString(), null);
				// If several rows match, the last one wins. The result is 0 when there is no row,
				// the database is closed, or an error occurs.
				if (cursor.moveToFirst()) {
					do {
						int pre_addedC = cursor.getColumnIndex("pre_added"); //  get the column index from column name
						preA = cursor.getInt(pre_addedC);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			preA = 0;
			GapiLog.e("UserDBHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return preA;
	}

	public int getPreAddedValueFromFLPlantTable(int key) {
		Cursor cursor = null;
		int preA = 0;
		try {
			if (db != null && db.isOpen()) {
				String query = "select pre_added from " + "fl_event_plant_" + " where "+ "primaryKey" +" == " + key;
				cursor = db.rawQuery(query.toString(), null);
				// Same rules as the fish lookup: last row wins, 0 otherwise.
				if (cursor.moveToFirst()) {
					do {
						int pre_addedC = cursor.getColumnIndex("pre_added"); //  get the column index from column name
						preA = cursor.getInt(pre_addedC);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			preA = 0;
			GapiLog.e("UserDBHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return preA;
	}

	public int getPreAddedValueFromFLDecorationTable(int key) {
		Cursor cursor = null;
		int preA = 0;
		try {
			if (db != null && db.isOpen()) {
				String query = "select pre_added from " + "fl_event_decoration_" + " where "+ "primaryKey" +" == " + key;
				cursor = db.rawQuery(query.toString(), null);
				// Same rules as the fish lookup: last row wins, 0 otherwise.
				if (cursor.moveToFirst()) {
					do {
						int pre_addedC = cursor.getColumnIndex("pre_added"); //  get the column index from column name
						preA = cursor.getInt(pre_addedC);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			preA = 0;
			GapiLog.e("UserDBHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return preA;
	}


	public String db_getCurrentEventId() {
		String currentEventId = null;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "SELECT * FROM "+"tp_events_info";

				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					// Only the first row counts. The result is null when the table is empty or the
					// database is closed.
					currentEventId = cursor.getString(1);
				}
			}
		} catch (Exception ex) {
			GapiLog.e("TapFishDataHelper", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return currentEventId;
	}

	public boolean db_setEventVersion(int version, String currentEventId) {
		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				String table = "tp_events_info";
				ContentValues args = new ContentValues();
				args.put("current_event_version", version);
				String whereClause = "current_event_id" + "= ?";
				int i = db.update(table, args, whereClause, new String[] { currentEventId });
				// True only when exactly one row matched currentEventId.
				if(i==1){
					result = true;
				}else{
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}

	public void db_emptyTableWithName(String tableName) {
		try {
			if (db != null && db.isOpen()) {
				// tableName goes straight into the SQL, so it must be a bare table name.
				db.execSQL("DELETE from "+tableName);
				// This resets the AUTOINCREMENT counter so new ids start over. sqlite_sequence
				// only holds rows for AUTOINCREMENT tables, so for other tables this deletes
				// nothing.
				db.execSQL("DELETE from sqlite_sequence WHERE name=?", new Object[] { tableName });
			}
		} catch (Exception ex) {
			GapiLog.e("TapFishDataHelper", ex);
		}
	}

	public void db_setNewEventData(String eventID, int version, boolean maleOrFemale) {
		try {
			if (db != null && db.isOpen()) {
				// Existing rows are kept and db_getCurrentEventId reads only the first row, so
				// this row is seen there only once earlier rows are gone. primary_fish stores 1
				// for true and 0 for false.
				String query = "INSERT INTO " + "tp_events_info" + "(current_event_id, current_event_version, primary_fish, is_tutorial_done) VALUES(?, ?, ?, 0)";
				db.execSQL(query, new Object[] { eventID, version, (maleOrFemale ? 1 : 0) });
			}
		} catch (Exception ex) {
			GapiLog.e("UserDBHelper", ex);
		}
	}
}
