/*
 * Runs the splash screen that starts the game and carries it through setup, network configuration
 * and data download before the play screen opens. show() opens the dialog, asks for the
 * pre-connect configuration and picks a weighted random splash image. When that configuration
 * arrives, an optional login and game-selection step runs, then performGameConnect sends the
 * connect request. GameConnectResponseListener moves the progress bar and handles account and
 * version checks, then either syncs the game state with the server or goes straight to
 * parseConnectResponse. That method applies server settings and currencies and builds the store
 * lists, then chains the minigame, tank, splash and neighbor steps that end in
 * switchToGameActivity. State shared along this chain includes finalResponseObject, the neighbor
 * clean, feed and revive data, and the splash views.
 */
package com.zaldano.dreamfishseasons;

import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.ExceptionManager;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.PhoneStatus;
import com.dalrinor.gapi.common.dazzle.DazzleRequest;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.MultiZipDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.zipunzip.ZipUtil;
import com.dalrinor.gapi.connect.ConnectListener;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.event.EventHandlerFactory;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.gamestate.NotificationListener;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.ICommonModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborActionInterface;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborModel;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborUtil;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.GetSeverGamePostDownloadListener;
import com.zaldano.dreamfishseasons.common.PostDownloadListener;
import com.zaldano.dreamfishseasons.common.ServerTimeCallListener;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.fb.interop.GameSelectionDialog;
import com.zaldano.dreamfishseasons.fb.interop.GetUdidConfigPreConnectWebFetcherCB;
import com.zaldano.dreamfishseasons.fb.interop.ICallbackSuccessListener;
import com.zaldano.dreamfishseasons.fb.interop.IUserGameModelListener;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.dreamfishseasons.fb.interop.MainLoginDialog;
import com.zaldano.dreamfishseasons.fb.interop.UserGameModel;
import com.zaldano.dreamfishseasons.fb.interop.UserGamesWebFetcherCB;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventHandler;
import com.zaldano.dreamfishseasons.gcm.GCMServerUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.popup.happiness.HappinessManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.restore.RestoreManager;
import com.zaldano.dreamfishseasons.splash.OnImageRecievedListner;
import com.zaldano.dreamfishseasons.splash.ViewFlipperImageManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.view.SplashView;
import com.zaldano.facebooklogin.controller.FBLoginController;
import com.zaldano.googleinappbilling.InAppBillingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * DIALOG BOX THAT APPEARS WHEN GAME IS FIRST LAUNCHED TO PERFORM ALL THE INITIALIZATION
 * & NETWORK CALLS
 * 
 */
public class TapFishSplashDialog implements OnImageRecievedListner, DialogInterface.OnKeyListener {

	/**
	 * VARIABLE FOR HOLDING REFRENCE TO IMAGE USED AS PROGRESS BAR FILLER
	 */
	private ImageView loadingBarFillerImage = null;
	
	/**
	 * LAYOUT WHICH HOLDS ALL OTHER VIEW COMPONENTS ON SPLASH SCREEN
	 */
	private RelativeLayout parentLayout = null;

	/**
	 * VARIABLE FOR HOLDING REFRENCE TO IMAGE USED AS PROGRESSBAR		
	 */
	private RelativeLayout loadinBarEmptyImage = null;
	
	/**
	 * VARIABLE FOR HOLDING REFRENCE TO THE TEXT VIEW WHICH DISPLAYS THE PROGRESS TEXT
	 */
	private TextView messageText = null;
	/**
	 * VARIABLE FOR HOLDING REFRENCE TO THE TEXT VIEW WHICH DISPLAYS THE PROGRESS TEXT
	 */
	private TextView messageText1 = null;
	
	/**
	 * HOLDS THE REFERENCE TO THE BITMAP USED FOR EMPTY PROGRESS BAR BACKGROUND	 
	 */
	private Bitmap loadingbaremptyBitmap = null;
	
	/**
	 * HOLDS THE REFERENCE TO THE BITMAP USED FOR FILLER OF PROGERSS BAR
	 */
	private Bitmap loadingbarfillerBitmap = null;
	
	/**
	 * CONTROLLER FOR PROMO IMAGES 
	 */
	private ViewFlipper bannersRotator = null;
	/**
	 * It will manage images for promoImages and sends the same to splash dialog
	 */
	private ViewFlipperImageManager flipImageManager = null;
	/**
	 * Counts promo images delivered to onImageRecieved; the first is skipped, and flipping starts
	 * when the count reaches 2.
	 */
	private int currentDownloadedImageId = 0;
	
	/**
	 * Root view inflated from R.layout.splash in the constructor and used as the dialog's content;
	 * dismiss sets it to null.
	 */
	private View splashView = null;
	/**
	 * REFERENCE FOR SPLASH DIALOG
	 */
	public Dialog optionMenuDialog = null;
	
	/**
	 *FUNCTION TO BE CALLED WHEN ALL THE INITIALIZATION IS DONE 
	 */
	private Callable<?> onCompletionCb = null;
	 
	/**
	 * POST CONNECT WEB FETCH RESPOSE OBJECT
	 */	
	private ConnectResponseModel finalResponseObject = null;
	
	/**
	 * SUCESS LISTENER WHEN PRE CONFIG CALL IS SUCCESSFUL.
	 * IT WILL EXECUTE CALLS AFTER PRE CONFIG FETCH.
	 */
	private ICallbackSuccessListener successListener = new ICallbackSuccessListener() {
		
		@Override
		public void onSuccess() {
			// Only a successful pre-connect configuration moves the flow on; the three failure
			// callbacks do nothing, so the splash stays where it is.
			startActionsAfterPreConfig();
		}
		
		@Override
		public void onNetworkFailure(String message) {
			
		}
		
		@Override
		public void onFailure(String message) {
			
		}
		
		@Override
		public void onCancel() {
			
		}
	};
	
	/**
	 * MODEL LISTENER FOR ASSOCIATED USER GAMES
	 */
	private IUserGameModelListener gameModelListener = new IUserGameModelListener() {
		
		@Override
		public void onSuccess(ArrayList<UserGameModel> gameModels) {				
			// With exactly one game on the account it is used directly, with no selection dialog.
			if(gameModels.size() ==1 ){
				setGameInfoAndContinueConnect(gameModels.get(0));
			}
			else{
				// With zero or several games, the game id saved on the device decides: a match
				// continues silently, and otherwise the player picks from the list.
				String gid = InteropsUtils.getGameId();
				if(gid != null && !gid.equals("")){
					// The saved id is compared with each model's udid.
					UserGameModel model = isFBIdExistsInGameMobdels(gameModels,gid);
					if(model != null){
						setGameInfoAndContinueConnect(model);
					}
					else{
						// The saved game id is not among the user's games
						InteropsUtils.deleteUserData();
						showGameSelectionDialog(gameModels);
					}
				}
				else{
					showGameSelectionDialog(gameModels);
				}
			}							
		}
		
		@Override
		public void onNetworkFailure(String message) {
			
		}
		
		@Override
		public void onFailure(String message) {
			// On failure a blank model is used: the configured game name, xp 0, level 0 and empty
			// udid and save time. The connect goes ahead as a fresh game instead of stopping.
			UserGameModel model = new UserGameModel();
			model.setGameName(GapiConfig.getInstance().game);
			model.setXp(0L);
			model.setLevel(0);		
			model.setUdid("");
			model.setLastSavedTime("");
			setGameInfoAndContinueConnect(model);
		}
		
		@Override
		public void onCancel() {
			
		}
	};	
	
	/**
	 * CUSTOM ATTRIBUTES INTERFACE
	 */
	private CustomAttributesInterface customAttributesInterface = new CustomAttributesInterface() {
		
		@Override
		public void onSuccess(String message) 
		{
			// Every outcome of the BuyAds update stores false, so the local flag ends up false
			// whether the server call succeeded or not.
			updateBuyAdsFlag(false);			
		}
		
		@Override
		public void onNetworkFailure(String message) 
		{
			updateBuyAdsFlag(false);	
		}
		
		@Override
		public void onFailure(String message) {
			updateBuyAdsFlag(false);
			
		}
		
		@Override
		public void onCancel() {
			updateBuyAdsFlag(false);				
		}
	};

