/*
 * Receives a verified purchased order, a failure string, or a network failure.
 */
package com.dalrinor.gapi.inapppurchases;

public interface OrderClaimListener {
	public void onSuccess(PurchasedOrder purchasedOrder);
	public void onFailure(String orderClaimUrl);
	public void onNetworkFailure();
}
