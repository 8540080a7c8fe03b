/*
 * Handles a broadcast by logging and writing true under "device.booted" in the app's default
 * shared preferences, so later code can read that flag.
 */
package com.zaldano.dreamfishseasons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrinor.gapi.common.logger.GapiLog;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Remember that the device has booted
		GapiLog.i("TapFishNotification", "Initialized");
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("device.booted", true);
		// commit writes synchronously, so the flag is saved before onReceive returns.
		editor.commit();		

	}


}
