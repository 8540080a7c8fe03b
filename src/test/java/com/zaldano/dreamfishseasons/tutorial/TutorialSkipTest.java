package com.zaldano.dreamfishseasons.tutorial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** A player whose tutorialcompleted is saved starts at the tank without the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialSkipTest {

	@Test
	public void secondStartSkipsTutorial() throws Exception {
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TapFishActivity a = GameHarness.launchPastTutorial(null, 60);
		GameHarness.run(() -> false, 2000);
		assertFalse(a.isTutorialPlayedInThisSession);
		assertNull(TutorialController.getInstance().currentStep);
		assertNull(GameHarness.shownDialogWith(R.id.tutorial_button));
	}
}
