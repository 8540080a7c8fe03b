/*
 * Declares two callbacks, one for a yes choice, one for no.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

public interface ITrainingEventHireAProListener {
	
	void onYesClick();
	
	void onNoClick();

}
