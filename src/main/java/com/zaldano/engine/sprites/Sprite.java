package com.zaldano.engine.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.collision.events.CollisionEvent;
import com.zaldano.engine.collision.handlers.CollisionHandler;
import com.zaldano.engine.collision.listeners.CollisionListener;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.handlers.TouchHandler;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.ArrayList;

/**
 * Base drawable object. It holds a bitmap or an animation, a position relative to its parent
 * container, scale, rotation and mirroring, and passes touch and collision events to listeners.
 */
public class Sprite implements GameHandler,CollisionHandler,TouchHandler {

	private static final String tag = "Sprite";

	//The original bitmap. If we don't have an animation, we only have this bitmap
	protected Bitmap bitmap;

	//Position X relative to the parent, before scaling
	protected float x;

	//Position Y relative to the parent, before scaling
	protected float y;

	//Horizontal scale of the sprite. 1f means no change. 2.0f will be double size, and 0.5f will be half
	protected float scaleX=1;

	//Vertical scale of the sprite. 1f means no change. 2.0f will be double size, and 0.5f will be half
	protected float scaleY=1;

	//A hidden sprite is not drawn
	protected boolean visible=true;

	//Rotation angle in degrees around the center of the sprite
	protected float angle=0;

	//Speed multiplier for movement
	protected float speed=1;

	//Pointer to parent layer
	protected Container parent=null;

	//Anchor value: 0, 0.5 and 1 move the top-left corner used for drawing, other values keep the position as is
	protected float anchor=2.0f;

	//Horizontal direction; any value other than 1 mirrors the sprite horizontally
	protected int direction=1;

	//Vertical direction; any value other than 1 mirrors the sprite vertically
	protected int yFlip=1;

	//Bitmap currently drawn
	protected Bitmap currentBitmap=null;

	//Animation in progress; it is drawn instead of the bitmap until it finishes
	protected Animation animation=null;

	//The touch listener will be called during onTouchEvent
	protected TouchListener touchListener=null;

	//This is a listener for collision. It is called once for each new collision target
	protected CollisionListener collisionListener=null;

	//Sprites this one has already collided with
	protected ArrayList<Sprite> collisionList=new ArrayList<Sprite>(2);

	//Set once update() has run; nothing is drawn before that
	protected boolean isUpdated=false;

	//The paint for this object
	protected Paint paint=null;

	//Top-left X in the world, after adding the parent's position and the anchor offset
	protected int displayX;

	//Top-left Y in the world, after adding the parent's position and the anchor offset
	protected int displayY;

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Corners go top-left, bottom-left, bottom-right, top-right, from currentBitmap size times
	 * scale, with no rotation. Returns null when there is neither a running animation nor a
	 * bitmap.
	 */
	public Polygon getPolygon(){
		Polygon polygon = null;
		if(animation!=null && !animation.isFinished()){
			polygon = animation.getPolygon();
		} else if(currentBitmap!=null){
			polygon = new Polygon();
			polygon.addPoint(displayX, displayY);
			polygon.addPoint(displayX, (int)(displayY+currentBitmap.getHeight()*scaleY));
			polygon.addPoint((int)(displayX+currentBitmap.getWidth()*scaleX), (int)(displayY+currentBitmap.getHeight()*scaleY));
			polygon.addPoint((int)(displayX+currentBitmap.getWidth()*scaleX), displayY);
		}
		return polygon;
	}

