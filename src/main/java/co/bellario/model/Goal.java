/*
 * Maps a goal (a title, a target calendar date and a repeat code) to rows of the "goals" table,
 * with the nested Date class storing year, month and day as separate columns. Static lookups
 * rebuild goals row by row through Database.query, and persist and delete notify one static
 * GoalsListener. isToday and isMidpointToday compare the date with the present, and reschedule
 * moves the date forward by the repeat period and saves it.
 */
package co.bellario.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import co.bellario.Database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class Goal extends BaseListPersistable<Goal> implements Dateable, Repeatable, Comparable<Goal> {
	
	/**
	 * month is handed to Calendar.MONTH unchanged, so it is zero-based, with 0 for January and 11
	 * for December; picked becomes true only through set or Goal.loadFromCursor.
	 */
	public static final class Date implements Serializable {
		private int year;
		private int month;
		private int day;
		public boolean picked = false;
				
		public static final Date loadFromCursor(Cursor cursor) {
			Date date = new Date();
			date.year = cursor.getInt(cursor.getColumnIndex(KEY_DATE_YEAR));
			date.month = cursor.getInt(cursor.getColumnIndex(KEY_DATE_MONTH));
			date.day = cursor.getInt(cursor.getColumnIndex(KEY_DATE_DAY));
			return date;
		}

		public void addContentValues(ContentValues values) {
			values.put(KEY_DATE_YEAR, year);
			values.put(KEY_DATE_MONTH, month);
			values.put(KEY_DATE_DAY, day);
		}
		
		/**
		 * Starts from the current moment, overwrites the date fields and zeroes the clock fields,
		 * giving midnight at the start of that day in the default time zone.
		 */
		public GregorianCalendar getCal() {
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal;
		}
		
		public int getDay() {
			return day;
		}
		
		public int getMonth() {
			return month;
		}
		
		public int getYear() {
			return year;
		}
		
		public void set(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.picked = true;
		}

		public boolean isToday() {
			GregorianCalendar todayCal = new GregorianCalendar();
			GregorianCalendar thisCal = getCal();
			
			return
					todayCal.get(Calendar.YEAR) == thisCal.get(Calendar.YEAR)
					&& todayCal.get(Calendar.MONTH) == thisCal.get(Calendar.MONTH)
					&& todayCal.get(Calendar.DAY_OF_MONTH) == thisCal.get(Calendar.DAY_OF_MONTH);
		}
		
		@Override
		public String toString() {
			return year + " " + month + " " + day;
		}
	}
	
	public interface GoalsListener {
		public void onGoalAdded(Goal goal);
		public void onGoalChanged(Goal goal);
		public void onGoalDeleted(Goal goal);
	}
	
	public static final void dumpGoals(Database db) {
		List<Goal> goals = getGoals(db);
		
		for (Goal goal : goals) {
			Log.d(TAG, goal.toString());
		}
	}

	public static Goal getGoal(Database db, long id) {
		final Goal[] result = new Goal[1];
		
		db.query(TABLE, KEY_ID, id, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				result[0] = loadFromCursor(cursor);
			}
		});
		
		if (result[0] == null) {
			Log.d(TAG, "didn't find goal " + id);
		}
		
		return result[0];
	}

	public static List<Goal> getGoals(Database db) {
		final List<Goal> goals = new ArrayList<Goal>();
		
		db.query(TABLE, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				goals.add(loadFromCursor(cursor));
			}
		});
		
		// compareTo treats all goals as equal and Collections.sort is stable, so the list keeps
		// the order the query returned.
		Collections.sort(goals);
		
		return goals;
	}

	public static String getTableCreateSQL() {
		return "create table "
				+ TABLE
				+ " ("
				+ KEY_ID + " integer primary key autoincrement, "
				+ KEY_CREATED + " integer, "
				+ KEY_UPDATED + " integer, "
				+ "title text,"
				+ Dateable.KEY_DATE_YEAR + " integer,"
				+ Dateable.KEY_DATE_MONTH + " integer,"
				+ Dateable.KEY_DATE_DAY + " integer,"
				+ Repeatable.KEY_REPEATS + " integer"
				+ ")";
	}
	public static String getTableDropSQL() {
		return "drop table " + TABLE;
	}
	private static GoalsListener listener;
	
	public static void setListener(GoalsListener listener) {
		Goal.listener = listener;
	}

	private static final Goal loadFromCursor(Cursor cursor) {
		Goal goal = new Goal();
		BasePersistable.loadFromCursor(cursor, goal);
		goal.bydate = Date.loadFromCursor(cursor);
		// Date.loadFromCursor leaves picked false, so it is set here to mark the loaded date as
		// chosen.
		goal.getDate().picked = true;
		goal.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
		goal.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		goal.repeats = cursor.getInt(cursor.getColumnIndex(Repeatable.KEY_REPEATS));
		return goal;
	}

	private int repeats;
	private Date bydate = new Date();

	
	@Override
	public int compareTo(Goal another) {
		return 0;
	}
	
	@Override
	public void delete(Database db) {
		super.delete(db);
		
		if (listener != null) {
			listener.onGoalDeleted(this);
		}
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		bydate.addContentValues(values);
		values.put("title", getTitle());
		values.put(Repeatable.KEY_REPEATS, repeats);
		return values;
	}

	@Override
	public Date getDate() {
		return bydate;
	}

	@Override
	public int getRepeats() {
		return repeats;
	}

	@Override
	public String getTable() {
		return Goal.TABLE;
	}

	@Override
	public void persist(Database db) {
		// The listener hears before the write and gets changed or added depending on whether the
		// id is still the -1 default.
		if (listener != null) {
			if (getId() != -1) {
				listener.onGoalChanged(this);
			} else {
				listener.onGoalAdded(this);
			}
		}
		super.persist(db);
	}

	@Override
	public void setDate(Date date) {
		this.bydate = date;
	}

	@Override
	public void setRepeats(int repeats) {
		this.repeats = repeats;
	}
	
	/**
	 * True if the moment halfway between now and the goal date falls on today's date.
	 */
	public boolean isMidpointToday() {
		long now = System.currentTimeMillis();
		long bytime = bydate.getCal().getTimeInMillis();
		
		// A goal date whose midnight has already passed, today's included, gives false.
		if (bytime < now) {
			return false;
		}

		// Example: at 10:00, a goal two days ahead is 38 hours away, so half is 19 hours and the
		// midpoint lands at 05:00 tomorrow, giving false; a goal tomorrow is 14 hours away, so the
		// midpoint is 17:00 today, giving true.
		long millistillmidway = (bytime - now)/2;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(now);
		GregorianCalendar midway = new GregorianCalendar();
		midway.setTimeInMillis(now + millistillmidway);

		return midway.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& midway.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& midway.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH);

	}
	
	public boolean isToday() {
		return bydate.isToday();
	}
	
	public void reschedule(Database db) {
		// Repeat code 0 leaves the date alone, 1 adds a day, 2 a week, 3 a month and 4 a year; any
		// other code throws IllegalArgumentException.
		if (repeats == 0) {
			return;
		}
		GregorianCalendar cal = bydate.getCal();
		switch (repeats) {
			case 1: cal.add(Calendar.DAY_OF_YEAR, 1); break;
			case 2: cal.add(Calendar.WEEK_OF_YEAR, 1); break;
			// Calendar clamps month ends, so 31 January plus one month gives the last day of
			// February, and the stored day then stays at that smaller value for later months.
			case 3: cal.add(Calendar.MONTH, 1); break;
			case 4: cal.add(Calendar.YEAR, 1); break;
			default: throw new IllegalArgumentException();
		}
		
		// set also marks picked, and persist then saves the new date, with the listener hearing
		// onGoalChanged for a goal that already has an id.
		bydate.set(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)
		);
		Log.d(TAG, "new date is:" + bydate.toString());

		persist(db);
	}

	private static final String TABLE = "goals";
	private static final String TAG = Alarm.class.getCanonicalName();
}
