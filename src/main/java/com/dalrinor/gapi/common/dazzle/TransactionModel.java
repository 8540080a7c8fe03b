/*
 * Holds one store purchase record, with item, category, store, price, price bucket, quantity and
 * timestamp, and turns it into a JSON object for sending.
 */
package com.dalrinor.gapi.common.dazzle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged purchase of a store item; is_error "1" marks a record with a missing field.
 */
public class TransactionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts non-null, so the JSON has all fourteen keys. Prices and quantities are
	 * held as text and are never checked for being numbers here.
	 */
	public String user_id = "";
	public String user_level = "";
	public String item_id = "";
	public String item_name = "";
	public String category_id = "";
	public String category_name = "";
	public String store_id = "";
	public String store_name = "";
	public String currency = "";
	public String price = "";
	public String price_bucket = "";
	public String quantity = "";
	public String ts = "";
	public String is_error = "0";

	/**
	 * Reads the fields of the model argument, not of this object, and writes each one under a key
	 * equal to its field name. A field set to null is left out, because org.json's put removes
	 * keys with null values.
	 */
	public JSONObject getTMJsonFormat(TransactionModel model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", model.user_id);
		json.put("user_level", model.user_level);
		json.put("item_id", model.item_id);
		json.put("item_name", model.item_name);
		json.put("category_id", model.category_id);
		json.put("category_name", model.category_name);
		json.put("store_id", model.store_id);
		json.put("store_name", model.store_name);
		json.put("currency", model.currency);
		json.put("price", model.price);
		json.put("price_bucket", model.price_bucket);
		json.put("quantity", model.quantity);
		json.put("ts", model.ts);
		json.put("is_error", model.is_error);
		return json;
	}
}
