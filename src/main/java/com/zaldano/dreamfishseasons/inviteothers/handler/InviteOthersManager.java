/*
 * Singleton that runs the invite feature. It keeps the player's own invite ID, fetches milestones
 * and accepted invites from the server, shows the invite screen, and sends acceptance of another
 * player's invite ID. fetchInviteDetails stores its results in shared fields, pushes them to the
 * invite screen when it is open, and reconciles the accepted-invite count with the user record.
 * showInviteUI reads those fields and the fetchingData and lastServerCallFailed flags to choose
 * between a loading screen, cached data and a refetch. The constructor reads the invite ID from
 * GapiConfig's responseObject, so that response must be set before the first getInstance call.
 */
package com.zaldano.dreamfishseasons.inviteothers.handler;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.GAWebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.inviteothers.listener.AcceptInvitationWebFetcher;
import com.zaldano.dreamfishseasons.inviteothers.listener.FetchInviteDetailsListener;
import com.zaldano.dreamfishseasons.inviteothers.listener.IFetchInviteDetailsListener;
import com.zaldano.dreamfishseasons.inviteothers.model.AcceptedInvite;
import com.zaldano.dreamfishseasons.inviteothers.model.Milestone;
import com.zaldano.dreamfishseasons.inviteothers.ui.InviteFeatureMainUI;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Callable;

public class InviteOthersManager{

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static InviteOthersManager instance =null;
	
	//Invite & Invite UI related attributes and methods.
	private String urlAcceptedInvitations = "";
	private String urlInvitationMilestones = "";
	/**
	 * Holds the delegate of the most recent acceptance request.
	 */
	private WebFetcherInterface delegateforSendInvitationAcceptAck = null;
	private final String INVITE_DETAILS_PATH = "/invitationMilestonesJson";
	/**
	 * Null until the first successful fetch, like acceptedInvites.
	 */
	private ArrayList<Milestone> milestones = null;
	private ArrayList<AcceptedInvite> acceptedInvites = null;
	private int totalInvitationsAccepted;
	private InviteFeatureMainUI inviteUI = null;
	/**
	 * True from the start of a fetch until its success or failure callback.
	 */
	private boolean fetchingData = false;
	/**
	 * Set by a failed fetch so that the next showInviteUI retries.
	 */
	private boolean lastServerCallFailed = false;
	/**
	 * The player's own invite ID; null or empty disables fetching and the invite screen.
	 */
	String myInviterId = null;

	private InviteOthersManager() {
		myInviterId = GapiConfig.getInstance().responseObject.getInviteId();
	}
	
	public static synchronized InviteOthersManager getInstance() {		
		if (instance == null) {
			instance = new InviteOthersManager();
		}
		return instance;
	}
	
