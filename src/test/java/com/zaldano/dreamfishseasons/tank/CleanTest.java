/*
 * Backdates the current tank's clean time, waits for its dirt particles, then sends one touch
 * gesture with a move over each particle's centre while the clean tool is selected. It then checks
 * the reward, the menu state and the values saved in the database.
 */
package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The clean tool: a tank left 36 h shows 63 dirt particles; swiping them all pays 45 coins, 9 XP and saves the clean time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanTest {

	@Test
	public void swipingAllDirtPaysAndSaves() throws Exception {
		TapFishActivity a = TankCare.start();
		Tank tank = TankManager.getInstance().getCurrentTank();
		// 129 600 s is 36 h before the current game time, so the tank counts as dirty without any
		// waiting.
		tank.setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime() - 129600);
		tank.showDirt();
		ViewGroup dirt = (ViewGroup) a.findViewById(R.id.dirtLayer);
		// The particles appear after showDirt returns, so this polls for up to 10 s.
		TankCare.waitFor(() -> visible(dirt) == 63, 10);
		assertEquals(63, visible(dirt));
		assertTrue(tank.isTankDirty());
		UserManager user = UserManager.getInstance();
		long coins = user.gameCoins;
		long xp = user.gameXps;

		GameHarness.tap(a.findViewById(R.id.cleanSliderButton));
		// Menu state 7 is the clean tool; it returns to 0 once all dirt is gone.
		assertEquals(7, a.getMenuLastState());
		long t = SystemClock.uptimeMillis();
		// A single gesture: DOWN at (1, 1), a MOVE to each particle's centre, and UP only after
		// all are hidden.
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		for (int i = 0; i < dirt.getChildCount(); i++) {
			View p = dirt.getChildAt(i);
			dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
					(p.getLeft() + p.getRight()) / 2f, (p.getTop() + p.getBottom()) / 2f, 0));
			// Each move gets 100 ms to be handled before the next one is sent.
			GameHarness.run(() -> false, 100);
		}
		TankCare.waitFor(() -> visible(dirt) == 0, 10);
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		GameHarness.frames();
		GameHarness.run(() -> false, 500);

		assertFalse(tank.isTankDirty());
		assertEquals(coins + 45, user.gameCoins);
		assertEquals(xp + 9, user.gameXps);
		assertEquals(0, a.getMenuLastState());
		long cleaned = 0;
		for (TankDB row : TapFishDataHelper.getInstance().getTanks()) {
			// If no row matches the tank's id, cleaned stays 0 and the check below fails.
			if (row.primarykey == tank.getTankId()) {
				cleaned = row.lastCleanTime;
			}
		}
		assertTrue(cleaned > GameTimeUtil.getInstance().getCurrentTime() - 60);
		// loadUser(false) reads the coins from the database, so this checks the saved value, not
		// just the in-memory one.
		assertEquals(coins + 45, TapFishDataHelper.getInstance().loadUser(false).getCoins());
	}

	private static int visible(ViewGroup dirt) {
		int n = 0;
		for (int i = 0; i < dirt.getChildCount(); i++) {
			n += dirt.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}
}
