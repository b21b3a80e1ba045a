/*
 * Exposes a CheckIn.Location and names its two coordinate columns.
 */
package co.bellario.model;

public interface Locationable {
	public CheckIn.Location getLocation();
	String KEY_LOCATION_LAT = "lat";
	String KEY_LOCATION_LON = "lon";
}
