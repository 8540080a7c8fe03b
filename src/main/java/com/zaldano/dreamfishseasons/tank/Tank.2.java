package com.zaldano.dreamfishseasons.tank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.PromotionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.ContentCopyUtilTFtoDF;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveBubbleAnimationLayer;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.dreamfishseasons.restore.RestoreManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.TouchManager;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.util.ArrayList;

public class Tank{

	//the id stores the current Tank
	private int backgroundID = 0;
	// This stores the number of training fish placed by the player in one go
	protected int trainingFishCounter = 0;
	//the texture manager stores the bitmaps while are used in the animation and helps to draw
	protected TextureManager textureManager = null;
	
	//a sprite for the background
	private Sprite backgroundSprite = null;
	//a sprite for the bubbles
	private Sprite bubbles = null;
	//a sprite for the water at the top
	private Sprite water = null;
	//a animation for the bubbles
	private TranslateAnimation bubbleAnimation = null;
	//this animation for the water
	private TranslateAnimation waterAnimation = null;
	//the food layer, holds all the eggs
	private Layer foodLayer = null;
    //if we want to add some text on the Tank then we will add it on the text layer on the tank
	private Layer textLayer = null;
	//it holds the life background sprites, tank dirt and the overlay sprite (used to give the light effect)
	private Layer gameLayer = null;
	//it holds the food patty bricks
	private Layer foodBrickLayer = null;
	//it holds the fishes
	private Layer fishLayer = null;
	//it holds the hand pointing sprite during the tutorial mode
	private Layer handPointingLayer = null;
	//it holds the rewards reveal animation
	private Layer rewardAnimationLayer = null;
	//it holds the sell training fish tutorial 
	private Layer sellTutorialFishLayer = null;
	// it holds the Pearls(Clams)
	private Layer clamLayer = null;
	// To hold the submarine amd treasures
	private Layer subLayer = null;
	
	// Deep Dive Bubble layer
	private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;
	
	//the model manger, it stores the reference of tapish sprites/layers and helps in drawing
	public ModelManager modelManager = null;
	//it is used to track touch (it is a game engine class)
	private TouchManager touchManager = null;
	//This ArrayList holds the fish temporarily from the database
	public ArrayList<StoreVirtualItem> fishTypes = null;
	// This stores the list for all the plants
	public ArrayList<StoreVirtualItem> plantTypes = null;
	// This stores the list for all the decorations
	public ArrayList<StoreVirtualItem> decorationTypes = null;
	public StoreVirtualItem backgroundVirtualItem = null;
	//shower in use
	public StoreVirtualItem showerVirtualItem = null;
	
	private DirtManager dirtManager;
	
