/*
 * A storable record of a clam holding its ids, tank, timer start, opened and popup flags, a free
 * flag and a position. ClamToClamDB copies a live clam into it, storing the position as a fraction
 * of the screen size times 10000. getPositionX and getPositionY turn that back into pixels for the
 * current screen, so a saved position follows a change in screen size.
 */
package com.zaldano.dreamfishseasons.deepdive;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;

public class ClamDB {


	private int primaryKey;
	
	private int tankID;
	
	private short storeID;
	
	private short categoryID;
	
	private short virtualItemID; 
	
	private long startTime;
	
	private int isClamOpened;
	private int showOpenMePopUp;
        /**
         * Holds 1 when the clam is free and 0 otherwise.
         */
        private short isFree;
	
	// positions stored relative to screen size, scaled by 10000
	private int scaledX,scaledY;
	
	public static ClamDB ClamToClamDB(TFClam clam)
	{
		ClamDB clamDB = new ClamDB();
		// If any getter throws, the error is logged and the record is still returned. Fields
		// copied before the failure are kept and the rest keep their defaults.
		try{
		clamDB.primaryKey  = clam.getPrimaryKey();
		clamDB.scaledX = Math.round((clam.getCurrentX()/GameUIManager.screenWidth)*10000.0f);
		clamDB.scaledY     = Math.round((clam.getCurrentY()/GameUIManager.screenHeight)*10000.0f);
		clamDB.tankID      = clam.getTankId();
		clamDB.storeID     = clam.getStoreId();
		clamDB.categoryID  = clam.getCategoryId();
		clamDB.virtualItemID = clam.getVirtualItemId();
		clamDB.isClamOpened = clam.isClamOpened();
		clamDB.startTime    = clam.getStartTime();
		clamDB.showOpenMePopUp = clam.isShowOpenMePopUp();
		clamDB.isFree = (short) ((clam.isFree())?1:0);
		}catch (Exception e) {
			GapiLog.e("ClamDB",e);
		}
		return clamDB;
	}
	
	
	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * For example, a scaledX of 5000 on an 800-wide screen gives 400. Rounding at both save and
	 * load can move a restored value by a pixel.
	 */
	public int getPositionX() {
		return Math.round((scaledX/10000.0f)*GameUIManager.screenWidth);
	}

	public int getPositionY() {
		return Math.round((scaledY/10000.0f)*GameUIManager.screenHeight); 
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

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getIsClamOpened() {
		return isClamOpened;
	}

	public void setIsClamOpened(int isClamOpened) {
		this.isClamOpened = isClamOpened;
	}

	public int isShowOpenMePopUp() {
		return showOpenMePopUp;
	}

	public void setShowOpenMePopUp(int showOpenMePopUp) {
		this.showOpenMePopUp = showOpenMePopUp;
	}
        
        
	public void setIsFree(short isFree) {
		this.isFree = isFree;
	}

	public short isFree() {
		return isFree;
	}


	public int getScaledX() {
		return scaledX;
	}


	/**
	 * Takes the already-scaled value, not a pixel position.
	 */
	public void setScaledX(int positionx) {
		this.scaledX = positionx;
	}


	public int getScaledY() {
		return scaledY;
	}


	public void setScaledY(int positiony) {
		this.scaledY = positiony;
	}


	
	
}
