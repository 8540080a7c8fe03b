package com.zaldano.dreamfishseasons.popup.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The menu's featured store: new items (those above the player's level once reached) and sale items, bought as in the store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturedStoreTest {

	@Test
	public void newAndSaleItemsAreBoughtAndLevelUnlocksMore() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		GameHarness.run(() -> false, 2000);
		UserManager.getInstance().gameCoins = 1000;
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		int fishes = TankManager.getInstance().getAllFishes().size();

		// New: the level 1 Green Snapper, not yet the level 3 Angelfish
		Dialog featured = openFeatured(activity);
		StoreManagerTest.click(featured, "New");
		assertNull(StoreManagerTest.inLists(featured, "Angelfish"));
		GameHarness.tap(buyButtonOf(featured, "Green Snapper"));
		GameHarness.run(() -> !featured.isShowing(), 3000);
		tapTank(activity);
		GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes, 3000);
		assertEquals("Green Snapper", TankManager.getInstance().getAllFishes().get(fishes).getVirtualItem().getName());
		assertEquals(1000 - 40 + 5, UserManager.getInstance().gameCoins);

		// Sale: the Clownfish at its sale price
		Dialog sale = openFeatured(activity);
		StoreManagerTest.click(sale, "Sale");
		GameHarness.tap(buyButtonOf(sale, "Clownfish"));
		GameHarness.run(() -> !sale.isShowing(), 3000);
		tapTank(activity);
		GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes + 1, 3000);
		assertEquals(1000 - 40 + 5 - 60, UserManager.getInstance().gameCoins);

		// reaching level 3 unlocks the Angelfish among the new items
		while (UserManager.getInstance().level < 3) {
			UserManager.getInstance().updateGameXpsVal(50);
		}
		GameHarness.run(() -> false, 2000);
		Dialog later = openFeatured(activity);
		StoreManagerTest.click(later, "New");
		assertNotNull(StoreManagerTest.inLists(later, "Angelfish"));
	}

	private static Dialog openFeatured(TapFishActivity activity) {
		for (int i = 0; i < 3 && !StoreManagerTest.showing(R.id.featuredButton); i++) {
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(StoreManagerTest.shown(R.id.featuredButton).findViewById(R.id.featuredButton));
		GameHarness.run(() -> false, 1000);
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.categoryListView) != null
					&& d.findViewById(R.id.categoryListView).getVisibility() == View.VISIBLE) {
				return d;
			}
		}
		throw new AssertionError("no featured store");
	}

	private static View buyButtonOf(Dialog store, String text) {
		View v = StoreManagerTest.inLists(store, text);
		assertNotNull(text, v);
		while (!(v.getParent() instanceof android.widget.ListView)) {
			v = (View) v.getParent();
		}
		View buy = v.findViewWithTag("buy");
		assertNotNull("buy button of " + text, buy);
		return buy;
	}

	private static void tapTank(TapFishActivity activity) {
		View game = activity.getGameView();
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		GameHarness.frames();
	}
}
