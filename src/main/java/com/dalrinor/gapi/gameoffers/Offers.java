/*
 * Builds the offers page URL from the offer server base address plus device and game identifiers.
 * The base address is read from GapiConfig once, when an instance is constructed. getInstance
 * lazily creates one shared instance, although the constructor is also public.
 */
package com.dalrinor.gapi.gameoffers;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;

public class Offers {
    static private Offers instance = null;
    private String offerServerUrl = null;

    public Offers() {
        offerServerUrl = GapiConfig.getInstance().responseObject.getOfferServer();
    }

    static public Offers getInstance() {
        if( instance == null ) {
            instance = new Offers();
        }
        return instance;
    }

    public String getOffersUrl(String mode, String currency, String android_id) {
        String os_version = Build.VERSION.RELEASE;
        String macAdd = "";
        
        WifiManager wm = (WifiManager) BaseActivity.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();
        
        // The MAC address falls back to an empty string when there is no connection info or no
        // address, so the mac_address parameter is always present, possibly empty.
        if(wInfo != null) {
            String mac = wInfo.getMacAddress();
            if(mac != null) macAdd = mac;
        }       
        String udid = GapiConfig.getInstance().udid;
        String game = GapiConfig.getInstance().game;
        String game2 = GapiConfig.getInstance().game2;
        
        // The base address is appended as-is through String.valueOf, so a null base becomes the
        // text "null". "offers?" is joined directly, so the base needs a trailing slash to form a
        // path. Each query value goes through Uri.encode, so spaces and reserved characters in,
        // for example, the currency are percent-encoded.
        StringBuilder strUrl = new StringBuilder(String.valueOf(offerServerUrl))
                                    .append("offers?")
                                    .append("mode=").append(Uri.encode(mode))
                                    .append("&udid=").append(Uri.encode(udid))
                                    .append("&game=").append(Uri.encode(game))
                                    .append("&game2=").append(Uri.encode(game2))
                                    .append("&currency=").append(Uri.encode(currency))
                                    .append("&android_id=").append(Uri.encode(android_id))
                                    .append("&os_version=").append(Uri.encode(os_version))
                                    .append("&mac_address=").append(Uri.encode(macAdd));
        return strUrl.toString();
    }
}
