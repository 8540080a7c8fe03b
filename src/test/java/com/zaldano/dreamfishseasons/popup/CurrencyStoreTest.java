/*
 * Follows a bucks pack purchase through the legacy in-app billing flow when the market never pays.
 * The test binds a billing service stub under the market's component name, opens the currency
 * store from the menu and taps a pack's buy button. While the game runs, it starts by hand each
 * BillingService intent the app sends, so the market's notices are handled. It then expects the
 * failure message, an unchanged bucks balance, and the exact sequence of rows in the purchase log
 * table, read from UserDBHelper's private database.
 */
package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IMarketBillingService;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.database.UserDBHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.googleinapp.BillingService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The currency store: the menu's bucks button shows the packs; the billing stand-ins never pay, and the game says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyStoreTest {

	@Test
	public void buyingAPackIsLoggedAndAwardsNothingUnpaid() throws Exception {
		// commit stores the tutorial flag synchronously, before the game is launched.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// the device's market app: the legacy billing stand-in, which answers every purchase unpaid
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub());
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		// The balance before the purchase, which must come out unchanged.
		long bucks = UserManager.getInstance().gameBucks;

		// The menu may not open on the first tap, so the store button is tried up to three times
		// until the bucks button's dialog shows.
		for (int i = 0; i < 3 && !StoreManagerTest.showing(R.id.fishBucksButton); i++) {
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(StoreManagerTest.shown(R.id.fishBucksButton).findViewById(R.id.fishBucksButton));
		// Runs until the pack dialog with BuyAdsButton shows, or until the span ends.
		GameHarness.run(() -> StoreManagerTest.showing(R.id.BuyAdsButton), 3000);
		Dialog packs = StoreManagerTest.shown(R.id.BuyAdsButton);
		// the bucks packs: the stand-in has one, 20 FishBucks
		View buy = packs.findViewById(R.id.virtualItemListView).findViewById(R.id.buyButton);
		assertNotNull(buy);
		GameHarness.tap(buy);
		// the game starts the purchase intent, which ends the order cancelled; the host runs the billing
		// service the market's notices start, and the game reports the failed purchase
		GameHarness.run(() -> {
			// Robolectric records startService calls without running them, so each pass takes the
			// next recorded intent.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Only intents aimed at the app's own BillingService are run: the service is built,
			// created and handed the intent with flags 0 and start id 1.
			if (started != null && new ComponentName(RuntimeEnvironment.getApplication(), BillingService.class).equals(started.getComponent())) {
				Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1);
			}
			// The loop ends once DialogManager shows the failure message, or when the span runs
			// out.
			return DialogManager.getInstance().isShowing();
		}, 5000);
		assertEquals("Your transaction for 20 Fish Bucks has Failed.", DialogManager.getInstance().message.getText().toString());

		// A failed purchase must leave the balance exactly as it was before.
		assertEquals(bucks, UserManager.getInstance().gameBucks);
		// The database handle is a private field, so reflection with setAccessible reads it.
		Field f = UserDBHelper.class.getDeclaredField("db");
		f.setAccessible(true);
		StringBuilder rows = new StringBuilder();
		// Ordering by rowid gives the rows in the order they were written. Each row becomes
		// productId:status followed by "|", so an empty table would give the empty string.
		try (Cursor c = ((SQLiteDatabase) f.get(UserDBHelper.getInstance())).rawQuery("select productId, status from tf_InAppLog order by rowid", null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append(':').append(c.getString(1)).append('|');
			}
		}
		// requested, notified, its information asked for and received: cancelled
		assertEquals("com.zaldano.dreamfish.bucks_20:Buy Button Clicked: APPLICATION|com.zaldano.dreamfish.bucks_20:TRANSACTION_PURCHASE_REQUESTED"
				+ "|com.zaldano.dreamfish.bucks_20:TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED|com.zaldano.dreamfish.bucks_20:TRANSACTION_PURCHASE_INAPP_NOTIFY"
				+ "|com.zaldano.dreamfish.bucks_20:TRANSACTION_PURCHASE_GET_PURCHASE_INFO|com.zaldano.dreamfish.bucks_20:TRANSACTION_PURCHASE_STATE_RECEIVED"
				+ "|com.zaldano.dreamfish.bucks_20:TRANSACTION_PURCHASE_CANCELED|com.zaldano.dreamfish.bucks_20:TRANSACTION_NO_BLOCK_EXECUTED"
				+ "|com.zaldano.dreamfish.bucks_20:TRANSACTION_NO_BLOCK_EXECUTED|", rows.toString());
	}
}
