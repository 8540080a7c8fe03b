package com.zaldano.dreamfishseasons.deepdive;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep dive (v4): the first clam's ticket takes the submarine into TFDeepDiveActivity; a free dive
 * finds rewards until the option popup, the player goes home (or flees a monster, keeping one), and
 * the rewards brought home are unloaded into the tank for their coins and points.
 */
@RunWith(RobolectricTestRunner.class)
public class DiveTest {

	@Test
	public void freeDiveBringsRewardsHome() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		// one sonar charge, kept in the event's statistics as an earlier dive's sonar find leaves it
		EventStatistics stats = (EventStatistics) EventHandler.getInstance().getCurrentEventState().getStateTable("event_statistics");
		if (stats.isEmpty()) {
			stats.add(new EventStatistics.EventStatisticsTuple(0, 0, false, false, 0, 0L, false));
		}
		stats.get(0).setNoOfSonar(1);
		event.setNoOfSonar(1);

		ActivityController<TFDeepDiveActivity> screen = diveIn(game, event);

		// the sonar popup: a free dive; after the first finds, go home (or flee the monster for free)
		waitFor(() -> GameHarness.shownDialogWith(R.id.buttonFreeDive) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonFreeDive).findViewById(R.id.buttonFreeDive));
		// the dive uses the charge
		assertTrue(event.isSonarActive());
		assertEquals(0, event.getNoOfSonar());
		waitFor(() -> GameHarness.shownDialogWith(R.id.buttonGoHomeOrFreeFlee) != null, 60);
		assertTrue(event.getCurrentDiveRewardCount() > 0);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.buttonGoHomeOrFreeFlee).findViewById(R.id.buttonGoHomeOrFreeFlee));
		waitFor(() -> screen.get().isFinishing(), 60);
		List<Artifact> home = new ArrayList<Artifact>(event.getCurrentDiveRewards());
		assertTrue(home.size() > 0);
		long coins = UserManager.getInstance().gameCoins;
		int level = UserManager.getInstance().level;
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();
		int points = 0, coinsFound = 0;
		for (Artifact a : home) {
			points += a.getPoints();
			coinsFound += a.getType() == Artifact.Types.COINS ? Integer.parseInt((String) a.getValue()) : 0;
		}

		// back in the tank the submarine unloads what it brought home
		comeHome(game, screen);
		waitFor(() -> event.getCurrentDiveRewards().isEmpty() && TankManager.getInstance().getCurrentTank().getSubmarine() == null, 60);
		assertTrue(event.getCurrentDiveRewards().isEmpty());
		// the finds' XP may raise the player's level, which pays its own coins
		for (int l = level + 1; l <= UserManager.getInstance().level; l++) {
			coinsFound += TapFishDataHelper.getInstance().retrieveLevelInfo(l).getReward_coins();
		}
		assertEquals(coins + coinsFound, UserManager.getInstance().gameCoins);
		assertEquals(score + points, Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());
	}

	/**
	 * The first clam's ticket and the submarine: from the start message to the deep dive screen,
	 * its surface given and the game's taken away, as a device does.
	 */
	static ActivityController<TFDeepDiveActivity> diveIn(TapFishActivity game, DeepDiveEvent event) throws Exception {
		// the start message drops the first clam; its ticket goes into the submarine
		waitFor(() -> GameHarness.shownDialogWith(R.id.submarineImageView) != null, 15);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.submarineImageView).findViewById(R.id.okButton));
		waitFor(() -> event.getCurrentClams().size() > 0 && event.getCurrentClams().get(0).getTouchListener() != null, 20);
		tap(event.getCurrentClams().get(0));
		waitFor(() -> PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUp.class), 20);
		GameHarness.tap(((DeepDiveTalkingPopUp) showing(DeepDiveTalkingPopUp.class)).getOkButton());
		TFSubMarineSprite sub = TankManager.getInstance().getCurrentTank().getSubmarine();
		waitFor(() -> sub.getTouchListener() != null, 5);
		assertEquals(1, sub.getNoOfTicketsContain());

		// tapping the submarine asks to dive; yes sends it down into the deep dive screen
		tap(sub);
		waitFor(() -> GameHarness.shownDialogWith(R.id.yesButton) != null, 5);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.yesButton).findViewById(R.id.yesButton));
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 20);
		Intent dive = shadowOf(game).getNextStartedActivity();
		assertEquals(TFDeepDiveActivity.class.getName(), dive.getComponent().getClassName());
		GameHarness.game.pause();
		ActivityController<TFDeepDiveActivity> screen = Robolectric.buildActivity(TFDeepDiveActivity.class, dive).setup();
		TFDeepDiveParallax view = (TFDeepDiveParallax) screen.get().findViewById(R.id.DeepDiveView);
		surface(game.getGameView(), false);
		surface(view, true);

		return screen;
	}

	/**
	 * Back from the finished dive screen to the tank screen, as a device switches them: the dive's
	 * thread, which called finish(), ends its frame (posting the tank's reload) and the reload runs
	 * before the tank screen returns and the dive screen's onStop starts the bubbles that unload.
	 */
	static void comeHome(TapFishActivity game, ActivityController<TFDeepDiveActivity> screen) throws Exception {
		SurfaceView view = (SurfaceView) screen.get().findViewById(R.id.DeepDiveView);
		java.lang.reflect.Field f = TFDeepDiveParallax.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread dive = (Thread) f.get(view);
		screen.pause();
		surface(view, false);
		if (dive != null) {
			dive.join(10000);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GameHarness.game.resume();
		surface(game.getGameView(), true);
		screen.stop().destroy();
	}

	/** The surface a device gives a view while its activity shows, and takes away when it stops. */
	private static void surface(SurfaceView view, boolean created) {
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				c.surfaceCreated(view.getHolder());
			} else {
				c.surfaceDestroyed(view.getHolder());
			}
		}
	}

	private static Object showing(Class<?> popup) throws Exception {
		java.lang.reflect.Field f = PopUpManager.class.getDeclaredField("popupsCurrentlyShowing");
		f.setAccessible(true);
		return ((java.util.Map<?, ?>) f.get(PopUpManager.getInstance())).get(popup.getName());
	}

	/** A finger put down on the sprite, as GameView hands it to the sprite's listener. */
	private static void tap(Sprite sprite) {
		TouchEvent tap = new TouchEvent();
		tap.setSprite(sprite);
		tap.setMotionEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, sprite.getCurrentX(), sprite.getCurrentY(), 0));
		sprite.getTouchListener().onTouchEvent(tap);
		GameHarness.run(() -> false, 300);
	}
}
