/*
 * Callback that is handed an int identifying a flipped view.
 */
package com.zaldano.dreamfishseasons.splash;

public interface OnViewFlippedListner {
	

	void onViewFlipped(int view);
}
