package com.zaldano.dreamfishseasons.popup.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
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
import org.robolectric.shadows.ShadowDialog;

/** The item store: menu → store → category → buy; the price is taken and the item lands in the tank; without enough coins or bucks nothing is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreManagerTest {

	@Test
	public void buyFishEggAndDropItInTheTankButNotWhatCostsMoreThanThePlayerHas() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		assertNotNull(TankManager.getInstance().getCurrentTank());
		long coins = UserManager.getInstance().gameCoins;
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		int fishes = TankManager.getInstance().getAllFishes().size();

		Dialog store = openStore(activity);
		click(store, "Fish Eggs");
		click(store, "Starter Fish");
		GameHarness.tap(buyButtonOf(store, "Goldfish"));
		GameHarness.run(() -> false, 500);
		assertFalse(store.isShowing());
		View game = activity.getGameView();
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		GameHarness.frames();
		GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes, 3000);
		assertEquals(fishes + 1, TankManager.getInstance().getAllFishes().size());
		assertEquals("Goldfish", TankManager.getInstance().getAllFishes().get(fishes).getVirtualItem().getName());
		// 20 coins for the egg; the tap itself earns the new player's 5-coin tap reward
		assertEquals(coins - 20 + 5, UserManager.getInstance().gameCoins);

		// a plant and a decoration the app does not bundle: their pictures come as zips, then they land in the tank
		UserManager.getInstance().level = 3; // for the Large Food Brick below too
		long fewCoins = UserManager.getInstance().gameCoins;
		UserManager.getInstance().gameCoins = 1000;
		com.zaldano.dreamfishseasons.tank.Tank tank = TankManager.getInstance().getCurrentTank();
		int plants = tank.getPlantCount(), decorations = tank.getDecorationCount();
		store = openStore(activity);
		click(store, "Plant"); // (one category: its items show at once)
		GameHarness.tap(buyButtonOf(store, "Red Coral"));
		TankCare.waitFor(() -> tank.getPlantCount() > plants, 30);
		assertEquals(plants + 1, tank.getPlantCount());
		store = openStore(activity);
		click(store, "Decorations");
		click(store, "Decorations");
		GameHarness.tap(buyButtonOf(store, "Thermostat"));
		TankCare.waitFor(() -> tank.getDecorationCount() > decorations, 30);
		assertEquals(decorations + 1, tank.getDecorationCount());
		assertEquals(1000 - 150 - 300, UserManager.getInstance().gameCoins);

		UserManager.getInstance().gameCoins = coins = fewCoins;
		UserManager.getInstance().gameBucks = 2;
		store = openStore(activity);
		click(store, "Food Bricks");
		GameHarness.tap(buyButtonOf(store, "Small Food Brick")); // 100 coins
		GameHarness.run(() -> false, 500);
		assertNotNull(showingText(GapiConfig.getInstance().getMsgById("not_enough_coins")));
		assertEquals(coins, UserManager.getInstance().gameCoins);
		assertTrue(store.isShowing());
		GameHarness.tap(com.zaldano.dreamfishseasons.menu.DialogManager.getInstance().cancelButton);
		GameHarness.run(() -> false, 500);
		GameHarness.tap(buyButtonOf(store, "Large Food Brick")); // 3 bucks
		GameHarness.run(() -> false, 500);
		assertNotNull(showingText(GapiConfig.getInstance().getMsgById("not_enough_bucks")));
		assertEquals(2, UserManager.getInstance().gameBucks);
	}

	/** The HUD's store option button, then the menu's store button. */
	public static Dialog openStore(TapFishActivity activity) {
		for (int i = 0; i < 3 && !showing(R.id.storeButton); i++) {
			// a first tap may only close the open tool bar
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(shown(R.id.storeButton).findViewById(R.id.storeButton));
		GameHarness.run(() -> false, 1000);
		return shown(R.id.storeItemsListView);
	}

	public static View showingText(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
				return find(d.getWindow().getDecorView(), text);
			}
		}
		return null;
	}

	public static boolean showing(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return true;
			}
		}
		return false;
	}

	/** The showing dialog that holds a view with the id. */
	public static Dialog shown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	/** Taps the store list's row (or half row) that shows text, as a player does. */
	public static void click(Dialog store, String text) {
		View v = inLists(store, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		GameHarness.tap(v);
		GameHarness.run(() -> false, 500);
	}

	/** The buy button of the item row that shows text. */
	public static View buyButtonOf(Dialog store, String text) {
		View v = inLists(store, text);
		while (v != null && !(v.getParent() instanceof android.widget.ListView)) {
			v = (View) v.getParent();
			View found = findTagged(v, "buy,");
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no buy button for " + text);
	}

	public static View inLists(Dialog store, String text) {
		GameHarness.run(() -> false, 300);
		for (int id : new int[] { R.id.storeItemsListView, R.id.categoryListView, R.id.virtualItemListView }) {
			View list = store.findViewById(id);
			View f = find(list, text);
			if (f != null) {
				return f;
			}
			// a list makes only the rows its height shows: scroll down to the others, as a player does
			if (list.getVisibility() == View.VISIBLE && ((android.widget.ListView) list).getAdapter() != null) {
				android.widget.ListView lv = (android.widget.ListView) list;
				for (int i = 1; i < lv.getAdapter().getCount(); i++) {
					lv.setSelection(i);
					GameHarness.run(() -> false, 100);
					f = find(lv, text);
					if (f != null) {
						return f;
					}
				}
			}
		}
		return null;
	}

	public static View findTagged(View v, String prefix) {
		if (v.getTag() != null && v.getTag().toString().startsWith(prefix) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findTagged(((ViewGroup) v).getChildAt(i), prefix);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
