/*
 * Holds one store category: its name, numeric id, a display flag, a thumbnail image name and the
 * VirtualItem list it contains, all reached through plain getters and setters.
 */
package com.dalrinor.gapi.inapppurchases.bean;

import java.util.ArrayList;

public class Category {
	
	/**
	 * Starts empty with capacity 1; the setter stores the caller's list itself, and the getter
	 * returns this live list.
	 */
	ArrayList<VirtualItem> virtualItems = new ArrayList<VirtualItem>(1);
	String name;
	int displayInStore;
	String thumbnailimage;
	int id;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDisplayInStore() {
		return displayInStore;
	}
	public void setDisplayInStore(int displayInStore) {
		this.displayInStore = displayInStore;
	}
	public String getThumbnailImageName() {
		return thumbnailimage;
	}
	public void setThumbnailImageName(String imageName) {
		this.thumbnailimage = imageName;
	}
	
	public ArrayList<VirtualItem> getVirtualItems() {
		return virtualItems;
	}
	public void setVirtualItems(ArrayList<VirtualItem> virtualItems) {
		this.virtualItems = virtualItems;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}	
	
}
