/*
 * Shows a currency store popup that lists coin or bucks packs two to a row, starts purchases
 * through either the newer billing manager or the older billing service, and after a purchase maps
 * the returned product id back to an order, credits the currency and records bonus gifts. One
 * shared instance is built lazily by getInstance from the current activity. The dismiss listener,
 * onDestroy and destroyAllObjects all clear it, so callers fetch it again each time. show has to
 * run before rows are bound and before the click listeners fire, because they read
 * currentCurrency, the store categories and the bitmaps it loads. A remove-ads purchase paid in
 * bucks runs through a server custom attribute update, and static fields keep the latest
 * transaction state for other classes.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.InAppPromotionManager;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionHandler;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemDB;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemModel;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.common.TimerCallBack;
import com.zaldano.googleinapp.BillingService;
import com.zaldano.googleinapp.Consts;
import com.zaldano.googleinapp.InAppLogger;
import com.zaldano.googleinapp.PurchaseObserver;
import com.zaldano.googleinapp.ResponseHandler;
import com.zaldano.googleinapp.TFInAppLogger;
import com.zaldano.googleinapp.TFServerSideInAppLogger;
import com.zaldano.googleinappbilling.InAppBillingManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Deprecation warnings are suppressed because the class relies on deprecated view calls such as
 * setBackgroundDrawable and new BitmapDrawable(Bitmap).
 */
@SuppressWarnings("deprecation")
public class GoogleInappPurchase {

	private View view = null;
	private Context context = null;
	private Activity activity = null;
	private LayoutInflater layoutInflater = null;
	private Dialog googleInAppDialog = null;
	private ListView virtualItemListview = null;
	private StoreModel store = null;
	private StoreListener storeListener = null;
	private Button closeButton = null;
	private Button buyAdsButton = null;
	private Button earnFreeCurrency = null;
	private TextView titleTextView = null;
	private RelativeLayout titleTextViewLayout = null;
	/**
	 * Holds "bucks" or "coins" after a successful show. It picks the store category, the row icon
	 * and the currency named in follow-up dialogs.
	 */
	private String currentCurrency = "";
	/**
	 * These four bitmaps are loaded uncached in show. They are handed back to TextureManager by
	 * releaseShowBitmaps on an early return, or by the dismiss listener.
	 */
	private Bitmap coins = null;
	private Bitmap bucks = null;
	private Bitmap saleCoins = null;
	private Bitmap saleBucks = null;
	/**
	 * When true, " USD" is appended to every price label. The constructor sets it from the
	 * server's custom attributes.
	 */
	private boolean showUSD = true;
	/**
	 * Key of the bucks category in store.categoryList, turned into a string by concatenation.
	 * Coins always use the literal key "2".
	 */
	private byte CURRENCY_BUCKS_CATEGORY_ID;

	/**
	 * Remembers the row item that matched the running promotion when rows were bound.
	 */
	private StoreVirtualItem promotionalVItem = null;
	/**
	 * Shared by row binding, the buy click and the order lookup, and each of them overwrites it
	 * with the promotion manager's current item. setRowProperties resets it to null when a row
	 * does not match, so after binding it reflects the last row processed.
	 */
	PromotionItemModel promotionItemModel = null;
	/**
	 * Price in bucks for removing ads. It is reloaded from preferences on each show, with 20 as
	 * the default.
	 */
	private int adsPrice = 0;

	/**
	 * Countdown shown on the promoted row. At most one is live, because binding a new promoted row
	 * destroys the old one and dismissal destroys it too.
	 */
	private TFTextViewTimer tfTextViewTimer = null;

	/**
	 * The lazily created shared instance. Setting it to null makes the next getInstance call build
	 * a fresh popup.
	 */
	private static GoogleInappPurchase inappPurchase = null;

	/**
	 * Pairs a transaction id with a state code. awardCurrency stores state 1 once the user record
	 * has been updated.
	 */
	public static class ResponseState {
		private String transactionId;
		/**
		 * -1 marks a state that has not been set yet.
		 */
		private int state = -1;

		/**
		 * Instantiates a new response state.
		 * 
		 * @param transactionId
		 *            the transaction id
		 * @param state
		 *            the state
		 */
		public ResponseState(String transactionId, int state) {
			this.transactionId = transactionId;
			this.state = state;
		}

		/**
		 * Creates a state without a transaction; the state starts at -1.
		 */
		public ResponseState() {

		}

		public String getTransactionId() {
			return transactionId;
		}

		public void setTransactionId(String transactionId) {
			this.transactionId = transactionId;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	/**
	 * The latest state that awardCurrency recorded for a purchase without an order id. It is
	 * exposed statically so other classes can poll it.
	 */
	private static ResponseState state = new ResponseState();
	/**
	 * Maps each transaction id to its state. If the same id is recorded again, its earlier entry
	 * is replaced.
	 */
	private static HashMap<String, ResponseState> transactionsStateMap = new HashMap<>();

	public static ResponseState getResponseState() {
		return state;
	}

	public static HashMap<String, ResponseState> getTransactionsStateMap() {
		return transactionsStateMap;
	}

	private static final String TAG = "GoogleInappPurchase";
	/**
	 * Preference key set to true after a restore-transactions request succeeds.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;

	/**
	 * Guards the bonus-info listener: it opens a detail popup only while this is false, and
	 * opening one sets it to true.
	 */
	public static boolean isInfoOpen = false;

	/**
	 * Request code for purchase flows that report back through an activity result.
	 */
	public static final int RC_REQUEST = 10001;
	private static TFInAppLogger mTfInAppLogger = null;
	private static TFServerSideInAppLogger mTFServerSideLogger = null;
	/**
	 * Primary key returned by the logger's initiateTransaction, before the timestamp suffix is
	 * added to form the payload.
	 */
	private String mPayloadContents = null;
	/**
	 * Created in the constructor on that thread's looper and handed to the purchase observer so
	 * its callbacks arrive there.
	 */
	private Handler mHandler;

	/**
	 * Checks whether the billing service supports in-app purchases
	 */
	public boolean isInappSupported() {

		// Returns the billing service's answer directly. The observer's onBillingSupported
		// separately records support in InAppPurchaseOptionPopup.inappSupported.
		return mBillingService.checkBillingSupported();
	}

	/**
	 * Builds the whole dialog once: it inflates the layout, wires the close, buy-ads and earn-free
	 * buttons, attaches the tearing-down dismiss listener and registers the purchase observer. The
	 * context must be an Activity, or the cast throws the declared ClassCastException.
	 */
	private GoogleInappPurchase(StoreModel store, Context context)
			throws ClassCastException {
		this.context = context;
		// Bucks category key, looked up as the string "1". The build type checks below assign it
		// per build type.
		CURRENCY_BUCKS_CATEGORY_ID = 1;
		if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION") || 
			GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION_HIGHXP")) {
			CURRENCY_BUCKS_CATEGORY_ID = 1;
		} else if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("STAGING") || 
				GapiConfig.getInstance().getBuildType().equalsIgnoreCase("STAGING_DEV")) {
			CURRENCY_BUCKS_CATEGORY_ID = 1;
		}
		// Must come before the observer is created, because DungeonsPurchaseObserver passes this
		// activity field to its superclass.
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout params are ignored. The view becomes the
		// dialog's content below.
		view = layoutInflater.inflate(R.layout.inapp, null);

		titleTextViewLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout2);
		titleTextView = (TextView) view.findViewById(R.id.TitleTextView);
		closeButton = (Button) view.findViewById(R.id.btnClose);
		virtualItemListview = (ListView) view
				.findViewById(R.id.virtualItemListView);
		buyAdsButton = (Button) view.findViewById(R.id.BuyAdsButton);
		buyAdsButton.setTypeface(new GameUIManager().getFontTypeFace());
		buyAdsButton.setOnClickListener(buyAdsClickListener);

		earnFreeCurrency = (Button) view.findViewById(R.id.earnFreeCurrency);
		earnFreeCurrency.setTypeface(new GameUIManager().getFontTypeFace());
		earnFreeCurrency.setOnClickListener(earnFreeCurrencyListener);

		closeButton.setOnClickListener(closeBtnClickListener);

		// The transparent theme lets the inflated layout supply the popup's whole look.
		googleInAppDialog = new Dialog(context, R.style.Transparent);
		googleInAppDialog.setContentView(view);
		// Dismissing the dialog runs onDismissListener, which nulls the singleton and the view
		// references. After any dismissal, getInstance builds a new popup.
		googleInAppDialog.setOnDismissListener(onDismissListener);

		this.store = store;

		// Set Fonts to the textviews
		new GameUIManager().setTypeFace(titleTextView,Typeface.NORMAL);

		// new Handler() binds to the current thread's looper and throws on a thread without one,
		// so construction must happen on a looper thread such as the UI thread.
		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(context);

		// Routes billing responses to this instance's observer. onDestroy and destroyAllObjects
		// unregister it.
		ResponseHandler.register(mDungeonsPurchaseObserver);


