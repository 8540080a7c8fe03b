/*
 * Drives the folklore screen through the shared GameHarness, which taps views, finds a shown
 * dialog by a view id inside it, and waits through run, given a condition and a limit in
 * milliseconds, whose boolean is asserted where a step must happen. The single test keeps a fixed
 * order: the story is closed before the help splash is checked, and the help page and event screen
 * are closed before the screen's own help button is tapped. Each dialog is looked up again after a
 * tap, because a tap may show or close one.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.folklore.FolkloreScreen;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The folklore screen opens with the episode's story; closing it the first time shows the help
 * splash once. The event button (FL_leaderboard) opens TFEventMainScreenGeneral on its rewards tab
 * (each episode's quest rewards), then the leaderboard, the tier rewards and the event help; the
 * screen's own help button opens the event's help page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreEventScreenTest {

	@Test
	public void eventScreenShowsRewardsLeaderboardTiersAndHelp() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.enter();
		FolkloreScreen.closeStory();
		// The splash is looked for only after the story closes, and the tutorial flag checked
		// below is expected to be set by then.
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.helpSplash) != null, 3000));
		// the event's help picture (help_splash_image_name, in its tutorial item's fetched zip) as the splash's background
		Drawable picture = GameHarness.shownDialogWith(R.id.helpSplash).findViewById(R.id.helpSplash).getBackground();
		assertTrue(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null);
		assertTrue(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("folkloretutorialcompleted", false));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.helpSplash).findViewById(R.id.crossBtn));
		// A condition that is never true just lets 500 ms pass, so the splash's close settles
		// before the null check.
		GameHarness.run(() -> false, 500);
		assertEquals(null, GameHarness.shownDialogWith(R.id.helpSplash));

		GameHarness.tap(f.findViewById(R.id.FL_leaderboard));
		// Up to 50 tries, each a 300 ms run plus a 100 ms sleep: 50 × (300 + 100) = 20,000 ms at
		// most for the event screen to show; a timeout is caught by the assertNotNull below.
		for (int i = 0; i < 50 && !GameHarness.run(() -> GameHarness.shownDialogWith(R.id.cinderellaEventRewardsButton) != null, 300); i++) {
			Thread.sleep(100);
		}
		Dialog screen = GameHarness.shownDialogWith(R.id.cinderellaEventRewardsButton);
		assertNotNull(screen);
		ViewGroup rewards = screen.findViewById(R.id.cinderellaEventRewardListContainer);
		// One row per episode quest reward: row 0 shows 100, row 1 shows 200.
		assertEquals(2, rewards.getChildCount());
		assertEquals("100", text(rewards.getChildAt(0), R.id.row1numberCollected));
		assertEquals("200", text(rewards.getChildAt(1), R.id.row1numberCollected));

		GameHarness.tap(screen.findViewById(R.id.leaderBoardButton_event));
		// The tab layout is looked up once and reused, since the leaderboard and the tier rewards
		// are both waited for inside it.
		ViewGroup tab = screen.findViewById(R.id.deepDiveEventActiveTabLayout_event);
		for (int i = 0; i < 50 && !GameHarness.run(() -> tab.findViewById(R.id.deepDiveEventPlayerStatus) != null, 300); i++) {
			Thread.sleep(100);
		}
		assertEquals("#1", text(tab.findViewById(R.id.deepDiveEventPlayerStatus), R.id.deepdiveeventPlayerRankText));

		GameHarness.tap(screen.findViewById(R.id.cinderellaEventLeaderBoardTierRewardsButton));
		for (int i = 0; i < 50 && !GameHarness.run(() -> tab.findViewById(R.id.eventRewardsTabListLayout) != null, 300); i++) {
			Thread.sleep(100);
		}
		ViewGroup tiers = tab.findViewById(R.id.eventRewardsTabListLayout);
		assertEquals("Tier 1", text(tiers.getChildAt(0), R.id.reward_tier));
		assertEquals("Tier 2", text(tiers.getChildAt(2), R.id.reward_tier));

		GameHarness.tap(screen.findViewById(R.id.cinderellaEventHelpButton));
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.webView) != null, 3000));
		WebView help = GameHarness.shownDialogWith(R.id.webView).findViewById(R.id.webView);
		// The expected URL is the gapi.server.url system property plus /help/event.html, so the
		// test needs that property set.
		assertEquals(System.getProperty("gapi.server.url") + "/help/event.html", shadowOf(help).getLastLoadedUrl());
		GameHarness.tap(GameHarness.shownDialogWith(R.id.webView).findViewById(R.id.help_crossBtn));
		// Closing the help page, then the event screen, leaves FL_help reachable; the 500 ms run
		// lets the close settle first.
		GameHarness.tap(screen.findViewById(R.id.deepDiveEventMainCloseButton_event));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(f.findViewById(R.id.FL_help));
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.webView) != null, 3000));
		// the folklore screen's own help button: the event's folklore_help_url on the game's base
		assertEquals(System.getProperty("gapi.server.url") + "/help/folklore.html",
				shadowOf((WebView) GameHarness.shownDialogWith(R.id.webView).findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * A missing id fails here with a NullPointerException, a view that is not a TextView with a
	 * ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
