package com.zaldano.dreamfishseasons.event.handler;

import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the deep dive event (v4) ends and its gift delay passes, a tap on the event button expires
 * it: its tier rewards from the leaderboard land in the gift table, and the coins one is claimed
 * in the gift screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEventGiftTest {

	@Test
	public void endedEventsTierRewardsAreClaimedAsGifts() throws Exception {
		TapFishActivity game = GameHarness.launchPastTutorial("v4", 60);
		waitFor(() -> TapFishDataHelper.getInstance().getActiveEventDB() != null, 10);
		assertNotNull(TapFishDataHelper.getInstance().getActiveEventDB());

		// two weeks on (the game clock the minute ticks move), the event has ended
		synchronized (GameTimeUtil.getInstance().gameTimeObject) {
			GameTimeUtil.getInstance().gameTimeObject.gameServerTime += 15 * 86400L;
			GameTimeUtil.getInstance().gameTimeObject.deviceTime = System.currentTimeMillis() / 1000;
		}
		assertTrue(EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()));
		GameHarness.tap(game.findViewById(R.id.showEventButton));
		waitFor(() -> TapFishDataHelper.getInstance().getActiveEventDB() == null, 30);
		assertNull(TapFishDataHelper.getInstance().getActiveEventDB());

		// the gift screen lists the event's rewards; the coins are claimed
		View gifts = game.findViewById(R.id.EventGiftlayout);
		waitFor(() -> gifts.getVisibility() == View.VISIBLE, 10);
		GameHarness.tap(gifts);
		waitFor(() -> GameHarness.shownDialogWith(R.id.giftlistview) != null, 20);
		ListView list = (ListView) GameHarness.shownDialogWith(R.id.giftlistview).findViewById(R.id.giftlistview);
		waitFor(() -> list.getChildCount() > 0, 5);
		View coinsRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			String texts = texts(list.getChildAt(i));
			if (texts.contains("50 Coins") && texts.contains("Deep Dive")) {
				coinsRow = list.getChildAt(i);
			}
		}
		assertNotNull(coinsRow);
		int rows = list.getChildCount();
		long coins = UserManager.getInstance().gameCoins;
		GameHarness.tap(coinsRow.findViewById(R.id.giftclaimButton));
		waitFor(() -> UserManager.getInstance().gameCoins == coins + 50, 10);
		assertEquals(coins + 50, UserManager.getInstance().gameCoins);
		waitFor(() -> list.getChildCount() == rows - 1, 5);
		assertEquals(rows - 1, list.getChildCount());
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
