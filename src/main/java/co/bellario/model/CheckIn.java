/*
 * Maps a check-in (a titled, switchable schedule and time of day plus a map location and a buffer
 * value) to rows of the "checkins" table. getContentValues collects the columns from the base,
 * Location, Time and Schedule, and loadFromCursor rebuilds the same shape from a row. Static
 * lookups run Database.query with a per-row callback, and persist and delete go through the base
 * class and then notify the single static CheckInsListener. Check-ins sort by the next moment
 * their schedule yields for their time.
 */
package co.bellario.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import co.bellario.Database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckIn extends BaseListPersistable<CheckIn> implements Schedulable, Timable, Snoozable, Enableable, Locationable {

	private static CheckInsListener checkInsListener;
	
	public interface CheckInsListener {
		public void onCheckInAdded(CheckIn checkIn);
		public void onCheckInChanged(CheckIn checkIn);
		public void onCheckInDeleted(CheckIn checkIn);
	}
	
	/**
	 * Coordinates are held as doubles; picked tells whether a point was ever set, and is false
	 * only after the no-argument constructor until set is called.
	 */
	public final static class Location implements Serializable {
		private double lat;
		private double lon;
		public boolean picked = false;
		
		public Location() {}
		
		public Location(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
			this.picked = true;
		}
		
		public void set(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
			this.picked = true;
		}
		
		public double getLat() {
			return lat;
		}
		
		public double getLon() {
			return lon;
		}
		
		/**
		 * Writes the lat and lon columns that getTableCreateSQL declares as double.
		 */
		public void addContentValues(ContentValues values) {
			values.put(KEY_LOCATION_LAT, lat);
			values.put(KEY_LOCATION_LON, lon);
		}
	}

	public static List<CheckIn> getCheckIns(Database db) {
		final List<CheckIn> checkIns = new ArrayList<CheckIn>();
		
		db.query(TABLE, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				checkIns.add(loadFromCursor(cursor));
			}
		});
		
		// Sorted by compareTo, where each comparison recomputes both next occurrences.
		Collections.sort(checkIns);
		
		return checkIns;
	}

	public static String getTableCreateSQL() {
		return "create table "
				+ TABLE
				+ " ("
				+ KEY_ID + " integer primary key autoincrement, "
				+ KEY_CREATED + " integer, "
				+ KEY_UPDATED + " integer, "
				+ KEY_ENABLED + " integer, "
				+ "hours integer, "
				+ "minutes integer, "
				+ KEY_SUNDAY + " integer, "
				+ KEY_MONDAY + " integer, "
				+ KEY_TUESDAY + " integer,"
				+ KEY_WEDNESDAY + " integer,"
				+ KEY_THURSDAY + " integer,"
				+ KEY_FRIDAY + " integer,"
				+ KEY_SATURDAY + " integer,"
				+ "title text,"
				+ KEY_LOCATION_LAT + " double,"
				+ KEY_LOCATION_LON + " double,"
				+ KEY_BUFFER + " integer"
				+ ")";
	}
	
	public static String getTableDropSQL() {
		return "drop table " + TABLE;
	}

	private static final CheckIn loadFromCursor(Cursor cursor) {
		// The location comes straight from the row through the two-argument constructor, so a
		// loaded check-in always has picked set, even when both stored coordinates are 0.
		CheckIn checkIn = new CheckIn(
				new Location(
						cursor.getDouble(cursor.getColumnIndex(KEY_LOCATION_LAT)),
						cursor.getDouble(cursor.getColumnIndex(KEY_LOCATION_LON))
				)
		);
		
		BaseListPersistable.loadFromCursor(cursor, checkIn);
		
		checkIn.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
		checkIn.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		// Stored as an integer and turned back into a boolean by Database.intToBoolean, the
		// counterpart of booleanToInt in getContentValues.
		checkIn.setEnabled(Database.intToBoolean(cursor.getInt(cursor.getColumnIndex(KEY_ENABLED))));

		Schedule.loadFromCursor(cursor, checkIn.schedule);
		Time.loadFromCursor(cursor, checkIn.time);
		
		checkIn.buffer = cursor.getInt(cursor.getColumnIndex(KEY_BUFFER));
		return checkIn;
	}

	/**
	 * Backs getSnoozeTime and setSnoozeTime and is saved in the buffer column rather than a
	 * snoozetime column.
	 */
	private int buffer = 5;
	private boolean enabled = true;
	private Schedule schedule = new Schedule();
	private Time time = new Time();
	/**
	 * Final, so a check-in keeps one Location object for life; its coordinates change only through
	 * Location.set.
	 */
	private final Location location;
	
	public CheckIn() {
		location = new Location();
	}

	public CheckIn(Location location) {
		this.location = location;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(KEY_ENABLED, Database.booleanToInt(enabled));
		location.addContentValues(values);
		time.addContentValues(values);
		schedule.addContentValues(values);
		values.put("title", getTitle());
		values.put(KEY_BUFFER, buffer);
		return values;
	}

	@Override
	public Schedule getSchedule() {
		return schedule;
	}
	
	@Override
	public int getSnoozeTime() {
		return buffer;
	}
	
	@Override
	public String getTable() {
		return CheckIn.TABLE;
	}
	
	@Override
	public Time getTime() {
		return time;
	}
	
	@Override
	public void setSnoozeTime(int snoozeTime) {
		this.buffer = snoozeTime;
	}
	
	@Override
	public int compareTo(CheckIn another) {
		return schedule.nextDay(time).compareTo(another.schedule.nextDay(another.time));
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	public static CheckIn getCheckIn(Database db, long id) {
		// A one-slot array lets the callback pass the row out; if none matches, the method returns
		// null after the log line.
		final CheckIn[] result = new CheckIn[1];
		
		db.query(TABLE, KEY_ID, id, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				result[0] = loadFromCursor(cursor);
			}
		});
		
		if (result[0] == null) {
			Log.d(TAG, "didn't find checkin " + id);
		}
		
		return result[0];
	}
	
	@Override
	public Location getLocation() {
		return location;
	}

	public static void setCheckInsListener(CheckInsListener listener) {
		checkInsListener = listener;
	}
	
	@Override
	public void delete(Database db) {
		super.delete(db);
		
		if (checkInsListener != null) {
			checkInsListener.onCheckInDeleted(this);
		}
	}
	
	@Override
	public void persist(Database db) {
		// Taken before super.persist so it reflects the state before this write; the listener then
		// hears added for a first save and changed for later ones.
		boolean newCheckIn = getId() == -1;
		
		super.persist(db);
		
		if (checkInsListener != null) {
			if (newCheckIn) {
				checkInsListener.onCheckInAdded(this);
			} else {
				checkInsListener.onCheckInChanged(this);
			}
		}
	}
	
	public static void dumpCheckIns(Database db) {
		List<CheckIn> checkins = getCheckIns(db);
		
		for (CheckIn checkIn : checkins) {
			Log.d(TAG, checkIn.toString());
		}
	}
	
	public long getNextTime() {
		return schedule.nextDay(time).getTime();
	}

	private static final String TABLE = "checkins";
	private static final String KEY_BUFFER = "buffer";
	private static final String TAG = Alarm.class.getCanonicalName();

	@Override
	public boolean startsAtZero() {
		return true;
	}
}
