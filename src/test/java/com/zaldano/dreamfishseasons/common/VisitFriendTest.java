package com.zaldano.dreamfishseasons.common;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Two players on one stand-in: a friend known at start, whose saved game is visited from the
 * social screen; the visit shows the ad banner and pays the neighbour coins, the friend's tank is
 * cleaned there, and the home button sends the clean to the friend and brings the own tank back.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitFriendTest {

	@Test
	public void visitAFriendAndGoHome() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		System.setProperty("gapi.server.ads", "true");
		GameHarness.startServer();
		String pal = befriend("me-vf", "pal-vf");
		TapFishActivity activity = GameHarness.launchWithTank(60);
		GameHarness.run(() -> SocialManager.getInstance().isFriendExistsWithUdid("pal-vf"), 10000);
		assertTrue(SocialManager.getInstance().isFriendExistsWithName(pal));

		// The friend's saved game: a copy of the state this player's game posted at start.
		copyGameState("me-vf", "pal-vf");

		View home = visit(activity);
		assertTrue(SocialManager.getInstance().neighborShowing);
		assertEquals("pal-vf", SocialManager.getInstance().neighborGameState.getUdid());
		assertEquals(5, TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0));
		// the server's ad setting on: the visit shows the banner
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adMobContainer);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getChildAt(0) instanceof com.mobclix.android.sdk.MobclixMMABannerXLAdView);

		// Cleans the friend's tank with the clean tool; going home sends the clean to the friend.
		ViewGroup dirt = (ViewGroup) activity.findViewById(R.id.dirtLayer);
		waitFor(() -> visible(dirt) > 0, 10);
		assertTrue(visible(dirt) > 0);
		GameHarness.tap(activity.findViewById(R.id.cleanSliderButton));
		long t = SystemClock.uptimeMillis();
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		for (int i = 0; i < dirt.getChildCount(); i++) {
			View p = dirt.getChildAt(i);
			dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (p.getLeft() + p.getRight()) / 2f, (p.getTop() + p.getBottom()) / 2f, 0));
			GameHarness.run(() -> false, 100);
		}
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		GameHarness.run(() -> false, 500);
		assertEquals(7, TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0));

		GameHarness.tap(home);
		// the loading window going home holds the Amazon banner
		ViewGroup banner = (ViewGroup) GameHarness.shownDialogWith(R.id.txt_message_loading).findViewById(R.id.amazonAdViewLayout);
		assertTrue(banner.getChildAt(0) instanceof com.amazon.device.ads.AdLayout);
		waitFor(() -> !SocialManager.getInstance().neighborShowing && home.getVisibility() != View.VISIBLE, 40);
		assertFalse(SocialManager.getInstance().neighborShowing);
		waitFor(() -> ask("cleanFeed", "udid=pal-vf&game=dreamfishseasons").contains("\"udid\":\"me-vf\""), 10);
		String sent = ask("cleanFeed", "udid=pal-vf&game=dreamfishseasons");
		assertTrue(sent, sent.matches("(?s).*\"clean\":[1-9].*"));
	}

	/** Two players on the stand-in, made friends; this device plays as me. Returns the friend's name. */
	static String befriend(String me, String pal) throws Exception {
		String palName = name(GameHarness.ask("getUser", "udid=" + pal + "&game=dreamfishseasons", false));
		String meName = name(GameHarness.ask("getUser", "udid=" + me + "&game=dreamfishseasons", false));
		GameHarness.ask("addFriend", "username=" + meName + "&friend=" + palName, true);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, me);
		return palName;
	}

	/** The friend's saved game: a copy of the state this player's game last posted. */
	static void copyGameState(String me, String pal) throws Exception {
		String saved = GameHarness.ask("getGameState", "udid=" + me + "&game=dreamfishseasons", false);
		String contents = saved.replaceAll("(?s).*GameStates=\"([^\"]*)\".*", "$1").replace("&#10;", "\n").replace("&#13;", "\r");
		GameHarness.ask("postGameState", "udid=" + pal + "&game=dreamfishseasons&level=1&experience=0&type=android&GV=1.16&GameStates="
				+ URLEncoder.encode(contents, "UTF-8"), true);
	}

	/** Visits the one friend from the social screen; returns the home button, shown once the friend's tank is loaded. */
	static View visit(TapFishActivity activity) throws InterruptedException {
		OptionMenuPopup.getInstance().show();
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.socialButton));
		GameHarness.run(() -> PopUpManager.getInstance().isNeighborPopupShowing, 3000);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.friendsListView);
		GameHarness.run(() -> list.getChildCount() == 1, 2000);
		GameHarness.tap(list.getChildAt(0).findViewById(R.id.LinearLayout01));
		View home = activity.findViewById(R.id.homeButton);
		waitFor(() -> SocialManager.getInstance().neighborShowing && !SocialManager.getInstance().neighborInProgress && home.getVisibility() == View.VISIBLE, 40);
		return home;
	}

	private static int visible(ViewGroup dirt) {
		int n = 0;
		for (int i = 0; i < dirt.getChildCount(); i++) {
			n += dirt.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	static String ask(String name, String query) {
		try {
			return GameHarness.ask(name, query, false);
		} catch (Exception e) {
			return "";
		}
	}

	static String name(String getUserReply) {
		return getUserReply.replaceAll(".*\"username\":\"([^\"]*)\".*", "$1");
	}
}
