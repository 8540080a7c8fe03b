package com.dalrinor.gapi.common.webdownloader;

import com.dalrinor.gapi.common.util.Constants;

/**
 * Only the failure and completion callbacks must be implemented; the others do nothing by default.
 * onDownloadFailed may receive a null downloader when the URL cannot be parsed, and a null status
 * from startDownloadingThread. A timeout arrives as a failure, never as downloadCanceled.
 */
public abstract class WebDownloadListener  {
	
	/**
	* This method is called when download is on progress.
	*
	* @param downloadedPercentage represents the progress of download in terms of a percentage value.
	*/
	public void downloadProgress(int downloadedPercentage){
		
	};
	
	/**
	* This method is called when download is started.
	*
	*/
	public void downloadStarted(){
		
	};
	
	/**
	* This method is called when there is some exception while downloading the file or download method could not be launched.
	*
	* @param webDownloader shows back the reference of webDownloader object.
	*
	* @param statusType If there is an exception, it holds the statuscode related to exception.
	*
	* @param exceptionString string representation of exception that will help you find out the cause of exception(if any).
	* 
	*/
	public abstract void onDownloadFailed(WebDownloader webDownloader, Constants.StatusType statusType, String exceptionString);
	
	
	/**
	* This method is called when download completes successfully.
	*
	* @param webDownloader shows back the reference of webDownloader object.
	*
	* @param downloadPath Path where the file is saved.
	*
	* @param fileName File name of downloaded file.
	* 
	*/
	public abstract void onDownloadCompleted(WebDownloader webDownloader, String downloadPath, String fileName);
	
	
	/**
	* This method is called when download is canceled.
	*
	*/
	public void downloadCanceled(){
		
	};
	
	
}
