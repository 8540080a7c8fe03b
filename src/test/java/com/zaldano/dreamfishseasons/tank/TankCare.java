package com.zaldano.dreamfishseasons.tank;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.engine.view.GameView;

import java.util.function.BooleanSupplier;

/**
 * Starts the game past its tutorial with the home tank and the new player's fish loaded; taps the
 * tank as a finger does. Test classes using it run with GraphicsMode NATIVE: the game reads
 * numbered frames (TextureManager.getBitmapFrames) until a decode gives null, which the legacy
 * bitmap stand-in never does for a missing file.
 */
public final class TankCare {

	private TankCare() {
	}

	/**
	 * Launches the game and gives its GameView the surface a device gives it (the host does not
	 * call surfaceCreated), which starts the render thread that loads the tank. Returns once the
	 * tank shows the new player's six fish (hungry: fed a day ago), which ship in the app.
	 */
	public static TapFishActivity start() throws Exception {
		// (waits in real time too: on a loaded host the start's requests outlast the looper's clock)
		TapFishActivity a = GameHarness.launchPastTutorial(null, 180);
		waitFor(() -> TankManager.getInstance().getCurrentTank() != null, 60);
		// the render thread reloads the tank (TankManager.loadCurrentTank) on this flag and clears it
		// once the load is done: a load still running would put back the dirt and fish a test changes
		TankManager.getInstance().m_isTankChanged = true;
		waitFor(() -> !TankManager.getInstance().m_isTankChanged && TankManager.getInstance().getAllFishes() != null
				&& TankManager.getInstance().getAllFishes().size() == 6, 60);
		// and runs what the load posted to the main thread (its dirt particles) before a test changes them
		GameHarness.run(() -> false, 500);
		return a;
	}

	/** Drives the game until done holds, at most the given seconds of real time as well as looper time: the render thread and the downloads run in real time. */
	public static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		return waitFor(done, seconds, 200, 50);
	}

	/** The same in steps of the given looper time and then real time: equal steps keep the looper to real time. */
	public static boolean waitFor(BooleanSupplier done, int seconds, long looperMillis, long sleepMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!GameHarness.run(done, looperMillis) && System.currentTimeMillis() < end) {
			Thread.sleep(sleepMillis);
		}
		return done.getAsBoolean();
	}

	public static void tap(TapFishActivity a, float x, float y) {
		GameView view = a.getGameView();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		GameHarness.frames();
		GameHarness.run(() -> false, 300);
	}

	/** Taps the middle of a sprite in the tank (a fish, plant, decoration or food brick) as a finger does. */
	public static void tapSprite(TapFishActivity a, com.zaldano.engine.sprites.Sprite sprite) throws InterruptedException {
		// a newly started animation has no rect until the game thread's next frame
		waitFor(() -> sprite.getRect() != null, 5);
		android.graphics.Rect r = sprite.getRect();
		tap(a, r.exactCenterX(), r.exactCenterY());
	}

	/** Whether no fish but the sprite itself swims over its middle, where a finger taps it: the fish above would take the tap. */
	public static boolean noFishOver(com.zaldano.engine.sprites.Sprite sprite) {
		android.graphics.Rect r = sprite.getRect();
		for (Object fish : TankManager.getInstance().getCurrentTank().getAllFishes()) {
			android.graphics.Rect other = fish != sprite && fish instanceof com.zaldano.engine.sprites.Sprite ? ((com.zaldano.engine.sprites.Sprite) fish).getRect() : null;
			if (r != null && other != null && other.intersects(r.centerX() - 20, r.centerY() - 20, r.centerX() + 20, r.centerY() + 20)) {
				return false;
			}
		}
		return true;
	}
}
