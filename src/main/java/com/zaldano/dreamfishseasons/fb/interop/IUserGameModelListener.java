/*
 * Callback for a request that on success delivers the user's game models, and otherwise reports
 * failure, network failure with a status string, or cancel.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import java.util.ArrayList;

public interface IUserGameModelListener {
	
	void onSuccess(ArrayList<UserGameModel> userGameModel);
	
	void onFailure(String status);
	
	void onNetworkFailure(String status);
	
	void onCancel();
}
