package com.dalrinor.gapi.common.multiiconloader;

/**
 * Callbacks for a batch of icon downloads, one for overall success and one for failure.
 */
public interface MultiIconLoaderListener 
{	
	
	/**
	 * This method will get called when multiple icon downloading will get completed. 
	 */
	public void onSuccess();
	
	/**
	 * This method will get called when multiple icon downloading will get failed. 
	 */
	public void onFailure();
}
