// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: where the camera
// is to move, kept as the bounds it is to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
