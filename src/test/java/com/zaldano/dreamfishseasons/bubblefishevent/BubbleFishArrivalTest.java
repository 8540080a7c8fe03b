package com.zaldano.dreamfishseasons.bubblefishevent;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.popup.BubbleFishPopup;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bubble fish (v5) that arrive other than by the event screen: the love tool drops the event's
 * bubble fish into the tank, and one put in the inventory from its profile comes back into the
 * tank as a bubble fish from the side panel's inventory tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishArrivalTest {

	@Test
	public void loveDropsBubbleFishAndInventoryGivesItBack() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v5", 60);
		BubbleFishEvent event = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		waitFor(() -> !TankManager.getInstance().getAllFishes().isEmpty(), 30);

		// love: the event's bubble fish drops into the tank
		GameHarness.tap(game.findViewById(R.id.optionButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(game.findViewById(R.id.loveSliderButton));
		waitFor(() -> bubbleFish(event) != null, 20);
		assertNotNull(bubbleFish(event));

		// a bought Bubble Guppy: its profile puts it in the inventory, and the inventory tab places it back
		UserManager.getInstance().updateGameCoins(1000);
		BubbleFish guppy = BubbleFishTransformTest.buy(game, 400);
		new BubbleFishPopup().show(guppy); // (its profile, as a second tap on it opens)
		GameHarness.run(() -> false, 500);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.bubblefishinventorybtn).findViewById(R.id.bubblefishinventorybtn));
		waitFor(() -> !TankManager.getInstance().getAllFishes().contains(guppy), 10);
		assertEquals(1, TapFishDataHelper.getInstance().getList().size());
		GameHarness.tap(game.findViewById(R.id.info));
		GameHarness.run(() -> false, 2000);
		Dialog panel = GameHarness.shownDialogWith(R.id.inventory_btn);
		GameHarness.tap(panel.findViewById(R.id.inventory_btn));
		GameHarness.run(() -> false, 2000);
		GameHarness.tap(panel.findViewById(R.id.InventoryItem1Image));
		GameHarness.run(() -> false, 2000);
		assertEquals(0, TapFishDataHelper.getInstance().getList().size());
		List<Fish> fishes = TankManager.getInstance().getAllFishes();
		Fish back = fishes.get(fishes.size() - 1);
		assertEquals("Bubble Guppy", back.getName());
		assertTrue(back instanceof BubbleFish);
	}

	/** The tank's bubble fish of the event's free kind, or null. */
	private static BubbleFish bubbleFish(BubbleFishEvent event) {
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			if (f instanceof BubbleFish && f.getVirtualItemId() == event.getFreeFishSpecialItem()[2]) {
				return (BubbleFish) f;
			}
		}
		return null;
	}
}
