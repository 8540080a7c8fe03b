package com.zaldano.stubserver;

import com.zaldano.stubserver.StubServer.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import static com.zaldano.stubserver.StubServer.first;
import static com.zaldano.stubserver.StubServer.obj;

/** What the stand-in server keeps between requests: players, friends, saved games and the rest. */
final class State {

	static final class User {
		String udid, username, email, game, level, fbId;
		final Set<String> friends = new TreeSet<String>();
	}

	static final class Saved {
		String udid, game, contents, experience, level, gv, type, hash;
		long time;
	}

	final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
	final Map<String, String> usernames = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, Saved> states = Collections.synchronizedMap(new HashMap<String, Saved>());
	final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, String> fbIds = Collections.synchronizedMap(new HashMap<String, String>());
	/** Players who acknowledged the restore from the older game (dreamFishRestore). */
	final Set<String> dfRestored = Collections.synchronizedSet(new TreeSet<String>());
	final Map<String, String> custom = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, String> gcm = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, Map<String, Json>> gifts = Collections.synchronizedMap(new HashMap<String, Map<String, Json>>());
	final Map<String, List<Json>> invites = Collections.synchronizedMap(new HashMap<String, List<Json>>());
	final Map<String, List<Object>> feed = Collections.synchronizedMap(new HashMap<String, List<Object>>());
	final Map<String, Map<String, Long>> scores = Collections.synchronizedMap(new HashMap<String, Map<String, Long>>());
	final Map<String, Json> photos = Collections.synchronizedMap(new HashMap<String, Json>());
	final Map<String, Set<String>> likes = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	private int photoCounter;

	synchronized void clear() {
		users.clear();
		usernames.clear();
		states.clear();
		sessions.clear();
		fbIds.clear();
		dfRestored.clear();
		custom.clear();
		gcm.clear();
		gifts.clear();
		invites.clear();
		feed.clear();
		scores.clear();
		photos.clear();
		likes.clear();
	}

	synchronized User user(String udid, String game) {
		User u = users.get(udid);
		if (u == null) {
			u = new User();
			u.udid = udid;
			u.game = game != null ? game : "";
			u.username = "player" + Integer.toHexString(udid.hashCode() & 0xfffff);
			u.email = "";
			users.put(udid, u);
			usernames.put(u.username, udid);
			// A new player finds one welcome gift waiting in the mass-gifting box.
			Map<String, Json> box = new LinkedHashMap<String, Json>();
			box.put("welcome_" + u.username, obj("gId", "COINS_100", "sname", "DreamFish", "sId", "stubserver", "sgame", u.game, "sts",
					String.valueOf(System.currentTimeMillis() / 1000L), "stype", "gift"));
			gifts.put(udid, box);
		} else if (u.game.length() == 0 && game != null) {
			u.game = game;
		}
		return u;
	}

	/** Keeps a value sent with a request; requests that left it out change nothing. */
	static void remember(Map<String, String> map, String key, String value) {
		if (key != null && value != null) {
			map.put(key, value);
		}
	}

	void connected(String udid, String game, String level) {
		User u = user(udid, game);
		if (level != null) {
			u.level = level;
		}
	}

	/**
	 * The games linked to a Facebook id; with none (a new Facebook player, or no id: login skipped)
	 * the asking device's game (udid), linked from now on to a Facebook id given.
	 */
	synchronized Json userGames(String facebookId, String udid, String game) {
		List<Object> games = new ArrayList<Object>();
		if (udid != null && (facebookId == null || !fbIds.containsValue(facebookId))) {
			user(udid, game);
			if (facebookId == null || facebookId.length() == 0) {
				Saved s = states.get(udid);
				games.add(obj("udid", udid, "game", users.get(udid).game, "last_saved", s != null ? String.valueOf(s.time) : "",
						"exp", s != null && s.experience != null ? s.experience : "0", "level", s != null && s.level != null ? s.level : "1"));
				return obj("status", "OK", "games", games);
			}
			fbIds.put(udid, facebookId);
		}
		for (Map.Entry<String, String> e : fbIds.entrySet()) {
			if (e.getValue() != null && e.getValue().equals(facebookId)) {
				Saved s = states.get(e.getKey());
				User u = users.get(e.getKey());
				games.add(obj("udid", e.getKey(), "game", u != null ? u.game : "", "last_saved", s != null ? String.valueOf(s.time) : "",
						"exp", s != null && s.experience != null ? s.experience : "0", "level", s != null && s.level != null ? s.level : "1"));
			}
		}
		return obj("status", "OK", "games", games);
	}

