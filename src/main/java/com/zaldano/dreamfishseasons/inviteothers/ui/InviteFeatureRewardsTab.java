/*
 * Builds the rewards tab of the invite feature. The constructor inflates the tab layout, finds its
 * views, attaches the click listener, sets fonts and then fills the milestone list, turning each
 * Milestone into one inflated row. When the list is null or empty, the header and the view-more
 * button are hidden and a message is shown instead. Pressing view-more disables this tab's
 * listener and the parent InviteFeatureMainUI controls, then opens a full-screen page of the
 * inviter's milestones, whose callback restores both.
 */
package com.zaldano.dreamfishseasons.inviteothers.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishHelpFullScreen;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.inviteothers.model.Milestone;
import com.zaldano.engine.common.UITab;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class InviteFeatureRewardsTab extends UITab{

	private LinearLayout	view				=	null;
	private Button          viewMoreButton		=	null;
	private TextView		errorMsgTV			=	null;
	private LinearLayout	invitesRewardListHeader	=	null;
	/**
	 * Milestones to display, kept by reference from the constructor argument; null is handled like
	 * an empty list.
	 */
	private ArrayList<Milestone>       rewardsList       = null;
	private String                     inviteId          = null;
	private String                     viewMoreUrl       = null;
	private InviteFeatureMainUI inviteFeatureMainUI = null;
	
	public InviteFeatureRewardsTab(ViewGroup mainContainer, InviteFeatureMainUI inviteFeatureMainUI,String inviteId,ArrayList<Milestone> list) {	
		super(mainContainer);
		this.inviteFeatureMainUI = inviteFeatureMainUI;
		view = (LinearLayout)initUI(R.layout.invite_rewards_tab);
		errorMsgTV			=	(TextView)view.findViewById(R.id.errorMsg);
		invitesRewardListHeader		=	(LinearLayout)view.findViewById(R.id.invitesRewardListHeader);
		// A null id becomes an empty string, so the URL below ends in "inviterId=" rather than
		// "inviterId=null". For id "abc" the URL is the configured base plus
		// "/invitationMilestones?inviterId=abc".
		if(inviteId==null){
			inviteId = "";
		}
		this.inviteId = inviteId;
		viewMoreUrl = GapiConfig.getInstance().getM_TapFish_Base_URL()+"/invitationMilestones?inviterId="+inviteId; 
		// The button must be found before setClickListeners and populateInviteList run, because
		// both check it and the empty-list path hides it.
		viewMoreButton        =  (Button)view.findViewById(R.id.viewMoreButton);
		rewardsList = list;
		setClickListeners();
		applyGameFont();
		populateInviteList();
	}
	
	/*
	 * set the invites rewards list
	 */
	private void populateInviteList(){
		
		final LinearLayout invitesListContainer = (LinearLayout)view.findViewById(R.id.invitesRewardListContainer);
		// Clears rows from an earlier fill so that a repeated call does not duplicate entries.
		invitesListContainer.removeAllViews();
		if(rewardsList!=null && rewardsList.size()>0){
			
			LayoutInflater layoutInflater = ( LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			for(int i=0;i<rewardsList.size();i++){
				
				LinearLayout inviteRewardsRow = (LinearLayout)layoutInflater.inflate(R.layout.invite_rewards_row,null);
				
				// Even indexes use the first background and odd ones the second, giving
				// alternating stripes.
				if(i%2 == 0){
					inviteRewardsRow.setBackgroundResource(R.drawable.invite_reward_list_row01);
				}else{
					inviteRewardsRow.setBackgroundResource(R.drawable.invite_reward_list_row02);
				}
				
				final TextView inviteRewardListSerial		=	(TextView)inviteRewardsRow.findViewById(R.id.inviteRewardListSerial);
				final TextView inviteRewardListDetail		=	(TextView)inviteRewardsRow.findViewById(R.id.inviteRewardListDetail);
				final TextView inviteRewardListStatus		=	(TextView)inviteRewardsRow.findViewById(R.id.inviteRewardListStatus);
				final TextView inviteRewardListRewards		=	(TextView)inviteRewardsRow.findViewById(R.id.inviteRewardListRewards);
				final ImageView inviteRewardListTickImage		=	(ImageView)inviteRewardsRow.findViewById(R.id.inviteRewardListTickImage);
				final ImageView inviteRewardListCurrencyImage		=	(ImageView)inviteRewardsRow.findViewById(R.id.inviteRewardListCurrencyImage);
								
				GameUIManager uiManager = new GameUIManager();
				uiManager.setTypeFace(inviteRewardListSerial );		
				uiManager.setTypeFace(inviteRewardListDetail);
				uiManager.setTypeFace(inviteRewardListStatus);
				uiManager.setTypeFace(inviteRewardListRewards);
									
				// The serial is one-based, so index 0 shows "1".
				inviteRewardListSerial.setText(i+1+"");
				inviteRewardListDetail.setText(rewardsList.get(i).getDetail());
				inviteRewardListStatus.setText(rewardsList.get(i).getStatus());				
				inviteRewardListRewards.setText(rewardsList.get(i).getReward());
				
				// A case-insensitive "not" anywhere in the status, e.g. "Not achieved", hides the
				// tick. INVISIBLE still reserves the image's space, so the columns stay aligned
				// with other rows.
				if(rewardsList.get(i).getStatus().toLowerCase().contains("not")){
					inviteRewardListTickImage.setVisibility(View.INVISIBLE);
				}
				
				// Only reward text containing "coin" in any case switches the currency icon; other
				// rows keep the layout's default image.
				if(rewardsList.get(i).getReward().toLowerCase().contains("coin")){
					inviteRewardListCurrencyImage.setImageResource(R.drawable.coin);
				}
				
				invitesListContainer.addView(inviteRewardsRow);
				ViewFactory.getInstance().scaleView(inviteRewardsRow);
			}
		}else{
			if(viewMoreButton!=null){
				viewMoreButton.setVisibility(View.GONE);
			}
			invitesRewardListHeader.setVisibility(View.GONE);
			errorMsgTV.setVisibility(View.VISIBLE);
			errorMsgTV.setText("No rewards found");
		}
	}
	
	public void onClick(View v) {
		// This tab's listener and the parent's controls are both turned off before the id is
		// checked, to block repeat taps. Only the viewMoreButton path turns them back on, through
		// the callback in viewRecentUpdates.
		disableClickListeners();
		inviteFeatureMainUI.disableAllControls();
		switch (v.getId()) {
		case R.id.viewMoreButton:
			     viewRecentUpdates();
			     break;
		default:break;
		}
		
	}


	@Override
	protected void applyGameFont() {
		GameUIManager gameUIManager=new GameUIManager();
		TextView txt;
		
		txt = (TextView)view.findViewById(R.id.inviteRewardListHeaderSerial);
		gameUIManager.setTypeFace(txt);

		txt = (TextView)view.findViewById(R.id.inviteRewardListHeaderDetail);
		gameUIManager.setTypeFace(txt);
		
		txt = (TextView)view.findViewById(R.id.inviteRewardListHeaderStatus);
		gameUIManager.setTypeFace(txt);
		
		txt = (TextView)view.findViewById(R.id.inviteRewardListHeaderRewards);
		gameUIManager.setTypeFace(txt);
		
		txt = (TextView)view.findViewById(R.id.viewMoreButton);
		gameUIManager.setTypeFace(txt);
		
	}

	
	@Override
	protected void releaseResources() {
		// Drops only the root view reference; the other view fields still point at its children.
		view = null;
		
	}

	
	private void setClickListeners(){
		
		if(viewMoreButton!=null){
			viewMoreButton.setOnClickListener(this);
		}
	}
	
	
	private void disableClickListeners(){
		
		if(viewMoreButton!=null){
			viewMoreButton.setOnClickListener(null);
		}
	}
	
	private void viewRecentUpdates(){
		// The callback undoes both steps taken in onClick, re-attaching the button listener and
		// re-enabling the parent controls once TapFishHelpFullScreen invokes it.
		TapFishHelpFullScreen.getInstance().show(viewMoreUrl, "Rewards Recent Update",new Callable<Void>() {
	        public Void call() throws Exception {
	        	setClickListeners();
	        	inviteFeatureMainUI.enableAllControls();
	        	return null;
	        }
	    });
	}
	
	public void enableAllUIControls() {
		
	}

	public void disableAllUIControls() {
	
	}

}
