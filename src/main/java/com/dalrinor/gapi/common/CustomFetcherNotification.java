/*
 * Adapts WebFetcher callbacks into the simpler CustomAttributesInterface outcome callbacks.
 * onSuccess reads the whole response body, upper-cases it, parses it as a JSON object and routes
 * on its STATUS field. Cancel and fetch errors are passed straight on to the listener. Every
 * listener call is skipped when the listener is null.
 */
package com.dalrinor.gapi.common;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFetcherNotification implements WebFetcherInterface 
{
    private CustomAttributesInterface notification=null;

    public CustomFetcherNotification(CustomAttributesInterface notification)
    {
        this.notification = notification;
    }

    public void onCancel(WebFetcher currWebFetcher) 
    {
        if(notification!=null)
            notification.onCancel();
        GapiLog.i("custom", "onCancel of custom");
    }
    public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) 
    {
        // The error type and description are dropped; the listener always gets an empty string
        // here.
        if(notification!=null)
            notification.onNetworkFailure("");
        GapiLog.i("custom", "onError of custom");
    }
    
    /**
     * Any failure reading the preferred key falls back to the second key; if that key is missing
     * too, its JSONException reaches onSuccess, which then reports onFailure("").
     */
    private String getValueFromJSON(JSONObject jsonObject, String preferedKey, String dummyKey) throws JSONException
    {
    	String msg = null;
    	try
    	{
    		msg = jsonObject.getString(preferedKey);
    	}
    	catch(Exception e)
    	{
    		msg = jsonObject.getString(dummyKey);
    	}
    	return msg;
    }
    
    public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) 
    {
    	String status = "";
    	String message = "";
    	
    	try
    	{	
	    	if (inputStream != null)
	        {
	    		Writer writer = new StringWriter();

	    	    // Drains the stream in 1024-char chunks, decoded as UTF-8, into one string.
	    	    char[] buffer = new char[1024];
	    	    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	    	    int n;
	    	    try {
	    	        while ((n = reader.read(buffer)) != -1) {
	    	            writer.write(buffer, 0, n);
	    	        }
	    	    } finally {
	    	        reader.close();
	    	    }
	    	    
	        	inputStream.close();
	            String responseString = writer.toString();
	            if(responseString!=null && !responseString.equals(""))
	            {
	            	// Upper-casing the whole text makes keys and values case-insensitive, which is
	            	// why the lookups use upper-case keys, and the message handed to the listener
	            	// is upper-case too; for example {"status":"ok","msg":"saved"} becomes
	            	// {"STATUS":"OK","MSG":"SAVED"} and ends in onSuccess("SAVED").
	            	responseString = responseString.toUpperCase();
	            	JSONObject jsonObject = new JSONObject(responseString);
	            	GapiLog.i("custom", "onSuccess = " + jsonObject.toString());
	            	if(jsonObject!=null)
	            	{
	            		// json tags: STATUS, and MSG or MESSAGE
	            		status = jsonObject.getString("STATUS");
	            		message =getValueFromJSON(jsonObject, "MSG", "MESSAGE");
	            	}
	            	// Only OK or 1 counts as success; STATUS "0" with MESSAGE "DENIED" calls
	            	// onFailure("DENIED").
	            	if("OK".equalsIgnoreCase(status)||"1".equalsIgnoreCase(status))
	            	{
	            		if(notification!=null)
		    		    	notification.onSuccess(message);	
	            	}
	            	else
	            	{
	            		if(notification!=null)
		    		    	notification.onFailure(message);	
	            	}
	            }
	            else
	            {
	            	// An empty body reports failure with the still-empty message.
	            	if(notification!=null)
	            		notification.onFailure(message);
	            }
	        }
	    	else
	    	{
	    		if(notification!=null)
	    			notification.onFailure("Inputstream is null");
	    	}
    	}
    	catch (Exception e)
    	{
    		// Any read or parse error, including malformed JSON or a missing STATUS key, ends here
    		// in onFailure with an empty message.
    		GapiLog.e(this.getClass().getName(), e);
    		if(notification!=null)
    			notification.onFailure("");
    	}
    }
}
