package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.View;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Spin to win from the menu (shown from the connect reply's spinForFreeLevel when its spinForFree
 * table is enabled): without the price in bucks the spin is refused; a paid spin takes its 5 bucks
 * and pays the reward the wheel stops on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpinToWinTest {

	@Test
	public void paidSpinTakesItsBucksAndPaysTheWheelsReward() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 90);
		UserManager user = UserManager.getInstance();
		while (GameHarness.shownDialogWith(R.id.OkButton) != null) {
			GameHarness.tap(GameHarness.shownDialogWith(R.id.OkButton).findViewById(R.id.OkButton));
			GameHarness.run(() -> false, 500);
		}
		// a new player is at level 1; spin to win opens at level 2 (15 XP)
		assertEquals(1, user.level);
		new TFRewardAnimationHandler().awardAnimation("xp_star", "20", 100, 100, "_xp");
		GameHarness.frames();
		GameHarness.run(() -> false, 1000);
		assertEquals(2, user.level);
		DialogManager.getInstance().hide();
		GameHarness.run(() -> false, 500);

		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 500);
		View spinToWin = GameHarness.shownDialogWith(R.id.spinToWinButton).findViewById(R.id.spinToWinButton);
		assertEquals(View.VISIBLE, spinToWin.getVisibility());
		GameHarness.tap(spinToWin);
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.spin_to_win_button) != null, 5000));
		// the wheel's surface, which a device creates and the host does not
		SpinnerView wheel = GameHarness.shownDialogWith(R.id.spinnerView).findViewById(R.id.spinnerView);
		for (SurfaceHolder.Callback c : shadowOf(wheel).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(wheel.getHolder());
		}

		// a new player's 2 bucks do not pay for a spin: refused, nothing taken
		View spin = GameHarness.shownDialogWith(R.id.spin_to_win_button).findViewById(R.id.spin_to_win_button);
		long bucks = user.gameBucks;
		assertTrue(bucks < 5);
		GameHarness.tap(spin);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		GameHarness.run(() -> false, 500);
		assertEquals(bucks, user.gameBucks);
		assertTrue(!DialogManager.getInstance().isShowing() && spin.isClickable());

		user.updateGameBucks(20);
		long[] before = { user.gameCoins, user.gameBucks - 5, user.gameXps };
		GameHarness.tap(spin);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		assertEquals("Would you like to spin for 5 Fish Bucks?", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		// the wheel turns for at most 10 s, then tells the reward; its thread draws each 100 ms
		// turn before the clock moves on, as it keeps up on a device
		assertTrue(GameHarness.run(() -> drawn(wheel.getSpinnerModel()) && (GameHarness.shownDialogWith(R.id.cancelButton) != null
				|| DialogManager.getInstance().isShowing() && DialogManager.getInstance().message.getText().toString().startsWith("You have received")), 15000));
		if (!DialogManager.getInstance().isShowing()) {
			// the wheel's item: its award dialog's one button, labelled OK (okButton; its cancelButton is gone), takes it
			GameHarness.tap(GameHarness.shownDialogWith(R.id.cancelButton).findViewById(R.id.okButton));
			GameHarness.run(() -> false, 2000);
			assertEquals(before[1], user.gameBucks);
			return;
		}
		Matcher won = Pattern.compile("You have received (\\d+) (\\w+)!").matcher(DialogManager.getInstance().message.getText().toString());
		assertTrue(won.matches());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 2000);
		int i = won.group(2).equals("Coins") ? 0 : won.group(2).equals("Bucks") ? 1 : 2;
		before[i] += Long.parseLong(won.group(1));
		assertEquals(before[1], user.gameBucks);
		if (i != 2) {
			assertEquals(before[0], user.gameCoins);
		} else {
			assertEquals(before[2], user.gameXps);
		}
	}

	@Test
	public void aPrizeOfWeightZeroIsNeverDrawn() throws Exception {
		GameHarness.startServer();
		GameHarness.launch();
		// a wheel whose coins prize is switched off (weight 0): every spin lands on the bucks
		java.util.Map<String, String> attributes = GapiConfig.getInstance().responseObject.getCustomAttributesMap();
		String wheel = attributes.put("spinForFree", "{\"price-info\":{\"isEnable\":\"1\"},"
				+ "\"reward-info\":{\"1\":{\"reward-type\":\"coins\",\"probability\":\"0\",\"reward-value\":\"300\"},"
				+ "\"2\":{\"reward-type\":\"bucks\",\"probability\":\"1\",\"reward-value\":\"3\"}}}");
		try {
			assertEquals(1, new SpinForFreeHandler().calculateReward());
		} finally {
			attributes.put("spinForFree", wheel);
		}
	}

	/** Waits, up to 2 s, until the wheel's thread has drawn the last turn it was given. */
	private static boolean drawn(SpinnerModel model) {
		for (int i = 0; i < 400 && model.isUpdated(); i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}
}
