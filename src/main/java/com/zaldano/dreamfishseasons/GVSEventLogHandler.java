package com.zaldano.dreamfishseasons;

import android.os.Build;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.CustomFetcherNotification;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category log all events and send it to server 
 * @call GVSEventLogHandler.logAllEvents() to log all the events at a time
 *
 */
public class GVSEventLogHandler {

	/**
	 * App-private file holding the latest snapshot of logsDictionary.
	 */
	private static String EVENT_LOG_FILE  =  "gvseventlogfile.csv";
	public static String TANK_COUNT = "UserTankCount";
	public static String USER_COINS = "userCoins";
	public static String USER_BUCKS = "userBucks";
	public static String USER_CURRENT_LEVEL = "userCurrentLevel";
	public static String USER_XP = "userExperience";
	public static String MYSTERY_TANK_COUNT = "mysteryTanksCount";
	public static String BREEDING_TANK_COUNT = "breedingTanksCount";
	public static String FB_INVITE_COUNT = "fb_invite_count";
	public static String INVITES_INVITE_COUNT = "invites_invite_count";
	public static String ILLEGAL_STATE_ON_SERVER = "RestoreIllegalStateOnServer";
	private static boolean isLoggingEnabled = true;
	// used to delete the previous file if it crossed max size 
	private static int maxKB = 150;  
	// creates a hash map to store the key-value pair of the event log
	private static HashMap<String, String> logsDictionary = new HashMap<String, String>(7);

	/**
	 * @category set the boolean to true to enable the loging to the local file for further server push 
	 * @param loggingEnabl 	true to enable 
	 */
	public static void setLogingEnabled(boolean loggingEnabl) {
		isLoggingEnabled = loggingEnabl;
	}

	/**
	 * @category set all the events to the dictionary to be logged in the file
	 */
	public static void logAllEvents(){
		// Snapshots the current values into the dictionary, then overwrites the file with that
		// snapshot.
		populateDictionanryFirstRun();
		writeLocalLoggingFile();
	}

	/**
	 * @category populate the dictionary with the event values first time 
	 */
	private static void populateDictionanryFirstRun(){

		int numberOfBreedingTanks =  BreedManager.getInstance().getUnlockedTanks();
		int numberOfMysteryTanks = BreedManager.getInstance().getUnlockedMysteryTanks();

		if(TankManager.getInstance() != null && TankManager.getInstance().m_gameTanks != null)
			logsDictionary.put(TANK_COUNT,  String.valueOf(TankManager.getInstance().m_gameTanks.size()));
		// Breeding and mystery counts are recorded together, and only when both are nonzero.
		// Otherwise any earlier values stay in the dictionary.
		if(BreedManager.getInstance() != null  && numberOfMysteryTanks!= 0 && numberOfBreedingTanks != 0){
			logsDictionary.put(MYSTERY_TANK_COUNT,  String.valueOf(numberOfMysteryTanks));	
			logsDictionary.put(BREEDING_TANK_COUNT,  String.valueOf(numberOfBreedingTanks));
		}
		if(UserManager.getInstance() !=  null){
			logsDictionary.put(USER_CURRENT_LEVEL, String.valueOf(UserManager.getInstance().level));
			logsDictionary.put(USER_COINS, String.valueOf(UserManager.getInstance().gameCoins));
			logsDictionary.put(USER_BUCKS, String.valueOf(UserManager.getInstance().gameBucks));
			logsDictionary.put(USER_XP, String.valueOf(UserManager.getInstance().gameXps));

		}
	}

	/**
	 * @category pushes the log to server if the logging to server is enabled 
	 */
	private static void pushLogFileToServer(){	
		// With logging disabled the file is emptied instead of sent, so the stored events are
		// dropped.
		if(isLoggingEnabled)
		{
			String game = GapiConfig.getInstance().game;
			String deviceId = Gapi.getInstance().getUdid();
			String gameVersion = GapiConfig.getInstance().getGV();
			String deviceType = String.valueOf(Build.MODEL)+"_"+(Build.VERSION.RELEASE);
			// Without a device id nothing is sent, and the dictionary and file are kept for a
			// later attempt.
			if(deviceId != null)
			{
				Hashtable<String, Object> paramMap =  new Hashtable<String, Object>();
				paramMap.put("game_code", game);
				paramMap.put("game_version",gameVersion);
				paramMap.put("device_type", deviceType);
				paramMap.put("device_id", deviceId);
				// The whole dictionary goes as one nested JSON object under "events".
				paramMap.put("events",new JSONObject(logsDictionary));
				serverDetailsPostRequest(paramMap,null);
			}
		}else if (!isLoggingEnabled){
			flushLogsfile();
		}
	}

