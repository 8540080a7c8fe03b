/*
 * Holds one verified purchase notification as a value object, with each constructor argument
 * copied straight into a public field.
 */
package com.zaldano.googleinapp;

public class VerifiedPurchase {
	public Consts.PurchaseState m_purchaseState = null;
	public String m_notificationId = null;
	public String m_productId = null;
	public String m_orderId = null;
	public String m_developerPayload = null;
	/**
	 * A primitive, so unlike the other fields it has no null default.
	 */
	public long m_purchaseTime;
	
	public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId,  String productId, String orderId, long purchaseTime, String developerPayload) {
		m_purchaseState = purchaseState;
		m_notificationId = notificationId;
		m_productId = productId;
		m_orderId = orderId;
		m_purchaseTime = purchaseTime;
		m_developerPayload = developerPayload;
	}
}
