/*
 * Shows a dialog offering to send an invite by SMS or email, and counts the invites sent. The
 * constructor builds the dialog once and reads two persisted counters, and show() fills in the
 * texts and opens it. Each send button first asks for confirmation through DialogManager, then
 * launches the messaging or email app and dismisses the dialog. It then increments either the
 * Facebook-competition counter or the general invite counter, depending on the isFbInvite flag
 * passed to show(). Every dismissal of the dialog runs the callback passed to the constructor.
 */
package com.zaldano.dreamfishseasons.inviteothers.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;

import java.util.concurrent.Callable;

public class SendInviteUI implements View.OnClickListener,DialogInterface.OnDismissListener{

	private LayoutInflater	layoutInflater	= null;
	private View			view			= null;
	private Dialog			sendInviteDialog			= null;
	private Button			closeBtn		= null;
	private Button			smsBtn			= null;
	private Button			mailBtn			= null;
	private TextView		descTV			= null;
	private TextView		headerTV		= null;
	private Button			helpBtn			= null;
	String smsBody = null;
	String headerText = null;
	String emailTitle=null;
	String emailBody=null;
	String descriptionText = null;
	String helpUrl         = null;
	/**
	 * Called from onDismiss each time the dialog closes, not when it opens.
	 */
	private Callable<Void>           onDismissCallback;
	/**
	 * Loaded from preferences in the constructor and written back after each increment, so totals
	 * carry over between instances.
	 */
	private int invitesInviteCounter = 0;
	private int fbInvitesCounter = 0;
	private TFSharedPreferences prefs = null;
	/**
	 * Chooses which counter and analytics events a send updates; it is overwritten by each show
	 * call.
	 */
	private boolean isFbInvite = false;
	
	public SendInviteUI(Callable<Void> onStartCallback) {		
		onDismissCallback = onStartCallback;
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		view = layoutInflater.inflate(R.layout.sendinviteui,(ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.tapfishgame));		
		sendInviteDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		// The content is laid out at 800 by 480 and then handed to ViewFactory for scaling.
		sendInviteDialog.setContentView(view,new RelativeLayout.LayoutParams(800,480));	
		// Registers this object so that every dismiss, whether from the close button, a send or
		// the dialog itself, reaches onDismiss and the callback.
		sendInviteDialog.setOnDismissListener(this);
		ViewFactory.getInstance().scaleView(view);
		closeBtn = (Button)view.findViewById(R.id.sendInviteUICloseButton); 
		smsBtn = (Button)view.findViewById(R.id.sendInviteUISmsButton);
		mailBtn = (Button)view.findViewById(R.id.sendInviteUIMailButton);
		descTV = (TextView)view.findViewById(R.id.sendInviteUIDescriptionText);
		headerTV = (TextView)view.findViewById(R.id.sendInviteUIHeaderText);
		helpBtn = (Button)view.findViewById(R.id.sendInviteUIHelpButton);			
		mailBtn.setOnClickListener(this);	
		smsBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		
		prefs = TFPreferencesManager.getDefaultSharedPreferences();
		invitesInviteCounter = prefs.getInteger("invitesInviteCounter", 0);
		fbInvitesCounter = prefs.getInteger("fbInvitesCounter", 0);
		
		// Only the two send buttons and the two text views get the game font; the close and help
		// buttons keep their default.
		new GameUIManager().setTypeFace(smsBtn, 0);
		new GameUIManager().setTypeFace(mailBtn, 0);
		new GameUIManager().setTypeFace(descTV, 0);
		new GameUIManager().setTypeFace(headerTV, 0);

	}	
	
