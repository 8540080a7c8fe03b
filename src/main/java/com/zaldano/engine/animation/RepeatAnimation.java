/*
 * Runs a wrapped animation again and again, rewinding it with reset each time it reports finished,
 * and ends itself after repeatCount completions unless set to repeat forever. Drawing, bounds,
 * position and reposition calls are forwarded to the wrapped animation, and setSprite passes the
 * sprite down so both share it. The wrapper's own listener gets start and end events typed as a
 * repeat animation, apart from any events of the wrapped animation.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.common.EngineGameConstants;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.sprites.Sprite;

public class RepeatAnimation extends Animation {
	//=========================================================
	// FIELDS
	//=========================================================
	protected Animation animation = null;
	private int repeatCount = 0;
	/**
	 * Completed runs so far; cleared by reset and onStart, and incremented each time the wrapped
	 * animation finishes.
	 */
	private int count = 0;
	protected boolean isUpdated = false; // check if onDraw was first called on update
	
	//=========================================================
	// CONSTRUCTERS
	//=========================================================	
	public RepeatAnimation(Animation animation, int repeatCount) {
		// Time 0 and updateSprite true go to the base; the repetition itself is counted in update.
		super(0, true);
		this.animation = animation;
		this.repeatCount = repeatCount;
		reset();
	}

	public RepeatAnimation(Animation animation) {
		this(animation, EngineGameConstants.REPEAT_FOREVER);
	}
	
	//=========================================================
	// METHODS
	//=========================================================
	@Override
	public void reset() {
		this.started = false;
		this.finished = false;
		this.count = 0;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(this.isUpdated == false) {
			return;
		}
		if(canvas == null) {
			return;
		}
		this.animation.onDraw(canvas);
	}

	@Override
	public void update(float ms) {
		this.isUpdated = true;
		if(this.started == false) {
			onStart();
		}
		
		// A finished inner run is counted and rewound before this update's end check, so with
		// repeatCount 2 the second finish ends the wrapper at once, without updating the inner
		// animation that frame; repeatCount 0 ends it on the first update.
		if(this.animation.isFinished() == true) {
			this.count++;
			this.animation.reset();
		}

		// a repeat count of -1 repeats forever
		if(this.count == this.repeatCount && this.repeatCount != EngineGameConstants.REPEAT_FOREVER) {
			onEnd();
		} else {
			this.animation.update(ms);
		}
	}
	
	@Override
	public Polygon getPolygon() {
		return this.animation.getPolygon();
	}

	@Override
	public Rect getRect() {
		return this.animation.getRect();
	}

	@Override
	public void onEnd() {
		this.finished = true;
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setType(EngineGameConstants.REPEAT_ANIMATION);
			ae.setSprite(this.sprite);
			this.animationListener.onEnd(ae);
		}
	}
	
	@Override
	public void onStart() {
		this.started = true;
		this.finished = false;
		// Starting again clears the run count, so a wrapper reused after reset counts its repeats
		// from zero.
		this.count = 0;
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setType(EngineGameConstants.REPEAT_ANIMATION);
			ae.setSprite(this.sprite);
			this.animationListener.onStart(ae);
		}
	}

	@Override
	public void onDestroy() {
		// The wrapped animation is destroyed and dropped; the reposition methods null-check it, so
		// they can still be called afterwards.
		if(this.bitmap != null) {
			this.bitmap = null;
		}
		this.animation.onDestroy();
		this.animation = null;
	}
	
	@Override
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
		// The wrapped animation needs the same sprite for its position and scale lookups.
		this.animation.setSprite(sprite);
	}
	
	@Override
	public float getCurrentX() {
		return this.animation.getCurrentX();
	}

	@Override
	public float getCurrentY() {
		return this.animation.getCurrentY();
	}

	@Override
	public float getWorldX() {
		return this.animation.getWorldX();
	}

	@Override
	public float getWorldY() {
		return this.animation.getWorldY();
	}
	
	@Override
	public Bitmap getCurrentBitmap() {
		return this.animation.getCurrentBitmap();
	}
	
	@Override
	public void preRepositionXY(float ratio) {
		if(this.animation != null) {
			this.animation.preRepositionXY(ratio);
		}
	}

	@Override
	public void preRepositionX(float ratio) {
		if(this.animation != null) {
			this.animation.preRepositionX(ratio);
		}
	}

	@Override
	public void preRepositionY(float ratio) {
		if(this.animation != null) {
			this.animation.preRepositionY(ratio);
		}
	}

	@Override
	public void postRepositionXY(float ratio) {
		if(this.animation != null) {
			this.animation.postRepositionXY(ratio);
		}
	}

	@Override
	public void postRepositionX(float ratio) {
		if(this.animation != null) {
			this.animation.postRepositionX(ratio);
		}
	}

	@Override
	public void postRepositionY(float ratio) {
		if(this.animation != null) {
			this.animation.postRepositionY(ratio);
		}
	}
}
