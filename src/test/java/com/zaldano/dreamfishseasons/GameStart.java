package com.zaldano.dreamfishseasons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.tank.TankCare;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the game from its launcher against the server stand-in until
 * the tank screen shows, prints what the screen shows, writes target/screen.png and opens Help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		GameHarness.startServer();
		TapFishActivity activity = GameHarness.launchWithTank(120);
		System.out.println("Activity: " + activity.getClass().getName()
				+ (activity.isLoadingDone ? " (tank screen)" : " (still loading)"));
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		// The tank is a SurfaceView that its own thread draws frame after frame, each frame moving the
		// fish before drawing them: wait for two frames' ends, so a whole frame ran after the tank loaded.
		for (int i = 0; i < 2; i++) {
			CountDownLatch frame = new CountDownLatch(1);
			GameThreadQueueManager.getInstance().addInQueue(frame::countDown);
			TankCare.waitFor(() -> frame.getCount() == 0, 30);
		}
		// Then draw the tank in its place and the rest of the window over it, as the screen composes them.
		View tank = activity.getGameView();
		int[] at = new int[2];
		tank.getLocationInWindow(at);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(at[0], at[1]);
		tank.draw(canvas);
		canvas.translate(-at[0], -at[1]);
		Bitmap window = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		activity.getWindow().setBackgroundDrawable(null);
		root.draw(new Canvas(window));
		canvas.drawBitmap(window, 0, 0, null);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		// Help from the menu opens the server's help page.
		GameHarness.tap(activity.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.TapFishHelpBtn) != null, 3000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.TapFishHelpBtn).findViewById(R.id.TapFishHelpBtn));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.webView) != null, 3000);
		Dialog help = GameHarness.shownDialogWith(R.id.webView);
		System.out.println("Help: " + (help == null ? "not shown"
				: shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl()));
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
