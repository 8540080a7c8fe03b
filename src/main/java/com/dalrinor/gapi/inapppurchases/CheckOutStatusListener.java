/*
 * Receives parsed checkout orders, a failure string, or a network failure.
 */
package com.dalrinor.gapi.inapppurchases;

import java.util.ArrayList;

public interface CheckOutStatusListener {
	public void onSuccess(ArrayList<Order> orders);
	public void onFailure(String orderClaimUrl);
	public void onNetworkFailure();
}
