/*
 * Shows one app-wide reward popup for the free spin, with three headings, an optional image and up
 * to two buttons. getInstance builds it once from BaseActivity's context, and onDestroy drops the
 * static reference so a later call rebuilds it. Each show fills the texts, image and buttons and
 * routes taps to the given listener. Dismissing notifies that listener and clears labels and
 * bitmap. Back presses cannot close it.
 */
package com.zaldano.dreamfishseasons.spinforfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class SpinForFreeAwardDialog implements View.OnClickListener {
	/**
	 * Shared instance, kept until onDestroy sets it back to null.
	 */
	private static SpinForFreeAwardDialog rewardDialog = null;
	private TextView congratHeading = null;
	private TextView winningHeading = null;
	private TextView movetotankHeading = null;
	private ImageView rewardImage = null;
	private Button okButton = null, cancelButton = null;
	private LayoutInflater inflater = null;
	private View view = null;
	private Dialog dialog = null;
	/**
	 * Listener for the current popup; a later show that passes null keeps this one.
	 */
	private SpinForFreeDialogListener dialogNotification = null;

	// Swallows the back key so the dialog cannot be dismissed with it
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {

			boolean consumedEvent = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// Only the down event is consumed; the matching up event returns false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					consumedEvent = true;
				}
			}
			return consumedEvent;
		};
	};
	/**
	 * Runs whenever the dialog is dismissed or cancelled, hide included; it drops the shown bitmap
	 * and re-enables the buttons that onClick disabled.
	 */
	DialogInterface.OnDismissListener dismisslistner = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			if (dialogNotification != null) {

				dialogNotification.onDismiss();
			}
			if (okButton != null) {

				okButton.setText("");
			}
			if (cancelButton != null) {

				cancelButton.setText("");
			}
			if (rewardImage != null) {

				rewardImage.setImageBitmap(null);
			}
			okButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	};

	private SpinForFreeAwardDialog() {

		initDialog();
	}

	public static SpinForFreeAwardDialog getInstance() {

		if (rewardDialog == null) {

			rewardDialog = new SpinForFreeAwardDialog();
		}
		return rewardDialog;
	}

	/**
	 * Applies the game font (size 20 for the congratulation line, 16 for the other two) and the
	 * pressed-button style. It wraps the view in a Transparent-style Dialog. Every view field used
	 * by show is set here.
	 */
	private void initDialog() {

		inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(
				com.zaldano.dreamfishseasons.R.layout.dailyspindialog,
				null);
		congratHeading = (TextView) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.congratHeading);
		winningHeading = (TextView) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.winningHeading);
		movetotankHeading = (TextView) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.movetotank);
		rewardImage = (ImageView) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.rewardImage);
		okButton = (Button) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.okButton);
		cancelButton = (Button) view
				.findViewById(com.zaldano.dreamfishseasons.R.id.cancelButton);
		congratHeading.setTypeface(new GameUIManager().getFontTypeFace());
		congratHeading.setTextSize(20);
		winningHeading.setTypeface(new GameUIManager().getFontTypeFace());
		winningHeading.setTextSize(16);
		movetotankHeading.setTypeface(new GameUIManager().getFontTypeFace());
		movetotankHeading.setTextSize(16);
		new GameUIManager().setStandardButton(cancelButton,
				com.zaldano.dreamfishseasons.R.layout.button_pressed);
		new GameUIManager().setStandardButton(okButton,
				com.zaldano.dreamfishseasons.R.layout.button_pressed);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		dialog = new Dialog(BaseActivity.getContext(),
				com.zaldano.dreamfishseasons.R.style.Transparent);
		dialog.setContentView(view);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnDismissListener(dismisslistner);
	}

	public void show(String congrat, String winning, String movetotanktext,
			String oktext, String cancelText, boolean showImage,
			boolean showOk, boolean showCancel, Bitmap bitmap,
			SpinForFreeDialogListener Listener) {
		TapFishUtil.callSystemGCAndFinalization();
		if (dialog == null) {

			initDialog();

		}
		// Needed because the previous onClick left both buttons disabled.
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);
		if (Listener != null) {

			dialogNotification = Listener;
		}
		congratHeading.setText(congrat);
		winningHeading.setText(winning);
		movetotankHeading.setText(movetotanktext);
		// With showImage false the bitmap argument is ignored and the image takes no space.
		if (showImage) {

			rewardImage.setVisibility(View.VISIBLE);
			rewardImage.setImageBitmap(bitmap);
		} else {

			rewardImage.setVisibility(View.GONE);
		}
		okButton.setVisibility(showOk == true ? View.VISIBLE : View.GONE);
		cancelButton
				.setVisibility(showCancel == true ? View.VISIBLE : View.GONE);
		okButton.setText(oktext);
		cancelButton.setText(cancelText);
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		int id = 0;
		if (v instanceof Button) {
			id = ((Button) v).getId();
		}
		// Disabling first stops a second tap from firing a callback again; dismiss or the next
		// show enables them.
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		// A view that is not a Button keeps id 0 and falls to default, which hides the dialog. The
		// ok and cancel branches leave it open.
		switch (id) {
		case com.zaldano.dreamfishseasons.R.id.okButton:
			dialogNotification.onOk();
			break;
		case com.zaldano.dreamfishseasons.R.id.cancelButton:

			dialogNotification.onCancel();
			break;
		case com.zaldano.dreamfishseasons.R.id.dialog_yes_closeBtn:
			break;
		default:

			hide();
			break;
		}
	}

	/**
	 * Dialog.cancel also dismisses, so the dismiss listener runs and onDismiss reaches the
	 * listener.
	 */
	public void hide() {

		if (dialog != null) {

			dialog.cancel();
		}
	}

	/**
	 * False when no dialog has been built.
	 */
	public boolean getisDialogShowing() {

		boolean isshowing = false;

		if (dialog != null) {

			isshowing = dialog.isShowing();
		}
		return isshowing;
	}

	/**
	 * Clears only the static reference; the next getInstance builds a fresh dialog from the
	 * current BaseActivity context.
	 */
	public static void onDestroy() {

		rewardDialog = null;
	}
}
