/*
 * Builds the accept-invite popup once, in the constructor: it inflates the layout, wraps it in a
 * transparent dialog, scales it and wires the buttons. show(Callable) then displays it on demand.
 * Submit passes the typed inviter ID to InviteOthersManager and closes the popup only when that
 * call returns true. Close and cancel just hide it, and help opens the help page. On every
 * dismissal, onDismiss clears the popup manager's open flag and its entry for this class, then
 * runs the callback given to show.
 */
package com.zaldano.dreamfishseasons.inviteothers.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.popup.TapFishPopUp;

import java.util.concurrent.Callable;

/**
 * Popup where the player enters an inviter ID to accept an invitation.
 */
public class AcceptInviteUI extends TapFishPopUp implements
		View.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Set by show(Callable) and run in onDismiss; when it is null, dismissal only resets the popup
	 * manager.
	 */
	private Callable<Void> onDismissCallback;
	private LayoutInflater layoutInflater = null;
	String playerId = null;
	private View view = null;
	private Dialog acceptInviteDialog = null;
	private Button closeButton = null;
	private Button submitButton = null;
	private Button cancelButton = null;
	private TextView headerText = null;
	private TextView descriptionText = null;
	private TextView inviteIdText = null;
	private EditText inviterIdEditText = null;
	private Button acceptInviteHelpBtn=null;
	
	/**
	 * AcceptInviteUI constructor. 
	 */
	
	public AcceptInviteUI() {
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.acceptinviteui, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.tapfishgame));
		acceptInviteDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		// The content gets fixed 800 by 480 layout params before scaleView is applied to the view.
		acceptInviteDialog.setContentView(view, new RelativeLayout.LayoutParams(800, 480));
		// With this object as the dismiss listener, closing through close, cancel or a successful
		// submit all reach onDismiss.
		acceptInviteDialog.setOnDismissListener(this);
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
		
		closeButton = (Button) view.findViewById(R.id.acceptInviteUICloseButton);
		submitButton = (Button) view.findViewById(R.id.acceptInviteUISubmitInviteBtn);
		cancelButton = (Button) view.findViewById(R.id.acceptInviteUICancelBtn);
		headerText = (TextView) view.findViewById(R.id.acceptInviteUIHeaderText);
		descriptionText = (TextView) view.findViewById(R.id.acceptInviteUIDescriptionTxt);
		inviteIdText = (TextView) view.findViewById(R.id.acceptInviteUIInviteIdTxt);
		inviterIdEditText = (EditText) view.findViewById(R.id.acceptInviteUIInviteIdEdt);
		acceptInviteHelpBtn = (Button) view.findViewById(R.id.acceptInviteUIHelpButton);
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		acceptInviteHelpBtn.setOnClickListener(this);	
		// The game typeface goes on the submit and cancel buttons and three text views; the edit
		// field and the close and help buttons keep their default.
		GameUIManager uiManager = new GameUIManager();
		uiManager.setTypeFace(submitButton);
		uiManager.setTypeFace(cancelButton);
		uiManager.setTypeFace(headerText);
		uiManager.setTypeFace(descriptionText);
		uiManager.setTypeFace(inviteIdText);
		
	}

	@Override
	public void hide() {
		// The isShowing check means hiding a popup that is already closed does not dismiss it
		// again.
		if(acceptInviteDialog.isShowing()){
			acceptInviteDialog.dismiss();
		}
	}

	public void show(Callable<Void> onDismissCallback) {
		// The callback is stored before showing, so it is in place for the coming dismissal; a
		// later show call replaces it.
		this.onDismissCallback = onDismissCallback;
		acceptInviteDialog.show();
	}
	
	/**
	 * This Method will be called when the help button is clicked
	 */
	
	private void showHelp(){
		
		// The help page address is the configured base URL followed by a fixed path.
		String helpUrl = new StringBuilder().append(GapiConfig.getInstance().getM_TapFish_Base_URL()).append("/help/inviteFeatureInfo.html").toString();
		TapFishHelp.getInstance().show(helpUrl,"Invite Help");
	}
	

	/**
	 * This Method will be called when the dialog is dismissed; marks the popup as closed and runs the dismiss callback.
	 */
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Done on every dismissal, so the popup manager's state is reset however the dialog was
		// closed.
		PopUpManager.getInstance().isPopupOpened = false;
		PopUpManager.getInstance().removeFromMap(AcceptInviteUI.class);
		if(onDismissCallback != null) {
			try {
				// An exception from the callback is logged and not rethrown, so the dismissal
				// still completes.
				onDismissCallback.call();
			} catch (Exception e) {
				GapiLog.e(getClass().getName(), e);
			}
		}
		
	}
	
	/**
	 * This Method will be called when users clicks on any of the buttons.
	 */

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		      case R.id.acceptInviteUICloseButton:
			    this.hide();
			    break;		
		     case R.id.acceptInviteUISubmitInviteBtn:
			    // The text is sent as typed, without trimming; an empty field is sent as an empty
			    // string.
			    String inviterID = inviterIdEditText.getText().toString();
			    // When sendInvitationAcceptAck returns false the popup stays open, so the player
			    // can edit the ID and submit again.
			    if(InviteOthersManager.getInstance().sendInvitationAcceptAck(inviterID)){
			    	this.hide();
				acceptInviteDialog.dismiss();
			  }
			 break;
		   case R.id.acceptInviteUICancelBtn:
			   this.hide();
			   break;
		
		  case R.id.acceptInviteUIHelpButton:
			  showHelp();
			  break;
		}

	}

	@Override
	public void show() {
	}

}
