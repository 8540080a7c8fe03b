/*
 * Callback contract for a click on an inventory item, giving the handler the clicked view, the
 * inventory store, the side panel manager and the item.
 */
package com.zaldano.dreamfishseasons.popup.store.listener;

import android.view.View;

import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;

public interface InventoryListener {
	public void onClick(View v, final InventoryDB inventoryDB, final PannelManager pannelManager, InventoryItem item);
}
