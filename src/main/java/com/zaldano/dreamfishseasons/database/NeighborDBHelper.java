package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.dreamfishseasons.user.UserManager;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Helper for the local game database: database setup and version checks, default fish
 * data, time repairs, and storage of training event records and rewards.
 */
public class NeighborDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler{

	private static final String tag = "NeighborDBHelper";
	public static final String DATABASE_NAME = "temp.sqlite";
	private SQLiteDatabase db = null;

	String databasePath = "/data/data/com.zaldano.dreamfishseasons/databases/";

	private boolean isHelperOk = true;
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();
	private int threshhold = 50;
	private long recordcount = 1L;

	public NeighborDBHelper() {
		if (shouldChangeDatabase()) {
			// The file swap runs before the database is opened below, so the connection opened
			// afterwards uses whichever file that step leaves in place.
			if (checkDbChange(this.databasePath, DATABASE_NAME)) {
				changeFile(this.databasePath, DATABASE_NAME);
			}
		}
		this.db = getWriteableDatabaseObj(DATABASE_NAME);
	}

	/**
	 * This constructor skips the SQLite version check and file swap and opens the named database
	 * directly.
	 */
	public NeighborDBHelper(String databaseName) {
		this.db = getWriteableDatabaseObj(databaseName);
	}

	private String getDeviceSQLiteVersion() {
		SQLiteDatabase localDatabase = null;
		String sqliteVersion = "";
		Cursor localCursor = null;
		try {
			// Opens a separate database only to ask SQLite for its version, then closes it. The
			// main connection is not used for this.
			localDatabase = getWriteableDatabaseObj("tropicana");
			localCursor = localDatabase.rawQuery("select sqlite_version() AS sqlite_version", null);
			while (localCursor.moveToNext()) {
				// Each row's text is appended. The query yields one row, for example "3.7.4".
				sqliteVersion = sqliteVersion + localCursor.getString(0);
			}
			localCursor.close();
			SQLiteDatabase.releaseMemory();
			localDatabase.close();
			localDatabase = null;
			return sqliteVersion;
		} catch (Exception exception) {
			SQLiteDatabase.releaseMemory();
			localDatabase.close();
			localDatabase = null;
			GapiLog.e(tag, exception);
		}
		// Any failure returns "0.0.0". Its minor part is 0, which is below 7, so the caller treats
		// it as a swap case.
		return "0.0.0";
	}

	public SQLiteDatabase getDatabaseConnection() {
		return this.db;
	}

