/*
 * Groups collectible items into five fixed levels, one list per level, with no method that picks a
 * level by number. Each list starts empty, so a getter returns null only after a setter has stored
 * null. Getters return the live list, and setters replace the reference without copying, so the
 * caller keeps sharing the list it passed in.
 */
package com.zaldano.dreamfishseasons.event.model;

import java.util.ArrayList;

public class LevelWiseCollectibleItems {

    /**
     * The level lists are independent: an item added to one is not checked against the others, so
     * the same item can sit in several levels.
     */
    private ArrayList<CollectibleItem> level1CollectibleItems = new ArrayList<CollectibleItem>();
    private ArrayList<CollectibleItem> level2CollectibleItems = new ArrayList<CollectibleItem>();
    private ArrayList<CollectibleItem> level3CollectibleItems = new ArrayList<CollectibleItem>();
    private ArrayList<CollectibleItem> level4CollectibleItems = new ArrayList<CollectibleItem>();
    private ArrayList<CollectibleItem> level5CollectibleItems = new ArrayList<CollectibleItem>();



    public ArrayList<CollectibleItem> getLevel1CollectibleItems() {
        return level1CollectibleItems;
    }

    public void setLevel1CollectibleItems(ArrayList<CollectibleItem> level1CollectibleItems) {
        this.level1CollectibleItems = level1CollectibleItems;
    }

    public ArrayList<CollectibleItem> getLevel2CollectibleItems() {
        return level2CollectibleItems;
    }

    public void setLevel2CollectibleItems(ArrayList<CollectibleItem> level2CollectibleItems) {
        this.level2CollectibleItems = level2CollectibleItems;
    }

    public ArrayList<CollectibleItem> getLevel3CollectibleItems() {
        return level3CollectibleItems;
    }

    public void setLevel3CollectibleItems(ArrayList<CollectibleItem> level3CollectibleItems) {
        this.level3CollectibleItems = level3CollectibleItems;
    }

    public ArrayList<CollectibleItem> getLevel4CollectibleItems() {
        return level4CollectibleItems;
    }

    public void setLevel4CollectibleItems(ArrayList<CollectibleItem> level4CollectibleItems) {
        this.level4CollectibleItems = level4CollectibleItems;
    }

    public ArrayList<CollectibleItem> getLevel5CollectibleItems() {
        return level5CollectibleItems;
    }

    public void setLevel5CollectibleItems(ArrayList<CollectibleItem> level5CollectibleItems) {
        this.level5CollectibleItems = level5CollectibleItems;
    }
}
