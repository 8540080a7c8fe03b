package com.zaldano.dreamfishseasons.facebookcompetition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.tank.TankCare;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo competition (store 25, uploading open): the HUD's Facebook button opens it; sign in and enter the tank's picture. */
@RunWith(RobolectricTestRunner.class)
// the screenshot draws the tank's fish, some partly off the screen, which the legacy bitmap stand-in cannot clip
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCompetitionTest {

	@Test
	public void tankPhotoIsEntered() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("photo", 60);

		View fb = a.findViewById(R.id.fb_button);
		assertEquals(View.VISIBLE, fb.getVisibility());
		GameHarness.tap(fb);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.infoButton) != null, 3000);
		Dialog main = GameHarness.shownDialogWith(R.id.infoButton);
		assertEquals("Upload a photo of your tank.", ((TextView) main.findViewById(R.id.infoTextView)).getText().toString());
		// uploading started a day ago and lasts 96 hours: three days are left
		String left = ((TextView) main.findViewById(R.id.timeRemainingText)).getText().toString();
		assertTrue(left, left.matches("2d 23h \\d+m \\d+s remaining to Upload"));

		// the rewards of the store item's configuration: an item, coins, bucks
		GameHarness.tap(main.findViewById(R.id.rewardsButton));
		GameHarness.run(() -> false, 300);
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.rewardsContainerLayout)).getChildCount());

		// participate: signs in through Facebook, then the screenshot of the tank is uploaded
		GameHarness.tap(main.findViewById(R.id.participateButton));
		waitFor(() -> main.findViewById(R.id.participateSubmitButton) != null);
		GameHarness.tap(main.findViewById(R.id.participateSubmitButton));
		waitFor(() -> FbCompetitionController.getInstance().getCurrentPhotoId() > 0);
		int photoId = FbCompetitionController.getInstance().getCurrentPhotoId();
		assertTrue(photoId > 0);
		assertTrue(GameHarness.ask("getPhoto", "photoId=" + photoId, false).contains("\"status\":\"OK\""));
		assertTrue(new File(FbCompetitionController.getInstance().generateScreenshotFileName()).isFile());
		assertTrue(FbCompetitionController.getInstance().generateScreenshotFileName().startsWith(TapFishConstant.FB_SCREENSHOTS_LOCATIONS));
		// View snapshot on Facebook opens the photo in the browser; back from it, the screen's buttons work again
		GameHarness.tap(main.findViewById(R.id.participateViewSnapshotOnFbButton));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(main.findViewById(R.id.exitButton).hasOnClickListeners());

		// before the rating time, my rating only tells when rating starts
		GameHarness.tap(main.findViewById(R.id.myRatingButton));
		// the tab is built once the Facebook credentials are read on their own thread: wait for it, not for a time
		waitFor(() -> main.findViewById(R.id.ratingStartMessage) != null);
		assertNotNull(main.findViewById(R.id.ratingStartMessage));
	}

	/** Drives the looper while the client's threads (sign-in, requests) run, up to 20 s of real time. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		TankCare.waitFor(done, 20);
	}
}
