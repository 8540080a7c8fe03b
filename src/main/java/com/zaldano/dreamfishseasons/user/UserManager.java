/*
 * Holds the player's economy state (level, total xp, coins, bucks and the purchase, offer and
 * deduction counters) in one shared instance, loads it from the local user row and writes it back.
 * loadUser fills these fields together with the xp thresholds requiredXps and oldRequiredXps. The
 * update methods change balances, keep them from going below zero and push the new text to the
 * status views on the UI thread. Adding xp goes through isLevelChanged to levelChanged, which
 * finds the reached level, shows rewards, dialogs and event-unlock popups, then saves the user and
 * posts the game state. Most changing and saving methods skip their work while SocialManager
 * reports that a neighbor is being shown. checkUserHash and setDecryptedValues compare or restore
 * the numbers against separately stored copies.
 */
package com.zaldano.dreamfishseasons.user;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.LevelDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.database.UserDBHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialTransactionLog;
import com.tapjoy.TapjoyConnectCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles all user related data at run time and permanent storage. Keeps on updating user related data from time to time.
 *
 */
public class UserManager {

	/**
	 * Lazily created shared instance returned by getInstance; updateGameCoinsAndBlink and
	 * levelChanged also reach it directly through this field.
	 */
	private static UserManager userManager = null;
	/**
	 * XP total at which the current level starts, used as the left end of the xp bar; loadUser and
	 * levelChanged set it, and loadUser forces it to 0 on level 1.
	 */
	private double oldRequiredXps;
	/**
	 * Current level, 0 until loadUser or setDecryptedValues runs; this class treats 80 as the top
	 * level and stops level-up checks there.
	 */
	public int level = 0;
	public long gameCoins = 0;
	public long gameBucks = 0;

	/**
	 * Total accumulated xp, not xp within the level; it is compared directly with requiredXps.
	 */
	public long gameXps = 0;
	public long levelXps = 0;
	
	private boolean isUserNew = false;
	public int userId = 0;

	public long userPurchasedBucks = 0;
	public long userPurchasedCoins = 0;
	public long userCompletedOffersBucks = 0;
	public long userCompletedOffersCoins = 0;
	
	/**
	 * Deducted and purchased counters are copied into every saved user row and are part of the sum
	 * that checkUserHash digests.
	 */
	public long userDeductedBucks = 0;
	public long userDeductedCoins = 0;
	/**
	 * Set by loadUser to the current game time, not to the stored last-visit time.
	 */
	public long userLastVisitedTime = 0;
	private long userLastLoginRewardTime=0;
	
	public int invitationAcceptCount = 0;
	/**
	 * Filled from the user row's chowkidar value in loadUser.
	 */
	public String hash = "";
	public String 	happinessVisitFrequency = "";
	
	public int cleanCoins 	= 0; 
	public int cleanXP 		= 0; 
	public int feedCoins	= 0;
	public int feedXP 		= 0;
	/**
	 * Total xp needed for the next level; isLevelChanged compares gameXps with it. It stays 0
	 * until a level row is loaded, so before that any xp total counts as a level change.
	 */
	public long	requiredXps = 0;
	/**
	 * Maps a level id to the store items unlocked at that level, read by getItemsUnlockedOnLevel;
	 * nothing in this class assigns it, so it stays null until set from outside.
	 */
	public HashMap<Integer, ArrayList<StoreVirtualItem>> itemUnlockMap = null;
	
	public FriendDB userInformation = null;

