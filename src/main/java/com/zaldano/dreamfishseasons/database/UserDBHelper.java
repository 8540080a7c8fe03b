package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared helper over the user database "tapfish.sqlite". getInstance always hands out one shared
 * object, while getTempInstance builds a separate one on each call. The same object serves as the
 * IExceptionDbHandler and the IEventStateDatabaseHandler.
 */
public class UserDBHelper implements IExceptionDbHandler,
        IEventStateDatabaseHandler {
    private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

    protected SQLiteDatabase db = null;
    private boolean isHelperOk = true;
    /**
     * Created lazily inside the synchronized getInstance methods. closeConnection never clears it,
     * so callers after a close get the same object with a closed db.
     */
    protected static UserDBHelper userDBHelper = null;
    public static final String DATABASE_NAME = "tapfish.sqlite";
    protected static final String tag = "UserDBHelper";
    String encryptedScheme = "{'0':['k', 'J'],'1':['l', 'I'],'2':['m', 'H'],'3':['n', 'G'],'4':['o', 'F'],'5':['p', 'E'],'6':['q', 'D'],'7':['r', 'C'],'8':['s', 'B'],'9':['t', 'A']}";
    private String TABLE_PERFS = "tf_prefs";
    private String COLUMN_NAME_PID = "pid";
    private String COLUMN_PNAME = "pname";
    private String COLUMN_PVALUE = "pvalue";
    private String COLUMN_PTYPE = "ptype";
    private TapFishConstant.DBHelperState helperState;


    /**
     * Used only by getTempInstance. It releases SQLite memory before opening, and it skips both
     * the update script and the game state check.
     */
    private UserDBHelper() {
        SQLiteDatabase.releaseMemory();
        db = getWriteableDatabaseObj(DATABASE_NAME);
    }
    /**
     * The update script runs on every construction, before the state check. helperState is only
     * set when validateDb is true and the neighbor flag check passes; otherwise it stays null.
     */
    protected UserDBHelper(boolean validateDb) {
        db = getWriteableDatabaseObj(DATABASE_NAME);
       runDatabaseUpdateScript(db);
       if (validateDb) {
       if (isNeighborflagSetInGameState())
           helperState = TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID;
       }
    }

    /**
     * This method will return the Database Connection Object of the Application
     * @return SQLiteDatabase Object
     */
    public SQLiteDatabase getDatabaseConnection() {
        return db;
    }

    public static synchronized UserDBHelper getInstance() {
        if (userDBHelper == null) {
            userDBHelper = new UserDBHelper(true);
        }
        return userDBHelper;
    }

    /**
     * validateDb only matters when the instance is first created. Once it exists, it is returned
     * unchanged whatever flag is passed.
     */
    public static synchronized UserDBHelper getInstance(boolean validateDb) {
        if (userDBHelper == null) {
            userDBHelper = new UserDBHelper(validateDb);
        }
        return userDBHelper;
    }

    /**
     * Never cached: every call opens a new connection, and the singleton does not track it, so
     * closing it is left to the caller.
     */
    public static synchronized UserDBHelper getTempInstance() {
        return new UserDBHelper();
    }

    private int threshhold = 50;
    private long recordcount = 1;

    /**
     * insert default fish in tank.
     */
    public void insertDefaultFishInTank() {
        // The connection is reopened only when db is null, not when it was closed. The six inserts
        // run without a transaction, so an exception part way keeps the earlier rows and is only
        // logged.
        try {
            if (db == null) {
                db = getWriteableDatabaseObj(DATABASE_NAME);
            }
            if (db != null && db.isOpen()) {
                // Every default row goes into tank 1 with store 5. Only the first two are
                // breedable (category 54). Each row gets birth_time = now - 187200 and
                // last_fed_time = now - 86400, in the units of getCurrentTime. The time is read
                // separately for each value, so values can differ slightly.
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Green Snapper\", "
                        + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                        + ", "
                        + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 1, 1,"
                        + " 5, 54, 1,0)");
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Clown Fish\", "
                        + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                        + ", "
                        + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 1, 1,"
                        + " 5, 54, 4, 0)");
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Platy Fish\", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                           + ", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 0, 1,"
                           + " 5, 1, 406, 0)");
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Pink Flower\", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                           + ", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 0, 1,"
                           + " 5, 1, 3144, 0)");
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Grey Throne\", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                           + ", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 0, 1,"
                           + " 5, 1, 3145, 0)");
                db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Blue Weaver\", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 187200L)
                           + ", "
                           + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 0, 1,"
                           + " 5, 1, 3146, 0)");
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper Inserting Default Fish", e);
        }
    }

    /**
     * insert default Decorations in Tank.
     */
    public void insertDefaultDecorationsInTank() {

        try {
            if (db == null) {
                OpenHelper openHelper = new OpenHelper(DATABASE_NAME);
                db = openHelper.getWritableDatabase();
            }
            if (db != null && db.isOpen()) {
                // The position is stored as a fraction of the screen scaled by 10000. For example,
                // x = 240 on a 480 wide screen gives 5000. The result only makes sense once
                // GameUIManager has the screen size.
                int scaledX = (int) ((TapFishConstant.DEFAULT_DECO_POSTION_X / GameUIManager.screenWidth) * 10000.0F);
                int scaledY = (int) ((TapFishConstant.DEFAULT_DECO_POSTION_Y / GameUIManager.screenHeight) * 10000.0F);
                db.execSQL("insert into Decoration(positionx, positiony, direction, tank_id, store_id, category_id, virtualitem_id, is_shower_able, z_index,scaledx,scaledy) values (\""
                        + TapFishConstant.DEFAULT_DECO_POSTION_X
                        + "\", "
                        + TapFishConstant.DEFAULT_DECO_POSTION_Y
                        + ", 1, 1,4,70, 2003, 0,5,"+scaledX+","+scaledY+")");
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper Inserting Default Decorations", e);
        }
    }

    /**
     * insert default Plants in Tank.
     */
    public void insertDefaultPlantInTank() {

        try {
            if (db == null) {
                OpenHelper openHelper = new OpenHelper(DATABASE_NAME);
                db = openHelper.getWritableDatabase();
            }
            if (db != null && db.isOpen()) {
                // Same scaling as for decorations: position divided by screen size, times 10000,
                // truncated to int.
                int scaledX = (int) ((TapFishConstant.DEFAULT_PLANT_POSTION_X / GameUIManager.screenWidth) * 10000.0F);
                int scaledY = (int) ((TapFishConstant.DEFAULT_PLANT_POSTION_Y / GameUIManager.screenHeight) * 10000.0F);
                db.execSQL("insert into Plant(positionx, positiony, direction, tank_id, store_id, category_id, virtualitem_id, z_index,scaledx,scaledy) values (\""
                        + TapFishConstant.DEFAULT_PLANT_POSTION_X
                        + "\", "
                        + TapFishConstant.DEFAULT_PLANT_POSTION_Y
                        + ", 1, 1,6,0, 300,5,"+scaledX+","+scaledY+")");
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper Inserting Default Plant", e);
        }
    }

    /**
     * Closes the connection, asks for GC and releases SQLite memory. The finally block closes
     * again if an exception left db open. db is not set to null, so the insertDefault methods will
     * not reopen it afterwards.
     */
    public void closeConnection() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
                TapFishUtil.callSystemGCAndFinalization();
            }
            SQLiteDatabase.releaseMemory();
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (db != null && db.isOpen()) {
                SQLiteDatabase.releaseMemory();
                db.close();
            }
        }
    }

    /**
     * Installation and restore repairs both run the same timestamp reset.
     */
    public void FixInstallationTimeProblem() {
        FixTimeProblem();
    }

    public void FixRestoreTimeProblem() {
        FixTimeProblem();
    }

    /**
     * Resets time stamps that lie outside the valid time range to the current
     * game time.
     */
    public void FixTimeProblem() {
        // Resets timestamps outside the bounds 1293867353 to 1609394400 to values based on the
        // current game time. All five updates share one try, so an exception in one table skips
        // the tables after it.
        if (db != null && db.isOpen()) {
            try {
                // Update Fish Table
                ContentValues cv = new ContentValues();
                // Fish are backdated by 1728000 (20 × 86400) and marked fed now, so a repaired
                // fish does not look newborn.
                cv.put("birth_time", GameTimeUtil.getInstance()
                        .getCurrentTime() - 1728000L);
                cv.put("last_fed_time", GameTimeUtil.getInstance()
                        .getCurrentTime());
                // A row matching any one condition has both columns overwritten, including the one
                // that was in range.
                db.update("Fish", cv,
                        "birth_time < ? OR birth_time > ? OR last_fed_time < ? OR last_fed_time > ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(1293867353L),
                                String.valueOf(1609394400L) });
                // End Fish Table Update

                // Update Food Table
                ContentValues cv2 = new ContentValues();
                cv2.put("creation_time", GameTimeUtil
                        .getInstance().getCurrentTime());
                db.update("FoodBrick", cv2,
                        "creation_time < ? OR creation_time > ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(1609394400L) });
                // End Update Food Table

                // Update breedtime Table
                ContentValues cv3 = new ContentValues();
                // Breeding time is backdated by 345600 (4 × 86400).
                cv3.put("time",
                        (GameTimeUtil.getInstance().getCurrentTime() - 345600L));
                // time != 0 keeps rows with time 0 as they are. Without it, 0 would fall below the
                // lower bound and be reset.
                db.update(
                        "breedfish",
                        cv3,
                        "(time < ? OR time > ? ) AND time != ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(0) });
                // Update breedtime Table

                // Update Tank Table
                ContentValues cv4 = new ContentValues();
                cv4.put("last_cleaned", GameTimeUtil
                        .getInstance().getCurrentTime());
                cv4.put("last_loved", GameTimeUtil.getInstance()
                        .getCurrentTime());
                cv4.put("last_tapped", GameTimeUtil.getInstance()
                        .getCurrentTime());
                // If any of the three tank timestamps is out of range, all three are set to now.
                db.update(
                        "Tank",
                        cv4,
                        "last_cleaned < ? OR last_cleaned > ? OR last_loved < ? OR last_loved > ? OR last_tapped < ? OR last_tapped > ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(1293867353L),
                                String.valueOf(1609394400L) });
                // Update Tank Table

                // Update Inventory Table
                ContentValues cv5 = new ContentValues();
                cv5.put("object_created", GameTimeUtil.getInstance()
                        .getCurrentTime() - 1728000L);
                cv5.put("last_fed_time", GameTimeUtil.getInstance()
                        .getCurrentTime());
                cv5.put("inventory_created", GameTimeUtil.getInstance()
                        .getCurrentTime());
                // Inventory rows get the same treatment as fish: object_created is 1728000 before
                // now, and the other two are set to now.
                db.update(
                        "Inventory",
                        cv5,
                        "object_created < ? OR object_created > ?"
                                + " OR last_fed_time < ? OR last_fed_time > ?"
                                + " OR inventory_created < ? OR inventory_created > ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(1293867353L),
                                String.valueOf(1609394400L),
                                String.valueOf(1293867353L),
                                String.valueOf(1609394400L) });
                // End Inventory Update
            } catch (Exception e) {
                GapiLog.e(tag, e);
            }
        }
    }

    /*
     * Creates generic tables that may be missing and runs the update scripts.
     */
    public void runDatabaseUpdateScript(SQLiteDatabase db) {
        // Runs on every constructor call that goes through the protected constructor, so each step
        // has to be repeatable. The tables use IF NOT EXISTS. An exception stops the remaining
        // steps and is logged twice.
        if (db != null && db.isOpen()) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS PurchaseHistory (OrderId TEXT NOT NULL PRIMARY KEY, ProductId TEXT, State INTEGER, PurchaseTime LONG)");
                db.execSQL("CREATE TABLE IF NOT EXISTS Connect_Log (sr_number INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, request_recieved_time TEXT, response_sent_time TEXT, device_received_time TEXT, device_sent_time TEXT)");
                ContentValues cv = new ContentValues();
                // Sets reward_bucks to 1 for every level except lid 1, on every run.
                cv.put("reward_bucks", 1);
                db.update("Level", cv, "lid != ?",
                        new String[] { String.valueOf(1) });

                runBreedingFixScript();
                createGoogleInAppPurchaseGiftTable(db);

            } catch (Exception e) {
                GapiLog.e(getClass().getName(), e);
                GapiLog.e(tag, e);
            }
        }
    }

    /***********************************************************************
     * Training Event *
     ***********************************************************************/

    /**
     * This method will insert training event record to user DB
     *
     * @param event
     * @return
     */
    public boolean insertTraingingEventData(TFTrainingEventModel event) {
        // A single insert inside a transaction. isInserted means the insert call completed without
        // an SQLException; the row id returned by insert is not checked. endTransaction is skipped
        // if the db was closed in the meantime, matching the begin that only runs while open.
        boolean isInserted = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("event_id", event.getObjectId());
                    values.put("is_completed",
                            event.isCompletedInt());
                    values.put("tutorial_state",
                            event.getTutotialState());

                    db.insert("tf_training_event", null, values);
                    db.setTransactionSuccessful();
                    isInserted = true;
                }
            } catch (SQLException e) {
                GapiLog.e(tag, e);
            } finally {
                if (db.isOpen())
                    db.endTransaction();
            }
        }
        return isInserted;
    }

    /**
     * This method will insert a fish record for the training event
     *
     * @param item
     * @param eventId
     * @return
     */
    public boolean insertTraingingEventFish(StoreVirtualItem item, String eventId) {
        // The transaction is marked successful only when item is non-null and its underscore id is
        // non-empty. Otherwise nothing is inserted and false is returned. is_train_able is not set
        // here.
        boolean isInserted = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("event_id", eventId);
                    if (item != null) {
                        String fishID = TapFishUtil.getItemIdWithUnderScore(item);
                        if (!fishID.equalsIgnoreCase("")) {
                            values.put("fish_id",
                                    fishID);
                            db.insert("tf_train_event_fish",
                                    null, values);
                            db.setTransactionSuccessful();
                            isInserted = true;
                        }
                    }
                }

            } catch (SQLException e) {
                GapiLog.e(tag, e);
            } finally {
                if (db.isOpen())
                    db.endTransaction();
            }
        }
        return isInserted;
    }

    /**
     * This method is to delete all training event data
     * @return
     */
    public boolean deleteTrainingEventData() {
        // The four tables are cleared one after another without a transaction. An exception part
        // way leaves the earlier tables empty and returns false.
        boolean isDeleted = false;
        try {
            if (db != null && db.isOpen()) {
                db.delete("tf_training_event", null, null);
                db.delete("tf_train_event_reward", null, null);
                db.delete("tf_train_event_fish", null, null);
                db.delete("tf_train_event_tanks", null, null);
                isDeleted = true;
            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
            isDeleted = false;
        }

        return isDeleted;
    }

    /**
     * This method returns the HashMap Object containing StoreVirtual item as
     * Key and no. of occurrence as value
     *
     * @param isTrained
     *            is true take trained fish data else
     * @return hash map of fish data
     */
    public HashMap<StoreVirtualItem, Integer> getTrainingFishlist(String eventID,
                                                                  boolean isTrained) {
        // Returns an empty map when there is no open db or eventID is null. Returns null on an
        // SQLException, or when any stored fish_id does not split on "_" into exactly three parts
        // with a short third part.
        HashMap<StoreVirtualItem, Integer> lists = new HashMap<StoreVirtualItem, Integer>();
        Cursor cur = null;
        try {
            // a null event id matches no rows
            if (db == null || !db.isOpen() || eventID == null)
                return lists;
            cur = db.query("tf_train_event_fish", new String[] { "fish_id" },
                    "event_id = ? AND is_train_able = ?",
                    new String[] { eventID, ((isTrained) ? "1" : "0") }, null, null, null);
            if (cur.moveToFirst()) {
                do {
                    // Only the third part of the fish id is used to look up the item.
                    String[] IDlist = cur.getString(0).split("_");
                    if (IDlist.length != 3) {
                        return null;
                    }
                    // -1 is the parse failure value, so a stored id of -1 is also rejected.
                    short id = TapFishUtil.parseShort(IDlist[2], (short) -1);
                    if (id == -1) {
                        return null;
                    }
                    StoreVirtualItem item = TapFishUtil.getBreededVirtualItem(id);
                    // Counts rows per looked up item. For example, three rows resolving to equal
                    // items give a value of 3. The finally block still closes the cursor on the
                    // early null returns.
                    if (lists.containsKey(item)) {
                        Integer integer = lists.get(item);
                        int i = integer.intValue();
                        i++;
                        lists.put(item, Integer.valueOf(i));
                    } else {
                        lists.put(item, Integer.valueOf(1));
                    }
                } while (cur.moveToNext());
            }

        } catch (SQLException e) {
            GapiLog.e(tag, e);
            return null;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return lists;
    }

    /**
     * This method is to find fishID which can be for trained or untrained.
     *
     * @param eventID
     * @param isTrained
     *            if isTrained true then it will check for trainable == 1 else
     *            it will check for trainable == 0
     * @return DBid
     */
    private int getFirstFishIDFromFishEventTable(String eventID,
                                                 boolean isTrained, String fishID) {
        // Returns 0 when the db is unavailable or no row matches, and -1 on an SQLException.
        // Otherwise it returns the dbid of the first row the query yields; there is no ORDER BY.
        // Callers only test for -1, so a result of 0 goes on to target dbid 0.
        int DbID = 0;
        Cursor cur = null;
        try {
            if (db == null || !db.isOpen())
                return DbID;
            cur = db.query("tf_train_event_fish", new String[] { "dbid" },
                    "event_id  =  ? AND is_train_able = ? AND fish_id = ?",
                    new String[] { eventID, ((isTrained) ? "1" : "0"), String.valueOf(fishID) },
                    null, null, null);
            if (cur.moveToFirst()) {
                DbID = cur.getInt(0);
            }

        } catch (SQLException e) {
            GapiLog.e(tag, e);
            return -1;
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        return DbID;
    }

    /**
     * This method will update untrained fish data into trained
     *
     * @param item
     * @return
     */
    public boolean updateTraingingFishData(String eventID, StoreVirtualItem item) {
        // Moves one untrained row of the item to trained. Returns true only if exactly one row
        // changed, and false for a null item or an empty id.
        boolean isUpdated = false;
        try {
            ContentValues values = new ContentValues();
            values.put("is_train_able", 1);
            int noRows = 0;
            if (item != null) {
                String fishID = TapFishUtil.getItemIdWithUnderScore(item);
                if (!fishID.equalsIgnoreCase("")) {
                    int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);
                    if (id != -1) {
                        values.put("is_train_able",
                                1);
                        noRows = db.update(
                                "tf_train_event_fish", values,
                                "dbid = ?", new String[] { String.valueOf(id) });
                    }

                    isUpdated = (noRows == 1) ? true : false;
                }
            }
        } catch (SQLException e) {
            GapiLog.e(tag, e);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * This method will delete one untrained fish record of the given item.
     *
     * @param eventID
     * @param item
     * @return
     */
    public boolean deleteUntrainedFishData(String eventID, StoreVirtualItem item) {
        // Removes one untrained row of the item. Returns true once the delete call is made; the
        // number of rows deleted is not checked.
        boolean isDeleted = false;
        try {
            if (db == null || !db.isOpen())
                return false;
            if (item != null) {
                String fishID = TapFishUtil.getItemIdWithUnderScore(item);
                if (!fishID.equalsIgnoreCase("")) {
                    int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);
                    if (id != -1) {
                        db.delete("tf_train_event_fish", "dbid = ?",
                                new String[] { String.valueOf(id) });
                        isDeleted = true;
                    }
                }
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     ** This method is to update the training event data
     *
     * @return
     */
    public boolean updateTraingingEventData(TFTrainingEventModel event) {
        // True only when exactly one row has this event id. No row, or more than one, gives false.
        boolean isUpdated;
        try {

            ContentValues values = new ContentValues();
            values.put("is_completed",
                    event.isCompletedInt());
            values.put("tutorial_state",
                    event.getTutotialState());
            int noRows = db.update("tf_training_event", values,
                    "event_id = ?", new String[] {event.getObjectId()});
            if (noRows == 1)
                isUpdated = true;
            else
                isUpdated = false;

        } catch (SQLException e) {
            GapiLog.e(tag, e);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * This method loads the stored training event data into the given model
     * @param eventID
     * @return true if the training event is available in db
     */
    public boolean getTrainingEventDataFromDB(String eventID,TFTrainingEventModel eventModel) {
    	// Copies completion and tutorial state into eventModel only when a row exists; otherwise
    	// the model is left as it was. eventModel must be non-null whenever the event is stored.
    	boolean exsits = false;
        Cursor cur = null;
        try {
            // a null event id matches no rows
            if (db == null || !db.isOpen() || eventID == null)
                return exsits;
            cur = db.query(
                    "tf_training_event",
                    new String[] { "event_id",
                            "is_completed",
                            "tutorial_state" },
                    "event_id = ?",
                    new String[] { eventID }, null, null, null);
            if (cur.moveToFirst()) {
            	// Columns 1 and 2 follow the projection order: is_completed, then tutorial_state.
            	eventModel.setCompleted(cur.getInt(1));
            	eventModel.setTutotialState(cur.getInt(2));
            	exsits = true;
            }

        } catch (SQLException e) {
            GapiLog.e(tag, e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return exsits;
    }
    
    /**
     * This method check if training event is available in db
     * @param eventID
     * @return true if the event exists
     */
    public boolean isEventExsits(String eventID) {
    	// Existence check only: true if at least one row has this event id.
    	boolean exsits = false;
        Cursor cur = null;
        try {
            // a null event id matches no rows
            if (db == null || !db.isOpen() || eventID == null)
                return exsits;
            cur = db.query(
                    "tf_training_event",
                    new String[] { "event_id"},
                    "event_id = ?",
                    new String[] { eventID }, null, null, null);
            if (cur.moveToFirst()) {
            	exsits = true;
            }

        } catch (SQLException e) {
            GapiLog.e(tag, e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return exsits;
    }
    
    /**
     * This method will insert training event reward record to user DB
     *
     * @param reward
     * @return
     */
    public boolean insertTrainingEventReward(TFTrainingEventRewardModel reward) {
        // Same transaction pattern as insertTraingingEventData. is_hidden is stored as 1 or 0.
        boolean isInserted = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("event_id", reward.getEventId());
                    values.put("required_number_offsprings",
                    		reward.getRequiredOffspringCount());
                    values.put("reward_item_type",
                    		reward.getRewardType());
                    values.put("reward_item_value",
                    		reward.getRewardValue());
                    values.put("reward_item_fish_id_list",
                    		reward.getFish_id_list());
                    values.put("is_hidden", (reward.isHidden())?1:0);

                    db.insert("tf_train_event_reward", null, values);
                    db.setTransactionSuccessful();
                    isInserted = true;
                }
            } catch (SQLException e) {
                GapiLog.e(tag, e);
            } finally {
                if (db.isOpen())
                    db.endTransaction();
            }
        }
        return isInserted;
    }

}