		// If the map lacks GoogleInAppShowUSD, get returns null and parseBoolean(null) is false,
		// so prices lose the suffix. The default of true survives only when the config, response
		// or map is null, or when reading throws.
		try {
			// Whether prices show the USD suffix, from server custom attributes
			GapiConfig config = GapiConfig.getInstance();
			if (config != null && config.responseObject != null
					&& config.responseObject.getCustomAttributesMap() != null) {

				String showUSDSting = config.responseObject
						.getCustomAttributesMap().get("GoogleInAppShowUSD");
				showUSD = Boolean.parseBoolean(showUSDSting);
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			showUSD = true;
		}
	}

	/**
	 * Builds the instance only when BaseActivity's current context is a TapFishActivity or
	 * TapFishFolkloreActivity. Once an instance exists, the store argument is ignored, so a later
	 * call with another store still gets the first one.
	 */
	public static GoogleInappPurchase getInstance(StoreModel store) {
		if (inappPurchase == null) {
			Context context = BaseActivity.getContext();
			if(context!=null && (context instanceof TapFishActivity || context instanceof TapFishFolkloreActivity))
			{
				inappPurchase = new GoogleInappPurchase(store,context);
			}
			
			// The two static loggers and the billing support check are set up once per new
			// instance. Later calls return the cached one directly.
			getTFInappLogger();
			getTFServerSideLogger();
			inappPurchase.isInappSupported();
		}

		return inappPurchase;
	}

	/**
	 * Created lazily from the current context. It is static, so it outlives instance resets and is
	 * shared by every purchase path.
	 */
	public static TFInAppLogger getTFInappLogger() {
		if (mTfInAppLogger == null) {
			Context context = BaseActivity.getContext();
			mTfInAppLogger = TFInAppLogger.getInstance(context);
		}
		return mTfInAppLogger;
	}

	/**
	 * Same lazy pattern as the client-side logger, for the server-side transaction logger.
	 */
	public static TFServerSideInAppLogger getTFServerSideLogger() {
		if (mTFServerSideLogger == null) {
			Context context = BaseActivity.getContext();
			mTFServerSideLogger = TFServerSideInAppLogger.getInstance(context);
		}
		return mTFServerSideLogger;
	}

	/**
	 * Global flag that other screens can read. It is true from the start of show until hide,
	 * dismissal or an early return from show.
	 */
	public static boolean isInAppWindowOpen = false;

	/**
	 * Show google in app popup
	 * 
	 * @param currentCurrency
	 *            which currency is important for us
	 */
	public void show(String currentCurrency, boolean showEarnFreeCurrency) {
		// Requests a garbage collection before loading four uncached bitmaps. Every early return
		// below gives them back through releaseShowBitmaps.
		TapFishUtil.callSystemGCAndFinalization();

		coins = TextureManager.getInstance().getNonCachedBitmap("coins");
		bucks = TextureManager.getInstance().getNonCachedBitmap("bucks");
		saleCoins = TextureManager.getInstance().getNonCachedBitmap("salecoins");
		saleBucks = TextureManager.getInstance().getNonCachedBitmap("salebucks");

		// Set before validation, so each early return below must clear it, which
		// releaseShowBitmaps does.
		isInAppWindowOpen = true;

		this.currentCurrency = currentCurrency;
		// Only "bucks" and "coins" are accepted, in any letter case. Any other value releases the
		// bitmaps and returns without showing anything.
		if (currentCurrency.equalsIgnoreCase("bucks")) {
			earnFreeCurrency.setText("Earn Free Fish Bucks");

			if (virtualItemListview == null || activity == null
					|| store.categoryList == null) {
				releaseShowBitmaps();
				return;
			}
			// If the category key is missing, get yields null and the adapter reports zero rows
			// instead of failing.
			virtualItemListview.setAdapter(new VirtualItemAdapter(activity,
					store.categoryList.get(""+CURRENCY_BUCKS_CATEGORY_ID)));
		} else if (currentCurrency.equalsIgnoreCase("coins")) {
			earnFreeCurrency.setText("Earn Free Fish Coins");
			if (virtualItemListview == null || activity == null
					|| store.categoryList == null) {
				releaseShowBitmaps();
				return;
			}
			virtualItemListview.setAdapter(new VirtualItemAdapter(activity,
					store.categoryList.get("2")));
		} else {
			releaseShowBitmaps();
			return;
		}
		// This visibility is temporary: the offerwall check at the end of show sets the final
		// state.
		if (showEarnFreeCurrency) {
			earnFreeCurrency.setVisibility(View.VISIBLE);
		} else {
			earnFreeCurrency.setVisibility(View.GONE);
		}
		titleTextViewLayout.setBackgroundDrawable(new BitmapDrawable(
				TextureManager.getInstance().getBitmap("inapptop")));
		TFSharedPreferences preferences = TFPreferencesManager
				.getDefaultSharedPreferences();
		// A true BUY_ADS_FLAG means ads were already removed, so the purchase button is hidden.
		boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);
		if (buyAdsFlag) {
			buyAdsButton.setVisibility(View.GONE);
		} else {
			buyAdsButton.setVisibility(View.VISIBLE);
			buyAdsButton.setClickable(true);
		}
		adsPrice = preferences.getInteger("ADS_BUY_PRICE", 20);
		// If the dialog is already open, only the list and buttons refresh. Game input is disabled
		// and the title set only when it first opens, and the dismiss listener re-enables input.
		if (!googleInAppDialog.isShowing()) {
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().DisableAllOperations();
			}
			
			if (currentCurrency.equalsIgnoreCase("coins")) {
				titleTextView.setText(GapiConfig.getInstance().getMsgById(
						"buy_fish_coins"));

			} else {
				titleTextView.setText(GapiConfig.getInstance().getMsgById(
						"buy_fish_bucks"));

			}

