/*
 * Represents one player entry of a leaderboard, built either empty or from the text of a JSON
 * object whose keys match the field names. Every value, including rank and score, is kept as a
 * String rather than a number. LeaderBoardTierModel parses its playerInfo entry through the string
 * constructor.
 */
package com.dalrinor.gapi.leaderboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeaderBoard Player model
 */
public class LeaderBoardPlayerModel 
{
    private String id = null;
    private String rank = null;
    private String percentage = null;
    private String strRank = null;
    private String name = null;
    private String score = null;
    private String submittedScore = null;

    public LeaderBoardPlayerModel()
    {
        id = "";
        rank = "";
        percentage = "";
        strRank = "";
        name = "";
        score = "";
        submittedScore = "";
    }
    /**
     * Throws JSONException when playerDetails is not JSON object text; each of the seven keys is
     * read with LeaderBoard.getValue, passing "" as its third argument.
     */
    public LeaderBoardPlayerModel(String playerDetails) throws JSONException
    {
        JSONObject player = new JSONObject(playerDetails);
        id = LeaderBoard.getValue(player, "id", ""); 
        rank = LeaderBoard.getValue(player, "rank", ""); 
        percentage = LeaderBoard.getValue(player, "percentage", ""); 
        strRank = LeaderBoard.getValue(player, "strRank", ""); 
        name = LeaderBoard.getValue(player, "name", ""); 
        score = LeaderBoard.getValue(player, "score", ""); 
        submittedScore = LeaderBoard.getValue(player, "submittedScore", ""); 
    }
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getRank()
    {
        // Substitutes "" for null, as getPercentage and getStrRank also do, while getId and
        // getSubmittedScore return whatever was stored, null included.
        return (rank==null)?"":rank;
    }
    public void setRank(String rank)
    {
        this.rank = rank;
    }
    public String getPercentage()
    {
        return (percentage==null)?"":percentage;
    }
    public void setPercentage(String percentage)
    {
        this.percentage = percentage;
    }
    public String getStrRank()
    {
        return (strRank==null)?"":strRank;
    }
    public void setStrRank(String strRank)
    {
        this.strRank = strRank;
    }
    public String getName()
    {
        // A null name reads back as "Anonymous" rather than "".
        return (name==null)?"Anonymous":name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getScore()
    {
        // A null score reads back as "0", so even an unset score yields a numeric string.
        return (score==null)?"0":score;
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
}
