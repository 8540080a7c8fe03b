/*
 * Feeds getUserGames replies straight into UserGamesWebFetcherCB.onSuccess and records what it
 * hands to the listener: the games on success, the status string on failure.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import static org.junit.Assert.assertEquals;

import com.dalrinor.gapi.activity.BaseActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The getUserGames reply as the sign-in reads it: the games with their level and XP, or a failure that starts a game of its own. */
@RunWith(RobolectricTestRunner.class)
public class UserGamesReplyTest {

	/**
	 * Both lists collect across every read in one test, so the failure test counts one entry for
	 * each of its two replies.
	 */
	private final ArrayList<UserGameModel> games = new ArrayList<UserGameModel>();
	private final ArrayList<String> failures = new ArrayList<String>();

	private void read(String reply) {
		BaseActivity.registerReceiverContext(() -> RuntimeEnvironment.getApplication()); // the context the game's error log writes with
		new UserGamesWebFetcherCB(new IUserGameModelListener() {
			public void onSuccess(ArrayList<UserGameModel> list) {
				games.addAll(list);
			}

			public void onFailure(String status) {
				failures.add(status);
			}

			// Only onSuccess and onFailure are recorded; the other two callbacks stay empty.
			public void onNetworkFailure(String status) {
			}

			public void onCancel() {
			}
		}).onSuccess(null, new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void gamesAreReadWithLevelAndXp() {
		// Level and XP arrive as strings ("7", "1200") and come back as int and long; the second
		// game's empty last_saved still parses.
		read("{\"status\":\"OK\",\"games\":[{\"udid\":\"a\",\"game\":\"g\",\"last_saved\":\"1400000000.25\",\"exp\":\"1200\",\"level\":\"7\"},"
				+ "{\"udid\":\"b\",\"game\":\"g\",\"last_saved\":\"\",\"exp\":\"0\",\"level\":\"1\"}]}");
		assertEquals(2, games.size());
		assertEquals("a", games.get(0).getUdid());
		assertEquals(1200L, games.get(0).getXp());
		assertEquals(7, games.get(0).getLevel());
		assertEquals("b", games.get(1).getUdid());
	}

	@Test
	public void errorOrIncompleteGameIsAFailure() {
		read("{\"status\":\"Error\"}");
		// A game without a level turns the whole reply into a failure, so no games are added;
		// entry 0 holds the first reply's status.
		read("{\"status\":\"OK\",\"games\":[{\"udid\":\"a\",\"game\":\"g\",\"last_saved\":\"\",\"exp\":\"5\"}]}"); // no level
		assertEquals(0, games.size());
		assertEquals(2, failures.size());
		assertEquals("Error", failures.get(0));
	}
}
