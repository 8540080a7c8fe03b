package com.zaldano.dreamfishseasons.popup.DailySpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * As DailySpinOnLoadTest, but a day was skipped after the first day's spin was shown: the cycle
 * starts again at day 1, and that day's spin opens with the tank. (Its own class: the game's
 * singletons outlive a test, and DailySpinOnLoadTest expects a player at level 1.)
 */
@RunWith(RobolectricTestRunner.class)
public class DailySpinRestartTest {

	@Test
	public void spinOpensAgainWhenASkippedDayRestartsTheCycle() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		System.setProperty("gapi.secured", "true");
		GameHarness.startServer();
		GameHarness.linkDataDir();
		TapFishActivity a = GameHarness.start();
		long end = System.currentTimeMillis() + 90000L;
		while (!GameHarness.run(() -> a.isLoadingDone && a.getGameView() != null && UserManager.getInstance().level > 0, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		UserManager.getInstance().updateGameXpsVal(20);
		GameHarness.frames();
		DialogManager.getInstance().hide();
		// the cycle began 60 hours ago (day 3), the last day seen was day 1 and its spin was shown
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		pref.putLong("lasttime", GameTimeUtil.getInstance().getCurrentTime() - 60 * 3600);
		pref.putInteger("lastday", 1);
		pref.putInteger("isshown", 1);

		for (SurfaceHolder.Callback c : shadowOf(a.getGameView()).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(a.getGameView().getHolder());
		}
		while (!GameHarness.run(() -> TankManager.getInstance().getCurrentTank() != null && GameHarness.shownDialogWith(R.id.firstReward) != null, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(GameHarness.shownDialogWith(R.id.firstReward) != null);
		assertEquals(View.VISIBLE, DailySpinTest.shown(R.id.firstReward).findViewById(R.id.dayClaimButton).getVisibility());
		assertEquals(1, pref.getInteger("lastday", 0));
	}
}
