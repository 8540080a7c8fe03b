/*
 * Handles finger-up taps on fish sprites, telling single taps from double taps. A first tap on a
 * trainable fish starts a 200 ms timer. A second tap before the timer ends counts as a double tap,
 * which may start a trick and always restarts a random animation. If the timer ends first, the
 * stored first tap goes to singleTapped. A non-trainable fish skips the timer and goes straight to
 * singleTapped. That method opens popups, dialogs or event screens depending on whether a
 * neighbour's tank is showing, whether the fish is dead and event state. The fish and firsttouch
 * fields are shared by the touch handler, the timer and the revive listener.
 */
package com.zaldano.dreamfishseasons.fish.listener;

import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.ui.EventIntroScreen;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.DancingFish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.BreededFishNeighbourPopUp;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.popup.NeighbourBuyItemPopUp;
import com.zaldano.dreamfishseasons.popup.ReviveFishPopup;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

public class FishListener implements TouchListener {

	/**
	 * Holds the last touched fish; reviveFishListener reads it when the dialog is confirmed, so it
	 * acts on whichever fish was stored last.
	 */
	private Fish fish = null;
	/**
	 * True while waiting for a first tap; false while a first tap is pending and the timer is
	 * running.
	 */
	private boolean firsttouch = true;
	private TouchCounter touchCounter = null; //Detects double touch
	
	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		// Only finger-up is handled; every other action does nothing and still returns true.
		if(touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP)
		{
			fish = (Fish) touchEvent.getSprite();

			if( ! fish.isTrainable() && firsttouch)
			{
				singleTapped(touchEvent);
			}
			else
			{
				/* Currently we are going to distinguish between single touch and double touch first and then showTrick accordingly */
				if(firsttouch) {
					firsttouch = false;
					// The tick interval equals the total time, so only onFinish matters; it fires
					// 200 ms after the first tap unless cancelled.
					touchCounter = new TouchCounter(200,200,touchEvent);
					touchCounter.start();
				} else if (fish.fishState != FishGameConstants.DEAD && !(fish instanceof DancingFish)) {
					// Example: 4 double-tap tricks plus 3 concurrent tricks gives 7, which passes
					// the default cap of 10 below.
					int trickFishCount = TrickAnimationHandler.getTrickCountOnDoubleTap() + TrickAnimationHandler.getTrickCountAtATime();
					firsttouch = true;
					// Cancelling the timer and resetting firsttouch both stop onFinish from also
					// treating this as a single tap.
					touchCounter.cancel();
					fish.resetTrickTimer();

					//configurable from server side . If not available then use default value as 10
					int maxAnimationAtATime = 10;
					// A server-side custom attribute, when present, replaces the default cap.
					if (GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventMaxDoubleTap") != null) {
						maxAnimationAtATime = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventMaxDoubleTap"));
					}
					
					if ( fish.isTrainable() 
							&& (trickFishCount <= maxAnimationAtATime)
							&& !SocialManager.getInstance().neighborShowing )
					{
						fish.setShowTrick(true);
						// Sets the double-tap count to 1 rather than adding to it.
						TrickAnimationHandler.setTrickCountOnDoubleTap(1);
					}
					// The animation restarts on every accepted double tap, whether or not a trick
					// was enabled.
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
				}
			}
		}
		return true;
	}
	
	
	
	/**
	 * Acts only on ACTION_UP, with the pointer menu state and no popup open. Otherwise the tap is ignored.
	 */
	public boolean singleTapped(TouchEvent touchEvent)
	{
		fish = (Fish) touchEvent.getSprite();
		// When the timer calls this method, the stored event is the first tap, which was already
		// an ACTION_UP, so the action check passes.
		if(TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.POINTER_SELECTED
				&& touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP && !PopUpManager.getInstance().isPopupOpened)
		{
			if(SocialManager.getInstance().neighborShowing)
			{
				// In a neighbour's tank, a dead fish offers revive only when dead fishes are
				// shown; otherwise it falls through to the breeded or buy popup like a live fish.
				if(fish.fishState == FishGameConstants.DEAD && TankManager.getInstance().m_showDeadFishes)
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("revive_friend_fish_confirmation"), "", GapiConfig.getInstance().getMsgById("yes"), GapiConfig.getInstance().getMsgById("no"), true, true, reviveFishListener);
				}
				else if(fish.isBreeded())
				{
					PopUpManager.getInstance().show(BreededFishNeighbourPopUp.class, fish);

				}else
				{
					PopUpManager.getInstance().show(NeighbourBuyItemPopUp.class, fish);
				}
			}
			else
			{
				if(fish.fishState != FishGameConstants.DEAD)
				{
					// The event branch applies only while an event is active, has a remaining-time
					// string and its tutorial is not done.
					if(EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString()!= null && !EventManager.getInstance().isEventTutorialDone()) {
						// Tapping either event fish shows intro screen 1 if both are owned,
						// otherwise screen 6.
						if(fish.getVirtualItem().equals(EventManager.getInstance().getFirstEventFish())|| fish.getVirtualItem().equals(EventManager.getInstance().getSecondEventFish()))
						{
							if(EventManager.getInstance().haveFirstEventFish() && EventManager.getInstance().haveSecondEventFish()) {
								// A per-event preference key, so the start is logged at most once
								// per event.
								String eventOneStartClick = "Event "+EventManager.getInstance().getEventData().getId();

								TFSharedPreferences sharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
								boolean isEventStarted = sharedPreferences.getBoolean(eventOneStartClick, false);
								if(!isEventStarted)
								{
									String eventId = EventManager.getInstance().getEventData().getId();
									String eventName = EventManager.getInstance().getEventData().getEventName();
									// The flag is set before the null check, so if the id or name
									// is null the start is never logged for that event.
									sharedPreferences.putBoolean(eventOneStartClick, true);
									if(eventId != null && eventName != null)
									{
										FlurryHandler.logFlurryF1BreedingEventStart(eventId, eventName);
									}
								}
								EventIntroScreen eventIntroScreen = new EventIntroScreen(1);
								eventIntroScreen.show();
							}
							else
							{
								EventIntroScreen eventIntroScreen = new EventIntroScreen(6);
								eventIntroScreen.show();
							}
						}
						else
						{
							// Any other fish during the event gets the same handling as outside
							// the event.
							String infoStr = fish.getStoreId()+"-"+fish.getCategoryId()+"-"+fish.getVirtualItemId();
							TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTapFish, infoStr);
							FishPopup.getInstance().show(fish);
							if(fish.isTrainable())
								fish.setPopUPOpened(true);
							// Pins the fish at its drawn position and clears its animation, so it
							// stays still while the popup is open.
							fish.setPosition(fish.getCurrentX(), fish.getCurrentY());
							fish.setAnimation(null);
							fish.setSelectedBitmap();
						}
					}
					else
					{
						String infoStr = fish.getStoreId()+"-"+fish.getCategoryId()+"-"+fish.getVirtualItemId();
						TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTapFish, infoStr);
						FishPopup.getInstance().show(fish);
						if(fish.isTrainable())
							fish.setPopUPOpened(true);
						fish.setPosition(fish.getCurrentX(), fish.getCurrentY());
						fish.setAnimation(null);
						fish.setSelectedBitmap();
					}

				}else
				{
					// A dead fish in the player's own tank opens the revive popup.
					PopUpManager.getInstance().show(ReviveFishPopup.class, fish, false, false);
				}
			}
		}
		return true;
		
		
	}
	
	private class TouchCounter extends CountDownTimer
	{
		private TouchEvent touchEvent;
		public TouchCounter(long millisInFuture, long countDownInterval, TouchEvent touchEvent) 
		{
			super(millisInFuture, countDownInterval);
			this.touchEvent = touchEvent;
		}

		@Override
		public void onFinish() {
			//validate user is not double tapped
			if(!firsttouch)
			{
				// The window ended without a second tap, so the first tap is handled as a single
				// tap.
				singleTapped(touchEvent);
				firsttouch = true;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	

	/**
	 * Handles the answer to the revive-friend-fish confirmation dialog.
	 */
	DialogNotification reviveFishListener = new DialogNotification()
	{

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();

		}

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();		
			// If the neighbour's game version compares lower than 1.16, only a notice is shown and
			// nothing is revived. A null neighbour state goes on to the revive.
			if(SocialManager.getInstance().neighborGameState != null && TapFishUtil.compareVersions(SocialManager.getInstance().neighborGameState.getGv(), "1.16") < 0)
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("revive_friend_fish_older_version"), "", GapiConfig.getInstance().getMsgById("ok"), "", true, false,new DialogNotificationListener() {

					@Override
					public void onOk() {
						DialogManager.getInstance().hide();

					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onClose() {
					}
				});
			}
			else
			{
				TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
				// The daily window starts at the first revive. Once more than 86400 time units
				// have passed, the window time and the count both reset to 0.
				if((GameTimeUtil.getInstance().getCurrentTime()- preferences.getLong("FISH_LAST_REVIVE_TIME", 0))>24*60*60)
				{
					preferences.putLong("FISH_LAST_REVIVE_TIME", 0);
					preferences.putInteger("FISH_REVIVE_COUNT", 0);
				}

				// Default daily limit of 5, replaced by the reviveFishLimit attribute when
				// present; Integer.parseInt throws on a non-numeric value.
				int reviveConunt = 5;

				if(GapiConfig.getInstance().responseObject != null  
						&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null 
						&& GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("reviveFishLimit") != null )
				{
					reviveConunt = Integer.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("reviveFishLimit"));
				}

				// Example: limit 5 and count 5 shows the finished message and revives nothing.
				if(preferences.getInteger("FISH_REVIVE_COUNT", 0) >= reviveConunt)
				{
					if(TapFishBaseActivity.getActivity() != null)
					{
						TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("revive_friend_fish_option_finished"));
					}
				}
				else
				{
					// The window start is recorded only on the first revive in a window.
					if(preferences.getInteger("FISH_REVIVE_COUNT", 0) == 0)
					{
						preferences.putLong("FISH_LAST_REVIVE_TIME", GameTimeUtil.getInstance().getCurrentTime());
					}
					preferences.putInteger("FISH_REVIVE_COUNT", preferences.getInteger("FISH_REVIVE_COUNT", 0) +1);
					// Keeps the age the fish had at death. Example: birth 1000, last feed 5000,
					// DEAD_TIME 200 gives an age of 4200; at now 9000 the new birth time is 4800.
					long fishAge = fish.getLastFeedTime() - fish.getBirthTime() + FishGameConstants.DEAD_TIME;

					fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fishAge);
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
					fish.setNormalBitmap();
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
					fish.fishState = FishGameConstants.ALIVE;
					fish.setyFlip(1);
					fish.setPaint(null);

					// An active food brick pushes the last feed time ahead by the brick's
					// remaining time.
					if (TankManager.getInstance().isFoodBrickExists() && TankManager.getInstance().getFoodBrickRemainingTime() > 0)
					{                                                   
						fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + TankManager.getInstance().getFoodBrickRemainingTime());                                                    
					}

					// Saves the fish, then records the revive in the neighbour model under the
					// tank id as a string.
					TapFishDataHelper.getInstance().updateFish(fish);
					SocialManager.getInstance().neighborModel.putReviveFish(""+fish.getTankId(), fish.getPrimaryKey());

				}
			}
		}
	};

}
