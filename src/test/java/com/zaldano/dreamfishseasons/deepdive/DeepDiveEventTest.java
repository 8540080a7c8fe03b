/*
 * Two tests of the v4 deep dive event. The first launches the game and checks that the
 * EventHandler singleton reports version 4 with a DeepDiveEvent active, and that the event button,
 * tagged "EVENT4", opens a dialog holding the collection button. The second builds a
 * DeepDiveEventHandler subclass that keeps the state handed to updateEventState rather than
 * passing it on. It registers that handler as id 99 and builds its tables, then checks that the
 * kept state holds a rewards table and that rebuilding each table from its name gives the same
 * class.
 */
package com.zaldano.dreamfishseasons.deepdive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.EventHandlerFactory;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveEventRewardState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deep dive event (v4) made active by the server: activated at start, its button shows and opens the event screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepDiveEventTest {

	@Test
	public void eventButtonOpensDeepDiveScreen() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v4", 60);

		EventHandler handler = EventHandler.getInstance();
		assertNotNull(handler);
		assertEquals(4, handler.getEventVersion());
		assertTrue(handler.getActiveEvent() instanceof DeepDiveEvent);

		View button = a.findViewById(R.id.showEventButton);
		// run stops early once the button shows but does not fail on timeout; the assertion on the
		// next line does.
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("EVENT4", button.getTag());
		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.collectionButton) != null, 5000);
		assertNotNull(GameHarness.shownDialogWith(R.id.collectionButton));
	}

	@Test
	public void freshStateKeepsItsRewardsTableAndRebuildsEachTable() {
		// The local subclass exposes initDatabaseTables and createEventStateTable to the test.
		class Handler extends DeepDiveEventHandler {
			EventState saved;
			@Override
			public synchronized void updateEventState(EventState eventState) {
				saved = eventState;
			}
			void build() {
				initDatabaseTables();
			}
			EventStateTable<?> rebuild(String tableName) {
				return createEventStateTable(tableName);
			}
		}
		Handler handler = new Handler();
		EventHandlerFactory.addEventHandler(99, handler);
		// The handler is made current before the tables are built.
		EventHandlerFactory.setCurrentEventHandler(99);
		handler.build();
		// The global handler is cleared after the build; the checks below use only the kept state
		// and the local handler.
		EventHandler.destroyEventHandler();

		boolean rewards = false;
		for (EventStateTable<?> table : handler.saved.getStateTableCollection()) {
			// The |= accumulates across the loop, so the result is true if any table is a rewards
			// table.
			rewards |= table instanceof DeepDiveEventRewardState;
			assertEquals(table.getClass(), handler.rebuild(table.getTableName()).getClass());
		}
		assertTrue(rewards);
	}
}
