/*
 * Management row that shows and edits the date of a Dateable. Tapping the row opens a date picker
 * preset to today. The chosen date is written into the Dateable's date and shown in the title in
 * the device's long date format. setDateable must be called before the first tap, since the
 * picker's callback writes through the stored Dateable.
 */
package co.bellario.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import co.bellario.model.Dateable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateManagementItem extends ManagementItem {

    private DateFormat dateFormat;

    private Dateable dateable;

    public DateManagementItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DateManagementItem(final Context context) {
        super(context);
        init(context, null);
    }

    private final void init(final Context context, final AttributeSet attrs) {
        // Long date format taken from the device's settings, so the displayed text follows the
        // user's locale.
        this.dateFormat = android.text.format.DateFormat.getLongDateFormat(getContext());

        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker starts at today's date, not at the date already stored.
                final GregorianCalendar cal = new GregorianCalendar();

                new DatePickerDialog(DateManagementItem.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view,
                                          final int year, final int monthOfYear, final int dayOfMonth) {
                        // The picker reports monthOfYear zero-based, like Calendar.MONTH, and it
                        // is passed to set unchanged.
                        DateManagementItem.this.dateable.getDate().set(year, monthOfYear, dayOfMonth);
                        DateManagementItem.this.title.setText(DateManagementItem.this.dateFormat.format(DateManagementItem.this.dateable.getDate().getCal().getTime()));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Refuses outside listeners so a tap always opens the date picker.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        throw new UnsupportedOperationException();
    }

    public void setDateable(final Dateable datebable) {
        this.dateable = datebable;
        // If the date has not been picked yet, the title keeps its current text.
        if (datebable.getDate().picked) {
            this.title.setText(this.dateFormat.format(this.dateable.getDate().getCal().getTime()));
        }
    }

}
