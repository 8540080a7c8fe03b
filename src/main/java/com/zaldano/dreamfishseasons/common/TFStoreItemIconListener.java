/*
 * Callback for a store item icon load: the item with its bitmap on success, or a bare failure.
 */
package com.zaldano.dreamfishseasons.common;

import android.graphics.Bitmap;

import com.zaldano.bean.StoreVirtualItem;

public interface TFStoreItemIconListener {

	public void onSuccess(StoreVirtualItem item, Bitmap bitmap);

	public void onFailure();
}
