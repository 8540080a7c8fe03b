/*
 * Shows a modal message dialog whose text and up to three action buttons come from the store
 * controller's current user message model. The constructor inflates and binds every view once, and
 * it makes this object the click and key listener. show() fills in the text, reveals only the
 * button rows whose data passes checkButtonDataOk, and posts the dialog's display to the main
 * looper. A button tap that passes the redirect check dismisses the dialog and navigates, while
 * the close button goes through hide(). Dismissal saves the message hash, refreshes the menu glow,
 * nulls every view field and unregisters the popup, so an instance cannot be shown again once
 * dismissed.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.model.UserMessageButtonModel;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.store.StoreController;

public class NewUserMessagePopUp extends TapFishPopUp implements View.OnClickListener, android.content.DialogInterface.OnKeyListener 
{	
	private TextView messageText = null;
	
	private RelativeLayout messageMainUI = null;
	
	private TextView firstEventTextView = null ;
	private TextView secondEventTextView = null;
	private TextView thirdEventTextView = null;
	private TextView mainTitleTextView = null;
	
	private Button button1 = null;
	private Button button2 = null;
	private Button button3 = null;
	
	private Button closeButton = null;
	
	/**
	 * Container for the three button rows; show() hides it only when the message has no buttons.
	 */
	private RelativeLayout mainButtonLayout = null;
	private RelativeLayout buttonLayout1 = null;
	private RelativeLayout buttonLayout2 = null;
	private RelativeLayout buttonLayout3 = null;
	
	private View view = null;
	
	/**
	 * Set in the constructor and nulled by the dismiss listener; later callbacks check it to tell
	 * whether the popup is still alive.
	 */
	private Dialog newUserMessageDialog = null;
	
	public NewUserMessagePopUp()
	{
	
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.new_user_message,null);
		
		messageText = (TextView) view.findViewById(R.id.newUserMessageText);
		
		button1 = (Button) view.findViewById(R.id.Button1);	
		firstEventTextView = (TextView) view.findViewById(R.id.TextView1);

		button2 = (Button) view.findViewById(R.id.Button2);
		secondEventTextView = (TextView) view.findViewById(R.id.TextView2);
		
		button3 = (Button) view.findViewById(R.id.Button3);
		thirdEventTextView = (TextView) view.findViewById(R.id.TextView3);
		
		mainTitleTextView	= (TextView)view.findViewById(R.id.newsMessageTitle);

		mainButtonLayout = (RelativeLayout) view.findViewById(R.id.mainButtonRelativeLayout);
		buttonLayout1 = (RelativeLayout) view.findViewById(R.id.buttonRelativeLayout1);
		buttonLayout2 = (RelativeLayout) view.findViewById(R.id.buttonRelativeLayout2);
		buttonLayout3 = (RelativeLayout) view.findViewById(R.id.buttonRelativeLayout3);
		
		messageMainUI = (RelativeLayout) view.findViewById(R.id.mainMessageUI);
		
		closeButton = (Button) view.findViewById(R.id.new_user_message_closeBtn);
		
		// All four buttons share onClick, which tells them apart by view id.
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		new GameUIManager().setTypeGoButtonFace(button1,0);
		new GameUIManager().setTypeGoButtonFace(button2,0);
		new GameUIManager().setTypeGoButtonFace(button3,0);
		
		new GameUIManager().setTypeFace(messageText, 0);
		new GameUIManager().setTypeFace(firstEventTextView,0);
		new GameUIManager().setTypeFace(secondEventTextView,0);
		new GameUIManager().setTypeFace(thirdEventTextView,0);
		new GameUIManager().setTypeFace(mainTitleTextView,0);
		
		
		final ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
		
		// The dismiss listener does all cleanup, and the key listener handles the back key while
		// the dialog has focus.
		newUserMessageDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		newUserMessageDialog.setContentView(view);	
		newUserMessageDialog.setOnDismissListener(dismissListener);
		newUserMessageDialog.setOnKeyListener(this);
	}
	
	
	
	
	/**
	 * Runs on every dismissal path (close button, hide() and successful button taps) and is the
	 * single place that releases the popup.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			TapFishUtil.storeUserMessageHashInPref();
			TapFishActivity.getActivity().checkMenuButtonToGlow();
			
			
			// After this point any call to show() on this instance would fail, because the views
			// it writes to are gone.
			messageText = null;
			messageMainUI = null;
			firstEventTextView = null ;
			secondEventTextView = null;
			thirdEventTextView = null;
			button1 = null;
			button2 = null;
			button3 = null;
			closeButton = null;
			mainButtonLayout = null;
			buttonLayout1 = null;
			buttonLayout2 = null;
			buttonLayout3 = null;
			view = null;
			newUserMessageDialog  = null;
			
			// Unregisters the popup so PopUpManager can create a fresh instance the next time.
			PopUpManager.getInstance().removeFromMap(NewUserMessagePopUp.class);
		}
	};




	@Override
	public void show()
	{
		TapFishUtil.callSystemGCAndFinalization();
		
		messageText.setText(StoreController.getInstance().userMessageModel.getMessage());
		messageText.bringToFront();
		
		// Every row starts hidden so each case below only has to reveal the rows it uses.
		mainButtonLayout.setVisibility(View.GONE);
		buttonLayout1.setVisibility(View.GONE);
		buttonLayout2.setVisibility(View.GONE);
		buttonLayout3.setVisibility(View.GONE);
		
		// The count picks which rows may appear, and each row is still gated by checkButtonDataOk.
		// For example, with a count of 2 and a second button whose itemId is -1, only the first
		// row shows. Counts outside 0 to 3 return early, so the dialog is never shown.
		switch (StoreController.getInstance().userMessageModel.numberOfButtons()) 
		{
			case 0:
				
				// Without buttons the message area takes the full width
				final RelativeLayout.LayoutParams cparam = 	(RelativeLayout.LayoutParams)messageMainUI.getLayoutParams();
				cparam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				messageMainUI.setLayoutParams(cparam);
				
				mainButtonLayout.setVisibility(View.GONE);
				break;
			
			case 1:
				mainButtonLayout.setVisibility(View.VISIBLE);
				
				// If the data check fails, the container stays visible but this row stays hidden.
				if(checkButtonDataOk(0))
				{
					firstEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(0).getMessage());
					buttonLayout1.setVisibility(View.VISIBLE);
				}
				buttonLayout2.setVisibility(View.GONE);
				buttonLayout3.setVisibility(View.GONE);	
				break;
				
			case 2:
				mainButtonLayout.setVisibility(View.VISIBLE);
				
				if(checkButtonDataOk(0))
				{
					firstEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(0).getMessage());
					buttonLayout1.setVisibility(View.VISIBLE);
				}
				
				if(checkButtonDataOk(1))
				{
					secondEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(1).getMessage());
					buttonLayout2.setVisibility(View.VISIBLE);
				}
				
				buttonLayout3.setVisibility(View.GONE);
				break;
				
			case 3:
				mainButtonLayout.setVisibility(View.VISIBLE);
				
				if(checkButtonDataOk(0))
				{
					buttonLayout1.setVisibility(View.VISIBLE);
					firstEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(0).getMessage());
				}
				
				if(checkButtonDataOk(1))
				{
					buttonLayout2.setVisibility(View.VISIBLE);
					secondEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(1).getMessage());
				}
				
				if(checkButtonDataOk(2))
				{
					buttonLayout3.setVisibility(View.VISIBLE);
					thirdEventTextView.setText(StoreController.getInstance().userMessageModel.getButtonAt(2).getMessage());
				}
				
				
				break;
			default:
				return;
		}
		
		// Showing is deferred to the main thread, and the null check covers a dismissal that lands
		// before the posted task runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {				
			@Override
			public void run() 
			{				
				if (newUserMessageDialog != null) 
					newUserMessageDialog.show();				
			}
		});	
	}
	
	@Override
	public void hide() 
	{
		//This method will trigger dismiss listener of the dialog
		newUserMessageDialog.dismiss();
		// The close event is logged after dismissal; the call is static, so the nulled fields do
		// not matter here.
		FlurryHandler.logFlurryEventUserMessageCloseButtonPressed();
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive after dismissal are ignored, because the dismiss listener has nulled
		// the dialog.
		if((v != null) && (newUserMessageDialog != null))
		{
			switch(v.getId())
			{
				case R.id.Button1:
					// Disabling the button before the check blocks repeat taps; if the redirect
					// check fails, the dialog stays open and this button stays unclickable.
					button1.setClickable(false);
					if(TapFishUtil.canRedirectToUserMessage(0)){
						// Dismissing first runs the cleanup listener, then the event is logged and
						// the navigation UI for button index 0 opens.
						newUserMessageDialog.dismiss();
					FlurryHandler.logFlurryEventUserMessageGoButtonPressed(0);
					TapFishUtil.showUserMessageNavigationUI(0);
					}
					break;
					
				case R.id.Button2:
					button2.setClickable(false);
					if(TapFishUtil.canRedirectToUserMessage(1)){
						newUserMessageDialog.dismiss();
					FlurryHandler.logFlurryEventUserMessageGoButtonPressed(1);
					TapFishUtil.showUserMessageNavigationUI(1);
					}
					break;
					
				case R.id.Button3:
					button3.setClickable(false);
					if(TapFishUtil.canRedirectToUserMessage(2)){
						newUserMessageDialog.dismiss();
					FlurryHandler.logFlurryEventUserMessageGoButtonPressed(2);
					TapFishUtil.showUserMessageNavigationUI(2);
					}
					break;
					
				case R.id.new_user_message_closeBtn:
					if (newUserMessageDialog != null)
						hide();
					break;
			}
		}
	}
	
	/**
	 * Returns true only when a button model exists, its catId and itemId are both not -1, and its
	 * store name is non-null and non-empty. For example, catId 4, itemId 12 and store name ""
	 * gives false.
	 */
	private boolean checkButtonDataOk(int messageButtonNumber)
	{
		boolean retValue = false;
		UserMessageButtonModel model = StoreController.getInstance().userMessageModel.getButtonAt(messageButtonNumber);
		
		if(model != null)
		{
			retValue = (model.getCatId() != -1)? true:false;
			
			if(retValue)
				retValue = (model.getItemId() != -1)? true:false;
			
			if(model.getStoreName() != null)
			{
				if(retValue)
				{
					// An empty store name, in any letter case, fails the check.
					retValue = (model.getStoreName().equalsIgnoreCase(""))? false:true;
				}
			}
			else
			{
				// A null store name fails the check even when both ids are valid.
				retValue = false;
			}
		}
		
		return retValue;
	}

	/**
	 * A back key press is consumed and logged as a close, but the dialog is not dismissed; the
	 * key-up of back and every other key return false and pass through.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		boolean returnValue = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				FlurryHandler.logFlurryEventUserMessageCloseButtonPressed();

				returnValue = true;
			}
		}
		return returnValue;
	}
	
	
}
