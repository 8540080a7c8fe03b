/*
 * Builds the leaderboard rewards panel for the bubble fish event. It inflates a layout holding a
 * player-stats strip and five tier containers, fills in the player's rank, name, score and
 * percentile, labels each container with a tier id, and marks the container that matches the
 * player's tier. Containers are numbered in reverse of the leaderboard's tier list: list index 0
 * feeds the five-slot container named tier5, and index 4 feeds the single-slot tier1.
 * populateAllBitmaps then walks each tier's reward artifact ids, looks them up in the active
 * event, and gives each slot a bitmap plus a StoreVirtualItem tag, which the shared click listener
 * turns into a reward popup. The constructor works in a fixed order (find every view, apply fonts,
 * fill bitmaps) because the last two steps read fields the lookups set.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Artifact.Types;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;

import java.util.ArrayList;

/**
 * Holds references into one inflated rewards layout; each view field is set once in the
 * constructor and later read by applyFonts, populateAllBitmaps and the click listener.
 */
public class TFEventRewardTabOld {

	/**
	 * Root of the inflated rewards layout, handed out by getRewardsView; all other view fields are
	 * looked up beneath it.
	 */
	private View         view                   = null;
	/**
	 * Used only in the constructor to inflate the layout.
	 */
	private LayoutInflater    layoutInflater    = null;
	/**
	 * Player-stats strip; the four playerOwn text views are searched inside it rather than in the
	 * whole tree.
	 */
	private RelativeLayout playerOwnLayout      = null;  
	/**
	 * Containers are numbered opposite to the tier list: tier1 shows list index 4 and tier5 shows
	 * index 0, and container tierN has N small reward slots.
	 */
	private RelativeLayout tier1				= null;
	private RelativeLayout tier2				= null;
	private RelativeLayout tier3				= null;
	private RelativeLayout tier4				= null;
	private RelativeLayout tier5				= null;
	
	/**
	 * Left and right highlight strips of each container; only the pair in the player's own tier
	 * gets a background, and the others keep the layout's default.
	 */
	private View	highlightLeftTier1			= null;
	private View	highlightRightTier1			= null;
	private View	highlightLeftTier2			= null;
	private View	highlightRightTier2			= null;
	private View	highlightLeftTier3			= null;
	private View	highlightRightTier3			= null;
	private View	highlightLeftTier4			= null;
	private View	highlightRightTier4			= null;
	private View	highlightLeftTier5			= null;
	private View	highlightRightTier5			= null;
	
	/**
	 * Per-tier views: a ranks label, a range label filled with the tier id, N small reward icons
	 * with matching info icons, and one large box with its info icon that replaces the last small
	 * slot when the tier is the player's.
	 */
	private TextView tier1RanksText				= null;
	private TextView tier1RankRangeText			= null;
	private ImageView tier1Reward1				= null;
	private ImageView tier1Reward1Info			= null;
	/**
	 * Tier1's large box mirrors slot 1, the only slot of that container.
	 */
	private ImageView tier1RewardLargeBox1		= null;
	private ImageView tier1RewardLargeBox1Info	= null; 
	
	private TextView tier2RanksText				= null;
	private TextView tier2RankRangeText			= null;
	private ImageView tier2Reward1				= null;
	private ImageView tier2Reward1Info			= null;
	private ImageView tier2Reward2				= null;
	private ImageView tier2Reward2Info			= null;
	private ImageView tier2RewardLargeBox2		= null;
	private ImageView tier2RewardLargeBox2Info	= null; 
	
	private TextView tier3RanksText				= null;
	private TextView tier3RankRangeText			= null;
	private ImageView tier3Reward1				= null;
	private ImageView tier3Reward1Info			= null;
	private ImageView tier3Reward2				= null;
	private ImageView tier3Reward2Info			= null;
	private ImageView tier3Reward3				= null;
	private ImageView tier3Reward3Info			= null;
	private ImageView tier3RewardLargeBox3		= null;
	private ImageView tier3RewardLargeBox3Info	= null; 
	
	private TextView tier4RanksText				= null;
	private TextView tier4RankRangeText			= null;
	private ImageView tier4Reward1				= null;
	private ImageView tier4Reward1Info			= null;
	private ImageView tier4Reward2				= null;
	private ImageView tier4Reward2Info			= null;
	private ImageView tier4Reward3				= null;
	private ImageView tier4Reward3Info			= null;
	private ImageView tier4Reward4				= null;
	private ImageView  tier4Reward4Info			= null;
	private ImageView tier4RewardLargeBox4		= null;
	private ImageView tier4RewardLargeBox4Info	= null; 
	
