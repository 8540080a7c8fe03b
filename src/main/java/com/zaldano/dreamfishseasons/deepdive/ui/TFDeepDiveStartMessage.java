/*
 * Builds and shows a modal welcome dialog for the active deep-dive event. When OK is clicked, it
 * drops the event's tutorial special item into the current tank if the event has no clams yet. The
 * constructor inflates and scales the layout and creates the Dialog. show then fills the text and
 * both images from TextureManager, and the click, dismiss and key callbacks close it. After
 * dismissal, onDestroy has cleared every view and bitmap reference, so a later show call loads
 * textures but displays nothing.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;

import java.util.ArrayList;

/**
 * One object serves as the click, dismiss and key listener, so all callbacks share the fields
 * below. The fields stay null if inflation fails, and most methods null-check them before use.
 */
public class TFDeepDiveStartMessage implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener{
	private Dialog dialog = null;
	private View view = null;
	private TextView messageText = null;
	private Button okButton = null;
	private ImageView bubbleImageView = null;
	private ImageView submarineImageView = null;
	
	/**
	 * Scaled textures fetched in show; onDestroy hands both back to TextureManager through
	 * unRegisterBitmap.
	 */
	private Bitmap messageBubbleBitmap = null;
	private Bitmap submarineBitmap = null;
	
	public TFDeepDiveStartMessage() {
		// Uses the shared BaseActivity context; with no inflater or no inflated view, dialog stays
		// null and show only loads textures.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		if( layoutInflater != null ) {
			view = layoutInflater.inflate(R.layout.deepdive_eventstart_message, null);
			
			if( view != null ) {
				ViewFactory viewFactory = ViewFactory.getInstance();
				viewFactory.scaleView(view);
				
				messageText = (TextView) view.findViewById(R.id.messageText);
				okButton	= (Button) view.findViewById(R.id.okButton);
				bubbleImageView = (ImageView) view.findViewById(R.id.bubbleImageView);
				submarineImageView = (ImageView) view.findViewById(R.id.submarineImageView);
				
				if( messageText != null ) {
					new GameUIManager().setTypeFace(messageText);
				}
				
				if( okButton != null ) {
					new GameUIManager().setTypeFace(okButton);
					okButton.setOnClickListener(this);
				}
				
				// Registers this object for dismiss and key events, which restore the button state
				// and swallow the listed system keys.
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				dialog.setOnDismissListener(this);
				dialog.setOnKeyListener(this);
				
				if( view != null ) {
					view.setDrawingCacheEnabled(false);
				}
				
				if( messageText != null ) {
					messageText.setDrawingCacheEnabled(false);
				}
				
				if( okButton != null ) {
					okButton.setDrawingCacheEnabled(false);
				}
				
				if( bubbleImageView != null ) {
					bubbleImageView.setDrawingCacheEnabled(false);
				}
				
				if( submarineImageView != null ) {
					submarineImageView.setDrawingCacheEnabled(false);
				}
			}
		}
	}
	
	/**
	 * The text is rebuilt on each call from the active event, whose cast assumes a DeepDiveEvent.
	 * An event named Reef gives "Welcome to the Reef ! Get ready...". With no handler or no active
	 * event the name is empty, leaving a doubled space before the "!".
	 */
	public void show() {
		if( messageText != null ) {
			String message = "Welcome to the ";
			String eventName = "";
			DeepDiveEvent deepDiveEvent = null;
			if( EventHandler.getInstance() != null ) {
				deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				
				if( deepDiveEvent != null ) {
					eventName = deepDiveEvent.getEventVirtualItem().getName();
				}
			}
			
			message = message + eventName + " ! Get ready to embark on a special mission! To start, find as many pearls as you can.";
			
			messageText.setText(message);
		}
		
		// Textures are looked up by name and scaled; a null or recycled result leaves that image
		// view empty instead of failing.
		messageBubbleBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("submarinespeechbubble"));
		if( bubbleImageView != null ) {
			if( messageBubbleBitmap != null && messageBubbleBitmap.isRecycled() == false ) {
				bubbleImageView.setImageBitmap(messageBubbleBitmap);
			}
		}
		
		submarineBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1"));
		if( submarineImageView != null ) {
			if( submarineBitmap != null && submarineBitmap.isRecycled() == false ) {
				submarineImageView.setImageBitmap(submarineBitmap);
			}
		}
		
		if( dialog != null ) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// OK is made unclickable so further taps do nothing until onDismiss re-enables it.
		hide();
		actionOnUi(false);
		EventHandler eventHandler = EventHandler.getInstance();
		if( eventHandler != null ) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventHandler.getActiveEvent();
			
			if( deepDiveEvent != null ) {
				// A null clam list skips the drop; only an empty list counts as having no clams.
				ArrayList<TFClam> clamList = deepDiveEvent.getCurrentClams();
				
				// No clams yet: drop the tutorial special item into the current tank
				if( clamList != null && clamList.size() == 0 ) {
					TankManager.getInstance().getCurrentTank().dropEventTutorialSpecialItem();
				}
			}
		}
		
		dialog.cancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Re-enables OK, then releases the views and bitmaps through onDestroy.
		actionOnUi(true);
		onDestroy();
	}
	
	private void hide() {
		if( dialog != null ) {
			dialog.dismiss();
		}
	}
	
	private void actionOnUi(boolean action) {
		if( okButton != null ) {
			okButton.setClickable(action);
		}
	}
	
	/**
	 * Returns both bitmaps to TextureManager after the view references are dropped; the instance
	 * cannot display again afterwards.
	 */
	private void onDestroy() {
		dialog = null;
		view = null;
		messageText = null;
		okButton	 = null;
		bubbleImageView = null;
		submarineImageView = null;
		TextureManager.getInstance().unRegisterBitmap(messageBubbleBitmap);
		TextureManager.getInstance().unRegisterBitmap(submarineBitmap);
		messageBubbleBitmap = null;
		submarineBitmap = null;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes only the key-down of Back, Menu and Search, so those keys cannot close the
		// dialog. Key-up events and all other keys return false and get default handling.
		if(((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)|| (keyCode == KeyEvent.KEYCODE_SEARCH) )
				&& (event.getAction()==KeyEvent.ACTION_DOWN)){
        	return true;
        }else{
        	return false;
        }
	}
}
