package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class UserDBHelper implements
		IExceptionDbHandler, IEventStateDatabaseHandler {
	// database
	protected SQLiteDatabase db = null;

	private boolean isHelperOk = true;

	private String TABLE_PERFS = "tf_prefs";

	private String COLUMN_NAME_PID = "pid";
	private String COLUMN_PNAME = "pname";
	private String COLUMN_PVALUE = "pvalue";
	private String COLUMN_PTYPE = "ptype";

	/**
	 * Orders FishDB entries by name, descending and ignoring case, so "Bass" comes before "angel".
	 * Both arguments must be FishDB with non-null names or the cast or comparison throws.
	 */
	public class Comparetor implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			FishDB sprite1 = (FishDB) object1;
			FishDB sprite2 = (FishDB) object2;

			return sprite1.name.compareToIgnoreCase(sprite2.name) > 0 ? -1
					: sprite1.name.compareToIgnoreCase(sprite2.name) < 0 ? 1
							: 0;
		}
	}

	/**
	 * Returns true only if at least one row was deleted; a closed database or any error returns
	 * false. String.valueOf turns a null name into the text "null", which then matches rows stored
	 * under that literal.
	 */
	public boolean deleteFbCompetitionRecord(String fbUserName) {
		int noOfAffectedRecords = 0;
		if (db != null && db.isOpen()) {
			try {
				noOfAffectedRecords = db.delete("tf_facebook_competition",
						"fbcompetition_userName = ?",
						new String[] { String.valueOf(fbUserName) });
			} catch (Exception e) {
			}

		}
		return noOfAffectedRecords > 0 ? true : false;
	}

	// Detects whether the neighbor flag is present in the stored game state
	private boolean isNeighborflagSetInGameState() {
		boolean isNeighborGameSTate = false;
		Cursor gameStateCursor = null;
		try {
			if (db != null && db.isOpen()) {
				gameStateCursor = db
						.rawQuery(
								"SELECT pvalue FROM tf_prefs WHERE pname = 'pharyagaya'",
								null);
				// Any row with this pname counts, whatever its pvalue holds; a closed database or
				// a failed query gives false.
				if (gameStateCursor != null && gameStateCursor.getCount() > 0) {
					isNeighborGameSTate = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (gameStateCursor != null && !gameStateCursor.isClosed()) {
				gameStateCursor.close();
			}
		}

		return isNeighborGameSTate;
	}

	public boolean flushFolkLoreEventTables(boolean deleteCompletionStates) {
		Cursor bgIDCursor = null;
		boolean result = false;

		if (db != null && db.isOpen()) {
			try {
				// retrieveing backgroungIDs from fl_event_tank_
				// table and deleting corresponding records in 'Background'
				// table.
				String query = "select * from fl_event_tank_";
				// Background ids must be read from fl_event_tank_ before that table is emptied
				// below; clearing it first would leave the Background rows behind.
				bgIDCursor = db.rawQuery(query, null);
				if (bgIDCursor.moveToFirst()) {
					do {
						int bgID = bgIDCursor.getInt(bgIDCursor
								.getColumnIndex("background"));
						db.delete("Background", "primaryKey = ?",
								new String[] { String.valueOf(bgID) });
					} while (bgIDCursor.moveToNext());
				}

				// The deletes run outside a transaction, so an exception part way leaves the
				// earlier tables already empty and the method returns false.
				db.delete("fl_event_fish_", null, null);
				db.delete("fl_event_foodbrick_", null, null);
				db.delete("fl_event_decoration_", null, null);
				db.delete("fl_event_plant_", null, null);
				db.delete("fl_event_collection_rewards_", null, null);
				db.delete("fl_event_collected_items_", null, null);
				db.delete("fl_special_items_", null, null);
				db.delete("fl_quest_info_", null, null);
				db.delete("fl_BreededFish_", null, null);
				db.delete("fl_breedfish_", null, null);
				db.delete("fl_mysteryBreedTanks_", null, null);
				db.delete("fl_event_state_", null, null);
				db.delete("fl_event_tank_", null, null);
				db.delete("fl_mini_game_state_", null, null);
				// completion details are only deleted on request
				if (deleteCompletionStates) {
					db.delete("fl_event_completion_details_", null, null);
				}
				result = true;
			} catch (Exception e) {
				result = false;
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (bgIDCursor != null && !bgIDCursor.isClosed()) {
					bgIDCursor.close();
				}
			}
		}

		return result;
	}

	public void insertDefaultDataInFolkloreBreedingTables(int mysteryLabCount,
			int breedTankCount) {

		// Runs once per lab slot without counting existing rows, so calling it twice doubles the
		// rows.
		if (mysteryLabCount > 0) {
			for (int i = 1; i < mysteryLabCount + 1; i++) {
				db.execSQL("insert into fl_mysteryBreedTanks_(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,\"0\",\"0\",\"0\",0,1)");
			}
		}
	}

	/**
	 * Reads only the first row of User; null when the table is empty, the database is closed or
	 * the query fails.
	 */
	public String getChowkidarValueFromUserTable() {
		String chowkidarDetails = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				// QUERY : select gamedetails from User
				cursor = db.query("User",
						new String[] { "gamedetails" }, null, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					chowkidarDetails = cursor.getString(0);
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return chowkidarDetails;
	}

	/**
	 * The query has no ORDER BY, so the list follows the order SQLite returns; the remove methods
	 * index into it.
	 */
	public ArrayList<Integer> getNumberOfRowIDsOfMysteryTable() {
		int key;
		Cursor cursor = db
				.rawQuery("select obj_id from fl_mysteryBreedTanks_", null);
		ArrayList<Integer> mValues = new ArrayList<Integer>();

		if (cursor.moveToFirst()) {
			do {
				key = cursor.getInt(0);
				mValues.add(key);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return mValues;
	}

	public ArrayList<Integer> getNumberOfRowIDsOfBreedingTable() {
		int key;
		Cursor cursor = db.rawQuery("select obj_id from fl_breedfish_", null);
		ArrayList<Integer> mValues = new ArrayList<Integer>();

		if (cursor.moveToFirst()) {
			do {
				key = cursor.getInt(0);
				mValues.add(key);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return mValues;
	}

	public int getMysteryLabTableRowsCount() {
		Cursor cursor = db.rawQuery(
				"select COUNT(*) from fl_mysteryBreedTanks_", null);
		// COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public int getBreedingLabTableRowsCount() {
		Cursor cursor = db.rawQuery("select COUNT(*) from fl_breedfish_", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Tops the table up to the requested total and never removes rows: with 2 rows and a request
	 * for 5, three default rows are added; a request of 2 or less changes nothing.
	 */
	public void insertMysteryLabTanksInTable(int noOfTanksTobeInserted) {
		int tanksInTable = getMysteryLabTableRowsCount();
		int diff = noOfTanksTobeInserted - tanksInTable;
		if (diff > 0) {
			for (int counter = tanksInTable + 1; counter <= noOfTanksTobeInserted; counter++) {
				db.execSQL("insert into fl_mysteryBreedTanks_(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,\"0\",\"0\",\"0\",0,1)");
			}
		}
	}

	/**
	 * Same top-up rule as insertMysteryLabTanksInTable, applied to fl_breedfish_.
	 */
	public void insertBreedingLabTanksInTable(int noOfTanksTobeInserted) {
		int tanksInTable = getBreedingLabTableRowsCount();
		int diff = noOfTanksTobeInserted - tanksInTable;
		if (diff > 0) {
			for (int counter = tanksInTable + 1; counter <= noOfTanksTobeInserted; counter++) {
				db.execSQL("insert into fl_breedfish_(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,\"0\",\"0\",\"0\",0,1)");
			}
		}
	}

	/**
	 * Trims the table so that only the first noOfTanksTobeDeleted ids in the fetched list remain:
	 * every row whose obj_id is above the id at that position is deleted. With ids 1 to 5 and an
	 * argument of 3, rows 4 and 5 go. The argument must be at least 1 whenever the table holds
	 * more rows than it, since index argument minus 1 is read.
	 */
	public void removeMysteryLabTankFromTable(int noOfTanksTobeDeleted) {
		int tanksInTable = getMysteryLabTableRowsCount();
		int diff = tanksInTable - noOfTanksTobeDeleted;
		int tanksCountInTable = getMysteryLabTableRowsCount();
		ArrayList<Integer> tankcountPriorToFetch = getNumberOfRowIDsOfMysteryTable();
		// Nothing happens unless the table holds more rows than the argument.
		if (diff > 0) {
			int counter = noOfTanksTobeDeleted;
			for (; counter < tanksCountInTable; counter++) {
				db.execSQL("delete from fl_mysteryBreedTanks_ where obj_id > "
						+ String.valueOf(tankcountPriorToFetch
								.get(noOfTanksTobeDeleted - 1)));
			}
		}
	}

	/**
	 * Only rows with status 700 change; they take status 701 and price 0, the values new tanks are
	 * inserted with.
	 */
	public void unlockAllFolkloreMysteryLabTanksFromTable() {
		db.execSQL("update fl_mysteryBreedTanks_ set aviary_status = 701 , price =0 WHERE aviary_status = 700");
	}

	/**
	 * Same trimming rule as removeMysteryLabTankFromTable, applied to fl_breedfish_: rows with
	 * obj_id above the id at position noOfTanksTobeDeleted minus 1 are deleted.
	 */
	public void removeBreedingLabTankFromTable(int noOfTanksTobeDeleted) {
		int tanksInTable = getBreedingLabTableRowsCount();
		int diff = tanksInTable - noOfTanksTobeDeleted;
		int tanksCountInTable = getBreedingLabTableRowsCount();
		ArrayList<Integer> tankcountPriorToFetch = getNumberOfRowIDsOfBreedingTable();
		if (diff > 0) {
			int counter = noOfTanksTobeDeleted;
			for (; counter < tanksCountInTable; counter++) {
				db.execSQL("delete from fl_breedfish_ where obj_id > "
						+ String.valueOf(tankcountPriorToFetch
								.get(noOfTanksTobeDeleted - 1)));
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////

	// Inserts new row corresponding to the key
	public void db_addValue(String key, String value, String type) {
		ContentValues values = null;

		try {
			if (db != null && db.isOpen()) {
				values = new ContentValues();
				values.put(COLUMN_PNAME, key);
				values.put(COLUMN_PVALUE, value);
				values.put(COLUMN_PTYPE, type);

				// insert row
				db.insert(TABLE_PERFS, null, values);
			}
		} catch (java.lang.NullPointerException exc) {
			GapiLog.i("TFSharedPreferences + db_addValue", exc.toString());
		} catch (SQLiteException exc) {
			GapiLog.i("TFSharedPreferences + db_addValue", exc.toString());
		} catch (Exception exc) {
			GapiLog.i("TFSharedPreferences + db_addValue", exc.toString());
		}
	}

	// Table Query for creating preferences table on the table.
	public void db_createPreferencesTable() {
		try {
			if (db != null && db.isOpen()) {
				// Column order pid, pname, pvalue, ptype is what db_loadAllValues reads by
				// positions 1 to 3. IF NOT EXISTS lets repeat calls leave an existing table
				// untouched.
				String queryAdd = "CREATE TABLE IF NOT EXISTS " + TABLE_PERFS
						+ " (" + COLUMN_NAME_PID
						+ " INTEGER NOT NULL PRIMARY KEY, " + COLUMN_PNAME
						+ " TEXT, " + COLUMN_PVALUE + " TEXT, " + COLUMN_PTYPE
						+ " TEXT)";

				db.execSQL(queryAdd);
			}
		} catch (NullPointerException exc) {
		} catch (SQLiteException exc) {
		} catch (Exception exc) {
		}
	}

	// Returns map of all preferences in DB.
	public HashMap<String, Object> db_loadAllValues() {
		Cursor cursor = null;
		String key, value, type;
		// Returns null when the database is closed and an empty map when the table is empty.
		HashMap<String, Object> mTFPrefsValues = null;

		try {
			if (db != null && db.isOpen()) {
				cursor = db.query(TABLE_PERFS, null, null, null, null, null,
						null);
				mTFPrefsValues = new HashMap<String, Object>();

				// loop over the values and keep on putting them in the map
				if (cursor.moveToFirst()) {
					// Rows whose type is none of the six tags are skipped. A null type or an
					// unparsable value throws and ends the loop, and the entries read so far are
					// still returned.
					do {
						key = cursor.getString(1);
						value = cursor.getString(2);
						type = cursor.getString(3);

						// switch according to type and parse and put the
						// field m that type.
						if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_STRING
								.type())) {

							mTFPrefsValues.put(key, value);

						} else if (type
								.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_INTEGER
										.type())) {

							mTFPrefsValues.put(key, Integer.parseInt(value));

						} else if (type
								.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_FLOAT
										.type())) {

							mTFPrefsValues.put(key, Float.parseFloat(value));

						} else if (type
								.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_LONG
										.type())) {

							mTFPrefsValues.put(key, Long.parseLong(value));

						} else if (type
								.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_DOUBLE
										.type())) {

							mTFPrefsValues.put(key, Double.parseDouble(value));

						} else if (type
								.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_BOOLEAN
										.type())) {

							mTFPrefsValues.put(key, Boolean.parseBoolean(value));

						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception exc) {
			GapiLog.e(getClass().getName(), exc);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mTFPrefsValues;
	}

	// Removes record from the table.
	public void db_removeValue(String key, boolean removeAll) {
		try {
			if (db != null && db.isOpen()) {
				// With removeAll set, the key is ignored and the whole table is emptied.
				if (removeAll) {
					db.delete(TABLE_PERFS, null, null);
				} else {
					String query = COLUMN_PNAME + " = ?";
					String[] args = { key };
					db.delete(TABLE_PERFS, query, args);
				}
			}
		} catch (java.lang.NullPointerException exc) {
		} catch (SQLiteException exc) {
		} catch (Exception exc) {
		}

	}

	// updates the database with value passed in
	public void db_updateValue(String key, String value, String type) {
		ContentValues cv = null;

		try {
			if (db != null && db.isOpen()) {
				// Put - Data
				cv = new ContentValues();
				// Only pvalue changes; ptype keeps what db_addValue stored, and a key with no row
				// is not created.
				cv.put(COLUMN_PVALUE, value);

				// update record
				String query = COLUMN_PNAME + " = ?";
				String[] args = { key };
				db.update(TABLE_PERFS, cv, query, args);
			}
		} catch (java.lang.NullPointerException exc) {
		} catch (SQLiteException exc) {
		} catch (Exception exc) {
		}
	}

	/**
	 * These tags are stored in the ptype column and matched ignoring case.
	 */
	private enum TFPrefsValueType {
		PREFS_TYPE_STRING("string"), PREFS_TYPE_INTEGER("integer"), PREFS_TYPE_LONG(
				"long"), PREFS_TYPE_FLOAT("float"), PREFS_TYPE_DOUBLE("double"), PREFS_TYPE_BOOLEAN(
				"boolean");

		private String mType = null;

		TFPrefsValueType(String aType) {
			mType = aType;
		}

		public String type() {
			return mType;
		}
	}

	public boolean isHelperOk() {
		return isHelperOk;
	}

	public void setHelperOk(boolean isHelperOk) {
		this.isHelperOk = isHelperOk;
	}

	// //// PROMOTION START /////////
	public boolean insertPromotionItem(String itemID,
			PromotionItemDB pItemDB) {
		boolean result = false;

		if (db != null && db.isOpen()) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("item_id", itemID);
				contentValues.put("remaining_time",
						pItemDB.getRemainingTimeToShow());
				contentValues.put("promotion_state", pItemDB.getPromotionState());
				contentValues.put("promotion_type", pItemDB.getPromotionType());
				contentValues.put("last_db_save_time",
						pItemDB.getLastDbSaveTime());
				contentValues.put("promotion_id", pItemDB.getPromotionId());
				// inserted row will be ID
				result = (db.insert("tf_promotions", null, contentValues) > 0) ? true
						: false;
			} catch (Exception e) {
				result = false;
				GapiLog.e("UserDBHelper", e);
			}
		}
		return result;

	}

	public PromotionItemDB retrievePromotionItem(
			String itemID, int promotionType, int promotionId) {
		Cursor cursor = null;
		PromotionItemDB promotionItemDB = null;

		if (db != null && db.isOpen()) {
			try {
				String query = "select * from tf_promotions where item_id = ? and promotion_type = ? and promotion_id = ? ";
				cursor = db.rawQuery(query, new String[] { itemID,
						String.valueOf(promotionType),
						String.valueOf(promotionId) });
				// Only the first matching row is read; the promotion type comes from the argument,
				// not the row.
				if (cursor.moveToFirst()) {
					promotionItemDB = new PromotionItemDB();
					promotionItemDB.setRemainingTimeToShow(cursor.getLong(cursor
							.getColumnIndex("remaining_time")));
					promotionItemDB.setPromotionState(cursor.getInt(cursor
							.getColumnIndex("promotion_state")));
					promotionItemDB
							.setLastDbSaveTime(cursor.getInt(cursor
									.getColumnIndex("last_db_save_time")));
					promotionItemDB.setItemId(itemID);
					promotionItemDB.setPromotionType(promotionType);
					promotionItemDB.setPromotionId(cursor.getInt(cursor
							.getColumnIndex("promotion_id")));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return promotionItemDB;

	}

	public PromotionItemDB retrievePromotionItem(int promotionType) {
		Cursor cursor = null;
		PromotionItemDB promotionItemDB = null;

		if (db != null && db.isOpen()) {
			try {
				String query = "select * from tf_promotions where promotion_type=" + promotionType;
				cursor = db.rawQuery(query, null);
				// Only the first row of this type is read; the item id comes from the row.
				if (cursor.moveToFirst()) {
					promotionItemDB = new PromotionItemDB();
					promotionItemDB.setRemainingTimeToShow(cursor.getLong(cursor
							.getColumnIndex("remaining_time")));
					promotionItemDB.setPromotionState(cursor.getInt(cursor
							.getColumnIndex("promotion_state")));
					promotionItemDB
							.setLastDbSaveTime(cursor.getInt(cursor
									.getColumnIndex("last_db_save_time")));
					promotionItemDB.setItemId(cursor.getString(cursor
							.getColumnIndex("item_id")));
					promotionItemDB.setPromotionType(promotionType);
					promotionItemDB.setPromotionId(cursor.getInt(cursor
							.getColumnIndex("promotion_id")));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return promotionItemDB;

	}

	public boolean updatePromotionItem(String itemID,
			PromotionItemDB pItemDB) {
		boolean result = false;
		if (db != null && db.isOpen()) {
			try {
				ContentValues values = new ContentValues();
				values.put("remaining_time",
						pItemDB.getRemainingTimeToShow());
				values.put("promotion_state", pItemDB.getPromotionState());
				values.put("promotion_type", pItemDB.getPromotionType());
				values.put("last_db_save_time",
						pItemDB.getLastDbSaveTime());
				values.put("promotion_id", pItemDB.getPromotionId());

				// updating row
				String query = "item_id = ? and promotion_type = ? and promotion_id = ?";

				int rowsAffected = db.update("tf_promotions", values, query,
						new String[] { itemID,
								String.valueOf(pItemDB.getPromotionType()),
								String.valueOf(pItemDB.getPromotionId()) });
				result = rowsAffected > 0 ? true : false;
			} catch (Exception e) {
				result = false;
				GapiLog.e("UserDBHelper", e);
			}
		}
		return result;
	}

	public boolean removePromotionDataForType(int promotionType) {
		boolean result = false;
		if (db != null && db.isOpen()) {
			int nnoOfEffectedRows = 0;
			String query = "promotion_type = ?";
			String[] args = { String.valueOf(promotionType) };
			// Not wrapped in try, so SQLite errors reach the caller; returns false when no row had
			// this type.
			nnoOfEffectedRows = db.delete("tf_promotions", query, args);
			if (nnoOfEffectedRows > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	// //// PROMOTION END /////////

	public void insertLevelMetadata(ArrayList<Integer> levels,
			ArrayList<Integer> xp, ArrayList<Integer> reward_coins,
			ArrayList<Integer> reward_bucks) {
		try {
			if (db != null && db.isOpen()) {
				// Clearing and refilling run in one transaction. If any insert throws, for example
				// when reward_coins or reward_bucks is shorter than xp, setTransactionSuccessful
				// is skipped and endTransaction rolls back, leaving the old levels in place.
				db.beginTransaction();
				db.delete("Level", null, null);
				// Deleting the SQLITE_SEQUENCE row for Level restarts its AUTOINCREMENT numbering,
				// so the rebuilt rows get ids from 1 onward.
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'Level'");
				// The loop length follows xp alone; title is always written as 0.
				for (int i = 0; i < xp.size(); i++) {
					db.execSQL("insert into Level(required_xp, title, reward_coins, reward_bucks) values ("
							+ String.valueOf(xp.get(i)) + ", 0, "
							+ String.valueOf(reward_coins.get(i)) + ", "
							+ String.valueOf(reward_bucks.get(i)) + ")");
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
	}

}
