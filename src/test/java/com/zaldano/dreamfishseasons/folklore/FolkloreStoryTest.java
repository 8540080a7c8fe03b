package com.zaldano.dreamfishseasons.folklore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The folklore screen's story button shows the story line of the current episode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreStoryTest {

	@Test
	public void storyButtonShowsEpisodeText() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();

		GameHarness.tap(f.findViewById(R.id.FL_story_line));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.storytext) != null, 3000);
		Dialog story = GameHarness.shownDialogWith(R.id.storytext);
		assertNotNull(story);
		// episode 1's text, its %2C escape read back as a comma
		assertEquals("Once upon a tide, a fish lost her slipper.", ((TextView) story.findViewById(R.id.storytext)).getText().toString());
	}
}
