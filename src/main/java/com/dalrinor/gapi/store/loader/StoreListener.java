/*
 * Single callback receiving a map of parentIDs and a refresh flag.
 */
package com.dalrinor.gapi.store.loader;

import java.util.HashMap;

public interface StoreListener {
	void onResult( HashMap<String,Integer> parentIDs, boolean isRefresh);
}
