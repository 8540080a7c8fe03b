package com.zaldano.dreamfishseasons.popup.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy breeding festival (v1): breeding its two parents (Clownfish x Blue Tang) in the lab
 * and moving the offspring (Clown Tang, the festival's breeding result) to the tank counts one
 * festival breed, which reaches the first goal and announces its reward.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBreedCountTest {

	@Test
	public void breedingFestivalParentsCountsTowardRewards() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial("v1", 120);
		View button = activity.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		Button breed = breedFestivalParents(activity, button);

		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 10000);
		assertEquals("Congratulations! You have bred 1 event fish and unlocked Sunken Ship",
				DialogManager.getInstance().message.getText().toString());
		assertEquals(1, EventManager.getInstance().getBreedEventCount());
	}

	/**
	 * Walks the festival's intro pages from the event button, then breeds its parents (Clownfish x
	 * Blue Tang) in the lab and speeds the egg up; returns the lab's button, ready to move the
	 * offspring out.
	 */
	public static Button breedFestivalParents(TapFishActivity activity, View eventButton) {
		// the festival's five intro pages, as EventOneButtonTest walks them (until then the lab hides the parents)
		GameHarness.tap(eventButton);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.generalEventNextButton) != null, 20000);
		android.app.Dialog intro = GameHarness.shownDialogWith(R.id.generalEventNextButton);
		for (int i = 0; i < 5; i++) {
			GameHarness.tap(intro.findViewById(R.id.generalEventNextButton));
			GameHarness.run(() -> false, 300);
		}
		View lab = BreedLabTest.openLab(activity);
		BreedLabTest.pick(lab, 406);
		BreedLabTest.pick(lab, 3144);
		Button breed = lab.findViewById(R.id.Button01);
		GameHarness.tap(breed);
		assertTrue(GameHarness.run(() -> "speed".equals(breed.getTag()), 20000));
		UserManager.getInstance().updateGameBucks(2000);
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> "movetoaviary".equals(breed.getTag()), 5000));
		return breed;
	}
}
