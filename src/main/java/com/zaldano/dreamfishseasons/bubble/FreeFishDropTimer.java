/*
 * Timer that, each time it fires, drops one free special item into the current tank, raises the
 * free bubble fish counter by one, records the current game time as the last action and asks the
 * active bubble fish event to schedule the next drop.
 */
package com.zaldano.dreamfishseasons.bubble;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;

public class FreeFishDropTimer extends TimedEvent {

	public FreeFishDropTimer(long triggerAfterTime, long lastActionTime) {
		super(triggerAfterTime, lastActionTime);
	}
	public FreeFishDropTimer(long triggerAfterTime, int numberOfExecutions,
			long lastActionTime) {
		super(triggerAfterTime, numberOfExecutions, lastActionTime);
	}

	@Override
	protected void executeTask() {
		addFreeBubbleFish();
		
	}

	@Override
	protected void onEnd() {
		super.onEnd();
	}
	
	/**
	 * The active event must be a BubbleFishEvent, or the casts throw ClassCastException.
	 */
	private void addFreeBubbleFish() {
		TankManager.getInstance().getCurrentTank().addFreeSpecialItemInTank();
		int count = BubbleFishManager.getInstance().getCountForFreeBubbleFishZ();
		BubbleFishManager.getInstance().setCountForFreeBubbleFishZ(count + 1);
		BubbleFishManager.getInstance().setLastActionTime(GameTimeUtil.getInstance().getCurrentTime());
		BubbleFishEvent bubbleFishEvent = ((BubbleFishEvent) EventHandler.getInstance().getActiveEvent());
		// The event's drop interval is in minutes and is converted to seconds, e.g. 30 minutes
		// gives 1800.
		bubbleFishEvent.DropFreeBubbleFishZ(((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).getFreeFishDropTimeInMin() * 60);
	}

}
