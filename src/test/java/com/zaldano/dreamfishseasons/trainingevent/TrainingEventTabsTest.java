/*
 * Finishes the v3 training event's tutorial, reopens the event, and visits three tabs of its main
 * screen in turn: leaderboard, rewards and breed. After each tab tap it runs the looper for a
 * fixed time before reading text views. The private helper text looks up a child of a view by id
 * and returns its text.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The training event's main screen once its tutorial is done: the leaderboard tab shows the
 * player first with the tutorial's 15 points (from the leaderboard stand-in), the rewards tab the
 * event's two reward tiers, and the breed tab its breeding tanks ready to breed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingEventTabsTest {

	@Test
	public void leaderboardRewardsAndBreedTabs() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v3", 90);
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		View button = a.findViewById(R.id.showEventButton);
		// The tutorial scores 5 points for moving the offspring and 10 for training it, which
		// makes the 15 expected on the leaderboard.
		TrainingEventPlay.finishTutorial(TrainingEventPlay.openFirstTime(button));

		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.trainingEventLeaderBoardTab) != null, 10000);
		Dialog main = GameHarness.shownDialogWith(R.id.trainingEventLeaderBoardTab);
		GameHarness.tap(main.findViewById(R.id.trainingEventLeaderBoardTab));
		// The 2 s run gives the leaderboard time to fill before its rows are read.
		GameHarness.run(() -> false, 2000);
		View me = main.findViewById(R.id.deepDiveEventPlayerStatus);
		// Rank #1 is expected, since the player's tutorial score is the one on the board.
		assertEquals("#1", text(me, R.id.deepdiveeventPlayerRankText));
		assertEquals(UserManager.getInstance().userInformation.name, text(me, R.id.deepdiveeventPlayerNameText));
		assertEquals("15", text(me, R.id.deepdiveeventPlayerPointsText));

		GameHarness.tap(main.findViewById(R.id.trainingEventRewardsTab));
		GameHarness.run(() -> false, 2000);
		ViewGroup tiers = (ViewGroup) main.findViewById(R.id.eventRewardsTabListLayout);
		assertEquals("Tier 1", text(tiers.getChildAt(0), R.id.reward_tier));
		// The second tier's header is the layout's third child, not its second.
		assertEquals("Tier 2", text(tiers.getChildAt(2), R.id.reward_tier));

		GameHarness.tap(main.findViewById(R.id.trainingEventBreedTabButton));
		GameHarness.run(() -> false, 1000);
		// Both breeding tanks are idle at this point, so each shows Breed and its one-hour length
		// rather than a countdown.
		for (int tank : new int[] { R.id.trainingevent_breed_tank1_layout, R.id.trainingevent_breed_tank2_layout }) {
			assertEquals("Breed", text(main.findViewById(tank), R.id.trainingevent_tank_breed_btn));
			assertEquals("1 Hour(s) Tank", text(main.findViewById(tank), R.id.trainingevent_remaining_time));
		}
	}

	/**
	 * Casts the found view to TextView; an id missing under parent, or one naming a view that is
	 * not a TextView, makes the call throw.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
