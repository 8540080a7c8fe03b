/*
 * Callback base class for DailySpinDialog: subclasses override onOk, onCancel and onDismiss, which
 * are empty here, and can read the StoreVirtualItem given at construction.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import com.zaldano.bean.StoreVirtualItem;

public class DailySpinDialogListener {
	protected StoreVirtualItem vi = null;

	public DailySpinDialogListener(StoreVirtualItem vi) {
		setVi(vi);
	}

	public void onOk(DailySpinDialog dialog) {
	}

	public void onCancel(DailySpinDialog dialog) {
	}

	public void onDismiss() {
	}

	public void setVi(StoreVirtualItem vi) {
		this.vi = vi;
	}

	public StoreVirtualItem getVi() {
		return vi;
	}

}
