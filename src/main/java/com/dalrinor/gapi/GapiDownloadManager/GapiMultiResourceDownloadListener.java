package com.dalrinor.gapi.GapiDownloadManager;

import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreModel;

import java.util.ArrayList;

/**
 * Application should implement this listener to receive updates about the status of the Resource Download. 
 *
 */
public interface GapiMultiResourceDownloadListener 
{
  /**
   * The download request has started fetching the resources from the server. Use this information as required by the application.
   */
  public void onDownloadingStart();
  /**
   * The download request was successful.
   * @param item  StoreItemModel for which the resource was downloaded.  
   */
  public void onSuccess( IStoreModel item);
  
  /**
   * The total progress of the download request. Please note the download may consist of more than one resources.
   * @param totalProgress
   */
  public void onTotalProgress( int totalProgress);
  
  /**
   * The final notification sent when all downloads have completed.
   */
  public void onFinish( int SuccessCount, int FailCount, ArrayList<ResourceDownloadRequest> failedDownloadRequests);
  
  /**
   * The download request had failed.
   * @param item        StoreItemModel for which the resource was downloaded.  
   * @param statusType  Status type of the current request.
   * @param description Descriptive information of the failure.
   */
  public void onFail( IStoreModel item, Constants.StatusType statusType, String description);
}
