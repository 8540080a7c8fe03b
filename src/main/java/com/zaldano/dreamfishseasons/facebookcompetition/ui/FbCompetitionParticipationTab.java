/*
 * Builds and runs the participation tab of a photo competition. The constructor inflates the
 * layout, finds its views, loads the locally saved screenshot and then fills the tab, or shows
 * only an expiry message once the upload window has closed. getPhotoInfoFromServer checks the
 * server at most once per configured delay, and its answer can clear or replace the shown photo
 * and the stored record. currentScreenShot is the shared state: when it is null, the view, post
 * and invite buttons are greyed out and cannot be clicked. onClick disables every control first,
 * and the action paths turn them back on through enableAllUIControls from their dialogs and
 * callbacks.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.FbLogoutListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoInfoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IUploadPhotoPostNotificationListner;
import com.zaldano.dreamfishseasons.inviteothers.ui.SendInviteUI;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.engine.common.UITab;
import com.zaldano.googleinappbilling.ProcessingDialog;

import java.util.concurrent.Callable;

/**
 * A UITab whose view references live in the fields below; releaseResources drops the layout
 * reference and detaches the button listeners.
 */
public class FbCompetitionParticipationTab extends UITab
{
	private RelativeLayout participationTab;
	private RelativeLayout ratingMainLayout;
	private TextView expiryMessage;
	private TextView participateNoteText;
	private TextView participateDescText;
	private TextView participateScreenshotTitle;
	private TextView userFbName;
	private ImageView participateImage;
	private Button submitButton;
	private Button inviteOtherButton;
	private Button viewSnapshotOnFbButton;
	private Button postOnTimeLineButton;
	private Button logoutFbButton;

	/**
	 * Set only while the logging-out spinner is on screen; showLoggingOutMessage creates it and
	 * sets it back to null when it cancels it.
	 */
	private ProcessingDialog processingDialog = null;

	/**
	 * The image shown for the user's entry, or null when there is none. Its nullness decides
	 * whether the view, post and invite buttons are active. The constructor, the server callbacks
	 * and the upload thread all write it.
	 */
	private Bitmap currentScreenShot;

	public FbCompetitionParticipationTab(RelativeLayout mainContainer)
	{
		super(mainContainer);

		// Every view field below is looked up inside this inflated tab layout.
		participationTab = (RelativeLayout) initUI(R.layout.fb_competition_participatetab);
		ratingMainLayout = (RelativeLayout) participationTab.findViewById(R.id.ratingMainLayout);
		expiryMessage = (TextView) participationTab.findViewById(R.id.expiryMessage);
		participateNoteText = (TextView) participationTab.findViewById(R.id.participateNoteText);
		participateDescText = (TextView) participationTab.findViewById(R.id.participateDescText);
		participateScreenshotTitle = (TextView) participationTab.findViewById(R.id.participateScreenshotTitle);
		userFbName = (TextView) participationTab.findViewById(R.id.participateUserFbName);
		participateImage = (ImageView) participationTab.findViewById(R.id.participateImage);
		submitButton = (Button) participationTab.findViewById(R.id.participateSubmitButton);
		inviteOtherButton = (Button) participationTab.findViewById(R.id.participateInviteOtherButton);
		viewSnapshotOnFbButton = (Button) participationTab.findViewById(R.id.participateViewSnapshotOnFbButton);
		postOnTimeLineButton = (Button) participationTab.findViewById(R.id.participatePostOnTimeLineButton);

		FbCompetitionController.getInstance().checkIsUploadPhotoSuccess();

		// Reads the screenshot file named by the controller without caching it; a null result is
		// treated everywhere below as having no entry yet.
		currentScreenShot = TextureManager.getInstance().getNonCachedBitmap(FbCompetitionController.getInstance().generateScreenshotFileName());

		logoutFbButton = (Button) participationTab.findViewById(R.id.logoutFbButton);
		// The fonts and listeners need every view looked up first. populateUI runs after
		// setClickListners so that setUIButtons can remove the three screenshot-dependent
		// listeners again when there is no screenshot.
		applyGameFont();
		custmoizeUI();
		setClickListners();
		populateUI();
		FbCompetitionController.getInstance().getFbCompetitionUIManager().updateTimeRemainingString();
	}

