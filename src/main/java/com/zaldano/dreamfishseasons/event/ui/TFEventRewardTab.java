/*
 * Builds the event rewards tab: one box per leaderboard tier showing that tier's reward artifact,
 * rank range and tier number, joined by plus signs, above the player's own rank. The constructor
 * does all the work. The tier count comes from the shared Gapi leaderboard, while rank ranges and
 * the player's tier come from the model passed in, read at the same index. Each box is coloured or
 * greyed by comparing its tier index with the player's tier. Tapping a box's image or info button
 * opens a detail pop-up, one at a time.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;

import java.util.ArrayList;
import java.util.HashMap;

public class TFEventRewardTab implements View.OnClickListener
{
	private View view=null;
	private LayoutInflater layoutInflater=null;
	private LinearLayout rewardItemContainer = null;
	private TextView playerOwnRank = null;
	/**
	 * Set while a detail pop-up is open and cleared only by its dismiss listener, so taps are
	 * ignored until then.
	 */
	private boolean detailPopUpShowing=false;
	private RelativeLayout deepDiveEventContainerRewards = null;
	private TextView playerRankLabel;
	private TextView leaderboardRewardDescLabel;
	/**
	 * Artifacts keyed by id; the constructor replaces this empty map with the one passed in, and
	 * tier reward ids are looked up there.
	 */
	private HashMap<String,Artifact> eventArtifacts = new HashMap<String, Artifact>();
	/**
	 * May be null; every read is null-checked, and without it no reward boxes are added and the
	 * rank text stays as inflated.
	 */
	private LeaderBoard leaderBoardMemoryModel;
	
	public TFEventRewardTab(LeaderBoard leaderBoardMemoryModel, HashMap<String,Artifact> artifacts)
	{
		eventArtifacts = artifacts;
		this.leaderBoardMemoryModel = leaderBoardMemoryModel;
		layoutInflater=(LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=layoutInflater.inflate(R.layout.event_rewards_tab, null);
		rewardItemContainer=(LinearLayout)view.findViewById(R.id.eventRewardsTabListLayout);
		ViewFactory factory=ViewFactory.getInstance();
		factory.scaleView(view);
		
		//Populate Player Rank.
		playerOwnRank =(TextView)view.findViewById(R.id.eventPlayerRankText);
		
		// Each link of the chain is checked, so a missing model, user entry or rank leaves the
		// layout's rank text unchanged.
		if(leaderBoardMemoryModel!=null && leaderBoardMemoryModel.getCurrentUserDetails()!=null && leaderBoardMemoryModel.getCurrentUserDetails().getStrRank()!=null)
		{
			playerOwnRank.setText(leaderBoardMemoryModel.getCurrentUserDetails().getStrRank());
		}
		
		playerRankLabel = (TextView)view.findViewById(R.id.eventPlayerRankTextLabel);
		leaderboardRewardDescLabel = (TextView)view.findViewById(R.id.leaderboardRewardDescLabel);
		deepDiveEventContainerRewards = (RelativeLayout)view.findViewById(R.id.eventRewardContainer);
		// Both calls use fields found above (labels, container, inflater), so they must stay after
		// the lookups.
		applyFonts();
		populateRewardPrizeIcons();
	}
	
	private void populateRewardPrizeIcons()
	{
		// The tier count comes from the shared Gapi leaderboard, but ranges are read from
		// leaderBoardMemoryModel at the same index.
		int tierSize= Gapi.getInstance().getLeaderBoard().getTiers().size();
		// Clearing first means the container holds only what this pass adds.
		rewardItemContainer.removeAllViews();
		
		//Center the reward list when there are at most four tiers, otherwise center it only vertically.
		if(tierSize<=4){
			
			((FrameLayout.LayoutParams)rewardItemContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		}else{
			
			((FrameLayout.LayoutParams)rewardItemContainer.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}
		
		// Computed once per pass: the player's 1-based tier, or 0 when unknown.
		int userLevelInLeaderboard =  findUserLeaderboradLevel();
		
		for(int i=0;i<tierSize;i++)
		{
			//Taking the last reward item in Current tier.
			ArrayList<Object> tierRewardItems= ((LeaderBoardTierModel)Gapi.getInstance().getLeaderBoard().getTiers().get(i)).getTierRewardsArtifacts();
			
			if(tierRewardItems.size()>=1){
				
				// Only the last id in the tier's list gets a box; earlier ids in the same tier are
				// not shown.
				String artifactId = (String) tierRewardItems.get(tierRewardItems.size()-1);
				
				Artifact artifact  = eventArtifacts.get(artifactId);
				
				// A missing artifact skips only this tier; later tiers still get their boxes.
				if(artifact==null)
					continue;
				
				StoreVirtualItem vItem = null;
				
				// Non-item artifacts keep their type's value as description and pass a null store
				// item to the pop-up.
				String desc = artifact.getType().value;
				
				if(artifact.getType().equals(Artifact.Types.ITEM)){
					
					vItem = (StoreVirtualItem)artifact.getValue();
					
					if(vItem==null)
						continue;
					
					desc = vItem.getDescription();
				}
				
				// A box is added only when the model has this tier with a min rank; otherwise the
				// tier is left out without notice.
				if(leaderBoardMemoryModel!=null && leaderBoardMemoryModel.getTiers()!=null && leaderBoardMemoryModel.getTiers().get(i)!=null && ((LeaderBoardTierModel)leaderBoardMemoryModel.getTiers().get(i)).getMinRank()!=null){
					// Range text is min-max, e.g. min rank 1 and max rank 10 give "1-10", shown as
					// "Rank:\n1-10".
					String tierRank=((LeaderBoardTierModel)leaderBoardMemoryModel.getTiers().get(i)).getMinRank().getRank()+"-"+((LeaderBoardTierModel)leaderBoardMemoryModel.getTiers().get(i)).getMaxRank().getRank();
					
					addItemToContainer(artifact,tierRank,vItem,desc,userLevelInLeaderboard,i);
					
					// A plus sign follows a box when the next tier has a min rank; a trailing one is removed after the loop.
					if(i<tierSize-1  && leaderBoardMemoryModel.getTiers().get(i+1)!=null && ((LeaderBoardTierModel)leaderBoardMemoryModel.getTiers().get(i+1)).getMinRank()!=null){
						ImageView plusSign = new ImageView(BaseActivity.getContext());
						LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(17, 17);
						plusSign.setLayoutParams(param);
						((LinearLayout.LayoutParams)plusSign.getLayoutParams()).topMargin=70;
						plusSign.setImageResource(R.drawable.plus_deepdive_reward);
						ViewFactory.getInstance().scaleView(plusSign);
						rewardItemContainer.addView(plusSign);
					}
				}
			}
		}
		// Boxes are RelativeLayouts and plus signs ImageViews, so a last child that is not a
		// RelativeLayout is a dangling plus, e.g. when the final tier's artifact was missing.
		int childCount = rewardItemContainer.getChildCount();
		if(childCount>0 && !(rewardItemContainer.getChildAt(childCount-1) instanceof RelativeLayout))
			rewardItemContainer.removeViewAt(childCount-1);
	}

	/**
	 * Returns the 1-based position of the tier whose id matches the player's tier id, ignoring
	 * case, e.g. a match at index 2 returns 3; returns 0 when the model, the player's tier or a
	 * match is missing.
	 */
	private int findUserLeaderboradLevel() 
	{
		
		int tierSize= Gapi.getInstance().getLeaderBoard().getTiers().size();
		int level =0;
		for(int i=0;i<tierSize;i++)
		{
			if(leaderBoardMemoryModel!=null && leaderBoardMemoryModel.getCurrentUserDetails()!=null && leaderBoardMemoryModel.getCurrentUserDetails().getTier()!=null &&
					leaderBoardMemoryModel.getTiers()!=null && leaderBoardMemoryModel.getTiers().get(i)!=null && 
					leaderBoardMemoryModel.getCurrentUserDetails().getTier().equalsIgnoreCase(((LeaderBoardTierModel)leaderBoardMemoryModel.getTiers().get(i)).getTierId())){
					level = i+1;
					break;
			}
		}
		
		return level;
	}
	
	/**
	 * Inflates one reward box, tags its image and info button with the item and description for
	 * onClick, and appends it before any plus sign that follows.
	 */
	private void addItemToContainer(Artifact artifact, String tierRank, StoreVirtualItem vItem, String desc,int userLevelInLeaderboard, int tierLevel)
	{
		//This is main conatiner
		RelativeLayout container=(RelativeLayout)layoutInflater.inflate(R.layout.event_rewards_container, null);
		ImageView rewardImageView = (ImageView)container.findViewById(R.id.event_reward_image);
		TextView rankTextView =(TextView)container.findViewById(R.id.event_reward_rank);
		TextView rewardTier =(TextView)container.findViewById(R.id.reward_tier);
		ImageView infoButton =(ImageView)container.findViewById(R.id.event_reward_info);
		RelativeLayout rewardImageBackgroundLayout = (RelativeLayout)container.findViewById(R.id.rewardImageBackgroundLayout);
		//setting Rank holder
		rankTextView.setText("Rank:\n"+tierRank);
		// The label is 1-based, so index 0 reads "Tier 1".
		rewardTier.setText("Tier "+(tierLevel+1));
		new GameUIManager().setTypeFace(rewardTier);
		new GameUIManager().setTypeFace(rankTextView);
		
		ItemTagInfo tag=new ItemTagInfo(vItem,desc);
		rewardImageView.setTag(tag);
		infoButton.setTag(tag);
		
		ViewFactory factory=ViewFactory.getInstance();
		factory.scaleView(container);
		rewardItemContainer.addView(container);
		
		// Greyed when the player has no tier or this tier comes before the player's; e.g. player
		// level 2 (index 1) greys index 0, since 1>0, but shows index 1 and later in colour.
		if(userLevelInLeaderboard-1>tierLevel || userLevelInLeaderboard==0)
		{
			//Non Owned Rewards
			rewardImageView.setImageBitmap( artifact.getArtifactBitmapGreyOut());
			rewardImageBackgroundLayout.setBackgroundResource(R.drawable.event_reward_box_bg_grayed);
		}else
		{
			//Owned Rewards
			rewardImageView.setImageBitmap(artifact.getArtifactBitmap());
		}
		
		infoButton.setOnClickListener(this);
		rewardImageView.setOnClickListener(this);
	}
	
	private void applyFonts()
	{
		new GameUIManager().setTypeFace(playerOwnRank);
		new GameUIManager().setTypeFace(playerRankLabel);
		new GameUIManager().setTypeFace(leaderboardRewardDescLabel);
	}
	
	public View getRewardsView() {
		return view;
	}

	@Override
	public void onClick(View v) 
	{
		// The lock is taken on the tapped view, so it is not shared across views; the flag below
		// is what limits it to one pop-up.
		synchronized (v) 
		{
			if(!detailPopUpShowing)
			{
				detailPopUpShowing=true;
				
				// Only views tagged with ItemTagInfo get this listener, so the cast holds; the
				// store item is null for non-item artifacts.
				StoreVirtualItem vItem=((ItemTagInfo)v.getTag()).getStoreVirtualItem();
				
				String desc=((ItemTagInfo)v.getTag()).getDesccrition();
				RewardViewPopUp popUp=new RewardViewPopUp();
				popUp.show(vItem, desc, new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only the dismiss listener resets the flag, so a pop-up that is never
						// dismissed blocks later taps.
						detailPopUpShowing=false;
					}});
			}
		}	
	}

	
	
	
	/**
	 * Tag payload tying a reward view to the store item and description the pop-up shows.
	 */
	private class ItemTagInfo{
		private StoreVirtualItem vItem;
		private String desc;
		
		public ItemTagInfo(StoreVirtualItem vItem,String desc){
			this.vItem=vItem;
			this.desc=desc;
		}
		
		public StoreVirtualItem getStoreVirtualItem(){return vItem;}
		public String getDesccrition(){return desc;}	
	}

	/**
	 * Works only after construction, since the container is looked up there.
	 */
	public void setRewardBackgroud(int bgDrawable) 
	{
		deepDiveEventContainerRewards.setBackgroundResource(bgDrawable);
		
	}
}
