/*
 * Drives the deep dive (v4) event screen through each of its tabs. Each tab's assertions read the
 * views it puts into the one shared tab layout, so every check first waits for its own view to
 * appear. The first test fills the first collection's counts by hand so that its claim button
 * becomes active. It then claims twice through the DialogManager popups. The second test works on
 * the collection state tuple alone, with no game running.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The deep dive (v4) event screen's tabs: information, leaderboard, rewards, and collections,
 * where a completed collection's reward is claimed once and a second claim is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TFEventMainScreenTest {

	@Test
	public void tabsShowAndACompletedCollectionIsClaimedOnce() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		waitFor(() -> GameHarness.shownDialogWith(R.id.submarineImageView) != null, 15);
		// The submarine intro popup must be dismissed before the event hands out its clams.
		GameHarness.tap(GameHarness.shownDialogWith(R.id.submarineImageView).findViewById(R.id.okButton));
		// The clams show the event's state is loaded, which the collection edits below depend on.
		waitFor(() -> event.getCurrentClams().size() > 0, 20);
		// the player's dives have found all of the first collection's items
		ArrayList<Collectible> first = event.getTargetCollection().get(0).getCollectibles();
		for (Collectible c : first) {
			// Setting each collected count equal to its required count is what the collection tab
			// reads as complete.
			c.setCollectedArtifactCount(c.getRequiredArtifactCount());
		}

		View button = game.findViewById(R.id.showEventButton);
		// The HUD event button only appears once the event is active, so it is waited for before
		// the tap.
		waitFor(() -> button.getVisibility() == View.VISIBLE, 5);
		GameHarness.tap(button);
		waitFor(() -> GameHarness.shownDialogWith(R.id.collectionButton) != null, 10);
		Dialog screen = GameHarness.shownDialogWith(R.id.collectionButton);
		// Every tab fills this same layout, which is why the lookups below search it and not the
		// dialog.
		View tab = screen.findViewById(R.id.deepDiveEventActiveTabLayout);

		GameHarness.tap(screen.findViewById(R.id.informationButton));
		waitFor(() -> tab.findViewById(R.id.useTicketButton) != null, 5);
		// no ticket yet; the free clam waits in the tank to be opened
		assertEquals("X 0", ((TextView) tab.findViewById(R.id.fistInfoTicketNumberText)).getText().toString());
		assertEquals("X 1", ((TextView) tab.findViewById(R.id.secondInfoTicketNumberText)).getText().toString());

		GameHarness.tap(screen.findViewById(R.id.leaderBoardButton));
		waitFor(() -> tab.findViewById(R.id.deepDiveEventPlayer1) != null, 10);
		// the player, alone on the board, tops it
		assertEquals(UserManager.getInstance().userInformation.name,
				((TextView) tab.findViewById(R.id.deepDiveEventPlayer1).findViewById(R.id.deepdiveeventPlayerNameText)).getText().toString());

		GameHarness.tap(screen.findViewById(R.id.rewardsButton));
		waitFor(() -> tab.findViewById(R.id.eventRewardsTabListLayout) != null, 10);
		// a prize for each tier of the board, a plus sign between two, and the player's own rank
		assertEquals(2 * Gapi.getInstance().getLeaderBoard().getTiers().size() - 1, ((ViewGroup) tab.findViewById(R.id.eventRewardsTabListLayout)).getChildCount());
		assertEquals("#1", ((TextView) tab.findViewById(R.id.eventPlayerRankText)).getText().toString());

		GameHarness.tap(screen.findViewById(R.id.collectionButton));
		waitFor(() -> tab.findViewById(R.id.claimButton) != null, 10);
		TextView claim = (TextView) tab.findViewById(R.id.claimButton);
		assertEquals("CLAIM", claim.getText().toString());
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 500);
		// The button's label changes in place, so the same TextView can be tapped again below.
		assertEquals("Claimed", claim.getText().toString());
		DialogManager dialogs = DialogManager.getInstance();
		assertTrue(dialogs.isShowing());
		assertEquals("Sunken Ship has been added to your tank.", dialogs.getMessage().getText().toString());
		GameHarness.tap(dialogs.okButton);
		GameHarness.run(() -> false, 500);
		// The second claim goes through the same button and must be refused with a message, not
		// granted again.
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 500);
		assertTrue(dialogs.isShowing());
		assertEquals("Reward already Claimed", dialogs.getMessage().getText().toString());
	}

	@Test
	public void aLaterCollectionCompletedFirstKeepsItsNumber() {
		// Built with null, so only the tuple's in-memory collection list is exercised.
		DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = new DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple(null);
		// Collection 2 is recorded before collections 0 and 1 exist. The call still succeeds, and
		// the list grows to reach index 2.
		assertTrue(tuple.addToCollectionDetailList(2, 0));
		assertTrue(tuple.addToCollectionDetailList(0, 0));
		// Index 1 was never recorded and stays -1. Index 2 keeps its 0 rather than being shifted
		// when index 0 is filled.
		assertEquals(Arrays.asList(0, -1, 0), tuple.getCollectionState());
	}
}