	/**
	 * RETRY LISTENER, WHENEVER ANY OF THE STEP FAILS, RETRY OPTION IS SHOWN TO
	 * USER, THE CALLBACKS THAT GIVE AN OPTION TO RETRY ALSO CONTAIN THIS LISTENER
	 */
	private DialogNotification retryListener = new DialogNotification() {
		
		@Override
		public void onOk() {

			// Both buttons only hide the dialog; the decision is made in onDismiss from
			// DialogManager's isOkPressed.
			DialogManager.getInstance().hide();
			
		}
		
		@Override
		public void onCancel() {
			
			DialogManager.getInstance().hide();
			
		}
		
		@Override
		public void onDismiss() {

			// "Yes" reconnects at once with the same gameConnect request that performGameConnect
			// builds. The pre-connect configuration and server-time steps are not repeated.
			if(DialogManager.getInstance().isOkPressed){
			
				if(loadinBarEmptyImage!= null)
					loadinBarEmptyImage.setVisibility(View.VISIBLE);
				
				if(messageText1 != null)
					messageText1.setText("Connecting to Server");
				
				// A stored "connectServer" preference overrides the base URL; without one the
				// current base URL is kept.
				GapiConfig.getInstance().setM_TapFish_Base_URL(TFPreferencesManager.getDefaultSharedPreferences().getString(
						"connectServer", GapiConfig.getInstance()
								.getM_TapFish_Base_URL()));

				String userLevel = "";
				UserDB user = UserManager.getInstance().loadUser();
				if (user != null) {
					// Unlike performGameConnect, this path takes the level from the local user
					// record, and sends an empty string when no user is stored.
					userLevel = new Integer(user.getLevel()).toString();
				}
				String android_id = Settings.Secure.getString(TapFishActivity.getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				// ANDROID_ID can be null, and an empty string is sent instead.
				if(android_id==null)
					android_id="";
				
				Gapi.getInstance().connect(new GameConnectResponseListener(),
						GapiConfig.getInstance().getM_TapFish_Base_URL()
						+ "/gameConnect", "multipromo=on", android_id, userLevel);
			}
			else{
				// "No" ends the app: the activity is finished and the process is killed.
				TapFishActivity.getActivity().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};
	
	/**
	 * TRACKS THE INDIVIDUAL FILE DOWNLOADS
	 */
	private TapFishStoreItemZipListener storeItemZipListener = null;
	/**
	 * THE MULTIZIP DOWNLOADER OBJECT
	 */
	private MultiZipDownloader zipLoader = null;
	
	/**
	 * Setting this variable true when posting game state for restore 
	 */
	private boolean isPosting = false;
	
	/**
	 * Latest clean time over all neighbor models seen. 0 means no clean, and applyNeighborActions
	 * only applies a value above 0. The field is not reset between calls.
	 */
	private long mostRecentCleanTime = 0;
	/**
	 * Latest feed time over all neighbor models seen, kept the same way as mostRecentCleanTime.
	 */
	private long mostRecentFeedTime = 0;
	
	/**
	 * REVIVE FISHES INFO AS MAP FROM TANK ID TO FISH INSTANCE IDS
	 */
	private HashMap<String, ArrayList<Integer>> neighborReviveFishMap = new HashMap<String, ArrayList<Integer>>();
	
	/**
	 * CONSTRUCTOR
	 * @param onFishCall
	 */
	public TapFishSplashDialog(Callable<?> onFishCall){
		// Kept unused until switchToGameActivity calls it once loading has finished.
		onCompletionCb = onFishCall;
		
		// Inflated with no parent; the tree becomes the dialog's content view at the end of the
		// constructor.
		splashView = ((LayoutInflater)TapFishActivity.getActivity().getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash, null);
		
		bannersRotator = (ViewFlipper) splashView.findViewById(R.id.flipper);
		// The whole inflated tree is scaled once before child views are looked up and given
		// drawables.
		ViewFactory.getInstance().scaleView(splashView);
		flipImageManager = new ViewFlipperImageManager(this);
		loadinBarEmptyImage = (RelativeLayout) splashView.findViewById(R.id.RelativeLayout01);
		parentLayout = (RelativeLayout) splashView.findViewById(R.id.SplashParent);
		loadingBarFillerImage = (ImageView) splashView.findViewById(R.id.ProgressbarImage);
		messageText=(TextView)splashView.findViewById(R.id.MessageText);
		messageText1=(TextView)splashView.findViewById(R.id.MessageText11);
		
		// Both bar bitmaps are fetched uncached, so this object owns them and dismiss recycles
		// them.
		loadingbarfillerBitmap = TextureManager.getInstance().getNonCachedBitmap("loadingbarfiller");
		BitmapDrawable loadingbarfillerdrawable = new BitmapDrawable(loadingbarfillerBitmap);
		
		loadingbaremptyBitmap = TextureManager.getInstance().getNonCachedBitmap("loadingbarempty");
		BitmapDrawable progressbar = new BitmapDrawable(loadingbaremptyBitmap);	
		
		// The layout, bar and filler are made non-clickable and disabled so taps on the splash do
		// nothing.
		if(parentLayout != null){
			parentLayout.setClickable(false);
			parentLayout.setEnabled(false);
		}
		
		if(loadinBarEmptyImage!= null){
				loadinBarEmptyImage.setBackgroundDrawable(progressbar);
				loadinBarEmptyImage.setClickable(false);
				loadinBarEmptyImage.setEnabled(false);
		}
		
		if(loadingBarFillerImage != null){
			loadingBarFillerImage.setBackgroundDrawable(loadingbarfillerdrawable);
			loadingBarFillerImage.setClickable(false);
			loadingBarFillerImage.setEnabled(false);
		}
		
		// Both message lines stay hidden until performGameConnect shows them with the first
		// progress text.
		if(messageText != null)
			messageText.setVisibility(View.GONE);
		
		if(messageText1 != null)
			messageText1.setVisibility(View.GONE);
		
		// Kept in the field so dismiss can call onDestroy. A transparent surface drawn on top lets
		// the splash surface overlay the layout without hiding the parts it does not paint.
		sfvTrack = (SplashView) splashView.findViewById(R.id.splashView);
		sfvTrack.setZOrderOnTop(true);
		sfvTrack.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		// The dialog uses the preview style, and this object is its key listener so that onKey can
		// swallow the back, menu and search keys.
		optionMenuDialog = new Dialog(BaseActivity.getContext(), R.style.preview);
		optionMenuDialog.setContentView(splashView);
		optionMenuDialog.setOnKeyListener(this);
	}
	

	/**
	 * Assigned in the constructor; dismiss calls onDestroy on it and sets it to null.
	 */
	private SplashView sfvTrack = null;

	/**
	 * SETS SPLASH SCREEN IMAGE , 
	 * @param splashItem SPLASH ITEM AS NAME SAYS !
	 */
	public void setSplashImage(Bitmap splashItem){
		// Does nothing once dismiss has cleared parentLayout.
		BitmapDrawable splashDrawable = new BitmapDrawable(splashItem);
		if(parentLayout != null)
		parentLayout.setBackgroundDrawable(splashDrawable);
	
	}

	/**
	 * THIS METHODS RETURNS THE STORE CATOGORY MODEL FOR SPLASH SCREEN MEDIA
	 * @return THE SPLASH  STORE CATOGORY MODEL
	 */
	private StoreCategoryModel getSplashCategoryModel() {
		// Reads the store hierarchy from the fixed database 29.db under the app's download/stores
		// folder. Any exception leaves the model null, so the method returns null and no splash
		// item is chosen.
		StoreDatabaseManager manager = new StoreDatabaseManager("29.db", "/data/data/com.zaldano.dreamfishseasons/download/stores/");
		StoreModel storeModel = null;
		try {
			storeModel = manager.fetchStoreModelHierarchy();
		} catch (Exception e) {
			
		}
		if (storeModel == null)
			return null;

		// Category 3 of that store is returned as the splash category.
		return storeModel.getStoreCatogoryModel((short)3);
	}

	/** 
	 * THIS METHOD RETURNS THE ITEM FOR SPLASH SCREEN MEDIA. TRAVERSES THROUGH
	 * THE STORE MODEL'S ATTRIBUTE AND RETURNS ONE RANDOM ITEM ON THE
	 * PROBABILITY BASIS
	 * @param category
	 * @return
	 */
	private IStoreItemModel getSplashItem(StoreCategoryModel category) {
		// Picks one screen with odds proportional to its probability. Example: probabilities 20,
		// 30 and 50 give a total of 100. A draw of 35 fails 35 < 20 and passes 35 < 50, so the
		// second screen wins. Screens with probability 0 can never win. A total of 0 or an empty
		// list returns null.
		IStoreItemModel screenItem = null;
		ArrayList<SplashScreen> screens = parseSplashScreenData(category);
		if (screens != null && screens.size() > 0) {
			//calculating total probability
			int probSum = 0;
			int i = 0;
			for (; i < screens.size(); i++) {
				probSum += screens.get(i).getProbability();
			}

			if (probSum > 0) {
				// Generating random number between 0 and total probability
				Random random = new Random();
				// nextInt returns a number from 0 up to probSum minus 1, which is why the check
				// below is a strict less-than.
				int randomNumber = random.nextInt(probSum);

				// finding which item to return
				probSum = 0;
				// Null until a screen's running total first passes the draw; that ends the loop.
				String splashId = null;
				for (i = 0; i < screens.size() && splashId == null; i++) {
					probSum += screens.get(i).getProbability();
					if (randomNumber < probSum)
						splashId = screens.get(i).getSplashId();
				}

				// retrieving item of the category from the screen id
				if (splashId != null) {
					// The splash id is split on "_" and its third piece is the key into the
					// category's items; for example "a_b_7" looks up item "7". Ids with fewer than
					// three pieces give null.
					String id[] = TapFishUtil.getSplitedStringwithDelimeter(splashId, "_");
					if (id.length >= 3) {
						splashId = id[2];
						screenItem = category.items.get(splashId);
					}
				}
			}
		}

		return screenItem;
	}

	/**
	 * THIS METHOD CREATES THE ARRAYLIST OF SPLASH SCREEN OBJECT FROM THE
	 * JSON ATTRIBUTE RELATED TO THE MASTER STORE CATOGORY MODEL. IT PARSER JSON
	 * @param category - THE STORE CATOGORY MODEL WHERE JSON IS STORED AS ONE OF
	 *            ITS ATTRIBUTE
	 * @return THE ARRAYLIST OF SPLASH SCREENS
	 */
	private ArrayList<SplashScreen> parseSplashScreenData(StoreCategoryModel category) {

		if (category == null)
			return null;

		ArrayList<SplashScreen> screens = new ArrayList<SplashScreen>();

		// The JSON comes from the "_splash_screens" attribute; every backslash is removed before
		// parsing so escaped quotes become plain JSON.
		String jsonString = category.getAttribute("_splash_screens");

		// removing backslashes from the string
		jsonString = jsonString.replaceAll("\\\\", "");

		try {
			JSONObject object = new JSONObject(jsonString);

			Iterator<String> keys = object.keys();

			// parsing data in the JSONOBject
			while (keys.hasNext()) {
				// Each key is a splash id and each value is its probability.
				String splashId = keys.next();
				// Values that do not parse become 0 (the fallback passed in), so those screens can
				// never be drawn.
				int prob = TapFishUtil.parseInt(object.getString(splashId), 0);
				screens.add(new SplashScreen(splashId, prob));
			}

		} catch (Exception e) {
			// On a parse error the screens read so far are still returned.
			GapiLog.e("TapFishSplashDialog",e.getMessage());

		}

		return screens;

	}

	public void show() {
		GapiLog.i("lifecycle", "TapFishSplash Show");		
		// The dialog is shown first so the splash is visible while the network calls below run.
		optionMenuDialog.show();
		Gapi gapiInstance = Gapi.getInstance();
		// The model factory is registered before any server call whose response Gapi turns into
		// models.
		gapiInstance.registerModelFactory(new TapFishModelFactory());
		// Runs asynchronously; the rest of the flow continues in successListener when the
		// configuration arrives.
		getUdidConfigFromServer();		
		StoreCategoryModel category = getSplashCategoryModel();
		IStoreItemModel splashItem = null;
		if (category != null) splashItem = getSplashItem(category);
		// This local looks up the same view as the sfvTrack field. A null splashItem is passed on
		// as null when no category or item was found.
		SplashView sfvTrack = (SplashView) splashView.findViewById(R.id.splashView);
		sfvTrack.setSplashScreenBitmaps(splashItem,this);
		
	}
	
	/**
	 * Fetches the pre-connect configuration from the server
	 */
	private void getUdidConfigFromServer(){
		try {
			// The request URL carries the game and udid; the callback is given successListener. An
			// exception is only logged, and then nothing else starts.
			GetUdidConfigPreConnectWebFetcherCB configPreConnectWebFetcherCB = new GetUdidConfigPreConnectWebFetcherCB(successListener);
			String url = GapiConfig.getInstance().getM_TapFish_Base_URL();
			String finalURL = url + "/preConnectConfig?game="
					+ GapiConfig.getInstance().getGame() + "&udid="
					+ GapiConfig.getInstance().getUdid();
			WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(configPreConnectWebFetcherCB, finalURL, 0);
			fetcher.startFetchingAsynchronously();
		} catch (Exception e) {
			GapiLog.e("TapFishBaseActivty:getUdidConfigFromServer", e);

		}
	}
	
	/**
	 * This method performs all the required actions after receiving
	 * configuration data from the pre connect call
	 */
	private void startActionsAfterPreConfig(){		
		// Without interop the local setup runs and the connect starts at once; with interop the
		// stored login state decides the next step.
		if (!TapFishActivity.getActivity().isInteropEnabled()) {	
			initialization();
			performGameConnect();
		}
		else {
			checkPrefsAndStartGame();
		}
	}
	
	/**
	 * CHECKS THE STATUS IN USER FB AND DECIDES WHETHER IS TO CONTINUE WITH THE GAME, 
	 * ASK FOR LOGIN OR SHOW MULTILE GAME SELECTION DIALOG
	 */
	private void checkPrefsAndStartGame(){
		// Status 0 asks the player to log in or skip. Status 1 uses the saved FB id and game id,
		// if both exist. Status 2 is what skipPressed saves, and it goes to setup and the games
		// lookup without login.
		int connectStatus = InteropsUtils.getFBConnectStatus();
		if(connectStatus == 0){
			showLoginOrSkipDialog();		
		}
		else if (connectStatus == 1) {
			String fbid = InteropsUtils.getFBID();
			String gameID = InteropsUtils.getGameId();

			if (fbid != null && gameID != null) {				
				// The FB id and saved game id go into the config, and the id into the login
				// controller, before the games lookup reads them.
				GapiConfig.getInstance().setFacebookId(fbid);
				GapiConfig.getInstance().setUdid(gameID);
				FBLoginController.getInstance().setFbid(fbid);

				performPreConnect();
			}
			else{
				// A status of 1 with either saved id missing falls back to asking the player
				// again.
				showLoginOrSkipDialog();
			}
		}
		else if(connectStatus == 2){
			initialization();
			performPreConnect();
		}
	}
	
	/**
	 * SHOWS GAME SELECTION DIALOG WHEN MULTIPLE GAME ID EXIST
	 * @param gameModels USER ASSOCIATED GAME MODELS RECEIVED FROM SERVER
	 */
	private void showGameSelectionDialog(final ArrayList<UserGameModel> gameModels){
		// built on the main thread: the games arrive on the request's thread, where the dialog's Handler cannot be made
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GameSelectionDialog gameSelectionDialog = new GameSelectionDialog(gameModels,TapFishSplashDialog.this); 
				gameSelectionDialog.show();
			}
		});
	}
	
	/**
	 * RETURNS THE GAME MODEL WHOSE UDID MATCHES THE GIVEN ID, OR NULL
	 * @param gameModels USER ASSOCIATED GAME MODELS RECEIVED FROM SERVER
	 * @param fbid THE ID TO LOOK FOR
	 * @return UserGameModel
	 */
	private UserGameModel isFBIdExistsInGameMobdels(ArrayList<UserGameModel> gameModels, String fbid){
		// Checks every model and returns the last whose udid equals the given id, or null if none
		// does.
		UserGameModel model = null;
		for(UserGameModel userGameModel: gameModels){
			if(userGameModel.getUdid().equals(fbid))
				model = userGameModel;
		}
		return model;
	}
	
	/**
	 * SET ALL REQUIRED INFO AFTER GETTING USER GAME STATE FROM SERVER.
	 * AND STARTS THE GAME CONNECT CALL.
	 */
	public void setGameInfoAndContinueConnect(UserGameModel model){		
		// The chosen game's udid and name replace the configured ones before the connect request
		// is built.
		GapiConfig.getInstance().setUdid(model.getUdid());
		GapiConfig.getInstance().setGame(model.getGameName());
		
		// Its xp and level are saved as the posted game state. performGameConnect reads that
		// level, and getOrPostServerGameState compares against it.
		InteropsUtils.savePostedGameStateInfo(model.getXp(),
				model.getLevel());
		InteropsUtils.saveGameId(model.getUdid());
		TapFishActivity.getActivity().set_userGameModel(model);					
		performGameConnect();
	}
	
	/**
	 * Fetches the games associated with the facebook user
	 */
	public void performPreConnect(){
		try{
			// The lookup uses the game-state base URL with the FB id, the device id from
			// getDeviceIMEID and the game; gameModelListener gets the result.
			UserGamesWebFetcherCB gamesWebFetcherCB = new UserGamesWebFetcherCB(gameModelListener);
			String url = GapiConfig.getInstance().getM_TapFishGameStateBaseURL() + "/getUserGames?facebookId="
					+ GapiConfig.getInstance().getFacebookId()
					+ "&udid=" + InteropsUtils.getDeviceIMEID()
					+ "&game="
					+ GapiConfig.getInstance().getGame();
			WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(gamesWebFetcherCB, url, 0);
			fetcher.startFetchingAsynchronously();
		}catch(Exception e){
			GapiLog.e("TapFishSplashDialog:performPreConnect ", e);
		}
		
	}
	
