/*
 * Edits one location check-in: its enabled switch, title, time, schedule, buffer minutes and a
 * location picked on a map. Tapping the location row shows a map centered on the last passive
 * location fix. A tap on the map or on a search-result marker stores that point in the check-in,
 * hides the map and looks up the point's address in the background to label the row. The search
 * box geocodes text into up to five markers. Back closes an open map before it leaves the screen,
 * and onSave persists only a check-in whose title, location, time and schedule are all set.
 */
package co.bellario;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import co.bellario.model.CheckIn;
import co.bellario.views.ManagementItem;
import co.bellario.views.MinutesPickerManagementItem;
import co.bellario.views.ScheduleManagementItem;
import co.bellario.views.SwitchManagementItem;
import co.bellario.views.TimeManagementItem;
import co.bellario.views.TitleManagementItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class ManageCheckInActivity extends BaseManagementActivity {
    private static final String TAG = ManageCheckInActivity.class.getCanonicalName();

    private CheckIn checkIn;
    private SupportMapFragment mapFragment;
    private LinearLayout map;
    private EditText searchString;
    private Button searchButton;
    private Geocoder geocoder;
    private ManagementItem location;
    private ProgressDialog progressDialog;

    @Override
    protected String getSubTitle() {
        return updating ? "Update check-in" : "Create check-in";
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.geocoder = new Geocoder(this);

        setContentView(R.layout.managecheckin);

        // get the map instance
        this.map = (LinearLayout) findViewById(R.id.managecheckin_map);
        // The GoogleMap itself is not kept; each use fetches it again through getMap().
        this.mapFragment = SupportMapFragment.newInstance();
        // Not cancelable, so it stays up until updateLocation's background lookup finishes and
        // dismisses it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setCancelable(false);

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, this.mapFragment);
        ft.commit();

        this.searchString = (EditText) this.findViewById(R.id.managecheckin_searchstring);
        this.searchButton = (Button) this.findViewById(R.id.managecheckin_searchbutton);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Forward geocoding runs here on the UI thread and returns at most five
                    // matches; old markers are cleared first so only the latest search shows.
                    List<Address> addresses = ManageCheckInActivity.this.geocoder.getFromLocationName(ManageCheckInActivity.this.searchString.getEditableText().toString(), 5);
                    mapFragment.getMap().clear();
                    for (Address a : addresses) {
                        Log.d(TAG, "address " + a.toString());
                        mapFragment.getMap().addMarker(new MarkerOptions()
                                .position(new LatLng(a.getLatitude(), a.getLongitude())));
                        // The camera zooms to level 18 only when there is exactly one match; with
                        // several matches it stays put and the user picks a marker.
                        if (addresses.size() == 1) {
                            CameraUpdate pantosinglemarker = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(a.getLatitude(), a.getLongitude()), 18.0f);
                            mapFragment.getMap().animateCamera(pantosinglemarker);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ManageCheckInActivity.this, "The search failed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (updating) {
            // When updating, the check-in to edit arrives as the serializable "itemid" extra.
            checkIn = (CheckIn) getIntent().getSerializableExtra("itemid");
        } else {
            checkIn = new CheckIn();
        }
        ScrollView view = (ScrollView) findViewById(R.id.managecheckin_scrollview);
        SwitchManagementItem enable = (SwitchManagementItem) findViewById(R.id.managecheckin_enabled);
        enable.setEnableable(checkIn);
        TitleManagementItem title = (TitleManagementItem) findViewById(R.id.managecheckin_title);
        title.setTitleable(checkIn);
        location = (ManagementItem) findViewById(R.id.managecheckin_location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the row registers both map listeners again, replacing those set by
                // earlier taps.
                ManageCheckInActivity.this.map.setVisibility(View.VISIBLE);
                ManageCheckInActivity.this.mapFragment.getMap().setMyLocationEnabled(true);
                UiSettings uiSettings = mapFragment.getMap().getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
                // The passive provider gives the last fix any app obtained, without asking for a
                // new one; when there is none, the camera stays where it was.
                Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    CameraUpdate pantomylocation = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 15.0f);
                    mapFragment.getMap().moveCamera(pantomylocation);
                }
                ManageCheckInActivity.this.mapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true consumes the click, so the map skips its default marker
                        // behaviour and the pick goes straight to the check-in.
                        checkIn.getLocation().set(marker.getPosition().latitude, marker.getPosition().longitude);
                        updateLocation();
                        hideMap();
                        return true;
                    }
                });
                ManageCheckInActivity.this.mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // A tap anywhere on the map becomes the check-in's location, just like
                        // choosing a marker.
                        checkIn.getLocation().set(point.latitude, point.longitude);
                        updateLocation();
                        hideMap();
                    }
                });
            }
        });
        TimeManagementItem time = (TimeManagementItem) findViewById(R.id.managecheckin_time);
        time.setTimable(checkIn);
        ScheduleManagementItem schedule = (ScheduleManagementItem) findViewById(R.id.managecheckin_schedule);
        schedule.setScheduleable(checkIn);
        MinutesPickerManagementItem buffer = (MinutesPickerManagementItem) findViewById(R.id.managecheckin_buffer);
        buffer.set(checkIn);
        // An existing check-in already has a point, so its address is looked up at once; a new one
        // waits for a map pick.
        if (updating) {
            updateLocation();
        }
    }

    @Override
    protected boolean onSave() {
        boolean ok = false;
        // Checks run in the order title, location, time, schedule, and an empty title counts as
        // missing. Only when all four pass is the check-in persisted and true returned.
        if (checkIn.getTitle() != null && checkIn.getTitle().length() != 0) {
            if (checkIn.getLocation().picked) {
                if (checkIn.getTime().picked) {
                    if (!checkIn.getSchedule().isEmpty()) {
                        checkIn.persist(getDatabase());
                        ok = true;
                    } else {
                        Toast.makeText(this, "You must set a schedule for this checkin",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "You must select a time for this checkin",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "You must select a location for this checkin",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "You must enter a title for this checkin",
                    Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    /**
     * Turns the check-in's current point into at most one address and shows it in the location
     * row; the progress dialog covers the whole lookup.
     */
    private void updateLocation() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                ManageCheckInActivity.this.progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // getFromLocation can block on the network, which is why it runs in
                    // doInBackground.
                    List<Address> addresses = ManageCheckInActivity.this.geocoder.getFromLocation(
                            ManageCheckInActivity.this.checkIn.getLocation().getLat(),
                            ManageCheckInActivity.this.checkIn.getLocation().getLon(), 1);
                    // no address known for this point
                    if (addresses == null || addresses.isEmpty()) {
                        return null;
                    }
                    final Address address = addresses.get(0);
                    // doInBackground runs off the UI thread, so the view update is posted to the
                    // UI thread.
                    ManageCheckInActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ManageCheckInActivity.this.location.setText(flattenAddress(address));
                        }
                    });
                } catch (IOException e) {
                    // On failure the row keeps its old text even though the check-in's point has
                    // already changed.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs after the early return for no address and after a caught IOException as
                // well, so the dialog is dismissed on those paths too.
                ManageCheckInActivity.this.progressDialog.dismiss();
            }
        }.execute();
    }

    private final void hideMap() {
        map.setVisibility(View.GONE);
    }

    /**
     * Joins the address lines with ", "; for example, lines "1 Main St" and "Springfield" give "1
     * Main St, Springfield". An address with no lines has a max index of -1, so the loop does not
     * run and the result is empty.
     */
    private String flattenAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex() is the index of the last line, not a count
        for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
            sb.append(address.getAddressLine(i));
            if (i != address.getMaxAddressLineIndex()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Back while the map is visible only closes the map; a second Back leaves the screen.
        if (map.getVisibility() == View.VISIBLE) {
            hideMap();
        } else {
            super.onBackPressed();
        }
    }
}
