/*
 * Manages the single active event and its saved progress. A subclass is registered through
 * EventHandlerFactory, which places it in the static slot read by getInstance. init builds the
 * Event from a store item via createEventObject, and initState attaches a database handler and
 * loads saved state, creating tables when none is found. isEventActive combines the time and level
 * checks, and also starts the event's timer scheduler. Saved state is keyed by an id built from
 * the event version and leaderboard id, and state tables move to and from the database as JSON
 * strings held in NewEventState.
 */
package com.dalrinor.gapi.event;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventHandler {

	/**
	 * Built once per handler by createEvent. It stays null if no item was given or the subclass
	 * returned null.
	 */
	protected Event activeEvent;
	/**
	 * Cleared when init gets a null item or event creation throws. Nothing here sets it back to
	 * true.
	 */
	protected boolean eventDataValid = true;
	/**
	 * Shared slot filled only through EventHandlerFactory.setCurrentEventHandler. The state
	 * methods below read this slot rather than this.
	 */
	protected static EventHandler eventHandler;
	
	/**
	 * Must be set by initState before updateEventState or retrieveEventState run with a valid
	 * event id, because both call it without a null check.
	 */
	protected IEventStateDatabaseHandler databaseHandler = null;

	protected EventState currentEventState = null;
	
	protected boolean eventExistInDb = false;
	
	protected EventHandler() {}
	
	static void setEventHandler(EventHandler handler) {
		eventHandler = handler;		
	}
	
	public static EventHandler getInstance()
	{
		return eventHandler;
	}
	
	public void init(IStoreItemModel itemModel)
	{
		//Create the event object only when item data is present.
		if(itemModel != null)
		{
			// createEvent returns early if an event already exists, so calling init again keeps
			// the first event.
			createEvent(itemModel);
		}
		else
		{
			eventDataValid = false;
		}		
	}
	
	public void initState(IEventStateDatabaseHandler databaseHandler) {
		if(databaseHandler != null) {
			this.databaseHandler = databaseHandler;
	    	// Loading needs an active event. With no event the id is -1, nothing is fetched and
	    	// the state stays null, which leads to initDatabaseTables.
	    	currentEventState = retrieveEventState();
	    	if(currentEventState == null) {
	    		initDatabaseTables();
	    	}
		}
	}
	
	/**
	 * Function that initializes the Event object from the Virtual item data.
	 * @param virtualItem IStoreItemModel object representing the current Event.
	 * @return
	 */
	private Event createEvent(IStoreItemModel virtualItem){
		// Any exception is logged and marks the data invalid. One example is a
		// NumberFormatException from a missing numeric attribute in the Event constructor. If init
		// or afterEventInit throws, activeEvent stays set while eventDataValid becomes false.
		if(activeEvent == null) {
			try {
				activeEvent = createEventObject(virtualItem);
				
				//Initialize here.
				if(activeEvent!=null){
					activeEvent.init();					
					// Hook that runs after the event has read its own configuration. The default
					// does nothing.
					afterEventInit();							
				}
			}
			catch(Exception e) {
				GapiLog.e(this.getClass().getName(), e);
				eventDataValid = false;				
			}
		}
		return activeEvent;		
	}
	
	protected void afterEventInit() {}
	
	protected abstract Event createEventObject(IStoreItemModel virtualItem);
	
	public Event getActiveEvent()
	{
		return activeEvent;		
	}
	
	/**
	 * Function provided fo easy access of the Event version which
	 * is a part of the Leaderboard Id.
	 * @return
	 */
	public int getEventVersion()
	{
		// Returns 0 when no event exists.
		return activeEvent == null ? 0 : activeEvent.getEventVersion();
	}
	
	public static void destroyEventHandler()
	{
		eventHandler = null;
	}	
	
	public abstract void reset();
	public abstract void onActivation();
	public abstract void refund(Object data, String leaderBoardId);
	
	/**
	 * Function used to check if the event Duration has begun.
	 * @return
	 */
	public boolean isEventTimeStarted(long currentTime)
	{
		boolean status = false;
		if(activeEvent != null)
		{
			// The start is inclusive: with a start of 100, a current time of 100 counts as
			// started. Event stores its times in seconds, so callers must pass seconds.
			if(activeEvent.getStartTime() <= currentTime) 
			{
				status = true;					
			}
			else 
			{
				status = false;					
			}
		}
		return status;
	}
	
	/**
	 * Function used to check if the event time duration has ended.
	 * @return
	 */
	public boolean isEventTimeEnded(long currentTime)
	{
		// Defaults to true, so a missing event is treated as over.
		boolean status = true;
		if(activeEvent != null)
		{
			// The end is inclusive: with an end of 200, time 200 is not ended and 201 is.
			if(currentTime > activeEvent.getEndTime()) 
			{
				status = true;					
			}
			else 
			{
				status = false;					
			}
		}
		return status;
	}
	public boolean isLevelAcheived(int level) 
	{
		boolean status = false;
		if(activeEvent != null)
		{
			// A level equal to the required level counts as reached.
			if(activeEvent.getRequiredLevel() <= level) 
			{
				status = true;					
			}
			else 
			{
				status = false;					
			}
		}		

		return status;
	}
	
	 /**
     * To decide about start and end time of event based on user's level detail
     * 
     * @param level
     * @param startTime
     * @return
     */
    public boolean isEventActive(int level, long startTime){
    	boolean status = false;
		// Example: with required level 5, start 100 and end 200, level 5 at time 150 is active,
		// while level 4, or time 201, is not.
		if(isLevelAcheived(level)
				&& isEventTimeStarted(startTime) && !isEventTimeEnded(startTime)){
			status = true;
		}else{
			status = false;
		}
		//The scheduler only exists when the event has a timer interval.
		if(status && activeEvent.getTimedEventScheduler() != null){
			// start schedules its task only once per scheduler, so repeated calls here do not
			// schedule it again.
			activeEvent.getTimedEventScheduler().start();
		}
		return status;
    }
	
	public int getCurrentEventId() {
		int id = -1;
		
		if(activeEvent != null) {
			IStoreItemModel virtItem = activeEvent.getEventVirtualItem();
			
			if(virtItem != null) {
				//Id format is event version followed by the leaderboard id.
				String eventIdString = activeEvent.getEventVersion()+""+activeEvent.getLeaderBoardId();
				
				// Example: version 3 and leaderboard id "45" give "345", which parses to 345. A
				// null or non-numeric leaderboard id, or a result beyond int range, makes parseInt
				// throw.
				id = Integer.parseInt(eventIdString);
			}
		}
		
		return id;
	}
	
	public boolean isEventDataValid() {
		return eventDataValid;
	}
	
	protected abstract void initDatabaseTables();
	protected abstract EventStateTable<? extends EventStateTuple> createEventStateTable(String tableName);
	
	public synchronized void updateEventState(EventState eventState) {
		if(currentEventState == null) {
			// Loads the saved state first, so that the flag passed below shows whether a state was
			// already known.
			currentEventState = retrieveEventState();
		}
		EventHandler eventHandler = EventHandler.getInstance();
		
		if(eventHandler != null) {
			int eventId = eventHandler.getCurrentEventId();
			if(eventId != -1) {
				NewEventState newEventState = new NewEventState();
				newEventState.setEventId(eventId);
				newEventState.setTutorialState(eventState.getTutorialState());
				
				for (EventStateTable<?> eventStateTable : eventState.getStateTableCollection()) {
					// Each table's JSON text is stored under that table's hashCode.
					newEventState.addToStateTableMap(eventStateTable.hashCode(), eventStateTable.toJSONString());
				}
				
				// The second argument is true when a state was already known before this call.
				databaseHandler.insertOrUpdateEventState(newEventState, (currentEventState!=null));
				if(currentEventState == null) {
					// Only the first saved state is cached. Later calls save their argument but
					// keep the cached object.
					currentEventState = eventState;
				}				
				eventExistInDb = true;
			}
		}
	}
	
	public void deleteEventState() {
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null) {
			eventHandler.getCurrentEventId();
		}
	}
	
	public EventState retrieveEventState() {
		EventHandler eventHandler = EventHandler.getInstance();
		EventState eventState = null;
		try {
		if(eventHandler != null) {
			int eventId = eventHandler.getCurrentEventId();
			if(eventId != -1) {
				// Tables are read back from fixed positions 1 to 15. A missing or "{}" entry gives
				// null, which is still passed to addStateTable.
				NewEventState newEventState = databaseHandler.fetchEventState(eventId);
				if(newEventState != null) {
					eventState = new EventState();
					eventState.setEventId(eventId);
					eventState.setTutorialState(newEventState.getTutorialState());
					EventStateTable tableOne = getEventStateTable(newEventState.getStateTableString(1));
					eventState.addStateTable(tableOne);
					EventStateTable tableTwo = getEventStateTable(newEventState.getStateTableString(2));
					eventState.addStateTable(tableTwo);
					EventStateTable tableThree = getEventStateTable(newEventState.getStateTableString(3));
					eventState.addStateTable(tableThree);
					EventStateTable tableFour = getEventStateTable(newEventState.getStateTableString(4));
					eventState.addStateTable(tableFour);
					EventStateTable tableFive = getEventStateTable(newEventState.getStateTableString(5));
					eventState.addStateTable(tableFive);
					EventStateTable tableSix = getEventStateTable(newEventState.getStateTableString(6)); 
					eventState.addStateTable(tableSix);
					EventStateTable tableSeven = getEventStateTable(newEventState.getStateTableString(7)); 
					eventState.addStateTable(tableSeven);
					EventStateTable tableEight = getEventStateTable(newEventState.getStateTableString(8));
					eventState.addStateTable(tableEight);
					
					EventStateTable tableNine = getEventStateTable(newEventState.getStateTableString(9));
					eventState.addStateTable(tableNine);
					
					EventStateTable tableTen = getEventStateTable(newEventState.getStateTableString(10));
					eventState.addStateTable(tableTen);
					
					EventStateTable tableEleven = getEventStateTable(newEventState.getStateTableString(11));
					eventState.addStateTable(tableEleven);
					
					EventStateTable tableTwelve = getEventStateTable(newEventState.getStateTableString(12));
					eventState.addStateTable(tableTwelve);
					
					EventStateTable tableThirteen = getEventStateTable(newEventState.getStateTableString(13));
					eventState.addStateTable(tableThirteen);
					
					EventStateTable tableFourteen = getEventStateTable(newEventState.getStateTableString(14));
					eventState.addStateTable(tableFourteen);
					
					EventStateTable tableFifteen = getEventStateTable(newEventState.getStateTableString(15));
					eventState.addStateTable(tableFifteen);
					
					eventExistInDb = true;
				}
			}
		}
		} catch (JSONException e) {
			// JSON parse errors are rethrown as unchecked exceptions, so callers need not declare
			// JSONException.
			throw new RuntimeException(e);
		}
		// Overwrites the cache even with null when nothing was found.
		currentEventState = eventState;
		return eventState;
	}
	
	private EventStateTable<?> getEventStateTable(String value) throws JSONException {
		EventStateTable result = null;
		// Null or "{}" means no table. Otherwise the JSON must hold a tableName and a tableData
		// array, or getString or getJSONArray throws.
		if(value != null && !value.equalsIgnoreCase("{}")) {
			JSONObject jsonObject = new JSONObject(value);
			String tableName = jsonObject.getString("tableName");
			// The subclass maps the name to a table. A null result drops the stored rows.
			result = createEventStateTable(tableName);
			if(result != null) {
				JSONArray jsonArray = jsonObject.getJSONArray("tableData");
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					// Each row object becomes a tuple through the table's own createTuple.
					result.add(result.createTuple(jobj));
				}
			}
		}
		return result;
	}
	
	public EventState getCurrentEventState() {
		return currentEventState;
	}
}
