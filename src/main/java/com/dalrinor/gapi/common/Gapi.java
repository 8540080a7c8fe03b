/*
 * Gapi is one lazily created, shared object that game code calls for server and store work. Most
 * calls either hand off to another shared helper (GapiConfig, InAppPurchase, MultiIconLoader,
 * Offers, DazzleRequest) or build a URL or parameter table from GapiConfig's udid and game codes
 * and start an asynchronous WebFetcher request, so results arrive later through the listener
 * passed in. The player's identity is read from GapiConfig at the moment of each call, so changes
 * made there through its setters show up in later requests. The only download state kept here is
 * the most recent store-item zip download, which cancelStoreItemPath can stop.
 */
package com.dalrinor.gapi.common;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.dazzle.DazzleRequest;
import com.dalrinor.gapi.common.friend.AddFriendNotificationListener;
import com.dalrinor.gapi.common.friend.EditUserNotificationListener;
import com.dalrinor.gapi.common.friend.Friend;
import com.dalrinor.gapi.common.friend.RemoveFriendNotificationListener;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multiiconloader.MultiIconLoader;
import com.dalrinor.gapi.common.multizipdownloader.MultiZipDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.connect.ConnectListener;
import com.dalrinor.gapi.connect.ServerConnect;
import com.dalrinor.gapi.database.SQLLiteDatabase;
import com.dalrinor.gapi.gameoffers.Offers;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.gamestate.GetGameStateNotification;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.GapiModelFactory;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.inapppurchases.CheckOutStatusListener;
import com.dalrinor.gapi.inapppurchases.InAppPurchase;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.inapppurchases.OrderClaimListener;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.dalrinor.gapi.inapppurchases.bean.StoreItemsDb;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.store.StoreItemListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Entry point of the client library: game connect, saved games, friends, store downloads, in-app
 * purchase and offer calls, custom attributes, the event leaderboard and event logging.
 */
public class Gapi {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static Gapi instance = null;

	public Date connectSentTime = null;
	public Date connectReceiveTime = null;
	/**
	 * Set by connect; a null argument is stored as "", so these are never null after a connect.
	 */
	public String android_id = "";
	public String referrel = "";

	/**
	 * Starts as a plain GapiModelFactory, and registerModelFactory ignores null, so
	 * getModelFactory never returns null.
	 */
	private GapiModelFactory modelFactory = new GapiModelFactory();
	private LeaderBoard leaderBoard = null;
	/**
	 * Only the latest download started by storeItemPath. A new call replaces this reference
	 * without clearing the old downloader, so cancelStoreItemPath reaches only the newest one.
	 */
	private MultiZipDownloader itemZipDownloader = null;

	/**
	 * Synchronized so that two threads making the first call still get the same instance.
	 */
	public static synchronized Gapi getInstance() {
		if (instance == null) {
			instance = new Gapi();
		}
		return instance;
	}

	private Gapi() {
	}

	/**
	 * Sends the game connect to url with the device's android id, the extra parameters and the
	 * player's level, then loads the stores; results go to listener.
	 */
	public void connect(ConnectListener listener, String url, String extraParams, String androidId, String level) {
		// These values are stored before the request starts, so code running from the connect
		// response can already read them.
		android_id = (androidId != null) ? androidId : "";
		referrel = (extraParams != null) ? extraParams : "";
		new ServerConnect(listener, url, level).fetchResponse();
	}

	public void registerModelFactory(GapiModelFactory factory) {
		if (factory != null) {
			modelFactory = factory;
		}
	}

	public GapiModelFactory getModelFactory() {
		return modelFactory;
	}

	public void setExceptionDbHandler(IExceptionDbHandler handler) {
		GapiExceptionHandler.getInstance().setDbHandler(handler);
	}

	public ConnectResponseModel getResponseObject() {
		return GapiConfig.getInstance().responseObject;
	}

	public String getUdid() {
		return GapiConfig.getInstance().udid;
	}

