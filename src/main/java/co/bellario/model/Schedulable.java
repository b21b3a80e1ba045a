/*
 * Exposes a Schedule and names the seven weekday columns that the alarms and checkins tables
 * declare.
 */
package co.bellario.model;

public interface Schedulable {

	public Schedule getSchedule();
	String KEY_SUNDAY = "sunday";
	String KEY_MONDAY = "monday";
	String KEY_TUESDAY = "tuesday";
	String KEY_WEDNESDAY = "wednesday";
	String KEY_THURSDAY = "thursday";
	String KEY_FRIDAY = "friday";
	String KEY_SATURDAY = "saturday";

}
