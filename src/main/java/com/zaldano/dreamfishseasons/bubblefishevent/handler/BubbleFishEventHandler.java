/*
 * Handles the bubble fish seasonal event: it builds the event object, declares and recreates its
 * per-event state tables, and, when the event is refunded, turns leftover bubble fish back into
 * ordinary game content. The refund path runs in a fixed order. It strips the special bubble fish
 * Z item from inventory, converts inventory and tank bubble fish, refreshes gifting state and the
 * store, and then stops the event's timers. Much of the data comes from singletons: EventHandler,
 * TapFishDataHelper, TankManager and PostEventGiftingManager. Table names are string literals that
 * must match between creation and recreation.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.CollectionsRewardTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.FreeSpecialItemIdTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventClaimedRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;

import java.util.ArrayList;

/**
 * Event handler for the bubble fish event. Most methods reach shared game state through singletons
 * rather than fields of their own.
 */
public class BubbleFishEventHandler extends EventHandler {

    /**
     * Wraps the store item model in a BubbleFishEvent, so later casts of the active event to
     * BubbleFishEvent rely on this factory.
     */
    @Override
    protected Event createEventObject(IStoreItemModel itemModel) {
        return new BubbleFishEvent(itemModel);
    }

    /**
     * Returns true unconditionally, whatever the event's time or state.
     */
    public boolean isEventExpired() {
        return true;
    }

    /**
     * Runs the one-time setup only when no state has been stored yet. initState is called first,
     * and then the active event loads its collection and reward data, which assumes activeEvent is
     * a BubbleFishEvent.
     */
    @Override
    public void afterEventInit() {
        EventState currentState = getCurrentEventState();
        if( currentState == null ){
            initState(TapFishDataHelper.getInstance());
            ((BubbleFishEvent)activeEvent).loadCollectionsAndRewardData();
        }
    }

    /**
     * Builds a fresh EventState with tutorial state 0 and registers seven named tables before
     * storing it with updateEventState. Each name here must also be handled by
     * createEventStateTable or createEventExpiryTable, or that table cannot be recreated later.
     */
    @Override
    protected void initDatabaseTables() {
        EventState state = new EventState();
        state.setEventId(EventHandler.getInstance().getCurrentEventId());
        state.setEventName("Bubble Event");
        state.setTutorialState(0);

        EventStateTable<CollectionsRewardTable.CollectionsRewardTuple> collectionsReward = new CollectionsRewardTable("collections_reward");
        state.addStateTable(collectionsReward);

        EventStateTable<TutorialStateTable.TutorialStateTuple> tutorialTable = new TutorialStateTable("tutorial_state");
        state.addStateTable(tutorialTable);

        EventStateTable<EventStatistics.EventStatisticsTuple> eventStatistics = new EventStatistics("event_statistics");
        state.addStateTable(eventStatistics);

        EventStateTable<EventGiftRewardsTable.EventGiftRewardsTuple> unusedRewards= new EventGiftRewardsTable("event_unused_rewards_table");
        state.addStateTable(unusedRewards);

        EventStateTable<EventClaimedRewardsTable.EventClaimedRewardsTuple> claimedRewards = new EventClaimedRewardsTable("deep_dive_claimed_rewards");
        state.addStateTable(claimedRewards);

        EventStateTable<DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple> deepDiveCollectionReward = new DeepDiveCollectionRewardStateTable("deep_dive_collection_reward_state");
        state.addStateTable(deepDiveCollectionReward);

        EventStateTable<FreeSpecialItemIdTable.FreeSpecialItemTuple> fishItemKeyTable = new FreeSpecialItemIdTable("free_special_item_key_table");
        state.addStateTable(fishItemKeyTable);

        updateEventState(state);
    }

