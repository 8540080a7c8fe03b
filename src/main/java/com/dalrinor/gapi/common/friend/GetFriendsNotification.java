/*
 * Turns a get-friends reply into a list of FriendConfig objects for a
 * GetFriendListNotificationListener. onSuccess reads the stream as UTF-8 and parses the JSON. When
 * "status" is OK it walks the "message" array, copying username, udid, game and email from each
 * element. Any other status passes the "message" text to onFailure, and cancel and network errors
 * go straight through with fixed text.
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendsNotification implements WebFetcherInterface {

	GetFriendListNotificationListener notification = null;

	public GetFriendsNotification(GetFriendListNotificationListener listener) {
		notification = listener;
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

		notification.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {

		// errorType and errorDesc are not passed on to the listener.
		notification.onNetworkFailure("No Network Connection");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

		ArrayList<FriendConfig> friendArray = new ArrayList<FriendConfig>(3);
		Writer writer = null;
		try {
			// A null stream is reported as a failure, and the method returns before any writer is
			// made.
			if (inputStream == null) {
				if (notification != null) {
					GapiLog.i("Friend", " Inputstream is null");
					notification.onFailure("Inputstream is null");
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

				JSONArray array = jsonResponse.getJSONArray("message");
				int i = 0;
				JSONObject friendJson = new JSONObject();
				// isNull is true both past the end of the array and at a JSON null element, so the
				// walk stops at whichever comes first. For two objects, i runs 0 and 1, then
				// isNull(2) ends the loop. An empty array gives an empty list, which still goes to
				// onSuccess.
				while (!array.isNull(i)) {

					// getJSONObject throws if an element is not an object, which sends control to
					// the catch and drops the whole list.
					friendJson = array.getJSONObject(i);
					FriendConfig friendConfig = new FriendConfig();

					String value = JSONParser.getStrValue(friendJson, "username");
					friendConfig.setUsername(value);

					value = JSONParser.getStrValue(friendJson, "udid");
					friendConfig.setUdid(value);

					value = JSONParser.getStrValue(friendJson, "game");
					friendConfig.setGame(value);

					value = JSONParser.getStrValue(friendJson, "email");
					friendConfig.setEmail(value);

					friendArray.add(friendConfig);
					i++;
				}
				if (notification != null) {
					notification.onSuccess(friendArray);
				}
			} else {

				String message = jsonResponse.getString("message");

				if (notification != null) {
					GapiLog.i("Friend", " getFriend status is " + message);
					notification.onFailure(message);
				}
			}

		} catch (Exception e) {
			// Any parse error is reported to the listener before it is logged, with a fixed
			// message rather than the exception text.
			if (notification != null) {
				notification.onFailure("ERROR in parsing");
			}
			GapiLog.e(GetFriendsNotification.class.getName(), e);
		} finally {
			// Closes the stream again so it is released even when an exception skipped the close
			// above.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					GapiLog.e(GetFriendsNotification.class.getName(), e);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					GapiLog.e(GetFriendsNotification.class.getName(), e);
				}
			}
		}
	}

}
