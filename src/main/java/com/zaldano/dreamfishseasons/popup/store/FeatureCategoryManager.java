/*
 * Builds and runs the Featured popup of the in-game store. The popup's first screen lists up to
 * two categories, New and Sale, and its second screen lists the chosen category's items grouped by
 * store, with buy, use and preview actions. The items live in StoreController as per-store lists
 * indexed by position, with index 2 holding event special items. populateFeatureItems and
 * putUnlockItemToFeatureCategoryItems fill these lists, and showFeatureCategories counts them and
 * opens the dialog. Both adapters share noOfItems, totalItems, totalStores and showHeader, which
 * calculateItemsPerStoreInCategory and findVirtualItem overwrite on every call. myState tracks the
 * current screen for back navigation.
 */
package com.zaldano.dreamfishseasons.popup.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloaderInterface;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.gamestore.models.ICommonModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGifts;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGiftsDesc;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.ReStockTimedEvent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FeatureCategoryManager implements MobclixAdViewListener {

	/**
	 * Shared by every instance: the bonus-gift info handler opens a popup only while this is
	 * false, and sets it to true when it does.
	 */
	public static boolean isInfoOpen = false;

	/**
	 * Store list from the shared store layout; the constructor hides it, and this popup shows only
	 * the category and item lists.
	 */
	private ListView storeLayout = null;

	/**
	 * First screen, holding the New and Sale rows built by FeatureCatAdapter. hideFeaturedDialog
	 * sets it to null.
	 */
	private ListView categoryLayout = null;

	/**
	 * Second screen, holding the items of one category. It is disabled and made unclickable while
	 * a purchase, download or preview runs, and re-enabled by the matching success, error or
	 * dismiss path.
	 */
	private ListView virtualItemLayout = null;

	/**
	 * Root of the inflated store layout and the featured dialog's content view; hideFeaturedDialog
	 * removes its children and nulls it.
	 */
	private View mainBackgroundView = null;

	private Dialog featureCatDialog = null;

	private UserManager userManager = null;

	private Button backButton = null;

	private Button closeButton = null;

	/**
	 * The preview and buy buttons of the row whose preview was last opened. They are kept so the
	 * preview cancel listener and the preview download callbacks can make them clickable again.
	 */
	private Button previewButton = null;

	private Button buyButton = null;

	/**
	 * Uncached bitmap shown in the preview dialog. It is unregistered from TextureManager on
	 * cancel, unless the previewed item is the current background.
	 */
	private Bitmap previewBitmap = null;

	private Dialog previewdialog = null;

	private ImageView previewImage = null;

	private TextView mainTitleTextView = null;

	private TextView noCatText = null;
	/**
	 * Screen state used by back handling: 1 while the categories show, 2 while an item list shows,
	 * and 0 after backing out of the categories.
	 */
	int myState = 0;

	/*
	 * These are set when calculateItemsPerStoreInCategory is called
	 */
	private int[] noOfItems = null;

	/**
	 * Sum of noOfItems, which is the flat row count of the item list.
	 * FeatureVirtualItemAdapter.getCount returns it, so it must describe the same category the
	 * adapter was built with.
	 */
	private int totalItems = 0;

	/**
	 * Number of per-store lists in the last category counted by calculateItemsPerStoreInCategory;
	 * it bounds findVirtualItem's scan over stores.
	 */
	private int totalStores = 0;

	/**
	 * User level captured when an item adapter is created. Rows whose item level is higher show
	 * the lock and the level requirement instead of the buy button.
	 */
	private int level = 1;

	/**
	 * Item counts of the New and Sale categories, refreshed by showFeatureCategories and the two
	 * public getters. They decide how many category rows appear and which category a row stands
	 * for.
	 */
	private int totalNewItems = 0;

	private int totalSaleItems = 0;

	private String fishAdultText = null;

	private String fishHour = null;

	private String fishHours = null;

	private String fishDay = null;

	private String fishDays = null;

	/**
	 * Localized labels loaded once by setStrings in the constructor, then reused in every row bind
	 * and download message.
	 */
	private String store_pannel_days1 = null;

	private String store_pannel_buy1 = null;

	private String store_pannel_coins1 = null;

	private String store_pannel_sell1 = null;

	private String store_pannel_downloading1 = null;

	private String store_pannel_use = null;

	private String store_pannel_last_for = null;

	/**
	 * Overlay holding a downloading message. The zip and preview download listeners show it and
	 * hide it when the download finishes, fails or is cancelled.
	 */
	private LinearLayout downloadView = null;

	/**
	 * Item currently shown in the preview dialog; it is compared with the current background when
	 * the preview closes.
	 */
	private StoreVirtualItem previewItem = null;

	/**
	 * Receives the chosen item once it is bought or used. The constructor installs a
	 * TapFishStoreListener, and setStoreListener may replace it. When it is null, the buy handler
	 * only restores the controls.
	 */
	private StoreListener storeListener = null;

	/**
	 * Written by each findVirtualItem call: true when the item found is the first of its store, so
	 * the row bound next shows that store's header.
	 */
	public boolean showHeader = false;

	/**
	 * True when the event is inactive or has ended. The counting methods then skip index 2, the
	 * special item store.
	 */
	private boolean shouldExcludeSpecialStore = false;

	/**
	 * Number of category rows, 1 or 2, set by showFeatureCategories and returned by
	 * FeatureCatAdapter.getCount.
	 */
	private int totalVisibleCat = 0;

	/**
	 * Returns true for every key event, so the dialog never cancels itself. Only the release of
	 * the back key moves one screen back, so a single press navigates once.
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

				controlDialogScreensNavigation();
			}

			return true;
		}

	};

	/**
	 * Clears the current ad name before hiding; hideFeaturedDialog clears it again and destroys
	 * the ads.
	 */
	View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AdsManager.getInstance().setCurrentAdName(null);

			hideFeaturedDialog();

		}

	};

	/**
	 * The on-screen back button follows the same state-based navigation as the hardware back key.
	 */
	View.OnClickListener backButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			controlDialogScreensNavigation();

		}

	};

	/**
	 * Swallows the menu and search keys while the preview shows. Other keys, back included, keep
	 * the dialog's default handling, so back cancels the preview and runs
	 * previewDialogCancelListener.
	 */
	private DialogInterface.OnKeyListener previewKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

			return false;
		}
	};

	/**
	 * Runs on every preview close, whether by back or by tapping the image. It undoes what the
	 * preview button did: releases the bitmap, hides the blocking overlay, and makes the list and
	 * the row buttons clickable again.
	 */
	DialogInterface.OnCancelListener previewDialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			StoreVirtualItem backgroundItem = BackgroundManager.getBackgroundVirtualItem();

			// If the previewed item has the same visible id as the current background, the bitmap
			// stays registered and only the item reference is dropped; otherwise the bitmap is
			// unregistered.
			if ((previewItem != null) && (backgroundItem != null)
					&& (backgroundItem.getVisible_id() == previewItem.getVisible_id())) {

				previewItem = null;

			} else {

				TextureManager.getInstance().unRegisterBitmap(previewBitmap);
			}

			previewBitmap = null;
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
			}
			TransparentDialog.getInstance().hide();
			if (FeatureCategoryManager.this.previewButton != null) {
				FeatureCategoryManager.this.previewButton.setClickable(true);
			}
			if (FeatureCategoryManager.this.buyButton != null) {
				FeatureCategoryManager.this.buyButton.setClickable(true);
			}

			if (FeatureCategoryManager.this.previewImage != null) {
				FeatureCategoryManager.this.previewImage.setClickable(true);
			}
		}

	};

	/**
	 * Shared handler for the image-not-found message; both buttons only hide the dialog manager.
	 */
	DialogNotification imageNotFoundNotification = new DialogNotification() {

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

	};

	/**
	 * Disables the image at once so a second tap cannot cancel twice; the cancel listener makes it
	 * clickable again.
	 */
	View.OnClickListener previewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			v.setClickable(false);

			previewdialog.cancel();

		}

	};

	/**
	 * Used for both the connection and the no-space messages. On dismiss it also hides the
	 * download overlay and re-enables the item list, which the error paths rely on.
	 */
	DialogNotification unableToConnectListener = new DialogNotification() {

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();

		}

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			DialogManager.getInstance().hide();

			if (downloadView != null) {
				downloadView.setVisibility(View.GONE);
			}
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
		}
	};

	/**
	 * Closes the popup, then opens the user message navigation UI on the main thread 1000 ms
	 * later.
	 */
	View.OnClickListener goBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			hideFeaturedDialog();

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					TapFishUtil.showUserMessageNavigationUI();
				}
			}, 1000);
		}

	};

	/**
	 * Builds both dialogs up front: the preview dialog with its cancel, click and key listeners,
	 * and the featured dialog holding the inflated store layout with all three lists hidden.
	 * showFeatureCategories later decides which list appears. BaseActivity's context and
	 * TapFishActivity's activity must already exist.
	 */
	public FeatureCategoryManager() {

		userManager = UserManager.getInstance();

		previewdialog = new Dialog(BaseActivity.getContext(), R.style.preview);

		previewdialog.setContentView(R.layout.preview);

		previewImage = (ImageView) previewdialog.findViewById(R.id.ImageView01);

		previewdialog.setOnCancelListener(previewDialogCancelListener);

		previewImage.setOnClickListener(previewClickListener);

		previewdialog.setOnKeyListener(previewKeyListener);

		LayoutInflater inflater = (LayoutInflater) TapFishActivity.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		mainBackgroundView = inflater.inflate(R.layout.store, null);
		ViewFactory.getInstance().scaleView(mainBackgroundView);
		mainTitleTextView = (TextView) mainBackgroundView.findViewById(R.id.TitleTextView);
		backButton = (Button) mainBackgroundView.findViewById(R.id.storeBackButton);
		closeButton = (Button) mainBackgroundView.findViewById(R.id.store_closeBtn);
		// The store layout's menu button is kept invisible in this popup.
		Button button = (Button) mainBackgroundView.findViewById(R.id.storeMenuButton);
		button.setVisibility(View.INVISIBLE);
		storeLayout = (ListView) mainBackgroundView.findViewById(R.id.storeItemsListView);
		categoryLayout = (ListView) mainBackgroundView.findViewById(R.id.categoryListView);
		virtualItemLayout = (ListView) mainBackgroundView.findViewById(R.id.virtualItemListView);
		downloadView = (LinearLayout) mainBackgroundView.findViewById(R.id.DownloadView);
		noCatText = (TextView) mainBackgroundView.findViewById(R.id.NoCatText);
		downloadView = (LinearLayout) mainBackgroundView.findViewById(R.id.DownloadView);

		storeLayout.setVisibility(View.GONE);
		categoryLayout.setVisibility(View.GONE);
		virtualItemLayout.setVisibility(View.GONE);

		mainTitleTextView.setText("Featured");
		new GameUIManager().setTypeFace(mainTitleTextView, 0);
		
		new GameUIManager().setStandardButton(backButton,
				com.zaldano.dreamfishseasons.R.layout.virtualitem_button_pressed);

		backButton.setOnClickListener(backButtonListener);

		closeButton.setOnClickListener(closeBtnClickListener);

		// The labels must be loaded before any row is bound, because getView and the download
		// listeners read them.
		setStrings();

		fishAdultText = GapiConfig.getInstance().getMsgById("grows_in");
		fishDay = GapiConfig.getInstance().getMsgById("day");
		fishDays = GapiConfig.getInstance().getMsgById("days");
		fishHour = GapiConfig.getInstance().getMsgById("hour");
		fishHours = GapiConfig.getInstance().getMsgById("hours");

		setStoreListener(new TapFishStoreListener());

		featureCatDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);

		// Handle back key
		featureCatDialog.setOnKeyListener(onKeyListener);

		featureCatDialog.setContentView(mainBackgroundView);

		modelVewMap = new HashMap<IStoreModel, View>();
	}

	/**
	 * Attaches the menu promo banner ads to this popup's layout; hideFeaturedDialog destroys them
	 * when the popup closes.
	 */
	private void setupDfAds(){
		AdsManager.getInstance().setupAllAds(mainBackgroundView,
				TapFishConstant.PromoBannerType.MenuPromoBanner);
	}
	/**
	 * From the item list (state 2), clears the item adapter, shows the categories again and
	 * restores the title. From the categories or any other state, closes the popup and reopens the
	 * option menu.
	 */
	private void controlDialogScreensNavigation() {
		
		switch (myState) {
		case 1:
			hideFeaturedDialog();
			OptionMenuPopup.getInstance().show();
			myState--;
			break;
		case 2:
			if (virtualItemLayout != null) {
				virtualItemLayout.setVisibility(View.GONE);
				// Clearing the view
				virtualItemLayout.setAdapter(null);
			}
			// Showing the categories again makes their rows rebind. Each rebind recalculates
			// noOfItems and totalItems for the category that row shows, replacing the values the
			// item list used.
			if (categoryLayout != null) {
				categoryLayout.setVisibility(View.VISIBLE);
			}

			if (mainTitleTextView != null) {
				mainTitleTextView.setText("Featured");
			}
			((BaseAdapter) categoryLayout.getAdapter()).notifyDataSetChanged();

			myState--;
			break;
		default:
			hideFeaturedDialog();
			OptionMenuPopup.getInstance().show();
			break;
		}
	}
	private void setStrings() {

		store_pannel_days1 = GapiConfig.getInstance().getMsgById("days");
		store_pannel_buy1 = GapiConfig.getInstance().getMsgById("buy");
		store_pannel_coins1 = GapiConfig.getInstance().getMsgById("coins");
		store_pannel_sell1 = GapiConfig.getInstance().getMsgById("store_pannel_sell");
		store_pannel_downloading1 = GapiConfig.getInstance().getMsgById("downloading");
		store_pannel_use = GapiConfig.getInstance().getMsgById("use");
		store_pannel_last_for = GapiConfig.getInstance().getMsgById("foodbrick_last_for");
	}

	/**
	 * Hides the overlay, re-enables game operations, tears down the layout, drops both list
	 * references, destroys the ads and cancels the dialog. After this, the list and root view
	 * fields of this instance are null.
	 */
	private void hideFeaturedDialog() {

		TransparentDialog.getInstance().hide();
		
		TapFishActivity.getActivity().EnableAllOperations();

		if (mainBackgroundView != null) {
			((ViewGroup) mainBackgroundView).removeAllViews();
			mainBackgroundView = null;
		}

		virtualItemLayout = null;

		categoryLayout = null;
		
		AdsManager.getInstance().setCurrentAdName(null);
		
		AdsManager.getInstance().destroyAds();

		featureCatDialog.cancel();
	}

	/**
	 * Creates a new adapter on each call. The icon map is cleared first, so it only holds rows
	 * bound after this point.
	 */
	private void populateFeaturedCategory() {
		// TO CLEAR THE OLD MODELS MAP AND CREATE A NEW ONE.
		modelVewMap.clear();
		FeatureCatAdapter categoryAdapter = new FeatureCatAdapter();

		categoryLayout.setAdapter(categoryAdapter);
		
		categoryLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Entry point for opening the popup. It re-checks event expiry, which may empty the special
	 * item lists, counts both categories, sets state 1 and attaches the ads before showing the
	 * dialog.
	 */
	public void showFeatureCategories() {
		excludeSpecialStoreRunTimeEventExpiry();

		totalNewItems = calTotalStoreInCategory(StoreController.getInstance().featureNewCatItems);
		totalSaleItems = calTotalStoreInCategory(StoreController.getInstance().featureSaleCatItems);

		myState = 1;
		setupDfAds();
		// With no items in either category, only the empty-state text shows. Example: 3 new and 0
		// sale items give one category row, which FeatureCatAdapter binds as New because
		// totalNewItems > 0.
		if (totalNewItems == 0 && totalSaleItems == 0) {
			noCatText.setVisibility(View.VISIBLE);
			featureCatDialog.show();
		} else {
			totalVisibleCat = 2;

			if (totalNewItems == 0 || totalSaleItems == 0) {
				totalVisibleCat = 1;
			}

			populateFeaturedCategory();
			
			categoryLayout.setVisibility(View.VISIBLE);
			noCatText.setVisibility(View.GONE);
			featureCatDialog.show();
		}
	}

	public StoreListener getStoreListener() {

		return storeListener;
	}

	public void setStoreListener(StoreListener storeListener) {

		this.storeListener = storeListener;
	}

	/**
	 * Fills noOfItems with each store's size and totalItems with their sum. A null store counts 0,
	 * as does index 2 when shouldExcludeSpecialStore is set. Example: stores of sizes 3, null and
	 * 4 give noOfItems [3, 0, 4] and totalItems 7.
	 */
	private void calculateItemsPerStoreInCategory(ArrayList<ArrayList<StoreVirtualItem>> featureItems) {

		totalStores = featureItems.size();

		totalItems = 0;

		noOfItems = new int[totalStores];

		for (int i = 0; i < featureItems.size(); i++) {

			if (featureItems.get(i) == null || (i == 2 && shouldExcludeSpecialStore)) {

				noOfItems[i] = 0;

			} else {

				noOfItems[i] = featureItems.get(i).size();

				totalItems += featureItems.get(i).size();
			}
		}
	}

	/**
	 * Gives the same total as calculateItemsPerStoreInCategory but leaves the shared fields alone,
	 * so it can run while an item list is bound.
	 */
	private int calTotalStoreInCategory(ArrayList<ArrayList<StoreVirtualItem>> featureItems) {

		int totalItem = 0;

		for (int i = 0; i < featureItems.size(); i++) {

			if (featureItems.get(i) == null || (2 == i && shouldExcludeSpecialStore)) {

			} else {

				totalItem += featureItems.get(i).size();
			}
		}
		return totalItem;
	}

	/**
	 * @return Returns the total number of sale items available
	 */
	public int getTotalSaleItems() {

		// Recomputes rather than returning the cached count, and stores the result, so the
		// category adapter sees the fresh value too.
		totalSaleItems = calTotalStoreInCategory(StoreController.getInstance().featureSaleCatItems);
		return totalSaleItems;
	}

	/**
	 * When user clicks on a category in the main featured menu
	 */
	private void showVirtualItemsOfCat(int position) {

		// With two rows, the position picks New (0) or Sale (1). With one row, the position is
		// ignored and whichever count is nonzero wins, with New checked first.
		boolean isVirtuaItemListShowing = false;

		// Show New Items Clicked
		if ((position == 0 && totalVisibleCat == 2) || (totalVisibleCat == 1 && totalNewItems > 0)) {

			mainTitleTextView.setText("New");

			// The counts must be computed before the adapter is created, because its getCount and
			// its lookups read the shared fields.
			calculateItemsPerStoreInCategory(StoreController.getInstance().featureNewCatItems);

			FeatureVirtualItemAdapter featureVirtualItemAdapter = new FeatureVirtualItemAdapter(StoreController
					.getInstance().featureNewCatItems);

			virtualItemLayout.setAdapter(featureVirtualItemAdapter);

			isVirtuaItemListShowing = true;
		}

		// Show Sales item
		else if ((position == 1 && totalVisibleCat == 2) || (totalVisibleCat == 1 && totalSaleItems > 0)) {
			
			mainTitleTextView.setText("Sale");
			
			calculateItemsPerStoreInCategory(StoreController.getInstance().featureSaleCatItems);
			
			FeatureVirtualItemAdapter featureVirtualItemAdapter = new FeatureVirtualItemAdapter(StoreController
					.getInstance().featureSaleCatItems);
			
			virtualItemLayout.setAdapter(featureVirtualItemAdapter);
			
			isVirtuaItemListShowing = true;
		}

		// State 2 makes the next back press return to the category list instead of closing the
		// popup.
		if (isVirtuaItemListShowing) {
			
			categoryLayout.setVisibility(View.GONE);
			
			virtualItemLayout.setVisibility(View.VISIBLE);
			
			myState = 2;
		}
	}

	/**
	 * Resets the flag first. When an event handler exists and its event is inactive for the user's
	 * level or has ended, sets the flag and empties index 2 of both feature lists. With no
	 * handler, the flag stays false and nothing is removed.
	 */
	private void excludeSpecialStoreRunTimeEventExpiry() {

		boolean isEventActive = false;

		boolean isEventEnded = false;

		shouldExcludeSpecialStore = false;

		if (EventHandler.getInstance() != null) {

			isEventActive = EventHandler.getInstance().isEventActive(UserManager.getInstance().level,
					GameTimeUtil.getInstance().getCurrentTime());

			isEventEnded = EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());

			if (!isEventActive || isEventEnded) {

				shouldExcludeSpecialStore = true;

				removeSpecialItemFeatureItems();
			}
		}
	}

	/**
	 * Replaces index 2 with a new empty list rather than clearing it, so any other reference to
	 * the old list keeps its items. Both lists need at least three entries, or ArrayList.set
	 * throws.
	 */
	private void removeSpecialItemFeatureItems() {

		StoreController.getInstance().featureSaleCatItems.set(2, new ArrayList<StoreVirtualItem>());
		StoreController.getInstance().featureNewCatItems.set(2, new ArrayList<StoreVirtualItem>());
	}

	/**
	 * While an event exists, is active and has not ended, walks every category and item of the
	 * special store and adds the matching items to index 2 of the New and Sale lists. Whatever the
	 * event state, it then moves newly unlocked items out of the locked lists.
	 */
	public void populateFeatureItems() {

		int eventVal = -1;

		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {

			boolean isEventActive = EventHandler.getInstance().isEventActive(UserManager.getInstance().level,
					GameTimeUtil.getInstance().getCurrentTime());

			boolean isEventEnded = EventHandler.getInstance().isEventTimeEnded(
					GameTimeUtil.getInstance().getCurrentTime());

			int eventVersion = EventHandler.getInstance().getEventVersion();

			if (isEventActive && !isEventEnded && StoreController.getInstance().storesOnlyForStoreManager != null
					&& StoreController.getInstance().storesOnlyForStoreManager.get(StoreController.getInstance()
							.getSpecialItemId()) != null) {

				StoreModel specialItemsModel = StoreController.getInstance().storesOnlyForStoreManager
						.get(StoreController.getInstance().getSpecialItemId());

				HashMap<String, StoreCategoryModel> catStoreList = null;

				StoreCategoryModel itemList = null;

				HashMap<String, IStoreItemModel> storeItems = null;

				StoreVirtualItem item = null;

				IStoreItemModel iStoreItem = null;

				if (specialItemsModel != null && specialItemsModel.categoryList != null) {

					catStoreList = specialItemsModel.categoryList;

					for (String key : catStoreList.keySet()) {

						itemList = catStoreList.get(key);

						if (itemList != null && itemList.items != null) {

							storeItems = itemList.items;

							for (String storeKey : storeItems.keySet()) {

								iStoreItem = storeItems.get(storeKey);

								if (iStoreItem instanceof StoreVirtualItem) {

									item = (StoreVirtualItem) iStoreItem;

									if (item != null) {

										eventVal = -1;

										// An item without _event_version keeps -1, and items are
										// added only when this value equals the active event's
										// version. A non-numeric value throws
										// NumberFormatException.
										if (item.getAttribute("_event_version") != null) {
											eventVal = Integer.parseInt(item.getAttribute("_event_version"));
										}

										// Both the category and the item must pass
										// getItemVisibility before the item is added.
										if (getItemVisibility(itemList) && getItemVisibility(iStoreItem)) {

											if (iStoreItem != null && eventVal == eventVersion) {

												if (item.isIsnew() && StoreController.getInstance().featureNewCatItems != null) {

													if (StoreController.getInstance().featureNewCatItems.get(2) == null) {
														StoreController.getInstance().featureNewCatItems
																.set(2, new ArrayList<StoreVirtualItem>());
													}

													// The contains check keeps repeated calls from
													// adding the same item twice.
													if (!StoreController.getInstance().featureNewCatItems.get(2)
															.contains(item)) {
														StoreController.getInstance().featureNewCatItems.get(2).add(
																(StoreVirtualItem) iStoreItem);
													}
												}

												// Sale membership depends on the active bucket text
												// containing sale in one of three casings.
												if ((StoreController.getInstance().featureSaleCatItems != null)
														&& item.getActive_bucket().contains("sale")
														|| item.getActive_bucket().contains("Sale")
														|| item.getActive_bucket().contains("SALE")) {

													if (StoreController.getInstance().featureSaleCatItems.get(2) == null) {
														StoreController.getInstance().featureSaleCatItems
																.set(2, new ArrayList<StoreVirtualItem>());
													}

													if (!StoreController.getInstance().featureSaleCatItems.get(2)
															.contains(item)) {
														StoreController.getInstance().featureSaleCatItems.get(2).add(
																(StoreVirtualItem) iStoreItem);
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
			}
		}
		putUnlockItemToFeatureCategoryItems();
	}

	/**
	 * Moves items from the locked New and Sale lists to the open list at the same store index once
	 * the user qualifies. The item level must be at most the user level. The category's
	 * _unlock_category_level, when set to something other than empty or 0, must also be at most
	 * the user level. Example: user level 10, item level 8 and category unlock 12 keep the item
	 * locked.
	 */
	public void putUnlockItemToFeatureCategoryItems() {

		StoreVirtualItem item;
		String unlockLevelValue;
		int unlockLevel;
		ArrayList<StoreVirtualItem> storeItemstoRemove;

		for (int i = 0; i < StoreController.getInstance().featureNewCatItemsLocked.size(); i++) {
			
			ArrayList<StoreVirtualItem> storeItems = StoreController.getInstance().featureNewCatItemsLocked.get(i);
			if (storeItems != null) {

				// Matches are collected during the scan and removed afterwards, so removal cannot
				// shift the indices of items not yet visited.
				storeItemstoRemove = new ArrayList<StoreVirtualItem>();
				for (int j = 0; j < storeItems.size(); j++) {

					item = storeItems.get(j);
					if (item.getLevel() <= userManager.getUserLevel()) {

						unlockLevelValue = item.getCategory().getAttribute("_unlock_category_level");

						if (unlockLevelValue != null && !unlockLevelValue.equals("") && !unlockLevelValue.equals("0")) {
							
							unlockLevel = Integer.parseInt(unlockLevelValue);
							
							if (unlockLevel > userManager.getUserLevel()) {
								continue;
							}
						}
						// The open list at index i must exist. Each moved item leaves the locked
						// list, so later calls do not append it again.
						StoreController.getInstance().featureNewCatItems.get(i).add(item);

						storeItemstoRemove.add(StoreController.getInstance().featureNewCatItemsLocked.get(i).get(j));

					}
				}

				// Removes each collected match by object, walking the matches from last to first.
				for (int remCount = storeItemstoRemove.size() - 1; remCount >= 0; remCount--) {
					StoreController.getInstance().featureNewCatItemsLocked.get(i)
							.remove(storeItemstoRemove.get(remCount));

				}
				
			}
		}

		for (int i = 0; i < StoreController.getInstance().featureSaleCatItemsLocked.size(); i++) {
			ArrayList<StoreVirtualItem> storeItems = StoreController.getInstance().featureSaleCatItemsLocked.get(i);
			if (storeItems != null) {

				storeItemstoRemove = new ArrayList<StoreVirtualItem>();
				for (int j = 0; j < storeItems.size(); j++) {

					item = storeItems.get(j);
					if (item.getLevel() <= userManager.getUserLevel()) {

						unlockLevelValue = item.getCategory().getAttribute("_unlock_category_level");

						if (unlockLevelValue != null && !unlockLevelValue.equals("") && !unlockLevelValue.equals("0")) {
							unlockLevel = Integer.parseInt(unlockLevelValue);
							if (unlockLevel > userManager.getUserLevel()) {
								continue;
							}
						}
						StoreController.getInstance().featureSaleCatItems.get(i).add(item);

						storeItemstoRemove.add(StoreController.getInstance().featureSaleCatItemsLocked.get(i).get(j));

					}
				}
				for (int remCount = storeItemstoRemove.size() - 1; remCount >= 0; remCount--) {
					StoreController.getInstance().featureSaleCatItemsLocked.get(i)
							.remove(storeItemstoRemove.get(remCount));

				}
			}
		}
	}

	/**
	 * Reads _dont_show_in_store: null or 0 shows the item, 1 hides it, and any other value also
	 * shows it.
	 */
	private boolean getItemVisibility(ICommonModel item) {
		String showCategoryInStore = item.getAttribute("_dont_show_in_store");
		if (showCategoryInStore == null || showCategoryInStore.equalsIgnoreCase("0")) {
			return true;
		} else if (showCategoryInStore.equalsIgnoreCase("1")) {
			return false;
		}

		return true;
	}

	/**
	 * Maps each bound item to its row's icon layout; it starts empty again whenever the category
	 * list is repopulated.
	 */
	public HashMap<IStoreModel, View> modelVewMap;

	/**
	 * Lists the category rows. The count comes from totalVisibleCat, and each position is resolved
	 * to New or Sale the same way showVirtualItemsOfCat resolves it.
	 */
	private class FeatureCatAdapter extends BaseAdapter {

		public FeatureCatAdapter() {
		}

		@Override
		public int getCount() {
			return totalVisibleCat;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view when one is given. The spinner shows and the icon clears until
			// an item is chosen below.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.feature_categories, null);
				ViewFactory.getInstance().scaleView(view);
			}

			TextView featureCatName = (TextView) view.findViewById(R.id.catName);
			TextView availableItems = (TextView) view.findViewById(R.id.catItemCount);
			ImageView iconImage = (ImageView) view.findViewById(R.id.catItemThumbImage);
			ProgressBar iconSpinner = (ProgressBar) view.findViewById(R.id.catItemProgressBar);
			iconSpinner.setVisibility(View.VISIBLE);
			iconImage.setImageBitmap(null);
			Random rand = new Random();
			int randomItemId;

			StoreVirtualItem vi = null;

			if ((position == 0 && totalVisibleCat == 2) || (totalVisibleCat == 1 && totalNewItems > 0)) {

				featureCatName.setText("New");
				availableItems.setText(totalNewItems + " available");
				randomItemId = 0;

				// Picks a random start below the count minus one. Example: 5 new items give range
				// 4 and a start from 0 to 3; with 1 or 2 items the start stays 0.
				int range = totalNewItems - 1;

				if (range > 0) {
					randomItemId = rand.nextInt(range);
				}

				// Overwrites the shared counts so findVirtualItem can map flat positions into this
				// category.
				calculateItemsPerStoreInCategory(StoreController.getInstance().featureNewCatItems);

				// Starting at a random item, look for one that has a thumbnail to show
				for (int i = 0; i < totalItems; i++) {
					// Walks forward from the start, wrapping at totalItems. It stops at the first
					// item that has a thumbnail path, is a currency item or is local, or at the
					// last try. If totalItems is 0, no item is chosen and vi stays null.
					vi = findVirtualItem((randomItemId + i) % totalItems, StoreController.getInstance().featureNewCatItems);

					if (!vi.getThumbnailPath().equals("") || (i + 1 >= totalItems)
							|| vi.getStoreName().equalsIgnoreCase("DreamFishCurrency") || vi.isLocal()) {
						break;
					}
				}

			} else if ((position == 1 && totalVisibleCat == 2) || (totalVisibleCat == 1 && totalSaleItems > 0)) {

				featureCatName.setText("Sale");

				availableItems.setText(totalSaleItems + " available");
				randomItemId = 0;

				int range = totalSaleItems - 1;

				if (range > 0) {
					randomItemId = rand.nextInt(range);
				}

				calculateItemsPerStoreInCategory(StoreController.getInstance().featureSaleCatItems);

				for (int i = 0; i < totalItems; i++) {
					vi = findVirtualItem((randomItemId + i) % totalItems, StoreController.getInstance().featureSaleCatItems);

					if (!vi.getThumbnailPath().equals("") || (i + 1 >= totalItems)
							|| vi.getStoreName().equalsIgnoreCase("DreamFishCurrency") || vi.isLocal()) {
						break;
					}
				}
			}

			// The row gets its click handler only when an item was found; its tag carries the
			// position for showVirtualItemsOfCat.
			if (vi != null) {

				if (vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {

					iconSpinner.setVisibility(View.GONE);

					if (vi.getName().contains("Bucks")) {

						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));

					} else {

						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
					}

				} else {

					if (!vi.isLocal()) {

						// A remote item whose thumbnail path is still empty keeps the spinner in
						// place of an icon.
						if (vi.getThumbnailPath().equals("")) {
							iconImage.setImageBitmap(null);
							iconSpinner.setVisibility(View.VISIBLE);
						} else {
							iconSpinner.setVisibility(View.GONE);
							iconImage.setVisibility(View.VISIBLE);
							iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(
									vi.getThumbnailPath() + "/" + "thumb.png"));
						}

					} else {

						iconSpinner.setVisibility(View.GONE);
						Bitmap bitmap = getBitmapVirtualItem(vi);
						iconImage.setImageBitmap(bitmap);
					}
				}

				view.setTag(position);
				view.setOnClickListener(clickListener);
			}
			return view;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();
				showVirtualItemsOfCat(position);
			}

		};
	}

	/**
	 * Tries the uncached store image first, then the 2 image, from the texture cache when it is
	 * cached and uncached otherwise. It returns whatever the last attempt gives.
	 */
	private Bitmap getBitmapVirtualItem(StoreVirtualItem vi) {

		Bitmap bitmap = null;

		if (bitmap == null) {
			bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "store");
		}

		if (bitmap == null) {
			if (TextureManager.getInstance().isCached(vi, "2")) {
				bitmap = TextureManager.getInstance().getBitmap(vi, "2");
			} else {
				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "2");
			}
		}

		return bitmap;
	}

	/**
	 * Maps a flat list position to the item of the matching store, and marks
	 * the first item of each store to show a header.
	 */
	private StoreVirtualItem findVirtualItem(int position, ArrayList<ArrayList<StoreVirtualItem>> catItems) {

		// Uses noOfItems and totalStores from the last calculateItemsPerStoreInCategory call, so
		// they must describe catItems. Example: noOfItems [3, 2, 4] and position 4. count reaches
		// 5 at store 1, so currentItem is 5 - 4 = 1, then 2 - 1 = 1, the second item of store 1.
		// Position 3 gives index 0 of store 1 and sets showHeader.
		int currentStore = 0;

		int currentItem = 0;

		if (position < noOfItems[0]) {

			currentItem = position;

		} else {

			int count = noOfItems[0];

			for (int i = 1; i < totalStores; i++) {

				if (position < count) {
					break;
				}

				count += noOfItems[i];

				currentStore = i;
			}
			currentItem = count - position;
			currentItem = catItems.get(currentStore).size() - currentItem;
		}

		StoreVirtualItem item = null;

		// A position outside the lists returns null and leaves showHeader unchanged.
		if (currentStore < catItems.size() && currentItem < catItems.get(currentStore).size()) {
			item = catItems.get(currentStore).get(currentItem);

			if (currentItem == 0) {
				showHeader = true;
			} else {
				showHeader = false;
			}
		}

		return item;
	}

	/**
	 * Binds one row per item of a category, in store order, with buy or use, preview, bonus-gift
	 * and breeding info actions. It must be created after calculateItemsPerStoreInCategory has run
	 * for the same lists.
	 */
	private final class FeatureVirtualItemAdapter extends BaseAdapter {

		private ArrayList<ArrayList<StoreVirtualItem>> featuredItems = null;
		
		/**
		 * Guards against re-entry within one click and is reset at the end of the handler. The
		 * disabled list and the overlay keep blocking taps until the action finishes.
		 */
		private boolean isViewAlreadyClicked = false;
		
		private View selectedView=null;
		
		/**
		 * Flattens all stores and requests a thumbnail for every item that is neither local nor in
		 * the currency store. TapFishStoreItemIconListener refreshes the list as the thumbnails
		 * arrive.
		 */
		public FeatureVirtualItemAdapter(ArrayList<ArrayList<StoreVirtualItem>> catItems) {

			this.featuredItems = catItems;

			ArrayList<StoreItemModel> items = new ArrayList<StoreItemModel>();
			for (int i = 0; i < catItems.size(); i++) {

				if (catItems.get(i) != null) {

					for (int j = 0; j < catItems.get(i).size(); j++) {

						items.add(catItems.get(i).get(j));
					}
				}
			}

			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();

			for (StoreItemModel itemModel : items) {
				if (itemModel.isLocal() || itemModel.getCategory().getStoreName().equalsIgnoreCase("DreamFishCurrency")) {
				} else {
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, itemModel));
				}
			}

			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(
					new TapFishStoreItemIconListener(this, requests.size()));
			multiResourceDownloader.fetchStoreItems(requests);

			// Level snapshot used to decide lock display until the next adapter is created.
			level = UserManager.getInstance().level;
		}

		/**
		 * The keyed tag Button01 holds the row position, and the plain tag holds buy or use.
		 * Currency items go to the in-app purchase. Other items re-check event expiry first, so a
		 * special item whose event has ended is refused with a message that restores the controls.
		 */
		View.OnClickListener featureItemBuyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!isViewAlreadyClicked){
					isViewAlreadyClicked=true;
					selectedView=v;
				TransparentDialog.getInstance().show();
				v.setClickable(false);
				virtualItemLayout.setClickable(false);
				virtualItemLayout.setEnabled(false);
				int position = (Integer) v.getTag(R.id.Button01);
				if (storeListener != null) {

					StoreVirtualItem vi = findVirtualItem(position, featuredItems);
					if (!vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {
						
						excludeSpecialStoreRunTimeEventExpiry();
						
						if (vi.getStoreName().equalsIgnoreCase("SpecialItem") && shouldExcludeSpecialStore) {
							
							DialogManager.getInstance().show("We're sorry but the Event has ended. You can't buy Event Item", null, "OK", null,
									true, false, new DialogNotificationAdapter() {
										@Override
										public void onOk() {
											virtualItemLayout.setClickable(true);
											virtualItemLayout.setEnabled(true);
											TransparentDialog.getInstance().hide();
											selectedView.setClickable(true);
											DialogManager.getInstance().hide();
										}
										
										@Override
										public void onDismiss() {
											super.onDismiss();
											virtualItemLayout.setClickable(true);
											virtualItemLayout.setEnabled(true);
											TransparentDialog.getInstance().hide();
											selectedView.setClickable(true);
											DialogManager.getInstance().hide();
										}
									});
						} else {

							// buy checks the funds first; use skips that check. A remote item
							// downloads its zip, and TapFishStoreItemZipListener finishes the
							// action. A local item goes straight to the store listener, and the
							// popup closes.
							if (v.getTag().equals("buy")) {

								if (TapFishUtil.isRequiredAmountAvailable(vi, featureCatDialog)) {
									if (!vi.isLocal()) {
										ResourceDownloader downloader = new ResourceDownloader(
												new TapFishStoreItemZipListener(vi, (Button) v), vi,
												ResourceDownloader.ResourceType.DEFAULT_ZIP);
										downloader.startFetchingAsynchronously();
									} else {
										storeListener.onTouch(vi);
										v.setClickable(true);
										virtualItemLayout.setClickable(true);
										virtualItemLayout.setEnabled(true);
										TransparentDialog.getInstance().hide();
										hideFeaturedDialog();
									}

								} else {
									// Not enough funds: only the controls are restored, and the
									// popup stays open.
									virtualItemLayout.setClickable(true);
									virtualItemLayout.setEnabled(true);
									TransparentDialog.getInstance().hide();
									v.setClickable(true);
								}

							} else if (v.getTag().equals("use")) {
								if (!vi.isLocal()) {

									ResourceDownloader downloader = new ResourceDownloader(
											new TapFishStoreItemZipListener(vi, (Button) v), vi,
											ResourceDownloader.ResourceType.DEFAULT_ZIP);
									downloader.startFetchingAsynchronously();

								} else {
									storeListener.onTouch(vi);
									v.setClickable(true);
									virtualItemLayout.setClickable(true);
									virtualItemLayout.setEnabled(true);
									TransparentDialog.getInstance().hide();
									hideFeaturedDialog();
								}
							}
						}
					} else {

						// The currency transaction starts, then the controls come back at once
						// while the popup stays open.
						performCurrencyTransaction(vi);
						virtualItemLayout.setClickable(true);
						virtualItemLayout.setEnabled(true);
						TransparentDialog.getInstance().hide();
						selectedView.setClickable(true);
					}

				} else {
					virtualItemLayout.setClickable(true);
					virtualItemLayout.setEnabled(true);
					TransparentDialog.getInstance().hide();
					v.setClickable(true);
				}
				}
				
				// Set on every click of a buy button, whatever the outcome.
				StoreController.getInstance().isFeatureButtonClicked = true;
				isViewAlreadyClicked=false;
			}
		};

		/**
		 * The tag has the form bonus,<position>, so the second comma field is the row position.
		 * Example: 0 gifts and 50 bucks show the bucks description; 1 gift and 0 bucks show that
		 * gift's description; 2 gifts, or a gift plus bucks, show the gift list.
		 */
		View.OnClickListener itemRewardsInfoButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!isInfoOpen) {

					isInfoOpen = true;

					int itemPosition = Integer.parseInt(view.getTag().toString().split(",")[1]);

					if (storeListener != null) {

						StoreVirtualItem virtualItem = findVirtualItem(itemPosition, featuredItems);

						if (virtualItem != null) {

							ArrayList<StoreVirtualItem> gifts = TapFishUtil.getGiftVirtualItem(virtualItem);

							int bucks = TapFishUtil.getBucks(virtualItem);

							Context context = BaseActivity.getContext();

							if (gifts.size() == 0 && bucks > 0) {
								ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
								detail.showBonusGift(bucks);
							} else if ((gifts.size() + bucks) == 1) {
								ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
								detail.showBonusGift(gifts.get(0));
							} else {
								ItemPurchaseBonusGifts itemGift = new ItemPurchaseBonusGifts(context);
								itemGift.showGifts(gifts, bucks);
							}
						}
					}
				}
			}

		};

		/**
		 * Reads the shared totalItems, which was set for this category before the adapter was
		 * attached.
		 */
		@Override
		public int getCount() {

			return totalItems;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two layouts: type 0 for currency items and 1 for everything else. A recycled view
		 * therefore always matches the holder built for its type.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			StoreVirtualItem vi = findVirtualItem(position, featuredItems);

			if (vi != null && vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			// The lookup comes first because it also sets showHeader for this row.
			StoreVirtualItem vi = findVirtualItem(position, featuredItems);

			// Caches the row's child views; it is stored as the row view's tag and reused when the
			// view is recycled.
			class ViewHolder {

				RelativeLayout layout;

				TextView vgName;

				Button buyBtn;

				Button buyButtonDisabled;

				TextView sellText;

				TextView adultText;

				TextView saleBuyPriceText;

				ImageView soldOutImage;

				ImageView lockView;

				TextView levelRequiredText;

				TextView coinsText;

				TextView textView;

				TextView offerLetTime;

				RelativeLayout virtualItemIconLayout;

				ImageView currencyImage;

				Button previewBtn;

				ImageView newImage;

				ImageView saleImage;

				TextView line;

				ImageView bonusItemInfoBtn;

				TextView breedableText;

				ImageView infoBtutton;

				TextView reStockText1;

				TextView storeTypeHeader;

				RelativeLayout vItemsBonusLayout;

				TextView fishBuyXps;

				ImageView sellforImage, buyxpImage, growtimeImage;

				LinearLayout buyPriceLayout;
			}

			View view = null;

			if (vi != null) {

				ViewHolder holder;

				view = convertView;

				if (convertView == null) {

					// Both layouts are looked up by resource name at run time.
					if (getItemViewType(position) == 0) {

						RelativeLayout linearLayout = (RelativeLayout) View.inflate(BaseActivity.getContext(),
								BaseActivity.getContext().getResources()
										.getIdentifier("feature_sale_item", "layout",
										BaseActivity.getContext().getPackageName()),
								null);

						view = linearLayout;

					} else {

						view = (RelativeLayout) View.inflate(
								BaseActivity.getContext(),
								BaseActivity
										.getContext()
										.getResources()
										.getIdentifier("virtualitemrow", "layout",
												BaseActivity.getContext().getPackageName()), null);
					}

					holder = new ViewHolder();
					holder.storeTypeHeader = (TextView) view.findViewById(R.id.itemStoreNameHeader);
					holder.layout = (RelativeLayout) view.findViewById(R.id.LinearLayout01);
					holder.virtualItemIconLayout = (RelativeLayout) view.findViewById(R.id.LinearLayout02);
					holder.newImage = (ImageView) view.findViewById(R.id.newimage);
					holder.saleImage = (ImageView) view.findViewById(R.id.saleimage);
					holder.buyBtn = (Button) view.findViewById(R.id.Button01);
					holder.buyButtonDisabled = (Button) view.findViewById(R.id.ButtonDisabled);
					new GameUIManager().setTypeFace(holder.buyButtonDisabled);
					holder.vgName = (TextView) view.findViewById(R.id.TextView01);

					// The price views differ between the two layouts; the currency row has no
					// currency icon.
					if (vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {

						holder.saleBuyPriceText = (TextView) view.findViewById(R.id.newBuyPrice);
						holder.line = (TextView) view.findViewById(R.id.line);
						holder.coinsText = (TextView) view.findViewById(R.id.text);

					} else {

						holder.saleBuyPriceText = (TextView) view.findViewById(R.id.TextView06);
						holder.currencyImage = (ImageView) view.findViewById(R.id.ImageView02);
						holder.line = (TextView) view.findViewById(R.id.line);
						holder.coinsText = (TextView) view.findViewById(R.id.text);
					}

					holder.textView = (TextView) view.findViewById(R.id.virtualItemDescription);
					holder.soldOutImage = (ImageView) view.findViewById(R.id.ImageView01);
					holder.lockView = (ImageView) view.findViewById(R.id.ImageView03);
					holder.levelRequiredText = (TextView) view.findViewById(R.id.LevelRequiredText);
					holder.offerLetTime = (TextView) view.findViewById(R.id.TextView07);
					holder.previewBtn = (Button) view.findViewById(R.id.PreviewBtn);
					holder.sellText = (TextView) view.findViewById(R.id.TextView03);
					holder.adultText = (TextView) view.findViewById(R.id.TextView04);
					holder.breedableText = (TextView) view.findViewById(R.id.TextView05);
					holder.infoBtutton = (ImageView) view.findViewById(R.id.infoButton);
					holder.reStockText1 = (TextView) view.findViewById(R.id.LinearLayout01).findViewById(R.id.restockText);
					holder.vItemsBonusLayout = (RelativeLayout) view.findViewById(R.id.bonusVirtualItemsLayout);
					holder.bonusItemInfoBtn = (ImageView) view.findViewById(R.id.bonusItemInfoButton);
					holder.fishBuyXps = (TextView) view.findViewById(R.id.buyxps);
					holder.sellforImage = (ImageView) view.findViewById(R.id.sellforImageView);
					holder.buyxpImage = (ImageView) view.findViewById(R.id.buyxpImageView);
					holder.growtimeImage = (ImageView) view.findViewById(R.id.growtimeImageView);
					holder.buyPriceLayout = (LinearLayout) view.findViewById(R.id.buyPriceLayout);

					ViewFactory.getInstance().scaleView(view);

					view.setTag(holder);

				} else {

					holder = (ViewHolder) view.getTag();
				}
				// The header starts hidden, because the row may be recycled from the first item of
				// another store.
				holder.storeTypeHeader.setVisibility(View.GONE);
				holder.storeTypeHeader.setBackgroundDrawable(null);
				if (showHeader == true) {
					// Example: store Fish Eggs gives the texture feature_header_fish_eggs.
					// Currency items use feature_header_bucks or feature_header_coins with fixed
					// titles. When the texture is missing, the text shows without a background.
					String headerImageName = "feature_header_";
					String textMsg;
					Bitmap image;
					if (vi.getName().contains("Bucks") && vi.getStoreName().equals("DreamFishCurrency")) {
						headerImageName += "bucks";
						textMsg = "Fish Bucks";
					} else if (vi.getName().contains("Coins") && vi.getStoreName().equals("DreamFishCurrency")) {
						headerImageName += "coins";
						textMsg = "Coins";
					} else {
						textMsg = vi.getStoreName();
						headerImageName += textMsg.toLowerCase().replaceAll(" ", "_");
					}
					holder.storeTypeHeader.setText(textMsg);
					image = TextureManager.getInstance().getBitmap(headerImageName);
					if (image != null) {
						holder.storeTypeHeader.setBackgroundDrawable(new BitmapDrawable(image));
					}
					new GameUIManager().setTypeFace(holder.storeTypeHeader, 0);
					holder.storeTypeHeader.setVisibility(View.VISIBLE);
				}
				holder.layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap(
						"virtual_row_background")));
				// Records this row's icon layout under its item.
				modelVewMap.put(vi, holder.virtualItemIconLayout);

				// Set new of each item.
				if (vi.isIsnew()) {

					holder.newImage.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap(
							"flagnew")));
					holder.newImage.setVisibility(View.VISIBLE);
					holder.newImage.bringToFront();

				} else {

					holder.newImage.setVisibility(View.GONE);
					holder.newImage.setBackgroundDrawable(null);
				}

				((ImageView) holder.virtualItemIconLayout.findViewById(R.id.iconImage))
						.setBackgroundDrawable(null);
				((ImageView) holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage))
						.setBackgroundDrawable(null);

				ImageView iconImage = null;

				if (!vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
					iconImage = (ImageView) holder.virtualItemIconLayout.findViewById(R.id.iconImage);
				} else {
					iconImage = (ImageView) holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
				}

				iconImage.setVisibility(View.VISIBLE);

				// The sale flag shows when the active bucket mentions sale. If the item also shows
				// the new flag, the sale flag gets a top margin of -15 so both stay visible.
				if (vi.getActive_bucket().contains("sale") || vi.getActive_bucket().contains("Sale")
						|| vi.getActive_bucket().contains("SALE")) {
					holder.saleImage = (ImageView) view.findViewById(R.id.saleimage);
					holder.saleImage.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap(
							"flagsale")));

					if (!vi.isIsnew()) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage
								.getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						holder.saleImage.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage
								.getLayoutParams();
						params.setMargins(0, -15, 0, 0);
						holder.saleImage.setLayoutParams(params);
					}

					holder.saleImage.setVisibility(View.VISIBLE);
					holder.saleImage.bringToFront();
				} else {

					holder.saleImage.setVisibility(View.GONE);
					holder.saleImage.setBackgroundDrawable(null);
				}

				GapiLog.i("test2", vi.getActive_bucket() + " " + vi.getActiveBucket());

				ProgressBar iconSpinner = null;

				// Any spinner left from an earlier bind (child id 2) is removed before a fresh one
				// is added, so each bind leaves exactly one spinner in the icon layout.
				if (holder.virtualItemIconLayout.findViewById(2) != null) {

					iconSpinner = (ProgressBar) holder.virtualItemIconLayout.findViewById(2);
					holder.virtualItemIconLayout.removeView(iconSpinner);
				}

				iconSpinner = new ProgressBar(BaseActivity.getContext());
				iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				iconSpinner.setPadding(5, 5, 5, 5);
				iconSpinner.setId(2);
				holder.virtualItemIconLayout.addView(iconSpinner);

				RelativeLayout.LayoutParams buyPriceLayoutParams = (RelativeLayout.LayoutParams) holder.buyPriceLayout
						.getLayoutParams();
				buyPriceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.buyPriceLayout.setLayoutParams(buyPriceLayoutParams);

				// The bonus layout is shown and made clickable only when the item carries gifts.
				ArrayList<StoreVirtualItem> gifts = TapFishUtil.getGiftVirtualItem(vi);

				if (gifts == null || gifts.isEmpty()) {

					holder.vItemsBonusLayout.setVisibility(View.GONE);
					holder.bonusItemInfoBtn.setVisibility(View.GONE);
					holder.vItemsBonusLayout.setOnClickListener(null);
				} else {
					holder.vItemsBonusLayout.setTag(position);
					holder.vItemsBonusLayout.setOnClickListener(itemRewardsInfoButtonClickListener);
					holder.vItemsBonusLayout.setVisibility(View.VISIBLE);
					holder.bonusItemInfoBtn.setVisibility(View.VISIBLE);
				}

				// Stock is kept in preferences keyed by item name, under fishCount<name> and
				// lastEggDropTime<name>. -123 is the default read when a key is absent. A missing
				// count starts at the maximum stock.
				if (vi.getIsLimitedTimeFish()) {
					vi.showLimitedTimeFish(vi);
					holder.sellText.setVisibility(View.GONE);

					holder.adultText.setVisibility(View.GONE);
					TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
					long lastFishEggDropTime = pref.getLong("lastEggDropTime" + vi.getName(), -123);
					int fishEggCount = pref.getInteger("fishCount" + vi.getName(), -123);
					String reStockString = "";

					if (fishEggCount == -123) {
						pref.putInteger("fishCount" + vi.getName(), vi.getMaxStock());
						fishEggCount = vi.getMaxStock();
					}

					// Each whole restock period since the last drop adds one item, capped at the
					// maximum. Example: getReStockIn() 10 makes the period 600, and dif 1300 adds
					// 2. A count of 2 with maximum 5 becomes 4, and the drop time moves to the
					// current restock time.
					long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastFishEggDropTime;

					int itemForRestock = 0;

					if (lastFishEggDropTime == -123) {
						itemForRestock = 0;
					} else {
						itemForRestock = (int) (dif / (vi.getReStockIn() * 60));
					}

					if (itemForRestock > 0) {
						if (itemForRestock + fishEggCount <= vi.getMaxStock()) {
							pref.putInteger("fishCount" + vi.getName(), itemForRestock + fishEggCount);
							fishEggCount = fishEggCount + itemForRestock;
						} else {
							pref.putInteger("fishCount" + vi.getName(), vi.getMaxStock());
							fishEggCount = vi.getMaxStock();
						}
						pref.putLong("lastEggDropTime" + vi.getName(),
								StoreController.getInstance().getRestockTime(vi.getName()));
					}

					// At full stock the drop time is written back as -123, which turns off the
					// countdown text below.
					if (fishEggCount == vi.getMaxStock()) {
						pref.putLong("lastEggDropTime" + vi.getName(), -123);
					}

					// timeRemaining is a full period right after a restock or when dif is 0;
					// otherwise it is the period minus dif. Example: period 600 and dif 250 leave
					// 350.
					float timeRemaining = 0;

					if (dif == 0 || itemForRestock > 0) {
						timeRemaining = vi.getReStockIn() * 60;
					} else {
						timeRemaining = vi.getReStockIn() * 60 - dif;
					}

					if (TankManager.getInstance().getCurrentTank() != null
							&& TankManager.getInstance().getCurrentTank().getAllFishes() != null) {

						// Sold-out display and the countdown run only when the current tank and
						// its fish list exist.
						if (fishEggCount <= 0) {

							holder.soldOutImage.setVisibility(View.VISIBLE);
							holder.buyBtn.setVisibility(View.INVISIBLE);
							holder.buyButtonDisabled.setVisibility(View.VISIBLE);
						}

						if (timeRemaining == 0) {
							fishEggCount++;

							StoreController.getInstance().restockTimeHashMap.put(vi.getName(), (long) vi.getReStockIn());
						}

						if (fishEggCount > 0) {
							reStockString = fishEggCount + " Available";
						} else {
							reStockString = 0 + " Available";
						}

						// The countdown is appended only when a drop time is stored, stock is
						// below the maximum and time remains.
						if ((lastFishEggDropTime != -123) && (fishEggCount != vi.getMaxStock()) && (timeRemaining > 0)
								&& (lastFishEggDropTime != -123)) {
							reStockString += "\n" + "Restocks within ";
							holder.reStockText1.setTextColor(Color.YELLOW);
							
							new GameUIManager().setTypeFace(holder.reStockText1);
							String timeDifference = TapFishUtil
									.getRemainingTimeWithoutSecondsforRestockTimer((int) timeRemaining * 1000);
							reStockString += timeDifference;
							int seconds = TapFishUtil.getRemainingSecondsforRestockTimer((int) timeRemaining);

							if (seconds == 0) {

							}
						}

					} else {

						holder.reStockText1.setTextColor(Color.YELLOW);
						new GameUIManager().setTypeFace(holder.reStockText1);
						holder.reStockText1.setText(reStockString);
					}

					// Whichever branch ran, the final string and style are applied here.
					holder.reStockText1.setTextColor(Color.YELLOW);

					new GameUIManager().setTypeFace(holder.reStockText1);
					holder.reStockText1.setText(reStockString);

				} else {

					holder.reStockText1.setText("");
				}

				// Remote items show the currency icon or the downloaded thumbnail. Local items
				// load their image directly.
				if (!vi.isLocal()) {

					if (vi.getStoreName().equals("DreamFishCurrency")) {

						BitmapDrawable bitmapDrawable;

						if (vi.getName().contains("Bucks")) {
							bitmapDrawable = new BitmapDrawable(TextureManager.getInstance().getBitmap("bucks"));
						} else {
							bitmapDrawable = new BitmapDrawable(TextureManager.getInstance().getBitmap("coins"));
						}

						iconImage.setBackgroundDrawable(bitmapDrawable);
						iconSpinner.setVisibility(View.GONE);

					} else {

						if (vi.getThumbnailPath().equals("")) {
							iconImage.setBackgroundDrawable(null);
							iconSpinner.setVisibility(View.VISIBLE);
						} else {
							iconSpinner.setVisibility(View.GONE);
							iconImage.setVisibility(View.VISIBLE);

							Bitmap bitmap = TextureManager.getInstance().getBitmap(
									vi.getThumbnailPath() + "/" + "thumb.png");

							iconImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}

				} else {

					iconSpinner.setVisibility(View.GONE);

					Bitmap bitmap = getBitmapVirtualItem(vi);
					iconImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

				holder.vgName.setText(vi.getName() + "");

				// A currency row shows the default in-app price as its main price and the current
				// in-app price in the sale price field. The line text color has alpha 0.
				if (vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {

					holder.line.setTextColor(Color.argb(0, 200, 0, 0));

					holder.line.setTextSize(11);

					holder.coinsText.setTypeface(null, Typeface.BOLD);

					holder.coinsText.setTextColor(Color.WHITE);

					holder.coinsText.setText("$" + vi.getInapp("default") + " USD");

					holder.line.setText("$" + vi.getInapp("default") + " USD"); // strikeout

					holder.saleBuyPriceText.setText("$" + vi.getInapp() + " USD");

					holder.buyBtn.setTextSize(14);

				} else {

					holder.line.setTextColor(Color.argb(0, 200, 0, 0));

					holder.line.setTextSize(11);

					holder.coinsText.setTextColor(Color.YELLOW);

					holder.coinsText.setTypeface(null, Typeface.BOLD);

					holder.coinsText.setTextSize(12);

					holder.saleBuyPriceText.setTextSize(12);

					holder.fishBuyXps.setTextColor(Color.YELLOW);
					holder.fishBuyXps.setTypeface(null, Typeface.BOLD);
					holder.fishBuyXps.setTextSize(12);

					// The buy price comes from default_coins, otherwise from default_fishbucks;
					// coins win when both are set, and both at 0 show 0. For sale items the price
					// string starts with a space.
					long buyCoins = (long) vi.getPrice("default_coins");

					long buyBucks = (long) vi.getPrice("default_fishbucks");

					long buyXps = 0;
					String buyPrice = "0 " + store_pannel_coins1;
					String fishBuyXps = "+";

					// buyXps is always 0 here, so the XP text reads +0, and both price branches
					// below hide it.
					if (buyXps <= 0) {
						fishBuyXps += "0";
					} else {
						fishBuyXps += buyXps;
					}
					holder.fishBuyXps.setText(fishBuyXps);

					if (buyCoins == 0 && buyBucks == 0) {

						if (holder.currencyImage != null) {

							holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
						}
						buyPrice = buyCoins + "";
						holder.fishBuyXps.setVisibility(View.GONE);

					} else {

						holder.fishBuyXps.setVisibility(View.GONE);

						if (vi.getActiveBucket().indexOf("sale") > -1) {
							buyPrice = " ";
							String test = vi.getLimitType() + "  " + vi.getLimitNoOfHours() + "  "
									+ vi.getLimitStartTime();
							GapiLog.i("test2", "limit strings  " + test);
						}

						if (buyCoins > 0) {

							if (holder.currencyImage != null) {

								holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
							}
							if (vi.getActiveBucket().indexOf("sale") > -1) {
								buyPrice += buyCoins;
							} else {
								buyPrice = buyCoins + "";
							}

						} else if (buyBucks > 0) {

							if (holder.currencyImage != null) {

								holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
							}
							if (vi.getActiveBucket().indexOf("sale") > -1) {
								buyPrice += buyBucks;
							} else {
								buyPrice = buyBucks + "";
							}
						}
					}

					holder.saleBuyPriceText.setTextColor(Color.RED);

					// Non-sale items hide the sale price and the line. Sale items show the sale
					// price from getCoins, otherwise from getBucks.
					if (!(vi.getActiveBucket().indexOf("sale") > -1)) {
						holder.line.setVisibility(View.INVISIBLE);
						holder.saleBuyPriceText.setVisibility(View.INVISIBLE);
					}

					else {
						long buySaleCoins = (long) vi.getCoins();

						long buySaleBucks = (long) vi.getBucks();

						String buySalePrice = "";

						if (buySaleCoins == 0 && buySaleBucks == 0) {
							buySalePrice = buySaleCoins + "";
						} else if (buySaleCoins > 0) {
							buySalePrice = buySaleCoins + "";
						} else if (buySaleBucks > 0) {
							buySalePrice = buySaleBucks + "";
						}

						holder.saleBuyPriceText.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.saleBuyPriceText.setText(buySalePrice);
						buyPrice += " ";
						holder.coinsText.setText(buyPrice);
					}

					holder.coinsText.setText(buyPrice);

					if (buyPrice.length() > 1) {
						holder.line.setText(buyPrice.substring(0, buyPrice.length() - 2));
					} else {
						holder.line.setText("");
					}
				}

				// The button style follows the screen title, so the Sale screen uses the sale
				// button art.
				if (mainTitleTextView.getText().toString().equalsIgnoreCase("Sale")) {
					holder.buyBtn.setBackgroundResource(R.drawable.feature_sale_buy_btn);
					holder.buyBtn.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
					holder.buyBtn.setTextColor(Color.rgb(92, 50, 0));
					holder.buyBtn.setPadding(0, 0, 0, 0);

				} else {
					holder.buyBtn.setBackgroundResource(R.layout.virtualitem_button_pressed);
					holder.buyBtn.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
					holder.buyBtn.setTextColor(Color.WHITE);
					holder.buyBtn.setPadding(0, 0, 0, 0);
				}

				// The keyed Button01 tag gives the buy listener its position, and the plain tag
				// (buy or use) is set below. The bonus layout's tag written here replaces the
				// plain position set earlier with bonus,<position>, the form the info listener
				// parses.
				holder.buyBtn.setTag(R.id.Button01, position);
				holder.vItemsBonusLayout.setTag("bonus," + position);
				holder.buyBtn.setOnClickListener(featureItemBuyListener);

				if (!vi.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {

					if (vi.getDescription() != null && !vi.getDescription().equals("")
							&& !vi.getDescription().equalsIgnoreCase(vi.getName())) {
						holder.textView.setVisibility(View.VISIBLE);
						holder.textView.setText(vi.getDescription());
					} else {
						holder.textView.setVisibility(View.GONE);
					}

					holder.buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
					holder.buyButtonDisabled.setText(GapiConfig.getInstance().getMsgById("buy"));
					holder.buyBtn.setTag("buy");

					// Items above the captured user level show the lock and Level Req text in
					// place of both buy buttons.
					if (vi.getLevel() > level) {
						holder.buyBtn.setVisibility(View.GONE);
						holder.lockView.setVisibility(View.VISIBLE);
						holder.buyButtonDisabled.setVisibility(View.INVISIBLE); // disabled
						holder.levelRequiredText.setVisibility(View.VISIBLE);
						holder.levelRequiredText.setText("Level Req " + vi.getLevel());
					}

					else {
						holder.levelRequiredText.setVisibility(View.INVISIBLE);
						holder.buyBtn.setVisibility(View.VISIBLE);
						holder.lockView.setVisibility(View.GONE);
						holder.levelRequiredText.setVisibility(View.INVISIBLE);
					}

					long saleEndTime = 0;

					holder.offerLetTime.setVisibility(View.GONE);

					// The limit start time is parsed as yyyy-MM-dd HH:mm:ss into seconds; a parse
					// failure is logged and leaves it 0. Once game time reaches the start, the end
					// is the start plus getLimitNoOfHours hours. Past the end the row shows sold
					// out, but an owned background or an owned showerable decoration gets its buy
					// button back. Before the start, no offer text shows.
					if (vi.getLimitType() != null && vi.getLimitType().equalsIgnoreCase("time")) {

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						try {
							saleEndTime = sdf.parse(vi.getLimitStartTime()).getTime() / 1000;
						} catch (ParseException e) {
							GapiLog.e("getView(FeatureVirtualItemAdapter)", e);
						}

						if (GameTimeUtil.getInstance().getCurrentTime() >= saleEndTime) {

							saleEndTime += Long.valueOf(Long.parseLong(vi.getLimitNoOfHours())) * 60 * 60;

							if (saleEndTime < GameTimeUtil.getInstance().getCurrentTime()) {

								holder.soldOutImage.setVisibility(View.VISIBLE);
								holder.buyButtonDisabled.setVisibility(View.VISIBLE); // disabled buy button visible;
								holder.lockView.setVisibility(View.GONE);
								holder.levelRequiredText.setVisibility(View.INVISIBLE);

								if (vi.getStoreName().equalsIgnoreCase("Backgrounds")
										&& TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),
												vi.getCategorVisibleId(), vi.getVirtualItemId()) > 0) {

									holder.soldOutImage.setVisibility(View.INVISIBLE);
									holder.buyBtn.setVisibility(View.VISIBLE); // enabled buy button visible
									holder.lockView.setVisibility(View.GONE);
									holder.levelRequiredText.setVisibility(View.INVISIBLE);
									holder.fishBuyXps.setVisibility(View.GONE);
								}

								if (vi.getStoreName().equalsIgnoreCase("Decorations") && vi.isShowerable()) {

									holder.fishBuyXps.setVisibility(View.GONE);

									if (TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),
											vi.getCategorVisibleId(), vi.getVirtualItemId(), 0) > 0) {

										holder.soldOutImage.setVisibility(View.INVISIBLE);
										holder.buyBtn.setVisibility(View.VISIBLE); // enabled buy button visible
										holder.lockView.setVisibility(View.GONE);
										holder.levelRequiredText.setVisibility(View.INVISIBLE);
									}
								}

							} else {

								// Example: 93784 seconds left gives Limited Offer: 1 Day, 2 Hrs
								// Left, because minutes are added only when there are no days.
								// 3700 seconds gives Limited Offer: 1 Hr 1 Minute Left. Under a
								// minute gives Less than a minute.
								long remainingTime = saleEndTime - GameTimeUtil.getInstance().getCurrentTime();
								String remainingTimeText = "";
								long day = remainingTime / (24 * 60 * 60);
								long hours = (remainingTime - ((24 * day) * 60 * 60)) / (60 * 60);
								long minutes = (remainingTime - ((24 * day) * 60 * 60) - ((hours * 60) * 60)) / (60);

								if (day < 0) {
									day = 0;
								}

								if (hours < 0) {
									hours = 0;
								}

								if (minutes < 0) {
									minutes = 0;
								}

								boolean appendMinutes = false;

								remainingTimeText += (day > 0 ? day + (day > 1 ? " Days, " : " Day, ") : "");

								if (remainingTimeText.equals("")) {
									appendMinutes = true;
								}

								remainingTimeText += (hours > 0 ? hours + (hours > 1 ? " Hrs " : " Hr ") : "");

								if (remainingTimeText.equals("") || appendMinutes) {
									remainingTimeText += (minutes > 0 ? minutes + (minutes > 1 ? " Minutes "
											: " Minute ") : "");
								}

								if (remainingTimeText.equals("")) {
									remainingTimeText = "Less than a minute ";
								}

								remainingTimeText = "Limited Offer: " + remainingTimeText + "Left";
								holder.offerLetTime.setText(remainingTimeText);
								holder.offerLetTime.setVisibility(View.VISIBLE);
								holder.soldOutImage.setVisibility(View.INVISIBLE);

							}
						}
					}

					else {
						holder.soldOutImage.setVisibility(View.INVISIBLE);
					}

					new GameUIManager().setStandardButton(holder.previewBtn,
							com.zaldano.dreamfishseasons.R.layout.virtualitem_button_pressed);

					holder.previewBtn.setVisibility(View.GONE);

					holder.sellText.setVisibility(View.VISIBLE);

					holder.adultText.setVisibility(View.VISIBLE);

					holder.fishBuyXps.setVisibility(View.VISIBLE);

					if (holder.sellforImage != null) {

						holder.sellforImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
					}

					if (holder.buyxpImage != null) {

						holder.buyxpImage.setImageBitmap(TextureManager.getInstance().getBitmap("xp_star"));
					}

					if (holder.growtimeImage != null) {

						holder.growtimeImage.setImageBitmap(TextureManager.getInstance().getBitmap("timer_clock"));
					}

					// getTimeAdulthood is treated as minutes. Example: 150 gives " 2 hrs 30 mins"
					// and 61 gives " 1 hr 1 min".
					if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {

						holder.sellText.setText("+" + vi.getSellingPrice());

						int hourCount = vi.getTimeAdulthood() / 60;
						int minuteCount = vi.getTimeAdulthood() % 60;
						String adultTime = "";

						if (hourCount > 0) {
							adultTime += " " + (hourCount == 1 ? hourCount + " hr" : hourCount + " hrs");
						}

						if (minuteCount > 0) {
							adultTime += " " + (minuteCount == 1 ? minuteCount + " min" : minuteCount + " mins");
						}

						holder.adultText.setText(adultTime);

						holder.reStockText1.setVisibility(View.INVISIBLE);

					} else if (vi.getStoreName().equalsIgnoreCase("Plant")
							|| vi.getStoreName().equalsIgnoreCase("Decorations")) {

						holder.fishBuyXps.setVisibility(View.GONE);

						holder.buyxpImage.setImageBitmap(null);

						holder.growtimeImage.setImageBitmap(null);

						holder.sellText.setText("+" + vi.getSellingPrice());

						holder.adultText.setText("Happiness +" + vi.getHappiness());

						// A showerable decoration the user already owns gets a use button instead
						// of buy.
						if (vi.getStoreName().equalsIgnoreCase("Decorations") && vi.isShowerable()) {

							if (TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),
									vi.getCategorVisibleId(), vi.getVirtualItemId(), 0) > 0) {
								holder.buyBtn.setText(store_pannel_use);
								holder.buyBtn.setTag("use");
							} else {
								holder.buyBtn.setText(store_pannel_buy1);
								holder.buyBtn.setTag("buy");
							}
						}

						holder.reStockText1.setVisibility(View.INVISIBLE);

					} else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {

						holder.sellText.setVisibility(View.GONE);

						holder.fishBuyXps.setVisibility(View.GONE);

						holder.sellforImage.setImageBitmap(null);

						holder.buyxpImage.setImageBitmap(null);

						// The food brick time is divided by 24 and shown with up to two decimals
						// next to the days label. Example: 36 gives 1.5.
						double time = (vi.getFoodBrickTime()) / 24.0;

						DecimalFormat decimalFormat = new DecimalFormat("#.##");

						String adultTimeString = decimalFormat.format(time);

						holder.adultText.setText(store_pannel_last_for + " " + adultTimeString + " "
								+ store_pannel_days1);

						holder.reStockText1.setVisibility(View.INVISIBLE);

					} else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

						holder.previewBtn.setVisibility(View.VISIBLE);

						holder.fishBuyXps.setVisibility(View.GONE);

						holder.sellText.setVisibility(View.GONE);

						holder.adultText.setVisibility(View.GONE);

						holder.sellforImage.setImageBitmap(null);

						holder.buyxpImage.setImageBitmap(null);

						holder.growtimeImage.setImageBitmap(null);

						// The position and holder are copied to finals so the preview click
						// handler can use them later.
						final int position1 = position;

						if (TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),
								vi.getCategorVisibleId(), vi.getVirtualItemId()) > 0) {
							holder.buyBtn.setText(store_pannel_use);
							holder.buyBtn.setTag("use");
						} else {
							holder.buyBtn.setText(store_pannel_buy1);
							holder.buyBtn.setTag("buy");
						}

						final ViewHolder holder1 = holder;
						// Disables the preview and buy buttons and the list behind the overlay. A
						// local item, or a remote item that has a path, opens the preview
						// directly. Otherwise the item's files are fetched first, and
						// TapFishpreviewZipListener opens the preview. If the preview dialog is
						// already open, the image-not-found message shows instead.
						holder.previewBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								previewButton = (Button) v;
								buyButton = holder1.buyBtn;
								v.setClickable(false);
								holder1.buyBtn.setClickable(false);
								TransparentDialog.getInstance().show();
								virtualItemLayout.setClickable(false);
								StoreVirtualItem virtualItem = findVirtualItem(position1, featuredItems);
								if ((!virtualItem.isLocal() && !virtualItem.getPath().equals(""))
										|| (virtualItem.isLocal())) {

									if (!previewdialog.isShowing()) {

										previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem,
												"default");

										previewItem = virtualItem;

										BitmapDrawable bitmapDrawable = new BitmapDrawable(previewBitmap);

										previewImage.setBackgroundDrawable(bitmapDrawable);

										previewdialog.show();

									} else {
										DialogManager.getInstance().show(
												GapiConfig.getInstance().getMsgById("image_not_found"), "",
												GapiConfig.getInstance().getMsgById("ok"), "", true, false,
												imageNotFoundNotification);
									}

								} else {
									Gapi.getInstance().storeItemPath(
											new TapFishpreviewZipListener(virtualItem, holder1.previewBtn,
													holder1.buyBtn), virtualItem);
								}
							}

						});

						holder.reStockText1.setVisibility(View.INVISIBLE);

					} else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {

						holder.sellText.setVisibility(View.GONE);

						holder.adultText.setVisibility(View.GONE);

						holder.fishBuyXps.setVisibility(View.GONE);

						holder.reStockText1.setVisibility(View.VISIBLE);

						holder.sellforImage.setImageBitmap(null);

						holder.buyxpImage.setImageBitmap(null);

						holder.growtimeImage.setImageBitmap(null);

						// Uses the active event's SpecialItem data: version 4 reads it from a
						// DeepDiveEvent and version 5 from a BubbleFishEvent. Stock is kept per
						// item name in clamCount<name> and lastClamDropTime<name>, with the same
						// restock arithmetic as limited-time fish.
						EventHandler handler = EventHandler.getInstance();

						if (handler != null) {

							HashMap<String, SpecialItem> specialItem = null;

							if (handler.getEventVersion() == 4) {

								DeepDiveEvent deepDiveEvent = (DeepDiveEvent) handler.getActiveEvent();

								if (deepDiveEvent != null) {
									specialItem = deepDiveEvent.getSpecialItem();
								}
							}
							if (handler.getEventVersion() == 5) {

								BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) handler.getActiveEvent();

								if (bubbleFishEvent != null) {
									specialItem = bubbleFishEvent.getSpecialItem();
								}

							}

							// Without event data the row is returned here, before the breeding
							// labels below are set.
							if (specialItem == null) {
								return view;
							}

							SpecialItem item = specialItem.get(vi.getName());

							TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();

							long lastClamDropTime = pref.getLong("lastClamDropTime" + vi.getName(), -123);

							int clamCount = pref.getInteger("clamCount" + vi.getName(), -123);

							if (item != null) {

								if (clamCount == -123) {
									pref.putInteger("clamCount" + vi.getName(), item.getMaxStock());
									clamCount = item.getMaxStock();
								}

								long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastClamDropTime;

								int itemForRestock = 0;

								if (lastClamDropTime == -123) {
									itemForRestock = 0;
								} else {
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
									pref.putLong("lastClamDropTime" + vi.getName(),
											StoreController.getInstance().getRestockTime(vi.getName()));
								}

								if (clamCount == item.getMaxStock()) {

									pref.putLong("lastClamDropTime" + vi.getName(), -123);
								}

								float timeRemaining = 0;

								if (dif == 0 || itemForRestock > 0) {
									timeRemaining = item.getReStockIn() * 60;
								} else {
									timeRemaining = item.getReStockIn() * 60 - dif;
								}

								if (TankManager.getInstance().getCurrentTank() != null
										&& TankManager.getInstance().getCurrentTank().getClams() != null) {

									if (clamCount <= 0) {

										holder.soldOutImage.setVisibility(View.VISIBLE);
										holder.buyBtn.setVisibility(View.INVISIBLE);
										holder.buyButtonDisabled.setVisibility(View.VISIBLE);
									}

									String reStockString = clamCount + " Available";

									if ((lastClamDropTime != -123) && (clamCount != item.getMaxStock())
											&& (timeRemaining > 0) && (lastClamDropTime != -123)) {
										reStockString += "\n" + "Restocks within ";
										holder.reStockText1.setTextColor(Color.YELLOW);
										new GameUIManager().setTypeFace(holder.reStockText1);
										long restockTime = StoreController.getInstance().getRestockTime(vi.getName());

										Event activeEvent = handler.getActiveEvent();

										if (activeEvent != null) {

											// Any existing timer for this item is removed first,
											// so each item name has at most one scheduled restock
											// event in the event's map.
											if (activeEvent.getTimerEvent().containsKey(vi.getName())) {

												activeEvent.getTimedEventScheduler().removeTimedEvent(
														activeEvent.getTimerEvent().get(vi.getName()));
											}

											int triggerAfterTime = TapFishUtil
													.getRemainingSecondsforRestockTimer((int) timeRemaining);

											// A trigger of 0 seconds becomes 60.
											if (triggerAfterTime == 0) {
												triggerAfterTime = 60;
											}

											ReStockTimedEvent timedEvent = new ReStockTimedEvent(triggerAfterTime,
													restockTime, holder.reStockText1, reStockString,
													(int) timeRemaining, vi, clamCount, item.getReStockIn(),
													holder.soldOutImage, holder.buyBtn, this);

											activeEvent.getTimerEvent().put(vi.getName(), timedEvent);

											activeEvent.getTimedEventScheduler().addTimedEvent(timedEvent);
										}

									} else {

										holder.reStockText1.setTextColor(Color.YELLOW);
										new GameUIManager().setTypeFace(holder.reStockText1);
										holder.reStockText1.setText(reStockString);

										Event activeEvent = handler.getActiveEvent();

										if (activeEvent != null) {

											// When there is no countdown, a running timer for this
											// item is finished and dropped from the map.
											if (activeEvent.getTimerEvent().containsKey(vi.getName())) {

												activeEvent.getTimerEvent().get(vi.getName()).finish();

												activeEvent.getTimerEvent().remove(vi.getName());
											}
										}

									}
								}

							}

						}

					}

					// Limited breedable rows get an info button that lists breeding partners. The
					// showerable and animated labels are checked last and replace the breedable
					// text.
					boolean isLimitedBreedable = vi.isLimitedBreedable();

					if (vi.getCanBreeded()) {

						if (isLimitedBreedable) {

							holder.breedableText.setText("(Limited Breedable)");
							holder.breedableText.setVisibility(View.VISIBLE);
							holder.infoBtutton.setVisibility(View.VISIBLE);
							holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));

						} else {
							holder.breedableText.setText("(Breedable)");
							holder.breedableText.setVisibility(View.VISIBLE);
							holder.infoBtutton.setVisibility(View.GONE);
						}

					} else {

						if (isLimitedBreedable) {

							holder.breedableText.setText("(Limited Breedable)");
							holder.breedableText.setVisibility(View.VISIBLE);
							holder.infoBtutton.setVisibility(View.VISIBLE);
							holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));

						} else {

							holder.breedableText.setVisibility(View.GONE);
							holder.infoBtutton.setVisibility(View.GONE);
						}

					}

					if (vi.isShowerable()) {

						holder.breedableText.setVisibility(View.VISIBLE);
						holder.breedableText.setText("(ShowerAble)");
					}

					if (vi.isAnimatable()) {

						holder.breedableText.setVisibility(View.VISIBLE);
						holder.breedableText.setText("(Animated)");
					}

				}

			}

			return view;
		}
	}

	/**
	 * Lists, numbered from 1, the mystery-breed partners of the item that are themselves limited
	 * breedable. When none qualify, the message reads No Mystery breedable found.
	 */
	private class infoButtonListener implements View.OnClickListener {

		private StoreVirtualItem virtualItem;

		private DialogManager manager = null;

		public infoButtonListener(StoreVirtualItem vi) {

			virtualItem = vi;
		}

		@Override
		public void onClick(View view) {

			int[] list = TapFishDataHelper.getInstance().getMysteryBreedsWithParent(
					TapFishDataHelper.getInstance().populateMysteryBreedAbleFish(), virtualItem.getVirtualItemId(),
					true);

			String header = virtualItem.getName() + " can be bred with " + "\n";

			String values = "";

			if (list != null) {

				int counter = 0;

				for (int i = 0; i < list.length; i++) {

					StoreVirtualItem vi = TapFishUtil.getFishVirtualItemByID((short) list[i]);

					if (vi != null) {
						if (vi.isLimitedBreedable()) {
							values += ++counter + ". " + vi.getName() + "\n";
						}
					}

				}
			}

			if (values.equals("")) {
				header = "No Mystery breedable found.";
			}

			manager = DialogManager.getInstance();

			manager.show(header + values, "", "Ok", "", true, false, new DialogNotificationListener() {

				@Override
				public void onOk() {
					manager.hide();
				}

				@Override
				public void onDismiss() {

				}

				@Override
				public void onCancel() {
					manager.hide();
				}

				@Override
				public void onClose() {
				}

			});

			// Left alignment is set after show, on the message view of the shared dialog manager.
			manager.message.setGravity(Gravity.LEFT);

		}

	}

	/**
	 * Buys the currency item through the in-app purchase handler of the store model with id 26.
	 */
	private void performCurrencyTransaction(StoreVirtualItem virtualItem) {

		StoreModel bucksStore = GapiConfig.getInstance().getStoreModel((short) 26);
		GoogleInappPurchase.getInstance(bucksStore).performTransaction(virtualItem);
	}

	/**
	 * Refreshes the list in steps of a fifth of the requests as thumbnails arrive. Example: 12
	 * requests give a step of 2, so refreshes follow successes 2, 4, 6 and so on. With fewer than
	 * 5 requests the step is 0, no success matches it, and only the final callback refreshes.
	 */
	private class TapFishStoreItemIconListener implements MultiResourceDownloadListener {

		private BaseAdapter adapter = null;

		private int count = 0;

		private int requestQuotient = 0;

		private int i = 1;

		public TapFishStoreItemIconListener(BaseAdapter adapter, int reqSize) {

			this.adapter = adapter;

			this.requestQuotient = reqSize / 5;
		}

		@Override
		public void onDownloadingStart() {
		}

		@Override
		public void onTotalProgress(int progress) {

		}

		@Override
		public synchronized void onSuccess(IStoreModel storeItemModel) {

			// Synchronized, so concurrent success callbacks cannot skip a step count.
			count++;

			if (count == (requestQuotient * i)) {

				i += 1;

				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public synchronized void onFail(IStoreModel storeModel, Constants.StatusType statusType, String errorType) {
		}

		/**
		 * The final refresh happens only when at least one thumbnail arrived.
		 */
		@Override
		public void onDownloadingFinished(int failedRequests, int successfulRequests) {

			if (successfulRequests > 0) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Listener for store item buy
	 */

	private class TapFishStoreItemZipListener implements ResourceDownloaderInterface {

		/**
		 * The item being bought or used, and the button to make clickable again when the download
		 * ends.
		 */
		IStoreItemModel stm = null;

		Button buyBtn = null;

		public TapFishStoreItemZipListener(IStoreItemModel stm, Button buyBtn) {

			this.stm = stm;

			this.buyBtn = buyBtn;
		}

		/**
		 * Blocks the list and shows the overlay with the item's name while its zip downloads.
		 */
		@Override
		public void onStart() {

			virtualItemLayout.setClickable(false);
			virtualItemLayout.setEnabled(false);
			downloadView.setVisibility(View.VISIBLE);

			TextView downloadingText = (TextView) downloadView.findViewById(R.id.downloadText);
			downloadingText.setText(store_pannel_downloading1 + " " + stm.getName() + "...");
			downloadView.bringToFront();
		}

		/**
		 * Restores the controls and hides the overlay. It then shows the no-space message when
		 * errorType equals that text, ignoring case, and the connection message otherwise.
		 * Dismissing either message runs unableToConnectListener.
		 */
		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType statusType, String errorType) {

			TransparentDialog.getInstance().hide();
			virtualItemLayout.setClickable(true);
			virtualItemLayout.setEnabled(true);

			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}

			TextView downloadingText = (TextView) downloadView.findViewById(R.id.downloadText);
			downloadingText.setText(store_pannel_downloading1 + " FAILED, Try Again.");

			if (virtualItemLayout != null) {
				virtualItemLayout.setVisibility(View.VISIBLE);
			}

			downloadView.setVisibility(View.GONE);

			if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {

				DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("no_space_left_message"),
						GapiConfig.getInstance().getMsgById("no_space_left_header"),
						GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

			else {
				
				DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
						GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
						GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

		}

		/**
		 * Hands the item to the store listener only if every texture its store needs exists;
		 * otherwise it shows image-not-found. Either way the button is re-enabled and the popup
		 * closes.
		 */
		@Override
		public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {

			StoreVirtualItem downloadedVirtualItem;
			boolean isAllResourcesExists = false;
			downloadView.setVisibility(View.GONE);
			downloadedVirtualItem = ((StoreVirtualItem) stm);

			isAllResourcesExists = doesAllResourcesExists(downloadedVirtualItem);

			if (isAllResourcesExists) {
				storeListener.onTouch(downloadedVirtualItem);
			} else {
				
				TransparentDialog.getInstance().hide();
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "",
						GapiConfig.getInstance().getMsgById("ok"), "", true, false, imageNotFoundNotification);
			}

			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}

			hideFeaturedDialog();
		}

		/**
		 * A cancelled download restores the controls and shows the connection message.
		 */
		@Override
		public void onCancel(WebFetcher currWebFetcher) {

			downloadView.setVisibility(View.GONE);
			virtualItemLayout.setClickable(true);
			virtualItemLayout.setEnabled(true);
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			TransparentDialog.getInstance().hide();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
					GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
		}

		@Override
		public void onProgress(int percentageComplete) {
		}
	}

	/**
	 * Listener for store item Preview
	 */

	private class TapFishpreviewZipListener implements StoreItemListener {

		/**
		 * Item whose files are being fetched for the preview.
		 */
		StoreItemModel stm = null;

		public TapFishpreviewZipListener(StoreItemModel stm, Button previewBtn, Button buyBtn) {

			this.stm = stm;
		}

		/**
		 * Blocks the list and shows the overlay while the preview files download.
		 */
		@Override
		public void onDownloadingStart() {

			virtualItemLayout.setClickable(false);
			downloadView.setVisibility(View.VISIBLE);
			TextView downloadingText = (TextView) downloadView.findViewById(R.id.downloadText);
			downloadingText.setText(store_pannel_downloading1 + " " + stm.getName() + "...");
			downloadView.bringToFront();
		}

		/**
		 * Restores the list and the buttons saved by the preview click, then shows the no-space or
		 * connection message, chosen the same way as for a failed purchase download.
		 */
		@Override
		public void onFail(IStoreItemModel storeItemModel, Constants.StatusType statusType, String errorType) {

			downloadView.setVisibility(View.GONE);

			TransparentDialog.getInstance().hide();
			virtualItemLayout.setClickable(true);

			if (previewButton != null) {
				previewButton.setClickable(true);
				if (buyButton != null) {
					buyButton.setClickable(true);
				}

			}

			if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {

				DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("no_space_left_message"),
						GapiConfig.getInstance().getMsgById("no_space_left_header"),
						GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

			else {
				
				DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
						GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
						GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

		}

		/**
		 * Stores the downloaded path on the item. It opens the preview only when no preview is
		 * showing and the item's textures exist. If a preview is already open, it only hides the
		 * overlay.
		 */
		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String path) {

			if (!previewdialog.isShowing()) {

				StoreVirtualItem virtualItem = (StoreVirtualItem) storeItemModel;

				virtualItem.setPath(path);

				boolean isAllResoucesExists = doesAllResourcesExists(virtualItem);

				if (isAllResoucesExists) {
					previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "default");
					previewItem = virtualItem;

					BitmapDrawable bitmapDrawable = new BitmapDrawable(previewBitmap);
					previewImage.setBackgroundDrawable(bitmapDrawable);
					previewdialog.show();
				} else {
					enableControls();
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "",
							GapiConfig.getInstance().getMsgById("ok"), "", true, false, imageNotFoundNotification);
				}
			} else {

				TransparentDialog.getInstance().hide();
			}

			downloadView.setVisibility(View.GONE);
		}

		/**
		 * A cancelled preview download restores the controls and shows the connection message.
		 */
		@Override
		public void onCancel() {

			downloadView.setVisibility(View.GONE);

			enableControls();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
					GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
		}

		/** Hides the blocking overlay and makes the item and its buttons tappable again. */
		private void enableControls() {
			TransparentDialog.getInstance().hide();
			virtualItemLayout.setClickable(true);
			if (previewButton != null) {
				previewButton.setClickable(true);
			}
			if (buyButton != null) {
				buyButton.setClickable(true);
			}
		}
	}

	/**
	 * Each store needs its own set of texture names. Fish eggs need 1, 2, 3 and selected. Food
	 * bricks, decorations and plants need 2 and selected. Backgrounds need default, and special
	 * items need 1, 2 and selected. Any other store, or a null item, gives false.
	 */
	public boolean doesAllResourcesExists(StoreVirtualItem virtualItem) {

		if (virtualItem != null) {
			if (virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "1", "2", "3", "selected");

			} else if (virtualItem.getStoreName().equalsIgnoreCase("Food Bricks")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");

			} else if (virtualItem.getStoreName().equalsIgnoreCase("Decorations")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");

			} else if (virtualItem.getStoreName().equalsIgnoreCase("Plant")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");

			} else if (virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default");

			} else if (virtualItem.getStoreName().equalsIgnoreCase("SpecialItem")) {

				return TextureManager.getInstance().isAllBitmapsExists(virtualItem, "1", "2", "selected");
			}
		}
		return false;
	}

	/**
	 * The ad listener callbacks below take no action; keywords and query return null, and
	 * onOpenAllocationLoad returns false.
	 */
	@Override
	public String keywords() {
		// Has to be implemented if this class implements MobclixAdViewListener
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {
		// Has to be implemented if this class implements MobclixAdViewListener

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {
		// Has to be implemented if this class implements MobclixAdViewListener

	}

	@Override
	public void onFailedLoad(MobclixAdView arg0, int arg1) {
		// Has to be implemented if this class implements MobclixAdViewListener

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
		// Has to be implemented if this class implements MobclixAdViewListener
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView arg0) {
		// Has to be implemented if this class implements MobclixAdViewListener

	}

	@Override
	public String query() {
		// Has to be implemented if this class implements MobclixAdViewListener
		return null;
	}

	/**
	 * @return Returns the total number of new items available
	 */
	public int getTotalNewItems() {
		// Recomputes and caches the count, like getTotalSaleItems, so the category adapter sees
		// the same value.
		totalNewItems = calTotalStoreInCategory(StoreController.getInstance().featureNewCatItems);
		return totalNewItems;
	}

}
