/*
 * Reads the full body of a web fetch response, parses it as JSON and checks its "status" field. On
 * OK it stores the fbid from FBLoginController, the udid from GapiConfig and a connect status of 1
 * through InteropsUtils. An Error status, a cancel or a failed request is only logged.
 */
package com.zaldano.dreamfishseasons;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.facebooklogin.controller.FBLoginController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class RegisterUDIDToFBIDWebFetcherCallBack implements WebFetcherInterface {

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		GapiLog.i("RegisterFBWebFetcher", "onSuccess");
		if (inputStream == null) {
			GapiLog.e("RegisterFBWebFetcher:onSuccess", "inputStream is null");
			return;
		}
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		if (bis != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[2];
				int readSize;
				// Reads one byte per call until end of stream returns -1, so the whole body is
				// buffered before parsing.
				while ((readSize = bis.read(bytes, 0, 1)) > -1) {
					baos.write(bytes, 0, readSize);
				}
				byte[] data = baos.toByteArray();
				baos.close();
				bis.close();

				// Malformed JSON or a missing "status" key throws into the catch block, so nothing
				// is saved.
				JSONObject result = new JSONObject(new String(data));
				String status = result.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					// The three saves run in this order; if one throws, the later ones are skipped
					// and the exception is only logged.
					InteropsUtils.saveFBID(FBLoginController.getInstance().getFbid());					
					InteropsUtils.saveGameId(GapiConfig.getInstance().getUdid());	
					InteropsUtils.saveFBConnectStatus(1);					
				} else if (status.equalsIgnoreCase("Error")) {
					GapiLog.i("RegisterFBWebFetcher:onSuccess", "Error");
				}
			} catch (Exception e) {
				GapiLog.e("RegisterFBWebFetcher:onSuccess", e);
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
					GapiLog.e("RegisterFBWebFetcher:onSuccess", e);
				}
			}
		}

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		GapiLog.e("RegisterFBWebFetcher", "onCancel");
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType status,
			String errMessage) {
		GapiLog.e("RegisterFBWebFetcher", "onError");
	}


}
