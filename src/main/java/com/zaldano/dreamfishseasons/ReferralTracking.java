/*
 * Receives a broadcast intent and pulls out the part of its URI form that starts at "referrer=".
 * It URL-decodes that text repeatedly and splits it into key/value pairs. The parsed result is
 * only logged and is not kept or passed on.
 */
package com.zaldano.dreamfishseasons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalrinor.gapi.common.logger.GapiLog;

import org.json.JSONObject;

public class ReferralTracking extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GapiLog.i("GameviewReferralTracker", "Traversing GameviewReferralTracker Broadcast Receiver intent's info.......");
		try 
		{
			// toURI turns the intent, extras included, into one string, and the referrer sits
			// inside it ending with ";end".
			String referrer = intent.toURI();
			if(referrer != null && referrer.length() > 0)
			{
				GapiLog.i("GameviewReferralTracker", "URI: " + referrer);
				int index = referrer.indexOf("referrer=");
				if(index > -1)
				{
					referrer = referrer.substring(index, referrer.length());
					referrer = Uri.decode(referrer);
					// The referrer may be encoded several times; decode at most five more times
					for (int i = 0; ( referrer.contains("%") || referrer.contains("+")) && i < 5;) 
					{						
						referrer = Uri.decode(referrer);						
						i++;
					}	
					if(referrer != null)
					{
						GapiLog.i("GameviewReferralTracker", "referrer: " + referrer);
						// Example: "referrer=a=1&b=2;end" becomes "a=1&b=2" once both markers are
						// removed.
						String result = referrer.replace("referrer=", "");
						result = result.replace(";end", "");
						if(result != null)
						{
							JSONObject resultObj = parseString(result);
							if(resultObj != null) {
								GapiLog.i("GameviewReferralTracker", "result " + result);
							}							
						}
					}
				}	
				else
				{
					GapiLog.i("GameviewReferralTracker", "No Referral URL.");
				}
			}	
		} 
		catch (Exception e) 
		{
			GapiLog.e("GameviewReferralTracker", e);
			GapiLog.e(getClass().getName(),e);
		}
	}	

	/**
	 * Splits the text on "&" and then on "=", keeping only pieces that have both a key and a
	 * value. For example, "a=1&b&c=2=3" yields {a:1, c:2}. A repeated key keeps its last value.
	 */
	public static JSONObject parseString(String query) 
	{
		JSONObject json = new JSONObject();
		StringBuffer pair = null;
		try 
		{
			String[] secondSubString = query.split("&");
			String[] values = null;
			for (int i=0; i<secondSubString.length; i++) 
			{
				values = secondSubString[i].split("=");
				if(values.length >= 2) 
				{
					pair = new StringBuffer(values[0]);
					pair.append("=");
					pair.append(values[1]);
					json.put(values[0],values[1]);
					GapiLog.i("result",pair.toString());
				}
			}
		} 
		catch (Exception e) 
		{
			GapiLog.e("parseString(ReferralTracking)", e);
			GapiLog.e(ReferralTracking.class.getSimpleName(),e);
		}
		return json;
	}	
}
