package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFDBModelBaseClass;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database access for breeding, breeding events, in-app gifts and quests. Every method checks its
 * database for null and open state. Failure is reported as null, false or -1, and errors are
 * logged rather than thrown to the caller.
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {


    /**
     * Used by all methods except those that take their own SQLiteDatabase argument.
     */
    private SQLiteDatabase db = null;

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
            // The ids are joined once and used in both IN lists of the second query. For fish 3, 7
            // and 9 this gives "3,7,9".
            String breededFishSqlInValues = getInValues(allBreeds);
            // The input ids are dropped here so that a store database that cannot be opened gives
            // a null result, not the list of input fish ids.
            allBreeds = null;
            // The breed database file is named after this store model's visible id plus ".db",
            // under the stores download folder.
            String dbName = storeModel.getVisible_id() + ".db";
            BreedDBPath = BreedDBPath + dbName;

            if (isBreeded == true) {
                // The selected value is the other parent: the WHERE clause keeps only rows where
                // fishId is one of the two parents, so the parent sum minus fishId leaves the
                // partner. With parents 12 and 30 and fishId 12, 42 - 12 gives 30. A fish bred
                // with itself yields its own id.
                query = "select distinct (_parentx + _parenty) - " + fishId + " as py  from store_item where (_parentx = " + fishId + " or _parenty = " + fishId + ") ";
            } else {
                // The extra condition keeps only breeds whose partner is among allFishes. The IN
                // list also matches fishId's own column, so a row passes if either parent is
                // listed.
                query = "select distinct (_parentx + _parenty) - " + fishId + " as py  from store_item where (_parentx = " + fishId + " or _parenty = " + fishId + ")  and ( _parentx in( " + breededFishSqlInValues + " ) or _parenty in(" + breededFishSqlInValues + ") )";
            }

            breedDb = SQLiteDatabase.openDatabase(BreedDBPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (breedDb != null && breedDb.isOpen()) {

                resultSet = breedDb.rawQuery(query.toString(), null);
                // DISTINCT means each partner id appears once, so the array length equals the
                // number of different partners.
                allBreeds = new int[resultSet.getCount()];
                // The cursor starts before the first row, so this moves it onto row one. The loop
                // then reads a row and advances, running exactly getCount() times.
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

        // Null when any step throws or the store database does not open. Otherwise it holds one
        // entry per distinct partner.
        return allBreeds;
    }//end getMysteryBreedsWithParent

    /**
     * Gets the values for an SQL "in" list.
     *
     * @param allFishes the fish ids
     * @return the ids separated by commas
     */
    public String getInValues(int[] allFishes) {
        // The ids are joined with commas and no trailing comma: {5} gives "5", and {5, 8} gives
        // "5,8".
        String values = "";
        for (int i = 0; i < allFishes.length; i++) {
            values = values + allFishes[i];
            if (i < allFishes.length - 1)
                values = values + ",";
        }

        return values;
    }//end getInValues


    /**
     * The mystery variants reuse the common breeding helpers, passing the "mysteryBreedTanks" key.
     */
    public ArrayList<BreedingTank> populateAllMysteryCages() {
        return populateAllCages("mysteryBreedTanks");
    }

    public boolean getMysteryBreededFish(short parentID1, short parentID2, int offspringCount) {
        return getBreededFish(parentID1, parentID2, offspringCount);
    }

    public boolean insertMysteryBreededFish(short parentID1, short parentID2, short offspringID, short visibleId) {
        return insertBreededFish(parentID1, parentID2, offspringID);
    }

    public boolean updateMysteryBreedFishTime(int amount, BreedingTank breedDB) {
        return updateBreedFishTime("mysteryBreedTanks", amount, breedDB);
    }

    public boolean setMysteryCageUnlockedAndUpdateUser(int amount, BreedingTank breedDB) {
        boolean isSuccess = false;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    // The cage unlock and the user update share one transaction. If updateUser
                    // throws, setTransactionSuccessful is skipped and endTransaction rolls the
                    // unlock back. A false result from the unlock still commits.
                    db.beginTransaction();

                    isSuccess = setBreedingCageUnlocked("mysteryBreedTanks", amount, breedDB);

                    UserManager.getInstance().updateUser();
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                GapiLog.e("NeighborDBHelper", ex);
                isSuccess = false;

            } finally {
                // Ending the transaction is guarded by isOpen because endTransaction on a closed
                // database would throw out of the finally block.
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
                        // Only the stored integer 1 counts as claimed. Any other value, including
                        // NULL read as 0, is false.
                        new_db_model.isClaimed = (1 == allRewardsCursor.getInt(reward_is_claimed)) ? true : false;
                        // Rows are keyed by dbid as a string. A repeated key would replace the
                        // earlier entry.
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
        // Null if db is missing or closed or the query throws. An empty map if the table has no
        // rows.
        return resultHM;
    }//end db_getDataFromBreedingEventRewardTable

    /**
     * db_getDataFromBreedingEventTable :
     * reads all rows of tp_breed_event, keyed by their event_id, and fills
     * each model's traps info from its traps_json.
     */
    public HashMap<String, TFBreedingEventModel> db_getDataFromBreedingEventTable() {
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
                        // This must run after trapsInfoJSON is assigned, because the traps info is
                        // filled from that string.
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
        // Null if db is missing or closed or the query throws. An empty map if the table has no
        // rows. Keys are event ids as strings.
        return resultHM;
    }//end db_getDataFromBreedingEventTable

    /**
     * insertDBModel :
     * inserts the model into the table given by getTableName(), using
     * getInsertContentValues(). Returns the new row id, or -1 on failure.
     */
    public int db_insertDBModel(TFDBModelBaseClass aModel) {
        int id = -1;
        try {
            if (db != null && db.isOpen()) {
                // SQLiteDatabase.insert returns -1 on failure, so -1 means failure whether the
                // insert failed or db was unavailable.
                id = (int) db.insert(aModel.getTableName(), null, aModel.getInsertContentValues());
            }
        } catch (Exception ex) {
            GapiLog.e("NeighborDBHelper", ex);
        }
        return id;
    }

    public int setBreedingEventRewardClaimedAndUpdateUser(TFDBModelBaseClass aModel) {
        int id = -1;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    // Same pattern as the cage unlock: the reward update and the user update
                    // commit together or roll back together when either throws. The result is the
                    // updated row count, or -1 after an exception.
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
     * This has no try block on purpose, so an exception reaches the transaction wrapper and rolls
     * back the user update too.
     */
    private int setBreedingEventRewardClaimed(TFDBModelBaseClass aModel) {
        int row_count = -1;
        if (db != null && db.isOpen()) {
            // The model's insert values double as the update values, restricted by its own where
            // clause.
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
        boolean isTableCreated = false;
        // "if not exists" lets this run on every start without error. The type name "long" gives
        // the column NUMERIC affinity in SQLite, which still stores whole numbers as integers.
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

        boolean isTableExist = false;
        Cursor cursor = null;

        if (null != gapiDb) {
            try {
                if (gapiDb.isOpen()) {

                    // The table name is bound as a parameter. The match against sqlite_master is
                    // case-sensitive.
                    String query = "SELECT name FROM sqlite_master "
                            + "WHERE type='table' AND name=?";

                    // String.valueOf turns a null TableName into the text "null", so the lookup
                    // runs instead of throwing.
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
        return insertGoogleInAppPurchaseGiftRecord(gift, db);
    }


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

                    // With autoincrement, row ids start at 1, and insert returns -1 on failure, so
                    // a positive id means the row was stored.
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
        // Stays null when the table is empty or unreadable. Callers get null rather than an empty
        // list.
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
        boolean status = false;
        try {
            if (db != null && db.isOpen()) {

                // Both the id and the item must match. A gift whose item differs from the stored
                // row deletes nothing and returns false.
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
        boolean status = false;
        try {
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("quest_id", Integer.valueOf(quest_id));
                cv.put("quest_info", quest_info);
                cv.put("quest_status", Integer.valueOf(quest_status));

                // A quest_id that breaks a table constraint makes insert return -1, so this
                // reports false.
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

    /**
     * Like setBreedingEventRewardClaimed, this lets exceptions reach
     * setQuestRewardClaimedAndUpdateUser so its transaction rolls back.
     */
    private boolean setQuestRewardClaimed(int quest_id, String quest_info, int quest_status) {
        return setQuestRewardClaimed(quest_id, quest_info, quest_status, db);
    }

    private boolean setQuestRewardClaimed(int quest_id, String quest_info, int quest_status, SQLiteDatabase funcDb) {
        boolean isSuccess = false;
        if (funcDb != null && funcDb.isOpen()) {

            ContentValues values = new ContentValues();
            values.put("quest_info", quest_info);
            values.put("quest_status", Integer.valueOf(quest_status));
            // True only if a row with this quest_id exists. A missing quest returns false, and the
            // wrapper still commits the user update.
            int result = funcDb.update("tp_quest_info", values, " quest_id=" + quest_id, null);
            if (result > 0) {
                isSuccess = true;
            }

        }

        return isSuccess;
    }// end setQuestRewardClaimed


    public boolean db_updateQuest(int quest_id, String quest_info, int quest_status) {
        return db_updateQuest(quest_id, quest_info, quest_status, db);
    }

    /**
     * This runs the same update as setQuestRewardClaimed, but it catches exceptions itself and
     * returns false. It is meant for use outside the claim transaction.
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


}
