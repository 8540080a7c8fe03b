/*
 * Runs a background Android service that drives version 1 of the Market in-app billing protocol
 * through the IMarketBillingService binder. Start intents reach handleCommand, which either sends
 * a request to the Market (confirming notifications, fetching purchase information) or handles a
 * reply (a response code or a signed purchase-state change). Outgoing calls are BillingRequest
 * subclasses: runRequest sends at once when bound, otherwise it binds and queues the request until
 * onServiceConnected drains the queue. Request ids returned by the Market stay in mSentRequests
 * until the matching response-code intent arrives. Along the way an in-app log record tracks each
 * transaction's status, written to the local database and reported to a server-side logger.
 */
package com.zaldano.googleinapp;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.dalrinor.gapi.common.ExceptionManager;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Also acts as its own ServiceConnection, so the same instance goes to bindService and
 * unbindService and receives the connect and disconnect callbacks.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";
    /**
     * Static, so every instance shares one binder. It is null before the first connection, after a
     * disconnect and after any RemoteException; runIfConnected treats null as "not bound".
     */
    private static IMarketBillingService mService;
    /**
     * FIFO of requests that were created while unbound. runPendingRequests runs them in order and
     * stops at the first one that cannot run, so order is kept across rebinds.
     */
    private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Maps a Market request id to the request that produced it. checkResponseCode removes the
     * entry whether or not it was found, so each id is answered at most once.
     */
    private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    /**
     * The transaction record currently being updated. Many paths reassign it, and the finally
     * block of handleCommand saves whatever it points to at that moment.
     */
    private InAppLogger inAppLog;

    @SuppressWarnings("unused")
    public void setContext(Context baseContext) {
        this.attachBaseContext(baseContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service. All work arrives through start
        // intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        GapiLog.i("INFO", "BillingService onStart intent = " + intent);

        // A restarted service can receive a null intent, so that case is skipped rather than
        // dispatched.
        if (intent != null) {
            handleCommand(intent, startId);
        }
    }

    /**
     * Dispatches on the intent action. The four recognised actions are handled; any other action
     * changes nothing but is still saved by the finally block. Any exception is recorded on the
     * log record and reported to the server as an exception status before the record is saved.
     */
    public void handleCommand(Intent intent, int startId) {
        try {
            // Loads the current record first so that the catch and finally blocks have a record to
            // work on, even for actions that never look one up.
            inAppLog = TFInAppLogger.getInstance(this).getInAppLog();
            String action = intent.getAction();
            GapiLog.i("INFO", "BillingService handleCommand() action = " + action);
            GapiLog.i(TAG, "handleCommand() action: " + action);

            // Both notification actions use the app's own action strings; the two below them are
            // the Market's broadcast actions.
            if ("com.dalrinor.googleinapp.CONFIRM_NOTIFICATION".equals(action)) {
                String[] notifyIds = intent.getStringArrayExtra("notification_id");
                GapiLog.i("INFO", "BillingService handleCommand() notifyIds = " + notifyIds);
                confirmNotifications(startId, notifyIds);
            } else if ("com.dalrinor.googleinapp.GET_PURCHASE_INFORMATION".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                GapiLog.i("INFO", "BillingService handleCommand() notifyId = " + notifyId);
                inAppLog = TFInAppLogger.getInstance(this).getInAppLog();
                inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_GET_PURCHASE_INFO.toString());
                inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
                GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                        inAppLog.getProductId(),
                        inAppLog.getTransactionId(),
                        TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
                getPurchaseInformation(startId, new String[] { notifyId });
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                GapiLog.i("INFO", new StringBuilder().append("BillingService handleCommand() signedData = ").append(signedData).toString());
                GapiLog.i("INFO", "BillingService handleCommand() signature = " + signature);
                purchaseStateChanged(startId, signedData, signature);
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // A missing request_id yields -1, which never matches an entry in mSentRequests. A
                // missing response_code falls back to the RESULT_ERROR ordinal, so it takes the
                // error branch below.
                long requestId = intent.getLongExtra("request_id", -1);
                GapiLog.i("INFO", "BillingService handleCommand() requestId = " + requestId);
                int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
                Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(responseCodeIndex);
                // Runs before the log lookup, so the request's callback fires and its entry is
                // removed even if the lookup or status handling later throws.
                checkResponseCode(requestId, responseCode);

                // Step of the transaction at which this response arrived, taken from the logged status
                int responseStep = 0;
                // The record is found by the requestId column, which RequestPurchase and earlier
                // responses wrote. Example: a stored status of TRANSACTION_CONFIRMATION_SENT gives
                // step 7. A status matching none of the checks leaves step 0, which falls to the
                // default case in every switch, so only the local record changes.
                inAppLog = TapFishDataHelper.getInstance().getInAppObjectByField("requestId", String.valueOf(requestId));
                if (inAppLog.getStatus().equals(TapFishConstant.InAppTransactionState.TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED.toString())) {
                    responseStep = 1;
                } else if (inAppLog.getStatus().equals(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_GET_PURCHASE_INFO.toString())) {
                    responseStep = 4;
                } else if (inAppLog.getStatus().equals(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_STATE_RECEIVED.toString())) {
                    responseStep = 5;
                } else if (inAppLog.getStatus().equals(TapFishConstant.InAppTransactionState.TRANSACTION_CONFIRMATION_SENT.toString())) {
                    responseStep = 7;
                } else if (inAppLog.getStatus().equals("")||inAppLog.getStatus().equals(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_INAPP_NOTIFY.toString())) {
                    responseStep = -1;
                }

                // On success the start id is stored as the order id, and the request id is
                // rewritten. Example: step 4 or 5 reports TRANSACTION_PURCHASE_INFO_RESPONSE_OK
                // and step 7 reports TRANSACTION_CONFIRMATION_RESPONSE_OK. Steps 1, -1 and 0 send
                // nothing to the server.
                if (responseCode == Consts.ResponseCode.RESULT_OK) {
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_RESPONSE_OK.toString());
                    inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_MARKET.toString());
                    inAppLog.setOrderId("" + startId);
                    inAppLog.setRequestId("" + requestId);
                    inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());

                    switch (responseStep) {
                        case 1:
                            break;
                        case 7:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CONFIRMATION_RESPONSE_OK.value);
                            break;
                        case 4:
                        case 5:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_OK.value);
                            break;
                        default:
                            break;
                    }
                } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_RESPONSE_CANCELED.toString());
                    inAppLog.setRequestId(requestId + "");
                    inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                    inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());

                    switch (responseStep) {
                        case 1:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_CANCELED.value);
                            break;
                        case 4:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_CANCELED.value);
                            break;
                        case 7:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CONFIRMATION_RESPONSE_CANCELED.value);
                            break;
                        default:
                            break;
                    }

                } else {
                    // This branch covers every other code, including the RESULT_ERROR fallback for
                    // a missing extra. Steps 1, -1, 4 and 5 report
                    // TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR, step 7 reports
                    // TRANSACTION_CONFIRMATION_RESPONSE_ERROR, and step 0 reports nothing.
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_RESPONSE_ERROR.toString());
                    inAppLog.setRequestId(requestId + "");
                    inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                    inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());

                    switch (responseStep) {
                        case 1:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR.value);
                            break;
                        case -1:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR.value);
                            break;
                        case 4:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR.value);
                            break;
                        case 5:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR.value);
                            break;
                        case 7:
                            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                                    inAppLog.getProductId(),
                                    inAppLog.getTransactionId(),
                                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CONFIRMATION_RESPONSE_ERROR.value);
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (Exception e) {
            // The exception message goes on the record, while the full stack trace goes only to
            // the server call below.
            GapiLog.e("BillingService", e);
            inAppLog.setExceptionTrace(e.getMessage());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_EXCEPTION.toString());
            String stackTrace = "";
            // Fetching the trace has its own guard, so a failure there still lets the server
            // update go out with placeholder text.
            try {
                stackTrace = ((e == null) ? "" : ExceptionManager.getStackTrace(e));
            } catch (Exception ex) {
                GapiLog.e("handleCommand(BillingService)", ex);
                stackTrace = "Unable to get Trace";
            }
            GoogleInappPurchase.getTFServerSideLogger().updateStatusToException(inAppLog.getRequestId(), inAppLog.getProductId(), inAppLog.getTransactionId(), stackTrace);
        } finally {

            // Runs on both success and failure. It saves the record and makes it the shared
            // current record, which the next handleCommand call loads at its start.
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(getBaseContext()).setInAppLog(inAppLog);
        }

    }

    /**
     * Setting the package makes the service intent explicit, which newer Android versions require
     * for bindService. True only means the bind was accepted; the binder arrives later in
     * onServiceConnected. A SecurityException is logged and reported as false.
     */
    private boolean bindToMarketBillingService() {
        try {
            GapiLog.i("INFO", "BillingService bindToMarketBillingService()");
            GapiLog.i(TAG, "binding to Market billing service");
            boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
                    Context.BIND_AUTO_CREATE);
            GapiLog.i("INFO", "BillingService bindToMarketBillingService() bindResult = " + bindResult);

            if (bindResult) {
                return true;
            } else {
                GapiLog.i(TAG, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            GapiLog.e("bindToMarketBillingService(BillingService)", e);
            GapiLog.i(TAG, "Security exception: " + e);
        }
        return false;
    }

    /**
     * The boolean says the request was sent or queued, not whether billing is supported. That
     * answer goes to ResponseHandler.checkBillingSupportedResponse when the request runs.
     */
    public boolean checkBillingSupported() {
        GapiLog.i("INFO", "BillingService checkBillingSupported()");
        return new CheckBillingSupported().runRequest();
    }


    /**
     * The developer payload becomes the record's transaction id. purchaseStateChanged later uses
     * it to find the record and the entry in the transaction-state map.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        GapiLog.i("INFO", "BillingService requestPurchase()");
        return new RequestPurchase(productId, developerPayload).runRequest();
    }


    public boolean restoreTransactions() {
        GapiLog.i("INFO", "BillingService restoreTransactions()");
        return new RestoreTransactions().runRequest();
    }

    /**
     * The start id travels with the request, so runPendingRequests can pass it to stopSelf once
     * the request has run.
     */
    private boolean confirmNotifications(int startId, String[] notifyIds) {
        GapiLog.i("INFO", "BillingService confirmNotifications()");
        return new ConfirmNotifications(startId, notifyIds).runRequest();
    }

    private boolean getPurchaseInformation(int startId, String[] notifyIds) {
        GapiLog.i("INFO", "BillingService getPurchaseInformation()");
        return new GetPurchaseInformation(startId, notifyIds).runRequest();
    }

    /**
     * Verifies the signed data, then handles each purchase: it advances the record, lets
     * ResponseHandler apply the purchase, and confirms the notifications only for purchases that
     * pass the state check. Finally it posts the player's level and XP.
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        GapiLog.i("INFO", "BillingService purchaseStateChanged()");
        ArrayList<VerifiedPurchase> purchases;

        purchases = Security.verifyPurchase(signedData, signature);

        // When verification yields null, the current record is saved as
        // TRANSACTION_NO_VERIFIED_PURCHASE and no notification is confirmed.
        if (purchases == null) {
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_NO_VERIFIED_PURCHASE.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);

            return;
        }
        // Both lists grow across loop iterations, so each later confirmation also carries the ids
        // gathered for earlier purchases in the same batch.
        ArrayList<String> notifyList = new ArrayList<String>();
        ArrayList<String> orderList = new ArrayList<String>();
        boolean isErrorInTransaction;
        for (VerifiedPurchase vp : purchases) {
            if (vp.m_notificationId != null) {
                notifyList.add(vp.m_notificationId);
            }
            if (vp.m_orderId != null) {
                orderList.add(vp.m_orderId);
                GapiLog.i("GoogleInApp Logger", "Purchase Status Changed Received: Updated OrderId = " + vp.m_orderId);
            }

            // Finds the record that RequestPurchase wrote, using the developer payload stored as
            // its transaction id.
            inAppLog = TapFishDataHelper.getInstance().getInAppObjectByField("transactionId", vp.m_developerPayload);
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_STATE_RECEIVED.toString());
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_MARKET.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            inAppLog.setTransactionId(vp.m_developerPayload);
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(getBaseContext()).setInAppLog(inAppLog);
            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                    inAppLog.getProductId(),
                    inAppLog.getTransactionId(),
                    TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_STATE_RECEIVED.value);

            // The returned flag is true when ResponseHandler reports an error for this purchase.
            isErrorInTransaction = ResponseHandler.purchaseResponse(
                    this, vp.m_purchaseState,
                    vp.m_productId, vp.m_orderId,
                    vp.m_purchaseTime, vp.m_developerPayload,
                    vp.m_notificationId, inAppLog.getRequestId(), inAppLog);

            // The purchase goes on to award and confirmation only when there is no error and the
            // transaction-state map has an entry for this payload whose getState() is 1. Example:
            // no error but no map entry means the record is saved as TRANSACTION_NO_BLOCK_EXECUTED
            // and the loop moves to the next purchase.
            if (!(!isErrorInTransaction && GoogleInappPurchase.getTransactionsStateMap().get(vp.m_developerPayload) != null && GoogleInappPurchase.getTransactionsStateMap().get(vp.m_developerPayload).getState() == 1)) {
                inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
                inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_NO_BLOCK_EXECUTED.toString());
                TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                continue;
            }
            // Reads back the shared record that was set from this purchase's record a few lines
            // earlier, then adds user info, product and order id before marking it awarded.
            inAppLog = TFInAppLogger.getInstance(this).getInAppLog();
            inAppLog.setUserInfo(UserManager.getInstance().getUserInfo());
            inAppLog.setProductId(vp.m_productId);
            inAppLog.setOrderId(vp.m_orderId);
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_CURRENCY_AWARDED.toString());
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());

            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(getBaseContext()).setInAppLog(inAppLog);
            GoogleInappPurchase.getTFServerSideLogger().updateStatusToRewarded(inAppLog.getRequestId(), inAppLog.getProductId(), inAppLog.getOrderId(), inAppLog.getTransactionId());

            String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
            // Confirmation happens only after the award was saved and reported. Purchases that
            // failed the check above are never confirmed here.
            confirmNotifications(startId, notifyIds);

            if (orderList != null && !orderList.isEmpty()) {
                for (String orderId : orderList) {
                    // Each collected order id gets its own record lookup. The record is saved as
                    // TRANSACTION_CONFIRMATION_SENT and reported before
                    // deleteRecordsOnTransactionComplete removes the transaction's local rows.
                    inAppLog = TapFishDataHelper.getInstance().getInAppObjectByField("orderId", orderId);
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_CONFIRMATION_SENT.toString());
                    inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                    inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());

                    TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                    TFInAppLogger.getInstance(getBaseContext()).setInAppLog(inAppLog);
                    GoogleInappPurchase.getTFServerSideLogger().updateStatusToConfirmed(inAppLog.getRequestId(), inAppLog.getProductId(), inAppLog.getOrderId(), inAppLog.getTransactionId());
                    TapFishDataHelper.getInstance().deleteRecordsOnTransactionComplete(inAppLog.getTransactionId());
                }
            }

        }
        // Runs once after the loop, even when no purchase was awarded.
        TapFishUtil.postGameState(UserManager.getInstance().level, (int) UserManager.getInstance().gameXps, null);
    }

    /**
     * Hands the response code to the request that produced this id and then drops the entry. An
     * unknown id, such as the -1 fallback, only triggers the removal, which does nothing.
     */
    private void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
        GapiLog.i("INFO", "BillingService checkResponseCode()");
        BillingRequest request = mSentRequests.get(requestId);
        GapiLog.i("INFO", "BillingService checkResponseCode() requestId = " + requestId);
        GapiLog.i("INFO", "BillingService checkResponseCode() request = " + request);

        if (request != null) {
            GapiLog.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
            request.responseCodeReceived(responseCode);
        }
        mSentRequests.remove(requestId);
    }

    /**
     * Drains the queue while the binder is up and tracks the highest start id among requests that
     * ran. Example: requests with start ids 3, -1 and 5 all run, so maxStartId becomes 5 and
     * stopSelf(5) is called.
     */
    private void runPendingRequests() {
        GapiLog.i("INFO", "BillingService runPendingRequests()");
        int maxStartId = -1;
        while (true) {
            BillingRequest request = mPendingRequests.peek();
            if (request == null) {
                break;
            }
            if (request.runIfConnected()) {
                mPendingRequests.remove();

                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                // The failed request stays at the head of the queue. A new bind is started and
                // draining resumes in the next onServiceConnected.
                bindToMarketBillingService();
                return;
            }
        }

        // A queue holding only app-initiated requests (start id -1) leaves maxStartId at -1, so
        // the service is not stopped. stopSelf(int) does nothing if a newer start has arrived
        // since that id.
        if (maxStartId >= 0) {
            GapiLog.i(TAG, "stopping service, startId: " + maxStartId);
            stopSelf(maxStartId);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        GapiLog.d(TAG, "Billing service connected");
        // Stores the binder before draining, because runIfConnected checks mService.
        mService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        GapiLog.w(TAG, "Billing service disconnected");
        // With mService null, the next runRequest fails its connection check and so binds again
        // and queues itself.
        mService = null;
    }

    /**
     * Base class for one Market call. Subclasses build the bundle in run() and may override the
     * response and failure hooks.
     */
    abstract class BillingRequest {

        /**
         * The start id of the command that created the request, or -1 for requests the app makes
         * directly.
         */
        private final int mStartId;
        protected long mRequestId;
        public BillingRequest(int startId) {
            this.mStartId = startId;
        }

        public int getStartId() {
            return mStartId;
        }
  /**
   * Returns true if the request ran now, or if a bind was started and it was queued. When it is
   * not connected and the bind fails, it returns false and the request is not kept.
   */
  public boolean runRequest() {
            GapiLog.i("INFO", "BillingService BillingRequest runRequest() ");
            if (runIfConnected()) {
                return true;
            }
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        /**
         * Returns true once run() completes, even if the returned id is negative; only ids of 0 or
         * more are tracked for a response. A RemoteException clears the binder and returns false.
         * Other exceptions propagate to the caller.
         */
        public boolean runIfConnected() {
            GapiLog.i("INFO", "BillingService BillingRequest runIfConnected() ");
            GapiLog.d(TAG, this.getClass().getSimpleName());
            if (mService != null) {
                try {
                    mRequestId = run();
                    GapiLog.d(TAG, "request id: " + mRequestId);
                    if (mRequestId >= 0) {
                        GapiLog.i("INFO", "BillingService BillingRequest runIfConnected() " + mRequestId + " = " + this);
                        mSentRequests.put(mRequestId, this);
                    }
                    return true;
                } catch (RemoteException e) {
                    GapiLog.e("runIfConnected(BillingService)", e);
                    onRemoteException(e);
                }
            }
            return false;
        }
       /**
        * Sends the request through mService and returns the Market's request id, or a negative
        * value if none is to be tracked.
        */
       protected abstract long run() throws RemoteException;


        /**
         * Does nothing by default; RequestPurchase and RestoreTransactions forward the code to
         * ResponseHandler.
         */
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
        }


        /**
         * Clearing the binder makes every later request rebind before it runs.
         */
        protected void onRemoteException(RemoteException e) {
            GapiLog.w(TAG, "remote billing service crashed");
            mService = null;
        }

        /**
         * Every request bundle carries the method name, protocol version 1 and this app's package
         * name; subclasses add their own keys.
         */
        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            request.putInt("API_VERSION", 1);
            request.putString("PACKAGE_NAME", getPackageName());
            return request;
        }

        /**
         * Converts the integer RESPONSE_CODE to the enum for logging only; the outcome itself
         * comes later through the RESPONSE_CODE broadcast.
         */
        protected void logResponseCode(String method, Bundle response) {
            Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
            GapiLog.i(TAG, method + " received " + responseCode.toString());
        }
    }

    /**
     * The answer comes back synchronously in the returned bundle and goes straight to
     * ResponseHandler, where a code equal to the RESULT_OK ordinal counts as supported. All
     * exceptions, RemoteException included, are caught inside run(), so runIfConnected reports
     * success.
     */
    class CheckBillingSupported extends BillingRequest {
        public CheckBillingSupported() {
            super(-1);
        }

        @Override
        protected long run() throws RemoteException {
            long result = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            try {
                GapiLog.i("INFO", "BillingService CheckBillingSupported run() ");
                Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
                Bundle response = mService.sendBillingRequest(request);
                int responseCode = response.getInt("RESPONSE_CODE");
                GapiLog.i("INFO", "BillingService CheckBillingSupported run() responseCode = " + responseCode);
                GapiLog.i(TAG, "CheckBillingSupported response code: " + Consts.ResponseCode.valueOf(responseCode));

                boolean billingSupported = (responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
                ResponseHandler.checkBillingSupportedResponse(billingSupported);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
            return result;
        }
    }

    class GetPurchaseInformation extends BillingRequest {
        /**
         * A new nonce is generated on each run and sent with the request. If the remote call
         * fails, it is handed to Security.removeNonce.
         */
        long mNonce;
        final String[] mNotifyIds;

        public GetPurchaseInformation(int startId, String[] notifyIds) {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            GapiLog.i("INFO", "BillingService GetPurchaseInformation run() ");
            mNonce = Security.generateNonce();
            GapiLog.i("INFO", "BillingService GetPurchaseInformation run() GET_PURCHASE_INFORMATION");
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", mNonce);
            GapiLog.i("INFO", "BillingService GetPurchaseInformation run() mNonce = " + mNonce);
            request.putStringArray("NOTIFY_IDS", mNotifyIds);
            GapiLog.i("INFO", "BillingService GetPurchaseInformation run() mNotifyIds = " + mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            logResponseCode("getPurchaseInformation", response);
            return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            Security.removeNonce(mNonce);
        }
    }

    /**
     * Acknowledges the given notification ids to the Market. Its request id is tracked, so the
     * later RESPONSE_CODE intent finds it in mSentRequests.
     */
    class ConfirmNotifications extends BillingRequest {
        final String[] mNotifyIds;

        public ConfirmNotifications(int startId, String[] notifyIds) {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            GapiLog.i("INFO", "BillingService ConfirmNotifications run() ");
            GapiLog.i("INFO", "BillingService ConfirmNotifications run() CONFIRM_NOTIFICATIONS");
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", mNotifyIds);
            GapiLog.i("INFO", "BillingService ConfirmNotifications run() mNotifyIds = " + mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            logResponseCode("confirmNotifications", response);
            return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /**
     * Sends REQUEST_PURCHASE, saves a fresh record, reports it, and passes the returned pending
     * intent to ResponseHandler.buyPageIntentResponse. The request id returned here is what later
     * response codes are matched against.
     */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId) {
            this(itemId, null);
        }

        public RequestPurchase(String itemId, String developerPayload) {
            super(-1);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected long run() throws RemoteException {
            long result = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            try {
                GapiLog.i("INFO", "BillingService RequestPurchase run() ");
                Bundle request = makeRequestBundle("REQUEST_PURCHASE");
                request.putString("ITEM_ID", mProductId);
                if (mDeveloperPayload != null) {
                    request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
                }
                Bundle response = mService.sendBillingRequest(request);
                // Creates the record only after the Market call has returned, so a failed call
                // leaves no REQUESTED row.
                insetInAppDetailsInDb(mDeveloperPayload);

                GoogleInappPurchase.getTFServerSideLogger().updateStatusToRequested(mDeveloperPayload, mProductId);

                // Has its own guard, so a failure while logging the request id still lets the
                // pending intent be handled below.
                try {
                    String requestId = String.valueOf(response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID));
                    inAppLog.setRequestId(requestId.toString());
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED.toString());
                    inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                    inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
                    TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                    GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),
                            inAppLog.getProductId(),
                            inAppLog.getTransactionId(),
                            TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_PENDING_INTENT_RECEIVED.value);
                } catch (Exception e) {
                    GapiLog.e(TAG, e);
                }
                PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
                GapiLog.i("INFO", "BillingService RequestPurchase run() pendingIntent = " + pendingIntent);

                // Without a pending intent the purchase cannot go on, so the invalid id is
                // returned and nothing is tracked.
                if (pendingIntent == null) {
                    GapiLog.i(TAG, "Error with requestPurchase");
                   result = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
                } else {
                    Intent intent = new Intent();
                    ResponseHandler.buyPageIntentResponse(pendingIntent, intent);
                    result = response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
                }
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
            return result;
        }

        /**
         * Replaces the shared inAppLog field with a new record. Code that runs after this in run()
         * updates this new record.
         */
        private void insetInAppDetailsInDb(String developerPayLoad) {
            inAppLog = new InAppLogger();
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            inAppLog.setProductId(mProductId);
            inAppLog.setTransactionId(developerPayLoad);
            inAppLog.setUserInfo(UserManager.getInstance().getUserInfo());
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_REQUESTED.toString());
            inAppLog.setUDID(Gapi.getInstance().getUdid().toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
        }
    }

    /**
     * Asks the Market to resend the app's past transactions under a fresh nonce. Any resulting
     * purchase-state broadcasts pass through purchaseStateChanged like new purchases.
     */
    public class RestoreTransactions extends BillingRequest {
        long mNonce;

        public RestoreTransactions() {
            super(-1);
        }

        @Override
        protected long run() throws RemoteException {
            GapiLog.i("INFO", "BillingService RestoreTransactions run() ");
            mNonce = Security.generateNonce();
            GapiLog.i("INFO", "BillingService RestoreTransactions run() RESTORE_TRANSACTIONS");
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            request.putLong("NONCE", mNonce);
            Bundle response = mService.sendBillingRequest(request);
            logResponseCode("restoreTransactions", response);
            return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            Security.removeNonce(mNonce);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
        }
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound; that case
     * is logged and ignored.
     */
    public void unbind() {
        try {
            unbindService(this);
        }catch(IllegalArgumentException ex){
            GapiLog.e("unbind(BillingService)", ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GapiLog.i("INFO", "BillingService onStartCommand intent = " + intent);
        if (intent != null) {
            handleCommand(intent, startId);
        }
        return START_NOT_STICKY;
    }

    }
