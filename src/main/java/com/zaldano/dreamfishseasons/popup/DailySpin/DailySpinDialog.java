/*
 * Builds and shows a modal reward popup for the daily spin, with a congratulation heading, a
 * winning line, a move-to-tank line, an optional reward image and up to two buttons. The
 * constructor inflates the layout and creates the Dialog; show() fills it, and rebuilds it first
 * if hide() has released it. Button taps and the dismissal are forwarded to a
 * DailySpinDialogListener. The popup stays open after OK or Cancel until hide() is called, and
 * menu, search and back keys are swallowed.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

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
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class DailySpinDialog implements View.OnClickListener {

	/**
	 * View references filled by initDialog(); hide() or the dismiss listener null them again, so
	 * they are only usable between building and dismissal.
	 */
	private TextView congratHeading = null, winningHeading = null,movetotankHeading=null;
	private ImageView rewardImage = null;
	private Button okButton = null, cancelButton = null;
	private LayoutInflater inflater = null;
	private View view = null;
	private Dialog dialog = null;
	/**
	 * Set only by show() when it is given a non-null listener, so passing null keeps the earlier
	 * listener.
	 */
	private DailySpinDialogListener dialogNotification = null;

	// Swallows the menu, search and back keys so the dialog can't be dismissed with them
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_BACK)) {

				return true;
			}

			return false;
		}
	};
	/**
	 * Notifies the listener first, then drops the view references and the listener unless a newer
	 * dialog has been built since. The Dialog
	 * object itself is only released by hide().
	 */
	DialogInterface.OnDismissListener dismisslistner = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dialogNotification != null) {
				dialogNotification.onDismiss();
			}
			if (DailySpinDialog.this.dialog != null && dialog != DailySpinDialog.this.dialog) {
				return;
			}
			congratHeading = null;
			winningHeading = null;
			movetotankHeading=null;
			rewardImage = null;
			okButton = null;
			cancelButton = null;
			inflater = null;
			view = null;
			dialogNotification = null;
		}
	};

	private DailySpinDialog() {

		initDialog();
	}

	/**
	 * Not a singleton: each call builds a new dialog with its layout already inflated, so callers
	 * must keep the returned instance to hide it later.
	 */
	public static DailySpinDialog getInstance() {

		return new DailySpinDialog();
	}

	private void initDialog() {
		inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dailyspindialog, null);

		congratHeading = (TextView) view.findViewById(R.id.congratHeading);
		winningHeading = (TextView) view.findViewById(R.id.winningHeading);
		movetotankHeading=(TextView) view.findViewById(R.id.movetotank);

		rewardImage = (ImageView) view.findViewById(R.id.rewardImage);

		okButton = (Button) view.findViewById(R.id.okButton);
		cancelButton = (Button) view.findViewById(R.id.cancelButton);

		// Setting font family Name
		congratHeading.setTypeface(new GameUIManager().getFontTypeFace());
		congratHeading.setTextSize(20);

		winningHeading.setTypeface(new GameUIManager().getFontTypeFace());
		winningHeading.setTextSize(16);
		
		movetotankHeading.setTypeface(new GameUIManager().getFontTypeFace());
		movetotankHeading.setTextSize(16);

		new GameUIManager().setStandardButton(cancelButton,
				R.layout.button_pressed);

		new GameUIManager().setStandardButton(okButton,
				R.layout.button_pressed);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The key and dismiss listeners are attached to every Dialog built here, so a dialog
		// rebuilt after hide() behaves the same as the first one.
		dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		dialog.setContentView(view);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnDismissListener(dismisslistner);
	}

	public void show(String congrat, String winning,String movetotankText, String oktext,
			String cancelText, boolean showImage, boolean showOk,
			boolean showCancel, Bitmap bitmap,
			DailySpinDialogListener listener) {
		TapFishUtil.callSystemGCAndFinalization();

		// hide() nulls dialog, so a later show() on the same instance inflates a fresh layout and
		// dialog before the fields below are used.
		if (dialog == null) {
			initDialog();
		}
		if (listener != null) {

			dialogNotification = listener;
		}

		congratHeading.setText(congrat);
		winningHeading.setText(winning);
		movetotankHeading.setText(movetotankText);

		// The image view is hidden when no bitmap is given or showImage is false; otherwise the
		// bitmap replaces whatever the view held.
		if (bitmap != null && showImage) {
			rewardImage.setImageBitmap(bitmap);
		} else {
			rewardImage.setVisibility(View.GONE);
		}

		okButton.setVisibility(showOk ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

		okButton.setText(oktext);
		cancelButton.setText(cancelText);

		dialog.show();
	}

	/**
	 * Both buttons are disabled before dispatch so that a second tap cannot fire a callback twice.
	 * OK and Cancel leave the dialog open and pass this instance to the listener so that it can
	 * call hide(). Any other id, including 0 for a view that is not a Button, hides the dialog at
	 * once.
	 */
	@Override
	public void onClick(View v) {
		int id = 0;

		if (v instanceof Button) {
			id = ((Button) v).getId();
		}

		okButton.setEnabled(false);
		cancelButton.setEnabled(false);

		switch (id) {

		case R.id.okButton:
			if (dialogNotification != null) {
				dialogNotification.onOk(this);
			}
			break;

		case R.id.cancelButton:
			if (dialogNotification != null) {
				dialogNotification.onCancel(this);
			}
			break;

		case R.id.dialog_yes_closeBtn:

			break;

		default:
			hide();
			break;
		}

	}

	/**
	 * Clears the button texts and the reward bitmap, then cancels the dialog, which leads to the
	 * dismiss listener. It then drops the dialog so the next show() rebuilds it. A second call
	 * does nothing because dialog is already null.
	 */
	public void hide() {
		if (dialog != null) {
			if (okButton != null) {
				okButton.setText("");
			}
			if (cancelButton != null) {
				cancelButton.setText("");
			}
			if (rewardImage != null) {
				rewardImage.setImageBitmap(null);
				rewardImage = null;
			}
			dialog.cancel();

			view = null;
			inflater = null;
			dialog = null;
		}
	}

	/**
	 * Returns false after hide(), because the dialog reference is gone by then.
	 */
	public boolean getisDialogShowing() {
		boolean isshowing = false;
		if (dialog != null) {
			isshowing = dialog.isShowing();
		}
		return isshowing;
	}

	public static void onDestroy() {
	}

}
