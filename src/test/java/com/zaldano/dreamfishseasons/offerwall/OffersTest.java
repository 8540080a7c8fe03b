/*
 * Covers two parts of the menu's free-bucks offer with the ads flag on. The first test opens the
 * store menu, where the banner slot holds an AdLayout with no children. It then opens the offers
 * page, checks that the web view loaded the offers URL for bucks from the test server, and sets
 * what the offer wall has paid, expecting two resumes to credit it once. The second test runs the
 * ad manager on a plain activity with an AdLayout that records the thread of each loadAd call, and
 * checks that the first load ran on the main thread.
 */
package com.zaldano.dreamfishseasons.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.zaldano.amazonads.TFAmazonAdsManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu's free bucks: the offers page opens on the offer server's page; what the offer wall
 * has paid out is credited once, only its rise. The menu's ad banner runs on its stand-in and
 * shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersTest {

	@Test
	public void offersPageOpensAndOnlyTheRiseOfAwardsIsCredited() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// Set before startServer so the server and game start with ads on.
		System.setProperty("gapi.server.ads", "true");
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		// Lets startup work settle for the full span before the menu is opened.
		GameHarness.run(() -> false, 2000);

		openMenu(activity);
		// StoreManagerTest.shown finds the showing dialog that holds the bucks button; the
		// banner's container is looked up in that same dialog.
		ViewGroup banner = StoreManagerTest.shown(R.id.featureBucksButton).findViewById(R.id.amazonAdViewLayout);
		assertTrue(banner.getChildAt(0) instanceof AdLayout);
		GameHarness.run(() -> false, 1000);
		// Even after a further run the ad view has no children, meaning nothing was rendered into
		// the banner.
		assertEquals(0, ((AdLayout) banner.getChildAt(0)).getChildCount());

		GameHarness.tap(StoreManagerTest.shown(R.id.featureBucksButton).findViewById(R.id.featureBucksButton));
		GameHarness.run(() -> StoreManagerTest.showing(R.id.offers_closeBtn), 2000);
		Dialog offers = StoreManagerTest.shown(R.id.offers_closeBtn);
		String url = shadowOf((WebView) offers.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("127.0.0.1:" + System.getProperty("gapi.server.url").replaceAll(".*:", "") + "/")
				&& url.contains("offers?mode=application") && url.contains("currency=bucks"));
		GameHarness.tap(offers.findViewById(R.id.offers_closeBtn));
		GameHarness.run(() -> false, 500);

		// the offer wall has paid 15 bucks in all; the game polls it on each resume
		long bucks = UserManager.getInstance().gameBucks;
		// Set before the resume so the poll made on resume sees a paid total of 15.
		System.setProperty("gapi.server.offerBucks", "15");
		GameHarness.game.pause().resume();
		// (the poll is a request that runs in real time)
		TankCare.waitFor(() -> UserManager.getInstance().gameBucks > bucks, 20);
		// Exactly 15 must be added, not just any rise.
		assertEquals(bucks + 15, UserManager.getInstance().gameBucks);
		// A second resume with the total still 15 must add nothing; the run gives that poll time
		// to answer.
		GameHarness.game.pause().resume();
		GameHarness.run(() -> false, 3000);
		assertEquals(bucks + 15, UserManager.getInstance().gameBucks);
	}

	@Test
	public void adBannerLoadsAgainOnTheMainThreadAfterPauseAndResume() throws Exception {
		GameHarness.startServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A copy-on-write list, because loadAd may be called off the test thread while the loop
		// below reads the list.
		final List<Thread> loads = new CopyOnWriteArrayList<Thread>();
		// Records the calling thread, then leaves the load itself to the library's own loadAd.
		AdLayout adView = new AdLayout(activity, AdSize.SIZE_300x50) {
			@Override
			public boolean loadAd(AdTargetingOptions options) {
				loads.add(Thread.currentThread());
				return super.loadAd(options);
			}
		};
		// The manager is created with the recording view, starts loading, and is then paused and
		// resumed, so the load awaited below comes after that pause and resume.
		TFAmazonAdsManager.getInstance().onCreate(activity, adView);
		TFAmazonAdsManager.getInstance().startLoadingAds();
		TFAmazonAdsManager.getInstance().onPause();
		TFAmazonAdsManager.getInstance().onResume();
		// the first load comes a second after loading starts
		for (int i = 0; i < 30 && loads.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Stops the manager before the check, so no further loads are started.
		TFAmazonAdsManager.getInstance().onPause();
		assertEquals(Looper.getMainLooper().getThread(), loads.get(0));
	}

	/**
	 * Taps the store option button up to three times, running the game after each tap, and stops
	 * once the dialog with the bucks button shows. After three tries it gives up silently, leaving
	 * the later lookups to fail.
	 */
	private static void openMenu(TapFishActivity activity) {
		for (int i = 0; i < 3 && !StoreManagerTest.showing(R.id.featureBucksButton); i++) {
			GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
			GameHarness.run(() -> false, 500);
		}
	}
}
