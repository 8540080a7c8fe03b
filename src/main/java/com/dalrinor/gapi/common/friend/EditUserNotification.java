/*
 * Reports the result of an edit-user request to an EditUserNotificationListener. Cancel and error
 * events go straight through. onSuccess reads the reply as UTF-8 text and parses it as JSON. Its
 * "message" string goes to onSuccess when "status" matches OK ignoring case, and to onFailure
 * otherwise.
 */
package com.dalrinor.gapi.common.friend;

import com.dalrinor.gapi.common.logger.GapiLog;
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

public class EditUserNotification implements WebFetcherInterface {

	private EditUserNotificationListener notification;

	public EditUserNotification(EditUserNotificationListener friend) {
		notification = friend;
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

		notification.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {

		// The error type and description are not passed on; the listener gets a fixed text.
		notification.onNetworkFailure("No network connection");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

		Writer writer = new StringWriter();
		try {
			if (inputStream != null) {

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

					String message = jsonResponse.getString("message");
					if (notification != null) {
						notification.onSuccess(message);
					}
				} else {

					// A non-OK reply must still carry "message", or getString throws and the catch
					// reports the failure instead.
					String message = jsonResponse.getString("message");
					if (notification != null) {
						notification.onFailure(message);
					}
				}

			} else {
				if (notification != null) {
					notification.onFailure("inputStream is null");
				}
			}

		} catch (Exception e) {
			// A parse or read failure reports the same text as a null stream, so the listener
			// cannot tell the two apart.
			GapiLog.e(EditUserNotification.class.getName(), e);
			if (notification != null) {
				notification.onFailure("inputStream is null");
			}
		} finally {
			// The stream is closed here as well, so it is released even when reading or parsing
			// throws partway.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					GapiLog.e(EditUserNotification.class.getName(), e);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					GapiLog.e(EditUserNotification.class.getName(), e);
				}
			}
		}

	}
}
