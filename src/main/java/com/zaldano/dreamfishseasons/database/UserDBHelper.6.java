package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UserDBHelper implements IExceptionDbHandler , IEventStateDatabaseHandler {
	
	protected SQLiteDatabase db = null;
	private ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();
 
	//*************************shopping inventory *****************************//
	
	//Insert the Inventory Fish Object
	
	private boolean insertInventoryFish(Fish obj,SQLiteDatabase selectedDB){
		try {

			if(selectedDB!= null && selectedDB.isOpen())
			{
				
				InventoryDB inventoryDB = InventoryDB.FishToInventoryDB(obj);
				inventoryDB.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getPositionX());
				values.put("scaledy", inventoryDB.getPositionY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				// The row id is stored on the temporary InventoryDB, not on the Fish passed in.
				int primaryKey = (int) selectedDB.insert("Inventory",null, values);				
				inventoryDB.setPrimaryKey(primaryKey);
				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}

	//Insert the Inventory Decoration Object
	public boolean insertInventoryDecoration(Decoration obj){
		return insertInventoryDecoration(obj, db);
	}
	
	/**
	 * Unlike the fish and food brick inserts, this keeps the inventory_created value from the
	 * conversion and writes the real scaled values.
	 */
	private boolean insertInventoryDecoration(Decoration obj,SQLiteDatabase selectedDB){
		try {
			if(selectedDB!= null && selectedDB.isOpen())
			{
			
				InventoryDB inventoryDB = InventoryDB.DecorationToInventoryDB(obj);
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getScaledX());
				values.put("scaledy", inventoryDB.getScaledY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				if(selectedDB == null || !selectedDB.isOpen()){
					getWriteableDatabaseObj("tapfish.sqlite").insert("Inventory",null, values);
				}else{
					selectedDB.insert("Inventory",null, values);
				}

				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}
	//Insert the Inventory Plant Object
		
		public boolean insertInventoryPlant(Plant obj){
			return insertInventoryPlant(obj, db);
		}
		
		/**
		 * Plants keep the converted inventory_created, and scaledx and scaledy receive the
		 * positions.
		 */
		private boolean insertInventoryPlant(Plant obj,SQLiteDatabase selectedDB){
			try {
				if(selectedDB!= null && selectedDB.isOpen())
				{
				
					InventoryDB inventoryDB = InventoryDB.PlantToInventoryDB(obj);
					ContentValues values = new ContentValues();
					values.put("name", inventoryDB.getName());
					values.put("positionx", inventoryDB.getPositionX());
					values.put("positiony", inventoryDB.getPositionY());
					values.put("object_created", inventoryDB.getObjectCreated());
					values.put("last_fed_time", inventoryDB.getLastFedTime());
					values.put("inventory_created", inventoryDB.getInventoryCreated());
					values.put("store_id", inventoryDB.getStoreId());
					values.put("category_id", inventoryDB.getCategoryId());
					values.put("virtualitem_id", inventoryDB.getVirtualitemId());
					values.put("scaledx", inventoryDB.getPositionX());
					values.put("scaledy", inventoryDB.getPositionY());
					try {
						values.put("is_bubble_fish", inventoryDB.isBubbleFish());
					} catch (Exception e) {
						GapiLog.e("UserDBHelper", e);
					}

					if(selectedDB == null || !selectedDB.isOpen()){
						getWriteableDatabaseObj("tapfish.sqlite").insert("Inventory",null, values);
					}else{
						selectedDB.insert("Inventory",null, values);
					}
				
					return true;
				}
				return false;
			} catch (Exception e) {
				GapiLog.e("UserDBHelper", e);
				return false;
			}	
			
		}

	//Insert the Inventory Food Brick Object
	
	public boolean insertInventoryFoodBrick(FoodBrick obj){
		return insertInventoryFoodBrick(obj, db);
	}
	
	/**
	 * This is stamped with the current game time like fish. The generated key stays on the local
	 * InventoryDB only.
	 */
	private boolean insertInventoryFoodBrick(FoodBrick obj,SQLiteDatabase selectedDB){
		try {

			if(selectedDB!= null && selectedDB.isOpen())
			{
				InventoryDB inventoryDB = InventoryDB.FoodBrickToInventoryDB(obj);
				inventoryDB.setInventoryCreated(GameTimeUtil.getInstance().getCurrentTime());
				ContentValues values = new ContentValues();
				values.put("name", inventoryDB.getName());
				values.put("positionx", inventoryDB.getPositionX());
				values.put("positiony", inventoryDB.getPositionY());
				values.put("object_created", inventoryDB.getObjectCreated());
				values.put("last_fed_time", inventoryDB.getLastFedTime());
				values.put("inventory_created", inventoryDB.getInventoryCreated());
				values.put("store_id", inventoryDB.getStoreId());
				values.put("category_id", inventoryDB.getCategoryId());
				values.put("virtualitem_id", inventoryDB.getVirtualitemId());
				values.put("scaledx", inventoryDB.getPositionX());
				values.put("scaledy", inventoryDB.getPositionY());
				try {
					values.put("is_bubble_fish", inventoryDB.isBubbleFish());
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}

				int primaryKey = (int) selectedDB.insert("Inventory",null, values);
				inventoryDB.setPrimaryKey(primaryKey);

				return true;
			}
			return false;
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
			return false;
		}	
		
	}
	
	/**
	 * Rebuilds the grouped inventory from every Inventory row. It returns only the store items
	 * that are not local and have an empty path, each listed once. It also refills itemList as a
	 * side effect. When the database is closed, it returns an empty list and leaves itemList
	 * untouched.
	 */
	public ArrayList<StoreVirtualItem> retrieveInventoryItem()
	{
		ArrayList<StoreVirtualItem> store = new ArrayList<StoreVirtualItem>();

		if(db!= null && db.isOpen())
		{
			// itemList is cleared on every call, so callers holding the list returned by getList
			// see it emptied and refilled here.
			this.itemList.clear();
			Hashtable<InventoryItem, Integer> inventoryhashTable = null;
			Cursor c = null;
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ");
				sb.append("Inventory");

				c = db.rawQuery(sb.toString(), null);
				// Maps each distinct (store, category, item) group to how many rows it has seen so
				// far.
				inventoryhashTable = new Hashtable<InventoryItem, Integer>(c.getCount()+1);

				if(c.moveToFirst())
				{
					do
					{
						boolean isExists = true;
						int count = 1;
						InventoryItem tempInventoryItem = null;

						// This scans the keys linearly, matching on the three ids rather than
						// relying on a hash lookup. Cost grows with rows times distinct groups.
						Enumeration<InventoryItem> keys = inventoryhashTable.keys();
						while(keys.hasMoreElements())
						{
							InventoryItem inventoryItem = keys.nextElement();

							// Columns are read by position from "select *", so 7, 8 and 9 must
							// stay store_id, category_id and virtualitem_id in the table layout.
							if(inventoryItem.storeId == c.getInt(7) && inventoryItem.categoryId == c.getInt(8) && inventoryItem.itemId == c.getInt(9))
							{
								isExists = false;
								tempInventoryItem = inventoryItem;
								// Example: a group already stored with 2 gets count 3 for this
								// row. A new group starts at 1.
								count = Integer.parseInt(inventoryhashTable.get(inventoryItem).toString());
								count++;
								break;
							}
						}

						InventoryDB inventoryDB = new InventoryDB();

						// Scaled positions come from columns 11 and 12, not from positionx and
						// positiony in columns 2 and 3.
						inventoryDB.setPrimaryKey(c.getInt(0));
						inventoryDB.setName(c.getString(1));
						inventoryDB.setScaledX(c.getInt(11));
						inventoryDB.setScaledY(c.getInt(12));
						inventoryDB.setObjectCreated(c.getLong(4));
						inventoryDB.setLastFedTime(c.getLong(5));
						inventoryDB.setInventoryCreated(c.getLong(6));
						inventoryDB.setStoreId(c.getShort(7));
						inventoryDB.setCategoryId(c.getShort(8));
						inventoryDB.setVirtualitemId(c.getShort(9));
						// This is guarded separately so a failure on is_bubble_fish only logs, and
						// the row is still counted.
						try {
							inventoryDB.isBubbleFish(c.getInt(10));
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

						if(isExists)
						{
							InventoryItem inventoryItem = new InventoryItem();
							inventoryItem.inventoryDBs.add(inventoryDB);

							inventoryItem.storeId= inventoryDB.getStoreId();
							inventoryItem.categoryId= inventoryDB.getCategoryId();
							inventoryItem.itemId= inventoryDB.getVirtualitemId();

							// contains and indexOf go through InventoryItem.equals, so the count
							// is written to whichever list entry equals this item.
							if(this.itemList.contains(inventoryItem)){
                                int itemIndex = this.itemList.indexOf(inventoryItem);
                                this.itemList.get(itemIndex).count = count;
                            }else{
                                inventoryItem.count = count;
                                this.itemList.add(inventoryItem);
                            }



							inventoryhashTable.put(inventoryItem, count);
						}
						else
						{
							// A repeated group keeps one InventoryItem, which gathers every
							// InventoryDB row of that group.
							tempInventoryItem.inventoryDBs.add(inventoryDB);

                            if(this.itemList.contains(tempInventoryItem)){
                                int itemIndex = this.itemList.indexOf(tempInventoryItem);
                                this.itemList.get(itemIndex).count = count;
                            }else{
                            tempInventoryItem.count = count;
                               this.itemList.add(tempInventoryItem);
                            }


							inventoryhashTable.put(tempInventoryItem, count);
						}



						// To get the Item from Store
						try {
							// A lookup failure for one row only logs and moves on to the next row.
							// Counting for that row has already happened.
							StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(c.getShort(7), c.getShort(8), c.getShort(9));
							if(storeVirtualItem != null)
							{
								if(!storeVirtualItem.isLocal()){
									if(storeVirtualItem.getPath().equals("")){
										if(!store.contains(storeVirtualItem)){
											store.add(storeVirtualItem);
										}
									}
								}
							}
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}

					}while(c.moveToNext());

					// This is only handed over when at least one row was read. With an empty
					// table, the previous hashtable stays in BubbleFishManager.
					BubbleFishManager.getInstance().setInventoryHashTable(inventoryhashTable);
				}
			}
			catch(Exception e)
			{
                GapiLog.e("UserDBHelper", e);
			}
			finally{
				if(c != null && !c.isClosed())
				{
					c.close();
				}
			}
		}
		return store;
	}


	/**
	 * This rebuilds only while itemList is empty. After any inventory change the list stays stale
	 * until retrieveInventoryItem is called again. An empty Inventory table triggers a full query
	 * on every call.
	 */
	public ArrayList<InventoryItem> getList(){

		if(this.itemList.size() == 0){
			retrieveInventoryItem();
		}

		return this.itemList;
	}



	//*************************game Database *****************************//

	/**
	 * Inserting the Values into Tank Table
	 */
	public boolean insertTank(Tank tank)
	{
		// The tank is converted before the open check, so a conversion error is logged and returns
		// false even with a closed database.
		boolean tankCreated = false;
		try
		{
			TankDB tankDb = TankDB.TankToTankDB(tank);

			if( db!= null && db.isOpen() )
			{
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


				// The row id from insert becomes the tank id, or -1 if the insert failed.
				int primaryKey = (int) db.insert("Tank", null, values);
				tank.setTankId(primaryKey);
				tank.setBackgroundID(tankDb.background);
				tankCreated = true;
			}
		}
		catch (Exception e)
		{
			tankCreated = false;
			GapiLog.e("UserDBHelper", e);
		}
		return tankCreated;
	}

	// Pushes the fish's last feed time forward while the tank's food brick is still active
	private Fish checkFoodBrick(Fish fish)
	{
		ArrayList<FoodBrickDB> foodBricks = getFoodBricks(fish.getTankId());
		if(foodBricks != null && foodBricks.size() > 0)
		{
			FoodBrickDB foodBrick = foodBricks.get(0);
			StoreVirtualItem storeVirtualItem = TapFishUtil.getVirtualItem(foodBrick.getStoreID(), foodBrick.getCategoryID(), foodBrick.getVirtualItemID());
			if(storeVirtualItem != null && TextureManager.getInstance().isAllBitmapsExists(storeVirtualItem, "2", "selected"))
			{
				// The brick time is multiplied by 3600, so it is treated as hours against game
				// time in seconds. Example: created at 1000 with 2 hours gives an end of 8200. At
				// time 5000, remainingTime is 3200, and the last feed time becomes 8200.
				long remainingTime = foodBrick.getCreationTime() + storeVirtualItem.getFoodBrickTime() * 60 * 60 - GameTimeUtil.getInstance().getCurrentTime();
				if(remainingTime > 0)
				{
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + remainingTime);
				}
			}
		}
		return fish;
	}

	public boolean insertFish(Fish fish)
	{
		return insertFish(fish, db);
	}

	/**
	 * This is synchronized, so concurrent fish inserts on this helper run one at a time. The other
	 * inserts are not synchronized.
	 */
	protected synchronized boolean insertFish(Fish fish,SQLiteDatabase selectedDB)
	{
		boolean fishCreated = false;
		if(selectedDB!= null && selectedDB.isOpen())
		{
			try
			{
				FishDB fishDb = FishDB.FishToFishDB(fish);
				ContentValues values = new ContentValues();
				values.put("name", fishDb.name);
				values.put("birth_time", fishDb.birthTime);
				values.put("last_fed_time", fishDb.lastFedTime);
				values.put("is_breedable",fishDb.isBreedable);
				values.put("tank_id", fishDb.tankID);
				values.put("store_id", fishDb.storeID);
				values.put("category_id", fishDb.categoryID);
				values.put("virtualitem_id", fishDb.virtualItemID);
				// If is_bubble_fish cannot be put, the column is left out and the row is still
				// inserted.
				try {
					values.put("is_bubble_fish", fishDb.isBubbleFish);
				} catch (Exception e) {
					GapiLog.e("UserDBHelper", e);
				}


				// insert returns -1 on failure, so the fish then gets primary key -1 while this
				// still reports true.
				int primaryKey = (int) selectedDB.insert("Fish", null, values);
				fish.setPrimaryKey(primaryKey);

				fishCreated = true;
			}
			catch (Exception e)
			{
				fishCreated = false;
				GapiLog.e("UserDBHelper", e);
			}		
		}
		return fishCreated;
	}

	public boolean insertPlant(Plant plant)
	{
		return insertPlant(plant, db);
	}

	protected boolean insertPlant(Plant plant,SQLiteDatabase selectedDB)
	{
		boolean isCreated = false;
		if(selectedDB!= null && selectedDB.isOpen())
		{
			try
			{
				PlantDB plantDb = PlantDB.PlantToPlantDB(plant);

				ContentValues values = new ContentValues();
				values.put("positionx", plantDb.getPositionX());
				values.put("positiony", plantDb.getPositionY());
				values.put("direction",plantDb.getDirection());
				values.put("tank_id", plantDb.getTankID());
				values.put("store_id", plantDb.getStoreID());
				values.put("category_id", plantDb.getCategoryID());
				values.put("virtualitem_id", plantDb.getVirtualItemID());
				values.put("z_index", plantDb.getZIndex());
				values.put("scaledx", plantDb.getScaledX());
				values.put("scaledy", plantDb.getScaledY());


				int primaryKey = (int) selectedDB.insert("Plant", null, values);
				plant.setPrimaryKey(primaryKey);
				isCreated = true;
			}
			catch (Exception e)
			{
				isCreated = false;
				GapiLog.e("UserDBHelper", e);
			}		
		}
		return isCreated;
	}
	/**
	 * This always writes to the helper's own db, and the decoration receives the new row id.
	 */
	public boolean insertShowerDecoration(Decoration decoration)
	{
		boolean decorationCreated = false;
		try
		{				
			if( db!= null && db.isOpen() )
			{
				DecorationDB decorationDb = DecorationDB.DecorationToDecorationDB(decoration);

				ContentValues values = new ContentValues();
				values.put("positionx", decorationDb.getPositionX());
				values.put("positiony", decorationDb.getPositionY());
				values.put("direction",decorationDb.getDirection());
				values.put("tank_id", decorationDb.getTankID());
				values.put("store_id", decorationDb.getStoreID());
				values.put("category_id", decorationDb.getCategoryID());
				values.put("virtualitem_id", decorationDb.getVirtualItemID());
				values.put("is_shower_able", decorationDb.isShowerAble());
				values.put("z_index", decorationDb.getZIndex());
				values.put("scaledx", decorationDb.getScaledX());
				values.put("scaledy", decorationDb.getScaledY());


				int primaryKey =(int) db.insert("Decoration", null, values);
				decoration.setPrimaryKey(primaryKey);
				decorationCreated = true;
			}
		}
		catch (Exception e)
		{
			decorationCreated = false;
			GapiLog.e("UserDBHelper", e);
		}
		return decorationCreated;
	}

}
