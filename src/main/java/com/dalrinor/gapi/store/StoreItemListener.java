/*
 * Callback for an item action, reporting start, success with a code, failure with status and
 * message, or cancellation.
 */
package com.dalrinor.gapi.store;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;

public interface StoreItemListener {
	void onSuccess(IStoreItemModel model, String code);
	void onDownloadingStart();
	void onFail(IStoreItemModel model, Constants.StatusType status,String message);
	void onCancel();
}
