/*
 * Records the player's coins and fish count after a first launch past the tutorial, tears that
 * activity down through pause, stop and destroy, then launches again and compares the stored
 * values and the coins text on the HUD against them.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game is closed and started again; the player's coins and fish stay as they were. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

	@Test
	public void secondStartKeepsCoinsAndFish() throws Exception {
		GameHarness.launchPastTutorial(null, 180);
		UserManager.getInstance().updateGameCoins(123);
		// The total after adding 123 is kept, not the 123 itself, so the check holds whatever the
		// starting balance was.
		long coins = UserManager.getInstance().gameCoins;
		int fish = TapFishDataHelper.getInstance().getAllFishes().size();
		assertTrue(fish > 0);

		GameHarness.game.pause().stop().destroy();
		TapFishActivity again = GameHarness.launchWithTank(180);

		assertTrue(again.isLoadingDone);
		assertEquals(coins, UserManager.getInstance().gameCoins);
		assertEquals(String.valueOf(coins), ((TextView) again.findViewById(R.id.gameCoins)).getText().toString());
		assertEquals(fish, TapFishDataHelper.getInstance().getAllFishes().size());
	}
}
