/*
 * Represents one store category that links back to its owning StoreModel and holds its items in a
 * map keyed by each item's visible id as a string. Tag and value parsing are passed unchanged to
 * StoreCommonModel and locked with final. Categories sort by ascending position. Equality and
 * hashing rest on the name and visible id, and equals also compares the owning store.
 */
package com.dalrinor.gapi.gamestore.models;

import java.util.HashMap;

import org.xml.sax.AttributeList;

public class StoreCategoryModel extends StoreCommonModel implements Comparable<StoreCategoryModel> {

	public StoreModel store;
	/**
	 * Keys are decimal strings of item visible ids, the same form getStoreItemModel builds for
	 * lookup.
	 */
	public HashMap<String, IStoreItemModel> items = new HashMap<String, IStoreItemModel>(5);
	public short storeVisibleId = 0; 

	public StoreCategoryModel() {
		
	}
	
	/**
	 * @return the store
	 */
	public StoreModel getStore() {
		return store;
	}

	/**
	 * @param store
	 */
	public void setStore(StoreModel store) {
		this.store = store;
	}

	/**
	 * @param itemVisibleId
	 * @return StoreItemModel
	 */
	public IStoreItemModel getStoreItemModel(short itemVisibleId) {
		// The short is turned into its decimal string, so id 7 looks up key "7"; a missing key
		// returns null.
		IStoreItemModel si = null;
		try {
			si = items.get(itemVisibleId + "");
		} catch (Exception e) {}
		return si;
	}
	
	
	@Override
	public final void parseTag(String tag, AttributeList atts) {
		super.parseTag(tag, atts);
	}
	
	@Override
	public final void parseValue(String buf) {
		super.parseValue(buf);
	}

	/**
	 * Needs store set first; both this method and getStore_id read straight through the store
	 * reference.
	 */
	public String getStoreName() {
		return store.getName();
	}

	public String getStore_id() {
		return store.getId();
	}
	
	@Override
	public int compareTo(StoreCategoryModel another) {
		// Ascending by position: 2 against 5 gives -1, and equal positions give 0.
		int lhsNum = this.position;
		int rhsNum = another.position;
		return lhsNum == rhsNum ? 0 : (lhsNum < rhsNum ? -1 : 1);
	}
	
	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 74;
		// The hash is (74 plus the name hash) times 37, plus the visible id hash, with null parts
		// counting as 0. A null name and a null id give 2738.
		result = prime * (result + ((this.getName() == null) ? 0 : this.getName().hashCode()));
		result = result + ((visible_id == null) ? 0 : visible_id.hashCode());
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals must pass first, and then the store and the visible id must also match,
		// with two nulls counting as equal.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		StoreCategoryModel other = (StoreCategoryModel) obj;
		if (this.store == null) {
			if (other.store != null)
				return false;
		} else if (!this.store.equals(other.store))
			return false;
		if (this.visible_id == null ? other.visible_id != null : !this.visible_id.equals(other.visible_id))
			return false;
		
		return true;
	}
}
