/*
 * Four int fields behind plain get/set pairs; nothing is checked or derived, so each value reads
 * back exactly as it was set, and all four read 0 before any setter runs.
 */
package com.zaldano.dreamfishseasons.common.bean;

/**
 * Row of fl_event_collected_items_: how many of one artifact of a collection were collected.
 */
public class CollectedItemDB {
	private int primaryKey;
	private int collectionId;
	private int artifactId;
	private int count;

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public int getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(int artifactId) {
		this.artifactId = artifactId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
