/*
 * Shows the player's own entry in a photo-rating competition: the constructor inflates the layout,
 * finds its views, loads the stored screenshot from disk and then fills the screen. populateUI
 * shows only a waiting message before rating starts. Once rating has started it fills in the
 * image, name, texts, likes and buttons, and asks the server for photo info, which may download a
 * newer bitmap. Every click first disables this tab's and the UI manager's controls, and each
 * action turns them back on through a callback or a dialog dismiss. The currentScreenShot field
 * decides whether the invite, post and top-rated buttons are live or grayed out.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.FbLogoutListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoInfoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoPostNotificationListner;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.inviteothers.ui.SendInviteUI;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.engine.common.UITab;
import com.zaldano.googleinappbilling.ProcessingDialog;

import java.util.concurrent.Callable;

public class FbCompetitionMyRatingTab extends UITab {
	private RelativeLayout ratingTab;
	private RelativeLayout mainLayout;
	private TextView userFbName;
	private TextView existingSnapText;
	private TextView currentLikesText;
	private TextView currentLikesValue;
	private TextView improveHeadingText;
	private TextView improveText;
	private ImageView currentImage;
	private Button topRatedButton;
	private Button inviteFriendButton;
	private Button postTimeLineButton;
	private Button logoutFbButton;
	private Button rateFriendTankButton;
	private TextView ratingStartMessage;	
	/**
	 * Exists only while the logging-out progress dialog is shown; it is cancelled and set back to
	 * null when hidden.
	 */
	private ProcessingDialog processingDialog = null;
	/**
	 * A null value means there is no photo, so setUIButtons grays out three buttons. It is
	 * replaced by a server download or cleared when the server reports no photo.
	 */
	private Bitmap currentScreenShot;
	
	public FbCompetitionMyRatingTab(RelativeLayout mainContainer) {
		super(mainContainer);

		ratingTab = (RelativeLayout) initUI(R.layout.fb_competition_myratingtab);
		mainLayout = (RelativeLayout) ratingTab.findViewById(R.id.ratingMainLayout);
		userFbName = (TextView) ratingTab.findViewById(R.id.ratingUserFbName);
		existingSnapText = (TextView) ratingTab.findViewById(R.id.ratingExistingSnapText);
		currentLikesText = (TextView) ratingTab.findViewById(R.id.ratingCurrentLikesText);
		currentLikesValue = (TextView) ratingTab.findViewById(R.id.ratingCurrentLikesValue);
		improveHeadingText = (TextView) ratingTab.findViewById(R.id.raitngImproveHeadingText);
		improveText = (TextView) ratingTab.findViewById(R.id.raitngImproveText);
		currentImage = (ImageView) ratingTab.findViewById(R.id.ratingImage);
		topRatedButton = (Button) ratingTab.findViewById(R.id.ratingTopRatedButton);
		inviteFriendButton = (Button) ratingTab.findViewById(R.id.ratingInviteFriendButton);
		postTimeLineButton = (Button) ratingTab.findViewById(R.id.ratingPostTimeLineButton);
		rateFriendTankButton = (Button) ratingTab.findViewById(R.id.ratingRateOther);
		ratingStartMessage = (TextView) ratingTab.findViewById(R.id.ratingStartMessage);

		FbCompetitionController.getInstance().checkIsUploadPhotoSuccess();

		String screenshotFilePath = FbCompetitionController.getInstance().generateScreenshotFileName();
		// With no file name the screenshot stays null, so populateUI shows the default image and
		// grayed buttons.
		if(screenshotFilePath != null){
			currentScreenShot = TextureManager.getInstance().getNonCachedBitmap(screenshotFilePath);
		}

		logoutFbButton = (Button) ratingTab.findViewById(R.id.logoutFbButton);

		// Order matters: setClickListners attaches every listener, and then populateUI, through
		// setUIButtons, may detach three of them again when there is no screenshot.
		applyGameFont();
		custmoizeUI();
		setClickListners();
		populateUI();
		// Runs after population, so the remaining-time text is refreshed even when only the start
		// message is visible.
		FbCompetitionController.getInstance().getFbCompetitionUIManager().updateTimeRemainingString();
	}

	private void populateUI() {
		// Before rating starts, none of the setters below run and no server request is made.
		if(!FbCompetitionController.getInstance().hasRatingTimeStarted()) {
			showRatingTimeStartMessage();
		}
		else {
			showCurrentUploadedImage();
			setUserFbName();
			setUIText();
			setCurrentLikes();
			setUIButtons();
			// Runs last, so the screen first reflects local state; the server reply may then
			// replace the image and buttons.
			getPhotoInfoFromServer();
		}
	}

	private void setUIButtons() {
		// Grayed buttons get the disabled background and lose their listener, so taps on them do
		// nothing.
		if(currentScreenShot == null) {		
			NinePatchDrawable npDrawable = (NinePatchDrawable) BaseActivity.getContext().getResources().getDrawable(R.drawable.popup_rounded_button_grayedout);
			inviteFriendButton.setBackgroundDrawable(npDrawable);
			inviteFriendButton.setOnClickListener(null);
			
			postTimeLineButton.setBackgroundDrawable(npDrawable);
			postTimeLineButton.setOnClickListener(null);

			topRatedButton.setBackgroundDrawable(npDrawable);
			topRatedButton.setOnClickListener(null);
		}
		else {
			// Restores the normal background and re-attaches this tab as the listener.
			inviteFriendButton.setBackgroundResource(R.layout.button_pressed);
			inviteFriendButton.setOnClickListener(this);
			
			postTimeLineButton.setBackgroundResource(R.layout.button_pressed);
			postTimeLineButton.setOnClickListener(this);

			topRatedButton.setBackgroundResource(R.layout.button_pressed);
			topRatedButton.setOnClickListener(this);

		}
		// Padding is zeroed after the background change, because a nine-patch background brings
		// its own padding.
		inviteFriendButton.setPadding(0, 0, 0, 0);
		postTimeLineButton.setPadding(0, 0, 0, 0);
		topRatedButton.setPadding(0, 0, 0, 0);
	}

	private void setCurrentLikes() {
		// Appending an empty string makes the value text; setText with an int would be read as a
		// resource id.
		currentLikesValue.setText(FbCompetitionController.getInstance().getCurrentLikes()+ "");
	}

	private void showCurrentUploadedImage() {
		if(currentScreenShot != null){
			currentImage.setImageBitmap(currentScreenShot);
		}else{
			currentImage.setImageResource(R.drawable.fb_default_screen_shot);
		}
	}

	private void setUIText() {
		improveHeadingText.setText(GapiConfig.getInstance().getMsgById("tips_improving_rating"));
		improveText.setText(GapiConfig.getInstance().getMsgById("rating_improvment_detail"));
		existingSnapText.setText(GapiConfig.getInstance().getMsgById("current_snapshot_text"));
	}

	private void setUserFbName() {
		String username = FbCompetitionController.getInstance().getFbName();		
		// Both a null name and an empty name display as "Anonymous".
		if(username == null || username.equals(""))
			username = "Anonymous";
		userFbName.setText(username);
	}

	private void setClickListners() {
		topRatedButton.setOnClickListener(this);
		inviteFriendButton.setOnClickListener(this);	
		postTimeLineButton.setOnClickListener(this);
		rateFriendTankButton.setOnClickListener(this);
		logoutFbButton.setOnClickListener(this);
	}

	/**
	 * Each button is null-checked, because this also runs from releaseResources.
	 */
	private void disableClickListners() {
		if(topRatedButton != null) topRatedButton.setOnClickListener(null);
		if(inviteFriendButton != null) inviteFriendButton.setOnClickListener(null);
		if(postTimeLineButton != null) postTimeLineButton.setOnClickListener(null);
		if(rateFriendTankButton != null) rateFriendTankButton.setOnClickListener(null);
		if(logoutFbButton != null) logoutFbButton.setOnClickListener(null);
	}

	@Override
	public void enableAllUIControls() {
		// The shared UI manager can be null, so its listeners are touched only when it exists.
		if(FbCompetitionController.getInstance().getFbCompetitionUIManager() != null) {
			FbCompetitionController.getInstance().getFbCompetitionUIManager().enableClickListners();
		}
		setClickListners();	
		// Must follow setClickListners, so that with no screenshot the three buttons end up
		// without listeners again.
		setUIButtons();
	}

	@Override
	public void disableAllUIControls() {
		if(FbCompetitionController.getInstance().getFbCompetitionUIManager() != null) {
			FbCompetitionController.getInstance().getFbCompetitionUIManager().disbaleClickListners();
		}		
		disableClickListners();	
	}

	@Override
	public void onClick(View v) {
		// Everything is disabled before dispatch, so a second tap cannot start another action.
		// Each branch must re-enable controls through its callback or its dialog; an unknown id
		// re-enables them at once.
		disableAllUIControls();
		switch(v.getId()) {
		case R.id.ratingTopRatedButton:			
			showTopRatedUserList();
			break;

		case R.id.ratingInviteFriendButton:
			inviteNewFriend();
			break;

		case R.id.logoutFbButton:
			logoutFromFb();
			break;

		case R.id.ratingPostTimeLineButton:			
			postOnFb();
			break;

		case R.id.ratingRateOther:
			rateFriendTank();
			break;

		default:
			enableAllUIControls();
			break;
		}
	}

	private void rateFriendTank() {
		// After the rating period ends, the end message opens instead of the browser, and its
		// dismiss re-enables controls.
		if(!FbCompetitionController.getInstance().hasRatingTimeElapsed()) {		
			TapFishUtil.openUrlInBrowser(FbCompetitionController.getInstance().getRateOthersUrl(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {				
					FbCompetitionMyRatingTab.this.enableAllUIControls();	
					// Follows enableAllUIControls; this keeps the gray buttons without listeners
					// when there is still no screenshot.
					setUIButtons();
					return null;
				}
			});	
			// The numeric event id is turned into a string for the analytics call, next to the
			// event name.
			String id = FbCompetitionController.getInstance().getEventId()+"";
			String ch = FbCompetitionController.getInstance().getEventName();
			FlurryHandler.logFlurryf6RateOthers(id, ch);
		}
		else {
			showRatingTimeEndMessage();
		}
	}

	private void postOnFb() {
		if(!FbCompetitionController.getInstance().hasRatingTimeElapsed()) {	
			// Controls stay disabled until the controller calls back after the post attempt.
			FbCompetitionController.getInstance().postonFbWall(new Callable<Void>() {		
				@Override
				public Void call() throws Exception {
					FbCompetitionMyRatingTab.this.enableAllUIControls();
					return null;
				}
			});		
		}
		else {
			showRatingTimeEndMessage();
		}
	}

	private void inviteNewFriend() {
		if(!FbCompetitionController.getInstance().hasRatingTimeElapsed()) {		
			// The invite UI calls this back when it closes, which ends the disabled state started
			// in onClick.
			SendInviteUI sendInvite = new SendInviteUI(new Callable<Void>() {
				@Override
				public Void call() throws Exception {						
					FbCompetitionMyRatingTab.this.enableAllUIControls();	
					return null;
				}
			});
			String inviteMessageHeader = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_header_fb");
			String inviteMessageDescription = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_description_fb");
			String inviteBodySms = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_sms_body_fb_rating");
			String invitetitleEmail = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_title_fb_rating");
			String inviteBodyEmail = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("send_invite_email_body_fb_rating");

			// The literal placeholders gameName, gameURL and aquariumURL are swapped in both
			// bodies, and String.replace changes every occurrence. aquariumURL gets the
			// controller's current photo URL.
			inviteBodySms = inviteBodySms.replace("gameName", "DreamFish").replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			inviteBodySms = inviteBodySms.replace("aquariumURL", FbCompetitionController.getInstance().getCurrentPhotoUrl());
			
			inviteBodyEmail = inviteBodyEmail.replace("gameName", "DreamFish").replace("gameURL", "https://play.google.com/store/apps/details?id=com.zaldano.dreamfish");
			inviteBodyEmail = inviteBodyEmail.replace("aquariumURL", FbCompetitionController.getInstance().getCurrentPhotoUrl());

			sendInvite.show(inviteMessageHeader, inviteMessageDescription, inviteBodySms, invitetitleEmail, inviteBodyEmail,null, true);
		}
		else {
			showRatingTimeEndMessage();
		}
	}

	private void showTopRatedUserList() {
		if(!FbCompetitionController.getInstance().hasRatingTimeElapsed()) {		
			// Controls are re-enabled only when the dialog calls the callback.
			FbCompetitionTopRatedDialog topratedDialog = new FbCompetitionTopRatedDialog(BaseActivity.getContext(),new Callable<Void>() {
				@Override
				public Void call() throws Exception {		
					FbCompetitionMyRatingTab.this.enableAllUIControls();
					return null;
				}
			});	
			topratedDialog.show();
		}
		else {
			showRatingTimeEndMessage();
		}
	}

	private void showRatingTimeEndMessage() {
		String msgTitle = GapiConfig.getInstance().getMsgById("fb_competition_rating_end_title");
		String msg  = GapiConfig.getInstance().getMsgById("fb_competition_rating_end_msg");	
		// The Ok handler only hides the dialog; controls come back in onDismiss, so dismissing by
		// any route restores them.
		DialogManager.getInstance().show(msgTitle, msg, "Ok", "",true, false, new DialogNotificationListener() {
			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
			}
			
			@Override
			public void onDismiss() {
				FbCompetitionMyRatingTab.this.enableAllUIControls();
			}
			
			@Override
			public void onCancel() {
				
			}

			@Override
			public void onClose() {
				
			}
		});
	}
	
	@Override
	protected void applyGameFont() {
		// improveHeadingText is left out here because custmoizeUI gives it the game font in bold.
		GameUIManager UIManager = new GameUIManager();
		UIManager.setTypeFace(existingSnapText);
		UIManager.setTypeFace(currentLikesText);
		UIManager.setTypeFace(currentLikesValue);
		UIManager.setTypeFace(improveText);
		UIManager.setTypeFace(topRatedButton);
		UIManager.setTypeFace(inviteFriendButton);
		UIManager.setTypeFace(postTimeLineButton);
		UIManager.setTypeFace(rateFriendTankButton);
		UIManager.setTypeFace(userFbName);
		UIManager.setTypeFace(ratingStartMessage);
	}

	private void custmoizeUI() {
		// The likes value width and the tips container height are changed to wrap content. The
		// cast requires the tips container's parent to be a FrameLayout, and any other parent
		// throws ClassCastException.
		RelativeLayout.LayoutParams likesParam = (RelativeLayout.LayoutParams) currentLikesValue.getLayoutParams();
		likesParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

		View improveTextLayout = ratingTab.findViewById(R.id.raitngImproveTextLayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) improveTextLayout.getLayoutParams();
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;	

		GameUIManager UIManager = new GameUIManager();
		improveHeadingText.setTypeface(UIManager.getFontTypeFace(), Typeface.BOLD);
	}

	@Override
	protected void releaseResources() {
		// The layout reference is cleared and then the main buttons are detached.
		ratingTab = null;
		disableClickListners();
	}

	private void showRatingTimeStartMessage() {
		// Hides the whole main layout, so only the start message is visible.
		mainLayout.setVisibility(View.GONE);
		ratingStartMessage.setVisibility(View.VISIBLE);
		ratingStartMessage.setText(GapiConfig.getInstance().getMsgById("rating_start_time_message"));
	}
	
	private void getPhotoInfoFromServer(){
		// The delay comes from the server attribute fbGetInfoCallDelay. For example, with the last
		// call at 1000 and a delay of 300, a current time of 1200 skips the request and 1300 sends
		// it. The time is stored before the request, so a failed request still waits a full delay.
		int time = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbGetInfoCallDelay"));
		if(FbCompetitionController.getInstance().getLastGetPhotoInfoCallTime()+time <= GameTimeUtil.getInstance().getCurrentTime()){
			FbCompetitionController.getInstance().setLastGetPhotoInfoCallTime(GameTimeUtil.getInstance().getCurrentTime());
			FbCompetitionController.getInstance().getPhotoInfo(new IGetPhotoInfoPostNotificationListner() {
				@Override
				public void onSuccess(int photoId, String photoUrl, long photoLikes, String ownerUdid) {
					int currentPhotoId = FbCompetitionController.getInstance().getCurrentPhotoId();
					// A photo id of -1 means the server holds no photo. The local record is then
					// deleted and the screen falls back to the default image and grayed buttons.
					if(photoId == -1){
						FbCompetitionController.getInstance().deleteFbCompetitionRecord();
						currentScreenShot = null;
						showCurrentUploadedImage();
						setUIButtons();
					}else{
						// The bitmap is fetched again when there is no local id, when the ids
						// differ, or when the owner udid is not this device's udid. The download
						// is asynchronous, so the record below is stored before the bitmap
						// arrives.
						if(currentPhotoId == -1 
								|| photoId != currentPhotoId
								|| GapiConfig.getInstance().udid.equals(ownerUdid) == false){								
							getPhotoFromServer(photoId);
							
							FbCompetitionRecord record = new FbCompetitionRecord(photoId, photoUrl);
							FbCompetitionController.getInstance().insertOrUpdateRecordInDB(record);	
						}
					}
					// Runs for every success case and re-reads the likes from the controller.
					setCurrentLikes();
				
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}
	/**
	 * Downloads the bitmap for the given id. On success it becomes the current screenshot and the
	 * image and buttons are refreshed; on failure the old image stays.
	 */
	public void getPhotoFromServer(int photoId){
		FbCompetitionController.getInstance().getPhoto(photoId, new IGetPhotoPostNotificationListner() {
			
			@Override
			public void onSucess(Bitmap bitmap) {
				currentScreenShot = bitmap;
				showCurrentUploadedImage();
				setUIButtons();
			}
			
			@Override
			public void onFailure() {			
			}
		});
	}
	
	private void logoutFromFb() {
		// The Yes handler hides the question, shows the progress dialog and starts the logout
		// after 200 ms. Controls stay disabled until the logout result arrives.
		DialogManager.getInstance().show("Are you sure you want to logout from facebook?", null, "Yes", "No", true,true, 
				new DialogNotificationListener() {
			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
				showLoggingOutMessage(View.VISIBLE);	
				// This Handler is created on the thread running onOk, and that thread needs a
				// Looper to run the delayed task.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							FbCompetitionController.getInstance().logoutFromFb(new FbLogoutListner() {
								@Override
								public void onSuccess() {
									// Listener results may arrive off the UI thread, so the view
									// work is posted to the activity's UI thread.
									TapFishActivity.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On success the UI manager switches to its info
											// screen before the progress dialog is removed and
											// controls are restored.
											FbCompetitionController.getInstance().getFbCompetitionUIManager().showInfoUI();
											showLoggingOutMessage(View.GONE);			
											FbCompetitionMyRatingTab.this.enableAllUIControls();
										}
									});
								}
								
								@Override
								public void onFailure() {
									TapFishActivity.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On failure an error dialog is shown and, unlike on
											// success, the tab stays in place.
											DialogManager.getInstance().show("Cannot logout facebook account. Please try again later.", "", "Ok", null,true, false, new DialogNotificationListener() {
												@Override
												public void onOk() {
													DialogManager.getInstance().hide();									
												}
												
												@Override
												public void onCancel() {							
												}	
												
												@Override
												public void onClose() {							
												}
												
												@Override
												public void onDismiss() {
													DialogManager.getInstance().hide();	
												}
											});	
											showLoggingOutMessage(View.GONE);	
											FbCompetitionMyRatingTab.this.enableAllUIControls();
										}
									});								
								}
							});							
						} catch (Exception e) {
							GapiLog.e(getClass().getName(), e);	
						}
					}
				}, 200);
			}
			
			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();		
			}

			@Override
			public void onClose() {
				DialogManager.getInstance().hide();				
			}

			@Override
			public void onDismiss() {
				// Controls come back here only when Ok was not pressed, because the Ok path
				// restores them after the logout finishes.
				if(DialogManager.getInstance().isOkPressed == false) {
					enableAllUIControls();	
				}			
			}							
		});			
	}

	private void showLoggingOutMessage(final int visibilty) {
		// Posts to the UI thread, so callers on any thread can use it. VISIBLE builds and shows a
		// new dialog; any other value cancels the current one if it is showing.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				if(visibilty == View.VISIBLE) { 
					processingDialog = new ProcessingDialog("Logging Out ...", -1);
					processingDialog.show();
				}
				else {
					if(processingDialog != null && processingDialog.isShowing()) {
						processingDialog.cancel();
						processingDialog = null;
					}
				}
			}
		});					
	}
}
