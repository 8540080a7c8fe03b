/*
 * Keeps downloaded store, category and item records in one SQLite table, storeItems, and reads
 * them back by id, name or key. A row's level shows in which id columns are filled: store rows
 * leave category_id and virtual_item_id empty, category rows leave virtual_item_id empty, and item
 * rows fill all three. Every method opens its own writable connection through OpenHelper, runs one
 * statement, and closes it in finally, so no connection is shared between calls. The only shared
 * state is the singleton returned by getGapiDatabaseInstance. Inserts pass an SQLException on to
 * the caller, while reads and most deletes log failures and return a default.
 */
package com.dalrinor.gapi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.inapppurchases.bean.StoreItemsDb;
import com.dalrinor.gapi.inapppurchases.bean.VirtualItem;

/**
 * Creates and queries the local storeItems table.
 */
public class SQLLiteDatabase
{
    /**
     * Filled by getGapiDatabaseInstance on its first call and returned by every later call.
     */
    public static SQLLiteDatabase sqlliteInstance = null;
    /**
     * Passed to every OpenHelper; the helper calls onUpgrade only when this value is higher than
     * the version stored in the database file.
     */
    private static final int       DATABASE_VERSION  = 1;
    /**
     * Every OpenHelper opens this same file, so all methods read and write the same storeItems
     * table.
     */
    private static final String    DATABASE_NAME     = "gAPILocalDB.db";

    /**
     * Instantiates a new gapi database instance.
     */
    private SQLLiteDatabase()
    {
        // Opening a writable database makes the helper create the file and run onCreate if the
        // file doesn't exist yet, so the table is there before any other method runs. The
        // connection is closed right away because each method opens its own.
        OpenHelper helper = new OpenHelper();
        SQLiteDatabase gAPIDatabase = helper.getWritableDatabase();
        SQLiteDatabase.releaseMemory();
        gAPIDatabase.close();
    }

    /**
     * Gets the gapi database instance.
     * 
     * @return the gapi database instance
     */
    public static SQLLiteDatabase getGapiDatabaseInstance()
    {
        // The instance is built only on the first call, so the constructor's table setup runs once
        // per process through this method.
        if (sqlliteInstance == null)
        {
            sqlliteInstance = new SQLLiteDatabase();
        }
        return sqlliteInstance;
    }

    /**
     * Chooses the insert by runtime type: StoreItemModel first, then StoreCategoryModel, and any
     * other model is written as a plain store row. The caught SQLException is rethrown unchanged,
     * so the caller gets the same failure the insert raised.
     */
    public void insertAbstractStore(IStoreModel abstractStore, String path, String key, String resType) throws SQLException
    {
        try {
            if(abstractStore instanceof StoreItemModel)
                insertStoreItems((StoreItemModel)abstractStore, path, key, resType);
            else if(abstractStore instanceof StoreCategoryModel)
                insertStoreCategory((StoreCategoryModel)abstractStore, path, key, resType);
            else
                insertStore(abstractStore, path, key, resType);
        }
        catch(SQLException e)
        {
            throw e;
        }
    }

