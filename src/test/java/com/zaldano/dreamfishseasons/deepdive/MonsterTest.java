package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.CollectibleItem;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep dive (v4): a monster met on a free dive offers a free flee or a smoke screen; the smoke
 * screen takes its retreat price in bucks and the submarine goes home with all it found. Back in
 * the tank, finds the tank has no room for (more food bricks) go to the inventory.
 */
@RunWith(RobolectricTestRunner.class)
public class MonsterTest {

	@Test
	public void smokeScreenPaysTheRetreatAndFindsWithoutRoomGoToTheInventory() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() >= 6, 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		// a monster waits below the first popup, and near the surface a dive finds food bricks
		for (TargetCollection c : event.getTargetCollection()) {
			Collections.fill(c.getMonsterProbablities(), 100f);
			c.getMonsterProbablities().set(0, 0f);
		}
		ArrayList<CollectibleItem> level1 = event.getTargetCollection().get(0).getLevelWiseCollectibleItems().getLevel1CollectibleItems();
		level1.clear();
		level1.add(new CollectibleItem(event.getArtifacts().get("5"), "1", 100));
		// the tank already has its food brick, bought in the store
		UserManager.getInstance().updateGameBucks(10);
		UserManager.getInstance().updateGameCoins(200);
		Dialog store = StoreManagerTest.openStore(game);
		StoreManagerTest.click(store, "Food Bricks");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Small Food Brick"));
		GameHarness.run(() -> TankManager.getInstance().isFoodBrickExists(), 3000);
		assertTrue(TankManager.getInstance().isFoodBrickExists());
		int bricks = foodBricksInInventory();
		ActivityController<TFDeepDiveActivity> screen = DiveTest.diveIn(game, event);
		long bucks = UserManager.getInstance().gameBucks;

		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.buttonFreeDive) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonFreeDive).findViewById(R.id.buttonFreeDive));
		TankCare.waitFor(() -> FleeTest.option("Dive Deeper") != null, 60);
		GameHarness.tap(FleeTest.option("Dive Deeper").findViewById(R.id.buttonDeepDiveOrPaidFlee));
		TankCare.waitFor(() -> FleeTest.option("Smoke Screen") != null, 60);
		GameHarness.tap(FleeTest.option("Smoke Screen").findViewById(R.id.buttonDeepDiveOrPaidFlee));
		assertEquals(bucks - event.getRetreatPrice(), UserManager.getInstance().gameBucks);
		TankCare.waitFor(() -> screen.get().isFinishing(), 60);
		int points = 0;
		for (Artifact a : event.getCurrentDiveRewards()) {
			points += a.getPoints();
		}
		assertEquals(3, event.getCurrentDiveRewards().size());
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();

		// all three finds are unloaded at home
		DiveTest.comeHome(game, screen);
		TankCare.waitFor(() -> event.getCurrentDiveRewards().isEmpty() && TankManager.getInstance().getCurrentTank().getSubmarine() == null, 60);
		assertTrue(event.getCurrentDiveRewards().isEmpty());
		assertEquals(score + points, Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());

		// the tank has no room for another food brick: the two found go to the inventory
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.InventoryHeadingText) != null, 30);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.InventoryHeadingText).findViewById(R.id.closeBtn));
		GameHarness.run(() -> false, 500);
		assertEquals(bricks + 2, foodBricksInInventory());
		assertTrue(TankManager.getInstance().isFoodBrickExists());
	}

	private static int foodBricksInInventory() {
		TapFishDataHelper.getInstance().retrieveInventoryItem();
		for (InventoryItem i : TapFishDataHelper.getInstance().getList()) {
			if (i.storeId == 7 && i.itemId == 1) {
				return i.count;
			}
		}
		return 0;
	}
}
