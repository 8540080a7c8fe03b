/*
 * Shows a reward such as bucks, coins, XP or event points as a sprite that floats from where it
 * was earned toward its counter, and adds the amount to the player's totals. awardAnimation
 * updates the total first, then builds a three-point path (start, a pause point above it, the
 * target) and hands a TFRewardAnimation to the current tank's reward animation layer. The static
 * flags AnimationsManager.isCoinsAnim and isBuckAnim record whether the last animation was coins
 * or bucks and decide whether the next one is shifted left. rewardAwards is a separate static path
 * that updates totals with a blink and may post tutorial completion steps.
 */
package com.zaldano.dreamfishseasons.rewardanimation;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.EventPointsManager;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

public class TFRewardAnimationHandler {
	
	final private int LEFT_OFFSET;
	
	final private int RIGHT_OFFSET;
	
	public TFRewardAnimationHandler(){
		LEFT_OFFSET = 80;
		
		RIGHT_OFFSET = 30;
	}
	
	/**
	 * Delegates with useOffset true, so the start point is shifted by the type's offset.
	 */
	public void awardAnimation(String bitMapName, String value, float x1, float y1, String type) {
		awardAnimation(bitMapName, value, x1, y1, type, true);
	}
	
	/************************* Reward Animation for GameCoins, GameBucks,_xp and reward points ******************************************/
	public void awardAnimation(final String bitMapName, final String value, float x1, float y1, final String type, boolean useOffset) {		
		float finalX = 0;
		int finalYcoord = 0;
		final Point startingPoint, pointOfStay, finalPoint;
		
		// With no current tank, or a value of exactly "0", neither the totals nor any animation
		// change.
		if (TankManager.getInstance().getCurrentTank() != null && !value.equals("0")) {
			
			if(type.equals("bucks")) {
				final UserManager user = UserManager.getInstance();
				// Totals change before the animation is queued, and the parsed value is truncated
				// by the int cast, e.g. "12.7" adds 12.
				user.updateGameBucksVal((int) TapFishUtil.parseFloat(value));	
				
				// The 80 pixel left shift is skipped when the previous animation was coins, e.g.
				// x1 = 200 becomes 120 only if isCoinsAnim is false.
				if (!AnimationsManager.isCoinsAnim && useOffset) {
					x1 -= LEFT_OFFSET;
				}
				// The target x is a fraction of the screen width, e.g. 1080 / 2.8 = 385.7, cast to
				// 385.
				finalX = (int) (GameUIManager.screenWidth / 2.8f);
				finalYcoord = 50;
				
				AnimationsManager.isCoinsAnim = false;
				AnimationsManager.isBuckAnim = true;
			} 
			else if (type.equals("coins")) {
				UserManager.getInstance().updateGameCoinsVal((int) TapFishUtil.parseFloat(value));
				
				if (!AnimationsManager.isBuckAnim&&useOffset) {
					x1 -= LEFT_OFFSET;
				}
				// For example 1080 / 5 = 216.
				finalX = (int) (GameUIManager.screenWidth / 5f);
				finalYcoord = 50;
				
				AnimationsManager.isCoinsAnim = true;
				AnimationsManager.isBuckAnim = false;
			} 
			else if (type.equals("_xp")) {
				UserManager.getInstance().updateGameXpsVal((int) TapFishUtil.parseFloat(value));

				if(useOffset) {
					x1 += RIGHT_OFFSET;
				}
				// For example 1080 / 1.5 = 720.
				finalX = (int) (GameUIManager.screenWidth / 1.5f);
				finalYcoord = 50;
				
				// Clearing both flags means the next coins or bucks reward gets the left offset
				// again.
				AnimationsManager.isCoinsAnim = false;
				AnimationsManager.isBuckAnim = false;
			}
			else if (type.equals("_rewardpoints"))
			{
				EventPointsManager eventPointsManager = new EventPointsManager();
				// Unlike the other types, the value must be an integer string, since
				// Integer.parseInt throws on "12.5".
				eventPointsManager.updateScore(Integer.parseInt(value));

				// The target x is the on-screen left edge of the FL_event_pts view, so the current
				// context must be an Activity that contains it; the coins and bucks flags are left
				// unchanged here.
				Activity activity = (Activity) BaseActivity.getContext();
				final TextView eventPointsTextView = (TextView)activity.findViewById(R.id.FL_event_pts);

				int [] coord = new int[2];
				eventPointsTextView.getLocationOnScreen(coord);

				finalX = coord[0];
				finalYcoord = 50;
			}
			else {
				// Unknown types return before any path is built, so finalX is never used with its
				// default of 0.
				return;
			}	

			// Animation path: start point, point where the reward pauses, and target point
			startingPoint = new Point((int) x1, (int) y1);

			// The pause point sits 60 pixels above the start, e.g. y1 = 400 gives 360.
			pointOfStay = new Point((int) x1, (int) y1 - 60);
			
			finalPoint = new Point((int) finalX, finalYcoord);
			
			// When the HUD bar is hidden the target moves to the right screen edge, keeping y at
			// 50.
			if(!(TapFishActivity.getActivity().isHudbarVisible()))
			{
				finalPoint.x = (int) GameUIManager.screenWidth;
			}
			
			// In the folklore activity, creation is deferred 2 ms through a Handler on the calling
			// thread's looper, and the tank is checked again when the runnable runs.
			if (!TapFishActivity.isComingBackFromFolklore && TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
			{
				final Handler handler = new Handler();	
				handler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						TFRewardAnimation tfranim = new TFRewardAnimation(bitMapName, value, startingPoint, pointOfStay, finalPoint, type);
						if (TankManager.getInstance().getCurrentTank()!=null)
						{
							TankManager.getInstance().getCurrentTank().addInRewardAnimationLayer(tfranim);
						}
					}
				}, 2);
			}
			else
			{
				TFRewardAnimation tfranim = new TFRewardAnimation(bitMapName, value, startingPoint, pointOfStay, finalPoint, type);
				TankManager.getInstance().getCurrentTank().addInRewardAnimationLayer(tfranim);
			}	
		}
	}
	
	/********************* Reward coins, bucks, xps and animation ****************************/
	public static void rewardAwards(String type, String value) {
		// Rewards are ignored while a neighbor is showing or when type or value is missing; type
		// matching here ignores case.
		if (SocialManager.getInstance().neighborShowing || type==null || type.equals("") || value==null || value.equals("")) {
			return;
		}

		if(type.equalsIgnoreCase("bucks")) {
			UserManager.getInstance().updateGameBucksAndBlink((int) TapFishUtil.parseFloat(value));
		}
		else if(type.equalsIgnoreCase("coins")) {
			UserManager.getInstance().updateGameCoinsAndBlink((int) TapFishUtil.parseFloat(value));
		} 
		else if(type.equalsIgnoreCase("_xp")) {
			// The XP branch does not use value.
			UserManager.getInstance().updateGameXpsAndBlink();
		}
		else if(type.equalsIgnoreCase("_rewardpoints"))
		{
			// After 500 ms the leaderboard score blinks, but only if the folklore activity is
			// still the current context at that time.
			final Handler handler = new Handler();	
			handler.postDelayed(new Runnable() {	
				@Override
				public void run() 
				{	
					if (!TapFishActivity.isComingBackFromFolklore && TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))	
					{
						TapFishFolkloreActivity tapFishFolkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
						tapFishFolkloreActivity.BlinkText(true, tapFishFolkloreActivity.getLeaderBoardScore());
					}
				}
			}, 500);
		}
		
		// Only coin rewards during an unfinished tutorial advance it, and the branches are tried
		// in order, so at most one step runs.
		if(type.equalsIgnoreCase("coins") && !TutorialController.getInstance().isTutorialComplete())
		{	
			if(TutorialController.getInstance().isInFeedingTutorial() && TutorialController.getInstance().isFirstTutorialCompleted())
			{
				// Posting to the main looper runs the tutorial UI on the main thread whatever
				// thread called rewardAwards.
				final Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
					@Override
					public void run() 
					{
						TutorialController.getInstance().showIntroAndFeedingTutorialCompleteMessage();
					}
				});
			}
			else if(TutorialController.getInstance().isInSellTutorial() && TutorialController.getInstance().isSellTutorialCompleted())
			{
				final Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
					@Override
					public void run() 
					{
						TutorialController.getInstance().showSellTutorialCompleteMessage();
					}
				});
			}
			else if (TapFishActivity.getActivity().getMenuLastState() == FishGameConstants.POINTER_SELECTED && TutorialController.getInstance().isInTankCleanTutorial() && TutorialController.getInstance().isCleanTutorialCompleted())
			{
				final Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
					@Override
					public void run() 
					{
						TutorialController.getInstance().tankCleaned();
					}
				});
			}
		}
	}

}
