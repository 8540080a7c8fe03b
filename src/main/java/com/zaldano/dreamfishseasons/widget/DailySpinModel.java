package com.zaldano.dreamfishseasons.widget;

/**
 * Daily spin state shown by the widget: the current cycle day and the remaining claim time in
 * seconds. Both start at -1, which keeps ClockService from counting down until they are set.
 */
public class DailySpinModel {

	private int today = -1;
	private long remain = -1;

	public int getToday() {
		return today;
	}

	public void setToday(int today) {
		this.today = today;
	}

	public long getRemain() {
		return remain;
	}

	public void setRemain(long remain) {
		this.remain = remain;
	}
}
