/*
 * Points the server URL at a local port where nothing answers, starts the activity, and waits up
 * to 30 s for the dialog manager to show a message that mentions retry, while loading never
 * finishes.
 */
package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertTrue;

import com.zaldano.dreamfishseasons.menu.DialogManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without its server the game does not start: the splash shows its retry dialog. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@Test
	public void retryDialogWhenServerIsDown() throws Exception {
		// Set before the activity starts, so the launch sees the unreachable address.
		System.setProperty("gapi.server.url", "http://127.0.0.1:1");
		GameHarness.linkDataDir();
		final TapFishActivity activity = GameHarness.start();
		assertTrue(GameHarness.run(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return DialogManager.getInstance().isShowing();
			}
		}, 30000));
		assertTrue(DialogManager.getInstance().getMessage().getText().toString().contains("retry"));
		assertTrue(!activity.isLoadingDone);
	}
}
