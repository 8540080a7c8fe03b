package com.dalrinor.gapi.GapiDownloadManager;

import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

/**
 * Callback methods for the assets to be downloaded.
 */
public interface GapiResourceDownloaderInterface extends WebFetcherInterface 
{
  /**
   * Called from onPreExecute, before the fetch starts.
   */
  public void onStart();

  public void onProgress( int percentageComplete );
}
