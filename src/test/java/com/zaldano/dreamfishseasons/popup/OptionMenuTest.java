package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The HUD's menu button opens the option menu; a choice closes it and opens that screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

	@Test
	public void menuOpensItsScreens() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		Dialog menu = GameHarness.shownDialogWith(R.id.settingsButton);
		assertNotNull(menu);
		assertTrue(PopUpManager.getInstance().isMenuManagerShowing);
		assertEquals("Invites", ((TextView) menu.findViewById(R.id.inviteButton)).getText().toString());
		// showEventHistory is "false" in the connect reply: event ranks is greyed out.
		assertFalse(menu.findViewById(R.id.eventRanksButton).isEnabled());

		GameHarness.tap(menu.findViewById(R.id.menu_popup_closeBtn));
		GameHarness.run(() -> false, 300);
		assertFalse(menu.isShowing());
		assertFalse(PopUpManager.getInstance().isMenuManagerShowing);
		assertTrue(a.findViewById(R.id.storeOptionButton).isClickable());

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		Dialog menu2 = GameHarness.shownDialogWith(R.id.settingsButton);
		GameHarness.tap(menu2.findViewById(R.id.settingsButton));
		GameHarness.run(() -> false, 300);
		assertFalse(menu2.isShowing());
		Dialog settings = GameHarness.shownDialogWith(R.id.musicImage);
		assertNotNull(settings);
		GameHarness.tap(settings.findViewById(R.id.closeButton));
		GameHarness.run(() -> false, 300);

		// The connect reply carries no UserMessage: news says there is none.
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.newsButton).findViewById(R.id.newsButton));
		GameHarness.run(() -> false, 300);
		assertNull(GameHarness.shownDialogWith(R.id.newUserMessageText));
		assertEquals("Currently There is No News Available.",
				((TextView) GameHarness.shownDialogWith(R.id.MessageText).findViewById(R.id.MessageText)).getText().toString());
	}
}
