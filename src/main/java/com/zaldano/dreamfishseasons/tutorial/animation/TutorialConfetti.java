/*
 * Plays a burst of heart sprites: addHearts builds 30 sprites from one bitmap and adds them to
 * this layer. Each sprite follows its own curve, set by a start point, an end point and two
 * control points, from just above the screen centre down to the bottom edge. The 20th animation
 * carries a listener. When that curve ends, the listener turns off the static hearts flag, hides
 * this layer, clears AnimationsManager.heartsLayer, runs the stored callback and posts a tutorial
 * message to the main thread. resetAnimation shows the layer again and calls addHearts to replay
 * the effect, and hideAnimation is the teardown the listener uses.
 */
package com.zaldano.dreamfishseasons.tutorial.animation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.engine.animation.CurveAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.concurrent.Callable;

/**
 * A Layer whose children are the heart sprites; the inherited add and setVisible decide which
 * sprites it holds and whether it is shown.
 */
public class TutorialConfetti extends Layer {

	/**
	 * Shared by every sprite addHearts creates, so all 30 draw the same image.
	 */
	private Bitmap bitmap = null;
	/**
	 * Read when the end listener fires, not when addHearts runs, so a setCallback made after the
	 * effect has started still decides what runs at the end; null skips the call.
	 */
	private Callable<Void> callback;
	/**
	 * Starts at -1 and changes only through setType; the class itself only stores and returns it.
	 */
	private int type = -1;

	/**
	 * Only stores its arguments; no sprite exists until addHearts or resetAnimation is called.
	 */
	public TutorialConfetti(Bitmap bitmap, Callable<Void> onComplete) {
		this.bitmap = bitmap;
		this.callback = onComplete;
	}
	public void setCallback(Callable<Void> c) {
		callback = c;
	}
	public Callable<Void> getCallback() {
		return callback;
	}
	
