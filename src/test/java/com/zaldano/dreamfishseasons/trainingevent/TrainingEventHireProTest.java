/*
 * Plays the v3 training event past its tutorial, then runs the paid path through it: breed in the
 * first tank, pay to speed up the timer, move the offspring, and hire a pro to train it. Bucks are
 * topped up and recorded before any spending, so the two charges can be checked on their own. Each
 * step waits for the dialog it needs or runs a fixed time, then reads the labels of the tank
 * button and the dialogs.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The training event (v3) after its tutorial: a breeding tank breeds the parents on an hour's
 * timer, sped up for its sale price (3 bucks); the offspring moves to the training tank, and a
 * hired pro (5 bucks) trains it to the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventHireProTest {

	@Test
	public void breedOnTimerThenHirePro() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		// The tutorial's shaking step needs an accelerometer to read from.
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		View button = a.findViewById(R.id.showEventButton);
		TrainingEventPlay.finishTutorial(TrainingEventPlay.openFirstTime(button));
		UserManager user = UserManager.getInstance();
		user.updateGameBucks(100);
		// Taken after the top-up, so the two later checks measure only the speed-up and the pro.
		long bucks = user.gameBucks;

		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.trainingEventBreedTabButton) != null, 10000);
		Dialog main = GameHarness.shownDialogWith(R.id.trainingEventBreedTabButton);
		GameHarness.tap(main.findViewById(R.id.trainingEventBreedTabButton));
		View tank = main.findViewById(R.id.trainingevent_breed_tank1_layout);
		TextView tankButton = (TextView) tank.findViewById(R.id.trainingevent_tank_breed_btn);
		TextView timer = (TextView) tank.findViewById(R.id.trainingevent_remaining_time);
		// Breed starts the hour's timer, and the same button then offers Speed Up.
		GameHarness.tap(tankButton);
		GameHarness.run(() -> false, 2000);
		assertEquals("Speed Up", tankButton.getText().toString());
		// the tank's hour, less the second or two the game clock may run before the read
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("01:00:00|00:59:5[89]"));
		// A second tap on the same button asks to confirm the speed-up price before any bucks are
		// taken.
		GameHarness.tap(tankButton);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		assertEquals("Speed Up now for 3 fish bucks!", DialogManager.getInstance().message.getText().toString());
		// Ok pays the 3 bucks and ends the timer at once, so the button moves on to Move To Tank.
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 1000);
		assertEquals(bucks - 3, user.gameBucks);
		assertEquals("Move To Tank", tankButton.getText().toString());
		// Moving the offspring frees the tank, and its button goes back to Breed.
		GameHarness.tap(tankButton);
		GameHarness.run(() -> false, 1000);
		assertEquals("Breed", tankButton.getText().toString());

		// The offspring now sits in the training tank on the train tab, and tapFirstFish brings
		// that tank's surface up before tapping.
		GameHarness.tap(main.findViewById(R.id.trainingEventTrainTabButton));
		TrainingEventPlay.tapFirstFish(main);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.hireAProButton) != null, 5000);
		Dialog method = GameHarness.shownDialogWith(R.id.hireAProButton);
		// The pro's price shown in the method dialog is 5 bucks.
		assertEquals("5", ((TextView) method.findViewById(R.id.hireAProAmount)).getText().toString());
		GameHarness.tap(method.findViewById(R.id.hireAProButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.yesButton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.yesButton).findViewById(R.id.yesButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.eventPoint) != null, 5000);
		// The pro earns the same +10 points as training by shaking.
		assertEquals("+10", ((TextView) GameHarness.shownDialogWith(R.id.eventPoint).findViewById(R.id.eventPoint)).getText().toString());
		// The total spent is 3 for the speed-up plus 5 for the pro, which makes 8.
		assertEquals(bucks - 8, user.gameBucks);
	}
}
