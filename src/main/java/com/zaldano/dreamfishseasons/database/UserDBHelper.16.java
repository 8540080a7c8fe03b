package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItem;
import com.zaldano.googleinappbilling.InAppTransactionStatus;
import java.util.HashMap;
import java.util.Stack;

/**
 * Every method first checks that db is non-null and open. If it is not, readers return an empty or
 * default value and writers return false rather than throwing. Most exceptions are logged and
 * swallowed.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler {
	protected SQLiteDatabase db = null;
	private TapFishConstant.DBHelperState helperState;

	/**
	 * Returns column 0 of the first matching row of "select *". It returns "" when there is no
	 * match, the database is closed, or the query fails.
	 */
	public String getLeaderboardInfo(String leaderboardId) {
		String leaderboardInfo = "";
		Cursor cursor = null;
		try {
			if ((db != null) && db.isOpen()) {

				StringBuilder query = new StringBuilder("select * from ");
				query.append("active_event_table");
				query.append(" where ");
				query.append("event_leaderboard_version");
				query.append(" = ?");
				cursor = db.rawQuery(query.toString(), new String[] { leaderboardId });
				if (cursor.moveToFirst()) {
					leaderboardInfo = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return leaderboardInfo;
	}

	/**
	 * Only rows with is_bubble_fish = 1 change, so a second call finds nothing to update.
	 */
	public void convertInventoryBubbleFishesToNormal() {

		try {
			if ((db != null) && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("inventory_created",GameTimeUtil.getInstance().getCurrentTime());
				cv.put("object_created", GameTimeUtil.getInstance().getCurrentTime());
				// 60*60*24 = 86,400 is taken off the current time. That is 24 hours only if
				// GameTimeUtil counts in seconds.
				cv.put("last_fed_time", ((GameTimeUtil.getInstance().getCurrentTime())-(60*60*24)));
				cv.put("is_bubble_fish", 0);

				// Update all fishes to not bubble fishes. Make them created now with last fed time 24 hours behind.
				db.update("Inventory", cv, "is_bubble_fish = ?", new String[]{String.valueOf(1)});
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/**
	 * Counts breedfish rows whose aviary_status is not 700. Count(*) always yields one row, so 0
	 * here means none matched or the query did not run.
	 */
	public int getNumberOfBreedUnlockedTanks() {
		String breedingLabCount = "select Count(*) from breedfish where aviary_status!= 700";

		int count = 0;
		Cursor cursor = null;

		try {
			if ((db != null) && db.isOpen()) {
				cursor = db.rawQuery(breedingLabCount, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Same count as getNumberOfBreedUnlockedTanks, over mysteryBreedTanks.
	 */
	public int getNumOfMystryBreedUnlockedTanks() {
		String breedingLabCount = "select Count(*) from mysteryBreedTanks where aviary_status!= 700";

		int count = 0;
		Cursor cursor = null;

		try {
			if ((db != null) && db.isOpen()) {
				cursor = db.rawQuery(breedingLabCount, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	public boolean isUserDBIntegrityOk() {
		boolean isDbOk = false;
		Cursor cursor = null;

		try {
			if (db != null) {
				if ((db != null) && db.isOpen()) {
					String query = "PRAGMA integrity_check";
					cursor = db.rawQuery(query, null);
					if (cursor != null) {
						int n = cursor.getCount();

						if (n > 0) {
							cursor.moveToFirst();
							// Only the first row is read. SQLite returns a single "ok" row for a
							// healthy file and one row per problem otherwise.
							String resultString = cursor.getString(0);
							if (resultString != null) {
								if (resultString. equalsIgnoreCase("ok")) {
									isDbOk = true;
								}
								else {
									// do vacumm and do the test again
									vacumm();
									isDbOk = isDBIntegrityAfterVaccum();
									if (isDbOk == true) {
										GapiLog.e("UserDBHelper", "Integrity check ok after vaccum" + resultString);
									}
									else {
										GapiLog.e("UserDBHelper", "Integrity check failed with error " + resultString);
									}
								}
							}
						}
					}

				}

			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDbOk;
	}

	/**
	 * Same check without the vacuum step. Keeping it separate is what stops the retry in
	 * isUserDBIntegrityOk after one attempt.
	 */
	public boolean isDBIntegrityAfterVaccum() {
		boolean isDbOk = false;
		Cursor cursor = null;

		try {
			if (db != null) {
				if ((db != null) && db.isOpen()) {
					String query = "PRAGMA integrity_check";
					cursor = db.rawQuery(query, null);
					if (cursor != null) {
						int n = cursor.getCount();

						if (n > 0) {
							cursor.moveToFirst();
							String resultString = cursor.getString(0);
							if (resultString != null) {
								if (resultString. equalsIgnoreCase("ok")) {
									isDbOk = true;
								}
								else {
									GapiLog.e("UserDBHelper", "Integrity check failed with error " + resultString);
								}
							}
						}
					}

				}

			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			// Always close the cursor
			if (cursor != null &&!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDbOk;
	}

	/**
	 * Errors are only logged, so callers cannot tell whether the vacuum ran. The integrity
	 * re-check is the only signal.
	 */
	public void vacumm() {

		try {
			if ((db != null) && db.isOpen()) {
				String query = "PRAGMA VACUUM";
				db.execSQL(query);


			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

	}

	/**
	 * The stack is filled in the order the rows are read, with no ORDER BY, so pop() returns the
	 * last row read first. It is empty when there are no rows or the database is closed. An error
	 * partway through keeps the rows read so far.
	 */
	public Stack<InAppTransactionStatus> getAllPendingTransactions() {
		Stack<InAppTransactionStatus> tranStatusList = new Stack<InAppTransactionStatus>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("InAppTransactionStatus", new String[] { "order_id", "tokens", "sku", "status" }, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						// These indexes follow the projection array above, not the table layout.
						InAppTransactionStatus tranStatus = new InAppTransactionStatus(cursor.getString(0),cursor.getString(1), cursor.getString(2), cursor.getInt(3));
						tranStatusList.push(tranStatus);
					} while (cursor.moveToNext());
				}
			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return tranStatusList;
	}

	/**
	 * First row for orderId, or null when none exists, the database is closed, or the query fails.
	 */
	public InAppTransactionStatus getPendingInAppSkusStatus(String orderId) {
		InAppTransactionStatus status = null;
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("InAppTransactionStatus", new String[] { "order_id", "tokens","sku","status" }, "order_id = ? " , new String [] { orderId }, null, null, null);
				if (cursor.moveToFirst()) {
					status = new InAppTransactionStatus(cursor.getString(0),cursor.getString(1), cursor.getString(2), cursor.getInt(3));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return status;
	}

	/**
	 * False when the database is closed, no row has this orderId, or an exception occurs, and that
	 * exception is not logged.
	 */
	public boolean updateStatusOfPendingInAppTransaction(String orderId,int status) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("status", status);
				int rowCount = db.update("InAppTransactionStatus", contentValues, "order_id = ? " ,new String [] {orderId});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * True only when insert returns a row id rather than -1. Exceptions are swallowed without
	 * logging.
	 */
	public boolean insertInAppTransactionStatus(InAppTransactionStatus iapts) {
		boolean success = false;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("order_id", iapts.getOrderId());
				values.put("status", iapts.getStatus());
				values.put("tokens", iapts.getToken());
				values.put("sku", iapts.getSku());
				long id = db.insert("InAppTransactionStatus", null, values);
				if (id != -1) {
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * False when nothing was deleted, which includes an orderId that never existed.
	 */
	public boolean deleteInAppTransactionStatus(String orderId) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				int rowCount = db.delete("InAppTransactionStatus", "order_id = ?", new String[] { orderId });
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}


	/**
	 * Opens a new helper on the given path and does not assign the db field. On any exception it
	 * returns null and sets helperState so the failed open can be seen later.
	 */
	public SQLiteDatabase getWriteableDatabaseObj(String dataBasePath) {

		SQLiteDatabase database = null;

		try {
			OpenHelper openHelper = new OpenHelper(dataBasePath);
			database = openHelper.getWritableDatabase();

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			helperState = TapFishConstant.DBHelperState.ONCREAT_OR_ONUPGRADE_NOT_EXECUTED;
		}
		return database;
	}

	/**
	 * Gets the DB migration status.
	 */
	public TapFishConstant.DBHelperState getHelperState() {
		return helperState;
	}

	//this method inserts single item in mass_gifitng_table
	public boolean insertMassGiftingRewardItem(MassGiftRewardItem massGiftRewardItem) {
		// On success the generated row id is written back into the item, so later acked or claimed
		// updates can find the row by primaryKey.
		boolean success;

		int insertionId;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("uniqueGiftId", massGiftRewardItem.getUniqueGiftId());
				values.put("senderType", massGiftRewardItem.getSenderType());
				values.put("senderGame", massGiftRewardItem.getSenderGame());
				values.put("senderUDID", massGiftRewardItem.getSenderUDID());
				values.put("senderName", massGiftRewardItem.getSenderName());

				values.put("recipientGame", massGiftRewardItem.getRecipientGame());
				values.put("recipientUDID", massGiftRewardItem.getRecipientUDID());
				values.put("recipientName", massGiftRewardItem.getRecipientName());

				values.put("store_id", massGiftRewardItem.getStoreId());
				values.put("category_id", massGiftRewardItem.getCatId());
				values.put("virtualitem_id", massGiftRewardItem.getVirtualItemId());
				values.put("timeStamp", massGiftRewardItem.getTimeStamp());
				values.put("Signature", massGiftRewardItem.getSignature());
				values.put("Custom", massGiftRewardItem.getCustom());

				values.put("claimed", massGiftRewardItem.getClaimed());
				values.put("acked", massGiftRewardItem.getAcked());
				values.put("g_type", massGiftRewardItem.getRewardType());
				values.put("g_value", massGiftRewardItem.getCurrencyValue());

				insertionId = (int) db.insert("mass_gifitng_table", null, values);
				if(insertionId != -1){
					massGiftRewardItem.setPrimaryKey(insertionId);
					success = true;
				}else{
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			success = false;
		}
		return success;
	}

	//this method deletes the items with the given primary keys from mass_gifitng_table
	public boolean deleteMassGiftingRewardItem(String giftToDelete) {
		int rowCount = 0;
		boolean success = true;
		if ((db != null) && db.isOpen()) {
			rowCount = db.delete("mass_gifitng_table", "primaryKey in (" + giftToDelete + ")", null);
		}
		if (rowCount > 0) {
			success = true;
		}else{
			success = false;
		}

		return success;
	}

	//this method deletes all acked and claimed items from mass_gifitng_table
	public void deleteAllAckedAndClaimedGiftsFromDB(){
		try {
			if ((db != null) && db.isOpen()) {
				db.delete("mass_gifitng_table", "acked = ? AND claimed = ? ", new String [] { "1", "1" });
			}
		}catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
	}

	//this method gets all rewards items from mass_gifitng_table
	public HashMap<String, MassGiftRewardItem> getMassGiftingRewardItems() {
		HashMap<String, MassGiftRewardItem> massGiftrewardsItems = new  HashMap<String, MassGiftRewardItem>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				StringBuilder query = new StringBuilder("select * from ");
				query.append("mass_gifitng_table");
				cursor = db.rawQuery(query.toString(), null);
				if (cursor.moveToFirst()) {
					do {
						MassGiftRewardItem rewardItem = new MassGiftRewardItem();
						rewardItem.setPrimaryKey(cursor.getInt(0));
						rewardItem.setUniqueGiftId(cursor.getString(1));
						rewardItem.setSenderType(cursor.getString(2));
						rewardItem.setSenderGame(cursor.getString(3));
						rewardItem.setSenderUDID(cursor.getString(4));
						rewardItem.setSenderName(cursor.getString(5));
						rewardItem.setRecipientGame(cursor.getString(6));
						rewardItem.setRecipientUDID(cursor.getString(7));
						rewardItem.setRecipientName(cursor.getString(8));
						rewardItem.setStoreId(cursor.getInt(9));
						rewardItem.setCatId(cursor.getInt(10));
						rewardItem.setVirtualItemId(cursor.getInt(11));
						rewardItem.setTimeStamp(cursor.getString(12));
						rewardItem.setSignature(cursor.getString(13));
						rewardItem.setCustom(cursor.getString(14));
						// The flags are narrowed to byte and stored as 0 or 1, matching the "1"
						// values used by the delete above.
						rewardItem.setClaimed((byte) cursor.getInt(15));
						rewardItem.setAcked((byte) cursor.getInt(16));
						rewardItem.setRewardType(cursor.getString(17));
						rewardItem.setCurrencyValue(cursor.getInt(18));
						massGiftrewardsItems.put(rewardItem.getUniqueGiftId(), rewardItem);
					} while (cursor.moveToNext());
				}
			}catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return massGiftrewardsItems;
	}

	//this method updates acked in mass_gifitng_table
	public boolean updateMassGiftingRewardItemsAcked(MassGiftRewardItem massGiftRewardItem){
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("acked", massGiftRewardItem.getAcked());
				int rowCount = db.update("mass_gifitng_table", contentValues, "primaryKey = ? " ,new String [] {massGiftRewardItem.getPrimaryKey() + ""});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	//this method updates claimed in mass_gifitng_table
	public boolean updateMassGiftingRewardItemsClaimed(MassGiftRewardItem massGiftRewardItem){
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("claimed", massGiftRewardItem.getClaimed());
				int rowCount = db.update("mass_gifitng_table", contentValues, "primaryKey = ? " ,new String [] {massGiftRewardItem.getPrimaryKey() + ""});
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Exceptions are swallowed without logging, so false covers both a failed insert and a closed
	 * database.
	 */
	public boolean insertFbCompetitionRecord(FbCompetitionRecord fbRecord) {
		boolean success = false;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("fbcompetition_eventId", fbRecord.getFbCompetitionId());
				contentValues.put("fbcompetition_userName", fbRecord.getFbUserId());
				contentValues.put("fb_competition_name", fbRecord.getFbCompetitionName());
				contentValues.put("fbcompetition_photoId", fbRecord.getFbCompetitionPhotoId());
				contentValues.put("fbcompetition_photoUrl", fbRecord.getFbCompetitionPhotoUrl());
				long id = db.insert("tf_facebook_competition", null, contentValues);
				if (id != -1) {
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	public boolean updateFbCompetitionRecord(FbCompetitionRecord fbRecord) {
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("fbcompetition_eventId", fbRecord.getFbCompetitionId());
				contentValues.put("fbcompetition_userName", fbRecord.getFbUserId());
				contentValues.put("fb_competition_name", fbRecord.getFbCompetitionName());
				contentValues.put("fbcompetition_photoId", fbRecord.getFbCompetitionPhotoId());
				contentValues.put("fbcompetition_photoUrl", fbRecord.getFbCompetitionPhotoUrl());
				// Rows are matched on the pair (event id, user id). The matched key columns are
				// written back with the same values. fbcompetition_userName holds getFbUserId().
				int rowCount = db.update("tf_facebook_competition", contentValues, "fbcompetition_eventId = ? AND fbcompetition_userName = ?", new String [] { fbRecord.getFbCompetitionId() + "", fbRecord.getFbUserId() });
				if (rowCount <= 0) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public FbCompetitionRecord getFbCompetitionRecord(int competitionId, String fbUserId) {
		FbCompetitionRecord fbRecord = null;
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("tf_facebook_competition", null, "fbcompetition_eventId = ? AND fbcompetition_userName = ?" , new String [] { competitionId + "", fbUserId }, null, null, null);
				if (cursor.moveToFirst()) {
					// Column 0 is skipped. Indexes 1 to 5 rely on the table's own column order,
					// because a null projection selects every column.
					fbRecord = new FbCompetitionRecord(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return fbRecord;
	}

	/**
	 * Keyed by user id, so duplicate rows for one user keep the last one read.
	 */
	public HashMap<String, FbCompetitionRecord> getAllFbCompetitionRecord(int competitionId) {
		FbCompetitionRecord fbRecord = null;
		HashMap<String, FbCompetitionRecord> fbRecords = new HashMap<String, FbCompetitionRecord>();
		if ((db != null) && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("tf_facebook_competition", null, "fbcompetition_eventId = ? " , new String [] { competitionId + "" }, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						fbRecord = new FbCompetitionRecord(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5));
						fbRecords.put(fbRecord.getFbUserId(), fbRecord);
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				// Always close the cursor
				if (cursor != null &&!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return fbRecords;
	}

	/**
	 * False when nothing was deleted, the database is closed, or the delete threw. Callers cannot
	 * tell these apart.
	 */
	public boolean deleteFbCompetitionAllRecords(int competitionId) {
		int rowCount = 0;
		boolean success = true;
		try {
			if ((db != null) && db.isOpen()) {
				// deleting all records for this competition id.
				rowCount = db.delete("tf_facebook_competition", "fbcompetition_eventId = ?", new String[] { String.valueOf(competitionId) });
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		if (rowCount <= 0) {
			success = false;
		}
		return success;
	}

}
