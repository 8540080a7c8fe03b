package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The training event (v3, store 18): the HUD event button is tagged EVENT3 and opens the intro
 * naming the two parents; two Nexts lead to the main screen, whose home tab lists the offspring to
 * train and the rewards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventButtonTest {

	@Test
	public void eventButtonOpensIntroThenMainScreen() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		assertEquals("EVENT3", button.getTag());

		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.trainingEventMaleFishText) != null, 20000);
		Dialog intro = GameHarness.shownDialogWith(R.id.trainingEventMaleFishText);
		assertNotNull(intro);
		assertEquals("Trick Training", ((TextView) intro.findViewById(R.id.trainingEventTitle)).getText().toString());
		assertEquals("Clownfish", ((TextView) intro.findViewById(R.id.trainingEventMaleFishText)).getText().toString());
		assertEquals("Blue Tang", ((TextView) intro.findViewById(R.id.trainingEventFemaleFishText)).getText().toString());

		GameHarness.tap(intro.findViewById(R.id.trainingEventNextButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(intro.findViewById(R.id.trainingEventNextButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.parentContainer) != null, 20000);
		Dialog main = GameHarness.shownDialogWith(R.id.parentContainer);
		assertNotNull(main);
		assertEquals("Step: 3/11", ((TextView) main.findViewById(R.id.trainingEventTutorialInfo)).getText().toString());
		assertEquals("Star Tang", ((TextView) main.findViewById(R.id.parentContainer).findViewById(R.id.fishName)).getText().toString());
		// The rewards list sits in the home tab, which the tutorial step hides, so its first row is
		// read from the list's adapter rather than from the laid-out list.
		ListView rewards = (ListView) main.findViewById(R.id.rewardList);
		View firstReward = rewards.getAdapter().getView(0, null, rewards);
		assertEquals("Train each fish x1 to get:", ((TextView) firstReward.findViewById(R.id.rewardText)).getText().toString());
	}
}
