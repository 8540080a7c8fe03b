package com.dalrinor.gapi.model;

/**
 * A button of the connect reply's user message: its text, the store entry it opens (store name,
 * category id, item id) and its place among the buttons (order).
 */
public class UserMessageButtonModel implements Comparable<UserMessageButtonModel> {

	private int itemId = -1;
	private String storeName = "";
	private String message = "";
	private int catId = -1;
	private int order = 1;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int compareTo(UserMessageButtonModel other) {
		return (order < other.order) ? -1 : ((order == other.order) ? 0 : 1);
	}
}
