/*
 * Binds an on/off switch to an Enableable. Toggling the YesNo widget writes its state into the
 * model, and binding copies the model's state onto the widget.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import co.bellario.R;
import co.bellario.model.Enableable;

public class SwitchManagementItem extends ManagementItem {

    private YesNo yesno;

    private Enableable enableable;

    public SwitchManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchManagementItem(Context context) {
        super(context);
        init(context, null);
    }

    private final void init(Context context, AttributeSet attrs) {
        // The switch view exists because ManagementItem inflated the switch layout for this class
        // before this runs.
        yesno = (YesNo) findViewById(R.id.managementitem_switch);
        yesno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                enableable.setEnabled(isChecked);
            }
        });
    }

    public void setEnableable(Enableable enableable) {
        // Assigned before setChecked, because a state change there fires the listener, which
        // writes to whichever enableable is current.
        this.enableable = enableable;
        yesno.setChecked(enableable.isEnabled());
    }
}
