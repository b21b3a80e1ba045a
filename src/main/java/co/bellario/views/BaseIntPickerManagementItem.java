/*
 * Base row for editing a value through a dialog. It inflates the buffer layout, takes its title
 * from the ManagementItem styleable, and opens the subclass's dialog on any tap of the row.
 * Subclasses implement showDialog to show the picker and set to fill the minutes text from an
 * item.
 */
package co.bellario.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bellario.R;

public abstract class BaseIntPickerManagementItem<T> extends LinearLayout {

    protected TextView minutes;

    public BaseIntPickerManagementItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseIntPickerManagementItem(final Context context) {
        super(context);
        init(context, null);
    }

    private final void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.buffer, this);
        final TextView title = (TextView) findViewById(R.id.minutespicker_title);
        this.minutes = (TextView) findViewById(R.id.minutespicker_minutes);

        // Uses super's setter because this class's own setOnClickListener override throws.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialog();
            }
        });

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ManagementItem, 0, 0);
            final String titleText = a.getString(0);
            title.setText(titleText);
            a.recycle();
        }
    }

    /**
     * Refuses outside listeners so a tap always opens showDialog instead of being replaced.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        throw new UnsupportedOperationException();
    }

    protected abstract void showDialog();

    public abstract void set(T item);

}
