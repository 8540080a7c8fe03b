/*
 * Shows a splash image in a non-cancelable dialog that each instance builds once from the
 * folkloresplash layout. getInstance creates the instance lazily. dismiss and destroyAllObjects
 * both cancel the dialog and clear the static instance, so the next getInstance inflates a new
 * view and dialog.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class FolkloreSplash {

	private static FolkloreSplash instance = null;
	public Dialog optionMenuDialog = null;
	private View splashView = null;

	protected FolkloreSplash() {
		// BaseActivity's context must be an Activity for this cast to succeed, and the dialog is
		// tied to that context.
		Activity act = (Activity) (BaseActivity.getContext());
		LayoutInflater inflater = (LayoutInflater) (act).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		splashView = inflater.inflate(R.layout.folkloresplash, null);
		TapFishUtil.callSystemGCAndFinalization();
		optionMenuDialog = new Dialog(BaseActivity.getContext(), R.style.preview);
		optionMenuDialog.setCancelable(false);
		optionMenuDialog.setContentView(splashView);
	}

	public static FolkloreSplash getInstance() {
		if (instance == null) {
			instance = new FolkloreSplash();
		}
		return instance;
	}

	public void show() {
		// A dialog that is already showing is cancelled before being shown again, and the image is
		// rescaled each time it appears.
		if (optionMenuDialog.isShowing()) {
			optionMenuDialog.cancel();
		}
		optionMenuDialog.show();
		ViewFactory.getInstance().scaleView(splashView.findViewById(R.id.folkloresplashimage));
	}

	public static void destroyAllObjects() {
		if (instance != null) {
			instance.optionMenuDialog.cancel();
			instance.optionMenuDialog = null;
			instance.splashView = null;
			instance = null;
		}
	}

	public void dismiss() {
		instance = null;
		splashView = null;
		if (optionMenuDialog != null) {
			optionMenuDialog.cancel();
			optionMenuDialog = null;
		}
	}

}
