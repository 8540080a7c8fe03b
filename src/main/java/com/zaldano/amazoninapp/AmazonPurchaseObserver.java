/*
 * Receives callbacks from the Amazon in-app purchasing SDK and passes each response to its own
 * AsyncTask, so the handling runs off the callback thread. Once the SDK reports that it is
 * available, the user id is requested and then stored on the activity. Item data responses are
 * only logged. For consumable purchases, currency and a gift are awarded through
 * AmazonInappPurchaseDialog and the stored record is marked SUCCESSFUL. FAILED and INVALID_SKU
 * responses are recorded and trigger an error dialog, which is posted to the main thread.
 */
package com.zaldano.amazoninapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.AmazonInappPurchaseDialog;

import java.util.Map;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

	private static final String TAG = "Amazon-IAP";
	private Context context =null;
	private String inappFailed = "InApp purchase failed.";
	
	private final TapFishBaseActivity tapFishActivity;

	/**
	 * Constructs a new AmazonPurchaseObserver.
	 * 
	 * @param activity
	 *            The activity associated with the observer.
	 */
	public AmazonPurchaseObserver(final TapFishBaseActivity activity) {
		super(activity);
		this.tapFishActivity = activity;
		// The context comes from BaseActivity's static accessor rather than from the activity
		// argument, and awarding depends on its type.
		context= BaseActivity.getContext();
	}

	@Override
	public void onSdkAvailable(boolean sandboxEnabled) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + sandboxEnabled);
		// The user id is requested as soon as the SDK is ready; the sandbox flag is only logged.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:"
				+ getUserIdResponse.getUserIdRequestStatus());

		new GetUserIdAsyncTask().execute(getUserIdResponse);

	}

	/**
	 * Responds to a ItemDataResponse by logging the status of the request,
	 * the unavailable SKUs and the item data on a background task.
	 */
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

		new ItemDataAsyncTask().execute(itemDataResponse);

	}

	/**
	 * Responds to a PurchaseResponse by processing the purchase status
	 * on a background task.
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

		new PurchaseAsyncTask().execute(purchaseResponse);
	}

	/**
	 * Prints the details of a receipt for logging purposes.
	 * 
	 * @param receipt
	 *            The receipt that needs to be printed.
	 */
	private void printReceipt(Receipt receipt) {
		Log.v(TAG, String.format(
				"Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
				receipt.getItemType(), receipt.getSku(),
				receipt.getSubscriptionPeriod()));
	}

	/**
	 * Awards the purchased currency and gift to the user and marks the
	 * purchase record as successful.
	 * 
	 * @param receipt
	 *            The receipt for the purchase.
	 * @param reqID
	 *            The request id of the purchase.
	 */
	private void awardCurrencyToUser(Receipt receipt, String reqID) { 
		PurchasedOrder poObj = null;
		
		// The order is looked up only when the shared context is a BaseActivity; in any other case
		// poObj stays null and nothing is awarded.
		if(context != null && context instanceof BaseActivity){
			// The receipt's SKU picks the purchase order from the store model named
			// "DreamFishCurrency".
			poObj = AmazonInappPurchaseDialog.getInstance(TapFishUtil.getStoreModelByName("DreamFishCurrency")).getPurchaseOrderAgainstProductID(receipt.getSku());			
		}
		if(poObj!=null){
			 AmazonInappPurchaseDialog.getInstance(null).awardCurrency(poObj);
			 // The gift flag is true if any of the three app states is set: neighbor showing, home
			 // loading, or game restoring.
			 AmazonInappPurchaseDialog.getInstance(null).awardGiftforGoogleInApp(receipt.getSku(), SocialManager.getInstance().neighborShowing || TankManager.getInstance().m_loadHome || TapFishActivity.getActivity().restoreGame);
		}
			// The record is marked SUCCESSFUL whether or not an order matched the SKU.
			TapFishDataHelper.getInstance().updateAmazonInappRecord(reqID, "SUCCESSFUL"); 
	}

	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			Boolean status = false;

			GetUserIdResponse response = params[0];

			// Only a SUCCESSFUL status stores the id; the Boolean result is not consumed, because
			// the task has no onPostExecute.
			if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				final String userID = response.getUserId();
				tapFishActivity.setInAppUserId(userID);
				status = true;
			}
			else {
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
			}

			return status;
		}
	}

	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			final ItemDataResponse response = params[0];
			switch (response.getItemDataRequestStatus()) {
			// There is no break here, so after the unavailable SKUs are logged, control falls into
			// SUCCESSFUL and the available items are logged too.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:

				for (String sku : response.getUnavailableSkus()) {
					Log.v(TAG, "Unavailable SKU:" + sku);
				}
			case SUCCESSFUL:
				final Map<String, Item> items = response.getItemData();

				for (String key : items.keySet()) {
					Item i = items.get(key);
					Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
							i.getTitle(), i.getItemType(), i.getSku(),
							i.getPrice(), i.getDescription()));

				}

				break;
			// After logging, FAILED falls through to default and ends there.
			case FAILED:
				Log.v(TAG, "Failed SKU in ItemDataAsyncTask");
			default:
				break;
			}

			return null;
		}

	}

	/**
	 * Processes the purchase response on a background thread.
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			
			boolean status = false;

			final PurchaseResponse response = params[0];

			switch (response.getPurchaseRequestStatus()) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();

				// Only CONSUMABLE items are awarded; entitlements and subscriptions are accepted
				// without changing any state.
				switch (receipt.getItemType()) {

				case ENTITLED:
					// Do Nothing
					break;
				case CONSUMABLE:
					awardCurrencyToUser(receipt, response.getRequestId());	
					break;
				case SUBSCRIPTION:
					// Do Nothing
					break;
				}

				// The receipt is logged for every successful item type, after any award, and the
				// task reports true.
				printReceipt(response.getReceipt());
				status = true;
				break;
			case FAILED:
			{
				// The record is updated before the dialog is queued, so the stored status does not
				// depend on the user dismissing the dialog.
				TapFishDataHelper.getInstance().updateAmazonInappRecord(response.getRequestId(), "FAILED");  
				 
				showMessage(inappFailed, "INAPP FAILED");
				
				Log.v(TAG, "Failed purchase for request");
				
			}
				break;
			case INVALID_SKU:
			{
				TapFishDataHelper.getInstance().updateAmazonInappRecord(response.getRequestId(), "INVALID_SKU");   
				
				Log.v(TAG, "Invalid Sku for request ");
				 
				showMessage(inappFailed, "INAPP FAILED");
				
			}
				break;
			default:
				break;
			}

			return status;
		}

	}
	
	private void showMessage(final String msg, final String title) {
		// These tasks run in doInBackground, off the main thread, so the dialog is posted through
		// a main-looper Handler.
		Handler handler = new Handler(Looper.getMainLooper());

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				DialogNotificationListener listener = new DialogNotificationListener() {

					@Override
					public void onOk() {

						DialogManager.getInstance().hide();
					}

					@Override
					public void onDismiss() {

					}

					@Override
					public void onClose() {

					}

					@Override
					public void onCancel() {

					}
				};

				// Only the OK callback does anything: it hides the dialog. Dismiss, close and
				// cancel are ignored.
				DialogManager.getInstance().show(msg, title, "OK", "", true, false, listener);
			}
		};

		handler.post(runnable);
	}

}