	/**
	 * The store list is keyed by the id's decimal text, so visibleId 5 looks up the key "5"; it
	 * returns null when there is no such store.
	 */
	public StoreModel getStoreModel(short visibleId) {
		return GapiConfig.getInstance().getStoreModel(visibleId);
	}

	public HashMap<String, StoreModel> getStoreModelList() {
		return GapiConfig.getInstance().storeModelList;
	}

	public LeaderBoard getLeaderBoard() {
		return leaderBoard;
	}

	public void setLeaderBoard(LeaderBoard leaderBoard) {
		this.leaderBoard = leaderBoard;
	}

	// ---------------------------------------------------------------- store resources

	/**
	 * Where the item's default zip was saved, or "" when it has not been downloaded for the
	 * item's current resource.
	 */
	public String getStoreItemInfo(IStoreItemModel item) {
		// Without a default_zip resource there is nothing to look up, so "" is returned before the
		// database is touched.
		StoreResourceModel resource = defaultZipOf(item);
		if (resource == null) {
			return "";
		}
		StoreItemsDb saved = SQLLiteDatabase.getGapiDatabaseInstance().getStoreItemModel(item, resource);
		// The saved record counts only if its key equals the current resource id. A record left
		// from an older resource of the same item, or one with no path, gives "", which makes the
		// caller download again.
		if (saved != null && resource.getId().equals(saved.getKey()) && saved.getPath() != null) {
			return saved.getPath();
		}
		return "";
	}

	/**
	 * Downloads and unpacks the item's default zip (or finds it already saved) and reports to
	 * listener.
	 */
	public void storeItemPath(StoreItemListener listener, IStoreItemModel item) {
		// Each call builds a new downloader tied to this listener.
		itemZipDownloader = new MultiZipDownloader(listener);
		itemZipDownloader.fetchStoreItem(item);
	}

	public void cancelStoreItemPath() {
		if (itemZipDownloader != null) {
			// The reference is cleared after clear() so that a second cancel does nothing.
			itemZipDownloader.clear();
			itemZipDownloader = null;
		}
	}