	/**
	 * This method returns the single instance of UserManager
	 * @return UserManager instance
	 */
	public static UserManager getInstance() {
		// Created on first call; later calls return the same object, so every caller shares one
		// set of balances.
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	/**
	 * This method sets user last login reward
	 * @param lastLoginRewardTime
	 */
	public void setLastLoginRewardTime(long lastLoginRewardTime) {
		userLastLoginRewardTime = lastLoginRewardTime;
	}
	
	/**
	 * This method returns user last login reward time 
	 * @return long 
	 */
	public long getLastLoginRewardTime() {
		return userLastLoginRewardTime;
	}



	/**
	 * Recomputes a SHA-1 digest over the stored user numbers and reports the device to the server
	 * when it differs from the digest kept in preferences; any exception is only logged.
	 */
	public void checkUserHash(UserDB userDB) {
		try {
			if (userDB != null) {
				TFSharedPreferences settings = TFPreferencesManager.getDefaultSharedPreferences();
				// The check runs only when this preference holds one specific value; otherwise the
				// method does nothing.
				String oldUserHashMe = settings.getString("FE8F8344D6D59","");
				if (oldUserHashMe
						.equals("62FE4FA1C682A5218812CCDB979FA"))
				{
					long timeStamp = userDB.getLastVisitedTime();
					GapiConfig.getInstance();
					String rString = "HASH_SECRET_PLACEHOLDER";

					// Digest stored in preferences that the freshly computed one must match; if it
					// is missing, the empty default never equals a SHA-1 hex string, so a report
					// is sent.
					String serverData = settings.getString("4F5DFGHDDDD1E","");
					// numeric sum of the user values, salted with the secret
					String uHashStr = String.valueOf(userDB.getCoins() + timeStamp + userDB.getBucks() + userDB.getExperience()
							+ userDB.getSelectedTankID() + userDB.getLevel() + userDB.getPurchaseCoins()
							+ userDB.getPurchaseBucks() + userDB.getOfferCoins() + userDB.getOfferBucks()
							+ userDB.getDeductedCoins() + userDB.getDeductedBucks());

					// The secret string is appended to the decimal text of the sum. The twelve
					// values are added as numbers, not joined as text: for example coins 100 and
					// bucks 5 contribute 105 to one figure.
					uHashStr += rString;

					String clientData = Util.generateSHA1Hash(uHashStr);

					// On a mismatch the POST carries the udid, an empty before_data and
					// exception_trace, the user row as JSON and a signature. The signature is the
					// SHA-1 of the secret, those fields and the udid, concatenated in the same
					// order as data_string.
					if (!serverData.equals(clientData)) {
						String udid = GapiConfig.getInstance().udid;
						String before_data = "";
						String calculated_data = userDB.getJsonString(clientData);
						// A null JSON string is replaced by an empty one so the signature
						// concatenation and the params table get a string value.
						if (calculated_data == null) {
							calculated_data = "";
						}
						String exception_trace = "";
						String data_string = rString + before_data + calculated_data + exception_trace + udid;
						String signature = Util.generateSHA1Hash(data_string);
						String userURL = GapiConfig.getInstance().getM_TapFish_Base_URL()
								+ "/addmaliciousudid";
						Hashtable<String, Object> paramsTable = new Hashtable<String, Object>();
						paramsTable.put("udid", udid);
						paramsTable.put("before_data", before_data);
						paramsTable.put("calculated_data", calculated_data);
						paramsTable.put("exception_trace", exception_trace);
						paramsTable.put("signature", signature);
						// The post goes to the base URL plus /addmaliciousudid with no response
						// callback.
						TapFishUtil.simpleServerPostHit(userURL, paramsTable, null);
					}
				}
			}
		} catch (Exception e) {
		    GapiLog.e("TapFishActivity",e);
		}

	}

	/**
	 * Overwrites the in-memory balances from the user table's encrypted copy: the stored string is
	 * decrypted, parsed as JSON and read key by key. If a key is missing, getLong or getInt
	 * throws; the exception is logged, and fields read before that key keep their new values.
	 * Purchased coins and bucks are not part of this restore.
	 */
	public void setDecryptedValues() {
		String jsonString = UserDBHelper.getInstance().getChowkidarValueFromUserTable();
		jsonString = EncryptionUtil.decryptString(jsonString);
		try {
			JSONObject object = new JSONObject(jsonString);
			gameCoins = object.getLong("coins");
			gameBucks = object.getLong("bucks");
			gameXps = object.getLong("experience");
			userDeductedCoins = object.getLong("deductedCoins");
			userDeductedBucks = object.getLong("deductedBucks");
			level = object.getInt("level");
			userCompletedOffersCoins = object.getLong("offerCoins");
			userCompletedOffersBucks = object.getLong("offerBucks");
			invitationAcceptCount = object.getInt("invitationAcceptCount");
			happinessVisitFrequency = object.getString("happinessVisitFrequency");
			
		} catch (Exception e) {
			GapiLog.e(getClass().getName(), e);
		}

	}
	/**
	 * this method gets current Level of user
	 * @return int
	 */
	public int getUserLevel() {
		return level;
	}

	/**
	 * It returns the user information in json string format including his bucks, coins, xp and level.
	 * @return String : user information in json string format
	 */
	public String getUserInfo() {

		// Builds a JSON object with keys Bucks, Coins, Level and Xps from the current fields and
		// returns it as text; put with these value types does not normally throw, so the catch
		// only logs.
		JSONObject userInfoJson = new JSONObject();
		try {
			userInfoJson.put("Bucks", gameBucks);
			userInfoJson.put("Coins", gameCoins);
			userInfoJson.put("Level", level);
			userInfoJson.put("Xps", gameXps);
		} catch (JSONException e) {
		    GapiLog.e("getUserInfo(UserManager)",e);
			GapiLog.e(getClass().getName(), e);
		}

		return userInfoJson.toString();
	}

	/**
	 * This method sets whether user is new or old
	 * @param val
	 */
	public void isUserNew(boolean val) {
		isUserNew = val;
	}

	/**
	 * This method returns whether user is new or old
	 * @return boolean
	 */
	public boolean isUserNew() {
		return isUserNew;
	}

	/**
	 * This method loads the user from the database with the hash check enabled
	 * @return the loaded user, or null if none exists
	 */
	public UserDB loadUser() {
		// Same as loadUser(true): the data helper is asked to verify the stored hash while
		// loading.
		return loadUser(true);
	}
	
	/**
	 * Copies the stored user row into the fields, restores the selected tank, updates daily-visit
	 * attendance and loads the xp thresholds for the current and next level. When no row comes
	 * back, the fields keep their old values but the threshold lookup still runs for the current
	 * level.
	 */
	public UserDB loadUser(boolean canCheckDbHash) {
		UserDB userDB = TapFishDataHelper.getInstance().loadUser(canCheckDbHash);
		if (userDB != null) {
			userId = userDB.getPrimaryKey();
			gameCoins = userDB.getCoins();
			gameBucks = userDB.getBucks();
			gameXps = userDB.getExperience();
			int tankId = userDB.getSelectedTankID();
			TankManager.getInstance().setSelectedTankID(tankId);

			level = userDB.getLevel();

			userPurchasedBucks = userDB.getPurchaseBucks();
			userPurchasedCoins = userDB.getPurchaseCoins();
			userCompletedOffersBucks = userDB.getOfferBucks();
			userCompletedOffersCoins = userDB.getOfferCoins();
			userDeductedCoins = userDB.getDeductedCoins();
			userDeductedBucks = userDB.getDeductedBucks();
			happinessVisitFrequency = userDB.getHappinessVisitFrequency();
			// The last-visit field records the moment of loading, not the value read from the row.
			userLastVisitedTime = GameTimeUtil.getInstance().getCurrentTime();
			invitationAcceptCount = userDB.getInvitationAcceptCount();
			hash = userDB.getChowkidar();
			userLastLoginRewardTime = userDB.getLastLoginRewardTime();
			
			// Game time is multiplied by 1000 before attendance is marked; userLastVisitedTime
			// above keeps the unscaled value.
			long currentTime = GameTimeUtil.getInstance().getCurrentTime()*1000;
			DailyVisitsUtil.getInstance().markAttendance(happinessVisitFrequency, currentTime);
			String visits = DailyVisitsUtil.getInstance().getVisitString();
			// The recomputed visit string replaces the stored one only when it is non-empty, so an
			// empty result keeps the loaded frequency.
			if(visits!= null && !visits.equals("")){
				getInstance().happinessVisitFrequency = visits;
			}
		}
		// At level 80 no thresholds are loaded, because the xp bar there is always drawn full and
		// no next level exists.
		if(level<80)
		{
			// requiredXps is the next level's threshold. For example, at level 4 it is row 5's
			// required xp, while oldRequiredXps below is row 4's.
			LevelDB nextLevel = TapFishDataHelper.getInstance().retrieveLevelInfo(level+1);
			if (nextLevel != null) {
				requiredXps = nextLevel.getRequiredXp();
			}
			
			LevelDB oldLevel = TapFishDataHelper.getInstance().retrieveLevelInfo(level);
			if (oldLevel != null) {
				oldRequiredXps = oldLevel.getRequiredXp();
			}
		}
		
		
		
		// Level 1 starts its bar at 0 xp whatever the row says. A missing row leaves the previous
		// oldRequiredXps in place.
		oldRequiredXps = level==1?0:oldRequiredXps;
		return userDB;
	}
	
	/**
	 * This method updates user data
	 * @return true if user is updated successfully
	 */
	public boolean updateUserAndUpdateTranStatus(String tranId) {
		Log.v("Tag","Testing updateUserAndUpdateTranStatus called "+tranId);
		boolean updated = false;
		if (!SocialManager.getInstance().neighborShowing && TutorialController.getInstance().isTutorialComplete()) {
			// A fresh UserDB is built from the fields, so every value saved, including the
			// selected tank from TankManager and the current game time, reflects the state at this
			// call.
			UserDB user = new UserDB();
			user.setPrimaryKey(userId);
			user.setCoins(gameCoins);
			user.setBucks(gameBucks);
			user.setExperience(gameXps);
			user.setSelectedTankID(TankManager.getInstance().getSelectedTankID());
			user.setLevel(level);
			user.setPurchaseCoins(userPurchasedCoins);
			user.setPurchaseBucks(userPurchasedBucks);
			user.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
			user.setOfferBucks(userCompletedOffersBucks);
			user.setOfferCoins(userCompletedOffersCoins);
			user.setDeductedCoins(userDeductedCoins);
			user.setDeductedBucks(userDeductedBucks);
			user.setInvitationAcceptCount(invitationAcceptCount);
			user.setHappinessVisitFrequency(happinessVisitFrequency);
			user.setLastLoginRewardTime(userLastLoginRewardTime);
			user.setChowkidar(user.getChowkidar()); 
			 
			updated = TapFishDataHelper.getInstance().updateUserAndUpdateTranStatus(user,tranId);
		}else
		{
			Log.v("Tag","Testing updateUserAndUpdateTranStatus called 11 "+tranId);
		}
		return updated;
	}
	/**
	 * This method updates user data
	 * @return true if user is updated successfully
	 */
	public boolean updateUser() {
		boolean updated = false;
		if (!SocialManager.getInstance().neighborShowing && TutorialController.getInstance().isTutorialComplete()) {
			UserDB user = new UserDB();
			user.setPrimaryKey(userId);
			user.setCoins(gameCoins);
			user.setBucks(gameBucks);
			user.setExperience(gameXps);
			user.setSelectedTankID(TankManager.getInstance().getSelectedTankID());
			user.setLevel(level);
			user.setPurchaseCoins(userPurchasedCoins);
			user.setPurchaseBucks(userPurchasedBucks);
			user.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
			user.setOfferBucks(userCompletedOffersBucks);
			user.setOfferCoins(userCompletedOffersCoins);
			user.setDeductedCoins(userDeductedCoins);
			user.setDeductedBucks(userDeductedBucks);
			user.setHappinessVisitFrequency(happinessVisitFrequency);
			user.setLastLoginRewardTime(userLastLoginRewardTime);
			user.setInvitationAcceptCount(invitationAcceptCount);
			user.setChowkidar(user.getChowkidar()); 
			updated = TapFishDataHelper.getInstance().updateUser(user);
		}
		return updated;
	}

	/**
	 * This method updates user data
	 * @return true if user is updated successfully
	 */
	public boolean updateUser(boolean invFlag) {
		boolean updated = true;
		if (SocialManager.getInstance().neighborShowing && !invFlag) {
			updated = false;
		} else {
			UserDB user = new UserDB();
			user.setPrimaryKey(userId);
			user.setCoins(gameCoins);
			user.setBucks(gameBucks);
			user.setExperience(gameXps);

			int tankId = TankManager.getInstance().getSelectedTankID();
			user.setSelectedTankID(tankId);

			user.setLevel(level);

			user.setPurchaseCoins(userPurchasedCoins);
			user.setPurchaseBucks(userPurchasedBucks);
			user.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
			user.setOfferBucks(userCompletedOffersBucks);
			user.setOfferCoins(userCompletedOffersCoins);
			user.setDeductedCoins(userDeductedCoins);
			user.setDeductedBucks(userDeductedBucks);
			user.setHappinessVisitFrequency(happinessVisitFrequency);
			user.setInvitationAcceptCount(invitationAcceptCount);
			user.setLastLoginRewardTime(userLastLoginRewardTime);
			user.setChowkidar(user.getChowkidar()); 
			updated = TapFishDataHelper.getInstance().updateUser(user);

		}
		return updated;

	}

	/**
	 * Blinks the xp status text on the current TapFishBaseActivity; nothing happens when no
	 * activity is registered.
	 */
	private void blinkXps() {
		if (TapFishBaseActivity.getActivity() != null) {
			TapFishBaseActivity.getActivity().BlinkText(true, TapFishBaseActivity.getActivity().getXpStatus());
		}
	}

	/**
	 * The first BlinkText argument is true only for a positive change. For example, -20 coins
	 * passes false, which BlinkText receives as its flag.
	 */
	private void blinkCoins(int coinsIncremented) {
		if (TapFishBaseActivity.getActivity() != null) {
			TapFishBaseActivity.getActivity().BlinkText(coinsIncremented > 0 ? true : false,
					TapFishBaseActivity.getActivity().getCoinsStatus());
		}
	}

	public void blinkBucks(int bucksIncremented) {
		if (TapFishBaseActivity.getActivity() != null) {
			TapFishBaseActivity.getActivity().BlinkText(bucksIncremented > 0 ? true : false,
					TapFishBaseActivity.getActivity().getBucksStatus());
		}
	}

	/**
	 * Picks the status view of whichever activity type the current context is and sets the text on
	 * the UI thread, so this is safe to call from other threads. A null view is skipped inside the
	 * runnable.
	 */
	private void showCoins(final String coins) {
		Activity activity = null;
		final TextView view;
		if (BaseActivity.getContext() instanceof TapFishBaseActivity) {
			activity = TapFishBaseActivity.getActivity();
			view = ((TapFishBaseActivity) activity).getCoinsStatus();
		} else {
			activity = TapFishActivity.getActivity();
			view = ((TapFishActivity) activity).getCoinsStatus();
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (view != null) {
					view.setText(coins);
				}
			}
		});
	}

	/**
	 * Same routing as showCoins, but for the bucks status view; the parameter holds the bucks
	 * text.
	 */
	private void showBucks(final String coins) {

		Activity activity = null;
		final TextView view;
		if (BaseActivity.getContext() instanceof TapFishBaseActivity) {
			activity = TapFishBaseActivity.getActivity();
			view = ((TapFishBaseActivity) activity).getBucksStatus();

		} else {
			activity = TapFishActivity.getActivity();
			view = ((TapFishActivity) activity).getBucksStatus();

		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (view != null) {
					view.setText(coins);
				}
			}
		});

	}

	/**
	 * This method updates game coins by adding input argument("x") in it.
	 * @param x
	 */
	public void updateGameCoins(long x) {
		if (!SocialManager.getInstance().neighborShowing) {
			if (x > 0) {
				String sInfo = x + "";
				TFQuestHandler.getInstance()
						.logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected, sInfo);
			}
			gameCoins += x;

			if (gameCoins < 0) {
				gameCoins = 0;
			}

		
			String coins = gameCoins + "";
			showCoins(coins);
		   
		}
	}

	/**
	 * Refreshes the coin text from the current balance without changing it, and logs the coin
	 * balance event; it skips both in neighbor view.
	 */
	public void updateGameCoins() {
		if (!SocialManager.getInstance().neighborShowing) {
			String coins = gameCoins + "";
			showCoins(coins);
		   GVSEventLogHandler.logUserCoins();
		}
	}

	
	/**
	 * This method refreshes the coins in the UI and blinks "Coins" in the UI.
	 * @param x
	 */
	public void updateGameCoinsAndBlink(int x) {
		// Refreshes the text first, then blinks only outside neighbor view; x only decides the
		// blink flag and does not change the balance.
		userManager.updateGameCoins();// update coins ui
		if (!SocialManager.getInstance().neighborShowing) {
			blinkCoins(x);
		}
	}

	/**
	 * This method updates game bucks by adding input argument("x") in the existing bucks but does not update the bucks in UI.
	 * @param x
	 */
	public void updateGameBucksVal(int x) {
		if (!SocialManager.getInstance().neighborShowing) {
			gameBucks = gameBucks + x;
			if (gameBucks < 0) {
				gameBucks = 0;
			}

		}
	}
	
	/**
	 * This method updates game Coins by adding input argument("x") in the existing Coins but does not update the coins in UI.
	 * @param x
	 */
	public void updateGameCoinsVal(int x) {
		if (x > 0) {
			String sInfo = x + "";
			TFQuestHandler.getInstance()
					.logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCoinsCollected, sInfo);
		}
		gameCoins = gameCoins + x;
		if (gameCoins < 0) {
			gameCoins = 0;
		}
	}

	/**
	 * This method updates game Xps by adding input argument in the game xps and calls levelChanged method if needed, but it does not update the xp bar
	 * @param x
	 */
	public void updateGameXpsVal(int x) {
		if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION_HIGHXP")) {
			gameXps = gameXps + (x * level * 2);
		} else {
			gameXps = gameXps + x;
		}
		if (!SocialManager.getInstance().neighborShowing) {
			if (level < 80) {
				if (isLevelChanged()) {
					levelChanged();
				}
			}
		}
	}

	/**
	 * This method updates game Bucks by adding input argument in the existing bucks and updates the bucks in UI.
	 * @param x
	 */
	public void updateGameBucks(long x) {
		if (!SocialManager.getInstance().neighborShowing) {
			gameBucks = gameBucks + x;
			if (gameBucks < 0) {
				gameBucks = 0;
			}
			String bucks = gameBucks + "";
			showBucks(bucks);

		}
	}

	/**
	 * This method shows the existing bucks in UI.
	 */
	public void updateGameBucks() {
		if (!SocialManager.getInstance().neighborShowing) {
			String bucks = gameBucks + "";
			showBucks(bucks);
			 GVSEventLogHandler.logUserBucks();
		}
	}
	/**
	 * This method shows the existing bucks in UI and also blinks the bucks balance in UI.
	 * @param x
	 */
	public void updateGameBucksAndBlink(int x) {
		// The refresh runs in every case; the blink is added only for a non-zero x outside
		// neighbor view.
		updateGameBucks();// update bucks ui
		if (!SocialManager.getInstance().neighborShowing) {
			if (x != 0) {
				blinkBucks(x);
			}
		}
	}

	/**
	 * This method updates player level and its xps and distribute bonus coins and bucks and takes user to the next level and also updates the UI
	 */
	private void levelChanged() {
		// fire event if ppa minLvl is achieved
		int PPALevel;
		// The level at which the install-action event fires comes from the server's custom
		// attribute PPALevel; it falls back to 3 when there is no response, no attribute map or no
		// parseable value.
		ConnectResponseModel connectModel = GapiConfig.getInstance().responseObject;
		HashMap<String, String> customAttrHashMap = null;
		if (connectModel == null) {
			PPALevel = 3;
		} else {
			customAttrHashMap = connectModel.getCustomAttributesMap();
			if (customAttrHashMap == null) {
				PPALevel = 3;
			} else {
				PPALevel = TapFishUtil.parseInt(customAttrHashMap.get("PPALevel"), 3);
			}
		}

		new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);

		// logic for max level
		LevelDB newLevelInfo = TapFishDataHelper.getInstance().getLevelByXp(gameXps);
		int LevelCoins = 0;
		int LevelBucks = 0;
		int preLevel = 0;
		if (newLevelInfo != null) {
			// Level 80 takes its own path, which returns early. It skips the threshold updates,
			// the install-action event, the event popups and the final feature, save and post
			// steps that a regular level-up runs.
			if (newLevelInfo.getLid() == 80) {
				preLevel = level;
				level = 80;
				// The quest action receives the number of levels gained, for example "3" when
				// moving from 77 to 80.
				String sInfo = (level - preLevel) + "";
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeLevelUp, sInfo);
				// In the folklore activity, the main activity's level, xp and bar views are left
				// untouched.
				if(!(BaseActivity.getContext() instanceof TapFishFolkloreActivity)){
				TapFishActivity.getActivity().getGameLevel().setText(level + "");
				TapFishActivity.getActivity().getXpStatus().setText(gameXps + "");
				RelativeLayout.LayoutParams orgParams = (RelativeLayout.LayoutParams) TapFishActivity.getActivity().getProgressBarTop().getLayoutParams();
				// 150 is the full bar width used throughout this class; at the top level the bar
				// is always drawn full.
				orgParams.width = 150;
				TapFishActivity.getActivity().getProgressBarTop().setLayoutParams(orgParams);
				}
				LevelDB lDB = TapFishDataHelper.getInstance().retrieveLevelInfo(level);
				LevelCoins = lDB.getReward_coins();
				LevelBucks = lDB.getReward_bucks();
				// When more than one level was crossed, the rewards of the rows returned for the
				// span between preLevel and level are added to the reached level's own reward.
				if (preLevel + 1 < level) {
					ArrayList<LevelDB> levelDBs = TapFishDataHelper.getInstance().getIntermediateLevelsList(preLevel,
							level);
					if (levelDBs != null && levelDBs.size() != 0) {
						Iterator<LevelDB> iterator = levelDBs.iterator();
						while (iterator.hasNext()) {
							LevelDB lDB1 = iterator.next();
							LevelCoins += lDB1.getReward_coins();
							LevelBucks += lDB1.getReward_bucks();
						}
					}
				}
								

				// Show reward animation
				new TFRewardAnimationHandler().awardAnimation("reward_coin", LevelCoins + "", GameUIManager.screenWidth / 2.0f,GameUIManager.screenHeight / 2.0f, "coins");
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", LevelBucks + "", GameUIManager.screenWidth / 2.0f,GameUIManager.screenHeight / 2.0f,"bucks");
				
				
				if(LevelCoins>0){
					TapFishUtil.logOffers("2", "coins", LevelCoins + "", "", "0");
				}
				if(LevelBucks>0){
					TapFishUtil.logOffers("2", "bucks", LevelBucks + "", "", "0");
				}
				
				
				StringBuilder congratsStringBuilder = new StringBuilder();
				congratsStringBuilder.append("Congratulations, you have reached level ");
				congratsStringBuilder.append(level);
				congratsStringBuilder.append(". ");
				if (LevelCoins > 0 && LevelBucks > 0) {
					congratsStringBuilder.append("You got ");
					congratsStringBuilder.append(LevelCoins);
					congratsStringBuilder.append(" bonus coins and ");
					congratsStringBuilder.append(LevelBucks);
					congratsStringBuilder.append(" bonus buck! ");
				} else if (LevelCoins > 0) {
					congratsStringBuilder.append("You got ");
					congratsStringBuilder.append(LevelCoins);
					congratsStringBuilder.append(" bonus coins! ");
				} else if (LevelBucks > 0) {
					congratsStringBuilder.append("You got ");
					congratsStringBuilder.append(LevelBucks);
					congratsStringBuilder.append(" bonus buck! ");
				}
				congratsStringBuilder.append(getItemsUnlockedOnLevel(level));

				// During the tutorial the rewards and the level-up are also recorded in its
				// transaction log.
				TutorialTransactionLog txnLog = TutorialController.getInstance().tutorialTransactionLog;
				if (!TutorialController.getInstance().isTutorialComplete() && txnLog != null) {
					txnLog.updateBucks(LevelBucks);
					txnLog.updateCoins(LevelCoins);
					txnLog.incrementLevel();
				}
				// The dialog title is the server message "level_up" followed by the level number.
				DialogManager.getInstance().show(congratsStringBuilder.toString(),
						(GapiConfig.getInstance().getMsgById("level_up") + level), null, null, true, false,
						pointerClick1);

				if (BaseActivity.getContext() instanceof TapFishBaseActivity) {
					((TapFishBaseActivity) BaseActivity.getContext()).checkForRateUs5StarMessage();
				} else {
					TapFishActivity.getActivity().checkForRateUs5StarMessage();
				}

				return;
			}
			// Regular path: the rewards start with the reached level's own reward, and the level
			// jumps straight to the row's id.
			LevelCoins = newLevelInfo.getReward_coins();
			LevelBucks = newLevelInfo.getReward_bucks();
			preLevel = level;
			level = newLevelInfo.getLid();
			String sInfo = (level - preLevel) + "";
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeLevelUp, sInfo);

			// The reached level's own threshold is the bottom of the xp bar; the old threshold is
			// kept only when that level has no row, so this must run before requiredXps is replaced.
			oldRequiredXps = requiredXps;
			LevelDB reachedLevel = TapFishDataHelper.getInstance().retrieveLevelInfo(level);
			if (reachedLevel != null) {
				oldRequiredXps = reachedLevel.getRequiredXp();
			}
			// check if ppa event is to be fired
			if ((preLevel < PPALevel) && (level >= PPALevel)) {
				TapjoyConnectCore connectCore = new TapjoyConnectCore(BaseActivity.getContext().getApplicationContext());
				connectCore.actionComplete("TAPJOY_PPA_ACTION_ID_PLACEHOLDER");
			}
			// Must run after oldRequiredXps is set above, because that step falls back to the old
			// requiredXps. A missing next row leaves requiredXps unchanged.
			LevelDB nextLevel = TapFishDataHelper.getInstance().retrieveLevelInfo(level+1);
			if (nextLevel != null) {
				requiredXps = nextLevel.getRequiredXp();
			}

			// Example: from level 5 to 8, the totals are level 8's reward plus the rewards of the
			// rows returned for that span.
			if (preLevel + 1 < level) {
				ArrayList<LevelDB> levelDBs = TapFishDataHelper.getInstance().getIntermediateLevelsList(preLevel,
						level);
				if (levelDBs != null && levelDBs.size() != 0) {
					Iterator<LevelDB> iterator = levelDBs.iterator();
					while (iterator.hasNext()) {
						LevelDB lDB = iterator.next();
						LevelCoins += lDB.getReward_coins();
						LevelBucks += lDB.getReward_bucks();
					}
				}
			}
			// Show reward animation
			new TFRewardAnimationHandler().awardAnimation("reward_coin", LevelCoins + "", GameUIManager.screenWidth / 2.0f,GameUIManager.screenHeight / 2.0f, "coins");
			new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", LevelBucks + "", GameUIManager.screenWidth / 2.0f,GameUIManager.screenHeight / 2.0f,"bucks");
			
			
			if(LevelCoins>0){
				TapFishUtil.logOffers("2", "coins", LevelCoins + "", "", "0");
			}
			if(LevelBucks>0){
				TapFishUtil.logOffers("2", "bucks", LevelBucks + "", "", "0");
			}
			
			StringBuilder congratsStringBuilder = new StringBuilder();
			congratsStringBuilder.append("Congratulations, you have reached level ");
			congratsStringBuilder.append(level);
			congratsStringBuilder.append(". ");
			if (LevelCoins > 0 && LevelBucks > 0) {
				congratsStringBuilder.append("You got ");
				congratsStringBuilder.append(LevelCoins);
				congratsStringBuilder.append(" bonus coins and ");
				congratsStringBuilder.append(LevelBucks);
				congratsStringBuilder.append(" bonus buck! ");
			} else if (LevelCoins > 0) {
				congratsStringBuilder.append("You got ");
				congratsStringBuilder.append(LevelCoins);
				congratsStringBuilder.append(" bonus coins! ");
			} else if (LevelBucks > 0) {
				congratsStringBuilder.append("You got ");
				congratsStringBuilder.append(LevelBucks);
				congratsStringBuilder.append(" bonus buck! ");
			}
			// The remaining xp is the new requiredXps minus total xp, cast to int. For example,
			// 1200 required with 1050 earned shows 150.
			congratsStringBuilder.append("You just need ");
			congratsStringBuilder.append((int)(requiredXps-gameXps));
			congratsStringBuilder.append(" xp to reach Level ");
			congratsStringBuilder.append(level + 1);
			congratsStringBuilder.append(".");
			congratsStringBuilder.append(getItemsUnlockedOnLevel(level));

			// The level-up dialog is suppressed while a neighbor is shown or being loaded, and
			// while the game is being restored.
			if (!SocialManager.getInstance().neighborShowing
					&& !SocialManager.getInstance().neighborInProgress && !(TapFishActivity.getActivity().restoreGame)) {
				DialogManager.getInstance().show(congratsStringBuilder.toString(), "Level Up " + level, null, null,true,false,pointerClick1);
			}
			// Only an exact TapFishActivity context, not a subclass, gets the event button
			// refreshed.
			if (BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())) {
				((TapFishActivity) TapFishBaseActivity.getActivity()).showFbEventButton();
			}
			
			  
			EventManager.getInstance().getActiveEvent();

			// The activity's decision code picks which kind of event may announce itself. Each
			// branch runs only when the code differs from the previously recorded one and then
			// records it, so each event kind can prompt once until the decision changes. Code 1 is
			// the level-gated event, 2 breeding, 3 training, and 4, 5 and 7 go through
			// EventHandler.
			int whichEventInShowEventPopup = TapFishActivity.getActivity().getEventButtonDecision();
			boolean showPopupUnlockEventPopup = false;
			String eventname = null;
			if(whichEventInShowEventPopup == 1 && TapFishActivity.getActivity().getPrevEventDecision() != 1){	//user level based event
				int minLevelRequired = TapFishUtil.parseInt(EventManager.getInstance().getEventData().getMinLevel());
				if (EventManager.getInstance().getRawEventData() != null && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
					// The level-gated popup appears only on the level-up that crosses the event's
					// minimum level. For example, with a minimum of 10, moving from 9 to 11 shows
					// it, while moving from 10 to 11 does not.
					if ((preLevel < minLevelRequired && level >= minLevelRequired) ){
						showPopupUnlockEventPopup = true;
					}else{
						showPopupUnlockEventPopup = false;
					}
				}
				if(showPopupUnlockEventPopup){
					eventname = EventManager.getInstance().getEventData().getEventName();
				}
				TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
				
			}else if(whichEventInShowEventPopup == 2 && TapFishActivity.getActivity().getPrevEventDecision() != 2){
				showPopupUnlockEventPopup = TFBreedingEventHandler.getInstance().isEventAvailableWithVItem(null);
				if(showPopupUnlockEventPopup){
					eventname = TFBreedingEventHandler.getInstance().getCurrentEventItem().getEventName();
				}
				TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
			}else if(whichEventInShowEventPopup == 3 && TapFishActivity.getActivity().getPrevEventDecision() != 3){
				showPopupUnlockEventPopup = TFTrainingEventHandler.getInstance().isTrainingEventActive();
				if(showPopupUnlockEventPopup){
					eventname = TFTrainingEventHandler.getInstance().getEventName();
				}
				TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
			}else if(whichEventInShowEventPopup == 4 && TapFishActivity.getActivity().getPrevEventDecision() != 4 && EventHandler.getInstance()!= null && !DeepDiveEvent.isDeepDiveTutorialCompleted()){
					showPopupUnlockEventPopup = EventHandler.getInstance().isEventActive(level,GameTimeUtil.getInstance().getCurrentTime());
					if(showPopupUnlockEventPopup){
						eventname = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
						// An active event of this kind also adds its special items to the store
						// before the popup is shown.
						StoreController.getInstance().addSpecialItemsStore();
					}
				TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
			}else if(whichEventInShowEventPopup == 5 && (BaseActivity.getContext() instanceof TapFishBaseActivity) && ((TapFishBaseActivity)BaseActivity.getContext()).getPrevEventDecision() != 5 && EventHandler.getInstance()!= null){
				showPopupUnlockEventPopup = EventHandler.getInstance().isEventActive(level,GameTimeUtil.getInstance().getCurrentTime());
				if(showPopupUnlockEventPopup){
					eventname = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
					StoreController.getInstance().addSpecialItemsStore();

				}
			 TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
			}else if(whichEventInShowEventPopup == 7 && TapFishActivity.getActivity().getPrevEventDecision() != 7 && EventHandler.getInstance()!= null){
				showPopupUnlockEventPopup = EventHandler.getInstance().isEventActive(level,GameTimeUtil.getInstance().getCurrentTime());
				if(showPopupUnlockEventPopup){
					eventname = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
					if((TapFishBaseActivity) BaseActivity.getContext() instanceof TapFishFolkloreActivity){
						StoreController.getInstance().addSpecialItemsStore();
					}
				}
				// In the folklore activity, code 7 never shows the popup, though its store items
				// may already have been added.
				if(TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
				showPopupUnlockEventPopup = false;
				}
				TapFishActivity.getActivity().setPrevEventDecision(whichEventInShowEventPopup);
			}
				
			if(showPopupUnlockEventPopup){
				EventManager.getInstance().showEventUnlcokMessage(eventname);
			}
			
			if (BaseActivity.getContext() instanceof TapFishBaseActivity) {
				((TapFishBaseActivity) BaseActivity.getContext()).checkForRateUs5StarMessage();
			} else {
				TapFishActivity.getActivity().checkForRateUs5StarMessage();
			}

		}
		// Reached after a regular level-up or when no level row was found. It rebuilds featured
		// items, saves the user through the tutorial-gated updateUser() and posts the level and
		// xp.
		new FeatureCategoryManager().populateFeatureItems();
		userManager.updateUser();

		TapFishUtil.postGameState(level, (int) gameXps, null);
		 GVSEventLogHandler.logUserCurrentLevel();
		 // The quest bar is redrawn only when the server attribute isQuestEnabled is "1". A
		 // missing response, map or attribute throws inside the try and is only logged.
		 try {
			 	connectModel = GapiConfig.getInstance().responseObject;
				customAttrHashMap = connectModel.getCustomAttributesMap();
				String value = customAttrHashMap.get("isQuestEnabled");
				if(value.equals("1")){
					TFQuestHandler.getInstance().redrawQuestBar();
				}
		} catch (Exception e) {
		    GapiLog.e("levelChanged(UserManager)",e);
		}
		
	}

	/**
	 * Callback shared by the level-up dialogs; both buttons simply close the dialog.
	 */
	DialogNotification pointerClick1 = new DialogNotification(){


		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
		
	};
	
	/**
	 * This method checks whether the player has reached the xps required for the next level
	 * @return true if existing xps are at least the required xps
	 */
	public boolean isLevelChanged()
	{
		if (gameXps >= requiredXps) {
			return true;
		}
		return false;
	}

	/**
	 * This Method upadates game Xps by adding input arguments in existing Xps value and level for player is calculated accordingly  
	 * @param x
	 */
	public void updateGameXps(int x) {
		if (!SocialManager.getInstance().neighborShowing) {
			if (GapiConfig.getInstance().getBuildType().equalsIgnoreCase("PRODUCTION_HIGHXP")) {
				gameXps = gameXps + (x * level * 2);
			} else {
				gameXps = gameXps + x;
			}
			
			// At level 80 the xp text shows only the total, with a full bar and no level-up check.
			if (level == 80) {
				if(!(BaseActivity.getContext() instanceof TapFishFolkloreActivity)){
				TapFishActivity.getActivity().getGameLevel().setText(level + "");
				TapFishActivity.getActivity().getXpStatus().setText(gameXps + "");

				RelativeLayout.LayoutParams orgParams = (RelativeLayout.LayoutParams) TapFishActivity.getActivity().getProgressBarTop().getLayoutParams();
				orgParams.width = 150;
				TapFishActivity.getActivity().getProgressBarTop().setLayoutParams(orgParams);
				}
			} else {
				if (isLevelChanged()) {
					levelChanged();
				}
				
				if(!(BaseActivity.getContext() instanceof TapFishFolkloreActivity)){
				TapFishActivity.getActivity().getGameLevel().setText(level + "");
				
				// xp bar shows progress within the current level
				double newtotal = requiredXps - oldRequiredXps;
				double newcurrent = gameXps - oldRequiredXps;
				double percent = newcurrent / newtotal;
				double partToFill = 150 * percent;
				TapFishActivity.getActivity().getXpStatus().setText(gameXps + "/" + requiredXps);

		
				RelativeLayout.LayoutParams orgParams = (RelativeLayout.LayoutParams) TapFishActivity.getActivity().getProgressBarTop().getLayoutParams();
				orgParams.width = (int) partToFill;
				TapFishActivity.getActivity().getProgressBarTop().setLayoutParams(orgParams);
				
				}
			}

		}
	}

	/**
	 * Redraws the level, xp text and bar from the current values without adding xp, running
	 * levelChanged first if the threshold is already reached. The xp log event is sent only below
	 * level 80.
	 */
	public void updateGameXps() {
		if (!SocialManager.getInstance().neighborShowing) {
			if (level == 80) {
				if(!(BaseActivity.getContext() instanceof TapFishFolkloreActivity)){
				TapFishActivity.getActivity().getGameLevel().setText(level + "");
				TapFishActivity.getActivity().getXpStatus().setText(gameXps + "");

				RelativeLayout.LayoutParams orgParams = (RelativeLayout.LayoutParams) TapFishActivity.getActivity().getProgressBarTop().getLayoutParams();
				orgParams.width = 150;
				TapFishActivity.getActivity().getProgressBarTop().setLayoutParams(orgParams);
				}
			} else {
				if (isLevelChanged()) {
					levelChanged();
				}
				if(!(BaseActivity.getContext() instanceof TapFishFolkloreActivity)){
				TapFishActivity.getActivity().getGameLevel().setText(level + "");
				
				// xp bar shows progress within the current level
				double newtotal = requiredXps - oldRequiredXps;
				double newcurrent = gameXps - oldRequiredXps;
				double percent = newcurrent / newtotal;
				double partToFill = 150 * percent;
				TapFishActivity.getActivity().getXpStatus().setText(gameXps + "/" + requiredXps);

		
				RelativeLayout.LayoutParams orgParams = (RelativeLayout.LayoutParams) TapFishActivity.getActivity().getProgressBarTop().getLayoutParams();
				orgParams.width = (int) partToFill;
				TapFishActivity.getActivity().getProgressBarTop().setLayoutParams(orgParams);
				
				
				}
				GVSEventLogHandler.logUserXP();
			}
		}
	}
	
	/**
	 * This Method updates game xps and blinks the xps 
	 */ 
	public void updateGameXpsAndBlink() {
		// The blink is skipped in neighbor view and in the folklore activity; the redraw call that
		// follows does its own neighbor check.
		if (!SocialManager.getInstance().neighborShowing&& !(BaseActivity.getContext() instanceof TapFishFolkloreActivity)) {
			blinkXps();
		}
		updateGameXps();
	}

	/**
	 * Builds the unlock suffix for the level-up message from itemUnlockMap. For items A, B and C
	 * at that level it returns " And Unlocked 'A' 'B' and 'C' ."; for one item A it returns " And
	 * Unlocked 'A' ."; with no map or no items it returns just ".".
	 */
	private String getItemsUnlockedOnLevel(int lid){
		String unlockedItems = "";
		if (itemUnlockMap != null && !itemUnlockMap.isEmpty()) {
		ArrayList<StoreVirtualItem> itemsList = itemUnlockMap.get(lid);
		if (itemsList != null && itemsList.size() > 0) {
			unlockedItems = " And Unlocked ";
			for (int i = 0; i < itemsList.size(); i++) {
				// "and " goes before the last name only when the list has more than one item.
				if (itemsList.size() != 1 && itemsList.size() - 1 == i) {
					unlockedItems += "and ";
				}
				unlockedItems += "'";
				unlockedItems += itemsList.get(i).getName();
				unlockedItems += "' ";

			}
		}
	}
	unlockedItems += ".";
	
	return unlockedItems;
		
	}

	/**
	 * True when the balance covers the cost exactly or more. For example, 100 coins with 100
	 * needed is true, and 99 is false.
	 */
	public boolean isEnoughCoins(int coinsNeeded) {
		if ((gameCoins - coinsNeeded) < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same rule for bucks: the balance must be at least bucksNeeded.
	 */
	public boolean isEnoughBucks(int bucksNeeded) {
		if ((gameBucks - bucksNeeded) < 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Like updateGameCoins, this adds, clamps at zero and shows the result outside neighbor view,
	 * but it logs no coins-collected quest action for the change.
	 */
	public void updateGameCoinsForQuestAction(long x) {
		if (!SocialManager.getInstance().neighborShowing) {
			gameCoins += x;

			if (gameCoins < 0) {
				gameCoins = 0;
			}

		
			String coins = gameCoins + "";
			showCoins(coins);
		   
		}
	}
}
