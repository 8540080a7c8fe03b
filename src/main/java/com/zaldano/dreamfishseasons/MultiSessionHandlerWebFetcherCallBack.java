/*
 * Reads the full body of a web fetch response into memory, parses it as a JSON object and acts on
 * its "status" field. A status of OK is only logged. A status of Error posts the player's level
 * and XP through TapFishUtil and then forces the game to close. The cancel and error callbacks
 * only write to the log.
 */
package com.zaldano.dreamfishseasons;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class MultiSessionHandlerWebFetcherCallBack implements
		WebFetcherInterface {

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		GapiLog.i("MultiSessionHandlerWebFetcher", "onSuccess");
		if (inputStream == null) {
			GapiLog.e("MultiSessionHandlerWebFetcher:onSuccess",
					"inputStream is null");
			return;
		}
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		if (bis != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[2];
				int readSize;
				// Reads one byte per call until read returns -1 at end of stream, so the whole
				// body is collected before any parsing starts.
				while ((readSize = bis.read(bytes, 0, 1)) > -1) {
					baos.write(bytes, 0, readSize);
				}
				byte[] data = baos.toByteArray();
				baos.close();
				bis.close();

				// A body that is not JSON, or has no "status" string, throws here and ends in the
				// catch block with no change to game state.
				JSONObject result = new JSONObject(new String(data));
				String status = result.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					GapiLog.i("MultiSessionHandlerWebFetcher:onSuccess", "OK");
				} else if (status.equalsIgnoreCase("Error")) {
					GapiLog.i("MultiSessionHandlerWebFetcher:onSuccess",
							"Error");
					TapFishUtil.postGameState(UserManager.getInstance().level, (int) UserManager.getInstance().gameXps, null);
					TapFishUtil.showForceCloseGame();
				}
			} catch (Exception e) {
				GapiLog.e("MultiSessionHandlerWebFetcher:onSuccess", e);
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
					GapiLog.e("MultiSessionHandlerWebFetcher:onSuccess", e);
				}
			}
		}

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		GapiLog.e("MultiSessionHandlerWebFetcher", "onCancel");
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType status,
			String errMessage) {
		GapiLog.e("MultiSessionHandlerWebFetcher", "onError");
	}
}
