/*
 * Adds the time and AM/PM display to the base list row for items that are Timable. Other items get
 * only what the base class sets.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;

import co.bellario.model.BaseListPersistable;
import co.bellario.model.Timable;
import co.bellario.model.Time;

public abstract class BaseTimedListItemView<S extends BaseListPersistable<?>> extends BaseListItemView<S> {

	public BaseTimedListItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseTimedListItemView(final Context context) {
		super(context);
	}

	@Override
	public void set(final S item, final boolean twentyFourHour) {
		super.set(item, twentyFourHour);
		if (item instanceof Timable) {
			final Time time = ((Timable) item).getTime();
			// In 24-hour mode both AM/PM labels are hidden; otherwise amPmUtil colors the label
			// for the item's half of the day.
			if (twentyFourHour) {
				this.am.setVisibility(INVISIBLE);
				this.pm.setVisibility(INVISIBLE);
			} else {
				AMPMUtil.amPmUtil(getContext(), time.getHours(), this.am, this.pm);
			}

            // Passed true because the row has its own AM/PM labels, so the text has no suffix; for
            // example, 13:05 in 12-hour mode reads "01:05 ".
            this.time.setText(AMPMUtil.timeString(twentyFourHour, true,
                    time.getHours(), time.getMinutes()));
        }
	}

}
