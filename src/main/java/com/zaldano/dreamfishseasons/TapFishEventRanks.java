/*
 * Shows a titled dialog whose WebView loads a URL given by the caller, kept as one shared instance
 * for the current activity. getInstance builds the layout, the dialog and the WebView once. show()
 * opens the dialog and starts the load only when the connection check passes; otherwise it posts a
 * connection-failure message through DialogManager. The close button calls hide(), which wipes and
 * hides the WebView before closing the dialog. The inner WebViewClient switches between the
 * progress bar and the WebView as pages start, finish or fail.
 */
package com.zaldano.dreamfishseasons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

/**
 * The Class TapFishEventRanks.
 */
public class TapFishEventRanks {
	
	/** The event ranks instance. */
	private static TapFishEventRanks tapFishEventRank = null;
	
	/** The view. */
	private View view = null;
	
	/** The layout inflater. */
	private LayoutInflater layoutInflater = null;

	/** The event ranks dialog. */
	private Dialog tapFishEventRankDialog = null;
	
	/** The web view. */
	private WebView webView = null;
	
	/** The progress bar. */
	private ProgressBar progressBar = null;
	
	/** The close button. */
	private Button closeBtn = null;
	
	/**
	 * Title text above the page, set from the title argument each time show opens the dialog.
	 */
	private TextView helpTitle	=	null;
	
	/** The activity the layout was inflated from. */
	private Activity ownerActivity = null;
	
	/** The context the dialog was built with. */
	private Context ownerContext = null;
	
	/**
	 * Instantiates a new event ranks dialog.
	 */
	private TapFishEventRanks() {

		// The activity and context are kept so getInstance can tell when either has changed and
		// rebuild the dialog.
		ownerActivity = TapFishActivity.getActivity();
		ownerContext = BaseActivity.getContext();
		layoutInflater = (LayoutInflater) TapFishActivity.getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.event_ranks,
				(ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
		
		ViewFactory viewFactory = ViewFactory.getInstance();
		// Scales the inflated layout before it becomes the dialog content; the views looked up
		// below come from this same tree.
		viewFactory.scaleView(view);
		
		tapFishEventRankDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		tapFishEventRankDialog.setContentView(view);

		closeBtn = (Button) tapFishEventRankDialog.findViewById(R.id.help_crossBtn);
		progressBar = (ProgressBar) tapFishEventRankDialog.findViewById(R.id.progressBar);
		webView = (WebView) tapFishEventRankDialog.findViewById(R.id.webView);
		helpTitle	=	(TextView)tapFishEventRankDialog.findViewById(R.id.HelpTitleText);

		// JavaScript is enabled for pages in this dialog; the two help dialogs do not enable it.
		webView.getSettings().setDefaultFontSize(12);
		webView.getSettings().setJavaScriptEnabled(true);
		closeBtn.setOnClickListener(closelListener);

		// Routes page events to the inner client, so the progress bar and WebView visibility
		// follow each load.
		webView.setWebViewClient(new TapjoyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Gets the single instance of TapFishEventRanks.
	 *
	 * @return single instance of TapFishEventRanks
	 */
	public static TapFishEventRanks getInstance() {
		// Built lazily and reused while the same activity is current; rebuilt when the activity
		// changes so a show never uses the dialog and views of an earlier activity.
		if (tapFishEventRank == null
				|| tapFishEventRank.ownerActivity != TapFishActivity.getActivity()
				|| tapFishEventRank.ownerContext != BaseActivity.getContext()) {
			tapFishEventRank = new TapFishEventRanks();
		}
		return tapFishEventRank;
	}

	/**
	 * Show.
	 */
	public void show(final String urlToRequest,final String titileName) {
		// On a weak or missing connection nothing loads, and the user gets an "Unable to connect"
		// message with one OK button instead.
		if (TapFishUtil.isInternetStrengthGood()) {

			TapFishUtil.callSystemGCAndFinalization();
			// A call while the dialog is already open is ignored, so neither the title nor the
			// page changes until the dialog is hidden.
			if (!tapFishEventRankDialog.isShowing()) {
				helpTitle.setText(titileName);
				tapFishEventRankDialog.show();
				if(webView != null) {
					// If hide() ran before, the WebView is still GONE at this point and becomes
					// visible again only in onPageFinished or onReceivedError.
					webView.loadUrl(urlToRequest);
				}
			}
		} else {
			DialogManager.getInstance().show(
					"We are unable to connect to the server at the moment. Please try later.",
					"Unable to connect", "OK", null, true, false,
					new DialogNotificationListener() {

						@Override
						public void onOk() {
							// OK only hides the message; the other callbacks do nothing.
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

	}

	/**
	 * Hide.
	 */
	public void hide() {
		// Nothing happens when the dialog is not showing.
		if (tapFishEventRankDialog.isShowing()) {
			if(webView != null) {
				// Clearing the cache, history and content means the next load does not start with
				// the previous page or its back history.
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearView();
				// GONE hides any stale content; the client sets it back to VISIBLE when the next
				// load finishes or fails.
				webView.setVisibility(ViewGroup.GONE);
			}
			// cancel() closes the dialog, but the instance and its views stay for the next show.
			tapFishEventRankDialog.cancel();
		}
	}
	
	/** The closel listener. */
	View.OnClickListener closelListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			hide();
		}
	};

	/**
	 * The Class TapjoyWebViewClient.
	 */
	private class TapjoyWebViewClient extends WebViewClient {

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner appears each time a page begins loading, including a followed link.
			if(progressBar != null) {
				progressBar.setVisibility(ViewGroup.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressBar != null) {
				progressBar.setVisibility(ViewGroup.GONE);
			}
			// Undoes the GONE set by hide(), so the page appears only once it has loaded.
			if(webView != null) {
				webView.setVisibility(ViewGroup.VISIBLE);
			}
			WebSettings webSettings = webView.getSettings();
			// Text size is raised after each finished page, on top of the default font size of 12
			// set in the constructor.
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			super.onPageFinished(view, url);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed load also hides the spinner and shows the WebView, so a failure does not
			// leave the spinner up.
			if(progressBar != null) {
				progressBar.setVisibility(ViewGroup.GONE);
			}
			if(webView != null) {
				webView.setVisibility(ViewGroup.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if(handler != null) {
				// Any certificate error cancels the load, so such pages are not displayed.
				handler.cancel();
			}
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView; returning true tells the WebView the
			// URL has already been handled.
			view.loadUrl(url);
			return true;
		}

	}
}
