package com.zaldano.dreamfishseasons.event.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.tank.TankCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The legacy breeding festival (v1, store 15): the HUD event button is tagged EVENT1 and opens the
 * five intro pages naming the two parents; the last Next closes them and the breed button glows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventOneButtonTest {

	@Test
	public void eventButtonOpensIntroPages() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v1", 90);
		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		assertEquals("EVENT1", button.getTag());

		GameHarness.tap(button);
		// (the intro shows once the event's fish and rewards are downloaded, in real time)
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.generalEventNextButton) != null, 20);
		Dialog intro = GameHarness.shownDialogWith(R.id.generalEventNextButton);
		assertNotNull(intro);
		TextView page = (TextView) intro.findViewById(R.id.number);
		TextView text = (TextView) intro.findViewById(R.id.generalEventWelcomeText);
		assertEquals("1/5", page.getText().toString());
		assertTrue(text.getText().toString().contains("Clownfish and Blue Tang"));
		for (int i = 1; i < 5; i++) {
			GameHarness.tap(intro.findViewById(R.id.generalEventNextButton));
			GameHarness.run(() -> false, 300);
		}
		assertEquals("5/5", page.getText().toString());
		assertTrue(text.getText().toString().contains("start breeding Clownfish and Blue Tang"));
		GameHarness.tap(intro.findViewById(R.id.generalEventNextButton));
		GameHarness.run(() -> false, 500);
		assertFalse(intro.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.breedButtonGlowImage).getVisibility());
	}
}
