package com.zaldano.dreamfishseasons.tutorial;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tutorial.animation.Hand;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new player's first tank runs the whole tutorial, each step advancing on the player's action:
 * cleaning, feeding, love, selling, buying, breeding; its end saves tutorialcompleted, the
 * tutorial's transaction log (user row) and posts the game state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

	@Test
	public void firstTankRunsWholeTutorial() throws Exception {
		GameHarness.startServer();
		GameHarness.linkDataDir();
		TapFishActivity a = GameHarness.start();
		waitFor(() -> a.isLoadingDone && splashGone(a) && a.getGameView() != null, 60);
		// the surface a device gives the game view starts the game thread, which loads the tank and starts the tutorial
		a.getGameView().surfaceCreated(a.getGameView().getHolder());
		TutorialController tc = TutorialController.getInstance();
		waitFor(() -> tc.currentStep != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		assertTrue(tc.currentStep instanceof CleaningTutorial);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tutorialViewContainer).getVisibility());
		long coins = UserManager.getInstance().gameCoins;
		long bucks = UserManager.getInstance().gameBucks;
		String before = savedState();

		// cleaning: welcome bubble, tools, clean tool, swipe bubble, the swipe over the dirt, done bubble
		ok();
		GameHarness.tap(a.findViewById(R.id.tutorial_cleaning_toolButtonLayout));
		GameHarness.run(() -> false, 1000);
		touch(a.findViewById(R.id.tutorial_cleaning_cleanButtonGlowImage));
		ok();
		ViewGroup dirt = (ViewGroup) a.findViewById(R.id.dirtLayer);
		long t = SystemClock.uptimeMillis();
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		for (int i = 0; i < dirt.getChildCount(); i++) {
			View p = dirt.getChildAt(i);
			dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
					(p.getLeft() + p.getRight()) / 2f, (p.getTop() + p.getBottom()) / 2f, 0));
			GameHarness.run(() -> false, 100);
		}
		waitFor(() -> false, 2);
		dirt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		GameHarness.frames();
		ok();
		assertTrue(tc.currentStep instanceof FeedingTutorial);

		// feeding: tools, food tool, bubble, a tap that drops food for the hungry fish, done bubble
		GameHarness.tap(a.findViewById(R.id.tutorial_feeding_toolButtonLayout));
		GameHarness.run(() -> false, 1000);
		touch(a.findViewById(R.id.tutorial_fni_foodButtonGlowImage));
		ok();
		long end = System.currentTimeMillis() + 60000;
		while (tc.currentStep.subStepIndex < 5 && System.currentTimeMillis() < end) {
			for (Fish fish : TankManager.getInstance().getAllFishes()) {
				if (fish.fishState == 1 && fish.animationState != 2) {
					tap(a, fish.getCurrentX(), fish.getCurrentY() - 40);
				}
			}
			waitFor(() -> tc.currentStep.subStepIndex >= 5, 5);
		}
		ok();
		assertTrue(tc.currentStep instanceof FishInLoveTutorial);

		// love: tools, love tool; the hearts end with the done bubble
		GameHarness.tap(a.findViewById(R.id.tutorial_love_toolButtonLayout));
		GameHarness.run(() -> false, 1000);
		touch(a.findViewById(R.id.tutorial_fishinlove_foodButtonGlowImage));
		ok();
		assertTrue(tc.currentStep instanceof SellTutorial);

		// selling: tap the swimming fish; its popup's glowing sell button sells it
		java.lang.reflect.Field f = SellTutorial.class.getDeclaredField("sellFish");
		f.setAccessible(true);
		SellFish fish = (SellFish) f.get(tc.currentStep);
		View block = a.findViewById(R.id.tutorialViewContainer).findViewById(R.id.blockingLayer);
		waitFor(() -> fish.getX() > 20 && fish.getX() < 400, 30);
		// it swims on the game thread, which the host does not hold to a frame rate: tap it until the tap lands
		for (int i = 0; i < 200 && tc.currentStep.subStepIndex == 0; i++) {
			long t2 = SystemClock.uptimeMillis();
			float x = fish.getX() + fish.getWidth() / 2, y = fish.getY() + fish.getHeight() / 2;
			block.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, x, y, 0));
			block.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		waitFor(() -> GameHarness.shownDialogWith(R.id.tutorialSellGlowingButton) != null, 5);
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutorialSellGlowingButton).findViewById(R.id.tutorialSellGlowingButton));
		waitFor(() -> tc.currentStep.subStepIndex == 3, 10);
		ok();
		assertTrue(tc.currentStep instanceof BuyingTutorial);

		// buying: tools, fish-egg tool, the starter fish, its buy button, OK, a tap on the tank places it
		GameHarness.tap(a.findViewById(R.id.tutorial_buy_toolButtonLayout));
		waitFor(() -> a.findViewById(R.id.fishEggSliderButtonGlow) != null, 5);
		touch(a.findViewById(R.id.fishEggSliderButtonGlow));
		waitFor(() -> GameHarness.shownDialogWith(R.id.starterFishBtn) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.starterFishBtn).findViewById(R.id.starterFishBtn));
		waitFor(() -> GameHarness.shownDialogWith(R.id.tutorialBuyButton) != null, 20);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutorialBuyButton).findViewById(R.id.tutorialBuyButton));
		waitFor(() -> false, 2);
		ok();
		tap(a, 400, 200);
		waitFor(() -> tc.currentStep.subStepIndex == 5, 10);
		ok();
		assertTrue(tc.currentStep instanceof BreedingTutorial);

		// breeding: the lab, both fish, breed, speed up and its OK, move the baby, the closing bubble
		GameHarness.tap(a.findViewById(R.id.tutorial_breed_toolButtonLayout));
		waitFor(() -> GameHarness.shownDialogWith(R.id.tutBreedItemOneImage) != null, 20);
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutBreedItemOneImage).findViewById(R.id.tutBreedItemOneImage));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.tutBreedItemTwoImage).findViewById(R.id.tutBreedItemTwoImage));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(breedButton());
		waitFor(() -> tc.currentStep.subStepIndex == 6, 20);
		GameHarness.tap(breedButton());
		waitFor(() -> GameHarness.shownDialogWith(R.id.OkButton) != null, 5);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.OkButton).findViewById(R.id.OkButton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(breedButton());
		GameHarness.run(() -> false, 1000);
		assertEquals(9, tc.currentStep.subStepIndex);
		assertEquals("Tutorial done! You earned 5 FishBucks and 500 coins.", ok());

		// the end: saved as completed, the overlay gone, the log's user row saved and the game state posted
		assertTrue(TutorialController.getInstance().isTutorialComplete());
		assertTrue(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("tutorialcompleted", false));
		assertEquals(View.GONE, a.findViewById(R.id.tutorialViewContainer).getVisibility());
		// the log's user row: +1 feeding, +25 love, +15 sale, -10 purchase, and the finish reward (the stand-in's 500 coins, 5 bucks)
		assertEquals(coins + 1 + 25 + 15 - 10 + 500, TapFishDataHelper.getInstance().loadUser(false).getCoins());
		assertEquals(bucks + 5, TapFishDataHelper.getInstance().loadUser(false).getBucks());
		waitFor(() -> !savedState().equals(before), 10);
		assertTrue(savedState().contains("GameStates") && !savedState().equals(before));
	}

	/** A hand pointing up or down sweeps its 5% of the screen and back, and stays there. */
	@Test
	public void upAndDownHandsSweepAndReturn() throws Exception {
		BaseActivity.setContextForLiveWallpaper(RuntimeEnvironment.getApplication());
		for (TutorialAnimations.Direction d : new TutorialAnimations.Direction[] {TutorialAnimations.Direction.TOP,
				TutorialAnimations.Direction.BOTTOM, TutorialAnimations.Direction.LEFT_TOP, TutorialAnimations.Direction.LEFT_BOTTOM}) {
			Hand hand = new Hand(new android.graphics.Point(100, 200), d);
			java.lang.reflect.Field y = Hand.class.getDeclaredField("currentY");
			y.setAccessible(true);
			for (int i = 0; i < 500; i++) {
				hand.update(16f);
				assertTrue(d + " at " + y.get(hand), Math.abs((Float) y.get(hand) - 200) <= 0.1f * GameUIManager.screenHeight);
			}
		}
	}

	/**
	 * Taps the tutorial bubble's button once it shows and returns the bubble's text. The XP earned
	 * reaches level 2 on the way: the level-up message holds the bubble back until its OK is tapped.
	 */
	private static String ok() throws InterruptedException {
		waitFor(() -> button() != null || DialogManager.getInstance().isShowing(), 20);
		if (button() == null && DialogManager.getInstance().isShowing()) {
			GameHarness.tap(GameHarness.shownDialogWith(R.id.OkButton).findViewById(R.id.OkButton));
			waitFor(() -> button() != null, 20);
		}
		TextView text = (TextView) button().getRootView().findViewById(R.id.tutorial_text);
		String said = text == null ? null : text.getText().toString();
		GameHarness.tap(button());
		GameHarness.run(() -> false, 1000);
		return said;
	}

	private static View button() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				for (int id : new int[] {R.id.tutorial_button, R.id.tutorial_button2}) {
					View v = d.findViewById(id);
					if (v != null && v.isShown()) {
						return v;
					}
				}
			}
		}
		return null;
	}

	/** The tutorial's own breed button, laid over the lab's (which has the same id). */
	private static View breedButton() {
		return GameHarness.shownDialogWith(R.id.RelativeLayoutP).findViewById(R.id.RelativeLayoutP).findViewById(R.id.Button01);
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		GameHarness.run(() -> false, 1000);
	}

	private static void tap(TapFishActivity a, float x, float y) {
		View view = a.getGameView();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		GameHarness.run(() -> false, 300);
	}

	private static boolean splashGone(TapFishActivity a) {
		try {
			java.lang.reflect.Field f = com.zaldano.dreamfishseasons.TapFishBaseActivity.class.getDeclaredField("tapFishSplash");
			f.setAccessible(true);
			return f.get(a) == null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String savedState() {
		try (InputStream in = new URL(System.getProperty("gapi.server.url") + "/gameserver/getGameState?udid="
				+ GapiConfig.getInstance().udid + "&game=" + GapiConfig.getInstance().game).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
