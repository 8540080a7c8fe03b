/*
 * Bundles the icon listener, the store model and the resource to fetch for one icon request, with
 * a public status field that starts at 0.
 */
package com.dalrinor.gapi.store;

import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;

public class StoreIconWrapper {
	public StoreItemIconListener listener = null;
	public IStoreModel stm = null;
	public StoreResourceModel resource = null;
	public int status = 0;
	
	public StoreIconWrapper(StoreItemIconListener listener, IStoreModel stm , StoreResourceModel resource){
		this.listener = listener;this.stm = stm; this.resource = resource;
	}
}
