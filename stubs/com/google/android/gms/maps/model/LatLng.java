// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng, which no registry
// serves: a latitude and longitude pair in degrees, with only the members this app calls.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Nothing is clamped or wrapped here, unlike Play services' LatLng.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
