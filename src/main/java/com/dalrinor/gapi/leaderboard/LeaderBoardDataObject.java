/*
 * Holds one leaderboard's client-side state as plain mutable fields with getters and setters and
 * no other logic. LeaderBoardUpdateDelegate.getLeaderBoardData hands an instance of it back when
 * the client is asked for that state. Strings start empty, numbers start at zero and the flag
 * starts false, so a fresh instance returns no null until a setter stores one.
 */
package com.dalrinor.gapi.leaderboard;

/**
 * This class used to store leaderboard details.
 */
public class LeaderBoardDataObject
{
    private String leaderBoardId = "";
    private long lastSuccessScore = 0;
    /**
     * Kept apart from lastSuccessScore so that a score still on its way to the server can be
     * tracked without overwriting the last score the server accepted.
     */
    private long tempLastSuccessScore = 0;
    private long eventPoints = 0;
    private String leaderBoardInfo = "";
    private boolean isFirstSuccessResponse = false;
    private String  currentTier = "";
    
    public  String getLeaderBoardId()
    {
        return leaderBoardId;
    }
    /**
     * Like every setter here, it stores the given value as is, null included.
     */
    public void setLeaderBoardId(String id)
    {
        leaderBoardId = id;
    }
    public long getLastSuccessScore()
    {
        return lastSuccessScore;
    }
    public void setLastSuccessScore(long score)
    {
        lastSuccessScore = score;
    }
    /**
     * the property delures the scores that are sumbitted to the server 
     * which is not reached the server yet so failure case
     */
    public long getTempLastSuccessScore()
    {
        return tempLastSuccessScore;
    }
    public void setTempLastSuccessScore(long tempScore)
    {
        tempLastSuccessScore = tempScore;
    }
    public long getEventPoints()
    {
        return eventPoints;
    }
    public void setEventPoints(long points)
    {
        eventPoints = points;
    }
    public String getLeaderBoardInfo()
    {
        return leaderBoardInfo;
    }
    public void setLeaderBoardInfo(String inputInfo)
    {
        leaderBoardInfo = inputInfo;
    }
    public boolean getIsFirstSuccessResponse()
    {
        return isFirstSuccessResponse;
    }
    
    public void setIsFirstSuccessResponse(boolean isFirstResponse)
    {
        isFirstSuccessResponse = isFirstResponse;
    }
    public String getCurrentTier()
    {
        return currentTier;
    }
    public void setCurrentTier(String tierId)
    {
        currentTier = tierId;
    }
}
