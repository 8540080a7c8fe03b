package com.zaldano.dreamfishseasons.sidepannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side panel's rules: past coins_tank_max_limit (3) coin tanks a tank costs bucks_tank_price
 * (20) bucks and is refused without them; the current tank and a locked tank cannot be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePanelRulesTest {

	private TapFishActivity activity;

	@Test
	public void bucksTankAndUndeletableTanks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		activity = GameHarness.launch().get();
		// The host never creates the game view's surface; a device does, and that loads the tank.
		activity.getGameView().surfaceCreated(activity.getGameView().getHolder());
		TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() != null, 60); // (on the game thread, in real time)
		idle();
		int firstTank = TankManager.getInstance().getSelectedTankID();
		UserManager.getInstance().level = 10;
		UserManager.getInstance().gameCoins = 10000;
		addTank(); // free
		addTank(); // 2000 coins: the third coin tank
		assertEquals(3, TapFishDataHelper.getInstance().getTanks().size());

		// Bucks now: the player's 2 bucks are not enough for 20.
		Dialog panel = openPanel();
		assertTrue(((TextView) panel.findViewById(R.id.coinsinfo)).getText().toString().startsWith("20 "));
		GameHarness.tap(panel.findViewById(R.id.add_new));
		idle();
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().message.getText().toString());
		// Cancel closes the message; Buy closes it and the panel
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		idle();
		assertFalse(DialogManager.getInstance().isShowing());
		GameHarness.tap(panel.findViewById(R.id.add_new));
		idle();
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
		assertFalse(DialogManager.getInstance().isShowing());
		assertFalse(panelShowing());
		assertEquals(3, TapFishDataHelper.getInstance().getTanks().size());
		assertEquals(2, (int) UserManager.getInstance().gameBucks);

		UserManager.getInstance().gameBucks = 25;
		addTank();
		assertEquals(4, TapFishDataHelper.getInstance().getTanks().size());
		assertEquals(5, (int) UserManager.getInstance().gameBucks);
		int bucksTank = TankManager.getInstance().getSelectedTankID();

		// Lock the bucks tank, go back to the first one, and try to delete both.
		// (the bucks tank loads on the game thread in real time, and clicks are ignored while it does)
		TankCare.waitFor(() -> activity.findViewById(R.id.loadingTank).getVisibility() != View.VISIBLE, 30);
		GameHarness.tap(activity.findViewById(R.id.gameAviaryName));
		idle();
		Dialog rename = shown(R.id.TankName);
		GameHarness.tap(rename.findViewById(R.id.lockImage));
		GameHarness.tap(rename.findViewById(R.id.ButtonOk));
		idle();
		clickRow(0, R.id.tankListButton);
		GameHarness.run(() -> TankManager.getInstance().getSelectedTankID() == firstTank, 10000);

		clickRow(3, R.id.deleteTankButton);
		assertEquals("Can't delete. Tank is locked.", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
		clickRow(0, R.id.deleteTankButton);
		assertEquals("Can't Delete. Tank is currently selected.", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
		assertEquals(4, TapFishDataHelper.getInstance().getTanks().size());
		assertEquals(bucksTank, TankManager.getInstance().getTankByTankId(bucksTank).getTankId());
	}

	private void clickRow(int position, int button) throws InterruptedException {
		Dialog panel = panelShowing() ? shown(R.id.add_new) : openPanel();
		ListView list = (ListView) panel.findViewById(R.id.ScrollView01);
		GameHarness.tap(list.getAdapter().getView(position, null, list).findViewById(button));
		idle();
	}

	private static boolean panelShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.add_new) != null) {
				return true;
			}
		}
		return false;
	}

	private void addTank() throws InterruptedException {
		GameHarness.tap(openPanel().findViewById(R.id.add_new));
		idle();
		GameHarness.tap(DialogManager.getInstance().okButton);
		idle();
	}

	private Dialog openPanel() throws InterruptedException {
		// clicks are ignored while the tank's loading view shows: a tank loads on the game thread in real time
		TankCare.waitFor(() -> activity.findViewById(R.id.loadingTank).getVisibility() != View.VISIBLE, 30);
		GameHarness.tap(activity.findViewById(R.id.info));
		idle();
		return shown(R.id.add_new);
	}

	private static Dialog shown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	private static void idle() {
		GameHarness.run(() -> false, 2000);
	}
}
