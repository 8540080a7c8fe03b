/*
 * Drives Facebook login and logout through a lazily created singleton. Without a valid session,
 * login authenticates first; with one, it goes straight to fetching the user's own profile on a
 * background thread. The returned id is then either saved as both the Facebook id and the device
 * id before the splash dialog continues, or sent to the game server to be linked with the current
 * device id. Logout first posts the game state, and only on success signs out of Facebook and
 * clears user data.
 */
package com.zaldano.facebooklogin.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.zaldano.dreamfishseasons.RegisterUDIDToFBIDWebFetcherCallBack;
import com.zaldano.dreamfishseasons.TapFishSplashDialog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.dreamfishseasons.fb.interop.TransparentBlockerDialog;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FacebookHandler;
import com.facebook.android.SessionStore;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class FBLoginController {
	/**
	 * Created on the first getInstance call and reused after that; the private constructor keeps
	 * this the only instance.
	 */
	private static FBLoginController fbLoginController = null;
	/**
	 * Set by logInToFB. Whether it is null decides which branch runs after the id is fetched, and
	 * whether the cancel and error paths return to the login-or-skip dialog.
	 */
	private TapFishSplashDialog splashDialog = null;
	private String fbid = "";
	
	private FBLoginController(){
		
	}
	
	public static FBLoginController getInstance(){
		if(fbLoginController == null){
			fbLoginController = new FBLoginController();
		}
		return fbLoginController;
	}
	
	
	public void logInToFB(TapFishSplashDialog splashDialog){
		this.splashDialog = splashDialog;
		// The login dialog's listener later runs the callable on the UI thread, and that callable
		// calls callFacebookApiForMe, which starts its own thread.
		if(!FacebookHandler.getFacebookInstance().isSessionValid()){
			FacebookHandler.getInstance().authenticateLogin(new FbLoginDialogListener(new Callable<Void>(){

				@Override
				public Void call() throws Exception {
					callFacebookApiForMe();
					return null;
				}}));
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					callFacebookApiForMe();
				}
			}).start();
		}
	}
	
	private void callFacebookApiForMe(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String fb_uid = "";
                
				try {
					String url = "me";
					// Requests the "me" graph path and parses the reply as JSON. If the id field
					// is missing, getString throws, and the catch shows the unable-to-connect
					// dialog.
					String result = FacebookHandler.getFacebookInstance().request(url);
					
					JSONObject json = new JSONObject(result);
					
					// An empty id skips both branches, with no dialog and no change of state.
					if(json != null && json.getString("id")!= null && !json.getString("id").equals("")){
						fb_uid = json.getString("id");
						fbid = fb_uid;
						if(splashDialog != null){
				        	// With a splash dialog, the Facebook id also replaces the device id,
				        	// and the local user database file is deleted before performPreConnect
				        	// runs.
				        	GapiConfig.getInstance().setFacebookId(fb_uid);
							InteropsUtils.saveFBID(fb_uid);
				        	InteropsUtils.saveFBConnectStatus(1);
				        	GapiConfig.getInstance().setUdid(fb_uid);
				        	InteropsUtils.deleteUserDbFile();
				        	splashDialog.performPreConnect();
						}else{
							// Without a splash dialog, the device id is kept, and the server is
							// asked to link it to this Facebook id.
							mapFBUIDWithUDID(fb_uid);
						}
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					showUnableToConnectDialog();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Bridges the login dialog back to the controller. Success runs the stored callable, both
	 * error callbacks show the unable-to-connect dialog, and cancel returns to the login-or-skip
	 * dialog.
	 */
	private class FbLoginDialogListener implements Facebook.DialogListener {

		private Callable<Void> callable;

		public FbLoginDialogListener(Callable<Void> callable){ 
			this.callable = callable;
		}

		@Override
		public void onComplete(Bundle values) {

			SessionStore.save(FacebookHandler.getFacebookInstance(), (Activity) BaseActivity.getContext());
			
			// This thread only posts the callable to the UI thread. Any exception the callable
			// throws is logged there and is not shown to the user.
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						if (callable != null) {
							((Activity) BaseActivity.getContext()).runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											try {
												callable.call();

											} catch (Exception e) {
												GapiLog.e( "Facebook FBLoginController ", e);
											}
										}
									});
						}
					} catch (Exception e) {
						GapiLog.e( "Facebook FBLoginController ", e);
					}
				}
			}).start();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			showUnableToConnectDialog();
		}

		@Override
		public void onError(DialogError e) {
			showUnableToConnectDialog();
		}

		@Override
		public void onCancel() {
			if(splashDialog != null){
				splashDialog.showLoginOrSkipDialog();
			}
		}
	}
	public void fbLogout(){
		TransparentBlockerDialog.getInstance().show("Logging out ...");
		// Level and experience (truncated to int) are saved to the server first. The result
		// arrives in saveGameCallBackListener, and every one of its callbacks hides the blocker.
		TapFishUtil.postGameState(UserManager.getInstance().level, (int)UserManager.getInstance().gameXps, saveGameCallBackListener);
		
	}
	
	GameStateNotificationListener saveGameCallBackListener = new GameStateNotificationListener(){

		@Override
		public void onSuccess(GameState gameState) {
			TransparentBlockerDialog.getInstance().hide();
			// Facebook sign-out runs on its own thread, while user data is deleted and the
			// logged-out screen is shown at once, without waiting for it.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						FacebookHandler.getFacebookInstance().logout(BaseActivity.getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			InteropsUtils.deleteUserData();
			InteropsUtils.showLogOutGame();
		}
		@Override
		public void onNetworkFailure() {
			TransparentBlockerDialog.getInstance().hide();
			Toast.makeText(BaseActivity.getContext(), "NetworkFailure", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onFailure(String error, int statusCode) {
			TransparentBlockerDialog.getInstance().hide();
			Toast.makeText(BaseActivity.getContext(), "Failed :" + error, Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel() {
			TransparentBlockerDialog.getInstance().hide();
			Toast.makeText(BaseActivity.getContext(), "Cancelled", Toast.LENGTH_LONG).show();
		}
		
	};
	
	/**
	 * Posts fbid, the current udid and the game value to the game-state base URL plus
	 * "/updatefbid?". The fetch is asynchronous and its reply goes to
	 * RegisterUDIDToFBIDWebFetcherCallBack; errors while setting it up are only logged.
	 */
	public void mapFBUIDWithUDID(String fbid){
		try{
				RegisterUDIDToFBIDWebFetcherCallBack fbRegisterDelegate = new RegisterUDIDToFBIDWebFetcherCallBack();
				Hashtable<String,Object> paramMap = new Hashtable<String,Object>();
				paramMap.put("fbid", fbid);
				paramMap.put("udid", GapiConfig.getInstance().getUdid());
				paramMap.put("game", GapiConfig.getInstance().getGame());
				String url = GapiConfig.getInstance().getM_TapFishGameStateBaseURL() + "/updatefbid?";
				WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(fbRegisterDelegate, url, 0, paramMap);
				fetcher.startFetchingAsynchronously();
				
			}catch(Exception ex){
				GapiLog.e("TapFishActivity:mapFBUIDWithUDID ", ex);
			}
	}

	public String getFbid() {
		return fbid;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}
	
	private void showUnableToConnectDialog(){
		// Posted to the main looper because callers include the background profile thread and the
		// Facebook error callbacks.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                    DialogManager
                            .getInstance()
                            .show("Your facebook access is blocked, Please contact network admin.",
                            		"",
                                    "OK",
                                    "Wifi Settings",
                                    true,
                                    true,
                                    new DialogNotificationListener() {

                                            // Both handlers hide this dialog and, when a splash
                                            // dialog exists, return to the login-or-skip dialog;
                                            // cancel also opens the system Wi-Fi network picker.
                                            @Override
                                            public void onCancel() {
                                            	if(splashDialog != null){
                                    				splashDialog.showLoginOrSkipDialog();
                                    			}
                                                    DialogManager.getInstance().hide();

                                                    BaseActivity.getContext().startActivity(new Intent(
													"android.net.wifi.PICK_WIFI_NETWORK"));
                                            }

                                            @Override
                                            public void onClose() {
                                                    // Not used

                                            }

                                            @Override
                                            public void onOk() {
                                            	if(splashDialog != null){
                                    				splashDialog.showLoginOrSkipDialog();
                                    			}
                                                    // Close current dialog
                                                    DialogManager.getInstance().hide();

                                            }

											@Override
											public void onDismiss() {
												
											}

                                    });

            }
    });
}
	
	
}
