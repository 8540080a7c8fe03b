/*
 * Parses a photo-delete response for its status and message fields and calls no listener in any
 * case. Its only effect is a log entry when the text is not JSON or lacks a field, because
 * getString throws JSONException for a missing key. A null stream, a cancel and a fetcher error
 * produce no effect.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class DeletePhotoListener implements WebFetcherInterface {
	
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		if(inputStream != null){
			try {
				String responseText = TapFishUtil.inputStreamToString(inputStream);
				JSONObject jsonObject = new JSONObject(responseText);
				String status = jsonObject.getString("status");
				// Both branches read message, so a response without it is logged as an error
				// whatever the status says.
				if("OK".equalsIgnoreCase(status)){
					jsonObject.getString("message");
				}else{
					jsonObject.getString("message");
				}
			} catch ( Exception e) {
				GapiLog.e("DeletePhotoListener",e);
			}
		}
	}

	public void onCancel(WebFetcher currWebFetcher) {
		
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
	
	}
}