    /**
     * Maps a stored table name back to its table class. Only "tutorial_state" is matched ignoring
     * case. The free special item and unused rewards tables fall through to
     * createEventExpiryTable. For any name not listed in either method the result is null.
     */
    @Override
    protected EventStateTable<? extends EventStateTuple> createEventStateTable(String tableName) {
        EventStateTable<? extends EventStateTuple> table;

        if (tableName.equals("collections_reward")) {
            table = new CollectionsRewardTable(tableName);

        } else if( tableName.equals("deep_dive_collection_reward_state") ){
            table = new DeepDiveCollectionRewardStateTable(tableName);

        } else if( tableName.equalsIgnoreCase("tutorial_state")) {
            table = new TutorialStateTable(tableName);

        } else if( tableName.equals("event_statistics") ) {
            table = new EventStatistics(tableName);

        } else if( tableName.equals("deep_dive_claimed_rewards") ){
            table = new EventClaimedRewardsTable(tableName);

        } else{
            table = createEventExpiryTable(tableName);
        }

        return table;
    }

    /**
     * Static, so callers can rebuild the two expiry-related tables without a handler instance.
     * Returns null for any other name.
     */
    public static EventStateTable<? extends EventStateTuple> createEventExpiryTable(String tableName) {
        EventStateTable<? extends EventStateTuple> table = null;

        if( tableName.equals("free_special_item_key_table") ){
            table = new FreeSpecialItemIdTable(tableName);

        } else if(tableName.equals("event_unused_rewards_table")){
            table = new EventGiftRewardsTable(tableName);
        }

        return table;
    }

    /**
     * Deletes every inventory entry that matches the bubble fish Z identifier, both from the
     * cached list and from each backing InventoryDB row.
     */
    public void removeBubbleZFishFromInventory(){
        // Refreshes the helper's inventory list so that getList below returns current data.
        TapFishDataHelper.getInstance().retrieveInventoryItem();

        ArrayList<InventoryItem> inventoryItems = TapFishDataHelper.getInstance().getList();
        int [] bubbleFishZId = PostEventGiftingManager.getInstance().getBubbleFishZId();

        // Falls back to the active event's own free fish special item when the gifting manager
        // holds no Z id. This needs an active event of version 5 that is active for the player's
        // level at the current game time.
        if(bubbleFishZId == null && EventHandler.getInstance()!=null && EventHandler.getInstance().getActiveEvent()!=null &&
                EventHandler.getInstance().getEventVersion()== 5 && getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())){
            BubbleFishEvent event = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
            bubbleFishZId = event.getFreeFishSpecialItem();

        }