    public void insertStoreCategory(StoreCategoryModel category, String path, String key, String resType) throws SQLException
    {
        // A category row keeps virtual_item_id as the empty string, and getStoreCategoryModel
        // binds that same empty string when it reads the category back.
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        String Name = "";
        // With a null category all fields stay empty, so a row with empty store id, category id
        // and name is still inserted.
        if(category!=null)
        {
            categoryId = category.getId();
            storeID = category.getStore_id();
            Name = category.getName();
        }
        // count never changes, so the first operand below is always true and isOpen is never
        // called on the null reference. A new connection is opened on every call.
        int count = 0;
        // Milliseconds at insert time, stored in insertionTime and turned back into a long by the
        // getters with Long.parseLong.
        Long insertionTime = System.currentTimeMillis();
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if (count == 0 || !gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            // Values bind in the order of the listed columns, and id is left out so AUTOINCREMENT
            // assigns it. Example: category id "7", store id "3" and name "Hats" give the row ("",
            // "3", "7", "Hats", path, key, time, resType).
            String insertQuery = "insert into storeItems (virtual_item_id,store_id,category_id,name,path,key,insertionTime, resType) " + "values (?,?,?,?,?,?,?,?)";
            // A null String argument resolves to String.valueOf(Object), which returns the text
            // "null", so a null path, key or resType is stored as "null" and not as SQL NULL.
            gAPIDatabase.execSQL(insertQuery, new Object[] { String.valueOf(virtualItemId), String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(Name), String.valueOf(path), String.valueOf(key), insertionTime, String.valueOf(resType) });
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally{
            // Runs both on success and when the exception is rethrown, so the connection is always
            // closed. The null check covers a failure inside getWritableDatabase itself.
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    public void insertStore(IStoreModel abstractStore, String path, String key, String resType) throws SQLException
    {
        // Store rows leave both virtual_item_id and category_id empty, and getStoreModel binds
        // those same two empty strings to find the row.
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        String Name = "";
        if(abstractStore!=null)
        {
            storeID = abstractStore.getId();
            Name = abstractStore.getName();
        }
        int count = 0;
        Long insertionTime = System.currentTimeMillis();
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if (count == 0 || !gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String insertQuery = "insert into storeItems (virtual_item_id,store_id,category_id,name,path,key,insertionTime, resType) " + "values (?,?,?,?,?,?,?,?)";
            gAPIDatabase.execSQL(insertQuery, new Object[] { String.valueOf(virtualItemId), String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(Name), String.valueOf(path), String.valueOf(key), insertionTime, String.valueOf(resType) });
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * An item row carries all three ids, with the category and store ids taken from the item's
     * category. This is the only synchronized insert, so item inserts on the shared instance run
     * one at a time.
     */
    public synchronized void insertStoreItems(IStoreItemModel item,String path, String key, String resType) throws SQLException
    {
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        String Name = "";
        if(item!=null)
        {
            virtualItemId = item.getId();
            // When the item is non-null its category must be non-null too, because getCategory()
            // is dereferenced here without a check.
            categoryId = item.getCategory().getId();
            storeID = item.getCategory().getStore_id();
            Name = item.getName();
        }
        int count = 0;
        Long insertionTime = System.currentTimeMillis();
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if (count == 0 || !gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String insertQuery = "insert into storeItems (virtual_item_id,store_id,category_id,name,path,key,insertionTime, resType) " + "values (?,?,?,?,?,?,?,?)";
            gAPIDatabase.execSQL(insertQuery, new Object[] { String.valueOf(virtualItemId), String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(Name), String.valueOf(path), String.valueOf(key), insertionTime, String.valueOf(resType) });
        }
        catch (SQLException e)
        {
            // Logs before rethrowing, so the failure is recorded here even if the caller swallows
            // it.
            GapiLog.i("download","Exception theown from insertstoreitems");
            throw e;
        } finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * Removes every row with a matching key, which can cover store, category and item rows at
     * once. Returns false only when an SQLException is caught, so deleting zero rows still returns
     * true.
     */
    public boolean deleteStoreItems(String key)
    {
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0||!gAPIDatabase.isOpen()){
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            // SQLite table names are case-insensitive, so STOREITEMS is the same table as
            // storeItems.
            String deleteQuery = "delete from STOREITEMS where key=?";
            gAPIDatabase.execSQL(deleteQuery, new Object[] { String.valueOf(key) });
        }
        catch (SQLException e)
        {
            GapiLog.e(SQLException.class.getSimpleName(), e);
            return false;
        }
        finally{
            if (null !=gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return true;
    }

    /**
     * Uses the same type order as insertAbstractStore. Any model that is neither an item nor a
     * category is cast to StoreModel, so it must be one or a ClassCastException is thrown. The
     * result is null when no row matches.
     */
    public StoreItemsDb getAbstractStore(IStoreModel abstractStore, StoreResourceModel storeResourceModel)
    {
        StoreItemsDb db;

        if (abstractStore instanceof StoreItemModel) {
            db = getStoreItemModel((StoreItemModel) abstractStore, storeResourceModel);
        } else {
            if (abstractStore instanceof StoreCategoryModel) {
                db = getStoreCategoryModel((StoreCategoryModel) abstractStore, storeResourceModel);
            } else {
                db = getStoreModel((StoreModel)abstractStore, storeResourceModel);
            }
        }
        return db;
    }

    /**
     * Matches an item row by its three ids without filtering on resType. If an item has several
     * resource rows, the first row the cursor returns is used.
     */
    public StoreItemsDb getStoreItemModel1(StoreItemModel item)
    {
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        if(item!=null)
        {
            virtualItemId = item.getId();
            categoryId = item.getCategory().getId();
            storeID = item.getCategory().getStore_id();
        }

        int count = 0;
        SQLiteDatabase gAPIDatabase = null;
        StoreItemsDb storeItemsDb = null;
        Cursor curItem = null;
        try
        {
            if (count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            // select * returns the columns in table order (id, virtual_item_id, store_id,
            // category_id, name, path, key, insertionTime, resType), and the index reads below
            // depend on that order.
            String getQuery = "select * from storeItems where store_id = ? and category_id=? and virtual_item_id=?";
            curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(virtualItemId) });
            if (curItem.moveToFirst())
            {
                storeItemsDb = new StoreItemsDb();
                storeItemsDb.setId(curItem.getInt(0));
                // Ids are stored as text and parsed here. A non-numeric value makes parseInt
                // throw; the exception is logged below, and the object already created is returned
                // with only the fields set before the failure.
                storeItemsDb.setVirtualItemId(Integer.parseInt(curItem.getString(1)));
                storeItemsDb.setStoreId(curItem.getString(2));
                storeItemsDb.setCategoryId(Integer.parseInt(curItem.getString(3)));
                storeItemsDb.setName(curItem.getString(4));
                storeItemsDb.setPath(curItem.getString(5));
                storeItemsDb.setKey(curItem.getString(6));
                // insertionTime is read as text and parsed, so a stored 1500 comes back as 1500L.
                storeItemsDb.setInsertionTime(Long.parseLong(curItem.getString(7)));
            }
            // Cursors are closed before the database that owns them is closed in the finally.
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return storeItemsDb;
    }

    /**
     * Matches a category row with virtual_item_id bound to the empty string, mirroring
     * insertStoreCategory, and also by resource type. getType is called inside the try, so a null
     * storeResourceModel is logged and null is returned.
     */
    public StoreItemsDb getStoreCategoryModel(StoreCategoryModel item,StoreResourceModel storeResourceModel)
    {
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        if(item!=null)
        {
            categoryId = item.getId();
            storeID = item.getStore_id();
        }
        int count = 0;
        SQLiteDatabase gAPIDatabase = null;
        StoreItemsDb storeItemsDb = null;
        Cursor curItem = null;
        try
        {
            if (count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select * from storeItems where store_id = ? and category_id=? and virtual_item_id=? and resType = ?";
            curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(virtualItemId), String.valueOf(storeResourceModel.getType()) });
            if (curItem.moveToFirst())
            {
                storeItemsDb = new StoreItemsDb();
                storeItemsDb.setId(curItem.getInt(0));
                // Column 1 is skipped because category rows hold an empty virtual_item_id, which
                // parseInt would reject.
                storeItemsDb.setStoreId(curItem.getString(2));
                storeItemsDb.setCategoryId(Integer.parseInt(curItem.getString(3)));
                storeItemsDb.setName(curItem.getString(4));
                storeItemsDb.setPath(curItem.getString(5));
                storeItemsDb.setKey(curItem.getString(6));
                storeItemsDb.setInsertionTime(Long.parseLong(curItem.getString(7)));
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return storeItemsDb;
    }

    /**
     * Finds a store row with empty category and virtual item ids plus the resource type, matching
     * what insertStore writes. Example: store id "3" with type "icon" queries ("3", "", "",
     * "icon").
     */
    public StoreItemsDb getStoreModel(StoreModel item,StoreResourceModel storeResourceModel)
    {
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        if(item!=null)
        {
            storeID = item.getId();
        }
        int count = 0;
        SQLiteDatabase gAPIDatabase = null;
        StoreItemsDb storeItemsDb = null;
        Cursor curItem = null;
        try
        {
            if (count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select * from storeItems where store_id = ? and category_id=? and virtual_item_id=? and resType = ?";
            curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(virtualItemId), String.valueOf(storeResourceModel.getType()) });
            if (curItem.moveToFirst())
            {
                storeItemsDb = new StoreItemsDb();
                storeItemsDb.setId(curItem.getInt(0));
                // Neither category_id nor virtual_item_id is parsed, since both are empty in store
                // rows.
                storeItemsDb.setStoreId(curItem.getString(2));
                storeItemsDb.setName(curItem.getString(4));
                storeItemsDb.setPath(curItem.getString(5));
                storeItemsDb.setKey(curItem.getString(6));
                storeItemsDb.setInsertionTime(Long.parseLong(curItem.getString(7)));
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return storeItemsDb;
    }
    /**
     * Runs the same lookup as getStoreItemModel1 but also filters on resType, so each resource
     * type of an item can have its own row with its own path and key. getAbstractStore passes
     * StoreItemModel instances here.
     */
    public StoreItemsDb getStoreItemModel(IStoreItemModel item,StoreResourceModel storeResourceModel)
    {
        String virtualItemId = "";
        String categoryId = "";
        String storeID="";
        if(item!=null)
        {
            virtualItemId = item.getId();
            categoryId = item.getCategory().getId();
            storeID = item.getCategory().getStore_id();
        }

        int count = 0;
        SQLiteDatabase gAPIDatabase = null;
        StoreItemsDb storeItemsDb = null;
        Cursor curItem = null;
        try
        {
            if (count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select * from storeItems where store_id = ? and category_id=? and virtual_item_id=? and resType = ?";
            curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(storeID), String.valueOf(categoryId), String.valueOf(virtualItemId), String.valueOf(storeResourceModel.getType()) });
            if (curItem.moveToFirst())
            {
                storeItemsDb = new StoreItemsDb();
                storeItemsDb.setId(curItem.getInt(0));
                storeItemsDb.setVirtualItemId(Integer.parseInt(curItem.getString(1)));
                storeItemsDb.setStoreId(curItem.getString(2));
                storeItemsDb.setCategoryId(Integer.parseInt(curItem.getString(3)));
                storeItemsDb.setName(curItem.getString(4));
                storeItemsDb.setPath(curItem.getString(5));
                storeItemsDb.setKey(curItem.getString(6));
                storeItemsDb.setInsertionTime(Long.parseLong(curItem.getString(7)));
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            // Adds a plain info line before the stack trace so this lookup's failures can be told
            // apart in the log.
            GapiLog.i("SQL","Error in getStoreItemModel");
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return storeItemsDb;
    }

    /**
     * Looks up by name only, so if several rows share a name the key of the first row the cursor
     * returns is used. Returns null when no row matches or when a failure is logged.
     */
    public String getKey(String name)
    {
        String key = null;
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select key from storeItems where name=?";
            Cursor curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(name) });
            if (curItem.moveToFirst())
            {
                key = curItem.getString(0);
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally {
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return key;
    }

    /**
     * Never returns null: if no row matches or a failure is logged, the result is the freshly
     * built VirtualItem with no setter called.
     */
    public VirtualItem getItembyName(String name)
    {
        VirtualItem vI = new VirtualItem();
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0|| !gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select * from storeItems where name=?";
            Cursor curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(name) });
            if (curItem.moveToFirst())
            {
                // getInt on the text column lets SQLite convert the stored virtual item id, and
                // text that is not a number converts to 0.
                vI.setId(curItem.getInt(1));
                vI.setName(curItem.getString(4));
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return vI;
    }

    /**
     * Works like getKey but reads the path column. null means either no row has that name or a
     * failure was logged.
     */
    public String getPath(String name)
    {
        String path = null;
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if (count == 0 || !gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String getQuery = "select path from storeItems where name=?";
            Cursor curItem = gAPIDatabase.rawQuery(getQuery, new String[] { String.valueOf(name) });
            if (curItem.moveToFirst())
            {
                path = curItem.getString(0);
            }
            if (null != curItem && !curItem.isClosed())
            {
                curItem.close();
            }
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
        return path;
    }


    /**
     * Sets the key on every row with that name, not just one. The changed-row count from update is
     * not used, so a name with no rows gives no signal.
     */
    public void updateKey(String name, String key)
    {
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            ContentValues values = new ContentValues();
            values.put("key", key);
            gAPIDatabase.update("storeItems", values, " name=?", new String[] { String.valueOf(name) });
        }
        catch (Exception e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * Delete item by name.
     * 
     * @param name
     *            the name
     */
    public void deleteItemByName(String name)
    {
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            // Removes all rows with that name. Failures are logged and swallowed, so the caller
            // can't tell whether anything was deleted.
            String deleteQuery = "delete from storeItems where name =?";
            gAPIDatabase.execSQL(deleteQuery, new Object[] { String.valueOf(name) });
        }
        catch (SQLException e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * Delete item by virtual item id, category id and store id.
     * @param virtaulItemId the virtual item id
     * @param categoryId the category id
     * @param storeID the store id
     */
    public void deleteItemByVirtualItemCategoryStoreID(int virtaulItemId,int categoryId,int storeID)
    {
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if(count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            String deleteQuery = "delete from storeItems where virtual_item_id=? AND category_id=? AND store_id=?";
            // The int ids are turned into text so they compare with the TEXT columns; for example
            // 12, 4, 3 match "12", "4", "3". A stored value such as "012" would not match.
            gAPIDatabase.execSQL(deleteQuery, new Object[] { String.valueOf(virtaulItemId), String.valueOf(categoryId), String.valueOf(storeID) });
        }
        catch (SQLException e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * Delete item by key.
     * 
     * @param key
     *            the key
     */
    public void deleteItemByKey(String key)
    {
        int count=0;
        SQLiteDatabase gAPIDatabase = null;
        try
        {
            if (count==0||!gAPIDatabase.isOpen())
            {
                OpenHelper helper = new OpenHelper();
                gAPIDatabase = helper.getWritableDatabase();
            }
            // Runs the same statement as deleteStoreItems, but a failure is only logged and
            // nothing is returned to the caller.
            String deleteQuery = "delete from storeItems where key =?";
            gAPIDatabase.execSQL(deleteQuery, new Object[] { String.valueOf(key) });
        }
        catch (SQLException e)
        {
            GapiLog.e(SQLLiteDatabase.class.getName(), e);
        }
        finally{
            if (null != gAPIDatabase && gAPIDatabase.isOpen())
            {
                SQLiteDatabase.releaseMemory();
                gAPIDatabase.close();
            }
        }
    }

    /**
     * Static, so it holds no reference to the outer instance. Each method builds a new helper for
     * the one connection it opens.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper() {
            // BaseActivity.getContext() must already return a context whenever a helper is built.
            // The application context is passed so the helper doesn't hold on to an activity.
            super(BaseActivity.getContext().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase gAPIDatabase) {
            try
            {
                // This column order fixes the indexes the getters read. The ids are TEXT, so the
                // empty strings used for missing levels fit. SQLite doesn't enforce the TEXT(n)
                // lengths, and the declared type long gets numeric affinity.
                String createQuery = "CREATE TABLE " + "storeItems" + "(" + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "virtual_item_id TEXT(100) , " + "store_id TEXT(100), " + "category_id TEXT(100)," + "name TEXT(100)," + "path TEXT(1000), " + "key TEXT(100)," + "insertionTime long, " + "resType TEXT(50)" + ") ";
                gAPIDatabase.execSQL(createQuery);
            }
            catch (SQLException e)
            {
                // A failure is logged and not rethrown, so opening the database still completes.
                GapiLog.e(SQLLiteDatabase.class.getName(), e);
            }
        }

        /**
         * Leaves the existing table as it is when DATABASE_VERSION is raised; no columns or rows
         * are changed.
         */
        @Override
        public void onUpgrade(SQLiteDatabase gAPIDatabase, int oldVersion, int newVersion) {
        }
    }
}
