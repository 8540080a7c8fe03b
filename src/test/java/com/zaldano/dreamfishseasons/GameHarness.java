package com.zaldano.dreamfishseasons;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.zaldano.stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the game the way its host does: the game-server stand-in on loopback, then the launcher
 * TapFishSplash, which starts TapFishActivity; the main looper and its clock are driven while the
 * client's requests run on their own threads.
 */
public final class GameHarness {

	/** The game activity's controller, for pausing, resuming and restarting it. */
	public static ActivityController<TapFishActivity> game;

	private GameHarness() {
	}

	/** Starts the server stand-in on a free port and points the client's base URL at it. */
	public static void startServer() throws Exception {
		System.setProperty("gapi.server.port", System.getProperty("gapi.server.port", "0"));
		int port = StubServer.start();
		System.setProperty("gapi.server.url", "http://127.0.0.1:" + port);
	}

	/**
	 * Gives the app the data folder a device gives it: the code names /data/data/&lt;package&gt;,
	 * so that path is linked to the folder the host made for this test.
	 */
	public static void linkDataDir() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Path link = Paths.get("/data/data", app.getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, app.getDataDir().toPath());
		// and the free memory a device has (the host reports none)
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// and a missing image file decodes to null, as on a device, not to a made-up bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// and the market app's billing service, as the stand-in that answers unpaid
		shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub());
		// and Wi-Fi (the host's default network is a slow mobile one, for which the game shows no web pages)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the launcher and returns the game activity once its tank screen shows (at most 120 s of real time as well as looper time). */
	public static ActivityController<TapFishActivity> launch() throws Exception {
		linkDataDir();
		final TapFishActivity activity = start();
		com.zaldano.dreamfishseasons.tank.TankCare.waitFor(() -> activity.isLoadingDone && activity.tapFishSplash == null, 120);
		return game;
	}

	/** Runs the launcher TapFishSplash and the TapFishActivity it starts, without waiting. */
	public static TapFishActivity start() {
		ActivityController<TapFishSplash> splash = Robolectric.buildActivity(TapFishSplash.class).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(TapFishActivity.class, next).setup();
		return game.get();
	}

	/**
	 * Like launch, but waits in real time (at most seconds) as well as looper time, so a loaded
	 * machine cannot end the wait early; then runs the game view's surface callbacks, which a device
	 * runs and the host does not, so the game thread starts and loads the tank.
	 */
	public static TapFishActivity launchWithTank(int seconds) throws Exception {
		linkDataDir();
		final TapFishActivity activity = start();
		long end = System.currentTimeMillis() + seconds * 1000L;
		BooleanSupplier shown = () -> activity.isLoadingDone && activity.tapFishSplash == null && activity.getGameView() != null;
		while (!run(shown, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		for (android.view.SurfaceHolder.Callback c : shadowOf(activity.getGameView()).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(activity.getGameView().getHolder());
		}
		while (!run(() -> com.zaldano.dreamfishseasons.common.TankManager.getInstance().getCurrentTank() != null, 200)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return activity;
	}

	/**
	 * Starts the game past its first-run tutorial (a returning player), with the stand-in making the
	 * given event active (a gapi.server.event value, or null for its default), on the tank screen.
	 */
	public static TapFishActivity launchPastTutorial(String event, int seconds) throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		if (event != null) {
			System.setProperty("gapi.server.event", event);
		}
		startServer();
		return launchWithTank(seconds);
	}

	/** The latest dialog on screen that holds a view with this id, or null: other popups may open over the game at any time. */
	public static android.app.Dialog shownDialogWith(int viewId) {
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/**
	 * Taps a view as a finger does: its click, then the next frames a device draws, which lay out
	 * what the click showed (a finger sees and taps only laid-out screens).
	 */
	public static void tap(android.view.View view) {
		view.performClick();
		frames();
	}

	/** Runs the next frames a device draws, which lay out what the code just showed or moved. */
	public static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay().multipliedBy(2));
	}

	/** Drives the main looper in steps of 100 ms of its clock until done, at most maxMillis of it. */
	public static boolean run(BooleanSupplier done, long maxMillis) {
		for (long t = 0; t < maxMillis; t += 100) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return done.getAsBoolean();
	}

	/**
	 * Sends a request to the server stand-in as another player or client would: a GET of
	 * base/name?query, or a form POST of query when post is true. Returns the reply's body.
	 */
	public static String ask(String name, String query, boolean post) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("gapi.server.url") + "/test/" + name
				+ (post ? "" : "?" + query)).openConnection();
		if (post) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(query.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
