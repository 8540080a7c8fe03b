package com.zaldano.dreamfishseasons.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;

import java.util.ArrayList;

/**
 * Reads the user's fish, plants, event state and gift rewards from db. Each read returns what it
 * gathered before any failure; errors are logged, never rethrown.
 */
public class UserDBHelper implements IExceptionDbHandler,
		IEventStateDatabaseHandler {
	/**
	 * Every query first checks that this is set and open; otherwise the method returns without
	 * touching it.
	 */
	protected SQLiteDatabase db = null;

	/**
	 * Returns null if db is unusable or the query fails before the list exists, an empty list when
	 * the tank has no fish, and the rows read so far if a later row fails.
	 */
	public ArrayList<FishDB> getFishesOfNormalTank(int normalTankID) {
		ArrayList<FishDB> fishes = null;

		String sql = null;
		Cursor c = null;
		FishDB aFish = null;

		try {
			if (db == null || !db.isOpen())
				return fishes;

			sql = "select * from Fish where   tank_id = ? ";
			c = db.rawQuery(sql, new String[] { String.valueOf(normalTankID) });

			// Sized from the row count; the extra slot keeps the capacity above zero for an empty
			// result.
			fishes = new ArrayList<FishDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return fishes;

			do {
				aFish = new FishDB();

				// Columns are read by position from select *, so this order must match the Fish
				// table's column order.
				aFish.primaryKey = c.getInt(0);
				aFish.name = c.getString(1);
				aFish.birthTime = c.getLong(2);
				aFish.lastFedTime = c.getLong(3);
				aFish.isBreedable = c.getInt(4);
				aFish.tankID = c.getInt(5);
				aFish.storeID = c.getShort(6);
				aFish.categoryID = c.getShort(7);
				aFish.virtualItemID = c
						.getShort(8);
				
				// Read on its own so a failure here leaves isBubbleFish at its default but still
				// adds the fish; without this guard one bad column would end the whole list.
				try{
					aFish.isBubbleFish = c.getInt(9);
				}
				catch(Exception e)
				{
					GapiLog.e("UserDBHelper", e);
				}

				fishes.add(aFish);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return fishes;
	}

	/**
	 * Same rules as getFishesOfNormalTank, except a failure reading column 9 ends the loop and
	 * returns only the fish added before it.
	 */
	public ArrayList<FishDB> getAllFishes() {
		ArrayList<FishDB> fishes = null;

		String sql = null;
		Cursor c = null;
		FishDB aFish = null;

		try {
			if (db == null || !db.isOpen())
				return fishes;

			sql = "select * from Fish";
			c =db.rawQuery(sql,null);

			fishes = new ArrayList<FishDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return fishes;

			do {
				aFish = new FishDB();

				aFish.primaryKey = c.getInt(0);
				aFish.name = c.getString(1);
				aFish.birthTime = c.getLong(2);
				aFish.lastFedTime = c.getLong(3);
				aFish.isBreedable = c.getInt(4);
				aFish.tankID = c.getInt(5);

				aFish.storeID = c.getShort(6);
				aFish.categoryID = c.getShort(7);
				aFish.virtualItemID = c
						.getShort(8);
				aFish.isBubbleFish = c.getInt(9);

				fishes.add(aFish);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return fishes;
	}

	/**
	 * Unlike the other reads, this returns null on any exception, so callers must tell that apart
	 * from an empty list.
	 */
	public ArrayList<ActiveEventDB> getPendingGiftEvents(
			int serverEventVersion, String serverEventLeaderboardId) {

		// A null id is compared as "-1", so rows whose leaderboard version is "-1" are also left
		// out.
		if (serverEventLeaderboardId == null)
			serverEventLeaderboardId = "-1";

		ArrayList<ActiveEventDB> activveEvents = new ArrayList<ActiveEventDB>();

		ActiveEventDB rewardEventDB = null;

		Cursor cursor = null;
		try {
			if (db == null || !db.isOpen())
				return activveEvents;
			StringBuilder sql = new StringBuilder();
			// The version is an int appended to the text; the leaderboard id is bound through the
			// placeholder.
			sql.append("select * from active_event_table"
					+ "  where event_status"
					+ " != 4" + " AND "
					+ "event_version" + " != "
					+ serverEventVersion + " AND "
					+ "event_leaderboard_version" + " != ?");

			cursor = db.rawQuery(sql.toString(),
					new String[] { serverEventLeaderboardId });
			if (!cursor.moveToFirst())
				return activveEvents;
			do {
				rewardEventDB = new ActiveEventDB();

				/**** fetch the column index as per the activeEvent database *****/
				int pkColumnIndex = cursor
						.getColumnIndex("primaryKey");
				int eventVersionColumnIndex = cursor
						.getColumnIndex("event_version");
				int eventInstance = cursor
						.getColumnIndex("event_instance_no");
				int eventLeaderboardColumnIndex = cursor
						.getColumnIndex("event_leaderboard_version");
				int eventRefundedColumnIndex = cursor
						.getColumnIndex("event_status");
				int eventRewardsColumnIndex = cursor
						.getColumnIndex("event_rewards");
				int eventNameColumnIndex = cursor
						.getColumnIndex("event_name");
				int eventEndTimeColumnIndex = cursor
						.getColumnIndex("event_end_time");
				int giftDelayIndex = cursor
						.getColumnIndex("event_gifting_delay");

				int rewardTierVersion = cursor
						.getColumnIndex("event_rewards_tier_version");
				int eventUnclaimedRewards = cursor
						.getColumnIndex("event_unclaimed_rewards");
				int isEventActive = cursor
						.getColumnIndex("is_active");

				rewardEventDB.setPrimaryKey(cursor.getInt(pkColumnIndex));
				rewardEventDB.setEventVersion(cursor
						.getInt(eventVersionColumnIndex));
				rewardEventDB.setEventInstance(cursor.getInt(eventInstance));

				rewardEventDB
						.setLeaderBoardVersion(cursor
								.getString(eventLeaderboardColumnIndex));

				rewardEventDB.setEventStatusOfRefundedItems(cursor
						.getInt(eventRefundedColumnIndex));

				rewardEventDB.setEventRewards(cursor
						.getString(eventRewardsColumnIndex));

				rewardEventDB.setEventName(cursor
						.getString(eventNameColumnIndex));

				rewardEventDB.setEndTime(cursor
						.getInt(eventEndTimeColumnIndex));
				
				rewardEventDB.setGiftsDelayTime(cursor
						.getInt(giftDelayIndex));

				rewardEventDB.setRewardTierVersion(cursor
						.getShort(rewardTierVersion));

				rewardEventDB.setEventSpecificData(cursor.getString(cursor
						.getColumnIndex("event_specific_data")));
				rewardEventDB.setEventUnclaimedRewards(cursor
						.getString(eventUnclaimedRewards));

				rewardEventDB.setIsActive(cursor.getInt(isEventActive));

				activveEvents.add(rewardEventDB);

			} while (cursor.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return activveEvents;

	}

	/**
	 * Returns null when db is unusable or no row has is_active = 1. If a row fails part way, the
	 * partly filled object is still returned.
	 */
	public ActiveEventDB getActiveEventDB() {
		ActiveEventDB rewardEventDB = null;
		Cursor cursor = null;
		try {
			if (db == null || !db.isOpen())
				return null;
			StringBuilder sql = new StringBuilder();
			sql.append("select * from active_event_table"
					+ "  where is_active"
					+ " = 1");
			cursor = db.rawQuery(sql.toString(), null);

			if (!cursor.moveToFirst())
				return null;
			// every matching row is read; the last one read is returned
			do {
				rewardEventDB = new ActiveEventDB();

				/**** fetch the column index as per the rewardEvent database *****/
				int pkColumnIndex = cursor
						.getColumnIndex("primaryKey");
				int eventVersionColumnIndex = cursor
						.getColumnIndex("event_version");
				int eventInstance = cursor
						.getColumnIndex("event_instance_no");
				int eventLeaderboardColumnIndex = cursor
						.getColumnIndex("event_leaderboard_version");
				int eventRefundedColumnIndex = cursor
						.getColumnIndex("event_status");
				int eventRewardsColumnIndex = cursor
						.getColumnIndex("event_rewards");
				int eventNameColumnIndex = cursor
						.getColumnIndex("event_name");
				int eventEndTimeColumnIndex = cursor
						.getColumnIndex("event_end_time");
				int giftDelayIndex = cursor
						.getColumnIndex("event_gifting_delay");
				int rewardTierVersion = cursor
						.getColumnIndex("event_rewards_tier_version");
				int eventUnclaimedRewards = cursor
						.getColumnIndex("event_unclaimed_rewards");
				int isEventActive = cursor
						.getColumnIndex("is_active");

				rewardEventDB.setPrimaryKey(cursor.getInt(pkColumnIndex));
				rewardEventDB.setEventVersion(cursor
						.getInt(eventVersionColumnIndex));
				rewardEventDB.setEventInstance(cursor.getInt(eventInstance));

				rewardEventDB
						.setLeaderBoardVersion(cursor
								.getString(eventLeaderboardColumnIndex));

				rewardEventDB.setEventStatusOfRefundedItems(cursor
						.getInt(eventRefundedColumnIndex));

				rewardEventDB.setEventRewards(cursor
						.getString(eventRewardsColumnIndex));

				rewardEventDB.setEventName(cursor
						.getString(eventNameColumnIndex));

				rewardEventDB.setEndTime(cursor
						.getInt(eventEndTimeColumnIndex));
				rewardEventDB.setGiftsDelayTime(cursor
						.getInt(giftDelayIndex));

				rewardEventDB.setRewardTierVersion(cursor
						.getShort(rewardTierVersion));

				rewardEventDB.setEventSpecificData(cursor.getString(cursor
						.getColumnIndex("event_specific_data")));
				rewardEventDB.setEventUnclaimedRewards(cursor
						.getString(eventUnclaimedRewards));

				rewardEventDB.setIsActive(cursor.getInt(isEventActive));

			} while (cursor.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rewardEventDB;
	}

	/**
	 * Never returns null: an unusable db, no rows, or a failure all yield the list as it stands.
	 */
	public ArrayList<EventGiftRewardItem> getGlobalGiftRewardItems() {
		ArrayList<EventGiftRewardItem> giftrewardsItems = new ArrayList<EventGiftRewardItem>();
		Cursor cursor = null;
		EventGiftRewardItem eveglrewards = null;
		try {
			if (db == null || !db.isOpen())
				return giftrewardsItems;

			StringBuilder sql = new StringBuilder();
			// The table name must match the schema exactly as spelled here.
			sql.append("select * from " + "gifitng_rewards_table");
			cursor = db.rawQuery(sql.toString(), null);

			if (!cursor.moveToFirst())
				return giftrewardsItems;

			do {

				 eveglrewards = new EventGiftRewardItem();

				// Positional reads; the order must follow the table's column order.
				eveglrewards.setTuplePrimarykey(cursor.getInt(0));
				eveglrewards.setRewardType(cursor.getString(1));
				eveglrewards.setUnusedItemPrimaryKey(cursor.getInt(2));
				eveglrewards.setCurrencyValue(cursor.getInt(3));

				eveglrewards.setStoreId(cursor.getInt(4));

				eveglrewards.setCatId(cursor.getInt(5));

				eveglrewards.setVirtualItemId(cursor.getInt(6));

				eveglrewards.setSenderName(cursor
						.getString(7));
				eveglrewards.setRefundedItemName(cursor
						.getString(8));

				eveglrewards.setPercentage(cursor
						.getString(9));
				giftrewardsItems.add(eveglrewards);

			} while (cursor.moveToNext());
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return giftrewardsItems;

	}
	
	
	/**
	 * Returns null if db is unusable, otherwise plants of the tank ordered by primaryKey, so
	 * repeated reads give the same order.
	 */
	public ArrayList<PlantDB> getPlants(int tankID) {
		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			// The int tank id is appended to the text, not bound as a parameter.
			sql = "select * from Plant"
					+ " where  tank_id"
					+ "=" + tankID + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				// X and Y come from columns 9 and 10; columns 1 and 2 are not read.
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c
						.getShort(7));
				aPlant.setZIndex(c.getShort(8));

				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}

	/**
	 * Same query and column mapping as getPlants.
	 */
	public ArrayList<PlantDB> getPlantsOfNormalTank(int normalTankID) {

		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			sql = "select * from Plant"
					+ " where  tank_id"
					+ "=" + normalTankID + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c.getShort(7));
				aPlant.setZIndex(c.getShort(8));

				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}

	/**
	 * Every plant in every tank, ordered by primaryKey; same null and partial-list rules as
	 * getPlants.
	 */
	public ArrayList<PlantDB> getAllPlants() {

		ArrayList<PlantDB> plants = null;

		String sql = null;
		Cursor c = null;
		PlantDB aPlant = null;

		try {
			if (db == null || !db.isOpen())
				return plants;

			sql = "select * from " + "Plant" + " order by "
					+ "primaryKey";

			c = db.rawQuery(sql, null);

			plants = new ArrayList<PlantDB>(c.getCount() + 1);

			if (!c.moveToFirst())
				return plants;

			do {
				aPlant = new PlantDB();

				aPlant.setPrimaryKey(c.getInt(0));
				aPlant.setScaledX(c.getInt(9));
				aPlant.setScaledY(c.getInt(10));
				aPlant.setDirection(c.getInt(3));
				aPlant.setTankID(c.getInt(4));
				aPlant.setStoreID(c.getShort(5));
				aPlant.setCategoryID(c.getShort(6));
				aPlant.setVirtualItemID(c
						.getShort(7));
				aPlant.setZIndex(c.getShort(8));
				plants.add(aPlant);

			} while (c.moveToNext());

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return plants;
	}

}
