/*
 * Drives one random neighbour visit in the running game against the harness server. It posts a
 * copy of this player's saved game as a second player, "pal-rn", then visits a random neighbour
 * from the social screen. It bookmarks the player it lands on under a typed name and goes home. It
 * then checks the bookmark in SocialManager and in the local database, and removes it again from
 * the social screen. openSocial opens the social popup each time it is needed, and waitFor keeps
 * the game running until a condition holds, since the visit loads on other threads.
 */
package com.zaldano.dreamfishseasons.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A random neighbour is visited and bookmarked (kept locally, its udid encrypted); the bookmark is removed again. */
@RunWith(RobolectricTestRunner.class)
public class RandomNeighborTest {

	@Test
	public void visitARandomNeighbourAndBookmarkIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		// The device id is set before launch, so the state the game posts at start is stored under
		// "me-rn" and can be fetched with that udid below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "me-rn");
		TapFishActivity activity = GameHarness.launchWithTank(60);
		// Another player's saved game: a copy of the state this player's game posted at start.
		String saved = GameHarness.ask("getGameState", "udid=me-rn&game=dreamfishseasons", false);
		// Takes the value of the GameStates attribute from the reply and turns the &#10; and &#13;
		// entities back into line breaks, so the contents can be posted again. For example,
		// GameStates="a&#10;b" yields "a\nb".
		String contents = saved.replaceAll("(?s).*GameStates=\"([^\"]*)\".*", "$1").replace("&#10;", "\n").replace("&#13;", "\r");
		// URL-encodes the contents, since they go inside the query string; the check after the
		// visit expects the random pick to land on this player.
		GameHarness.ask("postGameState", "udid=pal-rn&game=dreamfishseasons&level=1&experience=0&type=android&GV=1.16&GameStates="
				+ URLEncoder.encode(contents, "UTF-8"), true);

		Dialog social = openSocial();
		GameHarness.tap(social.findViewById(R.id.randomNeighborButton));
		// Looked up on the activity before the visit, so the wait below can poll its visibility.
		View bookmark = activity.findViewById(R.id.bookmarkButton);
		waitFor(() -> SocialManager.getInstance().neighborShowing && !SocialManager.getInstance().neighborInProgress && bookmark.getVisibility() == View.VISIBLE, 40);
		assertEquals("pal-rn", SocialManager.getInstance().neighborGameState.getUdid());

		GameHarness.tap(bookmark);
		// A condition that never holds lets the game run the whole span, long enough for the name
		// input dialog to open.
		GameHarness.run(() -> false, 300);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.editText)).setText("Reef Pal");
		GameHarness.tap(input.findViewById(R.id.okButton));
		GameHarness.tap(activity.findViewById(R.id.homeButton));
		waitFor(() -> !SocialManager.getInstance().neighborShowing && SocialManager.getInstance().getFriendCount("BOOKMARK") == 1, 40);
		ArrayList<FriendDB> stored = TapFishDataHelper.getInstance().getBookMarkFriends();
		assertEquals(1, stored.size());
		assertEquals("Reef Pal", stored.get(0).name);
		// The stored udid must not be the plain "pal-rn", yet the lookup on the next line must
		// still find that player.
		assertNotEquals("pal-rn", stored.get(0).udid);
		assertTrue(SocialManager.getInstance().isBookmarkOrFriendExistsWithUdid("pal-rn"));

		social = openSocial();
		ListView list = (ListView) social.findViewById(R.id.friendsListView);
		// Reopening the social screen fills the list anew; the wait ensures the single bookmark
		// row exists before its remove button is used.
		waitFor(() -> list.getChildCount() == 1, 5);
		GameHarness.tap(list.getChildAt(0).findViewById(R.id.removeButton));
		GameHarness.run(() -> false, 300);
		// Confirms the removal in the dialog that DialogManager shows.
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertEquals(0, SocialManager.getInstance().getFriendCount("BOOKMARK"));
		assertTrue(TapFishDataHelper.getInstance().getBookMarkFriends().isEmpty());
	}

	/**
	 * Shows the option menu, taps its social button, waits up to 5 s for the neighbour popup flag,
	 * and returns the newest dialog, which is that popup.
	 */
	private static Dialog openSocial() throws InterruptedException {
		OptionMenuPopup.getInstance().show();
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.socialButton));
		waitFor(() -> PopUpManager.getInstance().isNeighborPopupShowing, 5);
		return ShadowDialog.getLatestDialog();
	}

	/** Drives the game until done holds, at most the given seconds of real time: the visit loads on other threads. */
	private static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
		// Uses a wall-clock deadline in ms; multiplying by 1000L keeps the product a long, so 40
		// gives 40000.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Each round runs the game for up to 200 with the condition; it stops once run reports the
		// condition met or the deadline passes. A timeout does not fail here, so the assertions
		// that follow catch it.
		while (!GameHarness.run(done, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
