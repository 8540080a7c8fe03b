/*
 * Callback for an icon download: a start notice, the loaded Bitmap with its model, or a status and
 * message on error.
 */
package com.dalrinor.gapi.store;

import android.graphics.Bitmap;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreModel;

public interface StoreItemIconListener {
	void onDownoadingStart();
	void onSuccess(IStoreModel model, Bitmap bitmap);
	void onError(Constants.StatusType status,String message);
}
