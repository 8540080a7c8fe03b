package com.zaldano.dreamfishseasons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaldano.stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
	}

	/** Runs the launcher and returns the game activity once its tank screen shows. */
	public static ActivityController<TapFishActivity> launch() throws Exception {
		linkDataDir();
		final TapFishActivity activity = start();
		run(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.isLoadingDone && activity.tapFishSplash == null;
			}
		}, 120000);
		return game;
	}

	/** Runs the launcher TapFishSplash and the TapFishActivity it starts, without waiting. */
	public static TapFishActivity start() {
		ActivityController<TapFishSplash> splash = Robolectric.buildActivity(TapFishSplash.class).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(TapFishActivity.class, next).setup();
		return game.get();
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
}
