package com.zaldano.dreamfishseasons.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

/**
 * Singleton non-cancelable invisible dialog shown to block touches on the screen behind it.
 */
public class TransparentDialog {
	// instance of this dialog class
	private static TransparentDialog transparentDialog = null;
	// instance of dialog object
	private Dialog invisibleDialog = null;
	// context the current dialog object was created with
	private Context dialogContext = null;

	// Called the constructor to create the dialog
	private TransparentDialog() {
		createDialog();
	}

	// Creates the dialog with the context that is current at the time of the call.
	private void createDialog() {
		dialogContext = BaseActivity.getContext();
		invisibleDialog = new Dialog(dialogContext,
				R.style.TransparentDialog);
		invisibleDialog.setContentView(R.layout.invisible);
		// The back key cannot dismiss it; only hide() ends it.
		invisibleDialog.setCancelable(false);
		invisibleDialog.setOnDismissListener(onDismissListener);
	}
	
	// Returns an instance to this class which should be used to call any other
	// method
	public static TransparentDialog getInstance() {

		if (transparentDialog == null) {

			transparentDialog = new TransparentDialog();
		}

		return transparentDialog;

	}

	// Shows the invisible dialog box
	public void show() {
		TapFishUtil.callSystemGCAndFinalization();
		if (invisibleDialog == null || dialogContext != BaseActivity.getContext())
			createDialog();
		if (invisibleDialog != null)
			invisibleDialog.show();
	}

	/**
	 * Dismissal re-enables either the neighbor operations or all operations of TapFishActivity.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(SocialManager.getInstance().neighborShowing){
				SocialManager.getInstance().EnableNeighborOperations();
			}
			else{
				TapFishActivity.getActivity().EnableAllOperations();
			}

		}
	};

	// Hides the current dialog box
	public void hide() {
		if (invisibleDialog != null) {
			invisibleDialog.cancel();
			// After hide the dialog is null; the next show call creates a new one.
			invisibleDialog = null;
		}
	}


}
