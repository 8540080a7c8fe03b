/*
 * Implements the leaderboard library's update callback by passing each call, keyed by leaderboard
 * id, straight to the shared TapFishDataHelper singleton. It holds no state of its own, so
 * leaderboard scores, points, tier, info text and flags live only wherever the helper stores them.
 * Reads go the same way: getLeaderBoardData returns whatever detail object the helper builds for
 * that id.
 */
package com.zaldano.dreamfishseasons.leaderboard;

import com.dalrinor.gapi.leaderboard.LeaderBoardUpdateDelegate;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

public class LeaderBoardDataDelegate implements LeaderBoardUpdateDelegate {

	public LeaderBoardDataDelegate() {
		
	}

	@Override
	public void updatelastSuccessfulScore(long lastSuccessfulScore, String lbId) {
		TapFishDataHelper.getInstance().updateLeaderboardLastSuccessScore(lastSuccessfulScore, lbId);
	}

	@Override
	public com.dalrinor.gapi.leaderboard.LeaderBoardDataObject getLeaderBoardData(String lbId) {
		return TapFishDataHelper.getInstance().getLeaderBoardDetail(lbId);
	}


	@Override
	public void updateLeaderBoardInfo(String leaderBoardInfo, String lbId) {
		TapFishDataHelper.getInstance().updateLeaderboardInfo(leaderBoardInfo, lbId);
	}

	@Override
	public void updateLeaderBoardPoints(long eventPoints, String lbId) {

		TapFishDataHelper.getInstance().updateLbEventPoints(eventPoints, lbId);
	}


	@Override
	public void updateLeaderBoardScores(long lastSuccessScore, long eventPoints,
			String lbId) {
		
	}


	@Override
	public void updateFirstResponseSuccess(boolean firstResponse, String lbId) {

		// The boolean is handed on as the text "true" or "false", so anything reading this value
		// back compares strings, not booleans.
		TapFishDataHelper.getInstance().updateLBFirstResponse(firstResponse?"true":"false", lbId);
	}


	@Override
	public void updateCurrentTier(String currentTier, String lbId) {

		TapFishDataHelper.getInstance().updateLbCurrentTier(currentTier, lbId);
	}


	@Override
	public void clearLeaderBoardScore(String lbId) {

		TapFishDataHelper.getInstance().clearLeaderBoardScore(lbId);
	}

	@Override
	public void updateTempLastSuccessfulScore(long tempLastSuccessfulScore,
			String lbId) {

		TapFishDataHelper.getInstance().updateLbTempLastSuccessScore(tempLastSuccessfulScore, lbId);
	}

}
