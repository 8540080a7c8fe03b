/*
 * Provides the tutorial's animations: a looping five-frame tapping finger, a finger that bounces
 * in a chosen direction, heart confetti, and a fish that swims across the screen and back while
 * taps on a blocking layer are tested against its estimated position. The static helpers need no
 * instance. The sell-fish animation is per instance: its touch listener and animation listener
 * share anim, fishAnimation, timeAtStartAnim and touchDetactor. The static
 * tutorialAnimationRepeatIterator records which leg the fish is on. initHeartConfetti must run
 * before startHeartConfetti, because confetti stays null until then.
 */
package com.zaldano.dreamfishseasons.tutorial.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.tutorial.SellTutorial;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

import java.util.Date;

/**
 * Class just an utility that contains common Tutorial Animations used in various
 * tutorial steps
 * 
 */

public class TutorialAnimations {

	/**
	 * Created only by initHeartConfetti and reused by every later startHeartConfetti call.
	 */
	static HeartsConfetti confetti;
	public enum Direction{
		LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, BOTTOM_DOWN, LEFT_STRAIGHT
	};
	
	/**
	 * 0 while the fish swims outward and 1 on its way back; static, so it is shared by all
	 * instances.
	 */
	public static int tutorialAnimationRepeatIterator = 0;
	/**
	 * Set on the first tap that hits the fish; nothing in this class clears it, so at most one hit
	 * is reported per instance.
	 */
	private boolean touchDetactor = false;
	private AnimationDrawable fishAnimation = null;
	private TranslateAnimation anim = null;
	private long timeAtStartAnim;
	/**
	 * Length of one leg of the swim in milliseconds; the touch test also divides elapsed time by
	 * it.
	 */
	private int sellFishAnimationTime = 25000;
	
	/**
	 * static method to initialize heart confetti
	 */
	public static void initHeartConfetti() {
		confetti = new HeartsConfetti(
				TextureManager.getInstance().getBitmap("heart_confetti"));
		confetti.addHearts();
	}
	
