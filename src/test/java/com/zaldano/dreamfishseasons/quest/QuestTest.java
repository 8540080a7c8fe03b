package com.zaldano.dreamfishseasons.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quests (store 17) from the quest bar: "Tank Care" lists its tasks (love the fish; buy any item,
 * with its "Go to store" shortcut); the game's actions fill them, claiming pays 100 coins and 10
 * XP, and the next quest ("Clean Up", which requires it) takes its place in the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	@Test
	public void questTasksFillFromActionsAndClaimPaysAndShowsTheNext() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 120);
		// the new player's six fish, which the game thread places once the tank is loaded
		TankCare.waitFor(() -> TankManager.getInstance().getAllFishes() != null && TankManager.getInstance().getAllFishes().size() == 6, 60);
		UserManager user = UserManager.getInstance();
		ViewGroup bar = a.findViewById(R.id.questListLayout);
		assertTrue(GameHarness.run(() -> bar.findViewWithTag("1") != null, 20000));
		assertEquals(null, bar.findViewWithTag("2"));

		GameHarness.tap(bar.findViewWithTag("1"));
		GameHarness.run(() -> false, 1000);
		Dialog tasks = GameHarness.shownDialogWith(R.id.questTaskListView);
		assertNotNull(tasks);
		assertEquals("Tank Care", ((TextView) tasks.findViewById(R.id.questHeader)).getText().toString());
		View love = row(tasks, "Love fish");
		assertEquals(View.INVISIBLE, love.findViewById(R.id.questStoreButton).getVisibility());
		View buy = row(tasks, "Buy any item from store");
		View toStore = buy.findViewById(R.id.questStoreButton);
		assertEquals(View.VISIBLE, toStore.getVisibility());

		// the shortcut opens the store: a Goldfish egg dropped in the tank is the bought item
		GameHarness.tap(toStore);
		GameHarness.run(() -> false, 1000);
		assertFalse(tasks.isShowing());
		Dialog store = StoreManagerTest.shown(R.id.storeItemsListView);
		StoreManagerTest.click(store, "Fish Eggs");
		StoreManagerTest.click(store, "Starter Fish");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Goldfish"));
		GameHarness.run(() -> false, 500);
		int fishes = TankManager.getInstance().getAllFishes().size();
		long t = SystemClock.uptimeMillis();
		a.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		GameHarness.frames();
		GameHarness.run(() -> TankManager.getInstance().getAllFishes().size() > fishes, 3000);
		assertFalse(TFQuestHandler.getInstance().isQuestCompletedWithStoreId(1));

		// loving the fish finishes the quest: its claim screen shows
		GameHarness.tap(a.findViewById(R.id.optionButton));
		GameHarness.run(() -> false, 1000);
		GameHarness.tap(a.findViewById(R.id.loveSliderButton));
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.questRewardUiClaimButton) != null, 5000));
		assertTrue(TFQuestHandler.getInstance().isQuestCompletedWithStoreId(1));
		GameHarness.run(() -> false, 3000);

		long coins = user.gameCoins;
		long xp = user.gameXps;
		GameHarness.tap(GameHarness.shownDialogWith(R.id.questRewardUiClaimButton).findViewById(R.id.questRewardUiClaimButton));
		GameHarness.run(() -> false, 5000);
		assertEquals(coins + 100, user.gameCoins);
		assertEquals(xp + 10, user.gameXps);
		assertTrue(TFQuestHandler.getInstance().isQuestRewardedWithStoreId(1));
		assertTrue(GameHarness.run(() -> bar.findViewWithTag("2") != null, 20000));
		assertEquals(null, bar.findViewWithTag("1"));
	}

	/** The task row of the quest's list that reads text. */
	static View row(Dialog tasks, String text) {
		ListView list = tasks.findViewById(R.id.questTaskListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.questItemDesc)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(text + " not listed");
	}
}
