/*
 * Checks with Robolectric that launching the game asks for SampleOverlayService, and that the
 * service, once created from that request, stops itself after GameHarness.game is paused and
 * stopped.
 */
package com.zaldano.engine.overlayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zaldano.dreamfishseasons.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlay service starts with the game screen and stops when the screen goes away (no event holds it). */
@RunWith(RobolectricTestRunner.class)
public class SampleOverlayServiceTest {

	@Test
	public void overlayStartsAndStopsWithGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the flag before the call returns, so it is already stored when the game
		// starts just below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		GameHarness.launch();

		Intent started = null;
		// Each getNextStartedService call takes one intent off the queue of started services, so
		// this loop drains all of them and keeps the last one naming the overlay service. Intents
		// with no component are skipped before getClassName is read.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(SampleOverlayService.class.getName())) {
				started = i;
			}
		}
		assertEquals(SampleOverlayService.class.getName(), started.getComponent().getClassName());
		// the system creates the service the game asked for
		SampleOverlayService service = Robolectric.buildService(SampleOverlayService.class, started).create().get();
		// The static flag is checked right after create(), with no other step in between.
		assertTrue(SampleOverlayService.isServiceRunning());

		GameHarness.game.pause().stop();
		// isStoppedBySelf is true only when the service itself called stopSelf, not when something
		// else stopped it.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
