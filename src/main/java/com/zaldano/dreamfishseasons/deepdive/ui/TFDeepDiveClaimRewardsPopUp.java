/*
 * Shows a "good job" dialog with a heading and a reward message, then runs a caller-supplied
 * Callable once the dialog is dismissed. The constructor inflates the layout, hides the claim
 * text, reward image and reward layout, styles the texts and builds the dialog. Only if both the
 * inflater and the inflated view are non-null does it build a dialog. showClaimedPopUp fills the
 * two texts and shows the dialog, and the OK button cancels it. Because this object is the dismiss
 * listener, closing the dialog by any path leads to onDismiss, which calls the callback and logs
 * any exception it throws.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;

import java.util.concurrent.Callable;

public class TFDeepDiveClaimRewardsPopUp implements DialogInterface.OnDismissListener {

	private Dialog dialog = null;
	private View view = null;

	private Button okButton = null;
	private TextView successHeading = null;
	private TextView rewardText = null;
	private TextView claimText = null;
	private RelativeLayout rewardLayout = null;
	private ImageView rewardImageView = null;
	private Bitmap rewardLayoutBitmap = null;
	private Bitmap rewardBitmap = null;
	/**
	 * May be null, in which case dismissal runs nothing extra.
	 */
	private Callable<Void> onDismissCallback = null;

	public TFDeepDiveClaimRewardsPopUp(Callable<Void> onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.trainingevent_goodjob,
					(ViewGroup) ((Activity) BaseActivity.getContext())
							.findViewById(R.layout.game));
			if (view != null) {
				successHeading = (TextView) view
						.findViewById(R.id.successHeading);
				rewardText = (TextView) view.findViewById(R.id.rewardText);
				claimText = (TextView) view.findViewById(R.id.claimText);
				rewardLayout = (RelativeLayout) view
						.findViewById(R.id.rewardLayout);
				

				
				okButton = (Button) view.findViewById(R.id.okButton);
				rewardImageView = (ImageView) view
						.findViewById(R.id.rewardImageView);
				// Wired before the null checks below, so a layout without okButton would throw
				// here.
				okButton.setOnClickListener(okButtonListener);

				if (successHeading != null) {
					successHeading.setDrawingCacheEnabled(false);
				}
				if (rewardText != null) {
					rewardText.setDrawingCacheEnabled(false);
				}
				if (claimText != null) {
					claimText.setDrawingCacheEnabled(false);
				}
				if (rewardLayout != null) {
					rewardLayout.setDrawingCacheEnabled(false);
				}
				if (okButton != null) {
					okButton.setDrawingCacheEnabled(false);
				}
				if (rewardImageView != null) {
					rewardImageView.setDrawingCacheEnabled(false);
				}
				// Only the heading, the reward message and the OK button stay visible, because
				// these three views are hidden from the start.
				claimText.setVisibility(View.GONE);
				rewardImageView.setVisibility(View.GONE);
				rewardLayout.setVisibility(View.GONE);
				new GameUIManager().setTypeFace(successHeading,
						Typeface.NORMAL);
				new GameUIManager().setTypeFace(rewardText,
						Typeface.NORMAL);
				new GameUIManager().setTypeFace(claimText,
						Typeface.NORMAL);

				okButton.setTypeface(new GameUIManager()
						.getFontTypeFace(), Typeface.NORMAL);
				
				// Clears the image and background and passes both bitmap fields to
				// TextureManager.unRegisterBitmap before the dialog is first shown.
				rewardImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(rewardBitmap);
				rewardLayout.setBackgroundDrawable(null);
				TextureManager.getInstance().unRegisterBitmap(
						rewardLayoutBitmap);

				dialog = new Dialog(BaseActivity.getContext(),
						R.style.LigthGrey);
				dialog.setContentView(view);
				// Dialog.cancel ends in a dismiss, so the OK button and any other close path both
				// reach onDismiss.
				dialog.setOnDismissListener(this);
			}
		}

	}

	/**
	 * cancel leads to onDismiss, which runs the callback; view is dropped, but the dialog still
	 * holds its content.
	 */
	private void hide() {
		dialog.cancel();
		view = null;
	}

	View.OnClickListener okButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			hide();
		}
	};

	/**
	 * Relies on the constructor having built the dialog and found both text views; the texts are
	 * set before show so the dialog never appears with stale content.
	 */
	public void showClaimedPopUp(String heading, String rewardMessage) {
		successHeading.setText(heading);
		rewardText.setText(rewardMessage);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onDismissCallback != null) {
			
			// An exception from the callback is caught and logged under this class name, so
			// dismissal completes even when the callback fails.
			try {
				onDismissCallback.call();
			} catch (Exception e) {
				GapiLog.e(this.getClass().getName(), e);
			}
		}
	}
}
