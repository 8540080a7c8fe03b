package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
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
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UserDBHelper  implements IExceptionDbHandler, IEventStateDatabaseHandler {

	protected SQLiteDatabase db = null;
	
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

	// Connect_Log
    private int threshhold = 50;
    /**
     * Holds the row id of the last Connect_Log insert. It is -1 after a failed insert.
     */
    private long recordcount = 1;

	/**
	 * Returns null on a database error or a bad fish list. Returns an empty list when db is closed
	 * or the event has no rewards.
	 */
	public ArrayList<TFTrainingEventRewardModel> getTrainingEventRewardlist(String eventID) {
		Cursor mCursor = null;
		ArrayList<TFTrainingEventRewardModel> rewardList = new ArrayList<TFTrainingEventRewardModel>();

		try {
			if (null != db && db.isOpen()) {
				String[] columns = new String[]{"dbid", "event_id", "reward_item_value",
						"reward_item_fish_id_list", "reward_item_type", "required_number_offsprings",
						"is_claimed", "is_hidden"};
				mCursor = db.query("tf_train_event_reward", columns, "event_id = ?", new String[] { String.valueOf(eventID) }, null, null, null);

				if( mCursor.moveToFirst()) {
					do {
						int dbId = mCursor.getInt(0);
						// The event id is read back as an int, even though it is queried by its
						// string form.
						int eventId = mCursor.getInt(1);
						String value = mCursor.getString(2);
						String fishIdList = mCursor.getString(3);
						int type = mCursor.getInt(4);
						int offspringCount = mCursor.getInt(5);
						int isClaimed = mCursor.getInt(6);
						int isHidden = mCursor.getInt(7);					

						TFTrainingEventRewardModel model = new TFTrainingEventRewardModel();
						model.setDbId(dbId);
						model.setEventId(eventId);
						model.setRewardValue(value);
						model.setRewardType(type);
						model.setRequiredOffspringCount(offspringCount);
						model.setClaimed(isClaimed == 1);
						model.setHidden(isHidden == 1);

						// A single row whose fish list fails to parse makes the whole result null.
						// The finally block still closes the cursor.
						if(!TFTrainingEventRewardHandler.parseFishList(fishIdList, offspringCount, model )) {
							return null;
						}
						
						rewardList.add(model);

					} while (mCursor.moveToNext());				
				}
			}
		}
		catch (SQLException e) {
			GapiLog.e("UserDBHelper", e); 
			rewardList = null;
		}
		finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return rewardList;
	}


	/**
	 * Sets Training Event Reward Claimed and Updates the User
	 * @param rewardModel
	 * @return true if the reward row was updated
	 */
	public boolean setTrainingEventRewardClaimedAndUpdateUser(TFTrainingEventRewardModel rewardModel) {
		
		boolean updated = false;
		
		try {
			if (null != db && db.isOpen()) {
				// The reward row update and the user update commit together. If updateUser throws,
				// both roll back and false is returned. If no row matched, the user update still
				// commits.
				db.beginTransaction();

				updated = updateTraingingRewardEventData(rewardModel);

				UserManager.getInstance().updateUser();
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} finally{
			if(null != db && db.isOpen()) {
				db.endTransaction();
			}
		}
		
		return updated;
	}

	/**
	 * Writes the reward's data, including its claimed state, to its row
	 */
	public boolean updateTraingingRewardEventData(TFTrainingEventRewardModel rewardModel) {

		boolean updated = false;

		if (null != rewardModel) {	

			ContentValues args = new ContentValues();
			args.put("event_id", rewardModel.getEventId());
			args.put("required_number_offsprings", rewardModel.getRequiredOffspringCount());
			args.put("reward_item_type", rewardModel.getRewardType());
			args.put("reward_item_value", rewardModel.getRewardValue());
			args.put("reward_item_fish_id_list", rewardModel.getFish_id_list());
			args.put("is_hidden", rewardModel.isHidden() ? 1 : 0);
			args.put("is_claimed", rewardModel.isClaimed() ? 1 : 0);

			// The WHERE clause also matches type and value, so only the row that still holds these
			// exact values is written. The result is true only if exactly one row changed.
			if(1 == db.update("tf_train_event_reward", args, "dbid =  ? AND event_id =  ? AND reward_item_type = ? AND reward_item_value = ?", 
					new String[] { String.valueOf(rewardModel.getDbId()), String.valueOf(rewardModel.getEventId()), String.valueOf(rewardModel.getRewardType()), rewardModel.getRewardValue()})) {
				updated = true;
			} else {
				updated = false;
			}
		} 

		return updated;
	}

	/**
	 * Number of rewards claimed for a particular training event
	 */
	public int getTrainingEventClaimedRewardCount(String trainingEventId) {

		int rewardCount = 0;

		if (null != db && db.isOpen()) {
			Cursor mCursor = null;

			try {
				// COUNT(*) always returns one row. 0 is kept if db is closed or the query fails.
				String query = "SELECT COUNT(*) FROM tf_train_event_reward WHERE event_id = ? AND is_claimed = 1 ";
				
				mCursor = db.rawQuery(query, new String[] { String.valueOf(trainingEventId) });				
				
				if (null != mCursor && mCursor.moveToFirst()) {
					rewardCount = mCursor.getInt(0);
				}

			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (null != mCursor && !mCursor.isClosed()) {
					mCursor.close();
				}
			} 
		}

		return rewardCount;
	}

	/**
	 * Deletes all training fish of the event
	 * @param eventID
	 * @return true if any row was deleted
	 */
	public boolean resetTraingingFishData(String eventID) {

		boolean isRowsDeleted = false;

		if (null != db && db.isOpen()) {

			// Removes every fish of the event. deleteTrainedFishData removes only rows with
			// is_train_able = 1.
			int rowDeleted = db.delete("tf_train_event_fish", "event_id = ?", new String[] { String.valueOf(eventID) });

			if(0 < rowDeleted) {
				isRowsDeleted = true;
			} else {
				isRowsDeleted = false;
			}
		}
		return isRowsDeleted;
	}

	/**
	 * Delete Trained Training Event Fish
	 * @param eventID
	 * @return true if any row was deleted
	 */
	public boolean deleteTrainedFishData(String eventID) {

		boolean isRowsDeleted = false;

		if (null != db && db.isOpen()) {

			// Only trainable fish of the event are removed. resetTraingingFishData removes them
			// all.
			int rowDeleted = db.delete("tf_train_event_fish", "event_id = ? AND is_train_able = 1", new String[] { String.valueOf(eventID) });

			if(0 < rowDeleted) {
				isRowsDeleted = true;
			} else {
				isRowsDeleted = false;
			}
		}
		return isRowsDeleted;
	}

	public void runBreedingFixScript() {
		try {
			StringBuilder breedAbleFishIds = new StringBuilder();
			if (null!=GapiConfig.getInstance().storeModelList) {
				// Only store "5" is scanned. The UPDATE below also applies only to store_id 5, so
				// the two must match.
				StoreModel fishStore =  GapiConfig.getInstance().storeModelList.get("5");
				Set<String> fishCategory = fishStore.categoryList.keySet();
				for (String category : fishCategory) {
					StoreCategoryModel cat = fishStore.categoryList.get(category);
					HashMap<String, IStoreItemModel> items = cat.items;
					Set<String> itemsList = items.keySet();
					for (String item : itemsList) {
						IStoreItemModel itemModel = items.get(item);
						if (null!=itemModel && itemModel.isModelPresent()){
							StoreVirtualItem vi = (StoreVirtualItem)itemModel.getModel();
							// Only items marked breedable are added. Their ids are joined with
							// commas to form the IN list.
							if (vi.getCanBreeded()){
								breedAbleFishIds.append(vi.getVisible_id());
								breedAbleFishIds.append(",");
							}
						}
					}
				}
				// Removes the trailing comma, so "12,15," becomes "12,15". If no fish is
				// breedable, the buffer is empty and charAt(-1) throws. The catch then skips the
				// update.
				int strLen = breedAbleFishIds.length();
				if (breedAbleFishIds.charAt(strLen-1)==',')
				{
					breedAbleFishIds.deleteCharAt(strLen-1);
				}
				String query = "UPDATE Fish SET is_breedable = 1 WHERE store_id = 5 AND virtualitem_id IN (" +  breedAbleFishIds + ")";

				db.execSQL(query);

			}
		} catch (Exception e) {
			GapiLog.e("runBreedingFixScript(UserDBHelper)", e);
			GapiLog.e(getClass().getName(), e);
		}
	}

	public void runUpgradeBreedingLabScript(int currentSize) {
		try {
			if (null != db && db.isOpen()) {
				// COUNT(*) yields one row even for an empty table, so the insert branch is reached
				// when rows are missing.
				int existingSize=0;
				String breedingLabCount = "select Count(*) from breedfish";
				Cursor cursor = db.rawQuery(breedingLabCount, null);
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					existingSize = cursor.getInt(0);

					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}

					// This only adds rows and never removes them. For example, 3 existing rows and
					// currentSize 5 inserts 2 default rows. A smaller currentSize leaves the table
					// unchanged.
					if (existingSize<currentSize) {
						int queriesToRun = currentSize - existingSize;
						while(queriesToRun>0){
							String query = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							queriesToRun--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	public void runUpgradeMysteryBreedingLabScript(int currentSize) {
		try {
			if (null != db && db.isOpen()) {
				int existingSize=0;
				String breedingLabCount = "select Count(*) from mysteryBreedTanks";
				Cursor cursor = db.rawQuery(breedingLabCount, null);
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					existingSize = cursor.getInt(0);

					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}

					// This only adds rows and never removes them. For example, 3 existing rows and
					// currentSize 5 inserts 2 default rows. A smaller currentSize leaves the table
					// unchanged.
					if (existingSize<currentSize) {
						int queriesToRun = currentSize - existingSize;
						while(queriesToRun>0){
							String query = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							queriesToRun--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/** 
	 * Inserts a trophy record
	 */
	public boolean insertTrophy(String visibleId) {
		
		boolean isInserted = false;
		
		 if (null != db ) {
			 try {
				 if(db.isOpen()) {
					 db.beginTransaction();
					 ContentValues values = new ContentValues();
					 values.put("tid", visibleId);
					 db.insert("ExtendedTrophies", null, values);
					 db.setTransactionSuccessful();
					 isInserted = true;
				 }
	        } catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isInserted = false;
	        } finally {
	        	if(null != db && db.isOpen()) {
					db.endTransaction();
	        	}
	        }
	     }
		 
		 return isInserted;
	}
	
	/** 
	 * Checks whether exactly one record exists for the trophy
	 */
	public boolean doesTrophyRecordExist(String visibleId) {
		
		boolean isExist = false;
		
		 Cursor mCursor = null;
		 try {
			 if (null != db && db.isOpen()) {
				 String query = "select tid from ExtendedTrophies where tid = ?";
				 mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });
				 // Exactly one row counts as existing. Two rows with the same tid give false.
				 if(mCursor.getCount() == 1) {
					 isExist = true;
				 }
			 }
        } catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isExist = false;
        } finally {
        	if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
        }
		 
		 return isExist;
	}	
	
	/**
	 * Sets the trophy claimed and updates the user
	 * @param visibleId
	 * @return true if the trophy row was updated
	 */
	public boolean setTrophyClaimedAndUpdateUser(String visibleId) {

		boolean updated = false;

		try {
			if (null != db && db.isOpen()) {
				// The claimed flag and the user update commit together. If updateUser throws, both
				// roll back and false is returned. If no trophy row matched, the user update still
				// commits.
				db.beginTransaction();

				updated = trophyClaimed(visibleId);

				UserManager.getInstance().updateUser();
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		}  finally{
			if(null != db && db.isOpen()) {
				db.endTransaction();
			}
		} 

		return updated;
	}

	/**
	 * Marks the trophy as claimed
	 * @param visibleId
	 * @return true if exactly one row was updated
	 */
	private boolean trophyClaimed(String visibleId) {
		
		boolean updated = false;
		
		if ((null != db) && (db.isOpen())) {

			ContentValues args = new ContentValues();
			args.put("claimed", 1);

			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			// Duplicate tid rows are all updated, but the result is then false.
			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		
		return updated;
	}	

	/**
	 * Checks Trophy if it has been claimed or not
	 * @param visibleId
	 * @return true if the trophy is claimed
	 */
	public boolean isTrophyClaimed(String visibleId) {
		
		boolean isClaimed = false;
		
		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select claimed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// Only the first matching row is read. A missing trophy reports not claimed.
				if(0 < mCursor.getCount()) {
					mCursor.moveToFirst();
					int val  = mCursor.getInt(0);
					if(1 == val ) {
						isClaimed = true;
					} else {
						isClaimed = false;
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isClaimed = false;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 
		
		return isClaimed;
	}
	
	
	/******************** Chances to play and consume *******************/

	public boolean setChancesMinigame(String visibleId, int playChances){		

		boolean updated = false;

		try {
			// Setting the awarded chances also resets consumed to 0. If db is null, the
			// NullPointerException is caught and false is returned.
			ContentValues args = new ContentValues();
			args.put("awarded", playChances);
			args.put("consumed", "0");

			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} 

		return updated;			
	}

	/**
	 * Gets Count of How Many Chances of play the minigame is awarded to user
	 * @param visibleId id of the minigame
	 * @return count awarded Chances to Play the Minigame
	 */
	public int getAwardedChances(String visibleId) {

		int chancesPlayed = 0;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select awarded from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// A missing row, a closed db or an error all give 0.
				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {						
						chancesPlayed = mCursor.getInt(0);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			chancesPlayed = 0;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 

		return chancesPlayed;
	}
	
	
	/**
	 * Gets Count of How Many Chances of play the minigame the user has consumed
	 * @param visibleId id of the minigame
	 * @return count of consumed Chances to Play the Minigame
	 */
	public int getConsumedChances(String visibleId) {

		int chancesConsumed = 0;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select consumed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				// A missing row, a closed db or an error all give 0.
				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {						
						chancesConsumed = mCursor.getInt(0);
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			chancesConsumed = 0;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 

		return chancesConsumed;
	}

	/**
	 * Save Number of Times Minigame is Consumed
	 * @param visibleId Id of the MiniGame
	 * @param chancesConsumed Number of consumed chances to store
	 * @return true if Chances consumed are updated
	 */
	public boolean postConsumedChances(String visibleId, int chancesConsumed){		

		boolean updated = false;

		try {

			ContentValues args = new ContentValues();
			args.put("consumed", chancesConsumed);			

			// No db check is made here. If db is null, the exception is caught and false is
			// returned.
			int mInt = db.update("ExtendedTrophies", args, "tid = ?", new String[] { String.valueOf(visibleId) });

			if (1 == mInt) {
				updated = true;
			} else {
				updated = false;
			}
		} 
		catch (Exception e) {
			GapiLog.e("UserDBHelper", e);			
			updated = false;
		} 

		return updated;			
	}
	

	/**
	 * Reports whether every awarded chance of this minigame has been used.
	 */
	public boolean areChancesConsumed(String visibleId) {		

		boolean result = false;

		Cursor mCursor = null;		
		try {
			if ((null != db) && (db.isOpen())) {
				String query = "select awarded, consumed from ExtendedTrophies where tid = ?";
				mCursor = db.rawQuery(query, new String[] { String.valueOf(visibleId) });

				if(0 < mCursor.getCount()) {					
					if(mCursor.moveToFirst()) {
						int chancesAwarded = mCursor.getInt(0);
						int chancesConsumed = mCursor.getInt(1);

						// True only when both counts are equal. Consumed above awarded gives
						// false, and so does a missing row.
						result = chancesAwarded == chancesConsumed;
					}
				}
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}
		} 
		return result;
	}

	/** 
	 * Counts the items that exist anywhere in the user's data; stops at the first
	 * item without category or store
	 */
	public int countAllExistingVirtualItems( ArrayList<StoreVirtualItem> itemList){

		int count = 0;

		if (itemList != null && itemList.size()>0) {
			for (int i = 0; i < itemList.size(); i++) {
				StoreVirtualItem item = itemList.get(i);
				// A null element also ends the loop, so later items are not counted even if they
				// exist.
				if (item != null) {
					StoreCategoryModel category =  item.getCategory();
					if (category != null) {
						StoreModel store = category.getStore();
						if (store != null) {
							String store_id = store.visible_id;
							String category_id = category.visible_id;
							String item_id = item.visible_id;
							if (virtualItemExists(store_id, category_id, item_id)){
								count++;
							}
						}else{
							break;
						}
					}else{
						break;
					}
				}else{
					break;
				}
			}	
		}
		return count;
	}

	public boolean virtualItemExists(String store_id,String category_id, String item_id) {

		boolean result = false;
		// The tables are checked in this order, one query each. Checking stops at the first table
		// that has the item.
		if (fishExists(store_id, category_id, item_id)  || 
				decorationExists(store_id, category_id, item_id) || 
				plantExists(store_id, category_id, item_id) || 
				backgroudExists(store_id, category_id, item_id) ||
				isInInventory(store_id, category_id, item_id)
				) {

			result = true;				
		}
		return result;
	}

	/**
	 * Check if fish exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */	
	public synchronized boolean fishExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				String query="select * from Fish where store_id = ? and category_id = ? and virtualitem_id = ? ";
				mCursor = db.rawQuery(query, new String[]{store_id,category_id,item_id});
				mCursor.moveToFirst();
				// Any count above zero counts as existing. Duplicates are not an error.
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if decoration exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */	
	public synchronized boolean decorationExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Decoration where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if plant exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean plantExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Plant where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if background exists in database
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean backgroudExists(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Background where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Check if item exists in the inventory
	 * @param store_id
	 * @param category_id
	 * @param item_id
	 * @return
	 */
	public synchronized boolean isInInventory(String store_id,String category_id, String item_id) {
		Cursor mCursor = null;
		int count = 0;
		boolean result = false;
		try {
			if (null != db && db.isOpen()) {
				mCursor = db.rawQuery("select * from Inventory where store_id = ? and category_id = ? and virtualitem_id = ?", new String[]{String.valueOf(store_id), String.valueOf(category_id), String.valueOf(item_id)});
				mCursor.moveToFirst();
				count = mCursor.getCount();
				if (count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			result = false;
		} finally{
			if (null != mCursor && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return result;
	}

	/**
	 * Insert Connect Log into DB, keeping only the latest threshhold records
	 * */
	public boolean insertConnectLog(String request_recieved_time,String response_sent_time,String device_received_time,String device_sent_time) {

		 boolean isInserted = false;
		 if (null != db ) { 
			 try {
				 if(db.isOpen()) {
					 db.beginTransaction();
					 ContentValues values = new ContentValues();
					 values.put("request_recieved_time", request_recieved_time);
					 values.put("response_sent_time", response_sent_time);
					 values.put("device_received_time", device_received_time);
					 values.put("device_sent_time", device_sent_time);
					 // The new row id is kept as the log's running count. This relies on sr_number
					 // being the row id. Once it passes threshhold, the row exactly threshhold
					 // behind is deleted. For example, id 51 removes sr_number 1, so about 50 rows
					 // remain.
					 recordcount =  db.insert("Connect_Log", null, values);
					 if (recordcount > threshhold)
					 {
						 db.delete("Connect_Log", "sr_number = ?", new String[] { String.valueOf(recordcount - threshhold) });
					 }
	
					 // A failed insert returns -1. The transaction is then never marked
					 // successful, and endTransaction rolls it back.
					 if (recordcount!=-1) {
						 isInserted = true;
						 db.setTransactionSuccessful();
					 }
				 }
	        } catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isInserted = false;
	        } finally {				
	        	if(null!= db && db.isOpen()) {
					 db.endTransaction();	        		
	        	}
	        }
	    }
		 return isInserted;
	}
		
	@Override
	public boolean insertExceptionLog(String time, String exceptionStackTrace) {
		return true;
	}

	/**
	 * Save Google Purchase Order into Database  
	 * */
	public boolean insertGoogleInappOrder(String orderId, String productId, int purchaseState, long purchaseTime) {

		boolean isInserted = false;

		try {
			if( null != db && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("OrderId", orderId);
				values.put("ProductId", productId);
				values.put("State", purchaseState);
				// The row id from insert is not checked, so true means only that no exception was
				// thrown.
				values.put("PurchaseTime", purchaseTime);
				db.insert("PurchaseHistory", null, values);
				isInserted = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isInserted = false;
		}
		return isInserted;
	}	

}
