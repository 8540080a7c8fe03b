package com.zaldano.dreamfishseasons.popup.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The breeding lab from the HUD's breed button: two of the first-run fish are paired in the free
 * tank, the offspring (Golden Snapper, 1 x 4 in store 2's breed table) is downloaded and its egg
 * laid on the game clock, the egg is sped up for bucks and the fish moved to the tank.
 */
@RunWith(RobolectricTestRunner.class)
public class BreedLabTest {

	@Test
	public void breedSpeedUpAndMoveOffspringToTank() throws Exception {
		// A player past the first-run tutorial (which refuses other fish in the tank).
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		View lab = openLab(activity);
		// the arrows page over the 15 cages: the second is offered at its price, and so is the last
		GameHarness.tap(lab.findViewById(R.id.ImageView03));
		assertEquals("Price: 1000 Coins", ((TextView) lab.findViewById(R.id.BuyText)).getText().toString());
		for (int cage = 3; cage <= 15; cage++) {
			GameHarness.tap(lab.findViewById(R.id.ImageView03));
		}
		assertEquals("Price: 40 Fish Bucks", ((TextView) lab.findViewById(R.id.BuyText)).getText().toString());
		for (int cage = 14; cage >= 1; cage--) {
			GameHarness.tap(lab.findViewById(R.id.ImageView01));
		}

		pick(lab, 1);
		pick(lab, 4);
		Button breed = lab.findViewById(R.id.Button01);
		GameHarness.tap(breed);
		assertTrue(GameHarness.run(() -> "speed".equals(breed.getTag()), 20000));
		BreedingTank tank = TapFishDataHelper.getInstance().populateAllCages().get(0);
		assertEquals(704, tank.getAviaryStatus());
		assertEquals("5001", tank.getFish3Id());
		// (the game clock may tick before the read)
		String left = ((TextView) lab.findViewById(R.id.RemainingTimeText)).getText().toString();
		assertTrue(left, left.matches("60:00:00|59:59:5[89]"));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		// a new player's 2 bucks: the no-bucks message's Cancel closes it, its Buy closes it and the lab
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		assertFalse(DialogManager.getInstance().isShowing());
		GameHarness.run(() -> false, 500);
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertFalse(DialogManager.getInstance().isShowing());
		assertFalse(BreedingLabDialog.getInstance().breedDialog.isShowing());
		GameHarness.run(() -> false, 500);
		Button speed = openLab(activity).findViewById(R.id.Button01);

		UserManager user = UserManager.getInstance();
		user.updateGameBucks(400); // 3600 minutes left at 0.1 a minute cost 360
		long bucks = user.gameBucks;
		GameHarness.tap(speed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		assertEquals("Speedup now for 360 Fish Bucks!", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> "movetoaviary".equals(speed.getTag()), 5000));
		assertEquals(bucks - 360, user.gameBucks);
		assertEquals(705, TapFishDataHelper.getInstance().populateAllCages().get(0).getAviaryStatus());
		assertTrue(TapFishDataHelper.getInstance().getBreededFish((short) 1, (short) 4, 5001));

		GameHarness.tap(BreedingLabDialog.getInstance().btnClose);
		GameHarness.run(() -> false, 500);
		assertEquals("1", activity.breedCountTextView.getText().toString());

		lab = openLab(activity);
		int fish = TapFishDataHelper.getInstance().getFishes(1).size();
		long xp = user.gameXps;
		GameHarness.tap(((Button) lab.findViewById(R.id.Button01)));
		GameHarness.run(() -> TapFishDataHelper.getInstance().getFishes(1).size() > fish, 5000);
		assertEquals(fish + 1, TapFishDataHelper.getInstance().getFishes(1).size());
		assertEquals(xp + 1, user.gameXps);
		assertEquals(701, TapFishDataHelper.getInstance().populateAllCages().get(0).getAviaryStatus());
	}

	/** Pages the lab's fish list down from its top until the fish shows, and taps it. */
	public static void pick(View lab, int fishId) {
		while (lab.findViewById(R.id.UpArrowImage).isEnabled() && lab.findViewById(R.id.UpArrowImage).getVisibility() == View.VISIBLE) {
			GameHarness.tap(lab.findViewById(R.id.UpArrowImage));
		}
		for (int page = 0; page < 5; page++) {
			for (int id : new int[] { R.id.BreedItemOneImage, R.id.BreedItemTwoImage }) {
				View fish = lab.findViewById(id);
				if (fish.getVisibility() == View.VISIBLE && fish.getTag() != null
						&& ((com.zaldano.bean.StoreVirtualItem) fish.getTag()).getVisible_id() == fishId) {
					GameHarness.tap(fish);
					return;
				}
			}
			GameHarness.tap(lab.findViewById(R.id.DownArrowImage));
		}
		throw new AssertionError("fish " + fishId + " not in the lab's list");
	}

	/** Taps the HUD's breed button as a player does (the first tap closes the open tool bar). */
	public static View openLab(TapFishActivity activity) {
		while (activity.isNewToolBarShowing()) {
			GameHarness.tap(activity.findViewById(R.id.breedButton));
			GameHarness.run(() -> !activity.isNewToolBarShowing(), 3000);
		}
		GameHarness.tap(activity.findViewById(R.id.breedButton));
		GameHarness.run(() -> BreedingLabDialog.getInstance().breedDialog.isShowing(), 20000);
		return BreedingLabDialog.getInstance().breedView;
	}
}
