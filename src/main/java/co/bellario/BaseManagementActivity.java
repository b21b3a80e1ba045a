package co.bellario;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of all of the management activities (e.g. ManageAlarmActivity, etc.)
 * 
 */
public abstract class BaseManagementActivity extends BaseActivity
{
	public static final String EXTRA_ITEM = "itemid";

	/**
	 * True when the intent carries an item id, meaning an existing item is edited rather than a
	 * new one created.
	 */
	protected boolean updating = false;

	/**
	 * Return true only when saving worked. The activity finishes only then, so false keeps the
	 * user's input on screen.
	 */
	protected abstract boolean onSave();

	protected abstract String getSubTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// check if we're updating
		if (getIntent().hasExtra(EXTRA_ITEM))
			updating = true;

		// set the subtitle
		getSupportActionBar().setSubtitle(getSubTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// use (shared) hierarchical menu
		getSupportMenuInflater().inflate(R.menu.manage_options, menu);
		// The shared menu includes the record item, and every activity except ManageAlarmActivity
		// removes it.
		if (!(this instanceof ManageAlarmActivity)) // record option only for alarms
			menu.removeItem(R.id.createalarm_record);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle the save option
		switch (item.getItemId())
		{
		case R.id.createalarm_save:
			if (onSave()) // handle on subclass
				finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
