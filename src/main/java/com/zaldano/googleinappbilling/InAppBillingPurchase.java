/*
 * Drives one Google Play in-app purchase for a single SKU through IabHelper: setup, launch, then
 * recording the purchase in a local transaction-status table with status 0, awarding currency,
 * consuming it with Google, and deleting the row. A stage that fails, or that runs while
 * restoreGame is set, re-posts itself on the main looper after INAPP_RETRY_TIME, so it repeats
 * until it succeeds. mSetupDone is shared by the launch, ownership-check and consume paths, so the
 * latter two only run setup when needed. The host must forward activity results to
 * handleActivityResult so the purchase listener fires. A cancelled purchase can trigger a delayed
 * inventory re-check for an unconsumed purchase of the same SKU.
 */
package com.zaldano.googleinappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.googleinapp.InAppLogger;
import com.zaldano.googleinapp.TFInAppLogger;
import com.zaldano.googleinappbilling.util.IabHelper;
import com.zaldano.googleinappbilling.util.IabResult;
import com.zaldano.googleinappbilling.util.Inventory;
import com.zaldano.googleinappbilling.util.Purchase;

import java.util.Stack;

public class InAppBillingPurchase {
	
	/**
	 * The SKU this instance buys, also used to pick the matching purchase out of the inventory and
	 * to detect a purchase result for a different SKU.
	 */
	private String mVirtualItemDesc = null;
	private IabHelper mHelper = null;
	/**
	 * The request code given to IabHelper at launch; the host reads it through getRequestCode to
	 * route activity results here.
	 */
	private int mRequestCode;
	/**
	 * Set when any startSetup succeeds; checkIfOwned and consumePurchase skip a new setup while it
	 * is true, but launchPurchaseFlow sets up every time.
	 */
	private boolean mSetupDone = false;


	/**
	 * The helper is built from the manager's public key, so InAppBillingManager must be
	 * initialised before a purchase object is created.
	 */
	public InAppBillingPurchase(String vItemDesc){
		mVirtualItemDesc = vItemDesc;
		mHelper = new IabHelper(BaseActivity.getContext(), InAppBillingManager.getInstance().base64EncodedPublicKey);
	}

	public IabHelper.OnIabPurchaseFinishedListener getmPurchaseFinishedListener() {
		return mPurchaseFinishedListener;
	}
	public int getRequestCode() {
		return mRequestCode;
	}

