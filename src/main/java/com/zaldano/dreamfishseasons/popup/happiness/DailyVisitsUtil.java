/*
 * Tracks which of the last N calendar days were visits, keeping one shared instance that turns a
 * stored comma-separated history of "MM-dd-yyyy:true" or "MM-dd-yyyy:false" tokens into per-day
 * attendance records and back. Callers run init with the stored string, the day count and the
 * current time. markAttendance later rebuilds the list for a new time with the same day count, and
 * getVisitString turns it back into a string for storage.
 */
package com.zaldano.dreamfishseasons.popup.happiness;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyVisitsUtil {

	private static DailyVisitsUtil dailyVisits;
	private List<DailyAttendenceByDate> attendaceList;
	private int numOfDays;
	private long time;

	private DailyVisitsUtil() {

	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized DailyVisitsUtil getInstance() {

		if (dailyVisits == null) {
			dailyVisits = new DailyVisitsUtil();
		}
		return dailyVisits;
	}

	public void init(String visitString, int numOfDays, long time) {
		this.numOfDays = numOfDays;
		this.time = time;
		this.attendaceList = getAttendance(visitString, this.numOfDays, this.time);
	}

	/**
	 * Each record becomes a token followed by a comma, so a non-empty result ends with a trailing
	 * comma; before init it returns "".
	 */
	public String getVisitString() {
		String finalDateString = "";
		if (attendaceList != null) {
			for (DailyAttendenceByDate dailyAttendenceByDate : attendaceList) {
				String attendance;
				if (dailyAttendenceByDate.isPresent()) {
					attendance = dailyAttendenceByDate.getDate() + ":" + "true";
				} else {
					attendance = dailyAttendenceByDate.getDate() + ":" + "false";
				}
				finalDateString += attendance + ",";
			}
			return finalDateString;
		} else {
			return finalDateString;
		}

	}

	/**
	 * A missing or empty history marks every day present; otherwise a day counts as present only
	 * if its exact "date:true" token appears.
	 */
	public List<DailyAttendenceByDate> getAttendance(String oldVisitDays, int numOfDays, long time) {
		List<DailyAttendenceByDate> values = new ArrayList<DailyAttendenceByDate>();
		List<String> insequenceDatesList = getDaysList(numOfDays, time);
		if (oldVisitDays == null || oldVisitDays.equals("")) {
			for (int i = 0; i < insequenceDatesList.size(); i++) {
				DailyAttendenceByDate attendenceByDate = new DailyAttendenceByDate();
				attendenceByDate.setDate(insequenceDatesList.get(i));
				attendenceByDate.setPresent(true);
				values.add(attendenceByDate);
			}
			return values;
		} else {
			List<String> currentDateList = Arrays.asList(oldVisitDays.split(","));
			if (insequenceDatesList != null && insequenceDatesList.size() != 0) {
				for (int i = 0; i < insequenceDatesList.size(); i++) {
					String date = insequenceDatesList.get(i) + ":" + "true";

					DailyAttendenceByDate attendenceByDate = new DailyAttendenceByDate();
					attendenceByDate.setDate(insequenceDatesList.get(i));
					if (currentDateList.contains(date)) {
						attendenceByDate.setPresent(true);
					} else {
						attendenceByDate.setPresent(false);
					}
					values.add(attendenceByDate);
				}
				// the current day always counts as visited
				values.get(0).setPresent(true);
			}
			// oldest days not covered by the stored history count as visited
			int diff = numOfDays - currentDateList.size();
			// For example, 7 days against a history of 4 tokens gives diff 3, marking the three
			// oldest entries present; a longer history makes diff negative and skips the loop.
			for (int i = 0; i < diff; i++) {
				values.get(values.size() - i - 1).setPresent(true);
			}
		}
		return values;
	}

	/**
	 * Index 0 holds the day of time, and each later index holds one day earlier, in the default
	 * time zone.
	 */
	private List<String> getDaysList(int numOfDays, long time) {
		List<String> datesList = new ArrayList<String>();
		Timestamp timestamp = new Timestamp(time);
		Date date = new Date(timestamp.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

		for (int i = 0; i < numOfDays; i++) {
			datesList.add(simpleDateFormat.format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		return datesList;
	}

	public List<DailyAttendenceByDate> getAttendaceList() {
		return attendaceList;
	}

	/**
	 * Reuses numOfDays from init; if init has not run, it is 0 and the list comes back empty.
	 */
	public void markAttendance(String visitString, long time) {
		this.time = time;
		this.attendaceList = getAttendance(visitString, numOfDays, this.time);
	}

	public static void clear() {
		dailyVisits = null;
	}
}