	private TextView tier5RanksText				= null;
	private TextView tier5RankRangeText			= null;
	private ImageView tier5Reward1				= null;
	private ImageView tier5Reward1Info			= null;
	private ImageView tier5Reward2				= null;
	private ImageView tier5Reward2Info			= null;
	private ImageView tier5Reward3				= null;
	private ImageView tier5Reward3Info			= null;
	private ImageView tier5Reward4				= null;
	private ImageView tier5Reward4Info			= null;
	private ImageView tier5Reward5				= null;
	private ImageView tier5Reward5Info			= null;
	private ImageView tier5RewardLargeBox5		= null;
	private ImageView tier5RewardLargeBox5Info	= null; 
	
	/**
	 * Header labels found only so that applyFonts can set their typeface; no text is written into
	 * them here.
	 */
	private TextView rewardTierText				= null;
	private TextView rewardTierPaidAtEndText	= null;
	private TextView rankText					= null;
	private TextView yourStatsText				= null;    //Player Your Stats Text
	private TextView pointsText					= null;
	private TextView inTopText					= null;
	
	/**
	 * Filled from the current user's leaderboard entry in the constructor.
	 */
	private TextView playerOwnRank				= null; // Player ,rank position text
	private TextView playerOwnName				= null; //Player name
	private TextView playerOwnPoints			= null;
	private TextView playerOwnInTop             = null;
	
