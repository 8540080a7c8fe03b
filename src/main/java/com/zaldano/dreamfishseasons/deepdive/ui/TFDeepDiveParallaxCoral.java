/*
 * Scrolls coral sprites up or down both screen edges as a parallax layer. The constructor adds six
 * JsonSprites cut from one shared bitmap: children 0 to 2 sit on the right edge and children 3 to
 * 5 on the left edge, with children 2 and 5 hidden at first. Each update moves the current sprite
 * on each side by animationSpeed and stacks the next one directly against it, advancing a counter
 * through the three sprites once the next sprite reaches the top edge. setMoveOpposite flips the
 * scroll once and re-anchors the current pair at the bottom, and onDestroy recycles the shared
 * bitmap. Nothing moves until setAninmationSpeed gives a non-zero speed.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.graphics.Bitmap;

import com.zaldano.bean.SpriteSheetData;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveManager;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.JsonSprite;
import com.zaldano.engine.sprites.Sprite;

public class TFDeepDiveParallaxCoral extends Layer {

	/**
	 * Stays true until the first backward call, so the bottom re-anchoring in setMoveOpposite
	 * happens at most once.
	 */
	private boolean isFirstOppositeMove = true;
	
	/**
	 * With +1, the y coordinate falls each frame (scrolling up); with -1, it rises.
	 */
	private int direction = 1;

	/** The animation speed. */
	private float animationSpeed = 0.0f;

	/**
	 * Passed as the third constructor argument of every sprite and never changed, so it is always
	 * 0.0f.
	 */
	private float mBGNearMoveX = 0.0f;

	/**
	 * Read once from GameUIManager at construction and used when setMoveOpposite re-anchors
	 * sprites.
	 */
	private int screenWidth = 0, screenHeight = 0;

	/**
	 * Kept only so that onDestroy can recycle the bitmap this manager supplied.
	 */
	private TFDeepDiveManager tfDeepDiveManager;

	/**
	 * Creates the coral layer with three right-side and three left-side coral sprites.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param zOrder
	 *            the z order
	 * @param parallaxSpriteData
	 *            the parallax sprite data
	 * @param tfDeepDiveManager
	 *            the deep dive manager providing the sprite bitmap
	 */
	public TFDeepDiveParallaxCoral(float x, float y, float zOrder,
			SpriteSheetData[] parallaxSpriteData, TFDeepDiveManager tfDeepDiveManager) {
		screenWidth = (int) GameUIManager.screenWidth;
		screenHeight = (int) GameUIManager.screenHeight;

		// All six sprites share this one bitmap, and it is released only through the manager in
		// onDestroy.
		Bitmap bitmap = tfDeepDiveManager.getDeepDiveSprite();
		this.tfDeepDiveManager = tfDeepDiveManager;
				
		// The right-edge x makes each sprite's right side touch the screen edge: a screen width of
		// 1080 and a scaled frame width of 200 give x = 880. Both width and height are scaled with
		// getScaledX.
		add(new JsonSprite(bitmap, screenWidth
				- ((int) TapFishUtil
						.getScaledX(parallaxSpriteData[0].frameWidth)),
				mBGNearMoveX, animationSpeed, parallaxSpriteData[0],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[0].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[0].frameHeight)));
		add(new JsonSprite(bitmap, screenWidth
				- ((int) TapFishUtil
						.getScaledX(parallaxSpriteData[1].frameWidth)),
				mBGNearMoveX, animationSpeed, parallaxSpriteData[1],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[1].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[1].frameHeight)));
		add(new JsonSprite(bitmap, screenWidth
				- ((int) TapFishUtil
						.getScaledX(parallaxSpriteData[2].frameWidth)),
				mBGNearMoveX, animationSpeed, parallaxSpriteData[2],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[2].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[2].frameHeight)));

		// Left sprites use frame data 1, 2, 0 while right sprites use 0, 1, 2, so the same counter
		// index shows a different coral on each side; index 0 pairs right data 0 with left data 1.
		JsonSprite leftSprite1 = new JsonSprite(bitmap, 0, mBGNearMoveX,
				animationSpeed, parallaxSpriteData[1],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[1].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[1].frameHeight));
		leftSprite1.setDirection(-1);
		add(leftSprite1);

		JsonSprite leftSprite2 = new JsonSprite(bitmap, 0, mBGNearMoveX,
				animationSpeed, parallaxSpriteData[2],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[2].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[2].frameHeight));
		leftSprite2.setDirection(-1);
		add(leftSprite2);

		JsonSprite leftSprite3 = new JsonSprite(bitmap, 0, mBGNearMoveX,
				animationSpeed, parallaxSpriteData[0],
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[0].frameWidth),
				(int) TapFishUtil
						.getScaledX(parallaxSpriteData[0].frameHeight));
		leftSprite3.setDirection(-1);
		add(leftSprite3);
		((Sprite) getChildren().get(2)).setVisible(false);
		((Sprite) getChildren().get(5)).setVisible(false);
	}

	/**
	 * Sets the animation speed.
	 * 
	 * @param animationSpeed
	 *            the new animation speed
	 */
	public void setAninmationSpeed(float animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	/**
	 * counter % 3 picks the current right child, and adding 3 picks the matching left child; the
	 * counter only ever increases.
	 */
	private int counter = 0;

	/**
	 * Scrolls the current and next coral sprite on each side vertically and
	 * advances to the next sprite once the following one has reached the edge.
	 */
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		// For example, counter 4 gives a current index of 1 and a next index of 2, so the left
		// pair is children 4 and 5.
		int counterPosition = counter % 3;
		int counterPositionNext = (counter + 1) % 3;

		Sprite firstSprite = (Sprite) getChildren().get(counterPosition);
		Sprite nextSprite = (Sprite) getChildren().get(counterPositionNext);

		Sprite firstLeftSprite = (Sprite) getChildren()
				.get(counterPosition + 3);
		Sprite nextLeftSprite = (Sprite) getChildren().get(
				counterPositionNext + 3);

		// Forced visible every frame because children 2 and 5 start hidden; once shown, a sprite
		// is never hidden again.
		firstSprite.setVisible(true);
		nextSprite.setVisible(true);
		firstLeftSprite.setVisible(true);
		nextLeftSprite.setVisible(true);
		// The step ignores deltaTime: with direction 1 and a speed of 3, the current sprite's y
		// drops by 3 on every update call.
		firstSprite.setPosition(firstSprite.getCurrentX(),
				firstSprite.getCurrentY() - direction * animationSpeed);
		// The next sprite is stacked directly below the current one when moving forward, or above
		// it when moving backward; a current y of -50 and a height of 400 put the next sprite at y
		// 350.
		if (direction > 0) {
			nextSprite.setPosition(nextSprite.getCurrentX(),
					firstSprite.getCurrentY() + firstSprite.getHeight());
		} else {
			nextSprite.setPosition(nextSprite.getCurrentX(),
					firstSprite.getCurrentY() - firstSprite.getHeight());
		}

		firstLeftSprite.setPosition(firstLeftSprite.getCurrentX(),
				firstLeftSprite.getCurrentY() - direction * animationSpeed);

		if (direction > 0) {
			nextLeftSprite.setPosition(nextLeftSprite.getCurrentX(),
					firstLeftSprite.getCurrentY() + firstLeftSprite.getHeight());
		} else {
			nextLeftSprite.setPosition(nextLeftSprite.getCurrentX(),
					firstLeftSprite.getCurrentY() - firstLeftSprite.getHeight());
		}
		// Only the right-side next sprite is tested, via getY; the left pair shares the same
		// counter, so both sides advance together and the old current sprite is left where it
		// stopped.
		if ((direction > 0 && nextSprite.getY() <= 0) ||
				(direction < 0 && nextSprite.getY() >= 0)) {
			counter++;
		} 
	}

	/**
	 * Reverses the scroll direction; on the first reversal the current sprites
	 * are moved to the bottom of the screen.
	 * 
	 * @param backwards
	 *            whether to scroll in the opposite direction
	 */
	public void setMoveOpposite(boolean backwards) {
		// Passing false does nothing, and direction is never set back to 1 anywhere.
		if(backwards) {
			direction = -1;
			if (isFirstOppositeMove) {
				isFirstOppositeMove = false;
				//for right side
				int counterPosition = counter % 3;
				Sprite firstSprite = (Sprite) getChildren().get(counterPosition);
				Sprite firstLeftSprite = (Sprite) getChildren().get(counterPosition + 3);
				
				// Anchors the sprite at the bottom-right corner: a screen height of 1920 and a
				// sprite height of 400 give y = 1520.
				firstSprite.setPosition(screenWidth - firstSprite.getWidth(), screenHeight - firstSprite.getHeight());
				firstLeftSprite.setPosition(0, screenHeight - firstLeftSprite.getHeight());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Recycles the shared bitmap before the base layer is torn down.
		tfDeepDiveManager.recycleDeepDiveSprite();
		super.onDestroy();
	}
}
