/*
 * Maps an alarm (a time of day, a weekday schedule, a title, a sound and a snooze value) to rows
 * of the "alarms" table and back. getContentValues flattens the object, with Time and Schedule
 * adding their own columns, and loadFromCursor rebuilds it column by column from a query row. The
 * static getters run Database.query with a callback per row, while persist and delete write
 * through the Database and then notify one static AlarmsListener shared by every alarm. Alarms
 * sort by the next moment their schedule yields for their time.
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

public class Alarm extends BaseListPersistable<Alarm> implements Schedulable, Timable, Snoozable, Serializable, Comparable<Alarm> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so one listener serves all alarms; setAlarmsListener replaces the previous one and
	 * null turns notifications off.
	 */
	private static AlarmsListener alarmsListener;
	
	/**
	 * Column names here must match those written by getContentValues and read by loadFromCursor,
	 * including the ones Time and Schedule read from the same cursor.
	 */
	public static String getTableCreateSQL() {
		return "create table "
				+ TABLE
				+ " ("
				+ KEY_ID + " integer primary key autoincrement, "
				+ KEY_CREATED + " integer, "
				+ KEY_UPDATED + " integer, "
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
				+ KEY_SOUND + " text,"
				+ KEY_SOUNDTYPE + " integer,"
				+ KEY_SNOOZETIME + " integer"
				+ ")";
	}
	
	/**
	 * There is no "if exists" clause, so SQLite reports an error when the table is absent.
	 */
	public static String getTableDropSQL() {
		return "drop table " + TABLE;
	}
	
	public static Alarm getAlarm(Database db, long id) {
		// A one-slot array lets the anonymous callback hand its row out, since it can't assign a
		// local; if several rows matched, the last would win, and with none the method returns
		// null.
		final Alarm[] result = new Alarm[1];
		
		db.query(TABLE, KEY_ID, id, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				result[0] = loadFromCursor(cursor);
			}
		});
		
		if (result[0] == null) {
			Log.d(TAG, "didn't find alarm " + id);
		}
		
		return result[0];
	}
	
	public static List<Alarm> getAlarms(Database db) {
		final List<Alarm> alarms = new ArrayList<Alarm>();
		
		db.query(TABLE, new Database.QueryCallback() {
			@Override
			public void onResult(Cursor cursor) {
				Alarm alarm = loadFromCursor(cursor);
				alarms.add(alarm);
			}
		});
		
		// Orders by compareTo, so the list runs by each alarm's next scheduled occurrence.
		Collections.sort(alarms);
		
		return alarms;
	}
	
	public static void dumpAlarms(Database db) {
		List<Alarm> alarms = getAlarms(db);
		
		for (Alarm alarm : alarms) {
			Log.d(TAG, alarm.toString());
		}
	}
	
	@Override
	public ContentValues getContentValues() {
		// Only created and updated come from the base; the id is not put into the values here.
		ContentValues values = super.getContentValues();
		
		time.addContentValues(values);
		schedule.addContentValues(values);

		values.put("title", getTitle());
		values.put(KEY_SOUND, sound);
		// The enum's typeId is stored, not its ordinal or name; getForId maps it back when
		// loading.
		values.put(KEY_SOUNDTYPE, soundType.typeId);
		values.put(KEY_SNOOZETIME, snoozeTime);
		
		return values;
	}
	
	private static Alarm loadFromCursor(Cursor cursor) {
		Alarm alarm = new Alarm();
		
		BasePersistable.loadFromCursor(cursor, alarm);
		
		alarm.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
		alarm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		alarm.sound = cursor.getString(cursor.getColumnIndex(KEY_SOUND));
		// getForId throws IllegalArgumentException for an id no constant carries, so a row with
		// such a soundtype makes this load fail.
		alarm.soundType = SoundType.getForId(cursor.getInt(cursor.getColumnIndex(KEY_SOUNDTYPE)));
		alarm.snoozeTime = cursor.getInt(cursor.getColumnIndex(KEY_SNOOZETIME));
		
		// time and schedule are final fields, so these loaders fill the existing instances in
		// place rather than replacing them.
		Schedule.loadFromCursor(cursor, alarm.schedule);
		Time.loadFromCursor(cursor, alarm.time);
		
		return alarm;
	}
	
	private final Time time = new Time();
	private final Schedule schedule = new Schedule();
	private SoundType soundType = SoundType.NONE;
	private String sound;
	private int snoozeTime = 5;
	
	@Override
	public String getTable() {
		return Alarm.TABLE;
	}
	
	@Override
	public Time getTime() {
		return time;
	}

	@Override
	public Schedule getSchedule() {
		return schedule;
	}

	@Override
	public String toString() {
		return super.toString() + " title;" + getTitle() + " schedule; {" + schedule.toString() + "} time; {" + time.toString() + "}";
	}

	@Override
	public void delete(Database db) {
		super.delete(db);
		
		if (alarmsListener != null) {
			alarmsListener.onAlarmDeleted(this);
		}
	}
	
	@Override
	public int compareTo(Alarm another) {
		// Each call recomputes nextDay for both alarms, so a sort repeats that work on every
		// comparison.
		return schedule.nextDay(time).compareTo(another.schedule.nextDay(another.time));
	}

	public long getNextTime() {
		return schedule.nextDay(time).getTime();
	}
	
	public static void setAlarmsListener(AlarmsListener listener) {
		alarmsListener = listener;
	}
	
	/**
	 * Writes first and then reports through onAlarmAdded, so the listener sees the alarm after
	 * Database.persist returns.
	 */
	@Override
	public void persist(Database db) {
		db.persist(this);
		
		if (alarmsListener != null) {
			alarmsListener.onAlarmAdded(this);
		}
	}
	
	public interface AlarmsListener {
		public void onAlarmAdded(Alarm alarm);
		public void onAlarmChanged(Alarm alarm);
		public void onAlarmDeleted(Alarm alarm);
	}

	private static final String TABLE = "alarms";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_SOUNDTYPE = "soundtype";
	private static final String KEY_SNOOZETIME = "snoozetime";
	private static final String TAG = Alarm.class.getCanonicalName();

	@Override
	public int getSnoozeTime() {
		return snoozeTime;
	}
	
	@Override
	public void setSnoozeTime(int snoozeTime) {
		this.snoozeTime = snoozeTime;
	}

	public void setSound(SoundType soundType, String sound) {
		this.soundType = soundType;
		this.sound = sound;
	}

	public String getSound() {
		return sound;
	}

	public SoundType getSoundType() {
		return soundType;
	}

	@Override
	public boolean startsAtZero() {
		return false;
	}

	public static enum SoundType {
		NONE(0),
		ALARM(1),
		MUSIC(2),
		RECORDED(3);

		public final int typeId;

		SoundType(int typeId) {
			this.typeId = typeId;
		}

		/**
		 * Scans every constant for a matching typeId, so 2 gives MUSIC; an unknown id ends in the
		 * exception rather than a null result.
		 */
		public static final SoundType getForId(int typeId) {
			SoundType type = null;
			for (SoundType t : values()) {
				if (t.typeId == typeId) {
					type = t;
				}
			}
			if (type == null) {
				throw new IllegalArgumentException("Bad type id");
			}
			return type;
		}
	}

}
