/*
 * Generic list screen for persistable items, where the subclass supplies the ListView, its
 * adapter, and the edit, add and reload steps. The base reloads on each resume, and it turns a
 * long press into an edit-or-delete context menu. It turns the add option into add(). The
 * long-pressed position is stored in selectedPos by onCreateContextMenu and read back by
 * onContextItemSelected and remove, so those calls must come in that order. Delete animates the
 * row out and then removes the item from the database and the adapter.
 */
package co.bellario.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.bellario.PrefsWrapper;
import co.bellario.R;
import co.bellario.model.BasePersistable;
import co.bellario.model.Persistable;
import co.bellario.views.BaseListItemView;

import java.util.List;

public abstract class BaseListFragment<T extends Persistable> extends BaseFragment {

	/**
	 * Used both as the length of the slide-out animation and as the delay before deletion, so the
	 * row vanishes just as its animation ends.
	 */
	protected static final int ANIMATIONDURATION = 300;
	
	/**
	 * Static, so every list fragment posts to one Handler, bound to the looper of the thread that
	 * first loads this class.
	 */
	protected static Handler handler = new Handler();
	protected Animation removalAnimation;
	int selectedPos;
	
	protected abstract void edit(T item);
	protected abstract void add();
	protected abstract void updateList();
	protected abstract ArrayAdapter<T> getAdapter();
	protected abstract ListView getListView();
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateList();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo acMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedPos = acMenuInfo.position;
		
		getActivity().getMenuInflater().inflate(R.menu.alarmlist_alarms_context, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Unknown ids return false so the menu event can be passed on to other handlers.
		boolean result = true;
		final T selected = getAdapter().getItem(selectedPos);
		
		switch (item.getItemId()) {
		case R.id.alarmlist_alarms_edit: 
			edit(selected);
			break;

		case R.id.alarmlist_alarms_delete: 
			remove(selected);
			break;
		default:
			result = false;
		}
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.options_add:
			add();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result; 	
	}
	
	// Animates the row out, then deletes the item once the animation has finished.
	protected void remove(final T item) {
		ListView listView = getListView();
		// getChildAt counts only visible rows: with selectedPos 7 and first visible position 5,
		// the row is child 2. A row scrolled off screen gives null, and the item is then deleted
		// without animation.
		View row = listView.getChildAt(selectedPos - listView.getFirstVisiblePosition());
		if (row != null) {
			row.startAnimation(removalAnimation);
		}
		// The item is captured as final, so the delayed deletion still targets it even if
		// selectedPos changes during the delay.
		handler.postDelayed(new Runnable() {
			public void run() {
				item.delete(getDatabase());
				getAdapter().remove(item);
			}
		}, ANIMATIONDURATION);

	}

	protected void wireUpList(ListView listview) {
		registerForContextMenu(listview);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is read straight from the list's adapter, so a tap opens the
				// same edit screen as the context menu's edit entry.
				edit((T) parent.getItemAtPosition(position));
			} 
		});
		removalAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
		removalAnimation.setDuration(ANIMATIONDURATION);
	}
	
	protected static abstract class ListItemAdapter<S extends BasePersistable> extends ArrayAdapter<S> {

		protected final PrefsWrapper prefs;

		public ListItemAdapter(Context context, PrefsWrapper prefs, List<S> objects) {
			// The layout resource is 0 because getView never inflates one; rows come from
			// createView instead.
			super(context, 0, objects);
			this.prefs = prefs;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseListItemView<?> view;
			// A recycled row is cast back to BaseListItemView, so each adapter's createView must
			// return the same view type for every row.
			if (convertView != null) {
				view = (BaseListItemView<?>) convertView;
			}
			else {
				view = createView();
			}

			// Only the final row is flagged: with 4 items, position 3 gets true and positions 0 to
			// 2 get false.
			view.setLast(position == getCount() - 1);
			
			return view;
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the stored item's id rather than its position.
			return getItem(position).getId();
		}
		
		protected abstract BaseListItemView<?> createView();
	}
}
