package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Facebook player whose device holds an older copy of the game than the server (less XP) gets
 * the server's game back at start (of the player's two games the one played last goes on); a
 * device ahead of the server keeps its game and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerXpRestoreTest {

	@Test
	public void serverOrDeviceGameGoesOnByXpAtStart() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "fishC");
		GameHarness.launchPastTutorial(null, 180);
		UserManager user = UserManager.getInstance();
		String game = GapiConfig.getInstance().game;

		// a level-up saves the game on the server
		user.updateGameXps((int) (user.requiredXps - user.gameXps));
		GameHarness.frames();
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 3000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 500);
		long coins = user.gameCoins;
		long xp = user.gameXps;
		String saved = savedWith(game, "level=\"2\"");
		assertTrue(saved, saved.contains("level=\"2\""));

		// the device is left with an older copy (level 1, no XP, other coins); the game is linked to Facebook
		user.level = 1;
		user.gameXps = 0;
		user.gameCoins = coins + 500;
		user.updateUser();
		GameHarness.ask("updatefbid", "fbid=400500600&udid=fishC&game=" + game, true);
		GameHarness.ask("gameConnect", "udid=fishD&game=" + game, false); // and the player has a second game
		GameHarness.ask("updatefbid", "fbid=400500600&udid=fishD&game=" + game, true);
		GameHarness.game.pause().stop().destroy();

		// and started again with interop on, signed in
		System.setProperty("gapi.server.betaUser", "true");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("facebook_connect_status", 1)
				.putString("user_fbid", "400500600").putString("user_gameid", "fishC").commit();
		GameHarness.launchWithTank(180);
		assertEquals(null, GameHarness.shownDialogWith(R.id.gamesListScroll)); // the game played last goes on without the choice
		assertEquals("fishC", GapiConfig.getInstance().udid);
		assertEquals(2, UserManager.getInstance().level);
		assertEquals(xp, UserManager.getInstance().gameXps);
		assertEquals(coins, UserManager.getInstance().gameCoins);

		// a device ahead of the server (more XP) keeps its own game and saves it
		UserManager.getInstance().updateGameXps(3);
		UserManager.getInstance().updateGameCoins(40);
		GameHarness.game.pause().stop().destroy();
		GameHarness.launchWithTank(180);
		assertEquals(xp + 3, UserManager.getInstance().gameXps);
		assertEquals(coins + 40, UserManager.getInstance().gameCoins);
		// (the start posts it without waiting for the reply: the request runs in real time)
		saved = savedWith(game, "experience=\"" + (xp + 3) + "\"");
		assertTrue(saved, saved.contains("experience=\"" + (xp + 3) + "\""));
	}

	/** The game fishC's state as the server has saved it, asked again every 100 ms (at most 10 s) until it holds the text. */
	private static String savedWith(String game, String text) throws Exception {
		String saved = "";
		for (int i = 0; i < 100 && !saved.contains(text); i++) {
			Thread.sleep(100);
			saved = GameHarness.ask("getGameState", "udid=fishC&game=" + game, false);
		}
		return saved;
	}
}