	/**
	 * Unlike getPolygon, this returns an empty rect at the origin rather than null when nothing
	 * can be drawn.
	 */
	public Rect getRect() {

		if(animation!=null && !animation.isFinished()){
			return animation.getRect();
		} else if(currentBitmap!=null){
			// Example: displayX 10, a bitmap 40 wide and scaleX 1.5 give right = 70.
			return new Rect(displayX, displayY, (int)(displayX+currentBitmap.getWidth()*scaleX), (int)(displayY+currentBitmap.getHeight()*scaleY));
		}
		return new Rect(0,0,0,0);
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getyFlip() {
		return yFlip;
	}

	public void setyFlip(int yFlip) {
		this.yFlip = yFlip;
	}

	public float getAnchor() {
		return anchor;
	}

	public void setAnchor(float anchor) {
		// Asserts run only when enabled, so other values can still be stored. updateWorldPosition
		// then leaves the position unshifted.
		assert anchor==0.0 || anchor==0.5 || anchor==1.0;
		this.anchor = anchor;
	}

	public Container getParent() {
		return parent;
	}

	public void setParent(Container layer) {
		this.parent = layer;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public ArrayList<Sprite> getCollisionList() {
		return collisionList;
	}

	public CollisionListener getCollisionListener() {
		return collisionListener;
	}

	public void setCollisionListener(CollisionListener collisionListener) {
		this.collisionListener = collisionListener;
	}

	public TouchListener getTouchListener() {
		return touchListener;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation anim) {
		this.animation = anim;
	}

	public Sprite(Bitmap bitmap,float x,float y,float zOrder){
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		// With a null bitmap, onDraw draws nothing until setBitmap supplies one.
		if(bitmap!=null) currentBitmap = bitmap;
	}

	public Sprite(Bitmap bitmap,float x,float y,float zOrder,boolean redraw){
		this(bitmap,x,y,zOrder);
		// The flag only sets the initial visibility.
		visible = redraw;
	}

	//This will replace the animation even if there was one in progress.
	public void startAnimation(Animation anim) {
		// With assertions off, a null anim clears the current animation, and the
		// NullPointerException from setSprite is only logged.
		synchronized (this) {
			try{
				assert anim!=null;
				animation = anim;
				animation.setSprite(this);
			} catch (Exception e){
				GapiLog.e(tag, e);
			}
		}
	}

	//If there is a animation in progress, force to stop the animation
	public void stopAnimation() {
		if(animation!=null){
			// The animation is kept. Draw and update keep going through it while isFinished()
			// returns false.
			animation.onEnd();
		}
	}

	//The original bitmap, which could be different from currentBitmap
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.currentBitmap = bitmap;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float newScaleX) {
		this.scaleX = newScaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float newScaleY) {
		this.scaleY = newScaleY;
	}

	//Sets both scales, adjusted by the aspect ratio with the user preferred size
	public void setScale(float newScale) {
		this.scaleY = newScale;
		this.scaleX = newScale;
		// Example: setScale(2) with ratios 1.5 and 1.2 gives scaleX 3 and scaleY 2.4, so
		// getScale() then returns 0.
		this.scaleX = this.scaleX * GameUIManager.getAspectRatioXWithUserPreferedSize();
		this.scaleY = this.scaleY * GameUIManager.getAspectRatioYWithUserPreferedSize();
	}
	
	//Sets both scales, adjusted by the plain aspect ratio
	public void setScaleWithoutUserPreferedSize(float newScale) {
		this.scaleY = newScale;
		this.scaleX = newScale;
		this.scaleX = this.scaleX * GameUIManager.getAspectRatioX();
		this.scaleY = this.scaleY * GameUIManager.getAspectRatioY();
	}

	//Width of the original bitmap after scaling
	public float getWidth() {
		// Uses bitmap, not currentBitmap, and throws NullPointerException once bitmap is null, for
		// example after onDestroy.
		return bitmap.getWidth() * scaleX;
	}

	//Height of the original bitmap after scaling
	public float getHeight() {
		return bitmap.getHeight() * scaleY;
	}

	//Sets the position and recomputes the world position
	public void setPosition(float x,float y){
		this.x = x;
		this.y = y;
		// Unlike setX/setY, this recomputes the world position at once instead of waiting for the
		// next update.
		updateWorldPosition();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean newVisible) {
		this.visible = newVisible;
	}

	public float getX() {
		return x;
	}

	public void setX(float newX) {
		this.x = newX;
	}

	public float getY() {
		return y;
	}

	public void setY(float newY) {
		this.y = newY;
	}

	//It will return position before converting. If there's animation in progress, the coordinate will be affected
	public float getCurrentX() {
		synchronized (this) {
			if(animation!=null && !animation.isFinished()){
				return animation.getCurrentX();
			} else {
				return x;
			}
		}
	}

	//It will return position before converting. If there's animation in progress, the coordinate will be affected
	public float getCurrentY() {
		synchronized (this) {
			if(animation!=null && !animation.isFinished()){
				return animation.getCurrentY();
			} else {
				return y;
			}
		}
	}

	//It will return position that is converted into World
	public float getWorldX() {
		synchronized (this) {
			if(animation!=null && !animation.isFinished()){
				return animation.getWorldX();
			} else {
				return displayX;
			}
		}
	}

	//It will return position that is converted into World
	public float getWorldY() {
		synchronized (this) {
			if(animation!=null && !animation.isFinished()){
				return animation.getWorldY();
			} else {
				return displayY;
			}
		}
	}

	//This is valid only when scaleX equals to scaleY
	//Otherwise, this returns 0
	public float getScale() {
		// Exact float comparison, so any difference between the two scales yields 0.
		if(!(scaleX!=scaleY)){
			return scaleX;
		} else return 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (this) {
			// Nothing is drawn before the first update(), because displayX/displayY are set there.
			if(!visible || !isUpdated || canvas==null || this.currentBitmap==null) return;
			if(animation!=null && !animation.isFinished()){
				animation.onDraw(canvas);

			} else {
				canvas.save();
				// Pivots are in screen coordinates and are applied before the scale, so the centre
				// stays in place.
				if(angle != 0) canvas.rotate(angle, displayX+currentBitmap.getWidth()*scaleX/2, displayY+currentBitmap.getHeight()*scaleY/2);
				if(direction!=1 || yFlip!=1){
					canvas.scale(direction==1?1:-1, yFlip==1?1:-1 , displayX+currentBitmap.getWidth()*scaleX/2, displayY+currentBitmap.getHeight()*scaleY/2);
				}
				// After this, world coordinates are divided by the scale. For example, displayX
				// 300 at scaleX 1.5 is drawn at 200 canvas units, which lands back on 300.
				canvas.scale(scaleX, scaleY);
				if(currentBitmap!=null && !currentBitmap.isRecycled()){
					canvas.drawBitmap(currentBitmap, displayX/scaleX, displayY/scaleY, paint);
				}
				// Pairs with save() so rotation, mirroring and scale do not carry over to later
				// draws on the same canvas.
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		boolean ret = false;
		if(touchListener!=null){
			// Tags the event with this sprite before the listener sees it. Without a listener the
			// event counts as unhandled.
			touchEvent.setSprite(this);
			ret = touchListener.onTouchEvent(touchEvent);
		}
		return ret;
	}

	@Override
	public void update(float elapsedSeconds) {
		synchronized (this) {
			// Set before the branch, so the first update enables drawing even while an animation
			// runs.
			isUpdated = true;
			if(animation!=null && !animation.isFinished()){
				animation.update(elapsedSeconds);
			} else {
				// Once the animation is finished or absent, the original bitmap is shown again.
				currentBitmap = bitmap;
				updateWorldPosition();
			}
		}

	}

	protected void updateWorldPosition(){
		//Get Position of parent layer
		int originWorldPositionX = 0;
		int originWorldPositionY = 0;
		Point originWorldPosition = null;
		if(parent instanceof ModelManager){
			originWorldPosition = ((ModelManager)parent).getWorldPosition();
		} else if(parent instanceof Layer){
			originWorldPosition = ((Layer)parent).getWorldPosition();
		}

		if(originWorldPosition!=null){
			originWorldPositionX = originWorldPosition.x;
			originWorldPositionY = originWorldPosition.y;
		}

		//Convert position of this sprite in world function 
		displayX = (int)x + originWorldPositionX;
		displayY = (int)y + originWorldPositionY;

		//Since the value of position stands for top-left corner when this is drawn
		//according to the anchor value, we need to change where the top-left is.
		if(currentBitmap!=null){
			// Anchor 0 treats the position as the bottom-left corner, 0.5 as the centre and 1 as
			// the top-right corner.
			if(anchor==0.0){
				displayY -= currentBitmap.getHeight() * scaleY;
			} else if (anchor==0.5){
				// getWidth()/2 is integer division and the result is truncated back to int. A
				// 33-pixel bitmap at scale 2 shifts by 32, not 33.
				displayX -= currentBitmap.getWidth()/2*scaleX;
				displayY -= currentBitmap.getHeight()/2*scaleY;
			} else if(anchor==1.0){
				displayX -= currentBitmap.getWidth()*scaleX;
			}
		}

	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			if(bitmap!=null){
				// Only the reference is dropped; the bitmap is not recycled here, and
				// currentBitmap keeps its own reference.
				bitmap = null;
			}
			if(animation!=null){
				animation.onDestroy();
				animation=null;
			}
		}
	}

	public Bitmap getCurrentBitmap() {

		Bitmap bitmapInUse = null;
		if(animation!=null && !animation.isFinished()){
			bitmapInUse = animation.getCurrentBitmap();    
		}else{
			bitmapInUse = currentBitmap;
		}
		return bitmapInUse;
	}

	@Override
	public void onCollision() {
	}

	public void onCollision(CollisionEvent collisionEvent) {
		// Each target reaches the listener once, until it is removed from getCollisionList().
		// Without a listener nothing is recorded.
		if(this.collisionListener!=null && collisionList.indexOf(collisionEvent.getTarget())==-1){
			collisionList.add(collisionEvent.getTarget());
			collisionListener.onCollision(collisionEvent);
		}
	}

	public void preRepositionXY(float ratio) {
		synchronized (this) {
			// Divides out the ratio; postRepositionXY with the same ratio restores it, e.g. 300 /
			// 1.5 = 200, then 200 * 1.5 = 300. A ratio of 0 gives infinite or NaN positions.
			x /= ratio;
			y /= ratio;
			// The animation is adjusted even when finished, so its coordinates stay in step with
			// the sprite's.
			if(animation!=null){
				animation.preRepositionXY(ratio);
			}
		}
	}

	public void preRepositionX(float ratio) {
		synchronized (this) {
			x /= ratio;
			if(animation!=null){
				animation.preRepositionX(ratio);
			}
		}
	}

	public void preRepositionY(float ratio) {
		synchronized (this) {
			y /= ratio;
			if(animation!=null){
				animation.preRepositionY(ratio);
			}
		}
	}

	//Don't use this method unless you know pre-reposition was used for the argument x and y
	public void postRepositionXY(float ratio) {
		synchronized (this) {
			x *= ratio;
			y *= ratio;
			if(animation!=null){
				animation.postRepositionXY(ratio);
			}
		}
	}

	//Don't use this method unless you know pre-reposition was used for the argument x and y
	public void postRepositionX(float ratio) {
		synchronized (this) {
			x *= ratio;
			if(animation!=null){
				animation.postRepositionX(ratio);
			}
		}
	}

	//Don't use this method unless you know pre-reposition was used for the argument x and y
	public void postRepositionY(float ratio) {
		synchronized (this) {
			y *= ratio;
			if(animation!=null){
				animation.postRepositionY(ratio);
			}
		}
	}
}
