package com.zaldano.dreamfishseasons.folklore;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IMarketBillingService;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game past its tutorial with the folklore event (v7) active, clicks the event button
 * and runs the TapFishFolkloreActivity it starts (the game activity pausing first, as on a device)
 * until the event's tank shows; open() then closes the story and the help splash that cover it, as
 * a player does.
 */
public final class FolkloreScreen {

	public static ActivityController<TapFishFolkloreActivity> controller;

	private FolkloreScreen() {
	}

	public static TapFishFolkloreActivity open() throws Exception {
		TapFishFolkloreActivity f = enter();
		closeStory();
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.helpSplash) != null, 3000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.helpSplash).findViewById(R.id.crossBtn));
		GameHarness.run(() -> false, 500);
		return f;
	}

	/** The shown story closed with its Close (it must show). */
	public static void closeStory() {
		org.junit.Assert.assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.storytext) != null, 3000));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.storytext).findViewById(R.id.crossBtn));
		GameHarness.run(() -> false, 500);
	}

	/**
	 * The way back once the folklore screen finishes: the device stops it and resumes the game, whose
	 * view, built again, gets its surface; waits for the game's own tank, and tells whether it shows.
	 */
	public static boolean returnToGame() throws InterruptedException {
		TapFishActivity a = GameHarness.game.get();
		controller.pause().stop().destroy();
		GameHarness.game.resume();
		GameHarness.run(() -> false, 3000);
		a.getGameView().surfaceCreated(a.getGameView().getHolder());
		// (the render thread loads it in real time)
		return TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() != null
				&& !(TankManager.getInstance().getCurrentTank() instanceof FolkloreTank), 30);
	}

	/** The folklore screen as it opens: the story of the episode covers it. */
	public static TapFishFolkloreActivity enter() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// the device's market app: the legacy billing stand-in, which answers unpaid
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub());
		System.setProperty("gapi.server.event", "v7");
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(90);
		GameHarness.tap(a.findViewById(R.id.showEventButton));
		GameHarness.run(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
		Intent next = shadowOf(a).getNextStartedActivity();
		GameHarness.game.pause();
		// the event's screen covers the game's: the device takes the game view's surface, which ends its
		// render thread (else two threads load the tank that TankManager shares, at once)
		a.getGameView().surfaceDestroyed(a.getGameView().getHolder());
		controller = Robolectric.buildActivity(TapFishFolkloreActivity.class, next).setup();
		TapFishFolkloreActivity f = controller.get();
		// the event item's resources and items_to_download are fetched, then the screen loads
		for (int i = 0; i < 100 && !GameHarness.run(() -> f.isLoadingDone, 300); i++) {
			Thread.sleep(100);
		}
		// the device gives the game view its surface, which starts the thread that loads the event's tank
		f.getGameView().surfaceCreated(f.getGameView().getHolder());
		TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() instanceof FolkloreTank
				&& f.findViewById(R.id.FL_loadingTank).getVisibility() != View.VISIBLE, 30);
		return f;
	}

	/** A finger drawn over every piece of algae in the dirt layer (the clean-tank mini-game); always true. */
	public static boolean wipe(android.view.ViewGroup dirt) {
		for (int i = 0; i < dirt.getChildCount(); i++) {
			View p = dirt.getChildAt(i);
			if (p.getVisibility() == View.VISIBLE && p.getWidth() > 0) {
				long t = android.os.SystemClock.uptimeMillis();
				android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE,
						p.getLeft() + p.getWidth() / 2f, p.getTop() + p.getHeight() / 2f, 0);
				dirt.dispatchTouchEvent(e);
				e.recycle();
			}
		}
		return true;
	}

	/** Taps the quest's icon in the bar (its icons come in its zip) and the "Start Mini Game" button of its first task not done. */
	public static void startTask(TapFishFolkloreActivity f, String questId) throws InterruptedException {
		android.view.ViewGroup bar = (android.view.ViewGroup) f.findViewById(R.id.FL_questListLayout);
		for (int i = 0; i < 100 && !GameHarness.run(() -> bar.findViewWithTag(questId) != null, 300); i++) {
			Thread.sleep(100);
		}
		GameHarness.tap(bar.findViewWithTag(questId));
		GameHarness.run(() -> openTask() != null, 3000);
		GameHarness.tap(openTask());
	}

	/** The start button of the first task not done in the shown task list (a done task hides it), or null. */
	private static View openTask() {
		android.app.Dialog d = GameHarness.shownDialogWith(R.id.questTaskListView);
		android.view.ViewGroup tasks = d == null ? null : (android.view.ViewGroup) d.findViewById(R.id.questTaskListView);
		for (int i = 0; tasks != null && i < tasks.getChildCount(); i++) {
			View start = tasks.getChildAt(i).findViewById(R.id.questStoreButton);
			if (start.getVisibility() == View.VISIBLE) {
				return start;
			}
		}
		return null;
	}

	/**
	 * Plays the quest in the bar whose icon is tagged questId: its "Start Mini Game" task, wins the
	 * clean-tank game, closes the step's reward screen and claims the quest.
	 */
	public static void completeQuest(TapFishFolkloreActivity f, String questId) throws Exception {
		startTask(f, questId);
		GameHarness.run(() -> false, 300);
		GameHarness.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
		android.view.ViewGroup dirt = (android.view.ViewGroup) f.findViewById(R.id.dirtLayer);
		GameHarness.run(() -> wipe(dirt) && com.zaldano.dreamfishseasons.menu.DialogManager.getInstance().isShowing(), 2500);
		GameHarness.tap(com.zaldano.dreamfishseasons.menu.DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 1000);
		for (android.app.Dialog s : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.widget.TextView step = s.isShowing() ? (android.widget.TextView) s.findViewById(R.id.questCongratsText2) : null;
			if (step != null && step.getText().length() > 0) {
				GameHarness.tap(s.findViewById(R.id.questRewardUiClaimButton));
			}
		}
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.questRewardUiClaimButton) != null, 3000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.questRewardUiClaimButton).findViewById(R.id.questRewardUiClaimButton));
		GameHarness.run(() -> false, 1000);
	}
}
