/*
 * Exercises the goals features through Robolectric: the goal list, creating and editing goals,
 * deleting from the context menu, the daily check service with its notifications and posts, the
 * result screen and Goal's date rules. Goals are stored straight into the application's database,
 * and screens are driven through their views and dialogs. Posts are read from Request's static
 * feed, which setUp empties before each test.
 */
package co.bellario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.bellario.model.Goal;

import com.facebook.Request;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
	private final BetterMeApplication app = (BetterMeApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Request.clearFeed();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Gives today shifted by a number of days, keeping the current time of day; negative values
	 * give past days.
	 */
	private static GregorianCalendar day(int fromToday) {
		GregorianCalendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c;
	}

	private Goal goal(String title, int fromToday, int repeats) {
		return goal(title, day(fromToday), repeats);
	}

	/** Stores a goal; returns it as read back, with its id. */
	private Goal goal(String title, GregorianCalendar c, int repeats) {
		Goal g = new Goal();
		g.setTitle(title);
		// Copies only year, month and day, so the goal's date carries no time of day, whatever the
		// calendar held.
		g.getDate().set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		g.setRepeats(repeats);
		g.persist(db());
		List<Goal> all = Goal.getGoals(db());
		// Relies on getGoals listing the goal just stored last; the id it reports is what later
		// lookups and intents use.
		return all.get(all.size() - 1);
	}

	private Database db() {
		return app.getDatabase();
	}

	private static String text(View textView) {
		return ((TextView) textView).getText().toString();
	}

	private String medium(Goal g) {
		// Formats the date in the device's medium style, the form expected in list rows and post
		// texts.
		return DateFormat.getMediumDateFormat(app).format(g.getDate().getCal().getTime());
	}

	private void postingOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("postonfacebook", true).commit();
		// Posting paths need an open session: without one, Request answers with an error and
		// nothing reaches the feed.
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickSet(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void setTitle(View item, String title) {
		item.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.titleinputdialog_title)).setText(title);
		clickSet(d);
	}

	private static ListView goalList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 2 holds the goal list; idling lets the list lay out its rows before the caller
		// reads them.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		idle();
		return (ListView) main.findViewById(R.id.goalslist_goals);
	}

	private List<Notification> checkGoals() {
		Intent check = new Intent(app, GoalsService.class).setAction("checkgoals");
		// Calls onHandleIntent directly on the test thread, so the check has run fully when
		// notifications are read.
		Robolectric.buildService(GoalsService.class, check).create().get().onHandleIntent(check);
		return notifications();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void goalListShowsTitleAndDateAndTapEditsWithoutPost() {
		Goal run = goal("Run a marathon", 30, 1);
		goal("Read a book", 3, 2);
		ListView list = goalList();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Run a marathon", text(row.findViewById(R.id.alarmlistitem_title)));
		assertEquals(medium(run), text(row.findViewById(R.id.alarmlistitem_date)));

		postingOn();
		// Tapping a row starts ManageGoalActivity with an intent carrying the row's id; the test
		// rebuilds that activity from the intent.
		list.performItemClick(row, 0, run.getId());
		Intent edit = shadowOf(app).getNextStartedActivity();
		ManageGoalActivity a = Robolectric.buildActivity(ManageGoalActivity.class, edit).setup().get();
		setTitle(a.findViewById(R.id.managegoal_title), "Run 42 km");
		shadowOf(a).clickMenuItem(R.id.createalarm_save);
		assertTrue(a.isFinishing());
		Goal saved = Goal.getGoal(db(), run.getId());
		assertEquals("Run 42 km", saved.getTitle());
		assertEquals(run.getDate().toString(), saved.getDate().toString());
		assertEquals(2, Goal.getGoals(db()).size());
		// Editing an existing goal changes its title in place, keeps its date and the number of
		// goals, and posts nothing even with posting on.
		assertTrue(Request.getFeed().isEmpty());
	}

	@Test
	public void deleteFromContextMenuDeletesAfterAnimation() {
		goal("Keep", 5, 0);
		goal("Drop", 6, 0);
		ListView list = goalList();
		list.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", menu.getListView().getAdapter().getItem(1).toString());
		menu.getListView().performItemClick(null, 1, 1);
		// Right after the Delete tap the goal still exists: removal waits for the row animation,
		// which 300 ms of looper time lets finish.
		assertEquals(2, Goal.getGoals(db()).size());
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(1, Goal.getGoals(db()).size());
		assertEquals("Keep", Goal.getGoals(db()).get(0).getTitle());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void newGoalIsCheckedStoredAndPosted() {
		postingOn();
		ManageGoalActivity a = Robolectric.buildActivity(ManageGoalActivity.class).setup().get();
		// Saving is refused in order, first for a missing title and then for a missing by date,
		// each time with a toast, with nothing stored and the screen left open.
		shadowOf(a).clickMenuItem(R.id.createalarm_save);
		assertEquals("You must enter a title for this goal", ShadowToast.getTextOfLatestToast());
		setTitle(a.findViewById(R.id.managegoal_title), "Learn Welsh");
		shadowOf(a).clickMenuItem(R.id.createalarm_save);
		assertEquals("You must enter a by date for this goal", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(Goal.getGoals(db()).isEmpty());

		a.findViewById(R.id.managegoal_by).performClick();
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 2031, 0, 31 is January 31, and the date is stored as "2031 0
		// 31".
		dates.updateDate(2031, 0, 31);
		clickSet(dates);
		a.findViewById(R.id.managegoal_repeats).performClick();
		AlertDialog repeats = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) repeats.findViewById(R.id.snoozetimedialog_snoozetime)).setSelection(3);
		clickSet(repeats);
		shadowOf(a).clickMenuItem(R.id.createalarm_save);
		idle();

		assertTrue(a.isFinishing());
		Goal g = Goal.getGoals(db()).get(0);
		assertEquals("Learn Welsh", g.getTitle());
		assertEquals("2031 0 31", g.getDate().toString());
		assertEquals(3, g.getRepeats());
		assertEquals(1, Request.getFeed().size());
		assertTrue(Request.getFeed().get(0).startsWith("I will Learn Welsh by " + medium(g) + ". Help me"));
	}

	@Test
	public void dailyCheckNotifiesDueGoalsAndPostsMidpoints() {
		// The daily check alarm is already scheduled once the application exists, as an RTC_WAKEUP
		// alarm repeating one day apart.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
				.stream().filter(x -> "checkgoals".equals(shadowOf(x.operation).getSavedIntent().getAction()))
				.findFirst().get();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		postingOn();
		Goal due = goal("Paint the fence", 0, 2);
		goal("Write a novel", 1, 0);
		goal("Later", 9, 0);
		// Only the goal due today is notified; the goal due tomorrow gets a midpoint post, and the
		// one nine days away gets nothing.
		List<Notification> ns = checkGoals();
		assertEquals(1, ns.size());
		assertEquals("Your goal Paint the fence is due today", ns.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(ns.get(0).contentIntent).getSavedIntent();
		assertEquals(GoalResultActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(due.getId(), open.getLongExtra("goalid", -1));
		GregorianCalendar week = day(7);
		// The due goal had repeats 2, so the check moved it forward by seven days, matching code 2
		// in the reschedule test.
		assertEquals(week.get(Calendar.YEAR) + " " + week.get(Calendar.MONTH) + " " + week.get(Calendar.DAY_OF_MONTH),
				Goal.getGoal(db(), due.getId()).getDate().toString());
		assertEquals(1, Request.getFeed().size());
		assertTrue(Request.getFeed().get(0).startsWith("I'm half way to my goal: Write a novel , ask me"));
	}

	@Test
	public void dailyCheckWithPostingOffSkipsMidpointPostAndGoesOn() {
		goal("Write a novel", 1, 0);
		goal("Paint the fence", 0, 0);
		List<Notification> ns = checkGoals();
		// With posting off, the midpoint goal is skipped rather than failing the check, and the
		// due goal is still notified.
		assertEquals(1, ns.size());
		assertEquals("Your goal Paint the fence is due today", ns.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(Request.getFeed().isEmpty());

		Intent other = new Intent(app, GoalsService.class).setAction("other");
		GoalsService s = Robolectric.buildService(GoalsService.class, other).create().get();
		// Any action other than "checkgoals" is rejected with IllegalArgumentException, and the
		// most recent wake lock is not left held afterwards.
		assertThrows(IllegalArgumentException.class, () -> s.onHandleIntent(other));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void goalResultPostsSuccessOrFailureAndCancelsNotification() {
		postingOn();
		goal("Quit sugar", 0, 0);
		goal("Learn to juggle", 0, 0);
		for (Notification n : checkGoals()) {
			GoalResultActivity a = Robolectric.buildActivity(GoalResultActivity.class,
					shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			// Notification order is not fixed, so each screen is told apart by its title and
			// answered with success for one goal and failure for the other.
			boolean sugar = text(a.findViewById(R.id.goalresultactivity_title)).equals("Quit sugar");
			assertTrue(sugar || text(a.findViewById(R.id.goalresultactivity_title)).equals("Learn to juggle"));
			a.findViewById(sugar ? R.id.goalresultactivity_succeeded : R.id.goalresultactivity_failed).performClick();
			idle();
			assertTrue(a.isFinishing());
		}
		assertTrue(notifications().isEmpty());
		String tail = "this is an automated message from BetterMe: www.app-site.example )";
		assertEquals(2, Request.getFeed().size());
		assertTrue(Request.getFeed().contains("I succeeded at accomplishing my goal Quit sugar! (" + tail));
		// The two texts differ in form, including the leading space and the spaced parenthesis of
		// the failure message, and must match exactly.
		assertTrue(Request.getFeed().contains(" I failed at accomplishing my goal Learn to juggle ( " + tail));
	}

	@Test
	public void rescheduleMovesByRepeatCodeAndMidpointIsHalfWay() {
		// Expected dates from January 31, 2031 for repeat codes 0 to 4: unchanged, then one day,
		// seven days, one month and one year later; a month on is clamped to February 28, since
		// 2031 is not a leap year.
		String[] moved = { "2031 0 31", "2031 1 1", "2031 1 7", "2031 1 28", "2032 0 31" };
		for (int code = 0; code < moved.length; code++) {
			Goal g = goal("g" + code, new GregorianCalendar(2031, 0, 31), code);
			g.reschedule(db());
			assertEquals(moved[code], Goal.getGoal(db(), g.getId()).getDate().toString());
		}
		Goal bad = goal("bad", new GregorianCalendar(2031, 0, 31), 5);
		assertThrows(IllegalArgumentException.class, () -> bad.reschedule(db()));

		assertFalse(goal("past", -1, 0).isMidpointToday());
		assertTrue(goal("tomorrow", 1, 0).isMidpointToday());
		// Only the goal due tomorrow counts as at its midpoint today; one already past or two days
		// away does not.
		assertFalse(goal("in two days", 2, 0).isMidpointToday());
	}
}
