package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.GapiDownloadManager.ResourceDownloadUtil;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;

import java.io.File;
import java.util.HashMap;

/**
 * this class defines the dialog and view of success screen which is shown after
 * a fish has been trained successfully.
 * 
 */
public class TrainingEventSuccessScreen implements View.OnClickListener,
		DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

	/** The training event training tank. */
	private TrainingEventTrainingTank trainingEventTrainingTank = null;

	/** The dialog. */
	private Dialog dialog = null;

	/** The success screen view. */
	private View view = null;

	/** The ok button. */
	private Button okButton = null;

	/** The success heading txt view. */
	private TextView successHeading = null;

	/** The move to tank text txt view. */
	private TextView moveToTankText = null;

	/** The double tap text txt view. */
	private TextView doubleTapText = null;

	/** The Event Points txt view. */
	private TextView eventPoint = null;

	/** The off spring image view. */
	private ImageView offSpringImageView = null;

	/** The event point image view. */
	private ImageView eventPointImg = null;

	/** The off spring bitmap. */
	private Bitmap offSpringBitmap = null;

	/** The off spring. */
	private StoreVirtualItem offSpring = null;

	/** The fish sprite. */
	private TrainingEventTrainingTank.FishSprite fishSprite = null;

	/**
	 * The Training event holding hash map of all training fish that has been
	 * trained or nor trained.
	 */
	private HashMap<StoreVirtualItem, Integer> oldFishList = null;

	/**
	 * The Constructor for class.
	 * 
	 * @param trainingEventTrainingTank
	 *            the training event training tank
	 */
	public TrainingEventSuccessScreen(
			TrainingEventTrainingTank trainingEventTrainingTank) {
		// Builds the dialog once and keeps the tank reference used by show() and the OK handler.
		// If inflation fails, the view stays null and show() does nothing.
		LayoutInflater layoutInflater = (LayoutInflater) TapFishActivity
				.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.trainingevent_success,
					(ViewGroup) TapFishActivity.getActivity().findViewById(
							R.layout.game));

			if (view != null) {

				this.trainingEventTrainingTank = trainingEventTrainingTank;

				successHeading = (TextView) view.findViewById(R.id.textView1);

				moveToTankText = (TextView) view.findViewById(R.id.textView2);

				doubleTapText = (TextView) view.findViewById(R.id.textView3);

				eventPoint = (TextView) view.findViewById(R.id.eventPoint);

				okButton = (Button) view.findViewById(R.id.button1);

				offSpringImageView = (ImageView) view
						.findViewById(R.id.imageView1);

				eventPointImg = (ImageView) view
						.findViewById(R.id.eventPointImg);

				okButton.setOnClickListener(this);

				(new GameUIManager()).setTypeFace(successHeading,
						Typeface.NORMAL);
				(new GameUIManager()).setTypeFace(moveToTankText,
						Typeface.NORMAL);
				(new GameUIManager()).setTypeFace(doubleTapText,
						Typeface.NORMAL);
				(new GameUIManager()).setTypeFace(eventPoint, Typeface.NORMAL);
				okButton.setTypeface((new GameUIManager()).getFontTypeFace(),
						Typeface.NORMAL);

				offSpringImageView.setImageBitmap(null);

				TextureManager.getInstance().unRegisterBitmap(offSpringBitmap);

				dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);

				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);

			}

		}

	}

	/**
	 * this method is for setting visibility of dialog visible. Also change the
	 * values according to titles and setting images according to taken data.
	 * 
	 * @param fish
	 *            takes fish sprite which is going to move to training tank
	 */
	public void show(TrainingEventTrainingTank.FishSprite fish) {

		TapFishUtil.callSystemGCAndFinalization();

		if (view != null) {

			actionOnUI(true);

			// fish must not be null, because its virtual item is read without a check.
			fishSprite = fish;

			/*
			 * setting the virtual item(fish) value(offspring) of the trained
			 * fish
			 */
			offSpring = fishSprite.getVirtualItem();

			/*
			 * image display on view from bitmap
			 */
			if (offSpring != null) {

				offSpringBitmap = TextureManager.getInstance()
						.getNonCachedBitmap(offSpring, "1");

				if (offSpringImageView != null && offSpringBitmap != null
						&& (!offSpringBitmap.isRecycled())) {

					offSpringImageView.setImageBitmap(offSpringBitmap);
				}
			}


			// Points appear only when the event's leaderboard is on. Each show() adds
			// getSuccessfulTrainPoints to the leaderboard and displays it with a plus sign. For
			// example, 50 is shown as "+50".
			if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null
					&&
				TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn())
			{
				
				if (TFTrainingEventHandler.getInstance().getCurrentEventItem() != null
						&& TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel() != null) {
	
					TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(
							TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().
										getSuccessfulTrainPoints());
					
					eventPoint.setText("+" + TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().
									getSuccessfulTrainPoints());
					
					eventPoint.setVisibility(View.VISIBLE);
					eventPointImg.setVisibility(View.VISIBLE);
					
				} else {
					
					// Both the point text and its icon are hidden, so neither shows alone.
					eventPoint.setVisibility(View.GONE);
					eventPointImg.setVisibility(View.GONE);
					
				}
			
			} else {
				
				eventPoint.setVisibility(View.GONE);
				eventPointImg.setVisibility(View.GONE);
				
			}

			// At tutorial step 11 the fish stays in the tank while this dialog is open. It is
			// removed only after OK in onClick.
			if (TFTrainingEventHandler.getInstance().getTutotialState() != 11) {
				// for removing the fish
				trainingEventTrainingTank.removeFishes(fishSprite);
			}

			dialog.show();

		}

	}

	/**
	 * hide the dialog.
	 */
	public void hide() {
		dialog.cancel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Disabling OK blocks a double tap from running the reward logic twice. onDismiss enables
		// it again.
		actionOnUI(false);

		int id = view.getId();

		switch (id) {

		case R.id.button1:
			hide();

			logFlurryEventFishTrained(offSpring);

			/*
			 * Taking all trained fish for checking the reward.
			 */
			oldFishList = TFTrainingEventHandler.getInstance()
					.getTrainingFishListAllTrained();

			if (trainingEventTrainingTank.getTrainingEventMainScreen() != null) {
				trainingEventTrainingTank.getTrainingEventMainScreen()
						.setTrainingTankText();
			}

			/*
			 * On the final step of the tutorial the tutorial is completed and
			 * the main screen is closed.
			 */
			int tutorialStep = TFTrainingEventHandler.getInstance()
					.getTutotialState();

			// Final tutorial step: log step 11 and completion, store state 13, grant the tutorial
			// reward and close the main screen. Step 12 is never set here.
			if (tutorialStep == 11) {

				// for removing the fish
				trainingEventTrainingTank.removeFishes(fishSprite);

				/* Flurry Logs */
				TFTrainingEventHandler.getInstance()
						.logFlurryEventTutorialProgress(
								(Byte.toString((byte) 11)));
				logFlurryEventTutorialComplete();

				/*
				 * setting tutorial to 13, now tutorial is completed.
				 */
				TFTrainingEventHandler.getInstance().setTutotialStateWithDB(13);

				// This uses the no-argument overload, separate from the list-based reward check in
				// the other branch.
				TFTrainingEventHandler.getInstance().rewardModelAcheived();

				// closing the main screen
				trainingEventTrainingTank.getTrainingEventMainScreen().hide();

			} else {

				// With no list, there is no reward check, no notification update and no
				// popupClosed call.
				if (oldFishList != null) {
					// checking the Training tank reward.
					TFTrainingEventRewardModel rewardModel = TFTrainingEventHandler
							.getInstance().rewardModelAcheived(oldFishList);

					// This runs whether or not a reward model was found.
					TFTrainingEventHandler.getInstance()
							.addToUnclaimedRewards();

					// The good-job popup appears only when a reward was reached and all earlier
					// rewards were claimed.
					if (rewardModel != null
							&& TFTrainingEventHandler.getInstance()
									.isPreviousAllClaimed(rewardModel)) {

						TrainingEventGoodJobScreen trainingEventGoodJobScreen = new TrainingEventGoodJobScreen(
								trainingEventTrainingTank
										.getTrainingEventMainScreen());

						/*
						 * Passing true for indicating the good job of Training
						 * Tank Item
						 */
						trainingEventGoodJobScreen.show(rewardModel, true);
					}

					/*
					 * Updating the home tab notification count on the main
					 * screen
					 */
					if (trainingEventTrainingTank
							.getTrainingEventMainScreen() != null) {
						trainingEventTrainingTank.getTrainingEventMainScreen()
								.setHomeNotificationText(TFTrainingEventHandler.getInstance().getHomeTabNotificationCount());
					}

					// The tank is notified only here, after the reward handling.
					trainingEventTrainingTank.popupClosed();

				}
			}

			/*
			 * Checking if the sprite sheet image already exists or the frame
			 * by frame image sequence already exists
			 */
			if (!(TrickAnimationHandler.isFrameBitmapDataExist(offSpring) || TrickAnimationHandler
					.isSpriteSheetDataExist(offSpring))) {

				if (null != offSpring.getPath()
						&& !offSpring.getPath().equals("")) {

					File offspringFile = new File(offSpring.getPath());
					ResourceDownloadUtil.deleteDir(offspringFile);

					// An empty path marks the item as not stored on disk before the download
					// starts.
					offSpring.setPath("");

				}

				/*
				 * If file does not exist then it downloads complete new virtual
				 * item
				 */
				(new DownloadManager())
						.downloadMissingVirtualItems(offSpring);
			}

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
		okButton.setEnabled(bool);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.
	 * DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Consuming these keys means the dialog closes only through OK.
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

		actionOnUI(true);

		offSpringImageView.setImageBitmap(null);
		offSpringBitmap = null;

	}

	/**
	 * Log flurry event fish training complete.
	 * 
	 * @param virtualsItems
	 *            the virtualsItems
	 */
	private void logFlurryEventFishTrained(StoreVirtualItem virtualsItems) {

		// The fish-trained event is logged only when the id, the name and the item are all
		// present. Otherwise nothing is logged.
		String eventId = TFTrainingEventHandler.getInstance().getEventId();
		String eventName = TFTrainingEventHandler.getInstance().getEventName();

		if (eventId != null && eventName != null && virtualsItems != null) {

			FlurryHandler
					.logFlurryEventTrainingFestivalFishTrained(eventId,
							eventName, virtualsItems.getId(),
							virtualsItems.getName());

		}
	}

	/**
	 * Log flurry event tutorial complete.
	 */
	private void logFlurryEventTutorialComplete() {

		String eventId = TFTrainingEventHandler.getInstance().getEventId();
		String eventName = TFTrainingEventHandler.getInstance().getEventName();

		// The tutorial-complete event is skipped when the event id or name is null.
		if (eventId != null && eventName != null) {

			FlurryHandler.logFlurryEventTrainingFestivalTutorialComplete(
					eventId, eventName);

		}

	}
}
