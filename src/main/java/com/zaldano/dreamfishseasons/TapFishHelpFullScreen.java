/*
 * Shows a titled help page in a dialog whose content is set to a fixed 800 by 480 pixel size and
 * then scaled, through one static instance built on first use. show() opens the dialog and loads
 * the URL when the connection check passes; otherwise it posts a connection-failure message
 * through DialogManager. A callback passed to the three-argument show is stored and run once on
 * the next dismissal of either the dialog or the failure message, then cleared. hide() wipes the
 * WebView and cancels the dialog. The inner WebViewClient hides the progress bar and shows the
 * WebView again when a page finishes or fails.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.util.concurrent.Callable;

/**
 * The Class TapFishHelpFullScreen.
 */
public class TapFishHelpFullScreen implements DialogInterface.OnDismissListener {

	/** The tap fish help. */
	private static TapFishHelpFullScreen tapFishHelp = null;

	/** The view. */
	private View view = null;

	/** The layout inflater. */
	private LayoutInflater layoutInflater = null;

	/** The help dialog. */
	private Dialog tapFishHelpDialog = null;

	/** The web view. */
	private WebView webView = null;

	/** The progress bar. */
	private ProgressBar progressBar = null;

	/** The close button. */
	private Button closeBtn = null;

	/**
	 * Title text above the page; after scaling, its width is set to wrap its text.
	 */
	private TextView helpTitle = null;

	/**
	 * The pending one-shot callback, or null when nothing is waiting; both onDismiss paths take it
	 * and clear it before running it.
	 */
	private Callable<Void> onDismissCallback;

	/**
	 * Instantiates a new full screen tap fish help.
	 */
	private TapFishHelpFullScreen() {

		// The context must be an Activity, because it is cast to one for the root lookup below.
		layoutInflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.help_full_screen,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game));

		tapFishHelpDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		// The content gets a fixed width of 800 and height of 480 pixels instead of the size the
		// layout asks for.
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
				800,480);

		tapFishHelpDialog.setContentView(view, viewParams);

		closeBtn = (Button) tapFishHelpDialog.findViewById(R.id.help_crossBtn);
		progressBar = (ProgressBar) tapFishHelpDialog
				.findViewById(R.id.progressBar);
		webView = (WebView) tapFishHelpDialog.findViewById(R.id.webView);
		helpTitle = (TextView) tapFishHelpDialog.findViewById(R.id.HelpTitleText);

		webView.getSettings().setDefaultFontSize(12);
		closeBtn.setOnClickListener(closelListener);

		webView.setWebViewClient(new TapjoyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Every dismissal, including the one caused by cancel() in hide(), goes through onDismiss
		// below.
		tapFishHelpDialog.setOnDismissListener(this);

		ViewFactory viewFactory = ViewFactory.getInstance();
		// Scaling runs after setContentView and the view lookups, on the same view tree the dialog
		// now holds.
		viewFactory.scaleView(view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpTitle.getLayoutParams();
		// Set after scaleView, so this width is the one kept and the title sizes to its text;
		// changing the params in place takes effect because the view has not been laid out yet.
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Gets the single instance of TapFishHelpFullScreen.
	 * 
	 * @return single instance of TapFishHelpFullScreen
	 */
	public static TapFishHelpFullScreen getInstance() {
		// Rebuilt only after destroyAllObjects, even when the current activity has changed.
		if (tapFishHelp == null) {
			tapFishHelp = new TapFishHelpFullScreen();
		}
		return tapFishHelp;
	}

	/**
	 * Show the web page.
	 * 
	 * @param urlToRequest
	 * @param titileName
	 */
	public void show(final String urlToRequest, final String titileName) {

		// On a weak connection the dialog stays closed, and any stored callback waits for the
		// failure message to be dismissed.
		if (TapFishUtil.isInternetStrengthGood()) {
			// A second call while the dialog is open is ignored, but a callback from the
			// three-argument show has already been replaced.
			if (!tapFishHelpDialog.isShowing()) {
				helpTitle.setText(titileName);
				tapFishHelpDialog.show();
				if (webView != null) {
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
							// Taken and cleared before it runs, so whichever dismissal comes first
							// runs it and the other finds null.
							Callable<Void> callback = onDismissCallback;
							onDismissCallback = null;
							if (callback != null) {
								try {
									callback.call();
								} catch (Exception e) {
									// Callback exceptions are logged and not rethrown.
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

	/**
	 * Show the web page.
	 * 
	 * @param urlToRequest
	 * @param titileName
	 */
	public void show(final String urlToRequest, final String titileName,
			Callable<Void> onDismissCallback) {
		// Stored before show so both the success and the failure path can run it; it replaces any
		// callback that has not yet run.
		this.onDismissCallback = onDismissCallback;
		show(urlToRequest, titileName);
	}

	/**
	 * Hide.
	 */
	public void hide() {
		// No effect when the dialog is not showing: no clearing, no dismissal and no callback.
		if (tapFishHelpDialog.isShowing()) {
			if (webView != null) {
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearView();
				// The WebView stays GONE until the client shows it again after the next page
				// finishes or fails.
				webView.setVisibility(ViewGroup.GONE);
			}
			// cancel() dismisses the dialog, which runs onDismiss and the stored callback.
			tapFishHelpDialog.cancel();
		}
	}

	/**
	 * Destroy all objects.
	 */
	public static void destroyAllObjects() {
		// Drops the instance, so the next getInstance inflates a new dialog from the current
		// context.
		tapFishHelp = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnDismissListener#onDismiss(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		Callable<Void> callback = onDismissCallback;
		// Cleared before the call, so a callback that stores a new one through show keeps it.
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

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 * java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner appears at the start of every load, including followed links.
			if (progressBar != null) {
				progressBar.setVisibility(ViewGroup.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar != null) {
				progressBar.setVisibility(ViewGroup.GONE);
			}
			if (webView != null) {
				// Undoes the GONE set by hide(), so the page appears only after it loads.
				webView.setVisibility(ViewGroup.VISIBLE);
			}
			WebSettings webSettings = webView.getSettings();
			// Larger text is applied after each finished page, on top of the default font size of
			// 12.
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			super.onPageFinished(view, url);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView
		 * , int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (progressBar != null) {
				progressBar.setVisibility(ViewGroup.GONE);
			}
			if (webView != null) {
				// A failed load also hides the spinner and shows the WebView, whatever it
				// rendered.
				webView.setVisibility(ViewGroup.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView
		 * , android.webkit.SslErrorHandler, android.net.http.SslError)
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (handler != null) {
				// Any certificate error cancels that load.
				handler.cancel();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android
		 * .webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Followed links load in this same WebView; returning true tells the WebView the URL
			// has already been handled.
			view.loadUrl(url);
			return true;
		}

	}
}
