/*
 * Launches the game past the tutorial against the local server and reads the game clock. It then
 * sends one TIME_TICK broadcast and idles the main looper so the receiver runs. The clock must
 * then be exactly 60 higher, so the game clock counts in seconds.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** While the game runs, each minute's TIME_TICK moves the game clock on by a minute. */
@RunWith(RobolectricTestRunner.class)
public class GameTimeTickerTest {

	@Test
	public void timeTickAdvancesGameClockOneMinute() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		GameHarness.launch();
		long before = GameTimeUtil.getInstance().gameTimeObject.gameServerTime;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Without idling, the queued broadcast never reaches the receiver and the clock stays
		// unchanged.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before + 60, GameTimeUtil.getInstance().gameTimeObject.gameServerTime);
	}
}
