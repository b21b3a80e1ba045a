/*
 * Common base for the app's fragments: it turns on their options menu, reaches the database and
 * preferences through the host activity, and opens PreferencesActivity from the prefs item. The
 * host must be a BaseActivity, because getBaseActivity casts to that type and both accessors go
 * through the cast.
 */
package co.bellario.fragments;

import android.content.Intent;
import android.os.Bundle;

import co.bellario.BaseActivity;
import co.bellario.Database;
import co.bellario.PreferencesActivity;
import co.bellario.PrefsWrapper;
import co.bellario.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class BaseFragment extends SherlockFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}
	
	public Database getDatabase() {
		return getBaseActivity().getDatabase();
	}
	
	public PrefsWrapper getPrefs() {
		return getBaseActivity().getPrefs();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Every subclass gets the shared list_options menu from here.
		inflater.inflate(R.menu.list_options, menu);

		// Hide the testing alarm menu option.
		menu.removeItem(R.id.options_testingalarm);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.options_prefs:
			Intent i = new Intent(getActivity(), PreferencesActivity.class);
			startActivity(i);
			result = true;
			break;
		default:
			// Other ids fall through to SherlockFragment, so subclasses that call super for
			// unknown items end up here.
			result = super.onOptionsItemSelected(item);
		}
		
		return result; 	
	}
}
