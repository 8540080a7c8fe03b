/*
 * Speech-bubble PopupWindow placed at given screen coordinates, with an optional title, message
 * and yes button. The constructor builds the views and the window once. show fills the texts,
 * sizes the window, shows it at the position it is given and installs one click listener on both
 * the content view and the button. hide removes the content listener, dismisses the window and
 * clears the view reference, which the next show restores.
 */
package com.zaldano.dreamfishseasons.popup;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class DeepDiveTalkingPopUp extends TapFishPopUp {

	private View view = null;
	private PopupWindow talkingPopUp = null;

	private Button yesButton = null;

	private TextView messageText = null;

	private TextView titleText = null;

	private RelativeLayout layout;

	public DeepDiveTalkingPopUp() {

		view = ViewFactory.getInstance().getView(R.layout.event4_startpopup);

		titleText = (TextView) view.findViewById(R.id.textView1);
		messageText = (TextView) view.findViewById(R.id.textView2);
		yesButton = (Button) view.findViewById(R.id.button1);
		layout = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		talkingPopUp = new PopupWindow(view);

	}

	@Override
	public void show() {

	}

	public void show(int x, int y, int width, int height, String msg1,
			String msg2, String yesButtonText, View.OnClickListener newOnClickListener) {

		// A null message leaves the previous text and visibility unchanged.
		if (msg1 != null) {
			titleText.setText(msg1);
			titleText.setVisibility(View.VISIBLE);
		}

		if (msg2 != null) {
			messageText.setText(msg2);
			messageText.setVisibility(View.VISIBLE);
		}

		// Null or empty button text hides the button and collapses its container, so the container
		// takes no space.
		if (yesButtonText == null || yesButtonText.equals("")) {
			yesButton.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.GONE);

		} else {
			yesButton.setText(yesButtonText);
			yesButton.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
		}

		new GameUIManager().setTypeFace(messageText, Typeface.NORMAL);
		new GameUIManager().setTypeFace(titleText, Typeface.NORMAL);

		talkingPopUp.setWidth(width);
		talkingPopUp.setHeight(height);

		// The info button only supplies the window to attach to; with NO_GRAVITY the bubble is
		// placed by x and y.
		Button parentView = (Button) (TapFishActivity.getActivity()
				.findViewById(R.id.info));

		talkingPopUp.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);

		// Restores the reference that hide set to null, so a later hide acts again.
		view = talkingPopUp.getContentView();
		view.setOnClickListener(newOnClickListener);
		yesButton.setOnClickListener(newOnClickListener);
		
	}

	@Override
	public void hide() {
		// The view is null after hide, so a second hide does nothing until the next show.
		if (talkingPopUp != null && view != null) {
			view.setOnClickListener(null);
			talkingPopUp.dismiss();
			view = null;
		}
	}

	public Button getOkButton() {
		return yesButton;
	}

}
