package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.engine.touch.events.TouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Deep dive (v4): after the unlock notice the start message drops the first clam; tapping it opens
 * it for the clam's points and a ticket the submarine collects. Leaving the game with the ticket
 * unused schedules the event's reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ClamTest {

	@Test
	public void firstClamDropsAndOpensForPointsAndTicket() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

		// the event's unlock notice slides in and out of the bubble; then the event's start message: its OK drops the first clam
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.submarineImageView) != null, 15000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.submarineImageView).findViewById(R.id.okButton));
		long end = System.currentTimeMillis() + 20000;
		while (!GameHarness.run(() -> event.getCurrentClams().size() > 0 && event.getCurrentClams().get(0).getTouchListener() != null, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, event.getCurrentClams().size());
		TFClam clam = event.getCurrentClams().get(0);
		assertNotNull(clam.getTouchListener());
		int points = event.getSpecialItem().get(clam.getVirtualItem().getName()).getPoints();
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();

		TouchEvent tap = new TouchEvent();
		tap.setSprite(clam);
		tap.setMotionEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, clam.getCurrentX(), clam.getCurrentY(), 0));
		clam.getTouchListener().onTouchEvent(tap);
		GameHarness.run(() -> false, 2000);

		assertEquals(score + points, Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());
		// the first clam holds a ticket: it stays open in the tank and the submarine collects it
		assertEquals(1, clam.isClamOpened());
		assertEquals(1, clam.isClamCollected());

		// leaving the game with the ticket unused schedules a reminder for an hour before the event ends
		TankCare.waitFor(() -> event.getNumberOfTickets() == 1, 20);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		assertEquals("Do you really want to exit?", DialogManager.getInstance().getMessage().getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 500);
		String reminder = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			if ("Use all your tickets".equals(fired.getStringExtra("title"))) {
				reminder = fired.getStringExtra("message");
				long due = (event.getEndTime() - GameTimeUtil.getInstance().getCurrentTime() - 3600) * 1000L;
				assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - due) < 60000);
			}
		}
		assertEquals("The Deep Dive event ends soon!", reminder);
	}
}
