/*
 * Wraps one SQLite connection, held in the field db, and offers typed reads and writes for the
 * game's tables: user, tanks, fish, decorations, plants, food bricks, clams, inventory, breeding
 * cages, event and quest state, trophies and purchase logs. Before opening, the no-argument
 * constructor reads the device SQLite version through a separate "tropicana" database. When the
 * minor version is below 7 and the header of temp.sqlite has a read format byte above 1, it
 * rewrites that header through a temporary copy. Many readers take columns by fixed position, so
 * table layouts must keep their column order. The ...AndUpdateUser methods run a row update and
 * UserManager.updateUser() in one transaction on db, and retrieveInventoryItem and
 * addInventoryItemToList fill the shared itemList that getList returns. After onDestroy closes the
 * connection and drops db, methods return their defaults.
 */
package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;
import java.util.HashMap;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import java.util.Set;
import com.zaldano.amazoninapp.AmazonPurchaseOrderInfo;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import java.util.Collections;
import java.util.Comparator;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import java.util.Enumeration;
import java.util.Hashtable;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFDBModelBaseClass;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.dalrinor.gapi.event.NewEventState;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.googleinapp.InAppLogger;
import java.util.Map;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;

/*
 * Helper for the local game database: database setup and version checks, default fish
 * data, time repairs, and storage of training event records and rewards.
 */