	private void getLatestServerTime(){
		// Runs one second later on the main looper; ServerTimeCallListener handles the reply.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String url = GapiConfig.getInstance().getM_TapFish_Base_URL();
				ServerTimeCallListener listener = new ServerTimeCallListener();
				url = url + "/getServerTime";
				WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(listener, url, 1);
				fetcher.startFetchingAsynchronously();
			}
		}, 1000);
	}
	
	/**
	 * PERFORMS GAME CONNECT & OTHER INITIALIZATION CALL AFTER ALL PRE CONNECT SUCCESS
	 */
	public void performGameConnect(){				
		// Fetch latest server time
		getLatestServerTime();		
		
		// Perform Game Connect
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(messageText != null)
					messageText.setVisibility(View.VISIBLE);
				
				if(messageText1 != null) {
					messageText1.setText("Connecting to Server");
					messageText1.setVisibility(View.VISIBLE);
				}
				
				if(loadinBarEmptyImage!= null)
					loadinBarEmptyImage.setVisibility(View.VISIBLE);
				
				if(messageText1 != null)
					messageText1.setText("Connecting to Server");
				
				// The first progress step: 21% of the empty bar's width.
				updateFillerImage(21);
				TapFishUtil.callSystemGCAndFinalization();		
							
				GapiConfig.getInstance().setM_TapFish_Base_URL(TFPreferencesManager.getDefaultSharedPreferences().getString(
						"connectServer", GapiConfig.getInstance()
								.getM_TapFish_Base_URL()));
				
				// Posting again means the connect request is sent only after the views above have
				// been updated.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
							
					@Override
					public void run() {						
						// The level comes from the saved posted game state (saved by
						// setGameInfoAndContinueConnect or a restore), not from the local user
						// record as in the retry path.
						UserGameModel userGameModel = InteropsUtils.getPostedGameStateInfo();
						String userLevel = "" + userGameModel.getLevel();
						String android_id = Settings.Secure.getString(TapFishActivity.getActivity()
								.getContentResolver(), Settings.Secure.ANDROID_ID);
						
						if(android_id==null)
							android_id="";
						
						Log.d("Connect URL",
								"Game Connect URL :: "
										+ GapiConfig.getInstance()
												.getM_TapFish_Base_URL());

						// GameConnectResponseListener gets onConnect, onDownloadStores, onParse
						// and onDownloadStoreImage as progress, then onSuccess or onFailure.
						Gapi.getInstance()
								.connect(
								new GameConnectResponseListener(),
								GapiConfig.getInstance()
										.getM_TapFish_Base_URL()
										+ "/gameConnect",
								"multipromo=on", android_id,
										userLevel);
					}
				});									
			}
		}, 1000);					
       
        // The event handlers are registered at once, before the delayed connect has even been
        // sent.
        initEvents();
        // This Runnable is run directly on the calling thread, so the game start time is recorded
        // right away.
        new Runnable() {
			
			@Override
			public void run() {
				PhoneStatus phoneStatus = PhoneStatus.fetchStatus();
				phoneStatus.setGameStartTime(System.currentTimeMillis());
				
			}
		}.run();
	}
	
	/**
	 * Validates the integrity of user data
	 */
	private boolean isDatabaseIntegrityOK(UserDB user) {
		// The user is reported only if the hash or the database is flagged as tampered; the flow
		// goes on either way.
		if (user.isHashTampered() || user.isDbTampered()) {
			return false;
		}

		return true;
	}
	
	private void initEvents() {
		
		DeepDiveEventHandler handler = new DeepDiveEventHandler();
		// The handlers are registered under ids 4, 5 and 7 of EventHandlerFactory.
		EventHandlerFactory.addEventHandler(4, handler);
		
		BubbleFishEventHandler bubbleFishHandler = new BubbleFishEventHandler();
		EventHandlerFactory.addEventHandler(5, bubbleFishHandler);
		
		FolkloreEventHandler folkloreEventHandler = new FolkloreEventHandler();
		EventHandlerFactory.addEventHandler(7, folkloreEventHandler);
	}
	private void checkBuyAdsFlag(ConnectResponseModel responseObject)
	{
		// A null response leaves the flag untouched. With no custom map, the server is told BuyAds
		// is "no" and the callback stores false.
		if(responseObject != null)
		{
			if(responseObject.getCustomMap() == null)
				Gapi.getInstance().updateCustomAttribute(customAttributesInterface, "{\"BuyAds\":\"no\"}");
			else
			{
				String value = (String)responseObject.getCustomMap().get("BuyAds");
				// A missing or empty value counts as "no". Only "yes", in any case, stores true;
				// other values leave the stored flag unchanged.
				if(value == null || value.equals("")) value = "no";
				if(value.equalsIgnoreCase("yes"))
					updateBuyAdsFlag(true);
			}
		}
	}
	
	/**
	 * Stores whether the user has bought ad removal.
	 * @param flag
	 *            true if ads were bought
	 */
	private void updateBuyAdsFlag(boolean flag) 
	{
		// Read elsewhere under the key BUY_ADS_FLAG; the default preferences object stores it.
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("BUY_ADS_FLAG", flag);			
	}

	/**
	 * This function cancels the splash dialog and releases its views and bitmaps
	 */
	public void dismiss()
	{
		// The dialog is cancelled before its bitmaps are recycled, so no drawable still in use
		// refers to a recycled bitmap. Each step checks for null, so a second call skips what was
		// already released.
		if(optionMenuDialog!=null)
		{
			optionMenuDialog.cancel();
			optionMenuDialog=null;
		}
		if(sfvTrack != null){
			sfvTrack.onDestroy();
			sfvTrack = null;		
		}
		
		if(loadingBarFillerImage !=null)
		{
			// Backgrounds are removed before the bitmaps behind them are recycled below.
			loadingBarFillerImage.setBackgroundDrawable(null);
			loadingBarFillerImage.setImageBitmap(null);
		}
		if(loadinBarEmptyImage != null)
		{
			loadinBarEmptyImage.setBackgroundDrawable(null);
		}
		
		if(loadingbaremptyBitmap != null)
		{
			loadingbaremptyBitmap.recycle();
			loadingbaremptyBitmap = null;
		}
		
		if(loadingbarfillerBitmap != null)
		{
			loadingbarfillerBitmap.recycle();
			loadingbarfillerBitmap = null;
		}
		
		if(neighborReviveFishMap != null){
			neighborReviveFishMap.clear();
			neighborReviveFishMap = null;
		}
		
		if (splashView != null) {
			splashView = null;
		}
		parentLayout = null;
		
	}
	
	/**
	 * This function will switch to game Activity only if connect initialization is properly over.
	 * If stores are missing it shows an error message and waits until the user retries
	 *  
	 */
	public void switchToGameActivity() {
		// Cleared before the store check, so a failed check leaves the activity flagged as not
		// loaded.
		TapFishActivity.getActivity().isLoadingDone = false;
		
		// Gameplay needs all the stores to be present, so don't switch if any of them is missing
		if(!doesAllStoresExists())
		{
			// Missing stores show the retry dialog; "Yes" reconnects through retryListener, and
			// "No" ends the app.
			DialogManager.getInstance().show("Unable to load data at the moment. Would you like to retry?",
					"Data loading failed","Yes","No",true,true, retryListener);
		}
		else
		{
			if(messageText1 != null)
			{
				messageText1.setText("Loading ...");
				messageText1.setVisibility(View.VISIBLE);
			}
			
			if(messageText != null){
				messageText.setVisibility(View.GONE);
				// The bar is filled to 100% only when messageText exists.
				updateFillerImage(100);
			}
			
			// Make sure any dialog is removed before game activity get loaded
			DialogManager.getInstance().onDestroy();
			try {			
				onCompletionCb.call();
			} catch (Exception e) {
				GapiLog.e("TapFishSplashDialog", e);

			}
		}
	}
	
	/**
	 * UPDATES THE FILLER IMAGE BASED ON THE GIVEN PROGRESS PERCENTAGE
	 */
	public void updateFillerImage(int progress){
		// The filler width is the empty bar's width times progress / 100. For example, a 400 px
		// bar at 42 gives 168 px, and 105 gives 420 px, wider than the bar. An unmeasured bar has
		// width 0, which gives 0. Callers post this to the main looper because views must change
		// on that thread.
		if(loadingBarFillerImage != null && loadinBarEmptyImage!= null){
			RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) loadingBarFillerImage.getLayoutParams();
			
			if(layoutParams != null)
				layoutParams.width = (int)(loadinBarEmptyImage.getWidth() * ( (float)progress / 100f));
			loadingBarFillerImage.setVisibility(View.VISIBLE);
			loadingBarFillerImage.setLayoutParams(layoutParams);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, menu and search are consumed so the splash cannot be closed or interrupted by
		// keys; all other keys go on as usual.
		if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
			
		}
		
		return false;
	}	

	/**
	 * GAME CONNECT RESPONSE LISTENER CALLBACK , SPECIFIC TO TAPFISH, AS IT USES CUSTOM ATTRIBUTES
	 * TO SET GAME MODES
	 */
	private class GameConnectResponseListener implements ConnectListener {
	
		/**
		 * onConnect, onDownloadStores, onParse and onDownloadStoreImage move the bar to 42%, 63%,
		 * 84% and 90%. onSuccess then decides whether the flow continues, and onFailure offers a
		 * retry.
		 */
		@Override
		public void onSuccess(ConnectResponseModel responseObject, ArrayList<StoreModel> store) {
			if (responseObject != null) {
				// The server's device id replaces the configured udid before any later request
				// uses it.
				GapiConfig.getInstance().setUdid(responseObject.getDeviceId());
				finalResponseObject = responseObject;		
				finalResponseObject.getPromoInterval();
				finalResponseObject.getPromoImagesArray();
				
				// Promo images start only when both the image array and the interval are present.
				// The interval is in seconds and is converted to milliseconds, so "5" flips every
				// 5000 ms.
				if (finalResponseObject.getPromoImagesArray() != null && finalResponseObject.getPromoInterval() != null) {
					if(bannersRotator != null) {
						bannersRotator.setFlipInterval(Integer.parseInt(finalResponseObject.getPromoInterval()) * 1000);
						flipImageManager.startDownloadingImages(finalResponseObject.getPromoImagesArray());
					}
				}
				
				responseObject.isPlayedOnWeb();
				// A disabled account shows a notice whose dismissal kills the process. The return
				// also skips the GCM and log-upload steps below.
				if (responseObject.isUserActive() == false){
					DialogManager.getInstance().show("Your game has been disabled. Please contact Dream Fish Support for further information.", "Game Disabled",
							"OK", "", true, false,
							new DialogNotificationListener() 
							{
						
						@Override
						public void onOk() 
						{						
							DialogManager.getInstance().hide();							
						}
						
						@Override
						public void onDismiss() 
						{
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						
						@Override
						public void onCancel() {
							
						}

						@Override
						public void onClose() {
							
						}
					});
					return;
				}
				// A newer minimum version prompts an update: a minimum of 2.1 against gv "2.0"
				// prompts, and an equal value does not.
				if(responseObject.getGameUpdateModel()!=null && responseObject.getGameUpdateModel().getMin_version() > Float.parseFloat(GapiConfig.getInstance().gv)) {
					final String composeedURL = responseObject.getGameUpdateModel().getUrl(); 
					
					// An update URL that fails validation skips the prompt and the flow continues
					// as if no update were required.
					if (!TapFishUtil.validateUrl(composeedURL)) {
						performActionsAfterConnectCall(finalResponseObject);
						return;
					}
					// A forced update never continues: "Update" opens the URL, "Feedback" composes
					// an email, and dismissal always kills the process.
					if(responseObject.getGameUpdateModel().isForce()) {
						DialogManager.getInstance().show(responseObject.getGameUpdateModel().getMessage(), "", "Update", "Feedback",true, true, new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(composeedURL));
								TapFishActivity.getActivity().startActivity(intent);
							}
							
							@Override
							public void onDismiss() {											
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							
							@Override
							public void onCancel() {
								DialogManager.getInstance().hide();
								TapFishUtil.generateFeedbackEmail();																						
							}

							@Override
							public void onClose() {
								
							}
						});
					}else 
					{
						DialogManager.getInstance().show(responseObject.getGameUpdateModel().getMessage(), "", "Update", "Continue",true, true, new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(composeedURL));
								TapFishActivity.getActivity().startActivity(intent);
							}
							
							@Override
							public void onDismiss() {
								// For an optional update, dismissal after "Update" kills the
								// process; "Continue" goes on to the post-connect actions.
								if(DialogManager.getInstance().isOkPressed==true){
									android.os.Process.killProcess(android.os.Process.myPid());
								}else{
									performActionsAfterConnectCall(finalResponseObject);												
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
					performActionsAfterConnectCall(finalResponseObject);
				}
				// GCM setup runs whatever update branch was taken, since the dialogs above do not
				// block.
				GCMServerUtil.connectToGCMServer(responseObject);


			}
			// Logs are uploaded even when the response is null.
			postExceptionLogs();
			
		}

		@Override
		public void onFailure(String errorMsg, ConnectResponseModel responseObject, ArrayList<StoreModel> stores) {
			GapiLog.i("New", "error = " + errorMsg);

			String connectSentTime = ""; 
			String connectReceiveTime = "";
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");		
			// Both timestamps stay empty when Gapi did not record them.
			if(Gapi.getInstance().connectSentTime!=null){
				connectSentTime = sdf.format(Gapi.getInstance().connectSentTime);
			}
			
			if(Gapi.getInstance().connectReceiveTime!=null){
				connectReceiveTime = sdf.format(Gapi.getInstance().connectReceiveTime);				
			}
			
			// A failed-connect log row is written only if some earlier connect succeeded and
			// debugging is on.
			if(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("IS_CONNECT_SUCCESS_CALLED", false)){
				if(BaseActivity.isDebuggingOn()){						
					TapFishDataHelper.getInstance().insertConnectLog("failed","failed", connectReceiveTime, connectSentTime);
				}
			}
						
			// A null message is treated as empty, which leads to the generic error dialog below.
			if(errorMsg == null)
				errorMsg = "";			
			
			// Each known error code picks its own text; all of them share retryListener, so "Yes"
			// reconnects and "No" ends the app.
			if(errorMsg.equals("SOCKET_TIMEOUT_EXCEPTION") || errorMsg.equals("REQUEST_TIMEOUT"))
			{
				DialogManager.getInstance().show("Looks like server is taking too long. Would you like to retry?",
						"Low Network Connectivity","Yes","No",true,true, retryListener);				
			}
			else if(errorMsg.equals("UNKNOWN_HOST_EXCEPTION"))
			{
				DialogManager.getInstance().show("Server is not available at the moment. Would you like to retry?",
						"Server not Responding","Yes","No",true,true, retryListener);				
			}
			else if(errorMsg.equals("INTERNET_NOT_AVAILABLE_ERROR"))
			{
				DialogManager.getInstance().show("You must be connected to the internet to play DreamFish. Would you like to retry?",
						"No Internet Connection","Yes","No",true,true, retryListener);				
			}
			else if(errorMsg.equals("UNABLE_TO_FETCH_STORE_ERROR"))
			{
				DialogManager.getInstance().show("Unable to fetch data at the moment. Would you like to retry?",
						"Data Retrieval Error","Yes","No",true,true, retryListener);				
			}
			else if(errorMsg.equals("CLIENT_PROTOCOL_EXCEPTION"))
			{
				DialogManager.getInstance().show("Invalid data received from server. Would you like to retry?",
						"Invalid Response","Yes","No",true,true, retryListener);				
			}			
			else if(errorMsg.equals("STORE_PARSING_ERROR"))
			{
				DialogManager.getInstance().show("A problem occured while parsing data. Would you like to retry?",
						"Data Parsing Error","Yes","No",true,true, retryListener);				
			}
			else
			{
				DialogManager.getInstance().show("An Unexpected problem has occured. Please check your network settings. Would you like to retry?",
						"Unexpeted Error","Yes","No",true,true, retryListener);
			}			
		}

		@Override
		public void onConnect(ConnectResponseModel responseObject,
				ArrayList<StoreModel> stores,
				final Callable<Void> postConnectListener) {
			
			// Analytics start as soon as the connect answers, with the QA flag from the response.
			ApSalarHandler.startApSalar(BaseActivity.getContext(), responseObject.isQAuser());			
			FlurryHandler.startFlurry(BaseActivity.getContext(), responseObject.isQAuser());
			
			// Aspect-ratio settings are set up from the "enable_aspect_ratio_for_resolutions"
			// attribute before the copy decision below.
			String resolutiosJsonString = responseObject.getCustomAttributesMap().get("enable_aspect_ratio_for_resolutions");			
			GameUIManager.initAspectRatios(resolutiosJsonString);
			
            boolean copyRequired = false;
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			// Copying of the TapFish resources is tried only while the server given maximum try count is not reached
			int copyTFResourceTryCount = TapFishUtil.parseInt(responseObject.getCustomAttributesMap().get("copy_tf_resources_max_count"));
			// Example: a server maximum of 3 and 1 attempt already made allow copying. A maximum
			// of 0 or less never allows it.
			int numberOfTriesMadeAlready = prefs.getInteger("copy_tf_res_retry_count_new",0);
			boolean toCopyTFResources = false;
			if (copyTFResourceTryCount > 0 && numberOfTriesMadeAlready < copyTFResourceTryCount){
				toCopyTFResources = true;
			}
				
			// Called on every connect, because it also stores the copy state and logs its start or
			// continuation, even when the other conditions forbid copying.
			boolean hasNotAlreadyBeenCopied = checkContentCopyRequiredFromTFtoDFAndAddFlurryLogs();			
			boolean showDfRestore = responseObject.getShowDFRestore();
			boolean migratedFromTapFish = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE).getBoolean("dreamfish_restored_new", false);
			
			// The copy runs only if a copy is still pending, the attempt limit allows it, the
			// device was not already restored, and the server asks to show the restore.
			if(hasNotAlreadyBeenCopied && toCopyTFResources && !migratedFromTapFish && showDfRestore){
				copyRequired = true;
			}
			
			final boolean toCopy = copyRequired;
			
			// Without a copy the connect carries on here at once. With a copy it carries on only
			// once the copy thread, or one of its dialogs, calls continueGameConnectFlow.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					
					updateFillerImage(42);
					if(messageText1 != null)
						messageText1.setText("Connected to Server");
					
					if (toCopy) {

						if (messageText1 != null)
							messageText1.setText("Getting Resources (One time operation)");

					} else {
						try {
							postConnectListener.call();
						} catch (Exception e) {
							GapiLog.e(this.getClass().getName(), e);
						}						
					}
				}
			});
			
			
			// The copy runs on a new thread, off the main thread; its dialogs and the continuation
			// hop back through runOnUiThread.
			if(copyRequired){
				//start a thread, copy data and continue with the connection flow 
				Thread contentCopyThread = new Thread(new Runnable() {					
					@Override
				public void run() {
					boolean continueToGame = true;
					try {
						// If the other app has not reported a successful backup, the player is
						// offered to exit or go on without the data.
						if(!checkIfTapFishHasBackedUpDataSuccessfully()){
							showPlayTapFishDialog(responseObject, postConnectListener);
							continueToGame = false;
							return;
						}							
						String tfDownloadZip = "DownloadsBackup.zip";
						String dfDownLoadFolder = "download";//name of the downloads folder in DF
						
						// The downloads archive is extracted first; the databases archive is
						// copied only after that succeeds.
						boolean result = copyTapFishData(tfDownloadZip, dfDownLoadFolder);
						
						// This status is set inside copyTapFishData when the other app's provider
						// or file cannot be found.
						if(ContentCopyUtilTFtoDF.contentCopyStatus == ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_DEST_APP_NOT_FOUND){
							continueToGame = false;
							showPlayTapFishDialog(responseObject, postConnectListener);
						}
						else if(result){
							//close the database instance first
							TapFishDataHelper.getInstance().onDestroy();								
							//close the preferences
							TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
							// The database helper and preferences are closed before the databases
							// archive overwrites their files. They are reopened at the end of this
							// branch, whatever the result.
							prefs.closePrefs();
							
							String tfDatabasesZip = "DatabasesBackup.zip";
							String dfDatabasesFolder = "databases";
							result = copyTapFishData(tfDatabasesZip, dfDatabasesFolder); 
							
							if(ContentCopyUtilTFtoDF.contentCopyStatus == ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_DEST_APP_NOT_FOUND){
								continueToGame = false;
								showPlayTapFishDialog(responseObject, postConnectListener);								
							}
							else if(result){
								// Only when both archives were extracted is the state marked as
								// copied, so later launches skip the copy.
								ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.SUCCESSFULY_COPIED;
								FlurryHandler.logContentCopyFlurryEvent("DF_Mig_ResCopyProc_Complete");								
							}
							else{
								continueToGame = false;
								// On failure, less than 1 MB of free internal storage shows the
								// low-space message; otherwise the generic copy error is shown.
								if(checkLowDiscSpaceError()){
									showLowDiscSpaceMsg(responseObject, postConnectListener);
								}
								else{
									showUnexpectedErrorDialog(responseObject, postConnectListener);
								}
								ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_FAILED;
							}
							//open the connection again
							prefs.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
							// Preferences are reopened on the same database path that
							// initialization uses.
							prefs.initialize();
						}else{ //extraction failed
							continueToGame = false;
							if(checkLowDiscSpaceError()){
								showLowDiscSpaceMsg(responseObject, postConnectListener);
							}
							else{
								showUnexpectedErrorDialog(responseObject, postConnectListener);
							}
							ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_FAILED;							
						}
						Log.v("Tag", "Testing status afer copying is "+ ContentCopyUtilTFtoDF.contentCopyStatus.getState());
						// The final state is stored for
						// checkContentCopyRequiredFromTFtoDFAndAddFlurryLogs to read on the next
						// launch. It is not stored when an exception reaches the catch below.
						TFPreferencesManager.getDefaultSharedPreferences().putInteger("IS_TF_DATA_LOADED_NEW", ContentCopyUtilTFtoDF.contentCopyStatus.getState() );
					}
					catch (Exception e) { 
						// Any exception ends the copy with the generic error dialog; that dialog
						// decides whether the connect goes on.
						continueToGame = false;
						showUnexpectedErrorDialog(responseObject, postConnectListener);
						GapiLog.e("TapFishSplashDialog(Server onConnect)", e);
					}
					
					// The thread itself continues the connect only when no dialog took over that
					// decision.
					if(continueToGame){
						continueGameConnectFlow(postConnectListener);
					}
				}
			});
				
				contentCopyThread.start();
			}
		}


		@Override
		public void onDownloadStores(
				ConnectResponseModel responseObject, ArrayList<StoreModel> stores) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Progress step of 63%, posted to the main looper because this callback may
					// not run there.
					updateFillerImage(63);
					if (messageText1 != null)
						messageText1.setText("Fetching data from Server");

				}
			});
			
		}


		@Override
		public void onParse(ConnectResponseModel responseObject,
				ArrayList<StoreModel> stores) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Progress step of 84%.
					updateFillerImage(84);
					if (messageText1 != null)
						messageText1.setText("Parsing Game data");
				}
			});
			
			
		}

		@Override
		public void onDownloadStoreImage(
				ConnectResponseModel responseObject,
				ArrayList<StoreModel> stores, final String message) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Progress step of 90%; the text is the message passed to this callback.
					updateFillerImage(90);
					if (messageText1 != null)
						messageText1.setText(message);

				}
			});
			
		}
	
	}
	
	/**
	 * Gets or posts the server game state when interop is enabled and login was not skipped,
	 * otherwise parses the connect response directly
	 */
	private void performActionsAfterConnectCall(ConnectResponseModel finalResponseObject){
		// With interop on and the login not skipped (status other than 2), the game state is
		// synced with the server first; otherwise the response is parsed at once.
		if(TapFishActivity.getActivity().isInteropEnabled() && InteropsUtils.getFBConnectStatus() != 2)
		{	
			getOrPostServerGameState();
		}
		else{
			parseConnectResponse(finalResponseObject, null);
		}
	}
	
	/**
	 * Posts the local game state to the server when its xp is higher (or equal with the same
	 * last saved time), otherwise restores the game state from the server.
	 */
	private void getOrPostServerGameState(){
		// Without a stored posted state, the server state is fetched with level 0 and xp 0.
		if(!InteropsUtils.isUserGameStateExists()){
			getServerGameState(0, 0);
		}
		else{
			initialization();
			UserManager.getInstance().loadUser();
			long xp = UserManager.getInstance().gameXps;
			int level = UserManager.getInstance().level;
			UserGameModel userGameModel = InteropsUtils.getPostedGameStateInfo();
			// The higher xp wins. Example: local 1200 against posted 1000 posts the local state;
			// local 800 restores from the server.
			if (xp > userGameModel.getXp()){
				isPosting = true;
				// The xp is cast to int for the post, and parsing goes on without waiting for the
				// post's result.
				TapFishUtil.postGameState(level, (int) xp, null);
				startAfterGamePost();
				
			// If xp is less then restore game state and load the user
			} else if (xp < userGameModel.getXp()) {
				getServerGameState(userGameModel.getLevel(), userGameModel.getXp());
						
			// Execute if xp is same on both server and client side 	
			} else {						
				// With equal xp, the local state is posted only if its save time matches the model
				// chosen during the games lookup; otherwise the server copy is restored.
				if (TapFishActivity.getActivity().get_userGameModel() != null && 
						userGameModel.getLastSavedTime().equals(TapFishActivity.getActivity().get_userGameModel().getLastSavedTime())) {
					isPosting = true;
					TapFishUtil.postGameState(level, (int) xp, null);
					startAfterGamePost();				
				} else {				
					getServerGameState(userGameModel.getLevel(), userGameModel.getXp());
				}
			}
		}
	}
	
	/**
	 * Continue with Game after Game State Post
	 */
	private void startAfterGamePost(){
		
		parseConnectResponse(finalResponseObject, null);						
        
	}
	
	/**
	 * This fetches game state from server for the user and it will be used
	 * to restore user 
	 * @param level 
	 * @param xps
	 */
	private void getServerGameState(int level, long xps){
		// When a local state exists, the transaction status table is copied first, before the
		// restore replaces the data.
		if(InteropsUtils.isUserGameStateExists()){
			TapFishUtil.copyTransactionStatusTable();		
		}
		GameStateNotificationListener listener = new RestoreGameNotifier(); 
		// The server state is written under download/restore; RestoreGameNotifier takes over from
		// there.
		Gapi.getInstance().getGameSate(listener, level, xps, "data/data/com.zaldano.dreamfishseasons/download/restore/");
	}
	
	/**
	 * THIS METHOD PARSES THE RESPONSE RECEIVED FROM THE GAME CONNECT
	 * METHOD.<br>
	 * SETS DEFAULT VALUES FOR VARIOUS ATTRIBUTES IF NOT PASSED BY SERVER,
	 * APPLIES THE SERVER CURRENCIES, BUILDS THE STORE LISTS AND FEATURED ITEMS
	 * AND STARTS DOWNLOADING THE MINIGAME AND TANK DATA
	 * @param responseObject
	 */
	private void parseConnectResponse(ConnectResponseModel responseObject, ArrayList<StoreModel> store) 
	{
		UserManager userManager = UserManager.getInstance();
		// These lists are filled during the store scan below and passed on to the minigame and
		// tank downloads.
		ArrayList<StoreVirtualItem> itemsToDownload = new ArrayList<StoreVirtualItem>();
		ArrayList<StoreVirtualItem> minigameVItems = new ArrayList<StoreVirtualItem>();
		ArrayList<StoreCategoryModel> miniGamesCategories = new ArrayList<StoreCategoryModel>();

		TutorialController tutorialController = TutorialController.getInstance();
		// A null response does nothing: no progress, no downloads and no switch to the game.
		if(responseObject != null)
		{
			if(responseObject.getUserMessageModel() != null){
				StoreController.getInstance().userMessageModel = responseObject.getUserMessageModel(); 
			}
			
			long serverTime = 0;
			// A missing or empty server time gives 0, and that value is stored in the game time
			// object if one exists.
			if(responseObject.getServerTime()!=null && !responseObject.getServerTime().equals("")){				
				serverTime = Long.parseLong(responseObject.getServerTime());
			}
			
			if(GameTimeUtil.getInstance().gameTimeObject!=null){
				GameTimeUtil.getInstance().gameTimeObject.gameServerTime = serverTime;
			}							

			userManager.loadUser();

			String connectSentTime = ""; 
			String connectReceiveTime = "";			

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");		
			if(Gapi.getInstance().connectSentTime!=null){
				connectSentTime = sdf.format(Gapi.getInstance().connectSentTime);
			}
			
			if(Gapi.getInstance().connectReceiveTime!=null){
				connectReceiveTime = sdf.format(Gapi.getInstance().connectReceiveTime);				
			}		
			
			// These defaults apply when the response has no custom map. With a map, each missing
			// or empty value falls back to the same default, except touVersion, which is stored as
			// received.
			String dazzleTransactionsPool = "10";
			String dazzleEventsPool = "100";
			String dazzleOffersPool = "200";
			String adEnabled = "on";
			String adTimeDuration = "10";
			String adsBuyPrice = "20";
			String itemLevelOffset = "5";
			String categoryLevelOffset = "3";
			String tutorialFinishBucks = "0" ;
			String tutorialFinishCoins = "0";
			int tempInAppRetryTime =0;
			String touVersion = "v1.0";
			
			if(responseObject.getCustomAttributesMap() != null)
			{
				dazzleTransactionsPool = responseObject.getCustomAttributesMap().get("dazzleTransactionsPool");
				dazzleEventsPool = responseObject.getCustomAttributesMap().get("dazzleEventsPool");
				dazzleOffersPool = responseObject.getCustomAttributesMap().get("dazzleOffersPool");						
				String loggingEnabled = responseObject.getCustomAttributesMap().get("exceptionLogging");
				adEnabled = responseObject.getCustomAttributesMap().get("enableAds");
				adTimeDuration = responseObject.getCustomAttributesMap().get("adDuration") ;
				itemLevelOffset = responseObject.getCustomAttributesMap().get("itemLevelOffset") ;
				categoryLevelOffset = responseObject.getCustomAttributesMap().get("categoryLevelOffset") ;
				adsBuyPrice = (String)responseObject.getCustomAttributesMap().get("removeAdsBucks");
				tutorialFinishBucks = responseObject.getCustomAttributesMap().get("tutorialFinishBucks");
				tutorialFinishCoins = responseObject.getCustomAttributesMap().get("tutorialFinishCoins");
				tempInAppRetryTime = TapFishUtil.parseInt((String)responseObject.getCustomAttributesMap().get("inapp_retry_time"));
				// The retry time arrives in seconds: 15 becomes 15000 ms. Values of 0 or less keep
				// the billing manager's current value.
				if(tempInAppRetryTime > 0){
					InAppBillingManager.INAPP_RETRY_TIME = (tempInAppRetryTime * 1000) ; 
				}
				touVersion = responseObject.getCustomAttributesMap().get("touVersion");
				if(dazzleTransactionsPool == null || dazzleTransactionsPool.equals(""))
					dazzleTransactionsPool = "10";
	
				if(dazzleEventsPool == null || dazzleEventsPool.equals(""))
					dazzleEventsPool = "100";
				
				if(dazzleOffersPool == null || dazzleOffersPool.equals(""))
					dazzleOffersPool = "200";

				if(loggingEnabled != null && loggingEnabled.equals("")) {
				}

				if(adEnabled == null || adEnabled.equals(""))
					adEnabled = "on"; 
				if (adTimeDuration == null || adTimeDuration.equals("")) 
					adTimeDuration = "10";
				
				if (adsBuyPrice == null || adsBuyPrice.equals("")) 
					adsBuyPrice = "20";
				
				if(itemLevelOffset == null || itemLevelOffset.equals(""))
					itemLevelOffset = "5";	
				
				if(categoryLevelOffset == null || categoryLevelOffset.equals(""))
					categoryLevelOffset = "3";
				
				if(tutorialFinishBucks == null || tutorialFinishBucks.equals(""))
					tutorialFinishBucks = "0";
				
				if(tutorialFinishCoins == null || tutorialFinishCoins.equals("")) 
					tutorialFinishCoins = "0";
			}
			tutorialController.setTutorialFinishBucks(Integer.parseInt(tutorialFinishBucks));
			tutorialController.setTutorialFinishCoins(Integer.parseInt(tutorialFinishCoins));
			
			TFPreferencesManager.getDefaultSharedPreferences().putString("TERMS_OF_USE_VERSION", touVersion);
			
			// Offsets are stored as integers; with no custom map they are 5 for items and 3 for
			// categories.
			TFPreferencesManager.getDefaultSharedPreferences().putInteger("ITEM_LEVEL_OFFSET",Integer.parseInt(itemLevelOffset));
			TFPreferencesManager.getDefaultSharedPreferences().putInteger("CATEGORY_LEVEL_OFFSET",Integer.parseInt(categoryLevelOffset));
			
			DazzleRequest.getInstance().maximumEventsPool = Integer.parseInt(dazzleEventsPool);
			DazzleRequest.getInstance().maximumOffersPool = Integer.parseInt(dazzleOffersPool);
			DazzleRequest.getInstance().maximumTransactionPool = Integer.parseInt(dazzleTransactionsPool);
							
			boolean serverloggingEnabled = responseObject.isServerDebug();
										
			// The server can turn debugging on but never off; a local setting of on stays on.
			BaseActivity.setDebuggingOn(BaseActivity.isDebuggingOn() || serverloggingEnabled);			
			
			if (BaseActivity.isDebuggingOn()) {				
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionManager());
			}
			 // Debugging on sets log severity 3, otherwise 0.
			 int debugLevelSet = BaseActivity.isDebuggingOn()?3:0;
			GapiLog.setSeverityLevel(debugLevelSet);

			if (BaseActivity.isDebuggingOn()) {				
				TapFishDataHelper.getInstance().insertConnectLog(responseObject.getRequest_recieve_time(), responseObject.getResponse_sent_time(), connectReceiveTime, connectSentTime);
			}
			
			// Purchases are reconciled. Example: local purchased bucks 50 against a server total
			// of 80 adds 30 to the balance, records 80, and stores 30 under
			// INAPP_BUCKS_ADDED_ON_CONNECT. With no increase, 0 is stored.
			long serverPurchasedBucks = responseObject.getCurrencyValueForKey("purchasedbucks");
			TFSharedPreferences preferences;
			if (UserManager.getInstance().userPurchasedBucks < serverPurchasedBucks){
				long diff = serverPurchasedBucks - UserManager.getInstance().userPurchasedBucks;
				UserManager.getInstance().gameBucks += serverPurchasedBucks - UserManager.getInstance().userPurchasedBucks;
				UserManager.getInstance().userPurchasedBucks = serverPurchasedBucks;
				preferences = TFPreferencesManager.getDefaultSharedPreferences();
				preferences.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED",0);
				preferences.putLong("INAPP_BUCKS_ADDED_ON_CONNECT",diff);
			}
			else{
				preferences = TFPreferencesManager.getDefaultSharedPreferences();
				preferences.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED",0);
				preferences.putLong("INAPP_BUCKS_ADDED_ON_CONNECT",0);
			}
			long serverPurchasedCoins = responseObject.getCurrencyValueForKey("purchasedcoins");
			// Purchased coins follow the same rule as purchased bucks.
			if (UserManager.getInstance().userPurchasedCoins < serverPurchasedCoins){
				long diff = serverPurchasedCoins - UserManager.getInstance().userPurchasedCoins; 
				UserManager.getInstance().gameCoins += serverPurchasedCoins - UserManager.getInstance().userPurchasedCoins;
				UserManager.getInstance().userPurchasedCoins = serverPurchasedCoins;
				preferences = TFPreferencesManager.getDefaultSharedPreferences();
				preferences.putInteger("NEIGHBOR_INAPP_COINS_ADDED",0);
				preferences.putLong("INAPP_COINS_ADDED_ON_CONNECT",diff);
			}		
			else{
				preferences = TFPreferencesManager.getDefaultSharedPreferences();
				preferences.putInteger("NEIGHBOR_INAPP_COINS_ADDED",0);
				preferences.putLong("INAPP_COINS_ADDED_ON_CONNECT",0);
			}
			
			preferences = TFPreferencesManager.getDefaultSharedPreferences();
			// Read by onFailure to decide whether a failed connect should be logged.
			preferences.putBoolean("IS_CONNECT_SUCCESS_CALLED",true);			
			
			// The installation-time fix runs once, only for players past their first game; the
			// flag is set afterwards in every case.
			if (!preferences.getBoolean("isgameplayedfirsttime",
					true) && !preferences.getBoolean("SCRIPT_FOR_UPDATE_TIME",false))
			{
				TapFishDataHelper.getInstance().FixInstallationTimeProblem();
			}
			preferences.putBoolean("SCRIPT_FOR_UPDATE_TIME",true);
			
			long serverOfferCoins = responseObject.getCurrencyValueForKey("coins");
			// Coins from completed offers follow the same pattern: only the increase over the
			// locally recorded total is added.
			if (UserManager.getInstance().userCompletedOffersCoins < serverOfferCoins){
				long diff = serverOfferCoins - UserManager.getInstance().userCompletedOffersCoins;
				UserManager.getInstance().gameCoins += serverOfferCoins - UserManager.getInstance().userCompletedOffersCoins;
				UserManager.getInstance().userCompletedOffersCoins = serverOfferCoins;
				preferences.putLong("OFFERS_COINS_ADDED_ON_CONNECT", diff);
			}		
			else{
				preferences.putLong("OFFERS_COINS_ADDED_ON_CONNECT", 0);
			}
			
			long serverOfferBucks = responseObject.getCurrencyValueForKey("bucks");
			if (UserManager.getInstance().userCompletedOffersBucks < serverOfferBucks){
				long diff = serverOfferBucks - UserManager.getInstance().userCompletedOffersBucks;
				UserManager.getInstance().gameBucks += serverOfferBucks - UserManager.getInstance().userCompletedOffersBucks;
				UserManager.getInstance().userCompletedOffersBucks = serverOfferBucks;
				preferences.putLong("OFFERS_BUCKS_ADDED_ON_CONNECT",diff);
			}		
			else{
				preferences.putLong("OFFERS_BUCKS_ADDED_ON_CONNECT",0);
			}
			
			// The server reports deductions as negative numbers, so they are negated. Example:
			// server -40 against local 10 takes 30 from the coins, never below 0, and records 40.
			long deductedCoins = -responseObject.getCurrencyValueForKey("deductedcoins");
			if(UserManager.getInstance().userDeductedCoins < deductedCoins){				
				long gameCoins = UserManager.getInstance().gameCoins - (deductedCoins - UserManager.getInstance().userDeductedCoins);
				if(gameCoins<=0)
					UserManager.getInstance().gameCoins = 0;
				else
				UserManager.getInstance().gameCoins = gameCoins;
				UserManager.getInstance().userDeductedCoins = deductedCoins;			
			}
			
			// Deducted bucks are reconciled the same way as deducted coins.
			long deductedBucks =- responseObject.getCurrencyValueForKey("deductedbucks");
			if(UserManager.getInstance().userDeductedBucks < deductedBucks){
				long gameBucks = UserManager.getInstance().gameBucks - (deductedBucks - UserManager.getInstance().userDeductedBucks);
				if(gameBucks<=0)
					UserManager.getInstance().gameBucks = 0;
				else
				UserManager.getInstance().gameBucks = gameBucks;
				UserManager.getInstance().userDeductedBucks = deductedBucks;
			}
			
			// The raw server purchase totals are also stored for later comparison, whether or not
			// anything was added.
			long purchasedBucks = responseObject.getCurrencyValueForKey("purchasedbucks");
			preferences.putLong("INAPP_SERVER_BUCKS_ON_CONNECT", purchasedBucks);
			
			long purchasedCoins = responseObject.getCurrencyValueForKey("purchasedcoins");
			preferences.putLong("INAPP_SERVER_COINS_ON_CONNECT", purchasedCoins);
			
			long adDuration = Long.parseLong(adTimeDuration);
			// Ads are enabled only for "on", in any case; the duration is stored as given.
			if (!(adEnabled.equalsIgnoreCase("on"))) {
				preferences.putBoolean("ADMOB_STATUS", false);
			} else {
				preferences.putBoolean("ADMOB_STATUS", true);
			}
			preferences.putLong("ADMOB_DURATION", adDuration);
			
			int adsPrice = Integer.parseInt(adsBuyPrice);			
			preferences.putInteger("ADS_BUY_PRICE", adsPrice);
			
			// The reconciled balances are saved before the store scan.
			userManager.updateUser();
			//Checking if all the stores exist. If not, don't allow player to enter the game
			if(doesAllStoresExists()){
				
			// The stores are sorted, and the indexes saved below (backgroundId, decorationId and
			// the others) are positions in that sorted list.
			GapiConfig gapiConfig = GapiConfig.getInstance();
			Set<String> storesKeys = gapiConfig.storeModelList.keySet();

			ArrayList<StoreModel> stores = new ArrayList<StoreModel>(gapiConfig.storeModelList.values());
			Collections.sort(stores);

			if (storesKeys != null) {
				
				StoreController.getInstance().storesOnlyForStoreManager = new ArrayList<StoreModel>();
				for (int i = 0, size = stores.size(); i < size; i++) {
					StoreModel model = stores.get(i);
					if (model == null) continue;				
					// Null, unnamed or already-listed stores are skipped.
					if (StoreController.getInstance().storesOnlyForStoreManager.contains(model)) continue;
					String storeName = model.getName();
					if (storeName == null) continue;
						
					if (storeName.equals("Backgrounds")) {
						StoreController.getInstance().storesOnlyForStoreManager.add(model);
						// Each of the five browsable stores records its position in the list; if
						// Backgrounds comes first in sort order, backgroundId is 0.
						BackgroundManager.backgroundId = StoreController.getInstance().storesOnlyForStoreManager.size() -1;
					} else if (storeName.equals("Decorations")) {
						StoreController.getInstance().storesOnlyForStoreManager.add(model);
						StoreController.getInstance().decorationId = StoreController.getInstance().storesOnlyForStoreManager.size() -1;
					} else if (storeName.equals("Fish Eggs")) {
						StoreController.getInstance().storesOnlyForStoreManager.add(model);
						StoreController.getInstance().fishEggId = StoreController.getInstance().storesOnlyForStoreManager.size() -1;
					}else if (storeName.equals("Plant")) {
						StoreController.getInstance().storesOnlyForStoreManager.add(model);
						StoreController.getInstance().plantId = StoreController.getInstance().storesOnlyForStoreManager.size() -1;

					}else if (storeName.equals("Food Bricks")) {
						StoreController.getInstance().storesOnlyForStoreManager.add(model);
						StoreController.getInstance().foodBrickId = StoreController.getInstance().storesOnlyForStoreManager.size() -1;
					}
					else if(storeName.equals("SpecialItem")){
						//do nothing
					}
					else if (storeName.equals("BreedingLab")) {
						// The lab stores are kept for BreedManager and not added to the browsable
						// list.
						BreedManager.getInstance().breedingLabStore  = model ;
					}
					else if (storeName.equals("MysteryLab")) {
						BreedManager.getInstance().mysteryLabStore  = model ;
					}
					else if(storeName.equals("Breeded")){					
						// The Breeded store's visible_id is parsed as a short, and
						// BREED_STORE_UPDATED is reset to false when it was set or on a first
						// game.
						StoreController.getInstance().breedStoreVisibleId = Short.parseShort(model.visible_id);
						if (preferences.getBoolean("BREED_STORE_UPDATED", false) || preferences.getBoolean("isgameplayedfirsttime",true))
							preferences.putBoolean("BREED_STORE_UPDATED", false);
					}
					else if(storeName.equals("MiniGame")){
						// The minigame store posts its progress text and takes its item and
						// category lists from MinigameHandler.
						performMinigameUIRelatedOperations();
						
						
						MinigameHandler handler = MinigameHandler.getInstance();
						minigameVItems = handler.getMinigameVirtualItemsList();
						miniGamesCategories = handler.getMinigameCategoryList();
					}
					Log.i("TapFishSplashDialog", storeName);
				}
			}
			
			// Map from item level to the items unlocked at that level
			HashMap<Integer, ArrayList<StoreVirtualItem>> itemUnlockMap = new HashMap<Integer, ArrayList<StoreVirtualItem>>();
			
			// The feature lists are rebuilt on every parse, so lists from an earlier connect are
			// discarded.
			StoreController.getInstance().featureNewCatItems = new ArrayList<ArrayList<StoreVirtualItem>>();
			StoreController.getInstance().featureSaleCatItems = new ArrayList<ArrayList<StoreVirtualItem>>();
			
			StoreController.getInstance().featureNewCatItemsLocked = new ArrayList<ArrayList<StoreVirtualItem>>();
			StoreController.getInstance().featureSaleCatItemsLocked = new ArrayList<ArrayList<StoreVirtualItem>>();
			
			// Eight null slots are created. Later code fills 0 with currency bucks, 1 with other
			// currency items, 3 with eggs, 4 with food, 5 with decorations, 6 with plants and 7
			// with backgrounds; slot 2 stays null. The locked lists fill only 3, 5 and 7.
			for(int i=0; i<8; i++ ) {
				StoreController.getInstance().featureNewCatItems.add(i,null);
				StoreController.getInstance().featureSaleCatItems.add(i,null);
				
				StoreController.getInstance().featureNewCatItemsLocked.add(i,null);
				StoreController.getInstance().featureSaleCatItemsLocked.add(i,null);
			}
			
			for (String key : storesKeys) {
				// This loop goes through storeModelList in key order, not the sorted order used
				// above.
				StoreModel catMod = gapiConfig.storeModelList.get(key);				
				
				Set<String> itemKeys = catMod.categoryList.keySet();
				 
				ArrayList<StoreVirtualItem> newCatItems = new ArrayList<StoreVirtualItem>();
				ArrayList<StoreVirtualItem> newBucksItems = null;
				
				ArrayList<StoreVirtualItem> saleCatItems = new ArrayList<StoreVirtualItem>();
				ArrayList<StoreVirtualItem> saleBucksItems = null;
				
				ArrayList<StoreVirtualItem> newCatItemsLocked = new ArrayList<StoreVirtualItem>();
				ArrayList<StoreVirtualItem> saleCatItemsLocked = new ArrayList<StoreVirtualItem>();
				
				// Only the currency store gets bucks lists; other stores leave them null.
				if(catMod.getName().equals("DreamFishCurrency"))
				{
					newBucksItems = new ArrayList<StoreVirtualItem>();
					saleBucksItems = new ArrayList<StoreVirtualItem>();
				}		
				for (String ckey : itemKeys) 
				{
					StoreCategoryModel itemList = catMod.categoryList.get(ckey);					
					
					for (String key2 : itemList.items.keySet()) 
					{
						IStoreItemModel itemModel = itemList.items.get(key2);
 						String storeName = itemModel.getCategory().getStore().getName();
 						
 						if(itemModel instanceof StoreVirtualItem)
						{
							StoreVirtualItem item = (StoreVirtualItem) itemModel;
							
							// An item counts only when both its category and the item itself are
							// visible in the store.
							if (getItemVisibility(itemList)&& getItemVisibility(itemModel)) {
								// An item is featured only if its store is in the browsable list
								// or is named DreamFishCurrency or SpecialItem.
								if (item != null && (StoreController.getInstance().storesOnlyForStoreManager.contains(catMod) || storeName.equalsIgnoreCase("DreamFishCurrency") || storeName.equalsIgnoreCase("SpecialItem"))) {
								
									if (item.isIsnew()) {
										
										// In the currency store, a new item whose name contains
										// "Bucks" goes into the bucks list, with no level check.
										if(catMod.getName().equals("DreamFishCurrency") && item.getName().contains("Bucks") )
										{
											newBucksItems.add(item);
										}
										else {									
											boolean addedToFeature = true;
											
											// Other items are featured only if both the item level
											// and the category unlock level are at most the user's
											// level. Example: user 10, item 8, unlock 12 puts the
											// item in the locked list.
											if(item.getLevel()>userManager.getUserLevel())
												addedToFeature = false;
											
											if(addedToFeature) {								
												
												String unlockLevelValue = item.getCategory().getAttribute("_unlock_category_level");
												// An empty or "0" unlock attribute means no category
												// restriction.
												if(unlockLevelValue!=null && !unlockLevelValue.equals("") && !unlockLevelValue.equals("0")) {
													int unlockLevel = Integer.parseInt(unlockLevelValue);
													
													if(unlockLevel>userManager.getUserLevel()) {
														addedToFeature = false;
													}
												}
												
											}
											
											if(addedToFeature) {
												newCatItems.add(item);
											}
											else {
												newCatItemsLocked.add(item);
											}
										}
									
									}
									
									// Sale items are detected by "sale", "Sale" or "SALE" in the
									// active bucket, then sorted with the same level rules as new
									// items.
									if(item.getActive_bucket().contains("sale") || item.getActive_bucket().contains("Sale") || item.getActive_bucket().contains("SALE") ) {
										if(catMod.getName().equals("DreamFishCurrency") && item.getName().contains("Bucks") )
										{
											saleBucksItems.add(item);
										}
										else {									
											boolean addedToFeature = true;
											
											if(item.getLevel()>userManager.getUserLevel())
												addedToFeature = false;
											
											if(addedToFeature) {								
												
												String unlockLevelValue = item.getCategory().getAttribute("_unlock_category_level");
												if(unlockLevelValue!=null && !unlockLevelValue.equals("") && !unlockLevelValue.equals("0")) {
													int unlockLevel = Integer.parseInt(unlockLevelValue);
													
													if(unlockLevel>userManager.getUserLevel()) {
														addedToFeature = false;
													}
												}
												
											}
											
											if(addedToFeature) {
												saleCatItems.add(item);
											}
											else {
												saleCatItemsLocked.add(item);
											}
										}
									}
								}
	
							}
							
							
							// Checking for items level map
							int level = item.getLevel();
							
							// Every virtual item goes into the unlock map under its level,
							// whatever its visibility or store.
							ArrayList<StoreVirtualItem> storeItems = itemUnlockMap.get(level);
							if(storeItems != null) {
								storeItems.add(item);
							}
							else {
								storeItems = new ArrayList<StoreVirtualItem>(1);
								storeItems.add(item);
								itemUnlockMap.put(level, storeItems);
							}
						}
					}
				}
				
				// Each browsable, currency or special store fills its feature slot; SpecialItem
				// has no slot here, so it changes nothing.
				if((newCatItems!=null && StoreController.getInstance().storesOnlyForStoreManager.contains(catMod)) || (newCatItems!=null && catMod.getName().equalsIgnoreCase("DreamFishCurrency")) || ( newCatItems!=null && catMod.getName().equalsIgnoreCase("SpecialItem")) )
				{	
					if(catMod.getName().equalsIgnoreCase("DreamFishCurrency") && newBucksItems!=null) {
						StoreController.getInstance().featureNewCatItems.set(0,newBucksItems);
						StoreController.getInstance().featureSaleCatItems.set(0,saleBucksItems);
					}
					
					if(catMod.getName().equalsIgnoreCase("DreamFishCurrency") ) {
						StoreController.getInstance().featureNewCatItems.set(1,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(1,saleCatItems);
					}					
					else if(catMod.getName().equals("Fish Eggs")) {
						StoreController.getInstance().featureNewCatItems.set(3,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(3,saleCatItems);
					}
					else if(catMod.getName().equals("Food Bricks")) {
						StoreController.getInstance().featureNewCatItems.set(4,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(4,saleCatItems);
					}
					else if(catMod.getName().equals("Decorations")) {
						StoreController.getInstance().featureNewCatItems.set(5,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(5,saleCatItems);
					}
					else if(catMod.getName().equals("Plant")) {
						StoreController.getInstance().featureNewCatItems.set(6,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(6,saleCatItems);
					}
					else if(catMod.getName().equals("Backgrounds")) {
						StoreController.getInstance().featureNewCatItems.set(7,newCatItems);
						StoreController.getInstance().featureSaleCatItems.set(7,saleCatItems);
					}
					
				}
				
				// Locked lists are kept only for Fish Eggs, Decorations and Backgrounds.
				if((newCatItemsLocked!=null) && StoreController.getInstance().storesOnlyForStoreManager.contains(catMod)|| ( newCatItemsLocked!=null && saleCatItemsLocked!=null && catMod.getName().equalsIgnoreCase("SpecialItem")) ) {
					
					if(catMod.getName().equals("Fish Eggs")) {
						StoreController.getInstance().featureNewCatItemsLocked.set(3,newCatItemsLocked);
						StoreController.getInstance().featureSaleCatItemsLocked.set(3,saleCatItemsLocked);
					}
					else if(catMod.getName().equals("Decorations")) {
						StoreController.getInstance().featureNewCatItemsLocked.set(5,newCatItemsLocked);
						StoreController.getInstance().featureSaleCatItemsLocked.set(5,saleCatItemsLocked);
					}
					else if(catMod.getName().equals("Backgrounds")) {
						StoreController.getInstance().featureNewCatItemsLocked.set(7,newCatItemsLocked);
						StoreController.getInstance().featureSaleCatItemsLocked.set(7,saleCatItemsLocked);
					}
					
				}

			}
			// This replaces the user manager's map with the one built here.
			userManager.itemUnlockMap = itemUnlockMap;
			
			// The friend list is marked as updated when the server says "True" or this is the
			// first game.
			if (((responseObject.isFriendListUpdated() != null) && responseObject.isFriendListUpdated().equalsIgnoreCase("True"))
					|| preferences.getBoolean("isgameplayedfirsttime", true))
				preferences.putBoolean("IsFriendListUpdated", true);
			// A missing or "new" device status logs sign-in event 1; any other value logs event 2.
			if ((responseObject.getDevStat() == null) || responseObject.getDevStat().equalsIgnoreCase("new"))
				logSignin(1);
			else
				logSignin(2);
			
			FlurryHandler.setEventSegmentation(responseObject.getFestivalInfoEventSegmentation());
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// 105% makes the filler wider than the empty bar.
					updateFillerImage(105);
				}
			});
			
			// Level rows are refreshed from the Configurations store before the downloads start.
			updateLevelDetailsData();
			checkBuyAdsFlag(responseObject);

			// Undownloaded breed-tank items join the list. The chain then runs: minigame content,
			// tank items, splash data, neighbor actions, game start.
			itemsToDownload.addAll(TapFishDataHelper.getInstance().getBreedTanksNondownloadedItems());
			downloadMiniGameAndTankData(minigameVItems,miniGamesCategories,itemsToDownload);				
			HappinessManager.getInstance().populateHappiness(responseObject);
			
			RestoreManager.getInstance().setShowDFRestore(responseObject.getShowDFRestore());
			
			}
			else
			{
				// With a store missing, the player gets the retry dialog instead of any downloads.
				DialogManager.getInstance().show("Unable to load data at the moment. Would you like to retry?",
						"Data loading failed","Yes","No",true,true, retryListener);
			}
		}
	}
	/**
	 * THIS METHOD READS THE GENERAL CONFIGURATION FROM THE CONFIGURATIONS STORE TO UPDATE THE LEVEL DETAILS
	 */
	private void updateLevelDetailsData() {
		// Level data lives in category 4 of the Configurations store, item "1", attribute
		// "_general_configuration"; with no store or category nothing changes.
		StoreModel configStoreModel = TapFishUtil.getStoreModelByName("Configurations");
		if (configStoreModel != null) {
			StoreCategoryModel catModel = configStoreModel.getStoreCatogoryModel((short)4);
			if (catModel != null)
			{
				String metadata = catModel.items.get("1").getAttribute("_general_configuration");
				parseConfigurations(metadata);
			}
		}
		
	}

	/**
	 * THIS METHOD FORMATS THE CONFIGURATION VALUES FIRST AND THEN CALLS CheckLevelDetailsChanged METHOD 
	 * @param values_
	 */
	private void parseConfigurations(String values_) {
		
		// The "&#x0A;" entity becomes a newline. Lines split on newlines and fields on commas.
		// Rows after the line holding "reward_bucks" read as level, xp, coins, bucks: "1,0,100,5"
		// gives level 1, xp 0, 100 coins and 5 bucks. A lone " " field ends reading of the current
		// line.
		String values = values_.replaceAll("&#x0A;", "\n" );
		StringTokenizer tokenizer = new StringTokenizer(values,"\n");
		boolean itemsStart = false ;
		ArrayList<Integer> levels = new ArrayList<Integer>();
		ArrayList<Integer> xp =new ArrayList<Integer>();
		ArrayList<Integer> reward_coins = new ArrayList<Integer>();
		ArrayList<Integer> reward_bucks = new ArrayList<Integer>();
		try{
				while(tokenizer.hasMoreTokens())
				{
					String token = tokenizer.nextToken();
					StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
					while (localStringTokenizer.hasMoreTokens()) 
					{
						token = localStringTokenizer.nextToken();
						if (token.equalsIgnoreCase("reward_bucks")) 
						{
							itemsStart = true;
							// The header's last field moves reading to the next line, so its first
							// field is handled as a level at once.
							token = tokenizer.nextToken();
							localStringTokenizer = new StringTokenizer(token, ",");
							token = localStringTokenizer.nextToken();
						} 
						else if(token.equalsIgnoreCase(" ") && itemsStart == true)
						{
							break;
						}
						if (itemsStart == true) 
						{
							levels.add(Integer.parseInt(token.trim()));
							xp.add(Integer.parseInt(localStringTokenizer.nextToken()));
							reward_coins.add(Integer.parseInt(localStringTokenizer.nextToken()));
							reward_bucks.add(Integer.parseInt(localStringTokenizer.nextToken()));
						}
						
					}
				}
		}
		catch (Exception e) 
		{
			// A malformed row stops parsing; rows read before it are still compared and saved.
			GapiLog.e("TapFishSplashDialog",e);
		}
		/**
		 *  ONLY INSERT INTO THE DATABASE IF THE LEVEL VALUES DIFFER FROM THE EXISTING TABLE VALUES
		 *  
		 */
		boolean needToUpdate = checkLevelDetailsChanged(levels, xp, reward_coins, reward_bucks);
		// The table is rewritten only when checkLevelDetailsChanged finds a difference.
		if(needToUpdate)
		TapFishDataHelper.getInstance().insertLevelMetadata(levels,xp,reward_coins,reward_bucks);
	}
	
	/**
	 * THIS METHOD COMPARES THE LEVEL TABLE WITH THE CONFIG VALUES
	 * AND RETURNS TRUE IF THERE IS ANY CHANGE AND FALSE IF NOTHING HAS CHANGED
	 */
	private boolean checkLevelDetailsChanged(ArrayList<Integer> levels,
			ArrayList<Integer> xp, ArrayList<Integer> reward_coins,
			ArrayList<Integer> reward_bucks)
	{
		boolean needToUpdate = false;
		// Stored rows are compared in order with the parsed values, and the first difference
		// returns true.
		ArrayList<LevelDB> dbLevels = TapFishDataHelper.getInstance().retrieveLevelDetailsFromDB();
		int i = 0;
		for(LevelDB _dbLevel : dbLevels)
		{
			// Only positions present in all four lists are compared; stored rows past the parsed
			// data are ignored.
			if(i < levels.size() && i < xp.size() && i < reward_coins.size() && i < reward_bucks.size())
			{
				if(_dbLevel.getLid() != levels.get(i) || _dbLevel.getRequiredXp() != xp.get(i) || 
						_dbLevel.getReward_bucks() != reward_bucks.get(i) || _dbLevel.getReward_coins() != reward_coins.get(i))
				{
					needToUpdate = true;
					break;
				}
				i++;
			}
		}
		// More parsed levels than stored rows also means an update. Example: 3 stored rows and 4
		// parsed levels give true even when the first 3 match.
		if(dbLevels.size() < levels.size())
			needToUpdate = true;
		return needToUpdate;
	}
	
	
	/**
	 * Downloads the splash screen resources of the configurations store,
	 * then checks for neighbor actions
	 */
	private void downloadSplashData() {
		
		StoreModel configStoreModel = TapFishUtil.getStoreModelByName("Configurations");
		if (configStoreModel != null) {
			
			// Category 3 of the Configurations store holds the splash resources. Without that
			// category the flow goes straight to the neighbor check.
			StoreCategoryModel catModel = configStoreModel.getStoreCatogoryModel((short)3);
			if (catModel == null)
				checkForNeighborActions();
			else
			{
				HashMap<String, IStoreItemModel> splashscreens = catModel.items;
		        if(splashscreens != null)
		        {
		          	ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		        	for(IStoreItemModel item: splashscreens.values())
		        	{
		        		// Every splash item is requested as a default zip.
		        		requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, item));
		        	}
		        	
		        	if(requests.size() > 0)
		        	{
		        		MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new MultiResourceDownloadListener() {
							// Shared by onFail and onDownloadingFinished so that the neighbor
							// check starts only once, whichever comes first.
							private boolean isNeighborCheckCalled = false;
							
							@Override
							public void onTotalProgress(int progressPercentage) {
								
							}
							
							@Override
							public void onSuccess(IStoreModel storeItemModel) {
								
							}
							
							@Override
							public void onFail(IStoreModel storeItemModel,Constants.StatusType successful, String reason) {
								if(isNeighborCheckCalled)
									return;
								isNeighborCheckCalled = true;
								checkForNeighborActions();								
							}
							
							@Override
							public void onDownloadingStart() {
								
								
							}
							
							@Override
							public void onDownloadingFinished(int failedCount, int successCount) {
								if(isNeighborCheckCalled)
									return;
								isNeighborCheckCalled = true;
								checkForNeighborActions();
							}
						});
		        		
		        	    multiResourceDownloader.fetchStoreItems(requests);
		        	    // The return keeps the neighbor check below for the case where no request
		        	    // was made.
		        	    return;
		        	}
		        }
		        
		        checkForNeighborActions();
			}
		}
	}
	
	/**
	 * Downloads the minigame data and thumbnails, if they are already not present in the resources
	 * @param minigameVItems
	 * @param miniGamesCategories
	 * @param itemsToDownload
	 */
	private void downloadMiniGameAndTankData(final ArrayList<StoreVirtualItem> minigameVItems, final ArrayList<StoreCategoryModel> miniGamesCategories, ArrayList<StoreVirtualItem> itemsToDownload) {
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		for(StoreVirtualItem minigameVItem : minigameVItems)
		{
			// A minigame thumbnail is requested only when the item has an empty thumbnail path and
			// is not local.
			if(minigameVItem!=null && minigameVItem.getThumbnailPath().equalsIgnoreCase("") && !minigameVItem.isLocal())
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, minigameVItem));
		}
		
		for (StoreCategoryModel model : miniGamesCategories)
		{
			if(model!=null && !model.isLocal())
			requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, model));
		}
		
		MiniGameContentDownloadListener listner = new MiniGameContentDownloadListener(minigameVItems,miniGamesCategories,itemsToDownload);
		
		// The download dialog is destroyed and made again for each batch; with nothing to fetch,
		// the listener continues at once on this thread.
		if(requests.size()>0)
		{
			DownloadResourcesDialog.destroy();
			DownloadResourcesDialog.getInstance(false).downloadResources(listner, requests,"Downloading Resources ...", false);
		}
		else
			listner.onDownloadSuccess();
		
	}
	
	/**
	 * Minigame item and category model download listener
	 *
	 */
	private class MiniGameContentDownloadListener implements DownloadResourcesListener
	{
		/**
		 * The three lists are kept so that a retry can repeat the same download.
		 */
		ArrayList<StoreVirtualItem> minigames,otherTankItems;
		ArrayList<StoreCategoryModel> minigamesCategories;
	
		MiniGameContentDownloadListener(ArrayList<StoreVirtualItem> _minigames,ArrayList<StoreCategoryModel> _minigamesCategories,ArrayList<StoreVirtualItem> _otherTankItems)
		{
			minigames = _minigames;
			otherTankItems = _otherTankItems;
			minigamesCategories = _minigamesCategories;
		}
		
		@Override
		public void onDownloadSuccess() {
			// After minigame content, the tank items download; success or a first failure both go
			// on to the splash data.
			downloadResources(otherTankItems, new PostDownloadListener() {
				private boolean isFailCalled = false;
				@Override
				public void onDownloadSuccess() {
					downloadSplashData();					
				}

				@Override
				public void onDownloadStart() {
					
				}

				@Override
				public void onDownloadFailure(String error) {
					if(!isFailCalled)
					{
						isFailCalled = true;
						downloadSplashData();
					}
				}
			});
		}

	
		@Override
		public void onDownloadStart() {
				
		}
	
		@Override
		public void onDownloadFailure(final String error) {
			// Failures are handled on the main looper. "No space left on device" gets its own
			// notice; anything else hides the download dialog and offers a retry.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					
					if (error != null && error.equalsIgnoreCase("No space left on device")){
						DialogManager
								.getInstance()
								.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
										"No space left", "OK", "", true, false,
										new DialogNotificationAdapter() {
											@Override
											public void onOk() {
												// Ok only re-enables operations; the loading chain
												// does not resume.
												TapFishActivity.getActivity().EnableAllOperations();
												DialogManager.getInstance()
														.hide();
														
											}

										});
					}
					else{
						DownloadResourcesDialog.getInstance(true).hide();
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
								GapiConfig.getInstance().getMsgById("no_internet_connection"),
								GapiConfig.getInstance().getMsgById("retry"),
								GapiConfig.getInstance().getMsgById("cancel"),
								true,true,
								new MinigameContentRetryDownloadListner(minigames,minigamesCategories,otherTankItems));
					}
				}
			});
		}			
	}
	
	/**
	 * Retry listener in case the minigame content download fails
	 *
	 */
	private class MinigameContentRetryDownloadListner implements DialogNotificationListener
	{
		ArrayList<StoreVirtualItem> minigames,otherTankItems;
		ArrayList<StoreCategoryModel> minigamesCategories;
		
		MinigameContentRetryDownloadListner(ArrayList<StoreVirtualItem> _minigames,ArrayList<StoreCategoryModel> _minigamesCategories,ArrayList<StoreVirtualItem> _otherTankItems)
		{
			minigames = _minigames;
			otherTankItems = _otherTankItems;
			minigamesCategories = _minigamesCategories;
		}
		@Override
		public void onOk() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();
			// Retry repeats the whole minigame and tank download with the same lists.
			downloadMiniGameAndTankData(minigames,minigamesCategories,otherTankItems);			
		}

		@Override
		public void onCancel() {
			// Cancel, dismiss and close only re-enable operations and hide the dialog; loading
			// does not resume.
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();			
		}

		@Override
		public void onDismiss() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();						
		}

		@Override
		public void onClose() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();						
		}	
	}
	/**
	 * Updates the progress bar and the loading message while the minigames are prepared
	 */
	private void performMinigameUIRelatedOperations()
	{
		// Posted to the main looper, since it is called from the store scan in
		// parseConnectResponse.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

		@Override
		public void run() {
			updateFillerImage(90);
			if(messageText1 != null)
				messageText1.setText("Preparing Minigames");			
		}
	});
	}
	private boolean getItemVisibility(ICommonModel item) {
		// An item is hidden only when "_dont_show_in_store" is "1"; missing or other values leave
		// it visible.
		String showCategoryInStore = item.getAttribute("_dont_show_in_store");	
		if(showCategoryInStore != null && 	!(showCategoryInStore.equalsIgnoreCase("0")) && showCategoryInStore.equalsIgnoreCase("1"))	
			return false;
		
		return true;
	}
	
	private void logSignin(int eventType) {
		// Logs a sign-in with level, bucks, coins and current time; the three extra parameters are
		// empty.
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		HashMap<DazzleRequest.LogParameters, String> logEvents = new HashMap<DazzleRequest.LogParameters, String>(10);
		logEvents.put(DazzleRequest.LogParameters.event_type,Integer.toString(eventType));
		logEvents.put(DazzleRequest.LogParameters.user_level, String.valueOf(UserManager.getInstance().level));
		logEvents.put(DazzleRequest.LogParameters.p_curr_bal, String.valueOf(UserManager.getInstance().gameBucks));
		logEvents.put(DazzleRequest.LogParameters.s_curr_bal, String.valueOf(UserManager.getInstance().gameCoins));
		logEvents.put(DazzleRequest.LogParameters.ts, String.valueOf(GameTimeUtil.getInstance().getCurrentTime()));
		
		logEvents.put(DazzleRequest.LogParameters.p_1, "");
		logEvents.put(DazzleRequest.LogParameters.p_2, "");
		logEvents.put(DazzleRequest.LogParameters.p_3, "");

		Gapi.getInstance().LogEvent(logEvents);
					
		// On the first game, aspect-ratio use is enabled and default fish, decorations and plants
		// go into the tank; the flag is then cleared for good.
		boolean isGamePlayedFirstTime = prefs.getBoolean("isgameplayedfirsttime", true);
		if(isGamePlayedFirstTime){

			GameUIManager.setUsingAspectRatio(true);

			String resolutiosJsonString = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("enable_aspect_ratio_for_resolutions");			
			GameUIManager.initAspectRatios(resolutiosJsonString);
		
			TapFishDataHelper.getInstance().insertDefaultFishInTank();
			TapFishDataHelper.getInstance().insertDefaultDecorationsInTank();
			TapFishDataHelper.getInstance().insertDefaultPlantInTank();
		}
		prefs.putBoolean("isgameplayedfirsttime", false);					
	}
	
	private void postExceptionLogs() {
		// Called at the end of connect success so the log file is uploaded once per successful
		// connect.
		GapiLog.pushLogFileToServer();
	}

	@Override
	public void onImageRecieved(Bitmap bitmap) {
		// the first received image is not added to the flipper
		if (currentDownloadedImageId == 0) {
			currentDownloadedImageId++;
		} else {
			// The second image triggers showNext and starts flipping; later images are only
			// appended.
			currentDownloadedImageId++;
			ImageView view = new ImageView(TapFishActivity.getActivity());
			view.setImageBitmap(bitmap);
			if (bannersRotator != null) {
				bannersRotator.addView(view);
				if (currentDownloadedImageId == 2) {
					bannersRotator.showNext();
					bannersRotator.startFlipping();
				}
			}
		}
}
	
	/**
	 * Reads the content copy state stored under IS_TF_DATA_LOADED_NEW, updates it and logs
	 * the start or continuation of the copy.
	 * @return boolean - True indicates we can try for copying and false indicates we don't.
	 */
	private boolean checkContentCopyRequiredFromTFtoDFAndAddFlurryLogs() {
		boolean toCopy = false;
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		// The stored copy state, DEFAULT when absent, is read at launch.
		int copyUtilState =  prefs.getInteger("IS_TF_DATA_LOADED_NEW", ContentCopyUtilTFtoDF.ContentCopyStateEnum.DEFAULT.getState());

		Log.v("Tag", "Testing status at game launch"+ ContentCopyUtilTFtoDF.contentCopyStatus.getState());
		
		//Update static variable with value from Prefs
		ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.get(copyUtilState);
		
		// DEFAULT becomes COPY_STARTED and allows a copy; SUCCESSFULY_COPIED allows none; any
		// other state becomes IN_PROGRESS and allows another try. The result is stored back at
		// once.
		if(copyUtilState == ContentCopyUtilTFtoDF.ContentCopyStateEnum.DEFAULT.getState()){
			ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.COPY_STARTED;
			FlurryHandler.logContentCopyFlurryEvent("DF_Mig_ResCopyProc_Start");
			toCopy = true;
		}
		else if(
				copyUtilState == ContentCopyUtilTFtoDF.ContentCopyStateEnum.SUCCESSFULY_COPIED.getState()){
			//Already copied, should be one time operation
		}
		else {
			ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.IN_PROGRESS;
			FlurryHandler.logContentCopyFlurryEvent("DF_Mig_ResCopyProc_Continue");
			toCopy = true;
		}
		prefs.putInteger("IS_TF_DATA_LOADED_NEW", ContentCopyUtilTFtoDF.contentCopyStatus.getState());
		Log.v("Tag", "Testing status settinf status at game launch to "+ ContentCopyUtilTFtoDF.contentCopyStatus.getState());
		return toCopy;
	}
	
	
