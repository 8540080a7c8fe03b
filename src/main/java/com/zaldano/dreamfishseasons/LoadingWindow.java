package com.zaldano.dreamfishseasons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.util.concurrent.Callable;

/**
 * 
 * LoadingWindow class is responsible for showing the splash screen while the
 * game is loading.
 * 
 */
public class LoadingWindow extends Dialog implements MobclixAdViewListener {
	/** Reference instance for LoadingWindow */
	private static LoadingWindow loadingWindow = null;

	/** View instance of loading screen */
	private View view = null;

	/** Activity the loading screen is shown in */
	private Activity activity = null;

	/** Dialog that will hold the logo and text message */
	private RelativeLayout backgroundLayout = null;
	
	/** TextView to set loading message */
	private TextView message = null;
	
	/** Instance of background bitmap */
	private Bitmap backgroundBitmap = null;

	/** Whether the loading window is currently shown */
	private static boolean isShowing = false;

	/**
	 * Dismiss callback
	 *   
	 */	
	private Callable<Void> dismissCallback = null;

	/**
	 * Variable to keep a track, whether a ad is loaded or not.
	 */
	private boolean isAdLoaded = false;

	/**
	 * Constructor. Access is made private to achieve singleton.
	 */
	private LoadingWindow() {
		// The context returned here must be an Activity when the first instance is built, because
		// it is cast and used to inflate the layout.
		super(BaseActivity.getContext(), R.style.preview);
		activity = (Activity) BaseActivity.getContext();
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.loading, (ViewGroup)activity.findViewById(R.layout.game));		
		backgroundLayout = (RelativeLayout) view.findViewById(R.id.backgroundImageLayout);
		message = (TextView) view.findViewById(R.id.txt_message_loading);
		view.setEnabled(false);
		view.setClickable(false);
		backgroundLayout.setClickable(false);
		
		setContentView(view);
		setOnDismissListener(onDismissListener);
	}

	/**
	 * Static method for LoadingWindow instance
	 * 
	 * @return LoadingWindow singleton instance
	 */
	public static LoadingWindow getInstance() {
		// Built on first call. Once destroyAllObjects clears the reference, the next call builds a
		// fresh window with newly inflated views.
		if (loadingWindow == null) {
			loadingWindow = new LoadingWindow();
		}

		return loadingWindow;
	}

	/**
	 * Captures all the key presses. Dialog will not handle anything.
	 * 
	 * @return true when called, key press input was successfully consumed,
	 *         preventing other areas from receiving it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, including back, so the user cannot close the loading screen with
		// a key.
		return true;
	}

	/**
	 * When the loading dialog get dismissed, this callback destroys all the
	 * memory used by it.
	 * 
	 */
	OnDismissListener onDismissListener = new OnDismissListener() {

		public void onDismiss(DialogInterface dialog) {
			// The flag is cleared first, so isLoadingWindowShowing reports false while the
			// callback below runs.
			isShowing = false;
			if (backgroundLayout != null) {
				// The drawable is detached before the bitmap is unregistered, so the layout no
				// longer refers to it.
				backgroundLayout.setBackgroundDrawable(null);
			}
			TextureManager.getInstance().unRegisterBitmap(backgroundBitmap);
			backgroundBitmap = null;
			// This drops the singleton and nulls every field. getInstance called from the callback
			// below returns a new window.
			destroyObjects();
			if (dismissCallback != null) {
				try {
					dismissCallback.call();
					// The callback is cleared only when it returns normally. After an exception it
					// stays set.
					dismissCallback = null;
				} catch (Exception e) {
					GapiLog.e("onDissmiss(onDissmissListner)", e);
					GapiLog.e(getClass().getName(), e);
				}
			}
		}
	};

	/**
	 * Receives message and sets it in the TextView
	 * 
	 * @param msg
	 *            String argument, message to set in text view
	 */
	public void setMessage(String msg) {
		message.setText(msg);
	}

	/**
	 * Receives name of bitmap which will be used as a background image of the
	 * loading window.
	 * 
	 *  @param bitmapName 
	 *  		Name of the bitmap 
	 */
	public void setBackgroundImage(String bitmapName) {
		backgroundBitmap = TextureManager.getInstance().getBitmap(bitmapName);

		backgroundLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
	}
	
	/**
	 * Shows the Loading dialog
	 */
	public void show() {
		isShowing = true;
		// Any dialog held by DialogManager is hidden so it does not stay above the loading screen.
		DialogManager.getInstance().hide();
		// If setBackgroundImage was not called since the last dismiss, the "loading" bitmap is
		// used.
		if (backgroundBitmap == null) {
			backgroundBitmap = TextureManager.getInstance().getNonCachedBitmap("loading");
		}
		backgroundLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		super.show();
		// Ads are set up once per instance. destroyObjects resets the flag.
		if (!isAdLoaded) {
			isAdLoaded = true;
			AdsManager.getInstance().setupAllAds(view, TapFishConstant.PromoBannerType.SplashPromoBanner);
		}
	}
	
	/**
	 * setter method for dismiss callback
	 * 
	 *  @param dismissCallback
	 *  	Callback the dismiss method
	 */
	public void setOnDismissCallback(Callable<Void> dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	public String keywords() {
		return null;
	}

	public String query() {
		return null;
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	@Override
	public void onAdClick(com.mobclix.android.sdk.MobclixAdView adView) {

	}

	@Override
	public void onCustomAdTouchThrough(
			com.mobclix.android.sdk.MobclixAdView adView, String touchThroughUrl) {

	}

	@Override
	public void onFailedLoad(com.mobclix.android.sdk.MobclixAdView v, int errorCode) {
		GapiLog.v("Mobclix", "The ad request failed with error code: " + errorCode);
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(com.mobclix.android.sdk.MobclixAdView adView) {
	}

	/**
	 * After this the instance's views are null, so setMessage or show on it would fail. Get a new
	 * instance through getInstance.
	 */
	public void destroyObjects() {
			destroyAllObjects();
			isAdLoaded = false;
			AdsManager.getInstance().setCurrentAdName(null);
			AdsManager.getInstance().destroyAds();
			view = null;
			activity = null;
			backgroundLayout = null;
			message = null;
			backgroundBitmap = null;
	}

	/**
	 * Destroyes all the instances
	 */
	public static void destroyAllObjects() {
		loadingWindow = null;
	}
	
   @Override
   public boolean onTouchEvent(MotionEvent event) {
	    // Touches reaching the dialog are consumed, so the default handling, which can cancel on
	    // an outside touch, never runs.
	    return true;
	}
   
   /**
    * This is static, so it can be read without creating an instance. It is set in show and cleared
    * on dismiss.
    */
   public static boolean isLoadingWindowShowing() {
	return isShowing;
}
}
