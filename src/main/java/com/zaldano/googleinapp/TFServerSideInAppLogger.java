/*
 * Reports each in-app purchase transaction state to the game server as an asynchronous HTTP POST.
 * Each updateStatus method reads the stored user info and device udid, and it returns false
 * without sending when either is null. Otherwise it builds a Hashtable of udid, game name, the
 * request, order, product and transaction ids, a state code and the current game time.
 * addRemainingParams then adds price, game version, level and gateway fields, and
 * simpleServerPostHit posts the map to the configured base URL with "/inAppTransactionState"
 * appended. A true result means only that the request was started: every call here passes a no-op
 * delegate, so server responses and failures are discarded.
 */
package com.zaldano.googleinapp;

import android.content.Context;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.CustomFetcherNotification;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.Hashtable;

/**
 * In App Purchases [OFFLINE] Logger
 * This Logger class will be responsible for sending evry transactionstate hit to server
 *
 */


public class TFServerSideInAppLogger {
	
	/**
	 * Created by the first getInstance call and kept afterwards; its context is whatever that
	 * first call passed.
	 */
	private static TFServerSideInAppLogger tapFishServerHandler = null;
	private Context context = null;

	private  TFServerSideInAppLogger(Context context) {
		super();
		this.context = context;

	}

	public static TFServerSideInAppLogger getInstance(Context context)
	{
		if (tapFishServerHandler == null)
		{
			tapFishServerHandler = new TFServerSideInAppLogger(context);
		}
		
		return tapFishServerHandler;
	}
	
	/**
	 * Returns null when Gapi has no instance, and that makes every updateStatus method return
	 * false without posting.
	 */
	private String getUserUdid()
	{
		String udid = null;
		
		if (Gapi.getInstance() != null)
		{
			udid = Gapi.getInstance().getUdid();
		}
			
		return udid;
	}
	
	/**
	 * Adds order, game version, level and payment gateway details to the hit parameters.
	 * @param paramMap http post hit parameter hash
	 * @param productid productid whose details are required
	 * @return the same parameter hash
	 */
	public Hashtable<String, Object> addRemainingParams(Hashtable<String, Object> paramMap, String productid) 
	{
		// Stays null unless a store model named "DreamFishCurrency" exists and its purchase object
		// holds an order for productid; while null, the three price fields are left out.
		PurchasedOrder purchasedOrderTemp = null;

		// The store lookup runs only while BaseActivity has a context.
		if (BaseActivity.getContext() != null)
		{
			StoreModel inAppStoreModel = TapFishUtil.getStoreModelByName("DreamFishCurrency");
			if (inAppStoreModel != null && GoogleInappPurchase.getInstance(inAppStoreModel) != null)
			{
				purchasedOrderTemp =  GoogleInappPurchase.getInstance(inAppStoreModel).getPurchaseOrderAgainstProductID(productid);
			}
		}

		// A null map is returned unchanged, and simpleServerPostHit then sends nothing.
		if (paramMap != null)
		{
			if (purchasedOrderTemp != null)
			{
				paramMap.put("amount", purchasedOrderTemp.getOrderPrice());
				paramMap.put("currency", purchasedOrderTemp.getCurrencyAmount());
				paramMap.put("currencyType", purchasedOrderTemp.getCurrencyType());
			}

			if (GapiConfig.getInstance() != null && GapiConfig.getInstance().getGV() != null)
			{
				paramMap.put("GV", GapiConfig.getInstance().getGV());
			}

			//-- level info
			int level = getUserLevel();
			// getUserLevel returns -1 when no user is stored, and a level of 0 is also skipped; a
			// level of 12 is sent as the string "12".
			if (level > 0)
			{
				paramMap.put("userLevel", String.valueOf(level));
			}

			// Added whenever the map is non-null, even when no order was found.
			paramMap.put("paymentGateway", "googleinapp");
		}

		return paramMap;
	}

	private int getUserLevel() 
	{
		UserDB userDB = TapFishDataHelper.getInstance().loadUser(false);
		if (userDB != null)
		{
			return userDB.getLevel();
		}
		else
			return -1;
	}


	/**
	 * Sends the caller's transactionState as given, a String, while the other senders put an
	 * Integer code; devPayload is sent as transaction_id.
	 */
	public boolean updateStatus(String requestId, String productId, String devPayload, String transactionState) 
	{
		// A null or empty request id is rejected before any user data is read.
		if (requestId == null || "".equals(requestId))
		{
			return false;
		}


		String userState = UserManager.getInstance().getUserInfo();
		String udid = getUserUdid();

		String game2 = "TapFish-Dream";

		if (userState != null && udid != null)
		{

			long transactionStateTimeStamp = GameTimeUtil.getInstance().getCurrentTime();

			// Hashtable rejects null values, so a null productId, devPayload or transactionState
			// makes put throw NullPointerException instead of returning false.
			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", udid);
			paramMap.put("game", game2);
			paramMap.put("user_state", userState);
			paramMap.put("request_id", requestId);
			paramMap.put("transaction_id", devPayload);
			paramMap.put("product_id", productId);
			paramMap.put("transaction_state", transactionState);
			paramMap.put("transaction_state_timestamp", transactionStateTimeStamp);


			paramMap = addRemainingParams(paramMap, productId);

			simpleServerPostHit(paramMap, null);
			return true;
		}
		else
			return false;
	}

