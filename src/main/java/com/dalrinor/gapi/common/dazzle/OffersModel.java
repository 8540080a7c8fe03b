/*
 * Holds one record of a currency purchase or offer, with ids, price tier, amount and currency, and
 * turns it into a JSON object for sending.
 */
package com.dalrinor.gapi.common.dazzle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged currency purchase or offer; is_error "1" marks a record with a missing field.
 */
public class OffersModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts non-null, so the JSON carries all eleven keys. A field set to null would
	 * be dropped, because org.json's put removes a key with a null value.
	 */
	public String user_id = "";
	public String user_level = "";
	public String fire_type = "";
	public String offer_id = "";
	public String i_tx_id = "";
	public String i_price_tier = "";
	public String amount = "";
	public String currency = "";
	public String currency_name = "";
	public String ts = "";
	public String is_error = "0";

	/**
	 * Reads the fields of the model passed in, not of this object, and writes each under a key
	 * spelled the same as the field.
	 */
	public JSONObject getOMJsonFormat(OffersModel model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", model.user_id);
		json.put("user_level", model.user_level);
		json.put("fire_type", model.fire_type);
		json.put("offer_id", model.offer_id);
		json.put("i_tx_id", model.i_tx_id);
		json.put("i_price_tier", model.i_price_tier);
		json.put("amount", model.amount);
		json.put("currency", model.currency);
		json.put("currency_name", model.currency_name);
		json.put("ts", model.ts);
		json.put("is_error", model.is_error);
		return json;
	}
}
