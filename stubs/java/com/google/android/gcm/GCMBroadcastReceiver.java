// Stand-in for the Google Cloud Messaging client library: the receiver the manifest names for the c2dm REGISTRATION and RECEIVE actions; it passes each intent to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getServiceClassName(context));
	}

	/** The service is the app package's GCMIntentService. */
	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
