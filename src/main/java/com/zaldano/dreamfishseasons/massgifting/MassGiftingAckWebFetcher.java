/*
 * Handles the server's reply to the ack POST. Cancel and error only log. On success it reads the
 * whole stream, parses it as JSON, collects each key under "detail" whose value is "used"
 * (ignoring case), and passes those ids to the handler, which sets their acked flags. Any
 * exception is logged and leaves every flag unchanged.
 */
package com.zaldano.dreamfishseasons.massgifting;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MassGiftingAckWebFetcher implements WebFetcherInterface {

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

		GapiLog.i("Mass Gifting Ack", "onCancel is called = ");
	}

	@Override
	public void onError(WebFetcher currWebFetcher,
			Constants.StatusType errorType, String errorDesc) {
		
		GapiLog.i("Mass Gifting Ack","onError is called = ");
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		

		try {
			GapiLog.i("Mass Gifting Ack","onSuccess is called");
			if(inputStream == null)
			{
				GapiLog.e("MassGiftingAckWebFetcher:onSuccess", "inputStream null");
				return;
			}
			BufferedInputStream bis;
			bis = new BufferedInputStream(inputStream);
			if(bis != null)
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n=0;
				try {
					// Reads in 1024-byte chunks until read returns -1; the finally block closes
					// the stream even when a read throws.
					while((n = bis.read(buf, 0, buf.length))>-1)
						byteStream.write(buf,0,n);
				} finally {
					bis.close();
				}
				byte[] responseData = byteStream.toByteArray();
				byteStream.close();
				// The bytes are decoded with the platform default charset.
				JSONObject jObj = new JSONObject(new String(responseData));
				// Expects an object such as {"detail":{"id1":"used"}}. A missing "detail" throws a
				// JSONException, which is caught below, so no acked flags change.
				JSONObject details = jObj.getJSONObject("detail");
				ArrayList<String> usedItems = new ArrayList<String>();
				Iterator<?> iterator = details.keys();
				  while( iterator.hasNext() ){
				    String key = (String)iterator.next();
				    // Ids with any other value stay unacked and are sent again by the next ack
				    // request.
				    if(details.getString(key).equalsIgnoreCase("used"))
				    	usedItems.add(key);
				    
				  }
				MassGiftRewardItemshandler.getInstance().setAckAttributeOfAllUnackedGifts(usedItems);
			}
			
			}
		catch (Exception e) {
			GapiLog.e("Mass Gifting Ack",e);
		}
	}

}
