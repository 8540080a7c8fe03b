/*
 * Builds the invites tab inside the invite dialog: a header with the player's name and invite id,
 * buttons to send or accept an invite, and a numbered list of accepted invites. The constructor
 * inflates the layout, fills it, applies the game font and wires the listeners. On any click the
 * tab first turns off its own listeners and every control of the owning InviteFeatureMainUI. Each
 * popup it opens gets a callback that turns them back on when it closes, so only one popup can be
 * open at a time.
 */
package com.zaldano.dreamfishseasons.inviteothers.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishHelpFullScreen;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.inviteothers.model.AcceptedInvite;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.UITab;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

public class InviteFeatureInvitesTab extends UITab{

	/**
	 * View references are looked up once in the constructor and kept. Each is null-checked before
	 * a listener is set, so a layout that lacks a button does not break wiring.
	 */
	private Button sendInviteButton;
	private Button acceptInviteButton;
	private TextView myInviteIdText;
	private TextView myNameText;
	private TextView inviteIdText;
	private TextView nameText;
	private LinearLayout view;
	private TextView completedInviteHistoryTitle;
	private Button viewMoreInvitesButton;
	private TextView errorMsgTV = null;
	private LinearLayout invitesListHeader = null;
	private InviteFeatureMainUI inviteFeatureMainUI;
	/**
	 * Supplied by the owning dialog. Null or empty shows the "No invite history found" message
	 * instead of rows.
	 */
	private ArrayList<AcceptedInvite> acceptedInvites;
	/**
	 * Never null after construction (null becomes ""). The invite text substitution in onClick
	 * relies on this, because String.replace rejects a null replacement.
	 */
	private String inviteId;
	/**
	 * Built once from the base URL and the invite id. For inviter id "ABC" it ends in
	 * "/acceptedInvitations?inviterId=ABC".
	 */
	private String viewMoreUrl;
	String HELP_PATH = "/help/inviteFeatureInfo.html";
	String helpUrl = null;

	/**
	 * The list is stored as given, not copied, and the rows are built only here. Later data needs
	 * a new tab instance, which the owning dialog creates.
	 */
	public InviteFeatureInvitesTab(ViewGroup mainContainer, InviteFeatureMainUI inviteFeatureMainUI, final String inviterId, final ArrayList<AcceptedInvite> acceptedInvites){
		super(mainContainer);	
		this.inviteFeatureMainUI = inviteFeatureMainUI;
		// initUI comes from UITab. Every findViewById below searches this inflated layout, so it
		// must run first.
		view = (LinearLayout)initUI(R.layout.invite_invites_tab);
		sendInviteButton = (Button)view.findViewById(R.id.inviteMainUISendInviteBtn);
		acceptInviteButton = (Button)view.findViewById(R.id.inviteMainUIAcceptInviteBtn);
		myInviteIdText = (TextView)view.findViewById(R.id.inviteMainUIMyInviterId);
		myNameText = (TextView)view.findViewById(R.id.inviteMainUIMyInviterName);
		inviteIdText = (TextView)view.findViewById(R.id.inviteMainUIInviterId);
		nameText = (TextView)view.findViewById(R.id.inviteMainUIMyName);
		completedInviteHistoryTitle = (TextView)view.findViewById(R.id.completedInviteHistoryTitle);
		viewMoreInvitesButton = (Button)view.findViewById(R.id.viewMoreInvitesButton);
		errorMsgTV = (TextView) view.findViewById(R.id.errorMsg);
		invitesListHeader = (LinearLayout)view.findViewById(R.id.invitesListHeader);
		// Falls back to an empty name when user information has not been loaded yet.
		String name ="";
		if(UserManager.getInstance().userInformation != null){
			name = UserManager.getInstance().userInformation.name;
		}
		nameText.setText(name);
		this.acceptedInvites = acceptedInvites;
		this.inviteId = inviterId==null? "":inviterId;
		this.viewMoreUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + "/acceptedInvitations?inviterId=" + this.inviteId;
		helpUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + HELP_PATH;
		inviteIdText.setText(this.inviteId);
		// A player who has already been rewarded for accepting an invite sees a grayed accept
		// button. The button stays clickable, and onClick checks the same flag to show a notice
		// instead.
		boolean inviteeRewarded = GapiConfig.getInstance().responseObject.isInviteeRewarded();
		if(inviteeRewarded){
			acceptInviteButton.setBackgroundResource(R.layout.accept_invite_gray_pressed);
		}
		applyGameFont();
		setClickListeners();
		// Must run after the fields above are set, because it reads acceptedInvites and the error
		// and header views.
		populateInviteList();
	}

