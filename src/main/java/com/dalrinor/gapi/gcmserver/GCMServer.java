/*
 * Creates a request object for the url and callback, then starts an asynchronous GET carrying the
 * device and game fields.
 */
package com.dalrinor.gapi.gcmserver;

public class GCMServer {
	public void callService(GCMServerCallback callBack,String url,String udid,String gameCode,String language, String gameVersion,String vstat){
		HttpConnectCallGCMServer restore = new HttpConnectCallGCMServer(callBack,url);
		restore.performAction(udid, gameCode, language, gameVersion,vstat);
	}

}