			googleInAppDialog.show();
		}
		// The server's offerwall setting decides the final visibility, replacing the choice made
		// from showEarnFreeCurrency above.
		if(GapiConfig.getInstance().responseObject.isOfferwallEnabled()){
			earnFreeCurrency.setVisibility(View.VISIBLE);
		}else{
			earnFreeCurrency.setVisibility(View.GONE);
		}

	}

	/**
	 * Undoes the loading done at the start of show when show bails out, and clears the open flag
	 * set there.
	 */
	private void releaseShowBitmaps() {
		TextureManager.getInstance().unRegisterBitmap(bucks);
		TextureManager.getInstance().unRegisterBitmap(coins);
		TextureManager.getInstance().unRegisterBitmap(saleCoins);
		TextureManager.getInstance().unRegisterBitmap(saleBucks);
		coins = null;
		bucks = null;
		saleCoins = null;
		saleBucks = null;
		isInAppWindowOpen = false;
	}

	public StoreListener getStoreListener() {
		return storeListener;
	}

	public void setStoreListener(StoreListener storeListener) {
		this.storeListener = storeListener;
	}

	/**
	 * Hide in app popup
	 */
	public void hide() {
		// cancel also dismisses the dialog, which runs onDismissListener and clears the singleton
		// and view references.
		if (googleInAppDialog != null) {
			googleInAppDialog.cancel();
		}
		isInAppWindowOpen = false;
	}

	/**
	 * On close listener
	 */
	View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Puts the game back into pointer mode before closing, so touches on the scene act
			// normally again.
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			}
			GoogleInappPurchase.this.hide();
		}
	};

	/**
	 * on Earn Currency Listener
	 */
	View.OnClickListener earnFreeCurrencyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes this popup first, then opens the offers popup for the same currency. Any
			// value other than "coins" maps to bucks.
			GoogleInappPurchase.this.hide();
			if (currentCurrency.equalsIgnoreCase("coins")) {
				PopUpManager.getInstance()
						.show(OffersPopup.class, "coins");
			} else {
				PopUpManager.getInstance().show(OffersPopup.class, "bucks");
			}
		}
	};

	/**
	 * On Buy Ads click listener
	 */
	View.OnClickListener buyAdsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation with the price built into the message, for example "... 20
			// ..." when adsPrice is 20. The answer goes to buyAdsListener.
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("would_like_to_remove_ads") + " " + adsPrice + " "
							+ GapiConfig.getInstance().getMsgById("bucks_questionmark"),
					GapiConfig.getInstance().getMsgById("remove_ads"),
					GapiConfig.getInstance().getMsgById("yes"),
					GapiConfig.getInstance().getMsgById("no"), true, true,
					buyAdsListener);
		}
	};

	/**
	 * Buy Ads listener
	 */
	DialogNotification buyAdsListener = new DialogNotification() {
		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onOk() {
			// The flag is checked again, so confirming after ads were already removed does
			// nothing. With 25 bucks and a price of 20, the server request is sent; with 15, the
			// not-enough dialog appears. Bucks are deducted only in attributesInterface.onSuccess.
			DialogManager.getInstance().hide();
			TFSharedPreferences preferences = TFPreferencesManager
					.getDefaultSharedPreferences();
			boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);
			if (!buyAdsFlag) {
				if (UserManager.getInstance().gameBucks >= adsPrice) {
					Gapi.getInstance().updateCustomAttribute(
							attributesInterface,
							"{\"BuyAds\":\"yes\"}");
							
				} else {
					// In the coins store the generic no-currency dialog appears, and its OK opens
					// the bucks store. In the bucks store a plain notice appears instead.
					if (currentCurrency.equalsIgnoreCase("coins")) {
						TapFishUtil.showNoCurrencyDialog(true,
								notEnoughCurrency);
					} else if (currentCurrency.equalsIgnoreCase("bucks")) {
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("you_dont_have_enough_bucks"),
								GapiConfig.getInstance().getMsgById("remove_ads"),
								GapiConfig.getInstance().getMsgById("ok"), "", true, false,
								dialogNotification);
					}
					GoogleInappPurchase.this.hide();
				}
			}
			// Runs the superclass handler after the purchase branch.
			super.onOk();
		}
	};

	/**
	 * Used by the coins-store shortage dialog. OK closes it and opens the bucks store, downloading
	 * gifts as well.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			TapFishUtil.showCurrencyStoreAndDownloadGifts("bucks");
		}

		@Override
		public void onDismiss() {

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
	 * Handles the server's answer to the BuyAds attribute update. Only onSuccess charges the
	 * player; every failure path offers a retry through buyAdsListener.
	 */
	CustomAttributesInterface attributesInterface = new CustomAttributesInterface() {
		@Override
		public void onSuccess(String message) {
			// A negative update charges the price: 50 bucks minus a price of 20 leaves 30. It runs
			// only after the server accepted the attribute.
			UserManager.getInstance().updateGameBucks(adsPrice * -1);
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().removeAds();
			}
			UserManager.getInstance().updateUser();
			// Persisting the flag hides the button on later shows and makes a repeated confirm a
			// no-op.
			updateBuyAdsFlag(true);
			buyAdsButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("ads_removed_from_your_game"),
					GapiConfig.getInstance().getMsgById("remove_ads"),
					GapiConfig.getInstance().getMsgById("ok"), "", true, false,
					dialogNotification);
			GapiLog.i("buyads", "Custom attribute interface on success");
			// Reports the new state to the server after the bucks change.
			TapFishUtil.postGameState(UserManager.getInstance().level,
					(int) UserManager.getInstance().gameXps, null);
		}

		@Override
		public void onNetworkFailure(String error) {
			// Retry reuses buyAdsListener, so a retry re-enters onOk and checks the flag and
			// balance again before sending another request.
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),
					GapiConfig.getInstance().getMsgById("remove_ads"),
					GapiConfig.getInstance().getMsgById("retry"),
					GapiConfig.getInstance().getMsgById("cancel"), true, true,
					buyAdsListener);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on network failure");
		}

		@Override
		public void onFailure(String error) {
			// Same retry prompt and flag reset as a network failure.
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"), 
					GapiConfig.getInstance().getMsgById("remove_ads"),
					GapiConfig.getInstance().getMsgById("retry"),
					GapiConfig.getInstance().getMsgById("cancel"), true, true,
					buyAdsListener);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on failure");
		}

		@Override
		public void onCancel() {
			// A cancelled request is handled like a failure: a retry prompt appears and the flag
			// is cleared.
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"), 
					GapiConfig.getInstance().getMsgById("remove_ads"),
					GapiConfig.getInstance().getMsgById("retry"),
					GapiConfig.getInstance().getMsgById("cancel"), true, true,
					buyAdsListener);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on success");
		}
	};

	/**
	 * Plain acknowledgement handler: OK just closes the dialog.
	 */
	DialogNotification dialogNotification = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Update buy ads flag
	 * 
	 * @param buyAdsFlag
	 */
	public void updateBuyAdsFlag(boolean buyAdsFlag) {
		// Stored in default preferences under BUY_ADS_FLAG. show and buyAdsListener.onOk read it
		// back.
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean(
				"BUY_ADS_FLAG", buyAdsFlag);
	}

	/**
	 * Virtual item list adapter class
	 * 
	 */
	class VirtualItemAdapter extends BaseAdapter {

		/**
		 * Category whose items fill the list. It may be null when the store lacks the key, which
		 * gives an empty list.
		 */
		private StoreCategoryModel category = null;
		private Context context;

		public VirtualItemAdapter(Context context, StoreCategoryModel category) {
			this.context = context;
			this.category = category;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if (category != null && category.items != null) {
				// Each row holds two items, so 5 items give ceil(2.5) = 3 rows, and the last row
				// has only a left half.
				return (int) Math.ceil(category.items.size() / 2.0);
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// A row has no single item behind it. Purchases go through per-button listeners that
			// read the item index from view tags.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// The row layout is found by resource name. It is scaled only when freshly
				// inflated, so recycled rows are not scaled twice.
				if (convertView == null) {
					convertView = (RelativeLayout) View.inflate(context,
							context.getResources().getIdentifier("inapprow",
									"layout", context.getPackageName()), null);

					ViewFactory.getInstance().scaleView(convertView);

				}
				RelativeLayout leftParent = (RelativeLayout) convertView
						.findViewById(R.id.leftInappView);
				RelativeLayout rightParent = (RelativeLayout) convertView
						.findViewById(R.id.rightInappView);

				// The list is rebuilt and sorted on every call so that index i always names the
				// same item. The click listeners sort the same way to turn a tag back into an
				// item.
				ArrayList<StoreItemModel> keySet = new ArrayList<StoreItemModel>((java.util.Collection) category.items.values()) ;
				Collections.sort(keySet);

				// Row p shows sorted items 2p and 2p+1, so row 2 shows items 4 and 5.
				StoreVirtualItem vi = (StoreVirtualItem) keySet
						.get(position * 2);
				setRowProperties(leftParent, vi, position * 2);
				// With an odd item count, the final row's right half is made INVISIBLE rather than
				// GONE, so the left half keeps its width.
				if (position * 2 + 1 < keySet.size()) {
					rightParent.setVisibility(View.VISIBLE);
					StoreVirtualItem vi1 = (StoreVirtualItem) keySet
							.get(position * 2 + 1);
					setRowProperties(rightParent, vi1, position * 2 + 1);
				} else {
					rightParent.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// A binding failure is logged, and the row is returned as far as it got.
				GapiLog.e(TAG, e);
			}
			return convertView;
		}
	}

	/**
	 * Item click listener
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};

	// To show inapp rewards details
	View.OnClickListener inappRewardsInfoButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The tag holds the item's index in the sorted category, set by setRowProperties.
			// Bucks-only bonuses show one bucks detail. A single gift with no bucks shows that
			// gift. Every other mix, including no gifts and no bucks, falls through to the list
			// popup.
			if (isInfoOpen == false) {
				isInfoOpen = true;
				Integer position = (Integer) view.getTag();
				StoreCategoryModel cat = null;
				if (currentCurrency.equalsIgnoreCase("bucks")) {
					cat = store.categoryList.get(CURRENCY_BUCKS_CATEGORY_ID+"");
				} else {
					cat = store.categoryList.get("2");
				}
				ArrayList<StoreItemModel> keySet = new ArrayList<StoreItemModel>(
						(java.util.Collection) cat.items.values());
				Collections.sort(keySet);
				StoreVirtualItem virtualItem = (StoreVirtualItem) keySet.get(position);
				if (virtualItem != null) {
					ArrayList<StoreVirtualItem> gifts = TapFishUtil
							.getGiftVirtualItem(virtualItem);
					int bucks = TapFishUtil.getBucks(virtualItem);
					if (gifts.size() == 0 && bucks > 0) {
						GoogleInappPurchaseBonusGiftDesc detail = new GoogleInappPurchaseBonusGiftDesc(
								context);
						detail.showBonusGift(bucks);
					} else if (gifts.size() + bucks == 1) {
						GoogleInappPurchaseBonusGiftDesc detail = new GoogleInappPurchaseBonusGiftDesc(
								context);
						detail.showBonusGift(gifts.get(0));// Sending gift
					} else {
						GoogleInappPurchaseBonusGifts bonusGifts = new GoogleInappPurchaseBonusGifts(
								context);
						bonusGifts.showGifts(gifts, bucks);
					}

				}
			}
		}
	};

	/**
	 * Button click listener
	 */
	View.OnClickListener inappButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			StoreVirtualItem virtualItem = null;
			// The popup closes before the item is resolved. The dismiss listener does not clear
			// store or currentCurrency, so the lookup below still works.
			GoogleInappPurchase.this.hide();

			// Index from the buy button's tag. Sorting the same category the adapter used maps it
			// back to the same item.
			Integer position = (Integer) view.getTag();
			StoreCategoryModel cat = null;
			if (currentCurrency.equalsIgnoreCase("bucks")) {
				cat = store.categoryList.get(CURRENCY_BUCKS_CATEGORY_ID+"");
			} else {
				cat = store.categoryList.get("2");
			}
			ArrayList<StoreItemModel> keySet = new ArrayList<StoreItemModel>(
					(java.util.Collection) cat.items.values());
			Collections.sort(keySet);
			virtualItem = (StoreVirtualItem) keySet.get(position);
			PromotionHandler promotionHandler = TapFishActivity.getActivity()
					.getPromotionHandler();
			if (promotionHandler != null) {
				InAppPromotionManager inAppPromotionManager = promotionHandler
						.getInAppPromotionManager();
				if (inAppPromotionManager != null) {
					promotionItemModel = inAppPromotionManager.getCurrentItem();

					if (promotionItemModel != null
							&& promotionItemModel.getPromotionItemDB() != null) {
						// A promotion id is "storeVisibleId_categoryVisibleId_visibleId", so ids
						// 3, 1 and 5 give "3_1_5".
						if (promotionItemModel.getItemId().equals(
								virtualItem.getStoreVisibleId() + "_"
										+ virtualItem.getCategorVisibleId()
										+ "_" + virtualItem.getVisible_id())) {
							// The wrapper's description becomes the sale product id. For example,
							// a description "pack_x" at 30 percent becomes "pack_sale_30_percent",
							// which getPurchaseOrderAgainstProductID matches later.
							virtualItem = new PromotionStoreVirtualItem(
									virtualItem);

							String vItemDescription = virtualItem
									.getDescription();

							if (vItemDescription != null) {
								String[] idsStrings = TapFishUtil
										.getSplitedStringwithDelimeter(
												vItemDescription, "_");
								if (idsStrings != null && idsStrings.length > 0) {
									virtualItem
											.setDescription(idsStrings[0]
													+ "_sale_"
													+ promotionItemModel
															.getSalePercentage()
													+ "_percent");
								}
							}
						}
					}
				}
			}

			if (virtualItem == null)
				return;

			// Only items with positive reward points start a purchase. The new API launches its
			// own flow. Otherwise a logger transaction is opened, and its key plus the time in
			// seconds forms the payload: key "17" at 123456789 ms gives "17_123456".
			if (virtualItem.getRewardPoints() > 0) {
				if (InAppBillingManager.getInstance().isNewApiSupported()) {
					InAppBillingManager.getInstance().launchPurchaseFlow(
							virtualItem);
				} else {
					// Initiate the AppInAppLogger
					mPayloadContents = getTFInappLogger().initiateTransaction(
							virtualItem);

					String payloadContents = mPayloadContents + "_"
							+ System.currentTimeMillis() / 1000;
					Log.i("GoogleInApp Logger", "Payload:" + payloadContents);
					// A false result means the request could not be sent, and the player gets a
					// notice instead.
					if (!mBillingService.requestPurchase(
							virtualItem.getDescription(), payloadContents)) {
						DialogManager
								.getInstance()
								.show("The Market billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.",
										"Can't make purchases", "OK", null, true, false, notification);
					}
				}
			}
		}
	};


	/**
	 * Set row property of each item in virtual item list
	 * 
	 * @param row
	 * @param vi
	 * @param rowPos
	 */
	private void setRowProperties(RelativeLayout row, StoreVirtualItem vi, final int rowPos) {

		// Binds one half of a row for item vi at sorted index rowPos. It sets the fonts, the sale
		// or promotion pricing, the currency amount and icon, and the bonus gift badge. rowPos
		// goes into the tags of the row, the buy button and the bonus layout so listeners can find
		// the item again.
		Typeface tf = new GameUIManager().getUserMessageTypeFace();

		Button buyButton = (Button) row.findViewById(R.id.buyButton);
		buyButton.setTypeface(tf);

		TextView saleItemTimerText = (TextView) row.findViewById(R.id.saleItemTimerText);

		InAppPromotionManager inAppPromotionManager = null;
				
		// The promotion manager is reached through the current TapFishActivity. It stays null when
		// the activity or its promotion handler is missing, which skips promotion handling.
		if (TapFishActivity.getActivity() != null
				&& TapFishActivity.getActivity().getPromotionHandler() != null) {
			inAppPromotionManager = TapFishActivity.getActivity()
					.getPromotionHandler().getInAppPromotionManager();

		}

		TextView newRewardPoints = (TextView) row
				.findViewById(R.id.newRewardPoints);
		newRewardPoints.setTypeface(tf);

		TextView priceTextView = (TextView) row.findViewById(R.id.priceText);
		priceTextView.setTypeface(tf);

		TextView onSaleTextView = (TextView) row.findViewById(R.id.text);
		onSaleTextView.setTypeface(tf);

		TextView priceTextDollerSign = (TextView) row.findViewById(R.id.priceTextDollerSign);
		priceTextDollerSign.setTypeface(tf);
		// The dollar sign label gets a fixed text size on every bind.
		priceTextDollerSign.setTextSize(20);

		TextView onSaleLine = (TextView) row.findViewById(R.id.line);
		onSaleLine.setTypeface(tf);

		ImageView icon = (ImageView) row.findViewById(R.id.bucksIcon);
		icon.setBackgroundDrawable(null);

		ImageView saleView = (ImageView) row.findViewById(R.id.saleView);
		RelativeLayout relativeLayout1 = (RelativeLayout) row
				.findViewById(R.id.relativeLayout1);

		ImageView plusImage = (ImageView) row.findViewById(R.id.plusImage);

		ImageView bonusItemImageInfo = (ImageView) row.findViewById(R.id.InAppGiftInfoButton);

		TextView bonusItemText = (TextView) row
				.findViewById(R.id.bonusItemText);
		bonusItemText.setTypeface(tf);

		RelativeLayout bonusInappContainer = (RelativeLayout) row
				.findViewById(R.id.bonusInappContainer);

		ImageView bonusItemImage = (ImageView) bonusInappContainer
				.findViewById(R.id.inAppBonusItemImage);
		RelativeLayout bonusInappLayout = (RelativeLayout) row
				.findViewById(R.id.bonusInappLayout);

		onSaleTextView.setTextSize(10);
		onSaleLine.setTextSize(10);
		onSaleTextView.setTypeface(null, Typeface.BOLD);
		onSaleLine.setTypeface(null, Typeface.BOLD);
		onSaleTextView.setTextColor(Color.WHITE);
		// Alpha 0 makes this label's text fully transparent even while the view is visible.
		onSaleLine.setTextColor(Color.argb(0, 200, 0, 0));

		relativeLayout1.setBackgroundDrawable(new BitmapDrawable(TextureManager
				.getInstance().getBitmap("inappinnerbg")));
		// Both tags carry the sorted item index that inappButtonClickListener reads back.
		row.setTag(rowPos);
		buyButton.setTag(rowPos);
		buyButton.setOnClickListener(inappButtonClickListener);

		// Promotion handling needs both the manager and a timer text view. On a match the timer
		// and the styled buy button are set up; on a mismatch promotionItemModel is cleared, so
		// the pricing below treats the row as normal.
		if (inAppPromotionManager != null && saleItemTimerText != null) {
			promotionItemModel = inAppPromotionManager
					.getCurrentItem();
			if (promotionItemModel != null) {
				PromotionItemDB promotionItemDB = promotionItemModel
						.getPromotionItemDB();
				if (promotionItemDB != null
						&& promotionItemModel.getItemId().equals(
								vi.getStoreVisibleId() + "_"
										+ vi.getCategorVisibleId() + "_"
										+ vi.getVisible_id())) {
					promotionalVItem = vi;
					// Remaining time is given in seconds and converted to milliseconds, so 90
					// becomes 90000.
					long remainingTime = promotionItemDB
							.getRemainingTimeToShow() * 1000;
					// Only one promoted row keeps a live countdown; binding it again replaces the
					// old timer.
					if (tfTextViewTimer != null) {
						tfTextViewTimer.onDestroy();
						tfTextViewTimer = null;
					}
					saleItemTimerText.setVisibility(View.VISIBLE);
					buyButton
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager
											.getInstance()
											.getBitmap("send_invite")));
					buyButton.setTextColor(Color.BLACK);
					// When the countdown ends, the game state is reset to 0 and the popup is
					// hidden.
					tfTextViewTimer = new TFTextViewTimer(
							saleItemTimerText,
							remainingTime,
							new TimerCallBack() {
								@Override
								public void onFinish() {
									if (TapFishBaseActivity
											.getActivity() != null) {
										TapFishBaseActivity
												.getActivity()
												.setGameState((short) 0);
									}
									GoogleInappPurchase.this
											.hide();
								}
							});
				} else {
					promotionItemModel = null;
					saleItemTimerText.setVisibility(View.GONE);
				}
			}
		}

		// Sale styling applies when the active bucket name contains "sale" or a promotion matched
		// this row.
		if (vi.getActiveBucket().indexOf("sale") > -1
				|| promotionItemModel != null) {

			if (promotionItemModel != null) {
				// Promotion price is default minus default times percent over 100. At 4.99 with 30
				// percent that is 4.99 - 1.497 = 3.493, shown as "3.493" by the "##.###" format.
				int itemSalePercentage = Integer
						.parseInt(promotionItemModel.getSalePercentage());
				float actualPrice = vi.getInapp("default")
						- vi.getInapp("default") * itemSalePercentage / 100;

				saleView.setVisibility(View.VISIBLE);
				onSaleTextView.setVisibility(View.VISIBLE);
				onSaleLine.setVisibility(View.VISIBLE);

				// Both sale labels show the original default price with "$". The main price label
				// carries the discounted figure without "$".
				onSaleTextView.setText("$" + vi.getInapp("default") + (showUSD?" USD":""));

				onSaleLine.setText("$" + vi.getInapp("default") + (showUSD?" USD":""));
				priceTextView.setText(new DecimalFormat("##.###")
						.format(actualPrice) + (showUSD?" USD":""));

			} else {
				saleView.setVisibility(View.VISIBLE);
				onSaleTextView.setVisibility(View.VISIBLE);
				onSaleLine.setVisibility(View.VISIBLE);

				onSaleTextView.setText("$" + vi.getInapp("default") + (showUSD?" USD":""));

				onSaleLine.setText("$" + vi.getInapp("default") + (showUSD?" USD":""));
				// For a bucket sale, the main label uses the item's current inapp price, and the
				// sale labels show the default price.
				priceTextView.setText(vi.getInapp()+(showUSD?" USD":""));
			}

		} else {
			onSaleTextView.setVisibility(View.INVISIBLE);
			onSaleLine.setVisibility(View.INVISIBLE);

			priceTextView.setText(vi.getInapp()+(showUSD?" USD":""));
			saleView.setVisibility(View.INVISIBLE);
		}
		// The bucks and coins branches differ only in icon. The shown amount is reward plus bonus
		// when a bonus exists, so 100 + 20 shows "120"; otherwise only the reward is shown.
		if (currentCurrency.equalsIgnoreCase("bucks")) {
			if (vi.getBonusPoints() > 0) {
				newRewardPoints.setVisibility(View.VISIBLE);
				newRewardPoints.setText(""
						+ (vi.getRewardPoints() + vi.getBonusPoints()));
			} else {
				newRewardPoints.setText("" + vi.getRewardPoints());
			}
			icon.setImageBitmap(bucks);
		} else {
			if (vi.getBonusPoints() > 0) {
				newRewardPoints.setVisibility(View.VISIBLE);
				newRewardPoints.setText(""
						+ (vi.getRewardPoints() + vi.getBonusPoints()));
			} else {
				newRewardPoints.setText("" + vi.getRewardPoints());
			}
			icon.setImageBitmap(coins);
		}
		// Bonus gift info for items that carry gifts

		String giftsListinCSV = TapFishUtil.strVal(vi.getAttribute("_gifts"), "");

		if (giftsListinCSV == null || giftsListinCSV.equals("")
				|| giftsListinCSV.equals("0")) {
			plusImage.setVisibility(View.GONE);
			bonusInappContainer.setVisibility(View.GONE);
			bonusItemImageInfo.setVisibility(View.GONE);
			bonusInappLayout.setOnClickListener(null);
			bonusInappLayout.setVisibility(View.GONE);
			bonusItemText.setVisibility(View.GONE);

		} else {
			String virtualItems[] = GoogleInappUtil
					.getVirtualItemGiftList(giftsListinCSV);
			Bitmap giftImage = null;
			// The badge, info button and blinking bonus text appear only when the list parses to
			// at least one entry. Clicks go to inappRewardsInfoButtonClickListener with rowPos in
			// the tag.
			if (virtualItems != null && virtualItems.length > 0) {
				plusImage.setVisibility(View.VISIBLE);
				bonusInappContainer.setVisibility(View.VISIBLE);
				bonusItemImageInfo.setVisibility(View.VISIBLE);
				bonusInappLayout.setTag(rowPos);
				
				bonusInappLayout.setOnClickListener(inappRewardsInfoButtonClickListener);
				bonusInappLayout.setVisibility(View.VISIBLE);
				bonusItemText.setVisibility(View.VISIBLE);
				BlinkBonusText(bonusItemText);

			}
			// A single gift given as three ids is resolved to a store item, and its texture state
			// depends on the store name: "default" for Backgrounds, "1" for Plant, "2" for Fish
			// Eggs, Decorations and Food Bricks.
			if (virtualItems.length == 1) {
				String[] giftVi = GoogleInappUtil
						.getSplittedVirtualItemInfo(virtualItems[0]);
				StoreVirtualItem svi = null;
				if (giftVi != null && giftVi.length == 3) {
					svi = TapFishUtil.getVirtualItem(
							TapFishUtil.parseShort(giftVi[0]),
							TapFishUtil.parseShort(giftVi[1]),
							TapFishUtil.parseShort(giftVi[2]));
				}
				if (svi != null) {
					if (svi.getStoreName().equalsIgnoreCase("Backgrounds")) {
						giftImage = TextureManager.getInstance().getBitmap(svi,
								"default");
					} else if (svi.getStoreName().equalsIgnoreCase(
							"Fish Eggs")) {
						giftImage = TextureManager.getInstance().getBitmap(svi,
								"2");
					} else if (svi.getStoreName().equalsIgnoreCase("Plant")) {
						giftImage = TextureManager.getInstance().getBitmap(svi,
								"1");
					} else if (svi.getStoreName().equalsIgnoreCase(
							"Decorations")) {
						giftImage = TextureManager.getInstance().getBitmap(svi,
								"2");
					} else if (svi.getStoreName().equalsIgnoreCase(
							"Food Bricks")) {
						giftImage = TextureManager.getInstance().getBitmap(svi,
								"2");
					}
					if(giftImage != null) {
					bonusItemImage.setBackgroundDrawable(new BitmapDrawable(
							giftImage));
					}
				}

				else if (giftVi.length == 1) {
					bonusItemImage
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"reward_bucks")));
				}
			}

			else {
				// Several gifts share one generic gift box image.
				giftImage = TextureManager.getInstance().getBitmap("giftbox");
				bonusItemImage.setBackgroundDrawable(new BitmapDrawable(
						giftImage));

			}
		}
	}

	/***
	 *  Method to blink the bonus in gift for google inapp
	 * @param text
	 */
	public void BlinkBonusText(final TextView text) {
		// The alpha animation barely changes (1.0 to 0.98) and serves as a 200 ms repeating tick
		// that recolours the text. The zero-length rotation with fillAfter just holds the text at
		// the rotated angle.
		AnimationSet set = new AnimationSet(true);
		RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(BaseActivity.getContext(), R.anim.textrotate);

		rotate.setFillAfter(true);
		rotate.setDuration(0);

		Animation blinkAnimation = new AlphaAnimation(1.00f, 0.98f);
		blinkAnimation.setDuration(200);
		blinkAnimation.setInterpolator(new LinearInterpolator());
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.INFINITE);
		final int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.CYAN, Color.GRAY};
		blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
				public void onAnimationStart(Animation animation) {
				}

			@Override
				public void onAnimationRepeat(Animation animation) {
				// Math.random()*6 lies in [0, 6), so the cast gives an index from 0 to 5, always
				// inside colors.
				int randnum = (int)(Math.random()*6);
				text.setTextColor(colors[randnum]);
				}

			@Override
				public void onAnimationEnd(Animation animation) {
				text.setTextColor(Color.WHITE);
				}
		});
		set.addAnimation(blinkAnimation);
		set.addAnimation(rotate);

		// Starting through post defers the animation until the view's message queue runs it, after
		// the current layout pass.
		text.post( new Runnable() {
			@Override
				public void run() {
				text.startAnimation(set);
				}
		});
	}

	private void giftPopup(StoreVirtualItem virtualItem) {

		// A gift popup opens only when the item has at least one gift item. A bonus that is only
		// bucks shows nothing here.
		if (virtualItem != null) {
			ArrayList<StoreVirtualItem> gifts = TapFishUtil
					.getGiftVirtualItem(virtualItem);
			int bucks = TapFishUtil.getBucks(virtualItem);
			if (gifts.size() > 0) {
				/* Gift message popup for google inapp */
				GoogleInappPurchaseBonusGifts bonusGifts = new GoogleInappPurchaseBonusGifts(
						context);
				bonusGifts
						.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
				bonusGifts.showGifts(gifts, bucks);

			}
		}

	}

	DialogNotification notification = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};
	
	public void makeTransactionForPromotion(StoreVirtualItem virtualItem)
	{
		if (virtualItem != null) {
			// Same two-route purchase as the buy button. Here the billing service is null-checked,
			// and the logger key stays local instead of going into mPayloadContents.
			if (InAppBillingManager.getInstance().isNewApiSupported()) {
				InAppBillingManager.getInstance().launchPurchaseFlow(virtualItem);
			} else {
				// Initiate the AppInAppLogger
				String primaryKey = getTFInappLogger().initiateTransaction(
						virtualItem);
				String payloadContents = primaryKey + "_"
						+ System.currentTimeMillis() / 1000;
				Log.i("GoogleInApp Logger", "Payload:" + payloadContents);
				if (mBillingService != null && !mBillingService.requestPurchase(virtualItem.getDescription(), payloadContents)) {
					DialogManager
					.getInstance()
					.show("The Market billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.",
							"Can't make purchases", "OK", null, true, false,
							notification);
				}
			}
		}
	}

	/**
	 * Initiate the Transaction
	 * 
	 * @param virtualItem
	 */
	public void performTransaction(StoreVirtualItem virtualItem) {
		// Initiate the AppInAppLogger
		mPayloadContents = getTFInappLogger().initiateTransaction(virtualItem);
		// Payload is the logger key plus "_" and the current time in whole seconds. The key is
		// kept in mPayloadContents.
		String payloadContents = mPayloadContents + "_" + System.currentTimeMillis() / 1000;
		Log.i("GoogleInApp Logger", "Payload:" + payloadContents);
		
		// Always uses the older billing service; the new API is not consulted on this path.
		if (!mBillingService.requestPurchase(virtualItem.getDescription(), payloadContents)) {
			DialogManager
					.getInstance()
					.show("The Market billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.",
							"Can't make purchases", "OK", null, true, false,
							notification);
		}
	}

	/**
	 * On Destroy of Service
	 */
	public void onDestroy() {

		// Unregisters the observer and clears the singleton, then unbinds from the billing
		// service.
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
		inappPurchase=null;
		mBillingService.unbind();
	}

	/**
	 * Called when billing is supported; transactions are not restored here.
	 */
	private void restoreDatabase() {
	}

	/**
	 * Transaction log entry that receives a failure status whenever lookup cannot match a product.
	 * The two-argument overload sets it, and otherwise it is fetched lazily.
	 */
	private InAppLogger inAppLogger = null;


	
	/**
	 * To get the purchase order against productID
	 * 
	 * @param productID
	 * @return PurchasedOrder
	 */
	public PurchasedOrder getPurchaseOrderAgainstProductID(String productID,InAppLogger inAppLogger) {
		// The given logger is kept in the field, so later single-argument calls keep writing to
		// it.
		this.inAppLogger = inAppLogger;
		return getPurchaseOrderAgainstProductID(productID);
	}
	
	
	/**
	 * To get the purchase order against productID
	 * 
	 * @param productID
	 * @return PurchasedOrder
	 */
	public PurchasedOrder getPurchaseOrderAgainstProductID(String productID) {

		if(inAppLogger == null) {
			inAppLogger = TFInAppLogger.getInstance(context).getInAppLog();
		}
		// Nothing in the method sets this to true, so every path that reaches the end records the
		// currency-item-not-found status.
		boolean CurrencyVirtualItemFound = false;
								
		if (TapFishActivity.getActivity() != null
				&& TapFishActivity.getActivity().getPromotionHandler() != null) {
			InAppPromotionManager inAppPromotionManager = TapFishActivity
					.getActivity().getPromotionHandler()
					.getInAppPromotionManager();
			if (inAppPromotionManager != null) {
				promotionItemModel = inAppPromotionManager.getCurrentItem();
			}

		}
		// The store is fetched by name, independent of the store passed to getInstance.
		StoreModel store = TapFishUtil.getStoreModelByName("DreamFishCurrency");
		if (store != null && store.categoryList != null) {
			StoreCategoryModel bucksCategory = store.categoryList.get(CURRENCY_BUCKS_CATEGORY_ID+"");
			StoreCategoryModel coinsCategory = store.categoryList.get("2");
			if (bucksCategory != null && bucksCategory.items != null) {
				Iterator<String> iterator = bucksCategory.items.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					StoreVirtualItem virtualItem = (StoreVirtualItem) bucksCategory.items.get(key);

					// The first pass over bucks matches the promoted item only by its sale product
					// id, and every other item by its description.
					if (virtualItem != null
							&& promotionItemModel != null
							&& promotionItemModel.getItemId().equals(
									virtualItem.getStoreVisibleId() + "_"
											+ virtualItem.getCategorVisibleId()
											+ "_" + virtualItem.getVisible_id())) {
						String product_id = "";
						String vItemDescription = virtualItem.getDescription();

						if (vItemDescription != null) {
							String[] idsStrings = TapFishUtil
									.getSplitedStringwithDelimeter(
											vItemDescription, "_");
							if (idsStrings != null && idsStrings.length > 0) {
								product_id = idsStrings[0] + "_sale_"
										+ promotionItemModel.getSalePercentage()
										+ "_percent";
							}
						}
						if (product_id.equalsIgnoreCase(productID)) {
							float defaultPrice = virtualItem.getInapp("default");
							int salePercentage = Integer.parseInt(promotionItemModel
									.getSalePercentage());
							// At a default price of 9.99 with 50 percent off, 9.99 - 4.995 =
							// 4.995. The order is for bucks worth reward plus bonus and is marked
							// with the extra true flag.
							float actualPrice = defaultPrice - salePercentage
									* defaultPrice / 100;
							String dicountedPrice = new DecimalFormat("##.###")
									.format(actualPrice);
							return new PurchasedOrder("bucks", virtualItem
									.getRewardPoints() + virtualItem.getBonusPoints(), dicountedPrice + "", true);
						}
					} else {
						if (virtualItem != null && 
								virtualItem.getDescription().equalsIgnoreCase(productID)) {
							return new PurchasedOrder("bucks", virtualItem
									.getRewardPoints() + virtualItem.getBonusPoints(), virtualItem.getInapp()+"");
						}
					}
				}
				
				// Match the product id against the buy price keys
				iterator = bucksCategory.items.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					StoreVirtualItem virtualItem = (StoreVirtualItem) bucksCategory.items.get(key);
					
					for(String buyPriceKey : virtualItem.getBuyPrice().keySet()) {
						String[] buypriceKeys = TapFishUtil.getSplitedStringwithDelimeter(buyPriceKey,"_");
						if (buypriceKeys != null && buypriceKeys.length > 0 && virtualItem.getDescription() != null) {
							String[] desString = TapFishUtil.getSplitedStringwithDelimeter(virtualItem.getDescription(),"_");
							String concatString = buypriceKeys[0];
							for(int index = 1; index < buypriceKeys.length-1; index++) {
								concatString = concatString + "_" + buypriceKeys[index];
							}
							if (desString != null && desString.length > 0) {
								String product_id = desString[0] + "_" + concatString;
								if (product_id.equalsIgnoreCase(productID)) {
									float defaultPrice = virtualItem.getInapp("default");
									int salePercentage = 0;
									String[] productString = TapFishUtil.getSplitedStringwithDelimeter(productID,"_");
									// With fewer than three segments in productID, salePercentage
									// stays 0 and the full default price is charged.
									if(productString != null && productString.length > 2 && productString[2] != null) {
										salePercentage = Integer.parseInt(productString[2]);
									}
									float actualPrice = defaultPrice - salePercentage * (float)defaultPrice / 100;
									String dicountedPrice = new DecimalFormat("##.###").format(actualPrice);
									
									return new PurchasedOrder("bucks", virtualItem.getRewardPoints() + virtualItem.getBonusPoints(), 
											dicountedPrice + "",true);
								}
							}
							
						}
					}
				}

			} else {
				// A missing bucks category is logged with its details. The coins category is still
				// searched afterwards.
				if (inAppLogger != null) {
					inAppLogger.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_ORDER_BUCKS_CATEGORY_NOT_FOUND.toString());
					TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLogger);
				}

				GapiLog.e(
						"Purchase Order",
						new CustomException("Bucks Category : "
								+ bucksCategory + " Category Items : "
								+ (bucksCategory != null ? bucksCategory.items : null)));
			}

			if (coinsCategory != null && coinsCategory.items != null) {
				Iterator<String> iterator = coinsCategory.items.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					StoreVirtualItem virtualItem = (StoreVirtualItem) coinsCategory.items.get(key);

					// Coin items are matched by description first. Promotion pricing applies only
					// when that same item is the promoted one.
					if (virtualItem != null
							&& virtualItem.getDescription().equalsIgnoreCase(
									productID)) {

						if (promotionItemModel != null
								&& promotionItemModel.getItemId().equals(
										virtualItem.getStoreVisibleId() + "_"
												+ virtualItem.getCategorVisibleId()
												+ "_" + virtualItem.getVisible_id())) {

							float defaultPrice = virtualItem.getInapp("default");
							int salePercentage = Integer
									.parseInt(promotionItemModel
											.getSalePercentage());
							float actualPrice = defaultPrice - salePercentage
									* defaultPrice / 100;
							String dicountedPrice = new DecimalFormat("##.###")
									.format(actualPrice);
							return new PurchasedOrder("coins",
									virtualItem.getRewardPoints()
											+ virtualItem.getBonusPoints(),
											dicountedPrice + "", true);
						}
						// A regular coins order uses the three-argument constructor, without the
						// flag the discounted orders carry.
						return new PurchasedOrder("coins",
								virtualItem.getRewardPoints()
										+ virtualItem.getBonusPoints(),
										virtualItem.getInapp() + "");
					}
				}
			} else {
				if (inAppLogger != null) {
					inAppLogger
							.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_ORDER_COINS_CATEGORY_NOT_FOUND
									.toString());
					TapFishDataHelper.getInstance().tfInappLogger_Insert(
							inAppLogger);
				}

				GapiLog.e(
						"Purchase Order",
						new CustomException("Coins Category : "
								+ coinsCategory + " Coins Items : "
								+ (coinsCategory != null ? coinsCategory.items : null)));
			}

		} else {
			// Without the currency store, no category can be searched. The failure is logged, and
			// the method falls through to return null.
			if (inAppLogger != null) {
				inAppLogger
						.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_ORDER_STORE_DATA_NOT_FOUND
								.toString());
				TapFishDataHelper.getInstance()
						.tfInappLogger_Insert(inAppLogger);
			}

			GapiLog.e(
					"Purchase Order",
					new CustomException("Store : " + store
							+ " store categoryList : " + (store != null ? store.categoryList : null)));
		}

		if (CurrencyVirtualItemFound == false) {
			if (inAppLogger != null) {
				inAppLogger
						.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_ORDER_CURRENCY_VIRTUAL_ITEM_NOT_FOUND
								.toString());
				TapFishDataHelper.getInstance()
						.tfInappLogger_Insert(inAppLogger);
			}

		}

		// Reached only when no pass matched productID.
		return null;
	}

	/**
	 * Reward user currency after transaction is successful
	 * 
	 * @param purchasedOrder
	 * @param transactionId
	 */
	public boolean awardCurrency(PurchasedOrder purchasedOrder,
			String transactionId) {
		
		// Without an order id, the plain user update is used and a ResponseState is recorded for
		// transactionId.
		return awardCurrency(purchasedOrder, transactionId, null);
	}

	/**
	 * Reward user currency after transaction is successful
	 * 
	 * @param purchasedOrder
	 * @param transactionId
	 * @param orderId
	 */
	public boolean awardCurrency(PurchasedOrder purchasedOrder,
			String transactionId, String orderId) {
		boolean updated = false;
		Log.v("Tag", "Testing awardCurrency entered");
		// Currency is credited only when no neighbor is on screen and the tutorial is complete.
		// Otherwise nothing changes and false is returned.
		if (SocialManager.getInstance().neighborShowing == false
				&& TutorialController.getInstance().isTutorialComplete()) {
			if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks")) {
				// The balance is credited locally before persisting. The stored purchase total
				// grows with it: 200 stored plus a 100 order gives 300, which is saved and copied
				// to userPurchasedBucks.
				UserManager.getInstance().gameBucks += purchasedOrder
						.getCurrencyAmount();
				TFSharedPreferences preferences = TFPreferencesManager
						.getDefaultSharedPreferences();
				long serverBucks = preferences.getLong(
						"INAPP_SERVER_BUCKS_ON_CONNECT", 0);
				serverBucks += purchasedOrder.getCurrencyAmount();
				UserManager.getInstance().userPurchasedBucks = serverBucks;
				preferences.putLong(
						"INAPP_SERVER_BUCKS_ON_CONNECT",
						serverBucks);
				// With an order id, the update also records that order's transaction status, and
				// no ResponseState is written.
				if (orderId == null) {
					updated = (UserManager.getInstance()).updateUser();
				} else {
					updated = (UserManager.getInstance())
							.updateUserAndUpdateTranStatus(orderId);
				}
				if (updated) {
					if (orderId == null) {
						state = new ResponseState(transactionId, 1);
						transactionsStateMap.put(transactionId, state);
					}
					try {
						// The UI work is posted to the main looper so the method can run on a
						// billing thread. The thank-you dialog waits two seconds on a
						// CountDownTimer.
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {

									@Override
									public void run() {
										UserManager.getInstance()
												.updateGameBucks(0);

										((Activity) BaseActivity.getContext())
												.runOnUiThread(new Runnable() {
													public void run() {
														new CountDownTimer(2000,
																2000) {
															@Override
															public void onFinish() {
																String info = GapiConfig
																		.getInstance()
																		.getMsgById(
																				"thanks_for_purchasing")
																		+ " "
																		+ purchasedOrder
																				.getCurrencyAmount()
																		+ " "
																		+ GapiConfig
																				.getInstance()
																				.getMsgById(
																						"fish_bucks_and_helping_support_us");
																DialogManager
																		.getInstance()
																		.show(info,
																				GapiConfig
																						.getInstance()
																						.getMsgById(
																								"fish_bucks_purchased"),
																				GapiConfig
																						.getInstance()
																						.getMsgById(
																								"ok"),
																				"",
																				true,
																				false,
																				inAppPurchased);
															}

															@Override
															public void onTick(
																	long arg0) {
															}

														}.start();
													}
												});
									}
								});
					} catch (Exception e) {
						GapiLog.e("GoogleInappPurchase",e);
					}
				} else {
					// Roll back the local award
					UserManager.getInstance().gameBucks -= purchasedOrder
							.getCurrencyAmount();
					serverBucks -= purchasedOrder.getCurrencyAmount();
					UserManager.getInstance().userPurchasedBucks = serverBucks;
					preferences.putLong(
							"INAPP_SERVER_BUCKS_ON_CONNECT",
							serverBucks);

				}

			} else if (purchasedOrder.getCurrencyType().equalsIgnoreCase(
					"coins")) {
				// Mirrors the bucks path with the coins preference key. The thank-you dialog shows
				// immediately, and the amount is logged as a coins-collected quest action.
				UserManager.getInstance().gameCoins += purchasedOrder
						.getCurrencyAmount();

				TFSharedPreferences preferences = TFPreferencesManager
						.getDefaultSharedPreferences();
				long servercoins = preferences.getLong(
						"INAPP_SERVER_COINS_ON_CONNECT", 0);
				servercoins += purchasedOrder.getCurrencyAmount();
				UserManager.getInstance().userPurchasedCoins = servercoins;
				preferences.putLong(
						"INAPP_SERVER_COINS_ON_CONNECT",
						servercoins);
				if (orderId == null) {
					updated = (UserManager.getInstance()).updateUser();
				} else {
					updated = (UserManager.getInstance())
							.updateUserAndUpdateTranStatus(orderId);
				}

				if (updated) {

					if (orderId == null) {
						state = new ResponseState(transactionId, 1);
						transactionsStateMap.put(transactionId, state);
					}
					try {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {

									@Override
									public void run() {
										UserManager.getInstance()
												.updateGameCoins(0);
										String info = GapiConfig.getInstance()
												.getMsgById(
														"thanks_for_purchasing")
												+ " "
												+ purchasedOrder
														.getCurrencyAmount()
												+ " "
												+ GapiConfig
														.getInstance()
														.getMsgById(
																"fish_coins_and_helping_support_us");
										DialogManager
												.getInstance()
												.show(info,
														GapiConfig
																.getInstance()
																.getMsgById(
																		"fish_coins_purchased"),
														GapiConfig
																.getInstance()
																.getMsgById(
																		"ok"),
														"", true, false,
														inAppPurchased);
										String questInfo = purchasedOrder
												.getCurrencyAmount() + "";
										TFQuestHandler
												.getInstance()
												.logQuestActionOfType(
														TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected,
														questInfo);
									}

								});
					} catch (Exception e) {
						GapiLog.e("GoogleInappPurchase",e);
					}
				} else {
					// Roll back the local award
					UserManager.getInstance().gameCoins -= purchasedOrder
							.getCurrencyAmount();
					// Rolls the coins total back by the order amount, as the bucks path does.
					servercoins -= purchasedOrder.getCurrencyAmount();
					UserManager.getInstance().userPurchasedCoins = servercoins;
					preferences.putLong(
							"INAPP_SERVER_COINS_ON_CONNECT",
							servercoins);

				}
			}
		} else {
			Log.v("Tag",
					"Testing awardCurrency isTutorialRunning or isAtNeighbor");
		}
		return updated;
	}

	/**
	 * Reward user gift in case any certain gift item is mapped to virtual item
	 * to be purchased
	 * 
	 * @param productID
	 * @param isNeighbor
	 */
	public void awardGiftforGoogleInApp(String productID, boolean isNeighbor) {
		// The purchased item is either the one whose description equals productID, or the one
		// whose description's first segment appears in productID. A sale id "pack_sale_30_percent"
		// matches description "pack_x" through "pack". The first match in the map's iteration
		// order wins.
		try {
			StoreVirtualItem virtualItem = null;

			StoreCategoryModel bucksCategory = store.categoryList.get(CURRENCY_BUCKS_CATEGORY_ID+"");
			StoreCategoryModel coinsCategory = store.categoryList.get("2");

			Iterator<String> iterator = bucksCategory.items.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				virtualItem = (StoreVirtualItem) bucksCategory.items.get(key);
				if (virtualItem.getDescription().equalsIgnoreCase(productID)
						|| productID
								.contains(virtualItem.getDescription().split(
										"_")[0])) {
					break;
				}
				// Reset after each miss, so a null after the loop means no bucks item matched.
				virtualItem = null;
			}

			if (virtualItem == null) {
				iterator = coinsCategory.items.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					virtualItem = (StoreVirtualItem) coinsCategory.items
							.get(key);

					if (virtualItem.getDescription()
							.equalsIgnoreCase(productID)
							|| productID.contains(virtualItem.getDescription()
									.split("_")[0])) {
						break;
					}
					virtualItem = null;
				}
			}

			if (virtualItem != null) {

				String giftsListinCSV = TapFishUtil.strVal(
						virtualItem.getAttribute("_gifts"), "");
				String virtualItems[] = GoogleInappUtil
						.getVirtualItemGiftList(giftsListinCSV);

				// Each gift entry is either three ids naming a store item or one number naming
				// bonus currency. Either kind is inserted into the player's own gift records, or
				// into the neighbor gift records when isNeighbor is true.
				for (int virtualItemIndex = 0; virtualItemIndex < virtualItems.length; virtualItemIndex++) {

					String virtualItemTobeRewarded = virtualItems[virtualItemIndex];
					String[] vi = GoogleInappUtil
							.getSplittedVirtualItemInfo(virtualItemTobeRewarded);
					StoreVirtualItem svi = null;
					if (vi != null && vi.length == 3) {
						svi = TapFishUtil.getVirtualItem(
								TapFishUtil.parseShort(vi[0]),
								TapFishUtil.parseShort(vi[1]),
								TapFishUtil.parseShort(vi[2]));
					}

					// Each record carries the raw gift entry, the current game time and the
					// purchased product id.
					GoogleInappGiftInfo giftInfo = new GoogleInappGiftInfo(
							virtualItemTobeRewarded, GameTimeUtil.getInstance()
									.getCurrentTime(), productID);

					// Bonus currency given as a gift
					if (vi.length == 1 && TapFishUtil.parseInt(vi[0]) > 0) {
						if (isNeighbor == false) {
							GoogleInappUtil.insertGiftRecordintoDataBase(
									context, giftInfo);
						} else {
							GoogleInappUtil
									.insertGoogleInAppPurchaseGiftRecordFromNeigbor(
											context, giftInfo);
						}
					}

					if (isNeighbor == false) {
						if (svi != null) {
							GoogleInappUtil.insertGiftRecordintoDataBase(
									context, giftInfo);
						}
					} else {
						if (svi != null) {
							GoogleInappUtil
									.insertGoogleInAppPurchaseGiftRecordFromNeigbor(
											context, giftInfo);
						}
					}

				}
				// Bonus items are announced only after all records are written.
				giftPopup(virtualItem);
			}
			try {
				// The gift button is refreshed on the main thread, whether or not an item matched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						GoogleInappUtil.showGiftButton(context);
					}
				});
			} catch (Exception e) {
				GapiLog.e("GoogleInappPurchase",e);
			}
		} catch (Exception e) {
			GapiLog.e("GoogleInappPurchase",e);
		}
	}

	/**
	 * Report the failure
	 * 
	 * @param purchaseOrder
	 */
	public void reportFailure(final PurchasedOrder purchaseOrder) {
		// Posted to the main looper so billing code on any thread can call it. An order for 100
		// bucks reads "Your transaction for 100 Fish Bucks has Failed."; any type other than bucks
		// is called "Coins".
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String currencyType = "";
					if (purchaseOrder.getCurrencyType().equalsIgnoreCase(
							"bucks")) {
						currencyType = "Fish Bucks";
					} else {
						currencyType = "Coins";
					}
					DialogManager.getInstance().show(
							"Your transaction for "
									+ purchaseOrder.getCurrencyAmount() + " "
									+ currencyType + " has Failed.",
							"Purchase Failed!", "Ok", "", true, false,
							new DialogNotificationListener() {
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
			});
		} catch (Exception e) {
			GapiLog.e("GoogleInappPurchase",e);
		}
	}

	/**
	 * Destroy all objects
	 */
	public void destroyAllObjects() {

		// Clears the singleton and every view, bitmap and service reference, and unregisters the
		// observer. After this the instance cannot be shown again.
		inappPurchase = null;
		this.view = null;
		context = null;
		activity = null;
		layoutInflater = null;
		googleInAppDialog = null;
		virtualItemListview = null;
		store = null;
		storeListener = null;
		closeButton = null;
		buyAdsButton = null;
		earnFreeCurrency = null;
		titleTextView = null;
		titleTextViewLayout = null;
		currentCurrency = null;
		coins = null;
		bucks = null;
		saleCoins = null;
		saleBucks = null;

		ResponseHandler.unregister(mDungeonsPurchaseObserver);
		inappPurchase = null;
		mBillingService = null;
		mDungeonsPurchaseObserver = null;
		promotionalVItem = null;
	}

	/**
	 * Releases the popup's resources once the dialog is dismissed.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Re-enables the game input that show disabled, stops the promotion countdown and
			// returns the bitmaps to TextureManager. It then clears the singleton and view
			// references. store, currentCurrency and the billing service are kept.
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}
			if (tfTextViewTimer != null) {
				tfTextViewTimer.onDestroy();
				tfTextViewTimer = null;
			}
			TextureManager.getInstance().unRegisterBitmap(bucks);
			TextureManager.getInstance().unRegisterBitmap(coins);
			TextureManager.getInstance().unRegisterBitmap(saleCoins);
			TextureManager.getInstance().unRegisterBitmap(saleBucks);
			inappPurchase = null;
			view = null;
			context = null;
			activity = null;
			layoutInflater = null;
			virtualItemListview = null;
			storeListener = null;
			closeButton = null;
			buyAdsButton = null;
			earnFreeCurrency = null;
			titleTextView = null;
			titleTextViewLayout = null;
			coins = null;
			bucks = null;
			saleCoins = null;
			saleBucks = null;
			googleInAppDialog = null;
			isInAppWindowOpen = false;
			promotionItemModel = null;
		}
	};

	/**
	 * Inner Class
	 */
	class CustomException extends Exception {
		/**
		 * Fixed serial id for this Exception subclass.
		 */
		private static final long serialVersionUID = 1L;

		public CustomException(String message) {
			// Carries a diagnostic message that GapiLog records when a purchase lookup finds no
			// store or category.
			super(message);
		}
	}

	/**
	 * PurchaseObserver for Google In App
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			// Uses the activity field as it stands when constructed, which is why the constructor
			// assigns it first.
			super(activity, handler);

		}

		@Override
		public void onBillingSupported(boolean supported) {

			GapiLog.i("INFO",
					"GoogleInappPurchase postPurchaseStateChange() ");
			GapiLog.i(TAG, "supported: " + supported);
			// Support is published through a static flag on InAppPurchaseOptionPopup for other
			// screens to read.
			InAppPurchaseOptionPopup.inappSupported = supported;
			if (supported) {
				restoreDatabase();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Only logs the change; nothing here credits currency.
			GapiLog.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);
			GapiLog.i("INFO",
					"GoogleInappPurchase postPurchaseStateChange() ");
			GapiLog.i(
					"INFO",
					"GoogleInappPurchase postPurchaseStateChange() (purchaseState = "
							+ purchaseState + ") {itemId = " + itemId + ")");
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			GapiLog.i("INFO",
					"GoogleInappPurchase onRequestPurchaseResponse() ");
			Log.d(TAG, request.mProductId + ": " + responseCode);
			GapiLog.i(
					"INFO",
					"GoogleInappPurchase onRequestPurchaseResponse() responseCode = "
							+ responseCode);
			// Each response code is logged only; no purchase state changes here.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				GapiLog.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				GapiLog.i(TAG, "user canceled purchase");
			} else {
				GapiLog.i(TAG, "purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			GapiLog.i("INFO",
					"GoogleInappPurchase onRestoreTransactionsResponse() responseCode = "
							+ responseCode);
			// On success the preference records that restoring has run. The callback then sleeps
			// three seconds on the thread that delivered it.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				TFPreferencesManager.getDefaultSharedPreferences().putBoolean(
						DB_INITIALIZED, true);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					GapiLog.e("onRestoreTransactionsResponse(GoogleInappPurchase)",e);
					GapiLog.e(this.getClass().getName(), e);
				}
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

	/**
	 * Closes the purchase confirmation whether the player presses OK or cancels.
	 */
	DialogNotification inAppPurchased = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
	};
}
