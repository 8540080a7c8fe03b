/*
 * Adds to the base store model the fields shared by categories and items: a local flag,
 * visibility, description, minimum version, unlock level and a free-form string attribute map.
 * parseValue first lets the superclass handle the text. It then uses the tag name held in
 * preTagName to choose which of these fields the text fills, and falls back to defaults when a
 * number is empty or unreadable.
 */
package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.util.HashMap;

public class StoreCommonModel extends AbstractStoreModel implements ICommonModel {
	
	private boolean local = false;
	public String visibleTo = "";
	private String description = "";
	private float version_min = 0;
	private int unlock_level_no;

	/**
	 * addAttribute overwrites an existing key. getAttributeMap returns this same map, not a copy,
	 * so changes made through it show here.
	 */
	protected HashMap<String, String> attributeMap = new HashMap<String, String>();  

	@Override
	public String getVisibleTo() {
		return visibleTo;
	}

	@Override
	public void setVisibleTo(String visibleTo) {
		this.visibleTo = visibleTo;
	}
	
	@Override
	public void setLocal(boolean local) {
		this.local = local;
	}
	
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setVersion_min(float version_min) {
		this.version_min = version_min;
	}
	
	@Override
	public boolean isLocal() {
		return this.local;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public float getVersion_min() {
		return this.version_min;
	}
	
	@Override
	public float getVersion_max() {
		return this.version_max;
	}
	
	@Override
	public void parseValue(String buf) {
		// The superclass runs first, so any fields it parses are set before this class handles its
		// own tags.
		super.parseValue(buf);
		if (preTagName.equals("is_local")) {
			String tmps = buf;
			// Only "0" and "1" change local; any other value leaves local as it was and marks the
			// model inactive instead.
			if (tmps.equals("0"))
				local = false;
			else if (tmps.equals("1"))
				local = true;
			else
				active = false;
		} else if (preTagName.equals("visible_to")) {
			visibleTo = buf;
		} else if (preTagName.equals("description")) {
			description = buf;
		} else if (preTagName.equals("unlock_category_level")) {
			String tmps = buf;
			// An empty, null or non-numeric unlock level falls back to 10. For example, "abc" is
			// logged and gives 10, while "3" gives 3.
			if (tmps != null && !tmps.equalsIgnoreCase("")) {
				try {
					unlock_level_no = Integer.parseInt(tmps);
				} catch (NumberFormatException e) {
					GapiLog.e(AbstractStoreModel.class.getName(), e);
					unlock_level_no = 10;
				}
			} else {
				unlock_level_no = 10;
			}
		} else if (preTagName.equals("version_min")) {
			String tmps = buf;
			// Same pattern for the minimum version, but the fallback is 0, so "2.5" gives 2.5f and
			// "" gives 0.
			if (tmps != null && !tmps.equalsIgnoreCase("")) {
				try {
					version_min = Float.parseFloat(tmps);
				} catch (NumberFormatException e) {
					GapiLog.e(AbstractStoreModel.class.getName(), e);
					version_min = 0;
				}
			} else {
				version_min = 0;
			}
		} 
	}

	@Override
	public boolean isIsnew() {
		return this.isnew;
	}

	@Override
	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}
	
	@Override
	public void addAttribute(String key, String value) {
		attributeMap.put(key,value);
		
	}
	
	@Override
	public String getAttribute(String key) {
		return attributeMap.get(key);
	}

	@Override
	public void setUnlockLevelNo(int unlock_level_no) {
		this.unlock_level_no = unlock_level_no;
	}

	@Override
	public int getUnlockLevelNo() {
		return unlock_level_no;
	}

	public HashMap<String, String> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(HashMap<String, String> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
