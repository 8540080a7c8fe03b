package com.zaldano.googleinappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data JSON the billing service returns.
 */
public class Purchase {

	private String mOrderId;
	private String mSku;
	private int mPurchaseState;
	private String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * 0 purchased, 1 canceled, 2 refunded.
	 */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	/**
	 * The token that consumes the purchase.
	 */
	public String getToken() {
		return mToken;
	}
}
