/*
 * Plays a fish's sprite-sheet animation one frame at a time. update walks the fish's
 * SpriteSheetData list, copying each frame's source rectangle from the sheet and placing its
 * destination rectangle relative to the start point; onDraw then blits that pair, mirrored by
 * direction. setSpriteSheetbyFileName must be called first, so the sheet exists for drawing and
 * the path exists for the unregister in onEnd. onStart and onEnd set the state flags and notify
 * the listener, and onEnd also writes the final position back to the sprite. reset restores the
 * frame index, the timers and the startY that the first frame shifts.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.SpriteSheetData;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TextureManagerWithRefPull;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.engine.animation.events.AnimationEvent;

public class SpriteAnimation extends Animation{

	private int currentFrameIndex;
	protected Fish fish;
    private int startX,startY,endX,endY;
    private int initialStartY;
    private int currentX,currentY;
    /**
     * Destination offsets of frame 0. Each later frame is placed by its offset relative to these,
     * so frame 0 always lands exactly at startX.
     */
    private int firstFrameOffsetX;
	private int firstFrameOffsetY;
    /**
     * Horizontal sign, +1 or -1, taken from the sprite on frame 0. It mirrors both the frame
     * placement and the draw scale.
     */
    private int direction;
    /**
     * Accumulates deltaTime/35 between frame changes and is compared against frameRate.
     */
    protected float frameRateCounter;
    private int frameRate;
    private Rect sprite_currentRect, sprite_destRect ;
    private String path;
    private Bitmap spriteSheet;
	
	public SpriteAnimation(Fish fish,int startX, int startY, int endX, int endY)
	{				
		this(fish,startX,startY,endX,endY,-1,true);
	}

    public SpriteAnimation(Fish fish,int startX, int startY, int endX, int endY, float animationTime, boolean updateSprite)
    {
    	super(animationTime,updateSprite);
    	this.fish = fish;
        this.startX = startX;
        this.startY = startY;
        this.initialStartY = startY;
        this.endX = endX;
        this.endY = endY;
        sprite_currentRect =  new Rect();
        sprite_destRect =  new Rect();
        reset();
    }

    @Override
    public void reset()
    {
        started = false;
        finished = false;
        currentFrameIndex = 0;
        direction = -1;
        time = 0;
        startY = initialStartY;
        currentX = this.startX;
        currentY = this.startY;
        frameRateCounter=0;
    }

    @Override
    public void onStart() 
    {
    	this.started = true;
    	this.finished = false;
    	// Shifts the fish by half its width and half its height each time the animation starts.
    	fish.setPosition(fish.getX() + fish.getWidth()/2.0f,fish.getY() + fish.getHeight()/2.0f);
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
    public void onEnd() 
    {
    	this.finished = true;   	
    	if(updateSprite&&sprite!=null)
        {       	
        	sprite.setPosition(currentX, currentY);
        	// Toggles the fish's direction: 0 becomes 1, and any other value becomes 0.
        	fish.setDirection(fish.getDirection()==0?1:0);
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
    	// Releases the sheet registered under the same item and path that setSpriteSheetbyFileName
    	// used to load it.
    	TextureManagerWithRefPull.getInstance().unRegisterBitmap(fish.getVirtualItem(),path,spriteSheet);
    }

	@Override
	public void onDestroy() 
    {
		if(bitmap!=null)
		{
			bitmap = null;
		}
    }
		
	public int getBitmapFrameChangeDuration()
	{
		return frameRate;
	}
	
	public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration)
	{
	   frameRate =bitmapFrameChangeDuration;
	}
	
	public float getCurrentX() 
	{
		return currentX;
	}
	
	public float getCurrentY() 
	{
		return currentY;
	}
	
	public Bitmap getspriteSheet() 
	{
		return spriteSheet;
	}
			
	public void setSpriteSheetbyFileName(String path) 
	{
		this.path = path;		
		// Registers and loads the sheet for this fish's item. A null result is only logged, and
		// onDraw then draws nothing.
		spriteSheet = TextureManagerWithRefPull.getInstance().getBitmap(fish.getVirtualItem(),this.path);
		if(spriteSheet==null)
	    	GapiLog.e("SpriteAnimation", new Exception("Sprite Image Not Found"));		
	}
		
	public void onDraw(Canvas canvas)
	{
		if(isUpdated)
		{
			if(canvas != null && spriteSheet != null)
			{
				canvas.save();
				// A recycled sheet is fetched again by its path before drawing.
				if(spriteSheet!=null && spriteSheet.isRecycled())
				{
					spriteSheet = TextureManager.getInstance().getBitmap(fish.getVirtualItem(),this.path);	
				}
				if(sprite!=null && spriteSheet!=null && !spriteSheet.isRecycled())
				{
					// Scales about the destination rectangle's center, so a direction of -1
					// mirrors the frame in place while the aspect ratios size it.
					canvas.scale(direction*GameUIManager.getAspectRatioXWithUserPreferedSize(),
							1*GameUIManager.getAspectRatioYWithUserPreferedSize(),
							sprite_destRect.exactCenterX(), 
							sprite_destRect.exactCenterY());
					canvas.drawBitmap(spriteSheet, sprite_currentRect, sprite_destRect, sprite.getPaint());
				}
				
				canvas.restore();
			}
		}
	}
	
	protected void updateFrameRateCounter(float deltaTime)
	{
		// Example: a deltaTime of 35 adds 1, so with frameRate 3 a new frame is taken on every
		// third update after frame 0.
		frameRateCounter+=deltaTime/35.0;
	}
	
	public void update(float deltaTime) 
	{
		isUpdated = true;
		if(!started)
		{
			onStart();
		}
				
		if(sprite!=null)
		{
			updateFrameRateCounter(deltaTime);
			// Frame 0 is taken on the first update, whatever the counter holds.
			if(currentFrameIndex == 0 || frameRateCounter >= frameRate)
	        {
				frameRateCounter = 0;
				
				// Once the index passes the last frame, onEnd runs instead of a new frame being
				// set up.
				if(currentFrameIndex >= fish.getSpriteSheetFishData().size())
	            {
	                onEnd();
	            }
	            else
	            {
	            	SpriteSheetData data = fish.getSpriteSheetFishData().get(currentFrameIndex);
	            	short srcXPosition		= data.srcXPosition;
	            	short srcYPosition 	= data.srcYPosition;
	            	short width = data.frameWidth;
	            	short height = data.frameHeight;	            	
	            	
	            	sprite_currentRect.left = srcXPosition;
	        		sprite_currentRect.top = srcYPosition;	        		
	        		sprite_currentRect.right = (srcXPosition + width) ;
	        		sprite_currentRect.bottom = (srcYPosition + height );
	        		
	        		short destX		= data.destXPosition;
	            	short destY 	= data.destYPosition;
	            	if(currentFrameIndex == 0 )
	            	{
	            		direction =  sprite.getDirection()==1?1:-1;
	            		firstFrameOffsetX = destX;
	            		firstFrameOffsetY = destY;
	            		// Moves startY up by the first frame's height so later frames sit above
	            		// the start point; reset restores startY.
	            		startY -= height;
	            	}     

	        		// Example: startX 100, a first destX of 10, and a frame with destX 25 and
	        		// direction -1 give left 85, so the offset is mirrored. With startY 300 and a
	        		// first frame height of 40, startY becomes 260, and a frame with the same
	        		// destY gets top 260 and currentY 300.
	        		int left = (startX + (direction* (destX - firstFrameOffsetX)));
	        		int top = (startY + (destY - firstFrameOffsetY ));
	    
	        		sprite_destRect.left = left;
	        		sprite_destRect.top = top;	        		
	        		sprite_destRect.right = (left + width) ;
	        		sprite_destRect.bottom = (top + height);
	        		
	        		// current position tracks the bottom-left corner of the frame
	        		currentX = left;
	        		currentY = top + height;
	            }
	            currentFrameIndex++;	        
	        }
		}
	}
	
	
}
