package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The training event's main screen in its tutorial (v3): once the tutorial tank's egg has hatched,
 * the breed tab shows and takes taps; a tap on it (the tutorial keeps the tab shut) leaves the
 * screen's close button enabled. Its own class, as TrainingEventTabsTest's test ends the tutorial
 * in the game's singletons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventTutorialTabTest {

	@Test
	public void breedTabTapInTutorialLeavesCloseEnabled() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		Dialog main = TrainingEventPlay.openFirstTime(a.findViewById(R.id.showEventButton));
		View tutorialTank = main.findViewById(R.id.trainingEventContainerTutorialBreedLayout);
		GameHarness.tap(tutorialTank.findViewById(R.id.trainingEventTankNextButton));
		GameHarness.tap(tutorialTank.findViewById(R.id.trainingevent_tank_tutorial_breed_btn));
		GameHarness.run(() -> TFTrainingEventHandler.getInstance().getTutotialState() == 6, 20000);

		View breedTab = main.findViewById(R.id.trainingEventBreedTabButton);
		assertTrue(breedTab.isShown() && breedTab.isEnabled());
		GameHarness.tap(breedTab);
		assertTrue(main.findViewById(R.id.trainingEventMainCloseButton).isEnabled());
	}
}
