// Stand-in for the Amazon Mobile Ads SDK: an ad view that stays empty and reports every load as failed (no fill).
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

	private final AdSize adSize;
	private AdListener listener;
	private boolean adLoading = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
		this.adSize = adSize;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isAdLoading() {
		return adLoading;
	}

	/** Starts a request; the answer (always no fill) comes on the main thread. */
	public boolean loadAd(final AdTargetingOptions options) {
		if (adLoading) {
			return false;
		}
		adLoading = true;
		handler.post(new Runnable() {
			public void run() {
				adLoading = false;
				Log.d("AmazonAds", "no ad available for " + adSize + " " + options);
				if (listener != null) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad available"));
				}
			}
		});
		return true;
	}
}
