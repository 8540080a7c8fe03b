/*
 * Callback that receives a decoded bitmap once an image is ready.
 */
package com.zaldano.dreamfishseasons.splash;

import android.graphics.Bitmap;

public interface OnImageRecievedListner {

	public  void onImageRecieved(Bitmap bitmap);
}
