/*
 * Holds a retry count that starts at zero and is built from a list of failing download requests.
 */
package com.dalrinor.gapi.GapiDownloadManager;

import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;

import java.util.ArrayList;

public class DownloadRetryManager
{
  private int m_retryCount                                    = 0;

  //Currently not implementing retries.
  DownloadRetryManager( ArrayList<ResourceDownloadRequest> failingDownloads)
  {
  }
}
