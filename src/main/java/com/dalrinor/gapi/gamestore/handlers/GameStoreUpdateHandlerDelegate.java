/*
 * Callbacks for a store update: success passes a message, failure passes a status type and
 * message.
 */
package com.dalrinor.gapi.gamestore.handlers;

import com.dalrinor.gapi.common.util.Constants;

public interface GameStoreUpdateHandlerDelegate {
	public void storeUpdateSuccess(String message);

    public void storeUpdateFailed(Constants.StatusType aStatus, String errorMessage);

}
