/*
 * Lists stored alarms under a clock, relying on BaseListFragment for context-menu edit and delete,
 * animated removal and a reload on each resume. Resume applies the 12/24-hour preference to the
 * clock and starts its redraw loop on the shared handler, and pause stops it. Editing and adding
 * both open ManageAlarmActivity, and only editing passes the chosen alarm under "itemid".
 */
package co.bellario.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.bellario.ManageAlarmActivity;
import co.bellario.PrefsWrapper;
import co.bellario.R;
import co.bellario.model.Alarm;
import co.bellario.views.AlarmListItemView;
import co.bellario.views.BaseListItemView;
import co.bellario.views.ClockView;

import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmListFragment extends BaseListFragment<Alarm> {

	private ClockView clock;
	private ListView alarms;
	
	// Redraws the clock every half second while the fragment is resumed.
	private final Runnable refresh = new Runnable() {
		public void run() {
			clock.update();
			handler.postDelayed(this, 500);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarmlistfragment, null);
		
		clock = (ClockView) view.findViewById(R.id.alarmlist_clock);
		
		alarms = (ListView) view.findViewById(R.id.alarmlist_alarms);
		registerForContextMenu(alarms);

		// wireUpList also loads removalAnimation, which remove() needs before any delete can
		// animate.
		wireUpList(alarms);
		
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.options_testingalarm:
			// Sets the first alarm (or a new one) to ring every day one or two minutes from now.
			GregorianCalendar cal = new GregorianCalendar();
			// Adding two minutes past the half-minute keeps the alarm at least 30 seconds away: at
			// 10:15:40 the alarm is set for 10:17, and at 10:15:20 for 10:16.
			cal.add(Calendar.MINUTE, cal.get(Calendar.SECOND) > 30 ? 2 : 1);

			List<Alarm> alarms = Alarm.getAlarms(getDatabase());
			// With no alarms a new Alarm is built; otherwise the first stored alarm is
			// overwritten, and persist saves it either way.
			Alarm testing = alarms.size() == 0 ? new Alarm() : Alarm.getAlarms(getDatabase()).get(0);
			testing.getSchedule().setSchedule(true, true, true, true, true, true, true);
			testing.getTime().setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			testing.persist(getDatabase());
			updateList();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result; 	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This runs after super.onResume, which has already reloaded the list through updateList.
		clock.setFormat(getBaseActivity().getPrefs().twentyFourHourFormat());
				
		// post runs refresh on the next pass of the handler's loop, and refresh then re-posts
		// itself until onPause removes it.
		handler.post(refresh);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Without this the runnable would keep re-posting itself and redrawing the clock after the
		// fragment has left the screen.
		handler.removeCallbacks(refresh);
	}
	
	@Override
	protected final void edit(Alarm alarm) {
		Intent i = new Intent(getActivity(), ManageAlarmActivity.class);
		i.putExtra("itemid", alarm);
		startActivity(i);
	}

	@Override
	protected final void updateList() {
		List<Alarm> alarms = Alarm.getAlarms(getDatabase());
		// With no alarms the list gets a null adapter rather than an empty one, so getAdapter then
		// returns null.
		this.alarms.setAdapter(alarms.size() > 0 ? new AlarmAdapter(getActivity(), getPrefs(), alarms) : null); 
	}
	
	@Override
	protected ArrayAdapter<Alarm> getAdapter() {
		return (ArrayAdapter<Alarm>) alarms.getAdapter();
	}
	
	@Override
	protected void add() {
		Intent i = new Intent(getActivity(), ManageAlarmActivity.class);
		startActivity(i);
	}

	@Override
	protected ListView getListView() {
		return alarms;
	}
	
	private static final class AlarmAdapter extends ListItemAdapter<Alarm> {
				
		public AlarmAdapter(Context context, PrefsWrapper prefs, List<Alarm> objects) {
			super(context, prefs, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlarmListItemView view = (AlarmListItemView) super.getView(position, convertView, parent);
			// The base getView has already reused or created the row and marked the last one; this
			// fills in the alarm and the time format.
			view.set(getItem(position), prefs.twentyFourHourFormat());
			
			return view;
		}
		
		protected BaseListItemView<?> createView() {
			return new AlarmListItemView(getContext());
		}
	}
}
