/*
 * Static helpers that keep the interop state in the default SharedPreferences of BaseActivity's
 * context: posted XP, level and last saved time, Facebook id, game id and connect status. They
 * also check for and delete the local game database file, get a device id, and show the logout and
 * exit dialogs through DialogManager. deleteUserData clears both the file and the stored keys. One
 * instance field holds a UserGameModel apart from the static state.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.io.File;

public class InteropsUtils {
	
	public static SharedPreferences getSharedPrefs(){
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(BaseActivity
                        .getContext());
        return prefs;
    }
    
    
    /**
     * Returns a new editor on each call; nothing is saved until the caller commits it.
     */
    public static SharedPreferences.Editor getEditableSharedPrefs(){
        SharedPreferences prefs = getSharedPrefs();
        return prefs.edit();
    }
    
	/**
	 * Instance state: each InteropsUtils object has its own model, unlike the shared preference
	 * values.
	 */
	private UserGameModel userGameModel = null;
	
	public UserGameModel getUserGameModel() {
		return this.userGameModel;
	}
	
	public void setUserGameModel(UserGameModel userGameModel) {
		this.userGameModel = userGameModel;
	}
	
	/**
	 * Checks a fixed absolute path to the app's database and is true only if that file exists.
	 */
	public static boolean isUserGameStateExists() {
		boolean isgameDownloadFileExisted = false;
		File file = new File(
				"/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
		isgameDownloadFileExisted = file.exists();
		return isgameDownloadFileExisted;
	}

	public static void deleteUserData(){
		deleteUserDbFile();
		deletePostedGameStateInfo();
	}
	
	public static void deleteUserDbFile(){
		File file = new File(
		"/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
		if (file.exists()) {
			deleteFiles(file);
		}
	}
	
	/**
	 * Depth first: a directory's children are deleted before the directory itself, because
	 * File.delete fails on a non-empty directory. If listFiles returns null, it still tries the
	 * delete.
	 */
	public static void deleteFiles(final File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			final File[] fileArray = fileOrDirectory.listFiles();
			if(fileArray != null){
    			for (int i = 0; i < fileArray.length; i++) {
        			deleteFiles(fileArray[i]);
        		}
			}
		}
		fileOrDirectory.delete();
	}
	
	/**
	 * Missing keys default to XP 0, level 0 and an empty last saved time; the Facebook id and game
	 * id are not filled in.
	 */
	public static UserGameModel getPostedGameStateInfo(){
	    SharedPreferences prefs = getSharedPrefs();
	    UserGameModel userGameModel = new UserGameModel();
	    userGameModel.setXp(prefs.getLong(InteropConstants.CLIENT_XP, 0L));
	    userGameModel.setLevel(prefs.getInt(InteropConstants.CLIENT_LEVEL, 0));
	    userGameModel.setLastSavedTime(prefs.getString(InteropConstants.CLIENT_LMD, ""));
	    return userGameModel;
	}
	
	/**
	 * Returns null when unset, while getFBIDFromPrefs returns an empty string.
	 */
	public static String getFBID(){
		return getSharedPrefs().getString(InteropConstants.FBID, null);
	}
	
	public static String getGameId(){
		return getSharedPrefs().getString(InteropConstants.GAME_ID, null);
	}
	
	public static int getFBConnectStatus(){
        return getSharedPrefs().getInt(InteropConstants.FACEBOOK_CONNECT, InteropConstants.FB_NOT_CONNECTED);
    }
	
	/**
	 * Removes all six interop keys, connect status included, in a single commit.
	 */
	public static void deletePostedGameStateInfo(){
	    SharedPreferences.Editor editor = getEditableSharedPrefs();
	    editor.remove(InteropConstants.CLIENT_XP);
	    editor.remove(InteropConstants.CLIENT_LEVEL);
	    editor.remove(InteropConstants.CLIENT_LMD);
	    editor.remove(InteropConstants.FBID);
	    editor.remove(InteropConstants.GAME_ID);
	    editor.remove(InteropConstants.FACEBOOK_CONNECT);
	    editor.commit();
	}
	
	/**
	 * Stores only XP and level; the last saved time is written by the String overload below.
	 */
	public static void savePostedGameStateInfo(long xp, int level){
		SharedPreferences.Editor edtr = getEditableSharedPrefs();
		edtr.putLong(InteropConstants.CLIENT_XP, xp);
		edtr.putInt(InteropConstants.CLIENT_LEVEL, level);
		edtr.commit();
	}
	
	 public static void saveFBConnectStatus(int fbStatus){
	        SharedPreferences.Editor edtr = getEditableSharedPrefs();
	        edtr.putInt(InteropConstants.FACEBOOK_CONNECT, fbStatus);
	        edtr.commit();
	 }
	
	public static void saveFBID(String fbid){
        SharedPreferences.Editor edtr = getEditableSharedPrefs();
        edtr.putString(InteropConstants.FBID, fbid);
        edtr.commit();
	}
	
	public static void saveGameId(String gameid){
        SharedPreferences.Editor edtr = getEditableSharedPrefs();
        edtr.putString(InteropConstants.GAME_ID, gameid);
        edtr.commit();
	}
	
	public static void savePostedGameStateInfo(final String serverLMD){
		SharedPreferences.Editor edtr = getEditableSharedPrefs();
		edtr.putString(InteropConstants.CLIENT_LMD, serverLMD);
		edtr.commit();
	}
	
	/**
	 * Returns the telephony device id, or the Android ID when that is null or empty.
	 */
	public static String getDeviceIMEID() {
        String deviceId = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) BaseActivity.getContext().getSystemService(
        		Context.TELEPHONY_SERVICE);

        if(mTelephonyMgr != null){
        	deviceId = mTelephonyMgr.getDeviceId();
        }
        
        // Fall back to the Android ID when no device id is available
        if (deviceId == null || deviceId.equals("")){
        	deviceId = Settings.Secure.getString(
        	          ((ContextWrapper)BaseActivity.getContext()).getContentResolver(), 
        	          android.provider.Settings.Secure.ANDROID_ID);    
        }
        return deviceId;
    }
	
	/**
	 * Posted to the main looper so it can be called from any thread. Ok and dismiss end the
	 * process, while cancel and close do nothing.
	 */
	public static void showLogOutGame() {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				DialogNotificationListener dialogNotificationListener = new DialogNotificationListener() {
					public void onOk() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					public void onCancel() {
					}
					public void onClose() {
					}
					public void onDismiss() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				};
				DialogManager.getInstance().show("You have been successfully logged out of your account", "Logout", "Exit Game",
						null, true, false, dialogNotificationListener);
			}
		});
	}
	    
	 public static String getFBIDFromPrefs(){
		return getSharedPrefs().getString(InteropConstants.FBID, "");
	 }
	 
	 /**
	  * Shown directly without posting, so callers must already be on the UI thread, as
	  * GameSelectionDialog's key listener is.
	  */
	 public static void showGameExitDialog(final DialogNotificationListener dialogNotificationListener) {		
			DialogManager.getInstance().show("Do you really want to exit?", "",
					"Yes", "No", true, true, dialogNotificationListener);
		}
	 
}
