/*
 * Drives linking from the social screen. The connect status is preset to 2 and the Facebook
 * identity is set through a system property. The test opens the options menu, taps the social
 * button, checks that the right button reads Link, taps it and polls until the connect status
 * becomes 1. It then checks that the stored Facebook and game ids match, and that the server lists
 * the game's udid for that Facebook id.
 */
package com.zaldano.facebooklogin.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A player who skipped the Facebook login links the game later from the social screen. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void linkTiesTheGameToTheFacebookId() throws Exception {
		System.setProperty("gapi.server.betaUser", "true");
		System.setProperty("facebook.user.id", "200300400");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).putInt("facebook_connect_status", 2).commit(); // login skipped before
		GameHarness.startServer();
		GameHarness.launchWithTank(180);
		// The udid is read after launch so it can be compared with the stored game id and used in
		// the server query.
		String udid = GapiConfig.getInstance().udid;

		OptionMenuPopup.getInstance().show();
		// The condition is never true, so the run lasts its whole span of 300 and gives the menu
		// time to show.
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.socialButton));
		GameHarness.run(() -> PopUpManager.getInstance().isNeighborPopupShowing, 3000);
		Dialog social = ShadowDialog.getLatestDialog();
		Button link = (Button) social.findViewById(R.id.rightBtnSocial);
		assertEquals("Link", link.getText().toString());
		GameHarness.tap(link);

		// The loop ends either when a 200-long run sees status 1, or once 30000 ms of wall-clock
		// time have passed, with a 50 ms sleep between tries.
		long end = System.currentTimeMillis() + 30000;
		while (!GameHarness.run(() -> InteropsUtils.getFBConnectStatus() == 1, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// This is still asserted because the loop above also ends on the deadline without the
		// status changing.
		assertEquals(1, InteropsUtils.getFBConnectStatus());
		assertEquals("200300400", InteropsUtils.getFBID());
		assertEquals(udid, InteropsUtils.getGameId());
		// A reply containing the udid field shows that the server ties this game to Facebook id
		// 200300400.
		assertTrue(GameHarness.ask("getUserGames", "facebookId=200300400&udid=" + udid + "&game=" + GapiConfig.getInstance().game, false)
				.contains("\"udid\":\"" + udid + "\""));
	}
}
