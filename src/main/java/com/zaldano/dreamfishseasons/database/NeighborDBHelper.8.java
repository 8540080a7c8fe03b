package com.zaldano.dreamfishseasons.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import java.util.ArrayList;

/**
 * Reads tank contents through the db handle. Every query method returns null when that handle is
 * null or closed, so callers must check for null as well as for an empty list.
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
    private SQLiteDatabase db = null;

    /**
     * Gets all decorations in the given tank.
     */
    public ArrayList<DecorationDB> getDecorations(int pTankID) {
        // Stays null unless the query runs. An empty list means the tank has no decorations.
        ArrayList<DecorationDB> decorations = null;
        Cursor decoCursor = null;
        try {
            if ((db != null) && (db.isOpen())) {
                // The select * columns are read by position below, so changing the Decoration
                // column order breaks this mapping. The order by primaryKey makes the list follow
                // ascending key order.
                decoCursor = db.rawQuery("select * from Decoration" + " where " + " tank_id="
                        + pTankID + " order by primaryKey", null);
                // Capacity is the row count plus one. For example, 12 rows gives room for 13 with
                // no resize.
                decorations = new ArrayList<DecorationDB>(decoCursor.getCount() + 1);
                if (decoCursor.moveToFirst()) {
                    do {
                        DecorationDB decoration = new DecorationDB();
                        decoration.setPrimaryKey(decoCursor.getInt(0));
                        // The scaled coordinates come from columns 10 and 11. Columns 1 and 2 are
                        // not read.
                        decoration.setScaledX(decoCursor.getInt(10));
                        decoration.setScaledY(decoCursor.getInt(11));
                        decoration.setDirection(decoCursor.getInt(3));
                        decoration.setTankID(decoCursor.getInt(4));
                        decoration.setStoreID(decoCursor.getShort(5));
                        decoration.setCategoryID(decoCursor.getShort(6));
                        decoration.setVirtualItemID(decoCursor.getShort(7));
                        // Column 8 is passed to isShowerAble as a plain int, the same way as the
                        // other columns.
                        decoration.isShowerAble(decoCursor.getInt(8));
                        decoration.setZIndex(decoCursor.getInt(9));
                        decorations.add(decoration);
                    } while (decoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("NeighborDBHelper", e);
        } finally {
            // The cursor is closed on every path, including when rawQuery succeeded but reading a
            // row threw.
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
     * Reads every clam row for all tanks. There is no order by, so the row order is whatever
     * SQLite returns.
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
                        // Clam rows keep scaled X/Y at 10 and 11 like decorations, but the tank id
                        // is at 3 and the store keys are at 4 to 6.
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
     * Same mapping as getAllClams, limited to one tank. The list is unordered.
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
        // Delegates using the current db field. The helper's null and open checks then apply to
        // that handle.
        return getFoodBricks(pTankID, db);

    }

    /**
     * Gets the food bricks in the given tank from the given database.
     */
    private ArrayList<FoodBrickDB> getFoodBricks(int pTankID, SQLiteDatabase database) {
        ArrayList<FoodBrickDB> foodBricks = null;
        Cursor foodCursor = null;
        try {
            if ((database != null) && (database.isOpen())) {
                foodCursor = database.rawQuery("select * from FoodBrick"
                        + " where " + " tank_id=" + pTankID, null);
                // Unlike the other readers, capacity here is exactly the row count, with no extra
                // slot.
                foodBricks = new ArrayList<FoodBrickDB>(foodCursor.getCount());
                if (foodCursor.moveToFirst()) {
                    do {
                        FoodBrickDB foodBrick = new FoodBrickDB();
                        foodBrick.setPrimaryKey(foodCursor.getInt(0));
                        foodBrick.setScaledX(foodCursor.getInt(8));
                        foodBrick.setScaledY(foodCursor.getInt(9));
                        // Column 3 holds the creation time. The scaled position is at 8 and 9.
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
        ArrayList<StoreVirtualItem> localVirtualItem = null;
        Cursor cursor = null;
        short storeID;
        short categoryID;
        short virtualItemID;
        try {
            if ((db != null) && (db.isOpen())) {
                cursor = db.rawQuery("select * from Fish" + " where" + " tank_id = " + pTankID,
                        null);
                // Null if the database is unavailable. Any exception stops the scan, and whatever
                // was gathered so far is returned.
                localVirtualItem = new ArrayList<StoreVirtualItem>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        // Fish rows keep the store, category and item ids at 6 to 8. Decoration
                        // and Plant keep them at 5 to 7.
                        storeID = cursor.getShort(6);
                        categoryID = cursor.getShort(7);
                        virtualItemID = cursor.getShort(8);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (!storeVirtualItem.isLocal()) {
                            // An empty path on a non-local item is treated as "not downloaded
                            // yet".
                            if (storeVirtualItem.getPath().equals("")) {
                                // Duplicates are skipped using the item's equals, so several fish
                                // of one kind produce a single entry.
                                if (!localVirtualItem.contains(storeVirtualItem)) {
                                    localVirtualItem.add(storeVirtualItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // Each cursor is closed before the variable is reused. The finally block only sees
                // the last cursor, or the one that failed.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                cursor = db.rawQuery("select * from Decoration"
                        + " where" + " tank_id = " + pTankID, null);
                // This list was already created by the Fish pass, so Decoration results are
                // appended to it.
                if (cursor.moveToFirst()) {
                    do {
                        storeID = cursor.getShort(5);
                        categoryID = cursor.getShort(6);
                        virtualItemID = cursor.getShort(7);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (!storeVirtualItem.isLocal()) {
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
                        if (!storeVirtualItem.isLocal()) {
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
                // Falls back to background 1 when the tank row is missing. If several rows
                // matched, the last one would win.
                int backgroundID = 1;
                cursor = db.rawQuery("select * from Tank"
                        + " where" + " primaryKey = " + pTankID, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Column 2 of Tank holds the background's primary key.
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
                        // Background rows keep the store, category and item ids at 1 to 3.
                        storeID = cursor.getShort(1);
                        categoryID = cursor.getShort(2);
                        virtualItemID = cursor.getShort(3);
                        StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(
                                storeID, categoryID, virtualItemID);
                        if (!storeVirtualItem.isLocal()) {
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
            // Covers the case where a query or row read threw before its cursor was closed.
            if (cursor != null && !cursor.isClosed()) {
            	cursor.close();
            }
        }
        return localVirtualItem;
    }
}