	// The database file is swapped when the device's SQLite minor version is below 7
	private boolean shouldChangeDatabase() {
		// This starts as true, so a version string that fails to split or parse also leads to a
		// swap.
		boolean shouldChangeDatabase = true;
		try {
			String[] versionValuesList = TapFishUtil.getSplitedStringwithDelimeter(getDeviceSQLiteVersion(), "\\.");
			// Only the second dotted part is compared. For example, "3.6.22" gives 6 and a swap,
			// while "3.7.4" gives 7 and no swap.
			if (TapFishUtil.parseInt(versionValuesList[1]) < 7) {
				shouldChangeDatabase = true;
			} else {
				shouldChangeDatabase = false;
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
		return shouldChangeDatabase;
	}

	public void insertDefualtFishInTank() {
		try {
			if (this.db == null) {
				// This reopens only when the field is null. A connection closed by closeConnection
				// keeps its non-null reference, so no fish are inserted here.
				this.db = getWriteableDatabaseObj(DATABASE_NAME);
			}
			if (this.db != null) {
				if (this.db.isOpen()) {
					// Both times are offsets back from the current game time, and birth_time is
					// the larger offset, so each fish is born before it was last fed. The
					// statements run one after another with no transaction, so a failure stops the
					// later inserts and keeps the earlier ones.
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Green Snapper\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 1, 1, 5, 54, 1,0)");
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Clown Fish\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 1, 1, 5, 54, 4, 0)");
					this.db.execSQL("insert into Fish(name, birth_time, last_fed_time, is_breedable, tank_id, store_id, category_id, virtualitem_id, is_bubble_fish) values (\"Platy Fish\", " + (GameTimeUtil.getInstance().getCurrentTime() - 187200L) + ", " + (GameTimeUtil.getInstance().getCurrentTime() - 86400) + ", 0, 1, 5, 1, 406, 0)");
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag + " Inserting Default Fish", e);
		}
	}

	public void closeConnection() {
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					this.db.close();
					TapFishUtil.callSystemGCAndFinalization();
				}
			}
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			GapiLog.e(tag, e);
		} finally {
			// If the first close threw before finishing, this closes the connection again. The
			// field is not cleared either way.
			if (this.db != null) {
				if (this.db.isOpen()) {
					SQLiteDatabase.releaseMemory();
					this.db.close();
				}
			}
		}
	}

	public void FixInstallationTimeProblem() {
		FixTimeProblem();
	}

	public void FixRestoreTimeProblem() {
		FixTimeProblem();
	}

	// Resets timestamps that lie outside the accepted time range
	public void FixTimeProblem() {
		if (this.db != null) {
			if (this.db.isOpen()) {
				// The five table updates share one try block with no transaction. An exception
				// leaves the earlier updates applied and skips the rest.
				try {

					// Fish
					ContentValues fishTableContentValues = new ContentValues();

					fishTableContentValues.put("birth_time", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
					fishTableContentValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());

					// Rows are rewritten when any listed column is strictly below the lower bound
					// or strictly above the upper bound. The bounds themselves count as valid. The
					// new birth_time is set earlier than the new last_fed_time.
					this.db.update("Fish",
							fishTableContentValues, "birth_time < ? OR birth_time > ? OR last_fed_time < ? OR last_fed_time > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(1293867353L), String.valueOf(1609394400L) });

					// Food
					ContentValues foodTableContentValues = new ContentValues();

					foodTableContentValues.put("creation_time", GameTimeUtil.getInstance().getCurrentTime());
					this.db.update("FoodBrick",
							foodTableContentValues, "creation_time < ? OR creation_time > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(1609394400L)});

					// BreedFish
					ContentValues breedfishTableContentValues = new ContentValues();

					breedfishTableContentValues.put("time", GameTimeUtil.getInstance().getCurrentTime() - 345600L);

					// Rows whose time is 0 are excluded, so a zero time stays 0 instead of being
					// moved back from now.
					this.db.update("breedfish",
							breedfishTableContentValues, "(time < ? OR time > ? ) AND time != ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(0)});

					// Tank
					ContentValues tankTableContentValues = new ContentValues();

					tankTableContentValues.put("last_cleaned", GameTimeUtil.getInstance().getCurrentTime());
					tankTableContentValues.put("last_loved", GameTimeUtil.getInstance().getCurrentTime());
					tankTableContentValues.put("last_tapped", GameTimeUtil.getInstance().getCurrentTime());

					this.db.update("Tank",
							tankTableContentValues, "last_cleaned < ? OR last_cleaned > ? OR last_loved < ? OR last_loved > ? OR last_tapped < ? OR last_tapped > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(1293867353L), String.valueOf(1609394400L)});

					// Inventory
					ContentValues inventoryTableContentValues = new ContentValues();

					inventoryTableContentValues.put("object_created", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
					inventoryTableContentValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());
					inventoryTableContentValues.put("inventory_created", GameTimeUtil.getInstance().getCurrentTime());

					this.db.update("Inventory",
							inventoryTableContentValues, "object_created < ? OR object_created > ? OR last_fed_time < ? OR last_fed_time > ? OR inventory_created < ? OR inventory_created > ?",
							new String[] { String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(1293867353L), String.valueOf(1609394400L), String.valueOf(1293867353L), String.valueOf(1609394400L)});

				} catch (Exception e) {
					GapiLog.e(tag,e);
				}
			}
		}
	}

	public void runDatabaseUpdateScript(SQLiteDatabase selectedDB) {
		if (selectedDB != null) {
			if (selectedDB.isOpen()) {
				try {
					// Both tables use IF NOT EXISTS, so this script can run again on every start
					// without failing.
					selectedDB.execSQL("CREATE TABLE IF NOT EXISTS PurchaseHistory (OrderId TEXT NOT NULL PRIMARY KEY, ProductId TEXT, State INTEGER, PurchaseTime LONG)");
					selectedDB.execSQL("CREATE TABLE IF NOT EXISTS Connect_Log (sr_number INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
															    + ", request_recieved_time TEXT"
															    + ", response_sent_time TEXT"
															    + ", device_received_time TEXT"
															    + ", device_sent_time TEXT"
															    + ")");

					ContentValues values = new ContentValues();
					values.put("reward_bucks",1);
					// This sets reward_bucks to 1 for every level except lid 1, each time the
					// script runs.
					selectedDB.update("Level", values, "lid != ?", new String[]{String.valueOf(1)});
					// An exception in any step here skips the steps after it.
					runBreedingFixScript();
					
					createGoogleInAppPurchaseGiftTable(selectedDB);
					
				} catch (Exception e) {
					GapiLog.e(getClass().getName(), e);
					GapiLog.e(tag,e);
				}
			}
		}
	}

	public boolean insertTraingingEventData(TFTrainingEventModel event) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					// Without setTransactionSuccessful, endTransaction rolls the insert back. The
					// isOpen check in finally keeps endTransaction from running on a closed
					// connection.
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", event.getObjectId());
					values.put("is_completed", event.isCompletedInt());
					values.put("tutorial_state", event.getTutotialState());
					this.db.insert("tf_training_event", null, values);
					this.db.setTransactionSuccessful();
					success = true;
				}
			} catch (SQLException e) {
				GapiLog.e(tag, e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	public boolean insertTraingingEventFish(StoreVirtualItem fishToBeTrained, String eventID) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", eventID);
					// A null fish or an empty item id skips the commit. The transaction is still
					// ended and the method returns false.
					if(fishToBeTrained!=null){
						String fishID = TapFishUtil.getItemIdWithUnderScore(fishToBeTrained);
						if(!fishID.equalsIgnoreCase("")){
							values.put("fish_id",fishID);
							this.db.insert("tf_train_event_fish", null, values);
							this.db.setTransactionSuccessful();
							success = true;
						}
					}
				}
			} catch (SQLException e) {
				GapiLog.e(tag, e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	public boolean deleteTrainingEventData() {
		boolean deleted = false;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					// These four deletes clear every event's rows, not only one event's. With no
					// transaction, a failure partway leaves the earlier tables emptied.
					this.db.delete("tf_training_event", null, null);
					this.db.delete("tf_train_event_reward", null, null);
					this.db.delete("tf_train_event_fish",  null, null);
					this.db.delete("tf_train_event_tanks", null, null);
					deleted = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
			deleted = false;
		}
		return deleted;
	}

	public HashMap<StoreVirtualItem, Integer> getTrainingFishlist(String eventID, boolean isTrained) {
		HashMap<StoreVirtualItem,Integer> fishList = new HashMap<StoreVirtualItem, Integer>();
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_train_event_fish",
									new String[] { 	"fish_id" },
									"event_id = ? AND is_train_able = ?",
									new String[] { String.valueOf(eventID), ((isTrained) ? "1" : "0") }, null, null, null);
					if(cursor.moveToFirst()){
						do{
							// fish_id must have exactly three underscore-separated parts, and the
							// third must parse as a short. One malformed row makes the whole
							// result null, and the cursor is still closed in finally.
							String[] IDlist = cursor.getString(0).split("_");
							if(IDlist.length!=3){
								return null;
							}
							short id = TapFishUtil.parseShort(IDlist[2],(short)-1);
							if(id==-1){
								return null;
							}
							StoreVirtualItem item = TapFishUtil.getBreededVirtualItem(id);
							// Rows for the same item are counted. Three matching rows give the
							// item a value of 3. This depends on the equality of the
							// StoreVirtualItem returned for each id.
							if(fishList.containsKey(item)){
								Integer count = fishList.get(item);
								count = count + 1;
								fishList.put(item, count);
							} else {
								fishList.put(item, 1);
							}
						} while(cursor.moveToNext());
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			fishList = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		// No matching rows give an empty map. A malformed row or an SQLException gives null.
		return fishList;
	}

	private int getFirstFishIDFromFishEventTable(String eventID,boolean isTrained,String fishID){
		int result = 0;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
							"tf_train_event_fish",
							new String[] { 	"dbid" },
							"event_id  =  ? AND is_train_able = ? AND fish_id = ?",
							new String[] {eventID , ((isTrained)?"1" : "0"), String.valueOf(fishID) }, null, null, null);
					// Only the first matching row's dbid is returned. No match returns 0 and a
					// query error returns -1, so callers that test for -1 still pass 0 through.
					if(cursor.moveToFirst()){
						int DbID = cursor.getInt(0);
						result = DbID;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			result = -1;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return result;
	}


	public boolean updateTraingingFishData(String eventID, StoreVirtualItem item) {

		boolean success = false;
		int noRows = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_train_able", 1);
			if(item!=null){
				String fishID = TapFishUtil.getItemIdWithUnderScore(item);
				if(!fishID.equalsIgnoreCase("")){

					// Looks up an untrained row (is_train_able 0) and flips that single row to 1.
					// Success requires exactly one updated row.
					int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);

					if (id != -1) {
						cv.put("is_train_able", 1);
						noRows = db.update("tf_train_event_fish", cv,
 	                            "dbid = ?", new String[]{ String.valueOf(id) });

					}

					if (noRows == 1) {
						success = true;
					} else {
						success = false;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			success = false;
		}
		return success;
	}

	public boolean deleteUntrainedFishData(String eventID, StoreVirtualItem item) {
		boolean deleted = false;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					if(item!=null){
						String fishID = TapFishUtil.getItemIdWithUnderScore(item);
						if(!fishID.equalsIgnoreCase("")){
							int id = getFirstFishIDFromFishEventTable(eventID, false, fishID);
							// Removes one matching row per call, so duplicate untrained rows for a
							// fish must be deleted one call at a time. The result is true after
							// any delete that did not throw, even one that matched no row.
							if(id!=-1){
								this.db.delete("tf_train_event_fish", "dbid = ?", new String[] { String.valueOf(id)});
								deleted = true;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
			deleted = false;
		}
		return deleted;
	}

	public boolean updateTraingingEventData(TFTrainingEventModel event) {
		boolean success;
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_completed", event.isCompletedInt());
			cv.put("tutorial_state",event.getTutotialState());
			int noRows = db.update("tf_training_event", cv,
					"event_id = ?", new String[] {event.getObjectId()});
			// Zero matches, or more than one row with the same event_id, both return false even
			// though matched rows were updated.
			if (noRows == 1) {
				success = true;
			} else {
				success = false;
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			success = false;
		}
		return success;
	}

	public boolean getTrainingEventDataFromDB(String eventID, TFTrainingEventModel eventModel) {
		boolean exsits = false;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_training_event",
									new String[] {
														"event_id",
														"is_completed",
														"tutorial_state"
													},
														"event_id = ?",
														new String[] { String.valueOf(eventID) }, null, null, null);
					if (cursor.moveToFirst()) {
						// Fills the caller's model in place from the first matching row. The model
						// is left untouched when no row exists.
						eventModel.setCompleted(cursor.getInt(1));
						eventModel.setTutotialState(cursor.getInt(2));
						exsits = true;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag, e);
			exsits = false;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return exsits;
	}

	public boolean isEventExsits(String eventID) {
		boolean exsits = false;
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
												"tf_training_event",
												new String[] { "event_id" },
												"event_id = ?",
												new String[] { String.valueOf(eventID) }, null, null, null);
					if (cursor.moveToFirst()) {
						exsits = true;
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			exsits = false;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return exsits;
	}

	public boolean insertTrainingEventReward(TFTrainingEventRewardModel reward) {
		boolean success = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					this.db.beginTransaction();
					ContentValues values = new ContentValues();
					values.put("event_id", reward.getEventId());
					values.put("required_number_offsprings", reward.getRequiredOffspringCount());
					values.put("reward_item_type",reward.getRewardType());
					values.put("reward_item_value", reward.getRewardValue());
					values.put("reward_item_fish_id_list",reward.getFish_id_list());
					values.put("is_hidden",reward.isHidden() ? 1 : 0);
					this.db.insert("tf_train_event_reward",
									null, values);
					this.db.setTransactionSuccessful();
					success = true;
				}
			} catch (SQLException e) {
				GapiLog.e(tag,e);
				success = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return success;
	}

	public ArrayList<TFTrainingEventRewardModel> getTrainingEventRewardlist(String eventID) {
		ArrayList<TFTrainingEventRewardModel> rewardList = new ArrayList<TFTrainingEventRewardModel>();
		Cursor cursor = null;
		try {
			if (this.db != null) {
				if (this.db.isOpen()) {
					cursor = this.db.query(
									"tf_train_event_reward",
									new String[] {
														"dbid",
														"event_id",
														"reward_item_value",
														"reward_item_fish_id_list",
														"reward_item_type",
														"required_number_offsprings",
														"is_claimed",
														"is_hidden"
													},
														"event_id = ?",
														new String[] { String.valueOf(eventID) }, null, null, null);
					// Column indexes follow the projection order above, so reordering that list
					// changes which value each getter reads.
					if (cursor.moveToFirst()) {
							do {
								int rewardDBID = cursor.getInt(0);
								int eventId = cursor.getInt(1);
								String rewardValue = cursor.getString(2);
								String fishList = cursor.getString(3);
								int rewardType = cursor.getInt(4);
								int requiredOffSprings = cursor.getInt(5);
								int isClaimed = cursor.getInt(6);
								int isHidden = cursor.getInt(7);
								TFTrainingEventRewardModel reward = new TFTrainingEventRewardModel();
								reward.setDbId(rewardDBID);
								reward.setEventId(eventId);
								reward.setRewardValue(rewardValue);
								reward.setRewardType(rewardType);
								reward.setRequiredOffspringCount(requiredOffSprings);
								reward.setClaimed(isClaimed == 1);
								reward.setHidden(isHidden == 1);
								if(TFTrainingEventRewardHandler.parseFishList(fishList, requiredOffSprings, reward)){
									rewardList.add(reward);
								} else {
									// A single reward whose fish list fails to parse returns null
									// for the whole list instead of a partial one.
									return null;
								}
							} while (cursor.moveToNext());
					}
				}
			}
		} catch (SQLException e) {
			GapiLog.e(tag,e);
			rewardList = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return rewardList;
	}

	public boolean setTrainingEventRewardClaimedAndUpdateUser(TFTrainingEventRewardModel reward) {
		boolean claimed = false;
		if (this.db != null) {
			try {
				if (this.db.isOpen()) {
					// The reward update and the user update share one transaction. If either
					// throws, setTransactionSuccessful is skipped, the work on this connection is
					// rolled back, and false is returned.
					this.db.beginTransaction();
					claimed = updateTraingingRewardEventData(reward);
					UserManager.getInstance().updateUser();
					this.db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				GapiLog.e(tag, e);
				claimed = false;
			} finally {
				if (this.db.isOpen()) {
					this.db.endTransaction();
				}
			}
		}
		return claimed;
	}

}
