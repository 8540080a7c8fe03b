/*
 * Holds one in-app purchase step, such as order and product ids, action time and source, amounts,
 * transaction state and any exception trace, and turns it into JSON for sending. Fields are
 * private and write-only through setters, so getInAppMJsonFormat is the only way their values
 * leave the object.
 */
package com.dalrinor.gapi.common.dazzle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged step of an in-app purchase.
 */
public class InAppModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields start as "", so a step with nothing set still produces every key with an empty
	 * value.
	 */
	private String orderId = "";
	private String requestId = "";
	private String productId = "";
	private String userLevel = "";
	private String actionSource = "";
	private String developerPayLoad = "";
	private String actionTime = "";
	private String UDID = "";
	private String exceptionTrace = "";
	private String currencyType = "";
	private String currency = "";
	private String amount = "";
	private String transactionState = "";
	private String status = "";

	/**
	 * The setters accept null. A null field is then left out of the JSON, because org.json's put
	 * removes a key whose value is null.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public void setActionSource(String actionSource) {
		this.actionSource = actionSource;
	}

	public void setDeveloperPayLoad(String developerPayLoad) {
		this.developerPayLoad = developerPayLoad;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public void setUDID(String UDID) {
		this.UDID = UDID;
	}

	public void setExceptionTrace(String exceptionTrace) {
		this.exceptionTrace = exceptionTrace;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTransactionState(String transactionState) {
		this.transactionState = transactionState;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads the fields of the model argument, not of this object. Each key matches its field name
	 * except status, which is written as "user_state".
	 */
	public JSONObject getInAppMJsonFormat(InAppModel model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("orderId", model.orderId);
		json.put("requestId", model.requestId);
		json.put("productId", model.productId);
		json.put("userLevel", model.userLevel);
		json.put("actionSource", model.actionSource);
		json.put("developerPayLoad", model.developerPayLoad);
		json.put("actionTime", model.actionTime);
		json.put("UDID", model.UDID);
		json.put("exceptionTrace", model.exceptionTrace);
		json.put("currencyType", model.currencyType);
		json.put("currency", model.currency);
		json.put("amount", model.amount);
		json.put("transactionState", model.transactionState);
		json.put("user_state", model.status);
		return json;
	}
}
