/*
 * Defines the event state table for per-event statistics: points, dive count, submarine status,
 * open tickets, tutorial flag, sonar count, clam drop time and whether the free dive was taken.
 * createTuple builds an EventStatisticsTuple from JSON. Its init reads eight keys with typed
 * org.json getters, and getJSONRepresentation writes the same eight keys back with every value
 * quoted.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStatistics extends EventStateTable<EventStatistics.EventStatisticsTuple> {

	private static final long serialVersionUID = 8533110474490814152L;

	public EventStatistics(String tableId) {
		// Registers with table code 6 and the given table id.
		super((short) 6, tableId);
	}

	@Override
	public EventStatisticsTuple createTuple(JSONObject jsonObject) {
		return new EventStatisticsTuple(jsonObject);
	}

	public static class EventStatisticsTuple extends EventStateTuple {

		// The state variables that we provide specific methods for setting.
		private int points;
		private int totalDives;
		private boolean submarineStatus;
		/**
		 * This count has no constructor parameter, unlike the other seven fields. A tuple built
		 * from values holds 0 here until setNoOfticketsOpen is called.
		 */
		private int noOfticketsOpen;
		private boolean isInTutorialState;
		private int noOfSonar;
		/**
		 * Read with getLong, so values beyond the int range are kept.
		 */
		private long clamDropTime;
		private boolean isFreeDiveTaken;

		// Construction and initialization.
		public EventStatisticsTuple(JSONObject json) {
			super(json);
		}

		public EventStatisticsTuple(int points, int totalDives,
				boolean submarineStatus,
				boolean isInTutorialState, int noOfSonar,
				long clamDropTime, boolean isFreeDiveTaken) {
			super(null);
			this.points = points;
			this.totalDives = totalDives;
			this.submarineStatus = submarineStatus;
			this.isInTutorialState = isInTutorialState;
			this.noOfSonar = noOfSonar;
			this.clamDropTime = clamDropTime;
			this.isFreeDiveTaken = isFreeDiveTaken;
		}

		@Override
		protected void init(JSONObject json) {
			try {
				// Keys are read in this order, and a JSONException stops at the first key that is
				// missing or of the wrong type. It is logged, and that field and every later one
				// keep their previous values.
				points = json.getInt("points");
				totalDives = json.getInt("total_dives");
				submarineStatus = json.getBoolean("submarine_status");
				noOfticketsOpen = json.getInt("tickets_open");
				isInTutorialState = json.getBoolean("is_in_tutorial");
				noOfSonar = json.getInt("no_of_sonar");
				clamDropTime = json.getLong("clam_drop_time");
				isFreeDiveTaken = json.getBoolean("is_free_dive_taken");

			} catch (JSONException j) {
				GapiLog.e("init(EventStatisticsTuple)", j);
			}
		}

		@Override
		protected String getJSONRepresentation() {
			// Numbers and booleans are all written as quoted strings, for example "points":"120"
			// and "submarine_status":"true". org.json's getInt, getLong and getBoolean accept such
			// strings when init reads them back.
			return "\"points\":" + "\"" + points + "\"" + ", "
					+ "\"total_dives\":" + "\"" + totalDives + "\"" + ", "
					+ "\"submarine_status\":" + "\"" + submarineStatus + "\""
					+ ", " + "\"tickets_open\":" + "\"" + noOfticketsOpen
					+ "\"" + ", " + "\"no_of_sonar\":" + "\"" + noOfSonar
					+ "\"" + ", "
					+ "\"is_in_tutorial\":"
					+ "\"" + isInTutorialState + "\"" + ", "
					+ "\"clam_drop_time\":" + "\"" + clamDropTime + "\"" + ", "
					+ "\"is_free_dive_taken\":" + "\"" + isFreeDiveTaken + "\"";
		}

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}

		public int getTotalDives() {
			return totalDives;
		}

		public void setTotalDives(int totalDives) {
			this.totalDives = totalDives;
		}

		public boolean isSubmarineStatus() {
			return submarineStatus;
		}

		public void setSubmarineStatus(boolean submarineStatus) {
			this.submarineStatus = submarineStatus;
		}

		public int getNoOfticketsOpen() {
			return noOfticketsOpen;
		}

		public void setNoOfticketsOpen(int noOfticketsOpen) {
			this.noOfticketsOpen = noOfticketsOpen;
		}

		public int getNoOfSonar() {
			return noOfSonar;
		}

		public void setNoOfSonar(int noOfSonar) {
			this.noOfSonar = noOfSonar;
		}

		/**
		 * Returns the flag stored under is_in_tutorial. The setter below writes that same field.
		 */
		public boolean isTutorialCompleted() {
			return isInTutorialState;
		}

		public void setTutorialCompletedState(boolean isInTutorialCompletedState) {
			this.isInTutorialState = isInTutorialCompletedState;
		}

		public long getClamDropTime() {
			return clamDropTime;
		}

		public void setClamDropTime(long clamDropTime) {
			this.clamDropTime = clamDropTime;
		}

		public boolean getIsFreeDiveTaken() {
			return isFreeDiveTaken;
		}

		public void setIsFreeDiveTaken(boolean isFreeDiveTaken) {
			this.isFreeDiveTaken = isFreeDiveTaken;
		}

	}

}
