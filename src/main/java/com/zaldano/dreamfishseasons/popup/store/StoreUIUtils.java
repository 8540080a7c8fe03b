/*
 * Static helpers that add an Amazon AdLayout to a container and start ad loading through
 * TFAmazonAdsManager when the amazonAdEnabled custom attribute is on.
 */
package com.zaldano.dreamfishseasons.popup.store;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.zaldano.amazonads.TFAmazonAdsManager;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class StoreUIUtils {

	/**
	 * Adds adView to the container, with match-parent width and height.
	 */
	public static void setupAmazonAdView(View mAdView, ViewGroup viAdContainer, AdLayout adView) {
		LinearLayout.LayoutParams amazonAdLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viAdContainer.addView(adView, amazonAdLayoutParams);
	}

	/**
	 * Starts loading ads only when the attribute is true and both views are non-null; otherwise it
	 * only logs the flag.
	 */
	public static void populateAdsOrUserMessages(ViewGroup viAdContainer, AdLayout adView) {
		boolean enabled = TapFishUtil.getCustomAttributeValueAsBoolean("amazonAdEnabled");
		Log.d("Store", "amazonAdEnabled: " + enabled);
		if (enabled && adView != null
				&& viAdContainer != null) {
			Log.d("StoreUI", "(AMAZON BUILD) LOAD ADD");
			TFAmazonAdsManager.getInstance()
			.onCreate(TapFishActivity.getActivity(), adView);
			TFAmazonAdsManager.getInstance()
			.startLoadingAds();
		}
	}
}
