/*
 * Event action that sets the breed button state on the active folklore event from its parameter,
 * then has the event apply that state.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;

public class DisableBreedButtonAction extends TFAction{

	public DisableBreedButtonAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return setBreedButtonState();
	}
	
	public boolean setBreedButtonState() {
		// The active event is cast to FolkloreEvent, so any other event type throws
		// ClassCastException here.
		FolkloreEvent folkloreEvent = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
		
		// Only "0" and "1" change the stored state; any other parameter leaves it unchanged but
		// still runs the update below.
		if(getActionParams().equals("0")){
			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).setBreedButtonState(0);
		}
		else if(getActionParams().equals("1")){
			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).setBreedButtonState(1);
		}
		
		return folkloreEvent.updateBreedButtonState();
	}
}
