/*
 * Moves a sprite's bitmap, or optional text, along a cubic Bezier path that is sampled into a list
 * of points once, when the animation is built. Each update picks the current bitmap (a fixed one
 * or a cycling frame list), advances the path index by the sprite's speed and scales the point by
 * the reposition factors. It then turns that point into screen coordinates from the owner's world
 * position and the sprite anchor. onDraw only uses the state update leaves behind, so update must
 * run before anything is drawn. When the index passes the last point, onEnd stores the final
 * position on the sprite and notifies the listener.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;

import java.util.ArrayList;

public class CurveAnimation extends Animation {
	//=========================================================
	// FIELDS
	//=========================================================
	private int displayX;
	/**
	 * Screen position of the bitmap's top-left corner after the owner's world offset and the
	 * anchor shift; with displayX it feeds drawing, getRect and getPolygon.
	 */
	private int displayY;
	/**
	 * Path point picked by the latest update; between points it already includes scaleX/scaleY,
	 * but at the end of the path it holds the raw last point, which onEnd scales itself.
	 */
	private float currentX = 0;
	private float currentY = 0;
	/**
	 * Reposition factors applied to every path point; the pre methods divide and the post methods
	 * multiply, so a pre/post pair with the same ratio leaves them unchanged.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private Bitmap currentBitmap = null;
	/**
	 * Sampled curve built once in the constructor; pathIndex selects the point the next update
	 * uses and is advanced by the sprite speed.
	 */
	private ArrayList<PointF> path = null;
	private int pathIndex = 0;
	protected boolean isUpdated = false; //check if onDraw was first called on update		

	// For bitmap frames animation only
	private int count = 0;
	private int bitmapFrameChangeDuration = 0;	// change bitmap state of animation on this value
	public ArrayList<Bitmap> bitmapFrames = null;
	/**
	 * Index into bitmapFrames; update wraps it with a modulo, and reset does not clear it.
	 */
	int frameIndex = 0;
	
	//=========================================================
	// CONSTRUCTERS
	//=========================================================
	public CurveAnimation(Point startPoint, Point endPoint, Point ctPoint1, Point ctPoint2, int points, boolean updateSprite) {
		// An animation time of 0 is passed because progress here comes from the path index, not
		// from elapsed time.
		super(0, updateSprite);
		// With points = n the path holds n + 1 samples, running from the start point to the end
		// point.
		this.path = getBezierPoints(startPoint, endPoint, ctPoint1, ctPoint2, points);
		reset();
	}
	
	public CurveAnimation(Point startPoint, Point endPoint, Point ctPoint1, Point ctPoint2) {
		// Defaults to 25 segments, i.e. 26 path points, and moves the sprite to the final point
		// when the animation ends.
		this(startPoint, endPoint, ctPoint1, ctPoint2, 25, true);
	}
	
	//=========================================================
	// SETTERS / GETTERS
	//=========================================================
	public int getBitmapFrameChangeDuration() {
		return this.bitmapFrameChangeDuration;
	}
	
	/**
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
		// Nothing is drawn before the first update, because currentBitmap and the display
		// coordinates are only set there.
		if(!isUpdated) {
			return;
		}
		if(canvas == null) {
			return;
		}
		assert (currentBitmap != null);

		canvas.save();

		//rotate canvas
		if(this.sprite != null && this.sprite.getAngle() != 0) { 
			// Rotates about the centre of the scaled bitmap so the image spins in place.
			canvas.rotate(this.sprite.getAngle(), 
				this.displayX + (this.currentBitmap.getWidth() * this.sprite.getScaleX()) / 2, 
				this.displayY + (this.currentBitmap.getHeight() * this.sprite.getScaleY()) / 2
			);
		}
		
		//flip canvas
		if(this.sprite != null && (this.sprite.getDirection() != 1 || this.sprite.getyFlip() != 1)) {
			// A direction or yFlip other than 1 mirrors that axis by scaling with -1 around the
			// same centre.
			float x = (this.sprite.getDirection() == 1) ? 1 : -1;
			float y = (this.sprite.getyFlip() == 1) ? 1 : -1;
			canvas.scale(x, y, 
				this.displayX + (this.currentBitmap.getWidth() * this.sprite.getScaleX()) / 2, 
				this.displayY + (this.currentBitmap.getHeight() * this.sprite.getScaleY()) / 2
			);
		}

		//scale canvas
		if(this.sprite != null) {
			// The canvas is scaled after rotating and flipping, so the draw position below is
			// divided by the scale to land on displayX/displayY; e.g. displayX 100 at scale 2
			// draws at 50, which the canvas maps back to 100.
			canvas.scale(this.sprite.getScaleX(), this.sprite.getScaleY());
		}
		
		if(this.text != null) {
			canvas.scale(this.text.getScaleX(), this.text.getScaleY());
		}
		
		//draw bitmap
		if(this.currentBitmap != null && this.currentBitmap.isRecycled() == false) {
			canvas.drawBitmap(this.currentBitmap, this.displayX / this.sprite.getScaleX(), this.displayY / this.sprite.getScaleY(), null);
		}

		if(this.text != null) {
			canvas.drawText(this.text.getText(), this.displayX / this.text.getScaleX(), this.displayY / this.text.getScaleY(), this.text.getPaint());
		}
		
		//restore canvas to previous state
		canvas.restore();
	}

	@Override
	public void update(float ms) {
		isUpdated = true;
		if(this.started == false) {
			onStart();
		}
		
		// Without a frame list the base bitmap is re-read on each update; with one, count ticks
		// once per update and the frame advances once count exceeds bitmapFrameChangeDuration, so
		// a duration of 2 shows each frame for three updates.
		if(this.bitmapFrames == null) {
			this.currentBitmap = getBitmap();
		} else {
			this.count++;
			if(this.count > this.bitmapFrameChangeDuration) {
				this.count = 0;
				this.frameIndex++;
			}
			// The modulo wraps back to the first frame, which needs a non-empty frame list.
			this.frameIndex = this.frameIndex % this.bitmapFrames.size();
			this.currentBitmap = this.bitmapFrames.get(this.frameIndex);
		}
		
		// Speed is truncated to whole path points per update, so a speed of 2.7 advances two
		// points and a speed below 1 stays on the same point.
		int speed = (int)(this.sprite.getSpeed() * 1 / 1);
		this.pathIndex += speed;
		
		// Past the last sample the position snaps to the end point and the animation ends;
		// displayX/displayY keep the values from the previous update.
		if(this.pathIndex >= this.path.size()) {
			this.currentX = this.path.get(this.path.size() - 1).x;
			this.currentY = this.path.get(this.path.size() - 1).y;
			onEnd();
		} else {
			this.currentX = this.path.get(this.pathIndex).x;
			this.currentY = this.path.get(this.pathIndex).y;
			
			//don't use floor, round or ceil for scaling numbers
			this.currentX = this.currentX * this.scaleX;
			this.currentY = this.currentY * this.scaleY;
			
			this.displayX = (int)(this.currentX);
			this.displayY = (int)(this.currentY);
	
			// Replaces the provisional display values above with world-offset, anchor-adjusted
			// ones.
			updateWorldPosition();
		}
	}
	
	@Override
	public Polygon getPolygon() {
		// Corners go top-left, bottom-left, bottom-right, top-right, sized by the bitmap times the
		// sprite scale; null while there is no sprite or bitmap.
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
		// Same box as getPolygon; null until update has set a bitmap.
		return this.currentBitmap != null ? 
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
		// The offset is the owner's world position when the owner is a ModelManager or Layer; any
		// other owner leaves it at (0, 0).
		Container owner = this.sprite.getParent();
		Point worldPosition = new Point();
		if(owner instanceof ModelManager) {
			worldPosition = ((ModelManager)owner).getWorldPosition();
		} else if(owner instanceof Layer) {
			worldPosition = ((Layer)owner).getWorldPosition();
		}
		this.displayX = (int)this.currentX + worldPosition.x;
		this.displayY = (int)this.currentY + worldPosition.y;
		
		//reset coordinates based on ANCHOR
		if(this.sprite.getAnchor() == 0.0) {
			this.displayY = (int) (this.displayY - this.currentBitmap.getHeight() * this.sprite.getScaleY());
			
		} else if(this.sprite.getAnchor() == 0.5) {
			this.displayX = (int) (this.displayX - (this.currentBitmap.getWidth() / 2) * this.sprite.getScaleX());
			this.displayY = (int) (this.displayY - (this.currentBitmap.getHeight() / 2) * this.sprite.getScaleY());
			
		} else if(this.sprite.getAnchor() == 1.0) {
			this.displayX = (int) (this.displayX - this.currentBitmap.getWidth() * this.sprite.getScaleX());
		}
	}
	
	/**
	 * Returns the mutiple frame animation arraylist of bitmaps
	 * 
	 * @see CurveAnimation#setBitmapFrames(ArrayList)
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
		// Old frames are unregistered from the TextureManager before the new list replaces them.
		if(this.bitmapFrames != null) {
			TextureManager.getInstance().unRegisterBitmaps(this.bitmapFrames);
			this.bitmapFrames = null;
		}
		this.bitmapFrames = bitmaps;
	}
		
	@Override
	public void onEnd() {
		this.finished = true;
		
		if(this.updateSprite && this.sprite != null) {
			// The sprite receives the scaled final point, so it stays where the animation left it.
			this.sprite.setPosition(this.currentX * this.scaleX, this.currentY * this.scaleY);
		}
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setType(1);
			ae.setSprite(this.sprite);
			ae.setText(this.text);
			this.animationListener.onEnd(ae);
		}
	}
	
	@Override
	public void reset() {
		// Rewinds to the first path point; the frame index, current bitmap and scale factors are
		// kept.
		this.started = false;
		this.finished = false;
		this.pathIndex = 0;
		this.displayX = 0;
		this.displayY = 0;		
		this.count = 0;
	}
	
	@Override
	public void onStart() {
		this.started = true;
		this.finished = false;
		
		if(this.animationListener != null) {
			AnimationEvent ae = new AnimationEvent();
			ae.setType(1);
			ae.setSprite(this.sprite);
			ae.setText(this.text);
			this.animationListener.onStart(ae);
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the single bitmap and the frame list from the TextureManager; the path stays.
		if(this.bitmap != null) {
			TextureManager.getInstance().unRegisterBitmap(this.bitmap);
			this.bitmap = null;
		}
		
		if(this.bitmapFrames != null) {
			TextureManager.getInstance().unRegisterBitmaps(this.bitmapFrames);
			this.bitmapFrames = null;
		}
	}
	
	@Override
	public float getCurrentX() {
		return this.currentX;
	}

	@Override
	public float getCurrentY() {
		return this.currentY;
	}

	/**
	 * World getters return the anchor-adjusted screen position, while getCurrentX/Y return the
	 * path point.
	 */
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
	
	@Override
	public void preRepositionXY(float ratio) {
		this.scaleX = this.scaleX / ratio;
		this.scaleY = this.scaleY / ratio;
	}

	@Override
	public void preRepositionX(float ratio) {
		this.scaleX = this.scaleX / ratio;
	}

	@Override
	public void preRepositionY(float ratio) {
		this.scaleY = this.scaleY / ratio;
	}

	@Override
	public void postRepositionXY(float ratio) {
		this.scaleX = this.scaleX * ratio;
		this.scaleY = this.scaleY * ratio;
	}

	@Override
	public void postRepositionX(float ratio) {
		this.scaleX = this.scaleX * ratio;
	}
	
	@Override
	public void postRepositionY(float ratio) {
		this.scaleY = this.scaleY * ratio;
	}
	
	/**
	 * Samples a cubic Bezier in power form, B(t) = a t^3 + b t^2 + c t + P0, with a, b, c built
	 * from the four points. E.g. x values 0, 10, 20, 30 give cx = 30, bx = 0, ax = 0, so x = 30t,
	 * a straight, even walk.
	 */
	public ArrayList<PointF> getBezierPoints(Point s, Point e, Point p1, Point p2, double n) {
		int precisionLevel = 5;
		ArrayList<PointF> array = new ArrayList<PointF>((int) n + 1);
		double t1 = 0;
		double t2 = 0;
		double t3 = 0;
		double t = 1.0 / n;
		double x0 = s.x;
		double y0 = s.y;
		double x1 = p1.x;
		double y1 = p1.y;
		double x2 = p2.x;
		double y2 = p2.y;
		double x3 = e.x;
		double y3 = e.y;
		double cx = (x1 - x0) * 3;
		double bx = (x2 - x1) * 3 - cx;
		double ax = x3 - x0 - cx - bx;
		
		double cy = (y1 - y0) * 3;
		double by = (y2 - y1) * 3 - cy;
		double ay = y3 - y0 - cy - by;
		
		double x, y;
		
		// Each pass adds the point for the t values left by the previous pass, so the first point
		// is the start at t = 0 and point i lies at t = i/n, ending on the end point at t = 1.
		for(int i = 0; i < 1 + n; i++) {
			x = (ax * t3 + bx * t2 + cx * t1 + x0);
			y = (ay * t3 + by * t2 + cy * t1 + y0);
			
			t1 = t + i * t;
			t2 = Math.pow(t1, 2);
			t3 = Math.pow(t1, 3);
			
			// The powers of t are rounded to five decimal places before the next pass uses them.
			t1 = Math.round(t1 * Math.pow(10, precisionLevel)) / Math.pow(10, precisionLevel);
			t2 = Math.round(t2 * Math.pow(10, precisionLevel)) / Math.pow(10, precisionLevel);
			t3 = Math.round(t3 * Math.pow(10, precisionLevel)) / Math.pow(10, precisionLevel);
			
			array.add(new PointF((float) x, (float) y));
		}
		
		return array;
	}
}
