/*
 * Lazily created singleton that holds the Google Analytics tracker instance and forwards start,
 * event, page-view, dispatch and stop calls to it.
 */
package com.dalrinor.gapi.analyticalmanager;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleAnalyticalManager {

	public static GoogleAnalyticalManager analyticalManagerObject = null;
	GoogleAnalyticsTracker tracker;
	private GoogleAnalyticalManager() {
		tracker = GoogleAnalyticsTracker.getInstance();
	}

	public static GoogleAnalyticalManager getInstance() {
		if(analyticalManagerObject==null ){
			analyticalManagerObject = new GoogleAnalyticalManager();
		}
		return analyticalManagerObject;
	}

	/**
	 * One of the two start methods must run before any tracking call; this one passes no dispatch
	 * interval, while the other passes one so the tracker sends hits on its own schedule.
	 */
	public void startTrackerManually(String apllicationId, Context context){
		tracker.start(apllicationId, context);
	}
	
	public void startTrackerInDispatchMode(String apllicationId,int dispatchInterval,Context context){
		tracker.start(apllicationId,dispatchInterval, context);
	}
	
	public void trackEvent(String category, String action,String label, int value ){
		tracker.trackEvent(category, action, label, value);
	}
	public void trackPageView(String pageActivity){
		tracker.trackPageView(pageActivity);
	}
	public void dispatch(){
		tracker.dispatch();
	}
	
	/**
	 * The context argument is not used; the tracker is stopped whichever context is passed.
	 */
	public void stopTracker(Context context){
		tracker.stop();
	}
}
