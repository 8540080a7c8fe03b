package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.engine.sprites.Sprite;

/**
 * This class will draw the parallax like background image to deep dive scene
 */
public class TFDeepDiveParallaxSprite extends Sprite {
	private Bitmap parallax = null;
	private float mBGNearMoveX = 0.0f;

	private float animationSpeed = 0.0f;
	private boolean moveOpposite = false;
	private float newNearX;

	/**
	 * Constructor Construction Chain
	 * 
	 * @param bitmap
	 *            background image
	 * @param x
	 *            position of the bitmap
	 * @param y
	 *            position of the bitmap
	 * @param zOrder
	 *            z Order of the bitmap
	 */
	public TFDeepDiveParallaxSprite(Bitmap bitmap, float x, float y, float zOrder) {
		super(bitmap, x, y, zOrder);

		// A copy scaled to the screen is what gets drawn, and the source bitmap is then
		// unregistered from TextureManager.
		parallax = ViewFactory.getInstance().scaleBitmap(bitmap,
				(int) GameUIManager.screenWidth,
				(int) GameUIManager.screenHeight);

		TextureManager.getInstance().unRegisterBitmap(bitmap);
	}

	/**
	 * Sets the animation speed
	 * 
	 * @param animationSpeed
	 *            for the animation
	 */
	public void setAninmationSpeed(float animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	/**
	 * Draws the parallax like background image to canvas
	 * 
	 * @param canvas
	 *            Canvas to draw design
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Two copies of the image are stacked vertically and scroll by animationSpeed per frame.
		// moveOpposite scrolls them down, otherwise they scroll up. The offset is along y despite
		// its name.
		if (moveOpposite) {
			mBGNearMoveX = mBGNearMoveX + animationSpeed;
			// The second copy sits one image height above the first. For example, height 800 and
			// offset 300 give -500.
			newNearX = -parallax.getHeight() + mBGNearMoveX;
			if (mBGNearMoveX >= parallax.getHeight()) {
				mBGNearMoveX = 0.0f;
				canvas.drawBitmap(parallax, 0.0f, mBGNearMoveX, null);
			} else {
				canvas.drawBitmap(parallax, 0.0f, mBGNearMoveX, null);
				canvas.drawBitmap(parallax, 0.0f, newNearX, null);
			}
		} else {
			mBGNearMoveX = mBGNearMoveX - animationSpeed;
			// This equals height plus offset, so the second copy sits right below the first. For
			// example, 800 and -300 give 500.
			newNearX = parallax.getHeight() - -mBGNearMoveX;
			// When the second copy reaches the top, the offset wraps to 0 and only one copy is
			// drawn that frame.
			if (newNearX <= 0.0f) {
				mBGNearMoveX = 0.0f;
				canvas.drawBitmap(parallax, 0.0f, mBGNearMoveX, null);
			} else {
				canvas.drawBitmap(parallax, 0.0f, mBGNearMoveX, null);
				canvas.drawBitmap(parallax, 0.0f, newNearX, null);
			}
		}
	}

	/**
	 * Updates the background image and its motion
	 */
	public void update(Canvas canvas) {
		// This advances the same offset as onDraw, so calling both in one frame moves the image
		// twice.
		if (moveOpposite) {
			mBGNearMoveX = mBGNearMoveX + animationSpeed;
			newNearX = -parallax.getHeight() + mBGNearMoveX;
		} else {
			mBGNearMoveX = mBGNearMoveX - animationSpeed;
			newNearX = parallax.getHeight() - -mBGNearMoveX;
		}
	}

	/**
	 * Sets the moving opposition of background image
	 * 
	 * @param moveOpposite
	 *            tells background image to move in opposite or not
	 */
	public void setMoveOpposite(boolean moveOpposite) {
		this.moveOpposite = moveOpposite;
	}

	/**
	 * Recycle the bitmap
	 */
	@Override
	public void onDestroy() {
		// After this the sprite must not be drawn again.
		parallax.recycle();
		parallax = null;
	}
}
