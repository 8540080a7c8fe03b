package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher reaches the tank screen with the stand-in's stores loaded, a new player's HUD and fish. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTankScreen() throws Exception {
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		assertTrue(activity.isLoadingDone);
		assertNull(activity.tapFishSplash);
		assertNotNull(GapiConfig.getInstance().getStoreModel((short) 5));
		assertNotNull(TankManager.getInstance().getCurrentTank());
		assertEquals("50", ((TextView) activity.findViewById(R.id.gameCoins)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.gameBucks)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.gameLevels)).getText().toString());
		// the first tank shows the new player's six fish, whose pictures ship in the app: nothing to download
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60));
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			assertTrue(f.getVirtualItem().isLocal());
			assertNotNull(f.getBitmap());
		}
	}
}
