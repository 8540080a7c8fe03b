package com.zaldano.dreamfishseasons.deepdive;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEventScheduler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Deep dive (v4): a new event player's first tank load drops a free clam (the last drop is long
 * past); once it is gone, the free clam timer drops the next one after the event's
 * free_clam_drop_time_in_min. The timer counts the event scheduler's one-second ticks, which the
 * test runs itself, an hour's worth.
 */
@RunWith(RobolectricTestRunner.class)
public class ClamTimerTest {

	@Test
	public void freeClamDropsAfterItsTime() throws Exception {
		GameHarness.launchPastTutorial("v4", 60);
		DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
		waitFor(() -> event.getCurrentClams().size() > 0, 30);
		assertEquals(1, event.getCurrentClams().size());
		Tank tank = TankManager.getInstance().getCurrentTank();
		tank.removeClamFromTank(event.getCurrentClams().get(0));

		Field f = TimedEventScheduler.class.getDeclaredField("timerTask");
		f.setAccessible(true);
		TimerTask tick = (TimerTask) f.get(event.getTimedEventScheduler());
		int seconds = event.getFreeClamDropTime() * 60;
		for (int i = 0; i < seconds / 2; i++) {
			tick.run();
		}
		GameHarness.run(() -> false, 500);
		assertEquals(0, event.getCurrentClams().size());
		// the rest of the hour (and the minutes the game clock moved while the game started)
		for (int i = 0; i < seconds / 2 + 300 && event.getCurrentClams().isEmpty(); i++) {
			tick.run();
			if (i % 60 == 0) {
				GameHarness.run(() -> false, 100);
			}
		}
		waitFor(() -> event.getCurrentClams().size() > 0, 20);
		assertEquals(1, event.getCurrentClams().size());
		assertTrue(event.getCurrentClams().get(0).isFree());
	}
}
