package co.bellario;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import co.bellario.dialogs.RecordSoundDialog;
import co.bellario.model.Alarm;
import co.bellario.model.CheckIn;
import co.bellario.model.Goal;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application object, puts wrappers around things such as the database and
 * preferences and takes care of scheduling everything.
 * 
 */
@ReportsCrashes(formKey = "", formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class BetterMeApplication extends Application implements Alarm.AlarmsListener, CheckIn.CheckInsListener,
		Goal.GoalsListener
{
	private static final String TAG = BetterMeApplication.class.getCanonicalName();
	private Database database;
	private PrefsWrapper prefs;

	/**
	 * Listeners are registered before the first scheduling, so any later change to alarms or
	 * check-ins reschedules them.
	 */
	@Override
	public void onCreate()
	{
		// launch acra
		ACRA.init(this);

		// create database
		database = new Database(this);

		// register for change events
		Alarm.setAlarmsListener(this);
		CheckIn.setCheckInsListener(this);

		// dump alarms
		Log.d(TAG, "-- dumping alarms --");
		Alarm.dumpAlarms(database);
		Log.d(TAG, "--");

		// dump checkins
		Log.d(TAG, "-- dumping check ins --");
		CheckIn.dumpCheckIns(database);
		Log.d(TAG, "--");
		
		// dump goals
		Log.d(TAG, "-- dumping goals --");
		Goal.dumpGoals(database);
		Log.d(TAG, "--");

		// set up alarms
		AlarmService.setupAlarms(this, database);

		// set up checkins
		CheckInService.setupCheckIns(this, database);
		
		// setup goals
		GoalsService.setupCheckAlarm(this);

		// start wrapper around prefs
		prefs = new PrefsWrapper(this);

		// clean up any old recordings from the disk
		RecordSoundDialog.cleanUpRecordings(this, database);
	}

	public Database getDatabase()
	{
		return database;
	}

	/**
	 * Null until onCreate reaches its assignment, which comes after the scheduling calls.
	 */
	public PrefsWrapper getPrefs()
	{
		return prefs;
	}

	/**
	 * Called from the boot receiver, which has no application instance to ask, so it opens its own
	 * Database instances.
	 */
	protected static void setup(Context context)
	{
		// called by boot event receiver to set up the background alarms
		AlarmService.setupAlarms(context, new Database(context));
		CheckInService.setupCheckIns(context, new Database(context));
		GoalsService.setupCheckAlarm(context);
	}

	@Override
	public void onAlarmDeleted(Alarm deletedAlarm)
	{
		// Every alarm change reschedules from scratch, since only the next alarm is ever pending.
		AlarmService.setupAlarms(this, database);
	}

	@Override
	public void onAlarmAdded(Alarm addedAlarm)
	{
		AlarmService.setupAlarms(this, database);
	}

	@Override
	public void onAlarmChanged(Alarm changedAlarm)
	{
		AlarmService.setupAlarms(this, database);
	}

	@Override
	public void onCheckInAdded(CheckIn checkin)
	{
		CheckInService.setupCheckIns(this, database);
	}

	@Override
	public void onCheckInDeleted(CheckIn checkin)
	{
		CheckInService.setupCheckIns(this, database);
	}

	@Override
	public void onCheckInChanged(CheckIn checkin)
	{
		CheckInService.setupCheckIns(this, database);
	}

	@Override
	public void onGoalAdded(Goal goal)
	{
		// nothing to reschedule for goals
	}

	@Override
	public void onGoalChanged(Goal goal)
	{
		// nothing to reschedule for goals
	}

	@Override
	public void onGoalDeleted(Goal goal)
	{
		// nothing to reschedule for goals
	}
}
