/*
 * Checks that the daily spin opens on its own once the tank loads, and that day one pays. The game
 * starts in secured mode against the test server. After loading, the player goes from level 1 to
 * level 2 with 20 XP, and the level-up message is closed. The game view's surface callbacks are
 * then called by hand so that the tank loads. When the first reward panel shows, the test claims
 * it, answers up to three messages, checks the balance that the day1 preference names, and waits
 * for day1 to read "null".
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daily spin opens by itself when the tank loads (Tank.showPromotions, in a build whose
 * promotions are off: the secured build with the connect reply's amzEnablePromos 0), once a day,
 * for a player at the connect reply's dailySpinLevelRequired (2): here the player reaches it
 * through the game's XP path before the tank loads.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySpinOnLoadTest {

	@Test
	public void dueSpinOpensWithTheTankAndPays() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// Set before startServer, so the server and game start in secured mode.
		System.setProperty("gapi.secured", "true");
		GameHarness.startServer();
		GameHarness.linkDataDir();
		TapFishActivity a = GameHarness.start();
		// One 90-second wall-clock deadline covers both waits below.
		long end = System.currentTimeMillis() + 90000L;
		// Waits for loading to finish, the game view to exist and a level to be loaded, since the
		// level check needs all three.
		while (!GameHarness.run(() -> a.isLoadingDone && a.getGameView() != null && UserManager.getInstance().level > 0, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		UserManager user = UserManager.getInstance();
		assertEquals(1, user.level);
		// 20 XP through the game's own XP path; frames runs the game so that the level change is
		// applied before level 2 is checked.
		user.updateGameXpsVal(20);
		GameHarness.frames();
		assertEquals(2, user.level);
		// Closes the level-up message; the spin panel must not show yet, because the tank has not
		// loaded.
		DialogManager.getInstance().hide();
		assertEquals(null, GameHarness.shownDialogWith(R.id.firstReward));

		// the game view's surface, which a device creates: the game thread loads the tank
		for (SurfaceHolder.Callback c : shadowOf(a.getGameView()).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(a.getGameView().getHolder());
		}
		// Waits until both the tank and the first reward panel exist.
		while (!GameHarness.run(() -> TankManager.getInstance().getCurrentTank() != null && GameHarness.shownDialogWith(R.id.firstReward) != null, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		View claim = DailySpinTest.shown(R.id.firstReward).findViewById(R.id.dayClaimButton);
		assertEquals(View.VISIBLE, claim.getVisibility());
		// Day one's prize is stored as type and amount joined by "_"; "-1" is the default when no
		// entry exists.
		String[] reward = TFPreferencesManager.getDefaultSharedPreferences().getString("day1", "-1").split("_");
		long[] before = { user.gameCoins, user.gameBucks, user.gameXps };
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 3000);
		if (reward[0].equals("virtualitem")) {
			GameHarness.tap(DailySpinTest.shown(R.id.cancelButton));
		} else {
			// At most three messages are answered, and the loop stops after the one that begins
			// "You have received".
			for (int k = 0; k < 3; k++) {
				String text = ((android.widget.TextView) DailySpinTest.shown(R.id.MessageText)).getText().toString();
				GameHarness.tap(DailySpinTest.shown(R.id.OkButton));
				GameHarness.run(() -> false, 3000);
				if (text.startsWith("You have received")) {
					break;
				}
			}
			// Picks the balance the prize names: 0 for coins, 1 for bucks, otherwise 2 for XP, so
			// "bucks_5" expects bucks to rise by 5.
			int i = reward[0].equals("coins") ? 0 : reward[0].equals("bucks") ? 1 : 2;
			long[] after = { user.gameCoins, user.gameBucks, user.gameXps };
			assertEquals(before[i] + Long.parseLong(reward[1]), after[i]);
		}
		// run returns true once the day1 entry reads "null", which the claim is expected to store.
		assertTrue(GameHarness.run(() -> "null".equals(TFPreferencesManager.getDefaultSharedPreferences().getString("day1", "-1")), 1000));
	}
}
