/*
 * Builds a wallpaper sprite for one stored plant record. The constructor loads a still image and
 * scales the sprite by its vertical position. When the record is marked animatable,
 * setNormalBitmap also starts a repeating animation that cycles the record's numbered frames in
 * place.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;

public class LiveWallpaperPlant extends Sprite {
	
	private LiveWallpaperDataHelper.LiveWallpaperPlantDB virtualItem = null;
	private Context context = null;
	
	public LiveWallpaperPlant(LiveWallpaperDataHelper.LiveWallpaperPlantDB iVirtualItem, float x, float y, Context context)
	{
		super(null, x, y, 0);
		this.context = context;
		setAnchor(0.0f);
		this.virtualItem = iVirtualItem;
		// Must follow the two assignments above, because loading the image reads both context and
		// virtualItem.
		setNormalBitmap();
		// Scale grows linearly with y, from 0.70 at y 0 to 1.0 at y equal to screenHeight; at half
		// the screen height it is 0.85.
		setScale(0.70f+((0.3f*y)/GameUIManager.screenHeight));
	}
	
	public void setNormalBitmap()
	{
		setBitmap(LiveWallpaperUtil.getBitmap(context, virtualItem, "2"));
		
		if (virtualItem.isAnimatable){
			// Start and end points are both the sprite's current position, so the animation swaps
			// frames without moving the sprite.
			TranslateAnimation translateAnimation = new TranslateAnimation(x, y, x, y, 600000, true);				
			ArrayList<Bitmap> bitmapFrameList = LiveWallpaperUtil.getBitmapFrames(context, virtualItem, 1,virtualItem.animationCount);					
			translateAnimation.setBitmapFrames(bitmapFrameList);
			translateAnimation.setBitmapFrameChangeDuration(4);					
			RepeatAnimation repeatAnimation = new RepeatAnimation(translateAnimation);
			startAnimation(repeatAnimation);
		}
	}
}
