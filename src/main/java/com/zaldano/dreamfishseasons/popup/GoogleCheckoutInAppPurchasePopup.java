/*
 * Runs a single purchase popup that shows a web store page and a checkout status page in the base
 * class's WebView. loadShowCase loads the store URL, marks the showcase state and shows the button
 * row. loadClaimPage loads the checkout status URL, marks the checkout state and hides the button
 * row. The nested WebViewClient reads CURRENT_STATE and viewIndex: it hides the page while
 * loading, clears history on the first showcase page and on checkout pages, passes checkout link
 * clicks to claimOrder, and closes the popup with a connectivity notice when a page fails to load.
 */
package com.zaldano.dreamfishseasons.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;

public class GoogleCheckoutInAppPurchasePopup extends BaseInAppPurchasePopup {

	private static GoogleCheckoutInAppPurchasePopup googleCheckoutInAppPurchasePopup=null;
	
	/**
	 * The instance is created lazily on the first call. Only that call's context is used, and
	 * contexts passed later are ignored.
	 */
	public static GoogleCheckoutInAppPurchasePopup getInstance(Context context){
		if(googleCheckoutInAppPurchasePopup==null)
			googleCheckoutInAppPurchasePopup=new GoogleCheckoutInAppPurchasePopup(context);
		return googleCheckoutInAppPurchasePopup;
	}
	
	private GoogleCheckoutInAppPurchasePopup(Context context) {
		super(context);
		webView.setWebViewClient(new InAppPurchaseWebViewClient());
	}

	@Override
	public void loadShowCase(String showCaseType) {
		if (webView != null) {
			refreshBtn.setVisibility(View.INVISIBLE);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			String showCaseUrl = Gapi.getInstance().getShowCaseUrl(GapiConfig.getInstance().game);
			// The match ignores case, so "coins" or "Coins" appends "&showcase=coin" to the store
			// URL; any other type loads the plain URL.
			if (showCaseType.equalsIgnoreCase("coins")) {
				showCaseUrl = showCaseUrl + "&showcase=coin";
			}
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(showCaseUrl);
			// Resetting viewIndex to 0 lets onPageFinished clear history once, on the first
			// showcase page to finish loading.
			viewIndex = 0;
			CURRENT_STATE = "SHOWCASE_STATE";
		}
		// The button row is shown even when webView is null.
		buttonLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void loadClaimPage() {
		String checkOutUrl = Gapi.getInstance().getCheckOutStatusUrl(GapiConfig.getInstance().game);
		// The checkout page is loaded only if the webview is visible and the dialog is open. The
		// button row is hidden in every case.
		if (webView != null && webView.getVisibility() == View.VISIBLE && inAppPurchaseDialog.isShowing()) {
			webView.stopLoading();
			webView.loadUrl(checkOutUrl);
			CURRENT_STATE = "CHECKOUT_STATE";
		}
		buttonLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected String getInAppPurchaseType() {
		// These overrides return fixed identifier strings for this purchase channel.
		return "googlecheckout";
	}
	
	@Override
	protected String getLogOfferType() {
		return "GoogleCheckout";
	}
	
	@Override
	protected String getFlurryBucksHeader() {
		return "FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE";
	}
	
	@Override
	protected String getFlurryCoinsHeader() {
		return "FLURRY_EVENT_BUY_VG_COINS_GOOGLE";
	}
	
	@Override
	protected String getFlurryInAppType() {
		return "gco";
	}
	
	protected class InAppPurchaseWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Refuse pages whose certificate cannot be verified
			if(handler != null) {
				handler.cancel();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				// On checkout pages, clearing history keeps Back from returning to the store, and
				// the refresh button is offered.
				if (CURRENT_STATE == "CHECKOUT_STATE") {
					webView.clearHistory();
					refreshBtn.setVisibility(View.VISIBLE);
				}
				else if (CURRENT_STATE == "SHOWCASE_STATE" && viewIndex == 0) {
					webView.clearHistory();
					// After the first showcase page viewIndex becomes 1, so later showcase pages
					// only hide the refresh button and keep their history.
					viewIndex ++;
				}
				else if (CURRENT_STATE == "SHOWCASE_STATE") {
					refreshBtn.setVisibility(View.INVISIBLE);
				}
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			TransparentDialog.getInstance().hide();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			TransparentDialog.getInstance().hide();
			// On a load error the purchase popup is closed and a one-button notice appears; its Ok
			// button hides that notice.
			hideInAppPurchasePopup();
			DialogManager.getInstance().show("No or Low Internet Connectivity. Please try again later.",
					"", "Ok", "", true, false, new DialogNotificationListener() {
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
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
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. This happens only in
			// the checkout state, where the URL goes to claimOrder instead; showcase links load
			// normally.
			boolean isClaimUrlCalled = false;
			if (!CURRENT_STATE.equalsIgnoreCase("SHOWCASE_STATE")) {
				if (CURRENT_STATE.equalsIgnoreCase("CHECKOUT_STATE")) {
					claimOrder(url);
					isClaimUrlCalled = true;
				}
			}
			return isClaimUrlCalled;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
				// A GONE button row means loadClaimPage ran, so during checkout loads a
				// transparent overlay is shown, and onPageFinished or onReceivedError hides it.
				if (buttonLayout.getVisibility() == View.GONE) {
					TransparentDialog.getInstance().show();
				}
			}
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
