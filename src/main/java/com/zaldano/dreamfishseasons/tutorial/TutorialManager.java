/*
 * Holds singleton state for event tutorials, kept apart from TutorialController.
 * hadEventTautorialActivated inspects the stored event state by event version to report whether
 * tutorial data exists. The two start methods switch to pointer mode, prepare event state, and use
 * isTutorialInProgress so that the item drop or start message happens once until the flag is
 * cleared. Finishing rewards and step counters are plain fields with accessors.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.graphics.Point;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveStartMessage;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventHandler;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.concurrent.Callable;

public class TutorialManager {
	
	private static TutorialManager tutorialManager = null;
	
	private short tutorialStep = 0;
	
	/**
	 * Public, starts at 1, and is not changed by this class.
	 */
	public short tutorialStage = 1;
	
	private int tutorialFinishBucks = 0;
	private int tutorialFinishCoins = 0;
	
	private boolean tutorialRunning = false;
	
	/**
	 * Set true by the start methods; cleared by the setter or by hadEventTautorialActivated on its
	 * version 5 and 7 paths.
	 */
	private boolean isTutorialInProgress = false;
	public boolean showDeepDiveTutorial = false;
	
	public static TutorialManager getInstance() {
		
		if(tutorialManager == null) {
			tutorialManager = new TutorialManager();
		}
		
		return tutorialManager;
		
	}
	
	public int getTutorialFinishBucks() {
		return tutorialFinishBucks;
	}

	public void setTutorialFinishBucks(int tutorialFinishBucks) {
		this.tutorialFinishBucks = tutorialFinishBucks;
	}

	public int getTutorialFinishCoins() {
		return tutorialFinishCoins;
	}

	public void setTutorialFinishCoins(int tutorialFinishCoins) {
		this.tutorialFinishCoins = tutorialFinishCoins;
	}
	
	public boolean isTutorialInProgress() {
		return isTutorialInProgress;
	}

	public void setTutorialInProgress(boolean isTutorialInProgress) {
		this.isTutorialInProgress = isTutorialInProgress;
	}	

	public int getTutorialStep() {
		
		return tutorialStep;
	}

	public void setTutorialStep(short tutorialSteps) {

		this.tutorialStep = tutorialSteps;
	}
	
	public boolean isTutorialRunning() {
		
		return tutorialRunning;
	}
	
	/**
	 * No method in this class sets it back to false.
	 */
	public void setTutorialRunning() {
		tutorialRunning = true; 
	}
	public void showHand(Point initialPoint, TutorialAnimations.Direction type)
	{
		TankManager.getInstance().getCurrentTank().showHand(initialPoint, type);
	}
	
	/** 
	 * Hides the hand shown in the current tank
	 */
	public void hideHand()
	{		
		TankManager.getInstance().getCurrentTank().hideHand();
	}
	
	public SellFish showSellTutorialFish()
	{
		return TankManager.getInstance().getCurrentTank().showSellTutorialFish();
	}

	public void hideSellTutorialFish()
	{
		TankManager.getInstance().getCurrentTank().hideSellTutorialFish();
	}
	
	/**
	 * Returns false only for a version 4 event whose state lacks "event_statistics" or has it
	 * empty, a version 5 event whose state lacks "tutorial_state" or has it empty, or a version 7
	 * event while TapFishFolkloreActivity has no stored state for its event id. Every other path
	 * returns true, including no handler, no active event, a null state or another version. Only
	 * the version 5 and 7 paths clear isTutorialInProgress.
	 */
	public boolean hadEventTautorialActivated()
	{
		EventState state = null;
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 4)
		{
			state = EventHandler.getInstance().getCurrentEventState();
			EventStatistics statsList = null;
			if(state != null)
			{
				statsList = (EventStatistics)state.getStateTable("event_statistics");
				if(statsList == null)
				{
					return false;
				}
				else if(statsList != null && statsList.isEmpty() == true)
				{
					return false;
				}
			}
		}
		else if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5)
		{
			state = EventHandler.getInstance().getCurrentEventState();
			TutorialStateTable list = null;
			if(state != null)
			{
				list = (TutorialStateTable)state.getStateTable("tutorial_state");
				if(list == null)
				{
					isTutorialInProgress = false;
					return false;
				}
				if(list != null && list.isEmpty()==true)
				{
					isTutorialInProgress = false;
					return false;
				}
			}
		}
		else if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 7)
		{
			// Matches the class name exactly, so subclasses of that activity do not take this
			// path.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
			{
				int eventId = FolkloreEventHandler.getInstance().getCurrentEventId();
				FolkLoreEventState state1 = TapFishDataHelper.getInstance().retrieveEventState(eventId);
				
				if(state1 == null)
				{
					isTutorialInProgress = false;
					return false;
				}
			}
		}
		
		return true;
	}
	
	public void startBubbleEventTutorial()
	{
		// Does nothing unless an event is active for the user's level and the current game time.
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
		{
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			// The special item drops once; the flag blocks further drops until it is reset.
			if(isTutorialInProgress == false)
			{
				TankManager.getInstance().getCurrentTank().dropEventTutorialSpecialItem();
				isTutorialInProgress = true;
			}
			
			// When no neighbor is being viewed, the free-fish timer restarts: last action is set
			// to now, the count to 0, and the delay is minutes times 60, so 5 minutes gives 300.
			// The casts assume the active event is a BubbleFishEvent.
			if(SocialManager.getInstance().neighborShowing == false)
			{
				BubbleFishManager.getInstance().setLastActionTime(GameTimeUtil.getInstance().getCurrentTime());
				BubbleFishManager.getInstance().setCountForFreeBubbleFishZ(0);
				((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).DropFreeBubbleFishZ(((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getFreeFishDropTimeInMin() * 60);
			}
		}
	}
	
	public void startDeepDiveTutorial()
	{
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
		{
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			EventState state = EventHandler.getInstance().getCurrentEventState();
			if(state != null)
			{
				// A missing "event_statistics" table is added empty, like the one a new event state holds.
				EventStatistics statsList = (EventStatistics)state.getStateTable("event_statistics");
				if(statsList == null)
				{
					statsList = new EventStatistics("event_statistics");
					state.addStateTable(statsList);
				}
				// The first tuple holds the statistics; an empty table gets a zeroed tuple first.
				EventStatistics.EventStatisticsTuple stats;
				if(statsList.isEmpty())
				{
					stats = new EventStatistics.EventStatisticsTuple(0, 0, false, false, 0, 0L, false);
					statsList.add(stats);
				}
				else
				{
					stats = statsList.get(0);
				}
				stats.setTutorialCompletedState(false);
				// A submarine left from earlier is removed from the sub layer if present, and both
				// the tank flag and the stats flag are cleared.
				if(stats.isSubmarineStatus() == true)
				{
					if(TankManager.getInstance().getCurrentTank().getSubmarine() != null)
					{
						TankManager.getInstance().getCurrentTank().removeFromSubLayer(TankManager.getInstance().getCurrentTank().getSubmarine());
					}
					TankManager.getInstance().getCurrentTank().setSubmarineExist(false);
					
					stats.setSubmarineStatus(false);
				}
				// State is saved before any start message appears.
				EventHandler.getInstance().updateEventState(state);
				
				// The start message appears at most once per run: right away if neither the about
				// window nor the loading window is showing, otherwise on dismissal. The about
				// window is checked first, so if both are showing the message waits for the about
				// window.
				if(isTutorialInProgress == false)
				{					
					if(TapFishAbout.getInstance().isShowing() == false && LoadingWindow.getInstance().isShowing() == false)
					{
						TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();
						tfDeepDiveStartMessage.show();
					}
					else if(TapFishAbout.getInstance().isShowing() == true)
					{
						TapFishAbout.getInstance().dismissCallback(new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();
								tfDeepDiveStartMessage.show();
								return null;
							}
						});
					}
					else if(LoadingWindow.getInstance().isShowing() == true)
					{
						LoadingWindow.getInstance().setOnDismissCallback(new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								TFDeepDiveStartMessage tfDeepDiveStartMessage = new TFDeepDiveStartMessage();
								tfDeepDiveStartMessage.show();
								return null;
							}
						});
					}
					// Set whether the message was shown or deferred, so a second call before a
					// reset neither shows nor queues another one.
					isTutorialInProgress = true;
				}
			}
		}
	}
}
