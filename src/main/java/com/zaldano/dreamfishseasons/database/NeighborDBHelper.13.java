package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import java.util.ArrayList;
import java.util.Comparator;

public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
	private SQLiteDatabase db = null;
	private boolean isHelperOk = true;
	/**
	 * Built up across calls to addInventoryItemToList and never cleared in this class.
	 */
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

	/**
	 * Appends to and returns the caller's list. Only items that are not local, have an empty path
	 * and are not already in the list get added. If the database is closed or a query fails, the
	 * list comes back with whatever was added before the failure.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int storeColumnID, int categoryColumnID, int virtualItemColumnID, int tankId, boolean isRestore) {
		Cursor cursor = null;
		SQLiteDatabase dataBase = db;

		try {
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
				// The table name is concatenated because SQLite cannot bind identifiers; only
				// tank_id is passed as a parameter.
				query.append("select * from ");
				query.append(tableName);
				query.append(" where ");
				query.append("  tank_id = ? ");
				cursor = dataBase.rawQuery(query.toString(), new String[] { String.valueOf(tankId) });

				if (cursor.moveToFirst()) {
					do {
						short storeID = cursor.getShort(storeColumnID);
						short categoryID = cursor.getShort(categoryColumnID);
						short virtualItemID = cursor.getShort(virtualItemColumnID);

						StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeID, categoryID, virtualItemID);

						// Duplicates are filtered with contains, so this depends on
						// StoreVirtualItem equality.
						if (virtualItem != null && !virtualItem.isLocal() && virtualItem.getPath().equals("") && !virtualItems.contains(virtualItem)) {
							virtualItems.add(virtualItem);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception exeption) {
			GapiLog.e("NeighborDBHelper", exeption);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return virtualItems;
	}

	/**
	 * Returns 1 when there is no open database, the User table has no row, or the query fails.
	 * Only the first User row is read.
	 */
	public int retreiveSelectedTankId(boolean isFirstTime) {
		Cursor cursor = null;
		int selectedTankId = 1;
		SQLiteDatabase selectedDB = db;
		try {
			if (selectedDB != null && selectedDB.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select ");
				query.append("selected_tank_id");
				query.append(" from ");
				query.append("User");

				cursor = selectedDB.rawQuery(query.toString(), null);

				if (cursor.moveToFirst()) {
					selectedTankId = cursor.getInt(cursor.getColumnIndex("selected_tank_id"));
				}
			}
		} catch (Exception exeption) {
			GapiLog.e("NeighborDBHelper", exeption);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}

		return selectedTankId;
	}

	public ArrayList<StoreVirtualItem> getBackGroundToDownload(ArrayList<StoreVirtualItem> virtualItems, String tableName, int storeColumnID,
			int categoryColumnID, int virtualItemColumnID, int tankId, boolean isRestore) {
		Cursor cursor = null;
		short backgroundId = 1;

		try {
			SQLiteDatabase dataBase = db;
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * ");
				query.append(" from Tank");
				cursor = dataBase.rawQuery(query.toString(), null);

				if (cursor.moveToFirst()) {
					do {
						// Column 0 of Tank is matched as the tank id and column 2 is read as its
						// background id. If several rows match, the last one wins. With no match
						// the background stays 1.
						if (tankId == cursor.getInt(0)) {
							backgroundId = (short) cursor.getInt(2);
						}
					} while (cursor.moveToNext());
				}
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
				// The Tank cursor was closed above before this second query reuses the variable.
				// Closing here keeps the first cursor from being left open.
				StringBuilder finalQuery = new StringBuilder();
				finalQuery.append("select * from Background");
				finalQuery.append(" where ");
				finalQuery.append(" " + "primaryKey" + " = ? ");

				cursor = dataBase.rawQuery(finalQuery.toString(), new String[] { String.valueOf(backgroundId) });

				if (cursor.moveToFirst()) {
					short storeID = cursor.getShort(1);
					short categoryID = cursor.getShort(2);
					short virtualItemID = cursor.getShort(3);

					StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeID, categoryID, virtualItemID);

					// A background also qualifies when its path is set but not every "default"
					// bitmap exists on disk. Fish, plants and the other item lists only check for
					// an empty path.
					if (virtualItem != null && !virtualItem.isLocal() && (virtualItem.getPath().equals("") || !TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default"))
							&& !virtualItems.contains(virtualItem)) {
						virtualItems.add(virtualItem);
					}
				}
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		} catch (Exception exeption) {
			GapiLog.e("NeighborDBHelper", exeption);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return virtualItems;
	}

	/**
	 * Same checks as the other overload, but it looks up the given background id directly instead
	 * of finding it through Tank.
	 */
	public ArrayList<StoreVirtualItem> getBackGroundToDownload(ArrayList<StoreVirtualItem> virtualItems, String tableName, int storeColumnID,
			int categoryColumnID, int virtualItemColumnID, int tankId, int backGroundId) {
		Cursor cursor = null;

		try {
			SQLiteDatabase dataBase = db;
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * from Background");
				query.append(" where ");
				query.append(" " + "primaryKey" + " = ? ");

				cursor = dataBase.rawQuery(query.toString(), new String[] { String.valueOf(backGroundId) });

				if (cursor.moveToFirst()) {
					short storeID = cursor.getShort(1);
					short categoryID = cursor.getShort(2);
					short virtualItemID = cursor.getShort(3);

					StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeID, categoryID, virtualItemID);

					if (virtualItem != null && !virtualItem.isLocal() && (virtualItem.getPath().equals("") || !TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default"))
							&& !virtualItems.contains(virtualItem)) {
						virtualItems.add(virtualItem);
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception exeption) {
			GapiLog.e("NeighborDBHelper", exeption);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return virtualItems;
	}

	/**
	 * A fish qualifies when column 4 equals 1 or the store item is limited-breedable. It must also
	 * be non-local with an empty path.
	 */
	public ArrayList<StoreVirtualItem> getBreedableFishesToDownload(ArrayList<StoreVirtualItem> virtualItems) {
		Cursor cursor = null;

		String tableName = "Fish";
		int isBreedableColumnID = 4;
		int storeColumnID = 6;
		int categoryColumnID = 7;
		int virtualItemColumnID = 8;

		SQLiteDatabase dataBase = db;

		try {
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append(tableName);

				cursor = dataBase.rawQuery(query.toString(), null);

				if (cursor.moveToFirst()) {
					do {

						short isBreedable = cursor.getShort(isBreedableColumnID);
						short storeID = cursor.getShort(storeColumnID);
						short categoryID = cursor.getShort(categoryColumnID);
						short virtualItemID = cursor.getShort(virtualItemColumnID);

						StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeID, categoryID, virtualItemID);

						if (virtualItem != null && !virtualItem.isLocal() && virtualItem.getPath().equals("")
								&& (virtualItem.isLimitedBreedable() || isBreedable == 1) && !virtualItems.contains(virtualItem)) {
							virtualItems.add(virtualItem);
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception exeption) {
			GapiLog.e("NeighborDBHelper", exeption);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return virtualItems;
	}

	/**
	 * This method would be useful for getting the inventory items with proper
	 * object count. the property count in the InventoryItem points to the
	 * amount of items available for that item.
	 * 
	 * @param inventoryDb
	 */
	public void addInventoryItemToList(InventoryDB inventoryDb) {
		Cursor cursor = null;
		InventoryItem item = null;
		String tableName = "Inventory";
		boolean createNewItem = true;
		SQLiteDatabase dataBase = db;

		try {
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append(tableName);
				query.append(" where ");
				query.append(" name = ");
				query.append("?");

				cursor = dataBase.rawQuery(query.toString(), new String[] { String.valueOf(inventoryDb.getName()) });

				// Only the first Inventory row with this name is used, even if the query returns
				// several.
				if (cursor.moveToFirst()) {

					/**
					 * if there is a product in Inventory with name as fish1 or
					 * fish2 ,etc. then, loop through our current item list and
					 * see if the name matches any of the product name we have
					 * already added to the list. if so, then, that item alrdy
					 * exists in the list, then just create add that item and
					 * increase the count variable.
					 */
					for (InventoryItem it : itemList) {
						// Rows are grouped by store, category and item id (columns 7 to 9). A
						// repeat adds another InventoryDB to the existing group, and count is set
						// to the group's new size. For example, a third matching row makes count
						// 3.
						if (it.storeId == cursor.getInt(7) && it.categoryId == cursor.getInt(8) && it.itemId == cursor.getInt(9)) {
							createNewItem = false;
							int inventoryCount = it.inventoryDBs.size();
							int incrementedInventoryCount = inventoryCount + 1;
							InventoryDB inventoryDB = new InventoryDB();
							inventoryDB.setPrimaryKey(cursor.getInt(0));
							inventoryDB.setName(cursor.getString(1));
							inventoryDB.setScaledX(cursor.getInt(11));
							inventoryDB.setScaledY(cursor.getInt(12));
							inventoryDB.setObjectCreated(cursor.getLong(4));
							inventoryDB.setLastFedTime(cursor.getLong(5));
							inventoryDB.setInventoryCreated(cursor.getLong(6));
							inventoryDB.setStoreId(cursor.getShort(7));
							inventoryDB.setCategoryId(cursor.getShort(8));
							inventoryDB.setVirtualitemId(cursor.getShort(9));
							// Column 10 is read in its own try, so a failure on the bubble flag is
							// logged and the row is still added.
							try{
							inventoryDB.isBubbleFish(cursor.getInt(10));
							}catch (Exception e) {
								GapiLog.e("NeighborDBHelper", e);
							}
							it.inventoryDBs.add(inventoryDB);
							if (itemList.contains(it)) {
								itemList.get(itemList.indexOf(it)).count = incrementedInventoryCount;
							} else {
								it.count = incrementedInventoryCount;
								itemList.add(it);
							}
							break;
						}
					}

					if (createNewItem) {
						item = new InventoryItem();

						InventoryDB inventoryDB = new InventoryDB();
						inventoryDB.setPrimaryKey(cursor.getInt(0));
						inventoryDB.setName(cursor.getString(1));
						inventoryDB.setScaledX(cursor.getInt(11));
						inventoryDB.setScaledY(cursor.getInt(12));
						inventoryDB.setObjectCreated(cursor.getLong(4));
						inventoryDB.setLastFedTime(cursor.getLong(5));
						inventoryDB.setInventoryCreated(cursor.getLong(6));
						inventoryDB.setStoreId(cursor.getShort(7));
						inventoryDB.setCategoryId(cursor.getShort(8));
						inventoryDB.setVirtualitemId(cursor.getShort(9));
						try{
						inventoryDB.isBubbleFish(cursor.getInt(10));
						}catch (Exception e) {
							GapiLog.e("NeighborDBHelper", e);
						}
						item.inventoryDBs.add(inventoryDB);

						item.storeId = inventoryDB.getStoreId();
						item.categoryId = inventoryDB.getCategoryId();
						item.itemId = inventoryDB.getVirtualitemId();

						if (itemList.contains(item)) {
							itemList.get(itemList.indexOf(item)).count = 1;
						} else {
							item.count = 1;
							itemList.add(item);
						}
					}
				}
			}
		} catch (Exception exception) {
			GapiLog.e("NeighborDBHelper", exception);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public ArrayList<StoreVirtualItem> getNeighborItemsToDownload(int tankId, boolean isFirstTime) {
		ArrayList<StoreVirtualItem> virtualItems = new ArrayList<StoreVirtualItem>(10);
		// Fish keeps store, category and item ids in columns 6 to 8. The other tables keep them in
		// 5 to 7. The indexes are positional, so they must follow each table's column order.
		getRestoreItemsToDownload(virtualItems, "Fish", 6, 7, 8, tankId, isFirstTime);
		getRestoreItemsToDownload(virtualItems, "Plant", 5, 6, 7, tankId, isFirstTime);
		getRestoreItemsToDownload(virtualItems, "Decoration", 5, 6, 7, tankId, isFirstTime);
		getRestoreItemsToDownload(virtualItems, "FoodBrick", 5, 6, 7, tankId, isFirstTime);

		return virtualItems;
	}

	/**
	 * Converts the stored x,y positions into scaled positions based on the
	 * current screen resolution.
	 */
	public void convertXYPositions() {
		// Each table is converted in its own call, and a failure is only logged, so a missing
		// table does not stop the ones after it.
		convertXYPositions("Plant");
		convertXYPositions("Decoration");
		convertXYPositions("FoodBrick");
		convertXYPositions("Inventory");
		convertXYPositions("tf_special_items_1");
	}

	private void convertXYPositions(String tableName) {
		SQLiteDatabase dataBase = db;
		if (dataBase != null && dataBase.isOpen()) {
			// The UPDATE has no WHERE clause, so every row in the table is rewritten. Screen width
			// and height are baked into the SQL text as they are at call time, so rows keep
			// whatever scale the last call used.
			String query = "update " + tableName + " set " + "scaledx = (positionx/" + GameUIManager.screenWidth + ") *" + 10000.0F
					+ ", " + "scaledy = (positiony/" + GameUIManager.screenHeight + ") *" + 10000.0F;

			try {
				dataBase.execSQL(query);
			} catch (Exception e) {
				GapiLog.e("NeighborDBHelper", e);
			}
		}
	}

	/**
	 * On failure this returns null and clears isHelperOk. The flag stays false until
	 * resetHelperState is called.
	 */
	private SQLiteDatabase getWriteableDatabaseObj(String dbName) {
		SQLiteDatabase writableDatabase = null;
		try {
			OpenHelper dbHelper = new OpenHelper(dbName);
			writableDatabase = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			isHelperOk = false;
		}
		return writableDatabase;
	}

	public boolean getHelperState() {
		return isHelperOk;
	}

	public void resetHelperState() {
		isHelperOk = true;
	}

	/**
	 * Inserts a boolean marker entry into the 'tf_prefs' table.
	 * 
	 * @return boolean
	 */
	public boolean insertNeighborDBIdentification() {
		// Returns true only when the database is open and the insert did not throw.
		boolean isSuccess = false;
		if (db != null) {
			try {
				if (db.isOpen()) {
					ContentValues values = new ContentValues();
					values.put("pname", "pharyagaya");
					values.put("pvalue", true);
					values.put("ptype", "boolean");

					db.insert("tf_prefs", null, values);
					isSuccess = true;
				}
			} catch (Exception e) {
				GapiLog.e("NeighborDBHelper", e);
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * Orders FishDB objects by name, case-insensitive and descending, so "b" sorts before "A". Any
	 * other type throws ClassCastException.
	 */
	private class Comparetor implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			FishDB fdb1 = (FishDB) object1;
			FishDB fdb2 = (FishDB) object2;

			return fdb1.name.compareToIgnoreCase(fdb2.name) > 0 ? -1 : fdb1.name.compareToIgnoreCase(fdb2.name) < 0 ? 1 : 0;
		}
	}

}
