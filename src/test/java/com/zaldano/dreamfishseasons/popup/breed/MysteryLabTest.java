package com.zaldano.dreamfishseasons.popup.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mystery lab (the breeding lab's second tab): two limited-breedable fish bought in the store
 * (Ghost Koi, Shadow Betta) are paired, their offspring from the mystery table (store 2: Phantom
 * Koi) is sped up for bucks and moved to the tank.
 */
@RunWith(RobolectricTestRunner.class)
public class MysteryLabTest {

	@Test
	public void breedLimitedFishSpeedUpAndMoveOffspringToTank() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 120);
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		buy(a, "Ghost Koi");
		buy(a, "Shadow Betta");
		DialogManager.getInstance().hide(); // the level-up their XP brought
		GameHarness.run(() -> false, 500);

		BreedLabTest.openLab(a);
		GameHarness.tap(BreedingLabDialog.getInstance().btnMysteryLab);
		GameHarness.run(() -> false, 1000);
		View lab = BreedingLabDialog.getInstance().breedView;
		assertEquals(View.INVISIBLE, lab.findViewById(R.id.TextView01).getVisibility()); // not "nothing to breed"
		// the next cage is offered at its price; then back to the first
		GameHarness.tap(lab.findViewById(R.id.ImageView03));
		assertEquals("Price: 1000 Coins", ((TextView) lab.findViewById(R.id.BuyText)).getText().toString());
		GameHarness.tap(lab.findViewById(R.id.ImageView01));
		BreedLabTest.pick(lab, 3147);
		BreedLabTest.pick(lab, 3148);
		Button breed = lab.findViewById(R.id.Button01);
		GameHarness.tap(breed);
		assertTrue(GameHarness.run(() -> "speed".equals(breed.getTag()), 20000));
		assertEquals("5004", TapFishDataHelper.getInstance().populateAllMysteryCages().get(0).getFish3Id());

		UserManager user = UserManager.getInstance();
		user.updateGameBucks(400);
		long bucks = user.gameBucks;
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		String offer = DialogManager.getInstance().message.getText().toString();
		assertTrue(offer, offer.startsWith("Speedup now for "));
		int price = Integer.parseInt(offer.replaceAll("\\D", ""));
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> "movetoaviary".equals(breed.getTag()), 5000));
		assertEquals(bucks - price, user.gameBucks);

		GameHarness.tap(breed);
		assertTrue(GameHarness.run(() -> TapFishDataHelper.getInstance().fishExists("2", "0", "5004"), 5000));
	}

	/** Store → Fish Eggs → Fish → buy the egg, dropped in the tank with a tap. */
	static void buy(TapFishActivity a, String fish) throws InterruptedException {
		Dialog store = StoreManagerTest.openStore(a);
		StoreManagerTest.click(store, "Fish Eggs");
		StoreManagerTest.click(store, "Fish");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, fish));
		// the egg's pictures come as a zip, downloaded in real time; then the store closes for the drop
		TankCare.waitFor(() -> !store.isShowing() && a.getMenuLastState() == 2, 30);
		int fishes = TankManager.getInstance().getAllFishes().size();
		long t = SystemClock.uptimeMillis();
		a.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		GameHarness.frames();
		assertTrue(GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes, 5000));
	}
}
