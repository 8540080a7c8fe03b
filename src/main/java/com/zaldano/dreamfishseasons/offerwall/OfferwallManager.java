/*
 * Lazily creates one manager that builds the offer-wall query URL once. The URL combines the base
 * URL, device id, game name, OS release and Wi-Fi MAC address, and one callback listener is reused
 * for every poll. getOfferWallInfo sends an asynchronous GET whose reply goes to
 * OfferwallCallbackListner.
 */
package com.zaldano.dreamfishseasons.offerwall;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

public class OfferwallManager {

	private OfferwallCallbackListner listner = null;
	private static OfferwallManager offerwallManager =null;
	private String offerwallurl ="";
	
	private OfferwallManager()
	{
		String os_version = Build.VERSION.RELEASE;
		String macAdd ="";
		WifiManager wm = (WifiManager) BaseActivity.getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo =wm.getConnectionInfo();  
		// Missing connection info or a missing MAC leaves the mac_address parameter empty rather
		// than dropping it from the URL.
		if(wInfo!=null)
		{
			String mac = wInfo.getMacAddress();
			if(mac!=null)
			{
				macAdd=mac;
			}
		}
		offerwallurl =GapiConfig.getInstance().getM_TapFish_Base_URL() + "/awardedCurrency?udid="+Uri.encode(GapiConfig.getInstance().udid)+"&game="+
		Uri.encode(GapiConfig.getInstance().game2) +"&os_version="+Uri.encode(os_version) +"&mac_address="+Uri.encode(macAdd);
		listner = new OfferwallCallbackListner();
	}
	
	public static OfferwallManager getInstance()
	{
		if(offerwallManager==null)
			offerwallManager = new OfferwallManager();
		
		return offerwallManager;
	}
	public synchronized void getOfferWallInfo()
	{
		// Polling is skipped until the tutorial is complete, and also while the neighbor view or
		// the loading window is showing.
		if (TutorialController.getInstance().isTutorialComplete() == true) {
			if ((SocialManager.getInstance().neighborShowing == false) && LoadingWindow.getInstance().isShowing() == false) {

				WebFetcher webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(listner, offerwallurl, 0);
				if (webFetcher != null) {
					webFetcher.setTimeout(5);
					webFetcher.startFetchingAsynchronously();
				}
			}
		}
	}
}
