/*
 * Downloads per-store database archives with a bounded pool of parallel fetchers, checks each
 * archive against a hash carried in its response header, and unpacks it into the app's private
 * stores directory. loadStores compares saved per-key versions with the connect response to choose
 * the stores to fetch. It queues one WebFetcher per store and starts up to poolSize of them. Each
 * completion callback records a status, then starts the next queued fetcher or, once the running
 * count reaches zero, reports the status map to the StoreListener. When nothing needs fetching,
 * files already in the directory are reported as done.
 */
package com.dalrinor.gapi.store.loader;

import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.EventLog;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.common.zipunzip.ZipUtil;
import com.dalrinor.gapi.connect.ConnectListener;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.StoreVersionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * This class loads store in sequential and asynchronous manner
 */
public class StoreLoader {
	/**
	 * Created on first getInstance; onDestroy clears it only when fetchers exist, after which
	 * getInstance builds a fresh loader.
	 */
	private static StoreLoader instance = null;
	/**
	 * Read only in loadStores, so a change takes effect at the next load.
	 */
	private int poolSize = 4;
	/**
	 * Fetchers currently running; callbacks remove the finished one and add the queued one that
	 * replaces it.
	 */
	private ArrayList<WebFetcher> pool = null;
	ConnectListener clientConnectListener = null;
	/**
	 * Fetchers waiting for a pool slot, always taken from index 0 so stores start in the order
	 * they were queued.
	 */
	private final ArrayList<WebFetcher> pendingTasks = new ArrayList<WebFetcher>(
			1);

	/**
	 * Fetcher to store name; the name keys storesStatus and the GapiStore preference removed on
	 * failure, and onDestroy walks these keys to invalidate every request.
	 */
	private HashMap<WebFetcher, String> storeNamesHT = null;
	/**
	 * Store name to status (-1 error, 0 pending, 1 fetching, 2 done), handed whole to
	 * StoreListener.onResult.
	 */
	private HashMap<String, Integer> storesStatus = null;
	// Appended to the downloaded zip before hashing for the security check
	public String secretKey = "SECRET_KEY_PLACEHOLDER";
	/**
	 * Fetcher to the store's visible id, the name of the file deleted before a fresh extraction.
	 */
	private HashMap<WebFetcher, String> storeVisibleIdsHT = null;
	// Stores to download, keyed by store version key
	private final Hashtable<String, StoreVersionModel> updatedStoreVersionHashmap = new Hashtable<String, StoreVersionModel>(
			1);
	// Mapping b/w filename and store version name
	private HashMap<String, StoreVersionModel> storeFilenameVsStoreVersionName = new HashMap<String, StoreVersionModel>();

	private StoreListener storeListener = null;
	/**
	 * Fetchers started but not yet finished; a callback that starts a queued fetcher decrements
	 * and increments it, so it reaches zero only when the last running fetcher returns with
	 * nothing queued.
	 */
	int totalTasks = 0;

	/**
	 * Creates the stores directory up front so later listFiles calls and zip creation find it.
	 */
	private StoreLoader() {
		pool = null;
		storeNamesHT = null;
		storesStatus = null;
		String destinationPath = "/data/data/"
				+ BaseActivity.getContext().getPackageName()
				+ "/download/stores";
		File destinationFile = new File(destinationPath);
		if (!destinationFile.exists()) {
			destinationFile.mkdirs();
		}

	}

	/**
	 * Live map filled by onSuccess, keyed by the entry name the unzip reports.
	 */
	public HashMap<String, StoreVersionModel> getStoreFilenameVsStoreVersionName() {
		return storeFilenameVsStoreVersionName;
	}

