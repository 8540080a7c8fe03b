package com.zaldano.dreamfishseasons.bubblefishevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bubble fish event (v5) made active by the server: activated at start, its button shows and opens the event screen, where a claimed points reward adds to the score. */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishEventTest {

	@Test
	public void eventButtonOpensBubbleFishScreen() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v5", 60);

		EventHandler handler = EventHandler.getInstance();
		assertNotNull(handler);
		assertEquals(5, handler.getEventVersion());
		assertTrue(handler.getActiveEvent() instanceof BubbleFishEvent);
		// the first collection is complete and its reward, the last entry, pays 10 points
		ArrayList<Collectible> first = ((BubbleFishEvent) handler.getActiveEvent()).getTargetCollections().get(0).getCollectibles();
		for (Collectible c : first) {
			c.setCollectedArtifactCount(c.getRequiredArtifactCount());
		}
		first.get(first.size() - 1).setType(Artifact.Types.POINTS);
		first.get(first.size() - 1).setValue("10");
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();

		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("EVENT5", button.getTag());
		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.collectionButton) != null, 5000);
		Dialog screen = GameHarness.shownDialogWith(R.id.collectionButton);
		assertNotNull(screen);

		// a points reward claimed in the collections tab adds to the score
		View tab = screen.findViewById(R.id.deepDiveEventActiveTabLayout);
		GameHarness.tap(screen.findViewById(R.id.collectionButton));
		GameHarness.run(() -> tab.findViewById(R.id.claimButton) != null, 5000);
		TextView claim = (TextView) tab.findViewById(R.id.claimButton);
		assertEquals("CLAIM", claim.getText().toString());
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 500);
		assertEquals("Claimed", claim.getText().toString());
		assertEquals(score + 10, Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());
	}
}
