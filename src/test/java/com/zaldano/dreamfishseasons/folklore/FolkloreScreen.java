package com.zaldano.dreamfishseasons.folklore;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IMarketBillingService;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game past its tutorial with the folklore event (v7) active, clicks the event button
 * and runs the TapFishFolkloreActivity it starts (the game activity pausing first, as on a device)
 * until the event's tank shows.
 */
final class FolkloreScreen {

	static ActivityController<TapFishFolkloreActivity> controller;

	private FolkloreScreen() {
	}

	static TapFishFolkloreActivity open() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// the device's market app: the legacy billing stand-in, which answers unpaid
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub());
		System.setProperty("gapi.server.event", "v7");
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(90);
		a.findViewById(R.id.showEventButton).performClick();
		GameHarness.run(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
		Intent next = shadowOf(a).getNextStartedActivity();
		GameHarness.game.pause();
		controller = Robolectric.buildActivity(TapFishFolkloreActivity.class, next).setup();
		TapFishFolkloreActivity f = controller.get();
		// the event item's resources and items_to_download are fetched, then the screen loads
		for (int i = 0; i < 100 && !GameHarness.run(() -> f.isLoadingDone, 300); i++) {
			Thread.sleep(100);
		}
		// the device gives the game view its surface, which starts the thread that loads the event's tank
		f.getGameView().surfaceCreated(f.getGameView().getHolder());
		GameHarness.run(() -> TankManager.getInstance().getCurrentTank() instanceof FolkloreTank
				&& f.findViewById(R.id.FL_loadingTank).getVisibility() != View.VISIBLE, 30000);
		return f;
	}
}
