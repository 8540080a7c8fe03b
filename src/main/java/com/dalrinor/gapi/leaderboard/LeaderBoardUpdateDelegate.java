package com.dalrinor.gapi.leaderboard;

/**
 * This interface shall be implemented by the client who is using the LeaderBoard APIs.
 * This API is used to update and get leaderboard information from the client for server communication.  
 */
public interface LeaderBoardUpdateDelegate
{
	/**
	 * This API to get all the leaderboard infomation at the suspend time of the app, by client.  
	 * @param leaderBoardId leaderBoardId
	 * @return LeaderBoardDataObject object which contains all the leaderboard related information
	 * like lastSuccessScore,eventpoint etc 
	 */
    public LeaderBoardDataObject getLeaderBoardData(String leaderBoardId);
    /**
     * This API to set all the leaderBoard points after sucess submission of player score to the server.
     *  
     * @param Points  &Points updated value
     * @param leaderBoardId &leaderBoardId 
     */
    public void updateLeaderBoardPoints(long Points , String leaderBoardId);
    /**
     * This API to set the leaderBoardInfo after player get the information from/with the server by calling 
     * GetLeaderBoardInfo status, by client.
     * 
     * @param leaderBoardInfo &leaderBoardInfo updated value
     * @param leaderBoardId &leaderBoardId 
     */
    public void updateLeaderBoardInfo(String leaderBoardInfo , String leaderBoardId);
    /**
     * This API to set CurrentTier after player get sucess for calling getLeaderBoard or submitLeaderBoard status, by client.
     * 
     * @param playerTier leader board tier Id or string  
     * @param leaderBoardId &leaderBoardId 
     */
    public void updateCurrentTier(String playerTier, String leaderBoardId);
    /**
     * This API to set  Last FbSuccessScore after player get a sucess response from the server after 
     * submit call , by client.
     * 
     * @param lstScore Last Success Score  
     * @param leaderBoardId &leaderBoardId 
     */
    public void updatelastSuccessfulScore(long lstScore, String leaderBoardId);
    /**
     * This API to set the  FbSuccessScore is success for first time.
     * @param isSuccess &isSuccess updated value
     * @param leaderBoardId &leaderBoardId 
     */
    public void updateFirstResponseSuccess(boolean isSuccess, String leaderBoardId);
    /**
     * This API set temFbsuccessfulscore that is sumbitted to the server which has not reached server yet.
     * It is cleared when the failure or success case happens.
     * @param tempLstSucc & tempLstSucc updated value
     * @param leaderBoardId &leaderBoardId 
     */
    public void updateTempLastSuccessfulScore(long tempLstSucc, String leaderBoardId);
       /**
        * This api to update all the values like  tempLastSuccessScore,lastSuccessScore to the client side after server communication by client.
        * We can update the above properties by APIs individually but here we have option to bulk update,
        * @param tempFBScore FbTempSuccessscore 
        * @param fBScore FbSuccessscore
        * @param leaderBoardId &leaderBoardId 
        */
    public void updateLeaderBoardScores( long tempFBScore, long fBScore, String leaderBoardId);
    /**
     * This api to clear the last state score stored in the client. 
     * @param leaderBoardId &leaderBoardId 
     */
    public void clearLeaderBoardScore(String leaderBoardId);
}
