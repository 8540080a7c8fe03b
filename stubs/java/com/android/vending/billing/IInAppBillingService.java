// Stand-in for Google Play's In-app Billing v3 service AIDL (IInAppBillingService): answers locally, owns nothing, and no purchase is ever paid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * The local store: whatever binder the app is handed, asInterface answers with this,
	 * unless the binder already carries an IInAppBillingService of its own.
	 */
	public static class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		// Response codes of the billing API (RESPONSE_CODE).
		private static final int BILLING_RESPONSE_RESULT_OK = 0;
		private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
		private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
		private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return new Stub();
		}

		public IBinder asBinder() {
			return this;
		}

		/** In-app items (API 3) are supported, so the game offers its store; subscriptions are not. */
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			if (apiVersion >= 3 && "inapp".equals(type)) {
				return BILLING_RESPONSE_RESULT_OK;
			}
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}

		/** A purchase never starts: no BUY_INTENT, response code "service unavailable". */
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Log.d("IInAppBillingService", "purchase of " + sku + " not started: service unavailable");
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE);
			return response;
		}

		/** The user owns nothing. */
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return response;
		}

		/** Nothing is owned, so nothing can be consumed. */
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
	}
}
