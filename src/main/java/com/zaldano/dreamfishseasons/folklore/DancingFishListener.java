/*
 * Touch handling for the dancing fish that tells single taps from double taps by counting
 * ACTION_UP events. A second release resets the count and runs doubleTapped. When the conditions
 * there hold and the controller is ready, doubleTapped builds a minigame manager and starts its
 * game. A lone release waits 500 ms; if no second release came, it passes the event to the
 * parent's single-tap handling.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.os.Handler;
import android.view.MotionEvent;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishListner;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.touch.events.TouchEvent;

public class DancingFishListener extends FolkloreFishListner{

	private DancingFish fish = null;
	/**
	 * Releases counted toward a double tap; reset to 0 once a single or double tap is decided.
	 */
	private int touchCount = 0;
	
	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		return singleTapped(touchEvent);
	}
	
	public boolean singleTapped(TouchEvent touchEvent, int showFF ) {
		return super.singleTapped(touchEvent);
	}
	
	@Override
	public boolean singleTapped(final TouchEvent touchEvent ) {
		if(touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP){
			// Taps are swallowed and not counted while a popup is open.
			if(PopUpManager.getInstance().isPopupOpened){
				return true;
			}
			touchCount++;
			if(touchCount >= 2){
				touchCount = 0;
				doubleTapped(touchEvent);		
			} else {
				// A Handler built with no arguments binds to the calling thread's looper, so the
				// delayed check runs on the thread that delivered the touch.
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(touchCount==1){
							touchCount = 0;
							singleTapped(touchEvent,0);							
						}
					}
				}, 500);
			}	
		}
		return true;
	}
	
	private boolean doubleTapped(TouchEvent touchEvent) {
		boolean returnValue = true;
		fish = (DancingFish) touchEvent.getSprite();
		// Requires the pointer menu to be selected, no neighbour to be showing and the fish to be
		// alive.
		if(TapFishBaseActivity.getActivity() == null || TapFishBaseActivity.getActivity().getMenuLastState() != FishGameConstants.POINTER_SELECTED || SocialManager.getInstance().neighborShowing == true || fish.fishState == FishGameConstants.DEAD){
			return false;
		}
		if(DanceController.getInstance().isReadyToDance()) {
			
			StoreVirtualItem minigameVirtualItem = null;
			// The dancing game item is looked up only when the current context is the folklore
			// activity; otherwise the manager gets a null item.
			String clsName = TapFishBaseActivity.getContext().getClass().getName();
			if(clsName.equals(TapFishFolkloreActivity.class.getName())){
				minigameVirtualItem = TapFishUtil.getStoreVirtualItem(((FolkloreEvent) EventHandler.getInstance().getActiveEvent()).getDancingGameItemId(), "_");
			}
			FL_MiniGameManager manager =  new FL_MiniGameManager(minigameVirtualItem, 1,0 );
			TFQuestHandler.getInstance().setMinigameManager(manager);
			manager.startMiniGame();
		}
		return returnValue;
	}
}
