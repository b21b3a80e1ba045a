/*
 * Platform time picker dialog that sets a time icon after the platform setup, whichever
 * constructor is used; all other behaviour is the platform's.
 */
package co.bellario.dialogs;

import android.content.Context;

import co.bellario.R;

/**
 * Time picker dialog with a custom icon
 * 
 */
public class TimePickerDialog extends android.app.TimePickerDialog {
	

	public TimePickerDialog(Context context, int theme,
			OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
		init();
	}

	public TimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		init();
	}

	/**
	 * Both constructors call this, so each gets the same icon.
	 */
	private final void init() {
		this.setIcon(R.drawable.ic_time);
	}
}
