/*
 * Runs one aquarium scene. It builds a layered sprite scene from the database rows for tankId,
 * sends touches to its interactive layers, and writes each change back through TapFishDataHelper.
 * loadTank or loadTankWithCallback must run before most other methods, because they create the
 * fishTypes, plantTypes and decorationTypes lists and fill the layers; unloadTank saves the tank,
 * clears every layer, unregisters bitmaps and nulls those lists again. A happiness score built
 * from seven weighted factors feeds the sale bonus and quest logging. During a version-4 event the
 * class manages clams, a submarine and a free-clam timer, and during a version-5 event it manages
 * free bubble fish; per-item stock counts for these are kept in shared preferences under
 * name-based keys.
 */
package com.zaldano.dreamfishseasons.tank;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.dalrinor.gapi.texture.TextureManager2;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.ContentCopyUtilTFtoDF;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TankResourcesDownloadListener;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveBubbleAnimationLayer;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.food.Food;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.restore.RestoreManager;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.text.Text;
import com.zaldano.engine.touch.TouchManager;

import java.util.ArrayList;
import java.util.Random;
import android.content.Context;
import com.dalrinor.gapi.gamestore.models.PromotionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.tapjoy.TapjoyFeaturedAppObject;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import com.dalrinor.gapi.event.Event;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.util.TextureManagerWithRefPull;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.touch.events.TouchEvent;
import android.graphics.Color;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.dalrinor.gapi.event.state.EventState;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimation;
import com.zaldano.dreamfishseasons.tutorial.SellFish;
import com.zaldano.dreamfishseasons.tutorial.animation.Hand;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialTappingFinger;
import com.zaldano.engine.animation.SequenceAnimation;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import java.util.concurrent.Callable;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.popup.ReviveFishPopup;
import com.zaldano.dreamfishseasons.popup.happiness.HappinessManager;

/**
 * A single aquarium: owns its drawing layers, model and touch managers, and the lists used while
 * selling fish and removing food and text. Most of its content is built in loadTankWithCallback,
 * not in the constructor.
 *
 * Holds one tank's sprites, layers and item types while it is loaded; unloadTank releases
 * everything this class loaded or registered.
 *
 * Tank holds the fishes a player puts into it. fishTypes holds the distinct
 * StoreVirtualItems present in this tank. When a player puts a fish in a tank,
 * limits on the total fish count and on the number of distinct kinds are enforced.
 */
public class Tank {

	/** The tank id. */
	protected int tankId = 0;
	/** The name. */
	private String name = "Tank 1";
	/** The background id. */
	//the id stores the current Tank
	private int backgroundID = 0;

	/** The last love time. */
	//filed to control love time
	private long lastLoveTime = 0;

	/** The last tapped time. */
	private long lastTappedTime = 0;

	/** The is locked. */
	private int isLocked = 0;
	/**
	 * Set by dropEventTutorialSpecialItem. The next clam that addClam creates gets a 100 percent
	 * ticket chance and an open-me popup, and addClam then clears this flag so only one clam is
	 * affected.
	 */
	private boolean dropTutorialClam = false; // true until the tutorial clam is dropped

	/*
	 * SHOWER VARIABLES:
	 * 
	 * showerItem and showerItemCategory identify the tank's shower item,
	 * showerEnable tells whether the shower is enabled.
	 */
	/** The shower item . */
	private int showerItem = 0;

	/** The shower item category. */
	private int showerItemCategory = 0;

	/** The shower enable. */
	private int showerEnable = 1;

	/** The training fish counter. */
	// This stores the number of training fish placed by the player in one go
	protected int trainingFishCounter = 0;

	/** The texture manager. */
	//the texture manager stores the bitmaps while are used in the animation and helps to draw
	protected TextureManager textureManager = null;

	/**
	 * Shared generator used by disperseFish to pick a frame change duration per fish;
	 * getRandomStartPoint creates its own instance instead.
	 */
	private Random random = null;

	/** 
	 * LAYERS
	 * 
	 * The layers displayed on the tank.  
	 **/
	//the food layer, holds all the eggs
	private Layer foodLayer 				= null;
    //if we want to add some text on the Tank then we will add it on the text layer on the tank
	private Layer textLayer 				= null;
	//it holds the life background sprites, tank dirt and the overlay sprite (used to give the light effect)
	private Layer gameLayer					= null;
	//it holds the food patty bricks
	private Layer foodBrickLayer			= null;
	//it holds the fishes
	private Layer fishLayer 				= null;
	//it holds the hand pointing sprite during the tutorial mode
	private Layer handPointingLayer 		= null;
	//it holds the rewards reveal animation
	private Layer rewardAnimationLayer		= null;
	//it holds the sell training fish tutorial 
	private Layer sellTutorialFishLayer		= null;
	// it holds the Pearls(Clams)
	private Layer clamLayer					= null;
	// To hold the submarine amd treasures
	private Layer subLayer					= null;
	
	// Deep Dive Bubble layer
	private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;
	
	//the model manger, it stores the reference of tapish sprites/layers and helps in drawing
	public ModelManager modelManager		= null;
	//it is used to track touch (it is a game engine class)
	private TouchManager touchManager 		= null;

	/**
	 * ANIMATION VARIABLES
	 * 
	 * The sprites needed for creating the default basic animations on the tank. 
	 **/
	//a sprite for the background
	private Sprite backgroundSprite = null;
	//a sprite for the bubbles
	private Sprite bubbles = null; 
	//a sprite for the water at the top
	private Sprite water = null;
	//a animation for the bubbles
	private TranslateAnimation bubbleAnimation= null; 
	//this animation for the water
	private TranslateAnimation waterAnimation= null;

	/** 
	 * FOOD VARIABLES:
	 * 
	 * isFoodBrickExists:
	 * Determines whether the foodBrick exists in the tank or not.  By default, it is false. 
	 */
	private boolean isFoodBrickExists = false;

	public StoreVirtualItem foodBrickVirtualItem = null;

	/**
	 * The one brick counted as present, paired with isFoodBrickExists; removeFoodBrick and
	 * addFoodBricks reset both together. The feeding methods add its remaining time to now to push
	 * fish feed times forward.
	 */
	private FoodBrick foodBrick = null;

	/** 
	 * Determines whether the algae eater exists in the tank or not.  By default, it is false. 
	 */
	protected boolean isAlgaeEaterExists = false;

	/**
	 * Foods queued by removeFoodFromTank(Food); they leave foodLayer only when the no-argument
	 * removeFoodFromTank runs, so the layer is untouched until then.
	 */
	private ArrayList<Food> foodListToRemove = null;	

	/**
	 * Texts queued by removeFromTextLayer(Text) and taken off textLayer in one batch by the
	 * no-argument overload.
	 */
	private ArrayList<Text> textListToRemove = null;

	/**
	 * Adult fish chosen by sellAllAdultFish that wait for the confirm dialog; pointerClick1
	 * deletes them on a confirmed close and then empties the list, and the next sellAllAdultFish
	 * call clears it first.
	 */
	private ArrayList<Fish> adultsToSellList = null;

	/**
	 * Assigned through setQueuedClams; unloadTank drops the head entry once for each clam it takes
	 * off the clam layer.
	 */
	public ArrayList<TFClam> queuedClams = null;

	/**
	 * Owns the dirt sprites and the last clean time; getLastCleanTime, setLastCleanTime, showDirt,
	 * removeDirt and isTankDirty all forward to it.
	 */
	private DirtManager dirtManager;

	/** The is dirt remove operation allowed. */
	private boolean isDirtRemoveOperationAllowed = true;

	/**
	 * Timer task registered with the deep dive scheduler by startTimerOfFreeClam; unloadTank
	 * removes this same instance from the scheduler.
	 */
	public FreeClamTimeCheck freeClamScheduleEvent = null;

	/** The plant count. */
	private int plantCount = 0; 

	/** The decoration count. */
	protected int decorationCount = 0;

	private boolean isSubmarineExist = false;

	/**
	 * Set to true just before addFreeSpecialItemInTank or downloadAndAddFreeClam calls addClam.
	 * While it is true, addClam skips the stock check and the stock decrement and the refund
	 * record, and then sets it back to false.
	 */
	private boolean isfreeClamDroped = false;//flag to know whether second clam drop will be free or not

	/**
	 * Start of the current free-clam wait. It is set when the timer starts and whenever
	 * removeClamFromTank removes a clam; FreeClamTimeCheck compares the clock with this value plus
	 * the event's free-clam minutes times 60.
	 */
	private long freeClamStartTime = 0L;//time of the last clam removal

	/** The fish types. */
	//This ArrayList holds the fish temporarily from the database
	/**
	 * Distinct fish kinds in this tank; updated when a new kind of fish is added.
	 */
	public ArrayList<StoreVirtualItem> fishTypes = null;

	/** The plant types. */
	// This stores the list for all the plants
	public ArrayList<StoreVirtualItem> plantTypes = null;

	/** The decoration types. */
	// This stores the list for all the decorations
	public ArrayList<StoreVirtualItem> decorationTypes = null;
	/**
	 * Amount offered by the last sellAllAdultFish call, after the happiness bonus and the 15
	 * percent cut; pointerClick1 shows it in the coin reward animation.
	 */
	private int sellingFishAmount = 0;
	/** List of virtualItems to be recycled. */
	private ArrayList<StoreVirtualItem> fishVirtualItemsToRecycle = null;

	/** background store virtual item */
	public StoreVirtualItem backgroundVirtualItem = null;
	//shower in use
	public StoreVirtualItem showerVirtualItem = null; 
	/**
	 * Deep dive submarine set by addSubmarine or addSubmarineToGameTank; clearBubbleAnimation
	 * unloads it when it is not null.
	 */
	private TFSubMarineSprite submarine = null;

	/**
	 * Set before each free drop made by bubbleFishLoveAction; in the version-5 path of
	 * addFreeSpecialItemInTank it triggers the free-fish analytics log and is then cleared.
	 */
	private boolean isFromLoveAction = false;

	/** The tank type. */
	private int tankType = 0;

	/**
	 * Highest z-index handed out to a plant or decoration. getAndIncrementMaxZIndex pre-increments
	 * it for each new item, and a value of 0 at load time makes createZIndexOnAlreadyAddedItems
	 * number the stored items.
	 */
	protected int maxZIndex = 0;
	
	/**
	 * Added to the room temperature before getTemperatureHappiness compares it with the ideal
	 * temperature.
	 */
	private int temperatureAdjustment = 0; 

	// fishes are excluded in this list
	protected ArrayList<Sprite> decorationsAndPlantsList = new ArrayList<Sprite>();

