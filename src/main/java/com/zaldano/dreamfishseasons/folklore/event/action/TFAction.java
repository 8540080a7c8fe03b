/*
 * Base type for folklore event actions, each built from a numeric type id, a parameter string and
 * a hierarchy value. createAction maps the type id to a subclass, and each subclass carries out
 * its step in performAction, returning whether that step succeeded. Subclasses read their own
 * parameter format from getActionParams, for example a tank id, a '-' separated tank spec, or "0"
 * or "1".
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

public abstract class TFAction {
	/**
	 * The numeric type that createAction switches on to choose the subclass.
	 */
	private int actionTypeId;
	/**
	 * Raw parameter string, whose format is set by each subclass.
	 */
	private String actionParams;
	/**
	 * Stored and exposed through a getter and a setter; no action shown here reads it.
	 */
	private int actionHierarchy;
	
	public int getActionTypeId() {
		return actionTypeId;
	}

	public void setActionTypeId(int actionTypeId) {
		this.actionTypeId = actionTypeId;
	}

	public String getActionParams() {
		return actionParams;
	}

	public void setActionParams(String actionParams) {
		this.actionParams = actionParams;
	}

	public int getActionHierarchy() {
		return actionHierarchy;
	}

	public void setActionHierarchy(int actionHierarchy) {
		this.actionHierarchy = actionHierarchy;
	}
	
	public TFAction(int actionTypeId, String actionParams, int actionHierarchy) {
		this.actionTypeId = actionTypeId;
		this.actionParams = actionParams;
		this.actionHierarchy = actionHierarchy;
	}
	
	/**
	 * Factory that maps a type id to its action, passing all three values through unchanged. Ids 0
	 * to 24 and 52 each have their own case.
	 */
	public static TFAction createAction(int actionTypeId, String actionParams, int actionHierarchy){
		TFAction eventAction;
		switch(actionTypeId){
			// The default label shares the case 0 body, so any unlisted id, such as 25 or -1,
			// yields an InvalidEventAction and never null.
			default:
			case 0:
				eventAction = new InvalidEventAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 1:
				eventAction = new MakeTankAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 2:
				eventAction = new AddFishAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 3:
				eventAction = new AddDecorationAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 4:
				eventAction = new AddPlantAction(actionTypeId, actionParams, actionHierarchy);			
				break;
			case 5:
				eventAction = new DoAllFishHungryAction(actionTypeId, actionParams, actionHierarchy);			
				break;
			case 6:
				eventAction = new FeedAllFishAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 7:
				eventAction = new MakeTankDirtyAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 8:
				eventAction = new CleanTankAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 9:
				eventAction = new ChangePlantOrDecorationPositionAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 10:
				eventAction = new PostLeaderBoardScoreAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 11:
				eventAction = new SwitchTankAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 12:
				eventAction = new AddDummyFishAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 13:
				eventAction = new AddFoodBrickAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 14:
				eventAction = new UpdateLeaderboardScoreAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 15:
				eventAction = new AddDancingFishAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 16:
				eventAction = new RemoveFishAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 17:
				eventAction = new AddDressPieceAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 18:
				eventAction = new OverwriteTankAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 19:
				eventAction = new AddDecorationRandomlyAction(actionTypeId, actionParams, actionHierarchy);
				break; 
			case 20:
				eventAction = new LoadTankAction(actionTypeId, actionParams, actionHierarchy);
				break;   
			case 21:
				eventAction = new DisableBreedButtonAction(actionTypeId, actionParams, actionHierarchy);
				break;   
			case 22:
				eventAction = new AddDancingPartnerFishAction(actionTypeId, actionParams, actionHierarchy);
				break;  
			case 23:
				eventAction = new DeleteTankAction(actionTypeId, actionParams, actionHierarchy);
				break;
			case 24:
				eventAction = new SetRewardDialogStateAction(actionTypeId, actionParams, actionHierarchy);
				break; 
			case 52:
				eventAction = new AddJigsawPieceAction(actionTypeId, actionParams, actionHierarchy);
				break;

		}
		return eventAction;
	}
	 
	/**
	 * Performs the action's step and returns whether it succeeded.
	 */
	public abstract boolean performAction();
	
	
	
}
