/*
 * Buys the fifth-day spin of the daily spin popup with bucks. After launch, any OK dialogs are
 * cleared and the popup is opened from the menu. With 2 bucks the spin is refused with the game's
 * not-enough-bucks message. With more bucks the 5-buck price is confirmed, the prize is read from
 * the DAILYSPIN_FIFTH_DAYDATA preference, the wheel is waited out, and the balance change that
 * prize calls for is checked.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The jackpot before day 5 is a paid spin: refused without the bucks, else it takes its price and pays. */
@RunWith(RobolectricTestRunner.class)
public class DailySpinJackpotTest {

	@Test
	public void paidJackpotTakesItsBucksAndPays() throws Exception {
		// Images that cannot be decoded are not turned into placeholder bitmaps during this test.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TapFishActivity a = GameHarness.launchPastTutorial(null, 90);
		UserManager user = UserManager.getInstance();
		dismissDialogs();

		// 2 bucks, the price is 5: refused
		openFromMenu(a);
		GameHarness.tap(shown(R.id.fifthdaySpinButton));
		GameHarness.run(() -> false, 500);
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), ((TextView) shown(R.id.MessageText)).getText().toString());
		// The refused spin must leave the balance of 2 untouched.
		assertEquals(2, user.gameBucks);
		GameHarness.tap(shown(R.id.CancelButton)); // closes the message, the popup stays
		GameHarness.run(() -> false, 500);
		// After the message is closed, DialogManager must show nothing more, while the spin popup
		// stays open for the next try.
		assertFalse(DialogManager.getInstance().isShowing());

		// Raises the balance above the spin's price of 5 before the second try.
		user.updateGameBucks(18);
		GameHarness.tap(shown(R.id.fifthdaySpinButton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(shown(R.id.OkButton)); // spend 5 fishbucks
		// The prize is stored as type and amount joined by "_", so "coins_200" splits into "coins"
		// and "200". It is read after OK and before the wheel stops.
		String[] reward = TFPreferencesManager.getDefaultSharedPreferences().getString("DAILYSPIN_FIFTH_DAYDATA", "").split("_");
		// Holds coins, bucks less the 5 price, and XP, so the balances after the spin can be
		// compared directly.
		long[] before = { user.gameCoins, user.gameBucks - 5, user.gameXps };
		GameHarness.run(() -> false, 8000); // the wheel turns for 5 s
		if (reward[0].equals("virtualitem")) {
			GameHarness.tap(shown(R.id.cancelButton)); // the item's one button, labelled OK
			GameHarness.run(() -> false, 2000);
			// An item prize leaves only the price taken from the bucks.
			assertEquals(before[1], user.gameBucks);
		} else {
			GameHarness.tap(shown(R.id.OkButton));
			GameHarness.run(() -> false, 2000);
			if (reward[0].equals("xps")) {
				// xp may raise the level, whose own reward pays coins and bucks
				assertEquals(before[2] + Long.parseLong(reward[1]), user.gameXps);
			} else {
				// Adds the amount at index 0 for coins, otherwise at index 1 for bucks: with 20
				// bucks, "bucks_3" expects 15 plus 3, so 18.
				before[reward[0].equals("coins") ? 0 : 1] += Long.parseLong(reward[1]);
				assertEquals(before[0], user.gameCoins);
				assertEquals(before[1], user.gameBucks);
			}
		}
	}

	/**
	 * Taps OK on each showing dialog that has one until none is left, clearing the messages shown
	 * at launch.
	 */
	private static void dismissDialogs() {
		while (GameHarness.shownDialogWith(R.id.OkButton) != null) {
			GameHarness.tap(shown(R.id.OkButton));
			GameHarness.run(() -> false, 500);
		}
	}

	private static void openFromMenu(TapFishActivity a) {
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(shown(R.id.dailyBonusButton));
		GameHarness.run(() -> false, 500);
	}

	/**
	 * Finds the view inside whichever showing dialog contains it.
	 */
	private static View shown(int id) {
		return GameHarness.shownDialogWith(id).findViewById(id);
	}
}