	/**
	 * Asks the server for the user's current entry, throttled by a server-configured delay, and
	 * brings the local record and image in line with the answer.
	 */
	private void getPhotoInfoFromServer()
	{
		// The delay is added directly to the game clock, so it is in the same unit as
		// GameTimeUtil.getCurrentTime.
		int fbGetInfoCallDelay = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbGetInfoCallDelay"));

		// Example: with the last call at 1000 and a delay of 60, a new request is allowed once the
		// clock reaches 1060. Any earlier call returns without a request.
		if ((FbCompetitionController.getInstance().getLastGetPhotoInfoCallTime() + fbGetInfoCallDelay) <= GameTimeUtil.getInstance().getCurrentTime())
		{
			// The timestamp is stored before the request is sent, so a request that fails still
			// counts toward the throttle.
			FbCompetitionController.getInstance().setLastGetPhotoInfoCallTime(GameTimeUtil.getInstance().getCurrentTime());
			FbCompetitionController.getInstance().getPhotoInfo(new IGetPhotoInfoPostNotificationListner()
			{
				@Override
				public void onSuccess(int serverPhotoId, String photoUrl, long likes, String udid)
				{
					int localPhotoId = FbCompetitionController.getInstance().getCurrentPhotoId();
					// A server id of -1 means no entry exists. The local record and screenshot are
					// dropped, so the default image and the greyed buttons appear.
					if (serverPhotoId == -1)
					{
						FbCompetitionController.getInstance().deleteFbCompetitionRecord();
						currentScreenShot = null;
						showCurrentUploadedImage();
						setUIButtons();
					}
					else if ((localPhotoId == -1) || (serverPhotoId != localPhotoId) || (!GapiConfig.getInstance().udid.equals(udid)))
					{
						// Reached when nothing is stored locally, the ids differ, or the entry was
						// made under another device id. The new id and URL are stored straight
						// away, while the image itself arrives later through getPhotoFromServer.
						getPhotoFromServer(serverPhotoId);
						FbCompetitionController.getInstance().insertOrUpdateRecordInDB(new FbCompetitionRecord(serverPhotoId, photoUrl));
					}
				}

				// A failure leaves the current image, record and buttons unchanged.
				public void onFailure()
				{

				}
			});
		}
	}

	/**
	 * Registers this tab as the click handler for all five buttons. Callers that need the
	 * screenshot-dependent buttons inactive must remove those listeners afterwards, as
	 * enableAllUIControls and setUIButtons do.
	 */
	private void setClickListners()
	{
		this.submitButton.setOnClickListener(this);
		this.inviteOtherButton.setOnClickListener(this);
		this.postOnTimeLineButton.setOnClickListener(this);
		this.viewSnapshotOnFbButton.setOnClickListener(this);
		this.logoutFbButton.setOnClickListener(this);
	}

	/**
	 * Each button is checked for null before its listener is removed.
	 */
	private void disableClickListners()
	{
		if (submitButton != null)
		{
			this.submitButton.setOnClickListener(null);
		}
		if (inviteOtherButton != null)
		{
			this.inviteOtherButton.setOnClickListener(null);
		}
		if (postOnTimeLineButton != null)
		{

			this.postOnTimeLineButton.setOnClickListener(null);
		}
		if (viewSnapshotOnFbButton != null)
		{

			this.viewSnapshotOnFbButton.setOnClickListener(null);
		}
		if (logoutFbButton != null)
		{
			this.logoutFbButton.setOnClickListener(null);
		}
	}

