/*
 * Holds an event's id, name and tutorial progress as plain fields, and keeps its state tables in a
 * hash map keyed by table name. Tables can be looked up by name or walked as a collection.
 */
package com.dalrinor.gapi.event.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the identity and tutorial progress of an event, together with its state tables
 * keyed by table name.
 */
public class EventState {

    private int eventId = 0;
    private String eventName = "";
    private int tutorialState = 0;
    
    /**
     * Keyed by each table's getTableName(). Adding a table whose name is already present replaces
     * the earlier table, and addStateTable skips null tables.
     */
    private Map<String, EventStateTable<? extends EventStateTuple>> stateDataBase = new HashMap<String, EventStateTable<? extends EventStateTuple>>();

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    
    public int getTutorialState() {
        return tutorialState;
    }

    public void setTutorialState(int eventState) {
        tutorialState = eventState;
    }
    
    public EventStateTable<? extends EventStateTuple> getStateTable(String tableName) {
        return stateDataBase.get(tableName);
    }
    
    public Collection<EventStateTable<? extends EventStateTuple>> getStateTableCollection() {
        // HashMap.values() is a view backed by the map, and its order does not follow the order in
        // which tables were added.
        return stateDataBase.values();
    }
    
    public void addStateTable(EventStateTable<? extends EventStateTuple> stateTable) {
        if(stateTable != null) {
            stateDataBase.put(stateTable.getTableName(), stateTable);
        }
    }
}
