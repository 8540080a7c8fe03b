/*
 * Keeps one shared in-memory list of friend and bookmark records and mirrors bookmark additions
 * and deletions to the local database, storing the udid encrypted there and plaintext in memory.
 * Lookups scan that list case-insensitively by the entry's type ("FRIEND" or "BOOKMARK"), udid or
 * name. It also holds neighbor-visit state and loads a neighbor: open the neighbor database, check
 * its state, then either download the neighbor's items and background or show a corrupt-state
 * dialog and reset through resetNeighborLoading.
 */
package com.zaldano.dreamfishseasons.common;

import android.view.View;

import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborModel;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

/**
 * SingleTon class for the controlling the Social Activity of the Application
 * The Data used for the Social operations are taken from this class and this
 * also performs the Operation like Add BookMark, Add Friend for the Social
 * Allows the DB opeartion of the Social Allows the Manually Add Friend or
 * Bookmark to the Application
 */
public class SocialManager {
	/**
	 * Created on the first getInstance call; setSocialManager can replace it or set it to null.
	 */
	private static SocialManager socialManager = null;

	public FriendDB bookmarkedNeighbor = null;
	public boolean neighborShowing = false;

	public boolean neighborInProgress = false;
	public NeighborModel neighborModel = null;
	public GameState neighborGameState = null;

	public ArrayList<String> usersCleaned = new ArrayList<String>();
	public ArrayList<String> usersFeeded = new ArrayList<String>();
	public ArrayList<String> usersRevived = new ArrayList<String>();

	/**
	 * Friends and bookmarks share this list and are told apart only by each entry's type string;
	 * setFriendsList can set it to null, which the methods below guard against or repair.
	 */
	private ArrayList<FriendDB> friendsList = new ArrayList<FriendDB>();

	private SocialManager() {
		super();
	}

	public static SocialManager getInstance() {
		if (socialManager == null) {
			socialManager = new SocialManager();
		}
		return socialManager;
	}

	public ArrayList<FriendDB> getFriendsList() {
		return friendsList;
	}

	public void setFriendsList(ArrayList<FriendDB> friendsList) {
		this.friendsList = friendsList;
	}

	/**
	 * Memory only, with no database write and no duplicate check; a null friend gives false.
	 */
	public boolean insertFriend(FriendDB friend) {
		boolean result = false;
		if (friend == null) {
			return false;
		}
		if (friendsList == null) {
			friendsList = new ArrayList<FriendDB>();
		}
		result = friendsList.add(friend);
		return result;
	}

	public boolean deleteFriend(FriendDB friend) {
		boolean result = false;
		if (friend == null) {
			return false;
		}
		if (friendsList == null) {
			return false;
		}
		result = friendsList.remove(friend);
		return result;
	}

	/**
	 * For example, entries typed FRIEND, bookmark and BOOKMARK with type "BOOKMARK" give 2; a null
	 * type or an empty list gives 0.
	 */
	public int getFriendCount(String type) {
		int friendCount = 0;
		if (type == null) {
			return friendCount;
		}
		if (friendsList == null || friendsList.size() <= 0) {
			return friendCount;
		}
		for (FriendDB friend : friendsList) {
			if (friend.type.equalsIgnoreCase(type)) {
				friendCount++;
			}
		}
		return friendCount;
	}

