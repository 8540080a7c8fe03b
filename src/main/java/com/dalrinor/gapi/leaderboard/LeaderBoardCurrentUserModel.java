package com.dalrinor.gapi.leaderboard;

/**
 * The player's own leaderboard entry: the name shown, the score kept on this device, and the
 * rank, share ("in top x%") and tier the server last reported.
 */
public class LeaderBoardCurrentUserModel
{
    private String name = "";
    private long score = 0;
    private String strRank = "";
    private String percentage = "";
    private String tier = "";

    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public long getScore()
    {
        return score;
    }
    /**
     * Keeps score, capped at maxScore when maxScore is positive, and saves it through the
     * delegate. Returns true when the cap was reached.
     */
    public boolean setScore(int score, int maxScore, LeaderBoardUpdateDelegate delegate, String leaderBoardId)
    {
        boolean capped = false;
        long newScore = score;
        if (maxScore > 0 && newScore >= maxScore)
        {
            newScore = maxScore;
            capped = true;
        }
        this.score = newScore;
        if (delegate != null)
        {
            delegate.updateLeaderBoardPoints(newScore, leaderBoardId);
        }
        return capped;
    }
    void setScore(long score)
    {
        this.score = score;
    }
    public String getStrRank()
    {
        return strRank;
    }
    void setStrRank(String strRank)
    {
        this.strRank = strRank;
    }
    public String getPercentage()
    {
        return percentage;
    }
    void setPercentage(String percentage)
    {
        this.percentage = percentage;
    }
    public String getTier()
    {
        return tier;
    }
    void setTier(String tier)
    {
        this.tier = tier;
    }
}
