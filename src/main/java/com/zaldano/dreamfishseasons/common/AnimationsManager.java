/*
 * Runs the game's visual effects: floating text, star and heart confetti, point stars and a screen
 * flash. The layers and flags are static, so every instance shares them; code elsewhere can create
 * a fresh manager and still reach the layers that initAnimationsManager built. Call
 * initAnimationsManager first, because until then the draw, update and reset methods find null
 * layers and do nothing. Starting an effect resets its layer and raises its show flag, while the
 * draw and update methods only forward to whichever layers exist.
 */
package com.zaldano.dreamfishseasons.common;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.showerableItem.ShowerLayer;
import com.zaldano.dreamfishseasons.starlayer.PointStarLayer;
import com.zaldano.dreamfishseasons.starlayer.StarLayer;
import com.zaldano.dreamfishseasons.tutorial.animation.HeartsConfetti;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.text.Text;

/**
 * 
 * AnimationsManager for start Animations , show stars layer , show hearts animation and
 * show any text animation on Canvas
 * 
 */
public class AnimationsManager {
	
	/**
	 * These codes are compared with the confetti type's integer in runConfetti: 0 starts stars, 1
	 * starts hearts, and any other value starts nothing.
	 */
	private final int STAR_ANIMATION = 0;
	private final int HEARTS_ANIMATION = 1;

	/**
	 * Static and shared by every instance; these start null and are set by initAnimationsManager,
	 * except pointStarLayer, which StartPointStarAnimation creates.
	 */
	public static StarLayer starLayer = null;
	public static HeartsConfetti heartsLayer = null;
	public static ShowerLayer showerLayer = null;
	public static PointStarLayer pointStarLayer = null;

