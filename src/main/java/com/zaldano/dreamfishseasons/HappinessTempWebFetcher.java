package com.zaldano.dreamfishseasons;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Handles the response to a temperature request: it reads the whole body, parses it as JSON and,
 * when "status" is OK in any letter case, passes the integer "temperature" to the main activity.
 * An error status, cancellation and network errors are only logged.
 */
public class HappinessTempWebFetcher implements WebFetcherInterface{

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		GapiLog.i("AcceptInvitationWebFetcher", "onSuccess");
		
		if (inputStream == null) {
			GapiLog.e("AcceptInvitationWebFetcher:onSuccess", "inputStream is null");
			return;
		}

		BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
		
		if (bufferedStream == null) {
			return;
		}
		
		try {			
	         // Read the stream in a byte array
	         ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	         // read asks for one byte at a time, so it returns 1 or -1 and the loop stops only at
	         // end of stream.
	         byte[] buffer = new byte[2]; 
	        int len = 0; 
	        	//read this buffer of the bufferedStream to baos byte array output stream
	        while((len = bufferedStream.read(buffer, 0 , 1)) > -1) 
	        { 
	            baos.write(buffer,0,len); 
	        } 
	
	        byte[] postResult = baos.toByteArray();
			baos.close();
			bufferedStream.close();
			
			JSONObject jObject = new JSONObject(new String(postResult));
	        
			String status = jObject.getString("status");
			if (status.equalsIgnoreCase("OK")) {
				// getInt throws if the key is missing or not numeric; the catch below logs it and
				// the activity is left unchanged.
				int temperature = jObject.getInt("temperature");
				TapFishActivity.getActivity().setRoomTemperature(temperature);
				return;
			}
			if (status.equalsIgnoreCase("Error")) {
				GapiLog.i("AcceptInvitationWebFetcher:onSuccess", "Error");
			}			
        } catch (Exception e) { 
    		GapiLog.e("AcceptInvitationWebFetcher:onSuccess", e);
        } finally {
        	// Runs on every path, including the early return after a successful update.
        	try {
        		bufferedStream.close();
        	} catch (Exception e) {
        		GapiLog.e("AcceptInvitationWebFetcher:onSuccess", e);
        	}
        }
         
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		GapiLog.e("AcceptInvitationWebFetcher", "onCancel");
	}

	@Override
	public void onError(WebFetcher currWebFetcher,
			Constants.StatusType currErrorType, String errorDesc) {
		GapiLog.e("AcceptInvitationWebFetcher", "onError");
	}

}
