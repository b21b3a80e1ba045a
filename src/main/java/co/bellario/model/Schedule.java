/*
 * Holds a weekly alarm schedule as seven day flags and works out the next moment it fires for a
 * given Time. setSchedule and loadFromCursor write the flags and clear the cached next date.
 * nextDay walks forward from now one day at a time and caches its answer under the object's lock.
 * addContentValues and loadFromCursor map the flags to and from the seven day columns through
 * Database's boolean-int conversion, so both must use the same column names.
 */
package co.bellario.model;

import android.content.ContentValues;
import android.database.Cursor;

import co.bellario.Database;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so same-package code can write these flags directly; such writes bypass
     * setSchedule and do not clear cachedNextDate.
     */
    boolean sunday;
    boolean monday;
    boolean tuesday;
    boolean wednesday;
    boolean thursday;
    boolean friday;
    boolean saturday;

    /**
     * Guarded by this. setSchedule clears it, and nextDay recomputes it once it has passed. Until
     * then nextDay returns the same value on later calls, whatever Time they pass.
     */
    private Date cachedNextDate = null;

    public void setSchedule(boolean sunday, boolean mondary, boolean tuesday,
                            boolean wednesday, boolean thursday, boolean friday, boolean saturday) {
        // The flags are written and the cache is reset under the same lock nextDay uses, so
        // nextDay never computes from a half-updated set of days.
        synchronized (this) {
            this.sunday = sunday;
            this.monday = mondary;
            this.tuesday = tuesday;
            this.wednesday = wednesday;
            this.thursday = thursday;
            this.friday = friday;
            this.saturday = saturday;
            cachedNextDate = null;
        }
    }

    @Override
    public String toString() {
        return "sunday; " + this.sunday + " monday; " + this.monday
                + " tuesday; " + this.tuesday + " wednesday; "
                + this.wednesday + " thursday; " + this.thursday + " friday; "
                + this.friday + " saturday; " + this.saturday;
    }

    /**
     * Each selected day adds its code and a space in Sunday-to-Saturday order. For example, Monday
     * and Friday give "M F " with a trailing space, and no days give an empty string.
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        if (sunday) {
            sb.append("SU ");
        }
        if (monday) {
            sb.append("M ");
        }
        if (tuesday) {
            sb.append("TU ");
        }
        if (wednesday) {
            sb.append("W ");
        }
        if (thursday) {
            sb.append("TH ");
        }
        if (friday) {
            sb.append("F ");
        }
        if (saturday) {
            sb.append("SA ");
        }
        return sb.toString();
    }

    public boolean getSunday() {
        return this.sunday;
    }

    public boolean getMonday() {
        return this.monday;
    }

    public boolean getTuesday() {
        return this.tuesday;
    }

    public boolean getWednesday() {
        return this.wednesday;
    }

    public boolean getThursday() {
        return this.thursday;
    }

    public boolean getFriday() {
        return this.friday;
    }

    public boolean getSaturday() {
        return this.saturday;
    }

    /**
     * True when cal falls on the given weekday and that day is selected. On the first pass (index
     * 0, today) the current time must also be strictly before the alarm time, so today counts only
     * if the alarm is still ahead. For example, now 07:00 with an alarm at 07:00 fails because the
     * minutes are equal, which pushes the alarm to a later day. Later passes accept the day at any
     * time.
     */
    private final boolean check(int index, GregorianCalendar cal, int day,
                                boolean selected, Time time) {
        int calDay = cal.get(Calendar.DAY_OF_WEEK);
        return (calDay == day
                && selected && (index != 0 || cal.get(Calendar.HOUR_OF_DAY) < time.getHours() || (cal
                .get(Calendar.HOUR_OF_DAY) == time.getHours() && cal
                .get(Calendar.MINUTE) < time.getMinutes())));
    }

    public Date nextDay(Time time) {
        synchronized (this) {
            // Recomputes only when nothing is cached or the cached moment has already been
            // reached.
            if (cachedNextDate == null || cachedNextDate.getTime() <= System.currentTimeMillis()) {
                GregorianCalendar cal = new GregorianCalendar();
                // Seconds and milliseconds are cleared so the result lands exactly on the alarm
                // minute once the hour and minute are set below.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Index 0 is today and indexes 1 to 7 are the following days, so a schedule with
                // only today's weekday can still land on the same weekday next week. For example,
                // at Monday 10:30 with only Monday selected and an alarm at 07:00, index 0 fails
                // and index 7 matches. With no day selected nothing matches, so the loop adds a
                // day eight times and the result is eight days from now at the given time.
                for (int x = 0; x < 8; x++) {
                    if (check(x, cal, Calendar.SUNDAY, this.sunday, time)
                            || check(x, cal, Calendar.MONDAY, this.monday,
                            time)
                            || check(x, cal, Calendar.TUESDAY, this.tuesday,
                            time)
                            || check(x, cal, Calendar.WEDNESDAY,
                            this.wednesday, time)
                            || check(x, cal, Calendar.THURSDAY, this.thursday,
                            time)
                            || check(x, cal, Calendar.FRIDAY, this.friday, time)
                            || check(x, cal, Calendar.SATURDAY, this.saturday,
                            time)) {
                        break;
                    } else {
                        cal.add(Calendar.DATE, 1);
                    }
                }
                // The loop only advanced the date; the hour and minute of the given Time are
                // applied to whichever day was chosen.
                cal.set(Calendar.HOUR_OF_DAY, time.getHours());
                cal.set(Calendar.MINUTE, time.getMinutes());
                cachedNextDate = cal.getTime();
            }
            return cachedNextDate;
        }
    }

    /**
     * True when no day flag is set, which is the case where nextDay finds no matching day.
     */
    public boolean isEmpty() {
        return !(this.sunday || this.monday || this.tuesday || this.wednesday
                || this.thursday || this.friday || this.saturday);
    }

    public void addContentValues(ContentValues values) {
        // These column names must match the ones loadFromCursor reads back.
        values.put("sunday", Database
                .booleanToInt(sunday));
        values.put("monday", Database
                .booleanToInt(monday));
        values.put("tuesday", Database
                .booleanToInt(tuesday));
        values.put("wednesday", Database
                .booleanToInt(wednesday));
        values.put("thursday", Database
                .booleanToInt(thursday));
        values
                .put("friday", Database
                        .booleanToInt(friday));
        values.put("saturday", Database
                .booleanToInt(saturday));
    }

    public static void loadFromCursor(Cursor cursor, Schedule schedule) {
        // Goes through setSchedule so the loaded flags also clear the cached next date.
        schedule.setSchedule(Database.intToBoolean(cursor.getInt(cursor
                        .getColumnIndex("sunday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("monday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("tuesday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("wednesday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("thursday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("friday"))), Database
                        .intToBoolean(cursor.getInt(cursor
                                .getColumnIndex("saturday"))));
    }

}