	/**
	 * Appends 30 sprites to this layer, each with its own curve, and attaches the completion
	 * listener to the 20th. It removes no earlier sprites, so each call adds another full set. The
	 * same four Point objects are passed to every CurveAnimation and are reassigned before each
	 * one is built; only _start keeps its value throughout.
	 */
	public void addHearts() {
		
		Sprite sprite = null;
		CurveAnimation anim = null;

		// _start is filled in once below; _end, _control1 and _control2 are overwritten for each
		// of the 30 curves.
		Point _start = new Point();
		Point _control1 = new Point();
		Point _control2 = new Point();
		Point _end = new Point(0, 0);

		// Per-curve duration handed to CurveAnimation; it is changed before every curve, and the
		// values used range from 39 to 198.
		int _duration = 50;

		// Horizontal centre; here the division happens before the int cast, unlike the end and
		// control x values below, which cast first and then use integer arithmetic.
		_start.x = (int) (GameUIManager.screenWidth / 2);

		// 50 pixels above the vertical centre, so each curve starts higher than the screenHeight /
		// 2 at which its sprite is constructed.
		_start.y = (int) (GameUIManager.screenHeight / 2) - 50;

		// End x values are fractions of the width in sixtieths. The cast binds to screenWidth
		// alone, then the int multiply and divide truncate: a width of 1000 gives 1000 * 10 / 60 =
		// 166. Every curve sets its end y to the screen height, the bottom edge.
		_end.x = (int) GameUIManager.screenWidth * 10 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		// Control x values scale with the width, but control y values are fixed pixel offsets from
		// the top and do not scale with the height. For a width of 1080, this pair gives (450, 0)
		// and (216, 50).
		_control1.x = (int) GameUIManager.screenWidth * 25 / 60;
		_control1.y = 0;
		_control2.x = (int) GameUIManager.screenWidth * 12 / 60;
		_control2.y = 50;

		// Constructed at the exact screen centre; the last argument is 0 for every sprite.
		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		// Every sprite gets scale 1.0 and speed 3, so only the curve points and duration set them
		// apart.
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		// Adding makes the sprite part of this layer; the sequence of setting points, creating the
		// sprite, starting its animation and adding it repeats for each remaining curve.
		add(sprite);

		// Second curve: the same steps with a new end, new controls and a new duration; each block
		// from here on is a self-contained copy of the first.
		_duration = 102;

		_end.x = (int) GameUIManager.screenWidth * 13 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 21 / 60;
		_control1.y = 20;
		_control2.x = (int) GameUIManager.screenWidth * 17 / 60;
		_control2.y = 130;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 53;

		_end.x = (int) GameUIManager.screenWidth * 11 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 27 / 60;
		// Negative control y values lie above the top edge of the screen.
		_control1.y = -30;
		_control2.x = (int) GameUIManager.screenWidth * 14 / 60;
		_control2.y = 50;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 75;

		_end.x = (int) GameUIManager.screenWidth * 17 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 27 / 60;
		_control1.y = 30;
		_control2.x = (int) GameUIManager.screenWidth * 19 / 60;
		_control2.y = 150;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 87;

		_end.x = (int) GameUIManager.screenWidth * 17 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 26 / 60;
		_control1.y = 150;
		_control2.x = (int) GameUIManager.screenWidth * 24 / 60;
		_control2.y = 250;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 93;

		_end.x = (int) GameUIManager.screenWidth * 9 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 17 / 60;
		_control1.y = -40;
		_control2.x = (int) GameUIManager.screenWidth * 11 / 60;
		_control2.y = 100;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 73;

		_end.x = (int) GameUIManager.screenWidth * 17 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 25 / 60;
		_control1.y = 30;
		_control2.x = (int) GameUIManager.screenWidth * 19 / 60;
		_control2.y = 120;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 83;

		_end.x = (int) GameUIManager.screenWidth * 18 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 27 / 60;
		_control1.y = 40;
		_control2.x = (int) GameUIManager.screenWidth * 21 / 60;
		_control2.y = 90;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 55;

		_end.x = (int) GameUIManager.screenWidth * 19 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = 250;
		_control2.x = (int) GameUIManager.screenWidth * 25 / 60;
		_control2.y = -40;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 88;

		_end.x = (int) GameUIManager.screenWidth * 17 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 27 / 60;
		_control1.y = 160;
		_control2.x = (int) GameUIManager.screenWidth * 23 / 60;
		_control2.y = 85;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 66;

		// From this 11th curve through the 20th, end x values lie right of centre, from 33/60 to
		// 52/60 of the width, while the first ten ended between 9/60 and 19/60.
		_end.x = (int) GameUIManager.screenWidth * 33 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = -5;
		_control2.x = (int) GameUIManager.screenWidth * 31 / 60;
		_control2.y = 37;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 81;

		_end.x = (int) GameUIManager.screenWidth * 43 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 32 / 60;
		_control1.y = -5;
		_control2.x = (int) GameUIManager.screenWidth * 39 / 60;
		_control2.y = 46;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 39;

		_end.x = (int) GameUIManager.screenWidth * 47 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 37 / 60;
		_control1.y = 22;
		_control2.x = (int) GameUIManager.screenWidth * 41 / 60;
		_control2.y = 137;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 74;

		_end.x = (int) GameUIManager.screenWidth * 48 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 32 / 60;
		_control1.y = -4;
		_control2.x = (int) GameUIManager.screenWidth * 43 / 60;
		_control2.y = 91;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 63;

		_end.x = (int) GameUIManager.screenWidth * 43 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 39 / 60;
		_control1.y = 38;
		_control2.x = (int) GameUIManager.screenWidth * 40 / 60;
		_control2.y = -31;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 78;

		_end.x = (int) GameUIManager.screenWidth * 50 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = 120;
		_control2.x = (int) GameUIManager.screenWidth * 47 / 60;
		_control2.y = 26;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 87;

		_end.x = (int) GameUIManager.screenWidth * 52 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 38 / 60;
		_control1.y = -25;
		_control2.x = (int) GameUIManager.screenWidth * 49 / 60;
		_control2.y = 139;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 63;

		_end.x = (int) GameUIManager.screenWidth * 39 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 33 / 60;
		_control1.y = 28;
		_control2.x = (int) GameUIManager.screenWidth * 35 / 60;
		_control2.y = 175;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 96;

		_end.x = (int) GameUIManager.screenWidth * 35 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = 5;
		_control2.x = (int) GameUIManager.screenWidth * 33 / 60;
		_control2.y = 137;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		// The 20th curve. Its duration of 198 is the largest used, shared only with the 26th, and
		// its animation is the only one given a listener.
		_duration = 198;

		_end.x = (int) GameUIManager.screenWidth * 43 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 31 / 60;
		_control1.y = -6;
		_control2.x = (int) GameUIManager.screenWidth * 39 / 60;
		_control2.y = 26;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		// The end of this curve finishes the whole effect
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent event) {
			}

