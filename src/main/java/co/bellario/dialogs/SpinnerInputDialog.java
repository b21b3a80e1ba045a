/*
 * Shows a spinner filled from a string-array resource, with a given index preselected. On Set it
 * passes the chosen text and its position to a Listener; Cancel reports nothing.
 */
package co.bellario.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import co.bellario.R;

/**
 * Input dialog for snooze time.
 * 
 */
public class SpinnerInputDialog extends AlertDialog {
	/**
	 * Callback triggered when a value is set
	 */
	public interface Listener {
		public void onSnoozeTimeSet(SpinnerInputDialog dialog,
				String snoozeTimeString, int snoozeTimeIndex);
	}

	/**
	 * snoozeTimeIndex is a position in the array named by stringArrayId; for example, 2 selects
	 * its third entry.
	 */
	public SpinnerInputDialog(Context context, int stringArrayId,
			int snoozeTimeIndex, final Listener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.snoozetimedialog, null);
		final Spinner snoozeTimeSpinner = (Spinner) dialogView
				.findViewById(R.id.snoozetimedialog_snoozetime);

		// Separate layouts are used for the closed spinner and for the rows of its drop-down list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, context.getResources()
						.getStringArray(stringArrayId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		snoozeTimeSpinner.setAdapter(adapter);
		snoozeTimeSpinner.setSelection(snoozeTimeIndex);

		this.setView(dialogView);
		this.setButton(AlertDialog.BUTTON_POSITIVE, "Set",
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text and the position come from the same selection, so the callback
						// gets both, such as the third entry and 2.
						listener.onSnoozeTimeSet(SpinnerInputDialog.this,
								(String) snoozeTimeSpinner.getSelectedItem(),
								snoozeTimeSpinner.getSelectedItemPosition());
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
