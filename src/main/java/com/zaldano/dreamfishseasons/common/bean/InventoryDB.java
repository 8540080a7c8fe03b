/*
 * Holds one stored inventory record and builds it from a live fish, decoration, plant or food
 * brick. Each converter copies the store, category and virtual item ids, sets inventoryCreated to
 * the game clock's current time, and stores the position against GameUIManager's screen size, so
 * getPositionX and getPositionY can rebuild pixel positions on a screen of any size. The fields
 * objectCreated, lastFedTime and isBubbleFish hold different data depending on which converter
 * filled them, so a reader must know the source type before interpreting them.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;

public class InventoryDB {
	/**
	 * Stays -1 until setInventoryIndex assigns a slot.
	 */
	private int inventoryIndex = -1;
		/**
		 * Horizontal position in units of 1/10000 of the screen width, the form getPositionX reads
		 * back.
		 */
		private int scaledX;
		
		public int getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	private int scaledY;
		private long objectCreated;
	private long lastFedTime;
	private long inventoryCreated;
	private short storeId;
	private short categoryId;
	private short virtualitemId;
	private int primaryKey;


	private int isBubbleFish;

	public String getName() {
		return name;
	}

	/**
	 * Turns the stored value back into pixels for the current screen width; for example, scaledX
	 * 2500 on a 1280-wide screen gives round(0.25 × 1280) = 320.
	 */
	public int getPositionX() {
		return Math.round(scaledX/10000f * GameUIManager.screenWidth);
	}

	public int getPositionY() {
		return Math.round(scaledY/10000f * GameUIManager.screenHeight);
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getObjectCreated() {
		return objectCreated;
	}

	public void setObjectCreated(long objectCreated) {
		this.objectCreated = objectCreated;
	}

	public long getLastFedTime() {
		return lastFedTime;
	}

	public void setLastFedTime(long lastFedTime) {
		this.lastFedTime = lastFedTime;
	}

	public long getInventoryCreated() {
		return inventoryCreated;
	}

	public void setInventoryCreated(long inventoryCreated) {
		this.inventoryCreated = inventoryCreated;
	}

	public short getStoreId() {
		return storeId;
	}

	public void setStoreId(short storeId) {
		this.storeId = storeId;
	}

	public short getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(short categoryId) {
		this.categoryId = categoryId;
	}

	private String name;
	public short getVirtualitemId() {
		return virtualitemId;
	}

	public void setVirtualitemId(short virtualitemId) {
		this.virtualitemId = virtualitemId;
	}

	public int getInventoryIndex() {
		return inventoryIndex;
	}

	public void setInventoryIndex(int inventoryIndex) {
		this.inventoryIndex = inventoryIndex;
	}
	
	public int isBubbleFish() {
		return isBubbleFish;
	}
	public void isBubbleFish(int isBubbleFish) {
		this.isBubbleFish = isBubbleFish;
	}

	public int getScaledX() {
		return scaledX;
	}

	public void setScaledX(int scaledX) {
		this.scaledX = scaledX;
	}

	public int getScaledY() {
		return scaledY;
	}

	public void setScaledY(int scaledY) {
		this.scaledY = scaledY;
	}

	
	/**
	 * Copies the fish's birth time, last feed time, bubble flag and primary key. Only this
	 * converter and the food-brick converter set primaryKey.
	 */
	public static InventoryDB FishToInventoryDB(Fish fish)
	{
		InventoryDB inventoryDB = new InventoryDB();
		inventoryDB.name = fish.getName();
		// Stores the coordinate divided by the current screen dimension, times 10000 and rounded,
		// which getPositionX and getPositionY reverse.
		inventoryDB.scaledX =  Math.round(fish.getCurrentX()/GameUIManager.screenWidth * 10000f);
		inventoryDB.scaledY =  Math.round(fish.getCurrentY()/GameUIManager.screenHeight * 10000f);
		inventoryDB.objectCreated = fish.getBirthTime();		
		inventoryDB.lastFedTime = fish.getLastFeedTime();
		// Stamps the moment the record is made from the shared game clock, not from the object's
		// own times.
		inventoryDB.inventoryCreated = GameTimeUtil.getInstance().getCurrentTime();
		inventoryDB.storeId = fish.getStoreId();
		inventoryDB.categoryId = fish.getCategoryId(); 
		inventoryDB.virtualitemId = fish.getVirtualItemId(); 
		inventoryDB.isBubbleFish = fish.isBubbleFish();
		inventoryDB.primaryKey = fish.getPrimaryKey();
		return inventoryDB;
	}
	
	/**
	 * For decorations, objectCreated is fixed at 0, lastFedTime carries the decoration's
	 * direction, and isBubbleFish repeats its category id.
	 */
	public static InventoryDB DecorationToInventoryDB(Decoration decoration)
	{
		InventoryDB inventoryDB = new InventoryDB();
		inventoryDB.name = decoration.getName();
		inventoryDB.scaledX =  Math.round(decoration.getCurrentX()/GameUIManager.screenWidth * 10000f);
		inventoryDB.scaledY =  Math.round(decoration.getCurrentY()/GameUIManager.screenHeight * 10000f);
		inventoryDB.objectCreated = 0;		
		inventoryDB.lastFedTime = decoration.getDirection();
		inventoryDB.inventoryCreated = GameTimeUtil.getInstance().getCurrentTime();
		inventoryDB.storeId = decoration.getStoreId();
		inventoryDB.categoryId = decoration.getCategoryId(); 
		inventoryDB.isBubbleFish = decoration.getCategoryId();
		inventoryDB.virtualitemId = decoration.getVirtualItemId(); 
		return inventoryDB;
	}

	
	/**
	 * Uses the same field layout as the decoration converter: objectCreated is 0, lastFedTime
	 * holds the direction, and isBubbleFish holds the category id.
	 */
	public static InventoryDB PlantToInventoryDB(Plant plant)
	{
		InventoryDB inventoryDB = new InventoryDB();
		inventoryDB.name = plant.getName();
		inventoryDB.scaledX =  Math.round(plant.getCurrentX()/GameUIManager.screenWidth * 10000f);
		inventoryDB.scaledY =  Math.round(plant.getCurrentY()/GameUIManager.screenHeight * 10000f);
		inventoryDB.objectCreated = 0;		
		inventoryDB.lastFedTime = plant.getDirection();
		inventoryDB.inventoryCreated = GameTimeUtil.getInstance().getCurrentTime();
		inventoryDB.storeId = plant.getStoreId();
		inventoryDB.categoryId = plant.getCategoryId(); 
		inventoryDB.isBubbleFish = plant.getCategoryId();
		inventoryDB.virtualitemId = plant.getVirtualItemId(); 
		return inventoryDB;
	}
	
	/**
	 * For food bricks, objectCreated holds the creation time, lastFedTime holds the remaining
	 * time, and isBubbleFish repeats the category id; the primary key is copied.
	 */
	public static InventoryDB FoodBrickToInventoryDB(FoodBrick fb)
	{
		InventoryDB inventoryDB = new InventoryDB();
		inventoryDB.name = fb.getName();
		inventoryDB.scaledX =  Math.round(fb.getCurrentX()/GameUIManager.screenWidth * 10000f);
		inventoryDB.scaledY =  Math.round(fb.getCurrentY()/GameUIManager.screenHeight * 10000f);
		inventoryDB.objectCreated = fb.getCreationTime();		
		inventoryDB.lastFedTime = fb.getRemainingTime();
		inventoryDB.inventoryCreated = GameTimeUtil.getInstance().getCurrentTime();
		inventoryDB.storeId = fb.getStoreId();
		inventoryDB.categoryId = fb.getCategoryId(); 
		inventoryDB.isBubbleFish = fb.getCategoryId();
		inventoryDB.virtualitemId = fb.getVirtualItemId(); 
		inventoryDB.primaryKey = fb.getPrimaryKey();
		return inventoryDB;
	}
}
