/*
 * Handles the server's reply to accepting an invitation. Creating the object shows a
 * "Submitting..." progress dialog, and each fetch callback hides it again. On success the body is
 * read in full and parsed as JSON, and its status chooses between two paths: reward the invite and
 * show a success message, or show a failure message. A fetch error also shows the failure message,
 * while cancelling only hides the progress dialog. Every change to the progress dialog goes
 * through showLoadingDialog, which runs the change on the UI thread.
 */
package com.zaldano.dreamfishseasons.inviteothers.listener;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.googleinappbilling.ProcessingDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class AcceptInvitationWebFetcher implements WebFetcherInterface{

	/**
	 * Set and cleared only inside the UI-thread runnable of showLoadingDialog; null means this
	 * object has no progress dialog on screen.
	 */
	private ProcessingDialog processingDialog = null;
	
	/**
	 * Shared by every message dialog this class shows; OK and cancel both just hide the dialog
	 * manager's current dialog.
	 */
	private DialogNotification pointerClick = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
	};
	
	/**
	 * Constructor of AcceptInvitationWebFetcher
	 */
	
	public AcceptInvitationWebFetcher() {		
		// The progress dialog appears as soon as the object is built, so build it right before the
		// request starts; each callback below hides it again.
		showLoadingDialog(0);
	}
	
	/**
	 * This Method will be called on successful fetch operation.
	 * @param WebFetcher
	 * @param InputSteam
	 */
	
	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

		GapiLog.e("AcceptInvitationWebFetcher", "onSuccess");

		// A null stream shows the player no message at all; only the progress dialog is hidden.
		if (inputStream == null) {
			GapiLog
				.e(
					"AcceptInvitationWebFetcher:onSuccess",
					"inputStream null");
			showLoadingDialog(8);
			
		} else {

			BufferedInputStream bis = new BufferedInputStream(inputStream);
			if(bis != null) {
				try {
				       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				       // Reads 1024-byte chunks until read returns -1; for example, a 2500-byte
				       // body is read as 1024, 1024 and then 452 bytes.
				       byte[] data = new byte[1024];
				       int numRead = 0;
				       try {
				    	   while ((numRead = bis.read(data, 0, data.length)) > -1) {
				    		   buffer.write(data, 0, numRead);
				    	   }
				       } finally {
				    	   // Closes the buffered stream even when a read throws; closing it also
				    	   // closes the wrapped input stream.
				    	   bis.close();
				       }
				       data = buffer.toByteArray();
				       buffer.close();
				       /**
				        * Decoding jsonObject: "status" OK means the invite was accepted, "Error" means it failed
				        */
				       String responseString = new String(data);
				       // Decoded with the platform default charset; a body that is not a JSON
				       // object, or has no "status" key, throws into the catch below and no
				       // message is shown.
				       JSONObject jsonObject = new JSONObject(responseString);
				       String status = jsonObject.getString("status");
				       // Case is ignored, so "ok" and "error" match too; any other status shows no
				       // message and only hides the progress dialog.
				       if(status.equalsIgnoreCase("OK")){
				    	   // On success, in this order: log the accept-invites quest action, mark
				    	   // the shared response object as invitee rewarded, disable the
				    	   // accept-invite button, log the analytics event, then show the success
				    	   // text.
				    	   TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionAcceptXInvites, null);
				    	   GapiConfig.getInstance().responseObject.setInviteeRewarded(true);
				    	   InviteOthersManager.getInstance().disableAcceptInviteButton();
				    	   FlurryHandler.logFlurryInviteAccepted();
				    	   DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("invite_submit_success"), null, null,
				    			   null, true, false, pointerClick);
				       } else if(status.equalsIgnoreCase("Error")){
				    	   DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("invite_submit_failure"), null, null,
				    			   null, true, false, pointerClick);
				       }				       
				} catch (Exception e) {
					GapiLog.e("AcceptInvitationWebFetcher:onSuccess", "Exception = " + e);
				}
			}
			// Runs after the try/catch, so the progress dialog is hidden whether parsing worked,
			// the status was unknown or an exception was caught.
			showLoadingDialog(8);
     	}
	}

	/**
	 * This method will be called on canceling of fetch operation.
	 * @param WebFetcher
	 */
	
	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		GapiLog.e("AcceptInvitationWebFetcher", "onCancel");
		showLoadingDialog(8);
	}

	/**
	 * This Method will be called on Error in fetch operation.
	 * @param WebFetcher, StatusType, String
	 */
	
	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,String errorDesc) {
		GapiLog.e("AcceptInvitationWebFetcher", "onError");
		// The error type and description are only logged by name here; the player always sees the
		// generic failure text.
		DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("invite_submit_failure"), null, null,
				null, true, false, pointerClick);
		showLoadingDialog(8);
	}
	
	
	/**
	 * Method used to show Loading Dialog (0 shows it, any other value hides it).
	 */
	public void showLoadingDialog(final int visibilty){
		// Posts the work to the activity's UI thread, so the dialog is shown and cancelled there
		// whichever thread calls this method.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(visibilty == 0) {
					// A new dialog is created on every show call rather than reusing an earlier
					// one.
					processingDialog = new ProcessingDialog("Submitting...", -1);
					processingDialog.show();
				} else {
					// If nothing is showing, hiding does nothing, so calling it more than once is
					// harmless.
					if (processingDialog != null && processingDialog.isShowing()) {
						processingDialog.cancel();
						processingDialog = null;
					}
				}
			}
		});
	}
}
