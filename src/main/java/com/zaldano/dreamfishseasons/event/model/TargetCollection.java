/*
 * Holds one target collection: its id, its collectibles, a per-level grouping of collectible items
 * and a list of float probabilities. Only collection_id starts as null, and the other three start
 * empty; nothing here checks that their sizes match or that the probabilities add up to any total.
 */
package com.zaldano.dreamfishseasons.event.model;

import java.util.ArrayList;

public class TargetCollection {

    private String collection_id = null ;
    private ArrayList<Collectible> collectibles = new ArrayList<Collectible>();
    private LevelWiseCollectibleItems levelWiseCollectibleItems  = new LevelWiseCollectibleItems();
    /**
     * The getter returns this list itself, so anything a caller adds goes straight into the
     * collection.
     */
    private ArrayList<Float> monsterProbablities = new ArrayList<Float>();

    public ArrayList<Collectible> getCollectibles() {
        return collectibles;
    }

    public void setCollectibles(ArrayList<Collectible> collectibles) {
        this.collectibles = collectibles;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public ArrayList<Float> getMonsterProbablities() {
        return monsterProbablities;
    }

    public void setMonsterProbablities(ArrayList<Float> monsterProbablities) {
        this.monsterProbablities = monsterProbablities;
    }

    public LevelWiseCollectibleItems getLevelWiseCollectibleItems() {
        return levelWiseCollectibleItems;
    }

    public void setLevelWiseCollectibleItems(LevelWiseCollectibleItems levelWiseCollectibleItems) {
        this.levelWiseCollectibleItems = levelWiseCollectibleItems;
    }
}
