/*
 * Receives the completion callbacks of a photo-upload request and turns them into local effects
 * and a notification. A response is read as JSON. When its status is OK, the returned photoId and
 * url are stored as a competition record, the held screenshot is saved to the device, an analytics
 * event is logged and the post listener's onSuccess runs; any other status is routed through
 * onError. Cancel, error and every non-null response set the device preference flag
 * fb_server_upload_photo_call to false. The screenshot must be set before the response arrives,
 * because onSuccess saves whichever bitmap is held at that moment.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;

import java.io.InputStream;

import org.json.JSONObject;

public class UploadPhotoListener implements WebFetcherInterface {

	/**
	 * Optional receiver of the outcome; each callback checks it for null, so leaving it unset only
	 * suppresses the notifications.
	 */
	private IUploadPhotoPostNotificationListner mPostListner;
	
	/**
	 * Bitmap written to disk after a successful upload; set it through setCurrentScreenshot before
	 * the request completes.
	 */
	private Bitmap currentScreenshot;

	public void onSuccess(WebFetcher currWebFetcher, InputStream serverResponse) {
		
		if (serverResponse!=null) {
			
			try{
				
				//get the inputStream in string 
				String response=TapFishUtil.inputStreamToString(serverResponse);
				
				Log.v("Tag", "Testing response of uploadPhoto "+response);
				
				JSONObject jsonObject=new JSONObject(response);
				// getString throws when the key is absent, which sends a malformed reply to the
				// catch block and so to onFailure.
				String status=jsonObject.getString("status");
				
				//if status is OK then store the uploaded photo, otherwise report the server's error message
				if ("OK".equalsIgnoreCase(status)) {
					
					JSONObject photoData=jsonObject.getJSONObject("output");
					
					String url=photoData.getString("url");
					
					int photoId=photoData.getInt("photoId");
					
					//insert or update record in database
					FbCompetitionRecord dataRecord=new FbCompetitionRecord(photoId, url);
					// The record pairs the server-assigned photoId with the url, so a later reply
					// carrying the same photoId goes through the same insert-or-update call.
					FbCompetitionController.getInstance().insertOrUpdateRecordInDB(dataRecord);
					
					//save bitmap on device
					TapFishUtil.saveBitmap(TapFishConstant.FB_SCREENSHOTS_LOCATIONS, FbCompetitionController.getInstance().generateScreenshotFileName(), currentScreenshot);
					
					//flurry code
					String eventId = "" + FbCompetitionController.getInstance().getEventId();
					String eventName = FbCompetitionController.getInstance().getEventName();
					FlurryHandler.logFlurryf6PostScreenshot( eventId, eventName );
					
					if (mPostListner != null) {
						
						mPostListner.onSuccess();
					}
					
				}else {
					
					// A non-OK reply without a message key throws here and ends in the catch block
					// instead of onError.
					String errorString=jsonObject.getString("message");
					
					// onError clears the flag and reports failure, and the finally block below
					// then writes the same false value a second time.
					onError(currWebFetcher, Constants.StatusType.kGAResponseFailure, errorString);
					
				}
			} catch (Exception e) {
				
				// Exceptions from parsing, storing or saving end here. The listener is told of
				// the failure on this path.
				Log.v("Tag", "Testing response of photoUpload exception caught");
				
				if (mPostListner != null) {
					
					mPostListner.onFailure();
				}
				
			}finally{
				
				// Runs for success, server error and exception alike, so the in-progress flag is
				// cleared whatever happened while processing a non-null response.
				SharedPreferences devicePref = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor deviceEditor = devicePref.edit();
				deviceEditor.putBoolean("fb_server_upload_photo_call", false);
				deviceEditor.commit();
	        
			}
		}
		
	}

	public void onCancel(WebFetcher currWebFetcher) {
		
		
		Log.v("Tag", "Testing response of photoUpload onCancel");
		
		SharedPreferences devicePref = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor deviceEditor = devicePref.edit();
		deviceEditor.putBoolean("fb_server_upload_photo_call", false);
		deviceEditor.commit();
	
		if (mPostListner != null) {
			
			mPostListner.onFailure();
		}
		
	}

	public void onError(WebFetcher currWebFetcher, Constants.StatusType eType, String errDesc) {
		
		// errDesc may be null, so a fixed text replaces it before logging.
		Log.v("Tag", "Testing response of photoUpload onError: " + (errDesc == null ? "null error description" : errDesc) );
		
		SharedPreferences devicePref = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor deviceEditor = devicePref.edit();
		deviceEditor.putBoolean("fb_server_upload_photo_call", false);
		deviceEditor.commit();
		
		if (mPostListner != null) {
			
			mPostListner.onFailure();
		}
		
		
	}

	public void setPostListner( IUploadPhotoPostNotificationListner mPostListner ) {
		this.mPostListner = mPostListner;
	}

	public IUploadPhotoPostNotificationListner getPostListner() {
		return mPostListner;
	}

	public void setCurrentScreenshot(Bitmap currentScreenshot) {
		this.currentScreenshot = currentScreenshot;
	}
	
	public Bitmap getCurrentScreenshot() {
		return currentScreenshot;
	}
}
