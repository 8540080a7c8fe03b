package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Database helper for a neighbor's database: reads and writes the
 * user and inventory tables.
 */
public class NeighborDBHelper implements  IExceptionDbHandler, IEventStateDatabaseHandler
{
	//sqliteDatabase object
	private SQLiteDatabase db = null;
	//ArrayList object to hold the inventoryitems
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();
	
	/**
	 * Loads the neighbor details from neighbor db it returns the '
	 * UserDb object
	 * @return
	 * UserDB object, or null if it could not be loaded
	 */
	public UserDB loadNeighbor()
	{
		Cursor cursor = null;
		UserDB userDbObj = null;
		try
		{
			// Returns null without querying when no database is open, so callers must treat null
			// as "nothing loaded" rather than an error.
			if(db==null||!db.isOpen())
			{
				return userDbObj;
			}
			final StringBuilder builder = new StringBuilder();
			builder.append("select * from ");
			builder.append("User");
			cursor = db.rawQuery(builder.toString(), null);
			// An empty User table also yields null. Only the first row is read; any further rows
			// are ignored.
			if (!cursor.moveToFirst()) 
			{
				return userDbObj;
			}
			// getColumnIndex gives -1 for a missing column. The getter for that index then throws,
			// the catch below runs, and the whole load returns null instead of a partly filled
			// object.
			final int primaryKey = cursor.getColumnIndex("primaryKey");
			final int coins  = cursor.getColumnIndex("coins");
			final int bucks = cursor.getColumnIndex("bucks");
			final int experience = cursor.getColumnIndex("experience");
			final int selectedTankID = cursor.getColumnIndex("selected_tank_id");
			final int level = cursor.getColumnIndex("level");
			final int purchasedCoins = cursor.getColumnIndex("purchasedcoins");
			final int purchaseBucks = cursor.getColumnIndex("purchasedbucks");
			final int offerCoins = cursor.getColumnIndex("offercoins");
			final int offerBucks = cursor.getColumnIndex("offerbucks");
			final int deductedCoins = cursor.getColumnIndex("deductedcoins");
			final int deductedBucks = cursor.getColumnIndex("deductedbucks");
			final int lastVisitedTime = cursor.getColumnIndex("last_visited");
			final int databaseVersion = cursor.getColumnIndex("database_version");
			final int invitaionCount = cursor.getColumnIndex("invitationccceptcount");
			final int happinessVisitFrequency = cursor.getColumnIndex("happiness_visit_frequency");
			final int userGameDetails = cursor.getColumnIndex("gamedetails");
			final int lastLoginRewardTime = cursor.getColumnIndex("last_login_reward_time");
			
			userDbObj = new UserDB();

			userDbObj.setPrimaryKey(cursor.getInt(primaryKey));
			userDbObj.setCoins(cursor.getLong(coins));
			userDbObj.setBucks(cursor.getLong(bucks));
			userDbObj.setExperience(cursor.getLong(experience));
			userDbObj.setSelectedTankID(cursor.getInt(selectedTankID));
			userDbObj.setLevel(cursor.getInt(level));
			userDbObj.setPurchaseCoins(cursor.getLong(purchasedCoins));
			userDbObj.setPurchaseBucks(cursor.getLong(purchaseBucks));
			userDbObj.setOfferCoins(cursor.getLong(offerCoins));
			userDbObj.setOfferBucks(cursor.getLong(offerBucks));
			userDbObj.setDeductedCoins(cursor.getLong(deductedCoins));
			userDbObj.setDeductedBucks(cursor.getLong(deductedBucks));
			userDbObj.setLastVisitedTime(cursor.getLong(lastVisitedTime));
			userDbObj.setDatabaseVersion(cursor.getString(databaseVersion));
			userDbObj.setInvitationAcceptCount(cursor.getInt(invitaionCount));
			userDbObj.setHappinessVisitFrequency(cursor.getString(happinessVisitFrequency));
			// The gamedetails column goes through setChowkidar here and comes back through
			// getChowkidar in updateUser.
			userDbObj.setChowkidar(cursor.getString(userGameDetails));
			userDbObj.setLastLoginRewardTime(cursor.getLong(lastLoginRewardTime));
		}
		catch(Exception e)
		{
			// Any failure discards the object built so far, so the caller never gets a partly
			// loaded user.
			GapiLog.e("NeighborDBHelper", e);
			userDbObj = null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return userDbObj;
	}

	/**
	 * Updates the neighbor record in the neighbor db
	 * @param userDB
	 * neighbor object
	 * @return
	 * true if updated successfully else false
	 */
	public boolean updateUser(UserDB userDB)
	{
		// Uses the helper's own db field. If that field is null or closed, the result is false and
		// nothing is written.
		return updateUser(userDB, db);
	}	

	/**
	 * updates the neighbor record in the neighbor db
	 * @param userDB
	 * neighbor object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true if updated successfully else false
	 */
	public synchronized boolean updateUser(UserDB userDB, SQLiteDatabase db)
	{
		boolean updated = false;
		try
		{
			// A null or closed database returns false without touching any table.
			if(db!=null)
			{
				if(db.isOpen())
				{
					final ContentValues contentValues = new ContentValues();
					contentValues.put("coins", userDB.getCoins());
					contentValues.put("bucks", userDB.getBucks());
					contentValues.put("experience", userDB.getExperience());
					contentValues.put("selected_tank_id", userDB.getSelectedTankID());
					contentValues.put("level", userDB.getLevel());
					contentValues.put("purchasedcoins", userDB.getPurchaseCoins());
					contentValues.put("purchasedbucks", userDB.getPurchaseBucks());
					contentValues.put("offercoins", userDB.getOfferCoins());
					contentValues.put("offerbucks", userDB.getOfferBucks());
					contentValues.put("deductedcoins", userDB.getDeductedCoins());
					contentValues.put("deductedbucks", userDB.getDeductedBucks());
					contentValues.put("last_visited", userDB.getLastVisitedTime());
					contentValues.put("database_version", userDB.getDatabaseVersion());
					contentValues.put("happiness_visit_frequency", userDB.getHappinessVisitFrequency());
					contentValues.put("invitationccceptcount", userDB.getInvitationAcceptCount());
					contentValues.put("gamedetails", userDB.getChowkidar());
					contentValues.put("last_login_reward_time", userDB.getLastLoginRewardTime());
					// The primary key is used only in the where clause and is never written. The
					// result is true only when at least one row matched, so an unknown key gives
					// false.
					final int i = db.update("User", contentValues, "primaryKey = " + userDB.getPrimaryKey(), null);
					if (i > 0)
					{
						updated = true;
					}
				}
			}
		}
		catch (final Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
			updated = false;
		}
		return updated;
	}	

	/**
	 * Inserts the Fish record in to inventory db
	 * @param fish
	 * Fish Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryFish(Fish fish) 
	{
		return insertInventoryFish(fish, db); 
	}	

	/**
	 * Inserts the fish record in to db
	 * @param fish
	 * @param db
	 * @return
	 * true if inserted, 
	 * false if failed
	 */
	private boolean insertInventoryFish(Fish fish, SQLiteDatabase db) 
	{
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					// The conversion result is then changed below before it is written.
					InventoryDB inventoryDBObj = InventoryDB.FishToInventoryDB(fish);
					// The fish's inventory_created is replaced with the current game time.
					// Decoration and plant inserts keep the value set by their conversion.
					inventoryDBObj.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					// For fish, plant and food brick rows, scaledx and scaledy take the position
					// values. Only decoration rows store the scaled values.
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					// This has its own try so that a failure to read the bubble flag still inserts
					// the row. The column is then left to the table's default.
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					// success becomes true once insert returns without throwing. The returned row
					// id is cast to int and kept only on this local object.
					inventoryDBObj.setPrimaryKey((int)db.insert("Inventory", null, contentValues));
					success = true;
				}
			}
		}
		catch (final Exception e) 
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}	

	/**
	 * Inserts the Decoration fish record in to inventory db
	 * @param decoration
	 * Decoration Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryDecoration(Decoration decoration)
	{
		return insertInventoryDecoration(decoration, db);
	}

	/**
	 * Inserts the decoration record in to inventory db
	 * @param decoration
	 * Decoration Object
	 * @param db
	 * SQLiteDatabase Object
	 * @return
	 * true to indicate success else false
	 */
	private boolean insertInventoryDecoration(Decoration decoration, SQLiteDatabase db)
	{
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					// Unlike fish and food brick, inventory_created stays as the conversion set
					// it.
					InventoryDB inventoryDBObj = InventoryDB.DecorationToInventoryDB(decoration);
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					// Decoration is the only insert that writes the real scaled values instead of
					// the position.
					contentValues.put("scaledx", inventoryDBObj.getScaledX());
					contentValues.put("scaledy", inventoryDBObj.getScaledY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					//Falls back to the temp database if the given one is unavailable
					if(db==null||!db.isOpen())
					{
						db = getWriteableDatabaseObj("temp.sqlite");
					}
					//Inserts the inventoryDB into the database
					db.insert("Inventory", null, contentValues);
					success = true;
				}
			}
		}
		catch (final Exception e) {
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Inserts the Plantfish record in to inventory db
	 * @param plant
	 * Plant Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryPlant(Plant plant)
	{
		return insertInventoryPlant(plant, db);
	}


	/**
	 * Inserts the plant record in to inventory db
	 * @param plant
	 * Plant Object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true on success
	 * false otherwise
	 */
	private boolean insertInventoryPlant(Plant plant, SQLiteDatabase db)
	{
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					// inventory_created stays as the conversion set it, like decoration.
					InventoryDB inventoryDBObj = InventoryDB.PlantToInventoryDB(plant);
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					//Falls back to the temp database if the given one is unavailable
					if(db==null||!db.isOpen())
					{
						db = getWriteableDatabaseObj("temp.sqlite");
					}
					//inserts inventory into a database
					db.insert("Inventory", null, contentValues);
					success = true;
				}
			}
		}
		catch (final Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Inserts the FoodBrickFish record in to inventory db
	 * @param foodBrick
	 * FoodBrick Object
	 * @return
	 * true if saved else false
	 */
	public boolean insertInventoryFoodBrick(FoodBrick foodBrick)
	{
		return insertInventoryFoodBrick(foodBrick, db);
	}

	/**
	 * inserts the foodbrick object into a database
	 * @param foodBrick
	 * FoodBrick object
	 * @param db
	 * SQLiteDatabase object
	 * @return
	 * true to indicate success else false
	 */
	private boolean insertInventoryFoodBrick(FoodBrick foodBrick, SQLiteDatabase db) 
	{
		boolean success = false;
		try
		{
			if(db!=null)
			{
				if(db.isOpen())
				{
					InventoryDB inventoryDBObj = InventoryDB.FoodBrickToInventoryDB(foodBrick);
					// Like fish, the creation time is reset to the current game time before the
					// insert.
					inventoryDBObj.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
					final ContentValues contentValues = new ContentValues();
					contentValues.put("name", inventoryDBObj.getName());
					contentValues.put("positionx", inventoryDBObj.getPositionX());
					contentValues.put("positiony", inventoryDBObj.getPositionY());
					contentValues.put("object_created", inventoryDBObj.getObjectCreated());
					contentValues.put("last_fed_time", inventoryDBObj.getLastFedTime());
					contentValues.put("inventory_created", inventoryDBObj.getInventoryCreated());
					contentValues.put("store_id", inventoryDBObj.getStoreId());
					contentValues.put("category_id", inventoryDBObj.getCategoryId());
					contentValues.put("virtualitem_id", inventoryDBObj.getVirtualitemId());
					contentValues.put("scaledx", inventoryDBObj.getPositionX());
					contentValues.put("scaledy", inventoryDBObj.getPositionY());
					try
					{
						contentValues.put("is_bubble_fish", Integer.valueOf(inventoryDBObj.isBubbleFish()));
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
					inventoryDBObj.setPrimaryKey((int) db.insert("Inventory", null, contentValues));
					success = true;
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("NeighborDBHelper", e);
		}
		return success;
	}

	/**
	 * Retrieves the inventory items and collects the remote store items they refer to
	 * @return
	 * StoreVirtualItem ArrayList Object
	 */
	public ArrayList<StoreVirtualItem> retrieveInventoryItem()
	{
		//Returing object.
		ArrayList<StoreVirtualItem> virtualitemIds = new ArrayList<StoreVirtualItem>();
		//Cursor object
		Cursor cursor = null;
		// With no open database, the result is an empty list and itemList keeps its previous
		// contents.
		if(db!=null&&db.isOpen())
		{
			// Cleared on each call so repeated calls rebuild the item groups instead of adding to
			// them.
			itemList.clear();
			try
			{
				final StringBuilder builder = new StringBuilder();
				builder.append("select * from ");
				builder.append("Inventory");
				cursor = db.rawQuery(builder.toString(), null);
				//Items are matched by storeId, categoryId and itemId
				final Hashtable<InventoryItem, Integer> inventoryHash = new Hashtable<InventoryItem, Integer>(cursor.getCount()+1);
				// An empty table returns an empty list and leaves itemList cleared.
				if (!cursor.moveToFirst()) 
				{
					return virtualitemIds;
				}
				// Rows are grouped by their store, category and item ids. The first row of a group
				// gets count 1 and each later row adds one. For example, three rows with ids 2, 5,
				// 9 give one InventoryItem with count 3 holding three InventoryDB entries.
				do
				{
					/**
					 * Checks, wheather the particular item is already exists or not
					 */
					boolean status = true;
					final Enumeration<InventoryItem> inventoryItems = inventoryHash.keys();
					while(inventoryItems.hasMoreElements())
					{
						InventoryItem item = inventoryItems.nextElement();
						// Columns are read by position, so the Inventory table must keep this
						// order: 0 key, 1 name, 4 object created, 5 last fed, 6 inventory created,
						// 7 store, 8 category, 9 item, 10 bubble flag, 11 and 12 scaled x and y.
						// Columns 2 and 3 are not read here.
						if(item.storeId == cursor.getInt(7)&&item.categoryId == cursor.getInt(8) && 
								item.itemId == cursor.getInt(9))
						{
							status = false;
							// The running count for this group is kept as the hashtable value.
							int count = Integer.parseInt(inventoryHash.get(item).toString());
							count = count+1;
							InventoryDB inventoryDB = new InventoryDB();
							inventoryDB.setPrimaryKey(cursor.getInt(0));
							inventoryDB.setName(cursor.getString(1));
							inventoryDB.setScaledX(cursor.getInt(11));
							inventoryDB.setScaledY(cursor.getInt(12));
							inventoryDB.setObjectCreated(cursor.getLong(4));
							inventoryDB.setLastFedTime(cursor.getLong(5));
							inventoryDB.setInventoryCreated(cursor.getLong(6));
							inventoryDB.setStoreId(cursor.getShort(7));
							inventoryDB.setCategoryId(cursor.getShort(8));
							inventoryDB.setVirtualitemId(cursor.getShort(9));
							try
							{
								inventoryDB.isBubbleFish(cursor.getInt(10));
							}
							catch(Exception e)
							{
								GapiLog.e("NeighborDBHelper", e);
							}

							item.inventoryDBs.add(inventoryDB);
							// The lookup in itemList relies on InventoryItem's equals, so a
							// matching entry has its count updated rather than being added twice.
							if(itemList.contains(item))
							{
								itemList.get(itemList.indexOf(item)).count = count;
							}
							else
							{
								item.count = count;
								itemList.add(item);
							}
							inventoryHash.put(item, count);
							// Stops at the first matching group, so each row is added to exactly
							// one group.
							break;
						}
					}
					// No existing group matched, so this row starts a new group with count 1.
					if(status)
					{
						InventoryItem item = new InventoryItem();
						InventoryDB inventoryDB = new InventoryDB();
						inventoryDB.setPrimaryKey(cursor.getInt(0));
						inventoryDB.setName(cursor.getString(1));
						inventoryDB.setScaledX(cursor.getInt(11));
						inventoryDB.setScaledY(cursor.getInt(12));
						inventoryDB.setObjectCreated(cursor.getLong(4));
						inventoryDB.setLastFedTime(cursor.getLong(5));
						inventoryDB.setInventoryCreated(cursor.getLong(6));
						inventoryDB.setStoreId(cursor.getShort(7));
						inventoryDB.setCategoryId(cursor.getShort(8));
						inventoryDB.setVirtualitemId(cursor.getShort(9));
						try
						{
							inventoryDB.isBubbleFish(cursor.getInt(10));
						}
						catch(Exception e)
						{
							GapiLog.e("NeighborDBHelper", e);
						}
						item.inventoryDBs.add(inventoryDB);
						item.storeId = inventoryDB.getStoreId();
						item.categoryId = inventoryDB.getCategoryId();
						item.itemId = inventoryDB.getVirtualitemId();
						if(itemList.contains(item))
						{
							itemList.get(itemList.indexOf(item)).count = 1;
						}
						else
						{
							item.count = 1;
							itemList.add(item);
						}
						inventoryHash.put(item, 1);
					}
					// The store lookup has its own try, so a failure skips only this row's store
					// item and grouping of the remaining rows continues.
					try
					{
						StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(cursor.getShort(7), cursor.getShort(8), cursor.getShort(9));
						// Items with no store entry, and local items, are never collected.
						if(storeVirtualItem!=null&&!storeVirtualItem.isLocal())
						{
							//Only non-local items with an empty path are collected
							if((storeVirtualItem.getPath()).equals(""))
							{
								//The following condition is added to prevent duplicate entries
								if(!virtualitemIds.contains(storeVirtualItem))
								{
									virtualitemIds.add(storeVirtualItem);
								}
							}
						}
					}
					catch(Exception e)
					{
						GapiLog.e("NeighborDBHelper", e);
					}
				} while (cursor.moveToNext());
			}
			catch (Exception e) 
			{
				// An exception mid-scan ends the loop. Rows already processed stay in the returned
				// list and in itemList.
				GapiLog.e("NeighborDBHelper", e);
			}
			//Closes the cursor on every path
			finally 
			{
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
				}
			}
		}
		return virtualitemIds;
	}
}
