/*
 * Owns the invite dialog: a frame with close and help buttons, plus two tab buttons that swap an
 * invites tab or a rewards tab into one container. The dialog is created in the constructor but
 * shown only by show(). The two-argument show(), or a later notifyDataFetchComplete, supplies the
 * milestone and accepted-invite lists and builds the invites tab. Only one tab lives at a time in
 * uiTab, and enableAllControls and disableAllControls lock or unlock both the frame buttons and
 * that tab. When the dialog is dismissed, the callback set through setOnDismissCb runs once.
 */
package com.zaldano.dreamfishseasons.inviteothers.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.inviteothers.model.AcceptedInvite;
import com.zaldano.dreamfishseasons.inviteothers.model.Milestone;
import com.zaldano.engine.common.UITab;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class InviteFeatureMainUI implements View.OnClickListener,DialogInterface.OnDismissListener{

	private Dialog inviteMainDialog = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private LinearLayout tabContainer;
	private Button closeButton=null;
	private Button helpButton=null;
	private Button rewardsTabButton=null;
	private Button invitesTabButton=null;
	private String inviterId = null;
	private ProgressBar progressBar = null;
	private ArrayList<Milestone> milestones = null;
	private ArrayList<AcceptedInvite> acceptedInvites = null;
	/**
	 * The tab currently in the container. The show methods replace it, and releaseResources and
	 * the lock/unlock methods act on it.
	 */
	private UITab uiTab;
	private Callable<Void> onDimissCb = null;


	/**
	 * Builds and scales the view and creates the dialog, but does not show it. The id is passed on
	 * to each tab it creates.
	 */
	public InviteFeatureMainUI(String inviteId) {
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.invite_main_ui, null);
		tabContainer = (LinearLayout)view.findViewById(R.id.inviteMainUIInviteContainerLayout);
		closeButton = (Button)view.findViewById(R.id.inviteMainUICloseButton);
		helpButton = (Button)view.findViewById(R.id.inviteMainUIHelpButton);
		rewardsTabButton = (Button)view.findViewById(R.id.inviteMainUIRewardsTab);
		invitesTabButton = (Button)view.findViewById(R.id.inviteMainUIInviteTab);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
		inviterId = inviteId;
		intiDialog();
		setTypeFace();
		setClickListeners();
	}

	/**
	 * Used when the data is already at hand: the progress bar is hidden and the invites tab is
	 * built at once.
	 */
	public void show(ArrayList<Milestone> milestones, ArrayList<AcceptedInvite> acceptedInvites){
		this.milestones = milestones;
		this.acceptedInvites = acceptedInvites;
		inviteMainDialog.show();
		progressBar.setVisibility(View.GONE);
		showInvitesUI();
	}

	/**
	 * Shows the dialog without building a tab. The lists arrive later through
	 * notifyDataFetchComplete, which hides the progress bar and builds the tab.
	 */
	public void show(){
		inviteMainDialog.show();
	}

	/**
	 * Hides the tab before dismissing the dialog. Dismissing triggers onDismiss, which runs the
	 * callback. The dialog reference is then dropped, so this instance is not meant to be shown
	 * again.
	 */
	public void hide(){
		releaseResources();
		if (inviteMainDialog != null) {
			inviteMainDialog.dismiss();
			inviteMainDialog=null;
		}
	}

	@Override
	public void onClick(View v) {
		// Everything is locked first. Tab switches unlock right away, help unlocks when the help
		// popup closes, and close leaves things locked because the dialog goes away.
		disableAllControls();
		int id = v.getId();
		switch (id) {
		case R.id.inviteMainUIInviteTab:
			showInvitesUI();
			enableAllControls();
			break;
		case R.id.inviteMainUIRewardsTab:
			showRewardsUI();
			enableAllControls();
			break;
		case R.id.inviteMainUICloseButton:
			hide();
			break;
		case R.id.inviteMainUIHelpButton:
			loadHelpDetails();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		view = null;
		try {
			// The callback is cleared after it runs, so it fires once. Any exception it throws is
			// logged rather than passed on.
			onDimissCb.call();
			onDimissCb = null;
		} catch (Exception e) {
			GapiLog.e("InviteFeatureMainUI", e);
		}

	}

	private void intiDialog(){
		inviteMainDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		inviteMainDialog.setContentView(view);
		inviteMainDialog.setOnDismissListener(this);
	}

	private void loadHelpDetails() {
		String helpUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + "/help/inviteFeatureInfo.html"; 
		TapFishHelp.getInstance().show(helpUrl, "Invite Help", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				enableAllControls();
				return null;
			}
		});
	}

	private void setTypeFace() {
		GameUIManager inviteInviteUIManager = new GameUIManager();
		inviteInviteUIManager.setTypeFace(rewardsTabButton);
		inviteInviteUIManager.setTypeFace(invitesTabButton);
	}

	private void setClickListeners(){
		if(closeButton!=null)closeButton.setOnClickListener(this);
		if(helpButton!=null)helpButton.setOnClickListener(this);
		if(rewardsTabButton!=null)rewardsTabButton.setOnClickListener(this);
		if(invitesTabButton!=null)invitesTabButton.setOnClickListener(this);
	}

	private void disableClickListeners(){
		if(closeButton!=null)closeButton.setOnClickListener(null);
		if(helpButton!=null)helpButton.setOnClickListener(null);
		if(rewardsTabButton!=null)rewardsTabButton.setOnClickListener(null);
		if(invitesTabButton!=null)invitesTabButton.setOnClickListener(null);
	}

	public void enableAllControls(){
		if(uiTab!=null)uiTab.enableAllUIControls();
		setClickListeners();
	}
	
	public void disableAllControls(){
		if(uiTab!=null)uiTab.disableAllUIControls();
		disableClickListeners();
	}

	private void releaseResources(){
		if(uiTab != null)uiTab.hide();
	}
	
	private void showInvitesUI(){
		// A new tab is built only when the current one is missing or is of the other kind. Tapping
		// the active tab again leaves it, and its state, untouched.
		if(uiTab == null || !(uiTab instanceof InviteFeatureInvitesTab)){
			// The old tab is hidden before the new one is put into the same container.
			releaseResources();
			invitesTabButton.setBackgroundResource(R.drawable.invite_tab_selected);
			rewardsTabButton.setBackgroundResource(R.drawable.invite_tab_normal);
			uiTab = new InviteFeatureInvitesTab(tabContainer, this, inviterId, acceptedInvites);
			uiTab.show();
		}
		
	}

	private void showRewardsUI(){
		if(uiTab == null || !(uiTab instanceof InviteFeatureRewardsTab)){
			releaseResources();
			rewardsTabButton.setBackgroundResource(R.drawable.invite_tab_selected);
			invitesTabButton.setBackgroundResource(R.drawable.invite_tab_normal);
			uiTab = new InviteFeatureRewardsTab(tabContainer, this,inviterId, milestones);
			uiTab.show();
		}
	}

	public void setOnDismissCb(Callable<Void> cb){
		this.onDimissCb = cb;
	}

	/**
	 * The current tab is hidden and the invites tab is rebuilt, so the new lists appear at once.
	 */
	public void notifyDataFetchComplete(ArrayList<Milestone> milestones, ArrayList<AcceptedInvite> acceptedInvites) {
		this.milestones = milestones;
		this.acceptedInvites = acceptedInvites;
		progressBar.setVisibility(View.GONE);
		releaseResources();
		// Clearing uiTab forces showInvitesUI to rebuild, even when an invites tab is already
		// showing, since the tab reads its list only when it is constructed.
		uiTab = null;
		showInvitesUI();
	}

	/**
	 * Unlike hide, this dismisses without hiding the current tab first. onDismiss still runs the
	 * callback.
	 */
	public void dismiss() {
		inviteMainDialog.dismiss();
	}
	
	public void disableAcceptInviteButton() {
		// Forwarded only while the invites tab is the current one. If the rewards tab is showing,
		// nothing happens.
		if(uiTab != null && uiTab instanceof InviteFeatureInvitesTab){
			InviteFeatureInvitesTab inviteTab = (InviteFeatureInvitesTab) uiTab ;
			inviteTab.disableAcceptInviteButton();
		}
	}
}
