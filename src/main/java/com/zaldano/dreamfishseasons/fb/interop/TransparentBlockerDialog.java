/*
 * Wraps one dialog showing a single text line that the user cannot cancel. show() displays it,
 * show(String) sets the text first and then displays it, and hide() cancels it. Callers reach it
 * only through getInstance, which returns the shared instance.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;

/**
 * Process-wide input blocker. It is built in getInstance from BaseActivity.getContext(),
 * and built again when that context changes.
 */
public class TransparentBlockerDialog {
	
	private static TransparentBlockerDialog transparentDialog = null;
	
	private Dialog invisibleDialog = null;
	
	private TextView downloadingText = null;
	
	private View view = null;
	
	private LayoutInflater layoutInflater = null;
	
	private Context context = null;
	/**
	 * ondismiss listener
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			
		}
	};
	
	private TransparentBlockerDialog() {
		context = BaseActivity.getContext();
		invisibleDialog = new Dialog(context, R.style.Transparent_no_animation);
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.download_view, null);
		invisibleDialog.setContentView(view);
		// With cancelable off, Back and outside touches do not close it, so hide() is the only way
		// shown here to remove it.
		invisibleDialog.setCancelable(false);
		invisibleDialog.setOnDismissListener(onDismissListener);
		downloadingText = (TextView)view.findViewById(R.id.TextView01);
		new GameUIManager().setTypeFace(downloadingText);
		
	}
	
	
	private void setText(String msg) {
		if (downloadingText != null) {
			downloadingText.setText(msg);
		}
	}
	
	public static TransparentBlockerDialog getInstance() {
		// The compare is by reference, so only the identical Context object reuses the instance.
		// Any other object, even one for the same screen, makes a new dialog, and the old one is
		// not hidden here.
		if (transparentDialog == null || transparentDialog.context != BaseActivity.getContext()) {
			transparentDialog = new TransparentBlockerDialog();
		}
		return transparentDialog;
	}
	
	public void show() {
		if (invisibleDialog != null) {
			// A dialog already on screen is cancelled and shown again, so repeated calls leave one
			// visible dialog rather than stacking.
			if (invisibleDialog.isShowing())
				hide();
			invisibleDialog.show();
		}
	}
	public void show(String msg) {
		setText(msg);
		if (invisibleDialog != null) {
			if (invisibleDialog.isShowing())
				hide();
			invisibleDialog.show();
		}
	}
	
	public void hide() {
		if (invisibleDialog != null) {
			// cancel() dismisses the dialog and runs the dismiss listener set in the constructor,
			// which does nothing. No cancel listener is set.
			invisibleDialog.cancel();
		}
	}
}
