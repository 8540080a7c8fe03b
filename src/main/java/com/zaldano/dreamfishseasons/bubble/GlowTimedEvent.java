/*
 * Timer that, each time it fires, posts a main-thread check of the tool and love buttons on the
 * main activity. If the event time has ended, a love cooldown is still running or a neighbor is
 * being viewed, both button glows are hidden and their animations stopped; otherwise the tool
 * button glow is started if it is not running yet. Keeping the running animation in
 * toolButtonAnimation is what stops later firings from restarting it.
 */
package com.zaldano.dreamfishseasons.bubble;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

public class GlowTimedEvent extends TimedEvent{

	public GlowTimedEvent(long triggerAfterTime, long lastActionTime) {
		super(triggerAfterTime, lastActionTime);
	}
	@Override
	protected void executeTask() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Without a current tank there is no last love time to compare.
				if(TankManager.getInstance().getCurrentTank() == null)
					return;
				boolean focusOnEvent  = false;
				// Stays false when no EventHandler exists, so only the other conditions decide.
				if (EventHandler.getInstance() != null)
					focusOnEvent = EventHandler.getInstance().isEventTimeEnded(
							GameTimeUtil.getInstance().getCurrentTime());
				
				// glow only when three hours have passed since the last love action
				if (focusOnEvent
						|| GameTimeUtil.getInstance().getCurrentTime() <= (TankManager
								.getInstance().getCurrentTank()
								.getLastLoveTime() + FishGameConstants.TIME_BETWEEN_LOVE)
						||SocialManager.getInstance().neighborShowing				                             
						   ||GameTimeUtil.getInstance().getCurrentTime() <=  BubbleFishManager.getInstance().getLastBubbleLoveTime() + FishGameConstants.TIME_BETWEEN_LOVE
						   ) {
					
					
					// Stopping the animation and setting the field to null lets the else branch
					// below start the glow again once the conditions clear.
					if(TapFishActivity.getActivity().toolButtonGlowImage != null){
						TapFishActivity.getActivity().toolButtonGlowImage
								.setVisibility(View.INVISIBLE);
						TapFishActivity.getActivity().toolButtonGlowImage.setAnimation(null);
						TapFishActivity.getActivity().toolButtonGlowImage.setBackgroundDrawable(null);
						
						if( TapFishActivity.getActivity().toolButtonAnimation!= null){
							TapFishActivity.getActivity().toolButtonAnimation.stop();
							TapFishActivity.getActivity().toolButtonAnimation = null;
						}
					}
					
					// The love button is hidden and its animation stopped the same way.
					if(TapFishActivity.getActivity().loveButtonLayout != null){
						TapFishActivity.getActivity().loveButtonLayout.setVisibility(View.INVISIBLE);
						TapFishActivity.getActivity().loveButtonLayout.setAnimation(null);
						TapFishActivity.getActivity().loveButtonLayout.setBackgroundDrawable(null);
						
						if( TapFishActivity.getActivity().loveButtonAnimation!= null){
							TapFishActivity.getActivity().loveButtonAnimation.stop();
							TapFishActivity.getActivity().loveButtonAnimation = null;
						}
					}
				} else if (TapFishActivity.getActivity().toolButtonAnimation == null
						&& TapFishActivity.getActivity().toolButtonGlowImage != null
                       && TutorialController.getInstance().isTutorialComplete()
                        && TFQuestHandler.getInstance().getMinigameManager() == null) {
					
					TapFishActivity.getActivity().toolButtonAnimation = TapFishActivity.getActivity().startAnimationFromDrawableImages(TapFishActivity.getActivity().toolButtonGlowImage, "circle_glow1",
							"circle_glow2", "circle_glow3", 500, false);
					TapFishActivity.getActivity().toolButtonGlowImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
