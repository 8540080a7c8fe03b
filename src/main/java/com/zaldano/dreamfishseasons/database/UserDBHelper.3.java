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
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Query and insert helpers over the user database. Every method first checks that db is non-null
 * and open. If it is not, the method returns its default value and the database is left alone.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler		
{	
	protected SQLiteDatabase db = null;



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

	// Sorts fish by name in descending order, ignoring case
	public class Comparetor implements Comparator<Object> 
	{
		@Override
		public int compare(Object object1,Object object2) 
		{
			// Both arguments must be FishDB objects with non-null names. Otherwise the cast or the
			// comparison throws.
			FishDB object11 = (FishDB) object1;
			FishDB object22 = (FishDB) object2;
			return (object11.name.compareToIgnoreCase(object22.name) > 0) ? -1 : (object11.name.compareToIgnoreCase(object22.name) < 0) ? 1 : 0;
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

}