	/**
	 * Turns the shared UI manager's controls and this tab's buttons back on. When there is no
	 * screenshot it then removes the view, post and invite listeners again, so re-enabling never
	 * makes them clickable without an entry.
	 */
	public void enableAllUIControls()
	{
		// The UI manager can be null, so it is checked before use.
		if (FbCompetitionController.getInstance().getFbCompetitionUIManager() != null)
		{
			FbCompetitionController.getInstance().getFbCompetitionUIManager().enableClickListners();
		}
		setClickListners();
		if (currentScreenShot == null)
		{
			this.viewSnapshotOnFbButton.setOnClickListener(null);
			this.postOnTimeLineButton.setOnClickListener(null);
			this.inviteOtherButton.setOnClickListener(null);
		}
	}

	/**
	 * Counterpart of enableAllUIControls. onClick calls it at the start of every click, so a
	 * second tap cannot start another action while one is running.
	 */
	public void disableAllUIControls()
	{
		if (FbCompetitionController.getInstance().getFbCompetitionUIManager() != null)
		{
			FbCompetitionController.getInstance().getFbCompetitionUIManager().disbaleClickListners();
		}
		disableClickListners();
	}

	/**
	 * Once the upload window has closed, only the expiry message is shown. Otherwise the tab is
	 * first filled from local state, and a throttled server check may then update the image and
	 * buttons.
	 */
	private void populateUI()
	{
		if (FbCompetitionController.getInstance().hasUploadingTimeElapsed())
		{
			showParticipationTimeEndMessage();
		}
		else
		{
			setParticipateNoteText();
			setParticipateDescText();
			showCurrentUploadedImage();
			setUserFbName();
			getPhotoInfoFromServer();
			// The buttons are set from the local screenshot here; a later server callback sets
			// them again itself.
			setUIButtons();
		}
	}

	/**
	 * With no screenshot, the three buttons get a grey background and no listener; otherwise they
	 * get the pressed-state background and this tab as listener. The submit and logout buttons are
	 * not touched.
	 */
	private void setUIButtons()
	{
		if (currentScreenShot == null)
		{
			NinePatchDrawable ninePatch = (NinePatchDrawable) BaseActivity.getContext().getResources().getDrawable(R.drawable.popup_rounded_button_grayedout);
			this.viewSnapshotOnFbButton.setBackgroundDrawable(ninePatch);
			this.viewSnapshotOnFbButton.setOnClickListener(null);

			this.postOnTimeLineButton.setBackgroundDrawable(ninePatch);
			this.postOnTimeLineButton.setOnClickListener(null);

			this.inviteOtherButton.setBackgroundDrawable(ninePatch);
			this.inviteOtherButton.setOnClickListener(null);
		}
		else
		{
			this.viewSnapshotOnFbButton.setBackgroundResource(R.layout.button_pressed);
			this.viewSnapshotOnFbButton.setOnClickListener(this);
			this.postOnTimeLineButton.setBackgroundResource(R.layout.button_pressed);
			this.postOnTimeLineButton.setOnClickListener(this);

			this.inviteOtherButton.setBackgroundResource(R.layout.button_pressed);
			this.inviteOtherButton.setOnClickListener(this);
		}

		// A nine-patch background can apply its own padding, so the padding is set to zero for all
		// three buttons in both branches.
		viewSnapshotOnFbButton.setPadding(0, 0, 0, 0);
		postOnTimeLineButton.setPadding(0, 0, 0, 0);
		inviteOtherButton.setPadding(0, 0, 0, 0);
	}

	private void setParticipateNoteText()
	{
		participateNoteText.setText(GapiConfig.getInstance().getMsgById("participation_note_text"));
	}

	private void setParticipateDescText()
	{
		participateDescText.setText(GapiConfig.getInstance().getMsgById("participation_desc_text"));
	}

	/**
	 * Falls back to the bundled default image when there is no screenshot.
	 */
	private void showCurrentUploadedImage()
	{

		if (currentScreenShot != null)
		{
			participateImage.setImageBitmap(currentScreenShot);
		}
		else
		{
			participateImage.setImageResource(R.drawable.fb_default_screen_shot);
		}
	}

