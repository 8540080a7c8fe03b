/*
 * Maps a level number to a fresh store model: 0 gives a StoreModel, 1 a StoreCategoryModel and 2 a
 * StoreItemModel. Any other value returns null, so callers must check the result.
 */
package com.dalrinor.gapi.store;

import com.dalrinor.gapi.gamestore.models.AbstractStoreModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;

public class StoreFactory {
	public static IStoreModel createInstance(int instanceLevel){
		AbstractStoreModel model;
		switch(instanceLevel){
			case 0: 
				model = new StoreModel();
				break; 
			case 1:
				model = new StoreCategoryModel();
				break;
			case 2:
				model = new StoreItemModel();
				break;
			default:
				model = null;
				break;
		}
		
		return model;
	}
}
