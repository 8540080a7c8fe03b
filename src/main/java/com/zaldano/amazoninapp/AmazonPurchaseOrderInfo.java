/*
 * Mutable holder for a single in-app purchase record. Every value is a String that starts as null
 * and is accessed only through plain getter and setter pairs. Nothing is parsed or checked, so
 * amounts and times stay in whatever text form the caller stores.
 */
package com.zaldano.amazoninapp;

public class AmazonPurchaseOrderInfo {
	
	private String requestId=null;
	private String currencyType=null;
	/**
	 * The amount is kept as text, so any caller doing arithmetic has to parse it and handle null
	 * itself.
	 */
	private String awardCurrencyAmount=null;
	private String purchaseStatus=null;
	private String productId=null;
	private String purchaseTime=null;
	/**
	 * The field name starts with a capital letter, while its accessors use getUpdateTime and
	 * setUpdateTime; anything that maps fields by name sees "UpdateTime".
	 */
	private String UpdateTime =null;
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}
	public String getCurrencyType() {
		return currencyType;
	}
	public void setPurchaseStatus(String purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}
	public String getPurchaseStatus() {
		return purchaseStatus;
	}
	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public String getPurchaseTime() {
		return purchaseTime;
	}
	public void setUpdateTime(String updateTime) {
		this.UpdateTime = updateTime;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setAwardCurrencyAmount(String awardCurrencyAmount) {
		this.awardCurrencyAmount = awardCurrencyAmount;
	}
	public String getAwardCurrencyAmount() {
		return awardCurrencyAmount;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductId() {
		return productId;
	}

}
