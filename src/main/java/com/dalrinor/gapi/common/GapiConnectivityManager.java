/*
 * Builds a short text describing the current network for reports, using the Android connectivity
 * and Wi-Fi services of the current activity context.
 */
package com.dalrinor.gapi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalrinor.gapi.activity.BaseActivity;

/**
 * Describes the active network for reports.
 */
public class GapiConnectivityManager {

	/**
	 * "No network", the mobile network's type name, or "WIFI" with its signal level out of 5.
	 */
	public static String getConnectionStrength() {
		Context context = BaseActivity.getContext();
		if (context == null) {
			// Without a context the services cannot be reached.
			return "Unknown";
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return "No network";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (wifi != null) ? wifi.getConnectionInfo() : null;
			if (wifiInfo != null) {
				// calculateSignalLevel with 5 levels returns 0 to 4, so full signal reads "WIFI
				// 4/5".
				return "WIFI " + WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5) + "/5";
			}
			return "WIFI";
		}
		// For a mobile network this gives the type and subtype names, for example "MOBILE LTE".
		return info.getTypeName() + " " + info.getSubtypeName();
	}
}
