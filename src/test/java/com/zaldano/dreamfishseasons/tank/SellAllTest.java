/*
 * Checks the tank's sell-all action as a player reaches it, in four steps: with only young fish,
 * with two fish aged to adulthood in a locked tank, then after unlocking, and finally after
 * confirming the sale. The helper sellFromMenu opens the sell dialog and waits for DialogManager's
 * message dialog, which the test then reads. Because the test keeps the coins, XP, fish count and
 * database row count from before the sale, each assertion measures only the change the sale makes,
 * both in memory and in the database.
 */
package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu's sell button sells every adult fish for 15% less than their prices, 2 XP a fish, once
 * the player confirms; with no adult it says so, and a locked tank refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellAllTest {

	@Test
	public void sellsAllAdultsAtFifteenPercentOff() throws Exception {
		// start returns only once the tank has its six fish loaded, so the counts taken below
		// start from a settled tank.
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		Tank tank = TankManager.getInstance().getCurrentTank();
		assertTrue(tank.getTankHappiness() < 80);

		// the new player's fish are young
		sellFromMenu(a);
		assertEquals(GapiConfig.getInstance().getMsgById("tank_sell_no_adult_fish"), DialogManager.getInstance().message.getText().toString());
		// The OK tap and the 300 ms run close the message before the next sellFromMenu, whose loop
		// looks for a shown dialog holding the sell button.
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);

		// two grow up: the starter fish Goldfish (sells for 10) and Green Snapper (20)
		long now = GameTimeUtil.getInstance().getCurrentTime();
		// This count, taken before any sale, is what the later check expects to drop by exactly
		// two.
		int fishes = TankManager.getInstance().getAllFishes().size();
		ArrayList<Fish> adults = new ArrayList<Fish>();
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			if (f.getCategoryId() == 54) {
				// Setting the birth time to the adult age before now makes each fish exactly
				// adult-aged; the sale of two fish expects that age to count as adult.
				f.setBirthTime(now - f.getAdultAge());
				adults.add(f);
			}
		}
		// The coin and XP arithmetic below rests on exactly these two fish.
		assertEquals(2, adults.size());

		// While the tank is locked, selling shows the lock message instead of an offer; it must be
		// set back to 0 before the real sale, or that sale would be refused too.
		tank.setLocked(1);
		sellFromMenu(a);
		assertEquals(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		tank.setLocked(0);

		// Coins and XP are kept after the lock step so that only the confirmed sale is measured.
		long coins = user.gameCoins;
		long xp = user.gameXps;
		int rows = TapFishDataHelper.getInstance().getFishes(tank.getTankId()).size();
		sellFromMenu(a);
		// 30 less 15% (4, rounded down)
		assertEquals("Tank sell adult fish part1 2 Tank sell adult fish part2 26 Tank sell adult fish part3",
				DialogManager.getInstance().message.getText().toString());
		// The OK tap is the confirmation; until then no coins, XP or fish change.
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertEquals(coins + 26, user.gameCoins);
		// Two fish at 2 XP each give 4 XP.
		assertEquals(xp + 4, user.gameXps);
		assertEquals(fishes - 2, TankManager.getInstance().getAllFishes().size());
		// Only the first adult is checked by identity; the drop of two in the count covers the
		// second.
		assertFalse(TankManager.getInstance().getAllFishes().contains(adults.get(0)));
		// The tank's rows in the database also drop by two, so the removal is saved and not only
		// made in memory.
		assertEquals(rows - 2, TapFishDataHelper.getInstance().getFishes(tank.getTankId()).size());
		// Reading the user back with loadUser shows the 26 coins were written to storage as well
		// as to UserManager.
		assertEquals(coins + 26, TapFishDataHelper.getInstance().loadUser(false).getCoins());
	}

	/**
	 * Taps the store option button up to three times, running 500 ms after each, until a shown
	 * dialog holds the sell button. If none appears, the lookup that follows returns null and the
	 * test stops with an exception.
	 */
	private static void sellFromMenu(TapFishActivity a) {
		for (int i = 0; i < 3 && GameHarness.shownDialogWith(R.id.sellButton) == null; i++) {
			// a first tap may only close the open tool bar
			GameHarness.tap(a.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(GameHarness.shownDialogWith(R.id.sellButton).findViewById(R.id.sellButton));
		// The wait ends as soon as DialogManager shows, or after 2 s of looper time.
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
	}
}
