/*
 * Moves a sprite's bitmap or a text item from a start point to an end point, either at a
 * speed-driven pace or over a fixed duration, and draws it at the resulting screen position. Each
 * update advances the position, optionally cycles animation frames, applies reposition scale
 * factors and converts the position to display coordinates. onDraw, getRect and getPolygon then
 * read those display coordinates. onStart fires lazily on the first update after construction or
 * reset, and onEnd fires when the target is reached; both notify any listener.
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

public class TranslateAnimation extends Animation
{
    
    private int displayX;
    private int displayY;
    
    private float startX;
    private float startY;
    
    private float endX;
    private float endY;
    
    /**
     * Signed distances to travel. Their signs pick the direction in speed mode, and they are the
     * full span interpolated in timed mode.
     */
    private float deltaX;
    private float deltaY;
    private float currentX = 0;
    private float currentY = 0;
    /**
     * Unsigned distance covered so far in speed mode, accumulated per axis and compared against
     * the absolute deltas to detect arrival.
     */
    private float changeCurrentX = 0;
    private float changeCurrentY = 0;
    /**
     * Per-axis step ratios set in reset: the longer axis gets 1 and the other gets the ratio of
     * its length, so both axes arrive together.
     */
    private float factorX = 0;
    private float factorY = 0;
    /**
     * Reposition multipliers applied to the computed position on every update; pre calls divide by
     * the factor and post calls multiply by it.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    
    private Bitmap currentBitmap = null;
    
    /**
     * Stays false until the first update, so onDraw skips drawing before a position and bitmap
     * exist.
     */
    protected boolean isUpdated = false;

    /**
     * Updates counted since the last frame change; a frame advances once this exceeds
     * bitmapFrameChangeDuration.
     */
    private int count = 0;
    private int bitmapFrameChangeDuration = 0;
    
    public int getBitmapFrameChangeDuration()
    {
        return bitmapFrameChangeDuration;
    }

    public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration)
    {
        this.bitmapFrameChangeDuration = bitmapFrameChangeDuration;
    }

    public ArrayList<Bitmap> bitmapFrames = null;
    int frameIndex  = 0;
    /**
     * An animation time of -1 selects the speed-driven mode in update, and true makes onEnd write
     * the final position back to the sprite.
     */
    public TranslateAnimation(float startX, float startY, float endX,
            float endY)
    {
        this(startX, startY, endX, endY, -1, true);
    }
    
    public TranslateAnimation(float startX, float startY, float endX,
            float endY, float animationTime, boolean updateSprite)
    {
        super(animationTime, updateSprite);
        
        this.startX = startX;
        this.startY = startY;
        
        this.endX = endX;
        this.endY = endY;
        
        this.deltaX = endX - startX;
        this.deltaY = endY - startY;
        
        // reset derives the step factors from the deltas, so it must run after they are set.
        reset();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(isUpdated && canvas != null)
        {
            
        	assert currentBitmap != null;
            // The saved state is restored at the end so the rotation, flip and scale do not carry
            // over to later draws on this canvas.
            canvas.save();
            // Rotation and the flip below pivot on the center of the scaled bitmap in display
            // coordinates, and both are applied before the canvas scale.
            if(sprite != null && sprite.getAngle() != 0)
                canvas.rotate(sprite.getAngle(), displayX + (float)currentBitmap.getWidth()*sprite.getScaleX()/2, displayY + (float)currentBitmap.getHeight()*sprite.getScaleY()/2);
            
            if(sprite != null && (sprite.getDirection()!= 1 || sprite.getyFlip()!=1))
            {
            	float xFlip = sprite.getDirection() == 1 ? 1 : -1;
                float yFlip = sprite.getyFlip() == 1 ? 1 : -1;
            	canvas.scale(xFlip,yFlip, displayX + (float)currentBitmap.getWidth()*sprite.getScaleX()/2, displayY + (float)currentBitmap.getHeight()*sprite.getScaleY()/2);
            }
            // After the canvas is scaled, draw coordinates are divided by the same scale so the
            // item still lands at displayX, displayY; for example, scale 2 and displayX 100 draws
            // at 50, which maps back to 100.
            if( sprite != null)
            	canvas.scale(sprite.getScaleX(), sprite.getScaleY());
            if( text != null)
                canvas.scale(text.getScaleX(), text.getScaleY());
            
            if(currentBitmap != null &&  !currentBitmap.isRecycled())
            	canvas.drawBitmap(currentBitmap,
                	displayX/sprite.getScaleX(),
                	displayY/sprite.getScaleY(),
                	sprite.getPaint());
            if(text != null)
            {
                canvas.drawText(text.getText(), 
                        displayX/text.getScaleX(), 
                        displayY/text.getScaleY(), 
                        text.getPaint());
            }
                
            canvas.restore(); 
        }
    }

    @Override
    public void update(float deltaTime)
    {
        isUpdated = true;
        // onStart fires on the first update after construction or reset.
        if(!started)
            onStart();
        
        if(sprite != null)
        {
            if(bitmapFrames == null)
            	currentBitmap = getBitmap();
            else
            {
            	// With a duration of 2, count goes 1, 2, then 3 advances the frame and resets to
            	// 0, so each frame shows for duration + 1 updates.
            	count++;
            	if(count > bitmapFrameChangeDuration)
            	{
            		count = 0;
                	frameIndex++;
            	}
            	
            	// Wraps back to the first frame; the list must not be empty, since the modulo
            	// divides by its size.
            	frameIndex = frameIndex % bitmapFrames.size();
            	currentBitmap = bitmapFrames.get(frameIndex);
            }
        }
        
        if(animationTime == -1)
        {
            // Speed mode: distance grows by deltaTime measured in units of TRANSLATION_FRAME_TIME,
            // times the sprite or text speed.
            float elapsedTime = deltaTime / EngineGameConstants.TRANSLATION_FRAME_TIME;
            elapsedTime = 1 * elapsedTime;
            
            if(sprite != null)
                elapsedTime *= sprite.getSpeed();
            if(text != null)
                elapsedTime *= text.getSpeed();
            
            // Example: delta (30, -10) gives factors 1 and 1/3. After an elapsed 3, changeCurrentX
            // is 3 and changeCurrentY is 1, so the point moves +3 in x and -1 in y.
            changeCurrentX = changeCurrentX + elapsedTime * 1 * factorX;
            changeCurrentY = changeCurrentY + elapsedTime * 1 * factorY;
            
            currentX = startX +
                    (deltaX >= 0 ? changeCurrentX : -changeCurrentX);
            currentY = startY +
                    (deltaY >= 0 ? changeCurrentY : -changeCurrentY);
            
            // Arrival is tested on any nonzero axis reaching its distance, and a zero-length move
            // ends on the first update.
            if((Math.abs(deltaX) != 0 && Math.abs(changeCurrentX) >= Math.abs(deltaX)) ||
                    (Math.abs( deltaY) != 0 && Math.abs(changeCurrentY) >= Math.abs(deltaY)) ||
                    (Math.abs(deltaX) == 0 && Math.abs( deltaY) == 0))
            {
                // snap to the final position
                currentX = endX;
                currentY = endY;
                onEnd();
            }
        }
        else
        {
            float elapsedTime = deltaTime * 1;
            if(sprite != null)
                elapsedTime *= sprite.getSpeed();
            if(text != null)
                elapsedTime *= text.getSpeed();
            
            // Timed mode: time is clamped to animationTime, so 250 of 1000 places the point a
            // quarter of the way along; onEnd fires once time reaches the full duration.
            time += elapsedTime;
            time = time > animationTime ? animationTime : time;
            currentX = startX + deltaX*(time / animationTime);
            currentY = startY + deltaY*(time / animationTime);
            if(time == animationTime)
                onEnd();
        }
        
        // Scaling here affects both the display position and the values returned by getCurrentX
        // and getCurrentY.
        currentX *= scaleX;
        currentY *= scaleY;
        
        if(sprite != null)
            updateWorldPosition();
        if(text != null)
        {
            // Text ignores the parent world offset and the anchor; its display position is the
            // truncated current position.
            displayX = (int)currentX;
            displayY = (int)currentY;
        }
    }
    @Override
    public Polygon getPolygon()
    {
        Polygon polygon = null;
        // Null until a sprite has a current bitmap, which first happens in update. The corners run
        // top-left, bottom-left, bottom-right, top-right of the scaled bitmap box at the display
        // position.
        if(sprite != null && currentBitmap != null)
        {
            polygon = new Polygon();
            polygon.addPoint(displayX, displayY);
            polygon.addPoint(displayX, (int) (displayY + (float)currentBitmap.getHeight()*sprite.getScaleY()));
            polygon.addPoint((int) (displayX + (float)currentBitmap.getWidth()*sprite.getScaleX()),(int) (displayY + (float)currentBitmap.getHeight()*sprite.getScaleY()));
            polygon.addPoint((int) (displayX + (float)currentBitmap.getWidth()*sprite.getScaleX()), displayY);
        }
        return polygon;
    }

    @Override
    public Rect getRect()
    {
        Rect rect = null;
        // Same scaled box as getPolygon; it is null without a sprite or a current bitmap.
        if(sprite != null && currentBitmap != null)
            rect = new Rect(displayX, displayY,
                    (int) (displayX + (float)currentBitmap.getWidth()*sprite.getScaleX()),
                    (int) (displayY + (float)currentBitmap.getHeight()*sprite.getScaleY()));
        return rect;
    }

    /**
     * Converts the current position to the top-left drawing corner. It adds the world position of
     * a ModelManager or Layer parent (0 for any other parent) and then shifts by the anchor.
     */
    private void updateWorldPosition()
    {
        int originWorldPositionX = 0;
        int originWorldPositionY = 0;

        Container parent = sprite.getParent();
        Point originWorldPosition = null;
        if(parent instanceof ModelManager)
            originWorldPosition = ((ModelManager) parent).getWorldPosition();
        else if(parent instanceof Layer)
            originWorldPosition = ((Layer) parent).getWorldPosition();

        if(originWorldPosition != null)
        {
            originWorldPositionX = originWorldPosition.x;
            originWorldPositionY = originWorldPosition.y;
        }

        displayX = (int)currentX + originWorldPositionX;
        displayY = (int)currentY + originWorldPositionY;
        if(currentBitmap != null)
        {
            // Anchor 0.0 places the point at the bitmap's bottom-left, 0.5 at its center and 1.0
            // at its top-right; any other value leaves it at the top-left.
            if(sprite.getAnchor() == 0.0)
            {
                displayY = (int) (displayY - currentBitmap.getHeight()*sprite.getScaleY());
            }
            else if(sprite.getAnchor() == 0.5)
            {
                // Width and height are halved by integer division before scaling, so width 65 with
                // scale 2 shifts by 64.
                displayX = (int) (displayX - currentBitmap.getWidth()/2*sprite.getScaleX());
                displayY = (int) (displayY - currentBitmap.getHeight()/2*sprite.getScaleY());
            }
            else if(sprite.getAnchor() == 1.0)
                displayX = (int) (displayX - currentBitmap.getWidth()*sprite.getScaleX());
        }

    }

	public ArrayList<Bitmap> getBitmapFrames()
	{
		return bitmapFrames;
	}

	/**
	 * Setting a non-null list switches update from getBitmap to frame cycling; frameIndex carries
	 * over until reset.
	 */
	public void setBitmapFrames(ArrayList<Bitmap> bitmapFrames)
	{
		if(this.bitmapFrames != null)
		{
			this.bitmapFrames = null;
		}
		
		this.bitmapFrames = bitmapFrames;
	}
	
	@Override
	public void onEnd()
	{
		// Marks the animation finished. When updateSprite is set, it writes the final position
		// times the scale factors back to the sprite before notifying the listener.
		finished = true;
		if(this.updateSprite)
        {
            if(sprite != null)
                sprite.setPosition(currentX*scaleX, currentY*scaleY);
        }
    	
    	if(animationListener != null)
        {
    		AnimationEvent animationEvent = new AnimationEvent();
    		animationEvent.setStartX(startX);
    		animationEvent.setStartY(startY);
    		
    		animationEvent.setEndX(endX);
    		animationEvent.setEndY(endY);
    		
    		animationEvent.setType(EngineGameConstants.TRANSLATION_ANIMATION);
    		
    		animationEvent.setSprite(this.sprite);
    		animationEvent.setText(this.text);
    		
    		animationListener.onEnd(animationEvent);
        }
	}

	@Override
	public void reset()
	{
		// Clears progress and positions so the next update fires onStart again and starts from
		// startX, startY.
		this.started = false;
		this.finished = false;
		this.frameIndex = 0;
		this.time = 0;
		this.currentX = startX;
        this.currentY = startY;
        this.changeCurrentX = 0;
        this.changeCurrentY = 0;
		this.displayX = 0;
		this.displayY = 0;
		this.count = 0;
		
        // The longer axis steps at factor 1, so delta (10, 40) gives factorY 1 and factorX 0.25.
        if(Math.abs(deltaX) >= Math.abs(deltaY))
        {
            this.factorX = 1;
            this.factorY = Math.abs( deltaY) == 0 ? 0 : Math.abs( deltaY) / Math.abs(deltaX);
        }
        else
        {
            this.factorY = 1;
            this.factorX = Math.abs(deltaX) == 0 ? 0 : Math.abs(deltaX) / Math.abs(deltaY);
        }
	}
	
	@Override
	public void onStart()
	{
		this.started = true;
		this.finished = false;
		if(animationListener != null)
        {
    		AnimationEvent animationEvent = new AnimationEvent();
    		animationEvent.setStartX(startX);
    		animationEvent.setStartY(startY);
    		
    		animationEvent.setEndX(endX);
    		animationEvent.setEndY(endY);
    		
    		animationEvent.setType(EngineGameConstants.TRANSLATION_ANIMATION);
    		
    		animationEvent.setSprite(this.sprite);
    		animationEvent.setText(this.text);
    		
    		animationListener.onStart(animationEvent);
        }
	}
	
	@Override
	public void onDestroy()
	{
		// Drops references to the bitmaps without recycling them.
		if(bitmap != null)
		{
			bitmap = null;
		}
		if(bitmapFrames != null)
		{
			bitmapFrames = null;
		}
	}

    @Override
    public float getCurrentX()
    {
        return currentX;
    }

    @Override
    public float getCurrentY()
    {
        return currentY;
    }

    @Override
    public float getWorldX()
    {
        // The world position is the integer top-left drawing corner after the world offset and
        // anchor, not the raw current position.
        return displayX;
    }

    @Override
    public float getWorldY()
    {
        return displayY;
    }

    @Override
    public Bitmap getCurrentBitmap()
    {
        return currentBitmap;
    }

    @Override
    public void preRepositionXY(float scaleFactor)
    {
        // A pre call followed by a post call with the same factor restores the original scale.
        scaleX = scaleX/scaleFactor;
        scaleY = scaleY/scaleFactor;
    }

    @Override
    public void preRepositionX(float scaleFactor)
    {
        scaleX = scaleX/scaleFactor;
    }

    @Override
    public void preRepositionY(float scaleFactor)
    {
        scaleY = scaleY/scaleFactor;
    }

    @Override
    public void postRepositionXY(float scaleFactor)
    {
        scaleX = scaleX*scaleFactor;
        scaleY = scaleY*scaleFactor;
    }

    @Override
    public void postRepositionX(float scaleFactor)
    {
        scaleX = scaleX*scaleFactor;
    }

    @Override
    public void postRepositionY(float scaleFactor)
    {
        scaleY = scaleY*scaleFactor;
    }
}
