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

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.TapFishHelpBtn).findViewById(R.id.TapFishHelpBtn));
		GameHarness.run(() -> false, 300);
		Dialog help = GameHarness.shownDialogWith(R.id.webView);
		assertTrue(help.isShowing());
		assertEquals(System.getProperty("gapi.server.url") + "/help/game.html",
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		GameHarness.tap(help.findViewById(R.id.help_crossBtn));
		GameHarness.run(() -> false, 300);
		assertTrue(!help.isShowing());
	}
}
