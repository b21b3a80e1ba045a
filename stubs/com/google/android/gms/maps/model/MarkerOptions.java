// Stand-in for Google Maps' MarkerOptions: only holds the marker position, no Play services.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
