/*
 * Shows a dialog with one checkable view per weekday, each preset from a constructor argument, and
 * reports all seven final states to a Listener when Set is pressed. If Set is pressed with no day
 * checked, a toast is shown instead of calling the listener. Cancel reports nothing, and a null
 * listener leaves Set with only the empty-selection check.
 */
package co.bellario.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import co.bellario.R;
import co.bellario.views.YesNo;

/**
 * Dialog to pick days of the week.
 * 
 */
public class DayPickerDialog extends AlertDialog {
	/**
	 * Callback triggered when days are picked.
	 */
	public interface Listener {
		/**
		 * The arguments run from Sunday to Saturday, in the same order as the constructor
		 * defaults.
		 */
		public void onDaysPicked(DayPickerDialog dialog, boolean sunday,
				boolean monday, boolean tuesday, boolean wednesday,
				boolean thursday, boolean friday, boolean saturday);
	}

	public DayPickerDialog(Context context, boolean sundayDefault,
			boolean mondayDefault, boolean tuesdayDefault,
			boolean wednesdayDefault, boolean thursdayDefault,
			boolean fridayDefault, boolean saturdayDefault,
			final Listener listener) {
		super(context);
		this.setIcon(R.drawable.ic_schedule);
		this.setTitle("Pick days");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because setView attaches it to the dialog.
		View dialogView = inflater.inflate(R.layout.daypickerdialog, null);
		final YesNo sunday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_sunday);
		final YesNo monday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_monday);
		final YesNo tuesday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_tuesday);
		final YesNo wednesday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_wednesday);
		final YesNo thursday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_thursday);
		final YesNo friday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_friday);
		final YesNo saturday = (YesNo) dialogView
				.findViewById(R.id.daypickerdialog_saturday);
		// The checked states start from the caller's defaults, so a caller can show days chosen
		// earlier.
		sunday.setChecked(sundayDefault);
		monday.setChecked(mondayDefault);
		tuesday.setChecked(tuesdayDefault);
		wednesday.setChecked(wednesdayDefault);
		thursday.setChecked(thursdayDefault);
		friday.setChecked(fridayDefault);
		saturday.setChecked(saturdayDefault);

		this.setView(dialogView);
		this.setButton(AlertDialog.BUTTON_POSITIVE, "Set",
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The check reads every view at click time. With all seven unchecked the
						// toast appears; with only Monday checked, onDaysPicked(dialog, false,
						// true, false, false, false, false, false) is called.
						if (!sunday.isChecked() && !monday.isChecked()
								&& !tuesday.isChecked()
								&& !wednesday.isChecked()
								&& !thursday.isChecked()
								&& !friday.isChecked()
								&& !saturday.isChecked())
							Toast.makeText(getContext(),
									"At least one day must be selected",
									Toast.LENGTH_SHORT).show();
						else if (listener != null)
							listener.onDaysPicked(DayPickerDialog.this,
									sunday.isChecked(), monday.isChecked(),
									tuesday.isChecked(), wednesday.isChecked(),
									thursday.isChecked(), friday.isChecked(),
									saturday.isChecked());
					}
				});
		this.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new OnClickListener() {

					// Empty handler; the button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}
}