        if(bubbleFishZId!=null){
            for( int i = 0; i< inventoryItems.size(); i++){
                InventoryItem item = inventoryItems.get(i);
                if(item!=null){
                    // The id array is read as [storeId, categoryId, itemId]; all three must be
                    // equal for an item to match.
                    if(bubbleFishZId !=null && item.storeId == bubbleFishZId[0] && item.categoryId == bubbleFishZId[1]
                            && item.itemId == bubbleFishZId[2]){

                        // The item leaves the in-memory list first, and then each of its database
                        // rows is removed one by one.
                        inventoryItems.remove(item);
                        if(item.inventoryDBs!=null && item.inventoryDBs.size()>0){
                            for(int j= 0;j <  item.inventoryDBs.size() ; j++){
                                InventoryDB inventoryDB = item.inventoryDBs.get(j);
                                TapFishDataHelper.getInstance().removeFromInventory(inventoryDB);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes the bubble event's effects on the player's game. The version string is parsed and
     * passed on as the old event version used to find that event's stored tables.
     */
    @Override
    public void refund(Object obj, String version) {
        PostEventGiftingManager eventGifts = PostEventGiftingManager.getInstance();
        boolean isGameRestart = false;

        // isGameRestart is true unless there is an active event whose time has ended at the
        // current game time. For example, with no active event at all, the flag becomes true.
        if(!(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))){
            isGameRestart = true;
        }

        // The inventory pass reads getBubbleFishZId before resetExpiredEventVersion and
        // setBubbleFishZId run further down.
        removeBubbleZFishFromInventory();

        TapFishDataHelper.getInstance().convertInventoryBubbleFishesToNormal();

        // Tank conversion only runs when at least one stored fish row in any game tank still has
        // isBubbleFish set to 1.
        if(doesBubbleFishExistsInGame()){
            convertBubbleFishesToNormal(TapFishUtil.parseInt(version), isGameRestart);
        }

        // Compares exact class names, so the gift button is refreshed only when the current
        // activity is exactly TapFishActivity and not some other activity class.
        if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))
        {
            ((TapFishActivity) TapFishBaseActivity.getActivity()).checkEventExpiryGiftButton();
        }

        eventGifts.resetExpiredEventVersion();
        eventGifts.setBubbleFishZId();

        // Unclaimed rewards are refunded only when the caller passes an ActiveEventDB; any other
        // object skips this step.
        if(obj instanceof ActiveEventDB){
            ActiveEventDB event = (ActiveEventDB) obj;
            eventGifts.refundUnClaimedRewards(event);
        }

        StoreController.getInstance().updateStoreItems();

        // Timer cleanup and hiding the clam counter apply only while an active event of version 5
        // exists.
        if(EventHandler.getInstance()!=null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5){
            ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).removeFreeFishTimer();
            ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).removeBlinkingTimer();

            removeLoveGlowTimer();

            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))
                    {
                        TapFishActivity tapFishActivity = (TapFishActivity) TapFishBaseActivity.getActivity();
                        tapFishActivity.totalClamCount.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Scans the stored fish of each game tank and returns true at the first row with isBubbleFish
     * equal to 1. It returns false when there are no tanks or no such row, and it skips null fish
     * lists.
     */
    private boolean doesBubbleFishExistsInGame(){
        if(TankManager.getInstance().m_gameTanks!=null && TankManager.getInstance().m_gameTanks.size()>0){
            for (int k = 0; k < TankManager.getInstance().m_gameTanks.size(); k++) {
                ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().m_gameTanks.get(k).getTankId());

                if (fishes == null || fishes.size() < 0) {
                    continue;
                }
                for (FishDB fish : fishes)
                {
                    if (fish.isBubbleFish == 1)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Converts bubble fish into normal fish, or deletes those that must not survive. It first
     * handles the live sprites in the current tank, and then walks the stored rows of every game
     * tank.
     */
    public void convertBubbleFishesToNormal(int oldVersion, boolean isGameRestart)
    {
        ArrayList<Integer> freeSpecialBubbleFishes = new ArrayList<Integer>();
        // Fills the list with primary keys from the free special item table. Matched keys are
        // removed later, so each key deletes one fish.
        loadFreeSpecialBubbleFishesFromDb(freeSpecialBubbleFishes, oldVersion);
        ArrayList<Integer> deleteBubbleFishKeys = putBubbleZfishesToRewradTable(oldVersion);

        if(TankManager.getInstance().m_gameTanks!=null && TankManager.getInstance().m_gameTanks.size()>0){

            changeCurrentTankBubbleFishes(freeSpecialBubbleFishes, isGameRestart, deleteBubbleFishKeys);
            for(int i = 0 ; i < TankManager.getInstance().m_gameTanks.size(); i++ ){
                ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().m_gameTanks.get(i).getTankId());

                if (fishes == null || fishes.size() < 0) {
                    continue;
                }
                for (FishDB fish : fishes) {
                    if (fish.isBubbleFish == 1) {
                        // A bubble fish row is deleted if its key is a free special key, if
                        // BubbleFishManager classifies it as a Z fish, or if its key is in the
                        // delete list built from unused rewards. Otherwise it is kept and
                        // converted.
                        if ((freeSpecialBubbleFishes.contains(fish.primaryKey) || BubbleFishManager.isBubbleFishZ(fish.storeID, fish.categoryID, fish.virtualItemID, isGameRestart))
                                || (deleteBubbleFishKeys != null && deleteBubbleFishKeys.contains(fish.primaryKey))) {
                            TapFishDataHelper.getInstance().deleteFishDb(fish);
                            freeSpecialBubbleFishes.remove((Integer) fish.primaryKey);
                            continue;
                        }
                        fish.isBubbleFish = 0;
                        // The converted fish's birth time is derived from its last feeding. For
                        // example, a lastFedTime of 1000 gives a birthTime of 1000 + 126000 =
                        // 127000.
                        fish.birthTime = fish.lastFedTime + 126000L;
                        TapFishDataHelper.getInstance().updateFishDb(fish);

                    }
                }
            }
        }
    }

    /**
     * Appends to the caller's list the primary key of each tuple in the free special item table.
     * The list is the output; nothing is returned.
     */
    private void loadFreeSpecialBubbleFishesFromDb(ArrayList<Integer> freeSpecialBubbleFishesKeys, int oldVersion)
    {
        EventHandler event = EventHandler.getInstance();
        FreeSpecialItemIdTable freeSpecialfishTable = null;
        String tableName = "free_special_item_key_table";

        // When the active event has already ended, the table comes from the current event state.
        // Otherwise it is loaded from the gifting manager's stored data for oldVersion.
        if(EventHandler.getInstance()!= null && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
            EventState eventState = event.getCurrentEventState();
            if(eventState!=null){
                freeSpecialfishTable = (FreeSpecialItemIdTable)eventState.getStateTable(tableName);
            }
        }
        else{
            freeSpecialfishTable = (FreeSpecialItemIdTable)PostEventGiftingManager.getInstance().retrieveEventSpecificTable(oldVersion, tableName, TapFishDataHelper.getInstance());

        }

        if(freeSpecialfishTable != null){
            for(int i = 0; i< freeSpecialfishTable.size(); i++ ){
                FreeSpecialItemIdTable.FreeSpecialItemTuple specialTuple = freeSpecialfishTable.get(i);
                int key = specialTuple.getPrimaryKey();
                freeSpecialBubbleFishesKeys.add(key);
            }
        }
    }

    /**
     * Handles the current tank's on-screen bubble fish. Each one is taken off the fish layer and
     * its animation cleared. It is then either deleted or turned into a normal fish with
     * changedToNormalFish(true).
     */
    private void changeCurrentTankBubbleFishes(ArrayList<Integer> freeSpecialBubbleFishesKeys, boolean isGameReset, ArrayList<Integer> bubbleFishesZKeysToDelete)
    {
        if (TankManager.getInstance().getCurrentTank() != null)
        {
            Layer fishLayer = TankManager.getInstance().getCurrentTank().getFishLayer();
            ArrayList<BubbleFish> bubbleFishes = new ArrayList<BubbleFish>();
            // Bubble fish are first copied into a separate list, so removing them from the layer
            // does not happen while getChildren is being iterated.
            for (GameHandler handler : fishLayer.getChildren())
            {
                if (handler instanceof BubbleFish)
                {
                    bubbleFishes.add((BubbleFish) handler);
                }
            }

            for (BubbleFish fish : bubbleFishes)
            {
                fishLayer.remove(fish);
                fish.setAnimation(null);
                if (freeSpecialBubbleFishesKeys.contains(fish.getPrimaryKey())
                        || (bubbleFishesZKeysToDelete != null && bubbleFishesZKeysToDelete.contains(fish.getPrimaryKey())))
                {
                    TapFishDataHelper.getInstance().deleteFish(fish);
                    // Removing the matched key keeps the same key from deleting another fish later
                    // in convertBubbleFishesToNormal.
                    freeSpecialBubbleFishesKeys.remove((Integer) fish.getPrimaryKey());
                    continue;
                }
                fish.changedToNormalFish(true);
            }
        }
    }

    /**
     * Collects the primary keys of unused reward fish that still exist in any tank. It then lets
     * the gifting manager group the table's rewards and returns that manager's cleaned key list.
     */
    private ArrayList<Integer> putBubbleZfishesToRewradTable(int oldVersion)
    {
        ArrayList<Integer> bubbleZKeysToDelete = new ArrayList<Integer>();

        EventHandler event = EventHandler.getInstance();
        EventGiftRewardsTable unusedRewardItems = null;
        String tableName = "event_unused_rewards_table";

        // An oldVersion of -1 selects the current event state's table. Any other value loads the
        // stored table for that version.
        if (oldVersion != -1)
        {
            unusedRewardItems = (EventGiftRewardsTable)PostEventGiftingManager.getInstance().retrieveEventSpecificTable(oldVersion, tableName, TapFishDataHelper.getInstance());
        }
        else
        {
            if (event != null)
            {
                EventState eventState = event.getCurrentEventState();
                if(eventState!=null){
                    unusedRewardItems = (EventGiftRewardsTable)eventState.getStateTable(tableName);
                }
            }
        }

        if(unusedRewardItems!=null && unusedRewardItems.size() > 0) {
            for (int i = 0; i < unusedRewardItems.size(); i++) {
                EventGiftRewardsTable.EventGiftRewardsTuple tupple = unusedRewardItems.get(i);
                int bubbleKey = tupple.getUnusedItemPrimaryKey();

                if (TankManager.getInstance().m_gameTanks != null && TankManager.getInstance().m_gameTanks.size() > 0) {

                    // Each tank is searched separately, so a key found in two tanks is added
                    // twice. For example, key 42 present in tanks 1 and 3 gives [42, 42].
                    for (int k = 0; k < TankManager.getInstance().m_gameTanks.size(); k++) {
                        ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().m_gameTanks.get(k).getTankId());

                        if (fishes == null || fishes.size() < 0) {
                            continue;
                        }

                        // At most one key is recorded per tank
                        for (FishDB fish : fishes) {

                            if (fish.primaryKey == bubbleKey) {

                                bubbleZKeysToDelete.add(bubbleKey);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Called even when no table was found, in which case it receives a null table and an empty
        // key list.
        ArrayList<Integer> cleanedBubbleZKeysToDelete = PostEventGiftingManager.getInstance().groupSameTypeOfRewardsIntoGlobalTable(unusedRewardItems, bubbleZKeysToDelete);

        if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))
        {
            ((TapFishActivity) TapFishBaseActivity.getActivity()).checkEventExpiryGiftButton();
        }

        return cleanedBubbleZKeysToDelete;
    }

    /**
     * Clears the five bubble event preference entries, covering love time, drop time, fish count,
     * item glow and reset count.
     */
    @Override
    public void reset() {
        TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
        preferences.removeKeyValue("bubbleFishLastLoveTime");
        preferences.removeKeyValue("lastBubbleFishDropTime");
        preferences.removeKeyValue("bubbleFishCount");
        preferences.removeKeyValue("EventSpecialItemGlow");
        preferences.removeKeyValue("bubbleEventResetStateCount");
    }

    /**
     * On activation, stored inventory bubble fish are converted to normal ones through the data
     * helper.
     */
    @Override
    public void onActivation() {
        TapFishDataHelper.getInstance().convertInventoryBubbleFishesToNormal();
    }

    /**
     * Cancels the love glow timer if the active version 5 event has registered one.
     */
    private void removeLoveGlowTimer() {
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5)
        {
            BubbleFishEvent activeEvent = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
            if( activeEvent.getTimerEvent().containsKey("bubbleLoveGlowTimer") ){
                // The timer is removed from the scheduler first and then dropped from the map, so
                // a second call finds no key and does nothing.
                activeEvent.getTimedEventScheduler().removeTimedEvent(activeEvent.getTimerEvent().get("bubbleLoveGlowTimer"));
                activeEvent.getTimerEvent().remove("bubbleLoveGlowTimer");
            }
        }
    }
}
