/*
 * Loads banner ads into an AdLayout that the host activity supplies, then reloads them on a timer.
 * onCreate must run first: it registers the SDK app key, turns test mode on for any build type
 * other than production, and attaches the shared listener. onResume or startLoadingAds starts a
 * Timer that, after one second and then every refresh interval, moves to the UI thread and calls
 * loadAd with age and gender targeting. Targeting and interval come from TFAmazonAdsOptions,
 * resolved once and cached. onPause cancels the timer, and stopLoadingAds also drops the ad view,
 * so later ticks do nothing.
 */
package com.zaldano.amazonads;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TFAmazonAdsManager {
	
	public static final String APP_KEY = "YOUR_AMAZON_APP_KEY";
	
	public static final String TAG = TFAmazonAdsManager.class.getName();
	
	public static final String AMAZON_AD_OPTIONS_KEY = "amazonAdOptions";
	
	public static final long DELAY_LOAD_FIRST_AD 		= 1 * 1000;
	
	public static final long DELAY_LOAD_ADS 				= 30 * 1000;
	
	private static TFAmazonAdsManager tfAmazonAdsManagerInstance = null;
	
	private Activity hostActivity;
	
	private  AdLayout adView = null;
	
	Timer loadTimer = null;
	
	private TFAmazonAdsManager(){
		
	}
	
	/**
	 * The instance is created lazily on the first call and reused afterwards, so the ad view and
	 * timer are shared by every caller.
	 */
	public static TFAmazonAdsManager getInstance(){
		if(tfAmazonAdsManagerInstance == null ){
			tfAmazonAdsManagerInstance = new TFAmazonAdsManager();
		}
		return tfAmazonAdsManagerInstance;
	}
	
	public void onCreate(Activity activity ,AdLayout adViewLayout){
		Log.d(TAG, "onCreate()");
		hostActivity = activity;
		try {
			String buildType = GapiConfig.getInstance().getBuildType();
			// equalsIgnoreCase returns false for a null build type, so a missing build type also
			// means test mode.
			boolean testMode = "PRODUCTION".equalsIgnoreCase(buildType) ? false : true;
			Log.d(TAG, "testMode: "+testMode);

			AdRegistration.enableLogging(testMode);
			AdRegistration.enableTesting(testMode);
			
			AdRegistration.setAppKey(APP_KEY);
			// If an earlier step throws, adView is never assigned and every later load is skipped
			// because of the null checks.
			adView = adViewLayout;
			adView.setListener(adListener);

		} catch (Exception e) {
			Log.e(TAG, "FAILED to configure Amazon Ads");
			e.printStackTrace();
		}

    }
	
	public void onResume(){
		Log.d(TAG, "TFAmazonAdsManager onResume()");
		// Loading does not restart while the view reports that a load is still in progress.
		if(adView != null && !adView.isAdLoading()){
			startLoadingAds();
		}
	}
	
	public void onPause(){
		Log.d(TAG, "TFAmazonAdsManager onPause()");
		if ( loadTimer != null ){
			loadTimer.cancel();
		}
	}

	public void startLoadingAds() {
		try {
			if ( adView != null ) {
				
				// A cancelled Timer cannot be rescheduled, so the old one is cancelled and a new
				// one is created; otherwise two schedules would run together.
				if ( loadTimer != null ){
					loadTimer.cancel();
				}
				
				// refreshAfter is configured in seconds; only 5..60 is accepted
				long refreshAfter = getTFAmazonOptionsFromCustomAttribute().getRefreshAfter();
				// For example, a configured 15 becomes 15000 ms, while 0 (a field missing from the
				// JSON) or 120 falls back to 30000 ms.
				if(refreshAfter >= 5 && refreshAfter <= 60){
					refreshAfter *=1000;
				} else {
					refreshAfter = DELAY_LOAD_ADS;
				}
				
				Log.d(TAG, "refreshAfter: "+ refreshAfter);
				
				loadTimer = new Timer();
				TimerTask loadTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the Timer's own background thread, but the ad view has
						// to be driven from the UI thread.
						hostActivity.runOnUiThread(new Runnable() {
							public void run() {
								loadAdTask();
							}
						});
					}
				};
				// The first load comes 1000 ms after scheduling, and after that each load follows
				// refreshAfter ms later at a fixed rate.
				loadTimer.scheduleAtFixedRate(loadTask, DELAY_LOAD_FIRST_AD, refreshAfter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private TFAmazonAdsOptions getTFAmazonOptionsFromCustomAttribute(){
		TFAmazonAdsOptions activeTFAmazonAdsOptions = null;
		// The custom attribute is read only while no active options are cached; after the first
		// call the static cache is returned for the rest of the process.
		if(TFAmazonAdsOptions.getActiveTFAmazonAdsOptions() == null){
			String amazonAdOptionsString = TapFishUtil.getCustomAttributeValueAsString(AMAZON_AD_OPTIONS_KEY);
			Log.d(TAG,"amazonAdOptionsString: "+amazonAdOptionsString);
			if(amazonAdOptionsString != null){
				activeTFAmazonAdsOptions = TFAmazonAdsOptions.fromJson(amazonAdOptionsString);
				 
			} 
			// Both a null attribute and JSON that fails to parse end up here, so the defaults (age
			// 16, refresh 15 s) are used.
			if(activeTFAmazonAdsOptions == null){
				activeTFAmazonAdsOptions = TFAmazonAdsOptions.getDefaultAdOptions();
			} 
			 TFAmazonAdsOptions.setActiveTFAmazonAdsOptions(activeTFAmazonAdsOptions);
			 
		} else {
			activeTFAmazonAdsOptions = TFAmazonAdsOptions.getActiveTFAmazonAdsOptions();
		}
		
		return activeTFAmazonAdsOptions;
	}

	public void stopLoadingAds() {
		try {
			if ( loadTimer != null ){
				loadTimer.cancel();
				loadTimer.purge();
				// The ad view is cleared only when a timer exists, so stopping before any start
				// leaves the view set.
				adView = null;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG,"stopLoadingAds() Amazon Ads stopped");
	}
	
	private void loadAdTask(){
		Log.d(TAG, "loadAdTask() called");
		try {
			if ( adView != null ) {
				AdTargetingOptions adOptions = getAdsOptions();
				adView.loadAd(adOptions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "loadAdTask() returned");
	}
	
	private AdTargetingOptions getAdsOptions(){
		AdTargetingOptions adOptions = new AdTargetingOptions();
		
		TFAmazonAdsOptions activeTFAmazonAdsOptions = getTFAmazonOptionsFromCustomAttribute();
		
		if(activeTFAmazonAdsOptions != null ){
			Log.d(TAG, "getAdsOptions() activeTFAmazonAdsOptions: "+activeTFAmazonAdsOptions);
			// Age is sent only when it is between 7 and 29 inclusive; the default of 16 passes,
			// and 0 does not.
			if(activeTFAmazonAdsOptions.getAge() > 6 && activeTFAmazonAdsOptions.getAge() < 30){
				adOptions.setAge(activeTFAmazonAdsOptions.getAge());
			} else {
				Log.d(TAG, "NOT SETTING ANY AGE");
			}
			// UNKNOWN, which is the default gender, is left out of the targeting.
			if(activeTFAmazonAdsOptions.getGender() == AdTargetingOptions.Gender.MALE || activeTFAmazonAdsOptions.getGender() == AdTargetingOptions.Gender.FEMALE ){
				adOptions.setGender(activeTFAmazonAdsOptions.getGender());
			} else {
				Log.d(TAG, "NOT SETTING ANY GENDER");
			}
			
		}
		return adOptions;
	}
	
	/**
	 * Listener to listen for different event callbacks
	 */
	private static AdListener adListener = new AdListener() {
		public void onAdCollapsed(AdLayout view) {
			Log.d(TAG, "onAdCollapsed()");
		}

		public void onAdExpanded(AdLayout view) {
			Log.d(TAG, "onAdExpanded()");
		}

		// A failed load is only logged, and the timer's next tick tries again.
		public void onAdFailedToLoad(AdLayout view, AdError error) {
			 Log.d(TAG, "onAdFailedToLoad(): "+error.getMessage()); 
		}

		public void onAdLoaded(AdLayout view, AdProperties adProperties) {
			Log.d(TAG, "onAdLoaded()");
		}
	};
	
}
