/*
 * Runs the Folklore event screen as its own activity on top of the activity that opened it. It
 * keeps a reference to that parent so it can hand the shared current-activity pointer back when it
 * leaves. Setup is staged: onCreate only shows a splash, and the first onStart downloads the
 * event's virtual items. Only after that download succeeds does showGameLoadingScreen set
 * isLoadingDone and run TFActivityOnCreate, TFActivityOnStart and TFActivityOnResume in that
 * order; until then the resume and start hooks do nothing. TFActivityOnCreate binds the HUD, quest
 * bar, tool slider and mini game views and sends most taps to onClick, and the quest, progress,
 * HUD-slide and enable/disable helpers all work on those same view fields, which onDestroy clears.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.friend.Friend;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.GameTimeTicker;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.TapFishHelpFullScreen;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.breedingevent.TFAwardAlertDialog;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventCatchFishUI;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventTutorialScreen;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.database.UserDBHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.event.ui.EventStoryLineTab;
import com.zaldano.dreamfishseasons.folklore.event.ui.HelpSplash;
import com.zaldano.dreamfishseasons.folklore.event.ui.TFEventMainScreenGeneral;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.offerwall.OfferwallManager;
import com.zaldano.dreamfishseasons.popup.AmazonInappPurchaseDialog;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.popup.NeighborPopup;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestActionItem;
import com.zaldano.dreamfishseasons.quest.model.TFQuestActionModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.quest.ui.QuestTaskListUI;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.dreamfishseasons.wallpaper.LiveWallPaperService;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.overlayview.SampleOverlayService;
import com.zaldano.engine.view.GameView;
import com.zaldano.googleinappbilling.InAppBillingManager;
import com.zaldano.googleinappbilling.ProcessingDialog;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Activity hosting the Folklore event: its tanks, quests, mini games and event screens.
 */

@SuppressWarnings("deprecation")
public class TapFishFolkloreActivity extends TapFishBaseActivity {
	
	private TextView homeButtonText;
	
	/**
	 * Description line of the quest mini game. TFActivityOnCreate binds it to the same TextView as
	 * miniGameScoreText, so showing, hiding or setting text on one changes the other.
	 */
	private TextView minigameDescription;
	
	/** Activity that was active before this one was opened */
	private TapFishBaseActivity parentActivity;
	
	private Button tutorialExitButton;
	
	/**
	 * Bound to the FL_home view. Its click runs switchActivity, which returns to the parent
	 * activity.
	 */
	public Button backButton = null;
	
	private Button leaderBoardButton = null;
	
	private Button storyLineButton = null;
	
	private Button helpButton = null;
	
	private Button minigameExitButton = null;
	
	private TextView miniGameScoreText = null;
	
	/**
	 * Shows the leaderboard tier. getGameLevel returns this view, and TFActivityOnStart shows a
	 * blank or missing tier as 0.
	 */
	private TextView userTier = null;
	
	public ImageView leaderBoardGlowImage = null;
	
	public ImageView storyLineGlowImage = null;
	
	public ImageView scoreGlowImage = null;
	
	public ImageView homeGlowImage = null;
	
	public Button storeButton = null;
	
	/**
	 * Container of the home button. setBreedButtonVisibility moves its left margin depending on
	 * whether the breed button is shown.
	 */
	public RelativeLayout homeButtonLaRelativeLayout = null;

	/**
	 * Container of the menu button. Like the home container, its left margin is set by
	 * setBreedButtonVisibility from the breed button state.
	 */
	public RelativeLayout menuButtonLaRelativeLayout = null;
	
	/**
	 * Shows the current user's leaderboard score, filled in by TFActivityOnStart. It is clickable
	 * and its taps go to onClick, where only the shared prelude (deselect and pointer reset) runs
	 * for its id.
	 */
	public TextView leaderBoardScore = null;
	
	private TextView episodeNoText = null;
	
	/** Indicates whether activity is switching to Home */
	public boolean isActivitySwitching = false;
	
	/** Text displaying time left for Quest-Mini Game */
	public TextView miniGameTimerText = null;
	
	/**
	 * Step-progress group of the quest bar. loadQuests appends it as the last child of
	 * questListLayout, after the quest icons.
	 */
	public RelativeLayout questProgressBar = null;
	
	/** Text displaying the Episode Progrees Step */
	private TextView episodeProgressText = null;
	
	/** Bar displaying the Episode Progrees Step */
	private ImageView questProgressBarFiller = null;
	
	/**
	 * Tag of the last quest icon built by loadQuests. The loop assigns it for every quest, so
	 * setQuestProgress always reads the last quest in the list. It is empty until loadQuests runs
	 * and null after onDestroy.
	 */
	private String questBtnTag = "";
	
	/** flag to check game paused state */
	public boolean isActivityPaused;
	
	public boolean showStoryLine = true;
	
	/**
	 * True until the first onStart, so postOnCreate and its resource download run once per
	 * activity instance and not on every return from the background.
	 */
	private boolean isFirstRun = true;

	/**
	 * Only shows the splash and takes over the shared current-activity pointer. The real screen is
	 * built later by showGameLoadingScreen, once the event resources are downloaded.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any splash still up is dismissed first, then shown again for this activity.
		FolkloreSplash.getInstance().dismiss();
		FolkloreSplash.getInstance().show();
		
		// Called only for its side effect; the returned instance is discarded.
		TapFishDataHelper.getInstance();
		showStoryLine = true;
		// m_Activity is the base class's current activity. The previous one is kept in
		// parentActivity, so switchActivity can restore it and the exit dialog can finish it.
		parentActivity = m_Activity;
		m_Activity = this;
		isActivitySwitching = false;
		// When Android recreates this activity from saved state, the whole process is killed
		// instead of rebuilding the event screen from that state.
		if(savedInstanceState != null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    /**
     * Does nothing until the first download and build have finished. After that it shows the
     * loading dialog, runs TFActivityOnResume 1000 ms later, and resumes any running mini game at
     * once.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if(isLoadingDone) {
    		// 0 is View.VISIBLE, so this opens the processing dialog. TFActivityOnResume hides it
    		// again in its finally block.
    		showLoadingTankMessage(0);
			// The Runnable goes to a Handler on the current thread. It runs TFActivityOnResume
			// 1000 ms after this call, well after onResume has returned.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TFActivityOnResume();
				}
			}, 1000);
			// The manager is null when no quest mini game is active, and a manager may hold no
			// game, so both are checked before resuming.
			FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
			if(manager != null) {
				FL_MiniGame miniGame = manager.getGame();
				if(miniGame != null) {
					miniGame.resumeGame();
				}
			}
			isActivityPaused = false;
			
    	}
    }
    
    /**
     * The first call queues the resource download through postOnCreate, before super.onStart.
     * Later calls only rerun TFActivityOnStart, and only once loading is done.
     */
    @Override
    protected void onStart() {
    	if(isFirstRun) {
    		postOnCreate();
    	}
    	// Cleared after the check, so later starts of this instance never queue the download
    	// again.
    	isFirstRun = false;
    	super.onStart();
    	if(isLoadingDone) {
    		
    		TFActivityOnStart();
    	}
    }
    
    /**
     * Stops the overlay service unless a version 4 event is running, closes the breeding event UI,
     * frees memory and posts the user's level and XP.
     */
    @Override
    protected void onStop() {
		super.onStop();
		
		// While a neighbour's tank is shown, the live wallpaper is not flagged for refresh.
		if(!SocialManager.getInstance().neighborShowing){
			LiveWallPaperService.refreshWallpaper = true;
		}
		
		GapiLog.i("lifecycle", "onStop()");
		// Two cases stop the overlay: no event handler at all, or a handler whose event version is
		// not 4. With version 4 and the service running, it keeps running.
		if(EventHandler.getInstance() == null && SampleOverlayService.isServiceRunning()) {
			SampleOverlayService.stop();
		} else if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() != 4 && SampleOverlayService.isServiceRunning()) {
			SampleOverlayService.stop();
		} 
		
		// A breeding event in progress has its award dialog and catch-fish UI hidden and the
		// controls re-enabled. The flag stays set, so TFActivityOnResume reopens the parents view
		// later.
		if (TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS) {
			
			EnableAllOperations();
			new TFAwardAlertDialog().hide();
			BreedingEventCatchFishUI.getInstance().hide();
		}
		
