package com.zaldano.engine.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.common.GameHandler;

/**
 * A string drawn on the game canvas with its own paint. The position is the baseline start in
 * world coordinates; while an animation runs, the animation moves and draws the text instead.
 */
public class Text implements GameHandler {

	private static final String tag = "Text";

	protected String text;

	protected float x;

	protected float y;

	protected float scaleX = 1;

	protected float scaleY = 1;

	//Speed multiplier used by the animations
	protected float speed = 1;

	//A hidden text is not drawn
	protected boolean visible = true;

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	//Animation in progress; it draws the text until it finishes
	protected Animation animation = null;

	public Text(String text, float x, float y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public String getText() {
		return text;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getSpeed() {
		return speed;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	//This will replace the animation even if there was one in progress.
	public void startAnimation(Animation anim) {
		synchronized (this) {
			try {
				if (animation != null && animation != anim) {
					animation.onDestroy();
				}
				animation = anim;
				animation.setText(this);
			} catch (Exception e) {
				GapiLog.e(tag, e);
			}
		}
	}

	@Override
	public void update(float deltaTime) {
		synchronized (this) {
			if (animation != null && !animation.isFinished()) {
				animation.update(deltaTime);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (this) {
			if (!visible || canvas == null || text == null) return;
			if (animation != null && !animation.isFinished()) {
				animation.onDraw(canvas);
			} else {
				// Same convention as the animations: the canvas is scaled, so the position is
				// divided by the scale to land at x and y.
				canvas.save();
				canvas.scale(scaleX, scaleY);
				canvas.drawText(text, x / scaleX, y / scaleY, paint);
				canvas.restore();
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			if (animation != null) {
				animation.onDestroy();
				animation = null;
			}
		}
	}
}
