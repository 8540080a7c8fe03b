/*
 * Keeps the player's stored event record in step with the server's event and, once an event's end
 * time plus gift delay has passed, refunds its unclaimed rewards and gifts its leaderboard tier
 * rewards into a global reward table. updateCurrentEventData pulls the end time of a superseded
 * event back, then in a leaderboard callback marks it inactive and inserts the new record.
 * expireCurrentEventAndAwardGifts runs the refunds and then postEventActions, whose callable
 * inserts tier rewards and marks the event inactive. Progress is kept in the record's
 * refunded-items status, so repeated expiry calls resume instead of repeating work. The singleton
 * shares a cached record, the player's leaderboard percentage and the bubble fish ids across these
 * paths.
 */
package com.zaldano.dreamfishseasons.event.handler;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.EventHandlerFactory;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.event.NewEventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventHandler;
import com.zaldano.dreamfishseasons.leaderboard.LeaderBoardDataDelegate;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance. Its fields carry state between calls that
 * happen at different times, such as the percentage read in the leaderboard callback and the
 * cached record used inside the update callback.
 */
public class PostEventGiftingManager {

	/**
	 * Created on the first call to getInstance and kept for the rest of the process.
	 */
	private static PostEventGiftingManager postEventGiftingManager = null;
	/**
	 * Read through getExpiredEventVersion and set to 0 by resetExpiredEventVersion.
	 */
	private int expiredEventVersion;
	private int expiredEventUniqueId;
	private boolean shouldShowExpiryMessage = false;
	/**
	 * Three entries in the order store id, category id, item id. They are set when a version 5
	 * event record is created, or loaded lazily from the stored event-specific JSON by
	 * getBubbleFishZId.
	 */
	private int[] bubbleZFishIds = null;
	/**
	 * Stays -1 until setTutorialFishIndexInInventory is called.
	 */
	private int tutorialBubbleFishIndexInInventory=-1;
	/**
	 * The player's leaderboard percentage for the expired event. The gifting callable writes it
	 * before inserting tier rewards, and insertUpdatedTierRewardsToGlobalTable copies it onto
	 * every reward row it inserts.
	 */
	private String percentage=null;
	/**
	 * Cached copy of the stored active event. populateCurrentActiveEventOnClient reloads it from
	 * the store, and populateNewEventData replaces it with the newly inserted record.
	 */
	private ActiveEventDB currentActiveEventOnClient=null;
 	
	private PostEventGiftingManager() 
	{
	}

	public static PostEventGiftingManager getInstance() 
	{
		if (postEventGiftingManager == null) {
			postEventGiftingManager = new PostEventGiftingManager();
		}
		return postEventGiftingManager;
	}

	/**
	 * True when the server id is present and the client id is either absent or different. For
	 * example, "5lbB" against "5lbA" gives true, and a null server id always gives false.
	 */
	private boolean isServerSideEventNew(String serverSideEventId, String clientSideEventId)
	{
		return (serverSideEventId != null && ((clientSideEventId != null && !serverSideEventId.equals(clientSideEventId)) || (clientSideEventId == null)));
	}

	/**
	 * Joins the event version and leaderboard version with no separator, so version 5 with
	 * leaderboard "lbA" gives "5lbA". A null leaderboard version is appended as the text "null". A
	 * null event gives null.
	 */
	private String clientSideEventId(ActiveEventDB clientSideEvent) 
	{
		String clientSideEventId = null;
		if (clientSideEvent != null) {
			clientSideEventId = new StringBuilder(String.valueOf(clientSideEvent.getEventVersion())).append(clientSideEvent.getLeaderBoardVersion()).toString();
		}
		return clientSideEventId;
	}

	/**
	 * The expired event's leaderboard version serves as its leaderboard id. When that id is null,
	 * no leaderboard is built, the callable never runs and the status stays where the refund step
	 * left it.
	 */
	public void postEventActions(ActiveEventDB clientEvent) 
	{
		String leaderBoardIdOfExpiredEvent = getExpiredLeaderBoardId(clientEvent);
		LeaderBoardGiftingCallable objCallable = new LeaderBoardGiftingCallable();
		objCallable.setClientEvent(clientEvent);
		getTierOfExpiredEvent(leaderBoardIdOfExpiredEvent,objCallable);
	}

