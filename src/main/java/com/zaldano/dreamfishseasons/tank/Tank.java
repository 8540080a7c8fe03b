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

/**
 * A single aquarium: owns its drawing layers, model and touch managers, and the lists used while
 * selling fish and removing food and text. Most of its content is built in loadTankWithCallback,
 * not in the constructor.
 */
public class Tank {

	/** The tank id. */
	protected int tankId = 0;
	/** The name. */
	private String name = "Tank 1";
	/** The background id. */
	private int backgroundID = 0;

	/** The last love time. */
	private long lastLoveTime = 0;

	/** The last tapped time. */
	private long lastTappedTime = 0;

	/** The is locked. */
	private int isLocked = 0;

	private boolean dropTutorialClam;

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
	protected int trainingFishCounter = 0;

	/** The texture manager. */
	protected TextureManager textureManager = null;

	private Random random = null;

	/** 
	 * LAYERS
	 * 
	 * The layers displayed on the tank.  
	 **/
	private Layer foodLayer 				= null;
	private Layer textLayer 				= null;
	private Layer gameLayer					= null;
	private Layer foodBrickLayer			= null;
	private Layer fishLayer 				= null;
	private Layer handPointingLayer 		= null;
	private Layer rewardAnimationLayer		= null;
	private Layer sellTutorialFishLayer		= null;
	private Layer clamLayer					= null;
	private Layer subLayer					= null;

	private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;

	public ModelManager modelManager		= null;
	private TouchManager touchManager 		= null;

	/**
	 * ANIMATION VARIABLES
	 * 
	 * The sprites needed for creating the default basic animations on the tank. 
	 **/
	private Sprite backgroundSprite = null;
	private Sprite bubbles = null; 
	private Sprite water = null;

	private TranslateAnimation bubbleAnimation= null; 
	private TranslateAnimation waterAnimation= null;

	/** 
	 * FOOD VARIABLES:
	 * 
	 * isFoodBrickExists:
	 * Determines whether the foodBrick exists in the tank or not.  By default, it is false. 
	 */
	private boolean isFoodBrickExists = false;

	public StoreVirtualItem foodBrickVirtualItem = null;

	private FoodBrick foodBrick = null;

	/** 
	 * Determines whether the algae eater exists in the tank or not.  By default, it is false. 
	 */
	protected boolean isAlgaeEaterExists = false;

	private ArrayList<Food> foodListToRemove = null;	

	private ArrayList<Text> textListToRemove = null;

	private ArrayList<Fish> adultsToSellList = null;

	public ArrayList<TFClam> queuedClams = null;

	private DirtManager dirtManager;

	/** The is dirt remove operation allowed. */
	private boolean isDirtRemoveOperationAllowed = true;

	public FreeClamTimeCheck freeClamScheduleEvent = null;

	/** The plant count. */
	private int plantCount = 0; 

	/** The decoration count. */
	protected int decorationCount = 0;

	private boolean isSubmarineExist = false;

	private boolean isfreeClamDroped = false;

	private long freeClamStartTime = 0;

	/** The fish types. */
	public ArrayList<StoreVirtualItem> fishTypes = null;

	/** The plant types. */
	public ArrayList<StoreVirtualItem> plantTypes = null;

	/** The decoration types. */
	public ArrayList<StoreVirtualItem> decorationTypes = null;
	private int sellingFishAmount = 0;
	/** List of virtualItems to be recycled. */
	private ArrayList<StoreVirtualItem> fishVirtualItemsToRecycle = null;

	/** background store virtual item */
	public StoreVirtualItem backgroundVirtualItem = null;
	public StoreVirtualItem showerVirtualItem = null; 
	private TFSubMarineSprite submarine = null;

	private boolean isFromLoveAction = false;

	/** The tank type. */
	private int tankType = 0;

	protected int maxZIndex = 0;
	
	private int temperatureAdjustment = 0; 

