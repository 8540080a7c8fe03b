/*
 * Runs the in-game store dialog for buying coins or bucks and for paying bucks to remove ads. One
 * shared instance hosts a WebView that moves between a showcase state and a checkout state. In the
 * showcase state pages load normally. In the checkout state each navigation the WebView offers for
 * override is handed to Gapi as an order claim instead of being loaded. A claimed order either
 * credits the live user and persisted totals or, while a neighbor tank, home load or game restore
 * is active, goes into separate neighbor totals; both paths report the purchase with the balance
 * from before it. Dismissing the dialog always starts a checkout-status fetch that claims one
 * ready order at a time and polls again while others wait.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.inapppurchases.CheckOutStatusListener;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.inapppurchases.Order;
import com.dalrinor.gapi.inapppurchases.OrderClaimListener;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class InAppPurchasePopup {
	/**
	 * Lazily created shared instance; once set it keeps the Context it was built with, and later
	 * getInstance calls ignore their argument.
	 */
	private static InAppPurchasePopup inAppPurchasePopup = null;
	Dialog inAppPurchaseDialog = null;
	Context context = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	WebView webView = null;
	ProgressBar progressBar = null;
	/**
	 * Counts finished showcase pages since the last loadShowCase, so that only the first one
	 * clears the WebView history.
	 */
	private int viewIndex = 0;
	private Button claimButton = null;
	private Button closeButton = null;
	private Button buyAdsFreeAppButton = null;
	private Button refreshBtn = null;
	private TextView inappPurchaseText = null;
	private TextView claimBucksHelpText = null;
	private RelativeLayout buttonLayout = null;

	/**
	 * Starts as neither state, so before the first load the WebView navigates freely and the back
	 * key is not consumed by the key listener. Only the two constants below are ever assigned to
	 * it, which is what lets the == checks elsewhere match.
	 */
	private String CURRENT_STATE = "";
	private final String SHOWCASE_STATE = "SHOWCASE_STATE";
	private final String CHECKOUT_STATE = "CHECKOUT_STATE";

	/**
	 * Kept from show() so the back key in checkout can reload the matching showcase.
	 */
	String currencyType = "";
	/**
	 * Price in bucks for ad removal, read from preferences in show() and used both in the
	 * confirmation text and the balance check.
	 */
	int adsPrice = 0;

	/**
	 * The context must be an Activity, because it is cast to one to find the parent view for
	 * inflation.
	 */
	private InAppPurchasePopup(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater
				.inflate(
						R.layout.inapppurchase,
						(ViewGroup) ((Activity) context)
								.findViewById(R.layout.game));

		inAppPurchaseDialog = new Dialog(this.context, R.style.Transparent);
		inAppPurchaseDialog.setOnKeyListener(keyListener);
		inAppPurchaseDialog.setOnDismissListener(onDismissListener);

		// Views are looked up through the dialog, so every findViewById below depends on the
		// content view being set first.
		inAppPurchaseDialog.setContentView(view);
		refreshBtn = (Button) inAppPurchaseDialog
				.findViewById(R.id.RefreshImage);
		// The refresh button shares the claim button's listener, so both reload the checkout
		// status page.
		refreshBtn.setOnClickListener(clickListener);
		refreshBtn.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) inAppPurchaseDialog
				.findViewById(R.id.progressBar);

		webView = (WebView) inAppPurchaseDialog.findViewById(R.id.webView);
		webView.setWebViewClient(new InAppPurchaseWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		buttonLayout = (RelativeLayout) inAppPurchaseDialog
				.findViewById(R.id.RelativeLayout03);

		claimButton = (Button) inAppPurchaseDialog
				.findViewById(R.id.ClaimButton);
		claimButton.setOnClickListener(clickListener);
		claimButton.setTypeface(GameUIManager.fontTypeFace);

		claimBucksHelpText = (TextView) inAppPurchaseDialog
				.findViewById(R.id.ClaimBucksHelpText);
		claimBucksHelpText.setText(GapiConfig.getInstance().getMsgById(
				"prss_claim_bucks"));
		claimBucksHelpText.setTypeface(new GameUIManager().getFontTypeFace());

		buyAdsFreeAppButton = (Button) inAppPurchaseDialog
				.findViewById(R.id.BuyAdsButton);
		buyAdsFreeAppButton
				.setTypeface(new GameUIManager().getFontTypeFace());
		buyAdsFreeAppButton.setOnClickListener(buyAdsFreeAppClickListener);
		refreshBtn.setTypeface(new GameUIManager().getFontTypeFace());
		
		inappPurchaseText = (TextView) inAppPurchaseDialog
				.findViewById(R.id.HelpTitleText);
		inappPurchaseText.setTypeface(GameUIManager.fontTypeFace);

		closeButton = (Button) inAppPurchaseDialog
				.findViewById(R.id.inapppurchase_closeBtn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the game pointer state before closing; closing also triggers the dismiss
				// listener and so a pending-order check.
				TapFishActivity.getActivity().setGameState(
						FishGameConstants.POINTER_SELECTED);
				hideInAppPurchasePopup();
			}
		});

	}

	public static InAppPurchasePopup getInstance(Context context) {
		if (inAppPurchasePopup == null) {
			inAppPurchasePopup = new InAppPurchasePopup(context);
		}
		return inAppPurchasePopup;
	}

	/**
	 * Drives the dialog's loading indicators around each page load and turns checkout navigations
	 * into order claims.
	 */
	private class InAppPurchaseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only the checkout state claims the URL and returns true so the WebView does not load
			// it; the showcase state and the initial empty state return false and load normally.
			boolean returnValue = false;
			if (!CURRENT_STATE.equalsIgnoreCase(SHOWCASE_STATE)) {
				if (CURRENT_STATE.equalsIgnoreCase(CHECKOUT_STATE)) {
					claimOrder(url);
					returnValue = true;
				}
			}
			return returnValue;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (null != progressBar) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
				// The button row is hidden only by loadClaimPage, so the transparent overlay is
				// shown only while a checkout page loads.
				if(buttonLayout.getVisibility() == View.GONE)
					TransparentDialog.getInstance().show();
			}
			// The WebView stays hidden until the page finishes or fails, which also keeps
			// loadClaimPage from acting mid-load.
			if (null != webView) {
				webView.setVisibility(View.GONE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (null != webView) {
				webView.setVisibility(View.VISIBLE);
				if (CURRENT_STATE == CHECKOUT_STATE) {
					// Checkout pages drop their history and expose refresh so the user can poll
					// the claim page again.
					webView.clearHistory();
					refreshBtn.setVisibility(View.VISIBLE);
				} else if (CURRENT_STATE == SHOWCASE_STATE && viewIndex == 0) {
					// The first showcase page after loadShowCase clears history so the back key
					// cannot return to a page from an earlier session; viewIndex then moves past 0
					// so later showcase pages keep history for goBack.
					webView.clearHistory();
					viewIndex++;
				} else if (CURRENT_STATE == SHOWCASE_STATE)
					refreshBtn.setVisibility(View.INVISIBLE);
			}
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			// Hidden on every finish, so an overlay raised in onPageStarted never outlives the
			// page.
			TransparentDialog.getInstance().hide();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// On a load error the view is restored and spinners removed, leaving the WebView to
			// show its own error content.
			if (null != webView) {
				webView.setVisibility(View.VISIBLE);
			}
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			TransparentDialog.getInstance().hide();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {

			// Pages with an invalid certificate are blocked.
			if (null != handler)
				handler.cancel();
		}
	}

	/**
	 * Resets the web view to the store page for the given currency. For "coins" in any case the
	 * URL gets the coin showcase parameter; any other value loads the plain showcase URL. The
	 * state and viewIndex are set after loadUrl, which only starts the load, so they are in place
	 * before onPageFinished runs.
	 */
	public void loadShowCase(String showCaseType) {
		if (null != webView) {
			refreshBtn.setVisibility(View.INVISIBLE);

			if (null != progressBar) {
				progressBar.setVisibility(View.VISIBLE);
			}
			// Stopping the current load first keeps a late checkout page from finishing after the
			// state has switched back to showcase.
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			String url = Gapi.getInstance().getShowCaseUrl(
					GapiConfig.getInstance().game);

			if (showCaseType.equalsIgnoreCase("coins"))
				url = url + "&showcase=coin";

			webView.loadUrl(url);
			viewIndex = 0;
			CURRENT_STATE = SHOWCASE_STATE;
		}
		// The button row is restored even when there is no WebView, undoing the hide done by
		// loadClaimPage.
		buttonLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the dialog for "coins" (any case) or, for any other value, bucks. It must run on an
	 * Activity-backed instance because it shows the dialog directly.
	 */
	public void show(String currencyType) {
		// Asks for garbage collection before the WebView-heavy dialog opens.
		TapFishUtil.callSystemGCAndFinalization();
		this.currencyType = currencyType;
		if (currencyType.equalsIgnoreCase("coins"))
			inappPurchaseText.setText("Buy Fish Coins");
		else
			inappPurchaseText.setText("Buy Fish Bucks");

		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		// A stored true means ads were already bought, so the purchase button is hidden.
		boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);

		refreshBtn.setVisibility(View.INVISIBLE);

		if (buyAdsFlag)
		{
			buyAdsFreeAppButton.setVisibility(View.GONE);
			GapiLog.i("buyads", "Flag Ads in show if" + buyAdsFlag);
		}
		else
		{
			buyAdsFreeAppButton.setVisibility(View.VISIBLE);
			buyAdsFreeAppButton.setClickable(true);
			GapiLog.i("buyads", "Flag Ads in show else" + buyAdsFlag);
		}

		// Falls back to 20 bucks when no price has been stored.
		adsPrice =  preferences.getInteger("ADS_BUY_PRICE", 20);

		inAppPurchaseDialog.show();
		// Shown before loading so that loadClaimPage's isShowing check can pass once the page is
		// up.
		loadShowCase(currencyType);

	}

	/**
	 * Persists whether ad removal has been bought; show() and the confirm dialog both read this
	 * flag.
	 */
	public void updateBuyAdsFlag(boolean buyAdsFlag)
	{
		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		preferences.putBoolean("BUY_ADS_FLAG", buyAdsFlag);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadClaimPage();
		}
	};

	View.OnClickListener buyAdsFreeAppClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Asks for confirmation with the price; the yes/no answer goes to the notification
			// listener below.
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("would_like_to_remove_ads")+" "+adsPrice+" "+GapiConfig.getInstance().getMsgById("bucks_questionmark"), GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("yes"), GapiConfig.getInstance().getMsgById("no"), true, true, notification);
		}
	};

	/**
	 * Switches the WebView to the checkout status page. The load happens only when the WebView is
	 * visible, meaning no page is mid-load, and the dialog is open. The button row is hidden in
	 * every case, which also lets onPageStarted raise the overlay.
	 */
	public void loadClaimPage() {
		
		String url = Gapi.getInstance().getCheckOutStatusUrl(GapiConfig.getInstance().game);
		if (null != webView && webView.getVisibility() == View.VISIBLE && inAppPurchaseDialog.isShowing()) {
			webView.stopLoading();
			webView.loadUrl(url);
			CURRENT_STATE = CHECKOUT_STATE;
		}
		buttonLayout.setVisibility(View.GONE);
	}

	/**
	 * The URL the checkout page tried to open identifies the order to claim.
	 */
	private void claimOrder(String url) {
		Gapi.getInstance().getOrderClaimNotification(GapiConfig.getInstance().game, url, new TapFishOrderClaimListener(url));

	}

	/**
	 * Handles a claim started from the checkout page; the URL argument is not kept.
	 */
	private class TapFishOrderClaimListener implements OrderClaimListener {
		public TapFishOrderClaimListener(String url) {
		}
		@Override
		public void onSuccess(PurchasedOrder purchasedOrder) {		
			
			// While a neighbor tank, home load or restore is active the live balances are not
			// touched. The amount is instead added to a separate persisted total per currency; for
			// example 50 bucks with 30 already stored leaves 80.
			if(SocialManager.getInstance().neighborShowing || TankManager.getInstance().m_loadHome || TapFishActivity.getActivity().getRestoreGame()) {
				
				TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences(); 
				
				if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks")) 
				{

					int totalBucks = purchasedOrder.getCurrencyAmount() + prefs.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
					prefs.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", totalBucks);
				}
				else if (purchasedOrder.getCurrencyType().equalsIgnoreCase("coins"))
				{
					int totalCoins = purchasedOrder.getCurrencyAmount() + prefs.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);
					prefs.putInteger("NEIGHBOR_INAPP_COINS_ADDED", totalCoins);
				}
				
				UserDB userDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
				// Stays 0 when no user can be loaded from the neighbor data.
				long currencyBefore = 0;
				if(userDB != null)
					if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
						currencyBefore = userDB.getBucks();
					else
						currencyBefore = userDB.getCoins();
				
				
				Gapi.getInstance().inAppPurchased(purchasedOrder, 
						GapiConfig.getInstance().getM_TapFish_Base_URL(),
						GapiConfig.getInstance().game,
						GapiConfig.getInstance().gv,
						"googlecheckout",
						new TapFishInAppPurchasedListener(), currencyBefore);
				
				// The offer log and analytics event are recorded on both branches, after the
				// purchase has been reported.
				TapFishUtil.logOffers("1", purchasedOrder.getCurrencyType().toLowerCase(), String.valueOf(purchasedOrder.getCurrencyAmount()), "GoogleCheckout", String.valueOf(purchasedOrder.getOrderPrice()));
				if(purchasedOrder.getCurrencyType().equals("bucks"))
					FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
							.getOrderPrice());
				else
					FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
							.getOrderPrice());
			}
			else
			{
				// Reloads the checkout page so the claimed order is no longer offered.
				loadClaimPage();
				
				// Read before awardCurrency so the report carries the balance before the purchase;
				// swapping the order would report the new balance.
				long currencyBefore;
				if(purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
					currencyBefore = UserManager.getInstance().gameBucks;
				else
					currencyBefore = UserManager.getInstance().gameCoins;
				
				awardCurrency(purchasedOrder);

				Gapi.getInstance().inAppPurchased(purchasedOrder, 
						GapiConfig.getInstance().getM_TapFish_Base_URL(),
						GapiConfig.getInstance().game,
						GapiConfig.getInstance().gv,
						"googlecheckout",
						new TapFishInAppPurchasedListener(), currencyBefore);
						
				TapFishUtil.logOffers("1", purchasedOrder.getCurrencyType().toLowerCase(), 
						String.valueOf(purchasedOrder.getCurrencyAmount()), "GoogleCheckout", String.valueOf(purchasedOrder
								.getOrderPrice()));
				
				if(purchasedOrder.getCurrencyType().equals("bucks"))
					FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
							.getOrderPrice());
				else
					FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
							.getOrderPrice());
			}	
		}

		@Override
		public void onFailure(String error) {

		}

		@Override
		public void onNetworkFailure() {

		}
	}

	/**
	 * Receives the outcome of reporting a claimed order; each callback does nothing, so the claim
	 * flow does not react to the report.
	 */
	private static class TapFishInAppPurchasedListener implements
			InAppPurchasedListener {
		@Override
		public void onFailure(String error) {
		}

		@Override
		public void onNetworkFailure() {
		}

		@Override
		public void onSuccess(String message) {
		}
	}

	/**
	 * Dismissing fires onDismissListener, so every close also starts a pending-order check.
	 */
	public void hideInAppPurchasePopup() {
		if (null != webView) {
			webView.clearHistory();
		}
		TapFishActivity.getActivity().EnableAllOperations();
		inAppPurchaseDialog.dismiss();
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Anything other than a key-down is consumed.
			boolean retVal = true;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back from checkout returns to the showcase for the same currency instead of
				// closing the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& CURRENT_STATE == CHECKOUT_STATE) {
					loadShowCase(currencyType);
				} else if (keyCode == KeyEvent.KEYCODE_BACK
						&& CURRENT_STATE == SHOWCASE_STATE) {

					// Back in the showcase walks the WebView history first and closes only when
					// none is left.
					if (webView.canGoBack())
						webView.goBack();
					else
						hideInAppPurchasePopup();
				} else {
					// Other keys, and back while the state is still empty, fall through to the
					// dialog's default handling.
					retVal = false;
				}
			}

			return retVal;
		}
	};

	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			checkForPendingOrders();
		}
	};

	/**
	 * Fetches the account's checkout orders; the listener claims at most one order per call.
	 */
	public void checkForPendingOrders() {
		Gapi.getInstance().getCheckOutStatus(GapiConfig.getInstance().game, new TapFishGetCheckOutStatusListener());
	}

	private class TapFishGetCheckOutStatusListener implements CheckOutStatusListener {
		@Override
		public void onSuccess(ArrayList<Order> orders) {
			// While a neighbor tank, home load or restore is active the result is ignored and no
			// retry is scheduled.
			if( !SocialManager.getInstance().neighborShowing && 
				!TankManager.getInstance().m_loadHome 
				&& !TapFishActivity.getActivity().getRestoreGame()) {				
				boolean pending = false;
				// Orders are checked in list order and only the first "CLAIM" order is claimed;
				// the return skips the delayed retry, because the claim's success path calls
				// checkForPendingOrders again. For example, with statuses PENDING, CLAIM, CLAIM
				// the second order is claimed and the third waits for the next round. An empty
				// list schedules nothing.
				for (Order order : orders) {
					if (order.getOrderStatus().equals("CLAIM")) {
						Gapi.getInstance().getOrderClaimNotification(
								GapiConfig.getInstance().game,
								order.getOrderUrl(),
								new ReadyToClaimOrderListener());
						return;
					}
					pending = true;
				}

				// Orders not yet claimable are checked again after five minutes.
				if (pending) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							checkForPendingOrders();

						}

					}, 300000L);
				}
			}
		}

		/**
		 * A countdown that re-runs checkForPendingOrders when it finishes.
		 */
		private class CheckOutCounter extends CountDownTimer {

			public CheckOutCounter(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				checkForPendingOrders();
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}
		}

		@Override
		public void onFailure(String message) {


		}

		@Override
		public void onNetworkFailure() {


		}

		/**
		 * Handles an order found ready by the status check; its branches mirror
		 * TapFishOrderClaimListener, with the neighbor case in the else branch.
		 */
		private class ReadyToClaimOrderListener implements OrderClaimListener {
			@Override
			public void onSuccess(PurchasedOrder purchasedOrder) {	
								
				if( !SocialManager.getInstance().neighborShowing && 
					!TankManager.getInstance().m_loadHome &&
					!TapFishActivity.getActivity().getRestoreGame()) {
					
				
					loadClaimPage();
					
					// Taken before awardCurrency so the reported value is the pre-purchase
					// balance.
					long currencyBefore;
					if(purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
						currencyBefore = UserManager.getInstance().gameBucks;
					else
						currencyBefore = UserManager.getInstance().gameCoins;
					
					awardCurrency(purchasedOrder);

					Gapi.getInstance().inAppPurchased(purchasedOrder, 
							GapiConfig.getInstance().getM_TapFish_Base_URL(),
							GapiConfig.getInstance().game,
							GapiConfig.getInstance().gv,
							"googlecheckout",
							new TapFishReadyToClaimInAppPurchasedListener(), currencyBefore);
							
					TapFishUtil.logOffers("1", purchasedOrder.getCurrencyType().toLowerCase(), 
							String.valueOf(purchasedOrder.getCurrencyAmount()), "GoogleCheckout", String.valueOf(purchasedOrder
									.getOrderPrice()));
					
					if(purchasedOrder.getCurrencyType().equals("bucks"))
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
								.getOrderPrice());
					else
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
								.getOrderPrice());
				}
				else
				{
					// Neighbor-mode credits go to separate persisted totals instead of the live
					// balances; for example 10 coins with 5 stored leaves 15.
					TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences(); 
					
					if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
					{
						int totalBucks = purchasedOrder.getCurrencyAmount() + prefs.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
						prefs.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", totalBucks);
					}
					else if (purchasedOrder.getCurrencyType().equalsIgnoreCase("coins"))
					{
						int totalCoins = purchasedOrder.getCurrencyAmount() + prefs.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);
						prefs.putInteger("NEIGHBOR_INAPP_COINS_ADDED", totalCoins);
					}
					
					UserDB userDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
					long currencyBefore = 0;
					if(userDB != null && userDB != null)
						if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
							currencyBefore = userDB.getBucks();
						else
							currencyBefore = userDB.getCoins();				
					
					Gapi.getInstance().inAppPurchased(purchasedOrder, 
							GapiConfig.getInstance().getM_TapFish_Base_URL(),
							GapiConfig.getInstance().game,
							GapiConfig.getInstance().gv,
							"googlecheckout",
							new TapFishReadyToClaimInAppPurchasedListener(), currencyBefore);
					
					TapFishUtil.logOffers("1", purchasedOrder.getCurrencyType().toLowerCase(), String.valueOf(purchasedOrder.getCurrencyAmount()), "GoogleCheckout", String.valueOf(purchasedOrder
							.getOrderPrice()));
					if(purchasedOrder.getCurrencyType().equals("bucks"))
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
								.getOrderPrice());
					else
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE", "gco", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder
								.getOrderPrice());
				}
			}

			@Override
			public void onFailure(String message) {


			}

			@Override
			public void onNetworkFailure() {


			}
		}
		
		/**
		 * After the server accepts a reported order, checks again for further claimable orders, so
		 * ready orders are drained one per round trip.
		 */
		private class TapFishReadyToClaimInAppPurchasedListener implements InAppPurchasedListener {
			@Override
			public void onFailure(String error) {
			}

			@Override
			public void onNetworkFailure() {
			}

			@Override
			public void onSuccess(String message) {			
				// The chain stops while a neighbor tank, home load or restore is active.
				if( !SocialManager.getInstance().neighborShowing && 
					!TankManager.getInstance().m_loadHome &&
					!TapFishActivity.getActivity().getRestoreGame()) {
					
					checkForPendingOrders();
				}
			}
		}
	}
	/**
	 * Credits the live balance, thanks the player and adds the amount to a persisted running total
	 * of purchased currency that is mirrored on UserManager. For example, 100 stored bucks plus a
	 * 25-buck order stores 125. For a currency type that is neither bucks nor coins only
	 * updateUser runs.
	 */
	public void awardCurrency(PurchasedOrder purchasedOrder) {
	
		
		if (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks")) {
			UserManager.getInstance().updateGameBucks(purchasedOrder.getCurrencyAmount());
			
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+" " + purchasedOrder.getCurrencyAmount()+" "+GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"), GapiConfig.getInstance().getMsgById("fish_bucks_purchased"), GapiConfig.getInstance().getMsgById("ok"), "",
					true, false, dialogNotification);
			
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			long inappbucks = preferences.getLong("INAPP_SERVER_BUCKS_ON_CONNECT", 0L);
			inappbucks = inappbucks + purchasedOrder.getCurrencyAmount();
			UserManager.getInstance().userPurchasedBucks = inappbucks;
			preferences.putLong("INAPP_SERVER_BUCKS_ON_CONNECT", inappbucks);
			
		} else if (purchasedOrder.getCurrencyType()
				.equalsIgnoreCase("coins")) {
			UserManager.getInstance().updateGameCoins(purchasedOrder.getCurrencyAmount());
			
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+" " + purchasedOrder.getCurrencyAmount()+" "+GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"), GapiConfig.getInstance().getMsgById("fish_coins_purchased"), GapiConfig.getInstance().getMsgById("ok"), "",
					true, false, dialogNotification);
			
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			long inappcoins = preferences.getLong("INAPP_SERVER_COINS_ON_CONNECT", 0L);
			inappcoins = inappcoins + purchasedOrder.getCurrencyAmount();
			UserManager.getInstance().userPurchasedCoins = inappcoins;
			preferences.putLong("INAPP_SERVER_COINS_ON_CONNECT", inappcoins);
			
		}
		// Saves the user after either credit so the new balance persists.
		UserManager.getInstance().updateUser();
	

	}
	
	/**
	 * Shared listener for one-button info dialogs; OK just closes the dialog.
	 */
	DialogNotification dialogNotification = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();	
			super.onOk();
		}
		
		@Override
		public void onCancel() {

		}
		
		@Override
		public void onDismiss() {
	
		}
	};
	
	/**
	 * Answers the ad-removal confirmation and the retry prompt shown after a failed attempt, so
	 * Retry runs the same checks again.
	 */
	DialogNotification notification = new DialogNotification() {
		@Override
		public void onOk() {
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			boolean buyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);
			GapiLog.i("buyads", "Flag Ads in inApp " + buyAdsFlag);
			// A purchase already recorded skips the request; otherwise the bucks balance must be
			// at least adsPrice. For example, 15 bucks against a price of 20 shows the not-enough
			// dialog.
			if (!buyAdsFlag) 
			{
				if(UserManager.getInstance().gameBucks >= adsPrice)
				{
					// Marks the account on the server; bucks are deducted only when
					// attributesInterface reports success.
					Gapi.getInstance().updateCustomAttribute(attributesInterface, "{\"BuyAds\":\"yes\"}");
				}
				else
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("you_dont_have_enough_bucks"),GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("ok"), "",
							true, false, dialogNotification);
				}
			}
			DialogManager.getInstance().hide();
			super.onOk();
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();	
			super.onCancel();
		}

		@Override
		public void onDismiss()
		{
			super.onDismiss();
		}

	};

	/**
	 * Receives the server's answer to the ad-removal request.
	 */
	CustomAttributesInterface attributesInterface = new CustomAttributesInterface()
	{

		@Override
		public void onSuccess(String message)
		{
			// Subtracts the price by passing its negative, then removes ads and saves the user
			// before recording the flag.
			UserManager.getInstance().updateGameBucks(adsPrice * -1);
			TapFishActivity.getActivity().removeAds();
			UserManager.getInstance().updateUser();
			updateBuyAdsFlag(true);
			buyAdsFreeAppButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removed_from_your_game"),GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("ok"), "",
						true, false, dialogNotification);
			GapiLog.i("buyads", "Custom attribute interface on success");
			// Posts the updated state with the current level and experience.
			TapFishUtil.postGameState(UserManager.getInstance().level, (int) UserManager.getInstance().gameXps,null);
		}

		@Override
		public void onNetworkFailure(String error)
		{

			// Each failure path clears the flag and offers a retry through the same confirmation
			// listener.
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"),
					true, true, notification);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on network failure");
		}

		@Override
		public void onFailure(String error)
		{
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"),
					true, true, notification);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on failure");
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),GapiConfig.getInstance().getMsgById("remove_ads"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"),
					true, true, notification);
			updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on success");
		}
		
	};
}
