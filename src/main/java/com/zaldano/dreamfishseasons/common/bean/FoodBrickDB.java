/*
 * Holds the saved form of a food brick. Its position is stored on a 0 to 10000 scale relative to
 * the screen, together with the creation time and its tank, store, category and virtual item ids.
 * The static converter copies a live FoodBrick into this form, and the position getters convert
 * back to pixels.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;

public class FoodBrickDB {
	private int primaryKey;
	/**
	 * Position is stored in ten-thousandths of the screen width and height, so it stays the same
	 * when the screen size changes.
	 */
	private int scaledX;
	private int scaledY;
	private long creationTime;
	private int tankID;
	private short storeID;
	private short categoryID;
	private short virtualItemID;

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Recomputed from the current screen width on every call. For example, scaledX 5000 on a
	 * 1280-pixel-wide screen gives round(0.5 × 1280) = 640.
	 */
	public int getPositionX() {
		return Math.round(scaledX / 10000f * GameUIManager.screenWidth);
	}

	public int getPositionY() {
		return Math.round(scaledY / 10000f * GameUIManager.screenHeight);
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public int getTankID() {
		return tankID;
	}

	public void setTankID(int tankID) {
		this.tankID = tankID;
	}

	public short getStoreID() {
		return storeID;
	}

	public void setStoreID(short storeID) {
		this.storeID = storeID;
	}

	public short getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(short categoryID) {
		this.categoryID = categoryID;
	}

	public short getVirtualItemID() {
		return virtualItemID;
	}

	public void setVirtualItemID(short virtualItemID) {
		this.virtualItemID = virtualItemID;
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
	 * Copies the brick's fields, scaling its current position by dividing by the screen size and
	 * multiplying by 10000. A brick at half the screen's height is stored as 5000.
	 */
	public static FoodBrickDB FoodBrickToFoodBrickDB(FoodBrick foodBrick) {
		FoodBrickDB foodBrickDb = new FoodBrickDB();
		try {
			foodBrickDb.primaryKey = foodBrick.getPrimaryKey();
			foodBrickDb.scaledX = Math.round(foodBrick.getCurrentX() / GameUIManager.screenWidth * 10000f);
			foodBrickDb.scaledY = Math.round(foodBrick.getCurrentY() / GameUIManager.screenHeight * 10000f);
			foodBrickDb.creationTime = foodBrick.getCreationTime();
			foodBrickDb.tankID = foodBrick.getTankId();
			foodBrickDb.storeID = foodBrick.getStoreId();
			foodBrickDb.categoryID = foodBrick.getCategoryId();
			foodBrickDb.virtualItemID = foodBrick.getVirtualItemId();
		} catch (Exception ex) {
			GapiLog.e("FoodbrickDB", ex);
		}
		return foodBrickDb;
	}
}
