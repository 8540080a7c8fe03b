/*
 * A mini-game in which two fish named in the config dance together. init reads their IDs, and
 * startGame looks up both fish in the current tank and passes them to the DanceController
 * singleton, which starts the routine. The round has no losing outcome at its end:
 * checkIfWinAndUpdateState sets LOSE, but endGame always sets SUCCESS. endGame then posts a
 * UI-thread task that re-enables operations and logs the quest action, which starts the reward
 * animation when there are win rewards.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.app.Activity;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.folklore.DanceController;
import com.zaldano.dreamfishseasons.folklore.DancingFish;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

public class DancingGame extends FL_MiniGame{

	private String dancingLeaderID;
	private String dancePartnerID;
	
	private DancingFish danceLeader;
	private FolkloreFish dancePartner;
	
	public DancingGame(int vItemId) {
		super(vItemId);
		showPlayOnSpeedup=false;
	}

	@Override
	protected void checkIfWinAndUpdateState() {
		// endGame replaces this with SUCCESS.
		gameState=State.LOSE;
	}	
	@Override
	public void endGame() {
		gameState=State.SUCCESS;
	
		((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				enableAllButtons();
				logQuestItem();
			}
		});
		super.endGame();

	}

@Override
	protected void logQuestItem(){
		
		// The quest key is the item id with "_0" appended, e.g. item 42 gives "42_0".
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestPlayMiniGame, vItemId+"_0");
		
		if(minigameWinRewards!=null && minigameWinRewards.size() > 0){
			proceedToRewardAnimation(minigameWinRewards);
		}
	}

@Override
protected void startGame() {
	
	super.startGame();
	setDancingFishes();
	
	
}

private void setDancingFishes()
{
	// The current tank must be a FolkloreTank and each fish must have the cast type, or a
	// ClassCastException is thrown. The IDs come from init, so init must run before startGame.
	dancePartner = (FolkloreFish)((FolkloreTank)TankManager.getInstance().getCurrentTank()).getFish(dancePartnerID);
	danceLeader =(DancingFish) ((FolkloreTank)TankManager.getInstance().getCurrentTank()).getFish(dancingLeaderID);
	
	DanceController.getInstance().setDanceLeader(danceLeader);
	DanceController.getInstance().setDancePartner(dancePartner);
	DanceController.getInstance().startDanceRoutine();
}

@Override
public void init() {
	super.init();
	
	if(miniGameConfig!=null)
	{
		dancingLeaderID=miniGameConfig.get("danceLeader");
		dancePartnerID=miniGameConfig.get("dancePartner");
	}
		
}

@Override
protected void disableAllButtons() {
	// This locks every operation of the activity instead of calling the base implementation.
	TapFishFolkloreActivity.getActivity().DisableAllOperations();
}

@Override
protected void enableAllButtons() {
	TapFishFolkloreActivity.getActivity().EnableAllOperations();
}

}
