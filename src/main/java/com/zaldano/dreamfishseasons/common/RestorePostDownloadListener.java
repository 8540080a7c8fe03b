/*
 * Finishes a game restore once its data download ends. On failure it shows a retry or error
 * dialog. On success it copies the downloaded temp.sqlite over tapfish.sqlite and rebuilds game
 * state from it: it saves the current tank and user, closes the data helper and default
 * preferences, copies the file, reopens both, then reloads tanks, user, visits, events, quests,
 * notifications and currency. Heavy work runs on the caller's thread, while view and dialog
 * changes are posted to the UI thread through runOnUiThread or a main-looper Handler.
 * dreamFishFirstRun chooses between the first-run restore flow and the ordinary dialogs.
 */
package com.zaldano.dreamfishseasons.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.EventHandlerFactory;
import com.dalrinor.gapi.gamestore.models.StoreVersionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.ContentCopyUtilTFtoDF;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionHandler;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventHandler;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItemshandler;
import com.zaldano.dreamfishseasons.menu.AdjustVItemSizeDialog;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.SettingsPopup;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.restore.RestoreManager;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.concurrent.Callable;

/*
 * This class is used to handle the after effects of download on successfull restore server call.
 * 
 */
public class RestorePostDownloadListener implements PostDownloadListener {

	/**
	 * Singletons cached at construction: eventManager supplies the event-tutorial flag, and
	 * userManager saves the user before the database copy and reloads it after.
	 */
	private EventManager eventManager = null;
	private UserManager userManager = null;
	
	/**
	 * When true, failures go to RestoreManager's error-and-retry flow, and success is reported to
	 * RestoreManager and logged to Flurry by migration path.
	 */
	private boolean dreamFishFirstRun=false;
	
	public RestorePostDownloadListener(boolean isInitPopUp) {
		this.dreamFishFirstRun = isInitPopUp;
		this.eventManager = EventManager.getInstance();
		userManager = UserManager.getInstance();
	}
	
	/**
	 * Delegates with false, so failures show the retry dialog and no first-run reporting happens.
	 */
	public RestorePostDownloadListener() {
		this(false);
	}

