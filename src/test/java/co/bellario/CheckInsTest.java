/*
 * Tests check-ins: the list and its context-menu delete, creating and editing through
 * ManageCheckInActivity with its map and geocoder, and CheckInService's watch, arrival and expiry
 * handling. setUp swaps the LocationManager's service for a dynamic proxy that records geofence
 * requests into proximityAlerts and answers name searches from searchResults, and routes
 * AsyncTasks into background so runBackground decides when reverse lookups finish. Service intents
 * are read back from the shadow AlarmManager by action through alarm(), and runService handles one
 * directly on the test thread. store writes every-day check-ins a given number of hours ahead; the
 * earliest enabled one is the one watched.
 */
package co.bellario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.*;
import android.location.provider.IGeocodeCallback;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import co.bellario.model.CheckIn;
import co.bellario.views.YesNo;
import com.facebook.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CheckInsTest {
	private BetterMeApplication app;
	private ILocationManager locationService;
	/**
	 * Arguments of each requestGeofence call: index 0 the Geofence, index 1 the PendingIntent
	 * fired on arrival.
	 */
	private final List<Object[]> proximityAlerts = new ArrayList<>();
	/**
	 * Answers for forward name searches; empty unless a test fills it.
	 */
	private final List<Address> searchResults = new ArrayList<>();
	/**
	 * AsyncTask work queued by the overridden executor, run only when runBackground is called.
	 */
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void setUp() {
		app = (BetterMeApplication) RuntimeEnvironment.getApplication();
		Request.clearFeed();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		// Queues AsyncTask work instead of running it, so a test controls when lookups complete.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Robolectric 4.18.1 neither keeps proximity alerts nor answers name searches: this location service does.
		locationService = (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
				new Class<?>[] { ILocationManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("requestGeofence"))
						proximityAlerts.add(args);
					else if (method.getName().equals("forwardGeocode"))
						((IGeocodeCallback) args[1]).onResults(searchResults);
					// Every other call gets null, or false where a boolean is returned.
					return method.getReturnType() == boolean.class ? false : null;
				});
		// Points the LocationManager at the proxy, so geofence calls land in proximityAlerts.
		ReflectionHelpers.setField(app.getSystemService(LocationManager.class), "mService", locationService);
	}

	@Test
	public void listShowsEachCheckInAndDeletesFromTheContextMenu() {
		CheckIn swim = store("Swim", 1, true);
		CheckIn gym = store("Gym", 2, true);
		gym.getSchedule().setSchedule(false, true, false, false, false, true, false);
		// Persisting again updates Gym to Monday and Friday only.
		gym.persist(app.getDatabase());
		ListView list = checkInList();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Gym", text(row, R.id.alarmlistitem_title));
		int h = gym.getTime().getHours();
		// (h + 11) % 12 + 1 gives the 12-hour hour: 0 becomes 12, 12 stays 12, 13 becomes 1.
		assertEquals(String.format(Locale.US, "%02d:%02d ", (h + 11) % 12 + 1, gym.getTime().getMinutes()),
				text(row, R.id.alarmlistitem_time));
		assertEquals(app.getColor(R.color.enabled), color(row, R.id.alarmlistitem_mon));
		assertEquals(app.getColor(R.color.enabled), color(row, R.id.alarmlistitem_fri));
		assertEquals(app.getColor(R.color.disabled), color(row, R.id.alarmlistitem_sun));

		// Swim, one hour ahead, is the earliest enabled check-in, so it is watched.
		assertEquals(swim.getId(), watchedId());
		list.showContextMenuForChild(list.getChildAt(0));
		idle();
		ShadowChoreographer.setPaused(true); // else the slide-out animation moves the clock on
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The delete waits for a 300 ms slide-out: at 299 ms both rows are still stored, one more
		// millisecond removes one.
		ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
		assertEquals(2, stored().size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		ShadowChoreographer.setPaused(false);
		// With frames running again and a second passed, the list shows one row.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, list.getChildCount());
		// With Swim gone, the watch moves to Gym.
		assertEquals(gym.getId(), watchedId());
	}

	@Test
	public void tappedCheckInOpensWithItsValuesAndIsUpdated() {
		CheckIn gym = store("Gym", 2, true);
		ListView list = checkInList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ManageCheckInActivity manage = startedManageActivity();
		// Sets the reverse lookup answer for the stored location; runBackground lets the task
		// fetch it and post the address into the location item.
		geocoder(manage).setFromLocation(Arrays.asList(address(51.5, -0.1, "1 Gym Road")));
		runBackground();
		assertEquals("Gym", itemText(manage, R.id.managecheckin_title));
		assertEquals("1 Gym Road", itemText(manage, R.id.managecheckin_location));
		int h = gym.getTime().getHours();
		assertEquals(String.format(Locale.US, "%02d:%02d %s", (h + 11) % 12 + 1, gym.getTime().getMinutes(), h < 12 ? "AM" : "PM"),
				itemText(manage, R.id.managecheckin_time));
		((YesNo) manage.findViewById(R.id.managementitem_switch)).toggle();
		manage.findViewById(R.id.managecheckin_location).performClick();
		// A map click picks the location; after its lookup the map hides again.
		map(manage).clickMap(new LatLng(51.6, 0.1));
		runBackground();
		assertEquals(View.GONE, manage.findViewById(R.id.managecheckin_map).getVisibility());
		save(manage);
		assertEquals(1, stored().size());
		CheckIn edited = stored().get(0);
		assertEquals("Gym false 51.6,0.1", edited.getTitle() + " " + edited.isEnabled() + " "
				+ edited.getLocation().getLat() + "," + edited.getLocation().getLon());
	}

	@Test
	public void createRefusesMissingFieldsInOrderThenStoresAndWatches() {
		shadowOf((Activity) checkInList().getContext()).clickMenuItem(R.id.options_add);
		ManageCheckInActivity manage = startedManageActivity();
		assertSaveRefused(manage, "You must enter a title for this checkin");
		setTitle(manage, "");
		// An empty title is refused the same as a missing one.
		assertSaveRefused(manage, "You must enter a title for this checkin");
		setTitle(manage, "Gym");
		assertSaveRefused(manage, "You must select a location for this checkin");
		manage.findViewById(R.id.managecheckin_location).performClick();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.managecheckin_map).getVisibility());
		// A name search answers two places, each shown as a marker.
		searchResults.addAll(Arrays.asList(address(51.5, -0.1, "Gym North"), address(51.4, -0.2, "Gym South")));
		geocoder(manage).setFromLocation(Arrays.asList(address(51.4, -0.2, "1 South Street")));
		((EditText) manage.findViewById(R.id.managecheckin_searchstring)).setText("Gym");
		manage.findViewById(R.id.managecheckin_searchbutton).performClick();
		GoogleMap map = map(manage);
		assertEquals(2, map.getMarkers().size());
		// The second marker is Gym South at 51.4,-0.2, whose reverse lookup gives 1 South Street.
		assertTrue(map.clickMarker(map.getMarkers().get(1)));
		runBackground();
		assertEquals(View.GONE, manage.findViewById(R.id.managecheckin_map).getVisibility());
		assertEquals("1 South Street", itemText(manage, R.id.managecheckin_location));
		assertSaveRefused(manage, "You must select a time for this checkin");
		Calendar at = Calendar.getInstance();
		// Two hours ahead keeps the check-in's time still to come today.
		at.add(Calendar.HOUR_OF_DAY, 2);
		TimePickerDialog time = (TimePickerDialog) open(manage.findViewById(R.id.managecheckin_time));
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		confirm(time);
		assertSaveRefused(manage, "You must set a schedule for this checkin");
		AlertDialog days = open(manage.findViewById(R.id.managecheckin_schedule));
		((YesNo) days.findViewById(R.id.daypickerdialog_monday)).setChecked(true);
		confirm(days);
		AlertDialog buffer = open(manage.findViewById(R.id.managecheckin_buffer));
		((Spinner) buffer.findViewById(R.id.snoozetimedialog_snoozetime)).setSelection(3);
		confirm(buffer);
		save(manage);

		CheckIn gym = stored().get(0);
		// Monday alone gives the short schedule string M followed by a space.
		assertEquals("Gym 51.4,-0.2 " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " 15 M ",
				gym.getTitle() + " " + gym.getLocation().getLat() + "," + gym.getLocation().getLon() + " " + gym.getTime().getHours()
						+ ":" + gym.getTime().getMinutes() + " " + gym.getSnoozeTime() + " " + gym.getSchedule().toShortString());
		// The watch alarm fires five minutes before the check-in's time.
		assertEquals(gym.getNextTime() - 5 * 60 * 1000, alarm("setlocationalarm").triggerAtTime);
		assertEquals(gym.getId(), watchedId());
	}

	@Test
	public void watchSetsProximityAlertAndExpiryThenArrivalMovesOn() {
		CheckIn off = store("Off", 1, false);
		CheckIn gym = store("Gym", 2, true);
		CheckIn swim = store("Swim", 3, true);
		// Off is the earliest but disabled, so Gym is the watched one.
		assertEquals(gym.getId(), watchedId());
		Intent watch = shadowOf(alarm("setlocationalarm").operation).getSavedIntent();
		// Handing the watch intent Off's id sets neither a geofence nor an expiry, as Off is
		// disabled.
		runService(new Intent(watch).putExtra("checkinid", off.getId()));
		assertEquals(0, proximityAlerts.size());
		assertNull(alarm("checkinexpired"));

		runService(watch);
		assertEquals(1, proximityAlerts.size());
		Geofence fence = (Geofence) proximityAlerts.get(0)[0];
		// The geofence is a 100 m circle around the stored location.
		assertEquals("51.5,-0.1 100.0", fence.getLatitude() + "," + fence.getLongitude() + " " + fence.getRadius());
		Intent arrived = shadowOf((PendingIntent) proximityAlerts.get(0)[1]).getSavedIntent();
		// The arrival action carries a leading space and must match exactly.
		assertEquals(" locationfired", arrived.getAction());
		assertEquals(gym.getId(), arrived.getLongExtra("checkinid", -1));
		// Expiry is due five minutes after the check-in's time and names Gym.
		assertEquals(gym.getNextTime() + 5 * 60 * 1000, alarm("checkinexpired").triggerAtTime);
		assertEquals(gym.getId(), idIn(alarm("checkinexpired").operation));

		runService(arrived);
		// Arriving cancels the pending expiry and moves the watch to Swim.
		assertNull(alarm("checkinexpired"));
		assertEquals(swim.getId(), watchedId());
	}

	@Test
	public void watchAndExpiryForACheckInDeletedSinceDoNothing() {
		CheckIn gym = store("Gym", 1, true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("postonfacebook", true).commit();
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null);
		// A fix one minute old, which the expiry handling would otherwise use.
		setLastLocation(1);
		gym.delete(app.getDatabase());
		Intent watch = shadowOf(alarm("setlocationalarm").operation).getSavedIntent(); // still pending
		runService(watch);
		// The same intent with the expiry action, for the deleted check-in.
		runService(new Intent(watch).setAction("checkinexpired"));
		assertTrue(proximityAlerts.isEmpty() && Request.getFeed().isEmpty());
		assertNull(alarm("checkinexpired"));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void expiryPostsTheMissWhenLocatedElseLetsTheUserOffTheHook() {
		CheckIn gym = store("Gym", 1, true);
		Intent expired = new Intent(app, CheckInService.class).setAction("checkinexpired").putExtra("checkinid", gym.getId());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The 24-hour preference makes the posted time use the 24-hour hour in %02d form.
		prefs.edit().putBoolean("postonfacebook", true).putBoolean("twentyfourhour", true).commit();
		setLastLocation(1);
		runService(expired); // not connected: nothing is posted
		assertTrue(Request.getFeed().isEmpty());
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null);
		runService(expired);
		assertEquals(Arrays.asList(String.format(Locale.US, "I'm weak willed. Though I scheduled Gym at %02d:%02d, I decided to "
				+ "skip it or just be late ( this is an automated message from BetterMe: www.app-site.example )",
				gym.getTime().getHours(), gym.getTime().getMinutes())), Request.getFeed());

		// Across the remaining runs (posting off, a 31-minute-old fix, no fix, a disabled
		// check-in) nothing more is posted, and in all exactly two notifications result, both
		// about Gym.
		prefs.edit().putBoolean("postonfacebook", false).commit();
		runService(expired);
		setLastLocation(31);
		runService(expired);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("passive", null);
		runService(expired);
		runService(new Intent(expired).putExtra("checkinid", store("Off", 2, false).getId()));
		assertEquals(1, Request.getFeed().size());
		List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(2, notifications.size());
		for (Notification n : notifications)
			assertEquals("Checkin Expired|Your checkin Gym expired", shadowOf(n).getContentTitle() + "|"
					+ shadowOf(n).getContentText().toString().substring(0, 24));
	}

	private ListView checkInList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 1 holds the check-in list.
		main.getSupportActionBar().getTabAt(1).select();
		idle();
		return (ListView) main.findViewById(R.id.checkinlist_checkins);
	}

	private ManageCheckInActivity startedManageActivity() {
		return Robolectric.buildActivity(ManageCheckInActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private static String itemText(ManageCheckInActivity manage, int item) {
		return text(manage.findViewById(item), R.id.managementitem_title);
	}

	private static AlertDialog open(View item) {
		item.performClick();
		// The latest dialog may be a TimePickerDialog, which callers cast to.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void setTitle(ManageCheckInActivity manage, String title) {
		AlertDialog dialog = open(manage.findViewById(R.id.managecheckin_title));
		((EditText) dialog.findViewById(R.id.titleinputdialog_title)).setText(title);
		confirm(dialog);
	}

	private static void save(ManageCheckInActivity manage) {
		shadowOf(manage).clickMenuItem(R.id.createalarm_save);
		// A save that passes finishes the activity.
		assertTrue(manage.isFinishing());
	}

	private void assertSaveRefused(ManageCheckInActivity manage, String toast) {
		shadowOf(manage).clickMenuItem(R.id.createalarm_save);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(manage.isFinishing());
		// A refused save stores nothing.
		assertEquals(0, stored().size());
	}

	private static GoogleMap map(ManageCheckInActivity manage) {
		// The map fragment sits in fragment_container while the map is shown.
		return ((SupportMapFragment) manage.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMap();
	}

	private ShadowGeocoder geocoder(ManageCheckInActivity manage) {
		// The activity's private geocoder gets the proxy service too, so forward searches reach
		// searchResults, while its shadow sets reverse results.
		Geocoder geocoder = ReflectionHelpers.getField(manage, "geocoder");
		ReflectionHelpers.setField(geocoder, "mService", locationService);
		return Shadow.extract(geocoder);
	}

	private static Address address(double lat, double lon, String line) {
		Address address = new Address(Locale.US);
		address.setLatitude(lat);
		address.setLongitude(lon);
		address.setAddressLine(0, line);
		return address;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the AsyncTasks' background work (the reverse lookup), then what they post back. */
	private void runBackground() {
		// Tasks queued while earlier ones run are run too, before the looper is idled for what
		// they posted.
		while (!background.isEmpty())
			background.remove(0).run();
		idle();
	}

	private void runService(Intent intent) {
		// Handles the intent directly on the test thread, as the service is not started by the
		// system here.
		Robolectric.buildService(CheckInService.class, intent).create().get().onHandleIntent(intent);
	}

	private void setLastLocation(int minutesAgo) {
		Location location = new Location("passive");
		// The L makes the product a long, giving 60000 ms per minute.
		location.setTime(System.currentTimeMillis() - minutesAgo * 60 * 1000L);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("passive", location);
	}

	/** The CheckInService alarm with this action, or null. */
	private ScheduledAlarm alarm(String action) {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().filter(alarm -> {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			// Matches on both the CheckInService component and the exact action.
			return i.getComponent().getClassName().equals(CheckInService.class.getName()) && action.equals(i.getAction());
		}).findFirst().orElse(null);
	}

	private static long idIn(PendingIntent operation) {
		// -1 when the intent carries no checkinid.
		return shadowOf(operation).getSavedIntent().getLongExtra("checkinid", -1);
	}

	private long watchedId() {
		// Fails with a NullPointerException when no watch alarm is pending.
		return idIn(alarm("setlocationalarm").operation);
	}

	private List<CheckIn> stored() {
		return CheckIn.getCheckIns(app.getDatabase());
	}

	/** Stores a check-in at 51.5,-0.1 on every day, at the current time plus the given hours. */
	private CheckIn store(String title, int hoursFromNow, boolean enabled) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
		CheckIn checkIn = new CheckIn(new CheckIn.Location(51.5, -0.1));
		checkIn.setTitle(title);
		checkIn.setEnabled(enabled);
		checkIn.getTime().setTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		checkIn.getSchedule().setSchedule(true, true, true, true, true, true, true);
		checkIn.persist(app.getDatabase());
		// Reloads by title so the returned check-in has its stored id; titles must differ within a
		// test.
		return stored().stream().filter(stored -> stored.getTitle().equals(title)).findFirst().get();
	}
}
