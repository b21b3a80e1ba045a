/*
 * List row for an Alarm that adds an icon for the alarm's sound type to the common timed row. The
 * icons are looked up after the base constructor has inflated the row layout. set first fills the
 * title, days and time through the base classes, then shows at most one icon.
 */
package co.bellario.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.bellario.R;
import co.bellario.model.Alarm;

@SuppressLint("NewApi")
public class AlarmListItemView extends BaseTimedListItemView<Alarm> {

    private ImageView icon_recording;
    private ImageView icon_music;
    private ImageView icon_alarm;

    public AlarmListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmListItemView(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs after super has inflated the layout, so the icon views already exist in this row.
     */
    private final void init(final Context context) {
        this.icon_recording = (ImageView) findViewById(R.id.alarmlistitem_icon_recording);
        this.icon_music = (ImageView) findViewById(R.id.alarmlistitem_icon_music);
        this.icon_alarm = (ImageView) findViewById(R.id.alarmlistitem_icon_alarm);
    }

    @Override
    public void set(final Alarm alarm, final boolean twentyFourHour) {
        super.set(alarm, twentyFourHour);
        // All icons are hidden first so an icon from an earlier set call on the same view does not
        // stay visible next to the new one.
        this.icon_recording.setVisibility(INVISIBLE);
        this.icon_music.setVisibility(INVISIBLE);
        this.icon_alarm.setVisibility(INVISIBLE);
        switch (alarm.getSoundType()) {
            case ALARM:
                this.icon_alarm.setVisibility(VISIBLE);
                break;
            case MUSIC:
                this.icon_music.setVisibility(VISIBLE);
                break;
            case RECORDED:
                this.icon_recording.setVisibility(VISIBLE);
                break;
            // NONE shows no icon; any sound type not listed here throws IllegalStateException.
            case NONE:
                break;
            default:
                throw new IllegalStateException();
        }
    }

}
