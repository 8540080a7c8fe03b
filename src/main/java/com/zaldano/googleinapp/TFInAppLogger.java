/*
 * Records each step of an in-app purchase as a row in the local database through
 * TapFishDataHelper, using the status codes declared below. initiateTransaction fills the shared
 * inAppLog object with the player's bucks, coins, level and XP, inserts it, and returns the new
 * row's key as a string; that key is the handle for later calls. updateRequestId then attaches the
 * billing request id, and the requestId-keyed updates for success, cancel and error can only find
 * the row after that. updateOrderId must likewise run before updateOnConfirm, which finds the row
 * by order id. Cancel, error and confirm each write their status first and then delete the row.
 */
package com.zaldano.googleinapp;

import android.content.Context;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In App Purchases Logger 
 * This Logger class logs each and every single step of inappPurchases in the local database. 
 *
 */
public class TFInAppLogger {
	/**
	 * Created on the first getInstance call; later calls return this same object whatever context
	 * they pass.
	 */
	private static TFInAppLogger m_instance = null;
	/**
	 * One record reused by every initiateTransaction call, so each call overwrites the previous
	 * call's fields before inserting; setInAppLog swaps in another object.
	 */
	private InAppLogger inAppLog ;
	
	
	/**
	 * Codes written to the status column; they are strings, so compare them with equals and not as
	 * numbers.
	 */
	public static final String PURCHASE_INIT="0"; 
	public static final String PURCHASE_REQUESTED="1"; 
	public static final String PURCHASE_PAGE_CANCELED="2"; 
	public static final String PURCHASE_ERROR="3"; 
	public static final String PURCHASE_OK="4";  
	public static final String PURCHASE_STATE_RECEIVED="5";  
	public static final String PURCHASE_REWARDED="6"; 
	public static final String PURCHASE_CONFIRMED="7";
	
	

	public static TFInAppLogger getInstance(Context context)
	{
		if (m_instance == null)
		{
			m_instance = new TFInAppLogger(context);
		}
		
		return m_instance;
	}
		
	private TFInAppLogger(Context context)
	{
		inAppLog = new InAppLogger();
		
	}
	
	public InAppLogger getInAppLog()
	{
		return inAppLog;
	}
	/**
	 * User has clicked on buy button for requesting GooleBilling service.
	 *    	  The status will be "Buy Button Clicked: APPLICATION" on client side
	 * InApp log will be saved against each In_app order.
	 * @return primary key of the inserted log entry
	 */
	
	
	public String initiateTransaction( StoreVirtualItem product)
	{
	
			int primaryKey;
			
			JSONObject userInfo = new JSONObject();
			try {
					// If any put fails, the exception is only logged, and whatever was added
					// before it is still stored as user info.
					userInfo.put("Bucks",UserManager.getInstance().gameBucks);
					userInfo.put("Coins",UserManager.getInstance().gameCoins);
					userInfo.put("Level", UserManager.getInstance().level);
					userInfo.put("Xps", UserManager.getInstance().gameXps);
				} catch (JSONException e) 
				{
					GapiLog.e("initiateTransaction(TFInAppLogger)", e);
					
					GapiLog.e(getClass().getName(), e);
				}
					
			
			
				
				

			inAppLog.setUserInfo(userInfo.toString());			
			// The product's description goes into the product id field.
			inAppLog.setProductId(product.getDescription());
			
			
			// The first status is this free text and not one of the numeric codes above.
			inAppLog.setStatus("Buy Button Clicked: APPLICATION");
			
			
			inAppLog.setActionSource("User");
			inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
			
				
			// The returned key is what callers later pass back as tid to updateRequestId.
			primaryKey  = TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
				
			
			return String.valueOf(primaryKey);
		
	}
	
	
	public void  updateRequestId( String tid, String requestId)
	{
		
		// Stores requestId on the row keyed by tid and passes PURCHASE_REQUESTED as the extra
		// argument; until this runs, the requestId lookups below find no row for this purchase.
		TapFishDataHelper.getInstance().tfInappLogger_Update(tid, "requestId", requestId,PURCHASE_REQUESTED);
		
	}
	
