/*
 * Receives a photo's server id, URL, like count and udid, or a failure.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

public interface IGetPhotoInfoPostNotificationListner {

	void onSuccess(int serverPhotoId, String url, long photoRatings,
			String udid);

	void onFailure();
}
