package com.dalrinor.gapi.common.friend;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Issues friend and user requests against the social server. Each call replaces url and
 * webFetcher, and results arrive later through the given listener.
 */
public class Friend {
	WebFetcher webFetcher = null;
	/**
	 * Replaced by a new map for each request, so no entries carry over to a later request and a
	 * pending fetch keeps its own parameters.
	 */
	Hashtable<String, Object> paramMap = new Hashtable<String, Object>(4);
	public ArrayList<FriendConfig> friendArray = new ArrayList<FriendConfig>(3);
	private String url = "";
	private String socialServer = "";
	/**
	 * Static, so it is shared by all instances. Every request sets it to true, and nothing in this
	 * class sets it back.
	 */
	public static boolean status = false;

	GapiConfig config = null;

	public Friend() {
		config = GapiConfig.getInstance();

		// Without a config response socialServer stays "", and request URLs become bare paths such
		// as "addFriend".
		if (config.responseObject != null) {
			socialServer = config.responseObject.getSocialserver();
		}
	}

	public void addFriend(AddFriendNotificationListener addFriendNotificationListener, String username, String friend) {
		status = true;
		try {
			url = socialServer + "addFriend";
			paramMap = new Hashtable<String, Object>(4);
			// Hashtable rejects null values. A null username or friend throws here, the catch only
			// logs, and the listener is never called.
			paramMap.put("username", username);
			paramMap.put("friend", friend);
			webFetcher = new WebFetcher(new AddFriendNotification(addFriendNotificationListener), url, 0, paramMap);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(Friend.class.getName(), ex);
		}
	}

	public void getFriends(GetFriendListNotificationListener listener, String username) {
		status = true;
		try {
			url = getFriendsURL(username);
			webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(new GetFriendsNotification(listener), url, 0);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(Friend.class.getName(), ex);
		}
	}

	/**
	 * Get list of friends <br>
	 * GET <br>
	 * 
	 * @param username
	 *            username or accountno.<br>
	 */

	private String getFriendsURL(String username) {
		// For example, server "S/" and username "bob" give "S/getFriends?username=bob". The value
		// is URL-encoded as UTF-8.
		try {
			return socialServer + "getFriends?username=" + URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Delete Friend <br>
	 * POST <br>
	 * 
	 * @param username
	 *            your username or accountno.<br>
	 * @param friend
	 *            username or accountno.<br>
	 */
	public void deleteFriend(RemoveFriendNotificationListener notification, String username, String friend) {
		status = true;
		try {
			url = socialServer + "deleteFriend";
			paramMap = new Hashtable<String, Object>(4);
			paramMap.put("username", username);
			paramMap.put("friend", friend);
			webFetcher = WebFetcher.webFetcherPostRequestWithDelegate(new RemoveFriendNotification(notification), url, 0, paramMap);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(Friend.class.getName(), ex);
		}

	}

	/**
	 * <h1>Edit User</h1> Add and Edit User<br>
	 * 
	 * @param editUserNotificationListener
	 * @param username
	 *            Case sensitive.<br>
	 * @param udid
	 *            UUID<br>
	 * @param game
	 *            game id<br>
	 * @param email
	 *            email<br>
	 * 
	 */
	public void editUser(EditUserNotificationListener editUserNotificationListener, String username, String udid, String game, String email) {
		status = true;
		// url is set before the try, so it is updated even when adding a parameter fails.
		url = socialServer + "user";
		try {
			paramMap = new Hashtable<String, Object>(4);
			paramMap.put("username", username);
			paramMap.put("udid", udid);
			paramMap.put("game", game);
			paramMap.put("email", email);

			webFetcher = new WebFetcher(new EditUserNotification(editUserNotificationListener), url, 0, paramMap);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(Friend.class.getName(), ex);
		}

	}

	/**
	 * <h1>Get User</h1> Get user details<br>
	 * <strong>GET </strong><br/>
	 * 
	 */
	public void getUser(GetUserNotificationListener getUserListener, String udid, String game) {
		status = true;
		url = getUserURL(udid, game);
		try {
			webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(new GetUserNotification(getUserListener), url, 0);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(Friend.class.getName(), ex);
		}
	}

	/**
	 * <h1>GetUser</h1> Builds the URL to get a user by udid and game<br>
	 * <strong>GET </strong><br/>
	 * 
	 * @param udid
	 *            UUID of user.<br>
	 * @param game
	 *            game id.<br>
	 */

	private String getUserURL(String udid, String game) {
		// For example, udid "u1" and game "g2" give "<server>getUser?udid=u1&game=g2".
		return socialServer + "getUser?udid=" + udid + "&game=" + game;
	}

	/**
	 * Clears the parameters of the most recent request on this instance.
	 */
	public void clearHashMAp() {
		paramMap.clear();
	}
}
