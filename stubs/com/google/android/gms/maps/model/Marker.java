// Stand-in for Google Maps' Marker: a point placed on the stand-in GoogleMap, no Play services.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "Marker" + position;
	}
}
