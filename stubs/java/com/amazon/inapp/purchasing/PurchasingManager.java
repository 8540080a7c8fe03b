// Stand-in for the Amazon In-App Purchasing SDK: answers the registered observer locally; purchases never complete (unpaid) unless a test sets testPurchasesPaid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PurchasingManager {

	private static final String TAG = "PurchasingManager";

	/** The user id this stand-in signs in with. */
	private static final String LOCAL_USER_ID = "local-amazon-user";

	/** Only tests set this: when true a purchase request completes as a paid consumable. */
	public static boolean testPurchasesPaid = false;

	private static BasePurchasingObserver observer;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Registers the observer; it is told on the main thread that the (local, sandbox) store is available. */
	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		handler.post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		final BasePurchasingObserver current = observer;
		if (current != null) {
			handler.post(new Runnable() {
				public void run() {
					current.onGetUserIdResponse(new GetUserIdResponse(requestId,
							GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, LOCAL_USER_ID));
				}
			});
		}
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = UUID.randomUUID().toString();
		final BasePurchasingObserver current = observer;
		if (current != null) {
			handler.post(new Runnable() {
				public void run() {
					PurchaseResponse response;
					if (testPurchasesPaid) {
						response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
								new Receipt(sku, Item.ItemType.CONSUMABLE));
					} else {
						Log.d(TAG, "purchase of " + sku + " not completed: no store on this device");
						response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
					}
					current.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}
}
