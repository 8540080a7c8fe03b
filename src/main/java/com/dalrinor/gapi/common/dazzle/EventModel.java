/*
 * Holds one game event record, with the player's level, the event type, two balances, three
 * parameters and a timestamp, and turns it into a JSON object for sending.
 */
package com.dalrinor.gapi.common.dazzle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged game event with the player's two balances; is_error "1" marks a record with a
 * missing field.
 */
public class EventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts non-null, so the JSON always has all ten keys. Setting a field to null
	 * would remove its key, because org.json's put drops a key whose value is null.
	 */
	public String user_id = "";
	public String user_level = "";
	public String event_type = "";
	public String p_curr_bal = "";
	public String s_curr_bal = "";
	public String p_1 = "";
	public String p_2 = "";
	public String p_3 = "";
	public String ts = "";
	public String is_error = "0";

	/**
	 * Reads the fields of the model passed in, not of this object, and writes each one under a key
	 * spelled the same as the field.
	 */
	public JSONObject getEMJsonFormat(EventModel model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", model.user_id);
		json.put("user_level", model.user_level);
		json.put("event_type", model.event_type);
		json.put("p_curr_bal", model.p_curr_bal);
		json.put("s_curr_bal", model.s_curr_bal);
		json.put("p_1", model.p_1);
		json.put("p_2", model.p_2);
		json.put("p_3", model.p_3);
		json.put("ts", model.ts);
		json.put("is_error", model.is_error);
		return json;
	}
}
