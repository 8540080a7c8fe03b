/*
 * Base for popup callbacks whose three handlers do nothing, so subclasses override only what they
 * need and can read the spin model they hold.
 */
package com.zaldano.dreamfishseasons.spinforfree;

public class SpinForFreeDialogListener {
	protected SpinForFreeModel mSffModel = null;

	public SpinForFreeDialogListener(SpinForFreeModel sffModel) {
		setSpinForFreeModel(sffModel);
	}

	public void onOk() {

	}

	public void onCancel() {

	}

	public void onDismiss() {

	}

	public void setSpinForFreeModel(SpinForFreeModel sffModel) {

		this.mSffModel = sffModel;
	}

	public SpinForFreeModel getSpinForFreeModel() {

		return mSffModel;
	}
}
