/*
 * Carries one reward icon up the deep dive screen. The caller picks a side with
 * setRewardDirection, which places the icon at that side's x point at the bottom of the screen.
 * Each update then lifts it by a fixed step until it reaches mid-screen, where it parks off-path,
 * stops moving and arms a sound. The next onDraw plays that sound once, choosing the clip by
 * whether the run is paid. The icon image and frame data come from the shared TFDeepDiveManager,
 * which also recycles that image when the sprite is destroyed.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Canvas;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.engine.sprites.JsonSprite;

/**
 * This is a class which takes care of rewards in the deep dive
 */
public class TFDeepDiveRewardsSprite extends JsonSprite {

	private static final int RIGHT_REWARD_MOVEMENT = 1;
	private static final int LEFT_REWARD_MOVEMENT = 2;

	private static final int REWARD_NO_MOVEMENT = 0;
	private static final int MAX_PATH_INCREMENT_COUNT = 8;
	private static final int MAX_PATH_INCREMENT_COUNT_Free = 16;

	private int rewardX = 0;
	private int rewardY = 0;

	private int dropRewardX = 0;
	private int dropRewardY = 0;

	private int incrementUpward = 0;
	private TFDeepDiveManager tfDeepDiveManager = null;

	/***
	 * below variables are to make sure that the rewards goes up exactly towards
	 * captain luthi and distance increments are taken care of
	 */

	private int rewardStartingY = 0;
	private int rewardDestinationY = 0;

	private int leftRewardXPoint = 0;
	private int rightRewardXPoint = 0;

	private int rewardDirection = 0;
	private boolean isDropItems = false;
	private boolean playSoundEffectOnlyOnce = false;

	/**
	 * Construction Chain
	 * 
	 * @param x
	 * @param y
	 * @param zOrder
	 * @param tfDeepDiveManager
	 */
	public TFDeepDiveRewardsSprite(float x, float y, float zOrder,
			TFDeepDiveManager tfDeepDiveManager) {
		// The frame size passed up is the reward frame's width and height plus 30 pixels each,
		// scaled by the lower-resolution helpers.
		super(tfDeepDiveManager.getDeepDiveSprite(), x, y, zOrder, 
				tfDeepDiveManager
				.getRewardSpriteData(), (int) (TapFishUtil
				.getScaledXLowerResolutionDevices(tfDeepDiveManager
						.getRewardSpriteData().frameWidth + 30)),
				(int) (TapFishUtil
						.getScaledYLowerResolutionDevices(tfDeepDiveManager
								.getRewardSpriteData().frameHeight + 30)));

		this.tfDeepDiveManager = tfDeepDiveManager;

		/***
		 * assigning starting y and destination y
		 */
		rewardStartingY = (int) (GameUIManager.screenHeight);

		rewardDestinationY = (int) (GameUIManager.screenHeight / 2);

		// These points put the icon a quarter of the screen in from either edge. For example, with
		// width 480 and sprite width 60, left = 480/4 - 30 = 90 and right = 480 - 90 - 30 = 360.
		leftRewardXPoint = (int) (GameUIManager.screenWidth / 4 - this
				.getWidth() / 2);
		rightRewardXPoint = (int) (GameUIManager.screenWidth
				- leftRewardXPoint - this.getWidth() / 2);

		/***
		 * assigning default values to reward x and reward y
		 */

		rewardX = leftRewardXPoint;
		rewardY = rewardStartingY;

		/***
		 * assigning increment upward code
		 */

		if (tfDeepDiveManager.getIspaidRun()) {
			// The step is fixed so that a paid run reaches mid-screen in 8 updates and a free run
			// in 16. For example, with height 800 the path is 400 pixels, so the step is 50 when
			// paid and 25 when free.
			incrementUpward = (rewardStartingY - rewardDestinationY)
					/ MAX_PATH_INCREMENT_COUNT;
		} else {
			incrementUpward = (rewardStartingY - rewardDestinationY)
					/ MAX_PATH_INCREMENT_COUNT_Free;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		/**
		 * plays the sound related to reward
		 */
		if (playSoundEffectOnlyOnce) {
			// The flag is cleared before playing, so the sound plays on only one frame per
			// arrival.
			playSoundEffectOnlyOnce = false;
			if (tfDeepDiveManager.getIspaidRun()) {
				TapFishSoundManager.getInstance().playTickSound(R.raw.ding);
			} else {
				TapFishSoundManager.getInstance().playTickSound(R.raw.ding_old);
			}
		}

		canvas.save();

		// A moving icon is drawn on its path. A stopped one is drawn only at the drop position
		// when drop items are on. A missing or recycled bitmap skips drawing.
		if (rewardDirection != REWARD_NO_MOVEMENT && currentBitmap != null
				&& !currentBitmap.isRecycled()) {
			setPosition(rewardX, rewardY);
			canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);
		} else {
			if (isDropItems && currentBitmap != null
					&& !currentBitmap.isRecycled()) {
				setPosition(dropRewardX, dropRewardY);
				canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);
			}
		}

		canvas.restore();
	}

	@Override
	public void update(float dt) {
		if (rewardDirection == RIGHT_REWARD_MOVEMENT) {
			// The icon moves one step per update while still below the destination.
			if (rewardY > rewardDestinationY) {
				rewardY = rewardY - incrementUpward;
			} else {
				// On arrival, the icon is reset to the start height, moved to the x point of the
				// other side, and stopped.
				rewardX = leftRewardXPoint;
				rewardY = rewardStartingY;
				rewardDirection = REWARD_NO_MOVEMENT;
				playSoundEffectOnlyOnce = true;
			}
		} else if (rewardDirection == LEFT_REWARD_MOVEMENT) {
			if (rewardY > rewardDestinationY) {
				rewardY = rewardY - incrementUpward;
			} else {
				rewardX = rightRewardXPoint;
				rewardY = rewardStartingY;
				rewardDirection = REWARD_NO_MOVEMENT;
				playSoundEffectOnlyOnce = true;
			}
		}
		super.update(dt);
	}

	/**
	 * @return the rewardDirection
	 */
	public int getRewardDirection() {
		return rewardDirection;
	}

	/**
	 * @param rewardDirection
	 *            the rewardDirection to set
	 */
	public void setRewardDirection(int rewardDirection) {
		this.rewardDirection = rewardDirection;
		if (rewardDirection == RIGHT_REWARD_MOVEMENT) {
			// A right movement starts at the right x point and a left movement at the left x
			// point. Any other value leaves x unchanged.
			rewardX = rightRewardXPoint;
		} else if (rewardDirection == LEFT_REWARD_MOVEMENT) {
			rewardX = leftRewardXPoint;
		}
	}

	@Override
	public void onDestroy() {
		// The manager's shared sprite image is recycled here, before the base class cleanup runs.
		tfDeepDiveManager.recycleDeepDiveSprite();
		super.onDestroy();
	}
}