	/**
	 * Compares the server's accepted-invite count with the stored one. A higher server count, e.g.
	 * 5 against 3, logs the invite quest action with the difference "2", shows an acceptance
	 * dialog and saves 5. A lower server count is saved silently, and equal counts change nothing.
	 */
	public void checkAndUpdateAcceptInvitationCount(int invitationAcceptCountServer){
		int invitationAcceptCountDB = UserManager.getInstance().invitationAcceptCount;
		int countsDiff = invitationAcceptCountServer - invitationAcceptCountDB;
		if(countsDiff > 0){
			//Means the user has an accepted invitation that has yet not been accounted for (quest accounting)
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionInviteXUsers, countsDiff + "");
			
			String msg = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("your_invite_accepted_msg"); 
			DialogManager.getInstance().show(msg, "Invitation Accepted", "Ok", "", true, false,  new DialogNotificationListener() {
				public void onOk() {
					DialogManager.getInstance().hide();
				}
				public void onClose() {}
				public void onDismiss() { DialogManager.getInstance().hide(); }
				public void onCancel() {}
			});
				
			//Update the accepted invitation count in the UserManager and push to the DB.
			UserManager.getInstance().invitationAcceptCount = invitationAcceptCountServer;
			UserManager.getInstance().updateUser();
		}
		else if(countsDiff < 0){
			UserManager.getInstance().invitationAcceptCount = invitationAcceptCountServer;
			UserManager.getInstance().updateUser();
		}
	}
	
	/**
	 * <P>Method sends an invitation acceptation acknowledgement POST request to the server.</P>
	 * @param inviterID
	 * @return 	<code>true</code> if a the POST request was successfully sent, 
	 * 			<code>false</code> otherwise.
	 */
	public boolean sendInvitationAcceptAck(String inviterID) {
		boolean isSuccess = false;
		
		boolean isValidationSuccess = false;
		
		String inputValidationErrorMessage = "";
		// Checks run in order and only the first failure's message is shown: wrong length, own ID
		// unavailable, then the player's own ID entered (compared ignoring case).
		if (null == inviterID || inviterID.length()!= 6) {
			inputValidationErrorMessage = "The inviter ID you have entered must be of exactly 6 charcters.";
		} else if(myInviterId == null) {
			inputValidationErrorMessage = "Oops.. Looks like invite feature is currently not available.";
		} else if(inviterID.equalsIgnoreCase(myInviterId)) {
			inputValidationErrorMessage = "You cannot accept your own invite.";
		} else {
			isValidationSuccess = true;
		}
		
		if (!isValidationSuccess) {
			GapiLog.e("InviteOthersManager:sendInvitationAcceptAck", inputValidationErrorMessage);
			TapFishUtil.showDefaultErrorDialog(inputValidationErrorMessage);
		} else {
			try {
				delegateforSendInvitationAcceptAck = new AcceptInvitationWebFetcher();
				Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
				
				int inviteeLevel = UserManager.getInstance().level;
				String inviteeSocialName = "";
				// The social name stays empty when no user information is loaded; the empty string
				// is still sent and signed.
				if (null != UserManager.getInstance().userInformation) {
					inviteeSocialName = UserManager.getInstance().userInformation.name;
				}
				
				String tf_KeyText = "SIGNATURE_SECRET_PLACEHOLDER";
				// The signature is the SHA-1 of inviter ID, own ID, social name, level and the key
				// text joined in this order; changing the order or any field changes the hash.
				String text = inviterID + myInviterId + inviteeSocialName + inviteeLevel + tf_KeyText;
				String sigKey = Util.generateSHA1Hash(text);
				
				paramMap.put("inviterId", inviterID); 
				paramMap.put("inviteeId", myInviterId);
				paramMap.put("inviteeSocialName", inviteeSocialName);
				paramMap.put("inviteeLevel", inviteeLevel);
				paramMap.put("signature", sigKey);
				String tfInviterAcknowledgementServiceUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + "/invitationReceiptAck";
				WebFetcher theFetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegateforSendInvitationAcceptAck, tfInviterAcknowledgementServiceUrl, 0, paramMap);
				theFetcher.startFetchingAsynchronously();
				// True only means the POST was started; the server's answer goes to
				// AcceptInvitationWebFetcher.
				isSuccess = true;
				
			} catch (Exception e) {
				// Any exception while building or starting the request shows the generic invite
				// error and leaves the result false.
				GapiLog.e("InviteOthersManager:sendInvitationAcceptAck", e);
				TapFishUtil.showDefaultErrorDialog(GapiConfig.getInstance().getMsgById("invite_error_msg"));
			}
		}
		
		return isSuccess;
	}
	
	public void setUrlAcceptedInvitations(String urlAcceptedInvitations) {
		this.urlAcceptedInvitations = urlAcceptedInvitations;
	}
	
	public String getUrlAcceptedInvitations() {
		return urlAcceptedInvitations;
	}
	
	public void setUrlInvitationMilestones(String urlInvitationMilestones) {
		this.urlInvitationMilestones = urlInvitationMilestones;
	}

	public String getUrlInvitationMilestones() {
		return urlInvitationMilestones;
	}
	
	public void fetchInviteDetails(){
		// Without an invite ID nothing is fetched and both flags keep their values.
		if(myInviterId != null && !myInviterId.equals("")){
			// Flags are set before the request starts, so a showInviteUI call made right after
			// opens the loading view.
			lastServerCallFailed = false;
			fetchingData = true;
			String inviteDetailsUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + INVITE_DETAILS_PATH;
			FetchInviteDetailsListener fetchInviteDetailsListener = new FetchInviteDetailsListener(new IFetchInviteDetailsListener() {
				@Override
				public void onSuccess(ArrayList<Milestone> milestones, ArrayList<AcceptedInvite> acceptedInvites, int totalAcceptedInvitations){
					lastServerCallFailed = false;
					fetchingData = false;
					InviteOthersManager.this.milestones = milestones;
					InviteOthersManager.this.acceptedInvites = acceptedInvites;
					InviteOthersManager.this.totalInvitationsAccepted = totalAcceptedInvitations;
					// The screen gets the data only while it is open; otherwise the data waits in
					// the fields for the next showInviteUI.
					if(InviteOthersManager.this.inviteUI != null){
						InviteOthersManager.this.inviteUI.notifyDataFetchComplete(InviteOthersManager.this.milestones, InviteOthersManager.this.acceptedInvites);
					}
					// Runs after every successful fetch, so the count is reconciled even when no
					// screen is open.
					checkAndUpdateAcceptInvitationCount(InviteOthersManager.this.totalInvitationsAccepted);
				}

				@Override
				public void onFailure(String errorMessage) {
					lastServerCallFailed = true;
					fetchingData = false;
					// The retry dialog appears only while the invite screen is open; without it
					// the failure is just logged, and the next showInviteUI refetches.
					if(InviteOthersManager.this.inviteUI != null){
						DialogManager.getInstance().show("An error has occured while fetching data from server. Do you want to retry? ", null, "Retry",
								"Cancel", true, true, new DialogNotificationListener() {
									public void onOk() {
										// Retry starts a new fetch, whose own callbacks handle the
										// outcome.
										fetchInviteDetails();
										DialogManager.getInstance().hide();
									}
									public void onCancel() {
										DialogManager.getInstance().hide();
										if(inviteUI != null){
											inviteUI.dismiss();
										}
									}
									public void onClose() {}
									public void onDismiss() {}
						});
					}
					GapiLog.e("InviteOthersManager", "The following error has occured while attempting to fetch invite details from server: " + errorMessage);
				}
			});
		
			// The player's own invite ID goes in the inviterId query parameter.
			String parameters= "?inviterId=" + myInviterId;
			//Call on the web fetcher to fetch data.
			GAWebFetcher gaWebFetcher = GAWebFetcher.webFetcherGetRequestWithDelegate_2(fetchInviteDetailsListener, inviteDetailsUrl + parameters, 2);
			gaWebFetcher.startFetchingAsynchronously();
		}
	}
	
	public void showInviteUI() {
		showInviteUI(false);
	}
	
	public void showInviteUI(boolean showDialogForNullInviterID) {
		if(myInviterId != null && !myInviterId.equals("")){
			// A previous failure triggers a refetch first; that sets fetchingData, so the new
			// screen opens in its loading state.
			if(lastServerCallFailed){
				fetchInviteDetails();
			}
			// Only one screen exists at a time: a second call while it is open does nothing, and
			// the dismiss callback clears the field so the next call builds a new screen.
			if(inviteUI == null){
				inviteUI = new InviteFeatureMainUI(myInviterId);
				inviteUI.setOnDismissCb(new Callable<Void>() {		
					public Void call() throws Exception {
						inviteUI = null;
						return null;
					}
				});
				if(fetchingData){
					inviteUI.show();
				}
				else{
					// Passes the cached lists, which are null if no fetch has succeeded yet.
					inviteUI.show(milestones, acceptedInvites);
				}
			}
		} else {
			// With no invite ID the error dialog is shown only on request; the no-argument
			// overload stays silent.
			if (showDialogForNullInviterID) {
				String errorMsg = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("invite_error_msg");
				
				DialogManager.getInstance().show(errorMsg, null,
						"Ok", null, true, false, new DialogNotificationListener() {
					public void onOk() {
						DialogManager.getInstance().hide();
					}
					public void onClose() { DialogManager.getInstance().hide(); }
					public void onDismiss() { }
					public void onCancel() { }			
				});
			}
		}
	}
	

	
	public void disableAcceptInviteButton(){
		// Does nothing when the invite screen is not open.
		if(inviteUI != null){
			inviteUI.disableAcceptInviteButton();
		}
	}
}
