/*
 * Handles a photo-download response. With status OK it Base64-decodes output.image into a Bitmap
 * and saves it under TapFishConstant.FB_SCREENSHOTS_LOCATIONS with a file name from
 * FbCompetitionController. It passes the bitmap to onSucess only when saveBitmap returns true, and
 * calls onFailure otherwise. A cancel and a fetcher error call onFailure, and a non-OK status
 * calls neither callback.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class GetPhotoListener implements WebFetcherInterface {

	private IGetPhotoPostNotificationListner postLisnter;

	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		try {
			String reponse = TapFishUtil.inputStreamToString(inputStream);
			JSONObject jsonObject = new JSONObject(reponse);
			String status = jsonObject.getString("status");
			if ("OK".equalsIgnoreCase(status)) {
				jsonObject.getString("message");
				JSONObject output = jsonObject.getJSONObject("output");
				// facebookName must be present, or getString throws and the catch runs onFailure.
				output.getString("facebookName");
				String image = (String) output.get("image");
				// Flag 0 is Base64.DEFAULT. Input that is not valid Base64 throws
				// IllegalArgumentException, which the catch handles.
				byte[] byteArr = Base64.decode(image, 0);
				// BitmapFactory returns null when the bytes are not a decodable image, and that
				// null is what goes to saveBitmap.
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArr, 0,
						byteArr.length);
				boolean save = TapFishUtil.saveBitmap(
						TapFishConstant.FB_SCREENSHOTS_LOCATIONS,
						com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController
								.getInstance().generateScreenshotFileName(),
						bmp);
				// With no listener set, the image is still decoded and saved, and only the
				// notification is skipped.
				if (postLisnter != null) {
					if (save) {
						postLisnter.onSucess(bmp);
					} else {
						postLisnter.onFailure();
					}
				}
			} else {
				jsonObject.getString("message");
			}
		} catch (Exception e) {
			// Any exception ends here, logs a fixed message and notifies onFailure.
			Log.v("Tag", "Testing response of photoUpload exception caught");
			if (postLisnter != null) {
				postLisnter.onFailure();
			}
		}
	}

	public void onCancel(WebFetcher currWebFetcher) {
		if (postLisnter != null) {
			postLisnter.onFailure();
		}
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {
		if (postLisnter != null) {
			postLisnter.onFailure();
		}
	}

	public void setPostLisnter(IGetPhotoPostNotificationListner postLisnter) {
		this.postLisnter = postLisnter;
	}

	public IGetPhotoPostNotificationListner getPostLisnter() {
		return postLisnter;
	}
}
