package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Help from the menu opens the connect reply's game_help_url. */
@RunWith(RobolectricTestRunner.class)
public class TapFishHelpTest {

	@Test
	public void helpOpensHelpPage() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);
		// The player is on Wi-Fi (the host's default network is a slow mobile one, for which the game shows no web pages).
		shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

		a.findViewById(R.id.storeOptionButton).performClick();
		GameHarness.run(() -> false, 300);
		GameHarness.shownDialogWith(R.id.TapFishHelpBtn).findViewById(R.id.TapFishHelpBtn).performClick();
		GameHarness.run(() -> false, 300);
		Dialog help = GameHarness.shownDialogWith(R.id.webView);
		assertTrue(help.isShowing());
		assertEquals(System.getProperty("gapi.server.url") + "/help/game.html",
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		help.findViewById(R.id.help_crossBtn).performClick();
		GameHarness.run(() -> false, 300);
		assertTrue(!help.isShowing());
	}
}