	synchronized Json getUser(String udid, String game) {
		if (udid == null) {
			return obj("status", "Error", "message", "udid missing");
		}
		User u = user(udid, game);
		return obj("status", "OK", "message", obj("username", u.username, "email", u.email));
	}

	synchronized Json getFriends(String username) {
		String udid = username == null ? null : usernames.get(username);
		if (udid == null) {
			return obj("status", "Error", "message", "User: " + username + " does not exist");
		}
		List<Object> list = new ArrayList<Object>();
		for (String f : users.get(udid).friends) {
			User fu = users.get(usernames.get(f));
			if (fu != null) {
				list.add(obj("username", fu.username, "udid", fu.udid, "game", fu.game, "email", fu.email));
			}
		}
		return obj("status", "OK", "message", list);
	}

	synchronized Json addFriend(String username, String friend) {
		String udid = username == null ? null : usernames.get(username);
		String fudid = friend == null ? null : usernames.get(friend);
		if (udid == null) {
			return obj("status", "Error", "message", "User: " + username + " does not exist");
		}
		if (fudid == null) {
			return obj("status", "Error", "message", "Friend: " + friend + " does not exist");
		}
		users.get(udid).friends.add(friend);
		users.get(fudid).friends.add(username);
		User fu = users.get(fudid);
		return obj("status", "OK", "message", obj("friend", fu.username, "udid", fu.udid, "game", fu.game));
	}

	synchronized Json deleteFriend(String username, String friend) {
		String udid = username == null ? null : usernames.get(username);
		if (udid == null || !users.get(udid).friends.remove(friend)) {
			return obj("status", "Error", "message", friend + " is not found in " + username + "'s friend list");
		}
		String fudid = usernames.get(friend);
		if (fudid != null) {
			users.get(fudid).friends.remove(username);
		}
		return obj("status", "OK", "message", friend + " successfully removed");
	}

	synchronized Json editUser(String username, String udid, String game, String email) {
		if (udid == null || username == null || username.length() == 0) {
			return obj("status", "Error", "message", "username and udid are required");
		}
		String owner = usernames.get(username);
		if (owner != null && !owner.equals(udid)) {
			return obj("status", "Error", "message", "Username " + username + " is already taken");
		}
		User u = user(udid, game);
		usernames.remove(u.username);
		for (User other : users.values()) {
			if (other.friends.remove(u.username)) {
				other.friends.add(username);
			}
		}
		u.username = username;
		if (email != null) {
			u.email = email;
		}
		usernames.put(username, udid);
		return obj("status", "OK", "message", "User " + username + " saved");
	}

	synchronized Json userGifts(String udid, String username, String game) {
		if (udid == null) {
			return obj("status", "Error", "message", "ruserid missing");
		}
		user(udid, game);
		Json g = new Json();
		g.putAll(gifts.get(udid));
		return obj("status", "OK", "gifts", g);
	}

	synchronized Json ackGifts(String udid, String dbkeys) {
		Json detail = new Json();
		Map<String, Json> box = udid == null ? null : gifts.get(udid);
		if (dbkeys != null && dbkeys.trim().startsWith("[")) {
			for (Object k : (List<?>) Json.parse(dbkeys.trim(), new int[] { 0 })) {
				String key = String.valueOf(k);
				detail.put(key, box != null && box.remove(key) != null ? "used" : "invalid");
			}
		}
		return obj("status", "OK", "detail", detail);
	}

