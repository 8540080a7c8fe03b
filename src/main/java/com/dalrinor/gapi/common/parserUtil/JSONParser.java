package com.dalrinor.gapi.common.parserUtil;

import com.dalrinor.gapi.common.logger.GapiLog;

import org.json.JSONObject;

public class JSONParser {
	/**
	 * @param jsonObject
	 * @param value Use for JSONObject String parsing 
	 */
	public static String getStrValue(JSONObject jsonObject,String value) {
		String strValue ="";
		try{
			if(jsonObject!=null){
				if(jsonObject.getString(value)!=null){
					strValue = jsonObject.getString(value);
				}
			}
		}catch (Exception e) {
			GapiLog.e(JSONParser.class.getName(), e);
		}
		return strValue;
	}
	/**
	 * @param jsonObject
	 * @param value Use for JSONObject Integer parsing 
	 */
	public static int getIntValue(JSONObject jsonObject,String value) {
		int intValue =0;
		try{
			if(jsonObject!=null){
				intValue = jsonObject.getInt(value);
			}
		}catch (Exception e) {
			GapiLog.e(JSONParser.class.getName(), e);
		}

		return intValue;
	}
	/**
	 * @param jsonObject
	 * @param value Use for JSONObject float parsing 
	 */
	public static float getFloatValue(JSONObject jsonObject,String value) {
		float floatValue =0;
		try{
			if(jsonObject!=null){
				floatValue = (float) jsonObject.getDouble(value);
			}
		}catch (Exception e) {
			GapiLog.e(JSONParser.class.getName(), e);
		}
		return floatValue;
	}
	/**
	 * @param jsonObject
	 * @param value Use for JSONObject double parsing 
	 */
	public static double getDoubleValue(JSONObject jsonObject,String value) {
		double doubleValue =0.0;   
		try{
			if(jsonObject!=null){
				doubleValue = jsonObject.getDouble(value);
			}
		}catch (Exception e) {
			GapiLog.e(JSONParser.class.getName(), e);
		}
		return doubleValue;
	} 
	/**
	 * @param jsonObject
	 * @param value Use for JSONObject boolean parsing 
	 */
	public static Boolean getBooleanValue(JSONObject jsonObject,String value) {
		Boolean booleanValue= false;
		try{
			if(jsonObject!=null){
				booleanValue = jsonObject.getBoolean(value);
			}
		}catch (Exception e) {
			GapiLog.e(JSONParser.class.getName(), e);	
		}
		return booleanValue;
	}
}// JSONParser
