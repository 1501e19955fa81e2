// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, a renderer and service
// that can't be had here: it draws nothing, and keeps the markers, polylines and camera bounds it
// is given so that the app's map code runs and can be looked at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private LatLngBounds cameraBounds;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
	}

	/**
	 * getMarkers, getPolylines and getCameraBounds have no counterpart in Play services'
	 * GoogleMap.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}
}
