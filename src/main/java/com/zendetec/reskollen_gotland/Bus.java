/*
 * Models one vehicle moving along a timetabled route and holds the static lookups that turn
 * transport codes, line-number suffixes and agencies into vehicle types, drawables and strings.
 * For map animation, getLatLng maps the current clock onto the route's stop times and finds the
 * two stops the vehicle lies between. It then places the vehicle on the cached Track between those
 * stops, or on a straight line between them, and passes the result through getLatLngStopJumps.
 * That smoothing step keeps the last returned position, so successive calls ease toward the target
 * instead of jumping. The static helpers share one line-number convention: an agency suffix after
 * the last underscore, such as "_S" or "_DG", which fixLineNumber strips, getAgencyFromLineNumber
 * reads and agencyToString writes back.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Set;

public class Bus {
	/**
	 * Map marker for this vehicle, set from outside through setMarker; nothing here creates or
	 * moves it.
	 */
	private Marker marker;
	private RouteHeading routeHeading;
	private Departure departure;
	/**
	 * Track for the leg currently being animated. It is kept across calls and rebuilt only when
	 * the next stop's station changes, so most frames reuse the looked-up geometry.
	 */
	private Track currentTrack;
	/**
	 * Index in the route's stop list where this departure starts, copied once from the departure
	 * in the constructor; a later setDeparture does not refresh it.
	 */
	private int departureStationIndex;
	/**
	 * Milliseconds the vehicle is shown waiting at the previous stop before it starts moving,
	 * because times from toMillis are in milliseconds (10000 is 10 s). The interpolation uses the
	 * remaining leg time after this wait.
	 */
	private int stationWaitTime = 10000;
	public void setMarker(Marker m) {
		marker = m;
	}
	public Bus(RouteHeading routeHeading, Departure departure) {
		setRouteHeading(routeHeading);
		this.currentTrack = null;
		setDeparture(departure);
		// Read after setDeparture, so the departure passed in must not be null or construction
		// throws.
		this.departureStationIndex = departure.getDepartureStationIndex();
	}
	/**
	 * Seconds since midnight from the hour, minute and second fields, ignoring the date; for
	 * example 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
	 */
	public int getTimeOfDay(Time t) {
		return t.hour*3600+t.minute*60+t.second;
	}
	private Time lastUpdateTime = null;
	/**
	 * Last position this bus returned. It is the smoothing state for getLatLngStopJumps and the
	 * fallback position when getLatLng fails.
	 */
	private LatLng lastUpdateLatLng = null;
	/**
	 * Limits how far the shown position moves in one call. The first call simply records and
	 * returns the input. Later calls measure the metre distance d from the last position and move
	 * only 0.2 + 0.004*d metres toward the target. For d = 100 m that is 0.6 m, so T = 0.006; for
	 * d below about 0.2 m the wanted step exceeds d and T is capped at 1, snapping to the target.
	 * Large jumps are thus spread across many frames.
	 */
	public LatLng getLatLngStopJumps(LatLng in, long currentCPUTimeMillis) {
		LatLng ll = in;
		if (lastUpdateLatLng == null) {
			lastUpdateLatLng = in;
		} else {
			Location oldLocation = new Location("");
			Location newLocation = new Location("");
			oldLocation.setLatitude(lastUpdateLatLng.latitude);
			oldLocation.setLongitude(lastUpdateLatLng.longitude);
			newLocation.setLatitude(ll.latitude);
			newLocation.setLongitude(ll.longitude);
			double distanceObserved = oldLocation.distanceTo(newLocation);
			double distanceWanted = 0.2+distanceObserved*0.004;// move at most this far per update
			// A zero distance would divide by zero, so it is treated as reaching the target at
			// once.
			double T = distanceObserved == 0.0 ? 1.0 : distanceWanted/distanceObserved;
			if (T>1.0) T = 1.0;
			// Linear blend in latitude/longitude space between the last and target positions; with
			// T in (0, 1] the result lies on the segment between them.
			ll = new LatLng(lastUpdateLatLng.latitude*(1-T)+ll.latitude*T,lastUpdateLatLng.longitude*(1-T)+ll.longitude*T);
			lastUpdateLatLng = ll;
			
		}
		return ll;
	}
	private double interpolationT;
	/**
	 * Returns the estimated position for the given clock time. It shifts the clock onto the
	 * timetable, picks the first stop scheduled after that time, and returns the route's first or
	 * last station when the vehicle has not started or has finished. Otherwise it places the
	 * vehicle between the previous and next stop. Any exception, such as an empty stop list or an
	 * index out of range, is printed and answered with the last returned position, or with (0, 0)
	 * when there is none.
	 */
	public LatLng getLatLng(long currentCPUTimeMillis, MainThread mainThread) {
		int nextStopIndex = 0;
		
		try {
			Time searchForTime = new Time();
			// Scheduled time at the departure's own stop plus the time elapsed since the
			// departure. If the departure is at 12:02, that stop is scheduled at 12:00 and the
			// clock says 12:05, the search time is 12:03, so the departure's offset from the
			// schedule is removed before stops are compared.
			searchForTime.set(getRouteHeading().stopList.get(departureStationIndex).getTime().time.toMillis(false) + currentCPUTimeMillis - getDeparture().getTime().time.toMillis(false));
			//find nextStop
			int j;
			// Stops are expected in timetable order; the first stop whose time is strictly after
			// the search time is the next stop, and j is left at the list size when none is.
			for (j = 0; j < getRouteHeading().stopList.size(); j++) {
				if (getRouteHeading().stopList.get(j).getTime().time.after(searchForTime)) {
					nextStopIndex = j;
				    break;
				}
			}
			// Fetched before the end-of-route check; if no stop was found, nextStopIndex is still
			// 0 and this is the first stop, which the next branch replaces with the last stop.
			Stop nextStop = getRouteHeading().stopList.get(nextStopIndex);
			if (j == getRouteHeading().stopList.size()) {
				//if the bus has finished its route, return ending stop location
				return getLatLngStopJumps(getRouteHeading().stopList.get(getRouteHeading().stopList.size()-1).getStation().getLatLng(), currentCPUTimeMillis);
			}
			if (nextStopIndex == 0) {
				//if the bus has not started its route, return starting stop location
				return getLatLngStopJumps(nextStop.getStation().getLatLng(), currentCPUTimeMillis);
			}
			// Because the loop stops at the first later stop, this stop's time is not after the
			// search time, so m >= m1 below.
			Stop prevStop = getRouteHeading().stopList.get(nextStopIndex-1);
			         //if the bus is in between two stops, follow the track between them
			if (currentTrack != null && currentTrack.getTo() == nextStop.getStation()) {
				if (currentTrack.hasCoordinates()) {
					//fetch time between stops
					long m1 = prevStop.getTime().time.toMillis(false);
					long m2 = nextStop.getTime().time.toMillis(false);
					long m = (searchForTime.toMillis(false));
					//if the bus hasn't passed the first point yet, return first point
					if (m-m1 < stationWaitTime) { //MASSIVE HACK!!!
						return getLatLngStopJumps(currentTrack.getInterpolation(0.0), currentCPUTimeMillis);
					}
					//otherwise, perform a linear interpolation
					interpolationT = ((m-m1-stationWaitTime)+0.0)/(m2-m1-stationWaitTime+0.0);
					return getLatLngStopJumps(currentTrack.getInterpolation(interpolationT), currentCPUTimeMillis);
				}
			} else {
				// Entering a new leg: a fresh Track key is built from the two stations and vehicle
				// type, and MainThread may hand back a different instance, which replaces it. This
				// frame still uses the straight-line fallback below.
				currentTrack = new Track(prevStop.getStation(),nextStop.getStation(),getRouteHeading().vehicleType, getRouteHeading(), false);
				currentTrack = mainThread.getTrack(currentTrack);
			}
			//fetch time between stops
			long m1 = prevStop.getTime().time.toMillis(false);
			long m2 = nextStop.getTime().time.toMillis(false);
			long m = searchForTime.toMillis(false);
			//if the bus hasn't passed the first point yet, return first point
			if (m-m1 < stationWaitTime) { //MASSIVE HACK!!!
				return getLatLngStopJumps(prevStop.getStation().getLatLng(), currentCPUTimeMillis);
			}
			//otherwise, perform a linear interpolation
			interpolationT = ((m-m1-stationWaitTime)+0.0)/(m2-m1-stationWaitTime+0.0);
			// Same fraction as the track case, applied directly to the two stations' latitude and
			// longitude.
			return getLatLngStopJumps(new LatLng(prevStop.getStation().getLatitude()*(1-interpolationT)+nextStop.getStation().getLatitude()*interpolationT,
					prevStop.getStation().getLongitude()*(1-interpolationT)+nextStop.getStation().getLongitude()*interpolationT), currentCPUTimeMillis
					);
		} catch (Exception e) {
			e.printStackTrace();
			// Passing (0, 0) through the smoother also stores it as the last position, so the next
			// failure returns (0, 0) directly.
			return lastUpdateLatLng != null ? lastUpdateLatLng : getLatLngStopJumps(new LatLng(0.0,0.0), currentCPUTimeMillis);
		}
	}
	public Marker getMarker() {
		return marker;
	}
	/**
	 * Drawable for a planner sub-result row. A null type or any type without a case, such as
	 * REPLACEMENT_BUS, AIR or TAXI, keeps the red bus default. The agency matters only for BUS,
	 * where two agencies get their own icons, and for SHIP with DESTINATION_GOTLAND.
	 */
	public static int getPlannerSubResultVehicleTypeDrawableId(VehicleType vt, Agency a) { 
		int i = R.drawable.planner_subresult_red_bus;
		if (vt != null) {
			switch (vt) {
			case BUS:
				i = R.drawable.planner_subresult_red_bus;
				if (a == Agency.PEOPLE_TRAVEL_GROUP) {
					i = R.drawable.planner_subresult_flygbussarna;
				} else if (a == Agency.REGION_GOTLAND) {
					// The REGION_GOTLAND bus uses the stop-icon drawable here, as all four icon
					// lookups in this class do.
					i = R.drawable.bus_stop_icon_yellow_bus;
				}
				break;
			case FLYGBUSSARNA:
				i = R.drawable.planner_subresult_flygbussarna;
				break;
			case BLUE_BUS:
				i = R.drawable.planner_subresult_blue_bus;
				break;
			case RED_METRO:
				i = R.drawable.planner_subresult_red_metro;
				break;
			case GREEN_METRO:
				i = R.drawable.planner_subresult_green_metro;
				break;
			case BLUE_METRO:
				i = R.drawable.planner_subresult_blue_metro;
				break;
			case TRAIN:
				i = R.drawable.planner_subresult_train;
				break;
			case REGIONAL_TRAIN:
				i = R.drawable.planner_subresult_train;
				break;
			case TRAM:
				i = R.drawable.planner_subresult_tram;
				break;
			case SHIP:
				i = R.drawable.planner_subresult_ship;
				if (a == Agency.DESTINATION_GOTLAND) {
					i = R.drawable.bus_stop_icon_dg;
				}
				break;
			case NAR:
				i = R.drawable.planner_subresult_nar;
				break;
			case FERRY:
				i = R.drawable.planner_subresult_ferry;
				break;
			case WALK:
				i = R.drawable.planner_subresult_walk;
				break;
			case LOKALBANA:
				i = R.drawable.planner_subresult_lokalbana;
				break;
			case ARLANDA_EXPRESS:
				i = R.drawable.planner_subresult_arlanda_express;
				break;
			}
		}
		return i;
	}	
	/**
	 * Same mapping and agency overrides as the sub-result lookup, but choosing the larger
	 * planner-result drawables.
	 */
	public static int getPlannerResultVehicleTypeDrawableId(VehicleType vt, Agency a) {
		int i = R.drawable.planner_result_red_bus;
		if (vt != null) {
			switch (vt) {
			case BUS:
				i = R.drawable.planner_result_red_bus;
				if (a == Agency.PEOPLE_TRAVEL_GROUP) {
					i = R.drawable.planner_result_flygbussarna;
				} else if (a == Agency.REGION_GOTLAND) {
					i = R.drawable.bus_stop_icon_yellow_bus;
				}
				break;
			case FLYGBUSSARNA:
				i = R.drawable.planner_result_flygbussarna;
				break;
			case BLUE_BUS:
				i = R.drawable.planner_result_blue_bus;
				break;
			case RED_METRO:
				i = R.drawable.planner_result_red_metro;
				break;
			case GREEN_METRO:
				i = R.drawable.planner_result_green_metro;
				break;
			case BLUE_METRO:
				i = R.drawable.planner_result_blue_metro;
				break;
			case TRAIN:
				i = R.drawable.planner_result_train;
				break;
			case REGIONAL_TRAIN:
				i = R.drawable.planner_result_train;
				break;
			case TRAM:
				i = R.drawable.planner_result_tram;
				break;
			case SHIP:
				i = R.drawable.planner_result_ship;
				if (a == Agency.DESTINATION_GOTLAND) {
					i = R.drawable.bus_stop_icon_dg;
				}
				break;
			case NAR:
				i = R.drawable.planner_result_nar;
				break;
			case FERRY:
				i = R.drawable.planner_result_ferry;
				break;
			case WALK:
				i = R.drawable.planner_result_walk;
				break;
			case LOKALBANA:
				i = R.drawable.planner_result_lokalbana;
				break;
			case ARLANDA_EXPRESS:
				i = R.drawable.planner_result_arlanda_express;
				break;
			}
		}
		return i;
	}
	/**
	 * Stop-marker icon for a vehicle type and agency, with the same defaults and agency overrides
	 * as the planner lookups.
	 */
	public static int getBusStopIconVehicleTypeDrawableId(VehicleType vt, Agency a) { 
		int i = R.drawable.bus_stop_icon_red_bus;
		if (vt != null) {
			switch (vt) {
			case BUS:
				i = R.drawable.bus_stop_icon_red_bus;
				if (a == Agency.PEOPLE_TRAVEL_GROUP) {
					i = R.drawable.bus_stop_icon_flygbussarna;
				} else if (a == Agency.REGION_GOTLAND) {
					i = R.drawable.bus_stop_icon_yellow_bus;
				}
				break;
			case FLYGBUSSARNA:
				i = R.drawable.bus_stop_icon_flygbussarna;
				break;
			case BLUE_BUS:
				i = R.drawable.bus_stop_icon_blue_bus;
				break;
			case RED_METRO:
				i = R.drawable.bus_stop_icon_red_metro;
				break;
			case GREEN_METRO:
				i = R.drawable.bus_stop_icon_green_metro;
				break;
			case BLUE_METRO:
				i = R.drawable.bus_stop_icon_blue_metro;
				break;
			case TRAIN:
				i = R.drawable.bus_stop_icon_train;
				break;
			case REGIONAL_TRAIN:
				i = R.drawable.bus_stop_icon_train;
				break;
			case TRAM:
				i = R.drawable.bus_stop_icon_tram;
				break;
			case SHIP:
				i = R.drawable.bus_stop_icon_ship;
				if (a == Agency.DESTINATION_GOTLAND) {
					i = R.drawable.bus_stop_icon_dg;
				}
				break;
			case NAR:
				i = R.drawable.bus_stop_icon_nar;
				break;
			case FERRY:
				i = R.drawable.bus_stop_icon_ferry;
				break;
			case WALK:
				i = R.drawable.bus_stop_icon_walk;
				break;
			case LOKALBANA:
				i = R.drawable.bus_stop_icon_lokalbana;
				break;
			case ARLANDA_EXPRESS:
				i = R.drawable.bus_stop_icon_arlanda_express;
				break;
			}
		}
		return i;
	}
	/**
	 * Guidance icon for a vehicle type and agency; unlisted types and null fall back to the red
	 * bus guidance icon.
	 */
	public static int getGuidanceIconVehicleTypeDrawableId(VehicleType vt, Agency a) {
		int i = R.drawable.guidance_icon_red_bus;
		if (vt != null) {
			switch (vt) {
			case BUS:
				i = R.drawable.guidance_icon_red_bus;
				if (a == Agency.PEOPLE_TRAVEL_GROUP) {
					i = R.drawable.guidance_icon_flygbussarna;
				} else if (a == Agency.REGION_GOTLAND) {
					i = R.drawable.bus_stop_icon_yellow_bus;
				}
				break;
			case FLYGBUSSARNA:
				i = R.drawable.guidance_icon_flygbussarna;
				break;
			case BLUE_BUS:
				i = R.drawable.guidance_icon_blue_bus;
				break;
			case RED_METRO:
				i = R.drawable.guidance_icon_red_metro;
				break;
			case GREEN_METRO:
				i = R.drawable.guidance_icon_green_metro;
				break;
			case BLUE_METRO:
				i = R.drawable.guidance_icon_blue_metro;
				break;
			case TRAIN:
				i = R.drawable.guidance_icon_train;
				break;
			case REGIONAL_TRAIN:
				i = R.drawable.guidance_icon_train;
				break;
			case TRAM:
				i = R.drawable.guidance_icon_tram;
				break;
			case SHIP:
				i = R.drawable.guidance_icon_ship;
				if (a == Agency.DESTINATION_GOTLAND) {
					i = R.drawable.bus_stop_icon_dg;
				}
				break;
			case NAR:
				i = R.drawable.guidance_icon_nar;
				break;
			case FERRY:
				i = R.drawable.guidance_icon_ferry;
				break;
			case WALK:
				i = R.drawable.guidance_icon_walk;
				break;
			case LOKALBANA:
				i = R.drawable.guidance_icon_lokalbana;
				break;
			case ARLANDA_EXPRESS:
				i = R.drawable.guidance_icon_arlanda_express;
				break;
			}
		}
		return i;
	}
	/**
	 * Maps a short mode code to a vehicle type by exact, case-sensitive match. Metro codes always
	 * become RED_METRO because no line information is available here, and any unmatched code
	 * becomes BLUE_BUS. A null mode throws.
	 */
	public static VehicleType getVehicleTypeFromSLString(String transportMode) {
		VehicleType vt;
		if (transportMode.equals("BUS")) { 
			vt = VehicleType.BUS;
		} else if (transportMode.equals("MET")) {
			vt = VehicleType.RED_METRO;
		} else if (transportMode.equals("TRN")) {
			vt = VehicleType.TRAIN;
		} else if (transportMode.equals("TRM")) {
			vt = VehicleType.TRAM;
		} else if (transportMode.equals("FER")) {
			vt = VehicleType.FERRY;
		} else if (transportMode.equals("NAR")) { 
			vt = VehicleType.NAR;
		} else if (transportMode.equals("SHP") || transportMode.equals("SHIP")) {
			vt = VehicleType.SHIP;
		} else {
			vt = VehicleType.BLUE_BUS;
		} 
		return vt;
	}
	/**
	 * Vehicle type for a departure row, refined with the line group and line number. For SL buses,
	 * the leading digits of the line number are looked up in the blue-bus set; "12B" is looked up
	 * as "12", and a number that starts with a letter is looked up as the empty string. The widget
	 * factory's set is used when a factory is passed, otherwise the shared MainThread set.
	 */
	public static VehicleType getVehicleTypeFromSLDepartureString(String transportMode, String groupOfLine, String lineNumber, Agency agency, DepartureWidgetRemoteViewsFactory departureWidgetRemoteViewsFactory) {
		VehicleType vt;
		if (transportMode.equals("BUS")) { 
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < lineNumber.length(); i++) {
				char c = lineNumber.charAt(i);
				if (c >= '0' && c <= '9') {
					s.append(c);
				} else {
					break;
				}
			}
			if (agency == Agency.SL) {
				Set<String> blueBusSet;
				if (departureWidgetRemoteViewsFactory != null) {
					blueBusSet = departureWidgetRemoteViewsFactory.blueBusSet;
				} else {
					blueBusSet = MainThread.blueBusSet;
				}
				if (blueBusSet.contains(s.toString())) {
					vt = VehicleType.BLUE_BUS;
				} else {
					vt = VehicleType.BUS;
				}
			} else {
				vt = VehicleType.BUS;
			}
		} else if (transportMode.equals("BLUEBUS")) {
			vt = VehicleType.BLUE_BUS;
		} else if (transportMode.equals("METRO")) {
			// The metro colour is taken from the start of the line-group name; anything not
			// matching blue or green is shown as RED_METRO.
			if (groupOfLine.startsWith("Tunnelbanans bl")) {
				vt = VehicleType.BLUE_METRO;
			} else if (groupOfLine.startsWith("Tunnelbanans gr")) {
				vt = VehicleType.GREEN_METRO;
			} else { 
				vt = VehicleType.RED_METRO;
			}
		} else if (transportMode.equals("TRAIN")) {
			vt = VehicleType.TRAIN;
		} else if (transportMode.equals("TRAM")) {
			// Only groups beginning with "Sp" count as TRAM; every other TRAM group becomes
			// LOKALBANA.
			if (groupOfLine.startsWith("Sp")) {
				vt = VehicleType.TRAM;
			} else {
				vt = VehicleType.LOKALBANA;
			}
		} else if (transportMode.equals("SHP") || transportMode.equals("SHIP")) {
			// A ship on line "80" exactly is shown as a ferry.
			if (lineNumber.equals("80")) {
				vt = VehicleType.FERRY;
			} else {
				vt = VehicleType.SHIP;
			}
		} else if (transportMode.equals("FER") || transportMode.equals("FERRY")) { 
			vt = VehicleType.FERRY;
		} else if (transportMode.equals("NAR")) {
			 
			vt = VehicleType.NAR;
		} else {
			vt = VehicleType.BLUE_BUS;
		} 
		return vt;
	}
	/**
	 * Variant for planner results with mode, line name and number. Unlike the departure variant,
	 * it always uses the MainThread blue-bus set, matches metro names in lower case with
	 * GREEN_METRO as the fallback, and maps unknown modes to WALK instead of BLUE_BUS.
	 */
	public static VehicleType getVehicleTypeFromSLStringAdvanced(String type, String name, String lineNumber, Agency agency) {
		VehicleType vt;
		if (type.equals("BUS")) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < lineNumber.length(); i++) {
				char c = lineNumber.charAt(i);
				if (c >= '0' && c <= '9') {
					s.append(c);
				} else {
					break;
				}
			}
			if (agency == Agency.SL && MainThread.blueBusSet.contains(s.toString())) {
				vt = VehicleType.BLUE_BUS;
			} else {
				vt = VehicleType.BUS;
			}
		} else if (type.startsWith("MET")) {
			if (name.startsWith("tunnelbanans bl")) {
				vt = VehicleType.BLUE_METRO;
			} else if (name.startsWith("tunnelbanans r")) {
				vt = VehicleType.RED_METRO;
			} else {
				vt = VehicleType.GREEN_METRO;
			}
		} else if (type.equals("TRN") || type.equals("TRAIN")) {
			vt = VehicleType.TRAIN;
		} else if (type.equals("TRM") || type.equals("TRAM")) {
			// These named lines are shown as LOKALBANA; every other tram-mode line stays TRAM.
			if (name.startsWith("Roslagsbanan") || name.startsWith("Tvärbanan") || name.startsWith("Nockebybanan") || name.startsWith("Saltsjöbanan") || name.startsWith("Lidingöbanan")) {
				vt = VehicleType.LOKALBANA;
			} else {
				vt = VehicleType.TRAM;
			}
		} else if (type.equals("SHP") || type.equals("SHIP")) {
			vt = VehicleType.SHIP;
		} else if (type.equals("NAR")) {
			vt = VehicleType.NAR;
		} else if (type.equals("FER") || type.equals("FERRY")) { 
			vt = VehicleType.FERRY;
		} else {
			vt = VehicleType.WALK;
		} 
		return vt;
	}
	/**
	 * String resource used as the accessibility description for a vehicle type. AIR and TAXI fall
	 * to the walk description through default, and a null type throws because Java switches on
	 * enums reject null.
	 */
	static public int getContentDescriptionVehicleType(VehicleType vt) {
		int i;
		switch(vt) {
		case BUS: i = R.string.content_description_vehicle_bus; break;
		case BLUE_BUS: i = R.string.content_description_vehicle_blue_bus; break;
		case RED_METRO: i = R.string.content_description_vehicle_red_metro; break;
		case BLUE_METRO: i = R.string.content_description_vehicle_blue_metro; break;
		case GREEN_METRO: i = R.string.content_description_vehicle_green_metro; break;
		case TRAIN: i = R.string.content_description_vehicle_train; break;
		case REGIONAL_TRAIN: i = R.string.content_description_vehicle_regional_train; break;
		case TRAM: i = R.string.content_description_vehicle_tram; break;
		case SHIP: i = R.string.content_description_vehicle_ship; break;
		case NAR: i = R.string.content_description_vehicle_nar; break;
		case FERRY: i = R.string.content_description_vehicle_ferry; break;
		case WALK: i = R.string.content_description_vehicle_walk; break;
		case LOKALBANA: i = R.string.content_description_vehicle_lokalbana; break;
		case ARLANDA_EXPRESS: i = R.string.content_desctiption_vehicle_arlanda_express; break;
		case FLYGBUSSARNA: i = R.string.content_desctiption_vehicle_flygbussarna; break;
		case REPLACEMENT_BUS: i = R.string.content_description_vehicle_replacement_bus; break;
		default: i = R.string.content_description_vehicle_walk; break;
		}
		return i;
	}
	/**
	 * Fixed integer code for a vehicle type, independent of enum order, so codes stay the same if
	 * constants are reordered. AIR, TAXI and WALK all share 15, so IntToVehicleType reads AIR and
	 * TAXI back as WALK. Keep this table and IntToVehicleType in step.
	 */
	public static int VehicleTypeToInt(VehicleType vt) {
		int i;
		switch (vt) {
		case BUS: i = 0; break;
		case BLUE_BUS: i = 1; break;
		case TRAIN: i = 2; break;
		case TRAM: i = 3; break;
		case RED_METRO: i = 4; break;
		case GREEN_METRO: i = 5; break;
		case BLUE_METRO: i = 6; break;
		case SHIP: i = 7; break;
		case NAR: i = 8; break;
		case FERRY: i = 9; break;
		case LOKALBANA: i = 10; break;
		case ARLANDA_EXPRESS: i = 11; break;
		case FLYGBUSSARNA: i = 12; break;
		case REGIONAL_TRAIN: i = 13; break;
		case REPLACEMENT_BUS: i = 14; break;
		default: i = 15; break; //WALK
		}
		return i;
	}
	/**
	 * Inverse of VehicleTypeToInt; any code outside 0 to 14, including negative ones, gives WALK.
	 */
	public static VehicleType IntToVehicleType(int i) {
		VehicleType vt;
		switch (i) {
		case 0: vt = VehicleType.BUS; break;
		case 1: vt = VehicleType.BLUE_BUS; break;
		case 2: vt = VehicleType.TRAIN; break;
		case 3: vt = VehicleType.TRAM; break;
		case 4: vt = VehicleType.RED_METRO; break;
		case 5: vt = VehicleType.GREEN_METRO; break;
		case 6: vt = VehicleType.BLUE_METRO; break;
		case 7: vt = VehicleType.SHIP; break;
		case 8: vt = VehicleType.NAR; break;
		case 9: vt = VehicleType.FERRY; break;
		case 10: vt = VehicleType.LOKALBANA; break;
		case 11: vt = VehicleType.ARLANDA_EXPRESS; break;
		case 12: vt = VehicleType.FLYGBUSSARNA; break;
		case 13: vt = VehicleType.REGIONAL_TRAIN; break;
		case 14: vt = VehicleType.REPLACEMENT_BUS; break;
		default: vt = VehicleType.WALK; break;
		}
		return vt;
	}
	/**
	 * Integer code for the seven agencies that have a line suffix; every other agency gives -1,
	 * which IntToAgency turns into UNKNOWN.
	 */
	public static int AgencyToInt(Agency a) {
		int i;
		switch (a) {
		case SL: i = 0; break;
		case WAXHOLMSBOLAGET: i = 1; break;
		case ARLANDA_EXPRESS: i = 2; break;
		case FLYGBUSSARNA: i = 3; break;
		case PEOPLE_TRAVEL_GROUP: i = 4; break;
		case REGION_GOTLAND: i = 5; break;
		case DESTINATION_GOTLAND: i = 6; break;
		default: i = -1; break;
		}
		return i;
	}
	public static Agency IntToAgency(int i) {
		Agency agency;
		switch (i) {
		case 0: agency = Agency.SL; break;
		case 1: agency = Agency.WAXHOLMSBOLAGET; break;
		case 2: agency = Agency.ARLANDA_EXPRESS; break;
		case 3: agency = Agency.FLYGBUSSARNA; break;
		case 4: agency = Agency.PEOPLE_TRAVEL_GROUP; break;
		case 5: agency = Agency.REGION_GOTLAND; break;
		case 6: agency = Agency.DESTINATION_GOTLAND; break;
		default: agency = Agency.UNKNOWN; break;
		}
		return agency;
	}
	/**
	 * Picks a vehicle type from a line id with its agency suffix and a numeric route type whose
	 * cases follow GTFS route types. Tram, metro, rail, bus and boat lines are refined by line id
	 * and suffix; types 5 to 7 are TRAM and any other number is BLUE_BUS.
	 */
	public static VehicleType GTFSCodeToVehicleType(String line, int type) {
		VehicleType result;
		switch(type) {
		case 0: { //Spårvagn
			// Keeps the leading digits plus everything from the first underscore on and drops the
			// characters between. "25_S" stays "25_S" and "25X_S" becomes "25_S", so letter
			// variants of these local lines still match the list below.
			String justDigits = "";
			boolean afterPrefix = false;
			boolean beforePrefix = true;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '_') {
					afterPrefix = true;
				}
				if (!(c >= '0' && c <= '9')) {
					beforePrefix = false;
				}
				if (beforePrefix || afterPrefix) {
					justDigits += c;
				}
			}
			if (justDigits.equals("12_S") || justDigits.equals("21_S") || justDigits.equals("22_S") || justDigits.equals("25_S") || justDigits.equals("26_S") || justDigits.equals("27_S") || justDigits.equals("28_S") || justDigits.equals("29_S")) {
				// local railway lines
				result = VehicleType.LOKALBANA;
			} else {
				result = VehicleType.TRAM;
			} break;
		}
		case 1: { //Tunnelbana
			// Metro lines are matched on the whole id, suffix included, so an id without "_S"
			// falls to the RED_METRO fallback.
			if (line.equals("17_S") || line.equals("18_S") || line.equals("19_S")) { //Gröna linjen
				result = VehicleType.GREEN_METRO;
			} else if (line.equals("13_S") || line.equals("14_S")) { //Röda linjen 
				result = VehicleType.RED_METRO;
			} else if (line.equals("10_S") || line.equals("11_S")) { //Blå linjen
				result = VehicleType.BLUE_METRO;
			} else { // fallback, borde inte hända :P
				result = VehicleType.RED_METRO;
			} break;
		}
		case 2: { //Pendeltåg
			// Same digit-and-suffix reduction as the tram case, because these local railway ids
			// can also appear as rail routes.
			String justDigits = "";
			boolean afterPrefix = false;
			boolean beforePrefix = true;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '_') {
					afterPrefix = true;
				}
				if (!(c >= '0' && c <= '9')) {
					beforePrefix = false;
				}
				if (beforePrefix || afterPrefix) {
					justDigits += c;
				}
			}
			if (justDigits.equals("12_S") || justDigits.equals("21_S") || justDigits.equals("22_S") || justDigits.equals("25_S") || justDigits.equals("26_S") || justDigits.equals("27_S") || justDigits.equals("28_S") || justDigits.equals("29_S")) {
				// local railway lines
				result = VehicleType.LOKALBANA;
			} else {
				// Outside the local lines, the agency suffix decides: "_A" is ARLANDA_EXPRESS,
				// "_S" is TRAIN, and any other suffix is REGIONAL_TRAIN.
				if (line.endsWith("_A")) {
					result = VehicleType.ARLANDA_EXPRESS;
				} else if (line.endsWith("_S")) {
					result = VehicleType.TRAIN;
				} else {
					result = VehicleType.REGIONAL_TRAIN; // meaning Regional train
				}
			}
			break;
			
		}
		case 3: { //Buss
			// Suffix "_F" marks the airport-bus agency and wins before the blue-bus lookup.
			if (line.endsWith("_F")) {
				result = VehicleType.FLYGBUSSARNA;
			} else {
				// Leading digits only, so "4X_S" is looked up as "4"; only SL lines can become
				// BLUE_BUS.
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (c >= '0' && c <= '9') {
						s.append(c);
					} else {
						break;
					}
				}
				if (line.endsWith("_S") && MainThread.blueBusSet.contains(s.toString())) {
					result = VehicleType.BLUE_BUS;
				} else {
					result = VehicleType.BUS;
				}
			}
			break;
		}
		case 4: { //Båt
			// Boats of the "_W" and "_DG" agencies are shown as SHIP; every other boat line
			// becomes FERRY.
			if (line.endsWith("_W") || line.endsWith("_DG")) {
				result = VehicleType.SHIP;
			} else { //SL-färja
				result = VehicleType.FERRY;
			} break;
		}
		case 5: {
			result = VehicleType.TRAM;
			break;
		}
		case 6: {
			result = VehicleType.TRAM;
			break;
		}
		case 7: {
			result = VehicleType.TRAM;
			break;
		}
		default: result = VehicleType.BLUE_BUS;
		}
		return result;
	}
	/**
	 * Mode name for a directions request: "walking" for WALK and "driving" for every other type.
	 */
	public static String vehicleTypeToDirectionsMode(VehicleType transportMode) {
		String directionsMode = "driving";
		switch (transportMode) {
		case WALK: directionsMode = "walking"; break;
		default: break;
		}
		return directionsMode;
	}
	/**
	 * Map marker drawable grouped by kind: bus-like and boat types share the bus marker, rail
	 * types the train marker, metro lines the metro marker, and TRAM, WALK, AIR and TAXI the tram
	 * marker.
	 */
	public static int vehicleTypeToMarker(VehicleType transportMode) {
		int markerResource;
		switch (transportMode) {
		case SHIP:
		case BUS:
		case BLUE_BUS:
		case REPLACEMENT_BUS:
		case FERRY:
		case NAR:
		case FLYGBUSSARNA:
			markerResource = R.drawable.ic_location_bus; break;
		case TRAIN:
		case REGIONAL_TRAIN:
		case LOKALBANA:
		case ARLANDA_EXPRESS:
			markerResource = R.drawable.ic_location_train; break;
		case RED_METRO:
		case GREEN_METRO:
		case BLUE_METRO:
			markerResource = R.drawable.ic_location_metro; break;
		case TRAM: markerResource = R.drawable.ic_location_tram; break;
		default: markerResource = R.drawable.ic_location_tram;  break;
		}
		return markerResource;
	}
	/**
	 * Icon for a traffic-situation entry, matched exactly on the Swedish mode name; any unmatched
	 * name keeps the bus icon.
	 */
	public static int getTrafficSituationIcon(String transportMode) {
		int drawableResource = R.drawable.traffic_situation_bus;
		if (transportMode.equals("Tunnelbana")) {
			drawableResource = R.drawable.traffic_situation_metro;
		} else if (transportMode.equals("Pendeltåg")) {
			drawableResource = R.drawable.traffic_situation_train;
		} else if (transportMode.equals("Lokalbana")) {
			drawableResource = R.drawable.traffic_situation_lokalbana;
		} else if (transportMode.equals("Spårvagn")) {
			drawableResource = R.drawable.traffic_situation_tram;
		} else if (transportMode.equals("Bussar") || transportMode.equals("Buss")) {
			drawableResource = R.drawable.traffic_situation_bus;
		} else if (transportMode.equals("Båtar") || transportMode.equals("Båt")) {
			drawableResource = R.drawable.traffic_situation_ship;
		}
		return drawableResource;
	}
	public RouteHeading getRouteHeading() {
		return routeHeading;
	}
	public void setRouteHeading(RouteHeading routeHeading) {
		this.routeHeading = routeHeading;
	}
	public Departure getDeparture() {
		return departure;
	}
	public void setDeparture(Departure departure) {
		this.departure = departure;
	}
	/**
	 * Crowding label for the stop where this departure boards. It runs simulate on the route
	 * before reading passenger counts and finds the first stop whose station is the same object as
	 * the departure's station. It then compares passengers with two limits: with limits {20, 40},
	 * 15 is light, 30 medium and 40 heavy. When no stop matches, the result is the empty string.
	 */
	private String getCrammedString(Resources res) {
		String crammedString = "";
		RouteHeading r = routeHeading;
		r.simulate();
		for (int i = 0; i < r.stopList.size(); i++) {
			if (r.stopList.get(i).getStation() == departure.getStation()) {
				int p = r.stopList.get(i).passengers;
				if (p < r.getCrammedLimits()[0]) {
					crammedString = res.getString(R.string.crammed_light);
				} else if (p < r.getCrammedLimits()[1]) {
					crammedString = res.getString(R.string.crammed_medium);
				} else {
					crammedString = res.getString(R.string.crammed_heavy);
				}
				break;
			}
		}
		return crammedString;
	}
	/**
	 * Strips the agency suffix after the last underscore for display, so "25_S" shows "25" and
	 * "1_2_S" shows "1_2". Suffixes "_A", "_F" and "_PT", and "_DG" in the Gotland area, clear the
	 * number entirely. An id without an underscore is returned unchanged.
	 */
	public static String fixLineNumber(String lineNumber, VehicleType vt) {
		int id = lineNumber.lastIndexOf('_');
		if (id != -1) {
			if (lineNumber.endsWith("_S")) {
				lineNumber = lineNumber.substring(0, id);
			} else if (lineNumber.endsWith("_W")) {
				lineNumber = lineNumber.substring(0, id);
			} else if (lineNumber.endsWith("_A")) {
				lineNumber = "";
			} else if (lineNumber.endsWith("_F")) {
				lineNumber = "";
			} else if (lineNumber.endsWith("_PT")) {
				lineNumber = "";
			} else if (MainActivity.area == MainActivity.Area.GOTLAND) {
				if (lineNumber.endsWith("_DG")) {
					lineNumber = "";
				} else {
					lineNumber = lineNumber.substring(0, id);
				}
			} else {
				lineNumber = lineNumber.substring(0, id);
			}
		}
		return lineNumber;
	}
	/**
	 * Reads the agency from the line-id suffix; these checks do not overlap because each suffix is
	 * compared with its leading underscore. Unknown suffixes give UNKNOWN, and a null id throws.
	 */
	public static Agency getAgencyFromLineNumber(String lineNumber) {
		Agency agency;
		if (lineNumber.endsWith("_S")) {
			agency = Agency.SL;
		} else if (lineNumber.endsWith("_W")) {
			agency = Agency.WAXHOLMSBOLAGET;
		} else if (lineNumber.endsWith("_A")) {
			agency = Agency.ARLANDA_EXPRESS;
		} else if (lineNumber.endsWith("_F")) {
			agency = Agency.FLYGBUSSARNA;
		} else if (lineNumber.endsWith("_PT")) {
			agency = Agency.PEOPLE_TRAVEL_GROUP;
		} else if (lineNumber.endsWith("_G")) {
			agency = Agency.REGION_GOTLAND;
		} else if (lineNumber.endsWith("_DG")) {
			agency = Agency.DESTINATION_GOTLAND;
		} else {
			agency = Agency.UNKNOWN;
		}
		return agency;
	}
	/**
	 * Looks up an agency's display name in the shared MainThread map. An id of 0 is replaced by
	 * the number parsed from the line's suffix. A missing map is reported to analytics and an
	 * unknown id gives the empty string, so callers always receive a string. The agency argument
	 * is not read.
	 */
	public static String agencyIdToName(Agency agency, int agencyId, String lineNumber) {
		if (agencyId == 0) {
			agencyId = getAgencyId(lineNumber);
		}
		if (MainThread.agencyNameMap == null) {
			MainActivity.sendAnalyticsException(new NullPointerException("MainThread.agencyNameMap == null"));
			return "";
		}
		if (!MainThread.agencyNameMap.containsKey(agencyId)) {
			return "";
		} else {
			return MainThread.agencyNameMap.get(agencyId);
		}
	}
	/**
	 * Parses the characters after the last underscore as a decimal number, walking backward with a
	 * growing power of ten; "12_275" gives 5 + 70 + 200 = 275. Characters are not checked to be
	 * digits, and no overflow check is made. A line with no underscore, an empty line or null
	 * throws inside the try, which yields 0 and an analytics report.
	 */
	public static int getAgencyId(String lineNumber) {
		int agencyId = 0;
		try {
			int multiplier = 1;
			// parse the digits after the last underscore
			for (int i = lineNumber.length()-1; lineNumber.charAt(i) != '_'; i--) {
				agencyId += (lineNumber.charAt(i)-'0') * multiplier;
				multiplier *= 10;
			}
		} catch (Exception e) {
			agencyId = 0;
			MainActivity.sendAnalyticsException(new NullPointerException("Failed for line " + lineNumber));
		}
		return agencyId;
	}
	/**
	 * Known transport agencies. Only the first seven have line suffixes and integer codes here;
	 * the rest map to -1 in AgencyToInt and to the empty string in agencyToString.
	 */
	public enum Agency {
		SL,
		WAXHOLMSBOLAGET,
		ARLANDA_EXPRESS,
		FLYGBUSSARNA,
		PEOPLE_TRAVEL_GROUP,
		REGION_GOTLAND,
		DESTINATION_GOTLAND,
		WALONA_CHARTER,
		BOHUSLANS_SKARGARDSTRAFIK,
		AIT_SHUTTLE,
		EKERO_KOMMUN,
		CINDERELLABATARNA,
		KALIX_STADSTRAFIK,
		TROSSOBUSS,
		SONE_BUSS,
		NORRTAG,
		KUSTPILEN,
		KROSATAGEN,
		STADSBUSSARNA_OSTERSUND,
		KIRUNA_STADSTRAFIK,
		SKOVDEBUSS,
		BODEN_STADSTRAFIK,
		PITEA_LOKALTRAFIK,
		ROSLAGENS_SJOTRAFIK,
		MASEXPRESSEN,
		RESSELS_REDERI,
		TAGAB,
		TROSABUSSEN,
		LULEA_LOKALTRAFIK,
		KARLSTADBUSS,
		BERGKVARABUSS,
		LAPPLANDSPILEN,
		HARJEDALINGEN,
		SKELLEFTEBUSS,
		VARMLANDSTRAFIK,
		BT_BUSS,
		ORESUNDSTAG,
		LT_OREBRO,
		VENTRAFIKEN,
		VASTTRAFIK,
		SKANETRAFIKEN,
		SJ,
		LT_NORRBOTTEN,
		LANSTRAFIKEN_271,
		LANSTRAFIKEN_272,
		DIN_TUR,
		X_TRAFIK,
		DALATRAFIK,
		VL,
		HALLANDSTRAFIKEN,
		BLEKINGETRAFIK,
		KLT,
		LT_KRONOBERG,
		JLT,
		OSTGOTATRAFIKEN,
		LANSTRAFIKEN_252,
		UL,
		KOSTERBATARNA,
		VISINGOSOLEDEN,
		UNKNOWN,
	}
	/**
	 * Suffix letters for the seven suffixed agencies, the inverse of getAgencyFromLineNumber
	 * without the underscore; other agencies give the empty string and null throws.
	 */
	public static String agencyToString(Agency a) {
		String s = "";
		switch (a) {
		case SL: s = "S"; break;
		case WAXHOLMSBOLAGET: s = "W"; break;
		case ARLANDA_EXPRESS: s = "A"; break;
		case FLYGBUSSARNA: s = "F"; break;
		case PEOPLE_TRAVEL_GROUP: s = "PT"; break;
		case REGION_GOTLAND: s = "G"; break;
		case DESTINATION_GOTLAND: s = "DG"; break;
		}
		return s;
	}
	/**
	 * String resource for the definite form of the vehicle noun; types not listed, including every
	 * bus variant, WALK and NAR, keep the bus form.
	 */
	public static int getDefinite(VehicleType vt) {
		int i = R.string.definite_bus;
		switch(vt) {
		case RED_METRO: i = R.string.definite_metro; break;
		case GREEN_METRO: i = R.string.definite_metro; break;
		case BLUE_METRO: i = R.string.definite_metro; break;
		case TRAIN: i = R.string.definite_train; break;
		case REGIONAL_TRAIN: i = R.string.definite_train; break;
		case TRAM: i = R.string.definite_tram; break;
		case SHIP: i = R.string.definite_boat; break;
		case FERRY: i = R.string.definite_boat; break;
		case LOKALBANA: i = R.string.definite_train; break;
		case ARLANDA_EXPRESS: i = R.string.definite_train; break;
		default: break;
		}
		return i;
	}
	/**
	 * Indefinite counterpart of getDefinite, with the same grouping and the same bus default.
	 */
	public static int getIndefinite(VehicleType vt) {
		int i = R.string.indefinite_bus;
		switch(vt) {
		case RED_METRO: i = R.string.indefinite_metro; break;
		case GREEN_METRO: i = R.string.indefinite_metro; break;
		case BLUE_METRO: i = R.string.indefinite_metro; break;
		case TRAIN: i = R.string.indefinite_train; break;
		case REGIONAL_TRAIN: i = R.string.indefinite_train; break;
		case TRAM: i = R.string.indefinite_tram; break;
		case SHIP: i = R.string.indefinite_boat; break;
		case FERRY: i = R.string.indefinite_boat; break;
		case LOKALBANA: i = R.string.indefinite_train; break;
		case ARLANDA_EXPRESS: i = R.string.indefinite_train; break;
		default: break;
		}
		return i;
	}
	/**
	 * Sort key for departure lists: metro lines get 1 and every other type 0, so an ascending sort
	 * puts other types first.
	 */
	public static int vehicleTypeToDepartureSortIndex(VehicleType vt) {
		int result = 0;
		switch (vt) {
		case RED_METRO: result = 1; break;
		case BLUE_METRO: result = 1; break;
		case GREEN_METRO: result = 1; break;
		default: break;
		}
		return result;
	}
	
	
	/**
	 * Maps a numeric category code to a vehicle type; any code outside 1 to 8 throws
	 * NullPointerException, so callers must handle unknown codes.
	 */
	public static VehicleType resrobotCatCodeToVehicleType(int catCode) {
		VehicleType vt;
		switch (catCode) {
		case 1: vt = VehicleType.TRAIN; break;
		case 2: vt = VehicleType.TRAIN; break;
		case 3: vt = VehicleType.BUS; break;
		case 4: vt = VehicleType.TRAIN; break;
		case 5: vt = VehicleType.RED_METRO; break;
		case 6: vt = VehicleType.TRAM; break;
		case 7: vt = VehicleType.BUS; break;
		case 8: vt = VehicleType.SHIP; break;
		default: throw new NullPointerException("catCode = " + catCode);
		}
		return vt;
	}
	/**
	 * Maps three-letter transport category codes to broad vehicle types by exact match; unknown
	 * codes become BLUE_BUS.
	 */
	public static VehicleType resrobotTransportCategoryToVehicleType(String transportCategory) {
		VehicleType vt;
		if (transportCategory.equals("JLT")) { 
			vt = VehicleType.TRAIN;
		} else if (transportCategory.equals("JRE")) {
			vt = VehicleType.TRAIN;
		} else if (transportCategory.equals("BLT")) {
			vt = VehicleType.BUS;
		} else if (transportCategory.equals("BXB")) {
			vt = VehicleType.BUS;
		} else if (transportCategory.equals("ULT")) {
			vt = VehicleType.RED_METRO;
		} else if (transportCategory.equals("JAX")) {
			vt = VehicleType.ARLANDA_EXPRESS;
		} else if (transportCategory.equals("JIC")) {
			vt = VehicleType.TRAIN;
		} else if (transportCategory.equals("JPT")) {
			vt = VehicleType.TRAIN;
		} else if (transportCategory.equals("JEX")) {
			vt = VehicleType.TRAIN;
		} else if (transportCategory.equals("SLT")) {
			vt = VehicleType.TRAM;
		} else if (transportCategory.equals("FLT")) {
			vt = VehicleType.SHIP;
		} else if (transportCategory.equals("FUT")) {
			vt = VehicleType.SHIP;
		} else if (transportCategory.equals("JX2")) {
			vt = VehicleType.TRAIN;
		} else {
			vt = VehicleType.BLUE_BUS;
		} 
		return vt;
	}
	/**
	 * Maps one-letter display types to vehicle types by exact match; AIR and TAXI are produced
	 * only here in this class, and unknown letters become BLUE_BUS.
	 */
	public static VehicleType resrobotDisplayTypeToVehicleType(String displayType) {
		VehicleType vt;
		if (displayType.equals("A")) { 
			vt = VehicleType.AIR;
		} else if (displayType.equals("B")) {
			vt = VehicleType.BUS;
		} else if (displayType.equals("C")) {
			vt = VehicleType.BUS;
		} else if (displayType.equals("D")) {
			vt = VehicleType.FLYGBUSSARNA;
		} else if (displayType.equals("E")) {
			vt = VehicleType.FLYGBUSSARNA;
		} else if (displayType.equals("F")) {
			vt = VehicleType.FERRY;
		} else if (displayType.equals("J")) {
			vt = VehicleType.REGIONAL_TRAIN;
		} else if (displayType.equals("K")) {
			vt = VehicleType.FERRY;
		} else if (displayType.equals("S")) {
			vt = VehicleType.TRAM;
		} else if (displayType.equals("T")) {
			vt = VehicleType.TAXI;
		} else if (displayType.equals("U")) {
			vt = VehicleType.RED_METRO;
		} else if (displayType.equals("G")) {
			vt = VehicleType.WALK;
		} else {
			vt = VehicleType.BLUE_BUS;
		}
		return vt;
	}
	/**
	 * Vehicle kinds used for icons, strings and markers. VehicleTypeToInt gives each one a stored
	 * code, except AIR and TAXI, which share WALK's code.
	 */
	public enum VehicleType {
		BUS,
		BLUE_BUS,
		RED_METRO,
		GREEN_METRO,
		BLUE_METRO,
		TRAIN,
		REGIONAL_TRAIN,
		TRAM,
		SHIP,
		NAR,
		FERRY,
		WALK,
		LOKALBANA,
		ARLANDA_EXPRESS,
		FLYGBUSSARNA,
		AIR,
		TAXI,
		REPLACEMENT_BUS,
	}
}
