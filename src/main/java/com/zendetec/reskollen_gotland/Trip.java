/*
 * Represents one journey search and its result: origin and destination targets, a requested
 * departure or arrival time, and the ordered legs (Route) that came back. getAPIRequestString
 * builds the search URL from the two targets, and the result accessors derive the actual times
 * from the first and last non-walking legs, falling back to real or requested times. zoomTo fits
 * the map to every leg's track points or endpoints. equals and equalSL compare trips leg by leg
 * using endpoints and times. Paging query strings, tariff data and the expanded flag are public
 * fields that other code reads and writes.
 */
package com.zendetec.reskollen_gotland;

import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Trip {

    /**
     * Possible values of useQuery.
     */
    public static final int NORMAL_QUERY = 0;
    public static final int PREV_QUERY = 1;
    public static final int NEXT_QUERY = 2;
    public static final int NO_QUERY = 3;
    public String tariffZones = null;
    public String tariffMessage = null;
    public boolean isExpanded = false;
    public String prevQuery = null;
    public String nextQuery = null;
    public String secondPrevQuery = null;
    public String secondNextQuery = null;
    public int useQuery = NORMAL_QUERY;
    public boolean hasIntermediateStops = false;
    /**
     * Legs in travel order; the result-time methods scan it from the front for departure and from
     * the back for arrival.
     */
    public List<Route> routes = new ArrayList<>();
    List<Guidance> guidanceList;
    private DateTime realDepartureTime;
    private DateTime realArrivalTime;
    private Target fromTarget;
    private Target toTarget;
    private DateTime departureTime;
    private DateTime arrivalTime;
    private float CO2Emission;
    private String tariffRemark;


    public Trip() {
        fromTarget = null;
        toTarget = null;
        departureTime = null;
        arrivalTime = null;
    }

    /**
     * Copies only the targets and requested times, sharing the same object references; legs, query
     * strings and tariff data start out empty.
     */
    public Trip(Trip trip) {
        fromTarget = trip.fromTarget;
        toTarget = trip.toTarget;
        departureTime = trip.departureTime;
        arrivalTime = trip.arrivalTime;
    }

    public void setFromTarget(Target fromTarget) {
        this.fromTarget = fromTarget;
    }

    public void setToTarget(Target toTarget) {
        this.toTarget = toTarget;
    }

    /**
     * Passing true clears the other time, so the search is left with departure time only.
     */
    public void setDepartureTime(DateTime departureTime, boolean resetArrivalTime) {
        this.departureTime = departureTime;
        if (resetArrivalTime)
            this.arrivalTime = null;
    }

    /**
     * Same as the DateTime overload, wrapping the Time in a new DateTime.
     */
    public void setDepartureTime(Time departureTime, boolean resetArrivalTime) {
        this.departureTime = new DateTime(departureTime);
        if (resetArrivalTime)
            this.arrivalTime = null;
    }

    public void setRealArrivalTime(DateTime realArrivalTime) {
        this.realArrivalTime = realArrivalTime;
    }

    public void setRealDepartureTime(DateTime realDepartureTime) {
        this.realDepartureTime = realDepartureTime;
    }

    public void setArrivalTime(DateTime arrivalTime, boolean resetDepartureTime) {
        this.arrivalTime = arrivalTime;
        if (resetDepartureTime)
            this.departureTime = null;
    }

    public void setArrivalTime(Time arrivalTime, boolean resetDepartureTime) {
        this.arrivalTime = new DateTime(arrivalTime);
        if (resetDepartureTime)
            this.departureTime = null;
    }

    /**
     * Both targets must be set. Each target renders its own part of the query with the prefix
     * given here, and ending is appended unchanged, so it must bring its own separators.
     * MainActivity.area picks which endpoint is queried.
     */
    public String getAPIRequestString(String ending) {
        String fromString = fromTarget.getAPIRequestString("origin");
        String toString = toTarget.getAPIRequestString("dest");
        String SLSearchString;
        if (MainActivity.area == MainActivity.Area.STOCKHOLM) {
            SLSearchString = "http://api.sl.se/api2/TravelplannerV2/trip.json?"
                    + fromString + "&" + toString + ending;
        } else {
            SLSearchString = "https://api.resrobot.se/trip.json?"
                    + fromString + "&" + toString + ending;
        }
        return SLSearchString;
    }

    public Target getFromTarget() {
        return fromTarget;
    }

    public Target getToTarget() {
        return toTarget;
    }

    public DateTime getDepartureTime() {
        return departureTime;
    }

    public DateTime getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Returns the start of the first leg that is not walking. Example: walk, bus, walk yields the
     * bus start. For an empty or walk-only trip it falls back to the real departure time, then the
     * requested one, either of which may be null.
     */
    public DateTime getDepartureTimeResult() {
        List<Route> routeList = this.routes;
        for (int i = 0; i < routeList.size(); i++) {
            Route r = routeList.get(i);
            if (r.getVehicleType() != Bus.VehicleType.WALK) {
                return r.getStartTime();
            }
        }
        return realDepartureTime != null ? realDepartureTime : this.departureTime;
    }

    /**
     * Like getDepartureTimeResult but uses the legs' offline times and skips the real departure
     * time in the fallback.
     */
    public DateTime getOfflineDepartureTimeResult() {
        List<Route> routeList = this.routes;
        for (int i = 0; i < routeList.size(); i++) {
            Route r = routeList.get(i);
            if (r.getVehicleType() != Bus.VehicleType.WALK) {
                return r.getOfflineStartTime();
            }
        }
        return this.departureTime;
    }

    /**
     * Scans from the last leg backwards, so a final walk is skipped and the last vehicle's stop
     * time is returned.
     */
    public DateTime getArrivalTimeResult() {
        List<Route> routeList = this.routes;
        for (int i = routeList.size() - 1; i >= 0; i--) {
            Route r = routeList.get(i);
            if (r.getVehicleType() != Bus.VehicleType.WALK) {
                return r.getStopTime();
            }
        }
        return realArrivalTime != null ? realArrivalTime : this.arrivalTime;
    }

    public DateTime getOfflineArrivalTimeResult() {
        List<Route> routeList = this.routes;
        for (int i = routeList.size() - 1; i >= 0; i--) {
            Route r = routeList.get(i);
            if (r.getVehicleType() != Bus.VehicleType.WALK) {
                return r.getOfflineStopTime();
            }
        }
        return this.arrivalTime;
    }

    /**
     * An empty leg list counts as complete.
     */
    public boolean hasAllTrackCoordinates() {
        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            if (route.getTrack() == null || !route.getTrack().hasCoordinates()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The starting bounds lie outside every valid latitude and longitude, so the first point seen
     * replaces them. A leg with fewer than two track points falls back to its from and to
     * stations.
     */
    public void zoomTo(MainThread mainThread) {
        double minLat = 1000, minLng = 1000, maxLat = -1000, maxLng = -1000;
        for (int i = 0; i < routes.size(); i++) {
            Track track = routes.get(i).getTrack();
            List<LatLng> latLngList = track == null ? null : track.getLatLngList();
            if (latLngList == null || latLngList.size() < 2) {
                Route route = routes.get(i);
                double lat = route.getFrom().getLatitude();
                double lng = route.getFrom().getLongitude();
                if (minLat > lat) minLat = lat;
                if (minLng > lng) minLng = lng;
                if (maxLat < lat) maxLat = lat;
                if (maxLng < lng) maxLng = lng;
                lat = route.getTo().getLatitude();
                lng = route.getTo().getLongitude();
                if (minLat > lat) minLat = lat;
                if (minLng > lng) minLng = lng;
                if (maxLat < lat) maxLat = lat;
                if (maxLng < lng) maxLng = lng;
                continue;
            }
            for (int j = 0; j < latLngList.size(); j++) {
                double lat = latLngList.get(j).latitude;
                double lng = latLngList.get(j).longitude;
                if (minLat > lat) minLat = lat;
                if (minLng > lng) minLng = lng;
                if (maxLat < lat) maxLat = lat;
                if (maxLng < lng) maxLng = lng;
            }
        }
        // minLat still above 999 means no point was seen, as with no legs, so the map is not
        // moved.
        if (!(minLat > 999))
            mainThread.zoomToRectangle(minLat, minLng, maxLat, maxLng);
    }

    @Override
    public String toString() {
        String ret = "Trip from " + (fromTarget == null ? "null" : fromTarget.toString()) + " to "
                + (toTarget == null ? "null" : toTarget.toString()) + "\n";
        for (int i = 0; i < routes.size(); i++)
            ret += routes.get(i).toString() + "\n";
        return ret;
    }

    public boolean hasTariffZones() {
        if (tariffZones == null || tariffZones.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public Route getFirstNonWalkRoute() {
        for (Route route : routes)
            if (route.getVehicleType() != Bus.VehicleType.WALK)
                return route;
        return null;
    }

    /**
     * Compares the same fields as equals but skips the null, type and identity checks, so other
     * must not be null.
     */
    public boolean equalSL(Trip other) {
        if (routes.size() == other.routes.size()) {
            for (int i = 0; i < routes.size(); i++) {
                if (!routes.get(i).getFrom().equals(other.routes.get(i).getFrom())) {
                    return false;
                }
                if (!routes.get(i).getTo().equals(other.routes.get(i).getTo())) {
                    return false;
                }
                if (Math.abs(routes.get(i).getStartTime().time.toMillis(false) - other.routes.get(i).getStartTime().time.toMillis(false)) > 150) {
                    return false;
                } //If either departure time or arrival time of any of the routes differ by 0.15 seconds, the trips are not considered equal.
                if (Math.abs(routes.get(i).getStopTime().time.toMillis(false) - other.routes.get(i).getStopTime().time.toMillis(false)) > 150) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only legs count here, each by from, to, start and stop time, in order. Targets, requested
     * times and tariff data are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Trip)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            Trip other = (Trip) obj;
            if (routes.size() == other.routes.size()) {
                for (int i = 0; i < routes.size(); i++) {
                    if (!routes.get(i).getFrom().equals(other.routes.get(i).getFrom())) {
                        return false;
                    }
                    if (!routes.get(i).getTo().equals(other.routes.get(i).getTo())) {
                        return false;
                    }
                    if (Math.abs(routes.get(i).getStartTime().time.toMillis(false) - other.routes.get(i).getStartTime().time.toMillis(false)) > 150) {
                        return false;
                    } //If either departure time or arrival time of any of the routes differ by 0.15 seconds, the trips are not considered equal.
                    if (Math.abs(routes.get(i).getStopTime().time.toMillis(false) - other.routes.get(i).getStopTime().time.toMillis(false)) > 150) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty leg list as well.
     */
    public boolean isOnlyWalk() {
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).getVehicleType() != Bus.VehicleType.WALK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the characters of tariffZones, which must not be null; hasTariffZones checks this
     * first.
     */
    public int getZoneNumber() {
        return tariffZones.length();
    }

    /**
     * At least one of the two requested times must be set.
     */
    public Time getArrivalTimeIfPossible() {
        return arrivalTime == null ? departureTime.time : arrivalTime.time;
    }

    public Time getDepartureTimeIfPossible() {
        return departureTime == null ? arrivalTime.time : departureTime.time;
    }

}