	protected ArrayList<Sprite> decorationsAndPlantsList = new ArrayList<>();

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
			// Selling only happens when the dialog was closed with OK; any other dismissal leaves
			// adultsToSellList and the tank untouched.
			if (DialogManager.getInstance().isOkPressed) {
				if (TapFishSoundManager.getInstance().isMusicOn) {
					try {
						TapFishSoundManager.getInstance().playTickSound(R.raw.coins);
					} catch (Exception e) {
						GapiLog.e("onDismiss(pointerClick1)", e);
						GapiLog.e(getClass().getName(), e);
					}
				}

				StringBuilder info=new StringBuilder("");
				for (Fish fish : adultsToSellList)
				{
					TapFishDataHelper.getInstance().deleteFish(fish);
					// This count is read before removeFishFromTank further down, so the fish being
					// sold is still in the tank when the check runs. At 1 or less its type is
					// dropped from the tank and its virtual item is queued for recycling.
					if (TankManager.getInstance().getExistingFishCount(fish.getVirtualItem()) <=1)
					{
						fishVirtualItemsToRecycle.add(fish.getVirtualItem());
						removeFishTypeFromTank(fish.getVirtualItem());
					}	

					//Info used to log actions to Quest.
					if (!info.toString().equals(""))
					{
						info.append("_");
					}
					String temp=fish.getVirtualItem().getStoreVisibleId() + "-" + fish.getVirtualItem().getCategorVisibleId() + "-" + fish.getVirtualItem().getVirtualItemId();
					info.append(temp);
					removeFishFromTank(fish);
				}
				
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem, info.toString());
				new TFRewardAnimationHandler().awardAnimation("reward_coin", ""+sellingFishAmount, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "coins");
				// XP is 2 per fish sold, so selling 3 fish shows "6". This must run before
				// adultsToSellList.clear() below, or the count would be 0.
				new TFRewardAnimationHandler().awardAnimation("xp_star", ""+adultsToSellList.size()*2, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "_xp");
				if (EventHandler.getInstance() != null) {
					if (EventHandler.getInstance().getActiveEvent() != null) {
						if (EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {

							BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
						}
					}
				}
				UserManager.getInstance().updateUser();
				adultsToSellList.clear();			
				// Recycling is deferred to the end of a game-thread cycle, after every sold fish
				// has been removed in the loop above.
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
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() 
	{
		@Override
		public void onOk() 
		{						
		}

		@Override
		public void onDismiss() 
		{
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onClose() {
		}
	};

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
		// Layers and managers are built here, but fishTypes, plantTypes, decorationTypes and the
		// sprites stay null until loadTankWithCallback runs.
		textureManager = TextureManager.getInstance();
		this.name = name;
		this.backgroundVirtualItem = backgroundVirtualItem;
		lastLoveTime = 0;
		// A new tank counts as just tapped, while love is treated as never given.
		lastTappedTime = GameTimeUtil.getInstance().getCurrentTime();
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
		foodListToRemove = new ArrayList<Food>();
		adultsToSellList = new ArrayList<Fish>();
		textListToRemove = new ArrayList<Text>();
		random = new Random();
		fishVirtualItemsToRecycle = new ArrayList<StoreVirtualItem>();
		dirtManager = new DirtManager();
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
		// When starting a dive, dirt is removed before the bubble animation begins.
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
		// Operations are disabled only when the context is a TapFishBaseActivity.
		// clearBubbleAnimation re-enables them.
		if(BaseActivity.getContext() instanceof TapFishBaseActivity)
			((TapFishBaseActivity) BaseActivity.getContext()).DisableAllOperations();

		Bitmap bubbleAnimation = TextureManager2.getInstance().getBitmap("deepdivebubble1");
		bubbleAnimationLayer.startBubbleAnimation(bubbleAnimation, isNotRepeatAnimation, isBubbleAnimationAtHome);
	}

	/**
	 * Ends the dive transition. For a version 4 event with rewards from the current dive, it sets
	 * the going-home flag to false and unloads the submarine. It then re-enables operations on the
	 * main thread.
	 */
	public void clearBubbleAnimation()
	{
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		if(BaseActivity.getContext() instanceof TapFishActivity)
		{	
			if(resObj != null)
			{
				ApSalarHandler.startApSalar(BaseActivity.getContext(), resObj.isQAuser());
				GapiLog.i("FLURRY", "Starting flurry after coming from DD with activity "+BaseActivity.getContext());
			}
		}
		EventHandler handler = EventHandler.getInstance();
		if(handler != null && handler.getEventVersion() == 4){
			DeepDiveEvent activeEvent = (DeepDiveEvent)handler.getActiveEvent();
			if( activeEvent!= null && activeEvent.getCurrentDiveRewards()!=null && activeEvent.getCurrentDiveRewards().size()>0){
				// Unloading is flagged as started only when no monster was found on this dive.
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
		TapFishUtil.callSystemGCAndFinalization();
	}

	public void loadTankWithCallback(TankResourcesDownloadListener callback)
	{
		// Any exception in loading is only logged, and callback.tankLoaded() is then never called.
		// A null background row or a null responseObject ends the load this way.
		try
		{
			BackgroundDB backgroundDb = TapFishDataHelper.getInstance().getBackgroundByID(this.backgroundID);
			backgroundVirtualItem = TapFishUtil.getVirtualItem(backgroundDb.storeID, backgroundDb.categoryID, backgroundDb.virtualItemID);
			/** Check if background item is null. If so, use a dummy background item. */
			if (backgroundVirtualItem==null)
			{
				// A background id with no matching store item falls back to a dummy item, so the
				// background sprite can still be built.
				backgroundVirtualItem = getDummyBackgroundItem();
			}
			new BackgroundManager().setBackgroundVirtualItem(backgroundVirtualItem);
			GameUIManager.screenHeight 	= (short) ((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getHeight();
			GameUIManager.screenWidth 	= (short)((Activity) BaseActivity.getContext()).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// The width is always kept as the larger side. A 480x800 report becomes width 800 and
			// height 480.
			if (GameUIManager.screenWidth < GameUIManager.screenHeight){
				int tempHeight = GameUIManager.screenHeight;
				GameUIManager.screenHeight = GameUIManager.screenWidth;
				GameUIManager.screenWidth = tempHeight;
			}
			// The shower is looked up with a fixed store id of 4 plus this tank's shower category
			// and item.
			setShowerVirtualItemAndId(TapFishUtil.getVirtualItem((short)4, (short)this.getShowerItemCategory(), (short)getShowerItem()));
			if (showerVirtualItem != null)
			{
				AnimationsManager.showerLayer.startShowerIfEnabled(showerVirtualItem);
			}

			/**
			 * Create the arrayLists that will hold the fish types, plant types and decoration types 
			 */
			fishTypes 				= new ArrayList<StoreVirtualItem>();
			plantTypes 				= new ArrayList<StoreVirtualItem>();
			decorationTypes 		= new ArrayList<StoreVirtualItem>();

			trainingFishCounter 	= 0;
			Bitmap backgroundBitmap = textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
			backgroundSprite 		= new Sprite(backgroundBitmap, 0, 0, 0);
			if (backgroundBitmap!=null)
			{
				backgroundSprite.setScaleX(GameUIManager.screenWidth/backgroundBitmap.getWidth());
				backgroundSprite.setScaleY(GameUIManager.screenHeight/backgroundBitmap.getHeight());
			}
			// Bubbles sit at three quarters of the width and 50 above the bottom. On 800x480 that
			// is x=600, y=430.
			bubbles = new Sprite(textureManager.getBitmap("bubbleanimation01"), GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, 0);
			bubbles.setAnchor(0.0f);
			// Vertical scale is relative to a 320-high layout: a 480-high screen gives 1.5.
			bubbles.setScaleY((float) GameUIManager.screenHeight / (float) 320);
			// Start and end points are equal, so the sprite does not move. Only the bitmap frames
			// change, and RepeatAnimation restarts it.
			bubbleAnimation = new TranslateAnimation(GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, GameUIManager.screenWidth - GameUIManager.screenWidth/4.0f, GameUIManager.screenHeight - 50, 100000, true);
			bubbleAnimation.setBitmapFrames(textureManager.getBitmapFrames("bubbleanimation"));
			bubbleAnimation.setBitmapFrameChangeDuration(6);
			bubbles.startAnimation(new RepeatAnimation(bubbleAnimation));

			Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
			ArrayList<Bitmap> frames = textureManager.getBitmapFrames("wateranimaion");
			water = new Sprite(topWaterBitmap, 0, 0, 0);
			// Horizontal scale is relative to a 480-wide layout: 800 wide gives about 1.67.
			water.setScaleX(GameUIManager.screenWidth/480.0f);
			waterAnimation = new TranslateAnimation(0, 0, 0, 0, 100000, true);
			waterAnimation.setBitmapFrames(frames);
			waterAnimation.setBitmapFrameChangeDuration(6);
			water.startAnimation(new RepeatAnimation(waterAnimation));

			loadItemsFromDatabase();
			if ( TapFishDataHelper.getInstance().getUserDBHelperState() == TapFishConstant.DBHelperState.USER_GAME_STATE_NOT_VALID)
			{
				TapFishUtil.showForceRestoreDialog();
			}
			if (RestoreManager.getInstance().getShowDFRestore())
			{
				// A max count of 0 or less means copying is disabled. The restore dialog then
				// shows only if the device preference "dreamfish_restored_new" is not set. Every
				// other path starts the tutorial.
				int copyTFResourceTryCount = TapFishUtil.parseInt((String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("copy_tf_resources_max_count"));
				boolean isCopyDisabled = copyTFResourceTryCount <= 0;
				if (isCopyDisabled && !TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", 0).getBoolean("dreamfish_restored_new", false))
				{
					RestoreManager.getInstance().showRestoreDialog();
				}
				else
				{
					// The restore acknowledgement and notice are sent only after a successful
					// copy.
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
			if (TapFishActivity.getActivity() != null)
				TapFishActivity.getActivity().dismissSplash();

			dropEvent1Fishes();

			// The bubble layer is cleared and removed before being added again below. This keeps a
			// repeated load from listing it twice.
			if (bubbleAnimationLayer != null) {
				bubbleAnimationLayer.clear();
				modelManager.remove(bubbleAnimationLayer);
			}

			// The add order is kept as written, so each layer keeps its position relative to the
			// others. The existing note ties gameLayer's position to the water.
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
			// Only these five layers receive touches; food, text, shower, stars and the overlay
			// layers do not.
			touchManager.add(gameLayer);
			touchManager.add(foodBrickLayer);
			touchManager.add(fishLayer);
			touchManager.add(clamLayer);
			touchManager.add(subLayer);
			
			// Dirt appears only after the tutorial is complete.
			if (TutorialController.getInstance().isTutorialComplete()){
				dirtManager.showAndAddDirt();
			}
			
			new AnimationsManager().setStarsShowing(false);
			AnimationsManager.starLayer.hideStars();
			TrickAnimationHandler.resetAnimationCounters();
			// Feed any fish left hungry.
			fedAllHungryFish();
			// Clams, the submarine and the free clam timer appear only on the player's own tank.
			// The version 4 event must also be active for the user's level at the current game
			// time.
			if(!SocialManager.getInstance().neighborShowing) {
				if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==4 
						&& EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive( UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
				{
					addExistingClams();
					addSubmarine();
					startTimerOfFreeClam();
				}
			}
			// Posted to the main looper because it updates activity UI. The exact class-name match
			// leaves out subclasses of TapFishActivity.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())){
						TapFishActivity activity = (TapFishActivity)TapFishBaseActivity.getActivity();
						activity.setClamCountNotification();
					}
					
				}
			});
			// Reached only when every step above succeeded.
			callback.tankLoaded();
		}
		catch (Exception e) 
		{
			GapiLog.e("Tank", e);
		}
	}

}
