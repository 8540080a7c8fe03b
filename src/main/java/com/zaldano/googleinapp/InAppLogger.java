/*
 * Holds one in-app purchase log entry as plain fields. Strings start empty and numbers start at
 * zero. Most setters ignore null or empty strings and non-positive numbers, so passing a blank
 * value keeps the stored value instead of clearing it.
 */
package com.zaldano.googleinapp;

public class InAppLogger 
{	
	private int id;
	private String orderId;
	private String requestId;
	private String productId;
	private String status;
	private String userInfo;
	private  String actionSource;
	private  long actionTime;
	private  String UDID;
	private  String developerPayLoad;
	private  String notificationId;
	private  String exceptionTrace;
	
	public InAppLogger()
	{
		orderId = "";
		requestId = ""; 
		productId = "";
		status = "";
		userInfo = "";
		actionSource = "";
		UDID = ""; 
		developerPayLoad = ""; 
		notificationId = "";
		exceptionTrace = "";
	}
	
	/**
	 * Zero or negative ids are ignored, so an entry never given a positive id reports 0.
	 */
	public void setId(int inapplog_EntryId)
	{
		if(inapplog_EntryId > 0)
			id = inapplog_EntryId;
	}
	
	public int getId()
	{
		return id;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String order_id)
	{
		if(order_id != null && !order_id.equals(""))
			this.orderId = order_id;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public void setRequestId(String request_id)
	{
		if(request_id != null && !request_id.equals(""))
			this.requestId = request_id;
	}

	public String getProductId() 
	{
		return productId;
	}

	public void setProductId(String product_id)
	{
		if(product_id != null && !product_id.equals(""))
			this.productId = product_id;
	}

	public String getStatus() 
	{
		return status;
	}

	public void setStatus(String status) 
	{
		if(status != null && !status.equals(""))
			this.status = status;
	}

	public String getUserInfo() 
	{
		return userInfo;
	}

	public void setUserInfo(String user_info) 
	{
		if(user_info != null && !user_info.equals(""))
			this.userInfo = user_info;
	}

	public String getActionSource()
	{
		return actionSource;
	}

	public void setActionSource(String action_source) 
	{
		if(action_source != null && !action_source.equals(""))
			this.actionSource = action_source;
	}

	/**
	 * Non-positive times are ignored, leaving the previous value, which is 0 by default.
	 */
	public void setActionTime(long action_time)
	{
		if(action_time > 0)
			actionTime = action_time;		
	}

	public long getActionTime() 
	{
		return actionTime;
	}
	
	
	
	/**
	 * The transaction id is stored in, and read from, the developerPayLoad field.
	 */
	public void setTransactionId(String mDeveloperPayload) 
	{
		if(mDeveloperPayload != null && !mDeveloperPayload.equals(""))
			this.developerPayLoad = mDeveloperPayload;
	}

	public String getTransactionId() 
	{
		return this.developerPayLoad ;
	}
	
	public void setUDID(String mUDID) 
	{
		if(mUDID != null && !mUDID.equals(""))
			UDID = mUDID;
	}

	public String getUDID() 
	{
		return UDID ;
	}
	
	/**
	 * Unlike the other string setters, this one accepts an empty string, which replaces the value;
	 * only null is ignored.
	 */
	public void setNotificationId(String notifyId)
	{
		if(notifyId != null)
			this.notificationId = notifyId;
	}
	
	public String getNotificationId()
	{
		return notificationId;
	}
	
	/**
	 * Same rule as setNotificationId: only null is ignored.
	 */
	public void setExceptionTrace(String exceptionTrace)
	{
		if(exceptionTrace != null)
			this.exceptionTrace = exceptionTrace;
	}
	public String getExceptionTrace()
	{
		return exceptionTrace;
	}
}
