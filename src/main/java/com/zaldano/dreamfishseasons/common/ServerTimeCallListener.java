/*
 * Reads the server's time from a web response and stores it in GameTimeUtil next to the local
 * clock in seconds, so the two can be compared. Errors and cancellations leave the stored times
 * unchanged.
 */
package com.zaldano.dreamfishseasons.common;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeCallListener implements WebFetcherInterface{

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

		String serverTimeText = "0";
		try {
			String responseJson = TapFishUtil.inputStreamToString(inputStream);
			JSONObject responseJsonObj = new JSONObject(responseJson);
			serverTimeText = responseJsonObj.getString("servertime");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If JSON parsing fails the text stays "0", so a server time of 0 is stored.
		long serverTime = Long.parseLong(serverTimeText);
		
		GameTimeUtil.getInstance().setServerTime(serverTime);
		// Taken right after the server time so both values describe the same moment.
		GameTimeUtil.getInstance().setLocalCurrentTime(System.currentTimeMillis()/1000);
		
	}
	
	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

	}
	
}
