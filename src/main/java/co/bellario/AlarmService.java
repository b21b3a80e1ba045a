package co.bellario;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.bellario.model.Alarm;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fired by AlarmManager at an alarm's time. It shows AlarmActivity and a notification, then
 * schedules the next alarm.
 */
@SuppressLint("Wakelock")
public class AlarmService extends BaseService
{
	private static final String TAG = AlarmService.class.getCanonicalName();
	public static final String EXTRA_ALARMID = "alarmid";
	public static final String EXTRA_ALARMTIME = "alarmtime";
	public static final String EXTRA_WASSNOOZED = "wassnoozed";

	public AlarmService()
	{
		super("alarmservice");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// acquire wake lock
		PowerManager.WakeLock lock = Utils.createPartialWakeLock(this, TAG);
		// The partial lock keeps the CPU awake until the activity is started and the next alarm is
		// set.
		lock.acquire();

		// get alarm from database
		long alarmId = intent.getLongExtra(EXTRA_ALARMID, -1);
		if (alarmId == -1)
		{
			// no alarm?! Should not happen
			lock.release();
			// The lock is released before throwing, so a malformed intent does not keep the CPU
			// awake.
			throw new IllegalStateException();
		}
		// get the time from the intent
		long alarmTime = intent.getLongExtra(EXTRA_ALARMTIME, -1);
		if (alarmTime == -1)
		{
			// not given in intent, should not happen
			lock.release();
			throw new IllegalStateException();
		}
		// get the alarm from database
		Alarm alarm = Alarm.getAlarm(getBetterMeApplication().getDatabase(), alarmId);
		if (alarm == null)
		{
			// A deleted alarm shows nothing but still falls through to rescheduling the next one.
			Log.d(TAG, "Couldn't get alarm from database, probably already deleted");
		}
		else
		{
			Log.d(TAG, "handling alarm " + alarm.toString());

			// get unique id for notification
			final int notificationId = incrementNotifcation();

			// create intent for when the notification is clicked
			boolean wasSnoozed = intent.getBooleanExtra(EXTRA_WASSNOOZED, false);
			Intent i = new Intent(this, AlarmActivity.class);
			i.putExtra(EXTRA_NOTIFICATIONID, notificationId);
			i.putExtra(EXTRA_ALARMID, alarmId);
			i.putExtra(EXTRA_ALARMTIME, alarmTime);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // launch as a new task
			// This intent is opened when the notification is tapped. The one below is started
			// right away. Both carry the notification id so clearing or snoozing cancels this
			// notification. One request code per notification so each keeps its own extras.
			PendingIntent pi = PendingIntent.getActivity(this, notificationId, i, 0);

			// set up intent to show the alarm activity right away
			Intent alarmIntent = new Intent(this, AlarmActivity.class);
			alarmIntent.putExtra(EXTRA_NOTIFICATIONID, notificationId);
			alarmIntent.putExtra(EXTRA_ALARMID, alarmId);
			alarmIntent.putExtra(EXTRA_ALARMTIME, alarmTime);
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // launch as a
																	// new task
			// launch it
			startActivity(alarmIntent);

			// create notification for it
			Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(wasSnoozed ? "Alarm reminder" : "Alarm").setContentTitle(wasSnoozed ? "Alarm reminder" : "Alarm")
					.setContentText(alarm.getTitle()).setContentIntent(pi).getNotification();

			// display it
			NotificationManager nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
			nm.notify(notificationId, notification);
		}
		// schedule the next one
		setupAlarms(this, getBetterMeApplication().getDatabase());

		// release lock
		lock.release();
	}

	private final static PendingIntent createAlarmIntent(Context context, long alarmId, long time)
	{
		Intent i = new Intent(context, AlarmService.class);
		i.putExtra(EXTRA_ALARMID, alarmId);
		i.putExtra(EXTRA_ALARMTIME, time);
		// A fixed request code with FLAG_CANCEL_CURRENT means each call replaces the previous
		// pending alarm and its extras. Only one regular alarm is ever pending.
		return PendingIntent.getService(context, REQUESTCODE_ALARM, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private final static PendingIntent createSnoozedAlarmIntent(Context context, long alarmId, long time)
	{
		// same as above but flagged as snoozed
		Intent i = new Intent(context, AlarmService.class);
		i.putExtra(EXTRA_ALARMID, alarmId);
		i.putExtra(EXTRA_ALARMTIME, time);
		i.putExtra(EXTRA_WASSNOOZED, true);
		// A separate request code keeps a pending snooze from replacing, or being replaced by, the
		// regular next alarm.
		return PendingIntent.getService(context, REQUESTCODE_SNOOZEDALARM, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Only the first entry of Alarm.getAlarms is scheduled, as the next alarm to fire.
	 */
	protected static void setupAlarms(Context context, Database database)
	{
		// sets up the service alarm for the next one in the database
		// get alarm manager
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// get the next alarm
		List<Alarm> alarms = Alarm.getAlarms(database);
		if (alarms.size() != 0)
		{
			Alarm next = alarms.get(0);

			long now = System.currentTimeMillis();
			Log.d(TAG, "Next alarm is in " + ((next.getNextTime() - now) / 1000) + " seconds");
			// create pending intent
			PendingIntent pi = createAlarmIntent(context, next.getId(), next.getNextTime());

			// schedule a call to the alarm service at the specified time
			am.set(AlarmManager.RTC_WAKEUP, next.getNextTime(), pi);
		}
		else
		{
			// no items, cancel intent
			Log.d(TAG, "No alarms set, cancelling any pending alarms");
			// Extras take no part in PendingIntent matching. This -1 intent therefore matches the
			// scheduled one by component and request code, and clears it.
			PendingIntent pi = createAlarmIntent(context, -1, -1);
			am.cancel(pi);
		}
	}

	protected static void snoozeAlarm(Context context, Database database, Alarm alarm)
	{
		if (alarm == null)
			throw new IllegalArgumentException("Alarm cannot be null");

		// Get alarm manager
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// calculate expiry time
		long until = System.currentTimeMillis() + (alarm.getSnoozeTime() * 1000 * 60);
		Log.d(TAG,
				"alarm " + alarm.getId() + " snoozed for " + alarm.getSnoozeTime() + " minutes, will refire at "
						+ DateFormat.getTimeInstance().format(new Date(until)));

		// create pending intent
		PendingIntent pi = createSnoozedAlarmIntent(context, alarm.getId(), until);

		// schedule a call to the alarm service at the specified time
		am.set(AlarmManager.RTC_WAKEUP, until, pi);
	}
}
