/*
 * Reusable modal text-input dialog whose result goes to an InputDialogNotificationListener. The
 * constructor inflates and styles the view once and wires all listeners; each show(...) call
 * resets button state and the pressed flags, disables game operations, fills the heading, initial
 * text, optional length limit and button labels, stores the listener and marks the popup as
 * showing in PopUpManager. A button click disables all three buttons and passes the typed text to
 * onOk or onCancel without closing the dialog; only the close button or hide() cancels it. On
 * dismissal the listener gets onDismiss with the text, operations are re-enabled for the neighbor
 * view or the game, and the popup is removed from PopUpManager's map.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.InputDialogNotificationListener;

@SuppressWarnings("static-access")
public class InputDialogPopup extends TapFishPopUp implements View.OnClickListener {
	
	private Dialog inputDialog = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private Button closeButton = null;
	private EditText editText = null;
	/**
	 * Static, so the flag is shared by every instance; show() resets it to false.
	 */
	public static boolean isOkPressed = false;
	private TextView heading = null;
	public boolean isCancelPressed = false;
	private InputDialogNotificationListener notification = null;
	
	public InputDialogPopup(){
    	layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = layoutInflater.inflate(R.layout.input_popup, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
	    okButton = (Button) view.findViewById(R.id.okButton);
	    cancelButton = (Button) view.findViewById(R.id.cancelButton);
	    closeButton = (Button) view.findViewById(R.id.input_popup_closeBtn);
	    editText = (EditText) view.findViewById(R.id.editText);
	    heading = (TextView) view.findViewById(R.id.heading);
	    
	    new GameUIManager().setStandardButton(okButton, R.layout.button_pressed);
	    new GameUIManager().setStandardButton(cancelButton, R.layout.button_pressed);
	    new GameUIManager().setTypeFace(heading,0);
	    
	    okButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	    closeButton.setOnClickListener(this);
	    
	    inputDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
	    inputDialog.setContentView(view);
	    
	    inputDialog.setOnDismissListener(onDismissListener);
    }
	
	public void show(String message,String withExistingInput,String okButtonText,String cancelButtonText,boolean showOkButton,boolean showCancelButton,InputDialogNotificationListener notification,int LimitSize){
		TapFishUtil.callSystemGCAndFinalization();
		if(view != null){
			okButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);
			isOkPressed = false;
			isCancelPressed = false;
			
			TapFishActivity.getActivity().DisableAllOperations();
			
			heading.setText(message);
			// String concatenation turns a null input into the text "null".
			editText.setText(""+withExistingInput);
			
			// A limit of 0 or less leaves the EditText's current filters as they are, so a limit
			// set by an earlier show() on this instance still applies.
			if (LimitSize>0){
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] =  new InputFilter.LengthFilter(LimitSize);
				editText.setFilters(FilterArray);
			}
			
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
			
			// INVISIBLE hides a button but keeps its space, so the layout does not shift.
			okButton.setVisibility(showOkButton ? View.VISIBLE : View.INVISIBLE);
			cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.INVISIBLE);
			
			this.notification = notification;
			
			inputDialog.show();
			// Set only after the dialog is shown; the dismiss listener removes this class from
			// PopUpManager's map.
			PopUpManager.getInstance().isInputDialogPopupShowing = true;
			
		}
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		inputDialog.cancel();
	}

	public static void onDestroy() {
		
	}

	@Override
	public void onClick(View v) {
		int id = ((Button) v).getId();
		String inputText = editText.getText().toString();
		// All buttons are disabled on any click, which blocks repeated clicks; they are enabled
		// again by the next show() or by dismissal.
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		closeButton.setEnabled(false);
        switch (id) {
        	case R.id.okButton:
        		isOkPressed = true;
        		if(notification != null){
        			notification.onOk(inputText);
        		}
        		break;
            case R.id.cancelButton:
            	isCancelPressed = true; 
            	if(notification != null){
        			notification.onCancel(inputText);
        		}
            	break;
            case R.id.input_popup_closeBtn:
            	hide();
            	break;
		}
	}
	
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        	if(notification != null){
    			notification.onDismiss(editText.getText().toString());
    		}
        	// While a neighbor view is open, only neighbor operations are restored instead of all
        	// game operations.
        	if(SocialManager.getInstance().neighborShowing){
        		SocialManager.getInstance().EnableNeighborOperations();
        	}else{
        		TapFishActivity.getActivity().EnableAllOperations();
        	}
    		okButton.setEnabled(true);
    		cancelButton.setEnabled(true);
    		closeButton.setEnabled(true);
        	PopUpManager.getInstance().removeFromMap(InputDialogPopup.class);
        }
    };
}
