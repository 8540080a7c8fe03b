// Stand-in for the Android Market billing service AIDL (legacy in-app billing v1/v2): answers locally, and every purchase ends cancelled (unpaid).
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IMarketBillingService extends IInterface {

	public Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * The local market: whatever binder the app is handed, asInterface answers with this,
	 * unless the binder already carries an IMarketBillingService of its own.
	 */
	public static class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		// Response codes of the market billing API (RESPONSE_CODE), and an order's purchase state.
		private static final int RESULT_OK = 0;
		private static final int RESULT_SERVICE_UNAVAILABLE = 2;
		private static final int PURCHASE_STATE_CANCELED = 1;

		// The orders taken, by notification id: product id and developer payload.
		private static final HashMap<String, String[]> orders = new HashMap<String, String[]>();
		private static long lastRequestId;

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
		 * Billing is reported as supported, so the game offers its store. A purchase is taken with
		 * a purchase intent that stands for the market's checkout: nothing can be paid here, so
		 * started, it ends the order cancelled and notifies the app of it (IN_APP_NOTIFY), as the
		 * market does for an order that changed. The app then asks for the order, and the answer
		 * comes as the market sends it: PURCHASE_STATE_CHANGED, in the state CANCELED, unsigned
		 * (the app takes an unsigned order unless it is PURCHASED). Every other request (restore,
		 * confirmations) answers RESULT_SERVICE_UNAVAILABLE, so nothing is ever bought.
		 */
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String app = request.getString("PACKAGE_NAME");
			// the market sends its intents from the only context there is here, the app's process's
			Context market = ActivityThread.currentApplication();
			Bundle response = new Bundle();
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_OK);
			} else if ("REQUEST_PURCHASE".equals(method)) {
				long requestId = ++lastRequestId;
				orders.put(String.valueOf(requestId), new String[] { request.getString("ITEM_ID"), request.getString("DEVELOPER_PAYLOAD") });
				Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(app).putExtra("notification_id", String.valueOf(requestId));
				response.putInt("RESPONSE_CODE", RESULT_OK);
				response.putLong("REQUEST_ID", requestId);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(market, (int) requestId, notify, PendingIntent.FLAG_IMMUTABLE));
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				JSONArray list = new JSONArray();
				for (String id : request.getStringArray("NOTIFY_IDS")) {
					String[] order = orders.get(id);
					if (order != null) {
						HashMap<String, Object> o = new HashMap<String, Object>();
						o.put("notificationId", id);
						o.put("orderId", "stand-in." + id);
						o.put("productId", order[0]);
						o.put("purchaseTime", System.currentTimeMillis());
						o.put("purchaseState", PURCHASE_STATE_CANCELED);
						o.put("developerPayload", order[1]);
						list.put(new JSONObject(o));
					}
				}
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("nonce", request.getLong("NONCE"));
				data.put("orders", list);
				market.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app)
						.putExtra("inapp_signed_data", new JSONObject(data).toString()).putExtra("inapp_signature", ""));
				response.putInt("RESPONSE_CODE", RESULT_OK);
				response.putLong("REQUEST_ID", ++lastRequestId);
			} else {
				Log.d("IMarketBillingService", method + " for " + request.getString("ITEM_ID") + ": service unavailable");
				response.putInt("RESPONSE_CODE", RESULT_SERVICE_UNAVAILABLE);
			}
			return response;
		}
	}
}
