/*
 * Declares operations to update, delete, get the current and retrieve an EventState.
 */
package com.dalrinor.gapi.event.state;

public interface IEventStateManager {

    public void updateEventState (EventState state);

    public void deleteEventState ();

    public EventState getCurrentEventState ();

    public EventState retrieveEventState();

}
