/*
 * List row for a Goal that uses the goallistitem layout. After the base class sets the title and
 * schedule, it shows the goal's date in the device's medium date format.
 */
package co.bellario.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import co.bellario.R;
import co.bellario.model.Goal;

public class GoalListItemView extends BaseListItemView<Goal> {

	public GoalListItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public GoalListItemView(final Context context) {
		super(context);
	}

	@Override
	public void set(final Goal item, final boolean twentyFourHour) {
		super.set(item, twentyFourHour);
		this.date.setText(DateFormat.getMediumDateFormat(getContext()).format(
				item.getDate().getCal().getTime()));
	}

	/**
	 * Read by the base constructor when it inflates the row, so it returns a constant.
	 */
	@Override
	protected int getLayout() {
		return R.layout.goallistitem;
	}

}
