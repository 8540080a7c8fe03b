/*
 * Shows a single-button notice dialog with a title, a scrollable message and an image, all
 * inflated from one layout and styled with the game font. show fills in the text. For an event
 * popup it sets the tf_icon image; otherwise it pushes the scroll area down by a top margin. It
 * also stores the caller's click listener. Pressing the action button detaches its own listener,
 * forwards the click to the caller and then dismisses. The back key is consumed.
 */
package com.zaldano.dreamfishseasons.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class DFForcefullRestoreDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener 
{

	private Dialog dialog = null;
	private View view = null;
    private TextView titleText = null;
	private TextView messageText = null;
	private ScrollView TextScroll = null;
	private Button actionButton = null;
	private ImageView gameImageView = null;
	private View.OnClickListener onClickListener = null;

	
	
	/**
	 * If inflation fails, the dialog stays null and show displays nothing.
	 */
	public DFForcefullRestoreDialog()
	{
		LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
		
        if (inflater != null)
        {	
            view = inflater.inflate(R.layout.forcefull_restore_dialog, null);
            
            if(view != null)
            {
           	 	titleText = (TextView)view.findViewById(R.id.titleText);
           	 	TextScroll = (ScrollView)view.findViewById(R.id.ScrollView01);
           	 	messageText = (TextView)view.findViewById(R.id.messageText);
           	 	actionButton = (Button)view.findViewById(R.id.actionButton);
           	 	gameImageView = (ImageView)view.findViewById(R.id.gameImageView);
            	
            	applyGameFont();
                
            	
                // Only the action button is wired, so it is the only view that reaches onClick.
                if (actionButton != null)
                	actionButton.setOnClickListener(this);
               
                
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

		if(actionButton != null)
			gameUIManager.setTypeFace(actionButton);

	}
	
	 
	 /**
	    * @param message - Notification message to be displayed.
	    */
	    public void show(String titleMsg, String message, String cancelButtonStr, boolean isEventPopup, View.OnClickListener onClickListener)
		{ 
			
			if (messageText != null && message != null)
				messageText.setText(message);

			// The cancelButtonStr argument labels the single action button.
			if (actionButton != null && cancelButtonStr != null)
				actionButton.setText(cancelButtonStr);			
			
			if (titleText != null && titleMsg != null)
				titleText.setText(titleMsg);
			
			// Event popups show tf_icon and keep the default scroll position. Other popups keep
			// the layout's image and get a shifted message area.
			if(isEventPopup){
				gameImageView.setImageResource(R.drawable.tf_icon);
			}
			else
			{
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)TextScroll.getLayoutParams();
				// The margin is in pixels and is changed on the existing params object in place,
				// before scaleView and setContentView run.
				layoutParams.topMargin = 60;
			}
				
				
			// Replaced on every call, and may be null, in which case the click only dismisses.
			this.onClickListener = onClickListener;
			
			
			ViewFactory.getInstance().scaleView(view);
			
			if(dialog != null)
			{
                dialog.setContentView(view);
            	dialog.show();
			}
			
		}


	@Override
	public void onDismiss(DialogInterface arg0) {
		// Nothing rebuilds the view, so this instance cannot be shown again with its layout.
		view = null;
	}


	@Override
	public void onClick(View view) {
		
		// Detaching the button's listener makes further taps do nothing, so the caller's listener
		// runs at most once per instance.
		view.setOnClickListener(null);
		
		int id = view.getId();
		
		switch(id)
		{
			case R.id.actionButton:
			{
				if(onClickListener != null)
				{
					// The caller receives the action button itself as the clicked view.
					onClickListener.onClick(view);
					
				}
				// Unlike the two-button dialog, this dismisses whether or not a listener was
				// given.
				dialog.dismiss();
				break;
			}
		}	
	}


	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		
		// Returning true consumes the back key. Other keys return false and are handled by
		// default.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
          return true;
        }
        
		return false;
	}
}
