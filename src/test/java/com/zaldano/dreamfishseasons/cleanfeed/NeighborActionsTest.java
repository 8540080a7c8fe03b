/*
 * Two checks of neighbour clean and feed actions posted to the test server. The first launches the
 * game as the receiving player, then checks the payout, the coin count shown and that the server's
 * queue is emptied afterwards. The second calls NeighborUtil directly and checks that a revive
 * entry with an empty id string is read as an empty list.
 */
package com.zaldano.dreamfishseasons.cleanfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A neighbour's feed and clean, sent while the player was away, are paid out at start and acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class NeighborActionsTest {

	@Test
	public void actionsSentByANeighbourArePaidAtStart() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		// Action times are in epoch seconds, so the millisecond clock is divided by 1000 to match
		// them.
		long now = System.currentTimeMillis() / 1000L;
		// Fed a minute from now (1 coin, 1 XP for the tank) and cleaned 4 h 1 min from now (5 coins an XP).
		String action = "{\"user-info\":{\"udid\":\"pal-na\",\"name\":\"Palfish\",\"game\":\"dreamfishseasons\"},"
				+ "\"actions\":{\"clean\":\"" + (now + 14460) + "\",\"feed\":\"" + (now + 60) + "\",\"exp\":\"0\"},\"revive\":[]}";
		// The action is posted for udid me-na before the game launches, so it is already waiting
		// on the server at start.
		GameHarness.ask("cleanFeed", "udid=me-na&game=dreamfishseasons&action=" + URLEncoder.encode(action, "UTF-8"), true);
		// Setting ANDROID_ID to me-na makes the launched game the player the action was queued
		// for.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "me-na");
		TextView coins = (TextView) GameHarness.launchWithTank(60).findViewById(R.id.gameCoins);

		assertTrue(SocialManager.getInstance().usersFeeded.contains("Palfish"));
		assertTrue(SocialManager.getInstance().usersCleaned.contains("Palfish"));
		UserManager user = UserManager.getInstance();
		assertEquals(1, user.feedCoins);
		assertTrue(user.cleanCoins >= 5);
		// Expected coins are 50 plus both payouts; with the clean pay at its checked minimum of 5
		// that is 50 + 1 + 5 = 56.
		String paid = String.valueOf(50 + user.feedCoins + user.cleanCoins);
		// the pay shows once the render thread has loaded the tank, in real time
		TankCare.waitFor(() -> paid.equals(coins.getText().toString()), 30);
		assertEquals(paid, coins.getText().toString());
		GameHarness.run(() -> false, 1000);
		// A second request with no action must return an empty action list, showing the game
		// acknowledged the paid actions.
		assertTrue(GameHarness.ask("cleanFeed", "udid=me-na&game=dreamfishseasons", false).contains("\"actions\":[]"));
	}

	@Test
	public void actionWithATankOfNoRevivedFishIsRead() throws Exception {
		GameHarness.startServer();
		// A tank with no revived fish is sent as an empty id list.
		String action = "{\"user-info\":{\"udid\":\"pal-nb\",\"name\":\"Palfish\",\"game\":\"dreamfishseasons\"},"
				+ "\"actions\":{\"clean\":\"1\",\"feed\":\"2\",\"exp\":\"0\"},\"revive\":[{\"1\":\"\"}]}";
		GameHarness.ask("cleanFeed", "udid=me-nb&game=dreamfishseasons&action=" + URLEncoder.encode(action, "UTF-8"), true);
		// A one-element array holds the result because the anonymous callback can only write
		// through an effectively final variable.
		final NeighborModel[][] got = new NeighborModel[1][];
		NeighborUtil.getResponse("me-nb", "dreamfishseasons", System.getProperty("gapi.server.url") + "/cleanFeed", new NeighborActionInterface() {
			public void onGetSuccess(NeighborModel[] response) {
				got[0] = response;
			}

			public void onPostSuccess(String response) {
			}

			public void onFailure() {
			}
		});
		long end = System.currentTimeMillis() + 10000;
		// Runs the harness in 200 ms turns until the callback has stored a response or 10 s pass;
		// the assertion below fails if nothing arrived.
		while (!GameHarness.run(() -> got[0] != null, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(got[0] != null);
		assertEquals(1, got[0].length);
		// The feed time is sent as the string "2" and read back as a number.
		assertEquals(2, got[0][0].getFeedTime());
		assertTrue(got[0][0].getReviveDetail().get("1").isEmpty());
	}
}
