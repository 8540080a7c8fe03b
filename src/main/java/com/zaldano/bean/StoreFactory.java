/*
 * Maps a store hierarchy level to a new model: 0 gives a store, 1 a category, 2 a
 * StoreVirtualItem.
 */
package com.zaldano.bean;

import com.dalrinor.gapi.gamestore.models.AbstractStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;

public class StoreFactory {

	public static AbstractStoreModel createInstance(int instanceLevel) {
		AbstractStoreModel retVal = null;

		// Any other level matches no case, so the method returns null.
		switch (instanceLevel) {
		case 0:
			retVal = new StoreModel();
			break;

		case 1:
			retVal = new StoreCategoryModel();
			break;

		case 2:
			retVal = new StoreVirtualItem();
			break;
		}

		return retVal;
	}
}
