package com.dalrinor.gapi.common.iconloader;

import android.graphics.Bitmap;

/**
 * Callbacks for a promotion thumbnail download. Success delivers the Bitmap, and failure carries
 * no details.
 */
public interface PromotionThumbnailListener {

	/**
	 * Called when download request has completed successfully 
	 */
	void onDownloadComplete(Bitmap img);

	/**
	 * Called when download request has failed
	 */
	void onDownloadFail();

}
