/*
 * Tests that a level-up saves the game to the server and that restore brings it back. The test
 * raises the player one level and polls the local server until the saved state shows the new
 * level. It then changes coins locally only and restores from the menu. The checks are that coins,
 * level and fish birth times return to the saved values, and that RESTORE_COUNT in
 * TFDevicePreferences counts the restore. Finally it sets the count to the limit and checks that a
 * further restore is refused with the count left unchanged.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level-up posts the game to the server; About → Restore brings that saved game back over later changes. */
@RunWith(RobolectricTestRunner.class)
public class GameStateRestoreTest {

	@Test
	public void levelUpSavesStateAndRestoreBringsItBack() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 180);
		UserManager user = UserManager.getInstance();
		String query = "udid=" + GapiConfig.getInstance().udid + "&game=" + GapiConfig.getInstance().game;

		// earning the XP to the next level posts the game
		int level = user.level;
		// This adds exactly the XP still missing; with 80 of 100 it adds 20, which reaches the
		// next level and brings up the congratulations dialog.
		user.updateGameXps((int) (user.requiredXps - user.gameXps));
		GameHarness.frames();
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 3000);
		GameHarness.tap(DialogManager.getInstance().okButton); // the congratulations
		GameHarness.run(() -> false, 500);
		long coins = user.gameCoins;
		String saved = "";
		// The save runs on its own thread, so the server is polled up to 100 times 100 ms apart,
		// about 10 seconds, for a level attribute equal to the new level.
		for (int i = 0; i < 100 && !saved.contains("level=\"" + (level + 1) + "\""); i++) {
			Thread.sleep(100);
			saved = GameHarness.ask("getGameState", query, false);
		}
		assertTrue(saved, saved.contains("level=\"" + (level + 1) + "\""));

		// Sorting the birth times makes the later comparison independent of the order the database
		// returns the fish in.
		long[] births = TapFishDataHelper.getInstance().getAllFishes().stream().mapToLong(f -> f.birthTime).sorted().toArray();

		// later changes are saved locally only
		user.updateGameCoins(500);
		// The extra 500 coins are stored locally only; the server copy keeps the old count, which
		// the restore must bring back.
		user.updateUser();
		assertEquals(coins + 500, user.gameCoins);

		tapRestore(a);
		GameHarness.tap(DialogManager.getInstance().okButton); // "restore game?"
		long end = System.currentTimeMillis() + 30000;
		// The restore runs on other threads, so this drives the looper in 200 ms slices and also
		// waits real time for up to 30 seconds.
		while (!GameHarness.run(() -> user.gameCoins == coins, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(coins, UserManager.getInstance().gameCoins);
		assertEquals(level + 1, UserManager.getInstance().level);
		// the restored fish keep their ages
		assertArrayEquals(births, TapFishDataHelper.getInstance().getAllFishes().stream().mapToLong(f -> f.birthTime).sorted().toArray());
		// The counter is 1 after this first restore.
		assertEquals(1, a.getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getInt("RESTORE_COUNT", 0));

		// a fourth restore within 24 h (the connect reply's restoreLimit is 3) is refused
		a.getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).edit().putInt("RESTORE_COUNT", 3).commit();
		GameHarness.run(() -> false, 2000);
		tapRestore(a);
		assertEquals("Game cannot be restored for more than 3 time(s) in 24 hours", DialogManager.getInstance().getMessage().getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		// The refused restore leaves the count at 3.
		assertEquals(3, a.getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getInt("RESTORE_COUNT", 0));
	}

	private static void tapRestore(TapFishActivity a) {
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.TapFishAboutBtn).findViewById(R.id.TapFishAboutBtn));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.RestoreGameStateBtn).findViewById(R.id.RestoreGameStateBtn));
		GameHarness.run(() -> false, 300);
	}
}
