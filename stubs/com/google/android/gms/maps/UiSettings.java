// Stand-in for Google Maps' UiSettings: only remembers the my-location-button flag, no Play services.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
