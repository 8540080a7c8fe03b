/*
 * Base activity for the fish-tank game screen. It holds the heads-up bar widgets (tool slider,
 * quest strip, coin and buck counters, event buttons) and wires them to popups and managers
 * reached through singletons. Setup, enabling and event-expiry handling are left to subclasses
 * through abstract hooks. Most click handlers first disable the HUD through DisableAllOperations
 * or DisableNeighborOperations, and the popup they open re-enables it. Several flows branch on
 * EventHandler's event version: 4 is cast to DeepDiveEvent, 5 to BubbleFishEvent and 7 to
 * FolkloreEvent, while other events go through EventManager, TFBreedingEventHandler and
 * TFTrainingEventHandler, with lasting flags kept in TFSharedPreferences.
 */
package com.zaldano.dreamfishseasons;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.friend.Friend;
import com.dalrinor.gapi.common.friend.FriendConfig;
import com.dalrinor.gapi.common.friend.GetFriendListNotificationListener;
import com.dalrinor.gapi.common.friend.GetUserNotificationListener;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionHandler;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.bubble.BlinkingUpdateThread;
import com.zaldano.dreamfishseasons.bubble.GlowTimedEvent;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.DailySpinData;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveManager;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.UnloadRewards;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveGiftRewardsList;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventMainScreen;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.ui.EventBreedReward;
import com.zaldano.dreamfishseasons.event.ui.EventIntroScreen;
import com.zaldano.dreamfishseasons.fb.interop.UserGameModel;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.InputDialogNotification;
import com.zaldano.dreamfishseasons.menu.InputDialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.offerwall.OfferWallPopUp;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinPopup;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.popup.FreeInputDialogPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInAppGiftsPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.InputDialogPopup;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.RenameDialogPopup;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.happiness.HappinessDialogue;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;
import com.zaldano.dreamfishseasons.puzzle.MiniGameItemSelectDialog;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventModel;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.dreamfishseasons.wallpaper.LiveWallpaperUtil;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.view.GameView;
import com.zaldano.googleinappbilling.ProcessingDialog;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad-view listener with empty callbacks, and View.OnClickListener so this activity
 * can be a click target, as setUserMode makes it for the QA badge.
 */
public abstract class TapFishBaseActivity extends BaseActivity implements MobclixAdViewListener, View.OnClickListener
{
	public RelativeLayout						hudbarSlidebuttonLayout;
	/**
	 * Read and written only through getInAppUserId and setInAppUserId; null until set.
	 */
	protected String							inAppUserId					= null;
	public Button								newToolBarOptionButton		= null, backgroundNewToolBarOptionButton = null, storeOptionButton = null, breedButton = null, bookmarkButton = null;
	protected Button							coinsImage					= null, bucksImage = null, homeButton = null, toppanelInfo = null, wallpaperBtn = null, viDefaultStore = null;
	protected Button							settingsButton				= null;
	protected Button							pointerSlideButton			= null;
	protected Button							cleanSlideButton			= null;
	protected Button							loveSlideButton				= null;
	protected Button							foodSlideButton				= null;
	protected Button							fishEggSlideButton			= null;

	protected Button							hudBarSlideButton			= null;

	protected Button							chestBoxCloseButton			= null;
	protected TFTextViewTimer					chestBoxTextViewTimer		= null;

	public TextView								gameAviaryName				= null;
	protected TextView							gameLevel					= null, xpStatus = null;
	public TextView								xpStatusBackground			= null;
	protected TextView							coinsStatus					= null;
	protected TextView							bucksStatus					= null;
	public TextView								loadingTankText				= null;
	public TextView								loadingText					= null;
	public TextView								pointerSlideTextView		= null, loveSlideTextView = null, foodSlideTextView = null, cleanSlideTextView = null, fishEggSlideTextView = null, optionSlideTextView = null, menuButtonText = null, breedButtonText = null;
	public TextView								eventXp						= null;
	public ImageView							toolButtonGlowImage			= null;
	protected ImageView							progressBarTop				= null;
	public ImageView							progressBarTopEvent			= null;
	protected ImageView							lockTank					= null;
	protected ImageView							toppanelMusic				= null;
	protected ImageView							superUserView				= null;
	protected ImageView							qaUserView					= null;
	protected ImageView							dazzleUrlBtn				= null, changeServerBtn = null;

	protected ImageView							questHideButton				= null;
	public ImageView							breedButtonGlowImage		= null;
	public ImageView							cleanButtonGlowImage1		= null;
	public ImageView							loveButtonGlowImage1		= null;
	public ImageView							foodButtonGlowImage1		= null;
	public ImageView							fishEggSliderButtonGlow1	= null;
	public RelativeLayout						inAppSaleLayout				= null;
	public TextView								inAppSaleButtonTimer		= null;
	public TextView								inAppSaleText				= null;
	protected TFTextViewTimer					inAppButtonTextViewTimer	= null;
	protected ProgressBar						eventProgressBar			= null;
	public RelativeLayout						adRelativeLayout			= null;
	public RelativeLayout						loadingTank					= null;
	public LinearLayout							loadingLayout				= null;
	public RelativeLayout						sliderRelativeLayout		= null;
	public RelativeLayout						bottomScaledRelativeLayout	= null, topBarRelativeLayout = null;
	public RelativeLayout						eventButtonContainerLayout	= null;
	public RelativeLayout						eventGiftButtonLayout		= null;
	public FrameLayout							pnlFlash					= null;
	public RelativeLayout						tankHappinessLayout			= null;
	public TextView								happinessText				= null;

	public RelativeLayout						SaleItemTapMeRelativeLayout	= null, SaleItemTapMeLayout = null;
	public RelativeLayout						chestBoxTapMeRelativeDialog	= null;
	protected Button							chestBox					= null;
	public TextView								chestBoxTapMeText			= null, chestBoxTimer = null;
	public Bitmap								chestBoxBubbleBitmap		= null, chestBoxBitmap = null, chestBoxTimeBitmap = null;
	public GameTimeTicker						gameTimeTicker				= null;
	public GameView								gameView					= null;
	protected RelativeLayout					infoButtonContainerLayout	= null;
	protected LinearLayout						questListLayout				= null;

	public MobclixMMABannerXLAdView				adView						= null;
	/**
	 * Started by displayAd when a banner is shown; its onFinish cancels and removes the ad. While
	 * it is null, displayAd still shows the banner but nothing removes it on a timer.
	 */
	public SplashCounter						splashCounter				= null;

	public boolean								isDailySpinShown			= false;
	/**
	 * Read by checkForLiveWallpaperUpdate through getActivity(); while it is true the wallpaper
	 * refresh is skipped.
	 */
	public boolean								restoreGame					= false;

	public boolean								isUserMessageShown			= false;

	public static boolean						isComingBackFromFolklore	= false;

	public boolean								dailySpinEnabled			= true;
	public boolean								spinForFreeEnabled			= true;
	public boolean								isHomePressed				= true;
	/**
	 * Last result of getEventButtonDecision that a caller stored through setPrevEventDecision;
	 * starts at 0, the same value getEventButtonDecision falls back to.
	 */
	public int									prevEventDecision			= 0;
	public RelativeLayout						giftButtonLayout			= null;
	/**
	 * Static handle that getActivity returns and that many methods here use in place of this; it
	 * is null until set.
	 */
	protected static TapFishBaseActivity		m_Activity					= null;
	public static TapFishBaseActivity getActivity()
	{
		return m_Activity;
	}
	int											screen						= 0;
	public TextView								totalEventGifts				= null;

	public TextView								breedCountTextView			= null;

	public RelativeLayout						tutorialViewContainer		= null;
	protected RelativeLayout					storeOptionButtonLayout		= null;
	/**
	 * Timers made by setBreedCount for cages still breeding. They are kept so the next
	 * setBreedCount call can cancel them before recounting; otherwise old timers would add to the
	 * fresh count.
	 */
	ArrayList<CountDownTimer>					breedCountTimers			= null;
	/**
	 * Guards showbuttonDisableMsgDuringUnload so only one unload prompt is open at a time; every
	 * handler of that prompt clears it again.
	 */
	protected boolean							unloadPopUpShown			= false;
	/**
	 * Cached answer of shouldMenuButtonGlowForEvent; it keeps its last value when no event branch
	 * updates it.
	 */
	protected boolean							shouldMenuGlowForEvent		= false;
	protected boolean							isFishEngSelected			= false;
	protected boolean							toolOptionClicked			= false;

	/**
	 * Remembers whether the quest strip was showing, so loadQuests and loadHomeIcons can keep a
	 * collapsed strip collapsed after a rebuild; setIsQuestVisible refreshes it from the view.
	 */
	protected boolean							isQuestsVisible				= true;

	/**
	 * Current tool mode, one of the FishGameConstants states. setGameState updates it together
	 * with the toolbar icon, while setMenuLastState changes only the field.
	 */
	public short								menuLastState				= FishGameConstants.POINTER_SELECTED;
	public AnimationDrawable					toolButtonAnimation			= null;
	public AnimationDrawable					loveButtonAnimation			= null;
	public ImageView							loveButtonLayout			= null;
	public BlinkingUpdateThread					blinkingUpdateThread		= null;
	public EventManager							eventManager				= null;

	public boolean								isFishEggOpenedFromTool		= false;
	/**
	 * Set to true just before the subclass lifecycle hooks run, by either startActivityCycle or
	 * onSplashCompletionCb.
	 */
	public boolean								isLoadingDone				= false;
	/**
	 * Splash dialog created by showGameLoadingScreen. Whichever dismissal runs first nulls it, so
	 * the others find nothing to dismiss.
	 */
	protected TapFishSplashDialog				tapFishSplash				= null;

	protected LinearLayout						dialogLayout				= null;
	/**
	 * Non-null only while showLoadingTankMessage's processing dialog is up; the null check there
	 * prevents a second dialog from stacking on the first.
	 */
	protected ProcessingDialog					processingDialog			= null;

	/**
	 * Menu glow animation started by glowMenuButton; checkMenuButtonToGlow stops and clears it
	 * when the glow is switched off.
	 */
	protected AnimationDrawable					dailyBonusButtonAnimation	= null;
	protected AnimationDrawable					breedButtonGlowAnimation	= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	public abstract void showUserMessage();

	public abstract void setItemsDisabled();

	public abstract void setItemsEnabled();
	/**
	 * Subclass hook that disables the HUD. Nearly every click handler here calls it before opening
	 * a popup, and the popups' OK handlers call EnableAllOperations to undo it.
	 */
	public abstract void DisableAllOperations();

	public abstract void EnableAllOperations();

	/**
	 * Lifecycle hooks that startActivityCycle and onSplashCompletionCb run in create, start,
	 * resume order once loading has finished.
	 */
	protected abstract void TFActivityOnCreate();

	protected abstract void TFActivityOnStart();

	protected abstract void TFActivityOnResume();

	/**
	 * Handles an event whose time has ended. caller is a follow-up to run afterwards
	 * (showEventGift passes one that opens the gift list), and the flag chooses whether the expiry
	 * dialog is shown.
	 */
	public abstract void eventExpiryAction(Callable<Void> caller, boolean showEventExpireDialogue);

	/**
	 * Slides a view from its place to one parent width to the left (X goes from 0.0 to -1.0 of the
	 * parent) over 500 ms, speeding up as it goes.
	 */
	protected TranslateAnimation outToLeftAnimation()
	{
		TranslateAnimation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Reverse of outToLeftAnimation: X goes from -1.0 parent widths back to 0.0 over 500 ms.
	 */
	protected TranslateAnimation inFromLeftAnimation()
	{
		TranslateAnimation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Like outToLeftAnimation but to the right, with a duration chosen by the caller; X goes from
	 * 0.0 to +1.0 parent widths.
	 */
	protected TranslateAnimation outToRightAnimation(long duration)
	{
		TranslateAnimation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected TranslateAnimation inFromRightAnimation(long duration)
	{
		TranslateAnimation outFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outFromRight.setDuration(duration);
		outFromRight.setInterpolator(new AccelerateInterpolator());
		return outFromRight;
	}

	/**
	 * Vertical-only slide between two fractions of the parent height. setFillAfter keeps the view
	 * at the end position once the animation stops, and the tool slider relies on that between its
	 * two chained slides.
	 */
	protected TranslateAnimation inFromTopAnimation(float startPosition, float endPoition, int duration)
	{
		TranslateAnimation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, startPosition, Animation.RELATIVE_TO_PARENT, endPoition);
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new LinearInterpolator());
		outtoLeft.setFillAfter(true);
		return outtoLeft;
	}

	/**
	 * Builds the same animation as inFromTopAnimation. For example, outToTopAnimation(1.0f, -0.1f,
	 * 300) moves a view from one parent height below its place to a tenth of a height above it in
	 * 300 ms.
	 */
	protected TranslateAnimation outToTopAnimation(float startPosition, float endPoition, int durattion)
	{
		TranslateAnimation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, startPosition, Animation.RELATIVE_TO_PARENT, endPoition);
		inFromLeft.setDuration(durattion);
		inFromLeft.setInterpolator(new LinearInterpolator());
		inFromLeft.setFillAfter(true);
		return inFromLeft;
	}

	/**
	 * Collects the current event's leaderboard id, name, gifting delay, end time, reward tier
	 * version and artifacts, and hands them to PostEventGiftingManager. An active EventHandler
	 * event takes precedence; otherwise the training event is used unless isEventDataCorrupt
	 * reports 1 or 2. When neither applies, eventVersion stays -1 and the other values stay null
	 * or zero, and the gifting manager is still called with them.
	 */
	public void evaluateExpiredEventsGifts()
	{
		String leaderBoardId = null;
		String eventName = null;
		long giftsDelayTime = 0;
		long eventEndTime = 0;
		short rewardTierVersion = 0;
		// -1 marks that no event supplied a version.
		int eventVersion = -1;
		// Starts as an empty map rather than null, so event types without artifacts still pass a
		// usable map.
		HashMap<String, Artifact> eventArtifacts = new HashMap<String, Artifact>();
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
		{
			leaderBoardId = EventHandler.getInstance().getActiveEvent().getLeaderBoardId();
			giftsDelayTime = EventHandler.getInstance().getActiveEvent().getGiftsDelayTime();
			eventEndTime = EventHandler.getInstance().getActiveEvent().getEndTime();
			rewardTierVersion = EventHandler.getInstance().getActiveEvent().getRewardTierVersion();
			eventVersion = EventHandler.getInstance().getEventVersion();
			if (EventHandler.getInstance().getActiveEvent().getEventVirtualItem() != null)
			{
				eventName = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
			}

			// Versions 4, 5 and 7 keep their artifacts on their own event classes, so the active
			// event is cast to the class that matches its version. Any other version keeps the
			// empty map.
			if (EventHandler.getInstance().getEventVersion() == 4)
			{
				DeepDiveEvent event = (DeepDiveEvent) (EventHandler.getInstance().getActiveEvent());
				eventArtifacts = event.getArtifacts();
			}
			else if (EventHandler.getInstance().getEventVersion() == 5)
			{
				BubbleFishEvent event = (BubbleFishEvent) (EventHandler.getInstance().getActiveEvent());
				eventArtifacts = event.getArtifacts();
			}
			else if (EventHandler.getInstance().getEventVersion() == 7)
			{
				FolkloreEvent event = (FolkloreEvent) (EventHandler.getInstance().getActiveEvent());
				eventArtifacts = event.getArtifacts();
				// Version 7 forces reward tier version 1, whatever the event itself reported.
				rewardTierVersion = 1;
			}
		}
		else
		{
			// Corrupt-data codes 1 and 2 skip the training event entirely.
			if (TFTrainingEventHandler.getInstance() != null && TFTrainingEventHandler.getInstance().isEventDataCorrupt() != 1 && TFTrainingEventHandler.getInstance().isEventDataCorrupt() != 2)
			{
				TFTrainingEventModel currentEventItem = TFTrainingEventHandler.getInstance().getCurrentEventItem();
				if (currentEventItem != null && currentEventItem.getCsvDataModel() != null)
				{
					giftsDelayTime = currentEventItem.getGiftingDelayTime();
					rewardTierVersion = currentEventItem.getCsvDataModel().getRewardsTierVersion();
					leaderBoardId = currentEventItem.getLeaderBoardId();
					eventName = currentEventItem.getEventName();
					eventVersion = currentEventItem.getEventVersion();
					eventEndTime = currentEventItem.getEndTime();
					eventArtifacts = currentEventItem.getCsvDataModel().getArtifacts();
				}
			}
		}
		// Process event gifting for the users
		PostEventGiftingManager.getInstance().processEventGiftingAtGameLaunch(eventVersion, leaderBoardId);
		// Runs after launch-time gifting, which receives only the version and the leaderboard id;
		// the full current-event data is recorded second.
		PostEventGiftingManager.getInstance().updateCurrentEventData(eventVersion, leaderBoardId, eventName, giftsDelayTime, eventEndTime, rewardTierVersion, eventArtifacts);
	}

	/**
	 * Copies the strip's visibility into isQuestsVisible; both INVISIBLE and GONE count as hidden.
	 */
	public void setIsQuestVisible()
	{
		if (questListLayout.getVisibility() == View.VISIBLE)
		{
			isQuestsVisible = true;
		}
		else
		{
			isQuestsVisible = false;
		}
	}

