package com.zaldano.dreamfishseasons.popup.happiness;

/**
 * One day of the daily visits list: the date as MM-dd-yyyy and whether the user came that day.
 */
public class DailyAttendenceByDate {

	private String date;
	private boolean present;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}
}
