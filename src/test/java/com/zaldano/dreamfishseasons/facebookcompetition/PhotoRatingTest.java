package com.zaldano.dreamfishseasons.facebookcompetition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo competition in its rating time: my rating shows the likes the server holds for my photo, and top rated the best. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRatingTest {

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	@Test
	public void myPhotoIsRated() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		System.setProperty("gapi.server.event", "photorating");
		GameHarness.startServer();
		// this player's photo, entered while uploading was open (from another device), liked twice
		GameHarness.ask("uploadPhoto", "image=" + java.net.URLEncoder.encode(PNG, "UTF-8") + "&facebookId=100000000000001&eventId=1&udid=other&facebookName=Me", true);
		GameHarness.ask("facebookapp/like", "photoId=1&voter=a", false);
		GameHarness.ask("facebookapp/like", "photoId=1&voter=b", false);
		TapFishActivity a = GameHarness.launchWithTank(60);

		a.findViewById(R.id.fb_button).performClick();
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.myRatingButton) != null, 3000);
		Dialog main = GameHarness.shownDialogWith(R.id.myRatingButton);
		main.findViewById(R.id.myRatingButton).performClick();
		waitFor(() -> main.findViewById(R.id.ratingCurrentLikesValue) != null
				&& "2".equals(((TextView) main.findViewById(R.id.ratingCurrentLikesValue)).getText().toString()));
		assertEquals("2", ((TextView) main.findViewById(R.id.ratingCurrentLikesValue)).getText().toString());
		assertEquals(1, FbCompetitionController.getInstance().getCurrentPhotoId());

		main.findViewById(R.id.ratingTopRatedButton).performClick();
		waitFor(() -> GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout) != null
				&& ((ViewGroup) GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout).findViewById(R.id.topRatedItemContainerLayout)).getChildCount() > 0);
		Dialog top = GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout);
		assertNotNull(top);
		assertEquals(1, ((ViewGroup) top.findViewById(R.id.topRatedItemContainerLayout)).getChildCount());
		top.findViewById(R.id.topRatedOk).performClick();
		GameHarness.run(() -> false, 300);

		// the photo is deleted on the server: the next photo info (as after a restart, no wait) drops it here too
		assertTrue(GameHarness.ask("deletePhoto", "photoId=1&facebookId=100000000000001", true).contains("\"OK\""));
		FbCompetitionController.getInstance().setLastGetPhotoInfoCallTime(0);
		main.findViewById(R.id.infoButton).performClick();
		main.findViewById(R.id.myRatingButton).performClick();
		waitFor(() -> FbCompetitionController.getInstance().getCurrentPhotoId() == -1);
		assertEquals(-1, FbCompetitionController.getInstance().getCurrentPhotoId());
		assertFalse(main.findViewById(R.id.ratingTopRatedButton).hasOnClickListeners());
	}

	/** Drives the looper while the client's threads (sign-in, requests) run, up to 20 s of real time. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!GameHarness.run(done, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
