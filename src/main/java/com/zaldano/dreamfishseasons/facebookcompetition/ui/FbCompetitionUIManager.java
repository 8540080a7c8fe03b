/*
 * Runs the dialog for a Facebook competition event: it fills one inflated layout, switches among
 * four content tabs, and shows a time-remaining line that follows the event's upload and rating
 * phases. show() picks the opening tab from the controller's phase checks. The participate and
 * my-rating tabs first need Facebook credentials, which are loaded on a worker thread and then
 * continued on the UI thread. The rewards and info tabs open directly. At most one tab is live in
 * uiTab; each switch hides the previous tab before a new one is built in the tab container. hide()
 * clears the dialog and layout references, so an instance is not reused after it.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.engine.common.UITab;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FacebookHandler;
import com.facebook.android.SessionStore;

import java.util.concurrent.Callable;

public class FbCompetitionUIManager implements View.OnClickListener,
		DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

	/**
	 * Inflated with no parent when the instance is created, and attached only when intiDialog
	 * makes it the dialog's content; every view field below is looked up inside it.
	 */
	private RelativeLayout fbCompetitionMainUI = (RelativeLayout) ((LayoutInflater) BaseActivity
			.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.fb_competition_main, null);
	private RelativeLayout fbCompetitionTabContainer;
	private TextView eventNameText;
	private TextView timeRemainingText;
	private Button helpButton;
	private Button participateButton;
	private Button myRatingButton;
	private Button rewardsButton;
	private Button infoButton;
	private Button exitButton;
	private ProgressBar progressBar;
	/**
	 * Guards against starting a second interactive login while one is pending; it is set only
	 * before authenticateLogin and cleared by each FbLoginDialogListener outcome.
	 */
	private boolean isAlreadyLoggingIn;
	private Dialog dialog;
	/**
	 * Current tab, or null before any tab has been opened.
	 */
	private UITab uiTab;

	public FbCompetitionUIManager() {
		// Scaling runs before the view lookups, so every child found below is already resized.
		ViewFactory.getInstance().scaleView(fbCompetitionMainUI);

		fbCompetitionTabContainer = (RelativeLayout) fbCompetitionMainUI
				.findViewById(R.id.facebookEventMainTabContainer);
		eventNameText = (TextView) fbCompetitionMainUI
				.findViewById(R.id.eventNameText);
		timeRemainingText = (TextView) fbCompetitionMainUI
				.findViewById(R.id.timeRemainingText);
		helpButton = (Button) fbCompetitionMainUI.findViewById(R.id.helpbtn);
		participateButton = (Button) fbCompetitionMainUI
				.findViewById(R.id.participateButton);
		myRatingButton = (Button) fbCompetitionMainUI
				.findViewById(R.id.myRatingButton);
		rewardsButton = (Button) fbCompetitionMainUI
				.findViewById(R.id.rewardsButton);
		infoButton = (Button) fbCompetitionMainUI.findViewById(R.id.infoButton);
		exitButton = (Button) fbCompetitionMainUI.findViewById(R.id.exitButton);
		progressBar = (ProgressBar) fbCompetitionMainUI
				.findViewById(R.id.progressBar);

		isAlreadyLoggingIn = false;

		/**
		 * Apply Game Font Style
		 */
		applyGameFont();

		/**
		 * Set Button background to non selected
		 */
		setButtonBackgroundNonSelected();

		/**
		 * Now Set Button Click Listners
		 */
		setOnClickListners();

		/**
		 * Initialize the dialog
		 */
		intiDialog();
	}

	public RelativeLayout getMainContainer() {
		return fbCompetitionMainUI;
	}

	private void intiDialog() {
		dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		dialog.setContentView(fbCompetitionMainUI);
		// This instance handles both key presses and dismissal, so closing the dialog in any way
		// also releases the current tab.
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
	}

	public void show() {
		// Game operations stay disabled until hide() enables them again.
		TapFishActivity.getActivity().DisableAllOperations();
		dialog.show();
		updateTimeRemainingString();
		eventNameText.setText(FbCompetitionController.getInstance()
				.getStoreItem().getEventName());
		// With a session, an open upload window leads to the participate tab. After uploads close
		// and until rating ends, it leads to my rating; this includes the gap before rating
		// starts. Any other phase, such as before uploads open or after rating ends, falls back to
		// info.
		if (FacebookHandler.getFacebookInstance().isSessionValid()) {
			if (FbCompetitionController.getInstance()
					.hasUploadingTimeStarted()
					&& !FbCompetitionController.getInstance()
							.hasUploadingTimeElapsed()) {
				showParticipateUI();
			} else {
				if (FbCompetitionController.getInstance()
						.hasUploadingTimeElapsed()
						&& !FbCompetitionController.getInstance()
								.hasRatingTimeElapsed()) {
					showMyRatingUI();
				} else {
					/**
					 * or simply show the info tab
					 */
					showInfoUI();
				}
			}
		} else {
			/**
			 * If no facebook session simply show info UI
			 */
			showInfoUI();
			/**
			 * And reset the facebook credentials and other parameters
			 */
			if (!FbCompetitionController.getInstance().hasFbCredentials()) {
				// Only when neither a session nor stored credentials exist.
				FbCompetitionController.getInstance().logoutFromFb(null);
			}
		}

		/**
		 * Log flurry f6
		 */
		String eventId = String.valueOf(FbCompetitionController.getInstance()
				.getEventId());
		String eventName = FbCompetitionController.getInstance()
				.getEventName();
		FlurryHandler.logFlurryf6Open(eventId, eventName);
		
		// The exact class name must match, so a subclass of TapFishActivity as context skips this
		// step.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())){
    		TapFishActivity activity = (TapFishActivity) TapFishBaseActivity.getActivity();
    		activity.hideFbButtonProgressBar();
    	}
	}

	/**
	 * The three checks match, in order, an open upload window, the gap before rating starts, and
	 * the rating window. If none matches, such as before uploads open or after rating ends, the
	 * text from any earlier call stays.
	 */
	public void updateTimeRemainingString() {
		if (FbCompetitionController.getInstance().hasUploadingTimeStarted()
				&& !FbCompetitionController.getInstance()
						.hasUploadingTimeElapsed())
			timeRemainingText.setText(UploadingTimeText());
		else if (FbCompetitionController.getInstance()
				.hasUploadingTimeElapsed()
				&& !FbCompetitionController.getInstance()
						.hasRatingTimeStarted())
			timeRemainingText.setText(RatingTimeStartText());
		else if(FbCompetitionController.getInstance()
				.hasUploadingTimeElapsed()
				&& !FbCompetitionController.getInstance().hasRatingTimeElapsed()) {
			timeRemainingText.setText(RatingTimeEndText());
		}
	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void applyGameFont() {
		// Applies the game typeface to the four tab buttons and the two text lines; the help and
		// exit buttons keep their own font.
		GameUIManager gameUIManager = new GameUIManager();

		gameUIManager.setTypeFace(participateButton);
		gameUIManager.setTypeFace(myRatingButton);
		gameUIManager.setTypeFace(rewardsButton);
		gameUIManager.setTypeFace(infoButton);
		gameUIManager.setTypeFace(eventNameText);
		gameUIManager.setTypeFace(timeRemainingText);
	}

	/**
	 * Resets all four tab buttons to the unselected look so the caller can then mark one as
	 * selected.
	 */
	private void setButtonBackgroundNonSelected() {
		participateButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
		myRatingButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
		rewardsButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
		infoButton.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
	}

	/**
	 * Each button is null-checked, since findViewById returns null if the layout lacks that id.
	 */
	private void setOnClickListners() {
		if (participateButton != null)
			participateButton.setOnClickListener(this);
		if (myRatingButton != null)
			myRatingButton.setOnClickListener(this);
		if (rewardsButton != null)
			rewardsButton.setOnClickListener(this);
		if (infoButton != null)
			infoButton.setOnClickListener(this);
		if (exitButton != null)
			exitButton.setOnClickListener(this);
		if (helpButton != null)
			helpButton.setOnClickListener(this);
	}

	/**
	 * Detaches every button listener so no click reaches onClick while a help or error dialog is
	 * on top; enableClickListners reattaches them.
	 */
	public void disbaleClickListners() {
		if (participateButton != null)
			participateButton.setOnClickListener(null);
		if (myRatingButton != null)
			myRatingButton.setOnClickListener(null);
		if (rewardsButton != null)
			rewardsButton.setOnClickListener(null);
		if (infoButton != null)
			infoButton.setOnClickListener(null);
		if (exitButton != null)
			exitButton.setOnClickListener(null);
		if (helpButton != null)
			helpButton.setOnClickListener(null);
	}

	public void enableClickListners() {
		setOnClickListners();
	}

	public void hide() {
		if (dialog != null) {
			// Dismissing also triggers onDismiss, which releases the current tab.
			dialog.dismiss();
			dialog = null;
		}
		fbCompetitionMainUI = null;
		TapFishActivity.getActivity().EnableAllOperations();
		// Clears the controller's cached top ratings so the next opening loads them again.
		FbCompetitionController.getInstance().setCachedTopRatingsList(null);
	}

	/**
	 * Hides the current tab but keeps the reference; callers replace uiTab right after.
	 */
	private void releaseResources() {
		if (uiTab != null) {
			uiTab.hide();
		}
	}

	private void showParticipateUI() {
		// Does nothing when the participation tab is already showing or an interactive login is
		// pending.
		if (uiTab == null || !(uiTab instanceof FbCompetitionParticipationTab)) {
			// First do Facebook login authentication
			if (!isAlreadyLoggingIn) {
				if (FacebookHandler.getFacebookInstance().isSessionValid()) {
					// Loading credentials runs off the UI thread, and every view change is posted
					// back with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							if (FacebookHandler.getInstance()
									.setFacebookCredentials()) {
								((Activity) BaseActivity.getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												participateUICallback();
											}
										});
							} else {
								FbCompetitionController.getInstance()
										.logoutFromFb(null);
								((Activity) BaseActivity.getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												try {
													// Goes through the controller's UI manager instance
													// rather than this one.
													FbCompetitionController.getInstance()
															.getFbCompetitionUIManager()
															.showInfoUI();
													showUnableToConnectDialog("Unable to login to facebook, please try again later.");
												} catch (Exception e) {
													GapiLog.e(
															"Facebook Competition UI",
															e);
												}
											}
										});
							}
						}
					}).start();
				} else {
					// The flag is set before the login starts, so a second tap cannot open another
					// login; the listener clears it on completion, error or cancel.
					isAlreadyLoggingIn = true;
					FacebookHandler.getInstance().authenticateLogin(
							new FbLoginDialogListener(new Callable<Void>() {
								public Void call() throws Exception {
									participateUICallback();
									return null;
								}
							}));
				}
			}
		}
	}

	/**
	 * Runs on the UI thread only after credentials are set.
	 */
	private void participateUICallback() {
		releaseResources();
		setButtonBackgroundNonSelected();
		participateButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
		uiTab = new FbCompetitionParticipationTab(fbCompetitionTabContainer);
		uiTab.show();
	}

	private void showMyRatingUI() {
		// Same login flow as showParticipateUI, ending in the my-rating tab instead.
		if (uiTab == null || !(uiTab instanceof FbCompetitionMyRatingTab)) {
			// First do Facebook login authentication
			if (!isAlreadyLoggingIn) {
				if (FacebookHandler.getFacebookInstance().isSessionValid()) {
					new Thread(new Runnable() {
						public void run() {
							if (FacebookHandler.getInstance()
									.setFacebookCredentials()) {
								((Activity) BaseActivity.getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												myRatingUICallback();
											}
										});
							} else {
								FbCompetitionController.getInstance()
										.logoutFromFb(null);
								((Activity) BaseActivity.getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												try {
													FbCompetitionController.getInstance()
															.getFbCompetitionUIManager()
															.showInfoUI();
													showUnableToConnectDialog("Unable to login to facebook, please try again later.");
												} catch (Exception e) {
													GapiLog.e(
															"Facebook Competition UI",
															e);
												}
											}
										});
							}
						}
					}).start();
				} else {
					isAlreadyLoggingIn = true;
					FacebookHandler.getInstance().authenticateLogin(
							new FbLoginDialogListener(new Callable<Void>() {
								public Void call() throws Exception {
									myRatingUICallback();
									return null;
								}
							}));
				}
			}
		}
	}

	private void myRatingUICallback() {
		releaseResources();
		setButtonBackgroundNonSelected();
		myRatingButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
		uiTab = new FbCompetitionMyRatingTab(fbCompetitionTabContainer);
		uiTab.show();
	}

	private void showRewardsUI() {
		// A repeated tap on the tab already shown returns early, keeping the open tab and its
		// state.
		if (uiTab != null) {
			if (uiTab instanceof FbCompetitionRewardsTab)
				return;
			releaseResources();
		}
		setButtonBackgroundNonSelected();
		rewardsButton
				.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
		uiTab = new FbCompetitionRewardsTab(fbCompetitionTabContainer);
		uiTab.show();
	}

	/**
	 * Public because the login failure paths call it through the controller when credentials
	 * cannot be loaded.
	 */
	public void showInfoUI() {
		if (uiTab != null) {
			if (uiTab instanceof FbCompetitionInfoTab)
				return;
			releaseResources();
		}
		setButtonBackgroundNonSelected();
		infoButton.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
		uiTab = new FbCompetitionInfoTab(fbCompetitionTabContainer);
		uiTab.show();
	}

	private void showHelp() {
		// Both the buttons and the current tab's controls are locked while help is open. The
		// callable passed to the controller is the only code here that unlocks them.
		disbaleClickListners();
		if(uiTab != null)
			uiTab.disableAllUIControls();
		/**
		 * log flurry f6 for help
		 */
		String eventId = String.valueOf(FbCompetitionController.getInstance()
				.getEventId());
		String eventName = FbCompetitionController.getInstance()
				.getEventName();
		FlurryHandler.logFlurryf6Help(eventId, eventName);
		FbCompetitionController.getInstance().showHelp(new Callable<Void>() {
			public Void call() throws Exception {
				enableClickListners();
				if(uiTab != null)
					uiTab.enableAllUIControls();
				return null;
			}
		});
	}

	public void onClick(View v) {
		// The progress bar is shown and hidden in the same synchronous handler, around whatever
		// the chosen case does.
		showProgressBar();
		switch (v.getId()) {
		case R.id.rewardsButton:
			showRewardsUI();
			break;

		case R.id.infoButton:
			showInfoUI();
			break;

		case R.id.participateButton:
			showParticipateUI();
			break;

		case R.id.myRatingButton:
			showMyRatingUI();
			break;

		case R.id.exitButton:
			// Listeners are removed before hide() sets fbCompetitionMainUI and dialog to null, so
			// no further click reaches this instance.
			disbaleClickListners();
			releaseResources();
			hide();
			break;

		case R.id.helpbtn:
			showHelp();
			break;

		}
		hideProgressBar();
	}

	public void onDismiss(DialogInterface dialog) {
		// Also reached when hide() dismisses the dialog, so the tab is hidden on every close path.
		releaseResources();
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes back, menu and search, so these keys cannot close the dialog;
		// the exit button is the way out. Other keys return false and keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	private String UploadingTimeText() {
		long endTimeMilliSeconds = FbCompetitionController.getInstance()
				.getStoreItem().getEndUploadingTime();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		// Seconds left, for example end 10,000 minus now 6,400 gives 3,600 (one hour). A passed
		// deadline gives a negative value, which is passed on unchanged.
		long remainingTime = endTimeMilliSeconds - currentTime;
		// A passed deadline gives a negative difference, which goes to getRemainingTime unchanged.
		return TapFishUtil.getRemainingTime(remainingTime) + " remaining to Upload";
	}
	
	private String RatingTimeEndText() {
		long endTimeMilliSeconds = FbCompetitionController.getInstance()
				.getStoreItem().getEndRatingTime();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		// For example, a rating end of 5,000 and a current time of 2,000 give 3,000 to format.
		long remainingTime = endTimeMilliSeconds - currentTime;
		return TapFishUtil.getRemainingTime(remainingTime) + " remaining to Rate";
	}
	
	private String RatingTimeStartText() {
		long startTimeMilliSeconds = FbCompetitionController.getInstance()
				.getStoreItem().getStartRatingTime();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		// Counts down to the start of rating, not its end; updateTimeRemainingString uses it
		// between the close of uploads and the rating start.
		long remainingTime = startTimeMilliSeconds - currentTime;
		return TapFishUtil.getRemainingTime(remainingTime) + " remaining to start Rating";
	}

	/**
	 * Bridges the Facebook login dialog to the tab step held in callable. Every outcome clears
	 * isAlreadyLoggingIn, so a failed or cancelled login still lets the user try again.
	 */
	private class FbLoginDialogListener implements Facebook.DialogListener {
		private Callable<Void> callable;

		public FbLoginDialogListener(Callable<Void> callable) {
			this.callable = callable;
		}

		public void onFacebookError(FacebookError e) {
			isAlreadyLoggingIn = false;
			showUnableToConnectDialog("Your facebook access is blocked, Please contact network admin.");
		}

		public void onError(DialogError e) {
			isAlreadyLoggingIn = false;
			showUnableToConnectDialog("Your facebook access is blocked, Please contact network admin.");
		}

		public void onComplete(Bundle values) {
			isAlreadyLoggingIn = false;
			// The new session is saved before credentials are loaded, so a later show() can find
			// it valid.
			SessionStore.save(FacebookHandler.getFacebookInstance(),
					(Activity) BaseActivity.getContext());

			/*
			 * Set the facebook credentials on a worker thread, then continue
			 * on the UI thread.
			 */
			new Thread(new Runnable() {
				public void run() {
					if (FacebookHandler.getInstance().setFacebookCredentials()) {
						try {
							// A null callable means a successful login moves to no tab.
							if (callable != null) {
								((Activity) BaseActivity.getContext())
										.runOnUiThread(new Runnable() {
											public void run() {
												try {
													callable.call();
												} catch (Exception e) {
													GapiLog.e(
															"Facebook Competition UI",
															e);
												}
											}
										});
							}
						} catch (Exception e) {
							GapiLog.e("Facebook Competition UI", e);
						}
					} else {
						// Failure mirrors the session path in showParticipateUI: log out, fall
						// back to the info tab and tell the user.
						FbCompetitionController.getInstance()
								.logoutFromFb(null);
						((Activity) BaseActivity.getContext())
								.runOnUiThread(new Runnable() {
									public void run() {
										try {
											FbCompetitionController
													.getInstance()
													.getFbCompetitionUIManager()
													.showInfoUI();
											showUnableToConnectDialog("Unable to login to facebook, please try again later.");
										} catch (Exception e) {
											GapiLog.e(
													"Facebook Competition UI",
													e);
										}
									}
								});
					}
				}
			}).start();
		}

		public void onCancel() {
			// A cancel only clears the flag; the dialog stays on its current tab with no message.
			isAlreadyLoggingIn = false;
		}
	}

	private void showUnableToConnectDialog(String message) {
		// A null message is shown as an empty string rather than passed on.
		if (message == null)
			message = "";

		// Buttons stay disabled until the dialog reports dismissal, which reattaches them through
		// enableClickListners.
		disbaleClickListners();
		DialogManager.getInstance().show(message, "", "OK", null, true, false,
				new DialogNotificationListener() {

					public void onOk() {
						DialogManager.getInstance().hide();
					}

					public void onCancel() {
					}

					public void onClose() {
					}

					public void onDismiss() {
						enableClickListners();
					}
				});
	}

	/**
	 * May return null before any tab has been opened.
	 */
	public UITab getUiTab() {
		return uiTab;
	}
}
