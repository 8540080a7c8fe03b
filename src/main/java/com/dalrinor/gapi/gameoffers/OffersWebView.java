/*
 * Title-less activity that loads the offers URL from GapiConfig into a WebView. Links clicked in
 * the page load inside that same view, Back steps through the view's history before leaving, and
 * the activity finishes itself whenever it is paused.
 */
package com.dalrinor.gapi.gameoffers;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrinor.gapi.common.GapiConfig;

 public class OffersWebView extends Activity {
    private WebView webView = null;
    private String clickURL = "";
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and the WebView id are resolved by name with getIdentifier at run time, so
        // resources with these names must exist in the app's package.
        setContentView(getResources().getIdentifier("dalrinor_offers_web_view", "layout", getPackageName()));

        clickURL = GapiConfig.getInstance().getOffersUrl();
        
        webView = (WebView)findViewById(getResources().getIdentifier("offersWebView", "id", getPackageName()));
        webView.setWebViewClient(new DalrinorWebViewClient());

        webView.loadUrl(clickURL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GapiConfig.getInstance();
        finish();
    }
    
    private class DalrinorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
