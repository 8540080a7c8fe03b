package com.dalrinor.gapi.common.iconloader;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webdownloader.WebDownloadListener;
import com.dalrinor.gapi.common.webdownloader.WebDownloader;

/**
 * This class is used to receive notifications related to Download completion/failure/started by extending {@link WebDownloadListener} 
 *
 */
public class IconListener extends WebDownloadListener{

	/**
	 * Called by WebDownloader when download request has started
	 */
	@Override
	public void downloadStarted() {
		
	}

	/**
	 * Called by WebDownloader when download request has completed successfully 
	 * @param currDownloader: the instance of WebDownloader
	 * @param fileSavePath: the location where the downloaded file is placed
	 * @param fileNameWithType: the name of the file 
	 */
	@Override
	public void onDownloadCompleted(WebDownloader currDownloader,String fileSavePath, String fileNameWithType) {
		
	}

	/**
	 * Called by WebDownloader when download request has failed
	 * @param currDownloader: the instance of WebDownloader
	 * @param errorType: the kind of error that has occurred
	 * @param errorDesc: the description of the error that has occurred
	 */
	@Override
	public void onDownloadFailed(WebDownloader currDownloader,Constants.StatusType errorType, String errorDesc) {
		
	}

}
