/*
 * Holds the typed input, a time of day and an ordered list of stations filled through addStation.
 * The stations are read back by index from 0 to getSuggestionNumber() minus 1.
 */
package com.zendetec.reskollen_gotland;

import java.util.ArrayList;

public class SuggestionQuery {
	private String input;
	private DateTime dateTime; //Time of day to request
	private ArrayList<Station> stationList;

	public SuggestionQuery(String input, DateTime dateTime) {
		setInput(input);
		this.dateTime = dateTime;
		stationList = new ArrayList<Station>();
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}
	
	public void addStation(Station station) {
		stationList.add(station);
	}
	
	public int getSuggestionNumber() {
		return stationList.size();
	}
	
	public Station getStation(int i) {
		// An index outside the list range throws IndexOutOfBoundsException.
		return stationList.get(i);
	}
}
