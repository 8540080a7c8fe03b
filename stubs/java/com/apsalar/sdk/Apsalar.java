// Stand-in for the Apsalar analytics SDK: sessions and events are only written to the Android log, never recorded or sent.
package com.apsalar.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public final class Apsalar {

	private static final String TAG = "Apsalar";

	private Apsalar() {
	}

	public static void startSession(Activity activity, String apiKey, String secret) {
		Log.d(TAG, "start session " + apiKey);
	}

	public static void endSession() {
		Log.d(TAG, "end session");
	}

	public static void event(String eventName) {
		Log.d(TAG, "event " + eventName);
	}

	public static void eventJSON(String eventName, JSONObject args) {
		Log.d(TAG, "event " + eventName + " " + args);
	}
}
