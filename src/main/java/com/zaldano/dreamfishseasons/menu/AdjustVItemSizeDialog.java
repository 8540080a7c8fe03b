/*
 * Builds a two-button confirmation dialog from a layout, applies the game font and shows it with
 * the caller's title, message, button labels and listener. Create an instance, then call show. A
 * click disables both buttons and then calls onCancel or onOk on the DialogNotificationListener
 * before dismissing. The back key is consumed, and dismissal drops the inflated view.
 */
package com.zaldano.dreamfishseasons.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class AdjustVItemSizeDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener 
{

	private Dialog dialog = null;
	private View view = null;
	private TextView titleText = null;
	private TextView messageText = null;
	private Button cancelButton = null;
	private Button okButton = null;
    private DialogNotificationListener dialogNotification = null;
	
	
	/**
	 * If the inflater or the inflated view is null, every field stays null and show displays
	 * nothing.
	 */
	public AdjustVItemSizeDialog()
	{
		LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
		
        if (inflater != null)
        {	
            view = inflater.inflate(R.layout.adjust_size_dialog, null);
            
            if(view != null)
            {
            	titleText = (TextView) view.findViewById(R.id.titleText);
            	messageText = (TextView) view.findViewById(R.id.messageText);
            	cancelButton = (Button) view.findViewById(R.id.noButton);
            	okButton = (Button) view.findViewById(R.id.yesButton);
            	
            	applyGameFont();
                
            	
                if (cancelButton != null)
                	cancelButton.setOnClickListener(this);
                if (okButton != null)
                	okButton.setOnClickListener(this);
                
                // The dialog is created only after the view is inflated and uses the Transparent
                // style.
                dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
                dialog.setOnDismissListener(this);
                dialog.setOnKeyListener(this);
            }
        }
    }
	
	private void applyGameFont()
	{
		GameUIManager gameUIManager = new GameUIManager();
		if(messageText != null)
			gameUIManager.setTypeFace(messageText);

		if(titleText != null)
			gameUIManager.setTypeFace(titleText);

		if(cancelButton != null)
			gameUIManager.setTypeFace(cancelButton);

		if(okButton != null)
			gameUIManager.setTypeFace(okButton);
	}
	
	 
	 /**
	    * @param message - Notification message to be displayed.
	    */
	    public void show(String titleMsg, String message, String cancelButtonStr, String okButtonStr, DialogNotificationListener dialogNotification)
		{ 
			
			// A null argument leaves that view's text as the layout set it.
			if (messageText != null && message != null)
				messageText.setText(message);

			if (cancelButton != null && cancelButtonStr != null)
            	cancelButton.setText(cancelButtonStr);
			
			if (okButton != null && okButtonStr != null)
            	okButton.setText(okButtonStr);
			
			if (titleText != null && titleMsg != null)
				titleText.setText(titleMsg);
			
			// Replaced on every call, so clicks go to the listener from the most recent show.
			this.dialogNotification = dialogNotification;
			
			
			// Scaling happens before setContentView, so the dialog shows the scaled view.
			ViewFactory.getInstance().scaleView(view);
			
			if(dialog != null)
			{
                dialog.setContentView(view);
            	dialog.show();
			}
			
		}


	@Override
	public void onDismiss(DialogInterface arg0) {
		// Nothing rebuilds the view, so calling show after dismissal has no layout to display.
		view = null;
	}


	@Override
	public void onClick(View view) {
		
		// The id stays 0 for a click on anything other than a Button, which matches neither case.
		int id = 0;
		
		if (view instanceof Button)
		{
			id = ((Button)view).getId();		
		}
		
		// Both buttons are disabled before dispatch to block a second tap. With no listener set,
		// they stay disabled and the dialog stays open.
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		
		switch(id)
		{
		case R.id.noButton:
			{
				if(dialogNotification != null)
				{
					dialogNotification.onCancel();
					// Dismissal happens only inside the listener check, after the callback
					// returns.
					dialog.dismiss();
				}
				break;
			}
		case R.id.yesButton:
			{
				if(dialogNotification != null)
				{
					dialogNotification.onOk();
					dialog.dismiss();
				}
				break;
			}
		}	
	}


	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		
		// Returning true consumes the back key. Any other key returns false and gets the dialog's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
          return true;
        }
        
		return false;
	}
}
