/*
 * Handles the result of a web fetch that decides whether interop is enabled on TapFishActivity. On
 * success it reads the whole response, parses it as JSON and, for status "OK", sets interop from
 * the "beta_user" flag, or turns it off for "Error" or on any exception. Cancel and error turn
 * interop off. Every path except a null stream then calls listener.onSuccess, so the caller moves
 * on whatever the outcome.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.TapFishActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GetUdidConfigPreConnectWebFetcherCB implements
		WebFetcherInterface {

	private ICallbackSuccessListener listener = null;

	public GetUdidConfigPreConnectWebFetcherCB(
			ICallbackSuccessListener listener) {
		this.listener = listener;
	}

	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		GapiLog.i("GetUdidConfigPreConnectWebFetcherCB", "onSuccess");
		if (inputStream == null) {
			GapiLog.e("GetUdidConfigPreConnectWebFetcherCB:onSuccess",
					"inputStream is null");
		} else {
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			int current = 0;
			if (bis != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[2];
					// Reads one byte per call until read returns -1, copying each byte into the
					// output buffer.
					while ((current = bis.read(buffer, 0, 1)) > -1) {
						baos.write(buffer, 0, current);
					}

					byte[] data = baos.toByteArray();
					baos.close();
					bis.close();

					/*
					 * Read the interop status from the response
					 */
					JSONObject jObj = null;

					jObj = new JSONObject(new String(data));

					if (jObj != null) {
						// A missing "status" key throws, and the catch then disables interop.
						String status = jObj.getString("status");

						if (status.equalsIgnoreCase("OK")) {
							GapiLog.i("GetUdidConfigPreConnectWebFetcherCB:onSuccess", "OK");
							// A missing "beta_user" key also throws and ends in the catch, which
							// sets interop to false.
							TapFishActivity.getActivity().setInteropEnabled(jObj.getBoolean("beta_user"));
							
						} else if (status.equalsIgnoreCase("Error")) {
							TapFishActivity.getActivity().setInteropEnabled(false);
							GapiLog.i("GetUdidConfigPreConnectWebFetcherCB:onSuccess", "Error");
						}
					}
				} catch (Exception e) {
					TapFishActivity.getActivity().setInteropEnabled(false);
					GapiLog.e("GetUdidConfigPreConnectWebFetcherCB:onSuccess", e);
				} finally {
					try {
						bis.close();
					} catch (IOException e) {
						GapiLog.e("GetUdidConfigPreConnectWebFetcherCB:onSuccess", e);
					}
				}
			}
			// This is reached after parse failures too, and also when the status is neither OK nor
			// Error, which leaves the interop setting untouched.
			listener.onSuccess();
		}
	}

	/**
	 * Cancel and error are both reported to the listener as success once interop is off, so the
	 * flow does not stop there.
	 */
	public void onCancel(WebFetcher currWebFetcher) {
		TapFishActivity.getActivity().setInteropEnabled(false);
		listener.onSuccess();
		GapiLog.e("GetUdidConfigPreConnectWebFetcherCB", "onCancel");
	}

	public void onError(WebFetcher currWebFetcher,
			Constants.StatusType errorType, String errorDesc) {
		TapFishActivity.getActivity().setInteropEnabled(false);
		listener.onSuccess();
		GapiLog.e("GetUdidConfigPreConnectWebFetcherCB", "onError");
	}
}
