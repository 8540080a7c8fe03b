/*
 * Hosts a web page of game offers in a transparent dialog and sends chosen links out to other
 * apps. show(currency) opens the dialog, loads the offers URL that Gapi builds from the currency
 * and the device's ANDROID_ID, and disables game operations. The dismiss listener re-enables them
 * and unregisters the popup from PopUpManager. The inner WebViewClient swaps between a progress
 * bar and the page while a page loads, and it intercepts market, offer and mailto links. The back
 * key steps back through the web history before it closes the dialog, and every close path ends in
 * dismissal, so that cleanup always runs.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.user.UserManager;

public class OffersPopup  extends TapFishPopUp
{
	Dialog offersDialog = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	
	/**
	 * Shared with the inner client and the key listener, which both check it for null before use.
	 */
	WebView webView         = null;
	ProgressBar progressBar = null;

	private Button closeButton = null;
	/**
	 * Used only to read the active network type for the feedback email.
	 */
	private ConnectivityManager connectivityManager = null;
	public OffersPopup() 
	{
		layoutInflater	= (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view 				= layoutInflater.inflate(R.layout.offers, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));

		offersDialog			= new Dialog(BaseActivity.getContext(), R.style.Transparent);
		offersDialog.setOnDismissListener(onDismissListener);
		offersDialog.setContentView(view);
		
		// The dialog's findViewById only finds these views after setContentView, so these lookups
		// must come after it.
		closeButton = (Button) offersDialog.findViewById(R.id.offers_closeBtn);
		closeButton.setOnClickListener(closeListener);
		
		connectivityManager = (ConnectivityManager) BaseActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		progressBar 		= (ProgressBar)offersDialog.findViewById(R.id.progressBar);
		webView 			= (WebView)offersDialog.findViewById(R.id.webView);
		// The custom client drives the progress bar and decides which links leave the WebView.
		webView.setWebViewClient(new InAppPurchaseWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.getSettings().setJavaScriptEnabled(true);

		// The key listener makes back navigate the web history instead of closing at once.
		offersDialog.setOnKeyListener(keyListener);
		
		TFPreferencesManager.getDefaultSharedPreferences().getBoolean("ADMOB_STATUS", false);
	}


	@Override
	public void show() 
	{
	}

	/**
	 * The dialog is shown before the page loads, so the progress bar set up by onPageStarted is
	 * visible during the load.
	 */
	public void show(String currency)
	{
		
		TapFishUtil.callSystemGCAndFinalization();
		
		offersDialog.show();
		if(webView != null)
		{
			webView.setVisibility(View.VISIBLE);
			// A null ANDROID_ID is replaced by an empty string so the URL builder always receives
			// a non-null value.
			String uniqueID = Settings.Secure.getString(BaseActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if(uniqueID == null)
			{
				uniqueID = "";
			}
			webView.loadUrl(Gapi.getInstance().getGameOffersUrl("application", currency, uniqueID));
			// Paired with EnableAllOperations in the dismiss listener, so game input stays blocked
			// for as long as the dialog is open.
			TapFishActivity.getActivity().DisableAllOperations();
		}
	}
	
	View.OnClickListener goBtnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			hide();
			TapFishUtil.showUserMessageNavigationUI();
		}
	};
	

	View.OnClickListener clickListener = new View.OnClickListener() 
	{			
		@Override
		public void onClick(View v) 
		{
		}
	};
	
	/**
	 * Every way of closing (cancel in hide(), dismiss in hideInAppPurchasePopup) reaches this
	 * listener.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() 
	{
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			TapFishActivity.getActivity().EnableAllOperations();
			PopUpManager.getInstance().removeFromMap(OffersPopup.class);
		}
	};		

	
	DialogNotification dialogNotification = new DialogNotification()
	{
		@Override
		public void onCancel()
		{
			super.onCancel();
		}

		@Override
		public void onDismiss() 
		{
			super.onDismiss();
		}

		@Override
		public void onOk() 
		{
			// The shared dialog is hidden before the base handling of OK runs.
			DialogManager.getInstance().hide();
			super.onOk();
		}			
	};
	
	View.OnClickListener closeListener = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v)
		{
			hide();
		}
	};
	
	private class InAppPurchaseWebViewClient extends WebViewClient
	{
		/**
		 * Reverses onPageStarted: the page becomes visible again and the spinner is removed.
		 */
		public void onPageFinished(WebView view, String url)
		{
			if(webView != null)
				webView.setVisibility(View.VISIBLE);
			if(progressBar != null)
				progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		/**
		 * Errors get the same view reset as a finished load, so the spinner never stays up after a
		 * failed load.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if(webView != null)
				webView.setVisibility(View.VISIBLE);
			if(progressBar != null)
				progressBar.setVisibility(View.GONE);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Returning true stops the WebView from loading the url; returning false lets it load the
		 * page itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			 
			boolean handle = false;
			// Matches "market" anywhere in the url, not only in the scheme, and this check runs
			// before the other branches.
			if(url.indexOf("market") > -1)
			{
				try
				{
					// The dialog closes before the store intent starts, which also re-enables game
					// operations.
					hide();
					String composeedURL = null;
					if(url.indexOf("q=") > -1)
					{
						String[] urlParts = url.split("q=");
						composeedURL= "market://details?id=" +urlParts[1] +"&referrer=" +BaseActivity.getContext().getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(composeedURL));
						Activity acc = (Activity) BaseActivity.getContext();
						acc.startActivity(intent);
					}
					else if(url.indexOf("id=") > -1)
					{
						String[] urlParts = url.split("id=");
						composeedURL = "market://details?id=" +urlParts[1] +"&referrer=" +BaseActivity.getContext().getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(composeedURL));
						Activity acc = (Activity) BaseActivity.getContext();
						acc.startActivity(intent);
					}
					// Set even when neither "q=" nor "id=" is present; the dialog is then closed
					// and nothing opens.
					handle = true;
				}
				catch (Exception e) 
				{
					// If building or starting the intent throws, handle stays false, so the
					// WebView loads the url even though the dialog may already be hidden.
					GapiLog.e("shouldOverrideUrlLoading(OffersPopup)", e);
				}
			}
			else if(url.contains("Offer"))
			{
		        // The match is case-sensitive; such urls open unchanged in an external viewer.
		        Intent myIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        Activity acc = (Activity) BaseActivity.getContext();
				acc.startActivity(myIntent);
				handle = true;
			}
			else if (url.startsWith("mailto:")) 
			{								
				// The recipient address comes from the server config's custom attributes.
				String feedbackMailAddress = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("df_feedback_email");
				String emailid				= url.replaceFirst("mailto:" ,"").trim();
				Intent sendIntent 			= new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,"feedback-DreamFish-android Build "+GapiConfig.getInstance().getBuildNumber());
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {feedbackMailAddress});

				// The leading blank lines leave room for the user's text above the marker line.
				String feedBackTxt = "";
				feedBackTxt = feedBackTxt + "\n\n\n";

				// Keeps this default if the config read below throws.
				String vStatus = "100";


				String networkType = "";
				try
				{
					GapiConfig config = GapiConfig.getInstance();
					vStatus = config.responseObject.getvStat();
					// If there is no active network, this throws and is caught, and networkType
					// stays empty.
					networkType = connectivityManager.getActiveNetworkInfo().getTypeName();

				}
				catch (Exception e) 
				{
					GapiLog.e("shouldOverrideUrlLoading(OffersPopup)", e);
				}

				feedBackTxt = feedBackTxt + "******Do not change below********\n\n";
				feedBackTxt =	feedBackTxt + "GAME VERSION : " + GapiConfig.getInstance().getGV();
				feedBackTxt =	feedBackTxt + " build "+GapiConfig.getInstance().getBuildNumber();
				feedBackTxt = feedBackTxt +", DEVICE : "+Build.MANUFACTURER +" "+Build.MODEL ;
				feedBackTxt = feedBackTxt + ", OS : "+ Build.VERSION.RELEASE ;
				feedBackTxt = feedBackTxt  + ", MEID : "+ GapiConfig.getInstance().udid ;
				feedBackTxt = feedBackTxt + ", PHONE TYPE : "+ GapiConfig.getInstance().phoneType;
				feedBackTxt = feedBackTxt + ", GAME : "+ "DF-AND" ;
				feedBackTxt = feedBackTxt + ", NETWORK: "+networkType ;
				feedBackTxt = feedBackTxt + ", USER-LEVEL: "+ UserManager.getInstance().level;
				feedBackTxt = feedBackTxt + ", VStat="+vStatus;

				sendIntent.putExtra(Intent.EXTRA_TEXT,feedBackTxt);
				// The message/rfc822 type targets email apps.
				sendIntent.setType("message/rfc822");
				try
				{
					// Even if no app can send the email, the link still counts as handled and the
					// WebView does not load it.
					BaseActivity.getContext().startActivity(sendIntent);
				}
				catch (ActivityNotFoundException e)
				{
					GapiLog.e("shouldOverrideUrlLoading(OffersPopup)", e);
				}
				handle = true;
			}			
				
			return handle;
		}

		/**
		 * Hides the page and raises the spinner above it until onPageFinished or onReceivedError
		 * restores the page.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			if(progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
			}
			if(webView != null)
				webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

	}
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() 
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		{
			// Defaults to consumed, so every non-down event (for example the key-up of back) is
			// swallowed; only other keys going down return false.
			boolean retValue = true;

			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(webView!= null){
					// Back first walks the web history, and it closes the dialog only when there
					// is no earlier page.
					if(webView.canGoBack()){
						webView.goBack();
					}
					else{
						hide();
					}
					}
					else{
						hide();
					}
				}
				else{
					retValue = false;
				}
			}
			return retValue;
		}
	};
	

	@Override
	public void hide() 
	{
		// cancel() also runs the dismiss listener, so operations are re-enabled and the popup is
		// unregistered.
		offersDialog.cancel();
	}

	class TapFishReadyToClaimInAppPurchasedListener implements InAppPurchasedListener 
	{
		@Override
		public void onFailure(String message) 
		{
		}

		@Override
		public void onNetworkFailure() 
		{
		}

		@Override
		public void onSuccess(String message) 
		{
			// Asks the activity to check for a game restore only when neither a neighbor view nor
			// a home load is in progress.
			if(SocialManager.getInstance().neighborShowing == false && TankManager.getInstance().m_loadHome == false)
			{
				TapFishActivity.getActivity().isRestoreGame();
			}
		}
	}	
	
	public void hideInAppPurchasePopup()
	{					
		// Clearing the history means a later back press on a reused WebView closes the dialog
		// instead of going to old pages.
		if(webView != null)
		{
				webView.clearHistory();
		}

		offersDialog.dismiss();

	}	
}