	/**
	 * Reconciles the stored event with the event the server reports. Both ids are built as version
	 * followed by leaderboard id, so they compare equal for the same event. The gift delay is
	 * stored multiplied by 60, so 5 becomes 300.
	 */
	public void updateCurrentEventData(final int serverActiveEventVersion,final String leaderBoardId,final String eventName,
											final long giftsDelayTime,final long eventEndTime,final short serverRewardTierVersion,
											final HashMap<String, Artifact> artifacts) 
	{
		// Reloads the record from the store, so the comparisons below use the persisted state
		// rather than a stale cache.
		populateCurrentActiveEventOnClient();
		// String.valueOf of an int is never null, so the server id is null exactly when
		// leaderBoardId is null.
		final String serverEventId = (String.valueOf(serverActiveEventVersion) != null && leaderBoardId != null) ? new StringBuilder(String.valueOf(String.valueOf(serverActiveEventVersion))).append(leaderBoardId).toString() : null;
		String clientEventId = clientSideEventId(currentActiveEventOnClient);
		
		if (currentActiveEventOnClient != null) {
			// With no leaderboard on the server, an unfinished stored event gets end time equal to
			// now minus its delay, so end plus delay equals now and the >= check in
			// expireCurrentEventAndAwardGifts already passes. For example, now 1000 and delay 300
			// give end 700, and 700 + 300 = 1000.
			if (leaderBoardId == null && currentActiveEventOnClient.getEndTime() > GameTimeUtil.getInstance().getCurrentTime()) {
				currentActiveEventOnClient.setEndTime(GameTimeUtil.getInstance().getCurrentTime() - currentActiveEventOnClient.getGiftsDelayTime());
			}
			// The same pull-back applies when the server reports a different event while the
			// stored one is still inside its gift window.
			if (serverEventId != null && !serverEventId.equals(clientEventId) && (currentActiveEventOnClient.getEndTime() + currentActiveEventOnClient.getGiftsDelayTime()) > GameTimeUtil.getInstance().getCurrentTime()) {
				currentActiveEventOnClient.setEndTime(GameTimeUtil.getInstance().getCurrentTime() - currentActiveEventOnClient.getGiftsDelayTime());
			}
			TapFishDataHelper.getInstance().updateActiveEvent(currentActiveEventOnClient);
		}
		if (serverEventId != null) {
			LeaderBoard leaderBoardMemoryModel = Gapi.getInstance().getLeaderBoard();
			if (UserManager.getInstance().userInformation != null) 
			{
				// Everything from here on runs in the callback passed to the leaderboard fetch,
				// and only when user information exists. The tier data read by
				// populateAllTierRewardsOfEvent comes from this in-memory leaderboard.
				leaderBoardMemoryModel.getLeaderboardInfoSynchronously(leaderBoardId, UserManager.getInstance().userInformation.name,new Callable<Void>() {
					public Void call() 
					{
						boolean eventExistsOnServer;
						try {
							String tempServerEventID = new StringBuilder(String.valueOf(String.valueOf(serverActiveEventVersion))).append(leaderBoardId).toString();
							// Reads the cached field at callback time, after the end-time update
							// above.
							String tempClientEventID = clientSideEventId(currentActiveEventOnClient);
							// A version of -1 or a null leaderboard id means the server has no
							// current event.
							eventExistsOnServer = (serverActiveEventVersion != -1 && leaderBoardId != null);

							// A new record is created only when no event is stored or the stored
							// id differs from the server's id.
							if (eventExistsOnServer&& ((tempClientEventID != null ? 1: 0) == 0 || isServerSideEventNew(tempServerEventID,tempClientEventID))) 
							{
								// The factory may return no handler for a version; in that case
								// only the activation hook is skipped.
								EventHandler event = EventHandlerFactory.getEventHandler(serverActiveEventVersion);
								if (event != null) {
									event.onActivation();
								}
								// The old event is reset and marked inactive before the new record
								// is inserted, so the two records do not both stay flagged active.
								if (currentActiveEventOnClient != null) {
									markClientEventInActive(currentActiveEventOnClient);
								}
								// Replaces currentActiveEventOnClient with the new record, so the
								// lines below update the new event.
								populateNewEventData(serverActiveEventVersion, leaderBoardId, artifacts,serverRewardTierVersion, eventName,giftsDelayTime, eventEndTime);
							}
							// Runs for both new and existing events, which refreshes tier rewards,
							// name, delay and end time from the server on every update.
							populateAllTierRewardsOfEvent(currentActiveEventOnClient,leaderBoardId,artifacts);
							currentActiveEventOnClient.setEventName(eventName);
							currentActiveEventOnClient.setGiftsDelayTime(giftsDelayTime*60);
							currentActiveEventOnClient.setEndTime(eventEndTime);
							TapFishDataHelper.getInstance().updateActiveEvent(currentActiveEventOnClient);
						} catch (Exception e) {
							// Failures are logged and not rethrown, so the fetch callback always
							// returns normally.
							GapiLog.e("PostEventGiftingManager", e);
						}
						return null;
					}
				});
			}
		}
	}

	/**
	 * The store chooses which events are pending from the server's version and leaderboard. Each
	 * event is expired only if its gift window has passed, and each one resumes from its own
	 * stored status.
	 */
	public void processEventGiftingAtGameLaunch(int serverActiveEventVersion, String serverLeaderBoardId) 
	{
		ArrayList<ActiveEventDB> perndingGiftEvents = TapFishDataHelper.getInstance().getPendingGiftEvents(serverActiveEventVersion,serverLeaderBoardId);
		if (perndingGiftEvents != null) 
		{
			for (ActiveEventDB currentEvent : perndingGiftEvents) 
			{
				String clientSideEventId = clientSideEventId(currentEvent);
				// The id is non-null for every non-null record, so this only guards against a null
				// event in the list.
				if ((clientSideEventId != null ? 1 : 0) != 0) {
					expireCurrentEventAndAwardGifts(clientSideEventId,currentEvent);
				}
			}
		}
	}
	
	/**
	 * Does nothing when no active event is stored.
	 */
	public void expireCurrentEvent()
	{
		ActiveEventDB clientSideEvent = TapFishDataHelper.getInstance().getActiveEventDB();
		String clientSideEventId = clientSideEventId(clientSideEvent);
		if (clientSideEvent != null) 
		{
			expireCurrentEventAndAwardGifts(clientSideEventId, clientSideEvent);
		}
	}
	

