/*
 * No-op implementation of TFStoreItemIconListener, so callers can override just the callbacks they
 * need.
 */
package com.zaldano.dreamfishseasons.common;

import android.graphics.Bitmap;

import com.zaldano.bean.StoreVirtualItem;

public class TFStoreItemIconAdapter implements TFStoreItemIconListener {

	@Override
	public void onSuccess(StoreVirtualItem item, Bitmap bitmap) {

	}

	@Override
	public void onFailure() {

	}

}
