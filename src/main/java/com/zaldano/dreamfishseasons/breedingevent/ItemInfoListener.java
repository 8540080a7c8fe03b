/*
 * Declares four callbacks: a failure with a message, two click events and a dismissal.
 */
package com.zaldano.dreamfishseasons.breedingevent;

public interface ItemInfoListener 
{
	public void onFailure(String message);
	public void onClickView();
	public void onDismissListener();
	public void onClickMessage();
}
