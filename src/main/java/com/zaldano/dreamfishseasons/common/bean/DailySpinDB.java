/*
 * Stores five reward strings, one for each day, and two long timestamps for the daily spin, all
 * reached through plain accessors. Each reward starts as an empty string and both timestamps start
 * at 0, so a new instance holds no rewards and no recorded days.
 */
package com.zaldano.dreamfishseasons.common.bean;

public class DailySpinDB {
	private String day1reward = "";
	private String day2reward = "";
	private String day3reward = "";
	private String day4reward = "";
	private String day5reward = "";
	
	/**
	 * Both values stay 0 until a setter assigns them, and nothing in this class compares or
	 * advances them.
	 */
	private long yesterday=0;
	private long lastday=0;
	public String getDay1reward() {
		return day1reward;
	}
	public void setDay1reward(String day1reward) {
		this.day1reward = day1reward;
	}
	public String getDay2reward() {
		return day2reward;
	}
	public void setDay2reward(String day2reward) {
		this.day2reward = day2reward;
	}
	public String getDay3reward() {
		return day3reward;
	}
	public void setDay3reward(String day3reward) {
		this.day3reward = day3reward;
	}
	public String getDay4reward() {
		return day4reward;
	}
	public void setDay4reward(String day4reward) {
		this.day4reward = day4reward;
	}
	public String getDay5reward() {
		return day5reward;
	}
	public void setDay5reward(String day5reward) {
		this.day5reward = day5reward;
	}
	public long getYesterday() {
		return yesterday;
	}
	public void setYesterday(long yesterday) {
		this.yesterday = yesterday;
	}
	public long getLastday() {
		return lastday;
	}
	public void setLastday(long lastday) {
		this.lastday = lastday;
	}
}
