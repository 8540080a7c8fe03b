package com.zaldano.dreamfishseasons.folklore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.TankManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The folklore screen fetches the event's resources and shows the event tank; its home button returns to the player's own tank. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreHomeTest {

	@Test
	public void homeButtonReturnsToPlayersTank() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		// the tank episode 1's before-action made (1_81_320-Folklore Tank-100)
		assertTrue(TankManager.getInstance().getCurrentTank() instanceof FolkloreTank);
		assertEquals(100, TankManager.getInstance().getCurrentTank().getTankId());

		// the event's breed button opens its lab at once, downloading nothing
		GameHarness.tap(f.findViewById(R.id.FL_breedButton));
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breed_closeBtn) != null, 5000));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.breed_closeBtn).findViewById(R.id.breed_closeBtn));
		GameHarness.run(() -> false, 500);

		GameHarness.tap(f.findViewById(R.id.FL_home));
		assertTrue(f.isFinishing());
		FolkloreScreen.returnToGame();
		assertNotNull(TankManager.getInstance().getCurrentTank());
		assertEquals(1, TankManager.getInstance().getCurrentTank().getTankId());
		// the event's lab fetched none of the player's fish, so the game's lab still looks for
		// pictures to fetch
		assertFalse(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("isBreedableFishDownloaded", false));
	}
}
