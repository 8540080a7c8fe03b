/*
 * Receives the alarm broadcast scheduled by TFAbstractNotificationManager and posts a notification
 * built from its extras, with vibration and sound, whose tap opens the activity named in the class
 * extra. The notification id is the tankIndex extra, so a later alarm with the same index replaces
 * the earlier notification.
 */
package com.zaldano.dreamfishseasons.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;

/**
 * Alarm receiver created for receiving the alarm or intent. And shows timed up notification to user using
 * notification manager.
 *
 */
public class TFNotificationAlramReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			String title =  extras.getString("title");
			String message =  extras.getString("message");			
			String className =  extras.getString("class");
			int tankIndex =  extras.getInt("tankIndex");
			
			NotificationManager mgr = (NotificationManager)
									context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			
			Notification note = 
				new Notification(R.drawable.icon, title,
					               System.currentTimeMillis());
			
			note.defaults |= Notification.DEFAULT_VIBRATE;
			note.defaults |= Notification.DEFAULT_SOUND;
			note.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
			
			// This pending intent will open after notification click
			Class clz = Class.forName(className);
			// The class name comes from the alarm's extras, so a name that cannot be loaded fails
			// just above and falls to the catch.
			Intent aIntent = new Intent(context, clz);
			
			// CLEAR_TOP with SINGLE_TOP brings a running instance of the activity to the front and
			// removes the activities above it, rather than stacking a new copy.
			aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With request code 0 and no flags, notifications from this receiver share one
			// PendingIntent, which works because the target intent carries no extras.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0,
			    aIntent, 0);
			
			note.setLatestEventInfo(context, title, message,
					pIntent);
			mgr.notify(tankIndex, note);
			
		} catch (Exception e) {
			// Any failure, such as missing extras or an unknown class, shows a short toast and is
			// logged instead of crashing the receiver.
			Toast.makeText(context,
					"There was an error in showing the notification." +
							" Please contact Dream Fish Support Team.",
					Toast.LENGTH_SHORT).show();
			GapiLog.e("TFNotificationAlarmReceiver", e);
		}
	}
}
