/*
 * Reads and writes the folklore event's game state in SQLite, overriding the base helper's fish,
 * plant, decoration, food-brick, tank, quest and breeding methods so they use fl_-prefixed tables,
 * while the insertGift methods and the Inventory repair in FixTimeProblem reach unprefixed tables.
 * Every method works through the db handle shared with the base class: most check that it is
 * non-null and open and otherwise return a fallback such as false, null, 0 or -1, whereas
 * insertFish, the event-state, special-item and transaction methods call openDBIfClosed, which can
 * replace the handle. The move-to-inventory methods read event rows, look up each item's
 * StoreVirtualItem and pass newly built game objects to the base class's inventory inserts. A
 * caller that spans several writes calls startDBTransaction, then markDBTransactionSuccessfull,
 * then endDBTransaction, and a few methods run a transaction of their own. Most exceptions are
 * logged and turned into those fallback results rather than thrown.
 */
package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.CollectedItemDB;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Adds no fields of its own. Table names are literals in each method, so a renamed table has to be
 * changed in every query, insert, update and delete that names it.
 */
public class FolkloreUserDBHelper extends UserDBHelper {

	/**
	 * Passes false to the base constructor and sets nothing else.
	 */
	public FolkloreUserDBHelper() {
		super(false);
	}

	// Resets stored timestamps that lie outside the accepted time range.
	@Override
	public void FixTimeProblem() {
		// Does nothing when db is null or closed; unlike the event-state methods it never reopens
		// the database.
		if (db != null && db.isOpen()) {
			try {
				// Each condition below treats a time before this fixed lower bound, or after the
				// current game time, as out of range. Both bounds go in as selection arguments,
				// two per checked column, in the order the placeholders appear.
				String minTime = String.valueOf(1293867353L);
				String maxTime = String.valueOf(GameTimeUtil.getInstance().getCurrentTime());

				// A fish row with either time out of range gets both rewritten: birth_time becomes
				// 1728000 before now and last_fed_time becomes now. With a current time of
				// 2,000,000,000 that gives a birth_time of 1,998,272,000.
				ContentValues fishValues = new ContentValues();
				fishValues.put("birth_time", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
				fishValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());
				db.update("fl_event_fish_", fishValues, "birth_time < ? OR birth_time > ? OR last_fed_time < ? OR last_fed_time > ?", new String[] { minTime, maxTime, minTime, maxTime });

				// Food bricks carry only creation_time, which is reset to the current game time.
				ContentValues foodBrickValues = new ContentValues();
				foodBrickValues.put("creation_time", GameTimeUtil.getInstance().getCurrentTime());
				db.update("fl_event_foodbrick_", foodBrickValues, "creation_time < ? OR creation_time > ?", new String[] { minTime, maxTime });

				// The time != 0 clause leaves rows whose time is 0 as they are; 0 is below the
				// lower bound, so without that clause those rows would be rewritten too.
				// Out-of-range rows get 345600 before now, e.g. 2,000,000,000 gives 1,999,654,400.
				ContentValues breedValues = new ContentValues();
				breedValues.put("time", GameTimeUtil.getInstance().getCurrentTime() - 345600L);
				db.update("fl_breedfish_", breedValues, "(time < ? OR time > ? ) AND time != ?", new String[] { minTime, maxTime, String.valueOf(0) });

				// Any one of the three tank times out of range resets all three to the current
				// time.
				ContentValues tankValues = new ContentValues();
				tankValues.put("last_cleaned", GameTimeUtil.getInstance().getCurrentTime());
				tankValues.put("last_loved", GameTimeUtil.getInstance().getCurrentTime());
				tankValues.put("last_tapped", GameTimeUtil.getInstance().getCurrentTime());
				db.update("fl_event_tank_", tankValues, "last_cleaned < ? OR last_cleaned > ? OR last_loved < ? OR last_loved > ? OR last_tapped < ? OR last_tapped > ?", new String[] { minTime, maxTime, minTime, maxTime, minTime, maxTime });

				// The unprefixed Inventory table is repaired like the fish rows: object_created
				// goes 1728000 back, while last_fed_time and inventory_created go to now.
				ContentValues inventoryValues = new ContentValues();
				inventoryValues.put("object_created", GameTimeUtil.getInstance().getCurrentTime() - 1728000L);
				inventoryValues.put("last_fed_time", GameTimeUtil.getInstance().getCurrentTime());
				inventoryValues.put("inventory_created", GameTimeUtil.getInstance().getCurrentTime());
				db.update("Inventory", inventoryValues, "object_created < ? OR object_created > ? OR last_fed_time < ? OR last_fed_time > ? OR inventory_created < ? OR inventory_created > ?", new String[] { minTime, maxTime, minTime, maxTime, minTime, maxTime });
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			}
		}
	}

	/**
	 * Writes one row to fl_event_decoration_ with the same columns as insertDecoration except
	 * pre_added. The row id from the insert, cast to int, becomes the decoration's primary key,
	 * which updateDecoration and deleteDecoration later match on. True means only that no
	 * exception was thrown; the row id itself is not checked.
	 */
	@Override
	public boolean insertShowerDecoration(Decoration decoration) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();

				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction", decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());

				values.put("is_special_decoration", decorationDb.getIsSpecialDecoration());
				values.put("destinationx", decorationDb.getDestinationX());
				values.put("destinationy", decorationDb.getDestinationY());

				int primaryKey = (int) db.insert("fl_event_decoration_", null, values);

