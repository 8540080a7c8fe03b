/*
 * Launches past the tutorial with the v2 event, waits up to 20 s for the HUD event button to
 * become visible, taps it, and checks the main screen's title, its 0/2 progress and its two fish
 * rows. The Help button must then open the tutorial dialog with the event's text. Each dialog is
 * found by a view id it holds, after waiting for it to show.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The breeding/trap event (v2, store 16): the HUD event button is tagged EVENT2 and opens the event's main screen with the two fish to catch; Help opens its tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BreedingEventButtonTest {

	@Test
	public void eventButtonOpensMainScreenAndTutorial() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v2", 90);
		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		assertEquals("EVENT2", button.getTag());

		GameHarness.tap(button);
		// The wait ends once any shown dialog holds the title view, and the same lookup then
		// fetches that dialog.
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingEventTitle) != null, 20000);
		Dialog screen = GameHarness.shownDialogWith(R.id.breedingEventTitle);
		assertNotNull(screen);
		assertEquals("Trap Festival", ((TextView) screen.findViewById(R.id.breedingEventTitle)).getText().toString());
		// 0/2 means that neither of the two event fish has been caught yet.
		assertEquals("0/2", ((TextView) screen.findViewById(R.id.breedingEventProgressMessage)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) screen.findViewById(R.id.breedingEventFishListLayout)).getChildCount());

		// Help opens the event's tutorial with the event's own text
		GameHarness.tap(screen.findViewById(R.id.breedingEventHelpButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingevent_tutorialtext) != null, 5000);
		Dialog tutorial = GameHarness.shownDialogWith(R.id.breedingevent_tutorialtext);
		assertNotNull(tutorial);
		assertEquals("Set traps to catch the event fish.", ((TextView) tutorial.findViewById(R.id.breedingevent_tutorialtext)).getText().toString());
	}
}
