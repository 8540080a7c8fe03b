// Stand-in for the Google Analytics for Android SDK (v1): the tracker records nothing and never dispatches.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, Context context) {
		Log.d(TAG, "start " + accountId);
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "start " + accountId + " every " + dispatchPeriod + " s");
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label + " " + value);
	}

	public void trackPageView(String pageUrl) {
		Log.d(TAG, "page view " + pageUrl);
	}

	public void stop() {
		Log.d(TAG, "stop");
	}

	/** Nothing is ever queued, so there is nothing to dispatch. */
	public boolean dispatch() {
		return false;
	}
}
