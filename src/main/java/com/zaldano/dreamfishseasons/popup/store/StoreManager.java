package com.zaldano.dreamfishseasons.popup.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.Toast;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import java.util.Collections;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.amazon.device.ads.AdSize;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdView;
import android.widget.BaseAdapter;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import java.util.Set;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloaderInterface;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import java.io.InputStream;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.store.StoreItemListener;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGifts;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGiftsDesc;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewTreeObserver;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.fish.MysteryFishHandler;
import com.zaldano.engine.common.ReStockTimedEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.Gravity;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import java.util.Comparator;

/**
 * Owns the store dialog and one reusable preview dialog, both built once in the constructor, and
 * moves between the store list, category list and item list, which share one window.
 *
 * Drives the store dialog through three levels: the store list, one store's categories, and one
 * category's items. myState holds the current level and visibilityOfDialog() moves back one level.
 *
 * Binds store and category list rows, drives the special-item glow and checks item textures. The
 * Mobclix listener callbacks here do nothing, and onOpenAllocationLoad always returns false.
 *
 * Hosts the store screens: a two-column category list, the item list for one category, and the
 * item preview dialog.
 *
 * Store panel controller. It lists stores two per row, fetches their thumbnails and handles the
 * download of a chosen item before passing the item on to the store listener.
 *
 * Store screen logic. Each row's icon layout is recorded in modelVewMap, keyed by its store item,
 * while rows are bound.
 */
public class StoreManager implements MobclixAdViewListener{
	/**
	 * Only onFinish does any work, so with equal duration and interval, e.g. (1000, 1000), it acts
	 * as a single delayed call about one second after start().
	 *
	 * Show Store Count Down Timer for Showing the User the navigation Menu
	 */
	private class ShowStoreCounter extends CountDownTimer{	
		public ShowStoreCounter(long millisInFuture, long countDownInterval) {
			// Passes both values straight to CountDownTimer; start() must be called on the created
			// instance for onFinish to ever run.
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs once when the countdown ends; goBtnClickListener hides the store first, so the
			// navigation message UI appears after the dialog has gone.
			TapFishUtil.showUserMessageNavigationUI();
		}

		/**
		 * Left empty because only the end of the countdown matters; with equal duration and
		 * interval at most one tick can occur anyway.
		 */
		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	
	/**
	 * Static gate for the bonus-gift info tap: itemRewardsInfoButtonClickListener acts only while
	 * it is false and sets it to true. Being static, it is shared by every StoreManager instance
	 * and every adapter.
	 */
	public static boolean isInfoOpen = false;

	// view objects.

	private View view = null;

	/**
	 * Dialog in the Transparent style that hosts the inflated store view; its key, cancel, dismiss
	 * and show listeners are attached in the constructor, and the dismiss listener sets this field
	 * back to null through destroyAllObjects.
	 */
	private Dialog storeDialog = null;

	/**
	 * Taken from the Activity's LAYOUT_INFLATER_SERVICE in the constructor and used once to
	 * inflate the store layout.
	 */
	private LayoutInflater layoutInflater = null;

	/**
	 * buyButton and previewButton are not looked up in the layout; PreviewButtonClickListner
	 * stores the tapped row's buttons here so that the preview cancel listener and
	 * TapFishpreviewZipListener can make them clickable again later.
	 */
	private Button buyButton = null;
	private Button backButton = null;
	/**
	 * Menu button that leaves the store for OptionMenuPopup; StoreAdapter hides it, while category
	 * and item adapters show it unless the activity is the folklore one or the list was opened as
	 * awarded.
	 */
	private Button menuButton = null;
	private Button closeButton = null;
	private Button previewButton = null;

	/**
	 * Title of the current level: the localized store title at the store list, the store name at
	 * its categories and the category name at its items.
	 */
	private TextView titleTextView = null;

	private TextView userMessageText = null;   

	private TextView advertisementText = null;

	/**
	 * storeLayout, categoryLayout and virtualItemLayout are three ListViews stacked in one layout;
	 * navigation methods make one of them visible and set the others GONE, and closeStoreManager
	 * sets all three GONE.
	 */
	private ListView storeLayout = null;

	private ListView categoryLayout = null;
	private ListView virtualItemLayout = null;

	/**
	 * Banner shown while a zip or preview download runs; its downloadText child carries the
	 * localized 'downloading' word and the item name.
	 */
	private LinearLayout downloadView = null;

	/**
	 * Last VirtualItemAdapter built, because every VirtualItemAdapter constructor assigns itself
	 * here; showVirtulItem reuses it to restore the item list and to take the title from its
	 * categoryName.
	 */
	private VirtualItemAdapter viStoredAdapter = null; 

	/**
	 * Receives onTouch with the chosen StoreVirtualItem once the item's files are ready; the
	 * constructor installs a TapFishStoreListener and destroyAllObjects clears it.
	 */
	private StoreListener storeListener = null;

	/**
	 * Index into stores of the store being browsed; set by the store row click, showItem,
	 * showStoreItemFromUSerMessage and showVirtulItem, and read by showCategoryView when it
	 * rebuilds that store's categories on the way back.
	 */
	private int currentStore = 0;

	/**
	 * Scratch copy of the user's level, refreshed from UserManager whenever a category or item row
	 * is bound and compared against unlock and item levels in the same bind.
	 */
	private int level = 1;

	// substates...
    /**
     * Navigation depth: 1 is the store list, 2 is inside a store, 3 is inside a category. show()
     * and hide() reset it to 1.
     *
	 * Starts at 1 and becomes 3 once an adapter is built for a multi-category store.
     */
	private int myState = 1; // to decide back behavior

	// Temporary strings...
	private String store_pannel_available1 = null;

	/**
	 * Localized labels read once by setStrings() through GapiConfig message ids; row binders
	 * concatenate them into texts such as the category count or the food brick duration.
	 */
	private String store_pannel_days1 = null;
	private String store_pannel_buy1 = null;
	private String store_pannel_coins1 = null;
	private String store_pannel_sell1 = null;
	private String store_pannel_downloading1 = null;
	private String store_pannel_use = null;
	private String store_pannel_last_for = null;

	/**
	 * Localized unit words for the adulthood time that getView(int) spells out for fish eggs, the
	 * singular form being used when a count is exactly 1.
	 */
	private String fishAdultText = null; 
	private String fishHour = null;
	private String fishHours = null;
	private String fishDay = null;
	private String fishDays = null;

	/**
	 * Name of the store being browsed; showCategoryView restores it as the title when stepping
	 * back from items to categories. Store row clicks and showItem set it, and every category row
	 * bind overwrites it with that category's store name.
	 */
	private String previousStoreName = null;
	/**
	 * Full-size bitmap loaded uncached for the preview dialog; the preview cancel listener
	 * unregisters it from TextureManager unless it belongs to the current background item, and
	 * destroyAllObjects unregisters it as well.
	 */
	private Bitmap previewBitmap = null;
	/**
	 * Reused for every background preview; built once in the constructor with the preview style
	 * and shown either directly by PreviewButtonClickListner or after Gapi supplies the item's
	 * path.
	 */
	private Dialog previewdialog = null;
	private ImageView previewImage = null;

	/**
	 * Full store list passed to the constructor; indices into it are the store ids used by
	 * showItem, showStoreItem and currentStore, while StoreAdapter may list a filtered copy of it.
	 */
	private ArrayList<StoreModel> stores = null;

	/**
	 * Banner ad view and its container, created by setupAmazonAdView and placed in the store
	 * layout through StoreUIUtils.
	 */
	private AdLayout amazonAdView = null;
	private LinearLayout amazonAdViewLayout = null;

	/**
	 * Set by showItem when the store opens straight at an item list, and
	 * showingCategoryFromUserMsg by showStoreItemFromUSerMessage when it opens at one store;
	 * visibilityOfDialog then closes the store on back instead of climbing to the store list. Only
	 * the public setters clear them.
	 */
	private boolean showingFromUserMsg = false;
	private boolean showingCategoryFromUserMsg = false;
	/**
	 * Visible id of the item row to select after showItem builds its list; -1 means no scroll
	 * target. The five-argument showItem sets it when asked, and showItem sets it while the
	 * tutorial is incomplete.
	 */
	private int itemIdToScrollTo = -1;
	/**
	 * Item whose preview is open; the preview cancel listener compares it with BackgroundManager's
	 * current background item to decide whether the preview bitmap may be unregistered.
	 */
	private StoreVirtualItem previewItem = null;

	/**
	 * Texture names of the glow animation frames; they are added the first time a special-item row
	 * glows and reused for later rows.
	 */
	private ArrayList<String> glowFrames = new ArrayList<String>();
	/**
	 * Drawable returned when the glow starts, kept so that a later bind can stop it and drop the
	 * reference.
	 */
	private AnimationDrawable specialItemStoreGlow = null;

	/**
	 * Gate shared by buy, use and preview taps: a tap does nothing while it is true. It is set
	 * back to false when the currency check fails, a connection error is dismissed, the preview is
	 * cancelled or its textures are missing, and by destroyAllObjects.
	 */
	private boolean isClicked = false;
	/**
	 * Public flag read at the end of showStoreItemFromUSerMessage; when it is false the menu
	 * button is hidden there, whatever the adapters set.
	 */
	public boolean isVisible = true;