	/**
	 * Display the animation of finger that is tapping
	 * 
	 * @param image
	 * @return the started frame animation
	 */
	public static AnimationDrawable tappingFingerAnimation(ImageView image,
			Animation.AnimationListener listner) {
		// Five frames of 500 ms each give a 2.5 second cycle that loops because one-shot is off.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance()
				.getBitmap("tappingfinger01")), 500);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance()
				.getBitmap("tappingfinger02")), 500);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance()
				.getBitmap("tappingfinger03")), 500);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance()
				.getBitmap("tappingfinger04")), 500);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance()
				.getBitmap("tappingfinger05")), 500);
		// lets repeat animation
		animation.setOneShot(false);
		// The frames go in as the background, so any source image already set on the ImageView is
		// kept.
		image.setBackgroundDrawable(animation);

		final AnimationDrawable finalAnimation = animation;
		// Starting is queued on the view's message queue instead of called directly, and the
		// caller gets the drawable back so it can stop the loop.
		image.post(new Runnable() {
			@Override
			public void run() {
				finalAnimation.start();
			}
		});
		return finalAnimation;
	}
	
	/**
	 * start Heart Confetti animation
	 */
	public static void startHeartConfetti() {
		confetti.resetAnimation();
	}
	
	/**
	 * Animation of a finger moving back and forth in the given direction
	 * @param finger
	 * @param type
	 */
	public static void fingerPointingAnimation(final ImageView finger, TutorialAnimations.Direction type) {

		float deltaX = 0;
		float deltaY = 0;
		// Both offsets scale with the screen; for example, a 1000 by 600 screen gives a horizontal
		// step of 25 px and a vertical step of 30 px.
		float screenWidth = GameUIManager.screenWidth;
		float screenHight = GameUIManager.screenHeight;
		switch (type) {
		case LEFT:
			deltaX = -(screenWidth * 0.025f);
			deltaY = 0;
			break;
		case RIGHT:
			deltaX = (screenWidth * 0.025f);
			deltaY = 0;
			break;
		case TOP:
			deltaX = 0;
			deltaY = -(screenHight * 0.05f);
			break;
		case BOTTOM:
			deltaX = 0;
			deltaY = (screenHight * 0.05f);
			break;
		case LEFT_TOP:
			deltaX = (-(screenWidth * 0.025f));
			deltaY = (-(screenHight * 0.05f));
			break;
		case LEFT_BOTTOM:
			deltaX = (-(screenWidth * 0.025f));
			deltaY = ((screenHight * 0.05f));
			break;
		case RIGHT_TOP:
			deltaX = ((screenWidth * 0.025f));
			deltaY = (-(screenHight * 0.05f));
			break;
		case RIGHT_BOTTOM:
			deltaX = ((screenWidth * 0.025f));
			deltaY = ((screenHight * 0.05f));
			break;
		// These two directions, like the default, leave both deltas at zero, so the translation
		// has no offset.
		case BOTTOM_DOWN:
			break;
		case LEFT_STRAIGHT:
			break;
		default:
			break;
		}

		final TranslateAnimation anim = new TranslateAnimation(
				0, deltaX, 0,
				deltaY);

		// Each 200 ms pass is replayed in reverse without end, so the finger moves out and back
		// continuously.
		anim.setDuration(200);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);

		finger.post(new Runnable() {
			@Override
			public void run() {
				finger.startAnimation(anim);
			}
		});
	}
	
	
	/**
	 * Animation for fish that is moving from left to right
	 * @param fish
	 * @param blockingLayer
	 * @param tutContext
	 */
	public void sellFishMovingAnimation(final ImageView fish,
			RelativeLayout blockingLayer,final SellTutorial tutContext) {

		// Get the screen Size
		float screenWidth = GameUIManager.screenWidth;
		float screenHeight = GameUIManager.screenHeight;;
		// Screen width minus 60 times the aspect ratio; for example, 1280 by 720 gives 1280 -
		// 106.7 = 1173.3 px of travel.
		float maxDestination = (screenWidth- (((screenWidth/screenHeight) * 60.0f)));
		final TapFishBaseActivity tfActivity = TapFishBaseActivity.getActivity();
		ViewGroup.MarginLayoutParams fishLinearParams = (ViewGroup.MarginLayoutParams) fish
				.getLayoutParams();

		blockingLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the exit dialog is up, taps are consumed and no hit test is done.
				if (tutContext.isExitTutorialDialogShown()) {
					return true;
				}
				float x = event.getX();
				float y = event.getY();
				long currentTime = (new Date()).getTime();
				double diffInTime = (double)currentTime - timeAtStartAnim;
				// Elapsed time since the current leg started, as a fraction of one leg; for
				// example, 10000 ms gives 0.4.
				double percentage = diffInTime/sellFishAnimationTime;
				
				double currentX;
				// Outward, the fish is at max * fraction (1173.3 * 0.4 = 469.3); on the return leg
				// it is at max * (1 - fraction), which is 704 px.
				if(tutorialAnimationRepeatIterator == 0){
					currentX = maxDestination*percentage;
				}else{
					currentX = maxDestination*(1.0 - percentage);
				}
				// Compares the tap with a box that is the fish's width and height, placed at the
				// estimated x and at the fish's top margin.
				if (touchDetactor == false &&
						currentX <= x && x <= (fish.getWidth() + currentX)
						&& fishLinearParams.topMargin <= y
						&& y <= (fishLinearParams.topMargin + fish.getHeight()))
				{
					anim.cancel();
					touchDetactor = true;	
					if (TutorialController.getInstance().getCurrentStep() != null) {
						TutorialController.getInstance().getCurrentStep().SellTutorialFishTouched(currentX);
					}
				}
				
				// Returns false so the event is not consumed and the view's own touch handling
				// still runs.
				return false;
			}
		});
		// Moves the fish sideways by maxDestination and keeps y fixed.
		anim = new TranslateAnimation(
				fish.getLeft(), fish.getLeft() + maxDestination, fish.getTop(),
				fish.getTop());

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				fishAnimation = tfActivity.startAnimationFromDrawableImages(
						fish, "fishanimation01_flip",
						"fishanimation02_flip", "fishanimation03_flip",
						120, false);
				// This timestamp is the zero point for the touch listener's position estimate.
				timeAtStartAnim = (new Date()).getTime();
				if (TutorialController.getInstance().getCurrentStep() != null) {
					TutorialController.getInstance().getCurrentStep().bubbleDialogAnimationShow();
				}
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				timeAtStartAnim = (new Date()).getTime();
				// Switches between legs 0 and 1. The outward leg shows the flipped frames and the
				// return leg shows the normal ones.
				tutorialAnimationRepeatIterator = (tutorialAnimationRepeatIterator + 1) % 2;
				if (tutorialAnimationRepeatIterator == 0)  {
					fishAnimation = tfActivity.startAnimationFromDrawableImages(
							fish, "fishanimation01_flip",
							"fishanimation02_flip", "fishanimation03_flip",
							120, false);
				} else {
					fishAnimation = tfActivity.startAnimationFromDrawableImages(
							fish, "fishanimation01", "fishanimation02",
							"fishanimation03", 120, false);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fish.clearAnimation();
				// Everything is released only when a frame animation exists, so anim is cleared
				// only then too.
				fish.destroyDrawingCache();
				if (fishAnimation != null) {
					fishAnimation.stop();
					fishAnimation = null;
					anim = null;
				}
			}
		});

		// Shares the 25-second leg length with the touch estimate, so the two match.
		anim.setDuration(sellFishAnimationTime);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);

		fish.post(new Runnable() {
			@Override
			public void run() {
				fish.startAnimation(anim);
			}
		});
	}

}// End of Class TutorialAnimations
