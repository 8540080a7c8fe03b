/*
 * Handles touches on the deep-dive submarine sprite. When the pointer tool is active and no
 * talking pop-up is shown, a press logs an analytics event and reads the current event state. It
 * then either opens the submarine's confirmation pop-up or tells the player they have no tickets.
 * The pop-up opens on one of two paths: the active dive has no pending rewards, or the first
 * level-detail row reports a monster found. On either path, if the first-dive tutorial is still
 * incomplete, the handler marks it done in the event statistics table, starts the free clam timer
 * and posts a main-thread call that re-enables all operations.
 */
package com.zaldano.dreamfishseasons.deepdive.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.ui.SubMarinePopUp;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

public class TFSubMarineListener implements TouchListener{

	/**
	 * Set from the touched sprite on each press. The no-ticket dialog's dismiss callback reads it
	 * later, so it always refers to the most recently pressed submarine.
	 */
	private TFSubMarineSprite submarine;

	public TFSubMarineListener() {
		
	}

	@Override
	public boolean onTouchEvent(TouchEvent event) {
		
		// Only the pointer menu state lets the submarine react. Any other state returns false, so
		// the touch is reported as not handled.
		if(TapFishActivity.getActivity().getMenuLastState() != FishGameConstants.POINTER_SELECTED){
			return false;
		}

		// While either talking pop-up is shown, the touch is consumed but does nothing, so a tap
		// cannot open the submarine pop-up over it.
		if(PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class) ||
			PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUp.class))
		{
			return true;
		}
		
		// Only the press runs the logic. Moves and releases fall through to the final return true,
		// which still consumes them.
		if (event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			logFlurryEventClicksTheSubmarine();

			submarine = ((TFSubMarineSprite)event.getSprite());

			// Comes from the first row of the deep_dive_level_detail table. It stays false when
			// there is no handler or state, or when the table is empty.
			boolean checkForDeepDiveLevelMonsterReward = false;

			EventHandler eventHandler = null;
			eventHandler = EventHandler.getInstance();
			if(eventHandler != null)
			{
				EventState deepDiveEventState = eventHandler.getCurrentEventState();
				if(deepDiveEventState != null)
				{
					DeepDiveLevelDetailTable deepDiveEventTuple = (DeepDiveLevelDetailTable) deepDiveEventState.getStateTable("deep_dive_level_detail");
					if(!deepDiveEventTuple.isEmpty()){
						DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTuple = deepDiveEventTuple.get(0);
						if(deepDiveTuple != null){
							checkForDeepDiveLevelMonsterReward = deepDiveTuple.isMonsterFound();
						}
					}
				}
			}

			DeepDiveEvent deepDiveEvent = null;
			
			if(eventHandler != null){
				
				deepDiveEvent = (DeepDiveEvent)eventHandler.getActiveEvent();
				
				// This check runs before any tap handling. Once the event time has passed, the
				// expiry action runs and the touch is reported unhandled, even if rewards are
				// pending.
				if(eventHandler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
					TapFishActivity.getActivity().eventExpiryAction(true);
					return false;
				}

				// A null or empty reward list means the submarine can be opened with tickets.
				// Otherwise the monster-reward branch below is tried.
				if(deepDiveEvent != null && (deepDiveEvent.getCurrentDiveRewards() == null
						|| deepDiveEvent.getCurrentDiveRewards().size() <= 0)){

					//Test to check ticket is availabe to open chest or not
					if(submarine.isTappable() && !SocialManager.getInstance().neighborShowing){
						// Tappability is cleared at once, so a second press before the dialog or
						// pop-up closes does nothing. The no-ticket dismiss path sets it back.
						submarine.setTappable(false);
						submarine.setIsShowTapMePopUp(false);

						int noOfTickets = submarine.getNoOfTicketsContain();
						
						// A final copy lets the anonymous dialog listener read whether the last
						// dive was a super dive.
						final DeepDiveEvent deepDiveEventFinal = deepDiveEvent;
						
						// A ticket count of zero or below shows an info dialog instead of the
						// confirmation pop-up.
						if(noOfTickets <= 0) {
							
							DialogManager.getInstance().show("You have 0 ticket "+"Try to get more!", "Ooops!!!", "Ok", "", true, false, new DialogNotificationListener() {
								
								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}
								
								@Override
								public void onDismiss() {
									// Only dismiss, not OK, makes the submarine tappable again and
									// sends it home. OK merely hides the dialog.
									DialogManager.getInstance().hide();
									submarine.setTappable(true);
									if(PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)){
										PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
										((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setCollectionComplete(false);
									}
									submarine.goSubmarineToHomeAnimation(deepDiveEventFinal.isWasSuperDive());
								}
								
								@Override
								public void onClose() {
									
								}
								
								@Override
								public void onCancel() {
									
								}
							});
						} else {
							
							if(PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)){
								PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
								((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setCollectionComplete(false);
							}
							
							// Pinning the sprite to its current coordinates and clearing its
							// animation stops it where it was tapped while the pop-up is shown.
							submarine.setPosition(submarine.getCurrentX(), submarine.getCurrentY());
							submarine.setAnimation(null);

							SubMarinePopUp subMarinePopUp = new SubMarinePopUp(submarine, noOfTickets);
							subMarinePopUp.showConfirmationPopUp();

							//mark the first deep dive tutorial as completed
							if(!DeepDiveEvent.isDeepDiveTutorialCompleted()){

								if(EventHandler.getInstance() != null) {
									EventState deepDiveEventState = EventHandler.getInstance().getCurrentEventState();
									if (deepDiveEventState != null) {
										EventStatistics deepDiveEventTuple = (EventStatistics) deepDiveEventState.getStateTable("event_statistics");

										if(!deepDiveEventTuple.isEmpty()) {
											EventStatistics.EventStatisticsTuple deepDiveTuple = deepDiveEventTuple.get(0);
											deepDiveTuple.setTutorialCompletedState(true);
											EventHandler.getInstance().updateEventState(deepDiveEventState);

											TankManager.getInstance().getCurrentTank().startTimerOfFreeClam();
											EventManager.getInstance().setTutorialInProgress(false);

										}
									}

									// Posted to the main looper, so re-enabling operations runs on
									// the UI thread after this touch handling returns. It is
									// posted even when the state or statistics table was missing.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											TapFishActivity.getActivity().EnableAllOperations();
										}
									});
								}
							}
						}
					}
				}
				else if(checkForDeepDiveLevelMonsterReward && submarine.isTappable()){

					// Reached when rewards are pending but the level detail reports a monster
					// found. This path opens the same confirmation pop-up with the submarine's
					// current ticket count.
					if(PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)){
						PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
						((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setCollectionComplete(false);
					}

					int noOfTickets = submarine.getNoOfTicketsContain();


					submarine.setPosition(submarine.getCurrentX(), submarine.getCurrentY());
					submarine.setAnimation(null);

					SubMarinePopUp subMarinePopUp = new SubMarinePopUp(submarine, noOfTickets);
					subMarinePopUp.showConfirmationPopUp();

					//mark the first deep dive tutorial as completed
					if(EventHandler.getInstance() != null && !DeepDiveEvent.isDeepDiveTutorialCompleted()){

						// These are the same tutorial completion steps as the ticket path: flag
						// the first statistics row, persist the state, start the free clam timer
						// and end the tutorial.
						EventState deepDiveEventState = EventHandler.getInstance().getCurrentEventState();
						if(deepDiveEventState != null) {
							EventStatistics deepDiveEventTuple = (EventStatistics) deepDiveEventState.getStateTable
									("event_statistics");
							if(!deepDiveEventTuple.isEmpty()) {
								EventStatistics.EventStatisticsTuple deepDiveTuple = deepDiveEventTuple.get(0);
								deepDiveTuple.setTutorialCompletedState(true);
								EventHandler.getInstance().updateEventState(deepDiveEventState);

								TankManager.getInstance().getCurrentTank().startTimerOfFreeClam();
								EventManager.getInstance().setTutorialInProgress(false);
							}
						}

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								TapFishActivity.getActivity().EnableAllOperations();
							}
						});
					}
				}
			}
			// Once a press gets past the pop-up check it is consumed, unless the event has
			// expired.
			return true;
		}

		return true;
	}

	/**
	 * Logs the submarine click with the active event's virtual item id and name. It skips logging
	 * when the handler, event, item, id or name is missing.
	 */
	private void logFlurryEventClicksTheSubmarine() {

		EventHandler eventHandler = null;
		eventHandler = EventHandler.getInstance();
		if(eventHandler != null) {
			Event event = eventHandler.getActiveEvent();
			if(event != null) {
				IStoreItemModel storeItemModel = event.getEventVirtualItem();
				if(storeItemModel != null) {
					String eventItemId = storeItemModel.getId();
					String eventItemName = storeItemModel.getName();

					if(eventItemId != null && eventItemName != null) {
						FlurryHandler.logFlurryEventDiveFestivalAction(eventItemId, eventItemName, "4", "CLICKS THE SUBMARINE");
					}
				}
			}

		}
	}
}
