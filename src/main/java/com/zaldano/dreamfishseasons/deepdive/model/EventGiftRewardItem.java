/*
 * Extends GiftRewardItem with event-specific reward data. It overrides the base accessors for
 * virtual item id, category, store, reward type, currency value and refunded item name with its
 * own fields. It also adds the event name, two primary keys and a percentage string.
 */
package com.zaldano.dreamfishseasons.deepdive.model;

import com.zaldano.dreamfishseasons.massgifting.GiftRewardItem;

public class EventGiftRewardItem extends GiftRewardItem {

    private int VirtualItemId;
    private int catId;
    private int storeId;
    private String rewardType;
    private int currencyValue;
    /**
     * Key of an unused-item record, kept separate from tuplePrimarykey. Both are 0 until set.
     */
    private int unusedItemPrimaryKey;
    private int tuplePrimarykey;

    private String eventName;
    private String refundedItemName;
    /**
     * Starts as an empty string rather than null, so getPercentage returns "" when it was never
     * set.
     */
    private String percentage = "";

    @Override
    public String getRefundedItemName() {
        return refundedItemName;
    }

    @Override
    public void setRefundedItemName(String refundedItemName) {
        this.refundedItemName = refundedItemName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getUnusedItemPrimaryKey() {
        return unusedItemPrimaryKey;
    }

    public void setUnusedItemPrimaryKey(int unusedItemPrimaryKey) {
        this.unusedItemPrimaryKey = unusedItemPrimaryKey;
    }

    @Override
    public int getCurrencyValue() {
        return currencyValue;
    }

    @Override
    public void setCurrencyValue(int currencyValue) {
        this.currencyValue = currencyValue;
    }

    @Override
    public String getRewardType() {
        return rewardType;
    }

    @Override
    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    @Override
    public int getStoreId() {
        return storeId;
    }

    @Override
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    @Override
    public int getCatId() {
        return catId;
    }

    @Override
    public void setCatId(int catId) {
        this.catId = catId;
    }

    @Override
    public int getVirtualItemId() {
        return VirtualItemId;
    }

    @Override
    public void setVirtualItemId(int virtualItemId) {
        // The parameter is lower camel case while the field starts upper case, so no this
        // qualifier is needed.
        VirtualItemId = virtualItemId;
    }

    public void setTuplePrimarykey(int tuplePrimarykey) {
        this.tuplePrimarykey = tuplePrimarykey;
    }

    public int getTuplePrimarykey() {
        return tuplePrimarykey;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
