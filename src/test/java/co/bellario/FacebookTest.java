/*
 * Drives the Facebook sign-in path of MainActivity and the HTTP GET helper against local servers.
 * Each test starts signed out with AsyncTask work run inline, so once idle() drains the main
 * looper, the session, the preferences and the server's recorded people can be checked directly.
 * The last test answers only a second connection, which shows that a stalled one is dropped and
 * tried again.
 */
package co.bellario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.Session;

import dataadder.DataAdderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Before
	public void setUp() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		// Runs AsyncTasks inline, leaving only main-looper posts for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectSendsUserOnceAndDisconnectSignsOut() throws Exception {
		DataAdderServer server = new DataAdderServer(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		try {
			Session.setStandInUser("Ada Mary", "Lovelace", "ada+1@example.com");
			prefs.edit().putBoolean("postonfacebook", true)
					.putString("dataadderserver", "http://127.0.0.1:" + server.getPort()).commit();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			idle();
			assertTrue(Session.getActiveSession().isOpened());
			assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_stream", "email")));
			assertEquals(1, server.getPeople().size());
			assertArrayEquals(new String[] { "Ada Mary", "Lovelace", "ada+1@example.com" }, server.getPeople().get(0));
			assertTrue(prefs.getBoolean("fbdataadded", false));

			// A second resume must not send the user again, so the count stays at 1 while
			// fbdataadded is set.
			main.pause().resume();
			idle();
			assertEquals(1, server.getPeople().size());

			// Turning posting off and resuming signs out at once: no idle() is needed before the
			// session is gone and fbdataadded is cleared.
			prefs.edit().putBoolean("postonfacebook", false).commit();
			main.pause().resume();
			assertNull(Session.getActiveSession());
			assertFalse(prefs.getBoolean("fbdataadded", true));
		} finally {
			server.stop();
			// Restores the default user so this one does not reach other tests.
			Session.setStandInUser("Test", "User", "test.user@example.com");
		}
	}

	@Test
	public void httpGetReturnsBodyAndErrorBodyWithoutRetry() throws Exception {
		DataAdderServer server = new DataAdderServer(0);
		try {
			assertEquals("added", HttpUtils.doHttpGet(server.getUrl() + "?fname=A&lname=B&email=c"));
			long start = System.nanoTime();
			assertEquals("missing fname, lname or email", HttpUtils.doHttpGet(server.getUrl() + "?fname=A"));
			// An error answer must come back within a second, so the helper returned the error
			// body rather than waiting to try again.
			assertTrue("retried", System.nanoTime() - start < 1_000_000_000L);
			assertEquals(1, server.getPeople().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void httpGetGivesUpOnAStalledAnswerAndTriesAgain() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			FutureTask<String> get = new FutureTask<>(() -> HttpUtils.doHttpGet("http://127.0.0.1:" + server.getLocalPort() + "/"));
			new Thread(get).start();
			// Bounds each accept to ten seconds, so the test fails instead of hanging if the
			// helper never opens a second connection.
			server.setSoTimeout(10000);
			try (Socket stalled = server.accept(); Socket answered = server.accept()) { // the first is never answered
				answered.getInputStream().read(new byte[4096]);
				answered.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nadded".getBytes("US-ASCII"));
			}
			assertEquals("added", get.get());
		}
	}
}
