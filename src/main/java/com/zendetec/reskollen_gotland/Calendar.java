/*
 * Holds one traffic flag per day, counted from startDay. Any day before startDay or beyond
 * numberOfDays reports no traffic.
 */
package com.zendetec.reskollen_gotland;

public class Calendar {
	public boolean trafficDay[];
	public int startDay, numberOfDays;

	public Calendar(int numberOfDays, int startDay) {
		trafficDay = new boolean[numberOfDays];
		this.startDay = startDay;
		this.numberOfDays = numberOfDays;
	}
	
	public boolean getTrafficOnDay(int day) {
		int dayIndex = day - startDay;
		if (dayIndex < 0 || dayIndex >= numberOfDays) {
			return false;
		} else {
			return trafficDay[dayIndex];
		}
	}
}
