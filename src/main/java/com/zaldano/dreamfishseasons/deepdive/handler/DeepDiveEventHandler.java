/*
 * Runs the Deep Dive event for the generic EventHandler: it creates DeepDiveEvent objects, defines
 * the ten named state tables the event persists, and rebuilds each by name when state is loaded.
 * afterEventInit readies clams and state when the event starts, and onActivation clears the
 * current clams. refund handles an expired event by moving unused rewards into a global table,
 * removing clams and the submarine, and refunding unclaimed rewards.
 */
package com.zaldano.dreamfishseasons.deepdive.handler;

import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveArtifactState;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveEventRewardState;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveSubmireClamPickOrderTable;
import com.zaldano.dreamfishseasons.deepdive.state.DiveStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventClaimedRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.popup.store.StoreController;

import java.util.ArrayList;

public class DeepDiveEventHandler extends EventHandler{

	@Override
	protected Event createEventObject(IStoreItemModel itemModel) {
		// The casts to DeepDiveEvent in afterEventInit, removeClamsFromDB and onActivation assume
		// the active event came from here.
		return new DeepDiveEvent(itemModel);
	}

	public boolean isEventExpired() {
		return true;
	}

	@Override
	public void afterEventInit() {

		((DeepDiveEvent)activeEvent).pushAllClamsInEventArray();
		// Clams are pushed first; a missing state is then created before dive status and rewards
		// are loaded, so a first run has tables to load into.
		EventState eventState = getCurrentEventState();
		if(eventState == null) {
			initState(TapFishDataHelper.getInstance());
		}
		((DeepDiveEvent)activeEvent).loadDiveStatusAndRewards();
	}

	@Override
	protected void initDatabaseTables() {

		EventState eventState = new EventState();
		// The id comes from the shared handler's current event, and the tutorial starts at state
		// 0.
		eventState.setEventId(EventHandler.getInstance().getCurrentEventId());
		eventState.setEventName("Deep Dive");
		eventState.setTutorialState(0);

		// Each name here must match a string in createEventStateTable, which rebuilds the table
		// from its name; changing only one side makes that lookup return null.
		EventStateTable<DiveStateTable.DiveStateTuple> stateTable = new DiveStateTable("dive_state");
		eventState.addStateTable(stateTable);

		EventStateTable<EventStatistics.EventStatisticsTuple> eventStatisticsTable =  new EventStatistics("event_statistics");
		eventState.addStateTable(eventStatisticsTable);

		EventStateTable<DeepDiveEventRewardState.EventRewardsTuple> eventRewardsTable =  new DeepDiveEventRewardState("deep_dive_event_rewards");
		eventState.addStateTable(eventRewardsTable);

		EventStateTable<DeepDiveArtifactState.EventArtifactTuple> eventArtifactTable =  new DeepDiveArtifactState("reward_statistics");
		eventState.addStateTable(eventArtifactTable);

		EventStateTable<SubmarineRewards.SubmarineRewardTuples> submarineRewardTable =  new SubmarineRewards("submarine_rewards");
		eventState.addStateTable(submarineRewardTable);

		EventStateTable<DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple> lavelDetailTable =  new DeepDiveLevelDetailTable("deep_dive_level_detail");
		eventState.addStateTable(lavelDetailTable);

		EventStateTable<EventGiftRewardsTable.EventGiftRewardsTuple> expiredEventRewards =  new EventGiftRewardsTable("event_unused_rewards_table");
		eventState.addStateTable(expiredEventRewards);

		EventStateTable<EventClaimedRewardsTable.EventClaimedRewardsTuple> claimedRewardsTable =  new EventClaimedRewardsTable("deep_dive_claimed_rewards");
		eventState.addStateTable(claimedRewardsTable);

		EventStateTable<DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple> collectionRewardsStateTable =  new DeepDiveCollectionRewardStateTable("deep_dive_collection_reward_state");
		eventState.addStateTable(collectionRewardsStateTable);

		EventStateTable<DeepDiveSubmireClamPickOrderTable.SubmirineTicketIndexTuple> submarinePickOrder = new DeepDiveSubmireClamPickOrderTable("deep_dive_submirine_clam_pick_order");
		eventState.addStateTable(submarinePickOrder);
		updateEventState(eventState);
	}

	@Override
	protected EventStateTable<? extends EventStateTuple> createEventStateTable(String tableName) {

		// Names not listed below fall through and return null.
		EventStateTable<?> table = null;
		if(tableName.equals("dive_state"))
		{
			table = new DiveStateTable(tableName);
		}
		else if(tableName.equals("event_statistics"))
		{
			table = new EventStatistics(tableName);
		}
		else if(tableName.equals("reward_statistics"))
		{
			table = new DeepDiveArtifactState(tableName);
		}
		else if(tableName.equals("deep_dive_event_rewards"))
		{
			table = new DeepDiveEventRewardState(tableName);
		}
		else if(tableName.equals("submarine_rewards"))
		{
			table = new SubmarineRewards(tableName);
		}
		else if(tableName.equals("deep_dive_level_detail"))
		{
			table = new DeepDiveLevelDetailTable(tableName);
		}
		else if(tableName.equals("deep_dive_claimed_rewards"))
		{
			table = new EventClaimedRewardsTable(tableName);
		}
		else if(tableName.equals("deep_dive_collection_reward_state"))
		{
			table = new DeepDiveCollectionRewardStateTable(tableName);
		}
		else if(tableName.equals("event_unused_rewards_table"))
		{
			// Goes through the static createEventExpiryTable, so the gift table can also be built
			// without a handler instance.
			table = createEventExpiryTable( tableName);
		}
		else if(tableName.equals("deep_dive_submirine_clam_pick_order")) {
			table = new DeepDiveSubmireClamPickOrderTable(tableName);
		}
		return table;
	}

