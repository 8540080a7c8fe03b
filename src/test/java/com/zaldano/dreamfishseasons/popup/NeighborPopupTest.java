/*
 * Drives the social screen against the harness's server: two accounts are created through getUser
 * by device id, and the device's ANDROID_ID is set to the second before launch, so the game must
 * load that account. Each step types into an input popup via enter, then polls with waitFor until
 * the game or the server shows the change; server state is read back from getFriends and getUser
 * replies. The friend steps depend on order, since the list row used by the visit and the removal
 * exists only after the add.
 */
package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The social screen: profile at start, add a friend (a too-short name and an unknown name refused),
 * a visit to a friend with no saved game refused, remove the friend, rename.
 */
@RunWith(RobolectricTestRunner.class)
public class NeighborPopupTest {

	@Test
	public void addRemoveFriendAndRename() throws Exception {
		GameHarness.startServer();
		// The friend's account is made first under its own device id; only its username is kept,
		// for typing into the add box.
		String friend = name(GameHarness.ask("getUser", "udid=friend-np&game=dreamfishseasons", false));
		// Set before launch; the name check below confirms the game loaded the account made for
		// this id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "me-np");
		String me = name(GameHarness.ask("getUser", "udid=me-np&game=dreamfishseasons", false));
		GameHarness.launch();
		assertTrue(GameHarness.game.get().isLoadingDone);
		// The user's details arrive after loading, so this polls for up to ten seconds.
		waitFor(() -> UserManager.getInstance().userInformation != null, 10);
		assertEquals(me, UserManager.getInstance().userInformation.name);

		OptionMenuPopup.getInstance().show();
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.socialButton));
		// Runs until the popup flag is set, at most three seconds.
		GameHarness.run(() -> PopUpManager.getInstance().isNeighborPopupShowing, 3000);
		Dialog social = ShadowDialog.getLatestDialog();
		assertEquals("Your Name : " + me, ((TextView) social.findViewById(R.id.nameTextView)).getText().toString());

		// A three-character name draws the length message; each refusal is closed with OK before
		// the next entry, so the message field holds only the newest text.
		enter(social, R.id.addFriendButton, "abc");
		assertEquals(GapiConfig.getInstance().getMsgById("characters_must_length"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);

		// The unknown-name reply comes from the server, so the message is polled for, not read at
		// once.
		enter(social, R.id.addFriendButton, "nobody77");
		waitFor(() -> DialogManager.getInstance().message.getText().toString().contains("does not exist"), 10);
		assertTrue(DialogManager.getInstance().message.getText().toString().contains("nobody77 does not exist"));
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);

		enter(social, R.id.addFriendButton, friend);
		// The game's friend count must reach 1, and the server's friend list must name the
		// friend's device id.
		waitFor(() -> SocialManager.getInstance().getFriendCount("FRIEND") == 1, 10);
		assertTrue(GameHarness.ask("getFriends", "username=" + me, false).contains("\"udid\":\"friend-np\""));
		ListView list = (ListView) social.findViewById(R.id.friendsListView);
		// List rows are laid out after the data arrives; this waits up to two seconds for exactly
		// one row.
		GameHarness.run(() -> list.getChildCount() == 1, 2000);
		assertEquals(friend, ((TextView) list.getChildAt(0).findViewById(R.id.friendName)).getText().toString());

		// The friend has saved no game yet: the visit fails with the connection message.
		GameHarness.tap(list.getChildAt(0).findViewById(R.id.LinearLayout01));
		// The message is looked up by its id, so the check follows whatever text the config holds.
		String unable = GapiConfig.getInstance().getMsgById("unable_to_connect_message");
		waitFor(() -> DialogManager.getInstance().isShowing() && unable.equals(DialogManager.getInstance().message.getText().toString()), 10);
		assertEquals(unable, DialogManager.getInstance().message.getText().toString());
		// After the failed visit no visit may still be marked in progress, and after OK none may
		// be marked showing.
		assertFalse(SocialManager.getInstance().neighborInProgress);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertFalse(SocialManager.getInstance().neighborShowing);

		// Removal asks first; OK confirms it, and the count is polled back to 0 for up to ten
		// seconds.
		GameHarness.tap(list.getChildAt(0).findViewById(R.id.removeButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> SocialManager.getInstance().getFriendCount("FRIEND") == 0, 10000);
		GameHarness.run(() -> false, 1000);
		// the server's delete runs on its own thread, and nothing on screen waits for it
		waitFor(() -> friends(me).contains("\"message\":[]"), 10);
		assertTrue(GameHarness.ask("getFriends", "username=" + me, false).contains("\"message\":[]"));

		// Renaming uses the same input popup; the new name must reach the game's user, the
		// on-screen label and the server's record.
		enter(social, R.id.changeName, "Goldie7");
		waitFor(() -> "Goldie7".equals(UserManager.getInstance().userInformation.name), 10);
		assertEquals("Your Name : Goldie7", ((TextView) social.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Goldie7", name(GameHarness.ask("getUser", "udid=me-np&game=dreamfishseasons", false)));
	}

	/** Drives the game until done holds, at most the given seconds of real time. */
	private static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
		// The deadline is in real time; seconds * 1000L is computed as a long. Each pass runs the
		// game up to 200 ms and returns early once done holds, then sleeps 50 ms; with 10 seconds
		// this tries until about ten seconds have passed.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!GameHarness.run(done, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	/** The stand-in's friends of this player, or "" if it does not answer. */
	private static String friends(String username) {
		// Swallowing the failure lets waitFor keep polling: an empty string never contains the
		// empty-list text, so the wait simply goes on.
		try {
			return GameHarness.ask("getFriends", "username=" + username, false);
		} catch (Exception e) {
			return "";
		}
	}

	/** Clicks a button of the social screen and types text into the input popup it opens. */
	private static void enter(Dialog social, int button, String text) {
		GameHarness.tap(social.findViewById(button));
		GameHarness.run(() -> false, 300);
		// Takes the newest dialog as the input popup, so nothing else may open between the tap and
		// this line.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.editText)).setText(text);
		GameHarness.tap(input.findViewById(R.id.okButton));
		GameHarness.run(() -> false, 300);
	}

	private static String name(String getUserReply) {
		// The greedy leading .* means the last username field in the reply wins; for a reply
		// containing "username":"Goldie7" this returns Goldie7. With no match, or a reply spanning
		// lines, the reply comes back unchanged.
		return getUserReply.replaceAll(".*\"username\":\"([^\"]*)\".*", "$1");
	}
}
