/*
 * Runs a reusable single-line text-entry dialog. The constructor inflates the layout, styles the
 * buttons and wires the click and dismiss listeners once. show(...) fills in the heading, text and
 * labels, locks the game's other operations and opens the dialog. A click disables all three
 * buttons and reports the current text to the stored listener through onOk or onCancel, while the
 * close button cancels the dialog. Every dismissal sends the text to onDismiss, re-enables
 * operations for the neighbor view or the main game, and re-enables the buttons.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.InputDialogNotificationListener;

public class FreeInputDialogPopup extends TapFishPopUp implements View.OnClickListener {

	private Dialog inputDialog = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private Button closeButton = null;
	private EditText editText = null;
	private TextView heading = null;
	/**
	 * These public flags are reset to false by each show call and set by onClick, so they describe
	 * only the current showing.
	 */
	public boolean isOkPressed = false;
	public boolean isCancelPressed = false;
	/**
	 * This listener is replaced on each show call and may be null, in which case clicks and
	 * dismissal notify nobody.
	 */
	private InputDialogNotificationListener notification = null;

	
	
	/**
	 * This listener runs on every way the dialog closes, including hide() and the close button. It
	 * undoes the lock that show(...) placed.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (notification != null) {
				notification.onDismiss(editText.getText().toString());
			}
			// This picks which set of operations to re-enable. While the neighbor view is showing,
			// only neighbor operations come back, not all game operations.
			if (SocialManager.getInstance().neighborShowing)
				SocialManager.getInstance().EnableNeighborOperations();
			else
				TapFishActivity.getActivity().EnableAllOperations();
			// onClick leaves the buttons disabled, so they are re-enabled here for the next time
			// this dialog is used.
			okButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);
			PopUpManager.getInstance().removeFromMap(InputDialogPopup.class);
		}
	};

	public FreeInputDialogPopup() {

		// The constructor needs both BaseActivity's context and the TapFishActivity instance to be
		// available already.
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(com.zaldano.dreamfishseasons.R.layout.free_input_popup,
				(ViewGroup) TapFishActivity.getActivity().findViewById(com.zaldano.dreamfishseasons.R.layout.game));

		okButton = (Button) view.findViewById(com.zaldano.dreamfishseasons.R.id.okButton);
		cancelButton = (Button) view.findViewById(com.zaldano.dreamfishseasons.R.id.cancelButton);
		closeButton = (Button) view.findViewById(com.zaldano.dreamfishseasons.R.id.input_popup_closeBtn);
		editText = (EditText) view.findViewById(com.zaldano.dreamfishseasons.R.id.editText);
		heading = (TextView) view.findViewById(com.zaldano.dreamfishseasons.R.id.heading);

		editText.setSingleLine();
		
		new GameUIManager().setStandardButton(okButton, com.zaldano.dreamfishseasons.R.layout.button_pressed);
		new GameUIManager().setStandardButton(cancelButton, com.zaldano.dreamfishseasons.R.layout.button_pressed);
		new GameUIManager().setTypeFace(heading, 0);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The dialog is built once here and reused by every show call, so state from the previous
		// showing must be reset in show.
		inputDialog = new Dialog(BaseActivity.getContext(), com.zaldano.dreamfishseasons.R.style.Transparent);
		inputDialog.setContentView(view);
		inputDialog.setOnDismissListener(onDismissListener);
	}

	
	
	public void show(String message, String withExistingInput, String okButtonText, String cancelButtonText, boolean showOkButton,
			boolean showCancelButton, InputDialogNotificationListener notification) {

		TapFishUtil.callSystemGCAndFinalization();
		if (view != null) {
			okButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);
			isOkPressed = false;
			isCancelPressed = false;
			TapFishActivity.getActivity().DisableAllOperations();

			heading.setText(message);
			// String concatenation turns a null withExistingInput into the text "null" rather than
			// an empty field.
			editText.setText(""+ withExistingInput);
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
			// INVISIBLE hides a button but keeps its space, so the layout does not shift when only
			// one button is offered.
			okButton.setVisibility(showOkButton ? View.VISIBLE : View.INVISIBLE);
			cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.INVISIBLE);
			this.notification = notification;

			inputDialog.show();
			PopUpManager.getInstance().isInputDialogPopupShowing = true;

		}
	}

	/**
	 * The no-argument show does nothing; the dialog opens only through the parameterized overload.
	 */
	@Override
	public void show() {

	}

	@Override
	public void hide() {
		// cancel() dismisses the dialog, which triggers onDismissListener and therefore
		// notification.onDismiss.
		inputDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		// The cast assumes that only the three Buttons registered in the constructor call this
		// method.
		int id = ((Button) v).getId();
		String inputText = editText.getText().toString();
		// All buttons are disabled before dispatch, so a second tap cannot fire another callback.
		// They stay disabled until show or a dismissal re-enables them.
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		closeButton.setEnabled(false);
		switch (id) {
		case com.zaldano.dreamfishseasons.R.id.okButton:
			isOkPressed = true;
			if (notification != null)
				notification.onOk(inputText);
			break;
		case com.zaldano.dreamfishseasons.R.id.cancelButton:
			isCancelPressed = true;
			if (notification != null)
				notification.onCancel(inputText);
			break;
		case com.zaldano.dreamfishseasons.R.id.input_popup_closeBtn:
			hide();
			break;
		}
	}

	public static void onDestroy() {
	}
}
