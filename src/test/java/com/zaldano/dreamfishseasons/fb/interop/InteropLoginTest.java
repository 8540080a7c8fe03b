/*
 * Starts the server and the client with a test Facebook id and name, taps login on the prompt, and
 * waits for loading to finish. It then checks that the connect status is 1 and that the id is kept
 * in both InteropsUtils and GapiConfig.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With interop on, the login/skip prompt shows at start; login signs in with Facebook, keeps the id and the game goes on to the tank. */
@RunWith(RobolectricTestRunner.class)
public class InteropLoginTest {

	@Test
	public void loginSignsInAndGameStarts() throws Exception {
		System.setProperty("gapi.server.betaUser", "true");
		System.setProperty("facebook.user.id", "100200300");
		System.setProperty("facebook.user.name", "Fin Player");
		GameHarness.startServer();
		GameHarness.linkDataDir();
		TapFishActivity a = GameHarness.start();
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.newLogIn) != null, 60000));
		Dialog prompt = GameHarness.shownDialogWith(R.id.newLogIn);
		GameHarness.tap(prompt.findViewById(R.id.newLogIn));
		// Loading is polled in 200 ms looper slices with real sleeps between them, for at most 180
		// s of wall time.
		long end = System.currentTimeMillis() + 180000;
		while (!GameHarness.run(() -> a.isLoadingDone && a.getGameView() != null, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(a.isLoadingDone && a.getGameView() != null);
		assertEquals(1, InteropsUtils.getFBConnectStatus());
		assertEquals("100200300", InteropsUtils.getFBID());
		assertEquals("100200300", GapiConfig.getInstance().getFacebookId());
	}
}
