package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The settings screen from the menu: music, notifications, fish size, and widget info, each saved in the game's preferences; the top panel's music button and the HUD's
 * hide/show button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupTest {

	@Test
	public void settingsAreSavedAndHudHides() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		// A missing image file decodes to null as on a device (the host makes one up, and the game's frame loaders never stop).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(60);
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.settingsButton).findViewById(R.id.settingsButton));
		GameHarness.run(() -> false, 300);
		Dialog settings = GameHarness.shownDialogWith(R.id.musicImage);
		assertTrue(settings.isShowing());
		// A new tank has no shower item: both shower switches are hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.showerOffTankImage).getVisibility());

		boolean musicWas = prefs.getBoolean("music", true);
		GameHarness.tap(settings.findViewById(R.id.musicImage));
		assertEquals(!musicWas, prefs.getBoolean("music", true));
		assertEquals(!musicWas, TapFishSoundManager.getInstance().isMusicOn);

		GameHarness.tap(settings.findViewById(R.id.notificationImage));
		GameHarness.run(() -> false, 300);
		assertFalse(TFNotificationManager.getInstance().isNotificationsOn());
		Dialog notice = GameHarness.shownDialogWith(R.id.MessageText);
		assertEquals("Notifications have been Disabled.", ((TextView) notice.findViewById(R.id.MessageText)).getText().toString());
		GameHarness.tap(notice.findViewById(R.id.OkButton));
		GameHarness.run(() -> false, 300);

		GameHarness.tap(settings.findViewById(R.id.buttonIncreaseSize));
		GameHarness.tap(settings.findViewById(R.id.buttonIncreaseSize));
		GameHarness.tap(settings.findViewById(R.id.buttonDecreaseSize));
		assertEquals(1.1f, prefs.getFloat("fish_size_value", 0f), 0.001f);
		assertEquals(1.1f, GameUIManager.getUserPreferedSizeMultiplier(), 0.001f);

		GameHarness.tap(settings.findViewById(R.id.widgetButton));
		GameHarness.run(() -> false, 300);
		Dialog widgetInfo = GameHarness.shownDialogWith(R.id.MessageText);
		assertTrue(widgetInfo.isShowing());
		GameHarness.tap(widgetInfo.findViewById(R.id.OkButton));
		GameHarness.run(() -> false, 300);

		GameHarness.tap(settings.findViewById(R.id.closeButton));
		GameHarness.run(() -> false, 300);
		assertFalse(settings.isShowing());

		// A stored size past the 1.5 limit is brought back to it when settings open, and + keeps it there.
		prefs.putFloat("fish_size_value", 2.0f);
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 300);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.settingsButton).findViewById(R.id.settingsButton));
		GameHarness.run(() -> false, 300);
		Dialog again = GameHarness.shownDialogWith(R.id.musicImage);
		assertEquals(1.5f, prefs.getFloat("fish_size_value", 0f), 0.001f);
		GameHarness.tap(again.findViewById(R.id.buttonIncreaseSize));
		assertEquals(1.5f, prefs.getFloat("fish_size_value", 0f), 0.001f);
		assertEquals(1.5f, GameUIManager.getUserPreferedSizeMultiplier(), 0.001f);
		GameHarness.tap(again.findViewById(R.id.closeButton));
		GameHarness.run(() -> false, 300);

		// The top panel's music button toggles the same saved setting.
		boolean music = prefs.getBoolean("music", true);
		GameHarness.tap(a.findViewById(R.id.toppanel_music));
		assertEquals(!music, prefs.getBoolean("music", true));

		a.findViewById(R.id.hudbarslideunslidebutton).performClick(); // its slide is stepped by hand below
		slide(a);
		assertEquals(View.GONE, a.findViewById(R.id.topPanelRelativeLayout).getVisibility());
		a.findViewById(R.id.hudbarslideunslidebutton).performClick(); // its slide is stepped by hand below
		slide(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.topPanelRelativeLayout).getVisibility());
		assertTrue(a.findViewById(R.id.hudbarslideunslidebutton).isClickable());
	}

	/** Steps the HUD's slide as the screen's frames do: a frame to start it and one after its 500 ms. */
	private static void slide(TapFishActivity a) {
		android.view.animation.Animation slide = a.findViewById(R.id.topPanelRelativeLayout).getAnimation();
		slide.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), new android.view.animation.Transformation());
		GameHarness.run(() -> false, 700);
		slide.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), new android.view.animation.Transformation());
		GameHarness.run(() -> false, 100);
	}
}
