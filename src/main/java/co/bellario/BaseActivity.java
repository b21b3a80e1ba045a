package co.bellario;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;

/**
 * Base of all our activities. Manages the global application object.
 * 
 */
public class BaseActivity extends SherlockFragmentActivity
{
	/**
	 * This cast holds only when BetterMeApplication is the app's application class.
	 */
	protected BetterMeApplication getBetterMeApplication()
	{
		return (BetterMeApplication) getApplication();
	}

	/**
	 * @return the application database
	 */
	public Database getDatabase()
	{
		return getBetterMeApplication().getDatabase();
	}

	/**
	 * @return a wrapper around application preferences
	 */
	public PrefsWrapper getPrefs()
	{
		return getBetterMeApplication().getPrefs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// for all sub-activities (i.e. not the main activity), set the ability
		// to navigate up
		super.onCreate(savedInstanceState);
		// MainActivity is the top level, so it gets no up arrow.
		if (!(this instanceof MainActivity))
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle up navigation
		if (!(this instanceof MainActivity) && item.getItemId() == android.R.id.home)
		{
			// Up navigation just finishes, going back to whichever activity launched this one.
			finish();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// pass the result on to the active Facebook session, if any
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// Facebook session results arrive through here, so every activity forwards them to the
		// active session.
		if (session != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
