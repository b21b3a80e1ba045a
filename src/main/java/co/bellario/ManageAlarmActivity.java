/*
 * Edits one alarm, either an existing one passed in as the "itemid" extra or a new one, by binding
 * it to title, time, schedule and snooze views that write into it directly. The sound comes from
 * one of three sources: the system ringtone picker, an audio content picker, or a clip recorded
 * from the menu. Each result is stored in the alarm, and then updateSoundsText shows the chosen
 * title under the matching row and blanks the other. onSave checks that the alarm is complete
 * before persisting it.
 */
package co.bellario;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import co.bellario.dialogs.RecordSoundDialog;
import co.bellario.model.Alarm;
import co.bellario.views.ManagementItem;
import co.bellario.views.MinutesPickerManagementItem;
import co.bellario.views.ScheduleManagementItem;
import co.bellario.views.TimeManagementItem;
import co.bellario.views.TitleManagementItem;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class ManageAlarmActivity extends BaseManagementActivity {
    private static final int REQUESTCODE_MUSIC = 1;
    private static final int REQUESTCODE_ALARM = 2;
    private static final String TAG = ManageAlarmActivity.class.getCanonicalName();

    private ManagementItem alarmView;
    private ManagementItem musicView;
    private Alarm alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managealarm);
        // updating comes from the base class; when true, the alarm to edit arrives as the
        // serializable "itemid" extra.
        if (updating) {
            alarm = (Alarm) getIntent().getSerializableExtra("itemid");
        } else {
            alarm = new Alarm();
        }
        TitleManagementItem titleView = (TitleManagementItem) findViewById(R.id.createalarm_title);
        titleView.setTitleable(alarm);
        TimeManagementItem timeView = (TimeManagementItem) findViewById(R.id.createalarm_time);
        timeView.setTimable(alarm);
        alarmView = (ManagementItem) findViewById(R.id.createalarm_alarm);
        musicView = (ManagementItem) findViewById(R.id.createalarm_music);
        ScheduleManagementItem schedule = (ScheduleManagementItem) findViewById(R.id.createalarm_schedule);
        schedule.setScheduleable(alarm);
        MinutesPickerManagementItem snooze = (MinutesPickerManagementItem) findViewById(R.id.createalarm_snoozetime);
        snooze.set(alarm);
        // Only an existing alarm has a sound to show: ALARM is resolved to a ringtone title, MUSIC
        // to a track title, and any other type leaves both rows as laid out.
        if (updating) {
            if (alarm.getSoundType() == Alarm.SoundType.ALARM) {
                Ringtone ringtone = Utils.getRingtone(this, alarm.getSound());
                updateSoundsText(ringtone.getTitle(this));
            } else if (alarm.getSoundType() == Alarm.SoundType.MUSIC) {
                updateSoundsText(Utils.getMusicTitle(this, alarm.getSound()));
            }
        }
        // The pick comes back in onActivityResult under REQUESTCODE_ALARM.
        alarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                startActivityForResult(i, REQUESTCODE_ALARM);
            }
        });
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // Accepts any audio type; the picked item is turned into a file path in
                // onActivityResult.
                i.setType("audio/*");
                startActivityForResult(i, REQUESTCODE_MUSIC);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.createalarm_record:
                try {
                    // If building the dialog throws IOException, no dialog shows and the alarm's
                    // sound is left unchanged.
                    new RecordSoundDialog(this, new RecordSoundDialog.Listener() {
                        @Override
                        public void onSoundRecorded(RecordSoundDialog dialog, File recording) {
                            alarm.setSound(Alarm.SoundType.RECORDED, recording.getAbsolutePath());
                            // For a RECORDED sound, updateSoundsText blanks both rows whatever
                            // text it gets, so null is passed.
                            updateSoundsText(null);
                        }
                    }).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "request " + requestCode + " resultCode " + resultCode);
        Utils.logIntentContents(data);
        // A cancelled picker leaves the alarm's sound as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_MUSIC:
                    String musicPath = Utils.getMusicPathFromIntent(data);
                    // A null path means the picked content gave no usable path, so the sound is
                    // not changed.
                    if (musicPath != null) {
                        alarm.setSound(Alarm.SoundType.MUSIC, musicPath);
                        updateSoundsText(Utils.getMusicTitle(this, alarm.getSound()));
                    }
                    break;
                case REQUESTCODE_ALARM:
                    Ringtone ringtone = Utils.getRingtoneFromIntent(this, data);
                    if (ringtone != null) {
                        // The type is set before updateSoundsText because that method chooses the
                        // row from the alarm's current type.
                        alarm.setSound(Alarm.SoundType.ALARM, Utils.getRingtonePathFromIntent(data));
                        updateSoundsText(ringtone.getTitle(this));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows newText only under the row that matches the alarm's sound type and blanks the other,
     * so at most one row shows a title; for example, after a music pick the alarm row is cleared.
     */
    private final void updateSoundsText(String newText) {
        if (alarm.getSoundType() == Alarm.SoundType.ALARM) {
            alarmView.setText(newText);
            musicView.setText(null);
        } else if (alarm.getSoundType() == Alarm.SoundType.MUSIC) {
            alarmView.setText(null);
            musicView.setText(newText);
        } else {
            alarmView.setText(null);
            musicView.setText(null);
        }
    }

    @Override
    protected String getSubTitle() {
        return updating ? "Edit Alarm" : "Create Alarm";
    }

    @Override
    protected boolean onSave() {
        boolean ok = false;
        // Checks run in the order time, schedule, sound, and the first one missing is reported
        // with nothing saved. When updating, the time check is skipped; a new alarm needs its time
        // picked.
        if (updating || alarm.getTime().picked) {
            if (!alarm.getSchedule().isEmpty()) {
                if (alarm.getSound() != null) {
                    // This is the only path that returns true and the only one that persists.
                    ok = true;
                    Toast.makeText(this, updating ? "Alarm Updated"
                            : "Alarm created", Toast.LENGTH_SHORT)
                            .show();
                    alarm.persist(getDatabase());
                } else {
                    Toast.makeText(this, "You must pick a sound for this alarm",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "You must pick a schedule for this alarm",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "You must pick a time for this alarm",
                    Toast.LENGTH_SHORT).show();
        }
        return ok;
    }
}
