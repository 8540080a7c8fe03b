package com.zaldano.dreamfishseasons.folklore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The folklore screen's story button shows the story from its opening slide, each slide with its
 * picture; in episode 1, Next shows slide 1 with its text and no lock, and then slide 2, past the
 * episode reached: dimmed, locked and without its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreStoryTest {

	@Test
	public void storyShowsSlidesWithPicturesAndLocksThoseNotReached() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();

		GameHarness.tap(f.findViewById(R.id.FL_story_line));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.storytext) != null, 3000);
		Dialog story = GameHarness.shownDialogWith(R.id.storytext);
		assertNotNull(story);
		TextView text = (TextView) story.findViewById(R.id.storytext);
		View picture = story.findViewById(R.id.storylineTab);
		ImageView lock = (ImageView) story.findViewById(R.id.lock_image);
		// the opening, its %2C escape read back as a comma, on its picture (the layout's own is a plain colour)
		assertEquals("Once upon a tide, a fish lost her slipper.", text.getText().toString());
		Drawable opening = picture.getBackground();
		assertTrue(opening instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) opening).getBitmap());

		GameHarness.tap(story.findViewById(R.id.nextSlide));
		assertEquals("The ballroom must shine for the ball.", text.getText().toString());
		assertNotSame(opening, picture.getBackground());
		assertTrue(picture.getBackground() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) picture.getBackground()).getBitmap());
		assertNotEquals(View.VISIBLE, lock.getVisibility());

		GameHarness.tap(story.findViewById(R.id.nextSlide));
		assertEquals(100, picture.getBackground().getAlpha());
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertNotNull(lock.getDrawable());
		assertEquals("", text.getText().toString());
	}
}
