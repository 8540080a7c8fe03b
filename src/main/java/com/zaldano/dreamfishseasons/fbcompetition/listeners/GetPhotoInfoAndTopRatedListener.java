/*
 * Parses a photo-info response and checks that status and message are present, plus an output
 * array when the status is OK. It stores nothing and notifies no one. Invalid JSON or a missing
 * field throws JSONException, which is logged. A null stream, a cancel and a fetcher error produce
 * no effect.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class GetPhotoInfoAndTopRatedListener implements WebFetcherInterface {
	
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		if(inputStream != null){
			try {
				String reponse = TapFishUtil.inputStreamToString(inputStream);
				JSONObject jsonObject = new JSONObject(reponse);
				String status = jsonObject.getString("status");
				// OK is matched ignoring case. With OK, output must be an array, or getJSONArray
				// throws and the catch logs it.
				if("OK".equalsIgnoreCase(status)){
					jsonObject.getString("message");
					jsonObject.getJSONArray("output");
					
					
				}else{
					jsonObject.getString("message");
				}
			} catch (Exception e) {
				GapiLog.e("GetPhotoInfoAndTopRatedListener",e);
			}
		}
	}

	public void onCancel(WebFetcher currWebFetcher) {
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
		
	}
}
