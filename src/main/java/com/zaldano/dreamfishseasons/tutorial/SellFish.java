/*
 * Animates a fish sprite back and forth across the screen at a fixed height of 0.7 of the screen
 * height. update moves the position, turns at each edge and picks the current frame, and onDraw
 * paints that frame, drawing nothing until update has picked one. Each direction has its own three
 * frames, cycled with the movement until halt is called.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

/**
 This class shows animated fish, moving right to left and left to right
 */
public class SellFish extends Sprite {

	/**
	 * Left turning point, just off the left edge; the fish starts at currentX 0, not here.
	 */
	private final float INITIAL_X = -60;

	private final int NO_OF_BITMAPS = 3;
	private final int LEFT_TO_RIGHT = 0;
	private final int RIGHT_TO_LEFT = 1;

	private int bitmapIndex = 0;
	/**
	 * Number of updates between frame changes.
	 */
	private final long bitmapChangeTotalWait = 10;
	private long bitmapChangeWaitIndex = 0;

	/**
	 * bitmapsArr holds the _flip textures and is drawn when moving left to right;
	 * flippedBitmapsArr holds the plain textures for right to left.
	 */
	private final Bitmap[] bitmapsArr;
	private final Bitmap[] flippedBitmapsArr;
	private Bitmap bitmapToDrawNow;

	/**
	 * Pixels moved per update regardless of deltaTime, so speed follows the update rate.
	 */
	private final float deltaX = 0.5f;
	private float currentX;
	private float currentTime;
	private int direction = LEFT_TO_RIGHT;

	private boolean haltMovement = false;

	/**
	 * Right turning point, 10 px past the right edge, read once at construction; a width of 800
	 * gives 810, reached 1620 updates after x 0.
	 */
	private final float FINAL_X = GameUIManager.screenWidth + 10;
	private final float CONSTANT_Y = 0.7f * GameUIManager.screenHeight;

	public SellFish() {
		super(null, -10, 100, 0);
		bitmapsArr = new Bitmap[NO_OF_BITMAPS];
		flippedBitmapsArr = new Bitmap[NO_OF_BITMAPS];
		TextureManager textureManager = TextureManager.getInstance();
		flippedBitmapsArr[0] = textureManager.getBitmap("fishanimation01");
		flippedBitmapsArr[1] = textureManager.getBitmap("fishanimation02");
		flippedBitmapsArr[2] = textureManager.getBitmap("fishanimation03");
		bitmapsArr[0] = textureManager.getBitmap("fishanimation01_flip");
		bitmapsArr[1] = textureManager.getBitmap("fishanimation02_flip");
		bitmapsArr[2] = textureManager.getBitmap("fishanimation03_flip");
		// Returning false means the sprite does not consume touches.
		setTouchListener(new TouchListener() {
			@Override
			public boolean onTouchEvent(TouchEvent touchEvent) {
				return false;
			}
		});
	}

	@Override
	public void update(float deltaTime) {
		if (!haltMovement) {
			switch (direction) {
				case LEFT_TO_RIGHT:
					// The check only flips direction; this update still moves one more step the
					// old way and the next update reverses.
					if (currentX >= FINAL_X) {
						currentTime = 0;
						direction = RIGHT_TO_LEFT;
					}
					currentTime += deltaTime;
					currentX += deltaX;
					bitmapToDrawNow = bitmapsArr[bitmapIndex];
					// The key is rebuilt from the index, so index 1 gives fishanimation02_flip.
					if (bitmapToDrawNow.isRecycled()) {
						//specifying bitmap is not enough, the texture is also recycled, so get key from texture manager
						bitmapToDrawNow = TextureManager.getInstance().getBitmap("fishanimation0" + (bitmapIndex + 1) + "_flip");
					}
					break;

				case RIGHT_TO_LEFT:
					if (currentX <= INITIAL_X) {
						currentTime = 0;
						direction = LEFT_TO_RIGHT;
					}
					currentTime += deltaTime;
					currentX -= deltaX;
					bitmapToDrawNow = flippedBitmapsArr[bitmapIndex];
					if (bitmapToDrawNow.isRecycled()) {
						bitmapToDrawNow = TextureManager.getInstance().getBitmap("fishanimation0" + (bitmapIndex + 1));
					}
					break;
			}

			// Frame 0 is held for eleven updates on the first cycle and each later frame for ten,
			// with the index wrapping from 2 back to 0.
			if (bitmapChangeWaitIndex >= bitmapChangeTotalWait) {
				bitmapIndex = (bitmapIndex + 1) % NO_OF_BITMAPS;
				bitmapChangeWaitIndex = 0;
			}
			setScale(1f);
			bitmapChangeWaitIndex++;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first update, or if the frame was recycled after update
		// picked it.
		if (bitmapToDrawNow == null || bitmapToDrawNow.isRecycled()) return;

		canvas.save();

		// Scaling about (currentX, CONSTANT_Y) keeps the bitmap's top-left at that point while its
		// size follows the aspect ratios; save and restore keep the scale off later drawing.
		canvas.scale(1f * GameUIManager.getAspectRatioX(), 1f * GameUIManager.getAspectRatioY(), currentX, CONSTANT_Y);
		canvas.drawBitmap(bitmapToDrawNow, currentX, CONSTANT_Y, null);

		canvas.restore();

	}

	/**
	 * Returns 0 for left to right and 1 for right to left.
	 */
	public int getFishDirection() {
		return direction;
	}

	@Override
	public float getWidth() {
		// Width of the frame update last chose, times scaleX, which update sets to 1.
		return bitmapToDrawNow.getWidth() * this.scaleX;
	}

	@Override
	public float getHeight() {
		return bitmapToDrawNow.getHeight() * this.scaleY;
	}

	@Override
	public float getX() {
		return currentX;
	}

	@Override
	public float getY() {
		return CONSTANT_Y;
	}

	/**
	 * Freezes both position and frame; nothing in this class clears the flag.
	 */
	public void halt() {
		haltMovement = true;
	}
}
