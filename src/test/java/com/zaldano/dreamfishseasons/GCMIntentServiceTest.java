/*
 * Tests push messaging in two ways. The first launches the game and finds the registration intent
 * started for GCMIntentService. It runs that service by hand so the registration id reaches the
 * local server, then polls the server until it reports the id for this udid. It then runs the
 * service again with a pushed message and checks the notification it posts. The second test points
 * the server client at a loopback port with nothing listening and expects its error callback.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gcmserver.GCMServerCallback;
import com.dalrinor.gapi.gcmserver.HttpConnectCallGCMServer;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the game registers for push with the server; a pushed message shows a notification that opens the game. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void registersForPushAndShowsPushedMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		GameHarness.launch();

		// GCM hands the new registration to the app's service, which sends it to the server
		Intent registration = null;
		// This drains every started service and keeps the last one aimed at GCMIntentService,
		// since other services may be started as well.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				registration = i;
			}
		}
		assertNotNull(registration);
		// Robolectric records started services without running them, so the service is built here
		// and handed the intent.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		String regId = registration.getStringExtra("registration_id");
		// Appending an empty string turns the udid into a String, whatever type the getter
		// returns.
		String udid = GapiConfig.getInstance().getUdid() + "";
		// (the service and the client's request run on their own threads, in real time)
		assertTrue(TankCare.waitFor(() -> {
			// An exception while the request cannot complete counts as not yet, so the wait keeps
			// polling for up to 10 seconds.
			try {
				return GameHarness.ask("getRegistrationInfo", "udid=" + udid, false).contains(regId);
			} catch (Exception e) {
				return false;
			}
		}, 10));

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your fish miss you!");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait covers the service posting the notification from its own thread; id 0 is where
		// the test expects it.
		assertTrue(TankCare.waitFor(() -> shadowOf(nm).getNotification(0) != null, 5));
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("Your fish miss you!", shown.tickerText.toString());
		assertEquals(TapFishActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void toldWhenThePushServerCannotBeReached() throws Exception {
		int port;
		// Binding port 0 picks a free port, and closing the socket at the end of the try leaves
		// nothing listening there, so the connection is refused.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		// A one-element array lets the anonymous callback set a flag that the wait's lambda can
		// read.
		boolean[] failed = { false };
		new HttpConnectCallGCMServer(new GCMServerCallback() {
			public void onSuccess(String responseXML) {
			}

			public void onStart() {
			}

			public void onProgress(int progress) {
			}

			public void onError(byte errorType) {
				failed[0] = true;
			}
		}, "http://127.0.0.1:" + port + "/getRegistrationInfo").performAction("udid", "game", "eng", "1.0", "0");
		assertTrue(TankCare.waitFor(() -> failed[0], 10));
	}
}
