package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimation;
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

	@Test
	public void paidCoinsRiseThenFlyToTheHud() throws Exception {
		GameHarness.launchPastTutorial(null, 90);
		// coins shown at (100, 300) rise 60 px in 1 s, stay 1 s, then fly to the HUD at (700, 20) in 1 s
		Point at = new Point(100, 300);
		TFRewardAnimation coins = new TFRewardAnimation("reward_coin", "5", at, new Point(100, 240), new Point(700, 20), "coins");
		for (int frame = 0; frame < 62; frame++) {
			coins.update(16);
		}
		assertEquals(240, at.y, 1);
		// the last rising frame, the stay and the flight but its closing frame
		for (int frame = 0; frame < 1 + 63 + 62; frame++) {
			coins.update(16);
		}
		assertEquals(700, at.x, 10);
		assertEquals(20, at.y, 10);
	}
}
