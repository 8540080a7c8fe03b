package com.zaldano.dreamfishseasons.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A dropped egg sinks and hatches; as the game clock runs a fed fish gets hungry after 79 200 s,
 * grows up at its adult age and dies 252 000 s after its last meal. A tap on a dead fish offers to
 * revive all dead fish for 1 buck or flush them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FishLifeTest {

	@Test
	public void eggHatchesGrowsGetsHungryDiesAndIsRevivedThenFlushed() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		user.setLastLoginRewardTime(now() + 10000000L);

		int fishes = TankManager.getInstance().getAllFishes().size();
		// buy a Goldfish egg and drop it: it sinks, then hatches
		Dialog store = StoreManagerTest.openStore(a);
		StoreManagerTest.click(store, "Fish Eggs");
		StoreManagerTest.click(store, "Starter Fish");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Goldfish"));
		GameHarness.run(() -> false, 500);
		TankCare.tap(a, 200, 200);
		// back to the pointer, as the player does after dropping
		GameHarness.tap(a.findViewById(R.id.pointerSliderButton));
		GameHarness.run(() -> false, 300);
		assertEquals(0, a.getMenuLastState());
		assertEquals(fishes + 1, TankManager.getInstance().getAllFishes().size());
		Fish egg = TankManager.getInstance().getAllFishes().get(fishes);
		assertEquals("Goldfish", egg.getName());
		assertEquals(0, egg.animationState);
		assertTrue(TankCare.waitFor(() -> egg.animationState == 1, 10));
		assertEquals(0, egg.getAge());

		// fed (as the food tool leaves it), the clock runs: hungry after 79 200 s
		fed(egg);
		advance(79300);
		assertTrue(TankCare.waitFor(() -> egg.fishState == 1, 5));
		assertEquals(18, egg.getAge());
		// fed again and again: adult at 432 000 s, still alive but hungry
		fed(egg);
		advance(200000);
		assertTrue(TankCare.waitFor(() -> egg.fishState == 1, 5));
		fed(egg);
		advance(152700);
		assertEquals(100, egg.getAge());
		assertTrue(TankCare.waitFor(() -> egg.fishState == 1, 5));
		// 252 000 s after its last meal it dies
		advance(99300);
		assertTrue(TankCare.waitFor(() -> egg.fishState == 2, 5));

		// revive all: 1 buck, every dead fish lives again, fed now; saved
		long bucks = user.gameBucks;
		// the dead fish floats up to the top
		TankCare.waitFor(() -> Math.abs(egg.getCurrentY() - 80) < 2, 10);
		TankCare.tapSprite(a, egg);

		Dialog revive = GameHarness.shownDialogWith(R.id.reviveFish_reviveAll);
		GameHarness.tap(revive.findViewById(R.id.reviveFish_reviveAll));
		GameHarness.run(() -> false, 500);
		assertFalse(revive.isShowing());
		assertEquals(bucks - 1, user.gameBucks);
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			assertEquals(0, f.fishState);
		}
		assertEquals(now(), row(egg).lastFedTime, 5);
		assertEquals(bucks - 1, TapFishDataHelper.getInstance().loadUser(false).getBucks());

		// they starve again: flush takes the dead out of the tank and the saved game
		advance(252001);
		assertTrue(TankCare.waitFor(() -> egg.fishState == 2, 5));
		int rows = TapFishDataHelper.getInstance().getFishes(egg.getTankId()).size();
		TankCare.waitFor(() -> Math.abs(egg.getCurrentY() - 80) < 2, 10);
		TankCare.tapSprite(a, egg);
		revive = GameHarness.shownDialogWith(R.id.reviveFish_clearAll);
		GameHarness.tap(revive.findViewById(R.id.reviveFish_clearAll));
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getAllFishes().isEmpty(), 5));
		assertEquals(rows - fishes - 1, TapFishDataHelper.getInstance().getFishes(egg.getTankId()).size());
		assertEquals(bucks - 1, user.gameBucks);
	}

	private static void fed(Fish fish) {
		fish.setLastFeedTime(now());
		fish.fishState = 0;
	}

	private static long now() {
		return GameTimeUtil.getInstance().getCurrentTime();
	}

	/** The game clock moves on, as its minute ticks move it. */
	private static void advance(long seconds) {
		GameTimeUtil.getInstance().gameTimeObject.gameServerTime += seconds;
	}

	private static FishDB row(Fish f) {
		for (FishDB r : TapFishDataHelper.getInstance().getFishes(f.getTankId())) {
			if (r.primaryKey == f.getPrimaryKey()) {
				return r;
			}
		}
		return null;
	}
}
