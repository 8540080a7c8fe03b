/*
 * Moves a sprite or a text from a start point to an end point while spinning it one degree per
 * update. Movement runs either in untimed mode (animationTime -1), where it advances at a
 * speed-scaled rate along the longer axis, or linearly over animationTime. update computes the
 * logical position, multiplies it by the reposition scale, and for a sprite turns it into display
 * coordinates using the parent's world offset and the sprite's anchor. onDraw draws the current
 * bitmap or text at those display coordinates, with rotation, flips and scale applied around the
 * bitmap's center. A list of bitmap frames, when set, is cycled in place of the sprite's single
 * bitmap.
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

public class TranslateAndRotate extends Animation{

	
	/**
	 * deltaX and deltaY stay fixed as end minus start. changeCurrentX and changeCurrentY
	 * accumulate the unsigned distance covered in untimed mode, and factorX and factorY split each
	 * step between the two axes.
	 */
	private float startX,startY,endX,endY,deltaX, deltaY,currentX = 0, currentY = 0, changeCurrentX= 0, changeCurrentY = 0,factorX = 0, factorY = 0;
	private int displayX, displayY;
	private float angle = 0;
	private float scaleX = 1, scaleY = 1;
	private float delay = 0;
	private Bitmap currentBitmap = null;	
	protected boolean isUpdated =false;
	/**
	 * count is the number of updates since the last frame change. bitmapFrameChangeDuration is how
	 * many extra updates each frame is held.
	 */
	private int count = 0, bitmapFrameChangeDuration =0;
	public ArrayList<Bitmap> bitmapFrames = null;
	int frameIndex= 0;
	
	public TranslateAndRotate(float startX, float startY, float endX, float endY, float animationTime, float delay, boolean updateSprite) 
	{
		super(animationTime,updateSprite);		
		this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.delay = delay;
        deltaX = endX - startX;
        deltaY = endY - startY;
        reset();
	}

	public TranslateAndRotate(float startX, float startY, float endX, float endY)
	{
		this(startX, startY, endX, endY,-1, 0,true);  
	}

	public int getBitmapFrameChangeDuration()
	{
		return bitmapFrameChangeDuration;
	}
	
	public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration)
	{
		this.bitmapFrameChangeDuration =bitmapFrameChangeDuration;
	}
		
	public void onDraw(Canvas canvas)
	{
		if(isUpdated)
		{
			if(canvas != null)
			{
				assert(currentBitmap!=null);
				canvas.save();
				
				if(sprite!=null)
				{					
					// The rotation pivot is the center of the scaled bitmap at its display
					// position. The sprite's own angle is added to the spinning angle.
					canvas.rotate(angle + sprite.getAngle(), 
							displayX + currentBitmap.getWidth() * sprite.getScaleX() / 2, 
							displayY + currentBitmap.getHeight() * sprite.getScaleY() / 2);
				}			
				
				// Flips around the same center, but only when the sprite is mirrored in x or in y.
				if(sprite!=null && (sprite.getDirection() != 1 || sprite.getyFlip() != 1))
				{
					float directionX = sprite.getDirection() == 1 ? 1f : -1f;
					float directionY = sprite.getyFlip() == 1 ? 1f : -1f;
					canvas.scale(directionX, 
							directionY, 
							displayX + currentBitmap.getWidth() * sprite.getScaleX() / 2,
							displayY + currentBitmap.getHeight() * sprite.getScaleY() / 2);
				}

				if(sprite!=null)
				{
					canvas.scale(sprite.getScaleX(), sprite.getScaleY());
				}
				if(text!=null)
				{
					canvas.scale(text.getScaleX(), text.getScaleY());
				}
				
				if(currentBitmap!= null && !currentBitmap.isRecycled())
				{
					// The coordinates are divided by the scale because the canvas was scaled just
					// above, so the bitmap's top-left corner still lands at displayX, displayY.
					canvas.drawBitmap(currentBitmap, 
							(float)displayX/sprite.getScaleX(), 
							(float)displayY/sprite.getScaleY(), 
							sprite.getPaint());	
				}				
				if(text!=null)
				{
					canvas.drawText(text.getText(), 
							(float)displayX/text.getScaleX(), 
							(float)displayY/text.getScaleY(), 
							text.getPaint());
				}
				
				canvas.restore();
			}
		}
	}

	public void update(float deltaTime) 
	{
		// delay counts update calls, not elapsed time: a delay of 3 skips three updates entirely.
		if(delay > 0)
		{
			delay--;
		}
		else
		{
			// The spin advances one degree per update and wraps to 0 after reaching 360.
			angle = angle < 360 ? angle + 1 : 0;
			isUpdated =true;
			if(!started)
				onStart();
	
			if(sprite!=null)
			{
				if(bitmapFrames == null )
				{
					currentBitmap = getBitmap();
				}
				else
				{
					count++;
					// Each frame is held for bitmapFrameChangeDuration + 1 updates; with a
					// duration of 2, frames change on every third update. The modulo wraps back to
					// frame 0.
					if(count  > bitmapFrameChangeDuration)
					{
						count = 0;
						frameIndex++;
					}
					frameIndex = frameIndex % bitmapFrames.size();
					currentBitmap = bitmapFrames.get(frameIndex);
				}
			}
			
			// Untimed mode: the longer axis moves deltaTime/TRANSLATION_FRAME_TIME units per
			// update, times speed, and the other axis moves in proportion. The signs are restored
			// from deltaX and deltaY.
			if(animationTime== -1)
			{
				float deltaValue = (deltaTime/EngineGameConstants.TRANSLATION_FRAME_TIME) * 1.0f;
				if(sprite!=null) 
				{
					deltaValue *= sprite.getSpeed();
				}
				if(text!=null)
				{
					deltaValue *= text.getSpeed();
				}
				changeCurrentX +=  (deltaValue * factorX * 1.0f);
				changeCurrentY +=  (deltaValue * factorY * 1.0f);
				currentX = startX + (deltaX >=0 ? changeCurrentX : -changeCurrentX);
				currentY = startY + (deltaY >=0 ? changeCurrentY : -changeCurrentY);
	
				// Ends when either moving axis has covered its distance, or at once when start
				// equals end. The position then snaps exactly to the end point.
				if((Math.abs(deltaX) !=0 && Math.abs(changeCurrentX) >= Math.abs(deltaX)) || 
						(Math.abs(deltaY) !=0 && Math.abs(changeCurrentY) >= Math.abs(deltaY))	|| 
						(Math.abs(deltaX) ==0&& Math.abs(deltaY)==0))
				{					
					currentX = endX;
					currentY = endY;
					onEnd();
				}
			}
			else
			{
				// Timed mode: time is clamped to animationTime, so the exact equality check below
				// is reached. Example: animationTime 1000, time 250 and deltaX 80 give currentX =
				// startX + 20.
				float deltaValue = 1.0f * deltaTime;
				if(sprite!=null) 
				{
					deltaValue *=sprite.getSpeed();
				}
				if(text!=null)
				{
					deltaValue *= text.getSpeed();
				}
				time += deltaValue;
				time = time > animationTime ? animationTime: time;
				currentX = startX + (deltaX * (time/animationTime));
				currentY = startY + (deltaY * (time/animationTime));
	
				if(time == animationTime)
				{
					onEnd();
				}
			}
			// Applies the reposition scale to the logical position before it is converted to
			// display coordinates.
			currentX *= scaleX;
		    currentY *= scaleY;
			
			if(sprite!=null)
			{			
				updateWorldPosition();
			}
			if(text!=null)
			{
				// Text skips the world offset and the anchor: its display position is just the
				// scaled position.
				displayX = (int)currentX;
				displayY = (int)currentY;
			}
		}
	}

	public Polygon getPolygon() 
	{
		// Returns the scaled bitmap's four corners at its display position, or null until update
		// has picked a bitmap.
		if(sprite!=null&&currentBitmap!=null)
		{
			Polygon polygon = new Polygon();
			polygon.addPoint(displayX, displayY);	
			polygon.addPoint(displayX, (int)(displayY + currentBitmap.getHeight() * sprite.getScaleY()));
			polygon.addPoint((int)(displayX + currentBitmap.getWidth() * sprite.getScaleX()), (int)(displayY + currentBitmap.getHeight() * sprite.getScaleY()));
			polygon.addPoint((int)(displayX + currentBitmap.getWidth() * sprite.getScaleX()), displayY);
			return polygon;	
		}
		else
		{
			return null;
		}
	}
	
	public Rect getRect()
	{
		if(sprite!=null&&currentBitmap!=null)
		{
			return new Rect(displayX, displayY, (int)(displayX + currentBitmap.getWidth() * sprite.getScaleX()), 
					(int)(displayY + currentBitmap.getHeight() * sprite.getScaleY()));
		}
		else
		{
			return null;
		}
	}

	private void updateWorldPosition() 
	{
		Container parent = sprite.getParent();
		Point worldPosition = null;
		int worldX = 0;
		int worldY = 0;
		// Only ModelManager and Layer parents give a world offset; with any other parent the
		// offset stays zero.
		if(parent instanceof  ModelManager)
		{
			worldPosition = ((ModelManager)parent).getWorldPosition();
		}
		else if(parent instanceof Layer)
		{
			worldPosition = ((Layer)parent).getWorldPosition();
		}
		if(worldPosition!=null)
		{
			worldX = worldPosition.x;
			worldY = worldPosition.y;
		}
		displayX = (int)currentX + worldX;
		displayY= (int)currentY + worldY;
		if(currentBitmap!=null)
		{
			// shift the drawing origin according to the sprite's anchor
			if(sprite.getAnchor() == 0.0)
			{
				// With anchor 0 the position marks the bitmap's bottom-left corner. For example, a
				// 40-pixel-high bitmap at scale 1 with displayY 200 is drawn from 160.
				displayY = (int) (displayY - currentBitmap.getHeight() * sprite.getScaleY());
			}
			else if(sprite.getAnchor() == 0.5)
			{
				// Anchor 0.5 centers the bitmap on the position. The halving is integer division,
				// done before scaling.
				displayX = (int) (displayX - currentBitmap.getWidth()/2 * sprite.getScaleX());
				displayY = (int) (displayY - currentBitmap.getHeight()/2 * sprite.getScaleY());
			} 
			else if(sprite.getAnchor() == 1.0)
			{
				// Anchor 1.0 shifts only x, so the position marks the top-right corner. Any other
				// anchor leaves it at the top-left corner.
				displayX = (int) (displayX - currentBitmap.getWidth() * sprite.getScaleX());
			}
		}
	}

	public ArrayList<Bitmap> getBitmapFrames() {
		return bitmapFrames;
	}

	public void setBitmapFrames(ArrayList<Bitmap> bitmapFrames) {
		if(this.bitmapFrames!=null)
			this.bitmapFrames =null;
		this.bitmapFrames = bitmapFrames;
	}	

	@Override
	public void onEnd() 
	{
		this.finished = true;
		if(updateSprite&&sprite!=null)
        {
        	sprite.setPosition(currentX * scaleX, currentY * scaleY);
        }

    	if(animationListener!=null)
    	{
	    	AnimationEvent event = new AnimationEvent();
	    	event.setStartX(startX);
	    	event.setStartY(startY);
	    	event.setEndX(endX);
	    	event.setEndY(endY);
	    	event.setType(1);
	    	event.setSprite(sprite);
	    	event.setText(text);	    	
	    	animationListener.onEnd(event);
    	}
	}

	@Override
	public void reset() 
	{
		started = false;
		finished = false;
		frameIndex = 0;
		time = 0;
		currentX = this.startX;
		currentY = this.startY;
		changeCurrentX =0;
		changeCurrentY =0;
		displayX = 0;
		displayY = 0;
		count =0;
		
		// Gives the longer axis a factor of 1 and the shorter axis its ratio. For example, deltaX
		// 100 and deltaY -50 yield factorX 1 and factorY 0.5; when both deltas are zero, factorX
		// is 1 and factorY is 0.
		if(Math.abs(deltaX) >= Math.abs(deltaY))
		{
			factorX = 1;
			factorY = Math.abs(deltaY) != 0 ? Math.abs(deltaY)/Math.abs(deltaX) : 0;
		}
		else
		{
			factorY = 1;
			factorX = Math.abs(deltaX) != 0 ? Math.abs(deltaX)/Math.abs(deltaY) : 0;
		}
	}

	@Override
	public void onStart()
	{
		this.started = true;
    	this.finished = false;
    	if(animationListener!=null)
    	{
	    	AnimationEvent event = new AnimationEvent();
	    	event.setStartX(startX);
	    	event.setStartY(startY);
	    	event.setEndX(endX);
	    	event.setEndY(endY);
	    	event.setType(1);
	    	event.setSprite(sprite);
	    	event.setText(text);	    	
	    	animationListener.onStart(event);
    	}
	}

	@Override
	public void onDestroy() 
	{
		if(bitmap!=null)
		{
			bitmap = null;
		}
		
		if(bitmapFrames!=null)
		{
			bitmapFrames =null;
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
	public void preRepositionXY(float factor) 
	{
		// A pre call divides the scale that update applies to positions, and the matching post
		// call with the same factor multiplies it back.
		scaleX/=factor;
		scaleY/=factor;
	}
	
	@Override
	public void preRepositionX(float factor) 
	{
		scaleX/=factor;
	}
	
	@Override
	public void preRepositionY(float factor) 
	{
		scaleY/=factor;
	}
	
	@Override
	public void postRepositionXY(float factor) 
	{
		scaleX*=factor;
		scaleY*=factor;
	}

	@Override
	public void postRepositionX(float factor)
	{
		scaleX*=factor;		
	}

	@Override
	public void postRepositionY(float factor) 
	{
		scaleY*=factor;
	}
}
