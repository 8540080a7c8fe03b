// Stand-in for the Amazon Mobile Ads SDK: the callbacks of an AdLayout.
package com.amazon.device.ads;

public interface AdListener {

	public void onAdLoaded(AdLayout view, AdProperties adProperties);

	public void onAdFailedToLoad(AdLayout view, AdError error);

	public void onAdExpanded(AdLayout view);

	public void onAdCollapsed(AdLayout view);
}
