package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.GapiConfig;

import java.util.HashMap;

import org.xml.sax.AttributeList;

/**
 * this is the class for Store Model, which extends AbstractStoreModel
 * 
 *
 */
public class StoreModel extends  AbstractStoreModel implements Comparable<StoreModel>{
// hash map for the categories
	public HashMap<String, StoreCategoryModel> categoryList = new HashMap<String, StoreCategoryModel>(15);

	/**
	 * get the category values are stored in hashmap
	 * @return hashmap containing the categories of the store.
	 */
	public HashMap<String, StoreCategoryModel> getCategoryList() {
		return categoryList;
	}
	
	public void setCategoryList(HashMap<String, StoreCategoryModel> categoryList)
	{
		this.categoryList=categoryList;
	}
	/**
	 * get category by its store key.
	 * @param key index for the store category
	 * @return StoreCategoryModel . 
	 */
	public StoreCategoryModel getStoreCatogoryModel(short key) {
		StoreCategoryModel category=null;
		try{
		 // Categories are keyed by the decimal text of the short key, for example key 12 looks up
		 // "12". Returns null when the key is absent, or when the map was set to null.
		 category = categoryList.get(key+"");
		}catch (Exception e) {
		}
		return category;
	}

	/**
	 * React on every xml tag found and parse base on the tag found.
	 * @param name name of the tag
	 * @param attrs Attributes of the xml.
	 */
	@Override
	public final void parseTag(String name, AttributeList attrs) 
	{
		// Base parsing always runs first. A "game" tag additionally stores its id as the global
		// game id.
		super.parseTag(name, attrs);
		if (name.equals("game")) {
			GapiConfig.getInstance().gameID = attrs.getValue("id");
		}
	}
	@Override
	public int compareTo(StoreModel comp) {
		 //ascending order
        int lhsNum=this.position;
        int rhsNum=comp.position;
        return (lhsNum == rhsNum ? 0 : ((lhsNum < rhsNum) ? -1 : 1));
	}

}
