/*
 * Adapts WebFetcher callbacks to a GameOffersListener. A cancel or an error becomes onFailure, and
 * a success becomes onSuccess without reading the response stream. onNetworkFailure is not called
 * from here, and with a null listener every callback does nothing.
 */
package com.dalrinor.gapi.gameoffers;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.InputStream;

public class GameOffersWebFetcherListener implements WebFetcherInterface {
    
    private GameOffersListener listener = null;
    
    public GameOffersWebFetcherListener(GameOffersListener offersCompletionListener) {
        this.listener = offersCompletionListener; 
    }

    @Override  
    public void onCancel(WebFetcher currWebFetcher) {
        if(listener != null)
            listener.onFailure();
    }

    @Override
    public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
        if(listener != null)
            listener.onFailure();
    }

    @Override
    public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
        if(listener != null)
            listener.onSuccess();
    }
    
}
