// Stand-in for the Mobclix ads SDK: the callbacks an ad view reports to its listeners.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	public void onSuccessfulLoad(MobclixAdView adView);

	public void onFailedLoad(MobclixAdView adView, int errorCode);

	public void onAdClick(MobclixAdView adView);

	public void onCustomAdTouchThrough(MobclixAdView adView, String touchThroughUrl);

	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	public String keywords();

	public String query();
}
