// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line drawn on
// the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public class Polyline {
	private final GoogleMap map;
	final List<LatLng> points;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.points = options.points;
	}

	public void remove() {
		map.getPolylines().remove(this);
	}
}
