package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The food tool: a tap on the tank drops food, the hungry fish eats it, +1 coin, all saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

	@Test
	public void hungryFishEatsDroppedFood() throws Exception {
		TapFishActivity a = TankCare.start();
		int n = TankManager.getInstance().getAllFishes().size();
		assertTrue(n > 0);
		// the new player's fish were fed a day ago: past the 79 200 s hunger time
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getHungryFishCount() == n, 10));
		// the tap reward is not due, so the tap reaches the food tool
		UserManager.getInstance().setLastLoginRewardTime(GameTimeUtil.getInstance().getCurrentTime());
		long coins = UserManager.getInstance().gameCoins;

		com.zaldano.dreamfishseasons.GameHarness.tap(a.findViewById(R.id.foodSliderButton));
		assertEquals(1, a.getMenuLastState());
		// one pellet a hungry fish; the coin is paid once no fish is left hungry. The fish swim on the
		// render thread, and a pellet no fish reached goes after 3 s: on a slow host a player drops another
		long end = System.currentTimeMillis() + 90000;
		while (UserManager.getInstance().gameCoins == coins && System.currentTimeMillis() < end) {
			for (Fish fish : TankManager.getInstance().getAllFishes()) {
				if (fish.fishState == 1 && fish.animationState != 2) {
					TankCare.tap(a, fish.getCurrentX(), fish.getCurrentY() - 40);
				}
			}
			TankCare.waitFor(() -> UserManager.getInstance().gameCoins > coins, 8);
		}
		assertTrue(UserManager.getInstance().gameCoins > coins);

		assertEquals(coins + 1, UserManager.getInstance().gameCoins);
		assertEquals(0, TankManager.getInstance().getHungryFishCount());
		assertEquals(0, a.getMenuLastState());
		int fed = 0;
		for (FishDB row : TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().getCurrentTank().getTankId())) {
			fed += row.lastFedTime > GameTimeUtil.getInstance().getCurrentTime() - 60 ? 1 : 0;
		}
		assertEquals(n, fed);
		assertEquals(coins + 1, TapFishDataHelper.getInstance().loadUser(false).getCoins());
	}
}
