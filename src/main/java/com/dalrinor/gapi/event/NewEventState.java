/*
 * Flat record used to save an event's state: its id, its tutorial state and a map from integer
 * keys to each state table's JSON text. EventHandler fills it from an EventState when saving and
 * reads it back when loading.
 */
package com.dalrinor.gapi.event;

import java.util.HashMap;
import java.util.Map;

public class NewEventState {

	private int eventId;
	private String eventName;

	private Map<Integer, String> stateTableMap = new HashMap<Integer, String>();
	private int tutorialState;
	
	public Map<Integer, String> getStateTableMap() {
		return stateTableMap;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getTutorialState() {
		return tutorialState;
	}

	public void setTutorialState(int tutorialState) {
		this.tutorialState = tutorialState;
	}

	public String getStateTableString(Integer position) {
		// Returns null when no table is stored under the key.
		return stateTableMap.get(position);
	}

	public void addToStateTableMap(Integer key, String value) {
		this.stateTableMap.put(key, value);
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	
}
