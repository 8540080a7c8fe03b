package com.dalrinor.gapi.gamestore.handlers;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;

/**
 * Load outcome callbacks. Success hands over a ConnectResponseModel, the same type the connect
 * step delivers.
 */
public interface GameLoadHandlerDelegate {

	// This method called if any failure occurs while load
	public void loadFailedWithErrorType(Constants.StatusType aStatus, String errorMessage);

	// This method called if progress has been made for load data
	public void loadProgress();

	// this method get called when load is successful 
	// and connectResponseObject gives reference to all info like device, user, user preference and store 
	public void loadSuccessWithConnectModel(ConnectResponseModel connectResponseObject);
        }
