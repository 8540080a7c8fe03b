package com.zaldano.dreamfishseasons.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.CurveAnimation;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The love tool: +25 coins +2 XP and a bubble saying so, the tank's love time saved; a second love within 10 800 s pays nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveTest {

	@Test
	public void lovePaysOncePerPeriod() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		long coins = user.gameCoins;
		long xp = user.gameXps;
		// the start's friend list, fetched in real time, tells of itself in the same bubble: love once it has come
		TankCare.waitFor(() -> !TFPreferencesManager.getDefaultSharedPreferences().getBoolean("IsFriendListUpdated", false), 30);

		GameHarness.tap(a.findViewById(R.id.optionButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(a.findViewById(R.id.loveSliderButton));
		GameHarness.run(() -> false, 2000);
		assertEquals(coins + 25, user.gameCoins);
		assertEquals(xp + 2, user.gameXps);
		// and says so in the bubble popup
		assertEquals(GapiConfig.getInstance().getMsgById("tank_love_done"),
				((TextView) a.findViewById(R.id.bubble_message)).getText().toString());
		Tank tank = TankManager.getInstance().getCurrentTank();
		long loved = 0;
		for (TankDB row : TapFishDataHelper.getInstance().getTanks()) {
			if (row.primarykey == tank.getTankId()) {
				loved = row.lastLoveTime;
			}
		}
		assertTrue(loved > GameTimeUtil.getInstance().getCurrentTime() - 60);
		assertEquals(coins + 25, TapFishDataHelper.getInstance().loadUser(false).getCoins());

		// again at once: refused, nothing paid
		GameHarness.tap(a.findViewById(R.id.optionButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(a.findViewById(R.id.loveSliderButton));
		GameHarness.run(() -> false, 2000);
		assertEquals(coins + 25, user.gameCoins);
		assertEquals(loved, tank.getLastLoveTime());
	}

	@Test
	public void heartFramesSwappedForFewerKeepAnimating() {
		CurveAnimation heart = new CurveAnimation(new Point(0, 0), new Point(100, 100), new Point(20, 0), new Point(80, 100));
		new Sprite(null, 0, 0, 0).startAnimation(heart);
		Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		heart.setBitmapFrames(new ArrayList<Bitmap>(Arrays.asList(frame, frame, frame)));
		heart.update(0);
		heart.update(0);
		// on the third frame, the list becomes one frame, shown for three updates each
		heart.setBitmapFrames(new ArrayList<Bitmap>(Arrays.asList(frame)));
		heart.setBitmapFrameChangeDuration(2);
		heart.update(0);
		assertEquals(frame, heart.getCurrentBitmap());
	}
}
