/*
 * Tests the game's notification scheduling through Robolectric's alarm manager shadow. In the
 * first test, a free clam notification scheduled with 3600 becomes the next alarm; its saved
 * intent, handed to the receiver by hand, posts notification 666, whose content intent targets
 * TapFishActivity. The other tests check that turning notifications off cancels a pending alarm
 * and refuses new ones, and that unscheduling spin day 1 leaves a mini-game alarm pending. Every
 * test gets the shadow from alarms().
 */
package com.zaldano.dreamfishseasons.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A notification the game schedules fires as an alarm; the receiver posts it, and it opens the game. */
@RunWith(RobolectricTestRunner.class)
public class TFNotificationAlramReceiverTest {

	/**
	 * Gives BaseActivity the application as its context before any scheduling, then returns the
	 * shadow of the system AlarmManager so a test can see what was scheduled.
	 */
	private ShadowAlarmManager alarms() {
		Application app = RuntimeEnvironment.getApplication();
		BaseActivity.setContextForLiveWallpaper(app);
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void scheduledNotificationFiresAndOpensGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = alarms();
		TFNotificationManager.getInstance().scheduleFreeClamNotification(3600);

		// getNextScheduledAlarm returns the earliest pending alarm, or null when none is pending.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm's PendingIntent keeps the intent the system would deliver; calling onReceive
		// with it plays the part of the alarm going off.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new TFNotificationAlramReceiver().onReceive(app, fired);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null here would mean the receiver posted nothing under id 666.
		Notification shown = shadowOf(nm).getNotification(666);
		assertNotNull(shown);
		assertEquals(TapFishActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationsTurnedOffScheduleNothing() {
		ShadowAlarmManager alarms = alarms();
		// one scheduled while they were on is cancelled when they are turned off
		TFNotificationManager.getInstance().scheduleFreeClamNotification(3600);
		// Called while notifications are on, the toggle turns them off, and the alarm scheduled
		// just before must be gone.
		TFNotificationManager.getInstance().toggleNotifications();
		assertNull(alarms.getNextScheduledAlarm());
		// A new request made while notifications are off must add no alarm.
		TFNotificationManager.getInstance().scheduleFreeClamNotification(3600);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void dailySpinDayOneKeepsTheMiniGameNotification() {
		ShadowAlarmManager alarms = alarms();
		TFNotificationManager.getInstance().schedulePlayMiniGameNotification(3600);
		// moving on from spin day 1 cancels that day's notification
		TFNotificationManager.getInstance().unscheduleDailySpinNotification(1);
		// The mini-game alarm scheduled above must still be pending after day 1's notification is
		// unscheduled.
		assertNotNull(alarms.getNextScheduledAlarm());
	}
}
