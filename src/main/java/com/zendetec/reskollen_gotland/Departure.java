/*
 * Holds one departure from a stop: its line, destination, stop area, station, vehicle type and
 * agency, plus an expected time and a timetabled time. Each of the two times is kept both as a
 * DateTime and as a millis value, and the setters update the pair together. Realtime status and
 * the gap between the two times decide lateness, which drives the list colour and the delay
 * suffix. getDelayTimeLeft and setTimeLeft pick a display mode and call the static getTimeLeft for
 * clock or time-left text, then append delay or realtime markers. The expected time is null until
 * a time setter runs, so the time-reading methods need one called first.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.text.format.Time;
import android.widget.TextView;

import java.util.ArrayList;

public class Departure {
	private static final boolean showTimetabledAsRelative = false;
	private String lineNumber;
	private Route route;
	/**
	 * Expected departure time. getTimeMillis reads timeMillis instead, so the two must change
	 * together, as every time setter here does.
	 */
	private DateTime time;
	private DateTime timeTabledTime;
	/**
	 * Millis copy of the expected time, used by DepartureComparator for sorting. It stays 0 until
	 * an expected time is set.
	 */
	private long timeMillis;
	private long timeTabledTimeMillis;
	private Station station;
	private Bus.VehicleType vehicleType;
	/**
	 * Starts as UNKNOWN. setLineNumber only overwrites it when the line number maps to a known
	 * agency.
	 */
	private Bus.Agency agency = Bus.Agency.UNKNOWN;
	private boolean realTime;
	private String destination;
	private int stopAreaNumber;
	private String stopAreaName;
	private int agencyId;
	private String stopPointDesignation;
	private RouteHeading routeHeading;
	/**
	 * Parallel to possibleHeadingsStationIndex: entry i of each list describes the same candidate,
	 * so both lists are only changed together under this object's lock.
	 */
	private ArrayList<RouteHeading> possibleHeadings;
	private ArrayList<Integer> possibleHeadingsStationIndex;
	private int departureStationIndex;
	private int positionInRouteByteArray;
	private char pickupType;
	private String catOutL;
	/**
	 * pickupType starts as the zero char and both heading lists start empty, so
	 * existPossibleHeading returns false until addPossibleHeading runs.
	 */
	public Departure() {
		pickupType = 0;
		setTime(null);
		possibleHeadings = new ArrayList<RouteHeading>();
		possibleHeadingsStationIndex = new ArrayList<Integer>();
	}
	/**
	 * Sets the expected departure time
	 * @param expectedDateTime
	 */
	public void setExpectedDateTime(String expectedDateTime) {
		DateTime newTime = new DateTime(expectedDateTime);
		// An unparsable string leaves both time and timeMillis as they were, rather than clearing
		// them.
		if(newTime.isValid()) {
			this.setTime(newTime);
			this.timeMillis = this.getTime().time.toMillis(false);
		}
	}

	public void setExpectedDateTime(Time expectedDateTime) {
		this.setTime(new DateTime(expectedDateTime));
		this.timeMillis = this.getTime().time.toMillis(false);
	}
	public void setTimeTabledDateTime(Time timeTabledDateTime) {
		this.setTimeTabledTime(new DateTime(timeTabledDateTime));
		timeTabledTimeMillis = timeTabledDateTime.toMillis(false);
	}
	public synchronized void clearPossibleHeadings() {
		possibleHeadings.clear();
		possibleHeadingsStationIndex.clear();
	}
	/**
	 * Appends to both lists in one locked step, so index i of each list stays paired.
	 */
	public synchronized void addPossibleHeading(RouteHeading heading, int departureStationIndex) {
		possibleHeadings.add(heading);
		possibleHeadingsStationIndex.add(departureStationIndex);
	}
	public synchronized boolean existPossibleHeading() {
		return !possibleHeadings.isEmpty();
	}
	public int getStopAreaNumber() {
		return stopAreaNumber;
	}
	public void setStopAreaNumber(int stopAreaNumber) {
		this.stopAreaNumber = stopAreaNumber;
	}
	public String getStopAreaName() {
		return stopAreaName;
	}
	public void setStopAreaName(String stopAreaName) {
		this.stopAreaName = stopAreaName;
	}
	public Bus.VehicleType getVehicleType() {
		return vehicleType;
	}
	public Bus.Agency getAgency() {
		return agency;
	}
	/**
	 * Sets the vehicle type from a transport mode.
	 * @param transportMode An SL transport mode string.
	 */
	public void setTransportMode(String transportMode) {
		this.setVehicleType(Bus.getVehicleTypeFromSLString(transportMode));
	}
	public String getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
		// An unrecognised line number keeps the previous agency, which is UNKNOWN unless set
		// earlier.
		Bus.Agency agency = Bus.getAgencyFromLineNumber(lineNumber);
		if(agency != Bus.Agency.UNKNOWN) {
			this.setAgency(agency);
		}
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public Station getStation() {
		return station;
	}
	public void setStation(Station station) {
		this.station = station;
	}
	public DateTime getTime() {
		return time;
	}
	public DateTime getTimeTabledTime() {
		return timeTabledTime;
	}
	public Route getRoute() {
		return route;
	}
	public void setRoute(Route route) {
		this.route = route;
	}
	public long getTimeTabledTimeMillis() {
		return timeTabledTimeMillis;
	}
	/**
	 * Seconds since midnight from the clock fields of the expected time, e.g. 14:05:30 gives
	 * 14*3600+5*60+30 = 50730. The date is not used.
	 */
	public int getTimeOfDay() {
		Time t = getTime().time;
		return t.hour * 3600 + t.minute * 60 + t.second;
	}
	public int getTimeTabledTimeOfDay() {
		Time t = getTimeTabledTime().time;
		return t.hour * 3600 + t.minute * 60 + t.second;
	}
	/**
	 * Clock-time difference in seconds, positive when later than timetabled. Because dates are
	 * ignored, an expected 00:02:00 against a timetabled 23:58:00 gives 120 - 86280 = -86160.
	 */
	public int getDelaySeconds() {
		return getTimeOfDay() - getTimeTabledTimeOfDay();
	}
	public long getTimeMillis() {
		return timeMillis;
	}
	/**
	 * Replaces the DateTime with a fresh one set from the millis, so time and timeMillis agree.
	 */
	public void setTimeMillis(long timeMillis) {
		this.setTime(new DateTime());
		this.getTime().time.set(timeMillis);
		this.timeMillis = timeMillis;
	}
	public void setTimeTabledTimeMillis(long timeTabledTimeMillis) {
		this.setTimeTabledTime(new DateTime());
		this.getTimeTabledTime().time.set(timeTabledTimeMillis);
		this.timeTabledTimeMillis = timeTabledTimeMillis;
	}

	/**
	 * Returns an estimated range of time left, for example "X min" or "X-Y min".
	 */
	@SuppressWarnings("unused")
	private String getLimitTimeLeft(long currentCPUTimeMillis, long timeSinceLastUpdate, Resources resources) {
		String minuteText = resources.getString(R.string.minutes_short);
		String hourText = resources.getString(R.string.hour_short);
		Time currentTime = new Time();
		currentTime.set(currentCPUTimeMillis);
		// Milliseconds until departure, minus the time elapsed since the last update. Zero or less
		// yields the arrives-now text.
		long diff = getTime().time.toMillis(false) - currentTime.toMillis(false) - timeSinceLastUpdate;
		// Calculate the upper and lower limit on the departure time, increase/decrease if rush hour
		if(diff > 0) {
			// Bounds in seconds depend on the whole minutes left, m, since diff/60000 is long
			// division. Low is -(50-40e^(-0.04m²)), running from -10 s at m=0 toward -50 s; high
			// is 90-60e^(-0.04m²), running from 30 s toward 90 s.
			float addLow = -(float) (50 - 40 *  Math.exp(-(diff/60000)*(diff/60000)*0.04));
			float addHigh = (float) (90 - 60 * Math.exp(-(diff/60000)*(diff/60000)*0.04));
			// Hour-of-day bumps widen only the upper bound: up to 50 s near hour 8 and up to 30 s
			// near hour 16. At exactly hour 8 the full 50 s is added.
			long fromPeak = currentTime.hour-8;
			addHigh += 50*Math.exp(-fromPeak*fromPeak);
			fromPeak = currentTime.hour-16;
			addHigh += 30*Math.exp(-fromPeak*fromPeak*0.6);
			int[] minute = new int[2];
			// diff is shifted cumulatively, first by addLow and then by addHigh-addLow, so the
			// second pass sees the original diff plus addHigh. Example at hour 12 with 10 min
			// left: addLow is about -49.3 s and addHigh about 88.9 s, giving 550730 ms and 688900
			// ms, i.e. 9+1=10 and 11+1=12 minutes.
			for(int i = 0; i < 2; i++) {
				// low limit first, high limit second
				if(i == 0) {
					diff += (addLow)*1000f;
				}
				else {
					diff += (addHigh-addLow)*1000f;
				}

				if(diff <= 0) {
					minute[i] = 0;
				}
				else {
					// Whole minutes plus one, so any leftover part of a minute counts as a full
					// minute.
					int minutesLeft = (int) (diff/60000 + 1);
					minute[i] = minutesLeft;
				}
			}

			// Equal bounds print a single value. 60 minutes or more are split into hours and
			// leftover minutes, e.g. 75 becomes 1 hourText 15 minuteText.
			if(minute[0] == minute[1]) {
				if(minute[0] < 60) {
					return minute[0] + " " + minuteText;
				}
				else if(minute[0]%60 == 0) {
					return minute[0]/60 + " " + hourText ;
				}
				else {
					return minute[0]/60 + " " + hourText + " " + minute[0]%60 + " " + minuteText;
				}
			}
			else {
				// Different bounds print a range, with each end shown as minutes, whole hours, or
				// hours plus minutes depending on its size.
				if(minute[0] < 60 && minute[1] < 60) {
					return minute[0] + "-" + minute[1] + " " + minuteText;
				}
				else if(minute[0] < 60 && minute[1]%60 == 0) {
					return minute[0] + " " + minuteText + "-" + minute[1]/60 + " " + hourText;
				}
				else if(minute[0] < 60) {
					return minute[0] + " " + minuteText + "-" + minute[1]/60 + " " + hourText + " " + minute[1]%60 + " " + minuteText;
				}
				else if(minute[0]%60 == 0) {
					return minute[0]/60 + " " + hourText + "-" + minute[1]/60 + " " + hourText + " " + minute[1]%60 + " " +  minuteText;
				}
				else {
					return minute[0]/60 + " " + hourText + " " + minute[0]%60 + " " + minuteText + "-" + minute[1]/60 + " " + hourText + " " + minute[1]%60 + " " +  minuteText;
				}
			}
		}
		else {
			return MainActivity.busArrivesNowText;
		}
	}
	/**
	 * Formats a Time either as zero-padded clock time or as time left relative to currentTime
	 * shifted by CPUTimeLagg.
	 */
	private static String getTimeLeft(Time time, Time currentTime, long CPUTimeLagg, int timeShowMode, Resources resources) {
		String result;
		String minuteText = resources.getString(R.string.minutes_short);
		String hourText = resources.getString(R.string.hour_short);
		// Only TIME_SHOW_MODE_ABSOLUTE gives clock time, e.g. 9:05 becomes 09:05. Every other mode
		// value takes the relative branch.
		if(timeShowMode == MainThread.TIME_SHOW_MODE_ABSOLUTE) {
			String h;
			String m;
			if(time.hour < 10) {
				h = "0"+time.hour;
			}
			else {
				h = ""+time.hour;
			}
			if(time.minute < 10) {
				m = "0"+time.minute;
			}
			else {
				m = ""+time.minute;
			}
			result = h+":"+m;
		}
		else {

			// CPUTimeLagg, in milliseconds, is added to the remaining time.
			long diff = time.toMillis(false) - currentTime.toMillis(false) + CPUTimeLagg;

			// Less than one minute left, including departures already past, shows the arrives-now
			// text.
			if(diff < 60*1000) {
				result = MainActivity.busArrivesNowText;
			}
			else {
				// Minutes are truncated, e.g. 125.9 minutes left gives 125, shown as 2 hourText 5
				// minuteText.
				int minutesLeft = (int) (diff/(60*1000));

				if(minutesLeft < 60) {
					result = minutesLeft + " " + minuteText;
				}
				else if(minutesLeft%60 == 0) {
					result = minutesLeft/60 + " " + hourText ;
				}
				else {
					result = minutesLeft/60 + " " + hourText + " " + minutesLeft%60 + " " + minuteText;
				}

			}
		}
		return result;
	}
	/**
	 * Returns the time left, with the delay appended if the departure is late.
	 * @param currentTime Current Time
	 * @param CPUTimeLagg Offset
	 * @param timeShowMode Absolute or relative
	 * @param resources Pointer to the main resources
	 * @return A text representation of an amount of time
	 */
	public String getDelayTimeLeft(Time currentTime, long CPUTimeLagg, int timeShowMode, Resources resources) {
		String result;
		if(isRealTime() && isLate()) {
			// The delay is rounded to the nearest minute. isLate already requires more than 60 s,
			// so the result is at least 1.
			long delayMillis = getTime().time.toMillis(false)-getTimeTabledTime().time.toMillis(false);
			int delayMinutes;
			delayMinutes = (int) Math.round(delayMillis/(60d*1000d));
			String delayString;
			// Delays of an hour or more are shown as H:MM, e.g. 125 minutes becomes 2:05.
			if(delayMinutes < 60) {
				delayString = Integer.toString(delayMinutes);
			}
			else {
				delayString = Integer.toString((int) Math.floor(delayMinutes/60d))+":";
				if(delayMinutes%60 < 10) {
					delayString += "0"+ Integer.toString(delayMinutes%60);
				}
				else {
					delayString += Integer.toString(delayMinutes%60);
				}
			}
			// All-absolute mode is shown as absolute time, followed by the delay
			int actualTimeShowMode = timeShowMode == MainThread.TIME_SHOW_MODE_ALL_ABSOLUTE ? MainThread.TIME_SHOW_MODE_ABSOLUTE : timeShowMode;
			result = getTimeLeft(getTime().time, currentTime, CPUTimeLagg, actualTimeShowMode, resources) + " (+" + delayString + ")";
		}
		else if(isRealTime() && timeShowMode!= MainThread.TIME_SHOW_MODE_ALL_ABSOLUTE) {
			result = getTimeLeft(getTime().time, currentTime, CPUTimeLagg, timeShowMode, resources);
		} else {
			result = getTimeLeft(getTime().time, currentTime, CPUTimeLagg, MainThread.TIME_SHOW_MODE_ABSOLUTE, resources);
		}
		return result;

	}
	/**
	 * Sets the time left text on a textview
	 * @param textView The textview to display the result to
	 * @param currentTime Current Time
	 * @param CPUTimeLagg
	 * @param timeShowMode Absolute or relative time
	 * @param resources Resources
	 */
	public void setTimeLeft(TextView textView, Time currentTime,long CPUTimeLagg, int timeShowMode, Resources resources) {
		// Marker appended in the non-late cases. The not-realtime text gets a leading space; the
		// realtime text gets none.
		String realTimeString;
		if(realTime) {
			realTimeString = MainActivity.realTimeText;
		}
		else {
			realTimeString = " "+MainActivity.notRealTimeText;
		}
		// Late realtime departures get the same rounded delay suffix as getDelayTimeLeft and no
		// realtime marker.
		if(isRealTime() && isLate()) {
			long delayMillis = getTime().time.toMillis(false)-getTimeTabledTime().time.toMillis(false);
			int delayMinutes;
			delayMinutes = (int) Math.round(delayMillis/(60d*1000d));
			String delayString;
			if(delayMinutes < 60) {
				delayString = Integer.toString(delayMinutes);
			}
			else {
				delayString = Integer.toString((int) Math.floor(delayMinutes/60d))+":";
				if(delayMinutes%60 < 10) {
					delayString += "0"+ Integer.toString(delayMinutes%60);
				}
				else {
					delayString += Integer.toString(delayMinutes%60);
				}
			}
			int actualTimeShowMode = timeShowMode == MainThread.TIME_SHOW_MODE_ALL_ABSOLUTE ? MainThread.TIME_SHOW_MODE_ABSOLUTE : timeShowMode;
			textView.setText(getTimeLeft(getTime().time, currentTime, CPUTimeLagg, actualTimeShowMode, resources)+" (+"+delayString+")");
		}
		else if(!isRealTime()) {
			textView.setText(getTimeLeft(getTime().time, currentTime, CPUTimeLagg, MainThread.TIME_SHOW_MODE_ABSOLUTE, resources)+realTimeString);
		} else {
			// Realtime and not late: timeShowMode is passed on unchanged.
			textView.setText(getTimeLeft(getTime().time, currentTime, CPUTimeLagg, timeShowMode, resources)+realTimeString);
		}
	}
	/**
	 * Returns the relative time left until the departure
	 * @param currentTime Current Time
	 * @param CPUTimeLagg
	 * @param timeShowMode Absolute or relative time
	 * @param resources Pointer to resources
	 * @return The textstring
	 */
	public String getTimeLeft(Time currentTime,long CPUTimeLagg, int timeShowMode, Resources resources) {
		String result;
		String minuteText = resources.getString(R.string.minutes_short);
		String hourText = resources.getString(R.string.hour_short);
			// Same relative computation as the static getTimeLeft: under a minute gives the
			// arrives-now text, otherwise truncated minutes split into hours.
			long diff = getTime().time.toMillis(false)- currentTime.toMillis(false) + CPUTimeLagg;

			if(diff < 60*1000) {
				result = MainActivity.busArrivesNowText;
			}
			else {
				int minutesLeft = (int) (diff/(60*1000));

				if(minutesLeft < 60) {
					result = minutesLeft + " " + minuteText;
				}
				else if(minutesLeft%60 == 0) {
					result = minutesLeft/60 + " " + hourText ;
				}
				else {
					result = minutesLeft/60 + " " + hourText + " " + minutesLeft%60 + " " + minuteText;
				}

			}
		return result;
	}
	public void setTime(DateTime time) {
		this.time = time;
	}
	public void setTimeTabledTime(DateTime timeTabledTime) {
		this.timeTabledTime = timeTabledTime;
	}
	public void setVehicleType(Bus.VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}
	public void setAgency(Bus.Agency agency) {
		this.agency = agency;
	}
	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}
	/**
	 * Realtime is checked first, so an offline departure uses the offline colour even when its two
	 * times differ.
	 */
	public int getColor(Resources res) {
		if(!isRealTime()) {
			return res.getColor(R.color.departure_offline);
		}
		else if(isLate()) {
			return res.getColor(R.color.departure_late);
		}
		else {
			return res.getColor(R.color.departure_in_time);
		}
	}
	public boolean isLate() {
		// Late only when realtime and the expected time is more than 60000 ms after the timetabled
		// one, so 60 s late counts as on time and 61 s as late. Both times must be set whenever
		// realTime is true.
		return realTime && time.time.toMillis(false) > timeTabledTime.time.toMillis(false)+1000*60;
	}
	public boolean isRealTime() {
		return realTime;
	}
	public void setRealTime(boolean realTime) {
		this.realTime = realTime;
	}
	public void setStopPointDesignation(
			String stopPointDesignation) {
		this.stopPointDesignation = stopPointDesignation;
	}
	public String getStopPointDesignation() {
		return stopPointDesignation;
	}
	/**
	 * Set the used route heading for this departure
	 */
	public void setRouteHeading(RouteHeading r) {
		this.routeHeading = r;
	}
	public RouteHeading getRouteHeading() {
		return this.routeHeading;
	}
	public void setDepartureStationIndex(int i) {
		this.departureStationIndex = i;
	}
	public int getDepartureStationIndex() {
		return this.departureStationIndex;
	}
	/**
	 * @return the positionInRouteByteArray
	 */
	public int getPositionInRouteByteArray() {
		return positionInRouteByteArray;
	}
	/**
	 * @param positionInRouteByteArray the positionInRouteByteArray to set
	 */
	public void setPositionInRouteByteArray(int positionInRouteByteArray) {
		this.positionInRouteByteArray = positionInRouteByteArray;
	}
	/**
	 * @param pickupType
	 *            the pickupType to set
	 */
	public void setPickupType(char pickupType) {
		this.pickupType = pickupType;
	}
	/**
	 * @return the pickupType
	 */
	public char getPickupType() {
		return pickupType;
	}
	public void setCatOutL(String catOutL) {
		this.catOutL = catOutL;
	}
	public String getCatOutL() {
		return catOutL;
	}
	public boolean hasCatOutL() {
		// True once any catOutL value has been set, even an empty one.
		return catOutL != null;
	}
}
