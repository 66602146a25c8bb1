/*
 * Holds one skip rope record as plain fields with getters and setters: a date, the start day,
 * month and year as strings, a user id, an index, and the workout's minutes, skips, calories,
 * speed and fat burnt. Being Serializable, it can be put into an Intent as an extra.
 * HistoryActivity sums its skips, calories and minutes into chart points. The decoding test reads
 * the date, minutes, skips, calories and speed back from a broadcast.
 */
package com_.bowerusa.spark.everlastSmartFit.entity;

import java.io.Serializable;

/**
 * One skip rope record, as decoded from the rope or read from skipRope_table. It travels between
 * the service and the screens as an intent extra.
 */
public class SkipData implements Serializable {

	private String index;
	private String start_day;
	private String start_month;
	private String start_year;
	private String userId;
	/**
	 * Day of the record as yyyy-MM-dd. HistoryActivity compares it with whole days and cuts the
	 * month from positions 5 to 7 and the day from 8 to 10, so the form must stay fixed width and
	 * zero padded.
	 */
	private String date;
	private int minutes;
	private int skips;
	private int calories;
	private int speed;
	private float fatBurnt;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getStart_day() {
		return start_day;
	}

	public void setStart_day(String start_day) {
		this.start_day = start_day;
	}

	public String getStart_month() {
		return start_month;
	}

	public void setStart_month(String start_month) {
		this.start_month = start_month;
	}

	public String getStart_year() {
		return start_year;
	}

	public void setStart_year(String start_year) {
		this.start_year = start_year;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getSkips() {
		return skips;
	}

	public void setSkips(int skips) {
		this.skips = skips;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public float getFatBurnt() {
		return fatBurnt;
	}

	public void setFatBurnt(float fatBurnt) {
		this.fatBurnt = fatBurnt;
	}
}
