/*
 * Describes one leaderboard tier by nesting a player entry and two rank boundaries, all decoded by
 * setLeaderBoardTierModelDetails from a JSON text. That method has to be called after
 * construction; until then playerInfo, minRank, maxRank and tierId are null. The reward list
 * starts out empty and the parsing never fills it.
 */
package com.dalrinor.gapi.leaderboard;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tier model
 */
public class LeaderBoardTierModel 
{
    private LeaderBoardPlayerModel playerInfo = null;
    private LeaderBoardRankModel minRank = null;
    private LeaderBoardRankModel maxRank = null;
    private String tierId = null;
    private ArrayList<Object> tierRewardsArtifacts = null;

    public LeaderBoardTierModel()
    {
        tierRewardsArtifacts = new ArrayList<Object>();
    }
    public void setLeaderBoardTierModelDetails(String tierDetail) throws JSONException
    {
        JSONObject tier = new JSONObject(tierDetail);
        String jsonText = LeaderBoard.getValue(tier, "playerInfo", "");
        playerInfo = new LeaderBoardPlayerModel(jsonText);
        jsonText = LeaderBoard.getValue(tier, "minRank", "");
        minRank = new LeaderBoardRankModel(jsonText);
        jsonText = LeaderBoard.getValue(tier, "maxRank", "");
        maxRank = new LeaderBoardRankModel(jsonText);
        tierId = LeaderBoard.getValue(tier, "tierId", "");
    }
    public LeaderBoardPlayerModel getPlayerInfo()
    {
        return playerInfo;
    }
    public void setPlayerInfo(LeaderBoardPlayerModel playerInfo)
    {
        this.playerInfo = playerInfo;
    }
    public LeaderBoardRankModel getMinRank()
    {
        return minRank;
    }
    public void setMinRank(LeaderBoardRankModel minRank)
    {
        this.minRank = minRank;
    }
    public LeaderBoardRankModel getMaxRank()
    {
        return maxRank;
    }
    public void setMaxRank(LeaderBoardRankModel maxRank)
    {
        this.maxRank = maxRank;
    }
    public String getTierId()
    {
        return tierId;
    }
    public void setTierId(String tierId)
    {
        this.tierId = tierId;
    }
    public ArrayList<Object> getTierRewardsArtifacts()
    {
        // Returns the stored list itself, so changes made by the caller alter this tier's rewards.
        return tierRewardsArtifacts;
    }
    public void setTierRewardsArtifacts(ArrayList<Object> tierRewardsArtifacts)
    {
        this.tierRewardsArtifacts = tierRewardsArtifacts;
    }
    
}
