// Stand-in for the Amazon Mobile Ads SDK: app-wide registration (app key, logging, test mode); nothing is sent anywhere.
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {

	private static boolean loggingEnabled = false;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	public static void enableTesting(boolean enable) {
		if (loggingEnabled) {
			Log.d("AmazonAds", "testing " + enable);
		}
	}

	public static void setAppKey(String appKey) {
		if (loggingEnabled) {
			Log.d("AmazonAds", "app key " + appKey);
		}
	}
}
