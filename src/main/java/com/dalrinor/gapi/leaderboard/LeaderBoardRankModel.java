/*
 * Holds one rank boundary (score, submitted score and rank, all as strings) parsed from the text
 * of a JSON object; LeaderBoardTierModel builds its minRank and maxRank this way.
 */
package com.dalrinor.gapi.leaderboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RANK model
 */
public class LeaderBoardRankModel 
{
    private String score = null; 
    private String submittedScore = null;
    private String rank = null;

    public LeaderBoardRankModel(String details) throws JSONException
    {
        JSONObject rank = new JSONObject(details);
        score = LeaderBoard.getValue(rank, "score", ""); 
        submittedScore = LeaderBoard.getValue(rank, "submittedScore", ""); 
        // The local JSONObject shares the name rank with the field, so the field has to be reached
        // through this.
        this.rank = LeaderBoard.getValue(rank, "rank", ""); 
    }
    public String getScore()
    {
        return score;
    }
    public void setScore(String score)
    {
        this.score = score;
    }
    public String getSubmittedScore()
    {
        return submittedScore;
    }
    public void setSubmittedScore(String submittedScore)
    {
        this.submittedScore = submittedScore;
    }
    public String getRank()
    {
        return rank;
    }
    public void setRank(String rank)
    {
        this.rank = rank;
    }
}
