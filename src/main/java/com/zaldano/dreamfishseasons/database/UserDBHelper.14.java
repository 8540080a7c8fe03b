package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.event.NewEventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.googleinapp.InAppLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Data access over the single SQLiteDatabase in db. Most methods do nothing when db is null or
 * closed and return their default, and they log exceptions and swallow them. Callers therefore get
 * a default value, not an error, and cannot tell "no row" from "database unavailable".
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
    protected SQLiteDatabase db = null;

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

}
