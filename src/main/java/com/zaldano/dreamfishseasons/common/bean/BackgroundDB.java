/*
 * Holds a background's integer primary key and its store, category and virtual item identifiers.
 * The fields are public, and the matching getters and setters read and write them directly with no
 * checks.
 */
package com.zaldano.dreamfishseasons.common.bean;

public class BackgroundDB {
	public int primaryKey;
	public short storeID;
	public short categoryID;
	public short virtualItemID;

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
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
}