	/**
	 * Downloads the image for photoId. On success it becomes currentScreenShot and the image and
	 * buttons are refreshed; on failure nothing changes.
	 */
	public void getPhotoFromServer(int photoId)
	{
		FbCompetitionController.getInstance().getPhoto(photoId, new IGetPhotoPostNotificationListner()
		{
			@Override
			public void onSucess(Bitmap bitmap)
			{
				currentScreenShot = bitmap;
				showCurrentUploadedImage();
				setUIButtons();
			}

			@Override
			public void onFailure()
			{

			}
		});
	}

	/**
	 * Hides the whole rating layout and shows the configured expiry text in its place.
	 */
	private void showParticipationTimeEndMessage()
	{
		ratingMainLayout.setVisibility(View.GONE);
		expiryMessage.setVisibility(View.VISIBLE);
		expiryMessage.setText(GapiConfig.getInstance().getMsgById("participation_expiry_message"));
	}

	@Override
	protected void applyGameFont()
	{
		GameUIManager gameUIManager = new GameUIManager();
		gameUIManager.setTypeFace(participateDescText);
		gameUIManager.setTypeFace(participateNoteText);
		gameUIManager.setTypeFace(participateScreenshotTitle);
		gameUIManager.setTypeFace(userFbName);
		gameUIManager.setTypeFace(submitButton);
		gameUIManager.setTypeFace(inviteOtherButton);
		gameUIManager.setTypeFace(viewSnapshotOnFbButton);
		gameUIManager.setTypeFace(postOnTimeLineButton);
		gameUIManager.setTypeFace(expiryMessage);
	}

	/**
	 * The layout parameters are changed in place. The cast requires the parent of this view to
	 * supply FrameLayout parameters.
	 */
	private void custmoizeUI()
	{
		View improveViewLayout = participationTab.findViewById(R.id.participateImproveTextLayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) improveViewLayout.getLayoutParams();
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * A null or empty name falls back to the literal Anonymous.
	 */
	private void setUserFbName()
	{
		String username = FbCompetitionController.getInstance().getFbName();
		if ((username == null) || (username.equals("")))
		{
			username = "Anonymous";
		}
		this.userFbName.setText(username);
	}

	/**
	 * Acts only when the current context's class name is exactly TapFishActivity's.
	 */
	private void submitImageToCompetition()
	{
		if (BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName()))
		{
			final TapFishActivity activity = (TapFishActivity) TapFishBaseActivity.getActivity();

			if (!FbCompetitionController.getInstance().hasUploadingTimeElapsed())
			{
				activity.showSubmitingPhotoMessage(View.VISIBLE);
				// The listener is set before the upload thread starts. Both outcomes hide the
				// submitting message and turn the controls back on.
				FbCompetitionController.getInstance().setUploadPhotoPostNotificationListner(new IUploadPhotoPostNotificationListner()
				{
					@Override
					public void onSuccess()
					{
						activity.showSubmitingPhotoMessage(View.GONE);
						enableAllUIControls();
						showCurrentUploadedImage();
						setUIButtons();
					}

					@Override
					public void onFailure()
					{
						activity.showSubmitingPhotoMessage(View.GONE);
						enableAllUIControls();
						// The error dialog is posted to the UI thread with runOnUiThread.
						TapFishActivity.getActivity().runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								DialogManager.getInstance().show("Unable to upload photo, please try again.", "Upload Fail", "Ok", "", true, false, new DialogNotificationListener()
								{

									@Override
									public void onOk()
									{
										DialogManager.getInstance().hide();
									}

									@Override
									public void onDismiss()
									{

									}

									@Override
									public void onCancel()
									{

									}

									@Override
									public void onClose()
									{

									}
								});
							}
						});

					}
				});