	public void loadTank() {
		
		// Any exception aborts the rest of loading and is only logged. For example, a null row
		// from getBackgroundByID would skip the layer setup and dismissSplash.
		try {
			
			//Here we read the background information from the database
			BackgroundDB bg = TapFishDataHelper.getInstance().getBackgroundByID(backgroundID);
			
			//Now we get the virtual item corresponding to the background from the id in db
			backgroundVirtualItem = TapFishUtil.getVirtualItem(bg.storeID, bg.categoryID, bg.virtualItemID);
			
			// A null item means the background resource is not usable yet. The dummy keeps the
			// rest of the load working.
			if (backgroundVirtualItem == null) {

				//there was a issue with the resource so we will need to download it again, till the time we will add a dummy bg 
				backgroundVirtualItem = getDummyBackgroundItem();
			}
			
			//we create a instance of the background manager and then set this background as the active background so that future queries from other classes could then return the correct bg
			BackgroundManager bm = new BackgroundManager();
			// The chosen background is registered here so other classes querying BackgroundManager
			// get the same item.
			bm.setBackgroundVirtualItem(backgroundVirtualItem);
			
			//it returns the height and the width of the display on the screen after taking the location of the status bar in the consideration
		    GameUIManager.screenHeight = (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getHeight();
	        GameUIManager.screenWidth = (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getWidth();


	        // Ensures width holds the larger dimension, so the tank is always laid out in
	        // landscape. A 480x800 portrait report becomes width 800, height 480.
	        if (GameUIManager.screenWidth < GameUIManager.screenHeight) {

	        	int tempHeight = GameUIManager.screenHeight;
	        	GameUIManager.screenHeight = GameUIManager.screenWidth;
	        	GameUIManager.screenWidth = (short) tempHeight;
	        }
	        

        	//now we get all the details for the shower
        	//done in the way of getting any kind of item from tapfish
        	//we are showing current shower. If current shower is free, only then we show game shower
        	setShowerVirtualItemAndId(TapFishUtil.getVirtualItem((short) 4, (short) getShowerItemCategory(), (short) getShowerItem()));

        	// With no shower item, the shower layer is still added to the model manager below but
        	// never started.
        	if (showerVirtualItem != null) {

        		//we start the shower and plays the sound
	    	  	AnimationsManager.showerLayer.startShowerIfEnabled(showerVirtualItem);
        	}
        	
			// The lists are recreated on every load, before loadItemsFromDatabase fills them, so a
			// reload never appends to the previous tank's items.
			fishTypes = new ArrayList<StoreVirtualItem>();
			plantTypes = new ArrayList<StoreVirtualItem>();
			decorationTypes = new ArrayList<StoreVirtualItem>();
        	
        	// The per-placement training fish count restarts with each tank load.
        	trainingFishCounter = 0;

        	//we load the background image on the layer and we fetch it using the texture manager
        	Bitmap bmpbg = (Bitmap)textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
			backgroundSprite = new Sprite(bmpbg, 0, 0, 0);
			
			// If the bitmap is null the sprite still exists, but it keeps its default scale.
			if (bmpbg != null) {
				
				//we set it scaling factor
				backgroundSprite.setScaleX( GameUIManager.screenWidth/((float)bmpbg.getWidth()));
				backgroundSprite.setScaleY( GameUIManager.screenHeight/((float)bmpbg.getHeight()));
			}
			
			//sets the bubble at the right face of the display
			bubbles = new Sprite(textureManager.getBitmap("bubbleanimation01"), GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, 0);
			//the anchoring point for the bubbles is decided
			bubbles.setAnchor(0);
			// Bubble height scales against a 320 pixel tall reference. A 480 tall screen gives
			// 1.5.
			bubbles.setScaleY( GameUIManager.screenHeight/320.0f);
			// Start and end points are the same, so the sprite never moves. Only the frames cycle,
			// and RepeatAnimation restarts it after each long run.
			bubbleAnimation = new TranslateAnimation(GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, 100000.0f, true);
			bubbleAnimation.setBitmapFrames(textureManager.getBitmapFrames("bubbleanimation"));
			bubbleAnimation.setBitmapFrameChangeDuration(6);
			bubbles.startAnimation(new RepeatAnimation(bubbleAnimation));
			
			Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
			ArrayList<Bitmap> topWaterBitmaps = textureManager.getBitmapFrames("wateranimaion");
			
			water = new Sprite(topWaterBitmap, 0, 0, 0);
			// Water width scales against a 480 pixel wide reference. An 800 wide screen gives
			// about 1.67.
			water.setScaleX( GameUIManager.screenWidth/480.0f);
			waterAnimation = new TranslateAnimation(0, 0, (0*2.0f), 0, 100000.0f, true);
			waterAnimation.setBitmapFrames(topWaterBitmaps);
			waterAnimation.setBitmapFrameChangeDuration(6);
			water.startAnimation(new RepeatAnimation(waterAnimation));
			
			this.loadItemsFromDatabase();
			
			// An invalid saved game state raises the forced restore dialog, but loading still
			// continues.
			if(TapFishDataHelper.getInstance().getUserDBHelperState() == TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID){
				
				TapFishUtil.showForceRestoreDialog();
			}
			
			if(RestoreManager.getInstance().getShowDFRestore()){
				
				
				int retryCount = TapFishUtil.parseInt(((String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("copy_tf_resources_max_count")));
				
				// A value of zero or less means no copy attempts remain.
				boolean isMaxTrialCompleted = (retryCount<= 0) ? true : false;
				
				
				// The restore dialog appears only when attempts are exhausted and the device has
				// not yet been marked restored. Otherwise the tutorial starts, after acknowledging
				// a successful copy if there was one.
				if(isMaxTrialCompleted && !TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getBoolean("dreamfish_restored_new", false))
					RestoreManager.getInstance().showRestoreDialog();
				
				else {
					
					if(ContentCopyUtilTFtoDF.contentCopyStatus == ContentCopyUtilTFtoDF.ContentCopyStateEnum.SUCCESSFULY_COPIED){
						
						RestoreManager.getInstance().sendRestoreAck();
					
						RestoreManager.getInstance().notifyOfSuccessfulRestore();
						
					}
					
					startGameTutorial();
				}
			}
			else
				startGameTutorial();
			
			if (TapFishActivity.getActivity() != null) {

				// we finally dismiss the splash loading screen background image which was set at the top of tapactivity
				TapFishActivity.getActivity().dismissSplash();
			}

			dropEvent1Fishes();
			
			// A layer left from an earlier load is cleared and removed first, so the add below
			// does not register it twice.
			if (bubbleAnimationLayer != null) {

				bubbleAnimationLayer.clear();
				
				modelManager.remove(bubbleAnimationLayer);
			}

			//we all the layers and then sprites in the model manager and then later on all the animation are managed by the graphics manager
			modelManager.add(backgroundSprite);
			modelManager.add(bubbles);
			modelManager.add(water);
			modelManager.add(gameLayer);
			modelManager.add(foodBrickLayer);
			modelManager.add(clamLayer);
			modelManager.add(foodLayer);
			modelManager.add(fishLayer);
			modelManager.add(subLayer);
			modelManager.add(textLayer);
			modelManager.add(AnimationsManager.showerLayer);
			modelManager.add(AnimationsManager.starLayer);
			modelManager.add(bubbleAnimationLayer);
			modelManager.add(handPointingLayer);
			modelManager.add(sellTutorialFishLayer);
			modelManager.add(rewardAnimationLayer);
			
			
			
			//we finally add the layer to the touch manager to keep a track of them
			touchManager.add(gameLayer);
			touchManager.add(foodBrickLayer);
			touchManager.add(fishLayer);
			touchManager.add(clamLayer);
			touchManager.add(subLayer);

			// Show the tank dirt once the tutorial is over
			if(TutorialController.getInstance().isTutorialComplete() ){
				dirtManager.showAndAddDirt();
			}
			
			
			new AnimationsManager().setStarsShowing(false);
			AnimationsManager.starLayer.hideStars();
			
			//setting all the animation handler counter to zero
			TrickAnimationHandler.resetAnimationCounters();

			//we make sure that there are no fish hungry in the tank
			fedAllHungryFish();
			
			// If the neighbor tank is not showing and a version 4 event is active, then only add the clams
			if (!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())) {
				
				// Add the existing clams if any
				addExistingClams();
				// Add the submarine
				addSubmarine();
				// start the timer if needed
				startTimerOfFreeClam();
				
				
			}
			
			// we are using the handler to get the UI thread in order to send a notification of the number of clams available in user account if in TapFish game
			new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                	
                	// Matches by class name, so only TapFishActivity shows the clam count.
                	if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())){
                		
                    	TapFishActivity TFactivity = (TapFishActivity)TapFishBaseActivity.getActivity();
                    	TFactivity.setClamCountNotification();
                	}
                	
                }
            });
			
		} catch (Exception e) {

			GapiLog.e("Tank", e);
		}
	}
	
	/**
	 * Both branches set isPromotionalWindowShown before any popup is shown.
	 */
	protected void showPromotions(){
		
		//if promotions are enabled
	    if(GapiConfig.getInstance().responseObject.isPromosEnabled())
	    {
	    	//we set the flag saying that promotional windows could be show now
	    	TankManager.getInstance().isPromotionalWindowShown = true;
			
			PromotionModel pm = TapFishUtil.getPromotion();
			
			TapjoyFeaturedAppObject tapjoyobject = TapFishUtil.tapjoyObject;
			
			if (pm != null) {

				// A "tjc" promotion needs the Tapjoy object. Without it, the Tapjoy user message
				// is shown instead.
				if (pm.getType().equalsIgnoreCase("tjc")) {

					if (tapjoyobject != null) {
						
						//if its a tapjoy promotion, we show our custom pre-stitial popup which will then display the tapjoy promotion
						PopUpManager.getInstance().show(PrestitialPopup.class, tapjoyobject, pm);
					
					} else if (TapFishBaseActivity.getActivity() != null) {
						//if somehow the tapjoy reference is not coming then we call the tapjoy apis to display the ads
						TapFishBaseActivity.getActivity().showUserMessage();
					}
				} else {
					//if its some other kind of promotion other than the tapjoy
					PopUpManager.getInstance().show(PrestitialPopup.class, pm);
				}

			} else {

				//we dont have any promosoft promotion which could be shown so then we display the tapjoy promotions
				if (TapFishBaseActivity.getActivity() != null) {

					TapFishBaseActivity.getActivity().showUserMessage();
				}

				//if the user is on each 5th level, then we will show him friend invite popups
				int currentUserLevel = UserManager.getInstance().getUserLevel();
				// True at levels 5, 10, 15 and so on.
				if(currentUserLevel > 1 && (currentUserLevel%5) == 0){
					//we get the preference to check whether the popup is already displayed for this level or not
					TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
					// The preference key is per level, for example "invite_level_10", so each
					// qualifying level shows the invite at most once.
					boolean isInviteUIforLevelShown = prefs.getBoolean("invite_level_" + currentUserLevel, false);

					//we will show it only when it has not being displayed to the user at the same level before.
					boolean invitePopupEnabled = (!GapiConfig.getInstance().responseObject.isInviteeRewarded() && !isInviteUIforLevelShown);

					if(invitePopupEnabled){
						InviteOthersManager.getInstance().showInviteUI();
						// The flag is written only after the invite UI has been shown.
						prefs.putBoolean("invite_level_" + currentUserLevel, true);
					}
				}
			}
		
	    } else {
	   
	    	//we set the flag saying that promotional windows could/will be show now
	    	TankManager.getInstance().isPromotionalWindowShown = true;
	    	
	    	//this is done for cases if the promotions are disabled from the server
	    	
	    	//we check whether the daily spin functionality is enabled and whether it can be shown or not
	    	//if the user has access to the level wheel then we display the level wheel
			if(TapFishActivity.getActivity().dailySpinEnabled && !SocialManager.getInstance().neighborShowing && DailySpinUtil.showDailySpinPopup(true) && UserManager.getInstance().level >= DailySpinUtil.getDailySpinLevelRequired()) {
				TapFishActivity.getActivity().showDailySpinPopup(true);
			} else if(TapFishActivity.getActivity().dailySpinEnabled && !SocialManager.getInstance().neighborShowing && DailySpinUtil.showDailySpinPopup(true)){
				//we will show the common wheel
				TapFishActivity.getActivity().showDailySpinPopup(false);
			}
			
			// we display the tapjoy user message
			if (TapFishBaseActivity.getActivity() != null) {

				TapFishBaseActivity.getActivity().showUserMessage();
			}
			
			//if the user has not learned the invite technique then we show him the invite mechanism
			if(!GapiConfig.getInstance().responseObject.isInviteeRewarded() ){
				// With promotions disabled, the invite UI is shown each time it is not rewarded,
				// with no per-level record.
				InviteOthersManager.getInstance().showInviteUI();
			}
	    }
	}
	
	/**
	 * Downloads the two parent fish for the first event. The instantiated flag blocks a second
	 * download while one is running.
	 */
	public void downloadEventOneParentFishes() {

		if (!EventManager.getInstance().isParentFishDownloadInstantiated()) {

			EventManager.getInstance().setParentFishDownloadInstantiated(true);

			// Captured before the download so the callback adds the same two fish.
			final StoreVirtualItem firstEventFish = EventManager.getInstance().getFirstEventFish();
			final StoreVirtualItem secondEventFish = EventManager.getInstance().getSecondEventFish();

			EventManager.getInstance().downloadEventOneParentFish(new DownloadResourcesListener() {
				
				@Override
				public void onDownloadStart() {
					
				}

				@Override
				public void onDownloadSuccess() {

					// Runs only when at least one parent fish is missing. The dialog is destroyed
					// and operations re-enabled only in that case.
					if (!EventManager.getInstance().haveFirstEventFish() || !EventManager.getInstance().haveSecondEventFish()) {
						
						EventManager.getInstance().addEventParentFishToTank(firstEventFish, secondEventFish, true, true);

						if(TapFishBaseActivity.getActivity() != null) {

							TapFishBaseActivity.getActivity().EnableAllOperations();
						}

						DownloadResourcesDialog.destroy();
					}
					
					// Cleared on success so a later call can download again.
					EventManager.getInstance().setParentFishDownloadInstantiated(false);
				}

				@Override
				public void onDownloadFailure(final String errorMsg) {
					
					// Dialog work is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {

							// Needs an exact, case-insensitive message match. A null or any other
							// message falls through to the retry dialog.
							if (errorMsg != null  && errorMsg.equalsIgnoreCase("No space left on device")) {
								
								//we tell the user about no space on the device
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
										"No space left", 
										"OK",  "", true, false,
										new DialogNotificationListener() {

											@Override
											public void onOk() {

												if(TapFishBaseActivity.getActivity() != null){

													//we turn on the animations and let the user to interact with the activity
													TapFishBaseActivity.getActivity().EnableAllOperations();
												}

												DialogManager.getInstance().hide();

											}

											@Override
											public void onDismiss() {

												if(TapFishBaseActivity.getActivity() != null){

													//we turn on the animations and let the user to interact with the activity
													TapFishBaseActivity.getActivity().EnableAllOperations();
												}

											}

											@Override
											public void onCancel() {

												if(TapFishBaseActivity.getActivity() != null){

													//we turn on the animations and let the user to interact with the activity
													TapFishBaseActivity.getActivity().EnableAllOperations();
												}

											}

											@Override
											public void onClose() {

												if(TapFishBaseActivity.getActivity() != null){

													//we turn on the animations and let the user to interact with the activity
													TapFishBaseActivity.getActivity().EnableAllOperations();
												}
											}
										});
								
							}
							else {
								
								// Retry hides the dialog and calls downloadEventOneParentFishes
								// again without re-enabling operations. Every other outcome
								// re-enables operations and hides the dialog.
								DialogNotificationListener callBackListener = new DialogNotificationListener() {

									@Override
									public void onOk() {

										DialogManager.getInstance().hide();

										//we call the download event 1 parent again
										downloadEventOneParentFishes();
									}

									@Override
									public void onDismiss() {

										if(TapFishBaseActivity.getActivity() != null){

											//we turn on the animations and let the user to interact with the activity
											TapFishBaseActivity.getActivity().EnableAllOperations();
										}

										DialogManager.getInstance().hide();

									}

									@Override
									public void onClose() {

										if(TapFishBaseActivity.getActivity() != null){

											//we turn on the animations and let the user to interact with the activity
											TapFishBaseActivity.getActivity().EnableAllOperations();
										}
										DialogManager.getInstance().hide();
									}

									@Override
									public void onCancel() {

										if(TapFishBaseActivity.getActivity() != null){

											//we turn on the animations and let the user to interact with the activity
											TapFishBaseActivity.getActivity().EnableAllOperations();
										}
										DialogManager.getInstance().hide();
									}

								};

								//we do this to dismiss the download progress dialog
								DownloadResourcesDialog.getInstance(true).hide();

								//this is displayed when the connection to the network is not present
								DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
										GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"),
										GapiConfig.getInstance().getMsgById("cancel"), true, true, callBackListener);
								
							}

						}
					});
					
					// Cleared right after posting the runnable, so the flag is already false by
					// the time Retry calls downloadEventOneParentFishes again.
					EventManager.getInstance().setParentFishDownloadInstantiated(false);
				}
				
			});
		}
	}
	
}
