package com.zaldano.dreamfishseasons.facebookcompetition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.tank.TankCare;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo competition in its rating time: the player's photo, entered while uploading was open,
 * has its likes on the my-rating tab, and the top-rated list shows every photo's likes, most first;
 * once the server has deleted the photo, my rating drops it and greys its buttons.
 */
@RunWith(RobolectricTestRunner.class)
// the photo travels as a PNG: the native graphics encode and decode it as a device does
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRatingTest {

	@Test
	public void myRatingAndTopRatedShowLikes() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("photorating", 60);
		// two photos entered while uploading was open: this player's (2 likes) and another's (3 likes)
		String event = String.valueOf(FbCompetitionController.getInstance().getEventId());
		String mine = enter("100000000000001", GapiConfig.getInstance().udid, event);
		String other = enter("200000000000002", "other-udid", event);
		like(mine, "v1");
		like(mine, "v2");
		like(other, "v1");
		like(other, "v2");
		like(other, "v3");

		GameHarness.tap(a.findViewById(R.id.fb_button));
		waitFor(() -> GameHarness.shownDialogWith(R.id.myRatingButton) != null);
		Dialog main = GameHarness.shownDialogWith(R.id.myRatingButton);
		// my rating signs in through Facebook, then fetches the photo's info and picture
		GameHarness.tap(main.findViewById(R.id.myRatingButton));
		waitFor(() -> likes(main).equals("2"));
		assertEquals("2", likes(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ratingMainLayout).getVisibility());

		// the buttons come on once the photo itself has arrived (a second request): until then they are greyed
		// and a tap does nothing, so wait for that, not for a time
		View topRated = main.findViewById(R.id.ratingTopRatedButton);
		waitFor(() -> topRated.hasOnClickListeners());
		assertNotNull(((ImageView) main.findViewById(R.id.ratingImage)).getDrawable());
		// Rate others opens the rating page in the browser; back from it, the screen's buttons work again
		GameHarness.tap(main.findViewById(R.id.ratingRateOther));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(main.findViewById(R.id.exitButton).hasOnClickListeners());
		GameHarness.tap(topRated);
		waitFor(() -> GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout) != null
				&& ((ViewGroup) GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout).findViewById(R.id.topRatedItemContainerLayout)).getChildCount() == 2);
		Dialog top = GameHarness.shownDialogWith(R.id.topRatedItemContainerLayout);
		assertNotNull(top);
		ViewGroup list = top.findViewById(R.id.topRatedItemContainerLayout);
		assertEquals(2, list.getChildCount());
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.topRatedLikes)).getText().toString());
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.topRatedLikes)).getText().toString());
		// View more opens the top rated page in the browser; back from it, OK works again
		GameHarness.tap(top.findViewById(R.id.topRatedViewMore));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(top.findViewById(R.id.topRatedOk).hasOnClickListeners());
		GameHarness.tap(top.findViewById(R.id.topRatedOk));
		GameHarness.run(() -> false, 300);

		// the photo is deleted on the server: the next photo info (once its delay has passed) drops it here too
		assertTrue(GameHarness.ask("deletePhoto", "photoId=" + mine + "&facebookId=100000000000001", true).contains("\"OK\""));
		FbCompetitionController.getInstance().setLastGetPhotoInfoCallTime(0);
		GameHarness.tap(main.findViewById(R.id.infoButton));
		GameHarness.tap(main.findViewById(R.id.myRatingButton));
		waitFor(() -> FbCompetitionController.getInstance().getCurrentPhotoId() == -1 && !topRated().hasOnClickListeners());
		assertEquals(-1, FbCompetitionController.getInstance().getCurrentPhotoId());
		assertFalse(main.findViewById(R.id.ratingTopRatedButton).hasOnClickListeners());
	}

	private static View topRated() {
		Dialog main = GameHarness.shownDialogWith(R.id.ratingTopRatedButton);
		return main == null ? null : main.findViewById(R.id.ratingTopRatedButton);
	}

	private static String likes(Dialog main) {
		TextView v = main.findViewById(R.id.ratingCurrentLikesValue);
		return v == null ? "" : v.getText().toString();
	}

	/** Enters a photo as the competition's upload does; returns its id. */
	private static String enter(String fbId, String udid, String event) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		String reply = GameHarness.ask("uploadPhoto", "facebookId=" + fbId + "&udid=" + URLEncoder.encode(udid, "UTF-8") + "&eventId=" + event
				+ "&facebookName=Player&image=" + URLEncoder.encode(image, "UTF-8"), true);
		return reply.replaceAll(".*\"photoId\":(\\d+).*", "$1");
	}

	/** A friend's like on the competition's page. */
	private static void like(String photoId, String voter) throws Exception {
		try (InputStream in = new URL(System.getProperty("gapi.server.url") + "/facebookapp/like?photoId=" + photoId + "&voter=" + voter).openStream()) {
			in.readAllBytes();
		}
	}

	/** Drives the looper while the client's threads (sign-in, requests) run, up to 20 s of real time. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		TankCare.waitFor(done, 20);
	}
}
