/*
 * Popup base type: subclasses must implement show, while hide and cancel do nothing unless
 * overridden.
 */
package com.zaldano.dreamfishseasons.popup;

public abstract class TapFishPopUp
{
	public abstract void show();
	public void  hide(){};
	public void  cancel(){};
}