	/**
	 * Forgets the item's downloaded default zip: its record and folder are removed and its path
	 * cleared, so the next storeItemPath downloads it again.
	 */
	public void flushItemPath(IStoreItemModel item) {
		if (item == null) {
			return;
		}
		StoreResourceModel resource = defaultZipOf(item);
		// The id must be longer than one character because the folder name drops its first
		// character; with id "a7", for example, the folder is ".../download/7".
		if (resource != null && resource.getId() != null && resource.getId().length() > 1) {
			SQLLiteDatabase.getGapiDatabaseInstance().deleteStoreItems(resource.getId());
			File folder = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download/"
					+ resource.getId().substring(1));
			deleteDir(folder);
		}
		// The path is cleared even when the item has no default_zip resource, so the item never
		// keeps a path whose files were deleted.
		item.setPath("");
	}

	/**
	 * Loads the model's thumbnail from the download folder, or downloads and records it, and hands
	 * the bitmap to listener.
	 */
	public void fetchStoreTumbnailPath(StoreItemIconListener listener, IStoreModel model) {
		MultiIconLoader.getInstance().loadIcon(listener, model);
	}

	public void cancelFetchThumbnail() {
		MultiIconLoader.getInstance().clear();
	}

	/**
	 * Returns the first resource of type "default_zip" in the iteration order of the item's
	 * resource keys, or null when there is none or the item or its keys are null.
	 */
	private static StoreResourceModel defaultZipOf(IStoreItemModel item) {
		if (item == null || item.getResourcesKeys() == null) {
			return null;
		}
		Iterator<String> keys = item.getResourcesKeys().iterator();
		while (keys.hasNext()) {
			StoreResourceModel resource = item.getResourceForType(keys.next());
			if (resource != null && "default_zip".equals(resource.getType())) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Returns false when the file does not exist; otherwise it returns whether the final delete of
	 * dir itself worked.
	 */
	private static boolean deleteDir(File dir) {
		if (!dir.exists()) {
			return false;
		}
		// Children are deleted first because File.delete fails on a directory that is not empty.
		// listFiles returns null for a plain file, which ends the recursion. Failures on children
		// are not reported; they only make the last delete fail.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	// ---------------------------------------------------------------- saved games

	/**
	 * Fetches the player's own saved game (GET {gamestate}/getGameState) into destPath.
	 */
	public void getGameSate(GameStateNotificationListener listener, int level, long xp, String destPath) {
		GapiConfig config = GapiConfig.getInstance();
		String url = config.getM_TapFishGameStateBaseURL() + "/getGameState?udid=" + encode(config.udid)
				+ "&game=" + encode(config.game) + "&game2=" + encode(config.game2) + "&GV=" + encode(config.gv)
				+ "&level=" + level + "&xp=" + xp;
		// Only the player's own fetch passes true to the notification; the friend and neighbour
		// fetches pass false.
		fetchGameState(new GetGameStateNotification(listener, destPath, true), url);
	}

	/**
	 * Fetches another player's saved game by udid (GET {gamestate}/getFriendGameState) into
	 * destPath.
	 */
	public void getFriendGameSate(GameStateNotificationListener listener, String friendUdid, String game, String destPath) {
		GapiConfig config = GapiConfig.getInstance();
		// Here udid is the friend's id and game comes from the caller, while game2 and requester
		// come from this device's config.
		String url = config.getM_TapFishGameStateBaseURL() + "/getFriendGameState?udid=" + encode(friendUdid)
				+ "&game=" + encode(game) + "&game2=" + encode(config.game2) + "&requester=" + encode(config.udid);
		fetchGameState(new GetGameStateNotification(listener, destPath, false), url);
	}

	/**
	 * Fetches the saved game of a random player near the given level (GET
	 * {gamestate}/getNeighbourGameState) into destPath.
	 */
	public void getNeighbourGameSate(GameStateNotificationListener listener, int level, long xp, String destPath) {
		GapiConfig config = GapiConfig.getInstance();
		String url = config.getM_TapFishGameStateBaseURL() + "/getNeighbourGameState?udid=" + encode(config.udid)
				+ "&game=" + encode(config.game) + "&game2=" + encode(config.game2) + "&level=" + level + "&xp=" + xp;
		fetchGameState(new GetGameStateNotification(listener, destPath, false), url);
	}

	/**
	 * Shared by the three saved-game fetches. The request runs in the background and reports
	 * through the notification.
	 */
	private void fetchGameState(GetGameStateNotification notification, String url) {
		WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(notification, url, 0);
		if (fetcher != null) {
			fetcher.startFetchingAsynchronously();
		} else {
			// When no fetcher is built, the failure is reported at once on the calling thread with
			// kGAURLNill, so the listener still hears back.
			notification.onError(null, com.dalrinor.gapi.common.util.Constants.StatusType.kGAURLNill, "Invalid URL: " + url);
		}
	}

	// ---------------------------------------------------------------- friends

	public void addFriend(AddFriendNotificationListener listener, String username, String friend) {
		// Each friend call uses a new Friend object, so nothing is carried from one call to the
		// next.
		new Friend().addFriend(listener, username, friend);
	}

	public void deleteFriend(RemoveFriendNotificationListener listener, String username, String friend) {
		new Friend().deleteFriend(listener, username, friend);
	}

	public void editUser(EditUserNotificationListener listener, String username, String udid, String game, String email) {
		new Friend().editUser(listener, username, udid, game, email);
	}

	// ---------------------------------------------------------------- purchases and offers

	public void inAppPurchased(PurchasedOrder purchasedOrder, String baseUrl, String game, String gameVersion,
			String inAppType, InAppPurchasedListener listener, long currencyBefore) {
		// InAppPurchase is obtained with the current activity context each time; all values are
		// passed through unchanged.
		InAppPurchase.getInstance(BaseActivity.getContext()).inAppPurchased(purchasedOrder, baseUrl, game, gameVersion,
				inAppType, listener, currencyBefore);
	}

	public void getCheckOutStatus(String game, CheckOutStatusListener listener) {
		InAppPurchase.getInstance(BaseActivity.getContext()).getCheckOutStatus(game, listener);
	}

	public String getCheckOutStatusUrl(String game) {
		return InAppPurchase.getInstance(BaseActivity.getContext()).getCheckOutStatusUrl(game);
	}

	public void getOrderClaimNotification(String game, String orderClaimUrl, OrderClaimListener listener) {
		InAppPurchase.getInstance(BaseActivity.getContext()).getOrderClaimNotification(game, orderClaimUrl, listener);
	}

	public String getShowCaseUrl(String game) {
		return InAppPurchase.getInstance(BaseActivity.getContext()).getShowCaseUrl(game);
	}

	/**
	 * The offer wall address for mode and currency; it is also kept as GapiConfig's offers URL,
	 * which the offers web view opens.
	 */
	public String getGameOffersUrl(String mode, String currency, String androidId) {
		String url = Offers.getInstance().getOffersUrl(mode, currency, androidId);
		// Each call overwrites the stored offers URL, so the web view opens the one built most
		// recently.
		GapiConfig.getInstance().setOffersUrl(url);
		return url;
	}

	// ---------------------------------------------------------------- server calls

	/**
	 * Saves custom attributes (a JSON object text) for this player: POST
	 * {base}/updateCustomAttribute with udid, game, game2 and custom.
	 */
	public void updateCustomAttribute(CustomAttributesInterface listener, String customAttributes) {
		GapiConfig config = GapiConfig.getInstance();
		Hashtable<String, Object> params = playerParams(config);
		// A null argument is sent as "{}", an empty JSON object. The listener is wrapped in a
		// CustomFetcherNotification before the request starts.
		params.put("custom", (customAttributes != null) ? customAttributes : "{}");
		post(new CustomFetcherNotification(listener), config.getM_TapFish_Base_URL() + "/updateCustomAttribute", params);
	}

	/**
	 * Records that the player accepted the terms of use: POST {base}/postTOU with udid, game,
	 * game2 and tou_version.
	 */
	public void postTOU(WebFetcherInterface listener) {
		GapiConfig config = GapiConfig.getInstance();
		Hashtable<String, Object> params = playerParams(config);
		// This is "" when no terms-of-use version has been stored in the default preferences.
		params.put("tou_version", TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION", ""));
		post(listener, config.getM_TapFish_Base_URL() + "/postTOU", params);
	}

	public void LogEvent(HashMap<DazzleRequest.LogParameters, String> logParams) {
		DazzleRequest.getInstance().LogEvent(logParams);
	}

	/**
	 * Hashtable.put throws on a null value, so missing config values are replaced with "" before
	 * they are stored.
	 */
	private static Hashtable<String, Object> playerParams(GapiConfig config) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("udid", (config.udid != null) ? config.udid : "");
		params.put("game", (config.game != null) ? config.game : "");
		params.put("game2", (config.game2 != null) ? config.game2 : "");
		return params;
	}

	/**
	 * Shared by the POST calls; the request runs in the background and reports to listener.
	 */
	private static void post(WebFetcherInterface listener, String url, Hashtable<String, Object> params) {
		WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(listener, url, 0, params);
		if (fetcher != null) {
			fetcher.startFetchingAsynchronously();
		} else {
			// Unlike fetchGameState, a URL that yields no fetcher is only logged, and the listener
			// is never called.
			GapiLog.i(Gapi.class.getName(), "Invalid URL: " + url);
		}
	}

	private static String encode(String value) {
		try {
			// Null is encoded as "". URLEncoder turns a space into "+" and "&" into "%26", so "a
			// b&c" becomes "a+b%26c". UTF-8 is always supported, so the catch only keeps the
			// checked exception out of callers.
			return URLEncoder.encode((value != null) ? value : "", "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
