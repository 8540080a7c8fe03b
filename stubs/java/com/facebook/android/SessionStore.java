// Stand-in for the Facebook Android SDK sample's SessionStore: keeps the session's token and expiry in the app's shared preferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(Facebook.TOKEN, session.getAccessToken());
		editor.putLong(Facebook.EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	/** Loads the stored session into the given one; true when it is still valid. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(Facebook.TOKEN, null));
		session.setAccessExpires(savedSession.getLong(Facebook.EXPIRES, 0));
		return session.isSessionValid();
	}
}
