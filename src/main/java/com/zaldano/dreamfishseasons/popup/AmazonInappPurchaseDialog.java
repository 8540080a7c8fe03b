/*
 * Shows a store dialog that lists either Fish Bucks or Fish Coins packs from a StoreModel, two
 * packs per list row, and starts an Amazon purchase request when a pack is tapped. The same
 * instance also turns finished or failed orders into balance changes and message dialogs, maps
 * product IDs back to packs, records bonus gifts tied to a pack, and sells ad removal for bucks
 * through a server-side custom attribute. The instance is a lazily built singleton created on the
 * main looper, and show() must run before the row and click code, because it sets currentCurrency
 * and loads the icon bitmaps that those paths use. Dismissing the dialog re-enables game
 * operations and releases the bitmaps that show() loaded.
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
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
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
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappGiftInfo;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmazonInappPurchaseDialog
{
	private static AmazonInappPurchaseDialog inappPurchase = null;
	private View view = null;

	private Activity activity = null;
	private LayoutInflater layoutInflater = null;
	private Dialog amazonInAppDialog = null;
	private ListView virtualItemListview = null;
	private StoreModel store = null;
	private StoreListener storeListener = null;
	private Button closeButton = null, buyAdsButton = null;
	private Button earnFreeCurrency = null;
	private TextView titleTextView = null;
	private RelativeLayout titleTextViewLayout = null;
	private String currentCurrency = "";
	private Bitmap coins = null, bucks = null, saleCoins = null, saleBucks = null;
	private boolean showUSD = true;
	private Handler mHandler;

	private int adsPrice = 0;

	// Private constructor for AmazonInappPurchase class, It initiates all local
	// data members and apply type faces, listeners etc...
	private AmazonInappPurchaseDialog(final StoreModel sm, Context context) throws ClassCastException
	{
		// Every build type matched here sets the bucks category to 1. Any other build type keeps
		// the field's initializer value, which is also 1, because instance initializers run before
		// this body.
		if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION"))
		{
			CURRENCY_BUCKS_CATEGORY_ID = 1;
		}
		else if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION_HIGHXP"))
		{
			CURRENCY_BUCKS_CATEGORY_ID = 1;

		}
		else if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("STAGING"))
		{
			CURRENCY_BUCKS_CATEGORY_ID = 1;
		}

		else if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("STAGING_DEV"))
		{
			CURRENCY_BUCKS_CATEGORY_ID = 1;

		}

		// The cast throws ClassCastException, as the signature declares, when the context is not
		// an Activity.
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.inapp,
				(ViewGroup) activity.findViewById(R.layout.game));
		this.titleTextViewLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		this.titleTextView = (TextView) view.findViewById(R.id.TitleTextView);
		this.closeButton = (Button) view.findViewById(R.id.btnClose);
		this.virtualItemListview = (ListView) view.findViewById(R.id.virtualItemListView);
		this.buyAdsButton = (Button) view.findViewById(R.id.BuyAdsButton);

		// Each button and the title get the game font from a fresh GameUIManager. The listeners
		// are field initializers, so they already exist when the constructor body runs.
		this.buyAdsButton.setTypeface(new GameUIManager().getFontTypeFace());
		this.buyAdsButton.setOnClickListener(buyAdsClickListener);

		this.earnFreeCurrency = (Button) view.findViewById(R.id.earnFreeCurrency);
		this.earnFreeCurrency.setTypeface(new GameUIManager().getFontTypeFace());
		this.earnFreeCurrency.setOnClickListener(earnFreeCurrencyListener);

		closeButton.setOnClickListener(closeBtnClickListener);
		// The dismiss listener set here is the only place where operations are re-enabled and the
		// bitmaps are released, so every close path, including cancel() in hide(), must go through
		// dismissal.
		amazonInAppDialog = new Dialog(context, R.style.Transparent);
		amazonInAppDialog.setContentView(view);
		amazonInAppDialog.setOnDismissListener(onDismissListener);

		this.store = sm;

		new GameUIManager().setTypeFace(titleTextView, 0);
		mHandler = new Handler();
		
		try
		{
			GapiConfig config;
			config = GapiConfig.getInstance();
			// Boolean.parseBoolean returns true only for "true" in any case. A missing attribute
			// gives null and therefore false, not the default of true. The catch block, which
			// restores true, runs only when the config lookup itself throws.
			String showUSDSting = config.responseObject.getCustomAttributesMap().get("GoogleInAppShowUSD");
			this.showUSD = Boolean.parseBoolean(showUSDSting);
		}
		catch (Exception e)
		{
			GapiLog.e("GoogleInappPurchase", e);
			this.showUSD = true;
		}
		
	}

	/**
	 * The StoreModel argument is used only when the instance is first built, and later calls
	 * ignore it. Because construction is posted, the first call returns null and callers must
	 * tolerate that.
	 */
	public static AmazonInappPurchaseDialog getInstance(final StoreModel sm)
	{
		if (inappPurchase == null)
		{

			final Context context = BaseActivity.getContext();
			// With no context, or one that is not a BaseActivity, nothing is posted and the method
			// keeps returning null.
			if (context != null && context instanceof BaseActivity)
			{
				// The dialog is created on the main thread; the instance is available on a later call
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						inappPurchase = new AmazonInappPurchaseDialog(sm, context);
					}
				});

			}
		}
		return inappPurchase;
	}

	public void show(String currency, boolean showEarnFreeCurrency)
	{
		// The bitmaps are fetched fresh on every call to show(), and onDismissListener unregisters
		// them. Rows read coins and bucks for their icons, so the adapter must be set after these
		// assignments.
		coins = TextureManager.getInstance().getNonCachedBitmap("coins");
		bucks = TextureManager.getInstance().getNonCachedBitmap("bucks");
		saleCoins = TextureManager.getInstance().getNonCachedBitmap("salecoins");
		saleBucks = TextureManager.getInstance().getNonCachedBitmap("salebucks");
		currentCurrency = currency;
		// The match ignores case. Any value other than "bucks" or "coins" returns here, before the
		// visibility changes and before the dialog is shown.
		if (currency.equalsIgnoreCase(BUCKS))
		{
			earnFreeCurrency.setText("Earn Free Fish Bucks");
			// Categories are keyed by the ID as a string, for example "1". A missing key gives the
			// adapter a null category, and getCount() then reports zero rows.
			virtualItemListview.setAdapter(new VirtualItemAdapter(store.categoryList.get("" + CURRENCY_BUCKS_CATEGORY_ID)));// BUCKS category
		}
		else if (currency.equalsIgnoreCase(COINS))
		{
			earnFreeCurrency.setText("Earn Free Fish Coins");
			virtualItemListview.setAdapter(new VirtualItemAdapter(store.categoryList.get("" + kCoinCategoryID)));// COINS category
		}
		else
			return;

		// This visibility is overwritten further down by the offerwall check, so the button
		// finally shows only when the offerwall is enabled.
		earnFreeCurrency.setVisibility(showEarnFreeCurrency ? View.VISIBLE : View.GONE);

		titleTextViewLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("inapptop")));
		
		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		// BUY_ADS_FLAG is written as true by attributesInterface after ads are removed, so the
		// button stays hidden in later sessions.
		boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG",false);
		if (buyAdsFlag)
		{
			buyAdsButton.setVisibility(View.GONE);
		}
		else
		{
			buyAdsButton.setVisibility(View.VISIBLE);
			buyAdsButton.setClickable(true);
		}

		// The price defaults to 20 bucks when the preference is absent. It is kept in a field
		// because the confirmation text, the balance check and the deduction on success all read
		// it later.
		adsPrice = preferences.getInteger("ADS_BUY_PRICE",20);

		// When the dialog is already visible, only the list and the buttons are refreshed.
		// DisableAllOperations runs only when the dialog is actually shown, which keeps it paired
		// with EnableAllOperations in onDismissListener.
		if (!amazonInAppDialog.isShowing())
		{
			TapFishActivity.getActivity().DisableAllOperations();

			if (currency.equalsIgnoreCase(COINS))
			{
				titleTextView.setText(GapiConfig.getInstance().getMsgById("buy_fish_coins"));
			}
			else
			{
				titleTextView.setText(GapiConfig.getInstance().getMsgById("buy_fish_bucks"));
			}

			amazonInAppDialog.show();
		}

		if (GapiConfig.getInstance().responseObject.isOfferwallEnabled())
		{
			earnFreeCurrency.setVisibility(View.VISIBLE);
		}
		else
		{
			earnFreeCurrency.setVisibility(View.GONE);
		}

	}

	public StoreListener getStoreListener()
	{
		return storeListener;
	}

	public void setStoreListener(StoreListener storeListener)
	{
		this.storeListener = storeListener;
	}

	/**
	 * Each list row holds two packs, so the row count is the pack count halved and rounded up. For
	 * example, 5 packs give ceil(2.5) = 3 rows, and the last row shows only its left half.
	 */
	class VirtualItemAdapter extends BaseAdapter
	{
		private StoreCategoryModel category = null;

		public VirtualItemAdapter(StoreCategoryModel category)
		{
			this.category = category;
		}

		@Override
		public int getCount()
		{
			if (category != null && category.items != null)
				return (int) Math.ceil(category.items.size() / 2.0);
			return 0;
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				if (convertView == null)
				{
					// A recycled row is reused as it is. A new row is inflated from the layout
					// found by the resource name "inapprow_amazon".
					convertView = (RelativeLayout) RelativeLayout.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources()
							.getIdentifier("inapprow_amazon", "layout", BaseActivity.getContext().getPackageName()), null);
				}

				RelativeLayout leftParent = (RelativeLayout) convertView.findViewById(R.id.leftInappView);
				RelativeLayout rightParent = (RelativeLayout) convertView.findViewById(R.id.rightInappView);

				// Sort items in ascending order
				List<StoreItemModel> listOfItems = new ArrayList<StoreItemModel>((java.util.Collection) category.items.values());
				Collections.sort(listOfItems);

				// Row p shows sorted packs 2p and 2p+1. For example, row 2 shows indices 4 and 5,
				// and the right half is hidden when index 2p+1 is past the end.
				StoreVirtualItem vi = (StoreVirtualItem) listOfItems.get(position * 2);
				setRowProperties(leftParent, vi, position * 2);
				if ((position * 2 + 1) < listOfItems.size())
				{
					rightParent.setVisibility(View.VISIBLE);
					StoreVirtualItem vi1 = (StoreVirtualItem) listOfItems.get(position * 2 + 1);
					setRowProperties(rightParent, vi1, position * 2 + 1);
				}
				else
				{
					rightParent.setVisibility(View.INVISIBLE);
				}

			}
			catch (Exception e)
			{
				// Any failure is only logged, and the view is returned as far as it was filled.
				GapiLog.e("AmazonInappPurchase", e);
			}

			return convertView;
		}
	}

	public void hide()
	{
		// cancel() dismisses the dialog, which fires onDismissListener.
		amazonInAppDialog.cancel();

	}

	/**
	 * Fills one half of a row. The position is the pack's index in the sorted list and is stored
	 * as the tag on both the half and its button for the click listener.
	 */
	private void setRowProperties(RelativeLayout parentView, StoreVirtualItem vi, int position)
	{
		Button buyButton = (Button) parentView.findViewById(R.id.buyButton);
		TextView newRewardPoints = (TextView) parentView.findViewById(R.id.newRewardPoints);
		TextView name = (TextView) parentView.findViewById(R.id.bucksText);
		TextView priceTextView = (TextView) parentView.findViewById(R.id.priceText);

		TextView onSaleTextView = (TextView) parentView.findViewById(R.id.text);
		TextView onSaleLine = (TextView) parentView.findViewById(R.id.line);

		ImageView icon = (ImageView) parentView.findViewById(R.id.bucksIcon);
		ImageView saleView = (ImageView) parentView.findViewById(R.id.saleView);

		RelativeLayout relativeLayout = (RelativeLayout) parentView.findViewById(R.id.relativeLayout1);
		RelativeLayout imageLayout = (RelativeLayout) parentView.findViewById(R.id.relativeImage);

		onSaleTextView.setTextSize(12f);
		onSaleLine.setTextSize(12f);

		onSaleTextView.setTypeface(null, Typeface.BOLD);
		onSaleLine.setTypeface(null, Typeface.BOLD);

		onSaleTextView.setTextColor(Color.argb(255, 255, 255, 255));
		// An alpha of 0 makes this text fully transparent.
		onSaleLine.setTextColor(Color.argb(0, 200, 0, 0));

		relativeLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("inappinnerbg")));
		imageLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("box")));

		parentView.setTag(position);
		buyButton.setTag(position);

		parentView.setOnClickListener(inappButtonClickListener);
		buyButton.setOnClickListener(inappButtonClickListener);
		// A pack counts as on sale when its active bucket name contains "sale". The sale views
		// then show the "default" price, and the price view shows the current price in yellow.
		if (vi.getActiveBucket().indexOf("sale") > -1)
		{
			saleView.setVisibility(View.VISIBLE);
			onSaleTextView.setVisibility(View.VISIBLE);
			onSaleLine.setVisibility(View.VISIBLE);
			
			onSaleTextView.setText("$" + vi.getInapp("default") + (this.showUSD ? " USD" : ""));
			onSaleLine.setText("$" + vi.getInapp("default") + (this.showUSD ? " USD" : ""));
			priceTextView.setText("$" + vi.getInapp() + (this.showUSD ? " USD" : ""));

			priceTextView.setTextColor(Color.YELLOW);
			
		}
		else
		{
			onSaleTextView.setVisibility(View.GONE);
			onSaleLine.setVisibility(View.GONE);
			// setMargins takes pixel values, and here they apply only to the price view of
			// non-sale packs.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) priceTextView.getLayoutParams();
			layoutParams.setMargins(3, 7, 0, 0);
			priceTextView.setLayoutParams(layoutParams);
			priceTextView.setText("$" + vi.getInapp() + (this.showUSD ? " USD" : ""));
			priceTextView.setTextColor(Color.WHITE);
			saleView.setVisibility(View.INVISIBLE);
		}

		// A positive bonus shows the sale badge even for packs that are not on sale.
		if (vi.getBonusPoints() > 0) {
			saleView.setVisibility(View.VISIBLE);
		}
		if (currentCurrency.equalsIgnoreCase(BUCKS))
		{
			// With a bonus, the total appears in yellow in its own view and the name keeps only
			// the label. For example, reward 100 and bonus 20 show "120" next to " Fish Bucks".
			if (vi.getBonusPoints() > 0)
			{
				newRewardPoints.setVisibility(View.VISIBLE);
				newRewardPoints.setText(Integer.toString(vi.getRewardPoints() + vi.getBonusPoints()));
				newRewardPoints.setTextColor(Color.YELLOW);
				
				name.setText(" Fish Bucks");
			}
			else
			{
				newRewardPoints.setVisibility(View.GONE);
				name.setText(Integer.toString(vi.getRewardPoints()) + " Fish Bucks");
			}

			icon.setImageBitmap(bucks);
		}
		else
		{
			if (vi.getBonusPoints() > 0)
			{
				newRewardPoints.setVisibility(View.VISIBLE);
				newRewardPoints.setText(Integer.toString(vi.getRewardPoints() + vi.getBonusPoints()));
				newRewardPoints.setTextColor(Color.YELLOW);
				
				name.setText(" Coins");
			}
			else
			{
				newRewardPoints.setVisibility(View.GONE);
				// The coin text adds the bonus even in this branch, where the bonus is at most
				// zero.
				name.setText(Integer.toString(vi.getRewardPoints() + vi.getBonusPoints()) + " Coins");
			}
			icon.setImageBitmap(coins);
		}

	}

	public void onDestroy()
	{
		// Clearing the singleton makes the next getInstance() post a new construction, and that
		// call returns null.
		inappPurchase = null;
	}

	/**
	 * Hides the store first, then rebuilds the sorted pack list for currentCurrency and picks the
	 * pack at the tapped index. The pack description is passed to Amazon as the SKU. The returned
	 * request ID is stored with the pack and the lowercase currency in the database.
	 */
	View.OnClickListener inappButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{

			hide();
			Integer position = (Integer) view.getTag();
			StoreCategoryModel cat;
			if (currentCurrency.equalsIgnoreCase(BUCKS))
			{
				cat = store.categoryList.get("" + CURRENCY_BUCKS_CATEGORY_ID);// BUCKS category
			}
			else
			{
				cat = store.categoryList.get("" + kCoinCategoryID);// COINS category
			}

			List<StoreItemModel> listOfItems = new ArrayList<StoreItemModel>((java.util.Collection) cat.items.values());
			Collections.sort(listOfItems);

			// get() throws on an out-of-range index rather than returning null, so the null check
			// below only covers null list entries.
			StoreVirtualItem virtualItem = (StoreVirtualItem) listOfItems.get(position);

			if (virtualItem != null)
			{
				String reqID = PurchasingManager.initiatePurchaseRequest(virtualItem.getDescription());
				TapFishDataHelper.getInstance().insertAmazonInappRecord(reqID, virtualItem, currentCurrency.toLowerCase());
			}
		}
	};

	/**
	 * Adds the order amount to the in-memory balance and to a running purchased total kept in
	 * preferences, then saves the user. For example, a stored total of 500 plus an order of 100
	 * stores 600 and mirrors it into UserManager. Currency types other than bucks and coins change
	 * nothing.
	 */
	public void awardCurrency(final PurchasedOrder purchasedOrder)
	{
		if (purchasedOrder.getCurrencyType().equalsIgnoreCase(BUCKS))
		{
			UserManager.getInstance().gameBucks += purchasedOrder.getCurrencyAmount();
			
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			long serverBucks = preferences.getLong("INAPP_SERVER_BUCKS_ON_CONNECT", 0);
			serverBucks = serverBucks+purchasedOrder.getCurrencyAmount();
			UserManager.getInstance().userPurchasedBucks = serverBucks;
			preferences.putLong("INAPP_SERVER_BUCKS_ON_CONNECT", serverBucks);
			
			UserManager.getInstance().updateUser();
			try
			{
				// The balance refresh (a zero delta) and the thank-you dialog are posted to the
				// main looper, so they run on the UI thread whatever thread called this method.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						UserManager.getInstance().updateGameBucks(0);
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + purchasedOrder.getCurrencyAmount() + " " + GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"), GapiConfig.getInstance().getMsgById("fish_bucks_purchased"), GapiConfig.getInstance().getMsgById("ok"), "", true, false,
								inAppPurchased);
					}
				});
			}
			catch (Exception e)
			{
				GapiLog.e("AmazonInappPurchase", e);
			}
		}
		else if (purchasedOrder.getCurrencyType().equalsIgnoreCase(COINS))
		{
			// The coin path mirrors the bucks path but uses the coins preference key and fields.
			UserManager.getInstance().gameCoins += purchasedOrder.getCurrencyAmount();
			
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			long serverXps = preferences.getLong("INAPP_SERVER_COINS_ON_CONNECT", 0);
			serverXps = serverXps+purchasedOrder.getCurrencyAmount();
			UserManager.getInstance().userPurchasedCoins = serverXps;
			preferences.putLong("INAPP_SERVER_COINS_ON_CONNECT", serverXps);
			
			UserManager.getInstance().updateUser();
			try
			{

				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{

						UserManager.getInstance().updateGameCoins(0);
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + purchasedOrder.getCurrencyAmount() + " " + GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"), GapiConfig.getInstance().getMsgById("fish_coins_purchased"), GapiConfig.getInstance().getMsgById("ok"), "", true, false,
								inAppPurchased);

						// Coins bought here also count as collected coins for quests, passed as
						// the amount in string form.
						String info = "" + purchasedOrder.getCurrencyAmount();
						TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected, info);

					}
				});

			}
			catch (Exception e)
			{
				GapiLog.e("AmazonInappPurchase", e);
			}

		}
	}

	DialogNotification notification = new DialogNotification()
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Both OK and cancel only hide the thank-you dialog.
	 */
	DialogNotification inAppPurchased = new DialogNotification()
	{

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}

	};

	/**
	 * Looks for a pack whose description matches the product ID, ignoring case, first among bucks
	 * and then among coins. Its "_gifts" list yields one random gift entry. A gift is stored only
	 * when that entry splits into three parts that resolve to a virtual item, in the player's own
	 * table or the neighbour table chosen by isNeighbour.
	 */
	public void awardGiftforGoogleInApp(String productID, boolean isNeighbour)
	{
		StoreVirtualItem selectedVirtualItem = null;
		StoreCategoryModel cat = store.categoryList.get("" + CURRENCY_BUCKS_CATEGORY_ID);
		StoreCategoryModel cat2 = store.categoryList.get("" + kCoinCategoryID);
		for (String itemId : cat.items.keySet())
		{
			StoreVirtualItem virtualItem = (StoreVirtualItem) cat.items.get(itemId);
			if (virtualItem.getDescription().equalsIgnoreCase(productID))
			{
				selectedVirtualItem = virtualItem;
				break;
			}
		}

		if (selectedVirtualItem == null)
		{
			for (String itemId : cat2.items.keySet())
			{
				StoreVirtualItem virtualItem = (StoreVirtualItem) cat2.items.get(itemId);
				if (virtualItem.getDescription().equalsIgnoreCase(productID))
				{
					selectedVirtualItem = virtualItem;
					break;
				}
			}
		}
		if (selectedVirtualItem != null)
		{
			String giftsListinCSV = TapFishUtil.strVal(selectedVirtualItem.getAttribute("_gifts"), "");
			String[] virtualItems = GoogleInappUtil.getVirtualItemGiftList(giftsListinCSV);
			String virtualItemTobeRewarded = GoogleInappUtil.getRandomGiftInformationFromList(virtualItems);
			String[] vi = GoogleInappUtil.getSplittedVirtualItemInfo(virtualItemTobeRewarded);
			StoreVirtualItem svi = null;

			if (vi != null && vi.length == 3)
			{
				svi = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(vi[0]), TapFishUtil.parseShort(vi[1]), TapFishUtil.parseShort(vi[2]));
			}
			// The record keeps the raw gift string, the current game time and the product ID.
			GoogleInappGiftInfo giftInfo = new GoogleInappGiftInfo(virtualItemTobeRewarded, GameTimeUtil.getInstance().getCurrentTime(), productID);
			if (!isNeighbour)// if self player making transaction...
			{
				if (svi != null)
				{
					GoogleInappUtil.insertGiftRecordintoDataBase(BaseActivity.getContext(), giftInfo);
				}
			}
			else
			{
				if (svi != null)
				{
					GoogleInappUtil.insertGoogleInAppPurchaseGiftRecordFromNeigbor(BaseActivity.getContext(), giftInfo);
				}
			}
		}

		try
		{
			// The gift button is shown even when no pack matched or no gift was stored.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{

					GoogleInappUtil.showGiftButton(BaseActivity.getContext());
				}
			});
		}
		catch (Exception e)
		{
			GapiLog.e("GoogleInappPurchase", e);
		}
	}

	/**
	 * Bucks packs are searched before coin packs, so an ID present in both resolves to bucks. The
	 * amount is reward plus bonus, for example 100 + 20 = 120, and the price is the pack's inapp
	 * value as a string. Returns null when nothing matches.
	 */
	public PurchasedOrder getPurchaseOrderAgainstProductID(String productID)
	{
		StoreCategoryModel cat = store.categoryList.get("" + CURRENCY_BUCKS_CATEGORY_ID);
		StoreCategoryModel cat2 = store.categoryList.get("" + kCoinCategoryID);
		for (String itemId : cat.items.keySet())
		{
			StoreVirtualItem virtualItem = (StoreVirtualItem) cat.items.get(itemId);
			if (virtualItem.getDescription().equalsIgnoreCase(productID))
			{
				return new PurchasedOrder(BUCKS, virtualItem.getRewardPoints() + virtualItem.getBonusPoints(), String.valueOf(virtualItem.getInapp()));
			}
		}

		for (String itemId : cat2.items.keySet())
		{
			StoreVirtualItem virtualItem = (StoreVirtualItem) cat2.items.get(itemId);
			if (virtualItem.getDescription().equalsIgnoreCase(productID))
			{
				return new PurchasedOrder(COINS, virtualItem.getRewardPoints() + virtualItem.getBonusPoints(), String.valueOf(virtualItem.getInapp()));
			}
		}
		return null;

	}

	public void reportFailure(final PurchasedOrder purchaseOrder)
	{
		try
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					String currencyType;
					// Any currency type other than bucks is labelled "Coins" in the failure
					// message.
					if (purchaseOrder.getCurrencyType().equalsIgnoreCase(BUCKS))
					{
						currencyType = "Fish Bucks";
					}
					else
					{
						currencyType = "Coins";
					}
					DialogManager.getInstance().show("Your transaction for " + purchaseOrder.getCurrencyAmount() + " " + currencyType + " has Failed.", "Purchase Failed!", "Ok", "", true, false,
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

								}

								@Override
								public void onCancel()
								{

								}

								@Override
								public void onClose()
								{

								}
							});
				}
			});
		}
		catch (Exception e)
		{
			GapiLog.e("GoogleInappPurchase", e);
		}
	}

	DialogNotification dialogNotification = new DialogNotification()
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{

		}
	};

	View.OnClickListener closeBtnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			hide();
		}
	};

	/**
	 * Closes the store and opens the offers popup for the same currency. Any value other than
	 * coins opens the bucks offers.
	 */
	View.OnClickListener earnFreeCurrencyListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			hide();

			if (currentCurrency.equalsIgnoreCase(COINS))
			{
				PopUpManager.getInstance().show(OffersPopup.class, "coins");
			}
			else
			{
				PopUpManager.getInstance().show(OffersPopup.class, "bucks");
			}
		}
	};

	/**
	 * The confirmation shows the price that show() read. Its answer is handled by buyAdsListener,
	 * which the failure callbacks below also reuse for Retry.
	 */
	View.OnClickListener buyAdsClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("would_like_to_remove_ads") + " " + adsPrice + " " + GapiConfig.getInstance().getMsgById("bucks_questionmark"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("yes"), GapiConfig.getInstance().getMsgById("no"), true, true, buyAdsListener);

		}
	};

	/**
	 * OK moves the player from the not-enough dialog to the bucks store.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener()
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
			TapFishUtil.showCurrencyStoreAndDownloadGifts(BUCKS);
		}

		@Override
		public void onDismiss()
		{

		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose()
		{

		}
	};

	DialogNotification buyAdsListener = new DialogNotification()
	{
		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}

		// Checks the flag again so that a purchase already made is not repeated. Only the server
		// request is sent here; bucks are deducted only in attributesInterface.onSuccess.
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();

			final TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG",false);

			if (buyAdsFlag == false)
			{
				// The check is inclusive. For example, a price of 20 with exactly 20 bucks passes.
				if (UserManager.getInstance().gameBucks >= adsPrice)
				{
					Gapi.getInstance().updateCustomAttribute(attributesInterface, "{\"BuyAds\":\"yes\"}");
				}
				else
				{
					// When bucks are short, the message depends on which store is open, and the
					// store dialog is then closed.
					if (currentCurrency.equalsIgnoreCase(COINS))
					{

						TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
					}
					else if (currentCurrency.equalsIgnoreCase(BUCKS))
					{
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("you_dont_have_enough_bucks"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("ok"), "", true, false, dialogNotification);
					}
					hide();
				}
			}
			super.onOk();
		}
	};

	/**
	 * Receives the result of the BuyAds attribute update. Success deducts the price as a negative
	 * delta (for example, -20), removes ads, saves the user, sets the flag and hides the button.
	 * Each failure callback clears the flag and offers a retry through buyAdsListener.
	 */
	CustomAttributesInterface attributesInterface = new CustomAttributesInterface()
	{

		@Override
		public void onSuccess(String status)
		{
			UserManager.getInstance().updateGameBucks(adsPrice * -1);
			TapFishBaseActivity.getActivity().removeAds();
			UserManager.getInstance().updateUser();

			updateBuyAdsFlag(true);
			buyAdsButton.setVisibility(View.GONE);


			DialogManager.getInstance()
					.show(GapiConfig.getInstance().getMsgById( "ads_removed_from_your_game" ),
							GapiConfig.getInstance().getMsgById( "remove_ads" ), GapiConfig.getInstance().getMsgById( "ok" ), "", true, false,
							dialogNotification);

			GapiLog.i("buyads", "Custom attribute interface on success");
			// After a successful purchase the game state is posted with the current level and XP
			// truncated to int.
			TapFishUtil.postGameState(UserManager.getInstance().level, (int) UserManager.getInstance().gameXps, null);

		}

		@Override
		public void onNetworkFailure(String status)
		{

			 DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, buyAdsListener);

			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on network failure");
		}

		@Override
		public void onFailure(String msg)
		{

			 DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, buyAdsListener);

			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on failure");
		}

		@Override
		public void onCancel()
		{

			 DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, buyAdsListener);

			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on success");
		}
	};

	/**
	 * Writes the preference that show() and buyAdsListener read to decide whether ad removal is
	 * still for sale.
	 */
	public void updateBuyAdsFlag(boolean adsFlag)
	{
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("BUY_ADS_FLAG", adsFlag);
	}

	/**
	 * Re-enables the operations that show() disabled and unregisters the four bitmaps it fetched.
	 * This runs on every dismissal, including cancel() from hide().
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{

			TapFishActivity.getActivity().EnableAllOperations();

			TextureManager.getInstance().unRegisterBitmap(bucks);
			TextureManager.getInstance().unRegisterBitmap(coins);
			TextureManager.getInstance().unRegisterBitmap(saleCoins);
			TextureManager.getInstance().unRegisterBitmap(saleBucks);
		}
	};

	/**
	 * These currency keys are compared against show() arguments and order types, ignoring case.
	 */
	private final static String BUCKS = "bucks";
	private final static String COINS = "coins";
	/**
	 * Category IDs are turned into string keys for store.categoryList, so the coin category is
	 * looked up as "2".
	 */
	private final static int kCoinCategoryID = 2;
	/**
	 * An instance field, so the constructor can assign it per build type. Every path shown leaves
	 * it at 1.
	 */
	private byte CURRENCY_BUCKS_CATEGORY_ID = 1;
}
