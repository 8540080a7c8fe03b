/*
 * Defines the event state table whose rows each record a dive level and a dive type. createTuple
 * turns one JSON object into a DiveStateTuple. Its init reads the dive_level and dive_type keys,
 * and getJSONRepresentation writes the same two keys back as a fragment without braces.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class DiveStateTable extends EventStateTable<DiveStateTable.DiveStateTuple> {

	private static final long serialVersionUID = -5726329253766568203L;

	public DiveStateTable(String tableId) {
		// Passes table code 5 and the given id to the base table; the other tables in these files
		// use 6 to 9, one each.
		super((short) 5, tableId);
	}

	@Override
	public DiveStateTuple createTuple(JSONObject jsonObject) {
		return new DiveStateTuple(jsonObject);
	}

	public static class DiveStateTuple extends EventStateTuple {
		// The state variables that we provide specific methods for setting.
		private short diveLevel;
		private String diveType;

		// Construction and initialization.
		public DiveStateTuple(short diveLevel, String diveType) {
			super(null);
			this.diveLevel = diveLevel;
			this.diveType = diveType;
		}

		public DiveStateTuple(JSONObject json) {
			super(json);
		}

		public short getDiveLevel() {
			return diveLevel;
		}

		public void setDiveLevel(short diveLevel) {
			this.diveLevel = diveLevel;
		}

		public String getDiveType() {
			return diveType;
		}

		public void setDiveType(String diveType) {
			this.diveType = diveType;
		}

		@Override
		protected void init(JSONObject json) {
			try {
				// The int is narrowed to short, so a stored value outside -32768..32767 wraps. A
				// JSONException on either key is caught and logged, and any field not yet read
				// keeps its previous value.
				diveLevel = (short) json.getInt("dive_level");
				diveType = json.getString("dive_type");
			} catch (JSONException j) {
				GapiLog.e("init(DiveStateTuple)", j);
			}
		}

		@Override
		protected String getJSONRepresentation() {
			// Every value is quoted: level 3 and type reef give "dive_level":"3",
			// "dive_type":"reef". A null type is written as the text null inside quotes.
			return "\"dive_level\":" + "\"" + diveLevel + "\"" + ", "
					+ "\"dive_type\":" + "\"" + diveType + "\"";
		}
	}

}
