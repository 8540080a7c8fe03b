/*
 * Singleton that stores event descriptions in memory only when it was created in debug mode, and
 * renders them as a numbered block in toString; ExceptionManager appends that block to crash
 * reports.
 */
package com.dalrinor.gapi.common;

import java.util.ArrayList;

public class EventLog {
	private ArrayList<String> events;
	private boolean debug = false;
	private static EventLog instance = null;

	private EventLog(boolean debug) {
		events = new ArrayList<String>();
		this.debug = debug;
	}

	/**
	 * Whichever getInstance call runs first fixes the debug setting; the no-argument overload
	 * creates a non-debug log, and after that getInstance(true) cannot turn logging on.
	 */
	public static EventLog getInstance(boolean showDebug) {
		if (instance == null) {
			instance = new EventLog(showDebug);
		}

		return instance;
	}
	
	public static EventLog getInstance() {
        if (instance == null) {
            instance = new EventLog(false);
        }

        return instance;
    }

	public synchronized void logEvent(String eventDesc) {
		if (debug) {
			events.add(eventDesc);
		}
	}

	@Override
	public synchronized String toString() {
		String eventStr = "************** EVENT LOG *********************\n";
		for (int i = 0; i < events.size(); i++) {
			// Numbering starts at 1, so events a and b produce the lines "1 - a" and "2 - b".
			eventStr += "\n" + (i + 1) + " - " + events.get(i);
		}

		eventStr += "\n*****************************************\n";
		return eventStr;
	}

}
