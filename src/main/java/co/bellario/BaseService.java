/*
 * Base for intent services, holding the PendingIntent request codes and a notification id counter
 * shared by all services in the process.
 */
package co.bellario;

import android.app.IntentService;

public abstract class BaseService extends IntentService
{
	public BaseService(String name)
	{
		super(name);
	}

	/**
	 * Separate codes keep PendingIntents apart, so a snooze (2) doesn't cancel the scheduled alarm
	 * (1).
	 */
	protected static final int REQUESTCODE_ALARM = 1;
	protected static final int REQUESTCODE_SNOOZEDALARM = 2;
	protected static final int REQUESTCODE_SETPROXIMITYALERT = 3;
	protected static final int REQUESTCODE_LOCATIONFIRED = 4;
	protected static final int REQUESTCODE_CHECKINEXPIRE = 5;
	protected static final int REQUESTCODE_GOALALARM = 6;
	private static int lastNotification = 0;
	public static final String EXTRA_NOTIFICATIONID = "notificationid";

	protected synchronized int incrementNotifcation()
	{
		synchronized (getApplication())
		{
			// Post-increment: first call returns 0, leaving 1.
			return lastNotification++;
		}
	}

	protected BetterMeApplication getBetterMeApplication()
	{
		return (BetterMeApplication) getApplication();
	}
}
