/*
 * Sets the server's UserMessage through a system property before the harness server starts, marks
 * the tutorial completed, then opens News from the options menu. The news dialog must show exactly
 * that text and close on its close button.
 */
package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** News from the menu shows the connect reply's UserMessage. */
@RunWith(RobolectricTestRunner.class)
public class NewUserMessagePopUpTest {

	@Test
	public void newsShowsConnectMessage() throws Exception {
		// Set before the server starts and the game connects, so the connect reply can carry this
		// text.
		System.setProperty("gapi.server.userMessage", "Spring fish are in the store");
		// Stored in the default shared preferences before launch, so the launch goes straight to
		// the tank.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);
		GameHarness.run(() -> false, 500);

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		// The options dialog is found by the id of its news button, and that button is tapped.
		GameHarness.tap(GameHarness.shownDialogWith(R.id.newsButton).findViewById(R.id.newsButton));
		GameHarness.run(() -> false, 300);
		// The news dialog is located by its message view; the text must match the property set
		// above word for word.
		Dialog news = GameHarness.shownDialogWith(R.id.newUserMessageText);
		assertTrue(news.isShowing());
		assertEquals("Spring fish are in the store", ((TextView) news.findViewById(R.id.newUserMessageText)).getText().toString());
		GameHarness.tap(news.findViewById(R.id.new_user_message_closeBtn));
		GameHarness.run(() -> false, 300);
		// The same dialog object must no longer be showing after the close tap.
		assertFalse(news.isShowing());
	}
}
