/*
 * Handles taps on clams during the deep-dive event and sends the submarine to collect tickets from
 * them. A touch-down on a clam detaches this listener from it and runs clamClickAction, which
 * awards event points and then either starts the submarine's collection animation (for ticket
 * clams) or removes the clam and its unused gift reward. EventManager's isClamAnimationDone flag
 * lets only one collection animation start at a time. Ticket clams tapped while it is false are
 * appended to the current tank's queuedClams. When the animation ends or a clam is removed, the
 * head of that queue is taken and processed.
 */
package com.zaldano.dreamfishseasons.deepdive.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.RewardEventPointsSprite;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.animation.TFDeepDiveEventAnimations;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveSubmireClamPickOrderTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TFClamListener implements TouchListener {

	/**
	 * Clam the submarine is moving toward. It is set in addTicketOfClam before the animation
	 * starts and read when the target is computed and again in the end callback. While
	 * isClamAnimationDone is false, later ticket clams are queued rather than written here, so the
	 * running animation keeps its target.
	 */
	private TFClam destinationClam;
	/**
	 * Most recently touched or processed clam; clamClickAction overwrites it with each clam it
	 * handles, queued ones included, and passes it to subUsedEventGift.
	 */
	private TFClam tfClam;

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {

		// Taps are ignored while the big talking popup is up, but true is still returned at the
		// end, so the touch counts as handled either way.
		if(!PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)){
			Tank currentTank = TankManager.getInstance().getCurrentTank();

			if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
				tfClam = (TFClam) touchEvent.getSprite();				
				// Detaching the listener stops later touches on this clam from reaching this class
				// again while it is being opened or collected.
				tfClam.setTouchListener(null);

				// The open-me flag is an int; 1 means the prompt is pending, so it is cleared to 0
				// and the clam is updated to match.
				if (tfClam.isShowOpenMePopUp() == 1) {
					tfClam.setShowOpenMePopUp(0);
					tfClam.updateClam();
				}

				// The submarine stays untappable until clamClickAction or the animation's end
				// callback turns tapping back on.
				if(currentTank.getSubmarine() != null){
					currentTank.getSubmarine().setTappable(false);
				}

				/**
				 *  Clam Click Action Performed
				 */
				clamClickAction(tfClam, false);
			}
		}
		return true;
	}

	/**
	 * This Method performs all the actual actions performed when click on any of the clam.
	 * from here logic to judge whether to play animation of opening of gift or go for submarine animation.
	 * That is done from here.
	 */
	private Boolean clamClickAction(TFClam clickedClam, boolean clickFromQueue) {
		// clickFromQueue is true for clams taken from queuedClams; those already got their points
		// when first tapped, so points are not added twice.
		Tank currentTank = TankManager.getInstance().getCurrentTank();
		tfClam = clickedClam;
		clickedClam.setAnimation(null);
		// When the event time has ended, the expiry action runs as a side effect of this check,
		// and the clam is left unprocessed. The same early return happens while a neighbor view is
		// showing. Both exits come before isClamTapped is set.
		if(isEventExpiryDialogShowing() || SocialManager.getInstance().neighborShowing){
			return true;
		}
		TFClam.isClamTapped = true;

		// A collected value of 0 means the clam's ticket has not been taken yet. addTicketOfClam
		// sets it to 1 once the submarine animation has started, which leads to the branch below.
		if (clickedClam.isClamCollected() == 0) {

			// hide the floater popup
			PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);
			// Hiding the big popup also resets the active event's collection-complete flag to
			// false.
			if (PopUpManager.getInstance().isShowing(	DeepDiveTalkingPopUpBig.class)){
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
				((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setCollectionComplete(false);
			}
			if (!clickFromQueue) {
				addEventPoints(clickedClam);
			}

			/**
			 * check added for if any contain ticket so move the clam to submirine
			 */
			if (clickedClam.isContainTicket()) {
				addTicketOfClam(clickedClam);
				TFClam.isClamTapped = false;
			} else {
				TFClam.isClamTapped = false;
				// A clam with no ticket is removed at once from both the tank and the database,
				// and its entry in the unused-rewards table is dropped.
				TankManager.getInstance().removeClamFromTank(clickedClam);
				TapFishDataHelper.getInstance().deleteClam(clickedClam);

				/**
				 * subtracting the unused reward of this clam.
				 */
				subUsedEventGift(tfClam);

				/**
				 *  continue with the next clam in queue
				 */
				if ((currentTank.queuedClams != null) && (currentTank.queuedClams.size() > 0) && EventManager.getInstance().isClamAnimationDone) {
					TFClam cln = currentTank.queuedClams.get(0);
					currentTank.queuedClams.remove(0);
					clamClickAction(cln, true);
				} else if (EventManager.getInstance().isClamAnimationDone) {

					TFSubMarineSprite submarine = currentTank.getSubmarine();
					if(submarine != null){
						submarine.randomAnimation();
						submarine.setTappable(true);
					}

				}
			}
		} else if (clickedClam.isClamCollected() == 1) {
			if (PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)){
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
				((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setCollectionComplete(false);
			}
			TankManager.getInstance().removeClamFromTank(clickedClam);
			TapFishDataHelper.getInstance().deleteClam(clickedClam);
			EventManager.getInstance().isClamAnimationDone = true;
			/**
			 *  remove the head of the queue and continue with the next clam in queue
			 */
			if (currentTank.queuedClams != null
					&& currentTank.queuedClams.size() > 0) {
				currentTank.queuedClams.remove(0);
				if (currentTank.queuedClams.size() > 0) {
					TFClam cln = currentTank.queuedClams.get(0);
					clamClickAction(cln, true);
				}else{
					TFSubMarineSprite submarine = currentTank.getSubmarine();

					if(submarine != null)
						submarine.randomAnimation();
				}
			}
		}
		return true;
	}

	/**
	 * Shows the clam as opened. When no animation is running, this call claims the flag, records
	 * the clam as the destination and starts collection. Otherwise the clam waits in the tank's
	 * queue.
	 */
	private void addTicketOfClam(TFClam tFClam) {
		tFClam.setOpenedBitmap();
		tFClam.setClamOpened(1);
		if (EventManager.getInstance().isClamAnimationDone) {
			EventManager.getInstance().isClamAnimationDone = false;
			destinationClam = tFClam;

			tFClam.updateClam();
			/**
			 * animation will be perform
			 */
			collectTicketFromClam();
			// Adding the event for flurry
			logFlurryEventOpensATicketItem();
			// The collected value becomes 1 only after the animation has started, so a queued clam
			// keeps 0 until it is dequeued and reaches this line.
			tFClam.setClamCollected(1);
		}else{
			// The queue is created lazily on the first clam that has to wait.
			if(TankManager.getInstance().getCurrentTank().queuedClams == null ){
				TankManager.getInstance().getCurrentTank().queuedClams = new ArrayList<TFClam>();
			}
			TankManager.getInstance().getCurrentTank().queuedClams.add(tFClam);
		}
	}

	/**
	 * This Method checks whether the event time has ended.
	 * If so, the event expiry action is triggered here.
	 */
	private boolean isEventExpiryDialogShowing(){
		// Returns true when the active event's time has ended at the current game time, after
		// first triggering the activity's expiry action. Returns false when there is no handler.
		EventHandler handler = EventHandler.getInstance();
		if(handler != null && handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()) ){
			TapFishActivity.getActivity().eventExpiryAction(true);
			return true;
		}

		return false;
	}

	/**
	 * This Method will add event points after tap on the clam.
	 */
	private void addEventPoints(TFClam tFClam) {
		// Points come from the active event's special item whose key is the clam's virtual item
		// name. They stay 0 when there is no event, no special items, no virtual item or no match.
		int addEventPoints = 0;
		if (EventHandler.getInstance() != null) {
			DeepDiveEvent currentEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (currentEvent != null){
				HashMap<String, SpecialItem> specialItems = currentEvent.getSpecialItem();

				if(specialItems != null && tFClam.getVirtualItem() != null){
					SpecialItem specialItem = specialItems.get(tFClam.getVirtualItem().getName());

					// A clam left in the tank long enough gets a 100 ticket percentage. For
					// example, a start time of 1000, a current time of 1600 and a threshold of 600
					// give 600 >= 600, so the percentage is set to 100.
					if(specialItem != null && (GameTimeUtil.getInstance().getCurrentTime() - tFClam.getStartTime() ) >= specialItem.getAutomaticTicketAssignmentTimeInSec()){
						tFClam.setPercentageForTicket(100);
					}

					if(specialItem != null)
						addEventPoints = specialItem.getPoints();
				}

			}
			// With no matching special item, the floating text shows "+0".
			String eventPoints = "+" + addEventPoints;

			/**
			 * Displaying event points in the game
			 */
			RewardEventPointsSprite eventPointsSprite = new RewardEventPointsSprite(
					null, tFClam.getCurrentX(),
					tFClam.getCurrentY(), 0);
			eventPointsSprite.applyAnimation(eventPoints, 500, 400);
			TankManager.getInstance().getCurrentTank().AddInClamLayer(eventPointsSprite);

			/**
			 * updating score in leaderboard
			 */
			LeaderBoard leaderBoard = Gapi.getInstance()
					.getLeaderBoard();
			if (leaderBoard != null) {
				LeaderBoardCurrentUserModel currentUserDetails = leaderBoard
						.getCurrentUserDetails();
				if (currentUserDetails != null) {

					// The stored score is cast to int before the clam's points are added.
					int userScore = (int) currentUserDetails
							.getScore();
					userScore = userScore + addEventPoints;

					
					// The leaderboard is only updated when the event defines a positive maximum
					// score. That limit is passed to setScore along with the new total.
					if(currentEvent != null && currentEvent.getMaxLeaderboardScore() > 0){
						int maximumScoreLimit = (int) currentEvent	.getMaxLeaderboardScore();

						TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();

						if(currentUserDetails.setScore(
								userScore, maximumScoreLimit,
								leaderBoard.getLbDelegate(),
								leaderBoard.getLeaderBoardId())){	

							// The maximum-points message appears only when setScore returns true
							// and the SHOW_MAXIMUM_POINT_MSG preference is set.
							if(preferences.getBoolean("SHOW_MAXIMUM_POINT_MSG", false)){
								TapFishUtil.showMaximumPointsMsg();
							}
						}
						// The user details are written back to the leaderboard whatever setScore
						// returned.
						leaderBoard.setCurrentUserDetails(currentUserDetails);
					}
				}
			}
		}
	}

	/**
	 * This method removes the unused gifts
	 */

	private void subUsedEventGift(TFClam currentClam){
		EventHandler eventHandler = EventHandler.getInstance();

		if(eventHandler != null){
			EventState eventState = eventHandler.getCurrentEventState();
			EventGiftRewardsTable eventGiftRewardsTable = (EventGiftRewardsTable) eventState.getStateTable("event_unused_rewards_table");

			/**
			 * getting the index of the unused gift
			 */
			int clamVID = currentClam.getVirtualItemId();
			// Finds the first reward entry with the clam's virtual item id by a linear scan. With
			// duplicate ids, only one entry is removed per clam, and index stays -1 when nothing
			// matches.
			int index = -1;
			for( int i = 0; eventGiftRewardsTable != null && i < eventGiftRewardsTable.size(); ++i){
				if ( eventGiftRewardsTable.get(i).getVirtualItemId() == clamVID){
					index = i;
					break;
				}
			}

			/**
			 * Remove the unused gift from the rewards table
			 */
			if( (eventGiftRewardsTable != null) && (eventGiftRewardsTable.size() > 0) && (index > -1)){
				// The event state is saved only when an entry was actually removed.
				eventGiftRewardsTable.remove(index);
				eventHandler.updateEventState(eventState);
			}
		}
	}

	/**
	 * apply Animation On Submarine
	 */
	private void collectTicketFromClam(){
		Tank currentTank = TankManager.getInstance().getCurrentTank();
		// An existing submarine is reused. Otherwise one is created, marked as existing and added
		// to the sub layer. The boolean passed on decides how the end callback finishes.
		if(currentTank.getSubmarine() != null && currentTank.isSubmarineExist()){
			TFSubMarineSprite subMarine = currentTank.getSubmarine();		
			applyAnimationOnSubmarine(subMarine, true);
		}else{
			TFSubMarineSprite subMarine = currentTank.addSubmarineToGameTank();
			currentTank.setSubmarineExist(true);
			currentTank.AddInSubLayer(subMarine);
			applyAnimationOnSubmarine(subMarine, false);
		}
	}

	/**
	 * This method  apply the Animation effect for the submarine Movement.
	 */
	private void applyAnimationOnSubmarine(TFSubMarineSprite subMarine, boolean isSubmarineExist){

		subMarine.setTappable(false);
		// Direction is 1 when the submarine is to the right of the clam and 0 otherwise. For
		// example, a submarine at x 500 and a clam at x 200 give 1.
		int direction = (subMarine.getCurrentX() > destinationClam.getCurrentX()) ? 1 : 0;
		subMarine.setDirection(direction);

		// Game operations are disabled on the main thread for the duration of the move. While the
		// tutorial is unfinished, touches on the clam layer are disabled too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				TapFishActivity.getActivity().DisableAllOperations();
				if(!DeepDiveEvent.isDeepDiveTutorialCompleted()){
					TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(false);
				}
			}
		});

		// The target is one clam width to the left of the clam and one clam height further along
		// y. For example, a clam at (300, 200) sized 80 by 60 gives (220, 260).
		Animation animation = TFDeepDiveEventAnimations.getInstance()
				.moveSpriteToDesiredPosition(
						subMarine,
						destinationClam.getCurrentX() - destinationClam.getWidth(),
						destinationClam.getCurrentY() + destinationClam.getHeight());

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(final AnimationEvent animationEvent) {
				EventManager.getInstance().isClamAnimationDone = false;
			}

			@Override
			public void onEnd(final AnimationEvent animationEvent) {
				// The end handling is posted to the main thread. If a neighbor view is showing,
				// every collection step is skipped and only operations are re-enabled.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!SocialManager.getInstance().neighborShowing) {
							TFSubMarineSprite sprite = (TFSubMarineSprite) animationEvent
									.getSprite();
							sprite.setTappable(true);
							TankManager.getInstance().removeClamFromTank(
									TFClamListener.this.destinationClam);
							TapFishDataHelper.getInstance().deleteClam(
									destinationClam);
							/**
							 * update the submarine icon with number of contain tickets after every ticket collected.
							 */
							int noOfTickets = sprite.getNoOfTicketsContain();
							// The submarine's ticket count goes up by one for each clam collected.
							sprite.setNoOfTicketsContain(noOfTickets+1);

							/**
							 * Save the the pick order of the collected submirine tickets.
							 */
							EventHandler eventHandler = EventHandler.getInstance();
							if( eventHandler != null){
								EventState eventState = eventHandler.getCurrentEventState();
								DeepDiveSubmireClamPickOrderTable clamPickOrderTable = (DeepDiveSubmireClamPickOrderTable) eventState.getStateTable("deep_dive_submirine_clam_pick_order");
								// The pick order is recorded only for clams that are not free, and
								// the state is saved right after each addition.
								if( (clamPickOrderTable != null) && (!TFClamListener.this.destinationClam.isFree()) ){
									clamPickOrderTable.add(new DeepDiveSubmireClamPickOrderTable.SubmirineTicketIndexTuple(TFClamListener.this.destinationClam.getVirtualItemId()));
									eventHandler.updateEventState(eventState);
								}
							}
							// For a submarine that already existed, clam-layer touches are turned
							// back on. It starts idle movement only when no clams are waiting.
							if (isSubmarineExist) {
								sprite.updateSubmarine();			
								TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);

								/**
								 * starting the random animation for the submarine only when there is no clam in the queue for tapping.
								 */
								if( (TankManager.getInstance().getCurrentTank().queuedClams == null ) || ((TankManager.getInstance().getCurrentTank().queuedClams != null ) && (TankManager.getInstance().getCurrentTank().queuedClams.size() <= 0))){
									sprite.randomAnimation();
								}
								
							} else {
								// A submarine created during an unfinished tutorial is started
								// instead of idling.
								if(!DeepDiveEvent.isDeepDiveTutorialCompleted()){
									sprite.startSubmarine();
									sprite.updateSubmarine();
								}else{

									/**
									 * starting the random animation for the submarine only when there is no clam in the queue for tapping.
									 */
									if( (TankManager.getInstance().getCurrentTank().queuedClams == null ) || ((TankManager.getInstance().getCurrentTank().queuedClams != null ) && (TankManager.getInstance().getCurrentTank().queuedClams.size() <= 0))){
										sprite.randomAnimation();
									}

									sprite.updateSubmarine();
								}
							}
							TFClam.isClamTapped = false;
							// The flag is cleared before dequeuing, so the next ticket clam
							// processed below can claim it and start its own animation.
							EventManager.getInstance().isClamAnimationDone = true;

							// The next queued clam is processed as a queued click, so it gets no
							// second set of points. With an empty queue, the submarine becomes
							// tappable again.
							if ((TankManager.getInstance().getCurrentTank().queuedClams != null)
									&& (TankManager.getInstance().getCurrentTank().queuedClams.size() > 0)) {
								TFClam cln = TankManager.getInstance().getCurrentTank().queuedClams.get(0);
								TankManager.getInstance().getCurrentTank().queuedClams.remove(0);
								clamClickAction(cln, true);
							}else{
								TankManager.getInstance().getCurrentTank().getSubmarine().setTappable(true);
							}
						}
						// This pairs with the DisableAllOperations call posted when the move
						// began.
						TapFishActivity.getActivity().EnableAllOperations();
					}
				});
			}
		});
		subMarine.startAnimation(animation);
	}

	/**
	 * this method logs an event - the action performed by the user when opening the ticket item
	 */
	private void logFlurryEventOpensATicketItem() {
		// Logs only when the active event has a virtual item whose id and name are both non-null.
		// The item type and action are passed as fixed strings.
		EventHandler eventHandler = EventHandler.getInstance();

		if (eventHandler != null) {
			Event event = eventHandler.getActiveEvent();
			if (event != null) {
				IStoreItemModel eventVItem = event.getEventVirtualItem();
				if (eventVItem != null) {
					String virtualItemId = eventVItem.getId();
					String virtualItemName = eventVItem.getName();
					if (virtualItemId != null && virtualItemName != null) {
						String eventItemTpye = "3";
						String action = "OPENS A TICKET ITEM";
						FlurryHandler.logFlurryEventDiveFestivalAction(
								virtualItemId, virtualItemName, eventItemTpye,
								action);
					}
				}
			}
		}
	}
}