	/**
	 * Consumes the menu and search keys while the preview is up so they do not act on the screen
	 * behind it; every other key, back included, returns false and gets the dialog's default
	 * handling, which cancels it on back.
	 */
	private DialogInterface.OnKeyListener previewKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
				return true;
			} 
			return false;
		} 
	};

	/**
	 * Constructor
	 * @param stores- List of StoreModel. 
	 */
	public StoreManager(ArrayList<StoreModel> stores){
		// BaseActivity.getContext() must be an Activity here, since it is cast to one for the
		// inflater and the root view; the constructor builds both dialogs and all view references
		// once.
		this.stores = stores;
		// The preview dialog is created first and wired to the cancel, click and key listeners
		// declared as fields; Java runs every field initializer before the constructor body, so
		// those listeners already exist at this point.
		previewdialog = new Dialog(BaseActivity.getContext(), R.style.preview);
		previewdialog.setContentView(R.layout.preview);
		previewImage = (ImageView) previewdialog.findViewById(R.id.ImageView01);
		previewdialog.setOnCancelListener(previewDialogCancelListener);
		previewImage.setOnClickListener(previewClickListener);
		previewdialog.setOnKeyListener(previewKeyListener);

		layoutInflater = (LayoutInflater) ((Activity)BaseActivity.getContext())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the store layout with the game view lookup as its root argument; the result is
		// what the store dialog later shows through setContentView.
		view = layoutInflater.inflate(R.layout.store,
				(ViewGroup) ((Activity)BaseActivity.getContext())
				.findViewById(R.layout.game));
		// Raises the title above its siblings so the stacked list views drawn in the same parent
		// do not cover it.
		view.findViewById(R.id.TitleTextView).bringToFront();

		//scaling layout according to screen resolution				
		ViewFactory.getInstance().scaleView(view);

		// Buttons and texts are looked up once here and kept in fields; destroyAllObjects nulls
		// them all, and most later uses are guarded by null checks for that reason.
		backButton = (Button) view.findViewById(R.id.storeBackButton);
		menuButton = (Button) view.findViewById(R.id.storeMenuButton);
		closeButton = (Button) view.findViewById(R.id.store_closeBtn);

		titleTextView = (TextView) view.findViewById(R.id.TitleTextView);
		advertisementText = (TextView) view.findViewById(R.id.TextView02);

		userMessageText = (TextView) view.findViewById(R.id.usermessagetext);

		storeLayout = (ListView) view.findViewById(R.id.storeItemsListView);
		categoryLayout = (ListView) view.findViewById(R.id.categoryListView);
		virtualItemLayout = (ListView) view.findViewById(R.id.virtualItemListView);

		// The download banner is hidden until a download starts; its text is scaled by the
		// smallest screen scaling factor so it fits on small screens.
		downloadView = (LinearLayout) view.findViewById(R.id.DownloadView);
		TextView downloadingText = (TextView) downloadView.findViewById(R.id.downloadText);
		float size = downloadingText.getTextSize();
		// The stored size is multiplied by the smallest scaling factor, e.g. a factor of 0.75
		// turns 20 into 15 before it is set back.
		size = (float)(size*ViewFactory.getInstance().getMinScalingFactor());
		downloadingText.setTextSize(size);
		
		// Each GameUIManager call applies the game's typeface style 0 to the title, user message
		// and advertisement texts.
		new GameUIManager().setTypeFace(titleTextView, 0);
		new GameUIManager().setTypeFace(userMessageText, 0);
		new GameUIManager().setTypeFace(advertisementText, 0);
		
		// Back and menu buttons get the same pressed-state background that item rows use for their
		// buy buttons.
		new GameUIManager().setStandardButton(backButton, R.layout.virtualitem_button_pressed);
		new GameUIManager().setStandardButton(menuButton, R.layout.virtualitem_button_pressed);
		
		// The three buttons route to back navigation, the option menu and a full close of the
		// store.
		backButton.setOnClickListener(backButtonListener);
		menuButton.setOnClickListener(menuButtonListener);
		closeButton.setOnClickListener(closeBtnClickListener);

		// The Transparent style lets the store view define its own background; the view inflated
		// above becomes the dialog's only content.
		storeDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		storeDialog.setContentView(view);

		// onKeyListener returns true for every key, so the dialog's own cancel-on-back never runs;
		// leaving happens through visibilityOfDialog, which calls hide() when the top level is
		// reached.
		storeDialog.setOnKeyListener(onKeyListener);
		storeDialog.setOnCancelListener(onCancelistener);
		// cancel() from hide() leads to this dismiss listener, so every close path through hide()
		// re-enables game operations and clears the fields.
		storeDialog.setOnDismissListener(onStoreManagerDismiss);
		storeDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				// Logs a StoreManagerShown action to the tutorial each time the dialog appears, so
				// a running tutorial can advance on it.
				TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.StoreManagerShown, null);
			}
		});
		titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));

		// Must run before any adapter binds rows, since row texts concatenate these labels and
		// would read 'null' while they are unset.
		setStrings();

		// Localized adulthood and time-unit words, read by getView(int) when it formats a fish
		// egg's time to adulthood.
		fishAdultText = GapiConfig.getInstance().getMsgById("grows_in"); 
		fishDay = GapiConfig.getInstance().getMsgById("day");
		fishDays = GapiConfig.getInstance().getMsgById("days");
		fishHour = GapiConfig.getInstance().getMsgById("hour");
		fishHours = GapiConfig.getInstance().getMsgById("hours");

		
		// A default listener is installed here; callers may swap it through setStoreListener
		// before an item is chosen.
		setStoreListener(new TapFishStoreListener());
		// Initial button state: back visible and menu hidden, matching the store list that show()
		// opens with.
		backButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.INVISIBLE);		
		// Created last; the populate methods clear it and every row binder writes into it, so no
		// rows may be bound before this point.
		modelVewMap = new HashMap<IStoreModel, View>();
	}

	/**
	 * @return View, parent view of the store layout.
	 */
	public View getParentView(){
		// Returns the root RelativeLayout of the store view, or null once destroyAllObjects has
		// cleared view; closeStoreManager relies on that null before unbinding drawables.
		if(view!=null)
			return view.findViewById(R.id.RelativeLayoutP);
		else
			return null;
	}
	/**
	 * Maps each bound store, category or item model to the cell or icon layout that shows it;
	 * cleared on each store or category repopulate and set to null by destroyAllObjects, which the
	 * holder-based item getView checks before writing.
	 */
	public HashMap<IStoreModel, View> modelVewMap = null;

	DialogInterface.OnCancelListener previewDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// When the previewed item is the background BackgroundManager reports as current, its
			// bitmap stays registered and only previewItem is cleared; any other preview bitmap is
			// unregistered from TextureManager.
			BackgroundManager backgroundManager = new BackgroundManager();
			StoreVirtualItem backgroundItem = backgroundManager.getBackgroundVirtualItem();
			if(previewItem!=null && backgroundItem!=null && backgroundItem.getVisible_id() == previewItem.getVisible_id())
				previewItem = null;
			else
				TextureManager.getInstance().unRegisterBitmap(previewBitmap);
			// Dropping the bitmap and resetting isClicked lets the next preview or buy tap
			// through.
			previewBitmap = null;
			isClicked = false;
			// The list, overlay and both stored buttons are unlocked again, undoing what
			// PreviewButtonClickListner locked when the preview was requested.
			if(virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			TransparentDialog.getInstance().hide();
			if(previewButton != null)
				previewButton.setClickable(true);
			if(buyButton != null)
				buyButton.setClickable(true);
			// Restores the preview image's clickability, which previewClickListener removed when
			// the image was tapped.
			if(previewImage != null)
				previewImage.setClickable(true);
		}
	};

	/**
	 * Asks AdsManager to set up the store promo banner inside the store view; every path that
	 * shows storeDialog calls this first.
	 */
	private void setupDfAds(){
		AdsManager.getInstance().setupAllAds(view, TapFishConstant.PromoBannerType.StorePromoBanner);
	}

	private void populateStoreLayout(final ArrayList<StoreModel> stores)
	{
		// Clearing before building the new StoreAdapter keeps entries of the previous list's rows
		// out of the shared map; creating the adapter also queues a thumbnail download for every
		// store.
		modelVewMap.clear();
		final StoreAdapter storeAdapter = new StoreAdapter(stores);
		storeLayout.setAdapter(storeAdapter);
		storeLayout.setVisibility(View.VISIBLE);
	}

	private void populateCategoryLayout(StoreModel store){
		// Same clearing as for the store list; CategoryAdapter's constructor filters the store's
		// categories and starts their thumbnail downloads before the list is shown.
		modelVewMap.clear();
		final CategoryAdapter categoryAdapter=new CategoryAdapter(store);
		categoryLayout.setAdapter(categoryAdapter);
		categoryLayout.setVisibility(View.VISIBLE);
	}

	private void setStrings(){
		// Each label is fetched from GapiConfig by message id; the 'days' text is read here as
		// well as in the constructor, into a different field.
		store_pannel_available1 = GapiConfig.getInstance().getMsgById("available");
		store_pannel_days1 = GapiConfig.getInstance().getMsgById("days");
		store_pannel_buy1 = GapiConfig.getInstance().getMsgById("buy");
		store_pannel_coins1 = GapiConfig.getInstance().getMsgById("coins");
		store_pannel_sell1 = GapiConfig.getInstance().getMsgById("store_pannel_sell");
		store_pannel_downloading1 = GapiConfig.getInstance().getMsgById("downloading");
		store_pannel_use = GapiConfig.getInstance().getMsgById("use");
		store_pannel_last_for = GapiConfig.getInstance().getMsgById("foodbrick_last_for");
	}

	/**
	 * Returns from a store's categories to the store list: the other lists are hidden, the store
	 * adapter and title are rebuilt and myState drops by one, from 2 to 1.
	 */
	private void showStoreView()
	{
		// The folklore activity has no back or menu button on the store list; everywhere else both
		// are shown.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			setBackButtonVisibility(false);
			setMenuButtonVisibility(false);
		}
		else
		{
			setBackButtonVisibility(true);  
			setMenuButtonVisibility(true);
		}
		if(categoryLayout!=null)
			categoryLayout.setVisibility(View.GONE);
		if(virtualItemLayout!=null)
			virtualItemLayout.setVisibility(View.GONE);
		if(storeLayout!=null)
		{
			storeLayout.setVisibility(View.VISIBLE);
			// Repopulating builds a new StoreAdapter, which queues thumbnail downloads for all
			// stores again.
			populateStoreLayout(stores);
		}
		if(titleTextView!=null)
			titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));
		// Only reached from visibilityOfDialog with myState 2, so this lands on the store list
		// level.
		myState--;
	}

	/**
	 * Maps true to VISIBLE and false to INVISIBLE, so the hidden button keeps its space; does
	 * nothing once destroyAllObjects has nulled the button.
	 */
	public void setBackButtonVisibility(boolean isVisible)
	{
		if(backButton != null)
			if(isVisible)
				backButton.setVisibility(View.VISIBLE);
			else
				backButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same mapping as setBackButtonVisibility, applied to the menu button.
	 */
	public void setMenuButtonVisibility(boolean isVisible)
	{
		if(menuButton != null)
			if(isVisible)
				menuButton.setVisibility(View.VISIBLE);
			else
				menuButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Goes back from an item list to its store's categories: showStoreItem1 rebuilds the view for
	 * currentStore without touching myState, then this lowers myState from 3 to 2. For a
	 * single-category store showStoreItem1 shows that item list again.
	 */
	private void showCategoryView()
	{
		// In the folklore activity back is shown and menu hidden; elsewhere only the menu button
		// is set visible and back keeps its current state.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			setBackButtonVisibility(true); 
			setMenuButtonVisibility(false);
		}
		else
			setMenuButtonVisibility(true);

		if(virtualItemLayout != null)
			virtualItemLayout.setVisibility(View.GONE);

		if(categoryLayout != null)
			categoryLayout.setVisibility(View.VISIBLE);

		// Rebuilds from currentStore, which visibilityOfDialog may have just switched to the fish
		// egg store.
		showStoreItem1(currentStore);

		// showStoreItem1 already set a title; previousStoreName overrides it when known.
		if(titleTextView != null && previousStoreName != null)
			titleTextView.setText(previousStoreName);
		myState--;
	}

	DialogInterface.OnDismissListener onStoreManagerDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Re-enables what the store blocked: neighbor operations while SocialManager reports a
			// neighbor showing, otherwise all operations of the game activity if one exists.
			if (SocialManager.getInstance().neighborShowing){
				SocialManager.getInstance().EnableNeighborOperations();
			}
			else {
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().EnableAllOperations();							
			}
			// Back is made visible again before the fields are cleared below.
			if (backButton!=null) {
				backButton.setVisibility(View.VISIBLE);
			}
			// After this every view field, both dialogs and the listener are null, so later show
			// calls find no dialog to display.
			destroyAllObjects();
		}
	};
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the release of the back key navigates; its press and every other key are still
			// consumed by the true returned below, without any effect.
			if((keyCode==KeyEvent.KEYCODE_BACK&& event.getAction()==KeyEvent.ACTION_UP))
			{
				// If StoreController marks the item view as showing, the flag is cleared and the
				// activity's default store button toggled off before stepping back one level.
				if(StoreController.getInstance().viShowing){
					StoreController.getInstance().viShowing = false;
					if(TapFishBaseActivity.getActivity() != null)
						TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
				}
				visibilityOfDialog();
			}
			return true;
		}
	};

	DialogInterface.OnCancelListener onCancelistener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs on every cancel, including the one inside hide(): hides the blocking overlay
			// and asks Gapi to cancel thumbnail fetches still in progress.
			TransparentDialog.getInstance().hide();
			clearAllHashMaps();
			Gapi.getInstance().cancelFetchThumbnail();
		}
	};

	DialogNotification unableToConnectListener = new DialogNotification() {

		@Override
		public void onOk() {
			// Both buttons of the error dialog only hide it; the cleanup happens in onDismiss.
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			// Dismissing the error dialog hides the download banner and unlocks the list and the
			// isClicked gate, so the user can tap the item again.
			if(downloadView != null)
				downloadView.setVisibility(View.GONE);
			if(virtualItemLayout != null)
			{
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			isClicked = false;
		}
	};

	View.OnClickListener backButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same path as the back key's release: clear viShowing if it is set, toggle the
			// default store button off, then step back one level.
			if(StoreController.getInstance().viShowing){
				StoreController.getInstance().viShowing = false;
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
			}	
			visibilityOfDialog();
		}
	};

	View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The close button clears the current ad name and then tears the whole store down
			// through closeStoreManager.
			AdsManager.getInstance().setCurrentAdName(null);
			closeStoreManager();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The image is made unclickable first so a second tap does nothing until
			// previewDialogCancelListener, run by cancel(), restores it.
			v.setClickable(false);
			if(previewdialog != null)
				previewdialog.cancel();
		}
	};
	
	View.OnClickListener menuButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaves the store for the option menu: the game state is set to pointer selected, all
			// three lists are hidden and the dialog is hidden.
			if(TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			if(storeLayout!=null)
				storeLayout.setVisibility(View.GONE);
			if(categoryLayout!= null)
				categoryLayout.setVisibility(View.GONE);
			if(virtualItemLayout!=null)
				virtualItemLayout.setVisibility(View.GONE);
			hide();
			// viShowing is cleared and the default store button toggled off, as on the back paths.
			if(StoreController.getInstance().viShowing){
				StoreController.getInstance().viShowing = false;
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
			}
			if(TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			// OptionMenuPopup is shown before the fields are cleared; the dismiss listener that
			// hide() leads to clears them as well.
			OptionMenuPopup.getInstance().show();
			destroyAllObjects();
		}
	};

	View.OnClickListener goBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the store and starts a one-second ShowStoreCounter, whose onFinish shows the
			// navigation message UI.
			hide();
			// show the user message navigation UI after a short delay
			new ShowStoreCounter(1000, 1000).start();			
		}
	};

	DialogNotification imageNotFoundNotification = new DialogNotification() {

		@Override
		public void onOk() {
			// Used when an item's images are missing; either button closes the whole store and
			// then the message.
			closeStoreManager();
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			closeStoreManager();
			DialogManager.getInstance().hide();
		}
	};

    /*
     * call to show appropriate store view
     */
    private void visibilityOfDialog() {

        // Cancels thumbnail and item-path requests started for the level being left, and resets
        // the game state to pointer selected, before any view changes.
        Gapi.getInstance().cancelFetchThumbnail();
        Gapi.getInstance().cancelStoreItemPath();

        if(TapFishBaseActivity.getActivity()!=null){
            TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
        }

        // myState chooses the step back: 1 hides the store and shows the option menu, 2 returns to
        // the store list, 3 returns to the category list, and any other value only hides the
        // store.
        switch (myState) {
            case 1:
                hide();
                OptionMenuPopup.getInstance().show();
                break;
            //set view to store view
            case 2:
                // At level 2 the store closes instead of returning to the store list when an item
                // list of the fish egg store was entered from a fish egg outside the folklore
                // activity, or when the store was opened from a user message.
                boolean isFishEgg = (StoreController.getInstance().visitingFishEgg  == "VISITING_FISH_FROM_FISH_EGGS" && currentStore == StoreController.getInstance().fishEggId);
                if((isFishEgg && !TapFishBaseActivity.getContext().getClass()
                        .getName().equals(TapFishFolkloreActivity.class.getName())) || (showingFromUserMsg || showingCategoryFromUserMsg)){
                    hide();
                    OptionMenuPopup.getInstance().show();
                }else{
                    showStoreView();
                }
                break;
            //set view to category view
            case 3:
                // An item list opened by showItem has no category list behind it, so back hides
                // the store.
                if(showingFromUserMsg){
                    hide();
                }else{
                    // With store 0 during a fish egg visit, currentStore is moved to the fish egg
                    // store's index before its categories are rebuilt.
                    if (currentStore == 0 && StoreController.getInstance().visitingFishEgg.equals("VISITING_FISH_FROM_FISH_EGGS")) {
                        currentStore = getFishStoreId();
                    }

                    showCategoryView();
                }
                break;
            //hide dialog
            default:
                if (TapFishBaseActivity.getActivity() != null) {
                    TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
                }
                hide();
                break;
        }
    }

    /**
     * Returns position - 1 of the category item whose visible id, as text, equals sId, or 0 when
     * none matches; the items are sorted by id first, so among duplicates the first in id order
     * wins. E.g. an item with visible id 12 at position 3 yields 2 for sId '12'.
     */
    public int getNewItemId(StoreCategoryModel category, String sId) {
        ArrayList<StoreVirtualItem> tempList = new ArrayList<StoreVirtualItem>((java.util.Collection) category.items.values());
        Collections.sort(tempList, new TapFishUtil.VirtualItemArrayByIdSorter());

        StoreVirtualItem item = null;
        for (int i = 0; i < tempList.size(); i++) {
            item = tempList.get(i);
            if (item != null) {
                if (sId.equals(item.getVisible_id() + "")) {
                    return (item.position - 1);
                }
            }
        }

        return 0;
    }

    public void setCurrentStore(int currentStore) {
        this.currentStore = currentStore;
    }

    /**
     * Linear search of stores for a visible id equal to num ignoring case; returns that index, or
     * -1 when stores is null or nothing matches. Null entries are skipped.
     */
    public int getNewStoreId(String num) {
        if (stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                StoreModel smodel = null;
                if ((stores.get(i) != null)) {
                    smodel = stores.get(i);
                    if (smodel.visible_id.equalsIgnoreCase(num)) return i;
                }
            }
        }
        return -1;
    }

    /**
     * Scans the store's category map for a category whose visible id equals cat ignoring case and
     * returns that entry's key parsed as an int; returns -1 for a null store or no match. A
     * non-numeric key makes parseInt throw NumberFormatException.
     */
    public int getNewCategoryId(StoreModel sModel, String cat) {
        if (sModel != null) {
            for (String catId : sModel.categoryList.keySet()) {
                StoreCategoryModel category = sModel.categoryList.get(catId);
                if (category.visible_id.equalsIgnoreCase(cat)) {
                    return Integer.parseInt(catId.toString());
                }
            }
        }

        return -1;
    }

    /**
     * @param storeId The index of a store.
     * @param categoryId The id of a category (in the context of a store).
     * @return A StoreCategoryModel.
     */
    public StoreCategoryModel getStoreCategoryModel(int storeId, int categoryId) {
        // Category keys are strings, so the int id is turned into text; storeId must be a valid
        // index into stores, and the result is null when the category key is absent.
        return (stores.get(storeId)).categoryList.get(categoryId + "");
    }

    public void showItem(int store, int category, int item, boolean scrollToItem, boolean fromVI) {
        // The item id becomes the scroll target only when asked; the four-argument showItem then
        // does all the work.
        if (scrollToItem) {
            itemIdToScrollTo = item;
        }
        showItem(store, category, item, fromVI);
    }

    /**
     * Show item (virtual item) of store and a certain category.
     *
     * @param store The index of a store.
     * @param category The id of a category (in the context of a store).
     * @param item The id of a virtual item.
     */
    public void showItem(int store, int category, int item, boolean fromVI) {
        // Back is hidden because this item list is entered directly; visibilityOfDialog closes the
        // store from it through showingFromUserMsg.
        if(backButton != null){
            backButton.setVisibility(View.INVISIBLE );
        }

        // store of -1, as getNewStoreId returns for an unknown id, skips everything and ends in
        // the 'not available' toast.
        if (store != -1) {
            showingFromUserMsg = true;

            // category here is a category's visible id; it is mapped to the numeric map key, and
            // -1 leads to the 'not loaded correctly' toast.
            int categoryId = getNewCategoryId(stores.get(store), category + "");
            if (categoryId != -1) {
                if(storeLayout != null){
                    storeLayout.setVisibility(View.GONE);
                }
                if (categoryLayout != null) {
                    categoryLayout.setVisibility(View.GONE);
                }
                if (virtualItemLayout != null) {
                    virtualItemLayout.setVisibility(View.GONE);
                }

                StoreCategoryModel scm = stores.get(store).categoryList.get(categoryId + "");
                if (scm != null) {
                    currentStore = store;
                    // myState rises by two, from 1 at the store list to 3 at the item level; the
                    // adapter built below also forces 3 when the store has more than one category.
                    myState += 2;

                    scm = stores.get(store).categoryList.get(categoryId + "");

                    if(titleTextView != null){
                        titleTextView.setText(scm.getName());
                    }

                    // Remembered so that back from this item list, when allowed, restores the
                    // store name as title.
                    previousStoreName = stores.get(store).getName();

                    if(virtualItemLayout != null){
                        // fromVI becomes the adapter's isAwarded flag, which hides the menu button
                        // when true; the store's category count decides whether the adapter forces
                        // myState to 3.
                        VirtualItemAdapter tAd = new VirtualItemAdapter(scm, fromVI, stores.get(store).categoryList.size());
                        virtualItemLayout.setAdapter(tAd);
                        virtualItemLayout.setVisibility(View.VISIBLE);

                        // tAd.items holds only the items that passed the adapter's level and
                        // visibility filters, so the searches below work in row positions of that
                        // filtered list.
                        ArrayList<IStoreItemModel> list = tAd.items;

                        //To scroll to a particular item in the virtual item layout
                        if (itemIdToScrollTo != -1) {
                            // Finds the row whose item has the target visible id; the parameter
                            // store is reused to hold that row index, so the last matching row
                            // wins and setSelection uses it below.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getVisible_id() == itemIdToScrollTo) {
                                    store = i;
                                }
                            }
                        }

                        // While the tutorial is incomplete the requested item is targeted whether
                        // or not scrolling was asked, so the tutorial's item row is selected.
                        if(!TutorialController.getInstance().isTutorialComplete()){
                            itemIdToScrollTo = item;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getVisible_id() == itemIdToScrollTo) {
                                    store = i;
                                }
                            }
                        }

                        if(virtualItemLayout != null){
                            virtualItemLayout.setSelection(store);
                        }
                    }

                    // The dialog is shown only if it is not already showing, after the ads are set
                    // up; an already open store just swaps its content.
                    if (storeDialog != null && !storeDialog.isShowing()) {
                        setupDfAds();
                        storeDialog.show();
                        populateAdsAndUserMessages();
                    }
                }
            } else {
                Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(BaseActivity.getContext(), "Sorry Item not available yet!", Toast.LENGTH_SHORT).show();
        }

        // In the folklore activity the menu button ends hidden whatever the adapter set.
        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Opens one store by index: a single-category store goes straight to its item list, otherwise
     * to its category list, and myState goes up by one either way. An index at or past the end
     * shows the reload toast.
     */
    public void showStoreItem(int store) {
        if (store < stores.size()) {
            if(storeLayout != null){
                storeLayout.setVisibility(View.GONE);
            }
            if(categoryLayout != null){
                categoryLayout.setVisibility(View.GONE);
            }
            if(virtualItemLayout != null){
                virtualItemLayout.setVisibility(View.GONE);
            }

            if (stores.get(store).categoryList != null) {
                // With one category the first and only map entry is taken; the loop breaks at once
                // after reading it.
                if (stores.get(store).categoryList.size() == 1) {
                    myState++;
                    StoreCategoryModel scm = null;
                    for (String catId : stores.get(store).categoryList.keySet()) {
                        scm = stores.get(store).categoryList.get(catId);
                        break;
                    }

                    if(titleTextView != null){
                        titleTextView.setText(scm.getName());
                    }
                    if(virtualItemLayout != null){
                        // A category count of 1 keeps the adapter from forcing myState to 3, so
                        // back from this list goes to the store list at level 2.
                        virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                        virtualItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    myState++;
                    if(titleTextView != null){
                        titleTextView.setText(stores.get(store).getName());
                    }
                    if (categoryLayout != null) {
                        // populateCategoryLayout clears the shared map and builds a
                        // CategoryAdapter, which filters the categories and queues their
                        // thumbnails.
                        populateCategoryLayout(stores.get(store));
                        categoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Shows the dialog with ads when it is not yet on screen; from a store row tap it
            // already is.
            if (storeDialog != null && !storeDialog.isShowing()) {
                setupDfAds();
                storeDialog.show();
                populateAdsAndUserMessages();
            }
        } else {
            Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
        }
        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Variant used when a user message opens a store: it sets showingCategoryFromUserMsg so back
     * closes the store, records currentStore, and otherwise follows showStoreItem's
     * single-category and multi-category paths.
     */
    public void showStoreItemFromUSerMessage(int store) {
        if (store != -1) {
            showingCategoryFromUserMsg = true;
            if (store < stores.size()) {
                if (storeLayout != null) {
                    storeLayout.setVisibility(View.GONE);
                }
                if (categoryLayout != null) {
                    categoryLayout.setVisibility(View.GONE);
                }
                if (virtualItemLayout != null) {
                    virtualItemLayout.setVisibility(View.GONE);
                }

                if (stores.get(store).categoryList != null) {
                    // currentStore is set only when the store has a category map, so a later back
                    // step rebuilds this store.
                    currentStore = store;
                    if (stores.get(store).categoryList.size() == 1) {
                        myState++;
                        StoreCategoryModel scm = null;
                        for (String catId : stores.get(store).categoryList.keySet()) {
                            scm = stores.get(store).categoryList.get(catId);
                            break;
                        }

                        if (titleTextView != null) {
                            titleTextView.setText(scm.getName());
                        }
                        if (virtualItemLayout != null) {
                            virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                            virtualItemLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        myState++;
                        if (titleTextView != null) {
                            titleTextView.setText(stores.get(store).getName());
                        }
                        if (categoryLayout != null) {
                            populateCategoryLayout(stores.get(store));
                            categoryLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if (storeDialog != null && !storeDialog.isShowing()) {
                        setupDfAds();
                        storeDialog.show();
                        populateAdsAndUserMessages();
                    }
                }
            } else {
                // An index past the end restores the back button that a caller may have hidden,
                // then shows the reload toast.
                if(backButton != null){
                    backButton.setVisibility(View.VISIBLE);
                }

                Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_SHORT).show();
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            Toast.makeText(BaseActivity.getContext(), "Sorry item not available yet!", Toast.LENGTH_SHORT).show();
        }

        // isVisible false forces the menu button hidden regardless of what the adapters set.
        if(!isVisible){
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the view for store without changing myState or showing the dialog; showCategoryView
     * uses it when stepping back to the category list.
     */
    public void showStoreItem1(int store) {
        if (store < stores.size()) {

            if (storeLayout != null) {
                storeLayout.setVisibility(View.GONE);
            }
            if (categoryLayout != null) {
                categoryLayout.setVisibility(View.GONE);
            }
            if (virtualItemLayout != null) {
                virtualItemLayout.setVisibility(View.GONE);
            }

            if (stores.get(store).categoryList != null) {
                if (stores.get(store).categoryList.size() == 1) {
                    StoreCategoryModel scm = null;
                    for (String catId : stores.get(store).categoryList.keySet()) {
                        scm = stores.get(store).categoryList.get(catId);
                        break;
                    }

                    if (titleTextView != null) {
                        titleTextView.setText(scm.getName());
                    }
                    if (virtualItemLayout != null) {
                        // The count of 1 passed here keeps myState as showCategoryView sets it.
                        virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                        virtualItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (titleTextView != null) {
                        titleTextView.setText(stores.get(store).getName());
                    }
                    if (categoryLayout != null) {
                        populateCategoryLayout(stores.get(store));
                        categoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
        }
        if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        // Inside the folklore activity the store list has neither a back nor a menu button.
        if(TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setBackButtonVisibility(false);
            setMenuButtonVisibility(false);
        }

        if (virtualItemLayout != null) {
            // Unlocks the item list in case an earlier tap left it unclickable.
            virtualItemLayout.setClickable(true);
        }

        if (storeLayout != null) {
            // Populating before the dialog appears gives the first frame its rows and starts the
            // thumbnail downloads early.
            populateStoreLayout(stores); //populate store layout before showing.
        }
        // Opening at the store list resets the navigation level, so back from here hides the
        // store.
        myState = 1;

        if(titleTextView != null){
            titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));
        }

        if(storeLayout != null){
            storeLayout.setVisibility(View.VISIBLE);
        }

        if(categoryLayout != null){
            categoryLayout.setVisibility(View.GONE);
        }

        if(virtualItemLayout != null){
            virtualItemLayout.setVisibility(View.GONE);
        }

        if (storeDialog != null && !storeDialog.isShowing()) {
            setupDfAds();
            storeDialog.show();
        }

        // Marks a normal store visit, which the fish egg checks in visibilityOfDialog compare
        // against, and clears viShowing.
        StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_STORE";
        StoreController.getInstance().viShowing = false;
    }

    /**
     * Shows the virtual item view of the fish store.
     */
    public void showVirtulItem(int lastSelectedListItemIndex) {
        // Reopens the fish egg item list at a remembered row: viStoredAdapter is reused if one
        // exists, otherwise one is built from StoreController's category model with a category
        // count of 1.
        if (virtualItemLayout != null) {
            virtualItemLayout.setClickable(true);
            if (viStoredAdapter != null) {
                virtualItemLayout.setAdapter(viStoredAdapter);
                virtualItemLayout.setSelection(lastSelectedListItemIndex);
            } else {
                viStoredAdapter = new VirtualItemAdapter(StoreController.getInstance().getCategoryModel(), false, 1);
                virtualItemLayout.setAdapter(viStoredAdapter);
                virtualItemLayout.setSelection(lastSelectedListItemIndex);
            }
        }
        // Forced to the item level and the fish egg store, so back leads to that store's
        // categories.
        myState = 3;
        currentStore = getFishStoreId();
        if(storeLayout != null){
            storeLayout.setVisibility(View.GONE);
        }
        if(categoryLayout != null){
            categoryLayout.setVisibility(View.GONE);
        }
        if(virtualItemLayout != null){
            virtualItemLayout.setVisibility(View.VISIBLE);
        }

        // Ads are set up only when the dialog has to be shown; an open store just changes content.
        if (storeDialog != null && !storeDialog.isShowing()) {
            setupDfAds();
            storeDialog.show();
        }

        // Any VirtualItemAdapter constructor stores itself in viStoredAdapter, so the title comes
        // from the last adapter built.
        titleTextView.setText(viStoredAdapter.categoryName);

        // The visit is marked as a normal one again after the reopen.
        StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_STORE";

        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Retrieves the StoreListener.
     *
     * @return the current StoreListener
     */
    public StoreListener getStoreListener() {
        return storeListener;
    }

    /**
     * Sets a StoreListener.
     */
    public void setStoreListener(StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    public void setPosition(int x, int y, int width, int height) {
    }

    /**
     * Hides the dialog.
     */
    public void hide() {
        // Cancelling runs onCancelistener and then the dismiss listener, which re-enables game
        // operations and clears the fields; a dialog that is not showing is left alone.
        if (storeDialog != null && storeDialog.isShowing()) {
            storeDialog.cancel();
        }
        AdsManager.getInstance().setCurrentAdName(null);

        // Resetting the level here means the next show starts at the store list.
        myState = 1;

        if (virtualItemLayout != null) {
            virtualItemLayout.setClickable(true);
        }
        // The overlay is hidden even if the dialog was not showing, and StoreController's time
        // offset is reset to zero.
        TransparentDialog.getInstance().hide();
        StoreController.getInstance().differenceFromStandardTime = 0L;
    }

    public synchronized void clearAllHashMaps() {
    }

    /**
     * Closes the Store Manager view (remove all elements from the screen)
     */
    public void closeStoreManager() {

        // Full teardown: every list is hidden, the dialog hidden, viShowing reset, drawables
        // unbound, ads destroyed and garbage collection requested; the game state is set to
        // pointer selected before and after hiding.
        if (TapFishBaseActivity.getActivity() != null) {
            TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
        }

        if (storeLayout != null) {
            storeLayout.setVisibility(View.GONE);
        }
        if (categoryLayout != null) {
            categoryLayout.setVisibility(View.GONE);
        }
        if (virtualItemLayout != null) {
            virtualItemLayout.setVisibility(View.GONE);
        }

        // Dismiss the store manager dialog
        hide();

        // Clears viShowing and toggles the default store button off, as the back paths do.
        if (StoreController.getInstance().viShowing) {
            StoreController.getInstance().viShowing = false;
            if (TapFishBaseActivity.getActivity() != null) {
                TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
            }
        }

        if(TapFishBaseActivity.getActivity() != null) {
            TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
        }

        //Release the drawables held by the store views
        if(getParentView() != null) {
            // Walks the tree from the parent layout, detaching background callbacks and removing
            // children so the views drop their drawables.
            unbindDrawables(getParentView());
        }

        // In the folklore activity the overlay is hidden and PopUpManager is told the menu manager
        // is no longer showing.
        if(TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            TransparentDialog.getInstance().hide();
            PopUpManager.getInstance().isMenuManagerShowing = false;
        }

        //Destroy ads
        AdsManager.getInstance().destroyAds();

        //call for system garbage collection
        TapFishUtil.callSystemGCAndFinalization();
    }

    /**
     * Unbind the drawable resources recursively
     * @param view
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Clearing the drawable's callback removes its reference back to the view it was drawn
            // in.
            view.getBackground().setCallback(null);
        }

        // AdapterView subclasses are skipped because their removeAllViews throws
        // UnsupportedOperationException; their own children are not visited either.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are unbound depth first before the group removes them all.
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

	/**
	 * @param relativeLayout
	 * @param model
	 * @param position
	 *            set up properties and values to store row.
	 */
	private void setStoreRowProperties(RelativeLayout relativeLayout, StoreModel model, final int position) {

		// Binds one store cell; the cell's icon area is itemImageView, which holds the thumbnails
		// and a loading spinner.
		RelativeLayout itemImageView = (RelativeLayout) relativeLayout.findViewById(R.id.itemImageView);
		// Each bind wraps the shared row background texture in a new BitmapDrawable.
		relativeLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
		// Records this cell as the view for the store model in the shared map.
		modelVewMap.put(model, relativeLayout);

		TextView storeName = (TextView) relativeLayout.findViewById(R.id.itemName);
		// Any click listener is removed here; StoreAdapter.getView sets its own right after this
		// call.
		relativeLayout.setOnClickListener(null);
		ImageView thumImageView = (ImageView) relativeLayout.findViewById(R.id.thumbImage);
		// Both thumbnail views are cleared first so a recycled cell does not keep the previous
		// store's picture.
		thumImageView.setImageBitmap(null);
		ImageView backGroundthumImageView = (ImageView) relativeLayout.findViewById(R.id.backGroundThumbImage);
		backGroundthumImageView.setImageBitmap(null);
		ImageView imgV_;
		// The Backgrounds store uses the background thumbnail view; every other store uses the
		// regular thumbnail view.
		if (!model.getName().equalsIgnoreCase("Backgrounds")) {
			imgV_ = thumImageView;
		} else {
			imgV_ = backGroundthumImageView;
		}
		imgV_.setVisibility(View.VISIBLE);
		// The loading spinner is kept in the icon layout under id 2 and reused if present.
		ProgressBar actualView;
		if (itemImageView.findViewById(2) != null) {
			actualView = (ProgressBar) itemImageView.findViewById(2);
		} else {
			actualView = new ProgressBar(BaseActivity.getContext());
			ViewGroup.LayoutParams paramsImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			actualView.setLayoutParams(paramsImageView);
			actualView.setPadding(5, 5, 5, 5);
			actualView.setId(2);
			itemImageView.addView(actualView);
		}

		// An empty thumbnail path means the download has not finished, so the spinner shows until
		// a later rebind finds the path; otherwise thumb.png in that folder is drawn, e.g. path
		// 'a/b' loads 'a/b/thumb.png'.
		if (!"".equals(model.getThumbnailPath())) {
			actualView.setVisibility(View.GONE);
			imgV_.setImageBitmap(TextureManager.getInstance().getBitmap(model.getThumbnailPath() + "/thumb.png"));
		} else {
			actualView.setVisibility(View.VISIBLE);
			imgV_.setImageBitmap(null);
		}
		if (model != null)
			storeName.setText(model.getName());
		// The SpecialItem store is relabelled 'Special Event Items' and may glow, but not while
		// SocialManager reports a neighbor showing.
		if (model.getName().equalsIgnoreCase("SpecialItem")) {
			storeName.setText("Special Event Items");
			if (!SocialManager.getInstance().neighborShowing) {
				if (EventHandler.getInstance() != null) {
					if (CheckSpecialItemStoreGlow()) {
						glowSpecialItemStore(relativeLayout);
					}
				}
			}
		}

	}

	public boolean CheckSpecialItemStoreGlow() {
		// Returns EventManager's glow flag; the store row click clears it when the SpecialItem
		// store opens during an active event.
		return EventManager.getInstance().getGlowFlagForEvent();
	}

	/**
	 * Starts or stops the glow on the row's animation layout according to the active event
	 * version, whether that event is active, StoreController's new-item list and the glow flag.
	 */
	private void glowSpecialItemStore(RelativeLayout virtualIcon) {

		if (EventHandler.getInstance() != null) {
			Event currentEvent = EventHandler.getInstance().getActiveEvent();

			// The animation layout is looked up in the parent of the cell, i.e. the whole row, by
			// the relativeLayout2 id; if none is found nothing happens.
			RelativeLayout animationView = (RelativeLayout) ((RelativeLayout) virtualIcon.getParent()).findViewById(R.id.relativeLayout2);

			if (animationView == null) {
			} else {
				// Versions 5 and 7 are checked with EventHandler's isEventActive at the user's
				// level and the game time; version 4, whose active event the code treats as a
				// DeepDiveEvent, uses DeepDiveEventHandler instead below.
				if (currentEvent != null && (EventHandler.getInstance().getEventVersion() == 5 || EventHandler.getInstance().getEventVersion() == 7) && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
					if (animationView != null) {
						// With no new-item list in StoreController, or with the glow flag off, any
						// glow is cleared and the running animation stopped and dropped.
						if (StoreController.getInstance().featureNewCatItems != null) {
							if (CheckSpecialItemStoreGlow()) {
								// Frames are added only once; later rows reuse the same three
								// names.
								if (glowFrames.isEmpty()) {
									glowFrames.add("buying_glow01");
									glowFrames.add("buying_glow02");
									glowFrames.add("buying_glow03");
								}
								// The returned drawable is kept so a later bind can stop it.
								specialItemStoreGlow = TapFishUtil.startAnimationFromDrawableImages(animationView, glowFrames, 500, false);
							} else {
								animationView.clearAnimation();
								animationView.setAnimation(null);
								animationView.setBackgroundDrawable(null);
								if (specialItemStoreGlow != null) {
									specialItemStoreGlow.stop();
									specialItemStoreGlow = null;
								}
							}
						} else {
							animationView.clearAnimation();
							animationView.setAnimation(null);
							animationView.setBackgroundDrawable(null);
							if (specialItemStoreGlow != null) {
								specialItemStoreGlow.stop();
								specialItemStoreGlow = null;
							}
						}
					}
				} else if (currentEvent != null && EventHandler.getInstance().getEventVersion() == 4 && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
					// Same start and stop rules as above for version 4 while the deep-dive handler
					// reports the event active.
					if (animationView != null) {
						if (StoreController.getInstance().featureNewCatItems != null) {
							if (CheckSpecialItemStoreGlow()) {
								if (glowFrames.isEmpty()) {
									glowFrames.add("buying_glow01");
									glowFrames.add("buying_glow02");
									glowFrames.add("buying_glow03");
								}
								specialItemStoreGlow = TapFishUtil.startAnimationFromDrawableImages(animationView, glowFrames, 500, false);
							} else {
								animationView.clearAnimation();
								animationView.setAnimation(null);
								animationView.setBackgroundDrawable(null);
								if (specialItemStoreGlow != null) {
									specialItemStoreGlow.stop();
									specialItemStoreGlow = null;
								}
							}
						} else {
							animationView.clearAnimation();
							animationView.setAnimation(null);
							animationView.setBackgroundDrawable(null);
							if (specialItemStoreGlow != null) {
								specialItemStoreGlow.stop();
								specialItemStoreGlow = null;
							}
						}
					}

				}
				// Once the event time of version 4, 5 or 7 has ended the glow is removed, whatever
				// the branches above did.
				if ((EventHandler.getInstance().getEventVersion() == 5 || EventHandler.getInstance().getEventVersion() == 4 || EventHandler.getInstance().getEventVersion() == 7) && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {

					if (animationView != null) {
						animationView.clearAnimation();
						animationView.setAnimation(null);
						animationView.setBackgroundDrawable(null);
						if (specialItemStoreGlow != null) {
							specialItemStoreGlow.stop();
							specialItemStoreGlow = null;
						}
					}
				}
			}
		}
	}

	/**
	 * @param relativeLayout
	 * @param model
	 * @param categoryItemsCount
	 *            set up properties and values to category row.
	 */
	private void setCategoryRowProperties(RelativeLayout relativeLayout, StoreCategoryModel model, final int childPosition, final int categoryItemsCount) {

		// Every bound category sets previousStoreName to its store, so the title restored on back
		// matches the store whose categories were bound last.
		previousStoreName = model.getStoreName();

		RelativeLayout itemImageView = (RelativeLayout) relativeLayout.findViewById(R.id.itemImageView);

		// A new BitmapDrawable around the shared row background is set on each bind, and the cell
		// is recorded in the shared map.
		relativeLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));

		modelVewMap.put(model, relativeLayout);

		TextView categoryName = (TextView) relativeLayout.findViewById(R.id.itemName);
		TextView categoryItemCount = (TextView) relativeLayout.findViewById(R.id.itemCount);
		ImageView backgroudImage = (ImageView) relativeLayout.findViewById(R.id.arrowImage);
		ImageView lockImageView = (ImageView) relativeLayout.findViewById(R.id.lockImage);
		TextView levelrequired = (TextView) relativeLayout.findViewById(R.id.levelreqtext);
		Button buynow = (Button) relativeLayout.findViewById(R.id.ButtonDisabled);
		// Count text is the number followed by the localized 'available' label, e.g. 4 gives '4 '
		// plus that label.
		categoryItemCount.setText(categoryItemsCount + " " + store_pannel_available1);
		// Clears any old listener; CategoryAdapter.getView sets the real one after this call
		// depending on the unlock level.
		relativeLayout.setOnClickListener(null);
		ImageView thumImageView = (ImageView) relativeLayout.findViewById(R.id.thumbImage);
		thumImageView.setImageBitmap(null);
		ImageView backGroundthumImageView = (ImageView) relativeLayout.findViewById(R.id.backGroundThumbImage);
		backGroundthumImageView.setImageBitmap(null);
		ImageView imgV_;
		// The Backgrounds store's categories use the background thumbnail view; all others use the
		// regular one.
		if (!model.getStoreName().equalsIgnoreCase("Backgrounds")) {
			imgV_ = (ImageView) itemImageView.findViewById(R.id.thumbImage);
		} else {
			imgV_ = (ImageView) itemImageView.findViewById(R.id.backGroundThumbImage);
		}
		imgV_.setVisibility(View.VISIBLE);
		// Any old spinner (id 2) is replaced by a fresh one.
		if (itemImageView.findViewById(2) != null) {
			ProgressBar actualView = (ProgressBar) itemImageView.findViewById(2);
			itemImageView.removeView(actualView);
		}
		// A fresh spinner is added on each bind, filling the icon area with 5 pixels of padding;
		// it stays visible unless a thumbnail path is known.
		ProgressBar actualView = new ProgressBar(BaseActivity.getContext());

		ViewGroup.LayoutParams paramsImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		actualView.setLayoutParams(paramsImageView);
		actualView.setPadding(5, 5, 5, 5);
		actualView.setId(2);
		itemImageView.addView(actualView);
		// Local categories skip the thumbnail step, so their new spinner stays visible and their
		// cleared icon stays empty.
		if (!model.isLocal()) {
			if (!model.getThumbnailPath().equals("")) {
				actualView.setVisibility(View.GONE);
				imgV_.setVisibility(View.VISIBLE);

				imgV_.setImageBitmap(TextureManager.getInstance().getBitmap(model.getThumbnailPath() + "/thumb.png"));

			} else {
				imgV_.setImageBitmap(null);
				actualView.setVisibility(View.VISIBLE);
			}
		}
		// The lock below compares with UserManager.level, while CategoryAdapter filters with
		// getUserLevel() plus CATEGORY_LEVEL_OFFSET, so a positive offset can list a category that
		// still shows the lock here.
		level = UserManager.getInstance().level;
		String level1 = model.getAttribute("_unlock_category_level");
		// The arrow is shown and the lock visuals hidden first, so a recycled cell for an unlocked
		// category shows its arrow.
		backgroudImage.setVisibility(View.VISIBLE);
		lockImageView.setVisibility(View.GONE);
		levelrequired.setVisibility(View.GONE);
		// An unlock level above the user's level hides the arrow and the buy button and shows the
		// lock with red 'Level Req N', e.g. unlock 12 at level 9 shows 'Level Req 12'. A
		// non-numeric attribute makes parseInt throw.
		if (level1 != null && !level1.equals("")) {
			int val = Integer.parseInt(level1);

			if (val > level) {
				backgroudImage.setVisibility(View.GONE);
				lockImageView.setVisibility(View.VISIBLE);
				buynow.setVisibility(View.INVISIBLE);
				levelrequired.setVisibility(View.VISIBLE);
				levelrequired.setTextColor(Color.RED);
				levelrequired.setText("Level Req " + val);

			}
		}

		// The name is prefixed with an empty string so a null name prints as 'null' instead of
		// throwing.
		categoryName.setText("" + model.getName());

	}

	private Bitmap getBitmapVirtualItem(StoreVirtualItem item) {
		// Tries the item's uncached 'store' texture first, then its '2' texture, taking the cached
		// copy when TextureManager reports one; returns null when neither loads.
		Bitmap bitmap = TextureManager.getInstance().getNonCachedBitmap(item, "store");
		if (bitmap == null) {
			if (TextureManager.getInstance().isCached(item, "2")) {
				bitmap = TextureManager.getInstance().getBitmap(item, "2");
			} else {
				bitmap = TextureManager.getInstance().getNonCachedBitmap(item, "2");
			}
		}
		return bitmap;
	}

	public static void onDestroy() {

	}

	private void setupAmazonAdView() {
		// Builds a 300x50 ad banner on the current game activity and lets StoreUIUtils place it
		// inside the layout's ad container.
		amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_300x50);
		amazonAdViewLayout = (LinearLayout) view.findViewById(R.id.amazonAdViewLayout);
		StoreUIUtils.setupAmazonAdView(view, amazonAdViewLayout, amazonAdView);

	}

	public boolean isShowingFromUserMsg() {
		return showingFromUserMsg;
	}

	public void setShowingFromUserMsg(boolean showingFromUserMsg) {
		this.showingFromUserMsg = showingFromUserMsg;
	}

	public boolean isShowingCategoryFromUserMsg() {
		return showingCategoryFromUserMsg;
	}

	public void setShowingCategoryFromUserMsg(boolean showingCategoryFromUserMsg) {
		this.showingCategoryFromUserMsg = showingCategoryFromUserMsg;
	}

	public void populateAdsAndUserMessages() {
	}

	public void displayAd() {
	}

	@Override
	public void onAdClick(MobclixAdView adview) {

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String s) {
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int error) {

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int position) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView arg0) {

	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public String query() {
		return null;
	}

	public boolean doesAllResourcesExists(StoreVirtualItem item) {
		// Checks that every texture variant an item needs exists, chosen by store name: eggs need
		// 1, 2, 3 and selected; food bricks, decorations and plants need 2 and selected;
		// backgrounds need default; special items need 1, 2 and selected. Null items and other
		// stores give false.
		if (item == null)
			return false;

		if (item.getStoreName().equalsIgnoreCase("Fish Eggs"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "3", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Food Bricks"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Decorations"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Plant"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Backgrounds"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "default");
		else if (item.getStoreName().equalsIgnoreCase("SpecialItem"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "selected");
		else
			return false;
	}

	public String formatIntoHHMMSS(long secsIn) {

		// Splits seconds into whole days, hours and minutes, dropping leftover seconds; e.g. 90061
		// gives days 1, hours 25 - 24 = 1 and minutes 1501 - 1440 - 60 = 1.
		long days = secsIn / 86400, hours = secsIn / 3600 - (days * 24), minutes = secsIn / 60 - (days * 1440) - (hours * 60);

		// Zero days or hours are omitted but minutes always appear, so 90061 reads '1 Days, 1
		// Hours, 1 minutes Left' and 59 reads '0 minutes Left'.
		return ((days > 0) ? days + " Days, " : "") + ((hours > 0) ? hours + " Hours, " : "") + (minutes) + " minutes Left";
	}

	private void destroyAllObjects() {

		// Drops the references to every view, dialog, adapter and the listener so the dialog tree
		// can be collected once nothing else holds it.
		view = null;
		storeDialog = null;
		layoutInflater = null;
		buyButton = null;
		backButton = null;
		menuButton = null;
		closeButton = null;
		previewButton = null;
		titleTextView = null;
		userMessageText = null;
		advertisementText = null;
		storeLayout = null;
		categoryLayout = null;
		virtualItemLayout = null;
		downloadView = null;
		viStoredAdapter = null;
		storeListener = null;
		// The preview bitmap is unregistered from TextureManager before its reference is dropped;
		// ads are destroyed at the end.
		TextureManager.getInstance().unRegisterBitmap(previewBitmap);
		previewBitmap = null;
		previewdialog = null;
		previewImage = null;
		modelVewMap = null;
		isClicked = false;
		AdsManager.getInstance().destroyAds();
	}

	public Dialog getStoreDialog() {
		return storeDialog;
	}

	public void setStoreDialog(Dialog storeDialog) {
		this.storeDialog = storeDialog;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getFishStoreId() {
		// Returns the index of the store named 'Fish Eggs', or 0 when it is already first or
		// missing; stores must hold at least one entry because index 0 is read first.
		if (!stores.get(0).getName().equals("Fish Eggs")) {
			for (int i = 0; i < stores.size(); i++) {
				if (stores.get(i).getName().equals("Fish Eggs")) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Category Item Listener Class of Category Adapters.
	 *
	 */
	private class TapFishStoreItemIconListener implements
			MultiResourceDownloadListener {
		/**
		 * Adapter to refresh as downloads finish; one listener serves a whole batch of thumbnail
		 * requests.
		 */
		private BaseAdapter adapter = null;
		private int count = 0;
		private int requestQuotient = 0;
		public TapFishStoreItemIconListener(BaseAdapter adapter, int itemCount){
			this.adapter = adapter;
			// e.g. 7 requests give a quotient of 3, so the third successful download refreshes the
			// adapter once mid-way.
			this.requestQuotient = itemCount / 2; 
		}

		@Override
		public void onDownloadingStart() {
		}
		
		@Override
		public void onTotalProgress(int downloadedResourcesCount) {}

		/**
		 * Synchronized so that concurrent success callbacks do not lose increments of count. The
		 * exact equality fires the mid-way refresh only once; with 0 or 1 requests the quotient is
		 * 0 and it never fires.
		 */
		// Refreshes the list once half of the requested thumbnails have arrived
		@Override
		public synchronized void onSuccess(final IStoreModel imageStoreModel) {
			/***
			 * IMPORTANT!
			 * 
			 * DO NOT REMOVE SYNCHRONIZED
			 */
			count++;
			// The count is compared before any other success can change it, as the method is
			// synchronized.
			if (count == requestQuotient) {
				adapter.notifyDataSetChanged();
			}
			
		}
		
		@Override
		public  synchronized void onFail(IStoreModel storeModel, final Constants.StatusType  statusType, String errorMessage) {
			/***
			 * IMPORTANT!
			 * 
			 * DO NOT REMOVE SYNCHRONIZED
			 */
		}

		@Override
		public void onDownloadingFinished(int failedRequestsCount, int totalSuccessfullRequestsCount) {
			// A final refresh rebinds rows so that thumbnails arriving after the mid-way point are
			// drawn; with no successful request the list is left as it is.
			if (totalSuccessfullRequestsCount > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	class CategoryAdapter extends BaseAdapter {
		/**
		 * categoryList and counts are parallel lists: counts at index i is the visible item count
		 * shown for the category at index i.
		 */
		private ArrayList<StoreCategoryModel> categoryList = null;
		/**
		 * The adapter's own model-to-cell map, separate from the outer modelVewMap; it keeps the
		 * first cell each category was bound to.
		 */
		private HashMap<IStoreModel, View> modelViewMap = new HashMap<IStoreModel, View>();
		private ArrayList<Integer> counts = null;
		private StoreModel store = null;

		/**
		 * Filters and orders the store's categories, records each kept one with its visible item
		 * count and queues one thumbnail download per kept category; the menu button is hidden in
		 * the folklore activity and shown elsewhere.
		 */
		public CategoryAdapter(StoreModel store) {
			categoryList = new ArrayList<StoreCategoryModel>();
			counts = new ArrayList<Integer>();

			this.store = store;

			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) {
				setMenuButtonVisibility(false);
			} else {
				setMenuButtonVisibility(true);
			}

			// A null store or category map leaves the adapter empty, with no downloads queued.
			if (store == null || store.categoryList == null)
				return;

			ArrayList<StoreCategoryModel> categories = new ArrayList<StoreCategoryModel>(
					store.categoryList.values());

			// Sorted with StoreCategoryModel's own ordering before any filtering or reordering.
			Collections.sort(categories);

			ArrayList<StoreCategoryModel> newCategories = new ArrayList<StoreCategoryModel>();

			// During the tutorial the breedable category comes first and at
			// most six unlocked, visible categories are shown.
			if (!TutorialController.getInstance().isTutorialComplete()) {
				// The first category named "Breedable's" swaps places with the one at index 0, so
				// it leads the tutorial list.
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getName().equals("Breedable's")) {
						StoreCategoryModel catModel = categories.get(0);
						categories.set(0, categories.get(i));
						categories.set(i, catModel);
						break;
					}
				}

				// Then at most six categories that are unlocked at the user's level and not marked
				// _dont_show_in_store are kept in order; e.g. with eight such categories only the
				// first six stay.
				int currentLevel = UserManager.getInstance().level;
				for (int j = 0; j < categories.size(); j++) {
					StoreCategoryModel currentCategory = categories.get(j);

					String unlockLevelValue = currentCategory
							.getAttribute("_unlock_category_level");
					String dontShowInStore = currentCategory
							.getAttribute("_dont_show_in_store");

					boolean levelUnlockCheck;
					if ((unlockLevelValue != null && !unlockLevelValue.equals(""))
							&& Integer.parseInt(unlockLevelValue) > currentLevel) {
						levelUnlockCheck = true;
					} else {
						levelUnlockCheck = false;
					}

					boolean dontShowCheck;
					if (dontShowInStore != null && dontShowInStore != ""
							&& dontShowInStore.equalsIgnoreCase("1")) {
						dontShowCheck = true;
					} else {
						dontShowCheck = false;
					}

					if (levelUnlockCheck == false && dontShowCheck == false
							&& newCategories.size() < 6) {
						newCategories.add(currentCategory);
					}
				}
				categories = newCategories;
			}

			int size = categories.size();
			UserManager userManager = UserManager.getInstance();

			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			for (int index = 0; index < size; index++) {
				StoreCategoryModel category = categories.get(index);
				String unlockLevelValue = category
						.getAttribute("_unlock_category_level");

				// Categories whose unlock level, other than empty or '0', exceeds the user level
				// plus the CATEGORY_LEVEL_OFFSET preference are skipped; e.g. with level 10 and
				// offset 2, unlock 12 is kept and unlock 13 is not.
				if ((unlockLevelValue != null && !unlockLevelValue.equals("") && !unlockLevelValue
						.equals("0"))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= (userManager.getUserLevel() + TFPreferencesManager
							.getDefaultSharedPreferences().getInteger(
									"CATEGORY_LEVEL_OFFSET",
									0))) {
					} else {
						continue;
					}
				}

				// CHECK condition for category.
				String dontShowInStore = category
						.getAttribute("_dont_show_in_store");

				// If the current activity is Tapfish Activity then dont
				// show the folklore category
				String currentActivityName = ((Activity) BaseActivity
						.getContext()).getClass().getName();
				// The Folklore category is hidden in TapFishActivity, and inside the folklore
				// activity only the Folklore category is listed.
				if (category.getName().equals("Folklore")
						&& currentActivityName
								.equals(TapFishActivity.class.getName())) {
					continue;
				} else if (!category.getName().equals("Folklore")
						&& currentActivityName
								.equals(TapFishFolkloreActivity.class.getName())) {
					continue;
				}

				// A category not marked hidden needs at least one visible item, except in stores
				// with visible id 1 or 4, where it also appears when the data helper reports an
				// item of that category present.
				if (dontShowInStore == null
						|| dontShowInStore.equalsIgnoreCase("0")) {
					int catItemCount = countOfVisibleItems(category);
					if (catItemCount > 0
							|| ((store.getVisible_id() == 1 || store
									.getVisible_id() == 4) && TapFishDataHelper
									.getInstance().isVirtualItemPresent(
											store.getVisible_id(),
											category.getVisible_id(), -1))) {
						// A kept category adds its entry, its thumbnail request and its count
						// together, keeping the two lists aligned.
						categoryList.add(category);
						requests.add(new ResourceDownloadRequest(
								ResourceDownloader.ResourceType.THUMBNAIL, category));
						counts.add(catItemCount);
					}
				} else {
					// A category marked hidden is listed only in stores 1 and 4, and only when the
					// data helper reports it present and countOfVisibleItems finds at least one
					// item.
					if (store.getVisible_id() == 1 || store.getVisible_id() == 4) // Showerables
																					// and
																					// Furnitures.
					{
						if (TapFishDataHelper.getInstance()
								.isVirtualItemPresent(store.getVisible_id(),
										category.getVisible_id(), -1)) {
							int count = countOfVisibleItems(category);
							if (count > 0) {
								categoryList.add(category);
								requests.add(new ResourceDownloadRequest(
										ResourceDownloader.ResourceType.THUMBNAIL, category));
								counts.add(count);
							}
						}
					}
				}
			}

			// The listener's mid-way quotient is half the number of queued categories.
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(
					new TapFishStoreItemIconListener(this, requests.size()));
			multiResourceDownloader.fetchStoreItems(requests);
		}

		/**
		 * Counts the items a store would list for a category: items above the user level plus
		 * ITEM_LEVEL_OFFSET are skipped; a visible item in a visible category counts; otherwise an
		 * item counts in store 1, or store 4 when showerable, if the data helper reports it
		 * present.
		 */
		public int countOfVisibleItems(StoreCategoryModel model) {
			int count = 0;
			UserManager userManager = UserManager.getInstance();

			try {
				HashMap<String, IStoreItemModel> items = model.items;
				// The store's visible id decides whether hidden items can still count.
				short storeId = model.getStore().getVisible_id();

				Set<String> itemsKeySet = items.keySet();
				for (String key : itemsKeySet) {
					IStoreItemModel item = items.get(key);
					if (item != null) {
						StoreVirtualItem vi = (StoreVirtualItem) item
								.getModel();
						if (vi != null
								&& vi.getLevel() > (userManager.getUserLevel() + TFPreferencesManager
										.getDefaultSharedPreferences()
										.getInteger(
												"ITEM_LEVEL_OFFSET",
												0))) {
							continue;
						}

						// CHECK condition for item.If the item don't contain
						// attribute _dont_show_in_store or 0 then show the item
						// in store.
						String visible = vi
								.getAttribute("_dont_show_in_store");
						// An item is visible when it has no _dont_show_in_store attribute or the
						// attribute is '0'.
						boolean isVisible = (visible == null || visible
								.equalsIgnoreCase("0")) ? true : false;

						// CHECK condition for category.If the category don't
						// contain attribute _dont_show_in_store or 0 then show
						// the item's contain in store.
						String catVisible = model
								.getAttribute("_dont_show_in_store");

						// If item and category condition fullfils then only
						// do the count of listing
						if ((isVisible)
								& (catVisible == null || catVisible
										.equalsIgnoreCase("0"))) {
							// The non-short-circuit & between two plain boolean tests gives the
							// same result as &&.
							count++;
						}

						else if ((storeId == 1 || (storeId == 4 && vi
								.isShowerable()))
								&& (TapFishDataHelper.getInstance()
										.isVirtualItemPresent(storeId,
												model.getVisible_id(),
												vi.getVisible_id()))) {
							count++;
						}
					}
				}
			} catch (Exception e) {
				// Any exception is logged and the count reached so far is returned.
				GapiLog.e("StoreManager", e);
			}
			return count;
		}

		@Override
		public int getCount() {
			// Two categories per row: e.g. 5 categories make 3 rows, the last with its right cell
			// hidden; a null list gives 0.
			int count = (categoryList != null ? (int) Math
					.ceil(categoryList.size() / 2.0) : 0);

			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated from the 'categoryrow' layout by name and scaled once; recycled
			// rows are reused as they are.
			if (convertView == null) {
				convertView = (LinearLayout) View.inflate(BaseActivity
						.getContext(), BaseActivity.getContext().getResources()
						.getIdentifier("categoryrow", "layout",
								BaseActivity.getContext().getPackageName()),
						null);
				ViewFactory.getInstance().scaleView(convertView);
			}

			RelativeLayout leftParent = (RelativeLayout) convertView
					.findViewById(R.id.leftView);
			RelativeLayout rightParent = (RelativeLayout) convertView
					.findViewById(R.id.rightView);

			// The level is read again so the click check below matches the current user level.
			level = UserManager.getInstance().level;

			StoreCategoryModel vi = null;

			// Row p shows category 2p on the left and 2p+1 on the right; e.g. row 1 shows indices
			// 2 and 3.
			if (position * 2 < categoryList.size()) {
				vi = categoryList.get(position * 2);
				// The cell's tag holds the category's index in categoryList.
				leftParent.setTag(position * 2);
				if (modelViewMap.get(vi) == null) {
					modelViewMap.put(vi, leftParent);
				}

				int categoryItemCount = counts.get(position * 2);

				// Binds the cell's texts, icon and lock state before the click listener is chosen
				// below.
				setCategoryRowProperties(leftParent, vi, position * 2,
						categoryItemCount);

				String unlockLevelValue = vi
						.getAttribute("_unlock_category_level");

				// A category gets a click listener only when its unlock level is at most the
				// user's level or it has no unlock level; locked ones get none.
				if ((unlockLevelValue != null && !unlockLevelValue.equals(""))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= level) {
						leftParent
								.setOnClickListener(new CategoryOnClickListener(
										vi));
					} else {
						leftParent.setOnClickListener(null);
					}
				} else {
					leftParent.setOnClickListener(new CategoryOnClickListener(
							vi));
				}
			}

			if (position * 2 + 1 < categoryList.size()) {
				rightParent.setVisibility(View.VISIBLE);
				vi = categoryList.get(position * 2 + 1);
				rightParent.setTag(position * 2 + 1);
				if (modelViewMap.get(vi) == null) {
					modelViewMap.put(vi, rightParent);
				}

				int categoryItemCount = counts.get(position * 2 + 1);

				setCategoryRowProperties(rightParent, vi, position * 2 + 1,
						categoryItemCount);

				String unlockLevelValue = vi
						.getAttribute("_unlock_category_level");
				if ((unlockLevelValue != null && !unlockLevelValue.equals(""))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= level) {
						rightParent
								.setOnClickListener(new CategoryOnClickListener(
										vi));
					} else {
						rightParent.setOnClickListener(null);
					}
				} else {
					rightParent
							.setOnClickListener(new CategoryOnClickListener(vi));
				}
			} else {
				// With an odd count the last row's right cell is hidden but keeps its space.
				rightParent.setVisibility(View.INVISIBLE);
			}

			// Binding any row clears StoreController's viShowing flag.
			StoreController.getInstance().viShowing = false;
			return convertView;
		}

		/**
		 * Category Item OnClickListener
		 *
		 */
		class CategoryOnClickListener implements View.OnClickListener {
			StoreCategoryModel categoryModel = null;

			public CategoryOnClickListener(StoreCategoryModel catModel) {
				categoryModel = catModel;
			}

			@Override
			public void onClick(View v) {

				// Moves from the category list to the category's items and raises myState by one;
				// the adapter, given the store's category count, also sets myState to 3 when the
				// store has several categories.
				if (categoryLayout != null)
					categoryLayout.setVisibility(View.GONE);

				myState++;

				if (virtualItemLayout != null) {
					virtualItemLayout.setAdapter(new VirtualItemAdapter(
							categoryModel, false, store.categoryList.size()));
					virtualItemLayout.setVisibility(View.VISIBLE);
				}

				if (titleTextView != null) {
					// The title becomes the category name; String.valueOf turns a null name into
					// 'null'.
					titleTextView
							.setText(new StringBuilder(
									String.valueOf(categoryModel.getName()))
									.toString());
				}

				// In the folklore activity the item list shows back but no menu button.
				if (BaseActivity.getContext().getClass().getName()
						.equals(TapFishFolkloreActivity.class.getName())) {
					setBackButtonVisibility(true);
					setMenuButtonVisibility(false);
				}
			}
		}

	}

	/**
	 * Store Preview Button Click Listner Class
	 *
	 */
	private class PreviewButtonClickListner implements View.OnClickListener {
		/**
		 * Captures the row's item list, buttons and position at bind time so the click previews
		 * exactly that item.
		 */
		private ArrayList<IStoreItemModel> items = null;
		private Button buyBtn = null;
		private Button previewBtn = null;
		private int position = 0;

		public PreviewButtonClickListner(ArrayList<IStoreItemModel> items,
				Button buyBtn, Button previewBtn, int position) {
			this.items = items;
			this.buyBtn = buyBtn;
			this.previewBtn = previewBtn;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			// The isClicked gate blocks other taps until the preview is cancelled or fails; both
			// buttons and the list are made unclickable and the overlay is shown.
			if (isClicked == false) {
				isClicked = true;
				// The tapped buttons are stored in the outer fields so the cancel and failure
				// paths can make them clickable again.
				previewButton = (Button) v;
				buyButton = buyBtn;
				v.setClickable(false);
				buyBtn.setClickable(false);
				TransparentDialog.getInstance().show();

				if (virtualItemLayout != null) {
					virtualItemLayout.setClickable(false);
				}

				StoreVirtualItem virtualItem = (StoreVirtualItem) items
						.get(position);

				// An item that is local or already has a downloaded path is previewed at once from
				// its 'default' texture; otherwise Gapi resolves the item's path and
				// TapFishpreviewZipListener shows the preview when it arrives.
				if (virtualItem.isLocal()
						|| !virtualItem.getPath().equals("")) {
					if (previewdialog != null && !previewdialog.isShowing()) {
						// Loaded uncached, so the preview's bitmap is not kept by TextureManager's
						// cache; the cancel listener unregisters it later.
						previewBitmap = TextureManager.getInstance()
								.getNonCachedBitmap(virtualItem, "default");
						previewItem = virtualItem;

						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								previewBitmap);

						if (previewImage != null) {
							previewImage
									.setBackgroundDrawable(bitmapDrawable);
						}

						if (previewdialog != null) {
							previewdialog.show();
						}
					} else {
						// If the preview dialog is missing or already showing, an image-not-found
						// message is shown, and its buttons close the whole store.
						DialogManager.getInstance()
								.show(GapiConfig.getInstance()
										.getMsgById("image_not_found"), "",
										GapiConfig.getInstance().getMsgById("ok"), "",
										true, false, imageNotFoundNotification);
					}
				} else {
					Gapi api = Gapi.getInstance();
					TapFishpreviewZipListener listener = new TapFishpreviewZipListener(
							virtualItem, previewBtn, buyBtn);
					api.storeItemPath(listener, virtualItem);
				}
			}
		}
	}
	
	/**
	 * Follows the zip download started by a buy or use tap: locks the list and shows the banner on
	 * start, and on success hands the item to the store listener if all its textures exist.
	 */
	private class TapFishStoreItemZipListener implements ResourceDownloaderInterface {
		IStoreItemModel stm = null;
		Button buyBtn = null;
		public TapFishStoreItemZipListener(IStoreItemModel stm, Button buyBtn) {
			this.stm = stm;
			this.buyBtn = buyBtn;
		}
		
		
		@Override
		public void onStart() {
			// The list is both unclickable and disabled for the length of the download.
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(false);
				virtualItemLayout.setEnabled(false);
			}
			if (downloadView != null && stm != null) {
				downloadView.setVisibility(View.VISIBLE);
				TextView downloadingText = (TextView)downloadView.findViewById(R.id.downloadText);
				
				// Banner text is the localized downloading word, a space, the item name and '...'.
				downloadingText.setText(store_pannel_downloading1 +" " + stm.getName()  +"...");
				downloadView.bringToFront();
			}
		}
				

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType  statusType, String errorType) {
			// Undoes the locking from onStart and the tap, then shows the no-space message when
			// the error text equals 'No space left on device' ignoring case, or a connection
			// message otherwise; isClicked is reset when that message is dismissed.
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			
			
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			
			if (downloadView != null) {
				TextView downloadingText = (TextView)downloadView.findViewById(R.id.downloadText);
				
				downloadingText.setText(store_pannel_downloading1 +" FAILED, Try Again.");
			}
			
			if(virtualItemLayout!=null) {
				virtualItemLayout.setVisibility(View.VISIBLE);
			}
			if(downloadView!=null) {
				downloadView.setVisibility(View.GONE);
			}
			if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"), GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			} else {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}
			
		}

		@Override
		public void onSuccess(WebFetcher currWebFetcher,InputStream inputStream) {
			if (downloadView != null) {
				downloadView.setVisibility(View.GONE);
			}
			
				
			// stm is the StoreVirtualItem given to this listener by VirtualItemAdapter, so the
			// cast holds.
			StoreVirtualItem downloadedVirtualItem = (StoreVirtualItem)stm;
			// checking if all the resources of downloaded item exists
			boolean allResourceExist = doesAllResourcesExists(downloadedVirtualItem); 
			// With all textures present the store hides and the listener places the item;
			// otherwise the overlay hides and the image-not-found message, whose buttons close the
			// store, appears.
			if (allResourceExist) {
				hide();
				if (storeListener != null)
					storeListener.onTouch((StoreVirtualItem)stm);			
			} else {
				TransparentDialog.getInstance().hide();
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "", GapiConfig.getInstance().getMsgById("ok"), "", true, false, imageNotFoundNotification);
			}

			// The list and the tapped button are unlocked on both paths.
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			// In the folklore activity PopUpManager is told the menu manager is no longer showing.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
			PopUpManager.getInstance().isMenuManagerShowing=false;
		}
		}

		@Override
		public void onCancel(WebFetcher currWebFetcher) {
			// A cancelled download is handled like a connection failure: the banner hides,
			// controls unlock and the connection message appears.
			if (downloadView != null) {
				downloadView.setVisibility(View.GONE);
			}
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			TransparentDialog.getInstance().hide();		
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);					
			
		}

	
	}

	class StoreAdapter extends BaseAdapter {
		/**
		 * The stores this adapter lists: in the folklore activity a new list without the
		 * Backgrounds store, otherwise the outer list itself.
		 */
		private ArrayList<StoreModel> stores = null;
		private HashMap<IStoreModel, View> modelViewMap = new HashMap<IStoreModel, View>();
		
		public StoreAdapter(ArrayList<StoreModel> stores) {
			String currentActivityName = TapFishBaseActivity.getContext().getClass().getName();
			if(currentActivityName.equalsIgnoreCase(TapFishFolkloreActivity.class.getName()))
			{
				 this.stores=new ArrayList<StoreModel>();
				 for(int i=0;i<stores.size();i++)
				 {
					StoreModel model=stores.get(i);
					if(!model.getName().equals("Backgrounds"))
					{
					  this.stores.add(model);
					}
				 }
			}
			else
			{
				this.stores = stores;
			}//Set The Menu Button Invisible
			// The store list has no menu button, so building this adapter hides it.
			if(menuButton!=null)
			menuButton.setVisibility(View.INVISIBLE);
			// Generate List of StoreRequests for group of Icons download
			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			// One thumbnail request is queued for each store in the constructor's stores argument;
			// the listener's quotient is half that count.
			for (StoreModel model : stores) {
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, model));
			}
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new TapFishStoreItemIconListener(this, requests.size()));
			multiResourceDownloader.fetchStoreItems(requests);
		}
		
		@Override
		public int getCount() {
			// Two stores per row, e.g. 7 stores make 4 rows; a null list gives 0.
			return stores != null ? (int)Math.ceil(stores.size() / 2.0) : 0;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The cell tag is its index in this adapter's list; indexOf maps it back to the
				// index in the full outer list, which differs in the folklore activity where
				// Backgrounds was filtered out.
				final int position = (Integer)v.getTag();
				final int storeIndex = StoreManager.this.stores.indexOf(stores.get(position));
				// Only stores with a category map open; showStoreItem reads neither currentStore
				// nor previousStoreName, so setting them after the call is enough.
				if(stores.get(position).categoryList!= null) {
					showStoreItem(storeIndex);
					currentStore = storeIndex;
					previousStoreName = stores.get(position).getName();
				}
				// Opening the SpecialItem store clears the glow flag during an active event
				// (version 5 via BubbleFishEventHandler, 7 via EventHandler, 4 via
				// DeepDiveEventHandler) and asks the activity to recheck its menu glow.
				if("SpecialItem".equalsIgnoreCase(previousStoreName)){
				if(EventHandler.getInstance()!=null)
				{
					Event activeEvent = EventHandler.getInstance().getActiveEvent();
					if(activeEvent!= null && EventHandler.getInstance().getEventVersion()==5 && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) ){
						if(CheckSpecialItemStoreGlow()){
							EventManager.getInstance().setGlowFlagForEvent(false);
							if(TapFishBaseActivity.getActivity()!=null){
								TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
							}
						}
					} if(activeEvent!=null && EventHandler.getInstance().getEventVersion()==7 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) )
						{
							if(CheckSpecialItemStoreGlow()){
								EventManager.getInstance().setGlowFlagForEvent(false);
								if(TapFishBaseActivity.getActivity()!=null){
									TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
								}
							}
					}else if(activeEvent!= null && EventHandler.getInstance().getEventVersion()==4 && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) ){
						if(CheckSpecialItemStoreGlow()){
							EventManager.getInstance().setGlowFlagForEvent(false);
							if(TapFishBaseActivity.getActivity()!=null){
								TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
							}
						}
					}
					// If the event's time has ended, the activity's expiry action runs for
					// versions 5 and 7, the deep-dive expiry message for version 4, and the store
					// closes.
					if(EventHandler.getInstance().getEventVersion()==5 && 
							EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
						if(TapFishBaseActivity.getActivity()!=null){
			  			 TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
			  		 	 }
						closeStoreManager();
					}
					if(EventHandler.getInstance().getEventVersion()==7 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
							  if(TapFishBaseActivity.getActivity()!=null){
								   TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
							  }
							closeStoreManager();
					}
					else if(EventHandler.getInstance().getEventVersion()==4 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
						((DeepDiveEvent)activeEvent).showEventExpireMessage();
						closeStoreManager();
					}
						
					}
				
				}
				// In the folklore activity a store's contents show back but no menu button.
				if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
				{
					setBackButtonVisibility(true);
					setMenuButtonVisibility(false);
			    }
		 }
		};
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated from the 'vgitemsrow' layout by name and scaled once.
				convertView = (RelativeLayout)View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("vgitemsrow",
						"layout", BaseActivity.getContext().getPackageName()), null);
				ViewFactory.getInstance().scaleView(convertView);
			}
			
			// each row shows two stores side by side
			RelativeLayout leftParent = (RelativeLayout) convertView.findViewById(R.id.leftView);
			RelativeLayout rightParent = (RelativeLayout) convertView.findViewById(R.id.rightView);
			StoreModel vi = null;
				
			// Cells follow the same 2p and 2p+1 scheme as the category list.
			if (position * 2 < stores.size()) {
				vi = stores.get(position * 2);
				setStoreRowProperties(leftParent, vi, position * 2);
				if (modelViewMap.get(vi) == null)
					modelViewMap.put(vi, leftParent);
				leftParent.setTag(position * 2);
				// The shared clickListener reads the cell's tag to find which store was tapped.
				leftParent.setOnClickListener(clickListener);
			}
			
			if (position * 2 + 1 < stores.size()) {
				rightParent.setVisibility(View.VISIBLE);
				vi = stores.get(position * 2 + 1);
				setStoreRowProperties(rightParent, vi, position * 2 + 1);
				if (modelViewMap.get(vi) == null)
					modelViewMap.put(vi, rightParent);
				rightParent.setTag(position * 2 + 1);
				rightParent.setOnClickListener(clickListener);
			} else {
				rightParent.setVisibility(View.INVISIBLE);
			}
			
			// Binding any row clears StoreController's viShowing flag.
			StoreController.getInstance().viShowing = false;
			return convertView;
		}
	}

	private class TapFishpreviewZipListener implements StoreItemListener {

		/**
		 * Holds the item whose path Gapi is resolving for a preview; the button arguments are not
		 * stored, and the callbacks use the outer previewButton and buyButton fields instead.
		 */
		StoreItemModel stm = null;

		public TapFishpreviewZipListener(StoreItemModel stm, Button previewBtn,
				Button buyBtn) {

			this.stm = stm;

		}

		@Override
		public void onDownloadingStart() {
			// The list is made unclickable and the banner shows the localized downloading word
			// with the item name.
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(false);
			if (downloadView != null) {
				downloadView.setVisibility(View.VISIBLE);
				TextView downloadingText = (TextView) downloadView
						.findViewById(R.id.downloadText);
				downloadingText.setText(new StringBuilder(
						String.valueOf(store_pannel_downloading1)).append(" ")
						.append(stm.getName()).append("...").toString());
				downloadView.bringToFront();
			}
		}

		@Override
		public void onFail(IStoreItemModel storeItemModel,
				Constants.StatusType status, String errorMessage) {
			// Restores clickability and shows the no-space or connection message; isClicked is
			// reset when that message is dismissed.
			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			if (previewButton != null) {
				previewButton.setClickable(true);
				if (buyButton != null)
					buyButton.setClickable(true);
			}
			if (errorMessage != null && errorMessage.equalsIgnoreCase("No space left on device")) {
				DialogManager.getInstance()
						.show(GapiConfig.getInstance().getMsgById("no_space_left_message"),
								GapiConfig.getInstance().getMsgById("no_space_left_header"),
								GapiConfig.getInstance().getMsgById("ok"), null, true, false,
								unableToConnectListener);
			} else {
				DialogManager.getInstance()
						.show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
								GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
								GapiConfig.getInstance().getMsgById("ok"), null, true, false,
								unableToConnectListener);
			}
		}

		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String path) {
			// If the preview dialog is gone or already up, only the overlay is hidden.
			if (previewdialog == null || previewdialog.isShowing()) {
				TransparentDialog.getInstance().hide();
			} else {
				StoreVirtualItem virtualItem = (StoreVirtualItem) storeItemModel;
				// The path is stored on the item before its textures are checked, so the check and
				// the bitmap load find the downloaded files.
				virtualItem.setPath(path);
				if (doesAllResourcesExists(virtualItem)) {
					previewBitmap = TextureManager.getInstance()
							.getNonCachedBitmap(virtualItem, "default");
					previewItem = virtualItem;
					BitmapDrawable drawable = new BitmapDrawable(previewBitmap);
					if (previewImage != null)
						previewImage.setBackgroundDrawable(drawable);
					if (previewdialog != null)
						previewdialog.show();
				} else {
					// Missing textures quietly reset the gate and re-enable the controls without a
					// message.
					isClicked = false;
					enableControls();
				}
			}
			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
		}

		@Override
		public void onCancel() {

			// A cancel hides the banner, unlocks the controls and shows the connection message.
			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
			enableControls();
			DialogManager.getInstance()
					.show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
							GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
							GapiConfig.getInstance().getMsgById("ok"), null, true, false,
							unableToConnectListener);
		}

		/** Hides the blocking overlay and makes the item and its buttons tappable again. */
		private void enableControls() {
			// Hides the overlay and makes the list and both stored buttons clickable again.
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			if (previewButton != null)
				previewButton.setClickable(true);
			if (buyButton != null)
				buyButton.setClickable(true);
		}

	}

	
	/**
	 * Binds store items to rows. VgItemHashMap maps each buy button to the position it was last
	 * bound for. Recycled buttons overwrite their entry, so a button always points at the row it
	 * currently shows.
	 *
	 * Adapter that renders store rows for one item list. When items is null, getView returns null
	 * for every position.
	 */
	class VirtualItemAdapter extends BaseAdapter {
		public StoreCategoryModel category = null;
		/**
		 * Items that passed the constructor's filters, in row order; getView reads position i from
		 * here and button tags carry that index.
		 */
		private ArrayList<IStoreItemModel> items = null;
		/**
		 * Title text for the list, which showVirtulItem reads from viStoredAdapter.
		 */
		String categoryName = "";
		HashMap<Button, Integer> VgItemHashMap = new HashMap<Button, Integer>();
		TextView downloadingText = null;
		View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// One listener serves every buy or use button; the isClicked gate, the overlay and
				// the disabled list block other taps until the action ends.
				if (!isClicked) {
					isClicked = true;
					TransparentDialog.getInstance().show();
					// Choosing from the Fish Eggs store stores its category in StoreController,
					// from which showVirtulItem later rebuilds the list.
					if(category.getStoreName().equalsIgnoreCase("Fish Eggs"))
					StoreController.getInstance().setCategoryModel(category);
					v.setClickable(false);
					if (virtualItemLayout != null) {
						virtualItemLayout.setClickable(false);
						virtualItemLayout.setEnabled(false);
					}
					// VgItemHashMap gives the row the tapped button was last bound for;
					// StoreController records it as the last selected row.
					if (VgItemHashMap.containsKey(v)) {
						int position = VgItemHashMap.get(v);
						StoreController.getInstance().lastSelectedListViewItem = (short) position;
						if (storeListener != null) {
							// The tag has the form 'action,position', e.g. 'buy,3' or 'use,3'; the
							// number after the comma indexes items.
							String action = v.getTag().toString().split(",")[0];					
							int itemPosition = Integer.parseInt(v.getTag().toString()
									.split(",")[1]);
							StoreVirtualItem vi = (StoreVirtualItem) items
									.get(itemPosition);
							if (action.equals("buy")) {
								// For special-event items, a buy after the event time of version
								// 5, 4 or 7 has ended runs the matching expiry action, closes the
								// store and returns.
								if((category.getStoreName().equalsIgnoreCase("SpecialItem")||category.getStoreName().equalsIgnoreCase("Special Event Items")) && (EventHandler.getInstance()!=null)){
									if (EventHandler.getInstance().getEventVersion()==5 && 
											EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
	    								if(TapFishBaseActivity.getActivity() != null)
	    									TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
	    								closeStoreManager();
	    								return;
	    							} 
	    							else if (EventHandler.getInstance().getEventVersion()== 4 &&
	    									EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
						       			((DeepDiveEvent)EventHandler.getInstance().getActiveEvent()).showEventExpireMessage();
	    								closeStoreManager();
	    								return;
	    							}
						       		else if(EventHandler.getInstance().getEventVersion()==7 && 
	    									EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
						       			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).showEventExpireMessage();
	    								closeStoreManager();
	    								return;
	    							}
								}
								
								// With too little currency the tap is undone. Otherwise a
								// non-local item downloads its default zip first and
								// TapFishStoreItemZipListener finishes the buy, while a local item
								// goes to the listener at once after the store hides.
								if (!TapFishUtil.isRequiredAmountAvailable(
										vi, storeDialog)) {
									if (virtualItemLayout != null) {
										virtualItemLayout.setClickable(true);
										virtualItemLayout.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
									v.setClickable(true);
									isClicked = false;
								} else if (!vi.isLocal()) {
									ResourceDownloader downloader = new ResourceDownloader(
											new TapFishStoreItemZipListener(
													vi, (Button) v),
											vi,
											ResourceDownloader.ResourceType.DEFAULT_ZIP);
									downloader
											.startFetchingAsynchronously();
								} else {
									hide();
									storeListener.onTouch(vi);
									v.setClickable(true);
									if (virtualItemLayout != null) {
										virtualItemLayout
												.setClickable(true);
										virtualItemLayout
												.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
								}

							} else if (action.equals("use")) {
								// Use skips the currency check; the owned item only needs its
								// files before the listener gets it.
								if (!vi.isLocal()) {
									ResourceDownloader downloader = new ResourceDownloader(
											new TapFishStoreItemZipListener(
													vi, (Button) v),
											vi,
											ResourceDownloader.ResourceType.DEFAULT_ZIP);
									downloader
											.startFetchingAsynchronously();
								} else {
									hide();
									storeListener.onTouch(vi);
									v.setClickable(true);
									if (virtualItemLayout != null) {
										virtualItemLayout
												.setClickable(true);
										virtualItemLayout
												.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
								}

							}

						}else{
							// Without a listener the tap is undone and the gate reset.
							if (virtualItemLayout != null) {
								virtualItemLayout.setClickable(true);
								virtualItemLayout.setEnabled(true);
							}
							TransparentDialog.getInstance().hide();
							v.setClickable(true);
							isClicked = false;
						}

					}else{
						// A button missing from VgItemHashMap undoes the tap in the same way.
						if (virtualItemLayout != null) {
							virtualItemLayout.setClickable(true);
							virtualItemLayout.setEnabled(true);
						}
						TransparentDialog.getInstance().hide();
						v.setClickable(true);
						isClicked = false;
					}

					// In the folklore activity PopUpManager is told the menu manager is no longer
					// showing.
					if (BaseActivity
							.getContext()
							.getClass()
							.getName()
							.equals(TapFishFolkloreActivity.class.getName()))
						PopUpManager.getInstance().isMenuManagerShowing = false;
				}
			}
		};

		View.OnClickListener itemRewardsInfoButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The tag is 'bonus,position'; with only bucks a single description shows, with
				// exactly one reward in total that gift shows, and anything else opens the gift
				// list.
				if(isInfoOpen == false){
					isInfoOpen = true;
					int itemPosition = Integer.parseInt(view.getTag().toString().split(",")[1]);
					StoreVirtualItem virtualItem = (StoreVirtualItem) items.get(itemPosition);
					if (virtualItem != null) {
						ArrayList<StoreVirtualItem> gifts =
					                TapFishUtil.getGiftVirtualItem(virtualItem);
						int bucks                      = TapFishUtil.getBucks(virtualItem);
						Context context = BaseActivity.getContext();
						if(gifts.size() == 0 && bucks > 0){
							ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
							detail.showBonusGift(bucks);
						}
						else if((gifts.size()+bucks == 1)) {
							ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
							detail.showBonusGift(gifts.get(0));
						}
						else{
							ItemPurchaseBonusGifts itemGift = new ItemPurchaseBonusGifts(context);
							itemGift.showGifts(gifts,bucks);
						}
					}
				}
				
			}
		};


		/**
		 * Builds the row list for one category: items are sorted, narrowed during the tutorial,
		 * filtered by level and visibility, and their thumbnails queued.
		 */
		public VirtualItemAdapter(StoreCategoryModel category,boolean isAwarded,int categorySize) {
			categoryName = category.getName();
			items = new ArrayList<IStoreItemModel>();
			this.category = category;
			int currentEventVersion = -1;
			
			// When the store has more than one category this list sits under a category list, so
			// myState becomes 3.
			if(categorySize > 1)
				myState = 3;
			// -1 stands for no event handler; any SpecialItem-store item carrying _event_version
			// then differs from it and is treated as hidden below.
			if(EventHandler.getInstance()!=null)
				currentEventVersion = EventHandler.getInstance().getEventVersion();
			
			// isAwarded hides the menu button; otherwise it is shown.
			if(menuButton != null){
				if(isAwarded) {
					menuButton.setVisibility(View.INVISIBLE);
				}
				else{
					menuButton.setVisibility(View.VISIBLE);
				}
			}
			
			if ((category != null) && (category.items != null)) {

				ArrayList<StoreItemModel> vgItemsArr =
					new ArrayList<StoreItemModel>((java.util.Collection) category.items.values());
				ArrayList<StoreItemModel> newItemsArr = new ArrayList<StoreItemModel>();
					Collections.sort(vgItemsArr);
					// During the tutorial the list is cut to the first two sorted items, and an
					// item named 'Green Snapper' found after index 0 takes slot 0.
					if(!TutorialController.getInstance().isTutorialComplete()){
						for(int i=0;i<vgItemsArr.size();i++){
							if(vgItemsArr.get(i) instanceof StoreItemModel) {					
								if(i>0 && vgItemsArr.get(i).getName().equals("Green Snapper")){
									StoreItemModel catModel = vgItemsArr.get(i);
									vgItemsArr.set(i,vgItemsArr.get(0));
									vgItemsArr.set(0,catModel);
									newItemsArr.set(0,catModel);
									}
									if(i<2) newItemsArr.add(vgItemsArr.get(i));
							}
						}
						vgItemsArr = newItemsArr;
					}
					
					int size = vgItemsArr.size();
					UserManager uMgr = UserManager.getInstance();
					
					for (int index = 0; index < size; index++) {
						IStoreItemModel vgItem = vgItemsArr.get(index);
						// Entries without a loaded model are skipped.
						if ((vgItem == null) || (!vgItem.isModelPresent())) {
							continue;
						}
						StoreVirtualItem vi = (StoreVirtualItem) vgItem.getModel();

						// Items whose level exceeds the user level plus the ITEM_LEVEL_OFFSET
						// preference are dropped, e.g. level 12 is kept at user level 10 with
						// offset 2.
						if (vi == null
								|| (vi.getLevel() <= (uMgr
										.getUserLevel() + TFPreferencesManager
										.getDefaultSharedPreferences()
										.getInteger("ITEM_LEVEL_OFFSET", 0)))) {						
							// (the row may be a hidden item's proxy, not a model: its loaded model)
							StoreItemModel itemModel = vi;
							String msg = vi.getAttribute(
									"_dont_show_in_store");
							// A SpecialItem-store item tagged with an _event_version other than
							// the running event's version is treated as hidden.
							if((vi.getCategory().getStoreName().equals("SpecialItem"))&&vi.getAttribute("_event_version")!=null &&(Integer.parseInt(itemModel.getAttribute("_event_version"))!=currentEventVersion)){
								msg = "1";
							}
							short storeId = category.getStore().getVisible_id();
							
							// Hidden items are still listed in store 1, and in store 4 when
							// showerable, if the data helper reports them present; visible items
							// are always listed.
							if (msg != null
									&& !msg
											.equalsIgnoreCase("0")) {

								if (storeId == 1) {
									if (TapFishDataHelper
											.getInstance()
											.isVirtualItemPresent(
													storeId,
													category.getVisible_id(),
													vi.getVisible_id()))
										items.add(vi);
								} else if ((storeId == 4)&&(vi.isShowerable())) {
									if (TapFishDataHelper
											.getInstance()
											.isVirtualItemPresent(
													storeId,
													category.getVisible_id(),
													vi.getVisible_id()))
										items.add(vi);
								}
								
							} else {
								items.add(vi);
							}
						}	
					}												
					
					ArrayList<ResourceDownloadRequest> requestArr = new ArrayList<ResourceDownloadRequest>();
					// A thumbnail request is queued for each sorted item that has a model and is
					// not local.
					for (IStoreItemModel storeItemModel: vgItemsArr) {
						if (storeItemModel.isModelPresent() && !storeItemModel.isLocal()) {
							ResourceDownloadRequest request = new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,storeItemModel);
							requestArr.add(request);
						}
					}
					
					new MultiResourceDownloader(new TapFishStoreItemIconListener(this, requestArr.size()))
							.fetchStoreItems(requestArr);				
			}
			// The last adapter built is kept for showVirtulItem.
			viStoredAdapter = this;
		}

		public int getCount() {
			// One row per kept item; a null list gives 0.
			return (items != null) ? items.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		
		
		/**
		 * Caches the row's child views so a recycled row skips the findViewById calls.
		 */
		class ViewHolder {
			ImageView lockView;
			ImageView soldOutImage;
			TextView offerLetTime;
			ImageView newImage;
			ImageView saleImage;
			RelativeLayout virtualItemIconLayout;
			Button buyBtn;
			TextView levelRequiredText;
			TextView vgName;
			TextView coinsText;
			LinearLayout buyPriceLayout;
			ImageView currencyImage;
			ImageView growtimeImage;
			TextView saleBuyPriceText;
			TextView textView;
			TextView line;
			RelativeLayout buyBtnLayout;

			// Shown when the item cannot be bought yet
			Button buyButtonDisabled;
			RelativeLayout layout;
			 TextView sellText;
			 Button previewBtn;
			TextView reStockText;
			TextView adultText;
			TextView breedableText;
			TextView fishbuyxps;
			ImageView infoBtutton;
			ImageView sellforImage;
			ImageView buyxpImage;
			RelativeLayout vItemsBonusLayout;
			TextView reStockText1;
			ImageView bonusItemInfoBtn;
		}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Binds one item row, reusing the recycled row's holder; returns null when items
				// or the item is null.
				if(items!=null){
					final StoreVirtualItem vi = (StoreVirtualItem) items.get(position);
				if(vi!=null){
				
					ViewHolder holder;
					// First use inflates 'virtualitemrow' by name, fills the holder, scales the
					// row and stores the holder as the row's tag.
					if(convertView==null)
					{
					convertView = (RelativeLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext()
								.getResources().getIdentifier("virtualitemrow", "layout", BaseActivity.getContext().getPackageName()), null);
					holder = new ViewHolder();
					holder.textView=(TextView) convertView.findViewById(R.id.virtualItemDescription);
					holder.layout=(RelativeLayout)convertView.findViewById(R.id.LinearLayout01);
					holder.virtualItemIconLayout=(RelativeLayout)convertView.findViewById(R.id.LinearLayout02);
					holder.newImage=(ImageView) convertView.findViewById(R.id.newimage);
					holder.saleImage=(ImageView) convertView.findViewById(R.id.saleimage);
					holder.buyBtn=(Button) convertView.findViewById(R.id.Button01);
					holder.buyButtonDisabled=(Button) convertView.findViewById(R.id.ButtonDisabled);
					new GameUIManager().setTypeFace(holder.buyButtonDisabled);
					holder.soldOutImage=(ImageView) convertView.findViewById(R.id.ImageView01);
					holder.lockView=(ImageView) convertView.findViewById(R.id.ImageView03);
					holder.levelRequiredText=(TextView) convertView.findViewById(R.id.LevelRequiredText);
					holder.offerLetTime=(TextView) convertView.findViewById(R.id.TextView07);
					holder.currencyImage=(ImageView) convertView.findViewById(R.id.ImageView02);
					holder.sellforImage=(ImageView) convertView.findViewById(R.id.sellforImageView);
					holder.buyxpImage=(ImageView) convertView.findViewById(R.id.buyxpImageView);
					holder.growtimeImage=(ImageView) convertView.findViewById(R.id.growtimeImageView);
					holder.vgName=(TextView) convertView.findViewById(R.id.TextView01);
					holder.line=(TextView) convertView.findViewById(R.id.line);
					holder.coinsText=(TextView) convertView.findViewById(R.id.text);
					holder.buyPriceLayout=(LinearLayout) convertView.findViewById(R.id.buyPriceLayout);
					holder.saleBuyPriceText=(TextView) convertView.findViewById(R.id.TextView06);
					holder.previewBtn=(Button) convertView.findViewById(R.id.PreviewBtn);
					holder.sellText=(TextView) convertView.findViewById(R.id.TextView03);
					holder.adultText=(TextView) convertView.findViewById(R.id.TextView04);
					holder.breedableText=(TextView)convertView.findViewById(R.id.TextView05);
					holder.infoBtutton=(ImageView) convertView.findViewById(R.id.infoButton);
					holder.reStockText=(TextView)convertView.findViewById(R.id.restockText);
					// The restock label inside the LinearLayout01 block; reStockText is the first
					// view with that id found in the row.
					holder.reStockText1=(TextView)convertView.findViewById(R.id.LinearLayout01).findViewById(R.id.restockText);
					holder.vItemsBonusLayout=(RelativeLayout)convertView.findViewById(R.id.bonusVirtualItemsLayout);
					holder.buyBtnLayout=(RelativeLayout)convertView.findViewById(R.id.RelativeLayout01);
					holder.bonusItemInfoBtn=(ImageView)convertView.findViewById(R.id.bonusItemInfoButton);
					holder.fishbuyxps=(TextView) convertView.findViewById(R.id.buyxps);
					ViewFactory.getInstance().scaleView(convertView);
					convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}
					
					
					// The price block is anchored to the right edge of the row on each bind.
					final RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams)holder.buyPriceLayout.getLayoutParams();
					prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.buyPriceLayout.setLayoutParams(prms);
					// Rows with bonus gifts make the bonus area clickable; its tag is the bare
					// position here and becomes 'bonus,position' below, the form the info listener
					// parses.
					ArrayList<StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(vi);
					if(giftItems!=null && !giftItems.isEmpty()){						
						holder.vItemsBonusLayout.setTag(position);						
						holder.vItemsBonusLayout.setOnClickListener(itemRewardsInfoButtonClickListener);						
						holder.vItemsBonusLayout.setVisibility(View.VISIBLE);
						holder.bonusItemInfoBtn.setVisibility(View.VISIBLE);
					}
					else{
						holder.vItemsBonusLayout.setVisibility(View.GONE);
						holder.bonusItemInfoBtn.setVisibility(View.GONE);
						holder.vItemsBonusLayout.setOnClickListener(null);
					}
					
					if (UserManager.getInstance() != null)
						level = UserManager.getInstance().level;
					
					level = UserManager.getInstance().level;
					// virtual item infomation
					if(vi.getDescription()!=null && !vi.getDescription().equals("") && !vi.getDescription().equalsIgnoreCase(vi.getName())){
						// The description shows only when it is non-empty and differs from the
						// name ignoring case.
						holder.textView.setVisibility(View.VISIBLE);
						holder.textView.setText(vi.getDescription());
					}
					else{
						holder.textView.setVisibility(View.GONE);
					}
					if(modelVewMap!=null){
					// Records the icon area for the item when the shared map still exists.
					modelVewMap.put(vi, holder.virtualItemIconLayout);
					}
					
					holder.layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance()
							.getBitmap("virtual_row_background")));
					// virtual item is new?
					if (vi.isIsnew()) {
						// New items show the 'flagnew' badge brought above the other views.
						holder.newImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagnew"));
						holder.newImage.setVisibility(View.VISIBLE);
						holder.newImage.bringToFront();
					} else {
						holder.newImage.setVisibility(View.GONE);
					holder.newImage.setImageBitmap(null);
					}
					// Both icon views are cleared so a recycled row does not keep the previous
					// item's picture.
					ImageView iaggg=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.iconImage);
					iaggg.setImageBitmap(null);
					iaggg=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
					iaggg.setImageBitmap(null);
					
					ImageView iconImage=null;
					if(!vi.getStoreName().equalsIgnoreCase("Backgrounds"))
					{
						iconImage=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.iconImage);
					}
					else
					{
						iconImage=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
					}
					iconImage.setVisibility(View.VISIBLE);
					
					// virtual item is on sale?
					if (!vi.getActive_bucket().equalsIgnoreCase("default"))
					{
						// A non-default active bucket marks a sale: the sale badge shows, moved up
						// 15 pixels when the new badge is also present.
						holder.saleImage=(ImageView) convertView.findViewById(R.id.saleimage);
						holder.saleImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagsale"));
						if(!vi.isIsnew())
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
							holder.saleImage.setLayoutParams(params);
						}
						else
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage.getLayoutParams();
							params.setMargins(0, -15, 0, 0);											
							holder.saleImage.setLayoutParams(params);
						}
						holder.saleImage.setVisibility(View.VISIBLE);
						holder.saleImage.bringToFront();
					}
					else
					{
						holder.saleImage.setVisibility(View.GONE);
						holder.saleImage.setImageBitmap(null);
					}
					GapiLog.i("test2",vi.getActive_bucket()+" "+vi.getActiveBucket());
					
					
					// replace the loading spinner
					if (holder.virtualItemIconLayout.findViewById(2) != null) {
						// The old spinner is replaced by a new one, so each bind leaves one
						// spinner with id 2 in the icon area.
						ProgressBar spinner = (ProgressBar) holder.virtualItemIconLayout.findViewById(2);
						holder.virtualItemIconLayout.removeView(spinner);
					}
					ProgressBar spinner = new ProgressBar(BaseActivity.getContext());
					spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					spinner.setPadding(5, 5, 5, 5);
					spinner.setId(2);
					holder.virtualItemIconLayout.addView(spinner);
					// if virtual item is local?
					if (!vi.isLocal()) {
						// Remote items draw thumb.png once the thumbnail path is known and show
						// the spinner until then; local items load their bitmap through
						// getBitmapVirtualItem.
						if(!vi.getThumbnailPath().equals("") ){
						spinner.setVisibility(View.GONE);
						iconImage.setVisibility(View.VISIBLE);					
						
						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(vi.getThumbnailPath()+ "/thumb.png"));
						}
						else{
							iconImage.setImageBitmap(null);
							spinner.setVisibility(View.VISIBLE);					
						}
			
						
					} else {
						
						spinner.setVisibility(View.GONE);
						Bitmap bitmap = getBitmapVirtualItem(vi);
						iconImage.setImageBitmap(bitmap);
					}
					// Buttons default to the localized buy label and a 'buy,position' tag;
					// Decorations and Backgrounds rows may switch them to use below.
					holder.buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
					holder.buyButtonDisabled.setText(GapiConfig.getInstance().getMsgById("buy"));
					holder.buyBtn.setTag("buy,"+position);
					holder.vItemsBonusLayout.setTag("bonus,"+position);
					holder.buyBtn.setOnClickListener(clickListener);
					
					// check if level is ok
					if (vi.getLevel() > level) {
						// Items above the user's level show the lock and 'Level Req N', e.g.
						// 'Level Req 15', with both buy buttons hidden.
						holder.buyBtn.setVisibility(View.GONE);
						holder.lockView.setVisibility(View.VISIBLE);
						holder.buyButtonDisabled.setVisibility(View.INVISIBLE);
						holder.levelRequiredText.setVisibility(View.VISIBLE);
						holder.levelRequiredText.setText("Level Req " + vi.getLevel());						
					} else {
						holder.levelRequiredText.setVisibility(View.INVISIBLE);
						holder.buyBtn.setVisibility(View.VISIBLE);
						holder.lockView.setVisibility(View.GONE);
					}					
					
					// check for offer sale
					long startTimeInSec = 0;
					holder.offerLetTime.setVisibility(View.GONE);
					// For time-limited items the start is parsed as 'yyyy-MM-dd HH:mm:ss' in the
					// device's time zone and turned into seconds; a parse failure leaves it at 0.
					if(vi.getLimitType()!=null && vi.getLimitType().equalsIgnoreCase("time"))
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");						
						try {
					         Date date_time = sdf.parse(vi.getLimitStartTime());
					         startTimeInSec = date_time.getTime() / 1000;
					        
						}catch (ParseException e){
							Log.w("ParseException(vi.getLimitStartTime())", ""+e);
					        }				
						// Before the start nothing changes; the sale ends limitNoOfHours later,
						// e.g. 48 hours add 172800 seconds.
						if(GameTimeUtil.getInstance().getCurrentTime()>=startTimeInSec)
						{
							startTimeInSec = startTimeInSec +
										Long.valueOf(Long.parseLong(vi.getLimitNoOfHours()))*60*60;
							if(startTimeInSec < GameTimeUtil.getInstance().getCurrentTime())
							{
								// After the end the row shows sold out and the disabled buy
								// button.
								holder.soldOutImage.setVisibility(View.VISIBLE);
								holder.buyButtonDisabled.setVisibility(View.VISIBLE);
								holder.buyBtn.setVisibility(View.INVISIBLE);
								holder.levelRequiredText.setVisibility(View.INVISIBLE);
								holder.lockView.setVisibility(View.GONE);
								
								// An owned background, or an owned showerable decoration, keeps
								// its buy button after the offer ends.
								if(vi.getStoreName().equalsIgnoreCase("Backgrounds"))
									{
									long bgID = TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),vi.getCategorVisibleId(), vi.getVirtualItemId());
									if (bgID > 0) {
										holder.soldOutImage.setVisibility(View.INVISIBLE);
										holder.buyBtn.setVisibility(View.VISIBLE);
										holder.lockView.setVisibility(View.GONE);
									}
								}
								if(vi.getStoreName().equalsIgnoreCase("Decorations"))
								{
									if(vi.isShowerable())
									{
										long decID = TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
										if (decID > 0) {
											holder.soldOutImage.setVisibility(View.INVISIBLE);
											holder.buyBtn.setVisibility(View.VISIBLE);
											holder.lockView.setVisibility(View.GONE);
										}
									}
								}
							}
							else{	
								
								
								// During the sale the time left is shown; e.g. 93784 seconds give
								// days 1, hours 2 and minutes 3.
								long timeLeftForSaleOff = 	startTimeInSec - GameTimeUtil.getInstance().getCurrentTime();
								
								String displayTime="";
								long days=0;
								long hours=0;
								long minutes=0;
								boolean flag =false;
								
					         
						        days = ((timeLeftForSaleOff/(24*60)) / 60);
					            hours = ((timeLeftForSaleOff-(24*days*60*60)) / 3600);
								minutes = ((timeLeftForSaleOff-(24*days*60*60) -(hours*60*60))/60);
								if(days<0){days=0;}
								if(hours<0){hours=0;}
								if(minutes<0){minutes=0;}					
									
								
								// Parts equal to zero are left out and plurals chosen per count,
								// so 93784 reads 'Limited Offer:', a newline, then '1 Day, 2 Hrs,
								// 3 Minutes Left'; all zero reads 'Less than a minute Left'.
								displayTime=displayTime+(days>0?(days+(days>1?" Days, ":" Day, ")):"");
								if(displayTime.equals("")){flag=true;}
								displayTime=displayTime+(hours>0?(hours+(hours>1?" Hrs, ":" Hr, ")):"");
								if(displayTime.equals("") || flag){flag=true;}
								displayTime=displayTime+(minutes>0?(minutes+(minutes>1?" Minutes ":" Minute ")):"");
								if(displayTime.equals("")){displayTime="Less than a minute ";}							
								displayTime="Limited Offer: \n"+displayTime+"Left";
								holder.offerLetTime.setText(displayTime);
								holder.offerLetTime.setVisibility(View.VISIBLE);
								holder.soldOutImage.setVisibility(View.INVISIBLE);
								
								
								
							}
						}						
					}
					else
					{
						holder.soldOutImage.setVisibility(View.INVISIBLE);
					}
					new GameUIManager().setStandardButton(holder.buyBtn, R.layout.virtualitem_button_pressed);
					holder.vgName.setText(""+vi.getName());
					// The 'line' text is drawn with alpha 0, so its characters are not visible.
					holder.line.setTextColor(Color.argb(0, 200, 0, 0));
					holder.line.setTextSize(11);
					holder.coinsText.setTextColor(Color.YELLOW);
					holder.coinsText.setTypeface(null, Typeface.BOLD);
					holder.coinsText.setTextSize(12);			
					holder.fishbuyxps.setTextColor(Color.YELLOW);
					holder.fishbuyxps.setTypeface(null, Typeface.BOLD);
					holder.fishbuyxps.setTextSize(12);	
					
					
					// Coins take precedence over fish bucks: the coin price and icon show when
					// coins are positive, else the bucks price and icon; on sale the number
					// follows a space, e.g. ' 500'.
					String price="0 "+store_pannel_coins1; 
					String xp="+";
					long coins = (long)vi.getPrice("default_coins");
					long fishBucks = (long)vi.getPrice("default_fishbucks");
					// The XP text is '+' and the buy XP, e.g. '+25'; zero or less shows '+0'.
					long xps=vi.getFishBuyXPs();
					if(xps<=0)
					{
						xp=xp+"0";
					}
					else
					{
						xp=xp+xps;
					}
					holder.fishbuyxps.setText(xp);
					// A free item shows '0' with the coins icon.
					if (coins == 0L && fishBucks == 0L) {						
						holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
						price = coins+"";
					} else {
						if (!vi.getActive_bucket().equalsIgnoreCase("default"))
						{
						
							price = " ";
						
						String testBul="";
						testBul = vi.getLimitType()+"  "+vi.getLimitNoOfHours()+"  "+vi.getLimitStartTime();
						GapiLog.i("test2","limit strings  "+testBul);
						}
						if (coins > 0L) {
							holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
							if (!vi.getActive_bucket().equalsIgnoreCase("default"))
								price = price+coins;
							else
								price=coins+"";
						} else if (fishBucks > 0L) {
							holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
							if(!vi.getActive_bucket().equalsIgnoreCase("default"))
								price = price+fishBucks;
							else
								price=fishBucks+"";
						}
						
					}
					holder.saleBuyPriceText.setTextColor((Color.RED));
					holder.saleBuyPriceText.setTextSize(12);
					// On sale the red text shows the amount from getCoins or getBucks, coins
					// first, and the price text gains a trailing space.
					if (!vi.getActive_bucket().equalsIgnoreCase("default"))
					{
					long salePriceCoins = (long)vi.getCoins();
					long salePriceFishBucks = (long)vi.getBucks();
					String salePrice="";
					
					if (salePriceCoins == 0L && salePriceFishBucks == 0L) {						
						salePrice = salePriceCoins+"";
					} else {
						if (salePriceCoins > 0L) {
							salePrice = salePriceCoins+"";
						} else if (salePriceFishBucks > 0L) {
							salePrice = salePriceFishBucks+"";
						}
					}
					
					holder.saleBuyPriceText.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					holder.saleBuyPriceText.setText(salePrice);
					price=price+" ";
					holder.coinsText.setText(price);
					
					}
					else
					{
						holder.line.setVisibility(View.INVISIBLE);
						holder.saleBuyPriceText.setVisibility(View.INVISIBLE);
					}
					// coinsText is set again after the branch, so both paths end with the same
					// price text.
					holder.coinsText.setText(price);
					// line holds the price minus its last two characters, e.g. '1200' gives '12';
					// a one-character price leaves it empty.
					if(price.length()>1){
					holder.line.setText(price.substring(0, price.length()-2));
					}
					else
					{
						holder.line.setText("");
					}
					
					
					
					
					new GameUIManager().setStandardButton(holder.previewBtn, R.layout.virtualitem_button_pressed);
					
					// Per-store fields are reset first: preview hidden, sell, XP and adult texts
					// shown.
					holder.previewBtn.setVisibility(View.GONE);
					holder.sellText.setVisibility(View.VISIBLE);
					holder.fishbuyxps.setVisibility(View.VISIBLE);
					holder.adultText.setVisibility(View.VISIBLE);
					
					
					
					//Show Sell Price
					if(holder.sellforImage!=null){
						holder.sellforImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
						}
					if(holder.buyxpImage!=null){
						holder.buyxpImage.setImageBitmap(TextureManager.getInstance().getBitmap("xp_star"));
						}
					if(holder.growtimeImage!=null){
						holder.growtimeImage.setImageBitmap(TextureManager.getInstance().getBitmap("timer_clock"));
						}
					
					// Fish eggs show the sell price and the adulthood time in hours and minutes,
					// e.g. 135 gives ' 2 hrs 15 mins' and 60 gives ' 1 hr'; the mystery egg stock
					// may then overwrite the sell text.
					if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {
								holder.sellText.setText("+" + vi.getSellingPrice());
								int timeSegnemt=vi.getTimeAdulthood()/60;
								int timeInMins=vi.getTimeAdulthood()%60;
								String hrsMins="";
								if(timeSegnemt>0)
								{
									hrsMins=hrsMins+(timeSegnemt==1?" "+timeSegnemt+" hr":" "+timeSegnemt+" hrs");										
								}
								if(timeInMins>0)
								{
									hrsMins=hrsMins+(timeInMins==1?" "+timeInMins+" min":" "+timeInMins+" mins");
								}								
								holder.adultText.setText(hrsMins);
								displayMysteryEgg(vi,holder);
							} else if (vi.getStoreName().equalsIgnoreCase("Plant")||vi.getStoreName().equalsIgnoreCase("Decorations")) {
								
								// Plants and decorations show happiness instead of XP and grow
								// time; an owned showerable decoration's button switches to use.
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								holder.sellText.setText("+" + vi.getSellingPrice());
								holder.adultText.setText("Happiness +"+ vi.getHappiness());
								if(vi.getStoreName().equalsIgnoreCase("Decorations"))
								{
									if(vi.isShowerable())
									{
										long decID = TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),vi.getCategorVisibleId(),
												vi.getVirtualItemId(), 0);
												if (decID > 0) {												
													holder.buyBtn.setText(store_pannel_use);
													holder.buyBtn.setTag("use,"+position);
												}
												else
												{
													holder.buyBtn.setText(store_pannel_buy1);
													holder.buyBtn.setTag("buy,"+position);
												}
									}
								}
							}
							
							else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {
								// Food bricks show their duration in days, e.g. 36 gives '1.5' and
								// 48 gives '2' with the '#.##' pattern.
								holder.sellText.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.fishbuyxps.setVisibility(View.GONE);
								double brickTime = (double)vi.getFoodBrickTime()/24;
								DecimalFormat df = new DecimalFormat("#.##");
								String brickTimeInStr = df.format(brickTime);
								holder.adultText.setText(store_pannel_last_for+" "+brickTimeInStr+" "+store_pannel_days1);
							} 
							else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
								// Backgrounds get a preview button, and a use button when already
								// owned.
								holder.previewBtn.setVisibility(View.VISIBLE);
								holder.sellText.setVisibility(View.GONE);
								holder.adultText.setVisibility(View.GONE);
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								int pos=position;
								long bgID = TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),vi.getCategorVisibleId(),
										vi.getVirtualItemId());								
								if (bgID > 0) {
									holder.buyBtn.setText(store_pannel_use);
									holder.buyBtn.setTag("use,"+position);
									}
								else{									
									holder.buyBtn.setText(store_pannel_buy1);
									holder.buyBtn.setTag("buy,"+position);
								}
								holder.previewBtn.setOnClickListener(new PreviewButtonClickListner(items,holder.buyBtn,holder.previewBtn,pos));
							}else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {
							
								// Special items keep their stock in preferences keyed by item
								// name: clamCount holds the stock and lastClamDropTime the restock
								// reference, with -123 marking an unset value.
								holder.sellText.setVisibility(View.GONE);
								holder.adultText.setVisibility(View.GONE);
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								
								HashMap<String, SpecialItem> specialItemsMap = null;
								EventHandler eventHandler = EventHandler.getInstance();
								if(eventHandler!=null)
								{
									if(eventHandler.getEventVersion() == 4)
									{
										DeepDiveEvent deepDiveEvent =(DeepDiveEvent) eventHandler.getActiveEvent();
										if(deepDiveEvent!=null)
											specialItemsMap = deepDiveEvent.getSpecialItem();
									}
									if(eventHandler.getEventVersion() == 5)
									{
										BubbleFishEvent bubbleFishEvent= (BubbleFishEvent) eventHandler.getActiveEvent();
										if(bubbleFishEvent!=null)
											specialItemsMap = bubbleFishEvent.getSpecialItem();
									}
									
									SpecialItem specialItem = specialItemsMap != null ? specialItemsMap.get(vi.getName()) : null;
									TFSharedPreferences lap = TFPreferencesManager.getDefaultSharedPreferences();
									long lastClamDropTime = lap.getLong("lastClamDropTime"+vi.getName(), -123);
									int clamCount = lap.getInteger("clamCount"+vi.getName(), -123);
									if(specialItem!=null)
									{
										// The first time an item is seen its stock starts at the
										// maximum.
										if(clamCount == -123)
										{
											lap.putInteger("clamCount"+vi.getName(),specialItem.getMaxStock());
											clamCount = specialItem.getMaxStock();
										}
										// dif is the time since the last drop, and each full
										// interval of getReStockIn() * 60 restocks one, capped at
										// the maximum; e.g. with 30 the interval is 1800, so dif
										// 4000 restocks 2 and a stock of 1 of 5 becomes 3.
										long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastClamDropTime;
										int itemForRestock = 0;
										if(lastClamDropTime!=-123)
											itemForRestock = (int) (dif / (specialItem.getReStockIn()*60));
										if(itemForRestock>0)
										{
											if(itemForRestock+clamCount<=specialItem.getMaxStock())
											{
												lap.putInteger("clamCount"+vi.getName(),itemForRestock+clamCount);
												clamCount= clamCount+itemForRestock;
											}
											else
											{
												lap.putInteger("clamCount"+vi.getName(),specialItem.getMaxStock());
												clamCount = specialItem.getMaxStock();
											}
											lap.putLong("lastClamDropTime"+vi.getName(),StoreController.getInstance().getRestockTime(vi.getName()));
										}
										// At full stock the reference is cleared, so no restock is
										// pending.
										if(clamCount == specialItem.getMaxStock())
										{
											lap.putLong("lastClamDropTime"+vi.getName(),-123L);
										}
										// timeRemaining is a full interval when dif is 0, else the
										// interval minus dif, e.g. 1800 - 400 = 1400.
										float timeRemaining = 0;
										if(dif==0)
										{
											timeRemaining = specialItem.getReStockIn()*60;
										}
										else
										{
											timeRemaining = (specialItem.getReStockIn()*60 - dif);
										}
										// Stock is shown only when the current tank and its clams
										// exist.
										if(TankManager.getInstance().getCurrentTank()!=null && TankManager.getInstance().getCurrentTank().getClams()!=null)
										{
											if(clamCount<=0)
											{
												holder.soldOutImage.setVisibility(View.VISIBLE);
												holder.buyBtn.setVisibility(View.INVISIBLE);
												holder.buyButtonDisabled.setVisibility(View.VISIBLE);
											}
											String reStockString = clamCount +" Available";
											// With stock below the maximum and time left, a
											// ReStockTimedEvent replaces any earlier one
											// registered under the item name, and is given the
											// label, stock and buttons.
											if(lastClamDropTime!=-123 && clamCount !=specialItem.getMaxStock() && timeRemaining>0 && lastClamDropTime!=-123)
											{
												reStockString = reStockString+"\nRestocks within ";
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												long restockTime = StoreController.getInstance().getRestockTime(vi.getName());
												
												
												Event event = eventHandler.getActiveEvent();
												if(event!=null)
												{												
													
													if(event.getTimerEvent().containsKey(vi.getName()))
													{
														event.getTimedEventScheduler().removeTimedEvent(event.getTimerEvent().get(vi.getName()));
														event.getTimerEvent().remove(vi.getName());
													}													
													int eventTime = TapFishUtil.getRemainingSecondsforRestockTimer((int) timeRemaining);
													// A zero result from
													// getRemainingSecondsforRestockTimer is replaced by
													// 60.
													if(eventTime==0)
													{
														eventTime=60;
													}
													ReStockTimedEvent reStockTimedEvent=new ReStockTimedEvent(eventTime, restockTime,holder.reStockText1,reStockString,(int)timeRemaining,vi,clamCount,specialItem.getReStockIn(),holder.soldOutImage,holder.buyBtn, this);
													event.getTimerEvent().put(vi.getName(), reStockTimedEvent);
													event.getTimedEventScheduler().addTimedEvent(reStockTimedEvent);
												}	
											}
											else
											{
												// Otherwise the label shows just the stock, and any
												// timer running for the item is finished and
												// removed.
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												holder.reStockText1.setText(reStockString);
												Event event = eventHandler.getActiveEvent();
												if(event!=null && event.getTimerEvent()!=null && event.getTimerEvent().containsKey(vi.getName()))
												{
													event.getTimerEvent().get(vi.getName()).finish();
													event.getTimedEventScheduler().removeTimedEvent(event.getTimerEvent().get(vi.getName()));
													event.getTimerEvent().remove(vi.getName());
												}
											}
										}
									}
								}
							}

					
						//show breedable
							boolean islimitedBreedableFish=vi.isLimitedBreedable();
							
									// Breedable items show a label; limited breedable ones also
									// get an info button listing mystery-breed partners.
									if(vi.getCanBreeded())
									{
										
										if(islimitedBreedableFish)
										{
											holder.breedableText.setText("(Limited Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.VISIBLE);
											holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));
										}
										else
										{
											holder.breedableText.setText("(Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.GONE);
										}
									}
									else
									{
										if(islimitedBreedableFish)
										{
											holder.breedableText.setText("(Limited Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.VISIBLE);
											holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));
										}
										else
										{
											holder.breedableText.setVisibility(View.GONE);
											holder.infoBtutton.setVisibility(View.GONE);
										}
									}
									// Showerable and then animated labels override the breedable
									// text when they apply.
									if (vi.isShowerable())
									{
										holder.breedableText.setVisibility(View.VISIBLE);
										holder.breedableText.setText("(ShowerAble)");
									}
									if (vi.isAnimatable())
									{
										holder.breedableText.setVisibility(View.VISIBLE);
										holder.breedableText.setText("(Animated)");
									}
									
									// Limited-time fish use the same stock scheme as special items
									// with fishCount and lastEggDropTime keys and the item's own
									// maximum and interval.
									if(vi.getIsLimitedTimeFish())
									{	
										vi.showLimitedTimeFish(vi);	
										TFSharedPreferences lap = TFPreferencesManager.getDefaultSharedPreferences();
										String reStockString = "";
										long lastFishEggDropTime = lap.getLong("lastEggDropTime"+vi.getName(), -123);
										int fishEggCount = lap.getInteger("fishCount"+vi.getName(), -123);
										
											
											if(fishEggCount == -123)
											{
												lap.putInteger("fishCount"+vi.getName(),vi.getMaxStock());
												fishEggCount = vi.getMaxStock();
											}
											
											long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastFishEggDropTime;
											int itemForRestock = 0;
											if(lastFishEggDropTime!=-123)
												itemForRestock = (int) (dif / (vi.getReStockIn()*60));
											if(itemForRestock>0)
											{
												if(itemForRestock+fishEggCount<=vi.getMaxStock())
												{
													lap.putInteger("fishCount"+vi.getName(),itemForRestock+fishEggCount);
													fishEggCount= fishEggCount+itemForRestock;
												}
												else
												{
													lap.putInteger("fishCount"+vi.getName(),vi.getMaxStock());
													fishEggCount = vi.getMaxStock();
												}
												lap.putLong("lastEggDropTime"+vi.getName(),StoreController.getInstance().getRestockTime(vi.getName()));
												
											}
											if(fishEggCount == vi.getMaxStock())
											{
												lap.putLong("lastEggDropTime"+vi.getName(),-123L);
											}
											float timeRemaining = 0;
											if(dif==0)
											{
												timeRemaining = vi.getReStockIn()*60;
											}
											else
											{
												timeRemaining = (vi.getReStockIn()*60 - dif);
											}
											if(TankManager.getInstance().getCurrentTank()!=null && TankManager.getInstance().getCurrentTank().getAllFishes()!=null)
											{
												if(fishEggCount<=0)
												{
													holder.soldOutImage.setVisibility(View.VISIBLE);
													holder.buyBtn.setVisibility(View.INVISIBLE);
													holder.buyButtonDisabled.setVisibility(View.VISIBLE);
												}
												
												// A timeRemaining of exactly 0 adds one to the shown
												// count and stores the interval in StoreController's
												// restock map.
												if (timeRemaining ==0)
												{
													fishEggCount++;
													StoreController.getInstance().restockTimeHashMap.put(vi.getName(), (long)vi.getReStockIn());
												}
												
												// The label reads 'In Stock: N' or '0 Available';
												// when empty with time left it becomes 'Restock in
												// :' followed by the remaining time.
												if(fishEggCount>0)
													reStockString = "In Stock: "+fishEggCount;
												else
													reStockString = "0 Available";
												
												
												if(lastFishEggDropTime!=-123 && fishEggCount ==0 && timeRemaining>0 && lastFishEggDropTime!=-123)
												{
													reStockString = "Restock in :";
													holder.reStockText1.setTextColor(Color.YELLOW);
													new GameUIManager().setTypeFace(holder.reStockText1);
														 String diff = TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer((int) timeRemaining*1000);
														 reStockString = reStockString+diff;
												}
											}
											else
											{
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												holder.reStockText1.setText(reStockString);
											
											}
									
											// The label is set again after the branches, so the
											// final reStockString is what shows.
											holder.reStockText1.setTextColor(Color.YELLOW);
											new GameUIManager().setTypeFace(holder.reStockText1);
											holder.reStockText1.setText(reStockString);
										
										}
									else if(!vi.getStoreName().equalsIgnoreCase("SpecialItem"))
									{
										// Rows without a limited-time fish, other than special
										// items, clear the text left over from a recycled row.
										holder.reStockText1.setText("");
									}
									
									
									TextView text = new TextView(BaseActivity.getContext());
									text.setText(""+vi.getName());
									
									VgItemHashMap.put(holder.buyBtn, position);
						
					
					final int pos = position;
					final StoreVirtualItem tempVi=vi;
					// Row 0 reports to the tutorial before layout and again after it; the layout
					// listener removes itself after its first call, passing the dialog, click
					// listener, button and item.
					if(pos==0)
					{
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("VirtualItem", tempVi);
						TutorialController.getInstance().logTutorialActionOfType(
								TutorialUtil.kTutorialActionType.GreenSnapperListViewAboutToBeShown, data);
						
						ViewTreeObserver vto = holder.buyBtn.getViewTreeObserver();
						final ViewHolder finalHolder = holder;
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							
							@Override
							public void onGlobalLayout() {
								 HashMap<String, Object> params = new HashMap<String, Object>();
								 params.put("StoreDialog",storeDialog);
								 params.put("ClickListener",clickListener);
								 params.put("BuyButton",finalHolder.buyBtn);
								 params.put("VirtualItem", tempVi);
								 TutorialController.getInstance().logTutorialActionOfType(
			              		     TutorialUtil.kTutorialActionType.GreenSnapperListViewShown, params);
								 
								 ViewTreeObserver obs = finalHolder.buyBtn.getViewTreeObserver();
								 obs.removeGlobalOnLayoutListener(this);
							}
						});
						
					}
					return convertView;
				}
				else{
					return null;
				}
				}
				return null;
			}	
			
			
			private void displayMysteryEgg(final StoreVirtualItem fishVirtualItem, ViewHolder holder) {
				
				// Only during event version 7, whose active event is cast to a FolkloreEvent, and
				// only for the egg whose 'store_category_item' id equals the event's mystery egg
				// id, e.g. store 2, category 5 and item 31 give '2_5_31'.
				if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==7)
				{
					String eventEggId = fishVirtualItem.getStoreVisibleId()+"_"+fishVirtualItem.getCategorVisibleId()+"_"+fishVirtualItem.getVisible_id();
					String mysteryEggId = ((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getMysteryEggId();
					if(eventEggId.equals(mysteryEggId))
					{
						String mysteryEggSpecialItemAttr = fishVirtualItem.getAttribute("_special_item_attributes");
						
						if(mysteryEggSpecialItemAttr==null || mysteryEggSpecialItemAttr.length()<=0)
						{
							return;
						}
						
						// "&#x0A;" entities are stripped before parsing. An attribute that becomes
						// empty shows nothing.
						mysteryEggSpecialItemAttr = mysteryEggSpecialItemAttr.replaceAll("&#x0A;", "");
						
						// An attribute that is missing, empty, or empty after stripping leaves the
						// sell text as it was.
						if(mysteryEggSpecialItemAttr==null || mysteryEggSpecialItemAttr.length()<=0)
						{
							return;
						}						
						
						// MysteryFishHandler parses the attribute and supplies the restock count,
						// the restock time and the current stock.
						MysteryFishHandler mysteryFish=new MysteryFishHandler();
						mysteryFish.parseData(mysteryEggSpecialItemAttr);						
						int count = mysteryFish.getRestockCount();
						int currentAvailable = mysteryFish.getAvailableStock(fishVirtualItem,mysteryFish.getRestockTime(),count);
						long timeToRestock = mysteryFish.getTimeToRestock(fishVirtualItem);
						int restockTime = mysteryFish.getRestockTime()*60;
						// A negative time to restock is advanced by whole periods; e.g. with
						// getRestockTime() of 60 the period is 3600, so -100 becomes 3500.
						while(timeToRestock<0)
						{
							timeToRestock+=restockTime;
						}						
						String text = currentAvailable+" Available";
						// A countdown line is added only when stock is below the restock count and
						// time remains.
						if(currentAvailable<mysteryFish.getRestockCount() && timeToRestock>0)
							{
								text+="\nRestock in "+TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer(timeToRestock*1000);
							}
						holder.sellText.setText(text);
					}
					
				}				
			}

        /**
         * Builds a fresh row for position without recycling or a holder; its buy tags carry no
         * position, adulthood is in days and hours, and the limited-offer text differs.
         */
        public View getView(int position) {

            RelativeLayout convertView;

            if (items != null) {
                final StoreVirtualItem vi = (StoreVirtualItem) items.get(position);
                if (vi != null) {
                    convertView = (RelativeLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("virtualitemrow", "layout", BaseActivity.getContext().getPackageName()), null);

                    ViewFactory.getInstance().scaleView(convertView);

                    // A freshly inflated row whose root is GONE is returned unbound.
                    if (convertView.getVisibility() == View.GONE) {
                        return convertView;
                    }
                    level = UserManager.getInstance().level;

                    //set virtual Item description
                    TextView textView = (TextView) convertView.findViewById(R.id.virtualItemDescription);
                    if (vi.getDescription() != null && !vi.getDescription().equals("") && !vi.getDescription().equalsIgnoreCase(vi.getName())) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(vi.getDescription());
                    } else {
                        textView.setVisibility(View.GONE);
                    }

                    RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);

                    RelativeLayout virtualItemIconLayout = (RelativeLayout) convertView.findViewById(R.id.LinearLayout02);

                    // Records the icon area for the item in the shared map.
                    modelVewMap.put(vi, virtualItemIconLayout);


                    // setting it's background image

                    layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));

                    //setting image for New Items
                    ImageView newImage = (ImageView) convertView.findViewById(R.id.newimage);

                    if (vi.isIsnew()) {
                        newImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagnew"));
                        newImage.setVisibility(View.VISIBLE);
                        newImage.bringToFront();
                    } else {
                        newImage.setVisibility(View.GONE);
                        newImage.setImageBitmap(null);
                    }

                    // Create icon image

                    ImageView iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.iconImage);

                    iconImage.setImageBitmap(null);
                    ((ImageView) virtualItemIconLayout.findViewById(R.id.backGroundThumbImage)).setImageBitmap(null);

                    if (!vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
                        iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.iconImage);
                    } else {
                        iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
                    }
                    iconImage.setVisibility(View.VISIBLE);

                    //setting the image for sale items
                    ImageView saleImage = (ImageView) convertView.findViewById(R.id.saleimage);

                    if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                        saleImage = (ImageView) convertView.findViewById(R.id.saleimage);
                        saleImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagsale"));

                        if (vi.isIsnew() == false) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saleImage.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            saleImage.setLayoutParams(params);

                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saleImage.getLayoutParams();
                            params.setMargins(0, -15, 0, 0);
                            saleImage.setLayoutParams(params);
                        }

                        saleImage.setVisibility(View.VISIBLE);
                        saleImage.bringToFront();

                    } else {
                        saleImage.setVisibility(View.GONE);
                        saleImage.setImageBitmap(null);
                    }

                    GapiLog.i("test2", vi.getActive_bucket() + " " + vi.getActiveBucket());

                    // Uses the same spinner id 2 as the other binders, so the old spinner is found
                    // and replaced.
                    final int progressBarId = 2;

                    if (virtualItemIconLayout.findViewById(progressBarId) != null) {

                        ProgressBar iconSpinner = ((ProgressBar) (virtualItemIconLayout.findViewById(progressBarId)));

                        virtualItemIconLayout.removeView(iconSpinner);
                    }

                    ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
                    iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    iconSpinner.setPadding(5, 5, 5, 5);
                    iconSpinner.setId(progressBarId);
                    virtualItemIconLayout.addView(iconSpinner);

                    if (vi.isLocal() == false) {
                        if (!vi.getThumbnailPath().equals("")) {
                            iconSpinner.setVisibility(View.GONE);
                            iconImage.setVisibility(View.VISIBLE);
                            iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(vi.getThumbnailPath() + "/" + "thumb.png"));
                        } else {
                            iconImage.setImageBitmap(null);
                            iconSpinner.setVisibility(View.VISIBLE);
                        }

                    } else {
                        iconSpinner.setVisibility(View.GONE);
                        Bitmap bitmap = getBitmapVirtualItem(vi);
                        iconImage.setImageBitmap(bitmap);
                    }

                    Button buyBtn = (Button) convertView.findViewById(R.id.Button01);
                    Button buyButtonDisabled = (Button) convertView.findViewById(R.id.ButtonDisabled);
                    ImageView soldOutImage = (ImageView) convertView.findViewById(R.id.ImageView01);
                    ImageView lockView = (ImageView) convertView.findViewById(R.id.ImageView03);

                    TextView levelRequiredText = (TextView) convertView.findViewById(R.id.LevelRequiredText);
                    buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
                    buyButtonDisabled.setText(GapiConfig.getInstance().getMsgById("buy"));

                    buyBtn.setTag("buy");

                    buyBtn.setOnClickListener(clickListener);
                    // Same lock rule as the recycled getView: items above the user's level show
                    // 'Level Req N'.
                    if (vi.getLevel() > level) {
                        buyBtn.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);
                        buyButtonDisabled.setVisibility(View.INVISIBLE);

                        levelRequiredText.setVisibility(View.VISIBLE);

                        levelRequiredText.setText("Level Req " + vi.getLevel());
                    } else {
                        levelRequiredText.setVisibility(View.INVISIBLE);
                        buyBtn.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                    }



                    /*
                    * Time-limited offers: limitStartTime is the start of the sale,
                    * limitNoOfHours is how long the sale lasts.
                    *
                    * once the sale is over the sold out image must come
                    *
                    * */
                    TextView offerLetTime = (TextView) convertView.findViewById(R.id.TextView07);
                    offerLetTime.setVisibility(View.GONE);
                    long saleEndTime = 0;
                    // Same parse as getView: the start in seconds plus limitNoOfHours hours gives
                    // the sale end.
                    if (vi.getLimitType() != null && vi.getLimitType().equalsIgnoreCase("time")) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            saleEndTime = sdf.parse(vi.getLimitStartTime()).getTime() / 1000;
                        } catch (ParseException e) {

                        }

                        if (GameTimeUtil.getInstance().getCurrentTime() >= saleEndTime) {
                            saleEndTime = saleEndTime + (Long.valueOf(Long.parseLong(vi.getLimitNoOfHours())) * 60 * 60);
                            if (saleEndTime < GameTimeUtil.getInstance().getCurrentTime()) {

                                soldOutImage.setVisibility(View.VISIBLE);
                                buyBtn.setVisibility(View.INVISIBLE);
                                lockView.setVisibility(View.GONE);
                                if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

                                    TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                                    long background_id = fdh1.getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId());
                                    if (background_id > 0) {
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                        lockView.setVisibility(View.GONE);
                                    }

                                }

                                if (vi.getStoreName().equalsIgnoreCase("Decorations") && vi.isShowerable()) {
                                    TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();

                                    long decoration_id = fdh1.getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
                                    if (decoration_id > 0) {
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                        lockView.setVisibility(View.GONE);
                                    }
                                }


                            } else {
                                // e.g. 93784 seconds left give days 1, hours 2 and minutes 3;
                                // since days are present minutes are not added, giving '1 Day, 2
                                // Hrs Left', while 3700 gives '1 Hr 1 Minute Left'.
                                long remainingTime = saleEndTime - GameTimeUtil.getInstance().getCurrentTime();


                                String remainingTimeText = "";
                                long days = remainingTime / (24 * 60 * 60);
                                long hours = (remainingTime - (24 * days * 60 * 60)) / (60 * 60);
                                long minutes = (remainingTime - (24 * days * 60 * 60) - (60 * hours * 60)) / 60;
                                if (days < 0) days = 0;
                                if (hours < 0) hours = 0;
                                if (minutes < 0) minutes = 0;


                                remainingTimeText = remainingTimeText + (days > 0 ? days + (days > 1 ? " Days" + ", " : " Day" + ", ") : "");
                                boolean insertMinutes = false;
                                if (remainingTimeText.equals(""))
                                    insertMinutes = true;
                                else
                                    insertMinutes = false;

                                remainingTimeText = remainingTimeText + (hours > 0 ? hours + (hours > 1 ? " Hrs " : " Hr ") : "");

                                if (remainingTimeText.equals("") || insertMinutes)
                                    remainingTimeText = remainingTimeText + (minutes > 0 ? minutes + (minutes > 1 ? " Minutes " : " Minute ") : "");

                                if (remainingTimeText.equals(""))
                                    remainingTimeText = "Less than a minute ";

                                remainingTimeText = "Limited Offer: \n" + remainingTimeText + "Left";
                                offerLetTime.setText(remainingTimeText);
                                offerLetTime.setVisibility(View.VISIBLE);
                                soldOutImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        soldOutImage.setVisibility(View.INVISIBLE);
                    }


                    new GameUIManager().setStandardButton(buyBtn, R.layout.virtualitem_button_pressed);
                    ImageView currencyImage = (ImageView) convertView.findViewById(R.id.ImageView02);

                    TextView vgName = (TextView) convertView.findViewById(R.id.TextView01);
                    vgName.setText("" + vi.getName());

                    TextView line=(TextView)convertView.findViewById(R.id.line);
                    line.setTextColor(Color.argb(0, 200, 0, 0));
                    line.setTextSize(11);

                    TextView coinsText = (TextView) convertView.findViewById(R.id.text);
                    coinsText.setTextColor(Color.YELLOW);
                    coinsText.setTypeface(null, Typeface.BOLD);
                    coinsText.setTextSize(12);

                    String pricetoshow = "0 " + store_pannel_coins1;

                    long coins = (long)  vi.getPrice("default_coins");
                    long bucks = (long)  vi.getPrice("default_fishbucks");
                    // Same currency rules as getView: coins first, then bucks, with a leading
                    // space on sale.
                    if (coins == 0 && bucks == 0) {
                        currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
                        pricetoshow = coins + "";
                    } else {

                        if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                            pricetoshow=" ";

                            String test = "" + vi.getLimitType() + "  " + vi.getLimitNoOfHours() + "  " + vi.getLimitStartTime();
                            GapiLog.i("test2", "limit strings  " + test);

                        }

                        if (coins > 0) {

                            currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));

                            if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                                pricetoshow = pricetoshow + coins;
                            } else {
                                pricetoshow = coins + "";
                            }

                        } else if (bucks > 0) {

                            currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));


                            if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                                pricetoshow = pricetoshow + bucks;
                            } else {
                                pricetoshow = bucks + "";
                            }

                        }
                    }

                    TextView saleBuyPriceText = (TextView) convertView.findViewById(R.id.TextView06);
                    saleBuyPriceText.setTextColor(Color.RED);
                    saleBuyPriceText.setTextSize(12);
                    // On sale the red text shows the amount from getCoins or getBucks, coins
                    // first.
                    if (!vi.getActive_bucket().equalsIgnoreCase("default")) {

                        long coins1 = (long)  vi.getCoins();
                        long bucks1 = (long)  vi.getBucks();
                        String sale_amount = "";

                        if (coins1 == 0 && bucks1 == 0) {
                            sale_amount = "" + coins1;

                        } else if (coins1 > 0) {
                            sale_amount = coins1 + "";
                        } else if (bucks1 > 0) {
                            sale_amount = bucks1 + "";
                        }

                        saleBuyPriceText.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        saleBuyPriceText.setText("" + sale_amount);
                        pricetoshow = pricetoshow + " ";
                        coinsText.setText(pricetoshow);

                    } else {
                        line.setVisibility(View.INVISIBLE);
                        saleBuyPriceText.setVisibility(View.INVISIBLE);
                    }

                    coinsText.setText(pricetoshow);
                    // Same two-character trim as in getView for the hidden line text.
                    if(pricetoshow.length()>1){
                        line.setText(pricetoshow.substring(0,pricetoshow.length()-2));
                    }
                    else{
                        line.setText("");
                    }


                    Button previewBtn = (Button) convertView.findViewById(R.id.PreviewBtn);

                    new GameUIManager().setStandardButton(previewBtn, R.layout.virtualitem_button_pressed);


                    TextView sellText = (TextView) convertView.findViewById(R.id.TextView03);
                    TextView adultText = (TextView) convertView.findViewById(R.id.TextView04);
                    TextView breedableText = (TextView) convertView.findViewById(R.id.TextView05);
                    ImageView infoBtutton = (ImageView) convertView.findViewById(R.id.infoButton);

                    previewBtn.setVisibility(View.GONE);
                    sellText.setVisibility(View.VISIBLE);
                    adultText.setVisibility(View.VISIBLE);

                    currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));


                    if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {

                        sellText.setText("+" + vi.getSellingPrice());


                        // Adulthood shown as days and hours with the localized words, e.g. 50
                        // gives ' 2' days and ' 2' hours.
                        int days = (int) Math.floor(vi.getTimeAdulthood() / (24));
                        int hours = vi.getTimeAdulthood() % 24;

                        String adult_time = "";

                        if (days > 0) {
                            adult_time = adult_time + (days == 1 ? " " + days + " " + fishDay : " " + days + " " + fishDays);
                        }
                        if (hours > 0) {
                            adult_time = adult_time + (hours == 1 ? " " + hours + " " + fishHour : " " + hours + " " + fishHours);
                        }

                        adultText.setText(adult_time);
                    } else if (vi.getStoreName().equalsIgnoreCase("Plant") || vi.getStoreName().equalsIgnoreCase("Decorations")) {

                        // The sell text is the localized sell word, the selling price and the
                        // coins word.
                        sellText.setText(store_pannel_sell1 + " " + vi.getSellingPrice() + " " + store_pannel_coins1);

                        adultText.setText("Happiness +" + vi.getHappiness());


                        // Showerable decorations that are already owned can be used instead of bought
                        if (vi.getStoreName().equalsIgnoreCase("Decorations")) {
                            // An owned showerable decoration switches its button to use.
                            if (vi.isShowerable()) {
                                TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                                long decoration_id = fdh1.getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
                                if (decoration_id > 0) {
                                    buyBtn.setText(store_pannel_use);
                                    buyBtn.setTag("use");
                                } else {
                                    buyBtn.setText(store_pannel_buy1);
                                    buyBtn.setTag("buy");
                                }
                            }
                        }

                    } else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {

                        sellText.setVisibility(View.GONE);

                        // The duration divides by 24.0, e.g. 36 gives '1.5'.
                        double days = vi.getFoodBrickTime() / 24.0;
                        DecimalFormat twoDForm = new DecimalFormat("#.##");
                        String days1 = twoDForm.format(days);
                        adultText.setText(store_pannel_last_for + " " + days1 + " " + store_pannel_days1);
                    } else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

                        // Backgrounds get a preview button and a use button when already owned.
                        previewBtn.setVisibility(View.VISIBLE);
                        sellText.setVisibility(View.GONE);
                        adultText.setVisibility(View.GONE);

                        final int position1 = position;

                        TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                        long background_id = fdh1.getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId());
                        if (background_id > 0) {

                            buyBtn.setText(store_pannel_use);
                            buyBtn.setTag("use");
                        } else {
                            buyBtn.setText(store_pannel_buy1);
                            buyBtn.setTag("buy");
                        }


                        previewBtn.setOnClickListener(new PreviewButtonClickListner(items, buyBtn, previewBtn, position1));
                    } else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {
                        // Special items follow the same stock scheme as getView, keyed by item
                        // name in preferences.
                        sellText.setVisibility(View.GONE);
                        adultText.setVisibility(View.GONE);
                        final EventHandler handler = EventHandler.getInstance();
                        if (handler != null) {
                            /*
                            * Deep dive event
                            * */
                            HashMap<String, SpecialItem> specialItem = null;
                            if (handler.getEventVersion() == 4) {
                                DeepDiveEvent deepDiveEvent = (DeepDiveEvent) handler.getActiveEvent();

                                if (deepDiveEvent != null) {
                                    specialItem = deepDiveEvent.getSpecialItem();
                                }
                            }
                            /*
                            * Bubble fish Event
                            * */
                            if (handler.getEventVersion() == 5) {
                                BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) handler.getActiveEvent();
                                if (bubbleFishEvent != null) {
                                    specialItem = bubbleFishEvent.getSpecialItem();
                                }
                            }
                            final SpecialItem item = specialItem != null ? specialItem.get(vi.getName()) : null;

                            final TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
                            final long lastClamDropTime = pref.getLong("lastClamDropTime" + vi.getName(), -123);
                            int clamCount = pref.getInteger("clamCount" + vi.getName(), -123);
                            if (item != null) {
                                // The first time an item is seen its stock starts at the maximum.
                                if (clamCount == -123) {
                                    pref.putInteger("clamCount" + vi.getName(), item.getMaxStock());
                                    clamCount = item.getMaxStock();
                                }

                                // restock one item per elapsed restock interval, capped at the max stock
                                long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastClamDropTime;
                                int itemForRestock = 0;
                                if (lastClamDropTime != -123) {
                                    itemForRestock = (int) (dif / (item.getReStockIn() * 60));
                                }

                                if (itemForRestock > 0) {
                                    if (itemForRestock + clamCount <= item.getMaxStock()) {
                                        pref.putInteger("clamCount" + vi.getName(), itemForRestock + clamCount);
                                        clamCount = clamCount + itemForRestock;
                                    } else {
                                        pref.putInteger("clamCount" + vi.getName(), item.getMaxStock());
                                        clamCount = item.getMaxStock();
                                    }
                                    pref.putLong("lastClamDropTime" + vi.getName(), StoreController.getInstance().getRestockTime(vi.getName()));

                                }
                                // At full stock the reference is cleared, so no restock is
                                // pending.
                                if (clamCount == item.getMaxStock()) {
                                    pref.putLong("lastClamDropTime" + vi.getName(), -123);
                                }


                                float timeRemaining;
                                // A dif of 0 or a restock means the interval has just started, so the full
                                // interval is used. Otherwise the time already elapsed is
                                // subtracted.
                                if (dif == 0 || itemForRestock > 0) {
                                    timeRemaining = item.getReStockIn() * 60;
                                } else {
                                    timeRemaining = item.getReStockIn() * 60 - dif;
                                }


                                // Unlike getView, this path also restores the buy button and hides
                                // sold out when stock is positive.
                                if (TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClams() != null) {

                                    if (clamCount <= 0) {
                                        soldOutImage.setVisibility(View.VISIBLE);
                                        buyBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                    /*
                                    * Changing the visibility for special item
                                    * */
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                    }
                                    String reStockString = clamCount + " Available";

                                    // With stock below the maximum and time left a restock timer
                                    // is registered; here its first delay is 60.
                                    if (lastClamDropTime != -123 && clamCount != item.getMaxStock() && timeRemaining > 0 && lastClamDropTime != -123) {
                                        reStockString = reStockString + "\n Restock in ";

                                        RelativeLayout layoutVirtual = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);

                                        View v = layoutVirtual.findViewById(R.id.restockText);

                                        TextView reStockText = (TextView) v;
                                        reStockText.setTextColor(Color.YELLOW);
                                        new GameUIManager().setTypeFace(reStockText);

                                        {
                                            long restockTime = StoreController.getInstance().getRestockTime(vi.getName());

                                            Event activeEvent = handler.getActiveEvent();
                                            if (activeEvent != null) {

                                                if (activeEvent.getTimerEvent().containsKey(vi.getName())) {
                                                    activeEvent.getTimedEventScheduler().removeTimedEvent(activeEvent.getTimerEvent().get(vi.getName()));
                                                    activeEvent.getTimerEvent().remove(vi.getName());
                                                }
                                                ReStockTimedEvent timedEvent = new ReStockTimedEvent(60, restockTime, reStockText, reStockString, (int) timeRemaining, vi, clamCount, item.getReStockIn(), soldOutImage, buyBtn, this);
                                                activeEvent.getTimerEvent().put(vi.getName(), timedEvent);
                                                activeEvent.getTimedEventScheduler().addTimedEvent(timedEvent);
                                            }
                                        }
                                    } else {
                                        // Otherwise the label shows just the stock.
                                        RelativeLayout layoutVirtual = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);
                                        View v = layoutVirtual.findViewById(R.id.restockText);

                                        final TextView reStockText = (TextView) v;
                                        reStockText.setTextColor(Color.YELLOW);
                                        new GameUIManager().setTypeFace(reStockText);

                                        reStockText.setText(reStockString);

                                        Event activeEvent = handler.getActiveEvent();

                                        /*
                                        * no restock pending: stop the running restock timer for this item
                                        * */
                                        if (activeEvent != null && activeEvent.getTimerEvent() != null) {
                                            if (activeEvent.getTimerEvent().containsKey(vi.getName())) {
                                                activeEvent.getTimerEvent().get(vi.getName()).finish();
                                                activeEvent.getTimedEventScheduler().removeTimedEvent(activeEvent.getTimerEvent().get(vi.getName()));
                                                activeEvent.getTimerEvent().remove(vi.getName());
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }


                    /*
                    * Limited breedable items show an info button
                    *
                    * */
                    boolean isLimitedBreedable = vi.isLimitedBreedable();

                    // Breedable and limited breedable labels follow the same rules as in getView.
                    if (vi.getCanBreeded()) {

                        if (isLimitedBreedable) {
                            breedableText.setText("(Limited Breedable)");
                            breedableText.setVisibility(View.VISIBLE);
                            infoBtutton.setVisibility(View.VISIBLE);
                            infoBtutton.setOnClickListener(new infoButtonListener(vi));
                        } else {
                            breedableText.setText("(Breedable)");
                            breedableText.setVisibility(View.VISIBLE);
                            infoBtutton.setVisibility(View.GONE);
                        }


                    } else if (isLimitedBreedable) {
                        breedableText.setText("(Limited Breedable)");
                        breedableText.setVisibility(View.VISIBLE);
                        infoBtutton.setVisibility(View.VISIBLE);
                        infoBtutton.setOnClickListener(new infoButtonListener(vi));
                    } else {
                        breedableText.setVisibility(View.GONE);
                        infoBtutton.setVisibility(View.GONE);
                    }

                    if (vi.isShowerable()) {
                        breedableText.setVisibility(View.VISIBLE);
                        breedableText.setText("(ShowerAble)");
                    }

                    if (vi.isAnimatable()) {
                        breedableText.setVisibility(View.VISIBLE);
                        breedableText.setText("(Animated)");
                    }

                    TextView tv = new TextView(BaseActivity.getContext());
                    tv.setText("" + vi.getName());


                    // The buy button's entry points at the row it was just bound for.
                    VgItemHashMap.put(buyBtn, position);

                    final StoreVirtualItem tempVi = vi;
                    // Row 0 reports to the tutorial before and after layout, as in getView.
                    if (position == 0) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("VirtualItem", tempVi);
                        TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.GreenSnapperListViewAboutToBeShown, params);
                        ViewTreeObserver vto = buyBtn.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("StoreDialog", storeDialog);
                                params.put("ClickListener", clickListener);
                                params.put("BuyButton", buyBtn);
                                params.put("VirtualItem", tempVi);
                                TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.GreenSnapperListViewShown, params);
                                ViewTreeObserver obs = buyBtn.getViewTreeObserver();
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                    return convertView;
                }
            }

            return null;
        }

	}

	/**
	 * Shows a dialog listing the limited breedable fish that the given fish
	 * can be bred with for a mystery breed.
	 */
	private class infoButtonListener implements View.OnClickListener {

		private DialogManager manager = null;

		private StoreVirtualItem virtualItem;

		public infoButtonListener(StoreVirtualItem vi) {
			super();

			virtualItem = vi;
		}

		@Override
		public void onClick(final View view) {
			// The info icon is disabled until the dialog is closed, dismissed or cancelled, so
			// repeated taps do not stack dialogs.
			view.setClickable(false);

			// Looks up this fish's mystery-breed partners among the mystery breedable fish.
			int[] list = TapFishDataHelper.getInstance()
					.getMysteryBreedsWithParent(
							TapFishDataHelper.getInstance()
									.populateMysteryBreedAbleFish(),
							virtualItem.getVirtualItemId(), true);

			String header = virtualItem.getName() + " can be bred with \n";
			String values = "";
			int counter = 0;

			// Only partners that are limited breedable are listed, numbered from 1, e.g. '1. A'
			// and '2. B' on separate lines.
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					StoreVirtualItem vi = TapFishUtil
							.getFishVirtualItemByID((short) list[i]);
					if (vi != null) {
						if (vi.isLimitedBreedable()) {
							values = values + ++counter + ". "
									+ vi.getName() + "\n";
						}
					}

				}
			}

			// With none, the header becomes 'No Mystery breedable found.'
			if (values.equals("")) {
				header = "No Mystery breedable found.";
			}

			manager = DialogManager.getInstance();
			manager.show(header + values, "", "Ok", "", true, false,
					new DialogNotificationListener() {

						@Override
						public void onOk() {
							infoButtonListener.this.manager.hide();
							view.setClickable(true);
						}

						@Override
						public void onDismiss() {
							view.setClickable(true);
						}

						@Override
						public void onCancel() {
							infoButtonListener.this.manager.hide();
							view.setClickable(true);
						}

						@Override
						public void onClose() {
						}

					});
			// The message is left-aligned after the dialog is shown.
			manager.message.setGravity(Gravity.LEFT);

		}

	}

	public class sortItemByVisibleId implements Comparator<StoreItemModel> {

		@Override
		public int compare(StoreItemModel o1, StoreItemModel o2) {
			// Orders ascending by visible id and returns 0 for equal ids; comparing rather than
			// subtracting cannot overflow.
			return o1.getVisible_id() > o2.getVisible_id() ? 1 : (o2
					.getVisible_id() > o1.getVisible_id() ? -1 : 0);
		}

	}

	public class sortCategoryByVisibleId implements
			Comparator<StoreCategoryModel> {

		@Override
		public int compare(StoreCategoryModel o1, StoreCategoryModel o2) {
			// Same ascending visible-id order for categories.
			return o1.getVisible_id() > o2.getVisible_id() ? 1 : (o2
					.getVisible_id() > o1.getVisible_id() ? -1 : 0);
		}

	}
}
