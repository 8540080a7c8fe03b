/*
 * Schedules and cancels wake-up alarms that broadcast to TFNotificationAlramReceiver, and removes
 * notifications that are already shown. The notification index serves as the PendingIntent request
 * code and, through the tankIndex extra, as the id the receiver posts under, so one index ties
 * together an alarm, its cancellation and the shown notification.
 */
package com.zaldano.dreamfishseasons.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;

import java.util.Calendar;

public class TFAbstractNotificationManager {
	
	private TFAbstractNotificationManager(){
	}

	/**
	 * Creates a intent with notification message and creates pending intent using that, than use alramService
	 * to launch that after fixed time.
	 * @param title
	 * @param message
	 * @param notificationIndex
	 * @param whenToFire seconds
	 */
	@SuppressWarnings("static-access")
	public static void startNotification(String title, String message,int notificationIndex, long whenToFire)
	{
			try {
				Calendar cal = Calendar.getInstance();
				// whenToFire is in seconds and is cast to int before being added, giving an
				// absolute wall-clock time; for example, 3600 fires one hour from now.
				cal.add(cal.SECOND, (int) whenToFire);

				Intent intent;
				PendingIntent sender;
				
				intent = new Intent(BaseActivity.getContext(), TFNotificationAlramReceiver.class);
				intent.putExtra("title", title);
				intent.putExtra("message", message);
				intent.putExtra("class", "com.zaldano.dreamfishseasons.TapFishActivity");
				intent.putExtra("tankIndex", notificationIndex);

				// Using the index as request code with FLAG_UPDATE_CURRENT reuses one
				// PendingIntent per index and replaces its extras, so scheduling the same index
				// again moves its alarm instead of adding a second one.
				sender = PendingIntent.getBroadcast(BaseActivity.getContext(), notificationIndex, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager)BaseActivity.getContext().getSystemService(Context.ALARM_SERVICE);
				am.set(am.RTC_WAKEUP, cal.getTimeInMillis(),sender);
				
			} catch (Exception e) {
				// Any failure is logged and swallowed, so the caller is not told that the alarm
				// was not set.
				GapiLog.e("TFAbstractNotificationManager", e);
			}
	}

	@SuppressWarnings("static-access")
	public static void cancelNotification(int notificationIndex)
	{
			Intent intent;
			PendingIntent sender;
			
			// Extras are left out because PendingIntent matching ignores them; the same receiver
			// class and request code locate the alarm set by startNotification.
			intent = new Intent(BaseActivity.getContext(), TFNotificationAlramReceiver.class);
			sender = PendingIntent.getBroadcast(BaseActivity.getContext(), notificationIndex, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager am = (AlarmManager)BaseActivity.getContext().getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
	}

	@SuppressWarnings("static-access")
	public static void clearNotification(int notificationIndex){
		NotificationManager mgr = (NotificationManager) BaseActivity.getContext().
					getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Removes an already posted notification; the id matches because the receiver posts under
		// the tankIndex extra.
		mgr.cancel(notificationIndex);		
	}
}
