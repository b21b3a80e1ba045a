/*
 * Presents one checkable control behind a single type, using a Switch on newer platform versions
 * and a CheckBox otherwise. Checkable calls go to the chosen control, and its check changes are
 * forwarded to one listener that may be set at any time.
 */
package co.bellario.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

public class YesNo extends FrameLayout implements Checkable {

    private Checkable yesno;

    /**
     * Read when a change happens, not when the control is built, so it can be set after
     * construction; while null, changes are dropped.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public YesNo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YesNo(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("NewApi")
    private final void init(Context context) {

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (listener != null) {
                    // The buttonView argument is passed as null, so listeners must rely only on
                    // isChecked.
                    listener.onCheckedChanged(null, isChecked);
                }
            }
        };

        // Above ICE_CREAM_SANDWICH means API level 15 and up. The NewApi lint is suppressed
        // because Switch is only created behind this check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Switch swtch = new Switch(context);
            swtch.setOnCheckedChangeListener(checkListener);
            addView(swtch);
            yesno = swtch;
        } else {
            CheckBox check = new CheckBox(context);
            check.setOnCheckedChangeListener(checkListener);
            addView(check);
            yesno = check;
        }

    }

    @Override
    public boolean isChecked() {
        return yesno.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        yesno.setChecked(checked);
    }

    @Override
    public void toggle() {
        yesno.toggle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

}
