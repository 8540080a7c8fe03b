/*
 * Walks the options menu to About, then opens each of its three web pages in turn and closes it
 * with the cross button, checking each page's title and the help URL its WebView loaded. Last,
 * Feedback must start a send intent addressed to the feedback mail. The 300 ms runs between taps
 * give each dialog time to show before the next lookup.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** About from the menu: the terms, privacy and about pages from the connect reply, and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class TapFishAboutTest {

	@Test
	public void aboutOpensPagesAndFeedbackMail() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);
		// Expected URLs are built from the gapi.server.url property as it stands after the server
		// starts, plus /help/.
		String base = System.getProperty("gapi.server.url") + "/help/";

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.TapFishAboutBtn).findViewById(R.id.TapFishAboutBtn));
		GameHarness.run(() -> false, 300);
		Dialog about = GameHarness.shownDialogWith(R.id.FeedbackBtn);
		assertTrue(about.isShowing());

		// Each row holds a view id name, the file under /help/ and the expected title; the first
		// row, for example, taps the view named tou and expects base + tou.html titled Terms of
		// Use.
		String[][] pages = { { "tou", "tou.html", "Terms of Use" }, { "privacypolicy", "privacy.html", "Privacy Policy" },
				{ "visitusemail", "about.html", "About Us" } };
		for (String[] page : pages) {
			// The ids are given as strings, so each is looked up by name in the app's resources.
			GameHarness.tap(about.findViewById(a.getResources().getIdentifier(page[0], "id", a.getPackageName())));
			GameHarness.run(() -> false, 300);
			Dialog web = GameHarness.shownDialogWith(R.id.OkTextView);
			assertTrue(web.isShowing());
			assertEquals(page[2], ((TextView) web.findViewById(R.id.HelpTitleText)).getText().toString());
			assertEquals(base + page[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			GameHarness.tap(web.findViewById(R.id.help_crossBtn));
			GameHarness.run(() -> false, 300);
		}

		GameHarness.tap(about.findViewById(R.id.FeedbackBtn));
		GameHarness.run(() -> false, 300);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@example.invalid" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
