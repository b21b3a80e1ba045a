/*
 * Reads three boolean settings from the default SharedPreferences, one getter per key; each
 * returns false if its key was never stored.
 */
package co.bellario;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wrapper around SharedPreferences
 * 
 */
public class PrefsWrapper {
	private final SharedPreferences prefs;
	public PrefsWrapper(Context context) {
		// The getters read on each call, so later changes show without a new wrapper.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	public boolean twentyFourHourFormat() {
		return prefs.getBoolean("twentyfourhour", false);
	}
	public boolean postOnFacebook() {
		return prefs.getBoolean("postonfacebook", false);
	}
	public boolean vibrate() {
		return prefs.getBoolean("vibrate", false);
	}
}
