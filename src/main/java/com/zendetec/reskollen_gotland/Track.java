/*
 * Holds the geometry of one leg between two stations: an ordered list of LatLng points and the
 * total path length in metres. The points come from setRoutes, which chains parsed direction
 * points between the from and to stations, or from setStraight, which joins stop stations with
 * straight segments, or from setLatLngList and loadState. getInterpolation then turns a fraction
 * of that length into a position on the polyline. saveState and loadState flatten the length,
 * points, vehicle type and two flags into a Bundle under a caller-chosen key prefix.
 * hasCoordinates turns true once any of these paths has filled the point list.
 */
package com.zendetec.reskollen_gotland;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Track {
    private Station from;
    private Station to;
    private String directionsUrl;
    /**
     * Sum of the segment distances in metres, as measured by Location; getInterpolation scales its
     * fraction against this, so it must match latLngList.
     */
    private float trackLength;
    /**
     * Parsed direction paths as passed to setRoutes; every map must carry "lat" and "lng" entries
     * as decimal strings.
     */
    private List<List<HashMap<String, String>>> directionRoutes;
    private List<LatLng> latLngList;
    private boolean displayRoute;
    private Bus.VehicleType vehicleType;
    private Route route;
    private RouteHeading routeHeading;
    public boolean isDisplayed;
    /**
     * Starts equal to displayRoute but is stored and restored separately, so it can differ from
     * displayRoute later.
     */
    public boolean shouldBeDisplayed;
    private boolean hasCoordinates;

    /**
     * Only the point list and flags get defaults here; loadState uses this constructor and fills
     * in the saved fields itself, leaving from, to, route and routeHeading null.
     */
    public Track() {
        setFrom(null);
        to = null;
        hasCoordinates = false;
        directionRoutes = null;
        latLngList = new ArrayList<LatLng>();
        isDisplayed = false;
    }

    /**
     * Leg built from a Route; setStraight then draws it through the route's intermediate stops,
     * and getLineNumber depends on this route being set.
     */
    public Track(Station from, Station to, Bus.VehicleType vehicleType, Route route,
                 boolean displayRoute) {
        this.from = from;
        this.to = to;
        hasCoordinates = false;
        directionRoutes = null;
        latLngList = new ArrayList<LatLng>();
        this.vehicleType = vehicleType;
        this.route = route;
        this.routeHeading = null;
        this.displayRoute = displayRoute;
        shouldBeDisplayed = displayRoute;
        isDisplayed = false;
    }

    /**
     * Leg built from a RouteHeading; route stays null, so setStraight takes the heading branch and
     * getLineNumber cannot be used.
     */
    public Track(Station from, Station to, Bus.VehicleType vehicleType,
                 RouteHeading routeHeading, boolean displayRoute) {
        this.from = from;
        this.to = to;
        hasCoordinates = false;
        directionRoutes = null;
        latLngList = new ArrayList<LatLng>();
        this.vehicleType = vehicleType;
        this.routeHeading = routeHeading;
        this.route = null;
        this.displayRoute = displayRoute;
        shouldBeDisplayed = displayRoute;
        isDisplayed = false;
    }

    public Station getTo() {
        return to;
    }

    public void setTo(Station to) {
        this.to = to;
    }

    public Station getFrom() {
        return from;
    }

    public void setFrom(Station from) {
        this.from = from;
    }

    public String getDirectionsUrl() {
        return directionsUrl;
    }

    public void setDirectionsUrl(String directionsUrl) {
        this.directionsUrl = directionsUrl;
    }

    public List<List<HashMap<String, String>>> getRoutes() {
        return directionRoutes;
    }

    /**
     * Builds the point list as from, every point of every path in order, then to, adding the
     * distance of each new point from the one before it. Example: from, two path points and to
     * give four points, and the length is the sum of the three gaps. A "lat" or "lng" value that
     * is not a number makes parseDouble throw, and from and to must both be set. The finished list
     * replaces the old one only at the end.
     */
    public void setRoutes(MainThread mainThread, List<List<HashMap<String, String>>> routes) {

        directionRoutes = routes;
        trackLength = 0;
        List<LatLng> tmpLatLngList = new ArrayList<LatLng>();
        tmpLatLngList.add(from.getLatLng());
        for (int i = 0; i < routes.size(); i++) {
            List<HashMap<String, String>> path = routes.get(i);
            for (int j = 0; j < path.size(); j++) {
                LatLng latLng = new LatLng(
                        Double.parseDouble(path.get(j).get("lat")),
                        Double.parseDouble(path.get(j).get("lng")));
                if (!tmpLatLngList.isEmpty()) {
                    LatLng prev = tmpLatLngList.get(tmpLatLngList.size() - 1);
                    float[] results = new float[1];
                    Location.distanceBetween(prev.latitude, prev.longitude,
                            latLng.latitude, latLng.longitude, results);
                    trackLength += results[0];
                }
                tmpLatLngList.add(latLng);
            }
        }
        // Closes the path to the destination station, since the direction points need not end
        // exactly on it.
        LatLng last = tmpLatLngList.get(tmpLatLngList.size() - 1);
        float[] results = new float[1];
        Location.distanceBetween(last.latitude, last.longitude, to.getLatitude(), to.getLongitude(), results);
        trackLength += results[0];
        tmpLatLngList.add(to.getLatLng());
        latLngList = tmpLatLngList;
        hasCoordinates = true;
    }

    public boolean hasCoordinates() {
        return hasCoordinates;
    }

    /**
     * Walks the segments, adding up distance until the segment that holds the target distance
     * trackLength * t, then blends its two ends linearly by the fraction T. Example: length 300
     * with segments of 100 and 200 and t = 0.5 gives a target of 150; the first segment ends at
     * 100, so T = (150 - 100) / 200 = 0.25 of the way along the second segment. If no segment
     * reaches the target, as when t exceeds 1, the last point is returned, so the list needs at
     * least one point.
     */
    public LatLng getInterpolation(double t) {
        float dis = 0;
        LatLng prev = null;
        for (int i = 0; i < latLngList.size(); i++) {
            LatLng latLng = latLngList.get(i);
            if (prev != null) {
                float[] results = new float[1];
                Location.distanceBetween(prev.latitude, prev.longitude,
                        latLng.latitude, latLng.longitude, results);
                if (results[0] > 0 && results[0] + dis >= trackLength * t) { // a segment of no length is passed over
                    double T = (trackLength * t - dis) / results[0];
                    return new LatLng(prev.latitude * (1 - T) + latLng.latitude * T,
                            prev.longitude * (1 - T) + latLng.longitude * T);
                }
                dis += results[0];
            }
            prev = latLng;
        }
        return latLngList.get(latLngList.size() - 1);
    }

    public Bus.VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * Appends straight-line points to whatever latLngList already holds and recomputes the length
     * from zero. With a heading and displayRoute set it passes through every stop of the heading.
     * With a heading alone it uses just from and to. Without a heading it uses the route's
     * intermediate stops.
     */
    public void setStraight(MainThread mainThread) {
        trackLength = 0;
        Station prevStation = null;
        if (routeHeading != null) {
            if (displayRoute) {
                for (int i = 0; i < routeHeading.stopList.size(); i++) {
                    Station station = routeHeading.stopList.get(i).getStation();
                    if (prevStation != null) {
                        trackLength += prevStation.getLocation().distanceTo(station.getLocation());
                    }
                    latLngList.add(station.getLatLng());
                    prevStation = station;
                }
            } else {
                latLngList.add(from.getLatLng());
                latLngList.add(to.getLatLng());
                trackLength += from.getLocation().distanceTo(to.getLocation());
            }
        } else {
            List<Stop> intermediateStops = route.getIntermediateStops();
            for (int i = 0; i < intermediateStops.size(); i++) {
                Station station = intermediateStops.get(i).getStation();
                if (prevStation != null) {
                    trackLength += prevStation.getLocation().distanceTo(station.getLocation());
                }
                latLngList.add(station.getLatLng());
                prevStation = station;
            }
        }
        hasCoordinates = true;
    }

    public List<LatLng> getLatLngList() {
        return latLngList;
    }

    /**
     * Marks the track as having coordinates but leaves trackLength unchanged, so the caller sets
     * it through setTrackLength.
     */
    public void setLatLngList(List<LatLng> latLngList) {
        this.latLngList = latLngList;
        hasCoordinates = true;
    }

    public float getTrackLength() {
        return trackLength;
    }

    public void setTrackLength(float trackLength) {
        this.trackLength = trackLength;
    }

    public boolean getDisplayRoute() {
        return displayRoute;
    }

    public void setDisplayRoute(boolean displayRoute) {
        this.displayRoute = displayRoute;
    }

    /**
     * Each value is stored under key plus a suffix, and each point under an indexed pair of keys.
     * Coordinates are narrowed to float, so restored points lose precision. The vehicle type is
     * stored by ordinal, so reordering Bus.VehicleType changes what earlier saved states restore
     * to. The stations, route, heading, direction data and displayRoute are not saved.
     */
    public static void saveState(Bundle savedInstanceState, Track track, String key) {
        savedInstanceState.putFloat(key + "_trackLength", track.trackLength);
        if (track.latLngList != null) {
            savedInstanceState.putInt(key + "_latLngListSize", track.latLngList.size());
            for (int i = 0; i < track.latLngList.size(); i++) {
                savedInstanceState.putFloat(key + "_latLngListLat_" + i, (float) track.latLngList.get(i).latitude);
                savedInstanceState.putFloat(key + "_latLngListLng_" + i, (float) track.latLngList.get(i).longitude);
            }
        }
        savedInstanceState.putInt(key + "_vehicleType", track.vehicleType.ordinal());
        savedInstanceState.putBoolean(key + "_shouldBeDisplayed", track.shouldBeDisplayed);
        savedInstanceState.putBoolean(key + "_hasCoordinates", track.hasCoordinates);
    }

    public static Track loadState(Bundle savedInstanceState, String key) {
        // The length key is always written by saveState, so its absence means nothing was saved
        // under this key.
        if (!savedInstanceState.containsKey(key + "_trackLength")) return null;
        Track track = new Track();
        track.trackLength = savedInstanceState.getFloat(key + "_trackLength");
        if (savedInstanceState.containsKey(key + "_latLngListSize")) {
            int latLngListSize = savedInstanceState.getInt(key + "_latLngListSize");
            track.latLngList = new ArrayList<>();
            for (int i = 0; i < latLngListSize; i++) {
                LatLng latLng = new LatLng(
                        savedInstanceState.getFloat(key + "_latLngListLat_" + i),
                        savedInstanceState.getFloat(key + "_latLngListLng_" + i));
                track.latLngList.add(latLng);
            }
        }
        // Reverses the ordinal stored by saveState; an index outside the enum throws.
        track.vehicleType = Bus.VehicleType.values()[savedInstanceState.getInt(key + "_vehicleType")];
        track.shouldBeDisplayed = savedInstanceState.getBoolean(key + "_shouldBeDisplayed");
        track.hasCoordinates = savedInstanceState.getBoolean(key + "_hasCoordinates");
        return track;
    }

    /**
     * Only valid for tracks made with the Route constructor.
     */
    public String getLineNumber() {
        return route.getLineNumberWithAgency();
    }
}
