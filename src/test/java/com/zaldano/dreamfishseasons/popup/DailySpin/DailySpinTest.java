package com.zaldano.dreamfishseasons.popup.DailySpin;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The daily spin from the menu: today's reward from the connect reply's dailySpin table, paid once. */
@RunWith(RobolectricTestRunner.class)
public class DailySpinTest {

	@Test
	public void menuSpinPaysTodaysRewardOnce() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TapFishActivity a = GameHarness.launchPastTutorial(null, 90);
		UserManager user = UserManager.getInstance();

		openFromMenu(a);
		View claim = shown(R.id.firstReward).findViewById(R.id.dayClaimButton);
		assertEquals(View.VISIBLE, claim.getVisibility());
		String[] reward = TFPreferencesManager.getDefaultSharedPreferences().getString("day1", "-1").split("_");
		long[] before = { user.gameCoins, user.gameBucks, user.gameXps };
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 3000);
		if (reward[0].equals("virtualitem")) {
			// the item's dialog: its one button, labelled OK, moves the item to the tank
			GameHarness.tap(shown(R.id.cancelButton));
		} else {
			for (int k = 0; k < 3; k++) {
				String text = ((android.widget.TextView) shown(R.id.MessageText)).getText().toString();
				GameHarness.tap(shown(R.id.OkButton));
				GameHarness.run(() -> false, 3000);
				if (text.startsWith("You have received")) break;
			}
			int i = reward[0].equals("coins") ? 0 : reward[0].equals("bucks") ? 1 : 2;
			long[] after = { user.gameCoins, user.gameBucks, user.gameXps };
			assertEquals(before[i] + Long.parseLong(reward[1]), after[i]);
		}
		GameHarness.run(() -> false, 1000);
		assertEquals("null", TFPreferencesManager.getDefaultSharedPreferences().getString("day1", "-1"));

		// a second spin the same day: the day shows as claimed, nothing to claim
		GameHarness.tap(shown(R.id.closeButton));
		long coins = user.gameCoins;
		openFromMenu(a);
		assertEquals(View.INVISIBLE, shown(R.id.firstReward).findViewById(R.id.dayClaimButton).getVisibility());
		assertEquals(View.VISIBLE, shown(R.id.firstReward).findViewById(R.id.dayClaimText).getVisibility());
		assertEquals(coins, user.gameCoins);
	}

	private static void openFromMenu(TapFishActivity a) {
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(shown(R.id.dailyBonusButton));
		GameHarness.run(() -> false, 500);
	}

	/** The view with this id in the newest showing dialog that has one. */
	static View shown(int id) {
		return GameHarness.shownDialogWith(id).findViewById(id);
	}
}
