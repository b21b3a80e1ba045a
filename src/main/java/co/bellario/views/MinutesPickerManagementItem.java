/*
 * Shows a snooze length in minutes and edits it through a spinner dialog whose entries are
 * five-minute steps. The spinner position and the stored minutes are converted both ways, with a
 * one-step offset when the item does not start at zero.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;

import co.bellario.R;
import co.bellario.dialogs.SpinnerInputDialog;
import co.bellario.model.Snoozable;

public class MinutesPickerManagementItem extends BaseIntPickerManagementItem<Snoozable> {

    private Snoozable snoozable;

    public MinutesPickerManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinutesPickerManagementItem(Context context) {
        super(context);
    }

    @Override
    public void set(Snoozable snoozable) {
        this.snoozable = snoozable;
        minutes.setText(snoozable.getSnoozeTime() + " min");
    }

    @Override
    protected void showDialog() {

        // Maps minutes to a spinner position. When it starts at zero, 15 gives 15/5 = 3; otherwise
        // the first entry is 5 minutes, so 15 gives 15/5 - 1 = 2. set must run first because this
        // reads snoozable.
        int current = 0;
        if (snoozable.startsAtZero()) {
            if (snoozable.getSnoozeTime() == 0) {
                current = 0;
            } else {
                current = (snoozable.getSnoozeTime() / 5);
            }
        } else {
            current = (snoozable.getSnoozeTime() / 5) - 1;
        }

        SpinnerInputDialog dialog = new SpinnerInputDialog(getContext(),
                snoozable.startsAtZero() ? R.array.snoozetimes_zero : R.array.snoozetimes, current,
                new SpinnerInputDialog.Listener() {
                    @Override
                    public void onSnoozeTimeSet(SpinnerInputDialog dialog, String minutesString,
                            int minutes) {

                        // This reverses the mapping above, so position 2 with no zero entry yields
                        // (2+1)*5 = 15.
                        snoozable.setSnoozeTime(snoozable.startsAtZero() ? minutes * 5
                                : (minutes + 1) * 5);
                        // Qualified because the listener parameter named minutes hides the
                        // inherited view.
                        MinutesPickerManagementItem.this.minutes.setText(snoozable.getSnoozeTime()
                                + " min");
                    }
                });
        dialog.setTitle("Snooze time");
        dialog.show();
    }

}
