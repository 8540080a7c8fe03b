package com.zaldano.dreamfishseasons.bubblefishevent;

import static com.zaldano.dreamfishseasons.bubblefishevent.BubbleFishDropTest.drawFrame;
import static com.zaldano.dreamfishseasons.bubblefishevent.BubbleFishDropTest.lift;
import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmPowerpopPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmSpeedupPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.GuaranteeTransformPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ReadyPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.WelcomeMessagePopUp;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bubble fish (v5) bought in the special items store: a bubble still transforming is sped up for
 * the event's speed-up bucks (refused without them) and then blinks; a blinking one takes the guaranteed transform for the
 * event's transform bucks and becomes the fish it evolves into, for that fish's points.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishTransformTest {

	@Test
	public void speedUpAndGuaranteedTransformTakeTheirBucks() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v5", 60);
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() >= 6, 60);
		BubbleFishEvent event = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		UserManager.getInstance().updateGameCoins(1000);
		// the first bubble fish is the event tutorial's, which blinks at once; the second has its hour to go
		BubbleFish blinking = buy(game, 300);
		BubbleFish waiting = buy(game, 500);
		assertTrue(blinking.isFishBlinking());
		assertFalse(waiting.isFishBlinking());
		waitFor(() -> blinking.animationState != 0 && waiting.animationState != 0, 20);
		drawFrame(game);
		lift(blinking);
		Field welcome = WelcomeMessagePopUp.class.getDeclaredField("welcomeMessagePopUp");
		welcome.setAccessible(true);
		Field go = WelcomeMessagePopUp.class.getDeclaredField("letsGoButton");
		go.setAccessible(true);
		GameHarness.tap(((Button) go.get(welcome.get(null))));

		// speed-up without the bucks: the no-bucks notice (its Cancel closes it), nothing taken, the bubble still transforming
		UserManager.getInstance().updateGameBucks(-UserManager.getInstance().gameBucks);
		drawFrame(game);
		lift(waiting);
		GameHarness.tap(ReadyPopup.getInstance().getSpeedUpButton());
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ConfirmSpeedupPopUp.getInstance().getSpeedUpYesButton());
		GameHarness.run(() -> false, 300);
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().message.getText().toString());
		assertEquals(0, UserManager.getInstance().gameBucks);
		assertFalse(waiting.isFishBlinking());
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		GameHarness.run(() -> false, 300);
		assertFalse(DialogManager.getInstance().isShowing());

		// speed-up: the time left goes for the speed-up price, and the bubble blinks
		UserManager.getInstance().updateGameBucks(20);
		long bucks = UserManager.getInstance().gameBucks;
		drawFrame(game);
		lift(waiting);
		assertTrue(ReadyPopup.getInstance().isShowing());
		GameHarness.tap(ReadyPopup.getInstance().getSpeedUpButton());
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ConfirmSpeedupPopUp.getInstance().getSpeedUpYesButton());
		GameHarness.run(() -> false, 300);
		assertEquals(bucks - event.getSpeedUpPrice(), UserManager.getInstance().gameBucks);
		assertTrue(waiting.isFishBlinking());

		// guaranteed transform: its price taken, the Bubble Guppy becomes a Bubble Angel for its points
		long score = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore();
		drawFrame(game);
		lift(blinking);
		assertTrue(GuaranteeTransformPopup.getInstance().isShowing());
		GameHarness.tap(GuaranteeTransformPopup.getInstance().getGuaranteeTransformButton());
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ConfirmPowerpopPopUp.getInstance().getPowerPopYesButton());
		waitFor(() -> Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore() > score, 10);
		assertEquals(bucks - event.getSpeedUpPrice() - event.getGaurnteeTransformPrice(), UserManager.getInstance().gameBucks);
		assertEquals(score + event.getSpecialItem().get("Bubble Angel").getPoints(), Gapi.getInstance().getLeaderBoard().getCurrentUserDetails().getScore());
		waitFor(() -> !TankManager.getInstance().getAllFishes().contains(blinking), 10);
		List<Fish> fishes = TankManager.getInstance().getAllFishes();
		Fish angel = fishes.get(fishes.size() - 1);
		assertEquals("Bubble Angel", angel.getName());
		assertFalse(angel instanceof BubbleFish);
		assertTrue(fishes.contains(waiting));
	}

	/** Buys a Bubble Guppy in the special items store and places it where the finger lifts in the tank. */
	static BubbleFish buy(TapFishActivity game, int x) throws Exception {
		Dialog store = StoreManagerTest.openStore(game);
		StoreManagerTest.click(store, "Special Event Items");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Bubble Guppy"));
		GameHarness.run(() -> false, 500);
		int before = TankManager.getInstance().getAllFishes().size();
		View tank = game.getGameView();
		long t = SystemClock.uptimeMillis();
		tank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		tank.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 300, 0));
		GameHarness.frames();
		waitFor(() -> TankManager.getInstance().getAllFishes().size() > before, 10);
		// (buying gives XP: the level-up notice is closed)
		GameHarness.run(() -> false, 500);
		for (Dialog d = GameHarness.shownDialogWith(R.id.OkButton); d != null; d = GameHarness.shownDialogWith(R.id.OkButton)) {
			GameHarness.tap(d.findViewById(R.id.OkButton));
			GameHarness.run(() -> false, 300);
		}
		List<Fish> fishes = TankManager.getInstance().getAllFishes();
		return (BubbleFish) fishes.get(fishes.size() - 1);
	}
}