	/**
	 * @category access by default network call will call this network post call 
	 * @param paramMap 		hash map with key and value 
	 * @param delegate  		custom notification for success or failure 
	 */
	private static void serverDetailsPostRequest(Hashtable<String, Object> paramMap , WebFetcherInterface delegate){

		// Default delegate. Only onSuccess empties the file and clears the dictionary. Network
		// failure, failure or cancel keep both, so a later push resends them.
		if(delegate == null){
			delegate = new  CustomFetcherNotification(new CustomAttributesInterface(){
				public void onSuccess(String responseString){
					GapiLog.i("GVS LOG","onSuccess is called");
					flushLogsfile();
					logsDictionary.clear();
				}
				public void onNetworkFailure(String responseString){
					GapiLog.i("GVS LOG","onNetworkFilure is called = "+responseString);

				}
				public void onFailure(String responseString){
					GapiLog.i("GVS LOG","onFailure is called = "+responseString);
				}
				public void onCancel(){
					GapiLog.i("GVS LOG","onCancel is called = ");
				}
			}) {};
		}
		String exceptionUrl = GapiConfig.getInstance().responseObject.getExceptionLoggingServer();
		// With no logging server configured or no params, no request is made.
		if(exceptionUrl == null || exceptionUrl.equals("") || paramMap == null)
			return;
		String methodName = "eventLogs";
		WebFetcher fetcher=null;
		// "eventLogs" is appended directly to the base URL, so the configured URL must end with
		// its own separator.
		fetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegate, (exceptionUrl+methodName),0,paramMap);

