package com.dalrinor.gapi.event;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardUpdateDelegate;

import java.util.HashMap;

/**
 * Abstract class representing the Event. A Concrete Event must extend
 * this class.
 */
public abstract class Event {

    //This is not final, and can be modified from the event configuration.
	protected int requiredLevel = 0;
    /**
     * Not read or written anywhere in this class except through its getter and setter.
     */
    private short rewardsTierVersion;

	//This is not final and can be modified from the event configuration data.
	protected int eventVersion = 0;
	
	//The user specific notification count:
	protected int notificationCount;
	
	//The time interval executrion of timer
	protected int timerInterval = 0;
	
	// to keep eye on maximum score of user
	protected long maxLeaderboardScore = 0;
	
	protected TimedEventScheduler timedEventScheduler = null;
	
	/**
	 * Null until setTimerEvent is called.
	 */
	protected HashMap<String, TimedEvent> timerEvent;

	//The leaderboardId for this event.
	protected String leaderBoardId = null;
	/**
	 * Never assigned in this class, so both stay 0 unless a subclass sets them.
	 */
	protected int topPopupImageId = 0;
	protected int bottomPopupImageId=0;
	
	//The virtual item involved in this event(normally an event store item).
	protected IStoreItemModel eventVirtualItem = null;
	
	//The event starting and ending time.
	protected long startTime;
	protected long endTime;
	
	//The maximum gifts delay time for event.
	protected long giftsDelayTime;
	
	/**
	 * Reads the event timing and settings from the virtual item attributes.
	 */
	public Event(IStoreItemModel virtualItem, LeaderBoardUpdateDelegate lbUpdateDelegate) {
		eventVirtualItem = virtualItem;
		try {
			// Event times are kept in seconds. The start is converted from milliseconds, and the
			// end adds the configured hours, e.g. 48 hours gives startTime + 172800.
			startTime = Util.getZoneIndependentTime(eventVirtualItem.getLimitStartTime()) / 1000;
		    long noOfEventHours = Long.parseLong(eventVirtualItem.getLimitNoOfHours());
			endTime = startTime + noOfEventHours * 60*60;
		}
		catch(Exception e){
			// A failure reading the limit start time or the hour count leaves both times at 0
			// instead of failing construction.
			startTime = 0;
			endTime = 0;
		}
		
			
		// These parses are not guarded. A missing or non-numeric attribute throws, and
		// EventHandler.createEvent catches it and sets eventDataValid to false.
		requiredLevel = Integer.parseInt(virtualItem.getAttribute("_levelrequired"));
		eventVersion = Integer.parseInt(virtualItem.getAttribute("_event_version"));
		timerInterval = Integer.parseInt(virtualItem.getAttribute("_timer_interval"));

		// The scheduler exists only for a positive interval, so getTimedEventScheduler() returns
		// null otherwise.
		if(timerInterval > 0){
			timedEventScheduler = new TimedEventScheduler();
		}
		// Kept in minutes, as the attribute name says, not converted to seconds like the event
		// times.
		giftsDelayTime = Long.parseLong(virtualItem.getAttribute("_gifting_delay_time_in_min"));
		//store the leader board ID.
		leaderBoardId = virtualItem.getAttribute("_leaderboardid");
		//Populate the leader board data
		populateLeaderBoardData(lbUpdateDelegate);
			
	}
	
	public int getTimerInterval() 
	{
		return timerInterval;
	}

	/**
	 * Function used for initialisation
	 */
	public void init(){
		String eventConfigurations = eventVirtualItem.getAttribute("_event_configurations");
		if(eventConfigurations != null){
			this.init(eventConfigurations);
		}
	}
	
	/**
	 * abstract function for actual event class to read their specific data.
	 * @param configurations
	 */
	protected abstract void init(String configurations);
	
	public int getRequiredLevel() {
		return requiredLevel;
	}
	
	public int getEventVersion() {
		return eventVersion;
	}
	
	public IStoreItemModel getEventVirtualItem() {
		return eventVirtualItem;
	}
	
	/**
	 * Function that obtains the leader board data for the current game.
	 */
	public void populateLeaderBoardData(LeaderBoardUpdateDelegate lbUpdateDelegate) {
		String leaderboardServerURL = null;
		boolean isLeaderboardOn = false;
		long leaderboardRefreshTimeInSecs = 0;
		
		// If the config or its attribute map is missing, the leaderboard is built with a null
		// server URL, switched off, and with a refresh time of 0.
		if(GapiConfig.getInstance() != null &&
				GapiConfig.getInstance().responseObject != null && GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null) {
			String isLeaderboardOnStr = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("isLeaderboardOn");
			// Only the text "true", in any letter case, turns the leaderboard on.
			if(isLeaderboardOnStr!=null && isLeaderboardOnStr.equalsIgnoreCase("true")) {
				isLeaderboardOn = true;
			}
			
			leaderboardServerURL = GapiConfig.getInstance().responseObject.getLeaderBoardServer();
			String postDelayInSecs = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("leaderboardRefreshTimeInSec");
			if(postDelayInSecs != null) {
				// A non-numeric refresh time throws here and aborts event construction.
				leaderboardRefreshTimeInSecs = Long.parseLong(postDelayInSecs);
			}
		}
		
		// leaderBoardId must be set before this runs. With no id, no leaderboard is registered
		// with Gapi.
		if(leaderBoardId != null){
			LeaderBoard leaderBoard = new LeaderBoard(leaderBoardId, leaderboardServerURL, isLeaderboardOn, leaderboardRefreshTimeInSecs, lbUpdateDelegate);
			Gapi.getInstance().setLeaderBoard(leaderBoard);
		}
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Returns the maximum gift delay time.
	 */
	public long getGiftsDelayTime() {
		return giftsDelayTime;
	}
	
	/**
	 * Sets the maximum gift delay time.
	 * @param giftsDelayTime
	 */
	public void setGiftsDelayTime(long giftsDelayTime) {
		this.giftsDelayTime = giftsDelayTime;
	}
	
	public TimedEventScheduler getTimedEventScheduler() {
		return timedEventScheduler;
	}

	public long getMaxLeaderboardScore() {
		return maxLeaderboardScore;
	}

	public void setMaxLeaderboardScore(long maxLeaderboardScore) {
		this.maxLeaderboardScore = maxLeaderboardScore;
	}
	
	public HashMap<String, TimedEvent> getTimerEvent() {
			return timerEvent;
	}

	public int getNotificationCount()
	{
		return notificationCount;
	}
	public void setNotificationCount(int count) 
	{
		notificationCount = count;
	}
	
	public void setTimerEvent(HashMap<String, TimedEvent> timerEvent) 
	{
			this.timerEvent = timerEvent;
	}

	/**
	 * @return the leaderBoardId
	 */
	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	/**
	 * @param leaderBoardId the leaderBoardId to set
	 */
	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	public short getRewardTierVersion() {
		return rewardsTierVersion;
	}

	public void setRewardTierVersion(short tierVersion) {
		this.rewardsTierVersion = tierVersion;
	}
	
	
	public int getTopPopupImageId(){
		return topPopupImageId;
	}
	public int getBottomPopupImageId(){
		return bottomPopupImageId;
	}
	
	
	
}
