package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FacebookCredentials;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * FacebookHandler class contains APIs for logging into
 * facebook account, posting message on wall, and storing
 * obtained credentials(e.g. facebook id, facebook name)
 * by using facebook sdk.
 */
public class FacebookHandler {
	// Facebook related variables and permissions required for facebook
	private static String APP_ID = "YOUR_FB_APP_ID";
	private static Facebook mFacebook = null;
	private static final String[] PERMISSIONS = new String[] {
		"publish_stream", "read_stream",
		"photo_upload", "user_photos" };

	// Facebook credentials e.g name , id to be stored for current user
	private FacebookCredentials fbCredentials=null;
	private static FacebookHandler instance;

	/* single instance of FacebookHandler to perform operations on it */
	public static FacebookHandler getInstance() {
		if (instance == null)
			instance = new FacebookHandler();
		return instance;
	}

	// restrict user from creating multiple objects for it
	private FacebookHandler() {
		String fbAppId = "YOUR_DEFAULT_FB_APP_ID";
		// The app id comes from the "fbAppId" custom attribute of the config response when
		// present; otherwise the default string is used.
		if((GapiConfig.getInstance().responseObject!=null)&&(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbAppId")!=null))
			fbAppId = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbAppId");
		if(fbAppId!=null)
			APP_ID = fbAppId;
		// Runs on every construction, so it replaces any shared instance that getFacebookInstance
		// created earlier.
		setFacebookInstance(new Facebook(APP_ID));
		// Loads the stored session into the new instance, which can let isSessionValid hold
		// without a fresh login.
		SessionStore.restore(getFacebookInstance(),BaseActivity.getContext());
	}

	/* method start facebook login window */
	public void authenticateLogin(final Facebook.DialogListener listner) {
        // Returns before login starts; the listener is the only signal of the outcome.
        Thread thread = new Thread(new Runnable(){
           public void run() {
        	   getFacebookInstance().authorize((Activity)BaseActivity.getContext(), PERMISSIONS, -1, listner);
           }});

           thread.start();
	}

	/**
	 * facebook API to post message on wall
	 * @param _imgUrl - url from which facebook image is to be posted on wall
	 * @param dismissCallback - called once posting has finished or was skipped
	 */
	public void postMessageOnWall(String _imgUrl,final Callable<Void> dismissCallback) {
		// Every path below calls dismissCallback exactly once when it is non-null: a null url, an
		// invalid session, and each of the four dialog outcomes. Exceptions it throws are logged
		// and never rethrown.
		final Facebook fb = getFacebookInstance();
		final String imgUrl = _imgUrl;

		if(imgUrl == null){
			if(dismissCallback != null){
				try {
					dismissCallback.call();
				} catch (Exception e) {
					GapiLog.e(getClass().getName(), e);
				}
			}
			return;
		}

		if (fb.isSessionValid()) {
			Bundle params = new Bundle();
			// The attachment is a JSON string whose name is the localized "post_fb_message" text
			// and whose href is the image url.
			String attachStr = "{\"name\":\""+GapiConfig.getInstance().getMsgById("post_fb_message")+"\",\"href\":\""+imgUrl+"\"}";
			params.putString("attachment", attachStr);
			fb.dialog((Activity)BaseActivity.getContext(), "stream.publish", params,
					new Facebook.DialogListener() {

				@Override
				public void onFacebookError(FacebookError e) {
					if(dismissCallback!=null){
						try {
							dismissCallback.call();
						} catch (Exception e1) {
							GapiLog.e(getClass().getName(), e1);
						}
					}
				}

				@Override
				public void onError(DialogError e) {
					if(dismissCallback!=null){
						try {
							dismissCallback.call();
						} catch (Exception e1) {
							GapiLog.e(getClass().getName(), e1);
						}
					}
				}

				@Override
				public void onComplete(Bundle values) {
					String postId = values.getString("post_id");

					// Only a returned post_id counts as a real post and is reported to Flurry with
					// the current competition event id and name.
					if(postId != null){
						String eventId = FbCompetitionController.getInstance().getEventId() + "";
						String eventName = FbCompetitionController.getInstance().getEventName();
						FlurryHandler.logFlurryf6PostonFB( eventId,eventName);
					}else{
						Log.i("Facebook", "No wall post made");
					}

					if(dismissCallback!=null){
						try {
							dismissCallback.call();
						} catch (Exception e1) {
							GapiLog.e(getClass().getName(), e1);
						}
					}
				}

				@Override
				public void onCancel() {
					if(dismissCallback!=null){
						try {
							dismissCallback.call();
						} catch (Exception e1) {
							GapiLog.e(getClass().getName(), e1);
						}
					}
				}
			});
		}else{
			if(dismissCallback!=null){
				try {
					dismissCallback.call();
				} catch (Exception e) {
					GapiLog.e(getClass().getName(), e);
				}
			}
		}
	}

	public static void setFacebookInstance(Facebook fb){
		mFacebook = fb;
	}

	public static Facebook getFacebookInstance(){
		// Builds the shared instance lazily with the same app id lookup as the constructor, but
		// restores no stored session.
		if(mFacebook==null){
			String fbAppId = "YOUR_DEFAULT_FB_APP_ID";
			if((GapiConfig.getInstance().responseObject!=null)&&(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbAppId")!=null))
				fbAppId = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fbAppId");
			if(fbAppId!=null)
				APP_ID = fbAppId;
			mFacebook = new Facebook(APP_ID);
		}
		return mFacebook;
	}

	/**
	 * facebook API to store facebook credentials in FacebookCredentials object
	 * @return true if the credentials are available
	 */
	public boolean setFacebookCredentials() {
		// Cached credentials return true without a new request.
		boolean isCredentialsSet = true;
		if(fbCredentials==null){
			try {
				JSONObject fbCredentialsJson = new JSONObject(getFacebookInstance().request("me"));
				fbCredentials=new FacebookCredentials();
				fbCredentials.setName(fbCredentialsJson.getString("name"));

				// When "username" is present it is used as the id; otherwise the "id" field is
				// used.
				if(fbCredentialsJson.has("username")){
					fbCredentials.setId(fbCredentialsJson.getString("username"));
				}
				else{
					fbCredentials.setId(fbCredentialsJson.getString("id"));
				}
			} catch (Exception e) {
				isCredentialsSet = false;
				fbCredentials = null;
				GapiLog.e(getClass().getName(), e);
			}
		}
		return isCredentialsSet;
	}

	/**
	 * Returns the facebook credentials.
	 *
	 * @return facebook credentials
	 */
	public FacebookCredentials getFbCredentials() {
		return fbCredentials;
	}

	/**
	 * Sets the facebook credentials.
	 *
	 * @param fbCredentials
	 *            the new facebook credentials
	 */
	public void setFbCredentials(FacebookCredentials fbCredentials) {
		this.fbCredentials = fbCredentials;
	}


}