	@Override
	public void onDownloadFailure(final String error) {
		// Posted to the UI thread because it may show a dialog, and the loading window is
		// cancelled whichever branch runs.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// A dialog appears only when error is an empty string; a null or non-empty error
				// only cancels the loading window.
				if (error != null && error.equalsIgnoreCase("")) {
					if (dreamFishFirstRun) {
						// Calling fail case receiver showing an error dialog and try again.
						RestoreManager.getInstance().showErrorDialogAndTryAgain();
					} else {
						// The retry dialog uses pointerClick, so Retry starts a new restore
						// through TapFishAbout and Cancel clears restoreGame.
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_resources_retry"), "", 
								GapiConfig.getInstance().getMsgById("retry"), "Cancel", true, true, pointerClick);
					}
				}
				LoadingWindow.getInstance().cancel();
			}
		});
	}

	@Override
	public void onDownloadStart() {

	}

	/**
	 * Keeps a restore counter in the TFDevicePreferences file, which is separate from the copied
	 * database, and resets the counter when more than a day has passed since the previous restore.
	 */
	private void updateRestoreCount(){
		long currentTime = System.currentTimeMillis();
		SharedPreferences prefs=TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();

		// With no stored time the default is currentTime, so the difference is 0 and a first
		// restore stores 0 + 1 = 1.
		long lastUpdatedDateTime = prefs.getLong("LAST_RESTORE_DATE_TIME", currentTime);
		// Example: last restore 10 hours ago is under 86,400,000 ms, so a stored count of 2
		// becomes 3; 30 hours ago resets it to 1. The time is rewritten on every call, so the
		// window runs from the previous restore.
		if((currentTime - lastUpdatedDateTime) < (24*60*60*1000)){
			int restore = prefs.getInt("RESTORE_COUNT", 0) + 1;
			editor.putInt("RESTORE_COUNT", restore);
		} else{
			editor.putInt("RESTORE_COUNT", 1);
		}
		long millis = System.currentTimeMillis();
		editor.putLong("LAST_RESTORE_DATE_TIME", millis);
		// commit writes synchronously, so the values are stored before the database work
		// continues.
		editor.commit();
	}
	
	@Override
	public void onDownloadSuccess() {

		// The Runnable is invoked directly with run(), not posted, so the whole block runs on the
		// calling thread and completes before the mass-gift calls after it.
		new Runnable() {
			@Override
			public void run() {
				FbCompetitionController.getInstance().reinit();

				// Posted to the main looper because this code may run off the UI thread.
				final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingWindow.getInstance().setMessage("Loading...");
					}
				});

				//Saving the values of the current tank locally before the tapfish db is replaced
				if(TankManager.getInstance().getCurrentTank() != null){
					TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
					TankManager.getInstance().getCurrentTank().fedAllHungryFish();
				}

				// The tank above and the user here are written to the old database before the
				// helper is closed for the copy.
				userManager.updateUser();
				TapFishDataHelper.getInstance().onDestroy();

				updateRestoreCount();

				TFSharedPreferences tfdefSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
				//Closing the db for default SharedPreference , So that we can copy the tapfish db.
				tfdefSharedPreferences.closePrefs();
				// Copies temp.sqlite over tapfish.sqlite in the same directory. Both the data
				// helper and the default preferences are closed first and reopened only after the
				// copy.
				TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/databases/", "data/data/com.zaldano.dreamfishseasons/databases/",
						"temp.sqlite", "tapfish.sqlite");
				// Reopens the data helper after the copy so the reads below see the restored data.
				TapFishDataHelper.getInstance(false);

				TapFishUtil.loadMetadataForGamestateObjects();

				// The preferences are pointed back at tapfish.sqlite and reinitialized, so the
				// preference reads that follow come from the restored file.
				tfdefSharedPreferences.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
				tfdefSharedPreferences.initialize();

				if(dreamFishFirstRun){
					RestoreManager.getInstance().notifyOfSuccessfulRestore();

				}

				// The acknowledgement is sent only when the server response enables the DF restore
				// flag.
				if(Gapi.getInstance().getResponseObject().getShowDFRestore()){
					RestoreManager.getInstance().sendRestoreAck();
				}

				TankManager.getInstance().loadTanks();
				UserDB user = userManager.loadUser();

				DailyVisitsUtil.clear();
				long currentGMTLongTime = GameTimeUtil.getInstance().getCurrentTime()*1000L;

				// The server's max_visit_days is clamped to 3..5: "7" gives 5, "4" stays 4, and
				// any value below 3 becomes 3.
				String max_visit_day = Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("max_visit_days");
				int days = TapFishUtil.parseInt(max_visit_day);
				if (days<3) {
					days = 3;
				}
				if(days>5){
					days = 5;
				}

				// The current game time is converted from seconds to milliseconds (×1000L) for
				// this call.
				DailyVisitsUtil.getInstance().init(user.getHappinessVisitFrequency(),days, currentGMTLongTime);

				if(user != null){
					UserManager.getInstance().checkUserHash(user);
				}

				// A handler of version 5, 4 or 7 is registered in EventHandlerFactory under its
				// version, then the current instance is destroyed; instances of any other version
				// are only destroyed.
				EventHandler eventHandler = EventHandler.getInstance();
				if(eventHandler != null) {
					if (eventHandler.getEventVersion() == 5) {
						EventHandlerFactory.addEventHandler(eventHandler.getEventVersion(), new BubbleFishEventHandler());
					} else if (eventHandler.getEventVersion() == 4) {
						EventHandlerFactory.addEventHandler(eventHandler.getEventVersion(), new DeepDiveEventHandler());
					} else if (eventHandler.getEventVersion() == 7) {
						EventHandlerFactory.addEventHandler(eventHandler.getEventVersion(), new FolkloreEventHandler());
					}
					EventHandler.destroyEventHandler();
				}

				// The active event is rebuilt from the restored data, and the handler is read
				// again afterwards.
				EventManager.getInstance().getActiveEvent();
				eventHandler = EventHandler.getInstance();

				TFTrainingEventHandler.getInstance().loadEventAndRewardFromDB();
				TapFishActivity.getActivity().evaluateExpiredEventsGifts();

				// Each cast assumes the instance for versions 4, 5 and 7 has the matching handler
				// type. State is initialized from the new database only when the event is active
				// for the user's level at the current game time.
				if(eventHandler != null && eventHandler.getEventVersion() == 4) {
					DeepDiveEventHandler ddhandler = (DeepDiveEventHandler) EventHandler.getInstance();
					if(ddhandler != null && ddhandler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())){
						ddhandler.initState(TapFishDataHelper.getInstance());
						ddhandler.afterEventInit();
					}
				} else if(eventHandler != null && eventHandler.getEventVersion() == 5) {
					BubbleFishEventHandler bfHandler = (BubbleFishEventHandler) EventHandler.getInstance();
					if (bfHandler != null && bfHandler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
						bfHandler.initState(TapFishDataHelper.getInstance());
						bfHandler.afterEventInit();
					}
				} else if(eventHandler != null && eventHandler.getEventVersion() == 7) {
					FolkloreEventHandler flHandler = (FolkloreEventHandler) EventHandler.getInstance();
					if (flHandler != null && flHandler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
						flHandler.initState(TapFishDataHelper.getInstance());
						flHandler.afterEventInit();
					}
				}

				// Screen size and the server's aspect-ratio list are reloaded before the current
				// tank is loaded.
				GameUIManager.initScreenSize();

				//reinit aspect ratios
				String aspectRatios = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("enable_aspect_ratio_for_resolutions");
				GameUIManager.initAspectRatios(aspectRatios);

				// The home-tank flag is set before loadCurrentTank.
				TankManager.getInstance().setLoadingHomeTank((true));
				TankManager.getInstance().loadCurrentTank();

				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The aviary label is updated only when that view exists.
						if(TapFishActivity.getActivity().gameAviaryName != null) {
							TapFishActivity.getActivity().gameAviaryName.setText(
									TankManager.getInstance().getCurrentTank().getName());
						}
						UserManager.getInstance().updateGameBucks(0);
						UserManager.getInstance().updateGameCoins(0);
						UserManager.getInstance().updateGameXps(0);
					}
				});


				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TFSharedPreferences tfSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
						// Each neighbor in-app count is reset to 0 before its dialog is shown, so
						// a purchase is thanked once.
						int fishBucksPurchased = tfSharedPreferences.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
						int fishCoinsPurchased = tfSharedPreferences.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);

						if( fishBucksPurchased > 0 ){
							tfSharedPreferences.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
							DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+ " " + fishBucksPurchased+ " " +
									GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"), GapiConfig.getInstance().getMsgById("fish_bucks_purchased"), "Ok", "", true, false, pointerClick);
						}

						if( fishCoinsPurchased > 0 ){
							tfSharedPreferences.putInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);
							DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+ " " + fishCoinsPurchased+ " " + GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"),
									GapiConfig.getInstance().getMsgById("fish_coins_purchased"), "Ok", "", true, false, pointerClick);
						}

						/* Check if inapp bucks purchased is less than server value and
						 * value received from server is more than local value add to current user bucks
						 * and show animation */

						long serverBucksOnConnect = tfSharedPreferences.getLong("INAPP_SERVER_BUCKS_ON_CONNECT", 0);
						long localBucksOnConnect = UserManager.getInstance().userPurchasedBucks;

						// Example: server 500, local 300, neighbor 50 gives buckDiff 200, an
						// animation of 250 and a stored total of 550. With server 200 and local
						// 300 the difference is 0, so without neighbor bucks nothing happens.
						long buckDiff = serverBucksOnConnect - (localBucksOnConnect);
						if(buckDiff <= 0) buckDiff = 0;

						long purchasedBucks = buckDiff + fishBucksPurchased;

						//server value plus the neighbor in-app bucks becomes the new purchased total
						serverBucksOnConnect = serverBucksOnConnect + fishBucksPurchased;

						if(purchasedBucks > 0) {
							UserManager.getInstance().userPurchasedBucks = serverBucksOnConnect;
							new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", (int) purchasedBucks +"", GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "bucks");
						}
						
						/* Check if inapp coins purchased is less than server value and
						 * value received from server is more than local value add to current user coins
						 * and show animation */

						long serverCoinsOnConnect = tfSharedPreferences.getLong("INAPP_SERVER_COINS_ON_CONNECT", 0);
						long localCoinsOnConnect = UserManager.getInstance().userPurchasedCoins;

						// Coins follow the same rule: a negative server-minus-local difference
						// counts as 0, and the neighbor coins are added to both the animated
						// amount and the new total.
						long coinsDiff = serverCoinsOnConnect - (localCoinsOnConnect);
						if(coinsDiff <= 0) coinsDiff = 0;
						
						long purchasedCoins = coinsDiff + fishCoinsPurchased;
						
						//server value plus the neighbor in-app coins becomes the new purchased total
						serverCoinsOnConnect = serverCoinsOnConnect + fishCoinsPurchased;
						
						if(purchasedCoins > 0) {
							UserManager.getInstance().userPurchasedCoins = serverCoinsOnConnect;

							new TFRewardAnimationHandler().awardAnimation("reward_coin", (int) purchasedCoins +"", GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "coins");
						}
						
						// An exact class-name match, so only TapFishActivity itself, not a
						// subclass, gets its event buttons hidden and shown again.
						if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())) {
							TapFishActivity tapFishActivity = (TapFishActivity) TapFishBaseActivity.getActivity();
							tapFishActivity.hideEventButton();
							tapFishActivity.showEventButton();
							tapFishActivity.showFbEventButton();
						}

						StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("Events");
						// Event status is checked only when an Events store exists and is active
						// and some event is available.
						if (eventStore != null && EventManager.getInstance().isAnyEventAvailable() && eventStore.isActive()) {
							EventManager.getInstance().checkEventStatus();
						}

						// Trophies are reset, then checked again against the restored data.
						TrophyHandler.getInstance().resetTrophies();
						TrophyHandler.getInstance().checkIfTrophyUnlocked(null, true);

						GoogleInappUtil.showGiftButton(BaseActivity.getContext());

						TFQuestHandler.getInstance().reset();
						TFQuestHandler.getInstance().initialize();
						// Passed to redrawQuestBar; when called it downloads event parent fishes
						// only if an event is active and has a remaining-time string.
						Callable<Void> apiCall = new Callable<Void>() {
							public Void call() throws Exception {
								if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
									TankManager.getInstance().getCurrentTank().downloadEventOneParentFishes();
								}
								return null;
							}
						};

						TFQuestHandler.getInstance().redrawQuestBar(apiCall);

						TapFishActivity.getActivity().showDailySpinPopup(false);
						DailySpinPopup.getInstance().setMenuButtonGlowStatus();
						TapFishActivity.getActivity().checkMenuButtonToGlow();

						// For an active event, the unlock message appears only when the event
						// tutorial has not been activated, and the special store items and feature
						// items are then added.
						if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())){
							String eventName = null;
							if(EventHandler.getInstance().getActiveEvent().getEventVirtualItem() != null) {
								eventName = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
							}

							EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
							
							if(!eventManager.hadEventTutorialActivated()){
								EventManager.getInstance().showEventUnlcokMessage(eventName);
							}
							
							StoreController.getInstance().addSpecialItemsStore();
							FeatureCategoryManager fcat = new FeatureCategoryManager();
							fcat.populateFeatureItems();
						}
					}
				});  
				// The restored user is saved again before the breeding tanks are upgraded.
				UserManager.getInstance().updateUser();
				//Upgrade the breeding tanks
				BreedManager.getInstance().upgradeBreedingTanks();

				// All notifications are cancelled, then rescheduled from the restored data.
				TFNotificationManager.getInstance().cancelAllNotifications();
				TFNotificationManager.getInstance().rescheduleAllNotifications();

				TFBreedingEventHandler.getInstance().populateModelsFromDB();
				if (EventManager.getInstance().isAnyEventAvailable()) {
					EventManager.getInstance().initializeNotificationCount();
				}

				// Paste the saved transaction status table for the payment in the middle into the newly created db.
				TapFishUtil.pasteTransactionStatusTable();

				TapFishActivity.getActivity().getFriendListFromServer();

				// restoreGame is cleared before the posted runnable sets the breed count and game
				// state.
				TapFishActivity.getActivity().restoreGame = false;
				/*
				 * Set the breed count and game state
				 */
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						TapFishActivity.getActivity().setBreedCount();
						// Game state is set to the pointer on the UI thread after restoreGame is cleared.
						TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
					}
				});

				// For an active event with a remaining-time string, the tutorial-done flag and the
				// fish-bubble display are reset.
				if(EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null){
					EventManager.getInstance().reInitializeTutorialDoneFlag();
					BubbleFishManager.getInstance().resetShowFishBubble();
				}

				// Bubble Z fishes load only for an active version-5 event.
				if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())) {
					if(EventHandler.getInstance().getEventVersion() == 5) {
						BubbleFishManager.getInstance().loadBubbleZFishes();
					}

				}

				// The loading window is cancelled through the main looper after the reload steps
				// above.
				final android.os.Handler grandchildHander = new android.os.Handler(Looper.getMainLooper());
				grandchildHander.post(new Runnable() {
					@Override
					public void run() {
						LoadingWindow.getInstance().cancel();
					}
				});
				// Both download flags are cleared in the restored preferences.
				tfdefSharedPreferences.putBoolean("isAlreadyDownloaded", false);
				tfdefSharedPreferences.putBoolean("isBreedableFishDownloaded", false);

				showVirtualItemSizeAdjustmentDialogue();

				// The existing promotion handler is always destroyed, and a new one is created and
				// set only when the tutorial is complete.
				PromotionHandler promotionHandler = TapFishActivity.getActivity().getPromotionHandler();
				if(promotionHandler != null) {
					promotionHandler.destroy();
				}

				// If tutorial is complete, replace the destroyed promotion handler with a new one.
				if (TutorialController.getInstance().isTutorialComplete()){
					promotionHandler = new PromotionHandler();
					TapFishActivity.getActivity().setPromotionHandler(promotionHandler);
				}

			}
		}.run();
		/*
		 * This part of code is used to get the mass gifting reward items list from DB
		 * and call the Reward Item API.
		 */

		MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListFromDB();
		MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListFromServer();


		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The gift button is hidden when there are no event reward items and no unclaimed
				// mass gifts; this code never makes it visible.
				int EventRewardCount = TapFishDataHelper.getInstance().getGlobalGiftRewardItems().size();
				int MassGiftRewardCount = MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().size();
				int totalRewards = EventRewardCount + MassGiftRewardCount;

				if (totalRewards == 0) {
					TapFishActivity.getActivity().eventGiftButtonLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// The restored preferences are marked as tutorial complete and not first run.
		TFSharedPreferences tfSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		tfSharedPreferences.putBoolean("tutorialcompleted", true);
		tfSharedPreferences.putBoolean("isFirstRun", false);	
		
		GVSEventLogHandler.logAllEvents();
		// First-run restores are logged by migration path: resource copying if the content copy
		// succeeded, otherwise the multi-resource downloader.
		if(dreamFishFirstRun){
			if(ContentCopyUtilTFtoDF.contentCopyStatus==ContentCopyUtilTFtoDF.ContentCopyStateEnum.SUCCESSFULY_COPIED ){
				FlurryHandler.logFlurryDFMigrationThroughCopyingResources();
			}
				else{
					FlurryHandler.logFlurryDFMigrationThroughMultiResourceDownloader();
				}
			}
	}
	
	/*
	 * Dialog closing handler
	 */
	DialogNotification pointerClick = new DialogNotification() {

		// pointerClick is shared by the retry and purchase dialogs. onOk hides the dialog and
		// starts a restore through TapFishAbout; onCancel clears restoreGame and hides the dialog.
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			TapFishAbout.getInstance().startRestore();
		}
		
		@Override
		public void onCancel() {
			TapFishActivity.getActivity().restoreGame = false;
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Offered after every successful restore; OK opens SettingsPopup, and the other callbacks do
	 * nothing.
	 */
	private void showVirtualItemSizeAdjustmentDialogue() {
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdjustVItemSizeDialog dialog = new AdjustVItemSizeDialog();

				String header = "Adjust Size";
				String body = 	GapiConfig.getInstance().getMsgById("adjust_size_dialogue_message");
				String button1 = "Keep Current Size";
				String button2 = "Adjust Size";

				dialog.show(header, body, button1, button2, new DialogNotificationListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onOk() {
						PopUpManager.getInstance().show(SettingsPopup.class, (Object[]) null);
					}

					@Override
					public void onClose() {
					}

					@Override
					public void onDismiss() {
					}
				});
			}
		});
	}
}
