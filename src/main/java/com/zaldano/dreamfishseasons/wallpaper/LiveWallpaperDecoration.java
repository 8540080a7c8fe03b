/*
 * Draws one decoration as an engine sprite from a row returned by
 * LiveWallpaperDataHelper.getDecorations. The constructor loads its bitmap through
 * LiveWallpaperUtil and, when the row is animatable, starts a repeating frame animation.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;

import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.sprites.Sprite;

public class LiveWallpaperDecoration extends Sprite{
	
	//private variable
	private Context context										= null;
	private LiveWallpaperDataHelper.LiveWallpaperDecorationDB virtualItem				= null;
	
	public LiveWallpaperDecoration(LiveWallpaperDataHelper.LiveWallpaperDecorationDB decorationDB, float x, float y, Context caller) {
		super(null, x, y, 0.0f);
		context = caller;
		setAnchor(0.0f);
		virtualItem = decorationDB;
		setNormalBitmap();
		// items lower on screen are drawn larger
		setScale(0.7f + 0.3f*y/ GameUIManager.screenHeight);
	}
	
	public void setNormalBitmap(){
		setBitmap(LiveWallpaperUtil.getBitmap(context, virtualItem, "2"));
	    if(virtualItem.isAnimatable){
			// Start and end points are both (x, y), so the sprite stays in place while the
			// animation cycles frames 1 to animationCount.
			TranslateAnimation translateAnimation = new TranslateAnimation(x, y, x, y, 600000.0f, true);
			translateAnimation.setBitmapFrames(LiveWallpaperUtil.getBitmapFrames(context, virtualItem, 1, virtualItem.animationCount));
			translateAnimation.setBitmapFrameChangeDuration(4);
			startAnimation(new RepeatAnimation(translateAnimation));
		}
	}

}
