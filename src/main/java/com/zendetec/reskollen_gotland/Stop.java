/*
 * Stop pairs a Station with a time and the vehicle type of its leg, and also carries display
 * flags, a map marker and a passenger count that other code sets. getSnippet builds marker text
 * from this stop's time and, when linked, the time of a second stop at the same station. saveState
 * and loadState store only shouldBeDisplayed, the vehicle type, the station and the time in a
 * Bundle under keys prefixed by a name, so every other field comes back at its default.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class Stop {
	public boolean isFirstStop = false;
	public boolean isLastStop = false;
	public boolean isDisplayed;
	public boolean shouldBeDisplayed;
	public boolean changeStop;
	private Station station;
	public Marker marker;
	private DateTime time;
	/**
	 * When set, getSnippet reads this stop's vehicle type and time so that arrival and departure
	 * at one station show together.
	 */
	public Stop sameStationStop;
	public int passengers;
	
	private int stopPoint;

	private Bus.VehicleType vehicleType;

	public Stop(Station station, DateTime time, Bus.VehicleType vehicleType) {
		this.station = station;
		this.time = time;
		this.vehicleType = vehicleType;
	}

	/**
	 * Takes the vehicle type from the route instead of receiving it directly.
	 */
	public Stop(Station station, DateTime time, Route route) {
		this.station = station;
		this.time = time;
		this.vehicleType = route.getVehicleType();
	}

	public void logInfo() {
	}

	public DateTime getTime() {
		return time;
	}

	public void setTime(DateTime time) {
		this.time = time;
	}

	public Station getStation() {
		return station;
	}

	public LatLng getLatLng() {
		return station.getLatLng();
	}

	public Location getLocation() {
		return station.getLocation();
	}

	public String getName() {
		return station.getName(true);
	}
	
	/**
	 * Cases are checked in order. An address that is the first stop wins over everything else.
	 * Next, a linked walking stop gives arrival only. If this stop is the walk, the linked stop's
	 * departure time is shown. Two non-walking legs give "arrival HH:MM, departure HH:MM". With no
	 * linked stop, only the time is shown.
	 */
	public String getSnippet(Resources res) {
		if (station.isAddress && isFirstStop) {
			return res.getString(R.string.leave_by) + " " + time.getTimeHHMMUser();
		}
		if (sameStationStop != null) {
			if (sameStationStop.vehicleType == Bus.VehicleType.WALK) {
				return res.getString(R.string.planner_toggle_arrival) + " " + (time.getTimeHHMMUser());
			} else {
				if (vehicleType == Bus.VehicleType.WALK) {
					return res.getString(R.string.planner_toggle_departure) + " " + sameStationStop.getTime().getTimeHHMMUser();
				} else {
					return res.getString(R.string.planner_toggle_arrival) + " " + (time.getTimeHHMMUser()) + ", " + res.getString(R.string.planner_toggle_departure) + " " + sameStationStop.getTime().getTimeHHMMUser();
				}
			}
		} else {
			return time.getTimeHHMMUser();
		}
	}

	/**
	 * stop.time must be non-null, since its time field is read directly.
	 */
	public static void saveState(Bundle savedInstanceState, Stop stop, String name) {
		savedInstanceState.putBoolean(name + "_shouldBeDisplayed", stop.shouldBeDisplayed);
		savedInstanceState.putInt(name + "_vehicleType", Bus.VehicleTypeToInt(stop.vehicleType));
		Station.saveState(savedInstanceState, stop.station, name + "_station");
		DateTime.saveStateTime(savedInstanceState, stop.time.time, name + "_time");
	}

	public static Stop loadState(Bundle savedInstanceState, String name) {
		// The shouldBeDisplayed key serves as the marker that a stop was saved under this name.
		if (!savedInstanceState.containsKey(name + "_shouldBeDisplayed"))
			return null;
		Station station = Station.loadState(savedInstanceState, name + "_station");
		DateTime time = new DateTime(DateTime.loadStateTime(savedInstanceState, name + "_time"));
		Bus.VehicleType vehicleType = Bus.IntToVehicleType(savedInstanceState.getInt(name + "_vehicleType"));
		Stop stop = new Stop(station, time, vehicleType);
		stop.shouldBeDisplayed = savedInstanceState.getBoolean(name + "_shouldBeDisplayed");
		return stop;
	}

	public String getIntermediateStopString() {
		return time.getTimeHHMMUser() + " " +  station.getName(true);
	}

	public void setStopPoint(int stopPoint) {
		this.stopPoint  = stopPoint;
	}

	public int getStopPoint() {
		return stopPoint;
	}

	@Override
	public String toString() {
		if (station != null)
			return station.toString();
		return "Stop with null station";
	}

}
