// Stand-in for the Android Market billing service AIDL (legacy in-app billing v1/v2): answers locally, and no purchase is ever paid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

public interface IMarketBillingService extends IInterface {

	public Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * The local market: whatever binder the app is handed, asInterface answers with this,
	 * unless the binder already carries an IMarketBillingService of its own.
	 */
	public static class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		// Response codes of the market billing API (RESPONSE_CODE).
		private static final int RESULT_OK = 0;
		private static final int RESULT_SERVICE_UNAVAILABLE = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMarketBillingService) {
				return (IMarketBillingService) iin;
			}
			return new Stub();
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Billing is reported as supported, so the game offers its store; every other request
		 * (purchase, restore, purchase information, confirmations) answers
		 * RESULT_SERVICE_UNAVAILABLE with no request id and no purchase intent, so nothing is
		 * ever bought.
		 */
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			Bundle response = new Bundle();
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_OK);
			} else {
				Log.d("IMarketBillingService", method + " for " + request.getString("ITEM_ID") + ": service unavailable");
				response.putInt("RESPONSE_CODE", RESULT_SERVICE_UNAVAILABLE);
			}
			return response;
		}
	}
}
