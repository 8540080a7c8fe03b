/*
 * Callbacks for when a tank is loaded and when its resource downloads finish.
 */
package com.zaldano.dreamfishseasons.common;

public interface TankResourcesDownloadListener {
	
	public void tankLoaded() ;
	
	public void onTankResourcesDownloadDone();

 
}
