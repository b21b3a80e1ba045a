package co.bellario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Called by the system when the phone starts, calls setup.
 * 
 */
public class BootEventReceiver extends BroadcastReceiver
{
	/**
	 * AlarmManager alarms do not survive a reboot, so every schedule is rebuilt here.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// just call the application.setup
		BetterMeApplication.setup(context);
	}
}
