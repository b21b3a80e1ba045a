/*
 * Shows which weekdays a schedule covers and edits them through a day picker dialog. A click
 * passes the seven current day flags, Sunday first, to the dialog. Picking days writes all seven
 * back into the Schedule and refreshes the title with its short form. The item owns its click
 * handling, so outside click listeners are refused.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.bellario.dialogs.DayPickerDialog;
import co.bellario.model.Schedulable;
import co.bellario.model.Schedule;

public class ScheduleManagementItem extends ManagementItem {

    private Schedulable schedulable;

    public ScheduleManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleManagementItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Goes through super because this class's own setOnClickListener throws. setScheduleable
        // must have been called before the first click, since the handler reads schedulable.
        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Schedule alarmSchedule = schedulable.getSchedule();

                DayPickerDialog dialog = new DayPickerDialog(
                        getContext(),
                        alarmSchedule.getSunday(),
                        alarmSchedule.getMonday(),
                        alarmSchedule.getTuesday(),
                        alarmSchedule.getWednesday(),
                        alarmSchedule.getThursday(),
                        alarmSchedule.getFriday(),
                        alarmSchedule.getSaturday(),
                        new DayPickerDialog.Listener() {

                            @Override
                            public void onDaysPicked(DayPickerDialog dialog,
                                    boolean sunday, boolean monday,
                                    boolean tuesday, boolean wednesday,
                                    boolean thursday, boolean friday,
                                    boolean saturday) {

                                schedulable.getSchedule().setSchedule(sunday,
                                        monday, tuesday, wednesday, thursday,
                                        friday, saturday);
                                title.setText(
                                        schedulable.getSchedule().toShortString());
                            }
                        });
                dialog.show();
            }
        });

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Refusing outside listeners keeps the dialog handler installed by init from being
        // replaced.
        throw new UnsupportedOperationException();
    }

    public void setScheduleable(Schedulable schedulable) {
        this.schedulable = schedulable;
        Schedule schedule = schedulable.getSchedule();
        // An empty schedule leaves the title unset, so the XML hint stays visible.
        if (!schedule.isEmpty()) {
            title.setText(schedule.toShortString());
        }
    }
}
