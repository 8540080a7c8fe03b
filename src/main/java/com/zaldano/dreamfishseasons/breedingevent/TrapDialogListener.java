/*
 * Receives either a yes answer carrying a TFBreedingEventTrapItem or a no-thanks answer that
 * carries no data.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;

public interface TrapDialogListener 
{
	public void onYes(TFBreedingEventTrapItem tItem);

	public void onNoThanks();
}
