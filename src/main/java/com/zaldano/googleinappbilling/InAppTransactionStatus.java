/*
 * Holds one row of the in-app transaction status table: order id, purchase token, SKU and a
 * status, where 0 marks a recorded purchase not yet awarded.
 */
package com.zaldano.googleinappbilling;

public class InAppTransactionStatus {

	private String token;
	private String sku;
	private int status;
	private String orderId;

	public InAppTransactionStatus(String orderId, String token, String sku, int status) {
		super();
		this.token = token;
		this.sku = sku;
		this.status = status;
		this.orderId = orderId;
	}

	public int getStatus() {
		return status;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}
}