	/**
	 * Unlike the other senders, this one puts no request_id or order_id, so the developer payload
	 * is the only transaction identifier sent.
	 */
	public boolean updateStatusToRequested(String devPayload, String productId) 
	{
		String userState = UserManager.getInstance().getUserInfo();
		String udid = getUserUdid();

		if (userState != null && udid != null)
		{
			String game2 = "TapFish-Dream";
			Integer transactionState = new Integer(TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_REQUESTED.value);
			long transactionStateTimeStamp = GameTimeUtil.getInstance().getCurrentTime();

			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", udid);
			paramMap.put("game", game2);
			paramMap.put("user_state", userState);
			paramMap.put("transaction_id", devPayload);
			paramMap.put("product_id", productId);
			paramMap.put("transaction_state", transactionState);
			paramMap.put("transaction_state_timestamp", transactionStateTimeStamp);

			paramMap = addRemainingParams(paramMap, productId);

			simpleServerPostHit(paramMap, null);
			
			return true;
		}
		else
			return false;
	}

	/**
	 * Reports the currency-awarded state; requestId, orderId, productId and transactionId must all
	 * be non-null, because Hashtable put throws on a null value.
	 */
	public boolean updateStatusToRewarded(String requestId, String productId, String orderId, String transactionId) 
	{
		String userState = UserManager.getInstance().getUserInfo();
		String udid = getUserUdid();

		if (userState != null && udid != null)
		{
			String game2 = "TapFish-Dream";
			Integer transactionState = new Integer(TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CURRENCY_AWARDED.value);
			long transactionStateTimeStamp = GameTimeUtil.getInstance().getCurrentTime();

			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", udid);
			paramMap.put("game", game2);
			paramMap.put("user_state", userState);
			paramMap.put("request_id", requestId);
			paramMap.put("order_id", orderId);
			paramMap.put("product_id", productId);
			paramMap.put("transaction_id", transactionId);
			paramMap.put("transaction_state", transactionState);
			paramMap.put("transaction_state_timestamp", transactionStateTimeStamp);

			paramMap = addRemainingParams(paramMap, productId);

			simpleServerPostHit(paramMap, null);

			return true;
		}
		else
			return false;
	}


	/**
	 * Takes the same parameter set as updateStatusToRewarded and differs only in the state code,
	 * which here is the confirmation-sent value.
	 */
	public boolean updateStatusToConfirmed(String requestId, String productId, String orderId, String transactionId) 
	{
		String userState = UserManager.getInstance().getUserInfo();
		String udid = getUserUdid();

		if (userState != null && udid != null)
		{
			String game2 = "TapFish-Dream";
			Integer transactionState = new Integer(TapFishConstant.InAppTransactionStateForServer.TRANSACTION_CONFIRMATION_SENT.value);
			long transactionStateTimeStamp = GameTimeUtil.getInstance().getCurrentTime();

			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", udid);
			paramMap.put("game", game2);
			paramMap.put("user_state", userState);
			paramMap.put("request_id", requestId);
			paramMap.put("order_id", orderId);
			paramMap.put("product_id", productId);
			paramMap.put("transaction_id", transactionId);
			paramMap.put("transaction_state", transactionState);
			paramMap.put("transaction_state_timestamp", transactionStateTimeStamp);

			paramMap = addRemainingParams(paramMap, productId);

			simpleServerPostHit(paramMap, null);
			return true;
		}
		else
			return false;
	}

	/**
	 * Presently sending exception to game2 only
	 * @param requestId
	 * @param productId
	 * @param transactionId
	 * @param exception
	 * @return
	 */
	public boolean updateStatusToException(String requestId, String productId, String transactionId, String exception) 
	{
		// Calls loadUser before reading user info, which none of the other senders do.
		UserManager.getInstance().loadUser();

		String userState = UserManager.getInstance().getUserInfo();

		String udid = getUserUdid();

		// Replaced with an empty string because Hashtable cannot hold null; productId,
		// transactionId and exception must still be non-null.
		if (requestId == null)
			requestId = "";

		if (userState != null && udid != null)
		{
			String game2 = "TapFish-Dream";
			Integer transactionState = new Integer(TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_EXCEPTION.value);
			long transactionStateTimeStamp = GameTimeUtil.getInstance().getCurrentTime();

			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", udid);
			paramMap.put("user_state", userState);
			paramMap.put("request_id", requestId);
			paramMap.put("product_id", productId);
			paramMap.put("transaction_id", transactionId);
			paramMap.put("transaction_state", transactionState);
			paramMap.put("transaction_state_timestamp", transactionStateTimeStamp);
			paramMap.put("exception_trace", exception);

			// The game name goes under the "game2" key here, while every other sender uses "game".
			paramMap.put("game2", game2);

			paramMap = addRemainingParams(paramMap, productId);

			simpleServerPostHit(paramMap, null);
			return true;
		}
		else
			return false;
	}

	/**
	 * When no delegate is given, a listener whose four callbacks do nothing is used, so the
	 * outcome of the post is never observed.
	 */
	private void simpleServerPostHit(Hashtable<String, Object> paramMap, WebFetcherInterface delegate)
	{
		if (delegate == null)
		{
			delegate = new CustomFetcherNotification(new CustomAttributesInterface() 
			{
				@Override
				public void onSuccess(String response) 
				{
				}

				@Override
				public void onNetworkFailure(String errorMessage) 
				{
				}

				@Override
				public void onFailure(String errorMessage) 
				{
				}

				@Override
				public void onCancel() 
				{
				}}) {};
		}

		if (paramMap != null)
		{
			// startFetchingAsynchronously returns before the server replies, so callers get true
			// while the request may still fail.
			String url = GapiConfig.getInstance().getM_TapFish_Base_URL();
			url = url + "/inAppTransactionState";
			WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegate, url, 0, paramMap);
			fetcher.startFetchingAsynchronously();
		}
	}

	/**
	 * Returns the context stored by the first getInstance call.
	 */
	public Context getCurrentcontext() {

		return context;
	}
	
	
	
	
}