	/**
	 * Setup runs before each launch; if it fails the flow stops with only a log and the purchase
	 * listener is never called.
	 */
	public void launchPurchaseFlow(int requestCode){
		mRequestCode = requestCode;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.v("Tag", "Testing response of startSetup in launchPurchase Flow -- response:" + result.getResponse() + " and msg:" + result.getMessage());
				if (result.isSuccess()) {
					mSetupDone = true;
				} 
				else {
					Log.v("Tag", "Testing cannot setup IabHelper of InAppBillingPurchase");
					return;
				}
				mHelper.launchPurchaseFlow((Activity)BaseActivity.getContext(), mVirtualItemDesc, mRequestCode, mPurchaseFinishedListener);	
			}
		});
	}

	/**
	 * Returns what IabHelper reports for whether it handled this result; mPurchaseFinishedListener
	 * is invoked from inside that call.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		Log.v("Tag", "Testing handleActivityRsult of InAppBillingPurchase "+ mSetupDone+ " and "+requestCode+" and "+resultCode+" and "+data);
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs only from the delayed re-check after a cancelled purchase; a failed setup ends it with
	 * no retry.
	 */
	private void checkIfOwned(){
		Log.v("Tag", "insdide checkIfOwned()");
		if(!mSetupDone) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.v("Tag", "Testing response of startSetup in processAllInApps -- response:" + result.getResponse() + " and msg:" + result.getMessage());
					if (result.isSuccess()) {
						mSetupDone = true;
					} else {
						return;
					}
					matchSkus();
				}
			});
		} else {  
			matchSkus();
		}
	}

	/**
	 * Queries the inventory, takes the unconsumed purchases from the manager as a stack, and
	 * passes only the first one whose SKU equals mVirtualItemDesc to
	 * insertInAppTransactionStatusEntry; a failed query ends quietly.
	 */
	private void matchSkus()
	{
		mHelper.queryInventoryAsync(
				new IabHelper.QueryInventoryFinishedListener(){
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
					{
						Log.v("Tag", "Testing queryingInventoryFinished");
						if (result.isFailure()) {
							//Failure
							return;
						}
						else {
							Log.v("Tag", "Testing queryInventoryAsync successful");
							Stack<Purchase> stackSku =  InAppBillingManager.getInstance().getSkusNotConsumed(inventory);
							Log.v("Tag", "Testing queryInventoryAsync successful size of the stack is "+stackSku.size());
							// The size is saved before the loop because each pop shrinks the
							// stack; with 4 entries, testing i < stackSku.size() would pop only 2
							// before stopping.
							int l = stackSku.size();
							for(int i=0; i<l; i++){
								Purchase currentPurchase = stackSku.pop();
								Log.v("Tag", "currentPurchase.getSku(): " + currentPurchase.getSku());
								if((currentPurchase.getSku()).equals(mVirtualItemDesc)){
									Log.v("Tag", "if((currentPurchase.getSku()).equals(mVirtualItemDesc))");
									insertInAppTransactionStatusEntry(currentPurchase);
									break;
								}
							}
						}
					}
				}
				);
	}

	/**
	 * The row keyed by order id is written with status 0 before any currency is awarded; if a row
	 * for the order already exists, nothing happens here, so this path never awards the same order
	 * twice.
	 */
	private void insertInAppTransactionStatusEntry(final Purchase purchase){

		// While a game restore is in progress, the whole step is deferred and retried later.
		if(TapFishActivity.getActivity().restoreGame){
			rescheduleInsertInAppTransactionStatusEntry(purchase);
			return;
		}
		InAppTransactionStatus iapts = TapFishDataHelper.getInstance().getPendingInAppSkusWithStatus(purchase.getOrderId());
		if(iapts == null){
			//No entry found - need to insert a new entry wth status 0
			boolean status = TapFishDataHelper.getInstance().insertInAppTransactionStatus(new InAppTransactionStatus(purchase.getOrderId(), purchase.getToken(), purchase.getSku(), 0));
			// A failed insert retries the whole step, which re-reads the table first.
			if(!status){
				rescheduleInsertInAppTransactionStatusEntry(purchase);
			}
			else{
				awardCurrencyToUser(purchase);

			}

		}
	}

	/**
	 * Posting to the main looper runs every retry on the UI thread, whichever thread the caller
	 * was on.
	 */
	private void rescheduleInsertInAppTransactionStatusEntry(final Purchase purchase){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				insertInAppTransactionStatusEntry(purchase);
			}				
		}, InAppBillingManager.INAPP_RETRY_TIME);
	}

	/**
	 * Awards only when a status row exists for the order and the currency store model is found,
	 * otherwise retries later; a row whose status is not 0 skips straight to consuming.
	 */
	public void awardCurrencyToUser(final Purchase purchase){

		if(TapFishActivity.getActivity().restoreGame){
			rescheduleAwardCurrencyToUser(purchase);
			return;
		}
		StoreModel model = TapFishUtil.getStoreModelByName("DreamFishCurrency");
		String purchaseSKU = purchase.getSku();
		Log.v("Tag", "Testing getting transcation status with sku "+purchase.getSku());
		InAppTransactionStatus tranStatus = TapFishDataHelper.getInstance().getPendingInAppSkusWithStatus(purchase.getOrderId());
			InAppLogger inAppLog = new InAppLogger();
			
			Intent intent=new Intent();
			
			long requestId = intent.getLongExtra("request_id", -1);
			inAppLog.setRequestId(""+requestId);
			inAppLog.setProductId(""+purchase.getPurchaseState());
			inAppLog.setTransactionId(purchase.getToken());

			if(tranStatus!=null && model!=null){
			Log.v("Tag", "Testing transaction status returned has status "+tranStatus.getStatus());

			if(tranStatus.getStatus() == 0){

				PurchasedOrder purchasedOrder = GoogleInappPurchase.getInstance(model).getPurchaseOrderAgainstProductID(purchaseSKU);
				// With no order matching the SKU, it returns without retrying or consuming, so the
				// purchase stays unconsumed and its row stays.
				if(purchasedOrder == null)
					return;
				// The balance before the award is read from bucks or coins by currency type and
				// passed to the Gapi report.
				long currencyBefore=0;

				if(purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
					currencyBefore=(long) UserManager.getInstance().gameBucks;
				else
					currencyBefore=(long)UserManager.getInstance().gameCoins;

				// Only a successful award goes on to the server status update, the Gapi report,
				// the game-state post, analytics, the gift and the consume; a failure retries the
				// whole method.
				boolean updationSuccessful = GoogleInappPurchase.getInstance(null).awardCurrency(purchasedOrder, null, purchase.getOrderId());
				TFInAppLogger.getInstance(null).createAndInsertLog(purchaseSKU, "InApp v3 - Awarding Currency status  "+updationSuccessful, TapFishUtil.getInAppV3TransactionId(), purchase.getOrderId());
				Log.v("Tag", "Testing awarding Currency status "+updationSuccessful);
				if(updationSuccessful){
					
					
					GoogleInappPurchase.getTFServerSideLogger().updateStatus(TapFishUtil.getInAppV3TransactionId(), purchaseSKU, TapFishUtil.getInAppV3TransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CURRENCY_AWARDED.value);

					Gapi.getInstance().inAppPurchased(purchasedOrder, GapiConfig.getInstance().getM_TapFish_Base_URL(), GapiConfig.getInstance().game, GapiConfig.getInstance().gv, "googleinapp", new InAppPurchasedListener() {
						@Override
						public void onSuccess(String response) {}
						@Override
						public void onNetworkFailure() {}
						@Override
						public void onFailure(String error) {}
					},currencyBefore);

					TapFishUtil.postGameState(UserManager.getInstance().level, (int)UserManager.getInstance().gameXps, null);
					if(purchasedOrder.getCurrencyType().equals("bucks"))
					{
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE_INAPP", "googleinapp", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder.getOrderPrice());
					}
					else
					{
						FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE_INAPP", "googleinapp", String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder.getOrderPrice());
					}
					
					if(purchasedOrder.isPromotionalItem()) {

						FlurryHandler.logFlurryEventInAppPromotion("INAPP_PROMO",purchase.getOrderId(),String.valueOf(purchasedOrder.getCurrencyAmount()), purchasedOrder.getOrderPrice());
					}

					// The final flag is true when a neighbour's tank is showing, the home is
					// loading, or a restore is running.
					GoogleInappPurchase.getInstance(null).awardGiftforGoogleInApp(purchaseSKU, SocialManager.getInstance().neighborShowing||TankManager.getInstance().m_loadHome||TapFishActivity.getActivity().restoreGame);


					Log.v("Tag", "Testing calling consume");
					// Consumed only after the award succeeds, so the order's row stays until
					// Google confirms the consume.
					consumePurchase(purchase);
				}
				else{
					rescheduleAwardCurrencyToUser(purchase);
				}
			}else{
				// A non-zero status means the award step is already past, so only the consume is
				// repeated.
				Log.v("Tag", "Testing calling consume");
				consumePurchase(purchase);
			}
		}
		else{
			
			rescheduleAwardCurrencyToUser(purchase);

		}
	}

	private void rescheduleAwardCurrencyToUser(final Purchase purchase){

		Log.v("Tag", "Testing retrying");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				awardCurrencyToUser(purchase);
			}				
		}, InAppBillingManager.INAPP_RETRY_TIME);		
	}

	/**
	 * Consuming needs a completed setup; if setup fails here, the consume is retried after
	 * INAPP_RETRY_TIME.
	 */
	private void consumePurchase(final Purchase purchase){
		if(mSetupDone){
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}else{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.v("Tag", "Testing response of startSetup in consumePurchase -- response:" + result.getResponse() + " and msg:" + result.getMessage());
					if (result.isSuccess()) {
						mSetupDone = true;
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else{
						rescheduleConsume(purchase);

					}
				}
			});

		}

	}

	private void rescheduleConsume(final Purchase purchase){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				consumePurchase(purchase);
			}				
		}, InAppBillingManager.INAPP_RETRY_TIME);		
	}

	/**
	 * Runs after a consume finishes; deleting the row ends tracking for the order, and a failed
	 * delete retries.
	 */
	private void deleteInAppTransactionStatusEntry(final Purchase purchase){

		if(TapFishActivity.getActivity().restoreGame){
			rescheduleDeletionInAppTransactionStatusEntry(purchase);
			return;
		}

		Log.v("Tag", "Testing consume success");
		boolean status = TapFishDataHelper.getInstance().deleteInAppTransactionStatus(purchase.getOrderId());
		Log.v("Tag", "Testing deleting item from transaction status table - status "+status);
		if(status){

			Log.v("Tag", "Testing hiding dialog");

		}else{
			rescheduleDeletionInAppTransactionStatusEntry(purchase);
		}
	}

	private void rescheduleDeletionInAppTransactionStatusEntry(final Purchase purchase){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				deleteInAppTransactionStatusEntry(purchase);
			}				
		}, InAppBillingManager.INAPP_RETRY_TIME);		
	}

	/**
	 * Logs each result, then: success records the purchase, cancel may schedule a re-check,
	 * failure or a different SKU shows an error dialog, and anything else is only logged.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			String resp;
			if(result == null)
				resp = "ERROR";
			else
				resp = ""+result.getResponse();

			if(purchase != null){
				TFInAppLogger.getInstance(null).createAndInsertLog(purchase.getSku(), "InApp v3 - Purchase Finished - Response code "+resp, purchase.getToken(), purchase.getOrderId());
			}else{
				TFInAppLogger.getInstance(null).createAndInsertLog("ERROR", "InApp v3 - Purchase Finished - purchase object is null "+resp, null, null);
			}


			if (result.isSuccess()) {
				Log.v("Tag", "Testing PurchaseFinished Successful");

				insertInAppTransactionStatusEntry(purchase);
			}else if(result.isCancelled()){
				Log.v("Tag", "Testing was cancelled");
				// The delay in seconds comes from the server attribute inapp_cancel_retry_time;
				// "30" gives 30 * 1000 = 30000 ms before checkIfOwned, and a value of 0 or less
				// schedules nothing.
				String time_string = (String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("inapp_cancel_retry_time");
				int time = TapFishUtil.parseInt(time_string);
				if(time > 0){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							checkIfOwned();
						}				
					}, time*1000);
				}

			}else if((purchase != null && purchase.getSku()!=null && !(purchase.getSku().equals(mVirtualItemDesc))) || (result != null && result.isFailure())){
				Log.v("Tag", "Testing onIabPurchaseFinished failed");
				DialogManager.getInstance().show(result.getCorrespondingErrorMessage(result), "","Ok", "", true, false, new DialogNotificationListener() {
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
					}
					@Override
					public void onDismiss() {}
					@Override
					public void onClose() {
						DialogManager.getInstance().hide();

					}
					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}
				});
			}
			else {
				Log.v("Tag", "Testing onIabPurchase else case");
			}
		}
	};

	/**
	 * A successful consume or a not-owned result both delete the order's row; any other result
	 * retries the consume.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
		public void onConsumeFinished(Purchase purchase, IabResult result){
			// During a restore, the consume is run again later instead of being logged and handled
			// now.
			if(TapFishActivity.getActivity().restoreGame){
				rescheduleConsume(purchase);
				return;
			}

			if(purchase != null){
				TFInAppLogger.getInstance(null).createAndInsertLog(purchase.getSku(), "InApp v3 - Consume Finished - Response code "+result.getResponse(), purchase.getToken(), purchase.getOrderId());
			}else{
				TFInAppLogger.getInstance(null).createAndInsertLog("", "InApp v3 - Consume Finished - purchase object is null", null, null);
			}


			if (result.isSuccess() || result.isNotOwned()) {

				deleteInAppTransactionStatusEntry(purchase);

			}
			else { 
				Log.v("Tag", "Testing consume fail; retrying");
				rescheduleConsume(purchase);
			}
		}
	};
}
