/*
 * Hosts the alarms, check-ins and goals lists as action-bar tabs that share one fragment
 * container. The three fragments are created once in onCreate and kept in fields, so each tab
 * switch puts the same instance back into the container. On each resume it connects to or
 * disconnects from Facebook to match the stored preference.
 */
package co.bellario;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import co.bellario.fragments.AlarmListFragment;
import co.bellario.fragments.CheckinsFragment;
import co.bellario.fragments.GoalsFragment;

import com.actionbarsherlock.app.ActionBar;

public class MainActivity extends BaseActivity implements ActionBar.TabListener {
    private static final String TAG = MainActivity.class.getCanonicalName();

    private ActionBar.Tab alarmsTab;
    private ActionBar.Tab checkInsTab;
    private ActionBar.Tab goalsTab;
    private ActionBar.Tab aboutTab;

    private CheckinsFragment checkIns;
    private AlarmListFragment alarms;
    private GoalsFragment goals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // These instances are reused for the life of the activity; onTabSelected swaps them into
        // the container rather than creating new ones.
        alarms = new AlarmListFragment();
        checkIns = new CheckinsFragment();
        goals = new GoalsFragment();

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        alarmsTab = actionBar.newTab();
        alarmsTab.setTabListener(this);
        alarmsTab.setText("Alarms");
        alarmsTab.setIcon(this.getResources().getDrawable(R.drawable.ic_alarm));

        checkInsTab = actionBar.newTab();
        checkInsTab.setTabListener(this);
        checkInsTab.setText("Check ins");
        checkInsTab.setIcon(this.getResources().getDrawable(R.drawable.ic_action_location));

        goalsTab = actionBar.newTab();
        goalsTab.setTabListener(this);
        goalsTab.setText("Goals");
        goalsTab.setIcon(this.getResources().getDrawable(R.drawable.ic_action_achievement));

        // Adding the first tab to a tab-mode action bar selects it, which calls onTabSelected and
        // fills the container with the alarms list.
        actionBar.addTab(alarmsTab);
        actionBar.addTab(checkInsTab);
        actionBar.addTab(goalsTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the connection follows the preference whenever the activity
        // returns to the foreground.
        if (this.getPrefs().postOnFacebook()) {
            FacebookWrapper.facebookConnect(this);
        } else {
            FacebookWrapper.facebookDisconnect(this);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tabs are matched by identity against the fields; any other tab throws
        // IllegalStateException.
        if (tab == alarmsTab) {
            ft.replace(R.id.fragment_container, alarms);
        } else if (tab == checkInsTab) {
            ft.replace(R.id.fragment_container, checkIns);
        } else if (tab == goalsTab) {
            ft.replace(R.id.fragment_container, goals);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Nothing to undo here, because the replace done for the newly selected tab removes the old
     * fragment.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
