/*
 * Buys the Coral Reef from the Backgrounds store and checks three things: the coins drop from 1000
 * to 500, the tank shows a new background, and the saved first tank row holds the same id. The
 * game thread applies the purchase, so the test polls in real time instead of asserting right
 * after the tap.
 */
package com.zaldano.dreamfishseasons.popup.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Buying a background in the Backgrounds store puts it behind the tank and takes its price. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStoreTest {

	@Test
	public void boughtBackgroundReplacesTheTanksAndIsCharged() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		GameHarness.run(() -> false, 2000);
		// Level and coins are set on the singleton before the store opens, so the 500-coin price
		// leaves an exact balance of 500 to assert.
		UserManager.getInstance().level = 2;
		UserManager.getInstance().gameCoins = 1000;
		// Captured before any purchase; the final assertNotEquals only holds if Coral Reef differs
		// from the starting background.
		int before = TankManager.getInstance().getCurrentTank().getBackgroundID();

		Dialog store = StoreManagerTest.openStore(activity);
		StoreManagerTest.click(store, "Backgrounds");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Coral Reef"));
		GameHarness.run(() -> false, 2000);
		// the game thread puts the bought background in the tank, and saves it, at its next frame, in real time
		TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank().getBackgroundID() != before
				&& TapFishDataHelper.getInstance().getTanks().get(0).background == TankManager.getInstance().getCurrentTank().getBackgroundID(), 10);

		int after = TankManager.getInstance().getCurrentTank().getBackgroundID();
		assertEquals(500, UserManager.getInstance().gameCoins);
		assertEquals(after, TapFishDataHelper.getInstance().getTanks().get(0).background);
		assertNotEquals(before, after);
	}
}
