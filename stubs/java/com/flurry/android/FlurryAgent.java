// Stand-in for the Flurry Analytics SDK: sessions and events are only written to the Android log (when logging is on), never recorded or sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled = true;

	private FlurryAgent() {
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.d(TAG, message);
		}
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * The context is ignored and the key is only logged here; Flurry itself opens an analytics
	 * session for this context under that API key.
	 */
	public static void onStartSession(Context context, String apiKey) {
		log("start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("end session");
	}

	public static void setContinueSessionMillis(long millis) {
		log("continue session millis " + millis);
	}

	public static void setUserId(String userId) {
		log("user id " + userId);
	}

	public static void setAge(int age) {
		log("age " + age);
	}

	public static void setVersionName(String versionName) {
		log("version " + versionName);
	}

	public static void logEvent(String eventId) {
		log("event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	public static void onPageView() {
		log("page view");
	}

	public static void onError(String errorId, String message, String errorClass) {
		log("error " + errorId + ": " + message + " (" + errorClass + ")");
	}
}
