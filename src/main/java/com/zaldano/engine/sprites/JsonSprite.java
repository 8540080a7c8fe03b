/*
 * Draws one frame cut from a sprite sheet bitmap, stretched to a chosen width and height, where
 * the base sprite draws the whole bitmap. The constructor fixes the source frame from the sheet
 * data. updateWorldPosition turns the parent-relative position into display coordinates, shifted
 * by the anchor. onDraw then maps that frame onto destRect in the canvas's scaled space. getRect,
 * getWidth and getHeight use scaledWidth and scaledHeight times the scale, not the bitmap's size.
 */
package com.zaldano.engine.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaldano.bean.SpriteSheetData;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;

//Draws one frame of a sprite sheet (srcRect) scaled into destRect
public class JsonSprite extends Sprite{

	/**
	 * Frame area inside the sheet, in bitmap pixels; set only in the constructor.
	 */
	protected Rect srcRect=new Rect();

	/**
	 * Target area in canvas units after canvas.scale, so its corner is the display position
	 * divided by the scale while its size stays unscaled.
	 */
	protected Rect destRect=new Rect();

	/**
	 * Frame size before scaleX and scaleY are applied.
	 */
	protected int scaledWidth;

	protected int scaledHeight;

	public JsonSprite(Bitmap bitmap,float x,float y,float zOrder,SpriteSheetData spriteSheetData,int desiredWidth,int desiredHeight){
		super(bitmap,x,y,zOrder);
		srcRect.left = spriteSheetData.srcXPosition;
		srcRect.top = spriteSheetData.srcYPosition;
		// Right and bottom are exclusive edges: srcXPosition 64 with frameWidth 32 gives left 64
		// and right 96.
		srcRect.right = spriteSheetData.srcXPosition+spriteSheetData.frameWidth;
		srcRect.bottom = spriteSheetData.srcYPosition+spriteSheetData.frameHeight;
		this.scaledWidth = desiredWidth;
		this.scaledHeight = desiredHeight;
	}

	public JsonSprite(Bitmap bitmap,float x,float y,float zOrder,SpriteSheetData spriteSheetData){
		// Without a requested size the frame keeps its own pixel size.
		this(bitmap,x,y,zOrder,spriteSheetData,spriteSheetData.frameWidth,spriteSheetData.frameHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (this) {
			if(!visible || !isUpdated || canvas==null || this.currentBitmap==null) return;
			if(animation!=null && !animation.isFinished()){
				animation.onDraw(canvas);
			} else {
				canvas.save();
				// The pivot is the centre of the scaled frame in screen units, so it is applied
				// before canvas.scale.
				if(angle != 0) canvas.rotate(angle, displayX+scaledWidth*scaleX/2, displayY+scaledHeight*scaleY/2);
				if(direction!=1 || yFlip!=1){
					canvas.scale(direction==1?1:-1, yFlip==1?1:-1 , displayX+scaledWidth*scaleX/2, displayY+scaledHeight*scaleY/2);
				}
				canvas.scale(scaleX, scaleY);
				if(currentBitmap!=null && !currentBitmap.isRecycled()){
					// Dividing by the scale cancels the canvas scale: displayX 100 with scaleX 2
					// gives startX 50, mapped back to 100, and width 32 covers 64 screen pixels.
					int startX = (int) (displayX / scaleX);
					int startY = (int) (displayY / scaleY);
					destRect.left = startX;
					destRect.top = startY;
					destRect.right = scaledWidth + startX;
					destRect.bottom = scaledHeight +startY;
					canvas.drawBitmap(currentBitmap, srcRect,destRect, paint);
				}
				canvas.restore();
			}
		}
	}

	@Override
	protected void updateWorldPosition() {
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
			// Anchor 0.5 with scaledWidth 41 and scaleX 1.5: integer division gives 20, times 1.5
			// is 30 subtracted from displayX.
			if(anchor==0.0){
				displayY -= scaledHeight * scaleY;
			} else if (anchor==0.5){
				displayX -= scaledWidth/2*scaleX;
				displayY -= scaledHeight/2*scaleY;
			} else if(anchor==1.0){
				displayX -= scaledWidth*scaleX;
			}

			// Same destRect formula as onDraw, so the rectangle is ready before the first draw.
			int startX = (int) (displayX / scaleX);
			int startY = (int) (displayY / scaleY);
			destRect.left = startX;
			destRect.top = startY;
			destRect.right = scaledWidth + startX;
			destRect.bottom = scaledHeight +startY;
		}
	}

	@Override
	public Rect getRect() {

		if(animation!=null && !animation.isFinished()){
			return animation.getRect();
		} else if(currentBitmap!=null){
			// Returns a new rectangle in screen units, where the frame is drawn.
			return new Rect(displayX, displayY,
					(int) (displayX + scaledWidth * scaleX), (int) (displayY + scaledHeight * scaleY));
		}
		// Null rather than the empty rectangle the base class returns, when there is no unfinished
		// animation and no bitmap.
		return null;
	}

	@Override
	public float getWidth(){
		return (float)scaledWidth * scaleX;
	}

	@Override
	public float getHeight(){
		return scaledHeight * scaleY;
	}

}
