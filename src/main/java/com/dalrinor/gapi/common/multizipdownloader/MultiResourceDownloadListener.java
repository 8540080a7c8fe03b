/*
 * Callbacks that MultiResourceDownloader uses to report a batch: its start, each item's success or
 * failure, overall percentage progress, and final failed and successful counts.
 */
package com.dalrinor.gapi.common.multizipdownloader;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreModel;

public interface MultiResourceDownloadListener {

	public void onDownloadingStart();
	public void onSuccess(IStoreModel stm);
	public void onFail(IStoreModel stm, Constants.StatusType errorType, String errorDesc);
	public void onTotalProgress(int percentageComplete);
	public void onDownloadingFinished(int failedCount, int successCount);

}
