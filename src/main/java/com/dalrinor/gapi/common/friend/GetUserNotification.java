/*
 * Reports the result of a get-user request to a GetUserNotificationListener. onSuccess reads the
 * reply as UTF-8 and parses it as JSON. For an OK status, ignoring case, it fills a FriendConfig
 * from the "message" object; otherwise it hands the "message" text to onFailure. Cancel and
 * network errors pass straight to the listener.
 */
package com.dalrinor.gapi.common.friend;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.JSONParser;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class GetUserNotification implements WebFetcherInterface {
	private GetUserNotificationListener notification;

	public GetUserNotification(GetUserNotificationListener notfy) {
		notification = notfy;
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

		notification.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {

		notification.onNetworkFailure("No network connection");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		FriendConfig userDetails = new FriendConfig();
		Writer writer = null;
		try {
			if (inputStream == null) {
				if (notification != null) {
					// A null stream returns early, so the finally block has no writer to close.
					notification.onFailure("inputStream is null");
				}
				return;
			}
			writer = new StringWriter();
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			inputStream.close();
			String text = writer.toString();

			JSONObject jsonResponse = new JSONObject(text);
			String status = jsonResponse.getString("status");

			if ("OK".equalsIgnoreCase(status)) {

				// Only username and email are copied, so udid and game in the result stay empty.
				JSONObject tempJson = jsonResponse.getJSONObject("message");

				String value = JSONParser.getStrValue(tempJson, "username");
				userDetails.setUsername(value);

				value = JSONParser.getStrValue(tempJson, "email");
				userDetails.setEmail(value);

				if (notification != null) {
					notification.onSuccess(userDetails);
				}
			} else {
				String message = jsonResponse.getString("message");
				if (notification != null) {
					notification.onFailure(message);
				}
			}

		} catch (Exception e) {
			// Bad JSON, a missing key or a read error all end here as onFailure with a fixed text.
			GapiLog.e(GetUserNotification.class.getName(), e);
			if (notification != null) {
				notification.onFailure("Error in parsing");
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					GapiLog.e(GetUserNotification.class.getName(), e);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					GapiLog.e(GetUserNotification.class.getName(), e);
					// This failure call runs inside the finally block, so it can follow an
					// onSuccess or onFailure already sent for the same reply.
					if (notification != null) {
						notification.onFailure("Error in closing File Stream");
					}
				}
			}
		}

	}
}