	synchronized Json invitations(String inviterId) {
		if (inviterId == null) {
			return obj("status", "Error", "message", "inviterId missing");
		}
		List<Json> accepted = invites.containsKey(inviterId) ? invites.get(inviterId) : new ArrayList<Json>();
		int count = accepted.size();
		List<Object> milestones = new ArrayList<Object>();
		int[] steps = { 1, 3, 5, 10 };
		String[] rewards = { "5 FishBucks", "15 FishBucks", "30 FishBucks", "75 FishBucks" };
		for (int i = 0; i < steps.length; i++) {
			milestones.add(obj("reward", rewards[i], "detail", steps[i] + " friends accept your invitation", "status",
					count >= steps[i] ? "Achieved" : "Not achieved"));
		}
		return obj("status", "OK", "accepted_invites", new ArrayList<Object>(accepted), "milestones", milestones, "totalInvitationsAccepted", count);
	}

	/** A player's invite id: 6 characters made from the udid. */
	String inviteId(String udid) {
		return String.format("%06X", udid.hashCode() & 0xFFFFFF);
	}

	/** Whether the player with this invite id has accepted another player's invitation. */
	synchronized boolean acceptedAnInvite(String inviteId) {
		for (List<Json> list : invites.values()) {
			for (Json j : list) {
				if (inviteId.equals(j.get("invite_id"))) {
					return true;
				}
			}
		}
		return false;
	}

	synchronized Json acceptInvitation(String inviterId, String inviteeId, String name, String level, long now) {
		if (inviterId == null || inviteeId == null) {
			return obj("status", "Error", "message", "inviterId and inviteeId are required");
		}
		List<Json> list = invites.get(inviterId);
		if (list == null) {
			list = new ArrayList<Json>();
			invites.put(inviterId, list);
		}
		for (Json j : list) {
			if (inviteeId.equals(j.get("invite_id"))) {
				return obj("status", "Error", "message", "Invitation already accepted");
			}
		}
		int lvl = 1;
		try {
			lvl = Integer.parseInt(level);
		} catch (Exception e) {
			// level stays 1
		}
		list.add(obj("name", name != null ? name : inviteeId, "level", lvl, "invite_id", inviteeId, "date", now * 1000L));
		return obj("status", "OK");
	}

	synchronized Json gcmInfo(String udid) {
		String regId = udid == null ? null : gcm.get(udid);
		if (regId != null) {
			return obj("registration_status", "REGISTERED", "regId", regId, "senderId", "stubserver-sender");
		}
		return obj("registration_status", "NOT_REGISTERED", "senderId", "stubserver-sender");
	}

	synchronized Json gcmRegister(String udid, String regId) {
		if (udid != null && regId != null) {
			gcm.put(udid, regId);
		}
		return obj("senderId", "stubserver-sender");
	}

	synchronized Saved randomStateExcept(String udid) {
		List<Saved> others = new ArrayList<Saved>();
		for (Saved s : states.values()) {
			if (udid == null || !udid.equals(s.udid)) {
				others.add(s);
			}
		}
		return others.isEmpty() ? null : others.get(new Random().nextInt(others.size()));
	}

