/*
 * Runs a chain of location check-ins on alarms. setupCheckIns picks one upcoming enabled check-in
 * and sets an alarm five minutes before it. When that alarm fires, the service registers a 100 m
 * proximity alert and an expiry alarm, both ending at the check-in time plus its snooze. Arriving
 * cancels the expiry alarm and schedules the next check-in. Expiry checks how fresh the last known
 * location is. A fresh fix may lead to a Facebook post, and no fix or an old one only notifies the
 * user; then the chain is rescheduled. Each step is a PendingIntent under a request code, so a
 * newer one replaces the older.
 */
package co.bellario;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.bellario.model.CheckIn;

import java.util.Date;
import java.util.List;

public class CheckInService extends BaseService {
	
	/**
	 * Constants for the action and extra keys
	 */
	private static final String TAG = CheckInService.class.getCanonicalName();
	private static final String ACTION_SETLOCATIONALARM="setlocationalarm";
	private static final String ACTION_LOCATIONFIRED=" locationfired";
	private static final String ACTION_CHECKINEXPIRED="checkinexpired";
	private static final String EXTRA_CHECKINID="checkinid";
	

	
	public CheckInService() {
		super("checkinservice");	}
	
	
	/**
	 * Builds the explicit intent used for every scheduled step. The check-in id travels as an
	 * extra, and the action chooses the branch in onHandleIntent.
	 */
	private static Intent createIntent(Context context,String action,long checkinId){
		Intent i=new Intent(context,CheckInService.class);
		i.putExtra(EXTRA_CHECKINID,checkinId);
		i.setAction(action);
		
		return i;
	}

	/**
	 * Handles one step of the chain under a partial wake lock. The lock is taken first so the
	 * device stays awake while the database, location and alarm services are used, and it is
	 * released at the end. The id is -1 when the extra is absent.
	 */
	protected void onHandleIntent(Intent intent) {
		PowerManager.WakeLock w=Utils.createPartialWakeLock(this,TAG);
		w.acquire();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		long checkInId = intent.getLongExtra(EXTRA_CHECKINID, -1);
		
		String action = intent.getAction();
		if (action.equals(ACTION_SETLOCATIONALARM)) {
			
			Log.d(TAG,"handling setproximityalert");
			// The check-in is read fresh here, so a check-in disabled or deleted since the alarm
			// was set gets no alert.
			CheckIn checkIn = CheckIn.getCheckIn(getBetterMeApplication().getDatabase(), checkInId);
			PendingIntent pa=createProximityAlert(this,checkInId);
			if (checkIn!=null && checkIn.isEnabled()){
				// Snooze time is in minutes: with a 10 minute snooze, the deadline is the next
				// time plus 600000 ms.
				long expirestime = checkIn.getNextTime()+(checkIn.getSnoozeTime()*60*1000);
				Log.d(TAG,"setting proxity alert and expire alarm, expires at "+new Date(expirestime).toLocaleString());
				// The alert watches a 100 m radius and lapses at the deadline. Running 5 minutes
				// before a check-in with a 10 minute snooze gives a lifetime of about 900000 ms.
				locManager.addProximityAlert(checkIn.getLocation().getLat(), checkIn.getLocation().getLon(), 100.0F, expirestime - System.currentTimeMillis(), pa);
				// The expiry alarm at the same deadline is the fallback if the proximity alert
				// never fires.
				alarmManager.set(AlarmManager.RTC_WAKEUP, expirestime, createCheckinExpired(this, checkInId));		
			}
		} else if (action.equals(ACTION_LOCATIONFIRED)) {
			//need to cancel failure
			
			Log.d(TAG,"handling proximityalert");
			// This uses the same action, component and request code as the expiry alarm set
			// earlier, so AlarmManager matches and removes that alarm.
			alarmManager.cancel(createCheckinExpired(this, checkInId));
			// Passing this id skips the check-in just reached, which could still qualify because
			// its next time may not have passed, so the following one gets scheduled.
			setupCheckIns(this, getBetterMeApplication().getDatabase(), checkInId);
			
		} else if (action.equals(ACTION_CHECKINEXPIRED)) {
			//need to fail the checkin, we didn't get here in time
			Log.d(TAG,"checkin expired!");
			CheckIn checkIn = CheckIn.getCheckIn(getBetterMeApplication().getDatabase(), checkInId);
			if (checkIn!=null && checkIn.isEnabled()){
				// The passive provider only holds fixes produced by other location requests, so
				// the result may be old or null.
				Location lastknownloc= locManager.getLastKnownLocation("passive");
				// A fix counts only if it is under 30 minutes (1800000 ms) old. A fix from 20
				// minutes ago passes; one from 40 minutes ago does not.
				long loctimeout = System.currentTimeMillis()-(1000*60*30);
				if (lastknownloc!=null){
					Log.d(TAG,"last loc "+lastknownloc.getLatitude()+" "+lastknownloc.getLongitude()+" "+lastknownloc.getTime());
					if (lastknownloc.getTime()>loctimeout){
						if (getBetterMeApplication().getPrefs().postOnFacebook()){
							
							FacebookWrapper.postMissedCheckinOnWall(this, checkIn, getBetterMeApplication().getPrefs().twentyFourHourFormat());
						}
					} else {
						Log.d(TAG,"loc too far in the past");
						// Without a recent fix the missed check-in is never posted; the user is
						// only notified.
						letOffHook(this, checkIn);					
					}
				} else {
					Log.d(TAG,"loc is null");
					letOffHook(this, checkIn);
				}
			}
			// Rescheduling runs even when the check-in was missing or disabled, so the chain keeps
			// going.
			setupCheckIns(this, getBetterMeApplication().getDatabase());

		} else {
			throw new IllegalStateException();
		}
		w.release();
	}
	
