/*
 * Checks app-wide wiring: the application's start and the boot broadcast schedule alarms,
 * check-ins and a daily goals check, the main screen offers three tabs, and the settings screen's
 * 24-hour switch changes how times show. The scheduled helper finds a pending AlarmManager entry
 * by the service class its intent targets, and alarm and checkIn build every-day records the tests
 * persist before starting the part under test.
 */
package co.bellario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.bellario.fragments.AlarmListFragment;
import co.bellario.fragments.CheckinsFragment;
import co.bellario.fragments.GoalsFragment;
import co.bellario.model.Alarm;
import co.bellario.model.CheckIn;
import co.bellario.model.Goal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The app's start, main screen, boot and settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final BetterMeApplication app = (BetterMeApplication) RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager, read by scheduled to find pending entries.
	 */
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** The alarm scheduled for the given service, or null. */
	private ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> service) {
		// Keeps the last match, so with several entries for one service the latest in the list is
		// returned; null when none targets it.
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarmManager.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName()))
				found = a;
		return found;
	}

	private static Alarm alarm(String title, int hours, int minutes) {
		Alarm alarm = new Alarm();
		alarm.setTitle(title);
		alarm.getTime().setTime(hours, minutes);
		alarm.getSchedule().setSchedule(true, true, true, true, true, true, true);
		alarm.setSound(Alarm.SoundType.ALARM, "content://settings/system/alarm_alert");
		return alarm;
	}

	private static CheckIn checkIn(GregorianCalendar at) {
		// Every check-in built here sits at 51.5,-0.1.
		CheckIn checkIn = new CheckIn(new CheckIn.Location(51.5, -0.1));
		checkIn.setTitle("gym");
		checkIn.getTime().setTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		checkIn.getSchedule().setSchedule(true, true, true, true, true, true, true);
		return checkIn;
	}

	@Test
	public void startSchedulesEverythingAndDeletesUnusedRecordings() throws Exception {
		// what a previous run left: an alarm using one recording, another recording no alarm uses, a check-in
		File used = new File(app.getFilesDir(), "recording1");
		File unused = new File(app.getFilesDir(), "recording2");
		// Its name lacks the recording prefix, so cleanup must leave it alone.
		File other = new File(app.getFilesDir(), "notes");
		assertTrue(used.createNewFile() && unused.createNewFile() && other.createNewFile());
		// Removes the alarm and check-in listeners before persisting, so the scheduling checked
		// later comes from the start being tested.
		Alarm.setAlarmsListener(null);
		CheckIn.setCheckInsListener(null);
		Alarm alarm = alarm("wake up", 7, 30);
		alarm.setSound(Alarm.SoundType.RECORDED, used.getAbsolutePath());
		alarm.persist(app.getDatabase());
		GregorianCalendar inAnHour = new GregorianCalendar();
		// One hour ahead, so the check-in's next time is still to come.
		inAnHour.add(Calendar.HOUR_OF_DAY, 1);
		checkIn(inAnHour).persist(app.getDatabase());

		// Reruns the application's start over the stored data.
		app.onCreate();

		ShadowAlarmManager.ScheduledAlarm next = scheduled(AlarmService.class);
		Alarm stored = Alarm.getAlarms(app.getDatabase()).get(0);
		assertEquals(stored.getNextTime(), next.triggerAtTime);
		assertEquals(stored.getId(), shadowOf(next.operation).getSavedIntent().getLongExtra(AlarmService.EXTRA_ALARMID, -1));
		CheckIn storedCheckIn = CheckIn.getCheckIns(app.getDatabase()).get(0);
		// The check-in service is woken five minutes, 300000 ms, before the check-in's time.
		assertEquals(storedCheckIn.getNextTime() - 5 * 60 * 1000, scheduled(CheckInService.class).triggerAtTime);
		// The goals check repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled(GoalsService.class).interval);
		assertTrue(used.exists());
		// A recording no alarm uses is deleted, while the used one and unrelated files stay.
		assertFalse(unused.exists());
		assertTrue(other.exists());
	}

	@Test
	public void mainScreenShowsThreeTabsEachWithItsList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		com.actionbarsherlock.app.ActionBar bar = main.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		Class<?>[] lists = { AlarmListFragment.class, CheckinsFragment.class, GoalsFragment.class };
		String[] titles = { "Alarms", "Check ins", "Goals" };
		for (int i = 0; i < 3; i++) {
			bar.selectTab(bar.getTabAt(i));
			// Lets the tab switch commit its fragment before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], bar.getTabAt(i).getText());
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			assertTrue(lists[i].isInstance(shown));
			assertTrue(shown.isVisible());
		}
	}

	@Test
	public void bootSchedulesAlarmsCheckInsAndGoalCheckAgain() {
		Alarm.setAlarmsListener(null);
		CheckIn.setCheckInsListener(null);
		alarm("boot", 6, 0).persist(app.getDatabase());
		GregorianCalendar inAnHour = new GregorianCalendar();
		inAnHour.add(Calendar.HOUR_OF_DAY, 1);
		checkIn(inAnHour).persist(app.getDatabase());
		// Clears every scheduled entry so the boot broadcast must schedule again.
		ShadowAlarmManager.reset();
		assertNull(scheduled(AlarmService.class));

		// setPackage delivers the broadcast to the app's own receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Alarm.getAlarms(app.getDatabase()).get(0).getNextTime(), scheduled(AlarmService.class).triggerAtTime);
		assertNotNull(scheduled(CheckInService.class));
		assertNotNull(scheduled(GoalsService.class));
	}

	@Test
	public void settingsOpenFromTheMenuAndTwentyFourHourDropsAmPm() {
		alarm("late", 13, 5).persist(app.getDatabase());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView time = (TextView) main.findViewById(R.id.alarmlistitem_time);
		// In 12-hour form the time keeps a trailing space, while AM/PM shows in separate labels.
		assertEquals("01:05 ", time.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.alarmlistitem_pm).getVisibility());

		shadowOf(main).clickMenuItem(R.id.options_prefs);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
		ListView list = prefs.getListView();
		shadowOf(list).populateItems();
		// The settings screen lists three preferences.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0); // 24-hour format
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("twentyfourhour", false));
		assertTrue(app.getPrefs().twentyFourHourFormat());

		// A new main screen reads the changed preference, so 13:05 now shows in 24-hour form and
		// the AM/PM labels hide.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("13:05", ((TextView) main.findViewById(R.id.alarmlistitem_time)).getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.alarmlistitem_pm).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.clock_am).getVisibility());
	}
}