	/**
	 * Drives a resumable state stored in the event's refunded-items status: 1 started, 2 refunds
	 * done, 3 tier rewards inserted, 4 marked inactive with its tier rewards given. Each step runs
	 * only while the status is below its number, so calling this again after a failure resumes
	 * where it stopped. Nothing happens before end time plus gift delay, or once the status is 4.
	 * Returns true when the expiry steps ran.
	 */
	public boolean expireCurrentEventAndAwardGifts(String currentEventId,ActiveEventDB clientEvent) 
	{
		boolean eventExpired = false;
		long eventEndTime = clientEvent.getEndTime();
		long giftDelayTime = clientEvent.getGiftsDelayTime();
		// The window end counts as expired: end 1000 and delay 300 expire at 1300 exactly.
		if(GameTimeUtil.getInstance().getCurrentTime() >= eventEndTime + giftDelayTime ) 
		{
			// Status 4 means the earlier run finished, so the method returns false.
			if(clientEvent.getEventStatusOfRefundedItems() != 4)
			{
				try 
				{
					if(clientEvent.getEventStatusOfRefundedItems() <1)
					{
						clientEvent.setEventStatusOfRefundedItems(1);
					}
					EventHandler event = EventHandlerFactory.getEventHandler(clientEvent.getEventVersion());
					TFPreferencesManager.getDefaultSharedPreferences();
					
					// If there is no handler and the training event has not expired, the status
					// stays at 1 and the refund is attempted again on the next call.
					if(clientEvent.getEventStatusOfRefundedItems() <2)
					{
						if(event !=null)
						{
							event.refund(clientEvent,currentEventId);
							clientEvent.setEventStatusOfRefundedItems(2);
						}
						else
						{
							if(TFTrainingEventHandler.getInstance().isEventExpired())
							{
								refundTrainingEvent(clientEvent);
								clientEvent.setEventStatusOfRefundedItems(2);
							}
						}
					}
				} 
				catch (Exception e) 
				{
					GapiLog.e("PostEventGifting", e);
				} 
				finally
				{
					// Persists whatever status was reached, even when a refund step threw.
					TapFishDataHelper.getInstance().updateActiveEvent(clientEvent);
				}
				// Runs even when the refund step failed or was skipped. The callable checks its
				// own status thresholds, so tier gifting can proceed while refunds are left for a
				// later call.
				postEventActions(clientEvent);
				eventExpired = true;
			}
		}
		return eventExpired;
	}
	
