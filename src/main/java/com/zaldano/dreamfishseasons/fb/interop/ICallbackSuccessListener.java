/*
 * Callback for a request's outcome: success, failure or network failure with a status string, or
 * cancel.
 */
package com.zaldano.dreamfishseasons.fb.interop;

public interface ICallbackSuccessListener {
	
	void onSuccess();
	
	void onFailure(String status);
	
	void onNetworkFailure(String status);
	
	void onCancel();
}