	/**
	 * Listener for the single-message sell dialogs (tank locked, no adult fish); both buttons only
	 * hide the dialog.
	 */
	private DialogNotification pointerClick = new DialogNotification() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();

		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
	};
	/**
	 * Listener for the sell confirmation. The sale itself runs in onDismiss, so it happens after
	 * the dialog closes and only when OK was the button pressed.
	 */
	private DialogNotification pointerClick1 = new DialogNotification() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
		@Override
		public void onDismiss() {
			// isOkPressed tells a confirmed close from a cancel or dismissal; only the confirmed
			// path deletes fish and pays out.
			if (DialogManager.getInstance().isOkPressed) {
				// The coin sound plays only with music switched on; a sound failure is logged and
				// the sale continues.
				if (TapFishSoundManager.getInstance().isMusicOn) {
					try {
						TapFishSoundManager.getInstance().playTickSound(R.raw.coins);
					} catch (Exception e) {
						GapiLog.e("onDismiss(pointerClick1)", e);
						GapiLog.e(getClass().getName(), e);
					}
				}

				// Collects one store-category-item triple per sold fish, joined by underscores;
				// two fish with ids 1-5-12 and 1-5-30 give "1-5-12_1-5-30" for the quest log.
				StringBuilder info=new StringBuilder("");
				for (Fish fish : adultsToSellList)
				{
					// The database row is deleted before the sprite leaves fishLayer at the end of
					// this iteration.
					TapFishDataHelper.getInstance().deleteFish(fish);
					// The count is read through TankManager while this fish is still in the layer,
					// so 1 or less means it is the last of its kind: the kind leaves fishTypes and
					// its textures are queued for release.
					if (TankManager.getInstance().getExistingFishCount(fish.getVirtualItem()) <=1)
					{
						fishVirtualItemsToRecycle.add(fish.getVirtualItem());
						removeFishTypeFromTank(fish.getVirtualItem());
					}	

					//Info used to log actions to Quest.
					if (!info.toString().equals(""))
					{
						// An underscore goes before every entry except the first, because info is
						// still empty on the first pass.
						info.append("_");
					}
					String temp=fish.getVirtualItem().getStoreVisibleId() + "-" + fish.getVirtualItem().getCategorVisibleId() + "-" + fish.getVirtualItem().getVirtualItemId();
					info.append(temp);
					removeFishFromTank(fish);
				}
				
				// One quest action covers the whole sale, with the joined ids as its info string.
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem, info.toString());
				// Coins equal sellingFishAmount from sellAllAdultFish; XP is 2 per fish sold, so 3
				// fish show 6. Both animations start at the centre of the screen.
				new TFRewardAnimationHandler().awardAnimation("reward_coin", ""+sellingFishAmount, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "coins");
				new TFRewardAnimationHandler().awardAnimation("xp_star", ""+adultsToSellList.size()*2, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "_xp");
				// Only with an active version-5 event is BubbleFishManager asked to check its
				// tutorial bubble fish after the sale.
				if (EventHandler.getInstance() != null) {
					if (EventHandler.getInstance().getActiveEvent() != null) {
						if (EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {

							BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
						}
					}
				}
				UserManager.getInstance().updateUser();
				// Cleared only after the XP line above has read its size.
				adultsToSellList.clear();			
				// Texture release is queued to run when the current game-thread cycle completes
				// rather than at once, after the sold fish have left the layer.
				GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {

					@Override
					public void onCycleCompletion() 
					{

						recycleAllNonUsesFish();
					}
				});
			}
		}
	};

    /**
     * Both buttons only close the no-currency dialog, with no follow-up.
     */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() 
	{
		// OK and Cancel only hide the dialog; dismiss and close do nothing.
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
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose() {
		}
	};

	/**
	 * Shared listener that only closes the dialog.
	 *
	 * Only hides the dialog; used for the "no space left" message, which offers no retry.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationAdapter() 
	{
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Creates a tank with its layers and managers.
	 * 
	 * @param name the tank name
	 * @param backgroundVirtualItem the background store virtual item
	 * @param maxZIndex the maximum z index
	 */
	public Tank(String name, StoreVirtualItem backgroundVirtualItem, int maxZIndex)
	{
		// Uses the shared TextureManager singleton, so bitmaps registered here are seen by every
		// other user of it.
		textureManager = TextureManager.getInstance();
		this.name = name;
		this.backgroundVirtualItem = backgroundVirtualItem;
		lastLoveTime = 0;
		// lastTappedTime starts at now, while lastLoveTime starts at 0, so loveTouch's cooldown
		// passes on the first love unless the clock is below TIME_BETWEEN_LOVE.
		lastTappedTime = GameTimeUtil.getInstance().getCurrentTime();
		// The layers are only created here; loadTank adds them to the model manager in draw order
		// and the interactive ones to the touch manager.
		gameLayer = new Layer();
		foodBrickLayer = new Layer();
		foodLayer = new Layer();
		fishLayer = new Layer();
		handPointingLayer = new Layer();
		rewardAnimationLayer = new Layer();
		sellTutorialFishLayer = new Layer();
		textLayer = new Layer();
		clamLayer = new Layer();
		subLayer = new Layer();
		bubbleAnimationLayer = new TFDeepDiveBubbleAnimationLayer();
		modelManager = new ModelManager();
		touchManager = new TouchManager();
		// These lists live for the whole object; unloadTank does not null them.
		foodListToRemove = new ArrayList<Food>();
		adultsToSellList = new ArrayList<Fish>();
		textListToRemove = new ArrayList<Text>();
		random = new Random();
		fishVirtualItemsToRecycle = new ArrayList<StoreVirtualItem>();
		dirtManager = new DirtManager();
		// The caller supplies the saved max z-index; 0 makes the next load number the stored
		// plants and decorations from 1.
		this.maxZIndex = maxZIndex;
	}

	/**
	 * Gets the touch manager.
	 * 
	 * @return the touch manager
	 */
	public TouchManager getTouchManager(){
		return touchManager;
	}

	/**
	 * Sets the touch manager.
	 * 
	 * @param touchManager the new touch manager
	 */
	public void setTouchManager(TouchManager touchManager){
		this.touchManager = touchManager;
	}

	/**
	 * Removes the dirt first when starting a dive, then starts the bubble animation.
	 */
	public void createBubbleAnimation(boolean isNotRepeatAnimation, boolean isBubbleAnimationAtHome, boolean startingDive) 
	{	
		// Dirt is removed before the bubbles start only when a dive begins; the two-argument
		// overload does the rest.
		if (startingDive)
		{
			removeDirt();
		}
		createBubbleAnimation(isNotRepeatAnimation,isBubbleAnimationAtHome);
	}

	/**
	 * Disables all operations and starts the bubble animation.
	 */
	public void createBubbleAnimation(boolean isNotRepeatAnimation, boolean isBubbleAnimationAtHome) 
	{
		// Input is disabled only when the context is a TapFishBaseActivity; clearBubbleAnimation
		// re-enables it on the main thread.
		if(BaseActivity.getContext() instanceof TapFishBaseActivity)
			((TapFishBaseActivity) BaseActivity.getContext()).DisableAllOperations();

		// The first bubble frame comes from TextureManager2, not from this tank's textureManager.
		Bitmap bubbleAnimation = TextureManager2.getInstance().getBitmap("deepdivebubble1");
		bubbleAnimationLayer.startBubbleAnimation(bubbleAnimation, isNotRepeatAnimation, isBubbleAnimationAtHome);
	}

	public void clearBubbleAnimation()
	{
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		// When back in the main game activity with a server response present, the analytics
		// session is restarted using the QA flag from that response.
		if(BaseActivity.getContext() instanceof TapFishActivity)
		{	
			if(resObj != null)
			{
				ApSalarHandler.startApSalar(BaseActivity.getContext(), resObj.isQAuser());
				GapiLog.i("FLURRY", "Starting flurry after coming from DD with activity "+BaseActivity.getContext());
			}
		}
		EventHandler handler = EventHandler.getInstance();
		// For a version-4 event with rewards from the current dive, the event is told it is no
		// longer going home, unloading starts unless a monster was found, and the submarine
		// unloads its cargo.
		if(handler != null && handler.getEventVersion() == 4){
			DeepDiveEvent activeEvent = (DeepDiveEvent)handler.getActiveEvent();
			if( activeEvent!= null && activeEvent.getCurrentDiveRewards()!=null && activeEvent.getCurrentDiveRewards().size()>0){
				if(!activeEvent.isMonsterFound()){
					activeEvent.setUnLoadingStart(true);
				}
				activeEvent.setIsGoingHome(false);
				if(submarine!=null){
					submarine.unloadSubmarine();
				}
			}
		}

		// Re-enable operations on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().EnableAllOperations();
			}
		});
		// Asks TapFishUtil for a garbage collection and finalization pass after the dive's bitmaps
		// are dropped.
		TapFishUtil.callSystemGCAndFinalization();
	}

	/**
	 * Same load sequence as loadTank, but completion is reported through callback.tankLoaded(). If
	 * any step throws, the exception is logged and the callback is never called, so the caller
	 * sees no completion.
	 */
	public void loadTankWithCallback(TankResourcesDownloadListener callback)
	{
		try
		{
			// backgroundID must be set first with setBackgroundID; the row supplies the store,
			// category and item ids of the background.
			BackgroundDB backgroundDb = TapFishDataHelper.getInstance().getBackgroundByID(this.backgroundID);
			backgroundVirtualItem = TapFishUtil.getVirtualItem(backgroundDb.storeID, backgroundDb.categoryID, backgroundDb.virtualItemID);
			/** Check if background item is null. If so, use a dummy background item. */
			if (backgroundVirtualItem==null)
			{
				// A placeholder background is used when no item matches the saved ids.
				backgroundVirtualItem = getDummyBackgroundItem();
			}
			// Registers the background with BackgroundManager so other classes and
			// calculateTankValue read the same item.
			new BackgroundManager().setBackgroundVirtualItem(backgroundVirtualItem);
			// Both sizes come from the default display and are stored as shorts in GameUIManager;
			// every size and position below reads them.
			GameUIManager.screenHeight 	= (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getHeight();
			GameUIManager.screenWidth 	= (short)((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// Forces landscape values: a display reported as 480 by 800 is stored as width 800 and
			// height 480.
			if (GameUIManager.screenWidth < GameUIManager.screenHeight){
				int tempHeight = (int) GameUIManager.screenHeight;
				GameUIManager.screenHeight = GameUIManager.screenWidth;
				GameUIManager.screenWidth = (short) tempHeight;
			}
			// Store id 4 is passed with the saved shower category and item; a null result resets
			// both ids to 0 through setShowerVirtualItemAndId, so no shower starts.
			setShowerVirtualItemAndId(TapFishUtil.getVirtualItem((short)4, (short)this.getShowerItemCategory(), (short)getShowerItem()));
			if (showerVirtualItem != null)
			{
				AnimationsManager.showerLayer.startShowerIfEnabled(showerVirtualItem);
			}

			/**
			 * Create the arrayLists that will hold the fish types, plant types and decoration types 
			 */
			fishTypes 				= new ArrayList<StoreVirtualItem>();
			// The type lists are recreated on every load and refilled by the add* loaders called
			// from loadItemsFromDatabase.
			plantTypes 				= new ArrayList<StoreVirtualItem>();
			decorationTypes 		= new ArrayList<StoreVirtualItem>();

			// Reset because addFish(FishDB, ...) increments it again for each trainable kind it
			// loads.
			trainingFishCounter 	= 0;
			// The background is loaded uncached and removeBackground later unregisters it; with a
			// null bitmap the sprite keeps its default scale.
			Bitmap backgroundBitmap = textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
			backgroundSprite 		= new Sprite(backgroundBitmap, 0, 0, 0);
			if (backgroundBitmap!=null)
			{
				// Stretches the image to the screen: a 480 by 320 image on an 800 by 480 screen
				// gives scaleX 1.667 and scaleY 1.5.
				backgroundSprite.setScaleX(GameUIManager.screenWidth/((float)backgroundBitmap.getWidth()));
				backgroundSprite.setScaleY(GameUIManager.screenHeight/((float)backgroundBitmap.getHeight()));
			}
			// Bubbles sit a quarter of the screen width in from the right edge and 50 pixels above
			// the bottom, for example at 600, 430 on an 800 by 480 screen.
			bubbles = new Sprite(textureManager.getBitmap("bubbleanimation01"), GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, 0);
			bubbles.setAnchor(0.0f);
			// Vertical scale relative to a 320-pixel-high layout, so 480 high gives 1.5.
			bubbles.setScaleY(GameUIManager.screenHeight / (float) 320);
			// Start and end points are equal, so the sprite does not move; the animation only
			// cycles the bubble frames with a frame change duration of 6 and is repeated forever
			// by RepeatAnimation.
			bubbleAnimation = new TranslateAnimation(GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, 100000, true);
			bubbleAnimation.setBitmapFrames(textureManager.getBitmapFrames("bubbleanimation"));
			bubbleAnimation.setBitmapFrameChangeDuration(6);
			bubbles.startAnimation(new RepeatAnimation(bubbleAnimation));

			Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
			ArrayList<Bitmap> frames = textureManager.getBitmapFrames("wateranimaion");
			water = new Sprite(topWaterBitmap, 0, 0, 0);
			// The water strip is scaled from a 480-pixel-wide layout to the screen width; like the
			// bubbles it stays still and only cycles frames.
			water.setScaleX(GameUIManager.screenWidth/480.0f);
			waterAnimation = new TranslateAnimation(0, 0, 0, 0, 100000, true);
			waterAnimation.setBitmapFrames(frames);
			waterAnimation.setBitmapFrameChangeDuration(6);
			water.startAnimation(new RepeatAnimation(waterAnimation));

			// Fills the brick, fish, plant and decoration layers and the three type lists from
			// this tank's rows.
			loadItemsFromDatabase();
			// A user game state marked not valid brings up the forced restore dialog; loading
			// continues behind it.
			if ( TapFishDataHelper.getInstance().getUserDBHelperState() == TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID)
			{
				TapFishUtil.showForceRestoreDialog();
			}
			// When a restore may be shown: if no copy attempts remain (config value 0 or less) and
			// the device has not recorded a restore, the restore dialog shows and the tutorial is
			// not started. Otherwise a finished copy is acknowledged and reported, and the
			// tutorial starts.
			if (RestoreManager.getInstance().getShowDFRestore())
			{
				int copyTFResourceTryCount = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("copy_tf_resources_max_count"));
				boolean isCopyDisabled = copyTFResourceTryCount <= 0;
				if (isCopyDisabled && !TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getBoolean("dreamfish_restored_new", false))
				{
					RestoreManager.getInstance().showRestoreDialog();
				}
				else
				{
					if (ContentCopyUtilTFtoDF.contentCopyStatus == ContentCopyUtilTFtoDF.ContentCopyStateEnum.SUCCESSFULY_COPIED)
					{
						RestoreManager.getInstance().sendRestoreAck();

						RestoreManager.getInstance().notifyOfSuccessfulRestore();
					}
					startGameTutorial();
				}
			}
			else
			{
				startGameTutorial();
			}
			// The splash screen stays until this point, after all database items are loaded.
			if (TapFishActivity.getActivity() != null)
				TapFishActivity.getActivity().dismissSplash();

			// May prompt about dead fish or start the event parent fish download.
			dropEvent1Fishes();

			// A leftover bubble layer from a dive is cleared and taken out of the model, then
			// added back below in its normal place, so it is not registered twice.
			if (bubbleAnimationLayer != null) {
				bubbleAnimationLayer.clear();
				modelManager.remove(bubbleAnimationLayer);
			}

			// Add order is draw order: background first, then bubbles, water, game layer, bricks,
			// clams, food, fish, submarine and text, with the shower, stars, dive bubbles,
			// tutorial hand, sell tutorial and reward layers on top.
			modelManager.add(backgroundSprite);
			modelManager.add(bubbles);
			modelManager.add(water);
			modelManager.add(gameLayer); // add after water 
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
			// Only these five layers receive touches; the food, text, shower, star, bubble and
			// tutorial layers are drawn but never hit-tested.
			touchManager.add(gameLayer);
			touchManager.add(foodBrickLayer);
			touchManager.add(fishLayer);
			touchManager.add(clamLayer);
			touchManager.add(subLayer);
			
			// Dirt appears only after the tutorial is complete.
			if (TutorialController.getInstance().isTutorialComplete()){
				dirtManager.showAndAddDirt();
			}
			
			// Stars start hidden on every load.
			new AnimationsManager().setStarsShowing(false);
			AnimationsManager.starLayer.hideStars();
			TrickAnimationHandler.resetAnimationCounters();
			// Feed any fish left hungry.
			fedAllHungryFish();
			// Deep dive content loads only for the player's own tank, never while a neighbor's
			// tank shows, and only while a version-4 event is active for the user's level at the
			// current time.
			if(!SocialManager.getInstance().neighborShowing) {
				if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==4 
						&& EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive( UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
				{
					addExistingClams();
					addSubmarine();
					startTimerOfFreeClam();
				}
			}
			// Posted to the main thread because it updates activity UI; the cast runs only when
			// the current activity is exactly TapFishActivity.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())){
						TapFishActivity activity = (TapFishActivity)TapFishBaseActivity.getActivity();
						activity.setClamCountNotification();
					}
					
				}
			});
			// Reached only when no step above threw.
			callback.tankLoaded();
		}
		catch (Exception e) 
		{
			GapiLog.e("Tank", e);
		}
	}
	
	/**
	 * Same sequence as loadTankWithCallback without a completion callback; any exception stops the
	 * load part-way and is only logged.
	 */
	public void loadTank() {
		
		try {
			
			//Here we read the background information from the database
			BackgroundDB bg = TapFishDataHelper.getInstance().getBackgroundByID(backgroundID);
			
			//Now we get the virtual item corresponding to the background from the id in db
			backgroundVirtualItem = TapFishUtil.getVirtualItem(bg.storeID, bg.categoryID, bg.virtualItemID);
			
			if (backgroundVirtualItem == null) {

				//there was a issue with the resource so we will need to download it again, till the time we will add a dummy bg 
				backgroundVirtualItem = getDummyBackgroundItem();
			}
			
			//we create a instance of the background manager and then set this background as the active background so that future queries from other classes could then return the correct bg
			BackgroundManager bm = new BackgroundManager();
			bm.setBackgroundVirtualItem(backgroundVirtualItem);
			
			//it returns the height and the width of the display on the screen after taking the location of the status bar in the consideration
		    GameUIManager.screenHeight = (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getHeight();
	        GameUIManager.screenWidth = (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getWidth();


	        // Same landscape swap as in loadTankWithCallback: 480 by 800 becomes width 800, height
	        // 480.
	        if (GameUIManager.screenWidth < GameUIManager.screenHeight) {

	        	int tempHeight = (int) GameUIManager.screenHeight;
	        	GameUIManager.screenHeight = GameUIManager.screenWidth;
	        	GameUIManager.screenWidth = (short) tempHeight;
	        }
	        

        	//now we get all the details for the shower
        	//done in the way of getting any kind of item from tapfish
        	//we are showing current shower. If current shower is free, only then we show game shower
        	setShowerVirtualItemAndId(TapFishUtil.getVirtualItem((short) 4, (short) getShowerItemCategory(), (short) getShowerItem()));

        	if (showerVirtualItem != null) {

        		//we start the shower and plays the sound
	    	  	AnimationsManager.showerLayer.startShowerIfEnabled(showerVirtualItem);
        	}
        	
			// Recreated on every load and refilled by the loaders in loadItemsFromDatabase.
			fishTypes = new ArrayList<StoreVirtualItem>();
			plantTypes = new ArrayList<StoreVirtualItem>();
			decorationTypes = new ArrayList<StoreVirtualItem>();
        	
        	// Reset because each trainable kind is counted again while fish are loaded.
        	trainingFishCounter = 0;

        	//we load the background image on the layer and we fetch it using the texture manager
        	Bitmap bmpbg = textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
			backgroundSprite = new Sprite(bmpbg, 0, 0, 0);
			
			if (bmpbg != null) {
				
				//we set it scaling factor
				backgroundSprite.setScaleX( GameUIManager.screenWidth/((float)bmpbg.getWidth()));
				backgroundSprite.setScaleY( GameUIManager.screenHeight/((float)bmpbg.getHeight()));
			}
			
			//sets the bubble at the right face of the display
			bubbles = new Sprite(textureManager.getBitmap("bubbleanimation01"), GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, 0);
			//the anchoring point for the bubbles is decided
			bubbles.setAnchor(0);
			bubbles.setScaleY( GameUIManager.screenHeight/320.0f);
			bubbleAnimation = new TranslateAnimation(GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, GameUIManager.screenWidth-GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight-50, 100000.0f, true);
			bubbleAnimation.setBitmapFrames(textureManager.getBitmapFrames("bubbleanimation"));
			bubbleAnimation.setBitmapFrameChangeDuration(6);
			bubbles.startAnimation(new RepeatAnimation(bubbleAnimation));
			
			Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
			ArrayList<Bitmap> topWaterBitmaps = textureManager.getBitmapFrames("wateranimaion");
			
			water = new Sprite(topWaterBitmap, 0, 0, 0);
			water.setScaleX( GameUIManager.screenWidth/480.0f);
			// The third argument is 0, so as in loadTankWithCallback the water stays still and
			// only its frames cycle.
			waterAnimation = new TranslateAnimation(0, 0, (0*2.0f), 0, 100000.0f, true);
			waterAnimation.setBitmapFrames(topWaterBitmaps);
			waterAnimation.setBitmapFrameChangeDuration(6);
			water.startAnimation(new RepeatAnimation(waterAnimation));
			
			this.loadItemsFromDatabase();
			
			if(TapFishDataHelper.getInstance().getUserDBHelperState() == TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID){
				
				TapFishUtil.showForceRestoreDialog();
			}
			
			if(RestoreManager.getInstance().getShowDFRestore()){
				
				
				int retryCount = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("copy_tf_resources_max_count"));
				
				// A retry count of 0 or less means no copy attempts remain.
				boolean isMaxTrialCompleted = (retryCount<= 0) ? true : false;
				
				
				// When the restore dialog shows, the tutorial is not started from here.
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
			
			// Removed before the ordered adds below so the bubble layer is registered only once.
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
	 * Chooses startup promotions. With server promos on: a tjc-type promotion uses the prestitial
	 * popup when the cached object exists, else the activity's user message; any other type uses
	 * the prestitial popup; with no promotion the user message shows and the invite UI may appear
	 * on every fifth level. With promos off, the daily spin and invite checks run instead.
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
				// Levels 5, 10, 15 and so on qualify; level 12 does not, and the check level > 1
				// rules out level 0.
				if(currentUserLevel > 1 && (currentUserLevel%5) == 0){
					//we get the preference to check whether the popup is already displayed for this level or not
					TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
					// A per-level key such as invite_level_10 records that the prompt already ran
					// at that level, so it appears at most once per level.
					boolean isInviteUIforLevelShown = prefs.getBoolean("invite_level_" + currentUserLevel, false);

					//we will show it only when it has not being displayed to the user at the same level before.
					boolean invitePopupEnabled = (!GapiConfig.getInstance().responseObject.isInviteeRewarded() && !isInviteUIforLevelShown);

					if(invitePopupEnabled){
						InviteOthersManager.getInstance().showInviteUI();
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
				InviteOthersManager.getInstance().showInviteUI();
			}
	    }
	}
	
	/**
	 * Downloads the two event parent fish and adds them on success. The instantiated flag blocks a
	 * second request while one is running and is cleared after success and after failure, so a
	 * later call or a retry can start again.
	 */
	public void downloadEventOneParentFishes() {

		if (!EventManager.getInstance().isParentFishDownloadInstantiated()) {

			EventManager.getInstance().setParentFishDownloadInstantiated(true);

			// final locals so the anonymous listener below can add the same pair it asked for.
			final StoreVirtualItem firstEventFish = EventManager.getInstance().getFirstEventFish();
			final StoreVirtualItem secondEventFish = EventManager.getInstance().getSecondEventFish();

			EventManager.getInstance().downloadEventOneParentFish(new DownloadResourcesListener() {
				
				@Override
				public void onDownloadStart() {
					
				}

				@Override
				public void onDownloadSuccess() {

					// The pair is added only if at least one is missing, so owning both already
					// adds nothing; input is re-enabled and the download dialog destroyed only in
					// that case.
					if (!EventManager.getInstance().haveFirstEventFish() || !EventManager.getInstance().haveSecondEventFish()) {
						
						EventManager.getInstance().addEventParentFishToTank(firstEventFish, secondEventFish, true, true);

						if(TapFishBaseActivity.getActivity() != null) {

							TapFishBaseActivity.getActivity().EnableAllOperations();
						}

						DownloadResourcesDialog.destroy();
					}
					
					// Cleared whatever the outcome so the next call is not blocked.
					EventManager.getInstance().setParentFishDownloadInstantiated(false);
				}

				@Override
				public void onDownloadFailure(final String errorMsg) {
					
					// Failure UI is posted to the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {

							// Only the exact text "No space left on device" (any case) gets an
							// OK-only dialog with no retry; every button only re-enables input.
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
								
								// Other failures offer Retry, which hides the dialog and calls
								// this method again; the other buttons re-enable input and hide.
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
					
					// Cleared as soon as the failure is reported, before the posted dialog runs.
					EventManager.getInstance().setParentFishDownloadInstantiated(false);
				}
				
			});
		}
	}

	/**
	 * Saves and tears down the tank. Dirt is removed and the current shower ids are copied back
	 * before updateTank, then layers and managers are cleared, bitmaps of the loaded kinds are
	 * unregistered and sprites and type lists are nulled. loadTank must run again before the type
	 * lists, sprites or add methods that use them are touched.
	 */
	public void unloadTank(){
		dirtManager.removeDirt();

		// Copies the shower item ids back so the saved row matches the shower in use.
		if(null != showerVirtualItem)
			setShowerItemAndCategory(showerVirtualItem);
		
		// Saved while the tank state is still intact, before the clears below.
		TapFishDataHelper.getInstance().updateTank(this);
		
		// The shower animation is shared through AnimationsManager, so it is cleared here rather
		// than with the layers.
		AnimationsManager.showerLayer.clearPreviousShowerAnimation();
		
		removeBackground();
		// Only has an effect when a brick with time left is present.
		fedAllHungryFish();
		// The counters restart at 0; the next load recounts them from the database.
		plantCount = 0;
		decorationCount =0;
		
		// layer clean up:
		gameLayer.clear();
		foodBrickLayer.clear();
		foodLayer.clear();
		fishLayer.clear();
		Log.i("fishName","FishName : fishlaye::CLEAR");
		textLayer.clear();
		subLayer.clear();
		clamLayer.clear();
		// Emptied here; loadTank adds the layers back in draw order.
		modelManager.clear();
		touchManager.clear();
		bubbleAnimationLayer.clear();
		handPointingLayer.clear();
		rewardAnimationLayer.clear();
		sellTutorialFishLayer.clear();
		
		
		//Checks if the Activity is TapFishFolkloreActivity, then unregister the fish bitmaps only when the Activity is not paused.
		if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			// In the folklore activity, fish bitmaps stay registered while the activity is paused;
			// plant and decoration bitmaps are unregistered in every case.
			if(!((TapFishFolkloreActivity) TapFishBaseActivity.getActivity()).isActivityPaused)
			{
				unRegisterBitmaps(fishTypes);
			}
		}
		else
		{
			unRegisterBitmaps(fishTypes);
		}
		unRegisterBitmaps(plantTypes);
		unRegisterBitmaps(decorationTypes);
		
		// Cleared before being set to null below.
		if(fishTypes != null)
			fishTypes.clear();
		if(plantTypes != null)
			plantTypes.clear();
		if(decorationTypes != null)
			decorationTypes.clear();
		
		// Empty outside a version-4 event, so the clam loop runs only during a deep dive event.
		ArrayList<TFClam> clams = getClams();
		
		if(clams != null) {
			for (TFClam clam: clams) {
				clamLayer.remove(clam);
				
				// One queued entry, the head of the list, is dropped for each clam removed.
				if (queuedClams != null && queuedClams.size() > 0)
				{
					queuedClams.remove(0);
				}
				
				// Static flag reset for every clam removed here.
				TFClam.isClamTapped = false;
			}
			
			// The submarine sprite is removed only inside this branch, when a clam list was
			// returned.
			if(getSubmarine() != null) {
				subLayer.remove(getSubmarine());
			}
		}
		
		EventManager.getInstance().isClamAnimationDone = true;
		
		((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The deep dive talking popups are hidden on the UI thread.
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
			}
		});
		
		// After this the type lists are null; addPlant, addDecorations and removeFishTypeFromTank
		// use them directly, so they need a fresh load first.
		fishTypes = null;
		plantTypes = null;
		decorationTypes = null;
		foodBrick = null;
		water = null;
		bubbles = null;
		waterAnimation = null;
		bubbleAnimation = null;
		backgroundSprite = null;
		backgroundVirtualItem = null;

		// The free-clam timer of this tank is taken out of the deep dive scheduler.
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
			if(deepDiveEvent != null) {
				deepDiveEvent.getTimedEventScheduler().removeTimedEvent(freeClamScheduleEvent);
			}
		}

		removeBackground();
		fedAllHungryFish();
		// removeAll with the list itself as argument empties it.
		decorationsAndPlantsList.removeAll(decorationsAndPlantsList);
		// The managers are destroyed after being cleared above.
		modelManager.onDestroy();
		touchManager.onDestroy();

		//clear all the Bitmap references held by TextureManagerWithRefPull.
		TextureManagerWithRefPull.getInstance().clearBitmapRef();

		TapFishUtil.callSystemGCAndFinalization();
		// Stops every tick sound still playing.
		TapFishSoundManager.getInstance().stopAllTickSounds();
	}

	/**
	 * Gathers every bitmap registered for the given kinds and unregisters them in one call.
	 * Animated kinds use frames 1 to their animation count, others frames 1 to 3; when those
	 * frames are missing, only the frame named 2 is taken. Trainable kinds also add their trick
	 * frames. A null list does nothing.
	 */
	private void unRegisterBitmaps(ArrayList<StoreVirtualItem> vaControllers) {
		ArrayList<Bitmap> allBitmapFrames = null;
		
		if(vaControllers != null) {
			for(StoreVirtualItem virtualItem : vaControllers) {
				final int startFrame = 1;
				int endFrame = 3;
				
				if(virtualItem.isAnimatable()) {
					// An animated kind with 6 frames gives the range 1 to 6.
					endFrame = virtualItem.getAnimationCount();
				}
				
				if(textureManager.bitmapFramesExist(virtualItem, startFrame, endFrame)) {
					if(allBitmapFrames == null) 
						allBitmapFrames = new ArrayList<Bitmap>();
					final ArrayList<Bitmap> bitmapFrames = textureManager.getBitmapFrames(virtualItem, startFrame, endFrame);
					if(bitmapFrames != null) {
						allBitmapFrames.addAll(bitmapFrames);
					}
					//unregistringTricks for fish
					String isTrainableStr = virtualItem.getAttribute("_is_trainable");
					// Trick frames are added only when _is_trainable is "1".
					if(isTrainableStr != null && isTrainableStr.equalsIgnoreCase("1")) {
						final String trickCount = virtualItem.getAttribute("_no_of_trick_frames");
						int trickNo = 0;
						// An empty or missing _no_of_trick_frames leaves trickNo at 0, so no trick
						// frames are added.
						if(trickCount != null && !trickCount.equals("")) {
							trickNo = Integer.parseInt(trickCount);
						}
						if(trickNo != 0) {
							for(int i =1;i<=trickNo;i++) {
								// A fish named clown with 2 tricks gives the keys clown_tricks/1
								// and clown_tricks/2.
								final String key= virtualItem.getName()+"_tricks/"+i;
								final Bitmap tempBitmap = textureManager.getBitmapByKey(key);
								allBitmapFrames.add(tempBitmap);
							}
						}
					}
				} else {
					
					if(allBitmapFrames == null) 
						allBitmapFrames = new ArrayList<Bitmap>();
					
					// Fallback when the frame range is not registered: only the frame named 2 is
					// collected.
					final Bitmap bitmap = textureManager.getBitmap(virtualItem, "2");
					allBitmapFrames.add(bitmap);
				}
			}
			
			if(allBitmapFrames != null) {
				textureManager.unRegisterBitmaps(allBitmapFrames);
			}
			
			// Runs once per list after the unregister, also for a list with no items.
			TapFishUtil.callSystemGCAndFinalization();
		}
		
		
	}
	
	/**
	 * Scatters fish near a touch. Every fish whose rect meets a square extending 100 pixels on
	 * each side of x,y turns away from the touch and swims 100 pixels further away on both axes,
	 * faster than normal.
	 */
	public void disperseFish(int x, int y) {
		int SENSITIVITY = 100;
		try {
			// A touch at 300,200 gives the square from 200,100 to 400,300.
			Rect touchRect = new Rect(x-SENSITIVITY,y-SENSITIVITY,x+SENSITIVITY,y+SENSITIVITY);
			for(GameHandler child:fishLayer.getChildren()) {
				if(child instanceof Fish) {
					Fish fish = (Fish)child;
					
					// Fish that are selected, showing a trick, or in state DEAD are left alone.
					if(!fish.isSelected && !fish.getShowTrick() && fish.fishState != FishGameConstants.DEAD) {
						Rect sprite = fish.getRect();
						if(Rect.intersects(sprite, touchRect)) {
							Point currentPoint = new Point();
							Point destinationPoint = new Point();
							currentPoint.x = (int)fish.getCurrentX();
							currentPoint.y = (int)fish.getCurrentY();
							// Direction 1 moves right. A right-facing fish left of the touch turns
							// to 0 and a left-facing fish right of the touch turns to 1, so each
							// fish heads away from the touch.
							if(fish.getDirection() == 1) {
								if(currentPoint.x < x) 
									fish.setDirection(0);
							} else {
								if(currentPoint.x > x)
									fish.setDirection(1);
							}
							
							// Destination x is 100 ahead in the chosen direction: a fish at x 250
							// facing left goes to 150.
							destinationPoint.x = fish.getDirection() == 1? currentPoint.x+SENSITIVITY: currentPoint.x- SENSITIVITY;
							// A fish at or below the touch moves down 100, one above it moves up
							// 100.
							destinationPoint.y = currentPoint.y >= y? currentPoint.y+SENSITIVITY: currentPoint.y-SENSITIVITY;
							
							// keep bubble fish inside the screen
							if(fish.isBubbleFish()==1){
								if(destinationPoint.x+88>GameUIManager.screenWidth){
									destinationPoint.x=destinationPoint.x-88;
									fish.setDirection(0);
								}
								if(destinationPoint.y-70<0){
									destinationPoint.y=destinationPoint.y+70;
								}else if(destinationPoint.y+40>GameUIManager.screenHeight){
									destinationPoint.y=destinationPoint.y-40;
								}
							}
							fish.startAnimation(FishAnimation.getInstance().getMovingAnimation(fish, currentPoint.x, currentPoint.y, destinationPoint.x, destinationPoint.y));
							// Speed is 4 times the x aspect ratio and isMovingFast marks the dash;
							// the frame change duration is 2, 3 or 4 picked at random.
							fish.setSpeed(4.0F*GameUIManager.getAspectRatioX());
							fish.isMovingFast = true;
							((TranslateAnimation)fish.getAnimation()).setBitmapFrameChangeDuration(random.nextInt(3)+2);
						}
					}
				}
			}
		} catch(Exception e) {
			GapiLog.e("Tank", e);
		}
	}
	
	/**
	 * Only a finger-down scatters fish; moves and lifts are ignored.
	 */
	public void disperseFish(TouchEvent event) {
		if(event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int)event.getMotionEvent().getX();
			final int y = (int)event.getMotionEvent().getY();
			disperseFish(x, y);
		}
	}
	
	public void startRandomAnimation() {
		for(GameHandler child:fishLayer.getChildren()) {
			if(child instanceof Fish) {
				Fish fish = (Fish)child;
				
				// Only fish in state HUNGRY that are not selected get a new random animation.
				if(!fish.isSelected && fish.fishState == FishGameConstants.HUNGRY)
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}
		}
	}
	
	
	
	public void showDirt() {
		dirtManager.showAndAddDirt();

	}
	public void removeDirt() {
		dirtManager.removeDirt();

	}
	
	
	// get methods...
	public int getTankId() {
		return tankId;
	}
	
	public boolean isTankDirty() {
		return dirtManager.isTankDirty();

	}
	
	
	/**
	 * A finger-down drops one food particle sprite at the touch point; other actions are ignored.
	 */
	public void feedTouch(TouchEvent event) {
		if(event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int)event.getMotionEvent().getX();
			final int y = (int)event.getMotionEvent().getY();

			final Bitmap bitmap = textureManager.getBitmap("foodparticles");
			final Food food = new Food(bitmap, x, y);
			foodLayer.add(food);
		}
	}
	
	/**
	 * function performs all actions related to love 
	 * in this function we manage love and bublle popping animation 
	 */
	public void loveTouch() {
		// Cooldown: love is accepted only once the clock passes lastLoveTime plus
		// TIME_BETWEEN_LOVE, and the new time is stored at once so a second tap within the gap is
		// refused.
		if(GameTimeUtil.getInstance().getCurrentTime() > (lastLoveTime + FishGameConstants.TIME_BETWEEN_LOVE) ) {
			lastLoveTime = GameTimeUtil.getInstance().getCurrentTime();
			
			//hearts confetti
			final Thread t = new Thread() {
				@Override
				public void run() {
					new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.heartsConfetti);
				}
			};
			t.start();
			
			//check for bubbleFishEvent
			if(EventHandler.getInstance() != null){
				// get current active Event
				Event currentActiveEvent = EventHandler.getInstance().getActiveEvent();
				boolean isCurrentlyActive = EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());

				// Bubble fish drops need an active version-5 event for the user's level at the
				// current time.
				if(currentActiveEvent != null && EventHandler.getInstance().getEventVersion() == 5 && isCurrentlyActive){
					bubbleFishLoveAction();
				}
			}
			
			//coins
			new TFRewardAnimationHandler().awardAnimation("reward_coin", "25",
					(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "coins");
			//XP
			new TFRewardAnimationHandler().awardAnimation("xp_star", "2",
					(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "_xp");
			
			// The reward animations above show 25 coins and 2 XP; the user record is then updated.
			UserManager.getInstance().updateUser();
			
			//Show Popup
			if(BaseActivity.getContext() instanceof TapFishBaseActivity) {
				final TapFishBaseActivity tfBaseActivity = (TapFishBaseActivity)BaseActivity.getContext();
				
				if(tfBaseActivity != null) {
					// The tutorial shows its own love message instead of the normal one.
					if(TutorialController.getInstance().isTutorialComplete()) {
						TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_love_done"));
					} else {
						TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tutorial_love_xp"));
					}
				}
			}
			
			//Update Tank
			TapFishDataHelper.getInstance().updateTank(this);
			
			//logQuest
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeLoveFish, null);
			
		} else {
			//love is refused
			if(TapFishBaseActivity.getActivity() != null) {
				TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_love_refused"));
			}
		}
	}
	
	/**
	 * Here bubble pop animation and love action related to bubblefish event is added.
	 */
	private void bubbleFishLoveAction(){
		// The cast relies on the caller having checked for a version-5 event, as loveTouch does.
		BubbleFishEvent bubbleFishEvent = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();

		// With no handler the event is treated as not ended.
		boolean isEventTimeEnded = false;
		// check for event time
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null){
			isEventTimeEnded = eventHandler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());
		}

		// if love is performed after the given spec interval
		if( !isEventTimeEnded && GameTimeUtil.getInstance().getCurrentTime() > (BubbleFishManager.getInstance().getLastBubbleLoveTime() + FishGameConstants.TIME_BETWEEN_LOVE)) {

			int operationType = 2;
			// check if any bubbles are already blinking
			if(BubbleFishManager.getInstance().isBubbleZBlinking(operationType)){
				//if bubbles are blinking show a dialog telling to bubble pop 
				
				TFEventDialog dialog = new TFEventDialog();
				String EventFishName = BubbleFishManager.getInstance().getEventFishName();
				dialog.show(null, "Pop the blinking bubble around the "+EventFishName+
						" before getting another one!", "OK", new TFEventDialogListener(){
					@Override
					public void actionOnButton() {

					}
				});
			}else{
				// if not blinking then reset love time and drop no of event fish 
				BubbleFishManager.getInstance().setLastBubbleLoveTime(GameTimeUtil.getInstance().getCurrentTime());
				// The love time is stored before the drops; isFromLoveAction is set before each
				// drop, and addFreeSpecialItemInTank clears it after logging when the item needs
				// no download.
				final int noOfBubbleFishToDrop = bubbleFishEvent.getNoOfFishDropAfterLove();

				for(int i=0;i<noOfBubbleFishToDrop;i++){
					isFromLoveAction = true;
					addFreeSpecialItemInTank();
				}
			}
		}
	}
	
	//Recycle all recycleable Fish Items
	private void recycleAllNonUsesFish(){
		// Releases the cached frames 1, 2, 3 and selected of each kind queued by a sale or a dead
		// fish flush, then empties the queue.
		for(StoreVirtualItem item:fishVirtualItemsToRecycle){
			TextureManager.getInstance().releaseCachedResources(item,"1","2","3","selected");
		}
		fishVirtualItemsToRecycle.clear();
	}
	public void arrangeWorld(){

	}
	/**
	 * Plants and decorations also leave decorationsAndPlantsList, so a later sortAndAddToGameLayer
	 * does not add them back.
	 */
	public void removeFromTank(Sprite sprite){
		
		if(sprite instanceof Plant || sprite instanceof Decoration){
			decorationsAndPlantsList.remove(sprite);
		}

		gameLayer.remove(sprite);
	}
	
	public void removeFromClamLayer(Sprite clam) {
		clamLayer.remove(clam);
	}
	
	public void removeFromSubLayer(Sprite submarine) {
		subLayer.remove(submarine);
	}
	
	public void removeFishFromTank(Fish fish){
		fishLayer.remove(fish);
	}
	
	/**
	 * Deletes the brick row and clears the whole brick layer; the flag and field are reset even
	 * when no brick was set.
	 */
	public void removeFoodBrick(){
		if(foodBrick != null) {
			foodBrickLayer.remove(foodBrick);
			TapFishDataHelper.getInstance().deleteFoodBrick(foodBrick);
			
		}
		
		foodBrickLayer.clear();
		foodBrick = null;
		isFoodBrickExists = false;
	}
	
	/**
	 * Only queues the food; the no-argument overload removes it from the layer.
	 */
	public void removeFoodFromTank(Food food){
		foodListToRemove.add(food);
	}
	
	/**
	 * Second half of the deferred removal: every queued food leaves the layer and the queue is
	 * emptied.
	 */
	public void removeFoodFromTank(){
		for(Sprite sprite:foodListToRemove){
			foodLayer.remove(sprite);
		}
		foodListToRemove.clear();
	}
	
	public String getName() {
		return name;
	}
	
	//get tank happiness
	public int getTankHappiness(){
		// Sum of seven factors, each already scaled to its share from HappinessManager, so the
		// total stays within the sum of those shares. Each call also logs the total as a happiness
		// quest action.
		int tankHappiness =(getTemperaturePercentage() + getHungerPercentage()  +	getCleanlinessPercentage()+
				getDailyVisitPercentage() + getLovePercentage() +getDecorationPercentage() +
				getPlantPercentage());
		String happinessString = String.valueOf(tankHappiness);
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionIncreaseHappiness, happinessString);
		return tankHappiness;
	}

    /**
     * First step of a sale: picks the adult fish, prices them and shows a two-button dialog whose
     * confirmed close runs the sale in pointerClick1. Returns false when the tank is locked or
     * holds no adults.
     */
    public boolean sellAllAdultFish() {
        // A locked value of 1 refuses the sale and closes any fish popup.
        if (isLocked() == 1) {
            FishPopup.getInstance().hide();
            DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"), null, null, null, true, false, this.pointerClick);
            return false;
        } else {
            this.adultsToSellList.clear();
            this.sellingFishAmount = 0;

            // Read once before the loop, so every fish gets the same bonus band.
            int tankHappiness = getTankHappiness();

            for (GameHandler gameHandler : fishLayer.getChildren()) {

                if (gameHandler instanceof Fish) {
                    Fish fish = (Fish) gameHandler;
                    // Only non-bubble fish aged 100 or more that are not in state DEAD (what
                    // getAllDeadFishes treats as dead) are counted.
                    if (fish.isBubbleFish() == 0 && fish.getAge() >= 100 && fish.fishState != FishGameConstants.DEAD) {
                        this.adultsToSellList.add(fish);

                        int bonus = 0;

                        //tank happiness
                        if (tankHappiness >= 80 && tankHappiness <= 89) {
                            // The bonus is 10 percent at happiness 80 to 89, 20 percent at 90 to
                            // 100, none otherwise, rounded down by the int cast; price 55 at
                            // happiness 92 gives 11, so 66 is added.
                            bonus = (int) ((fish.getCurrentPrice() * 10) / 100);
                        } else if (tankHappiness >= 90 && tankHappiness <= 100) {
                            bonus = (int) ((fish.getCurrentPrice() * 20) / 100);
                        }

                        this.sellingFishAmount += fish.getCurrentPrice() + bonus;
                    }
                }
            }

            // No qualifying fish: a message shows and nothing is sold.
            if (this.adultsToSellList.size() == 0) {
                DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_sell_no_adult_fish"), null, null, null, true, false, this.pointerClick);
                this.sellingFishAmount = 0;
                return false;
            }

            // The message joins three configured parts with the fish count and the final amount.
            String message = GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part1");
            message = new StringBuilder(String.valueOf(message)).append(" ").append(this.adultsToSellList.size()).append(" ").toString();
            message = new StringBuilder(String.valueOf(message)).append(GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part2")).toString();

            // 15 percent is taken off after the bonus and the cut is rounded down: 66 loses 9 (9.9
            // cut to 9) and 57 is offered.
            this.sellingFishAmount -= (int) (this.sellingFishAmount * 0.15f);   // 15% less than actual price received
            message = new StringBuilder(String.valueOf(message)).append(" ").append(this.sellingFishAmount).append(" ").toString();
            message = new StringBuilder(String.valueOf(message)).append(GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part3")).toString();

            // OK and Cancel both hide the dialog; pointerClick1's onDismiss then sells only after
            // OK.
            DialogManager.getInstance().show(message, null, null, null, true, true, this.pointerClick1);
            return true;
        }
    }

    public void setTankId(int tbTankId) {
        this.tankId = tbTankId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int background) {
        this.backgroundID = background;
    }

    public long getLastCleanTime() {
        return dirtManager.getLastCleanTime();
    }

    public void setLastCleanTime(long lastCleanTime) {
        dirtManager.setLastCleanTime(lastCleanTime);
    }

    public long getLastLoveTime() {
        return lastLoveTime;
    }

    public void setLastLoveTime(long lastLoveTime) {
        this.lastLoveTime = lastLoveTime;
    }

    public long getLastTappedTime() {
        return lastTappedTime;
    }

    public void setLastTappedTime(long lastTappedTime) {
        this.lastTappedTime = lastTappedTime;
    }

    public int isLocked() {
        return isLocked;
    }

    public void setLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void addInTextLayer(Text text) {
        textLayer.add(text);
    }

    public void removeFromTextLayer(Text text) {
        textListToRemove.add(text);
    }

    public void removeFromTextLayer() {
        for (Text text : textListToRemove) {
            textLayer.remove(text);
        }
        textListToRemove.clear();
    }

    /**
     * Placeholder background used when the saved background's item cannot be found; it carries
     * fixed store, category and item visible ids and is marked local.
     */
    public StoreVirtualItem getDummyBackgroundItem() {
        StoreVirtualItem lItem = new StoreVirtualItem();
        lItem.setVisible_id("319");
        lItem.setCategory(new StoreCategoryModel());
        lItem.getCategory().setVisible_id("81");
        lItem.getCategory().setStore(new StoreModel());
        lItem.getCategory().getStore().setVisible_id("1");
        lItem.setLocal(true);

        return lItem;
    }

    public void AddInFishLayer(Fish fish) {
        Log.i("fishName", "fishName1 : " + fish.getName());
        fishLayer.add(fish);
    }

    public void AddInGameLayer(Sprite sprite) {
        gameLayer.add(sprite);
    }

    public void AddInGameLayer(Sprite sprite, int z) {
        gameLayer.add(sprite, z);
    }

    public void AddInClamLayer(Sprite sprite) {
        clamLayer.add(sprite);
    }

    public void AddInSubLayer(Sprite sprite) {
        subLayer.add(sprite);
    }

    /**
     * Feeds every fish not in state DEAD, hungry or not. Runs only while a food brick exists and has
     * time left.
     */
    public void fedAllHungryFish() {

        StringBuilder strIds = new StringBuilder();
        String lStrComma = ",";
        TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();

        // Nothing happens without a brick or once its remaining time is 0 or less.
        if (isFoodBrickExists && foodBrick != null) {

            if (foodBrick.getRemainingTime() > 0) {
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                // The new feed time is now plus the brick's remaining time: now 1000 with 600 left
                // gives 1600, so fish read as fed until the brick runs out.
                long time = currentTime + foodBrick.getRemainingTime();

                ArrayList<GameHandler> children = fishLayer.getChildren();

                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        // Every child of fishLayer is cast to Fish.
                        Fish lFish = (Fish) children.get(i);
                        if (lFish.fishState != FishGameConstants.DEAD) {
                            lFish.setLastFeedTime(time);

                            strIds.append(lFish.getPrimaryKey());
                            strIds.append(lStrComma);

                            // Each fish not in state DEAD becomes ALIVE and gets a new random
                            // animation.
                            lFish.fishState = FishGameConstants.ALIVE;
                            lFish.startAnimation(FishAnimation.getInstance().getRandomAnimation(lFish));

                            String itemInfo = new StringBuilder(String.valueOf(lFish.getStoreId()))
                                    .append("-").append(lFish.getCategoryId()).append("-")
                                    .append(lFish.getVirtualItemId()).toString();
                            TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFeedFish, itemInfo);

                            // Called once per fed fish, so the happiness quest action is logged
                            // once for each.
                            getTankHappiness();
                        }
                    }
                }


                // The trailing comma is removed so "3,8," becomes "3,8" for a single database
                // update.
                if (strIds.length() > 0) {
                    if (strIds.charAt(strIds.length() - 1) == ',') {
                        strIds.setLength(strIds.length() - 1);
                    }

                    tapFishDataHelper.updateFedTimeOfAllFish(strIds, time);
                }

            }
        }
    }

    /**
     * Returns a copy of the children, so callers may change the tank while looping over it; an
     * empty list when the layer is null.
     */
    public ArrayList<? extends GameHandler> getAllFishes() {
        if (fishLayer != null) {
            return new ArrayList<GameHandler>(fishLayer.getChildren());
        } else {
            return new ArrayList<GameHandler>();
        }
    }

    /**
     * Every child is cast to Fish; only those in state DEAD are returned.
     */
    public ArrayList<Fish> getAllDeadFishes() {
        ArrayList<Fish> deadFishes = new ArrayList<Fish>();
        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState == FishGameConstants.DEAD) {
                deadFishes.add(fish);
            }
        }
        return deadFishes;
    }

    public ArrayList<Fish> getAllAliveFishes() {
        ArrayList<Fish> aliveFishes = new ArrayList<Fish>();
        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState != FishGameConstants.DEAD) {
                aliveFishes.add(fish);
            }
        }
        return aliveFishes;
    }


    /**
     * Counts fish that are not DEAD and not bubble fish; getHungerHappiness uses this as the
     * total.
     */
    public int getAllAliveFishesCount() {
        int count = 0;

        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState != FishGameConstants.DEAD && fish.isBubbleFish() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Like fedAllHungryFish but touches only ALIVE or HUNGRY fish and changes neither their state
     * nor their animation; addFoodBrick calls it when a brick is placed.
     */
    public void fedAllHungryFishOnFoodBrick() {

        StringBuilder strIds = new StringBuilder();
        String lStrComma = ",";
        TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();

        if (isFoodBrickExists && foodBrick != null) {

            if (foodBrick.getRemainingTime() > 0) {
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                long time = currentTime + foodBrick.getRemainingTime();

                for (GameHandler gameHandler : fishLayer.getChildren()) {
                    Fish lFish = (Fish) gameHandler;
                    if (lFish.fishState == FishGameConstants.ALIVE || lFish.fishState == FishGameConstants.HUNGRY) {
                        lFish.setLastFeedTime(time);

                        strIds.append(lFish.getPrimaryKey());
                        strIds.append(lStrComma);
                    }
                }

                if (strIds.length() > 0) {

                    if (strIds.charAt(strIds.length() - 1) == ',') {
                        strIds.setLength(strIds.length() - 1);
                    }

                    tapFishDataHelper.updateFedTimeOfAllFish(strIds, time);
                }
            }
        }
    }

    /**
     * Puts fresh background and water bitmaps on the existing sprites, for example after
     * removeBackground unregistered them; does nothing when the background sprite was never built.
     */
    public void addBackground() {
        if (backgroundSprite != null) {
            Bitmap backgroundBitmap = textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
            backgroundSprite.setBitmap(backgroundBitmap);
            // stretch the background over the whole screen
            backgroundSprite.setScaleX(GameUIManager.screenWidth / ((float) backgroundBitmap.getWidth()));
            backgroundSprite.setScaleY(GameUIManager.screenHeight / ((float) backgroundBitmap.getHeight()));

            Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
            ArrayList<Bitmap> frames = textureManager.getBitmapFrames("wateranimaion");
            if (water != null) {
                water.setBitmap(topWaterBitmap);
            }
            if (waterAnimation != null) {
                waterAnimation.setBitmapFrames(frames);
            }
        }
    }

    /**
     * Unregisters only the background bitmap; the sprite stays.
     */
    public void removeBackground() {
        if (backgroundSprite != null) {
            TextureManager.getInstance().unRegisterBitmap(backgroundSprite.getBitmap());
        }
    }

    /**
     * Counts fish in state HUNGRY, bubble fish included.
     */
    public int getHungryFishCount() {
        int count = 0;

        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState == FishGameConstants.HUNGRY) {
                count++;
            }
        }

        return count;
    }

    /**
     * Adds up getHappiness of every plant on the game layer; a cast failure is logged and that
     * plant skipped.
     */
    public int getAllPlantHappiness() {
        int plantHappiness = 0;
        for (GameHandler gameHandler : gameLayer.getChildren()) {
            if (gameHandler instanceof Plant) {
                try {
                    plantHappiness += ((Plant) gameHandler).getHappiness();
                } catch (ClassCastException e) {
                    GapiLog.e("getAllPlantHappiness(Tank)", e);
                }
            }
        }
        return plantHappiness;
    }

    /**
     * Same as the plant sum, for decorations on the game layer.
     */
    public int getAllDecorationHappiness() {
        int decorationHappiness = 0;
        for (GameHandler gameHandler : gameLayer.getChildren()) {
            if (gameHandler instanceof Decoration) {
                try {
                    decorationHappiness += ((Decoration) gameHandler).getHappiness();
                } catch (ClassCastException e) {
                    GapiLog.e("getAllDecorationHappiness(Tank)", e);
                }
            }
        }
        return decorationHappiness;
    }

    /**
     * Each coordinate is the absolute random int modulo size minus 100, plus 80; an 800-wide
     * screen gives x from 80 to 779.
     */
    protected Point getRandomStartPoint() {
        Random random = new Random();
        Point position = new Point();
        position.x = (int) (Math.abs(random.nextInt()) % (GameUIManager.screenWidth - 100.0F) + 80.0F);
        position.y = (int) (Math.abs(random.nextInt()) % (GameUIManager.screenHeight - 100.0F) + 80.0F);
        return position;
    }

    /**
     * Revives every dead fish for 1 buck in total. Without enough bucks a red message and the
     * no-currency dialog appear and nothing changes.
     */
    public void reviveAll() {

        if (UserManager.getInstance().isEnoughBucks(1)) {
            ArrayList<Fish> fishesToRevive = getAllDeadFishes();

            for (Fish fish : fishesToRevive) {

                // The time lived before death plus DEAD_TIME is kept: born 1000 and last fed 5000
                // gives 4000 plus DEAD_TIME, and birth moves to now minus that.
                long aTimeToAlive = (fish.getLastFeedTime() - fish.getBirthTime()) + FishGameConstants.DEAD_TIME;
                fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - aTimeToAlive);
                fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());

                // Restores the normal bitmap, upright flip and default paint that the dead state
                // changed.
                fish.setNormalBitmap();
                fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));

                fish.fishState = FishGameConstants.ALIVE;
                fish.setyFlip(1);
                fish.setPaint(null);

                // With an active brick the fish is fed until the brick runs out, replacing the
                // plain now set above.
                if (isFoodBrickExists && foodBrick != null) {
                    fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + foodBrick.getRemainingTime());
                }

                TapFishDataHelper.getInstance().updateFish(fish);
            }

            // Spending is logged and 1 buck deducted once, after all fish are revived.
            FlurryHandler.logFlurryEventBucksSpent("FLURRY_EVENT_BUY_FishRevive", "1");
            UserManager.getInstance().updateGameBucks(-1L);
            UserManager.getInstance().updateUser();
            fishesToRevive.clear();

            TransparentDialog.getInstance().hide();

            // During an active event with time left, and outside a neighbor tank, the parent fish
            // download is started on the main thread.
            if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
                if (!SocialManager.getInstance().neighborShowing) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TankManager.getInstance().getCurrentTank().downloadEventOneParentFishes();
                        }
                    });
                }
            }
        } else {
            AnimationsManager animationManager = new AnimationsManager();
            animationManager.showTextAnimation(
                    GapiConfig.getInstance().getMsgById("not_enough_bucks"),
                    GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
                    GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F - 50.0F,
                    20, Color.RED);


            TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
            TransparentDialog.getInstance().hide();
        }
    }


    /**
     * Flushes dead fish: each leaves the layer and the database, and when it was the last of its
     * kind, the kind leaves fishTypes and its textures are queued for release after the current
     * cycle.
     */
    public void clearAllDeadFishes() {
        ArrayList<Fish> fishesToReomve = getAllDeadFishes();

        for (Fish fish : fishesToReomve) {

            // The count is taken while this fish is still in the layer, so 1 or less means it is
            // the last of its kind.
            if (getExistingFishCount(fish.getVirtualItem()) <= 1) {
                fishVirtualItemsToRecycle.add(fish.getVirtualItem());
                removeFishTypeFromTank(fish.getVirtualItem());
            }

            fishLayer.remove(fish);
            TapFishDataHelper.getInstance().deleteFish(fish);
        }
        fishesToReomve.clear();
        GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {

            @Override
            public void onCycleCompletion() {
                recycleAllNonUsesFish();
            }
        });
        TransparentDialog.getInstance().hide();

        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
            BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
        }

    }

    /**
     * Adds fish with an evolution flag. For an "S" bubble fish during an active version-5 event,
     * the distinct-kind limit is checked only when the event's kind to remove already has two or
     * more fish here. It then calls addFishInTank directly, without the total-count and trainable
     * checks of the other overload.
     */
    public Fish addFish(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, boolean isBoughtFromStore, String isEvolved) {


        if (isBubbleFish && isEvolved.equalsIgnoreCase("S")) {
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                    && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())
                    && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {

                BubbleFishEvent bubbflishce = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
                if (checkForDuplicate(bubbflishce.getBubbleFishToRemove())) {
                    if (fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH && !fishTypes.contains(fishItem)) {
                        AnimationsManager animationManager = new AnimationsManager();
                        animationManager.showTextAnimation(
                                GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message"),
                                GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
                                GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F - 50.0F,
                                20, Color.RED);
                        return null;
                    }
                }
            }

        }

        // null is passed as the mystery egg attribute, so no egg payment path runs.
        Fish fish = this.addFishInTank(fishItem, x, y, hatched, isBubbleFish, null, isBoughtFromStore);

        if (fish == null) {
            return null;
        }

        // isEvolved must not be null; "S" hides the new fish.
        if (isEvolved.equalsIgnoreCase("S")) {
            fish.setVisible(false);
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                    && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
                BubbleFish bubfish = (BubbleFish) fish;

                if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                        && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                    BubbleFishEvent bubfishhspes = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
                    // The fish faces opposite to the event's evolved direction: 0 gives 1, any
                    // other value gives 0.
                    if (bubfishhspes.getEvolvedFishDirection() == 0) {
                        bubfish.setDirection(1);
                    } else {
                        bubfish.setDirection(0);
                    }
                }

            }
        }

        return fish;
    }
	
	/**
	 * When a fish is dragged into a tank.
	 * 
	 * @param fishItem
	 * @param x
	 * @param y
	 * @param hatched 
	 * @param isBubbleFish
	 * @param mysteryEggAttribute is set when an egg is purchased with normal currency,
	 *        otherwise null. The format is coins|bucks_<amount>, for example coins_0.
	 * @param isBoughtFromStore is set when the user has enough currency. 
	 */
	public Fish addFish(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, String mysteryEggAttribute,boolean isBoughtFromStore) {
		// The limit on distinct trainable kinds comes from config numberOfTrickFish; a missing,
		// non-numeric or negative value gives 0, which turns the limit off.
		int uniquTrainingFishNumber = 0;
		String uniquTrainingFish = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("numberOfTrickFish");
		if(uniquTrainingFish != null && uniquTrainingFish.length() > 0 ) {
			try {
				uniquTrainingFishNumber = TapFishUtil.parseInt(uniquTrainingFish);
			}catch(NumberFormatException nfe) {
				GapiLog.e("Invalid unique fish configuration", nfe);
				uniquTrainingFishNumber = 0;
			}
		}
		if(uniquTrainingFishNumber < 0) {
			uniquTrainingFishNumber = 0;
		}
		
		Fish fish = null;
		// Checks in order: total count at MAXIMUM_FISH_COUNT refuses; then a kind not yet present
		// is refused at the distinct-kind cap or the trainable cap; only otherwise is the fish
		// created. A refusal returns null.
		if (getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT) {
			float x1 = GameUIManager.screenWidth / 2f;
			float y1 = GameUIManager.screenHeight / 2f;
			float x2 = GameUIManager.screenWidth / 2f;
			float y2 = (GameUIManager.screenHeight / 2f) - 50;
			final AnimationsManager anm = new AnimationsManager();
			// -65536 is the ARGB int for opaque red, the same as Color.RED.
			anm.showTextAnimation(GapiConfig.getInstance().getMsgById("message_tank_full"), x1, y1, x2, y2, 20, -65536);
		} else if ((fishTypes != null) && (fishItem != null)
				&& (fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH
						|| (uniquTrainingFishNumber != 0 && (TankManager.getInstance().getCurrentTank().getUniqueTrainingFishCounter()) >= uniquTrainingFishNumber && TapFishUtil.isTrainable(fishItem)))
				&& !fishTypes.contains(fishItem)) {
			// The trainable-cap message names the configured number, such as "Maximum 3 different
			// trainable fish are allowed in a tank."; other refusals show the distinct-kind
			// message. The trainable count is read from TankManager's current tank.
			if(uniquTrainingFishNumber != 0 && TankManager.getInstance().getCurrentTank().getUniqueTrainingFishCounter() >= uniquTrainingFishNumber && TapFishUtil.isTrainable(fishItem)) {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				AnimationsManager anm = new AnimationsManager();
				anm.showTextAnimation("Maximum " +  uniquTrainingFishNumber +" different trainable fish are allowed in a tank.", centerX, centerY, centerX, centerY - 50, 20, -65536);
			}
			else {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				AnimationsManager anm = new AnimationsManager();
				anm.showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message"), centerX,centerY,centerX, centerY-50, 20, -65536);
			}
		} else {
			// Both checks passed, so the fish is created.
			fish = addFishInTank(fishItem, x, y, hatched, isBubbleFish , mysteryEggAttribute ,isBoughtFromStore);
		}
		return fish;
	}

	
	/**
	 * True when two or more fish of this kind are in the fish layer.
	 */
	private boolean checkForDuplicate(StoreVirtualItem vi) {
		int count = getExistingFishCount(vi);
		return count >= 2;
	}
	
	public int getUniqueTrainingFishCounter(){
		return trainingFishCounter;
	}
	
	public void setUniqueTrainingFishCounter(int counter){
		this.trainingFishCounter = counter;
	}
	
	/**
	 * Creates the fish at x,y, registers its kind in fishTypes, handles limited-stock
	 * fish and purchase animations, and stores the fish once the tutorial is complete.
	 * Returns null when a limited fish is out of stock.
	 */
	public Fish addFishInTank(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, String mysteryEggAttribute,boolean isBoughtFromStore) {
		// New kinds are registered in fishTypes first, raising trainingFishCounter for trainable
		// ones.
		if ((fishTypes != null) && (fishItem != null)) {
			if(fishTypes.contains(fishItem) == false){
				fishTypes.add(fishItem);
				if (TapFishUtil.isTrainable(fishItem)) {
					trainingFishCounter++;
				}
			}
		}

		Fish fish;
		// Any selected item is deselected before the fish is made.
		TankManager.getInstance().deselectItem();
		if (isBubbleFish) {
			// The choice between BubbleFish, FolkloreFish and Fish depends on the flag and the
			// current activity.
			fish = new BubbleFish(fishItem, x, y, hatched, true);
		} else {
			if (BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
				// Running inside the folklore activity
				String fishId = String.valueOf(fishItem.getStoreVisibleId()) + "_" + fishItem.getCategorVisibleId() + "_" + fishItem.getVisible_id();
				fish = new FolkloreFish(fishItem, x, y, hatched, fishId,0,0,false);
			} else {
				fish = new Fish(fishItem, x, y, hatched);
			}
		}
		
		// Fairy tale reward fish start as adults and fed
		String sender = fishItem.getAttribute("reward_sender");
		if(sender!= null && sender.equals("FairyTail")){
			fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
			fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
		}
		
		// Mystery eggs bought with coins or bucks
		boolean isCurrencyDeducted=false;
		TFSharedPreferences tfSharedPrefrerences = null;
		int fishCount=0;
		// Mystery egg path: the attribute is non-null only for eggs bought with currency and reads
		// like coins_40 or bucks_5.
		if (mysteryEggAttribute != null) {
			if(fishItem != null &&  fishItem.getIsLimitedTimeFish()) {
				//Check For Limit Fish/Egg Restock Time
				tfSharedPrefrerences = TFPreferencesManager.getDefaultSharedPreferences();
				// -123 is the value returned when no drop time is stored yet.
				long lastSavedFishEggDropTime=tfSharedPrefrerences.getLong("lastEggDropTime"+fishItem.getName(),-123);
				if(lastSavedFishEggDropTime!=-123)
				{
					float timeRemaining=0;
					// Seconds left before restock: restock minutes times 60 minus the gap between
					// the next restock time and the last drop; 30 minutes with a gap of 2000 gives
					// 1800 - 2000 = -200, so a new restock period starts now.
					long dif=StoreController.getInstance().getRestockTime(fishItem.getName())-lastSavedFishEggDropTime;
					if(dif==0)
					{
						timeRemaining = (fishItem.getReStockIn()*60);
					}
					else
					{
						timeRemaining = (fishItem.getReStockIn()*60)-dif;
					}

					if (timeRemaining<= 0) {

						//new re stocking time for this fish
						tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
					}
				}
				else
				{
					//new re stocking time for this fish
					tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
				}
				//Drop one fish for limited fish
				fishCount= tfSharedPrefrerences.getInteger("fishCount"+fishItem.getName(), -123);
				// A stock count of 0 or less is stored as 0 and the drop is refused with a red
				// message and a null return.
				if (fishCount<=0) {
					fishCount = 0;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
					AnimationsManager an = new AnimationsManager();
					an.showTextAnimation("Max Limit Reached Wait for Restock of " + fishItem.getName() +"!", GameUIManager.screenWidth / 4f, GameUIManager.screenHeight / 2f, GameUIManager.screenHeight / 2f, GameUIManager.screenWidth / 2f, 20, -65536);
					return null;
				}
				if(fishCount==-123)
				{
					if(fishItem !=null)
					{
						tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishItem.getMaxStock());
					}
				} else {
					// One unit of stock is used for this drop.
					fishCount--;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
				}
				// Flags the item so its shown stock is refreshed; the flag ends up true whether or
				// not it was present.
				if (StoreController.getInstance().restockRefreshFlagMap.containsKey(fishItem.getName())) {
					//Code for refresh Fish available count on hatcheries.
					StoreController.getInstance().restockRefreshFlagMap.remove(fishItem.getName());
				}
				StoreController.getInstance().restockRefreshFlagMap.put(fishItem.getName(), true);	
				// Resets the store's time offset after each limited drop.
				StoreController.getInstance().differenceFromStandardTime=0;
			}
			// XP for buying this fish, used only when a currency branch matches.
			int xps = fishItem.getFishBuyXPs();
			// Splits coins_40 into "coins" and "40"; only a two-part result is handled.
			String s[] = TapFishUtil.getSplitedStringwithDelimeter( mysteryEggAttribute, "_");
			if (s != null && s.length == 2) {
				if (s[0].equals("coins")) {
					// Update Flurry with information about purchase
					FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_coins", fishItem.visible_id,
							fishItem.getName(), String.valueOf(fishItem.getCoins()));
					FlurryHandler.logFlurryEventBuyVGCoins(fishItem.visible_id, fishItem.getStoreName(), fishItem.getName(),
							String.valueOf(fishItem.getCoins()));
					// Coins shown come from the attribute, while the bucks branch below shows the
					// item's buck price.
					float coins = Float.parseFloat(s[1]);
					String value = "-" + coins;
					new TFRewardAnimationHandler().awardAnimation("reward_coin", value, x, y - 10,"coins");
					isCurrencyDeducted = true;
				} else if (s[0].equals("bucks")) {
					// Update Flurry with information about purchase
					FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_bucks", fishItem.visible_id,
							fishItem.getName(), String.valueOf(fishItem.getBucks()));
					FlurryHandler.logFlurryEventBuyVirtualItem(fishItem.visible_id, fishItem.getStoreName(), fishItem.getName(),
							String.valueOf(fishItem.getBucks()));

					float bucks = fishItem.getBucks();
					String value = "-" + bucks;
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", value, x, y - 10,"bucks");
					isCurrencyDeducted = true;
				}

				// XP is awarded only when one of the two currency branches matched.
				if(isCurrencyDeducted) {
					new TFRewardAnimationHandler().awardAnimation("xp_star", ""+xps, x, y - 10,"_xp");
				}
			}
		}
		// Direct store purchase: not hatched, bought from the store and not already paid as a
		// mystery egg.
		if (hatched == false && isBoughtFromStore && !isCurrencyDeducted) {
			//If tool bar is showing close it
			if(TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().isNewToolBarShowing()) {
				TapFishBaseActivity.getActivity().closeNewToolBar();
			}
			if(fishItem != null &&  fishItem.getIsLimitedTimeFish()) {
				//Check For Limit Fish/Egg Restock Time
				tfSharedPrefrerences = TFPreferencesManager.getDefaultSharedPreferences();
				long lastSavedFishEggDropTime=tfSharedPrefrerences.getLong("lastEggDropTime"+fishItem.getName(),-123);
				if(lastSavedFishEggDropTime!=-123)
				{
					float timeRemaining=0;
					long dif=StoreController.getInstance().getRestockTime(fishItem.getName())-lastSavedFishEggDropTime;
					if(dif==0)
					{
						timeRemaining = (fishItem.getReStockIn()*60);
					}
					else
					{
						timeRemaining = (fishItem.getReStockIn()*60)-dif;
					}
					if (timeRemaining<= 0) {
						//new re stocking time for this fish
						tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
						// Only this path also records the restock minutes in the store's restock
						// map.
						StoreController.getInstance().restockTimeHashMap.put(fishItem.getName(), (long)fishItem.getReStockIn());
					}
				}
				else
				{
					//new re stocking time for this fish
					tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
				}
				//Check for dropping fish
				fishCount= tfSharedPrefrerences.getInteger("fishCount"+fishItem.getName(), -123);
				// A count of 0 or less refuses the drop with a red message and returns null.
				if (fishCount<=0) {
					fishCount = 0;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
					AnimationsManager an = new AnimationsManager();
					an.showTextAnimation("Max Limit Reached Wait for Restock of " + fishItem.getName() +"!", GameUIManager.screenWidth / 4f, GameUIManager.screenHeight / 2f, GameUIManager.screenWidth / 2f, GameUIManager.screenWidth/2f - 200, 20, -65536);
					return null;
				}
				if(fishCount==-123)
				{
					if(fishItem !=null)
					{
						tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishItem.getMaxStock());
					}
				} else {
					fishCount--;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
				}
				if (StoreController.getInstance().restockRefreshFlagMap.containsKey(fishItem.getName())) {
					//Code for refresh Fish available count on Store
					StoreController.getInstance().restockRefreshFlagMap.remove(fishItem.getName());
				}
				StoreController.getInstance().restockRefreshFlagMap.put(fishItem.getName(), true);	
				StoreController.getInstance().differenceFromStandardTime=0;
			}

			// analytics
			int xps = fishItem.getFishBuyXPs();
			float coins = fishItem.getCoins();
			// A coin price of 0 is treated as a buck purchase; any other price as a coin purchase.
			if(coins == 0)
			{
				// Update Flurry with information about purchase
				FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_bucks",fishItem.visible_id,fishItem.getName(),String.valueOf(fishItem.getBucks()));
				FlurryHandler.logFlurryEventBuyVirtualItem(fishItem.visible_id,fishItem.getStoreName(),fishItem.getName(),String.valueOf(fishItem.getBucks()));
				if (EventHandler.getInstance() != null) {
					// For bubble fish during a version-5 event the event's own purchase logs run;
					// the free fish id holds store, category and item ids in that order.
					if(isBubbleFish && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
						BubbleFishEvent bev = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
						if(bev != null) {
							IStoreItemModel item = bev.getEventVirtualItem();
							String eventID = item.getId();
							String eventName = item.getName();
							if(eventID != null && eventName != null) {
								FlurryHandler.logFlurryEventBubbleFestivalBuckFish(eventID,eventName,String.valueOf(fishItem.getBucks()),fishItem.visible_id,fishItem.getName());
								// Z fish specific to the bubble event
								int[] ZFishItemId = bev.getFreeFishSpecialItem();
								if(fishItem.getStoreVisibleId() == ZFishItemId[0] && fishItem.getCategorVisibleId() == ZFishItemId[1] &&  fishItem.getVirtualItemId() == ZFishItemId[2]) {
									FlurryHandler.logFlurryEventBubbleFestivalAction(eventID, eventName, "2", "BUYS BUBBLE FISH Z");
								}
							}
						}
					}
				}
				// The amount shown is the item's buck price.
				float bucks = fishItem.getBucks();
				String value = "-" + bucks;
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", value, x, y - 10,"bucks");
				//Add Info to flurry for promotion item	
				if(fishItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", fishItem.getName(),String.valueOf(fishItem.getBucks()));
				}
			}
			else {
				// Update Flurry with information about purchase
				FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_coins",fishItem.visible_id,fishItem.getName(),String.valueOf(fishItem.getCoins()));
				FlurryHandler.logFlurryEventBuyVGCoins(fishItem.visible_id,fishItem.getStoreName(),fishItem.getName(),String.valueOf(fishItem.getCoins()));
				if (EventHandler.getInstance() != null) {
					if(isBubbleFish && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
						BubbleFishEvent bev = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
						if(bev != null) {
							IStoreItemModel item = bev.getEventVirtualItem();
							String eventID = item.getId();
							String eventName = item.getName();
							if(eventID != null && eventName != null) {
								FlurryHandler.logFlurryEventBubbleFestivalCoinFish(eventID,eventName,String.valueOf(fishItem.getCoins()),fishItem.visible_id,fishItem.getName());
								// Z fish specific to the bubble event
								int[] ZFishItemId = bev.getFreeFishSpecialItem();
								if(fishItem.getStoreVisibleId() == ZFishItemId[0] && fishItem.getCategorVisibleId() == ZFishItemId[1] &&  fishItem.getVirtualItemId() == ZFishItemId[2]) {
									FlurryHandler.logFlurryEventBubbleFestivalAction(eventID, eventName, "2", "BUYS BUBBLE FISH Z");
								}
							}
						}
					}
				}
				String value = "-" + coins;
				new TFRewardAnimationHandler().awardAnimation("reward_coin", value, x, y - 10,"coins");
				//Add Info to flurry for promotion item
				if(fishItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", fishItem.getName(),String.valueOf(fishItem.getCoins()));
				}
			}
			// XP is shown after either branch.
			new TFRewardAnimationHandler().awardAnimation("xp_star", ""+xps, x, y - 10,"_xp");
		}
		// Reached for every fish that was not refused above.
		fish.setTankId(tankId);
		boolean isEventoneFish = false;
		// Event parent fish are recognised by their store-category-item string, such as 1-5-12,
		// compared with both event fish.
		if(EventManager.getInstance().getEventTimeRemainingString() != null && EventManager.getInstance().isEventActive())
		{
			EventManager em = EventManager.getInstance();
			StoreVirtualItem vi1 = em.getRawEventDataFish1();
			StoreVirtualItem vi2 = em.getRawEventDataFish2();
			
			String virtualId1 = ""+vi1.getStoreVisibleId()+"-"+vi1.getCategorVisibleId()+"-"+vi1.getVirtualItemId();
			String virtualId2 = ""+vi2.getStoreVisibleId()+"-"+vi2.getCategorVisibleId()+"-"+vi2.getVirtualItemId();
			String virtualId = ""+fishItem.getStoreVisibleId()+"-"+fishItem.getCategorVisibleId()+"-"+fishItem.getVirtualItemId();
			if(virtualId.equalsIgnoreCase(virtualId1) || virtualId.equalsIgnoreCase(virtualId2))
			{
				isEventoneFish = true;
			}
		}
		// Trainable and event fish start as adults, last fed a day ago
		if(fish.isTrainable() || isEventoneFish) { 
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			// Adulthood is in minutes and converted to seconds: 120 minutes moves birth back 7200.
			fish.setBirthTime(currentTime - (fish.getVirtualItem().getTimeAdulthood()*60));
			fish.setLastFeedTime(currentTime - 86400);
		}
		
		// During the tutorial the fish is not written to the database.
		if (TutorialController.getInstance().isTutorialComplete()) {
			TapFishDataHelper.getInstance().insertFish(fish);
		}
		
		return fish;
	}
	
	/**
	 * True for any fish other than the two event fish. For an event fish: while the event is
	 * enabled, active and has time left, true if either parent is missing; otherwise true if
	 * either event fish is not in game state.
	 */
	public boolean checkEventFishCondition(StoreVirtualItem fishItem) {
		
		return (!fishItem.equals(EventManager.getInstance().getEventData().getFish1()) 
				&& !fishItem.equals(EventManager.getInstance().getEventData().getFish2())) 
				|| ((EventManager.getInstance().isEventEnable() 
						&& EventManager.getInstance().isEventActive() 
						&& EventManager.getInstance().getEventTimeRemainingString() != null)  
						? (!EventManager.getInstance().haveFirstEventFish() 
								|| !EventManager.getInstance().haveSecondEventFish()) 
								: (!EventManager.getInstance().isFirstEventFishInGameState() 
										|| !EventManager.getInstance().isSecondEventFishInGameState()));
	}
	
	/**
	 * Orders plants and decorations by z-index, lowest first; any sprite that is not a Plant is
	 * cast to Decoration.
	 */
	private class Comparetor implements Comparator<Sprite>
	{

		@Override
		public int compare(Sprite sprite1, Sprite sprite2)
		{
			Integer zIndex1, zIndex2;
			if (sprite1 instanceof Plant)
			{
				zIndex1 = ((Plant) sprite1).getZIndex();
			}
			else
			{
				zIndex1 = ((Decoration) sprite1).getZIndex();
			}

			if (sprite2 instanceof Plant)
			{
				zIndex2 = ((Plant) sprite2).getZIndex();
			}
			else
			{
				zIndex2 = ((Decoration) sprite2).getZIndex();
			}
			return zIndex1.compareTo(zIndex2);
		}

	}

	/**
	 * Adds a clam into tank.
	 * 
	 * @param virtualItem clam item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param isFree whether the clam is free
	 * @return clam added to tank
	 */
	public TFClam addClam(StoreVirtualItem virtualItem, int xPosition, int yPosition, boolean isFree)
	{
		// Adds a clam only during a version-4 event. A free drop skips the per-kind stock check,
		// decrement and refund record and then clears the free flag; a paid drop uses the per-kind
		// count and drop time in shared preferences. Returns null when refused or outside such an
		// event.
		if (virtualItem == null)
		{
			return null;
		}
		else
		{
			TFClam clam = null;
			Point position = new Point();
			position.x = xPosition;
			position.y = yPosition;
			if (EventHandler.getInstance().getEventVersion() == 4)
			{
				DeepDiveEvent event = (DeepDiveEvent) DeepDiveEventHandler.getInstance().getActiveEvent();
				if (event != null)
				{
					ArrayList<TFClam> currentClams = event.getCurrentClams();
					HashMap<String, SpecialItem> currentSpecialClamItems = event.getSpecialItem();
					// When the event already holds maxStock clams or more, nothing is added, and
					// the message shows only for kinds in the special item map; maxStock 3 with 3
					// clams refuses.
					if (currentClams.size() > event.getMaxStock() - 1)
					{
						if (currentSpecialClamItems.containsKey(virtualItem.getName()))
						{
							new AnimationsManager().showTextAnimation("Max Limit Reached Wait for Restock!", position.x, position.y,
									position.x, position.y - 50, 20, Color.RED);
						}
					}
					else
					{
						SpecialItem item = currentSpecialClamItems.get(virtualItem.getName());
						if (item != null)
						{
							boolean showRestockmessage = false;
							if (!isfreeClamDroped)
							{
								TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
								long lastClamdroptime = preferences.getLong("lastClamDropTime" + virtualItem.getName(), -123);
								// A count of -123 means none stored, so it starts at the item's
								// max stock.
								int clamCount = preferences.getInteger("clamCount" + virtualItem.getName(), -123);
								if (clamCount == -123)
								{
									// means default is case
									preferences.putInteger("clamCount" + virtualItem.getName(), item.getMaxStock());
									clamCount = item.getMaxStock();
								}
								// Restock credit is the number of whole restock periods since the
								// last drop, added to the count and capped at max stock: restock
								// 30 minutes and 4000 seconds gives 2 periods, so a count of 1
								// becomes 3, or the max if lower.
								long timeDiffMili = GameTimeUtil.getInstance().getCurrentTime() - lastClamdroptime;
								int imteForRestock = 0;
								if (lastClamdroptime != -1)
								{
									imteForRestock = (int) (timeDiffMili / (item.getReStockIn() * 60));
								}
								if (imteForRestock > 0)
								{
									if (imteForRestock + clamCount < item.getMaxStock())
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), imteForRestock + clamCount);
										clamCount = clamCount + imteForRestock;
									}
									else
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), item.getMaxStock());
										clamCount = item.getMaxStock();
									}
								}

								// No stock left: a red message shows and no clam is made.
								if (clamCount <= 0)
								{
									new AnimationsManager().showTextAnimation("Max Limit Reached Wait for Restock of " + virtualItem.getName() + "!", position.x, position.y,
											position.x, position.y - 50, 20, Color.RED);
									showRestockmessage = true;
									isfreeClamDroped = false;
								}
							}
							if (!showRestockmessage)
							{
								// The clam goes to the layer, to the event's current list if not
								// already there, and to the database.
								clam = new TFClam(virtualItem, position.x, position.y, 0, true,isFree);
								clam.setTankId(tankId);
								clam.setNormalBitmap();
								clam.setPercentageForTicket((int) item.getPercentageForOpen());
								// The tutorial clam always opens with a ticket and shows its
								// open-me popup; the flag is cleared for the next clam.
								if (dropTutorialClam)
								{
									clam.setPercentageForTicket(100);
									clam.setShowOpenMePopUp(1);
									dropTutorialClam = false;
								}
								clamLayer.add(clam);
								if (!currentClams.contains(clam))
								{
									currentClams.add(clam);
								}
								TapFishDataHelper.getInstance().insertClam(clam);
								if (!isfreeClamDroped)
								{
									// Paid drop only: the clam's price is recorded for refund,
									// then the drop time and stock count are updated.
									addUnusedTicketsRewards(virtualItem, clam.getPrimaryKey());
									SpecialItem originalItem = event.getSpecialItem().get(virtualItem.getName());
									TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
									
									long lastClamdroptime = preferences.getLong("lastClamDropTime" + virtualItem.getName(), -123);
									if (lastClamdroptime != -123)
									{
										long nextRestockTime = StoreController.getInstance().getRestockTime(virtualItem.getName());
										long diff = nextRestockTime - lastClamdroptime;
										float remainingTime = 0;
										if (diff == 0)
										{
											remainingTime = originalItem.getReStockIn() * 60;
										}
										else
										{
											remainingTime = originalItem.getReStockIn() * 60 - diff;
										}
										if (remainingTime <= 0)//means need to udpate the lastclamtime
										{
											preferences.putLong("lastClamDropTime" + virtualItem.getName(), GameTimeUtil
													.getInstance().getCurrentTime());
										}
									}
									else
									{
										preferences.putLong("lastClamDropTime" + virtualItem.getName(), GameTimeUtil.getInstance()
												.getCurrentTime());
									}

									// decrease clamcount by 1
									int clamCount = preferences.getInteger("clamCount" + virtualItem.getName(), -123);
									// A missing count is stored as max stock instead of being
									// lowered by one.
									if (clamCount == -123)
									{
										// means default is case
										preferences.putInteger("clamCount" + virtualItem.getName(), originalItem.getMaxStock());
									}
									else
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), clamCount - 1);

									}

									// Both branches leave the refresh flag set to true.
									if (StoreController.getInstance().restockRefreshFlagMap.containsKey(virtualItem.getName()))
									{
										StoreController.getInstance().restockRefreshFlagMap.remove(virtualItem.getName());
										StoreController.getInstance().restockRefreshFlagMap.put(virtualItem.getName(), true);
									}
									else
									{
										StoreController.getInstance().restockRefreshFlagMap.put(virtualItem.getName(), true);
									}
								}
								else
								{
									// Free drop: the flag is cleared so the next clam is checked
									// normally.
									isfreeClamDroped = false;
								}
									
							}

						}
					}
				}

			}

			return clam;
		}
	}
	
	/**
	 * used to add the refunded coins or bucks of unused clams to special clams table so that later these coins or bucks can be redeemed
	 * @param clamVitem
	 * @param clamPK
	 */
	public void addUnusedTicketsRewards(StoreVirtualItem clamVitem,int clamPK)
	{
		//add non used tickets rewards to db for later use
		EventHandler eventHandlerInstance = EventHandler.getInstance();
		// Nothing is stored without an event handler, an event state or the unused rewards table.
		if(eventHandlerInstance!=null)
		{
			EventState eventStateObj = EventHandler.getInstance().getCurrentEventState();
			if(eventStateObj!=null)
			{
				EventGiftRewardsTable deepDiveDb = (EventGiftRewardsTable) eventStateObj.getStateTable("event_unused_rewards_table");
				
				//to get bucks or coins of the same item on which tickets is purchased
				String colname="";
				int rewardAmount = 0;
				// Uses the buck price when above 0, otherwise the coin price.
				if (clamVitem.getBucks() > 0)
				{
					rewardAmount = (int) clamVitem.getBucks();
					colname = "bucks"+"refunded";
				}
				else
				{
					rewardAmount  = (int) clamVitem.getCoins();
					colname = "coins"+"refunded";
				}
				
				// The refund key joins column name, amount, clam name and event item name, such as
				// bucksrefunded5PearlClamDeepDive.
				String refundType = colname+Integer.toString(rewardAmount)+clamVitem.getName()+EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();

				EventGiftRewardsTable.EventGiftRewardsTuple deepDiveTupple = new EventGiftRewardsTable.EventGiftRewardsTuple(clamPK,rewardAmount,refundType,-1,-1,clamVitem.getVirtualItemId(),EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName(),clamVitem.getName());
				
				if (deepDiveDb != null)
				{
					// The event state is saved only after a row is added.
					deepDiveDb.add(deepDiveTupple);
					eventHandlerInstance.updateEventState(eventStateObj);
				}
			}
		}
	}

	/**
	 * remove clam from tank
	 */
	public boolean removeClamFromTank(TFClam clam)
	{
		// Returns true only when a version-4 event with a clam list removed it.
		boolean removed = false;
		if (EventHandler.getInstance() != null)
		{
			if (EventHandler.getInstance().getEventVersion() == 4)
			{
				DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				if (event != null)
				{
					ArrayList<TFClam> clams = event.getCurrentClams();
					if (clams != null)
					{
						// The clam leaves the event list and the layer and is destroyed; the
						// free-clam wait restarts from now.
						clams.remove(clam);
						clamLayer.remove(clam);
						clam.onDestroy();
						removed = true;
						freeClamStartTime = GameTimeUtil.getInstance().getCurrentTime();
						//updating the event statistics table also
						EventState eventStateObj = EventHandler.getInstance().getCurrentEventState();
						if(eventStateObj!=null)
						{
							EventStatistics eventStateTable = (EventStatistics) eventStateObj.getStateTable("event_statistics");
							// Only the first statistics row gets the drop time, which
							// addExistingClams reads on the next load.
							if (!eventStateTable.isEmpty())
							{
								EventStatistics.EventStatisticsTuple eventTuple = eventStateTable.get(0);
								if (eventTuple != null)
								{
									eventTuple.setClamDropTime(GameTimeUtil.getInstance().getCurrentTime());
								}

							}
						}
					}
				}

			}

		}
		return removed;

	}

	/**
	 * Adds a plant into tank.
	 * 
	 * @param itemData plant item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return plant added to tank
	 */
	public Plant addPlant(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		// Distinct-kind cap: a new kind is refused once MAXIMUM_DISTINCT_PLANT kinds are present;
		// more of a present kind pass this check.
		if (plantTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_PLANT && !plantTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_plant_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (!plantTypes.contains(itemData))
			{
				plantTypes.add(itemData);
			}
			// Gets the next z-index from TankManager's current tank, one above the highest handed
			// out so far.
			Plant plant = new Plant(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex());
			plant.setTankId(tankId);
			plant.setSelected(selected);
			// The plant is counted and stored but not added to any layer here.
			plantCount++;

			// to add plant to db
			TapFishDataHelper.getInstance().insertPlant(plant);
			return plant;
		}
	}


	/**
	 * Adds a decoration into tank.
	 * 
	 * @param itemData decoration item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return decoration added to tank
	 */
	public Decoration addDecoration(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		// A null decorationTypes skips the cap and the registration.
		if (decorationTypes != null && decorationTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION && !decorationTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_decoration_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (decorationTypes != null && !decorationTypes.contains(itemData))
			{
				decorationTypes.add(itemData);
			}

			// Stored but not added to any layer here.
			Decoration deco = new Decoration(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(), false);
			deco.setTankId(tankId);
			deco.setSelected(selected);
			decorationCount++;

			// to add decoration to db
			TapFishDataHelper.getInstance().insertDecoration(deco);
			return deco;
		}
	}

	/**
	 * Adds a free decoration into tank. NOTE: No difference between addDecoration and addFreeDecoration
	 * except with the usage of #setIsPreAded field... 
	 * 
	 * @param itemData free decoration item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return decoration added to tank
	 */
	public Decoration addFreeDecoration(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		if (decorationTypes != null && decorationTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION && !decorationTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_decoration_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (decorationTypes != null && !decorationTypes.contains(itemData))
			{
				decorationTypes.add(itemData);
			}

			Decoration deco = new Decoration(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(), false);
			deco.setTankId(tankId);
			deco.setIsPreAded(1);
			deco.setSelected(selected);
			decorationCount++;

			// to add decoration to db
			TapFishDataHelper.getInstance().insertDecoration(deco);
			return deco;
		}
	}


	/**
	 * Adds food brick to tank.
	 * 
	 * @param itemData food brick item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @return food brick added to the tank
	 */
	public FoodBrick addFoodBrick(StoreVirtualItem itemData, int xPosition, int yPosition)
	{
		Point position = new Point();
		position.x = xPosition;
		position.y = yPosition;

		// One brick per tank: a second is refused with a message at the drop point and null is
		// returned.
		FoodBrick foodBrick = null;
		// check whether food brick in the tank or not.. if present reject it
		if (isFoodBrickExists)
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("foodbrick_exists"), position.x, position.y, position.x, position.y - 50, 20, Color.RED);
		}
		else
		{
			foodBrick = new FoodBrick(itemData, position.x, position.y);
			foodBrick.setTankId(tankId);
			foodBrick.setSelected(false);

			// The brick is added to the layer and becomes the tank's brick before fish are fed.
			foodBrickLayer.add(foodBrick);
			this.foodBrick = foodBrick;
			isFoodBrickExists = true;
			// The new brick feeds every ALIVE or HUNGRY fish until it runs out.
			fedAllHungryFishOnFoodBrick();

			// to add food brick to db
			TapFishDataHelper.getInstance().insertFoodBrick(foodBrick);
		}

		return foodBrick;
	}

	/**
	 * Adds food brick to the center of the tank.
	 * 
	 * @param itemData food brick item
	 * @return food brick added to the tank
	 */
	public FoodBrick addFoodBrick(StoreVirtualItem itemData)
	{
		// Places the brick at the screen centre.
		return addFoodBrick(itemData, (int) GameUIManager.screenWidth / 2, (int) GameUIManager.screenHeight / 2);
	}


	/**
	 * Checks whether food brick exists or not
	 * 
	 * @return true if food brick exists
	 */
	public boolean isFoodBrickExists()
	{
		return isFoodBrickExists;
	}

	/**
	 * Returns the food brick placed in the tank, if any
	 * 
	 * @return existing food brick
	 */
	public FoodBrick getExistingFoodBrick()
	{
		// The brick field is returned only while the flag is set.
		return isFoodBrickExists ? foodBrick : null;
	}

	/**
	 * Returns the remaining time of brick for making fishes hungry
	 * 
	 * @return remaining time
	 */
	public long getFoodBrickRemainingTime()
	{
		// 0 when no brick is set.
		long remainingTime = 0;

		if (foodBrick != null)
		{
			remainingTime = foodBrick.getRemainingTime();
		}

		return remainingTime;
	}

	/**
	 * Remove fish type from tank.
	 * 
	 * @param itemData fish type item
	 */
	public void removeFishTypeFromTank(StoreVirtualItem itemData)
	{
		// The trainable counter drops only for trainable kinds; callers remove a kind only when
		// its last fish leaves.
		fishTypes.remove(itemData);
		if (TapFishUtil.isTrainable(itemData))
		{
			//decrement the count of no of trainable fishes of this tank.
			-- trainingFishCounter;
		}
	}

	/**
	 * Remove decoration type from tank.
	 * 
	 * @param itemData decoration type item
	 */
	public void removeDecorationTypeFromTank(StoreVirtualItem itemData)
	{
		decorationTypes.remove(itemData);
	}

	/**
	 * Remove plant type from tank.
	 * 
	 * @param itemData plant type item
	 */
	public void removePlantTypeFromTank(StoreVirtualItem itemData)
	{
		plantTypes.remove(itemData);
	}

	/**
	 * Gets the existing decorations in the tank of type itemData
	 * @param itemData decoration type item
	 * @return number of decorations of type itemData
	 */
	public int getExistingDecorationCount(StoreVirtualItem itemData)
	{
		int decorationCount = 0;
		// Counts decorations whose item is the same object (==) as itemData.
		for (GameHandler handler : gameLayer.getChildren())
		{
			if (handler instanceof Decoration)
			{
				Decoration dec = (Decoration) handler;
				if (dec.getVirtualItem() == itemData)
				{
					decorationCount++;
				}
			}
		}

		return decorationCount;
	}

	/**
	 * Gets the existing plants in the tank of type itemData
	 * @param itemData plant type item
	 * @return number of plants of type itemData
	 */
	public int getExistingPlantCount(StoreVirtualItem itemData)
	{
		int plantTypeCount = 0;
		// Counts plants whose item is the same object as itemData.
		for (GameHandler handler : gameLayer.getChildren())
		{
			if (handler instanceof Plant)
			{
				Plant dec = (Plant) handler;
				if (dec.getVirtualItem() == itemData)
				{
					plantTypeCount++;
				}
			}
		}

		return plantTypeCount;
	}

	/**
	 * Gets the existing food brick in the tank of type itemData
	 * @param itemData food brick type item
	 * @return number of food bricks of type itemData
	 */
	public int getExistingFoodBrickCount(StoreVirtualItem itemData)
	{
		int foodBrickCount = 0;
		// Counts bricks on the brick layer whose item is the same object as itemData.
		for (GameHandler handler : foodBrickLayer.getChildren())
		{
			if (handler instanceof FoodBrick)
			{
				FoodBrick dec = (FoodBrick) handler;
				if (dec.getVirtualItem() == itemData)
				{
					foodBrickCount++;
				}
			}
		}

		return foodBrickCount;
	}

	/**
	 * Gets the existing fishes in the tank of type itemData
	 * @param itemData fish type
	 * @return number of fish of type itemData
	 */
	public int getExistingFishCount(StoreVirtualItem itemData)
	{
		int plantTypeCount = 0;
		// Counts fish whose item is the same object as itemData, dead and bubble fish included.
		for (GameHandler handler : fishLayer.getChildren())
		{
			if (handler instanceof Fish)
			{
				Fish fish = (Fish) handler;
				if (fish.getVirtualItem() == itemData)
				{
					plantTypeCount++;
				}
			}
		}
		return plantTypeCount;
	}


	/**
	 * Loads food bricks, fishes, decorations and plants from database
	 */
	private void loadItemsFromDatabase()
	{
		// The list is rebuilt so items from an earlier load do not carry over.
		decorationsAndPlantsList = null;
		decorationsAndPlantsList = new ArrayList<Sprite>();
		// Bricks load first because addFish(FishDB, ...) reads the brick to bring stored feed
		// times forward.
		addFoodBricks();

		addFishes();
		addDecorations();
		addPlants();

		// Items without an order get z-indexes before the sort below uses them.
		createZIndexOnAlreadyAddedItems();
		sortAndAddToGameLayer();

	}

	/**
	 * Called when the max z-index is 0 i.e for already added decorations and plants, to give them z-indexes in order
	 * and store them in the database
	 */
	protected void createZIndexOnAlreadyAddedItems()
	{
		// Runs only when no z-index was ever handed out: items sorted by the common Comparetor get
		// 1, 2, 3 and so on, each is saved, and maxZIndex becomes the number of items.
		if (maxZIndex == 0 && decorationsAndPlantsList.size() > 0)
		{
			com.zaldano.dreamfishseasons.common.Comparetor comparetor = new com.zaldano.dreamfishseasons.common.Comparetor();
			Collections.sort(decorationsAndPlantsList, comparetor);

			int maxIndex = 0;
			for (Sprite handler : decorationsAndPlantsList)
			{
				if (handler instanceof Decoration)
				{
					Decoration dec = (Decoration) handler;
					dec.setZIndex(++maxIndex);
					// setting zindex to db
					TapFishDataHelper.getInstance().updateDecoration(dec);
				}
				else if (handler instanceof Plant)
				{
					Plant plant = (Plant) handler;
					plant.setZIndex(++maxIndex);
					// setting zindex to db
					TapFishDataHelper.getInstance().updatePlant(plant);
				}
			}
			// update tank
			maxZIndex = maxIndex;
			// The new maxZIndex is saved with the tank row.
			TapFishDataHelper.getInstance().updateTank(this);
		}
	}

	/**
	 * Sorts the decorations and plants by z-index and adds them to the game layer
	 */
	public void sortAndAddToGameLayer()
	{
		// Adds in ascending z-index order, so higher indexes are drawn later, on top.
		Comparator<Sprite> comparetor = new Comparetor();
		Collections.sort(decorationsAndPlantsList, comparetor);

		for (Sprite handler : decorationsAndPlantsList)
		{
			gameLayer.add(handler);
		}
	}

	/**
	 * Adds decorations which are already placed
	 */
	protected void addDecorations()
	{
		// Counter and kind list restart before the rows are read.
		decorationCount = 0;
		decorationTypes.clear();
		ArrayList<DecorationDB> decDBList = TapFishDataHelper.getInstance().getDecorations(this.tankId);

		if (decDBList != null && decDBList.size() != 0)
		{
			for (DecorationDB decoration : decDBList)
			{
				
				StoreVirtualItem decorationItem = TapFishUtil.getVirtualItem(decoration.getStoreID(),decoration.getCategoryID(),decoration.getVirtualItemID());
				// Unknown items and items without frames 2 and selected are skipped.
				if (decorationItem == null||!textureManager.isAllBitmapsExists(decorationItem, "2", "selected"))//skip items that are missing or whose bitmaps are not available
				{
					continue;
				}
				// Rows of a new kind past MAXIMUM_DISTINCT_DECORATION are skipped while loading
				// and stay only in the database.
				if (decorationTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION && !decorationTypes.contains(decorationItem))
				{
					continue;
				}
				if (!decorationTypes.contains(decorationItem))
				{
					decorationTypes.add(decorationItem);
				}
				Decoration deco = null;
				// Showerable items do not become decorations.
				if (!decorationItem.isShowerable())
				{
					deco = new Decoration(decorationItem, decoration.getPositionX(), decoration.getPositionY(), decoration.getZIndex(), false);
				}
				if (deco != null)
				{
					deco.setDirection(decoration.getDirection());
					deco.setPrimaryKey(decoration.getPrimaryKey());
					deco.setTankId(tankId);
					deco.setNormalBitmap();
					deco.getName().equalsIgnoreCase("thermostat");
					// this means data of decoration outofbound is wrong so move it to center
					if (TapFishUtil.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap()
							.get("move_to_center")))
					{
						// With config move_to_center on, an item past the right or bottom edge
						// moves to the screen centre.
						if ((deco.getX() > GameUIManager.screenWidth || deco.getY() > GameUIManager.screenHeight))
						{
							deco.setPosition(GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2);
						}
					}
					decorationsAndPlantsList.add(deco);

					decorationCount++;
				}
			}
			decDBList.clear();
		}
	}


	/**
	 * add existing clams, or drop a free one when it is due
	 */
	private void addExistingClams() {

		// Runs only for the player's own tank during a version-4 event.
		if (!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {

			DeepDiveEvent deepDiveModel = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (deepDiveModel != null) {
				final ArrayList<TFClam> clams = getClams();

				// Saved clams whose thumbnail or default zip is missing (empty path, not local)
				// get download requests, and all clams are added after the downloads.
				if (clams != null && clams.size() > 0) {
					final ArrayList<ResourceDownloadRequest> requests = new ArrayList<>();
					for (TFClam clam : clams) {
						StoreVirtualItem vItem = clam.getVirtualItem();
						if (vItem != null && vItem.getThumbnailPath().equalsIgnoreCase("") && !vItem.isLocal()) {
							requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, vItem));
						}

						if (vItem != null && vItem.getPath().equalsIgnoreCase("") && !vItem.isLocal()) {
							requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
						}
					}
					downloadClamImageAndAddToTank(requests);
				} else {

					// No clams: a free one drops when the free-clam time, minutes times 60, has
					// passed since the stored drop time, for example 1800 seconds for 30 minutes,
					// and the event holds none.
					EventState eventState = EventHandler.getInstance().getCurrentEventState();
					if (eventState != null) {
						EventStatistics statisticsTable = (EventStatistics) eventState.getStateTable("event_statistics");
						if (!statisticsTable.isEmpty()) {
							EventStatistics.EventStatisticsTuple eventStatsTuple = statisticsTable.get(0);
							if (eventStatsTuple != null) {
								long statDropTime = eventStatsTuple.getClamDropTime();
								int freeClamTime = deepDiveModel.getFreeClamDropTime() * 60;
								if (GameTimeUtil.getInstance().getCurrentTime() - statDropTime >= freeClamTime && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
									ArrayList<TFClam> currentClams = deepDiveModel.getCurrentClams();
									if (currentClams != null) {
										if (currentClams.size() == 0) {
											addFreeSpecialItemInTank();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void downloadClamImageAndAddToTank(final ArrayList<ResourceDownloadRequest> requests) {

		// With no requests the clams are added at once without a dialog.
		if (requests.size() > 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Any earlier download dialog is destroyed before a new one starts.
					DownloadResourcesDialog.destroy();
					DownloadResourcesDialog.getInstance(true).downloadResources(new DownloadResourcesListener() {
						@Override
						public void onDownloadStart() {
						}

						@Override
						public void onDownloadSuccess() {
							addDownloadedClamsOfCurrentTank();
						}

						@Override
						public void onDownloadFailure(final String error) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (null != error && error.equalsIgnoreCase("No space left on device")) {
										DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);
									} else {
										DialogNotificationListener connectionListener = new DialogNotificationListener() {
											@Override
											public void onOk() {
												DialogManager.getInstance().hide();
												// Retry runs the same requests again.
												downloadClamImageAndAddToTank(requests);
											}

											@Override
											public void onDismiss() {
												DialogManager.getInstance().hide();
											}

											@Override
											public void onClose() {
												DialogManager.getInstance().hide();
											}

											@Override
											public void onCancel() {
												DialogManager.getInstance().hide();
											}
										};
										DownloadResourcesDialog.getInstance(true).hide();
										DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
									}
								}
							});
						}
					}, requests, "Downloading Clam Resources ...", true);
				}
			});
		}
		else{
			addDownloadedClamsOfCurrentTank();
		}
	}

	private void addDownloadedClamsOfCurrentTank() {
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {

			DeepDiveEvent deepDiveModel = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (deepDiveModel != null) {
				ArrayList<TFClam> clams = getClams();

				if (clams != null && clams.size() > 0) {
					for (TFClam tfClam : clams) {
						// Only this tank's clams are added.
						if (tfClam.getTankId() == tankId) {
							HashMap<String, SpecialItem> specialItem = deepDiveModel.getSpecialItem();
							int percentage = 0;
							if (specialItem != null && tfClam.getVirtualItem() != null) {
								SpecialItem item = specialItem.get(tfClam.getVirtualItem().getName());
								if (item != null) {
									percentage = (int) item.getPercentageForOpen();
								}
							}
							// Before the deep dive tutorial ends, a clam with the open-me popup
							// opens with a ticket every time.
							if (!DeepDiveEvent.isDeepDiveTutorialCompleted() && tfClam.isShowOpenMePopUp() == 1) {
								percentage = 100;
							}
							tfClam.setPercentageForTicket(percentage);
							tfClam.setNormalBitmap();
							tfClam.startTimer();
							int min = (int) (GameUIManager.screenHeight - TapFishUtil.getScaledY(140f) - (Math.abs(random.nextInt()) % 30));
							// Clams within scaled 100 of the bottom move up scaled 155, and clams
							// past width minus 100 move 100 to the left.
							if (tfClam.getY() > GameUIManager.screenHeight - TapFishUtil.getScaledY(100f)) {
								float y = (tfClam.getY() - (TapFishUtil.getScaledY(155f)));
								tfClam.setY(y);
							}
							if (tfClam.getX() > GameUIManager.screenWidth - 100) {
								float x = (tfClam.getX() - (100f));
								tfClam.setX(x);
							}
							clamLayer.add(tfClam);
						}
					}
				}
			}
		}

	}

	/**
	 * Display plants of this tank from the database
	 */
	private void addPlants() {

		// Counter and kind list restart before the rows are read.
		this.plantCount = 0;
		plantTypes.clear();

		ArrayList<PlantDB> plants = TapFishDataHelper.getInstance().getPlants(this.tankId);

		if (plants == null || plants.size() == 0) {
			return;
		}

		for (PlantDB plantDB : plants) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(plantDB.getStoreID(), plantDB.getCategoryID(), plantDB.getVirtualItemID());

			if ((virtualItem != null) && (this.textureManager.isAllBitmapsExists(virtualItem, "2", "selected"))) {

				// Rows of a new kind past MAXIMUM_DISTINCT_PLANT are skipped and stay only in the
				// database.
				if (plantTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_PLANT || plantTypes.contains(virtualItem)) {
					if (!plantTypes.contains(virtualItem)) {
						plantTypes.add(virtualItem);
					}
					Plant plant = new Plant(virtualItem, plantDB.getPositionX(), plantDB.getPositionY(), plantDB.getZIndex());

					plant.setDirection(plantDB.getDirection());
					plant.setPrimaryKey(plantDB.getPrimaryKey());
					plant.setTankId(this.tankId);
					plant.setNormalBitmap();

					if (TapFishUtil.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
						if (plant.getX() > GameUIManager.screenWidth || plant.getY() > GameUIManager.screenHeight) {
							plant.setPosition(GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f);
						}
					}
					decorationsAndPlantsList.add(plant);
					plantCount++;
				}
			}
		}
		plants.clear();
	}

	private void addFoodBricks() {
		// Starts with no brick; the loop below sets one only if it has time left.
		this.isFoodBrickExists = false;
		this.foodBrick = null;

		ArrayList<FoodBrickDB> foodBricks = TapFishDataHelper.getInstance().getFoodBricks(this.tankId);

		if (foodBricks == null || foodBricks.size() == 0) {
			return;
		}

		// Only the first row with a known item and its bitmaps is used (break): it is kept with
		// time left and deleted otherwise; later rows are ignored.
		for (FoodBrickDB foodBrickDB : foodBricks) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(foodBrickDB.getStoreID(), foodBrickDB.getCategoryID(), foodBrickDB.getVirtualItemID());

			if ((virtualItem == null) || !this.textureManager.isAllBitmapsExists(virtualItem, "2", "selected")) {
				continue;
			}
			FoodBrick foodBrick = new FoodBrick(virtualItem, foodBrickDB.getPositionX(), foodBrickDB.getPositionY());
			foodBrick.setCreationTime(foodBrickDB.getCreationTime());
			foodBrick.setPrimaryKey(foodBrickDB.getPrimaryKey());
			foodBrick.setTankId(this.tankId);
			if (TapFishUtil.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
				if (foodBrick.getX() > GameUIManager.screenWidth || foodBrick.getY() > GameUIManager.screenHeight) {
					foodBrick.setPosition(GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f);
				}
			}
			if (foodBrick.getRemainingTime() > 0) {

				this.foodBrick = foodBrick;
				this.isFoodBrickExists = true;
				this.foodBrickLayer.add(foodBrick);
			} else {
				TapFishDataHelper.getInstance().deleteFoodBrick(foodBrick);
			}
			break;
		}
		foodBricks.clear();
	}

	/**
	 * Display fishes of this tank from the database
	 */
	protected void addFishes() {
		// Also resets the algae eater flag, which the load sets again for a category 7 fish.
		this.fishTypes.clear();
		this.isAlgaeEaterExists = false;

		ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(this.tankId);

		if (fishes == null || fishes.size() == 0) {
			return;
		}
		for (FishDB fishDB : fishes) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID, fishDB.virtualItemID, true);
			if ((virtualItem != null) &&
					(this.textureManager.isAllBitmapsExists(virtualItem, "1", "2", "3", "selected"))) {
				// Rows of a new kind past MAXIMUM_DISTINCT_FISH are skipped; each loaded fish
				// starts at a random point, not a stored position.
				if (fishTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH || fishTypes.contains(virtualItem)) {
					Fish fish = null;
					Point position = getRandomStartPoint();
					if (fishDB.isBubbleFish == 1) {
						fish = new BubbleFish(virtualItem, position.x, position.y, true, false);
						setBubbleFishFromDB((BubbleFish) fish, fishDB);
					} else {
						fish = new Fish(virtualItem, position.x, position.y, true);
					}
					addFish(fishDB, fish, position, virtualItem);
				}
			}
		}
		fishes.clear();
	}

	protected void addFish(FishDB fishDB, Fish fish, Point point, StoreVirtualItem virtualItem) {
		if (fishDB.isBubbleFish != 1) {
			// Brick catch-up for non-bubble fish: if the fish was born after the brick was placed,
			// or was last fed within two days (172800 seconds) before it, its stored feed time
			// moves to now plus the brick's remaining time.
			if ((isFoodBrickExists) && (this.foodBrick != null) && (this.foodBrick.getRemainingTime() > 0)) {
				if ((this.foodBrick.getCreationTime() < fishDB.birthTime) || (fishDB.lastFedTime + (1 * 60 * 60 * 24 * 2) > this.foodBrick.getCreationTime())) {
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + this.foodBrick.getRemainingTime());

					fishDB.lastFedTime = fish.getLastFeedTime();

					TapFishDataHelper.getInstance().updateFishDb(fishDB);
				}
			}
		}
		// Non-bubble fish take the stored feed time; bubble fish keep the one their constructor
		// gave, and the row is updated to match.
		if (fishDB.isBubbleFish != 1) {
			fish.setLastFeedTime(fishDB.lastFedTime);
		} else if (fishDB.isBubbleFish == 1 && fishDB.lastFedTime != fish.getLastFeedTime()) {
			fishDB.lastFedTime = fish.getLastFeedTime();
			TapFishDataHelper.getInstance().updateFishDb(fishDB);
		}
		fish.setPrimaryKey(fishDB.primaryKey);
		fish.setBirthTime(fishDB.birthTime);
		fish.setName(fishDB.name);
		fish.setTankId(this.tankId);

		// Category 7 fish, which mark the algae eater below, skip the starvation handling.
		if (fishDB.categoryID != 7) {
			// A fish at 100 percent hunger is revived as a fed adult when dead fish are hidden,
			// becomes HUNGRY in the folklore activity, and otherwise becomes DEAD.
			if (fish.getPercentageHungriness() == 100) {
				if (!TankManager.getInstance().m_showDeadFishes) {
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
					fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
				} else {
					if (BaseActivity.getContext() instanceof TapFishFolkloreActivity) {
						fish.fishState = FishGameConstants.HUNGRY;
					}
					else {
						fish.setyFlip(0);
						fish.fishState = FishGameConstants.DEAD;
						// A dead fish sits at y 60 with x kept between 50 and width minus 100, and
						// rocks 5 pixels side to side, 2000 each way.
						point.y = 60;
						point.x = (point.x > (int) (GameUIManager.screenWidth - 100)) ? (int) (GameUIManager.screenWidth - 100) : point.x;
						point.x = (point.x < 50) ? 50 : point.x;
						fish.setDeadBitmap();
						fish.setPosition(point.x, point.y);

						TranslateAnimation translationAnim = new TranslateAnimation(point.x, point.y, point.x + 5, point.y, 2000, true);
						TranslateAnimation translationAnim1 = new TranslateAnimation(point.x + 5, point.y, point.x, point.y, 2000, true);
						fish.startAnimation(new RepeatAnimation(new SequenceAnimation(translationAnim, translationAnim1)));

					}
				}
			}
		}
		Log.i("fishName", "fishName : " + fish.getName());
		this.fishLayer.add(fish);
		if (fishDB.categoryID == 7) {
			this.isAlgaeEaterExists = true;
		}
		// The kind is registered once, raising the trainable counter for trainable kinds.
		if (!fishTypes.contains(virtualItem)) {
			fishTypes.add(virtualItem);
			if (TapFishUtil.isTrainable(virtualItem)) {
				this.trainingFishCounter++;
			}
		}
	}

	public void setBubbleFishFromDB(BubbleFish fish, FishDB fishDB) {
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {

			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			if (eventState != null) {
				TutorialStateTable stateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
				if (stateTable != null && !stateTable.isEmpty()) {
					stateTable.get(0);
				}
			}
		}
	}



	/**
	 * Interactive tutorial
	 */
	public void showHand(Point initialPoint, TutorialAnimations.Direction type) {
		// The hand and finger share handPointingLayer.
		this.handPointingLayer.add(new Hand(initialPoint, type));
	}

	public void showTappingFinger() {
		this.handPointingLayer.add(new TutorialTappingFinger());
	}

	/**
	 * Clears the whole layer, so a tapping finger goes too; hideTappingFinger does the same.
	 */
	public void hideHand() {
		this.handPointingLayer.clear();
	}

	public void hideTappingFinger() {
		this.handPointingLayer.clear();
	}

	public void addInRewardAnimationLayer(TFRewardAnimation rewardSprite) {
		this.rewardAnimationLayer.add(rewardSprite);
	}

	public void removeFromRewardAnimationLayer(TFRewardAnimation rewardSprite) {
		this.rewardAnimationLayer.remove(rewardSprite);
	}

	public SellFish showSellTutorialFish() {
		SellFish newSellFish = new SellFish();
		this.sellTutorialFishLayer.add(newSellFish);
		return newSellFish;
	}

	public void hideSellTutorialFish() {
		this.sellTutorialFishLayer.clear();
	}

	/**
	 * @param showerItem the showerItem to set
	 */
	public void setShowerItem(int showerItem) {
		this.showerItem = showerItem;
	}

	/**
	 * @return the showerItem
	 */
	public int getShowerItem() {
		return showerItem;
	}

	/**
	 * @param showerEnable the showerEnable to set
	 */
	public void setShowerEnable(int showerEnable) {
		this.showerEnable = showerEnable;
	}

	/**
	 * @return the showerEnable
	 */
	public int isShowerEnable() {
		return showerEnable;
	}

	/**
	 * 0 means off, any other value on.
	 */
	public boolean isShowerEnableinBoolean() {
		return (showerEnable == 0) ? false : true;
	}

	/**
	 * @param Item the shower's virtual item
	 * This function sets the shower item and its category,
	 * or resets both to 0 when Item is null
	 */
	public void setShowerVirtualItemAndId(StoreVirtualItem Item){
		// A null item resets the shower item and category ids to 0; otherwise they come from the
		// item's visible ids.
		showerVirtualItem = Item;

		if (Item == null) {
			setShowerItem(0);
			setShowerItemCategory(0);
		}
		else {
			setShowerItemAndCategory(Item);
		}
	}

	/**
	 * @param showerItemCategory the showerItemCategory to set
	 */
	public void setShowerItemCategory(int showerItemCategory) {
		this.showerItemCategory = showerItemCategory;
	}

	/**
	 * @return the showerItemCategory
	 */
	public int getShowerItemCategory() {
		return showerItemCategory;
	}

	public void setShowerItemAndCategory(StoreVirtualItem virtualItem) {
		this.showerItem = virtualItem.getVisible_id();
		this.showerItemCategory = virtualItem.getCategorVisibleId();
	}


	/**
	 * Counts every child of the fish layer, dead and bubble fish included; addFish compares it
	 * with MAXIMUM_FISH_COUNT.
	 */
	public int getFishCount() {
		int count = 0;
		if(this.fishLayer != null && this.fishLayer.getChildren()!= null) {
			count = this.fishLayer.getChildren().size();
		}
		return count;
	}

	public int getDecorationCount() {
		return this.decorationCount;
	}

	public int getPlantCount() {
		return this.plantCount;
	}

	/**
	 * Sets the flag that makes addClam treat the next clam as the tutorial clam, then drops a free
	 * item.
	 */
	public void dropEventTutorialSpecialItem(){
		this.dropTutorialClam = true;
		addFreeSpecialItemInTank();
		
	}

	private void startGameTutorial() {

		// Runs on the main thread. An unfinished tutorial starts now, or when the loading window
		// closes, and marks promotions as shown so they do not appear. Otherwise promotions show
		// once, also waiting for the loading window.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				if ((TutorialController.getInstance() != null)
						&& (!TutorialController.getInstance()
								.isTutorialComplete())) {

					if (LoadingWindow.getInstance().isShowing() != true) {

						TutorialController.getInstance().startTutorial();
					} else {

						LoadingWindow.getInstance().setOnDismissCallback(
								new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										TutorialController.getInstance()
												.startTutorial();
										return null;
									}
								});
					}

					TankManager.getInstance().isPromotionalWindowShown = true;
				} else if (!TankManager.getInstance().isPromotionalWindowShown) {

					if (LoadingWindow.getInstance().isShowing() != true) {

						TankManager.getInstance().isPromotionalWindowShown = true;
						showPromotions();
					} else {

						LoadingWindow.getInstance().setOnDismissCallback(
								new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										TankManager.getInstance().isPromotionalWindowShown = true;
										showPromotions();
										return null;
									}

								});

					}
				}

			}
		});
	}

	public void startTimerOfFreeClam() {

		// event version 4 is the deep dive event
		if ((EventHandler.getInstance() != null)
				&& EventHandler.getInstance().getEventVersion() == 4) {

			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
					.getInstance().getActiveEvent();
			if (deepDiveEvent != null) {

				// The wait starts now and a check runs every second through the scheduler.
				freeClamStartTime = GameTimeUtil.getInstance().getCurrentTime();
				FreeClamTimeCheck timeCheck = new FreeClamTimeCheck(1L,
						GameTimeUtil.getInstance().getCurrentTime());
				deepDiveEvent.getTimedEventScheduler().addTimedEvent(timeCheck);

				// Kept so unloadTank can remove this task.
				freeClamScheduleEvent = timeCheck;
			}
		}
	}

	public void addFreeSpecialItemInTank() {

		// Missing or invalid event data re-enables input and shows an OK-only dialog, and no item
		// drops.
		if ((EventHandler.getInstance() == null)
				|| (EventHandler.getInstance().isEventDataValid() != true)
				|| (EventHandler.getInstance().getActiveEvent() == null)) {

			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					DialogNotificationListener connectionListener = new DialogNotificationAdapter() {

						@Override
						public void onOk() {

							if (TapFishBaseActivity.getActivity() != null) {
								TapFishBaseActivity.getActivity()
										.EnableAllOperations();
							}
							DialogManager.getInstance().hide();

						}

					};

					DialogManager.getInstance().show(
							"Event data not valid, please check",
							"Invalid Data", "OK", "", true, false,
							connectionListener);
				}
			});
			return;
		}

		EventHandler eventHandler = EventHandler.getInstance();
		if (eventHandler == null) {
			return;
		}

		Event e = eventHandler.getActiveEvent();

		// Input is re-enabled on the main thread before the drop.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().EnableAllOperations();
				}
			}
		});

		if (e == null) {
			return;
		}

		HashMap<String, SpecialItem> specialItemMap = null;

		StoreVirtualItem clamItem = null;
		// event version 4 is the deep dive event, 5 the bubble fish event
		if (e.getEventVersion() == 4) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) e;
			specialItemMap = deepDiveEvent.getSpecialItem();
		} else if (e.getEventVersion() == 5) {
			BubbleFishEvent tutEvent = (BubbleFishEvent) e;

			specialItemMap = tutEvent.getSpecialItem();
		}

		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		ArrayList<StoreVirtualItem> itemsToBeDownloaded = new ArrayList<StoreVirtualItem>();


		if (specialItemMap != null
				&& e.getEventVersion() == 4) {

			// Takes the first special item with a coin price in the map's iteration order and
			// stops there.
			for (String key : specialItemMap.keySet()) {

				SpecialItem spItem = specialItemMap.get(key);
				if (spItem != null) {
					// The item id is passed to getVirtualItem last, after store and category.
					short eArgument1 = (short) spItem.getItemId();
					short eArgument2 = (short) spItem.getStoreId();
					short eArgument3 = (short) spItem.getCategoryId();
					clamItem = TapFishUtil.getVirtualItem(eArgument2,
							eArgument3, eArgument1);

					if ((clamItem != null) && (clamItem.getCoins() > 0)) {

						itemsToBeDownloaded.add(clamItem);
						break;
					}

				}
			}

		} else if (e.getEventVersion() == 5) {
			BubbleFishEvent tutEvent = (BubbleFishEvent) e;

			// The array holds store, category and item ids in that order; any other length gives
			// no item.
			int eventId[] = tutEvent.getFreeFishSpecialItem();
			if ((eventId != null) && (eventId.length == 3)) {
				short eArgument2 = (short) eventId[0];
				short eArgument3 = (short) eventId[1];
				short eArgument1 = (short) eventId[2];
				clamItem = TapFishUtil.getVirtualItem(eArgument2, eArgument3,
						eArgument1);
				if (clamItem != null) {
					itemsToBeDownloaded.add(clamItem);
				}
			}

		}

		// items with an empty path still need their resources downloaded
		for (int i = 0; i < itemsToBeDownloaded.size(); i++) {
			if (itemsToBeDownloaded.get(i).getPath()
					.equalsIgnoreCase("")) {
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,
						itemsToBeDownloaded.get(i)));
			}
		}

		// No download needed: the free flag is set so addClam skips stock handling, and the clam
		// drops at centre x, one third down the screen.
		if ((requests != null) && (requests.size() == 0)) {
			isfreeClamDroped = true;

			if (e.getEventVersion() == 4) {

				addClam(clamItem, (int) GameUIManager.screenWidth / 2,
						(int) GameUIManager.screenHeight / 3, true);

			} else if (e.getEventVersion() == 5) {
				if ((EventHandler.getInstance() != null)
						&& (EventHandler.getInstance().getActiveEvent() != null)
						&& (EventHandler.getInstance().isEventActive(
								UserManager.getInstance().level,
								GameTimeUtil.getInstance().getCurrentTime()))) {

					EventState eventState = EventHandler.getInstance()
							.getCurrentEventState();

					// No event state means no drop.
					if (eventState == null) {
						return;
					}

					TutorialStateTable eventTable = (TutorialStateTable) eventState
							.getStateTable("tutorial_state");
					if (eventTable != null) {

						// An empty tutorial_state table gets a first row before the fish is added,
						// and the state is saved.
						if (eventTable.isEmpty()) {
							TutorialStateTable.TutorialStateTuple tuple = new TutorialStateTable.TutorialStateTuple(
									1, 0, 0, 0);
							eventTable.add(tuple);
							EventHandler.getInstance().updateEventState(
									eventState);
						}

						// Logged only for drops that came from a love action; the flag is then
						// cleared.
						if (isFromLoveAction) {

							IStoreItemModel eventItem = EventHandler
									.getInstance().getActiveEvent()
									.getEventVirtualItem();

							if (eventItem != null) {

								String itemId = eventItem.getId();

								String itemName = eventItem.getName();

								if ((itemId != null) && (itemName != null)) {

									FlurryHandler
											.logFlurryEventBubbleFestivalFreeFish(
													itemId, itemName);
								}
							}

							isFromLoveAction = false;
						}

						if (e.getEventVersion() == 5) {

							BubbleFishManager.getInstance().addBubbleFish(
									clamItem,
									(int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 3, false,
									"F", false, new VirtualItemTankListener() {

										@Override
										public void onSuccess() {
										}

										@Override
										public void onFailure() {
										}
									});

						}
					}
				}
			}
		} else {
			// Downloads first; the drop then happens on success.
			downloadAndAddFreeClam(requests, clamItem);
		}

	}

	private void downloadAndAddFreeClam(
			final ArrayList<ResourceDownloadRequest> requests,
			final StoreVirtualItem clamItem) {

		// The download dialog is built on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				DownloadResourcesDialog.destroy();
				DownloadResourcesListener resourceListener = new DownloadResourcesListener() {

					@Override
					public void onDownloadFailure(final String errorMessage) {

						Handler mainHandler = new Handler(Looper
								.getMainLooper());
						mainHandler.post(new Runnable() {

							@Override
							public void run() {

								// Out-of-space errors get an OK-only dialog with no retry.
								if ((errorMessage != null)
										&& (errorMessage
												.equalsIgnoreCase("No space left on device"))) {
									DialogManager
											.getInstance()
											.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
													"No space left",
													"OK", "", true, false,
													unableToPreview);

								} else {

									DialogNotificationListener listener = new DialogNotificationListener() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();
											// Retry runs the same download with the same item.
											downloadAndAddFreeClam(requests,
													clamItem);
										}

										@Override
										public void onDismiss() {

										}

										@Override
										public void onClose() {

											DialogManager.getInstance().hide();
										}

										@Override
										public void onCancel() {
											DialogManager.getInstance().hide();

										}
									};

									DownloadResourcesDialog.getInstance(true)
											.hide();
									String strErrorMsg = "";
									// Missing-file errors show "Resource not found!", others the
									// no-internet text.
									if ((errorMessage != null)
											&& (errorMessage
													.equalsIgnoreCase("Resource not found!") || errorMessage
													.contains("FileNotFoundException"))) {
										strErrorMsg = "Resource not found!";
									} else {
										strErrorMsg = (GapiConfig
												.getInstance()
												.getMsgById("no_internet_connection"));
									}

									DialogManager.getInstance().show(
											GapiConfig
													.getInstance()
													.getMsgById(
															"unable_to_download_all_resources"),
											strErrorMsg,
											GapiConfig.getInstance()
													.getMsgById("retry"),
											GapiConfig.getInstance().getMsgById(
													"cancel"), true, true,
											listener);
								}

							}
						});

					}

					@Override
					public void onDownloadSuccess() {

						// A download that leaves frames 1, 2, 3 or selected missing goes through
						// the failure path as "Resource not found!".
						if (textureManager.isAllBitmapsExists(clamItem, "1",
								"2", "3", "selected") != true) {
							onDownloadFailure("Resource not found!");
							return;
						}

						DownloadResourcesDialog.destroy();
						// Set before addClam so the free drop skips the stock check.
						isfreeClamDroped = true;
						EventHandler eventHandler = EventHandler.getInstance();
						// The event state is reloaded from the database before the drop.
						eventHandler
								.initState(TapFishDataHelper.getInstance());

						if ((eventHandler != null)
								&& (eventHandler.getEventVersion() == 4)) {

							// In this path the clam drops at half the screen height, not one third
							// as in the no-download path.
							addClam(clamItem, (int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 2, true);
						} else if ((eventHandler != null)
								&& (eventHandler.getEventVersion() == 5)) {

							if ((EventHandler.getInstance() != null)
									&& (EventHandler.getInstance()
											.getActiveEvent() != null)
									&& (EventHandler.getInstance()
											.isEventActive(
													UserManager.getInstance().level,
													GameTimeUtil.getInstance()
															.getCurrentTime()))) {

								EventState eventState = EventHandler
										.getInstance().getCurrentEventState();
								if (eventState == null) {
									return;
								}

								TutorialStateTable eventTable = (TutorialStateTable) eventState
										.getStateTable("tutorial_state");
								if (eventTable != null) {

									if (eventTable.isEmpty()) {
										TutorialStateTable.TutorialStateTuple tuple = new TutorialStateTable.TutorialStateTuple(
												1, 0, 0, 0);
										eventTable.add(tuple);
										TapFishDataHelper
												.getInstance();
										EventHandler.getInstance()
												.updateEventState(eventState);
									}
								} else {
									// Without a tutorial_state table or an active event, no bubble
									// fish is added.
									return;
								}

							} else {
								return;
							}

							BubbleFishManager.getInstance().addBubbleFish(
									clamItem,
									(int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 3, false,
									"F", false, new VirtualItemTankListener() {

										@Override
										public void onSuccess() {
										}

										@Override
										public void onFailure() {
										}
									});
						}
					}

					@Override
					public void onDownloadStart() {
					}
				};

				DownloadResourcesDialog.getInstance(true).downloadResources(
						resourceListener, requests, "Downloading Clam Resources ...",
						true);
			}
		});

	}

	private void addSubmarine() {
		// Only for the player's own tank during a version-4 event.
		if (!SocialManager.getInstance().neighborShowing) {
			EventHandler eventHandler = EventHandler.getInstance();
			if ((eventHandler == null)
					|| (EventHandler.getInstance().getEventVersion() != 4)) {
				return;
			}
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventHandler
					.getActiveEvent();

			if (deepDiveEvent == null) {
				return;
			}

			EventState eventState = eventHandler.getCurrentEventState();
			EventStatistics eventStateTable = (EventStatistics) eventState
					.getStateTable("event_statistics");

			// The first statistics row drives the submarine: its sonar count is copied into the
			// event, and a submarine is made just past the right edge only when the row's
			// submarine status is set.
			if (!eventStateTable.isEmpty()) {
				EventStatistics.EventStatisticsTuple eventStatateTuple = eventStateTable.get(0);

				if (eventStatateTuple != null) {
					((DeepDiveEvent) eventHandler.getActiveEvent())
							.setNoOfSonar(eventStatateTuple.getNoOfSonar());
					if (eventStatateTuple.isSubmarineStatus()) {
						final TFSubMarineSprite sub = new TFSubMarineSprite(
								TapFishUtil
										.scaledBitmap(TextureManager.getInstance()
												.getBitmap("defaultsubmarine1")),
								GameUIManager.screenWidth + 30.0F,
								GameUIManager.screenHeight / 2.0F);
						sub.setNoOfTicketsContain(eventStatateTuple
								.getNoOfticketsOpen());
						// Before the deep dive tutorial finishes, the submarine is centred facing
						// direction 0 and shows its popup, on the main thread.
						if (!eventStatateTuple.isTutorialCompleted()) {
							Handler mainHandler = new Handler(
									Looper.getMainLooper());
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									sub.setPosition(GameUIManager.screenWidth
											/ 2.0F
											- sub.getWidth()
											/ 2.0F,
											GameUIManager.screenHeight / 2.0F);
									sub
											.setDirection(0);
									sub.showPopUp();
								}
							});
						} else {
							SubmarineRewards submarineRewardsTable = (SubmarineRewards) eventState
									.getStateTable("submarine_rewards");

							// After the tutorial: with no current rewards and saved submarine
							// rewards present it unloads; otherwise it swims at random.
							if (deepDiveEvent.getCurrentDiveRewards() != null) {
								if (deepDiveEvent.getCurrentDiveRewards().size() <= 0
										&& submarineRewardsTable != null) {

									if (submarineRewardsTable.size() > 0) {
										sub.setAnimation(null);
										sub.unloadSubmarine();
									} else {
										sub.randomAnimation();
									}

								} else if (deepDiveEvent.getCurrentDiveRewards() != null
										&& deepDiveEvent.getCurrentDiveRewards()
												.size() >= 0) {
									sub.randomAnimation();
								}
							}
						}
						setSubmarine(sub);
						subLayer.add(getSubmarine());
						setSubmarineExist(true);
					} else {
						// The field is cleared when the row says there is no submarine.
						setSubmarine(null);
					}
				}
			}
		}
	}

	public TFSubMarineSprite addSubmarineToGameTank() {

		// Creates a submarine just past the left edge at mid height; the caller adds it to a
		// layer. It is returned even when no event state exists, but then the field is not set.
		final TFSubMarineSprite sub = new TFSubMarineSprite(
				TapFishUtil.scaledBitmap(TextureManager.getInstance()
						.getBitmap("defaultsubmarine1")),
				-30.0F, GameUIManager.screenHeight / 2.0F
		);

		EventState eventState = EventHandler.getInstance()
				.getCurrentEventState();

		if (eventState != null) {
			EventStatistics eventStateTable = (EventStatistics) eventState
					.getStateTable("event_statistics");

			EventStatistics.EventStatisticsTuple eventStatateTuple = null;
			// An empty table gets a first row before the flags are set.
			if (eventStateTable.isEmpty()) {

				eventStatateTuple = new EventStatistics.EventStatisticsTuple(0, 0, true, false,
						0, 0L, false);
				eventStateTable.add(eventStatateTuple);

			} else {
				eventStatateTuple = eventStateTable.get(0);
			}
			eventStatateTuple.setSubmarineStatus(true);
			if(DeepDiveEvent.isDeepDiveTutorialCompleted()) {
				eventStatateTuple.setTutorialCompletedState(true);

			}
			// Marks the submarine present, with one ticket open, and saves the event state.
			eventStatateTuple.setNoOfticketsOpen(1);
			EventHandler.getInstance().updateEventState(eventState);
			setSubmarine(sub);
		}

		return sub;
	}

	public boolean isSubmarineExist() {
		return isSubmarineExist;
	}

	public void setSubmarineExist(boolean isSubmarineExist) {
		this.isSubmarineExist = isSubmarineExist;
	}

	public TFSubMarineSprite getSubmarine() {
		return submarine;
	}

	public void setSubmarine(TFSubMarineSprite submarine) {
		this.submarine = submarine;
	}

	/**
	 * Empty list outside a version-4 event; otherwise the event's clams for this tank id.
	 */
	public ArrayList<TFClam> getClams() {

		ArrayList<TFClam> clams = new ArrayList<TFClam>();

		if ((EventHandler.getInstance() == null)
				|| (EventHandler.getInstance().getEventVersion() != 4)) {
			return clams;
		}

		DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
				.getInstance().getActiveEvent();

		if (deepDiveEvent == null) {
			return clams;
		}

		clams = deepDiveEvent.getTankClams(tankId);

		return clams;
	}

	public Layer getFishLayer() {
		return fishLayer;
	}

	public long getFreeClamStartTime() {
		return freeClamStartTime;
	}

	public void setQueuedClams(ArrayList<TFClam> queuedClams) {
		this.queuedClams = queuedClams;
	}

	public ArrayList<TFClam> getQueuedClams() {
		return queuedClams;
	}

	public Layer getClamLayer() {
		return clamLayer;
	}

	public void addToFoodLayer(Food food) {
		foodLayer.add(food);
	}

	public boolean getIsFreeClamDropped() {
		return isfreeClamDroped;
	}

	public void setFreeClamDroppedFlag(boolean isDroped) {
		isfreeClamDroped = isDroped;
	}

	public boolean getTutorialClamDropFlag() {
		return dropTutorialClam;
	}

	public void setTutorialClamDropFlag(boolean dropTutorialFish) {
		dropTutorialClam = dropTutorialFish;
	}

	public TFDeepDiveBubbleAnimationLayer getBubbleAnimationLayer() {
		return bubbleAnimationLayer;
	}

	public boolean doesAlgaeEaterExists() {
		return isAlgaeEaterExists;
	}

	private void dropEvent1Fishes() {
		final TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		// Parent fish should be added only at time of first event introduction screen only.
		if (!SocialManager.getInstance().neighborShowing && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null && !prefs.getBoolean("eventIntroScreenStep5Finished", false)) {
			// Space left is the maximum minus the current tank's total fish count, dead fish
			// included.
			int spaceInTank = FishGameConstants.MAXIMUM_FISH_COUNT - TankManager.getInstance().getCurrentTank().getFishCount();
			// Runs only before the fifth intro screen step is recorded as finished, for the
			// player's own tank during an active event.
			final ArrayList<Fish> deadFishes = getAllDeadFishes();
			boolean haveBothParentFishes = true;

			if (!EventManager.getInstance().haveFirstEventFish() || !EventManager.getInstance().haveSecondEventFish())
				haveBothParentFishes = false;

			// Tank is full of dead fish: ask the user to revive or flush before the event can start
			if (!haveBothParentFishes && spaceInTank < 2 && deadFishes.size() > 0 && FishGameConstants.MAXIMUM_FISH_COUNT - deadFishes.size() < 2) {
				// When both parents cannot fit because dead fish fill the tank, the dialog's OK
				// opens the revive popup for the first dead fish.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						String eventName = EventManager.getInstance().getEventData().getEventName();
						DialogManager.getInstance().show("" + "You have reached the maximum limit of fish in your tank (Max Limit: 50). " + "To play " + eventName + ", either REVIVE your dead fish, then move any 2 fish to your inventory " + "OR FLUSH all your fish to start the Event.", "", "Ok", "", true, false, new DialogNotificationListener() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								PopUpManager.getInstance().show(ReviveFishPopup.class, deadFishes.get(0), true, true);
							}

							@Override
							public void onDismiss() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onCancel() {
							}
						});
					}
				});
			} else if (TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().getRestoreGame()) {
				// Otherwise the parent fish download starts only when the activity reports a game
				// restore.
				downloadEventOneParentFishes();
			}
		}
	}

	public int getMaxZIndex() {
		return maxZIndex;
	}

	/**
	 * Pre-increment: 5 becomes 6 and 6 is returned.
	 */
	public int getAndIncrementMaxZIndex() {
		return ++maxZIndex;
	}

	public void setMaxZIndex(int maxZIndex) {
		this.maxZIndex = maxZIndex;
	}

	public int getTemperatureVariance() {
		// Config temperature_variance, falling back to 10 when the map is null or the value is 0
		// or less.
		int tempratureVariance = 10;
		if (Gapi.getInstance().getResponseObject().getCustomAttributesMap() != null) {
			tempratureVariance = TapFishUtil.parseInt(Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("temperature_variance"));
			if (tempratureVariance <= 0)
				tempratureVariance = 10;
		}
		return tempratureVariance;
	}

	public int getMaxVist() {

		// Config max_visit_days, falling back to 3 when the map is null or the value is 0 or less.
		int maxVisitDays = 3;
		if (Gapi.getInstance().getResponseObject().getCustomAttributesMap() != null) {
			maxVisitDays = TapFishUtil.parseInt(Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("max_visit_days"));
			if (maxVisitDays <= 0)
				maxVisitDays = 3;
		}
		return maxVisitDays;
	}

	public int getHungerHappiness() {

		// Percent of alive non-bubble fish that are not hungry, rounded half up: 7 fed of 9 gives
		// (700 + 4) / 9 = 78. No fish gives 100.
		int fishCount = getAllAliveFishesCount();
		int fedFish = fishCount - getHungryFishCount();
		int hungerHappiness = 100;
		if (fishCount > 0)
			hungerHappiness = (fedFish * 100 + (fishCount / 2)) / fishCount;
		return hungerHappiness;
	}

	public int getCleanlinessHappiness() {
		// Percent of dirt spots that are clean, rounded half up: 2 dirty of 5 gives (300 + 2) / 5
		// = 60.
		int cleanlinessHappiness = 100;
		if (dirtManager != null) {
			int dirtCount = dirtManager.getTotalDirt();
			int cleanCount = dirtCount - dirtManager.getDirtyCount();
			cleanlinessHappiness = (cleanCount * 100 + (dirtCount / 2)) / dirtCount;
		}

		return cleanlinessHappiness;
	}

	public int getPlantHappiness() {
		// Plant happiness as a percent of the configured maximum share, rounded half up and capped
		// at 100: a sum of 12 with a maximum of 15 gives (1200 + 7) / 15 = 80. A maximum of 0
		// gives 0.
		int plantHappiness = 0;
		if (HappinessManager.getInstance().getMaxPlantPercentage() > 0) {
			int plantHappinessFactor = getAllPlantHappiness();
			int maxPlantPercentage = HappinessManager.getInstance().getMaxPlantPercentage();
			plantHappiness = Math.min((plantHappinessFactor * 100 + (maxPlantPercentage / 2)) / maxPlantPercentage, 100);
		}
		return plantHappiness;
	}

	public int getDecorationHappiness() {
		// Same rounding and cap as getPlantHappiness, for decorations.
		int decorationHappiness = 0;
		if (HappinessManager.getInstance().getMaxDecorationPercentage() > 0) {

			int decorationHappinessFactor = getAllDecorationHappiness();
			int maxDecorPercentage = HappinessManager.getInstance().getMaxDecorationPercentage();
			decorationHappiness = Math.min((decorationHappinessFactor * 100 + (maxDecorPercentage / 2)) / maxDecorPercentage, 100);
		}
		return decorationHappiness;
	}

	public int getLoveHappiness() {
		// 100 for three hours (10800 seconds) after the last love, 0 after that.
		return GameTimeUtil.getInstance().getCurrentTime() > (lastLoveTime + 3 * 60 * 60) ? 0 : 100;
	}

	public int getDailyVisitHappiness() {
		// Present visit count as a percent of max visit days: 2 of 3 gives (200 + 1) / 3 = 67.
		final int maxVisit = getMaxVist();
		return (TapFishUtil.getPresentCount() * 100 + (maxVisit / 2)) / maxVisit;
	}

	public int getTemperatureHappiness() {
		// 100 with a thermostat decoration. Otherwise the gap between room temperature plus
		// adjustment and the ideal, divided by the variance, is taken from 1 and floored at 0:
		// room 20, adjustment 2, ideal 26 and variance 10 give 0.6, so 60.
		int tempratureHappiness = 100;
		if (!isThermostatePresent()) {
			int tempratureAdjustmentValue = getTemperatureAdjustment();
			final int roomTemprature = TapFishUtil.getRoomTemprature(), idealTemperature = TapFishUtil.getIdealTemperature();

			float temmperatureFactor = 1 - Math.abs((roomTemprature + tempratureAdjustmentValue - idealTemperature)) / (float) getTemperatureVariance();
			if (temmperatureFactor < 0) {
				temmperatureFactor = 0;
			}

			tempratureHappiness = (int) (100 * temmperatureFactor);

		}
		return tempratureHappiness;
	}

	public int getTemperaturePercentage() {
		// Each factor is scaled to its share with half-up rounding: happiness 60 with a share of
		// 15 gives (900 + 50) / 100 = 9.
		int percentage = HappinessManager.getInstance().getMaxTemperaturePercentage();
		int happiness = getTemperatureHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getHungerPercentage() {
		int percentage = HappinessManager.getInstance().getMaxHungerPercentage();
		int happiness = getHungerHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getCleanlinessPercentage() {

		int percentage = HappinessManager.getInstance().getMaxCleanlinessPercentage();
		int happiness = getCleanlinessHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;

	}

	public int getDailyVisitPercentage() {

		int percentage = HappinessManager.getInstance().getMaxDailyVisitPercentage();
		int happiness = getDailyVisitHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;

	}

	public int getLovePercentage() {

		int percentage = HappinessManager.getInstance().getMaxLovePercentage();
		int happiness = getLoveHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getDecorationPercentage() {
		int percentage = HappinessManager.getInstance().getMaxDecorationPercentage();
		int happiness = getDecorationHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getPlantPercentage() {

		int percentage = HappinessManager.getInstance().getMaxPlantPercentage();
		int happiness = getPlantHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getTemperatureAdjustment() {
		return temperatureAdjustment;
	}

	public void setTemperatureAdjustment(int temperatureAdjustment) {
		this.temperatureAdjustment = temperatureAdjustment;
	}

	public boolean isThermostatePresent() {
		if (decorationTypes != null && decorationTypes.size() > 0) {
			for (StoreVirtualItem item : decorationTypes) {
				// 109 is the thermostat decoration category
				if (item.getCategorVisibleId() == 109)
					return true;
			}
		}
		return false;

	}

	public long calculateTankValue() {
		// Sum of buck prices of the background, the shower and every brick, clam, fish, plant and
		// decoration on the layers; an exception is logged and the sum so far returned.
		int tankValue = 0;
		ArrayList<GameHandler> clams = clamLayer.getChildren();
		ArrayList<GameHandler> fishes = fishLayer.getChildren();
		ArrayList<GameHandler> gameLayerChildren = gameLayer.getChildren();
		ArrayList<GameHandler> foodBricks = foodBrickLayer.getChildren();
		try {
			tankValue += BackgroundManager.getBackgroundVirtualItem() != null ? BackgroundManager.getBackgroundVirtualItem().getBucks() : 0;
			tankValue += (AnimationsManager.showerLayer == null || AnimationsManager.showerLayer.getVirtualItem() == null) ? 0 : AnimationsManager.showerLayer.getVirtualItem().getBucks();

			for (GameHandler sprite : foodBricks)
				tankValue += sprite instanceof FoodBrick ? ((FoodBrick) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : clams)
				tankValue += sprite instanceof TFClam ? ((TFClam) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : fishes)
				tankValue += sprite instanceof Fish ? ((Fish) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : gameLayerChildren) {
				if (sprite instanceof Plant)
					tankValue += ((Plant) sprite).getVirtualItem().getBucks();
				else if (sprite instanceof FoodBrick)
					tankValue += ((FoodBrick) sprite).getVirtualItem().getBucks();
				else if (sprite instanceof Decoration)
					tankValue += ((Decoration) sprite).getVirtualItem().getBucks();
			}
		}catch (Exception e){
			GapiLog.e("Tank", e);}
		return tankValue;
	}

	public boolean cleanDirt() {
		// Stamps the clean time as now, removes the dirt sprites and saves TankManager's current
		// tank.
		setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime());
		removeDirt();
		return TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
	}

	public boolean placeDirt() {
		// Moves the clean time 20000 seconds back and saves; no dirt sprite is added here.
		setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime() - 20000);
		return TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
	}

	public boolean doAllFishHungry() {
		// Marks every fish not in state DEAD as HUNGRY with a backdated feed time, restarts its
		// animation and saves all ids in one update. Returns that update's result, or false when
		// no fish qualified.
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";
		boolean isHungry = false;
		Fish fish;

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		// Backdates feeding by 22 hours plus 100 seconds (79300 seconds), so every fish that is
		// not in state DEAD reads as hungry at once.
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() - (FishGameConstants.HUNGRY_TIME + 100);

		for (GameHandler sprite : fishLayer.getChildren()) {
			fish = (Fish) sprite;
			if (fish.fishState != FishGameConstants.DEAD) {
				fish.setLastFeedTime(lastFedTimeOfAllFish);
				fishIds.append(fish.getPrimaryKey());
				fishIds.append(commaString);
				fish.fishState = FishGameConstants.HUNGRY;
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}

		}
		if (fishIds.length() > 0) {
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);
			isHungry = fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}

		return isHungry;
	}

	public void doFishHungry(Fish choosedfish) {
		// Same as doAllFishHungry for one fish; a fish in state DEAD is left alone and nothing is
		// saved.
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() - (FishGameConstants.HUNGRY_TIME + 100);
		if (choosedfish.fishState != FishGameConstants.DEAD) {
			choosedfish.setLastFeedTime(lastFedTimeOfAllFish);
			fishIds.append(choosedfish.getPrimaryKey());
			fishIds.append(commaString);
			choosedfish.fishState = FishGameConstants.HUNGRY;
			choosedfish.startAnimation(FishAnimation.getInstance().getRandomAnimation(choosedfish));
		}

		if (fishIds.length() > 0) {
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);

			fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}
	}

	/**
	 * Like fedAllHungryFishOnFoodBrick but needs foodBrick set and does not check its remaining
	 * time; returns the database update result.
	 */
	public boolean fedAllHungryFishInTank() {
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";
		boolean isFed = false;
		Fish fish;

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() + foodBrick.getRemainingTime();
		for (GameHandler sprite : fishLayer.getChildren()) {
			fish = (Fish) sprite;
			if (fish.fishState == FishGameConstants.ALIVE || fish.fishState == FishGameConstants.HUNGRY) {
				fish.setLastFeedTime(lastFedTimeOfAllFish);
				fishIds.append(fish.getPrimaryKey());
				fishIds.append(commaString);
			}

		}
		if (fishIds.length() > 0) {
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);
			isFed = fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}

		return isFed;
	}

	public Layer getGameLayer() {
		return gameLayer;
	}

	public void setGameLayer(Layer gameLayer) {
		this.gameLayer = gameLayer;
	}

	public Layer getFoodBrickLayer() {
		return foodBrickLayer;
	}

	public void setFoodBrickLayer(Layer foodBrickLayer) {
		this.foodBrickLayer = foodBrickLayer;
	}

	/**
	 * Creates an adult fish at 100,100, registers its kind and stores it; it is not added to any
	 * layer and no count cap is checked.
	 */
	public Fish addThisFishInTank(StoreVirtualItem userStoreVirtualItem) {
		if (fishTypes != null && userStoreVirtualItem != null && !fishTypes.contains(userStoreVirtualItem)) {
			fishTypes.add(userStoreVirtualItem);
			if (TapFishUtil.isTrainable(userStoreVirtualItem))
				trainingFishCounter++;

		}
		TankManager.getInstance().deselectItem();
		Fish fish = new Fish( userStoreVirtualItem, 100.0F, 100.0F, true);
		fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
		fish.setTankId(tankId);
		TapFishDataHelper.getInstance().insertFish(fish);
		return fish;
	}

	/**
	 * Records a brick as the tank's brick and stores it without adding it to the brick layer or
	 * feeding fish; returns the insert result.
	 */
	public boolean addFoodBrickForPreAction(StoreVirtualItem foodBrickItem, int item_left, int item_top) {

		Point position = new Point();
		position.x = item_left;
		position.y = item_top;
		FoodBrick foodBrick = new FoodBrick(foodBrickItem, position.x, position.y);
		foodBrick.setTankId(tankId);
		foodBrick.setSelected(false);
		this.foodBrick = foodBrick;
		isFoodBrickExists = true;
		boolean isAdded = TapFishDataHelper.getInstance().insertFoodBrick(foodBrick);
		return isAdded;

	}
	/**
	 * Stores a decoration with the given pre-added flag and raises the counter; decorationTypes is
	 * not updated and no layer gets the sprite.
	 */
	public boolean addDecorationForPreAction(StoreVirtualItem storeVirtualItem, int item_left, int item_top, boolean dragable ,int isPreAdded) {
		
		Decoration decoration = new Decoration(storeVirtualItem, item_left, item_top, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(),false);
		decoration.setTankId(tankId);
		decoration.setSelected(dragable);
		decoration.setIsPreAded(isPreAdded);
		decorationCount++;
		return TapFishDataHelper.getInstance().insertDecoration(decoration);
	}
	/**
	 * Same as the decoration variant, for plants; plantTypes is not updated.
	 */
	public boolean addPlantForPreAction(StoreVirtualItem storeVirtualItem, int left, int top, boolean selected , int isPreAdded) {
		
		Plant plant = new Plant(storeVirtualItem, left, top, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex());
		plant.setTankId(tankId);
		plant.setSelected(selected);
		plant.setIsPreAded(isPreAdded);
		plantCount++;
		return TapFishDataHelper.getInstance().insertPlant(plant);
	}

	public void enableOrDisableRemoveDirtOperation(boolean isEnable) {

		isDirtRemoveOperationAllowed = isEnable;
	}

	public int getTankType() {
		return tankType;
	}

	public void setTankType(int tankType) {
		this.tankType = tankType;
	}

	public boolean isDirtRemoveOperationAllowed() {
		return isDirtRemoveOperationAllowed;
	}

	/**
	 * Scheduler task run by the deep dive event. Each run checks whether the free-clam wait, the
	 * event's minutes times 60, has passed since freeClamStartTime while the event is active and
	 * holds no clams, and then drops a free item on the main thread.
	 */
	public class FreeClamTimeCheck extends TimedEvent {

		public FreeClamTimeCheck(long timeIntervalInSeconds, long currentTimeInSec) {
			super(timeIntervalInSeconds, currentTimeInSec);
		}

		@Override
		protected void executeTask() {

			if (!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {
				DeepDiveEvent dd = ((DeepDiveEvent) EventHandler.getInstance().getActiveEvent());
				if (dd != null) {
					int freeClamTime = dd.getFreeClamDropTime() * 60;
					long currentTime = getCurrentTimeInSec();
					// A wait of 30 minutes from a start of 1000 fires once the task time passes
					// 2800.
					if (currentTime > freeClamStartTime + freeClamTime) {
						if (dd.getCurrentClams() != null && dd.getCurrentClams().size() == 0 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									addFreeSpecialItemInTank();
								}

							});
							setCurrentTimeInSec(freeClamStartTime);
						}
					}
				}
			}
		}

		@Override
		protected void onEnd() {
			super.onEnd();
		}

	}

}
