/*
 * Holds one event's configuration as plain fields with getters and setters: ids, a name, and level
 * and timing values kept as strings; the two fish, both as ids and as store items; and lists of
 * rewards, breeding results and attraction items. Nothing here parses, validates or links these
 * values. Each setter stores what it is given, and each list getter returns the stored list
 * itself, so a caller that changes it changes the model.
 */
package com.zaldano.dreamfishseasons.event.model;

import com.zaldano.bean.StoreVirtualItem;

import java.util.ArrayList;

public class EventModel {

    private String id;
    private String fish1Id;
    private String fish2Id;
    private String eventName;
    /**
     * These start as null and stay null until setFish1 or setFish2 is called; setting fish1Id or
     * fish2Id does not fill them, so the ids and the items can disagree.
     */
    private StoreVirtualItem fish1 = null;
    private StoreVirtualItem fish2 = null;
    private String minLevel;
    private String eventStartTime;
    private String eventLifeTime;
    /**
     * These three lists have no initial value, so their getters return null until a setter has
     * run.
     */
    private ArrayList<EventReward> rewards;
    private ArrayList<EventBreedResult> breedingResult;
    private ArrayList<EventAttractionItem> attractionItems;
    private String msg1;
    private String msg2;
    private String TrophyId = null ;
    private int eventVersion= 0;


    public int getEventVersion() {
        return eventVersion;
    }

    public void setEventVersion(int eventVersion) {
        this.eventVersion = eventVersion;
    }

    public StoreVirtualItem getFish1() {
        return fish1;
    }

    public void setFish1(StoreVirtualItem fish1) {
        this.fish1 = fish1;
    }

    public StoreVirtualItem getFish2() {
        return fish2;
    }

    /**
     * Builds a new two-element list on each call, with fish1 at index 0 and fish2 at index 1; an
     * unset fish still takes its slot as null, so the size is 2 even when neither fish is set.
     */
    public ArrayList<StoreVirtualItem> getAllFish(){
        ArrayList<StoreVirtualItem> fish = new ArrayList<>();
        fish.add(fish1);
        fish.add(fish2);
        return fish;
    }

    public void setFish2(StoreVirtualItem fish2) {
        this.fish2 = fish2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFish2Id() {
        return fish2Id;
    }

    public void setFish2Id(String fish2Id) {
        this.fish2Id = fish2Id;
    }

    public ArrayList<EventReward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<EventReward> rewards) {
        this.rewards = rewards;
    }

    public String getEventLifeTime() {
        return eventLifeTime;
    }

    public void setEventLifeTime(String eventLifeTime) {
        this.eventLifeTime = eventLifeTime;
    }

    public ArrayList<EventAttractionItem> getAttractionItems() {
        return attractionItems;
    }

    public void setAttractionItems(ArrayList<EventAttractionItem> attractionItems) {
        this.attractionItems = attractionItems;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    /**
     * Reads the TrophyId field, which is null until setEventTrophyId is called.
     */
    public String getEventTrophyId() {
        return TrophyId;
    }

    public void setEventTrophyId(String eventTrophyId) {
        TrophyId = eventTrophyId;
    }

    public String getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(String minLevel) {
        this.minLevel = minLevel;
    }

    public String getFish1Id() {
        return fish1Id;
    }

    public void setFish1Id(String fish1Id) {
        this.fish1Id = fish1Id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public ArrayList<EventBreedResult> getBreedingResult() {
        return breedingResult;
    }

    public void setBreedingResult(ArrayList<EventBreedResult> breedingResult) {
        this.breedingResult = breedingResult;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }

}
