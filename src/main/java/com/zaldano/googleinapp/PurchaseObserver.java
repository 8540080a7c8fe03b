package com.zaldano.googleinapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.dalrinor.gapi.common.logger.GapiLog;

/**
 * Receives the legacy billing service's answers for the screen that sells the currency; register
 * it with ResponseHandler.register while that screen is open.
 */
public abstract class PurchaseObserver {

    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Whether the market supports in-app billing on this device.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * A purchase changed state (bought, cancelled or refunded).
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload);

    /**
     * The market's answer to a purchase request.
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * The market's answer to a restore transactions request.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Opens the market's checkout page from the pending intent of a purchase request, on the
     * observer's handler (the UI thread).
     */
    void startBuyPageActivity(final PendingIntent pendingIntent, final Intent intent) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    GapiLog.e(TAG, e);
                }
            }
        });
    }
}
