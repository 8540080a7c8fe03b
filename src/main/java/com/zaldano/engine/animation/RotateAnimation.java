/*
 * Rotates a sprite's bitmap in place by adding a growing angle to the sprite's angle captured at
 * start. Update picks the bitmap (fixed or cycling frames) and advances the angle at a fixed rate
 * per frame time when animationTime is -1, or in proportion to elapsed time otherwise. It then
 * recomputes the screen position from the sprite's own coordinates, the owner's world offset and
 * the anchor. onDraw rotates the canvas by start angle plus progress about the bitmap centre, so
 * update must run first. onEnd writes the final angle back to the sprite when updateSprite is set
 * and notifies the listener.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.common.EngineGameConstants;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;

import java.util.ArrayList;

public class RotateAnimation extends Animation {
	//=========================================================
	// FIELDS
	//=========================================================
	private int displayX, displayY;
	private int frameIndex;
	/**
	 * angle is the total turn asked for, currentAngle the sprite angle read in onStart, and
	 * deltaAngle the progress so far; the drawn angle is currentAngle plus deltaAngle.
	 */
	private float angle, currentAngle, deltaAngle;
	private Bitmap currentBitmap = null;
	private int count = 0;
	private int bitmapFrameChangeDuration = 0;	// change bitmap state of animation on this value
	private ArrayList<Bitmap> bitmapFrames = null;
	protected boolean isUpdated = false; //check if onDraw was first called on update		
	
	//=========================================================
	// CONSTRUCTERS
	//=========================================================
	public RotateAnimation(float angle, float time, boolean updateSprite) {
		super(time, updateSprite);
		this.bitmapFrames = null;
		this.frameIndex = 0;
		this.deltaAngle = 0;
		this.currentBitmap = null;
		this.angle = angle;
		reset();
	}
	
	public RotateAnimation(float angle) {
		// An animation time of -1 selects the fixed-rate mode in update.
		this(angle, -1, true);
	}
	
	//=========================================================
	// SETTERS / GETTERS
	//=========================================================
	/**
	 * Returns the mutiple frame animation arraylist of bitmaps
	 * 
	 * @see RotateAnimation#setBitmapFrames(ArrayList)
	 */
	public ArrayList<Bitmap> getBitmapFrames() {
		return this.bitmapFrames;
	}
	
	/**
	 * Set mutiple frame animation with arraylist of bitmaps
	 * 
	 * @param bitmaps
	 */
	public void setBitmapFrames(ArrayList<Bitmap> bitmaps) {
		if(this.bitmapFrames != null) {
			this.bitmapFrames = null;
		}
		this.bitmapFrames = bitmaps;
	}
	
	public int getBitmapFrameChangeDuration() {
		return this.bitmapFrameChangeDuration;
	}
	
	/**
	 * <b><span style="color:#AAA;">{dependent on bitmapFrames.}</span></b><br/>
	 * <br/>
	 *	 Set delay time in bitmap state change of animation<br/>
	 * counts/update
	 */
	public void setBitmapFrameChangeDuration(int value) {
		this.bitmapFrameChangeDuration = value;
	}
	
	//=========================================================
	// METHODS
	//=========================================================	
	@Override
	public void onDraw(Canvas canvas) {
		if(this.isUpdated == false) {
			return;
		}
		if(canvas == null) {
			return;
		}
		assert (this.currentBitmap != null);

		canvas.save();

		//rotate canvas
		if(this.deltaAngle + this.currentAngle != 0) { 
			canvas.rotate(this.deltaAngle + this.currentAngle, 
				this.displayX + (this.currentBitmap.getWidth() * this.sprite.getScaleX()) / 2, 
				this.displayY + (this.currentBitmap.getHeight() * this.sprite.getScaleY()) / 2
			);
		}
		
		//flip canvas
		if(this.sprite != null && (this.sprite.getDirection() != 1 || this.sprite.getyFlip() != 1)) {
			float x = (this.sprite.getDirection() == 1) ? 1 : -1;
			float y = (this.sprite.getyFlip() == 1) ? 1 : -1;
			canvas.scale(x, y, 
				this.displayX + (this.currentBitmap.getWidth() * this.sprite.getScaleX()) / 2, 
				this.displayY + (this.currentBitmap.getHeight() * this.sprite.getScaleY()) / 2
			);
		}
		// Scaled after rotating and flipping so the divided coordinates below land on
		// displayX/displayY; the bitmap is drawn with the sprite's paint.
		canvas.scale(this.sprite.getScaleX(), this.sprite.getScaleY());
		
		if(this.currentBitmap != null && this.currentBitmap.isRecycled() == false) {
			canvas.drawBitmap(this.currentBitmap, this.displayX / this.sprite.getScaleX(), this.displayY / this.sprite.getScaleY(), this.sprite.getPaint());
		}
		
		//restore canvas to previous state
		canvas.restore();
	}

	@Override
	public void update(float ms) {
		this.isUpdated = true;
		if(this.started == false) {
			onStart();
		}
		
		// As in CurveAnimation, frames advance once count exceeds bitmapFrameChangeDuration, and
		// the modulo needs a non-empty frame list.
		if(this.bitmapFrames == null) {
			this.currentBitmap = getBitmap();
		} else {
			this.count++;
			if(this.count > this.bitmapFrameChangeDuration) {
				this.count = 0;
				this.frameIndex++;
			}
			this.frameIndex = this.frameIndex % this.bitmapFrames.size();
			this.currentBitmap = this.bitmapFrames.get(this.frameIndex);
		}
		
		if(this.animationTime == -1) {
			// rotate 12 degrees per 30 fps frame, scaled by sprite speed
			float frameTime = EngineGameConstants.ROTATION_FRAME_TIME;
			// delta is the number of frame times in ms, times the per-frame step and the sprite
			// speed; e.g. ms equal to one frame time at speed 1 adds exactly one step, so a 90
			// degree turn with a 12 degree step reaches 96 on the eighth step and is clamped to
			// 90.
			float delta = ms / frameTime * EngineGameConstants.ROTATION_ANGLE_PER_FRAME * this.sprite.getSpeed() * 1 / 1;
			// The sign of angle picks the turn direction; the end check compares magnitudes, so
			// negative turns finish too.
			if(this.angle > 0) {
				this.deltaAngle += delta;
			} else {
				this.deltaAngle -= delta;
			}
			if(Math.abs(this.deltaAngle) >= Math.abs(this.angle)) {
				this.deltaAngle = this.angle;
				onEnd();
			}
		} else {
			// Timed mode scales elapsed time by speed and clamps it at animationTime, so progress
			// is linear; e.g. angle 180, animationTime 1000 and time 250 give 45 degrees, and the
			// animation ends on the update that reaches 1000.
			this.time += (ms * this.sprite.getSpeed() * 1 / 1);
			
			if(this.time > this.animationTime) {
				this.time = this.animationTime;
			}
			this.deltaAngle = this.angle * (this.time / this.animationTime);
			if(this.time == this.animationTime) {
				onEnd();
			}
		}
		// Runs in both modes so the display position follows any sprite movement during the
		// rotation.
		updateWorldPosition();
	}
	
	@Override
	public Polygon getPolygon() {
		Polygon polygon = null;
		if (this.sprite != null && this.currentBitmap != null) {
			polygon = new Polygon();
			polygon.addPoint(this.displayX, this.displayY);
			polygon.addPoint(this.displayX, (int) (this.displayY + this.currentBitmap.getHeight() * this.sprite.getScaleY()));
			polygon.addPoint((int) (this.displayX + this.currentBitmap.getWidth() * this.sprite.getScaleX()), (int) (this.displayY + this.currentBitmap.getHeight() * this.sprite.getScaleY()));
			polygon.addPoint((int) (this.displayX + this.currentBitmap.getWidth() * this.sprite.getScaleX()), this.displayY);
		}
		return polygon;
	}

	@Override
	public Rect getRect() {
		// Same box as getPolygon; null until a sprite and a bitmap are set.
		return this.sprite != null && this.currentBitmap != null ? 
				new Rect(
					this.displayX, 
					this.displayY, 
					(int) (this.displayX + this.currentBitmap.getWidth() * this.sprite.getScaleX()), 
					(int) (this.displayY + this.currentBitmap.getHeight() * this.sprite.getScaleY())
				) : null; 
	}
	
	/**
	 * Update delta coordinates into world coordinate system
	 */
	private void updateWorldPosition() {
		// Position is the sprite's own x and y plus the world position of a ModelManager or Layer
		// owner; the rotation itself does not move the sprite.
		Container owner = this.sprite.getParent();
		Point worldPosition = null;
		if(owner instanceof ModelManager) {
			worldPosition = ((ModelManager)owner).getWorldPosition();
		} else if(owner instanceof Layer) {
			worldPosition = ((Layer)owner).getWorldPosition();
		}
		this.displayX = (int)this.sprite.getX() + worldPosition.x;
		this.displayY = (int)this.sprite.getY() + worldPosition.y;

		//reset coordinates based on ANCHOR
		if(this.currentBitmap != null) {
			if(this.sprite.getAnchor() == 0.0) {
				this.displayY = (int) (this.displayY - this.currentBitmap.getHeight() * this.sprite.getScaleY());
				
			} else if(this.sprite.getAnchor() == 0.5) {
				this.displayX = (int) (this.displayX - (this.currentBitmap.getWidth() / 2) * this.sprite.getScaleX());
				this.displayY = (int) (this.displayY - (this.currentBitmap.getHeight() / 2) * this.sprite.getScaleY());
				
			} else if(this.sprite.getAnchor() == 1.0) {
				this.displayX = (int) (this.displayX - this.currentBitmap.getWidth() * this.sprite.getScaleX());				
			}
		}
	}
	
	@Override
	public void reset() {
		// This reset also clears the frame, the bitmap and the start angle; currentAngle is read
		// from the sprite again in onStart.
		this.started = false;
		this.finished = false;
		this.time = 0;
		this.frameIndex = 0;
		this.deltaAngle = 0;
		this.displayX = 0;
		this.displayY = 0;
		this.currentBitmap = null;
		this.currentAngle = 0;
		this.count = 0;
	}
	
	@Override
	public void onEnd() {
		this.finished = true;

		if(this.updateSprite) {
			// Java's % keeps the sign, so a start of 350 plus 30 stores 20, while a result of -30
			// stays -30.
			this.sprite.setAngle((this.currentAngle + this.angle) % 360);
		}
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setAngle(this.angle);
			ae.setType(EngineGameConstants.ROTATION_ANIMATION);
			ae.setSprite(this.sprite);
			this.animationListener.onEnd(ae);
		}
	}
	
	@Override
	public void onStart() {
		// The start angle is captured on the first update after construction or reset, so sprite
		// angle changes made before then are included.
		this.currentAngle = this.sprite.getAngle();
		this.started = true;
		this.finished = false;
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setAngle(this.angle);
			ae.setType(EngineGameConstants.ROTATION_ANIMATION);
			ae.setSprite(this.sprite);
			this.animationListener.onStart(ae);
		}
	}
	
	@Override
	public void onDestroy() {
		// Only drops the references; nothing is unregistered from the TextureManager here.
		if(this.bitmap != null) {
			this.bitmap = null;
		}
		
		if(this.bitmapFrames != null) {
			this.bitmapFrames = null;
		}
	}
	
	@Override
	public float getCurrentX() {
		// Current coordinates are the sprite's own, since this animation does not move it.
		return this.sprite.getX();
	}

	@Override
	public float getCurrentY() {
		return this.sprite.getY();
	}
	
	@Override
	public float getWorldX() {
		return this.displayX;
	}

	@Override
	public float getWorldY() {
		return this.displayY;
	}
	
	@Override
	public Bitmap getCurrentBitmap() {
		return this.currentBitmap;
	}
	
	/**
	 * Reposition does nothing here: there are no own coordinates to scale, as the position is read
	 * from the sprite on each update.
	 */
	@Override
	public void preRepositionXY(float ratio) {
	}

	@Override
	public void preRepositionX(float ratio) {
	}

	@Override
	public void preRepositionY(float ratio) {
	}

	@Override
	public void postRepositionXY(float ratio) {
	}

	@Override
	public void postRepositionX(float ratio) {
	}
	
	@Override
	public void postRepositionY(float ratio) {
	}
}
