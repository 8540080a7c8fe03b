/*
 * Indexes every category element below a node as a Category keyed by visible_id, so a later
 * category with the same visible_id replaces an earlier one. A null node leaves the map null.
 */
package com.dalrinor.gapi.store;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Store {
	HashMap<String,Category> storeCategories = null;
	public Store(Node store){
		if(store !=null){
			NodeList categories = ((Element)store).getElementsByTagName("category"); 
			if(categories!=null) {
				int size = categories.getLength();
				storeCategories = new HashMap<String,Category>();
				for(int i=0;i<size;i++){
					Category category = new Category(categories.item(i));
					storeCategories.put(category.getVisible_id(), category);
				}
			}
		}
		else{
			storeCategories = null;
		}
	}
	
	public HashMap<String,Category> getStoreCategories(){
		return storeCategories;
	}
}
