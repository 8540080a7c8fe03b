package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

import org.json.JSONObject;

/***********************************************************************
 * Description:
 * 1) To provides all the user 's game data
 * e.g CoinBalance, Level, Experience etc           
 **********************************************************************/

public class UserDBHelper implements IExceptionDbHandler,
IEventStateDatabaseHandler {

	protected SQLiteDatabase db = null;

	private TapFishConstant.DBHelperState helperState;

	public ArrayList<TankDB> getTanks(){

		ArrayList<TankDB> tankList = null;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				StringBuilder query=new StringBuilder("select * from ");
				query.append("Tank");
				cursor=db.rawQuery(query.toString(), null);
				// Capacity is the row count plus one, so it is never zero. An empty table gives an
				// empty list, but a null or closed db, or a failure before this line, leaves
				// tankList null.
				tankList = new ArrayList<TankDB>((cursor.getCount()+1));
				if(cursor.moveToFirst()){
					// Column names must match the schema exactly, including the "temprature"
					// spelling that updateTank also writes.
					int index_temperature = cursor.getColumnIndex("temprature_adjustment");
					int index_tank_type = cursor.getColumnIndex("tank_type");
					do{
						TankDB tankDB = new TankDB();
						// Columns 0 to 10 are read by position, so the Tank table must keep this
						// column order. Only the last two columns are looked up by name.
						tankDB.primarykey = cursor.getInt(0);
						tankDB.name = cursor.getString(1);
						tankDB.background = cursor.getInt(2);
						tankDB.lastCleanTime = cursor.getLong(3);
						tankDB.lastLoveTime = cursor.getLong(4);
						tankDB.lastTappedTime = cursor.getLong(5);
						tankDB.isLocked = cursor.getInt(6);
						tankDB.showerItem = cursor.getInt(7);
						tankDB.showerEnable = cursor.getInt(8);
						tankDB.showerItemCategory = cursor.getInt(9);
						tankDB.maxZIndex = cursor.getInt(10);
						tankDB.temperatureAdjustment = cursor.getInt(index_temperature);
						tankDB.tankType = cursor.getInt(index_tank_type);

						tankList.add(tankDB);
					}while(cursor.moveToNext());
				}
			}


		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return tankList;

	}

	/**
	 * Never returns null: when the row is missing, the database is closed or the read fails, the
	 * caller gets a TankDB with default field values. The int key is appended straight into the
	 * SQL text.
	 */
	private TankDB getTank(int key) {
		Cursor cursor = null;
		TankDB tankDB = new TankDB();
		try {
			if (db != null && db.isOpen()) {
				String query = "SELECT * FROM Tank WHERE primaryKey = "+ key;
				cursor = db.rawQuery(query.toString(), null);
				int index_temperature = cursor.getColumnIndex("temprature_adjustment");
				int index_tank_type = cursor.getColumnIndex("tank_type");
				if(cursor.moveToFirst()){
					tankDB.primarykey = cursor.getInt(0);
					tankDB.name = cursor.getString(1);
					tankDB.background = cursor.getInt(2);
					tankDB.lastCleanTime = cursor.getLong(3);
					tankDB.lastLoveTime = cursor.getLong(4);
					tankDB.lastTappedTime = cursor.getLong(5);
					tankDB.isLocked = cursor.getInt(6);
					tankDB.showerItem = cursor.getInt(7);
					tankDB.showerEnable = cursor.getInt(8);
					tankDB.showerItemCategory = cursor.getInt(9);
					tankDB.maxZIndex = cursor.getInt(10);
					tankDB.temperatureAdjustment = cursor.getInt(index_temperature);
					tankDB.tankType = cursor.getInt(index_tank_type);
				}	
			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return tankDB;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return tankDB;

	}

	public ArrayList<BackgroundDB> getAllBackgrounds(){

		ArrayList<BackgroundDB> backgroundList = new ArrayList<BackgroundDB>();
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){
				StringBuilder query=new StringBuilder("select * from ");
				query.append("Background");
				cursor=db.rawQuery(query.toString(), null);

				if(cursor.getCount()>0){
					while(cursor.moveToNext()){
						BackgroundDB backgroundDB=new BackgroundDB();
						backgroundDB.primaryKey = cursor.getInt(0);
						backgroundDB.storeID = cursor.getShort(1);
						backgroundDB.categoryID = cursor.getShort(2);	
						backgroundDB.virtualItemID = cursor.getShort(3);

						backgroundList.add(backgroundDB);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return backgroundList;

	}

	public boolean isTankIdExistsInTanksTable(int tankId) {
		int primarykey = 0;
		Cursor cursor = null;

		try {
			if (db != null && db.isOpen()) {

				String query = "select * from Tank where primaryKey = ?";
				cursor = db.rawQuery(query, new String[] { String.valueOf(tankId)});
				if (cursor.moveToFirst()) {
					int primaryKeyColumnIndex = cursor
							.getColumnIndex("primaryKey");
					primarykey = cursor.getInt(primaryKeyColumnIndex);
					// A row whose key is 0 or negative counts as absent, so this returns false for
					// any tankId <= 0. The finally block still closes the cursor on this early
					// return.
					if (primarykey > 0 && primarykey == tankId) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns an empty BackgroundDB when no row matches or the db is closed, and null only when
	 * the query throws. Callers must handle both.
	 */
	public BackgroundDB getBackgroundByID(int backgroundID){
		BackgroundDB backgroundDB=new BackgroundDB();
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){

				StringBuilder query=new StringBuilder("select * from ");
				query.append("Background").append(" where  primaryKey=").append(backgroundID);
				cursor=db.rawQuery(query.toString(), null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					backgroundDB.primaryKey = cursor.getInt(0);
					backgroundDB.storeID = cursor.getShort(1);
					backgroundDB.categoryID = cursor.getShort(2);	
					backgroundDB.virtualItemID = cursor.getShort(3);
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			backgroundDB=null;
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return backgroundDB;

	}

	public int getBackgroundCount(){
		int id=0;
		Cursor cursor=null;
		try{
			if(db!=null && db.isOpen()){

				StringBuilder query=new StringBuilder("select Count(*) from ");
				query.append("Background");
				cursor=db.rawQuery(query.toString(), null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					id=cursor.getInt(0);
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			id=0;
		}
		finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return id;

	}

	public int insertBackground(BackgroundDB backgroundDB){
		int lastInsertID=0;
		try{
			if(db!=null && db.isOpen()){
				ContentValues cv=new ContentValues();
				cv.put("store_id", backgroundDB.storeID);
				cv.put("category_id", backgroundDB.categoryID);
				cv.put("virtualitem_id", backgroundDB.virtualItemID);
				// SQLiteDatabase.insert returns -1 on failure, so callers can see -1 as well as 0
				// (closed db or exception). The long row id is narrowed to int.
				lastInsertID=(int)db.insert("Background", null, cv);
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			lastInsertID=0;
		}	

		return lastInsertID;

	}

	public boolean updateTank(Tank tank){

		boolean result=false;
		try{
			if(db!=null && db.isOpen()){
				TankDB tankDB = TankDB.TankToTankDB(tank);
				ContentValues cv=new ContentValues();
				cv.put("name", tankDB.name);
				cv.put("background", tankDB.background);
				cv.put("last_cleaned", tankDB.lastCleanTime);
				cv.put("last_loved", tankDB.lastLoveTime);
				cv.put("last_tapped", tankDB.lastTappedTime);
				cv.put("is_locked", tankDB.isLocked);
				cv.put("shower_item", tankDB.showerItem);
				cv.put("is_shower_enable", tankDB.showerEnable);
				cv.put("shower_item_category", tankDB.showerItemCategory);
				cv.put("max_z_index", tankDB.maxZIndex);
				cv.put("temprature_adjustment", tankDB.temperatureAdjustment);
				cv.put("tank_type", tankDB.tankType);
				// Returns true only if a row with this primary key exists. The key itself is never
				// rewritten.
				int rows=db.update("Tank", cv, "primaryKey = "+tankDB.primarykey, null);
				if(rows>0){
					result=true;
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result=false;
		}	

		return result;
	}

	public UserDB loadUser(){
		SQLiteDatabase selectedDB = db;
		return loadUser(selectedDB);
	}


	/**
	 * Loads the user row from the given database and verifies it for tampering.
	 * 
	 * @param database
	 *            [database to read the user from]
	 * @return [user, or null if it could not be read]
	 */
	public UserDB loadUser(SQLiteDatabase database){

		UserDB user=null;
		Cursor cursor=null;
		SQLiteDatabase dataBase = database;

		try{
			if(dataBase != null){

				if(dataBase.isOpen()){
					StringBuilder query=new StringBuilder("select * from ");
					query.append("User");
					cursor = dataBase.rawQuery(query.toString(), null);
					if(cursor.moveToFirst()){
						int primaryKeyColumnIndex = cursor.getColumnIndex("primaryKey");
						int coinsColIndex = cursor.getColumnIndex("coins");
						int buckColIndex = cursor.getColumnIndex("bucks");
						int expColIndex = cursor.getColumnIndex("experience");
						int currentTankColIndex = cursor.getColumnIndex("selected_tank_id");
						int levelColIndex = cursor.getColumnIndex("level");
						int spentCoinColIndex = cursor.getColumnIndex("purchasedcoins");
						int spentBuckColIndex = cursor.getColumnIndex("purchasedbucks");
						int offerCoinColIndex = cursor.getColumnIndex("offercoins");
						int offerBuckColIndex = cursor.getColumnIndex("offerbucks");
						int deductedCoinColIndex = cursor.getColumnIndex("deductedcoins");
						int deductedBuckColIndex = cursor.getColumnIndex("deductedbucks");
						int lastVisitedColIndex = cursor.getColumnIndex("last_visited");
						int databaseColIndex = cursor.getColumnIndex("database_version");
						int iAcceptCountColIndex = cursor.getColumnIndex("invitationccceptcount");
						int happinnessVisitFrequencyColIndex = cursor.getColumnIndex("happiness_visit_frequency");
						int gameDetailsColIndex = cursor.getColumnIndex("gamedetails");
						int lastLoginRewardTime = cursor.getColumnIndex("last_login_reward_time");
						user= new UserDB();
						user.setPrimaryKey(cursor.getInt(primaryKeyColumnIndex));
						user.setCoins(cursor.getLong(coinsColIndex));
						user.setBucks(cursor.getLong(buckColIndex));
						user.setExperience(cursor.getLong(expColIndex));
						user.setSelectedTankID(cursor.getInt(currentTankColIndex));
						user.setLevel(cursor.getInt(levelColIndex));
						user.setPurchaseCoins(cursor.getLong(spentCoinColIndex));
						user.setPurchaseBucks(cursor.getLong(spentBuckColIndex));
						user.setOfferCoins(cursor.getLong(offerCoinColIndex));
						user.setOfferBucks(cursor.getLong(offerBuckColIndex));
						user.setDeductedCoins(cursor.getLong(deductedCoinColIndex));
						user.setDeductedBucks(cursor.getLong(deductedBuckColIndex));
						user.setLastVisitedTime(cursor.getLong(lastVisitedColIndex));
						user.setDatabaseVersion(cursor.getString(databaseColIndex));
						user.setInvitationAcceptCount(cursor.getInt(iAcceptCountColIndex));
						user.setHappinessVisitFrequency(cursor.getString(happinnessVisitFrequencyColIndex));
						user.setLastLoginRewardTime(cursor.getLong(lastLoginRewardTime));
						user.setChowkidar(cursor.getString(gameDetailsColIndex));

						// Both checks run before either flag is read. The hit is posted only when
						// the hash is intact but the stored values disagree. The user is returned
						// either way, so callers get tampered values too.
						user.verifyDBTampering();
						user.verifyHashTampering();
						if (!user.isHashTampered() && user.isDbTampered()) {
                            // hash is intact but the stored values were tampered with
                            TapFishUtil.prepareParamsAndPostMaliciousUserHit(user);
                        }

					}
				}

			}

		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return null;
		}
		finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return user;

	}

	/**
	 * This method gets the actual values from the Chowkidar field and set it to the userDB object
	 * @param userDB
	 * @return userDB - userDB with actual values from the chowkidar
	 */
	public UserDB setDecryptedValues(UserDB userDB) {
		// The JSON keys are camelCase and differ from the column names. Only the fields listed
		// here are overwritten. Selected tank, last visited time and reward time keep their column
		// values.
		String encryptedData = getChowkidarValueFromUserTable();
		String decryptedData = EncryptionUtil.decryptString(encryptedData);
		try {
			JSONObject data = new JSONObject(decryptedData);
			userDB.setCoins(data.getLong("coins"));
			userDB.setBucks(data.getLong("bucks"));
			userDB.setExperience(data.getLong("experience"));
			userDB.setDeductedCoins(data.getLong("deductedCoins"));
			userDB.setDeductedBucks(data.getLong("deductedBucks"));
			userDB.setPurchaseBucks(data.getLong("purchaseBucks"));
			userDB.setPurchaseCoins(data.getLong("purchaseCoins"));
			userDB.setLevel(data.getInt("level"));
			userDB.setOfferCoins(data.getLong("offerCoins"));
			userDB.setOfferBucks(data.getLong("offerBucks"));
			userDB.setInvitationAcceptCount(data.getInt("invitationAcceptCount"));
			userDB.setHappinessVisitFrequency(data.getString("happinessVisitFrequency"));
		}catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
		}
		return userDB;
	}

	/**
	 * Description- it rewrite user's data in data base.
	 */
	public boolean updateUser(UserDB userDB) {
		SQLiteDatabase selectedDB = db;
		return updateUser(userDB, selectedDB);
	}

	/**
	 * Description- it rewrite user's data in data base.
	 */
	public synchronized boolean updateUser(UserDB userDB,
			SQLiteDatabase selectedDB) {
		boolean result=false;
		SQLiteDatabase dataBase = selectedDB;
		try{
			if(dataBase!=null){

				// Writes are refused while the helper state is USER_GAME_STATE_NOT_VALID, and the
				// method returns false.
				if(dataBase.isOpen() && helperState !=TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID){
					ContentValues cv=new ContentValues();
					cv.put("bucks", userDB.getBucks());
					cv.put("coins", userDB.getCoins());
					cv.put("experience", userDB.getExperience());
					// Class names are compared as strings. Both the current context and this
					// helper's runtime class must be non-folklore for the tank id to be written.
					if(!TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())
                            && !this.getClass().getName().equals(FolkloreUserDBHelper.class.getName()))//selected tank is only updated in the release user db, not in the folklore user db
						cv.put("selected_tank_id", userDB.getSelectedTankID());
					cv.put("level", userDB.getLevel());
					cv.put("purchasedcoins", userDB.getPurchaseCoins());
					cv.put("purchasedbucks", userDB.getPurchaseBucks());
					cv.put("offercoins", userDB.getOfferCoins());
					cv.put("offerbucks", userDB.getOfferBucks());
					cv.put("deductedcoins", userDB.getDeductedCoins());
					cv.put("deductedbucks", userDB.getDeductedBucks());
					cv.put("last_visited", userDB.getLastVisitedTime());
					cv.put("database_version", userDB.getDatabaseVersion());

					cv.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					cv.put("happiness_visit_frequency", userDB.getHappinessVisitFrequency());
					// gamedetails is written in the same update as the plain columns. loadUser
					// checks the two against each other, so the chowkidar must describe these
					// exact values.
					cv.put("gamedetails", userDB.getChowkidar());
					cv.put("last_login_reward_time", userDB.getLastLoginRewardTime());

					// Returns true only if a User row with this primary key was changed.
					int rows = dataBase.update("User", cv, "primaryKey = "+userDB.getPrimaryKey(), null);
					if(rows>0){
						result=true;
					}
				}
			}


		}catch (Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			result=false;
		}	

		return result;
	}

	/**
	 * update user bucks, coins and transaction status @ same time with single
	 * transaction
	 * 
	 * @param userDB
	 * @param orderID
	 */
	public boolean updateUserAndTranStatus(UserDB userDB, final String orderID) 
	{
		boolean result=false;
		try{
			try{
				if(db!=null && db.isOpen()){
					// The user row and the transaction status commit together or not at all.
					// Unlike updateUser, this path ignores helperState, always writes
					// selected_tank_id and is not synchronized.
					db.beginTransaction();

					ContentValues cvUserBucks=new ContentValues();					
					cvUserBucks.put("coins", userDB.getCoins());
					cvUserBucks.put("bucks", userDB.getBucks());

					cvUserBucks.put("experience", userDB.getExperience());
					cvUserBucks.put("selected_tank_id", userDB.getSelectedTankID());
					cvUserBucks.put("level", userDB.getLevel());
					cvUserBucks.put("purchasedcoins", userDB.getPurchaseCoins());
					cvUserBucks.put("purchasedbucks", userDB.getPurchaseBucks());
					cvUserBucks.put("offercoins", userDB.getOfferCoins());
					cvUserBucks.put("offerbucks", userDB.getOfferBucks());
					cvUserBucks.put("deductedcoins", userDB.getDeductedCoins());
					cvUserBucks.put("deductedbucks", userDB.getDeductedBucks());
					cvUserBucks.put("last_visited", userDB.getLastVisitedTime());
					cvUserBucks.put("database_version", userDB.getDatabaseVersion());

					cvUserBucks.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					cvUserBucks .put("happiness_visit_frequency",
							userDB.getHappinessVisitFrequency());

					cvUserBucks.put("gamedetails", userDB.getChowkidar());

					cvUserBucks.put("last_login_reward_time", userDB.getLastLoginRewardTime());

					int userRows = db.update("User", cvUserBucks, "primaryKey = "+userDB.getPrimaryKey(), null);


					ContentValues cvTransaction=new ContentValues();
					// Status 1 is the value set once the purchase has been applied to the
					// balances.
					cvTransaction.put("status", 1);
					int statusRows = db.update("InAppTransactionStatus",
							cvTransaction, "order_id = ? ", new String[] { orderID });

					// If either update matches no row, setTransactionSuccessful is skipped and
					// endTransaction rolls back both.
					if(userRows>0 && statusRows>0 )
					{
						result=true;
						db.setTransactionSuccessful();
					}
				}	




			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				result=false;
			}	


		}
		finally
		{
			// endTransaction is called only while the db is open, which is also the only case
			// where beginTransaction ran.
			if(db!=null && db.isOpen()){
				db.endTransaction();
			}
		}
		return result;

	}

	public boolean insertInventoryFish(Fish fish){

		SQLiteDatabase selectedDB = db;
		// This overload always uses the helper's own db field.
		return insertInventoryFish(fish,selectedDB);

	}

}
