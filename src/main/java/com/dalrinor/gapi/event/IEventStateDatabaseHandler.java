/*
 * Storage contract EventHandler uses to save and load NewEventState records by event id.
 */
package com.dalrinor.gapi.event;

public interface IEventStateDatabaseHandler {

	public abstract void insertOrUpdateEventState(NewEventState newEventState, boolean insert);
	public abstract NewEventState fetchEventState(int eventId);
}
