/*
 * Base for list rows. It inflates a row layout, finds the title, date, time, weekday and AM/PM
 * labels, and fills the title and weekday colors from an item. Subclasses choose the layout
 * through getLayout and extend set to fill the other fields. setLast picks the background for the
 * last row, and each background change is followed by a padding reset that gives the last row a
 * deeper bottom.
 */
package co.bellario.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import co.bellario.R;
import co.bellario.model.BaseListPersistable;
import co.bellario.model.Schedulable;
import co.bellario.model.Schedule;

public abstract class BaseListItemView<T extends BaseListPersistable<?>> extends GridLayout {

    protected TextView date;
    protected TextView time;
    protected TextView title;
    protected TextView sun;
    protected TextView mon;
    protected TextView tue;
    protected TextView wed;
    protected TextView thur;
    protected TextView fri;
    protected TextView sat;
    protected TextView am;
    protected TextView pm;

    /**
     * Whether this row is the last one; fixPadding reads it to double the bottom padding.
     */
    private boolean last = false;

    public BaseListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseListItemView(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Called from the constructor through init, before any subclass fields are initialized, so an
     * override should return a constant, as GoalListItemView does.
     */
    protected int getLayout() {
        return R.layout.alarmlistitem;
    }

    private void init(final Context context, final AttributeSet attrs) {
        inflate(context, getLayout(), this);
        this.date = (TextView) findViewById(R.id.alarmlistitem_date);
        this.time = (TextView) findViewById(R.id.alarmlistitem_time);
        this.title = (TextView) findViewById(R.id.alarmlistitem_title);
        this.sun = (TextView) findViewById(R.id.alarmlistitem_sun);
        this.mon = (TextView) findViewById(R.id.alarmlistitem_mon);
        this.tue = (TextView) findViewById(R.id.alarmlistitem_tue);
        this.wed = (TextView) findViewById(R.id.alarmlistitem_wed);
        this.thur = (TextView) findViewById(R.id.alarmlistitem_thur);
        this.fri = (TextView) findViewById(R.id.alarmlistitem_fri);
        this.sat = (TextView) findViewById(R.id.alarmlistitem_sat);
        this.am = (TextView) findViewById(R.id.alarmlistitem_am);
        this.pm = (TextView) findViewById(R.id.alarmlistitem_pm);

    }

    /**
     * Each weekday label gets the enabled color if that day is in the schedule and the disabled
     * color otherwise.
     */
    protected final void setSchedule(final Schedule schedule) {
        int enabled = getResources().getColor(
                R.color.enabled);
        int disabled = getResources().getColor(R.color.disabled);
        this.sun.setTextColor(schedule.getSunday() ? enabled : disabled);
        this.mon.setTextColor(schedule.getMonday() ? enabled : disabled);
        this.tue.setTextColor(schedule.getTuesday() ? enabled : disabled);
        this.wed.setTextColor(schedule.getWednesday() ? enabled : disabled);
        this.thur.setTextColor(schedule.getThursday() ? enabled : disabled);
        this.fri.setTextColor(schedule.getFriday() ? enabled : disabled);
        this.sat.setTextColor(schedule.getSaturday() ? enabled : disabled);
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(final Drawable background) {
        // A background drawable can bring its own padding, so the fixed padding is reapplied after
        // each change.
        super.setBackgroundDrawable(background);
        fixPadding();
    }

    private void fixPadding() {
        // 15dp converted to pixels for the current display. At density 2.0 that is 30px on every
        // side, with 60px at the bottom of the last row.
        final float dp = 15;
        final float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
        setPadding((int) px, (int) px, (int) px,
                (last ? (int) (px * 2) : (int) px));
    }

    public final void setLast(final boolean last) {
        // Stored before the background changes so the padding applied with the new background
        // already uses the new value.
        this.last = last;
        if (last) {
            this.setBackgroundResource(R.drawable.bottomalarmbg);
        } else {
            this.setBackgroundResource(R.drawable.alarmbg);
        }
    }

    public void set(final T item, final boolean twentyFourHour) {
        this.title.setText(item.getTitle());
        // Only schedulable items update the weekday labels; for other items the labels keep their
        // earlier colors.
        if (item instanceof Schedulable) {
            final Schedule schedule = ((Schedulable) item)
                    .getSchedule();
            setSchedule(schedule);
        }
    }
}
