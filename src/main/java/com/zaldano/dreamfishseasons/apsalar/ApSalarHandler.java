/*
 * Wraps the Apsalar analytics SDK behind static methods that share process-wide flags. The
 * apSalarEnabled flag gates every SDK call, while isQA only decides whether each call is also
 * appended to a private log file. startApSalar is the only method that sets isQA and picks the QA
 * or production credentials, so it should run before any event is logged. sessionStarted stops
 * repeated starts until stopApSalar clears it.
 */
package com.zaldano.dreamfishseasons.apsalar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApSalarHandler {
	/**
	 * Read by every method before calling the SDK; when false, sessions and events are skipped but
	 * sessionStarted still changes.
	 */
	private static boolean apSalarEnabled = true;
	private static boolean isQA = false;
	private static String APSALARLOG_FILE = "apsalarLogsTest.txt";
	private static boolean sessionStarted = false;
	
	public static void enableApSalar(boolean apsalarEnabled)
	{
		ApSalarHandler.apSalarEnabled = apsalarEnabled;
	}
	
	public static void startApSalar(Context context, boolean qa)
	{
		// Set on every call, even when a session is already running, so a later call can switch
		// file logging on or off.
		isQA = qa;
		
		if(!sessionStarted)
		{
			String APSALAR_APP_KEY = "YOUR_APSALAR_PROD_APP_ID";
			String APSALAR_APP_SECRET = "YOUR_APSALAR_PROD_SECRET";
			
			if(qa)
			{
				APSALAR_APP_KEY = "YOUR_APSALAR_QA_APP_ID";
				APSALAR_APP_SECRET = "YOUR_APSALAR_QA_SECRET";
			}
			if(apSalarEnabled)
			{
				// The context must be an Activity or this cast throws ClassCastException.
				Apsalar.startSession((Activity)context, APSALAR_APP_KEY, APSALAR_APP_SECRET);
				logApsalarCalls("Start: Apsalar session with contex = "+ context);
			}
			// Set even when the SDK is disabled, so enabling it later does not start a session
			// until stopApSalar runs.
			sessionStarted = true;
		}
	}
	
	public static void stopApSalar(Context context)
	{
		if(apSalarEnabled)
		{
			Apsalar.endSession();
			logApsalarCalls("Stop: Apsalar session with contex = "+ context);
		}
		sessionStarted = false;
	}
	

	public static void logApSalarEvent(String eventName)
	{
		if(apSalarEnabled)
		{
			Apsalar.event(eventName);
			logApsalarCalls("Log: Apsalar event = "+ eventName);
		}
	}
	
	public static void logApSalarEvent(String eventName, HashMap<String,String> params) 
	{
		if(apSalarEnabled)
		{
			// Each map entry becomes a string field of the JSON payload; params must not be null.
			JSONObject args = new JSONObject();
			try {
				for(String key : params.keySet())
				{
					args.put(key, params.get(key));
				}
				Apsalar.eventJSON(eventName, args);
				logApsalarCalls("Log: Apsalar event = "+ eventName, params);
			} 
			catch (JSONException e) 
			{
				Log.e("Apsalar SDK", "event: error building args");
			}
		}
	}
	
	/**
	 * Appends only when isQA is true; values are joined with ", " and keys are left out, so {a=1,
	 * b=2} gives a line such as "Params: 1, 2", in HashMap iteration order.
	 */
	public static void logApsalarCalls(String desc, HashMap<String,String> paramsMap)
	{
		if(isQA)
		{
			try 
			{
				String params = "";
				if(paramsMap != null)
				{
					for(String key : paramsMap.keySet())
					{
						params = params +(paramsMap.get(key))+", ";
					}
					// drop the trailing separator
					if(params.length() >= 2)
					{
						params = params.substring(0, params.length()-2);
					}
				}
				// MODE_APPEND keeps earlier entries, so the file grows with every logged call.
				FileOutputStream op = BaseActivity.getContext().openFileOutput(APSALARLOG_FILE, Context.MODE_APPEND);
				String log = "Event: "+desc;
				if(paramsMap != null)
				{
					log += "\n\tParams: "+params;
				}
				op.write((log + "\n").getBytes());
				op.close();
			}
			catch(Exception e)
			{
				// Any I/O or context failure is logged and dropped, so analytics calls never fail
				// because of file logging.
				GapiLog.e("GapiLog(Log Apsalar Calls)", e);
			}
		}
	}
	
	public static void logApsalarCalls(String desc)
	{
		logApsalarCalls(desc, null);
	}
}
