/*
 * Lists stored goals, using BaseListFragment for the context menu, the add option, tap-to-edit and
 * animated delete. Each resume rebuilds the adapter from the database. Editing and adding both
 * open ManageGoalActivity, and only editing passes the chosen goal under "itemid".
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

import co.bellario.ManageGoalActivity;
import co.bellario.PrefsWrapper;
import co.bellario.R;
import co.bellario.model.Goal;
import co.bellario.views.BaseListItemView;
import co.bellario.views.GoalListItemView;

import java.util.List;

public class GoalsFragment extends BaseListFragment<Goal> {

	private ListView goals;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goalsfragment, null);
	
		goals = (ListView) view.findViewById(R.id.goalslist_goals);
		wireUpList(goals);
		
		return view;
	}
	
	@Override
	protected void updateList() {
		List<Goal> goals = Goal.getGoals(getDatabase());
		// The adapter is set even for an empty list, so getAdapter never returns null here once
		// the list has loaded.
		this.goals.setAdapter(new GoalsAdapter(getActivity(), getPrefs(), goals));
	}

	@Override
	protected void edit(Goal item) {
		Intent i = new Intent(getActivity(), ManageGoalActivity.class);
		// The goal itself is put in the intent, so the edit screen receives the item rather than a
		// lookup key.
		i.putExtra("itemid", item);
		startActivity(i);
	}

	@Override
	protected ArrayAdapter<Goal> getAdapter() {
		// The cast holds because updateList installs only a GoalsAdapter, which is an
		// ArrayAdapter.
		return (ArrayAdapter<Goal>) goals.getAdapter();
	}

	@Override
	protected void add() {
		// No extra is passed, and that absence is what sets this launch apart from the edit case.
		Intent i = new Intent(getActivity(), ManageGoalActivity.class);
		startActivity(i);
	}

	@Override
	protected ListView getListView() {
		return goals;
	}
	
	private static final class GoalsAdapter extends ListItemAdapter<Goal> {
		
		public GoalsAdapter(Context context, PrefsWrapper prefs, List<Goal> objects) {
			super(context, prefs, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoalListItemView view = (GoalListItemView) super.getView(position, convertView, parent);
			// The base getView reuses or creates the row and flags the last one; this fills in the
			// goal and the time format.
			view.set(getItem(position), prefs.twentyFourHourFormat());
			
			return view;
		}
		
		protected BaseListItemView<?> createView() {
			return new GoalListItemView(getContext());
		}
	}
}
