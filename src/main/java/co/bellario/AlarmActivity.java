package co.bellario;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.bellario.model.Alarm;

import java.io.File;

/**
 * Activity that is launched when alarm goes off. Allows clearing or snoozing of
 * alarms.
 * 
 */
@SuppressLint("NewApi")
public class AlarmActivity extends BaseActivity
{
	/**
	 * Playback and the volume forcing both use the alarm stream, so the volume read here is the
	 * same one restored in onPause.
	 */
	private static final int STREAM = AudioManager.STREAM_ALARM;
	private static final String TAG = AlarmActivity.class.getCanonicalName();
	private MediaPlayer mp;
	private Ringtone ringtone;
	private AudioManager audioManager;
	private int maxVolume = 0;
	private int oldVolume;
	private int oldMode;
	private Vibrator vibrator;
	private Alarm alarm;
	private static final Handler handler = new Handler();
	private PowerManager.WakeLock lock;

	private void cancelNotification(int notificationId)
	{
		// cancel the notification
		NotificationManager nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		nm.cancel(notificationId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// acquire wake lock so the system screen stays on while we're doing
		// this
		lock = Utils.createFullWakeLock(this, TAG);
		// Acquired before super.onCreate so the device cannot sleep while the activity starts. It
		// is released in onPause.
		lock.acquire();

		// do standard stuff
		super.onCreate(savedInstanceState);
		// These flags let the activity show over the lock screen and switch the screen on when the
		// service launches it.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.alarmactivity);

		// get notification id and alarm from intent
		final int notificationId = getIntent().getIntExtra(BaseService.EXTRA_NOTIFICATIONID, -1);
		long alarmId = getIntent().getLongExtra(AlarmService.EXTRA_ALARMID, -1);
		// Without an alarm id there is nothing to show, so the activity fails at once instead of
		// ringing for an unknown alarm.
		if (alarmId == -1)
			throw new IllegalStateException("Alarm id is invalid");

		// fetch alarm from database
		alarm = Alarm.getAlarm(getDatabase(), alarmId);
		if (alarm == null)
		{
			// alarm has been deleted
			Log.d(TAG, "Couldn't get alarm from database, probably deleted already");
			// The alarm was deleted after it was scheduled, so the activity closes without
			// ringing. onPause is never called after finish() in onCreate, so the lock is
			// released here.
			lock.release();
			finish();
		}
		else
		{
			// set the title to the name of the alarm
			TextView title = (TextView) findViewById(R.id.alarmactivity_title);
			title.setText(alarm.getTitle());

			// configure clear button
			Button clear = (Button) findViewById(R.id.alarmactivity_clear);
			clear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cancelNotification(notificationId);
					finish();
				}
			});

			// configure snooze button
			Button snooze = (Button) findViewById(R.id.alarmactivity_snooze);
			snooze.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The wall post runs off the UI thread, so the snooze below is scheduled
					// without waiting for it.
					if (getPrefs().postOnFacebook())
					{
						new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								FacebookWrapper.postSnoozeOnWall(AlarmActivity.this, getPrefs().twentyFourHourFormat(), alarm);
								return null;
							}
						}.execute();
					}
					cancelNotification(notificationId);
					// Schedules a separate snoozed firing of AlarmService, which later shows a
					// notification titled "Alarm reminder".
					AlarmService.snoozeAlarm(getApplication(), getDatabase(), alarm);
					finish();
				}
			});

			// fetch system services
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
	}

	private Runnable setVolumeRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				// turn looping back on if it has been reset while playing
				if (mp != null && !mp.isLooping() && mp.isPlaying())
					mp.setLooping(true);
			}
			catch (Exception e)
			{
				// ignored, looping is checked again on the next run
			}
			// Reposts itself every 100 ms until onPause removes it. This pushes the volume back to
			// max if anything lowers it while ringing.
			audioManager.setStreamVolume(STREAM, maxVolume, 0);
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		// make sure the wake lock is held
		if (lock == null)
			lock = Utils.createFullWakeLock(this, TAG);
		if (!lock.isHeld())
			lock.acquire(); // make sure we're still locked!

		// set alarm stream to max volume
		maxVolume = audioManager.getStreamMaxVolume(STREAM);
		oldMode = audioManager.getRingerMode();
		// Forced to normal so a silent or vibrate ringer mode does not quiet the alarm. The old
		// mode is restored in onPause.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Read before the set on the next line; read afterwards, onPause would restore max volume
		// instead of the user's level.
		oldVolume = audioManager.getStreamVolume(STREAM);
		audioManager.setStreamVolume(STREAM, maxVolume, 0);
		handler.postDelayed(setVolumeRunnable, 100); // keep volume at max and
														// looping on
		Log.d(TAG, "Old volume is " + oldVolume + " max is " + maxVolume + " volume is now " + audioManager.getStreamVolume(STREAM));

		// play sounds or start recording playback
		mp = new MediaPlayer();
		mp.setAudioStreamType(STREAM);
		switch (alarm.getSoundType())
		{
		case NONE:
			// doesn't play anything
			break;
		case ALARM:
			// play the ringtone on the alarm stream
			Log.d(TAG, "Playing ringtone " + alarm.getSound());
			try
			{
				mp.setDataSource(this, Uri.parse(alarm.getSound()));
				mp.prepare();
			}
			catch (Exception e)
			{
				// A sound that cannot be loaded crashes the activity rather than leaving the alarm
				// silent.
				throw new RuntimeException(e);
			}
			break;
		case RECORDED:
			// play recording
			File recording = new File(alarm.getSound());
			if (!recording.exists())
			{
				throw new IllegalStateException("Recording has been deleted");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				recording.setReadable(true, false);
		// RECORDED has no break and falls through to here. After the existence check, a recording
		// is played by file path exactly like a song.
		case MUSIC:
			// play recording or song
			Log.d(TAG, "Playing sound " + alarm.getSound());
			try
			{
				mp.setDataSource(alarm.getSound());
				mp.prepare();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			break;
		default:
			throw new IllegalStateException();
		}
		mp.setLooping(true);
		mp.start();

		// Start vibrator
		long[] pattern = { 200, 200, 500, 500 };
		// Off/on times in ms: wait 200, buzz 200, wait 500, buzz 500. Repeat index 0 loops the
		// whole pattern until onPause cancels it.
		if (getPrefs().vibrate())
			vibrator.vibrate(pattern, 0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// stop ringtone
		handler.removeCallbacks(setVolumeRunnable);
		if (ringtone != null)
		{
			ringtone.stop();
			ringtone = null;
		}
		else if (mp != null)
		{
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;
		}
		vibrator.cancel();

		// restore everything
		audioManager.setRingerMode(oldMode);
		audioManager.setStreamVolume(STREAM, oldVolume, 0);
		lock.release();
	}
}
