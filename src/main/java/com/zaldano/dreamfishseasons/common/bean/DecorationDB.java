/*
 * Holds the saved form of a placed decoration. Its position is stored on a 0 to 10000 scale
 * relative to the screen size rather than in pixels. The static converter copies a live Decoration
 * into this form, and the position getters scale the stored values back to pixels using the
 * current screen dimensions. The remaining fields are identifiers, direction, layering and
 * destination values that pass through unchanged.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.decoration.Decoration;

public class DecorationDB {
	private int primaryKey;
	/**
	 * Position is stored in ten-thousandths of the screen's width and height, so a value of 10000
	 * lies at the right or bottom edge.
	 */
	private int scaledX;
	private int scaledY;
	private int direction;
	private int tankID;
	private short storeID;
	private short categoryID;
	private short virtualItemID;
	private int isShowerAble;
	private int zIndex;
	private int isSpecialDecoration;
	private int destinationX;
	private int destinationY;
	private int isPreAdded;

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * The value is recomputed from GameUIManager.screenWidth on every call, so the same saved
	 * value follows the current screen size. For example, scaledX 2500 on an 800-pixel-wide screen
	 * gives round(0.25 × 800) = 200. The 10000f literal keeps the division in floating point.
	 */
	public int getPositionX() {
		return Math.round(scaledX / 10000f * GameUIManager.screenWidth);
	}

	public int getPositionY() {
		return Math.round(scaledY / 10000f * GameUIManager.screenHeight);
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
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

	/**
	 * This getter and the overload below share the name isShowerAble and differ only in their
	 * parameters. One reads the int flag and the other writes it.
	 */
	public int isShowerAble() {
		return isShowerAble;
	}

	public void isShowerAble(int isShowerAble) {
		this.isShowerAble = isShowerAble;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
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

	public void setIsSpecialDecoration(int isSpecialDecoration) {
		this.isSpecialDecoration = isSpecialDecoration;
	}

	public int getIsSpecialDecoration() {
		return isSpecialDecoration;
	}

	/**
	 * Copies each field of the decoration, converting its current position to the 0 to 10000 scale
	 * by dividing by the screen size and multiplying by 10000.
	 */
	public static DecorationDB DecorationToDecorationDB(Decoration decoration) {
		DecorationDB decorationDB = new DecorationDB();
		try {
			decorationDB.primaryKey = decoration.getPrimaryKey();
			decorationDB.scaledX = Math.round(decoration.getCurrentX() / GameUIManager.screenWidth * 10000f);
			decorationDB.scaledY = Math.round(decoration.getCurrentY() / GameUIManager.screenHeight * 10000f);
			decorationDB.direction = decoration.getDirection();
			decorationDB.tankID = decoration.getTankId();
			decorationDB.storeID = decoration.getStoreId();
			decorationDB.categoryID = decoration.getCategoryId();
			decorationDB.virtualItemID = decoration.getVirtualItemId();
			decorationDB.isShowerAble = decoration.isShowerAble();
			decorationDB.zIndex = decoration.getZIndex();
			decorationDB.isSpecialDecoration = decoration.getIsSpecialDecoration();
			decorationDB.destinationX = decoration.getDestinationX();
			decorationDB.destinationY = decoration.getDestinationY();
			decorationDB.isPreAdded = decoration.getIsPreAded();
		} catch (Exception ex) {
			GapiLog.e("DecorationDb", ex);
		}
		return decorationDB;
	}

	public void setDestinationY(int destinationY) {
		this.destinationY = destinationY;
	}

	public int getDestinationY() {
		return destinationY;
	}

	public void setDestinationX(int destinationX) {
		this.destinationX = destinationX;
	}

	public int getDestinationX() {
		return destinationX;
	}

	public int getIsPreAdded() {
		return isPreAdded;
	}

	/**
	 * Writes isPreAdded, the same field that getIsPreAdded returns.
	 */
	public void setIsAdded(int isAdded) {
		this.isPreAdded = isAdded;
	}

}
