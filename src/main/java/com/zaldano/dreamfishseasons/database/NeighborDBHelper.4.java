package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;

/**
 * Reads and writes through the single field db. Each method first checks that db is non-null and
 * open. On an exception it logs and returns a fallback value instead of throwing.
 */
public class NeighborDBHelper implements IExceptionDbHandler,IEventStateDatabaseHandler{

	private SQLiteDatabase db = null;
	
	
	/**
	 * Reads columns by position: obj_id, aviary_status, price, price_type, fish1_id, fish2_id,
	 * fish3_id, time, is_speedup_valid. Reordering the table columns breaks this. Returns null if
	 * db is missing or closed, an empty list for an empty table, and a partly filled list if a row
	 * fails mid-loop.
	 */
	private ArrayList<BreedingTank> populateAllCages(String tanksTableName) {
		ArrayList<BreedingTank> breedDBs=null;
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					cursor=db.rawQuery("select * from "+tanksTableName,null);
					breedDBs = new ArrayList<BreedingTank>(cursor.getCount()+1);
					if(cursor.moveToFirst()){
						do{
							BreedingTank breedDB=new BreedingTank();
							breedDB.setObjId(cursor.getInt(0));
							breedDB.setAviaryStatus(cursor.getInt(1));
							breedDB.setPrice(cursor.getInt(2));
							breedDB.setPriceType(cursor.getInt(3));
							
							short fishID1 = cursor.getShort(4);
							short fishID2 = cursor.getShort(5);
							
							breedDB.setFish1Id(fishID1);
							breedDB.setFish2Id(fishID2);
							breedDB.setFish3Id(cursor.getString(6));
							
							
							// The store items are looked up with the same short ids that were
							// stored on the bean, so item and id always agree. fish3 stays a
							// string and is not resolved.
							StoreVirtualItem fish1=TapFishUtil.getFishVirtualItemByID(fishID1);
							StoreVirtualItem fish2=TapFishUtil.getFishVirtualItemByID(fishID2);
							
							breedDB.setFish1Item(fish1);
							breedDB.setFish2Item(fish2);
							
							breedDB.setTime(cursor.getLong(7));
							breedDB.setIsSpeedupValid(cursor.getInt(8));
							breedDBs.add(breedDB);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return breedDBs;
	}
	
	/**
	 * Counts rows by stepping the cursor. Returns 0 for an empty table, an unavailable db, or a
	 * failed query.
	 */
	public int getTrainingEventTanksCount(){
		int noOfTanks=0;
		StringBuilder query=new StringBuilder();
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select * from ");
					query.append("tf_train_event_tanks");
					cursor=db.rawQuery(query.toString(),null);
					if(cursor.moveToFirst()){
						do{
							noOfTanks++;
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return noOfTanks;
	}
	
	/**
	 * Runs the cage update and UserManager.updateUser() in one transaction on db. If either
	 * throws, setTransactionSuccessful is skipped, endTransaction rolls back the cage change, and
	 * false is returned.
	 */
	public boolean setBreedingCageUnlockedAndUpdateUser(int breedID,
			BreedingTank breedDB) {
		boolean isUnlocked=false;
		if(db!=null)
		{ 
			try
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					isUnlocked= setBreedingCageUnlocked("breedfish", breedID, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			}
			catch(Exception e)
			{
				GapiLog.e("NeighborDBHelper",e);
				isUnlocked=false;
			}
			finally
			{
				// Also runs after an exception. Without the success mark this rolls back. If db
				// was closed in the meantime, the transaction is left unended here.
				if(db.isOpen())db.endTransaction();
			}
		}
		return isUnlocked;
	} 
	
	/**
	 * Does not catch exceptions itself; the caller's catch handles them. Returns true only if some
	 * row has this obj_id, so an unknown id gives false without an error.
	 */
	private boolean setBreedingCageUnlocked(String tankTableName, int intBreedID, BreedingTank breedDB) {
		boolean isUnlocked=false;
		if(db!=null && db.isOpen()){
			ContentValues contentValues=new ContentValues();
			contentValues.put("aviary_status", breedDB.getAviaryStatus());
			contentValues.put("price", breedDB.getPrice());
			contentValues.put("price_type", breedDB.getPriceType());
			contentValues.put("fish1_id", breedDB.getFish1Id());
			contentValues.put("fish2_id", breedDB.getFish2Id());
			contentValues.put("fish3_id", breedDB.getFish3Id());
			contentValues.put("time", breedDB.getTime());
			contentValues.put("is_speedup_valid", breedDB.getIsSpeedupValid());
			int rowsEffected=db.update(tankTableName, contentValues, " obj_id= ?", new String[]{String.valueOf(intBreedID)});
			if(rowsEffected>0){
				isUnlocked=true;
			}
		}
		return isUnlocked;
	}
	
	public boolean updateBreedFishTime(int breedingCageID, BreedingTank breedDB) {
		return updateBreedFishTime("breedfish", breedingCageID, breedDB);
	}
	
	/**
	 * Writes the same column set as setBreedingCageUnlocked but catches its own exceptions.
	 * Returns false when no row matched or on any failure.
	 */
	private boolean updateBreedFishTime(String tankTableName, int intBreedID, BreedingTank breedDB) {
		boolean isUnlocked=false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					ContentValues contentValues=new ContentValues();
					contentValues.put("aviary_status", breedDB.getAviaryStatus());
					contentValues.put("price", breedDB.getPrice());
					contentValues.put("price_type", breedDB.getPriceType());
					contentValues.put("fish1_id", breedDB.getFish1Id());
					contentValues.put("fish2_id", breedDB.getFish2Id());
					contentValues.put("fish3_id", breedDB.getFish3Id());
					contentValues.put("time", breedDB.getTime());
					contentValues.put("is_speedup_valid", breedDB.getIsSpeedupValid());
					int rowsEffected=db.update(tankTableName, contentValues, " obj_id= ?", new String[]{String.valueOf(intBreedID)});
					if(rowsEffected>0){
						isUnlocked=true;
					}

				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			isUnlocked=false;
		}
		return isUnlocked;
	}

	/**
	 * Puts cages 1 to 4 of tf_train_event_tanks back to the locked defaults in one transaction.
	 * The update counts are ignored, so this returns true even when some of those ids have no row.
	 */
	public boolean resetTrainingBreedTanks() {
		boolean isUpdated=false;
		if(db!=null)
		{ 
			try
			{
				if(db.isOpen())
				{
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					// 701: locked cage status
					cv.put("aviary_status", 701);
					cv.put("price", 0);
					cv.put("price_type", 0);
					cv.put("fish1_id", "0");
					cv.put("fish2_id", "0");
					cv.put("fish3_id", "0");
					cv.put("time",0);
					cv.put("is_speedup_valid",1);
					
					
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"1"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"2"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"3"});
					db.update("tf_train_event_tanks", cv, "obj_id = ?", new String[]{"4"});
					isUpdated=true;
					db.setTransactionSuccessful();
				}
			}
			catch(Exception e)
			{
				GapiLog.e("NeighborDBHelper",e);
				isUpdated=false;
			}
			finally
			{
				if(db.isOpen())db.endTransaction();
			}
		}
		return isUpdated;
	}

	public boolean removeFromInventory(InventoryDB inventorydb) {
		boolean isDeleted=false;
		try{
			if(db!=null){
				if(db.isOpen()){
					// The delete count is not checked, so this returns true even when no row had
					// this key.
					db.delete("Inventory","primaryKey = ?",new String[] {String.valueOf(inventorydb.getPrimaryKey())});
					isDeleted = true;
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			isDeleted=false;
		}
		return isDeleted;
	}	

	/**
	 * After this, db is null, so every method returns its fallback value without touching a
	 * database.
	 */
	public void onDestroy(){
		closeConnection();
		db=null;
	}
	
	/**
	 * Columns 0 to 10 are read by position, and the last two by name. If either named column is
	 * missing, getColumnIndex gives -1 and the read throws. The exception is caught, and the rows
	 * read so far are returned.
	 */
	public ArrayList<TankDB> getTanks(){
		ArrayList<TankDB> tankList=null;
		StringBuilder query=new StringBuilder();
		Cursor cursor =null;
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select * from ");
					query.append("Tank");
					cursor=db.rawQuery(query.toString(),null);
					final int TEMPERATURE_COLUMN_INDEX = cursor.getColumnIndex("temprature_adjustment");
					final int TANK_TYPE_COLUMN_INDEX = cursor.getColumnIndex("tank_type");
					tankList = new ArrayList<TankDB>(cursor.getCount()+1);
					if(cursor.moveToFirst()){
						do{								
							TankDB tankDb=new TankDB();
							tankDb.primarykey=cursor.getInt(0);
							tankDb.name=cursor.getString(1);
							tankDb.background=cursor.getInt(2);
							tankDb.lastCleanTime=cursor.getLong(3);
							tankDb.lastLoveTime=cursor.getLong(4);
							tankDb.lastTappedTime=cursor.getLong(5);
							tankDb.isLocked=cursor.getInt(6);
							tankDb.showerItem=cursor.getInt(7);
							tankDb.showerEnable=cursor.getInt(8);
							tankDb.showerItemCategory=cursor.getInt(9);
							tankDb.maxZIndex=cursor.getInt(10);
							tankDb.temperatureAdjustment=cursor.getInt(TEMPERATURE_COLUMN_INDEX);
							tankDb.tankType=cursor.getInt(TANK_TYPE_COLUMN_INDEX);
							tankList.add(tankDb);
						}while(cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return tankList;
	}

	/**
	 * Returns an empty BackgroundDB with default fields when no row matches or db is unavailable.
	 * It returns null only when an exception is caught. The first four columns are read by
	 * position.
	 */
	public BackgroundDB getBackgroundByID(int intBackground) {
		Cursor cursor =null;
		BackgroundDB backgroundDb=new BackgroundDB();
		try{
			if (db != null) {
				if(db.isOpen()){	
					cursor=db.rawQuery("select * from Background where  primaryKey="+intBackground,null);
					if(cursor.getCount()>0){
							int i=0;
							cursor.moveToFirst();
							backgroundDb.primaryKey=cursor.getInt(i++);
							backgroundDb.storeID=cursor.getShort(i++);
							backgroundDb.categoryID=cursor.getShort(i++);
							backgroundDb.virtualItemID=cursor.getShort(i++);
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			backgroundDb=null;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return backgroundDb;
	}
	

	/**
	 * Returns 0 when db is unavailable or the query fails, so that case cannot be told apart from
	 * an empty table.
	 */
	public int getBackgroundCount(){
		int count=0;
		Cursor cursor =null;
		StringBuilder query =new StringBuilder();
		try{
			if (db != null) {
				if(db.isOpen()){
					query.append("select Count(*) from ");
					query.append("Background");
					cursor=db.rawQuery(query.toString(),null);
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						count=cursor.getInt(0);
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			count=0;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return count;
	}
	
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure, and that value passes through the cast
	 * unchanged. 0 means db was unavailable or an exception was caught. The cast narrows the long
	 * row id to int.
	 */
	public int insertBackground(BackgroundDB backgroundDB) {
		int primaryKey=0;
		try{
			if (db != null) {
				if(db.isOpen()){
					ContentValues contentValues=new ContentValues();
					contentValues.put("store_id", backgroundDB.storeID);
					contentValues.put("category_id", backgroundDB.categoryID);
					contentValues.put("virtualitem_id", backgroundDB.virtualItemID);
					primaryKey=(int) db.insert("Background", null, contentValues);
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			primaryKey=0;
		}
		
		
		
		return primaryKey;
	}
	
	
	/**
	 * Matches the row by the TankDB primarykey built from the tank. Returns false when no row
	 * matched or on any failure.
	 */
	public boolean updateTank(Tank tank) {
		boolean isUpdated=false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					TankDB tankDb = TankDB.TankToTankDB(tank);
					ContentValues contentValues=new ContentValues();
					contentValues.put("name", tankDb.name);
					contentValues.put("background", tankDb.background);
					contentValues.put("last_cleaned", tankDb.lastCleanTime);
					contentValues.put("last_loved", tankDb.lastLoveTime);
					contentValues.put("last_tapped", tankDb.lastTappedTime);
					contentValues.put("is_locked", tankDb.isLocked);
					contentValues.put("shower_item", tankDb.showerItem);
					contentValues.put("is_shower_enable", tankDb.showerEnable);
					contentValues.put("shower_item_category", tankDb.showerItemCategory);
					contentValues.put("max_z_index", tankDb.maxZIndex);
					contentValues.put("temprature_adjustment", tankDb.temperatureAdjustment);
					contentValues.put("tank_type", tankDb.tankType);
					
					int rowsEffected=db.update("Tank", contentValues, "primaryKey = "+tankDb.primarykey, null);
					if(rowsEffected>0){
						isUpdated=true;
					}
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("NeighborDBHelper",e);
			isUpdated=false;
		}
		return isUpdated;
	}
	

	public UserDB loadUser(boolean isRequestThroughVKPin){
			return loadUser(db,isRequestThroughVKPin);
	}
	
	/**
	 * Only the first row of User is read. Columns are found by name, so their order does not
	 * matter. Returns null for an empty table, a missing or closed db, or any failed read,
	 * including a missing column (index -1).
	 */
	private UserDB loadUser(SQLiteDatabase _db,boolean isRequestThroughVKPin){
		UserDB userDB=null;
		Cursor cursor =null;
		try{
			if (_db != null) {
				if(_db.isOpen()){
					StringBuilder query=new StringBuilder();
					query.append("select * from ");
					query.append("User");
					cursor=_db.rawQuery(query.toString(),null);
					if(cursor.moveToFirst()){
						
						final int PRIMARYKEY_COLUMN_INDEX = cursor.getColumnIndex("primaryKey");
						final int COINS_COLUMN_INDEX = cursor.getColumnIndex("coins");
						final int BUCKS_COLUMN_INDEX = cursor.getColumnIndex("bucks");
						final int EXPERIENCE_COLUMN_INDEX = cursor.getColumnIndex("experience");
						final int SELECTED_TANK_ID_COLUMN_INDEX = cursor.getColumnIndex("selected_tank_id");
						final int LEVEL_COLUMN_INDEX = cursor.getColumnIndex("level");
						final int PURCHASECOINS_COLUMN_INDEX = cursor.getColumnIndex("purchasedcoins");
						final int PURCHASEBUCKS_COLUMN_INDEX = cursor.getColumnIndex("purchasedbucks");
						final int OFFERCOINS_COLUMN_INDEX = cursor.getColumnIndex("offercoins");
						final int OFFERBUCKS_COLUMN_INDEX = cursor.getColumnIndex("offerbucks");
						final int DEDUCTEDCOINS_COLUMN_INDEX = cursor.getColumnIndex("deductedcoins");
						final int DEDUCTEDBUCKS_COLUMN_INDEX = cursor.getColumnIndex("deductedbucks");
						final int LASTVISITEDTIME_COLUMN_INDEX = cursor.getColumnIndex("last_visited");
						final int DATABASEVERSION_COLUMN_INDEX = cursor.getColumnIndex("database_version");
						final int INVITATIONACCEPTCOUNT_COLUMN_INDEX = cursor.getColumnIndex("invitationccceptcount");
						final int HAPPINESS_VISIT_FREQUENCY_COLUMN_INDEX = cursor.getColumnIndex("happiness_visit_frequency");
						final int CHOWKIDAR_COLUMN_INDEX = cursor.getColumnIndex("gamedetails");
						final int LAST_LOGIN_REWARD_TIME_COLUMN_INDEX = cursor.getColumnIndex("last_login_reward_time");
						userDB=new UserDB();
						
						userDB.setPrimaryKey(cursor.getInt(PRIMARYKEY_COLUMN_INDEX));
						userDB.setCoins(cursor.getLong(COINS_COLUMN_INDEX));
						userDB.setBucks(cursor.getLong(BUCKS_COLUMN_INDEX));
						userDB.setExperience(cursor.getLong(EXPERIENCE_COLUMN_INDEX));
						userDB.setSelectedTankID(cursor.getInt(SELECTED_TANK_ID_COLUMN_INDEX));
						userDB.setLevel(cursor.getInt(LEVEL_COLUMN_INDEX));
						userDB.setPurchaseCoins(cursor.getLong(PURCHASECOINS_COLUMN_INDEX));
						userDB.setPurchaseBucks(cursor.getLong(PURCHASEBUCKS_COLUMN_INDEX));
						userDB.setOfferCoins(cursor.getLong(OFFERCOINS_COLUMN_INDEX));
						userDB.setOfferBucks(cursor.getLong(OFFERBUCKS_COLUMN_INDEX));
						userDB.setDeductedCoins(cursor.getLong(DEDUCTEDCOINS_COLUMN_INDEX));
						userDB.setDeductedBucks(cursor.getLong(DEDUCTEDBUCKS_COLUMN_INDEX));
						userDB.setLastVisitedTime(cursor.getLong(LASTVISITEDTIME_COLUMN_INDEX));
						userDB.setDatabaseVersion(cursor.getString(DATABASEVERSION_COLUMN_INDEX));
						userDB.setInvitationAcceptCount(cursor.getInt(INVITATIONACCEPTCOUNT_COLUMN_INDEX));
						userDB.setChowkidar(cursor.getString(CHOWKIDAR_COLUMN_INDEX));
						userDB.setHappinessVisitFrequency(cursor.getString(HAPPINESS_VISIT_FREQUENCY_COLUMN_INDEX));
						userDB.setLastLoginRewardTime(cursor.getLong(LAST_LOGIN_REWARD_TIME_COLUMN_INDEX));
					}
				}
			}
		}catch(Exception e){
			GapiLog.e("NeighborDBHelper",e);
			userDB=null;
		}finally{
			if(cursor!=null && !cursor.isClosed())cursor.close();
		}
		return userDB;
	}
	
}
