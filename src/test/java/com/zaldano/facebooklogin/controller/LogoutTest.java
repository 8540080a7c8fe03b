/*
 * Tests logout from the social screen twice against the stub server. The player is registered as
 * fishL and linked to Facebook id 300400500, matching the stored preferences. With the server
 * stopped, confirming logout ends in a toast starting "Failed :", and the database file, connect
 * status and Facebook id all remain. With the server started again on the same port, logout ends
 * with the success message. The server's saved state then holds the experience read before logout,
 * and the local file, status and ids are cleared.
 */
package com.zaldano.facebooklogin.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.user.UserManager;

import com.zaldano.stubserver.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in Facebook player logs out from the social screen: the game is saved, then the player's
 * data leaves the device; while the game cannot be saved, nothing is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutSavesTheGameAndClearsThePlayersData() throws Exception {
		System.setProperty("gapi.server.betaUser", "true");
		// Status 1 together with the fbid and gameid puts the game in the signed-in state. The ids
		// match the ones registered with the server below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).putInt("facebook_connect_status", 1)
				.putString("user_fbid", "300400500").putString("user_gameid", "fishL").commit();
		GameHarness.startServer();
		String game = GapiConfig.getInstance().game;
		GameHarness.ask("gameConnect", "udid=fishL&game=" + game, false);
		GameHarness.ask("updatefbid", "fbid=300400500&udid=fishL&game=" + game, true);
		GameHarness.launchWithTank(180);
		// Experience is changed before logout, so the server's saved state can later be checked
		// for this exact value.
		UserManager.getInstance().updateGameXps(1);
		long xp = UserManager.getInstance().gameXps;

		OptionMenuPopup.getInstance().show();
		GameHarness.run(() -> false, 300);
		// shownDialogWith finds the shown dialog that holds the given view id.
		GameHarness.tap(GameHarness.shownDialogWith(R.id.socialButton).findViewById(R.id.socialButton));
		GameHarness.run(() -> PopUpManager.getInstance().isNeighborPopupShowing, 3000);
		Dialog social = GameHarness.shownDialogWith(R.id.rightBtnSocial);
		Button logout = (Button) social.findViewById(R.id.rightBtnSocial);
		assertEquals("Logout", logout.getText().toString());

		// with the server out of reach the game cannot be saved: the player stays signed in with the data
		int port = StubServer.getPort();
		// The port was kept before stopping so the restarted server can be given the same one
		// through the gapi.server.port property.
		StubServer.stop();
		GameHarness.tap(logout);
		GameHarness.run(() -> false, 300);
		assertEquals("You are now logging out of your Facebook DreamFish game on this device. If you want to access this game, please login with the same Facebook account.",
				DialogManager.getInstance().getMessage().getText().toString());
		// OK on this confirmation starts the logout attempt.
		GameHarness.tap(DialogManager.getInstance().okButton);
		long end = System.currentTimeMillis() + 30000;
		// This waits for any toast, for at most 30000 ms of wall-clock time.
		while (!GameHarness.run(() -> ShadowToast.getTextOfLatestToast() != null, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed :"));
		// The local database file must still exist, since nothing is removed when the save fails.
		assertTrue(new File("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite").exists());
		assertEquals(1, InteropsUtils.getFBConnectStatus());
		assertEquals("300400500", InteropsUtils.getFBID());

		System.setProperty("gapi.server.port", String.valueOf(port));
		StubServer.start();
		GameHarness.run(() -> false, 2500); // the social buttons take taps again
		GameHarness.tap(logout);
		GameHarness.run(() -> false, 300);
		GameHarness.tap(DialogManager.getInstance().okButton);

		// The wait below needs both a shown dialog and this exact text, because the same dialog
		// showed the confirmation message earlier.
		String done = "You have been successfully logged out of your account";
		end = System.currentTimeMillis() + 30000;
		while (!GameHarness.run(() -> DialogManager.getInstance().isShowing()
				&& done.equals(DialogManager.getInstance().getMessage().getText().toString()), 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(done, DialogManager.getInstance().getMessage().getText().toString());
		// The experience attribute equal to xp shows that the game was saved on the server during
		// logout.
		assertTrue(GameHarness.ask("getGameState", "udid=fishL&game=" + game, false).contains("experience=\"" + xp + "\""));
		// After a successful logout, the database file is gone, the status is 0 and both ids are
		// null.
		assertFalse(new File("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite").exists());
		assertEquals(0, InteropsUtils.getFBConnectStatus());
		assertNull(InteropsUtils.getFBID());
		assertNull(InteropsUtils.getGameId());
	}
}
