package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.amazoninapp.AmazonPurchaseOrderInfo;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NeighborDBHelper implements IExceptionDbHandler,IEventStateDatabaseHandler{

	// Orders fish by name, descending, ignoring case.
	private class Comparetor implements Comparator<Object>{
		@Override
		public int compare(Object object1, Object object2) {
			FishDB fishDB1 = (FishDB) object1;
			FishDB fishDB2 = (FishDB) object2;
			
			// compareToIgnoreCase is positive when the first name sorts later, and that maps to
			// -1. So "Nemo" against "angel" gives -1, and "Nemo" is placed first.
			return fishDB1.name.compareToIgnoreCase(fishDB2.name)>0?-1:fishDB1.name.compareToIgnoreCase(fishDB2.name)<0?1:0;
		}
	}
	
	private SQLiteDatabase db = null;
	
	public void populateBreedAbleFish() {
		Cursor cursor = null;
		try {
			ArrayList<FishDB> breedAbleFishDBs = null;
			
			if (db != null && db.isOpen()){
				// Grouping on category_id and virtualitem_id yields one row per fish kind, so
				// owning several fish of one kind adds only one entry. Which row of a group
				// supplies name, times and primaryKey is not fixed by the query.
				StringBuilder query = new StringBuilder("select * from Fish group by category_id,virtualitem_id");
				cursor = db.rawQuery(query.toString(), null);
				breedAbleFishDBs = new ArrayList<FishDB>((cursor.getCount()+1));
				if (cursor.moveToFirst()){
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
						// This read has its own try so that a failure leaves isBubbleFish at its
						// default instead of dropping this fish and every fish after it.
						// getColumnIndex returns -1 when the column is absent.
						try{
						fishDB.isBubbleFish = cursor.getInt(isBubbleFishIndex);
						}catch (Exception e) {
							GapiLog.e("NeighborDBHelper", e);
						}

						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID,fishDB.virtualItemID);
						
						// A fish is kept only if its store item exists, is not limited-breedable
						// and can be bred. Fish with no matching store item are left out.
						if(storeVirtualItem != null && !storeVirtualItem.isLimitedBreedable() && storeVirtualItem.getCanBreeded())
						{
							breedAbleFishDBs.add(fishDB);
						}
						
					} while (cursor.moveToNext());
				}
				
				// An empty list is still handed over when no rows match. When the database is
				// closed, nothing is set and the manager keeps whatever it held before.
				BreedManager.getInstance().setBreedAbleFishDBs(breedAbleFishDBs);
				// The sort runs on the list the manager returns after the set, not on the local
				// list.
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
	 * Returns rows whose status is exactly 'INITIATED'. The result is an empty list when there are
	 * none. It is null when the database is closed or any read fails.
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
	
	public boolean isVirtualItemPresent(int storeId , int catId ,int itemId){
		boolean isPresent = false;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()){
				String tableName = "";
				// Only these five store ids select a table to search.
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
	 * Returns the primaryKey of the first matching Background row. It returns -1 when none matches
	 * or the database is unavailable.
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
	 * Counts BreededFish rows whose fish1_id equals parentx. The count is 0 when the database is
	 * closed or the query fails.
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
	 * Counts Fish rows with this virtualitem_id across all categories and stores.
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
	 * True when any BreededFish row has this id as fish3_id, the child column.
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
					// Closing here is harmless because the finally block closes only a cursor that
					// is still open.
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
	 * True only when one row matches all three ids in this parent order.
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
					// Closed early for the same reason as in isFishBred: finally skips an already
					// closed cursor.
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
	 * The mother goes into fish1_id, the father into fish2_id and the child into fish3_id.
	 * getCountofUnlocked and isFishBred query these same columns.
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
	 
	public ArrayList<LevelDB> getIntermediateLevelsList(long from, long to){
		Cursor cursor = null;
		ArrayList<LevelDB> levelList = null;
		try {

			if (db != null && db.isOpen()) {
				// Both bounds are exclusive, so from 3 and to 7 returns levels 4, 5 and 6. The
				// result is null when the database is closed.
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
				// The long row id is narrowed to int.
				int primaryKey = (int) db.insert("gifitng_rewards_table", null, initialValues);
				// SQLiteDatabase.insert returns -1 on failure. Only a real row id is stored back
				// on the item, and that id is what deleteEventGiftRewardItem later matches on.
				if(primaryKey != -1) {eventGiftRewardItem.setTuplePrimarykey(primaryKey); isSuccess = true;}
			} 
 
		} catch (Exception e) { 
			isSuccess = false;
			GapiLog.e("NeighborDBHelper", e);
		}
		return isSuccess;
	}
	
	public boolean deleteActiveEvent(ActiveEventDB activeEventDB){
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				String whereClause = "primaryKey = ?";
				String[] whereClauseArgs = new String[]{String.valueOf(activeEventDB.getPrimaryKey())};
				// True means the delete ran, not that a row with that key existed.
				db.delete("active_event_table", whereClause, whereClauseArgs);
				isSuccess = true;
			}
		} catch(Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} 
		return isSuccess;
	}
	
	public boolean deleteNewEventTableRecords(int currentEventUniqueId) {
		boolean isSuccess = false;
		try {
			if (db != null && db.isOpen()) {
				// Removes every row whose event_id differs from the current one, so only the
				// current event's rows survive.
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
	
	public LevelDB retrieveLevelInfo(int levelId) {
		Cursor cursor = null;
		LevelDB levelDB = null;
		try {

			if (db != null && db.isOpen()) {
				// Columns are read by position, so this relies on Level's column order being lid,
				// required_xp, title, reward_coins, reward_bucks.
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

	public LevelDB getLevelByXp(long xp) {
		Cursor cursor = null;
		LevelDB levelDB = null;
		try {

			if (db != null && db.isOpen()) {
				// Takes the highest lid whose required_xp is at most xp. With levels needing 0,
				// 100 and 250 and xp 180, the level needing 100 is returned. The result is null
				// when xp is below every requirement.
				cursor = db.rawQuery("select * from Level where  required_xp <= " + xp + " order by lid desc limit 1", null);

				if (cursor.moveToFirst()) {
					levelDB = new LevelDB();
					// Reads by position, the same as retrieveLevelInfo, so the same column order
					// is required.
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

	public ArrayList<BreedingTank> populateAllCages() {
		return populateAllCages("breedfish");
	}

}
