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
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The training event (v3) as a first-time player meets it: the tutorial tank breeds the parents,
 * the offspring moves to the training tank (+5 points), a tap on it and "train it yourself" open
 * TrainingFishPopUp, and shaking the device (accelerometer beyond ±19) fills the bar until the
 * success screen shows +10 points; the score goes to the leaderboard stand-in. OK ends the
 * tutorial, and the reward for one trained fish (100 coins) is claimed from the home tab, whose
 * row then shows the reward's info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventTrainTest {

	@Test
	public void trainByShakingThenClaimReward() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		SensorManager sensorManager = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		TFTrainingEventHandler event = TFTrainingEventHandler.getInstance();

		View button = a.findViewById(R.id.showEventButton);
		Dialog main = TrainingEventPlay.openFirstTime(button);
		TrainingEventPlay.breedInTutorialTank(main);
		assertEquals(7, event.getTutotialState());
		TrainingEventPlay.tapFirstFish(main);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.okButton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.okButton).findViewById(R.id.okButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.selfTrainButton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.selfTrainButton).findViewById(R.id.selfTrainButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.swipeViewArea) != null, 5000);
		Dialog training = GameHarness.shownDialogWith(R.id.swipeViewArea);

		TrainingEventPlay.shake(training);
		assertFalse(training.isShowing());
		assertTrue(sensors.getListeners().isEmpty());
		Dialog success = GameHarness.shownDialogWith(R.id.eventPoint);
		assertEquals("+10", ((TextView) success.findViewById(R.id.eventPoint)).getText().toString());
		GameHarness.run(() -> false, 2000);
		String board = GameHarness.ask("getLeaderBoardInfo", "leaderboardId=3&playerId=" + GapiConfig.getInstance().udid, false);
		assertTrue(board, board.contains("\"currentUser\":{\"name\":\"" + UserManager.getInstance().userInformation.name + "\",\"score\":\"15\""));
		GameHarness.tap(success.findViewById(R.id.button1));
		GameHarness.run(() -> false, 1000);
		assertEquals(13, event.getTutotialState());
		assertFalse(main.isShowing());

		// the home tab's reward list offers the reward for one trained fish
		long coins = UserManager.getInstance().gameCoins;
		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.rewardList) != null, 20000);
		ListView rewards = (ListView) GameHarness.shownDialogWith(R.id.rewardList).findViewById(R.id.rewardList);
		View claim = rewards.getChildAt(0).findViewById(R.id.rewardClaimButton);
		assertEquals(View.VISIBLE, claim.getVisibility());
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 2000);
		assertEquals(coins + 100, UserManager.getInstance().gameCoins);
		assertEquals(View.GONE, claim.getVisibility());

		// the claim leaves the list taking taps: the row then opens its reward's info
		GameHarness.tap(rewards.getChildAt(0));
		GameHarness.run(() -> false, 1000);
		assertEquals("Earn 100 Coins", ((TextView) GameHarness.shownDialogWith(R.id.imageText).findViewById(R.id.imageText)).getText().toString());
	}
}
