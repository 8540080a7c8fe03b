/*
 * Moves a food brick by touch, but only while the menu's pointer tool is active and no neighbor
 * view is showing; otherwise the event is left unconsumed. A brick that is not selected only opens
 * its popup on finger-up. A selected brick follows the finger: ACTION_DOWN records the touch
 * point, and each later event shifts the brick by the finger's movement, clamps it to the screen
 * and rescales it. ACTION_UP then deselects and saves the brick. The last touch point is kept in a
 * field between events, so a drag needs its ACTION_DOWN to reach this listener first.
 */
package com.zaldano.dreamfishseasons.foodbrick.listener;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.popup.FoodBrickPopup;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

/**
 * Handles touches on a food brick: opens its popup, or drags it while it is selected.
 *
 */
public class FoodBrickListener implements TouchListener{

	/**
	 * Finger position from the previous event of the current drag; the brick moves by the
	 * difference between this point and the new finger position.
	 */
	private Point LastTouchPosition = new Point();
	private FoodBrick foodBrick = null;

	public boolean onTouchEvent(TouchEvent touchEvent) {
		
		// Returning false leaves the event unconsumed when any tool other than the pointer is
		// active.
		if(TapFishActivity.getActivity().getMenuLastState() != FishGameConstants.POINTER_SELECTED){
			return false;
		}
		if(SocialManager.getInstance().neighborShowing){
			return false;
		}
		else{
			foodBrick = (FoodBrick) touchEvent.getSprite();
			if(foodBrick.isSelected() == false){//Check if the item is already being dragged or not.
				if(touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP){/**show the popup.*/
					 // Skipped while any popup is already open, so repeated taps do not stack
					 // popups.
					 if(PopUpManager.getInstance().isPopupOpened == false){
						 PopUpManager.getInstance().show(FoodBrickPopup.class, this.foodBrick);
					 }
				}
				// Every event on an unselected brick is consumed, even when no popup is shown.
				return true;
			}
			if(foodBrick.isSelected()){
				if(touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN){//store the position in on touch down.
					LastTouchPosition.x = (int) touchEvent.getMotionEvent().getX();
					LastTouchPosition.y = (int) touchEvent.getMotionEvent().getY();
					return true;
				}
				Point pt = new Point();
				pt.x = (int) touchEvent.getMotionEvent().getX();
				pt.y = (int) touchEvent.getMotionEvent().getY();
				Point ptToCurrent = new Point();
				// The new position is the brick's current position plus the finger's movement; for
				// example, a brick at x 200 with the finger going from 300 to 320 lands at x 220.
				ptToCurrent.x = (int) foodBrick.getCurrentX() + (pt.x - LastTouchPosition.x);
				ptToCurrent.y = (int) foodBrick.getCurrentY() + (pt.y - LastTouchPosition.y);
				
				if(ptToCurrent.x < 0){
					ptToCurrent.x = 0;
				}
				// Keeps the scaled right edge inside the screen width.
				if(ptToCurrent.x + foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX() > GameUIManager.screenWidth){			
					 ptToCurrent.x = (int)(GameUIManager.screenWidth - (foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX()));		
				}
				// The y value acts as the brick's bottom edge: it is capped at screenHeight, and
				// the next check keeps the scaled top at least 50 px below the top, so a 40 px
				// tall brick at scale 1 cannot go above y 90.
				if(ptToCurrent.y > GameUIManager.screenHeight){
					 ptToCurrent.y = (int) GameUIManager.screenHeight;	 	
				}
				if(ptToCurrent.y - (foodBrick.getCurrentBitmap().getHeight() * foodBrick.getScaleY()) < 50.0f){
					 ptToCurrent.y = (int) (foodBrick.getCurrentBitmap().getHeight() * foodBrick.getScaleY()) + 50;		 	
				}
	
				// Small bricks are kept out of a 70 px square at the bottom-right corner. On an
				// 800 by 480 screen, a 60 by 60 brick dragged to x 750, y 470 is first clamped to
				// x 740 and then moved to x 670 here. The next block then sees its right edge at
				// exactly 730 and sets y to 410.
				if(foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX() <= 70.0f){
					if((ptToCurrent.x + (foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX())) >= (GameUIManager.screenWidth - 70.0f)){
						if(ptToCurrent.y >= (GameUIManager.screenHeight - 70.0f)){
							ptToCurrent.x = (int) (GameUIManager.screenWidth - (70.0f + (foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX())));
						}
					}
				}
				
				if(foodBrick.getCurrentBitmap().getHeight() * foodBrick.getScaleY() <= 70.0f){
					if((ptToCurrent.x + (foodBrick.getCurrentBitmap().getWidth() * foodBrick.getScaleX())) >= (GameUIManager.screenWidth - 70.0f)){
						if(ptToCurrent.y >= (GameUIManager.screenHeight - 70.0f)){
							ptToCurrent.y = (int) (GameUIManager.screenHeight - 70.0f);
						}
					}
				}
				foodBrick.setPosition(ptToCurrent.x, ptToCurrent.y);
				// Later moves are measured from this event's finger point.
				LastTouchPosition = pt;			
				// Scale follows the vertical position: 0.7 at y 0 and 1.0 at y equal to
				// screenHeight.
				foodBrick.setScale((0.3f * (ptToCurrent.y/GameUIManager.screenHeight) + 0.7f));				
				// Position and scale are applied before deselecting, so the saved brick holds its
				// final place and size.
				if(touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP){
					foodBrick.setSelected(false);
					TapFishDataHelper.getInstance().updateFoodBrick(foodBrick);
					TankManager.getInstance().startRandomAnimation();		
				}
			}		
		}
		return true;
	}
}
