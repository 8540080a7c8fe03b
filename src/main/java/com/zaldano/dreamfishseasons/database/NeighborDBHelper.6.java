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
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.tank.Tank;
import java.util.ArrayList;

/**
 * Every database method first checks that db is non-null and open; when it is not, nothing is
 * written and false (or null) is returned. Exceptions are logged through GapiLog and never
 * rethrown, so callers learn of failure only from the return value.
 */
public class NeighborDBHelper implements IExceptionDbHandler,
		IEventStateDatabaseHandler {
	private SQLiteDatabase db = null;

	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

	/**
	 * Returns the live list held by this helper, so changes made by the caller show up here too.
	 */
	public ArrayList<InventoryItem> getList() {
		return itemList;
	}

	public boolean insertTank(Tank tank) {

		boolean successful = false;
		try {
			TankDB tankDB = TankDB.TankToTankDB(tank);
			if ((db != null) && (db.isOpen())) {
				ContentValues cv = new ContentValues();
				cv.put("name", tankDB.name);
				cv.put("background", tankDB.background);
				cv.put("last_cleaned", tankDB.lastCleanTime);
				cv.put("last_loved", tankDB.lastLoveTime);
				cv.put("last_tapped", tankDB.lastTappedTime);
				cv.put("is_locked", tankDB.isLocked);
				cv.put("shower_item", tankDB.showerItem);
				cv.put("is_shower_enable", tankDB.showerEnable);
				cv.put("shower_item_category", tankDB.showerItemCategory);
				cv.put("max_z_index", tankDB.maxZIndex);
				cv.put("temprature_adjustment", tankDB.temperatureAdjustment);
				cv.put("tank_type", tankDB.tankType);
				// insert returns a long row id, cast to int here; it returns -1 when the row is
				// not written, and that -1 still becomes the tank id while true is returned.
				int rowIndex = (int) db.insert("Tank", null, cv);
				// The new row id and background are written back to the tank only after the
				// insert, so the in-memory tank matches the stored row.
				tank.setTankId(rowIndex);
				tank.setBackgroundID(tankDB.background);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean insertFish(Fish fish) {
		boolean successful = false;

		successful = insertFish(fish, db);

		return successful;

	}

	/**
	 * The parameter shadows the db field, so the check and insert use whichever database the
	 * caller passes. The method is synchronized on this helper, as is updateClam.
	 */
	private synchronized boolean insertFish(Fish fish, SQLiteDatabase db) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				FishDB fishDB = FishDB.FishToFishDB(fish);
				ContentValues cv = new ContentValues();
				cv.put("name", fishDB.name);
				cv.put("birth_time", fishDB.birthTime);
				cv.put("last_fed_time", fishDB.lastFedTime);
				cv.put("is_breedable", fishDB.isBreedable);
				cv.put("tank_id", fishDB.tankID);
				cv.put("store_id", fishDB.storeID);
				cv.put("category_id", fishDB.categoryID);
				cv.put("virtualitem_id", fishDB.virtualItemID);
				// a failure on is_bubble_fish is only logged, the insert goes on
				try {
					cv.put("is_bubble_fish", fishDB.isBubbleFish);
				} catch (Exception e) {
					GapiLog.e("NeighborDBHelper", e);
				}
				int rowIndex = (int) db.insert("Fish", null, cv);
				// Stores the new row id on the fish; later updates find the row by this
				// primaryKey.
				fish.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean insertPlant(Plant plant) {
		boolean successful = insertPlant(plant, db);
		return successful;
	}

	/**
	 * Same column set as updatePlant; a column added to one needs adding to the other.
	 */
	private boolean insertPlant(Plant plant, SQLiteDatabase db) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				PlantDB plantDB = PlantDB.PlantToPlantDB(plant);
				ContentValues cv = new ContentValues();
				cv.put("positionx", plantDB.getPositionX());
				cv.put("positiony", plantDB.getPositionY());
				cv.put("direction", plantDB.getDirection());
				cv.put("tank_id", plantDB.getTankID());
				cv.put("store_id", plantDB.getStoreID());
				cv.put("category_id", plantDB.getCategoryID());
				cv.put("virtualitem_id", plantDB.getVirtualItemID());
				cv.put("z_index", plantDB.getZIndex());
				cv.put("scaledx", plantDB.getScaledX());
				cv.put("scaledy", plantDB.getScaledY());
				int rowIndex = (int) db.insert("Plant", null, cv);
				plant.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	/**
	 * Writes the same columns to the same Decoration table as insertDecoration.
	 */
	public boolean insertShowerDecoration(Decoration decoration) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				DecorationDB decorationDB = DecorationDB
						.DecorationToDecorationDB(decoration);
				ContentValues cv = new ContentValues();
				cv.put("positionx", decorationDB.getPositionX());
				cv.put("positiony", decorationDB.getPositionY());
				cv.put("direction", decorationDB.getDirection());
				cv.put("tank_id", decorationDB.getTankID());
				cv.put("store_id", decorationDB.getStoreID());
				cv.put("category_id", decorationDB.getCategoryID());
				cv.put("virtualitem_id", decorationDB.getVirtualItemID());
				cv.put("is_shower_able", decorationDB.isShowerAble());
				cv.put("z_index", decorationDB.getZIndex());
				cv.put("scaledx", decorationDB.getScaledX());
				cv.put("scaledy", decorationDB.getScaledY());
				int rowIndex = (int) db.insert("Decoration", null, cv);
				decoration.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	// inserts the four training event tanks (aviaries)
	public void insertTrainingEventTanks() {
		if ((db != null) && (db.isOpen())) {
			// Runs four times, giving obj_id 1, 2, 3 and 4.
			for (int i = 1; i < 5; i++) {
				String query = "insert into tf_train_event_tanks(obj_id,aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values ("
						+ i
						+ ",701,0,0,\"0\",\"0\",\"0\",0,1)";
				// A failed insert is logged and the loop goes on, so the tanks that did insert
				// stay in the table.
				try {
					db.execSQL(query);
				} catch (Exception e) {
					GapiLog.e("NeighborDBHelper Insert Traing Event Tanks", e);
				}
			}
		}
	}

	public boolean insertDecoration(Decoration decoration) {
		boolean successful = insertDecoration(decoration, db);
		return successful;
	}

	/**
	 * Public overload so a caller can write to a database other than the db field.
	 */
	public boolean insertDecoration(Decoration decoration, SQLiteDatabase db) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				DecorationDB decorationDB = DecorationDB
						.DecorationToDecorationDB(decoration);
				ContentValues cv = new ContentValues();
				cv.put("positionx", decorationDB.getPositionX());
				cv.put("positiony", decorationDB.getPositionY());
				cv.put("direction", decorationDB.getDirection());
				cv.put("tank_id", decorationDB.getTankID());
				cv.put("store_id", decorationDB.getStoreID());
				cv.put("category_id", decorationDB.getCategoryID());
				cv.put("virtualitem_id", decorationDB.getVirtualItemID());
				cv.put("is_shower_able", decorationDB.isShowerAble());
				cv.put("z_index", decorationDB.getZIndex());
				cv.put("scaledx", decorationDB.getScaledX());
				cv.put("scaledy", decorationDB.getScaledY());
				int rowIndex = (int) db.insert("Decoration", null, cv);
				decoration.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	/**
	 * Returns null when the database is not open or the query throws before the list is built, and
	 * an empty list when the table has no rows.
	 */
	public ArrayList<FishDB> getFishesFromFlEventFishTable() {
		ArrayList<FishDB> list = null;
		Cursor cur = null;
		try {
			if ((db != null) && (db.isOpen())) {
				StringBuffer query = new StringBuffer("select * from fl_event_fish_");
				cur = db.rawQuery(query.toString(), null);
				// The capacity is only a sizing hint; the row count plus one gives room for every
				// row.
				list = new ArrayList<FishDB>(cur.getCount() + 1);
				if (cur.moveToFirst()) {
					do {
						FolkloreFishDB folkloreFishDB = new FolkloreFishDB();

						// Columns are read by position 0 to 11, so the table's column order must
						// match these indexes. Rows are built as FolkloreFishDB but returned as
						// FishDB.
						folkloreFishDB.primaryKey = cur.getInt(0);
						folkloreFishDB.name = cur.getString(1);
						folkloreFishDB.birthTime = cur.getLong(2);
						folkloreFishDB.lastFedTime = cur.getLong(3);
						folkloreFishDB.isBreedable = cur.getInt(4);
						folkloreFishDB.tankID = cur.getInt(5);
						// store, category and virtual item ids are read as short, so larger stored
						// values do not survive the read.
						folkloreFishDB.storeID = cur.getShort(6);
						folkloreFishDB.categoryID = cur.getShort(7);
						folkloreFishDB.virtualItemID = cur.getShort(8);
						folkloreFishDB.isBubbleFish = cur.getInt(9);
						folkloreFishDB.isDummyFish = cur.getInt(10);
						folkloreFishDB.isDancingFish = cur.getInt(11);
						list.add(folkloreFishDB);

					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			// closing the cursor
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return list;
	}

	public boolean insertClam(TFClam clam) {
		boolean successful = insertClam(clam, db);
		return successful;
	}

	public boolean insertClam(TFClam clam, SQLiteDatabase db) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				ClamDB clamDB = ClamDB.ClamToClamDB(clam);
				ContentValues cv = new ContentValues();
				cv.put("positionx", clamDB.getPositionX());
				cv.put("positiony", clamDB.getPositionY());
				cv.put("tank_id", clamDB.getTankID());
				cv.put("store_id", clamDB.getStoreID());
				cv.put("category_id", clamDB.getCategoryID());
				cv.put("virtualitem_id", clamDB.getVirtualItemID());
				cv.put("is_clam_opened", clamDB.getIsClamOpened());
				cv.put("clam_start_time", clamDB.getStartTime());
				cv.put("show_open_me_pop_up", clamDB.isShowOpenMePopUp());
				cv.put("scaledx", clamDB.getScaledX());
				cv.put("scaledy", clamDB.getScaledY());
				int rowIndex = (int) db.insert("tf_special_items_1", null,
						cv);
				clam.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean deleteClam(TFClam clam) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {

				ClamDB clamDB = ClamDB.ClamToClamDB(clam);
				// Returns true even when no row has this key, since the count of deleted rows is
				// not checked.
				db.delete("tf_special_items_1", "primaryKey = ?",
						new String[] { String.valueOf(clamDB.getPrimaryKey()) });
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean deleteAllClams() {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				// A null where clause deletes every row in tf_special_items_1.
				db.delete("tf_special_items_1", null, null);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public synchronized boolean updateClam(TFClam clam) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				ClamDB clamDB = ClamDB.ClamToClamDB(clam);
				ContentValues cv = new ContentValues();
				cv.put("positionx", clamDB.getPositionX());
				cv.put("positiony", clamDB.getPositionY());
				cv.put("tank_id", clamDB.getTankID());
				cv.put("store_id", clamDB.getStoreID());
				cv.put("category_id", clamDB.getCategoryID());
				cv.put("virtualitem_id", clamDB.getVirtualItemID());
				cv.put("is_clam_opened", clamDB.getIsClamOpened());
				cv.put("clam_start_time", clamDB.getStartTime());
				cv.put("show_open_me_pop_up", clamDB.isShowOpenMePopUp());
				cv.put("scaledx", clamDB.getScaledX());
				cv.put("scaledy", clamDB.getScaledY());
				// Returns true whether or not a row matched the key.
				db.update("tf_special_items_1", cv, "primaryKey = "
						+ clamDB.getPrimaryKey(), null);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean insertFoodBrick(FoodBrick foodBrick) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				FoodBrickDB foodBrickDB = FoodBrickDB
						.FoodBrickToFoodBrickDB(foodBrick);
				ContentValues cv = new ContentValues();
				cv.put("positionx", foodBrickDB.getPositionX());
				cv.put("positiony", foodBrickDB.getPositionY());
				cv.put("creation_time", foodBrickDB.getCreationTime());
				cv.put("tank_id", foodBrickDB.getTankID());
				cv.put("store_id", foodBrickDB.getStoreID());
				cv.put("category_id", foodBrickDB.getCategoryID());
				cv.put("virtualitem_id", foodBrickDB.getVirtualItemID());
				cv.put("scaledx", foodBrickDB.getScaledX());
				cv.put("scaledy", foodBrickDB.getScaledY());
				int rowIndex = (int) db.insert("FoodBrick", null, cv);
				foodBrick.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean updateFish(Fish fish) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				FishDB fishDB = FishDB.FishToFishDB(fish);
				// The fish is converted only when the database is open; otherwise false is
				// returned without calling updateFishDb.
				successful = updateFishDb(fishDB);
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}

		return successful;
	}

	/**
	 * Does not check db itself; a null db throws inside the try and gives false.
	 */
	public boolean updateFishDb(FishDB fishDB) {
		boolean successful = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", fishDB.name);
			cv.put("birth_time", fishDB.birthTime);
			cv.put("last_fed_time", fishDB.lastFedTime);
			cv.put("is_breedable", fishDB.isBreedable);
			cv.put("tank_id", fishDB.tankID);
			cv.put("store_id", fishDB.storeID);
			cv.put("category_id", fishDB.categoryID);
			cv.put("virtualitem_id", fishDB.virtualItemID);
			// a failure on is_bubble_fish is only logged, the update goes on
			try {
				cv.put("is_bubble_fish", fishDB.isBubbleFish);
			} catch (Exception e) {
				GapiLog.e("NeighborDBHelper", e);
			}

			// Returns true even when no row has this key.
			db.update("Fish", cv, "primaryKey = ? ",
					new String[] { String.valueOf(fishDB.primaryKey) });
			successful = true;
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	/**
	 * primaryKeys is put straight into an IN list, so it must hold comma-separated keys, for
	 * example "3,7,12" updates the three fish with those keys.
	 */
	public boolean updateFedTimeOfAllFish(StringBuilder primaryKeys,
			long lastFedTime) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				ContentValues cv = new ContentValues();
				cv.put("last_fed_time", lastFedTime);
				int rowAffected = db.update("Fish", // table
						cv, // column/value
						"primaryKey in (" + primaryKeys.toString() + ")", // selections
						null); // selection args
				// true only when at least one row changed; an empty key list or keys with no
				// matching rows give false.
				if (rowAffected > 0) {
					successful = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	public boolean updatePlant(Plant plant) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				PlantDB plantDB = PlantDB.PlantToPlantDB(plant);
				ContentValues cv = new ContentValues();
				cv.put("positionx", plantDB.getPositionX());
				cv.put("positiony", plantDB.getPositionY());
				cv.put("direction", plantDB.getDirection());
				cv.put("tank_id", plantDB.getTankID());
				cv.put("store_id", plantDB.getStoreID());
				cv.put("category_id", plantDB.getCategoryID());
				cv.put("virtualitem_id", plantDB.getVirtualItemID());
				cv.put("z_index", plantDB.getZIndex());
				cv.put("scaledx", plantDB.getScaledX());
				cv.put("scaledy", plantDB.getScaledY());
				int rowAffected = db.update("Plant", // table
						cv, // column/value
						"primaryKey = " + plantDB.getPrimaryKey(), // selections
						null); // selection args
				// Unlike updateClam and updateFishDb, this returns false when no row has the
				// plant's primaryKey.
				if (rowAffected > 0) {
					successful = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}
}
