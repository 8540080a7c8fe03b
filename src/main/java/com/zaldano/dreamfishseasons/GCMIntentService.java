/*
 * Receives push messages from Google Cloud Messaging and turns each one into a status-bar
 * notification that opens the main activity. A new registration id is forwarded to the app's
 * server, while errors and unregistration are only logged. The sender id passed to the base
 * service is read from a public static field when the service is constructed.
 */
package com.zaldano.dreamfishseasons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldano.dreamfishseasons.gcm.GCMServerUtil;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG = "GCMIntentService";
	public static String SENDER_ID = "";
	
	/**
	 * Whatever SENDER_ID holds at construction is passed to super, so it must be assigned before
	 * the system creates this service.
	 */
	public GCMIntentService()
	{
		super(SENDER_ID);
		
		Log.i(TAG,SENDER_ID);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG,"error on gcm");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG," onMessage");

		// The notification text is taken from the "message" extra of the push intent.
		String msg = intent.getExtras().getString("message");
		generateNotification(context, msg);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG,"onRegistered");

		GCMServerUtil.sendRegIdToServer(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG,"onUnregistered");

	}
	
	/**
	 * Tapping the notification relaunches TapFishActivity with CLEAR_TOP and SINGLE_TOP, so an
	 * existing instance is brought forward instead of stacked, and AUTO_CANCEL removes the
	 * notification on tap.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, TapFishActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
		PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Every message is posted with id 0, so a newer message replaces the one already shown.
		notificationManager.notify(0, notification);
	}

}
