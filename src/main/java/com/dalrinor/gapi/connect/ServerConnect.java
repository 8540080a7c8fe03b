/*
 * Sends the game-connect GET request, parses the XML reply and drives store loading, reporting
 * each stage to a ConnectListener. fetchResponse starts the fetch, and onSuccess turns the reply
 * into a ConnectResponseModel. Depending on that model it reports an inactive user, reports an
 * invalid server time, or passes the client a Callable through onConnect. When the client runs
 * that Callable, it publishes the model in GapiConfig, may clear cached store files and
 * preferences, and starts StoreLoader with StoreInternalListener. Its onResult then runs
 * readStoresDatabase, which fills GapiConfig.storeModelList and ends with onSuccess or onFailure.
 */
package com.dalrinor.gapi.connect;

import android.database.sqlite.SQLiteException;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.EventLog;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.GapiExceptionHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.util.GapiStringCache;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreVersionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.loader.StoreListener;
import com.dalrinor.gapi.store.loader.StoreLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServerConnect implements WebFetcherInterface {

	public String responseString;
	/**
	 * Holds the parser only while onSuccess runs; the finally block clears it, so the model must
	 * copy what it needs during construction.
	 */
	private XMLParser xmlParser = null;
	ConnectListener clientConnectListener = null;
	ArrayList<StoreModel> storeList = null;
	HashMap<String, StoreModel> storeHM = null;
	String url = null;
	/**
	 * Assigned only inside the onConnect Callable; readStoresDatabase dereferences it, so that
	 * Callable must have run before any store result arrives.
	 */
	private StoreLoader storeLoader = null;
	private String userLevel;

	/**
	 * Blank or missing levels become "1": " 3 " is trimmed to "3", while "   " trims to "" and
	 * becomes "1".
	 */
	public ServerConnect(ConnectListener connectListener, String urlToFetch, String uLevel) {
		super();
		clientConnectListener = connectListener;
		url = urlToFetch;
		if (uLevel != null) {
			uLevel = uLevel.trim();
		}
		if (uLevel == null || "".equals(uLevel)) {
			uLevel = "1";
		}
		userLevel = uLevel;
	}

	public void fetchResponse() {

		String web = url;
		// The query is the configured base parameters followed by device id, the referral string
		// appended as-is after "&", level, language code (for example "en") and msgtype=new.
		String parameters = GapiConfig.getInstance().getGameConnectParameters();
		parameters += "&android_id=" + Gapi.getInstance().android_id;
		parameters += "&" + Gapi.getInstance().referrel;
		parameters += "&level=" + userLevel;
		parameters += "&loc=" + Locale.getDefault().getLanguage();
		parameters += "&msgtype=new";
		// When this returns null no fetch starts and no listener callback is ever made.
		WebFetcher x = WebFetcher.webFetcherGetRequestWithDelegate(this, web + "?" + parameters, 2);

		// Paired with connectReceiveTime, which onSuccess and onError set when a reply or error
		// arrives.
		Gapi.getInstance().connectSentTime = new Date();
		EventLog.getInstance().logEvent("Starting Game Connect");
		if (x != null)
			x.startFetchingAsynchronously();
		// Logged as soon as the asynchronous fetch has been started, not when the reply arrives.
		EventLog.getInstance().logEvent("End Game Connect");
	}

	@Override
	public void onSuccess(final WebFetcher currWebFetcher, InputStream inputStreamToParse) {

		try {
			Gapi.getInstance().connectReceiveTime = new Date();

			xmlParser = new XMLParser(inputStreamToParse);
			// Only the first ServerResponse element is read; its status child decides whether the
			// reply counts as an error.
			Node mainElem = xmlParser.getDocument().getElementsByTagName("ServerResponse").item(0);
			String test = XMLParserUtil.getStrValue((Element) mainElem, "status");

			if (test.equalsIgnoreCase("error")) {
				GapiLog.i("New", " status = error in parser");
				if (clientConnectListener != null)
					clientConnectListener.onFailure("SERVER_CONNECT_RESPONSE_ERROR", null, null);
				return;
			}

			final ConnectResponseModel responseObject = new ConnectResponseModel(xmlParser);

			// Three outcomes: an inactive user gets onSuccess with no store list and no store
			// loading; a server time that is null, empty or "0" is a failure; otherwise the client
			// receives a Callable that it must invoke to continue.
			if (responseObject != null && responseObject.isUserActive() == false) {
				if (clientConnectListener != null)
					clientConnectListener.onSuccess(responseObject, null);
			} else if (responseObject == null || (responseObject != null && (responseObject.getServerTime() == null || responseObject.getServerTime().equalsIgnoreCase("") || responseObject.getServerTime().equalsIgnoreCase("0")))) {
				if (clientConnectListener != null)
					clientConnectListener.onFailure("SERVER_RETURNED_INVALID_TIME", null, null);
			} else {
				if (clientConnectListener != null)
					clientConnectListener.onConnect(responseObject, null, new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							try {
								// Headers are read from the fetcher's connection when the Callable
								// runs and stored unchanged, so a missing header is stored as
								// null.
								String request_recieve_time = currWebFetcher.con.getHeaderField("gvs_request_recieve_time");
								String response_sent_time = currWebFetcher.con.getHeaderField("gvs_response_sent_time");
								responseObject.setRequest_recieve_time(request_recieve_time);
								responseObject.setResponse_sent_time(response_sent_time);

								// Publishing the model here lets readStoresDatabase and
								// StoreInternalListener read it later through GapiConfig.
								GapiConfig gronksConfig = GapiConfig.getInstance();
								gronksConfig.responseObject = responseObject;
								gronksConfig.qaUser = responseObject.isQAuser();

								// For QA users every top-level file in the stores folder is
								// deleted and all GapiStore preference values are cleared.
								if (GapiConfig.getInstance().qaUser) {
									String currentPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores";
									File file = new File(currentPath);
									if (file != null && file.exists()) {
										File[] fileArray = file.listFiles();
										for (int iter = 0; iter < fileArray.length; iter++) {
											fileArray[iter].delete();
										}
									}
									TFSharedPreferences tfPreference = TFPreferencesManager.getSharedPreferences("GapiStore");
									tfPreference.removeAllValues();
								}
							
								String destFolder = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores/";
								final File dir = new File(destFolder);
								final File[] storeDBfiles = dir.listFiles();
								// With no store databases on disk, the stored store versions are reset as well
								if(storeDBfiles==null || storeDBfiles.length==0){
									TFSharedPreferences tfPreference = TFPreferencesManager.getSharedPreferences("GapiStore");
									tfPreference.removeAllValues();
								}
								
								
								// The client listener is handed to StoreLoader so it can report
								// its own stages directly to the client.
								storeLoader = StoreLoader.getInstance();
								storeLoader.setClientConnectListener(clientConnectListener);
								
								//Start Fetching the Store Asynchronously
								EventLog.getInstance().logEvent("Starting Load Stores");
								storeLoader.loadStores(new StoreInternalListener());
							
							} catch (Exception e) {
								GapiExceptionHandler.getInstance().RegisterException(e);
								GapiLog.i("New", "from Exception in parsing");
								GapiLog.e(getClass().getName(), e);
								if (clientConnectListener != null)
									clientConnectListener.onFailure(null, null, null);
							}

							return null;
						}
					});
			}
		} catch (Exception e) {
			GapiExceptionHandler.getInstance().RegisterException(e);
			GapiLog.i("New", "from Exception in parsing");
			GapiLog.e(getClass().getName(), e);
			if (clientConnectListener != null)
				clientConnectListener.onFailure(null, null, null);
			return;
		} finally {
			try {
				inputStreamToParse.close();
			} catch (IOException e) {
				GapiExceptionHandler.getInstance().RegisterException(e);
				GapiLog.e(ServerConnect.class.getName(), e);
			}
			xmlParser = null;
		}
	}

	
	/**
	 * The parameter is a local flag; it is set to false whenever a database cannot be read, and
	 * its final value chooses onSuccess or onFailure.
	 */
	private void readStoresDatabase(boolean proceedToGameConnect) {
		EventLog.getInstance().logEvent("Reading Store Databases");	
		String destFolder = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores/";
		GapiConfig gronksConfig = GapiConfig.getInstance();
		// Replaced on every call, so only the stores read in this pass remain, keyed by each root
		// store's visible_id as a string.
		gronksConfig.storeModelList = new HashMap<String, StoreModel>(10);
		File dir = new File(destFolder);
		File[] storeDBfiles = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File filename) {
				String filePath = filename.getAbsolutePath();
				if (filePath.endsWith(".db")) {
					return true;
				}
				return false;
			}
		});

		if (clientConnectListener != null)
			clientConnectListener.onParse(null, null);

		// Computed before the loop because the special-item step after it needs the updated
		// version list.
		Hashtable<String,StoreVersionModel> updateStoreVersionModels = storeLoader.updatedStoreVersion(GapiConfig.getInstance().responseObject);
		
		ArrayList<String> eventDbNames = new ArrayList<String>();
		for (int iter = 0; storeDBfiles != null && iter < storeDBfiles.length; iter++) {
			String fullDbFileName = storeDBfiles[iter].getName();
			
			// The lookup key is the full file name including ".db", as returned by the file
			// filter.
			StoreVersionModel storeVersion = storeLoader.getStoreFilenameVsStoreVersionName().get(fullDbFileName);
			
			StoreDatabaseManager dbManager = new StoreDatabaseManager(fullDbFileName, destFolder);
			GapiLog.i("DB", " "+fullDbFileName );
			try {
				
				EventLog.getInstance().logEvent("Getting Store Model Hierarchy for : " + fullDbFileName+".db");	
				StoreModel rootStore = dbManager.fetchStoreModelHierarchy();
				
				if (rootStore != null && fullDbFileName.endsWith(".db")) {
					
					EventLog.getInstance().logEvent("Successfully obtained Store Model Hierarchy for : "+rootStore.getName()+" db: " + fullDbFileName+".db");	
						
						String allowedDeviceTypes = rootStore.getDevices();
						// A substring test: "ios,android" or "all" passes, "ios" is skipped, and a
						// skipped store's version is not persisted.
						if (allowedDeviceTypes == null || allowedDeviceTypes.equals("") || (allowedDeviceTypes.indexOf("android") != -1) || (allowedDeviceTypes.indexOf("all") != -1)) {

							// The language store fills the language map instead of storeModelList.
							if ("LanguageResources".equalsIgnoreCase(rootStore.getName())) {
								loadLanguageResources(rootStore);
							} else {								
								gronksConfig.storeModelList.put(String.valueOf(rootStore.getVisible_id()), rootStore);
								if( "NewEvent".equalsIgnoreCase(rootStore.getName())){
									eventDbNames.add(fullDbFileName);
								}
							}
							
							//Persist DB Version after parsing.
							if (storeVersion!= null) {
								
								TFSharedPreferences tfPreference = TFPreferencesManager.getSharedPreferences("GapiStore");
								tfPreference.putFloat(storeVersion.getName(), storeVersion.getStoreVersion());
							}
						}
					
				}else{
					EventLog.getInstance().logEvent("Model NOT received for db: "+fullDbFileName+".db");
					GapiLog.i("DB", fullDbFileName + " is visible " + StoreDatabaseManager.isVisible);
					// A null hierarchy counts as a failure only while
					// StoreDatabaseManager.isVisible is true; then the file and its stored version
					// are removed, otherwise the file is silently skipped.
					if (StoreDatabaseManager.isVisible) {
						proceedToGameConnect = false;
						storeDBfiles[iter].delete();
						if(storeVersion!=null){
							TFSharedPreferences tfPreference = TFPreferencesManager.getSharedPreferences("GapiStore");
							tfPreference.removeKeyValue(storeVersion.getName());
						}
					}
				}
				
			} catch (SQLiteException e) {
				EventLog.getInstance().logEvent("exception "+e.getMessage()+ " for : " + fullDbFileName+".db");
				GapiExceptionHandler.getInstance().RegisterException(e);
				proceedToGameConnect = false;
				// If the corrupt file cannot be deleted the loop stops, leaving the remaining
				// databases unread.
				boolean isFileDeleted = storeDBfiles[iter].delete();
				if (storeVersion!= null) {
					TFSharedPreferences tfPreference = TFPreferencesManager.getSharedPreferences("GapiStore");
					tfPreference.removeKeyValue(storeVersion.getName());
				}
				if (isFileDeleted)
					continue;
				else
					break;
			}
		}

		
		
		// Special items are considered only when every database was read successfully.
		if(proceedToGameConnect){
			proceedToGameConnect = downloadSpecialItemStore(updateStoreVersionModels,
					proceedToGameConnect);
		}

		GapiStringCache.purgeStringCache();
		
		//Destroy hash map in store loader
		StoreLoader.getInstance().onDestroy();
		

		if (clientConnectListener != null) {
			if (proceedToGameConnect) {
				clientConnectListener.onSuccess(gronksConfig.responseObject, null);
			} else {
				clientConnectListener.onFailure("STORE_PARSING_ERROR", gronksConfig.responseObject, null);
			}
		}
	}

	private boolean downloadSpecialItemStore(
			Hashtable<String, StoreVersionModel> updateStoreVersionModels,
			Boolean proceedToGameConnect) {
		// Only a key equal to "SpecialItem", ignoring case, triggers work, and the break handles
		// at most one match.
		for(String fullDbFileName:updateStoreVersionModels.keySet()){
			if(fullDbFileName.equalsIgnoreCase("SpecialItem")){
				ArrayList<ResourceDownloadRequest> request = getSpecialItems(); 
				// A null list (active event or unreadable database) skips the download; an empty
				// list still starts the downloader.
				if(request!=null){	
					
					if (clientConnectListener != null)
						clientConnectListener.onDownloadStoreImage(null, null,"Downloading special items");
					
					MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new downloadListener(proceedToGameConnect));
					multiResourceDownloader.fetchStoreItems(request);
				}
				break;
			}
		}
		// The download runs through MultiResourceDownloader and its outcome stays in
		// downloadListener, so the value returned is the one passed in.
		return proceedToGameConnect;
	}

	/**
	 * Tracks the result of the most recent item callback, starting from the flag it was built
	 * with; only onSuccess and onFail change it.
	 */
	private class downloadListener implements MultiResourceDownloadListener{

		Boolean success = false;
		public downloadListener() {		
		}
		public downloadListener(Boolean proceedToGameConnect) {
			success = proceedToGameConnect;
		}
		@Override
		public void onDownloadingStart() {
		}

		@Override
		public void onTotalProgress(int percentage) {	
			
		}

		@Override
		public void onSuccess(IStoreModel storeItemModel) {
			success = true;
			GapiLog.i("Special Items Image Download Success","Special Items Image Download Success");
		}

		@Override
		public void onFail(IStoreModel storeItemModel, Constants.StatusType statusType,
				String errorMessage) {
			success = false;
			GapiLog.i("Special Items Image Download Failure","Special Items Image Download Failure");
		}

		@Override
		public void onDownloadingFinished(int noOfRequest,
				int noOfCompletedRequest) {

			
		}
		
		
	}
	
	

	public ArrayList<ResourceDownloadRequest> getSpecialItems() {
		ArrayList<ResourceDownloadRequest> requests = null;
		// While an event is active no special-item requests are built and null is returned.
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {
			return requests;
		}
		String destFolder = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores/";
		// Special items are read from the store database named "23.db" in the stores folder.
		StoreDatabaseManager storeDbManager = new StoreDatabaseManager("23.db", destFolder);
		if (storeDbManager != null) {
			StoreModel rootStore = storeDbManager.fetchStoreModelHierarchy();
			if (rootStore != null) {
				Iterator<StoreCategoryModel> iter = rootStore.getCategoryList().values().iterator();
				requests = getStoreItems(iter);
			}
		}
		return requests;
	}

	/**
	 * Builds download requests for the items of the first category that have no thumbnail or zip yet and are not local.
	 * 
	 * @param categoryIterator
	 */
	private ArrayList<ResourceDownloadRequest> getStoreItems(Iterator<StoreCategoryModel> categoryIterator) {
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		// Only the first category the iterator yields is used; which one that is depends on the
		// category map's order.
		if (categoryIterator.hasNext()) {
			StoreCategoryModel eventStoreCategory = categoryIterator.next();
			Iterator<IStoreItemModel> iterator = eventStoreCategory.items.values().iterator();
			while (iterator.hasNext()) {
				IStoreItemModel storeItem = iterator.next();
				// Thumbnail and zip are checked separately, so one item can yield two requests,
				// for example an item with neither path.
				if (storeItem != null && (storeItem.getThumbnailPath().equalsIgnoreCase("") && !storeItem.isLocal())) {
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, storeItem));
				}
				if (storeItem != null && (storeItem.getPath().equalsIgnoreCase("") && !storeItem.isLocal())) {
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, storeItem));
				}
			}
		}
		return requests;
	}

	private void loadLanguageResources(StoreModel sm) {
		GapiConfig gronksConfig = GapiConfig.getInstance();
		// Reads the category keyed "1" and maps each item's name to its description; items sharing
		// a name overwrite earlier ones.
		StoreCategoryModel languageResourcesCategory = sm.categoryList.get("1");
		Set<String> keys = languageResourcesCategory.items.keySet();
		for (String key : keys) {
			gronksConfig.languageResourcesHashMap.put(languageResourcesCategory.items.get(key).getName(), languageResourcesCategory.items.get(key).getDescription());
		}

	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
		// Records the receive time even on failure so the connect timing pair is complete, then
		// passes the fetcher's description to the client.
		Gapi.getInstance().connectReceiveTime = new Date();
		if (clientConnectListener != null)
			clientConnectListener.onFailure(errorDesc, null, null);

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		GapiLog.i("New", "from on Cancel");
		// A cancelled fetch is reported with a fixed message and no model.
		if (clientConnectListener != null)
			clientConnectListener.onFailure("Fetch Request canceled by user", null, null);

	}
	
	

	
	/**
	 * Receives StoreLoader's per-store status map and decides whether to go on to reading the
	 * databases.
	 */
	class StoreInternalListener implements StoreListener {

		@Override
		public void onResult(HashMap<String, Integer> resultMap, boolean force_load) {
			
			boolean proceedToGameConnect = false;
			
			Collection<Integer> values = null;
			
			// A null map leaves values null, so proceedToGameConnect stays false and the client
			// gets UNABLE_TO_FETCH_STORE_ERROR.
			if( resultMap != null ){
				values = resultMap.values();
			}
			
			EventLog.getInstance().logEvent("On Result Called with status values: "+values);
			
			// Status values -1, 0 and 1 mean a store could not be loaded
			if( values != null ){
			// An empty map passes, as does {a:2, b:2}; {a:2, b:0} fails because 0 is present.
			if( !values.contains(-1) && !values.contains(0) && !values.contains(1)){
				proceedToGameConnect = true;
			}else{
				proceedToGameConnect = false;		
			}
			}
			
			if (proceedToGameConnect) {
				readStoresDatabase(proceedToGameConnect);
			} else { 
				if (clientConnectListener != null) {
					GapiLog.i("connect", "from read onResult");
					GapiConfig gronksConfig = GapiConfig.getInstance();
					clientConnectListener.onFailure("UNABLE_TO_FETCH_STORE_ERROR", gronksConfig.responseObject, null);
				}
			}
		}		
	}
}
