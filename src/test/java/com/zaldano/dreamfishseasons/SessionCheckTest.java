/*
 * Starts the game with interop on and login skipped before, raises XP by one, then connects the
 * same udid and game again through the harness, as another device would. It then waits up to 60 s
 * for the closing message, polls the server's saved state until it holds the new XP, and checks
 * that OK finishes the activity.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With interop on the game checks its session on a timer; once the same game is opened on another
 * device the check answers "Error": the game saves its state and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {

	@Test
	public void gameOpenedElsewhereSavesAndCloses() throws Exception {
		System.setProperty("gapi.server.betaUser", "true");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).putInt("facebook_connect_status", 2).commit(); // login skipped before
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(180);
		String query = "udid=" + GapiConfig.getInstance().udid + "&game=" + GapiConfig.getInstance().game;
		UserManager.getInstance().updateGameXps(1);
		long xp = UserManager.getInstance().gameXps;

		Thread.sleep(1100);
		GameHarness.ask("gameConnect", query, false); // the same game opened on another device
		long end = System.currentTimeMillis() + 60000;
		String closed = "Your game has been opened on another device. This session will now close.";
		// Each pass gives GameHarness.run up to 200 ms to see the closing message, then sleeps 50
		// ms of real time; after 60 s the loop gives up and the assertion below reports whatever
		// message showed instead.
		while (!GameHarness.run(() -> DialogManager.getInstance().isShowing()
				&& closed.equals(DialogManager.getInstance().getMessage().getText().toString()), 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(closed, DialogManager.getInstance().getMessage().getText().toString());
		String saved = "";
		// The server is asked every 100 ms, at most 100 times (10 s), until its saved state holds
		// the XP raised above.
		for (int i = 0; i < 100 && !saved.contains("experience=\"" + xp + "\""); i++) {
			Thread.sleep(100);
			saved = GameHarness.ask("getGameState", query, false);
		}
		assertTrue(saved, saved.contains("experience=\"" + xp + "\""));

		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> a.isFinishing(), 2000);
		assertTrue(a.isFinishing());
	}
}
