/*
 * Draws a tapping finger as a sprite that steps through the bitmaps tappingfinger01 to
 * tappingfinger05 at least 150 ms apart. Time is added up across update calls, and the next bitmap
 * is chosen after that.
 */
package com.zaldano.dreamfishseasons.tutorial.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.sprites.Sprite;

/**
 * Sprite showing a tapping finger that cycles through its frames.
 */

public class TutorialTappingFinger extends Sprite {

	int currentBitmapNo = 1;
	float currentTime = 0;

	public TutorialTappingFinger(Bitmap bitmap, float x, float y, float zOrder) {
		super(bitmap, x, y, zOrder);
	}

	/**
	 * Starts at 40 percent of the screen's width and height with z-order 0.
	 */
	public TutorialTappingFinger() {
		this(TextureManager.getInstance().getBitmap("tappingfinger01"),
				GameUIManager.screenWidth*0.4f,
				GameUIManager.screenHeight*0.4f, 0);
		setScale(1.0f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void update(float deltaTimeMS) {
		// Adds up frame time until 150 ms is reached; for example, ten 16 ms updates make 160 ms.
		// Any time past 150 is dropped when the counter resets.
		if ((currentTime += deltaTimeMS) < 150) {
			return;
		}
		// The base update runs only on the calls that change the frame.
		super.update(deltaTimeMS);
		currentBitmap = TextureManager.getInstance().getBitmap(
				"tappingfinger0" + currentBitmapNo);
		currentTime = 0;
		currentBitmapNo++;
		// After frame 5 it wraps back to frame 1.
		if (currentBitmapNo > 5) {
			currentBitmapNo = 1;
		}
	}

}
