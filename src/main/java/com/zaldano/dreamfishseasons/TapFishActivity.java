/*
 * Runs the main game screen: it binds the HUD views, sends all their clicks through one onClick
 * switch, and connects the Android lifecycle to the game's singletons such as TankManager,
 * UserManager, EventHandler and the preference store. Game setup is split into TFActivityOnCreate,
 * TFActivityOnStart and TFActivityOnResume; startActivityCycle runs them once in that order and
 * sets isLoadingDone, after which onStart and onResume call the start and resume hooks themselves.
 * Pause, the exit dialog and the folklore hand-off save user or tank state, and onDestroy ends the
 * whole process. The HUD is locked through two separate switches, clickable
 * (setItemsEnabled/setItemsDisabled) and enabled (EnableAllOperations/DisableAllOperations), and
 * one shared event button is tagged by showEventButton so onClick knows which event screen to
 * open.
 */
package com.zaldano.dreamfishseasons;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.friend.Friend;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreVersionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.amazoninapp.AmazonPurchaseObserver;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.ItemPromotionManager;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionHandler;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemModel;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.breedingevent.TFAwardAlertDialog;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventCatchFishUI;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventTutorialScreen;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmPowerpopPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmSpeedupPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.GuaranteeTransformPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ReadyPopup;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborActionInterface;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborModel;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborUtil;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.database.UserDBHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreSplash;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItemshandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.offerwall.OfferwallManager;
import com.zaldano.dreamfishseasons.popup.AmazonInappPurchaseDialog;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.popup.InAppSalePopUp;
import com.zaldano.dreamfishseasons.popup.NeighborPopup;
import com.zaldano.dreamfishseasons.popup.NewUserMessagePopUp;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.dreamfishseasons.popup.SettingsPopup;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.ui.QuestTaskListUI;
import com.zaldano.dreamfishseasons.restore.RestoreManager;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.dreamfishseasons.wallpaper.LiveWallPaperService;
import com.zaldano.dreamfishseasons.widgetService.RemoteWidgetServiceConnection;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.common.TimerCallBack;
import com.zaldano.engine.overlayview.SampleOverlayService;
import com.zaldano.engine.view.GameView;
import com.zaldano.googleinappbilling.InAppBillingManager;
import com.zaldano.googleinappbilling.ProcessingDialog;
import com.tapjoy.TapjoyConnect;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Extends TapFishBaseActivity, which supplies most view fields, flags such as isLoadingDone,
 * isComingBackFromFolklore and isHomePressed, and helpers like getEventButtonDecision; this class
 * binds those views in TFActivityOnCreate and drives them from the lifecycle callbacks and the
 * shared onClick switch.
 */
public class TapFishActivity extends TapFishBaseActivity {
    /**
     * Badge on the shared event button. Several sources write it:
     * updateFirstEventNotificationCount for the first event kind, the training event handler in
     * TFActivityOnResume and showEventButton, and setDeepDiveNotificationCount, so whichever runs
     * last decides what it shows.
     */
    public TextView eventNotification;
    /**
     * Badge for the number of clams in tanks other than the current one; only
     * setClamCountNotification shows it with a number, and TFActivityOnCreate hides it at first.
     */
    public TextView totalClamCount;
    /**
     * One button serves every event kind: showEventButton stores a tag from EVENT1 to EVENT7 on it
     * and onClick branches on that tag. It starts as null, so showEventButton's null check skips
     * all work before TFActivityOnCreate binds it.
     */
    public Button eventButton = null;
    /**
     * Button for the Facebook competition. onClick disables it and shows fbEventProgressBar to
     * stop repeated taps; EnableAllOperations turns it back on.
     */
    protected Button fbEventButton = null;
    protected ProgressBar fbEventProgressBar = null;
    /**
     * Created by showSubmitingPhotoMessage(0) and cancelled, then cleared, by any other argument.
     */
    protected ProcessingDialog fbProcessingDialog = null;
    /**
     * Public so other code can show it; onResume hides and clears it if it is still showing when
     * the activity comes back.
     */
    public ProcessingDialog minigameProcessingDialog = null;


