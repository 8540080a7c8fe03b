/*
 * Collects the likeCount of each photo in a top-rated response, caches the list in
 * FbCompetitionController and passes it to the listener set with setPostListner. Failures reach
 * onFailure with a text: the server message for a non-OK status, "Invalid response" for a parse
 * error, "Request canceled" on cancel and the fetcher's description on error. A null stream calls
 * nothing.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopRatedListener implements WebFetcherInterface {

	private IGetTopRatedPostNotificationListner postListner;

	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		ArrayList<Integer> ratingsList = new ArrayList<Integer>();
		if (inputStream != null) {
			try {
				String reponse = TapFishUtil.inputStreamToString(inputStream);
				JSONObject jsonObject = new JSONObject(reponse);
				String status = jsonObject.getString("status");
				if ("OK".equalsIgnoreCase(status)) {
					jsonObject.getString("message");
					JSONArray jsonArray = jsonObject.getJSONArray("output");
					// The list is built and cached only when a listener is set, so with none an OK
					// response leaves the cache untouched.
					if (postListner != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject photoObject = jsonArray.getJSONObject(i);
							// Order follows the server with no sorting. For example, output
							// [{"likeCount":5},{"likeCount":2}] gives [5, 2].
							int photoRatings = photoObject.getInt("likeCount");
							ratingsList.add(photoRatings);
						}
						com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController
								.getInstance().setCachedTopRatingsList(
										ratingsList);
						postListner.onSuccess(ratingsList);
					}
				} else {
					// For a non-OK status the message must be present. If it is missing, getString
					// throws and the listener gets "Invalid response" instead.
					String error = jsonObject.getString("message");
					if (postListner != null) {
						postListner.onFailure(error);
					}
				}
			} catch (Exception e) {
				// A parse error is logged and passed to onFailure.
				GapiLog.e("GetTopRatedListener", e);
				if (postListner != null) {
					postListner.onFailure("Invalid response");
				}
			}
		}
	}

	public void onCancel(WebFetcher currWebFetcher) {
		if (postListner != null) {
			postListner.onFailure("Request canceled");
		}
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {
		if (postListner != null) {
			postListner.onFailure(errorDesc);
		}
	}

	public void setPostListner(IGetTopRatedPostNotificationListner postListner) {
		this.postListner = postListner;
	}

	public IGetTopRatedPostNotificationListner getPostListner() {
		return postListner;
	}
}
