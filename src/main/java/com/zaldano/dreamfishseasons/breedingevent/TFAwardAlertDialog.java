/*
 * Builds a reusable modal dialog with a heading, two text lines, an optional image and OK/Cancel
 * buttons, and forwards the user's choice to a DialogNotificationListener. The constructor
 * inflates and styles the views once, and show() refills them for each use. A click disables both
 * buttons before notifying the listener, and show() enables them again. Dismissal, whether from
 * hide() or elsewhere, clears the texts and image and then calls the listener's onDismiss.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

public class TFAwardAlertDialog implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener 
{
	private View view = null;
	private Dialog dialog = null;
	private LayoutInflater inflater = null;

	private Button okButton = null;
	private Button cancelButton = null;
	private TextView heading = null;
	private TextView firstLineText = null;
	private TextView secondLineText = null;
	private ImageView rewardImage = null;

	/**
	 * Replaced on each show() and never cleared, so a later dismissal still reaches the listener
	 * from the most recent show().
	 */
	private DialogNotificationListener listener = null;

	public TFAwardAlertDialog() 
	{
		inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tfaward_alert, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
		okButton = (Button) view.findViewById(R.id.okButton);
		cancelButton = (Button) view.findViewById(R.id.cancelButton);
		heading = (TextView) view.findViewById(R.id.congratHeading);
		firstLineText = (TextView) view.findViewById(R.id.winningHeading);
		secondLineText = (TextView) view.findViewById(R.id.movetotank);
		rewardImage = (ImageView) view.findViewById(R.id.rewardImage);

		// These null checks only guard the drawing-cache calls; the typeface, listener and show()
		// calls that follow assume every view exists in the layout.
		if (okButton != null)
			okButton.setDrawingCacheEnabled(false);
		if (cancelButton != null)
			cancelButton.setDrawingCacheEnabled(false);
		if (heading != null)
			heading.setDrawingCacheEnabled(false);
		if (firstLineText != null)
			firstLineText.setDrawingCacheEnabled(false);
		if (secondLineText != null)
			secondLineText.setDrawingCacheEnabled(false);
		if (rewardImage != null)
			rewardImage.setDrawingCacheEnabled(false);

		new GameUIManager().setTypeFace(heading, 20);
		new GameUIManager().setTypeFace(firstLineText, 16);
		new GameUIManager().setTypeFace(secondLineText, 16);

		new GameUIManager().setStandardButton(cancelButton, R.layout.button_pressed);
		new GameUIManager().setStandardButton(okButton, R.layout.button_pressed);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
		dialog.setContentView(view);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);

	}

	/**
	 * Each bool sets its view to VISIBLE or GONE, so a hidden button takes no space in the layout.
	 */
	public void show(String headerMsg, String firstLine, String secondLine, String okText, boolean showOkButton, String cancelText,
			boolean showCancelButton, Bitmap bmp, boolean showImage, DialogNotificationListener listener) 
	{
		TapFishUtil.callSystemGCAndFinalization();
		this.listener = listener;
		// Re-enables the buttons, which onClick disabled when the dialog was last used.
		actionOnUI(true);
		heading.setText(headerMsg);
		firstLineText.setText(firstLine);
		secondLineText.setText(secondLine);
		okButton.setText(okText);
		cancelButton.setText(cancelText);
		rewardImage.setVisibility(showImage ? View.VISIBLE : View.GONE);
		okButton.setVisibility(showOkButton ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
		// Cleared first so a missing or recycled bitmap never leaves the previous reward image
		// showing.
		rewardImage.setImageBitmap(null);
		if (bmp != null && !bmp.isRecycled())
			rewardImage.setImageBitmap(bmp);
		dialog.show();
	}

	/**
	 * Called from onDismiss so the next show() starts from empty views.
	 */
	private void resetDialog() 
	{
		heading.setText("");
		firstLineText.setText("");
		secondLineText.setText("");
		rewardImage.setImageBitmap(null);

		okButton.setText("");
		cancelButton.setText("");
	}
	
	private void actionOnUI(boolean enable) {
		okButton.setEnabled(enable);
		cancelButton.setEnabled(enable);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		// Both buttons are disabled before the callback, so a second tap cannot fire onOk or
		// onCancel twice; only an unknown view id enables them again.
		actionOnUI(false);
		switch (id) {
		case R.id.okButton:
			if (listener != null)
				listener.onOk();
			break;
		case R.id.cancelButton:
			if (listener != null)
				listener.onCancel();
			break;
		default:
			actionOnUI(true);
			break;
		}
	}

	/**
	 * Dialog.cancel() also dismisses, so onDismiss runs and resets the views.
	 */
	public void hide() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	// Swallow menu, search and back keys so they don't close the dialog
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) 
	{
		resetDialog();
		if (listener != null)
			listener.onDismiss();
	}

}
