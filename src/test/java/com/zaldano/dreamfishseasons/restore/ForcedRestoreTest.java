package com.zaldano.dreamfishseasons.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server asks for the restore from the older game (showdfrestore): the game shows the forced
 * restore notice at the tank, its button brings the saved game back and the restore is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedRestoreTest {

	@Test
	public void forcedRestoreBringsTheSavedGameBackAndIsAcknowledged() throws Exception {
		System.setProperty("gapi.server.dfRestore", "true");
		TapFishActivity a = GameHarness.launchPastTutorial(null, 180);
		// the render thread shows the notice once it has loaded the tank, in real time
		assertTrue(TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.actionButton) != null, 30));
		Dialog notice = GameHarness.shownDialogWith(R.id.actionButton);
		String query = "udid=" + GapiConfig.getInstance().udid + "&game=" + GapiConfig.getInstance().game;
		String saved = "";
		for (int i = 0; i < 100 && !saved.contains("GameStates="); i++) { // the game saved at start
			Thread.sleep(100);
			saved = GameHarness.ask("getGameState", query, false);
		}
		long coins = UserManager.getInstance().gameCoins;
		UserManager.getInstance().updateGameCoins(500); // differs from the saved game

		GameHarness.tap(notice.findViewById(R.id.actionButton));
		long end = System.currentTimeMillis() + 60000;
		while (!GameHarness.run(() -> UserManager.getInstance().gameCoins == coins
				&& TFPreferencesManager.getDefaultSharedPreferences().getBoolean("dreamfish_restore_ack_complete_new", false), 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("dreamfish_restore_ack_complete_new", false));
		assertTrue(a.getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getBoolean("dreamfish_restored_new", false));
		assertEquals(coins, UserManager.getInstance().gameCoins);
		assertTrue(GameHarness.ask("gameConnect", query, false).contains("showdfrestore=\"false\""));
	}
}