		if(fetcher != null) {
			fetcher.startFetchingAsynchronously();
		}
	}

	/**
	 * @category flush all the content in the file  the doexist check is done before calling the flush
	 */
	private static void flushLogsfile()
	{
		try{
			FileOutputStream fos = BaseActivity.getContext().openFileOutput(EVENT_LOG_FILE,
					BaseActivity.getContext().MODE_PRIVATE);
			// Opening without append truncates the file. The empty write leaves it at zero bytes.
			fos.write(new String().getBytes());
			fos.close();
		}catch(FileNotFoundException ex){
			GapiLog.e("GVSEventLogHandler",  ex);
			GapiLog.e("GVS LOG","Exception = "+ex);
		}catch(IOException IOEx){
			GapiLog.e("GVSEventLogHandler",  IOEx);
			GapiLog.e("GVS LOG","Exception = "+IOEx);
		}
	}

	/**
	 * @category read the local events file 
	 */
	public static void readLoacalEventsFile(){
		try{
			// Opening for append creates the file when absent, so the openFileInput below does not
			// fail on first run.
			BaseActivity.getContext().openFileOutput(EVENT_LOG_FILE, BaseActivity.getContext().MODE_APPEND);
			FileInputStream fileInput = BaseActivity.getContext().openFileInput(EVENT_LOG_FILE);
			// 150 * 1024 = 153600 bytes. A file larger than this is emptied unread instead of
			// being pushed.
			int limit = maxKB * 1024;
			if(fileInput.available() > limit ){
				flushLogsfile();
			}else if(fileInput.available() > 0) {

				InputStreamReader isr = new InputStreamReader(fileInput);
				char[] inputBuffer = new char[fileInput.available()];
				isr.read(inputBuffer);
				String string = new String(inputBuffer);
				isr.close();
				fileInput.close();
				if(string !=null && !string.equals(""))
				{
					// The file contents are merged into the dictionary first, then the whole
					// dictionary is pushed.
					eventJson(string);
					pushLogFileToServer();
				}
			} 
		}catch(FileNotFoundException ex){
			GapiLog.e("GVSEventLogHandler",  ex);
			GapiLog.e("GVS LOG","Exception = "+ex);
		}catch(IOException IOEx){
			GapiLog.e("GVSEventLogHandler",  IOEx);
			GapiLog.e("GVS LOG","Exception = "+IOEx);
		}

	}

	/**
	 * @category write the events to the local file 
	 */
	private static void writeLocalLoggingFile() {
		FileOutputStream fos = null;
		try{ 	
			// Truncating before appending means the file only ever holds the latest full snapshot,
			// never a history.
			flushLogsfile();
			fos = BaseActivity.getContext().openFileOutput(EVENT_LOG_FILE, 
					BaseActivity.getContext().MODE_APPEND);
			fos.write(logsDictionary.toString().getBytes()); 

		}catch(FileNotFoundException ex){
			GapiLog.e("GVSEventLogHandler",  ex);
			GapiLog.e("GVS LOG","Exception = "+ex);
		}catch(IOException IOEx){
			GapiLog.e("GVSEventLogHandler",  IOEx);
			GapiLog.e("GVS LOG","Exception = "+IOEx);
		}finally
		{
			if(fos!= null)
				try {
					fos.close();
				} catch (IOException e) {
					GapiLog.e("GVSEventLogHandler",  e);
					GapiLog.e("GVS LOG","Exception = "+e);
				}
		}
	}

	/**
	 * @category converts the string to json and insert into hash map
	 */
	private static void eventJson(String string){
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(string);
			Iterator<?> keyIterator =  jsonObject.keys();
			while(keyIterator.hasNext()) {
				String key = (String)keyIterator.next();
				// Values are stored as strings, matching the other log methods.
				if(jsonObject.get(key)!=null)
					logsDictionary.put(key, jsonObject.get(key).toString());     
			}
		} catch (JSONException e) {
			GapiLog.e("GVS LOG","Exception = "+e);
		}
	}

	/**
	 * @category log tank count 
	 */
	public static void logTankCount(){
		// Each log method updates one key and rewrites the whole file. The manager instance must
		// exist here; unlike populateDictionanryFirstRun, no null check is made.
		logsDictionary.put(TANK_COUNT,  String.valueOf(TankManager.getInstance().m_gameTanks.size()));
		writeLocalLoggingFile();
	}

	/**
	 * @category log user coins
	 */
	public static void logUserCoins(){
		logsDictionary.put(USER_COINS,  String.valueOf(UserManager.getInstance().gameCoins));
		writeLocalLoggingFile();
	}

	/**
	 * @category log gem/bucks 
	 */
	public static void logUserBucks(){
		logsDictionary.put(USER_BUCKS,  String.valueOf(UserManager.getInstance().gameBucks));
		writeLocalLoggingFile();
	}

	/**
	 * @category log user experience 
	 */
	public static void logUserXP(){
		logsDictionary.put(USER_XP,  String.valueOf(UserManager.getInstance().gameXps));
		writeLocalLoggingFile();
	}

	/**
	 * @category log user level 
	 */
	public static void logUserCurrentLevel(){
		logsDictionary.put(USER_CURRENT_LEVEL,  String.valueOf(UserManager.getInstance().getUserLevel()));
		writeLocalLoggingFile();
	}

	/**
	 * @category log the breeding tank count
	 */
	public static void logUserBreedingTankCount(){
		logsDictionary.put(BREEDING_TANK_COUNT,  String.valueOf(BreedManager.getInstance().getUnlockedTanks()));
		writeLocalLoggingFile();
	}

	/**
	 * @category log mystery tank count
	 */
	public static void logUserMysteryBreedingTankCount(){
		logsDictionary.put(MYSTERY_TANK_COUNT,  String.valueOf(BreedManager.getInstance().getUnlockedMysteryTanks()));	
		writeLocalLoggingFile();

	}

	/**
	 * @category log fb invite count
	 */
	public static void logUserFbInviteCount(int fbInviteCount){
		logsDictionary.put(FB_INVITE_COUNT,  String.valueOf(fbInviteCount));
		writeLocalLoggingFile();
	}

	/**
	 * @category log normal invite count
	 */
	public static void logUserInvitesInviteCount(int normalInviteCount){
		logsDictionary.put(INVITES_INVITE_COUNT,  String.valueOf(normalInviteCount));
		writeLocalLoggingFile();

	}

	/**
	 * @category log server data inconsistency 
	 */
	public static void logIllegalStateOnServer(){
		// Stored as "1"; repeated calls leave the same value.
		logsDictionary.put(ILLEGAL_STATE_ON_SERVER,  "1");
		writeLocalLoggingFile();
	}

}