	public static  EventStateTable<? extends EventStateTuple> createEventExpiryTable(String tableName) {

		EventStateTable<?>  table = null;
		// Any other name returns null.
		if(tableName.equals("event_unused_rewards_table")){
			table = new EventGiftRewardsTable(tableName);
		}
		return table;
	}


	@Override
	public void reset()
	{
		// Only these two preference keys are cleared; state tables and the database are left as
		// they are.
		TFSharedPreferences tFsharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		tFsharedPreferences.removeKeyValue("deepdiveEventCompletionStateCount");
		tFsharedPreferences.removeKeyValue("EventSpecialItemGlow");
	}

	@Override
	public void refund(Object event, String eventId)
	{

		// Objects other than ActiveEventDB are ignored.
		if(event instanceof ActiveEventDB) {

			ActiveEventDB clientSideEvent = (ActiveEventDB)event;

			// A null id or one containing "null" becomes -1; any other non-numeric text makes
			// parseInt throw NumberFormatException.
			int id = -1;
			if(eventId!=null && !eventId.contains("null"))  {
				id = Integer.parseInt(eventId);
			}
			EventGiftRewardsTable eventGiftStateTable = (EventGiftRewardsTable)PostEventGiftingManager.getInstance().retrieveEventSpecificTable
					(id, "event_unused_rewards_table",TapFishDataHelper.getInstance());

			// Order: unused rewards are grouped into the global table, clams and the submarine
			// removed, unclaimed rewards refunded, the gift button refreshed only when the current
			// activity is TapFishActivity, and the expired-event version reset last.
			PostEventGiftingManager.getInstance().groupSameTypeOfRewardsIntoGlobalTable(eventGiftStateTable, null);
			removeClamsFromDB();
			PostEventGiftingManager.getInstance().refundUnClaimedRewards(clientSideEvent);
			if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))
			{
				((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
			}
			PostEventGiftingManager.getInstance().resetExpiredEventVersion();
		}
	}

	public void removeClamsFromDB() {

		// UI, clams and submarine are touched only once event time has ended, but the database
		// clams at the end are deleted in every case, even with no handler.
		EventHandler mEventHandler = EventHandler.getInstance();
		if (mEventHandler != null) {
			if (mEventHandler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {

				DeepDiveEvent mDeepDiveEvent = (DeepDiveEvent) mEventHandler.getActiveEvent();

				// Class names are compared so the cast to TapFishActivity happens only when that
				// activity is the current context.
				if (BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())) {
					TapFishActivity mTapFishActivity = ((TapFishActivity) TapFishBaseActivity.getActivity());
					if (mTapFishActivity.eventButton != null) {
						mTapFishActivity.eventButton.setVisibility(View.GONE);
					}
					if (mTapFishActivity.eventNotification != null) {
						mTapFishActivity.eventNotification.setVisibility(View.GONE);
					}
				}
				if (mDeepDiveEvent != null) {
					ArrayList<TFClam> clamInTank = mDeepDiveEvent.getCurrentClams();
					if (clamInTank == null) {
						return;
					}
					// Nothing in the loop removes from clamInTank itself, so it ends only if
					// removeClamFromTank shrinks this same list; it walks from the last index
					// down.
					int index = clamInTank.size() - 1;
					while (clamInTank.size() > 0) {
						TFClam clam = clamInTank.get(index);
						TankManager.getInstance().getCurrentTank().removeClamFromTank(clam);
						index--;
					}
					if (BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())) {
						TapFishActivity mTapFishActivity = ((TapFishActivity) TapFishBaseActivity.getActivity());
						if (mTapFishActivity.totalClamCount != null) {
							mTapFishActivity.totalClamCount.setVisibility(View.GONE);
						}
					}
					EventState eventState = mEventHandler.getCurrentEventState();
					// The first statistics tuple holds the submarine flag; an existing submarine
					// is marked gone and detached from the tank, and the state is then saved and
					// the store refreshed whether or not one existed.
					EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
					if (!stateTable.isEmpty()) {
						EventStatistics.EventStatisticsTuple tuple = stateTable.get(0);
						if (tuple != null) {
							TFSubMarineSprite submarine = TankManager.getInstance().getCurrentTank().getSubmarine();
							if (submarine != null) {
								tuple.setSubmarineStatus(false);
								TankManager.getInstance().getCurrentTank().removeFromSubLayer(submarine);
								TankManager.getInstance().getCurrentTank().setSubmarine(null);

								TankManager.getInstance().getCurrentTank().setSubmarineExist(false);
							}
							mEventHandler.updateEventState(eventState);
							StoreController.getInstance().updateStoreItems();
						}
					}
				}
			}
		}
		TapFishDataHelper.getInstance().deleteAllClams();
	}

	@Override
	public void onActivation() {
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			// The active event is cast without a type check; its clams are reset and the clam
			// popup flag cleared so the popup can show again.
			DeepDiveEvent mEvent = (DeepDiveEvent)eventHandler.getActiveEvent();
			mEvent.resetCurrentClams();
		}
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("IS_CLAM_POPUP_SHOWN", false);
	}
}
