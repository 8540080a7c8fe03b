// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): sign-in completes at once with a local session whose identity comes from the system properties facebook.user.id / facebook.user.name; requests answer from that identity as JSON; nothing goes over the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private static final String TAG = "Facebook";
	private static final String DEFAULT_USER_ID = "100000000000001";
	private static final String DEFAULT_USER_NAME = "Local Test User";

	private final String appId;
	private volatile String accessToken = null;
	/** Time the token expires, in ms since the epoch; 0 means it never expires. */
	private volatile long accessExpires = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Facebook(String appId) {
		this.appId = appId;
	}

	private static String getUserId() {
		return System.getProperty("facebook.user.id", DEFAULT_USER_ID);
	}

	private static String getUserName() {
		return System.getProperty("facebook.user.name", DEFAULT_USER_NAME);
	}

	/** Signs in at once: a local token is made and the listener hears onComplete on the main thread. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		accessToken = "local-" + appId + "-" + UUID.randomUUID().toString();
		accessExpires = 0;
		Log.d(TAG, "signed in locally as " + getUserId());
		final Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		values.putString(EXPIRES, "0");
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Answers a dialog on the main thread without showing one: with a session, a wall post
	 * (stream.publish or feed) completes with a locally made post_id; without one the listener
	 * hears onFacebookError.
	 */
	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		final boolean valid = isSessionValid();
		final Bundle values = new Bundle();
		if (valid && ("stream.publish".equals(action) || "feed".equals(action))) {
			values.putString("post_id", getUserId() + "_" + System.currentTimeMillis());
			Log.d(TAG, action + " posted locally: " + parameters);
		}
		handler.post(new Runnable() {
			public void run() {
				if (valid) {
					listener.onComplete(values);
				} else {
					listener.onFacebookError(new FacebookError("An active access token must be used for " + action));
				}
			}
		});
	}

	/**
	 * A Graph API GET answered as JSON: "me" (or the user's own id) gives the signed-in identity;
	 * other paths, or no session, give a Graph-style error object.
	 */
	public String request(String graphPath) {
		String userId = getUserId();
		try {
			if (!isSessionValid()) {
				return error("OAuthException", "An active access token must be used to query information about the current user.");
			}
			if ("me".equals(graphPath) || userId.equals(graphPath)) {
				JSONObject me = new JSONObject();
				me.put("id", userId);
				me.put("name", getUserName());
				return me.toString();
			}
			return error("GraphMethodException", "Unsupported get request.");
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("message", message);
		return new JSONObject().put("error", error).toString();
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