	public void show(String headerText,String descriptionText,String smsBody,String emailTitle,String emailBody,String helpUrl,boolean isFbInvite ) {
		
		this.headerText = headerText;
		this.smsBody = smsBody;
		this.emailBody = emailBody;
		this.emailTitle = emailTitle;
		this.descriptionText = descriptionText;
		this.helpUrl = helpUrl;
		this.isFbInvite = isFbInvite;
		
		// showHelp builds its own address from the base URL, so this field only decides whether
		// the help button is hidden.
		if(this.helpUrl==null && helpBtn!=null){
			helpBtn.setVisibility(View.GONE);
	    }
		
		if(headerTV!=null){
			headerTV.setText(headerText);
		}
		
		// A null description leaves the existing text in place, whereas the header is set even
		// when null.
		if(descriptionText!=null){
			descTV.setText(descriptionText);
		}
		
		sendInviteDialog.show();
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.sendInviteUIMailButton:
			 sendEmail();
		     break;

		case R.id.sendInviteUISmsButton:
			 sendSms();
		     break;

		case R.id.sendInviteUICloseButton:
	    	 // Dismissing fires onDismiss, which runs the constructor's callback.
	    	 if(sendInviteDialog!=null && sendInviteDialog.isShowing()){
	    	    sendInviteDialog.dismiss();
	     	 }
		     break;
		case R.id.sendInviteUIHelpButton :
			 showHelp();
		default:break;
		}
	}
	/**
	 * Any SIM state other than absent, such as unknown or locked, counts as having a SIM.
	 */
	private boolean hasSim(){
		TelephonyManager tm = (TelephonyManager)BaseActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return TelephonyManager.SIM_STATE_ABSENT!=tm.getSimState();
	}
	
	private void sendSms() {
		
		DialogManager.getInstance().show("DreamFish wants to open the messaging app. Do you want to proceed?", null, "Yes", "No", true, true, new DialogNotificationListener() {

			@Override
			public void onOk() {
			
				boolean hasSim = hasSim();
								
				if(hasSim){
					try{
						  // An smsto URI with no number opens the messaging app's compose screen,
						  // and the prepared text travels in the sms_body extra.
						  String uri = "smsto:"; 
						  Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse(uri));
						  it.putExtra("sms_body", smsBody);
						  TapFishActivity.getActivity().startActivity(it);
						  
					}catch (Exception e) {
						// A failure to start the messaging app is logged and reported with a
						// message taken from the configuration by id.
						GapiLog.e(getClass().getName(), e);
						String alertMessage = GapiConfig.getInstance().getMsgById("send_invite_sms_app_open_error");
						DialogManager.getInstance().show(alertMessage, null, "Ok", "", true, false, new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onClose() {
							
								
							}
							
							@Override
							public void onCancel() {
								DialogManager.getInstance().hide();
								sendInviteDialog.dismiss();
							}

							@Override
							public void onDismiss() {
								 sendInviteDialog.dismiss();
							}
						});
					}
					if(isFbInvite){
						
						// The field is incremented and then stored, e.g. a saved 3 becomes 4 both
						// in memory and under "fbInvitesCounter", and the new total is logged.
						fbInvitesCounter = fbInvitesCounter+1;
						prefs.putInteger("fbInvitesCounter", fbInvitesCounter);
						GVSEventLogHandler.logUserFbInviteCount(fbInvitesCounter);
						
						// Appending an empty string converts the event id to the String the Flurry
						// call takes.
						String eventId = FbCompetitionController.getInstance().getEventId()+"";
						String eventName = FbCompetitionController.getInstance().getEventName();
						FlurryHandler.logFlurryf6InvitePressed(eventId, eventName);
					}else{
						invitesInviteCounter =	invitesInviteCounter+1;
						prefs.putInteger("invitesInviteCounter", invitesInviteCounter);
						GVSEventLogHandler.logUserInvitesInviteCount(invitesInviteCounter);
						FlurryHandler.logFlurryInviteSMS();
					}
				}else{
					DialogNotificationListener dialogNotificationListener = new DialogNotificationAdapter() {
						
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
						}
						
						@Override
						public void onClose() {
							DialogManager.getInstance().hide();
						}
					};
					DialogManager.getInstance().show("You must have a SIM card in your phone to send an SMS", "No SIM card found", "OK", null, true, false, dialogNotificationListener);
				}
				// Reached on both the SIM and no-SIM branches: the confirmation is hidden and the
				// invite dialog dismissed, which also fires the dismiss callback.
				DialogManager.getInstance().hide();
				sendInviteDialog.dismiss();
			}
			
			@Override
			public void onClose() {
				DialogManager.getInstance().hide();
				sendInviteDialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
				sendInviteDialog.dismiss();
			}

			@Override
			public void onDismiss() {
				 sendInviteDialog.dismiss();
			}
		});
		
	}
	
	
	private void sendEmail() {
		
		DialogManager.getInstance().show("DreamFish wants to open the email app. Do you want to proceed?", null, "Yes", "No", true, true, new DialogNotificationListener() {

			@Override
			public void onOk() {
			
				  // ACTION_SEND carries the subject and the HTML body converted by Html.fromHtml,
				  // typed text/html. Wrapping it in a chooser shows the app picker each time.
				  Intent mailIntent = new  Intent(Intent.ACTION_SEND);
	        	  mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
	        	  mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
	        	  mailIntent.setType("text/html");
	        	  TapFishActivity.getActivity().startActivity(Intent.createChooser(mailIntent,"Send Email"));
				  
				  // The confirmation is closed and the invite dialog dismissed before counting;
				  // the dismissal runs the constructor's callback.
				  DialogManager.getInstance().hide();
				  sendInviteDialog.dismiss();
				  
				  if(isFbInvite){
						fbInvitesCounter = fbInvitesCounter+1;
						prefs.putInteger("fbInvitesCounter", fbInvitesCounter);
						GVSEventLogHandler.logUserFbInviteCount(fbInvitesCounter);
						
						String eventId = FbCompetitionController.getInstance().getEventId()+"";
						String eventName = FbCompetitionController.getInstance().getEventName();
						FlurryHandler.logFlurryf6InvitePressed(eventId, eventName);
					}else{
						// The general counter follows the same increment-and-store pattern as the
						// Facebook one, logging the email event rather than the SMS one.
						invitesInviteCounter =	invitesInviteCounter+1;
						prefs.putInteger("invitesInviteCounter", invitesInviteCounter);
						GVSEventLogHandler.logUserInvitesInviteCount(invitesInviteCounter);
						
						FlurryHandler.logFlurryInviteEmail();
					}
			}
			
			@Override
			public void onClose() {
				DialogManager.getInstance().hide();
				sendInviteDialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
				sendInviteDialog.dismiss();
			}

			@Override
			public void onDismiss() {
				 sendInviteDialog.dismiss();
			}
		});
	}

	private void showHelp(){
		// A fixed help page under the configured base URL; this local variable shadows the helpUrl
		// field.
		String helpUrl = GapiConfig.getInstance().getM_TapFish_Base_URL()+"/help/inviteFeatureInfo.html";
		TapFishHelp.getInstance().show(helpUrl, "Invite Help");
	}

	
	public void onDismiss(DialogInterface dialog) {
		// Exceptions from the callback are logged and swallowed, so they do not propagate out of
		// the dialog's dismiss handling.
		try{
			onDismissCallback.call();
		}catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
		}
	}

}
