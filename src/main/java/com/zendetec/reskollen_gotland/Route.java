/*
 * Route holds one leg of a journey: vehicle type, agency, line number, end stations, scheduled and
 * real-time times, an optional track, and the trip's list of stops. Callers fill it through the
 * setters; the getters then turn it into display text. getStartTime and getStopTime prefer the
 * real-time values and fall back to the schedule, while the offline getters, getDurationMillis,
 * delayMillis, equals and the guidance time always use the scheduled fields. getLineInfo builds a
 * localized label from vehicle type, agency, line and destination, and getGuidanceString reuses it
 * for the boarding step. getIntermediateStops cuts the leg's part out of the full stop list, and
 * zoomTo fits the map to the track or to the two stations.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.zendetec.reskollen_gotland.Bus.Agency;
import com.zendetec.reskollen_gotland.Bus.VehicleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Route {
	
	public static final boolean ARRIVAL = true;
	public static final boolean DEPARTURE = false;
	
	private Bus.VehicleType vehicleType;
	private Bus.Agency agency;
	private String lineNumber; // "0" is used for not available
	private String destination; // "Unknown destination" is used for not available
	private Station from;
	private Station to;
    /**
     * A stop point of 0 means none is known; getIntermediateStops matches by stop point only when
     * this or toStopPoint is non-zero.
     */
    private int fromStopPoint;
    private int toStopPoint;
    /**
     * The stop list of the whole trip, which may run past from and to; getIntermediateStops
     * returns only the slice between them. Both constructors start it as an empty list.
     */
    public List<Stop> intermediateStops;
    public List<String> RTUMessages;
	/**
	 * startTime and stopTime hold the schedule, and realStartTime and realStopTime hold real-time
	 * values. When a real-time value is non-null, getStartTime or getStopTime returns it in place
	 * of the schedule.
	 */
	private DateTime startTime;
    private DateTime stopTime;
    private DateTime realStartTime;
    private DateTime realStopTime;
	private Stop lastStop;
	private boolean processed = false;
	/**
	 * Stays null until setTrack is called; getGuidanceString and zoomTo both handle a null track.
	 */
	private Track track = null;
	public RouteHeading routeHeading = null;
	private DateTime testTime;
	private boolean findRouteHeading;
	private LatLng fromLatLng;
	private LatLng toLatLng;
    private Departure findRouteHeadingDeparture;
	private String toString;
	private String fromString;
    private boolean queryTimesel;
	private DateTime queryTime;
    private String catOutL;
    private String intermediateStopsQuery;
    private int agencyId;


    /**
     * Fills placeholder values so the label methods have something to print. from, to and the
     * times stay null, so toString, equals, getDistance and zoomTo need them set before they are
     * called.
     */
    public Route() {
		setDestination("Unknown destination");
		setVehicleType(VehicleType.BUS);
		setLineNumber("0");
		setFrom(null);
		setTo(null);
		intermediateStops = new ArrayList<Stop>();
		testTime = null;
		findRouteHeading = false;
		fromLatLng = null;
		toLatLng = null;
	}

    /**
     * The destination text comes from the target station's name. vehicleType is not set here, and
     * getLineInfo switches on it, so setVehicleType must be called first: a switch on a null enum
     * throws NullPointerException.
     */
    public Route(Station from, Station to, String lineNumber, boolean findRouteHeading) {
        setDestination(to.getName(false));
        setFrom(from);
        setTo(to);
        setLineNumber(lineNumber);
        intermediateStops = new ArrayList<Stop>();
        this.findRouteHeading = findRouteHeading;
        fromLatLng = null;
        toLatLng = null;
    }

    public void setAgency(Bus.Agency agency) {
        this.agency = agency;
    }

    public Bus.Agency getAgency() {
		return agency;
	}

	public String getDestination() {
		return destination;
	}

	public String getLineNumber() {
		return lineNumber;
	}

    /**
     * Joins the line and the agency's string form with an underscore, for example line "4" gives
     * "4_" followed by the agency text.
     */
    public String getLineNumberWithAgency() {
        return lineNumber + "_" + Bus.agencyToString(agency);
    }

	/**
	 * Builds "<vehicle or operator text> [line] towards <destination>" by vehicle type and, for
	 * several types, by agency. Where Bus.agencyIdToName returns an empty string, the generic
	 * vehicle label for that type is used instead of an operator name. Some branches print the
	 * line through Bus.fixLineNumber and others print no line at all.
	 */
	public String getLineInfo(Resources res) {
		String ret = "";
		// The localized word is padded with spaces on both sides, so every branch can concatenate
		// it directly between the line and the destination.
		String towards = " " + res.getString(R.string.guidance_towards) + " ";
		switch (vehicleType) {
		case BUS:
			if (agency == Agency.PEOPLE_TRAVEL_GROUP)
				ret = res.getString(R.string.line_info_people_travel_group) + towards + destination;
			else if (agency == Agency.SL || agency == Agency.REGION_GOTLAND)
				ret = res.getString(R.string.line_info_vehicle_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
			else {
                // For agencies other than the three handled above, an operator name is looked up
                // from the agency, agencyId and line number.
                String busName = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
				if (busName.equals(""))
					ret = res.getString(R.string.line_info_vehicle_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                else
                    ret = busName + " " + res.getString(R.string.line_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
			}
			break;
		case BLUE_BUS:
			ret = res.getString(R.string.line_info_vehicle_blue_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
			break;
		case RED_METRO:
			ret = res.getString(R.string.line_info_vehicle_red_metro) + towards + destination;
			break;
		case GREEN_METRO:
			ret = res.getString(R.string.line_info_vehicle_green_metro) + towards + destination;
			break;
		case BLUE_METRO:
			ret = res.getString(R.string.line_info_vehicle_blue_metro) + towards + destination;
			break;
		case ARLANDA_EXPRESS:
			ret = res.getString(R.string.line_info_vehicle_arlanda_express) + towards + destination;
			break;
		case FLYGBUSSARNA:
			ret = res.getString(R.string.line_info_vehicle_flygbussarna) + towards + destination;
			break;
		case REGIONAL_TRAIN:
			// For SL and SJ, regional train labels leave out the line number; other agencies get a
			// named or generic label with the line.
			if (agency != Agency.SL && agency != Agency.SJ) {
                String trainName = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
                if (trainName.equals(""))
    				ret = res.getString(R.string.line_info_vehicle_regional_train) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                else
                    ret = trainName + " " + res.getString(R.string.line_train) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
			} else
				ret = res.getString(R.string.line_info_vehicle_regional_train) + towards + destination;
			break;
		case TRAIN:
            // SL trains get the generic train label without a line number; other operators are
            // looked up by name.
            if (agency == Agency.SL)
                ret = res.getString(R.string.line_info_vehicle_train) + towards + destination;
            else {
                String trainName = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
                if (trainName.equals(""))
                    ret = res.getString(R.string.line_info_vehicle_train) + towards + destination;
                else
                    ret = trainName + " " + res.getString(R.string.line_train) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
            }
			break;
			case TRAM:
				ret = res.getString(R.string.line_info_vehicle_tram) + " " + Bus.fixLineNumber(lineNumber, vehicleType)
						+ towards + destination;
				break;
			case SHIP:
				if (agency == Agency.WAXHOLMSBOLAGET)
					ret = res.getString(R.string.line_info_vehicle_waxholmsbolaget) + " "
							+ Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else if (agency == Agency.DESTINATION_GOTLAND)
					ret = res.getString(R.string.line_info_vehicle_destination_gotland) + towards + destination;
				else if (agency == Agency.SL)
					ret = res.getString(R.string.line_info_vehicle_ship) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else {
                    // ret first holds the looked-up operator name and is then replaced by the full
                    // label.
                    ret = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
                    if (ret.equals("")) {
                        ret = res.getString(R.string.line_info_vehicle_ship) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                    } else {
                        ret = ret + " " + res.getString(R.string.line_ship) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                    }
				}
				break;
			case NAR:
				ret = res.getString(R.string.line_info_vehicle_nar) + " " + Bus.fixLineNumber(lineNumber, vehicleType)
						+ towards + destination;
				break;
            case REPLACEMENT_BUS:
                ret = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
                if (ret.equals("")) {
                    ret = res.getString(R.string.line_info_replacement_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                } else {
                    ret = ret + " " + res.getString(R.string.line_replacement_bus) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                }
                break;
			case FERRY:
                // Reads the leading digits of the line as a number and stops at the first
                // non-digit. For example "80A" gives 80, while "A80" gives 0. A digit run longer
                // than int can hold wraps around.
                int ferryNumber = 0;
                for (int i = 0; i < lineNumber.length(); ++i) {
                    if (lineNumber.charAt(i) >= '0' && lineNumber.charAt(i) <= '9') {
                        ferryNumber *= 10;
                        ferryNumber += lineNumber.charAt(i) - '0';
                    } else {
                        break;
                    }
                }
				if (ferryNumber == 80)
					ret = res.getString(R.string.line_info_vehicle_sjovagen) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else if (agency == Agency.SL)
					ret = res.getString(R.string.line_info_vehicle_ferry) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else {
                    String ferryName = Bus.agencyIdToName(agency, getAgencyId(), lineNumber);
                    if (ferryName.equals(""))
                        ret = res.getString(R.string.line_info_vehicle_ferry) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                    else
                        ret = ferryName + " " + res.getString(R.string.line) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				}
				break;
			case WALK:
				ret = res.getString(R.string.line_info_vehicle_walk) + " " + destination;
				break;
			case LOKALBANA:
                // Uses the same leading-digit parse as the ferry case. For example "27S" gives 27,
                // which falls in the 27 to 29 range and selects the roslagsbanan label.
                int lokalbanaNumber = 0;
                for (int i = 0; i < lineNumber.length(); ++i) {
                    if (lineNumber.charAt(i) >= '0' && lineNumber.charAt(i) <= '9') {
                        lokalbanaNumber *= 10;
                        lokalbanaNumber += lineNumber.charAt(i) - '0';
                    } else {
                        break;
                    }
                }
                if (lokalbanaNumber == 12)
                    ret = res.getString(R.string.line_info_vehicle_nockebybanan) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                else if (lokalbanaNumber == 21)
					ret = res.getString(R.string.line_info_vehicle_lidingobanan) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else if (lokalbanaNumber == 22)
					ret = res.getString(R.string.line_info_vehicle_tvarbanan) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
				else if (lokalbanaNumber >= 25 && lokalbanaNumber <= 26)
					ret = res.getString(R.string.line_info_vehicle_saltsjobanan) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                else if (lokalbanaNumber >= 27 && lokalbanaNumber <= 29)
                    ret = res.getString(R.string.line_info_vehicle_roslagsbanan) + " " + Bus.fixLineNumber(lineNumber, vehicleType) + towards + destination;
                else
					ret = res.getString(R.string.line_info_vehicle_lokalbana) + " " + lineNumber + towards + destination;
				break;
			default:
				// Any vehicle type without its own case gets the unknown-vehicle label with the
				// raw line number.
				ret = res.getString(R.string.line_info_vehicle_unknown) + " " + lineNumber + towards + destination;
				break;
			}
		return ret;
	}


	public Station getFrom() {
		return from;
	}

	public Station getTo() {
		return to;
	}

	public String getIntermediateStopsQuery() {
		return intermediateStopsQuery;
	}

	public void setIntermediateStopsQuery(String intermediateStopsQuery) {
		this.intermediateStopsQuery = intermediateStopsQuery;
	}

	/**
	 * Passes logging on to each stop in the full stop list, not only the slice between from and
	 * to.
	 */
	public void logInfo() {
		for (int i = 0; i < intermediateStops.size(); ++i) {
			Stop s = intermediateStops.get(i);
			s.logInfo();
		}
	}

	public DateTime getTestTime() {
		return testTime;
	}

	public void setTestTime(DateTime testTime) {
		this.testTime = testTime;
	}

    public Stop getLastStop() {
        return lastStop;
    }

    public void setLastStop(Stop lastStop) {
        this.lastStop = lastStop;
    }


	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}



	public void setFrom(Station from) {
		this.from = from;
	}


	public void setTo(Station to) {
		this.to = to;
	}




	public String getToString() {
		return toString;
	}


	public void setToString(String toString) {
		this.toString = toString;
	}


	public boolean isQueryTimesel() {
		return queryTimesel;
	}


	public void setQueryTimesel(boolean queryTimesel) {
		this.queryTimesel = queryTimesel;
	}


	public DateTime getQueryTime() {
		return queryTime;
	}


	public void setQueryTime(DateTime queryTime) {
		this.queryTime = queryTime;
	}



	public boolean isFindRouteHeading() {
		return findRouteHeading;
	}


	public Departure getFindRouteHeadingDeparture() {
		return findRouteHeadingDeparture;
	}


	public void setFindRouteHeadingDeparture(Departure findRouteHeadingDeparture) {
		this.findRouteHeadingDeparture = findRouteHeadingDeparture;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}


	public void setFromLatLng(LatLng latlng) {
		fromLatLng = latlng;
	}


	public void setToLatLng(LatLng latlng) {
		toLatLng = latlng;
	}


	/**
	 * Returns the real-time start when one has been set, otherwise the scheduled start.
	 */
	public DateTime getStartTime() {
        if (realStartTime != null)
            return realStartTime;
        return startTime;
	}


	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}



	public void setRealStartTime(DateTime realStartTime) {
		this.realStartTime = realStartTime;
	}

    /**
     * Always returns the schedule and ignores any real-time value, unlike getStartTime.
     */
    public DateTime getOfflineStartTime() {
        return this.startTime;
    }

    public DateTime getOfflineStopTime() {
        return this.stopTime;
    }

	public DateTime getStopTime() {
		if (realStopTime != null)
			return realStopTime;
		return stopTime;
	}

    /**
     * Uses the scheduled times only. For example, 10:00 to 10:25 gives 25 × 60,000 = 1,500,000 ms.
     * Both time fields must be non-null.
     */
    public long getDurationMillis() {
        return stopTime.time.toMillis(false) - startTime.time.toMillis(false);
    }

	public void setStopTime(DateTime stopTime) {
		this.stopTime = stopTime;
	}



	public void setRealStopTime(DateTime realStopTime) {
		this.realStopTime = realStopTime;
	}


	public VehicleType getVehicleType() {
		return vehicleType;
	}


	public void setVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}


	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}



	public Track getTrack() {
		return track;
	}
	
	public void setTrack(Track track) {
		this.track = track;
	}


	/**
	 * For a walk leg, the distance comes from the track; when there is no track or its length is
	 * 0, the text names only the target station. For other legs, index 0 gives the boarding text
	 * built from getLineInfo, and any other index gives the alighting text for the to station.
	 */
	public String getGuidanceString(Resources res, int index) {
		String ret = "";
		if (vehicleType == VehicleType.WALK) { //Walk
			float distanceMeters;
            if (track == null)
                distanceMeters = 0;
            else
			    distanceMeters = track.getTrackLength();
			if (distanceMeters == 0)
				ret = res.getString(R.string.guidance_walk) + " " + res.getString(R.string.guidance_to)
						+ " " + to.getName(true);
			else
				ret = res.getString(R.string.guidance_walk) + " " + MainThread.getDistanceString(distanceMeters)
						+ " " + res.getString(R.string.guidance_to) + " " + to.getName(true);
		} else {
			if (index == 0)
				ret = res.getString(R.string.guidance_get_on) + " " + this.getLineInfo(res);
			else
				ret = res.getString(R.string.guidance_get_off_at) + " " + to.getName(true);
		}
		return ret;
	}

	/**
	 * Reads the scheduled fields directly, so real-time values never show here. Walk legs always
	 * show the start time; other legs show the start at index 0 and the stop time otherwise.
	 */
	public String getGuidanceTime(Resources res, int index) {
		if (vehicleType == VehicleType.WALK)
			return startTime.getTimeHHMMUser();
		else {
			if (index == 0)
				return startTime.getTimeHHMMUser();
			else
				return stopTime.getTimeHHMMUser();
		}
	}
	/**
	 * The icon depends only on vehicle type and agency; res and index are not used.
	 */
	public int getGuidanceIcon(Resources res, int index) {
		return Bus.getGuidanceIconVehicleTypeDrawableId(vehicleType, agency);
	}
	
	/**
	 * A route always reports a single guidance item.
	 */
	public int getGuidanceItemNumber() {
		return 1;
	}


	public String getGuidanceContentDescription(Resources res, int index) {
		return res.getString(Bus.getContentDescriptionVehicleType(vehicleType));
	}



	@Override
	public String toString() {
		// Needs from, to, startTime and stopTime all set; it prints the scheduled times.
		String ret = "Route from " + from.getName(true) + " (" + startTime.getTimeHHMMColon() + ") to " + to.getName(true) + " (" +
				stopTime.getTimeHHMMColon() + ")";
		return ret;
	}


    /**
     * Computes a bounding box and asks mainThread to zoom to it. Min values start at 1000 and max
     * values at -1000, beyond any latitude or longitude, so the first point processed sets all
     * four bounds. A track with fewer than two points is replaced by the from and to stations.
     */
    public void zoomTo(MainThread mainThread) {
        double minLat = 1000, minLng = 1000, maxLat = -1000, maxLng = -1000;
        double lat;
        double lng;
        List<LatLng> trackLocation = track == null ? null : track.getLatLngList();
        if (trackLocation == null || trackLocation.size() < 2) {
            lat = getFrom().getLatitude();
            lng = getFrom().getLongitude();
            if (minLat > lat)
                minLat = lat;
            if (minLng > lng)
                minLng = lng;
            if (maxLat < lat)
                maxLat = lat;
            if (maxLng < lng)
                maxLng = lng;

            lat = getTo().getLatitude();
            lng = getTo().getLongitude();
            if (minLat > lat)
                minLat = lat;
            if (minLng > lng)
                minLng = lng;
            if (maxLat < lat)
                maxLat = lat;
            if (maxLng < lng)
                maxLng = lng;
        } else {
            for (int j = 0; j < trackLocation.size(); j++) {
                lat = trackLocation.get(j).latitude;
                lng = trackLocation.get(j).longitude;
                if (minLat > lat)
                    minLat = lat;
                if (minLng > lng)
                    minLng = lng;
                if (maxLat < lat)
                    maxLat = lat;
                if (maxLng < lng)
                    maxLng = lng;
            }
        }
        // minLat is still above 999 only if no coordinate lowered it, and in that case no zoom is
        // requested.
        if (!(minLat > 999)) {
            mainThread.zoomToRectangle(minLat, minLng, maxLat, maxLng);
        }

    }


	/**
	 * Shifts the scheduled start and stop by the same amount by changing the objects held in
	 * startTime and stopTime in place; a negative value moves them earlier. The real-time fields
	 * are left unchanged.
	 */
	public void delayMillis(long timeMillis) {
    	startTime.time.set(startTime.time.toMillis(false) + timeMillis);
    	stopTime.time.set(stopTime.time.toMillis(false) + timeMillis);
	}

	/**
	 * Straight-line distance between the two stations' locations, in meters as returned by
	 * Location.distanceTo.
	 */
	public float getDistance() {
		return from.getLocation().distanceTo(to.getLocation());
	}
	
	public String getDistanceString() {
		return MainThread.getDistanceString(getDistance());
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) //If other is null, then false
            return false;
        if (other == this) //If other is reference to self, then true
            return true;
        if (!(other instanceof Route)) //If other is not a route, then false
            return false;
        Route otherRoute = (Route) other;
		// Two routes are equal when their scheduled start and stop instants, their from and to
		// stations under isEqualTo, and their line numbers all match; real-time values are
		// ignored.
		return startTime.time.toMillis(false) == otherRoute.startTime.time.toMillis(false)
                && stopTime.time.toMillis(false) == otherRoute.stopTime.time.toMillis(false)
                && from.isEqualTo(otherRoute.from)
                && to.isEqualTo(otherRoute.to)
                && lineNumber.equals(otherRoute.lineNumber);
        
        //TODO: What about the agency, should it be included in the equals comparison?
	}

	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal routes get equal hashes; the
		// stations are left out of the hash.
		return Objects.hash(startTime.time.toMillis(false), stopTime.time.toMillis(false), lineNumber);
	}


    /*
        Returns a list of the stops in the subroute from "from" to "to"
        The stops "from" and "to" of this route will be the first and last
        stops of the generated list. For example, if the route is from
        A to D and has the intermediate stops B and C as well, then an
        invocation of getIntermediateStops() will return {A, B, C, D}.

        Note that there are some cases when the return value from this
        method is not well-defined. This is the case when the route is
        along a cycle or in another way passes "from" or "to" multiple
        times and there is at least one stop between these "from" and "to"
        stops that actually is in the route's track. We ignore that case
        here, meaning that there might actually be some stops between the
        "from" and "to" stop which are not returned.
     */
    public List<Stop> getIntermediateStops() {
        // Returns null when intermediateStops is null. An empty list makes hi equal to -1, so an
        // empty list is returned. If from is never matched, lo stays at 0, and if to is never
        // matched, hi stays at the last index. For example, with stops X, A, B, C, D, Y, from at A
        // and to at D, lo is 1, hi is 4, and the result is A, B, C, D.
        List<Stop> ret = null;
        List<Stop> all = intermediateStops;
        if (all != null) {
            ret = new ArrayList<Stop>();

            int lo = 0, hi = all.size() - 1;
            for (int i = 0; i < all.size(); ++i)
                if (all.get(i).getStation() == from) {
                    lo = i;
                    break;
                } else if (fromStopPoint != 0 && fromStopPoint == all.get(i).getStopPoint()) {
                    lo = i;
                    break;
                }
            // The search for to starts at lo, so the end of the slice is never before its start.
            for (int i = lo; i < all.size(); ++i)
                if (all.get(i).getStation() == to) {
                    hi = i;
                    break;
                } else if (toStopPoint != 0 && toStopPoint == all.get(i).getStopPoint()) {
                    hi = i;
                    break;
                }

            for (int i = lo; i <= hi; ++i)
                ret.add(all.get(i));
        }
        return ret;
    }



    public void setFromStopPoint(int stopPoint) {
        this.fromStopPoint = stopPoint;
    }

    public void setToStopPoint(int stopPoint) {
        this.toStopPoint = stopPoint;
    }

    public String getCatOutL() {
        return catOutL;
    }

    public void setCatOutL(String catOutL) {
        this.catOutL = catOutL;
    }

    /**
     * Stays 0 until setAgencyId is called; getLineInfo passes it to Bus.agencyIdToName.
     */
    public int getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }
}
