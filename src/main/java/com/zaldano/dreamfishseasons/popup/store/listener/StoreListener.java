/*
 * Callback run when a store virtual item is touched, receiving that item.
 */
package com.zaldano.dreamfishseasons.popup.store.listener;

import com.zaldano.bean.StoreVirtualItem;

public interface StoreListener {
	public void onTouch(final StoreVirtualItem item);
}
