/*
 * Signs a Facebook player who owns two server-side games into the client, checks that the
 * selection dialog lists both, and checks that choosing one makes it the game that loads and
 * plays. Before the client starts, the server gets both games: each udid is connected, then linked
 * to the same Facebook id that the test sign-in reports. The test then waits in real time for
 * three things in turn: the login prompt, the selection list and the loaded tank.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Facebook player with two games signs in, is shown both, picks one and plays that game. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectionTest {

	@Test
	public void loginWithTwoGamesShowsSelectionAndPlaysTheChosenOne() throws Exception {
		// Both properties are set before startServer and start, so the server and the sign-in see
		// them; the id must match the fbid linked in the loop below.
		System.setProperty("gapi.server.betaUser", "true");
		System.setProperty("facebook.user.id", "700800900");
		GameHarness.startServer();
		String game = GapiConfig.getInstance().game;
		// Each game is connected first, then tied to the Facebook id, so the server ends up
		// holding two games for that one id.
		for (String udid : new String[] { "fishA", "fishB" }) { // two games the player made on other devices
			GameHarness.ask("gameConnect", "udid=" + udid + "&game=" + game, false);
			GameHarness.ask("updatefbid", "fbid=700800900&udid=" + udid + "&game=" + game, true);
		}
		GameHarness.linkDataDir();
		TapFishActivity a = GameHarness.start();
		// (it shows once the pre-connect config is fetched, on its own thread: waited for in real time too)
		assertTrue(TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.newLogIn) != null, 60));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.newLogIn).findViewById(R.id.newLogIn));
		long end = System.currentTimeMillis() + 60000;
		// Each run call drives the looper for up to 200 ms, and the sleep between calls gives the
		// sign-in threads real time, for at most 60 s.
		while (!GameHarness.run(() -> GameHarness.shownDialogWith(R.id.gamesListScroll) != null, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Dialog selection = GameHarness.shownDialogWith(R.id.gamesListScroll);
		assertNotNull(selection);
		ListView list = (ListView) selection.findViewById(R.id.gamesListScroll);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View play = null;
		// Rows are built from the adapter with no view to reuse, and each play button's tag
		// carries its UserGameModel; play stays null if no row is fishB.
		for (int i = 0; i < rows.getCount(); i++) {
			View b = rows.getView(i, null, list).findViewById(R.id.gamePlayButton);
			if ("fishB".equals(((UserGameModel) b.getTag()).getUdid())) {
				play = b;
			}
		}
		GameHarness.tap(play);

		end = System.currentTimeMillis() + 180000;
		while (!GameHarness.run(() -> a.isLoadingDone && a.getGameView() != null, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(a.isLoadingDone && a.getGameView() != null);
		assertTrue(!selection.isShowing());
		// The chosen game's udid replaces the configured one and becomes the interop game id, and
		// the connect status reads 1.
		assertEquals("fishB", GapiConfig.getInstance().udid);
		assertEquals("fishB", InteropsUtils.getGameId());
		assertEquals(1, InteropsUtils.getFBConnectStatus());
	}
}
