package com.zaldano.dreamfishseasons.sidepannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side panel (info button): the level gate, a free tank, a coin tank, switching back to the
 * first tank and deleting another.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePanelTest {

	private TapFishActivity activity;

	@Test
	public void addSwitchAndDeleteTanks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		// The host never creates the game view's surface; a device does, and that loads the tank
		// (waited for in real time too: on a loaded host the start's requests outlast the looper's clock).
		activity = GameHarness.launchWithTank(120);
		idle();
		int firstTank = TankManager.getInstance().getSelectedTankID();
		String firstName = TankManager.getInstance().getCurrentTank().getName();

		// A level-1 player with one tank may not add another; a tap outside closes the panel.
		Dialog panel = openPanel();
		assertEquals("Free", ((TextView) panel.findViewById(R.id.coinsinfo)).getText().toString());
		GameHarness.tap(panel.findViewById(R.id.add_new));
		idle();
		assertTrue(DialogManager.getInstance().message.getText().toString().contains("not enough level"));
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.tap(panel.findViewById(R.id.RelativeLayout01));
		idle();
		assertNull(panel());
		assertEquals(1, TapFishDataHelper.getInstance().getTanks().size());

		UserManager.getInstance().level = 10;
		UserManager.getInstance().gameCoins = 10000;
		addTank();
		assertEquals(2, TapFishDataHelper.getInstance().getTanks().size());
		assertNotEquals(firstTank, TankManager.getInstance().getSelectedTankID());
		assertEquals(10000, (int) UserManager.getInstance().gameCoins);

		// The third tank costs (2 tanks - 1) * 2000 coins.
		addTank();
		assertEquals(3, TapFishDataHelper.getInstance().getTanks().size());
		assertEquals(8000, (int) UserManager.getInstance().gameCoins);
		int thirdTank = TankManager.getInstance().getSelectedTankID();

		// Back to the first tank through its row.
		ListView list = (ListView) openPanel().findViewById(R.id.ScrollView01);
		GameHarness.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.tankListButton));
		// (the game thread loads the tank, and then names it on screen, in real time)
		TankCare.waitFor(() -> firstName.equals(activity.getGameAviaryName().getText().toString()), 10);
		assertEquals(firstTank, TankManager.getInstance().getSelectedTankID());
		assertEquals(firstName, activity.getGameAviaryName().getText().toString());

		// Delete the third tank (not the current one): its row goes.
		list = (ListView) openPanel().findViewById(R.id.ScrollView01);
		GameHarness.tap(list.getAdapter().getView(2, null, list).findViewById(R.id.deleteTankButton));
		idle();
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
		assertEquals(2, TapFishDataHelper.getInstance().getTanks().size());
		assertNull(TankManager.getInstance().getTankByTankId(thirdTank));
	}

	private void addTank() {
		GameHarness.tap(openPanel().findViewById(R.id.add_new));
		idle();
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
	}

	private Dialog openPanel() {
		GameHarness.tap(activity.findViewById(R.id.info));
		idle();
		return panel();
	}

	private static Dialog panel() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.add_new) != null) {
				return d;
			}
		}
		return null;
	}

	private static void idle() {
		GameHarness.run(() -> false, 2000);
	}
}