	/**
	 * Turns each unclaimed reward into a global reward row. It then refreshes the expiry gift
	 * button, but only when the current activity's class is exactly TapFishActivity, since the
	 * comparison is by class name and subclasses do not match.
	 */
	private void refundTrainingEvent(ActiveEventDB clientSideEvent) 
	{
		refundUnClaimedRewards(clientSideEvent);
		if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())) 
		{
			((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
		}
	}

	/**
	 * Version 3 deletes training event data; every other version resets its factory handler, if
	 * one exists. Cleanup happens before the record is flagged. The method returns the store's
	 * result, or false for a null event or any exception.
	 */
	private boolean markClientEventInActive(ActiveEventDB clientEvent)
	{
		boolean status=false;
		try
		{
			if(clientEvent!=null)
			{
				if(clientEvent.getEventVersion()==3)
				{
					TapFishDataHelper.getInstance().deleteTrainingEventData();
				}
				else
				{
					EventHandler eveDelete=EventHandlerFactory.getEventHandler(clientEvent.getEventVersion());
		            if(eveDelete!=null)
		            {
		            	eveDelete.reset();
		            }
		        }
				// mark clientEvent InActive
				clientEvent.setIsActive(0);	
				status=TapFishDataHelper.getInstance().markEventInActive(clientEvent);
			}
		}
		catch( Exception e)
		{
			GapiLog.e("PostEventGiftingManager", e);
		}
		return status;
	}

	private void populateNewEventData(int serverActiveEventVersion, String leaderBoardId,
			HashMap<String, Artifact> artifacts, short rewardTierVersion,
			String eventName, long giftsDelayTime, long eventEndTime)
	{
		// Sets the maximum-points message flag again for the new event.
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("SHOW_MAXIMUM_POINT_MSG", true);
		ActiveEventDB activeEventDB = new ActiveEventDB();
		activeEventDB.setEventVersion(serverActiveEventVersion);
		activeEventDB.setEventStatusOfRefundedItems(0);
		populateAllTierRewardsOfEvent(activeEventDB,leaderBoardId,artifacts);
		populateCurrentTierOfLeaderBoard(activeEventDB);
		// Cleared, so a non-bubble event never carries ids left over from an earlier event.
		bubbleZFishIds = null;
		
		// For version 5, the ids come from the active event's free fish special item. For version
		// 4, the active event's clams are pushed into its event array.
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && serverActiveEventVersion == 5)
		{
			BubbleFishEvent bubbleEvent = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
			bubbleZFishIds	= bubbleEvent.getFreeFishSpecialItem();
		}
		else if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && serverActiveEventVersion == 4)
		{
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
			deepDiveEvent.pushAllClamsInEventArray();
		}
		
		activeEventDB.setRewardTierVersion(rewardTierVersion);
		activeEventDB.setEventName(eventName);
		activeEventDB.setGiftsDelayTime(giftsDelayTime*60);
		activeEventDB.setEndTime(eventEndTime);
		//store the BubbleFish Z id inside the event specific data
		if (bubbleZFishIds != null) 
		{
			JSONObject jsonObj = new JSONObject();
			JSONObject jsonInner=new JSONObject();
			try 
			{
				jsonInner.put("storeId", bubbleZFishIds[0]);
				jsonInner.put("catId", bubbleZFishIds[1]);
				jsonInner.put("itemId",bubbleZFishIds[2]);
				jsonObj.put("BubbleFishZId",jsonInner);
				activeEventDB.setEventSpecificData(jsonObj.toString());
			} 
			catch (JSONException e) 
			{
				GapiLog.e("PostEventGiftManager", e);
			}
		}
		// The cache points at the new record before the insert, so the callback in
		// updateCurrentEventData goes on to update this record.
		currentActiveEventOnClient=activeEventDB;	
		activeEventDB.setIsActive(1);
		TapFishDataHelper.getInstance().insertActiveEvent(activeEventDB);
	}
	
	/**
	 * Always allocates a fresh zeroed array. With no stored event, the ids stay 0. If a key is
	 * missing, the entries read before the failure keep their values and the rest stay 0.
	 */
	public void setBubbleFishZId()
	{
		ActiveEventDB clientSideEvent = TapFishDataHelper.getInstance().getActiveEventDB();
		JSONObject jsonObjectInner;
		bubbleZFishIds=new int[3];
		if (clientSideEvent != null) 
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(clientSideEvent.getEventSpecificData());
				jsonObjectInner = jsonObj.getJSONObject("BubbleFishZId");
				bubbleZFishIds[0] = jsonObjectInner.getInt("storeId");
				bubbleZFishIds[1] = jsonObjectInner.getInt("catId");
				bubbleZFishIds[2] = jsonObjectInner.getInt("itemId");
			} 
			catch (JSONException e) 
			{
				GapiLog.e("PostEventGiftManager", e);
			}
				
        }
	}
	
	/**
	 * Loads only while the array is null. After one load the array is reused, even when it holds
	 * zeros.
	 */
	public int[] getBubbleFishZId()
	{
		if(bubbleZFishIds==null)
		{
			setBubbleFishZId();
		}	
		return bubbleZFishIds;

	}
	
	
	/**
	 * Merges reward rows by reward type, summing their currency values. The first included row of
	 * each type supplies the store, category and item ids, sender and refunded name. One global
	 * row is inserted per type, in HashMap order. The result lists the primary key of every
	 * included row, which is empty for a null or empty table. A null filter includes all rows. For
	 * example, (COINS,10,pk1), (COINS,5,pk2) and (ITEM,0,pk3) insert COINS 15 and the ITEM row and
	 * return [1,2,3].
	 */
	public ArrayList<Integer> groupSameTypeOfRewardsIntoGlobalTable(EventGiftRewardsTable rewardTable,ArrayList<Integer> includeItemPrimaryKeys) 
	{	
		int currentValue;
		int primaryKey;
		HashMap<String, EventGiftRewardItem> storeGiftRewards = null;
		String key;
		ArrayList<Integer> deleteFishPrimaryKey=new ArrayList<Integer>();
		
		if (rewardTable != null && rewardTable.size() > 0) 
		{
			storeGiftRewards = new HashMap<String, EventGiftRewardItem>();
			for (int count = 0; count < rewardTable.size(); count++) 
			{
				String rewardType = rewardTable.get(count).getRewardType();
				if (storeGiftRewards.containsKey(rewardType)) 
				{
					primaryKey=rewardTable.get(count).getUnusedItemPrimaryKey();
					// Rows whose key is not in the filter are neither summed nor returned.
					if (includeItemPrimaryKeys == null || includeItemPrimaryKeys.contains(primaryKey)) 
					{
						deleteFishPrimaryKey.add(primaryKey);
						currentValue = storeGiftRewards.get(rewardType).getCurrencyValue();
						currentValue = currentValue + rewardTable.get(count).getCurrencyValue();
						storeGiftRewards.get(rewardType).setCurrencyValue(currentValue);
					}
				} 
				else 
				{
					primaryKey=rewardTable.get(count).getUnusedItemPrimaryKey();
					if (includeItemPrimaryKeys == null || includeItemPrimaryKeys.contains(primaryKey)) 
					{
					deleteFishPrimaryKey.add(primaryKey);
					EventGiftRewardItem singleItem = new EventGiftRewardItem();
					singleItem.setUnusedItemPrimaryKey(primaryKey);
					singleItem.setRewardType(rewardTable.get(count).getRewardType());
					singleItem.setCurrencyValue(rewardTable.get(count).getCurrencyValue());
					singleItem.setStoreId(rewardTable.get(count).getStoreId());
					singleItem.setCatId(rewardTable.get(count).getCatId());
					singleItem.setVirtualItemId(rewardTable.get(count).getVirtualItemId());
					singleItem.setSenderName(rewardTable.get(count).getEventName());
					singleItem.setRefundedItemName(rewardTable.get(count).getRefundedItemName());
					storeGiftRewards.put(rewardType, singleItem);
					}
				}
			}
		}
		if (storeGiftRewards != null) 
		{
			Iterator<String> keys = storeGiftRewards.keySet().iterator();
			while (keys.hasNext()) 
			{
				key = keys.next();
				if (storeGiftRewards.get(key) != null) 
				{
					TapFishDataHelper.getInstance().insertGlobalRewardItem(storeGiftRewards.get(key));
				}
			}
		}
		return deleteFishPrimaryKey;
	}

	/**
	 * Walks the tiers in array order and inserts the items of the tier whose id matches. With
	 * reward tier version 1 it also inserts the items of every tier listed after the match. The
	 * result reflects only the last insert, and is true when there is nothing to insert (no
	 * rewards stored, or no tier matches). A non-numeric value throws NumberFormatException,
	 * which is not caught here.
	 */
	private boolean insertUpdatedTierRewardsToGlobalTable(String lastUpdatedTierOfExpiredEvent,ActiveEventDB clientSideEvent) 
	{
		JSONObject tierRewardsJsonObject;
		JSONArray allTierRewards;
		JSONObject singleObject;
		boolean insertedSuccessfully=true;
		if (clientSideEvent != null && clientSideEvent.getEventRewards() != null)
		{
			try 
			{
				tierRewardsJsonObject = new JSONObject(clientSideEvent.getEventRewards());
				// The array is parsed again from its string form, so the field may be stored
				// either as an array or as a string holding one.
				allTierRewards = new JSONArray(tierRewardsJsonObject.get("tier_rewards").toString());
				boolean shouldInsertRewardsOfPrevTiers = false;
				short rewardTierVersion = clientSideEvent.getRewardTierVersion();

				for (int tierCount = 0; tierCount < allTierRewards.length(); tierCount++)
				{
					singleObject = (JSONObject) allTierRewards.get(tierCount);
					
					// Tier ids are compared ignoring case. With tiers [gold, silver, bronze], a
					// silver player, and reward tier version 1, silver and bronze are inserted;
					// with any other version, only silver is inserted.
					if ((singleObject.getString("tier_id").equalsIgnoreCase(lastUpdatedTierOfExpiredEvent)) || (shouldInsertRewardsOfPrevTiers && rewardTierVersion == 1)) 
					{
						shouldInsertRewardsOfPrevTiers = true;
						JSONArray rewardItems = new JSONArray(singleObject.get("tier_items").toString());
						if(rewardItems != null && rewardItems.length() > 0)
						{
							for(int rewardCount =0; rewardCount < rewardItems.length() ; rewardCount++)
							{
								EventGiftRewardItem oneRewardItem=new EventGiftRewardItem();
								JSONObject singleJsonrewardItem=(JSONObject)rewardItems.get(rewardCount);
								oneRewardItem.setUnusedItemPrimaryKey(-1);
								oneRewardItem.setRewardType(singleJsonrewardItem.getString("reward_type"));
								oneRewardItem.setCurrencyValue(Integer.parseInt(singleJsonrewardItem.getString("reward_value")));
								oneRewardItem.setStoreId(Integer.parseInt(singleJsonrewardItem.getString("store_id")));
								oneRewardItem.setCatId(Integer.parseInt(singleJsonrewardItem.getString("cat_id")));
								oneRewardItem.setVirtualItemId(Integer.parseInt(singleJsonrewardItem.getString("item_id")));
								oneRewardItem.setSenderName(clientSideEvent.getEventName());
								oneRewardItem.setRefundedItemName("");
								oneRewardItem.setPercentage(percentage);
								insertedSuccessfully= TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
							}
						}
						
					}
				}
			} 
			catch (JSONException e)
			{
				GapiLog.e("PostEventGifting", e);
				GapiLog.e(this.getClass().getName(), e);
				// A JSON failure returns false, so the callable keeps the status below 3.
				insertedSuccessfully=false;
			}
		}
		return insertedSuccessfully;
	}

	/**
	 * A null id yields no leaderboard, so the callable never runs. Without user information, the
	 * fetch uses an empty name. The leaderboard is handed to the callable before the fetch because
	 * call() reads the current user's details from it.
	 */
	private void getTierOfExpiredEvent(String leaderBoardId,LeaderBoardGiftingCallable successcallback) 
	{
		LeaderBoard leaderBoard = populateExpiredLeaderBoardData(leaderBoardId);
		
		if(leaderBoard !=null)
		{
			String name="";
			
			if(UserManager.getInstance().userInformation!=null)
			{
				name=UserManager.getInstance().userInformation.name;	
			}

			successcallback.setLeaderboad(leaderBoard);
			leaderBoard.getLeaderboardInfoSynchronously(leaderBoardId,name,successcallback);
		}
	}
	
	/**
	 * Builds a leaderboard object for any id, not just the current one. Settings come from the
	 * config's custom attributes. When they are absent, the leaderboard is off, the URL is null
	 * and the refresh time is 0. "isLeaderboardOn" is matched against "true" ignoring case. A
	 * non-numeric refresh time throws NumberFormatException, which is not caught here. A null id
	 * returns null.
	 */
	public LeaderBoard populateExpiredLeaderBoardData(String leaderBoardId)
	{

		String leaderBoardUrl = null;
		boolean isLeaderboardOn = false;
		long leaderboardRefreshTimeInSecs = 0;
		if(GapiConfig.getInstance()!=null && GapiConfig.getInstance().responseObject!=null && GapiConfig.getInstance().responseObject.getCustomAttributesMap()!=null){
			String isLeaderboardOnStr=GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("isLeaderboardOn");
			if(isLeaderboardOnStr != null && isLeaderboardOnStr.equalsIgnoreCase("true"))
			isLeaderboardOn=true;
			leaderBoardUrl=GapiConfig.getInstance().responseObject.getLeaderBoardServer();
			String postDelayInSecs=GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("leaderboardRefreshTimeInSec");
			if(postDelayInSecs != null){
				leaderboardRefreshTimeInSecs=Long.parseLong(postDelayInSecs);
			}
		}
		return leaderBoardId != null ? new LeaderBoard(leaderBoardId, leaderBoardUrl, isLeaderboardOn, leaderboardRefreshTimeInSecs, new LeaderBoardDataDelegate()) : null;
		
	}
	
	public String getPercentageOfUserInExpiredEvent()
	{
		return percentage;
	}

	private String getExpiredLeaderBoardId(ActiveEventDB clientEvent) 
	{
		return clientEvent != null ? clientEvent.getLeaderBoardVersion() : null;
	}

	/**
	 * Copies the in-memory leaderboard's id into the record's leaderboard version. The field stays
	 * unset when there is no leaderboard or no id.
	 */
	private void populateCurrentTierOfLeaderBoard(ActiveEventDB activeEventDB) 
	{
		LeaderBoard leaderBoardMemoryModel = Gapi.getInstance().getLeaderBoard();
		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel.getLeaderBoardId() != null) 
		{
			activeEventDB.setLeaderBoardVersion(leaderBoardMemoryModel.getLeaderBoardId());
		}
	}

	public void resetExpiredEventVersion() 
	{
		expiredEventVersion = 0;
	}

	public int getExpiredEventVersion() 
	{
		return expiredEventVersion;
	}
	public int getExpiredEventUniqueId() 
	{
		return expiredEventUniqueId;
	}
	
	
	public int getTutorialFishIndexInInventory()
	{
		return tutorialBubbleFishIndexInInventory;
	}
	
	public void setTutorialFishIndexInInventory(int index)
	{
		tutorialBubbleFishIndexInInventory=index;
	}
	
	public boolean shouldShowExpiryMessageonStart()
	{
		return shouldShowExpiryMessage;
	}
	
	/**
	 * Looks up the state by the unique id first, then falls back to the state stored under the
	 * event version. The version is the first decimal digit of the unique id, so 51234 gives 5,
	 * and an id that does not start with a digit throws NumberFormatException. The method scans
	 * state table slots 0 to 14 and stops at the first table whose name matches, ignoring case.
	 */
	public EventStateTable retrieveEventSpecificTable(int uniqueEventId, String tableName,IEventStateDatabaseHandler databaseHandler)
	{
		EventStateTable<?> eventStateTable = null;
		boolean found = false;
		
		if(databaseHandler !=null)
		{
			NewEventState newEventState = databaseHandler.fetchEventState(uniqueEventId);
			int eventVersion = Integer.parseInt(String.valueOf(uniqueEventId).substring(0, 1));
			
			if (newEventState == null) 
			{
				newEventState = databaseHandler.fetchEventState(eventVersion);
			} 
			
			if(newEventState !=null)
			{
				int tableCount =0;
				
				while(tableCount < 15 && !found)
				{
					try 
					{
						eventStateTable = getEventStateTable(newEventState.getStateTableString(tableCount), eventVersion);
						if(eventStateTable !=null && eventStateTable.getTableName().equalsIgnoreCase(tableName))
						{
							found =true;
						}
					} 
					catch (JSONException e) 
					{
						// A malformed slot ends the scan, so the method returns null.
						GapiLog.e("retrieveEventSpecificTable(PostEventGiftingManager)", e);
						GapiLog.e(this.getClass().getName(), e);
						break;	
					}
					tableCount++;
				}
			}
		}
		// eventStateTable may still hold the last non-matching table, which is why the found flag
		// decides the result.
		return found ? eventStateTable : null;	
	}
	
	/**
	 * A null or "{}" string gives null. Versions 4, 5 and 7 get their handlers' expiry tables, and
	 * any other version gets null. Each element of "tableData" becomes a tuple through the table's
	 * createTuple. A missing "tableName" or "tableData" throws JSONException to the caller.
	 */
	@SuppressWarnings("unchecked")
	private EventStateTable<?> getEventStateTable(String stateDataStr,int version) throws JSONException
	{
		EventStateTable eventsTable = null;
		if((stateDataStr != null) && (!stateDataStr.equalsIgnoreCase("{}")))
		{
		JSONObject jsonStateTable = new JSONObject(stateDataStr);
		if(version == 4)
		{
			eventsTable = DeepDiveEventHandler.createEventExpiryTable(jsonStateTable.getString("tableName"));
		}
		else if(version == 5)
		{
			eventsTable = BubbleFishEventHandler.createEventExpiryTable(jsonStateTable.getString("tableName"));
		}
		else if(version == 7)
		{
			eventsTable = FolkloreEventHandler.createEventExpiryTable(jsonStateTable.getString("tableName"));
		}
		if(eventsTable != null)
		{
			JSONArray jsonTuples = jsonStateTable.getJSONArray("tableData");
			for(int i=0; i<jsonTuples.length() ;i++)
			{
				JSONObject jsonTuple = jsonTuples.getJSONObject(i);
				eventsTable.add(eventsTable.createTuple(jsonTuple));
			}
		}
	}
		return eventsTable;
	}
		
	/**
	 * Builds
	 * {"tier_rewards":[{"tier_id":"..","tier_items":[{"reward_type","reward_value","store_id","cat_id","item_id"}]}]}
	 * with every value quoted as a string, which is the shape
	 * insertUpdatedTierRewardsToGlobalTable reads with getString and parseInt. The record is left
	 * untouched unless the leaderboard has tiers, artifacts are given, and the leaderboard has had
	 * a first successful response.
	 */
	private void populateAllTierRewardsOfEvent(ActiveEventDB activeEventDB,String leaderBoardId,HashMap<String, Artifact> artifacts) 
	{
		String artifactId;
		Artifact artifactObject =null;
		LeaderBoard leaderBoardMemoryModel = Gapi.getInstance().getLeaderBoard();
		int rewardPrice=-1;
		int storeId=-1;
		int catId=-1;
		int itemId=-1;
		
		if (leaderBoardMemoryModel != null && leaderBoardMemoryModel != null && leaderBoardMemoryModel.getTiers() != null && artifacts !=null && leaderBoardMemoryModel.isFirstTimeSuccessfulResponse()) 
		{
			StringBuilder builder=new StringBuilder();
			builder.append("{");
			builder.append("\"tier_rewards\":");
			builder.append("[");
			for (int tierCounter = 0; tierCounter < leaderBoardMemoryModel.getTiers().size(); tierCounter++) 
			{
				LeaderBoardTierModel singleTier = (LeaderBoardTierModel) leaderBoardMemoryModel.getTiers().get(tierCounter);
				builder.append("{");
				builder.append("\"tier_id\":\"");
				builder.append(singleTier.getTierId());
				builder.append("\"");
				builder.append(",");
				builder.append("\"tier_items\":");
				builder.append("[");
				for (int rewardCount = 0; rewardCount < singleTier.getTierRewardsArtifacts().size(); rewardCount++) 
				{
					artifactId = (String) singleTier.getTierRewardsArtifacts().get(rewardCount);
					rewardPrice=-1;
					storeId=-1;
					catId=-1;
					itemId=-1;
					if(artifactId!=null)
					{
					artifactObject =artifacts.get(artifactId);
					}
					// Artifacts that are unknown or have no type add no entry.
					if((artifactObject!=null)&&(artifactObject.getType()!= null))
					{
						// Item artifacts supply store, category and item ids with reward value -1.
						// Other types supply their value as a number with ids -1, so a value of 50
						// gives "reward_value":"50","store_id":"-1".
						if (artifactObject.getType().equals(Artifact.Types.ITEM)) 
						{
							StoreVirtualItem virtualItem = (StoreVirtualItem) artifactObject.getValue();
							if (virtualItem != null) 
							{
								storeId = virtualItem.getStoreVisibleId();
								catId = virtualItem.getCategorVisibleId();
								itemId = virtualItem.getVirtualItemId();
							}
						}else
						{
							// A non-numeric value throws NumberFormatException, which here
							// surfaces to the caller's handler.
							rewardPrice=Integer.parseInt(artifactObject.getValue().toString());
						}
						builder.append("{");
						builder.append("\"reward_type\":\"");
						builder.append(artifactObject.getType());	
						builder.append("\"");
						builder.append(",");
						builder.append("\"reward_value\":\"");
						builder.append(rewardPrice);
						builder.append("\"");
						builder.append(",");
						builder.append("\"store_id\":\"");
						builder.append(storeId);
						builder.append("\"");
						builder.append(",");
						builder.append("\"cat_id\":\"");
						builder.append(catId);
						builder.append("\"");
						builder.append(",");
						builder.append("\"item_id\":\"");
						builder.append(itemId);
						builder.append("\"");
						builder.append("}");
						if (rewardCount < singleTier.getTierRewardsArtifacts().size() - 1){
						builder.append(",");
						}
					}
				}
				builder.append("]");
				builder.append("}");
				if (tierCounter < leaderBoardMemoryModel.getTiers().size() - 1){
				builder.append(",");
				}
			}
			builder.append("]");
			builder.append("}");
			activeEventDB.setEventRewards(builder.toString());
		}
	}

	/**
	 * Store items are removed by the item itself; string values are removed together with the
	 * type's value string. For any other value type, nothing is removed, but the record is still
	 * written back.
	 */
	public void removeClaimedRewardFromActiveEvent(Collectible rewardCollectible)
	{
		//points and sonar are not stored in unclaimed rewards list
		Artifact.Types rewardType = rewardCollectible.getType(); 
		if (rewardType != Artifact.Types.POINTS && rewardType != Artifact.Types.SONAR)
		{
			ActiveEventDB activeEventDb = TapFishDataHelper.getInstance().getActiveEventDB();
			if (activeEventDb != null) 
			{
				String type;
				if (rewardCollectible.getValue() instanceof StoreVirtualItem)
				{
					StoreVirtualItem item = (StoreVirtualItem)rewardCollectible.getValue();
					activeEventDb.removeUnclaimedReward(item);
				}
				else if (rewardCollectible.getValue() instanceof String)
				{
					String item = (String)rewardCollectible.getValue();
					type =rewardCollectible.getType().value; 
					activeEventDb.removeUnclaimedReward(item,type);
				}
				TapFishDataHelper.getInstance().updateActiveEvent(activeEventDb);	
			}
		}
	}
	
	/**
	 * Mirrors removeClaimedRewardFromActiveEvent: points and sonar are skipped, and the record is
	 * written back after any change.
	 */
	public void addUnclaimedRewardToActiveEvent(Artifact rewardCollectible)
	{
		//points and sonar are not stored in unclaimed rewards list
		Artifact.Types rewardType = rewardCollectible.getType(); 
		if (rewardType != Artifact.Types.POINTS && rewardType != Artifact.Types.SONAR)
		{
			ActiveEventDB activeEventDb = TapFishDataHelper.getInstance().getActiveEventDB();
			if (activeEventDb != null) 
			{
				String type;
				if (rewardCollectible.getValue() instanceof StoreVirtualItem)
				{
					StoreVirtualItem item = (StoreVirtualItem)rewardCollectible.getValue();
					activeEventDb.addUnclaimedReward(item);
				}
				else if (rewardCollectible.getValue() instanceof String)
				{
					String item = (String)rewardCollectible.getValue();
					type =rewardType.value;
					activeEventDb.addUnclaimedReward(item,type);
				}
				TapFishDataHelper.getInstance().updateActiveEvent(activeEventDb);
			}
		}
	}
	
	/**
	 * Adds without the points and sonar filter. It does nothing when no active event is stored.
	 */
	public void addUnclaimedRewardToActiveEvent(String item,String type)
	{
		ActiveEventDB activeEventDb = TapFishDataHelper.getInstance().getActiveEventDB();
		if (activeEventDb != null) 
		{		
		   activeEventDb.addUnclaimedReward(item,type);	
		   TapFishDataHelper.getInstance().updateActiveEvent(activeEventDb);
		}
	}
	
	/**
	 * Empties the stored event's unclaimed list and writes the record back. It does nothing when
	 * no event is stored.
	 */
	public void clearUnclaimedReward()
	{
		ActiveEventDB activeEventDb = TapFishDataHelper.getInstance().getActiveEventDB();
		if(activeEventDb != null)
		{
			activeEventDb.clearUnclaimedReward();
			TapFishDataHelper.getInstance().updateActiveEvent(activeEventDb);
		}
	}
	
	public void removeUnclaimedRewardToActiveEvent(String item, String type)
	{
		ActiveEventDB activeEventDb = TapFishDataHelper.getInstance().getActiveEventDB();
		if (activeEventDb != null)
		{		
		   activeEventDb.removeUnclaimedReward(item, type);	
		   TapFishDataHelper.getInstance().updateActiveEvent(activeEventDb);
		}
	}
	
	/**
	 * Each entry is split on "_". An entry containing "item" anywhere is read as
	 * store_cat_item_type, and any other entry as value_type. So "3_12_45_item" gives store 3,
	 * category 12, item 45 and type "ITEM", and "200_coins" gives value 200 and type "COINS". Each
	 * entry becomes a global reward row labelled "Refunded Collection". An entry with too few
	 * tokens throws NoSuchElementException, which is not caught here.
	 */
	public void refundUnClaimedRewards(ActiveEventDB clientSideEvent)
	{
		ArrayList<String> eventUnclaimedRewards =clientSideEvent.getEventUnclaimedRewards();
		if (eventUnclaimedRewards != null && eventUnclaimedRewards.size() > 0) 
		{
			EventGiftRewardItem rewardItem = null;
			String viStr =null;
			String storeId ="-1";
			String catId ="-1";
			String vId ="-1";
			String type =null;
			String currencyValue ="-1";
			
			for (Iterator<String> iterator = eventUnclaimedRewards.iterator(); iterator.hasNext();) 
			{
				viStr = iterator.next();
				// Reset for each entry, so currency entries keep ids of "-1" and item entries keep
				// a value of "-1".
				storeId ="-1";
				catId ="-1";
				vId ="-1";
				currencyValue ="-1";
				StringTokenizer tokens = new StringTokenizer(viStr,"_");
				if (viStr.contains("item"))
				{
					storeId =tokens.nextToken();
					catId =tokens.nextToken();
					vId =tokens.nextToken();
					type =tokens.nextToken();
				} 
				else 
				{
					currencyValue =tokens.nextToken();
					type =tokens.nextToken();
				}
				rewardItem = new EventGiftRewardItem();
				rewardItem.setUnusedItemPrimaryKey(-1);
				rewardItem.setRewardType(type.toUpperCase());
				rewardItem.setCurrencyValue(TapFishUtil.parseInt(currencyValue));
				rewardItem.setStoreId(TapFishUtil.parseInt(storeId));
				rewardItem.setCatId(TapFishUtil.parseInt(catId));
				rewardItem.setVirtualItemId(TapFishUtil.parseInt(vId));
				rewardItem.setSenderName(clientSideEvent.getEventName());
				rewardItem.setRefundedItemName("");
				rewardItem.setPercentage("Refunded Collection");
				TapFishDataHelper.getInstance().insertGlobalRewardItem(rewardItem);
			}
		}
	}	
	
	/**
	 * Must run before the cached record is read; updateCurrentEventData calls it first.
	 */
	public void populateCurrentActiveEventOnClient()
	{
		currentActiveEventOnClient = TapFishDataHelper.getInstance().getActiveEventDB();
	}

	public ActiveEventDB getCurrentActiveEventOnClient()
	{
		return currentActiveEventOnClient;
	}
	
	/**
	 * OK hides the current dialog; the other callbacks do nothing.
	 */
	DialogNotificationListener giftingDialogListener = new DialogNotificationListener() 
	{

		@Override
		public void onOk() 
		{
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onCancel() {
		}
		
		@Override
		public void onDismiss() {
		}
		
		@Override
		public void onClose() {
		}
    };
	
	
	/**
	 * Carries the expired event and its leaderboard into the fetch callback. Both are set before
	 * the fetch starts.
	 */
	private class LeaderBoardGiftingCallable implements Callable<Void>
	{

		LeaderBoard leaderBoard;
		ActiveEventDB clientEvent;
		
		public LeaderBoardGiftingCallable()
		{
			leaderBoard =null;
			clientEvent=null;
		}
		
		public void setClientEvent(ActiveEventDB _clientEvent) {
			clientEvent = _clientEvent;
		}

		public void setLeaderboad(LeaderBoard _leaderboard) {
			leaderBoard = _leaderboard;
		}

		/**
		 * Advances the status to 3 only when tier rewards were inserted, and to 4 only when the
		 * event was marked inactive after that, or when the player has no tier. The event is marked
		 * inactive even when the insert failed; the finally block persists whatever was reached, so
		 * an event left below 4 is retried by a later expiry call (once inactive, the one at launch).
		 */
		public Void call() 
		{
			// Works on a local copy of the status and writes it back only in the finally block.
			int refund_gifting_status =clientEvent.getEventStatusOfRefundedItems();
			boolean rewardInsertionStatus = false;
			try 
			{
				// A null tier means the player has no tier, so there is nothing to insert. Missing
				// user details throw, and the status is saved unchanged.
				String lastUpdatedTierOfExpiredEvent = leaderBoard.getCurrentUserDetails().getTier();
				// Assigned before the insert because insertUpdatedTierRewardsToGlobalTable reads
				// it from the field.
				percentage = leaderBoard.getCurrentUserDetails().getPercentage();
				
				// Skipped once status 3 was reached, so rewards are not inserted twice on a retry.
				if (lastUpdatedTierOfExpiredEvent != null && refund_gifting_status <3) 
				{
					rewardInsertionStatus = insertUpdatedTierRewardsToGlobalTable(lastUpdatedTierOfExpiredEvent,clientEvent);
					if (rewardInsertionStatus) {
						refund_gifting_status =3;
					}else
					{
						GapiLog.e("PostEventGiftingManager","Unable to insert updated tier rewards");
					}
				}
				
				if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())) 
				{
					((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
				}
				
				TFPreferencesManager.getDefaultSharedPreferences().putBoolean("SHOW_MAXIMUM_POINT_MSG", true);
				boolean inActiveMarkedStatus =false;
				if (clientEvent != null && refund_gifting_status < 4) 
				{
					inActiveMarkedStatus= markClientEventInActive(clientEvent);
					// Without a tier, status 4 needs only the inactive mark. With a tier, it also
					// needs the inserts to have reached status 3.
					if(inActiveMarkedStatus && (refund_gifting_status == 3 || lastUpdatedTierOfExpiredEvent == null))
					{
						refund_gifting_status = 4;
					}
				}
			} 
			catch (Exception e) 
			{
				GapiLog.e("PostEventGiftingManager", e);
			} 
			finally 
			{
				// Persists the reached status, even after an exception, for the next expiry call.
				clientEvent.setEventStatusOfRefundedItems(refund_gifting_status);
				TapFishDataHelper.getInstance().updateActiveEvent(clientEvent);
			}
			return null;
		}
	}
	
	
}
