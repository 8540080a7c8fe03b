package com.zaldano.dreamfishseasons.bubblefishevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bubble fish event (v5) made active by the server: activated at start, its button shows and opens the event screen. */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishEventTest {

	@Test
	public void eventButtonOpensBubbleFishScreen() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v5", 60);

		EventHandler handler = EventHandler.getInstance();
		assertNotNull(handler);
		assertEquals(5, handler.getEventVersion());
		assertTrue(handler.getActiveEvent() instanceof BubbleFishEvent);

		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("EVENT5", button.getTag());
		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.collectionButton) != null, 5000);
		assertNotNull(GameHarness.shownDialogWith(R.id.collectionButton));
	}
}
