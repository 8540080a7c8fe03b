/*
 * Plays the v3 training event through its tutorial, breeds one fish into the training tank, then
 * discards that fish and confirms. Before the tutorial it adds an accelerometer, because the
 * tutorial's shaking step needs one, and it grants bucks to pay for the breeding speed-up. The
 * test passes only if the discard empties both the handler's untrained list and the fish layer of
 * the tank surface.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventFishTankSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The training event (v3): a fish bred into the training tank and then discarded (confirmed)
 * leaves the tank and the untrained list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventDiscardTest {

	@Test
	public void discardedFishLeavesTrainingTank() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		// TrainingEventPlay.shake reads the default accelerometer, so one has to be registered
		// before finishTutorial runs.
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		View button = a.findViewById(R.id.showEventButton);
		TrainingEventPlay.finishTutorial(TrainingEventPlay.openFirstTime(button));
		// The 100 bucks cover the speed-up that breedIntoTrainingTank confirms with Ok.
		com.zaldano.dreamfishseasons.user.UserManager.getInstance().updateGameBucks(100);
		Dialog main = TrainingEventPlay.breedIntoTrainingTank(button);
		TFTrainingEventHandler event = TFTrainingEventHandler.getInstance();
		// The tutorial's fish was trained, so the one untrained fish is the one just bred.
		assertEquals(1, event.getTrainingFishListAllNonTrained().size());

		// The tap opens a dialog of training methods, and discarding is one of them.
		TrainingEventPlay.tapFirstFish(main);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.discardButton) != null, 5000);
		Dialog method = GameHarness.shownDialogWith(R.id.discardButton);
		GameHarness.tap(method.findViewById(R.id.discardButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.yesButton) != null, 5000);
		// Discard asks for a yes before it acts, and this tap gives it.
		GameHarness.tap(GameHarness.shownDialogWith(R.id.yesButton).findViewById(R.id.yesButton));
		GameHarness.run(() -> false, 1000);
		assertFalse(method.isShowing());
		assertTrue(event.getTrainingFishListAllNonTrained().isEmpty());
		TrainingEventFishTankSurface surface = (TrainingEventFishTankSurface) main.findViewById(R.id.trainingEventFishTank);
		// The fish also leaves the tank's drawn fish layer, not only the handler's list.
		assertTrue(surface.getTrainingTank().getFishLayer().getChildren().isEmpty());
	}
}
