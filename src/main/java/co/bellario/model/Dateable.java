/*
 * Exposes a goal date and names its three storage columns.
 */
package co.bellario.model;

public interface Dateable {
	public Goal.Date getDate();
	public void setDate(Goal.Date date);
	String KEY_DATE_YEAR = "date_year";
	String KEY_DATE_MONTH = "date_month";
	String KEY_DATE_DAY = "date_day";
}
