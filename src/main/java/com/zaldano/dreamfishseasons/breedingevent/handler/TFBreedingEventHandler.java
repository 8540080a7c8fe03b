/*
 * Runs a time-limited breeding event for the game. It reads the active event definition from the
 * store configuration into currentEventItem, and keeps per-event trap timers and per-offspring
 * breeding progress as database-backed models cached in two maps. It also opens the event's
 * screens, dialogs and resource downloads. The class is a singleton and its state is shared. Most
 * methods do nothing, or return a default, until initializeEventData has set currentEventItem.
 * Methods that add new rows put them into eventModels and rewardModels, so populateModelsFromDB
 * must fill those maps first. In normal play, showBreedingEventParentsView creates the event row
 * on first open and chooses between the tutorial and the rewards screen. Breeding then feeds
 * incrementCountForOffspringWithStoreId, and claims go through setRewardClaimedWithModel, which
 * also checks whether the whole event is complete.
 */
package com.zaldano.dreamfishseasons.breedingevent.handler;

import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventCatchFishUI;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventRewardsUI;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventTutorialScreen;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TFBreedingEventHandler {

	/**
	 * Log tag passed to GapiLog.e by the two store-reading methods and by populate-independent
	 * error paths.
	 */
	static final String TAG = "TFBreedingEventHandler";
	
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only instance.
	 */
	private static TFBreedingEventHandler instance = null;
 
    /**
     * Event progress rows keyed by the event id as a decimal string. createEventWithVItem builds
     * that key from the parsed int, and getEventModelFromVItem reads it back with the raw object
     * id, so the object id must already be in plain decimal form for the two to meet.
     */
    HashMap<String, TFBreedingEventModel> eventModels;
    /**
     * Reward progress rows keyed by their database row id, not by offspring id. Finding the row
     * for an offspring therefore means scanning every value, as getRewardModelWithStoreId does.
     */
    HashMap<String, TFBreedingEventRewardModel> rewardModels;
    
    /**
     * Upper bounds, inclusive, for the LOW and MEDIUM bands in getStringWithProbability; anything
     * above the second bound is HIGH.
     */
    final static int TF_BREEDING_EVENT_PROB_WINDOW_ONE = 25;
    final static int TF_BREEDING_EVENT_PROB_WINDOW_TWO = 75;

    /**
     * Mirrors the header store model's active flag. Both initializeEvent and isAnyEventAvailable
     * overwrite it, and an exception inside initializeEvent forces it to false.
     */
    boolean isEventEnable;
    
    /**
     * Set when an active store item exists but TFBreedingEventStoreItem.getEventStoreItem cannot
     * build an event from it. Nothing in this class sets it back to false.
     */
    private boolean isEventDataCorrupt = false;
    
    private TFBreedingEventHandler() {
    }
    
    public boolean isEventDataCorrupt() {
        return isEventDataCorrupt;
    }
    
    public static boolean TF_BREEDING_EVENT_IN_PROCESS = false;
	//Active event store item
	private TFBreedingEventStoreItem currentEventItem;
    
	public TFBreedingEventStoreItem getCurrentEventItem() {
		return currentEventItem;
	}
    
	
	 /**
	  * Synchronized so that two threads racing on the first call cannot each construct an
	  * instance.
	  */
	 public static synchronized TFBreedingEventHandler getInstance() {
	        if(instance == null){
	            instance = new TFBreedingEventHandler();
	        }
	        return instance;
	    }
	 
	 
	 /**
	  * Entry point that fills currentEventItem. Any exception, for example a missing store model
	  * list, is logged and swallowed, which leaves the handler with whatever event it had before.
	  */
	 public void initializeEventData() {

		 try {
				// The event header lives under the store key "16". A null result is passed on
				// unchanged, and initializeEvent then skips the active check.
				StoreModel eventHeaderStoreModel = GapiConfig.getInstance().storeModelList.get("16");
				
				initializeEvent(eventHeaderStoreModel);
				 
			} catch (Exception e) {
				GapiLog.e(TAG, e);
			}
	 }
	 
	 
	 private void initializeEvent(StoreModel eventHeaderStoreModel){
		 
		 try {
			 
				StoreVirtualItem eventItem = null;
				
				// A null header leaves isEventEnable at its previous value instead of clearing it.
				if(eventHeaderStoreModel != null){
					isEventEnable = eventHeaderStoreModel.isActive();
				}
				
				if(isEventEnable){
					if ((eventHeaderStoreModel.categoryList != null) ) {
						 
						 // Only category "1" is searched. If that category is absent, the next
						 // line throws, and the catch below disables the event.
						 StoreCategoryModel category = eventHeaderStoreModel.categoryList.get("1");
						 if(category.items != null) {
							 Set<String> itemsList = category.items.keySet();
							 // The first active item in the map's iteration order wins, and the
							 // loop stops there. With several active items, which one becomes
							 // current depends on that order.
							 for(String eventId : itemsList) {
								 
								 eventItem = (StoreVirtualItem) category.items.get(eventId);
								 
								 if(eventItem.isActive()) {
									 // A null conversion result still stops the search, so no
									 // later active item is tried; the handler is left with no
									 // current event and the corrupt flag raised.
									 currentEventItem = TFBreedingEventStoreItem.getEventStoreItem(eventItem);
									 if(currentEventItem == null) {
									     isEventDataCorrupt = true;
									 }
									 break;
								 }
							 }
						 } 
				    } 
				} 
	            

			} catch (Exception e) {
				// Any failure while reading the configuration turns the event off.
				// currentEventItem is not cleared here, so it keeps any value set earlier.
				isEventEnable = false;
				GapiLog.e(TAG, e);
			}
	 }	

	 
	 
    /**
     * Performs the same header and category walk as initializeEvent, but only reports whether some
     * item is active. It does not build or change currentEventItem, though it does refresh
     * isEventEnable as a side effect.
     */
    public boolean isAnyEventAvailable(){
    	
    	boolean isEventAvailable = false;

        try {
			StoreVirtualItem eventItem = null;
			
			StoreModel eventHeaderStoreModel = GapiConfig.getInstance().storeModelList.get("16");
				
			// Without a header model the method returns false and leaves isEventEnable untouched.
			if(eventHeaderStoreModel == null){
				return isEventAvailable;
			}
				
			isEventEnable = eventHeaderStoreModel.isActive();
			if(isEventEnable){
				 if ((eventHeaderStoreModel.categoryList != null) ) {
					 
					 StoreCategoryModel category = eventHeaderStoreModel.categoryList.get("1");
					 if(category.items != null) {
						 Set<String> itemsList = category.items.keySet();
						 for(String eventId : itemsList) {
							 
							 eventItem = (StoreVirtualItem) category.items.get(eventId);
							 
							 if(eventItem.isActive()) {
								 isEventAvailable = true;
								 break;
							 }
						 }
					 } 
			    } 
			} 
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
    	
    	return isEventAvailable;
    }
    
    
    /**
     * Replaces both caches with fresh copies from the database. This must run before
     * createEventWithVItem or createRewardModelWithStoreId, because both put into these maps.
     */
    public void populateModelsFromDB() {
        
     eventModels = TapFishDataHelper.getInstance().db_getDataFromBreedingEventTable();
     rewardModels = TapFishDataHelper.getInstance().db_getDataFromBreedingEventRewardTable(); 
        
    }
     
    
    /**
     * Creates the progress row for the current event: the id is parsed from its object id, it is
     * marked not completed, and every timed trap starts out free. It does not look for an existing
     * row first; showBreedingEventParentsView calls it only when getEventModelFromVItem returned
     * null.
     */
    public void createEventWithVItem(TFBreedingEventStoreItem vItem) {

        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = new TFBreedingEventModel();
            
            eventModel.eventId = TapFishUtil.parseInt(currentEventItem.getObjectId());   
            
            eventModel.version = currentEventItem.getEventVersion();
            eventModel.isCompleted = false;
            
            // Trap times are seeded so that each timed trap can be used at once; the arithmetic is
            // shown in getFreeTrapsDictionaryWithVItem.
            eventModel.trapsInfo = getFreeTrapsDictionaryWithVItem(null);
            
            
            // The trap map is turned into its JSON form before the insert, so the stored row
            // carries the trap times.
            eventModel.updateTrapsInfoJsonFromHashMap();
            
            int key = TapFishDataHelper.getInstance().db_insertDBModel(eventModel);
            
            // A non-positive key is treated as a failed insert. In that case the event is not
            // cached and no reward rows are seeded, so the next open tries again.
            if(key > 0) {
                eventModels.put(eventModel.eventId + "", eventModel);
                
                //Create reward models for all reward items in the event item
                createRewardItemModelsWithDictionary(null);
            }
            
        }
        
        
    }
    
    
    /**
     * Inserts one reward row, with count 0, for the offspring_id of every entry in the event's
     * reward items. It never checks for existing rows, so each call adds a fresh set.
     */
    public void createRewardItemModelsWithDictionary(TFBreedingEventStoreItem vItem) {
        
        if(currentEventItem != null) {
            
            Set<?> keyList = currentEventItem.getRewardItems().keySet();
            
            Iterator it = keyList.iterator();
            while (it.hasNext()) {
            
                String key = (String) it.next();
                
                HashMap<String, Object> offspringDic = (HashMap) currentEventItem.getRewardItems().get(key);
                
                String offspringId = (String) offspringDic.get("offspring_id");
                createRewardModelWithStoreId(offspringId, null);
                
            }
            
        }
        
    }

    
    /**
     * Returns null when there is no current event or when the id is not one of the event's
     * offspring. Otherwise it returns a new unclaimed row with count 0. The row is cached under
     * its database id only if the insert gave a positive id, but it is returned either way.
     */
    public TFBreedingEventRewardModel createRewardModelWithStoreId(String aStoreId, TFBreedingEventStoreItem vItem) {
        
        TFBreedingEventRewardModel rewardModel = null;
        
        if(currentEventItem != null) {
            
            if(currentEventItem.isValidOffspringWithId(aStoreId)) {
                
                rewardModel = new TFBreedingEventRewardModel();
                rewardModel.eventId = TapFishUtil.parseInt(currentEventItem.getObjectId());
                rewardModel.offspringId = aStoreId;
                rewardModel.offspringCount = 0;
                rewardModel.isClaimed = false;
                
                rewardModel.dbId = TapFishDataHelper.getInstance().db_insertDBModel(rewardModel);
                if(rewardModel.dbId > 0) {
                    rewardModels.put("" + rewardModel.dbId, rewardModel);
                }
                
            }
            
        }
        
        return rewardModel;
      
    }
    
    
    
    /**
     * Builds the initial trap-time map, one entry per trap whose freeAfterTime is positive; traps
     * with no cooldown get no entry. It returns null when there is no current event.
     */
    public HashMap<String, String> getFreeTrapsDictionaryWithVItem(TFBreedingEventStoreItem vItem) {
        
        HashMap<String, String> trapsDic = null;
        
        if(currentEventItem != null) {
            
            trapsDic = new HashMap<String, String>();
            long currentTime = GameTimeUtil.getInstance().getCurrentTime();
            
            Set<?> keyList = currentEventItem.getTrapItems().keySet();
            
            Iterator it = keyList.iterator();
            while (it.hasNext()) {
            
                String key = (String) it.next();
                TFBreedingEventTrapItem trapItem = currentEventItem.getTrapItems().get(key);
                
                
                if(trapItem.freeAfterTime > 0) {
                    
                    // The stored value is "now minus cooldown". For example, with now at 50000 and
                    // freeAfterTime at 1800, "48200" is stored. getTimeRemainingForTrapItem then
                    // gives 48200 + 1800 - 50000 = 0, so the trap starts free.
                    trapsDic.put(trapItem.trapId, "" + (currentTime - trapItem.freeAfterTime)); 
                    
                }
                
            }
            
            
            
        }
        
        return trapsDic;
        
    }

    
    /**
     * Returns null when there is no current event, when the cache has not been loaded, or when no
     * row was created for this event's id.
     */
    public TFBreedingEventModel getEventModelFromVItem(TFBreedingEventStoreItem vItem) {
        
        TFBreedingEventModel model = null;
        
        if(currentEventItem != null && eventModels != null) {
            
            model = eventModels.get(currentEventItem.getObjectId());
            
        }
        
        return model;
        
    }
    
    
    /**
     * Scans every cached reward row for one whose offspring id matches and whose event id equals
     * the current event's parsed object id. The first match in map order is returned, or null if
     * there is none.
     */
    public TFBreedingEventRewardModel getRewardModelWithStoreId(String aStoreId, String aEventId) {
    
        TFBreedingEventRewardModel model = null;
        
        if(currentEventItem != null) {
            
            if(rewardModels != null) {
                    
                Set<?> keyList = rewardModels.keySet();
                
                Iterator it = keyList.iterator();
                while (it.hasNext()) {
                
                    String key = (String) it.next();
                    model = rewardModels.get(key);
                                            
                    if(model.offspringId.equals(aStoreId) &&
                       model.eventId == TapFishUtil.parseInt(currentEventItem.getObjectId()))
                    {
                        break;
                    }
                    
                    // Cleared after each miss so that running off the end of the loop returns null
                    // rather than the last row inspected.
                    model = null;
                    
                }
                
            }
            
        }
        
        return model;
        
    }
    
    
    
    /**
     * Delegates to the database check with the fish's store, category and item visible ids, each
     * turned into a string. It returns false when there is no current event or the fish is null.
     */
    public boolean isFishPresentInAllTanks(StoreVirtualItem fishItem) {
        
        boolean bFound = false;
        
        if(currentEventItem != null && fishItem != null) {
            
            bFound = TapFishDataHelper.getInstance().fishExists(fishItem.getStoreVisibleId() + "", fishItem.getCategorVisibleId() + "", fishItem.getVisible_id() + "");
        }
        
        return bFound;
        
    }
    
    
    /**
     * Counts how many of the given fish exist per isFishPresentInAllTanks, so an entry listed
     * twice counts twice. The list must not be null once an event is set.
     */
    public int getCountForRequiredFishWithFishIds(ArrayList<StoreVirtualItem> aReqFish) {
        
        int count = 0;
        
        if(currentEventItem != null) {
            
            Iterator<StoreVirtualItem> it = aReqFish.iterator();
            
            while (it.hasNext()) {
                StoreVirtualItem singleFish = it.next();
                
                if(isFishPresentInAllTanks(singleFish)) {
                    count++;
                }

            }
            
        }
        
        return count;
        
    }
    
    
    /**
     * Same filter as getCountForRequiredFishWithFishIds, but it returns the matching items. The
     * result is an empty list, never null, when there is no current event.
     */
    public ArrayList<StoreVirtualItem> getVirtualItemListForRequiredFishWithFishIds(ArrayList<StoreVirtualItem> aReqFish) {
        
        ArrayList<StoreVirtualItem> itemList = new ArrayList<StoreVirtualItem>();
        
        if(currentEventItem != null) {
            
            Iterator<StoreVirtualItem> it = aReqFish.iterator();
            
            while (it.hasNext()) {
                StoreVirtualItem singleFish = it.next();
                
                if(isFishPresentInAllTanks(singleFish)) {
                    itemList.add(singleFish);
                }

            }
            
        }
        
        return itemList;
        
    }
    
    
    /**
     * Reading a count can write to the database. When no row exists for the offspring, one is
     * created with count 0 before its count is read. It returns 0 when there is no current event
     * or the id is null.
     */
    public int getCountForOffspringWithStoreId(String aStoreId, TFBreedingEventStoreItem vItem) {
        
        int count = 0;
        
        if(currentEventItem != null ) {
            
            if(aStoreId != null) {
                
                TFBreedingEventRewardModel model = getRewardModelWithStoreId(aStoreId, currentEventItem.getObjectId());
                
                if(model == null) {
                    model = createRewardModelWithStoreId(aStoreId, null);
                }
                
                count = model.offspringCount;
                
            }
            
        }
        
        return count;
        
    }
    
    
    /**
     * Counts reward tiers from the start of the sorted order that are either claimed or bred up to
     * their target, stopping at the first tier that is neither. For example, with targets 5, 5 and
     * 10, and rows claimed, 5 and 3, the count goes 1, then 2, then stops, giving 2.
     */
    public int getTotalCountForOffspringWithEventVItem(TFBreedingEventStoreItem vItem) {
        
        int count = 0;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null) {
                
                List<String> list = new ArrayList<String>(currentEventItem.getRewardItems().keySet());
                // Tiers are walked in the fixed order given by
                // TapFishUtil.StringNumbersArrayComparator. The same order is used by
                // isOffspringEnabledWithModel and isAllOffpringsBreededWithVItem.
                Collections.sort(list, new TapFishUtil.StringNumbersArrayComparator());

                Iterator<String> it = list.iterator();
                
                
                while (it.hasNext()) {
                    
                    String key = it.next();

                    HashMap<String, Object> offspringModel = (HashMap) currentEventItem.getRewardItems().get(key);
                                        
                    String offspringId = (String) offspringModel.get("offspring_id");
                    
                    // Reward item maps store the target count as a string, so it is parsed here.
                    int offspringCount = TapFishUtil.parseInt((String) offspringModel.get("offspring_count"));
                    
                    
                    // Each reward offspring is expected to have a row already, seeded by
                    // createEventWithVItem or created on demand by the count getters, because
                    // isClaimed is read without a null check.
                    TFBreedingEventRewardModel rewardModel = TFBreedingEventHandler.getInstance().getRewardModelWithStoreId(offspringId, currentEventItem.getObjectId());

                    if(rewardModel.isClaimed) {
                        
                        count++;
                        
                    } else {
                        
                        
                        if(rewardModel.offspringCount < offspringCount) {
                            
                            break;
                            
                        } else {
                            
                            count++;
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        return count;
        
    }
    
    
    /**
     * Applies breeding progress. The offspring id is "2_0_" followed by the bred fish's visible
     * id. Progress is ignored unless the count is positive, an event is current, the id is one of
     * its offspring and the event is available (started, not expired, level met). It then logs the
     * breed action with the parent pair, makes sure a row exists, and either caps the count or
     * adds to it.
     */
    public void incrementCountForOffspringWithStoreId(StoreVirtualItem breedFish, TFBreedingEventStoreItem aEventItem, int aCount) {
        
        
        if(breedFish != null) {
            
            String breedOffspringId = "2_0_" + (int) breedFish.getVisible_id();
               
            
            if(aCount <= 0 || breedFish == null || currentEventItem == null || !currentEventItem.isValidOffspringWithId(breedOffspringId) || !isEventAvailableWithVItem(null)) {
                
                return;
                
            }
            
            
            FlurryHandler.logFlurryEventBreedingEventAction(currentEventItem.getObjectId(), currentEventItem.getEventName(), TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeBreedXYFish), TapFishConstant.kEventActionType.kEventActionTypeBreedXYFish.num, breedFish.getParentX()+"-"+breedFish.getParentY());
            
            TFBreedingEventRewardModel rewardModel = getRewardModelWithStoreId(breedOffspringId, currentEventItem.getObjectId());
            
            
            int offSpringTotalCount = currentEventItem.getOffspringCountWithOffspringId(breedOffspringId);

            if(rewardModel == null) {
                rewardModel = createRewardModelWithStoreId(breedOffspringId, null);
            }
            
            
            // Once the target has been reached, later breeds only clamp the in-memory count. There
            // is no database write and no progress log.
            if(rewardModel.offspringCount >= offSpringTotalCount) {
            
                rewardModel.offspringCount = offSpringTotalCount;
                
            } else {
                
                // The addition is not clamped before being stored. For example, with a target of
                // 10, a count of 8 and aCount of 3, the row is saved as 11 and the logged progress
                // reads "11/10".
                rewardModel.offspringCount += aCount;
                
                TapFishDataHelper.getInstance().db_updateDBModel(rewardModel);
                
                // The claim prompt appears only on the call that reaches the target, and only if
                // every earlier tier allows this one, as decided by isOffspringEnabledWithModel.
                if(rewardModel.offspringCount >= offSpringTotalCount) {
                    
                    if(isOffspringEnabledWithModel(rewardModel, null)) {
                        
                        showClaimRewardAlertWithOffspring(breedFish);
                        
                    }

                }
                
                
                String progressStatus = rewardModel.offspringCount + "/" + offSpringTotalCount;
                
                FlurryHandler.logFlurryEventBreedingEventSubGoal(currentEventItem.getEventName(), 
                                                                 currentEventItem.getObjectId(), 
                                                                 currentEventItem.getOffspringKeyWithOffspringId(breedOffspringId), 
                                                                 progressStatus);
                
            }
            
        }
        
    }
    
    
    /**
     * Decides whether a tier is unlocked. Tiers are walked in sorted order, and the method returns
     * true as soon as it reaches the tier for aRewardModel's offspring, provided every earlier
     * tier was claimed or bred to target. An earlier tier that is neither, or an offspring id not
     * found in the reward items, gives false. The lookups used may insert missing reward rows
     * along the way.
     */
    public boolean isOffspringEnabledWithModel(TFBreedingEventRewardModel aRewardModel, TFBreedingEventStoreItem vItem) {
     
        boolean isEnabled = false;
        
        if(currentEventItem != null && aRewardModel != null) {
            
            isEnabled = true;
            
            List<String> list = new ArrayList<String>(currentEventItem.getRewardItems().keySet());
            Collections.sort(list, new TapFishUtil.StringNumbersArrayComparator());
            
            Iterator<String> it = list.iterator();

            while (it.hasNext()) {
                String key = it.next();
                
                String offspringId = (String) ((HashMap) currentEventItem.getRewardItems().get(key)).get("offspring_id");
                int offspringCount = TapFishUtil.parseInt((String) ((HashMap) currentEventItem.getRewardItems().get(key)).get("offspring_count"));
               
                
                TFBreedingEventRewardModel rewardClaimModel = getRewardModelForClaimWithStoreId(offspringId, null);
                // Both lookups on this and the previous line create a row for the tier if none
                // exists, so this walk can add rows to the database.
                int breedCount = TFBreedingEventHandler.getInstance().getCountForOffspringWithStoreId(offspringId, null);
                
                // Clamped to the target. It is only ever compared against that target, so the
                // clamp does not change the result.
                if(breedCount > offspringCount) {
                    breedCount = offspringCount;
                }
                
                // Reaching the queried tier is enough; its own progress is not checked. For
                // example, with tiers A(5) and B(5), A at 5 unclaimed and B queried, A passes and
                // B returns true. With A at 3, the loop breaks at A and the result is false.
                if(isEnabled && rewardClaimModel.offspringId.equals(aRewardModel.offspringId)) {
                    
                    return true;
                    
                } else {
                    
                    if(isEnabled && (rewardClaimModel.isClaimed || (breedCount >= offspringCount))) {
                        
                        isEnabled = true;
                        
                    } else {
                        
                        isEnabled = false;
                        break;
                        
                    }
                    
                }
                
                
            }
            
            // The offspring was not found among the enabled ones
            isEnabled = false;
            
        }
        
        return isEnabled;
    
    }
    
    
    /**
     * Shows a claim prompt naming the bred fish. Ok only hides the dialog; dismissal opens the
     * parents view, which routes to the rewards screen once all required fish are held or every
     * offspring is done.
     */
    public void showClaimRewardAlertWithOffspring(StoreVirtualItem offspringItem) {
        
        if(currentEventItem != null && offspringItem != null ) {
        
            String message = "You have unlocked the " + offspringItem.getName() + " offspring. Claim your reward now!";
            
            DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationListener() {
                
                @Override
                public void onOk() {
                    DialogManager.getInstance().hide();
                }
                
                @Override
                public void onDismiss() {
                    showBreedingEventParentsView();
                }
                
                @Override
                public void onCancel() {
                    
                }
                
                @Override
                public void onClose() {
                    
                }
            });
        }
        
    }
    
    
    /**
     * The stored completed flag short-circuits the check. Otherwise every cached reward row for
     * the current event must be claimed. When none is unclaimed, including when the event has no
     * reward rows at all, the flag is set to true and saved, and it is never set back here.
     */
    public boolean isEventCompletedWithVItem(TFBreedingEventStoreItem vItem) {
        
        boolean isCompleted = false;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null) {
                
                isCompleted = eventModel.isCompleted;

                if(!isCompleted) {
                    
                    Set<?> keyList = rewardModels.keySet();
                    Iterator<?> it = keyList.iterator();
                    
                    while (it.hasNext()) {
                    
                        String key = (String) it.next();
                
                        TFBreedingEventRewardModel rewardModel = rewardModels.get(key);
                        
                        if(rewardModel.eventId == TapFishUtil.parseInt(currentEventItem.getObjectId()) && 
                                !rewardModel.isClaimed) {
                            
                            isCompleted = false;
                            return false;
                        }
                        
                    }
                    
                    eventModel.isCompleted = true;
                    isCompleted = true;
                    
                    TapFishDataHelper.getInstance().db_updateDBModel(eventModel);
                    
                }
                
            }
            
        }
        
        return isCompleted;
        
    }
    
    
    /**
     * Returns false only when there is no current event or when some tier that has a row is
     * unclaimed and below its target. Tiers without a row are skipped. An already completed event,
     * or a missing event row, yields true because the loop is never entered.
     */
    public boolean isAllOffpringsBreededWithVItem(TFBreedingEventStoreItem vItem) {
        
        boolean isCompleted = false;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            TFBreedingEventRewardModel rewardModel = null;
            
            if(eventModel != null && !eventModel.isCompleted) {
                    
                List<String> keyList = new ArrayList<String>(currentEventItem.getRewardItems().keySet());
                Collections.sort(keyList, new TapFishUtil.StringNumbersArrayComparator());

                
                Iterator<String> it = keyList.iterator();
                while (it.hasNext()) {
                    
                    String key = it.next();
                    
                    if(key != null) {
                        
                        String offpringId = (String) ((HashMap) currentEventItem.getRewardItems().get(key)).get("offspring_id");
                        int offspringCount = TapFishUtil.parseInt((String) ((HashMap) currentEventItem.getRewardItems().get(key)).get("offspring_count"));
                                                
                        rewardModel =  getRewardModelWithStoreId(offpringId, currentEventItem.getObjectId());
                   
                        if(rewardModel != null) {
                            if(!rewardModel.isClaimed && (rewardModel.offspringCount < offspringCount)) {
                                
                                isCompleted = false;
                                return false;
                                  
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
            isCompleted = true;
            
        }
        
        return isCompleted;
        
    }
    
    
    
    /**
     * Times are in seconds, since hours are multiplied by 3600. The event counts as expired 60
     * seconds before its real end. For example, with a start of 1000 and 2 hours, the end is 8200,
     * and the event is expired once now exceeds 8140.
     */
    public boolean isEventExpiredWithVItem(TFBreedingEventStoreItem vItem) {
        
        boolean isExpired = false;
        
        long nearestMinutes = 60;
        long currentTime = GameTimeUtil.getInstance().getCurrentTime();
        
        if(currentEventItem != null) {
            isExpired = ((currentEventItem.getStartTime() + ((currentEventItem.getNoOfHours() * 3600L) - nearestMinutes)) < currentTime);
        }
        
        return isExpired;
        
    }

    
    
    /**
     * Available means all three hold: the player's level is at least the required level, the start
     * time has passed, and isEventExpiredWithVItem is false. It returns false without a current
     * event.
     */
    public boolean isEventAvailableWithVItem(TFBreedingEventStoreItem vItem) {
        
        boolean isEventAvailable = false;
        
        if(currentEventItem != null) {
        
            boolean isExpired = isEventExpiredWithVItem(null);
            boolean isLevelQualified = false;
            boolean isStarted = false;
            

            if(UserManager.getInstance().level >= currentEventItem.getLevelRequired()) {
                isLevelQualified = true;
            }
            
            if(getInstance().getCurrentEventItem().getStartTime() <= GameTimeUtil.getInstance().getCurrentTime()) {
                isStarted = true;
            }
            
            if(!isExpired && isLevelQualified && isStarted) {
                isEventAvailable = true;
            }
            
        }
        
        return isEventAvailable;
        
    }
    
    
    /**
     * Validity here is only the presence of a current event item.
     */
    public boolean isEventDataValidWithVItem(TFBreedingEventStoreItem vItem) {
        
        boolean isValid = false;
        
        if(currentEventItem != null) {
            
            isValid = true;
            
        }
        
        return isValid;
        
    }
    
    
    /**
     * Uses the full end time, without the 60-second margin from isEventExpiredWithVItem, and
     * floors the result at 0. It also returns 0 when no event row exists. For example, with a
     * start of 1000, 2 hours and now at 5000, the result is 3200.
     */
    public long getTimeRemainingForEventVItem(TFBreedingEventStoreItem vItem) {
        
        long timeRemaining = 0;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null) {
                
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
            
                timeRemaining = currentEventItem.getStartTime() + currentEventItem.getNoOfHours() * 3600L - currentTime;
                
                if(timeRemaining <= 0) {
                    timeRemaining = 0;
                }
                
            }
            
        }
        
        return timeRemaining;
        
    }
    
    
    /**
     * Returns -1 when there is no current event or no event row; otherwise it returns the stored
     * trap time plus the cooldown minus now, floored at 0. For example, with a stored time of
     * 10000, a cooldown of 1800 and now at 10600, the result is 1200. aTrapItem must not be null.
     */
    public long getTimeRemainingForTrapItem(TFBreedingEventTrapItem aTrapItem, TFBreedingEventStoreItem vItem) {
        
        long timeRemaining = -1;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null) {

                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                long trapTime = eventModel.getTimeWithTrapId(aTrapItem.trapId);
                
                timeRemaining = trapTime + aTrapItem.freeAfterTime - currentTime;
                
                
                if(timeRemaining <= 0) {
                    timeRemaining = 0;
                }
                
                
            }
            
        }
        
        return timeRemaining;
        
    }
    
    
    /**
     * Stamps the trap with the current time and saves the event row, which restarts its cooldown.
     * Right after a stamp, the remaining time equals freeAfterTime. Traps without a positive
     * cooldown are left alone.
     */
    public void updateTimeForTrapItem(TFBreedingEventTrapItem aTrapItem, TFBreedingEventStoreItem vItem) {
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null && aTrapItem.freeAfterTime > 0) {
                
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                
                eventModel.updateTimeWithTrapId(aTrapItem.trapId, "" + currentTime);
                
                TapFishDataHelper.getInstance().db_updateDBModel(eventModel);
                
            }
            
        }
        
    }
    
    
    
    /**
     * Maps a percentage to a label. For example, 25 is LOW, 26 and 75 are MEDIUM, and 76 is HIGH;
     * zero and negative values are LOW.
     */
    public String getStringWithProbability(int prob) {
        
        String probabilityStr = "LOW";
        
        if(prob <= TF_BREEDING_EVENT_PROB_WINDOW_ONE) {
            
            probabilityStr = "LOW";
            
        } else if (prob <= TF_BREEDING_EVENT_PROB_WINDOW_TWO) {
            
            probabilityStr = "MEDIUM";
            
        } else {
            
            probabilityStr = "HIGH";
            
        }
        
        return probabilityStr;
        
    }
    
    /**
     * Picks the first required fish, in sorted key order, that is not yet in any tank. It returns
     * null when every required fish is present, when there is no event row, or when there is no
     * current event.
     */
    public StoreVirtualItem getTargetFishFromEventVItem(TFBreedingEventStoreItem vItem) {
        
        StoreVirtualItem targetFish = null;
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null) {
                
                List<String> list = new ArrayList<String>(currentEventItem.getRequiredFish().keySet());
                Collections.sort(list, new TapFishUtil.StringNumbersArrayComparator());
                
                Iterator<String> it = list.iterator();
                
                while (it.hasNext()) {
                    
                    String key = it.next();
                    StoreVirtualItem reqFish = currentEventItem.getRequiredFish().get(key);
                    
                    if(!isFishPresentInAllTanks(reqFish)) {
                        
                        targetFish = reqFish;
                        break;
                        
                    }
                    
                }
                
            }
            
        }
        
        return targetFish;
        
    }

    
    /**
     * Rolls the trap's probability for the target fish. On a miss, the candidates are the required
     * fish that come before the target in sorted order, since the walk stops at the first fish
     * with the same visible id, plus one empty slot. One is drawn uniformly. If the target is not
     * among the required fish, every required fish is a candidate.
     */
    public StoreVirtualItem catchTargetFish(StoreVirtualItem fishItem, TFBreedingEventTrapItem aTrapItem, TFBreedingEventStoreItem vItem) {
        

        
        StoreVirtualItem caughtFish = null;
        
        
        if(currentEventItem != null) {
            
            TFBreedingEventModel eventModel = getEventModelFromVItem(null);
            
            if(eventModel != null && fishItem != null && aTrapItem != null) {
                
                boolean bCorrectFish = TapFishUtil.isSuccessWithProbability(aTrapItem.probability);
                
                if(bCorrectFish) {
                    
                    caughtFish = fishItem;
                    
                } else {
                    
                    
                    
                    ArrayList<StoreVirtualItem> diffSpeciesList = new ArrayList<StoreVirtualItem>();
                    
                    List<String> list = new ArrayList<String>(currentEventItem.getRequiredFish().keySet());
                    Collections.sort(list, new TapFishUtil.StringNumbersArrayComparator());
                    
                    Iterator<String> it = list.iterator();
                    
                    
                    while (it.hasNext()) {
                        
                        String key = it.next();
                        StoreVirtualItem reqFish = currentEventItem.getRequiredFish().get(key);
                        
                        if(fishItem.getVisible_id() != reqFish.getVisible_id()) {
                            
                            diffSpeciesList.add(reqFish);
                            
                        } else {
                            
                            break;
                            
                        }
                        
                    }
                    
                    
                    
                    
                    // One window per other species plus one for no catch
                    
                    int diffSpeciesCount = diffSpeciesList.size() + 1;
                    
                    if(diffSpeciesCount != 0) {
                        
                        
                        // A new generator is seeded from the current millisecond on every miss.
                        Random random = new Random(System.currentTimeMillis());
                        // Each slot gets 1000 values. For example, if the target is third, there
                        // are 3 slots and r falls in 0 to 2999; r/1000 of 0 or 1 picks that
                        // species and 2 catches nothing. If the target is first, there is 1 slot,
                        // r/1000 is always 0, and the result is null.
                        int r = random.nextInt(diffSpeciesCount * 1000);
                        
                        
                        if(r / 1000 < diffSpeciesCount - 1) {
                            caughtFish = diffSpeciesList.get(r / 1000);
                        }
                        
                    }
                    
                    
                    
                }
                
                
            }
            
            
        }
        
        
        return caughtFish;
        
        
    }
    
    
    
    /**
     * Finds the reward row for an offspring, or creates it. The result is null when there is no
     * current event, the id is null, or the id is not one of the event's offspring.
     */
    public TFBreedingEventRewardModel getRewardModelForClaimWithStoreId(String aStoreId, TFBreedingEventStoreItem vItem) {
     
        TFBreedingEventRewardModel rewardModel = null;
        
        if(currentEventItem != null && aStoreId != null) {
            
                rewardModel = getRewardModelWithStoreId(aStoreId, currentEventItem.getObjectId());
                
                if(rewardModel == null) {
                    rewardModel = createRewardModelWithStoreId(aStoreId, null);
                }
            
        }
        
        return rewardModel;
        
    }
    
    
    /**
     * isClaimed is set before the completion check because that check reads the cached rows in
     * rewardModels, and models obtained through getRewardModelForClaimWithStoreId are those same
     * cached objects. The completion log is sent whenever the check returns true, and that
     * includes calls made after the event has already been marked complete.
     */
    public void setRewardClaimedWithModel(TFBreedingEventRewardModel aRewardModel) {
     
        if(currentEventItem != null && aRewardModel != null) {
        
                aRewardModel.isClaimed = true;
                
              
                TapFishDataHelper.getInstance().setBreedingEventRewardClaimedAndUpdateUser(aRewardModel);
               
                
                if(isEventCompletedWithVItem(null)) {
                    FlurryHandler.logFlurryEventBreedingEventComplete(currentEventItem.getObjectId(),currentEventItem.getEventName());
                }
            
        }
        
    }
    
    
    
    /**
     * Returns the event's required fish map, which other code can use to limit breeding, only
     * while the event is available, offspring remain to be bred, and the player is still missing
     * at least one required fish. In every other case it returns null.
     */
    public HashMap<String, StoreVirtualItem> getRestrictedBreeds() {
        
        
        HashMap<String, StoreVirtualItem> restrictions = null;
        
        if(currentEventItem != null) {
            
            if(isEventAvailableWithVItem(null) && !isAllOffpringsBreededWithVItem(null)) {
                
                int reqFishCount = 0;
                ArrayList<StoreVirtualItem> itemsList = new ArrayList<StoreVirtualItem>(currentEventItem.getRequiredFish().values());
                reqFishCount = getCountForRequiredFishWithFishIds(itemsList);
                
                int requiredCount = currentEventItem.getRequiredFish().size();
                
                
                if(reqFishCount < requiredCount) {
                    
                    restrictions = currentEventItem.getRequiredFish();
                    
                }
                
            }
            
            
        }
        
        return restrictions;
        
        
    } 
    /**
     * Builds the required fish list in sorted key order, skipping null entries. It returns null
     * both when there is no current event and when the required map is null or empty.
     */
    public ArrayList<StoreVirtualItem> getRequiredFishVItemsArrayForEventItem(TFBreedingEventStoreItem vItem) {
        
        ArrayList<StoreVirtualItem> fishItemsList = null;
        
        if(currentEventItem != null) {
            
            if(currentEventItem.getRequiredFish() != null && currentEventItem.getRequiredFish().size() > 0) {
                
                List<String> list2 = new ArrayList<String>(currentEventItem.getRequiredFish().keySet());
                Collections.sort(list2, new TapFishUtil.StringNumbersArrayComparator());
                
                fishItemsList = new ArrayList<StoreVirtualItem>(currentEventItem.getRequiredFish().size());
                
                
                Iterator<String> it2 = list2.iterator();
                while (it2.hasNext()) {
                    
                    String key2 = it2.next();
                    StoreVirtualItem reqFish = currentEventItem.getRequiredFish().get(key2);
                    
                    // add to list only if it is valid 
                    if(reqFish != null) {
                        fishItemsList.add(reqFish);
                    }
                }
                
            } else {
            	return null;
            }
            
        }
        
        return fishItemsList;
    }
    
    
    
    /**
     * Checks that both virtual item ids appear among the required fish. Because of the else-if,
     * one list entry can satisfy only one flag, so equal ids need two entries with that id. For
     * example, ids 4 and 4 against a single entry with id 4 give false. A current event with
     * required fish must exist, since the list is used without a null check.
     */
    public boolean ifBothEventFish(short fishOneId, short fishSecondId) {
        
    	boolean bFishOneFound = false; 
    	boolean bFishTwoFound = false; 
    	
    	ArrayList<StoreVirtualItem> eventFishList = getInstance().getRequiredFishVItemsArrayForEventItem(null);
    	
    	for(int i = 0; i < eventFishList.size(); i++) {
    		
    		if(!bFishOneFound && eventFishList.get(i).getVirtualItemId() == fishOneId) {
    			bFishOneFound = true;
    			if(bFishTwoFound) {
    				break;
    			}
    		} else if (!bFishTwoFound && eventFishList.get(i).getVirtualItemId() == fishSecondId) {
    			bFishTwoFound = true;
    			if(bFishOneFound) {
    				break;
    			}
    		}
    	}

        return(bFishOneFound && bFishTwoFound);
    }

    
    /**
     * Congratulates the player once every required fish is in a tank. There is no once-only guard,
     * so each call that finds the full set logs the collect-all action and shows the dialog again.
     */
    public void showAlertOnCatchingAllParentFish() {
    
        
        if(currentEventItem != null) {
            
            int requiredCount = currentEventItem.getRequiredFish().size();
            
            ArrayList<StoreVirtualItem> itemsList = new ArrayList<StoreVirtualItem>(currentEventItem.getRequiredFish().values());
            
            int reqFishCount = getCountForRequiredFishWithFishIds(itemsList);
            
            
            if(reqFishCount >= requiredCount) {
                
                FlurryHandler.logFlurryEventBreedingEventAction(currentEventItem.getObjectId(), currentEventItem.getEventName(), TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeCollectAllFish), TapFishConstant.kEventActionType.kEventActionTypeCollectAllFish.num, "");
                
                String message = "Congrats! You've caught all '"+requiredCount+" Limited Breed-ables'. "
                        + "Start breeding them to claim exclusive rewards!";
                
                DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationListener() {
                    
                    @Override
                    public void onOk() {
                        DialogManager.getInstance().hide();
                    }
                    
                    @Override
                    public void onDismiss() {
                        
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                    
                    @Override
                    public void onClose() {                 
                    }
                });
            }
        }
    }
    
    
    
    /**
     * Shows the net-selection hint once per preference store. The "isAlertShown" key is not tied
     * to an event id, so the hint does not return for later events.
     */
    public void showAlertOnTappingCatchNow() {
        
        boolean isShown = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("isAlertShown", false);
        
        if(!isShown) {
        
        String message = "Select a net above to catch the targeted fish";
        
        DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationListener() {
            
            @Override
            public void onOk() {
                DialogManager.getInstance().hide();
            }
            
            @Override
            public void onDismiss() {
                
            }
            
            @Override
            public void onCancel() {
                
            }
            
            @Override
            public void onClose() {
                
            }
        });
        
        // The flag is written as soon as the dialog is requested, regardless of how the player
        // closes it.
        TFPreferencesManager.getDefaultSharedPreferences().putBoolean("isAlertShown", true);
        
        }
    }
    
    /**
     * Collects trap items and required fish that are neither bundled locally nor given a stored
     * path. A current event with required fish is needed, because the trap map and fish list are
     * used without null checks.
     */
    private ArrayList<StoreVirtualItem> getVirtualItemsToDownloadList() {
        ArrayList<StoreVirtualItem> eventFishList = getInstance().getRequiredFishVItemsArrayForEventItem(null);
        ArrayList<StoreVirtualItem> virtualItemsToDownload = new ArrayList<StoreVirtualItem>();
        HashMap<String, TFBreedingEventTrapItem> trapItems = getInstance().getCurrentEventItem().getTrapItems();

        
        for (Object key : trapItems.keySet()) {
            TFBreedingEventTrapItem trapItem = trapItems.get(key);
            StoreVirtualItem virtualItem = trapItem.trapItem;
            if (virtualItem != null) {
                if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                    virtualItemsToDownload.add(virtualItem);
                }
            }
        }
        for(StoreVirtualItem virtualItem :eventFishList) {
            if (virtualItem != null) {
                if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                    virtualItemsToDownload.add(virtualItem);
                }
            }
        }
        return virtualItemsToDownload;
    }
    
    /**
     * Downloads any missing event art, then opens the parents view. Any earlier download dialog is
     * destroyed first so that getInstance(true) starts from a fresh dialog.
     */
    public void downloadParentFishAndNets() {

        // Requesting to download parent fishes and nets
        final ArrayList<StoreVirtualItem> virtualItemsToDownload = getVirtualItemsToDownloadList();

        // Download all fishes, Traps
        DownloadResourcesDialog.destroy();

        DownloadResourcesDialog.getInstance(true).downloadResources(virtualItemsToDownload,
                "Downloading Resources ...", new DownloadResourcesListener() {

                    @Override
                    public void onDownloadStart() {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        // The success callback may arrive off the main thread, so enabling
                        // operations, closing the dialog and opening the parents view are all done
                        // on the UI thread.
                        TapFishActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TapFishActivity.getActivity().EnableAllOperations();
                                DownloadResourcesDialog.destroy();
                                TFBreedingEventHandler.getInstance().showBreedingEventParentsView();

                            }
                        });
                    }

                    @Override
                    public void onDownloadFailure(final String error) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            public void run() {

                                // A disk-full error shows nothing here and leaves the download
                                // dialog as it is. Any other error, including a null one, hides
                                // the progress dialog and offers retry or cancel.
                                if(error == null || !error.equalsIgnoreCase("No space left on device")){

                                    DialogNotificationListener connectionListener = new DialogNotificationListener() {
                                        @Override
                                        public void onOk() {
                                            TapFishActivity.getActivity().EnableAllOperations();
                                            DialogManager.getInstance().hide();
                                            // Retry runs the whole method again, so the list of
                                            // missing items is rebuilt and only items still absent
                                            // are requested.
                                            TFBreedingEventHandler.getInstance().downloadParentFishAndNets();
                                        }
                                        @Override
                                        public void onDismiss() {
                                            TapFishActivity.getActivity().EnableAllOperations();
                                            DialogManager.getInstance().hide();
                                        }
    
                                        @Override
                                        public void onClose() {
                                            TapFishActivity.getActivity().EnableAllOperations();
                                            DialogManager.getInstance().hide();
                                        }
    
                                        @Override
                                        public void onCancel() {
    
                                            TapFishActivity.getActivity().EnableAllOperations();
                                            DialogManager.getInstance().hide();
                                        }
                                    };
    
                                    DownloadResourcesDialog.getInstance(true).hide();
                                    DialogManager.getInstance().show(
                                            GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
                                            GapiConfig.getInstance().getMsgById("no_internet_connection"),
                                            GapiConfig.getInstance().getMsgById("retry"),
                                            GapiConfig.getInstance().getMsgById("cancel"), true, true,
                                            connectionListener);
                                }
                            }
                        });
                    }
                }, true);
    }

    
    
    /**
     * Returns 2 when there is no current event or it has no required fish, 1 when the rewards
     * screen is shown, and 0 when the tutorial is shown. The event row is created on first open so
     * that later progress and trap methods find it.
     */
    public int showBreedingEventParentsView() {
        
        int status = 0;
        int requiredCount = 0;
        int reqFishCount = 0;
        
        if(currentEventItem != null && currentEventItem.getRequiredFish() != null
                && currentEventItem.getRequiredFish().size() > 0) {
            
            TFBreedingEventModel tFBreedingEventModel = getEventModelFromVItem(null);
            if(tFBreedingEventModel == null) {
                createEventWithVItem(null);
            }
            
            
            requiredCount = currentEventItem.getRequiredFish().size();
            ArrayList<StoreVirtualItem> itemsList = new ArrayList<StoreVirtualItem>(currentEventItem.getRequiredFish().values());
            reqFishCount = getCountForRequiredFishWithFishIds(itemsList);

            
            // The rewards screen is shown once all required fish are held, or once
            // isAllOffpringsBreededWithVItem is true. Otherwise the player starts at the tutorial,
            // which leads to catching fish.
            if(reqFishCount >= requiredCount || isAllOffpringsBreededWithVItem(null)) {
                
                status = 1;
                
                //show offspring window
                showBreedingEventOffSpringsView();
                
            } else {
        
                //show step one tutorial
                
                BreedingEventTutorialScreen.getInstance().show();
            }
            
            // The start is logged once per event, because the preference key includes the event's
            // object id and a new event id starts unlogged.
            String eventStartClick = "Event_" + currentEventItem.getObjectId();
            TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
            boolean isEventStarted = prefs.getBoolean(eventStartClick, false);
            if(!isEventStarted){
                prefs.putBoolean(eventStartClick, true);
                FlurryHandler.logFlurryEventBreedingEventStart(currentEventItem.getObjectId(), currentEventItem.getEventName());
            }
        } else {
            status = 2;
        }
        
        

        
        return status;
    }
    
    
    
    public void showBreedingEventOffSpringsView() {
        
        BreedingEventRewardsUI.getInstance().show();
        
    }
    
    
    /**
     * Opens the catch screen with the next missing required fish, which is null when all are held,
     * and the traps in sorted key order. It then shows the first-time net hint.
     */
    public void showBreedingEventCatchFishView() {
        
        StoreVirtualItem targetFish = getTargetFishFromEventVItem(null);
        
        HashMap<String, TFBreedingEventTrapItem> trapsDict = getInstance().getCurrentEventItem().getTrapItems();
        
        ArrayList<TFBreedingEventTrapItem> trapsArray = new ArrayList<TFBreedingEventTrapItem>(trapsDict.size());
        
        List<String> list = new ArrayList<String>(trapsDict.keySet());
        Collections.sort(list, new TapFishUtil.StringNumbersArrayComparator());

        
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
         
            String key = it.next();
            
            TFBreedingEventTrapItem trapItem = trapsDict.get(key);
         
            trapsArray.add(trapItem);
            
        }
        
        BreedingEventCatchFishUI.getInstance().show(targetFish, trapsArray);
        
        showAlertOnTappingCatchNow();
        
    }
    
    
    public void showEventExpiredAlert() {
        
    }
    
    
}
