package com.zaldano.dreamfishseasons.folklore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The folklore quest bar shows the current episode's quest (store 17, category
 * quest_category_to_run): its task starts the clean-tank mini-game, and winning it completes the
 * step, which pays the step's reward through QuestActionRewardUI (FolkloreQuestListener). Claiming
 * the quest pays it, ends episode 1 with its after-action (a Treasure Chest) and prepares episode 2
 * with its before-action (a Thermostat), whose quest then takes the bar; the story opens on episode
 * 2's slide, its text and picture, and the player closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreQuestTest {

	@Test
	public void miniGameQuestProgressesAndItsClaimAdvancesTheStory() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		FolkloreEvent event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		UserManager user = UserManager.getInstance();
		TextView progress = (TextView) f.findViewById(R.id.FL_Episode_Progress_Text);
		ViewGroup bar = (ViewGroup) f.findViewById(R.id.FL_questListLayout);
		// the quest's icons come in its zip
		for (int i = 0; i < 100 && !GameHarness.run(() -> bar.findViewWithTag("11") != null, 300); i++) {
			Thread.sleep(100);
		}
		assertNotNull(bar.findViewWithTag("11"));
		assertEquals("Step 0 of 1", progress.getText().toString());

		GameHarness.tap(bar.findViewWithTag("11"));
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.questStoreButton) != null, 3000));
		TextView startGame = (TextView) GameHarness.shownDialogWith(R.id.questStoreButton).findViewById(R.id.questStoreButton);
		assertEquals("Start Mini Game", startGame.getText().toString());
		long coins = user.gameCoins;
		GameHarness.tap(startGame);
		GameHarness.run(() -> false, 300);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
		ViewGroup dirt = (ViewGroup) f.findViewById(R.id.dirtLayer);
		assertTrue(GameHarness.run(() -> FolkloreScreen.wipe(dirt) && DialogManager.getInstance().isShowing(), 2500));
		assertTrue(GameHarness.run(() -> user.gameCoins == coins + 50, 5000)); // the game's win reward
		GameHarness.tap(DialogManager.getInstance().okButton);

		// the step is done: its reward (a Sunken Ship and 100 coins) shows and is paid
		assertTrue(GameHarness.run(() -> reward("play mini game quest action") != null, 3000));
		Dialog step = reward("play mini game quest action");
		assertEquals(1, ((ViewGroup) step.findViewById(R.id.rewardListLayout)).getChildCount());
		assertTrue(GameHarness.run(() -> user.gameCoins == coins + 150, 5000));
		assertEquals("Step 1 of 1", progress.getText().toString());
		GameHarness.tap(step.findViewById(R.id.questRewardUiClaimButton));

		// the quest is complete; its claim pays 100 coins and the story moves on
		assertTrue(GameHarness.run(() -> claim() != null, 3000));
		GameHarness.tap(claim().findViewById(R.id.questRewardUiClaimButton));
		assertTrue(GameHarness.run(() -> user.gameCoins == coins + 250, 5000));
		assertTrue(TFQuestHandler.getInstance().isQuestRewardedWithStoreId(11));
		assertTrue(GameHarness.run(() -> event.getCurrentEpisodeId() == 2, 5000));
		assertEquals("Episode# 2", ((TextView) f.findViewById(R.id.FL_Episode_No_Text)).getText().toString());
		// the story opens on episode 2's slide, with its picture from the event item's zip
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.storytext) != null, 3000));
		Dialog story = GameHarness.shownDialogWith(R.id.storytext);
		assertEquals("The ball begins.", ((TextView) story.findViewById(R.id.storytext)).getText().toString());
		Drawable picture = story.findViewById(R.id.storylineTab).getBackground();
		assertTrue(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null);
		FolkloreScreen.closeStory();
		List<String> decorations = new ArrayList<String>();
		for (DecorationDB d : TapFishDataHelper.getInstance().getDecorations(TankManager.getInstance().getCurrentTank().getTankId())) {
			decorations.add(d.getStoreID() + "_" + d.getCategoryID() + "_" + d.getVirtualItemID());
		}
		assertTrue(decorations.toString(), decorations.contains("4_70_2003") && decorations.contains("4_70_2004"));
		assertTrue(GameHarness.run(() -> bar.findViewWithTag("12") != null, 20000));
		assertNull(bar.findViewWithTag("11"));
	}

	/** The quest-step reward screen showing this action text. */
	private static Dialog reward(String action) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.questCongratsText2) : null;
			if (t != null && action.equals(t.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	/** The claim screen of the episode's quest. */
	private static Dialog claim() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.questCongrats_questName) : null;
			if (t != null && "Clean the Ballroom".equals(t.getText().toString())) {
				return d;
			}
		}
		return null;
	}
}
