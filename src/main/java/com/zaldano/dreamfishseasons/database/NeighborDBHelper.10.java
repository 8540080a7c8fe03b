package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads and writes event progress and fish and tank rows through db. Every public method checks
 * that db is set and open and otherwise returns its default (false, 0, -1 or null). Errors are
 * logged, not thrown.
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
	private SQLiteDatabase db=null;
	
	public boolean db_setEventVersion(int event_version,String event_id) {
		boolean success=false;
		ContentValues values=null;
		try {
			if (db!=null && db.isOpen()) {
				String EventsData="tp_events_info";
				values=new ContentValues();
				values.put("current_event_version", event_version);
				String query="current_event_id= ?";
				int noOfRowsUpdated=db.update(EventsData, values, query, new String[]{event_id});
				// Exactly one updated row counts as success; no matching event and duplicate event
				// rows both return false.
				success=(noOfRowsUpdated==1);
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			success=false;
		}
		return success;
	}
	
	public void db_emptyTableWithName(String tableName){
		try{
		if(db!=null && db.isOpen()){
			// tableName is concatenated into the SQL, so it must be a bare table name. Clearing
			// its sqlite_sequence entry resets the AUTOINCREMENT counter, so new rows are numbered
			// from 1 again.
			db.execSQL("DELETE from "+tableName);
			String query="DELETE from sqlite_sequence WHERE name=?";
			db.execSQL(query, new Object[]{tableName});
		}
		} catch (Exception e) {
			GapiLog.e("TapFishDataHelper", e);
		}
	}
	
	public void db_setNewEventData(String event_id, int event_version,boolean isMale)
	{
		try {
			if(db!=null && db.isOpen()){
				// event_version and the isMale flag are inlined as numbers; only event_id is
				// bound. New events start with is_tutorial_done set to 0.
				String query="INSERT INTO tp_events_info(current_event_id, current_event_version, primary_fish, is_tutorial_done) VALUES(?, "+
						event_version+", "+(isMale?1:0)+", 0"+")";
				db.execSQL(query, new Object[]{event_id});
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
	}
	
	public boolean db_isPartOfEventRecording(TapFishConstant.eventAttractionItemType itemType,String itemId) {
		boolean itemExistInDB=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_record WHERE item_type="+itemType.eventType()+" AND item_id=?";
			cursor=db.rawQuery(query, new String[]{itemId});
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
		}
	
	public int db_addEventRecordItem(String item_id){
		int insertId=-1;
		try{
		if(db!=null && db.isOpen()){
			ContentValues values=new ContentValues();
			values.put("item_id", item_id);
			// Returns the new row id, or -1 if the insert fails or db is unavailable.
			insertId=(int) db.insert("tp_events_item_record", null, values);
		}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper", e);
			insertId=-1;
		}
		return insertId;
	}
	
	
	public boolean db_insertRecordEvent(TapFishConstant.eventAttractionItemType itemType, String itemId)
	{
		boolean success=false;
		ContentValues values=null;
		try{
		if(db!=null && db.isOpen()){
			values=new ContentValues();
			values.put("item_id", itemId);
			values.put("item_type", itemType.eventType());
			values.put("item_count", 0);
			int insertId=(int) db.insert("tp_events_record", null, values);
			// Success requires a row id of 2 or more; insert gives -1 on failure.
			success=(insertId>1);
			
		}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
			success=false;
		}
		
		return success;
	}
	
	public boolean db_isVirtualItemPresentInGameState(int vItemId , int storeId) 
	{
		boolean itemExistInDB=false;
		Cursor cursor=null;
		String query="";
		// The byte cast only chooses the table; the full int still goes into the WHERE clause.
		// Store ids 2 and 5 both query Fish, and an id with no case leaves the query as an empty
		// string.
		switch ((byte) storeId) {
		case 2:
			query="SELECT * FROM Fish WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 4: 
			query="SELECT * FROM Decoration WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 7: 
			query="SELECT * FROM FoodBrick WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 6: 
			query="SELECT * FROM Plant WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 1: 
			query="SELECT * FROM Background WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		case 5: 
			query="SELECT * FROM Fish WHERE virtualitem_id="+vItemId+" AND store_id="+storeId;
			break;
	
		}
		
		try{
			if(db!=null && db.isOpen()){
			cursor=db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
		}
	
	public boolean db_isVitemPresentInInventory(int vItemId, int storeId)
	{
		boolean itemExistInDB=false;
		Cursor cursor=null;
		String query="";
		try{
			if(db!=null && db.isOpen()){
				query="SELECT * FROM Inventory WHERE virtualitem_id="+vItemId+" AND store_id = "+storeId;
			cursor=db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				itemExistInDB=true;
			}else{
				itemExistInDB=false;
			}
			}
			}catch(Exception ex){
				GapiLog.e("NeighborDBHelper",ex);
				return false;
			}finally{
				if(cursor!=null && !cursor.isClosed()){
					cursor.close();
				}
			}
			return itemExistInDB;
	}
	
	public boolean db_setEventTutorialDoneFor(String event_id) 
	{
		boolean success=false;
		ContentValues values=null;
		try {
			if (db!=null && db.isOpen()) {
				values=new ContentValues();
				values.put("is_tutorial_done", 1);
				String Events_info="tp_events_info";
				String query=" current_event_id = ?";
				int noOfRowUpdated=db.update(Events_info, values, query, new String[]{event_id});
				success=(noOfRowUpdated==1);
			}
		} catch (Exception e) {
			success=false;
			GapiLog.e("NeighborDBHelper",e);
		}
		
		return success;
	}
	
	public boolean db_isCurrentEventTutorialDone(String event_id)
	{
		boolean tutorialDone=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_info WHERE current_event_id = ?";
			cursor=db.rawQuery(query, new String[]{event_id});
			if(cursor.moveToFirst()){
				// Reads column 4 of SELECT * by position, so reordering the columns of
				// tp_events_info changes what this returns.
				int isTutorialDone=cursor.getInt(4);
				if (isTutorialDone!=-1 && (isTutorialDone==1)) 
				{
					tutorialDone=true;
				}else{
					tutorialDone=false;
				}
			}	
			}
			
		}catch(Exception ex){
			GapiLog.e("NeighborDBHelper", ex);
			return false;
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return tutorialDone;
	}

	public boolean db_getPrimaryFishType(String event_id)
	{
		boolean primaryFishType=false;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				String query="SELECT * FROM tp_events_info WHERE current_event_id = ?";
				String[] args={event_id};
			cursor=db.rawQuery(query, args);
			if(cursor.moveToFirst()){
				// Column 3 is read by position from SELECT *, so the table's column order must
				// stay as it is.
				int isPrimaryFish=cursor.getInt(3);
				if (isPrimaryFish!=-1 && (isPrimaryFish==1)) {
					primaryFishType=true;
				}else{
					primaryFishType=false;
				}
			}
			}
		}catch(Exception ex){
			GapiLog.e("NeighborDBHelper", ex);
			return false;
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return primaryFishType;
	}
	public int db_getEventCountFor(TapFishConstant.eventAttractionItemType eventItemType, String itemId)
	{
		int itemCount=0;
		Cursor cursor=null;
		try {
			if (db!=null && db.isOpen()) {
				String query="SELECT item_count FROM tp_events_record WHERE item_type = "+eventItemType.eventType()+" AND item_id = ?";
				cursor=db.rawQuery(query, new String[]{itemId});
				if (cursor.moveToFirst()) {
					itemCount=cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("TapFishDataHelper",e);
			return 0;
		}finally{
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return itemCount;
		
	}
	
	/**
	 * The reward update and the user update run in one transaction; if either throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls the item_count change back.
	 */
	public void setEventRewardClaimedAndUpdateUser(TapFishConstant.eventAttractionItemType eventItemType, String itemId,int xpPoints)
	{
		if(db!=null){
			try{
				if(db.isOpen()){
					db.beginTransaction();
					setEventRewardClaimed(eventItemType,itemId,xpPoints);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			}catch(Exception e){
				GapiLog.e("NeighborDBHelper",e);
			}finally{
				if(db.isOpen()){
					db.endTransaction();
				}
			}
		}
	}
	/**
	 * Has no catch of its own, so a failure reaches the caller's transaction and aborts it.
	 */
	private void setEventRewardClaimed(TapFishConstant.eventAttractionItemType eventItemType, String itemId,int xpPoints)
	{
		if (db!=null && db.isOpen()) {
			// xpPoints is inlined as a number and added to item_count; a negative value lowers it.
			String finalItemId="UPDATE tp_events_record SET item_count = item_count+"+xpPoints+" WHERE item_id=? AND item_type="+eventItemType.eventType();
			db.execSQL(finalItemId, new Object[]{itemId});
		}
	}
	
	/**
	 * Only updates an existing row; with no matching tp_events_record row nothing changes, so the
	 * record has to be inserted first with db_insertRecordEvent.
	 */
	public void db_incrementEventCountFor(TapFishConstant.eventAttractionItemType eventItemType,String itemId,int increaseCount)
	{
		try {
			if (db!=null && db.isOpen()) {
				String finalItemId="UPDATE tp_events_record SET item_count = item_count+"+increaseCount+" WHERE item_id=? AND item_type="+eventItemType.eventType();
				db.execSQL(finalItemId, new Object[]{itemId});
			}
		} catch (Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}

	}
	
	/**
	 * Child rows are deleted before the Tank row, all inside one transaction, so a failure part
	 * way leaves none of them deleted. success is true whenever no exception occurs, even if
	 * nothing matched.
	 */
	public boolean deleteCompleteTankbyID(int tankID){
		boolean success=false;
		if(db!=null){
			try{
				if(db.isOpen()){
					db.beginTransaction();
					String[] args={String.valueOf(tankID)};
					db.delete("Fish", "tank_id = ?", args);
					db.delete("Decoration", "tank_id = ?", args);
					db.delete("Plant", "tank_id = ?", args);
					db.delete("FoodBrick", "tank_id = ?", args);
					db.delete("Tank", "primaryKey = ?", args);
					success=true;
					db.setTransactionSuccessful();
				}
			}catch(Exception e){
				success=false;
				GapiLog.e("NeighborDBHelper", e);
			}finally{
				if(db.isOpen()){
					db.endTransaction();
				}
			}
		}
		return success;
	}
	
	// Orders fish by name, descending and ignoring case.
	private class Comparetor implements Comparator<Object>
	{

		@Override
		public int compare(Object obj1, Object obj2) {
			FishDB sp1 = (FishDB) obj1;
			FishDB sp2 = (FishDB) obj2;
			return sp1.name.compareToIgnoreCase(sp2.name) > 0 ? -1: sp1.name.compareToIgnoreCase(sp2.name) < 0 ? 1 : 0;

		}
	}
	
	public ArrayList<FishDB> populateMysteryBreedAbleFish(){
		Cursor cursor=null;
		ArrayList<FishDB> fishArray=null;
		try{
			if(db!=null && db.isOpen()){	
				StringBuilder sb=new StringBuilder();
				// Grouping yields one row per category and item pair, and SQLite decides which
				// fish of the group supplies the other columns. Unlike the per-tank query,
				// store_id is not part of the grouping.
				String query="select * from Fish group by category_id,virtualitem_id";
				cursor=db.rawQuery(sb.append(query).toString(), null);	
				fishArray=new ArrayList<FishDB>(cursor.getCount()+1);				
				if(cursor.moveToFirst()){
					int primaryKeyIndex			= cursor.getColumnIndex("primaryKey");
					int nameIndex              	= cursor.getColumnIndex("name");
					int birthTimeIndex     		= cursor.getColumnIndex("birth_time");
					int lastfedIndex     		= cursor.getColumnIndex("last_fed_time");
					int isBreedableIndex        = cursor.getColumnIndex("is_breedable");
					int tankIDIndex 			= cursor.getColumnIndex("tank_id");
					int storeIDIndex     		= cursor.getColumnIndex("store_id");
					int categoryIDIndex 		= cursor.getColumnIndex("category_id");
					int virtualItemIDIndex 		= cursor.getColumnIndex("virtualitem_id");
					int bubbleFishIndex			= cursor.getColumnIndex("is_bubble_fish");
					do{
						FishDB fishObj=new FishDB();    	   
						fishObj.primaryKey 	  		= cursor.getInt(primaryKeyIndex);
						fishObj.name 	  				= cursor.getString(nameIndex);
						fishObj.birthTime	  		= cursor.getLong(birthTimeIndex);
						fishObj.lastFedTime 		= cursor.getLong(lastfedIndex);
						fishObj.isBreedable 			= cursor.getInt(isBreedableIndex);
						fishObj.tankID 	  	 		= cursor.getInt(tankIDIndex);
						fishObj.storeID 	 			= cursor.getShort(storeIDIndex);
						fishObj.categoryID 	 		= cursor.getShort(categoryIDIndex);
						fishObj.virtualItemID 		= cursor.getShort(virtualItemIDIndex);
						// A missing is_bubble_fish column gives index -1 and makes this read
						// throw; catching it here keeps the fish in the result with the default
						// value.
						try {
							fishObj.isBubbleFish 		= cursor.getInt(bubbleFishIndex);
						} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
						StoreVirtualItem temp = TapFishUtil.getVirtualItem(fishObj.storeID, fishObj.categoryID, fishObj.virtualItemID);
						// Only kinds whose store item exists and is limited-breedable are kept.
						if(temp!=null && temp.isLimitedBreedable())
						{
							fishArray.add(fishObj);
						}						
					    }while (cursor.moveToNext());
				   	}
				try {
	 				// A failed sort is only logged; the list is still returned.
	 				Collections.sort(fishArray,new Comparetor());
				} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}

			}
		}catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		// null when db is missing or closed or the query throws; an empty list when no row
		// qualifies.
		return fishArray;
	}
	public ArrayList<FishDB> populateMysteryBreedAbleFishofCurrentTank(int tankID){
		Cursor cursor=null;
		ArrayList<FishDB> fishArray=null;
		try{
			if(db!=null && db.isOpen()){	
				StringBuilder sb=new StringBuilder();
				// SQLite accepts == as equality; tankID is inlined as a number.
				String query="select * from fl_event_fish_ where "
						+"tank_id" +" == "+tankID +" group by "+"store_id"+","+"category_id"+","+"virtualitem_id";
				cursor=db.rawQuery(sb.append(query).toString(), null);	
				fishArray=new ArrayList<FishDB>(cursor.getCount()+1);				
				if(cursor.moveToFirst()){
					int primaryKeyIndex			= cursor.getColumnIndex("primaryKey");
					int nameIndex              	= cursor.getColumnIndex("name");
					int birthTimeIndex     		= cursor.getColumnIndex("birth_time");
					int lastfedIndex     		= cursor.getColumnIndex("last_fed_time");
					int isBreedableIndex        = cursor.getColumnIndex("is_breedable");
					int tankIDIndex 			= cursor.getColumnIndex("tank_id");
					int storeIDIndex     		= cursor.getColumnIndex("store_id");
					int categoryIDIndex 		= cursor.getColumnIndex("category_id");
					int virtualItemIDIndex 		= cursor.getColumnIndex("virtualitem_id");
					int bubbleFishIndex			= cursor.getColumnIndex("is_bubble_fish");
					do{
						FishDB fishObj=new FishDB();    	   
						fishObj.primaryKey 	  		= cursor.getInt(primaryKeyIndex);
						fishObj.name 	  				= cursor.getString(nameIndex);
						fishObj.birthTime	  		= cursor.getLong(birthTimeIndex);
						fishObj.lastFedTime 		= cursor.getLong(lastfedIndex);
						fishObj.isBreedable 			= cursor.getInt(isBreedableIndex);
						fishObj.tankID 	  	 		= cursor.getInt(tankIDIndex);
						fishObj.storeID 	 			= cursor.getShort(storeIDIndex);
						fishObj.categoryID 	 		= cursor.getShort(categoryIDIndex);
						fishObj.virtualItemID 		= cursor.getShort(virtualItemIDIndex);
						try {
							fishObj.isBubbleFish 		= cursor.getInt(bubbleFishIndex);
						} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
						StoreVirtualItem temp = TapFishUtil.getVirtualItem(fishObj.storeID, fishObj.categoryID, fishObj.virtualItemID);
						if(temp!=null && temp.isLimitedBreedable())
						{
							fishArray.add(fishObj);
						}
					}while (cursor.moveToNext());
				}
				try {
	 				Collections.sort(fishArray,new Comparetor());
				} catch (Exception e) {GapiLog.e("NeighborDBHelper", e);}
			}
		}catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return fishArray;
	}
}
