/*
 * Receives the downloaded photo as a Bitmap, or a failure without detail.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import android.graphics.Bitmap;

public interface IGetPhotoPostNotificationListner {
	
	void onSucess(Bitmap bmp);
	void onFailure();
}
