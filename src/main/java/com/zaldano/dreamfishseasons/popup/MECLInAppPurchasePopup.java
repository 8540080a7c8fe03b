/*
 * Runs the PayPal variant of the in-app purchase popup through a single shared WebView.
 * loadShowCase loads the showcase page and registers the HTMLOUT JavaScript bridge, and
 * loadClaimPage loads the checkout status page. The WebViewClient uses CURRENT_STATE and viewIndex
 * to decide when to clear history, show the refresh button or hand links to claimOrder. After each
 * page finishes it sends the page HTML back through HTMLOUT, where it is parsed into
 * purchasedOrder, and a parsed order is reported to awardCurrencyHandler. Every load error closes
 * the popup and shows a connectivity message.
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
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MECLInAppPurchasePopup extends BaseInAppPurchasePopup {

	private static MECLInAppPurchasePopup meclInAppPurchasePopup = null;

	/**
	 * The instance is created from the first context given, and later calls return it with that
	 * context, ignoring their own.
	 */
	public static MECLInAppPurchasePopup getInstance(Context context) {
		if (meclInAppPurchasePopup == null) {
			meclInAppPurchasePopup = new MECLInAppPurchasePopup(context);
		}
		return meclInAppPurchasePopup;
	}

	private MECLInAppPurchasePopup(Context context) {
		super(context);
		webView.setWebViewClient(new InAppPurchaseWebViewClient());
		// The claim button and its help text stay hidden for this variant.
		claimButton.setVisibility(View.GONE);
		claimBucksHelpText.setVisibility(View.GONE);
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

			String urlString = Gapi.getInstance().getShowCaseUrl(
					GapiConfig.getInstance().game);
			// showCaseType must be non-null. For "coins" in any case, the URL becomes the base URL
			// plus "&showcase=coin&gateway=paypal"; any other type gets only "&gateway=paypal".
			if (showCaseType.equalsIgnoreCase("coins")) {
				urlString += "&showcase=coin";
			}

			urlString = urlString + "&gateway=paypal";
			
			webView.getSettings().setJavaScriptEnabled(true);
			// The bridge name HTMLOUT must match the window.HTMLOUT call injected in
			// onPageFinished.
			webView.addJavascriptInterface(new MECLJavaScriptInterface(),
					"HTMLOUT");

			webView.loadUrl(urlString);
			// Resetting viewIndex makes the first finished showcase page clear history.
			viewIndex = 0;
			CURRENT_STATE = "SHOWCASE_STATE";
		}
		buttonLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void loadClaimPage() {
		String urlString = Gapi.getInstance().getCheckOutStatusUrl(
				GapiConfig.getInstance().game);
		urlString = urlString + "&gateway=paypal";
		// The load is skipped while the WebView is hidden, as it is between onPageStarted and
		// onPageFinished, or when the dialog is closed. The button bar is hidden either way.
		if (webView != null && webView.getVisibility() == View.VISIBLE
				&& inAppPurchaseDialog.isShowing()) {

			webView.stopLoading();
			webView.loadUrl(urlString);
			CURRENT_STATE = "CHECKOUT_STATE";
		}

		buttonLayout.setVisibility(View.GONE);
	}

	protected class InAppPurchaseWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// reject pages whose certificate cannot be verified
			if (handler != null) {
				handler.cancel();
			}
		};
		@Override
		public void onPageFinished(WebView view, String url) {

			if (webView != null) {
				webView.setVisibility(View.VISIBLE);

				/** to get the purchase orders html post data back **/
				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

				// The == tests compare references; they match because CURRENT_STATE is only given
				// these same string literals here. A checkout page clears history and shows
				// refresh. The first showcase page clears history and bumps viewIndex, and later
				// showcase pages hide refresh.
				if (CURRENT_STATE == "CHECKOUT_STATE") {
					webView.clearHistory();
					refreshBtn.setVisibility(View.VISIBLE);
				} else if (CURRENT_STATE == "SHOWCASE_STATE" && viewIndex == 0) {

					webView.clearHistory();
					viewIndex++;
				} else if (CURRENT_STATE == "SHOWCASE_STATE") {
					refreshBtn.setVisibility(View.INVISIBLE);
				}
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// Hides the overlay that onPageStarted shows during checkout.
			TransparentDialog.getInstance().hide();

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			TransparentDialog.getInstance().hide();
			// Any load error closes the purchase popup before the message appears, and Ok only
			// hides the message.
			hideInAppPurchasePopup();
			DialogManager
					.getInstance()
					.show("No or Low Internet Connectivity. Please try again later.",
							"", "Ok", "", true, false,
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
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isDownload = false;
			// The condition amounts to CURRENT_STATE being "CHECKOUT_STATE", ignoring case. In
			// checkout every navigation goes to claimOrder, and returning true stops the WebView
			// from loading it; in the showcase it loads normally.
			if (!CURRENT_STATE.equalsIgnoreCase("SHOWCASE_STATE")
					&& CURRENT_STATE.equalsIgnoreCase("CHECKOUT_STATE")) {
				claimOrder(url);
				isDownload = true;
			}
			return isDownload;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
				// The button bar is gone only after loadClaimPage, so the overlay appears only for
				// checkout pages.
				if (buttonLayout.getVisibility() == View.GONE) {
					TransparentDialog.getInstance().show();
				}
			}
			if (webView != null) {
				// The WebView stays hidden until onPageFinished or onReceivedError shows it again.
				webView.setVisibility(View.GONE);
			}
			super.onPageStarted(view, url, favicon);
		}

	}
	
	class MECLJavaScriptInterface {
		public void showHTML(String html) {
			InputStream in = null;
			try {
				// The page HTML is encoded as UTF-8 and parsed from a stream. Only a non-null
				// parsed order triggers message 0, so pages without an order award nothing.
				byte[] htmlContent = html.getBytes("UTF-8");
				in = new ByteArrayInputStream(htmlContent);
				purchasedOrder = new HTMLParser().parserHTML(in);

				if (purchasedOrder != null) {
					awardCurrencyHandler.sendEmptyMessage(0);
				}

			} catch (UnsupportedEncodingException e) {
				GapiLog.e(this.getClass().getName(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						GapiLog.e(this.getClass().getName(), e);
					}
				}
			}
		}

	}

	@Override
	protected String getInAppPurchaseType() {
		return "paypal";
	}
	
	@Override
	protected String getLogOfferType() {
		return "Paypal";
	}
	
	@Override
	protected String getFlurryBucksHeader(){
		return "FLURRY_EVENT_BUY_VG_BUCKS_PAYPAL";
	}
	
	@Override
	protected String getFlurryCoinsHeader(){
		return "FLURRY_EVENT_BUY_VG_COINS_PAYPAL";
	}
	
	@Override
	protected String getFlurryInAppType(){
		return "paypal";
	}

}
