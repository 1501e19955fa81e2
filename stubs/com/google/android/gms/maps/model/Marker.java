// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, which no registry
// serves: a marker placed on the map, with only the members this app calls.
package com.google.android.gms.maps.model;

public class Marker {
	private LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
