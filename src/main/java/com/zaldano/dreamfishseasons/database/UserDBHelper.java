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
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;

import java.util.ArrayList;
import java.util.HashMap;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.Set;
import com.zaldano.amazoninapp.AmazonPurchaseOrderInfo;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import java.util.Collections;
import java.util.Comparator;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.tank.Tank;
import org.json.JSONObject;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import java.util.Enumeration;
import java.util.Hashtable;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFDBModelBaseClass;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.googleinapp.InAppLogger;
import com.dalrinor.gapi.event.NewEventState;
import java.util.Map;
import com.dalrinor.gapi.leaderboard.LeaderBoardDataObject;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItem;
import com.zaldano.googleinappbilling.InAppTransactionStatus;
import java.util.Stack;
import android.database.sqlite.SQLiteException;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemDB;

/**
 * Shared helper over the user database "tapfish.sqlite". getInstance always hands out one shared
 * object, while getTempInstance builds a separate one on each call. The same object serves as the
 * IExceptionDbHandler and the IEventStateDatabaseHandler.
 *
 * Query and insert helpers over the user database. Every method first checks that db is non-null
 * and open. If it is not, the method returns its default value and the database is left alone.
 *
 * Thin wrapper over one SQLiteDatabase. Every method checks that db is non-null and open first,
 * and returns false, null, 0 or an empty list when it is not.
 *
 * Description:
 * 1) To provides all the user 's game data
 * e.g CoinBalance, Level, Experience etc           
 *
 * Each method works on the shared db field (the two-argument inserts on the one passed in) and
 * returns false, or null for reads, when that database is null or closed. SQLite exceptions are
 * logged here and reported through that result, never thrown to the caller.
 *
 * Reads the user's fish, plants, event state and gift rewards from db. Each read returns what it
 * gathered before any failure; errors are logged, never rethrown.
 *
 * Reads rows from the user database into bean objects. Every query first checks that db is set and
 * open. If it is not, the list methods return null and the ID lookups return -1.
 *
 * Reads and writes the user's tank, fish, breeding and event tables. Every method checks that db
 * is open, and most log errors instead of throwing.
 *
 * This database connect to the database and handle insert, update and delete for user
 * related storage
 *
 * Data access over the single SQLiteDatabase in db. Most methods do nothing when db is null or
 * closed and return their default, and they log exceptions and swallow them. Callers therefore get
 * a default value, not an error, and cannot tell "no row" from "database unavailable".
 *
 * Stores and reads inventory, tank items and event leaderboard state. Every method checks that db
 * is non-null and open; otherwise it does nothing and returns its default (false, 0, an empty bean
 * or the list it was given).
 *
 * Every method first checks that db is non-null and open. If it is not, readers return an empty or
 * default value and writers return false rather than throwing. Most exceptions are logged and
 * swallowed.
 */
