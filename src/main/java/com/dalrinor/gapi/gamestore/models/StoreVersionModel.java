/*
 * Built once from a DOM element in the constructor and afterwards read or adjusted through plain
 * getters and setters. No other state is shared and no call order is required.
 */
package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;

/**
 * Holds the version properties of a store, read from the attributes of an xml element.
 *
 */
public class StoreVersionModel 
{
	private String storeName;
	private long position;
	private String store_id;
	private float storeVersion;
	/**
	 * Public and null by default, so it stays null when the constructor gets no element.
	 */
	public String game_id=null;
	private String visible_id;
	/**
	 * Like the other private fields, it keeps its default (false, 0 or null) when the element is
	 * null.
	 */
	private boolean isActive;
	/**
	 * Creates a StoreVersionModel from the attributes of the given element;
	 * leaves all properties unset when the element is null.
	 */
	public StoreVersionModel(Element algoStoreVersionElement) 
	{
		if(algoStoreVersionElement!=null)
		{
			storeName=algoStoreVersionElement.getAttribute("name");
			// Position and version are parsed numerically through XMLParserUtil, while the other
			// attributes are kept as raw strings.
			position=XMLParserUtil.getLongValue(algoStoreVersionElement,"position");
			store_id=algoStoreVersionElement.getAttribute("store_id");
			storeVersion=XMLParserUtil.getFloatValue(algoStoreVersionElement, "version");
			game_id=algoStoreVersionElement.getAttribute("game_id");
			visible_id=algoStoreVersionElement.getAttribute("visible_id");
			// DOM getAttribute returns an empty string for an absent attribute, so a missing
			// is_active is read as "" and ends up false.
			String active=algoStoreVersionElement.getAttribute("is_active");
			// The match ignores case: "TRUE", "1" or "Yes" give true, while "0", "no" or "" give
			// false.
			if(active.equalsIgnoreCase("True") || active.equalsIgnoreCase("1") || active.equalsIgnoreCase("yes")){
				isActive=true;
			}else{
				isActive=false;
			}
		}
	}
	
	public String getName() 
	{
		return storeName;
	}


	public void setName( String name ) 
	{
		this.storeName = name;
	}


	public long getPosition() 
	{
		return position;
	}

	
	public void setPosition( long position ) 
	{
		this.position = position;
	}


	public String getStore_id() 
	{
		return store_id;
	}

	
	public void setStore_id( String store_id ) 
	{
		this.store_id = store_id;
	}


	public float getStoreVersion() 
	{
		return storeVersion;
	}

	
	public void setStoreVersion( float version ) 
	{
		this.storeVersion = version;
	}


	public String getVisible_id() 
	{
		return visible_id;
	}


	public void setVisible_id( String visible_id ) 
	{
		this.visible_id = visible_id;
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