		TapFishUtil.callSystemGCAndFinalization();
		OptionMenuPopup.onDestroy();
		// Posts the user's level and XP; the XP is cast to int for the call.
		TapFishUtil.postGameState(UserManager.getInstance().level,
				(int) UserManager.getInstance().gameXps, null);
    }
    
    /**
     * Releases the time-tick receiver and the game view, then nulls the view fields of this class
     * and of the base class before handing over to destroyActivity.
     */
    @Override
    protected void onDestroy() {
    	GapiLog.i("FLURRY", "Stoping with activity " + getContext());
    	
    	// Skipped while gameTimeTicker is null, as when TFActivityOnCreate did not reach its
    	// registration.
    	if(gameTimeTicker != null) {
			unregisterReceiver(gameTimeTicker);
    	}
    	
    	if(gameView != null) {
    		gameView.onDestroy();
    	}
    	gameView = null;
    		
    	// From here on these fields are null, so any later callback that touches them without a
    	// null check will fail.
    	tutorialViewContainer = null;
		sliderRelativeLayout = null;
		pointerSlideButton = null;
		foodSlideButton = null;
		fishEggSlideButton = null;
		loveSlideButton = null;
		cleanSlideButton = null;
		loveSlideTextView = null;
		fishEggSlideTextView = null;
		minigameDescription = null;
		minigameExitButton = null;
		miniGameScoreText = null;
		miniGameTimerText = null;
		backButton = null;
		leaderBoardButton = null;
		storyLineButton = null;
		helpButton = null;
		userTier = null;
		leaderBoardGlowImage = null;
		storyLineGlowImage = null;
		scoreGlowImage = null;
		homeGlowImage = null;
		storeButton = null;
		homeButtonLaRelativeLayout = null;
		menuButtonLaRelativeLayout = null;
		leaderBoardScore = null;
		episodeNoText = null;
		questProgressBar = null;
		tutorialExitButton = null;
		episodeProgressText = null;
		questProgressBarFiller = null;
		questBtnTag = null;
		parentActivity = null;
		homeButtonText = null;
		tankHappinessButton = null;
		questListLayout = null;
		questHideButton = null;
		progressBarTopEvent = null;
		progressBarTop = null;
		optionSlideTextView = null;
		storeOptionGlowImage = null;
		toolButtonGlowImage = null;
		newToolBarOptionButton = null;
		menuButtonText = null;
		loveButtonLayout = null;
		lockTank = null;
		qaUserView = null;
		superUserView = null;
		loadingTank = null;
		loadingTankText = null;
		topBarRelativeLayout = null;
		loveButtonGlowImage1 = null;
		infoButtonContainerLayout = null;
		viDefaultStore = null;
		TapFishUtil.callSystemGCAndFinalization();
		super.destroyActivity();
		
	}

	/**
	 * Saves state when the activity leaves the foreground. It posts the event score, pauses the
	 * mini game, records today's visit, saves the tank and feeds hungry fish, and stops sound. If
	 * the user is switching back home, it also schedules unloading of the tank.
	 */
	@Override
    protected void onPause() {
		
		super.onPause();
		isActivityPaused = true;
		EventPointsManager epm = new EventPointsManager();
		epm.postScore();
		
		FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
		if(manager != null) {
			FL_MiniGame miniGame = manager.getGame();
			if(miniGame != null) {
				miniGame.pauseGame();
			}
		}
		
		// Orientation is forced to landscape again, as TFActivityOnCreate and TFActivityOnResume
		// also do.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GapiLog.i("lifecycle", "TapFishFolkLoreActivity onPause");
		TransparentDialog.getInstance().hide();
		// Visits and the user record are updated only for the player's own tank, not while a
		// neighbour's tank is shown.
		if(!SocialManager.getInstance().neighborShowing) {
			// The current game time is multiplied by 1000 before it is passed to markAttendance.
			long time = GameTimeUtil.getInstance().getCurrentTime()*1000;
		
			DailyVisitsUtil.getInstance().markAttendance(UserManager.getInstance().happinessVisitFrequency, time);
			String visits = DailyVisitsUtil.getInstance().getVisitString();
			// A null or empty visit string leaves happinessVisitFrequency as it was.
			if(visits != null && !visits.equals("")) {
				UserManager.getInstance().happinessVisitFrequency = visits;
			}
			UserManager.getInstance().updateUser();
		}
		// The tank is saved before fedAllHungryFish runs, and feeding is skipped for a neighbour's
		// tank.
		if (TankManager.getInstance().getCurrentTank() != null) {
			TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
			
			if(!SocialManager.getInstance().neighborShowing) {
				if (TankManager.getInstance().getCurrentTank() != null) {
					TankManager.getInstance().getCurrentTank().fedAllHungryFish();  
				}
			}
		}
		
		TapFishSoundManager.getInstance().stopAll();
		// The music flag is turned off here. TFActivityOnResume reads the saved music preference
		// again to restore it.
		TapFishSoundManager.getInstance().isMusicOn = false;
		
		// TFActivityOnResume sets isHomePressed to true. While it is false and a neighbour is
		// bookmarked, that neighbour is added as a bookmarked friend.
		if (!isHomePressed
				&& SocialManager.getInstance().bookmarkedNeighbor != null) {
			SocialManager.getInstance().addBookMarkFriend(
					SocialManager.getInstance().bookmarkedNeighbor);
		}
		
		isDailySpinShown = true;
		checkForLiveWallpaperUpdate();
		
		TFNotificationManager.getInstance().cancelAllNotifications();
		
		// Only set by switchActivity. One second later the current tank is unloaded, the tank
		// manager is reset, and the user database helper is fetched again.
		if(isActivitySwitching) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TankManager.getInstance().unloadCurrentTank();
					TankManager.getInstance().resetTankManager();
					TapFishDataHelper.getUserDbHelperInstance(UserDBHelper.class.getName());
				}
			}, 1000);
		}
    }
	
	/**
	 * Disables the HUD buttons, quest icons and tool button while a popup or dialog is open, and
	 * marks a popup as open. It does nothing before loading is done, because the view fields are
	 * not bound until then.
	 */
	@Override
	public void DisableAllOperations() {
		if(isLoadingDone) {
			if(questListLayout != null){
	        	int size = questListLayout.getChildCount();
	        	for(int i = 0; i < size ; i++){
	        		View view = questListLayout.getChildAt(i); 
	        		if(view != null) {
	        			view.setEnabled(false);
	        		}
	        	}
	        }
			tankHappinessButton.setEnabled(false);
			storeButton.setEnabled(false);
			questHideButton.setEnabled(false);
			questListLayout.setEnabled(false);
			wallpaperBtn.setEnabled(false);
			breedButton.setEnabled(false);
			newToolBarOptionButton.setEnabled(false);
			homeButton.setEnabled(false);
			bookmarkButton.setEnabled(false);
			backButton.setEnabled(false);
			coinsImage.setEnabled(false);
			bucksImage.setEnabled(false);
			gameAviaryName.setEnabled(false);
			lockTank.setEnabled(false);
			hudBarSlideButton.setEnabled(false);
			tankHappinessButton.setEnabled(false);
			PopUpManager.getInstance().isPopupOpened = true;
		}
	}
	
	/**
	 * Re-enables what DisableAllOperations turned off, plus the story line, leaderboard and help
	 * buttons. It returns at once while a mini game has operations disabled, and does nothing
	 * until both the tutorial and loading are done.
	 */
	@Override
	public void EnableAllOperations() {
		FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
		if(manager != null) {
			FL_MiniGame miniGame = manager.getGame();
			// A running mini game keeps the controls disabled. The rest runs once it reports
			// operations enabled, or when there is no manager or game.
			if(miniGame != null && !miniGame.isOperationsEnabled()) {
				return;
			}
		}
	
		if(TutorialController.getInstance().isTutorialComplete() && isLoadingDone) {
			if(questListLayout != null){
		    	int size = questListLayout.getChildCount();
		    	for(int i = 0; i < size ; i++){
		    		View view = questListLayout.getChildAt(i); 
		    		if(view != null) {
		    			view.setEnabled(true);
		    		}
		    	}
		    }
			storeButton.setEnabled(true);
			storeButton.setClickable(true);
			questHideButton.setEnabled(true);
			questListLayout.setEnabled(true);
			wallpaperBtn.setEnabled(true);
			// The breed button is not simply enabled: setBreedButtonVisibility decides from the
			// event's breed button state whether it shows at all.
			setBreedButtonVisibility();
			newToolBarOptionButton.setEnabled(true);
			newToolBarOptionButton.setClickable(true);
			homeButton.setEnabled(true);
			bookmarkButton.setEnabled(true);
			backButton.setEnabled(true);
			coinsImage.setEnabled(true);
			bucksImage.setEnabled(true);
			gameAviaryName.setEnabled(true);
			lockTank.setEnabled(true);
			hudBarSlideButton.setEnabled(true);
			storyLineButton.setEnabled(true);
			leaderBoardButton.setEnabled(true);
			helpButton.setEnabled(true);
			tankHappinessButton.setEnabled(true);
			// Clears the quest UI flag together with the popup flag, so the screen counts as free
			// of overlays again.
			questUIShowing = false;
			PopUpManager.getInstance().isPopupOpened = false;
		}
	}
	
	/**
	 * Single click handler for almost every button on the screen. Taps are ignored while the
	 * loading overlay shows or a tank unload runs. An open tool bar is closed, and only a tap on a
	 * tool slider goes on past that.
	 */
	@Override
    public void onClick(final View sourceView) {
    	if(loadingTank.getVisibility() == View.VISIBLE){
    		return;
    	}
    	
    	int id = sourceView.getId();
    	if(isUnloadInProgress()){
    		return;
    	}
    	
    	// With the tool bar open, a tap on any other control only closes the bar. The five slider
    	// buttons close it and then go on to their own case.
    	if(isNewToolBarShowing()) {
    		closeNewToolBar();
    		if(id != R.id.FL_foodSliderButton && id != R.id.FL_pointerSliderButton && id != R.id.FL_fishEggSliderButton && id!=R.id.FL_loveSliderButton && id != R.id.FL_cleanSliderButton) {
    			return;
    		}
    	}
    	// Every accepted tap deselects the tank item first.
    	TankManager.getInstance().deselectItem();
    	// Apart from the option, HUD slide and mini game exit buttons, each tap resets the game to
    	// the pointer state and turns clam touch back on. A tool mode such as feeding or cleaning
    	// therefore ends when any other button is pressed.
    	if(id != R.id.FL_optionButton &&  id != R.id.FL_hudbarslideunslidebutton && id != R.id.minigame_exitbutton){
    		setGameState(FishGameConstants.POINTER_SELECTED);
    		if(TankManager.getInstance().getCurrentTank().getClamLayer()!=null && !TankManager.getInstance().getCurrentTank().getClamLayer().isTouchEnabled()){
    			TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
    		}
    	}
    	switch(id)
    	{
    	case R.id.FL_help:
    		showFolkloreHelp();
    		break;
    	case R.id.FL_storeButton:
    		PopUpManager.getInstance().isMenuManagerShowing = true;
    		storeOptionButtonClick(sourceView);
    		break;
    	case R.id.FL_breedButton:
    		BreedingLabDialog.getInstance().isbreedingLabDialogShowing = true;
    		stopBreedButtonGlow();
    		breedButtonClick(sourceView);
    		break;
    	// Controls stay disabled while the story line is open. A new tab is created only if none
    	// is showing, so a repeat tap does nothing more.
    	case R.id.FL_story_line:
    		DisableAllOperations();
	    	if(!EventStoryLineTab.isShowingStoryLine){
				EventStoryLineTab eventStoryLineTab = new EventStoryLineTab();
				eventStoryLineTab.initialize();
			}
    		break;
    	case R.id.FL_leaderboard:
    		// Opens the event screen at tab 1 once its artifacts are downloaded.
    		showFolkloreEventUI(1,true,false);
    		break;
    	case R.id.FL_bookmarkButton:
    		bookmarkNeighborClick(sourceView);
    		break;
    	case R.id.FL_home:
    		// The FL_home id belongs to backButton. This leaves the event and returns to the
    		// parent activity.
    		switchActivity();
    		break;
    	case R.id.FL_wallpaperButton:
    		wallpaperButtonClick(sourceView);
   		    break;
    	case R.id.FL_toppanel_coins:
    		coinsButtonClick(sourceView);
    		break;
    	case R.id.FL_toppanel_bucks:
    		bucksButtonClick(sourceView);
    		break;
    	case R.id.FL_toppanel_music:
    		soundButtonClick(sourceView);
   		    break;
    	case R.id.FL_tankHappinessButton:
    		tankHappinessButtonClick(sourceView);
    		break;
    	case R.id.FL_EventGiftlayout:
    		showEventGift();
    		break;
    	// Pauses the mini game and shows its own dialog. This id is excluded from the pointer
    	// reset above, so the game state is left as it is.
    	case R.id.minigame_exitbutton:
    		FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
    		if(manager != null) {
    			FL_MiniGame minigame = manager.getGame();
    			if(minigame != null) {
    				minigame.pauseGameAndShowDialog();
    			}
    		}
    		break;
    	case R.id.FL_defaultvibutton:
    		defaultViButtonClick(sourceView);
    		break;
    	case R.id.FL_dazzleurlBtn:
    		dazzleUrlButtonClick(sourceView);
    		break;
    	case R.id.FL_changeserverBtn:
    		changeServerUrlButtonClick(sourceView);
    		break;
    		
    	// Logs the Android ID and the telephony device ID, and shows the Android ID in a toast.
    	case R.id.FL_QaUserView:
     		  
     		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
     		Log.d("ID","Android ID: " + Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID));
     		Log.d("ID","Device ID : " + tm.getDeviceId());
     		Toast.makeText(getContext(), "Android ID: " + Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID), Toast.LENGTH_LONG).show();
     		break;
     	// The slide button is made unclickable until the slide animation ends. showPlayerHud turns
     	// it back on in its animation listener, and hidePlayerHud does too unless a mini game
     	// started.
     	case R.id.FL_hudbarslideunslidebutton:
		
    		hudBarSlideButton.setClickable(false);
			if(isHudbarVisible()){
				hidePlayerHud(false);
			} else {
				showPlayerHud();
			}
			
			break;
		// Clearing isFishEngSelected here lets the fish egg slider act again after the tool bar is
		// reopened.
		case R.id.FL_optionButton:
			isFishEngSelected = false;
			newToolBarOptionButtonClick(sourceView);
			break;
		// Each slider case acts only while toolOptionClicked is false and then sets it, so further
		// slider taps are ignored until the flag is cleared. The pointer case also hides the
		// neighbour popup.
		case R.id.FL_pointerSliderButton:{
			if(!toolOptionClicked){
				toolOptionClicked=true;
				PopUpManager.getInstance().hide(NeighborPopup.class);
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.POINTER);
				StoreController.getInstance().viShowing = false;
				isFishEggOpenedFromTool = false;
				setGameState(FishGameConstants.POINTER_SELECTED);
				newToolBarOptionButton.setBackgroundResource(R.layout.pointer_option_pressed);
			}
		}
		break;
		case R.id.FL_cleanSliderButton:{
				if(!toolOptionClicked){
				toolOptionClicked=true;
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.CLEAN);
				StoreController.getInstance().viShowing = false;
				isFishEggOpenedFromTool = false;
				setGameState(FishGameConstants.CLEAN_SELECTED);
				// The option button's background switches to the pressed image of the chosen tool,
				// so it shows the active mode.
				newToolBarOptionButton.setBackgroundResource(R.layout.clean_option_pressed);
			}
		}
		break;
		case R.id.FL_loveSliderButton:{
			if(!toolOptionClicked)
			{
				toolOptionClicked=true;
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.LOVE);
				StoreController.getInstance().viShowing = false;
				isFishEggOpenedFromTool = false;
				setGameState(FishGameConstants.POINTER_SELECTED);
				// Love does not switch to a tool mode. It triggers the love action at once with
				// the pointer state.
				TankManager.getInstance().loveTouch();
			}
		}
		break;
		case R.id.FL_foodSliderButton:{
			if(!toolOptionClicked){
				toolOptionClicked = true;
				StoreController.getInstance().viShowing = false;
				isFishEggOpenedFromTool = false;
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FOOD);
				setGameState(FishGameConstants.FEED_SELECTED);
				newToolBarOptionButton.setBackgroundResource(R.layout.food_option_pressed);
			}
		}
		break;
		// Opens the fish egg store instead of switching to a tank tool.
		case R.id.FL_fishEggSliderButton:{
			if(!toolOptionClicked)
			{
				toolOptionClicked=true;
				// A break inside this block leaves the switch, so a fish egg tap while
				// isFishEngSelected is true does nothing.
				synchronized (sourceView) 
				{
					if(isFishEngSelected == true){
						break;
					}
					
					isFishEngSelected = true;
					
					FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FISH_EGGS);
					setGameState(FishGameConstants.FISH_EGG_SELECTED);
					StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
					isFishEggOpenedFromTool = true;
					StoreManager storeManager = getStoreManager();
					storeManager.setShowingFromUserMsg(false);
					
					// If a virtual item was on show and was not opened from a feature button, that
					// last item is reopened. Otherwise the fish egg store category is set and
					// shown.
					if (StoreController.getInstance().viShowing && !StoreController.getInstance().isFeatureButtonClicked) 
					{
						storeManager.showVirtulItem(StoreController.getInstance().lastSelectedListViewItem);
					}
					else 
					{
						storeManager.setShowingCategoryFromUserMsg(false);
						storeManager.setCurrentStore (StoreController.getInstance().fishEggId);
						storeManager.showStoreItem(StoreController.getInstance().fishEggId);
					}
					// Both flags are cleared after either path, so the next fish egg tap starts
					// from the store category unless a virtual item is shown again.
					StoreController.getInstance().isFeatureButtonClicked = false;
					StoreController.getInstance().viShowing = false;
				}
			}
		}
		break;
		
    	} // switch
    }
	
    /**
     * Builds the event screen. It inflates the layout, binds and wires the views, scales them,
     * sets up quests and the game view, and reads the active event. If the remote config is
     * loaded, it then loads the user, notifications, receivers and the quest bar; without config
     * it shows an error whose dismissal ends the process. It is called from showGameLoadingScreen
     * after isLoadingDone is set.
     */
    @Override
    protected void TFActivityOnCreate() {
    	getWindow().getAttributes().windowAnimations = R.style.noAnimation;
    	setContentView(R.layout.tapfishfolklore);
    	eventManager = EventManager.getInstance();
    	coinsImage = (Button) findViewById(R.id.FL_toppanel_coins);
    	bucksImage = (Button) findViewById(R.id.FL_toppanel_bucks);
    	questProgressBar = (RelativeLayout)findViewById(R.id.FL_quest_progress_bar);
    	questProgressBar.setVisibility(View.VISIBLE);
    	backgroundNewToolBarOptionButton = (Button)findViewById(R.id.FL_backgroundOptionButton);
    	newToolBarOptionButton = (Button)findViewById(R.id.FL_optionButton);
    	breedButton = (Button) findViewById(R.id.FL_breedButton);
    	tankHappinessButton = (Button) findViewById(R.id.FL_tankHappinessButton);
    	tankHappinessButton.setOnClickListener(this);
    	helpButton = (Button) findViewById(R.id.FL_help);
    	minigameExitButton = (Button) findViewById(R.id.minigame_exitbutton);
    	minigameExitButton.setVisibility(View.GONE);
    	minigameExitButton.setOnClickListener(this);
    	// minigameDescription and miniGameScoreText are both bound to FL_miniGameTargetText, so
    	// they are the same TextView.
    	setMiniGameDescription((TextView)findViewById(R.id.FL_miniGameTargetText));
    	getMiniGameDescription().setVisibility(View.GONE);
    	new GameUIManager().setTypeFace(getMiniGameDescription(),Typeface.NORMAL);
    	miniGameScoreText = (TextView) findViewById(R.id.FL_miniGameTargetText);
    	miniGameScoreText.setVisibility(View.GONE);
    	new GameUIManager().setTypeFace(miniGameScoreText,Typeface.NORMAL);

    	
    	menuButtonLaRelativeLayout = (RelativeLayout) findViewById(R.id.FL_event7ButtonLayout);
    	homeButtonLaRelativeLayout = (RelativeLayout) findViewById(R.id.FL_HomeButtonLayout);
    	
    	breedCountTextView = (TextView) findViewById(R.id.FL_breedCountTextView);
		
    	
		homeButton = (Button)findViewById(R.id.FL_homeButton);
		bookmarkButton = (Button)findViewById(R.id.FL_bookmarkButton);
		// backButton is the FL_home view, which onClick handles with switchActivity.
		backButton = (Button)findViewById(R.id.FL_home);
		
		viDefaultStore = (Button)findViewById(R.id.FL_defaultvibutton);
		
		wallpaperBtn = (Button)findViewById(R.id.FL_wallpaperButton);
		
		coinsStatus = (TextView) findViewById(R.id.FL_gameCoins);
		bucksStatus = (TextView) findViewById(R.id.FL_gameBucks);
		xpStatus = (TextView) findViewById(R.id.FL_gameXps);
		gameAviaryName = (TextView) findViewById(R.id.FL_gameAviaryName);
		userTier = (TextView) findViewById(R.id.FL_user_tier_text);
		loadingTankText = (TextView)findViewById(R.id.FL_loadingTankText);
		totalEventGifts = (TextView) findViewById(R.id.FL_EventGiftCount);
		pointerSlideTextView =(TextView) findViewById(R.id.FL_pointerSliderTextView);
		cleanSlideTextView = (TextView) findViewById(R.id.FL_cleanSliderTextView);
		loveSlideTextView = (TextView) findViewById(R.id.FL_loveSliderTextView);
		foodSlideTextView = (TextView) findViewById(R.id.FL_foodSliderTextView); 
		fishEggSlideTextView = (TextView) findViewById(R.id.FL_fishEggSliderTextView);
		optionSlideTextView =(TextView) findViewById(R.id.FL_optionSliderTextView);
		breedButtonText=(TextView) findViewById(R.id.FL_breedTextView);
		menuButtonText=(TextView) findViewById(R.id.FL_menuButtonText);
		homeButtonText=(TextView) findViewById(R.id.FL_homeButton_Text);
		miniGameTimerText = (TextView) findViewById(R.id.FL_miniGameTimerText);
		new GameUIManager().setTypeFace(miniGameTimerText,Typeface.NORMAL);
    	miniGameTimerText.setVisibility(View.GONE);
		setTutorialExitButton((Button) findViewById(R.id.FL_tutorialexitbutton));
		
		toppanelMusic = (ImageView)findViewById(R.id.FL_toppanel_music);
		lockTank = (ImageView)findViewById(R.id.FL_LockTank);
		superUserView = (ImageView) findViewById(R.id.FL_SuperUserView);
		qaUserView = (ImageView) findViewById(R.id.FL_QaUserView);
		progressBarTop = (ImageView)findViewById(R.id.FL_topprogressbar);
		dazzleUrlBtn = (ImageView) findViewById(R.id.FL_dazzleurlBtn);
		changeServerBtn = (ImageView) findViewById(R.id.FL_changeserverBtn);
		questHideButton = (ImageView)findViewById(R.id.FL_questHideButton);
		cleanButtonGlowImage1 = (ImageView)findViewById(R.id.FL_tutorial_cleaning_cleanButtonGlowImage1);
		loveButtonGlowImage1 = (ImageView)findViewById(R.id.FL_tutorial_fishinlove_foodButtonGlowImage1);
		foodButtonGlowImage1 = (ImageView)findViewById(R.id.FL_tutorial_fni_foodButtonGlowImage1);
		fishEggSliderButtonGlow1 = (ImageView)findViewById(R.id.FL_fishEggSliderButtonGlow1);
		pointerSlideButton = (Button) findViewById(R.id.FL_pointerSliderButton);
		cleanSlideButton = (Button) findViewById(R.id.FL_cleanSliderButton);
		loveSlideButton = (Button) findViewById(R.id.FL_loveSliderButton);
		foodSlideButton = (Button) findViewById(R.id.FL_foodSliderButton);
		fishEggSlideButton = (Button) findViewById(R.id.FL_fishEggSliderButton);
		hudBarSlideButton = (Button) findViewById(R.id.FL_hudbarslideunslidebutton);
		leaderBoardButton = (Button) findViewById(R.id.FL_leaderboard);
		storyLineButton = (Button) findViewById(R.id.FL_story_line);
		loadingTank = (RelativeLayout)findViewById(R.id.FL_loadingTank);
		adRelativeLayout = (RelativeLayout)findViewById(R.id.FL_adMobContainer);
		loadingLayout =(LinearLayout)findViewById(R.id.FL_LinearLayout04);
		eventGiftButtonLayout = (RelativeLayout) findViewById(R.id.FL_EventGiftlayout);
		hudbarSlidebuttonLayout = (RelativeLayout) findViewById(R.id.FL_hudbarslideunslidebuttonLayout);
		tutorialViewContainer = (RelativeLayout) findViewById(R.id.FL_tutorialViewContainer);
		sliderRelativeLayout = (RelativeLayout) findViewById(R.id.FL_slideRelativeLayout);
		questListLayout = (LinearLayout) findViewById(R.id.FL_questListLayout);
		infoButtonContainerLayout = (RelativeLayout) findViewById(R.id.LinearLayout03);
		
		toolButtonGlowImage = (ImageView) findViewById(R.id.FL_toolButtonGlowImage);
		toolButtonGlowImage.setVisibility(View.GONE);
		
		storeButton = (Button) findViewById(R.id.FL_storeButton);
		leaderBoardGlowImage = (ImageView) findViewById(R.id.FL_leaderBoardGlowImage);
		storyLineGlowImage = (ImageView) findViewById(R.id.FL_storyLineGlowImage);
		scoreGlowImage = (ImageView) findViewById(R.id.FL_scoreGlowImage);
		homeGlowImage = (ImageView) findViewById(R.id.FL_homeGlowImage);
		
		loveButtonLayout = (ImageView) findViewById(R.id.FL_tutorial_fishinlove_foodButtonGlowImage1);
		bottomScaledRelativeLayout = (RelativeLayout) findViewById(R.id.FL_bottomScaledRelativeLayout);
		
		topBarRelativeLayout = (RelativeLayout) findViewById(R.id.FL_topPanelRelativeLayout);
		eventButtonContainerLayout = (RelativeLayout) findViewById(R.id.FL_RelativeLayout04);
		
		leaderBoardScore = (TextView) findViewById(R.id.FL_event_pts);
		leaderBoardScore.setClickable(true);
        leaderBoardScore.setOnClickListener(this);
		
		episodeNoText = (TextView) findViewById(R.id.FL_Episode_No_Text);
		
		progressBarTopEvent = (ImageView) findViewById(R.id.FL_top_event_pts_bg);
		progressBarTopEvent.setVisibility(View.VISIBLE);
		storeOptionGlowImage = (ImageView) findViewById(R.id.FL_storeOptionButtonGlowImage);
		storeOptionGlowImage.setVisibility(View.INVISIBLE);
		
		// The XP text and top progress bar start hidden; loadHomeIcons shows them again.
		xpStatus.setVisibility(View.GONE);
		xpStatus.setClickable(false);
		progressBarTop.setVisibility(View.GONE);
		
		viDefaultStore.setOnClickListener(this);  
		newToolBarOptionButton.setOnClickListener(this);  
		
		episodeProgressText = (TextView) findViewById(R.id.FL_Episode_Progress_Text);
    	episodeProgressText.setVisibility(View.VISIBLE);
    	questProgressBarFiller = (ImageView) findViewById(R.id.FL_quest_progresbar_filler);
    	questProgressBarFiller.setVisibility(View.VISIBLE);
		
    	adRelativeLayout.setDrawingCacheEnabled( false );
		
		breedButton.setOnClickListener(this);
		
		homeButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		coinsImage.setOnClickListener(this);
		bucksImage.setOnClickListener(this);
		toppanelMusic.setOnClickListener(this);
		gameAviaryName.setOnClickListener(this);
		lockTank.setOnClickListener(this);
		
		dazzleUrlBtn.setOnClickListener(this);
		changeServerBtn.setOnClickListener(this);
	
		wallpaperBtn.setOnClickListener(this);
		
		eventGiftButtonLayout.setOnClickListener(this);
		pointerSlideButton.setOnClickListener(this);
		cleanSlideButton.setOnClickListener(this);
		loveSlideButton.setOnClickListener(this);
		foodSlideButton.setOnClickListener(this);
		fishEggSlideButton.setOnClickListener(this);
		hudBarSlideButton.setOnClickListener(this);
		storyLineButton.setOnClickListener(this);
		leaderBoardButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		storeButton.setOnClickListener(this);

		new GameUIManager().setTypeFace(optionSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(pointerSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(cleanSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(loveSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(foodSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(fishEggSlideTextView,Typeface.NORMAL);
		new GameUIManager().setTypeFace(storeOptionButton,Typeface.NORMAL);
		new GameUIManager().setTypeFace(breedButton,Typeface.NORMAL);
		new GameUIManager().setTypeFace(breedButtonText,Typeface.NORMAL);
		new GameUIManager().setTypeFace(menuButtonText, Typeface.NORMAL);
		new GameUIManager().setTypeFace(homeButtonText, Typeface.NORMAL);
		
		// Each container is resized by the view factory. The same factory's width ratio is used
		// for the margins in setBreedButtonVisibility and the quest progress filler.
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(topBarRelativeLayout);
		viewFactory.scaleView(infoButtonContainerLayout);
    	viewFactory.scaleView(eventButtonContainerLayout);
    	viewFactory.scaleView(bottomScaledRelativeLayout);
    	viewFactory.scaleView(hudbarSlidebuttonLayout);
    	viewFactory.scaleView(questProgressBar);
    	viewFactory.scaleView(minigameExitButton);
    	viewFactory.scaleView(miniGameTimerText);
    	viewFactory.scaleView(getMiniGameDescription());
    	
    	View view = findViewById(R.id.bubble_layout);
		viewFactory.scaleView(view);
		
		
		TFQuestHandler.getInstance().initialize();
		newToolBarOptionButton.bringToFront();
		optionSlideTextView.bringToFront();
		homeButton.bringToFront();
		bookmarkButton.bringToFront();
		
		viDefaultStore.setVisibility(View.GONE);
		
		removeSpecialItemsFromDbById();
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    m_Activity = this;
        gameView = (GameView)findViewById(R.id.FL_gameView);
        
        Log.d("screenWidth",GameUIManager.screenWidth+"   "+GameUIManager.screenHeight);
		eventManager.getActiveEvent();
		if(EventHandler.getInstance() != null) {
			EventHandler.getInstance().initState(TapFishDataHelper.getInstance());
		}
		
		final GapiConfig gapiConfig = GapiConfig.getInstance();
		// All later setup needs the config, its store list and its server response. If any is
		// missing, the else branch shows the error dialog instead.
		if (gapiConfig != null && gapiConfig.storeModelList != null && gapiConfig.responseObject != null) {
			// Store model 26 is looked up here only for the Amazon purchase dialog.
			StoreModel bucksStore = gapiConfig.getStoreModel((short) 26);
			if (TapFishUtil.isAmazonBuild()) {
				AmazonInappPurchaseDialog.getInstance(bucksStore);
			}
			
			AnimationsManager animationsManager = new AnimationsManager();
			animationsManager.initAnimationsManager();
			
			// The server URL buttons stay visible only for QA users.
			if(!GapiConfig.getInstance().responseObject.isQAuser()){
				dazzleUrlBtn.setVisibility(View.GONE);
				changeServerBtn.setVisibility(View.GONE);
			}
			
			loadingTankText.setText(GapiConfig.getInstance().getMsgById("loading_tank"));
			new GameUIManager().setTypeFace(loadingTankText,Typeface.NORMAL);
			
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
	    	
	    	// With ads enabled, ADMOB_DURATION multiplied by 1000 is passed as both arguments of
	    	// the splash counter; the default 10 gives 10000.
	    	if(preferences.getBoolean("ADMOB_STATUS", false))
	    	{
	    		long duration = preferences.getLong("ADMOB_DURATION", 10);
	    		splashCounter = new SplashCounter(duration*1000, duration*1000);
	    	}
	    	
			// buildGameView loads the user and the Folklore tanks. setUserMode and the dummy user
			// details follow it, and the real details are then requested from the server.
			buildGameView();
			
			setUserMode();
			useDummyUserDetails();
			
			Friend GapiFriend = new Friend();
	    	GapiFriend.getUser(new UserDetailsResponseListner(), 
	    			GapiConfig.getInstance().udid, 
	    			GapiConfig.getInstance().game);
	    	
			// A previous receiver is unregistered first, so at most one GameTimeTicker gets the
			// minute ticks.
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			if(gameTimeTicker != null) {
				unregisterReceiver(gameTimeTicker);
			}
			
			gameTimeTicker = new GameTimeTicker();
			registerReceiver(gameTimeTicker, filter);
			
			// The connect call is sent once per install, tracked by TAPJOY_REQUEST_SENT in the
			// game's preferences.
			if(!preferences.getBoolean("TAPJOY_REQUEST_SENT", false)) {
				TapjoyConnect tapjoyConnect = new TapjoyConnect(this.getApplicationContext());
				tapjoyConnect.sendConnect();
				preferences.putBoolean("TAPJOY_REQUEST_SENT", true);
			}
			
			if (gameView != null) {
				gameView.setKeepScreenOn(true);
			}
			
			TFBreedingEventHandler.getInstance().initializeEventData();
			TFBreedingEventHandler.getInstance().populateModelsFromDB();
			TFTrainingEventHandler.getInstance().initializeEventData();
			
			// On the first run, and after a boot flagged in the default SharedPreferences, all
			// notifications are rescheduled and the daily spin ones are cancelled. Each flag is
			// then reset, so this happens once per trigger.
			if(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("notificationsFirstRun", true)){
				TFNotificationManager.getInstance().rescheduleAllNotifications();
				TFNotificationManager.getInstance().cancelAllDailySpinNotifications();
				TFPreferencesManager.getDefaultSharedPreferences().putBoolean("notificationsFirstRun", false);				
			}
			
			if (!dailySpinEnabled) {
				TFNotificationManager.getInstance().cancelAllDailySpinNotifications();
			}
		
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(BaseActivity.getContext());
			if(prefs.getBoolean("device.booted", false)) {
				TFNotificationManager.getInstance().rescheduleAllNotifications();
				TFNotificationManager.getInstance().cancelAllDailySpinNotifications();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("device.booted", false);
				editor.commit();
			}
			
			// The unlock message is shown only if the event is active for the user's level at the
			// current game time and its tutorial has not been activated. eventName stays null when
			// the event has no virtual item.
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
				
				String eventName=null;
				if (EventHandler.getInstance().getActiveEvent().getEventVirtualItem() != null) {
					eventName = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
				}
				if(!EventManager.getInstance().hadEventTutorialActivated()){
					EventManager.getInstance().showEventUnlcokMessage(eventName);
				}
			}
			// The quest bar starts hidden and redrawQuestBar fills it. The tag 1 marks the list as
			// expanded for the hide button.
			questListLayout.setVisibility(View.GONE);
			questHideButton.setVisibility(View.GONE);
			TFQuestHandler.getInstance().redrawQuestBar();
			questHideButton.setTag("1");
			questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_left"));
			// The hide button toggles the quest list. Tag 1 means shown: the list slides out to
			// the left, becomes INVISIBLE when the animation ends, and the arrow turns right. Tag
			// 0 makes the list visible first, then slides it in and turns the arrow left. The tag
			// flips as soon as the animation starts, so the next tap already takes the other
			// branch.
			questHideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isUnloadInProgress()){
						return;
					}
					
					if(isNewToolBarShowing()) {
						closeNewToolBar();
					}
					boolean isVisible = v.getTag().toString().equals("1");

					if (isVisible) {
						
						TranslateAnimation animation = outToLeftAnimation();
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										questListLayout
												.setVisibility(View.INVISIBLE);
										questHideButton.setImageBitmap(TextureManager
												.getInstance().getBitmap(
														"toparrow_right"));
									}
								});
						questListLayout.startAnimation(animation);
						v.setTag("0");
					} else {
						TranslateAnimation animation = inFromLeftAnimation();
						questListLayout.setVisibility(View.VISIBLE);
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										questHideButton.setImageBitmap(TextureManager
												.getInstance().getBitmap(
														"toparrow_left"));
									}
								});
						questListLayout.startAnimation(animation);
						v.setTag("1");
					}
				}
			});
			
			TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
			pref.putBoolean("isAlreadyDownloaded", false);
			pref.putBoolean("isBreedableFishDownloaded", false);
			
			// Controls are enabled here only once the help splash tutorial is complete.
			if(HelpSplash.isTutorialComplete()){
				EnableAllOperations();
			}
		} else {
			// The dialog closes on OK. Its dismissal kills the process, so the user has to start
			// the app again.
			DialogManager.getInstance()
					.show("Data Seems to be corrupted during the game start. Please restart the Application.", 
							"Data loading failed", 
							"Ok", 
							"", 
							true, 
							false, 
							new DialogNotification() {

								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}

								@Override
								public void onDismiss() {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());

								}
					});
		}
    }
	

    
    
	/**
	 * Restores the screen after a resume: the overlay service, music, shower animation, daily
	 * login quest action, a pending breeding event, the menu glow and breed count, and a timer
	 * that marks the event expired. Any exception is logged, and the loading dialog is closed in
	 * every case.
	 */
	@Override
    protected void TFActivityOnResume()
	{
    	try
    	{
    		TapFishBubblePopupManager.destroyAllObjects();
    		// If the loading window is marked as showing, it is shown again on the UI thread.
    		if(LoadingWindow.getInstance().isShowing()) {
	    		runOnUiThread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				LoadingWindow.getInstance().show();
	    			}
	    		});
    		}
    		
    		if(!SampleOverlayService.isServiceRunning()) {
    			startService(new Intent(this, SampleOverlayService.class));
    		}
    		unloadPopUpShown = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			TankManager.getInstance().deselectItem();
		    // Music follows the saved music preference, which is on by default, and the top panel
		    // icon is switched to match.
		    TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		    TapFishSoundManager.getInstance().isMusicOn = prefs.getBoolean("music",true);
		   
			if(TapFishSoundManager.getInstance().isMusicOn) {
		       TapFishSoundManager.getInstance().playBackgroundMusic(R.raw.bubbles);
		       toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicon"));
			} else{
			   TapFishSoundManager.getInstance().stopBackgroundMusic();
			   toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicoff"));
		   }
			
			if(TankManager.getInstance().getCurrentTank() != null && AnimationsManager.showerLayer != null){
				if (TankManager.getInstance().getCurrentTank().showerVirtualItem != null) {
					AnimationsManager.showerLayer.resetPreviousShowerAnimation();	
					AnimationsManager.showerLayer.resetShower();	
				}	
			}
			// Set to true on each resume. onPause and the exit dialog add a bookmarked neighbour
			// only while it is false.
			isHomePressed = true;
			resetState();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeDailyLogin, null);

			// The breeding event flag is consumed here: it is cleared first, then the parents view
			// is shown. Any response other than 1 opens the catch-fish UI.
			if (TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS) {
				TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
				
				int response = TFBreedingEventHandler.getInstance().showBreedingEventParentsView();
				
				if (response != 1) {
					BreedingEventTutorialScreen.getInstance().showCatchFishUI();
				}
			}
			TrickAnimationHandler.resetAnimationCounters();
			
			// The menu glow and breed count are refreshed only on the player's own tank and
			// outside a mini game.
			if(!SocialManager.getInstance().neighborShowing && TFQuestHandler.getInstance().getMinigameManager() == null) {
				checkMenuButtonToGlow();
			    setBreedCount();
			}
			
			TFNotificationManager.getInstance().unschdulePlayMiniGameNotifications();
			
			StoreController.getInstance().addSpecialItemsStore();
			
			// The remaining event time is used as a delay in milliseconds; when it runs out, the
			// event is marked as expired. Each resume posts another such task.
			long timeLeft = EventManager.getInstance().getEventTimeRemainingLong();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EventManager.getInstance().setHasEventOneExpired(true);
					
				}
			}, timeLeft);
    	}
    	catch(Exception e)
    	{ 
			GapiLog.e("TapFishFolkLoreActivity", e);
    	}
    	finally
    	{
    		showLoadingTankMessage(View.GONE);
    	}
    }
	
	/**
	 * Runs on each start after loading. It starts the overlay service, checks spin for free,
	 * clears notifications, fetches the offer wall, opens any pending currency store, and shows
	 * the leaderboard score and tier. Without config it shows the same restart dialog as
	 * TFActivityOnCreate.
	 */
	@Override
    protected void TFActivityOnStart()
	{
		if(!SampleOverlayService.isServiceRunning()) {
			startService(new Intent(this, SampleOverlayService.class));
		}
	
		final GapiConfig gapiConfig = GapiConfig.getInstance();
		if (gapiConfig != null && gapiConfig.storeModelList != null && gapiConfig.responseObject != null) {
			
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			
			SpinForFreeHandler spinForFreeHandler = new SpinForFreeHandler();
	    	if(!spinForFreeHandler.isEnabled()) {
	    		spinForFreeEnabled = false;
	    	}
	    	
	    	TFNotificationManager.getInstance().clearAllNotifications();
			OfferwallManager.getInstance().getOfferWallInfo();
			
			// showInapp holds a one-shot request. The value coins or bucks opens that currency
			// store, and the value is cleared first so it is acted on once.
			if (prefs.getString("showInapp", "").equals("coins")) {
				prefs.putString("showInapp", "");
				TapFishUtil.showCurrencyStoreAndDownloadGifts("coins");
			} else if (prefs.getString("showInapp", "").equals("bucks")) {
				prefs.putString("showInapp", "");
				TapFishUtil.showCurrencyStoreAndDownloadGifts("bucks"); 
			}
			
			LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard();
			// Without a leaderboard nothing changes. With a leaderboard but no current user, the
			// tier shows 0.
			if(leaderBoard != null) {
				LeaderBoardCurrentUserModel currentUserModel = leaderBoard.getCurrentUserDetails();
				if(currentUserModel != null) {
					leaderBoardScore.setText(""+currentUserModel.getScore());
					String tier = currentUserModel.getTier();
					// A null or empty tier is shown as 0.
					if(tier == null || tier.equals("")) {
						tier = "0";
					}
					
					userTier.setText(tier);
				} else {
					userTier.setText("0");
				}
			}
		} else {
			DialogManager.getInstance()
			.show("Data Seems to be corrupted during the game start. Please restart the Application.", 
					"Data loading failed", 
					"Ok", 
					"", 
					true, 
					false, 
					new DialogNotification() {

						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
						}

						@Override
						public void onDismiss() {
							android.os.Process
									.killProcess(android.os.Process
											.myPid());
						}
			});
		}
	}
	
	/**
	 * Queued on the UI thread by the first onStart. It drops any pending currency store request
	 * and starts the event download, unless a mini game manager is already set.
	 */
	private void postOnCreate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TFPreferencesManager.getDefaultSharedPreferences().putString("showInapp", "");
				if(TFQuestHandler.getInstance().getMinigameManager() == null) {
    				downloadEventResources();
    			}
			}
		});
	}
	
	/**
	 * Downloads the event's own virtual item plus each item named in its download list, then
	 * builds the screen through showGameLoadingScreen on success. On failure a retry dialog is
	 * shown on the main thread: retry downloads again, and dismissing without retry leaves the
	 * event.
	 */
	public void downloadEventResources() {
		
		ArrayList<StoreVirtualItem> virtualItemsToDownload = new ArrayList<StoreVirtualItem>();
		
		StoreVirtualItem eventItem = (StoreVirtualItem)((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getEventVirtualItem();
		virtualItemsToDownload.add(eventItem);
		
		// The download list is split on colons, and each part is resolved to a store item with an
		// underscore as delimiter. Parts that resolve to null are skipped.
		String itemsToDownload[] = TapFishUtil.getSplitedStringwithDelimeter(((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getItemsToDownload(),":");
		
		for (String id : itemsToDownload) {
			StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(id, "_");
			if(item != null) {
				virtualItemsToDownload.add(item);
			}
		}
		
		// The old dialog singleton is destroyed, so a new one is created for this download.
		DownloadResourcesDialog.destroy();
		DownloadResourcesDialog.getInstance(true).downloadResources(virtualItemsToDownload, "Downloading Resources ...", new DownloadResourcesListener() {

			@Override
			public void onDownloadSuccess() {
				showGameLoadingScreen();
			}

			@Override
			public void onDownloadStart() {

			}

			@Override
			public void onDownloadFailure(final String error) {
			    
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A No space left on device error shows no dialog here. Any other error,
						// or a null one, offers retry.
						if (error == null || !error.equalsIgnoreCase("No space left on device")) {
							final DialogNotificationListener connectionListener = new DialogNotificationListener() {
								// Set by OK before the dialog is hidden, so a dismissal that
								// follows Retry does not also switch away from the event.
								private boolean isOkClicked = false;
								
								@Override
								public void onOk() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
									isOkClicked = true;
									downloadEventResources();
								}

								@Override
								public void onDismiss() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
									if(!isOkClicked){
										FolkloreSplash.getInstance().dismiss();
										switchActivity();
									}
								}

								@Override
								public void onClose() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}

								@Override
								public void onCancel() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}
							};
							DownloadResourcesDialog.getInstance(true).hide();
							
							DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), 
									GapiConfig.getInstance().getMsgById("no_internet_connection"), 
									GapiConfig.getInstance().getMsgById("retry"), 
									GapiConfig.getInstance().getMsgById("cancel"), 
									true, 
									true, connectionListener);
						}
					}
				});
			}
			
		},true);
	}
	
	/**
	 * Rebuilds the quest icon bar, and only on the player's own tank after the tutorial. Icons
	 * whose art is not on the device get a spinner and are downloaded, and quests without a model
	 * are registered. Afterwards caller runs: on the main thread after a successful download,
	 * directly after a failed one, and at once when nothing needs downloading.
	 */
	@Override 
	public void loadQuests(final Callable<Void> caller) 
	{
		if (!SocialManager.getInstance().neighborShowing && TutorialController.getInstance().isTutorialComplete()) 
		{
			questListLayout.removeAllViews();

			ArrayList<String> quests = TFQuestHandler.getInstance().getQuestArrayForUI();
			// The hide button is reset to the expanded state before the list is filled.
			questHideButton.setTag("1");
			questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_left"));
			if (quests != null && quests.size() > 0) 
			{
							
				questHideButton.setVisibility(View.VISIBLE);
				questListLayout.setVisibility(View.VISIBLE); 
				// On the first load the list starts collapsed, with the arrow pointing right.
				// isQuestsVisible is then set, so later loads keep the list expanded.
				if(!isQuestsVisible){
					questHideButton.setTag("0");
					questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_right"));
					questListLayout.setVisibility(View.INVISIBLE);
					isQuestsVisible = true;
				}
				
				ImageView questButton;
				ArrayList<StoreVirtualItem> itemsToDownload = new ArrayList<StoreVirtualItem>();
				ViewGroup.LayoutParams buttonParems;
				ProgressBar pBar;
				ArrayList<String> unregisterQuests = new ArrayList<String>(3);
				int i = 0;
				
				for(String quest : quests) 
				{	
					// Icons are 85 by 82 before any scaling.
					buttonParems = new ViewGroup.LayoutParams(85,82);
					questButton = new ImageView(BaseActivity.getContext());
					questButton.setTag(quest);
					questBtnTag = quest;
					questButton.setLayoutParams(buttonParems);
					final TFQuestStoreItem questItem = TFQuestHandler.getInstance().getQuestStoreItem(quest);
					if (questItem != null) 
					{
						StoreVirtualItem virtualItem = questItem.getQuestStoreItem_();
						if (virtualItem != null) 
						{
							// An item that is not local and has an empty path has no art yet. A
							// spinner takes its place, it is queued for download, and no click
							// listener is set.
							if(!virtualItem.isLocal() && virtualItem.getPath().equals(""))
							{
								itemsToDownload.add(virtualItem);
								
								pBar = new ProgressBar(BaseActivity.getContext());
								buttonParems = new ViewGroup.LayoutParams(85,82);
								pBar.setLayoutParams(buttonParems);
								questListLayout.addView(pBar);
							}
							else 
							{
								TFQuestModel model = TFQuestHandler.getInstance().getQuestModel(questItem.questId() + "");
								boolean isQuestOpened = false;
								if(TFQuestHandler.getInstance().getOpenQuestMap().containsKey(questItem.questId())) {
									isQuestOpened = TFQuestHandler.getInstance().getOpenQuestMap().get(questItem.questId());
								}
								
								// A quest without a model is registered after the loop if it has
								// no required quest, or if its required quest has already been
								// rewarded. Otherwise it is not registered in this pass.
								if(model == null) {
									TFQuestStoreItem reqQuest = TFQuestHandler.getInstance().getQuestStoreItem(questItem.questRequiredId());
									if(reqQuest == null) {
										unregisterQuests.add(questItem.questId()+"");
										FlurryHandler.logFlurryEventQuestAccepted( questItem.questId()+"", questItem.questName());
									} else {
										if(TFQuestHandler.getInstance().isQuestRewardedWithStoreId(reqQuest.questId())) {
											unregisterQuests.add(questItem.questId()+"");
											FlurryHandler.logFlurryEventQuestAccepted( questItem.questId()+"", questItem.questName());
										}
									}
									 
								}
								
								// The first and fourth quest icons animate until the quest has been opened
								if ((i != 0 && i != 3 || isQuestOpened)
										&& (model == null || !model.isCompleted())) 
								{
									questButton.setBackgroundDrawable(new BitmapDrawable(ViewFactory.getInstance().scaleBitmap(TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1"), (int)GameUIManager.screenWidth, (int)GameUIManager.screenHeight)));
								} else {
									// Reached for index 0 or 3 before the quest is opened, and for
									// any completed quest. For example, index 2 with a completed
									// model fails the second condition and animates frames 1 and
									// 2, with 500 passed as the interval.
									startAnimation(questButton, virtualItem,
											"1", "2", 500);
								}
								questListLayout.addView(questButton);
								
								
								questButton.setOnClickListener(questIconClickListener);
								
							}
						}
						
					}
					// i counts every quest, including those with no store item, so positions 0 and
					// 3 refer to the list from getQuestArrayForUI.
					i++;
					
				}
				// Width 450, height 82 and a left margin of 53 are set before scaling. The size is
				// then switched to wrap content, keeping the scaled margin.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(450, 82);
				params.leftMargin=53;
				questListLayout.setLayoutParams(params);
				
				ViewFactory.getInstance().scaleView(questListLayout);
				questListLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				questListLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				// The progress group is added after all icons, so it sits at the end of the bar.
				questListLayout.addView(questProgressBar);
				
				// Registration waits until all icons are built, so the loop above reads the models
				// as they were before this pass.
				if(unregisterQuests.size() > 0) {
					for(i = 0; i < unregisterQuests.size(); i++) {
						TFQuestStoreItem questStoreItem_ = TFQuestHandler.getInstance().getQuestStoreItem(unregisterQuests.get(i));
						if(questStoreItem_ != null) {
							TFQuestHandler.getInstance().addQuestModelOfQuestItem(questStoreItem_);
						}
					}
				}
				if (itemsToDownload.size() > 0) 
				{
					DownloadResourcesDialog.destroy();
					DownloadResourcesDialog
							.getInstance()
							.downloadResources(
									itemsToDownload,
									"",
									new DownloadResourcesListener() {

										@Override
										public void onDownloadSuccess() {
									
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													TFQuestHandler.getInstance().redrawQuestBar();
													if (caller != null) 
													{
														try {
															caller.call();
														} catch (Exception e) {
															GapiLog.e(
																	"TapFishFolkLoreActivity",
																	e);
														}
													}
												}
											});
										}

										@Override
										public void onDownloadStart() {

										}

										@Override
										public void onDownloadFailure(
												String curLocalFileName) {
											if (caller != null) 
											{
												try {
													caller.call();
												} catch (Exception e) {
													GapiLog.e(
															"TapFishFolkLoreActivity",
															e);
												}
											}
											
											GapiLog.i("","");
										}
									},false);
				}
				else
				{
					if (caller != null) {
						try {
							caller.call();
						} catch (Exception e) {
							GapiLog.e("TapFishFolkLoreActivity", e);
						}
					}
				}
				// Runs right after the download starts or the caller returns. It uses questBtnTag,
				// which holds the last quest in the list.
				setQuestProgress();
			} else {
				questHideButton.setVisibility(View.GONE);
				questListLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	/**
	 * Shows progress on the current quest as Step x of y and as a filler bar. It sums the required
	 * counts and the counts done so far over the quest's action items. It also tells the Folklore
	 * event which quest is current and resumes episode preparation.
	 */
	public void setQuestProgress() {
		TFQuestStoreItem questStoreItem = TFQuestHandler.getInstance().getQuestStoreItem(questBtnTag);
		int totalItemCount = 0;
		int completedItemCount = 0;
		// With no store item, or with no model, both counts stay 0.
		if (questStoreItem != null) {
			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).setCurrentQuestId(questStoreItem.questId());
			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).resumePrepareEpisode();
			TFQuestModel questModel = TFQuestHandler.getInstance().getQuestModel(questStoreItem.questId() + "");
			if(questModel != null) {
				ArrayList<TFQuestActionItem> actionItems = new ArrayList<TFQuestActionItem>(questStoreItem.actionItems().values());
				if(actionItems != null) {
					
					for(TFQuestActionItem questActionItem : actionItems) {
						TFQuestActionModel actionModel = questModel.actions.get(questActionItem.getActionId());
						totalItemCount += questActionItem.getActionCount();
						completedItemCount+=  actionModel.getCount();
					}
				}
			}
		}
		
		final int tItemCount = totalItemCount;
		final int cItemCount = completedItemCount;
		// Example: 3 of 6 steps done gives 0.5, so the filler width is 159 * 0.5 = 79.5 times the
		// width ratio, cut to 79 at a ratio of 1.
		final float completionPercent = ((float)completedItemCount/totalItemCount);
	 	  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The filler is hidden while its width changes and shown again
							// afterwards.
							questProgressBarFiller.setVisibility(View.GONE);
							episodeProgressText.setText("Step "+cItemCount+" of "+tItemCount);
							questProgressBarFiller.getLayoutParams().width = (int) (159 * completionPercent * ViewFactory.getInstance().getWidthRatio());
							questProgressBarFiller.setVisibility(View.VISIBLE);
								

						}  
					});
	}
	
	
	/**
	 * Loads the user, the event log, and the Folklore episode and tanks, and applies currency
	 * earned while visiting neighbours. When the super user flag is set, it also writes a
	 * high-level user record once.
	 */
	@Override
    protected void buildGameView() {
    	
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			
    	TankManager.getInstance ().m_loadingFirstTime = true;
        TankManager.getInstance ().m_showDeadFishes = true;
    	UserManager.getInstance().loadUser();
    	

    	// On the first run every event is logged; later runs read the local events file instead.
    	if(prefs.getBoolean("isFirstRun", true)){
    		GVSEventLogHandler.logAllEvents();
    		prefs.putBoolean("isFirstRun", false);
    	}else{
    		GVSEventLogHandler.readLoacalEventsFile();
    	}

		((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).prepareNextEpisodeFirstTime();
		((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).loadFolkloreTanks();
		
		// Coins, XP and bucks stored under the NEIGHBOR keys are added to the user and then set to
		// 0, so each earning is applied once.
		UserManager.getInstance().updateGameCoins(prefs.getInteger("NEIGHBOR_COINS", 0));
		UserManager.getInstance().updateGameXps(prefs.getInteger("NEIGHBOR_XPS", 0));
		UserManager.getInstance().updateGameBucks(prefs.getInteger("NEIGHBOR_BUCKS", 0));
		UserManager.getInstance().updateUser();
		prefs.putInteger("NEIGHBOR_COINS", 0);
		prefs.putInteger("NEIGHBOR_XPS", 0);
		prefs.putInteger("NEIGHBOR_BUCKS", 0);

		setGameState(FishGameConstants.POINTER_SELECTED);
		// Runs once, tracked by SUPER_USER_ADDED. It writes a user record with level 80 and
		// 17000000 XP that keeps the current coins, bucks and counters, then reloads the user.
		if (prefs.getBoolean("IS_SUPER_USER_ENABLED", false)) {
			boolean superUserAdded = prefs.getBoolean("SUPER_USER_ADDED", false);

			if (!superUserAdded) {
				UserDB userDB = new UserDB();
				userDB.setPrimaryKey(1);
				userDB.setCoins(UserManager.getInstance().gameCoins);
				userDB.setBucks(UserManager.getInstance().gameBucks);
				userDB.setExperience(17000000L);
				userDB.setSelectedTankID(1);
				userDB.setLevel(80);
				userDB.setPurchaseBucks(UserManager.getInstance().userPurchasedBucks);
				userDB.setPurchaseCoins(UserManager.getInstance().userPurchasedCoins);
				userDB.setOfferBucks(UserManager.getInstance().userCompletedOffersBucks);
				userDB.setOfferCoins(UserManager.getInstance().userCompletedOffersCoins);
				userDB.setDeductedBucks(UserManager.getInstance().userDeductedBucks);
				userDB.setDeductedCoins(UserManager.getInstance().userDeductedCoins);
				userDB.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
				userDB.setHappinessVisitFrequency(UserManager.getInstance().happinessVisitFrequency);
				userDB.setInvitationAcceptCount(UserManager.getInstance().invitationAcceptCount);

				TapFishDataHelper.getInstance().updateUser(userDB);
				UserManager.getInstance().loadUser();
				UserManager.getInstance().updateGameXps(0);
				UserManager.getInstance().updateGameCoins(0L);
				UserManager.getInstance().updateGameBucks(0L);
				prefs.putBoolean("SUPER_USER_ADDED", true);
			}
		}
		BreedingLabDialog.destroyObject();
		
		
    }
    
    /**
     * Handles keys only after the tutorial; before that every key is consumed by returning true.
     * BACK is blocked during a deep dive trip home or unload, closes the tool bar or a prestitial
     * popup first, and otherwise asks whether to exit. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
		
		boolean isSuperClass = true;

		if (TutorialController.getInstance().isTutorialComplete()) {

			switch (keycode) {

			case KeyEvent.KEYCODE_BACK:
				
				EventHandler handler = EventHandler.getInstance();
				
				// Event version 4 is handled as a deep dive, and its active event is cast to
				// DeepDiveEvent.
				if (handler != null && handler.getEventVersion() == 4) {
					DeepDiveEvent activeEvent = (DeepDiveEvent) handler.getActiveEvent();
					if ( activeEvent != null && activeEvent.isGoingHomeFromDive()) {
						return false;
					}
					
					if (activeEvent != null && activeEvent.isUnLoadingStart()) {
						showbuttonDisableMsgDuringUnload();
						return false;
					}
				}

				// Closing the tool bar reports the key as not handled by returning false.
				if (isNewToolBarShowing() && TutorialController.getInstance().isTutorialComplete()) {
					closeNewToolBar();
					isSuperClass = false;
				} else if (PopUpManager.getInstance().isShowing(PrestitialPopup.class)) {
					PopUpManager.getInstance().hide(PrestitialPopup.class);
				} else {
				
					// Confirming saves the user and tank, stops sound and the overlay, closes the
					// databases and preferences, and finishes both this activity and its parent.
					DialogManager.getInstance().show("Do you really want to exit?", "",
							"Yes", "No", true, true,
							new DialogNotificationListener() {

								@Override
								public void onOk() {
									setGameState(FishGameConstants.POINTER_SELECTED);
									DialogManager.getInstance().hide();
									
									deepDiveEventNotification();
									bubbleFishEventNotification();
									
									ApSalarHandler.stopApSalar(BaseActivity.getContext());
									GapiLog.i("FLURRY", "Stoping with activity "+ BaseActivity.getContext());
								}

								@Override
								public void onDismiss() {

									// Nothing is saved or closed unless OK was pressed.
									if (DialogManager.getInstance().isOkPressed) 
									{

										if(!SocialManager.getInstance().neighborShowing) {
											UserManager.getInstance().updateUser();
										}
										
										if (TankManager.getInstance().getCurrentTank() != null) {
											TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
											if(!SocialManager.getInstance().neighborShowing) {
												if (TankManager.getInstance().getCurrentTank() != null) {
													TankManager.getInstance().getCurrentTank().fedAllHungryFish();
												}
											} 
										}
										
										TapFishSoundManager.getInstance().stopAll();
											
										if (!isHomePressed
												&& SocialManager.getInstance().bookmarkedNeighbor != null) {
											SocialManager.getInstance().addBookMarkFriend(SocialManager.getInstance().bookmarkedNeighbor);
										}
										checkForLiveWallpaperUpdate();
										TapFishDataHelper.getInstance().closeNeighborInstance();
										TapFishDataHelper.getInstance().onDestroy();
										TFPreferencesManager.getDefaultSharedPreferences().closePrefs();
										
										if(SampleOverlayService.isServiceRunning()) {
											SampleOverlayService.stop();
										}
										
										if(parentActivity != null) {
											parentActivity.finish();
										}
										
										finish();
									}
								}

								@Override
								public void onCancel() {
									DialogManager.getInstance().hide();
								
								}

								@Override
								public void onClose() {
								}
							});
				}
				break;

			default:
				isSuperClass = super.onKeyDown(keycode, e);
				break;
			}
		}
		return isSuperClass;
	}
	    
    
    /**
     * Shows the top panel, quest bar, breed and store controls again and re-enables the buttons.
     * As in loadQuests, the quest list starts collapsed the first time it is shown.
     */
    @Override
    public void loadHomeIcons() {
    	backButton.setClickable(true);
    	progressBarTop.setVisibility(View.VISIBLE);
		coinsImage.setVisibility(View.VISIBLE);
		bucksImage.setVisibility(View.VISIBLE);
		coinsStatus.setVisibility(View.VISIBLE);
		bucksStatus.setVisibility(View.VISIBLE);
		xpStatus.setVisibility(View.VISIBLE);
		userTier.setVisibility(View.VISIBLE);
		ArrayList<String> quests = TFQuestHandler.getInstance()
				.getQuestArrayForUI();
		if(quests != null && quests.size() > 0){
			questListLayout.setVisibility(View.VISIBLE);
			questHideButton.setVisibility(View.VISIBLE);
			if(!isQuestsVisible){
				questHideButton.setTag("0");
				questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_right"));
				questListLayout.setVisibility(View.INVISIBLE);
				isQuestsVisible = true;
			}
		}
		if (breedButtonGlowImage != null) {
			breedButtonGlowImage.setVisibility(View.VISIBLE);
		}
		breedButton.setVisibility(View.VISIBLE);
		storeOptionButton.setVisibility(View.VISIBLE);
		
		
		menuButtonText.setVisibility(View.VISIBLE);
		breedButtonText.setVisibility(View.VISIBLE);
		gameAviaryName.setClickable(true);

		// A breed count of 0 hides the count badge.
		if(breedCountTextView.getText().equals("0"))
		{
			breedCountTextView.setVisibility(View.GONE);		
		}
		else
		{
			breedCountTextView.setVisibility(View.VISIBLE);
		}
		storeOptionButtonLayout.setVisibility(View.VISIBLE);
		PannelManager pannelManager = new PannelManager();
		pannelManager.add.setVisibility(View.VISIBLE);
		pannelManager.coinsInfo.setVisibility(View.VISIBLE);
		
		this.EnableAllOperations();
		if(TFQuestHandler.getInstance().getMinigameManager() == null) {
			checkMenuButtonToGlow();
		}
    }
    
    
    /**
     * Lays out the bottom bar from the event's breed button state. State 0 hides the breed button
     * and moves the home, menu and glow views to margins 575, 637 and 640; state 1 shows it and
     * uses 509, 570 and 570. Any other state changes nothing. Margins are scaled by the width
     * ratio, so at 1.5 the value 575 becomes 862.
     */
    public void setBreedButtonVisibility() {
    	
    	FolkloreEvent event = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
    	int buttonState = event.getBreedButtonState();
    	
    	if (buttonState == 0) 
    	{

    		breedButtonText.setVisibility(View.GONE);
			breedCountTextView.setVisibility(View.GONE);
			if(breedButtonGlowAnimation != null && breedButtonGlowImage != null) {
				breedButtonGlowAnimation.stop();
				breedButtonGlowImage.setVisibility(View.GONE);
			}
			breedButton.setEnabled(false);
			breedButton.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeButtonLaRelativeLayout.getLayoutParams();
			params.leftMargin = (int)(575.0 * ViewFactory.getInstance().getWidthRatio());
			homeButtonLaRelativeLayout.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) menuButtonLaRelativeLayout.getLayoutParams();
			params.leftMargin = (int)(637.0 * ViewFactory.getInstance().getWidthRatio());
			menuButtonLaRelativeLayout.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) storeOptionGlowImage.getLayoutParams();
			params.leftMargin = (int)(640.0 * ViewFactory.getInstance().getWidthRatio());
			storeOptionGlowImage.setLayoutParams(params);
			// Hiding breeding also cancels all pending notifications.
			TFNotificationManager.getInstance().cancelAllNotifications();

		} 
    	else if (buttonState == 1) 
    	{
			if(breedButtonGlowImage != null) {
				breedButtonGlowImage.setVisibility(View.VISIBLE);
			}
			
			breedButton.setEnabled(true);
			breedButton.setClickable(true);
			breedButton.setVisibility(View.VISIBLE);
			breedButtonText.setVisibility(View.VISIBLE);
			
			
			if(breedCountTextView.getText().equals("0"))
			{
				breedCountTextView.setVisibility(View.GONE);
			}
			else
			{
				breedCountTextView.setVisibility(View.VISIBLE);
			}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeButtonLaRelativeLayout.getLayoutParams();
			params.leftMargin = (int)(509.0 * ViewFactory.getInstance().getWidthRatio());
			homeButtonLaRelativeLayout.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) menuButtonLaRelativeLayout.getLayoutParams();
			params.leftMargin = (int)(570.0 * ViewFactory.getInstance().getWidthRatio());
			menuButtonLaRelativeLayout.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) storeOptionGlowImage.getLayoutParams();
			params.leftMargin = (int)(570.0 * ViewFactory.getInstance().getWidthRatio());
			storeOptionGlowImage.setLayoutParams(params);
			
		}  
    }
    

    
    /**
	 * Shows currency messages and the messages about neighbours who fed, cleaned or revived fish.
	 */
    @Override
    public void showUserMessage(){
    	String userMsgEnabled = "true"; //used when no custom attributes are available
    	// A config with a custom attributes map replaces the default. A missing key yields null,
    	// which Boolean.parseBoolean reads as false.
    	if (GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject != null && GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null &&
    			GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null) {
    		userMsgEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
		}
	    // This only marks the user message as shown; nothing in this method displays it.
	    if(!isUserMessageShown && StoreController.getInstance ().userMessageModel != null && !StoreController.getInstance ().userMessageModel.getMessage().equalsIgnoreCase("") && Boolean.parseBoolean(userMsgEnabled)) {
		isUserMessageShown = true;
	    }
		
		showCurrencyAddedMsg();
		
		// Coins and XP from neighbours' cleaning and feeding are added before the messages are
		// built.
		UserManager.getInstance().updateGameCoins(UserManager.getInstance().cleanCoins+UserManager.getInstance().feedCoins);
	    UserManager.getInstance().updateGameXps(UserManager.getInstance().cleanXP+UserManager.getInstance().feedXP);
	    
	    String message= "";
	   
	    
		if (SocialManager.getInstance().usersFeeded != null && SocialManager.getInstance().usersFeeded.size() > 0) {
			// Only the last neighbour in each list is named.
			String name = SocialManager.getInstance().usersFeeded.get(SocialManager.getInstance().usersFeeded.size()-1);
			message = name + String.format(" has fed your fish. You have been awarded with %d coin(s) and %d XP.", UserManager.getInstance().feedCoins, UserManager.getInstance().feedXP);
		}
	  
		// The feed message is shown only when both the coin and the XP award are non-zero.
		if (!message.equals("") && UserManager.getInstance().feedCoins != 0 && UserManager.getInstance().feedXP != 0 && m_Activity != null) {
			TapFishBubblePopupManager.getInstance().show(message);
		}

		message = "";
	    if(SocialManager.getInstance().usersCleaned != null && SocialManager.getInstance().usersCleaned.size() > 0){
	    	String name = SocialManager.getInstance().usersCleaned.get(SocialManager.getInstance().usersCleaned.size()-1);
			message = name + String.format(" has cleaned your tanks. You have been awarded with %d coin(s) and %d XP.", UserManager.getInstance().cleanCoins,UserManager.getInstance().cleanXP);
		}

	    if (!message.equals("") && UserManager.getInstance().cleanCoins != 0 && UserManager.getInstance().cleanXP != 0 && m_Activity != null) {
			TapFishBubblePopupManager.getInstance().show(message);
		}

	    message = "";
		if (SocialManager.getInstance().usersRevived != null && SocialManager.getInstance().usersRevived.size() > 0) {
			String name = SocialManager.getInstance().usersRevived.get(SocialManager.getInstance().usersRevived.size()-1);
			message = name + " has revived your dead fish.";
		}

		// The revive message has no reward amounts and is shown in a dialog rather than a bubble.
		if (!message.equals("")) {
			DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					
					DialogManager.getInstance().hide();
				}
				
				@Override
				public void onDismiss() {
					
				}
				
				@Override
				public void onCancel() {
					
				}
				
				@Override
				public void onClose() {
					
				}
			});
		}
		
		checkForRateUs5StarMessage();
		
	 }
    
    /**
     * Slides the top panel in from the right over 500, sets the event points background to 290
     * wide, and marks the HUD as shown with tag 1. The slide button becomes clickable again only
     * when the animation ends.
     */
    public void showPlayerHud() {
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBarTopEvent.getLayoutParams();
    	layoutParams.width = 290;
    	progressBarTopEvent.setLayoutParams(layoutParams);
		final TranslateAnimation animation = inFromRightAnimation(500);
		topBarRelativeLayout.setVisibility(View.VISIBLE);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			    hudBarSlideButton.setBackgroundResource(R.drawable.toparrow_right);
				hudBarSlideButton.setClickable(true);	
			}
		});
		topBarRelativeLayout.startAnimation(animation);
		hudBarSlideButton.setTag("1");
    }
    
    /**
     * Counterpart of hideAllButtons, and it does nothing before loading is done. The top panel is
     * shown only if the HUD is marked visible, and the breed button follows
     * setBreedButtonVisibility.
     */
    public void showAllButtons() {
    	if (isLoadingDone) {
    		if(questListLayout != null) {
	    		int size = questListLayout.getChildCount();
	        	for(int i = 0; i < size ; i++) {
	        		View view = questListLayout.getChildAt(i); 
	        		if(view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        	}
    		}
			if (helpButton != null) {
				helpButton.setVisibility(View.VISIBLE);
			}
			if (isHudbarVisible()) {
				topBarRelativeLayout.setVisibility(View.VISIBLE);
				hudBarSlideButton.setVisibility(View.VISIBLE);
			}

			storeButton.setVisibility(View.VISIBLE);
			storyLineButton.setVisibility(View.VISIBLE);
			leaderBoardButton.setVisibility(View.VISIBLE);
			questHideButton.setVisibility(View.VISIBLE);
			questListLayout.setVisibility(View.VISIBLE);
			
			homeButtonLaRelativeLayout.setVisibility(View.VISIBLE);
			if(changeServerBtn != null)
				changeServerBtn.setVisibility(View.VISIBLE);
			if(dazzleUrlBtn != null)
				dazzleUrlBtn.setVisibility(View.VISIBLE);
			if(menuButtonLaRelativeLayout != null)
				menuButtonLaRelativeLayout.setVisibility(View.VISIBLE);
			setBreedButtonVisibility();
			checkMenuButtonToGlow();
			
			showToolBarOptionButton();
		}
	}
    
    public void showToolBarOptionButton() {
    	newToolBarOptionButton.setVisibility(View.VISIBLE);
    	backgroundNewToolBarOptionButton.setVisibility(View.VISIBLE);
    	optionSlideTextView.setVisibility(View.VISIBLE);
    }
    
    public void hideToolBarOptionButton() {
    	newToolBarOptionButton.setVisibility(View.GONE);
    	backgroundNewToolBarOptionButton.setVisibility(View.GONE);
		optionSlideTextView.setVisibility(View.GONE);
    }
    
    /**
     * Disables the controls and opens the store on the shared current activity, not in
     * user-message or category mode.
     */
    @Override
    protected void storeOptionButtonClick(View v) {
		DisableAllOperations();
		FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.STORE);
		
		if(TapFishBaseActivity.getActivity()!= null) {
			TapFishBaseActivity.getActivity().getStoreManager().setShowingFromUserMsg(false);
			TapFishBaseActivity.getActivity().getStoreManager().setShowingCategoryFromUserMsg(false);
			
			TapFishBaseActivity.getActivity().getStoreManager().show();
		}
	 }
    
    public void showOrHideMiniGameLayout(int visibility) {
    	miniGameTimerText.setVisibility(visibility);
    }
    
    public void showOrHideMiniGameScoreLayout(int visibility) {
    	getMiniGameDescription().setVisibility(visibility);
    	miniGameScoreText.setVisibility(visibility);
    }
    
    /**
     * Leaves the event. It shows the splash, disables the controls, and destroys the popup and
     * dialog singletons and the mini game manager. It then hands m_Activity back to the parent,
     * resets the quest handler and finishes; onPause unloads the tank because isActivitySwitching
     * is set.
     */
    public void switchActivity() {
    	FolkloreSplash.getInstance().show();
    	isActivitySwitching = true;
    	DisableAllOperations();
    	TapFishBubblePopupManager.destroyAllObjects();
    	TFQuestHandler.getInstance().setMinigameManager(null);
    	
    	BreedingLabDialog.destroyObject();
    	DetailPopup.onDestroy();
    	QuestTaskListUI.destroyAllObjects();
    	if (!FishPopup.isNull()) {
    		FishPopup.getInstance().destroyAllObjects();
		}
    	TapFishHelpFullScreen.destroyAllObjects();
    	TapFishAbout.destroyAllObjects();
    	GoogleInappPurchase.getInstance(null).destroyAllObjects();
    	DownloadResourcesDialog.destroy();
    	TapFishHelp.destroyAllObjects();
    	PopUpManager.destroyAllObjects();
    	LoadingWindow.getInstance().destroyObjects();
    	
    	TapFishBaseActivity.isComingBackFromFolklore = true;
    	StoreController.getInstance().viShowing = false;
    	m_Activity = parentActivity;
    	TFQuestHandler.getInstance().reset();
    	DanceController.getInstance().onDestroy();
    	TapFishUtil.callSystemGCAndFinalization();
    	finish();
    }
    
    /**
     * Shows the expiry message on the UI thread; dismissing it leaves the event through
     * switchActivity.
     */
    @Override
	public void eventExpiryAction(final Callable<Void> callable, final boolean showEventExpireDialogue) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String expiryMessage = null;
				if(GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null)
					expiryMessage = GapiConfig.getInstance().languageResourcesHashMap.get("event_expiry_gifting_message");
				if(expiryMessage != null ){
					// The message holds backslash-n pairs as plain text; they are turned into real
					// line breaks.
					expiryMessage = expiryMessage.replaceAll("\\\\n", "\n");
				}
				DialogManager.getInstance().show(expiryMessage, null, "OK", null, true, false, new DialogNotificationAdapter() {
					
					@Override
					public void onOk() {
						
						DialogManager.getInstance().hide();
				}
					
					@Override
					public void onDismiss() {
						super.onDismiss();
						DialogManager.getInstance().hide();
						switchActivity();
						
					}
				});
			}
		});
	}
    
    /**
     * Same as the Callable form, called with no callable.
     */
    @Override
	public void eventExpiryAction(boolean showEventExpireDialogue) {
		eventExpiryAction(null, showEventExpireDialogue);
	}
    
	@Override
	public void checkMenuButtonToGlow()
	{
		if(storeOptionGlowImage != null
				&& TFPreferencesManager.getDefaultSharedPreferences().getString("user_tou_version", "")
						.equalsIgnoreCase(TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION", "")))
		{
		}
	}
	
	/**
	 * Loops three glow frames on the store glow image, with 500 passed as the interval, and shows
	 * it.
	 */
	@Override
	public void glowMenuButton() {
		dailyBonusButtonAnimation = startAnimationFromDrawableImages(storeOptionGlowImage,"circle_glow1", "circle_glow2", "circle_glow3", 500, false);
    	storeOptionGlowImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void glowBreedButton(){
			ImageView breedButton1 =  (ImageView) findViewById(R.id.FL_breedButtonGlowImage);
			ImageView breedButtonGlowImage = (ImageView)findViewById(R.id.FL_breedButtonGlowImage);
			breedButtonGlowAnimation = startAnimationFromDrawableImages(breedButtonGlowImage,"circle_glow1", "circle_glow2", "circle_glow3", 500, false);
	    	breedButtonGlowImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the event main screen at the given tab after downloading the event's artifacts. It
	 * needs valid event data for event version 7; otherwise an invalid data dialog is shown, with
	 * the controls disabled until OK. A failed download shows either a no space message or a retry
	 * dialog, and retry always reopens tab 1.
	 */
	public void showFolkloreEventUI(final int tab,boolean isEpisodePrepared,boolean withTransaction)
	{
    	if( EventHandler.getInstance() != null  && EventHandler.getInstance().isEventDataValid() && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 7) {
    		EventManager eventManager = EventManager.getInstance();
    		final FolkloreEvent activeEvent = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
    	
    		eventManager.downloadEventItemsAndOpenUI(new DownloadResourcesListener() {
				
				@Override
				public void onDownloadSuccess() {
					logFlurryEventClickOnBubbleEventIcon();
					TFEventMainScreenGeneral screen = new TFEventMainScreenGeneral();
					screen.show(tab);
				}
				
				@Override
				public void onDownloadStart() {
					
				}
				
				@Override
				public void onDownloadFailure(final String error) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

					    @Override
					    public void run() {
						if (error != null && error.equalsIgnoreCase("No space left on device")) {
							DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false,
									new DialogNotificationAdapter() {
										@Override
										public void onOk() {
											EnableAllOperations();
											DialogManager.getInstance().hide();
										}
									});
						} else {
							final DialogNotificationListener connectionListener = new DialogNotificationListener() {
								@Override
								public void onOk() {
									
								DisableAllOperations();
								DialogManager.getInstance().hide();
								showFolkloreEventUI(1,true,false);
								
								}

								@Override
								public void onDismiss() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}

								@Override
								public void onClose() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}
								
								@Override
								public void onCancel() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}
							};
							DownloadResourcesDialog.getInstance(true).hide();
							
							DialogManager.getInstance().show(
									GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
									GapiConfig.getInstance().getMsgById("no_internet_connection"),
									GapiConfig.getInstance().getMsgById("retry"), 
									GapiConfig.getInstance().getMsgById("cancel"), 
									true, 
									true, connectionListener);
						}
					    }
					});
				}
			},activeEvent.getArtifacts());
    	} else {
    		DisableAllOperations();
    		new Handler(Looper.getMainLooper()).post(new Runnable() {

			    @Override
			    public void run() {
			    	DialogManager.getInstance().show("Event data not valid, please check", "Invalid Data", "OK", "", true, false,
							new DialogNotificationAdapter() {
								@Override
								public void onOk() {
									EnableAllOperations();
									DialogManager.getInstance().hide();
								}
							});
			    }
			});
    	}
	}

	/**
	 * Clears the clickable flag, not the enabled flag, on the quest icons and HUD buttons, and
	 * marks a popup as open.
	 */
	@Override
	public void setItemsDisabled() {
		if(questListLayout != null) {
    		int size = questListLayout.getChildCount();
        	for(int i = 0; i < size ; i++) {
        		View view = questListLayout.getChildAt(i);
        		if(view != null) {
        			view.setClickable(false);
        		}
        	}
		}
    	
    	storeButton.setClickable(false);
    	newToolBarOptionButton.setClickable(false);
    	backgroundNewToolBarOptionButton.setClickable(false);
		breedButton.setClickable(false);
		questHideButton.setClickable(false);
		questListLayout.setClickable(false);
		wallpaperBtn.setClickable(false);
		homeButton.setClickable(false);
		bookmarkButton.setClickable(false);
		backButton.setClickable(false);
		coinsImage.setClickable(false);
		bucksImage.setClickable(false);
		gameAviaryName.setClickable(false);
		lockTank.setClickable(false);
		hudBarSlideButton.setClickable(false);
		PopUpManager.getInstance().isPopupOpened = true;
		
	}
	
	/**
	 * Called after the event resources download. It posts the score and sets isLoadingDone so the
	 * lifecycle hooks start working. It then runs the three setup steps in create, start, resume
	 * order, each relying on views bound by the one before.
	 */
	@Override
	public void showGameLoadingScreen() 
	{
		final EventPointsManager epm = new EventPointsManager();
		epm.postScore();
		
		isLoadingDone = true;
		TFActivityOnCreate();
		TFActivityOnStart();
		TFActivityOnResume();
	}
	
	/**
	 * The tier text serves as the level view for callers of getGameLevel.
	 */
	@Override
	public TextView getGameLevel(){
		return userTier;
	}
	
	public TextView getLeaderBoardScore(){
		return leaderBoardScore;
	}

	
	public void setMiniGameScoreText(final String miniGameScore) {
		if(miniGameScoreText != null) {
			miniGameScoreText.setText(miniGameScore);
		}
	}
	
	public void showMiniGameExitButton() {
		minigameExitButton.setVisibility(View.VISIBLE);
	}
	
	public void hideMiniGameExitButton() {
		minigameExitButton.setVisibility(View.INVISIBLE);
	}
	
	public void setGameTimerText(String timerText) {
		if(miniGameTimerText != null) {
			miniGameTimerText.setText(timerText);
		}
	}
	
	public Button getTutorialExitButton() {
		return tutorialExitButton;
	}
	
	public void setTutorialExitButton(Button tutorialExitButton) {
		this.tutorialExitButton = tutorialExitButton;
	}
	
	public void setTankName(String text) {
		gameAviaryName.setText(text);
	}
	
	public void setMiniGameDescription(TextView gameDescription){
		this.minigameDescription = gameDescription;
		
	}
	
	public TextView getMiniGameDescription()
	{
		return minigameDescription;
	}
	
	public TextView getEpisodeNoText() {
		return episodeNoText;
	}
	
	/**
	 * Slides the top panel out to the right over 500 and marks it hidden with tag 0. When a mini
	 * game has started, the slide button stays unclickable.
	 */
	public void hidePlayerHud(final boolean miniGameStarted){
		final TranslateAnimation animation = outToRightAnimation(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topBarRelativeLayout.setVisibility(View.GONE);
				hudBarSlideButton.setBackgroundResource(R.drawable.toparrow_left);
				if(!miniGameStarted){
					hudBarSlideButton.setClickable(true);		
				}
			}
		});
		topBarRelativeLayout.startAnimation(animation);
		hudBarSlideButton.setTag("0");
	}
	
	/**
	 * The help page URL is the base URL from the config followed by the event's help path.
	 */
	public void showFolkloreHelp(){
		String helpUrl = ((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getFolkloreHelpUrl();
		String fhelpUrl=GapiConfig.getInstance().getM_TapFish_Base_URL()+helpUrl;
		TapFishHelpFullScreen.getInstance().show(fhelpUrl, "Folklore Help");
	}
	
	/**
	 * Hides the quest bar and the menu, store, story, leaderboard and tool buttons. The menu glow
	 * stops even before loading is done; everything else happens only after loading.
	 */
	public void hideAllButtons() {
		stopGlowMenuButton();
		if(isLoadingDone) {
			if(questListLayout != null) {
				int size = questListLayout.getChildCount();
	        	for(int i = 0; i < size ; i++) {
	        		View view = questListLayout.getChildAt(i); 
	        		if(view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
			}
			
			if (helpButton != null){
				helpButton.setVisibility(View.GONE);
			}
			if (isHudbarVisible()) {
				topBarRelativeLayout.setVisibility(View.GONE);
				hudBarSlideButton.setVisibility(View.GONE);
			}
			
			storeButton.setVisibility(View.GONE);
			storyLineButton.setVisibility(View.GONE);
			leaderBoardButton.setVisibility(View.GONE);
			questHideButton.setVisibility(View.GONE);
			questListLayout.setVisibility(View.GONE);
			homeButtonLaRelativeLayout.setVisibility(View.GONE);
			if (toolButtonGlowImage != null) {
				toolButtonGlowImage.setVisibility(View.GONE);
			}
			
			if(changeServerBtn != null)
				changeServerBtn.setVisibility(View.GONE);
			if(dazzleUrlBtn != null)
				dazzleUrlBtn.setVisibility(View.GONE);
			if(menuButtonLaRelativeLayout != null)
				menuButtonLaRelativeLayout.setVisibility(View.GONE);
			if(breedButton != null)
				breedButton.setVisibility(View.GONE);
			if(breedButtonText != null)
				breedButtonText.setVisibility(View.GONE);
			
			hideToolBarOptionButton();
		}
	}
    
	/**
	 * Closes the transparent dialog, then routes the result. A wallpaper result opens the home
	 * screen only if this package's live wallpaper is now set. Billing results go to the billing
	 * manager, and on to the base class only when it does not handle them; any other code is only
	 * logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TransparentDialog.getInstance().hide();
		// The wallpaper request code returns from the wallpaper chooser. If this package's live wallpaper
		// is now set, the home screen is opened.
		if(requestCode == FishGameConstants.WALLPAPER_REQUEST_CODE) {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(getContext());
			if (wallpaperManager != null
					&& wallpaperManager.getWallpaperInfo() != null
					&& wallpaperManager.getWallpaperInfo().getPackageName() != null
					&& wallpaperManager.getWallpaperInfo().getPackageName()
							.equalsIgnoreCase(getContext().getPackageName())) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		} else if (InAppBillingManager.getInstance().isRequestCodeOfPendingTransaction(requestCode)) {
			Log.v("Tag", "Testing requestCode matched");
			if (!InAppBillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			Log.v("Tag", "Testing requestCode NOT matched");
		}
	}

	/**
	 * Turns the clickable flag back on for the quest icons and most HUD buttons, and clears the
	 * popup flag.
	 */
	@Override
	public void setItemsEnabled() {
		if(questListLayout != null) {
    		int size = questListLayout.getChildCount();
        	for(int i = 0; i < size ; i++) {
        		View view = questListLayout.getChildAt(i); 
        		if(view != null) {
        			view.setClickable(true);
        		}
        	}
		}
    	
    	newToolBarOptionButton.setClickable(true);
    	backgroundNewToolBarOptionButton.setClickable(true);
		breedButton.setClickable(true);
		questHideButton.setClickable(true);
		questListLayout.setClickable(true);
		wallpaperBtn.setClickable(true);
		
		homeButton.setClickable(true);
		bookmarkButton.setClickable(true);
		backButton.setClickable(true);
		coinsImage.setClickable(true);
		bucksImage.setClickable(true);
		gameAviaryName.setClickable(true);
		lockTank.setClickable(true);
		hudBarSlideButton.setClickable(true);
		PopUpManager.getInstance().isPopupOpened = false;
	}
	
	public void showOrHideMiniGameExitButton(int visibility) {
		minigameExitButton.setVisibility(visibility);
	}
	/**
	 * Opens the breeding lab. On a neighbour's tank only neighbour operations are disabled,
	 * otherwise all operations are; items are then made unclickable before the dialog opens with
	 * 2.
	 */
	@Override
	protected void breedButtonClick(View v) {
		StoreController.getInstance().isFeatureButtonClicked = false;
		TapFishUtil.callSystemGCAndFinalization();
		if (SocialManager.getInstance().neighborShowing) 
				{
			DisableNeighborOperations();
		} else {
			DisableAllOperations();
		}
		FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.BREED);
		
		setItemsDisabled();
		BreedingLabDialog.getInstance().show(2);
	
	}
	
	
	
	
	/**
	 * Runs on the current activity's UI thread. A VISIBLE request creates and shows a dialog only
	 * if none exists. Any other call closes a dialog that is showing, so a VISIBLE request while
	 * the dialog is up also closes it.
	 */
	@Override
	public void showLoadingTankMessage(final int visibilty) {
        TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  if (visibilty == View.VISIBLE && processingDialog == null) {
            		  processingDialog = new ProcessingDialog("Loading",-1);
            	 	  processingDialog.show();
                  } else if (processingDialog != null && processingDialog.isShowing()) {
                  	processingDialog.cancel();
          			processingDialog = null;
                  }
              }
              
        	});
	}
	
	
}
