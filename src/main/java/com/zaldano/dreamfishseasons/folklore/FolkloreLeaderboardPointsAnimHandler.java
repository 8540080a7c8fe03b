/*
 * Starts a reward animation that moves a bitmap and value from a given point toward the top of the
 * screen. After 3000 ms it makes the folklore activity blink its leaderboard score.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Point;
import android.os.Handler;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimation;

public class FolkloreLeaderboardPointsAnimHandler {
	/**
	 * Shift subtracted from the start x, in the same units as x1.
	 */
	private final int LEFT_OFFSET = 50;

	public FolkloreLeaderboardPointsAnimHandler() {

	}

	/**
	 * Does nothing when there is no current tank or when value is exactly "0". The path goes from
	 * the start point, to a stop 60 above it, then to a fixed target. For example, x1 300 and y1
	 * 500 on a 1080-wide screen give start (250, 500), stop (250, 440) and target (720, 50). With
	 * the HUD bar hidden, the target x becomes 1080.
	 */
	public void awardAnimation(String bitMapName, String value, float x1, float y1, String type) {
		if (TankManager.getInstance().getCurrentTank() != null && !value.equals("0")) {
			float startX = x1 - LEFT_OFFSET;
			float startY = y1;
			float finalX = (int) (GameUIManager.screenWidth / 1.50f);
			float finalY = 50;
			Point startingPoint = new Point((int) startX, (int) startY);
			Point pointOfStay = new Point((int) startX, (int) startY - 60);
			Point finalPoint = new Point((int) finalX, (int) finalY);
			if (!TapFishActivity.getActivity().isHudbarVisible()) {
				finalPoint.x = (int) GameUIManager.screenWidth;
			}

			TFRewardAnimation tfranim = new TFRewardAnimation(bitMapName, value, startingPoint, pointOfStay, finalPoint, type);
			TankManager.getInstance().getCurrentTank().addInRewardAnimationLayer(tfranim);
			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// that has one, such as the UI thread.
			Handler updatePointsHandler = new Handler();
			updatePointsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the blink when the active activity is no longer TapFishFolkloreActivity
					// after the 3000 ms delay.
					if (!(TapFishBaseActivity.getActivity() instanceof TapFishFolkloreActivity)) {
						return;
					}
					TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
					folkloreActivity.BlinkText(true, folkloreActivity.getLeaderBoardScore());
				}
			}, 3000);

		}
	}

}
