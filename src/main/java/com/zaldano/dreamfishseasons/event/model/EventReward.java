/*
 * Describes one event reward: a position string naming a store item by three comma-separated ids,
 * and a breed count used to order rewards. Call evaluateVirtualItem first: it parses the position
 * and looks up the item, and until then the id getters return 0 and getRewardVirtualItem returns
 * null.
 */
package com.zaldano.dreamfishseasons.event.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;

import java.util.ArrayList;

public class EventReward implements Comparable<EventReward>{

    private String position;
    private String breedCount;
    private StoreVirtualItem mRewardVirtualItem;
    private int mStoreId;
    private int mCatId;
    private int mObjectId;

    public int getObjectId() {
        return mObjectId;
    }

    public int getCatId() {
        return mCatId;
    }

    public int getStoreId() {
        return mStoreId;
    }

    // position holds "storeId,categoryId,objectId"
    private void resolveIds(){

        // If position is null, has fewer than three parts or holds a non-number, the exception is
        // only logged. Ids parsed before the failure keep their new values, and the rest keep
        // their previous ones, which are 0 at first.
        try{
            String[] ids = TapFishUtil.getSplitedStringwithDelimeter
                    (position, ",");
            mStoreId = Integer.parseInt(ids[0]);
            mCatId = Integer.parseInt(ids[1]);
            mObjectId = Integer.parseInt(ids[2]);
        }catch(Exception e){
            GapiLog.e("EventRewardData",e);
        }
    }

    public void evaluateVirtualItem(){
        resolveIds();
        mRewardVirtualItem = TapFishUtil.getVirtualItem((short) mStoreId, (short) mCatId, (short) mObjectId);
    }

    public StoreVirtualItem getRewardVirtualItem(){
        return mRewardVirtualItem;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBreedCount() {
        return breedCount;
    }

    public void setBreedCount(String breedCount) {
        this.breedCount = breedCount;
    }

    /**
     * Returns the reward's index in EventManager's shared reward list, matched by equals, or -1
     * when it is not there.
     */
    public int getRewardNo(StoreVirtualItem reward){
        ArrayList<StoreVirtualItem> rewards = EventManager.getInstance().getRewards();
        return rewards.contains(reward) ? rewards.indexOf(reward) : -1;
    }

    @Override
    public int compareTo(EventReward another) {
        // Sorts in ascending order of breed count read as an integer, so "3" comes before "10"
        // (result -1), although as text it would come after; a null or non-numeric count throws
        // NumberFormatException.
        return Integer.parseInt(breedCount) < Integer.parseInt(another.breedCount) ? -1 :
                (Integer.parseInt(breedCount) > Integer.parseInt(another.breedCount) ? 1 : 0);
    }
}
