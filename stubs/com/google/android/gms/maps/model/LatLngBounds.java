// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds: a rectangle
// of coordinates, with only the members this app calls.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * There is no south-above-north check here; Play services throws.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
