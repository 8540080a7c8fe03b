package com.zaldano.dreamfishseasons.facebookcompetition.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FacebookCredentials;
import com.zaldano.dreamfishseasons.facebookcompetition.model.FbCompetitionRecord;
import com.zaldano.dreamfishseasons.facebookcompetition.storemodel.FbCompetitionReward;
import com.zaldano.dreamfishseasons.facebookcompetition.storemodel.FbCompetitionStoreItem;
import com.zaldano.dreamfishseasons.facebookcompetition.ui.FbCompetitionUIManager;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.FbLogoutListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.GetPhotoInfoListener;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.GetPhotoListener;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.GetTopRatedListener;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoInfoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetPhotoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetTopRatedPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IUploadPhotoPostNotificationListner;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.UploadPhotoListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookHandler;
import com.facebook.android.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Runs the Facebook photo competition (store "25"): the event's store item and time windows, the
 * player's uploaded photo (a record in tf_facebook_competition and a screenshot file), and the
 * requests to the Facebook competition server (the connect reply's "facebookserver" base).
 */
public class FbCompetitionController {

	private static final String TAG = "FbCompetitionController";

	private static FbCompetitionController instance = null;

	private FbCompetitionStoreItem storeItem = null;
	private FbCompetitionUIManager fbCompetitionUIManager = null;
	private IUploadPhotoPostNotificationListner uploadPhotoPostNotificationListner = null;
	private ArrayList<Integer> cachedTopRatingsList = null;
	private long currentLikes = 0;
	private long lastGetPhotoInfoCallTime = 0;

	private FbCompetitionController() {
	}

	public static FbCompetitionController getInstance() {
		if (instance == null)
			instance = new FbCompetitionController();
		return instance;
	}

	/**
	 * Reads the competition from the store again; null when none is running.
	 */
	public void parseFbEventStore() {
		storeItem = new FbCompetitionStoreParser().parseFbEventStore();
	}

	/**
	 * After a restore the user database is replaced, so the cached photo state is dropped and the
	 * store read again.
	 */
	public void reinit() {
		fbCompetitionUIManager = null;
		uploadPhotoPostNotificationListner = null;
		cachedTopRatingsList = null;
		currentLikes = 0;
		lastGetPhotoInfoCallTime = 0;
		parseFbEventStore();
	}

	/**
	 * A competition is active from the store parse until its rating time ends, for players at its
	 * required level or above.
	 */
	public boolean isEventActive() {
		return storeItem != null && storeItem.isEnabled()
				&& UserManager.getInstance().level >= storeItem.getLevelRequired()
				&& !hasRatingTimeElapsed();
	}

	/**
	 * The Facebook button's action (on the UI thread): opens the competition screen, or hides the
	 * button when the competition has ended meanwhile.
	 */
	public void actionOnFbButton() {
		TapFishActivity activity = (TapFishActivity) TapFishBaseActivity.getActivity();
		try {
			if (isEventActive()) {
				fbCompetitionUIManager = new FbCompetitionUIManager();
				fbCompetitionUIManager.show();
				return;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		activity.hideFbEventButton();
		activity.EnableAllOperations();
	}

	public FbCompetitionUIManager getFbCompetitionUIManager() {
		return fbCompetitionUIManager;
	}

	public FbCompetitionStoreItem getStoreItem() {
		return storeItem;
	}

	public int getEventId() {
		return storeItem != null ? storeItem.getVisibleId() : -1;
	}

	public String getEventName() {
		return storeItem != null ? storeItem.getEventName() : null;
	}

	public short getCompetitionId() {
		return (short) getEventId();
	}

	public String getFbCompetitionName() {
		return getEventName();
	}

	public String getInfoTabMessage() {
		return storeItem != null ? storeItem.getUserInfoMessage() : "";
	}

	public boolean hasUploadingTimeStarted() {
		return GameTimeUtil.getInstance().getCurrentTime() >= storeItem.getStartUploadingTime();
	}

	public boolean hasUploadingTimeElapsed() {
		return GameTimeUtil.getInstance().getCurrentTime() >= storeItem.getEndUploadingTime();
	}

	public boolean hasRatingTimeStarted() {
		return GameTimeUtil.getInstance().getCurrentTime() >= storeItem.getStartRatingTime();
	}

	public boolean hasRatingTimeElapsed() {
		return GameTimeUtil.getInstance().getCurrentTime() >= storeItem.getEndRatingTime();
	}

	/**
	 * The store item standing for an ITEM reward; null for currency and XP rewards.
	 */
	public StoreVirtualItem getRewardStoreItem(FbCompetitionReward reward) {
		if (reward != null && reward.getType() == FbCompetitionReward.Types.ITEM) {
			return TapFishUtil.getStoreVirtualItem(reward.getValue(), "_");
		}
		return null;
	}

	public boolean hasFbCredentials() {
		return FacebookHandler.getInstance().getFbCredentials() != null;
	}

	public String getFbId() {
		FacebookCredentials credentials = FacebookHandler.getInstance().getFbCredentials();
		return credentials != null ? credentials.getId() : null;
	}

	public String getFbName() {
		FacebookCredentials credentials = FacebookHandler.getInstance().getFbCredentials();
		return credentials != null ? credentials.getName() : null;
	}

	/**
	 * Logs out of Facebook on a worker thread, forgets the credentials and the photo state of the
	 * session, then tells the listener (which may be null).
	 */
	public void logoutFromFb(final FbLogoutListner listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Facebook facebook = FacebookHandler.getFacebookInstance();
					facebook.logout(BaseActivity.getContext());
					// Stores the now empty session, so it is not restored on the next start.
					SessionStore.save(facebook, BaseActivity.getContext());
					FacebookHandler.getInstance().setFbCredentials(null);
					currentLikes = 0;
					lastGetPhotoInfoCallTime = 0;
					cachedTopRatingsList = null;
					if (listener != null)
						listener.onSuccess();
				} catch (Exception e) {
					GapiLog.e(TAG, e);
					if (listener != null)
						listener.onFailure();
				}
			}
		}).start();
	}

	public void postonFbWall(Callable<Void> dismissCallback) {
		FacebookHandler.getInstance().postMessageOnWall(getCurrentPhotoUrl(), dismissCallback);
	}

	public void showHelp(Callable<Void> onDismissCallback) {
		String helpUrl = GapiConfig.getInstance().getM_TapFish_Base_URL() + "/help/fbCompetitionInfo.html";
		TapFishHelp.getInstance().show(helpUrl, "Photo Competition Help", onDismissCallback);
	}

	/**
	 * The Facebook app page where players rate the competition's photos.
	 */
	public String getRateOthersUrl() {
		return GapiConfig.getInstance().responseObject.getFacebookAppUrl() + "?eventId=" + getEventId();
	}

	/**
	 * The Facebook app page listing the top rated photos.
	 */
	public String getViewMoreUrl() {
		return GapiConfig.getInstance().responseObject.getFacebookAppUrl() + "topRated?eventId=" + getEventId();
	}

	/**
	 * Full path of this player's screenshot for the current competition; null without a Facebook
	 * id.
	 */
	public String generateScreenshotFileName() {
		String fbId = getFbId();
		if (fbId == null)
			return null;
		return TapFishConstant.FB_SCREENSHOTS_LOCATIONS + getScreenshotPrefix(getEventId()) + fbId + ".jpg";
	}

	private String getScreenshotPrefix(int competitionId) {
		return "fbcompetition_" + competitionId + "_";
	}

	private FbCompetitionRecord getCurrentRecord() {
		String fbId = getFbId();
		if (fbId == null)
			return null;
		return TapFishDataHelper.getInstance().getFbCompetitionRecord(getCompetitionId(), fbId);
	}

	/**
	 * Id of the photo this player has in the competition; -1 when there is none.
	 */
	public int getCurrentPhotoId() {
		FbCompetitionRecord record = getCurrentRecord();
		return record != null ? record.getFbCompetitionPhotoId() : -1;
	}

	public String getCurrentPhotoUrl() {
		FbCompetitionRecord record = getCurrentRecord();
		return record != null ? record.getFbCompetitionPhotoUrl() : null;
	}

	/**
	 * Stores the record and remembers the competition id, so its records are deleted once the
	 * competition is over.
	 */
	public void insertOrUpdateRecordInDB(FbCompetitionRecord record) {
		if (TapFishDataHelper.getInstance().getFbCompetitionRecord(record.getFbCompetitionId(), record.getFbUserId()) != null) {
			TapFishDataHelper.getInstance().updateFbCompetitionRecord(record);
		} else {
			TapFishDataHelper.getInstance().insertFbCompetitionRecord(record);
		}
		TFPreferencesManager.getDefaultSharedPreferences().putString("FbCompetitionId", String.valueOf(record.getFbCompetitionId()));
	}

	/**
	 * Drops this player's photo record and screenshot.
	 */
	public void deleteFbCompetitionRecord() {
		String fileName = generateScreenshotFileName();
		TapFishDataHelper.getInstance().deleteFbCompetitionRecord(getFbId());
		if (fileName != null) {
			new File(fileName).delete();
		}
	}

	/**
	 * Drops every record and screenshot of an ended competition.
	 */
	public boolean deleteFbCompetitionAllRecordsFromDB(int competitionId) {
		File[] files = new File(TapFishConstant.FB_SCREENSHOTS_LOCATIONS).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(getScreenshotPrefix(competitionId)))
					file.delete();
			}
		}
		return TapFishDataHelper.getInstance().deleteFbCompetitionAllRecords(competitionId);
	}

	private SharedPreferences getDevicePreferences() {
		return TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
	}

	/**
	 * An upload still marked as running means the game stopped before its reply came, so the
	 * server may hold a photo this device does not know: the next photo info call goes out at
	 * once.
	 */
	public void checkIsUploadPhotoSuccess() {
		SharedPreferences devicePref = getDevicePreferences();
		if (devicePref.getBoolean("fb_server_upload_photo_call", false)) {
			SharedPreferences.Editor deviceEditor = devicePref.edit();
			deviceEditor.putBoolean("fb_server_upload_photo_call", false);
			deviceEditor.commit();
			lastGetPhotoInfoCallTime = 0;
		}
	}

	public void setUploadPhotoPostNotificationListner(IUploadPhotoPostNotificationListner listener) {
		this.uploadPhotoPostNotificationListner = listener;
	}

	private String getServerUrl(String method) {
		return GapiConfig.getInstance().responseObject.getFacebookServer() + method;
	}

	/**
	 * Takes a screenshot of the tank and sends it as this player's competition photo. Runs on a
	 * worker thread; the result reaches the upload listener. Returns the screenshot, or null when
	 * none could be sent.
	 */
	public Bitmap uploadScreenShot() {
		Bitmap screenShot = null;
		try {
			String fbId = getFbId();
			if (fbId != null) {
				screenShot = TapFishBaseActivity.getActivity().getGameView().takeScreenshot();
			}
			if (screenShot != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				screenShot.compress(Bitmap.CompressFormat.JPEG, 80, stream);

				Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
				paramMap.put("udid", GapiConfig.getInstance().udid);
				paramMap.put("game", GapiConfig.getInstance().game);
				paramMap.put("facebookId", fbId);
				paramMap.put("facebookName", TapFishUtil.strVal(getFbName(), ""));
				paramMap.put("eventId", String.valueOf(getEventId()));
				paramMap.put("image", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

				UploadPhotoListener listener = new UploadPhotoListener();
				listener.setCurrentScreenshot(screenShot);
				listener.setPostListner(uploadPhotoPostNotificationListner);

				// Cleared by the listener on every outcome; still set later means the reply
				// never came (see checkIsUploadPhotoSuccess).
				SharedPreferences.Editor deviceEditor = getDevicePreferences().edit();
				deviceEditor.putBoolean("fb_server_upload_photo_call", true);
				deviceEditor.commit();

				WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(listener, getServerUrl("uploadPhoto"), 0, paramMap);
				fetcher.startFetchingAsynchronously();
				return screenShot;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		if (uploadPhotoPostNotificationListner != null) {
			uploadPhotoPostNotificationListner.onFailure();
		}
		return null;
	}

	/**
	 * Asks the server for this player's photo in the competition (id, likes, url, uploader udid).
	 */
	public void getPhotoInfo(IGetPhotoInfoPostNotificationListner postListner) {
		try {
			String fbId = getFbId();
			if (fbId != null) {
				GetPhotoInfoListener listener = new GetPhotoInfoListener();
				listener.setPostListner(postListner);
				String url = getServerUrl("getPhotoInfo") + "?facebookId=" + URLEncoder.encode(fbId, "UTF-8")
						+ "&eventId=" + getEventId() + "&game=" + GapiConfig.getInstance().game;
				WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(listener, url, 0);
				fetcher.startFetchingAsynchronously();
				return;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		if (postListner != null) {
			postListner.onFailure();
		}
	}

	/**
	 * Downloads a photo of the competition; the listener saves it as this player's screenshot.
	 */
	public void getPhoto(int photoId, IGetPhotoPostNotificationListner postListner) {
		try {
			GetPhotoListener listener = new GetPhotoListener();
			listener.setPostLisnter(postListner);
			String url = getServerUrl("getPhoto") + "?photoId=" + photoId + "&eventId=" + getEventId()
					+ "&game=" + GapiConfig.getInstance().game;
			WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(listener, url, 0);
			fetcher.startFetchingAsynchronously();
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			if (postListner != null) {
				postListner.onFailure();
			}
		}
	}

	/**
	 * Asks the server for the like counts of the competition's top rated photos, from rank start
	 * on and at most limit of them; -1 leaves either to the server.
	 */
	public void getTopRated(IGetTopRatedPostNotificationListner postListner, int start, int limit) {
		try {
			GetTopRatedListener listener = new GetTopRatedListener();
			listener.setPostListner(postListner);
			String url = getServerUrl("getTopRated") + "?eventId=" + getEventId() + "&game=" + GapiConfig.getInstance().game;
			if (start >= 0)
				url += "&start=" + start;
			if (limit >= 0)
				url += "&limit=" + limit;
			WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(listener, url, 0);
			fetcher.startFetchingAsynchronously();
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			if (postListner != null) {
				postListner.onFailure(e.getMessage());
			}
		}
	}

	public ArrayList<Integer> getCachedTopRatingsList() {
		return cachedTopRatingsList;
	}

	public void setCachedTopRatingsList(ArrayList<Integer> cachedTopRatingsList) {
		this.cachedTopRatingsList = cachedTopRatingsList;
	}

	public long getCurrentLikes() {
		return currentLikes;
	}

	public void setCurrentLikes(long currentLikes) {
		this.currentLikes = currentLikes;
	}

	public long getLastGetPhotoInfoCallTime() {
		return lastGetPhotoInfoCallTime;
	}

	public void setLastGetPhotoInfoCallTime(long lastGetPhotoInfoCallTime) {
		this.lastGetPhotoInfoCallTime = lastGetPhotoInfoCallTime;
	}
}
