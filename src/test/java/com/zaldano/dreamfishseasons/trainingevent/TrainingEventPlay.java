package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventFishTankSurface;
import com.zaldano.engine.sprites.Sprite;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

/** Steps of the training event (v3) as a player takes them, for its tests. */
final class TrainingEventPlay {

	private TrainingEventPlay() {
	}

	/** The event button, then the intro's two Nexts: the main screen. */
	static Dialog openFirstTime(View eventButton) {
		GameHarness.run(() -> eventButton.getVisibility() == View.VISIBLE, 20000);
		GameHarness.tap(eventButton);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.trainingEventMaleFishText) != null, 20000);
		Dialog intro = GameHarness.shownDialogWith(R.id.trainingEventMaleFishText);
		GameHarness.tap(intro.findViewById(R.id.trainingEventNextButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(intro.findViewById(R.id.trainingEventNextButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.trainingEventFishTank) != null, 20000);
		return GameHarness.shownDialogWith(R.id.trainingEventFishTank);
	}

	/** The tutorial tank: Next, Breed, the egg hatches, Move To Tank. */
	static void breedInTutorialTank(Dialog main) {
		TFTrainingEventHandler event = TFTrainingEventHandler.getInstance();
		View tutorialTank = main.findViewById(R.id.trainingEventContainerTutorialBreedLayout);
		GameHarness.tap(tutorialTank.findViewById(R.id.trainingEventTankNextButton));
		TextView tankButton = (TextView) tutorialTank.findViewById(R.id.trainingevent_tank_tutorial_breed_btn);
		GameHarness.tap(tankButton);
		GameHarness.run(() -> event.getTutotialState() == 6, 20000);
		assertEquals("Move To Tank", tankButton.getText().toString());
		GameHarness.tap(tankButton);
	}

	/**
	 * After the tutorial: the event button, the breed tab, Breed in the first tank, Speed Up (its
	 * confirm answered Ok) and Move To Tank. Returns the main screen.
	 */
	static Dialog breedIntoTrainingTank(View eventButton) throws InterruptedException {
		GameHarness.tap(eventButton);
		// (the button first downloads the event's resources, in real time)
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.trainingEventBreedTabButton) != null, 30);
		Dialog main = GameHarness.shownDialogWith(R.id.trainingEventBreedTabButton);
		GameHarness.tap(main.findViewById(R.id.trainingEventBreedTabButton));
		View tankButton = main.findViewById(R.id.trainingevent_breed_tank1_layout).findViewById(R.id.trainingevent_tank_breed_btn);
		GameHarness.tap(tankButton);
		GameHarness.run(() -> false, 2000);
		GameHarness.tap(tankButton);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(tankButton);
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(main.findViewById(R.id.trainingEventTrainTabButton));
		return main;
	}

	/** The training tank's surface comes up (as a device does when it shows) and its first fish is tapped. */
	static void tapFirstFish(Dialog main) {
		TrainingEventFishTankSurface surface = (TrainingEventFishTankSurface) main.findViewById(R.id.trainingEventFishTank);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceChanged(surface.getHolder(), 0, 480, 320);
		}
		Rect fish = ((Sprite) surface.getTrainingTank().getFishLayer().getChildren().get(0)).getRect();
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fish.exactCenterX(), fish.exactCenterY(), 0));
	}

	/** Strong readings along x, at most 60, until the training dialog closes. */
	static void shake(Dialog training) {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 60 && training.isShowing(); i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { i % 2 == 0 ? 25f : -25f, 0f, 9.8f }).build());
			GameHarness.run(() -> false, 100);
		}
	}

	/** The whole tutorial: breed, move, train yourself by shaking, OK on the success screen. */
	static void finishTutorial(Dialog main) {
		breedInTutorialTank(main);
		tapFirstFish(main);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.okButton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.okButton).findViewById(R.id.okButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.selfTrainButton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.selfTrainButton).findViewById(R.id.selfTrainButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.swipeViewArea) != null, 5000);
		shake(GameHarness.shownDialogWith(R.id.swipeViewArea));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.eventPoint).findViewById(R.id.button1));
		GameHarness.run(() -> false, 1000);
	}
}
