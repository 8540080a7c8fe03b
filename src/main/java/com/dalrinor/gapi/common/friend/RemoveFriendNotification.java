/*
 * Handles the reply to a request to remove a friend and reports the result to a
 * RemoveFriendNotificationListener. onSuccess reads the whole response stream as UTF-8 text and
 * parses it as JSON. A "status" of "OK" (any case) leads to onSuccess with the username taken from
 * "message". Any other status leads to onFailure with that message. Cancellation and fetch errors
 * are passed straight on, and onError always reports the fixed text "No network connection"
 * whatever errorType says.
 */
package com.dalrinor.gapi.common.friend;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class RemoveFriendNotification implements WebFetcherInterface {
	
	RemoveFriendNotificationListener notification = null;
	
	public RemoveFriendNotification(RemoveFriendNotificationListener userNotifier) {
		notification = userNotifier;
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		notification.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
		notification.onNetworkFailure("No network connection");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
    	Reader reader = null;
        Writer writer = null;
    	// Created before the branches so that both status paths can fill in the username before
    	// handing it to the listener.
    	FriendConfig friendConfig = new FriendConfig();
    	try {
	    	// A null stream is reported with a null config and the method returns before reading;
	    	// writer is still null, so the finally block does nothing.
	    	if (inputStream == null) {
				if(notification != null)
					notification.onFailure(null, "Inputstream is null");
				return;
			}
	        writer = new StringWriter();
	        // Copies the stream in chunks of up to 1024 chars until read returns -1 at end of
	        // stream.
	        char[] buffer = new char[1024];
	        reader = new BufferedReader(
	                new InputStreamReader(inputStream, "UTF-8"));
	        int n;
	        while ((n = reader.read(buffer)) != -1) {
	            writer.write(buffer, 0, n);
	        }
	        inputStream.close();
	        String responseStatus = writer.toString();
	        JSONObject requestStatus = new JSONObject(responseStatus);
	        String success = requestStatus.getString("status");
	        if("OK".equalsIgnoreCase(success)){
	        	responseStatus = requestStatus.getString("message");
	        	// the removed friend's name precedes the fixed suffix of the server message
	        	String username = responseStatus.substring(0,responseStatus.indexOf(" successfully removed"));
	        	friendConfig.setUsername(username);
	        	if(notification != null)
	        	notification.onSuccess(friendConfig);
	        }else{
	        	responseStatus = requestStatus.getString("message");
	        	// For a not-found reply the name is the text before " is not found in "; any other
	        	// message leaves the name unset and is passed on as is.
	        	int nameEnd = responseStatus.indexOf(" is not found in ");
	        	// Example: "bob is not found in list" gives nameEnd 3 and username "bob".
	        	String username = nameEnd >= 0 ? responseStatus.substring(0,nameEnd) : null;
	        	
	        	friendConfig.setUsername(username);
	        	if(notification != null)
	        		notification.onFailure(friendConfig, responseStatus);
	        }
        }catch(Exception exception){
        	// Catches a missing "status" or "message" key, malformed JSON and read failures. All
        	// of them are reported with a null config and logged.
        	if(notification != null)
        		notification.onFailure(null, "ERROR in JSON parsing");
            GapiLog.e(RemoveFriendNotification.class.getName(), exception);
        } finally {
            if (writer != null) {
                try {
                    // StringWriter.close has no effect, but it declares IOException. A failure
                    // here would cause a second onFailure call after the one from the try block.
                    writer.close();
                } catch (IOException e) {
                    if(notification != null)
                    	notification.onFailure(null, "Error in closing Writer");
                    GapiLog.e(RemoveFriendNotification.class.getName(), e);
                }
            }
        }
    }

}
