/*
 * Launches the game at event version v4 past the tutorial and dismisses the deep dive start
 * message. It waits until the free clam that message drops is touchable, so the clam count is
 * settled before the purchase. Then it adds 10 bucks and buys a Big Clam from the store's special
 * items tab with StoreManagerTest's helpers. After a tap on the tank, it checks that one clam was
 * appended with that item and a ticket, and that 5 bucks were taken.
 */
package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep dive (v4): the event adds the special items store; a Big Clam bought there lands in the tank as a clam for its bucks. */
@RunWith(RobolectricTestRunner.class)
public class ClamStoreTest {

	@Test
	public void bigClamBoughtInTheStoreLandsInTheTank() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		// the start message (and the free clam it drops) first
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.submarineImageView) != null, 15);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.submarineImageView).findViewById(R.id.okButton));
		// Waiting for the touch listener, not just a list entry, keeps a clam still being dropped
		// from being counted later as the bought one.
		TankCare.waitFor(() -> event.getCurrentClams().size() > 0 && event.getCurrentClams().get(0).getTouchListener() != null, 20);
		int clams = event.getCurrentClams().size();
		UserManager.getInstance().updateGameBucks(10);
		// Bucks are read after the top-up, so the expected balance is this value minus the Big
		// Clam's 5.
		long bucks = UserManager.getInstance().gameBucks;

		Dialog store = StoreManagerTest.openStore(game);
		StoreManagerTest.click(store, "Special Event Items");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Big Clam"));
		GameHarness.run(() -> false, 500);
		assertFalse(store.isShowing());
		View tank = game.getGameView();
		long t = SystemClock.uptimeMillis();
		// The added clam is looked for only after this tap on the tank at (300, 300).
		tank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		tank.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
		GameHarness.frames();
		TankCare.waitFor(() -> event.getCurrentClams().size() > clams, 10);

		assertEquals(clams + 1, event.getCurrentClams().size());
		// The new clam is expected at the end of the list, at the index equal to the earlier
		// count.
		TFClam bought = event.getCurrentClams().get(clams);
		assertEquals("Big Clam", bought.getVirtualItem().getName());
		assertTrue(bought.isContainTicket());
		assertEquals(bucks - 5, UserManager.getInstance().gameBucks);
	}
}
