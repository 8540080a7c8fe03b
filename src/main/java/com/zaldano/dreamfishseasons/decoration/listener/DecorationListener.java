/*
 * Turns touches on a decoration into a popup, a drag or a save. Each touch stores the touched
 * sprite in a field that logQuestEvent then reads, so quest events describe the decoration touched
 * last. A drag works on deltas between consecutive touch points and clamps the result to the
 * screen. It rescales by height, and on finger up it deselects, persists through the data helper
 * and logs a move.
 */
package com.zaldano.dreamfishseasons.decoration.listener;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.popup.NeighbourBuyItemPopUp;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

/**
 * Acts only when the menu's last state is the pointer. In a neighbour's tank a tap opens the buy popup. In
 * the player's own tank, the first tap opens details and touches on a selected decoration drag it.
 */
public class DecorationListener implements TouchListener {

	/**
	 * Holds the previous touch point, so each move adds only the difference from it.
	 */
	private Point LastTouchPosition = new Point();
	private Decoration decoration = null;
	
	

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		
		boolean decorationHandling = false;
		
		if (TapFishBaseActivity.getActivity() != null
				&& TapFishBaseActivity.getActivity().getMenuLastState()==FishGameConstants.POINTER_SELECTED)
		{
		if(SocialManager.getInstance().neighborShowing)
		{
			decoration = (Decoration) touchEvent.getSprite();
			// In a neighbour's tank the result stays false, whether or not the popup opens.
			if (!decoration.isSelected() && !PopUpManager.getInstance().isPopupOpened) {
			PopUpManager.getInstance().show(NeighbourBuyItemPopUp.class,decoration);
			}
		}
		else
		{
			decoration = (Decoration) touchEvent.getSprite();

		// Returns false after opening details. An unselected decoration touched while a popup is
		// open falls through and returns true with nothing done.
		if(!decoration.isSelected() && !PopUpManager.getInstance().isPopupOpened)
		{
			decorationHandling = false;
			DetailPopup.getInstance().show(decoration);
			logQuestEvent("Tap");
			return decorationHandling;
		}
		
		decorationHandling = true;
		if(decoration.isSelected())
		{
			
			// The down event only records where the finger is, and movement starts with the next
			// event.
			if(touchEvent.getMotionEvent().getAction()==MotionEvent.ACTION_DOWN)
			{
			LastTouchPosition.x = (int) touchEvent.getMotionEvent().getX();
			LastTouchPosition.y = (int) touchEvent.getMotionEvent().getY();
			}
			else
			{
				
				Point newTouchPoint = new Point();
				newTouchPoint.x = (int) touchEvent.getMotionEvent().getX();
				newTouchPoint.y = (int) touchEvent.getMotionEvent().getY();
				
				Point position = new Point();
				position.x = (int) decoration.getCurrentX() + (newTouchPoint.x - LastTouchPosition.x);
				position.y = (int) decoration.getCurrentY() + (newTouchPoint.y - LastTouchPosition.y);
				
				if(position.x < 0)
					position.x = 0;
				
				if(position.x + (decoration.getCurrentBitmap().getWidth()*decoration.getScaleX()) > GameUIManager.screenWidth)
				{
					position.x = (int) (GameUIManager.screenWidth - (decoration.getCurrentBitmap().getWidth()*decoration.getScaleX()));
				}
				if(position.y > GameUIManager.screenHeight)
				{
					position.y = (int) (GameUIManager.screenHeight);
				}
				// These checks treat y as the bottom edge: the top (y minus the scaled height) is
				// kept at least 50 below the screen top. For example, a scaled height of 100
				// forces y to at least 150.
				if(position.y - (decoration.getCurrentBitmap().getHeight()*decoration.getScaleY()) < 50)
				{
					position.y = (int) (decoration.getCurrentBitmap().getHeight()*decoration.getScaleY()) +50;
				}
				
				// Small decorations that end inside the bottom-right corner square are pushed out
				// of it. With a screen width of 800, a scaled width of 50 and y in the bottom 70,
				// x becomes 800 - (50 + 70) = 680. The next check moves short ones up to the
				// screen height minus 60.
				if(((decoration.getCurrentBitmap().getWidth()*decoration.getScaleX())<=70) && ((position.x + (decoration.getCurrentBitmap().getWidth()*decoration.getScaleX()) >= GameUIManager.screenWidth - 70)&& (position.y >= GameUIManager.screenHeight - 70)))
				{
					position.x = (int) (GameUIManager.screenWidth - ((decoration.getCurrentBitmap().getWidth()*decoration.getScaleX())+70));
				}
				
				if(((decoration.getCurrentBitmap().getHeight()*decoration.getScaleY())<=60) && (position.x + (decoration.getCurrentBitmap().getWidth()*decoration.getScaleX()) >= GameUIManager.screenWidth - 60)&& (position.y >= GameUIManager.screenHeight - 60))
				{
					position.y = (int) (GameUIManager.screenHeight - 60);
				}
			
				decoration.setPosition(position.x,position.y);
				
				// Keeping this point makes the next delta relative to this event.
				LastTouchPosition = newTouchPoint;
				
				decoration.setScale(0.7f + ((0.3f * position.y) / GameUIManager.screenHeight));
				if(touchEvent.getMotionEvent().getAction()==MotionEvent.ACTION_UP)
				{
				// Deselecting restores the normal bitmap before the position is saved.
				decoration.setSelected(false);
				TapFishDataHelper.getInstance().updateDecoration(decoration);
				logQuestEvent("Move");
				}
			
				}
		}
		
		}
		return decorationHandling;
		}
		else
			return false;
	}
	private void logQuestEvent(String action) {
		// Event text has the form store-category-item, for example "3-12-7". Actions are compared
		// ignoring case, and anything other than move or tap logs nothing.
		String eventInfoStr = "" + decoration.getStoreId() + "-" + decoration.getCategoryId() + "-" + decoration.getVirtualItemId();
		if(action.equalsIgnoreCase("move"))
		{
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionMoveDecoration,eventInfoStr);
		}
		else if(action.equalsIgnoreCase("tap"))
		{
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTapItem,eventInfoStr);
		}
	}

}