    /**
     * Only a launch with no extras or with isFirstCreation set goes through the loading screen;
     * any other launch runs startActivityCycle at once, which marks loading as done and runs the
     * create, start and resume hooks in order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // a recreated instance is not restored; the process is restarted instead
            Process.killProcess(Process.myPid());
        }
        m_Activity = this;
        // Clears any pending currency-store request, so TFActivityOnStart only opens the coins or
        // bucks store for a request written after this activity was created.
        TFPreferencesManager.getDefaultSharedPreferences().putString("showInapp", "");
        GameUIManager.initScreenSize();
        // Reset so the next onPause does not run the folklore teardown unless
        // folkloreEventButtonClick sets the flag again.
        isFolkloreEventButtonPressed = false;
        Bundle extras = getIntent().getExtras();
        // No extras, or extras with isFirstCreation true, both show the loading screen; only
        // extras with isFirstCreation false (or missing, which reads as false) skip it.
        if (extras == null) {
            showGameLoadingScreen();
        } else {
            boolean isFirst = extras.getBoolean("isFirstCreation");
            if (isFirst) {
                showGameLoadingScreen();
            } else {
                startActivityCycle();
            }
        }
    }

    /**
     * Does nothing until loading has finished; before that point startActivityCycle runs
     * TFActivityOnResume itself, so the game hooks do not run twice on the first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFolkloreEventButtonPressed = false;
        if (isLoadingDone) {
            // Coming back from the folklore activity: onPause saved the selected tank id to
            // preferences before resetting the tank manager, so it is read back here, default 1,
            // before the user record is saved.
            if (isComingBackFromFolklore) {
                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                TankManager.getInstance().setSelectedTankID(prefs.getInteger("selected_tank_id", 1));
                UserManager.getInstance().updateUser();
            }
            // Closing and clearing the dialog here means a later minigame flow starts with a fresh
            // one instead of a leftover from before the pause.
            if (minigameProcessingDialog != null && minigameProcessingDialog.isShowing()) {
                minigameProcessingDialog.hide();
                minigameProcessingDialog = null;
            }
            // The loading text and tank loading message appear at once; the posted runnable
            // re-runs the resume hook and re-initialises the quest handler one second later, then
            // calls showLoadingTankMessage again with 8.
            LoadingWindow.getInstance().setMessage("Loading...");
            showLoadingTankMessage(0);
            // Folklore splash objects are freed here because this resume may follow a return from
            // the folklore activity, which used them.
            FolkloreSplash.destroyAllObjects();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    TFActivityOnResume();
                    TFQuestHandler.getInstance().initialize();
                    showLoadingTankMessage(8);
                }
            }, 1000);
        }
    }

    /**
     * Saving of the visit log and user record happens only for the player's own tank; while a
     * neighbour's tank is shown (neighborShowing) these are left alone, although the current tank
     * is still written through updateTank.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Orientation is pinned to landscape again on every pause, as TFActivityOnCreate and
        // TFActivityOnResume also do.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        GapiLog.i("lifecycle", "TapFishActivity onPause");
        TransparentDialog.getInstance().hide();
        if (!SocialManager.getInstance().neighborShowing) {
            // Game time is multiplied by 1000L to give milliseconds; the long literal makes the
            // product long, so for example 1,700,000,000 seconds becomes 1,700,000,000,000 ms
            // without int overflow.
            long time = GameTimeUtil.getInstance().getCurrentTime() * 1000L;
            DailyVisitsUtil.getInstance().markAttendance(UserManager.getInstance().happinessVisitFrequency, time);
            String visits = DailyVisitsUtil.getInstance().getVisitString();
            // The visit string replaces happinessVisitFrequency only when it is non-empty, so an
            // empty result keeps the previous record instead of wiping it before updateUser saves
            // it.
            if (visits != null && !visits.equals("")) {
                UserManager.getInstance().happinessVisitFrequency = visits;
            }
            UserManager.getInstance().updateUser();
        }
        // The tank is written to the database before fedAllHungryFish is called; the feeding call
        // is skipped while a neighbour's tank is loaded.
        if (TankManager.getInstance().getCurrentTank() != null) {
            TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
            if (!SocialManager.getInstance().neighborShowing && TankManager.getInstance().getCurrentTank() != null) {
                TankManager.getInstance().getCurrentTank().fedAllHungryFish();
            }
        }
        // Sound stops and isMusicOn is forced off here; TFActivityOnResume reads the music
        // preference again and restarts the background track if it is on.
        TapFishSoundManager.getInstance().stopAll();
        TapFishSoundManager.getInstance().isMusicOn = false;
        // TFActivityOnResume sets isHomePressed to true on every run, so this bookmark is only
        // added when the flag has been cleared since the last resume.
        if (!isHomePressed && SocialManager.getInstance().bookmarkedNeighbor != null) {
            SocialManager.getInstance().addBookMarkFriend(SocialManager.getInstance().bookmarkedNeighbor);
        }
        isDailySpinShown = true;
        checkForLiveWallpaperUpdate();

        // The quest views are dropped on every pause; TFActivityOnResume looks them up again by id
        // while these fields are null and then calls setUpQuestBar.
        if (questListLayout != null) {
            questListLayout.removeAllViews();
            questListLayout = null;
        }
        if (questHideButton != null) {
            questHideButton = null;
        }

        // Only after the folklore button was pressed: the tank id is read before unloadCurrentTank
        // and resetTankManager clear it, stored as selected_tank_id for onResume to restore, and
        // the managers, database helper, billing helper and popups are torn down so the folklore
        // activity runs without them.
        if (isFolkloreEventButtonPressed == true) {
            int tankId = TankManager.getInstance().getSelectedTankID();
            TankManager.getInstance().unloadCurrentTank();
            OptionMenuPopup.onDestroy();
            InAppBillingManager.getInstance().disposeHelper();
            TapFishDataHelper.getInstance().onDestroy();
            TFPreferencesManager.getDefaultSharedPreferences().putInteger("selected_tank_id", tankId);
            TankManager.getInstance().resetTankManager();
            BubbleFishManager.destroyObject();
            TapFishHelp.destroyAllObjects();
            PopUpManager.destroyAllObjects();
            LoadingWindow.getInstance().destroyObjects();
        }
    }

    /**
     * Shows the folklore splash at once and sets isFolkloreEventButtonPressed, which makes the
     * next onPause tear the game down. After a one-second delay popups are destroyed, garbage
     * collection is requested and TapFishFolkloreActivity is started; clearing
     * StoreController.viShowing makes a later fish egg tap open the egg category rather than the
     * last viewed item.
     */
    private void folkloreEventButtonClick(View v) {
        FolkloreSplash.getInstance().show();
        isFolkloreEventButtonPressed = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BreedingLabDialog.destroyObject();
                QuestTaskListUI.destroyAllObjects();
                TapFishBubblePopupManager.destroyAllObjects();
                if (FishPopup.isNull() == false)
                    FishPopup.getInstance().destroyAllObjects();
                TapFishHelpFullScreen.destroyAllObjects();
                TapFishAbout.destroyAllObjects();
                GoogleInappPurchase.getInstance(null).destroyAllObjects();
                DetailPopup.onDestroy();
                StoreController.getInstance().viShowing = false;
                FlurryHandler.logFlurryEventF7LifeCycle("F7_Open");
                TapFishUtil.callSystemGCAndFinalization();
                Intent intent = new Intent(TapFishActivity.getContext(), TapFishFolkloreActivity.class);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * The time-tick receiver registered in TFActivityOnCreate is unregistered and the game view
     * released; because the process is killed after super.onDestroy, every destruction of this
     * activity also ends the app process and every singleton with it.
     */
    @Override
    protected void onDestroy() {
        GapiLog.i("lifecycle", "TapFishActivity onDestroy");
        GapiLog.i("FLURRY", "Stoping with activity " + BaseActivity.getContext());
        if (gameTimeTicker != null) {
            unregisterReceiver(gameTimeTicker);
        }
        if (gameView != null) {
            gameView.onDestroy();
        }
        gameView = null;
        TapFishUtil.callSystemGCAndFinalization();
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }

    /**
     * The first start is handled inside startActivityCycle; later starts run TFActivityOnStart
     * here once loading is done.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isLoadingDone) {
            TFActivityOnStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The live wallpaper is flagged for refresh only when the player's own tank was on screen.
        if (!SocialManager.getInstance().neighborShowing) {
            LiveWallPaperService.refreshWallpaper = true;
        }
        GapiLog.i("lifecycle", "onStop()");
        // The overlay service is stopped on every stop except while EventHandler reports version
        // 4, the version that onKeyDown and showEventButton treat as the deep dive event; with no
        // EventHandler at all it is always stopped.
        if (EventHandler.getInstance() == null) {
            if (SampleOverlayService.isServiceRunning()) {
                SampleOverlayService.stop();
            }
        } else if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() != 4) {
            if (SampleOverlayService.isServiceRunning()) {
                SampleOverlayService.stop();
            }
        }
        FlurryHandler.stopFlurry(BaseActivity.getContext());
        // If the breeding event flow was running, operations are re-enabled and its award dialog
        // and catch-fish screen hidden; the flag stays set so TFActivityOnResume can clear it and
        // show the parents view again.
        if (TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS) {
            getActivity().EnableAllOperations();
            new TFAwardAlertDialog().hide();
            BreedingEventCatchFishUI.getInstance().hide();
        }
    }

    /**
     * Single click handler for every HUD view registered in TFActivityOnCreate. Taps are ignored
     * while the tank loading view is visible or an unload is running. Each accepted tap deselects
     * the tank item, and all taps but the option and HUD-slide buttons also return to the pointer
     * tool and make the clam layer touchable again before the id switch runs.
     */
    @Override
    public void onClick(View sourceView) {
        if (loadingTank.getVisibility() != View.VISIBLE) {
            int id = sourceView.getId();
            if (!isUnloadInProgress()) {
                if (isNewToolBarShowing()) {
                    closeNewToolBar();
                    // only the tool slider buttons keep handling the click after the tool bar closes
                    if (id != R.id.foodSliderButton && id != R.id.pointerSliderButton && id != R.id.fishEggSliderButton
                            && id != R.id.loveSliderButton && id != R.id.cleanSliderButton) {
                        return;
                    }
                }
                TankManager.getInstance().deselectItem();
                // The option button and the HUD slide button keep the current tool state; every
                // other tap resets to the pointer, so for example opening the store while feeding
                // leaves feeding mode.
                if (id != R.id.optionButton && id != R.id.hudbarslideunslidebutton) {
                    setGameState(FishGameConstants.POINTER_SELECTED);
                    if (TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClamLayer() != null) {
                        if (!TankManager.getInstance().getCurrentTank().getClamLayer().isTouchEnabled()) {
                            TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
                        }
                    }
                }
                switch (id) {
                    case R.id.toppanel_coins:
                        coinsButtonClick(sourceView);
                        break;
                    case R.id.toppanel_bucks:
                        bucksButtonClick(sourceView);
                        break;
                    case R.id.breedButton:
                        BreedingLabDialog.getInstance().isbreedingLabDialogShowing = true;
                        stopBreedButtonGlow();
                        breedButtonClick(sourceView);
                        break;
                    case R.id.settingsButton:
                        // A typed null array is passed so the varargs parameter receives null
                        // itself rather than an array holding one null element.
                        Object[] nullObjArr = null;
                        PopUpManager.getInstance().show(SettingsPopup.class, nullObjArr);
                        break;
                    case R.id.info:
                        tankListButtonClick(sourceView);
                        break;
                    case R.id.gameAviaryName:
                        tankNameButtonClick(sourceView);
                        break;
                    case R.id.toppanel_music:
                        soundButtonClick(sourceView);
                        break;
                    case R.id.tankHappinessButton:
                        tankHappinessButtonClick(sourceView);
                        break;
                    case R.id.LockTank:
                        tankNameButtonClick(sourceView);
                        break;
                    case R.id.fb_button:
                        // The enabled check blocks repeated taps: the button stays disabled with
                        // its progress bar showing until something re-enables it, such as
                        // EnableAllOperations.
                        if (fbEventButton.isEnabled()) {
                            fbEventButton.setEnabled(false);
                            showFbEventButtonProgressBar();
                            FbCompetitionController.getInstance().actionOnFbButton();
                        }
                        break;
                    case R.id.showEventButton:
                        // Disabled with a progress bar for the same reason as the Facebook button,
                        // and DisableAllOperations also locks the rest of the HUD. The tag written
                        // by showEventButton chooses which event screen opens; EVENT6 belongs to
                        // the Facebook button and has no branch here.
                        if (eventButton.isEnabled()) {
                            setGameState(FishGameConstants.POINTER_SELECTED);
                            DisableAllOperations();
                            eventButton.setEnabled(false);
                            showEventButtonProgressBar();
                            if ((sourceView.getTag()).equals("EVENT1")) {
                                showEventOneUI();
                                String eventId = EventManager.getInstance().getEventData().getId();
                                String eventName = EventManager.getInstance().getEventData().getEventName();
                                // Open and action analytics are sent only when both the event id
                                // and name exist.
                                if (eventId != null && eventName != null) {
                                    FlurryHandler.logFlurryF1BreedingEventOpen(eventId, eventName);
                                    FlurryHandler.logFlurryF1BreedingEventAction(eventId, eventName, "1", "CLICKS EVENT ICON");
                                }
                                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                                // Segmentation is logged once per preference key; the key is set
                                // only after a log with non-null id and name, so a tap with
                                // missing data tries again later. TFActivityOnCreate resets
                                // NEW_EVENT_SEGMENTATION_ADDED whenever an event is available, but
                                // not the EVENTONE or training keys.
                                boolean isSegmentationLogged = prefs.getBoolean("EVENTONE_SEGMENTATION_ADDED", false);
                                if (!isSegmentationLogged) {
                                    if (eventId != null && eventName != null) {
                                        FlurryHandler.logIfFestivalInfoMatch(eventId, eventName);
                                        prefs.putBoolean("EVENTONE_SEGMENTATION_ADDED", true);
                                    }
                                }
                            } else if ((sourceView.getTag()).equals("EVENT2")) {
                                showBreedingEventUI();
                                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                                boolean isSegmentationLogged = prefs.getBoolean("NEW_EVENT_SEGMENTATION_ADDED", false);
                                if (!isSegmentationLogged) {
                                    TFBreedingEventStoreItem eventItem = TFBreedingEventHandler.getInstance().getCurrentEventItem();
                                    if (eventItem != null && eventItem.getObjectId() != null && eventItem.getEventName() != null) {
                                        FlurryHandler.logIfFestivalInfoMatch(eventItem.getObjectId(), eventItem.getEventName());
                                        prefs.putBoolean("NEW_EVENT_SEGMENTATION_ADDED", true);
                                    }
                                }
                            } else if (sourceView.getTag().equals("EVENT3")) {
                                showTrainingEventUI();
                                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                                boolean isSegmentationLogged = prefs.getBoolean("TRAINING_EVENT_SEGMENTATION_ADDED", false);
                                if (!isSegmentationLogged) {
                                    String eventId = TFTrainingEventHandler.getInstance().getEventId();
                                    String eventName = TFTrainingEventHandler.getInstance().getEventName();
                                    if (eventId != null && eventName != null) {
                                        FlurryHandler.logIfFestivalInfoMatch(eventId, eventName);
                                        prefs.putBoolean("TRAINING_EVENT_SEGMENTATION_ADDED", true);
                                    }
                                }
                            } else if (sourceView.getTag().equals("EVENT4")) {
                                deepDiveEventButtonClicked();
                            } else if (sourceView.getTag().equals("EVENT5")) {
                                actionOnBubbleEventClick();
                            } else if (sourceView.getTag().equals("EVENT7")) {
                                folkloreEventButtonClick(sourceView);
                            }
                        }
                        break;
                    case R.id.dazzleurlBtn:
                        // TFActivityOnCreate hides both server buttons for users who are not QA
                        // users; each one first copies the user database to external storage and
                        // then opens its dialog.
                        copySQLiteFile();
                        dazzleUrlButtonClick(sourceView);
                        break;
                    case R.id.changeserverBtn:
                        copySQLiteFile();
                        changeServerUrlButtonClick(sourceView);
                        break;
                    case R.id.QaUserView:
                        // Logs the Android ID and the telephony device ID, and shows the Android
                        // ID in a long toast.
                        TelephonyManager tm = (TelephonyManager) BaseActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        Log.d("ID", "Android ID: " + Settings.Secure.getString(BaseActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                        Log.d("ID", "Device ID : " + tm.getDeviceId());
                        Toast.makeText(BaseActivity.getContext(), "Android ID: " + Settings.Secure.getString(BaseActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), Toast.LENGTH_LONG).show();
                        break;
                    case R.id.hudbarslideunslidebutton:
                        // Clicks on the slide button are turned off until the animation ends, so a
                        // second tap cannot start another slide mid-flight. The tag records the
                        // new state, 0 for hidden and 1 for shown.
                        hudBarSlideButton.setClickable(false);
                        if (isHudbarVisible()) {
                            TranslateAnimation animation = outToRightAnimation(500);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation anim) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation anim) {

                                }

                                @Override
                                public void onAnimationEnd(Animation anim) {
                                    // The bar is set GONE only when the slide-out finishes; hiding
                                    // it earlier would cut the animation off.
                                    topBarRelativeLayout.setVisibility(View.GONE);
                                    hudBarSlideButton.setBackgroundResource(R.drawable.toparrow_left);
                                    hudBarSlideButton.setClickable(true);

                                }
                            });
                            topBarRelativeLayout.startAnimation(animation);
                            hudBarSlideButton.setTag("0");
                        } else {
                            TranslateAnimation animation = inFromRightAnimation(500);
                            // The bar is made visible before the slide-in starts so the animation
                            // is drawn.
                            topBarRelativeLayout.setVisibility(View.VISIBLE);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation anim) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation anim) {

                                }

                                @Override
                                public void onAnimationEnd(Animation anim) {
                                    hudBarSlideButton.setBackgroundResource(R.drawable.toparrow_right);
                                    hudBarSlideButton.setClickable(true);
                                }
                            });
                            topBarRelativeLayout.startAnimation(animation);
                            hudBarSlideButton.setTag("1");
                        }
                        break;
                    case R.id.inAppsaleTimeLayout:
                        // The sale popup opens only when there is a current in-app promotion and
                        // its item id resolves to a store virtual item.
                        PromotionItemModel promotionItemModel = getPromotionHandler().getInAppPromotionManager().getCurrentItem();
                        if (promotionItemModel != null) {
                            String itemId = promotionItemModel.getItemId();
                            StoreVirtualItem vItem = TapFishUtil.getStoreVirtualItem(itemId, "_");
                            if (vItem != null) {
                                InAppSalePopUp inappSale = new InAppSalePopUp();
                                inappSale.show(promotionItemModel, "", false);
                            }
                        }
                        break;
                    case R.id.chestBox:
                        // The chest box hides first, which releases its bitmaps and timer through
                        // hideChestBox, and then the current promoted item opens if there is one.
                        hideChestBox();
                        if (getPromotionHandler() != null && getPromotionHandler().getItemPromotionManager() != null) {
                            PromotionItemModel pItemModel = getPromotionHandler().getItemPromotionManager().getCurrentItem();
                            if (pItemModel != null) {
                                getPromotionHandler().getItemPromotionManager().openCurrentItem(pItemModel);
                            }
                        }
                        break;
                    case R.id.chestBoxCloseBtn:
                        // Asks for confirmation; only Ok hides the chest box and the current
                        // promoted item, while dismiss, close and cancel just close the dialog.
                        DialogManager.getInstance().show("Are you sure you want to quit this promotion?",
                                "Cancel Promotion",
                                "Ok",
                                "Cancel", true, true, new DialogNotificationListener() {
                                    @Override
                                    public void onOk() {
                                        DialogManager.getInstance().hide();
                                        hideChestBox();
                                        if (getPromotionHandler().getItemPromotionManager() != null) {
                                            getPromotionHandler().getItemPromotionManager().hideCurrentItem();
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {
                                        DialogManager.getInstance().hide();
                                    }

                                    @Override
                                    public void onClose() {
                                        onCancel();
                                    }

                                    @Override
                                    public void onCancel() {
                                        DialogManager.getInstance().hide();
                                    }
                                });
                        break;
                    case R.id.optionButton:
                        // Clearing isFishEngSelected lets the fish egg slider open the store again
                        // after the tool bar is reopened.
                        isFishEngSelected = false;
                        newToolBarOptionButtonClick(sourceView);
                        break;
                    case R.id.pointerSliderButton:
                        // Each slider case acts only while toolOptionClicked is false and then
                        // sets it, so further slider taps do nothing while it stays true.
                        if (!toolOptionClicked) {
                            toolOptionClicked = true;
                            PopUpManager.getInstance().hide(NeighborPopup.class);
                            FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.POINTER);
                            StoreController.getInstance().viShowing = false;
                            isFishEggOpenedFromTool = false;
                            getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
                            newToolBarOptionButton.setBackgroundResource(R.layout.pointer_option_pressed);
                        }
                        break;
                    case R.id.cleanSliderButton:
                        if (!toolOptionClicked) {
                            toolOptionClicked = true;
                            FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.CLEAN);
                            StoreController.getInstance().viShowing = false;
                            isFishEggOpenedFromTool = false;
                            getActivity().setGameState(FishGameConstants.CLEAN_SELECTED);
                            newToolBarOptionButton.setBackgroundResource(R.layout.clean_option_pressed);
                        }
                        break;
                    case R.id.loveSliderButton:
                        if (!toolOptionClicked) {
                            toolOptionClicked = true;
                            FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.LOVE);
                            StoreController.getInstance().viShowing = false;
                            isFishEggOpenedFromTool = false;
                            getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
                            // Love does not select a lasting tool: the state returns to the
                            // pointer and TankManager.loveTouch performs the action at once.
                            TankManager.getInstance().loveTouch();
                        }
                        break;
                    case R.id.foodSliderButton:
                        if (!toolOptionClicked) {
                            toolOptionClicked = true;
                            StoreController.getInstance().viShowing = false;
                            isFishEggOpenedFromTool = false;
                            FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FOOD);
                            setGameState(FishGameConstants.FEED_SELECTED);
                            newToolBarOptionButton.setBackgroundResource(R.layout.food_option_pressed);
                        }
                        break;
                    case R.id.fishEggSliderButton:
                        if (!toolOptionClicked) {
                            toolOptionClicked = true;
                            // Synchronising on the clicked view together with the
                            // isFishEngSelected check makes a repeated egg tap return early,
                            // before the game state and store are changed a second time.
                            synchronized (sourceView) {
                                if (isFishEngSelected) {
                                    return;
                                }
                                isFishEngSelected = true;
                                FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FISH_EGGS);
                                setGameState(FishGameConstants.FISH_EGG_SELECTED);
                                StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
                                isFishEggOpenedFromTool = true;
                                StoreManager storeManager = getStoreManager();
                                storeManager.setShowingFromUserMsg(false);
                                // If a virtual item was open and it was not reached through the
                                // feature button, that last selected item reopens; otherwise the
                                // fish egg category opens. Both flags are cleared afterwards so
                                // the next tap starts from the category.
                                if (StoreController.getInstance().viShowing && !StoreController.getInstance().isFeatureButtonClicked) {
                                    storeManager.showVirtulItem(StoreController.getInstance().lastSelectedListViewItem);
                                } else {
                                    storeManager.setShowingCategoryFromUserMsg(false);
                                    storeManager.setCurrentStore(StoreController.getInstance().fishEggId);
                                    storeManager.showStoreItem(StoreController.getInstance().fishEggId);
                                }
                                StoreController.getInstance().isFeatureButtonClicked = false;
                                StoreController.getInstance().viShowing = false;
                            }
                        }
                        break;
                    case R.id.giftbutton:
                        // The HUD is disabled before the gift screen opens, so the gift flow is
                        // responsible for enabling it again.
                        DisableAllOperations();
                        onGiftClick();
                        break;
                    case R.id.defaultvibutton:
                        defaultViButtonClick(sourceView);
                        break;
                    case R.id.storeOptionButton:
                        PopUpManager.getInstance().isMenuManagerShowing = true;
                        storeOptionButtonClick(sourceView);
                        break;
                    case R.id.homeButton:
                        homeButtonClick(sourceView);
                        break;
                    case R.id.bookmarkButton:
                        bookmarkNeighborClick(sourceView);
                        break;
                    case R.id.wallpaperButton:
                        wallpaperButtonClick(sourceView);
                        break;
                    case R.id.EventGiftlayout:
                        showEventGift();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // copies the user database to external storage
    private void copySQLiteFile() {
        // The database is opened only to learn its file path; the bytes go to tapfish.sqlite at
        // the root of external storage. IO errors are logged and not rethrown, and the finally
        // block closes both streams and the database even when the copy fails halfway.
        SQLiteDatabase db = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            db = UserDBHelper.getInstance().getWriteableDatabaseObj("tapfish.sqlite");
            in = new FileInputStream(new File(db.getPath()));
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "tapfish.sqlite");
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            out.flush();
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: ", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
     * 2500-byte file goes out as 1024, 1024 and 452 bytes. Neither stream is closed here; the
     * caller flushes and closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Null is ignored and a close failure is only logged, so a failure on the input stream still
     * lets copySQLiteFile close the output stream and the database.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to close stream: ", e);
            }
        }
    }

    /**
     * isLoadingDone is set before the hooks run, so later onStart and onResume calls pass their
     * guards. The hooks run in create, start, resume order like the real callbacks, and the
     * splash, if any, is dismissed and cleared two seconds later.
     */
    @Override
    public void startActivityCycle() {
        isLoadingDone = true;
        TFActivityOnCreate();
        TFActivityOnStart();
        TFActivityOnResume();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (tapFishSplash != null) {
                    tapFishSplash.dismiss();
                    tapFishSplash = null;
                }
            }
        }, 2000);
    }

    /**
     * Until the tutorial is complete every key is swallowed, because handled starts as true and
     * nothing changes it. After that, Back goes through a chain: a deep dive that is going home or
     * unloading refuses it, an open tool bar closes, a prestitial popup hides, and otherwise an
     * exit confirmation is shown; other keys use the base class result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (TutorialController.getInstance().isTutorialComplete()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                EventHandler handler = EventHandler.getInstance();

                if (handler != null) {
                    if (handler.getEventVersion() == 4) {
                        DeepDiveEvent activeEvent = (DeepDiveEvent) handler.getActiveEvent();
                        // Version 4 events are cast to DeepDiveEvent; during the return trip Back
                        // is refused silently, and during an unload a message says buttons are
                        // disabled.
                        if (activeEvent != null && activeEvent.isGoingHomeFromDive()) {
                            return false;
                        } else if (activeEvent != null && activeEvent.isUnLoadingStart()) {
                            showbuttonDisableMsgDuringUnload();
                            return false;
                        }
                    }
                }
                if (isNewToolBarShowing() && TutorialController.getInstance().isTutorialComplete()) {
                    closeNewToolBar();
                    handled = false;
                } else if (PopUpManager.getInstance().isShowing(PrestitialPopup.class)) {
                    PopUpManager.getInstance().hide(PrestitialPopup.class);
                } else {
                    // Ok only resets the tool, prepares event notifications and stops ApSalar; the
                    // actual save and finish happen in onDismiss, which reads
                    // DialogManager.isOkPressed to tell an exit from a cancel.
                    DialogManager.getInstance().show("Do you really want to exit?", "", "Yes", "No", true, true, new DialogNotificationListener() {
                        @Override
                        public void onOk() {
                            setGameState(FishGameConstants.POINTER_SELECTED);
                            DialogManager.getInstance().hide();
                            deepDiveEventNotification();
                            bubbleFishEventNotification();
                            ApSalarHandler.stopApSalar(BaseActivity.getContext());
                            GapiLog.i("FLURRY", "Stoping with activity " + BaseActivity.getContext());
                        }

                        @Override
                        public void onDismiss() {
                            // Exit path mirrors onPause: the user is saved only for the own tank,
                            // the current tank is written, and hungry fish are fed only at home.
                            // The neighbour database, data helper and preferences are then closed
                            // and the overlay service stopped before finish().
                            if (DialogManager.getInstance().isOkPressed) {
                                // user wants to exit as he clicked the OK button
                                if (!SocialManager.getInstance().neighborShowing) {
                                    UserManager.getInstance().updateUser();
                                }
                                if (TankManager.getInstance().getCurrentTank() != null) {
                                    TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
                                    if (!SocialManager.getInstance().neighborShowing && TankManager.getInstance().getCurrentTank() != null) {
                                        TankManager.getInstance().getCurrentTank().fedAllHungryFish();
                                    }
                                }
                                TapFishSoundManager.getInstance().stopAll();
                                if (!isHomePressed && SocialManager.getInstance().bookmarkedNeighbor != null) {
                                    SocialManager.getInstance().addBookMarkFriend(SocialManager.getInstance().bookmarkedNeighbor);
                                }
                                checkForLiveWallpaperUpdate();
                                TapFishDataHelper.getInstance().closeNeighborInstance();
                                TapFishDataHelper.getInstance().onDestroy();
                                TFPreferencesManager.getDefaultSharedPreferences().closePrefs();
                                if (SampleOverlayService.isServiceRunning()) {
                                    SampleOverlayService.stop();
                                }
                                finish();
                            } else {
                                // exit cancelled: restore the bubble fish popups of an active bubble event

                                if (EventHandler.getInstance() != null
                                        && EventHandler.getInstance().getActiveEvent() != null
                                        && (EventHandler.getInstance().getEventVersion() == 5)
                                        && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                                    // Exit cancelled with a version 5 event active for the user's
                                    // level at the current game time: the first open popup found
                                    // is hidden and its fish gets its normal bitmap and a random
                                    // swim animation back. After the guarantee and ready popups
                                    // the bubble fish profile is shown again; with no popup open
                                    // it is turned off.
                                    if (GuaranteeTransformPopup.getInstance().isShowing()) {
                                        GuaranteeTransformPopup.getInstance().hide();
                                        GuaranteeTransformPopup.getInstance().getCurrentFish().setNormalBitmap();
                                        GuaranteeTransformPopup.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(GuaranteeTransformPopup.getInstance().getCurrentFish()));
                                        BubbleFishManager.getInstance().setShowBubbleFishProfile(true);

                                    } else if (ReadyPopup.getInstance().isShowing()) {
                                        ReadyPopup.getInstance().hide();
                                        ReadyPopup.getInstance().getCurrentFish().setNormalBitmap();
                                        ReadyPopup.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ReadyPopup.getInstance().getCurrentFish()));
                                        BubbleFishManager.getInstance().setShowBubbleFishProfile(true);
                                    } else if (ConfirmPowerpopPopUp.getInstance().isShowing()) {
                                        ConfirmPowerpopPopUp.getInstance().hide();
                                        ConfirmPowerpopPopUp.getInstance().getCurrentFish().setNormalBitmap();
                                        ConfirmPowerpopPopUp.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ConfirmPowerpopPopUp.getInstance().getCurrentFish()));

                                    } else if (ConfirmSpeedupPopUp.getInstance().isShowing()) {
                                        ConfirmSpeedupPopUp.getInstance().hide();
                                        ConfirmSpeedupPopUp.getInstance().getCurrentFish().setNormalBitmap();
                                        ConfirmSpeedupPopUp.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ConfirmSpeedupPopUp.getInstance().getCurrentFish()));
                                    } else {
                                        BubbleFishManager.getInstance().setShowBubbleFishProfile(false);
                                    }
                                }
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
            } else {
                // Keys other than Back are passed to the base class and its result returned.
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * Pairs with setItemsDisabled and works through setClickable, which is separate from the
     * setEnabled switches in EnableAllOperations and DisableAllOperations, so each pair has to
     * undo its own kind. It also hides the event progress bar and clears
     * PopUpManager.isPopupOpened.
     */
    @Override
    public void setItemsEnabled() {
        if (questListLayout != null) {
            int size = questListLayout.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = questListLayout.getChildAt(i);
                if (view != null)
                    view.setClickable(true);
            }
        }
        newToolBarOptionButton.setClickable(true);
        backgroundNewToolBarOptionButton.setClickable(true);
        storeOptionButton.setClickable(true);
        breedButton.setClickable(true);
        if (questHideButton != null) {
            questHideButton.setClickable(true);
        }
        if (questListLayout != null) {
            questListLayout.setClickable(true);
        }
        giftButtonLayout.setClickable(true);
        settingsButton.setClickable(true);
        wallpaperBtn.setClickable(true);
        homeButton.setClickable(true);
        bookmarkButton.setClickable(true);
        toppanelInfo.setClickable(true);
        coinsImage.setClickable(true);
        bucksImage.setClickable(true);
        gameAviaryName.setClickable(true);
        lockTank.setClickable(true);
        eventButton.setClickable(true);
        fbEventButton.setClickable(true);
        hudBarSlideButton.setClickable(true);
        chestBoxCloseButton.setClickable(true);
        chestBox.setClickable(true);
        eventProgressBar.setVisibility(View.INVISIBLE);
        PopUpManager.getInstance().isPopupOpened = false;
    }

    /**
     * Makes the HUD unclickable and sets isPopupOpened; unlike setItemsEnabled it leaves
     * eventProgressBar as it is.
     */
    @Override
    public void setItemsDisabled() {
        if (questListLayout != null) {
            int size = questListLayout.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = questListLayout.getChildAt(i);
                if (view != null)
                    view.setClickable(false);
            }
        }
        newToolBarOptionButton.setClickable(false);
        backgroundNewToolBarOptionButton.setClickable(false);
        storeOptionButton.setClickable(false);
        breedButton.setClickable(false);

        if (questHideButton != null) {
            questHideButton.setClickable(false);
        }
        if (questListLayout != null) {
            questListLayout.setClickable(false);
        }
        giftButtonLayout.setClickable(false);
        settingsButton.setClickable(false);
        wallpaperBtn.setClickable(false);
        homeButton.setClickable(false);
        bookmarkButton.setClickable(false);
        toppanelInfo.setClickable(false);
        coinsImage.setClickable(false);
        bucksImage.setClickable(false);
        gameAviaryName.setClickable(false);
        lockTank.setClickable(false);
        eventButton.setClickable(false);
        hudBarSlideButton.setClickable(false);
        chestBoxCloseButton.setClickable(false);
        chestBox.setClickable(false);
        fbEventButton.setClickable(false);
        PopUpManager.getInstance().isPopupOpened = true;
    }

    /**
     * Maps getEventButtonDecision to a tag and background for the shared event button; the tag is
     * what onClick dispatches on. The sign is ignored for 2 and 3, so -2 and 2 both give EVENT2.
     * Any exception is logged and the button is left as it was at that point.
     */
    public void showEventButton() {
        try {
            if (eventButton != null) {
                int decision = getEventButtonDecision();
                // For the first event kind the button is shown only while the Events store entry
                // is active and the event has time left; it glows until that event's tutorial is
                // done, and its badge is refreshed only when not already visible. A missing or
                // inactive store entry changes nothing.
                if (decision == 1) {
                    eventButton.setTag("EVENT1");

                    TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
                    StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("Events");
                    if (eventStore != null && eventStore.isActive()) {
                        if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
                            if (EventManager.getInstance().isEventTutorialDone()) {
                                eventButton.setBackgroundResource(R.layout.event_button_pressed);
                            } else {
                                eventButton.setBackgroundResource(R.layout.event_button_glow_pressed);
                            }
                            eventButton.setVisibility(View.VISIBLE);
                            if (eventNotification.getVisibility() != View.VISIBLE) {
                                updateFirstEventNotificationCount();
                            }
                        } else {
                            eventButton.setVisibility(View.GONE);
                            eventNotification.setVisibility(View.GONE);
                        }
                    }
                } else if (decision == 2 || decision == -2) {
                    eventButton.setTag("EVENT2");
                    eventButton.setBackgroundResource(R.layout.event_two_button);
                    eventButton.setVisibility(View.VISIBLE);
                } else if (decision == 3 || decision == -3) {
                    eventButton.setTag("EVENT3");
                    eventButton.setBackgroundResource(R.layout.event_two_button);
                    eventButton.setVisibility(View.VISIBLE);
                    // Training events also show the badge with the handler's total count and start
                    // the breed tank timers.
                    eventNotification.setVisibility(View.VISIBLE);
                    TFTrainingEventHandler.getInstance().updateMainNotification(TFTrainingEventHandler.getInstance().getTotalNotificationCount());
                    TFTrainingEventHandler.getInstance().startBreedTankTimers();
                } else if (decision == 4) {
                    eventButton.setTag("EVENT4");
                    eventButton.setBackgroundResource(R.layout.event_two_button);
                    eventButton.setVisibility(View.VISIBLE);
                    // Deep dive: the badge counts uncollected rewards, and the tutorial flag is
                    // raised only on a fresh start.
                    setDeepDiveNotificationCount();
                    EventHandler handler = EventHandler.getInstance();
                    if (handler != null) {
                        if (handler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                            DeepDiveEvent activeEvent = (DeepDiveEvent) handler.getActiveEvent();
                            EventState eventState = handler.getCurrentEventState();
                            if (activeEvent != null) {
                                // A fresh start means the tutorial is neither done nor running,
                                // the event holds no clams, and the first event_statistics row
                                // does not report a submarine; for example zero clams with a
                                // submarine present keeps the tutorial off.
                                if (DeepDiveEvent.isDeepDiveTutorialCompleted() == false && eventManager.isTutorialInProgress() == false) {
                                    ArrayList<TFClam> clams = activeEvent.getCurrentClams();
                                    boolean isSubmarineExist = false;
                                    EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
                                    if (stateTable != null && !stateTable.isEmpty()) {
                                        EventStatistics.EventStatisticsTuple tuple = stateTable.get(0);
                                        if (tuple.isSubmarineStatus() == true)
                                            isSubmarineExist = true;
                                    }
                                    // fresh start
                                    if (clams != null) {
                                        if (clams.size() == 0 && isSubmarineExist == false) {
                                            eventManager.showDeepDiveTutorial = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (decision == 5) {
                    eventButton.setTag("EVENT5");
                    eventButton.setBackgroundResource(R.layout.event_two_button);
                    eventButton.setVisibility(View.VISIBLE);
                    // Decision 5 reuses setDeepDiveNotificationCount for its badge.
                    setDeepDiveNotificationCount();
                } else if (decision == 7) {
                    eventButton.setTag("EVENT7");
                    eventButton.setBackgroundResource(R.layout.event_two_button);
                    eventButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            GapiLog.e("TapFishBaseActivty", e);
        }
    }

    /**
     * The tag EVENT6 is stored, but onClick picks this button by its id. It shows only if the
     * Facebook Event store entry is active and the competition is running, logging a start event
     * each time; an active entry with no running competition hides it, and a missing or inactive
     * entry changes nothing.
     */
    public void showFbEventButton() {
        try {
            if (fbEventButton != null) {
                fbEventButton.setTag("EVENT6");
                setGameState(FishGameConstants.POINTER_SELECTED);
                StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("Facebook Event");
                if (eventStore != null && eventStore.isActive()) {
                    if (FbCompetitionController.getInstance().isEventActive()) {
                        fbEventButton.setVisibility(View.VISIBLE);
                        // Concatenating with an empty string turns the id into text for the log
                        // call.
                        String eventId = "" + FbCompetitionController.getInstance().getEventId();
                        String eventName = FbCompetitionController.getInstance().getEventName();
                        FlurryHandler.logFlurryf6Start(eventId, eventName);
                    } else {
                        hideFbEventButton();
                    }
                }
            }
        } catch (Exception e) {
            GapiLog.e("TapFishBaseActivty", e);
        }
    }

    /**
     * The badge and progress bar are hidden with the button so no stale count or spinner stays on
     * screen.
     */
    public void hideEventButton() {
        eventButton.setVisibility(View.GONE);
        eventNotification.setVisibility(View.GONE);
        eventProgressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the training event screen or explains why it cannot. onClick has already disabled the
     * HUD before calling this, so the corrupt-data dialog re-enables it on Ok.
     */
    public void showTrainingEventUI() {
        StoreController.getInstance().viShowing = false;
        isFishEggOpenedFromTool = false;
        TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
        if (TFTrainingEventHandler.getInstance().isEventDataCorrupt() == 1) {
            DialogManager.getInstance().show("There is some problem in Training Event data. Please check.", "", "Ok", "", true, false, new DialogNotificationAdapter() {
                @Override
                public void onOk() {
                    EnableAllOperations();
                    DialogManager.getInstance().hide();
                }
            });
        } else {
            // The start event is logged once per event id, using the preference key Event followed
            // by the id; the open event is logged on every showing.
            if (!TFTrainingEventHandler.getInstance().isEventExpired()) {
                TFTrainingEventHandler.getInstance().showTrainingEvent();
                String trainingEventStartClick = "Event " + TFTrainingEventHandler.getInstance().getEventId();
                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                String eventId = TFTrainingEventHandler.getInstance().getEventId();
                String eventName = TFTrainingEventHandler.getInstance().getEventName();
                boolean isEventStarted = prefs.getBoolean(trainingEventStartClick, false);
                if (!isEventStarted) {
                    prefs.putBoolean(trainingEventStartClick, true);
                    if (eventId != null && eventName != null) {
                        FlurryHandler.logFlurryEventTrainingFestivalStart(eventId, eventName);
                    }
                }
                if (eventId != null && eventName != null) {
                    FlurryHandler.logFlurryEventTrainingFestivalOpen(eventId, eventName);
                }
            } else {
                // Expired: the localized expiry text, if any, is shown; on dismiss the button is
                // hidden and the stored event is expired only when game time is past its end time.
                // The training timers are removed right away, without waiting for the dialog.
                String expiryMessage = null;
                if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null) {
                    expiryMessage = GapiConfig.getInstance().languageResourcesHashMap.get("event_expiry_gifting_message");
                }
                if (expiryMessage != null) {
                    // The pattern matches a literal backslash followed by n in the stored text, so
                    // a message written with that two-character escape shows a real line break at
                    // that point.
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
                        hideEventButton();
                        ActiveEventDB clientSideEvent = TapFishDataHelper.getInstance().getActiveEventDB();
                        if (clientSideEvent != null) {
                            if (GameTimeUtil.getInstance() != null && GameTimeUtil.getInstance().getCurrentTime() > clientSideEvent.getEndTime()) {
                                PostEventGiftingManager.getInstance().expireCurrentEvent();
                            }
                        }
                    }
                });
                removeTrainingEventTimers();
            }
        }
    }

    /**
     * Switches the HUD to visiting mode after a neighbour's tank loads: owner-only controls are
     * hidden or disabled, currency and XP readouts become invisible, the home button appears, the
     * breed glow animation stops, and event buttons plus the free fish and training timers are
     * removed.
     */
    public void neighborLoaded() {
        settingsButton.setVisibility(View.GONE);
        if (questHideButton != null) {
            questHideButton.setVisibility(View.GONE);
        }
        if (questListLayout != null) {
            questListLayout.setVisibility(View.GONE);
        }
        giftButtonLayout.setVisibility(View.GONE);
        menuButtonText.setVisibility(View.GONE);
        breedButtonText.setVisibility(View.GONE);
        breedCountTextView.setVisibility(View.GONE);
        storeOptionButton.setVisibility(View.GONE);
        tankHappinessButton.setVisibility(View.GONE);
        if ((breedButtonGlowAnimation != null) && (breedButtonGlowImage != null)) {
            breedButtonGlowAnimation.stop();
            breedButtonGlowImage.setVisibility(View.GONE);
        }
        breedButton.setVisibility(View.GONE);
        storeOptionButtonLayout.setVisibility(View.GONE);
        coinsImage.setEnabled(false);
        bucksImage.setEnabled(false);
        gameAviaryName.setEnabled(false);
        gameAviaryName.setClickable(false);
        lockTank.setEnabled(false);
        homeButton.setVisibility(View.VISIBLE);
        coinsImage.setVisibility(View.INVISIBLE);
        bucksImage.setVisibility(View.INVISIBLE);
        coinsStatus.setVisibility(View.INVISIBLE);
        bucksStatus.setVisibility(View.INVISIBLE);
        xpStatus.setVisibility(View.INVISIBLE);
        gameLevel.setVisibility(View.INVISIBLE);
        wallpaperBtn.setVisibility(View.GONE);
        // A new PannelManager is created only to reach its add and coinsInfo views and make them
        // invisible.
        PannelManager pannelManager = new PannelManager();
        pannelManager.add.setVisibility(View.INVISIBLE);
        pannelManager.coinsInfo.setVisibility(View.INVISIBLE);
        xpStatusBackground.setVisibility(View.INVISIBLE);
        progressBarTop.setVisibility(View.INVISIBLE);
        TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
        eventGiftButtonLayout.setVisibility(View.GONE);
        findViewById(R.id.storeOptionButtonGlowImage).setVisibility(View.INVISIBLE);
        hideEventButton();
        hideFbEventButton();
        removeFreeFishTimerForNeighbor();
        removeTrainingEventTimers();
    }

    /**
     * Has no effect before loading is done. Uses setEnabled, a switch separate from the
     * setClickable one in setItemsDisabled, and marks a popup as open in PopUpManager.
     */
    @Override
    public void DisableAllOperations() {
        if (isLoadingDone) {
            if (questListLayout != null) {
                int size = questListLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    View view = questListLayout.getChildAt(i);
                    if (view != null)
                        view.setEnabled(false);
                }
            }
            if (questHideButton != null) {
                questHideButton.setEnabled(false);
            }
            if (questListLayout != null) {
                questListLayout.setEnabled(false);
            }
            giftButtonLayout.setEnabled(false);
            settingsButton.setEnabled(false);
            wallpaperBtn.setEnabled(false);
            breedButton.setEnabled(false);
            storeOptionButton.setEnabled(false);
            newToolBarOptionButton.setEnabled(false);
            homeButton.setEnabled(false);
            bookmarkButton.setEnabled(false);
            toppanelInfo.setEnabled(false);
            coinsImage.setEnabled(false);
            bucksImage.setEnabled(false);
            gameAviaryName.setEnabled(false);
            lockTank.setEnabled(false);
            eventButton.setEnabled(false);
            fbEventButton.setEnabled(false);
            hudBarSlideButton.setEnabled(false);
            chestBoxCloseButton.setEnabled(false);
            chestBox.setEnabled(false);
            fbEventButton.setEnabled(false);
            tankHappinessButton.setEnabled(false);
            PopUpManager.getInstance().isPopupOpened = true;
        }
    }

    /**
     * Re-enables only when the tutorial is complete and loading is done, so controls disabled
     * during the tutorial stay off. It also clears questUIShowing and hides the progress bar left
     * by an event button tap.
     */
    @Override
    public void EnableAllOperations() {
        if (TutorialController.getInstance().isTutorialComplete() && isLoadingDone) {
            if (questListLayout != null) {
                int size = questListLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    View view = questListLayout.getChildAt(i);
                    if (view != null)
                        view.setEnabled(true);
                }
            }
            if (questHideButton != null) {
                questHideButton.setEnabled(true);
            }
            if (questListLayout != null) {
                questListLayout.setEnabled(true);
            }
            giftButtonLayout.setEnabled(true);
            settingsButton.setEnabled(true);
            wallpaperBtn.setEnabled(true);
            breedButton.setEnabled(true);
            storeOptionButton.setEnabled(true);
            newToolBarOptionButton.setEnabled(true);
            homeButton.setEnabled(true);
            bookmarkButton.setEnabled(true);
            toppanelInfo.setEnabled(true);
            coinsImage.setEnabled(true);
            bucksImage.setEnabled(true);
            gameAviaryName.setEnabled(true);
            lockTank.setEnabled(true);
            eventButton.setEnabled(true);
            fbEventButton.setEnabled(true);
            hudBarSlideButton.setEnabled(true);
            chestBoxCloseButton.setEnabled(true);
            chestBox.setEnabled(true);
            tankHappinessButton.setEnabled(true);
            questUIShowing = false;
            eventProgressBar.setVisibility(View.INVISIBLE);
            PopUpManager.getInstance().isPopupOpened = false;
        }
    }

    /**
     * When a stored client-side event exists and its refunded-items status is not 4, the event is
     * expired and, if asked, an expiry dialog is posted to the UI thread; the callable then runs
     * only when that dialog is dismissed, so with showEventExpireDialogue false it is not run in
     * this branch. With no stored event, or status 4, the callable runs at once. Exceptions from
     * the callable are logged, not thrown.
     */
    @Override
    public void eventExpiryAction(final Callable<Void> callable, final boolean showEventExpireDialogue) {
        ActiveEventDB clientSideEvent = TapFishDataHelper.getInstance().getActiveEventDB();
        if (clientSideEvent != null && clientSideEvent.getEventStatusOfRefundedItems() != 4) {
            if (showEventExpireDialogue) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String expiryMessage = null;
                        if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null) {
                            expiryMessage = GapiConfig.getInstance().languageResourcesHashMap.get("event_expiry_gifting_message");
                        }
                        if (expiryMessage != null) {
                            expiryMessage = expiryMessage.replaceAll("\\\\n", "\n");
                        }
                        DialogManager.getInstance().show(expiryMessage, null, "OK", null, true, false, new DialogNotificationAdapter() {
                            @Override
                            public void onOk() {
                                DialogManager.getInstance().hide();
                                hideEventButton();
                            }

                            @Override
                            public void onDismiss() {
                                super.onDismiss();
                                DialogManager.getInstance().hide();
                                if (callable != null) {
                                    try {
                                        callable.call();
                                    } catch (Exception e) {
                                        GapiLog.e("TapFishBaseActivty(eventExpiryAction)", e);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            // Runs right after the dialog is posted, without waiting for the user to close it.
            PostEventGiftingManager.getInstance().expireCurrentEvent();
        } else {
            if (callable != null) {
                try {
                    callable.call();
                } catch (Exception e) {
                    GapiLog.e("TapFishBaseActivty(eventExpiryAction)", e);
                }
            }
        }
    }

    public void showFbEventButtonProgressBar() {
        fbEventProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideFbButtonProgressBar() {
        fbEventProgressBar.setVisibility(View.GONE);
    }

    /**
     * Switches the event button to its glow background.
     */
    public void updateEventButton() {
        eventButton.setBackgroundResource(R.layout.event_button_glow_pressed);
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. 0 creates and shows a fresh
     * dialog; any other value cancels the current one if it is showing.
     */
    public void showSubmitingPhotoMessage(final int visibilty) {
        TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibilty == 0) {
                    fbProcessingDialog = new ProcessingDialog("Submiting Photo...", -1);
                    fbProcessingDialog.show();
                } else {
                    if (fbProcessingDialog != null && fbProcessingDialog.isShowing()) {
                        fbProcessingDialog.cancel();
                        fbProcessingDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Null checks let this run before TFActivityOnCreate has bound the views.
     */
    public void hideFbEventButton() {
        if (fbEventButton != null) {
            fbEventButton.setVisibility(View.GONE);
        }
        if (fbEventProgressBar != null) {
            fbEventProgressBar.setVisibility(View.GONE);
        }
    }

    public TextView getEventNotificationText() {
        return eventNotification;
    }

    /**
     * Only for an active version 4 event: clams are summed over every tank except the current one,
     * so a current tank with 3 clams, a second with 2 and a third with null clams gives 2. A
     * positive sum on the own tank shows that number; zero or a neighbour visit hides the badge.
     * The loop reads the current tank's id, so a current tank must be loaded.
     */
    public void setClamCountNotification() {
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 && EventHandler.getInstance().getActiveEvent() != null) {
            if (EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                int clamCount = 0;
                if (TankManager.getInstance().m_gameTanks != null) {
                    ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
                    int size = gameTanks.size();
                    for (int i = 0; i < size; i++) {
                        Tank tank = gameTanks.get(i);
                        if (tank.getTankId() != TankManager.getInstance().getCurrentTank().getTankId() && tank.getClams() != null) {
                            clamCount += tank.getClams().size();
                        }
                    }
                    if (clamCount > 0 && !SocialManager.getInstance().neighborShowing) {
                        totalClamCount.setVisibility(View.VISIBLE);
                        totalClamCount.setText(String.valueOf(clamCount));
                    } else {
                        totalClamCount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Chooses the welcome-back message for the deep dive event. No clams and no tickets offers the
     * clam store; ready clams with no tickets says they can be opened. Then a completed dive may
     * offer another dive, and every other case shows the mid-dive message.
     */
    protected void showClamOrDiveMessage(boolean diveCompleted) {
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
            if (EventHandler.getInstance() != null) {
                DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
                if (activeEvent != null) {
                    int totalContainedTickets = activeEvent.getNumberOfTickets();
                    if (activeEvent.getCurrentClams() != null && activeEvent.getCurrentClams().size() == 0 && totalContainedTickets == 0) {
                        TFEventDialog tfEventDialog = new TFEventDialog();
                        tfEventDialog.show("Welcome Back!", "Looks like you could use some more clams.", "Buy Clams", new TFEventDialogListener() {
                            @Override
                            public void actionOnButton() {
                                getStoreManager().showStoreItemFromUSerMessage(StoreController.getInstance().getSpecialItemId());
                                EventManager.getInstance().setGlowFlagForEvent(false);
                            }
                        });
                    } else if (activeEvent.getNumberOfRTOClams() > 0 && totalContainedTickets == 0) {
                        TFEventDialog tfEventDialog = new TFEventDialog();
                        tfEventDialog.show("Welcome Back!", "Your Clams are ready for opening!", "Ok", new TFEventDialogListener() {
                            @Override
                            public void actionOnButton() {

                            }
                        });
                    }
                    // Dive level -1 passes; level 0 passes only when isRewardCountEven; level 1 or
                    // more, or a dive not completed, goes to showDeepDiveMidDiveMessage. A passing
                    // case with zero tickets shows nothing more.
                    if (diveCompleted && activeEvent.getDiveLevellNo() <= 0
                            && (activeEvent.getDiveLevellNo() != 0 || activeEvent.isRewardCountEven())) {
                        if (totalContainedTickets >= 1) {
                            TFEventDialog tfEventDialog = new TFEventDialog();
                            tfEventDialog.show("Welcome Back!", "Use your Pearls to go on\n more dives!", "Dive Mission", new TFEventDialogListener() {
                                @Override
                                public void actionOnButton() {
                                    // Stops ApSalar only when the current context is a game
                                    // activity, then sends the submarine down with all the tickets
                                    // it holds, if the current tank has one.
                                    if (BaseActivity.getContext() instanceof TapFishBaseActivity) {
                                        ApSalarHandler.stopApSalar(BaseActivity.getContext());
                                        GapiLog.i("FLURRY", "stoping in tf with activity " + BaseActivity.getContext());
                                    }
                                    Tank currentTankObj = TankManager.getInstance().getCurrentTank();
                                    if (currentTankObj != null) {
                                        TFSubMarineSprite submarine = currentTankObj.getSubmarine();
                                        if (submarine != null) {
                                            setGameState(FishGameConstants.POINTER_SELECTED);
                                            submarine.downloadItems(submarine.getNoOfTicketsContain());
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        showDeepDiveMidDiveMessage();
                    }
                }
            }
        }
    }

    /**
     * Shows the count when positive and hides the badge for zero or less; nothing changes unless
     * the first event kind is active with time left and the player is at home.
     */
    public void updateFirstEventNotificationCount(int notifCount) {
        if (EventManager.getInstance() != null && EventManager.getInstance().isEventActive() && !SocialManager.getInstance().neighborShowing && EventManager.getInstance().getEventTimeRemainingString() != null) {
            if (notifCount > 0) {
                eventNotification.setVisibility(View.VISIBLE);
                eventNotification.setText(String.valueOf(notifCount));
            } else {
                eventNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the count from EventManager and defers to the int overload, which adds the neighbour
     * check.
     */
    public void updateFirstEventNotificationCount() {
        if (EventManager.getInstance() != null && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
            int notifCount = EventManager.getInstance().getNotificationCount();
            updateFirstEventNotificationCount(notifCount);
        }
    }

    /**
     * Returns from a neighbour's tank. Touch and HUD are disabled and home loading is flagged; a
     * loading window is shown whose dismiss reloads the home icons, and two seconds later the
     * neighbour tank is unloaded, its database closed, home loading requested and currencies, menu
     * glow and the event badge refreshed.
     */
    protected void homeButtonClick(View v) {
        TapFishBaseActivity.getActivity().getGameView().setTouchManager(null);
        TapFishBaseActivity.getActivity().DisableAllOperations();
        TankManager.getInstance().setLoadingHomeTank(true);
        if (SocialManager.getInstance().neighborModel != null && SocialManager.getInstance().neighborGameState != null
                && SocialManager.getInstance().neighborGameState.getType().equalsIgnoreCase("FRIEND")
                && TapFishUtil.compareVersions(SocialManager.getInstance().neighborGameState.getGv(), "1.16") >= 0) {
            String baseUrl;
            try {
                ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
                // The cleanFeedBaseUrl custom attribute is used when present, and any failure
                // reading it, such as a null response, falls back to the same built-in default.
                baseUrl = TapFishUtil.strVal(responseObject.getCustomAttributesMap().get("cleanFeedBaseUrl"),
                        "http://neighbor-actions.example/neighborAction");
            } catch (Exception e) {
                GapiLog.e("TapFishBaseActivty", e);
                baseUrl = "http://neighbor-actions.example/neighborAction";
            }
            NeighborUtil.sendRequest(SocialManager.getInstance().neighborModel, baseUrl, new NeighborActionInterface() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onGetSuccess(NeighborModel[] model) {
                }

                @Override
                public void onPostSuccess(String response) {
                }
            });
        }
        DisableNeighborOperations();
        if (adRelativeLayout != null) {
            adRelativeLayout.removeAllViews();
            adRelativeLayout.setVisibility(View.GONE);
        }
        if (isNewToolBarShowing()) {
            closeNewToolBar();
        }
        // The loading window is set up before the delayed unload so it is already on screen during
        // the switch.
        LoadingWindow.getInstance().setMessage(GapiConfig.getInstance().getMsgById("message_loading_home"));
        LoadingWindow.getInstance().onTouchEvent(null);
        LoadingWindow.getInstance().show();
        LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
        LoadingWindow.getInstance().setOnDismissCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loadHomeIcons();
                return null;
            }
        });
        TFPreferencesManager.getDefaultSharedPreferences().putBoolean("isAlreadyDownloaded", false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                neighborUnloaded();
                TankManager.getInstance().unloadCurrentTank();
                TapFishDataHelper.getInstance().closeNeighborInstance();
                SocialManager.getInstance().neighborShowing = false;
                TankManager.getInstance().m_loadHome = true;
                TankManager.getInstance().m_showDeadFishes = true;
                UserManager.getInstance().updateGameBucks();
                UserManager.getInstance().updateGameCoins();
                UserManager.getInstance().updateGameXps();
                checkMenuButtonToGlow();
                updateFirstEventNotificationCount();
            }
        }, 2000);
    }

    /**
     * Builds the game screen. It binds every HUD view from the tapfishgame layout, disables their
     * drawing caches, routes their clicks to onClick and applies fonts and scaling. With a
     * complete server config it then builds the game view and loads events, promotions,
     * notifications, billing and quests; without one it shows a data error dialog that ends the
     * process when dismissed.
     */
    @Override
    protected void TFActivityOnCreate() {
        ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
        if (resObj != null) {
            ApSalarHandler.startApSalar(BaseActivity.getContext(), resObj.isQAuser());
        }
        GapiLog.i("FLURRY", "Starting with activity" + BaseActivity.getContext());
        // The window animation is set before setContentView.
        getWindow().getAttributes().windowAnimations = R.style.activityFade;
        setContentView(R.layout.tapfishgame);
        eventManager = EventManager.getInstance();
        updateRoomTemperatureFromServer();
        coinsImage = (Button) findViewById(R.id.toppanel_coins);
        bucksImage = (Button) findViewById(R.id.toppanel_bucks);
        backgroundNewToolBarOptionButton = (Button) findViewById(R.id.backgroundOptionButton);
        newToolBarOptionButton = (Button) findViewById(R.id.optionButton);
        storeOptionButton = (Button) findViewById(R.id.storeOptionButton);
        breedButton = (Button) findViewById(R.id.breedButton);
        breedCountTextView = (TextView) findViewById(R.id.breedCountTextView);
        homeButton = (Button) findViewById(R.id.homeButton);
        bookmarkButton = (Button) findViewById(R.id.bookmarkButton);
        toppanelInfo = (Button) findViewById(R.id.info);
        viDefaultStore = (Button) findViewById(R.id.defaultvibutton);
        wallpaperBtn = (Button) findViewById(R.id.wallpaperButton);
        settingsButton = (Button) findViewById(R.id.settingsButton);
        eventButton = (Button) findViewById(R.id.showEventButton);
        fbEventButton = (Button) findViewById(R.id.fb_button);
        fbEventProgressBar = (ProgressBar) findViewById(R.id.ProgressBarFbEvent);
        coinsStatus = (TextView) findViewById(R.id.gameCoins);
        bucksStatus = (TextView) findViewById(R.id.gameBucks);
        xpStatus = (TextView) findViewById(R.id.gameXps);
        gameAviaryName = (TextView) findViewById(R.id.gameAviaryName);
        gameLevel = (TextView) findViewById(R.id.gameLevels);
        xpStatusBackground = (TextView) findViewById(R.id.gameXpsbackground);
        loadingText = (TextView) findViewById(R.id.loadingText);
        loadingTankText = (TextView) findViewById(R.id.loadingTankText);
        totalEventGifts = (TextView) findViewById(R.id.EventGiftCount);
        pointerSlideTextView = (TextView) findViewById(R.id.pointerSliderTextView);
        cleanSlideTextView = (TextView) findViewById(R.id.cleanSliderTextView);
        loveSlideTextView = (TextView) findViewById(R.id.loveSliderTextView);
        foodSlideTextView = (TextView) findViewById(R.id.foodSliderTextView);
        fishEggSlideTextView = (TextView) findViewById(R.id.fishEggSliderTextView);
        optionSlideTextView = (TextView) findViewById(R.id.optionSliderTextView);
        menuButtonText = (TextView) findViewById(R.id.storeOptionTextView);
        breedButtonText = (TextView) findViewById(R.id.breedTextView);
        inAppSaleLayout = (RelativeLayout) findViewById(R.id.inAppsaleTimeLayout);
        inAppSaleButtonTimer = (TextView) findViewById(R.id.inAppSaleButtonTimer);
        inAppSaleText = (TextView) findViewById(R.id.inAppSaleText);
        chestBoxTimer = (TextView) findViewById(R.id.chestBoxTimer);
        chestBoxTapMeText = (TextView) findViewById(R.id.chestBoxTapMeText);
        chestBoxTapMeRelativeDialog = (RelativeLayout) findViewById(R.id.chestBoxTapMeRelativeDialog);
        eventProgressBar = (ProgressBar) findViewById(R.id.ProgressBarEvent);
        toppanelMusic = (ImageView) findViewById(R.id.toppanel_music);
        lockTank = (ImageView) findViewById(R.id.LockTank);
        superUserView = (ImageView) findViewById(R.id.SuperUserView);
        qaUserView = (ImageView) findViewById(R.id.QaUserView);
        progressBarTop = (ImageView) findViewById(R.id.topprogressbar);
        dazzleUrlBtn = (ImageView) findViewById(R.id.dazzleurlBtn);
        changeServerBtn = (ImageView) findViewById(R.id.changeserverBtn);
        questHideButton = (ImageView) findViewById(R.id.questHideButton);
        ViewFactory.getInstance().scaleView(questHideButton);
        cleanButtonGlowImage1 = (ImageView) findViewById(R.id.tutorial_cleaning_cleanButtonGlowImage1);
        loveButtonGlowImage1 = (ImageView) findViewById(R.id.tutorial_fishinlove_foodButtonGlowImage1);
        foodButtonGlowImage1 = (ImageView) findViewById(R.id.tutorial_fni_foodButtonGlowImage1);
        fishEggSliderButtonGlow1 = (ImageView) findViewById(R.id.fishEggSliderButtonGlow1);
        pointerSlideButton = (Button) findViewById(R.id.pointerSliderButton);
        cleanSlideButton = (Button) findViewById(R.id.cleanSliderButton);
        loveSlideButton = (Button) findViewById(R.id.loveSliderButton);
        foodSlideButton = (Button) findViewById(R.id.foodSliderButton);
        fishEggSlideButton = (Button) findViewById(R.id.fishEggSliderButton);
        hudBarSlideButton = (Button) findViewById(R.id.hudbarslideunslidebutton);
        chestBoxCloseButton = (Button) findViewById(R.id.chestBoxCloseBtn);
        chestBox = (Button) findViewById(R.id.chestBox);
        loadingTank = (RelativeLayout) findViewById(R.id.loadingTank);
        ViewFactory.getInstance().scaleView(loadingTank);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.adMobContainer);
        loadingLayout = (LinearLayout) findViewById(R.id.LinearLayout04);
        giftButtonLayout = (RelativeLayout) findViewById(R.id.giftbutton);
        eventGiftButtonLayout = (RelativeLayout) findViewById(R.id.EventGiftlayout);
        hudbarSlidebuttonLayout = (RelativeLayout) findViewById(R.id.hudbarslideunslidebuttonLayout);
        SaleItemTapMeRelativeLayout = (RelativeLayout) findViewById(R.id.SaleItemTapMeRelativeLayout);
        tutorialViewContainer = (RelativeLayout) findViewById(R.id.tutorialViewContainer);
        storeOptionButtonLayout = (RelativeLayout) findViewById(R.id.storeOptionButtonLayout);
        eventNotification = (TextView) findViewById(R.id.eventNotificationsText);
        sliderRelativeLayout = (RelativeLayout) findViewById(R.id.slideRelativeLayout);
        questListLayout = (LinearLayout) findViewById(R.id.questListLayout);
        infoButtonContainerLayout = (RelativeLayout) findViewById(R.id.LinearLayout03);
        totalClamCount = (TextView) findViewById(R.id.clamCountNotificationsText);
        toolButtonGlowImage = (ImageView) findViewById(R.id.toolButtonGlowImage);
        // loveButtonLayout is bound to the same view id as loveButtonGlowImage1, so both fields
        // refer to one view.
        loveButtonLayout = (ImageView) findViewById(R.id.tutorial_fishinlove_foodButtonGlowImage1);
        bottomScaledRelativeLayout = (RelativeLayout) findViewById(R.id.bottomScaledRelativeLayout);
        topBarRelativeLayout = (RelativeLayout) findViewById(R.id.topPanelRelativeLayout);
        eventButtonContainerLayout = (RelativeLayout) findViewById(R.id.RelativeLayout04);
        dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
        pnlFlash = (FrameLayout) findViewById(R.id.pnlFlash);
        tankHappinessButton = (Button) findViewById(R.id.tankHappinessButton);
        // SaleItemTapMeLayout and SaleItemTapMeRelativeLayout are also bound to one id and so are
        // the same view.
        SaleItemTapMeLayout = (RelativeLayout) findViewById(R.id.SaleItemTapMeRelativeLayout);
        // Drawing caches are turned off view by view; every field bound above must be non-null
        // here except the quest views, which are checked.
        coinsImage.setDrawingCacheEnabled(false);
        bucksImage.setDrawingCacheEnabled(false);
        backgroundNewToolBarOptionButton.setDrawingCacheEnabled(false);
        newToolBarOptionButton.setDrawingCacheEnabled(false);
        storeOptionButton.setDrawingCacheEnabled(false);
        breedButton.setDrawingCacheEnabled(false);
        inAppSaleLayout.setDrawingCacheEnabled(false);
        breedCountTextView.setDrawingCacheEnabled(false);
        homeButton.setDrawingCacheEnabled(false);
        bookmarkButton.setDrawingCacheEnabled(false);
        toppanelInfo.setDrawingCacheEnabled(false);
        viDefaultStore.setDrawingCacheEnabled(false);
        wallpaperBtn.setDrawingCacheEnabled(false);
        settingsButton.setDrawingCacheEnabled(false);
        eventButton.setDrawingCacheEnabled(false);
        fbEventButton.setDrawingCacheEnabled(false);
        fbEventProgressBar.setDrawingCacheEnabled(false);
        coinsStatus.setDrawingCacheEnabled(false);
        bucksStatus.setDrawingCacheEnabled(false);
        xpStatus.setDrawingCacheEnabled(false);
        gameAviaryName.setDrawingCacheEnabled(false);
        gameLevel.setDrawingCacheEnabled(false);
        xpStatusBackground.setDrawingCacheEnabled(false);
        loadingText.setDrawingCacheEnabled(false);
        loadingTankText.setDrawingCacheEnabled(false);
        totalEventGifts.setDrawingCacheEnabled(false);
        pointerSlideTextView.setDrawingCacheEnabled(false);
        cleanSlideTextView.setDrawingCacheEnabled(false);
        loveSlideTextView.setDrawingCacheEnabled(false);
        foodSlideTextView.setDrawingCacheEnabled(false);
        fishEggSlideTextView.setDrawingCacheEnabled(false);
        optionSlideTextView.setDrawingCacheEnabled(false);
        menuButtonText.setDrawingCacheEnabled(false);
        breedButtonText.setDrawingCacheEnabled(false);
        inAppSaleButtonTimer.setDrawingCacheEnabled(false);
        inAppSaleText.setDrawingCacheEnabled(false);
        chestBoxTapMeText.setDrawingCacheEnabled(false);
        eventProgressBar.setDrawingCacheEnabled(false);
        toppanelMusic.setDrawingCacheEnabled(false);
        lockTank.setDrawingCacheEnabled(false);
        superUserView.setDrawingCacheEnabled(false);
        qaUserView.setDrawingCacheEnabled(false);
        progressBarTop.setDrawingCacheEnabled(false);
        dazzleUrlBtn.setDrawingCacheEnabled(false);
        changeServerBtn.setDrawingCacheEnabled(false);
        if (questHideButton != null) {
            questHideButton.setDrawingCacheEnabled(false);
        }
        cleanButtonGlowImage1.setDrawingCacheEnabled(false);
        loveButtonGlowImage1.setDrawingCacheEnabled(false);
        foodButtonGlowImage1.setDrawingCacheEnabled(false);
        fishEggSliderButtonGlow1.setDrawingCacheEnabled(false);
        pointerSlideButton.setDrawingCacheEnabled(false);
        cleanSlideButton.setDrawingCacheEnabled(false);
        loveSlideButton.setDrawingCacheEnabled(false);
        foodSlideButton.setDrawingCacheEnabled(false);
        fishEggSlideButton.setDrawingCacheEnabled(false);
        hudBarSlideButton.setDrawingCacheEnabled(false);
        chestBoxCloseButton.setDrawingCacheEnabled(false);
        chestBox.setDrawingCacheEnabled(false);
        loadingTank.setDrawingCacheEnabled(false);
        adRelativeLayout.setDrawingCacheEnabled(false);
        loadingLayout.setDrawingCacheEnabled(false);
        giftButtonLayout.setDrawingCacheEnabled(false);
        eventGiftButtonLayout.setDrawingCacheEnabled(false);
        hudbarSlidebuttonLayout.setDrawingCacheEnabled(false);
        SaleItemTapMeRelativeLayout.setDrawingCacheEnabled(false);
        tutorialViewContainer.setDrawingCacheEnabled(false);
        storeOptionButtonLayout.setDrawingCacheEnabled(false);
        eventNotification.setDrawingCacheEnabled(false);
        sliderRelativeLayout.setDrawingCacheEnabled(false);
        if (questListLayout != null) {
            questListLayout.setDrawingCacheEnabled(false);
        }
        infoButtonContainerLayout.setDrawingCacheEnabled(false);
        totalClamCount.setDrawingCacheEnabled(false);
        chestBoxTimer.setDrawingCacheEnabled(false);
        toolButtonGlowImage.setDrawingCacheEnabled(false);
        loveButtonLayout.setDrawingCacheEnabled(false);
        bottomScaledRelativeLayout.setDrawingCacheEnabled(false);
        topBarRelativeLayout.setDrawingCacheEnabled(false);
        SaleItemTapMeLayout.setDrawingCacheEnabled(false);
        eventButtonContainerLayout.setDrawingCacheEnabled(false);
        dialogLayout.setDrawingCacheEnabled(false);
        pnlFlash.setDrawingCacheEnabled(false);
        tankHappinessButton.setDrawingCacheEnabled(false);
        // Every button routes to onClick, which switches on view id. setOnClickListener makes a
        // view clickable, so the setClickable(false) below undoes that for the sale-item layout,
        // which has no case in onClick.
        SaleItemTapMeLayout.setOnClickListener(this);
        tankHappinessButton.setOnClickListener(this);
        viDefaultStore.setOnClickListener(this);
        newToolBarOptionButton.setOnClickListener(this);
        storeOptionButton.setOnClickListener(this);
        breedButton.setOnClickListener(this);
        inAppSaleLayout.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        toppanelInfo.setOnClickListener(this);
        coinsImage.setOnClickListener(this);
        bucksImage.setOnClickListener(this);
        toppanelMusic.setOnClickListener(this);
        gameAviaryName.setOnClickListener(this);
        lockTank.setOnClickListener(this);
        dazzleUrlBtn.setOnClickListener(this);
        changeServerBtn.setOnClickListener(this);
        wallpaperBtn.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        eventButton.setOnClickListener(this);
        fbEventButton.setOnClickListener(this);
        giftButtonLayout.setOnClickListener(this);
        eventGiftButtonLayout.setOnClickListener(this);
        pointerSlideButton.setOnClickListener(this);
        cleanSlideButton.setOnClickListener(this);
        loveSlideButton.setOnClickListener(this);
        foodSlideButton.setOnClickListener(this);
        fishEggSlideButton.setOnClickListener(this);
        hudBarSlideButton.setOnClickListener(this);
        chestBoxCloseButton.setOnClickListener(this);
        chestBox.setOnClickListener(this);
        SaleItemTapMeRelativeLayout.setClickable(false);
        eventNotification.setVisibility(View.GONE);
        totalClamCount.setVisibility(View.GONE);
        new GameUIManager().setTypeFace(optionSlideTextView, 0);
        new GameUIManager().setTypeFace(pointerSlideTextView, 0);
        new GameUIManager().setTypeFace(cleanSlideTextView, 0);
        new GameUIManager().setTypeFace(loveSlideTextView, 0);
        new GameUIManager().setTypeFace(foodSlideTextView, 0);
        new GameUIManager().setTypeFace(fishEggSlideTextView, 0);
        new GameUIManager().setTypeFace(storeOptionButton, 0);
        new GameUIManager().setTypeFace(menuButtonText, 0);
        new GameUIManager().setTypeFace(breedButton, 0);
        new GameUIManager().setTypeFace(chestBoxTapMeText, 0);
        new GameUIManager().setTypeFace(breedButtonText, 0);
        ViewFactory viewFactory = ViewFactory.getInstance();
        viewFactory.scaleView(topBarRelativeLayout);
        viewFactory.scaleView(infoButtonContainerLayout);
        viewFactory.scaleView(eventButtonContainerLayout);
        viewFactory.scaleView(bottomScaledRelativeLayout);
        viewFactory.scaleView(hudbarSlidebuttonLayout);
        View view = findViewById(R.id.bubble_layout);
        viewFactory.scaleView(view);
        TFQuestHandler.getInstance().initialize();
        newToolBarOptionButton.bringToFront();
        optionSlideTextView.bringToFront();
        homeButton.bringToFront();
        bookmarkButton.bringToFront();
        viDefaultStore.setVisibility(View.GONE);
        storeOptionGlowImage = (ImageView) findViewById(R.id.storeOptionButtonGlowImage);
        // getInstance is called so the data helper exists before special items are removed from
        // the database.
        TapFishDataHelper.getInstance();
        removeSpecialItemsFromDbById();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        m_Activity = this;
        gameView = (GameView) findViewById(R.id.gameView);
        // EventManager loads its active event and EventHandler, if present, loads its state from
        // the data helper before the event buttons are decided below.
        EventManager.getInstance().getActiveEvent();
        if (EventHandler.getInstance() != null) {
            EventHandler.getInstance().initState(TapFishDataHelper.getInstance());
        }
        GapiConfig gapiConfig = GapiConfig.getInstance();
        // The rest of setup needs the store list and connect response; without them the error
        // dialog in the else branch ends the process.
        if (gapiConfig != null && gapiConfig.storeModelList != null && gapiConfig.responseObject != null) {
            // On Amazon builds the purchase dialog singleton is created with this store model.
            StoreModel bucksStore = gapiConfig.getStoreModel((short) 26);
            if (TapFishUtil.isAmazonBuild()) {
                AmazonInappPurchaseDialog.getInstance(bucksStore);
            }
            AnimationsManager animationsManager = new AnimationsManager();
            animationsManager.initAnimationsManager();
            if (!GapiConfig.getInstance().responseObject.isQAuser()) {
                dazzleUrlBtn.setVisibility(View.GONE);
                changeServerBtn.setVisibility(View.GONE);
            }
            loadingTankText.setText(GapiConfig.getInstance().getMsgById("loading_tank"));
            new GameUIManager().setTypeFace(loadingTankText, 12);
            new GameUIManager().setTypeFace(loadingText, 0);
            TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
            // With ads on, a splash countdown is created: ADMOB_DURATION, default 10, is
            // multiplied by 1000, giving 10000 for both constructor arguments.
            boolean advertisementEnabled = preferences.getBoolean("ADMOB_STATUS", false);
            if (advertisementEnabled) {
                long duration = preferences.getLong("ADMOB_DURATION", 10);
                splashCounter = new SplashCounter(duration * 1000, 1000 * duration);
            }
            buildGameView();
            setUserMode();
            useDummyUserDetails();
            Friend GapiFriend = new Friend();
            GapiFriend.getUser(new UserDetailsResponseListner(), GapiConfig.getInstance().udid, GapiConfig.getInstance().game);
            // TIME_TICK is sent by the system once a minute and only reaches receivers registered
            // in code. An older receiver is unregistered first so a second run of this hook does
            // not leave two registered; onDestroy unregisters the last one.
            IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
            if (gameTimeTicker != null) {
                unregisterReceiver(gameTimeTicker);
            }
            gameTimeTicker = new GameTimeTicker();
            registerReceiver(gameTimeTicker, filter);
            // The Tapjoy connect call is sent once; the stored flag stops it on later starts.
            boolean tapJoyRequestSent = preferences.getBoolean("TAPJOY_REQUEST_SENT", false);
            if (!tapJoyRequestSent) {
                new TapjoyConnect(getApplicationContext()).sendConnect();
                preferences.putBoolean("TAPJOY_REQUEST_SENT", true);
            }
            if (gameView != null) {
                gameView.setKeepScreenOn(true);
            }
            TFBreedingEventHandler.getInstance().initializeEventData();
            FbCompetitionController.getInstance().parseFbEventStore();
            // When the competition is not running, the id saved under FbCompetitionId has its
            // records deleted; the key is removed only after a successful delete, so a failed
            // delete is retried on the next start.
            if (FbCompetitionController.getInstance().isEventActive()) {
                fbEventButton.setVisibility(View.VISIBLE);
            } else {
                String fbCompetitionId = preferences.getString("FbCompetitionId", "");
                if (!(fbCompetitionId.equals(""))) {
                    boolean isFbCompetitionDelete = FbCompetitionController.getInstance().deleteFbCompetitionAllRecordsFromDB(Integer.parseInt(fbCompetitionId));
                    if (isFbCompetitionDelete) {
                        preferences.removeKeyValue("FbCompetitionId");
                    }
                }
                hideFbEventButton();
            }
            TFBreedingEventHandler.getInstance().populateModelsFromDB();
            TFTrainingEventHandler.getInstance().initializeEventData();
            // The event button is hidden first and shown again only by the checks below, so a tag
            // from an ended event does not stay visible.
            hideEventButton();
            StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("Events");
            evaluateExpiredEventsGifts();
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {
                if (EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
                    showEventButton();
            }
            // The Events flow in EventManager is initialised only when its store entry is active
            // and an event is available: data first, then status, then the notification count.
            if (eventStore != null && EventManager.getInstance().isAnyEventAvailable() && eventStore.isActive()) {
                EventManager.getInstance().initializeEventData();
                EventManager.getInstance().checkEventStatus();
                EventManager.getInstance().initializeNotificationCount();
            }
            // The button is shown when training data is corrupt or a training event runs, when a
            // breeding event with its virtual item is available, or when an active Events store
            // has an event; the breeding segmentation flag is reset so onClick logs it again.
            if ((TFTrainingEventHandler.getInstance().isEventDataCorrupt() == 1 || TFTrainingEventHandler.getInstance().isTrainingEventActive())
                    || (TFBreedingEventHandler.getInstance().isAnyEventAvailable() && TFBreedingEventHandler.getInstance().isEventAvailableWithVItem(null))
                    || (eventStore != null && EventManager.getInstance().isAnyEventAvailable() && eventStore.isActive())) {
                preferences.putBoolean("NEW_EVENT_SEGMENTATION_ADDED", false);
                showEventButton();
            }
            // The decision seen at startup is kept in prevEventDecision.
            prevEventDecision = getEventButtonDecision();
            // All notifications are rescheduled once on the first run, after which the flag is
            // stored as false.
            boolean notificationsFirstRun = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("notificationsFirstRun", true);
            if (notificationsFirstRun) {
                TFNotificationManager.getInstance().rescheduleAllNotifications();
                TFPreferencesManager.getDefaultSharedPreferences().putBoolean("notificationsFirstRun", false);
            }
            if (!dailySpinEnabled) {
                TFNotificationManager.getInstance().cancelAllDailySpinNotifications();
            }
            // device.booted lives in the standard Android default preferences, not in
            // TFSharedPreferences; when set, notifications are rescheduled and the flag cleared
            // with a synchronous commit.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getContext());
            boolean deviceBooted = prefs.getBoolean("device.booted", false);
            if (deviceBooted) {
                TFNotificationManager.getInstance().rescheduleAllNotifications();
                prefs.edit().putBoolean("device.booted", false).commit();
            }
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {
                if (EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                    String eventName = null;
                    if (EventHandler.getInstance().getActiveEvent().getEventVirtualItem() != null) {
                        eventName = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
                    }
                    // The unlock message is shown only if the event tutorial was never activated;
                    // eventName stays null when the event has no virtual item.
                    if (!EventManager.getInstance().hadEventTutorialActivated()) {
                        EventManager.getInstance().showEventUnlcokMessage(eventName);
                    }
                }
            }
            GoogleInappUtil.showGiftButton(BaseActivity.getContext());
            // promotionHandler is created only after the tutorial; the chest box paths check
            // getPromotionHandler() for null.
            if (TutorialController.getInstance().isTutorialComplete()) {
                promotionHandler = new PromotionHandler();
            }
            setUpQuestBar();
            TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
            // Both download flags start false on each create.
            pref.putBoolean("isAlreadyDownloaded", false);
            pref.putBoolean("isBreedableFishDownloaded", false);
            InAppBillingManager.getInstance().processAllInApps();
            MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListFromServer();
        } else {
            // However this dialog closes, onDismiss ends the process.
            DialogManager.getInstance().show("Data Seems to be corrupted during the game start. Please restart the Application.", "Data loading failed", "Ok", "", true, false, new DialogNotification() {
                @Override
                public void onOk() {
                    DialogManager.getInstance().hide();
                }

                @Override
                public void onDismiss() {
                    // killing
                    Process.killProcess(Process.myPid());
                }
            });
        }
    }

    /**
     * Toggles the quest list. Tag 1 means shown: the list slides out left, turns INVISIBLE at the
     * end and the arrow flips right; tag 0 makes it visible and slides it in, flipping the arrow
     * left. The tag changes as soon as the animation starts and only when the list exists. Taps
     * during an unload are ignored, and an open tool bar is closed first.
     */
    View.OnClickListener questHideButtonListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUnloadInProgress()) {
                        if (isNewToolBarShowing()) {
                            closeNewToolBar();
                        }
                        boolean isVisible = v.getTag().toString().equals("1");
                        if (isVisible) {
                            TranslateAnimation animation = outToLeftAnimation();
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (questListLayout != null) {
                                        questListLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (questHideButton != null) {
                                        questHideButton.setImageBitmap( TextureManager.getInstance().getBitmap("toparrow_right"));
                                    }
                                }
                            });
                            if (questListLayout != null) {
                                questListLayout.startAnimation(animation);
                                v.setTag("0");
                            }
                        } else {
                            TranslateAnimation animation = inFromLeftAnimation();
                            if (questListLayout != null) {
                                questListLayout.setVisibility(View.VISIBLE);
                            }
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (questHideButton != null) {
                                        questHideButton.setImageBitmap( TextureManager.getInstance().getBitmap("toparrow_left"));
                                    }
                                }
                            });
                            if (questListLayout != null) {
                                questListLayout.startAnimation(animation);
                                v.setTag("1");
                            }
                        }
                    }
                }
            };

    /**
     * Hides the list and button, asks the quest handler to redraw, and resets the button to tag 1
     * with the left arrow so the listener's next tap slides the list out. questHideButton is used
     * without a null check at the end, so it must already be bound; TFActivityOnResume looks it up
     * before calling this.
     */
    private void setUpQuestBar() {
        if (questListLayout != null) {
            questListLayout.setVisibility(View.GONE);
        }
        if (questHideButton != null) {
            questHideButton.setVisibility(View.GONE);
        }
        TFQuestHandler.getInstance().redrawQuestBar();
        questHideButton.setTag("1");
        questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_left"));
        questHideButton.setOnClickListener(questHideButtonListener);
    }


    /**
     * Runs after the initial create and start, and one second after each later onResume. The whole
     * body is one try block, so an exception is logged and every later step, such as music, store
     * refresh and restore acknowledgement, is skipped.
     */
    @Override
    protected void TFActivityOnResume() {
        try {
            if (questListLayout == null) {
                questListLayout = (LinearLayout) findViewById(R.id.questListLayout);
            }
            if (questHideButton == null) {
                questHideButton = (ImageView) findViewById(R.id.questHideButton);
            }
            setUpQuestBar();
            // After the folklore activity the game view is found and built again and the event
            // button recomputed; clearing the flag makes this happen once per return.
            if (isComingBackFromFolklore) {
                TFQuestHandler.getInstance().initialize();
                gameView = (GameView) findViewById(R.id.gameView);
                buildGameView();
                hideEventButton();
                showEventButton();
                isComingBackFromFolklore = false;
            }
            InviteOthersManager.getInstance().fetchInviteDetails();
            if (LoadingWindow.getInstance().isShowing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingWindow.getInstance().show();
                    }
                });
            }
            if (!SampleOverlayService.isServiceRunning()) {
                startService(new Intent(this, SampleOverlayService.class));
            }
            unloadPopUpShown = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            TankManager.getInstance().deselectItem();
            TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
            // Music follows the music preference, default on, and sets the matching top panel
            // icon; onPause had switched isMusicOn off.
            TapFishSoundManager.getInstance().isMusicOn = prefs.getBoolean("music", true);
            if (TapFishSoundManager.getInstance().isMusicOn) {
                TapFishSoundManager.getInstance().playBackgroundMusic(R.raw.bubbles);
                toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicon"));
            } else {
                TapFishSoundManager.getInstance().stopBackgroundMusic();
                toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicoff"));
            }
            if (TankManager.getInstance().getCurrentTank() != null && AnimationsManager.showerLayer != null && TankManager.getInstance().getCurrentTank().showerVirtualItem != null) {
                AnimationsManager.showerLayer.resetPreviousShowerAnimation();
                AnimationsManager.showerLayer.resetShower();
            }
            // Set on every resume; onPause and the exit dialog add the bookmarked neighbour only
            // while this is false.
            isHomePressed = true;
            resetState();
            TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeDailyLogin, null);
            if (dailySpinEnabled && !SocialManager.getInstance().neighborShowing && DailySpinUtil.showDailySpinPopup(false)) {
                showDailySpinPopup(false);
            }
            // Clears the breeding flag left by onStop and shows the parents view, falling back to
            // the catch-fish screen when that call does not return 1.
            if (TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS) {
                TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
                int response = TFBreedingEventHandler.getInstance().showBreedingEventParentsView();
                if (response != 1) {
                    BreedingEventTutorialScreen.getInstance().showCatchFishUI();
                }
            }
            if (!SocialManager.getInstance().neighborShowing) {
                TFTrainingEventHandler.getInstance().updateMainNotification(eventNotification);
            }
            TrickAnimationHandler.resetAnimationCounters();
            if (!SocialManager.getInstance().neighborShowing) {
                checkMenuButtonToGlow();
            }
            if (DeepDiveEventHandler.getInstance() != null && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                // cancel deepdive notifications
                TFNotificationManager.getInstance().unschduleDeepDiveNotifications();
            }
            // Store refresh by event state: no active event, or an active version 7 event,
            // refreshes store items; any other active version adds the special items store
            // instead. Active events also fill the feature category. Nothing runs when
            // EventHandler is null.
            if (EventHandler.getInstance() != null && !EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                StoreController.getInstance().updateStoreItems();
            } else if (EventHandler.getInstance() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                if (EventHandler.getInstance().getEventVersion() != 7) {
                    StoreController.getInstance().addSpecialItemsStore();
                } else if (EventHandler.getInstance().getEventVersion() == 7) {
                    StoreController.getInstance().updateStoreItems();
                }
                FeatureCategoryManager featureManager = new FeatureCategoryManager();
                featureManager.populateFeatureItems();
            }
            if (BubbleFishEventHandler.getInstance() != null && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                // cancel bubble notifications
                TFNotificationManager.getInstance().unschduleBubbleEventNotifications();
            }
            // Breed count, badges and the gift button are refreshed only on the own tank.
            if (!SocialManager.getInstance().neighborShowing) {
                setBreedCount();
                updateFirstEventNotificationCount();
                checkEventExpiryGiftButton();
                setDeepDiveNotificationCount();
            }
            // The glow timer starts for any version 5 event that is set, without the active-time
            // check used elsewhere.
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && (EventHandler.getInstance().getEventVersion() == 5)) {
                initializeGlowTimer();
            }

            // The fish bubble is shown until intro step 5 of the event is finished.
            boolean eventSKipFlag = prefs.getBoolean("eventIntroScreenStep5Finished", false);
            BubbleFishManager.getInstance().showFishBubble(!eventSKipFlag);
            // A runnable posted with the remaining event time marks event one expired and hides
            // the fish bubble; Handler treats a negative delay as zero, so an event that already
            // ended is marked on the next loop pass. Each resume posts another such runnable.
            long timeLeft = EventManager.getInstance().getEventTimeRemainingLong();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventManager.getInstance().setHasEventOneExpired(true);
                    BubbleFishManager.getInstance().showFishBubble(false);
                }
            }, timeLeft);
            OfferwallManager.getInstance().getOfferWallInfo();
            // The restore acknowledgement is sent only when the flag exists and is false; a
            // missing key counts as complete.
            boolean reStoreComplete = prefs.getBoolean("dreamfish_restore_ack_complete_new", true);
            if (!reStoreComplete) {
                RestoreManager.getInstance().sendRestoreAck();
            }
            happinessDailyVisitMarkAttendence();
        } catch (Exception e) {
            GapiLog.e("TapFishActivity", e);
        }
    }

    /**
     * Starts the overlay service if needed and, on Amazon builds, registers the purchase observer.
     * With a complete config it starts Flurry, queries the widget service, may turn spin-for-free
     * off, clears shown notifications and schedules the daily spin one, then handles a pending
     * currency-store request; without config the process-ending error dialog appears.
     */
    @Override
    protected void TFActivityOnStart() {
        if (!SampleOverlayService.isServiceRunning()) {
            startService(new Intent(this, SampleOverlayService.class));
        }
        if (TapFishUtil.isAmazonBuild())
            PurchasingManager.registerObserver(new AmazonPurchaseObserver(this));
        if (GapiConfig.getInstance() != null && GapiConfig.getInstance().storeModelList != null && GapiConfig.getInstance().responseObject != null) {
            ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
            if (resObj != null) {
                FlurryHandler.startFlurry(BaseActivity.getContext(), resObj.isQAuser());
            }
            RemoteWidgetServiceConnection rwsc = new RemoteWidgetServiceConnection(this);
            rwsc.safelyQueryMessage();

            SpinForFreeHandler spinForFreeHandler = new SpinForFreeHandler();
            // Spin-for-free can only be switched off here, never back on.
            boolean spinForFreeEnabled = spinForFreeHandler.isEnabled();
            if (!spinForFreeEnabled)
                this.spinForFreeEnabled = false;
            TFNotificationManager.getInstance().clearAllNotifications();
            TFNotificationManager.getInstance().scheduleDailySpinNotification();
            OfferwallManager.getInstance().getOfferWallInfo();
            TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
            // A coins or bucks request in showInapp opens that currency store once; the key is
            // cleared before opening so a later start does not open it again.
            if (prefs.getString("showInapp", "").equals("coins")) {
                prefs.putString("showInapp", "");
                TapFishUtil.showCurrencyStoreAndDownloadGifts("coins");
            } else if (prefs.getString("showInapp", "").equals("bucks")) {
                prefs.putString("showInapp", "");
                TapFishUtil.showCurrencyStoreAndDownloadGifts("bucks");
            }
        } else {
            DialogManager.getInstance().show("Data Seems to be corrupted during the game start. Please restart the Application.", "Data loading failed", "Ok", "", true, false, new DialogNotification() {
                @Override
                public void onOk() {
                    DialogManager.getInstance().hide();
                }

                @Override
                public void onDismiss() {
                    // killing
                    Process.killProcess(Process.myPid());
                }
            });
        }
    }

    /**
     * The transparent dialog is hidden for every result. After the wallpaper chooser, if the
     * current live wallpaper belongs to this package the home screen is opened. Billing results go
     * to InAppBillingManager, and the base class sees them only when the manager did not handle
     * them; other codes are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TransparentDialog.getInstance().hide();
        if (requestCode == FishGameConstants.WALLPAPER_REQUEST_CODE) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(BaseActivity.getContext());
            // Each step is null-checked because getWallpaperInfo returns null when no live
            // wallpaper is set.
            if (wallpaperManager != null && wallpaperManager.getWallpaperInfo() != null && wallpaperManager.getWallpaperInfo().getPackageName() != null && wallpaperManager.getWallpaperInfo().getPackageName().equalsIgnoreCase(BaseActivity.getContext().getPackageName())) {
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
     * Shows the post-load messages in order: the server user message once, added currency, the
     * running event's messages, the expiry message, neighbour rewards, and finally the rate-us
     * check.
     */
    @Override
    public void showUserMessage() {
        // Defaults to true, but a custom map without userMsgEnabled yields null, and
        // Boolean.parseBoolean(null) is false, so the message is then off.
        String userMsgEnabled = "true";
        if ((GapiConfig.getInstance() != null) && (GapiConfig.getInstance().responseObject != null) && (GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null)
                && (GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null)) {
            userMsgEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
        }
        if (!isUserMessageShown) {
            if (StoreController.getInstance().userMessageModel != null) {
                if (!StoreController.getInstance().userMessageModel.getMessage().equalsIgnoreCase("") && Boolean.parseBoolean(userMsgEnabled)) {
                    int userMsgLevelRequired = 1;
                    ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
                    if (responseModel == null) {
                        userMsgLevelRequired = 1;
                    } else {
                        HashMap<String, String> customAttrHashMap = responseModel.getCustomAttributesMap();
                        if (customAttrHashMap == null) {
                            userMsgLevelRequired = 1;
                        } else {
                            // The level requirement is 1 when the response or map is missing, and
                            // 1 is also passed as the default to TapFishUtil.parseInt; a value of
                            // 5 keeps the message from players below level 5.
                            userMsgLevelRequired = TapFishUtil.parseInt(customAttrHashMap.get("userMsgLevelRequired"), 1);
                        }
                    }
                    if (!isFinishing() && UserManager.getInstance().level >= userMsgLevelRequired) {
                        Object[] nullObjArr = null;
                        PopUpManager.getInstance().show(NewUserMessagePopUp.class, nullObjArr);
                    }
                    // Set even when the level is too low or the activity is finishing, so the
                    // message is attempted only once while the flag stays set.
                    isUserMessageShown = true;
                }
            }
        }

        showCurrencyAddedMsg();
        EventHandler handler = EventHandler.getInstance();
        if (handler != null) {
            // showing clam message
            if (handler.getEventVersion() == 4) {
                if (handler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                    DeepDiveEvent activeEvent = (DeepDiveEvent) handler.getActiveEvent();
                    EventState eventState = handler.getCurrentEventState();
                    if (activeEvent != null) {
                        SubmarineRewards rewardTable = (SubmarineRewards) eventState.getStateTable("submarine_rewards");
                        boolean diveCompleted = isDiveCompleted();
                        // The clam message is shown unless the dive is completed and submarine
                        // reward rows exist, and only after the deep dive tutorial is done.
                        if ((diveCompleted && (rewardTable != null) && rewardTable.size() > 0) == false) {
                            if (DeepDiveEvent.isDeepDiveTutorialCompleted()) {
                                showClamOrDiveMessage(diveCompleted);
                            }
                        }
                    }
                }
            } else if (handler.getEventVersion() == 5) {
                if (handler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                    showBubbleEventMessages();
                }
            }
        }
        if (PostEventGiftingManager.getInstance().shouldShowExpiryMessageonStart()) {
            showEventExpiryMessage();
        }
        // Neighbour clean and feed rewards are added together; for example 3 clean coins and 5
        // feed coins add 8 coins.
        UserManager.getInstance().updateGameCoins(UserManager.getInstance().cleanCoins + UserManager.getInstance().feedCoins);
        UserManager.getInstance().updateGameXps(UserManager.getInstance().cleanXP + UserManager.getInstance().feedXP);
        String message = "";
        if (SocialManager.getInstance().usersFeeded != null && SocialManager.getInstance().usersFeeded.size() > 0) {
            // Only the last name in each list is mentioned. With feedCoins 5 and feedXP 2 the text
            // is that name followed by has fed your fish. You have been awarded with 5 coin(s) and
            // 2 XP.
            String name = SocialManager.getInstance().usersFeeded.get(SocialManager.getInstance().usersFeeded.size() - 1);
            message = name + String.format(" has fed your fish. You have been awarded with %d coin(s) and %d XP.", UserManager.getInstance().feedCoins, UserManager.getInstance().feedXP);
        }
        // The bubble appears only when both coins and XP are non-zero and the activity reference
        // is set.
        if (!message.equals("") && UserManager.getInstance().feedCoins != 0 && UserManager.getInstance().feedXP != 0 && m_Activity != null) {
            TapFishBubblePopupManager.getInstance().show(message);
        }
        message = "";
        if (SocialManager.getInstance().usersCleaned != null && SocialManager.getInstance().usersCleaned.size() > 0) {
            String name = SocialManager.getInstance().usersCleaned.get(SocialManager.getInstance().usersCleaned.size() - 1);
            message = name + String.format(" has cleaned your tanks. You have been awarded with %d coin(s) and %d XP.", UserManager.getInstance().cleanCoins, UserManager.getInstance().cleanXP);
        }
        if (!message.equals("") && UserManager.getInstance().cleanCoins != 0 && UserManager.getInstance().cleanXP != 0 && m_Activity != null) {
            TapFishBubblePopupManager.getInstance().show(message);
        }
        message = "";
        if (SocialManager.getInstance().usersRevived != null && SocialManager.getInstance().usersRevived.size() > 0) {
            String name = SocialManager.getInstance().usersRevived.get(SocialManager.getInstance().usersRevived.size() - 1);
            message = name + " has revived your dead fish.";
        }
        // The revive notice needs only a name and uses a dialog rather than a bubble.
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
     * Counts stored event rewards plus unclaimed mass gifts on the calling thread and updates the
     * views on the main thread; 2 and 1 show 3 on a visible gift button. A total of zero leaves
     * the button as it was, since this method never hides it.
     */
    public void checkEventExpiryGiftButton() {
        final int EventRewardCount = TapFishDataHelper.getInstance().getGlobalGiftRewardItems().size();
        final int MassGiftRewardCount = MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().size();
        final int totalRewards = EventRewardCount + MassGiftRewardCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (totalRewards > 0) {
                    if (eventGiftButtonLayout != null)
                        eventGiftButtonLayout.setVisibility(View.VISIBLE);
                    totalEventGifts.setText("" + totalRewards);
                }
            }
        });
    }

    /**
     * Counts the zero entries in the collection state of the first
     * deep_dive_collection_reward_state row; [1, 0, 0, 1] gives 2, which is stored on the event
     * and shown on the badge. A zero count or an empty table makes the badge INVISIBLE, while an
     * empty state list leaves it unchanged. View updates are posted to the main looper so this can
     * be called from other threads.
     */
    public void setDeepDiveNotificationCount() {
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {
            if (EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                Event activeEvent = EventHandler.getInstance().getActiveEvent();
                if (activeEvent != null) {
                    EventState eventState = EventHandler.getInstance().getCurrentEventState();
                    if (eventState != null) {
                        DeepDiveCollectionRewardStateTable stateTable = (DeepDiveCollectionRewardStateTable) eventState.getStateTable("deep_dive_collection_reward_state");
                        if (stateTable != null && !stateTable.isEmpty()) {
                            DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = stateTable.get(0);
                            if (tuple != null && tuple.getCollectionState() != null) {
                                ArrayList<Integer> collectionState = tuple.getCollectionState();
                                if (collectionState != null) {
                                    int size = collectionState.size();
                                    int count = 0;
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            // Each Integer element is unboxed for the comparison
                                            // with 0.
                                            if (collectionState.get(i) == 0)
                                                count++;
                                        }
                                        if (count > 0) {
                                            activeEvent.setNotificationCount(count);
                                            if (eventNotification != null) {
                                                final int notifCount = count;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        eventNotification.setText(Integer.toString(notifCount));
                                                        eventNotification.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        } else {
                                            if (eventNotification != null) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        eventNotification.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (eventNotification != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        eventNotification.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the sale button and starts a countdown on its timer text. Any earlier timer is
     * destroyed first so only one updates the text. The finish callback is empty, so the button
     * stays after the count ends until hideInAppSaleTimerButton runs.
     */
    public void showInAppSaleTimerButton(long time) {
        if (inAppSaleButtonTimer != null && inAppSaleLayout != null) {
            inAppSaleLayout.setVisibility(View.VISIBLE);
            if (inAppButtonTextViewTimer != null) {
                inAppButtonTextViewTimer.onDestroy();
                inAppButtonTextViewTimer = null;
            }
            inAppButtonTextViewTimer = new TFTextViewTimer(inAppSaleButtonTimer, time, new TimerCallBack() {
                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * Both steps check for null, so this may be called when no sale button or timer is showing.
     */
    public void hideInAppSaleTimerButton() {
        if (inAppSaleLayout != null) {
            inAppSaleLayout.setVisibility(View.GONE);
        }
        if (inAppButtonTextViewTimer != null) {
            inAppButtonTextViewTimer.onDestroy();
            inAppButtonTextViewTimer = null;
        }
    }

    /**
     * Shows the chest box without a countdown: the bitmaps are loaded, the timer text hidden and
     * any running timer destroyed, all on the UI thread.
     */
    public void showChestBox() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadChestBoxBitmaps();
                SaleItemTapMeLayout.setVisibility(View.VISIBLE);
                chestBoxTimer.setVisibility(View.GONE);
                if (chestBoxTextViewTimer != null) {
                    chestBoxTextViewTimer.onDestroy();
                    chestBoxTextViewTimer = null;
                }
            }
        });
    }

    /**
     * Shows the chest box with a countdown; when it ends the current promoted item is hidden and
     * hideChestBox releases the box.
     */
    public void showChestBoxWithTime(final long time) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadChestBoxBitmaps();
                SaleItemTapMeLayout.setVisibility(View.VISIBLE);
                chestBoxTextViewTimer = new TFTextViewTimer(chestBoxTimer, time, new TimerCallBack() {
                    @Override
                    public void onFinish() {
                        PromotionHandler promotionHandler = getPromotionHandler();
                        if (promotionHandler != null) {
                            ItemPromotionManager itemPromotionManager = promotionHandler.getItemPromotionManager();
                            if (itemPromotionManager != null) {
                                itemPromotionManager.hideCurrentItem();
                            }
                        }
                        hideChestBox();
                    }
                });
                chestBoxTimer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the three chest box bitmaps from TextureManager and keeps them in fields so
     * unloadChestBoxBitmaps can unregister them; each show call loads them again.
     */
    private void loadChestBoxBitmaps() {
        chestBoxBubbleBitmap = TextureManager.getInstance().getBitmap("chest_box_bubble");
        Drawable chestBoxBubbleDrawable = new BitmapDrawable(chestBoxBubbleBitmap);
        chestBoxTapMeRelativeDialog.setBackgroundDrawable(chestBoxBubbleDrawable);

        chestBoxBitmap = TextureManager.getInstance().getBitmap("chest_box");
        Drawable chestBoxButtonDrawable = new BitmapDrawable(chestBoxBitmap);
        chestBox.setBackgroundDrawable(chestBoxButtonDrawable);

        chestBoxTimeBitmap = TextureManager.getInstance().getBitmap("chest_box_time");
        Drawable chestBoxTimerDrawable = new BitmapDrawable(chestBoxTimeBitmap);
        chestBoxTimer.setBackgroundDrawable(chestBoxTimerDrawable);
    }

    /**
     * Unregisters each held bitmap, clears its field and removes the view background so no view
     * keeps drawing a released bitmap; a second call finds the fields null and only clears the
     * backgrounds.
     */
    private void unloadChestBoxBitmaps() {
        if (chestBoxBubbleBitmap != null) {
            TextureManager.getInstance().unRegisterBitmap(chestBoxBubbleBitmap);
            chestBoxBubbleBitmap = null;
        }
        chestBoxTapMeRelativeDialog.setBackgroundDrawable(null);

        if (chestBoxBitmap != null) {
            TextureManager.getInstance().unRegisterBitmap(chestBoxBitmap);
            chestBoxBitmap = null;
        }
        chestBox.setBackgroundDrawable(null);

        if (chestBoxTimeBitmap != null) {
            TextureManager.getInstance().unRegisterBitmap(chestBoxTimeBitmap);
            chestBoxTimeBitmap = null;
        }
        chestBoxTimer.setBackgroundDrawable(null);
    }

    /**
     * Hides the chest box on the UI thread, destroys its timer and releases its bitmaps;
     * showChestBox or showChestBoxWithTime must load them again before the box is shown.
     */
    public void hideChestBox() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                SaleItemTapMeLayout.setVisibility(View.GONE);
                chestBoxTimer.setVisibility(View.GONE);
                if (chestBoxTextViewTimer != null) {
                    chestBoxTextViewTimer.onDestroy();
                    chestBoxTextViewTimer = null;
                }
                unloadChestBoxBitmaps();
            }
        });
    }
}
