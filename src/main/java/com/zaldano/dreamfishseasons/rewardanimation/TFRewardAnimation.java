package com.zaldano.dreamfishseasons.rewardanimation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.engine.sprites.Sprite;

/**
 * Class for Showing Reward Animation (ex bucks floating,rising to hud)
 */
public class TFRewardAnimation extends Sprite {

	private Paint paint;
	private float scalingFact = 1.0f;

	private int value = 0;
	private char sign = 0;
	private float paddingY = 0.1f, paddingX = 0.0f;

	// Movement Types
	private final short TOWARDS_HUD = 0, UPWARDS = 1, STAY = 2, COMPLETE = 3;
	private final String type;

	private float currentTime = 0;

	// Duration of each movement phase in milliseconds
	private final int TIME_UPWARD_MOVEMENT_MS = 1000,
			TIME_TO_REACH_HUD_MS = 1000, TIME_TO_STAY = 1000;

	// Movement Variables
	private short movementType = UPWARDS;

	private Point initialPointUpwards, currentPoint, finalUpwards,
			finalPointTowardsHUD;

	private Bitmap rewardBitmap;

	/**
	 * Constructor for Reward Animation
	 * 
	 * @param rewardIcon
	 *            : the bitmap to be displayed with the animation
	 * @param reward
	 *            : the value/number of rewards
	 * @param initialPointForUpwardAnimation
	 *            : the initial point, where we want to see the animation
	 * @param finalPointOfUpwardAnimation
	 *            : the final point, to complete the upwards motion.
	 * @param finalPointTowardsHUD
	 *            : the final point of hud, where we want to reach
	 * @param type
	 *            : the reward type
	 */
	public TFRewardAnimation(String rewardIcon, String reward,
			Point initialPointForUpwardAnimation,
			Point finalPointOfUpwardAnimation, Point finalPointTowardsHUD,
			String type) {

		// The sprite starts with no bitmap at the start point; the icon is drawn by hand in
		// onDraw.
		super(null, initialPointForUpwardAnimation.x,
				initialPointForUpwardAnimation.y, 0);

		this.rewardBitmap = TextureManager.getInstance().getBitmap(rewardIcon);
		this.type = type;
		movementType = UPWARDS;

		// Parsed as a double and truncated toward zero: "12.7" gives 12 and "-3.9" gives -3.
		// Non-numeric text makes the constructor throw.
		value = Double.valueOf(Double.parseDouble(reward)).intValue();

		currentTime = 0;

		// Must run after value is set, because colour and sign depend on it.
		setLookAndFeel(rewardIcon);

		// Points initialization
		// A copy, so the upward distance stays fixed while update() moves currentPoint.
		this.initialPointUpwards = new Point(initialPointForUpwardAnimation);
		// currentPoint is the Point object passed in, so update() moves the caller's Point as
		// well.
		this.currentPoint = initialPointForUpwardAnimation;
		this.finalUpwards = finalPointOfUpwardAnimation;
		this.finalPointTowardsHUD = finalPointTowardsHUD;
	}

	/**
	 * Set Size, Color, Type for Value Display
	 * 
	 * @param rewardIcon
	 */
	private void setLookAndFeel(String rewardIcon) {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// The size is 18 times the aspect ratio: 1.5 gives 27.
		paint.setTextSize(18 * GameUIManager.getAspectRatioX());
		paint.setColor((value > 0) ? Color.GREEN : Color.RED);
		paint.setTypeface(new GameUIManager().getFontTypeFace());
		// Only positive values get an explicit '+'; negative values carry the minus sign from
		// Integer.toString.
		if (value > 0)
			sign = '+';
		paddingX = (sign != '+') ? 0.0007f * GameUIManager.screenWidth
				: 0.0009f * GameUIManager.screenWidth;
		// Text sits lower on the XP star: 0.25 of the bitmap height instead of 0.1.
		if (rewardIcon.equals("xp_star"))
			paddingY = 0.25f;

		setAnchor(0.5f);
		setScale(1.0f);
		// setScalingFactor multiplies the current scale, so repeated calls compound: a factor of 2
		// applied twice gives 4.
		setScalingFactor(1.0f);
	}

