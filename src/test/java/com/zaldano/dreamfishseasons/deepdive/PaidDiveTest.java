/*
 * Checks the paid deep dive from start to finish. The harness launches the game on the v4 event,
 * and the test gives the player bucks before entering the dive screen. It takes the super-dive
 * button and waits for the go-home popup. There it checks the finds and the price paid, then
 * brings the submarine home and waits until every reward is unloaded.
 */
package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep dive (v4): a paid (super) dive costs its price in bucks, meets no monster and dives on to
 * the level-complete popup with ten finds, which go home and are unloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidDiveTest {

	@Test
	public void paidDiveRunsToLevelComplete() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		// Run before diveIn, so the bucks are in place when the paid-dive button is offered.
		UserManager.getInstance().updateGameBucks(10);
		ActivityController<TFDeepDiveActivity> screen = DiveTest.diveIn(game, event);
		// The baseline is read after diveIn, so the later check counts only what the paid dive
		// itself charged.
		long bucks = UserManager.getInstance().gameBucks;

		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.buttonSuperDive) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonSuperDive).findViewById(R.id.buttonSuperDive));
		// A paid dive meets no monster, so the only popup left is level complete. Its longer 90 s
		// wait covers the descent through every level.
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.buttonGoHome) != null, 90);
		// Ten finds, one for each step of the dive down to level complete.
		assertEquals(10, event.getCurrentDiveRewardCount());
		assertEquals(bucks - event.getPaidDivePrice(), UserManager.getInstance().gameBucks);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonGoHome).findViewById(R.id.buttonGoHome));
		TankCare.waitFor(() -> screen.get().isFinishing(), 60);

		DiveTest.comeHome(game, screen);
		// Unloading is done only when both the dive's reward list is empty and the tank no longer
		// holds a submarine.
		TankCare.waitFor(() -> event.getCurrentDiveRewards().isEmpty() && TankManager.getInstance().getCurrentTank().getSubmarine() == null, 90);
		assertTrue(event.getCurrentDiveRewards().isEmpty());
	}
}