	/**
	 * Notifies the user that the check-in expired without a usable location. Tapping the
	 * notification opens MainActivity, and its id comes from incrementNotifcation.
	 */
	private final void letOffHook(Context context,CheckIn checkIn){
	
		Intent i=new Intent(context,MainActivity.class);
		PendingIntent pi=PendingIntent.getActivity(context, 0, i, 0);
		Notification notification=new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker("Checkin Expired")
		.setContentTitle("Checkin Expired")
		.setContentText("Your checkin "+checkIn.getTitle()+" expired but BetterMe was unable to work out where you are so you have been let off of the hook")
		.setContentIntent(pi).getNotification();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.notify(incrementNotifcation(),notification);
	}
	private static final PendingIntent createProximityAlert(Context context,long checkInId){
		Intent i=createIntent(context, ACTION_LOCATIONFIRED, checkInId);
		
		// The intent is one-shot, and cancel-current replaces any earlier pending intent under the
		// same request code, so only the newest proximity alert can deliver.
		return PendingIntent.getService(context, REQUESTCODE_LOCATIONFIRED, i, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT);
	}
	private static final PendingIntent createCheckinExpired(Context context,long checkInId){
		Intent expireIntent=createIntent(context, ACTION_CHECKINEXPIRED, checkInId);
		
		return PendingIntent.getService(context, REQUESTCODE_CHECKINEXPIRE, expireIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	/**
	 * -1 is the id Database.persist treats as not yet stored, so no stored check-in is skipped.
	 */
	public final static void setupCheckIns(Context context,Database database){
		setupCheckIns(context, database, -1);		
	}
	
	/**
	 * Schedules only one check-in. It walks the list in the order CheckIn.getCheckIns returns and
	 * skips lastTriggered, disabled check-ins and those whose next time has passed. It sets an
	 * alarm for the first one left, then stops.
	 */
	public final static void setupCheckIns(Context context,Database database,long lastTriggered){
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<CheckIn> checkins=CheckIn.getCheckIns(database);
		
		for(CheckIn ci:checkins){
			if (ci.getId()==lastTriggered)
				continue;
			if (!ci.isEnabled())
				continue;
			long now=System.currentTimeMillis();
			long next = ci.getNextTime();
			if (now>next)
				continue;
			
			Log.d(TAG, "Next checkin is in "+((next-now)/1000)+" seconds");
			Intent i=new Intent(context,CheckInService.class);
			i.setAction(CheckInService.ACTION_SETLOCATIONALARM);
			i.putExtra(CheckInService.EXTRA_CHECKINID, ci.getId());		
			PendingIntent pi=PendingIntent.getService(context, REQUESTCODE_SETPROXIMITYALERT, i, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT);
			// The setup alarm fires 300000 ms (5 minutes) before the check-in. If fewer than 5
			// minutes remain, the trigger time is already past and the alarm fires at once.
			am.set(AlarmManager.RTC_WAKEUP,ci.getNextTime()-(5*60*1000),pi);
			break;
		}
		
		
	}
	

}
