/*
 * Checks that a device boot makes the next start of the game schedule its notifications again. The
 * boot broadcast sets the device.booted flag in the default preferences, and a later launch
 * against the local server must clear that flag and leave alarms scheduled. Both halves share
 * those preferences, so the flag the broadcast writes is the one the launch is expected to reset.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldano.dreamfishseasons.notification.TFNotificationAlramReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device boot clears the alarms; BootReceiver marks it and the next start of the game schedules the notifications again. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootMakesNextStartRescheduleNotifications() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a player who has played before: the first-run scheduling is done
		prefs.edit().putBoolean("tutorialcompleted", true).putBoolean("notificationsFirstRun", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric queues the broadcast on the main looper; without idling it the receiver
		// never runs and the flag stays unset.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("device.booted", false));

		GameHarness.startServer();
		GameHarness.launch();
		// With a default of true this passes only when the key is present and false, so a removed
		// key fails as well.
		assertFalse(prefs.getBoolean("device.booted", true));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// Every scheduled alarm must target the notification receiver; one alarm aimed at any
		// other component fails the test.
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			assertEquals(TFNotificationAlramReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
	}
}
