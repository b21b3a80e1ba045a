/*
 * Shows a time of day and edits it through a time picker dialog, in 12- or 24-hour style taken
 * from the application's preferences. A click opens the picker at the stored hours and minutes.
 * Setting a time writes it into the Timable's Time, refreshes the title and marks the time as
 * picked. Until a time is picked, binding leaves the title unset so the XML hint shows.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import co.bellario.BetterMeApplication;
import co.bellario.PrefsWrapper;
import co.bellario.dialogs.TimePickerDialog;
import co.bellario.model.Timable;
import co.bellario.model.Time;

public class TimeManagementItem extends ManagementItem {

    private static final String TAG = TimeManagementItem.class
            .getCanonicalName();

    private Timable timeable;

    public TimeManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeManagementItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Uses super because the override below throws. setTimable must be called before the first
        // click.
        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Time alarmTime = timeable.getTime();

                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        new android.app.TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker timePicker,
                                    int hours, int minutes) {
                                Log.d(TAG, "hourOfDay: " + hours + " minute: "
                                        + minutes);
                                timeable.getTime().setTime(hours, minutes);
                                title.setText(AMPMUtil.timeString(
                                        getPrefs().twentyFourHourFormat(),
                                        false, hours, minutes));
                                // alarmTime is the Time object read at click time. setTimable
                                // checks this picked flag to decide whether to show a time.
                                alarmTime.picked = true;

                            }
                        }, alarmTime.getHours(), alarmTime.getMinutes(),
                        getPrefs().twentyFourHourFormat());

                dialog.show();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Refusing outside listeners keeps the picker handler from being replaced.
        throw new UnsupportedOperationException();
    }

    public void setTimable(Timable timeable) {
        this.timeable = timeable;
        if (timeable.getTime().picked) {
            title.setText(AMPMUtil.timeString(getPrefs().twentyFourHourFormat(),
                    false, timeable.getTime().getHours(), timeable.getTime()
                            .getMinutes()));
        }
    }

    private final PrefsWrapper getPrefs() {
        // Requires the application object to be a BetterMeApplication, or the cast throws.
        BetterMeApplication application = (BetterMeApplication) getContext()
                .getApplicationContext();
        return application.getPrefs();
    }
}