	/**
	 * The constructor reads BaseActivity's context, so that context must exist before the first
	 * call.
	 */
	public static StoreLoader getInstance() {
		if (instance == null) {
			instance = new StoreLoader();
		}
		return instance;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	/**
	 * Told through onDownloadStores(null, null) only when at least one store needs downloading.
	 */
	public void setClientConnectListener(ConnectListener clientConnectListener) {
		this.clientConnectListener = clientConnectListener;
	}

	public void loadStores(final StoreListener storeListener) {
		this.storeListener = storeListener;
		GapiConfig gapiconfig = GapiConfig.getInstance();
		TFSharedPreferences tfSharedPreferences = TFPreferencesManager
				.getDefaultSharedPreferences();
		String gameVersion = tfSharedPreferences
				.getString("gameVersion", "-1");
		// A new game version, or none saved (default "-1"), resets every saved store version to -1
		// and deletes every file in the stores directory, so the version check below treats all
		// stores as outdated or missing.
		if (!gameVersion.equals(gapiconfig.gv)) {
			resetStoreVersions(gapiconfig.responseObject);
			String destinationPath = "/data/data/"
					+ BaseActivity.getContext().getPackageName()
					+ "/download/stores";
			File destinationFile = new File(destinationPath);
			if (!destinationFile.exists()) {
				destinationFile.mkdirs();
			}
			File[] destinationFiles = destinationFile.listFiles();
			for (int i = 0; i < destinationFiles.length; i++) {
				destinationFiles[i].delete();
			}
		}
		// The game version is saved only after the fetch set is computed, so the reset runs once
		// per version change.
		updatedStoreVersion(gapiconfig.responseObject);
		tfSharedPreferences.putString("gameVersion", gapiconfig.gv);
		String storeServer = gapiconfig.responseObject.getStoreServer();

		if (updatedStoreVersionHashmap != null
				&& updatedStoreVersionHashmap.size() > 0) {
			if (this.clientConnectListener != null) {
				this.clientConnectListener.onDownloadStores(null, null);
			}
			storeNamesHT = new HashMap<WebFetcher, String>(9);
			storesStatus = new HashMap<String, Integer>(9);
			storeVisibleIdsHT = new HashMap<WebFetcher, String>(9);
			WebFetcher wf = null;
			// Request ids count up from 1001, one per queued store.
			int id = 1001;
			Enumeration<StoreVersionModel> enu = updatedStoreVersionHashmap
					.elements();
			StoreVersionModel storeVersionModel = null;
			String url = "";
			String game = "";
			while (enu.hasMoreElements()) {
				storeVersionModel = enu.nextElement();
				if (!gapiconfig.devStaging) {
					game = gapiconfig.getvMartLive();
				} else {
					game = gapiconfig.getvMartStagingDev();
				}
				url = storeServer + "serverstore" + "?store_id="
						+ storeVersionModel.getStore_id() + "&game=" + game
						+ "&game2=" + gapiconfig.game2 + "&type=db"
						+ "&locale=" + Locale.getDefault().getLanguage();
				final String storeName = storeVersionModel.getName();
				EventLog.getInstance().logEvent(
						"Creating WebFetcher for store : " + storeName + " id: "
								+ storeVersionModel.getStore_id());

				StoreWebFatecherInterface storeWebFatecherInterface = new StoreWebFatecherInterface();
				wf = WebFetcher.webFetcherGetRequestWithDelegate(
						storeWebFatecherInterface, url, id++);
				// status -1 -> error // 0 -> pending // 1 -> fetching
				// // 2 -> done
				storesStatus.put(storeName, 0);
				storeNamesHT.put(wf, storeName);
				storeVisibleIdsHT.put(wf, storeVersionModel.getVisible_id());
				pendingTasks.add(wf);
			}

			pool = new ArrayList<WebFetcher>(1);
			// Starts min(poolSize, queued) fetchers, e.g. 6 stores with the default 4 start 4 and
			// leave 2 queued.
			int startCount = poolSize;
			if (pendingTasks.size() < startCount) {
				startCount = pendingTasks.size();
			}
			for (int i = 0; i < startCount; i++) {
				wf = null;
				if (pendingTasks.size() > 0) {
					wf = pendingTasks.remove(0);
				}

				if (wf != null) {
					pool.add(wf);
					String name = storeNamesHT.get(wf);
					EventLog.getInstance().logEvent(
							"Starting WebFetcher for Store " + name);
					wf.startFetchingAsynchronously();
					totalTasks++;
					if (name != null) {
						storesStatus.put(name, 1);
					}
				}
			}
		} else {
			// Nothing to fetch: each file's name up to its first dot becomes a done entry, e.g.
			// "12.db" gives "12", and the listener gets false instead of the true sent by the
			// callbacks.
			storesStatus = new HashMap<String, Integer>(1);
			String destinationPath = "/data/data/"
					+ BaseActivity.getContext().getPackageName()
					+ "/download/stores";
			File destinationFile = new File(destinationPath);
			File[] storesXML = destinationFile.listFiles();
			String storeFileName = "";
			for (int i = 0; i < storesXML.length; i++) {
				storeFileName = storesXML[i].getName();
				storeFileName = storeFileName.substring(0,
						storeFileName.indexOf("."));
				storesStatus.put(storeFileName, 2);
			}
			if (storeListener != null) {
				storeListener.onResult(storesStatus, false);
			}
		}
	}

	/**
	 * Writes -1 for each store version key so every known store counts as never downloaded.
	 */
	private void resetStoreVersions(ConnectResponseModel connectResponseModel) {
		String[] storeKeys = connectResponseModel.getStoreVersionKeys();
		TFSharedPreferences tfSharedPreferences = TFPreferencesManager
				.getSharedPreferences("GapiStore");
		for (int i = 0; i < storeKeys.length; i++) {
			String key = storeKeys[i];
			tfSharedPreferences.putFloat(key, -1.0f);
		}
	}

	/**
	 * Equal versions queue the store only when its "<visible_id>.db" file is missing, whatever its
	 * active flag; a newer version queues it only if active; an older one is skipped. E.g. saved
	 * 2.0, current 3.0, active: queued; saved 3.0, current 3.0, file present: skipped.
	 */
	public Hashtable<String, StoreVersionModel> updatedStoreVersion(
			ConnectResponseModel connectResponseModel) {

		// Cleared first so stores chosen by an earlier call do not linger.
		updatedStoreVersionHashmap.clear();
		String[] keys = connectResponseModel.getStoreVersionKeys();
		final TFSharedPreferences tfSharedPreferences = TFPreferencesManager
				.getSharedPreferences("GapiStore");
		for (int i = 0; i < keys.length; i++) {

			String key = keys[i];
			StoreVersionModel storeVersionModel = connectResponseModel
					.getStoreVersionModelForKey(key);

			String absPathDownloadStores = "/data/data/"
					+ BaseActivity.getContext().getPackageName()
					+ "/download/stores";

			float prevStoreVersion = tfSharedPreferences.getFloat(key, -1.0f);

			float currentStoreVersion = connectResponseModel
					.getStoreVersionForKey(key);

			if (prevStoreVersion == currentStoreVersion) {
				File localFile = new File(absPathDownloadStores
						+ "/"
						+ storeVersionModel.getVisible_id()
						+ ".db");
				if (!localFile.exists()) {
					updatedStoreVersionHashmap.put(key, storeVersionModel);
				}

			}
			if (currentStoreVersion > prevStoreVersion) {
				if (storeVersionModel.isActive()) {
					updatedStoreVersionHashmap.put(key, storeVersionModel);
				}
			}
		}
		return updatedStoreVersionHashmap;
	}

	/**
	 * Splits on single spaces and joins with "%20": "my store" gives "my%20store", "a  b" gives
	 * "a%20%20b", but "a " gives "a" because String.split drops trailing empty parts.
	 */
	public String replaceWhiteSpaces(String original) {
		String parts[] = original.split(" ");
		StringBuffer strBuf = new StringBuffer(parts.length + 1);
		for (int i = 0; i < parts.length; i++) {
			strBuf.append(parts[i]);
			if (i + 1 != parts.length) {
				strBuf.append("%20");
			}
		}
		original = strBuf.toString();
		return original;
	}

	/**
	 * One instance is made per fetcher in loadStores; callbacks find their store by looking the
	 * fetcher up in the loader's maps.
	 */
	private class StoreWebFatecherInterface implements WebFetcherInterface {
		public synchronized void onError(WebFetcher currWebFetcher,
				Constants.StatusType error, String errorDesc) {

			String storeName = storeNamesHT.get(currWebFetcher);
			EventLog.getInstance().logEvent(
					"Web Fetcher for " + storeName
							+ " returned in Error.. errorType: " + error
							+ " errorDesc: " + errorDesc);
			GapiLog.i("FailedStore", storeName);
			TFSharedPreferences tfSharedPreferences = TFPreferencesManager
					.getSharedPreferences("GapiStore");
			// Drops the GapiStore entry stored under this store name.
			tfSharedPreferences.removeKeyValue(storeName);
			if (storeName != null) {
				storesStatus.put(storeName, -1);
			}

			// The finished fetcher's slot passes to the next queued one, keeping at most the
			// starting number of fetchers running.
			pool.remove(currWebFetcher); // remove from pool
			if (pendingTasks != null && pendingTasks.size() > 0) {
				currWebFetcher = pendingTasks.remove(0); // get from pending
															// tasks and add to
															// pool
				if (currWebFetcher != null) {
					// Decrement for the finished fetcher and increment for the one started leave
					// totalTasks unchanged while the queue lasts.
					totalTasks--;
					storeName = storeNamesHT.get(currWebFetcher);
					if (storeName != null) {
						pool.add(currWebFetcher);
						EventLog.getInstance().logEvent(
								"Starting WebFetcher for Store " + storeName);
						currWebFetcher.startFetchingAsynchronously();
						totalTasks++;
						storesStatus.put(storeName, 1);
					} else {
						// A queued fetcher without a name is not started; the listener hears only
						// if no fetcher is still counted.
						if (storeListener != null && totalTasks == 0) {
							storeListener.onResult(storesStatus, true);
						}
					}
				}
			} else {
				totalTasks--;
				if (storeListener != null && totalTasks == 0) {
					storeListener.onResult(storesStatus, true);
				}
			}
		}

		/**
		 * Leaves status, pool and totalTasks as they were.
		 */
		public synchronized void onCancel(WebFetcher currWebFetcher) {

		}

		public synchronized void onSuccess(WebFetcher currWebFetcher,
				InputStream responseInputStream) {
			FileOutputStream fileoutputstream = null;
			String absPathDownloadStores = "/data/data/"
					+ BaseActivity.getContext().getPackageName()
					+ "/download/stores";
			String storeName = storeNamesHT.get(currWebFetcher);
			EventLog.getInstance().logEvent(
					"Web Fetcher for " + storeName
							+ " returned in Success");
			String visibleId = storeVisibleIdsHT.get(currWebFetcher);
			GapiLog.i("SuccessStore", storeName);
			// True when the zip file already exists or could be created; otherwise the store is
			// marked failed below.
			boolean ret_val = false;
			File downloadedZipFile = new File(absPathDownloadStores,
					storeName + ".zip");
			if (downloadedZipFile.exists()) {
				ret_val = true;
			} else {
				try {
					ret_val = downloadedZipFile.createNewFile();
				} catch (IOException e) {
					GapiLog.e(StoreLoader.class.getName(), e);
				}
			}
			if (ret_val) {
				try {
					fileoutputstream = new FileOutputStream(downloadedZipFile);
					int read = 0;
					byte[] buffer = new byte[1024];
					// Copies the response in chunks of up to 1024 bytes until read returns -1.
					while ((read = responseInputStream.read(buffer, 0, 1024)) > -1) {
						fileoutputstream.write(buffer, 0, read);
					}
					// Marked done before verification; any later failure overwrites this with -1.
					if (storeName != null) {
						storesStatus.put(storeName, 2);
					}
					responseInputStream.close();
					// Security Check
					byte[] contents = Util.fileToBytes(downloadedZipFile);

					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					bs.write(contents);
					bs.write(secretKey.getBytes());
					contents = bs.toByteArray();
					bs.close();

					String disposition = currWebFetcher.con
							.getHeaderField("Content-Disposition");
					// For a header like attachment; filename="abc123.zip" the substring runs from
					// filename=" to .zip", giving filename="abc123, and dropping its first 10
					// characters leaves abc123, the expected SHA-1 text.
					int startIndex = disposition.indexOf("filename=\"");
					int endIndex = disposition.indexOf(".zip\"");
					disposition = disposition.substring(startIndex, endIndex);
					disposition = disposition.substring(10);
					Log.d("securityCheck", downloadedZipFile.getPath());
					String hashCode = Util.generateSHA1Hash(contents);
					// A mismatch, or a missing header that leaves disposition null, ends in the
					// generic catch, which marks the store -1.
					if (!hashCode.equals(disposition)) {
						throw new Exception();
					}
					// End Security Check
					File file = new File(absPathDownloadStores + "/" + visibleId);
					if (file.exists()) {
						file.delete();
					}
					Constants.Status status = ZipUtil
							.extractZipContentsOfSourceFile(absPathDownloadStores
									+ "/" + storeName + ".zip",
									absPathDownloadStores);
					StoreVersionModel storeVersionModel = updatedStoreVersionHashmap
							.get(storeName);
					// Only a successful unzip records its entry name in
					// storeFilenameVsStoreVersionName; a failed one marks the store -1.
					if (status.isSuccess()) {
						// put the filename and storeVersionModel into
						// storeMap
						storeFilenameVsStoreVersionName.put(
								status.getEntryName(), storeVersionModel);
					} else {
						TFSharedPreferences tfSharedPreferences = TFPreferencesManager
								.getSharedPreferences("GapiStore");
						tfSharedPreferences.removeKeyValue(storeName);
						if (storeName != null) {
							storesStatus.put(storeName, -1);
						}
					}

				} catch (FileNotFoundException e) {
					GapiLog.e(StoreLoader.class.getName(), e);
					TFSharedPreferences tfSharedPreferences = TFPreferencesManager
							.getSharedPreferences("GapiStore");
					tfSharedPreferences.removeKeyValue(storeName);

					if (storeName != null) {
						storesStatus.put(storeName, -1);
					}

				} catch (IOException e) {
					TFSharedPreferences tfSharedPreferences = TFPreferencesManager
							.getSharedPreferences("GapiStore");
					tfSharedPreferences.removeKeyValue(storeName);
					if (storeName != null) {
						storesStatus.put(storeName, -1);
					}
				} catch (Exception e) {
					TFSharedPreferences tfSharedPreferences = TFPreferencesManager
							.getSharedPreferences("GapiStore");
					tfSharedPreferences.removeKeyValue(storeName);
					if (storeName != null) {
						storesStatus.put(storeName, -1);
					}
				} finally {

					// The zip is deleted and both streams closed whether or not the check passed,
					// so only extracted content stays on disk.
					downloadedZipFile.delete();
					if (responseInputStream != null) {
						try {
							responseInputStream.close();
						} catch (IOException e) {
							GapiLog.e(StoreLoader.class.getName(), e);
						}
					}
					if (fileoutputstream != null) {
						try {
							fileoutputstream.flush();
							fileoutputstream.close();
						} catch (IOException e) {
							GapiLog.e(StoreLoader.class.getName(), e);
						}
					}
				}
			} else {
				// The zip file could not be created, so nothing was written and the store fails.
				TFSharedPreferences tfSharedPreferences = TFPreferencesManager
						.getSharedPreferences("GapiStore");
				tfSharedPreferences.removeKeyValue(storeName);
				if (storeName != null) {
					storesStatus.put(storeName, -1);
				}

			}

			// Same slot hand-off as in onError, except that a queued fetcher without a name is
			// neither started nor followed by a listener call.
			pool.remove(currWebFetcher); // remove from pool
			if (pendingTasks != null && pendingTasks.size() > 0) {
				currWebFetcher = pendingTasks.remove(0); // get from pending
															// tasks and add to
															// pool
				totalTasks--;
				storeName = storeNamesHT.get(currWebFetcher);
				if (storeName != null) {
					pool.add(currWebFetcher);
					EventLog.getInstance().logEvent(
							"Starting WebFetcher for Store " + storeName);
					currWebFetcher.startFetchingAsynchronously();
					totalTasks++;
					storesStatus.put(storeName, 1);
				}

			} else {
				totalTasks--;
				if (storeListener != null && totalTasks == 0) {
					storeListener.onResult(storesStatus, true);
				}

			}
		}
	}

	/**
	 * Drops queued fetchers and invalidates every fetcher from the last load, finished ones
	 * included, before releasing the singleton.
	 */
	public void onDestroy() {
		if (pendingTasks != null && pendingTasks.size() > 0) {
			pendingTasks.clear();
		}
		Set<WebFetcher> wfSet = null;
		if (storeNamesHT != null) {
			wfSet = storeNamesHT.keySet();
		}
		if (wfSet != null && wfSet.size() > 0) {
			Iterator<WebFetcher> iterator = wfSet.iterator();
			WebFetcher wf;
			while (iterator.hasNext()) {
				wf = iterator.next();
				wf.invalidateRequest();
			}
			instance = null;
		}
	}

}
