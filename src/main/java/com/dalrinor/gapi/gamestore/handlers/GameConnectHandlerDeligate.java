package com.dalrinor.gapi.gamestore.handlers;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;

/**
 * GameConnectHandler sends error-status responses, parse exceptions and cancels all to
 * connectFetchFailedWithErrorType.
 */
public interface GameConnectHandlerDeligate {

	
	/**
	 * This method get called when connection is successfully fetched.
	 */
	public void connectFetchSuccessWithResponseData(ConnectResponseModel connectResponse);
	
	/**
	 * This method get call if it fails to connect with server.
	 */
	public void connectFetchFailedWithErrorType(Constants.StatusType aStatus, String errorMessage);
}
