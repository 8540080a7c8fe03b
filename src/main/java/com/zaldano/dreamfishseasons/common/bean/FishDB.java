/*
 * Holds the saved form of a fish. Its name, birth and last-fed times, tank, store, category and
 * virtual item ids are stored as public fields. The static converter copies a live Fish into this
 * form and turns the breedable boolean into 1 or 0. The accessors read and write the fields
 * directly.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.fish.Fish;

public class FishDB {
	public int primaryKey;
	public String name;
	public long birthTime;
	public long lastFedTime;
	public int tankID;
	public int isBreedable;
	public short storeID;
	public short categoryID;
	public int isBubbleFish;
	public short virtualItemID;

	/**
	 * Builds a new FishDB from the fish's getters in the order written. A throw at any step stops
	 * the copy at that point.
	 */
	public static FishDB FishToFishDB(Fish fish) {
		FishDB fishDB = new FishDB();
		try {
			fishDB.primaryKey = fish.getPrimaryKey();
			fishDB.name = fish.getName();
			fishDB.birthTime = fish.getBirthTime();
			fishDB.lastFedTime = fish.getLastFeedTime();
			fishDB.tankID = fish.getTankId();
			// Stored as an int so that 1 means breedable and 0 means not, while isBubbleFish below
			// is copied as the int the fish already returns.
			if (fish.isBreedable())
				fishDB.isBreedable = 1;
			else
				fishDB.isBreedable = 0;

			fishDB.storeID = fish.getStoreId();
			fishDB.categoryID = fish.getCategoryId();
			fishDB.isBubbleFish = fish.isBubbleFish();
			fishDB.virtualItemID = fish.getVirtualItemId();
		} catch (Exception ex) {
			GapiLog.e("FishDB", ex);
		}
		return fishDB;
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBirthTime() {
		return birthTime;
	}

	public void setBirthTime(long birthTime) {
		this.birthTime = birthTime;
	}

	public long getLastFedTime() {
		return lastFedTime;
	}

	public void setLastFedTime(long lastFedTime) {
		this.lastFedTime = lastFedTime;
	}

	public int getTankID() {
		return tankID;
	}

	public void setTankID(int tankID) {
		this.tankID = tankID;
	}

	public int getIsBreedable() {
		return isBreedable;
	}

	public void setIsBreedable(int isBreedable) {
		this.isBreedable = isBreedable;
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


	public int getIsBubbleFish() {
		return isBubbleFish;
	}

	public void setIsBubbleFish(int isBubbleFish) {
		this.isBubbleFish = isBubbleFish;
	}
}