	/**
	 * Set scaling factor, hence sets scale
	 * 
	 * @param scalingFact
	 */
	public void setScalingFactor(float scalingFact) {
		this.scalingFact = scalingFact;
		setScale(getScale() * this.scalingFact);
	}

	/**
	 * The phases are UPWARDS (1000 ms), then STAY (1000 ms), then TOWARDS_HUD (up to 1000 ms),
	 * then COMPLETE. currentTime resets at each change of phase.
	 */
	@Override
	public void update(final float deltaMS) {
		try {

			currentTime += deltaMS;
			float deltaX = 0, deltaY = 0;
			switch (movementType) {

			case UPWARDS:
				if (currentTime > TIME_UPWARD_MOVEMENT_MS) {
					// While a neighbour is being shown, the stay and HUD phases are skipped.
					movementType = SocialManager.getInstance().neighborShowing ? COMPLETE
							: STAY;
					currentTime = 0;
				} else {
					// The step goes to the point the elapsed share of the phase gives, so the
					// whole-pixel Point gathers no rounding error.
					deltaX = initialPointUpwards.x + (currentTime / TIME_UPWARD_MOVEMENT_MS)
							* (finalUpwards.x - initialPointUpwards.x) - currentPoint.x;
					deltaY = initialPointUpwards.y + (currentTime / TIME_UPWARD_MOVEMENT_MS)
							* (finalUpwards.y - initialPointUpwards.y) - currentPoint.y;
				}
				break;
			case STAY:
				if (currentTime > TIME_TO_STAY) {
					movementType = TOWARDS_HUD;
					currentTime = 0;
				}
				break;

			case TOWARDS_HUD:
				// The HUD phase also ends once the point reaches or passes the HUD's y, since y
				// grows downward on screen.
				if (!(currentTime > TIME_TO_REACH_HUD_MS)
						&& currentPoint.y > finalPointTowardsHUD.y) {

					deltaX = finalUpwards.x + (currentTime / TIME_TO_REACH_HUD_MS)
							* (finalPointTowardsHUD.x - finalUpwards.x) - currentPoint.x;
					deltaY = finalUpwards.y + (currentTime / TIME_TO_REACH_HUD_MS)
							* (finalPointTowardsHUD.y - finalUpwards.y) - currentPoint.y;
				} else {
					movementType = COMPLETE;
					currentTime = 0;
				}
				break;

			default:
				break;

			}
			// set new point values
			currentPoint.x += deltaX;
			currentPoint.y += deltaY;
			// The reward is credited only when the animation completes, and on the UI thread. The
			// sprite is then taken out of the tank's reward layer.
			if (movementType == COMPLETE) {
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TFRewardAnimationHandler.rewardAwards(type,
								String.valueOf(value));
					}
				});
				TankManager.getInstance().getCurrentTank()
						.removeFromRewardAnimationLayer(this);
			}

			super.update(deltaMS);

		} catch (Exception ex) {
			// Any exception is logged and swallowed; the sprite stays in the phase it had reached.
			GapiLog.e(getClass().getName(), ex);
		}

	}

	/**
	 * Draw text and bitmap
	 */
	@Override
	public void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			canvas.save();
			canvas.drawText(
					new StringBuilder(String.valueOf(sign)).append(
							Integer.toString(value)).toString(),
					currentPoint.x + rewardBitmap.getWidth() * paddingX,
					currentPoint.y + rewardBitmap.getHeight() * paddingY, paint);
			// Text is drawn before scaling, so only the bitmap is scaled by the aspect ratio,
			// around the text anchor. save/restore keeps the scale from affecting later draws.
			canvas.scale(GameUIManager.getAspectRatioX() * 1f,
					GameUIManager.getAspectRatioY() * 1f, currentPoint.x
							+ rewardBitmap.getWidth() * paddingX, currentPoint.y
							+ rewardBitmap.getHeight() * paddingY);
			if (rewardBitmap != null && !rewardBitmap.isRecycled())
				canvas.drawBitmap(rewardBitmap, currentPoint.x, currentPoint.y,
						null);
			canvas.restore();
		} catch (Exception ex) {
			GapiLog.e(getClass().getName(), ex);
		}
	}

}
