/*
 * Routes billing callbacks to one registered PurchaseObserver and turns a purchase result into
 * game state. purchaseResponse first checks that the player is in their own tank and that the
 * orderId is new. It then maps the product id to a PurchasedOrder through the currency store
 * model. On PURCHASED it awards currency and a gift, reports the order to the game server and logs
 * analytics; on CANCELED it reports a failure. Each outcome, including each early exit, is written
 * as a status on the passed InAppLogger and inserted into the local log table. The observer is
 * static state: register and unregister are synchronized, but the dispatch methods only null-check
 * it.
 */
package com.zaldano.googleinapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.user.UserManager;

public class ResponseHandler {

    private static final String TAG = "ResponseHandler";
    /**
     * Single observer slot: registering a second observer replaces the first, and unregister
     * clears the slot whichever observer is passed.
     */
    private static PurchaseObserver m_sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        m_sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        m_sPurchaseObserver = null;
    }

    /**
     * Forwards whether billing is supported; nothing happens while no observer is registered.
     */
    public static void checkBillingSupportedResponse(boolean supported) {
        if (m_sPurchaseObserver != null) {
            m_sPurchaseObserver.onBillingSupported(supported);
        }
    }

    /**
     * Hands the pending intent for the purchase page to the observer to launch; with no observer
     * the page is never shown and only a debug line is logged.
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
    	GapiLog.i("INFO","ResponseHandler buyPageIntentResponse() ");
        if (m_sPurchaseObserver == null) {
            Log.d(TAG, "UI is not running");
        } else {
            m_sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Returns true only when a matching order was found and its state is CANCELED; every other
     * path returns false, including a rejected order, an order already recorded and a completed
     * purchase.
     */
    public static boolean purchaseResponse(final Context context,
            final Consts.PurchaseState purchaseState, final String productId,
            final String orderId, final long purchaseTime,
            final String developerPayload,final String notificationId,String reqId,InAppLogger inAppLog)
    {   
        boolean isErrorInTransaction=false;
        PurchasedOrder purchasedOrderTemp=null;
        // Source and time are stamped once up front, so every status inserted on the synchronous
        // paths below shares this action time.
        inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
        inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
        // Processes the order only while no neighbor tank is showing, no home load is in progress
        // and no game restore is running; a null singleton also falls to the USER_NOT_IN_TANK
        // branch.
        if((SocialManager.getInstance()!=null && !SocialManager.getInstance().neighborShowing) && (TankManager.getInstance()!=null && (!TankManager.getInstance().m_loadHome && (TapFishActivity.getActivity()!= null && (!TapFishActivity.getActivity().restoreGame)))))
        {
            // Duplicate guard: an orderId already stored by insertGoogleInappOrder is logged as
            // ORDER_ALREADY_EXISTS and nothing is awarded again.
            if(!TapFishDataHelper.getInstance().isOrderExists(orderId))
            {   
                // If the current context is not a BaseActivity, purchasedOrderTemp stays null and
                // the order is logged as INVALID_PURCHASE_ORDER below.
                if(BaseActivity.getContext()!=null && (BaseActivity.getContext() instanceof BaseActivity))
                {

                    StoreModel storeModel = TapFishUtil.getStoreModelByName("DreamFishCurrency");
                    if(storeModel != null)
                    {
                        // Maps the store product id to an order carrying currency type, amount and
                        // price; a null result also leads to INVALID_PURCHASE_ORDER.
                        purchasedOrderTemp = GoogleInappPurchase.getInstance(storeModel).getPurchaseOrderAgainstProductID(productId,inAppLog);
                    }
                    else 
                    {
                        // The order stays null here, so INVALID_PURCHASE_ORDER is logged right
                        // after this status as a second row.
                        inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_MODEL_NOT_FOUND.toString());
                        TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                    }

                }
                final PurchasedOrder purchasedOrder = purchasedOrderTemp;
                if(purchasedOrder != null)
                {   
                    // Cancel path: logs the status, marks the notification row with "1", reports
                    // the failure and sets the return flag.
                    if( purchaseState== Consts.PurchaseState.CANCELED)
                    {
                        inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_CANCELED.toString());
                        TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                        TapFishDataHelper.getInstance().updateInappNotificationId(notificationId,"1");
                        isErrorInTransaction=true;
                        GoogleInappPurchase.getInstance(null).reportFailure(purchasedOrder);
                    }
                    else if(purchaseState==Consts.PurchaseState.PURCHASED)
                    {
                        inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_PURCHASE_PURCHASED.toString());
                        TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                        
                        // The balance is read before awarding and passed to the server report as
                        // currencyBefore. A currency type equal to "bucks" in any letter case
                        // reads bucks; any other value reads coins.
                        final long currencyBefore = (purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))?UserManager.getInstance().gameBucks:UserManager.getInstance().gameCoins;
                        GoogleInappPurchase.getInstance(null).awardCurrency(purchasedOrder,developerPayload);
                        // The flag is the same in-tank condition checked at the top, read again at
                        // this point.
                        GoogleInappPurchase.getInstance(null).awardGiftforGoogleInApp(productId,(SocialManager.getInstance().neighborShowing||TankManager.getInstance().m_loadHome||TapFishActivity.getActivity().restoreGame));
                        
                        // Final alias so the anonymous listener can capture the logger; each
                        // callback records its outcome through logListnerStatus.
                        final InAppLogger tempInAppLog =inAppLog;
                        
                        Gapi.getInstance().inAppPurchased(purchasedOrder,
                                GapiConfig.getInstance().getM_TapFish_Base_URL(),
                                GapiConfig.getInstance().game, 
                                GapiConfig.getInstance().gv,
                                "googleinapp",
                                new InAppPurchasedListener() {
                                    
                                    @Override
                                    public void onSuccess(String response) {
                                        logListnerStatus(context,tempInAppLog,1);
                                    }
                                    
                                    @Override
                                    public void onNetworkFailure() {
                                        logListnerStatus(context,tempInAppLog,2);
                                    }
                                    
                                    @Override
                                    public void onFailure(String error) {
                                        logListnerStatus(context,tempInAppLog,3);
                                    }
                                },currencyBefore);
                        // Offer analytics take the lower-cased currency type, and the amount and
                        // price as strings.
                        TapFishUtil.logOffers("1",purchasedOrder.getCurrencyType().toLowerCase(),
                                String.valueOf(purchasedOrder.getCurrencyAmount()),
                                "GoogleInapp",
                                String.valueOf(purchasedOrder.getOrderPrice()));
                        // This match is case-sensitive, so only exactly "bucks" logs the bucks
                        // event; any other value, including other casings, logs the coins event.
                        if(purchasedOrder.getCurrencyType().equals("bucks"))
                        {
                            FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE_INAPP",
                                    "googleinapp",
                                    String.valueOf(purchasedOrder.getCurrencyAmount()),
                                    purchasedOrder.getOrderPrice());
                        }
                        else
                        {
                            FlurryHandler.logFlurryEventBuyCurrency("FLURRY_EVENT_BUY_VG_COINS_GOOGLE_INAPP",
                                    "googleinapp",
                                    String.valueOf(purchasedOrder.getCurrencyAmount()),
                                    purchasedOrder.getOrderPrice());
                        }
                    }
                    // Stored for any state once an order was found, so a later callback with the
                    // same orderId hits the duplicate guard; the state is saved as its enum
                    // ordinal.
                    TapFishDataHelper.getInstance().insertGoogleInappOrder(orderId,productId,purchaseState.ordinal(),purchaseTime);
                }
                else
                {
                    inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_INVALID_PURCHASE_ORDER.toString());
                    TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                }
            }
            else
            {
                inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_ORDER_ALREADY_EXISTS.toString());
                TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            }
        }
        else
        {
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_USER_NOT_IN_TANK.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
        }
        return isErrorInTransaction;
    }

    /**
     * Maps listener outcome codes to a status and inserts the row: 1 success, 2 network failure, 3
     * failure; any other code records nothing.
     */
    private static void logListnerStatus(Context context,InAppLogger inAppLog,int i) {
        switch (i) {
        case 1:
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_LISTENER_SUCCESS.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            break;
            
        case 2:
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_LISTENER_NETWORKFAILURE.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            break;
        case 3:
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_LISTENER_FAILURE.toString());
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            break;
        default:
            break;
        }
    }

    /**
     * Forwards the billing response code for a purchase request; the callback is dropped when no
     * observer is registered.
     */
    public static void responseCodeReceived(Context context,
            BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
    	GapiLog.i("INFO","ResponseHandler RequestPurchase responseCodeReceived() ");
    	if (m_sPurchaseObserver != null) {
            m_sPurchaseObserver.onRequestPurchaseResponse(request,
                    responseCode);
        }
    }

    /**
     * Same forwarding for a restore-transactions request, also dropped when no observer is
     * registered.
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
    	GapiLog.i("INFO","ResponseHandler RestoreTransactions responseCodeReceived() ");
        if (m_sPurchaseObserver != null) {
            m_sPurchaseObserver.onRestoreTransactionsResponse(request,
                    responseCode);
        }
    }
}
