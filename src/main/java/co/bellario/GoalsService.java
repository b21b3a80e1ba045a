package co.bellario;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.bellario.model.Goal;

import java.util.List;

/**
 * Runs once a day: posts a notification for each goal due today and, if posting is on, posts to
 * Facebook for each goal whose midpoint is today.
 */
public class GoalsService extends BaseService {

    public static final String EXTRA_GOALID = "goalid";
    public static final String EXTRA_NOTIFICATIONID = "notificationid";

    private static final String ACTION_CHECKGOALS = "checkgoals";
    private static final long CHECKFREQUENCY = AlarmManager.INTERVAL_DAY;
    private static final String TAG = GoalsService.class.getCanonicalName();

    public GoalsService() {
        super("goalservice");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A partial wake lock keeps the CPU running while goals are read and notifications are
        // posted. It is released on both the reject path and the normal end.
        PowerManager.WakeLock lock = Utils.createPartialWakeLock(this, TAG);
        lock.acquire();
        String action = workIntent.getAction();
        // Only the check action is accepted. Any other action throws, after the lock has been
        // released.
        if (!action.equals(ACTION_CHECKGOALS)) {
            lock.release();
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "checking goals");
        List<Goal> goals = Goal.getGoals(this.getBetterMeApplication().getDatabase());
        for (Goal g : goals) {
            Log.d(TAG, "goal " + g.toString());
            if (g.isToday()) {
                // Each due goal gets a new notification id, so notifications for several goals do
                // not replace each other.
                int notificationId = incrementNotifcation();
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent intent = new Intent(this.getBaseContext(), GoalResultActivity.class);
                intent.putExtra(EXTRA_GOALID, g.getId());
                intent.putExtra(EXTRA_NOTIFICATIONID, notificationId);
                // one request code per notification so each keeps its own extras
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, 0);
                Notification n = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("Goal is due")
                        .setContentText("Goal is due")
                        .setContentTitle("Your goal " + g.getTitle() + " is due today")
                        .setContentIntent(pendingIntent)
                        .getNotification();
                nManager.notify(notificationId, n);
                g.reschedule(this.getBetterMeApplication().getDatabase());
            }
            // check and see if this goal just hits the midpoint
            if (g.isMidpointToday() && getBetterMeApplication().getPrefs().postOnFacebook()) {
                FacebookWrapper.postGoalMidwayOnWall(this, g);
            }
        }
        lock.release();
    }

    public static void setupCheckAlarm(Context context) {
        Intent intent = new Intent(context, GoalsService.class);
        intent.setAction(ACTION_CHECKGOALS);
        // REQUESTCODE_GOALALARM with FLAG_CANCEL_CURRENT yields the same PendingIntent identity on
        // every call. So cancel() removes any earlier alarm, and repeated setup does not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUESTCODE_GOALALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // The first check fires immediately, then about daily. RTC_WAKEUP wakes the device, and
        // inexact timing lets the system batch the alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                CHECKFREQUENCY, pendingIntent);
    }
}
