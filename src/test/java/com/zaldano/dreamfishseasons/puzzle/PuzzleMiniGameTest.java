package com.zaldano.dreamfishseasons.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Menu → Mini Games → the puzzle category → cover flow → Go: the timed jigsaw puzzle. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleMiniGameTest {

	@Test
	public void puzzleIsPlayedFromTheMenu() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 60);

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.miniGamesButton).findViewById(R.id.miniGamesButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.miniGamesListView) != null, 3000);
		ViewGroup list = (ViewGroup) GameHarness.shownDialogWith(R.id.miniGamesListView).findViewById(R.id.miniGamesListView);
		// the row of the "Puzzles" category: the zip of its puzzle is fetched, then the picker shows
		GameHarness.tap(((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.go_button) != null, 30); // (the download runs in real time)
		Dialog picker = GameHarness.shownDialogWith(R.id.go_button);
		assertNotNull(picker);

		// easy: 3x3, won by moving the pieces into place: a first best score gives the reward as a gift
		GameHarness.tap(picker.findViewById(R.id.go_button));
		MinigamePlayActivity play = startPlay(a);
		// the menu key opens Show cover / Solve / Reset: Show cover shows the picture, a tap on it closes it
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu != null && menu.isShowing());
		assertEquals("Show cover", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		GameHarness.run(() -> false, 300);
		Dialog cover = ShadowDialog.getLatestDialog();
		assertTrue(cover != menu && cover.isShowing() && !menu.isShowing());
		GameHarness.tap(((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(cover.isShowing());
		solveByHand(play.findViewById(R.id.puzzleView));
		assertTrue(play.isFinishing());
		Dialog end = GameHarness.shownDialogWith(R.id.personalBest);
		assertEquals("You Won!", ((TextView) end.findViewById(R.id.title)).getText().toString());
		assertEquals("New best score! Your reward: Clownfish.", ((TextView) end.findViewById(R.id.message)).getText().toString());
		EventGiftRewardItem gift = TapFishDataHelper.getInstance().getGlobalGiftRewardItems().get(0);
		assertEquals("Minigame Reward", gift.getSenderName());
		assertEquals(406, gift.getVirtualItemId());
		GameHarness.tap(end.findViewById(R.id.closeButton));

		// hard, and the 5 minutes run out: lost, no new gift
		GameHarness.tap(picker.findViewById(R.id.difficultyHard));
		GameHarness.tap(picker.findViewById(R.id.go_button));
		play = startPlay(a);
		GameHarness.run(() -> false, 5 * 60 * 1000 + 2000);
		end = GameHarness.shownDialogWith(R.id.personalBest);
		assertEquals("You Lost!", ((TextView) end.findViewById(R.id.title)).getText().toString());
		assertEquals("Time is up!\nSolve it in time to win a reward.", ((TextView) end.findViewById(R.id.message)).getText().toString());
		// the whole 5 minutes are shown as the time taken
		assertEquals("05-00", ((TextView) end.findViewById(R.id.timeCompletedIn)).getText().toString());
		assertTrue(play.isFinishing());
		assertEquals(1, TapFishDataHelper.getInstance().getGlobalGiftRewardItems().size());
		GameHarness.tap(end.findViewById(R.id.closeButton));

		// leaving the puzzle (a call, the home key) ends the round
		GameHarness.tap(picker.findViewById(R.id.go_button));
		ActivityController<MinigamePlayActivity> c = Robolectric.buildActivity(MinigamePlayActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		c.pause();
		assertTrue(c.get().isFinishing());
	}

	private static MinigamePlayActivity startPlay(TapFishActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MinigamePlayActivity.class.getName(), next.getComponent().getClassName());
		MinigamePlayActivity play = Robolectric.buildActivity(MinigamePlayActivity.class, next).setup().get();
		GameHarness.run(() -> false, 300);
		return play;
	}

	/** Drags, for each cell, the piece that belongs there onto it, as a player does. */
	private static void solveByHand(PuzzleView pv) throws Exception {
		java.lang.reflect.Field f = PuzzleView.class.getDeclaredField("cells");
		f.setAccessible(true);
		int[] cells = (int[]) f.get(pv);
		int side = (int) Math.round(Math.sqrt(cells.length));
		float w = (float) pv.getWidth() / side, h = (float) pv.getHeight() / side;
		for (int cell = 0; cell < cells.length; cell++) {
			int from = 0;
			while (cells[from] != cell) {
				from++;
			}
			if (from == cell) {
				continue;
			}
			float fx = (from % side + 0.5f) * w, fy = (from / side + 0.5f) * h;
			float tx = (cell % side + 0.5f) * w, ty = (cell / side + 0.5f) * h;
			touch(pv, MotionEvent.ACTION_DOWN, fx, fy);
			touch(pv, MotionEvent.ACTION_MOVE, tx, ty);
			touch(pv, MotionEvent.ACTION_UP, tx, ty);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
