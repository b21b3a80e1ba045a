/*
 * Static helpers that log an intent's contents, turn picker-result intents and URI strings into
 * ringtones, paths or a media title, and build wake locks. None of them keep state, and each works
 * only on its arguments.
 */
package co.bellario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Set;

/**
 * Utility methods
 * 
 */
public class Utils {
	private static final String TAG = Utils.class.getCanonicalName();

	/**
	 * Logs only the data URI and the names of the extras, not their values; a null intent logs
	 * nothing.
	 */
	public static final void logIntentContents(Intent intent) {
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null)
				Log.d(TAG, "data " + data.toString());

			Bundle extras = intent.getExtras();
			if (extras != null) {
				Set<String> keys = extras.keySet();
				if (keys != null) {
					for (String key : keys)
						Log.d(TAG, "key " + key);
				}
			}
		}

	}

	public static final Ringtone getRingtone(Context context, String soundUri) {
		return RingtoneManager.getRingtone(context, Uri.parse(soundUri));
	}

	/**
	 * Reads the URI a ringtone picker stored under EXTRA_RINGTONE_PICKED_URI and returns null when
	 * there are no extras or no picked URI.
	 */
	public static final String getRingtonePathFromIntent(Intent intent) {
		String path = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Uri alert = (Uri) extras
					.getParcelable(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			path = alert != null ? alert.toString() : null;
		}
		return path;
	}

	/**
	 * Does the same lookup as getRingtonePathFromIntent but returns the Ringtone for that URI, or
	 * null when none was picked.
	 */
	public static final Ringtone getRingtoneFromIntent(Context context,
			Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras != null) {
			Uri alert = (Uri) extras
					.getParcelable(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (alert != null) {
				Log.d(TAG, alert.toString());
				return RingtoneManager.getRingtone(context, alert);
			}
		}
		return null;
	}

	public static final String getMusicPathFromIntent(Intent intent) {
		Uri uri = intent.getData();
		return uri != null ? uri.toString() : null;
	}

	/**
	 * A numeric last path segment is taken as a MediaStore audio ID: for .../audio/media/42 the
	 * title of row 42 is queried. Otherwise, for /sdcard/song.mp3, the segment song.mp3 itself is
	 * returned.
	 */
	public static final String getMusicTitle(Activity activity, String soundUri) {
		long id;
		try {
			id = Long.parseLong(Uri.parse(soundUri).getLastPathSegment());
		} catch (NumberFormatException e) {
			Log.d(TAG, "we probably have a path here.. " + soundUri);
			return Uri.parse(soundUri).getLastPathSegment();
		}
		String title = null;
		String[] proj = { MediaStore.Audio.Media.TITLE };
		Cursor audioCursor = activity.managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Audio.Media._ID + "= ?",
				new String[] { Long.toString(id) }, null);
		// Null is returned when no audio row has that ID.
		if (audioCursor.moveToFirst())
			title = audioCursor
					.getString(audioCursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
		return title;
	}

	/**
	 * Full wake lock that also turns the screen on when acquired and keeps it lit briefly after
	 * release.
	 */
	public static final PowerManager.WakeLock createFullWakeLock(Context context, String tag) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);
	}
	
	/**
	 * Partial wake lock, which keeps only the CPU running; it is given the same extra flags as
	 * createFullWakeLock.
	 */
	public static final PowerManager.WakeLock createPartialWakeLock(Context context, String tag) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);
	}
}
