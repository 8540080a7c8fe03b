package com.dalrinor.gapi.inapppurchases.bean;

/**
 * One row of the storeItems table: where a downloaded resource of a store entry was saved and the
 * resource id (key) it was saved for.
 */
public class StoreItemsDb {

	int id;
	int virtualItemId;
	String storeId;
	int categoryId;
	String name;
	String path = "";
	String key = "";
	long insertionTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setVirtualItemId(int virtualItemId) {
		this.virtualItemId = virtualItemId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setInsertionTime(long insertionTime) {
		this.insertionTime = insertionTime;
	}
}
