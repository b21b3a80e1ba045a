/*
 * Lists stored check-ins, using BaseListFragment for the context menu, the add option, tap-to-edit
 * and animated delete. Each resume rebuilds the adapter from the database. Editing and adding both
 * open ManageCheckInActivity, and only editing passes the chosen check-in under "itemid".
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

import co.bellario.ManageCheckInActivity;
import co.bellario.PrefsWrapper;
import co.bellario.R;
import co.bellario.model.CheckIn;
import co.bellario.views.BaseListItemView;
import co.bellario.views.CheckInListItemView;

import java.util.List;

public class CheckinsFragment extends BaseListFragment<CheckIn> {

	private ListView checkins;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.checkinsfragment, null);

		checkins = (ListView) view.findViewById(R.id.checkinlist_checkins);

		wireUpList(checkins);

		return view;
	}

	@Override
	protected final void updateList() {
		List<CheckIn> checkins = CheckIn.getCheckIns(getDatabase());
		// The adapter is set even for an empty list, so getAdapter never returns null here once
		// the list has loaded.
		this.checkins.setAdapter(new CheckInsAdapter(getActivity(), getPrefs(), checkins)); 
	}

	@Override
	protected void edit(CheckIn item) {
		Intent i = new Intent(getActivity(), ManageCheckInActivity.class);
		// The check-in itself is put in the intent, so the edit screen receives the item rather
		// than a lookup key.
		i.putExtra("itemid", item);
		startActivity(i);
	}

	@Override
	protected ArrayAdapter<CheckIn> getAdapter() {
		// The cast holds because updateList installs only a CheckInsAdapter, which is an
		// ArrayAdapter.
		return (ArrayAdapter<CheckIn>) checkins.getAdapter();
	}
	@Override
	protected void add() {
		// No extra is passed, and that absence is what sets this launch apart from the edit case.
		Intent i = new Intent(getActivity(), ManageCheckInActivity.class);
		startActivity(i);
	}

	@Override
	protected ListView getListView() {
		return checkins;
	}

	private static final class CheckInsAdapter extends ListItemAdapter<CheckIn> {

		public CheckInsAdapter(Context context, PrefsWrapper prefs, List<CheckIn> objects) {
			super(context, prefs, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckInListItemView view = (CheckInListItemView) super.getView(position, convertView, parent);
			// The base getView reuses or creates the row and flags the last one; this fills in the
			// check-in and the time format.
			view.set(getItem(position), prefs.twentyFourHourFormat());

			return view;
		}

		protected BaseListItemView<?> createView() {
			return new CheckInListItemView(getContext());
		}
	}
}
