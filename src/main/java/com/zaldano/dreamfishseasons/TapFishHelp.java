/*
 * Shows a titled help page in a dialog holding a WebView, through one static instance built on
 * first use and dropped by destroyAllObjects. show() checks the connection, then either opens the
 * dialog and loads the URL or posts a connection-failure message through DialogManager. A callback
 * given to the three-argument show is held until the next dismissal. Both the dialog's own
 * OnDismissListener, reached when hide() cancels the dialog, and the failure message's onDismiss
 * run that callback once and then clear it. The inner WebViewClient switches between the progress
 * bar and the WebView as pages load.
 */
package com.zaldano.dreamfishseasons;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.util.concurrent.Callable;

/**
 * The Class TapFishHelp.
 */
public class TapFishHelp implements DialogInterface.OnDismissListener {
	
	/** The tap fish help. */
	private static TapFishHelp tapFishHelp = null;
	
	/** The view. */
	private View view = null;

	/** The help dialog. */
	private Dialog tapFishHelpDialog = null;
	
	/** The web view. */
	private WebView webView = null;
	
	/** The progress bar. */
	private ProgressBar progressBar = null;
	
	/** The close button. */
	private Button closeBtn = null;
	
	/**
	 * Title text above the page, set from the title argument when show opens the dialog.
	 */
	private TextView helpTitle	=	null; 
	
	/**
	 * This is kept until the next dismissal, which runs it once and then clears it.
	 */
	private Callable<Void> onDismissCallback;
	
	/**
	 * Instantiates a new tap fish help.
	 */
	private TapFishHelp() {

		// BaseActivity.getContext() must be an Activity here, because it is cast to one for the
		// root lookup below.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.help,
		(ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		tapFishHelpDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		tapFishHelpDialog.setContentView(view);

		closeBtn = (Button) tapFishHelpDialog.findViewById(R.id.help_crossBtn);
		progressBar = (ProgressBar) tapFishHelpDialog.findViewById(R.id.progressBar);
		webView = (WebView) tapFishHelpDialog.findViewById(R.id.webView);
		helpTitle	=	(TextView)tapFishHelpDialog.findViewById(R.id.HelpTitleText);
		// Base font size is 12; onPageFinished later raises the text size to LARGER.
		webView.getSettings().setDefaultFontSize(12);
		closeBtn.setOnClickListener(closelListener);

		webView.setWebViewClient(new TapjoyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Registering this object makes every dismissal, including the one caused by cancel() in
		// hide(), go through onDismiss so the stored callback runs.
		tapFishHelpDialog.setOnDismissListener(this);
	}

	/**
	 * Gets the single instance of TapFishHelp.
	 *
	 * @return single instance of TapFishHelp
	 */
	public static TapFishHelp getInstance() {
		// Built once and reused; it is rebuilt only after destroyAllObjects clears it, even if the
		// current activity has changed.
		if (tapFishHelp == null) {
			tapFishHelp = new TapFishHelp();
		}
		return tapFishHelp;
	}

	/**
	 * Show.
	 */
	public void show(final String urlToRequest,final String titileName) {
		// On a weak connection the dialog does not open, and a stored callback waits for the
		// failure message to be dismissed instead.
		if (TapFishUtil.isInternetStrengthGood()) {

			TapFishUtil.callSystemGCAndFinalization();
			// If the dialog is already open the call changes nothing, although a callback passed
			// to the three-argument show has already replaced the pending one.
			if (!tapFishHelpDialog.isShowing()) {
				helpTitle.setText(titileName);
				tapFishHelpDialog.show();
				if(webView != null) {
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
							DialogManager.getInstance().hide();
						}

						@Override
						public void onDismiss() {
							// The callback is taken and cleared before it runs, so it fires at
							// most once, whichever dismissal happens first.
							final Callable<Void> callback = onDismissCallback;
							onDismissCallback = null;
							if (callback != null) {
								try {
									callback.call();
								} catch (Exception e) {
									// An exception from the callback is logged and not rethrown,
									// so the dismissal still completes.
									GapiLog.e(getClass().getName(), e);
								}
							}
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
	
	public void show(final String urlToRequest,final String titileName, Callable<Void> onDismissCallback) {
		// Stored before show so it is in place on either path; it overwrites any callback that has
		// not yet run.
		this.onDismissCallback = onDismissCallback;
		show(urlToRequest,titileName);
	}
	
	/**
	 * Hide.
	 */
	public void hide() {
		// Does nothing when the dialog is not showing, so there is no dismissal and no callback.
		if (tapFishHelpDialog.isShowing()) {
			if(webView != null) {
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearView();
				// Stays GONE until the client's onPageFinished or onReceivedError makes it visible
				// for the next load.
				webView.setVisibility(ViewGroup.GONE);
			}
			// cancel() also dismisses the dialog, which fires onDismiss below.
			tapFishHelpDialog.cancel();
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// The callback runs once on the next dismissal and is then cleared.
		final Callable<Void> callback = onDismissCallback;
		// Clearing before the call means a callback that calls show with a new callback keeps that
		// new one instead of having it erased.
		onDismissCallback = null;
		if (callback != null) {
			try {
				callback.call();
			} catch (Exception e) {
				GapiLog.e(getClass().getName(), e);
			}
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
			// The spinner appears at the start of every load, including followed links.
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
			// Hides the spinner and undoes the GONE set by hide().
			if(progressBar != null) {
				progressBar.setVisibility(ViewGroup.GONE);
			}
			if(webView != null) {
				webView.setVisibility(ViewGroup.VISIBLE);
			}
			WebSettings webSettings = webView.getSettings();
			// LARGER is applied after each finished page, on top of the default font size of 12.
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			super.onPageFinished(view, url);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed load also clears the spinner and shows the WebView.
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
				// A certificate error cancels the load.
				handler.cancel();
			}
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps each followed link inside this dialog's WebView; true tells the WebView the
			// URL has already been handled.
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Destroy all objects.
	 */
	public static void destroyAllObjects() {
		// The next getInstance then builds a fresh dialog from the current context.
		tapFishHelp = null;
	}
}
