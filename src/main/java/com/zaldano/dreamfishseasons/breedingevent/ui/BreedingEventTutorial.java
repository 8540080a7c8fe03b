/*
 * Shows the breeding event tutorial as a dialog that pages through a list of message strings with
 * Next, Back and Close buttons. show() inflates and scales the layout, loads a non-cached
 * background bitmap, builds the dialog and displays the first message. Every click first disables
 * all three buttons. Next and Back then move currentShowingIndex, recompute the labels and Back's
 * visibility in setVisibilities, and re-enable the buttons. Closing the dialog clears the
 * background, unregisters the bitmap and notifies the optional listener.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.util.ArrayList;

public class BreedingEventTutorial implements View.OnClickListener, DialogInterface.OnKeyListener,
		DialogInterface.OnDismissListener {

	private View view;
	private RelativeLayout background;
	private Bitmap background_bitmap;

	private LayoutInflater inflator;
	private Dialog tutorialDialog;

	private RelativeLayout nextButton;
	private TextView nextText;

	private RelativeLayout backButton;
	private TextView backText;

	private RelativeLayout closeButton;

	private TextView tutorialText;
	private TextView heading;

	private ArrayList<String> mTutorialMessages;

	/**
	 * A value of -1 means no message is set up yet. setVisibilities treats any negative value as
	 * the initial state and moves it to 0.
	 */
	private int currentShowingIndex = -1;
	/**
	 * True only while the last message is showing. It turns the Next label into Finish and makes a
	 * Next click close the dialog.
	 */
	private boolean finish = false;
	private DialogNotificationListener listener = null;

	private void initializeView() {

		inflator = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflator.inflate(R.layout.breedingevent_tutorial, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
		ViewFactory.getInstance().scaleView(view);

		background = (RelativeLayout) view.findViewById(R.id.breedingevent_bgtutorial);
		nextButton = (RelativeLayout) view.findViewById(R.id.breedingevent_tutorialnextbutton);
		backButton = (RelativeLayout) view.findViewById(R.id.breedingevent_tutorialbackbutton);
		closeButton = (RelativeLayout) view.findViewById(R.id.breedingevent_closebutton);

		// The bitmap must be loaded before the next line wraps it in a drawable.
		registerBitmaps();
		background.setBackgroundDrawable(new BitmapDrawable(background_bitmap));

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		heading = (TextView) view.findViewById(R.id.breedingevent_tutorialhead);
		nextText = (TextView) view.findViewById(R.id.breedingevent_tutorialnexttext);
		backText = (TextView) view.findViewById(R.id.breedingevent_tutorialbacktext);
		tutorialText = (TextView) view.findViewById(R.id.breedingevent_tutorialtext);

		heading.setText("Tutorial");
		nextText.setText("Next");
		backText.setText("Back");
		tutorialText.setText("");

		if (view != null) {
			view.setDrawingCacheEnabled(false);
		}
		if (background != null) {
			background.setDrawingCacheEnabled(false);
		}
		if (nextButton != null) {
			nextButton.setDrawingCacheEnabled(false);
		}
		if (backButton != null) {
			backButton.setDrawingCacheEnabled(false);
		}
		if (closeButton != null) {
			closeButton.setDrawingCacheEnabled(false);
		}
		if (heading != null) {
			heading.setDrawingCacheEnabled(false);
		}
		if (backText != null) {
			backText.setDrawingCacheEnabled(false);
		}

		if (nextText != null) {
			nextText.setDrawingCacheEnabled(false);
		}
		if (tutorialText != null) {
			tutorialText.setDrawingCacheEnabled(false);
		}

		new GameUIManager().setTypeFace(heading, 0);
		new GameUIManager().setTypeFace(nextText, 0);
		new GameUIManager().setTypeFace(backText, 0);
		new GameUIManager().setTypeFace(tutorialText, 0);

	}

	private void registerBitmaps() {
		// Because this bitmap is loaded outside the cache, unregisterBitmaps releases it when the
		// dialog is dismissed.
		background_bitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_tutorial_bg");
	}

	private void unregisterBitmaps() {
		TextureManager.getInstance().unRegisterBitmap(background_bitmap);

	}

	private void initializeDialog() {
		tutorialDialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
		tutorialDialog.setContentView(view);
		tutorialDialog.setOnKeyListener(this);
		tutorialDialog.setOnDismissListener(this);

	}

	public void show(ArrayList<String> tutorialMessages) {
		TapFishUtil.callSystemGCAndFinalization();
		// A null or empty list returns before any view or dialog is built.
		if (tutorialMessages == null || tutorialMessages.size() <= 0) {
			return;
		} else {
			mTutorialMessages = tutorialMessages;
			// Resetting the index makes setVisibilities take its initial branch even when this
			// object is shown again.
			currentShowingIndex = -1;

			initializeView();
			initializeDialog();

			tutorialDialog.show();

			// The order matters here. setVisibilities moves the index from -1 to 0 first, and then
			// showTutorialMessage(0) displays message 0. Reversed, the offset 0 would leave the
			// index at -1 and no text would be set.
			setVisibilities();
			showTutorialMessage(0);
		}
	}

	public void hide() {
		// Cancelling dismisses the dialog, which runs onDismiss and its cleanup.
		tutorialDialog.cancel();
	}

	/**
	 * For three messages, index 0 gives Next with Back hidden, index 1 gives Next with Back
	 * visible, and index 2 gives Finish with Back visible. With a single message only the initial
	 * branch changes anything, setting Finish at once.
	 */
	private void setVisibilities() {
		int size = mTutorialMessages.size();

		if (currentShowingIndex < 0) {
			finish = false;
			if (size == 1) {
				finish = true;
				nextText.setText("Finish");
			}
			backButton.setVisibility(View.INVISIBLE);
			currentShowingIndex = 0;
		} else if (currentShowingIndex == 0) {
			// With one message this branch leaves the Finish label and finish flag from the
			// initial branch unchanged.
			if (size != 1) {
				finish = false;
				nextText.setText("Next");
				backButton.setVisibility(View.INVISIBLE);
			}

		} else if (currentShowingIndex > 0) {
			if (size != 1 && currentShowingIndex < (size - 1)) {
				finish = false;
				nextText.setText("Next");
				backButton.setVisibility(View.VISIBLE);
			} else if (size != 1 && currentShowingIndex == (size - 1)) {
				finish = true;
				nextText.setText("Finish");
				backButton.setVisibility(View.VISIBLE);
			}

		}

	}

	private void showTutorialMessage(int indexOffSet) {
		// The offset is applied before the bounds check, so the text changes only when the new
		// index falls inside the list.
		currentShowingIndex = currentShowingIndex + indexOffSet;

		if (currentShowingIndex > -1 && currentShowingIndex < mTutorialMessages.size()) {
			String toShow = mTutorialMessages.get(currentShowingIndex);
			tutorialText.setText(toShow);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Buttons stay disabled while the index and labels change. On Finish or Close they are not
		// re-enabled because the dialog is closing.
		actionOnUI(false);
		switch (id) {
		case R.id.breedingevent_tutorialnextbutton:
			if (finish) {
				hide();
			} else {
				showTutorialMessage(1);
				setVisibilities();
				actionOnUI(true);
			}
			break;

		case R.id.breedingevent_tutorialbackbutton:
			// Back is invisible at index 0, so this branch runs from index 1 or higher, and the
			// index never drops below 0.
			showTutorialMessage(-1);
			setVisibilities();
			actionOnUI(true);
			break;

		case R.id.breedingevent_closebutton:
			hide();
			break;
		default:
			actionOnUI(true);
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consuming Back, Menu and Search keeps the dialog open. It closes only through Close or
		// through Next on the last message.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		}

		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// The drawable is detached before its bitmap is unregistered.
			background.setBackgroundDrawable(null);

			unregisterBitmaps();

			if (listener != null) {
				listener.onDismiss();
			}

		} catch (Exception exc) {
			// Any failure during cleanup is logged rather than thrown out of the dismiss callback.
			GapiLog.e("BreedingEventTutorialScreen", exc);
		}

	}

	private void actionOnUI(boolean situation) {
		// Next, Back and Close are always switched together.
		backButton.setEnabled(situation);
		nextButton.setEnabled(situation);
		closeButton.setEnabled(situation);
	}

	/**
	 * The listener is optional and is called only from onDismiss.
	 */
	public void setListener(DialogNotificationListener listener) {
		this.listener = listener;
	}

}