	/**
	 * Leaderboards (/tmp/gapi-requests.md): insertPlayer keeps each player's best score per
	 * leaderboard id; both requests answer the board as it stands. Tier "T1" is the top tenth of the
	 * players (at least the first), "T2" the rest.
	 */
	synchronized Json leaderboard(Map<String, String> p) {
		String board = String.valueOf(first(p, "leaderboardId"));
		String player = first(p, "playerId", "udid");
		Map<String, Long> table = scores.get(board);
		if (table == null) {
			table = new HashMap<String, Long>();
			scores.put(board, table);
		}
		String name = first(p, "name");
		if (player != null && name != null && name.length() > 0) {
			names.put(player, name);
		}
		String submitted = first(p, "score");
		if (submitted != null && player != null) {
			try {
				long score = Long.parseLong(submitted.trim());
				Long old = table.get(player);
				table.put(player, old == null ? score : Math.max(old, score));
			} catch (NumberFormatException e) {
				return obj("status", "Error", "message", "score is not a number");
			}
		}
		List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>(table.entrySet());
		Collections.sort(ranked, (x, y) -> Long.compare(y.getValue(), x.getValue()));
		int top = Math.max(1, ranked.size() / 10);
		List<Json> players = new ArrayList<Json>();
		for (int i = 0; i < ranked.size(); i++) {
			String id = ranked.get(i).getKey();
			String score = String.valueOf(ranked.get(i).getValue());
			players.add(obj("id", id, "rank", String.valueOf(i + 1), "percentage", String.valueOf((int) Math.ceil((i + 1) * 100.0 / ranked.size())),
					"strRank", "#" + (i + 1), "name", displayName(id), "score", score, "submittedScore", score));
		}
		Json reply = obj("status", "OK");
		int mine = -1;
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).get("id").equals(player)) {
				mine = i;
			}
		}
		if (mine >= 0) {
			Json me = players.get(mine);
			reply.put("currentUser", obj("name", me.get("name"), "score", me.get("score"), "rank", me.get("rank"), "strRank", me.get("strRank"),
					"percentage", me.get("percentage"), "tier", mine < top ? "T1" : "T2"));
		} else {
			reply.put("currentUser", obj("name", player != null ? displayName(player) : "", "score", "0", "rank", "0", "strRank", "-", "percentage", "100",
					"tier", "T2"));
		}
		for (int i = 0; i < 3 && i < players.size(); i++) {
			reply.put("player" + (i + 1), players.get(i));
		}
		if (!players.isEmpty() && (mine < 0 || mine >= top)) {
			// Below the top tier, the next tier up starts with the leader.
			reply.put("nextTierFirstPlayer", players.get(0));
		}
		List<Object> tiers = new ArrayList<Object>();
		tiers.add(tier("T1", players, 0, Math.min(top, players.size())));
		tiers.add(tier("T2", players, Math.min(top, players.size()), players.size()));
		reply.put("tiers", tiers);
		return reply;
	}

	private final Map<String, String> names = new HashMap<String, String>();

	private String displayName(String id) {
		if (names.containsKey(id)) {
			return names.get(id);
		}
		User u = users.get(id);
		return u != null ? u.username : id;
	}

	private static Json tier(String id, List<Json> players, int from, int to) {
		if (from >= to) {
			Json none = obj("score", "0", "submittedScore", "0", "rank", "0");
			return obj("tierId", id, "playerInfo", obj("id", "", "rank", "0", "percentage", "0", "strRank", "-", "name", "", "score", "0",
					"submittedScore", "0"), "minRank", none, "maxRank", none);
		}
		return obj("tierId", id, "playerInfo", players.get(from), "minRank", rankOf(players.get(to - 1)), "maxRank", rankOf(players.get(from)));
	}

	private static Json rankOf(Json player) {
		return obj("score", player.get("score"), "submittedScore", player.get("submittedScore"), "rank", player.get("rank"));
	}

	/**
	 * Photo competition (/tmp/fbcomp-requests.md): one photo per Facebook id and event, replaced by a
	 * new upload; likes come from the rating page. Replies are {status, message, output}.
	 */
	synchronized Json photo(String n, Map<String, String> p, long now) {
		String eventId = first(p, "eventId");
		String fbId = first(p, "facebookId");
		if (n.equals("uploadphoto")) {
			String image = first(p, "image");
			if (image != null) {
				// Base64 has no spaces: a "+" that went through form decoding comes back as one.
				image = image.replace(' ', '+');
			}
			if (image == null || fbId == null) {
				return obj("status", "Error", "message", "image and facebookId are required", "output", "");
			}
			for (Json old : new ArrayList<Json>(photos.values())) {
				if (fbId.equals(old.get("facebookId")) && String.valueOf(eventId).equals(old.get("eventId"))) {
					photos.remove(String.valueOf(old.get("photoId")));
				}
			}
			int id = ++photoCounter;
			String url = StubServer.getBaseUrl() + "/facebookapp/photo?photoId=" + id;
			photos.put(String.valueOf(id), obj("photoId", id, "eventId", String.valueOf(eventId), "facebookId", fbId, "udid",
					String.valueOf(first(p, "udid")), "facebookName", String.valueOf(first(p, "facebookName")), "image", image, "url", url, "time", now));
			likes.put(String.valueOf(id), new TreeSet<String>());
			return obj("status", "OK", "message", "Photo uploaded", "output", obj("url", url, "photoId", id));
		}
		if (n.equals("getphoto")) {
			Json ph = photos.get(String.valueOf(first(p, "photoId")));
			if (ph == null) {
				return obj("status", "Error", "message", "Photo not found", "output", "");
			}
			return obj("status", "OK", "message", "", "output", obj("facebookName", ph.get("facebookName"), "image", ph.get("image")));
		}
		if (n.equals("deletephoto")) {
			Json ph = photos.get(String.valueOf(first(p, "photoId")));
			if (ph == null || (fbId != null && !fbId.equals(ph.get("facebookId")))) {
				return obj("status", "Error", "message", "Photo not found");
			}
			photos.remove(String.valueOf(ph.get("photoId")));
			return obj("status", "OK", "message", "Photo deleted");
		}
		List<Json> list = eventPhotos(eventId);
		List<Object> out = new ArrayList<Object>();
		if (n.equals("gettoprated")) {
			for (Json ph : list) {
				out.add(obj("likeCount", ph.get("likeCount")));
			}
		} else {
			for (Json ph : list) {
				if (fbId == null || fbId.equals(ph.get("facebookId")) || n.contains("toprated")) {
					out.add(obj("photoId", ph.get("photoId"), "likeCount", ph.get("likeCount"), "url", ph.get("url"), "udid", ph.get("udid")));
				}
			}
		}
		return obj("status", "OK", "message", "", "output", out);
	}

	/** The event's photos, most liked first, each with its likeCount. */
	synchronized List<Json> eventPhotos(String eventId) {
		List<Json> list = new ArrayList<Json>();
		for (Json ph : photos.values()) {
			if (eventId == null || eventId.equals(ph.get("eventId"))) {
				Json copy = new Json();
				copy.putAll(ph);
				copy.put("likeCount", likes.get(String.valueOf(ph.get("photoId"))).size());
				list.add(copy);
			}
		}
		Collections.sort(list, (a, b) -> Integer.compare((Integer) b.get("likeCount"), (Integer) a.get("likeCount")));
		return list;
	}

	synchronized boolean like(String photoId, String who) {
		Set<String> l = likes.get(photoId);
		return l != null && l.add(who);
	}

	/** Neighbour actions: a post lands in the neighbour's list, a get hands it out, an ack clears it. */
	synchronized Json cleanFeed(String n, Map<String, String> p) {
		String udid = first(p, "udid");
		if (udid == null) {
			return obj("status", "Error", "message", "udid missing");
		}
		if (n.contains("ack")) {
			feed.remove(udid);
			return obj("status", "OK");
		}
		String action = first(p, "action");
		if (action != null) {
			Object a = action.trim().startsWith("{") ? Json.parse(action.trim(), new int[] { 0 }) : null;
			if (a == null) {
				return obj("status", "Error", "message", "action is not JSON");
			}
			List<Object> list = feed.get(udid);
			if (list == null) {
				list = new ArrayList<Object>();
				feed.put(udid, list);
			}
			list.add(a);
			return obj("status", "OK");
		}
		List<Object> list = feed.get(udid);
		return obj("status", "OK", "actions", list != null ? new ArrayList<Object>(list) : new ArrayList<Object>());
	}
}
