package com.zaldano.dreamfishseasons.folklore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Claiming the last episode's quest ends the story: the player is awarded the event's gift tank,
 * which becomes the selected tank, and the story's end reward (500 coins) waits in the gift box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreStoryEndTest {

	@Test
	public void lastEpisodeGivesTheGiftTank() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		FolkloreEvent event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		int eventId = EventHandler.getInstance().getCurrentEventId();
		FolkloreScreen.completeQuest(f, "11");
		assertTrue(GameHarness.run(() -> event.getCurrentEpisodeId() == 2, 3000));
		assertTrue(!TapFishDataHelper.getInstance().isFLEventGiftTankAwarded(eventId));

		// the second (last) episode's quest: its round waits, the speed-up takes the player's 2 bucks
		FolkloreScreen.completeQuest(f, "12");
		assertTrue(GameHarness.run(() -> TapFishDataHelper.getInstance().isFLEventGiftTankAwarded(eventId), 3000));
		int tank = TapFishDataHelper.getInstance().getGiftTankID(eventId);
		assertTrue(TapFishDataHelper.getInstance().isTankIdExistsInTanksTable(tank));
		assertEquals(tank, TFPreferencesManager.getDefaultSharedPreferences().getInteger("selected_tank_id", -1));
		int coins = 0;
		for (EventGiftRewardItem g : TapFishDataHelper.getInstance().getGlobalGiftRewardItems()) {
			if ("coins".equals(g.getRewardType())) {
				coins += g.getCurrencyValue();
			}
		}
		assertEquals(500, coins);
	}
}