	/**
	 * Rebuilds the strip without a completion callback.
	 */
	public void loadQuests()
	{
		loadQuests(null);
	}

	/**
	 * Rebuilds the quest icon strip from TFQuestHandler's UI list. Icons whose art is remote and
	 * not yet downloaded get a progress-bar placeholder and are fetched in one batch. Quests that
	 * have no model yet are registered once the strip is built. The caller runs after the batch
	 * download succeeds or fails, or at once when nothing needs downloading. It never runs when
	 * the method returns early (neighbour view, unfinished tutorial or empty quest list).
	 */
	public void loadQuests(final Callable<Void> caller)
	{
		// Neighbour visits and the unfinished tutorial show no quest strip, and the caller is not
		// invoked in that case.
		if (SocialManager.getInstance().neighborShowing || !TutorialController.getInstance().isTutorialComplete())
			return;

		if (questListLayout != null)
		{
			questListLayout.removeAllViews();
		}

		ArrayList<String> quests = TFQuestHandler.getInstance().getQuestArrayForUI();
		// Tag "1" goes with the left arrow and tag "0" with the right arrow, as set below for a
		// collapsed strip.
		questHideButton.setTag("1");
		questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_left"));
		

		if (quests != null && quests.size() > 0)
		{
			questHideButton.setVisibility(View.VISIBLE);
			questListLayout.setVisibility(View.VISIBLE);
			// If the user had collapsed the strip, it stays collapsed after the rebuild: right
			// arrow, tag "0", and INVISIBLE so it still takes up its space.
			if(!isQuestsVisible)
			{
				questHideButton.setTag("0");
				questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_right"));
				questListLayout.setVisibility(View.INVISIBLE);
				isQuestsVisible = true;
			}
		}
		else
		{
			// With no quests both views become GONE and the caller is not run.
			questHideButton.setVisibility(View.GONE);
			questListLayout.setVisibility(View.GONE);
			return;
		}
		// Position in the quest list; icons at positions 0 and 3 blink unless their quest has been
		// opened.
		int index = 0;

		ArrayList<StoreVirtualItem> itemsToDownload = new ArrayList<StoreVirtualItem>();
		ArrayList<String> unregisterQuests = new ArrayList<String>(3);
		for (String quest : quests)
		{
			// Icon and strip sizes here (85 by 82, and later 450 by 82 with a 53 left margin) are
			// fixed values that ViewFactory.scaleView adjusts once the strip is built.
			ViewGroup.LayoutParams buttonParems = new ViewGroup.LayoutParams(85, 82);
			ImageView questButton = new ImageView(BaseActivity.getContext());
			questButton.setTag(quest);
			questButton.setLayoutParams(buttonParems);
			TFQuestStoreItem questItem = TFQuestHandler.getInstance().getQuestStoreItem(quest);
			if (questItem != null)
			{
				StoreVirtualItem virtualItem = questItem.getQuestStoreItem_();
				if (virtualItem != null)
				{
					// A remote item with an empty path has no local art yet. It is queued for
					// download and a spinner stands in its place, and no click listener is
					// attached to it on this pass.
					if (!virtualItem.isLocal() && virtualItem.getPath().equals(""))
					{
						itemsToDownload.add(virtualItem);
						ProgressBar pBar = new ProgressBar(BaseActivity.getContext());
						ViewGroup.LayoutParams parems = new ViewGroup.LayoutParams(85, 82);
						pBar.setLayoutParams(parems);
						questListLayout.addView(pBar);
					}
					else
					{
						// questId() is turned into a String for the model lookup but used as is
						// for the open-quest map.
						TFQuestModel model = TFQuestHandler.getInstance().getQuestModel(questItem.questId() + "");
						boolean isQuestOpened = false;
						if (TFQuestHandler.getInstance().getOpenQuestMap().containsKey(questItem.questId()))
						{
							isQuestOpened = TFQuestHandler.getInstance().getOpenQuestMap().get(questItem.questId());
						} 
						// No model means the quest has not been registered yet. It is queued for
						// registration, and logged as accepted, when it has no prerequisite quest
						// or its prerequisite has been rewarded; otherwise it stays unregistered.
						if (model == null)
						{
							TFQuestStoreItem reqQuest = TFQuestHandler.getInstance().getQuestStoreItem(questItem.questRequiredId());
							if (reqQuest == null)
							{
								unregisterQuests.add(questItem.questId() + "");
								FlurryHandler.logFlurryEventQuestAccepted(questItem.questId() + "", questItem.questName());//Log flurry event quest start
							}
							else if (reqQuest != null && TFQuestHandler.getInstance().isQuestRewardedWithStoreId(reqQuest.questId()))
							{
								unregisterQuests.add(questItem.questId() + "");
								FlurryHandler.logFlurryEventQuestAccepted(questItem.questId() + "", questItem.questName());//Log flurry event quest start
							}
						}
						// The icon is drawn as a static first frame when it sits at a position
						// other than 0 or 3, or has been opened, and its quest is not completed.
						// Otherwise frames "1" and "2" alternate every 500 ms. For example, an
						// unopened quest at index 3 blinks, the same quest at index 1 does not,
						// and a completed quest blinks at any position.
						if (((index != 0 && index != 3) || isQuestOpened) && (model == null || !model.isCompleted()))
						{
							questButton.setBackgroundDrawable(new BitmapDrawable(ViewFactory.getInstance().scaleBitmap(TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1"), (int) GameUIManager.screenWidth, (int) GameUIManager.screenHeight)));
						}
						else
						{
							startAnimation(questButton, virtualItem, "1", "2", 500);
						}
						questListLayout.addView(questButton);
						questButton.setOnClickListener(questIconClickListener);
					}
				}
			}
			// Counts every quest, including those whose store item or virtual item is null and so
			// add no view.
			index++;
		}
		// The layout parameters are replaced after the children are added. Width and height are
		// then reset to WRAP_CONTENT so the strip fits its icons while keeping the scaled margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(450, 82);
		params.leftMargin = 53;
		questListLayout.setLayoutParams(params);
		ViewFactory.getInstance().scaleView(questListLayout);
		questListLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		questListLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

		// Registration happens only after all icons are built. Each id is looked up again and
		// skipped if its store item is no longer found.
		if (unregisterQuests.size() > 0)
		{
			for (int i = 0; i < unregisterQuests.size(); i++)
			{
				TFQuestStoreItem questStoreItem_ = TFQuestHandler.getInstance().getQuestStoreItem(unregisterQuests.get(i) + "");

				if (questStoreItem_ != null)
					TFQuestHandler.getInstance().addQuestModelOfQuestItem(questStoreItem_);
			}

		}

		if (itemsToDownload.size() > 0)
		{
			// One batch download for all missing icons. On success the strip is redrawn through
			// the quest handler, posted to the main looper so view changes stay on the UI thread
			// whatever thread calls the listener.
			DownloadResourcesDialog.getInstance().downloadResources(itemsToDownload, "", new DownloadResourcesListener()
			{

				@Override
				public void onDownloadSuccess()
				{
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							TFQuestHandler.getInstance().redrawQuestBar();

							if (caller != null)
							{
								try
								{
									caller.call();
								}
								catch (Exception e)
								{
									GapiLog.e("TapFishBaseActivty",e);
								}
							}

						}
					});
				}

				@Override
				public void onDownloadStart()
				{
				}

				// On failure the caller still runs, on the listener's own thread, so a sequence
				// waiting on the strip is not left hanging; the strip keeps its spinners.
				@Override
				public void onDownloadFailure(String error)
				{
					if (caller != null)
					{
						try
						{
							caller.call();
						}
						catch (Exception e)
						{
							GapiLog.e("TapFishBaseActivty",e);
						}
					}
					GapiLog.i("", "");
				}
			}, false);

		}
		else if (caller != null)
		{
			// Nothing to download, so the caller runs at once on the current thread.
			try
			{
				caller.call();
			}
			catch (Exception e)
			{
				GapiLog.e("TapFishBaseActivty",e);
			}
		}
	}

	protected UserGameModel	_userGameModel	= null;

	/**
	 * questIconClickListener sets this flag to true and never clears it, so further quest taps are
	 * ignored until this is called with false.
	 */
	public void setQuestUIShowing(boolean questUIShowing)
	{
		this.questUIShowing = questUIShowing;
	}

	protected boolean			questUIShowing				= false;
	/**
	 * Shared listener for every quest icon. The synchronized check-and-set, which locks on the
	 * listener object itself, lets only the first tap through until questUIShowing is cleared. If
	 * no dive unload is in progress, the tap switches the tool to the pointer, turns clam touches
	 * back on, opens the quest named by the icon's tag, rebuilds the strip and closes the tool
	 * slider if it is open.
	 */
	protected View.OnClickListener	questIconClickListener		= new View.OnClickListener()
																{
																	public void onClick(final View v)
																	{
																		synchronized (this)
																		{
																			if (questUIShowing)
																				return;

																			questUIShowing = true;
																		}

																		if (!isUnloadInProgress())
																		{
																			setGameState(FishGameConstants.POINTER_SELECTED);

																			// setGameState turns off the clam layer's touches
																			// when the clam tool is selected, so switching to
																			// the pointer here turns them back on.
																			if(TankManager.getInstance() != null && TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClamLayer() != null && !TankManager.getInstance().getCurrentTank().getClamLayer().isTouchEnabled())
																			{
																				TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
																			}
																			String tag = (String) v.getTag();
																			TFQuestHandler.getInstance().onQuestButtonClick(tag);
																			loadQuests();
																			if(isNewToolBarShowing())
																			{
																				closeNewToolBar();
																			}
																		}

																	}
																};

