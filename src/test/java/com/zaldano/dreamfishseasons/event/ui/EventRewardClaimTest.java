package com.zaldano.dreamfishseasons.event.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.breed.EventBreedCountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy breeding festival (v1): after the intro pages, the breed button (which ends the
 * festival's tutorial) and one festival breed, the event button opens the rewards screen, whose
 * first goal (1 breed: a Sunken Ship) is claimed into the tank; a second tap on its Claim, on the
 * screen opened again, adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRewardClaimTest {

	@Test
	public void firstGoalRewardIsClaimedOnce() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial("v1", 120);
		View button = activity.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		// a festival breed, as EventBreedCountTest makes it, moved to the tank
		Button breed = EventBreedCountTest.breedFestivalParents(activity, button);
		assertTrue(EventManager.getInstance().isEventTutorialDone());
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 10000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.breed_closeBtn).findViewById(R.id.breed_closeBtn));
		GameHarness.run(() -> false, 1000);

		claimFirstReward(button);
		claimFirstReward(button);
		assertEquals(1, sunkenShips());
	}

	/** Opens the rewards screen from the event button (closing one already open) and taps the first row's Claim. */
	private static void claimFirstReward(View eventButton) {
		Dialog open = GameHarness.shownDialogWith(R.id.increaseChanceList);
		if (open != null) {
			GameHarness.tap(open.findViewById(R.id.closebtn));
			GameHarness.run(() -> false, 500);
		}
		GameHarness.tap(eventButton);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.increaseChanceList) != null, 10000);
		ListView rewards = (ListView) GameHarness.shownDialogWith(R.id.increaseChanceList).findViewById(R.id.increaseChanceList);
		View row = rewards.getAdapter().getView(0, null, rewards);
		GameHarness.tap(row.findViewById(R.id.breedRowButtonImage));
		GameHarness.run(() -> false, 2000);
		if (DialogManager.getInstance().isShowing()) {
			GameHarness.tap(DialogManager.getInstance().okButton);
			GameHarness.run(() -> false, 500);
		}
	}

	private static int sunkenShips() {
		int n = 0;
		for (DecorationDB d : TapFishDataHelper.getInstance().getDecorations(TankManager.getInstance().getCurrentTank().getTankId())) {
			if (d.getStoreID() == 4 && d.getVirtualItemID() == 2005) {
				n++;
			}
		}
		return n;
	}
}