				decoration.setPrimaryKey(primaryKey);

				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;

	}

	/**
	 * Writes to the unprefixed Tank table rather than fl_event_tank_ and lets the database choose
	 * the key; the new row id is set as the tank's id. The TankDB conversion runs before the open
	 * check, so it happens even when nothing is written. Unlike insertTank, no primaryKey column
	 * is supplied.
	 */
	public boolean insertGiftTank(Tank tank) {
		boolean isSuccessfull = false;
		try {
			TankDB tankDb = TankDB.TankToTankDB(tank);

			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("name", tankDb.name);
				values.put("background", tankDb.background);
				values.put("last_cleaned", tankDb.lastCleanTime);
				values.put("last_loved", tankDb.lastLoveTime);
				values.put("last_tapped", tankDb.lastTappedTime);

				values.put("is_locked", tankDb.isLocked);

				values.put("shower_item", tankDb.showerItem);
				values.put("is_shower_enable", tankDb.showerEnable);
				values.put("shower_item_category", tankDb.showerItemCategory);
				values.put("max_z_index", tankDb.maxZIndex);
				values.put("temprature_adjustment", tankDb.temperatureAdjustment);
				values.put("tank_type", tankDb.tankType);

				int TankID = (int) db.insert("Tank", null, values);

				tank.setTankId(TankID);
				tank.setBackgroundID(tankDb.background);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/*
	 * ======================================================================
	 * Fish Management
	 */

	@Override
	public void populateBreedAbleFish() {
		// Rebuilds the breedable-fish list held by BreedManager from the event's stored fish. The
		// list is replaced and sorted only when the whole read succeeds; an exception leaves the
		// manager's previous list untouched.
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				// GROUP BY yields one row per distinct (store_id, category_id, virtualitem_id), so
				// three fish of one kind give a single entry; SQLite takes that entry's other
				// columns from one of the grouped rows.
				String sqlQuery = "select * from fl_event_fish_ group by store_id,category_id,virtualitem_id";

				cursor = db.rawQuery(sqlQuery, null);
				ArrayList<FishDB> breededFishes = null;
				FolkloreFishDB fishDb = null;
				// Sized from the row count plus one and created before moveToFirst, so an empty
				// table still hands BreedManager an empty list rather than null.
				breededFishes = new ArrayList<FishDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					int PrimaryKeyColIdx = 0, nameColIdx = 0, birthTimeColIdx = 0, lastFedTimeColIdx = 0, isBreedableColIdx = 0, tankIdColIdx = 0, storeIdColIdx = 0, categoryIdColIdx = 0, virtualItemIdColIdx = 0, isBubbleFishColIdx = 0,
							isDummyFishClIdx = 0, isDancingFishClIdx = 0;
					// Indexes are looked up by column name once, before the loop, and reused for
					// every row.
					PrimaryKeyColIdx = cursor.getColumnIndex("primaryKey");
					nameColIdx = cursor.getColumnIndex("name");
					birthTimeColIdx = cursor.getColumnIndex("birth_time");
					lastFedTimeColIdx = cursor.getColumnIndex("last_fed_time");
					isBreedableColIdx = cursor.getColumnIndex("is_breedable");
					tankIdColIdx = cursor.getColumnIndex("tank_id");
					storeIdColIdx = cursor.getColumnIndex("store_id");
					categoryIdColIdx = cursor.getColumnIndex("category_id");
					virtualItemIdColIdx = cursor.getColumnIndex("virtualitem_id");
					isBubbleFishColIdx = cursor.getColumnIndex("is_bubble_fish");
					isDummyFishClIdx = cursor.getColumnIndex("is_dummy_fish");
					isDancingFishClIdx = cursor.getColumnIndex("is_dancing_fish");
					do {
						fishDb = new FolkloreFishDB();
						fishDb.primaryKey = cursor.getInt(PrimaryKeyColIdx);
						fishDb.name = cursor.getString(nameColIdx);
						fishDb.birthTime = cursor.getLong(birthTimeColIdx);
						fishDb.lastFedTime = cursor.getLong(lastFedTimeColIdx);
						fishDb.isBreedable = cursor.getInt(isBreedableColIdx);
						fishDb.tankID = cursor.getInt(tankIdColIdx);
						fishDb.storeID = cursor.getShort(storeIdColIdx);
						fishDb.categoryID = cursor.getShort(categoryIdColIdx);
						fishDb.virtualItemID = cursor.getShort(virtualItemIdColIdx);
						// A failure reading the three flag columns is logged and the fish is still
						// considered, with those fields left at the values a new FolkloreFishDB
						// holds.
						try {
							fishDb.isBubbleFish = cursor.getInt(isBubbleFishColIdx);
							fishDb.isDummyFish = cursor.getShort(isDummyFishClIdx);
							fishDb.isDancingFish = cursor.getShort(isDancingFishClIdx);
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

						// Only rows in category 108 are candidates, and only if the item is known,
						// is not limited-breedable and can be bred. Limited-breedable fish are the
						// ones populateMysteryBreedAbleFish keeps instead.
						if (fishDb.categoryID == 108) {
							StoreVirtualItem vItem = TapFishUtil.getVirtualItem(fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
							if (vItem != null) {
								if (!vItem.isLimitedBreedable() && vItem.getCanBreeded()) {
									breededFishes.add(fishDb);
								}
							}
						}
					} while (cursor.moveToNext());
				}

				// The list is stored first and then sorted in place through getRawBreedAbleFishDBs
				// with the base class comparator.
				BreedManager.getInstance().setBreedAbleFishDBs(breededFishes);
				Collections.sort(BreedManager.getInstance().getRawBreedAbleFishDBs(), new UserDBHelper.Comparetor());
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Reopens the database if needed; returns false only when reopening fails, otherwise the
	 * result of the two-argument insert with the current handle.
	 */
	@Override
	public boolean insertFish(Fish fish) {
		if (!openDBIfClosed()) {
			return false;
		} else {
			return insertFish(fish, db);
		}
	}

	/**
	 * Synchronized on this helper and writes through the db passed in, which shadows the field.
	 * The primary key goes onto the fish argument, not onto the FolkloreFish built below for a
	 * bubble fish.
	 */
	@Override
	synchronized protected boolean insertFish(Fish fish, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		FolkloreFish flfish = null;
		try {
			if (fish instanceof FolkloreFish) {
				flfish = (FolkloreFish) fish;
			}
			// A bubble fish (isBubbleFish() == 1) is replaced by a new FolkloreFish built from its
			// virtual item and position, with an id of store, category and item joined by
			// underscores; store 2, category 0 and item 15 give "2_0_15".
			if (fish.isBubbleFish() == 1) {
				String fishId = fish.getStoreId() + "_" + fish.getCategoryId() + "_" + fish.getVirtualItemId();
				flfish = new FolkloreFish(fish.getVirtualItem(), fish.getX(), fish.getY(), true, fishId, 0, 0, true);
			}
			// The stored tank id always comes from TankManager's current tank, whatever the fish
			// held. A fish that is neither a FolkloreFish nor a bubble fish leaves flfish null, so
			// this call throws and the catch returns false with nothing written.
			flfish.setTankId(TankManager.getInstance().getCurrentTank().getTankId());
			if (db != null && db.isOpen()) {
				FolkloreFishDB fishDb = FolkloreFishDB.FishToFolkloreFishDB(flfish);

				ContentValues values = new ContentValues();

				values.put("name", fishDb.name);
				values.put("birth_time", fishDb.birthTime);
				values.put("last_fed_time", fishDb.lastFedTime);
				values.put("is_breedable", fishDb.isBreedable);
				values.put("tank_id", fishDb.tankID);
				values.put("store_id", fishDb.storeID);
				values.put("category_id", fishDb.categoryID);
				values.put("virtualitem_id", fishDb.virtualItemID);
				values.put("is_bubble_fish", fishDb.isBubbleFish);
				values.put("is_dummy_fish", fishDb.isDummyFish);
				values.put("is_dancing_fish", fishDb.isDancingFish);
				values.put("pre_added", fishDb.isPreAdded);
				// The row id becomes the key that updateFishDb and deleteFishDb later match on.
				int primaryKey = (int) db.insert("fl_event_fish_", null, values);
				fish.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * For each collection key, writes a count row for every collectible with non-zero probability
	 * and then a state row of 0. Keys and artifact ids go through Integer.parseInt; a non-numeric
	 * one throws, ends the loop and gives false, while rows already written stay since there is no
	 * transaction. The per-item results are ignored, so true means no exception. A key mapped to
	 * null still gets its state row.
	 */
	public boolean insertCollection(HashMap<String, ArrayList<Collectible>> collection) {
		boolean collectionInserted = false;
		try {
			for (String collectionId : collection.keySet()) {
				ArrayList<Collectible> collectibles = collection.get(collectionId);
				if (collectibles != null) {
					for (Collectible collectible : collectibles) {
						// Collectibles with probability 0 get no row, so a later
						// updateCollectedItems for them changes nothing and returns false.
						if (collectible.getProbability() != 0) {
							insertCollectedItems(Integer.parseInt(collectionId), Integer.parseInt(collectible.getArtifactId()), collectible.getCollectedArtifactCount());
						}
					}
				}
				insertCollectionState(Integer.parseInt(collectionId), 0);
			}
			collectionInserted = true;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return collectionInserted;
	}

	/**
	 * Succeeds only for a positive row id; SQLiteDatabase.insert returns -1 when it cannot add the
	 * row.
	 */
	private boolean insertCollectedItems(int collectionId, int artifactId, int count) {
		boolean collectedItemsInserted = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("collection_id", collectionId);
				values.put("artifact_id", artifactId);
				values.put("count", count);

				int CollectiondItemId = (int) db.insert("fl_event_collected_items_", null, values);
				if (CollectiondItemId > 0) {
					collectedItemsInserted = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			collectedItemsInserted = false;
		}

		return collectedItemsInserted;
	}

	/**
	 * Matches on both ids, written into the WHERE text as integers; true only when at least one
	 * row changed, so an artifact never inserted gives false.
	 */
	public boolean updateCollectedItems(int collectionId, int artifactId, int countValue) {
		boolean updated = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues entries = new ContentValues();
				entries.put("count", countValue);
				int rowsEffected = db.update("fl_event_collected_items_", entries, "collection_id = " + collectionId + " AND " + "artifact_id = " + artifactId, null);
				if (rowsEffected > 0) {
					updated = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			updated = false;
		}
		return updated;
	}

	/**
	 * Unlike insertCollectedItems, the insert result is not checked: true means the database was
	 * open and no exception was thrown.
	 */
	public boolean insertCollectionState(int collectionId, int state) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("collection_id", collectionId);
				values.put("State", state);
				db.insert("fl_event_collection_rewards_", null, values);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/**
	 * Returns the State of the first row for the collection, or -1 when there is no row or the
	 * database is closed. The query runs before the try, so an exception from rawQuery reaches the
	 * caller instead of being logged.
	 */
	public int getCollectionState(int collectionId) {
		int collectionstate = -1;
		if (db != null && db.isOpen()) {
			String selectQuery = "select * from fl_event_collection_rewards_ where collection_id = ?";
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(collectionId) });
			try {
				if (cursor.moveToFirst()) {
					int state = 0;
					int stateColumnIndex = cursor.getColumnIndex("State");
					state = cursor.getInt(stateColumnIndex);
					collectionstate = state;
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return collectionstate;
	}

	/**
	 * The itemCount argument is the value written into the State column that getCollectionState
	 * reads back.
	 */
	public boolean updateCollectionState(int collectionId, int itemCount) {
		boolean updated = false;
		try {

			if (db != null && db.isOpen()) {
				ContentValues entries = new ContentValues();
				entries.put("State", itemCount);
				int rowsEffected = db.update("fl_event_collection_rewards_", entries, "collection_id = " + collectionId, null);
				if (rowsEffected > 0) {
					updated = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			updated = false;
		}
		return updated;
	}

	/**
	 * Turns each stored fish into a Fish and hands it to the base class inventory insert. Entries
	 * whose virtual item is unknown are skipped and leave the flag as it was. The loop stops at
	 * the first failed insert; an exception sets false but the loop goes on, so a later success
	 * can set it back to true. The result reflects the last entry that reached an insert, and an
	 * empty list gives false.
	 */
	public boolean moveFishToInventory(ArrayList<FishDB> breededFishDBs) {
		boolean fishInserted = false;

		for (FishDB fishDB : breededFishDBs) {
			try {
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID, fishDB.virtualItemID);
				if (virtualItem != null) {
					// (10, 10) is a fixed placement; the stored fish's position is not carried
					// over.
					Fish tmp = new Fish(virtualItem, 10.0F, 10.0F, false);
					fishInserted = insertInventoryFish(tmp);

					if (!fishInserted) {
						break;
					}
				}
			} catch (Exception exp) {
				fishInserted = false;
				GapiLog.e("UserDBHelper", exp);
			}
		}

		return fishInserted;
	}

	/**
	 * Deletes by primary key with no open check: a null db throws, which is logged and gives
	 * false. True does not mean a row existed.
	 */
	@Override
	public boolean deleteFishDb(FishDB fishDb) {
		boolean isDeleted = true;
		try {
			db.delete("fl_event_fish_", "primaryKey = ?", new String[] { String.valueOf(fishDb.primaryKey) });
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Same pattern as moveFishToInventory, but each plant keeps its stored position and z-index:
	 * unknown items are skipped, the first failed insert stops the loop, the last attempted insert
	 * decides the result, and an empty list gives false.
	 */
	public boolean movePlantsToInventory(ArrayList<PlantDB> plants) {

		boolean plantInserted = false;
		for (PlantDB plantDb : plants) {
			try {
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(plantDb.getStoreID(), plantDb.getCategoryID(), plantDb.getVirtualItemID());

				if (virtualItem != null) {
					Plant plant = new Plant(virtualItem, plantDb.getPositionX(), plantDb.getPositionY(), plantDb.getZIndex());
					plantInserted = insertInventoryPlant(plant);

					if (!plantInserted) {
						break;
					}
				}

			} catch (Exception e) {
				plantInserted = false;
				GapiLog.e("UserDBHelper", e);
			}
		}
		return plantInserted;
	}

	/**
	 * Like movePlantsToInventory, with false passed as the Decoration constructor's last argument.
	 */
	public boolean moveDecorationsToInventory(ArrayList<DecorationDB> decorations) {
		boolean decorationInserted = false;

		for (DecorationDB decorationDb : decorations) {
			try {
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(decorationDb.getStoreID(), decorationDb.getCategoryID(), decorationDb.getVirtualItemID());

				if (virtualItem != null) {
					Decoration decoration = new Decoration(virtualItem, decorationDb.getPositionX(), decorationDb.getPositionY(), decorationDb.getZIndex(), false);

					decorationInserted = insertInventoryDecoration(decoration);

					if (!decorationInserted) {
						break;
					}
				}

			} catch (Exception e) {
				decorationInserted = false;
				GapiLog.e("UserDBHelper", e);
			}
		}
		return decorationInserted;
	}

	/**
	 * Copies event plants and decorations whose virtual item is not local and has an empty path
	 * into the inventory, inside one transaction on db. Event rows are read but not deleted here.
	 * Returns false when the database is closed, an insert fails or an exception escapes the row
	 * loops.
	 */
	public boolean movePlantsAndDecorationsToInventory() {
		Cursor cursor = null;
		boolean decorationInserted = true;
		boolean plantInserted = true;
		boolean dataMoved = false;

		if (db != null && db.isOpen()) {
			try {
				// The transaction begins before any read, and the finally block ends it whenever
				// db is still open, so each path that reaches this line either commits or rolls
				// back.
				db.beginTransaction();

				String query = "select * from fl_event_plant_";
				cursor = db.rawQuery(query, null);
				PlantDB plantDb = null;
				if (cursor.moveToFirst()) {
					do {
						plantDb = new PlantDB();

						// Columns are read by position: 0 is the key, then 3 to 10. Columns 1 and
						// 2 are not read, so the Plant is built from the position a new PlantDB
						// holds.
						plantDb.setPrimaryKey(cursor.getInt(0));
						plantDb.setDirection(cursor.getInt(3));
						plantDb.setTankID(cursor.getInt(4));
						plantDb.setStoreID(cursor.getShort(5));
						plantDb.setCategoryID(cursor.getShort(6));
						plantDb.setVirtualItemID(cursor.getShort(7));
						plantDb.setZIndex(cursor.getInt(8));
						plantDb.setScaledX(cursor.getInt(9));
						plantDb.setScaledY(cursor.getInt(10));

						// A per-row try: an exception for one plant is logged and the loop moves
						// to the next row without changing plantInserted.
						try {
							StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(plantDb.getStoreID(), plantDb.getCategoryID(), plantDb.getVirtualItemID());
							if (virtualItem != null) {
								// Only items that are not local and whose path equals the empty
								// string qualify; all other rows are read and skipped.
								if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {

									Plant plant = new Plant(virtualItem, plantDb.getPositionX(), plantDb.getPositionY(), plantDb.getZIndex());
									plantInserted = insertInventoryPlant(plant);

									if (!plantInserted) {
										// break leaves only the plant loop; the decoration pass
										// still runs, though the final check will then not commit.
										break;
									}
								}
							}
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

					} while (cursor.moveToNext());
				}

				// The plant cursor is closed here because the variable is reused for the
				// decoration query and finally only closes the cursor it last holds.
				cursor.close();
				cursor = null;
				query = "select * from fl_event_decoration_";

				cursor = db.rawQuery(query, null);
				DecorationDB decorationDb = null;
				if (cursor.moveToFirst()) {
					do {
						decorationDb = new DecorationDB();

						// Decoration columns are positional as well: 8 is the shower flag and 9 to
						// 11 the z-index and scale; columns 1 and 2 are again not read.
						decorationDb.setPrimaryKey(cursor.getInt(0));
						decorationDb.setDirection(cursor.getInt(3));
						decorationDb.setTankID(cursor.getInt(4));
						decorationDb.setStoreID(cursor.getShort(5));
						decorationDb.setCategoryID(cursor.getShort(6));
						decorationDb.setVirtualItemID(cursor.getShort(7));
						decorationDb.isShowerAble(cursor.getInt(8));
						decorationDb.setZIndex(cursor.getInt(9));
						decorationDb.setScaledX(cursor.getInt(10));
						decorationDb.setScaledY(cursor.getInt(11));
						try {
							StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(decorationDb.getStoreID(), decorationDb.getCategoryID(), decorationDb.getVirtualItemID());
							if (virtualItem != null) {
								if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {
									Decoration decoration = new Decoration(virtualItem, decorationDb.getPositionX(), decorationDb.getPositionY(), decorationDb.getZIndex(), false);

									decorationInserted = insertInventoryDecoration(decoration);

									if (!decorationInserted) {
										break;
									}
								}
							}
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

					} while (cursor.moveToNext());
				}

				// Commits unless a plant insert or a decoration insert failed. A pass in which
				// nothing qualified leaves its flag true. On a failure endTransaction rolls back
				// everything written through db in this transaction, plants included.
				if (decorationInserted && plantInserted) {
					dataMoved = true;
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				dataMoved = false;
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				// Skipped when db has been closed in the meantime.
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}

		return dataMoved;
	}

	/**
	 * Reads the single row for the event into a FolkLoreEventState, or returns null when no row
	 * exists or the database is closed. Columns are found by name on each call. If a read throws
	 * after the object is created, the partly filled object is returned rather than null.
	 */
	public FolkLoreEventState retrieveEventState(int eventId) {
		FolkLoreEventState flEventState = null;
		Cursor cursor = null;

		if (db != null && db.isOpen()) {
			try {
				String selectQuery = "select * from fl_event_state_ where  event_id = ? ";

				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(eventId) });

				if (cursor.moveToFirst()) {
					flEventState = new FolkLoreEventState();

					flEventState.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
					flEventState.setEventName(cursor.getString(cursor.getColumnIndex("event_name")));
					flEventState.setTutorialState(cursor.getInt(cursor.getColumnIndex("tutorial_state")));
					flEventState.setPopMeCounter(cursor.getInt(cursor.getColumnIndex("popme_counter")));
					flEventState.setTapMeCounter(cursor.getInt(cursor.getColumnIndex("tapme_counter")));
					flEventState.setTutorialFishCount(cursor.getInt(cursor.getColumnIndex("tutorial_fish_count")));
					flEventState.setCurrentEpisodeId(cursor.getInt(cursor.getColumnIndex("current_episode")));
					flEventState.setEpisodeState(cursor.getInt(cursor.getColumnIndex("episode_state")));
					flEventState.setFreeAddedItem(cursor.getString(cursor.getColumnIndex("free_added_items")));
					flEventState.setStoryEndRewards(cursor.getString(cursor.getColumnIndex("story_end_rewards")));
					flEventState.setBreedButtonState(cursor.getInt(cursor.getColumnIndex("breed_button_state")));
					flEventState.setFlSelectedTank(cursor.getInt(cursor.getColumnIndex("fl_selected_tank_")));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return flEventState;
	}

	/**
	 * Reopens the database if needed, then rewrites every column except event_id on the row whose
	 * event_id matches, the id being written into the WHERE text. False from an open database
	 * means no row exists yet; insertEventState is what creates it.
	 */
	public boolean updateEventState(FolkLoreEventState flEventState) {
		boolean success = false;

		if (openDBIfClosed()) {
			try {
				ContentValues entries = new ContentValues();
				entries.put("event_name", flEventState.getEventName());
				entries.put("tutorial_state", flEventState.getTutorialState());
				entries.put("popme_counter", flEventState.getPopMeCounter());
				entries.put("tapme_counter", flEventState.getTapMeCounter());
				entries.put("tutorial_fish_count", flEventState.getTutorialFishCount());
				entries.put("current_episode", flEventState.getCurrentEpisodeId());
				entries.put("episode_state", flEventState.getEpisodeState());
				entries.put("free_added_items", flEventState.getFreeAddedItem());
				entries.put("story_end_rewards", flEventState.getStoryEndRewards());
				entries.put("breed_button_state", flEventState.getBreedButtonState());
				entries.put("fl_selected_tank_", flEventState.getFlSelectedTank());
				int rowsEffected = db.update("fl_event_state_", entries, "event_id = " + flEventState.getEventId(), null);
				if (rowsEffected > 0) {
					success = true;
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Writes the same eleven columns as updateEventState plus event_id; true only for a positive
	 * row id.
	 */
	public boolean insertEventState(FolkLoreEventState flEventState) {
		boolean success = false;

		if (openDBIfClosed()) {
			try {
				ContentValues entries = new ContentValues();
				entries.put("event_id", flEventState.getEventId());
				entries.put("event_name", flEventState.getEventName());
				entries.put("tutorial_state", flEventState.getTutorialState());
				entries.put("popme_counter", flEventState.getPopMeCounter());
				entries.put("tapme_counter", flEventState.getTapMeCounter());
				entries.put("tutorial_fish_count", flEventState.getTutorialFishCount());
				entries.put("current_episode", flEventState.getCurrentEpisodeId());
				entries.put("episode_state", flEventState.getEpisodeState());
				entries.put("free_added_items", flEventState.getFreeAddedItem());
				entries.put("story_end_rewards", flEventState.getStoryEndRewards());
				entries.put("breed_button_state", flEventState.getBreedButtonState());
				entries.put("fl_selected_tank_", flEventState.getFlSelectedTank());

				long id = db.insert("fl_event_state_", null, entries);
				if (id > 0) {
					success = true;
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Stores all twelve fields of the item. The new row id is set as the item's key only when
	 * positive, but success is set either way, so true means no exception was thrown.
	 */
	public boolean insertSpecialItems(SpecialItem specialItem) {
		boolean success = false;

		if (openDBIfClosed()) {
			try {
				ContentValues entries = new ContentValues();
				entries.put("virtualitem_id", specialItem.getItemId());
				entries.put("name", specialItem.getItemName());
				entries.put("probability_for_ticket", specialItem.getPercentageForOpen());
				entries.put("store_id", specialItem.getStoreId());
				entries.put("category_id", specialItem.getCategoryId());

				entries.put("max_stock", specialItem.getMaxStock());
				entries.put("re_stock_in", specialItem.getReStockIn());
				entries.put("count_in_store", specialItem.getCountInStore());
				entries.put("points", specialItem.getPoints());
				entries.put("ticket_assignment_time", specialItem.getAutomaticTicketAssignmentTimeInSec());
				entries.put("is_evolvable", specialItem.isEvolvable());
				entries.put("evolve_time_in_min", specialItem.getEvolveTimeInMin());

				long id = db.insert("fl_special_items_", null, entries);
				if (id > 0) {
					specialItem.setPrimaryKey(id);
				}
				success = true;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Rewrites all twelve columns on the row whose primaryKey equals the item's key; true only
	 * when such a row exists.
	 */
	public boolean updateSpecialItem(SpecialItem item) {
		boolean success = false;
		if (openDBIfClosed()) {
			try {
				ContentValues entries = new ContentValues();
				entries.put("virtualitem_id", item.getItemId());
				entries.put("name", item.getItemName());
				entries.put("probability_for_ticket", item.getPercentageForOpen());
				entries.put("store_id", item.getStoreId());
				entries.put("category_id", item.getCategoryId());
				entries.put("max_stock", item.getMaxStock());

				entries.put("re_stock_in", item.getReStockIn());
				entries.put("count_in_store", item.getCountInStore());
				entries.put("points", item.getPoints());
				entries.put("ticket_assignment_time", item.getAutomaticTicketAssignmentTimeInSec());
				entries.put("is_evolvable", item.isEvolvable());
				entries.put("evolve_time_in_min", item.getEvolveTimeInMin());

				int rowsEffected = db.update("fl_special_items_", entries, "primaryKey = " + item.getPrimaryKey(), null);
				if (rowsEffected > 0) {
					success = true;
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Rebuilds items from six columns only: item id, name, store, category, points and the
	 * evolvable flag. The stock, restock, probability, ticket and evolve-time columns are not read
	 * back, nor is the primary key. Returns null when the database is closed and an empty list
	 * when the table is empty.
	 */
	public ArrayList<SpecialItem> getSpecialItems() {
		ArrayList<SpecialItem> specialItemsList = null;
		Cursor cursor = null;
		if (db != null && db.isOpen()) {
			try {
				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("select * from ");
				selectQuery.append("fl_special_items_");

				cursor = db.rawQuery(selectQuery.toString(), null);
				specialItemsList = new ArrayList<SpecialItem>(cursor.getCount() + 1);

				if (cursor.moveToFirst()) {
					do {
						int itemId = cursor.getInt(cursor.getColumnIndex("virtualitem_id"));
						String itemName = cursor.getString(cursor.getColumnIndex("name"));
						int storeId = cursor.getInt(cursor.getColumnIndex("store_id"));
						int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
						int points = cursor.getInt(cursor.getColumnIndex("points"));
						// The boolean put by insertSpecialItems is stored as 1 or 0; only exactly
						// 1 reads back as true.
						int EvolveInt = cursor.getInt(cursor.getColumnIndex("is_evolvable"));
						boolean isEvolvable = false;
						if (EvolveInt == 1) {
							isEvolvable = true;
						}

						SpecialItem item = new SpecialItem(itemId, itemName, storeId, categoryId, points, isEvolvable);
						specialItemsList.add(item);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return specialItemsList;
	}

	/**
	 * Same six-column read as getSpecialItems for one primary key, whose value is not set on the
	 * result; null when no row matches or the database cannot be opened. As in getCollectionState,
	 * rawQuery runs outside the try.
	 */
	public SpecialItem getSpecialItem(int primaryKey) {
		SpecialItem specialItem = null;
		if (openDBIfClosed()) {
			String selectQuery = "select * from fl_special_items_ where  primaryKey = ? ";

			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(primaryKey) });

			try {
				if (cursor.moveToFirst()) {
					int itemId = cursor.getInt(cursor.getColumnIndex("virtualitem_id"));
					String itemName = cursor.getString(cursor.getColumnIndex("name"));
					int storeId = cursor.getInt(cursor.getColumnIndex("store_id"));
					int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
					int points = cursor.getInt(cursor.getColumnIndex("points"));
					int EvolveInt = cursor.getInt(cursor.getColumnIndex("is_evolvable"));
					boolean isEvolvable = false;
					if (EvolveInt == 1) {
						isEvolvable = true;
					}
					specialItem = new SpecialItem(itemId, itemName, storeId, categoryId, points, isEvolvable);
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return specialItem;
	}

	/**
	 * Begins a transaction on db for a caller spanning several helper calls. The caller must later
	 * call endDBTransaction on the same thread, with markDBTransactionSuccessfull in between to
	 * commit; without it the work is rolled back.
	 */
	public boolean startDBTransaction() {
		boolean isTransactionStarted = false;
		if (openDBIfClosed()) {
			db.beginTransaction();
			isTransactionStarted = true;
		}
		return isTransactionStarted;
	}

	/**
	 * Must pair with an earlier startDBTransaction on the same open handle; a handle freshly
	 * opened by openDBIfClosed has no transaction of its own to end.
	 */
	public boolean endDBTransaction() {
		boolean isTransactionFinished = false;
		if (openDBIfClosed()) {
			db.endTransaction();
			isTransactionFinished = true;
		}
		return isTransactionFinished;
	}

	/**
	 * SQLiteDatabase throws IllegalStateException when the thread is not in a transaction or the
	 * transaction is already marked; that case is logged at info level and gives false.
	 */
	public boolean markDBTransactionSuccessfull() {
		boolean isTransactionMarkedSuceessfull = false;
		if (openDBIfClosed()) {
			try {
				db.setTransactionSuccessful();
				isTransactionMarkedSuceessfull = true;

			} catch (IllegalStateException excep) {
				GapiLog.i("UserDBHelper", excep.getMessage());
				isTransactionMarkedSuceessfull = false;
			}
		}
		return isTransactionMarkedSuceessfull;
	}

	/**
	 * Replaces db with a new writable handle from a fresh OpenHelper when it is null or closed,
	 * and keeps an open handle as it is. Only SQLException is caught, which turns into false.
	 */
	public boolean openDBIfClosed() {
		if (db == null || !db.isOpen()) {
			try {
				OpenHelper openHelper = new OpenHelper("tapfish.sqlite");
				db = openHelper.getWritableDatabase();
			} catch (SQLException excep) {
				GapiLog.i("UserDBHelper", excep.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts only fish whose runtime class is exactly FolkloreFish, since class names are
	 * compared; subclasses and other fish give false without a write. The result comes from
	 * updateFishDb.
	 */
	@Override
	public boolean updateFish(Fish fish) {
		boolean isSuccessfull = false;
		try {

			if (db != null && db.isOpen() && fish.getClass().getName().equals(FolkloreFish.class.getName())) {
				FolkloreFish flFish = (FolkloreFish) fish;
				// A fish in state DEAD is saved as state HUNGRY with a last-fed time 126000 back from now,
				// e.g. a current time of 2,000,000,000 gives 1,999,874,000. This changes the
				// caller's fish before it is saved.
				if (flFish.getFishState() == FishGameConstants.DEAD) {
					flFish.fishState = FishGameConstants.HUNGRY;
					flFish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() - 126000L);
				}
				FolkloreFishDB fishDb = FolkloreFishDB.FishToFolkloreFishDB(flFish);
				isSuccessfull = updateFishDb(fishDb);
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/**
	 * Casts to FolkloreFishDB, so a plain FishDB throws ClassCastException, which is logged and
	 * gives false. There is no open check here, and pre_added is not rewritten. True only when a
	 * row with the key exists.
	 */
	@Override
	public boolean updateFishDb(FishDB fishDb) {
		boolean isSuccessfull = false;
		try {
			FolkloreFishDB flFish = (FolkloreFishDB) fishDb;
			ContentValues values = new ContentValues();
			values.put("name", flFish.name);
			values.put("birth_time", flFish.birthTime);
			values.put("last_fed_time", flFish.lastFedTime);
			values.put("is_breedable", flFish.isBreedable);
			values.put("tank_id", flFish.tankID);
			values.put("store_id", flFish.storeID);
			values.put("category_id", flFish.categoryID);
			values.put("virtualitem_id", flFish.virtualItemID);
			values.put("is_bubble_fish", flFish.isBubbleFish);
			values.put("is_dummy_fish", flFish.isDummyFish);
			values.put("is_dancing_fish", flFish.isDancingFish);
			int rowsAffected = db.update("fl_event_fish_", values, "primaryKey = ? ", new String[] { String.valueOf(fishDb.primaryKey) });
			if (rowsAffected > 0) {
				isSuccessfull = true;
			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}

		return isSuccessfull;
	}

	@Override
	public boolean db_updateQuest(int questId, String questInfo, int questStatus) {
		return db_updateQuest(questId, questInfo, questStatus, db);
	}

	/**
	 * The db parameter shadows the field; the public overload above passes the field. False when
	 * no row has that quest id or the handle is null or closed.
	 */
	@Override
	protected boolean db_updateQuest(int questId, String questInfo, int questStatus, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("quest_info", questInfo);
				values.put("quest_status", questStatus);
				int row = db.update("fl_quest_info_", values, " quest_id=" + questId, null);
				if (row > 0) {
					isSuccessfull = true;
				} else {
					isSuccessfull = false;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Runs the quest update and UserManager's user update inside one transaction on db.
	 * setTransactionSuccessful is reached whenever neither call throws, so a quest update that
	 * matched no row still commits while this returns false. An exception from either call rolls
	 * back what was written through db in the transaction.
	 */
	@Override
	public boolean setQuestRewardClaimedAndUpdateUser(int questId, String questInfo, int questStatus) {
		boolean isSuccessfull = false;
		if (db != null) {
			try {
				if (db.isOpen()) {
					db.beginTransaction();
					isSuccessfull = setQuestRewardClaimed(questId, questInfo, questStatus);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isSuccessfull = false;
			} finally {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return isSuccessfull;
	}

	@Override
	protected boolean setQuestRewardClaimed(int questId, String questInfo, int questStatus) {
		return setQuestRewardClaimed(questId, questInfo, questStatus, db);
	}

	/**
	 * Same update as db_updateQuest but without a try, so an exception propagates; inside
	 * setQuestRewardClaimedAndUpdateUser that skips setTransactionSuccessful and the transaction
	 * rolls back.
	 */
	@Override
	protected boolean setQuestRewardClaimed(int questId, String questInfo, int questStatus, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("quest_info", questInfo);
			values.put("quest_status", questStatus);
			int row = db.update("fl_quest_info_", values, " quest_id=" + questId, null);
			if (row > 0) {
				isSuccessfull = true;
			} else {
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * True only for a positive row id, which is cast to int before the check.
	 */
	@Override
	public boolean db_addQuest(int questId, String questInfo, int questStatus) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("quest_id", questId);
				values.put("quest_info", questInfo);
				values.put("quest_status", questStatus);

				int row = (int) db.insert("fl_quest_info_", null, values);
				if (row > 0) {
					isSuccessfull = true;
				} else {
					isSuccessfull = false;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;

	}

	/**
	 * Returns quests keyed by the parsed model's questId as a decimal string, so 12 becomes "12".
	 * A row is kept only when its info parses into a model and a quest store item exists for that
	 * id; quest_status is selected but not read. Returns null when the database is closed, and on
	 * an exception whatever was collected so far.
	 */
	@Override
	public HashMap<String, TFQuestModel> db_getUserQuestData() {
		TFQuestModel questModel;
		Cursor cursor = null;
		HashMap<String, TFQuestModel> quests = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "SELECT quest_id,quest_info,quest_status FROM fl_quest_info_";
				cursor = db.rawQuery(query, null);
				quests = new HashMap<String, TFQuestModel>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {

					int q_idIndex = cursor.getColumnIndex("quest_id");
					int q_infoIndex = cursor.getColumnIndex("quest_info");
					do {
						int questId = cursor.getInt(q_idIndex);
						String questInfo = cursor.getString(q_infoIndex);
						questModel = TFQuestModel.getTFQuestModel(questId, questInfo);
						if (questModel != null) {
							TFQuestStoreItem storeItem = TFQuestHandler.getInstance().getQuestStoreItem(questModel.questId + "");
							if (storeItem != null) {
								quests.put(questModel.questId + "", questModel);
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return quests;
	}

	/**
	 * Adds one inventory food brick for every stored event brick whose item is known, placed at
	 * the screen centre; a 1080 by 1920 screen gives (540, 960). Insert results are ignored, there
	 * is no transaction, and the event rows stay in place. An exception ends the loop with the
	 * earlier bricks already added.
	 */
	public void moveFoodBricksToInventory() {
		Cursor cursor = null;

		if (db != null && db.isOpen()) {
			try {
				String query = "select * from fl_event_foodbrick_";
				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					do {
						short storeId = cursor.getShort(cursor.getColumnIndex("store_id"));
						short categoryId = cursor.getShort(cursor.getColumnIndex("category_id"));
						short itemId = cursor.getShort(cursor.getColumnIndex("virtualitem_id"));

						StoreVirtualItem foodbrickItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
						if (foodbrickItem != null) {
							int x = (int) GameUIManager.screenWidth / 2;
							int y = (int) GameUIManager.screenHeight / 2;
							FoodBrick foodBrick = new FoodBrick(foodbrickItem, x, y);
							insertInventoryFoodBrick(foodBrick);
						}

					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}
	}

	/**
	 * True only for a positive row id. Nothing here prevents a second row with the same game id
	 * and name, and getMiniGameState returns only the first.
	 */
	public boolean insertMiniGameState(MiniGameDB miniGameDb) {

		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {

				ContentValues values = new ContentValues();

				values.put("name", miniGameDb.getName());
				values.put("mini_game_id", miniGameDb.getMiniGameId());
				values.put("value", miniGameDb.getValue());

				int primaryKey = (int) db.insert("fl_mini_game_state_", null, values);
				if (primaryKey > 0) {
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;

	}

	/**
	 * Looks up by game id and name, both bound as arguments; null when no row matches or the
	 * database is closed. If a read throws after creation, the partly filled object is returned.
	 */
	public MiniGameDB getMiniGameState(int miniGameId, String name) {
		Cursor cursor = null;
		MiniGameDB miniGmaeDb = null;
		if (db != null && db.isOpen()) {
			try {
				String query = "select * from fl_mini_game_state_ where mini_game_id = ? and name = ?";

				cursor = db.rawQuery(query, new String[] { String.valueOf(miniGameId), name });

				if (cursor.moveToFirst()) {
					miniGmaeDb = new MiniGameDB();

					miniGmaeDb.setPrimarykey(cursor.getInt(cursor.getColumnIndex("primaryKey")));
					miniGmaeDb.setName(cursor.getString(cursor.getColumnIndex("name")));
					miniGmaeDb.setValue(cursor.getString(cursor.getColumnIndex("value")));
					miniGmaeDb.setMiniGameId(cursor.getInt(cursor.getColumnIndex("mini_game_id")));
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return miniGmaeDb;
	}

	/**
	 * Rewrites only the value column; the game id is written into the WHERE text while the name is
	 * bound. False when no row matches.
	 */
	public boolean updateMinigameState(MiniGameDB miniGame) {

		boolean success = false;

		try {
			if (db != null && db.isOpen()) {
				ContentValues entries = new ContentValues();
				entries.put("value", miniGame.getValue());

				int rowsEffected = db.update("fl_mini_game_state_", entries, "mini_game_id = " + miniGame.getMiniGameId() + " AND name = ?", new String[] { miniGame.getName() });
				if (rowsEffected > 0) {
					success = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			success = false;
		}

		return success;
	}

	/**
	 * True whenever the delete ran without an exception, whether or not a row matched.
	 */
	public boolean deleteMiniGameState(int miniGameId, String ChallangeId) {
		boolean isDeleted = false;
		try {

			if (db != null && db.isOpen()) {
				db.delete("fl_mini_game_state_", "mini_game_id = ?  AND name = ?", new String[] { String.valueOf(miniGameId), String.valueOf(ChallangeId) });
				isDeleted = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Keeps one row per event in fl_event_completion_details_. The first call inserts a count of 1
	 * together with tankId; each later call adds one to the count, so three calls for an event
	 * leave 3. The insert result is not checked; an exception returns false, and finally still
	 * closes the cursor.
	 */
	public boolean insertOrUpdateFLEventCompletionStatus(int eventId, int tankId) {
		boolean status = false;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "select * from fl_event_completion_details_ where event_id = ?";
				cursor = db.rawQuery(query, new String[] { String.valueOf(eventId) });

				// An existing row takes the update path, where the tankId argument is ignored and
				// the first stored gift tank id stays.
				if (cursor.moveToFirst()) {
					int count = cursor.getInt(cursor.getColumnIndex("completed_count_"));
					count = count + 1;

					ContentValues entries = new ContentValues();
					entries.put("completed_count_", count);

					int rowsEffected = db.update("fl_event_completion_details_", entries, "event_id = ?", new String[] { String.valueOf(eventId) });

					if (rowsEffected > 0) {
						status = true;
					}
				} else {
					ContentValues values = new ContentValues();
					values.put("event_id", eventId);
					values.put("completed_count_", 1);
					values.put("event_gift_tank_id_", tankId);

					db.insert("fl_event_completion_details_", null, values);
					status = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * True when the event's row has a positive completion count and a gift tank id other than -1;
	 * no row, a closed database or an error gives false.
	 */
	public boolean isGiftTankAwarded(int eventId) {
		boolean isGifted = false;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "select * from fl_event_completion_details_ where event_id = ?";
				cursor = db.rawQuery(query, new String[] { String.valueOf(eventId) });

				if (cursor.moveToFirst()) {
					int count = cursor.getInt(cursor.getColumnIndex("completed_count_"));
					int giftTankId = cursor.getInt(cursor.getColumnIndex("event_gift_tank_id_"));

					if (count > 0 && giftTankId != -1) {
						isGifted = true;
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isGifted;
	}

	/**
	 * -1 stands for no row, a closed database and an error alike, as well as a stored -1.
	 */
	public int getGiftTankID(int eventId) {
		int giftedTankId = -1;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				String query = "select event_gift_tank_id_ from fl_event_completion_details_ where event_id = ?";
				cursor = db.rawQuery(query, new String[] { String.valueOf(eventId) });
				if (cursor.moveToFirst()) {
					int giftTankId = cursor.getInt(cursor.getColumnIndex("event_gift_tank_id_"));

					if (giftTankId != -1) {
						giftedTankId = giftTankId;
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return giftedTankId;
	}

	/**
	 * Counts breeding records whose first parent column equals the argument; the second parent
	 * column is not checked. COUNT(*) returns one row even with no match, giving 0.
	 */
	@Override
	public int getCountofUnlocked(String parentx) {
		Cursor cursor = null;
		int resultentFish = 0;
		try {
			if (db != null && db.isOpen()) {

				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("SELECT count(*) FROM ");
				selectQuery.append("fl_BreededFish_");
				selectQuery.append(" where fish1_id = ?");

				cursor = db.rawQuery(selectQuery.toString(), new String[] { parentx });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					resultentFish = cursor.getInt(0);
				}

			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultentFish;
	}

	/*
	 * ======================================================================
	 * Breed Management
	 */

	@Override
	public boolean isFishBred(String childVId) {
		// True when any breeding record has this child id in fish3_id, whatever its parents.
		Cursor cursor = null;
		boolean isBred = false;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select * from fl_BreededFish_ where fish3_id = ?";
				cursor = db.rawQuery(selectQuery, new String[] { childVId });
				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count > 0) {
					cursor.close();
					isBred = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isBred;
	}

	/**
	 * Matches the exact ordered triple, so parents (3, 5) and (5, 3) are different records.
	 */
	@Override
	public boolean getBreededFish(short parentx, short parenty, int child) {
		Cursor cursor = null;
		boolean isBred = false;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select * from fl_BreededFish_ where fish1_id = ? and fish2_id = ? and fish3_id = ?";
				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(parentx), String.valueOf(parenty), String.valueOf(child) });
				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count > 0) {
					cursor.close();
					isBred = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isBred;
	}

	/**
	 * Stores parents and child as given; nothing here checks whether the triple already exists,
	 * and the insert's row id is not checked.
	 */
	@Override
	public boolean insertBreededFish(short parentx, short parenty, short child) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("fish1_id", parentx);
				values.put("fish2_id", parenty);
				values.put("fish3_id", child);
				db.insert("fl_BreededFish_", null, values);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * The standard and mystery cage methods share base class helpers and differ only in the table
	 * name passed: fl_breedfish_ here, fl_mysteryBreedTanks_ for the mystery variants.
	 */
	@Override
	public ArrayList<BreedingTank> populateAllCages() {
		return populateAllCages("fl_breedfish_");
	}

	/**
	 * Marks the cage unlocked and updates the user in one transaction; as in
	 * setQuestRewardClaimedAndUpdateUser, it commits whenever neither call throws, even when the
	 * cage update returns false.
	 */
	@Override
	public boolean setBreedingCageUnlockedAndUpdateUser(int id, BreedingTank breedDB) {
		boolean status = false;
		if (db != null) {
			try {
				if (db.isOpen()) {
					db.beginTransaction();
					status = setBreedingCageUnlocked("fl_breedfish_", id, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				status = false;
			} finally {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return status;
	}

	@Override
	public boolean updateBreedFishTime(int id, BreedingTank breedDB) {
		return updateBreedTank("fl_breedfish_", id, breedDB);
	}

	/**
	 * Collects store-2, category-0 items referenced by breeding records or cages that are not
	 * local and have an empty path, each once. Duplicates are filtered with list.contains, which
	 * relies on StoreVirtualItem's equals. On an exception the items gathered so far are returned.
	 */
	@Override
	public ArrayList<StoreVirtualItem> getBreedTanksNondownloadedItems() {
		Cursor cursor = null;
		ArrayList<StoreVirtualItem> list = new ArrayList<StoreVirtualItem>();
		if (db != null && db.isOpen()) {
			try {
				String qurey = "select * from fl_BreededFish_";
				cursor = db.rawQuery(qurey, null);
				short storeID = 2;
				short categoryID = 0;
				if (cursor.moveToFirst()) {

					do {
						// The fourth column of each breeding record is taken as the item id.
						short vsID = cursor.getShort(3);
						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(storeID, categoryID, vsID);
						if (storeVirtualItem != null) {
							if (!storeVirtualItem.isLocal() && storeVirtualItem.getPath().equals("")) {
								if (!list.contains(storeVirtualItem)) {
									list.add(storeVirtualItem);
								}
							}
						}
					} while (cursor.moveToNext());
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				// Second pass: the seventh column of each cage row holds an item id as text; an
				// empty value means the cage holds no item and is skipped.
				qurey = "select * from fl_breedfish_";
				cursor = db.rawQuery(qurey, null);
				if (cursor.moveToFirst()) {
					StoreModel storemodel = Gapi.getInstance().getStoreModel((short) 2);
					StoreCategoryModel storecategorymodel = storemodel.getStoreCatogoryModel((short) 0);

					do {
						String visibleID = cursor.getString(6);
						if (!visibleID.equals("")) {
							IStoreItemModel iStoreItemModel = storecategorymodel.getStoreItemModel(TapFishUtil.parseShort(visibleID));
							String fish1ParentID;
							String fish2ParentID;
							// Parent ids come from the full StoreVirtualItem when its model is
							// loaded, otherwise from the breed proxy, turned into text in both
							// cases so they can be parsed below.
							if (iStoreItemModel != null) {
								if (iStoreItemModel.isModelPresent()) {
									StoreVirtualItem storevirtualitem = (StoreVirtualItem) iStoreItemModel.getModel();
									fish1ParentID = storevirtualitem.getParentX();
									fish2ParentID = storevirtualitem.getParentY();

								} else {
									StoreVirtualItemBreededProxy storevirtualitembreedproxy = (StoreVirtualItemBreededProxy) iStoreItemModel;
									fish1ParentID = Short.toString(storevirtualitembreedproxy.getParentX());
									fish2ParentID = Short.toString(storevirtualitembreedproxy.getParentY());
								}

								// Attach the matching model to the proxy if it has none yet.
								if (!iStoreItemModel.isModelPresent()) {
									StoreVirtualItemBreededProxy storevirtualitembreedproxy = (StoreVirtualItemBreededProxy) iStoreItemModel;
									// Candidates come from BreedLabTab's combinations for the two
									// parents; the one whose visible id equals the proxy's becomes
									// its model, the last match winning if several share that id.
									ArrayList<StoreItemModel> storeItems = BreedLabTab.getBreededCombination(Short.parseShort(fish1ParentID), Short.parseShort(fish2ParentID));
									if (storeItems != null && !storeItems.isEmpty()) {
										for (int i = 0; i < storeItems.size(); i++) {
											if (storeItems.get(i).getVisible_id() == storevirtualitembreedproxy.getVisible_id()) {
												storevirtualitembreedproxy.setModel(storeItems.get(i));
											}
										}
									}
								}

								// The model, possibly just attached, is resolved again by its
								// visible id in store 2, category 0; a proxy that still has no
								// model gives null and is skipped.
								StoreVirtualItem vs = (StoreVirtualItem) iStoreItemModel.getModel();
								vs = vs == null ? null : TapFishUtil.getVirtualItem(storeID, categoryID, vs.getVisible_id());
								if (vs != null) {
									if (!vs.isLocal() && vs.getPath().equals("")) {
										if (!list.contains(vs)) {
											list.add(vs);
										}
									}
								}
							} else {
								GapiLog.i("breed", "virtual item null");
							}
						}

					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}
		return list;
	}

	/**
	 * Tops up fl_breedfish_ to numcages rows and never removes any. With 3 rows and numcages 5,
	 * two rows are inserted, each with aviary_status 701, price 0, parent and child ids of "0" and
	 * time 0. Each insert is its own statement outside a transaction, so an exception partway
	 * leaves the cages added so far.
	 */
	@Override
	public void runUpgradeBreedingLabScript(int numcages) {
		try {
			if (db != null && db.isOpen()) {
				String qurey = "select Count(*) from fl_breedfish_";
				Cursor cursor = db.rawQuery(qurey, null);
				// COUNT(*) returns one row, so this branch runs and closes the cursor whenever the
				// query succeeds.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int dbCount = cursor.getInt(0);
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (dbCount < numcages) {
						int newCagesToCreate = numcages - dbCount;
						while (newCagesToCreate > 0) {
							String query = "insert into fl_breedfish_(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							newCagesToCreate--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
	}

	/**
	 * Same top-up as runUpgradeBreedingLabScript, against fl_mysteryBreedTanks_.
	 */
	@Override
	public void runUpgradeMysteryBreedingLabScript(int numcages) {
		try {
			if (db != null && db.isOpen()) {
				String qurey = "select Count(*) from fl_mysteryBreedTanks_";
				Cursor cursor = db.rawQuery(qurey, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int dbCount = cursor.getInt(0);
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (dbCount < numcages) {
						int newCagesToCreate = numcages - dbCount;
						while (newCagesToCreate > 0) {
							String query = "insert into fl_mysteryBreedTanks_(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,1,\"0\",\"0\",\"0\",0,1)";
							db.execSQL(query);
							newCagesToCreate--;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
	}

	@Override
	public ArrayList<BreedingTank> populateAllMysteryCages() {
		return populateAllCages("fl_mysteryBreedTanks_");
	}

	@Override
	public boolean updateMysteryBreedTank(int id, BreedingTank breedDB) {
		return updateBreedTank("fl_mysteryBreedTanks_", id, breedDB);

	}

	@Override
	public boolean setMysteryCageUnlockedAndUpdateUser(int id, BreedingTank breedDB) {
		boolean success = false;
		if (db != null) {
			try {
				if (db.isOpen()) {
					db.beginTransaction();
					success = setBreedingCageUnlocked("fl_mysteryBreedTanks_", id, breedDB);
					UserManager.getInstance().updateUser();
					db.setTransactionSuccessful();
				}
			} catch (Exception excep) {
				GapiLog.e("UserDBHelper", excep);
				success = false;

			} finally {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return success;
	}

	/**
	 * Counts rows whose aviary_status is anything but 700; cages created by
	 * runUpgradeBreedingLabScript carry 701 and so are counted.
	 */
	@Override
	public int getNumberOfBreedUnlockedTanks() {
		Cursor cursor = null;
		int breedTankCount = 0;
		try {
			if (db != null && db.isOpen()) {
				String query1 = "select Count(*) from fl_breedfish_ where aviary_status!= 700";
				cursor = db.rawQuery(query1, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					breedTankCount = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return breedTankCount;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return breedTankCount;
	}

	/**
	 * Same count as getNumberOfBreedUnlockedTanks, against fl_mysteryBreedTanks_.
	 */
	@Override
	public int getNumOfMystryBreedUnlockedTanks() {

		Cursor cursor = null;
		int breedTankCount = 0;
		try {
			if (db != null && db.isOpen()) {
				String query1 = "select Count(*) from fl_mysteryBreedTanks_ where aviary_status!= 700";
				cursor = db.rawQuery(query1, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					breedTankCount = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return breedTankCount;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return breedTankCount;

	}

	/**
	 * Counterpart of populateBreedAbleFish: one row per distinct item, plain FishDB objects, no
	 * category filter, and only limited-breedable items kept. The sorted list is returned rather
	 * than stored. Returns null when the database is closed; on an exception it returns the list
	 * built so far, or null if the query itself failed.
	 */
	@Override
	public ArrayList<FishDB> populateMysteryBreedAbleFish() {
		Cursor cursor = null;
		ArrayList<FishDB> ownedFishes = null;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("select * from ");
				selectQuery.append("fl_event_fish_");
				selectQuery.append(" group by store_id,category_id,virtualitem_id");

				cursor = db.rawQuery(selectQuery.toString(), null);
				ownedFishes = new ArrayList<FishDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					int PrimaryKeyColIdx = cursor.getColumnIndex("primaryKey");
					int nameColIdx = cursor.getColumnIndex("name");
					int birthTimeColIdx = cursor.getColumnIndex("birth_time");
					int lastFedTimeColIdx = cursor.getColumnIndex("last_fed_time");
					int isBreedableColIdx = cursor.getColumnIndex("is_breedable");
					int tankIdColIdx = cursor.getColumnIndex("tank_id");
					int storeIdColIdx = cursor.getColumnIndex("store_id");
					int categoryIdColIdx = cursor.getColumnIndex("category_id");
					int virtualItemIdColIdx = cursor.getColumnIndex("virtualitem_id");
					int isBubbleFishColIdx = cursor.getColumnIndex("is_bubble_fish");
					do {
						FishDB fishDb;

						fishDb = new FishDB();
						fishDb.primaryKey = cursor.getInt(PrimaryKeyColIdx);
						fishDb.name = cursor.getString(nameColIdx);
						fishDb.birthTime = cursor.getLong(birthTimeColIdx);
						fishDb.lastFedTime = cursor.getLong(lastFedTimeColIdx);
						fishDb.isBreedable = cursor.getInt(isBreedableColIdx);
						fishDb.tankID = cursor.getInt(tankIdColIdx);
						fishDb.storeID = cursor.getShort(storeIdColIdx);
						fishDb.categoryID = cursor.getShort(categoryIdColIdx);
						fishDb.virtualItemID = cursor.getShort(virtualItemIdColIdx);
						try {
							fishDb.isBubbleFish = cursor.getInt(isBubbleFishColIdx);
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}
						// Keeps only limited-breedable items, the ones populateBreedAbleFish
						// drops.
						StoreVirtualItem vItem = TapFishUtil.getVirtualItem(fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
						if (vItem != null) {
							if (vItem.isLimitedBreedable()) {
								ownedFishes.add(fishDb);
							}
						}
					} while (cursor.moveToNext());
				}

				Collections.sort(ownedFishes, new UserDBHelper.Comparetor());
				return ownedFishes;
			}

		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return ownedFishes;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Counts entries for which the base class virtualItemExists finds the item's store, category
	 * and item ids. The first entry with no item, category or store ends the count, so later
	 * entries are not checked; [found, null, found] gives 1. A null or empty list gives 0.
	 */
	@Override
	public int countAllExistingVirtualItems(ArrayList<StoreVirtualItem> listOfVirtualItems) {
		int numExistingInGame = 0;
		if (listOfVirtualItems != null && listOfVirtualItems.size() > 0) {
			StoreVirtualItem vitem = null;
			StoreModel store = null;
			StoreCategoryModel category = null;
			for (int i = 0; i < listOfVirtualItems.size(); i++) {

				vitem = listOfVirtualItems.get(i);
				if (vitem == null) {
					break;
				}

				category = vitem.getCategory();
				if (category == null) {
					break;
				}

				store = category.getStore();
				if (store == null) {
					break;
				}

				if (virtualItemExists(store.visible_id, category.visible_id, vitem.visible_id)) {
					numExistingInGame++;
				}
			}
		}
		return numExistingInGame;
	}

	/**
	 * Synchronized on this helper; the three ids are bound as text against fl_event_fish_.
	 */
	@Override
	public synchronized boolean fishExists(String store_id, String category_id, String item_id) {
		Cursor cursor = null;
		boolean exists = false;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder selectQuery = new StringBuilder();

				selectQuery.append("select * from ");
				selectQuery.append("fl_event_fish_");
				selectQuery.append(" where store_id = ? and category_id = ? and virtualitem_id = ? ");

				cursor = db.rawQuery(selectQuery.toString(), new String[] { store_id, category_id, item_id });

				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * The ids are written into the SQL text rather than bound, so each must be a numeric string
	 * for the query to parse.
	 */
	@Override
	public synchronized boolean decorationExists(String store_id, String category_id, String item_id) {
		Cursor cursor = null;
		boolean exists = false;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder selectQuery = new StringBuilder();

				selectQuery.append("select * from ").append("fl_event_decoration_");
				selectQuery.append(" where store_id = ").append(store_id);
				selectQuery.append(" and category_id = ").append(category_id);
				selectQuery.append(" and virtualitem_id = ").append(item_id);
				cursor = db.rawQuery(selectQuery.toString(), null);

				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * Same check as decorationExists, against fl_event_plant_.
	 */
	@Override
	public synchronized boolean plantExists(String store_id, String category_id, String item_id) {
		Cursor cursor = null;
		boolean exists = false;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("select * from ").append("fl_event_plant_");
				selectQuery.append(" where store_id = ").append(store_id);
				selectQuery.append(" and category_id = ").append(category_id);
				selectQuery.append(" and virtualitem_id = ").append(item_id);
				cursor = db.rawQuery(selectQuery.toString(), null);

				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * Counts by virtualitem_id alone, across all stores, categories and tanks.
	 */
	@Override
	public int getCountofFish(String childVId) {
		Cursor cursor = null;
		int ResultentFish = 0;
		try {
			if (db != null && db.isOpen()) {

				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("SELECT count(*) FROM ");
				selectQuery.append("fl_event_fish_");
				selectQuery.append(" where virtualitem_id = ?");

				cursor = db.rawQuery(selectQuery.toString(), new String[] { childVId });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ResultentFish = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ResultentFish;
	}

	/**
	 * Positions 0 to 12 map to the key, name, background, the three care times, the lock flag, the
	 * three shower fields, max z-index, temperature and type, so a change in column order would
	 * misassign them. Null when the database is closed, an empty list for no rows.
	 */
	@Override
	public ArrayList<TankDB> getTanks() {
		Cursor cursor = null;
		ArrayList<TankDB> tankDbList = null;

		if (db != null && db.isOpen()) {
			try {
				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("select * from ");
				selectQuery.append("fl_event_tank_");

				cursor = db.rawQuery(selectQuery.toString(), null);
				tankDbList = new ArrayList<TankDB>(cursor.getCount() + 1);

				if (cursor.moveToFirst()) {
					do {
						TankDB tankDb = new TankDB();

						tankDb.primarykey = cursor.getInt(0);
						tankDb.name = cursor.getString(1);
						tankDb.background = cursor.getInt(2);

						tankDb.lastCleanTime = cursor.getLong(3);
						tankDb.lastLoveTime = cursor.getLong(4);
						tankDb.lastTappedTime = cursor.getLong(5);

						tankDb.isLocked = cursor.getInt(6);
						tankDb.showerItem = cursor.getInt(7);
						tankDb.showerEnable = cursor.getInt(8);
						tankDb.showerItemCategory = cursor.getInt(9);
						tankDb.maxZIndex = cursor.getInt(10);
						tankDb.temperatureAdjustment = cursor.getInt(11);
						tankDb.tankType = cursor.getInt(12);

						tankDbList.add(tankDb);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return tankDbList;
	}

	/**
	 * Rewrites every column but the key on the row with the tank's primarykey; false when no such
	 * row exists.
	 */
	@Override
	public boolean updateTank(Tank tank) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				TankDB tankDb = TankDB.TankToTankDB(tank);
				ContentValues values = new ContentValues();

				values.put("name", tankDb.name);
				values.put("background", tankDb.background);
				values.put("last_cleaned", tankDb.lastCleanTime);
				values.put("last_loved", tankDb.lastLoveTime);
				values.put("last_tapped", tankDb.lastTappedTime);

				values.put("is_locked", tankDb.isLocked);

				values.put("shower_item", tankDb.showerItem);
				values.put("is_shower_enable", tankDb.showerEnable);
				values.put("shower_item_category", tankDb.showerItemCategory);
				values.put("max_z_index", tankDb.maxZIndex);
				values.put("temprature_adjustment", tankDb.temperatureAdjustment);
				values.put("tank_type", tankDb.tankType);

				int rowsEffected = db.update("fl_event_tank_", values, "primaryKey = " + tankDb.primarykey, null);

				if (rowsEffected > 0) {
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Supplies primaryKey from the tank, so the event row keeps the key the Tank already has, and
	 * unlike insertGiftTank it does not set the tank id afterwards. Only a positive row id copies
	 * the background id back and gives true.
	 */
	@Override
	public boolean insertTank(Tank tank) {
		boolean isSuccessfull = false;
		try {
			TankDB tankDb = TankDB.TankToTankDB(tank);

			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("primaryKey", tankDb.primarykey);
				values.put("name", tankDb.name);
				values.put("background", tankDb.background);
				values.put("last_cleaned", tankDb.lastCleanTime);
				values.put("last_loved", tankDb.lastLoveTime);
				values.put("last_tapped", tankDb.lastTappedTime);

				values.put("is_locked", tankDb.isLocked);

				values.put("shower_item", tankDb.showerItem);
				values.put("is_shower_enable", tankDb.showerEnable);
				values.put("shower_item_category", tankDb.showerItemCategory);
				values.put("max_z_index", tankDb.maxZIndex);
				values.put("temprature_adjustment", tankDb.temperatureAdjustment);
				values.put("tank_type", tankDb.tankType);

				int TankID = (int) db.insert("fl_event_tank_", null, values);
				if (TankID > 0) {
					tank.setBackgroundID(tankDb.background);
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Writes the plant, pre_added included, through the handle passed in; the row id becomes its
	 * key without being checked.
	 */
	@Override
	protected boolean insertPlant(Plant plant, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		if (db != null && db.isOpen()) {
			try {
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				ContentValues values = new ContentValues();

				values.put("positionx", plantDb.getPositionX());
				values.put("positiony", plantDb.getPositionY());
				values.put("direction", plantDb.getDirection());
				values.put("tank_id", plantDb.getTankID());
				values.put("store_id", plantDb.getStoreID());
				values.put("category_id", plantDb.getCategoryID());
				values.put("virtualitem_id", plantDb.getVirtualItemID());
				values.put("z_index", plantDb.getZIndex());
				values.put("scaledx", plantDb.getScaledX());
				values.put("scaledy", plantDb.getScaledY());
				values.put("pre_added", plantDb.getIsPreAdded());

				int primaryKey = (int) db.insert("fl_event_plant_", null, values);
				plant.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * Writes to the unprefixed Fish table through the base helper's insert.
	 */
	public boolean insertGiftFish(Fish fish) {
		return super.insertFish(fish, db);
	}

	/**
	 * Gift plants go to the unprefixed Plant table, without pre_added, through the private
	 * overload using the field db.
	 */
	public boolean insertGiftPlant(Plant plant) {
		return insertGiftPlant(plant, db);
	}

	private boolean insertGiftPlant(Plant plant, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		if (db != null && db.isOpen()) {
			try {
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				ContentValues values = new ContentValues();
				values.put("positionx", plantDb.getPositionX());
				values.put("positiony", plantDb.getPositionY());
				values.put("direction", plantDb.getDirection());
				values.put("tank_id", plantDb.getTankID());
				values.put("store_id", plantDb.getStoreID());
				values.put("category_id", plantDb.getCategoryID());
				values.put("virtualitem_id", plantDb.getVirtualItemID());
				values.put("z_index", plantDb.getZIndex());
				values.put("scaledx", plantDb.getScaledX());
				values.put("scaledy", plantDb.getScaledY());

				int primaryKey = (int) db.insert("Plant", null, values);
				plant.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * Same columns as insertShowerDecoration plus pre_added, written through the handle passed in.
	 */
	@Override
	public boolean insertDecoration(Decoration decoration, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		if (db != null && db.isOpen()) {
			try {
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();

				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction", decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());

				values.put("is_special_decoration", decorationDb.getIsSpecialDecoration());
				values.put("destinationx", decorationDb.getDestinationX());
				values.put("destinationy", decorationDb.getDestinationY());
				values.put("pre_added", decorationDb.getIsPreAdded());

				int primaryKey = (int) db.insert("fl_event_decoration_", null, values);
				decoration.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * Writes to the unprefixed Decoration table and leaves out the special-decoration, destination
	 * and pre_added columns.
	 */
	public boolean insertGiftDecoration(Decoration decoration) {
		return insertGiftDecoration(decoration, db);
	}

	private boolean insertGiftDecoration(Decoration decoration, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		if (db != null && db.isOpen()) {
			try {
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();

				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction", decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());

				int primaryKey = (int) db.insert("Decoration", null, values);
				decoration.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * The creation_time stored here is the value FixTimeProblem checks against its range.
	 */
	@Override
	public boolean insertFoodBrick(FoodBrick foodBrick) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);

				ContentValues values = new ContentValues();
				values.put("positionx", foodBrickDb.getPositionX());
				values.put("positiony", foodBrickDb.getPositionY());
				values.put("creation_time", foodBrickDb.getCreationTime());
				values.put("tank_id", foodBrickDb.getTankID());
				values.put("store_id", foodBrickDb.getStoreID());
				values.put("category_id", foodBrickDb.getCategoryID());
				values.put("virtualitem_id", foodBrickDb.getVirtualItemID());
				values.put("scaledx", foodBrickDb.getScaledX());
				values.put("scaledy", foodBrickDb.getScaledY());

				int primaryKey = (int) db.insert("fl_event_foodbrick_", null, values);
				foodBrick.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Same columns as insertFoodBrick, written to the unprefixed FoodBrick table.
	 */
	public boolean insertGiftFoodBrick(FoodBrick foodBrick) {
		return insertGiftFoodBrick(foodBrick, db);
	}

	private boolean insertGiftFoodBrick(FoodBrick foodBrick, SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);

				ContentValues values = new ContentValues();
				values.put("positionx", foodBrickDb.getPositionX());
				values.put("positiony", foodBrickDb.getPositionY());
				values.put("creation_time", foodBrickDb.getCreationTime());
				values.put("tank_id", foodBrickDb.getTankID());
				values.put("store_id", foodBrickDb.getStoreID());
				values.put("category_id", foodBrickDb.getCategoryID());
				values.put("virtualitem_id", foodBrickDb.getVirtualItemID());
				values.put("scaledx", foodBrickDb.getScaledX());
				values.put("scaledy", foodBrickDb.getScaledY());

				int primaryKey = (int) db.insert("FoodBrick", null, values);
				foodBrick.setPrimaryKey(primaryKey);
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Rewrites position, direction, tank, item ids, z-index and scale for the plant's key;
	 * pre_added keeps its inserted value.
	 */
	@Override
	public boolean updatePlant(Plant plant) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				ContentValues values = new ContentValues();

				values.put("positionx", plantDb.getPositionX());
				values.put("positiony", plantDb.getPositionY());
				values.put("direction", plantDb.getDirection());
				values.put("tank_id", plantDb.getTankID());
				values.put("store_id", plantDb.getStoreID());
				values.put("category_id", plantDb.getCategoryID());
				values.put("virtualitem_id", plantDb.getVirtualItemID());
				values.put("z_index", plantDb.getZIndex());
				values.put("scaledx", plantDb.getScaledX());
				values.put("scaledy", plantDb.getScaledY());

				int rowsEffected = db.update("fl_event_plant_", values, "primaryKey = " + plantDb.getPrimaryKey(), null);

				if (rowsEffected > 0) {
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/**
	 * Uses insertShowerDecoration's column set, so pre_added keeps its inserted value; false when
	 * no row has the key.
	 */
	@Override
	public boolean updateDecoration(Decoration decoration) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();

				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction", decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());

				values.put("is_special_decoration", decorationDb.getIsSpecialDecoration());
				values.put("destinationx", decorationDb.getDestinationX());
				values.put("destinationy", decorationDb.getDestinationY());

				int rowsEffected = db.update("fl_event_decoration_", values, "primaryKey = " + decorationDb.getPrimaryKey(), null);

				if (rowsEffected > 0) {
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Rewrites every stored brick column, creation time included, for the brick's key.
	 */
	@Override
	public boolean updateFoodBrick(FoodBrick foodBrick) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);
				ContentValues values = new ContentValues();
				values.put("positionx", foodBrickDb.getPositionX());
				values.put("positiony", foodBrickDb.getPositionY());
				values.put("creation_time", foodBrickDb.getCreationTime());
				values.put("tank_id", foodBrickDb.getTankID());
				values.put("store_id", foodBrickDb.getStoreID());
				values.put("category_id", foodBrickDb.getCategoryID());
				values.put("virtualitem_id", foodBrickDb.getVirtualItemID());
				values.put("scaledx", foodBrickDb.getScaledX());
				values.put("scaledy", foodBrickDb.getScaledY());

				int rowsEffected = db.update("fl_event_foodbrick_", values, "primaryKey = " + foodBrickDb.getPrimaryKey(), null);
				if (rowsEffected > 0) {
					isSuccessfull = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/**
	 * The conversion to PlantDB only supplies the primary key. True means no exception, not that a
	 * row was removed; deleteDecoration and deleteFoodBrick work the same way.
	 */
	@Override
	public boolean deletePlant(Plant plant) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				db.delete("fl_event_plant_", "primaryKey = ?", new String[] { String.valueOf(plantDb.getPrimaryKey()) });
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	@Override
	public boolean deleteDecoration(Decoration decoration) {
		boolean isSuccessfull = false;
		try {
			if (db != null && db.isOpen()) {
				DecorationDB decorationDB = DecorationDB.DecorationToDecorationDB(decoration);

				db.delete("fl_event_decoration_", "primaryKey = ?", new String[] { String.valueOf(decorationDB.getPrimaryKey()) });
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	@Override
	public boolean deleteFoodBrick(FoodBrick foodBrick) {
		boolean isSuccessfull = false;
		try {

			if (db != null && db.isOpen()) {
				FoodBrickDB foodBrickDb = FoodBrickDB.FoodBrickToFoodBrickDB(foodBrick);
				db.delete("fl_event_foodbrick_", "primaryKey = ?", new String[] { String.valueOf(foodBrickDb.getPrimaryKey()) });
				isSuccessfull = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			isSuccessfull = false;
		}
		return isSuccessfull;
	}

	/**
	 * Reads thirteen positional columns into FolkloreFishDB, pre_added last at index 12, for the
	 * tank id bound as an argument.
	 */
	@Override
	public ArrayList<FishDB> getFishes(int tankID) {
		Cursor cursor = null;
		ArrayList<FishDB> fishDbList = null;

		if (db != null && db.isOpen()) {
			try {
				String selectQuery = "select * from fl_event_fish_ where   tank_id = ? ";

				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(tankID) });

				fishDbList = new ArrayList<FishDB>(cursor.getCount() + 1);

				if (cursor.moveToFirst()) {
					do {
						FolkloreFishDB fishDb = new FolkloreFishDB();

						fishDb.primaryKey = cursor.getInt(0);
						fishDb.name = cursor.getString(1);
						fishDb.birthTime = cursor.getLong(2);
						fishDb.lastFedTime = cursor.getLong(3);
						fishDb.isBreedable = cursor.getInt(4);
						fishDb.tankID = cursor.getInt(5);
						fishDb.storeID = cursor.getShort(6);
						fishDb.categoryID = cursor.getShort(7);
						fishDb.virtualItemID = cursor.getShort(8);
						fishDb.isBubbleFish = cursor.getInt(9);
						fishDb.isDummyFish = cursor.getInt(10);
						fishDb.isDancingFish = cursor.getInt(11);
						fishDb.isPreAdded = cursor.getInt(12);
						fishDbList.add(fishDb);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return fishDbList;
	}

	/**
	 * Ordered by ascending primaryKey. Positions are not read, z-index is read with getShort, and
	 * column 11 supplies the pre-added flag.
	 */
	@Override
	public ArrayList<PlantDB> getPlants(int tankID) {
		Cursor cursor = null;
		ArrayList<PlantDB> plantDbList = null;

		if (db != null && db.isOpen()) {
			try {
				String selectQuery = "select * from fl_event_plant_ where  tank_id=" + tankID + " order by primaryKey";

				cursor = db.rawQuery(selectQuery, null);
				plantDbList = new ArrayList<PlantDB>(cursor.getCount() + 1);

				if (cursor.moveToFirst()) {
					do {
						PlantDB plantDb = new PlantDB();
						plantDb.setPrimaryKey(cursor.getInt(0));
						plantDb.setScaledX(cursor.getInt(9));
						plantDb.setScaledY(cursor.getInt(10));
						plantDb.setDirection(cursor.getInt(3));
						plantDb.setTankID(cursor.getInt(4));
						plantDb.setStoreID(cursor.getShort(5));
						plantDb.setCategoryID(cursor.getShort(6));
						plantDb.setVirtualItemID(cursor.getShort(7));
						plantDb.setZIndex(cursor.getShort(8));
						plantDb.setIsPreAdded(cursor.getInt(11));
						plantDbList.add(plantDb);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return plantDbList;
	}

	/**
	 * Unlike the other getters there is no ORDER BY and no extra list slot. Positions are not
	 * read, and creation_time is read with getInt.
	 */
	@Override
	protected ArrayList<FoodBrickDB> getFoodBricks(int tankID, SQLiteDatabase db) {
		Cursor cursor = null;
		ArrayList<FoodBrickDB> foodBrickDbList = null;

		if (db != null && db.isOpen()) {
			try {
				String selectQuery = "select * from fl_event_foodbrick_ where  tank_id=" + tankID;

				cursor = db.rawQuery(selectQuery, null);
				foodBrickDbList = new ArrayList<FoodBrickDB>(cursor.getCount());

				if (cursor.moveToFirst()) {
					do {
						FoodBrickDB foodBrickDb = new FoodBrickDB();

						foodBrickDb.setPrimaryKey(cursor.getInt(0));
						foodBrickDb.setScaledX(cursor.getInt(8));
						foodBrickDb.setScaledY(cursor.getInt(9));
						foodBrickDb.setCreationTime(cursor.getInt(3));
						foodBrickDb.setTankID(cursor.getInt(4));
						foodBrickDb.setStoreID(cursor.getShort(5));
						foodBrickDb.setCategoryID(cursor.getShort(6));
						foodBrickDb.setVirtualItemID(cursor.getShort(7));

						foodBrickDbList.add(foodBrickDb);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return foodBrickDbList;
	}

	/**
	 * Columns are found by name, so unlike getPlants this getter does not depend on column order.
	 * pre_added goes to setIsAdded; positions are not read.
	 */
	@Override
	public ArrayList<DecorationDB> getDecorations(int tankID) {
		Cursor cursor = null;
		ArrayList<DecorationDB> decorationDbList = null;

		if (db != null && db.isOpen()) {
			try {
				String Query = "select * from fl_event_decoration_ where  tank_id=" + tankID + " order by primaryKey";

				cursor = db.rawQuery(Query, null);
				decorationDbList = new ArrayList<DecorationDB>(cursor.getCount() + 1);

				if (cursor.moveToFirst()) {
					do {
						DecorationDB decorationDb = new DecorationDB();
						decorationDb.setPrimaryKey(cursor.getInt(cursor.getColumnIndex("primaryKey")));
						decorationDb.setScaledX(cursor.getInt(cursor.getColumnIndex("scaledx")));
						decorationDb.setScaledY(cursor.getInt(cursor.getColumnIndex("scaledy")));
						decorationDb.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
						decorationDb.setTankID(cursor.getInt(cursor.getColumnIndex("tank_id")));
						decorationDb.setStoreID(cursor.getShort(cursor.getColumnIndex("store_id")));
						decorationDb.setCategoryID(cursor.getShort(cursor.getColumnIndex("category_id")));
						decorationDb.setVirtualItemID(cursor.getShort(cursor.getColumnIndex("virtualitem_id")));
						decorationDb.isShowerAble(cursor.getInt(cursor.getColumnIndex("is_shower_able")));
						decorationDb.setZIndex(cursor.getInt(cursor.getColumnIndex("z_index")));

						decorationDb.setIsSpecialDecoration(cursor.getInt(cursor.getColumnIndex("is_special_decoration")));
						decorationDb.setDestinationX(cursor.getInt(cursor.getColumnIndex("destinationx")));
						decorationDb.setDestinationY(cursor.getInt(cursor.getColumnIndex("destinationy")));
						decorationDb.setIsAdded(cursor.getInt(cursor.getColumnIndex("pre_added")));
						decorationDbList.add(decorationDb);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return decorationDbList;
	}

	/**
	 * Returns the key of one plant matching item and tank, or -1 when none; with several matches
	 * the first row returned wins.
	 */
	@Override
	public int getPlant(int storeID, int categoryID, int virtualItemID, int tankID) {
		Cursor cursor = null;
		int PlantID = -1;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select primaryKey from fl_event_plant_ where store_id = " + storeID + " AND category_id = " + categoryID + " AND virtualitem_id = " + virtualItemID + " AND tank_id = " + tankID;
				cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					PlantID = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return PlantID;
	}

	/**
	 * No tank filter, so a matching brick in any tank counts.
	 */
	@Override
	public int getBrick(int storeID, int categoryID, int virtualItemID) {
		Cursor cursor = null;
		int BrickID = -1;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select primaryKey from fl_event_foodbrick_ where store_id = " + storeID + " AND category_id = " + categoryID + " AND virtualitem_id = " + virtualItemID;
				cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return BrickID;
	}

	/**
	 * Returns any brick of the store, in any tank, or -1.
	 */
	@Override
	public int getBrick(int storeID) {
		Cursor cursor = null;
		int BrickID = -1;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select primaryKey from fl_event_foodbrick_ where store_id = " + storeID;
				cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return BrickID;
	}

	/**
	 * Same lookup as getPlant, against fl_event_decoration_.
	 */
	@Override
	public int getDecoration(int storeID, int categoryID, int virtualItemID, int tankID) {
		Cursor cursor = null;
		int DecorationID = -1;
		try {
			if (db != null && db.isOpen()) {
				String selectQuery = "select primaryKey from fl_event_decoration_ where store_id = " + storeID + " AND category_id = " + categoryID + " AND virtualitem_id = " + virtualItemID + " AND tank_id = " + tankID;
				cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					DecorationID = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return DecorationID;
	}

	/**
	 * Deletes the tank's fish, decorations, plants and food bricks and then the tank row in one
	 * transaction; an exception from any delete rolls back all five.
	 */
	@Override
	public boolean deleteCompleteTankbyID(int tankID) {
		boolean isTankDeleted = false;
		if (db != null) {
			try {
				if (db.isOpen()) {
					db.beginTransaction();

					db.delete("fl_event_fish_", "tank_id = ?", new String[] { String.valueOf(tankID) });
					db.delete("fl_event_decoration_", "tank_id = ?", new String[] { String.valueOf(tankID) });
					db.delete("fl_event_plant_", "tank_id = ?", new String[] { String.valueOf(tankID) });
					db.delete("fl_event_foodbrick_", "tank_id = ?", new String[] { String.valueOf(tankID) });
					db.delete("fl_event_tank_", "primaryKey = ?", new String[] { String.valueOf(tankID) });
					isTankDeleted = true;

					db.setTransactionSuccessful();
				}
			} catch (Exception excep) {
				isTankDeleted = false;
				GapiLog.e("UserDBHelper", excep);
			} finally {
				if (db.isOpen()) {
					db.endTransaction();
				}
			}
		}
		return isTankDeleted;
	}

	/**
	 * Picks the table from storeId after a cast to byte, so only the low eight bits count and 258
	 * behaves as 2. Store 1 checks the unprefixed Background table, 2 and 5 both check
	 * fl_event_fish_, 4 decorations, 6 plants and 7 food bricks. True when any row has the item
	 * id.
	 */
	@Override
	public boolean db_isVirtualItemPresentInGameState(int objectId, int storeId) {
		String query = "";
		switch ((byte) storeId) {
		case 1:
			query = "SELECT * FROM Background WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		case 2:
			query = "SELECT * FROM fl_event_fish_ WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		case 4:
			query = "SELECT * FROM fl_event_decoration_ WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		case 5:
			query = "SELECT * FROM fl_event_fish_ WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		case 6:
			query = "SELECT * FROM fl_event_plant_ WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		case 7:
			query = "SELECT * FROM fl_event_foodbrick_ WHERE virtualitem_id=" + objectId + " AND store_id=" + storeId;
			break;
		default:
			break;
		}
		boolean isPresent = false;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					isPresent = true;
				}
			}
		} catch (Exception ex) {
			GapiLog.e("UserDBHelper", ex);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return isPresent;
	}

	/**
	 * Unlike the other list getters, the list is created only after moveToFirst, so an empty table
	 * gives null just as a closed database does.
	 */
	public ArrayList<CollectedItemDB> getCollections() {
		Cursor cursor = null;
		ArrayList<CollectedItemDB> collectedItemsDbList = null;
		if (db != null && db.isOpen()) {
			try {
				StringBuilder selectQuery = new StringBuilder();
				selectQuery.append("select * from ");
				selectQuery.append("fl_event_collected_items_");

				cursor = db.rawQuery(selectQuery.toString(), null);

				if (cursor.moveToFirst()) {
					collectedItemsDbList = new ArrayList<CollectedItemDB>(cursor.getCount() + 1);
					do {
						CollectedItemDB collectedItemsDB = new CollectedItemDB();

						collectedItemsDB.setPrimaryKey(cursor.getInt(cursor.getColumnIndex("primaryKey")));
						collectedItemsDB.setCollectionId(cursor.getInt(cursor.getColumnIndex("collection_id")));
						collectedItemsDB.setArtifactId(cursor.getInt(cursor.getColumnIndex("artifact_id")));
						collectedItemsDB.setCount(cursor.getInt(cursor.getColumnIndex("count")));

						collectedItemsDbList.add(collectedItemsDB);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return collectedItemsDbList;
	}

}
