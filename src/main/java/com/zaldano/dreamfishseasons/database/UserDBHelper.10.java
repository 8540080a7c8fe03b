package com.zaldano.dreamfishseasons.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;

import java.util.ArrayList;

public class UserDBHelper
		implements IExceptionDbHandler, IEventStateDatabaseHandler {

	/**
	 * May be null or closed; every query method checks for that first and then returns null or an
	 * unchanged list instead of querying.
	 */
	protected SQLiteDatabase db = null;

	public ArrayList<ClamDB> getClams(int tankID) {
		ArrayList<ClamDB> clams = null;
		Cursor cursorStore = null;
		try {
			if (db != null && db.isOpen()) {
				cursorStore = db.rawQuery(
						"select * from tf_special_items_1 where  tank_id="
								+ tankID, null);
				// Capacity is only a sizing hint. A closed or null db leaves clams null, while a
				// table with no rows for the tank gives an empty list.
				clams = new ArrayList<ClamDB>((cursorStore.getCount() + 1));
				if (cursorStore.moveToFirst()) {
					do {
						ClamDB clamDB = new ClamDB();
						// Columns are read by name here, so this mapping does not depend on the
						// column order of tf_special_items_1.
						clamDB.setPrimaryKey(cursorStore.getInt(cursorStore
								.getColumnIndex("primaryKey")));
						clamDB.setScaledX(cursorStore.getInt(cursorStore
								.getColumnIndex("scaledx")));
						clamDB.setScaledY(cursorStore.getInt(cursorStore
								.getColumnIndex("scaledy")));
						clamDB.setTankID(cursorStore.getInt(cursorStore
								.getColumnIndex("tank_id")));
						clamDB.setStoreID(cursorStore.getShort(cursorStore
								.getColumnIndex("store_id")));
						clamDB.setCategoryID(cursorStore.getShort(cursorStore
								.getColumnIndex("category_id")));
						clamDB.setVirtualItemID(cursorStore.getShort(cursorStore
								.getColumnIndex("virtualitem_id")));
						clamDB.setIsClamOpened(cursorStore.getShort(cursorStore
								.getColumnIndex("is_clam_opened")));
						clamDB.setStartTime(cursorStore.getInt(cursorStore
								.getColumnIndex("clam_start_time")));

						clamDB.setShowOpenMePopUp(cursorStore
								.getInt(cursorStore
										.getColumnIndex("show_open_me_pop_up")));

						clamDB.setIsFree(cursorStore.getShort(cursorStore
								.getColumnIndex("is_free_item")));
						clams.add(clamDB);
					} while (cursorStore.moveToNext());
				}
			}
		} catch (Exception e) {
			// The error is only logged, so callers may get a list holding the rows read before the
			// failure.
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursorStore != null && !cursorStore.isClosed()) {
				cursorStore.close();
			}
		}
		return clams;
	}

	public ArrayList<FoodBrickDB> getFoodBricks(int tankID) {
		return getFoodBricks(tankID, db);
	}

	protected ArrayList<FoodBrickDB> getFoodBricks(int tankID,
			SQLiteDatabase selectedDB) {
		ArrayList<FoodBrickDB> foodBricks = null;
		Cursor cursor = null;
		if (selectedDB != null && selectedDB.isOpen()) {
			try {
				cursor = selectedDB.rawQuery(
						"select * from FoodBrick where  tank_id=" + tankID,
						null);
				// Returns null when selectedDB is null or closed, and an empty list when the tank
				// has no bricks.
				foodBricks = new ArrayList<FoodBrickDB>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {

						FoodBrickDB dbfood = new FoodBrickDB();
						// Columns are read by position: 0 key, 3 creation time, 4 tank, 5 to 7
						// store, category and item ids, 8 and 9 scaled x and y. Reordering the
						// FoodBrick columns breaks this mapping.
						dbfood.setPrimaryKey(cursor.getInt(0));
						dbfood.setScaledX(cursor.getInt(8));
						dbfood.setScaledY(cursor.getInt(9));
						dbfood.setCreationTime(cursor.getInt(3));
						dbfood.setTankID(cursor.getInt(4));
						dbfood.setStoreID(cursor.getShort(5));
						dbfood.setCategoryID(cursor.getShort(6));
						dbfood.setVirtualItemID(cursor.getShort(7));
						foodBricks.add(dbfood);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return foodBricks;
	}

	public ArrayList<FoodBrickDB> getFoodBricksFromNormalTank(int tankID) {
		return getFoodBricksFromNormalTank(tankID, db);
	}

	protected ArrayList<FoodBrickDB> getFoodBricksFromNormalTank(int tankID,
			SQLiteDatabase selectedDB) {
		ArrayList<FoodBrickDB> foodBricks = null;
		Cursor cursor = null;
		if (selectedDB != null && selectedDB.isOpen()) {
			try {
				// This uses the same query and column mapping as getFoodBricks, so changes to one
				// should be matched in the other.
				cursor = selectedDB.rawQuery(
						"select * from FoodBrick where  tank_id=" + tankID,
						null);
				foodBricks = new ArrayList<FoodBrickDB>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {

						FoodBrickDB dbfood = new FoodBrickDB();
						dbfood.setPrimaryKey(cursor.getInt(0));
						dbfood.setScaledX(cursor.getInt(8));
						dbfood.setScaledY(cursor.getInt(9));
						dbfood.setCreationTime(cursor.getInt(3));
						dbfood.setTankID(cursor.getInt(4));
						dbfood.setStoreID(cursor.getShort(5));
						dbfood.setCategoryID(cursor.getShort(6));
						dbfood.setVirtualItemID(cursor.getShort(7));
						foodBricks.add(dbfood);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return foodBricks;
	}

	public ArrayList<FoodBrickDB> getFoodBricksFromFlEventFoodBrickTable() {
		return getFoodBricksFromFlEventFoodBrickTable(db);
	}

	protected ArrayList<FoodBrickDB> getFoodBricksFromFlEventFoodBrickTable(
			SQLiteDatabase selectedDB) {
		ArrayList<FoodBrickDB> foodBricks = null;
		Cursor cursor = null;
		if (selectedDB != null && selectedDB.isOpen()) {
			try {
				StringBuilder sbBuilder = new StringBuilder();
				sbBuilder.append("select * from ");
				sbBuilder.append("fl_event_foodbrick_");
				// No tank filter is applied, so every row of fl_event_foodbrick_ is returned
				// whatever tank it belongs to.
				cursor = selectedDB.rawQuery(sbBuilder.toString(), null);
				foodBricks = new ArrayList<FoodBrickDB>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {

						FoodBrickDB dbfood = new FoodBrickDB();
						dbfood.setPrimaryKey(cursor.getInt(0));
						// Uses the same column positions as the FoodBrick table, 0 to 9, so both
						// tables need that layout.
						dbfood.setScaledX(cursor.getInt(8));
						dbfood.setScaledY(cursor.getInt(9));
						dbfood.setCreationTime(cursor.getInt(3));
						dbfood.setTankID(cursor.getInt(4));
						dbfood.setStoreID(cursor.getShort(5));
						dbfood.setCategoryID(cursor.getShort(6));
						dbfood.setVirtualItemID(cursor.getShort(7));
						foodBricks.add(dbfood);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return foodBricks;
	}

	/**
	 * Builds a user with fixed totals and primary key 1 and hands it to updateUser.
	 */
	public void upgradeUser() {
		UserDB userd = new UserDB();
		userd.setBucks(100000);
		userd.setCoins(100000);
		userd.setExperience(1520000);
		userd.setSelectedTankID(1);
		userd.setLevel(79);
		userd.setOfferCoins(100000);
		userd.setOfferBucks(100000);
		userd.setPrimaryKey(1);
		updateUser(userd);
	}

	public ArrayList<StoreVirtualItem> getAllNonDownloadedStoreItems(int tankId) {
		ArrayList<StoreVirtualItem> virtualItems = null;
		Cursor dbcursor = null;
		try {
			if (db != null && db.isOpen()) {
				// Get List Of Fish items

				dbcursor = db.rawQuery("select * from Fish where tank_id = "
						+ tankId, null);
				// The list is sized from the Fish rows only; the later tables just grow it.
				virtualItems = new ArrayList<StoreVirtualItem>(dbcursor
						.getCount() + 1);
				StoreVirtualItem item;
				short store_id;
				short category_id;
				short virtualItem_id;
				if (dbcursor.moveToFirst()) {
					do {
						// In Fish the ids are at columns 6 to 8, one place later than in
						// Decoration and Plant, which use 5 to 7.
						store_id = dbcursor.getShort(6);
						category_id = dbcursor.getShort(7);
						virtualItem_id = dbcursor.getShort(8);
						item = TapFishUtil.getVirtualItem(store_id, category_id,
								virtualItem_id);
						// Only items that are not local and have an empty path are collected, and
						// the contains check keeps each one listed once.
						if (!item.isLocal() && item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (dbcursor.moveToNext());
				}
				// Each cursor is closed before the variable is reused for the next table. The
				// finally block only reaches the last one.
				if (dbcursor != null && !dbcursor.isClosed()) {
					dbcursor.close();
				}

				// Get List Of Decoration Items
				dbcursor = db.rawQuery(
						"select * from Decoration where tank_id = " + tankId,
						null);
				if (dbcursor.moveToFirst()) {
					do {
						store_id = dbcursor.getShort(5);
						category_id = dbcursor.getShort(6);
						virtualItem_id = dbcursor.getShort(7);
						item = TapFishUtil.getVirtualItem(store_id, category_id,
								virtualItem_id);
						if (!item.isLocal() && item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (dbcursor.moveToNext());
				}
				if (dbcursor != null && !dbcursor.isClosed()) {
					dbcursor.close();
				}

				dbcursor = db
						.rawQuery(
								"select * from Plant where tank_id = "
										+ tankId,
								null);
				if (dbcursor.moveToFirst()) {
					do {
						store_id = dbcursor.getShort(5);
						category_id = dbcursor.getShort(6);
						virtualItem_id = dbcursor.getShort(7);
						item = TapFishUtil.getVirtualItem(store_id, category_id,
								virtualItem_id);
						if (!item.isLocal() && item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (dbcursor.moveToNext());
				}
				if (dbcursor != null && !dbcursor.isClosed()) {
					dbcursor.close();
				}

				// Falls back to background 1 when no Tank row matches tankId. If several rows
				// match, the last one read wins.
				int bgId = 1;
				dbcursor = db
						.rawQuery(
								"select * from Tank where primaryKey = "
										+ tankId,
								null);

				if (dbcursor.moveToFirst()) {
					do {
						bgId = dbcursor.getInt(2);
					} while (dbcursor.moveToNext());
				}

				if (dbcursor != null && !dbcursor.isClosed()) {
					dbcursor.close();
				}

				dbcursor = db.rawQuery(
						"select * from Background where primaryKey = " + bgId,
						null);
				if (dbcursor.moveToFirst()) {
					do {
						// Background rows hold the ids at columns 1 to 3.
						store_id = dbcursor.getShort(1);
						category_id = dbcursor.getShort(2);
						virtualItem_id = dbcursor.getShort(3);
						item = TapFishUtil.getVirtualItem(store_id, category_id,
								virtualItem_id);
						if (!item.isLocal() && item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (dbcursor.moveToNext());
				}
				if (dbcursor != null && !dbcursor.isClosed()) {
					dbcursor.close();
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (dbcursor != null && !dbcursor.isClosed()) {
				dbcursor.close();
			}
		}
		return virtualItems;
	}

	// Collects store items that still have to be downloaded for a restore
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(int tankId,
			boolean downLoadBackGround) {
		// Items from all sources go into this one list, so duplicates across tables are dropped by
		// the contains checks.
		ArrayList<StoreVirtualItem> virtualItems = new ArrayList<StoreVirtualItem>(
				10);

		// Fish uses columns 6 to 8 for the ids, and the other tables use 5 to 7.
		getRestoreItemsToDownload(virtualItems, "Fish", 6, 7, 8, tankId,
				downLoadBackGround);
		getRestoreItemsToDownload(virtualItems, "Plant", 5, 6, 7, tankId,
				downLoadBackGround);
		getRestoreItemsToDownload(virtualItems, "Decoration", 5, 6, 7, tankId,
				downLoadBackGround);
		getRestoreItemsToDownload(virtualItems, "FoodBrick", 5, 6, 7, tankId,
				downLoadBackGround);

		try {
			if (db != null && db.isOpen()) {
				short store_id;
				short category_id;
				short virtualItem_id;
				// Bred fish are always looked up in store 2, category 0, with only the item id
				// taken from column 3.
				store_id = (short) 2;
				category_id = (short) 0;

				Cursor cursor = db.rawQuery("select * from BreededFish", null);
				StoreVirtualItem item;
				if (cursor.moveToFirst()) {
					do {
						virtualItem_id = cursor.getShort(3);
						// The call with true may return null, so null is checked before isLocal.
						item = TapFishUtil.getVirtualItem(store_id, category_id,
								virtualItem_id, true);
						// the item may be null
						if (item != null && !item.isLocal()
								&& item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

				cursor = db.rawQuery("select * from breedfish", null);
				short landID = 2;
				short landCategoryID = 0;
				if (cursor.moveToFirst()) {
					// The category model is fetched once per table and only when that table has
					// rows.
					StoreCategoryModel breedModel = Gapi.getInstance()
							.getStoreModel(landID)
							.getStoreCatogoryModel(landCategoryID);
					do {
						// Column 6 holds the item id as text. Empty values are skipped and the
						// rest are parsed to short.
						String vID = cursor.getString(6);
						if (!vID.equals("")) {
							IStoreItemModel proxy = breedModel
									.getStoreItemModel(TapFishUtil
											.parseShort(vID));
							// An id unknown to the category model is only logged and contributes
							// nothing.
							if (proxy != null) {
								item = TapFishUtil.getVirtualItem(
										landID,
										landCategoryID,
										TapFishUtil.parseShort(vID),
										true);
								if (item != null) {
									if (!item.isLocal()
											&& item.getPath().equals("")) {
										if (!virtualItems.contains(item)) {
											virtualItems.add(item);
										}
									}
								}
							} else {
								GapiLog.i("breed", "virtual item null");
							}
						}

					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

				cursor = db.rawQuery("select * from mysteryBreedTanks", null);
				if (cursor.moveToFirst()) {
					StoreCategoryModel breedModel = Gapi.getInstance()
							.getStoreModel(landID)
							.getStoreCatogoryModel(landCategoryID);
					do {
						String vID = cursor.getString(6);
						if (!vID.equals("")) {
							IStoreItemModel proxy = breedModel
									.getStoreItemModel(TapFishUtil
											.parseShort(vID));
							if (proxy != null) {
								StoreVirtualItem vItem = (StoreVirtualItem) proxy
										.getModel();
								// Unlike the breedfish pass, this lookup uses the three argument
								// getVirtualItem.
								item = TapFishUtil.getVirtualItem(landID,
										landCategoryID,
										TapFishUtil.parseShort(vID));
								if (item != null) {
									if (!item.isLocal()
											&& item.getPath().equals("")) {
										if (!virtualItems.contains(item)) {
											virtualItems.add(item);
										}
									}
								}
							} else {
								GapiLog.i("breed", "virtual item null");
							}
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			}
		} catch (Exception e) {
			// On failure the list holds whatever was gathered before it, and it is still returned.
			GapiLog.e("UserDBHelper", e);
		}

		return virtualItems;
	}

	/**
	 * Appends to and returns the list passed in. Reads every row of tableName without a tank
	 * filter, and the column indexes say where the three ids sit.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(
			ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int store_idColumn, int category_IdColumn,
			int virtualItem_idColumn) {
		Cursor dbcursor = null;
		try {
			if (db != null && db.isOpen()) {
				// tableName is joined straight into the SQL, so it must be one of the fixed table
				// names.
				dbcursor = db.rawQuery("select * from " + tableName, null);
				if (dbcursor.moveToFirst()) {
					do {
						short store_id = dbcursor.getShort(store_idColumn);
						short category_id = dbcursor.getShort(category_IdColumn);
						short virtualItem_id = dbcursor
								.getShort(virtualItem_idColumn);
						StoreVirtualItem item = TapFishUtil.getVirtualItem(
								store_id, category_id, virtualItem_id);
						if (item != null && !item.isLocal()
								&& item.getPath().equals("")) {
							if (!virtualItems.contains(item)) {
								virtualItems.add(item);
							}
						}
					} while (dbcursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			// Logs the failure and returns the list with the rows gathered so far, after finally
			// closes the cursor.
			return virtualItems;
		} finally {
			if (dbcursor != null && !dbcursor.isClosed()) {
				dbcursor.close();
			}
		}

		return virtualItems;
	}

}
