package com.zaldano.dreamfishseasons.sidepannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** A decoration moved to inventory is placed back into the tank from the side panel's inventory tab. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	@Test
	public void decorationGoesToInventoryAndBack() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launch().get();
		// The host never creates the game view's surface; a device does, and that loads the tank.
		activity.getGameView().surfaceCreated(activity.getGameView().getHolder());
		// The game thread loads it in real time (TankManager.loadCurrentTank, then clears m_isTankChanged): on a loaded
		// host a popup opened while the load still ran was gone two seconds later.
		TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() != null && !TankManager.getInstance().m_isTankChanged, 60);
		idle();
		int tankId = TankManager.getInstance().getSelectedTankID();
		int decorations = TapFishDataHelper.getInstance().getDecorations(tankId).size();
		Decoration deco = null;
		for (Object o : TankManager.getInstance().getCurrentTank().getGameLayer().getChildren()) {
			if (o instanceof Decoration) {
				deco = (Decoration) o;
			}
		}
		assertNotNull(deco);

		// The decoration's popup (as a tap on it opens): to inventory.
		DetailPopup.getInstance().show(deco);
		idle();
		GameHarness.tap(findShown(R.id.dpanel_inventory).findViewById(R.id.dpanel_inventory));
		idle();
		assertEquals(decorations - 1, TapFishDataHelper.getInstance().getDecorations(tankId).size());
		assertEquals(1, TapFishDataHelper.getInstance().getList().size());

		// Side panel, inventory tab, the item's slot: back into the tank.
		GameHarness.tap(activity.findViewById(R.id.info));
		idle();
		Dialog panel = findShown(R.id.inventory_btn);
		GameHarness.tap(panel.findViewById(R.id.inventory_btn));
		idle();
		GameHarness.tap(panel.findViewById(R.id.InventoryItem1Image));
		idle();
		assertEquals(0, TapFishDataHelper.getInstance().getList().size());
		assertEquals(decorations, TapFishDataHelper.getInstance().getDecorations(tankId).size());
	}

	private static Dialog findShown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		throw new AssertionError("no dialog with " + id);
	}

	private static void idle() {
		GameHarness.run(() -> false, 2000);
	}
}
