/*
 * Shows a yes/no confirmation dialog for a submarine sprite and acts on the answer. The
 * constructor inflates the layout, looks up the buttons and texts, styles them and wraps them in a
 * transparent Dialog, which showConfirmationPopUp then displays. Yes closes the dialog and the
 * deep-dive talking popups, stops ApSalar under TapFishActivity, and calls submarine.downloadItems
 * with the ticket count. No and the back key close the dialog instead. They make the submarine
 * tappable and animated again and re-enable touch on the current tank's clam layer.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.popup.FishPopup;

public class SubMarinePopUp {
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private Dialog confirmationDialog = null;
	private Button yesButton = null;
	private Button noButton = null;
	private TextView messageText = null;
	private TextView titleText = null;
	/**
	 * Kept unchanged from the constructor and passed to submarine.downloadItems when Yes is
	 * pressed.
	 */
	private int ticketCount = 0;

	private TFSubMarineSprite submarine;

	public SubMarinePopUp(TFSubMarineSprite submarine, int tickCount) {
		this.submarine = submarine;
		this.ticketCount = tickCount;
		// Requires BaseActivity.getContext() to be non-null and an Activity, because it is cast to
		// Activity for the inflate root.
		layoutInflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.submarine_pop_up,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.tapfishgame));
		yesButton = (Button) view.findViewById(R.id.yesButton);
		noButton = (Button) view.findViewById(R.id.noButton);
		messageText = (TextView) view.findViewById(R.id.reviveFish_text);
		titleText = (TextView) view.findViewById(R.id.headingText);
		// The listener fields are set by instance initializers, which run before this constructor
		// body, so they are already non-null here.
		yesButton.setOnClickListener(yesButtonClickListener);
		noButton.setOnClickListener(noButtonClickListener);

		if (yesButton != null) {
			yesButton.setDrawingCacheEnabled(false);
		}
		if (noButton != null) {
			noButton.setDrawingCacheEnabled(false);
		}

		if (messageText != null) {
			messageText.setDrawingCacheEnabled(false);
		}
		if (titleText != null) {
			titleText.setDrawingCacheEnabled(false);
		}

		// Each GameUIManager call uses a new instance, so no styling state is shared between the
		// calls.
		new GameUIManager().setStandardButton(yesButton,
				R.layout.button_pressed);
		new GameUIManager()
				.setStandardButton(noButton, R.layout.button_pressed);
		new GameUIManager().setTypeFace(messageText, Typeface.NORMAL);
		new GameUIManager().setTypeFace(titleText, Typeface.NORMAL);
	
		// Back-key handling goes through onKeyListener so that cancelling restores the submarine
		// the same way No does.
		confirmationDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		confirmationDialog.setContentView(view);
		confirmationDialog.setOnKeyListener(onKeyListener);
	}

	public void showConfirmationPopUp() {
		confirmationDialog.show();
	}

	View.OnClickListener yesButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			// The dialog is cancelled first, so it is gone before popups are hidden and the
			// download starts.
			hideConfirmationDialog();
			if (BaseActivity.getContext() instanceof TapFishActivity) {
				ApSalarHandler.stopApSalar(BaseActivity.getContext());
				GapiLog.i("FLURRY", "stoping in tf with activity "
						+ BaseActivity.getContext());
			}
			PopUpManager.getInstance().hide(
					com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp.class);
			PopUpManager.getInstance().hide(
					DeepDiveTalkingPopUpBig.class);
			if (PopUpManager.getInstance().isFishPopupShowing) {
				FishPopup.getInstance().hide();
			}
			// Only this Yes path checks submarine for null; with no sprite, the popups still close
			// but nothing is downloaded.
			if (submarine != null) {
				submarine.downloadItems(ticketCount);
			}
		}
	};

	/**
	 * Declining does not start a download. It puts the submarine back into its idle, tappable
	 * state.
	 */
	View.OnClickListener noButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PopUpManager.getInstance().hide(
					com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp.class);
			PopUpManager.getInstance().hide(
					DeepDiveTalkingPopUpBig.class);
			hideConfirmationDialog();

			submarine.setTappable(true);
			submarine.randomAnimation();
			// Touch is switched on only when the tank has a clam layer and that layer currently
			// has touch disabled.
			if (TankManager.getInstance().getCurrentTank().getClamLayer() != null && !TankManager.getInstance().getCurrentTank().getClamLayer().isTouchEnabled() ) {
				TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
			}
		}

	};
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acts only on the back key's ACTION_DOWN, so a single press runs the restore once
			// rather than again on key-up. Unlike No, it leaves the talking popups as they are.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				hideConfirmationDialog();

				submarine.setTappable(true);
				submarine.randomAnimation();
				if (TankManager.getInstance().getCurrentTank().getClamLayer() != null && !TankManager.getInstance().getCurrentTank().getClamLayer().isTouchEnabled() ) {
					TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
				}
			}
			// Returning true for every key marks each one as handled, so the Dialog's own back-key
			// cancel never runs.
			return true;
		}
	};

	/**
	 * Cancels the dialog and drops this object's view reference. The Dialog keeps its own content
	 * view.
	 */
	public void hideConfirmationDialog() {
		confirmationDialog.cancel();
		view = null;
	}
}