/**
 * Database helper for game tables. Most methods do nothing and return false or 0 when db is null
 * or closed. Most also catch exceptions, log them and return that same failure value instead of
 * throwing.
 *
 * Reads and writes through the single field db. Each method first checks that db is non-null and
 * open. On an exception it logs and returns a fallback value instead of throwing.
 *
 * Database helper for a neighbor's database: reads and writes the
 * user and inventory tables.
 *
 * Every database method first checks that db is non-null and open; when it is not, nothing is
 * written and false (or null) is returned. Exceptions are logged through GapiLog and never
 * rethrown, so callers learn of failure only from the return value.
 *
 * Every method catches its own exceptions, logs them through GapiLog and reports failure in its
 * return value instead of throwing.
 *
 * Reads tank contents through the db handle. Every query method returns null when that handle is
 * null or closed, so callers must check for null as well as for an empty list.
 *
 * Reads and updates a neighbor's game database held in db. Each query first checks that db is
 * open, and exceptions are logged rather than thrown, so callers get empty results or unchanged
 * rows instead of errors.
 *
 * Reads and writes event progress and fish and tank rows through db. Every public method checks
 * that db is set and open and otherwise returns its default (false, 0, -1 or null). Errors are
 * logged, not thrown.
 *
 * Database access for breeding, breeding events, in-app gifts and quests. Every method checks its
 * database for null and open state. Failure is reported as null, false or -1, and errors are
 * logged rather than thrown to the caller.
 *
 * Nearly every method checks that db is set and open, and if not returns its default (null, false,
 * 0, "" or an empty InAppLogger) without touching the database. Exceptions are logged and mapped
 * to the same defaults, so a caller cannot tell a failure from "not found".
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler{

	/**
	 * Log tag passed to GapiLog by the earlier methods of this class. Most later methods pass the
	 * literal "NeighborDBHelper" instead, which has the same text, so both kinds of entries can be
	 * filtered together.
	 */
	private static final String tag = "NeighborDBHelper";
	/**
	 * Default database file: the no-argument constructor checks it, rewrites it if needed and
	 * opens it. insertDefualtFishInTank reopens it by this constant when db is null, and
	 * insertOrUpdateEventState reopens the same file by the literal "temp.sqlite".
	 */
	public static final String DATABASE_NAME = "temp.sqlite";

	//sqliteDatabase object
	private SQLiteDatabase db = null;

	/**
	 * Directory of the app's databases. It ends in a slash because changeFile, checkDbChange and
	 * changeName build file paths by plain string concatenation with a file name. Only the
	 * no-argument constructor passes it to them.
	 */
	String databasePath = "/data/data/com.zaldano.dreamfishseasons/databases/";

	/**
	 * Cleared by getWriteableDatabaseObj whenever an open attempt throws, including the version
	 * probe in getDeviceSQLiteVersion. Only resetHelperState sets it back to true, so one failed
	 * open stays visible through getHelperState until then.
	 */
	private boolean isHelperOk = true;
	//ArrayList object to hold the inventoryitems
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();
    /**
     * Size of the rolling Connect_Log window: after each insert, insertConnectLog deletes the row
     * whose sr_number is 50 below the new one.
     */
    private int threshhold=50; //for logs
	/**
	 * Row id returned by the latest Connect_Log insert; it is -1 when that insert failed.
	 */
	private long recordcount = 1L;

	/**
	 * The header check and rewrite run before db is opened, so the file is copied and replaced
	 * while this helper holds no connection to it. A failed open leaves db null and isHelperOk
	 * false.
	 */
	public NeighborDBHelper() {
		// shouldChangeDatabase opens a separate probe database only to read the SQLite library
		// version. The file check and rewrite follow only when that version's minor number is
		// below 7.
		if (shouldChangeDatabase()) {
			if (checkDbChange(this.databasePath, DATABASE_NAME)) {
				changeFile(this.databasePath, DATABASE_NAME);
			}
		}
		this.db = getWriteableDatabaseObj(DATABASE_NAME);
	}

	/**
	 * Opens the named database directly, with no version probe or header check. On failure db
	 * stays null, isHelperOk becomes false, and every method that checks db returns its default.
	 */
	public NeighborDBHelper(String databaseName) {
		this.db = getWriteableDatabaseObj(databaseName);
	}

	/**
	 * Opens a database named "tropicana" through getWriteableDatabaseObj only to run select
	 * sqlite_version(). It appends every returned value into one string, normally a single row
	 * such as "3.7.11", closes the probe connection and returns that string. On any exception it
	 * logs and returns "0.0.0".
	 */
	private String getDeviceSQLiteVersion() {
		SQLiteDatabase localDatabase = null;
		String sqliteVersion = "";
		Cursor localCursor = null;
		try {
			localDatabase = getWriteableDatabaseObj("tropicana");
			localCursor = localDatabase.rawQuery("select sqlite_version() AS sqlite_version", null);
			while (localCursor.moveToNext()) {
				sqliteVersion = sqliteVersion + localCursor.getString(0);
			}
			localCursor.close();
			// releaseMemory asks SQLite to free cache memory before the probe connection is
			// closed; the probe connection is not kept.
			SQLiteDatabase.releaseMemory();
			localDatabase.close();
			localDatabase = null;
			return sqliteVersion;
		} catch (Exception exception) {
			SQLiteDatabase.releaseMemory();
			localDatabase.close();
			localDatabase = null;
			GapiLog.e(tag, exception);
		}
		// Reached only from the catch block. "0.0.0" splits to a minor part of "0", which is below
		// 7, so a failed probe makes shouldChangeDatabase return true.
		return "0.0.0";
	}

	/**
	 * Returns the shared handle itself, not a copy. A caller that closes it leaves every method of
	 * this helper with a closed db, so they all return their defaults from then on.
	 */
	public SQLiteDatabase getDatabaseConnection() {
		return this.db;
	}

	// The database file is swapped when the device's SQLite minor version is below 7
	private boolean shouldChangeDatabase() {
		// Starts as true, so if the version string cannot be split or parsed and an exception is
		// caught, the constructor still goes on to check the file header.
		boolean shouldChangeDatabase = true;
		try {
			// Splits on a literal dot and compares the second part. "3.6.22" gives 6, which is
			// below 7, so the result is true; "3.8.10" gives 8, so the result is false. A version
			// string with no dot makes index 1 throw, which is caught and leaves the result true.
			String[] versionValuesList = TapFishUtil.getSplitedStringwithDelimeter(getDeviceSQLiteVersion(), "\\.");
			if (TapFishUtil.parseInt(versionValuesList[1]) < 7) {
				shouldChangeDatabase = true;
			} else {
				shouldChangeDatabase = false;
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
		return shouldChangeDatabase;
	}

	/**
	 * Seeds three starter fish into tank 1 of store 5, each with a birth time 187200 before the
	 * current game time and a last fed time 86400 before it. The first two are breedable in
	 * category 54; the third is not and uses category 1. Each insert is its own execSQL with no
	 * transaction, so an exception on a later one leaves the earlier fish in place and is only
	 * logged.
	 */
	public void insertDefualtFishInTank() {
		try {
			if (this.db == null) {
				this.db = getWriteableDatabaseObj(DATABASE_NAME);
			}
			if (this.db != null) {
				if (this.db.isOpen()) {
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Green Snapper\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 1, 1, 5, 54, 1,0)");
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Clown Fish\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 1, 1, 5, 54, 4, 0)");
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Platy Fish\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 0, 1, 5, 1, 406, 0)");
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag + " Inserting Default Fish", e);
		}
	}

	/**
	 * Closes db and runs TapFishUtil.callSystemGCAndFinalization. The finally block closes again
	 * only if the handle is still open, which happens only when the try threw before its own
	 * close. The field keeps pointing at the closed handle; onDestroy additionally sets it to
	 * null.
	 */
	public void closeConnection() {
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					this.db.close();
					TapFishUtil.callSystemGCAndFinalization();
				}
			}
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			GapiLog.e(tag, e);
		} finally {
			if (this.db != null) {
				if (this.db.isOpen()) {
					SQLiteDatabase.releaseMemory();
					this.db.close();
				}
			}
		}
	}

	/**
	 * Delegates to the shared timestamp reset with no other work; FixRestoreTimeProblem does the
	 * same, so both entry points run an identical reset.
	 */
	public void FixInstallationTimeProblem() {
		FixTimeProblem();
	}

	/**
	 * Identical to FixInstallationTimeProblem: both call the same method, so no step differs
	 * between them.
	 */
	public void FixRestoreTimeProblem() {
		FixTimeProblem();
	}

	// Resets timestamps that lie outside the accepted time range
	public void FixTimeProblem() {
		if (this.db != null) {
			if (this.db.isOpen()) {
				try {
					// The upper bound is read once, so every where clause below compares against
					// the same instant. The replacement values read the clock again and can be
					// slightly later. A row whose time is even one unit past this bound counts as
					// out of range.
					long upperTimeBound = GameTimeUtil.getInstance().getCurrentTime();

					// Fish
					ContentValues fishTableContentValues = new ContentValues();

					// A matching fish gets both columns rewritten, even if only one of them was
					// out of range: birth time becomes 1728000 before now and last fed time
					// becomes now.
					fishTableContentValues.put("birth_time", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
					fishTableContentValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());

					// A fish matches when birth_time or last_fed_time is below the fixed lower
					// bound or above the current time. For example, with now = T and a birth time
					// in range, a last_fed_time of T+10 matches while T-10 does not.
					this.db.update("Fish",
							fishTableContentValues, "birth_time < ? OR birth_time > ? OR last_fed_time < ? OR last_fed_time > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(1293867353L), String.valueOf(upperTimeBound) });

					// Food
					ContentValues foodTableContentValues = new ContentValues();

					// Food bricks with a creation time outside the range restart from the current
					// time.
					foodTableContentValues.put("creation_time", GameTimeUtil.getInstance().getCurrentTime());
					this.db.update("FoodBrick",
							foodTableContentValues, "creation_time < ? OR creation_time > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(upperTimeBound)});

					// BreedFish
					ContentValues breedfishTableContentValues = new ContentValues();

					// Out-of-range cage times are set to 345600 before now.
					breedfishTableContentValues.put("time", GameTimeUtil.getInstance().getCurrentTime() - 345600L);

					// The extra time != 0 condition keeps idle cages, whose time is 0 as inserted
					// by runUpgradeBreedingLabScript, out of the update. Without it, 0 would fall
					// below the lower bound and every idle cage would be given a timestamp.
					this.db.update("breedfish",
							breedfishTableContentValues, "(time < ? OR time > ? ) AND time != ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(0)});

					// Tank
					ContentValues tankTableContentValues = new ContentValues();

					// If any one of the three tank timestamps is out of range, all three are reset
					// to the current time.
					tankTableContentValues.put("last_cleaned", GameTimeUtil.getInstance().getCurrentTime());
					tankTableContentValues.put("last_loved", GameTimeUtil.getInstance().getCurrentTime());
					tankTableContentValues.put("last_tapped", GameTimeUtil.getInstance().getCurrentTime());

					this.db.update("Tank",
							tankTableContentValues, "last_cleaned < ? OR last_cleaned > ? OR last_loved < ? OR last_loved > ? OR last_tapped < ? OR last_tapped > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(1293867353L), String.valueOf(upperTimeBound)});

					// Inventory
					ContentValues inventoryTableContentValues = new ContentValues();

					// Inventory rows get the same offset as fish for object_created (1728000
					// before now), and now for last_fed_time and inventory_created.
					inventoryTableContentValues.put("object_created", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
					inventoryTableContentValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());
					inventoryTableContentValues.put("inventory_created", GameTimeUtil.getInstance().getCurrentTime());

					this.db.update("Inventory",
							inventoryTableContentValues, "object_created < ? OR object_created > ? OR last_fed_time < ? OR last_fed_time > ? OR inventory_created < ? OR inventory_created > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(1293867353L), String.valueOf(upperTimeBound), String.valueOf(1293867353L), String.valueOf(upperTimeBound)});

				} catch (Exception e) {
					// One try covers all five updates, so an exception in one table skips the
					// tables after it. Updates already done stay in place, since there is no
					// transaction.
					GapiLog.e(tag,e);
				}
			}
		}
	}

	/**
	 * Schema and data upgrade on the given handle. It creates PurchaseHistory and Connect_Log when
	 * missing, sets reward_bucks to 1 on every Level row except lid 1, runs runBreedingFixScript
	 * and then creates the gift table. All steps share one try, so an exception stops the ones
	 * after it.
	 */
	public void runDatabaseUpdateScript(SQLiteDatabase selectedDB) {
		if (selectedDB != null) {
			if (selectedDB.isOpen()) {
				try {
					selectedDB.execSQL("CREATE TABLE IF NOT EXISTS PurchaseHistory (OrderId TEXT NOT NULL PRIMARY KEY, ProductId TEXT, State INTEGER, PurchaseTime LONG)");
					selectedDB.execSQL("CREATE TABLE IF NOT EXISTS Connect_Log (sr_number INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
															    + ", request_recieved_time TEXT"
															    + ", response_sent_time TEXT"
															    + ", device_received_time TEXT"
															    + ", device_sent_time TEXT"
															    + ")");

					ContentValues values = new ContentValues();
					values.put("reward_bucks",1);
					// Every Level row other than lid 1 gets reward_bucks 1 each time this runs,
					// overwriting whatever value it held.
					selectedDB.update("Level", values, "lid != ?", new String[]{String.valueOf(1)});
					// runBreedingFixScript works on the field db, not on selectedDB. When a
					// different handle is passed here, this step updates this helper's own
					// database.
					runBreedingFixScript();
					
					createGoogleInAppPurchaseGiftTable(selectedDB);
					
				} catch (Exception e) {
					GapiLog.e(getClass().getName(), e);
					GapiLog.e(tag,e);
				}
			}
		}
	}

	/**
	 * Inserts the event row inside a transaction. success means no SQLException was thrown; the
	 * row id returned by insert is not checked. The finally block ends the transaction only while
	 * db is still open, and no transaction was begun when db was already closed at the check.
	 */
	public boolean insertTraingingEventData(TFTrainingEventModel event) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", event.getObjectId());
					values.put("is_completed", event.isCompletedInt());
					values.put("tutorial_state", event.getTutotialState());
					this.db.insert("tf_training_event", null, values);
					this.db.setTransactionSuccessful();
					success = true;
				}
			} catch (SQLException e) {
				GapiLog.e(tag, e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	/**
	 * Adds one fish row for the event, keyed by TapFishUtil.getItemIdWithUnderScore. is_train_able
	 * is not set here, so a new row takes that column's default. A null fish or an empty id string
	 * skips the insert without marking the transaction successful, and false is returned.
	 */
	public boolean insertTraingingEventFish(StoreVirtualItem fishToBeTrained, String eventID) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", eventID);
					if(fishToBeTrained!=null){
						// getTrainingFishlist later splits this id on "_" into three parts with a
						// number last, and drops the whole list when a row does not fit that
						// shape.
						String fishID = TapFishUtil.getItemIdWithUnderScore(fishToBeTrained);
						if(!fishID.equalsIgnoreCase("")){
							values.put("fish_id",fishID);
							this.db.insert("tf_train_event_fish", null, values);
							this.db.setTransactionSuccessful();
							success = true;
						}
					}
				}
			} catch (SQLException e) {
				GapiLog.e(tag, e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	/**
	 * Clears the event, reward, fish and tank tables of the training event. With no transaction,
	 * an exception partway leaves the earlier tables already emptied and returns false.
	 */
	public boolean deleteTrainingEventData() {
		boolean deleted = false;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					this.db.delete("tf_training_event", null, null);
					this.db.delete("tf_train_event_reward", null, null);
					this.db.delete("tf_train_event_fish",  null, null);
					this.db.delete("tf_train_event_tanks", null, null);
					deleted = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
			deleted = false;
		}
		return deleted;
	}

	/**
	 * Counts the event's fish rows that have the given train state, keyed by the store item each
	 * row resolves to; three rows of one fish give that item a count of 3. A missing or closed db
	 * gives an empty map; an SQLException or any malformed row gives null.
	 */
	public HashMap<StoreVirtualItem, Integer> getTrainingFishlist(String eventID, boolean isTrained) {
		HashMap<StoreVirtualItem,Integer> fishList = new HashMap<StoreVirtualItem, Integer>();
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_train_event_fish",
									new String[] { 	"fish_id" },
									"event_id = ? AND is_train_able = ?",
									new String[] { String.valueOf(eventID), ((isTrained) ? "1" : "0") }, null, null, null);
					if(cursor.moveToFirst()){
						do{
							// Each fish_id must split into exactly three parts whose third is a
							// short, so "x_y_42" gives 42 and the item from
							// TapFishUtil.getBreededVirtualItem(42). A different part count, or a
							// third part that parseShort turns into -1, returns null at once and
							// drops the counts gathered so far. The finally block still closes the
							// cursor.
							String[] IDlist = cursor.getString(0).split("_");
							if(IDlist.length!=3){
								return null;
							}
							short id = TapFishUtil.parseShort(IDlist[2],(short)-1);
							if(id==-1){
								return null;
							}
							StoreVirtualItem item = TapFishUtil.getBreededVirtualItem(id);
							// Rows join one count only when getBreededVirtualItem returns keys
							// that the HashMap treats as equal.
							if(fishList.containsKey(item)){
								Integer count = fishList.get(item);
								count = count + 1;
								fishList.put(item, count);
							} else {
								fishList.put(item, 1);
							}
						} while(cursor.moveToNext());
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			fishList = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return fishList;
	}

	/**
	 * Returns the dbid of the first row with this event, train state and fish id. It gives 0 when
	 * no row matches or db is unavailable, and -1 only when an SQLException is thrown.
	 */
	private int getFirstFishIDFromFishEventTable(String eventID,boolean isTrained,String fishID){
		int result = 0;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
							"tf_train_event_fish",
							new String[] { 	"dbid" },
							"event_id  =  ? AND is_train_able = ? AND fish_id = ?",
							new String[] {eventID , ((isTrained)?"1" : "0"), String.valueOf(fishID) }, null, null, null);
					if(cursor.moveToFirst()){
						int DbID = cursor.getInt(0);
						result = DbID;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			result = -1;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return result;
	}


	/**
	 * Marks one still-untrained row of this fish as trained: it takes the first dbid with
	 * is_train_able 0 and updates only that row, so training two identical fish needs two calls.
	 * Returns true only when exactly one row changed.
	 */
	public boolean updateTraingingFishData(String eventID, StoreVirtualItem item) {

		boolean success = false;
		int noRows = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_train_able", 1);
			if(item!=null){
				String fishID = TapFishUtil.getItemIdWithUnderScore(item);
				if(!fishID.equalsIgnoreCase("")){

					// Looks only at rows with is_train_able 0, which are the ones this call may
					// change to 1.
					int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);

					if (id != -1) {
						cv.put("is_train_able", 1);
						noRows = db.update("tf_train_event_fish", cv,
 	                            "dbid = ?", new String[]{ String.valueOf(id) });

					}

					// noRows stays 0 when the lookup returned -1, so the result is false in that
					// case.
					if (noRows == 1) {
						success = true;
					} else {
						success = false;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			success = false;
		}
		return success;
	}

	/**
	 * Removes a single untrained row of the fish, found the same way as in
	 * updateTraingingFishData. deleted reports that a delete statement ran, not how many rows it
	 * removed.
	 */
	public boolean deleteUntrainedFishData(String eventID, StoreVirtualItem item) {
		boolean deleted = false;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					if(item!=null){
						String fishID = TapFishUtil.getItemIdWithUnderScore(item);
						if(!fishID.equalsIgnoreCase("")){
							int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);
							if(id!=-1){
								this.db.delete("tf_train_event_fish", "dbid = ?", new String[] { String.valueOf(id)});
								deleted = true;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
			deleted = false;
		}
		return deleted;
	}

	/**
	 * Rewrites the completion and tutorial state of the event row. Returns true only when exactly
	 * one row has that event_id, so zero or duplicate rows give false.
	 */
	public boolean updateTraingingEventData(TFTrainingEventModel event) {
		boolean success;
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_completed", event.isCompletedInt());
			cv.put("tutorial_state",event.getTutotialState());
			int noRows = db.update("tf_training_event", cv,
					"event_id = ?", new String[] {event.getObjectId()});
			if (noRows == 1) {
				success = true;
			} else {
				success = false;
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			success = false;
		}
		return success;
	}

	/**
	 * Copies is_completed and tutorial_state of the first row with this event id into the caller's
	 * model and returns true. With no row the model is left unchanged and false is returned.
	 */
	public boolean getTrainingEventDataFromDB(String eventID, TFTrainingEventModel eventModel) {
		boolean exsits = false;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_training_event",
									new String[] {
														"event_id",
														"is_completed",
														"tutorial_state"
													},
														"event_id = ?",
														new String[] { String.valueOf(eventID) }, null, null, null);
					if (cursor.moveToFirst()) {
						eventModel.setCompleted(cursor.getInt(1));
						eventModel.setTutotialState(cursor.getInt(2));
						exsits = true;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			exsits = false;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return exsits;
	}

	/**
	 * True when at least one tf_training_event row has this id.
	 */
	public boolean isEventExsits(String eventID) {
		boolean exsits = false;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
												"tf_training_event",
												new String[] { "event_id" },
												"event_id = ?",
												new String[] { String.valueOf(eventID) }, null, null, null);
					if (cursor.moveToFirst()) {
						exsits = true;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			exsits = false;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return exsits;
	}

	/**
	 * Inserts one reward row for the event in a transaction. is_claimed is not written, so the row
	 * starts with that column's default. Success is reported whenever no SQLException is thrown,
	 * whatever row id insert returns.
	 */
	public boolean insertTrainingEventReward(TFTrainingEventRewardModel reward) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", reward.getEventId());
					values.put("required_number_offsprings", reward.getRequiredOffspringCount());
					values.put("reward_item_type",reward.getRewardType());
					values.put("reward_item_value", reward.getRewardValue());
					values.put("reward_item_fish_id_list",reward.getFish_id_list());
					values.put("is_hidden",reward.isHidden() ? 1 : 0);
					this.db.insert("tf_train_event_reward",
									null, values);
					this.db.setTransactionSuccessful();
					success = true;
				}
			} catch (SQLException e) {
				GapiLog.e(tag,e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	/**
	 * Builds one model per reward row of the event, reading columns by their position in the
	 * projection below. An empty result gives an empty list. An SQLException, or any row whose
	 * fish list TFTrainingEventRewardHandler.parseFishList rejects, gives null.
	 */
	public ArrayList<TFTrainingEventRewardModel> getTrainingEventRewardlist(String eventID) {
		ArrayList<TFTrainingEventRewardModel> rewardList = new ArrayList<TFTrainingEventRewardModel>();
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_train_event_reward",
									new String[] {
														"dbid",
														"event_id",
														"reward_item_value",
														"reward_item_fish_id_list",
														"reward_item_type",
														"required_number_offsprings",
														"is_claimed",
														"is_hidden"
													},
														"event_id = ?",
														new String[] { String.valueOf(eventID) }, null, null, null);
					if (cursor.moveToFirst()) {
							do {
								int rewardDBID = cursor.getInt(0);
								// event_id is read back as an int here, although the query binds
								// it as a string; the model stores it as an int.
								int eventId = cursor.getInt(1);
								String rewardValue = cursor.getString(2);
								String fishList = cursor.getString(3);
								int rewardType = cursor.getInt(4);
								int requiredOffSprings = cursor.getInt(5);
								int isClaimed = cursor.getInt(6);
								int isHidden = cursor.getInt(7);
								TFTrainingEventRewardModel reward = new TFTrainingEventRewardModel();
								reward.setDbId(rewardDBID);
								reward.setEventId(eventId);
								reward.setRewardValue(rewardValue);
								reward.setRewardType(rewardType);
								reward.setRequiredOffspringCount(requiredOffSprings);
								// Stored flags use 1 for true; any other value reads as false.
								reward.setClaimed(isClaimed == 1);
								reward.setHidden(isHidden == 1);
								// parseFishList receives the raw list string and the required
								// offspring count and fills the reward from them. One rejected row
								// makes the whole method return null.
								if(TFTrainingEventRewardHandler.parseFishList(fishList, requiredOffSprings, reward)){
									rewardList.add(reward);
								} else {
									return null;
								}
							} while (cursor.moveToNext());
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			rewardList = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return rewardList;
	}

	/**
	 * Runs the reward update and UserManager.updateUser() in one transaction on db, so the reward
	 * write is committed only if updateUser returns normally. The transaction is marked successful
	 * even when the update matched no row; then claimed is false but the user update still goes
	 * through.
	 */
	public boolean setTrainingEventRewardClaimedAndUpdateUser(TFTrainingEventRewardModel reward) {
		boolean claimed = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					claimed = updateTraingingRewardEventData(reward);
					UserManager.getInstance().updateUser();
					this.db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				GapiLog.e(tag, e);
				claimed = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return claimed;
	}
    

    /**
     * Writes every column of the reward back, matching on dbid, event id, reward type and reward
     * value together. If any of those four changed in the model since it was read, the where
     * clause misses and false is returned. It does not check db itself; the shown caller does.
     */
    public boolean updateTraingingRewardEventData(TFTrainingEventRewardModel data)
    {
        boolean result = false;
        if(data != null)
        {
            ContentValues cv = new ContentValues();
            cv.put("event_id", data.getEventId());
            cv.put("required_number_offsprings", data.getRequiredOffspringCount());
            cv.put("reward_item_type", data.getRewardType());
            cv.put("reward_item_value", data.getRewardValue());
            cv.put("reward_item_fish_id_list", data.getFish_id_list());
            cv.put("is_hidden", data.isHidden() ? 1: 0);
            cv.put("is_claimed", data.isClaimed() ? 1: 0);
            int row = db.update("tf_train_event_reward", cv, "dbid =  ? " +
                    "AND event_id =  ? " +
                    "AND reward_item_type = ? " +
                    "AND reward_item_value = ?",
                    new String[]{String.valueOf(data.getDbId()),
                            String.valueOf(data.getEventId()),
                            String.valueOf(data.getRewardType()),
                            data.getRewardValue()});
            // Exactly one row must change; zero means the where clause matched nothing.
            if (row == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    
    
    
    /**
     * Collects the visible ids of every item in store "5" whose getCanBreeded is true into a list
     * such as "12,15,40". It then sets is_breedable = 1 on Fish rows of store 5 whose
     * virtualitem_id is in that list. It only sets the flag and never clears it. When
     * storeModelList is null nothing runs.
     */
    public void runBreedingFixScript()
    {
        try
        {
            StringBuilder breedAbleFishIds = new StringBuilder();
            if(GapiConfig.getInstance().storeModelList != null)
            {
                StoreModel fishStore = GapiConfig.getInstance().storeModelList.get("5");
                Set<String> fishCategory = fishStore.categoryList.keySet();
                for(String category : fishCategory)
                {
                    StoreCategoryModel cat = fishStore.categoryList.get(category);
                    HashMap<String, IStoreItemModel> items = cat.items;
                    Set<String> itemsList =  items.keySet();
                    for(String item : itemsList)
                    {
                        // Every item of store 5 is cast to StoreVirtualItem. An item of another
                        // model type throws ClassCastException, which the outer catch logs, so no
                        // update runs.
                        StoreVirtualItem vi = (StoreVirtualItem) items.get(item);
                        if(vi.getCanBreeded())
                        {
                            breedAbleFishIds.append(vi.getVisible_id());
                            breedAbleFishIds.append(",");
                            
                        }
                    }
                }
                //Remove the last comma
                int strLen = breedAbleFishIds.length();
                // With no breedable items the builder is empty and charAt(-1) throws; the
                // exception is caught and logged, so the update is skipped. Otherwise a list such
                // as "12,15," becomes "12,15".
                if(breedAbleFishIds.charAt(strLen-1) == ',')
                {
                    breedAbleFishIds.deleteCharAt(strLen-1);
                }
                String query = "UPDATE Fish SET is_breedable = 1 WHERE store_id = 5 AND virtualitem_id IN ("+breedAbleFishIds+")";
                db.execSQL(query);
            }
        }
        catch(Exception e)
        {
            GapiLog.e("runBreedingFixScript(NeighborDBHelper)",e);
            GapiLog.e(getClass().getName(),e);
        }
    }
    
    /**
     * Tops the breedfish table up to currentSize cages: it counts the existing rows and inserts
     * one idle cage per missing row, so 3 existing rows and currentSize 5 insert 2 rows. It never
     * removes rows when currentSize is smaller.
     */
    public void runUpgradeBreedingLabScript(int currentSize)
    {
        try
        {
            if(db!=null && db.isOpen())
            {
                //Start by counting the number of records (breeding aviaries) in the database
                String breedingLabCount="select Count(*) from breedfish";
                Cursor cursor=db.rawQuery(breedingLabCount, null);
                // COUNT(*) always returns exactly one row, so this check passes whenever the query
                // ran; the count itself is read from column 0.
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    int existingSize=cursor.getInt(0);
                    if(cursor!=null && !cursor.isClosed()){
                             cursor.close();
                    }
                    if(existingSize < currentSize)
                    {
                        int queriesToRun=currentSize - existingSize;
                        while(queriesToRun>0){
                             // New cages get status 700, price 40 with price type 1, "0" for both
                             // parents and the offspring, and time 0. The breedfish timestamp
                             // reset earlier in this class skips rows with time 0.
                             String updateScript="insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
                             db.execSQL(updateScript);
                             queriesToRun--;
                        }
                    }
                }
           }
        }
        catch(Exception e)
        {
            GapiLog.e("NeighborDBHelper",e);
        }
    }
    
    
    /**
     * Applies the same top-up as runUpgradeBreedingLabScript to mysteryBreedTanks, with the same
     * default cage values; for example, 2 existing rows and currentSize 4 insert 2.
     */
    public void runUpgradeMysteryBreedingLabScript(int currentSize)
    {
        try
        {
            if(db!=null && db.isOpen())
            {
                //Start by counting the number of records (breeding aviaries) in the database
                String breedingLabCount="select Count(*) from mysteryBreedTanks";
                Cursor cursor=db.rawQuery(breedingLabCount, null);
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    int existingSize=cursor.getInt(0);
                    if(cursor!=null && !cursor.isClosed()){
                             cursor.close();
                    }
                    if(existingSize < currentSize){
                        int queriesToRun=currentSize - existingSize;
                        while(queriesToRun>0){
                             String updateScript="insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
                             db.execSQL(updateScript);
                             queriesToRun--;
                        }
                    }
                }
           }
        }
        catch(Exception e)
        {
            GapiLog.e("NeighborDBHelper",e);
        }
    }
    
  //Trophies - ExtendedTrophies table
    
    public boolean insertTrophy(String visibleId) 
    {
        // Adds an ExtendedTrophies row holding only tid; claimed, awarded and consumed take their
        // columns' defaults. result reports that no exception was thrown, not the row id returned
        // by insert.
        boolean result = false;
        if(db != null)
        {
            try
            {
                 if (db.isOpen())
                 {
                     db.beginTransaction();
                     ContentValues values = new ContentValues();
                     values.put("tid", visibleId);
                     db.insert("ExtendedTrophies", null, values);
                     db.setTransactionSuccessful();
                     result = true;
                 }
            } catch (Exception e)
            {
                GapiLog.e("NeighborDBHelper",e);
                result = false;
            } finally
            {
                if(db.isOpen())
                {
                    db.endTransaction();
                }
            }
        }
        return result;
    }
    
    public boolean doesTrophyRecordExist(String visibleId)
    {
        // True only when exactly one row has this tid, so both a missing trophy and duplicate rows
        // give false.
        boolean result = false;
        Cursor cursor = null;
        try
        {
            if(db != null && db.isOpen())
            {
                // visibleId is placed unquoted into the SQL text, so it must be a numeric literal
                // for the comparison to match a row. The same holds for the other trophy methods
                // below.
                String query = "select tid from ExtendedTrophies where tid = "+visibleId;
                cursor = db.rawQuery(query,null);
             
                if(cursor.getCount() == 1)
                {
                    result = true;
                }
            }
        }
        catch(Exception e)
        {
            result = false;
            GapiLog.e("NeighborDBHelper",e);
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Sets claimed on the trophy and runs UserManager.updateUser() in one transaction. The
     * transaction commits even if no trophy row matched; result is then false.
     */
    public boolean setTrophyClaimedAndUpdateUser(String visibleId)
    {
        boolean result = false;
        if(db != null)
        {
            try
            {
                 if (db.isOpen())
                 {
                     db.beginTransaction();
                     result = trophyClaimed(visibleId);
                     UserManager.getInstance().updateUser();
                     db.setTransactionSuccessful();
                 }
            } catch (Exception e)
            {
                GapiLog.e("NeighborDBHelper",e);
                result = false;
            } finally
            {
                if(db.isOpen())
                {
                    db.endTransaction();
                }
            }
        }
        return result;
    }
    
    /**
     * Has no try of its own, so an exception reaches setTrophyClaimedAndUpdateUser, which rolls
     * the transaction back. Returns true only when exactly one row was updated.
     */
    private boolean trophyClaimed(String visibleId)
    {
        boolean result = false;
        if(db != null && db.isOpen())
        {
            ContentValues cv = new ContentValues();
            cv.put("claimed", 1);
            int row = db.update("ExtendedTrophies", cv, "tid = "
                    + visibleId, null);
            if (row == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Reads claimed from the first matching row and returns true only for the value 1. A missing
     * row, any other value or an exception gives false.
     */
    public boolean isTrophyClaimed(String visibleId)
    {
        boolean result = false;
        Cursor c = null;
        try
        {
            if(db != null && db.isOpen())
            {
                String query = "select claimed from ExtendedTrophies where tid = "+visibleId;
                c = db.rawQuery(query,null);
                if(c.getCount()>0)
                {
                    c.moveToFirst();
                    int val = c.getInt(0);
                    if(val == 1)
                    {         
                        result = true;
                    } 
                    else 
                    {
                        result = false;
                    }
                }
            }
        }
        catch(Exception e)
        {
            result = false;
            GapiLog.e("NeighborDBHelper",e);
        }
        finally
        {
            if(c != null && !c.isClosed())
            {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Sets awarded to chances and resets consumed to 0 in one update; returns true only when
     * exactly one row matches. db is used without its own null or open check, so a null db throws
     * NullPointerException, which is caught and logged, giving false.
     */
    public boolean setChancesMinigame(String visibleId, int chances){
        boolean result = false;

        try {
                String tempID = visibleId;
                ContentValues cv = new ContentValues();
                cv.put("awarded", chances);
                cv.put("consumed", "0");
                int row = db.update("ExtendedTrophies", cv, "tid = "
                        + tempID, null);
                if (row == 1) {
                    return result = true;
                } else {
                    return result = false;
                }

        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        }
        return result;
    }
    
    /**
     * Returns awarded from the first matching row. It returns 0 when there is no row, when db is
     * unavailable or on an exception, so callers cannot tell a trophy with 0 chances from a
     * missing one.
     */
    public int getAwardedChances(String visibleId){
        int result = 0;
        Cursor cursor = null;
        try {
        	String tempID = visibleId;
            if (db != null && db.isOpen()) {
                String query = "select awarded from ExtendedTrophies where tid = " + tempID;
               
                cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                	if(cursor.moveToFirst()){
                		result = cursor.getInt(0);
                	}
                }
            }
        } catch (Exception e) {
            result = 0;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Returns consumed from the first matching row, with the same 0 defaults as getAwardedChances.
     */
    public int getConsumedChances(String visibleId){
        int result = 0;
        Cursor cursor = null;
        try {
        	String tempID = visibleId;
            if (db != null && db.isOpen()) {
                String query = "select consumed from ExtendedTrophies where tid = " + tempID;
                cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                	if(cursor.moveToFirst()){
                		result = cursor.getInt(0);
                	}
                }
            }
        } catch (Exception e) {
            result = 0;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Stores consumed as an absolute value, replacing the old one rather than adding to it, so
     * callers pass the new total. Returns true only when exactly one row matches.
     */
    public boolean postConsumedChances(String visibleId,int consumed){
        boolean result = false;

        try {
                String tempID = visibleId;
                ContentValues cv = new ContentValues();
                cv.put("consumed", consumed);
                int row = db.update("ExtendedTrophies", cv, "tid = "
                        + tempID, null);
                if (row == 1) {
                    return result = true;
                } else {
                    return result = false;
                }

        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        }
        return result;
    }
    
    /**
     * True when awarded equals consumed on the first matching row: 3 and 3 give true, 3 and 2 give
     * false, and a fresh row with both at 0 also gives true. A missing row gives false.
     */
    public boolean areChancesConsumed(String visibleId){
        boolean result = false;
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                String query = "select awarded, consumed from ExtendedTrophies where tid = " + visibleId;
                cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int awarded = cursor.getInt(0);
                    int consumed = cursor.getInt(1);
                    if (awarded == consumed) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    
    /************** CHECK VIRTUAL ITEM EXISTS in the database or not ************************/
    public int countAllExistingVirtualItems(ArrayList<StoreVirtualItem> itemList) {
        // Counts the list items that virtualItemExists finds in any table. The loop stops at the
        // first null item, item without a category or category without a store, so later items are
        // not counted; [found, null, found] gives 1.
        int result = 0;
        if(itemList != null && itemList.size() > 0) {
            for(int i = 0; i < itemList.size(); i++) {
                StoreVirtualItem item = itemList.get(i);
                if(item != null) {
                    StoreCategoryModel cat = item.getCategory();
                    if(cat != null) {
                        StoreModel store = cat.getStore();
                        if(store != null) {
                            if(virtualItemExists(store.visible_id, cat.visible_id, item.visible_id)) {
                                result++;
                            }
                        } else {
                            // Stop counting at an item without a store
                            break;
                        }
                    } else {
                        // Stop counting at an item without a category
                        break;
                    }
                } else {
                    // Stop counting at a null item in the list
                    break;
                }
            }
        }
        return result;
    }
    
    public boolean virtualItemExists(String store_id, String category_id,String item_id)
    {
        // Checks Fish, Decoration, Plant, Background and Inventory in that order and stops at the
        // first hit. The FoodBrick table is not checked.
        boolean result = false;
        if(fishExists(store_id, category_id, item_id) ||
                        decorationExists(store_id, category_id, item_id) ||
                        plantExists(store_id, category_id, item_id) ||
                        backgroudExists(store_id, category_id, item_id) ||
                        isInInventory(store_id, category_id, item_id))
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    /**
     * Binds the three ids as query arguments, whereas the other existence checks below place them
     * unquoted in the SQL text. synchronized serialises this with the other synchronized methods
     * of this helper only.
     */
    public synchronized boolean fishExists(String store_id, String category_id, String item_id)
    {
        boolean result = false;
        Cursor cr = null;
        try
        {
        	if (db != null && db.isOpen()) {
        		String query = "select * from Fish "
        				+ "where store_id = ? and "
        				+ "category_id = ? and "
        				+ "virtualitem_id = ? ";
        		cr = db.rawQuery(query, new String[]{store_id,category_id,item_id});
                
                // moveToFirst succeeds only when there is at least one row, so the count test
                // after it always passes when reached.
                if(cr.moveToFirst())
                {
                    int count = cr.getCount();
                    if(count > 0)
                    {
                        result = true;
                    }
                }
                
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }
        return result;
    }
    
    /**
     * Same check on Decoration; the ids are concatenated unquoted, so each must be a numeric
     * literal.
     */
    public synchronized boolean decorationExists(String store_id, String category_id, String item_id)
    {
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) 
            {
                String query = "select * from Decoration "
                                + "where store_id = " +store_id+ " and "
                                + "category_id = " +category_id +" and "
                                + "virtualitem_id = "+ item_id;

                cr = db.rawQuery(query,null);
                
                if(cr.moveToFirst())
                {
                    int count = cr.getCount();
                    if(count > 0){
                        result = true;
                    }
                }
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }
        return result;
    }
    
    /**
     * Same check on Plant, with the ids concatenated the same way.
     */
    public synchronized boolean plantExists(String store_id, String category_id, String item_id)
    {
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) 
            {
                String query = "select * from Plant "
                                + "where store_id = " +store_id+ " and "
                                + "category_id = " +category_id +" and "
                                + "virtualitem_id = "+ item_id;

                cr = db.rawQuery(query,null);
                
                if(cr.moveToFirst())
                {
                    int count = cr.getCount();
                    if(count > 0){
                        result = true;
                    }
                }
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }
        return result;
    }
    
    /**
     * Same check on Background, with the ids concatenated the same way.
     */
    public synchronized boolean backgroudExists(String store_id, String category_id, String item_id)
    {
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) {

                String query = "select * from Background "
                                + "where store_id = " +store_id+ " and "
                                + "category_id = " +category_id +" and "
                                + "virtualitem_id = "+ item_id;

                cr = db.rawQuery(query,null);
                
                if(cr.moveToFirst())
                {
                    int count = cr.getCount();
                    if(count > 0){
                        result = true;
                    }
                }
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }
        return result;
    }
    
    /**
     * Same check on Inventory, so an item counts as existing while it is stored there even if it
     * is in no tank.
     */
    public synchronized boolean isInInventory(String store_id, String category_id, String item_id)
    {
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) {
                String query = "select * from Inventory "
                                + "where store_id = " +store_id+ " and "
                                + "category_id = " +category_id +" and "
                                + "virtualitem_id = "+ item_id;

                cr = db.rawQuery(query, null);
                
                if(cr.moveToFirst())
                {
                    int count = cr.getCount();
                    if(count > 0){
                        result = true;
                    }
                }
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }
        return result;
    }
    
    /************** LOGGING INTO DATABASE ************************/
    public boolean insertConnectLog(String request_recieved_time, String response_sent_time,String device_received_time,String device_sent_time)
    {
         // Appends one timing entry and trims the table to a rolling window, both inside one
         // transaction. The transaction is committed only when the insert produced a row id.
         boolean result = false;
         if(db != null)
         {
             try
             {
                  if (db.isOpen())
                  {
                      db.beginTransaction();
                      ContentValues values = new ContentValues();
                      values.put("request_recieved_time", request_recieved_time);
                      values.put("response_sent_time", response_sent_time);
                      values.put("device_received_time", device_received_time);
                      values.put("device_sent_time",device_sent_time);
                      
                      // insert returns the new AUTOINCREMENT sr_number, so with a threshold of 50,
                      // inserting row 51 deletes row 1 and leaves rows 2 to 51. Only one row is
                      // deleted per call, so the window stays at 50 rows only while the ids have
                      // no gaps.
                      recordcount=db.insert("Connect_Log", null, values);
                      
                      if(recordcount>threshhold)
                      {
                    	  //delete the first/old values from the table
                    	  db.delete("Connect_Log", "sr_number = ?", new String[]{String.valueOf(recordcount-threshhold)});
                      }
                      
                      // A failed insert returns -1, which is not above the threshold, so nothing
                      // is deleted. The transaction is then not marked successful, and
                      // endTransaction rolls it back.
                      if (recordcount != -1)
                      {
                          result = true;
                          db.setTransactionSuccessful();
                      }
                  }
             } catch (Exception e)
             {
                 result = false;
                 GapiLog.e("NeighborDBHelper",e);
             } finally
             {
                 if(db.isOpen())
                 {
                     db.endTransaction();
                 }
             }
         }
         return result;
    }
    
    @Override
    public boolean insertExceptionLog(String time, String exception)
    {
        // Required by IExceptionDbHandler. This implementation stores nothing and always reports
        // success, so exception logs sent here are dropped.
        return true;
    }

    /**
     * Records a purchase in PurchaseHistory without a transaction. result reports that no
     * exception was thrown and does not check the row id. insert returns -1 when the row cannot be
     * added, for example when the OrderId is already used as a primary key.
     */
    public boolean insertGoogleInappOrder(String orderId, String productId, int purchaseState, long currentTime)
    {
        boolean result = false;
        try
        {
            if(db != null && db.isOpen())
            {                
                    ContentValues values = new ContentValues();
                    values.put("OrderId", orderId);
                    values.put("ProductId", productId);
                    values.put("State", purchaseState);
                    values.put("PurchaseTime", currentTime);
                    db.insert("PurchaseHistory", null, values);
                    result = true;
            }
        } catch (Exception e) 
        {
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        }
        return result;
    }
    
    /**
     * True when PurchaseHistory has a row with this OrderId. orderID must not be null, because
     * equalsIgnoreCase is called on it before any other check.
     */
    public boolean isOrderExists(String orderID)
    {
    	// Test purchases are never reported as already recorded
    	if (orderID.equalsIgnoreCase("android.test.purchased")) {
    		// Returned before any query, so this test product id is treated as new on every
    		// purchase.
    		return false;
    	}
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) {

                String query = "select * from PurchaseHistory where OrderId = ?";
                cr = db.rawQuery(query, new String[]{orderID});

                int count = cr.getCount();
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e){
            result = false;
            GapiLog.e("NeighborDBHelper", e);
        } finally
        {
            if(cr != null && !cr.isClosed()){
                cr.close();
            }
        }
        return result;
    }


	/**
	 * Orders FishDB objects by name, case-insensitively and in reverse, so "zebra" comes before
	 * "Angel". Elements that are not FishDB throw ClassCastException, and a null name throws
	 * NullPointerException.
	 */
	private class Comparetor implements Comparator<Object>{
		@Override
		public int compare(Object object1, Object object2) {
			FishDB fishDB1 = (FishDB) object1;
			FishDB fishDB2 = (FishDB) object2;
			
			// compareToIgnoreCase is called up to twice and its sign is inverted: positive gives
			// -1, negative gives 1 and equal gives 0.
			return fishDB1.name.compareToIgnoreCase(fishDB2.name)>0?-1:fishDB1.name.compareToIgnoreCase(fishDB2.name)<0?1:0;
		}
	}
	
	/**
	 * Keeps one FishDB per kind of fish whose store item can breed and is not limited-breedable,
	 * passes the list to BreedManager and sorts the manager's list with Comparetor. When db is
	 * unavailable BreedManager is not updated at all.
	 */
	public void populateBreedAbleFish() {
		Cursor cursor = null;
		try {
			ArrayList<FishDB> breedAbleFishDBs = null;
			
			if (db != null && db.isOpen()){
				// Grouping by category and item gives one row per kind of fish. SQLite fills the
				// other columns from one row of each group, so primaryKey, tank and times belong
				// to some fish of that kind. store_id is not part of the grouping.
				StringBuilder query = new StringBuilder("select * from Fish group by category_id,virtualitem_id");
				cursor = db.rawQuery(query.toString(), null);
				breedAbleFishDBs = new ArrayList<FishDB>((cursor.getCount()+1));
				if (cursor.moveToFirst()){
					// Columns are looked up by name, so their order in Fish does not matter here.
					int primaryKeyIndex = cursor.getColumnIndex("primaryKey");
					int nameIndex = cursor.getColumnIndex("name");
					int birthTimeIndex = cursor.getColumnIndex("birth_time");
					int lastFedTimeIndex = cursor.getColumnIndex("last_fed_time");
					int isBreedableIndex = cursor.getColumnIndex("is_breedable");
					int tankIDIndex = cursor.getColumnIndex("tank_id");
					int storeIDIndex = cursor.getColumnIndex("store_id");
					int categoryIDIndex = cursor.getColumnIndex("category_id");
					int virtualItemIDIndex = cursor.getColumnIndex("virtualitem_id");
					int isBubbleFishIndex = cursor.getColumnIndex("is_bubble_fish");
						
					do {
						FishDB fishDB = new FishDB();
						fishDB.primaryKey = cursor.getInt(primaryKeyIndex);
						fishDB.name = cursor.getString(nameIndex);
						fishDB.birthTime = cursor.getLong(birthTimeIndex);
						fishDB.lastFedTime = cursor.getLong(lastFedTimeIndex);
						fishDB.isBreedable = cursor.getInt(isBreedableIndex);
						fishDB.tankID = cursor.getInt(tankIDIndex);
						fishDB.storeID = cursor.getShort(storeIDIndex);
						fishDB.categoryID = cursor.getShort(categoryIDIndex);
						fishDB.virtualItemID = cursor.getShort(virtualItemIDIndex);
						// is_bubble_fish is read in its own try, so a failure there keeps the fish
						// with its default bubble value instead of stopping the list.
						try{
						fishDB.isBubbleFish = cursor.getInt(isBubbleFishIndex);
						}catch (Exception e) {
							GapiLog.e("NeighborDBHelper", e);
						}

						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID,fishDB.virtualItemID);
						
						// Limited-breedable fish are left out here; populateMysteryBreedAbleFish
						// collects them instead.
						if(storeVirtualItem != null && !storeVirtualItem.isLimitedBreedable() && storeVirtualItem.getCanBreeded())
						{
							breedAbleFishDBs.add(fishDB);
						}
						
					} while (cursor.moveToNext());
				}
				
				BreedManager.getInstance().setBreedAbleFishDBs(breedAbleFishDBs);
				// Sorts the list returned by getRawBreedAbleFishDBs after it has been set, so the
				// reverse name order applies to the list the manager holds.
				Collections.sort(BreedManager.getInstance().getRawBreedAbleFishDBs(), new Comparetor());
			}
			
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads every amazon_inapp_purchase row whose status is INITIATED, the state
	 * insertAmazonInappRecord writes. Returns an empty list when there are none, and null when db
	 * is unavailable or an exception occurs.
	 */
	public ArrayList<AmazonPurchaseOrderInfo> getInitiatedAmazonPurchaseReq(){
		Cursor cursor = null;
		try {
			ArrayList<AmazonPurchaseOrderInfo> initiatedReqPurchases = null;
			
			if (db != null && db.isOpen()){
				StringBuilder query = new StringBuilder("select * from ");
						query.append("amazon_inapp_purchase");
						query.append(" where ");
						query.append("status");
						query.append(" = ");
						query.append("'INITIATED'");
				cursor = db.rawQuery(query.toString(), null);
				initiatedReqPurchases = new ArrayList<AmazonPurchaseOrderInfo>();
				
				if (cursor.moveToFirst()){
					int reqIdIndex = cursor.getColumnIndex("reqId");
					int currencyTypeIndex = cursor.getColumnIndex("currencyType");
					int currencyAmountIndex = cursor.getColumnIndex("amount");
					int purchaseStatusIndex = cursor.getColumnIndex("status");
					int productIdIndex = cursor.getColumnIndex("productId");
					int purchaseTimeIndex = cursor.getColumnIndex("purchaseTime");
					int updateTimeIndex = cursor.getColumnIndex("updatedTime");
						
					do {
						AmazonPurchaseOrderInfo purchaseOrderInfo = new AmazonPurchaseOrderInfo();
						purchaseOrderInfo.setRequestId(cursor.getString(reqIdIndex));
						purchaseOrderInfo.setCurrencyType(cursor.getString(currencyTypeIndex));
						purchaseOrderInfo.setAwardCurrencyAmount(cursor.getString(currencyAmountIndex));
						purchaseOrderInfo.setPurchaseStatus(cursor.getString(purchaseStatusIndex));
						purchaseOrderInfo.setProductId(cursor.getString(productIdIndex));
						purchaseOrderInfo.setPurchaseTime(cursor.getString(purchaseTimeIndex));
						purchaseOrderInfo.setUpdateTime(cursor.getString(updateTimeIndex));
						initiatedReqPurchases.add(purchaseOrderInfo);
						
					} while (cursor.moveToNext());
				}
			
			}
			return initiatedReqPurchases;
			
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * True when the table for storeId has a row with that category and item: 1 is Background, 4
	 * Decoration, 5 Fish, 6 Plant and 7 FoodBrick. storeId only chooses the table and is not part
	 * of the where clause. Any other storeId leaves the table name empty, the query fails and
	 * false is returned.
	 */
	public boolean isVirtualItemPresent(int storeId , int catId ,int itemId){
		boolean isPresent = false;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()){
				String tableName = "";
				switch (storeId) {
				case 1: tableName = "Background";
					break;
				case 4: tableName = "Decoration";
					break;
				case 5: tableName = "Fish";
					break;
				case 6: tableName = "Plant";
					break;
				case 7: tableName = "FoodBrick";
					break;

					default:
						break;
				}
				
				String query = "select primaryKey from " + tableName + " where category_id = " + catId + " and virtualitem_id = " + itemId;
				// -1 matches any item of the category
				if(itemId == -1){
					query = "select primaryKey from " + tableName + " where category_id = " + catId ;
				}
				cursor = db.rawQuery(query, null);
				if(cursor.getCount() > 0){
					isPresent = true;
				}
			
			}
			
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPresent;
	}
	/**
	 * Returns the primaryKey of the first Background row matching all three ids, or -1 when none
	 * matches or db is unavailable.
	 */
	public int getBackgroundID(int StoreID,int categoryID,int virtualItemID){
		Cursor cursor = null;
		int backGroundID = -1;
		try{
			if (db != null && db.isOpen()) {
				String query = "select primaryKey from Background where store_id = " + StoreID + " AND category_id = " + categoryID 
						+ " AND virtualitem_id = " + virtualItemID;
				
				cursor = db.rawQuery(query, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();						
					backGroundID = cursor.getInt(0);
					
				}
			}
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return backGroundID;
		
	}
	/**
	 * Counts BreededFish rows whose fish1_id is the given id. The fish2_id column is not checked,
	 * so a fish that appears only as fish2_id is not counted.
	 */
	public int getCountofUnlocked(String parentx){
		Cursor cursor = null;
		int resultentFish = 0;
		try{
			if (db != null && db.isOpen()) {
				String query = "SELECT count(*) FROM BreededFish where fish1_id = ?";
				
				cursor = db.rawQuery(query, new String[] {String.valueOf(parentx)});

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();						
					resultentFish = cursor.getInt(0);
				}
			}
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultentFish;
		
	}
	
	/**
	 * Counts Fish rows by virtualitem_id alone, across all stores, categories and tanks. It also
	 * returns 0 when db is unavailable or on an exception.
	 */
	public int getCountofFish(String parentx){
		Cursor cursor = null;
		int ResultentFish = 0;
		try{
			if (db != null && db.isOpen()) {
				String tableName = "Fish";
				
				String query = "SELECT count(*) FROM " + tableName + " where virtualitem_id = ?";
				
				cursor = db.rawQuery(query, new String[] {String.valueOf(parentx)});

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					ResultentFish = cursor.getInt(0);
					
				}

			}
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ResultentFish;
		
	}
	
	/**
	 * True when any BreededFish row has this child id, whatever its parents.
	 */
	public boolean isFishBred(String child){
		String query;
		Cursor cursor = null;
		boolean isFishBred = false;
		
		try {
			
			if (db != null && db.isOpen()) {
				query = "select * from " + "BreededFish"
						+ " where fish3_id = ?";
				
				cursor =  db.rawQuery(query, new String[] {child});
						
				cursor.moveToFirst(); 
				int counter = cursor.getCount();
				
				if (counter > 0) {
					cursor.close();
					isFishBred = true;
				} 
			}
			
		}catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isFishBred;
	}
	
	
	
	/**
	 * True when a BreededFish row has exactly this parent pair and child. The pair is ordered, so
	 * (3, 7, 12) does not match a row stored as (7, 3, 12).
	 */
	public boolean getBreededFish(short parent1 , short parent2 , int child){
		String query;
		Cursor cursor = null;
		boolean isFishBred = false;
		try {
			
			if (db != null && db.isOpen()) {
				query = "select * from " + "BreededFish"
						+ " where fish1_id = ? and fish2_id = ? and fish3_id = ?";
				cursor =  db.rawQuery(query, new String[] {String.valueOf(parent1),String.valueOf(parent2),String.valueOf(child)});
				
				cursor.moveToFirst(); 
				int counter = cursor.getCount();
				
				if (counter > 0) {
					cursor.close();
					isFishBred = true;
				} 
			}
			
		}catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isFishBred;
	}
	
	/**
	 * Inserts one parent pair and child with no duplicate check; getBreededFish later matches all
	 * three columns in this order.
	 */
	public boolean insertBreededFish(short mother,short father,short child) {
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("fish1_id", mother);
				initialValues.put("fish2_id", father);
				initialValues.put("fish3_id", child);
				db.insert("BreededFish", null, initialValues);
				isSuccess = true;
			} 

		} catch (Exception e) { 
			isSuccess = false;
			GapiLog.e("NeighborDBHelper", e);
		}
		return isSuccess;
	}
	 
	/**
	 * Returns levels strictly between the bounds, so from 3 and to 7 yield lids 4, 5 and 6. The
	 * query has no order by, so rows come back in table order. Returns null when db is
	 * unavailable; after an exception it returns the levels read so far.
	 */
	public ArrayList<LevelDB> getIntermediateLevelsList(long from, long to){
		Cursor cursor = null;
		ArrayList<LevelDB> levelList = null;
		try {

			if (db != null && db.isOpen()) {
				StringBuilder query = new StringBuilder("select * from Level where lid > " + from + " AND lid < " + to);
				cursor = db.rawQuery(query.toString(), null);
				levelList = new ArrayList<LevelDB>(
						(cursor.getCount() + 1));
				if (cursor.moveToFirst()) {
					int lidIndex = cursor.getColumnIndex("lid");
					int required_xpIndex = cursor.getColumnIndex("required_xp");
					int titleIndex = cursor.getColumnIndex("title");
					int reward_coinsIndex = cursor.getColumnIndex("reward_coins");
					int reward_bucksIndex = cursor.getColumnIndex("reward_bucks"); 
					
					do {
						LevelDB levelDB = new LevelDB();
						levelDB.setLid(cursor.getInt(lidIndex));
						levelDB.setRequiredXp(cursor.getLong(required_xpIndex));
						levelDB.setTitle(cursor.getString(titleIndex));
						levelDB.setReward_coins(cursor.getInt(reward_coinsIndex));
						levelDB.setReward_bucks(cursor.getInt(reward_bucksIndex));
						levelList.add(levelDB);
					} while (cursor.moveToNext());
				}
			}
			return levelList;
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return levelList;
	}
	
	/**
	 * Adds a reward row and, only when insert returns a real row id, stores that id back on the
	 * item. deleteEventGiftRewardItem later deletes by that id, so an item whose insert failed
	 * cannot be deleted through it.
	 */
	public boolean insertGlobalRewardItem(EventGiftRewardItem eventGiftRewardItem) {
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("reward_type", eventGiftRewardItem.getRewardType());
				initialValues.put("unused_reward_primary_key", eventGiftRewardItem.getUnusedItemPrimaryKey());
				initialValues.put("reward_value", eventGiftRewardItem.getCurrencyValue());
				initialValues.put("reward_item_store_id", eventGiftRewardItem.getStoreId());
				initialValues.put("reward_item_cat_id", eventGiftRewardItem.getCatId());
				initialValues.put("reward_item_virtual_id", eventGiftRewardItem.getVirtualItemId());
				initialValues.put("event_name", eventGiftRewardItem.getSenderName());
				initialValues.put("refund_item_name", eventGiftRewardItem.getRefundedItemName());
				initialValues.put("percentage", eventGiftRewardItem.getPercentage());
				int primaryKey = (int) db.insert("gifitng_rewards_table", null, initialValues);
				if(primaryKey != -1) {eventGiftRewardItem.setTuplePrimarykey(primaryKey); isSuccess = true;}
			} 
 
		} catch (Exception e) { 
			isSuccess = false;
			GapiLog.e("NeighborDBHelper", e);
		}
		return isSuccess;
	}
	
	/**
	 * Deletes by the event's primaryKey. true means the delete ran without an exception, even if
	 * no row had that key.
	 */
	public boolean deleteActiveEvent(ActiveEventDB activeEventDB){
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				String whereClause = "primaryKey = ?";
				String[] whereClauseArgs = new String[]{String.valueOf(activeEventDB.getPrimaryKey())};
				db.delete("active_event_table", whereClause, whereClauseArgs);
				isSuccess = true;
			}
		} catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} 
		return isSuccess;
	}
	
	/**
	 * Keeps only the state row of the current event: every tf_new_event_1 row whose event_id
	 * differs from the given id is removed.
	 */
	public boolean deleteNewEventTableRecords(int currentEventUniqueId) {
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				String whereClause = "event_id <> ?";
				String[] whereClauseArgs = new String[]{String.valueOf(currentEventUniqueId)};
				db.delete("tf_new_event_1", whereClause, whereClauseArgs);
				isSuccess = true;
			}
		} catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} 
		return isSuccess;
		
	}
	
	/**
	 * Deletes the gift reward row by the primary key set in insertGlobalRewardItem or read in
	 * getGlobalGiftRewardItems.
	 */
	public boolean deleteEventGiftRewardItem(EventGiftRewardItem eventGiftRewardItem){
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				String whereClause = "primaryKey = ?";
				String[] whereClauseArgs = new String[]{String.valueOf(eventGiftRewardItem.getTuplePrimarykey())};
				db.delete("gifitng_rewards_table", whereClause, whereClauseArgs);
				isSuccess = true;
			}
		} catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} 
		
		return isSuccess;
	}
	
	/**
	 * Reads the level row by position, expecting lid, required_xp, title, reward_coins and
	 * reward_bucks as the first five columns in that order. Returns null when no row has that lid
	 * or db is unavailable.
	 */
	public LevelDB retrieveLevelInfo(int levelId) {
		Cursor cursor = null;
		LevelDB levelDB = null;
		try {

			if (db != null && db.isOpen()) {
				cursor = db.rawQuery("select * from Level where  lid=" + levelId, null);

				if (cursor.moveToFirst()) {
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
			return levelDB;
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return levelDB;
	}

	/**
	 * Picks the row with the largest lid among those whose required_xp is at most xp, so it relies
	 * on required_xp rising with lid. With levels needing 0, 100 and 250 and xp 180, it returns
	 * the level needing 100.
	 */
	public LevelDB getLevelByXp(long xp) {
		Cursor cursor = null;
		LevelDB levelDB = null;
		try {

			if (db != null && db.isOpen()) {
				cursor = db.rawQuery("select * from Level where  required_xp <= " + xp + " order by lid desc limit 1", null);

				if (cursor.moveToFirst()) {
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
			return levelDB;
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return levelDB;
	}

	/**
	 * Reads the regular breeding cages; the mystery and training variants pass their own table
	 * names to the same private reader.
	 */
	public ArrayList<BreedingTank> populateAllCages() {
		return populateAllCages("breedfish");
	}
	
	
	/**
	 * Builds one BreedingTank per row by column position: 0 id, 1 status, 2 price, 3 price type, 4
	 * and 5 parents, 6 offspring, 7 time and 8 speed-up flag. Parents are read as shorts and
	 * resolved to store items; the offspring stays a string. Returns null when db is unavailable;
	 * an exception mid-read returns the cages read so far.
	 */
	private ArrayList<BreedingTank> populateAllCages(String tanksTableName) {
		ArrayList<BreedingTank> breedDBs=null;
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					cursor=db.rawQuery("select * from "+tanksTableName,null);
					breedDBs = new ArrayList<BreedingTank>(cursor.getCount()+1);
					if(cursor.moveToFirst()){
						do{
							BreedingTank breedDB=new BreedingTank();
							breedDB.setObjId(cursor.getInt(0));
							breedDB.setAviaryStatus(cursor.getInt(1));
							breedDB.setPrice(cursor.getInt(2));
							breedDB.setPriceType(cursor.getInt(3));
							
							short fishID1 = cursor.getShort(4);
							short fishID2 = cursor.getShort(5);
							
							breedDB.setFish1Id(fishID1);
							breedDB.setFish2Id(fishID2);
							breedDB.setFish3Id(cursor.getString(6));
							
							
							StoreVirtualItem fish1=TapFishUtil.getFishVirtualItemByID(fishID1);
							StoreVirtualItem fish2=TapFishUtil.getFishVirtualItemByID(fishID2);
							
							breedDB.setFish1Item(fish1);
							breedDB.setFish2Item(fish2);
							
							breedDB.setTime(cursor.getLong(7));
							breedDB.setIsSpeedupValid(cursor.getInt(8));
							breedDBs.add(breedDB);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return breedDBs;
	}
	
	/**
	 * Counts the training tanks by stepping through every row of the table; returns 0 when db is
	 * unavailable.
	 */
	public int getTrainingEventTanksCount(){
		int noOfTanks=0;
		StringBuilder query=new StringBuilder();
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select * from ");
					query.append("tf_train_event_tanks");
					cursor=db.rawQuery(query.toString(),null);
					if(cursor.moveToFirst()){
						do{
							noOfTanks++;
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return noOfTanks;
	}
	
	/**
	 * Writes the cage row and runs UserManager.updateUser() in one transaction on db. The
	 * transaction commits even if no cage row matched, and false is then returned.
	 */
	public boolean setBreedingCageUnlockedAndUpdateUser(int breedID,
			BreedingTank breedDB) {
		boolean isUnlocked=false;
		if(db!=null)
		{ 
			try
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					isUnlocked= setBreedingCageUnlocked("breedfish", breedID, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			}
			catch(Exception e)
			{
				GapiLog.e("NeighborDBHelper",e);
				isUnlocked=false;
			}
			finally
			{
				if(db.isOpen())db.endTransaction();
			}
		}
		return isUnlocked;
	} 
	
	/**
	 * Writes every cage column from breedDB to the row whose obj_id is intBreedID; returns true
	 * when at least one row changed. It has no try, so exceptions go to the calling transaction
	 * method, which rolls back.
	 */
	private boolean setBreedingCageUnlocked(String tankTableName, int intBreedID, BreedingTank breedDB) {
		boolean isUnlocked=false;
		if(db!=null && db.isOpen()){
			ContentValues contentValues=new ContentValues();
			contentValues.put("aviary_status", breedDB.getAviaryStatus());
			contentValues.put("price", breedDB.getPrice());
			contentValues.put("price_type", breedDB.getPriceType());
			contentValues.put("fish1_id", breedDB.getFish1Id());
			contentValues.put("fish2_id", breedDB.getFish2Id());
			contentValues.put("fish3_id", breedDB.getFish3Id());
			contentValues.put("time", breedDB.getTime());
			contentValues.put("is_speedup_valid", breedDB.getIsSpeedupValid());
			int rowsEffected=db.update(tankTableName, contentValues, " obj_id= ?", new String[]{String.valueOf(intBreedID)});
			if(rowsEffected>0){
				isUnlocked=true;
			}
		}
		return isUnlocked;
	}
	
	/**
	 * Regular-cage entry to the shared writer; the mystery and training variants pass their own
	 * table names.
	 */
	public boolean updateBreedFishTime(int breedingCageID, BreedingTank breedDB) {
		return updateBreedFishTime("breedfish", breedingCageID, breedDB);
	}
	
	/**
	 * Writes every cage column from breedDB, not only time, but without a transaction or user
	 * update. Returns true when at least one row with that obj_id changed.
	 */
	private boolean updateBreedFishTime(String tankTableName, int intBreedID, BreedingTank breedDB) {
		boolean isUnlocked=false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					ContentValues contentValues=new ContentValues();
					contentValues.put("aviary_status", breedDB.getAviaryStatus());
					contentValues.put("price", breedDB.getPrice());
					contentValues.put("price_type", breedDB.getPriceType());
					contentValues.put("fish1_id", breedDB.getFish1Id());
					contentValues.put("fish2_id", breedDB.getFish2Id());
					contentValues.put("fish3_id", breedDB.getFish3Id());
					contentValues.put("time", breedDB.getTime());
					contentValues.put("is_speedup_valid", breedDB.getIsSpeedupValid());
					int rowsEffected=db.update(tankTableName, contentValues, " obj_id= ?", new String[]{String.valueOf(intBreedID)});
					if(rowsEffected>0){
						isUnlocked=true;
					}

				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			isUnlocked=false;
		}
		return isUnlocked;
	}

	/**
	 * Returns cages 1 to 4 of the training event to the idle state written by
	 * insertTrainingEventTanks, in one transaction. A missing cage row is not created, and
	 * isUpdated is true even then.
	 */
	public boolean resetTrainingBreedTanks() {
		boolean isUpdated=false;
		if(db!=null)
		{ 
			try
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					// 701: locked cage status
					cv.put("aviary_status", 701);
					cv.put("price", 0);
					cv.put("price_type", 0);
					cv.put("fish1_id", "0");
					cv.put("fish2_id", "0");
					cv.put("fish3_id", "0");
					cv.put("time",0);
					cv.put("is_speedup_valid",1);
					
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"1"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"2"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"3"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"4"});
					isUpdated=true;
					db.setTransactionSuccessful();
				}
			}
			catch(Exception e)
			{
				GapiLog.e("NeighborDBHelper",e);
				isUpdated=false;
			}
			finally
			{
				if(db.isOpen())db.endTransaction();
			}
		}
		return isUpdated;
	}

	/**
	 * Deletes by the row's primaryKey; true means the delete ran, whether or not a row had that
	 * key.
	 */
	public boolean removeFromInventory(InventoryDB inventorydb) {
		boolean isDeleted=false;
		try{
			if(db!=null){
				if(db.isOpen()){
					db.delete("Inventory","primaryKey = ?",new String[] {String.valueOf(inventorydb.getPrimaryKey())});
					isDeleted = true;
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			isDeleted=false;
		}
		return isDeleted;
	}	

	/**
	 * After this the helper holds no handle, so every method that checks db returns its default.
	 * insertDefualtFishInTank and insertOrUpdateEventState would open a new connection instead.
	 */
	public void onDestroy(){
		closeConnection();
		db=null;
	}
	
	/**
	 * Reads every tank, taking columns 0 to 10 by position and the temperature and tank type
	 * columns by name. Returns null when db is unavailable; an exception mid-read returns the
	 * tanks read so far.
	 */
	public ArrayList<TankDB> getTanks(){
		ArrayList<TankDB> tankList=null;
		StringBuilder query=new StringBuilder();
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select * from ");
					query.append("Tank");
					cursor=db.rawQuery(query.toString(),null);
					final int TEMPERATURE_COLUMN_INDEX = cursor.getColumnIndex("temprature_adjustment");
					final int TANK_TYPE_COLUMN_INDEX = cursor.getColumnIndex("tank_type");
					tankList = new ArrayList<TankDB>(cursor.getCount()+1);
					if(cursor.moveToFirst()){
						do{								
							TankDB tankDb=new TankDB();
							tankDb.primarykey=cursor.getInt(0);
							tankDb.name=cursor.getString(1);
							tankDb.background=cursor.getInt(2);
							tankDb.lastCleanTime=cursor.getLong(3);
							tankDb.lastLoveTime=cursor.getLong(4);
							tankDb.lastTappedTime=cursor.getLong(5);
							tankDb.isLocked=cursor.getInt(6);
							tankDb.showerItem=cursor.getInt(7);
							tankDb.showerEnable=cursor.getInt(8);
							tankDb.showerItemCategory=cursor.getInt(9);
							tankDb.maxZIndex=cursor.getInt(10);
							tankDb.temperatureAdjustment=cursor.getInt(TEMPERATURE_COLUMN_INDEX);
							tankDb.tankType=cursor.getInt(TANK_TYPE_COLUMN_INDEX);
							tankList.add(tankDb);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return tankList;
	}

	/**
	 * Returns a new empty BackgroundDB, not null, when no row has that key or db is unavailable;
	 * null comes only after an exception. Columns 0 to 3 are read as primaryKey, store, category
	 * and item.
	 */
	public BackgroundDB getBackgroundByID(int intBackground) {
		Cursor cursor =null;
		BackgroundDB backgroundDb=new BackgroundDB();
		try{
			if (db != null) {
				if(db.isOpen()){	
					cursor=db.rawQuery("select * from Background where  primaryKey="+intBackground,null);
					if(cursor.getCount()>0){
							int i=0;
							cursor.moveToFirst();
							backgroundDb.primaryKey=cursor.getInt(i++);
							backgroundDb.storeID=cursor.getShort(i++);
							backgroundDb.categoryID=cursor.getShort(i++);
							backgroundDb.virtualItemID=cursor.getShort(i++);
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			backgroundDb=null;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return backgroundDb;
	}
	

	/**
	 * Returns the number of Background rows, or 0 when db is unavailable or on an exception.
	 */
	public int getBackgroundCount(){
		int count=0;
		Cursor cursor =null;
		StringBuilder query =new StringBuilder();
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select Count(*) from ");
					query.append("Background");
					cursor=db.rawQuery(query.toString(),null);
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						count=cursor.getInt(0);
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			count=0;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return count;
	}
	
	
	/**
	 * Returns the new row's key. It is -1 when insert fails without throwing, and 0 when db is
	 * unavailable or an exception is thrown.
	 */
	public int insertBackground(BackgroundDB backgroundDB) {
		int primaryKey=0;
		try{
			if (db != null) {
				if(db.isOpen()){
					ContentValues contentValues=new ContentValues();
					contentValues.put("store_id", backgroundDB.storeID);
					contentValues.put("category_id", backgroundDB.categoryID);
					contentValues.put("virtualitem_id", backgroundDB.virtualItemID);
					primaryKey=(int) db.insert("Background", null, contentValues);
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			primaryKey=0;
		}
		
		
		
		return primaryKey;
	}
	
	
	/**
	 * Converts the tank through TankDB.TankToTankDB and writes every column to the row with its
	 * primaryKey. Returns true when at least one row changed.
	 */
	public boolean updateTank(Tank tank) {
		boolean isUpdated=false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					TankDB tankDb = TankDB.TankToTankDB(tank);
					ContentValues contentValues=new ContentValues();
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
					
					// The key is placed unquoted in the where clause as a number.
					int rowsEffected=db.update("Tank", contentValues, "primaryKey = "+tankDb.primarykey, null);
					if(rowsEffected>0){
						isUpdated=true;
					}
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			isUpdated=false;
		}
		return isUpdated;
	}
	

	public UserDB loadUser(boolean isRequestThroughVKPin){
			// Loads the user row from this helper's db through the private reader.
			return loadUser(db,isRequestThroughVKPin);
	}
	
	/**
	 * Reads the first User row by column names into a new UserDB. Returns null when the table is
	 * empty, the handle is unavailable or an exception occurs.
	 */
	private UserDB loadUser(SQLiteDatabase _db,boolean isRequestThroughVKPin){
		UserDB userDB=null;
		Cursor cursor =null;
		try{
			if (_db != null) {
				if(_db.isOpen()){
					StringBuilder query=new StringBuilder();
					query.append("select * from ");
					query.append("User");
					cursor=_db.rawQuery(query.toString(),null);
					if(cursor.moveToFirst()){
						
						final int PRIMARYKEY_COLUMN_INDEX = cursor.getColumnIndex("primaryKey");
						final int COINS_COLUMN_INDEX = cursor.getColumnIndex("coins");
						final int BUCKS_COLUMN_INDEX = cursor.getColumnIndex("bucks");
						final int EXPERIENCE_COLUMN_INDEX = cursor.getColumnIndex("experience");
						final int SELECTED_TANK_ID_COLUMN_INDEX = cursor.getColumnIndex("selected_tank_id");
						final int LEVEL_COLUMN_INDEX = cursor.getColumnIndex("level");
						final int PURCHASECOINS_COLUMN_INDEX = cursor.getColumnIndex("purchasedcoins");
						final int PURCHASEBUCKS_COLUMN_INDEX = cursor.getColumnIndex("purchasedbucks");
						final int OFFERCOINS_COLUMN_INDEX = cursor.getColumnIndex("offercoins");
						final int OFFERBUCKS_COLUMN_INDEX = cursor.getColumnIndex("offerbucks");
						final int DEDUCTEDCOINS_COLUMN_INDEX = cursor.getColumnIndex("deductedcoins");
						final int DEDUCTEDBUCKS_COLUMN_INDEX = cursor.getColumnIndex("deductedbucks");
						final int LASTVISITEDTIME_COLUMN_INDEX = cursor.getColumnIndex("last_visited");
						final int DATABASEVERSION_COLUMN_INDEX = cursor.getColumnIndex("database_version");
						final int INVITATIONACCEPTCOUNT_COLUMN_INDEX = cursor.getColumnIndex("invitationccceptcount");
						final int HAPPINESS_VISIT_FREQUENCY_COLUMN_INDEX = cursor.getColumnIndex("happiness_visit_frequency");
						final int CHOWKIDAR_COLUMN_INDEX = cursor.getColumnIndex("gamedetails");
						final int LAST_LOGIN_REWARD_TIME_COLUMN_INDEX = cursor.getColumnIndex("last_login_reward_time");
						userDB=new UserDB();
						
						userDB.setPrimaryKey(cursor.getInt(PRIMARYKEY_COLUMN_INDEX));
						userDB.setCoins(cursor.getLong(COINS_COLUMN_INDEX));
						userDB.setBucks(cursor.getLong(BUCKS_COLUMN_INDEX));
						userDB.setExperience(cursor.getLong(EXPERIENCE_COLUMN_INDEX));
						userDB.setSelectedTankID(cursor.getInt(SELECTED_TANK_ID_COLUMN_INDEX));
						userDB.setLevel(cursor.getInt(LEVEL_COLUMN_INDEX));
						userDB.setPurchaseCoins(cursor.getLong(PURCHASECOINS_COLUMN_INDEX));
						userDB.setPurchaseBucks(cursor.getLong(PURCHASEBUCKS_COLUMN_INDEX));
						userDB.setOfferCoins(cursor.getLong(OFFERCOINS_COLUMN_INDEX));
						userDB.setOfferBucks(cursor.getLong(OFFERBUCKS_COLUMN_INDEX));
						userDB.setDeductedCoins(cursor.getLong(DEDUCTEDCOINS_COLUMN_INDEX));
						userDB.setDeductedBucks(cursor.getLong(DEDUCTEDBUCKS_COLUMN_INDEX));
						userDB.setLastVisitedTime(cursor.getLong(LASTVISITEDTIME_COLUMN_INDEX));
						userDB.setDatabaseVersion(cursor.getString(DATABASEVERSION_COLUMN_INDEX));
						userDB.setInvitationAcceptCount(cursor.getInt(INVITATIONACCEPTCOUNT_COLUMN_INDEX));
						userDB.setChowkidar(cursor.getString(CHOWKIDAR_COLUMN_INDEX));
						userDB.setHappinessVisitFrequency(cursor.getString(HAPPINESS_VISIT_FREQUENCY_COLUMN_INDEX));
						userDB.setLastLoginRewardTime(cursor.getLong(LAST_LOGIN_REWARD_TIME_COLUMN_INDEX));
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			userDB=null;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return userDB;
	}
	
	/**
	 * Loads the neighbor details from neighbor db it returns the '
	 * UserDb object
	 * @return
	 * UserDB object, or null if it could not be loaded
	 */
	public UserDB loadNeighbor()
	{
		// Reads the same User columns as loadUser from this helper's db. It returns null early
		// when db is unavailable or the table is empty, and also returns null after an exception.
		Cursor cursor = null;
		UserDB userDbObj = null;
		try
		{
			if(db==null||!db.isOpen())
			{
				return userDbObj;
			}
			final StringBuilder builder = new StringBuilder();
			builder.append("select * from ");
			builder.append("User");
			cursor = db.rawQuery(builder.toString(), null);
			if (!cursor.moveToFirst()) 
			{
				return userDbObj;
			}
			final int primaryKey = cursor.getColumnIndex("primaryKey");
			final int coins  = cursor.getColumnIndex("coins");
			final int bucks = cursor.getColumnIndex("bucks");
			final int experience = cursor.getColumnIndex("experience");
			final int selectedTankID = cursor.getColumnIndex("selected_tank_id");
			final int level = cursor.getColumnIndex("level");
			final int purchasedCoins = cursor.getColumnIndex("purchasedcoins");
			final int purchaseBucks = cursor.getColumnIndex("purchasedbucks");
			final int offerCoins = cursor.getColumnIndex("offercoins");
			final int offerBucks = cursor.getColumnIndex("offerbucks");
			final int deductedCoins = cursor.getColumnIndex("deductedcoins");
			final int deductedBucks = cursor.getColumnIndex("deductedbucks");
			final int lastVisitedTime = cursor.getColumnIndex("last_visited");
			final int databaseVersion = cursor.getColumnIndex("database_version");
			final int invitaionCount = cursor.getColumnIndex("invitationccceptcount");
			final int happinessVisitFrequency = cursor.getColumnIndex("happiness_visit_frequency");
			final int userGameDetails = cursor.getColumnIndex("gamedetails");
			final int lastLoginRewardTime = cursor.getColumnIndex("last_login_reward_time");
			
			userDbObj = new UserDB();

			userDbObj.setPrimaryKey(cursor.getInt(primaryKey));
			userDbObj.setCoins(cursor.getLong(coins));
			userDbObj.setBucks(cursor.getLong(bucks));
			userDbObj.setExperience(cursor.getLong(experience));
			userDbObj.setSelectedTankID(cursor.getInt(selectedTankID));
			userDbObj.setLevel(cursor.getInt(level));
			userDbObj.setPurchaseCoins(cursor.getLong(purchasedCoins));
			userDbObj.setPurchaseBucks(cursor.getLong(purchaseBucks));
			userDbObj.setOfferCoins(cursor.getLong(offerCoins));
			userDbObj.setOfferBucks(cursor.getLong(offerBucks));
			userDbObj.setDeductedCoins(cursor.getLong(deductedCoins));
			userDbObj.setDeductedBucks(cursor.getLong(deductedBucks));
			userDbObj.setLastVisitedTime(cursor.getLong(lastVisitedTime));
			userDbObj.setDatabaseVersion(cursor.getString(databaseVersion));
			userDbObj.setInvitationAcceptCount(cursor.getInt(invitaionCount));
			userDbObj.setHappinessVisitFrequency(cursor.getString(happinessVisitFrequency));
			userDbObj.setChowkidar(cursor.getString(userGameDetails));
			userDbObj.setLastLoginRewardTime(cursor.getLong(lastLoginRewardTime));
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
			userDbObj = null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return userDbObj;
	}

	/**
	 * Updates the neighbor record in the neighbor db
	 * @param userDB
	 * neighbor object
	 * @return
	 * true if updated successfully else false
	 */
	public boolean updateUser(UserDB userDB)
	{
		// Writes through this helper's own db.
		return updateUser(userDB, db);
	}	

	/**
	 * updates the neighbor record in the neighbor db
	 * @param userDB
	 * neighbor object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true if updated successfully else false
	 */
	public synchronized boolean updateUser(UserDB userDB, SQLiteDatabase db)
	{
		// Writes every user column except primaryKey to the row whose primaryKey matches userDB;
		// returns true when at least one row changed. synchronized serialises concurrent calls on
		// this helper.
		boolean updated = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					final ContentValues contentValues = new ContentValues();
					contentValues.put("coins", userDB.getCoins());
					contentValues.put("bucks", userDB.getBucks());
					contentValues.put("experience", userDB.getExperience());
					contentValues.put("selected_tank_id", userDB.getSelectedTankID());
					contentValues.put("level", userDB.getLevel());
					contentValues.put("purchasedcoins", userDB.getPurchaseCoins());
					contentValues.put("purchasedbucks", userDB.getPurchaseBucks());
					contentValues.put("offercoins", userDB.getOfferCoins());
					contentValues.put("offerbucks", userDB.getOfferBucks());
					contentValues.put("deductedcoins", userDB.getDeductedCoins());
					contentValues.put("deductedbucks", userDB.getDeductedBucks());
					contentValues.put("last_visited", userDB.getLastVisitedTime());
					contentValues.put("database_version", userDB.getDatabaseVersion());
					contentValues.put("happiness_visit_frequency", userDB.getHappinessVisitFrequency());
					contentValues.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					contentValues.put("gamedetails", userDB.getChowkidar());
					contentValues.put("last_login_reward_time", userDB.getLastLoginRewardTime());
					// The key is placed unquoted in the where clause, so any other user rows keep
					// their values.
					final int i = db.update("User", contentValues, "primaryKey = " + userDB.getPrimaryKey(), null);
					if (i > 0)
					{
						updated = true;
					}
				}
			}
		}
		catch (final Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
			updated = false;
		}
		return updated;
	}	

	/**
	 * Inserts the Fish record in to inventory db
	 * @param fish
	 * Fish Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryFish(Fish fish) 
	{
		// Inserts into this helper's db.
		return insertInventoryFish(fish, db); 
	}	

	/**
	 * Inserts the fish record in to db
	 * @param fish
	 * @param db
	 * @return
	 * true if inserted, 
	 * false if failed
	 */
	private boolean insertInventoryFish(Fish fish, SQLiteDatabase db) 
	{
		// Converts the fish to an inventory row, stamps inventory_created with the current game
		// time and inserts it. scaledx and scaledy get the raw positions here; convertXYPositions
		// can later recompute them from positionx and positiony. The new row key is stored only on
		// the local InventoryDB, not on the fish.
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					InventoryDB inventoryDBObj = InventoryDB.FishToInventoryDB(fish);
					inventoryDBObj.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					try
					{
						// is_bubble_fish is put in its own try, so a failure there only leaves out
						// that column and the row is still inserted.
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					// insert returns -1 when the row cannot be added without throwing; success is
					// still set to true in that case.
					inventoryDBObj.setPrimaryKey((int)db.insert("Inventory", null, contentValues));
					success = true;
				}
			}
		}
		catch (final Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}	

	/**
	 * Inserts the Decoration fish record in to inventory db
	 * @param decoration
	 * Decoration Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryDecoration(Decoration decoration)
	{
		// Inserts into this helper's db.
		return insertInventoryDecoration(decoration, db);
	}

	/**
	 * Inserts the decoration record in to inventory db
	 * @param decoration
	 * Decoration Object
	 * @param db
	 * SQLiteDatabase Object
	 * @return
	 * true to indicate success else false
	 */
	private boolean insertInventoryDecoration(Decoration decoration, SQLiteDatabase db)
	{
		// Unlike the fish and food brick versions, this keeps inventory_created as
		// DecorationToInventoryDB produced it and writes the object's own scaled values. Success
		// is reported without checking the row id.
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					InventoryDB inventoryDBObj = InventoryDB.DecorationToInventoryDB(decoration);
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getScaledX());
					contentValues.put("scaledy", inventoryDBObj.getScaledY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					//Falls back to the temp database if the given one is unavailable
					if(db==null||!db.isOpen())
					{
						db = getWriteableDatabaseObj("temp.sqlite");
					}
					//Inserts the inventoryDB into the database
					db.insert("Inventory", null, contentValues);
					success = true;
				}
			}
		}
		catch (final Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Inserts the Plantfish record in to inventory db
	 * @param plant
	 * Plant Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryPlant(Plant plant)
	{
		// Inserts into this helper's db.
		return insertInventoryPlant(plant, db);
	}


	/**
	 * Inserts the plant record in to inventory db
	 * @param plant
	 * Plant Object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true on success
	 * false otherwise
	 */
	private boolean insertInventoryPlant(Plant plant, SQLiteDatabase db)
	{
		// Like insertInventoryDecoration, keeps inventory_created from the conversion; the scaled
		// columns get the raw positions, as in the fish version.
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					InventoryDB inventoryDBObj = InventoryDB.PlantToInventoryDB(plant);
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					//Falls back to the temp database if the given one is unavailable
					if(db==null||!db.isOpen())
					{
						db = getWriteableDatabaseObj("temp.sqlite");
					}
					//inserts inventory into a database
					db.insert("Inventory", null, contentValues);
					success = true;
				}
			}
		}
		catch (final Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Inserts the FoodBrickFish record in to inventory db
	 * @param foodBrick
	 * FoodBrick Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryFoodBrick(FoodBrick foodBrick)
	{
		// Inserts into this helper's db.
		return insertInventoryFoodBrick(foodBrick, db);
	}

	/**
	 * inserts the foodbrick object into a database
	 * @param foodBrick
	 * FoodBrick object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true to indicate success else false
	 */
	private boolean insertInventoryFoodBrick(FoodBrick foodBrick, SQLiteDatabase db) 
	{
		// Stamps inventory_created with the current game time like the fish version, and stores
		// the new key only on the local InventoryDB.
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					InventoryDB inventoryDBObj = InventoryDB.FoodBrickToInventoryDB(foodBrick);
					inventoryDBObj.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					inventoryDBObj.setPrimaryKey((int) db.insert("Inventory", null, contentValues));
					success = true;
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Retrieves the inventory items and collects the remote store items they refer to
	 * @return
	 * StoreVirtualItem ArrayList Object
	 */
	public ArrayList<StoreVirtualItem> retrieveInventoryItem()
	{
		//Returing object.
		ArrayList<StoreVirtualItem> virtualitemIds = new ArrayList<StoreVirtualItem>();
		//Cursor object
		Cursor cursor = null;
		// Rebuilds itemList from every Inventory row, one InventoryItem per store, category and
		// item triple, with a count equal to its number of rows; three rows of one plant give one
		// item with count 3 and three InventoryDBs. It also returns each non-local store item
		// whose path is empty, once. itemList is cleared only when db is usable; otherwise the
		// earlier groups stay.
		if(db!=null&&db.isOpen())
		{
			itemList.clear();
			try
			{
				final StringBuilder builder = new StringBuilder();
				builder.append("select * from ");
				builder.append("Inventory");
				cursor = db.rawQuery(builder.toString(), null);
				//Items are matched by storeId, categoryId and itemId
				final Hashtable<InventoryItem, Integer> inventoryHash = new Hashtable<InventoryItem, Integer>(cursor.getCount()+1);
				if (!cursor.moveToFirst()) 
				{
					// An empty table returns the empty list after itemList has already been
					// cleared.
					return virtualitemIds;
				}
				do
				{
					/**
					 * Checks, wheather the particular item is already exists or not
					 */
					boolean status = true;
					// Scans every key for a matching triple; the Hashtable serves as a list of
					// groups with counts, not as a hashed lookup.
					final Enumeration<InventoryItem> inventoryItems = inventoryHash.keys();
					while(inventoryItems.hasMoreElements())
					{
						InventoryItem item = inventoryItems.nextElement();
						// Columns 7, 8 and 9 are store, category and item. The InventoryDB below
						// reads columns 0, 1 and 4 to 12 by position, so the Inventory column
						// order must stay fixed.
						if(item.storeId == cursor.getInt(7)&&item.categoryId == cursor.getInt(8) && 
								item.itemId == cursor.getInt(9))
						{
							status = false;
							// The stored count plus one, so 2 becomes 3 when a third row of the
							// same triple arrives.
							int count = Integer.parseInt(inventoryHash.get(item).toString());
							count = count+1;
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
							try
							{
								inventoryDB.isBubbleFish(cursor.getInt(10));
							}
							catch(Exception e)
							{
								GapiLog.e("NeighborDBHelper", e);
							}

							item.inventoryDBs.add(inventoryDB);
							// The group object itself is already in itemList, so this normally
							// updates its count; the add path runs only when equality says it is
							// not there.
							if(itemList.contains(item))
							{
								itemList.get(itemList.indexOf(item)).count = count;
							}
							else
							{
								item.count = count;
								itemList.add(item);
							}
							// Stores the new count back under the same key object.
							inventoryHash.put(item, count);
							break;
						}
					}
					if(status)
					{
						InventoryItem item = new InventoryItem();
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
						try
						{
							inventoryDB.isBubbleFish(cursor.getInt(10));
						}
						catch(Exception e)
						{
							GapiLog.e("NeighborDBHelper", e);
						}
						item.inventoryDBs.add(inventoryDB);
						item.storeId = inventoryDB.getStoreId();
						item.categoryId = inventoryDB.getCategoryId();
						item.itemId = inventoryDB.getVirtualitemId();
						if(itemList.contains(item))
						{
							itemList.get(itemList.indexOf(item)).count = 1;
						}
						else
						{
							item.count = 1;
							itemList.add(item);
						}
						inventoryHash.put(item, 1);
					}
					try
					{
						// Runs for every row, whether the row started a new group or joined one.
						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(cursor.getShort(7), cursor.getShort(8), cursor.getShort(9));
						if(storeVirtualItem!=null&&!storeVirtualItem.isLocal())
						{
							//Only non-local items with an empty path are collected
							if((storeVirtualItem.getPath()).equals(""))
							{
								//The following condition is added to prevent duplicate entries
								if(!virtualitemIds.contains(storeVirtualItem))
								{
									virtualitemIds.add(storeVirtualItem);
								}
							}
						}
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
				} while (cursor.moveToNext());
			}
			catch (Exception e) 
			{
				GapiLog.e("NeighborDBHelper", e);
			}
			//Closes the cursor on every path
			finally 
			{
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
				}
			}
		}
		return virtualitemIds;
	}

	/**
	 * Returns the live list owned by this helper; retrieveInventoryItem and addInventoryItemToList
	 * change it, so callers holding it see those changes.
	 */
	public ArrayList<InventoryItem> getList() {
		return itemList;
	}

	/**
	 * Inserts the tank, then sets the tank's id to the new row key and its background id to the
	 * converted value. Returns true whenever no exception was thrown.
	 */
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
				// insert returns -1 when it fails without throwing; that -1 becomes the tank id.
				int rowIndex = (int) db.insert("Tank", null, cv);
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

		// Goes through the synchronized private overload with this helper's db.
		successful = insertFish(fish, db);

		return successful;

	}

	/**
	 * Inserts the fish and writes the new row key back into fish; the key is -1 if insert failed
	 * without throwing. synchronized serialises this with the other synchronized methods of this
	 * helper.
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
				fish.setPrimaryKey(rowIndex);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	/**
	 * Inserts into this helper's db.
	 */
	public boolean insertPlant(Plant plant) {
		boolean successful = insertPlant(plant, db);
		return successful;
	}

	/**
	 * Inserts the plant, converted through PlantDB, and sets the plant's primary key to the new
	 * row key.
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
	 * Writes the same columns as insertDecoration and sets the decoration's key from the new row;
	 * it always uses this helper's db.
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
		// Inserts training cages with obj_id 1 to 4 in the idle state: status 701, price 0 and no
		// fish. Each insert has its own try, so when some ids already exist those inserts fail and
		// are logged while the others still run.
		if ((db != null) && (db.isOpen())) {
			for (int i = 1; i < 5; i++) {
				String query = "insert into tf_train_event_tanks(obj_id,aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values ("
						+ i
						+ ",701,0,0,\"0\",\"0\",\"0\",0,1)";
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
	 * Inserts into the given handle after converting through DecorationDB, and sets the
	 * decoration's key to the new row key.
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
	 * Reads every row of fl_event_fish_ as FolkloreFishDB objects, returned in a list typed as
	 * FishDB. Columns 0 to 11 are read by position, ending with the bubble, dummy and dancing
	 * flags. Returns null when db is unavailable.
	 */
	public ArrayList<FishDB> getFishesFromFlEventFishTable() {
		ArrayList<FishDB> list = null;
		Cursor cur = null;
		try {
			if ((db != null) && (db.isOpen())) {
				StringBuffer query = new StringBuffer("select * from fl_event_fish_");
				cur = db.rawQuery(query.toString(), null);
				list = new ArrayList<FishDB>(cur.getCount() + 1);
				if (cur.moveToFirst()) {
					do {
						FolkloreFishDB folkloreFishDB = new FolkloreFishDB();

						folkloreFishDB.primaryKey = cur.getInt(0);
						folkloreFishDB.name = cur.getString(1);
						folkloreFishDB.birthTime = cur.getLong(2);
						folkloreFishDB.lastFedTime = cur.getLong(3);
						folkloreFishDB.isBreedable = cur.getInt(4);
						folkloreFishDB.tankID = cur.getInt(5);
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

	/**
	 * Inserts into this helper's db.
	 */
	public boolean insertClam(TFClam clam) {
		boolean successful = insertClam(clam, db);
		return successful;
	}

	/**
	 * Stores the clam in tf_special_items_1 and sets its key to the new row key.
	 */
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

	/**
	 * Deletes by the primary key of the converted clam; true means the delete ran, whether or not
	 * a row matched.
	 */
	public boolean deleteClam(TFClam clam) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {

				ClamDB clamDB = ClamDB.ClamToClamDB(clam);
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

	/**
	 * Removes every clam from every tank.
	 */
	public boolean deleteAllClams() {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				db.delete("tf_special_items_1", null, null);
				successful = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}
		return successful;
	}

	/**
	 * Writes every clam column to the row with its key. Returns true even when no row matched,
	 * because the update count is not checked.
	 */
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

	/**
	 * Inserts the converted food brick and sets its key to the new row key.
	 */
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

	/**
	 * Converts the fish and, after checking db, writes it through updateFishDb.
	 */
	public boolean updateFish(Fish fish) {
		boolean successful = false;
		try {
			if ((db != null) && (db.isOpen())) {
				FishDB fishDB = FishDB.FishToFishDB(fish);
				successful = updateFishDb(fishDB);
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			successful = false;
		}

		return successful;
	}

	/**
	 * Writes every fish column to the row whose key is fishDB.primaryKey. Returns true unless an
	 * exception is thrown, even if no row matched. It has no db check of its own.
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
	 * primaryKeys must hold a comma-separated list of numeric keys such as "3,7,9", placed
	 * directly into an in clause. Every listed fish gets the same last fed time. Returns true when
	 * at least one row changed.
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

	/**
	 * Writes every plant column to the row with its key; returns true when at least one row
	 * changed.
	 */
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


	
	/**
	 * Writes every decoration column to the row with its key; returns true when at least one row
	 * changed.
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
	 * Writes every food brick column to the row with its key; returns true when at least one row
	 * changed.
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
	/**
	 * Converts the fish and, after checking db, deletes its row through deleteFishDb.
	 */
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
	 * Deletes by primaryKey. Returns true unless an exception is thrown, whether or not a row had
	 * that key.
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
	 * Turns bubble fish of one store and category into normal fish, both in tanks and in
	 * inventory, for ids listed in val_Visibl_ids as a comma list such as "4,9". In Fish the given
	 * birth and fed times are written. In Inventory the birth time goes into object_created and
	 * inventory_created. Only rows with is_bubble_fish 1 change.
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
			GapiLog.i("No. of Special Items Deleted",String.valueOf(i)+"  "+val_Visibl_ids);
			 contentValues = new ContentValues();
			contentValues.put("is_bubble_fish",0);
			contentValues.put("last_fed_time", lastFedTime);
			contentValues.put("object_created",birthTime );
			contentValues.put("inventory_created",birthTime );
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
	 * Deletes by the plant's converted primary key; true means the delete ran.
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
	

	
	/**
	 * Deletes by the decoration's converted primary key; true means the delete ran.
	 */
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
	
	/**
	 * Deletes by the food brick's converted primary key; true means the delete ran.
	 */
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
	
	/**
	 * Reads every fish in the tank, with columns 0 to 9 by position. Returns an empty list when
	 * the tank has none, null when db is unavailable, and the fish read so far after an exception.
	 */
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
				fisharray = new ArrayList<FishDB>(cursor.getCount()+1);
	
				if(cursor.moveToFirst())
				{
					do{
						f = new FishDB();
						f.primaryKey = cursor.getInt(0);
						f.name = cursor.getString(1);
						f.birthTime = cursor.getLong(2);
						f.lastFedTime = cursor.getLong(3);
						f.isBreedable = cursor.getInt(4);
						f.tankID = cursor.getInt(5);
						f.storeID = cursor.getShort(6);
						f.categoryID = cursor.getShort(7);
						f.virtualItemID = cursor.getShort(8);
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
			if(cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return fisharray;
	}
	
	/**
	 * Reads every gift reward row, with columns 0 to 9 by position. Unlike most readers here it
	 * returns an empty list, never null, when db is unavailable.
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

	/**
	 * Reads the tank's plants in key order. Only the scaled coordinates are set, from columns 9
	 * and 10; positionx and positiony are not read.
	 */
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

	/**
	 * Uses the same column mapping as getPlants, over every row of fl_event_plant_ regardless of
	 * tank.
	 */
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

	/**
	 * Reads every row of fl_event_foodbrick_. Scaled coordinates come from columns 8 and 9, and
	 * the creation time from column 3 as an int.
	 */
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
	 * Returns the key of the first plant matching store, category, item and tank. Returns -1 when
	 * none matches, when db is unavailable or on an exception.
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
	 * Returns the key of the first food brick of that item in any tank, or -1.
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
	 * Returns the key of the first food brick in the store, whatever its category or item, or -1.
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
	 * Returns the key of the first decoration matching all four ids, or -1.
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

    /**
     * Gets all decorations in the given tank.
     */
    public ArrayList<DecorationDB> getDecorations(int pTankID) {
        // Reads columns by position: scaled x and y in 10 and 11, the shower flag in 8 and the
        // z-index in 9. Returns null when db is unavailable.
        ArrayList<DecorationDB> decorations = null;
        Cursor decoCursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                decoCursor = db.rawQuery("select * from Decoration" + " where " + " tank_id="
                        + pTankID + " order by primaryKey", null);
                decorations = new ArrayList<DecorationDB>(decoCursor.getCount() + 1);
                if (decoCursor.moveToFirst()) {
                    do {
                        DecorationDB decoration = new DecorationDB();
                        decoration.setPrimaryKey(decoCursor.getInt(0));
                        decoration.setScaledX(decoCursor.getInt(10));
                        decoration.setScaledY(decoCursor.getInt(11));
                        decoration.setDirection(decoCursor.getInt(3));
                        decoration.setTankID(decoCursor.getInt(4));
                        decoration.setStoreID(decoCursor.getShort(5));
                        decoration.setCategoryID(decoCursor.getShort(6));
                        decoration.setVirtualItemID(decoCursor.getShort(7));
                        decoration.isShowerAble(decoCursor.getInt(8));
                        decoration.setZIndex(decoCursor.getInt(9));
                        decorations.add(decoration);
                    } while (decoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (decoCursor != null && !decoCursor.isClosed()) {
                decoCursor.close();
            }
        }
        return decorations;
    }

    /**
     * Gets all decorations from the fl_event_decoration_ table.
     */
    public ArrayList<DecorationDB> getAllDecorationsFromFlEventDecorationTable() {
        // Uses the same column mapping as getDecorations, over every row of fl_event_decoration_
        // regardless of tank.
        ArrayList<DecorationDB> decorations = null;
        Cursor decoCursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from ").append("fl_event_decoration_").append(" order by primaryKey");
                decoCursor = db.rawQuery(builder.toString(), null);
                decorations = new ArrayList<DecorationDB>(decoCursor.getCount() + 1);
                if (decoCursor.moveToFirst()) {
                    do {
                        DecorationDB decoration = new DecorationDB();
                        decoration.setPrimaryKey(decoCursor.getInt(0));
                        decoration.setScaledX(decoCursor.getInt(10));
                        decoration.setScaledY(decoCursor.getInt(11));
                        decoration.setDirection(decoCursor.getInt(3));
                        decoration.setTankID(decoCursor.getInt(4));
                        decoration.setStoreID(decoCursor.getShort(5));
                        decoration.setCategoryID(decoCursor.getShort(6));
                        decoration.setVirtualItemID(decoCursor.getShort(7));
                        decoration.isShowerAble(decoCursor.getInt(8));
                        decoration.setZIndex(decoCursor.getInt(9));
                        decorations.add(decoration);
                    } while (decoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (decoCursor != null && !decoCursor.isClosed()) {
                decoCursor.close();
            }
        }
        return decorations;
    }

    /**
     * Gets all plants from the fl_event_plant_ table.
     */
    public ArrayList<PlantDB> getAllPlantsFromFlEventPlantTable() {
        // Uses the same mapping as getPlantsFromFlEventPlantsTable, except that the z-index is
        // read as an int instead of a short.
        ArrayList<PlantDB> plants = null;
        Cursor cursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from ").append("fl_event_plant_").append(" order by primaryKey");
                cursor = db.rawQuery(builder.toString(), null);
                plants = new ArrayList<PlantDB>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        PlantDB plant = new PlantDB();
                        plant.setPrimaryKey(cursor.getInt(0));
                        plant.setScaledX(cursor.getInt(9));
                        plant.setScaledY(cursor.getInt(10));
                        plant.setDirection(cursor.getInt(3));
                        plant.setTankID(cursor.getInt(4));
                        plant.setStoreID(cursor.getShort(5));
                        plant.setCategoryID(cursor.getShort(6));
                        plant.setVirtualItemID(cursor.getShort(7));
                        plant.setZIndex(cursor.getInt(8));
                        plants.add(plant);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return plants;
    }

    /**
     * Reads every clam by position: scaled x and y in 10 and 11, tank in 3, store, category and
     * item in 4 to 6, opened flag in 7, start time in 8 and popup flag in 9. Returns null when db
     * is unavailable.
     */
    public ArrayList<ClamDB> getAllClams() {
        ArrayList<ClamDB> clams = null;
        Cursor decoCursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from ").append("tf_special_items_1");
                decoCursor = db.rawQuery(builder.toString(), null);
                clams = new ArrayList<ClamDB>(decoCursor.getCount() + 1);
                if (decoCursor.moveToFirst()) {
                    do {
                        ClamDB clam = new ClamDB();
                        clam.setPrimaryKey(decoCursor.getInt(0));
                        clam.setScaledX(decoCursor.getInt(10));
                        clam.setScaledY(decoCursor.getInt(11));
                        clam.setTankID(decoCursor.getInt(3));
                        clam.setStoreID(decoCursor.getShort(4));
                        clam.setCategoryID(decoCursor.getShort(5));
                        clam.setVirtualItemID(decoCursor.getShort(6));
                        clam.setIsClamOpened(decoCursor.getShort(7));
                        clam.setStartTime(decoCursor.getInt(8));
                        clam.setShowOpenMePopUp(decoCursor.getInt(9));
                        clams.add(clam);
                    } while (decoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (decoCursor != null && !decoCursor.isClosed()) {
                decoCursor.close();
            }
        }
        return clams;
    }

    /**
     * Uses the same mapping as getAllClams, limited to one tank.
     */
    public ArrayList<ClamDB> getClams(int pTankID) {
        ArrayList<ClamDB> clams = null;
        Cursor decoCursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                decoCursor = db.rawQuery("select * from " + "tf_special_items_1" + " where " + " tank_id="
                        + pTankID, null);
                clams = new ArrayList<ClamDB>(decoCursor.getCount() + 1);
                if (decoCursor.moveToFirst()) {
                    do {
                        ClamDB clam = new ClamDB();
                        clam.setPrimaryKey(decoCursor.getInt(0));
                        clam.setScaledX(decoCursor.getInt(10));
                        clam.setScaledY(decoCursor.getInt(11));
                        clam.setTankID(decoCursor.getInt(3));
                        clam.setStoreID(decoCursor.getShort(4));
                        clam.setCategoryID(decoCursor.getShort(5));
                        clam.setVirtualItemID(decoCursor.getShort(6));
                        clam.setIsClamOpened(decoCursor.getShort(7));
                        clam.setStartTime(decoCursor.getInt(8));
                        clam.setShowOpenMePopUp(decoCursor.getInt(9));
                        clams.add(clam);
                    } while (decoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (decoCursor != null && !decoCursor.isClosed()) {
                decoCursor.close();
            }
        }
        return clams;
    }

    /**
     * Gets the food bricks in the given tank.
     */
    public ArrayList<FoodBrickDB> getFoodBricks(int pTankID) {
        // Reads from this helper's db.
        return getFoodBricks(pTankID, db);

    }

    /**
     * Gets the food bricks in the given tank from the given database.
     */
    private ArrayList<FoodBrickDB> getFoodBricks(int pTankID, SQLiteDatabase database) {
        // Reads the tank's food bricks from the given handle, with scaled coordinates from columns
        // 8 and 9. Returns null when that handle is unavailable.
        ArrayList<FoodBrickDB> foodBricks = null;
        Cursor foodCursor = null;
        try {
            if ((database != null) && (database.isOpen())) {
                foodCursor = database.rawQuery("select * from FoodBrick"
                        + " where " + " tank_id=" + pTankID, null);
                foodBricks = new ArrayList<FoodBrickDB>(foodCursor.getCount());
                if (foodCursor.moveToFirst()) {
                    do {
                        FoodBrickDB foodBrick = new FoodBrickDB();
                        foodBrick.setPrimaryKey(foodCursor.getInt(0));
                        foodBrick.setScaledX(foodCursor.getInt(8));
                        foodBrick.setScaledY(foodCursor.getInt(9));
                        foodBrick.setCreationTime(foodCursor.getInt(3));
                        foodBrick.setTankID(foodCursor.getInt(4));
                        foodBrick.setStoreID(foodCursor.getShort(5));
                        foodBrick.setCategoryID(foodCursor.getShort(6));
                        foodBrick.setVirtualItemID(foodCursor.getShort(7));
                        foodBricks.add(foodBrick);
                    } while (foodCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (foodCursor != null && !foodCursor.isClosed()) {
                foodCursor.close();
            }
        }
        return foodBricks;
    }

    /**
     * Overwrites the user record with fixed preset values.
     */
    public void upgradeUser() {
        // Only the row with primaryKey 1 is updated. updateUser writes every column, so fields not
        // set here, such as the purchase and deducted counts, last visit, database version and
        // gamedetails, get whatever a new UserDB holds.
        UserDB userd = new UserDB();
        userd.setBucks(100000L);
        userd.setCoins(100000L);
        userd.setExperience(1520000L);
        userd.setSelectedTankID(1);
        userd.setLevel(79);
        userd.setOfferCoins(100000L);
        userd.setOfferBucks(100000L);
        userd.setPrimaryKey(1);
        userd.setChowkidar(userd.getChowkidar());
        updateUser(userd);
    }

    /**
     * Gets the non-local store items of the given tank whose assets are not downloaded yet.
     */
    public ArrayList<StoreVirtualItem> getAllNonDownloadedStoreItems(int pTankID) {
        // Gathers, once each, the non-local store items with an empty path used by one tank: its
        // fish (columns 6 to 8), its decorations and plants (columns 5 to 7) and its background.
        // The background key comes from Tank column 2, or 1 if the tank row is missing, and its
        // ids from Background columns 1 to 3.
        ArrayList<StoreVirtualItem> localVirtualItem = null;
        Cursor cursor = null;
        short storeID;
        short categoryID;
        short virtualItemID;
        try {
            if ((db != null) && (db.isOpen())) {
                cursor = db.rawQuery("select * from Fish" + " where" + " tank_id = " + pTankID,
                        null);
                localVirtualItem = new ArrayList<StoreVirtualItem>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        storeID = cursor.getShort(6);
                        categoryID = cursor.getShort(7);
                        virtualItemID = cursor.getShort(8);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (storeVirtualItem != null && !storeVirtualItem.isLocal()) {
                            if (storeVirtualItem.getPath().equals("")) {
                                if (!localVirtualItem.contains(storeVirtualItem)) {
                                    localVirtualItem.add(storeVirtualItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // Each cursor is closed before the variable is reused for the next table; the
                // finally block closes only the last one.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                cursor = db.rawQuery("select * from Decoration"
                        + " where" + " tank_id = " + pTankID, null);
                if (cursor.moveToFirst()) {
                    do {
                        storeID = cursor.getShort(5);
                        categoryID = cursor.getShort(6);
                        virtualItemID = cursor.getShort(7);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (storeVirtualItem != null && !storeVirtualItem.isLocal()) {
                            if (storeVirtualItem.getPath().equals("")) {
                                if (!localVirtualItem.contains(storeVirtualItem)) {
                                    localVirtualItem.add(storeVirtualItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                cursor = db.rawQuery("select * from Plant"
                        + " where" + " tank_id = " + pTankID, null);
                if (cursor.moveToFirst()) {
                    do {
                        storeID = cursor.getShort(5);
                        categoryID = cursor.getShort(6);
                        virtualItemID = cursor.getShort(7);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (storeVirtualItem != null && !storeVirtualItem.isLocal()) {
                            if (storeVirtualItem.getPath().equals("")) {
                                if (!localVirtualItem.contains(storeVirtualItem)) {
                                    localVirtualItem.add(storeVirtualItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Default background key used when no Tank row has this key.
                int backgroundID = 1;
                cursor = db.rawQuery("select * from Tank"
                        + " where" + " primaryKey = " + pTankID, null);
                if (cursor.moveToFirst()) {
                    do {
                        backgroundID = cursor.getInt(2);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                cursor = db.rawQuery("select * from Background"
                        + " where" + " primaryKey = " + backgroundID, null);
                if (cursor.moveToFirst()) {
                    do {
                        storeID = cursor.getShort(1);
                        categoryID = cursor.getShort(2);
                        virtualItemID = cursor.getShort(3);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (storeVirtualItem != null && !storeVirtualItem.isLocal()) {
                            if (storeVirtualItem.getPath().equals("")) {
                                if (!localVirtualItem.contains(storeVirtualItem)) {
                                    localVirtualItem.add(storeVirtualItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
            	cursor.close();
            }
        }
        return localVirtualItem;
    }

	/**
	 * Gathers items to download for a restore. First come the tank's fish, plants, decorations and
	 * food bricks, through the seven-argument overload. Then come every bred child in BreededFish
	 * and every offspring in breedfish and mysteryBreedTanks, all resolved in store 2, category 0.
	 * Each item is added once, and only if it is non-local with an empty path.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(int tankId,boolean isFirstTime)
	{
		ArrayList<StoreVirtualItem> virtualItems= new ArrayList<StoreVirtualItem>(10);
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
						// Column 3 of BreededFish holds the child id.
						virtualItem = TapFishUtil.getVirtualItem((short)2,(short)0, cursor.getShort(3), true);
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
					// If store 2 or its category 0 is missing, this throws. The catch logs it and
					// the remaining cages are skipped, but the items gathered so far are still
					// returned.
					StoreCategoryModel storeCategory=Gapi.getInstance().getStoreModel((short)2).getStoreCatogoryModel((short)0);
					do {
						// Column 6 holds the offspring id as a string. Empty strings are skipped,
						// and ids with no store item are only logged.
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

		// Adds the items referenced by every row of the table, not limited to one tank, when they
		// are non-local with an empty path. The column numbers say where store, category and item
		// sit in that table.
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


	public ArrayList<StoreVirtualItem> getBreedTanksNondownloadedItems()
	{
		// Like the breeding part of getRestoreItemsToDownload, collects non-local bred children
		// and breedfish offspring of store 2, category 0 that have an empty path. Here an
		// offspring whose store entry has no model yet is given one first.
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
								// A store entry with a model gives its parents directly. One
								// without a model is a StoreVirtualItemBreededProxy, and its
								// parent ids are turned into strings.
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
									// Loads the breed results of the two parents and attaches the
									// one whose visible id equals the proxy's, so getModel below
									// returns it. If none matches, the model stays unset and this
									// offspring adds nothing.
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
								// A model still missing after the lookup gives null, and nothing
								// is added.
								virtualItem = virtualItem1 == null ? null : TapFishUtil.getVirtualItem((short)2,(short)0, virtualItem1.getVisible_id());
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
	 * Copies the database file to "tapfish-temp.sqlite" in 1024-byte chunks, lowering bytes 18 and
	 * 19 of the first chunk to 1 when they are larger. It then deletes the source file and copies
	 * the temporary file back under the source name through changeName. A missing file ends the
	 * process with System.exit(0); other I/O errors are only logged.
	 */
	private void changeFile(String path,String name) 
	{
		try
		{
			String inputPath=path,outputPath=path;
			File f1 = new File(inputPath+name);
			File f2 = new File(outputPath+"tapfish-temp.sqlite");
			// An existing temporary file is deleted first. FileOutputStream then creates it
			// afresh, so either branch ends with an empty file to write to.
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
					// Only the first chunk holds the header, so with counter 0 a header of 2 and 2
					// becomes 1 and 1 while every later byte is copied unchanged.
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
			// The source file is removed before changeName writes the copy back in its place.
			if(f1.exists())
			{
				f1.delete();
			}
			changeName(path, name);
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
	 * Reads the first 1024 bytes and returns true when byte 19 of the header is above 1, the case
	 * changeFile lowers. counter stays 0 here, so that part of the test always holds. A missing
	 * file ends the process with System.exit(0).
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
	 * Copies tapfish-temp.sqlite back over the named file, truncating any existing one; the
	 * temporary file is left on disk. A missing temporary file ends the process with
	 * System.exit(0).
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
	 * Visits every fish in every tank. A fish last fed before lastLoggedInTime, but less than two
	 * days (172800) before now, gets lastLoggedInTime as its last fed time. Each tank with at
	 * least one such fish adds 1 coin and 1 XP; the totals then go to UserManager, and updateUser
	 * runs. For three tanks where two have such fish, both totals are 2.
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
								// Fish unfed for two days or more are left untouched and earn
								// nothing.
								if (currentTime - fishDb.lastFedTime < 2 * 24 * 60 * 60) {
									if (!isFishFedInTank) {
										isFishFedInTank = true;
										feedXps += 1;
										feedCoins += 1;
									}
									fishDb.lastFedTime = fedTime;
									// Writes through the private updateFish, which rewrites every
									// fish column.
									updateFish(db, fishDb);
								}
							}
						}
					}
				}
			}
			UserManager.getInstance().feedCoins = feedCoins;
			UserManager.getInstance().feedXP = feedXps;
			UserManager.getInstance().updateUser();
		}
		catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}

	/**
	 * Each map key is a tank id that must parse as an int, mapped to the primary keys of the fish
	 * to revive. A revived fish keeps its age at death plus DEAD_TIME, with its birth time moved
	 * relative to now. Its last fed time becomes now plus the remaining time of the tank's first
	 * food brick. A non-numeric key throws, and the outer catch then stops the tanks after it.
	 */
	public void reviveFishInTanks(HashMap<String, ArrayList<Integer>> reviveFishInTanksMapArray) {

		try {

			Set<String> tanksIds = reviveFishInTanksMapArray.keySet();
			for (String tankId : tanksIds) {
				ArrayList<Integer> fishIds = reviveFishInTanksMapArray.get(tankId);
				if (fishIds != null && fishIds.size() > 0) {

					long foodBrickRemaingTime=0;

					ArrayList<FoodBrickDB> foodBrickbDBs = getFoodBricks(Integer.parseInt(tankId));
					if(foodBrickbDBs != null && foodBrickbDBs.size() > 0) {

						// Only the first food brick of the tank is consulted; a brick with no time
						// left adds nothing.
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
						try {
							if(db != null && db.isOpen())
							{

								// getFishByID returns a FishDB with default fields when no row has
								// the key, and null only after an exception.
								FishDB fishDB = getFishByID(fishId);
								if(fishDB != null)
								{
									// With birth 1000, last fed 5000 and now N, the age is 4000 +
									// DEAD_TIME and the new birth time is N - 4000 - DEAD_TIME, so
									// the fish resumes at the age it had when it died.
									long fishAge = fishDB.lastFedTime- fishDB.birthTime + FishGameConstants.DEAD_TIME;
									fishDB.birthTime = GameTimeUtil.getInstance().getCurrentTime() - fishAge;									
									fishDB.lastFedTime = GameTimeUtil.getInstance().getCurrentTime() + foodBrickRemaingTime;
									ContentValues updateFishValues = new ContentValues();			
									updateFishValues.put("birth_time",fishDB.birthTime);
									updateFishValues.put("last_fed_time",fishDB.lastFedTime);
									// Each fish is updated on its own, without a transaction; one
									// failure is logged and the next fish still runs.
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
	 * For every tank last cleaned before cleanDb, awards one XP per full 14400 of elapsed time, at
	 * most 9 per tank, and sets the tank's last cleaned time to cleanDb. Elapsed 50000 gives 3;
	 * elapsed 200000 gives 13, capped to 9. Coins are 5 per XP, and both totals go to UserManager
	 * before updateUser runs.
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
			UserManager.getInstance().cleanCoins = cleanXps * 5;
			UserManager.getInstance().cleanXP = cleanXps;
			UserManager.getInstance().updateUser();
		}
		catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}



	/**
	 * Rewrites every fish column for the row with fishDB.primaryKey on the given handle; errors
	 * are only logged.
	 */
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

	/**
	 * Writes every tank column from a TankDB, whereas the public updateTank takes a Tank; errors
	 * are only logged.
	 */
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

	/**
	 * Reads columns 0 to 9 of the fish by position. Returns a FishDB with default fields when no
	 * row matches or db is unavailable, and null only after an exception.
	 */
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
	 * Returns column 1, by position, of the first tp_events_info row. Returns null when the table
	 * is empty or db is unavailable.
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
	
	/**
	 * Sets the version on the row with this event id; returns true only when exactly one row
	 * changed.
	 */
	public boolean db_setEventVersion(int event_version,String event_id) {
		boolean success=false;
		ContentValues values=null;
		try {
			if (db!=null && db.isOpen()) {
				String EventsData="tp_events_info";
				values=new ContentValues();
				values.put("current_event_version", event_version);
				String query="current_event_id= ?";
				int noOfRowsUpdated=db.update(EventsData, values, query, new String[]{event_id});
				success=(noOfRowsUpdated==1);
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			success=false;
		}
		return success;
	}
	
	/**
	 * Deletes every row and also the table's sqlite_sequence entry, so an AUTOINCREMENT key
	 * restarts at 1 on the next insert. tableName is placed directly in the SQL text and must be a
	 * plain table name.
	 */
	public void db_emptyTableWithName(String tableName){
		try{
		if(db!=null && db.isOpen()){
			db.execSQL("DELETE from "+tableName);
			String query="DELETE from sqlite_sequence WHERE name=?";
			db.execSQL(query, new Object[]{tableName});
		}
		} catch (Exception e) {
			GapiLog.e("TapFishDataHelper", e);
		}
	}
	
	/**
	 * Adds the event row with the tutorial not done; primary_fish is 1 when isMale is true and 0
	 * otherwise. The event id is bound as an argument, while the version is placed in the SQL as a
	 * number.
	 */
	public void db_setNewEventData(String event_id, int event_version,boolean isMale)
	{
		try {
			if(db!=null && db.isOpen()){
				String query="INSERT INTO tp_events_info(current_event_id, current_event_version, primary_fish, is_tutorial_done) VALUES(?, "+
						event_version+", "+(isMale?1:0)+", 0"+")";
				db.execSQL(query, new Object[]{event_id});
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}
	
	/**
	 * True when tp_events_record has a row for this item type and id.
	 */
	public boolean db_isPartOfEventRecording(TapFishConstant.eventAttractionItemType itemType,String itemId) {
		boolean itemExistInDB=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_record WHERE item_type="+itemType.eventType()+" AND item_id=?";
			cursor=db.rawQuery(query, new String[]{itemId});
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
		}
	
	/**
	 * Returns the new row key, or -1 when db is unavailable, insert fails or an exception is
	 * thrown.
	 */
	public int db_addEventRecordItem(String item_id){
		int insertId=-1;
		try{
		if(db!=null && db.isOpen()){
			ContentValues values=new ContentValues();
			values.put("item_id", item_id);
			insertId=(int) db.insert("tp_events_item_record", null, values);
		}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper", e);
			insertId=-1;
		}
		return insertId;
	}
	
	
	/**
	 * Starts the record with a count of 0; db_incrementEventCountFor and setEventRewardClaimed
	 * later add to it.
	 */
	public boolean db_insertRecordEvent(TapFishConstant.eventAttractionItemType itemType, String itemId)
	{
		boolean success=false;
		ContentValues values=null;
		try{
		if(db!=null && db.isOpen()){
			values=new ContentValues();
			values.put("item_id", itemId);
			values.put("item_type", itemType.eventType());
			values.put("item_count", 0);
			int insertId=(int) db.insert("tp_events_record", null, values);
			// Success requires a real row id; insert gives -1 on failure.
			success=(insertId!=-1);
			
		}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			success=false;
		}
		
		return success;
	}
	
	/**
	 * Chooses the table from the store id: 2 and 5 are Fish, 4 Decoration, 7 FoodBrick, 6 Plant
	 * and 1 Background, and the query matches both item and store id. Any other store id leaves
	 * the query empty, and false is returned.
	 */
	public boolean db_isVirtualItemPresentInGameState(int vItemId , int storeId) 
	{
		boolean itemExistInDB=false;
		Cursor cursor=null;
		String query="";
		switch ((byte) storeId) {
		case 2:
			query="SELECT * FROM Fish WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 4: 
			query="SELECT * FROM Decoration WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 7: 
			query="SELECT * FROM FoodBrick WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 6: 
			query="SELECT * FROM Plant WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 1: 
			query="SELECT * FROM Background WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 5: 
			query="SELECT * FROM Fish WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		}
		
		try{
			if(db!=null && db.isOpen()){
			cursor=db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
		}
	
	/**
	 * True when an Inventory row has this item and store id.
	 */
	public boolean db_isVitemPresentInInventory(int vItemId, int storeId)
	{
		boolean itemExistInDB=false;
		Cursor cursor=null;
		String query="";
		try{
			if(db!=null && db.isOpen()){
				query="SELECT * FROM Inventory WHERE virtualitem_id="+vItemId+" AND store_id = "+storeId;
			cursor=db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
	}
	
	/**
	 * Marks the event's tutorial as done; returns true only when exactly one row changed.
	 */
	public boolean db_setEventTutorialDoneFor(String event_id) 
	{
		boolean success=false;
		ContentValues values=null;
		try {
			if (db!=null && db.isOpen()) {
				values=new ContentValues();
				values.put("is_tutorial_done", 1);
				String Events_info="tp_events_info";
				String query=" current_event_id = ?";
				int noOfRowUpdated=db.update(Events_info, values, query, new String[]{event_id});
				success=(noOfRowUpdated==1);
			}
		} catch (Exception e) {
			success=false;
			GapiLog.e("NeighborDBHelper",e);
		}
		
		return success;
	}
	
	/**
	 * Reads the tutorial flag by position (column 4) from the event's first row; only the value 1
	 * counts as done. db_getPrimaryFishType reads column 3 and db_getCurrentEventId reads column 1
	 * of the same table.
	 */
	public boolean db_isCurrentEventTutorialDone(String event_id)
	{
		boolean tutorialDone=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_info WHERE current_event_id = ?";
			cursor=db.rawQuery(query, new String[]{event_id});
			if(cursor.moveToFirst()){
				int isTutorialDone=cursor.getInt(4);
				if (isTutorialDone!=-1 && (isTutorialDone==1)) 
				{
					tutorialDone=true;
				}else{
					tutorialDone=false;
				}
			}	
			}
			
		}catch(Exception ex){
			GapiLog.e("NeighborDBHelper", ex);
			return false;
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return tutorialDone;
	}

	/**
	 * True when column 3 of the event's first row is 1, the value db_setNewEventData writes when
	 * isMale is true.
	 */
	public boolean db_getPrimaryFishType(String event_id)
	{
		boolean primaryFishType=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_info WHERE current_event_id = ?";
				String[] args={event_id};
			cursor=db.rawQuery(query, args);
			if(cursor.moveToFirst()){
				int isPrimaryFish=cursor.getInt(3);
				if (isPrimaryFish!=-1 && (isPrimaryFish==1)) {
					primaryFishType=true;
				}else{
					primaryFishType=false;
				}
			}
			}
		}catch(Exception ex){
			GapiLog.e("NeighborDBHelper", ex);
			return false;
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return primaryFishType;
	}
	/**
	 * Returns item_count for the item type and id, or 0 when no row exists or on an error.
	 */
	public int db_getEventCountFor(TapFishConstant.eventAttractionItemType eventItemType, String itemId)
	{
		int itemCount=0;
		Cursor cursor=null;
		try {
			if (db!=null && db.isOpen()) {
				String query="SELECT item_count FROM tp_events_record WHERE item_type = "+eventItemType.eventType()+" AND item_id = ?";
				cursor=db.rawQuery(query, new String[]{itemId});
				if (cursor.moveToFirst()) {
					itemCount=cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("TapFishDataHelper",e);
			return 0;
		}finally{
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return itemCount;
		
	}
	
	/**
	 * Adds xpPoints to the record's item_count and runs UserManager.updateUser() in one
	 * transaction. It sets no claimed flag, so the claim shows only as the raised count. Failure
	 * is logged, not returned.
	 */
	public void setEventRewardClaimedAndUpdateUser(TapFishConstant.eventAttractionItemType eventItemType, String itemId,int xpPoints)
	{
		if(db!=null){
			try{
				if(db.isOpen()){
					db.beginTransaction();
					setEventRewardClaimed(eventItemType,itemId,xpPoints);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			}catch(Exception e){
				GapiLog.e("NeighborDBHelper",e);
			}finally{
				if(db.isOpen()){
					db.endTransaction();
				}
			}
		}
	}
	/**
	 * Has no try of its own, so an exception rolls back the calling transaction. The item type
	 * number is placed in the SQL, and the item id is bound.
	 */
	private void setEventRewardClaimed(TapFishConstant.eventAttractionItemType eventItemType, String itemId,int xpPoints)
	{
		if (db!=null && db.isOpen()) {
			String finalItemId="UPDATE tp_events_record SET item_count = item_count+"+xpPoints+" WHERE item_id=? AND item_type="+eventItemType.eventType();
			db.execSQL(finalItemId, new Object[]{itemId});
		}
	}
	
	/**
	 * Makes the same count increase as setEventRewardClaimed, without a transaction or user
	 * update; errors are only logged.
	 */
	public void db_incrementEventCountFor(TapFishConstant.eventAttractionItemType eventItemType,String itemId,int increaseCount)
	{
		try {
			if (db!=null && db.isOpen()) {
				String finalItemId="UPDATE tp_events_record SET item_count = item_count+"+increaseCount+" WHERE item_id=? AND item_type="+eventItemType.eventType();
				db.execSQL(finalItemId, new Object[]{itemId});
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}

	}
	
	/**
	 * Removes the tank's fish, decorations, plants and food bricks, then the tank row, in one
	 * transaction, so an exception rolls all of them back. Clams in tf_special_items_1 and
	 * inventory rows are not touched.
	 */
	public boolean deleteCompleteTankbyID(int tankID){
		boolean success=false;
		if(db!=null){
			try{
				if(db.isOpen()){
					db.beginTransaction();
					String[] args={String.valueOf(tankID)};
					db.delete("Fish", "tank_id = ?", args);
					db.delete("Decoration", "tank_id = ?", args);
					db.delete("Plant", "tank_id = ?", args);
					db.delete("FoodBrick", "tank_id = ?", args);
					db.delete("Tank", "primaryKey = ?", args);
					success=true;
					db.setTransactionSuccessful();
				}
			}catch(Exception e){
				success=false;
				GapiLog.e("NeighborDBHelper", e);
			}finally{
				if(db.isOpen()){
					db.endTransaction();
				}
			}
		}
		return success;
	}
	
	/**
	 * Keeps one Fish row per kind whose store item is limited-breedable, the opposite of
	 * populateBreedAbleFish's filter, sorted in reverse name order with Comparetor. Returns null
	 * when db is unavailable.
	 */
	public ArrayList<FishDB> populateMysteryBreedAbleFish(){
		Cursor cursor=null;
		ArrayList<FishDB> fishArray=null;
		try{
			if(db!=null && db.isOpen()){	
				StringBuilder sb=new StringBuilder();
				String query="select * from Fish group by category_id,virtualitem_id";
				cursor=db.rawQuery(sb.append(query).toString(), null);	
				fishArray=new ArrayList<FishDB>(cursor.getCount()+1);				
				if(cursor.moveToFirst()){
					int primaryKeyIndex			= cursor.getColumnIndex("primaryKey");
					int nameIndex              	= cursor.getColumnIndex("name");
					int birthTimeIndex     		= cursor.getColumnIndex("birth_time");
					int lastfedIndex     		= cursor.getColumnIndex("last_fed_time");
					int isBreedableIndex        = cursor.getColumnIndex("is_breedable");
					int tankIDIndex 			= cursor.getColumnIndex("tank_id");
					int storeIDIndex     		= cursor.getColumnIndex("store_id");
					int categoryIDIndex 		= cursor.getColumnIndex("category_id");
					int virtualItemIDIndex 		= cursor.getColumnIndex("virtualitem_id");
					int bubbleFishIndex			= cursor.getColumnIndex("is_bubble_fish");
					do{
						FishDB fishObj=new FishDB();    	   
						fishObj.primaryKey 	  		= cursor.getInt(primaryKeyIndex);
						fishObj.name 	  				= cursor.getString(nameIndex);
						fishObj.birthTime	  		= cursor.getLong(birthTimeIndex);
						fishObj.lastFedTime 		= cursor.getLong(lastfedIndex);
						fishObj.isBreedable 			= cursor.getInt(isBreedableIndex);
						fishObj.tankID 	  	 		= cursor.getInt(tankIDIndex);
						fishObj.storeID 	 			= cursor.getShort(storeIDIndex);
						fishObj.categoryID 	 		= cursor.getShort(categoryIDIndex);
						fishObj.virtualItemID 		= cursor.getShort(virtualItemIDIndex);
						try {
							fishObj.isBubbleFish 		= cursor.getInt(bubbleFishIndex);
						} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
						StoreVirtualItem temp = TapFishUtil.getVirtualItem(fishObj.storeID, fishObj.categoryID, fishObj.virtualItemID);
						if(temp!=null && temp.isLimitedBreedable())
						{
							fishArray.add(fishObj);
						}						
					    }while (cursor.moveToNext());
				   	}
				try {
	 				Collections.sort(fishArray,new Comparetor());
				} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}

			}
		}catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return fishArray;
	}
	/**
	 * Makes the same selection over fl_event_fish_ for one tank, grouping by store_id as well.
	 */
	public ArrayList<FishDB> populateMysteryBreedAbleFishofCurrentTank(int tankID){
		Cursor cursor=null;
		ArrayList<FishDB> fishArray=null;
		try{
			if(db!=null && db.isOpen()){	
				StringBuilder sb=new StringBuilder();
				String query="select * from fl_event_fish_ where "
						+"tank_id" +" == "+tankID +" group by "+"store_id"+","+"category_id"+","+"virtualitem_id";
				cursor=db.rawQuery(sb.append(query).toString(), null);	
				fishArray=new ArrayList<FishDB>(cursor.getCount()+1);				
				if(cursor.moveToFirst()){
					int primaryKeyIndex			= cursor.getColumnIndex("primaryKey");
					int nameIndex              	= cursor.getColumnIndex("name");
					int birthTimeIndex     		= cursor.getColumnIndex("birth_time");
					int lastfedIndex     		= cursor.getColumnIndex("last_fed_time");
					int isBreedableIndex        = cursor.getColumnIndex("is_breedable");
					int tankIDIndex 			= cursor.getColumnIndex("tank_id");
					int storeIDIndex     		= cursor.getColumnIndex("store_id");
					int categoryIDIndex 		= cursor.getColumnIndex("category_id");
					int virtualItemIDIndex 		= cursor.getColumnIndex("virtualitem_id");
					int bubbleFishIndex			= cursor.getColumnIndex("is_bubble_fish");
					do{
						FishDB fishObj=new FishDB();    	   
						fishObj.primaryKey 	  		= cursor.getInt(primaryKeyIndex);
						fishObj.name 	  				= cursor.getString(nameIndex);
						fishObj.birthTime	  		= cursor.getLong(birthTimeIndex);
						fishObj.lastFedTime 		= cursor.getLong(lastfedIndex);
						fishObj.isBreedable 			= cursor.getInt(isBreedableIndex);
						fishObj.tankID 	  	 		= cursor.getInt(tankIDIndex);
						fishObj.storeID 	 			= cursor.getShort(storeIDIndex);
						fishObj.categoryID 	 		= cursor.getShort(categoryIDIndex);
						fishObj.virtualItemID 		= cursor.getShort(virtualItemIDIndex);
						try {
							fishObj.isBubbleFish 		= cursor.getInt(bubbleFishIndex);
						} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
						StoreVirtualItem temp = TapFishUtil.getVirtualItem(fishObj.storeID, fishObj.categoryID, fishObj.virtualItemID);
						if(temp!=null && temp.isLimitedBreedable())
						{
							fishArray.add(fishObj);
						}
					}while (cursor.moveToNext());
				}
				try {
	 				Collections.sort(fishArray,new Comparetor());
				} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
			}
		}catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return fishArray;
	}

    /*
     * -------------------------------------------------------------------------
     * Mystery fish DATABASE MANAGEMENT
     * -------------------------------------------------------------------------
     */


    /**
     * Gets mystery breeds with parents.
     *
     * @param allFishes the all mystery fishes
     * @param fishId    the fish id
     * @param isBreeded true to return every breed of the fish, false to keep only those
     *                  whose other parent is one of allFishes
     * @return the ids of the other parents in the matching breeds
     */
    public int[] getMysteryBreedsWithParent(ArrayList<FishDB> allFishes, int fishId, boolean isBreeded) {
        // Reads the store_item table of the downloaded database named after store 2's visible id.
        // For each breed that has fishId as a parent, it returns the other parent's id as (parentx
        // + parenty) - fishId: parents 12 and 30 with fishId 12 give 30, and 12 with 12 gives 12.
        // When isBreeded is false, only breeds with a parent among allFishes are kept. Returns
        // null after an exception.
        SQLiteDatabase breedDb = null;
        int[] allBreeds = null;
        String BreedDBPath = "/data/data/com.zaldano.dreamfishseasons/download/stores/";
        Cursor resultSet = null;
        String query = null;
        try {
            if (allFishes != null) {
                allBreeds = new int[allFishes.size()];
                int j = 0;

                for (int i = 0; i < allFishes.size(); i++) {
                    FishDB tfFish = allFishes.get(i);
                    allBreeds[j] = tfFish.virtualItemID;
                    j++;
                }
            }


            StoreModel storeModel = GapiConfig.getInstance().getStoreModel((short) 2);
            String breededFishSqlInValues = (allBreeds != null) ? getInValues(allBreeds) : "";
            // The array of owned ids is needed only for the in list, so it is dropped here and the
            // variable is reused for the result.
            allBreeds = null;
            String dbName = storeModel.getVisible_id() + ".db";
            BreedDBPath = BreedDBPath + dbName;

            if (isBreeded == true) {
                // Every breed that lists fishId as either parent is returned, whether or not the
                // other parent is owned.
                query = "select distinct (_parentx + _parenty) - " + fishId + " as py  from store_item where (_parentx = " + fishId + " or _parenty = " + fishId + ") ";
            } else {
                query = "select distinct (_parentx + _parenty) - " + fishId + " as py  from store_item where (_parentx = " + fishId + " or _parenty = " + fishId + ")  and ( _parentx in( " + breededFishSqlInValues + " ) or _parenty in(" + breededFishSqlInValues + ") )";
            }

            // Opens its own connection to that file, separate from db, and closes it in the
            // finally block.
            breedDb = SQLiteDatabase.openDatabase(BreedDBPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (breedDb != null && breedDb.isOpen()) {

                resultSet = breedDb.rawQuery(query.toString(), null);
                allBreeds = new int[resultSet.getCount()];
                // moveToNext on a fresh cursor moves to the first row; each loop pass reads one
                // row and then advances.
                resultSet.moveToNext();
                int j = 0;

                for (int i = 0; i < allBreeds.length; i++) {
                    allBreeds[j] = resultSet.getInt(resultSet.getColumnIndex("py"));
                    j++;
                    resultSet.moveToNext();
                }
            }

        } catch (Exception ex) {

            GapiLog.e("NeighborDBHelper", ex);

        } finally {
            if (breedDb != null && breedDb.isOpen()) {
                breedDb.close();
            }
            if (resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
        }

        return allBreeds;
    }//end getMysteryBreedsWithParent

    /**
     * Gets the values for an SQL "in" list.
     *
     * @param allFishes the fish ids
     * @return the ids separated by commas
     */
    public String getInValues(int[] allFishes) {
        // Joins the ids with commas and no trailing comma: {3, 7, 9} gives "3,7,9", and an empty
        // array gives "".
        String values = "";
        for (int i = 0; i < allFishes.length; i++) {
            values = values + allFishes[i];
            if (i < allFishes.length - 1)
                values = values + ",";
        }

        return values;
    }//end getInValues


    /**
     * Mystery cages use the same reader and column layout as regular cages.
     */
    public ArrayList<BreedingTank> populateAllMysteryCages() {
        return populateAllCages("mysteryBreedTanks");
    }

    /**
     * Uses the shared BreededFish table, passing offspringCount as the child id.
     */
    public boolean getMysteryBreededFish(short parentID1, short parentID2, int offspringCount) {
        return getBreededFish(parentID1, parentID2, offspringCount);
    }

    /**
     * Stores the pair and offspring in the same BreededFish table as regular breeding.
     */
    public boolean insertMysteryBreededFish(short parentID1, short parentID2, short offspringID, short visibleId) {
        return insertBreededFish(parentID1, parentID2, offspringID);
    }

    /**
     * Writes the mystery cage through the shared cage writer.
     */
    public boolean updateMysteryBreedFishTime(int amount, BreedingTank breedDB) {
        return updateBreedFishTime("mysteryBreedTanks", amount, breedDB);
    }

    /**
     * Same as setBreedingCageUnlockedAndUpdateUser, applied to mysteryBreedTanks.
     */
    public boolean setMysteryCageUnlockedAndUpdateUser(int amount, BreedingTank breedDB) {
        boolean isSuccess = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();

                    isSuccess = setBreedingCageUnlocked("mysteryBreedTanks", amount, breedDB);

                    UserManager.getInstance().updateUser();
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
                isSuccess = false;

            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }

        return isSuccess;
    }

    /*
     * -------------------------------------------------------------------------
     * BREEDING DB COMMON FUNCTIONS
     * -------------------------------------------------------------------------
     */

    /**
     * db_getDataFromBreedingEventRewardTable :
     * reads all rows of tp_breed_event_reward, keyed by their dbid.
     */
    public HashMap<String, TFBreedingEventRewardModel> db_getDataFromBreedingEventRewardTable() {
        // Keys are the dbid as a string, and is_claimed 1 reads as true. Returns null when db is
        // unavailable; after an exception, the map holds the rewards read so far.
        HashMap<String, TFBreedingEventRewardModel> resultHM = null;
        Cursor allRewardsCursor = null;
        if (null != db && db.isOpen()) {
            try {
                allRewardsCursor = db.rawQuery(
                        "SELECT dbid, event_id, reward_item_id, count, is_claimed FROM tp_breed_event_reward"
                        , null);
                resultHM = new HashMap<String, TFBreedingEventRewardModel>(allRewardsCursor.getCount() + 1);
                if (allRewardsCursor.moveToFirst()) {
                    int dbidCol = allRewardsCursor.getColumnIndex("dbid");
                    int reward_event_id_col = allRewardsCursor.getColumnIndex("event_id");
                    int reward_offspring_id_col = allRewardsCursor.getColumnIndex("reward_item_id");
                    int reward_offspring_count_col = allRewardsCursor.getColumnIndex("count");
                    int reward_is_claimed = allRewardsCursor.getColumnIndex("is_claimed");
                    do {
                        TFBreedingEventRewardModel new_db_model = new TFBreedingEventRewardModel();
                        new_db_model.dbId = allRewardsCursor.getInt(dbidCol);
                        new_db_model.eventId = allRewardsCursor.getInt(reward_event_id_col);
                        new_db_model.offspringId = allRewardsCursor.getString(reward_offspring_id_col);
                        new_db_model.offspringCount = allRewardsCursor.getInt(reward_offspring_count_col);
                        new_db_model.isClaimed = (1 == allRewardsCursor.getInt(reward_is_claimed)) ? true : false;
                        resultHM.put(String.valueOf(new_db_model.dbId), new_db_model);
                    } while (allRewardsCursor.moveToNext());
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
            } finally {
                if (null != allRewardsCursor && !allRewardsCursor.isClosed()) {
                    allRewardsCursor.close();
                }
            }
        }
        return resultHM;
    }//end db_getDataFromBreedingEventRewardTable

    /**
     * db_getDataFromBreedingEventTable :
     * reads all rows of tp_breed_event, keyed by their event_id, and fills
     * each model's traps info from its traps_json.
     */
    public HashMap<String, TFBreedingEventModel> db_getDataFromBreedingEventTable() {
        // Each model parses its traps JSON right after loading. An exception there stops the loop,
        // and the map holds only the events read before it. Returns null when db is unavailable.
        HashMap<String, TFBreedingEventModel> resultHM = null;
        Cursor allEventsDBCursor = null;
        if (null != db && db.isOpen()) {
            try {
                allEventsDBCursor = db.rawQuery(
                        "SELECT event_id,version,is_completed,traps_json FROM tp_breed_event"
                        , null);
                resultHM = new HashMap<String, TFBreedingEventModel>(allEventsDBCursor.getCount() + 1);
                if (allEventsDBCursor.moveToFirst()) {
                    int eventIdCol = allEventsDBCursor.getColumnIndex("event_id");
                    int version_col = allEventsDBCursor.getColumnIndex("version");
                    int is_completed_col = allEventsDBCursor.getColumnIndex("is_completed");
                    int traps_json_col = allEventsDBCursor.getColumnIndex("traps_json");
                    do {
                        TFBreedingEventModel new_db_model = new TFBreedingEventModel();
                        new_db_model.eventId = allEventsDBCursor.getInt(eventIdCol);
                        new_db_model.version = allEventsDBCursor.getInt(version_col);
                        new_db_model.isCompleted = (1 == allEventsDBCursor.getInt(is_completed_col)) ? true : false;
                        new_db_model.trapsInfoJSON = allEventsDBCursor.getString(traps_json_col);
                        new_db_model.updateTrapsInfoHashMapFromJson();
                        resultHM.put(String.valueOf(new_db_model.eventId), new_db_model);
                    } while (allEventsDBCursor.moveToNext());
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
            } finally {
                if (null != allEventsDBCursor && !allEventsDBCursor.isClosed()) {
                    allEventsDBCursor.close();
                }
            }
        }
        return resultHM;
    }//end db_getDataFromBreedingEventTable

    /**
     * insertDBModel :
     * inserts the model into the table given by getTableName(), using
     * getInsertContentValues(). Returns the new row id, or -1 on failure.
     */
    public int db_insertDBModel(TFDBModelBaseClass aModel) {
        // The model supplies both table name and values, so this one method serves every
        // TFDBModelBaseClass subtype.
        int id = -1;
        try {
            if (db != null && db.isOpen()) {
                id = (int) db.insert(aModel.getTableName(), null, aModel.getInsertContentValues());
            }
        } catch (Exception ex) {
            GapiLog.e("NeighborDBHelper", ex);
        }
        return id;
    }

    /**
     * Runs the model update and UserManager.updateUser() in one transaction and returns the number
     * of changed rows. That number is 0 when nothing matched, and the transaction still commits.
     * Returns -1 on an exception or when db is unavailable.
     */
    public int setBreedingEventRewardClaimedAndUpdateUser(TFDBModelBaseClass aModel) {
        int id = -1;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();

                    id = setBreedingEventRewardClaimed(aModel);

                    UserManager.getInstance().updateUser();
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
                id = -1;

            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
        return id;
    }

    /**
     * Uses the model's insert values as the update set, limited by its own where clause. There is
     * no try, so errors roll back the caller's transaction.
     */
    private int setBreedingEventRewardClaimed(TFDBModelBaseClass aModel) {
        int row_count = -1;
        if (db != null && db.isOpen()) {
            row_count = db.update(aModel.getTableName(), aModel.getInsertContentValues(),
                    aModel.getUpdateWhereClause(), null);
        }

        return row_count;
    }

    /**
     * db_updateDBModel :
     * updates the model's table with getInsertContentValues(), limited by
     * getUpdateWhereClause(). Returns the number of updated rows, or -1 on failure.
     */
    public int db_updateDBModel(TFDBModelBaseClass aModel) {
        // No transaction is used; 0 means the where clause matched nothing.
        int row_count = -1;
        try {
            if (db != null && db.isOpen()) {
                row_count = db.update(aModel.getTableName(), aModel.getInsertContentValues(),
                        aModel.getUpdateWhereClause(), null);
            }
        } catch (Exception ex) {
            GapiLog.e("NeighborDBHelper", ex);
        }

        return row_count;
    }

    /**
     * deleteDBModel :
     * runs the model's own delete query.
     */
    public void db_deleteDBModel(TFDBModelBaseClass aModel) {
        // Runs whatever SQL the model builds; errors are only logged.
        try {
            if (db != null && db.isOpen()) {
                db.execSQL(aModel.getDeleteQuery());
            }
        } catch (Exception ex) {
            GapiLog.e("NeighborDBHelper", ex);
        }
    }

    /*
     * -------------------------------------------------------------------------
     * For google in app purchase gifts.
     * -------------------------------------------------------------------------
     */

    /**
     * Creates googleinapp_giftrecord table if not exist
     *
     * @return true if successful
     */
    public boolean createGoogleInAppPurchaseGiftTable(SQLiteDatabase gapiDb) {
        // Works on the given handle, which runDatabaseUpdateScript passes; repeated calls leave an
        // existing table as it is, because of if not exists.
        boolean isTableCreated = false;
        String query = "create table if not exists googleinapp_giftrecord ("
                + "id integer not null primary key autoincrement , "
                + "giftvirtualitem text, gifttime long ,"
                + "bundletype text)";
        if (null != gapiDb && gapiDb.isOpen()) {
            try {
                gapiDb.execSQL(query);
                isTableCreated = true;
            } catch (SQLException e) {
                isTableCreated = false;
                GapiLog.e("NeighborDBHelper", e);
            }
        }
        return isTableCreated;
    }//end createGoogleInAppPurchaseGiftTable

    /**
     * Check if table is exist (Database)
     *
     * @return true if the table exists
     */
    public boolean isTableExist(String TableName, SQLiteDatabase gapiDb) {

        // Looks the name up among tables in sqlite_master, binding it as an argument.
        boolean isTableExist = false;
        Cursor cursor = null;

        if (null != gapiDb) {
            try {
                if (gapiDb.isOpen()) {

                    String query = "SELECT name FROM sqlite_master "
                            + "WHERE type='table' AND name=?";

                    cursor = gapiDb.rawQuery(query, new String[]{String.valueOf(TableName)});
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            isTableExist = true;
                        } else {
                            isTableExist = false;
                        }
                    } else {
                        isTableExist = false;
                    }
                }
            } catch (SQLException e) {
                GapiLog.e("NeighborDBHelper", e);
                isTableExist = false;
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return isTableExist;
    }

    /**
     * Inserts one google in app purchase record
     *
     * @param gift the gift info model
     * @return true if successful
     */
    public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo gift) {
        // Inserts into this helper's db.
        return insertGoogleInAppPurchaseGiftRecord(gift, db);
    }


    /**
     * True only when insert returns a positive row id; a failed insert returns -1 without
     * throwing.
     */
    public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo gift, SQLiteDatabase gapiDB) {
        boolean status = false;
        if (gapiDB != null) {
            try {
                if (gapiDB.isOpen()) {
                    ContentValues cv = new ContentValues();
                    cv.put("giftvirtualitem", gift.getGiftVirtualItem());
                    cv.put("gifttime", Long.valueOf(gift.getGiftTime()));
                    cv.put("bundletype", gift.getBundleType());
                    long id = gapiDB
                            .insert("googleinapp_giftrecord",
                                    null, cv);

                    if (id > 0) {
                        status = true;
                    }
                }
            } catch (SQLException e) {
                GapiLog.e("NeighborDBHelper", e);
                status = false;
            }
        }

        return status;
    }//end insertGoogleInAppPurchaseGiftRecord

    /**
     * getAll google in app purchase
     *
     * @return list of all gift info objects
     */
    public ArrayList<GoogleInappGiftInfo> getAllGoogleInAppPurchaseGift() {
        // Returns null, not an empty list, when the table has no rows or db is unavailable;
        // columns are looked up by name.
        ArrayList<GoogleInappGiftInfo> allGiftList = null;
        Cursor cursor = null;
        String query = "select * from googleinapp_giftrecord";

        if (null != db && db.isOpen()) {
            try {
                cursor = db.rawQuery(query, null);
                if (null != cursor && cursor.moveToFirst()) {
                    int length = cursor.getCount();
                    allGiftList = new ArrayList<GoogleInappGiftInfo>(length);
                    do {
                        GoogleInappGiftInfo gift = new GoogleInappGiftInfo();
                        gift.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        gift.setGiftTime(cursor.getLong(cursor.getColumnIndex("gifttime")));
                        gift.setGiftVirtualItem(cursor.getString(cursor.getColumnIndex("giftvirtualitem")));
                        gift.setBundleType(cursor.getString(cursor.getColumnIndex("bundletype")));
                        allGiftList.add(gift);
                    }
                    while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                GapiLog.e("NeighborDBHelper", e);
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return allGiftList;
    }//end getAllGoogleInAppPurchaseGift

    /**
     * delete google in app purchase
     *
     * @param gift the gift info model to be deleted
     * @return true if successful
     */
    public boolean deleteGoogleInAppPurchase(GoogleInappGiftInfo gift) {
        // Deletes the row only when both id and gift item match; returns true when at least one
        // row was removed.
        boolean status = false;
        try {
            if (db != null && db.isOpen()) {

                String whereClause = "id = ? "
                        + " AND giftvirtualitem = ?";
                long id = db
                        .delete("googleinapp_giftrecord",
                                whereClause, new String[]{String.valueOf(gift.getId()), gift.getGiftVirtualItem()});

                if (id > 0) {
                    status = true;
                }
            }
        } catch (SQLException e) {
            GapiLog.e("NeighborDBHelper", e);
            status = false;
        }

        return status;
    }//end deleteGoogleInAppPurchase


    /*
     * -------------------------------------------------------------------------
     * For QUest Management
     * -------------------------------------------------------------------------
     */

    public boolean db_addQuest(int quest_id, String quest_info, int quest_status) {
        // True when insert returns a positive row id.
        boolean status = false;
        try {
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("quest_id", Integer.valueOf(quest_id));
                cv.put("quest_info", quest_info);
                cv.put("quest_status", Integer.valueOf(quest_status));

                int result = (int) db.insert("tp_quest_info", null, cv);
                if (result > 0) {
                    status = true;
                }
            }
        } catch (Exception ex) {
            GapiLog.e("NeighborDBHelper", ex);
            status = false;
        }
        return status;
    }//end db_addQuest

    /**
     * Writes quest info and status and runs UserManager.updateUser() in one transaction. The
     * transaction commits even when no quest row matched, and false is then returned.
     */
    public boolean setQuestRewardClaimedAndUpdateUser(int quest_id, String quest_info, int quest_status) {
        boolean isSuccess = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();

                    isSuccess = setQuestRewardClaimed(quest_id, quest_info, quest_status);

                    UserManager.getInstance().updateUser();
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
                isSuccess = false;

            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }

        return isSuccess;
    }//end setQuestRewardClaimedAndUpdateUser

    private boolean setQuestRewardClaimed(int quest_id, String quest_info, int quest_status) {
        return setQuestRewardClaimed(quest_id, quest_info, quest_status, db);
    }

    /**
     * quest_id is placed in the where clause as a number. There is no try, so errors roll back the
     * caller's transaction.
     */
    private boolean setQuestRewardClaimed(int quest_id, String quest_info, int quest_status, SQLiteDatabase funcDb) {
        boolean isSuccess = false;
        if (funcDb != null && funcDb.isOpen()) {

            ContentValues values = new ContentValues();
            values.put("quest_info", quest_info);
            values.put("quest_status", Integer.valueOf(quest_status));
            int result = funcDb.update("tp_quest_info", values, " quest_id=" + quest_id, null);
            if (result > 0) {
                isSuccess = true;
            }

        }

        return isSuccess;
    }// end setQuestRewardClaimed


    /**
     * Makes the same write as setQuestRewardClaimed on this helper's db, but without the user
     * update or transaction.
     */
    public boolean db_updateQuest(int quest_id, String quest_info, int quest_status) {
        return db_updateQuest(quest_id, quest_info, quest_status, db);
    }

    /**
     * Catches its own exceptions; returns true when at least one row changed.
     */
    private boolean db_updateQuest(int quest_id, String quest_info, int quest_status, SQLiteDatabase funcDb) {
        boolean status = false;
        if (funcDb != null) {
            try {
                if (funcDb.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put("quest_info", quest_info);
                    values.put("quest_status", Integer.valueOf(quest_status));
                    int result = funcDb.update("tp_quest_info", values, " quest_id=" + quest_id, null);
                    if (result > 0) {
                        status = true;
                    }
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
                status = false;
            }
        }
        return status;
    }//end db_updateQuest
	
	/**
	 * Builds quest models from quest_id and quest_info, keyed by the quest id as a string. A quest
	 * is kept only when TFQuestModel parses it and TFQuestHandler has a store item for it. Returns
	 * null when db is unavailable.
	 */
	public HashMap<String, TFQuestModel> db_getUserQuestData()
	{
        HashMap<String, TFQuestModel> hm = null;
		String query = "SELECT quest_id,quest_info,quest_status FROM tp_quest_info" ;
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) {
				cursor = db.rawQuery(query, null);
				hm = new HashMap<String, TFQuestModel>(cursor.getCount() + 1);
				if (cursor.moveToFirst())
				{		
					int index_quest_id   = cursor.getColumnIndex("quest_id");
					int index_quest_info = cursor.getColumnIndex("quest_info");
					do	{
						int questId         = cursor.getInt(index_quest_id) ;
						String questInfo    = cursor.getString(index_quest_info);
						
						TFQuestModel questModel = TFQuestModel.getTFQuestModel(questId, questInfo );
						
						if(questModel != null) {
							TFQuestStoreItem questItem = 
								TFQuestHandler.getInstance().getQuestStoreItem(new StringBuilder().append(questModel.questId).toString());
						
							// quests without a store item are skipped
							if(questItem != null) {
								hm.put(new StringBuilder().append(questModel.questId).toString(), questModel );
							}
						}
					} while(cursor.moveToNext()); 
				}
			}
		
		} catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			
		} finally 
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return hm;
	}
	
	/**
	 * True only when exactly one log row has this tid.
	 */
	public boolean tfInappLogger_doesRecordExist(String tid) {
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {

				String query = "select tid from tf_InAppLog where tid = ?";
				cursor = db.rawQuery(query, new String[]{tid});
				if(cursor.getCount() == 1)
					retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false; 
		} finally {
			if(cursor != null && !cursor.isClosed()) {cursor.close();}
		}
		return retVal;
	}

	/**
	 * Returns the new tid as an int: the row key, -1 when insert fails without throwing, and 0
	 * when db is unavailable or an exception occurs.
	 */
	public int tfInappLogger_Insert(InAppLogger inAppLog) {
		int tid = 0; 
		try {
			if(db != null && db.isOpen())
			{
					ContentValues values = new ContentValues();
					values.put("requestId", inAppLog.getRequestId());
					values.put("productId", inAppLog.getProductId()); 
					values.put("actionSource", inAppLog.getActionSource());
					values.put("status", inAppLog.getStatus());
					values.put("actionTime", inAppLog.getActionTime());
					values.put("userInfo", inAppLog.getUserInfo());
					values.put("orderId", inAppLog.getOrderId());
					values.put("transactionId", inAppLog.getTransactionId());
					values.put("notificationId", inAppLog.getNotificationId());
					values.put("exceptionTrace", inAppLog.getExceptionTrace());
					
					tid = (int) db.insert("tf_InAppLog", null, values);
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			tid = 0 ;
		} 
		return tid ;
	}
	
	/**
	 * Sets one column and leaves status unchanged.
	 */
	public boolean tfInappLogger_Update(String tid, String columnName, String columnValue) {
		return tfInappLogger_Update(tid, columnName, columnValue, null);
	}

	/**
	 * Sets columnName to columnValue, and status as well when it is non-empty, on the row with
	 * this tid that is not soft-deleted. Returns true only when exactly one row changed. db is
	 * used without its own null check, so a null db throws, which is caught and gives false.
	 */
	public boolean tfInappLogger_Update(String tid, String columnName, String columnValue, String status) {
		boolean result;
		try {
			ContentValues cv = new ContentValues();
			cv.put(columnName, columnValue);
			if(status != null && !status.equals(""))
				cv.put("status", status);
			
			String whereClause = "tid = ?  AND deleted = 0";
			if (db.update("tf_InAppLog", cv, whereClause, new String[] { tid }) == 1)
				result = true;
			else
				result = false;

		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			result = false;
		}
		return result;
	}
	 
	/**
	 * Returns the newest log row, by actionTime, whose status is
	 * TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED. Fields are read at the positions given by
	 * InAppLogTableColumns, and exceptionTrace is not read. With no such row, or with db
	 * unavailable, it returns an empty InAppLogger, never null.
	 */
	public InAppLogger getLastInsertedInAppLogObjectForCurrentTransaction(){
		InAppLogger inAppLog = new InAppLogger() ;
		Cursor cursor = null; 
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InAppLog where status = \"" 
						+ TapFishConstant.InAppTransactionState.TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED.toString()+ "\" order by actionTime desc  limit 1" ;


				cursor = db.rawQuery(querry, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst() ;
					inAppLog.setRequestId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
					inAppLog.setProductId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
					inAppLog.setActionSource(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
					inAppLog.setStatus(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
					inAppLog.setActionTime(cursor.getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
					inAppLog.setUserInfo(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
					inAppLog.setOrderId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
					inAppLog.setTransactionId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
					inAppLog.setNotificationId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if(cursor != null && ! cursor.isClosed() )
				cursor.close();
		}
		return inAppLog;
	}
	
	/**
	 * fieldName is placed in the SQL as a column name, while fieldValue is bound. Returns the tid
	 * of the first non-deleted match as a string, or "" when there is none.
	 */
	public String tfInappLogger_GetTid(String fieldName, String fieldValue) 
	{
		String retVal ="";
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) {
				String querry = "select tid from tf_InAppLog where "+ fieldName +" =  ? AND deleted = 0";
				cursor = db.rawQuery(querry, new String[]{fieldValue});
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					retVal = cursor.getString(0);
				}
			}
		} catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			retVal ="";
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retVal;
	}
	
	/**
	 * Soft-deletes by setting deleted to 1. The row stays, but tfInappLogger_Update and
	 * tfInappLogger_GetTid skip it afterwards. Returns true only when exactly one row changed.
	 */
	public boolean tfInappLogger_delete(String tid) {
		boolean result;
		try {
			ContentValues cv = new ContentValues();
			cv.put("deleted", 1);
			
			if (db.update("tf_InAppLog", cv, "tid = ?", new String[] { tid }) == 1)
				result = true;
			else
				result = false;

		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Hard-deletes every log row of the transaction except those in the confirmation-sent state.
	 * Always returns true, including when db is unavailable or the delete throws.
	 */
	public boolean deleteRecordsOnTransactionComplete(String transacationId ) {
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) 
			{
				String where = "status <> ?  AND transactionId =  ? " ;
				db.delete("tf_InAppLog", where, new String[]
				                     { TapFishConstant.InAppTransactionState.TRANSACTION_CONFIRMATION_SENT.toString(), transacationId } );
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			return true;
		} finally {
			if(cursor != null && !cursor.isClosed()) {cursor.close();}
		}
		return true;
	}

	/**
	 * Returns the newest row, by actionTime, where columnName equals columnValue; for
	 * transactionId, only rows with a non-empty requestId qualify. An empty InAppLogger means no
	 * match or db unavailable.
	 */
	public InAppLogger getInAppObjectByField(String columnName, String columnValue){
		InAppLogger inAppLog = new InAppLogger() ;
		Cursor cursor = null; 
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InAppLog where "+ columnName +" =  ?  order by actionTime desc  limit 1" ;
				if(columnName.equals("transactionId"))
					querry = "select * from tf_InAppLog where "+ columnName +" =  ?  AND requestId <> \"\" order by actionTime desc  limit 1" ;
					
				cursor = db.rawQuery(querry, new String[]{columnValue});
				if(cursor.moveToFirst())
				{
					inAppLog.setRequestId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
					inAppLog.setProductId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
					inAppLog.setActionSource(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
					inAppLog.setStatus(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
					inAppLog.setActionTime(cursor.getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
					inAppLog.setUserInfo(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
					inAppLog.setOrderId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
					inAppLog.setTransactionId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
					inAppLog.setNotificationId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));
				}
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if(cursor != null && ! cursor.isClosed() )
				cursor.close();
		}
		return inAppLog;
	}
	
	/**********************************************************************************************/
	/*
	 * Training Events Tanks
	 */
	public ArrayList<BreedingTank> populateAllTrainingEventTanks() {

		// Training tanks share the cage reader and column layout with the breeding cages.
		return populateAllCages("tf_train_event_tanks");
	}

	/**
	 * Uses the BreededFish table, passing fishPriceLimit as the child id.
	 */
	public boolean getTrainingEventBreededFish(short fishGroupId1, short fishGroupId2, int fishPriceLimit) {

		 return getBreededFish( fishGroupId1,  fishGroupId2,  fishPriceLimit);
	}

	/**
	 * Stores into the shared BreededFish table.
	 */
	public boolean insertTrainingEventBreededFish(short parentGroupId1, short parentGroupId2, short childGroupId, short childfishLevel) {

		 return insertBreededFish(parentGroupId1,parentGroupId2,childGroupId);
	}

	/**
	 * Writes the training cage through the shared cage writer.
	 */
	public boolean updateTrainingEventBreedFishTime(int cageNumber, BreedingTank bTankDBRecord) {

		return updateBreedFishTime("tf_train_event_tanks", cageNumber, bTankDBRecord);
	}
	
	/**
	 * True when any notification row has this id, discarded or not.
	 */
	public boolean isNotificationIdExists(String notifyId){
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {
				String querry = "select * from tf_InApp_Notification_Details where notificationId = ?" ;
				cursor = db.rawQuery(querry, new String[]{notifyId});
				if(cursor.getCount() > 0)
					retVal = true;
				else
					retVal = false;
			} 
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		} finally {
			if(cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return retVal;
	}	
	
	/**
	 * True only when a row with this id has isDiscarded set to 1.
	 */
	public boolean isNotificationIdDiscardrd(String notifyId){
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InApp_Notification_Details where notificationId = ? AND isDiscarded = 1" ;
				cursor = db.rawQuery(querry, new String[]{notifyId});
				if(cursor.getCount() > 0)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		} finally {
			if(cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return retVal;
	}	
	
	/**
	 * Sets isDiscarded on every row with this id; returns true when at least one row changed.
	 */
	public boolean updateInappNotificationId(String notificationId, String discard ){
		boolean retVal = false;
		try {
			if(db != null && db.isOpen())
			{
					ContentValues cv = new ContentValues();
					cv.put("isDiscarded", discard);
					String clause = "notificationId = ? " ;
					int row = db.update("tf_InApp_Notification_Details", cv, clause, new String[]{notificationId}) ;
					if(row > 0 )
						retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
		} 
		return retVal;
	}
	
	/**
	 * Inserts without a duplicate check; returns true when no exception was thrown.
	 */
	public boolean insertInappNotificationId(String notificationId, String discard ){
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("notificationId", notificationId);
				values.put("isDiscarded", discard);				
				db.insert("tf_InApp_Notification_Details", null, values);
				retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			GapiLog.e(this.getClass().getName(), e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Builds one event's state from tf_new_event_1: tutorial state, name, and STATE_TABLE1 to
	 * STATE_TABLE15, each added to the map under its number. Returns null when the event has no
	 * row, db is unavailable or an exception occurs.
	 */
	@Override
	public NewEventState fetchEventState(int eventId) {
		Cursor cursor = null;
		NewEventState state = null;

		try {
			if (db != null && db.isOpen()) 
			{
				String querry = "select * from tf_new_event_1 where event_id = ?";
				cursor = db.rawQuery(querry, new String[]{eventId + ""});

				if(cursor.moveToFirst()) {
					state = new NewEventState();
					state.setEventId(eventId);
					state.setTutorialState(cursor.getInt(cursor.getColumnIndex("tutorial_state")));
					state.setEventName(cursor.getString(cursor.getColumnIndex("event_name")));
					state.addToStateTableMap(1,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE1")));
					state.addToStateTableMap(2,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE2")));
					state.addToStateTableMap(3,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE3")));
					state.addToStateTableMap(4,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE4")));
					state.addToStateTableMap(5,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE5")));
					state.addToStateTableMap(6,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE6")));
					state.addToStateTableMap(7,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE7")));
					state.addToStateTableMap(8,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE8")));
					state.addToStateTableMap(9,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE9")));
					state.addToStateTableMap(10,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE10")));
					state.addToStateTableMap(11,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE11")));
					state.addToStateTableMap(12,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE12")));
					state.addToStateTableMap(13,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE13")));
					state.addToStateTableMap(14,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE14")));
					state.addToStateTableMap(15,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE15")));
				}
			}
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return state;
	}

	/**
	 * Opens temp.sqlite when db is null, then writes event id, name, tutorial state and one
	 * STATE_TABLE column per map key, so a key of 3 sets STATE_TABLE3. With isUpdateOperation the
	 * row is found by event_id, and a missing row is not created.
	 */
	@Override
	public synchronized void insertOrUpdateEventState(NewEventState state, boolean isUpdateOperation) {
		try {
			if (db == null) {
				db = getWriteableDatabaseObj("temp.sqlite");
			}

			if (db != null && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("event_id", state.getEventId());
				contentValues.put("event_name", state.getEventName());
				contentValues.put("tutorial_state", state.getTutorialState());
				Map<Integer,String> map = state.getStateTableMap();

				Set<Integer> keys = map.keySet();

				for (Integer key : keys) {
					String value = map.get(key);
					contentValues.put("STATE_TABLE" + key, value);
				}

				if (isUpdateOperation) {
					db.update("tf_new_event_1", contentValues, "event_id=?",
							new String[] { Integer.toString(state.getEventId()) });
				}else
				{
					db.insert("tf_new_event_1", null, contentValues);
				}

			}

		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper",e);
		}

	}
	
	/**
	 * Records a new purchase as INITIATED, the state getInitiatedAmazonPurchaseReq reads back.
	 * amount is the item's reward plus bonus points as text, so 100 and 20 give "120". productId
	 * holds the item's description, and both time columns get the current game time. Returns true
	 * when insert gives a row id.
	 */
	public boolean insertAmazonInappRecord(String requestId,
			StoreVirtualItem virtualItem, String currencyType){
		boolean retVal = false;
		// virtualItem must not be null, since it is read before the try.
		int activeBucketValue = virtualItem.getRewardPoints() + virtualItem.getBonusPoints();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		try {
			if(db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("reqId", requestId);
				values.put("currencyType", currencyType);
				values.put("amount", Integer.toString(activeBucketValue));
				values.put("status", "INITIATED");
				values.put("productId", virtualItem.getDescription());
				values.put("purchaseTime", Long.toString(currentTime));
				values.put("updatedTime", Long.toString(currentTime));
				// insert returns the new row id, or -1 on failure
				if(db.insert("amazon_inapp_purchase", null, values) != -1)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Sets status and updatedTime on the row with this request id; returns true only when exactly
	 * one row changed.
	 */
	public boolean updateAmazonInappRecord(String requestId, String status){
		boolean retVal = false;
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		try {
			if(db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("status", status);
				values.put("updatedTime", Long.toString(currentTime));
				String whereClause = "reqId = ? " ;
				if(db.update("amazon_inapp_purchase", values, whereClause, new String[]{requestId}) == 1)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Adds, once each, the non-local items with an empty path referenced by rows of the table in
	 * the given tank. The column numbers say where store, category and item sit in that table.
	 */
	public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(ArrayList<StoreVirtualItem> virtualItems, String tableName,
			int storeColumnID, int categoryColumnID, int virtualItemColumnID, int tankId, boolean isRestore) {
		Cursor cursor = null;
		SQLiteDatabase dataBase = db;

		try {
			if (dataBase != null && dataBase.isOpen()) {
				StringBuilder query = new StringBuilder();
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
	 * Returns selected_tank_id from the first User row, or 1 when there is none or db is
	 * unavailable.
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

	/**
	 * Scans all tanks for the one whose key is tankId and takes its background key from column 2,
	 * or 1 when none matches. That background's item is added when it is non-local and either has
	 * an empty path or TextureManager reports its "default" bitmaps missing.
	 */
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
						if (tankId == cursor.getInt(0)) {
							backgroundId = (short) cursor.getInt(2);
						}
					} while (cursor.moveToNext());
				}
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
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
	 * Applies the same check as the other overload to a known background key, without reading
	 * Tank.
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
	 * Adds non-local items with an empty path for every fish in any tank that is either flagged
	 * breedable in its row (column 4) or limited-breedable in the store.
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
		// Uses only the name of inventoryDb: it finds the first Inventory row with that name and
		// adds it to the matching group in itemList. That group's count becomes its row list size
		// plus one, so a group of 2 becomes 3; with no matching group it starts one with count 1.
		// The row added is the first one with that name, which need not be inventoryDb's own row.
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
						// Groups match on store, category and item from columns 7 to 9, the same
						// key retrieveInventoryItem uses.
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

	/**
	 * Collects, for one tank, the items its fish, plants, decorations and food bricks still need,
	 * without the breeding tables that getRestoreItemsToDownload adds.
	 */
	public ArrayList<StoreVirtualItem> getNeighborItemsToDownload(int tankId, boolean isFirstTime) {
		ArrayList<StoreVirtualItem> virtualItems = new ArrayList<StoreVirtualItem>(10);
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
		// Runs over every row of each table, in every tank; an error in one table is logged and
		// the remaining tables still run.
		convertXYPositions("Plant");
		convertXYPositions("Decoration");
		convertXYPositions("FoodBrick");
		convertXYPositions("Inventory");
		convertXYPositions("tf_special_items_1");
	}

	/**
	 * Rewrites scaledx and scaledy of every row as positionx and positiony divided by the current
	 * screen width and height, times 10000. The screen size is placed into the SQL at call time,
	 * so it must already be set when this runs.
	 */
	private void convertXYPositions(String tableName) {
		SQLiteDatabase dataBase = db;
		if (dataBase != null && dataBase.isOpen()) {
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
	 * OpenHelper is given only the name; any exception while opening returns null and clears
	 * isHelperOk.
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

	/**
	 * Reports whether every open attempt since construction, or since the last resetHelperState,
	 * succeeded.
	 */
	public boolean getHelperState() {
		return isHelperOk;
	}

	/**
	 * Clears a recorded failure but does not reopen db.
	 */
	public void resetHelperState() {
		isHelperOk = true;
	}

	/**
	 * Inserts a boolean marker entry into the 'tf_prefs' table.
	 * 
	 * @return boolean
	 */
	public boolean insertNeighborDBIdentification() {
		// Inserts a tf_prefs row with a fixed name, value true and type "boolean". Returns true
		// when no exception was thrown, whatever row id insert returns, and makes no duplicate
		// check.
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

}
