// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, which no registry
// serves: a marker placed on the stand-in GoogleMap, with only the members this app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private LatLng position;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void remove() {
		map.getMarkers().remove(this);
	}
}
