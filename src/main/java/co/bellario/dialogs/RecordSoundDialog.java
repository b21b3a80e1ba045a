/*
 * Records a microphone clip into a temporary cache file, lets the user play it back, and on Set
 * moves it into the app's files directory and hands the new file to a Listener. One MediaRecorder
 * and one MediaPlayer serve the whole dialog and are released when it leaves the window. The
 * button handlers and the timer share the recording flag and startTime. cleanUpRecordings deletes
 * stored recordings that no alarm refers to.
 */
package co.bellario.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.bellario.Database;
import co.bellario.R;
import co.bellario.model.Alarm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class RecordSoundDialog extends AlertDialog {
	/**
	 * Callback triggered when a sound is recorded
	 */
	public interface Listener {
		public void onSoundRecorded(RecordSoundDialog dialog, File recording);
	}

	private static final String TAG = RecordSoundDialog.class
			.getCanonicalName();
	/**
	 * Static, so all instances share one handler, and each dialog removes only its own
	 * timerUpdater.
	 */
	private static Handler handler = new Handler();
	private final MediaRecorder mr = new MediaRecorder();
	private final MediaPlayer mp = new MediaPlayer();
	private boolean recording = false;
	private long startTime;
	private TextView timer;
	/**
	 * Reposts itself every 90 ms until removeCallbacks is called, and shows the time since
	 * startTime.
	 */
	private final Runnable timerUpdater = new Runnable() {
		@Override
		public void run() {
			updateTimer();
			handler.postDelayed(timerUpdater, 90);
		}
	};

	public RecordSoundDialog(final Context context, final Listener listener)
			throws IOException {
		super(context);
		// Created in the cache directory; an IOException here propagates out of the constructor.
		final File tempFile = File.createTempFile("recording", "temp",
				context.getCacheDir());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.recordsounddialog, null);
		timer = (TextView) dialogView
				.findViewById(R.id.recordsounddialog_clock);
		final Button record = (Button) dialogView
				.findViewById(R.id.recordsounddialog_record);
		final Button play = (Button) dialogView
				.findViewById(R.id.recordsounddialog_play);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When stopping, the recorder is stopped and play is re-enabled. One last update
				// after the callbacks are removed freezes the timer at its final value.
				if (recording) {
					mr.stop();
					play.setEnabled(true);
					record.setText("Record");

					handler.removeCallbacks(timerUpdater);
					updateTimer();

					recording = false;
				} else {
					try {
						// Any earlier take is deleted before the recorder is prepared on the same
						// path.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						prepareMediaRecorder(mr, tempFile);
						mr.start();

						record.setText("Stop");
						play.setEnabled(false);

						recording = true;

						startTime = System.currentTimeMillis();
						updateTimer();

						handler.post(timerUpdater);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Recording failed", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (tempFile.exists()) {
						// Makes the file readable by everyone on Gingerbread and later, before the
						// player opens it by path.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
							tempFile.setReadable(true, false);

						startTime = System.currentTimeMillis();
						updateTimer();
						handler.post(timerUpdater);

						play.setEnabled(false);
						record.setEnabled(false);

						// reset returns the player to the idle state that setDataSource requires,
						// so the clip can be played again.
						mp.reset();
						mp.setDataSource(tempFile.getAbsolutePath());
						// When playback ends, both buttons come back and the timer stops.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								record.setEnabled(true);
								play.setEnabled(true);
								handler.removeCallbacks(timerUpdater);
							}
						});
						mp.prepare();
						mp.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.setIcon(R.drawable.ic_menu_record);
		this.setTitle("Record Sound");
		this.setView(dialogView);
		this.setButton(AlertDialog.BUTTON_POSITIVE, "Set",
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A take still being recorded is finished first, so the stored file is complete.
						if (recording) {
							mr.stop();
							recording = false;
						}
						// The stored name starts with recording, the prefix cleanUpRecordings
						// limits its search to.
						File storageFile = new File(context.getFilesDir(),
								"recording" + System.currentTimeMillis());
						tempFile.renameTo(storageFile);
						Log.d(TAG,
								"Recording stored in "
										+ storageFile.getAbsolutePath());
						listener.onSoundRecorded(RecordSoundDialog.this,
								storageFile);
					}
				});
		this.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discards the take; files already moved by Set are not touched.
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
				});
	}

	private final void updateTimer() {
		// For 12345 ms elapsed, milliesOnly is 345, seconds is 12 and centies is 34, so the text
		// reads 12:34. Seconds grow past 99 without rolling over into minutes.
		int millies = (int) (System.currentTimeMillis() - startTime);
		int milliesOnly = millies % 1000;
		int seconds = (millies - milliesOnly) / 1000;
		int centies = milliesOnly - milliesOnly % 10;
		centies = centies / 10;
		timer.setText(String.format(Locale.US, "%02d:%02d", seconds, centies));
	}

	private static void prepareMediaRecorder(MediaRecorder mediaRecorder,
			File recFile) throws IllegalStateException, IOException {
		// Called before every take: reset clears the previous setup, and the source, format,
		// encoder and output file are set in this order before prepare.
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mediaRecorder.setOutputFile(recFile.getAbsolutePath());
		mediaRecorder.prepare();
	}

	/**
	 * Cleans up unneeded recording files
	 * 
	 */
	public static final void cleanUpRecordings(Context context, Database db) {
		// gather up recordings that are being used in alarms
		List<String> recordingsUsed = new ArrayList<String>();
		// A recording is kept if some alarm's sound is that file; alarms store absolute paths,
		// so their file names are compared with the names list() returns.
		List<Alarm> alarms = Alarm.getAlarms(db);
		for (Alarm a : alarms)
			if (a.getSoundType() == Alarm.SoundType.RECORDED)
				recordingsUsed.add(new File(a.getSound()).getName());

		// remove the unused recordings
		File filesDir = context.getFilesDir();
		String[] recordingFiles = filesDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("recording");
			}
		});
		// Files in the files directory whose names start with recording and match no alarm are
		// deleted. The temp file is in the cache directory, so it is not listed.
		for (String r : recordingFiles) {
			if (!recordingsUsed.contains(r)) {
				Log.d(TAG, "removing unneeded recording " + r);
				File file = new File(filesDir, r);
				if (file.exists())
					file.delete();
			}
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer and frees both media objects, so this instance cannot record or play
		// afterwards.
		handler.removeCallbacks(timerUpdater);
		mp.release();
		mr.release();
	}

}
