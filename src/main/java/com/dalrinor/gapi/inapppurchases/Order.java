/*
 * Holds one checkout entry's status and claim url; CheckOutStatusParser builds it with one of the
 * two constants, giving PENDING entries an empty url.
 */
package com.dalrinor.gapi.inapppurchases;

public class Order {
	public static final String PENDING = "PENDING";
	public static final String CLAIM = "CLAIM";
	
	private String orderStatus = "";
	private String orderUrl = "";
	
	public Order(String orderStatus,String orderUrl ) {
		this.orderStatus = orderStatus;
		this.orderUrl = orderUrl;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
	
	
}
