/*
 * Builds the leaderboard panel for the deep dive event from an inflated layout. The constructor
 * inflates and scales the layout and looks up the five row layouts and the container. When a
 * LeaderBoard model is given, it calls populateFromLatestModel, which fills the three top rows,
 * the next-tier row and the player's own row, and greys them out when the data is not the latest.
 * It then looks up the header labels, turns off drawing cache on every view it found and applies
 * fonts, so applyFonts must run after the row and header fields are assigned. Callers place the
 * panel through getLeaderBoardView and can swap the container background.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.leaderboard.LeaderBoardPlayerModel;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class TFDeepDiveLeaderBoardTab {

	/**
	 * Root of the inflated layout; getLeaderBoardView returns this same object and never rebuilds
	 * it.
	 */
	private View view = null;
	private LayoutInflater	layoutInflater	= null;
	
	/** The layouts. */
	private RelativeLayout player1Layout	= null;
	private RelativeLayout player2Layout	= null;
	private RelativeLayout player3Layout	= null;
	private RelativeLayout playerNextTierLayout	= null;
	private RelativeLayout playerOwnLayout	= null;
	
	/**
	 * Outer container whose background setLeaderBoardBackgroud replaces.
	 */
	private RelativeLayout deepDiveEventContainerLeaderboardLayout = null;
	

	/**
	 * The twenty row text views are assigned only inside populateFromLatestModel, so they remain
	 * null when the constructor receives a null model.
	 */
	private TextView player1Rank					= null;
	private TextView player1Name					= null;
	private TextView player1Points					= null;
	private TextView player1InTop					= null;
	private TextView player2Rank					= null;
	private TextView player2Name					= null;
	private TextView player2Points					= null;
	private TextView player2InTop					= null;
	private TextView player3Rank					= null;
	private TextView player3Name					= null;
	private TextView player3Points					= null;
	private TextView player3InTop					= null;
	private TextView playerNextTierRank				= null;
	private TextView playerNextTierName				= null;
	private TextView playerNextTierPoints			= null;
	private TextView playerNextTierInTop			= null;
	private TextView playerOwnRank					= null;
	private TextView playerOwnName					= null;
	private TextView playerOwnPoints				= null;
	private TextView playerOwnInTop					= null;
	
	/**
	 * Header labels, looked up from the root view whether or not a model was passed.
	 */
	private TextView rankText						= null;
	private TextView playerText						= null;
	private TextView pointsText						= null;
	private TextView inTopText						= null;
	private TextView nexTierUpText						= null;
	private TextView yourStatsText						= null;

	/**
	 * Builds the whole panel in one pass; the model is read once here, and later changes to it are
	 * not reflected.
	 */
	public TFDeepDiveLeaderBoardTab(LeaderBoard leaderBoardMemoryModel){
		
		layoutInflater = (LayoutInflater) BaseActivity
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the layout's root is returned as a detached view for the caller to
		// attach.
		view = layoutInflater.inflate(R.layout.deepdiveevent_leaderboard, (ViewGroup) null);
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
		
		player1Layout = (RelativeLayout) view.findViewById(R.id.deepDiveEventPlayer1);
		player2Layout = (RelativeLayout) view.findViewById(R.id.deepDiveEventPlayer2);
		player3Layout = (RelativeLayout) view.findViewById(R.id.deepDiveEventPlayer3);
		playerNextTierLayout = (RelativeLayout) view.findViewById(R.id.deepDiveEventNextTierPlayer);
		playerOwnLayout = (RelativeLayout) view.findViewById(R.id.deepDiveEventPlayerStatus);
		deepDiveEventContainerLeaderboardLayout = (RelativeLayout) view.findViewById(R.id.deepDiveEventContainerLeaderboardLayout);

		// With a null model the rows keep whatever text the layout defines, and
		// populateFromLatestModel is skipped entirely.
		if (leaderBoardMemoryModel != null) {
			populateFromLatestModel(leaderBoardMemoryModel);
		}

		rankText = (TextView)view.findViewById(R.id.deepdiveeventRankText);
		playerText = (TextView)view.findViewById(R.id.deepdiveeventPlayerText);
		pointsText = (TextView)view.findViewById(R.id.deepdiveeventPointsText);
		inTopText = (TextView)view.findViewById(R.id.deepdiveeventInTopText);
		nexTierUpText = (TextView)view.findViewById(R.id.deepdiveeventNextTierUp);
		yourStatsText = (TextView)view.findViewById(R.id.deepdiveeventYourStatsText);

		// Each null check skips an id that findViewById did not find in the inflated layout.
		if(player1Layout != null)
			player1Layout.setDrawingCacheEnabled(false);
		if(player2Layout != null)
			player2Layout.setDrawingCacheEnabled(false);
		if(player3Layout != null)
			player3Layout.setDrawingCacheEnabled(false);
		if(playerNextTierLayout != null)
			playerNextTierLayout.setDrawingCacheEnabled(false);
		if(playerOwnLayout != null)
			playerOwnLayout.setDrawingCacheEnabled(false);
		if(deepDiveEventContainerLeaderboardLayout != null)	
			deepDiveEventContainerLeaderboardLayout.setDrawingCacheEnabled(false);

		if(rankText != null) rankText.setDrawingCacheEnabled(false);
		if(playerText != null) playerText.setDrawingCacheEnabled(false);
		if(pointsText != null) pointsText.setDrawingCacheEnabled(false);
		if(inTopText != null) inTopText.setDrawingCacheEnabled(false);
		if(nexTierUpText != null) nexTierUpText.setDrawingCacheEnabled(false);
		if(yourStatsText != null) yourStatsText.setDrawingCacheEnabled(false);

		// Must come last so that both the row fields set by populateFromLatestModel and the header
		// fields above are already assigned.
		this.applyFonts();
	}
	
	/**
	 * Fill leader board rank.
	 * 
	 * @param player
	 *            the player
	 * @param playerNum
	 *            the player num
	 * @return the string
	 */
	private String fillLeaderBoardRank(LeaderBoardPlayerModel player, int playerNum) {
		// Slots 1 to 3 start from "1st", "2nd" and "3rd", and any other slot starts empty; a
		// non-empty server rank always wins. For example, slot 2 with rank "" gives "2nd", while
		// slot 2 with rank "7" gives "7".
		String playerRank = "";
		if (playerNum == 1)
			playerRank = "1st";
		else if (playerNum == 2)
			playerRank = "2nd";
		else if (playerNum == 3)
			playerRank = "3rd";
		
		if (player != null && player.getStrRank()!= null && !player.getStrRank().equals(""))
			playerRank = player.getStrRank();
		
		return playerRank;
	}

	/**
	 * Fill leader board name.
	 * 
	 * @param player
	 *            the player
	 * @return the string
	 */
	private String fillLeaderBoardName(LeaderBoardPlayerModel player) {
		// Falls back to "anonymous" when the player or the name is null or empty; otherwise the
		// name is returned unchanged.
		String playerName = "anonymous";
		if (player != null) {
			if (player.getName() != null && !player.getName().equals(""))
				playerName = player.getName();
		}
		return playerName;
	}

	/**
	 * Fill leader board score.
	 * 
	 * @param player
	 *            the player
	 * @return the string
	 */
	private String fillLeaderBoardScore(LeaderBoardPlayerModel player) {
		// Falls back to "0" for a null player or a null or empty score; the score string is never
		// parsed.
		String playerScore = "0";
		if (player != null) {
			if (player.getSubmittedScore()!= null && !player.getSubmittedScore().equals(""))
				playerScore = player.getSubmittedScore();
		}
		return playerScore;
	}

	/**
	 * Fill leader board percentage.
	 * 
	 * @param player
	 *            the player
	 * @return the string
	 */
	private String fillLeaderBoardPercentage(LeaderBoardPlayerModel player) {
		// Falls back to "0"; the caller appends "%", so a missing value shows as "0%".
		String playerPercentage = "0";
		if (player != null) {
			if (player.getPercentage()!= null && !player.getPercentage().equals(""))
				playerPercentage = player.getPercentage();
		}
		return playerPercentage;
	}

	
	/**
	 * Every row layout contains the same four child ids, so each row's text views are found by
	 * searching inside that row's layout rather than the root view.
	 */
	private void populateFromLatestModel(LeaderBoard leaderBoardMemoryModel) {

		player1Rank = (TextView) player1Layout.findViewById(R.id.deepdiveeventPlayerRankText);
		player1Name = (TextView) player1Layout.findViewById(R.id.deepdiveeventPlayerNameText);
		player1Points = (TextView) player1Layout.findViewById(R.id.deepdiveeventPlayerPointsText);
		player1InTop = (TextView) player1Layout.findViewById(R.id.deepdiveeventPlayerInTopText);

		// A top-three slot that is null leaves that row's layout text untouched; within a present
		// slot, the fill helpers supply the defaults.
		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel.getPlayer1()!= null) {
			player1Rank.setText(fillLeaderBoardRank(leaderBoardMemoryModel.getPlayer1(), 1));
			player1Name.setText(fillLeaderBoardName(leaderBoardMemoryModel.getPlayer1()));
			player1Points.setText(fillLeaderBoardScore(leaderBoardMemoryModel.getPlayer1()));
			player1InTop.setText(fillLeaderBoardPercentage(leaderBoardMemoryModel.getPlayer1())+"%");
		}

		player2Rank = (TextView) player2Layout.findViewById(R.id.deepdiveeventPlayerRankText);
		player2Name = (TextView) player2Layout.findViewById(R.id.deepdiveeventPlayerNameText);
		player2Points = (TextView) player2Layout.findViewById(R.id.deepdiveeventPlayerPointsText);
		player2InTop = (TextView) player2Layout.findViewById(R.id.deepdiveeventPlayerInTopText);

		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel.getPlayer2()!= null) {
			player2Rank.setText(fillLeaderBoardRank(leaderBoardMemoryModel.getPlayer2(), 2));
			player2Name.setText(fillLeaderBoardName(leaderBoardMemoryModel.getPlayer2()));
			player2Points.setText(fillLeaderBoardScore(leaderBoardMemoryModel.getPlayer2()));
			player2InTop.setText(fillLeaderBoardPercentage(leaderBoardMemoryModel.getPlayer2())+"%");
		}

		player3Rank = (TextView) player3Layout.findViewById(R.id.deepdiveeventPlayerRankText);
		player3Name = (TextView) player3Layout.findViewById(R.id.deepdiveeventPlayerNameText);
		player3Points = (TextView) player3Layout.findViewById(R.id.deepdiveeventPlayerPointsText);
		player3InTop = (TextView) player3Layout.findViewById(R.id.deepdiveeventPlayerInTopText);

		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel.getPlayer3()!= null) {
			player3Rank.setText(fillLeaderBoardRank(leaderBoardMemoryModel.getPlayer3(), 3));
			player3Name.setText(fillLeaderBoardName(leaderBoardMemoryModel.getPlayer3()));
			player3Points.setText(fillLeaderBoardScore(leaderBoardMemoryModel.getPlayer3()));
			player3InTop.setText(fillLeaderBoardPercentage(leaderBoardMemoryModel.getPlayer3())+"%");
		}

		playerNextTierRank = (TextView) playerNextTierLayout.findViewById(R.id.deepdiveeventPlayerRankText);
		playerNextTierName = (TextView) playerNextTierLayout.findViewById(R.id.deepdiveeventPlayerNameText);
		playerNextTierPoints = (TextView) playerNextTierLayout.findViewById(R.id.deepdiveeventPlayerPointsText);
		playerNextTierInTop = (TextView) playerNextTierLayout.findViewById(R.id.deepdiveeventPlayerInTopText);

		// Unlike the top three, the next-tier row uses no fill helpers: a null field leaves the
		// layout text, an empty percentage shows blank instead of "0%", and a missing player shows
		// "-" in all four cells.
		LeaderBoardPlayerModel nextTierPlayer = leaderBoardMemoryModel.getNextTierFirstPlayer();
		
		if(nextTierPlayer != null){ 
			if(nextTierPlayer.getStrRank() != null)
				playerNextTierRank.setText(nextTierPlayer.getStrRank());
			if(nextTierPlayer.getName() != null)
				playerNextTierName.setText(nextTierPlayer.getName());
			if(nextTierPlayer.getSubmittedScore() != null)
				playerNextTierPoints.setText(nextTierPlayer.getSubmittedScore());
			String inTopString = "";
			if (nextTierPlayer.getPercentage()!= null && !nextTierPlayer.getPercentage().equals(""))
				inTopString = nextTierPlayer.getPercentage()+"%";
			playerNextTierInTop.setText(inTopString);
		}else{
			playerNextTierRank.setText("-");
			playerNextTierName.setText("-");
			playerNextTierPoints.setText("-");
			playerNextTierInTop.setText("-");
		}

		playerOwnRank = (TextView) playerOwnLayout.findViewById(R.id.deepdiveeventPlayerRankText);
		playerOwnName = (TextView) playerOwnLayout.findViewById(R.id.deepdiveeventPlayerNameText);
		playerOwnPoints = (TextView) playerOwnLayout.findViewById(R.id.deepdiveeventPlayerPointsText);
		playerOwnInTop = (TextView) playerOwnLayout.findViewById(R.id.deepdiveeventPlayerInTopText);

		// For the own row, rank, name and percentage are set only when non-null, but the score is
		// always written by converting getScore() with string concatenation.
		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel.getCurrentUserDetails()!= null) {
			LeaderBoardCurrentUserModel userModel = leaderBoardMemoryModel.getCurrentUserDetails();

			if(userModel.getStrRank() != null)
				playerOwnRank.setText(leaderBoardMemoryModel.getCurrentUserDetails().getStrRank());
			if(userModel.getName() != null)
				playerOwnName.setText(leaderBoardMemoryModel.getCurrentUserDetails().getName());
			
			playerOwnPoints.setText(leaderBoardMemoryModel.getCurrentUserDetails().getScore()+"");
			
			if(userModel.getPercentage() != null)
				playerOwnInTop.setText(leaderBoardMemoryModel.getCurrentUserDetails().getPercentage()+"%");
		}
		
		
		// For stale data, every top-three and next-tier cell turns grey, but in the own row only
		// rank and percentage do, so the own name and points keep the layout colour.
		if(leaderBoardMemoryModel.isLatestData() == false){

			player1Rank.setTextColor(Color.parseColor("#808080"));
			player1Name.setTextColor(Color.parseColor("#808080"));
			player1Points.setTextColor(Color.parseColor("#808080"));
			player1InTop.setTextColor(Color.parseColor("#808080"));
			
			player2Rank.setTextColor(Color.parseColor("#808080"));
			player2Name.setTextColor(Color.parseColor("#808080"));
			player2Points.setTextColor(Color.parseColor("#808080"));
			player2InTop.setTextColor(Color.parseColor("#808080"));
			
			player3Rank.setTextColor(Color.parseColor("#808080"));
			player3Name.setTextColor(Color.parseColor("#808080"));
			player3Points.setTextColor(Color.parseColor("#808080"));
			player3InTop.setTextColor(Color.parseColor("#808080"));

			playerNextTierRank.setTextColor(Color.parseColor("#808080"));
			playerNextTierName.setTextColor(Color.parseColor("#808080"));
			playerNextTierPoints.setTextColor(Color.parseColor("#808080"));
			playerNextTierInTop.setTextColor(Color.parseColor("#808080"));
			
			playerOwnRank.setTextColor(Color.parseColor("#808080"));
			playerOwnInTop.setTextColor(Color.parseColor("#808080"));
			
		}

		
	}
	
	/**
	 * Creates a new GameUIManager for each view and applies the typeface to all row and header
	 * text views; it is public and may be called again.
	 */
	public void applyFonts(){
		new GameUIManager().setTypeFace(player1Rank);
		new GameUIManager().setTypeFace(player1Name);
		new GameUIManager().setTypeFace(player1Points);
		new GameUIManager().setTypeFace(player1InTop);
		new GameUIManager().setTypeFace(player2Rank);
		new GameUIManager().setTypeFace(player2Name);
		new GameUIManager().setTypeFace(player2Points);
		new GameUIManager().setTypeFace(player2InTop);
		new GameUIManager().setTypeFace(player3Rank);
		new GameUIManager().setTypeFace(player3Name);
		new GameUIManager().setTypeFace(player3Points);
		new GameUIManager().setTypeFace(player3InTop);
		new GameUIManager().setTypeFace(playerNextTierRank);
		new GameUIManager().setTypeFace(playerNextTierName);
		new GameUIManager().setTypeFace(playerNextTierPoints);
		new GameUIManager().setTypeFace(playerNextTierInTop);
		new GameUIManager().setTypeFace(playerOwnRank);
		new GameUIManager().setTypeFace(playerOwnName);
		new GameUIManager().setTypeFace(playerOwnPoints);
		new GameUIManager().setTypeFace(playerOwnInTop);

		new GameUIManager().setTypeFace(rankText);
		new GameUIManager().setTypeFace(playerText);
		new GameUIManager().setTypeFace(pointsText);
		new GameUIManager().setTypeFace(inTopText);
		new GameUIManager().setTypeFace(nexTierUpText);
		new GameUIManager().setTypeFace(yourStatsText);
	}
	
	public View getLeaderBoardView(){
		return view;
	}
	
	/**
	 * Takes a drawable resource id and applies it to the container found in the constructor.
	 */
	public void setLeaderBoardBackgroud(int bgDrawable){
		deepDiveEventContainerLeaderboardLayout.setBackgroundResource(bgDrawable);
	}
}
