package com.zaldano.dreamfishseasons.common;

import static com.zaldano.dreamfishseasons.tank.TankCare.noFishOver;
import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a friend's visit a hungry fish (unfed 30 h) is fed, paying the visitor 2 neighbour coins, and a
 * dead fish (unfed 80 h) is revived: the confirmation's yes brings it back and counts the day's
 * revive; going home sends the feed and the revive to the friend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitFeedReviveTest {

	@Test
	public void friendsFishAreFedAndRevived() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		VisitFriendTest.befriend("me-vr", "pal-vr");
		TapFishActivity activity = GameHarness.launchWithTank(60);
		waitFor(() -> SocialManager.getInstance().isFriendExistsWithUdid("pal-vr"), 10);

		// The friend's saved game: this player's tank with one fish last fed 30 h ago, one 80 h ago, the others just now.
		TankManager.getInstance().m_isTankChanged = true;
		waitFor(() -> !TankManager.getInstance().m_isTankChanged && TankManager.getInstance().getAllFishes().size() == 6, 30);
		java.util.List<Fish> fishes = TankManager.getInstance().getAllFishes();
		for (Fish f : fishes) {
			f.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() - (f == fishes.get(0) ? 30 : f == fishes.get(1) ? 80 : 0) * 3600);
			TapFishDataHelper.getInstance().updateFish(f);
		}
		String before = GameHarness.ask("getGameState", "udid=me-vr&game=dreamfishseasons", false);
		TapFishUtil.postGameState(1, 0, null);
		waitFor(() -> !VisitFriendTest.ask("getGameState", "udid=me-vr&game=dreamfishseasons").equals(before), 10);
		VisitFriendTest.copyGameState("me-vr", "pal-vr");

		View home = VisitFriendTest.visit(activity);
		waitFor(() -> dead() != null, 20);
		Fish dead = dead();
		int pk = dead.getPrimaryKey();

		// a tap on the dead fish asks to revive it (the fish drifts on the game thread, which the host
		// does not hold to a frame rate: tap where it is until the tap lands); yes revives it
		for (int i = 0; i < 50 && !DialogManager.getInstance().isShowing(); i++) {
			// a live fish swimming over its middle takes the tap, as on a device: tap once none is there
			waitFor(() -> noFishOver(dead), 30);
			android.graphics.Rect r = dead.getRect();
			long t = SystemClock.uptimeMillis();
			activity.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
			activity.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
			GameHarness.run(() -> false, 200);
		}
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 500);
		assertEquals(0, dead.fishState);
		assertEquals(1, TFPreferencesManager.getDefaultSharedPreferences().getInteger("FISH_REVIVE_COUNT", 0));

		// the food tool: the hungry fish eats, and the visitor is paid
		assertEquals(5, TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0));
		GameHarness.tap(activity.findViewById(R.id.foodSliderButton));
		long end = System.currentTimeMillis() + 60000;
		while (TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0) == 5 && System.currentTimeMillis() < end) {
			for (Fish f : TankManager.getInstance().getAllFishes()) {
				if (f.fishState == 1 && f.animationState != 2) {
					long t = SystemClock.uptimeMillis();
					activity.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, f.getCurrentX(), f.getCurrentY() - 40, 0));
					activity.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, f.getCurrentX(), f.getCurrentY() - 40, 0));
					GameHarness.run(() -> false, 300);
				}
			}
			waitFor(() -> TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0) > 5, 8);
		}
		assertEquals(7, TFPreferencesManager.getDefaultSharedPreferences().getInteger("NEIGHBOR_COINS", 0));

		GameHarness.tap(home);
		waitFor(() -> !SocialManager.getInstance().neighborShowing && home.getVisibility() != View.VISIBLE, 40);
		waitFor(() -> VisitFriendTest.ask("cleanFeed", "udid=pal-vr&game=dreamfishseasons").contains("\"udid\":\"me-vr\""), 10);
		String sent = VisitFriendTest.ask("cleanFeed", "udid=pal-vr&game=dreamfishseasons");
		assertTrue(sent, sent.matches("(?s).*\"feed\":[1-9].*"));
		assertTrue(sent, sent.matches("(?s).*\"revive\":\\[\\{\"[0-9]+\":\"" + pk + "\"\\}\\].*"));
	}

	private static Fish dead() {
		if (TankManager.getInstance().getAllFishes() == null) {
			return null;
		}
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			if (f.fishState == 2) {
				return f;
			}
		}
		return null;
	}
}