	/**
	 * The start methods in this class set these to true; setStarsShowing is the only method here
	 * that can set one back to false.
	 */
	public static boolean showStars = false;
	public static boolean showHearts = false;
	public static boolean showPointStars = false;
	public static boolean isCoinsAnim = false;
	public static boolean isBuckAnim = false;
	/**
	 * 
	 * This method show every text animations on Canvas
	 * 
	 */
	public void showTextAnimation(String text, float startx, float starty,
			float endx, float endy, int textSize, int textColor) {
		Text tankfullText = new Text(text, startx, starty);
		tankfullText.setColor(textColor);
		// The size is scaled by the horizontal aspect ratio and truncated, so a ratio of 1.5 with
		// textSize 20 gives 30.
		tankfullText.setTextSize((int)(GameUIManager.getAspectRatioX() *textSize));
		tankfullText.setTypeface(new GameUIManager().getFontTypeFace());
		TranslateAnimation tankfullTextAnimation = new TranslateAnimation(startx, starty, endx, endy);
		// When the move finishes, the text is hidden and taken out of the tank's text layer, so
		// finished messages do not pile up in that layer.
		tankfullTextAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {

			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {
				animationEvent.getText().setVisible(false);
				TankManager.getInstance().removeFromTextLayer(animationEvent.getText());
			}
		});
		tankfullText.startAnimation(tankfullTextAnimation);
		TankManager.getInstance().addInTextLayer(tankfullText);
	}

	/**
	 * This method draw star layer on Canvas
	 * 
	 * @param canvas
	 */
	public void drawStars(Canvas canvas) {
		// The null check lets drawing run before initAnimationsManager without failing.
		if (starLayer!=null) {
			starLayer.onDraw(canvas);
		}
	}

	/**
	 * This method draw Hearts layer on Canvas.
	 * 
	 * @param canvas
	 */
	public void drawHearts(Canvas canvas) {
		if (heartsLayer!=null) {
			heartsLayer.onDraw(canvas);
		}
	}

	/**
	 * This method return current status of stars animation.
	 * 
	 * @return
	 */
	public boolean starsShowing() {
		return showStars;
	}

	/**
	 * This method set show status of star animation.
	 */
	public void setStarsShowing(boolean starsShowing) {
		showStars = starsShowing;
	}

	/**
	 * This method update star layers.
	 */
	public void updateStars(long deltaTime) {
		if (starLayer != null) {
			starLayer.update(deltaTime);
		}
	}

	/**
	 * The heart layer gets its bitmap from TextureManager under the key "heart_confetti"; the
	 * point star layer is not made here.
	 */
	public void initAnimationsManager() {
		starLayer = new StarLayer();
		heartsLayer = new HeartsConfetti(TextureManager.getInstance().getBitmap("heart_confetti"));
		showerLayer = new ShowerLayer();
	}

	/**
	 * This method update hearts layers.
	 */
	public void updateHearts(long deltaTime) {
		if (heartsLayer != null) {
			heartsLayer.update(deltaTime);
		}
	}
	
	/**
	 * Each call throws away any earlier point star layer and builds a new one with stars at the
	 * given point, then resets it and raises the show flag.
	 */
	public void StartPointStarAnimation (Point point){
		pointStarLayer = new PointStarLayer();
		pointStarLayer.addStars(point);
		resetPointStars();
		showPointStars = true;
	}
	public void drawPointStars(Canvas canvas) {
		if (pointStarLayer!=null) {
			pointStarLayer.onDraw(canvas);
		}
	}
	public void resetPointStars() {
		if (pointStarLayer!= null) {
			pointStarLayer.resetStars();
		}
	}
	public void updatePointStars(long deltaTime) {
		if (pointStarLayer != null) {
			pointStarLayer.update(deltaTime);
		}
	}
	/**
	 * 
	 * Manage confetti animation like Hearts and Star
	 * 
	 * @param type
	 */
	public void startConfetti(TapFishConstant.confettiAnimationType type) {
		// The enum's integer value picks the effect in runConfetti.
		runConfetti(type.getConfettiAnimationType());
	}

	/**
	 * 
	 * Run confetti animation like Hearts and Star
	 * 
	 * @param type
	 */
	private void runConfetti(int type) {
		if (type == STAR_ANIMATION) {
			startStarAnimation();
		} else if (type == HEARTS_ANIMATION) {
			startHeartsAnimation();
		}
	}

	/**
	 * Start Star animation
	 */
	private void startStarAnimation() {
		// The layer is reset before the flag is raised, so each start plays from the beginning and
		// never resumes an unfinished run.
		resetStars();
		setStarsShowing(true);
	}

	/**
	 * Reset Current Star animation
	 */
	private void resetStars() {
		if (starLayer != null) {
			starLayer.resetStars();
		}
	}

	/**
	 * Start Hearts or confetti animation
	 */
	private void startHeartsAnimation() {
		resetHearts();
		showHearts = true;
	}

	/**
	 * Reset Hearts or confetti animation
	 */
	private void resetHearts() {
		if (heartsLayer != null) {
			heartsLayer.resetAnimation();
		}
	}
	
	/**
	 * 
	 * Screen blitz Animation
	 * @param mainContainer
	 */
	 public void screenShotAnim(final RelativeLayout mainContainer) {
		 // The flash panel is shown and the main container hidden; the panel then fades from 0.5
		 // to 0 alpha over 200 ms with a camera click at the start, and onAnimationEnd swaps the
		 // two back.
		 final FrameLayout pnlFlash = TapFishActivity.getActivity().pnlFlash;
		 pnlFlash.setVisibility(View.VISIBLE);
		 mainContainer.setVisibility(View.GONE);
	        AlphaAnimation alpha =new AlphaAnimation(0.5f , 0.0f); 
	        alpha.setDuration(200); 
	        alpha.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					TapFishSoundManager.getInstance().playTickSound(R.raw.camera_click);
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					pnlFlash.setVisibility(View.GONE);
					mainContainer.setVisibility(View.VISIBLE);
				}
	        });
	        pnlFlash.startAnimation(alpha);
	 }

}
