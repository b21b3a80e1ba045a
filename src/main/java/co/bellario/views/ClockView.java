/*
 * Live clock showing hours, minutes, a long date and AM/PM labels, refreshed from the current time
 * each time update is called. setFormat must be called first, since it creates the hour format
 * that update needs and sets whether the AM/PM labels are shown. Each update also toggles the
 * colon, so calling it at a fixed interval makes the colon blink.
 */
package co.bellario.views;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import co.bellario.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockView extends GridLayout {

	private TextView hours;
	private TextView minutes;
	private TextView date;
	private TextView am;
	private TextView pm;
	private TextView colon;

	/**
	 * Null until setFormat runs; update throws IllegalStateException while it is null.
	 */
	private DateFormat hourFormat;
	private DateFormat minuteFormat;
	private DateFormat dateFormat;

	private boolean twentyFourHour = false;

	public ClockView(final Context context) {
		super(context);
		init(context);
	}

	public ClockView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClockView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private final void init(final Context context) {
		inflate(context, R.layout.clock, this);
		this.hours = (TextView) findViewById(R.id.clock_hours);
		this.minutes = (TextView) findViewById(R.id.clock_minutes);
		this.colon = (TextView) findViewById(R.id.clock_colon);
		this.date = (TextView) findViewById(R.id.clock_date);
		this.am = (TextView) findViewById(R.id.clock_am);
		this.pm = (TextView) findViewById(R.id.clock_pm);

		this.minuteFormat = new SimpleDateFormat("mm", Locale.US);
		// Full weekday name, day of month, full month name and four-digit year, always in US
		// English whatever the device locale.
		this.dateFormat = new SimpleDateFormat("EEEEEEEEE, d MMMMMMMMM yyyy",
				Locale.US);
	}

	public final void update() {
		if (this.hourFormat == null) {
			throw new IllegalStateException();
		} else {
			final Date now = new Date();

            this.hours.setText(this.hourFormat.format(now));

            this.minutes.setText(this.minuteFormat.format(now));

            this.date.setText(this.dateFormat.format(now));

            if (!this.twentyFourHour) {
                // now.getHours() is the local hour 0-23, so the AM/PM highlight follows the real
                // time. In 24-hour mode the labels stay hidden and are not touched.
                AMPMUtil.amPmUtil(getContext(), now.getHours(), this.am, this.pm);
            }

            // blink the colon on every update
            if (this.colon.getVisibility() == VISIBLE) {
                this.colon.setVisibility(INVISIBLE);
            } else {
                this.colon.setVisibility(VISIBLE);
			}
		}
	}

	public final void setFormat(final boolean twentyFourHour) {
		this.twentyFourHour = twentyFourHour;
		setupTime();
	}

	private final void setupTime() {
		if (this.twentyFourHour) {
			// HH gives 00-23. hh gives 01-12, with the half of the day shown by the AM/PM labels
			// instead.
			this.hourFormat = new SimpleDateFormat("HH", Locale.US);
			this.am.setVisibility(INVISIBLE);
			this.pm.setVisibility(INVISIBLE);
		} else {
			this.hourFormat = new SimpleDateFormat("hh", Locale.US);
			this.am.setVisibility(VISIBLE);
			this.pm.setVisibility(VISIBLE);
		}
	}

}
