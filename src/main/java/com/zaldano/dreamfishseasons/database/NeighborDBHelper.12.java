package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.event.NewEventState;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.googleinapp.InAppLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Nearly every method checks that db is set and open, and if not returns its default (null, false,
 * 0, "" or an empty InAppLogger) without touching the database. Exceptions are logged and mapped
 * to the same defaults, so a caller cannot tell a failure from "not found".
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler
{
	/**
	 * This starts null and is only assigned in insertOrUpdateEventState. tfInappLogger_Update and
	 * tfInappLogger_delete use it without the null check, so a null db there raises an exception
	 * that is caught and reported as false.
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * Keys are the quest id as a decimal string. A row is kept only when its model parses and a
	 * store item exists for that id. A later row with the same quest_id replaces the earlier one.
	 * Returns null when db is unavailable, and on an exception returns whatever was added so far.
	 */
	public HashMap<String, TFQuestModel> db_getUserQuestData()
	{
        HashMap<String, TFQuestModel> hm = null;
		String query = "SELECT quest_id,quest_info,quest_status FROM tp_quest_info" ;
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) {
				cursor = db.rawQuery(query, null);
				// The map is created before the rows are read, so an empty table yields an empty
				// map rather than null.
				hm = new HashMap<String, TFQuestModel>(cursor.getCount() + 1);
				if (cursor.moveToFirst())
				{		
					int index_quest_id   = cursor.getColumnIndex("quest_id");
					int index_quest_info = cursor.getColumnIndex("quest_info");
					do	{
						int questId         = cursor.getInt(index_quest_id) ;
						String questInfo    = cursor.getString(index_quest_info);
						
						TFQuestModel questModel = TFQuestModel.getTFQuestModel(questId, questInfo );
						
						if(questModel != null) {
							TFQuestStoreItem questItem = 
								TFQuestHandler.getInstance().getQuestStoreItem(new StringBuilder().append(questModel.questId).toString());
						
							// quests without a store item are skipped
							if(questItem != null) {
								hm.put(new StringBuilder().append(questModel.questId).toString(), questModel );
							}
						}
					} while(cursor.moveToNext()); 
				}
			}
		
		} catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			
		} finally 
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return hm;
	}
	
	/**
	 * True only when exactly one row has this tid. Two matching rows give false.
	 */
	public boolean tfInappLogger_doesRecordExist(String tid) {
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {

				String query = "select tid from tf_InAppLog where tid = ?";
				cursor = db.rawQuery(query, new String[]{tid});
				if(cursor.getCount() == 1)
					retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false; 
		} finally {
			if(cursor != null && !cursor.isClosed()) {cursor.close();}
		}
		return retVal;
	}

	/**
	 * Returns the new row id cast to int. A -1 from insert passes through unchanged, while an
	 * exception or an unavailable db gives 0, so callers must treat both 0 and -1 as no row
	 * written.
	 */
	public int tfInappLogger_Insert(InAppLogger inAppLog) {
		int tid = 0; 
		try {
			if(db != null && db.isOpen())
			{
					ContentValues values = new ContentValues();
					values.put("requestId", inAppLog.getRequestId());
					values.put("productId", inAppLog.getProductId()); 
					values.put("actionSource", inAppLog.getActionSource());
					values.put("status", inAppLog.getStatus());
					values.put("actionTime", inAppLog.getActionTime());
					values.put("userInfo", inAppLog.getUserInfo());
					values.put("orderId", inAppLog.getOrderId());
					values.put("transactionId", inAppLog.getTransactionId());
					values.put("notificationId", inAppLog.getNotificationId());
					values.put("exceptionTrace", inAppLog.getExceptionTrace());
					
					tid = (int) db.insert("tf_InAppLog", null, values);
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			tid = 0 ;
		} 
		return tid ;
	}
	
	public boolean tfInappLogger_Update(String tid, String columnName, String columnValue) {
		return tfInappLogger_Update(tid, columnName, columnValue, null);
	}

	/**
	 * status is only written when it is non-null and non-empty. Rows marked deleted are never
	 * matched. The result is true only when exactly one row changed. columnName is used as the
	 * column key.
	 */
	public boolean tfInappLogger_Update(String tid, String columnName, String columnValue, String status) {
		boolean result;
		try {
			ContentValues cv = new ContentValues();
			cv.put(columnName, columnValue);
			if(status != null && !status.equals(""))
				cv.put("status", status);
			
			String whereClause = "tid = ?  AND deleted = 0";
			if (db.update("tf_InAppLog", cv, whereClause, new String[] { tid }) == 1)
				result = true;
			else
				result = false;

		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			result = false;
		}
		return result;
	}
	 
	/**
	 * Column values are read by fixed index from InAppLogTableColumns, not by name, so the index
	 * constants must match the column order that select * returns for tf_InAppLog. Reordering the
	 * table's columns breaks this method and getInAppObjectByField. Only the newest row with the
	 * pre-purchased-intent status is used, and exceptionTrace is not read back. When no row
	 * matches, the result is an empty InAppLogger, never null.
	 */
	public InAppLogger getLastInsertedInAppLogObjectForCurrentTransaction(){
		InAppLogger inAppLog = new InAppLogger() ;
		Cursor cursor = null; 
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InAppLog where status = \"" 
						+ TapFishConstant.InAppTransactionState.TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED.toString()+ "\" order by actionTime desc  limit 1" ;


				cursor = db.rawQuery(querry, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst() ;
					inAppLog.setRequestId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
					inAppLog.setProductId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
					inAppLog.setActionSource(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
					inAppLog.setStatus(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
					inAppLog.setActionTime(cursor.getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
					inAppLog.setUserInfo(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
					inAppLog.setOrderId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
					inAppLog.setTransactionId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
					inAppLog.setNotificationId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));
				}
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if(cursor != null && ! cursor.isClosed() )
				cursor.close();
		}
		return inAppLog;
	}
	
	/**
	 * fieldName is placed into the SQL text, so it must be a column name of tf_InAppLog. Only the
	 * value is bound. Returns the tid of the first non-deleted match, or "" when none is found or
	 * on error.
	 */
	public String tfInappLogger_GetTid(String fieldName, String fieldValue) 
	{
		String retVal ="";
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) {
				String querry = "select tid from tf_InAppLog where "+ fieldName +" =  ? AND deleted = 0";
				cursor = db.rawQuery(querry, new String[]{fieldValue});
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					retVal = cursor.getString(0);
				}
			}
		} catch (Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
			retVal ="";
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retVal;
	}
	
	/**
	 * This is a soft delete that sets deleted to 1 and keeps the row. tfInappLogger_Update and
	 * tfInappLogger_GetTid skip such rows. tfInappLogger_doesRecordExist and the two InAppLogger
	 * getters still see them.
	 */
	public boolean tfInappLogger_delete(String tid) {
		boolean result;
		try {
			ContentValues cv = new ContentValues();
			cv.put("deleted", 1);
			
			if (db.update("tf_InAppLog", cv, "tid = ?", new String[] { tid }) == 1)
				result = true;
			else
				result = false;

		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Every row for this transaction is removed except those whose status is the confirmation-sent
	 * state, so that record survives.
	 */
	public boolean deleteRecordsOnTransactionComplete(String transacationId ) {
		Cursor cursor = null;
		try {
			if(db != null && db.isOpen()) 
			{
				String where = "status <> ?  AND transactionId =  ? " ;
				db.delete("tf_InAppLog", where, new String[]
				                     { TapFishConstant.InAppTransactionState.TRANSACTION_CONFIRMATION_SENT.toString(), transacationId } );
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			return true;
		} finally {
			if(cursor != null && !cursor.isClosed()) {cursor.close();}
		}
		return true;
	}

	/**
	 * Returns the newest matching row by actionTime, or an empty InAppLogger when nothing matches.
	 */
	public InAppLogger getInAppObjectByField(String columnName, String columnValue){
		InAppLogger inAppLog = new InAppLogger() ;
		Cursor cursor = null; 
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InAppLog where "+ columnName +" =  ?  order by actionTime desc  limit 1" ;
				// For transactionId lookups, rows whose requestId is an empty string are never
				// returned.
				if(columnName.equals("transactionId"))
					querry = "select * from tf_InAppLog where "+ columnName +" =  ?  AND requestId <> \"\" order by actionTime desc  limit 1" ;
					
				cursor = db.rawQuery(querry, new String[]{columnValue});
				if(cursor.moveToFirst())
				{
					inAppLog.setRequestId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_REQUESTID.index));
					inAppLog.setProductId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_PRODUCTID.index));
					inAppLog.setActionSource(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONSOURCE.index));
					inAppLog.setStatus(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_STATUS.index));
					inAppLog.setActionTime(cursor.getLong(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ACTIONTIME.index));
					inAppLog.setUserInfo(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_USERINFO.index));
					inAppLog.setOrderId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_ORDERID.index));
					inAppLog.setTransactionId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_TRANSACTIONID.index));
					inAppLog.setNotificationId(cursor.getString(TapFishConstant.InAppLogTableColumns.INAPP_LOG_TABLE_NOTIFICATIONID.index));
				}
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if(cursor != null && ! cursor.isClosed() )
				cursor.close();
		}
		return inAppLog;
	}
	
	/**********************************************************************************************/
	/*
	 * Training Events Tanks
	 */
	public ArrayList<BreedingTank> populateAllTrainingEventTanks() {

		return populateAllCages("tf_train_event_tanks");
	}

	public boolean getTrainingEventBreededFish(short fishGroupId1, short fishGroupId2, int fishPriceLimit) {

		 return getBreededFish( fishGroupId1,  fishGroupId2,  fishPriceLimit);
	}

	public boolean insertTrainingEventBreededFish(short parentGroupId1, short parentGroupId2, short childGroupId, short childfishLevel) {

		 return insertBreededFish(parentGroupId1,parentGroupId2,childGroupId);
	}

	public boolean updateTrainingEventBreedFishTime(int cageNumber, BreedingTank bTankDBRecord) {

		return updateBreedFishTime("tf_train_event_tanks", cageNumber, bTankDBRecord);
	}
	
	/**
	 * Any number of matching rows counts as present.
	 */
	public boolean isNotificationIdExists(String notifyId){
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {
				String querry = "select * from tf_InApp_Notification_Details where notificationId = ?" ;
				cursor = db.rawQuery(querry, new String[]{notifyId});
				if(cursor.getCount() > 0)
					retVal = true;
				else
					retVal = false;
			} 
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		} finally {
			if(cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return retVal;
	}	
	
	public boolean isNotificationIdDiscardrd(String notifyId){
		Cursor cursor = null;
		boolean retVal = false;
		try {
			if(db != null && db.isOpen())
			{
				String querry = "select * from tf_InApp_Notification_Details where notificationId = ? AND isDiscarded = 1" ;
				cursor = db.rawQuery(querry, new String[]{notifyId});
				if(cursor.getCount() > 0)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		} finally {
			if(cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		return retVal;
	}	
	
	/**
	 * True when at least one row with this notificationId was updated. discard is stored as given.
	 */
	public boolean updateInappNotificationId(String notificationId, String discard ){
		boolean retVal = false;
		try {
			if(db != null && db.isOpen())
			{
					ContentValues cv = new ContentValues();
					cv.put("isDiscarded", discard);
					String clause = "notificationId = ? " ;
					int row = db.update("tf_InApp_Notification_Details", cv, clause, new String[]{notificationId}) ;
					if(row > 0 )
						retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
			GapiLog.e("NeighborDBHelper", e);
		} 
		return retVal;
	}
	
	/**
	 * True once the insert call returns without throwing, whatever row id it returns.
	 */
	public boolean insertInappNotificationId(String notificationId, String discard ){
		boolean retVal = false;
		try {
			if(db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("notificationId", notificationId);
				values.put("isDiscarded", discard);				
				db.insert("tf_InApp_Notification_Details", null, values);
				retVal = true;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			GapiLog.e(this.getClass().getName(), e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Returns null when no row has this event_id. Otherwise columns STATE_TABLE1 to STATE_TABLE15
	 * fill map keys 1 to 15.
	 */
	@Override
	public NewEventState fetchEventState(int eventId) {
		Cursor cursor = null;
		NewEventState state = null;

		try {
			if (db != null && db.isOpen()) 
			{
				String querry = "select * from tf_new_event_1 where event_id = ?";
				cursor = db.rawQuery(querry, new String[]{eventId + ""});

				if(cursor.moveToFirst()) {
					state = new NewEventState();
					state.setEventId(eventId);
					state.setTutorialState(cursor.getInt(cursor.getColumnIndex("tutorial_state")));
					state.setEventName(cursor.getString(cursor.getColumnIndex("event_name")));
					state.addToStateTableMap(1,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE1")));
					state.addToStateTableMap(2,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE2")));
					state.addToStateTableMap(3,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE3")));
					state.addToStateTableMap(4,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE4")));
					state.addToStateTableMap(5,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE5")));
					state.addToStateTableMap(6,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE6")));
					state.addToStateTableMap(7,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE7")));
					state.addToStateTableMap(8,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE8")));
					state.addToStateTableMap(9,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE9")));
					state.addToStateTableMap(10,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE10")));
					state.addToStateTableMap(11,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE11")));
					state.addToStateTableMap(12,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE12")));
					state.addToStateTableMap(13,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE13")));
					state.addToStateTableMap(14,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE14")));
					state.addToStateTableMap(15,
							cursor.getString(cursor.getColumnIndex("STATE_TABLE15")));
				}
			}
		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return state;
	}

	/**
	 * This is synchronized and, unlike the other methods, opens "temp.sqlite" itself when db is
	 * still null. It keeps that handle in the field for every later call on this helper. Each map
	 * key k is written to column STATE_TABLEk, so keys must name existing columns; fetchEventState
	 * reads 1 through 15.
	 */
	@Override
	public synchronized void insertOrUpdateEventState(NewEventState state, boolean isUpdateOperation) {
		try {
			if (db == null) {
				db = getWriteableDatabaseObj("temp.sqlite");
			}

			if (db != null && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("event_id", state.getEventId());
				contentValues.put("event_name", state.getEventName());
				contentValues.put("tutorial_state", state.getTutorialState());
				Map<Integer,String> map = state.getStateTableMap();

				Set<Integer> keys = map.keySet();

				for (Integer key : keys) {
					String value = map.get(key);
					contentValues.put("STATE_TABLE" + key, value);
				}

				if (isUpdateOperation) {
					db.update("tf_new_event_1", contentValues, "event_id=?",
							new String[] { Integer.toString(state.getEventId()) });
				}else
				{
					db.insert("tf_new_event_1", null, contentValues);
				}

			}

		}catch (Exception e) {
			GapiLog.e("NeighborDBHelper",e);
		}

	}
	
	public boolean insertAmazonInappRecord(String requestId,
			StoreVirtualItem virtualItem, String currencyType){
		boolean retVal = false;
		// amount is the sum of both point values, for example 100 reward plus 20 bonus stores
		// "120". amount and both times are stored as strings.
		int activeBucketValue = virtualItem.getRewardPoints() + virtualItem.getBonusPoints();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		try {
			if(db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("reqId", requestId);
				values.put("currencyType", currencyType);
				values.put("amount", Integer.toString(activeBucketValue));
				values.put("status", "INITIATED");
				values.put("productId", virtualItem.getDescription());
				values.put("purchaseTime", Long.toString(currentTime));
				values.put("updatedTime", Long.toString(currentTime));
				// insert returns the new row id, or -1 on failure
				if(db.insert("amazon_inapp_purchase", null, values) != -1)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		}
		return retVal;
	}
	
	public boolean updateAmazonInappRecord(String requestId, String status){
		boolean retVal = false;
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		try {
			if(db != null && db.isOpen())
			{
				ContentValues values = new ContentValues();
				values.put("status", status);
				values.put("updatedTime", Long.toString(currentTime));
				String whereClause = "reqId = ? " ;
				// True only when exactly one row carries this reqId. Zero or several matches give
				// false.
				if(db.update("amazon_inapp_purchase", values, whereClause, new String[]{requestId}) == 1)
					retVal = true;
				else
					retVal = false;
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			retVal = false;
		}
		return retVal;
	}
}
