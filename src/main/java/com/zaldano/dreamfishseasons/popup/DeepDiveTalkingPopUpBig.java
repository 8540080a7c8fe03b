/*
 * Larger speech-bubble PopupWindow with a title, a message and an optional button. show disables
 * all activity operations before filling the texts, sizing the window and showing it at the given
 * coordinates. The click listener goes only on the button, so tapping the bubble itself does
 * nothing. hide dismisses the window and removes this class from PopUpManager's map. Unlike the
 * smaller popup, only null button text hides the button.
 */
package com.zaldano.dreamfishseasons.popup;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class DeepDiveTalkingPopUpBig extends TapFishPopUp {

	private View view = null;
	private PopupWindow talkingPopUp = null;

	private Button yesButton = null;

	private TextView messageText = null;

	private TextView titleText = null;

	public DeepDiveTalkingPopUpBig() {

		view = ViewFactory.getInstance().getView(R.layout.event4_startpopup_big);

		titleText = (TextView) view.findViewById(R.id.textView1);
		messageText = (TextView) view.findViewById(R.id.textView2);
		yesButton = (Button) view.findViewById(R.id.button1);

		talkingPopUp = new PopupWindow(view);

	}

	@Override
	public void show() {

	}

	public void show(int x, int y, int width, int height, String msg1,
			String msg2, String yesButtonText, View.OnClickListener okBtnClickListener) {

		// Operations are disabled before the bubble appears.
		TapFishActivity.getActivity().DisableAllOperations();
		if (msg1 != null) {
			titleText.setText(msg1);
			titleText.setVisibility(View.VISIBLE);
		}

		if (msg2 != null) {
			messageText.setText(msg2);
			messageText.setVisibility(View.VISIBLE);
		}

		// Only null hides the button; an empty string shows a blank button.
		if (yesButtonText == null) {
			yesButton.setVisibility(View.INVISIBLE);

		} else {
			yesButton.setText(yesButtonText);
			yesButton.setVisibility(View.VISIBLE);
		}

		new GameUIManager().setTypeFace(messageText, Typeface.NORMAL);
		new GameUIManager().setTypeFace(titleText, Typeface.NORMAL);

		talkingPopUp.setWidth(width);
		talkingPopUp.setHeight(height);

		Button parentView = (Button) (TapFishActivity.getActivity()
				.findViewById(R.id.info));

		talkingPopUp.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);

		yesButton.setOnClickListener(okBtnClickListener);
	}

	@Override
	public void hide() {
		if (talkingPopUp != null) {
			talkingPopUp.dismiss();
			view = null;
		}

		// The map entry is removed even when there is no window to dismiss.
		PopUpManager.getInstance().removeFromMap(
				DeepDiveTalkingPopUpBig.class);
	}

	public Button getOkButton() {
		return yesButton;
	}

	public PopupWindow getTalkingPopUp() {
		return talkingPopUp;
	}

	/**
	 * show, hide and getTalkingPopUp then work on the replacement window.
	 */
	public void setTalkingPopUp(PopupWindow talkingPopUp) {
		this.talkingPopUp = talkingPopUp;
	}

}
