/*
 * Callback pair reporting an upload's outcome, passing no data.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

public interface IUploadPhotoPostNotificationListner {
	
	void onSuccess();
	void onFailure();
}
