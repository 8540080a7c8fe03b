/*
 * Static registry of event handlers keyed by event version. Selecting a version copies its
 * handler, or null if none is registered, into EventHandler's shared slot.
 */
package com.dalrinor.gapi.event;

import java.util.HashMap;

public class EventHandlerFactory {

	protected static HashMap<Integer, EventHandler> handlerRegistery = new HashMap<Integer, EventHandler>();
	
	public static void setCurrentEventHandler(int eventVersion)
	{
		EventHandler.setEventHandler(handlerRegistery.get(eventVersion));		
	}
	
	public static void addEventHandler(int eventVersion, EventHandler handler)
	{
		// Registering a version twice replaces the earlier handler.
		handlerRegistery.put(eventVersion, handler);
	}
	
	public static EventHandler getEventHandler(int eventVersion)
	{
		return handlerRegistery.get(eventVersion);
	}
}
