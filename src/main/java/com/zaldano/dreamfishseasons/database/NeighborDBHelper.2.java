package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Database helper for game tables. Most methods do nothing and return false or 0 when db is null
 * or closed. Most also catch exceptions, log them and return that same failure value instead of
 * throwing.
 */
public class NeighborDBHelper implements
         IExceptionDbHandler, IEventStateDatabaseHandler       
{    
    private SQLiteDatabase db = null;
    
    private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();
    /**
     * Connect_Log keeps a sliding window of this many rows. Each insert past the threshold deletes
     * the row whose sr_number is 50 below the new row id.
     */
    private int threshhold=50; //for logs
    /**
     * Holds the row id from the last Connect_Log insert, or -1 when that insert failed.
     */
    private long recordcount=1;
    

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
            // Booleans are stored as 1/0.
            cv.put("is_hidden", data.isHidden() ? 1: 0);
            cv.put("is_claimed", data.isClaimed() ? 1: 0);
            // Matches on four columns and reports success only when exactly one row changed. Zero
            // matches, or several updated rows, both give false. event_id and reward_item_type are
            // rewritten with the values they were matched on.
            int row = db.update("tf_train_event_reward", cv, "dbid =  ? " +
                    "AND event_id =  ? " +
                    "AND reward_item_type = ? " +
                    "AND reward_item_value = ?",
                    new String[]{String.valueOf(data.getDbId()),
                            String.valueOf(data.getEventId()),
                            String.valueOf(data.getRewardType()),
                            data.getRewardValue()});
            if (row == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    
    
    
    /**
     * Marks Fish rows from store 5 as breedable when the store config says the item can be bred.
     * It only ever sets is_breedable to 1 and never clears it. Nothing runs while storeModelList
     * is null.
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
                        // Assumes every item in this store is a StoreVirtualItem. A different type
                        // throws, is caught below, and the whole update is skipped.
                        StoreVirtualItem vi = (StoreVirtualItem) items.get(item);
                        if(vi.getCanBreeded())
                        {
                            // Builds a comma list for the IN clause. For example, ids 12 and 15
                            // give "12,15,", which is trimmed to IN (12,15).
                            breedAbleFishIds.append(vi.getVisible_id());
                            breedAbleFishIds.append(",");
                            
                        }
                    }
                }
                //Remove the last comma
                int strLen = breedAbleFishIds.length();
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
     * Tops breedfish up to currentSize rows and never removes rows. For example, 3 existing rows
     * and currentSize 5 gives 2 inserts. When existing rows already reach currentSize, nothing
     * changes.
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
                // COUNT(*) always returns exactly one row, so this branch runs whenever the query
                // succeeds.
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    int existingSize=cursor.getInt(0);
                    if(cursor!=null && !cursor.isClosed()){
                             cursor.close();
                    }
                    if(existingSize < currentSize)
                    {
                        int queriesToRun=currentSize - existingSize;
                        // Each insert runs on its own, outside a transaction. An exception part
                        // way keeps the rows already added.
                        while(queriesToRun>0){
                             // Every added aviary gets the same literal defaults.
                             // runUpgradeMysteryBreedingLabScript uses identical values.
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
     * Same top-up as runUpgradeBreedingLabScript, applied to mysteryBreedTanks.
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
                // endTransaction is only called on an open database, because ending a transaction
                // on a closed one throws.
                if(db.isOpen())
                {
                    db.endTransaction();
                }
            }
        }
        return result;
    }
    
    /**
     * True only for exactly one matching row. Duplicate tid rows report false.
     */
    public boolean doesTrophyRecordExist(String visibleId)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            if(db != null && db.isOpen())
            {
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
     * The claim flag and the user update share one transaction, so an exception from updateUser
     * rolls back the claim. The transaction still commits when trophyClaimed returns false without
     * throwing.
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
     * Relies on the caller's transaction. Returns true only when exactly one row changed.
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
     * Only a stored value of 1 counts as claimed. A missing row gives false.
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
     * Setting awarded also resets consumed to 0, so a new award starts a fresh count. There is no
     * db check here, so a null db throws and the catch returns false.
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
     * Returns 0 both for a missing row and after an error, the same as zero awarded chances.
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
     * Stores consumed as an absolute count, not an increment. Callers pass the new total.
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
     * True when awarded equals consumed, which includes both being 0. A missing row, or consumed
     * above awarded, gives false.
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
    
    /**
     * Checks Fish, Decoration, Plant, Background, then Inventory, and stops at the first table
     * that has the item.
     */
    public boolean virtualItemExists(String store_id, String category_id,String item_id)
    {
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
     * The existence checks are synchronized on this helper, so they serialize with one another.
     * Unsynchronized methods such as the trophy and chance methods can still run alongside them.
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
                
                // moveToFirst already returns false on an empty result, so the count check only
                // ever sees at least one row.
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
                      
                      // The returned row id is compared with sr_number below. For example, id 57
                      // removes sr_number 7, one old row per new row.
                      recordcount=db.insert("Connect_Log", null, values);
                      
                      // Only one row goes per insert, so the window stays near threshhold rows
                      // rather than being cut back in bulk.
                      if(recordcount>threshhold)
                      {
                    	  //delete the first/old values from the table
                    	  db.delete("Connect_Log", "sr_number = ?", new String[]{String.valueOf(recordcount-threshhold)});
                      }
                      
                      // The transaction is committed only when the insert got a row id. Otherwise
                      // endTransaction in finally rolls it back.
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
    
    /**
     * Writes nothing and always reports success.
     */
    @Override
    public boolean insertExceptionLog(String time, String exception)
    {
        return true;
    }

    /**
     * Records an in-app order so that isOrderExists can later find it by OrderId. result is true
     * once the insert call returns without throwing.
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
     * A null orderID throws before the try block, so that exception reaches the caller instead of
     * being logged.
     */
    public boolean isOrderExists(String orderID)
    {
    	// Test purchases are never reported as already recorded
    	if (orderID.equalsIgnoreCase("android.test.purchased")) {
    		return false;
    	}
        boolean result = false;
        Cursor cr = null;
        try
        {
            if (db != null && db.isOpen()) {

                String query = "select * from PurchaseHistory where OrderId = ?";
                cr = db.rawQuery(query, new String[]{orderID});

                // Any number of matching rows counts, duplicates included.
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
}
