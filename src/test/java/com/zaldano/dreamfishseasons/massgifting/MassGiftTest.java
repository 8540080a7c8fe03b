/*
 * Follows a gift from the server GameHarness starts through to the player's coins. After launch,
 * the event gift button appears with a count of 1, the gift's row in the local table becomes
 * acknowledged, and the server's gift list for this user is then empty. Tapping the button opens
 * the gift list, and claiming its single row must raise the shown coins by 100 and leave no
 * unclaimed gifts in the table. Waits pump the game loop through the private waitFor.
 */
package com.zaldano.dreamfishseasons.massgifting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in's welcome gift (100 coins) lands in the gift table, is acknowledged, and is claimed in the gift screen. */
@RunWith(RobolectricTestRunner.class)
public class MassGiftTest {

	@Test
	public void welcomeGiftIsReceivedAndClaimed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		// This ANDROID_ID is the ruserid the server is asked about below, so the two values must
		// match.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "me-mg");
		TapFishActivity activity = GameHarness.launchWithTank(60);
		View giftButton = activity.findViewById(R.id.EventGiftlayout);
		waitFor(() -> giftButton.getVisibility() == View.VISIBLE, 20);
		assertEquals("1", ((TextView) activity.findViewById(R.id.EventGiftCount)).getText().toString());
		// Reads the first unclaimed gift in the local table; the wait ends once its acked flag is
		// 1, after which the server should hold no gifts for this user.
		waitFor(() -> MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().get(0).getAcked() == 1, 20);
		assertTrue(GameHarness.ask("userGift", "ruserid=me-mg&rgame=dreamfishseasons", false).contains("\"gifts\":{}"));

		TextView coins = (TextView) activity.findViewById(R.id.gameCoins);
		// The label's text is read before the claim; the expected text is that number plus 100, so
		// "250" must become "350", and the label must show a plain integer.
		String before = coins.getText().toString();
		GameHarness.tap(giftButton);
		waitFor(() -> GameHarness.shownDialogWith(R.id.giftlistview) != null, 20);
		Dialog gifts = GameHarness.shownDialogWith(R.id.giftlistview);
		ListView list = (ListView) gifts.findViewById(R.id.giftlistview);
		// The list's rows are built after the dialog shows, so the claim button is looked up only
		// once exactly one row exists.
		waitFor(() -> list.getChildCount() == 1, 5);
		GameHarness.tap(list.getChildAt(0).findViewById(R.id.giftclaimButton));
		String after = String.valueOf(Integer.parseInt(before) + 100);
		waitFor(() -> after.equals(coins.getText().toString()), 10);
		assertEquals(after, coins.getText().toString());
		assertEquals(0, MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().size());
	}

	/** Drives the game until done holds, at most the given seconds of real time. */
	private static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Stops as soon as done holds or the wall-clock deadline passes, sleeping 50 ms between
		// game runs; a timeout is left to the following assert.
		while (!GameHarness.run(done, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
