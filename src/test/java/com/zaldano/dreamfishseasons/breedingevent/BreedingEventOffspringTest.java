/*
 * Reuses the catch helpers to take both parents: the first with the free net, the second with the
 * paid net after a bucks top-up. It then breeds them in the mystery lab opened from the offspring
 * screen. The lab's single button moves through stages read from its tag, speed and then
 * movetoaviary, and moving the fish out must announce the unlocked offspring. The offspring
 * screen's first reward row is then claimed, and the coins must rise by 200.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTest;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The trap event (v2) once both parents are caught: its offspring screen's Breed opens the mystery
 * lab, where Ghost Koi x Shadow Betta give a Phantom Koi; moving it out counts one offspring, which
 * unlocks the first reward (200 coins), claimed on the offspring screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BreedingEventOffspringTest {

	@Test
	public void offspringFromMysteryLabEarnsReward() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v2", 90);
		Dialog screen = TrapCatchTest.openEventScreen(a);
		ViewGroup nets = TrapCatchTest.openCatchScreen(screen);
		GameHarness.tap(nets.getChildAt(0).findViewById(R.id.breedingEventNetText));
		TrapCatchTest.pressYesAndOk("You've caught the Ghost Koi");
		// 1000 bucks cover the paid net's 5-bucks price, which a new player's 2 bucks do not.
		UserManager.getInstance().updateGameBucks(1000);
		nets = TrapCatchTest.openCatchScreen(screen);
		GameHarness.tap(nets.getChildAt(1).findViewById(R.id.breedingEventUseNetButton));
		TrapCatchTest.pressYesAndOk("You've caught the Shadow Betta");
		// The message left after the second catch is hidden directly rather than tapped through.
		DialogManager.getInstance().hide();

		// both caught: the offspring screen; its Breed opens the mystery lab
		Dialog offspring = GameHarness.shownDialogWith(R.id.breedingEventBreedFishButton);
		// Here the progress counts offspring, not parents, and none has been bred yet.
		assertEquals("0/2", ((TextView) offspring.findViewById(R.id.breedingEventProgressMessage)).getText().toString());
		GameHarness.tap(offspring.findViewById(R.id.breedingEventBreedFishButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.Button01) != null, 5000);
		View lab = GameHarness.shownDialogWith(R.id.Button01).getWindow().getDecorView();
		// 3147 and 3148 are the item ids of the two caught parents, the same ids the catch test
		// looks for in the tank.
		BreedLabTest.pick(lab, 3147);
		BreedLabTest.pick(lab, 3148);
		Button breed = lab.findViewById(R.id.Button01);
		GameHarness.tap(breed);
		// Breeding has started once the button's tag reads speed, within 20 s.
		assertTrue(GameHarness.run(() -> "speed".equals(breed.getTag()), 20000));
		DialogManager.getInstance().hide();
		GameHarness.run(() -> false, 500);
		// A tap at the speed stage brings up a message; its OK must turn the tag to movetoaviary
		// within 5 s.
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> "movetoaviary".equals(breed.getTag()), 5000));
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		assertEquals("You have unlocked the Phantom Koi offspring. Claim your reward now!", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);

		// the offspring screen again, its first reward claimable
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingEventRewardListLayout) != null, 5000);
		offspring = GameHarness.shownDialogWith(R.id.breedingEventRewardListLayout);
		assertEquals("1/2", ((TextView) offspring.findViewById(R.id.breedingEventProgressMessage)).getText().toString());
		// Coins are read just before the claim, so only the reward counts in the check below.
		long coins = UserManager.getInstance().gameCoins;
		View row = ((ViewGroup) offspring.findViewById(R.id.breedingEventRewardListLayout)).getChildAt(0);
		GameHarness.tap(row.findViewById(R.id.breedingEventClaimRewardButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.winningHeading) != null, 5000);
		Dialog award = GameHarness.shownDialogWith(R.id.winningHeading);
		assertEquals("You have received 200 Coins!", ((TextView) award.findViewById(R.id.winningHeading)).getText().toString());
		GameHarness.tap(award.findViewById(R.id.okButton));
		GameHarness.run(() -> false, 2000);
		assertEquals(coins + 200, UserManager.getInstance().gameCoins);
	}
}
