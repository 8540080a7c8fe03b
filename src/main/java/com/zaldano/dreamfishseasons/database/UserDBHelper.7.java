package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;

import java.util.ArrayList;

/**
 * Each method works on the shared db field (the two-argument inserts on the one passed in) and
 * returns false, or null for reads, when that database is null or closed. SQLite exceptions are
 * logged here and reported through that result, never thrown to the caller.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {

	protected SQLiteDatabase db = null;

	/**
	 * Each insert runs on its own, so a failure for one tank is logged and the loop goes on to the
	 * next. If rows for these obj_ids already exist, the outcome depends on the table's
	 * constraints.
	 */
	public void insertTrainingEventTanks(){
		if(db != null && db.isOpen()){
			// One default row for each of the four training event tanks
			for(int i = 1; i<=4; i++){
				// obj_id runs from 1 to 4. The fish ids are stored as the text "0".
				String insertString = "insert into tf_train_event_tanks(obj_id,aviary_status,price,price_type,fish1_id," +
					"fish2_id,fish3_id,time,is_speedup_valid)"+" values ("+i+",701,0,0,\"0\",\"0\",\"0\",0,1)";

				try {
					db.execSQL(insertString);
				} catch (Exception e) {
					GapiLog.e("UserDBHelper Insert Traing Event Tanks", e);
				}
			}
		}
	}

	public boolean insertDecoration(Decoration decoration) {

		return insertDecoration(decoration, db);
	}

	/**
	 * The db parameter hides the field, so the row goes into whichever database is passed in.
	 */
	public boolean insertDecoration(Decoration decoration, SQLiteDatabase db) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				DecorationDB decorationBD= DecorationDB.DecorationToDecorationDB(decoration);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",(int)decorationBD.getPositionX());
				initialValues.put("positiony",(int)decorationBD.getPositionY());
				initialValues.put("direction",(int)decorationBD.getDirection());
				initialValues.put("tank_id",(int)decorationBD.getTankID());
				initialValues.put("store_id",(short)decorationBD.getStoreID());
				initialValues.put("category_id",(short)decorationBD.getCategoryID());
				initialValues.put("virtualitem_id",(short)decorationBD.getVirtualItemID());
				initialValues.put("is_shower_able",(int)decorationBD.isShowerAble());
				initialValues.put("z_index",(int)decorationBD.getZIndex());
				initialValues.put("scaledx", (int)decorationBD.getScaledX());
				initialValues.put("scaledy", (int)decorationBD.getScaledY());	
				// insert returns the new row id, or -1 if no row was written. That value becomes
				// the object's key either way, and the result stays true.
				int primaryKey = (int) db.insert("Decoration", null, initialValues);
				decoration.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	public boolean insertClam(TFClam tfClam) {

		return insertClam(tfClam, db);
	}

	public boolean insertClam(TFClam tfClam, SQLiteDatabase db) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				ClamDB clamDB= ClamDB.ClamToClamDB(tfClam);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",(int)clamDB.getPositionX());
				initialValues.put("positiony",(int)clamDB.getPositionY());
				initialValues.put("tank_id",(int)clamDB.getTankID());
				initialValues.put("store_id",(short)clamDB.getStoreID());
				initialValues.put("category_id",(short)clamDB.getCategoryID());
				initialValues.put("virtualitem_id",(short)clamDB.getVirtualItemID());
				initialValues.put("is_clam_opened",(int)clamDB.getIsClamOpened());
				initialValues.put("clam_start_time",(long)clamDB.getStartTime());
				initialValues.put("show_open_me_pop_up",(int)clamDB.isShowOpenMePopUp());
				initialValues.put("is_free_item",(short)clamDB.isFree());
				initialValues.put("scaledx", (int)clamDB.getScaledX());
				initialValues.put("scaledy", (int)clamDB.getScaledY());	
				// Same key handling as insertDecoration: the id from insert, possibly -1, is
				// stored on the clam.
				int primaryKey = (int) db.insert("tf_special_items_1", null, initialValues);
				tfClam.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	/**
	 * The result is true even when no row has this key, because the delete count is not checked.
	 */
	public boolean deleteClam(TFClam tfClam) {

		boolean retrnVal = true ; 

		try{
			if(db!=null && db.isOpen()){
				ClamDB clamDB= ClamDB.ClamToClamDB(tfClam);
				String where =  "primaryKey = ?";
				db.delete("tf_special_items_1", where, new String[]{(String.valueOf(clamDB.getPrimaryKey()))});

			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	public boolean deleteAllClams() {

		boolean retrnVal = true ; 

		try{
			if(db!=null && db.isOpen()){
				String where =  null;
				// A null where clause removes every row in the table.
				db.delete("tf_special_items_1", where, null);

			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	/**
	 * updateClam is the only synchronized method here, so it locks only against other calls to
	 * itself.
	 */
	public synchronized boolean updateClam(TFClam tfClam) {
	
				boolean retrnVal = true;

				try {
					if (db != null && db.isOpen()) {

						ClamDB clamDB = ClamDB.ClamToClamDB(tfClam);

						ContentValues values = new ContentValues();
						values.put("positionx", (int) clamDB.getPositionX());
						values.put("positiony", (int) clamDB.getPositionY());
						values.put("tank_id", (int) clamDB.getTankID());
						values.put("store_id", (short) clamDB.getStoreID());
						values.put("category_id", (short) clamDB.getCategoryID());
						values.put("virtualitem_id", (short) clamDB.getVirtualItemID());
						values.put("is_clam_opened", (int) clamDB.getIsClamOpened());
						values.put("clam_start_time", (long) clamDB.getStartTime());
						values.put("show_open_me_pop_up", (int) clamDB.isShowOpenMePopUp());
						values.put("is_free_item", (short) clamDB.isFree());
						values.put("scaledx", (int)clamDB.getScaledX());
						values.put("scaledy", (int)clamDB.getScaledY());

						// The key is placed directly into the where clause. The result is true
						// whether or not any row matched.
						String where = "primaryKey = " + clamDB.getPrimaryKey();
						db.update("tf_special_items_1", values, where, null);

					} else {
						retrnVal = false;
					}
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
					retrnVal = false;
				}

				return retrnVal;
	}

	
	public boolean insertFoodBrick(FoodBrick foodBrick) {

		boolean retrnVal = true ;
		try{
			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);
				ContentValues initialValues = new ContentValues();
				initialValues.put("positionx",(int)foodBrickDB.getPositionX());
				initialValues.put("positiony",(int)foodBrickDB.getPositionY());
				initialValues.put("creation_time",(long)foodBrickDB.getCreationTime());
				initialValues.put("tank_id",(int)foodBrickDB.getTankID());
				initialValues.put("store_id",(short)foodBrickDB.getStoreID());
				initialValues.put("category_id",(short)foodBrickDB.getCategoryID());
				initialValues.put("virtualitem_id",(short)foodBrickDB.getVirtualItemID());
				initialValues.put("scaledx", (int)foodBrickDB.getScaledX());
				initialValues.put("scaledy", (int)foodBrickDB.getScaledY());	
				int primaryKey = (int) db.insert("FoodBrick", null, initialValues);
				foodBrick.setPrimaryKey(primaryKey);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	public boolean updateFish(Fish fishVO) {
		boolean retrnVal = true;
		try{
			if(db != null && db.isOpen()){
				FishDB fishDB = FishDB.FishToFishDB(fishVO);
				// The result comes from updateFishDb, so any failure there makes this false as
				// well.
				retrnVal = updateFishDb(fishDB);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	/**
	 * This method does not check the database itself and relies on updateFish or another caller to
	 * do it. A null db ends in the catch and returns false.
	 */
	public boolean updateFishDb(FishDB fishDB){
		boolean retrnVal = true;
		try{
			ContentValues values = new ContentValues();
			values.put("name",(String)fishDB.name);
			values.put("birth_time", (long)fishDB.birthTime);
			values.put("last_fed_time", (long)fishDB.lastFedTime);
			values.put("is_breedable", (int)fishDB.isBreedable);
			values.put("tank_id", (int)fishDB.tankID);
			values.put("store_id", (short)fishDB.storeID);
			values.put("category_id", (short)fishDB.categoryID);
			values.put("virtualitem_id", (short)fishDB.virtualItemID);
			// A failure here is only logged, so the other columns are still written without
			// is_bubble_fish.
			try{
				values.put("is_bubble_fish", (int)fishDB.isBubbleFish);
			}catch (Exception e) {
				GapiLog.e("UserDBHelper",e);
			}
			String where =  "primaryKey = ? ";
			db.update("Fish", values ,where, new String[]{String.valueOf(fishDB.primaryKey)});
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	/**
	 * primaryKeys is placed as-is inside IN (...), so it must be a comma-separated list of keys,
	 * for example "3,7,12" giving "primaryKey in (3,7,12)". Returns true only if at least one fish
	 * row was changed.
	 */
	public boolean updateFedTimeOfAllFish(StringBuilder primaryKeys, long time) {
		boolean retrnVal = false;
		try{
			if(db != null && db.isOpen()){
				ContentValues values = new ContentValues();
				values.put("last_fed_time", (long)time);
				String where =  "primaryKey in (" + primaryKeys.toString() + ")";
				int rowsEffected = db.update("Fish", values ,where, null);
				if(rowsEffected>0)
					retrnVal = true;
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;		
	}

	public boolean updatePlant(Plant plantVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				PlantDB plantDB = PlantDB.PlantToPlantDB(plantVO);
				ContentValues values = new ContentValues();
				values.put("positionx",(int)plantDB.getPositionX());
				values.put("positiony",(int)plantDB.getPositionY());
				values.put("direction",(int)plantDB.getDirection());
				values.put("tank_id",(int)plantDB.getTankID());
				values.put("store_id",(short)plantDB.getStoreID());
				values.put("category_id",(short)plantDB.getCategoryID());
				values.put("virtualitem_id",(short)plantDB.getVirtualItemID());
				values.put("z_index",(int)plantDB.getZIndex());
				values.put("scaledx", (int)plantDB.getScaledX());
				values.put("scaledy", (int)plantDB.getScaledY());	
				// Returns true only when at least one row matched the key. The delete methods, by
				// contrast, return true without checking this count.
				String where = "primaryKey = " + plantDB.getPrimaryKey();
				int rowsEffected = db.update("Plant", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}

	
	
	
	public boolean updateDecoration(Decoration decorationVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decorationVO);
				ContentValues values = new ContentValues();
				values.put("positionx",(int)decorationDB.getPositionX());
				values.put("positiony",(int)decorationDB.getPositionY());
				values.put("direction",(int)decorationDB.getDirection());
				values.put("tank_id",(int)decorationDB.getTankID());
				values.put("store_id",(short)decorationDB.getStoreID());
				values.put("category_id",(short)decorationDB.getCategoryID());
				values.put("virtualitem_id",(short)decorationDB.getVirtualItemID());
				values.put("is_shower_able", (int)decorationDB.isShowerAble());
				values.put("z_index",(int)decorationDB.getZIndex());
				values.put("scaledx", (int)decorationDB.getScaledX());
				values.put("scaledy", (int)decorationDB.getScaledY());	
				String where = "primaryKey = " + decorationDB.getPrimaryKey();
				int rowsEffected = db.update("Decoration", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}
	
	
	
	public boolean updateFoodBrick(FoodBrick foodBrickVO ){

		boolean retrnVal = false ;
		try{

			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrickVO);
				ContentValues values = new ContentValues();
				values.put("positionx",(int)foodBrickDB.getPositionX());
				values.put("positiony",(int)foodBrickDB.getPositionY());
				values.put("creation_time",(long)foodBrickDB.getCreationTime());
				values.put("tank_id",(int)foodBrickDB.getTankID());
				values.put("store_id",(short)foodBrickDB.getStoreID());
				values.put("category_id",(short)foodBrickDB.getCategoryID());
				values.put("virtualitem_id",(short)foodBrickDB.getVirtualItemID());
				values.put("scaledx", (int)foodBrickDB.getScaledX());
				values.put("scaledy", (int)foodBrickDB.getScaledY());	
				String where = "primaryKey = " + foodBrickDB.getPrimaryKey();
				int rowsEffected = db.update("FoodBrick", values, where, null);
				if(rowsEffected > 0)
					retrnVal = true;
			}else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;

	}

	
	public boolean deleteFish(Fish fishVO) {
		boolean retrnVal = true;
		try{
			if(db != null && db.isOpen()){
				FishDB fishDB = FishDB.FishToFishDB(fishVO);
				retrnVal = deleteFishDb(fishDB);
			}
			else{
				retrnVal = false;
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}

		return retrnVal;
	}

	/**
	 * This method does not check the database either. A null db is reported as false through the
	 * catch.
	 */
	public boolean deleteFishDb(FishDB fishDB){
		boolean retrnVal = true;
		try{
			String where =  "primaryKey = ?";
			db.delete("Fish", where, new String[]{String.valueOf(fishDB.primaryKey)});
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}

		return retrnVal;
	}
	
	
	/**
	 * Only rows still flagged is_bubble_fish = 1 are changed, so a second call with the same ids
	 * changes nothing. virtualItemIdStr is placed inside IN (...) as a comma-separated list, such
	 * as "5,9". The database is not checked first, so a null db ends in the catch and returns
	 * false.
	 */
	public boolean updateBubbleFishToNormalFishByStoreId(short storeId, short categoryId, String virtualItemIdStr, long fedtime, long birthTime, long lastFedTime){
		boolean retrnVal = true;
		try {
			ContentValues contentVals = new ContentValues();
			contentVals.put("is_bubble_fish", 0);
			contentVals.put("birth_time", birthTime);
			contentVals.put("last_fed_time", lastFedTime);

			int rowsEffected = db.update("Fish", contentVals, "store_id = " + String.valueOf(storeId) + 
				" and category_id = " + String.valueOf(categoryId) +
				" and virtualitem_id IN (" + virtualItemIdStr + ")" + 
				" and is_bubble_fish = " + String.valueOf(1), null);
			
			
			// rowsEffected counts the Fish rows that were changed.
			GapiLog.i("No. of Special Items Deleted", rowsEffected + "  " + virtualItemIdStr);
			
			// Apply the same change to the matching inventory rows
			ContentValues contentVals1 = new ContentValues();
			contentVals1.put("is_bubble_fish", 0);
			contentVals1.put("last_fed_time", lastFedTime);

			// For inventory rows, birthTime is written into both creation columns.
			contentVals1.put("object_created", birthTime);
			contentVals1.put("inventory_created", birthTime);

			db.update("Inventory", contentVals1, "store_id = " + String.valueOf(storeId) + 
				" and category_id = " + String.valueOf(categoryId) +
				" and virtualitem_id IN (" + virtualItemIdStr + ")" + 
				" and is_bubble_fish = " + String.valueOf(1), null);
			
		} catch (Exception e) {
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	

	public boolean deletePlant(Plant plantVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				PlantDB plantDB = PlantDB.PlantToPlantDB(plantVO);
				String where =  "primaryKey = ?";
				db.delete("Plant", where, new String[]{(String.valueOf(plantDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	
	public boolean deleteDecoration(Decoration decorationVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decorationVO);
				String where =  "primaryKey = ?";
				db.delete("Decoration", where, new String[]{(String.valueOf(decorationDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}
	
	
	public boolean deleteFoodBrick(FoodBrick foodBrickVO){
		boolean retrnVal = true;
		try{
			if(db!=null && db.isOpen()){
				FoodBrickDB foodBrickDB = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrickVO);
				String where =  "primaryKey = ?";
				db.delete("FoodBrick", where, new String[]{(String.valueOf(foodBrickDB.getPrimaryKey()))});
			}
			else{
				retrnVal = false;
			}
		}
		catch(Exception e){
			GapiLog.e("UserDBHelper",e);
			retrnVal = false;
		}
		return retrnVal;
	}

	
	
	

	/**
	 * Returns null when the database is closed or the query fails, and an empty list when the tank
	 * has no fish. If a row fails partway, the rows read before it are still returned.
	 */
	public ArrayList<FishDB> getFishes(int aquariumId){
		Cursor cursor = null;
		ArrayList<FishDB> retrnVal = null;
		try{
			if(db != null && db.isOpen()){
				cursor = db.rawQuery("select * from Fish where " +
						"  tank_id = ? ", new String[]{String.valueOf(aquariumId)});				
				retrnVal = new ArrayList<FishDB>(cursor.getCount()+1);
				if(cursor.moveToFirst())
				{
					do{
						FishDB fishDB = new FishDB();
						// Columns are read by position 0 to 9, so this depends on the column order
						// of the Fish table: name at 1, birth_time at 2 and so on up to
						// is_bubble_fish at 9.
						fishDB.primaryKey = cursor.getInt(0);
						fishDB.name= (String)cursor.getString(1);
						fishDB.birthTime= (long)cursor.getLong(2);
						fishDB.lastFedTime= (long)cursor.getLong(3);
						fishDB.isBreedable= (int)cursor.getInt(4);
						fishDB.tankID= (int)cursor.getInt(5);
						fishDB.storeID= (short)cursor.getShort(6);
						fishDB.categoryID= (short)cursor.getShort(7);
						fishDB.virtualItemID= (short)cursor.getShort(8);
						// If column 9 cannot be read, the fish is still added, with isBubbleFish
						// left at the FishDB default.
						try{
							fishDB.isBubbleFish= (int)cursor.getInt(9);
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}
						retrnVal.add(fishDB);
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			GapiLog.e("UserDBHelper",e);
		} finally{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return retrnVal;
	}

}
