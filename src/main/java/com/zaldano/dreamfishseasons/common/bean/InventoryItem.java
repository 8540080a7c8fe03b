/*
 * Groups InventoryDB records that share one store, category and item id, along with a slot index
 * and a count.
 */
package com.zaldano.dreamfishseasons.common.bean;

import java.util.ArrayList;

public class InventoryItem {

	/**
	 * Starts with room for five records.
	 */
	public ArrayList<InventoryDB> inventoryDBs = new ArrayList<InventoryDB>(5);
	public short storeId = 0;
	public short categoryId = 0;
	public short itemId = 0;
	public int inventoryIndex = 0;
	public int count = 0;
	
}