	/**
	 * Builds the whole tab from the given leaderboard; it needs getCurrentUserDetails() and at
	 * least five entries in getTiers(), since indexes 0 to 4 are read directly. Reward bitmaps
	 * come from Gapi's leaderboard in populateAllBitmaps instead, so both must list tiers in the
	 * same order for labels and icons to line up.
	 */
	public TFEventRewardTabOld(LeaderBoard leaderBoardMemoryModel) {
		// The inflater comes from BaseActivity's context, so the tab takes no context of its own.
		layoutInflater = ((LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		view = layoutInflater.inflate(R.layout.bubblefishevent_rewards, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
		ViewFactory viewFactory = ViewFactory.getInstance();
		// Scales the whole inflated tree in one call before its children are read and filled.
		viewFactory.scaleView(view);
		
		playerOwnLayout = (RelativeLayout) view.findViewById(R.id.eventPlayerStatus);
		
		playerOwnRank = (TextView)playerOwnLayout.findViewById(R.id.eventPlayerRankText);
		// Rank shows the string form from getStrRank, while points and percentage are numbers
		// turned into text by string concatenation.
		playerOwnRank.setText(leaderBoardMemoryModel.getCurrentUserDetails().getStrRank());
		
		playerOwnName  = (TextView)playerOwnLayout.findViewById(R.id.eventPlayerNameText);
		playerOwnName.setText(leaderBoardMemoryModel.getCurrentUserDetails().getName());
		
		playerOwnPoints = (TextView)playerOwnLayout.findViewById(R.id.eventPlayerPointsText);
		playerOwnPoints.setText(""+leaderBoardMemoryModel.getCurrentUserDetails().getScore());
		
		playerOwnInTop = (TextView)playerOwnLayout.findViewById(R.id.eventPlayerInTopText);
		// The percentage gets a "%" suffix; for example, a percentage of 12 shows as "12%".
		playerOwnInTop.setText(""+leaderBoardMemoryModel.getCurrentUserDetails().getPercentage()+"%");
		
		// When the leaderboard data is not the latest, the rank and in-top text are recolored with
		// a fixed color to set them apart; name and points keep their color.
		if(!leaderBoardMemoryModel.isLatestData())
		{
			playerOwnRank.setTextColor(Color.parseColor("#808080"));
			playerOwnInTop.setTextColor(Color.parseColor("#808080"));
		}
		
		// Every container includes the same child ids (highlightLeft, eventReward1 and so on), so
		// each per-tier lookup below is scoped to its own container to get distinct views.
		tier1 = (RelativeLayout) view.findViewById(R.id.eventContainerTier1);
		tier2 = (RelativeLayout) view.findViewById(R.id.eventContainerTier2);
		tier3 = (RelativeLayout) view.findViewById(R.id.eventContainerTier3);
		tier4 = (RelativeLayout) view.findViewById(R.id.eventContainerTier4);
		tier5 = (RelativeLayout) view.findViewById(R.id.eventContainerTier5);
		
		highlightLeftTier5 				= tier5.findViewById(R.id.highlightLeft);
		highlightRightTier5 				= tier5.findViewById(R.id.highlightRight);
		
		highlightLeftTier4 				= tier4.findViewById(R.id.highlightLeft);
		highlightRightTier4 				= tier4.findViewById(R.id.highlightRight);
		
		highlightLeftTier3 				= tier3.findViewById(R.id.highlightLeft);
		highlightRightTier3 				= tier3.findViewById(R.id.highlightRight);
		
		highlightLeftTier2 				= tier2.findViewById(R.id.highlightLeft);
		highlightRightTier2 				= tier2.findViewById(R.id.highlightRight);
		
		highlightLeftTier1 				= tier1.findViewById(R.id.highlightLeft);
		highlightRightTier1 				= tier1.findViewById(R.id.highlightRight);
		
		tier1RanksText 					= (TextView) tier1.findViewById(R.id.eventRanksText);
		tier1RankRangeText 				= (TextView) tier1.findViewById(R.id.eventRanksRangeText);
		// The tier1 container is labeled with the tier id at list index 4, and the following
		// blocks step down to index 0 for tier5.
		tier1RankRangeText.setText(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(4)).getTierId());
		tier1Reward1 						= (ImageView) tier1.findViewById(R.id.eventReward1);
		tier1Reward1Info 					= (ImageView) tier1.findViewById(R.id.eventReward1Info);
		tier1RewardLargeBox1 				= (ImageView) tier1.findViewById(R.id.eventRewardLargeBox1);
		tier1RewardLargeBox1Info 			= (ImageView) tier1.findViewById(R.id.eventRewardLargeBox1Info); 
		
		tier2RanksText 					= (TextView) tier2.findViewById(R.id.eventRanksText);
		tier2RankRangeText 				= (TextView) tier2.findViewById(R.id.eventRanksRangeText);
		tier2RankRangeText.setText(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(3)).getTierId());
		tier2Reward1 						= (ImageView) tier2.findViewById(R.id.eventReward1);
		tier2Reward1Info 					= (ImageView) tier2.findViewById(R.id.eventReward1Info);
		tier2Reward2 						= (ImageView) tier2.findViewById(R.id.eventReward2);
		tier2Reward2Info 					= (ImageView) tier2.findViewById(R.id.eventReward2Info);
		tier2RewardLargeBox2 				= (ImageView) tier2.findViewById(R.id.eventRewardLargeBox2);
		tier2RewardLargeBox2Info 			= (ImageView) tier2.findViewById(R.id.eventRewardLargeBox2Info); 
		
		tier3RanksText 					= (TextView) tier3.findViewById(R.id.eventRanksText);
		tier3RankRangeText 				= (TextView) tier3.findViewById(R.id.eventRanksRangeText);
		tier3RankRangeText.setText(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(2)).getTierId());
		tier3Reward1 						= (ImageView) tier3.findViewById(R.id.eventReward1);
		tier3Reward1Info 					= (ImageView) tier3.findViewById(R.id.eventReward1Info);
		tier3Reward2 						= (ImageView) tier3.findViewById(R.id.eventReward2);
		tier3Reward2Info 					= (ImageView) tier3.findViewById(R.id.eventReward2Info);
		tier3Reward3 						= (ImageView) tier3.findViewById(R.id.eventReward3);
		tier3Reward3Info 					= (ImageView) tier3.findViewById(R.id.eventReward3Info);
		tier3RewardLargeBox3 				= (ImageView) tier3.findViewById(R.id.eventRewardLargeBox3);
		tier3RewardLargeBox3Info 			= (ImageView) tier3.findViewById(R.id.eventRewardLargeBox3Info); 
		
		tier4RanksText 					= (TextView) tier4.findViewById(R.id.eventRanksText);
		tier4RankRangeText 				= (TextView) tier4.findViewById(R.id.eventRanksRangeText);
		tier4RankRangeText.setText(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(1)).getTierId());
		tier4Reward1 						= (ImageView) tier4.findViewById(R.id.eventReward1);
		tier4Reward1Info 					= (ImageView) tier4.findViewById(R.id.eventReward1Info);
		tier4Reward2 						= (ImageView) tier4.findViewById(R.id.eventReward2);
		tier4Reward2Info 					= (ImageView) tier4.findViewById(R.id.eventReward2Info);
		tier4Reward3 						= (ImageView) tier4.findViewById(R.id.eventReward3);
		tier4Reward3Info 					= (ImageView) tier4.findViewById(R.id.eventReward3Info);
		tier4Reward4 						= (ImageView) tier4.findViewById(R.id.eventReward4);
		tier4Reward4Info 					= (ImageView) tier4.findViewById(R.id.eventReward4Info);
		tier4RewardLargeBox4 				= (ImageView) tier4.findViewById(R.id.eventRewardLargeBox4);
		tier4RewardLargeBox4Info 			= (ImageView) tier4.findViewById(R.id.eventRewardLargeBox4Info); 
		
