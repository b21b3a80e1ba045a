/*
 * Stores an hour and minute of the day, validated to 0-23 and 0-59, and copies them to and from
 * the hours and minutes columns. picked marks a Time read from the database by loadFromCursor. The
 * no-argument constructor starts from the current local time and leaves picked false.
 */
package co.bellario.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Time implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set to true only by loadFromCursor here.
     */
    public boolean picked = false;

    int hours;
    int minutes;


    public Time() {
        GregorianCalendar cal = new GregorianCalendar();
        setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }



    public void setTime(int hours, int minutes) {
        // Rejects out-of-range values with IllegalArgumentException before either field changes,
        // so a failed call leaves the old time intact.
        if (hours < 0 || hours > 23) {
            throw new IllegalArgumentException("hours == " + hours);
        } else if (minutes < 0 || minutes > 59) {
            throw new IllegalArgumentException("minutes == " + minutes);
        }
        this.hours = hours;
        this.minutes = minutes;

    }

    @Override
    public String toString() {
        return "hours; " + this.hours + " minutes; " + this.minutes;
    }



    public int getHours() {
        return this.hours;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public void addContentValues(ContentValues values) {
        values.put("hours", this.hours);
        values.put("minutes", this.minutes);
    }


    public static void loadFromCursor(Cursor cursor, Time time) {
        // A stored value outside the valid range makes setTime throw, and picked then stays
        // unchanged.
        time.setTime(cursor.getInt(cursor
                .getColumnIndex("hours")), cursor.getInt(cursor
                .getColumnIndex("minutes")));
        time.picked = true;
    }

}
