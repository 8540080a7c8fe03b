package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep dive (v4): diving deeper past the first popup meets a monster; without the bucks the smoke
 * screen is refused, the free flee costs nothing and the submarine escapes with one of its three
 * finds, the only one unloaded at home.
 */
@RunWith(RobolectricTestRunner.class)
public class FleeTest {

	@Test
	public void freeFleeKeepsOneFind() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		// no monster near the surface, one sure to come deeper down
		for (TargetCollection c : event.getTargetCollection()) {
			Collections.fill(c.getMonsterProbablities(), 100f);
			c.getMonsterProbablities().set(0, 0f);
		}
		ActivityController<TFDeepDiveActivity> screen = DiveTest.diveIn(game, event);
		UserManager.getInstance().gameBucks = event.getRetreatPrice() - 1;
		long bucks = UserManager.getInstance().gameBucks;

		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.buttonFreeDive) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonFreeDive).findViewById(R.id.buttonFreeDive));
		TankCare.waitFor(() -> option("Dive Deeper") != null, 60);
		assertEquals(2, event.getCurrentDiveRewardCount());
		GameHarness.tap(option("Dive Deeper").findViewById(R.id.buttonDeepDiveOrPaidFlee));
		TankCare.waitFor(() -> option("Flee") != null, 60);
		assertEquals(3, event.getCurrentDiveRewardCount());
		// too few bucks for the smoke screen: refused, and the player cancels the offer to buy some
		GameHarness.tap(option("Flee").findViewById(R.id.buttonDeepDiveOrPaidFlee));
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().getMessage().getText().toString());
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		GameHarness.run(() -> false, 300);
		assertEquals(bucks, UserManager.getInstance().gameBucks);
		GameHarness.tap(option("Flee").findViewById(R.id.buttonGoHomeOrFreeFlee));
		TankCare.waitFor(() -> screen.get().isFinishing(), 60);
		assertEquals(bucks, UserManager.getInstance().gameBucks);
		List<Integer> points = new ArrayList<Integer>();
		for (Artifact a : event.getCurrentDiveRewards()) {
			points.add(a.getPoints());
		}
		assertEquals(3, points.size());
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();

		// back home only the one find kept is unloaded, for its points
		DiveTest.comeHome(game, screen);
		TankCare.waitFor(() -> event.getCurrentDiveRewards().isEmpty() && TankManager.getInstance().getCurrentTank().getSubmarine() == null, 60);
		assertTrue(event.getCurrentDiveRewards().isEmpty());
		long gained = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore() - score;
		assertTrue(gained + " of " + points, points.contains((int) gained));
	}

	/** The dive's option popup whose buttons offer this text. */
	static Dialog option(String text) {
		Dialog d = GameHarness.shownDialogWith(R.id.buttonGoHomeOrFreeFlee);
		if (d == null) {
			return null;
		}
		String both = ((Button) d.findViewById(R.id.buttonGoHomeOrFreeFlee)).getText() + " " + ((Button) d.findViewById(R.id.buttonDeepDiveOrPaidFlee)).getText();
		return both.contains(text) ? d : null;
	}
}