	private void populateInviteList() {

		LinearLayout invitesListContainer = (LinearLayout)view.findViewById(R.id.invitesListContainer);
		// Clearing first keeps rows from piling up if the list is filled again.
		invitesListContainer.removeAllViews();
		if(acceptedInvites!=null && acceptedInvites.size()>0){
			LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for(int i = 0;i<acceptedInvites.size();i++){
				LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.invite_invties_row, null);
				// Backgrounds alternate by index: index 0 gets row01, index 1 gets row02, index 2
				// gets row01 again.
				if(i%2 ==0 ){
					row.setBackgroundResource(R.drawable.invites_invite_row01);
				}
				else{
					row.setBackgroundResource(R.drawable.invites_invite_row02);
				}
				TextView inviteListSerial = (TextView)row.findViewById(R.id.inviteListSerial);
				TextView inviteListInviteeName = (TextView)row.findViewById(R.id.inviteListInviteeName);
				TextView inviteListLevel = (TextView)row.findViewById(R.id.inviteListLevel);
				TextView inviteListInviteeId = (TextView)row.findViewById(R.id.inviteListInviteeId);
				TextView inviteListAcceptDate = (TextView)row.findViewById(R.id.inviteListAcceptDate);
				GameUIManager inviteInviteUIManager = new GameUIManager();
				inviteInviteUIManager.setTypeFace(inviteListSerial);
				inviteInviteUIManager.setTypeFace(inviteListInviteeName);
				inviteInviteUIManager.setTypeFace(inviteListLevel);
				inviteInviteUIManager.setTypeFace(inviteListInviteeId);
				inviteInviteUIManager.setTypeFace(inviteListAcceptDate);
				// Serial numbers start at 1, so the third entry (index 2) shows "3".
				inviteListSerial.setText(i+1 +"");
				inviteListInviteeName.setText(acceptedInvites.get(i).getName());
				inviteListLevel.setText(acceptedInvites.get(i).getLevel()+"");
				inviteListInviteeId.setText(acceptedInvites.get(i).getInviteId());
				inviteListAcceptDate.setText(getCurrentDay(acceptedInvites.get(i).getDate()));
				invitesListContainer.addView(row);
				// Scaling is done after the row is added to the container, matching the order used
				// for the other scaled views.
				ViewFactory.getInstance().scaleView(row);
			}

		}else{
			if(viewMoreInvitesButton!=null)viewMoreInvitesButton.setVisibility(View.GONE);
			if(invitesListHeader!=null)invitesListHeader.setVisibility(View.GONE);
			if(errorMsgTV!=null){
				errorMsgTV.setVisibility(View.VISIBLE);
				errorMsgTV.setText("No invite history found");
			}
		}
	}
	/**
	 * Turns epoch milliseconds into a short GMT date. Date.toGMTString yields "d mon yyyy hh:mm:ss
	 * GMT", and the first three space-separated tokens are joined with dashes to give
	 * "d-mon-yyyy". The date is always in GMT, not the device's local time zone.
	 */
	private String getCurrentDay(long previousAwardedTime){

		Date d = new Date(previousAwardedTime);
		String date = d.toGMTString();
		StringTokenizer tokens = new StringTokenizer(date);
		int count = tokens.countTokens();
		String dateString = "";
		// If fewer than three tokens are present, an empty string is returned instead of a partial
		// date.
		if(count>=3){
			dateString+= tokens.nextToken() +"-";
			dateString+= tokens.nextToken() + "-";
			dateString+= tokens.nextToken();
		}
		return dateString;
	}


	private void setClickListeners(){
		if(sendInviteButton!=null)sendInviteButton.setOnClickListener(this);
		if(acceptInviteButton!=null)acceptInviteButton.setOnClickListener(this);
		if(viewMoreInvitesButton!=null)viewMoreInvitesButton.setOnClickListener(this);
	}

	/**
	 * Removing the listeners, rather than disabling the views, keeps the buttons looking normal
	 * while clicks are ignored.
	 */
	private void disableClickListeners(){
		if(sendInviteButton!=null)sendInviteButton.setOnClickListener(null);
		if(acceptInviteButton!=null)acceptInviteButton.setOnClickListener(null);
		if(viewMoreInvitesButton!=null)viewMoreInvitesButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		// Both this tab and the main dialog are locked before dispatch. Every branch that opens a
		// popup passes a callback that unlocks them when the popup closes.
		disableClickListeners();
		inviteFeatureMainUI.disableAllControls();
		int id = v.getId();
		switch (id) {
		case R.id.inviteMainUISendInviteBtn:
			// Header and description are used as served, while the SMS and email bodies have
			// placeholder words swapped in below.
			String headerText = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_header_fb");
			String descriptionText = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_description_fb");
			
			String smsBody = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_sms_body");
			String emailTitle = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_title");
			String emailBody = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_body");

			
			// The literal tokens "gameName", "gameURL" and "referralCode" in the server text are
			// replaced with the game name, the store link and this player's invite id.
			smsBody = smsBody.replace("gameName", "DreamFish");
			smsBody = smsBody.replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			smsBody = smsBody.replace("referralCode", inviteId);
			
			emailBody = emailBody.replace("gameName", "DreamFish");
			emailBody = emailBody.replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			emailBody = emailBody.replace("referralCode", inviteId);

			SendInviteUI sendInviteUI = new SendInviteUI(new Callable<Void>() {
				
				@Override
				public Void call() throws Exception {
					setClickListeners();
					inviteFeatureMainUI.enableAllControls();
					return null;
				}
			});
			sendInviteUI.show(headerText,descriptionText, smsBody, emailTitle, emailBody, helpUrl,false);
			break;
		case R.id.inviteMainUIAcceptInviteBtn:
			// The flag is read again at click time rather than taken from construction, so it
			// reflects any change made since the tab was built.
			boolean inviteeRewarded = GapiConfig.getInstance().responseObject.isInviteeRewarded();
			if(inviteeRewarded){
				String title = GapiConfig.getInstance().getMsgById("invite_accept_availed_title");
				String message = GapiConfig.getInstance().getMsgById("invite_accept_availed_msg");
				DialogManager.getInstance().show(message, title,"Ok", "", true,false, new DialogNotificationListener() {
					
					@Override
					public void onOk() {
						// Only hides the dialog. Controls are re-enabled in onDismiss, which is
						// the single place this branch unlocks them.
						DialogManager.getInstance().hide();
					}
					
					@Override
					public void onDismiss() {
						setClickListeners();
						inviteFeatureMainUI.enableAllControls();
					}
					
					@Override
					public void onClose() {}
					
					@Override
					public void onCancel() {}
				});
			}else{
				// PopUpManager is given the class rather than an instance, and the callback
				// unlocks this tab and the main dialog.
				PopUpManager.getInstance().show(AcceptInviteUI.class,new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						setClickListeners();
						inviteFeatureMainUI.enableAllControls();
						return null;
					}
				});
			}
			break;
		case R.id.viewMoreInvitesButton:
			viewRecentUpdates();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Opens the accepted-invitations page for this inviter full screen, and restores the controls
	 * when it closes.
	 */
	private void viewRecentUpdates(){
		TapFishHelpFullScreen tapFishHelpFullScreen = TapFishHelpFullScreen.getInstance();
		tapFishHelpFullScreen.show(viewMoreUrl,"Invite Recent Update", new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				setClickListeners();
				inviteFeatureMainUI.enableAllControls();
				return null;
			}
		});

	}

	protected void applyGameFont(){
		GameUIManager inviteInviteUIManager = new GameUIManager();
		inviteInviteUIManager.setTypeFace(sendInviteButton);
		inviteInviteUIManager.setTypeFace(acceptInviteButton);
		inviteInviteUIManager.setTypeFace(myNameText);
		inviteInviteUIManager.setTypeFace(myInviteIdText);
		inviteInviteUIManager.setTypeFace(inviteIdText);
		inviteInviteUIManager.setTypeFace(nameText);
		inviteInviteUIManager.setTypeFace(completedInviteHistoryTitle);
		inviteInviteUIManager.setTypeFace(viewMoreInvitesButton);
		// The list header labels are looked up directly because they have no fields. They only get
		// the font.
		inviteInviteUIManager.setTypeFace((TextView)view.findViewById(R.id.inviteListHeaderSerial));
		inviteInviteUIManager.setTypeFace((TextView)view.findViewById(R.id.inviteListHeaderInviteeName));
		inviteInviteUIManager.setTypeFace((TextView)view.findViewById(R.id.inviteListHeaderAcceptDate));
		inviteInviteUIManager.setTypeFace((TextView)view.findViewById(R.id.inviteListHeaderInviteeId));
		inviteInviteUIManager.setTypeFace((TextView)view.findViewById(R.id.inviteListHeaderLevel));
		inviteInviteUIManager.setTypeFace(errorMsgTV);
	}

	/**
	 * Drops the root view reference. The constructor is the only place that sets view, so this tab
	 * cannot be filled again afterward.
	 */
	protected void releaseResources() {
		view  = null;
	}

	@Override
	public void enableAllUIControls() {
		setClickListeners();
	}

	@Override
	public void disableAllUIControls() {
		disableClickListeners();
	}
	
	/**
	 * Only changes the background. The click still reaches onClick, which decides from the server
	 * flag what to show.
	 */
	public void disableAcceptInviteButton() {
		if (acceptInviteButton != null) {
			acceptInviteButton.setBackgroundResource(R.layout.accept_invite_gray_pressed);
		}
	}


}