				// The upload runs off the UI thread. Its return value replaces currentScreenShot,
				// which the success callback's redraw reads.
				Thread uploadPhotoThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						currentScreenShot = FbCompetitionController.getInstance().uploadScreenShot();
					}
				});

				uploadPhotoThread.start();
			}
			else
			{
				// The window has closed, so the end dialog is shown; dismissing it turns the
				// controls back on.
				showParticiapteTimeEndMessage();
			}
		}
	}

	/**
	 * Shared by every action that finds the upload window closed. Ok only hides the dialog, and
	 * onDismiss is where the controls are turned back on.
	 */
	private void showParticiapteTimeEndMessage()
	{
		String title = GapiConfig.getInstance().getMsgById("fb_competition_participate_end_title");
		String message = GapiConfig.getInstance().getMsgById("fb_competition_participate_end_msg");
		DialogManager.getInstance().show(title, message, "Ok", "", true, false, new DialogNotificationListener()
		{
			@Override
			public void onOk()
			{
				DialogManager.getInstance().hide();
			}

			@Override
			public void onDismiss()
			{
				enableAllUIControls();
			}

			@Override
			public void onClose()
			{

			}

			@Override
			public void onCancel()
			{

			}
		});
	}

	/**
	 * Posts to the timeline only while the window is open. The callable passed to the controller
	 * turns the controls back on when it is invoked.
	 */
	private void postOnFbTimeLine()
	{
		if (!FbCompetitionController.getInstance().hasUploadingTimeElapsed())
		{
			FbCompetitionController.getInstance().postonFbWall(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					enableAllUIControls();
					return null;
				}
			});
		}
		else
		{
			showParticiapteTimeEndMessage();
		}
	}

	/**
	 * Opens the stored photo URL in a browser. The callable turns the controls back on when it is
	 * invoked.
	 */
	private void viewScreenshotOnFb()
	{
		if (!FbCompetitionController.getInstance().hasUploadingTimeElapsed())
		{
			TapFishUtil.openUrlInBrowser(FbCompetitionController.getInstance().getCurrentPhotoUrl(), new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					enableAllUIControls();
					return null;
				}
			});
		}
		else
		{
			showParticiapteTimeEndMessage();
		}
	}

	/**
	 * Opens the invite screen with header, SMS and email texts read from server-configurable
	 * strings. The callable given to SendInviteUI turns the controls back on.
	 */
	private void inviteOther()
	{
		if (!FbCompetitionController.getInstance().hasUploadingTimeElapsed())
		{
			SendInviteUI sendInvite = new SendInviteUI(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					enableAllUIControls();
					return null;
				}
			});

			String headerText = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_header_fb");
			String descriptionText = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_description_fb");

			String smsBody = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_sms_body_fb_participate");
			String emailTitle = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_title_fb_participate");
			String emailBody = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_body_fb_participate");

			// The gameName, gameURL and aquariumURL placeholders in the templates are replaced
			// with the game name, the store link and the current photo URL. String.replace swaps
			// every occurrence.
			smsBody = smsBody.replace("gameName", "DreamFish").replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			smsBody = smsBody.replace("aquariumURL", FbCompetitionController.getInstance().getCurrentPhotoUrl());

			emailBody = emailBody.replace("gameName", "DreamFish").replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			emailBody = emailBody.replace("aquariumURL", FbCompetitionController.getInstance().getCurrentPhotoUrl());

			sendInvite.show(headerText, descriptionText, smsBody, emailTitle, emailBody, null, true);
		}
		else
		{
			showParticiapteTimeEndMessage();
		}
	}

	/**
	 * Every click first disables all controls, and each branch is then responsible for turning
	 * them back on; the default case does so at once for unknown ids.
	 */
	public void onClick(android.view.View v)
	{
		disableAllUIControls();
		switch (v.getId())
		{
			case R.id.participateSubmitButton:
			{
				// The screenshot animation plays on the UI manager's main container before the
				// submit starts.
				AnimationsManager animationsManager = new AnimationsManager();
				animationsManager.screenShotAnim(FbCompetitionController.getInstance().getFbCompetitionUIManager().getMainContainer());
				submitImageToCompetition();
				break;
			}

			case R.id.logoutFbButton:
			{
				logoutFromFb();
				break;
			}

			case R.id.participateViewSnapshotOnFbButton:
			{
				viewScreenshotOnFb();
				break;
			}

			case R.id.participatePostOnTimeLineButton:
			{
				postOnFbTimeLine();
				break;
			}

			case R.id.participateInviteOtherButton:
			{
				inviteOther();
				break;
			}

			default:
			{
				enableAllUIControls();
				break;
			}
		}
	}

	/**
	 * Asks for confirmation before logging out. On Yes it shows a spinner and calls the
	 * controller's logout after a 200 ms delay. Success switches back to the info screen, and
	 * failure shows an error dialog; both hide the spinner and turn the controls back on.
	 */
	private void logoutFromFb()
	{
		DialogNotificationListener listner = new DialogNotificationListener()
		{
			@Override
			public void onOk()
			{
				DialogManager.getInstance().hide();
				showLoggingOutMessage(View.VISIBLE);

				// new Handler() binds to the looper of the thread running onOk, and the logout
				// starts 200 ms after the confirmation dialog is hidden.
				Handler handler = new Handler();
				Runnable r = new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							FbCompetitionController.getInstance().logoutFromFb(new FbLogoutListner()
							{

								@Override
								public void onSuccess()
								{
									TapFishActivity.getActivity().runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											FbCompetitionController.getInstance().getFbCompetitionUIManager().showInfoUI();
											showLoggingOutMessage(View.GONE);
											enableAllUIControls();
										}
									});
								}

								@Override
								public void onFailure()
								{
									TapFishActivity.getActivity().runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											DialogNotificationListener listener = new DialogNotificationListener()
											{
												@Override
												public void onOk()
												{
													DialogManager.getInstance().hide();
												}

												@Override
												public void onDismiss()
												{
													DialogManager.getInstance().hide();
												}

												@Override
												public void onClose()
												{

												}

												@Override
												public void onCancel()
												{

												}
											};

											DialogManager.getInstance().show("Cannot logout facebook account. Please try again later.", "", "Ok", null, true, false, listener);
											showLoggingOutMessage(View.GONE);
											enableAllUIControls();
										}
									});

								}
							});
						}
						catch (Exception e)
						{
							// Exceptions thrown while starting the logout are logged under the
							// anonymous runnable's class name.
							GapiLog.e(getClass().getName(), e);
						}
					}
				};
				handler.postDelayed(r, 200);
			};

			@Override
			public void onClose()
			{
				DialogManager.getInstance().hide();
			}

			@Override
			public void onCancel()
			{
				DialogManager.getInstance().hide();
			}

			@Override
			public void onDismiss()
			{
				// Dismissing the dialog turns the controls back on only when Yes was not pressed;
				// after Yes, the logout callbacks do it instead.
				if (!DialogManager.getInstance().isOkPressed)
				{
					enableAllUIControls();
				}
			}
		};

		DialogManager.getInstance().show("Are you sure you want to logout from facebook?", null, "Yes", "No", true, true, listner);
	}

	/**
	 * Creates or cancels the spinner on the UI thread. VISIBLE creates a new one each time, and
	 * any other value cancels the current one if it is showing.
	 */
	private void showLoggingOutMessage(final int visibilty)
	{
		TapFishActivity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (visibilty == View.VISIBLE)
				{
					processingDialog = new ProcessingDialog("Logging Out ...", -1);
					processingDialog.show();
				}
				else
				{
					if ((processingDialog != null) && (processingDialog.isShowing()))
					{
						processingDialog.cancel();
						processingDialog = null;
					}
				}
			}
		});
	}

	/**
	 * Drops the layout reference and removes all button listeners; the button fields themselves
	 * stay set.
	 */
	@Override
	protected void releaseResources()
	{
		participationTab = null;
		disableClickListners();
	}
}
