package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tap on the tank pays a level 1 player 5 coins and 2 XP, then nothing until 2160 s have passed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapRewardTest {

	@Test
	public void tapPaysOncePerPeriod() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		long now = GameTimeUtil.getInstance().getCurrentTime();
		user.setLastLoginRewardTime(now - 2161);
		long coins = user.gameCoins;
		long xp = user.gameXps;

		TankCare.tap(a, 100, 100);
		assertEquals(coins + 5, user.gameCoins);
		assertEquals(xp + 2, user.gameXps);
		assertTrue(user.getLastLoginRewardTime() >= now);
		assertEquals(coins + 5, TapFishDataHelper.getInstance().loadUser(false).getCoins());
		assertEquals(user.getLastLoginRewardTime(), TapFishDataHelper.getInstance().loadUser(false).getLastLoginRewardTime());

		TankCare.tap(a, 100, 100);
		assertEquals(coins + 5, user.gameCoins);
	}
}
