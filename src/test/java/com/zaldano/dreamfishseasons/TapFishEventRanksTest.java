package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.dalrinor.gapi.common.GapiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** With showEventHistory on, the menu's event ranks opens the leaderboard server's ranks page for this player. */
@RunWith(RobolectricTestRunner.class)
public class TapFishEventRanksTest {

	@Test
	public void eventRanksOpensLeaderboardPage() throws Exception {
		System.setProperty("gapi.server.showEventHistory", "true");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.eventRanksButton).findViewById(R.id.eventRanksButton));
		GameHarness.run(() -> false, 300);
		Dialog ranks = GameHarness.shownDialogWith(R.id.webView);
		assertTrue(ranks.isShowing());
		GapiConfig c = GapiConfig.getInstance();
		assertEquals(System.getProperty("gapi.server.url") + "/leaderbrdserver/getUserEventRanks?playerId=" + c.udid
				+ "&game=" + c.game + "&game2=" + c.game2,
				shadowOf((WebView) ranks.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
