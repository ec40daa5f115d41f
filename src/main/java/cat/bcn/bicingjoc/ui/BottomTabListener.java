/*
 * Passes each bottom navigation selection, with the activity given at construction, to
 * MainTabActivity.onTabSelected, and returns its result as the answer on whether the selection is
 * accepted.
 */
package cat.bcn.bicingjoc.ui;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomTabListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainTabActivity activity;

    public BottomTabListener(final MainTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return MainTabActivity.onTabSelected(activity, item);
    }
}