		tier5RanksText 					= (TextView) tier5.findViewById(R.id.eventRanksText);
		tier5RankRangeText 				= (TextView) tier5.findViewById(R.id.eventRanksRangeText);
		// Tier5, the container with five slots, takes list index 0.
		tier5RankRangeText.setText(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(0)).getTierId());
		tier5Reward1 						= (ImageView) tier5.findViewById(R.id.eventReward1);
		tier5Reward1Info 					= (ImageView) tier5.findViewById(R.id.eventReward1Info);
		tier5Reward2 						= (ImageView) tier5.findViewById(R.id.eventReward2);
		tier5Reward2Info 					= (ImageView) tier5.findViewById(R.id.eventReward2Info);
		tier5Reward3 						= (ImageView) tier5.findViewById(R.id.eventReward3);
		tier5Reward3Info 					= (ImageView) tier5.findViewById(R.id.eventReward3Info);
		tier5Reward4 						= (ImageView) tier5.findViewById(R.id.eventReward4);
		tier5Reward4Info 					= (ImageView) tier5.findViewById(R.id.eventReward4Info);
		tier5Reward5 						= (ImageView) tier5.findViewById(R.id.eventReward5);
		tier5Reward5Info 					= (ImageView) tier5.findViewById(R.id.eventReward5Info);
		tier5RewardLargeBox5 				= (ImageView) tier5.findViewById(R.id.eventRewardLargeBox5);
		tier5RewardLargeBox5Info 			= (ImageView) tier5.findViewById(R.id.eventRewardLargeBox5Info); 
		
		// The paid-at-end label is backed by the id eventRewardTierText1.
		rewardTierText						= (TextView)view.findViewById(R.id.eventRewardTierText);
		rewardTierPaidAtEndText				= (TextView)view.findViewById(R.id.eventRewardTierText1);
		
		
		rankText							= (TextView)view.findViewById(R.id.eventRankText);
		yourStatsText						= (TextView)view.findViewById(R.id.eventYourStatusText);
		pointsText							= (TextView)view.findViewById(R.id.eventPointsText);
		inTopText							= (TextView)view.findViewById(R.id.eventInTopText );
		
		
		// Compares the player's tier id, ignoring case, with list indexes 0 to 4 in turn, and the
		// first match wins. With no match nothing is highlighted and every large box keeps its
		// layout visibility. Example: a player tier equal to index 2's id picks the tier3
		// container.
		if(leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(0)).getTierId())){
			
			highlightLeftTier5.setBackgroundResource(R.drawable.highlight_bg_left);
			highlightRightTier5.setBackgroundResource(R.drawable.highlight_bg_right);			
			
			
			// In the player's tier, the last small slot is hidden and the large box shown.
			// populateAllBitmaps fills both with the same artifact, so the large box takes that
			// reward's place; here it replaces slot 5 of the five-slot tier.
			tier5Reward5.setVisibility(View.GONE);
			tier5Reward5Info.setVisibility(View.GONE);
			
			tier5RewardLargeBox5.setVisibility(View.VISIBLE);
			tier5RewardLargeBox5Info.setVisibility(View.VISIBLE); 
			
			
		}
		else if(leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(1)).getTierId())){
			
			// Index 1 maps to the tier4 container, whose last slot is 4.
			highlightLeftTier4.setBackgroundResource(R.drawable.highlight_bg_left);
			highlightRightTier4.setBackgroundResource(R.drawable.highlight_bg_right);
			
			
			tier4Reward4.setVisibility(View.GONE);
			tier4Reward4Info.setVisibility(View.GONE);
			
			tier4RewardLargeBox4.setVisibility(View.VISIBLE);
			tier4RewardLargeBox4Info.setVisibility(View.VISIBLE); 
			
		}
		else if(leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(2)).getTierId())){
			
			// Index 2 maps to tier3, swapping slot 3 for its large box.
			highlightLeftTier3.setBackgroundResource(R.drawable.highlight_bg_left);
			highlightRightTier3.setBackgroundResource(R.drawable.highlight_bg_right);			
			tier3Reward3.setVisibility(View.GONE);
			tier3Reward3Info.setVisibility(View.GONE);
			
			tier3RewardLargeBox3.setVisibility(View.VISIBLE);
			tier3RewardLargeBox3Info.setVisibility(View.VISIBLE); 
			
		}
		else if(leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(3)).getTierId())){
			
			// Index 3 maps to tier2, swapping slot 2 for its large box.
			highlightLeftTier2.setBackgroundResource(R.drawable.highlight_bg_left);
			highlightRightTier2.setBackgroundResource(R.drawable.highlight_bg_right);
		
			tier2Reward2.setVisibility(View.GONE);
			tier2Reward2Info.setVisibility(View.GONE);
			
			tier2RewardLargeBox2.setVisibility(View.VISIBLE);
			tier2RewardLargeBox2Info.setVisibility(View.VISIBLE); 
			
		}
		else if(leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(4)).getTierId())){
			
			// Index 4 maps to tier1, whose only slot is swapped for its large box.
			highlightLeftTier1.setBackgroundResource(R.drawable.highlight_bg_left);
			highlightRightTier1.setBackgroundResource(R.drawable.highlight_bg_right);
			
			tier1Reward1.setVisibility(View.GONE);
			tier1Reward1Info.setVisibility(View.GONE);
			
			tier1RewardLargeBox1.setVisibility(View.VISIBLE);
			tier1RewardLargeBox1Info.setVisibility(View.VISIBLE); 
			
			
		}
		
		// Runs after all lookups, because both calls read the fields assigned above.
		applyFonts();
		populateAllBitmaps();      // call for fetching and set the bitmaps on each respective position.
	}
	
	/*
	 * Fetching the Item data of Event leaderBoard And set correspoding bitmap on each respective position. 
	 */
	public void populateAllBitmaps()
	{
		
		// Walks tiers 0 to 4 of Gapi's leaderboard, which must hold at least five. The outer index
		// i picks the container in reverse (0 gives tier5, 4 gives tier1), and the inner index j
		// picks the slot within it.
		for(int i =0;i<5;i++)  // for getting all 5 reward positions
		{
			// The list holds artifact ids as objects; each one is cast to String before lookup.
			ArrayList<Object> tierRewardItems = ((LeaderBoardTierModel) Gapi.getInstance().getLeaderBoard().getTiers().get(i)).getTierRewardsArtifacts(); //For getting the reward item id's of the current tier
			
			// Each early return leaves the whole method, not just this tier, so slots not yet
			// reached get no bitmap, tag or listener. Because the checks sit inside the loop, they
			// run once per tier.
			if(EventHandler.getInstance() == null)
				return;	
			// The active event is cast to BubbleFishEvent, whose artifact map resolves the ids.
			BubbleFishEvent bftEvent = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
			if(bftEvent == null)   // If Events are not instantiate then returns from this block
				return;	
			
			for(int j = 0; j < tierRewardItems.size() ; j++)  // for getting all the items which are in particular Reward position.
			{
				// The artifact at position j fills slot j+1 of the current container.
				String artiFactId = (String)tierRewardItems.get(j);
				// Looked up by id in the event's artifact map.
				Artifact artifact = bftEvent.getArtifacts().get(artiFactId);
				
				// If Artifacts store an Item then we are fetch Bitmap as Item Bitmap and it's StoreVirtualItem
				StoreVirtualItem svItem = null;
				// ITEM artifacts carry a StoreVirtualItem as their value, which is passed to the
				// popup as it is.
				if(artifact.getType().equals(Types.ITEM))
				{
					svItem=(StoreVirtualItem)artifact.getValue();
					// A null item value also returns from the whole method, skipping all later
					// artifacts and tiers.
					if(svItem == null)
						return;	
				}		
				else // If Artifacts store Bucks, Coins, XP, Points or Sonar then we set reward text on each respective reward
				{
					// Other types get a placeholder item whose description is the artifact value,
					// cast to String, followed by a unit word; for example, a BUCKS value "50"
					// becomes "50bucks". A type outside the five handled ones leaves the
					// description unset.
					svItem = new StoreVirtualItem();
					svItem.setName("none"); // Setting Name as none for identifying at the time of showing the popup ..only description should show
					
				    if(artifact.getType().equals(Types.BUCKS))
				    	svItem.setDescription((String)artifact.getValue()+"bucks"); //If Reward item Bucks than set bucks text description
				    else if(artifact.getType().equals(Types.COINS))
				    	svItem.setDescription((String)artifact.getValue()+"coins");//If Reward item coins than set coins text description
				    else if(artifact.getType().equals(Types.XP))
				    	svItem.setDescription((String)artifact.getValue()+"xp");//If Reward  item xp than set xp text description
				    else if(artifact.getType().equals(Types.POINTS))
				    	svItem.setDescription((String)artifact.getValue()+"points");//If Reward  item points than set points text description
				    else if(artifact.getType().equals(Types.SONAR))
				    	svItem.setDescription((String)artifact.getValue()+"sonar");//If Reward  item sonar than set sonar text description
				    
				}			
				// Every type, item or not, uses the artifact's own bitmap for the icon.
				Bitmap artifactBitmap = artifact.getArtifactBitmap(); //For get the particular item/Artifact Bitmap which is in Reward position of particular Tier.
				
				//Acoording to the Tier position we are set the Bitmaps of Item  				
                switch (i) {
                // i = 0 fills the five-slot tier5 container; j from 0 to 4 maps to slots 1 to 5,
                // and any j past 4 matches no case and is skipped.
                case 0: //For Setting the Tier-5 Item Bitmaps
                	switch (j) {
        			// Each icon and its info icon get the same tag and listener, so tapping either
        			// one opens the same popup.
        			case 0:
        				tier5Reward1.setImageBitmap(artifactBitmap);
        				tier5Reward1Info.setTag(svItem);
        				tier5Reward1.setTag(svItem);  	//Setting the StoreVirtualItem To the respective Item/Artifact         				
        				tier5Reward1.setOnClickListener(infoClickListner);
        				tier5Reward1Info.setOnClickListener(infoClickListner);				
        				break;
        			case 1:
        				tier5Reward2.setImageBitmap(artifactBitmap);
        				tier5Reward2Info.setTag(svItem);
        				tier5Reward2.setTag(svItem);
        				tier5Reward2.setOnClickListener(infoClickListner);
        				tier5Reward2Info.setOnClickListener(infoClickListner);		
        				break;
        			case 2:
        				tier5Reward3.setImageBitmap(artifactBitmap);
        				tier5Reward3Info.setTag(svItem);
        				tier5Reward3.setTag(svItem);
        				tier5Reward3.setOnClickListener(infoClickListner);
        				tier5Reward3Info.setOnClickListener(infoClickListner);		
        				break;
        			case 3:
        				tier5Reward4.setImageBitmap(artifactBitmap);
        				tier5Reward4Info.setTag(svItem);
        				tier5Reward4.setTag(svItem);
        				tier5Reward4.setOnClickListener(infoClickListner);
        				tier5Reward4Info.setOnClickListener(infoClickListner);		
        				break;
        			// The last slot also feeds the large box with the same bitmap and tag,
        			// whichever of the two the constructor left visible.
        			case 4:
        				tier5Reward5.setImageBitmap(artifactBitmap);
        				tier5Reward5Info.setTag(svItem);
        				tier5Reward5.setTag(svItem);
        				tier5Reward5.setOnClickListener(infoClickListner);
        				tier5Reward5Info.setOnClickListener(infoClickListner);	
        				
        				tier5RewardLargeBox5.setImageBitmap(artifactBitmap);
        				tier5RewardLargeBox5Info.setTag(svItem);
        				tier5RewardLargeBox5.setTag(svItem);
        				tier5RewardLargeBox5.setOnClickListener(infoClickListner);
        				tier5RewardLargeBox5Info.setOnClickListener(infoClickListner);	
        				break;
        			}
                	break;
                // i = 1 fills tier4; j from 0 to 3 map to slots 1 to 4, and larger j are ignored.
                case 1: //For Setting the Tier-4 Item Bitmaps
                	switch (j) {
        			case 0:
        				tier4Reward1.setImageBitmap(artifactBitmap);
        				tier4Reward1Info.setTag(svItem);
        				tier4Reward1.setTag(svItem);
        				tier4Reward1.setOnClickListener(infoClickListner);
        				tier4Reward1Info.setOnClickListener(infoClickListner);
        				break;
        			case 1:
        				tier4Reward2.setImageBitmap(artifactBitmap);
        				tier4Reward2Info.setTag(svItem);
        				tier4Reward2.setTag(svItem);
        				tier4Reward2.setOnClickListener(infoClickListner);
        				tier4Reward2Info.setOnClickListener(infoClickListner);		
        				break;
        			case 2:
        				tier4Reward3.setImageBitmap(artifactBitmap);
        				tier4Reward3Info.setTag(svItem);
        				tier4Reward3.setTag(svItem);
        				tier4Reward3.setOnClickListener(infoClickListner);
        				tier4Reward3Info.setOnClickListener(infoClickListner);		
        				break;
        			// Slot 4 also supplies tier4's large box.
        			case 3:
        				tier4Reward4.setImageBitmap(artifactBitmap);
        				tier4Reward4Info.setTag(svItem);
        				tier4Reward4.setTag(svItem);
        				tier4Reward4.setOnClickListener(infoClickListner);
        				tier4Reward4Info.setOnClickListener(infoClickListner);	
        				
        				tier4RewardLargeBox4.setImageBitmap(artifactBitmap);
        				tier4RewardLargeBox4Info.setTag(svItem);
        				tier4RewardLargeBox4.setTag(svItem);
        				tier4RewardLargeBox4.setOnClickListener(infoClickListner);
        				tier4RewardLargeBox4Info.setOnClickListener(infoClickListner);	
        				break;
                	}
                   
                	break;	
                // i = 2 fills tier3; only j from 0 to 2 are used.
                case 2: //For Setting the Tier-3 Item Bitmaps
                	switch (j) {
        			case 0:
        				tier3Reward1.setImageBitmap(artifactBitmap);
        				tier3Reward1Info.setTag(svItem);				
        				tier3Reward1.setTag(svItem);
        				tier3Reward1.setOnClickListener(infoClickListner);
        				tier3Reward1Info.setOnClickListener(infoClickListner); 
        				break;
        			case 1:
        				tier3Reward2.setImageBitmap(artifactBitmap);
        				tier3Reward2Info.setTag(svItem);
        				tier3Reward2.setTag(svItem);
        				tier3Reward2.setOnClickListener(infoClickListner);
        				tier3Reward2Info.setOnClickListener(infoClickListner);		
        				break;
        			// Slot 3 also supplies tier3's large box.
        			case 2:
        				tier3Reward3.setImageBitmap(artifactBitmap);
        				tier3Reward3Info.setTag(svItem);
        				tier3Reward3.setTag(svItem);
        				tier3Reward3.setOnClickListener(infoClickListner);
        				tier3Reward3Info.setOnClickListener(infoClickListner);	
        				
        				tier3RewardLargeBox3.setImageBitmap(artifactBitmap);
        				tier3RewardLargeBox3Info.setTag(svItem);
        				tier3RewardLargeBox3.setTag(svItem);
        				tier3RewardLargeBox3.setOnClickListener(infoClickListner);
        				tier3RewardLargeBox3Info.setOnClickListener(infoClickListner);	
        				break;
                	}
                   
                	break;		
                // i = 3 fills tier2; only j 0 and 1 are used.
                case 3: //For Setting the Tier-2 Item Bitmaps
                	switch (j) {
        			case 0:
        				tier2Reward1.setImageBitmap(artifactBitmap);
        				tier2Reward1Info.setTag(svItem);
        				tier2Reward1.setTag(svItem);
        				tier2Reward1.setOnClickListener(infoClickListner);
        				tier2Reward1Info.setOnClickListener(infoClickListner);
        				break;
        			// Slot 2 also supplies tier2's large box.
        			case 1:
        				tier2Reward2.setImageBitmap(artifactBitmap);
        				tier2Reward2Info.setTag(svItem);
        				tier2Reward2.setTag(svItem);
        				tier2Reward2.setOnClickListener(infoClickListner);
        				tier2Reward2Info.setOnClickListener(infoClickListner);	
        				
        				tier2RewardLargeBox2.setImageBitmap(artifactBitmap);
        				tier2RewardLargeBox2Info.setTag(svItem);
        				tier2RewardLargeBox2.setTag(svItem);
        				tier2RewardLargeBox2.setOnClickListener(infoClickListner);
        				tier2RewardLargeBox2Info.setOnClickListener(infoClickListner);
        				break;
                	}
                   
                	break;	
                // i = 4 has no switch on j, so every artifact of this tier writes the single slot
                // and the large box, and the last one in the list is what stays. For example, with
                // two ids the second's bitmap and tag replace the first's.
                case 4: //For Setting the Tier-1 Item Bitmaps
                				tier1Reward1.setImageBitmap(artifactBitmap);
                				tier1Reward1Info.setTag(svItem);
                				tier1Reward1.setTag(svItem);
                				tier1Reward1.setOnClickListener(infoClickListner);
                				tier1Reward1Info.setOnClickListener(infoClickListner);
                				
                				tier1RewardLargeBox1.setImageBitmap(artifactBitmap);
                				tier1RewardLargeBox1Info.setTag(svItem);
                				tier1RewardLargeBox1.setTag(svItem);
                				tier1RewardLargeBox1.setOnClickListener(infoClickListner);
                				tier1RewardLargeBox1Info.setOnClickListener(infoClickListner);   
                        break;
            }
			}
	}
}

	
	/*
	 * ClickListner for opening Popup on Click on Icons
	 */
	private View.OnClickListener infoClickListner = new  View.OnClickListener() {			
		// Shared by every reward and info icon; all its data comes from the tapped view's tag,
		// which populateAllBitmaps sets alongside the listener.
		@Override
		public void onClick(View v) {	
			StoreVirtualItem vItem;
			// Stays empty for real items; only placeholder rewards supply a description.
			String description = "";
			// Views get this listener only together with a StoreVirtualItem tag, so the cast has
			// an item to read.
			vItem = (StoreVirtualItem) v.getTag();
			
			// The name "none" marks a placeholder built for a non-item reward: its description is
			// passed on as text and the item is dropped to null. The popup therefore gets either a
			// real item with an empty description or no item with a description.
			if (vItem.getName().equals("none"))
			{
				description = vItem.getDescription();
				vItem = null;
			}
			// No popup opens while PopUpManager reports that an info dialog is already showing, so
			// repeated taps do not stack dialogs.
			if(!PopUpManager.getInstance().isInfoDialogShowing){
				
				// The dismiss callback does nothing; no state in this tab changes when the popup
				// closes.
				new RewardViewPopUp().show(vItem,description,new DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dialog) {
						
					
					}
				});   //Opening the Popup
			}
		}
	 };
	 
	 /*
	  * Setting the TypeFace of All Over all the Textviews of Rewards
	  */
	public void applyFonts()
	{
		// Sets the typeface on each text view of the tab through a new GameUIManager per call. It
		// must run after the constructor's lookups, since unset fields are still null; reward
		// image views are not touched.
		new GameUIManager().setTypeFace(playerOwnRank);
		new GameUIManager().setTypeFace(playerOwnName);
		new GameUIManager().setTypeFace(playerOwnPoints);
		new GameUIManager().setTypeFace(playerOwnInTop);
		
		new GameUIManager().setTypeFace(tier1RanksText);
		new GameUIManager().setTypeFace(tier1RankRangeText);
		
		new GameUIManager().setTypeFace(tier2RanksText);
		new GameUIManager().setTypeFace(tier2RankRangeText);
		
		new GameUIManager().setTypeFace(tier3RanksText);
		new GameUIManager().setTypeFace(tier3RankRangeText);
		
		new GameUIManager().setTypeFace(tier4RanksText);
		new GameUIManager().setTypeFace(tier4RankRangeText);
		
		new GameUIManager().setTypeFace(tier5RanksText);
		new GameUIManager().setTypeFace(tier5RankRangeText);
		
		// The header labels get the same typeface as the tier and player text.
		new GameUIManager().setTypeFace(rewardTierText);
		new GameUIManager().setTypeFace(rewardTierPaidAtEndText);
		new GameUIManager().setTypeFace(rankText);
		new GameUIManager().setTypeFace(yourStatsText);
		new GameUIManager().setTypeFace(pointsText);
		new GameUIManager().setTypeFace(inTopText);
		
	}
	/*
	 * getter Function for returning the View
	 */
	public  View getRewardsView(){
		// Returns the root inflated in the constructor, the same instance on every call, for the
		// caller to place in its screen.
		return view;
	}  
	
	
	
}
