package com.zaldano.dreamfishseasons.PromotionFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The server's promotions: the prestitial shows as the tank loads, the in-app sale's timer button
 * opens the pack's sale, and the chest box opens its item at the promotion's discount, bought into the tank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionsTest {

	@Test
	public void saleTimerOpensThePackSaleAndChestBoxSellsItsItemAtTheDiscount() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		System.setProperty("gapi.server.promotions", "true");
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		GameHarness.run(() -> false, 3000);

		// the connect reply's prestitial promotion shows as the tank loads; Skip closes it
		TankCare.waitFor(() -> PopUpManager.getInstance().isShowing(PrestitialPopup.class), 30);
		PopupWindow prestitial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(prestitial.isShowing());
		assertNotNull(StoreManagerTest.find(prestitial.getContentView(), "Breed rare fish in the breeding lab!"));
		GameHarness.tap(prestitial.getContentView().findViewById(R.id.prestitial_skipButton));
		assertFalse(PopUpManager.getInstance().isShowing(PrestitialPopup.class));

		// the sale: its first showing explains it; the HUD's timer button opens it again
		if (StoreManagerTest.showing(R.id.inappsale_popup_crossBtn)) {
			GameHarness.tap(StoreManagerTest.shown(R.id.inappsale_popup_crossBtn).findViewById(R.id.inappsale_popup_crossBtn));
			GameHarness.run(() -> false, 500);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.inAppsaleTimeLayout).getVisibility());
		GameHarness.tap(activity.findViewById(R.id.inAppsaleTimeLayout));
		GameHarness.run(() -> StoreManagerTest.showing(R.id.inAppSaleBuyBtn), 2000);
		assertNotNull(StoreManagerTest.showingText("1.592 USD")); // the 20 FishBucks pack's 1.99, 20% off
		// and the bucks it gives, the pack's sell price
		assertEquals("20.0", ((TextView) StoreManagerTest.shown(R.id.inAppSaleBuyBtn).findViewById(R.id.inappsale_newRewardPoints)).getText().toString());
		GameHarness.tap(StoreManagerTest.shown(R.id.inappsale_popup_crossBtn).findViewById(R.id.inappsale_popup_crossBtn));
		GameHarness.run(() -> false, 500);

		// the chest box: the Moorish Idol (200 coins) at half price
		UserManager.getInstance().gameCoins = 1000;
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		int fishes = TankManager.getInstance().getAllFishes().size();
		GameHarness.tap(activity.findViewById(R.id.chestBox));
		GameHarness.run(() -> StoreManagerTest.showing(R.id.buyButtonLayout), 5000);
		GameHarness.tap(StoreManagerTest.shown(R.id.buyButtonLayout).findViewById(R.id.buyButtonLayout));
		GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes, 5000);
		assertEquals("Moorish Idol", TankManager.getInstance().getAllFishes().get(fishes).getVirtualItem().getName());
		assertEquals(900, UserManager.getInstance().gameCoins);
	}
}
