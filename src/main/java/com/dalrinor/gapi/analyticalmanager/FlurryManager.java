/*
 * Process-wide wrapper around the static FlurryAgent API: the first getInstance call starts a
 * Flurry session, and the other methods forward events, page views, errors, session settings and
 * session end to the agent.
 */
package com.dalrinor.gapi.analyticalmanager;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryManager {

	public static FlurryManager flurryManagerObject = null;

	private FlurryManager(String AplicationID,Context context) {
		FlurryAgent.onStartSession(context, AplicationID);
	}

	/**
	 * Only the first call's application id and context are used and later arguments are ignored;
	 * endSession does not reset the instance, so calling getInstance again afterwards starts no
	 * new session.
	 */
	public static FlurryManager getInstance(String AplicationID,Context context) {
		if(flurryManagerObject==null ){
			flurryManagerObject = new FlurryManager(AplicationID,context);
		}
		return flurryManagerObject;
	}

	public void startEvent(String eventId,Map<String, String> parameters){
		FlurryAgent.onEvent(eventId, parameters);
	}

	public void  pageView(){
		FlurryAgent.onPageView();
	}
	
	public void endSession(Context context){
		FlurryAgent.onEndSession(context);
	}
	
	public void continueSession(long milliseconds){
		FlurryAgent.setContinueSessionMillis(milliseconds);
	}
	
	public void onError(String errorId, String message, String errorClass){
		FlurryAgent.onError(errorId, message, errorClass);
	}
	public void disableFlurryAgent(){
		FlurryAgent.setLogEnabled(false);
	}
}
