/*
 * List row for a CheckIn that uses the timed base row unchanged, so the title, schedule and time
 * all come from the base classes.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;

import co.bellario.model.CheckIn;

public class CheckInListItemView extends BaseTimedListItemView<CheckIn> {

	public CheckInListItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckInListItemView(final Context context) {
		super(context);
	}

	/**
	 * Adds nothing to the base behaviour.
	 */
	@Override
	public void set(final CheckIn item, final boolean twentyFourHour) {
		super.set(item, twentyFourHour);
	}

}
