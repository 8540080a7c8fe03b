package com.zaldano.dreamfishseasons.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.tank.TankCare;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Leaving the tutorial part way: in the cleaning step (welcome bubble, tools button, clean button,
 * swipe bubble) the exit button and its confirmation end it, save tutorialcompleted and post the
 * game state.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialExitTest {

	@Test
	public void exitInCleaningStepEndsTutorial() throws Exception {
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);
		TutorialController tc = TutorialController.getInstance();
		GameHarness.run(() -> tc.currentStep != null, 5000);
		assertTrue(tc.currentStep instanceof CleaningTutorial);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tutorialViewContainer).getVisibility());
		assertTrue(a.isTutorialPlayedInThisSession);

		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutorial_button).findViewById(R.id.tutorial_button));
		GameHarness.run(() -> false, 300);
		assertEquals(1, tc.currentStep.subStepIndex);

		GameHarness.tap(a.findViewById(R.id.tutorial_cleaning_toolButtonLayout));
		GameHarness.run(() -> false, 1000);
		assertEquals(2, tc.currentStep.subStepIndex);

		View clean = a.findViewById(R.id.tutorial_cleaning_cleanButtonGlowImage);
		long t = SystemClock.uptimeMillis();
		clean.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		clean.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		GameHarness.run(() -> false, 300);
		assertEquals(3, tc.currentStep.subStepIndex);

		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutorial_button).findViewById(R.id.tutorial_button));
		GameHarness.run(() -> false, 300);
		assertEquals(((CleaningTutorial) tc.currentStep).PERFORM_TANKCLEAN, tc.currentStep.subStepIndex);

		String before = savedState();
		GameHarness.tap(a.findViewById(R.id.tutorial_exitbutton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutorial_exit_btn).findViewById(R.id.tutorial_exit_btn));
		GameHarness.run(() -> false, 2000);
		assertTrue(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("tutorialcompleted", false));
		assertEquals(View.GONE, a.findViewById(R.id.tutorialViewContainer).getVisibility());
		assertFalse(TutorialController.getInstance().isInTutorial() && TutorialController.getInstance().currentStep != null);
		// The tutorial's log is saved and the game state posted again.
		// (the post runs on its own thread, in real time)
		TankCare.waitFor(() -> !savedState().equals(before), 30);
		assertTrue(savedState().contains("GameStates") && !savedState().equals(before));
	}

	private static String savedState() {
		try (InputStream in = new URL(System.getProperty("gapi.server.url") + "/gameserver/getGameState?udid="
				+ GapiConfig.getInstance().udid + "&game=" + GapiConfig.getInstance().game).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
