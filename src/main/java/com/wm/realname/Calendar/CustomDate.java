/*
 * Mutable date holder; CalendarCard fills in the month as 1 to 12.
 */
package com.wm.realname.Calendar;

/**
 * 日历中的一天
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
