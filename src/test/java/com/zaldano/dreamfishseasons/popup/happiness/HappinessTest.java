package com.zaldano.dreamfishseasons.popup.happiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tank happiness: the breakdown from the server's weights, a shortcut (food), the thermostat with
 * the room temperature the server gives, and today's visit recorded on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class HappinessTest {

	@Test
	public void breakdownShortcutThermostatAndVisit() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launch().get();
		// The host never creates the game view's surface; a device does, and that loads the tank.
		activity.getGameView().surfaceCreated(activity.getGameView().getHolder());
		GameHarness.run(() -> TankManager.getInstance().getCurrentTank() != null, 30000);
		// and places the new player's six fish, whose count the happiness weighs
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		idle();

		// The server weighs love 20 (the code's own default is 4).
		assertEquals(20, HappinessManager.getInstance().getMaxLovePercentage());
		Dialog dialog = open(activity, R.id.tankHappinessButton, R.id.totalHappiness);
		assertEquals(TankManager.getInstance().getCurrentTank().getTankHappiness() + "%",
				((TextView) dialog.findViewById(R.id.totalHappiness)).getText().toString());
		// The decoration share goes to its percent label, not over the label's name.
		assertEquals(TankManager.getInstance().getCurrentTank().getDecorationHappiness() + "%",
				((TextView) dialog.findViewById(R.id.decorationPercentTv)).getText().toString());

		// The food shortcut picks the feeding tool and closes the breakdown.
		GameHarness.tap(dialog.findViewById(R.id.foodBtn));
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, activity.menuLastState);

		// Thermostat: the room temperature comes from the server's getTemperature.
		dialog = open(activity, R.id.tankHappinessButton, R.id.totalHappiness);
		GameHarness.tap(dialog.findViewById(R.id.thermostatBtn));
		idle();
		Dialog thermostat = shown(R.id.temp_setbtn_tab);
		int room = activity.getRoomTemperature();
		assertEquals(room + " \u00b0 C", ((TextView) thermostat.findViewById(R.id.locationTemp)).getText().toString());
		GameHarness.tap(thermostat.findViewById(R.id.temp_setbtn_tab));
		idle();
		int ideal = 25;
		// the tank shows the ideal temperature with the degree sign
		assertTrue(((TextView) thermostat.findViewById(R.id.tankTemp)).getText().toString().startsWith(ideal + " \u00b0"));
		assertEquals(room == ideal ? 0 : ideal - room, TapFishDataHelper.getInstance().getTanks().get(0).temperatureAdjustment);

		// The game's controls stay off while the thermostat is open and come back when it closes.
		dialog = open(activity, R.id.tankHappinessButton, R.id.totalHappiness);
		GameHarness.tap(dialog.findViewById(R.id.thermostatBtn));
		idle();
		thermostat = shown(R.id.temp_setbtn_tab);
		assertFalse(activity.findViewById(R.id.tankHappinessButton).isEnabled());
		GameHarness.tap(thermostat.findViewById(R.id.closeButton));
		idle();
		assertTrue(activity.findViewById(R.id.tankHappinessButton).isEnabled());

		// Pausing records today's visit.
		GameHarness.game.pause();
		String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date(GameTimeUtil.getInstance().getCurrentTime() * 1000L));
		assertTrue(UserManager.getInstance().happinessVisitFrequency.contains(today + ":true"));

		// Weights that do not add up to 100 are scaled down to it: hunger 0 and six weights of 1
		// give 16 each, and hunger takes the 4 left over rather than going below 0.
		ConnectResponseModel reply = GapiConfig.getInstance().responseObject;
		for (String weight : new String[] { "temperature", "cleanliness", "love", "decoration", "visit", "plants" }) {
			reply.getCustomAttributesMap().put(weight + "_percentage", "1");
		}
		reply.getCustomAttributesMap().put("hunger_percentage", "0");
		HappinessManager.getInstance().populateHappiness(reply);
		assertEquals(4, HappinessManager.getInstance().getMaxHungerPercentage());
		assertEquals(16, HappinessManager.getInstance().getMaxLovePercentage());
	}

	private static Dialog open(TapFishActivity activity, int button, int view) {
		GameHarness.tap(activity.findViewById(button));
		idle();
		return shown(view);
	}

	private static Dialog shown(int id) {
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