	/**
	 * A BOOKMARK entry with the same udid does not count here; isBookmarkOrFriendExistsWithUdid
	 * matches either type.
	 */
	public boolean isFriendExistsWithUdid(String udid) {
		boolean isExists = false;
		if (friendsList == null || friendsList.size() <= 0) {
			return isExists;
		}
		for (FriendDB friend : friendsList) {
			if (friend.udid.equalsIgnoreCase(udid) && friend.type.equalsIgnoreCase("FRIEND")) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}

	public boolean isFriendExistsWithName(String fbFriendName) {
		boolean isExists = false;
		if (friendsList == null || friendsList.size() <= 0) {
			return isExists;
		}
		for (FriendDB friend : friendsList) {
			if (friend.type.equalsIgnoreCase("FRIEND") && friend.name.equalsIgnoreCase(fbFriendName)) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}

	public boolean isBookmarkOrFriendExistsWithUdid(String udid) {
		boolean isExists = false;
		if (friendsList == null || friendsList.size() <= 0) {
			return isExists;
		}
		for (FriendDB friend : friendsList) {
			if (friend.udid.equalsIgnoreCase(udid)) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}

	/**
	 * The list-empty check runs first, so with an empty list even the current user's own name
	 * gives false.
	 */
	public boolean isBookmarkExists(String bookMarkFriendName) {
		boolean isExists = false;
		if (friendsList == null || friendsList.size() <= 0) {
			return isExists;
		}
		if(UserManager.getInstance().userInformation.name.equalsIgnoreCase(bookMarkFriendName)){
			return true;
		}
		for (FriendDB friend : friendsList) {
			if (friend.type.equalsIgnoreCase("BOOKMARK") && friend.name.equalsIgnoreCase(bookMarkFriendName)) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}

	public boolean addBookMarkFriend(FriendDB friend) {
		if (friend == null) {
			return false;
		}
		if (friendsList == null) {
			friendsList = new ArrayList<FriendDB>();
		}
		// The udid is swapped to ciphertext only for the database insert and restored afterwards,
		// so friendsList keeps the plaintext udid. If encryption gives null, the method returns
		// false before the database is touched.
		String originalUdid = friend.udid;
		String encryptedUdId = EncryptionUtil.encryptString(friend.udid);
		if (encryptedUdId == null){
			return false;
		}
		friend.udid = encryptedUdId;
		boolean result = TapFishDataHelper.getInstance().insertBookMarkFriend(friend);
		if (result) {
			friend.udid = originalUdid;
			return friendsList.add(friend);
		} else {
			return false;
		}
	}

	/**
	 * Builds a new list and leaves friendsList unchanged; entries whose udid decrypts to null or
	 * "" are dropped.
	 */
	public ArrayList<FriendDB> getBookMarkFriendsFromDB() {
		ArrayList<FriendDB> bookMarkList = TapFishDataHelper.getInstance().getBookMarkFriends();
		ArrayList<FriendDB> bookMarkedFriendList = new ArrayList<FriendDB>();
		for (FriendDB bookMarkFriend : bookMarkList) {
			bookMarkFriend.udid = EncryptionUtil.decryptString(bookMarkFriend.udid);
			if (bookMarkFriend.udid == null || bookMarkFriend.udid.equals("")){
				continue;
			}
			bookMarkedFriendList.add(bookMarkFriend);
		}
		return bookMarkedFriendList;
	}

	public boolean deleteBookMarkFriend(FriendDB friend) {
		if (friend == null) {
			return false;
		}
		// The database delete runs first, and the in-memory entry is removed only if it succeeds;
		// false comes back if either step fails.
		boolean result = TapFishDataHelper.getInstance().deleteBookmarkFriend(friend);
		if (result && friendsList != null && friendsList.size() > 0) {
			return friendsList.remove(friend);
		} else {
			return false;
		}
	}

	/**
	 * Unlike getInstance, this returns null when no instance exists yet.
	 */
	public static SocialManager getSocialManager() {
		return socialManager;
	}

	public static void setSocialManager(SocialManager socialManager) {
		SocialManager.socialManager = socialManager;
	}
	
	public void DisableNeighborOperations() {
		TapFishActivity.getActivity().DisableNeighborOperations();
	}
	
	public void EnableNeighborOperations() {
		TapFishActivity.getActivity().EnableNeighborOperations();

	}

	/**
	 * run() is called directly on the Runnable, so all of this runs synchronously on the caller's
	 * thread. The identification row is inserted before the state check.
	 */
	public void loadNeighbor() {
		new Runnable() {
			@Override
			public void run() {
				LoadingWindow.getInstance().onTouchEvent(null);
				TapFishDataHelper.getInstance().openNeighborInstance(
						"data/data/com.zaldano.dreamfishseasons/databases/");
				TapFishDataHelper.getInstance().insertNeighborDBIdentification();
				if (TapFishDataHelper.getInstance().checkNeighborDBHelperState()) {
					// The true argument on these helper calls selects the neighbor data. The
					// background items are added to the neighbor item list, and both go to one
					// download whose completion goes to NeighborPostDownloadListener.
					int tankId = TapFishDataHelper.getInstance().retreiveSelectedTankId(true);
					ArrayList<StoreVirtualItem> itemsToDownload = TapFishDataHelper.getInstance().getNeighborItemsToDownload(
							tankId, true);
					itemsToDownload = TapFishDataHelper.getInstance().getBackGroundToDownload(itemsToDownload, "Background",
							1, 2, 3, tankId, true);
					new DownloadManager().downloadResources(itemsToDownload, new NeighborPostDownloadListener());
				} else {
					// Loading is abandoned: the helper state and the in-progress flags are cleared
					// so a later neighbor load can start.
					TapFishUtil.showNeighborGameStateCorruptDialog();
					TapFishDataHelper.getInstance().resetNeighborDBHelperState();
					resetNeighborLoading();
				}
			}
		}.run();
	}

	/**
	 * Clears both the persisted "RandomNeighborInProgress" flag and the in-memory flag, turns
	 * dead-fish display back on and drops the neighbor game state. The bookmark button is hidden
	 * through runOnUiThread because callers such as loadNeighbor may not be on the UI thread.
	 */
	public void resetNeighborLoading() {
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("RandomNeighborInProgress", false);
		SocialManager.getInstance().neighborInProgress = false;
		TankManager.getInstance().m_showDeadFishes = true;
		SocialManager.getInstance().neighborGameState = null;
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TapFishActivity.getActivity().bookmarkButton != null) {
					TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
				}
			}
		});
	}
}
