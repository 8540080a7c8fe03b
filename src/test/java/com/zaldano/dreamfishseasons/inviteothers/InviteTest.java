/*
 * Drives the invite screens against the server GameHarness starts. It reaches them through the
 * option menu and the social popup, and confirms an SMS send and then a mail send, checking that
 * each started intent carries the player's six-character invite id. It then submits invite ids in
 * the accept screen and reads back from the server what was recorded. Last, it reports a friend's
 * acceptance, pauses and resumes the game, and checks the count and the list's date. Every wait
 * goes through the private waitFor, which pumps the game loop in real time because server replies
 * come on their own threads.
 */
package com.zaldano.dreamfishseasons.inviteothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The invite screens: sending the invite id by SMS and by mail, accepting another player's invite id (a
 * too-short id refused), and a friend's acceptance of this player's invite counted at resume and listed
 * with its date.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Test
	public void sendAcceptAndCountInvites() throws Exception {
		// commit writes the tutorial flag synchronously, so it is stored before the activity is
		// launched below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		// Set before startServer and the launch, so anything that reads the property at start sees
		// it.
		System.setProperty("gapi.server.invites", "true");
		GameHarness.startServer();
		// The device's ANDROID_ID is given a fixed value before launch, so the player's identity
		// is known and the same on each run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "me-iv");
		TapFishActivity activity = GameHarness.launchWithTank(60);
		// The invite id comes from the connect reply held by GapiConfig; the length check matches
		// the six characters the accept screen demands below.
		String myId = GapiConfig.getInstance().responseObject.getInviteId();
		assertEquals(6, myId.length());

		OptionMenuPopup.getInstance().show();
		// The condition never holds, so run drives the game for the whole span, letting the menu
		// dialog appear before its button is looked up.
		GameHarness.run(() -> false, 300);
		// getLatestDialog is the most recently shown dialog, here the option menu just opened.
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.socialButton));
		waitFor(() -> PopUpManager.getInstance().isNeighborPopupShowing, 5);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.inviteButton));
		// The dialog holding the send button is kept in invites because later steps tap its
		// buttons again after other dialogs have opened over it.
		waitFor(() -> GameHarness.shownDialogWith(R.id.inviteMainUISendInviteBtn) != null, 10);
		Dialog invites = GameHarness.shownDialogWith(R.id.inviteMainUISendInviteBtn);

		GameHarness.tap(invites.findViewById(R.id.inviteMainUISendInviteBtn));
		waitFor(() -> GameHarness.shownDialogWith(R.id.sendInviteUISmsButton) != null, 5);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.sendInviteUISmsButton).findViewById(R.id.sendInviteUISmsButton));
		GameHarness.run(() -> false, 300);
		// The SMS choice first asks for confirmation through DialogManager; only tapping its OK
		// button starts the SMS activity.
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		// getNextStartedActivity hands out started intents oldest first, each only once, so the
		// mail step below gets the intent that follows this one.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(myId));

		// by mail: the confirmed send opens a chooser over an HTML mail whose body carries the invite id
		GameHarness.tap(invites.findViewById(R.id.inviteMainUISendInviteBtn));
		waitFor(() -> GameHarness.shownDialogWith(R.id.sendInviteUIMailButton) != null, 5);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.sendInviteUIMailButton).findViewById(R.id.sendInviteUIMailButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(myId));

		// The accept screen is opened from the same invites dialog, which stays open under the
		// send screens.
		GameHarness.tap(invites.findViewById(R.id.inviteMainUIAcceptInviteBtn));
		waitFor(() -> GameHarness.shownDialogWith(R.id.acceptInviteUIInviteIdEdt) != null, 5);
		Dialog accept = GameHarness.shownDialogWith(R.id.acceptInviteUIInviteIdEdt);
		((EditText) accept.findViewById(R.id.acceptInviteUIInviteIdEdt)).setText("ABC");
		// "ABC" has three characters, so submitting shows DialogManager's message instead of
		// sending. Its OK closes only the message, and the accept dialog stays for the second try.
		GameHarness.tap(accept.findViewById(R.id.acceptInviteUISubmitInviteBtn));
		GameHarness.run(() -> false, 300);
		assertTrue(DialogManager.getInstance().message.getText().toString().contains("exactly 6"));
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		((EditText) accept.findViewById(R.id.acceptInviteUIInviteIdEdt)).setText("PAL123");
		GameHarness.tap(accept.findViewById(R.id.acceptInviteUISubmitInviteBtn));
		// Polls the server until the invites recorded for inviter PAL123 include this player's id;
		// the assert that follows fails if the 10 seconds ran out first.
		waitFor(() -> accepted("PAL123").contains("\"invite_id\":\"" + myId + "\""), 10);
		assertTrue(accepted("PAL123").contains("\"invite_id\":\"" + myId + "\""));

		// A friend accepts this player's invite; the count arrives with the milestones at resume.
		GameHarness.ask("invitationReceiptAck", "inviterId=" + myId + "&inviteeId=PAL123&inviteeSocialName=Palfish&inviteeLevel=3", true);
		// The count is only fetched on resume, so the game is paused and resumed after the server
		// has recorded the acceptance.
		GameHarness.game.pause().resume();
		// waitFor returns quietly on timeout, so each wait here is followed by its own assert.
		waitFor(() -> UserManager.getInstance().invitationAcceptCount == 1, 10);
		assertEquals(1, UserManager.getInstance().invitationAcceptCount);
		// the invites tab, built anew, lists it accepted today
		GameHarness.tap(invites.findViewById(R.id.inviteMainUIRewardsTab));
		GameHarness.tap(invites.findViewById(R.id.inviteMainUIInviteTab));
		// The expected text is today's date in GMT with English month names: a day without a
		// leading zero, a three-letter month and a four-digit year.
		SimpleDateFormat day = new SimpleDateFormat("d-MMM-yyyy", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals(day.format(new Date()), ((TextView) invites.findViewById(R.id.inviteListAcceptDate)).getText().toString());
	}

	/** The stand-in's record of the invites accepted for this inviter id. */
	private static String accepted(String inviterId) {
		// Any failure of the request becomes the empty string, which holds no invite id, so a
		// polling waitFor keeps trying instead of failing on an early error.
		try {
			return GameHarness.ask("invitationMilestonesJson", "inviterId=" + inviterId, false);
		} catch (Exception e) {
			return "";
		}
	}

	/** Drives the game until done holds, at most the given seconds of real time. */
	private static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
		// The deadline is wall-clock time: seconds 10 gives an end 10000 ms ahead.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// run reports whether done held; each pass drives the game for 200 and sleeps 50 ms so
		// background requests can progress. On timeout the loop just ends, without any error.
		while (!GameHarness.run(done, 200) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
