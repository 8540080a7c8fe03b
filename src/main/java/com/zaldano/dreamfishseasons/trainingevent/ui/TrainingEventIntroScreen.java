package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;

/**
 * this class is for showing tutorial in training event for step 1 and 2
 * 
 */
public class TrainingEventIntroScreen implements View.OnClickListener,
		DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

	/** The dialog to host all the views. */
	private Dialog dialog = null;

	/** The intro view. */
	private View view = null;

	/** The close button. */
	private Button closeButton = null;

	/** The next button. */
	private Button nextButton = null;

	/** The tutorial text txt view. */
	private TextView tutorialText = null;

	/** The step txt view. */
	private TextView tutorialStep = null;

	/** The event name txt view. */
	private TextView eventName = null;

	/** The limited time text txt view. */
	private TextView limitedTimeText = null;

	/** The time remaining txt view. */
	private TextView timeRemaining = null;

	/** The event description txt view. */
	private TextView eventDescription = null;

	/** The female fish txt view. */
	private TextView femaleFish = null;

	/** The male fish txt view. */
	private TextView maleFish = null;

	/** The female fish image view. */
	private ImageView femaleFishImageView = null;

	/** The male fish image view. */
	private ImageView maleFishImageView = null;

	/** The female fish progress bar. */
	private ProgressBar femaleFishPb = null;

	/** The male fish progress bar. */
	private ProgressBar maleFishPb = null;

	/** The female fish box. */
	private RelativeLayout femaleFishBox = null;

	/** The male fish box. */
	private RelativeLayout maleFishBox = null;

	/** The male and female fish bitmaps. */
	private Bitmap maleFishBitmap = null, femaleFishBitmap = null,

			/** The box bitmap. */
			boxBitmap = null;

	/** The steps thats being played. */
	private int state = 1;

	/** The Training event holding Female parent which is being used in this breeding. */
	private StoreVirtualItem femaleParent = null;

	/** The Training event holding Male parent which is being used in this breeding. */
	private StoreVirtualItem maleParent = null;

	/** The time remaining text. */
	private String timeRemainingText = null;

	/**
	 * the constructor is being used for creating dialog and view. Also set all
	 * the data in passing data in views.
	 */
	public TrainingEventIntroScreen(int tutorialState) {
		// Builds the dialog once. Views, the two parents and the remaining time are read here, so
		// a later show() displays this snapshot. If the inflater or the inflated view is null, no
		// dialog is created and show() does nothing.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only states 1 and 2 get a description in show(). Any other value keeps the layout's own
		// text but still appears in the step counter.
		state = tutorialState;

		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.trainingevent_intro,
					(ViewGroup) TapFishActivity.getActivity().findViewById(
							R.layout.game));

			if (view != null) {

				tutorialText = (TextView) view
						.findViewById(R.id.trainingEventTutorial);

				tutorialStep = (TextView) view
						.findViewById(R.id.trainingEventTutorialInfo);

				eventName = (TextView) view
						.findViewById(R.id.trainingEventTitle);

				limitedTimeText = (TextView) view
						.findViewById(R.id.trainingEventLimitedTime);

				timeRemaining = (TextView) view
						.findViewById(R.id.trainingEventRemainingTime);

				eventDescription = (TextView) view
						.findViewById(R.id.trainingEventWelcomeText);

				maleFish = (TextView) view
						.findViewById(R.id.trainingEventMaleFishText);

				femaleFish = (TextView) view
						.findViewById(R.id.trainingEventFemaleFishText);

				closeButton = (Button) view
						.findViewById(R.id.trainingEventMainCloseButton);

				nextButton = (Button) view
						.findViewById(R.id.trainingEventNextButton);

				femaleFishImageView = (ImageView) view
						.findViewById(R.id.trainingEventFemaleFish);

				maleFishImageView = (ImageView) view
						.findViewById(R.id.trainingEventMaleFish);

				femaleFishBox = (RelativeLayout) view
						.findViewById(R.id.trainingEventFemaleParentBox);
				maleFishBox = (RelativeLayout) view
						.findViewById(R.id.trainingEventMaleParentBox);
				femaleFishPb = (ProgressBar) view
						.findViewById(R.id.progressBar2);
				maleFishPb = (ProgressBar) view.findViewById(R.id.progressBar1);

				// Both buttons go to this object's onClick, which dispatches on the view id.
				closeButton.setOnClickListener(this);
				nextButton.setOnClickListener(this);

				(new GameUIManager()).setTypeFace(tutorialText);
				(new GameUIManager()).setTypeFace(tutorialStep);
				(new GameUIManager()).setTypeFace(eventName);
				(new GameUIManager()).setTypeFace(limitedTimeText);
				(new GameUIManager()).setTypeFace(timeRemaining);
				(new GameUIManager()).setTypeFace(eventDescription);
				(new GameUIManager()).setTypeFace(femaleFish);
				(new GameUIManager()).setTypeFace(maleFish);
				(new GameUIManager()).setTypeFace(nextButton);

				femaleFishBox.setBackgroundDrawable(null);
				maleFishBox.setBackgroundDrawable(null);

				TextureManager.getInstance().unRegisterBitmap(boxBitmap);

				femaleFishImageView.setImageBitmap(null);

				TextureManager.getInstance().unRegisterBitmap(femaleFishBitmap);

				maleFishImageView.setImageBitmap(null);

				TextureManager.getInstance().unRegisterBitmap(maleFishBitmap);

				// getParentX fills the male slot and getParentY the female slot. When the handler
				// instance is null, both parents and the remaining time stay null.
				if (TFTrainingEventHandler.getInstance() != null) {

					maleParent = TFTrainingEventHandler.getInstance()
							.getParentX();
					femaleParent = TFTrainingEventHandler.getInstance()
							.getParentY();

					timeRemainingText = TFTrainingEventHandler.getInstance()
							.getEventRemainingTime();

				}

				ViewFactory viewFactory = ViewFactory.getInstance();

				// The view is scaled before it is placed in the dialog, so the dialog holds the
				// scaled layout.
				viewFactory.scaleView(view);

				dialog = new Dialog(BaseActivity.getContext(),
						R.style.Transparent);

				dialog.setContentView(view);
				// The key listener swallows back, menu and search, so only the buttons can close
				// the dialog.
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);

			}
		}

	}

	/**
	 * this method is for setting visibility of dialog visible. Also change the
	 * values according to images selected for first step.
	 */
	public void show() {

		TapFishUtil.callSystemGCAndFinalization();

		if (view != null) {

			// Game input stays disabled while the dialog is open. hide() enables it again.
			TapFishActivity.getActivity().DisableAllOperations();

			actionOnUI(true);

			eventName.setText(TFTrainingEventHandler.getInstance()
					.getEventName());

			limitedTimeText.setText("");

			// A blank or whitespace-only time is shown as "less than a minute remaining".
			if (timeRemainingText.trim().equals("")) {
				timeRemainingText = "less than a minute";
			}

			timeRemaining.setText(timeRemainingText + " remaining");

			// The tutorial has 11 steps in total. For example, state 2 shows "Step: 2/11".
			tutorialStep.setText("Step: " + state + "/11");

			if (state == 1) {
				eventDescription.setText(GapiConfig.getInstance().getMsgById(
						"training_event_intro_message_1"));
			} else if (state == 2) {
				eventDescription.setText(GapiConfig.getInstance().getMsgById(
						"training_event_intro_message_2"));
			}

			// One non-cached box bitmap is shared by both parent boxes. onDismiss releases it by
			// the same resource name.
			boxBitmap = TextureManager.getInstance().getNonCachedBitmap(
					"breedingevent_box");

			// A recycled bitmap cannot be drawn, so the boxes are then left without a background.
			if (boxBitmap != null && (!boxBitmap.isRecycled())) {
				femaleFishBox.setBackgroundDrawable(new BitmapDrawable(boxBitmap));
				maleFishBox.setBackgroundDrawable(new BitmapDrawable(boxBitmap));
			}

			// The male thumbnail is rotated (true) and the female one is not (false).
			if (maleParent != null) {
				setImageBitmap(maleParent, maleFishBitmap, maleFishImageView,
						maleFishPb, true);

				maleFish.setText(maleParent.getName());

			}

			if (femaleParent != null) {
				setImageBitmap(femaleParent, femaleFishBitmap,
						femaleFishImageView, femaleFishPb, false);

				femaleFish.setText(femaleParent.getName());
			}

			dialog.show();

		}

	}

	/**
	 * hide the dialog.
	 */
	public void hide() {

		TapFishActivity.getActivity().EnableAllOperations();

		// cancel() also fires onDismiss, which re-enables the buttons and clears the images.
		dialog.cancel();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Both buttons are disabled first, so a second tap is not handled while this one runs.
		// Every branch enables them again: close does it through onDismiss, the others directly.
		actionOnUI(false);

		int id = view.getId();

		switch (id) {

		case R.id.trainingEventMainCloseButton:

			hide();

			TapFishActivity.getActivity().EnableAllOperations();

			break;

		case R.id.trainingEventNextButton:

			actionOnUI(true);

			setState();

			break;

		default:
			actionOnUI(true);
			break;
		}

	}

	/**
	 * this method is for setting buttons enabled and disabled.
	 * 
	 * @param bool
	 *            boolean value
	 */
	private void actionOnUI(boolean bool) {
		closeButton.setEnabled(bool);
		nextButton.setEnabled(bool);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.
	 * DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Returning true consumes these keys. The default back handling would otherwise cancel the
		// dialog without going through hide().
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android
	 * .content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {

		// Runs on every close. It detaches the images from the views before the texture manager
		// lets go of them.
		actionOnUI(true);

		femaleFishBox.setBackgroundDrawable(null);
		maleFishBox.setBackgroundDrawable(null);

		// The box bitmap is released by resource name, not by unregistering the object.
		TextureManager.getInstance().releaseCachedResource("breedingevent_box");

		boxBitmap = null;

		femaleFishImageView.setImageBitmap(null);

		TextureManager.getInstance().unRegisterBitmap(femaleFishBitmap);

		femaleFishBitmap = null;

		maleFishImageView.setImageBitmap(null);

		TextureManager.getInstance().unRegisterBitmap(maleFishBitmap);

		maleFishBitmap = null;
	}

	/**
	 * this method is for increasing the value of step and changing text
	 * accordingly. at step 2 it calls the method of TrainingEvent handler for
	 * the following tutorial steps.
	 */
	private void setState() {

		// Step 1 moves to 2 inside this dialog. Step 2 moves to 3 and hands over to the handler.
		// Any other state does nothing.
		if (state == 1) {
			/*
			 * Flurry Logs
			 */
			TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(
					(Byte.toString((byte) 1)));
			state = 2;
			tutorialStep.setText("Step: " + state + "/11");
			eventDescription.setText(GapiConfig.getInstance().getMsgById(
					"training_event_intro_message_2"));
			// The new step is stored, so the tutorial can resume from step 2.
			TFTrainingEventHandler.getInstance().setTutotialStateWithDB(state);
		} else if (state == 2) {
			/*
			 * Flurry Logs
			 */
			TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(
					(Byte.toString((byte) 2)));

			state = 3;
			TFTrainingEventHandler.getInstance().setTutotialStateWithDB(state);
			// This dialog is not hidden here. The handler receives this screen to run step 3
			// onward.
			TFTrainingEventHandler.getInstance().showTutorialStepThreeOnwards(
					this);
		}

	}

	/**
	 * this method loads the fish thumbnail, rotates it if requested and shows
	 * it in the given image view.
	 */
	private void setImageBitmap(StoreVirtualItem virtualItem, Bitmap bitmapId,
			ImageView imageView, ProgressBar pBar, boolean isRotated) {

		// Thumbnail path plus "/thumb.png". For example, "fish/a" becomes "fish/a/thumb.png".
		bitmapId = TextureManager.getInstance().getBitmap(
				virtualItem.getThumbnailPath() + "/thumb.png");

		if (isRotated) {
			bitmapId = TapFishUtil.rotateBitmap(bitmapId);
		}

		if (imageView == maleFishImageView) {
			maleFishBitmap = bitmapId;
		} else {
			femaleFishBitmap = bitmapId;
		}

		if (imageView != null && bitmapId != null && (!bitmapId.isRecycled())) {

			imageView.setImageBitmap(bitmapId);
		}
	}
}
