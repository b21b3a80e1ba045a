/*
 * Drives the alarm features through the real screens and services: alarms are stored straight into
 * the app database or made through ManageAlarmActivity, then the shadow AlarmManager,
 * NotificationManager, MediaPlayer and list views are inspected. The helpers chain: store persists
 * and reloads an alarm, scheduled finds pending intents by request code, fire triggers one and
 * runs the AlarmService it starts, and ring adds opening the AlarmActivity that service launched.
 * Every MediaPlayer created is captured in players, so a test checks the latest one. Clicks that
 * post work need the main looper idled afterwards, which the dialog, ok and list helpers do.
 */
package co.bellario;

import static android.media.AudioManager.STREAM_ALARM;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import co.bellario.model.*;
import co.bellario.model.Alarm.SoundType;
import co.bellario.views.*;
import com.facebook.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	/**
	 * Alarm sound used by most tests; setUp registers media info for it so the shadow MediaPlayer
	 * can prepare and play this URI.
	 */
	static final String TONE = "content://settings/system/alarm_alert";
	/**
	 * Seven days, Sunday first: index 0 is Sunday, matching the SU M TU W TH F SA row and the
	 * DAY_OF_WEEK - 1 indexing used below.
	 */
	static final boolean[] ALL = { true, true, true, true, true, true, true };
	BetterMeApplication app;
	/**
	 * Filled in creation order by the create listener from setUp; tests take the last element as
	 * the player the latest action made.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		app = (BetterMeApplication) RuntimeEnvironment.getApplication();
		// Empties the feed posts recorded by earlier tests, so the feed size checks count only
		// this test's posts.
		Request.clearFeed();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Without registered media info for this data source the shadow player has nothing to
		// prepare, so playing the tone would not start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		// Closes any Facebook session a test opened, so the next test starts disconnected.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	/** Stores an alarm at h:05 and returns it as loaded. */
	Alarm store(String title, int h, boolean[] d, SoundType type, String sound, int snooze) {
		Alarm a = new Alarm();
		a.setTitle(title);
		// The minute is always 5, which expected strings such as 01:05 and 07:05 rely on.
		a.getTime().setTime(h, 5);
		a.getSchedule().setSchedule(d[0], d[1], d[2], d[3], d[4], d[5], d[6]);
		a.setSound(type, sound);
		a.setSnoozeTime(snooze);
		a.persist(app.getDatabase());
		// Reloads by title so the returned alarm carries the id persist gave it; titles must
		// differ within a test, since the first match wins.
		return Alarm.getAlarms(app.getDatabase()).stream().filter(x -> x.getTitle().equals(title)).findFirst().get();
	}

	/** Scheduled alarms by request code (unique in the app): 1 the next alarm, 2 a snooze. */
	List<ScheduledAlarm> scheduled(int code) {
		// Returns an empty list when nothing is pending with that code, which the delete test
		// relies on.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.filter(s -> shadowOf(s.operation).getRequestCode() == code).collect(Collectors.toList());
	}

	/** AlarmManager fires the alarm and the service it starts handles it. */
	void fire(ScheduledAlarm s) {
		// fireAlarm only sends the pending intent; the service it starts is not run, so the next
		// lines build AlarmService from that intent and call onHandleIntent on the test thread.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(s);
		Intent i = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AlarmService.class, i).create().get().onHandleIntent(i);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Runs every task already due on the main looper without moving its clock forward.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog(View clicked) {
		clicked.performClick();
		idle();
		// May be a TimePickerDialog, so callers cast where they need one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Follows the ids one inside another, for example an item view and then its
	 * managementitem_title child.
	 */
	static TextView tv(View root, int... ids) {
		for (int id : ids)
			root = root.findViewById(id);
		return (TextView) root;
	}

	static String text(View root, int... ids) {
		return tv(root, ids).getText().toString().trim();
	}

	static ListView list() {
		// setup takes the activity through create to resume; the idle lets the alarm list, the
		// first tab, fill its rows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return (ListView) main.findViewById(R.id.alarmlist_alarms);
	}

	static ManageAlarmActivity manage(Intent i) {
		return Robolectric.buildActivity(ManageAlarmActivity.class, i).setup().get();
	}

	/**
	 * Clicks Save and returns the latest toast, which carries either the refusal or the
	 * confirmation.
	 */
	static String saved(Activity a) {
		shadowOf(a).clickMenuItem(R.id.createalarm_save);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listShowsLiveClockAndAlarmsSoonestFirst() {
		boolean[] oneDay = new boolean[7];
		// DAY_OF_WEEK is 1 for Sunday, so (day + 1) % 7 as a Sunday-first index is the day after
		// tomorrow: on a Friday (6) it gives 0, Sunday.
		oneDay[(new GregorianCalendar().get(DAY_OF_WEEK) + 1) % 7] = true; // two days on: over 24 h away
		store("Later", 0, oneDay, SoundType.RECORDED, "/x/recording1", 5);
		// Stored second, yet at 13:05 every day it is due within a day, so the list must sort it
		// above Later.
		store("Sooner", 13, ALL, SoundType.ALARM, TONE, 5);
		ListView l = list();
		View first = l.getChildAt(0), second = l.getChildAt(1), clock = l.getRootView().findViewById(R.id.clock_colon);
		int on = app.getColor(R.color.enabled), off = app.getColor(R.color.disabled);
		ViewGroup week = (ViewGroup) second.findViewById(R.id.alarmlistitem_sun).getParent(); // SU M TU W TH F SA
		assertEquals(2, l.getChildCount());
		// In 12-hour form 13:05 shows as 01:05 and 00:05 as 12:05.
		assertEquals("Sooner 01:05", text(first, R.id.alarmlistitem_title) + " " + text(first, R.id.alarmlistitem_time));
		assertEquals("Later 12:05", text(second, R.id.alarmlistitem_title) + " " + text(second, R.id.alarmlistitem_time));
		// The PM label is lit for 13:05 and the AM label for 00:05.
		assertEquals(on, tv(first, R.id.alarmlistitem_pm).getCurrentTextColor());
		assertEquals(on, tv(second, R.id.alarmlistitem_am).getCurrentTextColor());
		assertEquals(View.VISIBLE, first.findViewById(R.id.alarmlistitem_icon_alarm).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.alarmlistitem_icon_recording).getVisibility());
		// Only the scheduled day's label has the enabled colour; the other six have the disabled
		// one.
		for (int d = 0; d < 7; d++)
			assertEquals(oneDay[d] ? on : off, ((TextView) week.getChildAt(d)).getCurrentTextColor());
		int colon = clock.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// The clock colon blinks, so its visibility must toggle within half a second of looper
		// time.
		assertNotEquals(colon, clock.getVisibility()); // the clock ticks on
	}

	@Test
	public void createRefusesMissingTimeDaysOrSoundThenStoresAndSchedules() {
		// The list's context is the MainActivity, whose Add menu item starts the editor.
		shadowOf((Activity) list().getContext()).clickMenuItem(R.id.options_add);
		ManageAlarmActivity a = manage(shadowOf(app).getNextStartedActivity());
		// Save checks time, then schedule, then sound; each refusal shows its own toast and keeps
		// the activity open.
		assertEquals("You must pick a time for this alarm", saved(a));
		TimePickerDialog time = (TimePickerDialog) dialog(a.findViewById(R.id.createalarm_time));
		time.updateTime(6, 5);
		ok(time);
		assertEquals("You must pick a schedule for this alarm", saved(a));
		AlertDialog days = dialog(a.findViewById(R.id.createalarm_schedule));
		// Clicking every Switch in the day dialog turns all seven days on, as the SU..SA string
		// stored below confirms.
		for (View day : days.getWindow().getDecorView().getTouchables())
			if (day instanceof Switch)
				day.performClick();
		ok(days);
		assertEquals("You must pick a sound for this alarm", saved(a));
		a.findViewById(R.id.createalarm_alarm).performClick();
		// Answers the ringtone picker the alarm button started with RESULT_OK and the picked URI,
		// which sets TONE as an ALARM sound.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(TONE)));
		AlertDialog title = dialog(a.findViewById(R.id.createalarm_title));
		((EditText) title.findViewById(R.id.titleinputdialog_title)).setText("Run");
		ok(title);
		// Spinner position 2 stores 15 minutes, as the stored string shows; the minutes picker
		// test traces the mapping.
		AlertDialog snooze = dialog(a.findViewById(R.id.createalarm_snoozetime));
		((Spinner) snooze.findViewById(R.id.snoozetimedialog_snoozetime)).setSelection(2);
		ok(snooze);
		assertEquals("Alarm created", saved(a));
		assertTrue(a.isFinishing());
		Alarm s = Alarm.getAlarms(app.getDatabase()).get(0);
		// Hours and minutes are ints, so 06:05 reads as 6:5 here.
		assertEquals("Run 6:5 SU M TU W TH F SA 15 ALARM " + TONE, s.getTitle() + " " + s.getTime().getHours() + ":" + s.getTime().getMinutes()
				+ " " + s.getSchedule().toShortString() + s.getSnoozeTime() + " " + s.getSoundType() + " " + s.getSound());
		// The next alarm uses request code 1, fires at the alarm's own next time and carries its
		// id under alarmid.
		ScheduledAlarm next = scheduled(1).get(0);
		assertEquals(s.getNextTime(), next.triggerAtTime);
		assertEquals(s.getId(), shadowOf(next.operation).getSavedIntent().getLongExtra("alarmid", -1));
	}

	@Test
	public void recordedSoundIsKeptInFilesDirAsTheAlarmsSound() throws Exception {
		// Starts as a ringtone alarm so the test can see the sound type switch to RECORDED.
		Alarm old = store("Rec", 7, ALL, SoundType.ALARM, TONE, 5);
		ManageAlarmActivity a = manage(new Intent(app, ManageAlarmActivity.class).putExtra("itemid", old));
		shadowOf(a).clickMenuItem(R.id.createalarm_record);
		idle();
		AlertDialog rec = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the record dialog creates a file whose name starts with recording in the cache
		// dir; the test takes the first one.
		File take = app.getCacheDir().listFiles((d, n) -> n.startsWith("recording"))[0];
		View record = rec.findViewById(R.id.recordsounddialog_record);
		assertTrue(record.isEnabled() && !rec.findViewById(R.id.recordsounddialog_play).isEnabled()); // nothing to play yet
		record.performClick(); // record
		record.performClick(); // stop
		// The three bytes give the take a length the final assertion checks, showing the sound
		// kept in the files dir has this take's content.
		try (FileOutputStream o = new FileOutputStream(take)) { // what the microphone gave
			o.write(new byte[] { 1, 2, 3 });
		}
		// The take needs its own media info before the play button can start a player on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo());
		rec.findViewById(R.id.recordsounddialog_play).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());
		ok(rec);
		saved(a);
		Alarm stored = Alarm.getAlarm(app.getDatabase(), old.getId());
		File kept = new File(stored.getSound());
		// Expects the RECORDED type, the files dir as parent and a length of 3.
		assertEquals("RECORDED " + app.getFilesDir() + " 3", stored.getSoundType() + " " + kept.getParent() + " " + kept.length());
		assertTrue(kept.getName().startsWith("recording"));
	}

	@Test
	public void setWhileRecordingStopsTheRecorderFirstAndTheDialogsClockWithIt() {
		ManageAlarmActivity a = manage(new Intent(app, ManageAlarmActivity.class));
		shadowOf(a).clickMenuItem(R.id.createalarm_record);
		idle();
		AlertDialog rec = ShadowAlertDialog.getLatestAlertDialog();
		rec.findViewById(R.id.recordsounddialog_record).performClick();
		idle();
		// Reads the dialog's private recorder field so its state can be checked after Set.
		MediaRecorder recorder = ReflectionHelpers.getField(rec, "mr");
		rec.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // Set's own handler, before the dialog closes
		// The recorder is back in its initial state, that is stopped, while Set's handler runs.
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
		idle();
		// With no task left on the main looper the next task time is Duration.ZERO, so the
		// dialog's repeating tick was removed.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the clock stopped
	}

	@Test
	public void tappedRowOpensItsValuesAndSaveUpdatesIt() {
		long id = store("Old", 7, ALL, SoundType.MUSIC, "file:///sdcard/Music/wake.mp3", 5).getId();
		ListView l = list();
		// The row id is passed so the click opens that alarm.
		l.performItemClick(l.getChildAt(0), 0, id);
		ManageAlarmActivity a = manage(shadowOf(app).getNextStartedActivity());
		View v = a.getWindow().getDecorView();
		int t = R.id.managementitem_title;
		// Each value shows in its item's managementitem_title; the music item shows only the file
		// name wake.mp3, and 07:05 carries AM.
		assertEquals("Old|07:05 AM|SU M TU W TH F SA|wake.mp3", text(v, R.id.createalarm_title, t) + "|" + text(v, R.id.createalarm_time, t)
				+ "|" + text(v, R.id.createalarm_schedule, t) + "|" + text(v, R.id.createalarm_music, t));
		TimePickerDialog time = (TimePickerDialog) dialog(a.findViewById(R.id.createalarm_time));
		time.updateTime(20, 5);
		ok(time);
		// The update toast spells Updated with a capital U, unlike Alarm created, and must match
		// exactly.
		assertEquals("Alarm Updated", saved(a));
		List<Alarm> all = Alarm.getAlarms(app.getDatabase());
		// One row with the same id and the new hour proves the alarm was updated in place, not
		// stored again.
		assertEquals("1 " + id + " 20", all.size() + " " + all.get(0).getId() + " " + all.get(0).getTime().getHours());
		assertEquals(all.get(0).getNextTime(), scheduled(1).get(0).triggerAtTime);
	}

	@Test
	public void contextMenuDeleteSlidesRowOutThenDeletesAndCancelsSchedule() {
		store("Gone", 7, ALL, SoundType.ALARM, TONE, 5);
		assertEquals(1, scheduled(1).size());
		ListView l = list();
		View row = l.getChildAt(0);
		ShadowChoreographer.setPaused(true); // frames only as the clock moves, so the animation cannot run the clock on
		row.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Delete"
		assertNotNull(row.getAnimation());
		// Deletion waits for the slide-out to end: after 299 ms the alarm is still stored, and one
		// more millisecond completes the 300 ms run.
		shadowOf(Looper.getMainLooper()).idleFor(299, TimeUnit.MILLISECONDS);
		assertEquals(1, Alarm.getAlarms(app.getDatabase()).size());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertTrue(Alarm.getAlarms(app.getDatabase()).isEmpty());
		assertEquals(0, l.getAdapter().getCount());
		// Deleting also cancels the next-alarm schedule.
		assertTrue(scheduled(1).isEmpty());
	}

	/** Stores an alarm; AlarmManager fires it and the screen the service started opens. */
	ActivityController<AlarmActivity> ring(int snooze) {
		store("Wake", 7, ALL, SoundType.ALARM, TONE, snooze);
		// Assumes the just-stored alarm is the only one scheduled with code 1.
		fire(scheduled(1).get(0));
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmActivity.class, screen).setup();
	}

	@Test
	public void firedAlarmNotifiesReschedulesAndRingsLoudLoopingAndVibratingUntilCleared() {
		// Turns on the vibrate preference, which the ringing screen reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrate", true).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 2 so the test can see it raised to the maximum while ringing and set
		// back to 2 once the screen pauses.
		audio.setStreamVolume(STREAM_ALARM, 2, 0);
		ActivityController<AlarmActivity> c = ring(5);
		Notification n = notifications().get(0);
		assertEquals("Alarm: Wake", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(Alarm.getAlarms(app.getDatabase()).get(0).getNextTime(), scheduled(1).get(0).triggerAtTime);
		assertEquals("Wake", text(c.get().getWindow().getDecorView(), R.id.alarmactivity_title));
		MediaPlayer mp = players.get(players.size() - 1);
		assertTrue(mp.isPlaying() && mp.isLooping());
		assertEquals(STREAM_ALARM, shadowOf(mp).getTheAudioStreamType());
		assertEquals(audio.getStreamMaxVolume(STREAM_ALARM), audio.getStreamVolume(STREAM_ALARM));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		c.get().findViewById(R.id.alarmactivity_clear).performClick();
		assertTrue(notifications().isEmpty());
		assertTrue(c.get().isFinishing());
		c.pause();
		assertFalse(mp.isPlaying() || shadowOf(vibrator).isVibrating());
		assertEquals(2, audio.getStreamVolume(STREAM_ALARM));
	}

	@Test
	public void eachNotificationOpensItsOwnAlarmScreenWhoseClearCancelsIt() throws Exception {
		store("Gym", 7, ALL, SoundType.ALARM, TONE, 5);
		fire(scheduled(1).get(0));
		// Snoozing Meds directly schedules request code 2, whose firing posts a reminder
		// notification alongside Gym's.
		AlarmService.snoozeAlarm(app, app.getDatabase(), store("Meds", 8, ALL, SoundType.ALARM, TONE, 5));
		fire(scheduled(2).get(0)); // an "Alarm reminder"
		// Drops the screens the two fires started, so getNextStartedActivity returns the one each
		// notification's content intent opens.
		shadowOf(app).clearNextStartedActivities();
		assertEquals(2, notifications().size());
		for (Notification n : notifications()) {
			n.contentIntent.send();
			AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT), text(a.getWindow().getDecorView(), R.id.alarmactivity_title));
			a.findViewById(R.id.alarmactivity_clear).performClick();
			assertFalse(notifications().contains(n));
		}
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void screenOfAnAlarmDeletedSinceClosesAndReleasesItsWakeLock() {
		Alarm gone = store("Gone", 7, ALL, SoundType.ALARM, TONE, 5);
		fire(scheduled(1).get(0));
		Intent screen = shadowOf(app).getNextStartedActivity();
		// Deleted after the fire but before its screen opens.
		gone.delete(app.getDatabase());
		// Only create runs; the screen finishes there, as its alarm is gone.
		assertTrue(Robolectric.buildActivity(AlarmActivity.class, screen).create().get().isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void snoozeRefiresAfterSnoozeMinutesAsReminderAndPostsToWall() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("postonfacebook", true).commit();
		// Runs AsyncTasks inline, so the wall post is made during the snooze click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AlarmActivity a = ring(10).get();
		Session.openActiveSession(a, true, null); // connected to Facebook before
		long before = System.currentTimeMillis();
		a.findViewById(R.id.alarmactivity_snooze).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(notifications().isEmpty());
		ScheduledAlarm snooze = scheduled(2).get(0);
		// 600000 ms is the 10 snooze minutes, added to a moment between before and now, which
		// bounds the trigger time on both sides.
		assertTrue(snooze.triggerAtTime >= before + 600000 && snooze.triggerAtTime <= System.currentTimeMillis() + 600000);
		assertEquals(1, Request.getFeed().size());
		assertTrue(Request.getFeed().get(0).contains("I set an Alarm for 07:05 AM but instead I have decided to snooze"));
		fire(snooze);
		assertEquals("Alarm reminder", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void nextDayIsTodayBeforeTheTimeElseAWeekLater() {
		// Three cases: 23:59 is later today unless the test runs in that minute; the current
		// minute and 00:00 are never later than now, so they ring a week on.
		for (int[] hm : new int[][] { { 23, 59 }, { -1, -1 }, { 0, 0 } }) { // -1: the current minute
			Calendar want = new GregorianCalendar();
			// A -1 entry takes now's hour and minute.
			int h = hm[0] < 0 ? want.get(HOUR_OF_DAY) : hm[0], m = hm[0] < 0 ? want.get(MINUTE) : hm[1];
			boolean[] d = new boolean[7];
			d[want.get(DAY_OF_WEEK) - 1] = true;
			// A time equal to now counts as passed, so the only scheduled day, today, comes round
			// in seven days.
			if (h * 60 + m <= want.get(HOUR_OF_DAY) * 60 + want.get(MINUTE))
				want.add(DATE, 7);
			// Seconds and milliseconds are zeroed, since nextDay gives a whole minute.
			want.set(want.get(YEAR), want.get(MONTH), want.get(DATE), h, m, 0);
			want.set(MILLISECOND, 0);
			Schedule s = new Schedule();
			s.setSchedule(d[0], d[1], d[2], d[3], d[4], d[5], d[6]);
			Time t = new Time();
			t.setTime(h, m);
			assertEquals(want.getTime(), s.nextDay(t));
		}
	}

	@Test
	public void setTimeRejectsOutOfRangeAndKeepsOldValues() {
		Time t = new Time();
		t.setTime(23, 59);
		// Hours must be 0 to 23 and minutes 0 to 59; each value just outside is rejected.
		for (int[] bad : new int[][] { { 24, 0 }, { -1, 0 }, { 0, 60 }, { 0, -1 } }) {
			assertThrows(IllegalArgumentException.class, () -> t.setTime(bad[0], bad[1]));
			// A rejected call leaves the previous 23:59 in place.
			assertEquals("23:59", t.getHours() + ":" + t.getMinutes());
		}
		t.setTime(0, 0);
		assertEquals("0:0", t.getHours() + ":" + t.getMinutes());
	}

	@Test
	public void soundTypeForStoredIds() {
		// Stored ids 0 to 3 map in this order; 4 has no type and throws.
		assertArrayEquals(new SoundType[] { SoundType.NONE, SoundType.ALARM, SoundType.MUSIC, SoundType.RECORDED },
				new SoundType[] { SoundType.getForId(0), SoundType.getForId(1), SoundType.getForId(2), SoundType.getForId(3) });
		assertThrows(IllegalArgumentException.class, () -> SoundType.getForId(4));
	}

	@Test
	public void minutesPickerMapsMinutesToSpinnerPositions() {
		Activity a = Robolectric.buildActivity(ManageAlarmActivity.class).setup().get();
		// { 0 alarm (list from 5 min) or 1 check-in (from 0), minutes, position shown, position picked, minutes then }
		for (int[] k : new int[][] { { 0, 15, 2, 11, 60 }, { 0, 5, 0, 0, 5 }, { 1, 0, 0, 3, 15 }, { 1, 15, 3, 0, 0 } }) {
			// Alarm list starts at 5 in steps of 5, so 15 is position 2 and 60 position 11; the
			// check-in list starts at 0, so 15 is position 3.
			Snoozable s = k[0] == 0 ? new Alarm() : new CheckIn();
			s.setSnoozeTime(k[1]);
			MinutesPickerManagementItem item = new MinutesPickerManagementItem(a);
			item.set(s);
			AlertDialog d = dialog(item);
			Spinner spinner = (Spinner) d.findViewById(R.id.snoozetimedialog_snoozetime);
			assertEquals(k[2], spinner.getSelectedItemPosition());
			spinner.setSelection(k[3]);
			ok(d);
			// The picked minutes show in the item's label and are set on the Snoozable itself.
			assertEquals(k[4] + " min " + k[4], text(item, R.id.minutespicker_minutes) + " " + s.getSnoozeTime());
		}
	}

	@Test
	public void timeStringIn24And12HourForms() {
		assertEquals("00:05", AMPMUtil.timeString(true, false, 0, 5));
		// Hour 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 01 PM; with the second flag set the
		// AM/PM suffix is left out and only a trailing space remains, which trim drops.
		assertEquals("12:00 AM", AMPMUtil.timeString(false, false, 0, 0));
		assertEquals("12:30 PM", AMPMUtil.timeString(false, false, 12, 30));
		assertEquals("01:05 PM", AMPMUtil.timeString(false, false, 13, 5));
		assertEquals("01:05", AMPMUtil.timeString(false, true, 13, 5).trim());
	}
}
