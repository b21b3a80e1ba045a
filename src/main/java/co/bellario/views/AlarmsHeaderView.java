/*
 * Section header bar with its own background. It inflates the alarmsheader layout into itself and,
 * when built from XML, sets the header text from the first attribute of the Header styleable.
 */
package co.bellario.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bellario.R;

public class AlarmsHeaderView extends LinearLayout {

    public AlarmsHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AlarmsHeaderView(final Context context) {
        super(context);
        init(context, null);
    }

    private final void init(final Context context, final AttributeSet attrs) {
        this.setBackgroundResource(R.drawable.alarmsheaderbg);
        setPadding(0, 0, 0, 0);
        inflate(context, R.layout.alarmsheader, this);
        final TextView title = (TextView) findViewById(R.id.header_title);
        // Without attributes (the code-only constructor), the title keeps whatever text the layout
        // gives it.
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.Header, 0, 0);
            final String titleText = a.getString(0);
            title.setText(titleText);
            // The TypedArray is recycled once the title has been read.
            a.recycle();
        }
    }
}
