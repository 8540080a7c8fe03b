/*
 * Handles touches on plant sprites, but only while the menu is in its pointer state. When a
 * neighbour's tank is showing, tapping an unselected plant opens the neighbour buy popup.
 * Otherwise, tapping an unselected plant opens its detail popup. A selected plant is dragged by
 * the finger's movement since the previous event, kept inside the screen, and rescaled by height;
 * on release it is saved and a move-decoration quest action is logged. The touch point is kept in
 * a field between events, so each event builds on the one before it.
 */
package com.zaldano.dreamfishseasons.plant.listener;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.popup.NeighbourBuyItemPopUp;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

/**
 * Class that implements a Touch Listener for Plant sprites<br>
 */
public class PlantListener implements TouchListener {

	/**
	 * Previous touch point. ACTION_DOWN sets it and every later event replaces it, so the drag
	 * moves by the change since the last event rather than since the drag began.
	 */
	private Point LastTouchPosition = new Point();
	/**
	 * Sprite of the most recent event; logQuestEvent reads it, so it must be assigned before that
	 * call.
	 */
	private Plant plant = null;

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {

		// In any other menu state the event is left unconsumed.
		if (TapFishActivity.getActivity().getMenuLastState() != FishGameConstants.POINTER_SELECTED){
			return false;
		}
		else if (SocialManager.getInstance().neighborShowing) {
			plant = (Plant) touchEvent.getSprite();
			if (!plant.isSelected() && !PopUpManager.getInstance().isPopupOpened) {		
					PopUpManager.getInstance().show(NeighbourBuyItemPopUp.class, plant);
			}
			// The event is reported as unconsumed even when the buy popup was just opened.
			return false;
		} else {
			plant = (Plant) touchEvent.getSprite();
			if (!plant.isSelected()
					&& !PopUpManager.getInstance().isPopupOpened) {
				DetailPopup.getInstance().show(plant);
				return true;
			} else {
				
				// An unselected plant while another popup is open lands here and is consumed
				// without moving.
				if (plant.isSelected()) {
					if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
						LastTouchPosition.x = (int) touchEvent.getMotionEvent()
								.getX();
						LastTouchPosition.y = (int) touchEvent.getMotionEvent()
								.getY();
					} else {
						Point touchPosition = new Point();
						touchPosition.x = (int) touchEvent.getMotionEvent()
								.getX();
						touchPosition.y = (int) touchEvent.getMotionEvent()
								.getY();
						
						Point displayPosition = new Point();
						// Example: plant at x=100, last touch at x=200 and current touch at x=230
						// gives a new x of 130.
						displayPosition.x = (int) plant.getCurrentX()+ (touchPosition.x - LastTouchPosition.x);
						displayPosition.y = (int) plant.getCurrentY() + (touchPosition.y - LastTouchPosition.y);
						
//						keeping it inside x boundary
						if (displayPosition.x < 0) {
							displayPosition.x = 0 ;
						} 
						// The right edge uses the scaled width. Example: screen width 800, bitmap
						// width 100 and scale 0.8 give a width of 80, so x is capped at 720.
						if ( displayPosition.x + plant.getCurrentBitmap().getWidth()*plant.getScaleX() >GameUIManager.screenWidth) {
							displayPosition.x = (int) (GameUIManager.screenWidth-plant.getCurrentBitmap().getWidth() * plant.getScaleX());
						}
						
//						keeping it inside y
						if (displayPosition.y > GameUIManager.screenHeight) {
							// The position's y acts as the plant's bottom edge, since its top is
							// taken as y minus the scaled height.
							displayPosition.y = (int) GameUIManager.screenHeight ;
						} 
						// Keeps the top at least 50 px below the screen top. Example: height 100
						// at scale 1 forces y to at least 150.
						if (displayPosition.y - plant.getCurrentBitmap().getHeight()* plant.getScaleY() < 50) {
				       displayPosition.y = 50  + (int) (plant.getCurrentBitmap().getHeight() * plant.getScaleY());
						}
						
						// keep small plants out of the bottom-right corner
						if ((plant.getCurrentBitmap().getWidth() * plant.getScaleX() <= 70.0f)  &&  displayPosition.x + plant.getCurrentBitmap().getWidth() * plant.getScaleX() >= GameUIManager.screenWidth-70.0f) {
							if ( displayPosition.y >= GameUIManager.screenHeight-70.0f) {
							// Moves the plant so its right edge sits 70 px left of the screen
							// edge.
							displayPosition.x = (int) (GameUIManager.screenWidth-(plant.getCurrentBitmap().getWidth() * plant.getScaleX()+70.0f));}
						}
						if ((plant.getCurrentBitmap().getHeight() * plant.getScaleY() <= 70.0f)  &&  displayPosition.x + plant.getCurrentBitmap().getWidth() * plant.getScaleX() >= GameUIManager.screenWidth-70.0f) {
							if ( displayPosition.y >= GameUIManager.screenHeight-70.0f) {
								// Lifts the bottom edge to 70 px above the screen bottom.
								displayPosition.y = (int) (GameUIManager.screenHeight-70.0f);}
						}
						
						plant.setPosition(displayPosition.x, displayPosition.y);
						// The next move event measures its change from this point.
						LastTouchPosition = touchPosition;
						// Scale runs from 0.7 at the top to 1.0 at the bottom. Example: y at half
						// the screen height gives 0.7 + 0.15 = 0.85.
						plant.setScale(0.7f + (0.3f
								* displayPosition.y / GameUIManager.screenHeight));

						// The release event still applies its final move above before the plant is
						// deselected and saved.
						if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP) {
							plant.setSelected(false);
							TapFishDataHelper.getInstance().updatePlant(plant);
							logQuestEvent();
						}
					}
				}
				return true;
			}
		}
	}
	
	/**
	 * Logs the move as "storeId-categoryId-virtualItemId" for the plant last touched.
	 */
	private void logQuestEvent () {
		String infoStr = new StringBuilder()
		.append(plant.getStoreId())
		.append("-")
		.append(plant.getCategoryId())
		.append("-")
		.append(plant.getVirtualItemId()).toString();
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionMoveDecoration, infoStr);
	}
}
