/*
 * Persists one breeding event's progress as a database row with event id, version, completion flag
 * and a per-trap map of time strings. The trap map is held in two forms: the trapsInfo HashMap for
 * lookups and the trapsInfoJSON string for the traps_json column. The two update methods keep
 * these forms in step, and updateTimeWithTrapId writes the map and then regenerates the string.
 * The ContentValues and SQL-string methods implement TFDBModelBaseClass so a caller can insert the
 * row, update it by event_id or delete it.
 */
package com.zaldano.dreamfishseasons.breedingevent.model;

import android.content.ContentValues;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.HashMap;

public class TFBreedingEventModel extends TFDBModelBaseClass {

	static final String TAG = "TFBreedingEventModel";

	public int eventId;
	public boolean isCompleted;
	public int version;
	public String trapsInfoJSON; // {"trapID1":"time", "trapID2":"45666666"}
	/**
	 * Filled by updateTrapsInfoHashMapFromJson. While it is null, getTimeWithTrapId logs the
	 * NullPointerException and returns 0, and updateTimeWithTrapId logs it and changes nothing.
	 */
	public HashMap<String,String> trapsInfo;

	/** Converts trapsInfo HashMap to trapsInfoJSON */
	public void updateTrapsInfoJsonFromHashMap() {
		try {
			if (this.trapsInfo != null) {
				int counter = 0;
				// A comma is added after every entry except the last, found by counting against
				// the size. For example, two entries give {"a":"1","b":"2"}.
				int hashmap_size = trapsInfo.size();
				StringBuilder strBuider = new StringBuilder();
				strBuider.append("{");
				// Entries follow HashMap iteration order, so their order in the string is not
				// fixed.
				for (String key : trapsInfo.keySet()) {
					strBuider.append("\"" + key + "\":" + "\"" + trapsInfo.get(key) + "\"");
					counter++;
					if (counter != hashmap_size) {
						strBuider.append(",");
					}
				}
				strBuider.append("}");
				trapsInfoJSON = strBuider.toString();
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}

	/** Converts trapsInfoJSON to trapsInfo HashMap */
	public void updateTrapsInfoHashMapFromJson() {
		try {
			// sample json {"trapID1":"time"}
			if (trapsInfoJSON != null) {
				// The map is replaced rather than merged, so entries absent from the string are
				// dropped.
				trapsInfo = new HashMap<String, String>();
				// Splits on commas, then each entry on its colon, then strips quotes and braces
				// from both halves. For example, {"t1":"100","t2":"200"} yields t1→100 and t2→200.
				String[] entries = trapsInfoJSON.split(",");
				for (String entry : entries) {
					String[] s = entry.trim().split(":");
					// An entry with no colon, such as the empty object {}, makes s[1] throw. The
					// catch logs it, and trapsInfo keeps only the entries put before that point.
					if (s[0] != null && s[1] != null) {
						s[0] = s[0].replace("\"", "");
						s[0] = s[0].replace("{", "");
						s[1] = s[1].replace("\"", "");
						s[1] = s[1].replace("}", "");
						trapsInfo.put(s[0].toString(), s[1].toString());
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}

	public long getTimeWithTrapId(String aTrapId) {
		long aTime = 0;

		try {

			if (aTrapId == null) {
				return aTime;
			}

			// The stored value is a time string, converted to a number here by TapFishUtil.
			aTime = TapFishUtil.parseLong(trapsInfo.get(aTrapId));

		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}

		return aTime;
	}

	public void updateTimeWithTrapId(String aTrapId, String aTimeString) {

		try {

			if (aTrapId != null && aTimeString != null) {
				trapsInfo.put(aTrapId, aTimeString);
				// Regenerates the string so a later insert or update writes traps_json matching
				// the map.
				updateTrapsInfoJsonFromHashMap();
			}

		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}

	}

	@Override
	public ContentValues getInsertContentValues() {

		// The flag is stored as the string "0" or "1".
		String tempIsCompleted = "0";

		if (isCompleted) {
			tempIsCompleted = "1";
		}

		ContentValues cv = new ContentValues();
		cv.put("event_id", eventId);
		cv.put("version", version);
		cv.put("is_completed", tempIsCompleted);
		cv.put("traps_json", trapsInfoJSON);

		return cv;
	}

	@Override
	public ContentValues getUpdateContentValues() {

		String tempIsCompleted = "0";

		if (isCompleted) {
			tempIsCompleted = "1";
		}

		ContentValues cv = new ContentValues();
		// event_id is left out because getUpdateWhereClause uses it to pick the row.
		cv.put("version", version);
		cv.put("is_completed", tempIsCompleted);
		cv.put("traps_json", trapsInfoJSON);

		return cv;
	}

	@Override
	public String getUpdateWhereClause() {
		return "event_id = " + eventId;
	}

	@Override
	public String getTableName() {
		return "tp_breed_event";
	}

	@Override
	public String getDeleteQuery() {
		return "delete from tp_breed_event where event_id = " + eventId;
	}

}
