/*
 * Parses a photo-info response, stores the first photo's like count in FbCompetitionController and
 * forwards the photo id, URL, likes and udid to the listener set with setPostListner. An empty
 * output array or a non-OK status stores zero likes and reports id -1 with null URL and udid
 * through onSuccess, so callers detect "no photo" by the -1 rather than by onFailure. A cancel and
 * a fetcher error call onFailure, and a null stream calls nothing.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotoInfoListener implements WebFetcherInterface {

	private IGetPhotoInfoPostNotificationListner postListner;

	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		if (inputStream != null) {
			try {
				String responseText = TapFishUtil.inputStreamToString(inputStream);
				JSONObject jsonObject = new JSONObject(responseText);
				String status = jsonObject.getString("status");
				if ("OK".equalsIgnoreCase(status)) {
					jsonObject.getString("message");
					JSONArray jsonArray = jsonObject.getJSONArray("output");
					/**
					 * Fetching the server Photo Id
					 */
					if (jsonArray.length() > 0) {
						// Only element 0 is read, and any further entries are ignored.
						JSONObject object = (JSONObject) jsonArray.get(0);
						int serverPhotoId = object.getInt("photoId");
						// likeCount is read as an int and widened to long to match the listener's
						// long parameter.
						long photoLikes = object.getInt("likeCount");
						String photoUrl = object.getString("url");
						String udid = object.getString("udid");
						// The controller is updated before the callback in each of the three
						// outcomes, so it holds 0 after any response without a photo.
						com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController.getInstance()
								.setCurrentLikes(photoLikes);
						// postListner is null until setPostListner is called, and then only the
						// controller is updated.
						if (postListner != null) {
							postListner.onSuccess(serverPhotoId, photoUrl,
									photoLikes, udid);
						}
					} else {
						com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController.getInstance()
								.setCurrentLikes(0);
						if (postListner != null) {
							postListner.onSuccess(
									-1,
									null, 0, null);
						}
					}
				} else {
					jsonObject.getString("message");
					com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController.getInstance().setCurrentLikes(0);
					if (postListner != null) {
						postListner.onSuccess(
								-1, null, 0,
								null);
					}

				}

			} catch (Exception e) {
				// On a parse error the failure callback fires, and the stored likes stay as they were.
				GapiLog.e("GetPhotoInfoListener", e);
				if (postListner != null) {
					postListner.onFailure();
				}
			}
		}
	}

	public void onCancel(WebFetcher currWebFetcher) {
		if (postListner != null) {
			// Cancel and fetcher error both map to onFailure, which carries no detail.
			postListner.onFailure();
		}
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {
		if (postListner != null) {
			postListner.onFailure();
		}
	}

	public void setPostListner(IGetPhotoInfoPostNotificationListner postListner) {
		this.postListner = postListner;
	}

	public IGetPhotoInfoPostNotificationListner getPostListner() {
		return postListner;
	}
}
