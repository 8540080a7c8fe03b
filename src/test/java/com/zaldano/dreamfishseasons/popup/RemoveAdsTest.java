package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The currency store's remove-ads button: confirmed, the server takes the BuyAds attribute, the price in bucks is taken and the flag set; without the bucks, nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveAdsTest {

	@Test
	public void removeAdsTakesItsBucksAndSetsTheFlag() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		GameHarness.run(() -> false, 2000);
		// 5 bucks are not enough: told so, nothing taken, ads stay
		UserManager.getInstance().gameBucks = 5;
		removeAds(activity);
		assertEquals(GapiConfig.getInstance().getMsgById("you_dont_have_enough_bucks"), DialogManager.getInstance().getMessage().getText().toString());
		assertEquals(5, UserManager.getInstance().gameBucks);
		assertFalse(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("BUY_ADS_FLAG", false));
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 500);

		UserManager.getInstance().gameBucks = 25;
		View removeAds = removeAds(activity);
		// the server takes the attribute in real time before the bucks are taken
		TankCare.waitFor(() -> UserManager.getInstance().gameBucks < 25, 20);

		assertEquals(5, UserManager.getInstance().gameBucks);
		assertTrue(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("BUY_ADS_FLAG", false));
		assertEquals(View.GONE, removeAds.getVisibility());
	}

	/** Menu → FishBucks → Remove Ads, confirmed; returns the button. */
	private static View removeAds(TapFishActivity activity) {
		for (int i = 0; i < 3 && !StoreManagerTest.showing(R.id.fishBucksButton); i++) {
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(StoreManagerTest.shown(R.id.fishBucksButton).findViewById(R.id.fishBucksButton));
		GameHarness.run(() -> StoreManagerTest.showing(R.id.BuyAdsButton), 3000);
		View removeAds = StoreManagerTest.shown(R.id.BuyAdsButton).findViewById(R.id.BuyAdsButton);
		GameHarness.tap(removeAds);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		GameHarness.tap(DialogManager.getInstance().okButton); // "remove ads for 20 bucks?"
		GameHarness.run(() -> false, 1000);
		return removeAds;
	}
}