	public void  updateCurrentStatus(String requestId, String status)
	{
		// Resolves the row key from the stored requestId before writing the new status code.
		String tId=TapFishDataHelper.getInstance().tfInappLogger_GetTid("requestId", requestId);
		TapFishDataHelper.getInstance().tfInappLogger_Update(tId, "status", status);
		
	}
	
	public void updateOnPageCanceled(String requestId)
	{
		// The status is written first, then the row key is looked up again and deleted; for
		// example, a cancel for request R sets status "2" on R's row and then removes that row.
		updateCurrentStatus( requestId,PURCHASE_PAGE_CANCELED);
		TapFishDataHelper.getInstance().tfInappLogger_delete(TapFishDataHelper.getInstance().tfInappLogger_GetTid("requestId", requestId));
	}
	public void updateOnError(String requestId)
	{
		updateCurrentStatus( requestId,PURCHASE_ERROR);
		TapFishDataHelper.getInstance().tfInappLogger_delete(TapFishDataHelper.getInstance().tfInappLogger_GetTid("requestId", requestId));
	}
	public void updateOnSuccess(String requestId)
	{
		updateCurrentStatus( requestId,PURCHASE_OK);
	}
	
public void updateRaw(String payload, String signedData)
{
	updateOnStateReceived(payload);
	// payload sits in the row-key position that updateRequestId fills with tid; the status is set
	// to received before the signed data is stored.
	TapFishDataHelper.getInstance().tfInappLogger_Update(payload, "raw", signedData,PURCHASE_STATE_RECEIVED);
}

public void updateOrderId(String payload, String orderId)
	{
			// Must run before updateOnConfirm, which locates the row only through this order id.
			TapFishDataHelper.getInstance().tfInappLogger_Update(payload, "orderId", orderId);
	}
	
public void updateOnStateReceived(String payload)
	{
		TapFishDataHelper.getInstance().tfInappLogger_Update(payload, "status", PURCHASE_STATE_RECEIVED);		
	}
public void updateOnRewarded(String payload)
{
	TapFishDataHelper.getInstance().tfInappLogger_Update(payload, "status", PURCHASE_REWARDED);
}
				
	public void updateOnConfirm(String orderId)
	{
		// Looks the row up by order id, marks it confirmed ("7"), then passes the same key to the
		// delete call.
		String tId=TapFishDataHelper.getInstance().tfInappLogger_GetTid("orderId", orderId);
		TapFishDataHelper.getInstance().tfInappLogger_Update(tId, "status", PURCHASE_CONFIRMED);
		TapFishDataHelper.getInstance().tfInappLogger_delete(tId);
	}
	
	public void setInAppLog(InAppLogger inAppLogObject)
	{
		this.inAppLog = inAppLogObject; 
	}
	
	public void createAndInsertLog(String  productId, String  status, String trid, String orderId)
	{
		// Builds a separate record from scratch and leaves the shared inAppLog untouched; a null
		// argument leaves its field unset, and the inserted key is discarded.
		InAppLogger log = new InAppLogger();
		
		if(productId !=null)
		{
			log.setProductId(productId);
		}
		
		if(status !=null)
		{
			log.setStatus(status);
		}
		
		log.setUDID(Gapi.getInstance().getUdid().toString());
		
		log.setUserInfo(UserManager.getInstance().getUserInfo());
	
		log.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
		
		// initiateTransaction records "User" as the source, while this records the application
		// constant.
		log.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
		
		if(orderId !=null)
		{
			log.setOrderId(orderId);
		}
		
		if(trid != null)
		{
			log.setTransactionId(trid);
		}
				
		TapFishDataHelper.getInstance().tfInappLogger_Insert(log);
		
	}
}
