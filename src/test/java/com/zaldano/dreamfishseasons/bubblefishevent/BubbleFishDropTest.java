package com.zaldano.dreamfishseasons.bubblefishevent;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.WelcomeMessagePopUp;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.engine.touch.events.TouchEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bubble fish (v5): opening the event drops the free bubble fish, its pictures downloaded first;
 * once hatched, a tap shows the welcome, and popping the blinking fish transforms it into the
 * evolved fish, which then swims in the tank, for that fish's points.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishDropTest {

	@Test
	public void freeBubbleFishDropsAndPopsForEvolvedFishPoints() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v5", 60);
		BubbleFishEvent event = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		// the new player's six fish, which the game thread places once the tank is loaded
		waitFor(() -> TankManager.getInstance().getCurrentTank().getFishCount() == 6, 30);
		int fishBefore = TankManager.getInstance().getCurrentTank().getFishCount();

		// the event screen opens and the free bubble fish drops into the tank
		GameHarness.tap(game.findViewById(R.id.showEventButton));
		waitFor(() -> BubbleFishManager.getInstance().fishForPopUpStatus != null, 30);
		BubbleFish fish = (BubbleFish) BubbleFishManager.getInstance().fishForPopUpStatus;
		assertEquals(event.getFreeFishSpecialItem()[2], fish.getVirtualItemId());
		assertEquals(fishBefore + 1, TankManager.getInstance().getCurrentTank().getFishCount());
		GameHarness.tap(GameHarness.shownDialogWith(R.id.deepDiveEventMainCloseButton).findViewById(R.id.deepDiveEventMainCloseButton));

		// hatched, a tap shows the welcome
		waitFor(() -> fish.animationState != 0, 20);
		drawFrame(game);
		assertTrue(fish.isHatched());
		lift(fish);
		Field welcome = WelcomeMessagePopUp.class.getDeclaredField("welcomeMessagePopUp");
		welcome.setAccessible(true);
		Field go = WelcomeMessagePopUp.class.getDeclaredField("letsGoButton");
		go.setAccessible(true);
		GameHarness.tap(((Button) go.get(welcome.get(null))));

		// the blinking fish pops and transforms: the evolved fish's points
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();
		int points = event.getSpecialItem().get("Bubble Angel").getPoints();
		drawFrame(game);
		assertTrue(fish.isFishBlinking());
		lift(fish);
		waitFor(() -> Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore() > score, 20);
		assertEquals(score + points, Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());
		assertFalse(fish.isVisible());

		// and the evolved fish lands in the tank as a fish of its own, saved with the tank
		waitFor(() -> evolved() != null, 20);
		assertFalse(evolved() instanceof BubbleFish);
		assertTrue(evolved().isVisible());
		boolean saved = false;
		for (FishDB row : TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().getCurrentTank().getTankId())) {
			saved |= row.virtualItemID == event.getSpecialItem().get("Bubble Angel").getItemId() && row.isBubbleFish == 0;
		}
		assertTrue(saved);
	}

	/** The tank's Bubble Angel, the fish the tutorial's bubble transforms into, or null. */
	private static Fish evolved() {
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			if (f.getName().equals("Bubble Angel")) {
				return f;
			}
		}
		return null;
	}

	/** The frame a device draws: the host gives the game view no canvas, so the test draws one (pictures left out). */
	static void drawFrame(TapFishActivity game) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint p) {
			}

			@Override
			public void drawBitmap(Bitmap b, Matrix m, Paint p) {
			}

			@Override
			public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			}

			@Override
			public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
			}
		};
		synchronized (game.getGameView().gameThread) {
			game.getGameView().onDraw(canvas);
		}
	}

	/** A finger lifted off the fish, as GameView hands it to the fish's listener. */
	static void lift(BubbleFish fish) {
		TouchEvent tap = new TouchEvent();
		tap.setSprite(fish);
		tap.setMotionEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fish.getCurrentX(), fish.getCurrentY(), 0));
		fish.getTouchListener().onTouchEvent(tap);
		GameHarness.run(() -> false, 300);
	}
}
