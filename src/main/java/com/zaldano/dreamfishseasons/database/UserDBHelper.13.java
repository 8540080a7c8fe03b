package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFDBModelBaseClass;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.googleinapp.InAppLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This database connect to the database and handle insert, update and delete for user
 * related storage
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler
{
	/**
	 * A null or closed db makes most methods return their failure value (-1, 0, false or null)
	 * without touching the database.
	 */
	protected SQLiteDatabase db = null;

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

}