public class UserDBHelper implements IExceptionDbHandler,
        IEventStateDatabaseHandler {
	/**
	 * Grows across calls to addInventoryItemToList, one entry per store/category/item id triple.
	 */
    private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

	/**
	 * Every query first checks that this is set and open; otherwise the method returns without
	 * touching it.
	 *
	 * Stays null until something assigns it. Each method checks it before every query.
	 *
	 * May be null or closed; every query method checks for that first and then returns null or an
	 * unchanged list instead of querying.
	 *
	 * Set outside this class. Every method checks it is non-null and open, and returns its default
	 * value otherwise.
	 *
	 * A null or closed db makes most methods return their failure value (-1, 0, false or null)
	 * without touching the database.
	 */
	// database
    protected SQLiteDatabase db = null;
    private boolean isHelperOk = true;
    /**
     * Created lazily inside the synchronized getInstance methods. closeConnection never clears it,
     * so callers after a close get the same object with a closed db.
     *
	 * Shared instance, reset to null by onDestroy.
     */
    protected static UserDBHelper userDBHelper = null;
    public static final String DATABASE_NAME = "tapfish.sqlite";
    protected static final String tag = "UserDBHelper";

	// encryption scheme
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

	// Connect_Log
    private int threshhold = 50;
    /**
     * Holds the row id of the last Connect_Log insert. It is -1 after a failed insert.
     */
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
        // Resets timestamps before 1293867353 or after the current game time to values based on the
        // current game time. All five updates share one try, so an exception in one table skips
        // the tables after it.
        if (db != null && db.isOpen()) {
            try {
                long upperTimeBound = GameTimeUtil.getInstance().getCurrentTime();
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
                                String.valueOf(upperTimeBound),
                                String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound) });
                // End Fish Table Update

                // Update Food Table
                ContentValues cv2 = new ContentValues();
                cv2.put("creation_time", GameTimeUtil
                        .getInstance().getCurrentTime());
                db.update("FoodBrick", cv2,
                        "creation_time < ? OR creation_time > ?",
                        new String[] { String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound) });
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
                                String.valueOf(upperTimeBound),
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
                                String.valueOf(upperTimeBound),
                                String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound),
                                String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound) });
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
                                String.valueOf(upperTimeBound),
                                String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound),
                                String.valueOf(1293867353L),
                                String.valueOf(upperTimeBound) });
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

	/**
	 * Returns null on a database error or a bad fish list. Returns an empty list when db is closed
	 * or the event has no rewards.
	 */
	public ArrayList<TFTrainingEventRewardModel> getTrainingEventRewardlist(String eventID) {
		Cursor mCursor = null;
		ArrayList<TFTrainingEventRewardModel> rewardList = new ArrayList<TFTrainingEventRewardModel>();

		try {
			if (null != db && db.isOpen()) {
				String[] columns = new String[]{"dbid", "event_id", "reward_item_value",
						"reward_item_fish_id_list", "reward_item_type", "required_number_offsprings",
						"is_claimed", "is_hidden"};
				mCursor = db.query("tf_train_event_reward", columns, "event_id = ?", new String[] { String.valueOf(eventID) }, null, null, null);

				if( mCursor.moveToFirst()) {
					do {
						int dbId = mCursor.getInt(0);
						// The event id is read back as an int, even though it is queried by its
						// string form.
						int eventId = mCursor.getInt(1);
						String value = mCursor.getString(2);
						String fishIdList = mCursor.getString(3);
						int type = mCursor.getInt(4);
						int offspringCount = mCursor.getInt(5);
						int isClaimed = mCursor.getInt(6);
						int isHidden = mCursor.getInt(7);					

						TFTrainingEventRewardModel model = new TFTrainingEventRewardModel();
						model.setDbId(dbId);
						model.setEventId(eventId);
						model.setRewardValue(value);
						model.setRewardType(type);
						model.setRequiredOffspringCount(offspringCount);
						model.setClaimed(isClaimed == 1);
						model.setHidden(isHidden == 1);

						// A single row whose fish list fails to parse makes the whole result null.
						// The finally block still closes the cursor.
						if(!TFTrainingEventRewardHandler.parseFishList(fishIdList, offspringCount, model )) {
							return null;
						}
						
						rewardList.add(model);

					} while (mCursor.moveToNext());				
				}
			}
		}
		catch (SQLException e) {
			GapiLog.e("UserDBHelper", e); 
			rewardList = null;
		}
		finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return rewardList;
	}


	/**
	 * Sets Training Event Reward Claimed and Updates the User
	 * @param rewardModel
	 * @return true if the reward row was updated
	 */
	public boolean setTrainingEventRewardClaimedAndUpdateUser(TFTrainingEventRewardModel rewardModel) {
		
		boolean updated = false;
		
		try {
			if (null != db && db.isOpen()) {
				// The reward row update and the user update commit together. If updateUser throws,
				// both roll back and false is returned. If no row matched, the user update still
				// commits.
				db.beginTransaction();

				updated = updateTraingingRewardEventData(rewardModel);

				UserManager.getInstance().updateUser();
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} finally{
			if(null != db && db.isOpen()) {
				db.endTransaction();
			}
		}
		
		return updated;
	}

	/**
	 * Writes the reward's data, including its claimed state, to its row
	 */
	public boolean updateTraingingRewardEventData(TFTrainingEventRewardModel rewardModel) {

		boolean updated = false;

		if (null != rewardModel) {	

			ContentValues args = new ContentValues();
			args.put("event_id", rewardModel.getEventId());
			args.put("required_number_offsprings", rewardModel.getRequiredOffspringCount());
			args.put("reward_item_type", rewardModel.getRewardType());
			args.put("reward_item_value", rewardModel.getRewardValue());
			args.put("reward_item_fish_id_list", rewardModel.getFish_id_list());
			args.put("is_hidden", rewardModel.isHidden() ? 1 : 0);
			args.put("is_claimed", rewardModel.isClaimed() ? 1 : 0);

			// The WHERE clause also matches type and value, so only the row that still holds these
			// exact values is written. The result is true only if exactly one row changed.
			if(1 == db.update("tf_train_event_reward", args, "dbid =  ? AND event_id =  ? AND reward_item_type = ? AND reward_item_value = ?", 
					new String[] { String.valueOf(rewardModel.getDbId()), String.valueOf(rewardModel.getEventId()), String.valueOf(rewardModel.getRewardType()), rewardModel.getRewardValue()})) {
				updated = true;
			} else {
				updated = false;
			}
		} 

		return updated;
	}

	/**
	 * Number of rewards claimed for a particular training event
	 */
	public int getTrainingEventClaimedRewardCount(String trainingEventId) {

		int rewardCount = 0;

		if (null != db && db.isOpen()) {
			Cursor mCursor = null;

			try {
				// COUNT(*) always returns one row. 0 is kept if db is closed or the query fails.
				String query = "SELECT COUNT(*) FROM tf_train_event_reward WHERE event_id = ? AND is_claimed = 1 ";
				
				mCursor = db.rawQuery(query, new String[] { String.valueOf(trainingEventId) });				
				
				if (null != mCursor && mCursor.moveToFirst()) {
					rewardCount = mCursor.getInt(0);
				}

			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (null != mCursor && !mCursor.isClosed()) {
					mCursor.close();
				}
			} 
		}

		return rewardCount;
	}

	/**
	 * Deletes all training fish of the event
	 * @param eventID
	 * @return true if any row was deleted
	 */
	public boolean resetTraingingFishData(String eventID) {

		boolean isRowsDeleted = false;

		if (null != db && db.isOpen()) {

			// Removes every fish of the event. deleteTrainedFishData removes only rows with
			// is_train_able = 1.
			int rowDeleted = db.delete("tf_train_event_fish", "event_id = ?", new String[] { String.valueOf(eventID) });

			if(0 < rowDeleted) {
				isRowsDeleted = true;
			} else {
				isRowsDeleted = false;
			}
		}
		return isRowsDeleted;
	}

	/**
	 * Delete Trained Training Event Fish
	 * @param eventID
	 * @return true if any row was deleted
	 */
	public boolean deleteTrainedFishData(String eventID) {

		boolean isRowsDeleted = false;

		if (null != db && db.isOpen()) {

			// Only trainable fish of the event are removed. resetTraingingFishData removes them
			// all.
			int rowDeleted = db.delete("tf_train_event_fish", "event_id = ? AND is_train_able = 1", new String[] { String.valueOf(eventID) });

			if(0 < rowDeleted) {
				isRowsDeleted = true;
			} else {
				isRowsDeleted = false;
			}
		}
		return isRowsDeleted;
	}

	public void runBreedingFixScript() {
		try {
			StringBuilder breedAbleFishIds = new StringBuilder();
			if (null!=GapiConfig.getInstance().storeModelList) {
				// Only store "5" is scanned. The UPDATE below also applies only to store_id 5, so
				// the two must match.
				StoreModel fishStore =  GapiConfig.getInstance().storeModelList.get("5");
				Set<String> fishCategory = fishStore.categoryList.keySet();
				for (String category : fishCategory) {
					StoreCategoryModel cat = fishStore.categoryList.get(category);
					HashMap<String, IStoreItemModel> items = cat.items;
					Set<String> itemsList = items.keySet();
					for (String item : itemsList) {
						IStoreItemModel itemModel = items.get(item);
						if (null!=itemModel && itemModel.isModelPresent()){
							StoreVirtualItem vi = (StoreVirtualItem)itemModel.getModel();
							// Only items marked breedable are added. Their ids are joined with
							// commas to form the IN list.
							if (vi.getCanBreeded()){
								breedAbleFishIds.append(vi.getVisible_id());
								breedAbleFishIds.append(",");
							}
						}
					}
				}
				// Removes the trailing comma, so "12,15," becomes "12,15". If no fish is
				// breedable, the buffer is empty and charAt(-1) throws. The catch then skips the
				// update.
				int strLen = breedAbleFishIds.length();
				if (breedAbleFishIds.charAt(strLen-1)==',')
				{
					breedAbleFishIds.deleteCharAt(strLen-1);
				}
				String query = "UPDATE Fish SET is_breedable = 1 WHERE store_id = 5 AND virtualitem_id IN (" +  breedAbleFishIds + ")";

				db.execSQL(query);

			}
		} catch (Exception e) {
			GapiLog.e("runBreedingFixScript(UserDBHelper)", e);
			GapiLog.e(getClass().getName(), e);
		}
	}

	public void runUpgradeBreedingLabScript(int currentSize) {
		try {
			if (null != db && db.isOpen()) {
				// COUNT(*) yields one row even for an empty table, so the insert branch is reached
				// when rows are missing.
				int existingSize=0;
				String breedingLabCount = "select Count(*) from breedfish";
				Cursor cursor = db.rawQuery(breedingLabCount, null);
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					existingSize = cursor.getInt(0);

					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}

					// This only adds rows and never removes them. For example, 3 existing rows and
					// currentSize 5 inserts 2 default rows. A smaller currentSize leaves the table
					// unchanged.
					if (existingSize<currentSize) {
						int queriesToRun = currentSize - existingSize;
						while(queriesToRun>0){
							String query = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							queriesToRun--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	public void runUpgradeMysteryBreedingLabScript(int currentSize) {
		try {
			if (null != db && db.isOpen()) {
				int existingSize=0;
				String breedingLabCount = "select Count(*) from mysteryBreedTanks";
				Cursor cursor = db.rawQuery(breedingLabCount, null);
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					existingSize = cursor.getInt(0);

					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}

					// This only adds rows and never removes them. For example, 3 existing rows and
					// currentSize 5 inserts 2 default rows. A smaller currentSize leaves the table
					// unchanged.
					if (existingSize<currentSize) {
						int queriesToRun = currentSize - existingSize;
						while(queriesToRun>0){
							String query = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							queriesToRun--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/** 
	 * Inserts a trophy record
	 */
	public boolean insertTrophy(String visibleId) {
		
		boolean isInserted = false;
		
		 if (null != db ) {
			 try {
				 if(db.isOpen()) {
					 db.beginTransaction();
					 ContentValues values = new ContentValues();
					 values.put("tid", visibleId);
					 db.insert("ExtendedTrophies", null, values);
					 db.setTransactionSuccessful();
					 isInserted = true;
				 }
	        } catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isInserted = false;
	        } finally {
	        	if(null != db && db.isOpen()) {
					db.endTransaction();
	        	}
	        }
	     }
		 
		 return isInserted;
	}
	
	/** 
	 * Checks whether exactly one record exists for the trophy
	 */
	public boolean doesTrophyRecordExist(String visibleId) {
		
		boolean isExist = false;
		
		 Cursor mCursor = null;
		 try {
			 if (null != db && db.isOpen()) {
				 String query = "select tid from ExtendedTrophies where tid = ?";
				 mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });
				 // Exactly one row counts as existing. Two rows with the same tid give false.
				 if(mCursor.getCount() == 1) {
					 isExist = true;
				 }
			 }
        } catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isExist = false;
        } finally {
        	if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
        }
		 
		 return isExist;
	}	
	
	/**
	 * Sets the trophy claimed and updates the user
	 * @param visibleId
	 * @return true if the trophy row was updated
	 */
	public boolean setTrophyClaimedAndUpdateUser(String visibleId) {

		boolean updated = false;

		try {
			if (null != db && db.isOpen()) {
				// The claimed flag and the user update commit together. If updateUser throws, both
				// roll back and false is returned. If no trophy row matched, the user update still
				// commits.
				db.beginTransaction();

				updated = trophyClaimed(visibleId);

				UserManager.getInstance().updateUser();
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		}  finally{
			if(null != db && db.isOpen()) {
				db.endTransaction();
			}
		} 

		return updated;
	}

	/**
	 * Marks the trophy as claimed
	 * @param visibleId
	 * @return true if exactly one row was updated
	 */
	private boolean trophyClaimed(String visibleId) {
		
		boolean updated = false;
		
		if ((null != db) && (db.isOpen())) {

			ContentValues args = new ContentValues();
			args.put("claimed", 1);

			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			// Duplicate tid rows are all updated, but the result is then false.
			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		
		return updated;
	}	

	/**
	 * Checks Trophy if it has been claimed or not
	 * @param visibleId
	 * @return true if the trophy is claimed
	 */
	public boolean isTrophyClaimed(String visibleId) {
		
		boolean isClaimed = false;
		
		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select claimed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// Only the first matching row is read. A missing trophy reports not claimed.
				if(0 < mCursor.getCount()) {
					mCursor.moveToFirst();
					int val  = mCursor.getInt(0);
					if(1 == val ) {
						isClaimed = true;
					} else {
						isClaimed = false;
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isClaimed = false;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 
		
		return isClaimed;
	}
	
	
	/******************** Chances to play and consume *******************/

	public boolean setChancesMinigame(String visibleId, int playChances){		

		boolean updated = false;

		try {
			// Setting the awarded chances also resets consumed to 0. If db is null, the
			// NullPointerException is caught and false is returned.
			ContentValues args = new ContentValues();
			args.put("awarded", playChances);
			args.put("consumed", "0");

			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} 

		return updated;			
	}

	/**
	 * Gets Count of How Many Chances of play the minigame is awarded to user
	 * @param visibleId id of the minigame
	 * @return count awarded Chances to Play the Minigame
	 */
	public int getAwardedChances(String visibleId) {

		int chancesPlayed = 0;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select awarded from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// A missing row, a closed db or an error all give 0.
				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {						
						chancesPlayed = mCursor.getInt(0);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			chancesPlayed = 0;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 

		return chancesPlayed;
	}
	
	
	/**
	 * Gets Count of How Many Chances of play the minigame the user has consumed
	 * @param visibleId id of the minigame
	 * @return count of consumed Chances to Play the Minigame
	 */
	public int getConsumedChances(String visibleId) {

		int chancesConsumed = 0;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select consumed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// A missing row, a closed db or an error all give 0.
				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {						
						chancesConsumed = mCursor.getInt(0);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			chancesConsumed = 0;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 

		return chancesConsumed;
	}

	/**
	 * Save Number of Times Minigame is Consumed
	 * @param visibleId Id of the MiniGame
	 * @param chancesConsumed Number of consumed chances to store
	 * @return true if Chances consumed are updated
	 */
	public boolean postConsumedChances(String visibleId, int chancesConsumed){		

		boolean updated = false;

		try {

			ContentValues args = new ContentValues();
			args.put("consumed", chancesConsumed);			

			// No db check is made here. If db is null, the exception is caught and false is
			// returned.
			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} 

		return updated;			
	}
	

	/**
	 * Reports whether every awarded chance of this minigame has been used.
	 */
	public boolean areChancesConsumed(String visibleId) {		

		boolean result = false;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select awarded, consumed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {
						int chancesAwarded = mCursor.getInt(0);
						int chancesConsumed = mCursor.getInt(1);

						// True only when both counts are equal. Consumed above awarded gives
						// false, and so does a missing row.
						result = chancesAwarded == chancesConsumed;
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 
		return result;
	}

	/** 
	 * Counts the items that exist anywhere in the user's data; stops at the first
	 * item without category or store
	 */
	public int countAllExistingVirtualItems( ArrayList<StoreVirtualItem> itemList){

		int count = 0;

		if (itemList != null && itemList.size()>0) {
			for (int i = 0; i < itemList.size(); i++) {
				StoreVirtualItem item = itemList.get(i);
				// A null element also ends the loop, so later items are not counted even if they
				// exist.
				if (item != null) {
					StoreCategoryModel category =  item.getCategory();
					if (category != null) {
						StoreModel store = category.getStore();
						if (store != null) {
							String store_id = store.visible_id;
							String category_id = category.visible_id;
							String item_id = item.visible_id;
							if (virtualItemExists(store_id, category_id, item_id)){
								count++;
							}
						}else{
							break;
						}
					}else{
						break;
					}
				}else{
					break;
				}
			}	
		}
		return count;
	}

	public boolean virtualItemExists(String store_id,String category_id, String item_id) {

		boolean result = false;
		// The tables are checked in this order, one query each. Checking stops at the first table
		// that has the item.
		if (fishExists(store_id, category_id, item_id)  || 
				decorationExists(store_id, category_id, item_id) || 
				plantExists(store_id, category_id, item_id) || 
				backgroudExists(store_id, category_id, item_id) ||
				isInInventory(store_id, category_id, item_id)
				) {

			result = true;				
		}
		return result;
	}

	/**
	 * Check if fish exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */	
	public synchronized boolean fishExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				String query="select * from Fish where store_id = ? and category_id = ? and virtualitem_id = ? ";
				mCursor = db.rawQuery(query, new String[]{store_id,category_id,item_id});
				mCursor.moveToFirst();
				// Any count above zero counts as existing. Duplicates are not an error.
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if decoration exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */	
	public synchronized boolean decorationExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Decoration where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if plant exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean plantExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Plant where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if background exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean backgroudExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Background where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if item exists in the inventory
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean isInInventory(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Inventory where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Insert Connect Log into DB, keeping only the latest threshhold records
	 * */
	public boolean insertConnectLog(String request_recieved_time,String response_sent_time,String device_received_time,String device_sent_time) {

		 boolean isInserted = false;
		 if (null != db ) { 
			 try {
				 if(db.isOpen()) {
					 db.beginTransaction();
					 ContentValues values = new ContentValues();
					 values.put("request_recieved_time", request_recieved_time);
					 values.put("response_sent_time", response_sent_time);
					 values.put("device_received_time", device_received_time);
					 values.put("device_sent_time", device_sent_time);
					 // The new row id is kept as the log's running count. This relies on sr_number
					 // being the row id. Once it passes threshhold, the row exactly threshhold
					 // behind is deleted. For example, id 51 removes sr_number 1, so about 50 rows
					 // remain.
					 recordcount =  db.insert("Connect_Log", null, values);
					 if (recordcount > threshhold)
					 {
						 db.delete("Connect_Log", "sr_number = ?", new String[] { String.valueOf(recordcount - threshhold) });
					 }
	
					 // A failed insert returns -1. The transaction is then never marked
					 // successful, and endTransaction rolls it back.
					 if (recordcount!=-1) {
						 isInserted = true;
						 db.setTransactionSuccessful();
					 }
				 }
	        } catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isInserted = false;
	        } finally {				
	        	if(null!= db && db.isOpen()) {
					 db.endTransaction();	        		
	        	}
	        }
	    }
		 return isInserted;
	}
		
	@Override
	public boolean insertExceptionLog(String time, String exceptionStackTrace) {
		return true;
	}

	/**
	 * Save Google Purchase Order into Database  
	 * */
	public boolean insertGoogleInappOrder(String orderId, String productId, int purchaseState, long purchaseTime) {

		boolean isInserted = false;

		try {
			if( null != db && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("OrderId", orderId);
				values.put("ProductId", productId);
				values.put("State", purchaseState);
				// The row id from insert is not checked, so true means only that no exception was
				// thrown.
				values.put("PurchaseTime", purchaseTime);
				db.insert("PurchaseHistory", null, values);
				isInserted = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isInserted = false;
		}
		return isInserted;
	}	



	public boolean isOrderExists(String orderID) {
		boolean isOrderExists = false;
		// orderID must be non-null, because this call runs outside the try. The store's static
		// test product id, in any letter case, always reports as not yet recorded.
		if(orderID.equalsIgnoreCase("android.test.purchased"))
			return isOrderExists;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				String query   = "select * from PurchaseHistory where OrderId = ?";
				cursor = db.rawQuery(query,new String[]{orderID});
				if(0 < cursor.getCount()){
					isOrderExists = true;
				}
			} 
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isOrderExists;
	}

	/**
	 * Orders FishDB entries by name, descending and ignoring case, so "Bass" comes before "angel".
	 * Both arguments must be FishDB with non-null names or the cast or comparison throws.
	 */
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
	}	//end of comparator

	/**
	 * Rebuilds the breedable fish list held by BreedManager. If the database is closed or the
	 * query fails before the hand-over, the previous list stays in place.
	 */
	public void populateBreedAbleFish() {
		Cursor cursor = null;
		try 
		{
			if(null != db && db.isOpen()) {
				// Grouping yields one row per store, category and item combination. The other
				// columns in each row come from a single fish in that group, and SQLite picks
				// which one.
				String query = "select * from Fish group by store_id,category_id,virtualitem_id";
				cursor = db.rawQuery(query.toString(), null);

				ArrayList<FishDB> fishDBs = new ArrayList<FishDB>(cursor.getCount()+1);
				if(cursor.moveToFirst()) {
					int primaryKey_Col = cursor.getColumnIndex("primaryKey");
					int name_Col = cursor.getColumnIndex("name"); 
					int birthTime_Col = cursor.getColumnIndex("birth_time");
					int lastFedTime_Col = cursor.getColumnIndex("last_fed_time");
					int isBreedable_Col = cursor.getColumnIndex("is_breedable");
					int tank_id = cursor.getColumnIndex("tank_id");
					int store_id = cursor.getColumnIndex("store_id");
					int category_id = cursor.getColumnIndex("category_id");
					int virtualitem_id = cursor.getColumnIndex("virtualitem_id");
					int is_bubble_fish = cursor.getColumnIndex("is_bubble_fish");

					do {
						FishDB fish = new FishDB();
						fish.primaryKey = cursor.getInt(primaryKey_Col);
						fish.name = cursor.getString(name_Col);
						fish.birthTime = cursor.getLong(birthTime_Col);
						fish.lastFedTime = cursor.getLong(lastFedTime_Col);
						fish.isBreedable = cursor.getInt(isBreedable_Col);
						fish.tankID = cursor.getInt(tank_id);
						fish.storeID = cursor.getShort(store_id);
						fish.categoryID = cursor.getShort(category_id);
						fish.virtualItemID = cursor.getShort(virtualitem_id);
						// A missing is_bubble_fish column gives index -1, and reading it throws.
						// This inner catch drops only that field, so the fish is still considered.
						try{
							fish.isBubbleFish = cursor.getInt(is_bubble_fish);
						}catch(Exception e){
							GapiLog.e("UserDBHelper",e);
						}
						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(fish.storeID, fish.categoryID, fish.virtualItemID);
						if(storeVirtualItem != null){
							// Fish with no matching store item are skipped. So are items that
							// cannot breed or are limited-breedable.
							if(!storeVirtualItem.isLimitedBreedable() && storeVirtualItem.getCanBreeded())
								fishDBs.add(fish);
						}
					} while (cursor.moveToNext());
				}
				
				BreedManager.getInstance().setBreedAbleFishDBs(fishDBs);
				// The sort runs after the hand-over, so it orders whatever getRawBreedAbleFishDBs
				// returns.
				Collections.sort(BreedManager.getInstance().getRawBreedAbleFishDBs(), new Comparetor());
			}
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Returns null if the database is closed or a read fails. Returns an empty list if no purchase
	 * is in the INITIATED state.
	 */
	public ArrayList<AmazonPurchaseOrderInfo> getInitiatedAmazonPurchaseReq(){
		ArrayList<AmazonPurchaseOrderInfo> purchaseOrderInfos = null;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * from ").append("amazon_inapp_purchase")
				.append(" where ").append("status").append(" = ")
				.append("'INITIATED'");
				cursor = db.rawQuery(query.toString(), null);
				purchaseOrderInfos = new ArrayList<AmazonPurchaseOrderInfo>();
				if(cursor.moveToFirst()) {
					int reqId_Col = cursor.getColumnIndex("reqId");
					int currencyType_Col = cursor.getColumnIndex("currencyType");
					int amount_Col = cursor.getColumnIndex("amount");
					int status_Col = cursor.getColumnIndex("status");
					int productId_Col = cursor.getColumnIndex("productId");
					int purchaseTime_Col = cursor.getColumnIndex("purchaseTime");
					int updateTime_Col = cursor.getColumnIndex("updatedTime");
					
					do {
						AmazonPurchaseOrderInfo amazonPurchaseOrderInfo = new AmazonPurchaseOrderInfo();
						amazonPurchaseOrderInfo.setRequestId(cursor.getString(reqId_Col));
						amazonPurchaseOrderInfo.setCurrencyType(cursor.getString(currencyType_Col));
						amazonPurchaseOrderInfo.setAwardCurrencyAmount(cursor.getString(amount_Col));
						amazonPurchaseOrderInfo.setPurchaseStatus(cursor.getString(status_Col));
						amazonPurchaseOrderInfo.setProductId(cursor.getString(productId_Col));
						amazonPurchaseOrderInfo.setPurchaseTime(cursor.getString(purchaseTime_Col));
						amazonPurchaseOrderInfo.setUpdateTime(cursor.getString(updateTime_Col));
						purchaseOrderInfos.add(amazonPurchaseOrderInfo);
					} while (cursor.moveToNext());
				}
			}
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			// Discards any rows already read, so callers never get a partial list.
			purchaseOrderInfos = null;
		} finally {
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return purchaseOrderInfos;
	}
	
	public boolean isVirtualItemPresent(int store_id,int category_id,int virtual_id)
	{
		boolean isVpresent = false;
		String query = "";
		Cursor cursor = null;
		try {

			if(db != null && db.isOpen())
			{
				String TableName = "";
				// Store ids other than 1 and 4 to 7 leave the table name empty. The query then
				// fails, and the method reports false.
				switch (store_id) {
				case 1:
					TableName = "Background";
					break;
				case 4:
					TableName = "Decoration";
					break;
				case 5:
					TableName = "Fish";
					break;
				case 6:
					TableName = "Plant";
					break;
				case 7:
					TableName = "FoodBrick";
					break;

				default:
					break;
				}

				query = "select primaryKey from "+TableName+" where category_id = "+category_id +" and virtualitem_id = "+virtual_id;
				// A virtual_id of -1 matches any item in the category.
				if(virtual_id == -1)
					query = "select primaryKey from "+TableName+" where category_id = "+category_id;
				cursor = db.rawQuery(query,null);
				if(cursor.getCount() > 0)
				{
					isVpresent = true;
				}



			}		 	//end if checks
		} 	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isVpresent= false;
		}  finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isVpresent;
	}
	
	
	/**
	 * Never returns null. It returns an empty list if the database is closed or the query fails,
	 * or a partial list if the failure happens mid-read. Ids are returned as text.
	 */
	public ArrayList<String> getVirtualIdListFromTank(int TankID, String tableName) {

		SQLiteDatabase selectedDB = db;

		ArrayList<String> VirtualIDList = new ArrayList<String>();
		Cursor c = null;
		try 
		{
			if(selectedDB != null && selectedDB.isOpen()){
				c = selectedDB.query(tableName, new String[] { "virtualitem_id" }, "tank_id = " + TankID , null, null, null, null);
				if(c.moveToFirst()){
					do{
						VirtualIDList.add(c.getString(0));
					}while(c.moveToNext());
				}
			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}finally{
			if(null != c && !c.isClosed()) {
				c.close();
			}
		}
		return VirtualIDList;
	}
	
	
	/**
	 * Returns -1 if no background matches, the database is closed or the query fails. If several
	 * rows match, the first one is used.
	 */
	public int getBackgroundID(int storeID, int categoryID, int virtualItemID) {
		int backgroundID = -1;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				cursor = db.rawQuery("select primaryKey from Background where " +
						"store_id = " + storeID +" AND category_id = " + categoryID + " AND virtualitem_id = " + virtualItemID,null);
				if(0 < cursor.getCount()) {
					cursor.moveToFirst();
					backgroundID = cursor.getInt(0);
				}
			} 
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return backgroundID;
	}


	public int getCountofUnlocked(String parentx) 
	{
		int resultentFish = 0;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				// Only the first-parent column is matched. Rows where parentx is fish2_id are not
				// counted.
				cursor = db.rawQuery("SELECT count(*) FROM BreededFish where fish1_id = ?",new String[]{parentx});
				if(0 < cursor.getCount()) {
					cursor.moveToFirst();
					resultentFish = cursor.getInt(0);
				}
			} 
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return 0;
		} finally{
			if(null != cursor &&  !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultentFish;
	}	//end getCountofUnlocked()

	public int getCountofFish(String parentx) 
	{
		int ResultentFish = 0;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				// Matches on virtualitem_id alone, so fish with the same item id in different
				// stores or categories are all counted.
				cursor = db.rawQuery("SELECT count(*) FROM Fish where virtualitem_id = ?",new String[]{parentx});
				if(0 < cursor.getCount()) {
					cursor.moveToFirst();
					ResultentFish = cursor.getInt(0);
				}
			} 
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return 0;
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ResultentFish;
	}	//end getCountofFish()

	public boolean isFishBred(String child) {
		boolean isBred = false;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				String sql1 = "select * from BreededFish where fish3_id = ?";
				cursor = db.rawQuery(sql1,new String[]{child});
				cursor.moveToFirst();
				int column1 = cursor.getCount();

				if (0 < column1) {
					// Closing the cursor early is harmless, because the finally block skips
					// cursors that are already closed.
					cursor.close();
					isBred = true;
				}
			} 
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return isBred;
	}

	public boolean getBreededFish(short parent1, short parent2, int child) {
		boolean isBred = false;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				// Parent order matters. (a, b, c) does not match a row stored as (b, a, c).
				String sql1 = "select * from BreededFish where fish1_id = ? and fish2_id = ? and fish3_id = ?";
				cursor = db.rawQuery(sql1,new String[]{String.valueOf(parent1),String.valueOf(parent2), String.valueOf(child)});
				cursor.moveToFirst();
				int column1 = cursor.getCount();

				if (0 < column1) {
					cursor.close();
					isBred = true;
				}
			} 
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return isBred;

	}

	public boolean insertBreededFish(short parent1, short parent2, short child) {
		boolean wasBred = false;

		try {
			if(null != db && db.isOpen()) {
				ContentValues InsertValues = new ContentValues();
				InsertValues.put("fish1_id", parent1);
				InsertValues.put("fish2_id", parent2);
				InsertValues.put("fish3_id", child);

				db.insert("BreededFish", null, InsertValues);
				wasBred = true;
			} 
		} //end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			wasBred = false;
		}

		return wasBred;
	}

	/**
	 * Both bounds are exclusive. For example, start 3 and end 7 returns levels 4, 5 and 6. The
	 * result is null if the database is closed, and may be partial if a read fails.
	 */
	public ArrayList<LevelDB> getIntermediateLevelsList( long start , long end ) {
		ArrayList<LevelDB>  intermediateLevels = null;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				cursor = db.rawQuery("select * from Level where lid > "+start+" AND lid < "+end, null);
				intermediateLevels = new ArrayList<LevelDB>(cursor.getCount()+ 1);
				if(cursor.moveToFirst()) {
					int lid_Col = cursor.getColumnIndex("lid");
					int required_Xp_Col = cursor.getColumnIndex("required_xp");
					int title_Col = cursor.getColumnIndex("title");	
					int reward_Coins_Col = cursor.getColumnIndex("reward_coins");
					int reward_Bucks_Col = cursor.getColumnIndex("reward_bucks");

					do {
						LevelDB levels = new LevelDB();
						levels.setLid(cursor.getInt(lid_Col));
						levels.setRequiredXp(cursor.getLong(required_Xp_Col));
						levels.setTitle(cursor.getString(title_Col));
						levels.setReward_coins(cursor.getInt(reward_Coins_Col));
						levels.setReward_bucks(cursor.getInt(reward_Bucks_Col));

						intermediateLevels.add(levels);

					} while (cursor.moveToNext());
				}
			}
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return intermediateLevels;
	}

	/**
	 * Returns null if the database is closed, and an empty list if there are no bookmarks.
	 */
	public ArrayList<FriendDB> getBookMarkFriends() {
		ArrayList<FriendDB> list = null;
		Cursor cursor = null;
		try {
			if(null != db && db.isOpen()) {
				StringBuilder query = new StringBuilder();
				query.append("select * from ").append("Friend");
				cursor = db.rawQuery(query.toString(), null);
				list = new ArrayList<FriendDB>(cursor.getCount()+ 1);
				if(cursor.moveToFirst()) {
					int primaryKey_Col = cursor.getColumnIndex("primaryKey");
					int name_Col = cursor.getColumnIndex("name");
					int udid_Col = cursor.getColumnIndex("udid");
					int type_Col = cursor.getColumnIndex("type");
					// SQLite column names ignore case, so this reads the same column that
					// insertBookmarkFriend writes as "skin".
					int skin_Col = cursor.getColumnIndex("Skin");
					do {
						FriendDB friend = new FriendDB();
						friend.primaryKey = cursor.getInt(primaryKey_Col);
						friend.name = cursor.getString(name_Col);
						friend.udid = cursor.getString(udid_Col);
						friend.type = cursor.getString(type_Col);
						friend.skin = cursor.getString(skin_Col);
						list.add(friend);
					} while (cursor.moveToNext());
				}
			}
		}	//end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally{
			if(null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return list;
	}

	public boolean insertBookmarkFriend(FriendDB friend) {
		boolean insertFlag = false;

		try 
		{
			if(null != db && db.isOpen()) {
				ContentValues InsertValues = new ContentValues();
				InsertValues.put("name", friend.name);
				InsertValues.put("udid", friend.udid);
				InsertValues.put("type", friend.type);
				InsertValues.put("skin", friend.skin);
				InsertValues.put("done", 1);

				friend.primaryKey = (int) db.insert("Friend", null, InsertValues);
				insertFlag = true;
			}
		} //end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			insertFlag = false;
		}
		return insertFlag;
	}

	public boolean deleteBookmarkFriend(FriendDB friend) {
		boolean deleteFlag = false;

		try 
		{
			if(null != db && db.isOpen()) {
				// Every row matching either the udid or the name is removed, so one call can
				// delete several bookmarks. A null field is sent as the text "null".
				db.delete("Friend", "udid = ? or name = ?", 
						new String[] {String.valueOf(friend.udid), String.valueOf(friend.name)}); 
				deleteFlag = true;
			}
		} //end try block
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			deleteFlag = false;
		}
		return deleteFlag;
	}

	public  boolean insertActiveEvent(ActiveEventDB activeEvent) {
		boolean insertFlag = false;
		try  {
			if(null != db && db.isOpen()) {
				ContentValues InsertValues = new ContentValues();
				InsertValues.put("event_version",activeEvent.getEventVersion());
				InsertValues.put("event_instance_no",activeEvent.getEventInstance());
				InsertValues.put("event_status",activeEvent.getEventStatusOfRefundedItems());
				InsertValues.put("event_leaderboard_version",activeEvent.getLeaderBoardVersion());
				InsertValues.put("event_rewards", activeEvent.getEventRewards());
				InsertValues.put("event_name", activeEvent.getEventName());
				InsertValues.put("event_end_time", activeEvent.getEndTime());
				InsertValues.put("event_gifting_delay", activeEvent.getGiftsDelayTime());
				InsertValues.put("event_rewards_tier_version", activeEvent.getRewardTierVersion());
				InsertValues.put("event_specific_data", activeEvent.getEventSpecificData());
				InsertValues.put("event_unclaimed_rewards", activeEvent.getEventUnclaimedRewardsString());
				InsertValues.put("is_active", activeEvent.getIsActive()); 
				int recordNumber = (int) db.insert("active_event_table", null, InsertValues);
				// insert returns -1 on failure. Only a real row id is written back to the event
				// and reported as success.
				if(recordNumber != -1){
					activeEvent.setPrimaryKey(recordNumber);
					insertFlag = true;
				}else{
					insertFlag = false;
				}
			}	
			 	//end if checks	

		} 
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			insertFlag = false;
		}
		return insertFlag;
	}
	
	public boolean updateActiveEvent(ActiveEventDB activeEvent) 
	{
		boolean isUpdated = false;

		try 
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues values = new ContentValues();
				values.put("event_version", Integer.valueOf(activeEvent.getEventVersion()));
				values.put("event_instance_no", Integer.valueOf(activeEvent.getEventInstance()));
				values.put("event_status", Integer.valueOf(activeEvent.getEventStatusOfRefundedItems()));
				values.put("event_leaderboard_version", activeEvent.getLeaderBoardVersion());
				values.put("event_rewards", activeEvent.getEventRewards());
				values.put("event_name", activeEvent.getEventName());
				values.put("event_end_time", Long.valueOf(activeEvent.getEndTime()));
				values.put("event_gifting_delay", Long.valueOf(activeEvent.getGiftsDelayTime()));
				values.put("event_rewards_tier_version", Short.valueOf(activeEvent.getRewardTierVersion()));
				values.put("event_specific_data", activeEvent.getEventSpecificData());
				values.put("event_unclaimed_rewards", activeEvent.getEventUnclaimedRewardsString());
				values.put("is_active", Integer.valueOf(activeEvent.getIsActive()));
				
				// Returns true only when a row with this primaryKey matched. A missing row gives
				// false, not an error.
				int numberOfUpdatedRows = db.update("active_event_table", values,
						"primaryKey=" + activeEvent.getPrimaryKey(), null);
				
				if (numberOfUpdatedRows > 0)
				{
					isUpdated = true;
				}
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isUpdated = false;
		} 
		
		return isUpdated;
	}
	
	public boolean insertGlobalRewardItem(EventGiftRewardItem eventGiftRewardItem) 
	{
		boolean isInserted = false;

		try
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues values = new ContentValues();
				values.put("reward_type", eventGiftRewardItem.getRewardType());
				values.put("unused_reward_primary_key", Integer.valueOf(eventGiftRewardItem.getUnusedItemPrimaryKey()));
				values.put("reward_value", Integer.valueOf(eventGiftRewardItem.getCurrencyValue()));
				values.put("reward_item_store_id", Integer.valueOf(eventGiftRewardItem.getStoreId()));
				values.put("reward_item_cat_id", Integer.valueOf(eventGiftRewardItem.getCatId()));
				values.put("reward_item_virtual_id", Integer.valueOf(eventGiftRewardItem.getVirtualItemId()));
				values.put("event_name", eventGiftRewardItem.getSenderName());
				values.put("refund_item_name", eventGiftRewardItem.getRefundedItemName());
				values.put("percentage", eventGiftRewardItem.getPercentage());
				
				// insert returns -1 on failure. Otherwise the new row id is stored back on the
				// item, because deleteEventGiftRewardItem later deletes by that key.
				int primaryKey = (int) db.insert("gifitng_rewards_table", null, values);
				
				if (primaryKey != -1) 
				{
					eventGiftRewardItem.setTuplePrimarykey(primaryKey);
					isInserted = true;
				}
			}
		}
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isInserted = false;
		}
		
		return isInserted;
	}
	
	public boolean deleteActiveEvent(ActiveEventDB activeEvent) 
	{
		boolean isDeleted = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				int rowsDeleted = db.delete("active_event_table", "primaryKey = ?", 
						new String[] { String.valueOf(activeEvent.getPrimaryKey()) });
				
				if (rowsDeleted > 0) 
				{
					isDeleted = true;
				}
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isDeleted = false;
		}
		
		return isDeleted;
	}

	/**
	 * Writes only is_active. Unlike its neighbours, this method has no try/catch, so exceptions
	 * from update reach the caller.
	 */
	public boolean markEventInActive(ActiveEventDB activeEvent) 
	{
		boolean isUpdated = false;
		
		if(db != null && db.isOpen()) 
		{
			ContentValues contentValues = new ContentValues();
			
			contentValues.put("is_active", Integer.valueOf(activeEvent.getIsActive()));
			
			int rowsEffected = db.update("active_event_table", contentValues, 
					"primaryKey = ?", new String[] { String.valueOf(activeEvent.getPrimaryKey()) });
			
			if (rowsEffected > 0) 
			{
				isUpdated = true;
			}
		}
		return isUpdated;
	}
	
	public boolean deleteNewEventTableRecords(int currentEventUniqueId) 
	{
		boolean deleted = false;
		try 
		{
			if(db != null && db.isOpen()) 
			{
				// Removes every row belonging to any other event, keeping only rows whose event_id
				// equals currentEventUniqueId.
				String query = "event_id <> ?";
				String[] queryArguments = {String.valueOf(currentEventUniqueId)};
				
				db.delete("tf_new_event_1", query, queryArguments);
				
				// True as soon as the delete runs, even when no rows matched.
				deleted = true;
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			deleted = false;
		} 
		
		return deleted;
	}

	public boolean deleteEventGiftRewardItem(EventGiftRewardItem eventGiftRewardItem) 
	{
		boolean deleted = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				// Reports true whether or not a row with this key existed.
				db.delete("gifitng_rewards_table", "primaryKey = ?", 
						new String[] { String.valueOf(eventGiftRewardItem.getTuplePrimarykey()) });
				
				deleted = true;
			}
		} 
		catch(Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			deleted = false;
		}
		
		return deleted;
	}
	
	
	public LevelDB retrieveLevelInfo(int lvl)
	{
		LevelDB levelDB = null;
		Cursor cursor = null;
		
		try
		{
			if(db != null && db.isOpen()) 
			{
				// Returns null when no row has this lid. The columns are read by position 0 to 4,
				// so the Level table must keep the order lid, required_xp, title, reward_coins,
				// reward_bucks.
				String query = "select * from Level where  lid=" + lvl;
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return levelDB;
	}
	
	
	/**
	 * Returns an empty list, never null, when the database is unavailable or the query fails.
	 * Columns are looked up by name here.
	 */
	public ArrayList<LevelDB> retrieveLevelDetailsFromDB()
	{
		LevelDB levelDB;
		String query;
		Cursor cursor = null;
		ArrayList<LevelDB> levelDetails = new ArrayList<LevelDB>();
				
		try
		{
			if(db != null && db.isOpen()) 
			{
				query = "select * from " + "Level";
				cursor = db.rawQuery(query, null);
				
				while(cursor.moveToNext()) 
				{
					levelDB = new LevelDB();
					
					levelDB.setLid(cursor.getInt(cursor.getColumnIndex("lid")));
					levelDB.setRequiredXp(cursor.getInt(cursor.getColumnIndex("required_xp")));
					levelDB.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					levelDB.setReward_coins(cursor.getInt(cursor.getColumnIndex("reward_coins")));
					levelDB.setReward_bucks(cursor.getInt(cursor.getColumnIndex("reward_bucks")));
					
					levelDetails.add(levelDB);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}

		return levelDetails;
	}	
		
	
	public LevelDB getLevelByXp( long xp )
	{
		LevelDB levelDB = null;
		Cursor cursor = null;
		
		try
		{
			if(db != null && db.isOpen()) 
			{
				// Picks the highest lid whose required_xp is at most xp. For example, with levels
				// 1, 2 and 3 needing 0, 100 and 250 xp, an xp of 180 yields level 2. Returns null
				// when xp is below every threshold.
				String query = "select * from Level where  required_xp <= " + xp + " order by lid desc limit 1";
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					levelDB = new LevelDB();
					levelDB.setLid(cursor.getInt(0));
					levelDB.setRequiredXp(cursor.getInt(1));
					levelDB.setTitle(cursor.getString(2));
					levelDB.setReward_coins(cursor.getInt(3));
					levelDB.setReward_bucks(cursor.getInt(4));
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return levelDB;
	}

	public ArrayList<BreedingTank> populateAllCages() 
	{
		return populateAllCages("breedfish");
	}
	
	/**
	 * Returns null, not an empty list, when the database is unavailable. If a row fails partway,
	 * the rows read before it are still returned. Columns are read by position 0 to 8.
	 */
	protected ArrayList<BreedingTank> populateAllCages(String tanksTableName) 
	{
		BreedingTank breedDB;
		StoreVirtualItem fish1Item;
		StoreVirtualItem fish2Item;
		Cursor cursor = null;
		ArrayList<BreedingTank> breedDBs = null;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				cursor = db.rawQuery("select * from " + tanksTableName, null);
				// Sized from the row count so the list does not grow while rows are added.
				breedDBs = new ArrayList<BreedingTank>(cursor.getCount() + 1);
				
				if (cursor.moveToFirst()) 
				{
					do 
					{
						breedDB = new BreedingTank();
						breedDB.setObjId(cursor.getInt(0));
						breedDB.setAviaryStatus(cursor.getInt(1));
						breedDB.setPrice(cursor.getInt(2));
						breedDB.setPriceType(cursor.getInt(3));
						
						final short fish1Id = cursor.getShort(4);
						final short fish2Id = cursor.getShort(5);
						
						breedDB.setFish1Id(fish1Id);
						breedDB.setFish2Id(fish2Id);
						breedDB.setFish3Id(cursor.getString(6));

						// Each fish id is resolved to its store item once, while the row is
						// loaded.
						fish1Item = TapFishUtil.getFishVirtualItemByID(fish1Id);
						fish2Item = TapFishUtil.getFishVirtualItemByID(fish2Id);
						
						breedDB.setFish1Item(fish1Item);
						breedDB.setFish2Item(fish2Item);
						
						breedDB.setTime(cursor.getLong(7));
						breedDB.setIsSpeedupValid(cursor.getInt(8));
						
						breedDBs.add(breedDB);
					} 
					while (cursor.moveToNext() == true);
				}
			}
		}
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		} 
		finally 
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		return breedDBs;
	}
	
	/**
	 * Counts rows by stepping through the cursor. Returns 0 for an empty table, an unavailable
	 * database or an error.
	 */
	public int getTrainingEventTanksCount() 
	{
		int noOfTanks = 0;
		Cursor cursor = null;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				String query = "select * from " + "tf_train_event_tanks";
				
				cursor = db.rawQuery(query, null);
				
				if (cursor.moveToFirst()) 
				{
					do 
					{
						++noOfTanks;
					} 
					while (cursor.moveToNext() == true);
				}
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		} 
		finally 
		{
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
		
		return noOfTanks;
	}
		
	/**
	 * The tank update and the user update share one transaction. If updateUser throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls the tank row back, and the method
	 * returns false.
	 */
	public boolean setBreedingCageUnlockedAndUpdateUser(int id, BreedingTank breedDB) 
	{
		boolean unlocked = false;
		
		if(db != null)
		{
			try 
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					unlocked = setBreedingCageUnlocked("breedfish", id, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} 
			catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				unlocked = false;
			}
			finally
			{
				// endTransaction is only called while the database is still open, so a connection
				// closed mid-call does not throw again from finally.
				if(db.isOpen())
				{
					db.endTransaction();
				}
			}
		}
		return unlocked;
	}
	
	/**
	 * This method has no try/catch of its own, so exceptions reach the caller;
	 * setBreedingCageUnlockedAndUpdateUser catches them and rolls back. Returns true only when a
	 * row with this obj_id exists.
	 */
	protected boolean setBreedingCageUnlocked(String tankTableName, int id, BreedingTank breedDB) 
	{
		boolean unlocked = false;
		
		if(db != null && db.isOpen())
		{
			ContentValues contentValues = new ContentValues();
			
			contentValues.put("aviary_status", Integer.valueOf(breedDB.getAviaryStatus()));
			contentValues.put("price", Integer.valueOf(breedDB.getPrice()));
			contentValues.put("price_type", Integer.valueOf(breedDB.getPriceType()));
			contentValues.put("fish1_id", Short.valueOf(breedDB.getFish1Id()));
			contentValues.put("fish2_id", Short.valueOf(breedDB.getFish2Id()));
			contentValues.put("fish3_id", breedDB.getFish3Id());
			contentValues.put("time", Long.valueOf(breedDB.getTime()));
			contentValues.put("is_speedup_valid", Integer.valueOf(breedDB.getIsSpeedupValid()));
			int rowsEffected = db.update(tankTableName, contentValues, " obj_id= ?", new String[] { String.valueOf(id) });
			
			if (rowsEffected > 0)
			{
				unlocked = true;
			}
		}
		
		return unlocked;
	}
	
	public boolean updateBreedFishTime(int id, BreedingTank breedDB) 
	{
		return updateBreedTank("breedfish", id, breedDB);
	}

	/**
	 * Writes the same columns as setBreedingCageUnlocked, but catches its own exceptions and
	 * returns false instead of throwing.
	 */
	protected boolean updateBreedTank(String tableName, int id, BreedingTank breedDB) 
	{
		boolean isUpdated = false;
		
		try 
		{
			if(db != null && db.isOpen()) 
			{
				ContentValues contentValues = new ContentValues();
				
				contentValues.put("aviary_status", Integer.valueOf(breedDB.getAviaryStatus()));
				contentValues.put("price", Integer.valueOf(breedDB.getPrice()));
				contentValues.put("price_type", Integer.valueOf(breedDB.getPriceType()));
				contentValues.put("fish1_id", Short.valueOf(breedDB.getFish1Id()));
				contentValues.put("fish2_id", Short.valueOf(breedDB.getFish2Id()));
				contentValues.put("fish3_id", breedDB.getFish3Id());
				contentValues.put("time", Long.valueOf(breedDB.getTime()));
				contentValues.put("is_speedup_valid", Integer.valueOf(breedDB.getIsSpeedupValid()));
				
				int rowsEffected = db.update(tableName, contentValues, " obj_id= ?", 
						new String[] { String.valueOf(id) });
				
				if (rowsEffected > 0) 
				{
					isUpdated = true;
				}
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			isUpdated = false;
		}
		
		return isUpdated;
	}
	
	/**
	 * All four tank rows are reset in one transaction, so either all commit or none do. The result
	 * is true even if some obj_id rows are absent, because the update counts are not checked.
	 */
	public boolean resetTrainingBreedTanks() 
	{
		boolean reset = false;
		
		if(db != null)
		{
			try 
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					
					cv.put("aviary_status", Integer.valueOf(701));
					cv.put("price", Integer.valueOf(0));
					cv.put("price_type", Integer.valueOf(0));
					// The fish ids are stored as the string "0", while updateBreedTank stores them
					// as shorts.
					cv.put("fish1_id", "0");
					cv.put("fish2_id", "0");
					cv.put("fish3_id", "0");
					cv.put("time", Integer.valueOf(0));
					cv.put("is_speedup_valid", Integer.valueOf(1));
					
					// Reset the four training tanks to the same default values
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "1" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "2" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "3" });
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?",
							new String[] { "4" });
					
					reset = true;
					db.setTransactionSuccessful();
				}
			} 
			catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				reset = false;
			}
			finally 
			{
				if(db.isOpen())
				{
					db.endTransaction();
				}
			}
		}
		return reset;
	}
	
	public boolean removeFromInventory(InventoryDB inventorydb)
	{
		boolean removedFromInventory = false;
		
		try
		{
			if(db != null && db.isOpen())
			{
				// Reports true whether or not a matching Inventory row existed.
				db.delete("Inventory", "primaryKey = ?",
						new String[] { String.valueOf(inventorydb.getPrimaryKey()) });
				
				removedFromInventory = true;
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			removedFromInventory = false;
		}
		
		return removedFromInventory;
	}
	
	/**
	 * Clears both the connection and the shared static reference. After this call, every method
	 * here takes its unavailable-database path.
	 */
	public void onDestroy()
	{
		closeConnection();
		db = null;
		userDBHelper = null;
	}

	public ArrayList<TankDB> getTanks(){

		ArrayList<TankDB> tankList = null;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				StringBuilder query=new StringBuilder("select * from ");
				query.append("Tank");
				cursor=db.rawQuery(query.toString(), null);
				// Capacity is the row count plus one, so it is never zero. An empty table gives an
				// empty list, but a null or closed db, or a failure before this line, leaves
				// tankList null.
				tankList = new ArrayList<TankDB>((cursor.getCount()+1));
				if(cursor.moveToFirst()){
					// Column names must match the schema exactly, including the "temprature"
					// spelling that updateTank also writes.
					int index_temperature = cursor.getColumnIndex("temprature_adjustment");
					int index_tank_type = cursor.getColumnIndex("tank_type");
					do{
						TankDB tankDB = new TankDB();
						// Columns 0 to 10 are read by position, so the Tank table must keep this
						// column order. Only the last two columns are looked up by name.
						tankDB.primarykey = cursor.getInt(0);
						tankDB.name = cursor.getString(1);
						tankDB.background = cursor.getInt(2);
						tankDB.lastCleanTime = cursor.getLong(3);
						tankDB.lastLoveTime = cursor.getLong(4);
						tankDB.lastTappedTime = cursor.getLong(5);
						tankDB.isLocked = cursor.getInt(6);
						tankDB.showerItem = cursor.getInt(7);
						tankDB.showerEnable = cursor.getInt(8);
						tankDB.showerItemCategory = cursor.getInt(9);
						tankDB.maxZIndex = cursor.getInt(10);
						tankDB.temperatureAdjustment = cursor.getInt(index_temperature);
						tankDB.tankType = cursor.getInt(index_tank_type);

						tankList.add(tankDB);
					}while(cursor.moveToNext());
				}
			}


		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return tankList;

	}

	/**
	 * Never returns null: when the row is missing, the database is closed or the read fails, the
	 * caller gets a TankDB with default field values. The int key is appended straight into the
	 * SQL text.
	 */
	private TankDB getTank(int key) {
		Cursor cursor = null;
		TankDB tankDB = new TankDB();
		try {
			if (db != null && db.isOpen()) {
				String query = "SELECT * FROM Tank WHERE primaryKey = "+ key;
				cursor = db.rawQuery(query.toString(), null);
				int index_temperature = cursor.getColumnIndex("temprature_adjustment");
				int index_tank_type = cursor.getColumnIndex("tank_type");
				if(cursor.moveToFirst()){
					tankDB.primarykey = cursor.getInt(0);
					tankDB.name = cursor.getString(1);
					tankDB.background = cursor.getInt(2);
					tankDB.lastCleanTime = cursor.getLong(3);
					tankDB.lastLoveTime = cursor.getLong(4);
					tankDB.lastTappedTime = cursor.getLong(5);
					tankDB.isLocked = cursor.getInt(6);
					tankDB.showerItem = cursor.getInt(7);
					tankDB.showerEnable = cursor.getInt(8);
					tankDB.showerItemCategory = cursor.getInt(9);
					tankDB.maxZIndex = cursor.getInt(10);
					tankDB.temperatureAdjustment = cursor.getInt(index_temperature);
					tankDB.tankType = cursor.getInt(index_tank_type);
				}	
			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return tankDB;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return tankDB;

	}

	public ArrayList<BackgroundDB> getAllBackgrounds(){

		ArrayList<BackgroundDB> backgroundList = new ArrayList<BackgroundDB>();
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				StringBuilder query=new StringBuilder("select * from ");
				query.append("Background");
				cursor=db.rawQuery(query.toString(), null);

				if(cursor.getCount()>0){
					while(cursor.moveToNext()){
						BackgroundDB backgroundDB=new BackgroundDB();
						backgroundDB.primaryKey = cursor.getInt(0);
						backgroundDB.storeID = cursor.getShort(1);
						backgroundDB.categoryID = cursor.getShort(2);	
						backgroundDB.virtualItemID = cursor.getShort(3);

						backgroundList.add(backgroundDB);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return backgroundList;

	}

	public boolean isTankIdExistsInTanksTable(int tankId) {
		int primarykey = 0;
		Cursor cursor = null;

		try {
			if (db != null && db.isOpen()) {

				String query = "select * from Tank where primaryKey = ?";
				cursor = db.rawQuery(query, new String[] { String.valueOf(tankId)});
				if (cursor.moveToFirst()) {
					int primaryKeyColumnIndex = cursor
							.getColumnIndex("primaryKey");
					primarykey = cursor.getInt(primaryKeyColumnIndex);
					// A row whose key is 0 or negative counts as absent, so this returns false for
					// any tankId <= 0. The finally block still closes the cursor on this early
					// return.
					if (primarykey > 0 && primarykey == tankId) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns an empty BackgroundDB when no row matches or the db is closed, and null only when
	 * the query throws. Callers must handle both.
	 */
	public BackgroundDB getBackgroundByID(int backgroundID){
		BackgroundDB backgroundDB=new BackgroundDB();
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){

				StringBuilder query=new StringBuilder("select * from ");
				query.append("Background").append(" where  primaryKey=").append(backgroundID);
				cursor=db.rawQuery(query.toString(), null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					backgroundDB.primaryKey = cursor.getInt(0);
					backgroundDB.storeID = cursor.getShort(1);
					backgroundDB.categoryID = cursor.getShort(2);	
					backgroundDB.virtualItemID = cursor.getShort(3);
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			backgroundDB=null;
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return backgroundDB;

	}

	public int getBackgroundCount(){
		int id=0;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){

				StringBuilder query=new StringBuilder("select Count(*) from ");
				query.append("Background");
				cursor=db.rawQuery(query.toString(), null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					id=cursor.getInt(0);
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			id=0;
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return id;

	}

	public int insertBackground(BackgroundDB backgroundDB){
		int lastInsertID=0;
		try{
			if(db!=null && db.isOpen()){
				ContentValues cv=new ContentValues();
				cv.put("store_id", backgroundDB.storeID);
				cv.put("category_id", backgroundDB.categoryID);
				cv.put("virtualitem_id", backgroundDB.virtualItemID);
				// SQLiteDatabase.insert returns -1 on failure, so callers can see -1 as well as 0
				// (closed db or exception). The long row id is narrowed to int.
				lastInsertID=(int)db.insert("Background", null, cv);
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			lastInsertID=0;
		}	

		return lastInsertID;

	}

	public boolean updateTank(Tank tank){

		boolean result=false;
		try{
			if(db!=null && db.isOpen()){
				TankDB tankDB = TankDB.TankToTankDB(tank);
				ContentValues cv=new ContentValues();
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
				// Returns true only if a row with this primary key exists. The key itself is never
				// rewritten.
				int rows=db.update("Tank", cv, "primaryKey = "+tankDB.primarykey, null);
				if(rows>0){
					result=true;
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result=false;
		}	

		return result;
	}

	public UserDB loadUser(){
		SQLiteDatabase selectedDB = db;
		return loadUser(selectedDB);
	}


	/**
	 * Loads the user row from the given database and verifies it for tampering.
	 * 
	 * @param database
	 *            [database to read the user from]
	 * @return [user, or null if it could not be read]
	 */
	public UserDB loadUser(SQLiteDatabase database){

		UserDB user=null;
		Cursor cursor=null;
		SQLiteDatabase dataBase = database;

		try{
			if(dataBase != null){

				if(dataBase.isOpen()){
					StringBuilder query=new StringBuilder("select * from ");
					query.append("User");
					cursor = dataBase.rawQuery(query.toString(), null);
					if(cursor.moveToFirst()){
						int primaryKeyColumnIndex = cursor.getColumnIndex("primaryKey");
						int coinsColIndex = cursor.getColumnIndex("coins");
						int buckColIndex = cursor.getColumnIndex("bucks");
						int expColIndex = cursor.getColumnIndex("experience");
						int currentTankColIndex = cursor.getColumnIndex("selected_tank_id");
						int levelColIndex = cursor.getColumnIndex("level");
						int spentCoinColIndex = cursor.getColumnIndex("purchasedcoins");
						int spentBuckColIndex = cursor.getColumnIndex("purchasedbucks");
						int offerCoinColIndex = cursor.getColumnIndex("offercoins");
						int offerBuckColIndex = cursor.getColumnIndex("offerbucks");
						int deductedCoinColIndex = cursor.getColumnIndex("deductedcoins");
						int deductedBuckColIndex = cursor.getColumnIndex("deductedbucks");
						int lastVisitedColIndex = cursor.getColumnIndex("last_visited");
						int databaseColIndex = cursor.getColumnIndex("database_version");
						int iAcceptCountColIndex = cursor.getColumnIndex("invitationccceptcount");
						int happinnessVisitFrequencyColIndex = cursor.getColumnIndex("happiness_visit_frequency");
						int gameDetailsColIndex = cursor.getColumnIndex("gamedetails");
						int lastLoginRewardTime = cursor.getColumnIndex("last_login_reward_time");
						user= new UserDB();
						user.setPrimaryKey(cursor.getInt(primaryKeyColumnIndex));
						user.setCoins(cursor.getLong(coinsColIndex));
						user.setBucks(cursor.getLong(buckColIndex));
						user.setExperience(cursor.getLong(expColIndex));
						user.setSelectedTankID(cursor.getInt(currentTankColIndex));
						user.setLevel(cursor.getInt(levelColIndex));
						user.setPurchaseCoins(cursor.getLong(spentCoinColIndex));
						user.setPurchaseBucks(cursor.getLong(spentBuckColIndex));
						user.setOfferCoins(cursor.getLong(offerCoinColIndex));
						user.setOfferBucks(cursor.getLong(offerBuckColIndex));
						user.setDeductedCoins(cursor.getLong(deductedCoinColIndex));
						user.setDeductedBucks(cursor.getLong(deductedBuckColIndex));
						user.setLastVisitedTime(cursor.getLong(lastVisitedColIndex));
						user.setDatabaseVersion(cursor.getString(databaseColIndex));
						user.setInvitationAcceptCount(cursor.getInt(iAcceptCountColIndex));
						user.setHappinessVisitFrequency(cursor.getString(happinnessVisitFrequencyColIndex));
						user.setLastLoginRewardTime(cursor.getLong(lastLoginRewardTime));
						user.setChowkidar(cursor.getString(gameDetailsColIndex));

						// Both checks run before either flag is read. The hit is posted only when
						// the hash is intact but the stored values disagree. The user is returned
						// either way, so callers get tampered values too.
						user.verifyDBTampering();
						user.verifyHashTampering();
						if (!user.isHashTampered() && user.isDbTampered()) {
                            // hash is intact but the stored values were tampered with
                            TapFishUtil.prepareParamsAndPostMaliciousUserHit(user);
                        }

					}
				}

			}

		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return null;
		}
		finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return user;

	}

	/**
	 * This method gets the actual values from the Chowkidar field and set it to the userDB object
	 * @param userDB
	 * @return userDB - userDB with actual values from the chowkidar
	 */
	public UserDB setDecryptedValues(UserDB userDB) {
		// The JSON keys are camelCase and differ from the column names. Only the fields listed
		// here are overwritten. Selected tank, last visited time and reward time keep their column
		// values.
		String encryptedData = getChowkidarValueFromUserTable();
		String decryptedData = EncryptionUtil.decryptString(encryptedData);
		try {
			JSONObject data = new JSONObject(decryptedData);
			userDB.setCoins(data.getLong("coins"));
			userDB.setBucks(data.getLong("bucks"));
			userDB.setExperience(data.getLong("experience"));
			userDB.setDeductedCoins(data.getLong("deductedCoins"));
			userDB.setDeductedBucks(data.getLong("deductedBucks"));
			userDB.setPurchaseBucks(data.getLong("purchaseBucks"));
			userDB.setPurchaseCoins(data.getLong("purchaseCoins"));
			userDB.setLevel(data.getInt("level"));
			userDB.setOfferCoins(data.getLong("offerCoins"));
			userDB.setOfferBucks(data.getLong("offerBucks"));
			userDB.setInvitationAcceptCount(data.getInt("invitationAcceptCount"));
			userDB.setHappinessVisitFrequency(data.getString("happinessVisitFrequency"));
		}catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
		}
		return userDB;
	}

	/**
	 * Description- it rewrite user's data in data base.
	 */
	public boolean updateUser(UserDB userDB) {
		SQLiteDatabase selectedDB = db;
		return updateUser(userDB, selectedDB);
	}

	/**
	 * Description- it rewrite user's data in data base.
	 */
	public synchronized boolean updateUser(UserDB userDB,
			SQLiteDatabase selectedDB) {
		boolean result=false;
		SQLiteDatabase dataBase = selectedDB;
		try{
			if(dataBase!=null){

				// Writes are refused while the helper state is USER_GAME_STATE_NOT_VALID, and the
				// method returns false.
				if(dataBase.isOpen() && helperState !=TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID){
					ContentValues cv=new ContentValues();
					cv.put("bucks", userDB.getBucks());
					cv.put("coins", userDB.getCoins());
					cv.put("experience", userDB.getExperience());
					// Class names are compared as strings. Both the current context and this
					// helper's runtime class must be non-folklore for the tank id to be written.
					if(!TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())
                            && !this.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))//selected tank is only updated in the release user db, not in the folklore user db
						cv.put("selected_tank_id", userDB.getSelectedTankID());
					cv.put("level", userDB.getLevel());
					cv.put("purchasedcoins", userDB.getPurchaseCoins());
					cv.put("purchasedbucks", userDB.getPurchaseBucks());
					cv.put("offercoins", userDB.getOfferCoins());
					cv.put("offerbucks", userDB.getOfferBucks());
					cv.put("deductedcoins", userDB.getDeductedCoins());
					cv.put("deductedbucks", userDB.getDeductedBucks());
					cv.put("last_visited", userDB.getLastVisitedTime());
					cv.put("database_version", userDB.getDatabaseVersion());

					cv.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					cv.put("happiness_visit_frequency", userDB.getHappinessVisitFrequency());
					// gamedetails is written in the same update as the plain columns. loadUser
					// checks the two against each other, so the chowkidar must describe these
					// exact values.
					cv.put("gamedetails", userDB.getChowkidar());
					cv.put("last_login_reward_time", userDB.getLastLoginRewardTime());

					// Returns true only if a User row with this primary key was changed.
					int rows = dataBase.update("User", cv, "primaryKey = "+userDB.getPrimaryKey(), null);
					if(rows>0){
						result=true;
					}
				}
			}


		}catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			result=false;
		}	

		return result;
	}

	/**
	 * update user bucks, coins and transaction status @ same time with single
	 * transaction
	 * 
	 * @param userDB
	 * @param orderID
	 */
	public boolean updateUserAndTranStatus(UserDB userDB, final String orderID) 
	{
		boolean result=false;
		try{
			try{
				if(db!=null && db.isOpen()){
					// The user row and the transaction status commit together or not at all.
					// Unlike updateUser, this path ignores helperState, always writes
					// selected_tank_id and is not synchronized.
					db.beginTransaction();

					ContentValues cvUserBucks=new ContentValues();					
					cvUserBucks.put("coins", userDB.getCoins());
					cvUserBucks.put("bucks", userDB.getBucks());

					cvUserBucks.put("experience", userDB.getExperience());
					cvUserBucks.put("selected_tank_id", userDB.getSelectedTankID());
					cvUserBucks.put("level", userDB.getLevel());
					cvUserBucks.put("purchasedcoins", userDB.getPurchaseCoins());
					cvUserBucks.put("purchasedbucks", userDB.getPurchaseBucks());
					cvUserBucks.put("offercoins", userDB.getOfferCoins());
					cvUserBucks.put("offerbucks", userDB.getOfferBucks());
					cvUserBucks.put("deductedcoins", userDB.getDeductedCoins());
					cvUserBucks.put("deductedbucks", userDB.getDeductedBucks());
					cvUserBucks.put("last_visited", userDB.getLastVisitedTime());
					cvUserBucks.put("database_version", userDB.getDatabaseVersion());

					cvUserBucks.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					cvUserBucks .put("happiness_visit_frequency",
							userDB.getHappinessVisitFrequency());

					cvUserBucks.put("gamedetails", userDB.getChowkidar());

					cvUserBucks.put("last_login_reward_time", userDB.getLastLoginRewardTime());

					int userRows = db.update("User", cvUserBucks, "primaryKey = "+userDB.getPrimaryKey(), null);


					ContentValues cvTransaction=new ContentValues();
					// Status 1 is the value set once the purchase has been applied to the
					// balances.
					cvTransaction.put("status", 1);
					int statusRows = db.update("InAppTransactionStatus",
							cvTransaction, "order_id = ? ", new String[] { orderID });

					// If either update matches no row, setTransactionSuccessful is skipped and
					// endTransaction rolls back both.
					if(userRows>0 && statusRows>0 )
					{
						result=true;
						db.setTransactionSuccessful();
					}
				}	




			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				result=false;
			}	


		}
		finally
		{
			// endTransaction is called only while the db is open, which is also the only case
			// where beginTransaction ran.
			if(db!=null && db.isOpen()){
				db.endTransaction();
			}
		}
		return result;

	}

	public boolean insertInventoryFish(Fish fish){

		SQLiteDatabase selectedDB = db;
		// This overload always uses the helper's own db field.
		return insertInventoryFish(fish,selectedDB);

	}
 
	//*************************shopping inventory *****************************//
	
	//Insert the Inventory Fish Object
	
	private boolean insertInventoryFish(Fish fish,SQLiteDatabase selectedDB){
		try {

			if(selectedDB!= null && selectedDB.isOpen())
			{
				
				InventoryDB inventoryDB = InventoryDB.FishToInventoryDB(fish);
				inventoryDB.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getPositionX());
				values.put("scaledy", inventoryDB.getPositionY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				// The row id is stored on the temporary InventoryDB, not on the Fish passed in.
				int primaryKey = (int) selectedDB.insert("Inventory",null, values);				
				inventoryDB.setPrimaryKey(primaryKey);
				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}

	//Insert the Inventory Decoration Object
	public boolean insertInventoryDecoration(Decoration decoration){
		return insertInventoryDecoration(decoration, db);
	}
	
	/**
	 * Unlike the fish and food brick inserts, this keeps the inventory_created value from the
	 * conversion and writes the real scaled values.
	 */
	private boolean insertInventoryDecoration(Decoration decoration,SQLiteDatabase selectedDB){
		try {
			if(selectedDB!= null && selectedDB.isOpen())
			{
			
				InventoryDB inventoryDB = InventoryDB.DecorationToInventoryDB(decoration);
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getScaledX());
				values.put("scaledy", inventoryDB.getScaledY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				if(selectedDB == null || !selectedDB.isOpen()){
					getWriteableDatabaseObj("tapfish.sqlite").insert("Inventory",null, values);
				}else{
					selectedDB.insert("Inventory",null, values);
				}

				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}
	//Insert the Inventory Plant Object
		
		public boolean insertInventoryPlant(Plant plant){
			return insertInventoryPlant(plant, db);
		}
		
		/**
		 * Plants keep the converted inventory_created, and scaledx and scaledy receive the
		 * positions.
		 */
		private boolean insertInventoryPlant(Plant plant,SQLiteDatabase selectedDB){
			try {
				if(selectedDB!= null && selectedDB.isOpen())
				{
				
					InventoryDB inventoryDB = InventoryDB.PlantToInventoryDB(plant);
					ContentValues values = new ContentValues();
					values.put("name", inventoryDB.getName());
					values.put("positionx", inventoryDB.getPositionX());
					values.put("positiony", inventoryDB.getPositionY());
					values.put("object_created", inventoryDB.getObjectCreated());
					values.put("last_fed_time", inventoryDB.getLastFedTime());
					values.put("inventory_created", inventoryDB.getInventoryCreated());
					values.put("store_id", inventoryDB.getStoreId());
					values.put("category_id", inventoryDB.getCategoryId());
					values.put("virtualitem_id", inventoryDB.getVirtualitemId());
					values.put("scaledx", inventoryDB.getPositionX());
					values.put("scaledy", inventoryDB.getPositionY());
					try {
						values.put("is_bubble_fish", inventoryDB.isBubbleFish());
					} catch (Exception e) {
						GapiLog.e("UserDBHelper", e);
					}

					if(selectedDB == null || !selectedDB.isOpen()){
						getWriteableDatabaseObj("tapfish.sqlite").insert("Inventory",null, values);
					}else{
						selectedDB.insert("Inventory",null, values);
					}
				
					return true;
				}
				return false;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				return false;
			}	
			
		}

	//Insert the Inventory Food Brick Object
	
	public boolean insertInventoryFoodBrick(FoodBrick foodBrick){
		return insertInventoryFoodBrick(foodBrick, db);
	}
	
	/**
	 * This is stamped with the current game time like fish. The generated key stays on the local
	 * InventoryDB only.
	 */
	private boolean insertInventoryFoodBrick(FoodBrick foodBrick,SQLiteDatabase selectedDB){
		try {

			if(selectedDB!= null && selectedDB.isOpen())
			{
				InventoryDB inventoryDB = InventoryDB.FoodBrickToInventoryDB(foodBrick);
				inventoryDB.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getPositionX());
				values.put("scaledy", inventoryDB.getPositionY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				int primaryKey = (int) selectedDB.insert("Inventory",null, values);
				inventoryDB.setPrimaryKey(primaryKey);

				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}
	
	/**
	 * Rebuilds the grouped inventory from every Inventory row. It returns only the store items
	 * that are not local and have an empty path, each listed once. It also refills itemList as a
	 * side effect. When the database is closed, it returns an empty list and leaves itemList
	 * untouched.
	 */
	public ArrayList<StoreVirtualItem> retrieveInventoryItem()
	{
		ArrayList<StoreVirtualItem> store = new ArrayList<StoreVirtualItem>();

		if(db!= null && db.isOpen())
		{
			// itemList is cleared on every call, so callers holding the list returned by getList
			// see it emptied and refilled here.
			this.itemList.clear();
			Hashtable<InventoryItem, Integer> inventoryhashTable = null;
			Cursor c = null;
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ");
				sb.append("Inventory");

				c = db.rawQuery(sb.toString(), null);
				// Maps each distinct (store, category, item) group to how many rows it has seen so
				// far.
				inventoryhashTable = new Hashtable<InventoryItem, Integer>(c.getCount()+1);

				if(c.moveToFirst())
				{
					do
					{
						boolean isExists = true;
						int count = 1;
						InventoryItem tempInventoryItem = null;

						// This scans the keys linearly, matching on the three ids rather than
						// relying on a hash lookup. Cost grows with rows times distinct groups.
						Enumeration<InventoryItem> keys = inventoryhashTable.keys();
						while(keys.hasMoreElements())
						{
							InventoryItem inventoryItem = keys.nextElement();

							// Columns are read by position from "select *", so 7, 8 and 9 must
							// stay store_id, category_id and virtualitem_id in the table layout.
							if(inventoryItem.storeId == c.getInt(7) && inventoryItem.categoryId == c.getInt(8) && inventoryItem.itemId == c.getInt(9))
							{
								isExists = false;
								tempInventoryItem = inventoryItem;
								// Example: a group already stored with 2 gets count 3 for this
								// row. A new group starts at 1.
								count = Integer.parseInt(inventoryhashTable.get(inventoryItem).toString());
								count++;
								break;
							}
						}

						InventoryDB inventoryDB = new InventoryDB();

						// Scaled positions come from columns 11 and 12, not from positionx and
						// positiony in columns 2 and 3.
						inventoryDB.setPrimaryKey(c.getInt(0));
						inventoryDB.setName(c.getString(1));
						inventoryDB.setScaledX(c.getInt(11));
						inventoryDB.setScaledY(c.getInt(12));
						inventoryDB.setObjectCreated(c.getLong(4));
						inventoryDB.setLastFedTime(c.getLong(5));
						inventoryDB.setInventoryCreated(c.getLong(6));
						inventoryDB.setStoreId(c.getShort(7));
						inventoryDB.setCategoryId(c.getShort(8));
						inventoryDB.setVirtualitemId(c.getShort(9));
						// This is guarded separately so a failure on is_bubble_fish only logs, and
						// the row is still counted.
						try {
							inventoryDB.isBubbleFish(c.getInt(10));
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

						if(isExists)
						{
							InventoryItem inventoryItem = new InventoryItem();
							inventoryItem.inventoryDBs.add(inventoryDB);

							inventoryItem.storeId= inventoryDB.getStoreId();
							inventoryItem.categoryId= inventoryDB.getCategoryId();
							inventoryItem.itemId= inventoryDB.getVirtualitemId();

							// contains and indexOf go through InventoryItem.equals, so the count
							// is written to whichever list entry equals this item.
							if(this.itemList.contains(inventoryItem)){
                                int itemIndex = this.itemList.indexOf(inventoryItem);
                                this.itemList.get(itemIndex).count = count;
                            }else{
                                inventoryItem.count = count;
                                this.itemList.add(inventoryItem);
                            }



							inventoryhashTable.put(inventoryItem, count);
						}
						else
						{
							// A repeated group keeps one InventoryItem, which gathers every
							// InventoryDB row of that group.
							tempInventoryItem.inventoryDBs.add(inventoryDB);

                            if(this.itemList.contains(tempInventoryItem)){
                                int itemIndex = this.itemList.indexOf(tempInventoryItem);
                                this.itemList.get(itemIndex).count = count;
                            }else{
                            tempInventoryItem.count = count;
                               this.itemList.add(tempInventoryItem);
                            }


							inventoryhashTable.put(tempInventoryItem, count);
						}



						// To get the Item from Store
						try {
							// A lookup failure for one row only logs and moves on to the next row.
							// Counting for that row has already happened.
							StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(c.getShort(7), c.getShort(8), c.getShort(9));
							if(storeVirtualItem != null)
							{
								if(!storeVirtualItem.isLocal()){
									if(storeVirtualItem.getPath().equals("")){
										if(!store.contains(storeVirtualItem)){
											store.add(storeVirtualItem);
										}
									}
								}
							}
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

					}while(c.moveToNext());

					// This is only handed over when at least one row was read. With an empty
					// table, the previous hashtable stays in BubbleFishManager.
					BubbleFishManager.getInstance().setInventoryHashTable(inventoryhashTable);
				}
			}
			catch(Exception e)
			{
                GapiLog.e("UserDBHelper", e);
			}
			finally{
				if(c != null && !c.isClosed())
				{
					c.close();
				}
			}
		}
		return store;
	}


	/**
	 * This rebuilds only while itemList is empty. After any inventory change the list stays stale
	 * until retrieveInventoryItem is called again. An empty Inventory table triggers a full query
	 * on every call.
	 */
	public ArrayList<InventoryItem> getList(){

		if(this.itemList.size() == 0){
			retrieveInventoryItem();
		}

		return this.itemList;
	}



	//*************************game Database *****************************//

	/**
	 * Inserting the Values into Tank Table
	 */
	public boolean insertTank(Tank tank)
	{
		// The tank is converted before the open check, so a conversion error is logged and returns
		// false even with a closed database.
		boolean tankCreated = false;
		try
		{
			TankDB tankDb = TankDB.TankToTankDB(tank);

			if( db!= null && db.isOpen() )
			{
				ContentValues values = new ContentValues();
				values.put("name", tankDb.name);
				values.put("background", tankDb.background);
				values.put("last_cleaned", tankDb.lastCleanTime);
				values.put("last_loved", tankDb.lastLoveTime);
				values.put("last_tapped", tankDb.lastTappedTime);
				values.put("is_locked", tankDb.isLocked);
				values.put("shower_item", tankDb.showerItem);
				values.put("is_shower_enable", tankDb.showerEnable);
				values.put("shower_item_category", tankDb.showerItemCategory);
				values.put("max_z_index", tankDb.maxZIndex);
				values.put("temprature_adjustment", tankDb.temperatureAdjustment);
				values.put("tank_type", tankDb.tankType);


				// The row id from insert becomes the tank id, or -1 if the insert failed.
				int primaryKey = (int) db.insert("Tank", null, values);
				tank.setTankId(primaryKey);
				tank.setBackgroundID(tankDb.background);
				tankCreated = true;
			}
		}
		catch (Exception e)
		{
			tankCreated = false;
			GapiLog.e("UserDBHelper", e);
		}
		return tankCreated;
	}

	// Pushes the fish's last feed time forward while the tank's food brick is still active
	private Fish checkFoodBrick(Fish fish)
	{
		ArrayList<FoodBrickDB> foodBricks = getFoodBricks(fish.getTankId());
		if(foodBricks != null && foodBricks.size() > 0)
		{
			FoodBrickDB foodBrick = foodBricks.get(0);
			StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(foodBrick.getStoreID(), foodBrick.getCategoryID(), foodBrick.getVirtualItemID());
			if(storeVirtualItem != null && TextureManager.getInstance().isAllBitmapsExists(storeVirtualItem, "2", "selected"))
			{
				// The brick time is multiplied by 3600, so it is treated as hours against game
				// time in seconds. Example: created at 1000 with 2 hours gives an end of 8200. At
				// time 5000, remainingTime is 3200, and the last feed time becomes 8200.
				long remainingTime = foodBrick.getCreationTime() + storeVirtualItem.getFoodBrickTime() * 60 * 60 - GameTimeUtil.getInstance().getCurrentTime();
				if(remainingTime > 0)
				{
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + remainingTime);
				}
			}
		}
		return fish;
	}

	public boolean insertFish(Fish fish)
	{
		return insertFish(fish, db);
	}

	/**
	 * This is synchronized, so concurrent fish inserts on this helper run one at a time. The other
	 * inserts are not synchronized.
	 */
	protected synchronized boolean insertFish(Fish fish,SQLiteDatabase selectedDB)
	{
		boolean fishCreated = false;
		if(selectedDB!= null && selectedDB.isOpen())
		{
			try
			{
				FishDB fishDb = FishDB.FishToFishDB(fish);
				ContentValues values = new ContentValues();
				values.put("name", fishDb.name);
				values.put("birth_time", fishDb.birthTime);
				values.put("last_fed_time", fishDb.lastFedTime);
				values.put("is_breedable",fishDb.isBreedable);
				values.put("tank_id", fishDb.tankID);
				values.put("store_id", fishDb.storeID);
				values.put("category_id", fishDb.categoryID);
				values.put("virtualitem_id", fishDb.virtualItemID);
				// If is_bubble_fish cannot be put, the column is left out and the row is still
				// inserted.
				try {
					values.put("is_bubble_fish", fishDb.isBubbleFish);
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}


				// insert returns -1 on failure, so the fish then gets primary key -1 while this
				// still reports true.
				int primaryKey = (int) selectedDB.insert("Fish", null, values);
				fish.setPrimaryKey(primaryKey);

				fishCreated = true;
			}
			catch (Exception e)
			{
				fishCreated = false;
				GapiLog.e("UserDBHelper", e);
			}		
		}
		return fishCreated;
	}

	public boolean insertPlant(Plant plant)
	{
		return insertPlant(plant, db);
	}

	protected boolean insertPlant(Plant plant,SQLiteDatabase selectedDB)
	{
		boolean isCreated = false;
		if(selectedDB!= null && selectedDB.isOpen())
		{
			try
			{
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				ContentValues values = new ContentValues();
				values.put("positionx", plantDb.getPositionX());
				values.put("positiony", plantDb.getPositionY());
				values.put("direction",plantDb.getDirection());
				values.put("tank_id", plantDb.getTankID());
				values.put("store_id", plantDb.getStoreID());
				values.put("category_id", plantDb.getCategoryID());
				values.put("virtualitem_id", plantDb.getVirtualItemID());
				values.put("z_index", plantDb.getZIndex());
				values.put("scaledx", plantDb.getScaledX());
				values.put("scaledy", plantDb.getScaledY());


				int primaryKey = (int) selectedDB.insert("Plant", null, values);
				plant.setPrimaryKey(primaryKey);
				isCreated = true;
			}
			catch (Exception e)
			{
				isCreated = false;
				GapiLog.e("UserDBHelper", e);
			}		
		}
		return isCreated;
	}
	/**
	 * This always writes to the helper's own db, and the decoration receives the new row id.
	 */
	public boolean insertShowerDecoration(Decoration decoration)
	{
		boolean decorationCreated = false;
		try
		{				
			if( db!= null && db.isOpen() )
			{
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();
				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction",decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());


				int primaryKey =(int) db.insert("Decoration", null, values);
				decoration.setPrimaryKey(primaryKey);
				decorationCreated = true;
			}
		}
		catch (Exception e)
		{
			decorationCreated = false;
			GapiLog.e("UserDBHelper", e);
		}
		return decorationCreated;
	}

	/**
	 * Each insert runs on its own, so a failure for one tank is logged and the loop goes on to the
	 * next. If rows for these obj_ids already exist, the outcome depends on the table's
	 * constraints.
	 */
	public void insertTrainingEventTanks(){
		if(db != null && db.isOpen()){
			// One default row for each of the four training event tanks
			for(int i = 1; i<=4; i++){
				// obj_id runs from 1 to 4. The fish ids are stored as the text "0".
				String insertString = "insert into tf_train_event_tanks(obj_id,aviary_status,price,price_type,fish1_id," +
					"fish2_id,fish3_id,time,is_speedup_valid)"+" values ("+i+",701,0,0,\"0\",\"0\",\"0\",0,1)";

				try {
					db.execSQL(insertString);
				} catch (Exception e) {
					GapiLog.e("UserDBHelper Insert Traing Event Tanks", e);
				}
			}
		}
	}

	public boolean insertDecoration(Decoration decoration) {

		return insertDecoration(decoration, db);
	}

	/**
	 * The db parameter hides the field, so the row goes into whichever database is passed in.
	 */
	public boolean insertDecoration(Decoration decoration, SQLiteDatabase db) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				DecorationDB decorationBD= DecorationDB.DecorationToDecorationDB(decoration);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",decorationBD.getPositionX());
				initialValues.put("positiony",decorationBD.getPositionY());
				initialValues.put("direction",decorationBD.getDirection());
				initialValues.put("tank_id",decorationBD.getTankID());
				initialValues.put("store_id",decorationBD.getStoreID());
				initialValues.put("category_id",decorationBD.getCategoryID());
				initialValues.put("virtualitem_id",decorationBD.getVirtualItemID());
				initialValues.put("is_shower_able",decorationBD.isShowerAble());
				initialValues.put("z_index",decorationBD.getZIndex());
				initialValues.put("scaledx", decorationBD.getScaledX());
				initialValues.put("scaledy", decorationBD.getScaledY());	
				// insert returns the new row id, or -1 if no row was written. That value becomes
				// the object's key either way, and the result stays true.
				int primaryKey = (int) db.insert("Decoration", null, initialValues);
				decoration.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	public boolean insertClam(TFClam tfClam) {

		return insertClam(tfClam, db);
	}

	public boolean insertClam(TFClam tfClam, SQLiteDatabase db) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				ClamDB clamDB= ClamDB.ClamToClamDB(tfClam);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",clamDB.getPositionX());
				initialValues.put("positiony",clamDB.getPositionY());
				initialValues.put("tank_id",clamDB.getTankID());
				initialValues.put("store_id",clamDB.getStoreID());
				initialValues.put("category_id",clamDB.getCategoryID());
				initialValues.put("virtualitem_id",clamDB.getVirtualItemID());
				initialValues.put("is_clam_opened",clamDB.getIsClamOpened());
				initialValues.put("clam_start_time",clamDB.getStartTime());
				initialValues.put("show_open_me_pop_up",clamDB.isShowOpenMePopUp());
				initialValues.put("is_free_item",clamDB.isFree());
				initialValues.put("scaledx", clamDB.getScaledX());
				initialValues.put("scaledy", clamDB.getScaledY());	
				// Same key handling as insertDecoration: the id from insert, possibly -1, is
				// stored on the clam.
				int primaryKey = (int) db.insert("tf_special_items_1", null, initialValues);
				tfClam.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	/**
	 * The result is true even when no row has this key, because the delete count is not checked.
	 */
	public boolean deleteClam(TFClam tfClam) {

		boolean retrnVal = true ; 

		try{
			if(db!=null && db.isOpen()){
				ClamDB clamDB= ClamDB.ClamToClamDB(tfClam);
				String where =  "primaryKey = ?";
				db.delete("tf_special_items_1", where, new String[]{(String.valueOf(clamDB.getPrimaryKey()))});

			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	public boolean deleteAllClams() {

		boolean retrnVal = true ; 

		try{
			if(db!=null && db.isOpen()){
				String where =  null;
				// A null where clause removes every row in the table.
				db.delete("tf_special_items_1", where, null);

			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	/**
	 * updateClam is the only synchronized method here, so it locks only against other calls to
	 * itself.
	 */
	public synchronized boolean updateClam(TFClam tfClam) {
	
				boolean retrnVal = true;

				try {
					if (db != null && db.isOpen()) {

						ClamDB clamDB = ClamDB.ClamToClamDB(tfClam);

						ContentValues values = new ContentValues();
						values.put("positionx", clamDB.getPositionX());
						values.put("positiony", clamDB.getPositionY());
						values.put("tank_id", clamDB.getTankID());
						values.put("store_id", clamDB.getStoreID());
						values.put("category_id", clamDB.getCategoryID());
						values.put("virtualitem_id", clamDB.getVirtualItemID());
						values.put("is_clam_opened", clamDB.getIsClamOpened());
						values.put("clam_start_time", clamDB.getStartTime());
						values.put("show_open_me_pop_up", clamDB.isShowOpenMePopUp());
						values.put("is_free_item", clamDB.isFree());
						values.put("scaledx", clamDB.getScaledX());
						values.put("scaledy", clamDB.getScaledY());

						// The key is placed directly into the where clause. The result is true
						// whether or not any row matched.
						String where = "primaryKey = " + clamDB.getPrimaryKey();
						db.update("tf_special_items_1", values, where, null);

					} else {
						retrnVal = false;
					}
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
					retrnVal = false;
				}

				return retrnVal;
	}

	
	public boolean insertFoodBrick(FoodBrick foodBrick) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",foodBrickDB.getPositionX());
				initialValues.put("positiony",foodBrickDB.getPositionY());
				initialValues.put("creation_time",foodBrickDB.getCreationTime());
				initialValues.put("tank_id",foodBrickDB.getTankID());
				initialValues.put("store_id",foodBrickDB.getStoreID());
				initialValues.put("category_id",foodBrickDB.getCategoryID());
				initialValues.put("virtualitem_id",foodBrickDB.getVirtualItemID());
				initialValues.put("scaledx", foodBrickDB.getScaledX());
				initialValues.put("scaledy", foodBrickDB.getScaledY());	
				int primaryKey = (int) db.insert("FoodBrick", null, initialValues);
				foodBrick.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	public boolean updateFish(Fish fishVO) {
		boolean retrnVal = true;
		try{
			if(db != null && db.isOpen()){
				FishDB fishDB = FishDB.FishToFishDB(fishVO);
				// The result comes from updateFishDb, so any failure there makes this false as
				// well.
				retrnVal = updateFishDb(fishDB);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	/**
	 * This method does not check the database itself and relies on updateFish or another caller to
	 * do it. A null db ends in the catch and returns false.
	 */
	public boolean updateFishDb(FishDB fishDB){
		boolean retrnVal = true;
		try{
			ContentValues values = new ContentValues();
			values.put("name",fishDB.name);
			values.put("birth_time", fishDB.birthTime);
			values.put("last_fed_time", fishDB.lastFedTime);
			values.put("is_breedable", fishDB.isBreedable);
			values.put("tank_id", fishDB.tankID);
			values.put("store_id", fishDB.storeID);
			values.put("category_id", fishDB.categoryID);
			values.put("virtualitem_id", fishDB.virtualItemID);
			// A failure here is only logged, so the other columns are still written without
			// is_bubble_fish.
			try{
				values.put("is_bubble_fish", fishDB.isBubbleFish);
			}catch (Exception e) {
				GapiLog.e("UserDBHelper",e);
			}
			String where =  "primaryKey = ? ";
			db.update("Fish", values ,where, new String[]{String.valueOf(fishDB.primaryKey)});
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	/**
	 * primaryKeys is placed as-is inside IN (...), so it must be a comma-separated list of keys,
	 * for example "3,7,12" giving "primaryKey in (3,7,12)". Returns true only if at least one fish
	 * row was changed.
	 */
	public boolean updateFedTimeOfAllFish(StringBuilder primaryKeys, long time) {
		boolean retrnVal = false;
		try{
			if(db != null && db.isOpen()){
				ContentValues values = new ContentValues();
				values.put("last_fed_time", time);
				String where =  "primaryKey in (" + primaryKeys.toString() + ")";
				int rowsEffected = db.update("Fish", values ,where, null);
				if(rowsEffected>0)
					retrnVal = true;
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;		
	}

	public boolean updatePlant(Plant plantVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				PlantDB plantDB = PlantDB.PlantToPlantDB(plantVO);
				ContentValues values = new ContentValues();
				values.put("positionx",plantDB.getPositionX());
				values.put("positiony",plantDB.getPositionY());
				values.put("direction",plantDB.getDirection());
				values.put("tank_id",plantDB.getTankID());
				values.put("store_id",plantDB.getStoreID());
				values.put("category_id",plantDB.getCategoryID());
				values.put("virtualitem_id",plantDB.getVirtualItemID());
				values.put("z_index",plantDB.getZIndex());
				values.put("scaledx", plantDB.getScaledX());
				values.put("scaledy", plantDB.getScaledY());	
				// Returns true only when at least one row matched the key. The delete methods, by
				// contrast, return true without checking this count.
				String where = "primaryKey = " + plantDB.getPrimaryKey();
				int rowsEffected = db.update("Plant", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}

	
	
	
	public boolean updateDecoration(Decoration decorationVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decorationVO);
				ContentValues values = new ContentValues();
				values.put("positionx",decorationDB.getPositionX());
				values.put("positiony",decorationDB.getPositionY());
				values.put("direction",decorationDB.getDirection());
				values.put("tank_id",decorationDB.getTankID());
				values.put("store_id",decorationDB.getStoreID());
				values.put("category_id",decorationDB.getCategoryID());
				values.put("virtualitem_id",decorationDB.getVirtualItemID());
				values.put("is_shower_able", decorationDB.isShowerAble());
				values.put("z_index",decorationDB.getZIndex());
				values.put("scaledx", decorationDB.getScaledX());
				values.put("scaledy", decorationDB.getScaledY());	
				String where = "primaryKey = " + decorationDB.getPrimaryKey();
				int rowsEffected = db.update("Decoration", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}
	
	
	
	public boolean updateFoodBrick(FoodBrick foodBrickVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrickVO);
				ContentValues values = new ContentValues();
				values.put("positionx",foodBrickDB.getPositionX());
				values.put("positiony",foodBrickDB.getPositionY());
				values.put("creation_time",foodBrickDB.getCreationTime());
				values.put("tank_id",foodBrickDB.getTankID());
				values.put("store_id",foodBrickDB.getStoreID());
				values.put("category_id",foodBrickDB.getCategoryID());
				values.put("virtualitem_id",foodBrickDB.getVirtualItemID());
				values.put("scaledx", foodBrickDB.getScaledX());
				values.put("scaledy", foodBrickDB.getScaledY());	
				String where = "primaryKey = " + foodBrickDB.getPrimaryKey();
				int rowsEffected = db.update("FoodBrick", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}

	
	public boolean deleteFish(Fish fishVO) {
		boolean retrnVal = true;
		try{
			if(db != null && db.isOpen()){
				FishDB fishDB = FishDB.FishToFishDB(fishVO);
				retrnVal = deleteFishDb(fishDB);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}

		return retrnVal;
	}

	/**
	 * This method does not check the database either. A null db is reported as false through the
	 * catch.
	 */
	public boolean deleteFishDb(FishDB fishDB){
		boolean retrnVal = true;
		try{
			String where =  "primaryKey = ?";
			db.delete("Fish", where, new String[]{String.valueOf(fishDB.primaryKey)});
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}

		return retrnVal;
	}
	
	
	/**
	 * Only rows still flagged is_bubble_fish = 1 are changed, so a second call with the same ids
	 * changes nothing. virtualItemIdStr is placed inside IN (...) as a comma-separated list, such
	 * as "5,9". The database is not checked first, so a null db ends in the catch and returns
	 * false.
	 */
	public boolean updateBubbleFishToNormalFishByStoreId(short storeId, short categoryId, String virtualItemIdStr, long fedtime, long birthTime, long lastFedTime){
		boolean retrnVal = true;
		try {
			ContentValues contentVals = new ContentValues();
			contentVals.put("is_bubble_fish", 0);
			contentVals.put("birth_time", birthTime);
			contentVals.put("last_fed_time", lastFedTime);

			int rowsEffected = db.update("Fish", contentVals, "store_id = " + String.valueOf(storeId) + 
				" and category_id = " + String.valueOf(categoryId) +
				" and virtualitem_id IN (" + virtualItemIdStr + ")" + 
				" and is_bubble_fish = " + String.valueOf(1), null);
			
			
			// rowsEffected counts the Fish rows that were changed.
			GapiLog.i("No. of Special Items Deleted", rowsEffected + "  " + virtualItemIdStr);
			
			// Apply the same change to the matching inventory rows
			ContentValues contentVals1 = new ContentValues();
			contentVals1.put("is_bubble_fish", 0);
			contentVals1.put("last_fed_time", lastFedTime);

			// For inventory rows, birthTime is written into both creation columns.
			contentVals1.put("object_created", birthTime);
			contentVals1.put("inventory_created", birthTime);

			db.update("Inventory", contentVals1, "store_id = " + String.valueOf(storeId) + 
				" and category_id = " + String.valueOf(categoryId) +
				" and virtualitem_id IN (" + virtualItemIdStr + ")" + 
				" and is_bubble_fish = " + String.valueOf(1), null);
			
		} catch (Exception e) {
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	

	public boolean deletePlant(Plant plantVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				PlantDB plantDB = PlantDB.PlantToPlantDB(plantVO);
				String where =  "primaryKey = ?";
				db.delete("Plant", where, new String[]{(String.valueOf(plantDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	
	public boolean deleteDecoration(Decoration decorationVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decorationVO);
				String where =  "primaryKey = ?";
				db.delete("Decoration", where, new String[]{(String.valueOf(decorationDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	public boolean deleteFoodBrick(FoodBrick foodBrickVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrickVO);
				String where =  "primaryKey = ?";
				db.delete("FoodBrick", where, new String[]{(String.valueOf(foodBrickDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	
	
	

	/**
	 * Returns null when the database is closed or the query fails, and an empty list when the tank
	 * has no fish. If a row fails partway, the rows read before it are still returned.
	 */
	public ArrayList<FishDB> getFishes(int aquariumId){
		Cursor cursor = null;
		ArrayList<FishDB> retrnVal = null;
		try{
			if(db != null && db.isOpen()){
				cursor = db.rawQuery("select * from Fish where " +
						"  tank_id = ? ", new String[]{String.valueOf(aquariumId)});				
				retrnVal = new ArrayList<FishDB>(cursor.getCount()+1);
				if(cursor.moveToFirst())
				{
					do{
						FishDB fishDB = new FishDB();
						// Columns are read by position 0 to 9, so this depends on the column order
						// of the Fish table: name at 1, birth_time at 2 and so on up to
						// is_bubble_fish at 9.
						fishDB.primaryKey = cursor.getInt(0);
						fishDB.name= cursor.getString(1);
						fishDB.birthTime= cursor.getLong(2);
						fishDB.lastFedTime= cursor.getLong(3);
						fishDB.isBreedable= cursor.getInt(4);
						fishDB.tankID= cursor.getInt(5);
						fishDB.storeID= cursor.getShort(6);
						fishDB.categoryID= cursor.getShort(7);
						fishDB.virtualItemID= cursor.getShort(8);
						// If column 9 cannot be read, the fish is still added, with isBubbleFish
						// left at the FishDB default.
						try{
							fishDB.isBubbleFish= cursor.getInt(9);
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}
						retrnVal.add(fishDB);
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
		} finally{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retrnVal;
	}

	/**
	 * Returns null if db is unusable or the query fails before the list exists, an empty list when
	 * the tank has no fish, and the rows read so far if a later row fails.
	 */
	public ArrayList<FishDB> getFishesOfNormalTank(int normalTankID) {
		ArrayList<FishDB> fishes = null;

		String sql = null;
		Cursor c = null;
		FishDB aFish = null;

		try {
			if (db == null || !db.isOpen())
				return fishes;

			sql = "select * from Fish where   tank_id = ? ";
			c = db.rawQuery(sql, new String[] { String.valueOf(normalTankID) });

			// Sized from the row count; the extra slot keeps the capacity above zero for an empty
			// result.
			fishes = new ArrayList<FishDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return fishes;

			do {
				aFish = new FishDB();

				// Columns are read by position from select *, so this order must match the Fish
				// table's column order.
				aFish.primaryKey = c.getInt(0);
				aFish.name = c.getString(1);
				aFish.birthTime = c.getLong(2);
				aFish.lastFedTime = c.getLong(3);
				aFish.isBreedable = c.getInt(4);
				aFish.tankID = c.getInt(5);
				aFish.storeID = c.getShort(6);
				aFish.categoryID = c.getShort(7);
				aFish.virtualItemID = c
						.getShort(8);
				
				// Read on its own so a failure here leaves isBubbleFish at its default but still
				// adds the fish; without this guard one bad column would end the whole list.
				try{
					aFish.isBubbleFish = c.getInt(9);
				}
				catch(Exception e)
				{
					GapiLog.e("UserDBHelper", e);
				}

				fishes.add(aFish);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return fishes;
	}

	/**
	 * Same rules as getFishesOfNormalTank, except a failure reading column 9 ends the loop and
	 * returns only the fish added before it.
	 */
	public ArrayList<FishDB> getAllFishes() {
		ArrayList<FishDB> fishes = null;

		String sql = null;
		Cursor c = null;
		FishDB aFish = null;

		try {
			if (db == null || !db.isOpen())
				return fishes;

			sql = "select * from Fish";
			c =db.rawQuery(sql,null);

			fishes = new ArrayList<FishDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return fishes;

			do {
				aFish = new FishDB();

				aFish.primaryKey = c.getInt(0);
				aFish.name = c.getString(1);
				aFish.birthTime = c.getLong(2);
				aFish.lastFedTime = c.getLong(3);
				aFish.isBreedable = c.getInt(4);
				aFish.tankID = c.getInt(5);

				aFish.storeID = c.getShort(6);
				aFish.categoryID = c.getShort(7);
				aFish.virtualItemID = c
						.getShort(8);
				aFish.isBubbleFish = c.getInt(9);

				fishes.add(aFish);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return fishes;
	}

	/**
	 * Unlike the other reads, this returns null on any exception, so callers must tell that apart
	 * from an empty list.
	 */
	public ArrayList<ActiveEventDB> getPendingGiftEvents(
			int serverEventVersion, String serverEventLeaderboardId) {

		// A null id is compared as "-1", so rows whose leaderboard version is "-1" are also left
		// out.
		if (serverEventLeaderboardId == null)
			serverEventLeaderboardId = "-1";

		ArrayList<ActiveEventDB> activveEvents = new ArrayList<ActiveEventDB>();

		ActiveEventDB rewardEventDB = null;

		Cursor cursor = null;
		try {
			if (db == null || !db.isOpen())
				return activveEvents;
			StringBuilder sql = new StringBuilder();
			// The version is an int appended to the text; the leaderboard id is bound through the
			// placeholder.
			sql.append("select * from active_event_table"
					+ "  where event_status"
					+ " != 4" + " AND "
					+ "event_version" + " != "
					+ serverEventVersion + " AND "
					+ "event_leaderboard_version" + " != ?");

			cursor = db.rawQuery(sql.toString(),
					new String[] { serverEventLeaderboardId });
			if (!cursor.moveToFirst())
				return activveEvents;
			do {
				rewardEventDB = new ActiveEventDB();

				/**** fetch the column index as per the activeEvent database *****/
				int pkColumnIndex = cursor
						.getColumnIndex("primaryKey");
				int eventVersionColumnIndex = cursor
						.getColumnIndex("event_version");
				int eventInstance = cursor
						.getColumnIndex("event_instance_no");
				int eventLeaderboardColumnIndex = cursor
						.getColumnIndex("event_leaderboard_version");
				int eventRefundedColumnIndex = cursor
						.getColumnIndex("event_status");
				int eventRewardsColumnIndex = cursor
						.getColumnIndex("event_rewards");
				int eventNameColumnIndex = cursor
						.getColumnIndex("event_name");
				int eventEndTimeColumnIndex = cursor
						.getColumnIndex("event_end_time");
				int giftDelayIndex = cursor
						.getColumnIndex("event_gifting_delay");

				int rewardTierVersion = cursor
						.getColumnIndex("event_rewards_tier_version");
				int eventUnclaimedRewards = cursor
						.getColumnIndex("event_unclaimed_rewards");
				int isEventActive = cursor
						.getColumnIndex("is_active");

				rewardEventDB.setPrimaryKey(cursor.getInt(pkColumnIndex));
				rewardEventDB.setEventVersion(cursor
						.getInt(eventVersionColumnIndex));
				rewardEventDB.setEventInstance(cursor.getInt(eventInstance));

				rewardEventDB
						.setLeaderBoardVersion(cursor
								.getString(eventLeaderboardColumnIndex));

				rewardEventDB.setEventStatusOfRefundedItems(cursor
						.getInt(eventRefundedColumnIndex));

				rewardEventDB.setEventRewards(cursor
						.getString(eventRewardsColumnIndex));

				rewardEventDB.setEventName(cursor
						.getString(eventNameColumnIndex));

				rewardEventDB.setEndTime(cursor
						.getInt(eventEndTimeColumnIndex));
				
				rewardEventDB.setGiftsDelayTime(cursor
						.getInt(giftDelayIndex));

				rewardEventDB.setRewardTierVersion(cursor
						.getShort(rewardTierVersion));

				rewardEventDB.setEventSpecificData(cursor.getString(cursor
						.getColumnIndex("event_specific_data")));
				rewardEventDB.setEventUnclaimedRewards(cursor
						.getString(eventUnclaimedRewards));

				rewardEventDB.setIsActive(cursor.getInt(isEventActive));

				activveEvents.add(rewardEventDB);

			} while (cursor.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return activveEvents;

	}

	/**
	 * Returns null when db is unusable or no row has is_active = 1. If a row fails part way, the
	 * partly filled object is still returned.
	 */
	public ActiveEventDB getActiveEventDB() {
		ActiveEventDB rewardEventDB = null;
		Cursor cursor = null;
		try {
			if (db == null || !db.isOpen())
				return null;
			StringBuilder sql = new StringBuilder();
			sql.append("select * from active_event_table"
					+ "  where is_active"
					+ " = 1");
			cursor = db.rawQuery(sql.toString(), null);

			if (!cursor.moveToFirst())
				return null;
			// every matching row is read; the last one read is returned
			do {
				rewardEventDB = new ActiveEventDB();

				/**** fetch the column index as per the rewardEvent database *****/
				int pkColumnIndex = cursor
						.getColumnIndex("primaryKey");
				int eventVersionColumnIndex = cursor
						.getColumnIndex("event_version");
				int eventInstance = cursor
						.getColumnIndex("event_instance_no");
				int eventLeaderboardColumnIndex = cursor
						.getColumnIndex("event_leaderboard_version");
				int eventRefundedColumnIndex = cursor
						.getColumnIndex("event_status");
				int eventRewardsColumnIndex = cursor
						.getColumnIndex("event_rewards");
				int eventNameColumnIndex = cursor
						.getColumnIndex("event_name");
				int eventEndTimeColumnIndex = cursor
						.getColumnIndex("event_end_time");
				int giftDelayIndex = cursor
						.getColumnIndex("event_gifting_delay");
				int rewardTierVersion = cursor
						.getColumnIndex("event_rewards_tier_version");
				int eventUnclaimedRewards = cursor
						.getColumnIndex("event_unclaimed_rewards");
				int isEventActive = cursor
						.getColumnIndex("is_active");

				rewardEventDB.setPrimaryKey(cursor.getInt(pkColumnIndex));
				rewardEventDB.setEventVersion(cursor
						.getInt(eventVersionColumnIndex));
				rewardEventDB.setEventInstance(cursor.getInt(eventInstance));

				rewardEventDB
						.setLeaderBoardVersion(cursor
								.getString(eventLeaderboardColumnIndex));

				rewardEventDB.setEventStatusOfRefundedItems(cursor
						.getInt(eventRefundedColumnIndex));

				rewardEventDB.setEventRewards(cursor
						.getString(eventRewardsColumnIndex));

				rewardEventDB.setEventName(cursor
						.getString(eventNameColumnIndex));

				rewardEventDB.setEndTime(cursor
						.getInt(eventEndTimeColumnIndex));
				rewardEventDB.setGiftsDelayTime(cursor
						.getInt(giftDelayIndex));

				rewardEventDB.setRewardTierVersion(cursor
						.getShort(rewardTierVersion));

				rewardEventDB.setEventSpecificData(cursor.getString(cursor
						.getColumnIndex("event_specific_data")));
				rewardEventDB.setEventUnclaimedRewards(cursor
						.getString(eventUnclaimedRewards));

				rewardEventDB.setIsActive(cursor.getInt(isEventActive));

			} while (cursor.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rewardEventDB;
	}

	/**
	 * Never returns null: an unusable db, no rows, or a failure all yield the list as it stands.
	 */
	public ArrayList<EventGiftRewardItem> getGlobalGiftRewardItems() {
		ArrayList<EventGiftRewardItem> giftrewardsItems = new ArrayList<EventGiftRewardItem>();
		Cursor cursor = null;
		EventGiftRewardItem eveglrewards = null;
		try {
			if (db == null || !db.isOpen())
				return giftrewardsItems;

			StringBuilder sql = new StringBuilder();
			// The table name must match the schema exactly as spelled here.
			sql.append("select * from " + "gifitng_rewards_table");
			cursor = db.rawQuery(sql.toString(), null);

			if (!cursor.moveToFirst())
				return giftrewardsItems;

			do {

				 eveglrewards = new EventGiftRewardItem();

				// Positional reads; the order must follow the table's column order.
				eveglrewards.setTuplePrimarykey(cursor.getInt(0));
				eveglrewards.setRewardType(cursor.getString(1));
				eveglrewards.setUnusedItemPrimaryKey(cursor.getInt(2));
				eveglrewards.setCurrencyValue(cursor.getInt(3));

				eveglrewards.setStoreId(cursor.getInt(4));

				eveglrewards.setCatId(cursor.getInt(5));

				eveglrewards.setVirtualItemId(cursor.getInt(6));

				eveglrewards.setSenderName(cursor
						.getString(7));
				eveglrewards.setRefundedItemName(cursor
						.getString(8));

				eveglrewards.setPercentage(cursor
						.getString(9));
				giftrewardsItems.add(eveglrewards);

			} while (cursor.moveToNext());
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return giftrewardsItems;

	}
	
	
	/**
	 * Returns null if db is unusable, otherwise plants of the tank ordered by primaryKey, so
	 * repeated reads give the same order.
	 */
	public ArrayList<PlantDB> getPlants(int tankID) {
		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			// The int tank id is appended to the text, not bound as a parameter.
			sql = "select * from Plant"
					+ " where  tank_id"
					+ "=" + tankID + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				// X and Y come from columns 9 and 10; columns 1 and 2 are not read.
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c
						.getShort(7));
				aPlant.setZIndex(c.getShort(8));

				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}

	/**
	 * Same query and column mapping as getPlants.
	 */
	public ArrayList<PlantDB> getPlantsOfNormalTank(int normalTankID) {

		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			sql = "select * from Plant"
					+ " where  tank_id"
					+ "=" + normalTankID + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c.getShort(7));
				aPlant.setZIndex(c.getShort(8));

				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}

	/**
	 * Every plant in every tank, ordered by primaryKey; same null and partial-list rules as
	 * getPlants.
	 */
	public ArrayList<PlantDB> getAllPlants() {

		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			sql = "select * from " + "Plant" + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c
						.getShort(7));
				aPlant.setZIndex(c.getShort(8));
				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}


    /**
     * Returns null if the database is unavailable, or if the query fails before the list is
     * created. Returns an empty list when no rows match.
     */
    public ArrayList<PlantDB> getPlantsFromFlEventPlantsTable()
    {
        Cursor cursor  = null;
        ArrayList<PlantDB> plantsArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("fl_event_plant_");
                query.append(" where ");
                // In SQL, a NULL pre_added makes this test NULL rather than true, so rows with
                // NULL pre_added are left out as well as rows equal to 1.
                query.append("pre_added !=1");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                // Capacity is the row count plus one, so 5 rows give capacity 6. It only sizes the
                // list; the row count still decides how many entries are added.
                plantsArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        PlantDB plantDB = new PlantDB();
                        // Columns are read by position, so this depends on the table's column
                        // order. Here scaled X and Y sit at 9 and 10, and columns 1 and 2 are
                        // skipped. Reordering the schema changes what each setter gets, with no
                        // error.
                        plantDB.setPrimaryKey(cursor.getInt(0));
                        plantDB.setScaledX(cursor.getInt(9));
                        plantDB.setScaledY(cursor.getInt(10));
                        plantDB.setDirection(cursor.getInt(3));
                        plantDB.setTankID(cursor.getInt(4));
                        plantDB.setStoreID(cursor.getShort(5));
                        plantDB.setCategoryID(cursor.getShort(6));
                        plantDB.setVirtualItemID(cursor.getShort(7));
                        plantDB.setZIndex(cursor.getShort(8));
                        plantDB.setIsPreAdded(cursor.getInt(11));
                        plantsArray.add(plantDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // An exception inside the loop lands here, and the list is returned holding only the
            // rows added before the failure.
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return plantsArray;
    }


	/**
	 * Returns the primaryKey of the first matching row. Returns -1 when nothing matches, the
	 * database is unavailable, or the query throws.
	 */
	public int getPlant(int StoreID ,int CategoryID ,
			int VirtualItemID,int TankID)
	{
		
		int PlantID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				// The arguments are ints, so they are written in as numeric literals. With no
				// ORDER BY, SQLite does not fix which row comes first when several match.
				String sql = "select primaryKey from Plant where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID+" AND tank_id = "+TankID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					PlantID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			// Runs on every path, including the early return of -1 from the catch block, so the
			// cursor is always released.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return PlantID;
	}


	public int getBrick(int StoreID ,int CategoryID ,
			int VirtualItemID)
	{
		
		int BrickID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from FoodBrick where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return BrickID;
	}
	/**
	 * Matches on store_id alone, so any category or virtual item in that store can be returned.
	 * With several rows, which one comes first is unspecified.
	 */
	public int getBrick(int StoreID )
	{
		
		int BrickID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from FoodBrick where store_id = "+StoreID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return BrickID;
	}


	public int getDecoration(int StoreID ,int CategoryID ,
			int VirtualItemID,int TankID)
	{
		
		int DecorationID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from Decoration where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID+" AND tank_id = "+TankID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					DecorationID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return DecorationID;
	}
	/**
	 * Returns the decorations of one tank, ordered by primaryKey. Returns null if the database is
	 * unavailable, or an empty list when the tank has none.
	 */
	public ArrayList<DecorationDB> getDecorations(int tankID) {
		DecorationDB decorationDB;

		Cursor cursor = null;
		ArrayList<DecorationDB> decorationArray = null;
		try {
			if ((db != null) && (db.isOpen())) {
				String selectQuery = "select * from"
						+ " " + "Decoration" + " where " + " "
						+ "tank_id" + "=" + tankID +
						" order by " + "primaryKey";
				cursor = db.rawQuery(selectQuery, null);
				decorationArray = new ArrayList<DecorationDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {

					do {
						decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						// Decoration rows keep scaled X and Y at 10 and 11, one place later than
						// in the plant tables, because column 8 holds the shower flag and column 9
						// the z-index.
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));

						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}


	/**
	 * Runs the same query and column mapping as getDecorations.
	 */
	public ArrayList<DecorationDB> getDecorationsOfNormalTank(int tankID) {
		DecorationDB decorationDB;

		Cursor cursor = null;
		ArrayList<DecorationDB> decorationArray = null;
		try {
			if ((db != null) && (db.isOpen())) {
				String selectQuery = "select * from"
						+ " " + "Decoration" + " where " + " "
						+ "tank_id" + "=" + tankID +
						" order by " + "primaryKey";
				cursor = db.rawQuery(selectQuery, null);
				decorationArray = new ArrayList<DecorationDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {

					do {
						decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));

						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}

	/**
	 * Covers every tank; the rows are not filtered by tank_id.
	 */
	public ArrayList<DecorationDB> getAllDecorations()
    {
        Cursor cursor  = null;
        ArrayList<DecorationDB> decorationArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("Decoration");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                decorationArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        DecorationDB decorationDB = new DecorationDB();
                        decorationDB.setPrimaryKey(cursor.getInt(0));
                        decorationDB.setScaledX(cursor.getInt(10));
                        decorationDB.setScaledY(cursor.getInt(11));
                        decorationDB.setDirection(cursor.getInt(3));
                        decorationDB.setTankID(cursor.getInt(4));
                        decorationDB.setStoreID(cursor.getShort(5));
                        decorationDB.setCategoryID(cursor.getShort(6));
                        decorationDB.setVirtualItemID(cursor.getShort(7));
                        decorationDB.isShowerAble(cursor.getInt(8));
                        decorationDB.setZIndex(cursor.getInt(9));
                        decorationArray.add(decorationDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return decorationArray;
    }


	/**
	 * Reads four more columns (12 to 15) than the Decoration mapping. If the table has fewer than
	 * 16 columns, the first row throws and the caught exception leaves an empty list.
	 */
	public ArrayList<DecorationDB> getAllDecorationsFromFlEventDecorationTable()
	{
		Cursor cursor  = null;
		ArrayList<DecorationDB> decorationArray = null;
		try
		{
			if((db != null) && (db.isOpen())){

				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append("fl_event_decoration_");
				query.append(" where ");
				query.append("pre_added !=1");
				query.append(" order by primaryKey");
				cursor = db.rawQuery(query.toString(), null);
				decorationArray = new ArrayList<>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						DecorationDB decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));
						decorationDB.setIsSpecialDecoration(cursor.getInt(12));
						decorationDB.setDestinationX(cursor.getInt(13));
						decorationDB.setDestinationY(cursor.getInt(14));
						decorationDB.setIsAdded(cursor.getInt(15));
						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}
				}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}


    /**
     * Unlike getPlantsFromFlEventPlantsTable, this keeps pre-added rows and does not read column
     * 11 into isPreAdded.
     */
    public ArrayList<PlantDB> getAllPlantsFromFlEventPlantTable()
    {
        Cursor cursor  = null;
        ArrayList<PlantDB> plantsArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("fl_event_plant_");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                plantsArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        PlantDB plantDB = new PlantDB();
                        plantDB.setPrimaryKey(cursor.getInt(0));
						plantDB.setScaledX(cursor.getInt(9));
						plantDB.setScaledY(cursor.getInt(10));
                        plantDB.setDirection(cursor.getInt(3));
                        plantDB.setTankID(cursor.getInt(4));
                        plantDB.setStoreID(cursor.getShort(5));
                        plantDB.setCategoryID(cursor.getShort(6));
                        plantDB.setVirtualItemID(cursor.getShort(7));
                        plantDB.setZIndex(cursor.getInt(8));
                        plantsArray.add(plantDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return plantsArray;
    }


	/**
	 * Reads every row of tf_special_items_1 with no ordering. Columns are looked up by name, so
	 * their order in the table does not matter.
	 */
	public ArrayList<ClamDB> getAllClams() {
		Cursor cursor = null;
		ArrayList<ClamDB> clamsArray = null;
		try {
			if ((db != null) && (db.isOpen())) {

				StringBuilder query = new StringBuilder();

				query.append("select * from ");
				query.append("tf_special_items_1");
				cursor = db.rawQuery(query.toString(), null);
				clamsArray = new ArrayList<>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						ClamDB clamDB = new ClamDB();
						// getColumnIndex gives -1 for a missing column, and reading index -1
						// throws. The catch then returns the clams read so far.
						clamDB.setPrimaryKey(cursor.getInt(cursor
								.getColumnIndex("primaryKey")));
						clamDB.setScaledX(cursor.getInt(cursor
								.getColumnIndex("scaledx")));
						clamDB.setScaledY(cursor.getInt(cursor
								.getColumnIndex("scaledy")));
						clamDB.setTankID(cursor.getInt(cursor
								.getColumnIndex("tank_id")));
						clamDB.setStoreID(cursor.getShort(cursor
								.getColumnIndex("store_id")));
						clamDB.setCategoryID(cursor.getShort(cursor
								.getColumnIndex("category_id")));
						clamDB.setVirtualItemID(cursor.getShort(cursor
								.getColumnIndex("virtualitem_id")));
						clamDB.setIsClamOpened(cursor.getShort(cursor
								.getColumnIndex("is_clam_opened")));
						clamDB.setStartTime(cursor.getInt(cursor
								.getColumnIndex("clam_start_time")));
						clamDB.setShowOpenMePopUp(cursor.getInt(cursor
								.getColumnIndex("show_open_me_pop_up")));
						clamDB.setIsFree(cursor.getShort(cursor
								.getColumnIndex("is_free_item")));
						clamsArray.add(clamDB);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return clamsArray;
	}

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
						if (item != null && !item.isLocal() && item.getPath().equals("")) {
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
						if (item != null && !item.isLocal() && item.getPath().equals("")) {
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
						if (item != null && !item.isLocal() && item.getPath().equals("")) {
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
						if (item != null && !item.isLocal() && item.getPath().equals("")) {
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

		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				short store_id;
				short category_id;
				short virtualItem_id;
				// Bred fish are always looked up in store 2, category 0, with only the item id
				// taken from column 3.
				store_id = (short) 2;
				category_id = (short) 0;

				cursor = db.rawQuery("select * from BreededFish", null);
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
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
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
							.getStoreCatogoryModel(categoryID);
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
						virtualItem = virtualItem == null ? null : TapFishUtil.getVirtualItem(storeID,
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
		} finally {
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
									long fishAgeTillTimeOfDeath = ( fishDb.lastFedTime - fishDb.birthTime )+ FishGameConstants.DEAD_TIME;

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
				status = (int) db.insert("tp_events_record", null, values) != -1;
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
	    int[] fishIds = null;
        String dbPath = "/data/data/com.zaldano.dreamfishseasons/download/stores/";
       // This local handle opens the store's own database file and hides the db field, so the user
       // database is neither used nor closed here.
       SQLiteDatabase db = null;
       Cursor cur = null;
       try
       {
           if(filteredFish != null)
           {
               fishIds = new int[filteredFish.size()];
               for(int i = 0; i < filteredFish.size(); i++){
                   FishDB fishDB = filteredFish.get(i);
                   fishIds[i] = fishDB.virtualItemID;
               }
           }
           String query = null;
           StoreModel model = GapiConfig.getInstance().getStoreModel((short) 2);
           String values = (fishIds != null) ? getInValues(fishIds) : "";
           // The result is rebuilt from the query, so clearing it here makes any later failure
           // return null rather than the input ids.
           fishIds = null;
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
               fishIds = new int[cur.getCount()];
               // The cursor starts before the first row, so this first move lands on row 0. The
               // array is sized by getCount, so each row is read exactly once, and an empty result
               // gives a zero-length array.
               cur.moveToNext();
               for(int i=0; i<fishIds.length; i++)
               {
                   fishIds[i] = cur.getInt(cur.getColumnIndex("py"));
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
       return fishIds;
   }
	public String getInValues(int[] ids)
	{
	    String values = "";
	    for(int i=0; i<ids.length;i++){
	        values = values +ids[i];
	        if(i != ids.length-1){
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

	/**
	 * This will breed the fish and insert it into the database
	 */
	public boolean insertMysteryBreededFish(short fish1, short fish2, short childfish,short currentCost)
	{
		return insertBreededFish(fish1, fish2, childfish);
	};

	public boolean updateMysteryBreedTank(int cageId, BreedingTank aBreedTank)
	{
		return updateBreedTank("mysteryBreedTanks", cageId, aBreedTank);
	}

	public boolean setMysteryCageUnlockedAndUpdateUser(int cageId,BreedingTank aBreedTank)
	{
		boolean result = false;
		if(this.db != null)
		{
			try
			{
				if(this.db.isOpen())
				{
					// The user update runs inside this transaction. If either step throws,
					// setTransactionSuccessful is skipped and endTransaction rolls back the writes
					// made through this db, so a cage is never left unlocked with the user
					// unsaved. Note that a false unlock result alone does not roll back.
					db.beginTransaction();
					result = this.setBreedingCageUnlocked("mysteryBreedTanks", cageId, aBreedTank);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}	
			}catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				result = false;
			}
			finally
			{
				// endTransaction is only called on an open db, because calling it after the db was
				// closed would throw from inside finally.
				if(this.db.isOpen())
					db.endTransaction();
			}
		}
		return result;
	}

	public HashMap<String, TFBreedingEventRewardModel> db_getDataFromBreedingEventRewardTable()
	{
		Cursor cursor = null;
		HashMap<String, TFBreedingEventRewardModel> retValue = null;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				String daltaQuery = "SELECT dbid, event_id, reward_item_id, count, is_claimed FROM tp_breed_event_reward";
				cursor = db.rawQuery(daltaQuery, null);
				// Okay to alloc size cursor count + 1
				retValue = new HashMap<String, TFBreedingEventRewardModel>(cursor.getCount() + 1);
				if(cursor.moveToFirst())
				{
					final int DBID_INDEX = cursor.getColumnIndex("dbid");
					final int EVENTID_INDEX = cursor.getColumnIndex("event_id");
					final int REWARDITEMID_INDEX = cursor.getColumnIndex("reward_item_id");
					final int REWARDCOUNT_INDEX = cursor.getColumnIndex("count");
					final int ISCLAIMED_INDEX = cursor.getColumnIndex("is_claimed");
					do
					{
						TFBreedingEventRewardModel aBreedingEventRewardModel = new TFBreedingEventRewardModel();
						aBreedingEventRewardModel.dbId = cursor.getInt(DBID_INDEX);
						aBreedingEventRewardModel.eventId = cursor.getInt(EVENTID_INDEX);
						aBreedingEventRewardModel.offspringId = cursor.getString(REWARDITEMID_INDEX);
						aBreedingEventRewardModel.offspringCount = cursor.getInt(REWARDCOUNT_INDEX);
						int anIsCliamedInt = cursor.getInt(ISCLAIMED_INDEX);
						// Only exactly 1 counts as claimed; any other stored value reads as false.
						aBreedingEventRewardModel.isClaimed = (anIsCliamedInt == 1) ? true : false;
						String rewardItemId =  aBreedingEventRewardModel.dbId + "";
						// Keyed by dbid, not reward_item_id, so each reward row gets its own entry
						// even when rows share an item.
						retValue.put(rewardItemId, aBreedingEventRewardModel);
						
					}while(cursor.moveToNext());
				}
			}

		}catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retValue;
	}

	public HashMap<String, TFBreedingEventModel> db_getDataFromBreedingEventTable()
	{
		HashMap<String, TFBreedingEventModel>  retValue = null;
		Cursor cursor = null;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				String daltaQuery ="SELECT event_id,version,is_completed,traps_json FROM tp_breed_event";
				cursor = db.rawQuery(daltaQuery, null);
				// Okay to alloc size cursor count + 1
				retValue = new HashMap<String, TFBreedingEventModel>(cursor.getCount() + 1);
				if(cursor.moveToFirst())
				{
					final int EVENTID_INDEX = cursor.getColumnIndex("event_id");
					final int VERSION_INDEX = cursor.getColumnIndex("version");
					final int ISCOMPLETED_INDEX = cursor.getColumnIndex("is_completed");
					final int TRAPS_JSON_INDEX = cursor.getColumnIndex("traps_json");
					do
					{
						TFBreedingEventModel aBreedingEventModel = new TFBreedingEventModel();
						aBreedingEventModel.eventId = cursor.getInt(EVENTID_INDEX);
						aBreedingEventModel.version = cursor.getInt(VERSION_INDEX);
						int anIsCompletedInt = cursor.getInt(ISCOMPLETED_INDEX);
						aBreedingEventModel.isCompleted = (anIsCompletedInt == 1) ? true : false;
						aBreedingEventModel.trapsInfoJSON = cursor.getString(TRAPS_JSON_INDEX);
						//Populate trapsInfo hash maps by using its json.
						aBreedingEventModel.updateTrapsInfoHashMapFromJson();
						// Keyed by event_id, so a repeated event id keeps only the last row read.
						String eventId =  aBreedingEventModel.eventId + "";
						retValue.put(eventId, aBreedingEventModel);
						
					}while(cursor.moveToNext());
				}
			}

		}catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retValue;
	}

	public int db_insertDBModel(TFDBModelBaseClass aDBModel)
	{
		int retValue = -1;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				ContentValues dataValues = aDBModel.getInsertContentValues();
				String TABLE_NAME = aDBModel.getTableName();
				// Returns the new row id cast to int, or -1 when the db is unavailable, the insert
				// fails, or an exception is thrown.
				retValue = (int)this.db.insert(TABLE_NAME, null, dataValues);
			}
		}catch(Exception ex)
		{
			GapiLog.e("UserDBHelper", ex);
			retValue = -1;
		}
		
		return retValue;
	}

	public int setBreedingEventRewardClaimedAndUpdateUser(TFDBModelBaseClass aDBModel)
	{
		int retValue = -1;
		if(this.db != null)
		{
			try
			{
				if(this.db.isOpen())
				{
					// The claim and the user update commit or roll back together. A return of 0,
					// meaning no row matched the where clause, is still committed; only an
					// exception gives -1 and rolls back.
					db.beginTransaction();
					retValue = this.setBreedingEventRewardClaimed(aDBModel);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}	
			}catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				retValue = -1;
			}
			finally
			{
				if(this.db.isOpen())
					db.endTransaction();
			}
		}
		return retValue;
	}
	private int setBreedingEventRewardClaimed(TFDBModelBaseClass aDBModel)
	{
		int retValue = -1;
		if(this.db != null && this.db.isOpen())
		{
			ContentValues dataValues = aDBModel.getInsertContentValues();// Insert values are reused for the update
			String TABLE_NAME = aDBModel.getTableName();
			String whereClause = aDBModel.getUpdateWhereClause();
			// There is no try here, so exceptions reach the calling transaction wrapper, which
			// then skips commit. Returns rows changed: 0 if the where clause matches nothing, -1
			// only when the db is null or closed.
			retValue = this.db.update(TABLE_NAME, dataValues, whereClause, null);
		}
		
		return retValue;
	}

	public int db_updateDBModel(TFDBModelBaseClass aDBModel)
	{
		int retValue = -1;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				ContentValues dataValues = aDBModel.getInsertContentValues();// Insert values are reused for the update
				String TABLE_NAME = aDBModel.getTableName();
				String whereClause = aDBModel.getUpdateWhereClause();
				// Returns rows changed, which is 0 when no row matches. -1 means the db was
				// unavailable or an exception was thrown.
				retValue = this.db.update(TABLE_NAME, dataValues, whereClause, null);
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			retValue = -1;
		}
		return retValue;
	}

	public void db_deleteDBModel(TFDBModelBaseClass aDBModel)
	{
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				String deleteQuery = aDBModel.getDeleteQuery();
				// Errors are only logged, so the caller cannot tell whether the row was removed.
				this.db.execSQL(deleteQuery);
			}
		}catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
		}
	}
	
	/**
	 * Create inApps gift table in database
	 * TABLE VALUES [id,gift virtual item,gift time,bundle type]
	 */
	
	public boolean createGoogleInAppPurchaseGiftTable(SQLiteDatabase selectedDB)
	{
		boolean result=false;
		// "if not exists" makes repeated calls harmless; true is returned whether the table was
		// created now or already existed.
		String query = "create table if not exists googleinapp_giftrecord"
				+ " (id integer not null primary key autoincrement" + " , giftvirtualitem text, gifttime long " +
				",bundletype text)";
		if (selectedDB != null && selectedDB.isOpen())
		{
			try {
				selectedDB.execSQL(query);
				result=true;
			} catch (SQLException e) 
			{
				GapiLog.e("UserDBHelper", e);
				result=false;
			}
		}
		return result;	
	}
	
	
	/**
	 * this method will check if the table exist in database or not
	 * @param TableName
	 * @param selectedDB
	 * @return true if the table exists
	 */
	public boolean isTableExist(String TableName, SQLiteDatabase selectedDB)
	{
		boolean flagTableExist=false;
		Cursor cursor=null;
		if (selectedDB != null && selectedDB.isOpen())
		{
			
			try
			{
				String querIsTableExist="SELECT name FROM sqlite_master WHERE type='table' AND name=?";
				// String.valueOf turns a null name into the text "null", so the lookup runs
				// instead of failing on a null argument.
				cursor = selectedDB.rawQuery(querIsTableExist, new String[]{String.valueOf(TableName)});

				// if table exist
				if (cursor != null && cursor.moveToFirst())
				{
					flagTableExist=true;
				}
				else
					flagTableExist=false;
			} 
			catch (SQLException e) 
			{
				GapiLog.e("UserDBHelper", e);
				flagTableExist=false;
			}
			finally
			{
				if(cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
			
		}
		return flagTableExist;
	}

	/**
	 * this method will insert the gift item into database
	 * if successfully inserted return true else false
	 */

	public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo obj)
	{
		// Uses this helper's own db; the overload takes a db for callers working on a different
		// connection.
		return insertGoogleInAppPurchaseGiftRecord(obj,db);
		
	}
	
	/**
	 * this method will insert the gift item into database
	 * if successfully inserted return true else false
	 * @param InappGiftObj
	 * @param selectedDB
	 */

	public boolean insertGoogleInAppPurchaseGiftRecord(GoogleInappGiftInfo InappGiftObj,SQLiteDatabase selectedDB)
	{
		boolean result=false;
		if (selectedDB != null && selectedDB.isOpen())
		{
			try
			{
				ContentValues cv =new  ContentValues();
				cv.put("giftvirtualitem", InappGiftObj.getGiftVirtualItem());
				cv.put("gifttime", InappGiftObj.getGiftTime());
				cv.put("bundletype",InappGiftObj.getBundleType());
				long status = selectedDB.insert("googleinapp_giftrecord", null, cv);
				// insert returns -1 on failure, so only a positive row id counts as inserted.
				if(status >0)
				{
					result=true;
				}
			} 
			catch (SQLException ex)
			{
				GapiLog.e("UserDBHelper", ex);
				result=false;
			}
			
		}
		return result;	
	}
	
	/**
	 * This method will return all the gift object from database
	 */

	public ArrayList<GoogleInappGiftInfo> getAllGoogleInAppPurchaseGift()
	{
		ArrayList<GoogleInappGiftInfo> list=null;
		Cursor cursor = null;
		GoogleInappGiftInfo obj;
		String strSQLForGiftsViewQuery = "select * from googleinapp_giftrecord";
		if (this.db != null && this.db.isOpen()) 
		{
			try
			{
				cursor = this.db.rawQuery(strSQLForGiftsViewQuery, null);
				
				// The list is created only when a row exists, so an empty table returns null, not
				// an empty list, unlike the breeding event getters.
				if( cursor != null && cursor.moveToFirst() )
				{
					list= new ArrayList<GoogleInappGiftInfo>(cursor.getCount());
					do
					{
						obj=new GoogleInappGiftInfo();
						obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
						obj.setGiftTime(cursor.getLong(cursor.getColumnIndex("gifttime")));
						obj.setGiftVirtualItem(cursor.getString(cursor.getColumnIndex("giftvirtualitem")));
						obj.setBundleType(cursor.getString(cursor.getColumnIndex("bundletype")));
						list.add(obj);
					}while(cursor.moveToNext());
				}
			}
			catch(SQLException ex)
			{
				
				GapiLog.e("UserDBHelper", ex);
			}
			finally
			{
				if(cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * this method will delete the item from db.
	 */

	public boolean deleteGoogleInAppPurchase(GoogleInappGiftInfo obj)
	{
		boolean result=false;
		try {
			if(db!=null && db.isOpen())
			{
				// Both the id and the gift item must match before a row is deleted.
				String whereClause ="id"+" = ? "+" AND giftvirtualitem"+" = ?";
				long stat=db.delete("googleinapp_giftrecord", whereClause, new String[]{String.valueOf(obj.getId()),obj.getGiftVirtualItem()});
				if(stat >0)
				{
					result=true;
				}
				else
				{
					result=false;
				}
			}
		} catch (SQLException e) 
		{
			GapiLog.e("UserDBHelper", e);
			result=false;
		}
		return result;
	}
	
	/**
	 * This is the quest handler method. insert the quest in "tp_quest_info" table 
	 * @param questId
	 * @param questInfo
	 * @param questStatus
	 * @return true if the row was inserted
	 */
	public boolean db_addQuest(int questId,String questInfo,int questStatus) 
	{
		boolean status=false;
			try 
			{
				if(this.db !=null && this.db.isOpen())
				{
					ContentValues cv =new  ContentValues();
					cv.put("quest_id", questId);
					cv.put("quest_info", questInfo);
					cv.put("quest_status", questStatus);
					
					int id = (int) this.db.insert("tp_quest_info", null, cv);
					
					// insert returns -1 on failure and row ids start at 1, so a positive id is the
					// only success.
					if(id > 0)
					{
						status = true;
					}else
					{
						status = false;
					}
					
				}
			}catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
			}
		return status;
	}
	
	/**
	 * This is the quest handler method. update the user Quest database
	 * with updated Quest Info String Value and its questStatus
	 * @param questInfo
	 * @return boolean success status
	 */
	public boolean setQuestRewardClaimedAndUpdateUser(int questId, String questInfo,int questStatus) 
	{
		boolean status = false;
		if(this.db != null)
		{
			try
			{
				if(this.db.isOpen())
				{
					// The quest row and the user update commit together. An update matching no
					// quest_id returns false but is still committed; only an exception rolls back.
					db.beginTransaction();
					status = setQuestRewardClaimed( questId,  questInfo, questStatus);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			}catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
				status = false;
			}
			finally
			{
				if(this.db.isOpen())
					db.endTransaction();
			}
		}
		return status;
	}
	
	protected boolean setQuestRewardClaimed(int questId, String questInfo,int questStatus) 
	{
		// Runs against this helper's db without its own transaction;
		// setQuestRewardClaimedAndUpdateUser adds one.
		return setQuestRewardClaimed(questId,  questInfo,  questStatus,db);

	}
	protected boolean setQuestRewardClaimed(int questId, String questInfo,int questStatus,SQLiteDatabase selectedDb) 
	{
		boolean status = false;
		
		ContentValues contentValues;
		if(selectedDb != null && selectedDb.isOpen()){
			contentValues = new ContentValues();
			contentValues.put("quest_info", questInfo);
			contentValues.put("quest_status", questStatus);
		
			// There is no try here, so the transaction wrapper sees the exception and rolls back.
			// True only when at least one row has this quest_id.
			int rowNo = selectedDb.update("tp_quest_info", contentValues, " quest_id=" + questId, null);
			if(rowNo > 0)
			{
				status = true;
			}else
			{
				status = false;
			}
		}
		return status;
	}
	
	public boolean db_updateQuest(int questId, String questInfo,int questStatus)
	{
		return db_updateQuest(  questId, questInfo, questStatus, db);
	}

	/**
	 * This is the quest handler method. update the user Quest record in database
	 * with updated Quest Info String Value 
	 * @param questInfo
	 * @return boolean success status
	 */
	protected boolean db_updateQuest(int questId, String questInfo,int questStatus,SQLiteDatabase selectedDb) 
	{
		boolean status = false;
		if(selectedDb != null)
		{
			try
			{
				if(selectedDb.isOpen())
				{
					ContentValues contentValues;
					contentValues = new ContentValues();
					contentValues.put("quest_info", questInfo);
					contentValues.put("quest_status", questStatus);
				
					int rowNo = selectedDb.update("tp_quest_info", contentValues, " quest_id=" + questId, null);
					if(rowNo > 0)
					{
						status = true;
					}else
					{
						status = false;
					}
				}
			}catch (Exception e) 
			{
				GapiLog.e("UserDBHelper", e);
			}
			
		}
		return status;
	}
	
	/**
	 * This is the quest handler method. it fetches the user's quest records
	 * that have a matching quest store item
	 * @return quests keyed by quest id
	 */
	public HashMap<String, TFQuestModel> db_getUserQuestData() 
	{
		Cursor cursor = null;
		HashMap<String, TFQuestModel> retValue = null;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				String deltaQuery ="SELECT quest_id,quest_info,quest_status FROM tp_quest_info";
				cursor = db.rawQuery(deltaQuery, null);
				// Okay to allocate size cursor count + 1
				retValue = new HashMap<String, TFQuestModel>(cursor.getCount() + 1);
				if(cursor.moveToFirst())
				{
					final int QUEST_ID_INDEX = cursor.getColumnIndex("quest_id");
					final int QUEST_INFO_INDEX = cursor.getColumnIndex("quest_info");
					do
					{
						TFQuestModel questModel = null;
						int questId = cursor.getInt(QUEST_ID_INDEX);
						String questInfo = cursor.getString(QUEST_INFO_INDEX);
						questModel = TFQuestModel.getTFQuestModel(questId, questInfo);
						// Rows whose info cannot be turned into a model, or whose quest has no
						// store item, are left out of the result.
						if(questModel != null)
						{
							TFQuestStoreItem storeItem = TFQuestHandler.getInstance().getQuestStoreItem(questModel.questId + "");
							if(storeItem != null)
							{
								String questIdStr =  questModel.questId + "";
								// Keyed by the model's questId; two rows with the same id leave
								// only the later one.
								retValue.put(questIdStr, questModel);
							}
						}
					}while(cursor.moveToNext());
				}
			}

		}catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return retValue;
	}
	

	/**
	* This method will check for record if it exist in tf_InAppLog table
	* @param tid
	* @return true if exactly one record matches
	*/
	public boolean tfInappLogger_doesRecordExist(String tid)
	{
		boolean retValue = false;
		Cursor cursor = null;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				String deltaQuery ="select tid from tf_InAppLog where tid = ?";
				cursor = db.rawQuery(deltaQuery, new String[]{tid});
				// Exactly one match is needed. Zero or duplicate rows with this tid both give
				// false, as does any exception.
				if(cursor.getCount() == 1)
					retValue = true;
			}
		}
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			return false;
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retValue;
	}
	
	/**
	 * This method will insert record into database for inapp logger
	 * @param InappLogObj
	 * @return the inserted row id
	 */

	public int tfInappLogger_Insert(InAppLogger InappLogObj)
	{
		int tid = 0;
		try
		{
			if(this.db != null && this.db.isOpen())
			{
				ContentValues cv =new  ContentValues();
				cv.put("requestId", InappLogObj.getRequestId());
				cv.put("productId", InappLogObj.getProductId());
				cv.put("actionSource",InappLogObj.getActionSource());
				cv.put("status",InappLogObj.getStatus());
				cv.put("actionTime",InappLogObj.getActionTime());
				cv.put("userInfo",InappLogObj.getUserInfo());
				cv.put("orderId", InappLogObj.getOrderId());
				cv.put("transactionId",InappLogObj.getTransactionId());
				cv.put("notificationId",InappLogObj.getNotificationId());
				cv.put("exceptionTrace",InappLogObj.getExceptionTrace());
				// insert gives -1 on failure. A null or closed db or an exception gives 0 instead,
				// so both 0 and -1 mean no row.
				tid = (int) db.insert("tf_InAppLog", null, cv);
			}
		}
		catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			tid = 0;
		}
		return tid;
	}

	/**
	 * This method will update tf_InAppLog
	 * @return true if exactly one row was updated
	 */
	public boolean tfInappLogger_Update(String tid, String fieldName, String fieldValue) 
	{
		// Passes null as the status value, so only the single named field is updated.
		return tfInappLogger_Update( tid,  fieldName,  fieldValue, null);
	}
	/**
	 * This method will update tf_InAppLog
	 * @return true if exactly one row was updated
	 */
	public boolean tfInappLogger_Update(String tid, String fieldName1, String fieldValue1, String fieldValue2) 
	{
		boolean result = false;
			
		int stat = 0;
		try
		{
			
			ContentValues cv =new  ContentValues();
			// fieldName1 is used directly as the column name.
			cv.put(fieldName1, fieldValue1);
			// A null or empty second value leaves status unchanged, so only fieldName1 is written.
			if(fieldValue2 != null && !fieldValue2.equals("") )
			{
				cv.put("status", fieldValue2);
			}
			
			// Rows marked deleted are never touched. The result is true only when exactly one live
			// row has this tid, so zero or duplicate matches report failure.
			String whereClause ="tid"+" = ?  AND deleted" +" = 0";
			stat=db.update("tf_InAppLog", cv, whereClause, new String[]{tid});
			
			if(stat ==1 )
			{
				result= true;
			}
			else 
			{
				result=false;
			}
			
		} 
		catch (Exception e) 
		{
			GapiLog.e("UserDBHelper", e);
			result = false;
		}
		return result;
	}

    /**
     * Returns the newest tf_InAppLog row whose status is
     * TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED. It never returns null: on no match, an
     * unavailable db or a read error, the result is a fresh InAppLogger holding its constructor
     * defaults. Callers must inspect a field to know whether a row was found.
     */
    public InAppLogger getLastInsertedInAppLogObjectForCurrentTransaction() {
        InAppLogger inAppLog = new InAppLogger();
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                // Sorting by actionTime descending with limit 1 keeps only the most recent
                // matching row when several purchases are pending.
                String querry = "select * from " + "tf_InAppLog"
                        + " where " + "status" + " = "
                        + "\""
                        + TapFishConstant.InAppTransactionState.TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED
                        .toString() + "\"" +" order by actionTime desc "
                        + " limit 1";
                cursor = db.rawQuery(querry, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // Columns are read by position from InAppLogTableColumns, not by name. Those
                    // indexes must follow the column order that select * returns for tf_InAppLog,
                    // so adding or reordering table columns means updating them.
                    inAppLog.setRequestId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
                    inAppLog.setProductId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
                    inAppLog.setActionSource(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
                    inAppLog.setStatus(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
                    inAppLog.setActionTime(cursor
                            .getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
                    inAppLog.setUserInfo(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
                    inAppLog.setOrderId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
                    inAppLog.setTransactionId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
                    inAppLog.setNotificationId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));

                }

            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return inAppLog;
    }

    /**
     * Getting the tid with the key value
     */
    public String tfInappLogger_GetTid(String key, String value) {
        String tid = "";
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                String querry = "select tid from " + "tf_InAppLog" + " where "
                        + key + " =  ? AND "
                        + "deleted"
                        + " = 0";
                cursor = db.rawQuery(querry,
                        new String[]{value});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The query has no order by, so with several matching rows, which row supplies
                    // the tid is not defined.
                    tid = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
            return "";
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return tid;
    }

    /**
     * Soft delete: setting deleted = 1 hides the row from tfInappLogger_GetTid but keeps it for
     * the other lookups, which do not filter on deleted. Returns true only when exactly one row
     * changed; an unknown tid (0 rows) or a tid shared by several rows both give false. When db is
     * null the update throws, and the catch returns false.
     */
    public boolean tfInappLogger_delete(String tid) {
        boolean success = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("deleted", 1);
            int rec = db.update("tf_InAppLog", cv,
                    "tid = ?", new String[]{tid});
            if (rec == 1) {
                success = true;
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
            return success;
        }
        return success;
    }

    /**
     * Removes every row of this transaction except those with status
     * TRANSACTION_CONFIRMATION_SENT, so the confirmation record survives. Rows whose status is
     * NULL are also kept, because NULL <> ? is never true in SQL. Always returns true, even when
     * db is unavailable or the delete throws.
     */
    public boolean deleteRecordsOnTransactionComplete(String transacationId) {
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                String where = "status <> ?  AND "
                        + "transactionId"
                        + " =  ? ";

                db.delete("tf_InAppLog", where, new String[]{
                        TapFishConstant.InAppTransactionState.TRANSACTION_CONFIRMATION_SENT.toString(),
                        transacationId});
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return true;
    }

    /**
     * Same contract as getLastInsertedInAppLogObjectForCurrentTransaction: the newest row by
     * actionTime where the key column equals value, or an empty InAppLogger when nothing matches.
     * key goes into the SQL text as a column name.
     */
    public InAppLogger getInAppObjectByField(String key, String value) {

        InAppLogger inAppLog = new InAppLogger();
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                String querry = "select * from " + "tf_InAppLog" + " where " + key
                        + " =  ?  order by actionTime desc " + " limit 1";

                // transaction lookups skip rows without a request id
                if (key.equals("transactionId")) {
                    // Rows with a NULL requestId are also dropped here, since a comparison with
                    // NULL is never true.
                    querry = "select * from " + "tf_InAppLog" + " where " + key
                            + " =  ?  AND " + "requestId"
                            + " <> \"\"" +
                            " order by " + "actionTime" + " desc "
                            + " limit 1";
                }
                cursor = db.rawQuery(querry,
                        new String[]{value});
                if (cursor.moveToFirst()) {

                    inAppLog.setRequestId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
                    inAppLog.setProductId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
                    inAppLog.setActionSource(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
                    inAppLog.setStatus(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
                    inAppLog.setActionTime(cursor
                            .getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
                    inAppLog.setUserInfo(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
                    inAppLog.setOrderId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
                    inAppLog.setTransactionId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
                    inAppLog.setNotificationId(cursor
                            .getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));
                }

            }
        } catch (Exception e) {
            GapiLog.e(getClass().getName(), e);
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return inAppLog;
    }

    /**
     * Training-event wrappers delegate to the general breeding helpers, using tf_train_event_tanks
     * as the tank table.
     */
    public ArrayList<BreedingTank> populateAllTrainingEventTanks() {
        return populateAllCages("tf_train_event_tanks");
    }

    public boolean getTrainingEventBreededFish(short parentFish1, short parentFish2,
                                               int eventBreedingId) {
        return getBreededFish(parentFish1, parentFish2, eventBreedingId);
    }

    public boolean insertTrainingEventBreededFish(short parentFish1, short parentFish2,
                                                  short breedingTimeToReach, short breedingPercentage) {
        return insertBreededFish(parentFish1, parentFish2, breedingTimeToReach);
    }

    public boolean updateTrainingEventBreedFishTime(int primaryId, BreedingTank breedDB) {
        return updateBreedTank("tf_train_event_tanks", primaryId, breedDB);
    }

    /**
     * True when any row carries this notificationId, whatever its isDiscarded value. False also
     * covers an unavailable db or a failed query.
     */
    public boolean isNotificationIdExists(String notificationId) {
        Cursor cursor = null;
        boolean isNotificationIdExists = false;
        try {
            if (db != null && db.isOpen()) {
                String querry = "select * from " + "tf_InApp_Notification_Details"
                        + " where notificationId = ?";

                cursor = db.rawQuery(querry,
                        new String[]{notificationId});
                if (cursor.getCount() > 0) {
                    isNotificationIdExists = true;
                } else {
                    isNotificationIdExists = false;
                }

            }
        } catch (Exception e) {
            GapiLog.e(getClass().getName(), e);
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return isNotificationIdExists;
    }

    /**
     * Only rows whose isDiscarded equals 1 count. A row stored with any other value reports as not
     * discarded.
     */
    public boolean isNotificationIdDiscardrd(String notificationId) {
        Cursor cursor = null;
        boolean isNotificationIdDiscard = false;
        try {
            if (db != null && db.isOpen()) {
                String querry = "select * from " + "tf_InApp_Notification_Details"
                        + " where notificationId = ? AND isDiscarded = 1";

                cursor = db.rawQuery(querry,
                        new String[]{notificationId});
                if (cursor.getCount() > 0) {
                    isNotificationIdDiscard = true;
                } else {
                    isNotificationIdDiscard = false;
                }

            }
        } catch (Exception e) {
            GapiLog.e(getClass().getName(), e);
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return isNotificationIdDiscard;
    }

    /**
     * Sets isDiscarded on every row with this notificationId. Returns false when no row matched,
     * so an id that was never inserted has to go through insertInappNotificationId.
     */
    public boolean updateInappNotificationId(String notificationId, String isNotificationIdDiscardedValue) {
        int updatedCount = 0;
        boolean operationSuccessful = false;
        if (db != null && db.isOpen()) {
            ContentValues cValues = new ContentValues();
            cValues.put("isDiscarded", isNotificationIdDiscardedValue);
            String where = "notificationId = ? ";
            try {
                updatedCount = db.update("tf_InApp_Notification_Details",
                        cValues, where, new String[]{notificationId});
                if (updatedCount > 0) {
                    operationSuccessful = true;
                }

            } catch (Exception e) {
                GapiLog.e(getClass().getName(), e);
                GapiLog.e("UserDBHelper", e);
            }
        }
        return operationSuccessful;
    }

    /**
     * Adds a row without looking for an existing one. isNotificationIdExists and
     * updateInappNotificationId handle ids that are already stored.
     */
    public boolean insertInappNotificationId(String notificationId, String isNotificationIdDiscardedValue) {
        boolean operationSuccessfull = false;
        try {
            if (db != null && db.isOpen()) {

                ContentValues cv = new ContentValues();
                cv.put("notificationId", notificationId);
                cv.put("isDiscarded", isNotificationIdDiscardedValue);
                db.insert("tf_InApp_Notification_Details", null, cv);
                operationSuccessfull = true;

            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
            GapiLog.e(getClass().getName(), e);
        }
        return operationSuccessfull;
    }

    /**
     * Unlike the in-app lookups, this returns null when no row exists for eventId, db is
     * unavailable, or the query fails. The fifteen STATE_TABLE1..STATE_TABLE15 columns go into the
     * state table map under keys 1..15. insertOrUpdateEventState writes them back using the same
     * "STATE_TABLE" + key naming.
     */
    @Override
    public NewEventState fetchEventState(int eventId) {
        Cursor cursor = null;
        NewEventState eventState = null;
        try {
            if (db != null && db.isOpen()) {
                String query = "select * from " + "tf_new_event_1" + " where "
                        + "event_id" + " = ?";
                cursor = db.rawQuery(query, new String[] {
                        "" + eventId
                });
                if (cursor.moveToFirst()) {
                    // eventState is created before any column is read. If a read throws, for
                    // example because getColumnIndex returns -1 for a missing column, the caller
                    // receives a partly filled object, not null.
                    eventState = new NewEventState();
                    eventState.setEventId(eventId);
                    eventState.setTutorialState(cursor.getInt(cursor
                            .getColumnIndex("tutorial_state")));
                    eventState.setEventName(cursor.getString(cursor
                            .getColumnIndex("event_name")));
                    eventState
                            .addToStateTableMap(
                                    1,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE1")));
                    eventState
                            .addToStateTableMap(
                                    2,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE2")));
                    eventState
                            .addToStateTableMap(
                                    3,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE3")));
                    eventState
                            .addToStateTableMap(
                                    4,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE4")));
                    eventState
                            .addToStateTableMap(
                                    5,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE5")));
                    eventState
                            .addToStateTableMap(
                                    6,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE6")));
                    eventState
                            .addToStateTableMap(
                                    7,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE7")));
                    eventState
                            .addToStateTableMap(
                                    8,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE8")));
                    eventState
                            .addToStateTableMap(
                                    9,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE9")));
                    eventState
                            .addToStateTableMap(
                                    10,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE10")));
                    eventState
                            .addToStateTableMap(
                                    11,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE11")));
                    eventState
                            .addToStateTableMap(
                                    12,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE12")));
                    eventState
                            .addToStateTableMap(
                                    13,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE13")));
                    eventState
                            .addToStateTableMap(
                                    14,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE14")));
                    eventState
                            .addToStateTableMap(
                                    15,
                                    cursor.getString(cursor
                                            .getColumnIndex("STATE_TABLE15")));

                }
            }

        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return eventState;
    }

    /**
     * Synchronized on this helper, so concurrent event-state writes through it run one at a time.
     * This is the only method that opens db itself when it is still null.
     */
    @Override
    public synchronized void insertOrUpdateEventState(NewEventState eventState, boolean update) {
        try {
            if (db == null) {
                db = getWriteableDatabaseObj("tapfish.sqlite");
            }
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventState.getEventId());
                values.put("event_name", eventState.getEventName());
                values.put("tutorial_state", eventState.getTutorialState());
                Map<Integer, String> stateTableMap = eventState.getStateTableMap();
                Set<Integer> keys = stateTableMap.keySet();
                // Map key k becomes column STATE_TABLEk; for example, key 3 writes STATE_TABLE3.
                // Keys outside 1..15 name no column that fetchEventState reads back.
                for (Integer key : keys) {
                    String value = stateTableMap.get(key);
                    String eventTableName = "STATE_TABLE" + key;
                    values.put(eventTableName, value);
                }
                // The caller decides between update and insert. With update true and no row for
                // the event, nothing is written. A failed write is only logged.
                if (update) {
                    db.update("tf_new_event_1", values, "event_id"
                                    + "=?",
                            new String[] {Integer.toString(eventState.getEventId())});
                } else {
                    db.insert("tf_new_event_1", null, values);
                }
            }

        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        }
    }

    /**
     * amount is reward points plus bonus points; for example, 100 reward and 20 bonus store "120".
     * The row starts as INITIATED with purchaseTime and updatedTime both set from the game clock,
     * and every value is stored as text. virtualItem must be non-null: it is read before the try,
     * so a null would throw to the caller.
     */
    public boolean insertAmazonInappRecord(String requestId, StoreVirtualItem virtualItem,
                                           String currencyType) {
        boolean success = false;
        int amount = virtualItem.getRewardPoints() + virtualItem.getBonusPoints();
        long cTime = GameTimeUtil.getInstance().getCurrentTime();
        try {
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("reqId", requestId);
                values.put("currencyType", currencyType);
                values.put("amount", Integer.toString(amount));
                values.put("status", "INITIATED");
                values.put("productId", virtualItem.getDescription());
                values.put("purchaseTime", Long.toString(cTime));
                values.put("updatedTime", Long.toString(cTime));

                // insert returns the new row id, or -1 on failure
                long result = db.insert("amazon_inapp_purchase", null, values);
                if (result != -1) {
                    success = true;
                } else {
                    success = false;
                }
            }

        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        }
        return success;

    }

    /**
     * Refreshes status and updatedTime for the request. Returns true only when exactly one row has
     * this reqId. With duplicate reqIds all of them are updated, but the result is false.
     */
    public boolean updateAmazonInappRecord(String requestId, String status) {
        boolean success = false;
        long cTime = GameTimeUtil.getInstance().getCurrentTime();
        try {
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                values.put("updatedTime", Long.toString(cTime));

                String where = "reqId = ? ";
                long result = db.update("amazon_inapp_purchase", values,
                        where, new String[]{requestId});
                if (result == 1) {
                    success = true;
                } else {
                    success = false;
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        }

        return success;

    }

    /**
     * Appends to the caller's list, which is both changed and returned, every remote item with an
     * empty path that is referenced by a row of table for this tank. storeID, categoryID and
     * virtualItemID are column positions in table, not ids. Duplicates are filtered with contains,
     * which relies on StoreVirtualItem equality.
     */
    public ArrayList<StoreVirtualItem> getRestoreItemsToDownload(
            ArrayList<StoreVirtualItem> virtualItems, String table, int storeID, int categoryID,
            int virtualItemID, int tankId, boolean isBreedLit) {
        SQLiteDatabase myDB = null;
        if (isBreedLit) {
            myDB = db;
        } else {
            myDB = db;
        }
        Cursor cursor = null;
        try {
            if (myDB != null && myDB.isOpen()) {

                String select = "select * from " + table + " where " + "  tank_id = ? ";
                cursor = myDB.rawQuery(select,
                        new String[]{String.valueOf(tankId)});
                if (cursor.moveToFirst()) {
                    do {
                        short currentStoreID = cursor.getShort(storeID);
                        short currentCategoryID = cursor.getShort(categoryID);
                        short currentVirtualItemID = cursor.getShort(virtualItemID);
                        StoreVirtualItem currentVirtualItem = TapFishUtil.getVirtualItem(
                                currentStoreID, currentCategoryID, currentVirtualItemID);
                        // only remote items that have not been downloaded yet
                        if (currentVirtualItem != null) {
                            if (!currentVirtualItem.isLocal()) {
                                if (currentVirtualItem.getPath().equals("")) {
                                    if (!virtualItems.contains(currentVirtualItem)) {
                                        virtualItems.add(currentVirtualItem);
                                    }
                                } else {
                                    // continue inside do-while jumps to the moveToNext condition,
                                    // so skipped rows still advance the cursor.
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return virtualItems;
    }

    /**
     * Reads selected_tank_id from the first User row. Returns 1 when db is unavailable, the table
     * is empty, or the read throws before assignment.
     */
    public int retreiveSelectedTankId(boolean isBreedLit) {
        int selectedTankId = 1;
        SQLiteDatabase myDB = db;

        Cursor cursor = null;
        try {
            if (myDB != null && myDB.isOpen()) {
                StringBuilder selectBuilder = new StringBuilder();
                selectBuilder.append("select ");
                selectBuilder.append("selected_tank_id");
                selectBuilder.append(" from ");
                selectBuilder.append("User");
                cursor = myDB.rawQuery(selectBuilder.toString(), null);

                if (cursor.moveToFirst()) {
                    selectedTankId = cursor.getInt(cursor
                            .getColumnIndex("selected_tank_id"));
                } else {
                    selectedTankId = 1;
                }
            } else {
                selectedTankId = 1;

            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return selectedTankId;
    }

    /**
     * Looks up the tank's background and queues it for download when needed. In Tank, column 0 is
     * matched against tankId and column 2 is the background key. Every row is scanned and the last
     * match wins. With no match, background 1 is used.
     */
    public ArrayList<StoreVirtualItem> getBackGroundToDownload(
            ArrayList<StoreVirtualItem> virtualItems, String table, int storeID, int categoryID,
            int virtualItemID, int tankId, boolean isRestore) {
        Cursor cursor = null;
        short backgroundId = 1;
        try {
            if (db != null && db.isOpen()) {

                // find the background selected for the given tank
                String select = "select * from Tank";
                cursor = db.rawQuery(select, null);
                if (cursor.moveToFirst()) {
                    do {
                        if (tankId == cursor.getInt(0)) {
                            backgroundId = ((short) cursor.getInt(2));
                        }
                    } while (cursor.moveToNext());
                }
                // The Tank cursor has to be closed here before the variable is reassigned. The
                // finally block only sees the Background cursor.
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }

                String query = "select * from Background where  primaryKey = ? ";

                cursor = db.rawQuery(query,
                        new String[]{String.valueOf(backgroundId)});
                if (cursor.moveToFirst()) {
                    // In Background, columns 1 to 3 hold the store, category and item ids passed
                    // to TapFishUtil.getVirtualItem.
                    short currentStoreID = cursor.getShort(1);
                    short currentCategoryID = cursor
                            .getShort(2);
                    short currentVirtualItemID = cursor
                            .getShort(3);
                    StoreVirtualItem currentVirtualItem = TapFishUtil.getVirtualItem(currentStoreID,
                            currentCategoryID, currentVirtualItemID);
                    if (currentVirtualItem != null) {
                        if (!currentVirtualItem.isLocal()) {
                            // Unlike restore items, a remote background is queued again if its
                            // path is set but TextureManager reports that not all its "default"
                            // bitmaps exist. This recovers partly downloaded backgrounds.
                            if (currentVirtualItem.getPath().equals("")
                                    || !TextureManager.getInstance().isAllBitmapsExists(
                                    currentVirtualItem, "default")) {
                                if (!virtualItems.contains(currentVirtualItem)) {
                                    virtualItems.add(currentVirtualItem);
                                }
                            }
                        }
                    }

                }
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return virtualItems;
    }

    /**
     * Overload that takes the background primary key directly and skips the Tank lookup. The
     * download rule is the same as above.
     */
    public ArrayList<StoreVirtualItem> getBackGroundToDownload(
            ArrayList<StoreVirtualItem> virtualItems, String table, int storeID, int categoryID,
            int virtualItemID, int tankId, int backGroundId) {
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                String query = "select * from Background where  primaryKey = ? ";

                cursor = db.rawQuery(query,
                        new String[]{String.valueOf(backGroundId)});
                if (cursor.moveToFirst()) {
                    short currentStoreID = cursor.getShort(1);
                    short currentCategoryID = cursor
                            .getShort(2);
                    short currentVirtualItemID = cursor
                            .getShort(3);
                    StoreVirtualItem currentVirtualItem = TapFishUtil.getVirtualItem(currentStoreID,
                            currentCategoryID, currentVirtualItemID);
                    if (currentVirtualItem != null) {
                        if (!currentVirtualItem.isLocal()) {
                            if (currentVirtualItem.getPath().equals("")
                                    || !TextureManager.getInstance().isAllBitmapsExists(
                                    currentVirtualItem, "default")) {
                                if (!virtualItems.contains(currentVirtualItem)) {
                                    virtualItems.add(currentVirtualItem);
                                }
                            }
                        }
                    }

                }
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return virtualItems;
    }

	
	
	/**
	 * Adds to and returns the caller's list. An item is added only if it is not local, its path is
	 * empty, it is breedable by the row flag or limited-breedable, and the list does not already
	 * contain it.
	 */
	public ArrayList<StoreVirtualItem> getBreedableFishesToDownload(
			ArrayList<StoreVirtualItem> virtualItemlist) {
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "Fish";
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					do {
						// Column 4 is the breedable flag and columns 6 to 8 are the store,
						// category and item ids.
						short is_breedable = cursor.getShort(4);
						short store_id = cursor.getShort(6);
						short category_id = cursor.getShort(7);
						short virtualItem_id = cursor.getShort(8);
						StoreVirtualItem tempItem = TapFishUtil
								.getVirtualItem(store_id, category_id,
										virtualItem_id);
						if (tempItem != null && tempItem.isLocal() == false
								&& tempItem.getPath().equals("")
								&& (tempItem.isLimitedBreedable() || is_breedable == 1)
								&& !virtualItemlist.contains(tempItem)) {
							virtualItemlist.add(tempItem);
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return virtualItemlist;
	}


	/**
	 * Adds the newest Inventory row for this item's ids to itemList. Rows are ordered by
	 * primaryKey, so moveToLast picks the highest key.
	 */
	public void addInventoryItemToList(InventoryDB fishdata) {
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "Inventory" + " where "+" store_id"+" = "+fishdata.getStoreId()+" and "+" category_id"+" = "+fishdata.getCategoryId()+" and "+" virtualitem_id"+" = "+fishdata.getVirtualitemId()+" order by primaryKey";
				cursor = db.rawQuery(query, null);

				if (cursor.moveToLast()) {
					boolean isNew=true;
					int count=1;
					for(InventoryItem item:itemList){

					// Columns 7 to 9 hold the store, category and item ids that identify an
					// existing group.
					if(item.storeId==cursor.getInt(7)&&item.categoryId==cursor.getInt(8)&&item.itemId==cursor.getInt(9)){
						isNew=false;
						// The count becomes the group's size after the new row is added. For
						// example, two rows already stored gives a count of 3.
						count=item.inventoryDBs.size();
						count++;
						InventoryDB tempItem = new InventoryDB();
                        tempItem.setPrimaryKey(cursor.getInt(0));
                        tempItem.setName(cursor.getString(1));
                        tempItem.setScaledX(cursor.getInt(11)); 
                        tempItem.setScaledY(cursor.getInt(12));
                        tempItem.setObjectCreated(cursor.getLong(4));
                        tempItem.setLastFedTime(cursor.getLong(5));
                        tempItem.setInventoryCreated(cursor.getLong(6));
                        tempItem.setStoreId(cursor.getShort(7));
                        tempItem.setCategoryId(cursor.getShort(8));
                        tempItem.setVirtualitemId(cursor.getShort(9));
                        
                        // Kept in its own try so a failing bubble column still leaves the row
                        // added.
                        try {
                        	tempItem.isBubbleFish(cursor.getInt(10));
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}
                        item.inventoryDBs.add(tempItem);
                        if(itemList.contains(item)){
    						int index=itemList.indexOf(item);
    						itemList.get(index).count=count;
    					}else{
    						item.count=count;
    						itemList.add(item);
    					}
						break;
						
					}
					
					
				}
					if(!isNew){
						// The finally block still closes the cursor on this early return.
						return;
					}
					// No group matched, so a new group starts with this one row and a count of 1.
					InventoryItem virtualItem =new InventoryItem();
                    InventoryDB tempItem = new InventoryDB();
                    tempItem.setPrimaryKey(cursor.getInt(0));
                    tempItem.setName(cursor.getString(1));
                    tempItem.setScaledX(cursor.getInt(11)); 
                    tempItem.setScaledY(cursor.getInt(12));
                    tempItem.setObjectCreated(cursor.getLong(4));
                    tempItem.setLastFedTime(cursor.getLong(5));
                    tempItem.setInventoryCreated(cursor.getLong(6));
                    tempItem.setStoreId(cursor.getShort(7));
                    tempItem.setCategoryId(cursor.getShort(8));
                    tempItem.setVirtualitemId(cursor.getShort(9));
                    
                    try {
                    	tempItem.isBubbleFish(cursor.getInt(10)); 
					} catch (Exception e) {
						GapiLog.e("UserDBHelper", e);
					}
                    virtualItem.inventoryDBs.add(tempItem);
                    virtualItem.storeId=tempItem.getStoreId();
                    virtualItem.categoryId=tempItem.getCategoryId();
                    virtualItem.itemId=tempItem.getVirtualitemId();
                    if(itemList.contains(virtualItem)){
						int index=itemList.indexOf(virtualItem);
						itemList.get(index).count=count;
					}else{
						virtualItem.count=count;
						itemList.add(virtualItem);
					}
				}
				
				
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		
	}
	
	
	public boolean insertInventoryFishFromNeighbor(Fish fish) {
		// The neighbour's fish is copied into a new object; only its item and position are carried
		// over.
		Fish newFish = new Fish(fish.getVirtualItem(), fish.getWorldX(),
				fish.getWorldY(), true);
		newFish.setTankId(loadUser().getSelectedTankID());
		return insertInventoryFish(newFish);
	}

	public boolean insertInventoryDecorationFromNeighbor(Decoration decoration) {
		// This retargets the caller's own object to the user's selected tank before inserting it.
		decoration.setTankId(loadUser().getSelectedTankID());
		return insertInventoryDecoration(decoration);
	}

	public boolean insertInventoryPlantFromNeighbor(Plant plant) {
		plant.setTankId(loadUser().getSelectedTankID());
		return insertInventoryPlant(plant);
	}

	public boolean insertDecorationFromNeighbor(Decoration decoration) {
		int selectedTankId = loadUser().getSelectedTankID();
		// getTank must return a tank here; a null tank throws, and nothing in this method catches
		// it.
		TankDB tank = getTank(selectedTankId);
		// The raised maxZIndex is saved before the decoration is built, so the new decoration
		// draws above everything else in the tank. It is placed at the screen centre.
		tank.maxZIndex++;
		updateTank(tank);
		Decoration tmpDecoration = new Decoration(decoration.getVirtualItem(),
				GameUIManager.screenWidth / 2.0F,
				GameUIManager.screenHeight / 2.0F, tank.maxZIndex, false);
		tmpDecoration.setTankId(selectedTankId);
		return insertDecoration(tmpDecoration);
	}

	public boolean insertPlantFromNeighbor(Plant plant) {
		int selectedTankId = loadUser().getSelectedTankID();
		TankDB tank = getTank(selectedTankId);
		tank.maxZIndex++;
		updateTank(tank);
		Plant tmpPlant = new Plant(plant.getVirtualItem(),
				GameUIManager.screenWidth / 2.0F,
				GameUIManager.screenHeight / 2.0F, tank.maxZIndex);
		tmpPlant.setTankId(selectedTankId);

		return insertPlant(tmpPlant);
	}

	public boolean insertFishFromNeighbor(Fish fish) {
		Fish newFish = new Fish(fish.getVirtualItem(), fish.getWorldX(),
				fish.getWorldY(), true);
		newFish.setTankId(loadUser().getSelectedTankID());
		newFish = checkFoodBrick(newFish);
		return insertFish(newFish);
	}
	
	

	/**
	 * The plain score and its encrypted copy in muhafiz1 are written in one update.
	 * getLeaderBoardData relies on the two matching. A negative score encrypts to "", so nothing
	 * is written and the method returns false.
	 */
	public boolean updateLbLastSuccessScore(
			long last_success_score, String leaderboardid) {

		boolean result = false;
		try {
			String encryptedScore = encryptScore(
					last_success_score,
					encryptedScheme);

			// Also returns false when no row has this leaderboard version.
			if (!encryptedScore.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("last_success_score", last_success_score);
				cv.put("muhafiz1", encryptedScore);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
		
	}

	/***
	 * Reads the stored scores; values that don't match their encrypted copies are reset to 0.
	 */
	public LeaderBoardDataObject getLeaderBoardData(String leaderboardVersion) {

		// If no row matches, the bean is returned with its defaults.
		LeaderBoardDataObject lbBean = new LeaderBoardDataObject();
		Cursor recordCursor = null;

		try {
			if (db != null && db.isOpen()) {
				recordCursor = db.query("active_event_table", new String[] {
						"last_success_score", "temp_last_success_score",
						"event_points", "leaderboard_info",
						"lBFirstSuccessfulResponse", "CURRENT_TIER",
						"event_version", "muhafiz1", "muhafiz2", "muhafiz3" },
						"event_leaderboard_version = ?",
						new String[] { leaderboardVersion }, null, null, null);

				if (recordCursor != null && recordCursor.getCount() > 0) {
					int last_success_score = 0;
					int temp_last_success_score = 0;
					int event_points = 0;

					// If several rows match, the last one read sets the values.
					while (recordCursor.moveToNext()) {
						last_success_score = recordCursor.getInt(0);
						temp_last_success_score = recordCursor.getInt(1);
						event_points = recordCursor.getInt(2);
						int decryptedLastSCore = decryptScore(recordCursor.getString(7),
								null, encryptedScheme);
						int decryptedTSScore = decryptScore(recordCursor.getString(8),
								null, encryptedScheme);
						int decryptedEventPts = decryptScore(recordCursor.getString(9),
								null, encryptedScheme);

						// A mismatch in any one of the three values resets all three. A null or
						// missing copy decrypts to 0, so only a plain value of 0 passes against
						// it.
						if (last_success_score != decryptedLastSCore
								|| temp_last_success_score != decryptedTSScore
								|| event_points != decryptedEventPts) {
							last_success_score = 0;
							event_points = 0;
							temp_last_success_score = 0;
						}

						lbBean.setLastSuccessScore(last_success_score);
						lbBean.setTempLastSuccessScore(temp_last_success_score);
						lbBean.setEventPoints(event_points);
						lbBean.setLeaderBoardInfo(recordCursor.getString(3));
						// Only the string "true", in any case, sets the flag.
						if (recordCursor.getString(4) != null
								&& recordCursor.getString(4).equalsIgnoreCase(
										"true")) {
							lbBean.setIsFirstSuccessResponse(true);
						} else {
							lbBean.setIsFirstSuccessResponse(false);
						}
						lbBean.setCurrentTier(recordCursor.getString(5));
						lbBean.setLeaderBoardId(leaderboardVersion);
					}// while loop ends here
				}// recordcursor != null ends here
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {

			if (recordCursor != null && !recordCursor.isClosed()) {
				recordCursor.close();
			}
		}
		return lbBean;
	}

	// Each digit maps to one of two letters, alternating on repeated occurrences
	private String encryptScore(long score, String encryptedScore) {
		char[] newchar;
		try {
			if (score >= 0) {
				JSONObject jsonString = new JSONObject(encryptedScore);
				String sS = score + "";
				int y = 0;
				char[] ch = sS.toCharArray();
				// newchar aliases ch. Each position is read before it is overwritten, so rewriting
				// the array in place works.
				newchar = ch;
				int[] nos = new int[10];
				boolean dup = false;
				for (y = 0; y < sS.length(); y++) {
					if (nos[Integer.parseInt(ch[y] + "")] % 2 == 0) {
						dup = true;
					} else {
						dup = false;
					}
					nos[Integer.parseInt(ch[y] + "")] += 1;
					newchar[y] = dup ? jsonString
							.getJSONArray((ch[y] + "")).getString(1).charAt(0)
							: jsonString.getJSONArray((ch[y] + "")).getString(0)
									.charAt(0);
				}
				String enc = "";
				if (newchar.length > 0)
					enc = new String(newchar);
				return enc;
			}
		} catch (Exception ex) {
			GapiLog.e("Encryption", ex);

		}
		return "";
	}
	
	
	
	/**
	 * Returns 0 for a null or empty string, an unmapped character, or a result outside int range.
	 * Because of this, stored values above the int range never match their copies.
	 */
	private int decryptScore(String score, JSONObject decryptScheme,
			String encryptScheme) {
		char[] newchar;
		int dec = 0;
		try {
			// When no table is passed, one is built from the encryption scheme on every call.
			if (decryptScheme == null)
				decryptScheme = TapFishUtil
						.generateDecryptTokens(encryptScheme);
			if (decryptScheme.length() > 0) {
				newchar = new char[0];
				if (score != null)
					newchar = score.toCharArray();
				for (int y = 0; y < newchar.length; y++) {
					newchar[y] = decryptScheme.getString("" + newchar[y])
							.charAt(0);
				}
				if (newchar.length > 0) {
					String enc = new String(newchar);
					dec = Integer.parseInt(enc);
				}
			}
		} catch (Exception ex) {
			GapiLog.e("Decryption", ex);
		}
		return dec;
	}

	
	/**
	 * Writes the plain value and its muhafiz2 copy together, following the same rules as
	 * updateLbLastSuccessScore.
	 */
	public boolean updateLbTempLastSuccessScore(
			long temp_last_success_score,
			String leaderboardid) {

		boolean result = false;

		try {

			String encyrptedTempLSS = encryptScore(
					temp_last_success_score,
					encryptedScheme);

			if (!encyrptedTempLSS.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("temp_last_success_score", temp_last_success_score);
				cv.put("muhafiz2", encyrptedTempLSS);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}


	/**
	 * Writes the plain value and its muhafiz3 copy together, following the same rules as
	 * updateLbLastSuccessScore.
	 */
	public boolean updateLbEventPoints(long event_points,
			String leaderboardid) {

		boolean result = false;
		try {

			String encyrptedEventPoints = encryptScore(
					event_points, encryptedScheme);

			if (!encyrptedEventPoints.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("event_points", event_points);
				cv.put("muhafiz3", encyrptedEventPoints);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}

	/**
	 * This column has no encrypted copy, so getLeaderBoardData does not check it.
	 */
	public boolean updateLeaderboardInfo(String lbInfo, String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("leaderboard_info", lbInfo);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		}
		return result;
	}
	
	public boolean updateLbCurrentTier(String currentTier,
			String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("CURRENT_TIER", currentTier);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}
	
	
	/**
	 * The muhafiz copies are not touched here. getLeaderBoardData still reads 0 for these scores:
	 * either the copies decrypt to 0, or the mismatch resets all three to 0.
	 */
	public boolean clearLeaderBoardScore(String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen() && leaderboardVersion!=null) {
				ContentValues cv = new ContentValues();
				cv.put("last_success_score", 0);
				cv.put("leaderboard_info", 0);
				cv.put("event_points", 0);
				cv.put("temp_last_success_score", 0);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}
	

	/**
	 * getLeaderBoardData treats only "true", in any case, as a first successful response.
	 */
	public boolean updateLBFirstResponse(String value, String leaderboardVersion) {
		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("lBFirstSuccessfulResponse", value);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}

	/**
	 * Reads column 0 of the first matching row, or returns 0 when no row matches.
	 */
	public int getLbLastSuccessScore(int eventLbId) {

		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public int getLbTempLastSuccessScore(int eventLbId) {
		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("temp_last_success_score"));
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return result;
	}

	public int getLbEventPoints(int eventLbId) {

		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("event_points"));
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns column 0 of the first matching row of "select *". It returns "" when there is no
	 * match, the database is closed, or the query fails.
	 */
	public String getLeaderboardInfo(String leaderboardId) {
		String leaderboardInfo = "";
		Cursor cursor = null;
		try {
			if ((db != null) && db.isOpen()) {

				StringBuilder query = new StringBuilder("select * from ");
				query.append("active_event_table");
				query.append(" where ");
				query.append("event_leaderboard_version");
				query.append(" = ?");
				cursor = db.rawQuery(query.toString(), new String[] { leaderboardId });
				if (cursor.moveToFirst()) {
					leaderboardInfo = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return leaderboardInfo;
	}

	/**
	 * Only rows with is_bubble_fish = 1 change, so a second call finds nothing to update.
	 */
	public void convertInventoryBubbleFishesToNormal() {

		try {
			if ((db != null) && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("inventory_created",GameTimeUtil.getInstance().getCurrentTime());
				cv.put("object_created", GameTimeUtil.getInstance().getCurrentTime());
				// 60*60*24 = 86,400 is taken off the current time. That is 24 hours only if
				// GameTimeUtil counts in seconds.
				cv.put("last_fed_time", ((GameTimeUtil.getInstance().getCurrentTime())-(60*60*24)));
				cv.put("is_bubble_fish", 0);

				// Update all fishes to not bubble fishes. Make them created now with last fed time 24 hours behind.
				db.update("Inventory", cv, "is_bubble_fish = ?", new String[]{String.valueOf(1)});
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/**
	 * Counts breedfish rows whose aviary_status is not 700. Count(*) always yields one row, so 0
	 * here means none matched or the query did not run.
	 */
	public int getNumberOfBreedUnlockedTanks() {
		String breedingLabCount = "select Count(*) from breedfish where aviary_status!= 700";

		int count = 0;
		Cursor cursor = null;

		try {
			if ((db != null) && db.isOpen()) {
				cursor = db.rawQuery(breedingLabCount, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Same count as getNumberOfBreedUnlockedTanks, over mysteryBreedTanks.
	 */
	public int getNumOfMystryBreedUnlockedTanks() {
		String breedingLabCount = "select Count(*) from mysteryBreedTanks where aviary_status!= 700";

		int count = 0;
		Cursor cursor = null;

		try {
			if ((db != null) && db.isOpen()) {
				cursor = db.rawQuery(breedingLabCount, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	public boolean isUserDBIntegrityOk() {
		boolean isDbOk = false;
		Cursor cursor = null;

		try {
			if (db != null) {
				if ((db != null) && db.isOpen()) {
					String query = "PRAGMA integrity_check";
					cursor = db.rawQuery(query, null);
					if (cursor != null) {
						int n = cursor.getCount();

						if (n > 0) {
							cursor.moveToFirst();
							// Only the first row is read. SQLite returns a single "ok" row for a
							// healthy file and one row per problem otherwise.
							String resultString = cursor.getString(0);
							if (resultString != null) {
								if (resultString. equalsIgnoreCase("ok")) {
									isDbOk = true;
								}
								else {
									// do vacumm and do the test again
									vacumm();
									isDbOk = isDBIntegrityAfterVaccum();
									if (isDbOk == true) {
										GapiLog.e("UserDBHelper", "Integrity check ok after vaccum" + resultString);
									}
									else {
										GapiLog.e("UserDBHelper", "Integrity check failed with error " + resultString);
									}
								}
							}
						}
					}

				}

			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDbOk;
	}

	/**
	 * Same check without the vacuum step. Keeping it separate is what stops the retry in
	 * isUserDBIntegrityOk after one attempt.
	 */
	public boolean isDBIntegrityAfterVaccum() {
		boolean isDbOk = false;
		Cursor cursor = null;

		try {
			if (db != null) {
				if ((db != null) && db.isOpen()) {
					String query = "PRAGMA integrity_check";
					cursor = db.rawQuery(query, null);
					if (cursor != null) {
						int n = cursor.getCount();

						if (n > 0) {
							cursor.moveToFirst();
							String resultString = cursor.getString(0);
							if (resultString != null) {
								if (resultString. equalsIgnoreCase("ok")) {
									isDbOk = true;
								}
								else {
									GapiLog.e("UserDBHelper", "Integrity check failed with error " + resultString);
								}
							}
						}
					}

				}

			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDbOk;
	}

	/**
	 * Errors are only logged, so callers cannot tell whether the vacuum ran. The integrity
	 * re-check is the only signal.
	 */
	public void vacumm() {

		try {
			if ((db != null) && db.isOpen()) {
				String query = "VACUUM";
				db.execSQL(query);


			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/**
	 * The stack is filled in the order the rows are read, with no ORDER BY, so pop() returns the
	 * last row read first. It is empty when there are no rows or the database is closed. An error
	 * partway through keeps the rows read so far.
	 */
	public Stack<InAppTransactionStatus> getAllPendingTransactions() {
		Stack<InAppTransactionStatus> tranStatusList = new Stack<InAppTransactionStatus>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("InAppTransactionStatus", new String[] { "order_id", "tokens", "sku", "status" }, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						// These indexes follow the projection array above, not the table layout.
						InAppTransactionStatus tranStatus = new InAppTransactionStatus(cursor.getString(0),cursor.getString(1), cursor.getString(2), cursor.getInt(3));
						tranStatusList.push(tranStatus);
					} while (cursor.moveToNext());
				}
			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return tranStatusList;
	}

	/**
	 * First row for orderId, or null when none exists, the database is closed, or the query fails.
	 */
	public InAppTransactionStatus getPendingInAppSkusStatus(String orderId) {
		InAppTransactionStatus status = null;
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("InAppTransactionStatus", new String[] { "order_id", "tokens","sku","status" }, "order_id = ? " , new String [] { orderId }, null, null, null);
				if (cursor.moveToFirst()) {
					status = new InAppTransactionStatus(cursor.getString(0),cursor.getString(1), cursor.getString(2), cursor.getInt(3));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return status;
	}

	/**
	 * False when the database is closed, no row has this orderId, or an exception occurs, and that
	 * exception is not logged.
	 */
	public boolean updateStatusOfPendingInAppTransaction(String orderId,int status) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("status", status);
				int rowCount = db.update("InAppTransactionStatus", contentValues, "order_id = ? " ,new String [] {orderId});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * True only when insert returns a row id rather than -1. Exceptions are swallowed without
	 * logging.
	 */
	public boolean insertInAppTransactionStatus(InAppTransactionStatus iapts) {
		boolean success = false;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("order_id", iapts.getOrderId());
				values.put("status", iapts.getStatus());
				values.put("tokens", iapts.getToken());
				values.put("sku", iapts.getSku());
				long id = db.insert("InAppTransactionStatus", null, values);
				if (id != -1) {
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * False when nothing was deleted, which includes an orderId that never existed.
	 */
	public boolean deleteInAppTransactionStatus(String orderId) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				int rowCount = db.delete("InAppTransactionStatus", "order_id = ?", new String[] { orderId });
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}


	/**
	 * Opens a new helper on the given path and does not assign the db field. On any exception it
	 * returns null and sets helperState so the failed open can be seen later.
	 */
	public SQLiteDatabase getWriteableDatabaseObj(String dataBasePath) {

		SQLiteDatabase database = null;

		try {
			OpenHelper openHelper = new OpenHelper(dataBasePath);
			database = openHelper.getWritableDatabase();

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			helperState = TapFishConstant.DBHelperState.ONCREAT_OR_ONUPGRADE_NOT_EXECUTED;
		}
		return database;
	}

	/**
	 * Gets the DB migration status.
	 */
	public TapFishConstant.DBHelperState getHelperState() {
		return helperState;
	}

	//this method inserts single item in mass_gifitng_table
	public boolean insertMassGiftingRewardItem(MassGiftRewardItem massGiftRewardItem) {
		// On success the generated row id is written back into the item, so later acked or claimed
		// updates can find the row by primaryKey.
		boolean success;

		int insertionId;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("uniqueGiftId", massGiftRewardItem.getUniqueGiftId());
				values.put("senderType", massGiftRewardItem.getSenderType());
				values.put("senderGame", massGiftRewardItem.getSenderGame());
				values.put("senderUDID", massGiftRewardItem.getSenderUDID());
				values.put("senderName", massGiftRewardItem.getSenderName());

				values.put("recipientGame", massGiftRewardItem.getRecipientGame());
				values.put("recipientUDID", massGiftRewardItem.getRecipientUDID());
				values.put("recipientName", massGiftRewardItem.getRecipientName());

				values.put("store_id", massGiftRewardItem.getStoreId());
				values.put("category_id", massGiftRewardItem.getCatId());
				values.put("virtualitem_id", massGiftRewardItem.getVirtualItemId());
				values.put("timeStamp", massGiftRewardItem.getTimeStamp());
				values.put("Signature", massGiftRewardItem.getSignature());
				values.put("Custom", massGiftRewardItem.getCustom());

				values.put("claimed", massGiftRewardItem.getClaimed());
				values.put("acked", massGiftRewardItem.getAcked());
				values.put("g_type", massGiftRewardItem.getRewardType());
				values.put("g_value", massGiftRewardItem.getCurrencyValue());

				insertionId = (int) db.insert("mass_gifitng_table", null, values);
				if(insertionId != -1){
					massGiftRewardItem.setPrimaryKey(insertionId);
					success = true;
				}else{
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			success = false;
		}
		return success;
	}

	//this method deletes the items with the given primary keys from mass_gifitng_table
	public boolean deleteMassGiftingRewardItem(String giftToDelete) {
		int rowCount = 0;
		boolean success = true;
		if ((db != null) && db.isOpen()) {
			rowCount = db.delete("mass_gifitng_table", "primaryKey in (" + giftToDelete + ")", null);
		}
		if (rowCount > 0) {
			success = true;
		}else{
			success = false;
		}

		return success;
	}

	//this method deletes all acked and claimed items from mass_gifitng_table
	public void deleteAllAckedAndClaimedGiftsFromDB(){
		try {
			if ((db != null) && db.isOpen()) {
				db.delete("mass_gifitng_table", "acked = ? AND claimed = ? ", new String [] { "1", "1" });
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
	}

	//this method gets all rewards items from mass_gifitng_table
	public HashMap<String, MassGiftRewardItem> getMassGiftingRewardItems() {
		HashMap<String, MassGiftRewardItem> massGiftrewardsItems = new  HashMap<String, MassGiftRewardItem>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				StringBuilder query = new StringBuilder("select * from ");
				query.append("mass_gifitng_table");
				cursor = db.rawQuery(query.toString(), null);
				if (cursor.moveToFirst()) {
					do {
						MassGiftRewardItem rewardItem = new MassGiftRewardItem();
						rewardItem.setPrimaryKey(cursor.getInt(0));
						rewardItem.setUniqueGiftId(cursor.getString(1));
						rewardItem.setSenderType(cursor.getString(2));
						rewardItem.setSenderGame(cursor.getString(3));
						rewardItem.setSenderUDID(cursor.getString(4));
						rewardItem.setSenderName(cursor.getString(5));
						rewardItem.setRecipientGame(cursor.getString(6));
						rewardItem.setRecipientUDID(cursor.getString(7));
						rewardItem.setRecipientName(cursor.getString(8));
						rewardItem.setStoreId(cursor.getInt(9));
						rewardItem.setCatId(cursor.getInt(10));
						rewardItem.setVirtualItemId(cursor.getInt(11));
						rewardItem.setTimeStamp(cursor.getString(12));
						rewardItem.setSignature(cursor.getString(13));
						rewardItem.setCustom(cursor.getString(14));
						// The flags are narrowed to byte and stored as 0 or 1, matching the "1"
						// values used by the delete above.
						rewardItem.setClaimed((byte) cursor.getInt(15));
						rewardItem.setAcked((byte) cursor.getInt(16));
						rewardItem.setRewardType(cursor.getString(17));
						rewardItem.setCurrencyValue(cursor.getInt(18));
						massGiftrewardsItems.put(rewardItem.getUniqueGiftId(), rewardItem);
					} while (cursor.moveToNext());
				}
			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return massGiftrewardsItems;
	}

	//this method updates acked in mass_gifitng_table
	public boolean updateMassGiftingRewardItemsAcked(MassGiftRewardItem massGiftRewardItem){
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("acked", massGiftRewardItem.getAcked());
				int rowCount = db.update("mass_gifitng_table", contentValues, "primaryKey = ? " ,new String [] {massGiftRewardItem.getPrimaryKey() + ""});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	//this method updates claimed in mass_gifitng_table
	public boolean updateMassGiftingRewardItemsClaimed(MassGiftRewardItem massGiftRewardItem){
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("claimed", massGiftRewardItem.getClaimed());
				int rowCount = db.update("mass_gifitng_table", contentValues, "primaryKey = ? " ,new String [] {massGiftRewardItem.getPrimaryKey() + ""});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Exceptions are swallowed without logging, so false covers both a failed insert and a closed
	 * database.
	 */
	public boolean insertFbCompetitionRecord(FbCompetitionRecord fbRecord) {
		boolean success = false;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("fbcompetition_eventId", fbRecord.getFbCompetitionId());
				contentValues.put("fbcompetition_userName", fbRecord.getFbUserId());
				contentValues.put("fb_competition_name", fbRecord.getFbCompetitionName());
				contentValues.put("fbcompetition_photoId", fbRecord.getFbCompetitionPhotoId());
				contentValues.put("fbcompetition_photoUrl", fbRecord.getFbCompetitionPhotoUrl());
				long id = db.insert("tf_facebook_competition", null, contentValues);
				if (id != -1) {
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	public boolean updateFbCompetitionRecord(FbCompetitionRecord fbRecord) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("fbcompetition_eventId", fbRecord.getFbCompetitionId());
				contentValues.put("fbcompetition_userName", fbRecord.getFbUserId());
				contentValues.put("fb_competition_name", fbRecord.getFbCompetitionName());
				contentValues.put("fbcompetition_photoId", fbRecord.getFbCompetitionPhotoId());
				contentValues.put("fbcompetition_photoUrl", fbRecord.getFbCompetitionPhotoUrl());
				// Rows are matched on the pair (event id, user id). The matched key columns are
				// written back with the same values. fbcompetition_userName holds getFbUserId().
				int rowCount = db.update("tf_facebook_competition", contentValues, "fbcompetition_eventId = ? AND fbcompetition_userName = ?", new String [] { fbRecord.getFbCompetitionId() + "", fbRecord.getFbUserId() });
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public FbCompetitionRecord getFbCompetitionRecord(int competitionId, String fbUserId) {
		FbCompetitionRecord fbRecord = null;
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("tf_facebook_competition", null, "fbcompetition_eventId = ? AND fbcompetition_userName = ?" , new String [] { competitionId + "", fbUserId }, null, null, null);
				if (cursor.moveToFirst()) {
					// Column 0 is skipped. Indexes 1 to 5 rely on the table's own column order,
					// because a null projection selects every column.
					fbRecord = new FbCompetitionRecord(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return fbRecord;
	}

	/**
	 * Keyed by user id, so duplicate rows for one user keep the last one read.
	 */
	public HashMap<String, FbCompetitionRecord> getAllFbCompetitionRecord(int competitionId) {
		FbCompetitionRecord fbRecord = null;
		HashMap<String, FbCompetitionRecord> fbRecords = new HashMap<String, FbCompetitionRecord>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("tf_facebook_competition", null, "fbcompetition_eventId = ? " , new String [] { competitionId + "" }, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						fbRecord = new FbCompetitionRecord(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5));
						fbRecords.put(fbRecord.getFbUserId(), fbRecord);
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return fbRecords;
	}

	/**
	 * False when nothing was deleted, the database is closed, or the delete threw. Callers cannot
	 * tell these apart.
	 */
	public boolean deleteFbCompetitionAllRecords(int competitionId) {
		int rowCount = 0;
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				// deleting all records for this competition id.
				rowCount = db.delete("tf_facebook_competition", "fbcompetition_eventId = ?", new String[] { String.valueOf(competitionId) });
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		if (rowCount <= 0) {
			success = false;
		}
		return success;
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
