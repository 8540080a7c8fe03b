package com.zaldano.googleinappbilling.util;

import com.dalrinor.gapi.common.GapiConfig;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a response code (an integer) and possibly a message (String). You can get
 * those by calling {@link #getResponse()} and {@link #getMessage()}
 * respectively. You can also inquire whether a result is a success or a failure
 * by calling {@link #isSuccess()} and {@link #isFailure()} respectively.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or whitespace-only message is replaced by the description of the code; otherwise
		// the description is appended, e.g. "x" becomes "x (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: "
					+ IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		// Only code 0 counts as success, so every other code, including the negative helper codes,
		// is a failure.
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}

	public boolean isNotOwned() {
		return mResponse == 8;
	}

	public boolean isCancelled() {
		return mResponse == -1005;
	}

	/**
	 * Method to return corresponding error message based on Iab Response
	 * @param iabResult
	 * @return String : error message
	 */
	public String getCorrespondingErrorMessage(IabResult iabResult) {
		String returnMsg = "An error has occured and this InApp purchase could not be processed. Try again, later.";
		String mapMsgId = "billing_response_error";
		
		// Codes without a case here, such as 0 or 2, keep the generic "billing_response_error" id
		// set above.
		switch (mResponse) {
		case 1:
			mapMsgId = "billing_response_user_canceled";
			break;
		case 3:
			mapMsgId = "billing_response_billing_unavailable";
			break;
		case 4:
			mapMsgId = "billing_response_item_unavailable";
			break;
		case 5:
			mapMsgId = "billing_response_developer_error";
			break;
		case 6:
			mapMsgId = "billing_response_error";
			break;
		case 7:
			mapMsgId = "billing_response_item_already_owned";
			break;
		case 8:
			mapMsgId = "billing_response_item_not_owned";
			break;
		case -1000:
			mapMsgId = "iabhelper_error_base";
			break;
		case -1001:
			mapMsgId = "iabhelper_remote_exception";
			break;
		case -1002:
			mapMsgId = "iabhelper_bad_response";
			break;
		case -1003:
			mapMsgId = "iabhelper_verification_failed";
			break;
		case -1004:
			mapMsgId = "iabhelper_send_intent_failed";
			break;
		case -1005:
			mapMsgId = "iabhelper_user_cancelled";
			break;
		case -1006:
			mapMsgId = "iabhelper_unknown_purchase_response";
			break;
		case -1007:
			mapMsgId = "iabhelper_missing_token";
			break;
		case -1008:
			mapMsgId = "iabhelper_unknown_error";
			break;
		case -1009:
			mapMsgId = "iabhelper_not_setup";
			break;
		case -1011:
			mapMsgId = "iabhelper_unexpected_bundle_type";
			break;
		case -1010:
			mapMsgId = "iabhelper_async_operation_failed";
			break;
		}
		
		
		// If the lookup throws, the hard-coded English text above is returned instead.
		try {
			returnMsg = GapiConfig.getInstance().getMsgById(mapMsgId);
		} catch (Exception e) {
			// keep the default message
		}
		
		return returnMsg;
	}
	
}