			@Override
			public void onEnd(final AnimationEvent event) {
				
				// Posting to the main looper runs the tutorial call on the main thread whatever
				// thread delivers onEnd; because the call is queued, it runs after the rest of
				// onEnd, including the callback.
				Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
					public void run() {
						// Despite the blank lines, the if covers only the showFishLoveEndMessage
						// call. The step is checked when the runnable runs, so the message appears
						// only if the tutorial is still at FishInLoveStep then.
						if(TutorialController.getInstance().tutorialCurrentStep() == TutorialController.TutorialStep.FishInLoveStep.value)
							
						TutorialController.getInstance().showFishLoveEndMessage();
						
					}
				});

				// Static flag on AnimationsManager, switched off each time this listener's curve
				// ends.
				AnimationsManager.showHearts = false;
				// Hiding and clearing happen before the callback, so the callback runs with the
				// effect already torn down.
				hideAnimation();
				
				// The field is read at this moment. Any exception from call, checked or unchecked,
				// is logged, and onEnd still returns normally.
				if(callback != null) {
					try {
						callback.call();
					} catch (Exception e) {
						GapiLog.e("onEnd(TutorialConffeti)", e);
						// Inside the anonymous listener, this.getClass() gives the listener's
						// class, not TutorialConfetti.
						GapiLog.e(this.getClass().getName(), e);
					}
				}
			}
		});

		// The listener is attached before the sprite is added; none of the ten curves after this
		// one get a listener.
		add(sprite);

		// Curves 21 to 30 use durations from 114 to 198. The first five end between 15/60 and
		// 24/60 of the width, and the last five between 33/60 and 48/60.
		_duration = 120;

		_end.x = (int) GameUIManager.screenWidth * 20 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 28 / 60;
		_control1.y = 50;
		_control2.x = (int) GameUIManager.screenWidth * 23 / 60;
		_control2.y = 0;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 127;

		_end.x = (int) GameUIManager.screenWidth * 15 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 25 / 60;
		_control1.y = 4;
		_control2.x = (int) GameUIManager.screenWidth * 17 / 60;
		_control2.y = 6;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 180;

		_end.x = (int) GameUIManager.screenWidth * 23 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 27 / 60;
		_control1.y = 15;
		_control2.x = (int) GameUIManager.screenWidth * 21 / 60;
		_control2.y = 55;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 114;

		_end.x = (int) GameUIManager.screenWidth * 17 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 29 / 60;
		_control1.y = -22;
		_control2.x = (int) GameUIManager.screenWidth * 25 / 60;
		_control2.y = 28;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 174;

		_end.x = (int) GameUIManager.screenWidth * 24 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = 4;
		_control2.x = (int) GameUIManager.screenWidth * 27 / 60;
		_control2.y = -27;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 198;

		_end.x = (int) GameUIManager.screenWidth * 33 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 31 / 60;
		_control1.y = 115;
		_control2.x = (int) GameUIManager.screenWidth * 33 / 60;
		_control2.y = 5;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 137;

		_end.x = (int) GameUIManager.screenWidth * 37 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 30 / 60;
		_control1.y = 19;
		_control2.x = (int) GameUIManager.screenWidth * 35 / 60;
		_control2.y = 23;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 172;

		_end.x = (int) GameUIManager.screenWidth * 40 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 34 / 60;
		_control1.y = -21;
		_control2.x = (int) GameUIManager.screenWidth * 38 / 60;
		_control2.y = 48;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 144;

		_end.x = (int) GameUIManager.screenWidth * 42 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 37 / 60;
		_control1.y = 6;
		_control2.x = (int) GameUIManager.screenWidth * 39 / 60;
		_control2.y = -39;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		add(sprite);

		_duration = 131;

		_end.x = (int) GameUIManager.screenWidth * 48 / 60;
		_end.y = (int) GameUIManager.screenHeight;

		_control1.x = (int) GameUIManager.screenWidth * 39 / 60;
		_control1.y = 105;
		_control2.x = (int) GameUIManager.screenWidth * 44 / 60;
		_control2.y = 100;

		sprite = new Sprite(bitmap, GameUIManager.screenWidth / 2,
				GameUIManager.screenHeight / 2, 0);

		sprite.setScale(1.0f);
		sprite.setSpeed(3);
		anim = new CurveAnimation(_start, _end, _control1, _control2, _duration,
				true);

		sprite.startAnimation(anim);

		// Last sprite; after this the layer holds 30 more sprites than before the call.
		add(sprite);
		
	}
	
	/**
	 * Replays the effect: makes the layer visible again, since hideAnimation left it hidden, then
	 * builds a fresh set of 30 sprites without removing any added by an earlier call.
	 */
	public void resetAnimation() {
		
		setVisible(true);
		
		addHearts();
		
	}

	/**
	 * Used by the end listener and callable directly; it only hides this layer and clears
	 * AnimationsManager.heartsLayer, and calls nothing on the sprites or their animations itself.
	 */
	public void hideAnimation() {
		
		setVisible(false);
		
		// The null check lets hiding proceed when AnimationsManager has no hearts layer assigned.
		if(AnimationsManager.heartsLayer != null)
			AnimationsManager.heartsLayer.clear();
		
	}
	/**
	 * Plain accessors for type; the animation code never consults it.
	 */
	public int getType() { return type; }
	public void setType(int t) { type = t; }
	
}
