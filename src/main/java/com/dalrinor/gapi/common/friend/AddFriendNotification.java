/*
 * Turns the server reply to an add-friend request into calls on an AddFriendNotificationListener.
 * A WebFetcher calls onCancel, onError or onSuccess. The first two pass straight to the listener.
 * onSuccess reads the whole stream as UTF-8 text, parses it as JSON and chooses a callback from
 * its "status" field. An OK reply yields a FriendConfig with username, udid and game set, while
 * any other status yields onFailure with the server message and the name taken from it.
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

public class AddFriendNotification implements WebFetcherInterface {
	private AddFriendNotificationListener notification;

	public AddFriendNotification(AddFriendNotificationListener friend) {
		notification = friend;
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

		notification.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {

		// errorType and errorDesc are dropped, so the listener always gets the same fixed text.
		notification.onNetworkFailure("No network connection");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

		FriendConfig friendConfig = new FriendConfig();
		Writer writer = null;
		try {
			if (inputStream == null) {
				if (notification != null) {
					notification.onFailure(null, "");
				}
				return;
			}

			writer = new StringWriter();
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			// Copies the stream in 1024-char chunks until read returns -1, so a reply of any
			// length ends up whole in the writer.
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			inputStream.close();
			String text = writer.toString();

			JSONObject jsonResponse = new JSONObject(text);
			String status = jsonResponse.getString("status");

			// The match ignores case, so "ok" or "Ok" also count as success.
			if ("OK".equalsIgnoreCase(status)) {

				JSONObject tempJson = jsonResponse.getJSONObject("message");
				String value = JSONParser.getStrValue(tempJson, "friend");
				friendConfig.setUsername(value);

				value = JSONParser.getStrValue(tempJson, "udid");
				friendConfig.setUdid(value);

				value = JSONParser.getStrValue(tempJson, "game");
				friendConfig.setGame(value);

				if (notification != null) {
					notification.onSuccess(friendConfig);
				}
			} else {

				String message = jsonResponse.getString("message");

				int start = message.indexOf("Friend: ");
				int end = message.indexOf(" does not exist");
				// Takes the name between the two markers: "Friend: bob does not exist" gives start
				// 0, so the name begins at 0 + 8 = 8, and end is 12, which yields "bob". If either
				// marker is absent, an index is -1 and substring throws, which lands in the catch
				// below.
				String username = message.substring(start < 0 ? start : start + "Friend: ".length(), end);
				friendConfig.setUsername(username);

				if (notification != null) {
					notification.onFailure(friendConfig, message);
				}

			}

		} catch (Exception e) {
			// Bad JSON, a missing key or a read error all end here and reach the listener as
			// onFailure with no config and an empty message.
			GapiLog.e(AddFriendNotification.class.getName(), e);
			if (notification != null) {
				notification.onFailure(null, "");
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					GapiLog.e(AddFriendNotification.class.getName(), e);
				}
			}
		}
	}

}
