/*
 * Reads one deviation notice from a JSON object with optional "Deviation" and "StopInfo"
 * sub-objects. A missing sub-object leaves its fields at null or 0. getText returns the text after
 * MainThread.removeSLLink, minus a trailing newline. equals compares only the notice's text,
 * consequence and importance, never the stop fields.
 */
package com.zendetec.reskollen_gotland;

import android.view.View;

import org.json.JSONObject;

import java.util.Objects;

public class StopPointDeviation {
	
	private String text;
	private int importanceLevel;
	private String consequence;
	private int stopAreaNumber;
	private String stopAreaName;
	private Bus.VehicleType vehicleType;
	private String groupOfLine;
	
	public boolean inOldDeviationList = false;
	
	public View busStopView;

	/**
	 * Strips just one trailing newline, so "a\n\n" becomes "a\n". An empty result is returned
	 * unchanged.
	 */
	public String getText() {
		String trim = MainThread.removeSLLink(text);
		if (!trim.isEmpty()) {
			if (trim.charAt(trim.length()-1) == '\n')
				trim = trim.substring(0,trim.length()-1);
		}
		return trim;
	}
	
	public StopPointDeviation(JSONObject jsonObject) {
		JSONObject deviation = jsonObject.optJSONObject("Deviation");
		if (deviation != null) {
			text = deviation.optString("Text");
			importanceLevel = deviation.optInt("ImportanceLevel");
			consequence = deviation.optString("Consequence");
		}
		JSONObject stopInfo = jsonObject.optJSONObject("StopInfo");
		if (stopInfo != null) {
			stopAreaNumber = stopInfo.optInt("StopAreaNumber");
			stopAreaName = stopInfo.optString("StopAreaName");
			String transportModeStr = stopInfo.optString("TransportMode");
			if (transportModeStr != null)
				vehicleType = Bus.getVehicleTypeFromSLString(transportModeStr);
			groupOfLine = stopInfo.optString("GroupOfLine");
		}
	}
	
	/**
	 * Two stops carrying the same notice compare equal, because stop number, name, vehicle type
	 * and line group are ignored.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;
		if (!(other instanceof StopPointDeviation))
			return false;
		StopPointDeviation o = (StopPointDeviation)other;
		return Objects.equals(text, o.text) && Objects.equals(consequence, o.consequence)
			&& importanceLevel == o.importanceLevel;
	}

}
