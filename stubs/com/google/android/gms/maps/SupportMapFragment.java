// Stand-in for Google Maps' SupportMapFragment: a plain light-coloured map area, no tiles,
// no Play services. Clicking the area taps the map at the camera target.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private static final int MAP_COLOR = 0xFFE8F0E0;
	private static final int MIN_HEIGHT_PX = 300;

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** Never null: the map is created with the fragment. */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout area = new FrameLayout(inflater.getContext());
		area.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		area.setBackgroundColor(MAP_COLOR);
		area.setMinimumHeight(MIN_HEIGHT_PX);
		area.setClickable(true);
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.clickMap();
			}
		});
		return area;
	}
}
