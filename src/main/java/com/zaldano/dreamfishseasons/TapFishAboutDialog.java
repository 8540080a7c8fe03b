/*
 * Shows a titled web page inside a transparent dialog, through a single shared instance tied to
 * the current TapFishActivity. getInstance rebuilds that instance whenever the activity has
 * changed, so its views belong to the live activity. show loads the URL only when the connection
 * is judged good; otherwise it opens a DialogManager error whose dismissal runs the stored
 * callback. The close button, the OK text and any dismissal all go through hide. hide clears the
 * WebView and cancels the dialog, and it runs the callback when it is called after the dialog has
 * closed.
 */
package com.zaldano.dreamfishseasons;

import android.app.Dialog;
import android.content.Context;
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

public class TapFishAboutDialog implements DialogInterface.OnDismissListener {
	private static TapFishAboutDialog TapFishWebView = null;

	private View view = null;

	private LayoutInflater layoutInflater = null;

	private Dialog tapFishAboutDialog = null;

	private WebView webView = null;

	private Button closeBtn = null;
	
	private TextView helpTitle = null;
	
	private TextView okButton = null;

	private ProgressBar progressBar = null;
	
	/**
	 * Set only by the three-argument show and never cleared, so a later two-argument show reuses
	 * the last callback given.
	 */
	private Callable<Void> onDismissCallback;

	/**
	 * Activity the views were built from; getInstance compares it by reference with the current
	 * activity.
	 */
	private Context ownerActivity = null;

	private TapFishAboutDialog() {
		ownerActivity = TapFishActivity.getActivity();
		layoutInflater = (LayoutInflater) TapFishActivity.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.about_webdialog,
				(ViewGroup) TapFishActivity.getActivity().findViewById(
						R.layout.game));

		tapFishAboutDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		tapFishAboutDialog.setContentView(view);

		closeBtn = (Button) tapFishAboutDialog.findViewById(R.id.help_crossBtn);
		progressBar = (ProgressBar) tapFishAboutDialog
				.findViewById(R.id.progressBar);
		webView = (WebView) tapFishAboutDialog.findViewById(R.id.webView);
		helpTitle = (TextView) tapFishAboutDialog.findViewById(R.id.HelpTitleText);
		okButton =(TextView) tapFishAboutDialog.findViewById(R.id.OkTextView);
		webView.getSettings().setDefaultFontSize(12);

		closeBtn.setOnClickListener(closelListener);
		okButton.setOnClickListener(closelListener);
		webView.setWebViewClient(new TapjoyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		tapFishAboutDialog.setOnDismissListener(this);
	}

	public static TapFishAboutDialog getInstance() {
		if (TapFishWebView == null
				|| TapFishWebView.ownerActivity != TapFishActivity.getActivity())
			TapFishWebView = new TapFishAboutDialog();

		return TapFishWebView;
	}

	View.OnClickListener closelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hide();
		}
	};

	public void show(final String url, final String title) {
		// The connection check comes first; on a weak connection the dialog is not opened and no
		// URL is loaded.
		if (TapFishUtil.isInternetStrengthGood()) {
			TapFishUtil.callSystemGCAndFinalization();
			// A call while the dialog is already open does nothing, so the page already loaded
			// stays in place.
			if (!tapFishAboutDialog.isShowing()) {
				helpTitle.setText(title);
				tapFishAboutDialog.show();
				if (webView != null) {
					webView.loadUrl(url);
				}
			}
		} else {
			DialogManager
					.getInstance()
					.show("We are unable to connect to the server at the moment. Please try later.",
							"Unable to connect", "OK", null, true, false,
							new DialogNotificationListener() {

								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}

								// Runs the same dismiss callback as hide, so the caller is
								// notified whether the page opened or the error dialog was shown
								// instead.
								@Override
								public void onDismiss() {
									if (onDismissCallback != null) {
										try {
											onDismissCallback.call();
										} catch (Exception e) {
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

	public void show(final String url, String title, Callable<Void> onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
		show(url,title);
	}

	public void hide() {
		if (tapFishAboutDialog.isShowing()) {
			if (webView != null) {
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearView();
				// The WebView stays hidden until a page finishes or fails to load, so the old
				// content does not flash when the dialog opens again.
				webView.setVisibility(View.GONE);				
			}
			// cancel triggers onDismiss, which calls hide again. The isShowing check stops that
			// second call from cancelling again, and that call runs the callback.
			tapFishAboutDialog.cancel();
			return;
		}
		if(onDismissCallback != null) {
			try {
				onDismissCallback.call();
			} catch (Exception e) {
				GapiLog.e(getClass().getName(), e);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		hide();
	}

	/**
	 * Shows the progress bar while a page loads, hides it on finish or error, and keeps all
	 * navigation inside this WebView.
	 */
	private class TapjoyWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if(webView != null)
			{
				webView.setVisibility(View.VISIBLE);
			}
			
			WebSettings  webSettings = webView.getSettings();
			
			// The larger text size is set only after the first page finishes, so it applies to
			// later rendering in this WebView.
			webSettings.setTextSize(WebSettings.TextSize.LARGER);

			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			
			if(webView != null)
			{
				webView.setVisibility(View.VISIBLE);
			}
			
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Cancelling the handler stops the load of any page whose certificate check fails.
		 */
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			if (handler != null)
				handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}
}
