package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** Renaming and locking the tank from its name (gameAviaryName) and from the lock (LockTank). */
@RunWith(RobolectricTestRunner.class)
public class RenameTankTest {

	@Test
	public void renameLockAndRefuseEmptyName() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		// The host never creates the game view's surface; a device does, and that loads the tank
		// (waited for in real time too: on a loaded host the start's requests outlast the looper's clock).
		TapFishActivity activity = GameHarness.launchWithTank(120);
		idle();

		Dialog dialog = open(activity, R.id.gameAviaryName);
		((EditText) dialog.findViewById(R.id.TankName)).setText("  Reef ");
		GameHarness.tap(dialog.findViewById(R.id.lockImage));
		GameHarness.tap(dialog.findViewById(R.id.ButtonOk));
		idle();
		TankDB row = TapFishDataHelper.getInstance().getTanks().get(0);
		assertEquals("Reef", row.name);
		assertEquals(1, row.isLocked);
		assertEquals("Reef", activity.getGameAviaryName().getText().toString());
		assertEquals(View.VISIBLE, activity.getLockTank().getVisibility());

		// From the lock: a blank name keeps the shown one; unticking unlocks.
		dialog = open(activity, R.id.LockTank);
		((EditText) dialog.findViewById(R.id.TankName)).setText("   ");
		GameHarness.tap(dialog.findViewById(R.id.lockImage));
		GameHarness.tap(dialog.findViewById(R.id.ButtonOk));
		idle();
		row = TapFishDataHelper.getInstance().getTanks().get(0);
		assertEquals("Reef", row.name);
		assertEquals(0, row.isLocked);
		assertEquals(View.GONE, activity.getLockTank().getVisibility());
	}

	private static Dialog open(TapFishActivity activity, int id) {
		GameHarness.tap(activity.findViewById(id));
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.TankName) != null) {
				return d;
			}
		}
		throw new AssertionError("no rename dialog");
	}

	private static void idle() {
		GameHarness.run(() -> false, 2000);
	}
}
