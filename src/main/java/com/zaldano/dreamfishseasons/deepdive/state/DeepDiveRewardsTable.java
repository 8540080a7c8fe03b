/*
 * Holds gift reward rows in an event state table numbered 8; each row has a clam type, a price and
 * a currency type. createTuple reads a row from JSON through init, and the three-argument
 * constructor builds one in code. getJSONRepresentation writes the three values back as quoted
 * members. init can parse them again because it reads each one through String.valueOf.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveRewardsTable extends EventStateTable<DeepDiveRewardsTable.DeepDiveGiftRewardsTuple>
{

	private static final long serialVersionUID = 1930426401606330244L;

	public DeepDiveRewardsTable(String tableName)
	{
		super(8, tableName);
	}

	@Override
	public DeepDiveGiftRewardsTuple createTuple(JSONObject json) 
	{
		return new DeepDiveGiftRewardsTuple(json);
	}
	
	public static class DeepDiveGiftRewardsTuple extends EventStateTuple
	{
		private String clamType;
		private float price;
		private String currencyType;
		
		
		public DeepDiveGiftRewardsTuple(String clamType,float price,String currencyType) 
		{
			// The fields are assigned after the superclass constructor has run with a null object.
			super(null);
			this.clamType = clamType;
			this.price = price;
			this.currencyType = currencyType;
		}
		
		public DeepDiveGiftRewardsTuple(JSONObject json)
		{
			super(json);
		}

		@Override
		protected void init(JSONObject json)
		{
			try 
			{
			// json.get throws JSONException on a missing key, so the fields after it stay as they
			// were. A non-string value is kept as its text.
			clamType =  String.valueOf(json.get("clam_type"));
			// The price may be a number or quoted text: both 4.99 and "4.99" parse. Text such as
			// "free" throws NumberFormatException, which is logged, and currencyType is then left
			// unread.
			price = Float.parseFloat(String.valueOf(json.get("price")));
			currencyType = String.valueOf(json.get("currency_type"));
			} 
			catch (NumberFormatException e) 
			{
				GapiLog.e("init(DeepDiveGiftRewardTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}
			
			catch (JSONException e) 
			{
				GapiLog.e("init(DeepDiveGiftRewardTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}	
		}

		@Override
		protected String getJSONRepresentation() 
		{
			// The float is written in its Java text form, so a price of 5 appears as
			// "price":"5.0". parseFloat reads that form back.
			return "\"clam_type\":"+ "\"" + clamType + "\", \"price\":" + "\"" + price + "\", \"currency_type\":" + "\"" + currencyType + "\"";
		}

		public void setCurrencyType(String currencyType) 
		{
			this.currencyType = currencyType;
		}

		public String getCurrencyType() 
		{
			return currencyType;
		}

		public void setClamType(String clamType) 
		{
			this.clamType = clamType;
		}

		public String getClamType() 
		{
			return clamType;
		}

		public void setPrice(float price)
		{
			this.price = price;
		}

		public float getPrice() 
		{
			return price;
		}
	}
}
