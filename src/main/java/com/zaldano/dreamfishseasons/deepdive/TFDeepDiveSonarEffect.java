/*
 * Plays a looping sonar animation centred on the screen. The frames are textures named
 * "sonareffect" followed by a number from 1 to 13. setShowSonarEffect turns drawing on or off.
 * Turning it off rewinds to frame 1 and re-arms the sonar sound, which then plays once on the next
 * visible draw. Frames advance in update whether or not the effect is visible.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.engine.sprites.Sprite;

public class TFDeepDiveSonarEffect extends Sprite {
	
	private static final int MAX_IMAGE_COUNT = 13;
	private int sonarCenterX = 0;
	private int sonarCenterY = 0;
	private int sonarImageCount = 1;
	private int delayInFrameChange = 0;
	private Bitmap sonar = null;
	private boolean showSonarEffect = false;
	private boolean playSoundEffectOnlyOnce = true;
	private String sonarImagePath = "sonareffect";
	

	/**
	 * Constructor
	 * 
	 * @param bitmap
	 *            first sonar frame
	 * @param x
	 *            position of the bitmap
	 * @param y
	 *            position of the bitmap
	 * @param zOrder
	 *            z Order of the bitmap
	 */
	public TFDeepDiveSonarEffect(Bitmap bitmap, float x, float y, float zOrder) {
		super(bitmap, x, y, zOrder);
		sonar=bitmap;
		// The centre position is worked out once, from the size of the bitmap passed to the
		// constructor.
		sonarCenterX = (int) (GameUIManager.screenWidth /2) - bitmap.getWidth()/2;
		sonarCenterY = (int) (GameUIManager.screenHeight /2) - bitmap.getHeight()/2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (showSonarEffect) {
			if(playSoundEffectOnlyOnce){
				playSoundEffectOnlyOnce = false;
				TapFishSoundManager.getInstance().playTickSound(R.raw.sonar);
			}
			// The current frame is looked up by name on every draw, for example "sonareffect3"
			// when the count is 3.
			sonar = TextureManager.getInstance().getBitmap(sonarImagePath+sonarImageCount);
			canvas.drawBitmap(sonar, sonarCenterX, sonarCenterY, null);
		}
	}
	
	@Override
	public void update(float dt) {
		// After frame 12 advances to 13, the next update puts it back to 1, so frame 13 shows for
		// a single update.
		if (sonarImageCount == MAX_IMAGE_COUNT) {
			sonarImageCount = 1;
		}
		// The delay counter counts 0, 1, 2 and then advances, so frames 1 to 12 each show for
		// three updates.
		if (delayInFrameChange > 1) {
			sonarImageCount++;
			delayInFrameChange = 0;
		} else {
			delayInFrameChange++;
		}
	}


	public void setShowSonarEffect(boolean showSonarEffect) {
		this.showSonarEffect = showSonarEffect;
		if(!showSonarEffect){
			sonarImageCount = 1;
			playSoundEffectOnlyOnce = true;
		}
	}

	@Override
	public void onDestroy() {
		// All 13 frame textures are unregistered by name, whether or not they were ever drawn.
		for(int i=1;i<=MAX_IMAGE_COUNT;i++){
			TextureManager.getInstance().unRegisterBitmap(TextureManager.getInstance().getBitmap(sonarImagePath+i));
		}
		sonar = null;
	}
}
