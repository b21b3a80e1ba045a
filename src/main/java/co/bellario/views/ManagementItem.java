/*
 * Builds a clickable row from an inflated layout that holds an icon and a title, set up from XML
 * attributes, and the other management items extend it. Subclasses write their current value into
 * the protected title view. The XML title is only a hint, which shows while that text is empty.
 */
package co.bellario.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bellario.R;

public class ManagementItem extends LinearLayout {

    protected TextView title;

    public ManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ManagementItem(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        // Subclass constructors run after this one and find their views in whichever layout is
        // inflated here, so the switch variant's layout must be chosen before inflation.
        int layoutId = this instanceof SwitchManagementItem ? R.layout.switchmanagementitem
                : R.layout.managementitem;

        inflate(
                context,
                layoutId,
                this);

        ImageView icon = (ImageView) findViewById(R.id.managementitem_icon);
        title = (TextView) findViewById(R.id.managementitem_title);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.ManagementItem, 0, 0);

            // Attributes are read by position in the ManagementItem styleable: entry 0 is the
            // title and entry 1 is the icon.
            String titleText = typedArray.getString(0);
            title.setHint(titleText);

            Drawable iconDrawable = typedArray.getDrawable(1);
            icon.setImageDrawable(iconDrawable);

            typedArray.recycle();
        }
    }

    public void setText(String text) {
        title.setText(text);
    }
}
