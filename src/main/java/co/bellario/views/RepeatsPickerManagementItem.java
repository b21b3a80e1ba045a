/*
 * Shows a repeat count as the matching label from the repeats string array and edits it through a
 * spinner dialog. The stored count is used directly as the array position, with no offset.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;

import co.bellario.R;
import co.bellario.dialogs.SpinnerInputDialog;
import co.bellario.model.Repeatable;

public class RepeatsPickerManagementItem extends
        BaseIntPickerManagementItem<Repeatable> {

    private Repeatable repeatable;

    public RepeatsPickerManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatsPickerManagementItem(Context context) {
        super(context);
    }

    @Override
    protected void showDialog() {

        // The current count preselects the spinner entry. The listener receives the chosen label
        // and its position, stores the position and shows the label.
        SpinnerInputDialog dialog = new SpinnerInputDialog(getContext(),
                R.array.repeats, repeatable.getRepeats(),
                new SpinnerInputDialog.Listener() {

                    @Override
                    public void onSnoozeTimeSet(SpinnerInputDialog dialog,
                            String repeatsString, int repeats) {

                        repeatable.setRepeats(repeats);
                        RepeatsPickerManagementItem.this.minutes
                                .setText(repeatsString);
                    }
                });

        dialog.setTitle("Repeats");
        dialog.show();
    }

    @Override
    public void set(Repeatable item) {
        this.repeatable = item;
        // getRepeats must be a valid index into the repeats array, or this lookup throws.
        minutes.setText(getContext().getResources().getStringArray(
                R.array.repeats)[item.getRepeats()]);
    }

}