private void showLowDiscSpaceMsg(String lowDiscErrorMsg) {
		
		// Shows the given message on the UI thread; Ok hides the dialog, and dismissal finishes
		// the activity and kills the process.
		final String finalErrorMsg =  lowDiscErrorMsg;
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogManager.getInstance().show(finalErrorMsg, null, "Ok", null,
						true, false, new DialogNotificationListener() {				
					
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
					}
					
					@Override
					public void onDismiss() {						
						TapFishActivity.getActivity().finish();
						android.os.Process.killProcess(android.os.Process.myPid());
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
		
	}
private void showPlayTapFishDialog(ConnectResponseModel responseObject, final Callable<Void> postConnectListener)
{
	// Runs on the UI thread because it is called from the copy thread. Texts come from the
	// response's custom attributes; "Exit Game" kills the process, and the second button hides the
	// dialog.
	TapFishActivity.getActivity().runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			String dialogMsg = responseObject.getCustomAttributesMap().get("dreamfish_zip_not_found");
			String btnMsg = responseObject.getCustomAttributesMap().get("dreamfish_continue_wo_data_btn");
			
			DialogManager.getInstance().show(dialogMsg, null, "Exit Game", btnMsg, true, true, new DialogNotificationListener() {

				@Override
				public void onOk() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
				}

				@Override
				public void onDismiss() {
					// On dismissal the connect goes on without the copied data.
					continueGameConnectFlow(postConnectListener);	
					
				}

				@Override
				public void onClose() {
					
				}
			});
		}
	});
}
private boolean checkIfTapFishHasBackedUpDataSuccessfully(){
	boolean returnStatus = false; 
	// The other app's provider is asked for the type of its root URI, and that string is parsed as
	// a boolean. No provider or any exception gives false.
	try {
	// The content provider reports the backup status as its type
	Uri uRI = Uri.parse("content://com.dalrinor.tapfish.cp/");
	ContentProviderClient contentProvider = BaseActivity.getContext()
			.getContentResolver().acquireContentProviderClient(uRI);		
		
	if (contentProvider != null) {
		String status = contentProvider.getType(uRI);	
		returnStatus = TapFishUtil.parseBoolean(status);
		// The client is released only when the provider was reached.
		contentProvider.release();
	}
	}
	catch (Exception e) {
		GapiLog.e("TapFishSplashDialog", e);
	}
	return returnStatus;
}	
private boolean copyTapFishData(String fileName, String destFolderPath) 
throws Exception {
	boolean result = false;
	try {
		// The archive is opened read-only through the other app's provider and extracted into the
		// app's data folder. A missing provider or file sets ATTEMPTED_DEST_APP_NOT_FOUND and
		// returns false; other exceptions go to the caller.
		Uri uRI = Uri.parse("content://com.dalrinor.tapfish.cp/"+fileName);
		ContentProviderClient contentProvider = BaseActivity.getContext()
				.getContentResolver().acquireContentProviderClient(uRI);		
			
		if (contentProvider != null) {
			try {
			GapiLog.i("TF2DF copy", contentProvider.getClass().getName()+
					" content provider client created");
			ParcelFileDescriptor parcelFile = contentProvider.openFile(uRI, "r");
			GapiLog.i("TF2DF copy", parcelFile.toString()+"parcel file created");					
			String destPath = "data/data/" + BaseActivity.getContext().getPackageName() + "/" + destFolderPath+ "/";
			File destFolder = new File(destPath);
			if(!destFolder.exists()){
				// mkdir creates only the last folder level.
				destFolder.mkdir();
			}				
			InputStream fileInputStream = new FileInputStream(parcelFile
					.getFileDescriptor());				
			try {
				// The stream and file descriptor are closed in finally blocks, and the client is
				// released even when extraction throws.
				result = ZipUtil.extractZipStream(fileInputStream,destPath);
			} finally {
				fileInputStream.close();
				parcelFile.close();
			}
			} finally {
				contentProvider.release();
			}
			
		} 
		else {
			ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_DEST_APP_NOT_FOUND;
		}
	}
	catch (FileNotFoundException e){
		ContentCopyUtilTFtoDF.contentCopyStatus = ContentCopyUtilTFtoDF.ContentCopyStateEnum.ATTEMPTED_DEST_APP_NOT_FOUND;
	}
	return result;
}
private boolean checkLowDiscSpaceError() {
	long availableInternalDiscSpace =  TapFishUtil.getAvailableInternalStorageInMB();
	// Free internal storage below 1 MB counts as a low-space failure.
	if(availableInternalDiscSpace < 1)	//1MB
		return true;
	return false;
}

	/**
	 * Shows the low disc space message from the server; Ok continues the connect flow
	 * 
	 */
	private void showLowDiscSpaceMsg(ConnectResponseModel responseObject, final Callable<Void> postConnectListener) {

		// The message comes from the "copy_res_failed_low_disc_msg" attribute. Ok continues the
		// connect without the copied data; dismissal finishes the activity and kills the process.
		String errorMsg = responseObject.getCustomAttributesMap()
				.get("copy_res_failed_low_disc_msg");
		final String finalErrorMsg = errorMsg;
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogManager.getInstance().show(finalErrorMsg, null, "Ok", null,
						true, false, new DialogNotificationListener() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								continueGameConnectFlow(postConnectListener);
							}

							@Override
							public void onDismiss() {
								TapFishActivity.getActivity().finish();
								android.os.Process.killProcess(android.os.Process.myPid());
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

	}

	/**
	 * Shows Main login dialog over the splash screen. All the operations will start after 
	 * performing action on this dialog.
	 */
	public void showLoginOrSkipDialog(){
		// The login dialog is given this object so it can call skipPressed or loginPressed.
		MainLoginDialog loginDialog = new MainLoginDialog(BaseActivity.getContext(), this);
		loginDialog.show();
	}
	/**
	 * Perform skip.
	 */
	public void skipPressed(){
		// Saving status 2 means later launches skip the login dialog and go straight to setup and
		// the games lookup.
		InteropsUtils.saveFBConnectStatus(2);
		initialization();
		performPreConnect();
	}
	/**
	 * Starts the facebook login.
	 */
	public void loginPressed(){
		// This object is passed as the callback for the login result.
		FBLoginController.getInstance().logInToFB(this);
	}
	/**
	 * After copying resource is processed, we will continue with game.
	 * @param postConnectListener
	 */
	private void continueGameConnectFlow(final Callable<Void> postConnectListener) {
		// The post-connect callable always runs on the UI thread, and an exception from it is only
		// logged.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					postConnectListener.call();
				} catch (Exception e) {
					GapiLog.e(this.getClass().getName(), e);
				}
			}
		});

	}

	private void showUnexpectedErrorDialog(ConnectResponseModel responseObject, final Callable<Void> postConnectListener)
	{
		// Runs on the UI thread, as it is called from the copy thread. "Exit Game" kills the
		// process, the second button hides the dialog, and dismissal continues the connect.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String dialogMsg = responseObject.getCustomAttributesMap().get("dreamfish_unexpected_err_while_copying_data");
				String btnMsg = responseObject.getCustomAttributesMap().get("dreamfish_restart_app_btn_msg");
				
				DialogManager.getInstance().show(dialogMsg, null, "Exit Game", btnMsg, true, true, new DialogNotificationListener() {

					@Override
					public void onOk() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}

					@Override
					public void onDismiss() {
						continueGameConnectFlow(postConnectListener);	
					}

					@Override
					public void onClose() {
						
					}
				});
			}
		});
	}
	
	private static class CheckSessionTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Runs on the Timer's thread; each run asks the server about the current session
				// using the udid, game and the session id from the stored connect response.
				MultiSessionHandlerWebFetcherCallBack multiSessionHandler = new MultiSessionHandlerWebFetcherCallBack();
				String url = GapiConfig.getInstance().getM_TapFish_Base_URL()
						+ "/checkSession?udid="
						+ GapiConfig.getInstance().getUdid() + "&game="
						+ GapiConfig.getInstance().getGame() + "&sessionId="
						+ GapiConfig.getInstance().responseObject.getSessionId();
				WebFetcher fetcher = WebFetcher
						.webFetcherGetRequestWithDelegate(multiSessionHandler,
								url, 0);
				fetcher.startFetchingAsynchronously();
			} catch (Exception e) {
				GapiLog.e("TapFishSplashDialog:CheckSessionTask ", e);
			}
		}
	}

	private void invokeSessionService() {
		Timer timer = new Timer();

		// The interval is in milliseconds: 30000 by default, or the server's
		// "multiLoginServiceInterval"; for example "60000" checks every minute, after a first
		// delay of 10 s.
		int period = 30000;				// default 30 sec
		if((Gapi.getInstance().getResponseObject().getCustomAttributesMap()!=null) && (Gapi.getInstance().getResponseObject().getCustomAttributesMap().containsKey("multiLoginServiceInterval"))){
			period = TapFishUtil.parseInt(Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("multiLoginServiceInterval"));
		}								
									
		int startPeriod = 10000;		// 10 sec
		// A new Timer is made on each call.
		timer.schedule(new CheckSessionTask(), startPeriod, period);
	}
	private void initialization() {
		TapFishDataHelper dataHelper = TapFishDataHelper.getInstance();
		// The user is loaded and the tamper check runs before the database state check.
		UserDB user = UserManager.getInstance().loadUser();		

		if (!isDatabaseIntegrityOK(user)) {				
			TapFishUtil.prepareParamsAndPostMaliciousUserHit(user);
		}
	
		// If the helper's create or upgrade step never ran, the corrupt-state dialog appears and
		// preference and screen setup are skipped.
		if(dataHelper.getUserDBHelperState() == TapFishConstant.DBHelperState.ONCREAT_OR_ONUPGRADE_NOT_EXECUTED)
		{
			TapFishUtil.showUserGameStateCorruptDialog();
		}		
		else
		{
			// Initialize preference data
			TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
			// Preferences are bound to the same database path the content copy reopens.
			prefs.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");												
			prefs.initialize();

			//Initializing Screen size object
			GameUIManager.initScreenSize();
			
			Gapi gapiInstance = Gapi.getInstance();
			// The data helper also stores exceptions for Gapi.
			gapiInstance.setExceptionDbHandler(dataHelper);
		}
	}
	
	private class RestoreGameNotifier implements GameStateNotificationListener {


		@Override
		public void onSuccess(GameState gameState) {
				// The restored database is copied into the databases folder as temp.sqlite, then
				// opened as the neighbor instance for the check below.
				TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/restore/",
						"data/data/com.zaldano.dreamfishseasons/databases/",
						"tapfish.sqlite", "temp.sqlite");
				
				// Open Neighbour Instance
				TapFishDataHelper.getInstance().openNeighborInstance("data/data/com.zaldano.dreamfishseasons/databases/");
				
				// An unusable restored database shows the corrupt-state dialog, and nothing is
				// downloaded.
				if(!TapFishDataHelper.getInstance().checkNeighborDBHelperState())
				{
					TapFishUtil.showUserGameStateCorruptDialog();					
				}
				else
				{
					// Save the state sent by the server in local preference. 
					//So it is consistent for other components, that uses this state
					InteropsUtils.savePostedGameStateInfo(TapFishUtil.parseLong(gameState.getExperience()), TapFishUtil.parseInt(gameState.getLevel()));
					// The restored xp, level and server save time become the posted state used on
					// later connects.
					InteropsUtils.savePostedGameStateInfo(gameState.getServerLMD());
							
					/* Need to Download all the items from database*/
					int tankId = TapFishDataHelper.getInstance().retreiveSelectedTankId(true);
					TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
					
					// The restore-time fix runs once per install, guarded by
					// SCRIPT_FOR_RESTORE_TIME.
					if(!preferences.getBoolean("SCRIPT_FOR_RESTORE_TIME", false)){
						TapFishDataHelper.getInstance().FixRestoreTimeProblem();
						preferences.putBoolean("SCRIPT_FOR_RESTORE_TIME", true);
					}
					
					ArrayList<StoreVirtualItem> itemsToDownload = TapFishDataHelper.getInstance().getRestoreItemsToDownload(tankId, true); 
					// The background lookup is passed 1, 2 and 3 with the selected tank id, and
					// adds to the restore list.
					itemsToDownload = TapFishDataHelper.getInstance().getBackGroundToDownload(itemsToDownload, "Background", 1, 2, 3, tankId, true);
					// The neighbor instance closes before the downloads start;
					// downloadItemslistener resumes parsing when they succeed.
					TapFishDataHelper.getInstance().closeNeighborInstance();
					new DownloadManager().downloadResources(itemsToDownload,
							new GetSeverGamePostDownloadListener(downloadItemslistener));
				}
			
		}

		@Override
		public void onFailure(String error, int errorCode) {
			
			// A missing server state counts as a new user: setup runs and the saved connect
			// response is parsed. Other errors show a notice whose Ok ends the app.
			if (error != null && error.equalsIgnoreCase("No space left on device")){
				DialogManager
						.getInstance()
						.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
								"No space left", "OK", "", true, false,
								unableToRestore);
			}
			else if(error != null && error.contains("Not Found") && error.contains("GameState Data for")){
				// No game state on the server yet, continue as a new user
				initialization();
				parseConnectResponse(finalResponseObject, null);
			}
			else{
				DialogManager.getInstance().show(
						"We are unable to connect to the server at the moment. Please try later.",
						"Unable to connect", "OK", null, true, false,
						unableToRestore);

			}
		}

		@Override
		public void onCancel() {
			// A cancelled restore shows the unable-to-connect notice, and Ok ends the app.
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
					GapiConfig
							.getInstance()
							.getMsgById("ok"),
					null, true, false, unableToRestore);
		}


		@Override
		public void onNetworkFailure() {
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
					GapiConfig.getInstance().getMsgById("ok"),
					null, true, false, unableToRestore);
			
		}


	}
	
	DialogNotification unableToRestore = new DialogNotification() {
		
		@Override
		public void onOk() {
			// Used by every restore failure notice; Ok kills the process, and cancel does nothing.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		@Override
		public void onCancel() {
			
		}
	};

	
	private NotificationListener downloadItemslistener = new NotificationListener() {
		
		@Override
		public void onSuccess() {
			// on the main thread, as after a connect: the downloads end on their own thread
			TapFishActivity.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Parsing resumes with the response saved at connect success; a failed
					// download does nothing.
					parseConnectResponse(finalResponseObject, null);
				}
			});
		}
		
		@Override
		public void onFailure(String reason) {
		}
	};
	/**
	 * THIS LISTENER TRACKS THE INDIVIDUAL ZIP DOWNLOADS AND SETS THE PATH OF EACH
	 * DOWNLOADED VIRTUAL ITEM. WHEN ALL THE ZIPS ARE DOWNLOADED IT CALLS THE
	 * CALLBACK'S ONDOWNLOADSUCCESS METHOD; ON THE FIRST FAILURE OR CANCEL IT
	 * REPORTS THE FAILURE ONCE.
	 * 
	 */
	private class TapFishStoreItemZipListener implements StoreItemListener {
		/**
		 * totalDownloads and the listener are reset by setTotalDownloads before each batch;
		 * success fires only when every item has succeeded.
		 */
		private int totalDownloads = 0;
		private int successfulDownloads = 0;
		private PostDownloadListener postDownloadListener = null;
		private boolean isFailCalled = false;
		public void setTotalDownloads(int totalDownloads, PostDownloadListener postDownloadListener){
			this.totalDownloads = totalDownloads;
			this.postDownloadListener = postDownloadListener;
			successfulDownloads = 0;
			isFailCalled = false;
		}

		
		@Override
		public void onFail(IStoreItemModel storeItemModel, Constants.StatusType successful, String reason) {
			GapiLog.i("downloadingResources", "download failure = " + storeItemModel.getName() + " errortype = " + reason);
			// The first failure or cancel reports once with an empty reason; later failures are
			// ignored.
			if(!isFailCalled)
			{
				isFailCalled = true;
				onDownloadFailure(postDownloadListener,"");
			}
		}
		
		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String localPath) {
			successfulDownloads++;
			GapiLog.i("downloadingResources", "download success = " + storeItemModel.getName());
			GapiLog.i("downloadingResources", successfulDownloads + "   " + totalDownloads);
			
			// The local path of each downloaded virtual item is stored on the item itself.
			if(storeItemModel != null && storeItemModel instanceof StoreVirtualItem) {
				((StoreVirtualItem)storeItemModel).setPath(localPath);
			}
			if(successfulDownloads == totalDownloads && postDownloadListener != null)
				postDownloadListener.onDownloadSuccess();
		}

		@Override
		public void onDownloadingStart() {
			GapiLog.i("neighbour", "download start");
			// The start event is passed straight to the caller's listener.
			postDownloadListener.onDownloadStart();
						
		}
		@Override
		public void onCancel() {
			GapiLog.i("neighbour", "download cancel");
			if(!isFailCalled)
			{
				isFailCalled = true;
				onDownloadFailure(postDownloadListener,"");
			}
		}
	}
	
	/**
	 * THIS METHOD STARTS DOWNLOADING THE GIVEN STORE ITEMS
	 * @param itemsToDownload - THE ITEMS TO DOWNLOAD
	 * @param postDownloadListener - CALLED WHEN THE DOWNLOAD SUCCEEDS OR FAILS
	 */
	private void downloadResources(ArrayList<StoreVirtualItem> itemsToDownload, PostDownloadListener postDownloadListener) {
		// A null or empty list reports success at once, on the calling thread.
		if(itemsToDownload!= null && itemsToDownload.size() > 0){
			storeItemZipListener = new TapFishStoreItemZipListener();
			//tracks the count of all the items being downloaded
			storeItemZipListener.setTotalDownloads(itemsToDownload.size(),postDownloadListener);
			zipLoader = new MultiZipDownloader(storeItemZipListener);
			zipLoader.fetchStoreItems(itemsToDownload);
		}else{
			if(postDownloadListener != null)
					postDownloadListener.onDownloadSuccess();
		}
	}
	/**
	 * THIS METHOD CLEARS THE ZIPS DOWNLOADING, IF ANY DOWNLOAD FAILURE OCCURS,
	 * AND NOTIFIES THE LISTENER OF THE FAILURE.
	 */
	private void onDownloadFailure(PostDownloadListener postDownloadListener, String reason) {
		
		// The downloader is cleared before the listener hears of the failure.
		if(zipLoader != null)
			zipLoader.clear();
		if(postDownloadListener != null){
			postDownloadListener.onDownloadFailure(reason);
		}
	}
	
	private boolean doesAllStoresExists() {
		// At least 8 stores must be loaded before the names are checked.
		if (GapiConfig.getInstance() == null
				|| GapiConfig.getInstance().storeModelList == null
				|| !(GapiConfig.getInstance().storeModelList.size() >= 8)){
			
			return false;
			
		}
		
		Set<String> storeList = GapiConfig.getInstance().storeModelList
				.keySet();
		boolean isDecorationsStoreExists = false;
		
		boolean isBackgroundsStoreExists = false;
		boolean isBreedingLabStoreExists = false;
		
		boolean isBreededStoreExists = false;
		boolean isCurrencyStoreExists = false;
		boolean isPlantStoreExists = false;
		boolean isFoodBricksStoreExists = false;
		boolean isFishEggsStoreExists = false;
		
		
		for (String store : storeList) {
			
			// Null entries are skipped; each known name sets its own flag.
			if (GapiConfig.getInstance().storeModelList.get(store) != null) {
				StoreModel sm = GapiConfig.getInstance().storeModelList
						.get(store);
				String name = sm.getName();
				if (name.equals("BreedingLab")) {
					isBreedingLabStoreExists = true;
				} else if (name.equals("Fish Eggs")) {
					isFishEggsStoreExists = true;
				} else if (name.equals("Decorations")) {
					isDecorationsStoreExists = true;
				} else if (name.equals("Plant")) {
					isPlantStoreExists = true;
				} else if (name.equals("Backgrounds")) {
					isBackgroundsStoreExists = true;
				} else if (name.equals("DreamFishCurrency")) {
					isCurrencyStoreExists = true;
				} else if (name.equals("Breeded")) {
					isBreededStoreExists = true;
				} else if (name.equals("Food Bricks")) {
					isFoodBricksStoreExists = true;
				}
			}
		}
		
		boolean isLanguageResourcesStoreExists = false;
		// A non-empty language resource map is also required.
		if(GapiConfig.getInstance().languageResourcesHashMap!=null && GapiConfig.getInstance().languageResourcesHashMap.size()>0)
			isLanguageResourcesStoreExists = true;
		
		// The result needs Decorations, Backgrounds, BreedingLab, DreamFishCurrency, Plant, Food
		// Bricks and Fish Eggs, plus the language resources.
		return isDecorationsStoreExists && isBackgroundsStoreExists
				&& isBreedingLabStoreExists && 
				isCurrencyStoreExists && isLanguageResourcesStoreExists && isPlantStoreExists
				&& isFoodBricksStoreExists && isFishEggsStoreExists;
		
	}
	
	/**
	 * This method starts an asynchronous webfetch which looks for activities done by the
	 * neighbors. After the response from server, 
	 * it will load user game state and further action would be performed
	 */
	private void checkForNeighborActions(){

		String baseUrl;
		// The URL comes from "cleanFeedBaseUrl"; a missing value or any exception falls back to
		// the built-in default.
		try {
			ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
			baseUrl = TapFishUtil.strVal(responseObject
					.getCustomAttributesMap().get("cleanFeedBaseUrl"),
					"http://notifications.example/neighborAction");
		} catch (Exception e) {
			GapiLog.e("TapFishSplash", e);
			baseUrl = "http://notifications.example/neighborAction";
		}

		// Success passes the neighbor models on and failure passes null; both lead to
		// loadUserGameState, so the game starts either way.
		NeighborUtil.getResponse(GapiConfig.getInstance().udid,
				GapiConfig.getInstance().game, baseUrl,
				new NeighborActionInterface() {

					@Override
					public void onPostSuccess(String status) {
					}

					@Override
					public void onFailure() {
						loadUserGameState(null);

					}

					@Override
					public void onGetSuccess(NeighborModel[] model) {
						loadUserGameState(model);
					}
				});
	}
	
	/**
	 * Applies the neighbor actions, posts the game state, switches to the game
	 * (asking QA users for the time mode first) and acknowledges the neighbor actions
	 * @param models
	 */
	private void loadUserGameState(NeighborModel[] models) {
		// Neighbor actions are applied before the user is saved and the game state is posted.
		if (models != null) {
			parseNeighborActions(models);

			applyNeighborActions();

		}
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		if (TapFishActivity.getActivity().isInteropEnabled()) 
		{		
			// Periodic session checks start only with interop on.
			invokeSessionService();
		}
		UserManager.getInstance().updateUser(true);
		UserManager.getInstance().loadUser();
		// The state is posted after the user is saved and reloaded, so the post carries the
		// neighbor changes.
		TapFishUtil.postGameState(UserManager.getInstance().level, (int)UserManager.getInstance().gameXps, null);
		DialogManager.getInstance().onDestroy();
		// QA users choose a time mode first. "Local Time" sets mode 1 and "Server Time" mode 2,
		// and closing with neither also sets 2. The game opens on dismissal.
		if(resObj != null && resObj.isQAuser()){
			DialogManager.getInstance().show(
					"Select Time Mode",
					"", "Local Time", "Server Time", true, true,
					new DialogNotificationListener() {
						
						@Override
						public void onOk() {
							GameTimeUtil.getInstance().gameTimeMode = 1;
							
							TFPreferencesManager.getDefaultSharedPreferences().putInteger("QA_PLAY_MODE", 1);
							DialogManager.getInstance().hide();
						}
						
						@Override
						public void onDismiss() {
							if(!(DialogManager.getInstance().isOkPressed || DialogManager.getInstance().isCancelPressed)){
								GameTimeUtil.getInstance().gameTimeMode = 2;
								TFPreferencesManager.getDefaultSharedPreferences().putInteger("QA_PLAY_MODE", 2);
							}
							DialogManager.getInstance().hide();
							switchToGameActivity();						
						}
						
						@Override
						public void onCancel() {
							GameTimeUtil.getInstance().gameTimeMode = 2;
							
							TFPreferencesManager.getDefaultSharedPreferences().putInteger("QA_PLAY_MODE", 2);
							DialogManager.getInstance().hide();
							
						}
						
						@Override
						public void onClose() {
							
						}
					});

		}
		else{
		switchToGameActivity();
		}

		// The acknowledgement is sent right after, without waiting for the QA dialog or the game
		// switch.
		String ackUrl;
		try {
			ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
			// Comes from "cleanFeedAckUrl", with the same fallback rule as the neighbor fetch URL.
			ackUrl = TapFishUtil.strVal(responseObject
					.getCustomAttributesMap().get("cleanFeedAckUrl"),
					"http://notifications.example/ackNeighborAction");
		} catch (Exception e) {
			GapiLog.e("TapFishSplash", e);
			ackUrl = "http://notifications.example/ackNeighborAction";
		}

		NeighborUtil.acknowledgeNeighborActions(GapiConfig.getInstance().udid,
				GapiConfig.getInstance().game, ackUrl,
				new NeighborActionInterface() {

					@Override
					public void onPostSuccess(String status) {
					}

					@Override
					public void onFailure() {		
					}

					@Override
					public void onGetSuccess(NeighborModel[] model) {
					}
				});
	}
	/**
	 * Collects the most recent clean and feed times, the neighbors who cleaned, fed or revived,
	 * and the revived fishes per tank from the server's neighbor models
	 * @param models
	 */
	private void parseNeighborActions(NeighborModel[] models) {
		for (NeighborModel model : models) {
			// The latest clean and feed times are kept over all models. Example: A cleaned at 100,
			// and B cleaned at 200 and fed at 150, give clean 200 and feed 150; A and B are listed
			// as cleaners and B as feeder.
			mostRecentCleanTime = (model.getCleanTime() > mostRecentCleanTime) ? model.getCleanTime() : mostRecentCleanTime;
			if(model.getCleanTime() > 0){
				if(!SocialManager.getInstance().usersCleaned.contains(model.getUserName())){
					SocialManager.getInstance().usersCleaned.add(model.getUserName());
				}
			}
			
			mostRecentFeedTime = (model.getFeedTime() > mostRecentFeedTime) ? model.getFeedTime() : mostRecentFeedTime;
			if(model.getFeedTime() > 0){
				if(!SocialManager.getInstance().usersFeeded.contains(model.getUserName())){
					SocialManager.getInstance().usersFeeded.add(model.getUserName());
				}
			}
			
			// Revived fish ids are merged per tank without duplicates; a neighbor is listed as
			// reviver only when a tank has at least one fish.
			HashMap<String, ArrayList<Integer>> modelFishMap = model.getReviveDetail();
			Set<String> tankIds = modelFishMap.keySet();
			for(String tankId: tankIds){
				ArrayList<Integer> modelRevivedFishes = modelFishMap.get(tankId);
				if(modelRevivedFishes != null && modelRevivedFishes.size() > 0){
					ArrayList<Integer> neighborRevivedFishes = neighborReviveFishMap.get(tankId);
					if(neighborRevivedFishes == null){
						neighborRevivedFishes = new ArrayList<Integer>();
						neighborReviveFishMap.put(tankId, neighborRevivedFishes);
					}
					
					if(!SocialManager.getInstance().usersRevived.contains(model.getUserName()))
						SocialManager.getInstance().usersRevived.add(model.getUserName());
					
					for(Integer fishId: modelRevivedFishes){
						if(!neighborRevivedFishes.contains(fishId)){
							neighborRevivedFishes.add(fishId);
						}
					}
				}
			}
		}
	}
/***
 * This method applies the clean, feed and revive actions of the neighbors
 */
	private void applyNeighborActions() {
		TapFishDataHelper dbHelper = TapFishDataHelper.getInstance();
		// Revival is always requested, even with an empty map; feeding and cleaning use the latest
		// times only when above 0.
		dbHelper.reviveFishInTanks(neighborReviveFishMap);
		
		if(mostRecentFeedTime > 0){
			dbHelper.fedFishesInTanks(mostRecentFeedTime);
		}
		
		if(mostRecentCleanTime > 0){
			dbHelper.cleanTanks(mostRecentCleanTime);
		}
	}
	
	
}
