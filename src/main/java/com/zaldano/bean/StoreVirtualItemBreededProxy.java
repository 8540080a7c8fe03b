/*
 * Carries a bred item's parent coordinates and adulthood time, and turns them into a
 * StoreVirtualItem through getSVIClone.
 */
package com.zaldano.bean;

import com.dalrinor.gapi.gamestore.models.StoreItemProxy;

public class StoreVirtualItemBreededProxy extends StoreItemProxy {
	private short parentX;
	private short parentY;
	private String timeToAdultHood = "0";
	
	public short getParentX() {
		return parentX;
	}
	public void setParentX(short parentX) {
		this.parentX = parentX;
	}
	public short getParentY() {
		return parentY;
	}
	public void setParentY(short parentY) {
		this.parentY = parentY;
	}
	
	/**
	 * The visible id and the parent shorts become decimal strings, e.g. 12 gives "12". They are
	 * stored under the keys that StoreVirtualItem's getParentX, getParentY and getTimeAdulthood
	 * read back, and the last of these parses the adulthood string, which defaults to "0".
	 */
	public StoreVirtualItem getSVIClone() {
		StoreVirtualItem clone = new StoreVirtualItem();

		clone.setCategory(getCategory());
		clone.setVisible_id(getVisible_id() + "");
		clone.setSellPrice(getSellPrice());
		clone.setName(getName());
		clone.addAttribute("_parentx", getParentX() + "");
		clone.addAttribute("_parenty", getParentY() + "");
		clone.addAttribute("_timetoadulthood", getTimeToAdultHood());

		return clone;
	}
	public String getTimeToAdultHood() {
		return timeToAdultHood;
	}
	public void setTimeToAdultHood(String timeToAdultHood) {
		this.timeToAdultHood = timeToAdultHood;
	}
}
