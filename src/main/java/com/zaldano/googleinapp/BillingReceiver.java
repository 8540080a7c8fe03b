/*
 * Handles the legacy Google Play billing broadcasts, but only when the newer billing API is not
 * supported; otherwise every broadcast is ignored. Each of the three known actions is forwarded to
 * BillingService as an explicit intent carrying the same extras. Before forwarding an in-app
 * notification, it records the notification id in the database. It also logs the notify step
 * against the current transaction, locally and, when a server-side logger exists, on the server.
 * The receiver registers itself with BaseActivity as a context provider, and getContext returns
 * the context of the latest handled broadcast.
 */
package com.zaldano.googleinapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.activity.IContextProvider;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.googleinappbilling.InAppBillingManager;

/**
 * This class receives in-app purchase information from Google Play
 * and starts {@link BillingService} to communicate with Google Play.
 */
public class BillingReceiver extends BroadcastReceiver implements IContextProvider
{
	private static final String TAG = "BillingReceiver";
	/**
	 * Replaced on every handled broadcast.
	 */
	private Context m_context = null;	

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	if(!InAppBillingManager.getInstance().isNewApiSupported())
    	{    	
    	m_context = context;
    	GapiLog.setSeverityLevel(3);
    	BaseActivity.registerReceiverContext(this);
        String action = intent.getAction();
        Log.i("INFO", "BillingReceiver onReceive() action = "+action);
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) 
        {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            Log.i("INFO", "BillingReceiver onReceive() signedData = "+signedData);
            Log.i("INFO", "BillingReceiver onReceive() signature = "+signature);
            purchaseStateChanged(context, signedData, signature);
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
        {
            String notifyId = intent.getStringExtra("notification_id");
            Log.i("INFO", "BillingReceiver onReceive() notifyId = "+notifyId);
            Log.i(TAG, "notifyId: " +notifyId);
            TapFishDataHelper dbHandler = TapFishDataHelper.getInstance();
            // A new notification id is stored with the value "0" and then processed. A known id is
            // processed again unless the database marks it discarded; in that case the method
            // returns before any logging or service call.
            if(!dbHandler.isNotificationIdExists(notifyId))
            {
            	TapFishDataHelper.getInstance().insertInappNotificationId(notifyId, "0");
            }
            else
            {
            	if(dbHandler.isNotificationIdDiscardrd(notifyId))
            		return;
            }
            // The current transaction's log entry is updated with the notify status, market
            // source, current time and notification id. It is then written through
            // tfInappLogger_Insert and handed to TFInAppLogger.
            InAppLogger inAppLoggerObject = dbHandler.getLastInsertedInAppLogObjectForCurrentTransaction();
            inAppLoggerObject.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_INAPP_NOTIFY.toString());
            inAppLoggerObject.setActionSource(TapFishConstant.ActionSource.SOURCE_MARKET.toString());
            inAppLoggerObject.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            inAppLoggerObject.setNotificationId(notifyId.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLoggerObject);
            TFInAppLogger.getInstance(context).setInAppLog(inAppLoggerObject);
            TFServerSideInAppLogger mTFServerSideLogger = GoogleInappPurchase.getTFServerSideLogger();
	        // Without a server-side logger, only the local records change.
	        if(mTFServerSideLogger !=null)
	        	mTFServerSideLogger.updateStatus(inAppLoggerObject.getRequestId(),inAppLoggerObject.getProductId(),inAppLoggerObject.getTransactionId(),TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INAPP_NOTIFY.value);
            notify(context, notifyId);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request id arrives as -1. A missing response code arrives as the
            // RESULT_ERROR ordinal, so it is forwarded as an error.
            long requestId = intent.getLongExtra("request_id", -1);
            Log.i("INFO", "BillingReceiver onReceive() requestId = "+requestId);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    Consts.ResponseCode.RESULT_ERROR.ordinal());
            checkResponseCode(context, requestId, responseCodeIndex);
        } else 
        {
            Log.w(TAG, "unexpected action: " + action);
        }
    	}
    }

    /**
     * This is called when we receive a purchase state change notice from Android
     * Market service. Packages the data into an intent and starts the
     * BillingService to communicate with Android Market.
     */
    private void purchaseStateChanged(Context context, String signedData,
            String signature)
    {
    	Log.i("INFO", "BillingReceiver purchaseStateChanged() ");
        Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
        Log.i("INFO", "BillingReceiver purchaseStateChanged() intent = "+"com.android.vending.billing.PURCHASE_STATE_CHANGED");
        // setClass makes the intent explicit so it goes straight to BillingService; the action
        // string tells the service which request this is.
        intent.setClass(context, BillingService.class);
        intent.putExtra("inapp_signed_data", signedData);
        intent.putExtra("inapp_signature", signature);
        context.startService(intent);
    }

    /**
     * Calls the BillingService to make the appropriate request to Google Play.
     */
    private void notify(Context context, String notifyId)
    {
    	Log.i("INFO", "BillingReceiver notify() ");
        // Unlike the other two forwards, this action is not the received broadcast's action, and
        // the notification id is its only extra.
        Intent intent = new Intent("com.dalrinor.googleinapp.GET_PURCHASE_INFORMATION");
        Log.i("INFO", "BillingReceiver notify() intent = "+"com.dalrinor.googleinapp.GET_PURCHASE_INFORMATION");
        intent.setClass(context, BillingService.class);
        intent.putExtra("notification_id", notifyId);
        Log.i("INFO", "BillingReceiver notify() notifyId = "+notifyId);
        context.startService(intent);
    }

    /**
     * Calls the BillingService to make the appropriate request to Google Play.
     */
    private void checkResponseCode(Context context, long requestId,
            int responseCodeIndex)
    {
    	Log.i("INFO", "BillingReceiver checkResponseCode() ");
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        Log.i("INFO", "BillingReceiver checkResponseCode() intent = "+"com.android.vending.billing.RESPONSE_CODE");
        Log.i("INFO", "BillingReceiver checkResponseCode() requestId = "+requestId);
        intent.setClass(context, BillingService.class);
        intent.putExtra("request_id", requestId);
        // The response code travels as an ordinal index into Consts.ResponseCode, not as the enum
        // value itself.
        intent.putExtra("response_code", responseCodeIndex);
        context.startService(intent);
    }

	@Override
	public Context getContext() {
		return m_context;
	}
}
