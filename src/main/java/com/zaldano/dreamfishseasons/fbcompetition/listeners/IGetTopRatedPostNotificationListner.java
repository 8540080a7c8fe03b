/*
 * Receives the list of top-rated like counts, or an error text.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

import java.util.ArrayList;

public interface IGetTopRatedPostNotificationListner {

	void onSuccess(ArrayList<Integer> ratingsList);
	
	void onFailure(String error);
}
