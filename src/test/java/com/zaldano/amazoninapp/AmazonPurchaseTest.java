package com.zaldano.amazoninapp;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A paid purchase, on the path the code allows one: the Amazon store (installed from it), its
 * stand-in set to paid here. Google's paths verify the market's signature with the app's key,
 * which no stand-in can sign for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmazonPurchaseTest {

	@Test
	public void paidPackAwardsItsBucksAndGiftOnceAndUnpaidNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
				RuntimeEnvironment.getApplication().getPackageName(), "com.amazon.venezia");
		System.setProperty("gapi.server.packGift", "4_70_2004"); // the Thermostat
		PurchasingManager.testPurchasesPaid = true;
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		GameHarness.run(() -> false, 2000);
		long bucks = UserManager.getInstance().gameBucks;

		buyPack(activity); // the 20 FishBucks pack, its gift the Thermostat
		// the store's answer is handled on an AsyncTask's thread (AmazonPurchaseObserver), in real time
		TankCare.waitFor(() -> UserManager.getInstance().gameBucks > bucks && TapFishDataHelper.getInstance().getAllGoogleInAppPurchaseGift() != null
				&& TapFishDataHelper.getInstance().getAllGoogleInAppPurchaseGift().size() > 0, 30);
		GameHarness.run(() -> false, 2000);

		assertEquals(bucks + 20, UserManager.getInstance().gameBucks);
		assertEquals(1, TapFishDataHelper.getInstance().getAllGoogleInAppPurchaseGift().size());
		assertEquals(View.VISIBLE, activity.giftButtonLayout.getVisibility());
		assertEquals("1", ((android.widget.TextView) activity.giftButtonLayout.findViewById(R.id.giftcount)).getText().toString());

		// unpaid: the store says it failed and nothing more is awarded
		GameHarness.tap(DialogManager.getInstance().okButton);
		PurchasingManager.testPurchasesPaid = false;
		buyPack(activity);
		TankCare.waitFor(() -> "InApp purchase failed.".equals(DialogManager.getInstance().getMessage().getText().toString()), 30);
		assertEquals("InApp purchase failed.", DialogManager.getInstance().getMessage().getText().toString());
		assertEquals(bucks + 20, UserManager.getInstance().gameBucks);
		assertEquals(1, TapFishDataHelper.getInstance().getAllGoogleInAppPurchaseGift().size());
	}

	/** Menu → FishBucks → the pack's buy button. */
	private static void buyPack(TapFishActivity activity) {
		for (int i = 0; i < 3 && !StoreManagerTest.showing(R.id.fishBucksButton); i++) {
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(StoreManagerTest.shown(R.id.fishBucksButton).findViewById(R.id.fishBucksButton));
		GameHarness.run(() -> StoreManagerTest.showing(R.id.BuyAdsButton), 3000);
		GameHarness.tap(StoreManagerTest.shown(R.id.BuyAdsButton).findViewById(R.id.virtualItemListView).findViewById(R.id.buyButton));
	}
}