	/**
	 * Builds a two-frame looping background from the item's non-cached bitmaps named image1 and
	 * image2, each shown for time ms. start() is posted to the view so it runs after the view is
	 * attached and laid out.
	 */
	protected void startAnimation(View view, StoreVirtualItem virtualItem, String image1, String image2, int time)
	{
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getNonCachedBitmap(virtualItem, image1)), time);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getNonCachedBitmap(virtualItem, image2)), time);
		animation.setOneShot(false);
		view.setBackgroundDrawable(animation);
		final AnimationDrawable finalAnimation = animation;
		view.post(new Runnable()
		{
			public void run()
			{
				finalAnimation.start();
			}
		});

	}

	/**
	 * Like startAnimation, but the frames come from TextureManager's cached bitmaps by name and
	 * the caller chooses oneShot. It returns the drawable so callers can stop it later, as
	 * stopBreedButtonGlow does.
	 */
	public AnimationDrawable startAnimationFromDrawableImages(View view, String image1, String image2, int time, boolean oneShot)
	{
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(image1)), time);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(image2)), time);
		animation.setOneShot(oneShot);
		view.setBackgroundDrawable(animation);
		final AnimationDrawable finalAnimation = animation;
		view.post(new Runnable()
		{
			public void run()
			{
				finalAnimation.start();
			}
		});
		return animation;
	}

	/**
	 * Three-frame variant, used for the circle_glow1 to circle_glow3 glows on the menu, breed and
	 * love buttons.
	 */
	public AnimationDrawable startAnimationFromDrawableImages(View view, String image1, String image2, String image3, int time, boolean oneShot)
	{
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(image1)), time);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(image2)), time);
		animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(image3)), time);
		animation.setOneShot(oneShot);
		view.setBackgroundDrawable(animation);
		final AnimationDrawable finalAnimation = animation;
		view.post(new Runnable()
		{
			public void run()
			{
				finalAnimation.start();
			}
		});
		return animation;
	}
	
	/**
	 * Picks what the event button opens. 1 means the EventManager event, 2 the breeding event, 3
	 * the training event, 4, 5 or 7 the EventHandler event of that version, and 0 nothing; -3 and
	 * -2 report corrupt training or breeding data. Later checks overwrite earlier ones: an active
	 * training event returns 3, then an available breeding event returns 2, and only then comes
	 * the final EventManager check. For example, with a version-5 event active, no training or
	 * breeding event, and an EventManager event with time left, the value goes from 5 to 1 and 1
	 * is returned. An exception is logged and the value reached so far is returned.
	 */
	public int getEventButtonDecision()
	{
		boolean isEventOneStartedAlreadyStarted;

		int decision = 0;
		try
		{
			// True only when the first-style event is active, has a remaining-time string, and the
			// user already owns its first event fish.
			isEventOneStartedAlreadyStarted = EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null && EventManager.getInstance().haveFirstEventFish() ? true : false;

			TFBreedingEventStoreItem event2 = TFBreedingEventHandler.getInstance().getCurrentEventItem();
			TFTrainingEventHandler event3 = TFTrainingEventHandler.getInstance();

			// The corrupt-data codes can end the method early only when there is neither a
			// training nor a breeding event and EventManager's event is running.
			if ((event3.isEventItemNull() && event2 == null) && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null)
			{
				if (event3.isEventDataCorrupt() == 1 && TFTrainingEventHandler.getInstance().isEventEnable())
					return -3;
				else if (TFBreedingEventHandler.getInstance().isEventDataCorrupt())
					return -2;
				else
					decision = 0;
			}
			else if (isEventOneStartedAlreadyStarted)
			{
				decision = 1;
			}
			else if (TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS)
			{
				decision = 2;
			}
			else if (event3.getTutotialState() != -1 && event3.getTutotialState() != 1)
			{
				if (event3.isTrainingEventActive())
				{
					decision = 3;
				}
			}
			
			// The three EventHandler version checks run whatever the branches above decided, and
			// each one overwrites the value.
			if(EventHandler.getInstance() != null && (EventHandler.getInstance().getEventVersion() == 4) && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				decision = 4;
			}
			
			if(EventHandler.getInstance() != null && (EventHandler.getInstance().getEventVersion() == 5) && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				decision = 5;
				
			}
			
			if(EventHandler.getInstance() != null && (EventHandler.getInstance().getEventVersion() == 7) && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				decision = 7;
				
			}
			
			// An active training event outranks everything above and returns at once.
			if (event3.isTrainingEventActive())
			{
				decision = 3;
				return decision;
			}
			if (TFBreedingEventHandler.getInstance().isEventAvailableWithVItem(event2))
			{
				decision = 2;
				return decision;
			}
			
			if (EventManager.getInstance().getEventTimeRemainingString() != null && EventManager.getInstance().isEventActive())
			{
				decision = 1;
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty",e);
		}
		return decision;

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Starts a new BlinkingUpdateThread only while a version-5 event is active for the user's
	 * level at the current game time. Each call starts another thread and replaces the reference
	 * in the field.
	 */
	public void startBlinkingCountThread()
	{	
		if (EventHandler.getInstance() != null)
		{
			if (EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) &&
					(EventHandler.getInstance().getEventVersion() == 5))
			{
				blinkingUpdateThread = new BlinkingUpdateThread();
				blinkingUpdateThread.start();
			}
		}
	}
	
	/**
	 * Recounts cages whose breeding is finished and shows the total in breedCountTextView. The
	 * text view doubles as the counter: each increment parses its text, adds one and writes it
	 * back. Regular cages are counted first, then mystery cages, with the same rules. Status 705
	 * counts at once. Status 704 counts at once when its breed item is not found or its time is
	 * already up; otherwise a one-shot CountDownTimer adds one when the remaining time runs out.
	 */
	public void setBreedCount()
	{

		// Timers from an earlier call are cancelled first, so they cannot add to the count that is
		// reset to "0" below.
		if (breedCountTimers == null)
		{
			breedCountTimers = new ArrayList<CountDownTimer>();
		}
		else
		{
			for (int i = 0, j = breedCountTimers.size(); i < j; i++)
			{
				breedCountTimers.get(i).cancel();
			}
		}

		breedCountTextView.setText("0");
		// When populateAllCages returns null, both cage lists and the visibility update are
		// skipped.
		ArrayList<BreedingTank> breedingTanks = TapFishDataHelper.getInstance().populateAllCages();
		if (breedingTanks != null)
		{
			for (int i = 0, j = breedingTanks.size(); i < j; i++)
			{
				final BreedingTank currentBT = breedingTanks.get(i);
				int currentBTAviaryStatus = currentBT.getAviaryStatus();
				if (currentBTAviaryStatus == 705)
				{
					CharSequence textViewText = breedCountTextView.getText();
					if (textViewText != null)
					{
						int breedCount = Integer.parseInt(textViewText.toString());
						breedCount++;
						breedCountTextView.setText(breedCount + "");
					}
				}
				else if (currentBTAviaryStatus == 704)
				{
					// The result item is looked up with store id 2, category id 0, and the cage's
					// fish-3 id as the virtual item id.
					final short sId = 2;
					final short cId = 0;
					final short vId = TapFishUtil.parseShort(currentBT.getFish3Id());
					StoreVirtualItem breedItem = TapFishUtil.getVirtualItem(sId, cId, vId);
					if (breedItem != null)
					{
						long startTime = currentBT.getTime();
						// Stays 0 when either parent item is missing. The remaining time is then
						// zero or negative, as long as the start time is not in the future, so the
						// cage counts as done.
						long timeBetweenBreed = 0;
						if (currentBT.getFish1Item() != null && currentBT.getFish2Item() != null)
						{
							int time1 = currentBT.getFish1Item().getTimeToBreed();
							int time2 = currentBT.getFish2Item().getTimeToBreed();
							timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
						}
						// Times are in seconds, and the remaining seconds are turned into
						// milliseconds. For example, start 1000, now 1600 and breeding time 900
						// give 900 - 600 = 300 s, so the timer is 300000 ms.
						long difference = GameTimeUtil.getInstance().getCurrentTime() - startTime;
						difference = (timeBetweenBreed - difference) * 1000;
						if (difference > 0)
						{
							// Duration and interval are equal, so onTick runs once at the start
							// and onFinish does the counting.
							CountDownTimer newTimer = new CountDownTimer(difference, difference)
							{

								public void onTick(long millisUntilFinished)
								{
									// this is call once
								}

								public void onFinish()
								{
									CharSequence textViewText = breedCountTextView.getText();
									if (textViewText != null)
									{
										int breedCount = Integer.parseInt(textViewText.toString());
										breedCount++;
										breedCountTextView.setText(breedCount + "");
									}

								}
							};// end of timer class.
							newTimer.start();
							breedCountTimers.add(newTimer);
						}
						else
						{
							CharSequence textViewText = breedCountTextView.getText();
							if (textViewText != null)
							{
								int breedCount = Integer.parseInt(textViewText.toString());
								breedCount++;
								breedCountTextView.setText(breedCount + "");
							}
						}
					}
					else
					{
						CharSequence textViewText = breedCountTextView.getText();
						if (textViewText != null)
						{
							int breedCount = Integer.parseInt(textViewText.toString());
							breedCount++;
							breedCountTextView.setText(breedCount + "");
						}
					}

				}
			}
			// The regular list is cleared and the reference is reused for the mystery cages.
			breedingTanks.clear();
			breedingTanks = TapFishDataHelper.getInstance().populateAllMysteryCages();
			for (int i = 0, j = breedingTanks.size(); i < j; i++)
			{
				final BreedingTank currentBT = breedingTanks.get(i);
				int currentBTAviaryStatus = currentBT.getAviaryStatus();
				if (currentBTAviaryStatus == 705)
				{
					CharSequence textViewText = breedCountTextView.getText();
					if (textViewText != null)
					{
						int breedCount = Integer.parseInt(textViewText.toString());
						breedCount++;
						breedCountTextView.setText(breedCount + "");
					}
				}
				else if (currentBTAviaryStatus == 704)
				{
					final short sId = 2;
					final short cId = 0;
					final short vId = TapFishUtil.parseShort(currentBT.getFish3Id());
					StoreVirtualItem breedItem = TapFishUtil.getVirtualItem(sId, cId, vId);
					if (breedItem != null)
					{
						long startTime = currentBT.getTime();
						long timeBetweenBreed = 0;
						if (currentBT.getFish1Item() != null && currentBT.getFish2Item() != null)
						{
							int time1 = currentBT.getFish1Item().getTimeToBreed();
							int time2 = currentBT.getFish2Item().getTimeToBreed();
							timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
						}
						long difference = GameTimeUtil.getInstance().getCurrentTime() - startTime;
						difference = (timeBetweenBreed - difference) * 1000;
						if (difference > 0)
						{
							CountDownTimer newTimer = new CountDownTimer(difference, difference)
							{

								public void onTick(long millisUntilFinished)
								{
									// this is call once
								}

								public void onFinish()
								{
									CharSequence textViewText = breedCountTextView.getText();
									if (textViewText != null)
									{
										int breedCount = Integer.parseInt(textViewText.toString());
										breedCount++;
										breedCountTextView.setText(breedCount + "");
									}

								}
							};// end of timer class.
							newTimer.start();
							breedCountTimers.add(newTimer);
						}
						else
						{
							CharSequence textViewText = breedCountTextView.getText();
							if (textViewText != null)
							{
								int breedCount = Integer.parseInt(textViewText.toString());
								breedCount++;
								breedCountTextView.setText(breedCount + "");
							}
						}
					}
					else
					{
						CharSequence textViewText = breedCountTextView.getText();
						if (textViewText != null)
						{
							int breedCount = Integer.parseInt(textViewText.toString());
							breedCount++;
							breedCountTextView.setText(breedCount + "");
						}
					}

				}
			}
			// Visibility reflects the count at this moment only. Timers that finish later change
			// the text but not the visibility.
			CharSequence textViewText = breedCountTextView.getText();
			if (textViewText != null)
			{
				if (breedCountTextView.getText().equals("0"))
				{
					breedCountTextView.setVisibility(View.GONE);
				}
				else
				{
					breedCountTextView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	protected void resetState()
	{
		TransparentDialog.getInstance().hide();
		TapFishAbout.getInstance().resetOptions();
	}

	/**
	 * Re-applies the tank saved as live wallpaper (SELECTED_WALLPAPER_ID, default tank 1), found
	 * by id in the current tank list. It is skipped while a neighbour is shown, while the home
	 * tank is loading, or while a game restore is pending. If no tank matches the id nothing
	 * happens, and any exception is only logged.
	 */
	protected void checkForLiveWallpaperUpdate()
	{
		try
		{
			if (!SocialManager.getInstance().neighborShowing && !TankManager.getInstance().m_loadHome && !getActivity().restoreGame)
			{
				int tankID = TFPreferencesManager.getDefaultSharedPreferences().getInteger("SELECTED_WALLPAPER_ID", 1);
				if (TankManager.getInstance().m_gameTanks != null)
				{
					for (Tank tank : TankManager.getInstance().m_gameTanks)
					{
						if (tank.getTankId() == tankID)
						{
							LiveWallpaperUtil.setCurrentTankAsLiveWallpaper(BaseActivity.getContext(), tank);
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty", e);
		}
	}

	/**
	 * Shows a banner only while a neighbour visit is showing or in progress, and only when
	 * ADMOB_STATUS is true and BUY_ADS_FLAG is false; otherwise, during a visit, the ad area is
	 * hidden. Outside a visit the method changes nothing. Each call creates a new ad view and adds
	 * it to adRelativeLayout, so removeAds or SplashCounter must clear it.
	 */
	public void displayAd()
	{
		if (SocialManager.getInstance().neighborShowing || SocialManager.getInstance().neighborInProgress)
		{
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			if (prefs.getBoolean("ADMOB_STATUS", false) && !prefs.getBoolean("BUY_ADS_FLAG", false))
			{
				adView = new MobclixMMABannerXLAdView(BaseActivity.getContext());
				adRelativeLayout.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
				adView.getAd();
				adRelativeLayout.addView(adView);
				// The counter limits how long the banner stays up; its onFinish cancels the ad and
				// empties the layout.
				if (splashCounter != null)
				{
					splashCounter.start();
				}
			}
			else
			{
				adRelativeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the user and the tanks, then the selected tank. It then adds the coins, XP and bucks
	 * saved in the NEIGHBOR_* preferences and zeroes those preferences, so the same earnings are
	 * applied only once. The first run logs all events and clears isFirstRun; later runs read the
	 * local events file instead. It ends with the pointer tool selected and the bubble fish
	 * loaded.
	 */
	protected void buildGameView()
	{
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		TankManager.getInstance().m_loadingFirstTime = true;
		TankManager.getInstance().m_showDeadFishes = true;
		UserManager.getInstance().loadUser();
		TankManager.getInstance().loadTanks();
		if (prefs.getBoolean("isFirstRun", true))
		{
			GVSEventLogHandler.logAllEvents();
			prefs.putBoolean("isFirstRun", false);
		}
		else
		{
			GVSEventLogHandler.readLoacalEventsFile();
		}
		TankManager.getInstance().loadThisTank(TankManager.getInstance().getSelectedTankID());
		UserManager.getInstance().updateGameCoins(prefs.getInteger("NEIGHBOR_COINS", 0));
		UserManager.getInstance().updateGameXps(prefs.getInteger("NEIGHBOR_XPS", 0));
		UserManager.getInstance().updateGameBucks(prefs.getInteger("NEIGHBOR_BUCKS", 0));
		// The user is saved after the neighbour earnings are added. The preference counters are
		// zeroed only after this, so an exception before this point leaves them to be applied on a
		// later call.
		UserManager.getInstance().updateUser();
		GoogleInappUtil.showGiftButton(BaseActivity.getContext());
		BreedManager.getInstance().upgradeBreedingTanks();
		prefs.putInteger("NEIGHBOR_COINS", 0);
		prefs.putInteger("NEIGHBOR_XPS", 0);
		prefs.putInteger("NEIGHBOR_BUCKS", 0);
		getActivity().setGameState(FishGameConstants.POINTER_SELECTED);

		// Super users get a high level account once
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		// A superuser gets a one-time rewrite of user row 1 to level 80 with 17000000 experience,
		// keeping the current currencies and counters. SUPER_USER_ADDED stops it from repeating,
		// and the reload and zero updates afterwards refresh UserManager from the stored row.
		if (resObj != null && resObj.isSuperuser())
		{
			boolean superUserAdded = prefs.getBoolean("SUPER_USER_ADDED", false);
			if (!superUserAdded)
			{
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
		BubbleFishManager.getInstance().loadBubbleZFishes();
	}

	/**
	 * Opens the tank panel with the user's level, coins and bucks; during a visit only the
	 * neighbour controls are disabled. The info progress bar is shown in either case, even when
	 * the panel is already open.
	 */
	protected void tankListButtonClick(View v)
	{
		if (SocialManager.getInstance().neighborShowing)
		{
			DisableNeighborOperations();
		}
		else
		{
			DisableAllOperations();
		}
		findViewById(R.id.progressBarInfo).setVisibility(View.VISIBLE);
		if (!PopUpManager.getInstance().isPannelManagerShowing)
		{
			new PannelManager().show(UserManager.getInstance().level, UserManager.getInstance().gameCoins, UserManager.getInstance().gameBucks);
		}
	}

	protected void tankNameButtonClick(View v)
	{
		DisableAllOperations();
		PopUpManager.getInstance().show(RenameDialogPopup.class, TankManager.getInstance().getCurrentTank());
	}

	protected void tankHappinessButtonClick(View v)
	{
		DisableAllOperations();
		PopUpManager.getInstance().show(HappinessDialogue.class, TankManager.getInstance().getCurrentTank());
	}

	/**
	 * Both currency buttons call the same store helper, passing "bucks" or "coins".
	 */
	protected void bucksButtonClick(View v)
	{
		DisableAllOperations();
		TapFishUtil.showCurrencyStoreAndDownloadGifts("bucks");
	}

	protected void coinsButtonClick(View v)
	{
		DisableAllOperations();
		TapFishUtil.showCurrencyStoreAndDownloadGifts("coins");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the bubble-fish event's free-fish drop timer while a neighbour tank is shown, and
	 * addFreeFishTimerOnHome restarts it on return. Both act only when the active event is version
	 * 5 and is active for the user's level now.
	 */
	public void removeFreeFishTimerForNeighbor()
	{
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
		{
			if (EventHandler.getInstance().getEventVersion() == 5 && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).removeFreeFishTimer();
			}
		}
	}

	/**
	 * Restarts the drop with the event's interval turned from minutes into seconds; for example,
	 * 30 minutes gives 1800.
	 */
	public void addFreeFishTimerOnHome()
	{
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
		{
			if (EventHandler.getInstance().getEventVersion() == 5 && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).DropFreeBubbleFishZ(((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).getFreeFishDropTimeInMin() * 60);
			}
		}

	}

	/**
	 * Restores the home HUD: currency, XP and level views, the quest strip (a collapsed strip
	 * stays collapsed), and the breed and store buttons. It then re-enables all operations and
	 * re-checks the menu glow. Unlike loadQuests, it does not hide the strip when there are no
	 * quests.
	 */
	public void loadHomeIcons()
	{
		toppanelInfo.setClickable(true);

		progressBarTop.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);

		coinsImage.setVisibility(View.VISIBLE);
		bucksImage.setVisibility(View.VISIBLE);
		coinsStatus.setVisibility(View.VISIBLE);
		bucksStatus.setVisibility(View.VISIBLE);
		xpStatus.setVisibility(View.VISIBLE);
		gameLevel.setVisibility(View.VISIBLE);
		xpStatusBackground.setVisibility(View.VISIBLE);
		// Loading quest images on Home.
		ArrayList<String> quests = TFQuestHandler.getInstance().getQuestArrayForUI();
		if (quests != null && quests.size() > 0)
		{
			questListLayout.setVisibility(View.VISIBLE);
			questHideButton.setVisibility(View.VISIBLE);
			if(!isQuestsVisible)
			{
				questHideButton.setTag("0");
				questHideButton.setImageBitmap(TextureManager.getInstance().getBitmap("toparrow_right"));
				questListLayout.setVisibility(View.INVISIBLE);
				isQuestsVisible = true;
			}
		}
		
		if(breedButtonGlowImage!= null)
		{
				breedButtonGlowImage.setVisibility(View.VISIBLE);
		}
		
		breedButton.setVisibility(View.VISIBLE);
		storeOptionButton.setVisibility(View.VISIBLE);
		menuButtonText.setVisibility(View.VISIBLE);
		breedButtonText.setVisibility(View.VISIBLE);
		findViewById(R.id.storeOptionButtonGlowImage).setVisibility(View.VISIBLE);

		gameAviaryName.setClickable(true);
		// The breed counter is shown only when setBreedCount left a non-zero value.
		if(breedCountTextView.getText().equals("0"))
		{
			breedCountTextView.setVisibility(View.GONE);
		}
		else
		{
			breedCountTextView.setVisibility(View.VISIBLE);
		}
		storeOptionButtonLayout.setVisibility(View.VISIBLE);
		
		// A fresh PannelManager instance is used only to reach its add and coinsInfo views and
		// make them visible.
		PannelManager pannelManager = new PannelManager();
		pannelManager.add.setVisibility(View.VISIBLE);
		pannelManager.coinsInfo.setVisibility(View.VISIBLE);
		
		EnableAllOperations();
		checkMenuButtonToGlow();

	}

	/**
	 * Puts the HUD back into home mode after a neighbour visit. It re-enables the currency and
	 * tank controls, hides the home, bookmark and wallpaper buttons, shows the happiness button
	 * and counters, selects the pointer, and restarts the bubble-fish drop timer.
	 */
	public void neighborUnloaded()
	{
		coinsImage.setEnabled(true);
		bucksImage.setEnabled(true);
		gameAviaryName.setEnabled(true);
		lockTank.setEnabled(true);

		homeButton.setVisibility(View.INVISIBLE);
		tankHappinessButton.setVisibility(View.VISIBLE);
		bookmarkButton.setVisibility(View.GONE);
		coinsImage.setVisibility(View.VISIBLE);
		bucksImage.setVisibility(View.VISIBLE);
		coinsStatus.setVisibility(View.VISIBLE);
		bucksStatus.setVisibility(View.VISIBLE);
		xpStatus.setVisibility(View.VISIBLE);
		gameLevel.setVisibility(View.VISIBLE);
		wallpaperBtn.setVisibility(View.GONE);
		PannelManager pannelManager = new PannelManager();
		pannelManager.add.setVisibility(View.VISIBLE);
		pannelManager.coinsInfo.setVisibility(View.VISIBLE);

		xpStatusBackground.setVisibility(View.VISIBLE);
		progressBarTop.setVisibility(View.VISIBLE);
		getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		addFreeFishTimerOnHome();

	}

	/**
	 * Shows the superuser and QA badges from the connect response. Both are cleared first so an
	 * account without these roles loses them. Only the QA badge becomes clickable, handled by this
	 * activity's onClick.
	 */
	protected void setUserMode()
	{
		superUserView.setImageBitmap(null);
		qaUserView.setImageBitmap(null);
		qaUserView.setOnClickListener(null);
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		if (resObj != null)
		{
			if (resObj.isSuperuser())
				superUserView.setImageBitmap(TextureManager.getInstance().getBitmap("superuser"));
			if (resObj.isQAuser())
			{
				qaUserView.setImageBitmap(TextureManager.getInstance().getBitmap("qauser"));
				qaUserView.setOnClickListener(this);
			}

		}
	}

	/**
	 * Asks the server for the friend list of the current user's name, and
	 * TapFishGetFriendListNotificationListener stores the result. userInformation must already be
	 * set, as UserDetailsResponseListner.onSuccess does before calling this.
	 */
	public void getFriendListFromServer()
	{
		Friend GapiFriend = new Friend();
		GapiFriend.getFriends(new TapFishGetFriendListNotificationListener(), UserManager.getInstance().userInformation.name);
	}

	/**
	 * Result handler for the user-details request. Cancel and both kinds of failure fall back to
	 * useDummyUserDetails, so userInformation is still filled in.
	 */
	public class UserDetailsResponseListner implements GetUserNotificationListener
	{

		public void onCancel()
		{
			useDummyUserDetails();
		}

		public void onFailure(String error)
		{

			useDummyUserDetails();
		}

		public void onNetworkFailure(String error)
		{
			useDummyUserDetails();
		}

		@Override
		public void onSuccess(FriendConfig friend)
		{
			// A null result leaves userInformation unchanged and skips the friend fetch.
			if (friend != null)
			{
				UserManager.getInstance().userInformation = new FriendDB();
				UserManager.getInstance().userInformation.name = friend.getUsername();
				UserManager.getInstance().userInformation.udid = GapiConfig.getInstance().udid;
				UserManager.getInstance().userInformation.skin = GapiConfig.getInstance().game;

				UserManager.getInstance().userInformation.email = friend.getEmail();

				TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
				// The name is cached so useDummyUserDetails can reuse it when a later request
				// fails.
				prefs.putString("userSocialName", UserManager.getInstance().userInformation.name);

				getFriendListFromServer();

				// While a timed event is running, the user's current leaderboard score is
				// submitted again under the new name, with the event version as a string and the
				// event item id.
				if (EventHandler.getInstance() != null)
				{
					Event activeEvent = EventHandler.getInstance().getActiveEvent();
					boolean decision = EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());;
					if (activeEvent != null && decision)
					{
						IStoreItemModel vi = activeEvent.getEventVirtualItem();
						if (vi != null)
						{
							// Send the user's score and name to the event leaderboard
							String eventID = vi.getId();
							int eventVersion = activeEvent.getEventVersion();
							if (Gapi.getInstance().getLeaderBoard() != null)
							{
								LeaderBoardCurrentUserModel userModel = Gapi.getInstance().getLeaderBoard().getCurrentUserDetails();
								if (userModel != null)
								{
									if(UserManager.getInstance().userInformation != null)
										userModel.setName(UserManager.getInstance().userInformation.name);
									Gapi.getInstance().getLeaderBoard().insertPlayer((int) userModel.getScore(), userModel.getName(), GameTimeUtil.getInstance().getCurrentTime(), String.valueOf(eventVersion), eventID);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills userInformation from the cached userSocialName, or from the device udid when the cache
	 * is empty, so later readers always find a name.
	 */
	protected void useDummyUserDetails()
	{
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		UserManager.getInstance().userInformation = new FriendDB();
		UserManager.getInstance().userInformation.name = prefs.getString("userSocialName", "");

		if (UserManager.getInstance().userInformation.name == null || UserManager.getInstance().userInformation.name.equals(""))
		{
			UserManager.getInstance().userInformation.name = GapiConfig.getInstance().udid;
		}
		UserManager.getInstance().userInformation.udid = GapiConfig.getInstance().udid;
		UserManager.getInstance().userInformation.skin = GapiConfig.getInstance().game;
	}

	/**
	 * One-shot timer behind the rate prompt. When it fires on the game activity, the prompt shows
	 * unless an event tutorial is running, and in that case nothing is rescheduled. On any other
	 * activity it re-arms through checkForRateUs5StarMessage.
	 */
	protected class RateGameCounter extends CountDownTimer
	{

		public RateGameCounter(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public void onFinish()
		{
			if (BaseActivity.getContext() instanceof TapFishBaseActivity)
			{
				if (!eventManager.isTutorialInProgress())
				{
					showRateUs5StartMessage();
				}

			}
			else
			{
				checkForRateUs5StarMessage();
			}
		}

		public void onTick(long millisUntilFinished)
		{
		}
	}

	public void checkForRateUs5StarMessage()
	{
		try
		{
			// The delay is given in minutes. The interval is set 1000 ms longer than the duration,
			// so no tick fires and only onFinish matters. For example, 30 minutes gives 1800000 ms
			// with an interval of 1801000. A missing response object throws here and is logged.
			if (GapiConfig.getInstance().responseObject.isRateGameEnabled() && UserManager.getInstance().level >= GapiConfig.getInstance().responseObject.getRateGameLevel())
			{
				int timeDelayToRetry = GapiConfig.getInstance().responseObject.getRateGameNotificationTimeDelay();
				RateGameCounter counter = new RateGameCounter((timeDelayToRetry * 60 * 1000), (timeDelayToRetry * 60 * 1000 + 1000));
				counter.start();
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty", e);
		}
	}

	/**
	 * Reports currency credited during connect, read from four preference counters. Each counter
	 * is reset to 0 once handled, so it is reported only once. Purchases show a thank-you bubble
	 * each. Purchased and offer coins are also logged as coins-collected quest actions. Any offer
	 * currency opens one OfferWallPopUp showing both amounts.
	 */
	protected void showCurrencyAddedMsg()
	{
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();

		long bucksAdded = prefs.getLong("INAPP_BUCKS_ADDED_ON_CONNECT", 0);
		long coinsAdded = prefs.getLong("INAPP_COINS_ADDED_ON_CONNECT", 0);

		long offerBucks = prefs.getLong("OFFERS_BUCKS_ADDED_ON_CONNECT", 0);
		long offerCoins = prefs.getLong("OFFERS_COINS_ADDED_ON_CONNECT", 0);

		if (bucksAdded > 0)
		{
			TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + bucksAdded + " " + GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"));
			prefs.putLong("INAPP_BUCKS_ADDED_ON_CONNECT", 0);
		}

		if (coinsAdded > 0)
		{
			TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + coinsAdded + " " + GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"));
			prefs.putLong("INAPP_COINS_ADDED_ON_CONNECT", 0);

			String info = "" + coinsAdded;
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected, info);
		}

		boolean offerCurrencyAwarded = false;
		if (offerBucks > 0)
		{
			offerCurrencyAwarded = true;
			prefs.putLong("OFFERS_BUCKS_ADDED_ON_CONNECT", 0);
		}

		if (offerCoins > 0)
		{

			String info = "" + offerCoins;
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected, info);
			offerCurrencyAwarded = true;

			prefs.putLong("OFFERS_COINS_ADDED_ON_CONNECT", 0);

		}

		if (offerCurrencyAwarded)
		{
			OfferWallPopUp offerWalltUp = new OfferWallPopUp();
			// Both amounts are passed even when one is zero; the local copies keep the values read
			// before the preferences were reset.
			offerWalltUp.show(offerBucks, offerCoins);
		}
	}

	/**
	 * Shows the localised expiry-gifting text with a single OK button. Literal backslash-n pairs
	 * in the resource become real line breaks; replaceAll takes a regex, so four backslashes in
	 * the source match one in the text. A missing resource passes a null message to DialogManager.
	 */
	protected void showEventExpiryMessage()
	{
		String expiryMessage = null;
		if(GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null)
		{
			expiryMessage = GapiConfig.getInstance().languageResourcesHashMap.get("event_expiry_gifting_message");
		}
		if(expiryMessage != null)
		{
			expiryMessage = expiryMessage.replaceAll("\\\\n","\n");
		}
		DialogManager.getInstance().show(expiryMessage, null , "OK", null, true, false, new DialogNotificationAdapter()
		{
			public void onOk()
			{
				DialogManager.getInstance().hide();
			}
			
			@Override
			public void onDismiss()
			{
				super.onDismiss();
			}
			
		});
	}
	
	
	/**
	 * Shows the 5-star prompt only when USER_HAS_RATED_5_STARS is not set, rating is enabled, the
	 * user has reached the rating level, and the configured store link passes validateUrl.
	 * Choosing Rate without internet shows a connection error; with internet it saves the rated
	 * flag and opens the link. Dismissing without OK re-arms the counter through
	 * checkForRateUs5StarMessage, so the prompt comes back after the configured delay.
	 */
	protected void showRateUs5StartMessage()
	{
		try
		{
			boolean userHasRatedGame = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("USER_HAS_RATED_5_STARS", false);
			if (!userHasRatedGame)
			{
				GapiConfig gapiConfig = GapiConfig.getInstance();
				if (gapiConfig.responseObject.isRateGameEnabled()
						&& UserManager.getInstance().level >= gapiConfig.responseObject
								.getRateGameLevel())
				{
					String rateAppMessage = GapiConfig.getInstance()
							.getMsgById("df_rate_app_message");
					// An empty or missing server text falls back to the built-in message.
					if (rateAppMessage == null || rateAppMessage.equals(""))
					{
						rateAppMessage = "Enjoying DreamFish? Please rate us with 5 Stars in the Android Market! Thanks for supporting!";
					}
					
					final String marketUrl = gapiConfig.responseObject.getRateGameLink(); 
					boolean validUrl = TapFishUtil.validateUrl(marketUrl); 
					if(validUrl)
					{
						DialogManager.getInstance().show(rateAppMessage, "", "Rate", "Cancel", true, true, new DialogNotificationListener()
						{
							public void onOk()
							{
								DialogManager.getInstance().hide();
								
								if (TapFishUtil.isConnectedToInternet() == false)
								{
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, new DialogNotificationListener()
									{
										public void onOk()
										{
											DialogManager.getInstance().hide();
										}

										public void onDismiss()
										{
										}

										public void onCancel()
										{
										}

										@Override
										public void onClose() {
											
										}
									});
								}
								else
								{
									// The flag is saved before the link opens, so this method will
									// not prompt again even if the user leaves the store without
									// rating.
									TFPreferencesManager.getDefaultSharedPreferences().putBoolean("USER_HAS_RATED_5_STARS", true);
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
									TapFishBaseActivity.getActivity().startActivity(intent);
								}
							}
	
							public void onDismiss()
							{
								if(!DialogManager.getInstance().isOkPressed)
									checkForRateUs5StarMessage();
							}
	
							public void onCancel()
							{
								DialogManager.getInstance().hide();
							}
							public void onClose()
							{
								DialogManager.getInstance().hide();
							}
						});
					}
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty",e);
		}
	}

	/**
	 * Disables the HUD buttons reachable during a neighbour visit and marks a popup as open in
	 * PopUpManager.
	 */
	public void DisableNeighborOperations()
	{
		settingsButton.setEnabled(false);
		breedButton.setEnabled(false);
		storeOptionButton.setEnabled(false);
		homeButton.setEnabled(false);
		tankHappinessButton.setEnabled(false);
		bookmarkButton.setEnabled(false);
		toppanelInfo.setEnabled(false);
		toppanelInfo.setClickable(false);
		coinsImage.setEnabled(false);
		bucksImage.setEnabled(false);
		lockTank.setEnabled(false);
		hudBarSlideButton.setEnabled(false);
		PopUpManager.getInstance().isPopupOpened = true;
	}

	/**
	 * Undoes DisableNeighborOperations except for the coins, bucks, lock and happiness buttons,
	 * which stay disabled; neighborUnloaded re-enables the first three. It also enables the
	 * tool-bar button.
	 */
	public void EnableNeighborOperations()
	{
		settingsButton.setEnabled(true);
		breedButton.setEnabled(true);
		storeOptionButton.setEnabled(true);
		homeButton.setEnabled(true);
		bookmarkButton.setEnabled(true);
		toppanelInfo.setEnabled(true);
		toppanelInfo.setClickable(true);
		hudBarSlideButton.setEnabled(true);
		newToolBarOptionButton.setEnabled(true);
		PopUpManager.getInstance().isPopupOpened = false;
	}

	/**
	 * Ad listener callbacks: no keywords or query are supplied, and load and click events are
	 * ignored.
	 */
	@Override
	public String keywords()
	{
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView adView)
	{
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string)
	{
	}

	@Override
	public void onFailedLoad(MobclixAdView adView, int errorCode)
	{
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode)
	{
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adView)
	{
	}

	@Override
	public String query()
	{
		return null;
	}

	/**
	 * Closes an item view opened from the tool if one is showing, and always returns the tool to
	 * the pointer.
	 */
	protected void defaultViButtonClick(View v)
	{
		if (StoreController.getInstance().viShowing)
		{
			StoreController.getInstance().viShowing = false;
			isFishEggOpenedFromTool = false;
			toggleDefaultStoreButton(false);
		}
		getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
	}

	public void toggleDefaultStoreButton(boolean visibility)
	{
		viDefaultStore.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads the saved connectServer preference into GapiConfig, keeping the current base URL when
	 * none is saved, then lets the user edit it. Save writes only the preference.
	 */
	protected void changeServerUrlButtonClick(View v)
	{
		GapiConfig.getInstance().setM_TapFish_Base_URL(TFPreferencesManager.getDefaultSharedPreferences().getString("connectServer", GapiConfig.getInstance().getM_TapFish_Base_URL()));
		PopUpManager.getInstance().show(FreeInputDialogPopup.class, "Enter new connect url:-", GapiConfig.getInstance().getM_TapFish_Base_URL(), "Save", "Cancel", true, true, new InputDialogNotificationListener()
		{
			@Override
			public void onOk(String inputText)
			{
				PopUpManager.getInstance().hide(FreeInputDialogPopup.class);
				TFPreferencesManager.getDefaultSharedPreferences().putString("connectServer", inputText);
			}

			@Override
			public void onDismiss(String inputText)
			{

			}

			@Override
			public void onCancel(String inputText)
			{
				PopUpManager.getInstance().hide(FreeInputDialogPopup.class);
			}
		});
	}

	/**
	 * Asks whether to use the current tank as live wallpaper. The work happens in onDismiss, which
	 * checks DialogManager.isOkPressed, so it runs after the dialog closes; onOk only hides the
	 * dialog. HUD controls are re-enabled in onDismiss for both answers.
	 */
	public void wallpaperButtonClick(View v)
	{
		DisableAllOperations();
		DialogManager.getInstance().show("Do you want to set this tank as Live Wallpaper?", "", "Yes", "No", true, true, new DialogNotificationListener()
		{
			public void onOk()
			{
				DialogManager.getInstance().hide();
			}

			public void onDismiss()
			{
				try
				{
					if (DialogManager.getInstance().isOkPressed)
					{
						LiveWallpaperUtil.setCurrentTankAsLiveWallpaper(BaseActivity.getContext(), TankManager.getInstance().getCurrentTank());
						FlurryHandler.logFlurryEventLiveWallpaperSet();
						TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
						// The tank id is saved so checkForLiveWallpaperUpdate can re-apply the
						// same tank later.
						prefs.putInteger("SELECTED_WALLPAPER_ID", TankManager.getInstance().getCurrentTank().getTankId());

						// If our wallpaper is already active just confirm, otherwise open the live wallpaper chooser
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(BaseActivity.getContext());
						// When this app's wallpaper service is already the active wallpaper, only
						// a confirmation is shown. Otherwise the system live-wallpaper chooser
						// opens, if the device has one, and its result comes back with
						// WALLPAPER_REQUEST_CODE.
						if (wallpaperManager != null && wallpaperManager.getWallpaperInfo() != null && wallpaperManager.getWallpaperInfo().getPackageName() != null && wallpaperManager.getWallpaperInfo().getPackageName().equalsIgnoreCase(BaseActivity.getContext().getPackageName()))
						{
							DialogManager.getInstance().show("Your tank has been set as Live Wallpaper.", "", "Ok", "", true, false, new DialogNotificationListener()
							{
								public void onOk()
								{
									DialogManager.getInstance().hide();
								}

								public void onDismiss()
								{
								}

								public void onCancel()
								{
								}

								public void onClose()
								{
								}
							});
						}
						else if (TapFishUtil.isIntentAvailable("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"))
						{
							Intent intent = new Intent();
							intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
							startActivityForResult(intent, FishGameConstants.WALLPAPER_REQUEST_CODE);
						}
					}
				}
				catch (Exception e)
				{
					GapiLog.e("TapFishBaseActivty", e);
				}
				if (SocialManager.getInstance().neighborShowing)
				{
					EnableNeighborOperations();
				}
				else
				{
					EnableAllOperations();
				}
			}

			public void onCancel()
			{
				DialogManager.getInstance().hide();
			}

			public void onClose()
			{
			}
		});
	}

	/**
	 * Flashes a counter green for a reward, or red otherwise, alternating with white every 300 ms
	 * for 1.8 s and ending on white. It only runs while the HUD bar is shown. The coin and buck
	 * animation flags in AnimationsManager are cleared first.
	 */
	public void BlinkText(Boolean isRewarded, TextView text)
	{
		if (isHudbarVisible())
		{
			AnimationsManager.isCoinsAnim = false;
			AnimationsManager.isBuckAnim = false;
			long millisInFuture = 1800;
			long countDownInterval = 300;
			(new BlinkTextTimer(millisInFuture, countDownInterval, text, isRewarded)).start();
		}
	}

	/**
	 * color records which colour was set last (0 for white, 1 for green or red), so each tick
	 * flips it. About six ticks fit into 1800 ms at 300 ms each.
	 */
	protected class BlinkTextTimer extends CountDownTimer
	{

		protected TextView	text		= null;
		protected boolean	isRewarded	= false;
		protected byte		color		= 0;

		public BlinkTextTimer(long millisInFuture, long countDownInterval, TextView text, boolean isRewarded)
		{
			super(millisInFuture, countDownInterval);
			this.text = text;
			this.isRewarded = isRewarded;
		}

		public void onFinish()
		{
			text.setTextColor(Color.WHITE);
		}

		public void onTick(long millisUntilFinished)
		{
			if (isRewarded)
			{
				if (color == 0)
				{
					text.setTextColor(Color.GREEN);
					color = 1;
				}
				else
				{
					text.setTextColor(Color.WHITE);
					color = 0;
				}
			}
			else
			{
				if (color == 0)
				{
					text.setTextColor(Color.RED);
					color = 1;
				}
				else
				{
					text.setTextColor(Color.WHITE);
					color = 0;
				}
			}
		}
	}

	/**
	 * Any visibility other than GONE counts as showing, including INVISIBLE. A missing slider
	 * layout also reports true, which leads newToolBarOptionButtonClick to call closeNewToolBar.
	 */
	public boolean isNewToolBarShowing()
	{
		if(sliderRelativeLayout == null || sliderRelativeLayout.getVisibility() != View.GONE)
			return true;
		else
			return false;
		
	}

	public boolean isLargeScreen()
	{
		return false;
	}
	/**
	 * Toggles the tool slider. Opening shows the slider and its buttons, then runs two chained
	 * vertical slides: from one parent height below to a tenth above its place, then from a tenth
	 * above back to its place, which gives a small overshoot. During a neighbour visit the love
	 * and fish-egg tools are hidden. During the tutorial, the tutorial controller is told when the
	 * second slide ends, with the fish-egg button passed in params.
	 */
	public void newToolBarOptionButtonClick(View v)
	{

			if (!isNewToolBarShowing())
			{
				TranslateAnimation animation =  outToTopAnimation(1.0f,-0.1f, 300);
				sliderRelativeLayout.bringToFront();
				backgroundNewToolBarOptionButton.setBackgroundResource(R.drawable.tfslider_bubble_down_arrow);
				sliderRelativeLayout.setVisibility(View.VISIBLE);
				pointerSlideButton.setVisibility(View.VISIBLE);
				foodSlideButton.setVisibility(View.VISIBLE);
				fishEggSlideButton.setVisibility(View.VISIBLE);
				loveSlideButton.setVisibility(View.VISIBLE);
				cleanSlideButton.setVisibility(View.VISIBLE);
				
				loveSlideTextView.setVisibility(View.VISIBLE);
				fishEggSlideTextView.setVisibility(View.VISIBLE);
				if(EventHandler.getInstance() != null)
				{
					Event activeEvent = EventHandler.getInstance().getActiveEvent();
					if(activeEvent != null)
					{
						// During a bubble-fish event the love tool gets a looping three-frame
						// glow, but only if toolButtonAnimation has already been set.
						if(EventHandler.getInstance().getEventVersion() == 5 && loveButtonLayout!= null)
						{
							if(toolButtonAnimation != null)
							{
								loveButtonAnimation = startAnimationFromDrawableImages(loveButtonLayout, "circle_glow1","circle_glow2","circle_glow3", 500, false);
								loveButtonLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if(SocialManager.getInstance().neighborShowing)
				{
					loveSlideButton.setVisibility(View.GONE);
					fishEggSlideButton.setVisibility(View.GONE);
					loveSlideTextView.setVisibility(View.GONE);
					fishEggSlideTextView.setVisibility(View.GONE);
				}
				// The listener is attached in the same UI-thread pass as startAnimation, before
				// the first frame is drawn, so it still receives the end callback.
				sliderRelativeLayout.startAnimation(animation);
				
					animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation arg0)
					{
					}
					
				   @Override
				   public void onAnimationRepeat(Animation arg0)
				   {
				   }
					
				   @Override
				   public void onAnimationEnd(Animation arg0)
				   {
					   TranslateAnimation animation = inFromTopAnimation(-0.1f,0.0f, 300);
					   if (!TutorialController.getInstance().isTutorialComplete())
					   {
						   animation.setAnimationListener (new Animation.AnimationListener() {
							   @Override
							   public void onAnimationStart (Animation animation) {
							   }
							   @Override
							   public void onAnimationRepeat (Animation animation) {
							   }
							   @Override
							   public void onAnimationEnd (Animation animation) {
								   HashMap<String, Object> params = new HashMap<String, Object>();
								   params.put("FishEggButton", fishEggSlideButton);
								   TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.ToolsSlideOutAnimationComplete, params);
							   }
						   });
					   }
					   sliderRelativeLayout.startAnimation(animation);
				   }
				});
		}
		
		else
		{
			closeNewToolBar();
		}

	}

	/**
	 * Reverse of opening: the slider first rises a tenth of the parent height, then drops to one
	 * parent height below. Only at the end are the slider and its buttons hidden and
	 * toolOptionClicked cleared. The arrow icon switches to up at once.
	 */
	public void closeNewToolBar()
	{
		backgroundNewToolBarOptionButton.setBackgroundResource(R.drawable.tfslider_bubble_up_arrow);
		
		TranslateAnimation animation = outToTopAnimation(0.0f, -0.1f, 300);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				
				TranslateAnimation animation = inFromTopAnimation(-0.1f, 1.0f, 300);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						if (sliderRelativeLayout != null)
							sliderRelativeLayout.setVisibility(View.GONE);
						pointerSlideButton.setVisibility(View.GONE);
						foodSlideButton.setVisibility(View.GONE);
						fishEggSlideButton.setVisibility(View.GONE);
						loveSlideButton.setVisibility(View.GONE);
						cleanSlideButton.setVisibility(View.GONE);						
						toolOptionClicked = false;
					}
				});
				if (sliderRelativeLayout != null)
					sliderRelativeLayout.startAnimation(animation);
			}
		});
		if (sliderRelativeLayout != null)
			sliderRelativeLayout.startAnimation(animation);
	}

	/**
	 * Clears StoreController's feature-button flag before opening the option menu.
	 */
	protected void storeOptionButtonClick(View v)
	{
		StoreController.getInstance().isFeatureButtonClicked = false;
		if (SocialManager.getInstance().neighborShowing)
		{
			DisableNeighborOperations();
		}
		else
		{
			DisableAllOperations();
		}
		OptionMenuPopup.getInstance().show();
	}

	/**
	 * Requests garbage collection and finalisation, logs the menu click, disables items, and then
	 * opens the breeding lab with argument 1.
	 */
	protected void breedButtonClick(View v)
	{
		StoreController.getInstance().isFeatureButtonClicked = false;
		TapFishUtil.callSystemGCAndFinalization();

		if (SocialManager.getInstance().neighborShowing)
		{
			DisableNeighborOperations();
		}
		else
		{
			DisableAllOperations();
		}
		FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.BREED);

		setItemsDisabled();
		BreedingLabDialog.getInstance().show(1);
	}

	/**
	 * Lets the user replace the server address held in the in-memory connect response object.
	 */
	protected void dazzleUrlButtonClick(View v)
	{
		final InputFilter[] FILTER = new InputFilter[1];
		final int maxLength = 100;
		FILTER[0] = new InputFilter.LengthFilter(maxLength);

		PopUpManager.getInstance().show(FreeInputDialogPopup.class, "Enter new dazzle url:-", GapiConfig.getInstance().responseObject.getDazzleServer(), "Change", "Cancel", true, true, new InputDialogNotificationListener()
		{
			@Override
			public void onOk(String inputText)
			{
				PopUpManager.getInstance().hide(FreeInputDialogPopup.class);
				GapiConfig.getInstance().responseObject.setDazzleServer(inputText);
			}

			@Override
			public void onDismiss(String inputText)
			{

			}

			@Override
			public void onCancel(String inputText)
			{
				PopUpManager.getInstance().hide(FreeInputDialogPopup.class);
			}

		});
	}


	public void dailySpinClick(View v)
	{
		StoreController.getInstance().viShowing = false;
		isFishEggOpenedFromTool = false;
		showDailySpinPopup(true);
	}

	/**
	 * Only dive events (version 4) can block input. If the first dive-level row says a monster was
	 * found, the unload flag is cleared and false is returned, so the buttons stay usable.
	 * Otherwise the answer comes from showbuttonDisableMsgDuringUnload, which may also show the
	 * instant-unload prompt.
	 */
	public boolean isUnloadInProgress()
	{
		boolean result = false;
		EventHandler handler = EventHandler.getInstance();
		if(handler != null && handler.getEventVersion() == 4)
		{
			// This is a Dive event, check if the game is in unload state
			EventState eventState = handler.getCurrentEventState();
			if(eventState != null)
			{
				//get the deep dive table
				DeepDiveLevelDetailTable stateTable = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
				if(stateTable != null && !stateTable.isEmpty())
				{
					DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = stateTable.get(0);
					if(tuple != null && tuple.isMonsterFound())
					{
						// this submarine has found a monster, i.e. buttons should not be disabled
						TFDeepDiveManager.setUnloadInProgress(false);
						return result;
					}
				}
			}
			result = showbuttonDisableMsgDuringUnload();
		}
		return result;
	}


	/**
	 * Returns true while the dive event still holds rewards from the current dive. If the event is
	 * also ready to unload and no prompt is open, it asks whether to unload everything at once.
	 * Yes marks the unload as in progress, bulk-unloads and clears the ready flag. All three
	 * handlers clear unloadPopUpShown so the prompt can appear again.
	 */
	protected boolean showbuttonDisableMsgDuringUnload()
	{
		boolean result = false;
		EventHandler handler = EventHandler.getInstance();
		if(handler != null && handler.getEventVersion() == 4)
		{
			DeepDiveEvent activeEvent = (DeepDiveEvent) handler.getActiveEvent();
			if(activeEvent != null && activeEvent.getCurrentDiveRewards() != null && activeEvent.getCurrentDiveRewards().size() > 0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
			// result can only be true when activeEvent is non-null, so isReadyToUnload is only
			// ever called on an existing event.
			if(result && !unloadPopUpShown && activeEvent.isReadyToUnload())
			{
				// i.e show pop up
				unloadPopUpShown = true;
				final DeepDiveEvent activeEventFinal = activeEvent;
				DialogManager.getInstance().show("Buttons disabled during unloading. Would you like to unload all items instantly?", null,"Yes", "No", true, true, new DialogNotificationAdapter()
				{
					public void onOk()
					{
						unloadPopUpShown = false;
						TFDeepDiveManager.setUnloadInProgress(true);
						DialogManager.getInstance().hide();
						// Unload all rewards at once
						UnloadRewards.getInstance().bulkUnload();
						activeEventFinal.setReadyToUnload(false);
					}
					public void onCancel()
					{
						unloadPopUpShown = false;
						DialogManager.getInstance().hide();
					}
					@Override
					public void onDismiss() 
					{
						unloadPopUpShown = false;
					}
				});
			}
		}

		return result;
	}


	/**
	 * Prepares the five-day spin track from preferences and opens it when show is true; nothing
	 * happens before the tutorial is complete. Rewards are stored under "dayN" keys, with "-1"
	 * meaning not drawn yet. Any failure, such as missing or malformed dailySpin JSON in the
	 * custom attributes, is logged and reported in a dialog.
	 */
	public void showDailySpinPopup(boolean show)
	{
		if (TutorialController.getInstance().isTutorialComplete())
		{
			try
			{

				DailySpinUtil.getDailySpinData();
				TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
				DailySpinPopup pop = DailySpinPopup.getInstance();
				int today = DailySpinUtil.getToday();
				String jsonDailyspin = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpin");
				JSONObject dailySpinJson = new JSONObject(jsonDailyspin);
				DailySpinUtil.jsonStringForDailySpin = dailySpinJson;
				// Preference "yup" defaults to true, so a first-time user takes the streak-broken
				// branch and starts again from day 1.
				boolean consectiveness_breaks = pref.getBoolean("yup", true);
				String todayReward = pref.getString(String.format("day%d", today), "-1");
				DailySpinData dsData;

				boolean isRewardValid = DailySpinUtil.isRewardValid(todayReward);
				// Within days 1 to 5 of an unbroken streak, today's reward is drawn once and kept.
				// It is drawn again only when it is missing or fails isRewardValid.
				if (today <= 5 && !consectiveness_breaks)
				{
					if ((todayReward.equals("-1")) || (!isRewardValid))
					{
						dsData = DailySpinUtil.populateDailySpindata(dailySpinJson);
						DailySpinUtil.setDailySpinData(dsData);
						// Virtual-item rewards store their item id and other types store their
						// amount; for example, an amount reward of 500 is saved as its type, an
						// underscore and 500.
						String virtualitemID = (dsData.getType().equals("virtualitem")) ? dsData.getVirtualitemID() : String.valueOf(dsData.getAmount());
						pref.putString(String.format("day%d", today), dsData.getType() + "_" + virtualitemID);
						pref.putString(String.format("infoday%d", today), dsData.getType() + "_" + virtualitemID);
					}
				}
				else if (consectiveness_breaks)
				{
					// After a break, a day-1 reward is drawn only if none exists yet, and days 2
					// to 5 are reset to "-1". The info key is written under today's number, while
					// the reward itself goes to day 1.
					String todayRewardisConsectivnessBreaks = pref.getString(String.format("day%d", 1), "-1");
					if (todayRewardisConsectivnessBreaks.equals("-1"))
					{
						dsData = DailySpinUtil.populateDailySpindata(dailySpinJson);
						DailySpinUtil.setDailySpinData(dsData);
						String virtualitemID = (dsData.getType().equals("virtualitem")) ? dsData.getVirtualitemID() : String.valueOf(dsData.getAmount());
						pref.putString(String.format("infoday%d", today), dsData.getType() + "_" + virtualitemID);
						pref.putString(String.format("day%d", 1), dsData.getType() + "_" + virtualitemID);
						pref.putString(String.format("day%d", 2), "-1");
						pref.putString(String.format("day%d", 3), "-1");
						pref.putString(String.format("day%d", 4), "-1");
						pref.putString(String.format("day%d", 5), "-1");
					}
				}
				// Pushes all five stored rewards into the popup, with days not yet drawn passed as
				// "-1".
				for (int i = 1; i <= 5; i++)
				{
					pop.setDailySpinwithPreference(i, pref.getString(String.format("day%d", i), "-1"));
				}


				// The free fifth-day spin is offered only on day 5 and only when day5 is not the
				// string "null"; every other case shows the Jackpot Spin label.
				if (today == 5)
				{
					if (pref.getString("day5", "-1").equals("null"))
					{
						pop.fifthDaySpinBtn.setText("Jackpot Spin");
						DailySpinPopup.setDay5(false);
					}
					else
					{
						pop.fifthDaySpinBtn.setText("Spin for FREE");
						DailySpinPopup.setDay5(true);
					}
				}
				else
				{
					pop.fifthDaySpinBtn.setText("Jackpot Spin");
					DailySpinPopup.setDay5(false);
				}
				if (show)
				{
					pop.show(today);
				}

			}
			catch (Exception e)
			{
				GapiLog.e("showDailySpinPopup(TapFishBaseActivty)", e);
				GapiLog.e(this.getClass().getName(), e);
				e.printStackTrace();

				DialogManager.getInstance().show("There is some error in DailySpin Data.", "DailySpin Data", "Ok", "", true, false, new DialogNotificationListener()
				{

					public void onOk()
					{
						DialogManager.getInstance().hide();
					}

					public void onDismiss()
					{
						DialogManager.getInstance().hide();
					}

					public void onCancel()
					{
					}

					public void onClose()
					{
					}
				});
			}
		}

	}

	/**
	 * Handles the bookmark-name prompt for the neighbour being visited. An empty name, or one
	 * already used, shows an error through wrongBookmark. A valid name stores a BOOKMARK FriendDB
	 * carrying the neighbour's udid as SocialManager.bookmarkedNeighbor, and hides the bookmark
	 * button.
	 */
	protected InputDialogNotification	bookmarkNotification	= new InputDialogNotification()
													{

														public void onCancel(String inputText)
														{
															PopUpManager.getInstance().hide(InputDialogPopup.class);

														}

														public void onOk(String inputText)
														{
															PopUpManager.getInstance().hide(InputDialogPopup.class);
															if (inputText.equalsIgnoreCase(""))
															{
																DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("please_enter_valid_bookmark"), GapiConfig.getInstance().getMsgById("invalid_bookmark"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, wrongBookmark);
															}
															else if (SocialManager.getInstance().isBookmarkExists(inputText))
															{
																DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("already_user_name"), GapiConfig.getInstance().getMsgById("invalid_bookmark"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, wrongBookmark);
															}
															else
															{
																FriendDB friend = new FriendDB();
																friend.name = inputText;
																friend.udid = SocialManager.getInstance().neighborGameState.getUdid();
																friend.type = "BOOKMARK";
																friend.skin = GapiConfig.getInstance().game;
																SocialManager.getInstance().bookmarkedNeighbor = friend;
																bookmarkButton.setVisibility(View.GONE);

																FlurryHandler.logFlurryEventBookmarkNeihbor(GapiConfig.getInstance().udid, friend.udid, UserManager.getInstance().userInformation.name, friend.name);
															}
														}

													};
	protected DialogNotification wrongBookmark = new DialogNotification() {
		
		@Override
		public void onOk() {
			
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onCancel() {
			
			DialogManager.getInstance().hide();
		}
	};

	protected void bookmarkNeighborClick(View v)
	{
		DisableNeighborOperations();

		PopUpManager.getInstance().show(InputDialogPopup.class, GapiConfig.getInstance().getMsgById("enter_bookmark_name_for_user"), "", GapiConfig.getInstance().getMsgById("ok"), GapiConfig.getInstance().getMsgById("cancel"), true, true, bookmarkNotification, 15);
	}

	/**
	 * Opens the first-style event. Invalid data shows an error whose OK re-enables the HUD, and an
	 * expired event shows an expiry message. When the user has both event fish, an unfinished
	 * tutorial logs the event start once per event id (key "Event " plus the id) and shows intro
	 * screen 1, while a finished tutorial opens the breed reward. Without both fish, intro screen
	 * 6 is shown.
	 */
	public void showEventOneUI()
	{
		StoreController.getInstance().viShowing = false;
		isFishEggOpenedFromTool = false;
		getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		if (!EventManager.getInstance().isEventDataValid())
		{
			DialogManager.getInstance().show("There is some problem in event data. Please check.", "", "Ok", "", true, false, new DialogNotificationAdapter()
			{
				public void onOk()
				{
					EnableAllOperations();
					DialogManager.getInstance().hide();
				}
			});
		}
		else
		{
			if (EventManager.getInstance() != null)
			{
				if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null)
				{
					if (EventManager.getInstance().haveFirstEventFish() && EventManager.getInstance().haveSecondEventFish())
					{
						if (EventManager.getInstance().isEventTutorialDone() == false)
						{
							String eventOneStartClick = "Event " + EventManager.getInstance().getEventData().getId();
							TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
							boolean isEventStarted = prefs.getBoolean(eventOneStartClick, false);
							if (!isEventStarted)
							{
								String eventId = EventManager.getInstance().getEventData().getId();
								String eventName = EventManager.getInstance().getEventData().getEventName();
								prefs.putBoolean(eventOneStartClick, true);
								if (eventId != null && eventName != null)
								{
									FlurryHandler.logFlurryF1BreedingEventStart(eventId, eventName);
								}
							}
							EventIntroScreen tutorialObj = new EventIntroScreen(1);
							if (tutorialObj != null)
							{
								tutorialObj.downloadAllParentFishAndShowTutorial();
							}
						}
						else
						{
							EventBreedReward.getInstance().show();  
						}
					}
					else
					{
						EventIntroScreen tutorialObj = new EventIntroScreen(6);
						if (tutorialObj != null)
						{
							tutorialObj.downloadAllParentFishAndShowTutorial();
						}
					}
				}
				else
				{
					//pop expire msg.
					DialogManager.getInstance().show("Event has expired", "", "Ok", "", true, false, new DialogNotificationAdapter()
					{

						public void onOk()
						{
							DialogManager.getInstance().hide();
						}
					});

				}
			}
		}

	}

	/**
	 * Missing event data shows an error; a running event downloads its parent fish and nets; an
	 * expired event shows a bubble, but only when m_Activity is set.
	 */
	public void showBreedingEventUI()
	{
		StoreController.getInstance().viShowing = false;
		isFishEggOpenedFromTool = false;
		getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		// show Breeding event Popup
		if (TFBreedingEventHandler.getInstance().getCurrentEventItem() == null)
		{
			DialogManager.getInstance().show("There is some problem in Breeding Event data. Please check.", "", "Ok", "", true, false, new DialogNotificationAdapter()
			{
				public void onOk()
				{
					EnableAllOperations();
					DialogManager.getInstance().hide();
				}
			});
		}
		else if (!TFBreedingEventHandler.getInstance().isEventExpiredWithVItem(null))
		{
			TFBreedingEventHandler.getInstance().downloadParentFishAndNets();
		}
		else
		{
			if (m_Activity != null)
			{
				TapFishBubblePopupManager.getInstance().show("The Event is Expired.");
			}
		}
	}

	/**
	 * Clearing the values collection of the timer map removes its entries when it is a standard
	 * java.util map; the scheduler is then killed if there is one.
	 */
	protected void removeTrainingEventTimers()
	{
		if (TFTrainingEventHandler.getInstance() != null)
		{
			if (TFTrainingEventHandler.getInstance().getTimerEvents() != null)
			{
				try
				{
					Collection<TimedEvent> events = TFTrainingEventHandler.getInstance().getTimerEvents().values();
					events.clear();
				}
				catch (Exception e)
				{
					GapiLog.e("Breeding statud", e);
				}
			}
			if (TFTrainingEventHandler.getInstance().getTimedScheduler() != null)
			{
				TFTrainingEventHandler.getInstance().killTimedScheduler();
			}
		}
	}

	/**
	 * Only decisions 1, 2 and -2 open a screen here. Corrupt breeding data (-2) still goes to
	 * showBreedingEventUI, which reports missing data itself. Any other decision does nothing.
	 */
	public void showEventUI()
	{
		int decision = getEventButtonDecision();
		if (decision == 1)
		{
			showEventOneUI();
		}
		else if (decision == 2 || decision == -2)
		{
			showBreedingEventUI();
		}

	}

	/**
	 * Toggles the background music and its icon, then saves the new state under "music".
	 */
	protected void soundButtonClick(View v)
	{
		if (TapFishSoundManager.getInstance().isMusicOn)
		{
			TapFishSoundManager.getInstance().stopBackgroundMusic();
			toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicoff"));
			TapFishSoundManager.getInstance().isMusicOn = false;
		}
		else
		{
			TapFishSoundManager.getInstance().playBackgroundMusic(R.raw.bubbles);
			toppanelMusic.setImageBitmap(TextureManager.getInstance().getBitmap("toppanel_musicon"));
			TapFishSoundManager.getInstance().isMusicOn = true;
		}
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		prefs.putBoolean("music", TapFishSoundManager.getInstance().isMusicOn);
	}

	/**
	 * Schedules local reminders for a running dive event. The ticket reminder fires the configured
	 * lead time before the event ends, provided more than that time is left and the user holds a
	 * ticket. For example, 7200 s left with a 30-minute lead (1800 s) fires in 5400 s. The
	 * free-clam reminder fires when the clam drop time runs out, if there are no clams, a clam
	 * timer is running, and this happens before the event ends. For example, a 60-minute drop time
	 * with a timer started 1000 s ago gives 3600 - 1000 = 2600 s.
	 */
	protected void deepDiveEventNotification()
	{
		if(DeepDiveEventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 && !DeepDiveEventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
		{
			DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

			if(activeEvent != null)
			{
				long deepDiveEventEndTime = activeEvent.getEndTime();
				int totalContainedTickets = activeEvent.getNumberOfTickets();

				long remainingTimeInEventExpire = deepDiveEventEndTime - GameTimeUtil.getInstance().getCurrentTime();		
				int timeBeforeEventExpire = activeEvent.getTimeBeforeEventExpireNotificationInMin() * 60;

				// Remind about unused submarine tickets before the event expires
				if(remainingTimeInEventExpire - timeBeforeEventExpire > 0)
				{
					remainingTimeInEventExpire = remainingTimeInEventExpire - timeBeforeEventExpire;
					if(totalContainedTickets >= 1)
						TFNotificationManager.getInstance().scheduleAvailSubmarineTicketsNotification(remainingTimeInEventExpire);				
				}
				// Remind when the next free clam is available
				if(activeEvent.getCurrentClams() != null && activeEvent.getCurrentClams().size() == 0 && TankManager.getInstance().getCurrentTank().getFreeClamStartTime() > 0)
				{
					long timeRemainingForNotification = activeEvent.getFreeClamDropTime() * 60 - (GameTimeUtil.getInstance().getCurrentTime() - TankManager.getInstance().getCurrentTank().getFreeClamStartTime());
					// Recomputed because the ticket branch may have already reduced it by the lead
					// time.
					remainingTimeInEventExpire = deepDiveEventEndTime - GameTimeUtil.getInstance().getCurrentTime();

					if(timeRemainingForNotification > 0 && timeRemainingForNotification < remainingTimeInEventExpire)
					{
						TFNotificationManager.getInstance().scheduleFreeClamNotification(timeRemainingForNotification);
					}
				}
			}
		}
	}

	/**
	 * Schedules reminders for a running bubble-fish event. A free-fish reminder is set while fewer
	 * than the maximum fish exist. A love reminder fires a set number of hours after the last
	 * love. A pop reminder fires the lead time before the end, with a flag for whether any fish
	 * are blinking now. The free-fish and love reminders are dropped when they would fire at or
	 * after the event end.
	 */
	protected void bubbleFishEventNotification()
	{
		boolean isEventActive = false;

		if(EventHandler.getInstance() != null )
		{
			isEventActive = EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());
		}
		
		if(BubbleFishEventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 && !BubbleFishEventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()) && isEventActive)
		{
			BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			long bubbleFishEventEndTime = activeEvent.getEndTime();		
			long remainingTimeInEventExpire = bubbleFishEventEndTime - GameTimeUtil.getInstance().getCurrentTime();		
			int timeBeforeEventExpire = activeEvent.getTimeBeforeEventExpireNotifactionInMin() * 60;

			if(activeEvent != null )
			{
				// Free bubble fish notification
				if(BubbleFishManager.getInstance().getCountForFreeBubbleFishZ() < activeEvent.getMaxFishZ() )
				{
					// Computed in milliseconds and divided back to seconds, which equals last
					// action + drop minutes * 60 - now. For example, last action at 10000, a
					// 15-minute drop and now 10300 give 10000 + 900 - 10300 = 600 s.
					long timeRemainingForNotification = (BubbleFishManager.getInstance().getLastActionTime() * 1000 + activeEvent.getFreeFishDropTimeInMin() * 60 * 1000 - GameTimeUtil.getInstance().getCurrentTime() * 1000) / 1000;

					if(timeRemainingForNotification > 0 && timeRemainingForNotification < remainingTimeInEventExpire)
					{
						TFNotificationManager.getInstance().scheduleFreeBubbleFishNotification(timeRemainingForNotification);
					}


				}

				// Love fish notification
				long timeAfterLove = activeEvent.getTimeAfterLoveNotificationInHrs() * 3600;
				// Fires timeAfterLove seconds after the last love. For example, 4 hours is 14400
				// s; loved at 5000 and now 9000 gives 5000 + 14400 - 9000 = 10400 s.
				long timeRemainingForNotification = (TankManager.getInstance().getCurrentTank().getLastLoveTime() * 1000 + (1000 * timeAfterLove)) - GameTimeUtil.getInstance().getCurrentTime() * 1000;
				timeRemainingForNotification = timeRemainingForNotification / 1000;

				if(timeRemainingForNotification > 0 && timeRemainingForNotification < remainingTimeInEventExpire)
				{
					TFNotificationManager.getInstance().scheduleLoveFishNotification(timeRemainingForNotification);
				}

				// Pop bubble fish notification
				int operationType = 4;
				// The returned count of blinking fish chooses the flag passed to the pop reminder
				// below.
				int blinkingFishCount = activeEvent.updateBlinkingBubbleFish(operationType,  null, -1, -1);
				if(remainingTimeInEventExpire - timeBeforeEventExpire > 0)
				{
					remainingTimeInEventExpire = remainingTimeInEventExpire - timeBeforeEventExpire;
					if(blinkingFishCount > 0)
					{					
						TFNotificationManager.getInstance().schedulePopBubbleFishNotification(remainingTimeInEventExpire, true);				
					}
					else
					{
						TFNotificationManager.getInstance().schedulePopBubbleFishNotification(remainingTimeInEventExpire, false);
					}
				}
			}
		}
	}

	protected boolean isFolkloreEventButtonPressed = false;

	/**
	 * An ended event triggers expiry handling with the dialog. An unfinished dive disables the HUD
	 * and offers to continue the dive. Otherwise the event screen opens on tab 1.
	 */
	protected void deepDiveEventButtonClicked()
	{
		EventHandler handler = EventHandler.getInstance();
		if(handler != null)
		{
			if(handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
			{
				// show event expiry popup & sync data to server
				eventExpiryAction(true);
			}
			else if(!isDiveCompleted())
			{
				DisableAllOperations();
				showDeepDiveMidDiveMessage();
			}
			else
			{
				showDeepDiveEventUI(1);
			}
		}
	}

	/**
	 * Overload with no follow-up callback.
	 */
	public void eventExpiryAction(boolean showEventExpireDialogue)
	{
		eventExpiryAction(null, showEventExpireDialogue);
	}

	/**
	 * Continuing switches to the pointer tool and resumes the submarine by downloading items for
	 * the tickets it still holds. Nothing happens if the tank or the submarine is missing.
	 */
	protected void showDeepDiveMidDiveMessage()
	{
		TFEventDialog tfEventDialog = new TFEventDialog();
		tfEventDialog.show("Uh oh!", "You stopped mid-dive.\n Ready to finish?", "continue dive", new TFEventDialogListener()
		{
			@Override
			public void actionOnButton()
			{
				Tank currentTankObj = TankManager.getInstance().getCurrentTank();
				if (currentTankObj != null)
				{
					TFSubMarineSprite submarine = currentTankObj.getSubmarine();
					if (submarine != null)
					{
						setGameState(FishGameConstants.POINTER_SELECTED);
						submarine.downloadItems(submarine.getNoOfTicketsContain());
					}
				}
			}
		});
	}

	/**
	 * Downloads the dive event's artifacts, then opens the event main screen on the given tab,
	 * logging segmentation and the icon click on success. A no-space error shows a storage
	 * message. Other failures offer Retry, which reopens tab 1 whatever tab was requested, or
	 * Cancel, which re-enables the HUD. Invalid event data shows an error dialog posted to the
	 * main looper.
	 */
	public void showDeepDiveEventUI(final int tab)
	{
		if(EventHandler.getInstance() != null && EventHandler.getInstance().isEventDataValid() && EventHandler.getInstance().getActiveEvent() != null)
		{
			final DeepDiveEvent currentEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

			EventManager eventManager = EventManager.getInstance();
			eventManager.downloadEventItemsAndOpenUI(new DownloadResourcesListener() {

				@Override
				public void onDownloadSuccess()
				{
					addFlurryDeepDiveSegmentation();
					logFlurryEventClickOnDiveFestivalIcon();
					TFEventMainScreen screen = new TFEventMainScreen();
					screen.show(tab);
				}

				@Override
				public void onDownloadStart()
				{

				}

				@Override
				public void onDownloadFailure(final String error)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							
							if(error != null && error.equalsIgnoreCase("No space left on device"))
							{
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application","No space left", "OK", "", true, false, new DialogNotificationAdapter()
								{
									public void onOk()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									} 
								});
							}
							else
							{
								DialogNotificationListener connectionListener = new DialogNotificationListener() {

									@Override
									public void onOk()
									{
										TapFishBaseActivity.getActivity().DisableAllOperations();
										DialogManager.getInstance().hide();
										showDeepDiveEventUI(1);
									}

									@Override
									public void onDismiss()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}

									@Override
									public void onClose()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}

									@Override
									public void onCancel()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}
								};
								// The download progress dialog is hidden before the retry prompt
								// is shown.
								DownloadResourcesDialog.getInstance(true).hide();
								DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
							}
						}
					});
				}
			}, currentEvent.getArtifacts());
		}
		else
		{
			DisableAllOperations();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					DialogManager.getInstance().show("Event data not valid, please check","Invalid Data", "OK", "", true, false, new DialogNotificationAdapter()
					{
						public void onOk()
						{
							EnableAllOperations();
							DialogManager.getInstance().hide();
						}
					});
				}
			});
		}
	}

	/**
	 * Same download-then-open flow as showDeepDiveEventUI, for a version-5 event. On success it
	 * also adds the tutorial fish after the screen opens.
	 */
	public void showBubbleFishEventUI(final int tab)
	{
		if(EventHandler.getInstance() != null && EventHandler.getInstance().isEventDataValid() && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5)
		{
			EventManager eventManager = EventManager.getInstance();
			final BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			eventManager.downloadEventItemsAndOpenUI(new DownloadResourcesListener() {

				@Override
				public void onDownloadSuccess()
				{
					logFlurryEventClickOnBubbleEventIcon();
					TFEventMainScreen screen = new TFEventMainScreen();
					screen.show(tab);
					activeEvent.addTutorialFish();
				}

				@Override
				public void onDownloadStart()
				{

				}

				@Override
				public void onDownloadFailure(final String error)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if(error != null && error.equalsIgnoreCase("No space left on device"))
							{
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application","No space left", "OK", "", true, false, new DialogNotificationAdapter()
								{
									public void onOk()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									} 
								});
							}
							else
							{
								DialogNotificationListener connectionListener = new DialogNotificationListener() {

									@Override
									public void onOk()
									{
										TapFishBaseActivity.getActivity().DisableAllOperations();
										DialogManager.getInstance().hide();
										showBubbleFishEventUI(1);
									}

									@Override
									public void onDismiss()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}

									@Override
									public void onClose()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}

									@Override
									public void onCancel()
									{
										EnableAllOperations();
										DialogManager.getInstance().hide();
									}
								};
								DownloadResourcesDialog.getInstance(true).hide();
								DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
							}
						}
					});
				}
			}, activeEvent.getArtifacts());
		}
		else
		{
			DisableAllOperations();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					DialogManager.getInstance().show("Event data not valid, please check","Invalid Data", "OK", "", true, false, new DialogNotificationAdapter()
					{
						public void onOk()
						{
							EnableAllOperations();
							DialogManager.getInstance().hide();
						}
					});
				}
			});
		}
	}

	/**
	 * Logs a festival open and an icon-click action for the bubble event. Nothing is logged when
	 * the event, its item, its id or its name is missing.
	 */
	protected void logFlurryEventClickOnBubbleEventIcon()
	{
		if (EventHandler.getInstance() != null)
		{
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			if (activeEvent != null)
			{
				IStoreItemModel eventModel = activeEvent.getEventVirtualItem();
				if (eventModel != null)
				{
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if (eventId != null && eventName != null)
					{
						// fish Festival Open
						FlurryHandler.logFlurryEventBubbleFestivalOpen(eventId, eventName);

						// Festival Action
						FlurryHandler.logFlurryEventBubbleFestivalAction(eventId, eventName, "1", "CLICKS EVENT ICON");

					}
				}
			}
		}
	}

	/**
	 * Logs festival info once, guarded by DIVE_EVENT_SEGMENTATION_ADDED. The flag is set only
	 * after a successful log, so a missing id or name leaves the log to be tried again on a later
	 * call.
	 */
	protected void addFlurryDeepDiveSegmentation()
	{
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		boolean isSegmentationLogged = prefs.getBoolean("DIVE_EVENT_SEGMENTATION_ADDED", false);
		if(!isSegmentationLogged)
		{
			EventHandler eventHandler = EventHandler.getInstance();
			if(eventHandler != null)
			{
				Event event = eventHandler.getActiveEvent();
				if(event != null)
				{
					IStoreItemModel eventModel = event.getEventVirtualItem();
					if(eventModel != null)
					{
						String eventId = eventModel.getId();
						String eventName = eventModel.getName();
						if(eventId != null && eventName != null)
						{
							FlurryHandler.logIfFestivalInfoMatch(eventId, eventName);
							prefs.putBoolean("DIVE_EVENT_SEGMENTATION_ADDED", true);
						}
					}
				}
			}
		}
	}

	/**
	 * The festival start is logged once per event id, under the key "Event " plus the id, the same
	 * key form showEventOneUI uses. Open and click are logged on every call.
	 */
	protected void logFlurryEventClickOnDiveFestivalIcon()
	{
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			Event event = eventHandler.getActiveEvent();
			if(event != null)
			{
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null)
				{
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if(eventId != null && eventName != null)
					{
						//Festival Start
						String diveEventStartClick = "Event " + eventId; 
						TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
						boolean isEventStarted = prefs.getBoolean(diveEventStartClick, false);
						if(!isEventStarted)
						{
							FlurryHandler.logFlurryEventDiveFestivalStart(eventId, eventName);
							prefs.putBoolean(diveEventStartClick, true);
						}

						// fish Festival Open
						FlurryHandler.logFlurryEventDiveFestivalOpen(eventId, eventName);

						// Festival Action
						FlurryHandler.logFlurryEventDiveFestivalAction(eventId, eventName, "1", "CLICKS EVENT ICON");

					}
				}
			}
		}
	}

	/**
	 * Returns true when the event had ended and expiry handling ran, and false after opening the
	 * bubble event screen.
	 */
	protected boolean actionOnBubbleEventClick()
	{
		boolean result = true;
		if(!actionOnBubbleEventExpiryButtonClick())
		{
			showBubbleFishEventUI(1);
			result = false;
		}
		return result;
	}

	/**
	 * True when an EventHandler exists and its event time has ended, after expiry handling with
	 * the dialog has been started.
	 */
	public boolean actionOnBubbleEventExpiryButtonClick()
	{
		boolean result = true;
		EventHandler handler = EventHandler.getInstance();
		if(handler != null && handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
		{
			// show event expiry popup & sync data to server
			eventExpiryAction(true);
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * The slide button's tag "1" marks the HUD bar as shown; a missing button or tag counts as
	 * hidden.
	 */
	public boolean isHudbarVisible()
	{
		boolean hudBarVisible = false;
		if (hudBarSlideButton != null && hudBarSlideButton.getTag() != null)
		{
			hudBarVisible = hudBarSlideButton.getTag().toString().equals("1");
		}
		return hudBarVisible;
	}

	protected void onGiftClick()
	{
		GoogleInAppGiftsPopup googleInAppGiftsPopup = new GoogleInAppGiftsPopup(BaseActivity.getContext());
		googleInAppGiftsPopup.showGoogleInAppGiftPopup();
	}

	public void showEventButtonProgressBar()
	{
		eventProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Once the bubble-event tutorial has reached stage 6, shows up to two welcome-back dialogs.
	 * The first is a buy prompt when no bubble fish exist, and its button opens the store at the
	 * special item. The second is a pop reminder when any fish is blinking. Before stage 6, or
	 * when there is no tutorial row, nothing is shown.
	 */
	protected void showBubbleEventMessages()
	{
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		int tutorialStage = -1;
		if(eventState != null)
		{
			TutorialStateTable tutorialTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
			if(tutorialTable != null && !tutorialTable.isEmpty())
			{
				tutorialStage = tutorialTable.get(0).getTutorialStage();
			}
		}

		if(tutorialStage >= 6)
		{
			// Tutorial is complete, show message according to the fish present
			if(!BubbleFishManager.getInstance().doesBubbleFishZExists())
			{
				// No fish present
				final TFEventDialog tfEventDialog = new TFEventDialog();
				String EventFishName = BubbleFishManager.getInstance().getEventFishName();
				tfEventDialog.show("Welcome Back!", "Looks like you could have some more " + EventFishName + ".Love your fish or buy from Store", "Buy "+ EventFishName, new TFEventDialogListener() {

					@Override
					public void actionOnButton()
					{		
						getStoreManager().showStoreItemFromUSerMessage(StoreController.getInstance().getSpecialItemId());
					}

				});
			}
			int operationType = 1;
			if(BubbleFishManager.getInstance().isBubbleZBlinking(operationType))
			{

				TFEventDialog tfEventDialog = new TFEventDialog();
				String welcomeBackString = null;
				if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null)
				{
					welcomeBackString = GapiConfig.getInstance().languageResourcesHashMap.get("bubble_event_wellcome_back_message");
				}
				if(welcomeBackString != null && !welcomeBackString.equals(""))
				{
					// The resource text stores line breaks as backslash-n and these are converted
					// to real line breaks; an empty or missing text uses the built-in line
					// instead.
					welcomeBackString = welcomeBackString.replaceAll("\\\\n", "\n");
				}
				else
				{
					welcomeBackString = "Your fish is blinking,ready for popping!";
				}
				tfEventDialog.show("Welcome Back!", welcomeBackString, "OK", new TFEventDialogListener() {

					@Override
					public void actionOnButton()
					{		
					}
				});
			}
		}		
	}

	/**
	 * Shows the first-dive message once per event id, under the key "DiveEvent" plus the id, which
	 * defaults to true. The flag is cleared right after the dialog is posted, before it appears,
	 * so a second call in between does not show it again. OK logs the first-dive completion.
	 */
	public void showFirstDiveCompleteDialog()
	{
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			Event event = eventHandler.getActiveEvent();
			if(event != null)
			{
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null)
				{
					final String eventId = eventModel.getId();
					final String eventName = eventModel.getName();
					if(eventId != null && eventName != null)
					{
						String diveEventFirstDive = "DiveEvent" + eventId;
						TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
						boolean isFirstDive = prefs.getBoolean(diveEventFirstDive, true);
						if(isFirstDive)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									DialogManager.getInstance().show("How's your dive going? Click Event to view your collections and see your score.", null, "OK", null, true, false, new DialogNotificationAdapter()
									{
										public void onOk() 
										{
											DialogManager.getInstance().hide();
											// First Dive - Complete flurry Action
											FlurryHandler.logFlurryEventDiveFestivalFirstDiveComplete(eventId, eventName);
										}
										
										public void onClose() 
										{
											DialogManager.getInstance().hide();
										}

										public void onCancel() 
										{
											DialogManager.getInstance().hide();
										}
									});
								}
							});
							prefs.putBoolean(diveEventFirstDive, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a new StoreManager over StoreController's store list on each call.
	 */
	public StoreManager getStoreManager()
	{
		return new StoreManager(StoreController.getInstance().storesOnlyForStoreManager);
	}

	/**
	 * For a version-5 event, registers a GlowTimedEvent under "bubbleLoveGlowTimer" and adds it to
	 * the event's scheduler. Each call creates a new one, which replaces any earlier entry under
	 * that key.
	 */
	public void initializeGlowTimer()
	{
		if (EventHandler.getInstance() != null)
		{
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			if (activeEvent != null && EventHandler.getInstance().getEventVersion() == 5)
			{
				long currentTime = GameTimeUtil.getInstance().getCurrentTime();
				GlowTimedEvent glowTimedEvent = new GlowTimedEvent(1, currentTime);
				activeEvent.getTimerEvent().put("bubbleLoveGlowTimer", glowTimedEvent);
				activeEvent.getTimedEventScheduler().addTimedEvent(glowTimedEvent);
			}
		}

	}

	public String getInAppUserId()
	{
		return inAppUserId;
	}

	public void setInAppUserId(String inAppUserId)
	{
		this.inAppUserId = inAppUserId;
	}

	/**
	 * Reads the first row of the dive-level table. An unfinished dive that has a rewards table
	 * counts as incomplete when index = rewards - diveLevel * 2, minus one more for an odd reward
	 * count, is below the rewards size. For example, 6 rewards at level 2 with an even count give
	 * 6 - 4 = 2, which is below 6, so it returns false. With no event state, no unfinished row, or
	 * no rewards table it returns true.
	 */
	public boolean isDiveCompleted()
	{
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		if(eventState != null)
		{
			DeepDiveLevelDetailTable stateTable = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
			if(!stateTable.isEmpty())
			{
				DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = stateTable.get(0);
				if(tuple != null && !tuple.isDiveComplete() && tuple.getRewardsTable() != null)
				{
					int rewardsAvailable = tuple.getRewardsTable().size();
					int index = rewardsAvailable - (tuple.getDiveLevel() * 2);
					if(!tuple.isRewardCountEven())
					{
						index--;
					}
					if(index < tuple.getRewardsTable().size())
					{
						return false;
					}
				}

			}
		}

		return true;
	}

	/**
	 * Stores the mode and sets the tool button's image to match it. The clam mode uses the clam
	 * image and turns off the clam layer's touches only during a dive event (version 4); at other
	 * times it shows the fish-egg image. Other states change only the field.
	 */
	public void setGameState(short state)
	{
		this.menuLastState = state;
		switch (state)
		{
		case FishGameConstants.POINTER_SELECTED:
			newToolBarOptionButton.setBackgroundResource(R.layout.pointer_option_pressed);
			break;
		case FishGameConstants.FISH_EGG_SELECTED:
			newToolBarOptionButton.setBackgroundResource(R.layout.fishegg_option_pressed);
			break;
		case FishGameConstants.SPECIAL_ITEM_CLAM_SELECTED: // clam (deep dive event)
			if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4)
			{
				newToolBarOptionButton.setBackgroundResource(R.layout.clam_buyed);
				if(TankManager.getInstance().getCurrentTank().getClamLayer() != null)
					TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(false);
			}
			else
				newToolBarOptionButton.setBackgroundResource(R.layout.fishegg_option_pressed);
			break;
		default:
			break;
		}
	}

	public short getMenuLastState()
	{
		return this.menuLastState;
	}

	public void setMenuLastState(short state)
	{
		this.menuLastState = state;
	}
	public void removeAds()
	{
		adRelativeLayout.removeAllViews();
	}

	public GameView getGameView()
	{
		return gameView;
	}

	/**
	 * Runs the subclass create, start and resume hooks in that order, then dismisses the splash
	 * two seconds later through a handler on the calling thread's looper.
	 */
	public void startActivityCycle()
	{
		isLoadingDone = true;
		TFActivityOnCreate();
		TFActivityOnStart();
		TFActivityOnResume();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (tapFishSplash != null)
				{
					tapFishSplash.dismiss();
					tapFishSplash = null;
				}
			}
		}, 2 * 1000);
	}

	/**
	 * Same sequence as startActivityCycle; showGameLoadingScreen hands it to TapFishSplashDialog
	 * to run when loading finishes.
	 */
	protected Callable<Void> onSplashCompletionCb = new Callable<Void>()
	{
		public Void call() throws Exception
		{
			isLoadingDone = true;
			TFActivityOnCreate();
			TFActivityOnStart();
			TFActivityOnResume();

			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if (tapFishSplash != null)
					{
						tapFishSplash.dismiss();
						tapFishSplash = null;
					}
				}
			}, 2 * 1000);
			return null;
		}
	};

	/**
	 * Dismissal runs on the UI thread, so this can be called from any thread; the null check and
	 * reset make repeat calls do nothing.
	 */
	public void dismissSplash()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (tapFishSplash != null)
				{
					tapFishSplash.dismiss();
					tapFishSplash = null;
				}

			}
		});
	}

	public void showGameLoadingScreen()
	{
		tapFishSplash = new TapFishSplashDialog(onSplashCompletionCb);
		tapFishSplash.show();
	}

	/**
	 * Failures are only logged. On success every server friend becomes a FRIEND record, local
	 * bookmarks are appended, and the combined list replaces SocialManager's list. The
	 * IsFriendListUpdated flag is read and then cleared; if it was set, the activity exists and
	 * the tutorial is done, a bubble tells the user.
	 */
	protected class TapFishGetFriendListNotificationListener implements GetFriendListNotificationListener
	{

		@Override
		public void onCancel()
		{
			Log.i("TapFishGetFriendListNotificationListener", "onCancel");
		}

		@Override
		public void onFailure(String error)
		{
			Log.i("TapFishGetFriendListNotificationListener", "onFailure - error : " + error);
		}

		@Override
		public void onNetworkFailure(String error)
		{
			Log.i("TapFishGetFriendListNotificationListener", "onNetworkFailure - error : " + error);
		}

		@Override
		public void onSuccess(ArrayList<FriendConfig> friendList)
		{

			ArrayList<FriendDB> friendDbs = new ArrayList<FriendDB>();

			for (FriendConfig friendConfig : friendList)
			{
				FriendDB friendDB = new FriendDB();
				friendDB.name = friendConfig.getUsername();
				friendDB.udid = friendConfig.getUdid();
				friendDB.type = "FRIEND";
				friendDB.skin = friendConfig.getGame();
				friendDbs.add(friendDB);
			}
			ArrayList<FriendDB> bookmarkFriendsInDB = SocialManager.getInstance().getBookMarkFriendsFromDB();

			if (bookmarkFriendsInDB != null && bookmarkFriendsInDB.size() > 0)
			{
				friendDbs.addAll(bookmarkFriendsInDB);
			}

			SocialManager.getInstance().setFriendsList(friendDbs);

			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			boolean isFriendListUpdated = prefs.getBoolean("IsFriendListUpdated", false);
			prefs.putBoolean("IsFriendListUpdated", false);
			if (m_Activity != null && isFriendListUpdated && TutorialController.getInstance().isTutorialComplete())
			{
				TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("friend_list_updated"));
			}
		}

	}

	/**
	 * Limits how long a neighbour-visit banner stays up; on finish it cancels and drops the ad and
	 * empties the ad area.
	 */
	public class SplashCounter extends CountDownTimer
	{
		public SplashCounter(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			if (adView != null)
			{
				adView.cancelAd();
				adView = null;
			}
			adRelativeLayout.removeAllViews();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}

	/**
	 * Requests the room temperature with a GET to /getTemperature under the connect base URL,
	 * falling back to defaultURL when there is none. The signature is the SHA-1 hash of the
	 * millisecond timestamp joined with a key, and both go in the query string.
	 * HappinessTempWebFetcher handles the reply asynchronously, and set-up errors are only logged.
	 */
	protected void updateRoomTemperatureFromServer()
	{
		try
		{
			HappinessTempWebFetcher happinessDelegate = new HappinessTempWebFetcher();
			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			String secretKey = "YOUR_API_SECRET";
			long timeStamp = System.currentTimeMillis();
			String signatureKey = Util.generateSHA1Hash(timeStamp + secretKey);
			paramMap.put("timestamp", timeStamp);
			paramMap.put("signature", signatureKey);

			String url = null;
			ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
			if (responseObject != null)
			{
				url = GapiConfig.getInstance().getM_TapFish_Base_URL();
			}
			if (url == null || url.equals(""))
			{
				url = defaultURL;
			}
			String finalURL = url + "/getTemperature?" + "timestamp=" + timeStamp + "&signature=" + signatureKey;
			WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(happinessDelegate, finalURL, 0);
			fetcher.startFetchingAsynchronously();
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty:updateRoomTemperatureFromServer",e);
		}
	}

	/**
	 * Turns the bubble fish listed in the specialItemsToDelete attribute into normal fish, once,
	 * guarded by previousEventBubbleFishDeleted. Birth time is set to now and last-fed time to
	 * 126000 s earlier. The guard is set only when a list was present, so an empty attribute
	 * leaves the method to run again later.
	 */
	protected void removeSpecialItemsFromDbById()
	{
		try
		{
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			int alreadyDeleted = prefs.getInteger("previousEventBubbleFishDeleted", 0);
			if (alreadyDeleted != 1)
			{
				String items = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("specialItemsToDelete");
				if (items != null && !items.equals(""))
				{
					// Turn the listed bubble fish into normal fish
					long birthTime = GameTimeUtil.getInstance().getCurrentTime();
					long lastFedTime = birthTime - 126000;
					TapFishDataHelper.getInstance().updateBubbleFishToNormalFishByStoreId((short) 23, (short) 1, items, GameTimeUtil.getInstance().getCurrentTime(), birthTime, lastFedTime);
					prefs.putInteger("previousEventBubbleFishDeleted", 1);
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("TapFishBaseActivty", e);
		}
	}

	/**
	 * Shows or hides the loading indicator on the UI thread. After a folklore event the
	 * LoadingWindow is shown instead of a ProcessingDialog. The hide branch only cancels the
	 * ProcessingDialog, while the LoadingWindow blocks touches through dispatchTouchEvent as long
	 * as it shows.
	 */
	public void showLoadingTankMessage(final int visibilty)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (visibilty == View.VISIBLE && processingDialog == null)
				{
					if (isComingBackFromFolklore)
					{
						LoadingWindow.getInstance().setMessage("Loading...");
						LoadingWindow.getInstance().show();
						LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
					}
					else
					{
						processingDialog = new ProcessingDialog("Loading", -1);
						processingDialog.show();
					}
				}
				else if (visibilty != View.VISIBLE && processingDialog != null && processingDialog.isShowing())
				{
					processingDialog.cancel();
					processingDialog = null;
				}
			}
		});
	}

	public PromotionHandler getPromotionHandler()
	{
		return promotionHandler;
	}

	public void setPromotionHandler(PromotionHandler promotionHandler)
	{
		this.promotionHandler = promotionHandler;
	}

	public boolean getQuestUIShowing()
	{
		return questUIShowing;
	}

	/**
	 * Returning false here means no view receives the touch while the loading window shows.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Block touches while the loading window is showing
		if (LoadingWindow.isLoadingWindowShowing())
			return false;
		return super.dispatchTouchEvent(ev);
	}

	public void setDailySpinButtonEnabled()
	{
		dailySpinEnabled = true;
	}

	/**
	 * Makes the menu button glow when there is something to see, and stops the glow otherwise. The
	 * glow stops when no event glow is due and any of these holds: nothing is pending (no spin
	 * glow, no user-message glow, and the stored terms-of-use version equals the server's); a
	 * neighbour is shown; a new user has completed fewer than three first-run quests; or
	 * checkBreedButtonToGlow returns true, which also starts the breed glow. Stopping also ends
	 * and clears the daily-bonus animation.
	 */
	public void checkMenuButtonToGlow()
	{
		if (storeOptionGlowImage != null)
		{
			boolean touVersionChanged;
			String userTOUVersionFromServer = TFPreferencesManager.getDefaultSharedPreferences().getString("user_tou_version", "");
			String touVersionFromServer = TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION", "");
			// Any difference between the two stored terms-of-use strings, ignoring case, counts as
			// a change; both default to empty, so two missing values count as equal.
			if (userTOUVersionFromServer.equalsIgnoreCase(touVersionFromServer))
			{
				touVersionChanged = false;
			}
			else
			{
				touVersionChanged = true;
			}
			if (!shouldMenuButtonGlowForEvent() && ((!DailySpinPopup.shouldSpinButtonGlow() && !TapFishUtil.shouldUserMessageButtonGlow() && touVersionChanged == false) || (SocialManager.getInstance().neighborShowing == true) || (UserManager.getInstance().isUserNew() && (!UserManager.getInstance().isUserNew() || TFQuestHandler.getInstance().getQuestCompletedInFirstRun() < 3)) || checkBreedButtonToGlow()))
			{
				stopGlowMenuButton();
				if (dailyBonusButtonAnimation != null)
				{
					dailyBonusButtonAnimation.stop();
					dailyBonusButtonAnimation = null;
				}
			}
			else
			{
				glowMenuButton();
			}
		}
	}

	/**
	 * Returns true, and starts the breed glow, when the first-style event is enabled and running,
	 * its tutorial is unfinished, and step 5 of its intro is done.
	 */
	protected boolean checkBreedButtonToGlow()
	{
		boolean isGlowingBreedButton = false;
		if (EventManager.getInstance().isEventEnable() && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null)
		{
			if (!EventManager.getInstance().isEventTutorialDone())
			{
				boolean isEvent1Tutorial5thStepFinished = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("eventIntroScreenStep5Finished", false);
				if (isEvent1Tutorial5thStepFinished)
				{
					isGlowingBreedButton = true;
					glowBreedButton();
				}
			}
		}
		return isGlowingBreedButton;

	}

	public void stopGlowMenuButton()
	{
		if (storeOptionGlowImage != null)
		{
			storeOptionGlowImage.setVisibility(View.INVISIBLE);
			storeOptionGlowImage.setAnimation(null);
			storeOptionGlowImage.setBackgroundDrawable(null);
		}
	}

	/**
	 * Takes EventManager's glow flag while a bubble (5) or dive (4) event is active. Once that
	 * event's time has ended, the flag is cleared both here and in EventManager. With no
	 * EventHandler or another version, the last cached value is returned.
	 */
	public boolean shouldMenuButtonGlowForEvent()
	{
		if(EventHandler.getInstance() != null)
		{	
			Event activeEvent = EventHandler.getInstance().getActiveEvent();

			if(activeEvent != null && (EventHandler.getInstance().getEventVersion() == 5) && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				shouldMenuGlowForEvent = EventManager.getInstance().getGlowFlagForEvent();
			}
			else if(activeEvent != null && (EventHandler.getInstance().getEventVersion() == 4) && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
			{
				shouldMenuGlowForEvent = EventManager.getInstance().getGlowFlagForEvent();
			}

			if(EventHandler.getInstance().getEventVersion() == 5 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
			{
				shouldMenuGlowForEvent = false;
				EventManager.getInstance().setGlowFlagForEvent(shouldMenuGlowForEvent);
			}
			else if(EventHandler.getInstance().getEventVersion() == 4 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
			{
				shouldMenuGlowForEvent = false;
				EventManager.getInstance().setGlowFlagForEvent(shouldMenuGlowForEvent);
			}
		}

		return shouldMenuGlowForEvent;
	}

	public void glowMenuButton()
	{
		this.dailyBonusButtonAnimation = startAnimationFromDrawableImages(storeOptionGlowImage, "circle_glow1", "circle_glow2", "circle_glow3", 500, false);
		storeOptionGlowImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks the glow view up again because stopBreedButtonGlow sets the field to null.
	 */
	public void glowBreedButton()
	{
		breedButtonGlowImage = (ImageView) findViewById(R.id.breedButtonGlowImage);
		breedButtonGlowAnimation = startAnimationFromDrawableImages(breedButtonGlowImage, "circle_glow1", "circle_glow2", "circle_glow3", 500, false);
		breedButtonGlowImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the breed glow. If intro step 5 is done while the event runs, it marks the event
	 * tutorial done, so checkBreedButtonToGlow no longer starts the glow.
	 */
	public void stopBreedButtonGlow()
	{
		if (breedButtonGlowAnimation != null)
		{
			breedButtonGlowAnimation.stop();
			breedButtonGlowAnimation = null;
			breedButtonGlowImage.setImageDrawable(null);
			breedButtonGlowImage.setVisibility(View.GONE);
			breedButtonGlowImage = null;
		}

		if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null)
		{
			boolean isEvent1Tutorial5thStepFinished = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("eventIntroScreenStep5Finished", false);
			if (isEvent1Tutorial5thStepFinished)
			{
				EventManager.getInstance().setEventTutorialDone();
			}
		}
	}

	public Bitmap takeScreenshot()
	{
		return gameView!=null ? gameView.takeScreenshot() : null;
	}

	public int getRoomTemperature()
	{
		return roomTemperature;
	}

	public void setRoomTemperature(int temperature)
	{
		this.roomTemperature = temperature;
	}

	public boolean isToolOptionClicked()
	{
		return toolOptionClicked;
	}

	public void setToolOptionClicked(boolean toolOptionClicked)
	{
		this.toolOptionClicked = toolOptionClicked;
	}

	public LinearLayout getDialogLayout()
	{
		return dialogLayout;
	}

	/**
	 * Records today's visit in the happiness visit string through DailyVisitsUtil and saves the
	 * user. The window comes from max_visit_days, clamped to 3 to 5; for example, 7 becomes 5 and
	 * 1 becomes 3. The time is passed as the game time in milliseconds.
	 */
	protected void happinessDailyVisitMarkAttendence()
	{
		String visitDays = UserManager.getInstance().happinessVisitFrequency;
		long time = GameTimeUtil.getInstance().getCurrentTime() * 1000;
		DailyVisitsUtil dailyVisits = DailyVisitsUtil.getInstance();

		int numOfDays = TapFishUtil.parseInt(Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("max_visit_days"));
		if (numOfDays < 3)
		{
			numOfDays = 3;
		}
		if (numOfDays > 5)
		{
			numOfDays = 5;
		}

		dailyVisits.init(visitDays, numOfDays, time);
		String updatedVisitDaysString = dailyVisits.getVisitString();
		UserManager.getInstance().happinessVisitFrequency = updatedVisitDaysString;
		UserManager.getInstance().updateUser();
	}

	/**
	 * Maps the BuyAds attribute: "yes" sets the flag, while "no" or a missing custom map passes
	 * false, and any other value changes nothing. updateBuyAdsFlag writes only while the stored
	 * flag is false, so once it is true it stays true.
	 */
	public void checkBuyAdsFlag(ConnectResponseModel responseObject)
	{
		if (responseObject != null)
		{
			if (responseObject.getCustomMap() == null)
			{
				updateBuyAdsFlag(false);
			}
			else
			{
				String buyAds = (String) responseObject.getCustomMap().get("BuyAds");
				if ("no".equalsIgnoreCase(buyAds))
				{
					updateBuyAdsFlag(false);
				}
				else if ("yes".equalsIgnoreCase(buyAds))
				{
					updateBuyAdsFlag(true);
				}
			}
		}
	}

	protected void updateBuyAdsFlag(boolean buyAdsFlag)
	{
		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		boolean existingBool = preferences.getBoolean("BUY_ADS_FLAG", false);
		if (!existingBool)
		{
			preferences.putBoolean("BUY_ADS_FLAG", buyAdsFlag);
		}
	}

	public TextView getCoinsStatus()
	{
		return coinsStatus;
	}

	public TextView getBucksStatus()
	{
		return bucksStatus;
	}

	public TextView getGameLevel()
	{
		return gameLevel;
	}

	public TextView getXpStatus()
	{
		return xpStatus;
	}

	public View getProgressBarTop()
	{
		return progressBarTop;
	}

	public int getPrevEventDecision()
	{
		return prevEventDecision;
	}

	public void setPrevEventDecision(int decision)
	{
		prevEventDecision = decision;
	}

	/**
	 * Returns the same value as isRestoreGame.
	 */
	public boolean getRestoreGame()
	{
		return isRestoreGame();
	}

	public void setRestoreGame(boolean restoreValue)
	{
		this.restoreGame = restoreValue;
	}

	public RelativeLayout getLoadingTank()
	{
		return loadingTank;
	}

	public TextView getGameAviaryName()
	{
		return gameAviaryName;
	}

	public ImageView getLockTank()
	{
		return lockTank;
	}

	public RelativeLayout getEventGiftButtonLayout()
	{
		return eventGiftButtonLayout;
	}

	public TextView getTotalEventGifts()
	{
		return this.totalEventGifts;
	}

	/**
	 * Disables the gift button so it cannot be tapped twice, then shows the gift rewards list. If
	 * the event has ended, expiry handling runs first and its callback opens the list on the UI
	 * thread.
	 */
	protected void showEventGift()
	{
		eventGiftButtonLayout.setEnabled(false);
		eventGiftButtonLayout.setClickable(false);
		EventHandler handler = EventHandler.getInstance();
		
		if(handler != null && handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
		{
			// show event expiry popup & sync data to server
			eventExpiryAction(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							TFDeepDiveGiftRewardsList eventGiftList = new TFDeepDiveGiftRewardsList();
							eventGiftList.showDeepDiveGiftRewardsDialog();
						}
					});

					return null;
				}
			}, true);
		}
		else
		{
			TFDeepDiveGiftRewardsList eventGiftList = new TFDeepDiveGiftRewardsList();
			eventGiftList.showDeepDiveGiftRewardsDialog();
		}
	}

	/**
	 * Builds a gift tank from the item list in the _event_configurations attribute of item 22/1/3.
	 * Only the last entry's "Value" is used, read as a comma-separated list of item ids. The first
	 * item in store 1 becomes the background, with item 1/8/34 as the fallback. Every store-5 item
	 * is added as an adult fish, and then the tank is loaded. Malformed JSON is logged, and the
	 * method returns if no value was read.
	 */
	protected void makeEventTank()
	{
		String ids = TapFishUtil.getVirtualItem((short) 22, (short) 1, (short) 3).getAttribute("_event_configurations");
		String idsString = null;
		try
		{
			JSONArray jObject = new JSONArray(ids);
			for (int i = 0; i < jObject.length(); i++)
			{
				idsString = jObject.getJSONObject(i).getString("Value");
			}
		}
		catch (JSONException e)
		{
			GapiLog.e(this.getClass().getName(), e);
			e.printStackTrace();
		}
		if (idsString == null)
			return;
		ArrayList<String> itemIds = new ArrayList<String>();
		for (String token : idsString.split(","))
		{
			itemIds.add(token);
		}
		StoreVirtualItem backgroungItem = null;
		for (String s : itemIds)
		{
			StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(s, "_");
			if (item.getStoreVisibleId() == 1)
			{
				backgroungItem = item;
				break;
			}
		}

		if (backgroungItem == null)
			backgroungItem = TapFishUtil.getVirtualItem((short) 1, (short) 8, (short) 34);

		int tankID = this.insertEventTankIntoDatabase(backgroungItem);

		for (String s : itemIds)
		{
			StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(s, "_");
			if (item.getStoreVisibleId() == 5)
			{
				this.addFishInTank(item, tankID);
			}
		}

		TankManager.getInstance().loadThisTank(tankID);
	}

	/**
	 * Inserts the background and then the tank. The tank is first named with " 1", then renamed
	 * with its real id once insertTank assigns one, and updated. Last-tapped and last-loved times
	 * are set one day back (86400 s). The tank joins TankManager's list and its id is returned.
	 */
	protected int insertEventTankIntoDatabase(StoreVirtualItem backgroundVirtualItem)
	{
		BackgroundDB backgroundDB = new BackgroundDB();
		backgroundDB.storeID = backgroundVirtualItem.getStoreVisibleId();
		backgroundDB.categoryID = backgroundVirtualItem.getCategorVisibleId();
		backgroundDB.virtualItemID = backgroundVirtualItem.getVirtualItemId();
		int backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);

		Tank tank = new Tank(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + 1, backgroundVirtualItem, 0);
		tank.setLastCleanTime(129700L);
		tank.setBackgroundID(backgroundID);
		tank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime() - 24 * 60 * 60);
		tank.setLastLoveTime(GameTimeUtil.getInstance().getCurrentTime() - 24 * 60 * 60);
		tank.setTankType(TankManager.TANK_TYPE.TANK_GIFT.value);
		TapFishDataHelper.getInstance().insertTank(tank);
		tank.setName(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + tank.getTankId());
		TapFishDataHelper.getInstance().updateTank(tank);
		TankManager.getInstance().m_gameTanks.add(tank);

		return tank.getTankId();
	}

	/**
	 * Places the fish at 50, 50 and backdates its birth by its adult age, so it is an adult at
	 * once.
	 */
	protected void addFishInTank(StoreVirtualItem fishItem, int tankID)
	{
		Fish fish = new Fish(fishItem, 50.0f, 50.0f, true);
		fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime()-fish.getAdultAge());
		fish.setTankId(tankID);
		TapFishDataHelper.getInstance().insertFish(fish);
	}

	public boolean isRestoreGame()
	{
		return restoreGame;
	}

	protected Button	tankHappinessButton	= null;

	public void setFishEggOpenedFromTool(boolean value)
	{
		isFishEggOpenedFromTool = value;
	}

	public void setToolbarBackground(int resId)
	{
		newToolBarOptionButton.setBackgroundResource(resId);
	}

	/**
	 * Base URL used by updateRoomTemperatureFromServer when GapiConfig has none.
	 */
	protected String	defaultURL				= "";
	/**
	 * Stays 25 until setRoomTemperature stores another value.
	 */
	protected int		roomTemperature			= 25;
	protected boolean	isEvent					= true;
	protected ImageView	storeOptionGlowImage	= null;

	/**
	 * Replaces any existing handler with a new one.
	 */
	public void initPromotions()
	{
		promotionHandler = new PromotionHandler();
	}

	protected PromotionHandler	promotionHandler	= null;

	public UserGameModel get_userGameModel()
	{
		return _userGameModel;
	}

	public void set_userGameModel(UserGameModel _userGameModel)
	{
		this._userGameModel = _userGameModel;
	}

	protected boolean	isInteropEnabled	= false;

	public boolean isInteropEnabled()
	{
		return isInteropEnabled;
	}

	public void setInteropEnabled(boolean isInteropEnabled)
	{
		this.isInteropEnabled = isInteropEnabled;
	}

	private MiniGameItemSelectDialog miniGameItemSelectDialog = null;

	public MiniGameItemSelectDialog getMiniGameItemSelectDialog()
	{
		return miniGameItemSelectDialog;
	}

	public void setMiniGameItemSelectDialog(MiniGameItemSelectDialog miniGameItemSelectDialog)
	{
		this.miniGameItemSelectDialog = miniGameItemSelectDialog;
	}


	public boolean isTutorialPlayedInThisSession = false;

}
